// Stand-in for the Crystal Reports Java engine (com.crystaldecisions.reports.sdk.ISubreportClientDocument):
// a subreport of a report.
package com.crystaldecisions.reports.sdk;

import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;

public interface ISubreportClientDocument {

	DatabaseController getDatabaseController() throws ReportSDKException;
}

// Stand-in for the Crystal Reports Java engine (com.crystaldecisions.reports.sdk.SubreportController):
// the subreports of a report; the reports opened here have none.
package com.crystaldecisions.reports.sdk;

import com.crystaldecisions.sdk.occa.report.lib.IStrings;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;
import com.crystaldecisions.sdk.occa.report.lib.Strings;

public class SubreportController {

	public IStrings getSubreportNames() throws ReportSDKException {
		return new Strings();
	}

	public ISubreportClientDocument getSubreport(String name) throws ReportSDKException {
		throw new ReportSDKException("The report has no subreport " + name);
	}
}

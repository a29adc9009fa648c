// Stand-in for the Crystal Reports Java engine (com.crystaldecisions.sdk.occa.report.reportsource.IReportSource):
// what a report viewer shows: the report's name and its parameters.
package com.crystaldecisions.sdk.occa.report.reportsource;

import java.util.List;

public interface IReportSource {

	String getReportName();

	// One "name = value" line per parameter, in the order they were set.
	List<String> getParameterLines();
}

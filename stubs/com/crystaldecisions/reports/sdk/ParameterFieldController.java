// Stand-in for the Crystal Reports Java engine (com.crystaldecisions.reports.sdk.ParameterFieldController):
// sets the values of a report's parameters.
package com.crystaldecisions.reports.sdk;

import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;

public class ParameterFieldController {

	private final ReportClientDocument document;

	ParameterFieldController(ReportClientDocument document) {
		this.document = document;
	}

	// Sets a parameter of the main report (subreport name ""); setting it again replaces its value.
	public void setCurrentValue(String subreportName, String parameterName, Object value) throws ReportSDKException {
		document.checkOpen();
		document.setParameter(parameterName, value);
	}
}

// Stand-in for the Crystal Reports Java engine (com.crystaldecisions.sdk.occa.report.lib.ReportSDKException):
// the checked exception of the report engine.
package com.crystaldecisions.sdk.occa.report.lib;

public class ReportSDKException extends Exception {

	public ReportSDKException(String message) {
		super(message);
	}

	public ReportSDKException(String message, Throwable cause) {
		super(message, cause);
	}
}

// Stand-in for the Crystal Reports Java engine (com.crystaldecisions.sdk.occa.report.exportoptions.ReportExportFormat):
// the formats a report is exported to.
package com.crystaldecisions.sdk.occa.report.exportoptions;

public class ReportExportFormat {

	public static final ReportExportFormat PDF = new ReportExportFormat();
	public static final ReportExportFormat MSWord = new ReportExportFormat();

	private ReportExportFormat() {
	}
}

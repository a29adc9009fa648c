// Stand-in for the Crystal Reports Java engine (com.crystaldecisions.sdk.occa.report.exportoptions.ReportExportFormat):
// the formats a report is exported to.
package com.crystaldecisions.sdk.occa.report.exportoptions;

public class ReportExportFormat {

	public static final ReportExportFormat PDF = new ReportExportFormat("PDF");
	public static final ReportExportFormat MSWord = new ReportExportFormat("MSWord");

	private final String name;

	private ReportExportFormat(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}

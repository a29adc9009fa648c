// Stand-in for the Crystal Reports Java engine (com.crystaldecisions.sdk.occa.report.document.PrintReportOptions):
// the printer a report is printed on.
package com.crystaldecisions.sdk.occa.report.document;

public class PrintReportOptions {

	private String printerName;

	public String getPrinterName() {
		return printerName;
	}

	public void setPrinterName(String printerName) {
		this.printerName = printerName;
	}
}

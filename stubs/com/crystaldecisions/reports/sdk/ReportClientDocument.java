// Stand-in for the Crystal Reports Java engine (com.crystaldecisions.reports.sdk.ReportClientDocument): a report opened
// from its .rpt file (which must exist; its layout is not read). It keeps the parameter values set on it, in order;
// its viewer, export and print show the report's name and one "name = value" line per parameter. No subreports.
package com.crystaldecisions.reports.sdk;

import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;
import com.crystaldecisions.sdk.occa.report.reportsource.IReportSource;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReportClientDocument {

	private final Map<String, Object> parameters = new LinkedHashMap<String, Object>();
	private final DatabaseController databaseController = new DatabaseController();
	private final DataDefController dataDefController = new DataDefController(this);
	private final SubreportController subreportController = new SubreportController();
	private final PrintOutputController printOutputController = new PrintOutputController(this);
	private String reportName = "";
	private boolean open;

	// Opens the report file; throws when there is no such file.
	public void open(String path, int options) throws ReportSDKException {
		File file = new File(path);
		if (!file.isFile()) {
			throw new ReportSDKException("The report file " + path + " cannot be opened");
		}
		String name = file.getName();
		reportName = name.toLowerCase().endsWith(".rpt") ? name.substring(0, name.length() - 4) : name;
		parameters.clear();
		open = true;
	}

	public void close() throws ReportSDKException {
		open = false;
	}

	public DatabaseController getDatabaseController() throws ReportSDKException {
		checkOpen();
		return databaseController;
	}

	public DataDefController getDataDefController() throws ReportSDKException {
		checkOpen();
		return dataDefController;
	}

	public SubreportController getSubreportController() throws ReportSDKException {
		checkOpen();
		return subreportController;
	}

	public PrintOutputController getPrintOutputController() throws ReportSDKException {
		checkOpen();
		return printOutputController;
	}

	// The report's name and parameter values as they are now.
	public IReportSource getReportSource() throws ReportSDKException {
		checkOpen();
		final String name = reportName;
		final List<String> lines = getParameterLines();
		return new IReportSource() {
			public String getReportName() {
				return name;
			}

			public List<String> getParameterLines() {
				return lines;
			}
		};
	}

	String getReportName() {
		return reportName;
	}

	void setParameter(String name, Object value) {
		parameters.put(name, value);
	}

	List<String> getParameterLines() {
		List<String> lines = new ArrayList<String>();
		for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
			lines.add(parameter.getKey() + " = " + text(parameter.getValue()));
		}
		return Collections.unmodifiableList(lines);
	}

	void checkOpen() throws ReportSDKException {
		if (!open) {
			throw new ReportSDKException("The report is not open");
		}
	}

	// A parameter value as text: dates as dd/MM/yyyy (with the time when it is not midnight).
	private static String text(Object value) {
		if (value instanceof Date) {
			Calendar c = Calendar.getInstance();
			c.setTime((Date)value);
			boolean midnight = c.get(Calendar.HOUR_OF_DAY) == 0 && c.get(Calendar.MINUTE) == 0
				&& c.get(Calendar.SECOND) == 0;
			return new SimpleDateFormat(midnight ? "dd/MM/yyyy" : "dd/MM/yyyy HH:mm:ss").format((Date)value);
		}
		return String.valueOf(value);
	}
}

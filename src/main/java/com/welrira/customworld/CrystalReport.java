/*
 * Runs the application's report files through the report SDK. Each public run method finds a named
 * .rpt file under Params.reportDirectory and opens it through initReport, which points its tables,
 * and the tables of its subreports, at the database described by Params. The method then fills the
 * report's named parameters and passes the open document to runReport. The int mode argument tells
 * runReport what to do with the document: close it at once, show it in a ReportViewerFrame, send
 * it to the default printer, or export it to a Word or PDF file named by exportFilename. No
 * document outlives a call, because each one is held only in locals.
 */
package com.welrira.customworld;

import com.crystaldecisions.reports.common.engine.ConfigurationManager;
import com.crystaldecisions.reports.common.engine.Engine;
import com.crystaldecisions.reports.sdk.DatabaseController;
import com.crystaldecisions.reports.sdk.ISubreportClientDocument;
import com.crystaldecisions.reports.sdk.ParameterFieldController;
import com.crystaldecisions.reports.sdk.PrintOutputController;
import com.crystaldecisions.reports.sdk.ReportClientDocument;
import com.crystaldecisions.sdk.occa.report.data.ConnectionInfoKind;
import com.crystaldecisions.sdk.occa.report.data.IConnectionInfo;
import com.crystaldecisions.sdk.occa.report.data.ITable;
import com.crystaldecisions.sdk.occa.report.data.Tables;
import com.crystaldecisions.sdk.occa.report.document.PrintReportOptions;
import com.crystaldecisions.sdk.occa.report.exportoptions.ReportExportFormat;
import com.crystaldecisions.sdk.occa.report.lib.IStrings;
import com.crystaldecisions.sdk.occa.report.lib.PropertyBag;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;

import java.awt.print.PrinterJob;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import javax.print.PrintService;

public class CrystalReport {
	
	/**
	 * Values for the mode argument of every public run method. runReport tests them in separate if
	 * blocks, so a value outside 0 to 4 matches none of them: the opened document is then neither
	 * shown, printed, exported nor closed.
	 */
	public static final int INIT = 0;
	public static final int PREVIEW_REPORT = 1;
	public static final int PRINT_REPORT = 2;
	public static final int EXPORT_REPORT_TO_WORD = 3;
	public static final int EXPORT_REPORT_TO_PDF = 4;
	
	/**
	 * The connection settings are copied from Params when an instance is created. A later change
	 * to the Params.db_* values only reaches CrystalReport objects built after it, while
	 * Params.database is read again on each switchTables call.
	 */
	private String server = Params.db_server;
	private String port = Params.db_port;
	private String dbName = Params.db_name;
	private String userName = Params.db_username;
	private String password = Params.db_password;
	
	private int reportTopMargin = 1;
  
  /**
   * Does no work. Opening reports and connecting them to the database happen per call, in
   * initReport.
   */
  public CrystalReport() throws Exception {
  }

  // Points every table of the report at the database configured in Params.
  private void switchTables(DatabaseController databaseController) 
  	throws ReportSDKException {
    // This qualifier is put in front of each table's name when the qualified name is set in the
    // loop below. The other locals copy the instance fields under the names used in the strings
    // built next.
    String TABLE_NAME_QUALIFIER = "";
    String DBUSERNAME = userName;
    String DBPASSWORD = password;
    String SERVERNAME = server;
    String PORTNO = port;
    String DATABASE_NAME = dbName;
    // This DLL name goes into the property bag for every database type, including those reached
    // through a JDBC driver class.
    String DATABASE_DLL = "crdb_jdbc.dll";
    // Both strings keep their starting values when Params.database matches none of the five names
    // tested below, and every table then receives those starting values.
    String CONNECTION_STRING = "";
    String URI = "";
    // equalsIgnoreCase makes the choice case-insensitive, so "derby" or "Derby" also picks this
    // branch. The embedded driver locates the database by name alone, so neither the server nor
    // the port is used here.
    if (Params.database.equalsIgnoreCase("DERBY")) {
	    URI = "!org.apache.derby.jdbc.EmbeddedDriver!jdbc:derby:{database}!";
	    CONNECTION_STRING = "Use JDBC=b(true);Connection URL=s(jdbc:derby:"+DATABASE_NAME+");"+
	      "Database Class Name=s(org.apache.derby.jdbc.EmbeddedDriver);"+
	      "Database=s("+DATABASE_NAME+");JDBC Connection String=s("+URI+")";    	
    } else if (Params.database.equalsIgnoreCase("SQLSERVER")) {
	    // Only the server name is spliced into the URI. The {database}, {userid} and {password}
	    // tokens stay as literal text, while the connection string carries the real database name
	    // and user. The port is not used in this branch.
	    URI = "!com.microsoft.sqlserver.jdbc.SQLServerDriver!jdbc:sqlserver://"+SERVERNAME+";"+
	      "DatabaseName={database};user={userid};password={password}!";
	    // The connection string leaves its Password field blank in this branch and in the
	    // MSACCESS, POSTGRESQL and MYSQL branches. The password itself is set on each table's
	    // connection info in the loop below.
	    CONNECTION_STRING = "Use JDBC=b(true);Connection URL=s(jdbc:sqlserver://"+SERVERNAME+");"+
	      "Database Class Name=s(com.microsoft.sqlserver.jdbc.SQLServerDriver);"+
	      "Server=s("+SERVERNAME+");User ID=s("+DBUSERNAME+");Password=;"+
	      "Database=s("+DATABASE_NAME+");Trusted_Connection=b(false);"+
	      "JDBC Connection String=s("+URI+")";    	
    	
    } else if (Params.database.equalsIgnoreCase("MSACCESS")) {
      // The DBQ entry takes dbName directly, so here the database name refers to the database file
      // that the ODBC driver opens. No server or port is used.
      URI = "!sun.jdbc.odbc.JdbcOdbcDriver!jdbc:odbc:Driver={Microsoft Access Driver (*.mdb)};"+
        "DBQ={database};user={userid};password={password}!";
    	CONNECTION_STRING = "Use JDBC=b(true);"+
    	  "Connection URL=s(jdbc:odbc:Driver={Microsoft Access Driver (*.mdb)};DBQ="+DATABASE_NAME+");"+
    	  "Database Class Name=s(sun.jdbc.odbc.JdbcOdbcDriver);"+
    		"User ID=s("+DBUSERNAME+");Password=;"+
    		"Database=s("+DATABASE_NAME+");"+
    		"JDBC Connection String=s("+URI+")";    	

    } else if (Params.database.equalsIgnoreCase("POSTGRESQL")) {
    	URI = "!org.postgresql.Driver!jdbc:postgresql://"+SERVERNAME+":"+PORTNO+"/"+DATABASE_NAME+"?"+
    	  DBUSERNAME+"&"+DBPASSWORD+"!";
    	CONNECTION_STRING = "Use JDBC=b(true);Connection URL=s(jdbc:postgresql://"+SERVERNAME+":"+PORTNO+
    		"/"+DATABASE_NAME+");Database Class Name=s(org.postgresql.Driver);"+
    		"Server=s("+SERVERNAME+");User ID=s("+DBUSERNAME+");Password=;"+
    		"Database=s("+DATABASE_NAME+");JDBC Connection String=s("+URI+")";
    } else if (Params.database.equalsIgnoreCase("MYSQL")) {
      // Built like the POSTGRESQL branch but with no port in the URL, so the driver falls back to
      // its own default port.
      URI = "!com.mysql.jdbc.Driver!jdbc:mysql://"+SERVERNAME+"/"+DATABASE_NAME+"?"+
        DBUSERNAME+"&"+DBPASSWORD+"!";      
      CONNECTION_STRING = "Use JDBC=b(true);Connection URL=s(jdbc:mysql://"+SERVERNAME+"/"+
      	DATABASE_NAME+");Database Class Name=s(com.mysql.jdbc.Driver);"+
      	"Server=s("+SERVERNAME+");User ID=s("+DBUSERNAME+");Password=;"+
      	"Database=s("+DATABASE_NAME+");JDBC Connection String=s("+URI+")";
    }
    
    // Only the tables of the document whose controller was passed in are changed. initReport calls
    // this method once for the main report and once for each subreport.
    Tables tables = databaseController.getDatabase().getTables();
    for (int i = 0; i < tables.size(); i++) {
      ITable table = tables.getTable(i);
      // Table names are recased to the form each database gives unquoted identifiers: DERBY folds
      // to upper case and POSTGRESQL to lower case. A table stored in the report as Customer
      // becomes CUSTOMER or customer. The name and the alias change together so that the two stay
      // consistent.
      if (Params.database.equalsIgnoreCase("DERBY")) {
        table.setName(table.getName().toUpperCase());
        table.setAlias(table.getAlias().toUpperCase());      	
      } else if (Params.database.equalsIgnoreCase("POSTGRESQL")) {
        table.setName(table.getName().toLowerCase());
        table.setAlias(table.getAlias().toLowerCase());        	
      } else {
        // Any other database type keeps the names exactly as stored in the report file.
        table.setName(table.getName());
        table.setAlias(table.getAlias());        	
      }
      // The qualified name is rebuilt from the possibly recased name, so this step must come after
      // the renaming above.
      table.setQualifiedName(TABLE_NAME_QUALIFIER+table.getName());
      
      // The table's existing connection info object is reused. It is given a new property bag that
      // holds only the entries put below.
      IConnectionInfo connectionInfo = table.getConnectionInfo();
      PropertyBag propertyBag = new PropertyBag();
      // Every entry comes from values computed once before the loop, so every table in this
      // document gets the same server, connection string, URI and driver settings.
      propertyBag.put("Trusted_Connection", "false");
      propertyBag.put("Server Name", SERVERNAME);
      propertyBag.put("Connection String", CONNECTION_STRING);
      propertyBag.put("Database Name", DATABASE_NAME);
      propertyBag.put("Server Type", "JDBC (JNDI)");
      propertyBag.put("URI", URI);
      propertyBag.put("Use JDBC", "true");
      propertyBag.put("Database DLL", DATABASE_DLL);
      connectionInfo.setAttributes(propertyBag);
      // The user name and password are set directly on the connection info rather than through the
      // property bag. This is where the password left blank in the connection string is supplied.
      connectionInfo.setUserName(DBUSERNAME);
      connectionInfo.setPassword(DBPASSWORD);
      connectionInfo.setKind(ConnectionInfoKind.SQL);
      table.setConnectionInfo(connectionInfo);
      // Hands the altered table, together with the table now at index i, to the controller, which
      // applies the new name, qualified name and connection to the report.
      databaseController.setTableLocation(table,tables.getTable(i));
    }    
  }
  
  /**
   * Opens the report file, points the main report and then each subreport at the configured
   * database, and returns the document still open. Closing it is left to runReport, which closes
   * it in the INIT, print and export modes.
   */
  private ReportClientDocument initReport(File reportFile) throws Exception {
    // The keycode is set on the engine's shared default configuration before the document is
    // opened, so it is in place for every report this class opens.
    ConfigurationManager conf = Engine.getDefault().getConfigurationManager();
    conf.setProperty("keycode", "YOUR-CRYSTAL-KEYCODE");
    
    ReportClientDocument reportClientDoc = new ReportClientDocument();
    // Opens the file by its path string with option 0. A missing file never gets here, because
    // each run method checks that the file exists before calling this method.
    reportClientDoc.open(reportFile.getPath(), 0);
    switchTables(reportClientDoc.getDatabaseController());
    // Each subreport has its own database controller, so switching the main report's tables does
    // not cover it. Each subreport is fetched by name and switched on its own; a report with no
    // subreports skips the loop.
    IStrings subReportNames = reportClientDoc.getSubreportController().getSubreportNames();
    for (int i = 0; i < subReportNames.size(); i++) {
      ISubreportClientDocument subReportClientDoc = 
      	reportClientDoc.getSubreportController().getSubreport(subReportNames.getString(i));
      String subReportName =  subReportNames.getString(i);
      switchTables(subReportClientDoc.getDatabaseController());
    }
    return reportClientDoc;
  }
  
  /**
   * Acts on the document according to mode. Each block compares mode with one constant, so at most
   * one of them runs. Setting reportClientDoc to null only clears this method's parameter, not the
   * caller's variable.
   */
  private void runReport(ReportClientDocument reportClientDoc, int mode, 
  	String exportFilename) 	throws Exception {
    // Closes the document straight after initReport opened and repointed it. No parameters are set
    // and no output is produced.
    if (mode == INIT) {
      reportClientDoc.close();
      reportClientDoc = null;
    }
    
    // The document is handed to the viewer frame and is not closed in this branch, so it stays
    // open for the frame to use.
    if (mode == PREVIEW_REPORT) {
      ReportViewerFrame viewFrm = new ReportViewerFrame(reportClientDoc);
    }
    
    // Prints through the default print service that PrinterJob reports. That service's name goes
    // into the print options, so the printout goes to that printer.
    if (mode == PRINT_REPORT) {	
      PrintOutputController pr = reportClientDoc.getPrintOutputController();
      PrintReportOptions op = new PrintReportOptions();
      PrinterJob pj = PrinterJob.getPrinterJob();
      PrintService service = pj.getPrintService();
      // getPrintService returns null when no default printer is available, and the method then
      // throws before anything is sent to print.
      if (service == null) {
        throw new Exception("No default printer installed");
      }
      op.setPrinterName(service.getName());
      pr.printReport(op);
      pr = null; pj = null;
      // In print mode the document is closed only after printReport returns.
      reportClientDoc.close();
      reportClientDoc = null;
    }
    
    // Exports the report into memory and closes the document at once. The bytes are then read from
    // the in-memory stream, which does not need the document after the export.
    if (mode == EXPORT_REPORT_TO_WORD) {
      ByteArrayInputStream byteArrayInputStream = (ByteArrayInputStream)reportClientDoc.
        getPrintOutputController().export(ReportExportFormat.MSWord);
      reportClientDoc.close();
      // For a ByteArrayInputStream, available() is the number of bytes left to read. The buffer
      // therefore holds the whole export, and a single read fills it; x is the count actually
      // read.
      byte[] byteArray = new byte[byteArrayInputStream.available()];
      File exportFile = new File(exportFilename);
      // FileOutputStream creates exportFilename, or truncates an existing file of that name,
      // before anything is written.
      FileOutputStream fileOutputStream = new FileOutputStream(exportFile);
      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(byteArrayInputStream.available());				
      int x = byteArrayInputStream.read(byteArray, 0, byteArrayInputStream.available());
      // The bytes pass through a ByteArrayOutputStream, and writeTo copies all of them to the file
      // in one call. All three streams are closed afterwards.
      byteArrayOutputStream.write(byteArray, 0, x);
      byteArrayOutputStream.writeTo(fileOutputStream);	
      byteArrayInputStream.close();
      byteArrayOutputStream.close();
      fileOutputStream.close();
      byteArrayInputStream = null;
      byteArrayOutputStream = null;
      fileOutputStream = null;
      reportClientDoc = null;
    }
    
    // Same steps as the Word export, with PDF as the export format. No extension is added here, so
    // exportFilename must already be the full target name.
    if (mode == EXPORT_REPORT_TO_PDF) {
      ByteArrayInputStream byteArrayInputStream = (ByteArrayInputStream)reportClientDoc.
        getPrintOutputController().export(ReportExportFormat.PDF);
      reportClientDoc.close();
      byte[] byteArray = new byte[byteArrayInputStream.available()];
      File exportFile = new File(exportFilename);
      FileOutputStream fileOutputStream = new FileOutputStream(exportFile);
      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(byteArrayInputStream.available());				
      int x = byteArrayInputStream.read(byteArray, 0, byteArrayInputStream.available());
      byteArrayOutputStream.write(byteArray, 0, x);
      byteArrayOutputStream.writeTo(fileOutputStream);	
      byteArrayInputStream.close();
      byteArrayOutputStream.close();
      fileOutputStream.close();
      byteArrayInputStream = null;
      byteArrayOutputStream = null;
      fileOutputStream = null;
      reportClientDoc = null;
    }
  }

  /**
   * Runs Diary.rpt with the diary type, week start, week number and diary report ID. In INIT mode
   * none of these arguments are used.
   */
  public void runDiaryReport(int diaryType, Date weekStarting,
  		int weekNumber, int diaryReportID, int mode, String exportFilename)
  	throws Exception {
  	
    String reportName = "Diary.rpt";
    File reportFile = new File(Params.reportDirectory, reportName);
    // The existence check turns a missing report into an Exception that carries the full path,
    // before any SDK work starts.
    if (!reportFile.exists()) {
    	throw new Exception("Cannot find report file: "+reportFile.getPath());
    }
    ReportClientDocument reportClientDoc = initReport(reportFile);
  	// Parameters are skipped in INIT mode because runReport then closes the document without
  	// producing output. The names passed must match the parameter fields defined in the report
  	// file, not the Java argument names.
  	if (mode != INIT) {
	    ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().
	      getParameterFieldController();
	    paramFieldController.setCurrentValue("", "DiaryType", diaryType);
	    paramFieldController.setCurrentValue("", "WeekStarting", weekStarting);
	    paramFieldController.setCurrentValue("", "WeekNumber", weekNumber);
	    paramFieldController.setCurrentValue("", "DiaryReportID", diaryReportID);
  	}
    runReport(reportClientDoc, mode, exportFilename);
    // Clearing this local has no effect beyond this method. The document's lifetime is governed by
    // runReport.
    reportFile = null;
  }

  /**
   * Runs Invoice.rpt for one job and invoice. jobID arrives as a long but is cast to int for the
   * JobID parameter, which keeps only its low 32 bits: a jobID of 4294967297 reaches the report as
   * 1.
   */
  public void runInvoiceReport(long jobID, int invoiceID, int mode, String exportFilename)
  	throws Exception {
  	
    String reportName = "Invoice.rpt";
    File reportFile = new File(Params.reportDirectory, reportName);
    if (!reportFile.exists()) {
    	throw new Exception("Cannot find report file: "+reportFile.getPath());
    }
    
    ReportClientDocument reportClientDoc = initReport(reportFile);
  	if (mode != INIT) {
	    ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().
	      getParameterFieldController();
	    paramFieldController.setCurrentValue("", "JobID", (int)jobID);
	    paramFieldController.setCurrentValue("", "InvoiceID", invoiceID);
	  }
    runReport(reportClientDoc, mode, exportFilename);
    reportFile = null;
  }

  /**
   * Runs Timesheet.rpt for a single timesheet. Its long ID is narrowed to int as in
   * runInvoiceReport, so callers must keep IDs within int range.
   */
  public void runTimesheetReport(long timesheetID, int mode, String exportFilename)
  	throws Exception {
  	
    String reportName = "Timesheet.rpt";
    File reportFile = new File(Params.reportDirectory, reportName);
    if (!reportFile.exists()) {
    	throw new Exception("Cannot find report file: "+reportFile.getPath());
    }
    ReportClientDocument reportClientDoc = initReport(reportFile);
  	if (mode != INIT) {
	    ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().
	      getParameterFieldController();
	    paramFieldController.setCurrentValue("", "TimesheetID", (int)timesheetID);
	  }
    runReport(reportClientDoc, mode, exportFilename);
    reportFile = null;
  }

  /**
   * Runs DesignerAppointments.rpt for one designer and week. The weekStarting argument is sent
   * under the report parameter name WeekCommencing.
   */
  public void runDesignerAppointmentsReport(Date weekStarting, int designerID, int mode, String exportFilename)
  	throws Exception {
  	
    String reportName = "DesignerAppointments.rpt";
    File reportFile = new File(Params.reportDirectory, reportName);
    if (!reportFile.exists()) {
    	throw new Exception("Cannot find report file: "+reportFile.getPath());
    }
    
    ReportClientDocument reportClientDoc = initReport(reportFile);
  	if (mode != INIT) {
	    ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().
	      getParameterFieldController();
	    paramFieldController.setCurrentValue("", "WeekCommencing", weekStarting);
	    paramFieldController.setCurrentValue("", "DesignerID", designerID);
	  }
    runReport(reportClientDoc, mode, exportFilename);
    reportFile = null;
  }

  /**
   * Takes the same week parameter as runDesignerAppointmentsReport, sent as WeekCommencing, with
   * FitterID in place of DesignerID. It runs FitterAppointments.rpt.
   */
  public void runFitterAppointmentsReport(Date weekStarting, int fitterID, int mode, String exportFilename)
  	throws Exception {
  	
    String reportName = "FitterAppointments.rpt";
    File reportFile = new File(Params.reportDirectory, reportName);
    if (!reportFile.exists()) {
    	throw new Exception("Cannot find report file: "+reportFile.getPath());
    }
    
    ReportClientDocument reportClientDoc = initReport(reportFile);
  	if (mode != INIT) {
	    ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().
	      getParameterFieldController();
	    paramFieldController.setCurrentValue("", "WeekCommencing", weekStarting);
    	paramFieldController.setCurrentValue("", "FitterID", fitterID);
  	}
    runReport(reportClientDoc, mode, exportFilename);
    reportFile = null;
  }

  /**
   * Runs WeeklyFittingJobs.rpt with the same two parameters, WeekCommencing and FitterID, as
   * runFitterAppointmentsReport.
   */
  public void runWeeklyFittingJobsReport(Date weekStarting, int fitterID, int mode, String exportFilename)
  	throws Exception {
  	
    String reportName = "WeeklyFittingJobs.rpt";
    File reportFile = new File(Params.reportDirectory, reportName);
    if (!reportFile.exists()) {
    	throw new Exception("Cannot find report file: "+reportFile.getPath());
    }
    
    ReportClientDocument reportClientDoc = initReport(reportFile);
  	if (mode != INIT) {
	    ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().
	      getParameterFieldController();
	    paramFieldController.setCurrentValue("", "WeekCommencing", weekStarting);
	    paramFieldController.setCurrentValue("", "FitterID", fitterID);
	  }
    runReport(reportClientDoc, mode, exportFilename);
    reportFile = null;
  }

  /**
   * Runs RectificationAppointments.rpt with WeekCommencing and FitterID, using the same parameter
   * names as the other fitter weekly reports.
   */
  public void runRectificationAppointmentsReport(Date weekStarting, int fitterID, int mode, String exportFilename)
  	throws Exception {
  	
    String reportName = "RectificationAppointments.rpt";
    File reportFile = new File(Params.reportDirectory, reportName);
    if (!reportFile.exists()) {
    	throw new Exception("Cannot find report file: "+reportFile.getPath());
    }
    
    ReportClientDocument reportClientDoc = initReport(reportFile);
  	if (mode != INIT) {
	    ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().
	      getParameterFieldController();
	    paramFieldController.setCurrentValue("", "WeekCommencing", weekStarting);
	    paramFieldController.setCurrentValue("", "FitterID", fitterID);
	  }
    runReport(reportClientDoc, mode, exportFilename);
    reportFile = null;
  }

  /**
   * Runs RectificationAppointmentDetails.rpt for one date, sent as the only parameter,
   * RectificationDate.
   */
  public void runRectificationAppointmentDetailsReport(Date rectificationDate, int mode, String exportFilename)
  	throws Exception {
  	
    String reportName = "RectificationAppointmentDetails.rpt";
    File reportFile = new File(Params.reportDirectory, reportName);
    if (!reportFile.exists()) {
    	throw new Exception("Cannot find report file: "+reportFile.getPath());
    }
    
    ReportClientDocument reportClientDoc = initReport(reportFile);
  	if (mode != INIT) {
	    ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().
	      getParameterFieldController();
	    paramFieldController.setCurrentValue("", "RectificationDate", rectificationDate);
	  }
    runReport(reportClientDoc, mode, exportFilename);
    reportFile = null;
  }

  /**
   * Runs DesignAppointments.rpt over a date range. The two booleans and the createdByUserID string
   * are passed as report parameters as they are, so any filtering on sold or unsold appointments,
   * or on the creating user, happens inside the report.
   */
  public void runDesignAppointmentsReport(Date fromDate, Date toDate,
  	boolean showSoldAppointments, boolean showUnSoldAppointments, 
  	String createdByUserID, int mode, String exportFilename)
  	throws Exception {
  	
    String reportName = "DesignAppointments.rpt";
    File reportFile = new File(Params.reportDirectory, reportName);
    if (!reportFile.exists()) {
    	throw new Exception("Cannot find report file: "+reportFile.getPath());
    }
    
    ReportClientDocument reportClientDoc = initReport(reportFile);
  	if (mode != INIT) {
	    ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().
	      getParameterFieldController();
	    paramFieldController.setCurrentValue("", "FromDate", fromDate);
	    paramFieldController.setCurrentValue("", "ToDate", toDate);
	    paramFieldController.setCurrentValue("", "ShowSoldAppointments", showSoldAppointments);
	    paramFieldController.setCurrentValue("", "ShowUnSoldAppointments", showUnSoldAppointments);
	    paramFieldController.setCurrentValue("", "CreatedByUserID", createdByUserID);
  	}
    runReport(reportClientDoc, mode, exportFilename);
    reportFile = null;
  }

  /**
   * Takes the same five parameters as runDesignAppointmentsReport and differs only in the report
   * file, so DesignAppointmentsMade.rpt must define all five parameter names.
   */
  public void runDesignAppointmentsMadeReport(Date fromDate, Date toDate,
  	boolean showSoldAppointments, boolean showUnSoldAppointments, 
  	String createdByUserID, int mode, String exportFilename)
  	throws Exception {
  	
    String reportName = "DesignAppointmentsMade.rpt";
    File reportFile = new File(Params.reportDirectory, reportName);
    if (!reportFile.exists()) {
    	throw new Exception("Cannot find report file: "+reportFile.getPath());
    }
    
    ReportClientDocument reportClientDoc = initReport(reportFile);
  	if (mode != INIT) {
	    ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().
	      getParameterFieldController();
	    paramFieldController.setCurrentValue("", "FromDate", fromDate);
	    paramFieldController.setCurrentValue("", "ToDate", toDate);
	    paramFieldController.setCurrentValue("", "ShowSoldAppointments", showSoldAppointments);
	    paramFieldController.setCurrentValue("", "ShowUnSoldAppointments", showUnSoldAppointments);
	    paramFieldController.setCurrentValue("", "CreatedByUserID", createdByUserID);
  	}
    runReport(reportClientDoc, mode, exportFilename);
    reportFile = null;
  }

  /**
   * Another report with the same five parameters as runDesignAppointmentsReport.
   * DesignAppointmentsWithoutSource.rpt must define FromDate, ToDate, both Show flags and
   * CreatedByUserID.
   */
  public void runDesignAppointmentsWithoutSourceReport(Date fromDate,
  	Date toDate, boolean showSoldAppointments, boolean showUnSoldAppointments, 
  	String createdByUserID, int mode, String exportFilename)
  	throws Exception {
  	
    String reportName = "DesignAppointmentsWithoutSource.rpt";
    File reportFile = new File(Params.reportDirectory, reportName);
    if (!reportFile.exists()) {
    	throw new Exception("Cannot find report file: "+reportFile.getPath());
    }
    
    ReportClientDocument reportClientDoc = initReport(reportFile);
  	if (mode != INIT) {
      ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().
        getParameterFieldController();
      paramFieldController.setCurrentValue("", "FromDate", fromDate);
      paramFieldController.setCurrentValue("", "ToDate", toDate);
      paramFieldController.setCurrentValue("", "ShowSoldAppointments", showSoldAppointments);
      paramFieldController.setCurrentValue("", "ShowUnSoldAppointments", showUnSoldAppointments);
      paramFieldController.setCurrentValue("", "CreatedByUserID", createdByUserID);
  	}
    runReport(reportClientDoc, mode, exportFilename);
    reportFile = null;
  }

  /**
   * Runs SalesByDesigner.rpt for a date range and one designer. The showCommission flag goes to
   * the report as the ShowCommission parameter.
   */
  public void runSalesByDesignerReport(Date fromDate, Date toDate, 
  	boolean showCommission, int designerID, int mode, String exportFilename)
  	throws Exception {
    
  	String reportName = "SalesByDesigner.rpt";
  	File reportFile = new File(Params.reportDirectory, reportName);
  	if (!reportFile.exists()) {
  		throw new Exception("Cannot find report file: "+reportFile.getPath());
  	}
  	
  	ReportClientDocument reportClientDoc = initReport(reportFile);
		if (mode != INIT) {
	  	ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().
	  		getParameterFieldController();
	  	paramFieldController.setCurrentValue("", "FromDate", fromDate);
	  	paramFieldController.setCurrentValue("", "ToDate", toDate);
	  	paramFieldController.setCurrentValue("", "ShowCommission", showCommission);
	  	paramFieldController.setCurrentValue("", "DesignerID", designerID);
		}
    runReport(reportClientDoc, mode, exportFilename);
  	reportFile = null;
  }

  /**
   * Runs SalesByFitter.rpt over a date range for one fitter, using FromDate, ToDate and FitterID.
   */
  public void runSalesByFitterReport(Date fromDate, Date toDate, 
  	int fitterID, int mode, String exportFilename)
  	throws Exception {
    
  	String reportName = "SalesByFitter.rpt";
  	File reportFile = new File(Params.reportDirectory, reportName);
  	if (!reportFile.exists()) {
  		throw new Exception("Cannot find report file: "+reportFile.getPath());
  	}
  	
  	ReportClientDocument reportClientDoc = initReport(reportFile);
		if (mode != INIT) {
	  	ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().
	  		getParameterFieldController();
	  	paramFieldController.setCurrentValue("", "FromDate", fromDate);
	  	paramFieldController.setCurrentValue("", "ToDate", toDate);
	  	paramFieldController.setCurrentValue("", "FitterID", fitterID);
		}
    runReport(reportClientDoc, mode, exportFilename);
  	reportFile = null;
  }

  /**
   * Runs CancelledSales.rpt over a date range for one designer, using FromDate, ToDate and
   * DesignerID.
   */
  public void runCancelledSalesReport(Date fromDate, Date toDate, 
  	int designerID, int mode, String exportFilename)
  	throws Exception {
    
  	String reportName = "CancelledSales.rpt";
  	File reportFile = new File(Params.reportDirectory, reportName);
  	if (!reportFile.exists()) {
  		throw new Exception("Cannot find report file: "+reportFile.getPath());
  	}
  	
  	ReportClientDocument reportClientDoc = initReport(reportFile);
		if (mode != INIT) {
	  	ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().
	  		getParameterFieldController();
	  	paramFieldController.setCurrentValue("", "FromDate", fromDate);
	  	paramFieldController.setCurrentValue("", "ToDate", toDate);
	  	paramFieldController.setCurrentValue("", "DesignerID", designerID);
	  }
    runReport(reportClientDoc, mode, exportFilename);
  	reportFile = null;
  }

  /**
   * Runs AppointmentsBySource.rpt. totalValueSold is a boxed Float, unlike the primitive float
   * arguments of other methods, and is passed to setCurrentValue as given, along with the postcode
   * filter string.
   */
  public void runAppointmentsBySourceReport(Date fromDate, Date toDate, 
  	String postcodeFilter, Float totalValueSold, int mode, String exportFilename)
  	throws Exception {
  	
    String reportName = "AppointmentsBySource.rpt";
    File reportFile = new File(Params.reportDirectory, reportName);
    if (!reportFile.exists()) {
    	throw new Exception("Cannot find report file: "+reportFile.getPath());
    }
    
    ReportClientDocument reportClientDoc = initReport(reportFile);
  	if (mode != INIT) {
	    ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().
	      getParameterFieldController();
	    paramFieldController.setCurrentValue("", "FromDate", fromDate);
	    paramFieldController.setCurrentValue("", "ToDate", toDate);
	    paramFieldController.setCurrentValue("", "PostcodeFilter", postcodeFilter);
	    paramFieldController.setCurrentValue("", "TotalValueSold", totalValueSold);
	  }
    runReport(reportClientDoc, mode, exportFilename);
    reportFile = null;
  }

  /**
   * Runs AppointmentsByPostcode.rpt with a date range and the boxed totalValueSold. Unlike
   * runAppointmentsBySourceReport, it sends no postcode filter.
   */
  public void runAppointmentsByPostcodeReport(Date fromDate, Date toDate, 
  	Float totalValueSold, int mode, String exportFilename)
  	throws Exception {
  	
    String reportName = "AppointmentsByPostcode.rpt";
    File reportFile = new File(Params.reportDirectory, reportName);
    if (!reportFile.exists()) {
    	throw new Exception("Cannot find report file: "+reportFile.getPath());
    }
    
    ReportClientDocument reportClientDoc = initReport(reportFile);
  	if (mode != INIT) {
      ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().
        getParameterFieldController();
      paramFieldController.setCurrentValue("", "FromDate", fromDate);
      paramFieldController.setCurrentValue("", "ToDate", toDate);
      paramFieldController.setCurrentValue("", "TotalValueSold", totalValueSold);
  	}
    runReport(reportClientDoc, mode, exportFilename);
    reportFile = null;
  }

  /**
   * Runs DesignerUnsoldUpdate.rpt over a date range for one designer.
   */
  public void runDesignerUnsoldUpdateReport(Date fromDate, 
  	Date toDate, int designerID, int mode, String exportFilename)
  	throws Exception {
  	
    String reportName = "DesignerUnsoldUpdate.rpt";
    File reportFile = new File(Params.reportDirectory, reportName);
    if (!reportFile.exists()) {
    	throw new Exception("Cannot find report file: "+reportFile.getPath());
    }
    
    ReportClientDocument reportClientDoc = initReport(reportFile);
  	if (mode != INIT) {
	    ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().
	      getParameterFieldController();
	    paramFieldController.setCurrentValue("", "FromDate", fromDate);
	    paramFieldController.setCurrentValue("", "ToDate", toDate);
	    paramFieldController.setCurrentValue("", "DesignerID", designerID);
	  }
    runReport(reportClientDoc, mode, exportFilename);
    reportFile = null;
  }

  /**
   * Runs Conversions.rpt with the same FromDate, ToDate and DesignerID parameters as
   * runDesignerUnsoldUpdateReport.
   */
  public void runConversionsReport(Date fromDate, 
  	Date toDate, int designerID, int mode, String exportFilename)
  	throws Exception {
  	
    String reportName = "Conversions.rpt";
    File reportFile = new File(Params.reportDirectory, reportName);
    if (!reportFile.exists()) {
    	throw new Exception("Cannot find report file: "+reportFile.getPath());
    }
    
    ReportClientDocument reportClientDoc = initReport(reportFile);
  	if (mode != INIT) {
      ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().
        getParameterFieldController();
      paramFieldController.setCurrentValue("", "FromDate", fromDate);
      paramFieldController.setCurrentValue("", "ToDate", toDate);
      paramFieldController.setCurrentValue("", "DesignerID", designerID);
    }
    runReport(reportClientDoc, mode, exportFilename);
    reportFile = null;
  }

  /**
   * Runs FittingSales.rpt with only a date range as parameters.
   */
  public void runFittingSalesReport(Date fromDate, 
  	Date toDate, int mode, String exportFilename)
  	throws Exception {
  	
    String reportName = "FittingSales.rpt";
    File reportFile = new File(Params.reportDirectory, reportName);
    if (!reportFile.exists()) {
    	throw new Exception("Cannot find report file: "+reportFile.getPath());
    }
    
    ReportClientDocument reportClientDoc = initReport(reportFile);
  	if (mode != INIT) {
	    ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().
	      getParameterFieldController();
	    paramFieldController.setCurrentValue("", "FromDate", fromDate);
	    paramFieldController.setCurrentValue("", "ToDate", toDate);
	  }
    runReport(reportClientDoc, mode, exportFilename);
    reportFile = null;
  }

  /**
   * Runs InvoicesDue.rpt as of effectiveDate. reportID is narrowed from long to int for the
   * ReportID parameter, so it must lie within int range.
   */
  public void runInvoicesDueReport(Date effectiveDate, 
  	long reportID, int mode, String exportFilename)
  	throws Exception {
  	
    String reportName = "InvoicesDue.rpt";
    File reportFile = new File(Params.reportDirectory, reportName);
    if (!reportFile.exists()) {
    	throw new Exception("Cannot find report file: "+reportFile.getPath());
    }
    
    ReportClientDocument reportClientDoc = initReport(reportFile);
  	if (mode != INIT) {
	    ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().
	      getParameterFieldController();
	    paramFieldController.setCurrentValue("", "EffectiveDate", effectiveDate);
	    paramFieldController.setCurrentValue("", "ReportID", (int)reportID);
	  }
    runReport(reportClientDoc, mode, exportFilename);
    reportFile = null;
  }

  /**
   * Runs ActualInvoicesDue.rpt with the same EffectiveDate and int-narrowed ReportID parameters as
   * runInvoicesDueReport.
   */
  public void runActualInvoicesDueReport(Date effectiveDate, 
  	long reportID, int mode, String exportFilename)
  	throws Exception {
  	
    String reportName = "ActualInvoicesDue.rpt";
    File reportFile = new File(Params.reportDirectory, reportName);
    if (!reportFile.exists()) {
    	throw new Exception("Cannot find report file: "+reportFile.getPath());
    }
    
    ReportClientDocument reportClientDoc = initReport(reportFile);
  	if (mode != INIT) {
	    ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().
	      getParameterFieldController();
	    paramFieldController.setCurrentValue("", "EffectiveDate", effectiveDate);
	    paramFieldController.setCurrentValue("", "ReportID", (int)reportID);
	  }
    runReport(reportClientDoc, mode, exportFilename);
    reportFile = null;
  }

  /**
   * Runs InvoicesRaised.rpt over a date range.
   */
  public void runInvoicesRaisedReport(Date fromDate, 
  	Date toDate, int mode, String exportFilename)
  	throws Exception {
  	
    String reportName = "InvoicesRaised.rpt";
    File reportFile = new File(Params.reportDirectory, reportName);
    if (!reportFile.exists()) {
    	throw new Exception("Cannot find report file: "+reportFile.getPath());
    }
    
    ReportClientDocument reportClientDoc = initReport(reportFile);
  	if (mode != INIT) {
	    ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().
	      getParameterFieldController();
	    paramFieldController.setCurrentValue("", "FromDate", fromDate);
	    paramFieldController.setCurrentValue("", "ToDate", toDate);
	  }
    runReport(reportClientDoc, mode, exportFilename);
    reportFile = null;
  }

  /**
   * Runs the invoices-exported report over a date range. The exportedType argument is sent under
   * the report parameter name Exported.
   */
  public void runInvoicesExportedToQuickbooksReport(Date fromDate, 
  	Date toDate, int exportedType, int mode, String exportFilename)
  	throws Exception {
    
  	String reportName = "InvoicesExportedToQuickbooks.rpt";
  	File reportFile = new File(Params.reportDirectory, reportName);
  	if (!reportFile.exists()) {
  		throw new Exception("Cannot find report file: "+reportFile.getPath());
  	}
  	
  	ReportClientDocument reportClientDoc = initReport(reportFile);
  	if (mode != INIT) {
	  	ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().
	  		getParameterFieldController();
	  	paramFieldController.setCurrentValue("", "FromDate", fromDate);
	  	paramFieldController.setCurrentValue("", "ToDate", toDate);
	  	paramFieldController.setCurrentValue("", "Exported", exportedType);
	  }
    runReport(reportClientDoc, mode, exportFilename);
  	reportFile = null;
  }

  /**
   * Runs InvoicesPaid.rpt over a date range. paymentMethod is passed as an int code to the
   * PaymentMethod parameter.
   */
  public void runInvoicesPaidReport(Date fromDate, 
  	Date toDate, int paymentMethod, int mode, String exportFilename)
  	throws Exception {
  	
    String reportName = "InvoicesPaid.rpt";
    File reportFile = new File(Params.reportDirectory, reportName);
    if (!reportFile.exists()) {
    	throw new Exception("Cannot find report file: "+reportFile.getPath());
    }
    
    ReportClientDocument reportClientDoc = initReport(reportFile);
  	if (mode != INIT) {
	    ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().
	      getParameterFieldController();
	    paramFieldController.setCurrentValue("", "FromDate", fromDate);
	    paramFieldController.setCurrentValue("", "ToDate", toDate);
	    paramFieldController.setCurrentValue("", "PaymentMethod", paymentMethod);
	  }
    runReport(reportClientDoc, mode, exportFilename);
    reportFile = null;
  }

  /**
   * Runs Holidays.rpt. Both the holiday year's ID and its display string are sent, as two separate
   * parameters, and nothing here checks that they refer to the same year.
   */
  public void runHolidaysReport(int holidayYearID, String holidayYear, 
  		int employeeID, int mode, String exportFilename)
  	throws Exception {
  	
    String reportName = "Holidays.rpt";
    File reportFile = new File(Params.reportDirectory, reportName);
    if (!reportFile.exists()) {
    	throw new Exception("Cannot find report file: "+reportFile.getPath());
    }
    
    ReportClientDocument reportClientDoc = initReport(reportFile);
  	if (mode != INIT) {
	    ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().
	      getParameterFieldController();
	    paramFieldController.setCurrentValue("", "HolidayYearID", holidayYearID);
	    paramFieldController.setCurrentValue("", "HolidayYear", holidayYear);
	    paramFieldController.setCurrentValue("", "EmployeeID", employeeID);
	  }
    runReport(reportClientDoc, mode, exportFilename);
    reportFile = null;
  }

  /**
   * Runs DesignAppointmentsForSource.rpt over a date range. The source's ID and its name are sent
   * as two separate parameters.
   */
  public void runDesignAppointmentsForSourceReport(Date fromDate, 
  	Date toDate, int appointmentSourceID, String appointmentSource, 
  	int mode, String exportFilename)
  	throws Exception {
  	
    String reportName = "DesignAppointmentsForSource.rpt";
    File reportFile = new File(Params.reportDirectory, reportName);
    if (!reportFile.exists()) {
    	throw new Exception("Cannot find report file: "+reportFile.getPath());
    }
    
    ReportClientDocument reportClientDoc = initReport(reportFile);
  	if (mode != INIT) {
	    ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().
	      getParameterFieldController();
	    paramFieldController.setCurrentValue("", "FromDate", fromDate);
	    paramFieldController.setCurrentValue("", "ToDate", toDate);
	    paramFieldController.setCurrentValue("", "AppointmentSourceID", appointmentSourceID);
	    paramFieldController.setCurrentValue("", "AppointmentSource", appointmentSource);
	  }
    runReport(reportClientDoc, mode, exportFilename);
    reportFile = null;
  }

  /**
   * Runs Rectifications.rpt as of effectiveDate. The rectification type's ID and its name are sent
   * as separate parameters.
   */
  public void runRectificationsReport(Date effectiveDate,
  		int rectificationTypeID, String rectificationType, int mode, String exportFilename)
  	throws Exception {
  	
    String reportName = "Rectifications.rpt";
    File reportFile = new File(Params.reportDirectory, reportName);
    if (!reportFile.exists()) {
    	throw new Exception("Cannot find report file: "+reportFile.getPath());
    }
    
    ReportClientDocument reportClientDoc = initReport(reportFile);
  	if (mode != INIT) {
	    ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().
	      getParameterFieldController();
	    paramFieldController.setCurrentValue("", "EffectiveDate", effectiveDate);
	    paramFieldController.setCurrentValue("", "RectificationTypeID", rectificationTypeID);
	    paramFieldController.setCurrentValue("", "RectificationType", rectificationType);
	  }
    runReport(reportClientDoc, mode, exportFilename);
    reportFile = null;
  }

  /**
   * Runs RectificationProportion.rpt. reportID is narrowed to int before FromDate and ToDate are
   * set, so it must lie within int range.
   */
  public void runRectificationProportionReport(long reportID, Date fromDate, 
  		Date toDate, int mode, String exportFilename)
  	throws Exception {
  	
    String reportName = "RectificationProportion.rpt";
    File reportFile = new File(Params.reportDirectory, reportName);
    if (!reportFile.exists()) {
    	throw new Exception("Cannot find report file: "+reportFile.getPath());
    }
    
    ReportClientDocument reportClientDoc = initReport(reportFile);
  	if (mode != INIT) {
      ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().
        getParameterFieldController();
      paramFieldController.setCurrentValue("", "ReportID", (int)reportID);
      paramFieldController.setCurrentValue("", "FromDate", fromDate);
      paramFieldController.setCurrentValue("", "ToDate", toDate);
  	}
    runReport(reportClientDoc, mode, exportFilename);
    reportFile = null;
  }

  /**
   * Runs WeeklyJobStatus.rpt. The week start is sent as WeekCommencing, and reportID is narrowed
   * to int. totalCreditNoteValue is passed with its fraction intact, unlike the int-cast amounts
   * in runFittingSalesByDateReport.
   */
  public void runWeeklyJobStatusReport(Date weekStarting, long reportID,
  		float totalCreditNoteValue, int mode, String exportFilename)
  	throws Exception {
  	
    String reportName = "WeeklyJobStatus.rpt";
    File reportFile = new File(Params.reportDirectory, reportName);
    if (!reportFile.exists()) {
    	throw new Exception("Cannot find report file: "+reportFile.getPath());
    }
    
    ReportClientDocument reportClientDoc = initReport(reportFile);
  	if (mode != INIT) {
      ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().
        getParameterFieldController();
      paramFieldController.setCurrentValue("", "WeekCommencing", weekStarting);
      paramFieldController.setCurrentValue("", "ReportID", (int)reportID);
      paramFieldController.setCurrentValue("", "TotalCreditNoteValue", totalCreditNoteValue);
  	}
    runReport(reportClientDoc, mode, exportFilename);
    reportFile = null;
  }

  /**
   * Runs SalesDatabaseControl.rpt with a single EffectiveDate parameter.
   */
  public void runSalesDatabaseControlReport(Date effectiveDate, 
  		int mode, String exportFilename)
  	throws Exception {
  	
    String reportName = "SalesDatabaseControl.rpt";
    File reportFile = new File(Params.reportDirectory, reportName);
    if (!reportFile.exists()) {
    	throw new Exception("Cannot find report file: "+reportFile.getPath());
    }
    
    ReportClientDocument reportClientDoc = initReport(reportFile);
  	if (mode != INIT) {
	    ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().
	      getParameterFieldController();
	    paramFieldController.setCurrentValue("", "EffectiveDate", effectiveDate);
	  }
    runReport(reportClientDoc, mode, exportFilename);
    reportFile = null;
  }
  
  /**
   * Runs SalesDatabaseReconcilliation.rpt between an opening and a closing effective date. The
   * parameter names keep that spelling, which must match the report file.
   */
  public void runSalesDatabaseReconcilliationReport(Date effectiveDateOpening, 
  	Date effectiveDateClosing, int mode, String exportFilename)
  	throws Exception {
  	
    String reportName = "SalesDatabaseReconcilliation.rpt";
    File reportFile = new File(Params.reportDirectory, reportName);
    if (!reportFile.exists()) {
    	throw new Exception("Cannot find report file: "+reportFile.getPath());
    }
    
    ReportClientDocument reportClientDoc = initReport(reportFile);
  	if (mode != INIT) {
      ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().
        getParameterFieldController();
      paramFieldController.setCurrentValue("", "EffectiveDateOpening", effectiveDateOpening);
      paramFieldController.setCurrentValue("", "EffectiveDateClosing", effectiveDateClosing);
  	}
    runReport(reportClientDoc, mode, exportFilename);
    reportFile = null;
  }
  
  /**
   * Runs SalesLedgerReconcilliation.rpt with the same opening and closing dates as the sales
   * database reconciliation, plus a ReportID narrowed to int.
   */
  public void runSalesLedgerReconcilliationReport(Date effectiveDateOpening, 
  	Date effectiveDateClosing, long reportID, int mode, String exportFilename)
  	throws Exception {
  	
    String reportName = "SalesLedgerReconcilliation.rpt";
    File reportFile = new File(Params.reportDirectory, reportName);
    if (!reportFile.exists()) {
    	throw new Exception("Cannot find report file: "+reportFile.getPath());
    }
    
    ReportClientDocument reportClientDoc = initReport(reportFile);
  	if (mode != INIT) {
      ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().
        getParameterFieldController();
      paramFieldController.setCurrentValue("", "EffectiveDateOpening", effectiveDateOpening);
      paramFieldController.setCurrentValue("", "EffectiveDateClosing", effectiveDateClosing);
      paramFieldController.setCurrentValue("", "ReportID", (int)reportID);
  	}
    runReport(reportClientDoc, mode, exportFilename);
    reportFile = null;
  }
  
  /**
   * Runs JobsByNumRooms.rpt over a date range. totalNumSales is sent as the TotalNumSales
   * parameter.
   */
  public void runJobsByNumRoomsReport(Date fromDate, Date toDate, 
  		int totalNumSales, int mode, String exportFilename)
  	throws Exception {
  	
    String reportName = "JobsByNumRooms.rpt";
    File reportFile = new File(Params.reportDirectory, reportName);
    if (!reportFile.exists()) {
    	throw new Exception("Cannot find report file: "+reportFile.getPath());
    }
    
    ReportClientDocument reportClientDoc = initReport(reportFile);
  	if (mode != INIT) {
      ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().
        getParameterFieldController();
      paramFieldController.setCurrentValue("", "FromDate", fromDate);
      paramFieldController.setCurrentValue("", "ToDate", toDate);
      paramFieldController.setCurrentValue("", "TotalNumSales", totalNumSales);
  	}
    runReport(reportClientDoc, mode, exportFilename);
    reportFile = null;
  }
  
  /**
   * Runs IncompleteRoomRange.rpt, whose file name lacks the s in the method name. No parameter
   * values are set in any mode.
   */
  public void runIncompleteRoomRangesReport(int mode, String exportFilename)
  	throws Exception {
  	
    String reportName = "IncompleteRoomRange.rpt";
    File reportFile = new File(Params.reportDirectory, reportName);
    if (!reportFile.exists()) {
    	throw new Exception("Cannot find report file: "+reportFile.getPath());
    }
    
    ReportClientDocument reportClientDoc = initReport(reportFile);
  	if (mode != INIT) {
      reportClientDoc.getDataDefController().getParameterFieldController();
  	}
    runReport(reportClientDoc, mode, exportFilename);
    reportFile = null;
  }
  
  /**
   * Runs SupplierInvoices.rpt over a date range for one supplier.
   */
  public void runSupplierInvoicesReport(Date fromDate, 
  		Date toDate, int supplierID, int mode, String exportFilename)
  	throws Exception {
  	
    String reportName = "SupplierInvoices.rpt";
    File reportFile = new File(Params.reportDirectory, reportName);
    if (!reportFile.exists()) {
    	throw new Exception("Cannot find report file: "+reportFile.getPath());
    }
    
    ReportClientDocument reportClientDoc = initReport(reportFile);
  	if (mode != INIT) {
      ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().
        getParameterFieldController();
      paramFieldController.setCurrentValue("", "FromDate", fromDate);
      paramFieldController.setCurrentValue("", "ToDate", toDate);
      paramFieldController.setCurrentValue("", "SupplierID", supplierID);
  	}
    runReport(reportClientDoc, mode, exportFilename);
    reportFile = null;
  }
  
  /**
   * Runs JobProfitAndLoss.rpt with ReportID as its only parameter, narrowed from long to int.
   */
  public void runJobProfitAndLossReport(long reportID, int mode, String exportFilename)
  	throws Exception {
  	
    String reportName = "JobProfitAndLoss.rpt";
    File reportFile = new File(Params.reportDirectory, reportName);
    if (!reportFile.exists()) {
    	throw new Exception("Cannot find report file: "+reportFile.getPath());
    }
    
    ReportClientDocument reportClientDoc = initReport(reportFile);
  	if (mode != INIT) {
      ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().
        getParameterFieldController();
      paramFieldController.setCurrentValue("", "ReportID", (int)reportID);
  	}
    runReport(reportClientDoc, mode, exportFilename);
    reportFile = null;
  }
  
  /**
   * Runs FittingSalesByDate.rpt with a narrowed ReportID, a date range, the designer's name and
   * three amounts. The two month amounts lose their fraction below, while targetDailyAvgSales
   * keeps it.
   */
  public void runFittingSalesByDateReport(long reportID, Date fromDate, 
  		Date toDate, String designerName, float priorMonthFittingDateAmount, 
  		float nextMonthFittingDateAmount, float targetDailyAvgSales,
  		int mode, String exportFilename)
  	throws Exception {
  	
    String reportName = "FittingSalesByDate.rpt";
    File reportFile = new File(Params.reportDirectory, reportName);
    if (!reportFile.exists()) {
    	throw new Exception("Cannot find report file: "+reportFile.getPath());
    }
    
    ReportClientDocument reportClientDoc = initReport(reportFile);
  	if (mode != INIT) {
	    ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().
	      getParameterFieldController();
	    paramFieldController.setCurrentValue("", "ReportID", (int)reportID);
	    paramFieldController.setCurrentValue("", "FromDate", fromDate);
	    paramFieldController.setCurrentValue("", "ToDate", toDate);
	    paramFieldController.setCurrentValue("", "DesignerName", designerName);
	    // Each month amount is cast to int and then boxed as Float, which drops the fraction
	    // toward zero: 1234.75 reaches the report as 1234.0 and -2.5 as -2.0.
	    paramFieldController.setCurrentValue("", "PriorMonthFittingDateAmount", new Float((int)priorMonthFittingDateAmount));
	    paramFieldController.setCurrentValue("", "NextMonthFittingDateAmount", new Float((int)nextMonthFittingDateAmount));
	    // targetDailyAvgSales has no int cast, so a value such as 310.5 is sent unchanged.
	    paramFieldController.setCurrentValue("", "TargetDailyAvgSales", targetDailyAvgSales);
	  }
    runReport(reportClientDoc, mode, exportFilename);
    reportFile = null;
  }
  
  /**
   * Runs DesignerSalesByDate.rpt. The designer is sent both as an ID and as a name, and the daily
   * target is sent unchanged.
   */
  public void runDesignerSalesByDateReport(Date fromDate, Date toDate, 
  		int designerID, String designerName, float targetDailyAvgSales,
  		int mode, String exportFilename)
  	throws Exception {
  	
    String reportName = "DesignerSalesByDate.rpt";
    File reportFile = new File(Params.reportDirectory, reportName);
    if (!reportFile.exists()) {
    	throw new Exception("Cannot find report file: "+reportFile.getPath());
    }
    
    ReportClientDocument reportClientDoc = initReport(reportFile);
  	if (mode != INIT) {
	    ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().
	      getParameterFieldController();
	    paramFieldController.setCurrentValue("", "FromDate", fromDate);
	    paramFieldController.setCurrentValue("", "ToDate", toDate);
	    paramFieldController.setCurrentValue("", "DesignerID", designerID);
	    paramFieldController.setCurrentValue("", "DesignerName", designerName);
	    paramFieldController.setCurrentValue("", "TargetDailyAvgSales", targetDailyAvgSales);
	  }
    runReport(reportClientDoc, mode, exportFilename);
    reportFile = null;
  }
  
  /**
   * Runs CompletedFittings.rpt with a single EffectiveDate parameter.
   */
  public void runCompletedFittingsReport(Date effectiveDate, int mode, String exportFilename)
  	throws Exception {
  	
    String reportName = "CompletedFittings.rpt";
    File reportFile = new File(Params.reportDirectory, reportName);
    if (!reportFile.exists()) {
    	throw new Exception("Cannot find report file: "+reportFile.getPath());
    }
    
    ReportClientDocument reportClientDoc = initReport(reportFile);
  	if (mode != INIT) {
	    ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().
	      getParameterFieldController();
	    paramFieldController.setCurrentValue("", "EffectiveDate", effectiveDate);
	  }
    runReport(reportClientDoc, mode, exportFilename);
    reportFile = null;
  }
  
  /**
   * Runs Focus.rpt as of effectiveDate, with reportID narrowed to int.
   */
  public void runFocusReport(Date effectiveDate, long reportID, int mode, String exportFilename)
  	throws Exception {
  	
    String reportName = "Focus.rpt";
    File reportFile = new File(Params.reportDirectory, reportName);
    if (!reportFile.exists()) {
    	throw new Exception("Cannot find report file: "+reportFile.getPath());
    }
    
    ReportClientDocument reportClientDoc = initReport(reportFile);
  	if (mode != INIT) {
      ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().
        getParameterFieldController();
      paramFieldController.setCurrentValue("", "EffectiveDate", effectiveDate);
      paramFieldController.setCurrentValue("", "ReportID", (int)reportID);
  	}
    runReport(reportClientDoc, mode, exportFilename);
    reportFile = null;
  }
  
  /**
   * Runs FocusSummary.rpt with the same EffectiveDate and int-narrowed ReportID parameters as
   * runFocusReport.
   */
  public void runFocusSummaryReport(Date effectiveDate, long reportID, int mode, String exportFilename)
  	throws Exception {
  	
    String reportName = "FocusSummary.rpt";
    File reportFile = new File(Params.reportDirectory, reportName);
    if (!reportFile.exists()) {
    	throw new Exception("Cannot find report file: "+reportFile.getPath());
    }
    
    ReportClientDocument reportClientDoc = initReport(reportFile);
  	if (mode != INIT) {
      ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().
        getParameterFieldController();
      paramFieldController.setCurrentValue("", "EffectiveDate", effectiveDate);
      paramFieldController.setCurrentValue("", "ReportID", (int)reportID);
  	}
    runReport(reportClientDoc, mode, exportFilename);
    reportFile = null;
  }
  
  /**
   * Runs FittingDailyRateComparison.rpt with a narrowed ReportID, a date range and the designer's
   * name, and with none of the amount parameters that runFittingSalesByDateReport sends.
   */
  public void runFittingDailyRateComparisonReport(long reportID, Date fromDate,
  		Date toDate, String designerName, int mode, String exportFilename)
  	throws Exception {
  	
    String reportName = "FittingDailyRateComparison.rpt";
    File reportFile = new File(Params.reportDirectory, reportName);
    if (!reportFile.exists()) {
    	throw new Exception("Cannot find report file: "+reportFile.getPath());
    }
    
    ReportClientDocument reportClientDoc = initReport(reportFile);
  	if (mode != INIT) {
	    ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().
	      getParameterFieldController();
	    paramFieldController.setCurrentValue("", "ReportID", (int)reportID);
	    paramFieldController.setCurrentValue("", "FromDate", fromDate);
	    paramFieldController.setCurrentValue("", "ToDate", toDate);
	    paramFieldController.setCurrentValue("", "DesignerName", designerName);
	  }
    runReport(reportClientDoc, mode, exportFilename);
    reportFile = null;
  }
  
  /**
   * Runs JobsRequiringSurvey.rpt over a date range. surveyDone is passed as the boolean SurveyDone
   * parameter.
   */
  public void runJobsRequiringSurveyReport(Date fromDate, Date toDate, 
  		boolean surveyDone, int mode, String exportFilename)
  	throws Exception {
  	
    String reportName = "JobsRequiringSurvey.rpt";
    File reportFile = new File(Params.reportDirectory, reportName);
    if (!reportFile.exists()) {
    	throw new Exception("Cannot find report file: "+reportFile.getPath());
    }
    
    ReportClientDocument reportClientDoc = initReport(reportFile);
  	if (mode != INIT) {
	    ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().
	      getParameterFieldController();
	    paramFieldController.setCurrentValue("", "FromDate", fromDate);
	    paramFieldController.setCurrentValue("", "ToDate", toDate);
	    paramFieldController.setCurrentValue("", "SurveyDone", surveyDone);
	  }
    runReport(reportClientDoc, mode, exportFilename);
    reportFile = null;
  }
  
  /**
   * Runs NonDirectOrderItems.rpt over a date range for one item type, given by
   * nonDirectItemTypeID.
   */
  public void runNonDirectOrderItemsReport(Date fromDate, Date toDate, 
  		int nonDirectItemTypeID, int mode, String exportFilename)
  	throws Exception {
  	
    String reportName = "NonDirectOrderItems.rpt";
    File reportFile = new File(Params.reportDirectory, reportName);
    if (!reportFile.exists()) {
    	throw new Exception("Cannot find report file: "+reportFile.getPath());
    }
    
    ReportClientDocument reportClientDoc = initReport(reportFile);
  	if (mode != INIT) {
	    ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().
	      getParameterFieldController();
	    paramFieldController.setCurrentValue("", "FromDate", fromDate);
	    paramFieldController.setCurrentValue("", "ToDate", toDate);
	    paramFieldController.setCurrentValue("", "NonDirectItemTypeID", nonDirectItemTypeID);
	  }
    runReport(reportClientDoc, mode, exportFilename);
    reportFile = null;
  }
  
  /**
   * Runs JobFollowUp.rpt with only a date range as parameters.
   */
  public void runJobFollowUpReport(Date fromDate, Date toDate, 
  		int mode, String exportFilename)
  	throws Exception {
  	
    String reportName = "JobFollowUp.rpt";
    File reportFile = new File(Params.reportDirectory, reportName);
    if (!reportFile.exists()) {
    	throw new Exception("Cannot find report file: "+reportFile.getPath());
    }
    
    ReportClientDocument reportClientDoc = initReport(reportFile);
  	if (mode != INIT) {
	    ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().
	      getParameterFieldController();
	    paramFieldController.setCurrentValue("", "FromDate", fromDate);
	    paramFieldController.setCurrentValue("", "ToDate", toDate);
	  }
    runReport(reportClientDoc, mode, exportFilename);
    reportFile = null;
  }
  
  /**
   * Runs ReservedFittingsByDesigner.rpt with the same date range, ShowCommission flag and
   * DesignerID as runSalesByDesignerReport, plus a ReportID narrowed to int.
   */
  public void runReservedFittingsByDesignerReport(long reportID, Date fromDate, 
  		Date toDate, boolean showCommission, int designerID, int mode, 
  		String exportFilename)
  	throws Exception {
  	
    String reportName = "ReservedFittingsByDesigner.rpt";
    File reportFile = new File(Params.reportDirectory, reportName);
    if (!reportFile.exists()) {
    	throw new Exception("Cannot find report file: "+reportFile.getPath());
    }
    
    ReportClientDocument reportClientDoc = initReport(reportFile);
  	if (mode != INIT) {
  		ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().
	  			getParameterFieldController();

  		paramFieldController.setCurrentValue("", "ReportID", (int)reportID);
  		paramFieldController.setCurrentValue("", "FromDate", fromDate);
  		paramFieldController.setCurrentValue("", "ToDate", toDate);
  		paramFieldController.setCurrentValue("", "ShowCommission", showCommission);
  		paramFieldController.setCurrentValue("", "DesignerID", designerID);
	  }
    runReport(reportClientDoc, mode, exportFilename);
    reportFile = null;
  }
  
  /**
   * includeHeader only chooses the file: true opens StandardLetterHeaded.rpt and false opens
   * StandardLetter.rpt. Both receive the same LetterText parameter, and the existence check
   * applies to whichever file was chosen.
   */
  public void runStandardLetterReport(String letterText, boolean includeHeader, 
  		int mode, String exportFilename)
  	throws Exception {
  		
    String reportName = "StandardLetter.rpt";
    if (includeHeader) {
    	reportName = "StandardLetterHeaded.rpt";
    }
    File reportFile = new File(Params.reportDirectory, reportName);
    if (!reportFile.exists()) {
    	throw new Exception("Cannot find report file: "+reportFile.getPath());
    }
    
    ReportClientDocument reportClientDoc = initReport(reportFile);
  	if (mode != INIT) {
	    ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().
	      getParameterFieldController();
	    paramFieldController.setCurrentValue("", "LetterText", letterText);
	  }
    runReport(reportClientDoc, mode, exportFilename);
    reportFile = null;
  }
  
}

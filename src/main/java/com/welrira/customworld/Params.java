package com.welrira.customworld;

import com.moyosoft.connector.ms.outlook.Outlook;
import com.welrira.customworld.dataxfer.DataTable;
import com.welrira.textfields.AmountFieldFormat;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.text.AttributedString;
import java.util.Calendar;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * The application wide settings and state of Custom World.
 *
 * The database connection details come from the definition file (see OpenDefinitionFile), the number and date
 * formats from tblSystemParameters (see readParameterDetails), and the menu shortcuts and menu access rights of the
 * current user from tblMenuShortcuts and tblMenuAccess.
 */
public class Params {

	// -------------------------------------------------------------------------------------------------------------
	// Application

	public static JFrame frame = null;
	public static Navigation navigation = null;
	public static byte applicationLF = 0;
	public static byte opSystem = -1;
	public static String licensedApplicationTitle = "Custom World";
	public static float applicationFontSizeSmall = 10f;
	public static boolean enableQuickFile = false;

	// Files that ship with the application
	public static String definitionFile = "CustomWorld.def";
	/**
	 * Computed once, when the class is loaded.
	 */
	public static String jarFile = findJarFile();
	public static String licenseFile = "license.txt";
	public static String databaseSchemaFile = "schema.xml";
	public static String iconFile = "CustomWorld.ico";
	public static String applicationShortcutLog = "CustomWorld.log";
	public static String applicationShortcutGroupName = "Custom World";
	public static boolean logFile = false;
	/**
	 * Copied once at class load; a later change to applicationShortcutLog does not follow.
	 */
	public static String logFilename = applicationShortcutLog;

	// Folders (optional keys of the definition file)
	public static String helpDirectory = "Help";
	public static String reportDirectory = "Reports";
	public static String attachmentDirectory = "Attachments";
	public static String environment = "";
	public static boolean useOutlookEmail = false;
	public static String quickFileURL = "https://quickfile.co.uk/WebServices/API/invoices.ashx";
	// Address of the maps service giving distances, travel times and directions (optional key "MapsURL")
	public static String mapsURL = "https://maps.google.com/maps";

	// -------------------------------------------------------------------------------------------------------------
	// Database (the definition file)

	public static final String[] supportedDatabases = {"DERBY", "MSACCESS", "MYSQL", "POSTGRESQL", "SQLSERVER"};
	/**
	 * Same index as supportedDatabases.
	 */
	public static final String[] supportedDatabaseNames = {"Internal (Apache Derby)", "Microsoft Access", "MySQL", "PostgreSQL", "Microsoft SQL Server"};

	public static String database = null;
	public static String db_server = null;
	public static String db_port = null;
	public static String db_name = null;
	public static String db_username = null;
	public static String db_password = null;
	public static String db_url = null;
	public static boolean db_use_encryption = false;

	public static String paf_db_name = "PAF";
	public static String paf_db_username = null;
	public static String paf_db_password = null;
	public static String paf_db_url = null;

	// -------------------------------------------------------------------------------------------------------------
	// Date and number formats (tblSystemParameters)

	// Database dialect codes of the date fields: 1 MS Access, 3 SQL Server, 4 MySQL, 5 Derby, 6 PostgreSQL, 0 other
	public static byte dateDBFormat = 0;
	/**
	 * Set equal to dateDBFormat whenever the definition file is read.
	 */
	public static byte dateTimeDBFormat = 0;
	public static byte dateFormat = 0;
	public static byte dateTimeFormat = 0;
	public static byte dateInputFormat = 0;
	public static char dateDelimiter = '/';
	public static char timeDelimiter = ':';

	public static final String[] amountCurrencySymbols = {"", "\u00a3", "$", "\u20ac"};
	/**
	 * These defaults stay until readParameterDetails. Only amountFormat is reconfigured there; the
	 * other formats keep these patterns.
	 */
	public static AmountFieldFormat amountFormat = new AmountFieldFormat("###,##0.00", '.', ',', '-', true, "", false, false);
	public static AmountFieldFormat percentageFormat = new AmountFieldFormat("##0.00", '.', ',', '-', true, "", false, false);
	public static AmountFieldFormat invoicePercentageFormat = new AmountFieldFormat("##0.00", '.', ',', '-', true, "", false, false);
	public static AmountFieldFormat hoursFormat = new AmountFieldFormat("###,##0.00", '.', ',', '-', true, "", false, false);
	/**
	 * Also the fallback when tblSystemParameters.DecimalPlaces is NULL.
	 */
	public static int amountDecimalPlaces = 2;
	public static String currencyCode = "";

	// -------------------------------------------------------------------------------------------------------------
	// Current user and security

	public static String userID = "SYSTEM";
	public static String userName = null;
	public static int department = 0;
	public static Logon userLogon = null;
	public static boolean securityEnabled = false;
	public static boolean secondInvoiceDueReminder = false;

	/**
	 * Both lists are replaced, not cleared, by the setup methods. A reference held elsewhere keeps
	 * the old list.
	 */
	public static Vector<MenuItemAccelerator> menuItemAccelerators = new Vector<MenuItemAccelerator>();
	public static Vector<MenuItemAccess> menuItemAccess = new Vector<MenuItemAccess>();

	// -------------------------------------------------------------------------------------------------------------
	// Run time objects

	public static CrystalReport crystalReport = null;
	public static Outlook outlookApplication = null;
	public static MyTasks myTasks = null;
	public static MyTasks myTaskReminders = null;
	public static MyTaskRemindersThread myTaskRemindersThread = null;
	public static SecondDepositReminder secondDepositReminders = null;

	public static Vector<File> tempFiles = new Vector<File>();
	public static Vector<Long> lockedJobIDs = new Vector<Long>();
	public static Vector<Long> tempDiaryReportIDs = new Vector<Long>();

	// -------------------------------------------------------------------------------------------------------------
	// Colours, fonts and lists

	public static final Color noEditColour = new Color(238, 238, 238);
	public static final Color labelColour = new Color(51, 51, 102);

	// Index stored in tblEmployee, tblAppointment and tblDiaryReport .AppointmentColour (0 = white)
	public static final Color[] appointmentColours = {
		Color.white,
		new Color(255, 204, 204),	// pink
		new Color(255, 229, 204),	// peach
		new Color(255, 255, 204),	// pale yellow
		new Color(229, 255, 204),	// pale lime
		new Color(204, 255, 204),	// pale green
		new Color(204, 255, 255),	// pale cyan
		new Color(204, 229, 255),	// pale sky blue
		new Color(204, 204, 255),	// lavender
		new Color(229, 204, 255),	// lilac
		new Color(255, 204, 255),	// pale magenta
		new Color(224, 224, 224)	// light grey
	};
	/**
	 * Indexed on its own, separately from appointmentColours.
	 */
	public static final Color[] fittingAppointmentColours = {
		Color.white,
		new Color(204, 255, 204),	// pale green
		new Color(255, 255, 204),	// pale yellow
		new Color(255, 229, 204),	// peach
		new Color(255, 204, 204),	// pink
		new Color(204, 229, 255)	// pale sky blue
	};

	// tblEmployee/tblUser.Department: 1 = designers, 3 = fitters (0 = none)
	public static final String[] departments = {"", "Design", "Sales", "Fitting", "Office", "Management"};
	// tblContactHistory.Type: 1 email, 2 letter, 3 phone, 4 fax, 5 meeting (0 = not selected)
	public static final String[] contactTypes = {"", "Email", "Letter", "Phone", "Fax", "Meeting"};
	// tblContactHistory direction: 1 made or sent, 2 received (0 = not selected)
	public static final String[] contactDirections = {"", "Made / Sent", "Received"};
	// Outlook importance: 0 normal, 1 high, 2 low
	public static final String[] emailImportanceTypes = {"Normal", "High", "Low"};

	// Offices to drive from (optional "Office" keys of the definition file)
	public static String[] officeNames = new String[0];
	/**
	 * Parallel to officeNames: same length and index.
	 */
	public static Address[] officeAddresses = new Address[0];

	public static String defaultFontFace = "SansSerif";
	public static int defaultLabelDetailFontSize = 10;
	public static final String[] fontSizes = {"6", "7", "8", "9", "10", "11", "12", "14", "16", "18", "20", "24"};
	/**
	 * Computed when the class is loaded.
	 */
	public static final String[] fontFaces = findFontFaces();

	// Tables of the database and their primary keys (the order of export, import and deletion)
	private static final String[][] dataTables = {
		{"tblAccessRights", "UserID"},
		{"tblActionEmail", "ID"},
		{"tblAddress", "ID"},
		{"tblAddressLabel", "ID"},
		{"tblAppointment", "ID"},
		{"tblAppointmentConfiguration", "ID"},
		{"tblAppointmentJobRoom", "AppointmentID,JobID,RoomID"},
		{"tblAppointmentSource", "ID"},
		{"tblBankAccount", "ID"},
		{"tblCompanyVehicle", "ID"},
		{"tblCompanyVehicleMileage", "CompanyVehicleID,ID"},
		{"tblContactHistory", "CustomerID,ID"},
		{"tblCustomer", "ID"},
		{"tblDatabaseVersion", "ID"},
		{"tblDiaryReport", "ID,RowID,ColumnID"},
		{"tblEmail", "ID"},
		{"tblEmailAttachment", "EmailID,AttachmentID"},
		{"tblEmployee", "ID"},
		{"tblEmployeeHolidayYear", "EmployeeID,HolidayYearID"},
		{"tblEmployeeSalary", "EmployeeID,ID"},
		{"tblExpense", "ID"},
		{"tblFitterAvailability", "ID"},
		{"tblFittingDailyRateComparisonReport", "ReportID,ID"},
		{"tblFittingSalesByDateReport", "ReportID,ID"},
		{"tblHoliday", "ID"},
		{"tblHolidayYear", "ID"},
		{"tblInvoicesDueReport", "ReportID,ID"},
		{"tblJob", "ID"},
		{"tblJobAmendment", "JobID,ID"},
		{"tblJobAuditTrail", "JobID,ID"},
		{"tblJobDesign", "JobID,ID"},
		{"tblJobDocumentFolder", "ID"},
		{"tblJobInvoice", "JobID,ID"},
		{"tblJobInvoicePayment", "JobID,InvoiceID,ID"},
		{"tblJobInvoiceRoom", "JobID,InvoiceID,RoomID"},
		{"tblJobNonDirectOrderItem", "JobID,ID"},
		{"tblJobNote", "JobID,ID"},
		{"tblJobProfitAndLossReport", "ReportID,JobID"},
		{"tblJobProfitAndLossReportDetail", "ReportID,JobID,ID"},
		{"tblJobRoom", "JobID,ID"},
		{"tblJobRoomFitter", "JobID,RoomID,FitterEmployeeID"},
		{"tblJobRoomRange", "JobID,RoomID,ID"},
		{"tblJobStatus", "ID"},
		{"tblLateAppointmentRules", "ID"},
		{"tblLetter", "ID"},
		{"tblMenuAccess", "UserType,MenuName,MenuItemName"},
		{"tblMenuShortcuts", "UserID,AcceleratorKey"},
		{"tblNextID", "TableName,FieldName"},
		{"tblNextReference", "TableName,FieldName"},
		{"tblNonDirectOrderItem", "ID"},
		{"tblNonDirectOrderItemType", "ID"},
		{"tblParameters", "ID"},
		{"tblPropertyType", "ID"},
		{"tblRange", "ID"},
		{"tblRangeColour", "ID"},
		{"tblRangeDesign", "ID"},
		{"tblRectificationFitter", "ID"},
		{"tblRectificationProportionReport", "ReportID,ID"},
		{"tblRectificationType", "ID"},
		{"tblReservedFittingReport", "ReportID,ID"},
		{"tblSalesLedgerReconcilliationReport", "ReportID,ID"},
		{"tblSecondFitType", "ID"},
		{"tblSickness", "ID"},
		{"tblStandardLetter", "ID"},
		{"tblSupplier", "ID"},
		{"tblSupplierInvoice", "ID"},
		{"tblSupplierInvoiceEntry", "SupplierInvoiceID,ID"},
		{"tblSurveyReason", "ID"},
		{"tblSystemParameters", "ID"},
		{"tblTask", "ID"},
		{"tblTimesheet", "ID"},
		{"tblTimesheetEntry", "TimesheetID,ID"},
		{"tblUser", "UserID"},
		{"tblUserActivity", "UserID,Logon"},
		{"tblUserEmail", "UserID"},
		{"tblUserType", "ID"},
		{"tblWeeklyJobStatusReport", "ReportID,ID"}
	};

	// Tables that hold the data of one job (tblAddress and tblJob by ID, the others by JobID)
	private static final String[] jobDataTables = {
		"tblAddress", "tblJob", "tblJobRoom", "tblJobRoomRange", "tblJobRoomFitter", "tblJobDesign", "tblJobAmendment",
		"tblJobInvoice", "tblJobInvoiceRoom", "tblJobInvoicePayment", "tblJobNonDirectOrderItem", "tblJobNote",
		"tblJobAuditTrail", "tblAppointment", "tblAppointmentJobRoom", "tblTask"
	};

	// -------------------------------------------------------------------------------------------------------------
	// Definition file

	/**
	 * Reads the definition file written by the set up program: a first line "Custom World Definition File" and then
	 * lines "Key = value" (split at the first '='; keys are not case sensitive). Sets the database connection
	 * details, the date formats of the database and the folders.
	 */
	public static void OpenDefinitionFile() throws Exception {
		// A relative name resolves against the working directory.
		File file = new File(definitionFile);
		if (!file.isFile()) {
			throw new Exception("The definition file " + file.getAbsolutePath() + " could not be found");
		}

		// Every value is reset to its default before reading. Without this, a key removed from the
		// file would keep the value from an earlier read. These defaults must match the field
		// initialisers.
		database = null;
		db_server = null;
		db_port = null;
		db_name = null;
		db_username = null;
		db_password = null;
		db_use_encryption = false;
		paf_db_name = "PAF";
		paf_db_username = null;
		paf_db_password = null;
		environment = "";
		helpDirectory = "Help";
		reportDirectory = "Reports";
		attachmentDirectory = "Attachments";
		useOutlookEmail = false;
		quickFileURL = "https://quickfile.co.uk/WebServices/API/invoices.ashx";
		mapsURL = "https://maps.google.com/maps";
		Vector<String> offices = new Vector<String>();

		// FileReader decodes with the platform default charset.
		BufferedReader reader = new BufferedReader(new FileReader(file));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines without '=', including the title line, are skipped. Splitting at the first
				// '=' lets a value contain '='. If a key appears twice, the later line wins;
				// Office lines accumulate instead.
				int equals = line.indexOf('=');
				if (equals < 0) continue;
				// Both key and value are trimmed, so "DBPort = 1527" reads as "1527", and "Key ="
				// gives "".
				String key = line.substring(0, equals).trim();
				String value = line.substring(equals + 1).trim();
				if (key.equalsIgnoreCase("Database")) {
					// Upper-casing stores the same codes as supportedDatabases.
					database = value.toUpperCase();
				} else if (key.equalsIgnoreCase("DBServer")) {
					db_server = value;
				} else if (key.equalsIgnoreCase("DBPort")) {
					db_port = value;
				} else if (key.equalsIgnoreCase("DBName")) {
					db_name = value;
				} else if (key.equalsIgnoreCase("DBUsername")) {
					db_username = value;
				} else if (key.equalsIgnoreCase("DBPassword")) {
					db_password = value;
				} else if (key.equalsIgnoreCase("DBEncryption")) {
					// Boolean.parseBoolean gives true only for "true" in any case; every other
					// value, including "yes" or "1", gives false.
					db_use_encryption = Boolean.parseBoolean(value);
				} else if (key.equalsIgnoreCase("PAFDBName")) {
					paf_db_name = value;
				} else if (key.equalsIgnoreCase("PAFDBUsername")) {
					paf_db_username = value;
				} else if (key.equalsIgnoreCase("PAFDBPassword")) {
					paf_db_password = value;
				} else if (key.equalsIgnoreCase("Environment")) {
					environment = value;
				} else if (key.equalsIgnoreCase("Help")) {
					helpDirectory = value;
				} else if (key.equalsIgnoreCase("Reports")) {
					reportDirectory = value;
				} else if (key.equalsIgnoreCase("Attachments")) {
					attachmentDirectory = value;
				} else if (key.equalsIgnoreCase("UseOutlookEmail")) {
					useOutlookEmail = Boolean.parseBoolean(value);
				} else if (key.equalsIgnoreCase("MapsURL")) {
					mapsURL = value;
				} else if (key.equalsIgnoreCase("QuickFileURL")) {
					quickFileURL = value;
				} else if (key.equalsIgnoreCase("Office")) {
					offices.addElement(value);
				}
			}
		} finally {
			reader.close();
		}

		// The postcode database is on the same server, by default with the same log on
		if (paf_db_username == null) paf_db_username = db_username;
		if (paf_db_password == null) paf_db_password = db_password;

		// Office = Name|Line 1|Line 2|Line 3|Town|County|Postcode|Country
		officeNames = new String[offices.size()];
		officeAddresses = new Address[offices.size()];
		for (int i = 0; i < offices.size(); i++) {
			String[] parts = (offices.elementAt(i) + "|||||||").split("\\|", -1);
			for (int j = 0; j < 8; j++) parts[j] = parts[j].trim();
			officeNames[i] = parts[0];
			officeAddresses[i] = new Address(parts[1], parts[2], parts[3], parts[4], parts[5], parts[6], parts[7]);
		}

		dateDBFormat = getDateDBFormat(database);
		dateTimeDBFormat = dateDBFormat;
	}

	/** The date format code of the date fields for a database type. */
	static byte getDateDBFormat(String database) {
		// A missing or unknown database type gives 0.
		if (database == null) return 0;
		if (database.equalsIgnoreCase("DERBY")) return 5;
		if (database.equalsIgnoreCase("SQLSERVER")) return 3;
		if (database.equalsIgnoreCase("MSACCESS")) return 1;
		if (database.equalsIgnoreCase("MYSQL")) return 4;
		if (database.equalsIgnoreCase("POSTGRESQL")) return 6;
		return 0;
	}

	// -------------------------------------------------------------------------------------------------------------
	// System parameters and security

	/**
	 * Reads the number and date formats and whether security is enabled from tblSystemParameters (ID = 1). Without
	 * the row the defaults stay.
	 */
	public static void readParameterDetails() {
		if (DatabaseManager.db_statement == null) return;
		String query = " select GroupDelimiter," +
				"\t DecimalDelimiter," +
				"\t ShowGroupDelimiter," +
				"\t ShowNegativeInRed," +
				"\t CurrencySymbol," +
				"\t CurrencyCode," +
				"\t DecimalPlaces," +
				"\t DateInputFormat," +
				"\t DateDelimiter," +
				"\t TimeDelimiter," +
				"\t DateFormat," +
				"\t DateTimeFormat," +
				"\t SecurityEnabled" +
				" from   tblSystemParameters" +
				" where  ID = 1";
		try {
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			if (resultSet.next()) {
				String groupDelimiter = resultSet.getString(1);
				String decimalDelimiter = resultSet.getString(2);
				String showGroupDelimiter = resultSet.getString(3);
				String showNegativeInRed = resultSet.getString(4);
				String currencySymbol = resultSet.getString(5);
				String currencyCode = resultSet.getString(6);
				int decimals = resultSet.getInt(7);
				// getInt returns 0 for an SQL NULL, so wasNull has to be checked right after each
				// read. Here a NULL keeps the current value, while a stored 0 is used as 0.
				if (resultSet.wasNull()) decimals = amountDecimalPlaces;
				int dateInputFormat = resultSet.getInt(8);
				if (resultSet.wasNull()) dateInputFormat = Params.dateInputFormat;
				String dateDelimiter = resultSet.getString(9);
				String timeDelimiter = resultSet.getString(10);
				int dateFormat = resultSet.getInt(11);
				if (resultSet.wasNull()) dateFormat = Params.dateFormat;
				int dateTimeFormat = resultSet.getInt(12);
				if (resultSet.wasNull()) dateTimeFormat = Params.dateTimeFormat;

				// The locals shadow the fields of the same name, so the fields are written through
				// Params.
				Params.currencyCode = (currencyCode == null) ? "" : currencyCode.trim();
				amountDecimalPlaces = decimals;
				if (groupDelimiter != null && groupDelimiter.length() > 0)
					amountFormat.setGroupingSeparator(groupDelimiter.charAt(0));
				if (decimalDelimiter != null && decimalDelimiter.length() > 0)
					amountFormat.setDecimalSeparator(decimalDelimiter.charAt(0));
				// Grouping is shown when the flag is NULL or "T"; any other value hides it. Two
				// decimals with grouping give "###,##0.00". Zero decimals give "###,##0" with no
				// decimal point, and a negative count also adds no point.
				String formatPattern = (showGroupDelimiter == null || showGroupDelimiter.equals("T")) ? "###,##0" : "#####0";
				if (decimals > 0) {
					formatPattern += ".";
					for (int i = 0; i < decimals; i++) formatPattern += "0";
				}
				amountFormat.setFormatPattern(formatPattern);
				// A red negative and a minus sign are never shown together; exactly one of them is
				// on.
				boolean red = showNegativeInRed != null && showNegativeInRed.equals("T");
				amountFormat.setShowNegativeInRed(red);
				amountFormat.setShowMinusSign(!red);
				if (currencySymbol != null && currencySymbol.trim().length() > 0) {
					amountFormat.setCurrencySymbol(currencySymbol.trim());
					amountFormat.setShowCurrencySymbol(true);
				} else {
					amountFormat.setShowCurrencySymbol(false);
				}
				// The cast to byte keeps only the low 8 bits, so a stored value above 127 wraps to
				// a negative value.
				Params.dateInputFormat = (byte) dateInputFormat;
				if (dateDelimiter != null && dateDelimiter.length() > 0) Params.dateDelimiter = dateDelimiter.charAt(0);
				if (timeDelimiter != null && timeDelimiter.length() > 0) Params.timeDelimiter = timeDelimiter.charAt(0);
				Params.dateFormat = (byte) dateFormat;
				Params.dateTimeFormat = (byte) dateTimeFormat;
				// A NULL SecurityEnabled reads as 0, which leaves security off.
				securityEnabled = resultSet.getInt(13) == 1;
			}
			resultSet.close();
		} catch (Exception ex) {
			try {
				// The rollback ends any transaction the failed read left open. Its own failure is
				// ignored so that the message below is still shown. The error is reported to the
				// user and not rethrown.
				DatabaseManager.rollback("db");
			} catch (Exception ignored) {
			}
			JOptionPane.showMessageDialog(frame, "Could not read the System configuration details\n" + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Switches security on or off and saves it in tblSystemParameters.SecurityEnabled (1 or 0), which is read back
	 * at the next start.
	 */
	public static void setSecurityEnabled(boolean enabled) throws Exception {
		int value = enabled ? 1 : 0;
		try {
			DatabaseManager.executeUpdate("db_statement", " update tblSystemParameters set SecurityEnabled = " + value + " where ID = 1");
			DatabaseManager.commit("db");
		} catch (Exception ex) {
			DatabaseManager.rollback("db");
			throw ex;
		}

		// executeUpdate reports only lost connections, so check what was saved
		boolean saved = false;
		// The in-memory flag changes only after the saved value has been read back and matches. A
		// missing ID = 1 row also raises the error.
		ResultSet resultSet = DatabaseManager.executeQuery("db_statement", " select SecurityEnabled from tblSystemParameters where ID = 1");
		if (resultSet.next()) {
			saved = resultSet.getInt(1) == value;
		}
		resultSet.close();
		if (!saved) {
			throw new Exception("Could not save the security setting");
		}
		securityEnabled = enabled;
	}

	// -------------------------------------------------------------------------------------------------------------
	// Menus

	/** Loads the menu shortcuts of the current user from tblMenuShortcuts. */
	public static void setupMenuItemAccelerators() {
		// The list is replaced before the connection check. Without a connection it is left empty
		// rather than holding the previous user's shortcuts.
		menuItemAccelerators = new Vector<MenuItemAccelerator>();
		if (DatabaseManager.db_statement == null) return;
		String query = " select AcceleratorKey," +
				"        MenuItemPath," +
				"        MenuName," +
				"        MenuItemName" +
				" from   tblMenuShortcuts" +
				" where  UserID = '" + escapeQuotes(userID) + "'";
		try {
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			while (resultSet.next()) {
				int accelerator = resultSet.getInt(1);
				String menuItemPath = trim(resultSet.getString(2));
				String menuName = trim(resultSet.getString(3));
				String menuItemName = trim(resultSet.getString(4));
				menuItemAccelerators.addElement(new MenuItemAccelerator(menuItemPath, menuName, menuItemName, accelerator));
			}
			resultSet.close();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(frame, "Could not read the menu shortcuts\n" + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Loads the menu items the current user may use: the rows of tblMenuAccess for the user's type
	 * (tblUser.UserTypeID). The SYSTEM user may use every menu item and needs no list.
	 */
	public static void setupMenuItemAccess() {
		menuItemAccess = new Vector<MenuItemAccess>();
		// A null userID also gets an empty list.
		if (userID == null || userID.equals("SYSTEM")) return;
		if (DatabaseManager.db_statement == null) return;
		String query = " select MenuItemPath," +
				"        MenuName," +
				"        MenuItemName" +
				" from   tblMenuAccess" +
				" where  UserType = (select UserTypeID from tblUser where UserID = '" + escapeQuotes(userID) + "')";
		try {
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			while (resultSet.next()) {
				String menuItemPath = trim(resultSet.getString(1));
				String menuName = trim(resultSet.getString(2));
				String menuItemName = trim(resultSet.getString(3));
				menuItemAccess.addElement(new MenuItemAccess(menuItemPath, menuName, menuItemName));
			}
			resultSet.close();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(frame, "Could not read the menu access rights\n" + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	// -------------------------------------------------------------------------------------------------------------
	// Clean up at exit

	/** Unlocks the jobs this session locked. */
	public static void unlockJobRecords() throws Exception {
		// All updates are committed once at the end. If one update throws, the exception
		// propagates before the commit and the list is kept.
		for (int i = 0; i < lockedJobIDs.size(); i++) {
			String unlock = " update tblJob" +
					" set    LockedByUser = 'F'," +
					"        LockedByUserID = null" +
					" where  ID = " + lockedJobIDs.elementAt(i).longValue();
			DatabaseManager.executeUpdate("db_statement", unlock);
		}
		DatabaseManager.commit("db");
		// The list is cleared only after a successful commit.
		lockedJobIDs.removeAllElements();
	}

	/** Deletes the rows this session wrote to tblDiaryReport for printing diaries. */
	public static void deleteDiaryReportRecords() throws Exception {
		for (int i = 0; i < tempDiaryReportIDs.size(); i++) {
			String delete = " delete from tblDiaryReport where ID = " + tempDiaryReportIDs.elementAt(i).longValue();
			DatabaseManager.executeUpdate("db_statement", delete);
		}
		DatabaseManager.commit("db");
		// As with the job locks, the IDs are cleared only after the commit succeeds.
		tempDiaryReportIDs.removeAllElements();
	}

	// -------------------------------------------------------------------------------------------------------------
	// Database tables

	/** Every table of the database, with its key columns. */
	public static Vector<DataTable> getDataTables() {
		Vector<DataTable> tables = new Vector<DataTable>();
		for (int i = 0; i < dataTables.length; i++) {
			// Key columns are split at commas without trimming, so they must be written with no
			// spaces: "JobID,InvoiceID,ID" gives three names. The tables come out in the order of
			// dataTables.
			tables.addElement(new DataTable(dataTables[i][0], describeTable(dataTables[i][0]), dataTables[i][1].split(",")));
		}
		return tables;
	}

	/** The tables that hold the data of one job, with their key columns. */
	public static Vector<DataTable> getJobDataTables() {
		Vector<DataTable> tables = new Vector<DataTable>();
		// The result follows the order of jobDataTables, not dataTables. A name missing from
		// dataTables is skipped without an error.
		for (int i = 0; i < jobDataTables.length; i++) {
			for (int j = 0; j < dataTables.length; j++) {
				if (dataTables[j][0].equals(jobDataTables[i])) {
					tables.addElement(new DataTable(dataTables[j][0], describeTable(dataTables[j][0]), dataTables[j][1].split(",")));
					break;
				}
			}
		}
		return tables;
	}

	/** "tblJobInvoicePayment" gives "Job Invoice Payment". */
	private static String describeTable(String tableName) {
		String name = tableName.startsWith("tbl") ? tableName.substring(3) : tableName;
		StringBuilder description = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// A space is added only where a capital follows a non-capital, so a run of capitals
			// stays together: "ABCTable" stays "ABCTable".
			if (i > 0 && Character.isUpperCase(c) && !Character.isUpperCase(name.charAt(i - 1))) description.append(' ');
			description.append(c);
		}
		return description.toString();
	}

	// -------------------------------------------------------------------------------------------------------------
	// Dates and times

	/** Today at midnight (a new instance on each call). */
	public static Calendar getCurrentDate() {
		Calendar today = Calendar.getInstance();
		// HOUR_OF_DAY sets the 24-hour field. HOUR would only set the hour within the current AM
		// or PM half.
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		return today;
	}

	/** The current date and time (a new instance on each call). */
	public static Calendar getCurrentTime() {
		return Calendar.getInstance();
	}

	/**
	 * A duration in words, for example "2 days 3 hours" or "15 minutes": the two largest units. Without seconds a
	 * duration under a minute gives "".
	 */
	public static String formatTime(long seconds, boolean showSeconds) {
		// 183,900 seconds gives 2 days (172,800) and 3 hours (10,800) with 300 seconds left over.
		// The 5 minutes are dropped, giving "2 days 3 hours". A negative or zero duration falls to
		// the last branch: "" without seconds, "0 seconds" or "-5 seconds" with them.
		long days = seconds / 86400;
		long hours = (seconds % 86400) / 3600;
		long minutes = (seconds % 3600) / 60;
		long secs = seconds % 60;
		String time;
		if (days > 0) {
			time = plural(days, "day") + (hours > 0 ? " " + plural(hours, "hour") : "");
		} else if (hours > 0) {
			time = plural(hours, "hour") + (minutes > 0 ? " " + plural(minutes, "minute") : "");
		} else if (minutes > 0) {
			time = plural(minutes, "minute") + (showSeconds && secs > 0 ? " " + plural(secs, "second") : "");
		} else {
			time = showSeconds ? plural(secs, "second") : "";
		}
		return time;
	}

	private static String plural(long n, String unit) {
		// Only exactly 1 is singular: "1 day", "0 seconds", "2 hours".
		return n + " " + unit + (n == 1 ? "" : "s");
	}

	// -------------------------------------------------------------------------------------------------------------
	// Names, addresses and appointments

	/** Joins the given parts of a name with spaces, for example "Mr John Smith". */
	public static String formatName(String salutation, String forenames, String surname) {
		return join(new String[] {salutation, forenames, surname}, " ");
	}

	/** Joins the given lines of an address, one line each. */
	public static String formatAddress(String line1, String line2, String line3, String town, String county, String postcode, String country) {
		return join(new String[] {line1, line2, line3, town, county, postcode, country}, "\n");
	}

	private static String join(String[] parts, String separator) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			// Null and blank parts are skipped, so no separator is ever doubled or left at an end.
			// When every part is blank the result is "".
			if (parts[i] == null || parts[i].trim().equals("")) continue;
			if (text.length() > 0) text.append(separator);
			text.append(parts[i].trim());
		}
		return text.toString();
	}

	/**
	 * The summary of an appointment shown in a diary cell: HTML for the screen, or plain text (one item a line) for
	 * the printed diary. diaryType 0 is the design diary (designerName is shown), the others show employeeName.
	 */
	public static String formatAppointment(boolean plainText, int diaryType, int appointmentType, String appointmentTime, String estimatedDuration, String designerName, String employeeName, String customerName, String addressTown, String jobReference) {
		Vector<String> lines = new Vector<String>();

		// An appointment type outside the table gives "", and join then leaves the heading as just
		// the time.
		String type = (appointmentType >= 0 && appointmentType < Appointment.appointmentTypes.length) ? Appointment.appointmentTypes[appointmentType] : "";
		String heading = join(new String[] {appointmentTime, type}, " ");
		if (estimatedDuration != null && !estimatedDuration.trim().equals(""))
			heading += " (" + estimatedDuration.trim() + ")";
		String staff = (diaryType == Appointment.diaryType_DESIGN) ? designerName : employeeName;

		// The text is escaped before the tags are added, so a '<' in a name shows as itself. The
		// heading line is always added, even when empty.
		if (!plainText) heading = "<b>" + escapeHtml(heading) + "</b>";
		lines.addElement(heading);
		if (staff != null && !staff.trim().equals("")) lines.addElement(plainText ? staff.trim() : escapeHtml(staff.trim()));
		if (customerName != null && !customerName.trim().equals("")) lines.addElement(plainText ? customerName.trim() : escapeHtml(customerName.trim()));
		if (addressTown != null && !addressTown.trim().equals("")) lines.addElement(plainText ? addressTown.trim() : escapeHtml(addressTown.trim()));
		if (jobReference != null && !jobReference.trim().equals("")) lines.addElement("CRN: " + (plainText ? jobReference.trim() : escapeHtml(jobReference.trim())));

		String summary = join(lines.toArray(new String[lines.size()]), plainText ? "\n" : "<br>");
		// Swing renders a label text that starts with "<html>" as HTML.
		return plainText ? summary : "<html><body>" + summary + "</body></html>";
	}

	private static String escapeHtml(String text) {
		// '&' is replaced first; otherwise the '&' of each entity added later would be escaped
		// again.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// -------------------------------------------------------------------------------------------------------------
	// Numbers

	/** Rounds half up to the given number of decimal places. */
	public static float round(float value, int places) {
		if (Float.isNaN(value) || Float.isInfinite(value)) return value;
		// Float.toString gives the shortest decimal that reads back as the same float, so the
		// rounding works on the digits as written. For example, 2.675f is held as about
		// 2.67499995; new BigDecimal(2.675f) would round it to 2.67, but "2.675" rounds to 2.68.
		// NaN and infinity return unchanged above because BigDecimal cannot represent them.
		return new BigDecimal(Float.toString(value)).setScale(places, RoundingMode.HALF_UP).floatValue();
	}

	/** Rounds half up to the given number of decimal places. */
	public static double round(double value, int places) {
		if (Double.isNaN(value) || Double.isInfinite(value)) return value;
		// BigDecimal.valueOf goes through Double.toString for the same reason. HALF_UP rounds
		// halves away from zero, so -2.5 with 0 places gives -3. A negative places value rounds to
		// the left of the point: 1234.5 with -2 gives 1200.
		return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
	}

	// -------------------------------------------------------------------------------------------------------------
	// Text layout

	/**
	 * Splits text into lines (TextLayout elements) that fit the given width in the given font. Each "\n" starts a
	 * new line; an empty line gives a null element.
	 */
	public static Vector<TextLayout> getSplitLines(String text, Font font, float width) {
		Vector<TextLayout> lines = new Vector<TextLayout>();
		if (text == null) return lines;
		// A zero or negative width means no wrapping: each paragraph becomes one layout.
		if (width <= 0) width = Float.MAX_VALUE;
		FontRenderContext context = new FontRenderContext(new AffineTransform(), true, true);
		// Removing "\r" lets Windows line ends work. split drops trailing empty strings, so a
		// final "\n" adds no null element. An empty text gives [""] and so one null element.
		String[] paragraphs = text.replace("\r", "").split("\n");
		for (int i = 0; i < paragraphs.length; i++) {
			if (paragraphs[i].length() == 0) {
				lines.addElement(null);
				continue;
			}
			AttributedString paragraph = new AttributedString(paragraphs[i]);
			paragraph.addAttribute(TextAttribute.FONT, font);
			LineBreakMeasurer measurer = new LineBreakMeasurer(paragraph.getIterator(), context);
			// The loop ends once the measurer has consumed the whole paragraph.
			while (measurer.getPosition() < paragraphs[i].length()) {
				lines.addElement(measurer.nextLayout(width));
			}
		}
		return lines;
	}

	// -------------------------------------------------------------------------------------------------------------
	// Helpers

	private static String escapeQuotes(String text) {
		return (text == null) ? "" : text.replace("'", "''");
	}

	private static String trim(String text) {
		return (text == null) ? "" : text.trim();
	}

	/** The runnable jar (or class folder) this class was loaded from. */
	private static String findJarFile() {
		try {
			// Going through a URI decodes escaped characters such as spaces in the path. When run
			// from a class folder, this gives the folder.
			return new File(Params.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		} catch (Exception ex) {
			// On any failure, for example when there is no code source, the name is used relative
			// to the working directory.
			return "CustomWorld.jar";
		}
	}

	/** The font families for address labels: Java's logical fonts and those installed. */
	private static String[] findFontFaces() {
		// The TreeSet sorts the names and removes duplicates, since the logical fonts also appear
		// in the installed list.
		TreeSet<String> faces = new TreeSet<String>();
		faces.add("Dialog");
		faces.add("DialogInput");
		faces.add("Monospaced");
		faces.add("SansSerif");
		faces.add("Serif");
		// Throwable is caught so that a graphics environment that cannot list fonts, such as a
		// headless one, still yields the five logical fonts.
		try {
			String[] installed = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
			for (int i = 0; i < installed.length; i++) faces.add(installed[i]);
		} catch (Throwable ex) {
		}
		return faces.toArray(new String[faces.size()]);
	}
}

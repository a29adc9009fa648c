/*
 * Drives the database export, clear-down and import threads, the postcode-file import and the
 * export of invoices to an .iif file, then checks what each leaves in files and tables. Each
 * transfer thread gets a Progress object. run starts and joins the thread, and the test asserts
 * the completion or error that Progress recorded. contents snapshots every table that
 * Params.getDataTables lists as sorted text, so a before-and-after comparison ignores row order.
 * The GUI tests poll Window.getWindows for dialogs by title, touch Swing components only through
 * onEventThread, and read private fields through field. database must run first so that Params and
 * its navigation exist.
 */
package com.welrira.customworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.GregorianCalendar;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.standbysoft.component.date.swing.JDatePicker;
import com.welrira.customworld.dataxfer.DataTable;

/** File > Database export, clear down and import; File > Utilities > Import PAF data; Jobs > Export invoices to QuickBooks. */
class DataTransferTest {

	@BeforeAll
	static void database() throws Exception {
		// Params.navigation acts as a marker, so the parameter read, frame, SYSTEM user and
		// navigation are set up only once, even when other tests have already set them in the same
		// JVM.
		TestDatabase.start();
		if (Params.navigation == null) {
			Params.readParameterDetails();
			Params.frame = new JFrame();
			Params.userID = "SYSTEM";
			Params.navigation = new Navigation();
		}
	}

	/** Takes the calls the export, clear-down and import threads make on their dialog. */
	static class Progress {

		/**
		 * Stays null unless one of the three exception callbacks fires; when several fire, the
		 * last message is kept.
		 */
		String error = null;
		/**
		 * Only processCompleted sets this, so a thread that ends on an error, or is still running
		 * after the join, leaves it false.
		 */
		boolean completed = false;

		/**
		 * The label, progress, abort and message callbacks are accepted and ignored; a run is
		 * judged only by error and completed.
		 */
		public void setProgressLabel(String text) {
		}

		public void setProgress(Long count, Long numberOf) {
		}

		public void processAborted() {
		}

		public void processCompleted() {
			completed = true;
		}

		public void exportDatabaseException(String message, String title) {
			error = message;
		}

		public void deleteDatabaseException(String message, String title) {
			error = message;
		}

		public void importDatabaseException(String message, String title) {
			error = message;
		}

		public void importDatabaseMessage(String message, String title) {
		}
	}

	static Progress run(java.util.function.Function<Progress, Thread> job) throws Exception {
		Progress progress = new Progress();
		Thread thread = job.apply(progress);
		thread.start();
		// Waits at most 120 seconds. A thread still running then is left running, and its Progress
		// is returned as it stands.
		thread.join(120000);
		return progress;
	}

	/** Every row of every exported table, as text, sorted; what a round trip must give back. */
	static Map<String, List<String>> contents() throws Exception {
		// LinkedHashMap keeps the order of getDataTables, so later loops walk the tables in that
		// same order.
		Map<String, List<String>> contents = new LinkedHashMap<>();
		Vector<DataTable> tables = Params.getDataTables();
		for (DataTable table : tables) {
			List<String> rows = new ArrayList<>();
			// Each row becomes "Column=value|" for every column, for example
			// "ID=933001.0|Salutation=Mrs|...", because numbers are read as doubles.
			try (ResultSet resultSet = DatabaseManager.db.createStatement().executeQuery("select * from " + table.getTableName())) {
				ResultSetMetaData metaData = resultSet.getMetaData();
				while (resultSet.next()) {
					StringBuilder row = new StringBuilder();
					for (int column = 1; column <= metaData.getColumnCount(); column++) {
						String value = resultSet.getString(column);
						// The export writes a number with no value as 0
						if (isNumber(metaData.getColumnType(column))) value = String.valueOf(resultSet.getDouble(column));
						// Trimming removes padding from fixed-width text; a null text value is
						// appended as the word null.
						row.append(metaData.getColumnName(column)).append('=').append(value == null ? null : value.trim()).append('|');
					}
					rows.add(row.toString());
				}
			}
			// Sorting makes the list independent of the order the database returns rows, which can
			// change after a clear-down and re-import.
			Collections.sort(rows);
			contents.put(table.getTableName(), rows);
		}
		// Ends the read transaction on the shared DatabaseManager.db connection.
		DatabaseManager.db.commit();
		return contents;
	}

	/**
	 * These are the SQL numeric types that contents reads through getDouble; CHAR, DATE, TIMESTAMP
	 * and all other types keep the text that getString gives.
	 */
	static boolean isNumber(int type) {
		return type == Types.INTEGER || type == Types.SMALLINT || type == Types.BIGINT || type == Types.DOUBLE
				|| type == Types.FLOAT || type == Types.REAL || type == Types.DECIMAL || type == Types.NUMERIC;
	}

	@Test
	void exportClearDownAndImportGiveTheRowsBack() throws Exception {
		// The test rows use IDs near 933001 and awkward values that the XML export must carry: a
		// doubled quote, an ampersand, angle brackets, a NULL address, a date, a timestamp and a
		// newline inside a note.
		TestDatabase.execute("insert into tblCustomer (ID, Salutation, Forenames, Surname, EmailAddress) values (933001, 'Mrs', 'Ann', 'O''Dsweep & <Co>', NULL)");
		TestDatabase.execute("insert into tblJob (ID, CustomerID, Reference, Type, CancellationDate) values (933001, 933001, 'DSX-1', 3, '2010-03-04')");
		TestDatabase.execute("insert into tblJobInvoice (JobID, ID, InvoiceAmount, InvoiceDate, InvoicePercentage) values (933001, 1, 1234.56, '2010-03-05', 50)");
		TestDatabase.execute("insert into tblJobNote (JobID, ID, NoteDateTime, Notes) values (933001, 1, '2010-03-05 14:30:15', 'Line one\nLine two')");
		// The snapshot includes rows put there by other tests, since the round trip must give
		// every table back whole.
		Map<String, List<String>> before = contents();
		assertTrue(before.get("tblCustomer").size() > 0);

		// A plain export is left as the XML file alone in its folder
		File plainFolder = Files.createTempDirectory("dsweep-plain").toFile();
		File plainFile = new File(plainFolder, "DatabaseExport.xml");
		// With a file only and no zip, the export must complete and leave just the XML file in a
		// fresh folder.
		assertTrue(run(progress -> new ExportDatabase(progress, plainFile)).completed);
		assertEquals(List.of("DatabaseExport.xml"), List.of(plainFolder.list()));
		// Each key is written as a key element with nam, typ and val attributes; the new
		// customer's ID 933001 must appear as one of them.
		assertTrue(Files.readString(plainFile.toPath()).contains("<key nam=\"ID\" typ=\"0\" val=\"933001\"></key>"));

		File folder = Files.createTempDirectory("dsweep-export").toFile();
		File exportFile = new File(folder, "DatabaseExport.xml");
		File zipFile = new File(folder, "DatabaseExport.zip");
		// With both files given, the export writes the XML and then the zip; afterwards only the
		// zip remains, holding the XML under its plain name.
		Progress export = run(progress -> new ExportDatabase(progress, exportFile, zipFile));
		assertNull(export.error);
		assertTrue(export.completed);
		assertEquals(List.of("DatabaseExport.zip"), List.of(folder.list()));
		try (ZipFile zip = new ZipFile(zipFile)) {
			assertNotNull(zip.getEntry("DatabaseExport.xml"));
		}

		// After a clear-down, every exported table must be empty except tblDatabaseVersion, which
		// must keep exactly the rows it had before.
		Progress clearDown = run(progress -> new DeleteDatabase(progress));
		assertNull(clearDown.error);
		for (Map.Entry<String, List<String>> table : contents().entrySet()) {
			if (table.getKey().equals("tblDatabaseVersion")) {
				assertEquals(before.get(table.getKey()), table.getValue());
			} else {
				// The third argument names the table in the failure message.
				assertEquals(List.of(), table.getValue(), table.getKey());
			}
		}

		// The import reads the zip back in; each table's sorted rows must then equal the snapshot
		// taken before the export.
		Progress restore = run(progress -> new ImportDatabase(progress, zipFile));
		assertNull(restore.error);
		assertTrue(restore.completed);
		Map<String, List<String>> after = contents();
		for (String table : before.keySet()) {
			assertEquals(before.get(table), after.get(table), table);
		}
	}

	@Test
	void aNumberWithNoValueIsImportedBackWithNoValue() throws Exception {
		// A NULL Price in a number column tests whether the import writes back SQL NULL; contents
		// cannot tell that apart from 0. The row is deleted after the export so the import has
		// something to restore.
		TestDatabase.execute("insert into tblJobRoom (JobID, ID, Name, Price) values (935001, 1, 'Dsweep pantry', NULL)");
		File folder = Files.createTempDirectory("dsweep-null").toFile();
		File zipFile = new File(folder, "DatabaseExport.zip");
		assertTrue(run(progress -> new ExportDatabase(progress, new File(folder, "DatabaseExport.xml"), zipFile)).completed);
		TestDatabase.execute("delete from tblJobRoom where JobID = 935001");

		Progress restore = run(progress -> new ImportDatabase(progress, zipFile));
		assertNull(restore.error);
		// The check counts with "Price is null" directly, because contents would show a NULL and a
		// 0 the same way.
		assertEquals(1, TestDatabase.queryInt("select count(*) from tblJobRoom where JobID = 935001 and Price is null"));
	}

	@Test
	void aNoteAsLongAsANoteHoldsIsImportedBackWhole() throws Exception {
		// 32,700 characters, as much as a note holds on Derby, and more than a string constant in SQL may have
		String notes = "Dsweep note.".repeat(2725);
		// The note is bound as a parameter, so the long text never appears inside the SQL itself.
		try (java.sql.PreparedStatement insert = DatabaseManager.db.prepareStatement("insert into tblJobNote (JobID, ID, NoteDateTime, Notes) values (937001, 1, '2012-05-06 10:00:00', ?)")) {
			insert.setString(1, notes);
			insert.executeUpdate();
		}
		DatabaseManager.db.commit();
		File folder = Files.createTempDirectory("dsweep-long").toFile();
		File zipFile = new File(folder, "DatabaseExport.zip");
		assertTrue(run(progress -> new ExportDatabase(progress, new File(folder, "DatabaseExport.xml"), zipFile)).completed);
		TestDatabase.execute("delete from tblJobNote where JobID = 937001");

		Progress restore = run(progress -> new ImportDatabase(progress, zipFile));
		assertNull(restore.error);
		// A restored length of 32,700 shows the note came back whole rather than cut short.
		assertEquals(notes.length(), TestDatabase.queryInt("select length(Notes) from tblJobNote where JobID = 937001"));
	}

	@Test
	void anImportOfAFileThatIsNotAnExportIsRefused() throws Exception {
		// The file has a .zip suffix but holds plain text, so only its content can reveal that it
		// is not an export.
		File notAnExport = File.createTempFile("dsweep", ".zip");
		Files.writeString(notAnExport.toPath(), "Customer list\nAnn,Dsweep\n");
		int customers = TestDatabase.queryInt("select count(*) from tblCustomer");
		Progress restore = run(progress -> new ImportDatabase(progress, notAnExport));
		assertNotNull(restore.error);
		// The error passed to importDatabaseException must say the file is not a zip.
		assertTrue(restore.error.contains("not a zip file"), restore.error);
		// An unchanged customer count shows the refused import wrote nothing.
		assertEquals(customers, TestDatabase.queryInt("select count(*) from tblCustomer"));
	}

	/** Writes a small postcode address file as the Access database the PAF supplier sends. */
	static void pafFile(File file, String table, String[][] rows) throws Exception {
		// The ucanaccess driver creates a new .mdb file in the V2003 format at this path; the
		// try-with-resources closes the connection and writes the file.
		try (Connection access = DriverManager.getConnection("jdbc:ucanaccess://" + file.getPath() + ";newdatabaseversion=V2003");
				Statement statement = access.createStatement()) {
			// Column names contain spaces, so they are wrapped in square brackets; all twelve
			// columns are 255-character text.
			statement.executeUpdate("create table [" + table + "] ([Organisation Name] TEXT(255), [Department Name] TEXT(255), [PO Box] TEXT(255),"
					+ " [Building Name] TEXT(255), [Sub_Building Name] TEXT(255), [Building Number] TEXT(255), [Thoroughfare] TEXT(255),"
					+ " [Street] TEXT(255), [Double Dependent Locality] TEXT(255), [Dependent Locality] TEXT(255), [Post Town] TEXT(255), [Postcode] TEXT(255))");
			for (String[] row : rows) {
				// Only five columns are filled. row[0], the organisation, may be null and is then
				// written as SQL null. The other four values are quoted as they stand, so none of
				// them may contain a single quote.
				statement.executeUpdate("insert into [" + table + "] ([Organisation Name], [Building Number], [Street], [Post Town], [Postcode])"
						+ " values (" + (row[0] == null ? "null" : "'" + row[0] + "'") + ", '" + row[1] + "', '" + row[2] + "', '" + row[3] + "', '" + row[4] + "')");
			}
		}
	}

	/** The visible window with one of the titles, waited for. */
	static Dialog window(String... titles) throws Exception {
		// Checks up to 300 times, 100 ms apart (about 30 seconds), for the first showing dialog
		// whose title is one of the titles given.
		for (int attempt = 0; attempt < 300; attempt++) {
			for (Window window : Window.getWindows()) {
				if (window.isShowing() && window instanceof Dialog && List.of(titles).contains(((Dialog) window).getTitle())) return (Dialog) window;
			}
			Thread.sleep(100);
		}
		// On timeout, the error lists what is showing: dialog titles, or the class names of other
		// windows.
		List<String> shown = new ArrayList<>();
		for (Window window : Window.getWindows()) {
			if (window.isShowing()) shown.add(window instanceof Dialog ? ((Dialog) window).getTitle() : window.getClass().getSimpleName());
		}
		throw new AssertionError("No window " + List.of(titles) + " among " + shown);
	}

	/**
	 * Searches depth first in child order and returns the first descendant of the type, or null if
	 * there is none; the container itself is not tested.
	 */
	static <T extends Component> T component(Container container, Class<T> type) {
		for (Component child : container.getComponents()) {
			if (type.isInstance(child)) return type.cast(child);
			if (child instanceof Container) {
				T found = component((Container) child, type);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Runs on the event thread, failing rather than waiting for ever when a message box holds it. */
	static <T> T onEventThread(Callable<T> task) throws Exception {
		// Uses invokeLater rather than invokeAndWait so the caller can give up. get throws
		// TimeoutException after 60 seconds, and an exception from the task arrives wrapped in
		// ExecutionException.
		FutureTask<T> future = new FutureTask<>(task);
		EventQueue.invokeLater(future);
		return future.get(60, TimeUnit.SECONDS);
	}

	@Test
	void importedPAFDataIsFoundByPostcode() throws Exception {
		File folder = Files.createTempDirectory("dsweep-paf").toFile();
		// The North file has three rows, two of them sharing DS9 9ZZ and one with an organisation;
		// the South file has one row.
		pafFile(new File(folder, "North.mdb"), "PafDsNorth", new String[][] {
			{ null, "12", "HIGH STREET", "DSWEEPTON", "DS9 9ZZ" }, { "DSWEEP JOINERY LTD", "3", "HIGH STREET", "DSWEEPTON", "DS9 9ZZ" },
			{ null, "1", "MILL LANE", "DSWEEPTON", "DS9 8YY" } });
		pafFile(new File(folder, "South.mdb"), "PafDsSouth", new String[][] { { null, "7", "QUAY ROAD", "PORT DSWEEP", "DS8 1AA" } });
		// A non-.mdb file sits among the PAF files; it must neither stop the import nor raise a
		// message box.
		Files.writeString(new File(folder, "readme.txt").toPath(), "not a PAF file");

		// File > Utilities > Import PAF data: choose the folder, then the import runs while its window shows
		Thread menu = new Thread(() -> {
			// The constructor runs off the test thread because it does not return while its
			// windows show; the test joins this thread once the loading window is disposed.
			try {
				new ImportPAFData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		menu.start();
		// The folder chooser is the first window the menu action opens.
		Window chooser = window("PAF Database Files Folder");
		onEventThread(() -> {
			// Choosing the folder and pressing Okay happen in one event-thread task, so the
			// chooser sees both in order.
			component(chooser, JFileChooser.class).setSelectedFile(folder);
			clickButton(chooser, "Okay");
			return null;
		});
		Window loading = window("Loading PAF Data");
		// The import thread that the window starts when it opens, found through the window's listener
		Object importPAFData = null;
		for (java.awt.event.WindowListener listener : loading.getWindowListeners()) {
			// The anonymous listener classes of ImportPAFData are named ImportPAFData$n, and their
			// synthetic this$0 field holds the enclosing ImportPAFData.
			if (listener.getClass().getName().startsWith(ImportPAFData.class.getName() + "$")) importPAFData = field(listener, "this$0");
		}
		// The window starts the import thread when it opens, so the field may still be null at
		// first; this polls for up to 30 seconds.
		for (int attempt = 0; attempt < 300 && field(importPAFData, "importPAFDataThread") == null; attempt++) {
			Thread.sleep(100);
		}
		((Thread) field(importPAFData, "importPAFDataThread")).join(60000);
		// The log is read from the window's TextArea only after the import thread has been joined
		// for up to 60 seconds.
		String log = onEventThread(() -> component(loading, com.welrira.textfields.TextArea.class).getText());
		onEventThread(() -> {
			loading.dispose();
			return null;
		});
		// Disposing the loading window lets the ImportPAFData constructor return, so the menu
		// thread can end within the 10-second join.
		menu.join(10000);
		assertTrue(log.contains("Importing data from file:North.mdb") && log.contains("Importing data from file:South.mdb"), log);
		for (Window window : Window.getWindows()) {
			// Any JOptionPane still showing means the import raised a message; its text becomes
			// the failure message.
			JOptionPane message = window.isShowing() ? component((Container) window, JOptionPane.class) : null;
			assertNull(message, message == null ? "" : String.valueOf(message.getMessage()));
		}
		// All three North rows must be in a table named after the file's table, queried through
		// the PAF statement.
		assertEquals(3, queryPAF("select count(*) from PafDsNorth"));

		// The postcode look-up lists the addresses of the postcode
		LookupAddress lookup = onEventThread(() -> new LookupAddress(null, Params.frame, "DS9 9ZZ"));
		Object model = onEventThread(() -> {
			// The model is a private field, so it is read by reflection on LookupAddress itself.
			java.lang.reflect.Field field = LookupAddress.class.getDeclaredField("lookupAddressModel");
			field.setAccessible(true);
			return field.get(lookup);
		});
		List<String> found = onEventThread(() -> {
			List<String> lines = new ArrayList<>();
			javax.swing.table.TableModel table = (javax.swing.table.TableModel) model;
			for (int row = 0; row < table.getRowCount(); row++) {
				// getKeyValueAt is found by reflection on the model's class and returns the
				// Address of each row.
				Address address = (Address) model.getClass().getMethod("getKeyValueAt", int.class).invoke(model, row);
				lines.add(address.getLine1() + "/" + address.getTown() + "/" + address.getPostcode());
			}
			lookup.close();
			return lines;
		});
		// Addresses come back in title case with the organisation row first; the DS9 8YY row and
		// the South file's row must not be listed.
		assertEquals(List.of("Dsweep Joinery Ltd/Dsweepton/DS9 9ZZ", "12 High Street/Dsweepton/DS9 9ZZ"), found);
	}

	static void clickButton(Container container, String text) {
		for (Component child : container.getComponents()) {
			// Clicks every button with this text anywhere in the tree. A matching JButton is
			// clicked and not searched further; any other container is searched.
			if (child instanceof JButton && text.equals(((JButton) child).getText())) ((JButton) child).doClick();
			else if (child instanceof Container) clickButton((Container) child, text);
		}
	}

	static int queryPAF(String query) throws Exception {
		// "paf_db_statement" names the statement DatabaseManager uses for the PAF queries; an
		// empty result gives 0.
		try (ResultSet resultSet = DatabaseManager.executeQuery("paf_db_statement", query)) {
			return resultSet.next() ? resultSet.getInt(1) : 0;
		}
	}

	@Test
	void invoicesAreExportedToAQuickBooksFile() throws Exception {
		// The setup is one job with one room priced at 1200 and a 50% deposit invoice of 600 with
		// no VAT, paid in full on 12 June 2008 by payment method 0.
		TestDatabase.execute("insert into tblAddress (ID, Line1, Town, Postcode) values (934001, '4 Ledger Row', 'Dsweepton', 'DS7 1QB')");
		TestDatabase.execute("insert into tblCustomer (ID, Salutation, Forenames, Surname, AddressID) values (934001, 'Mr', 'Quentin', 'Dsweepbooks', 934001)");
		TestDatabase.execute("insert into tblJob (ID, CustomerID, Reference, Type) values (934001, 934001, 'DSQ-1', 3)");
		TestDatabase.execute("insert into tblJobRoom (JobID, ID, Name, Price) values (934001, 1, 'Bedroom', 1200)");
		TestDatabase.execute("insert into tblJobInvoice (JobID, ID, InvoiceNumber, InvoiceDate, InvoiceType, InvoicePercentage, InvoiceAmount, VATAmount, NetAmount)"
				+ " values (934001, 1, 'DSQ-INV1', '2008-06-10', 'Deposit', 50, 600, 0, 600)");
		TestDatabase.execute("insert into tblJobInvoiceRoom (JobID, InvoiceID, RoomID) values (934001, 1, 1)");
		TestDatabase.execute("insert into tblJobInvoicePayment (JobID, InvoiceID, ID, PaidDate, PaidAmount, PaymentMethod) values (934001, 1, 1, '2008-06-12', 600, 0)");
		File iif = new File(Files.createTempDirectory("dsweep-qb").toFile(), "Invoices.iif");

		// Jobs > Export invoices to QuickBooks: the invoices of June 2008 to a file, then Start
		ExportInvoicesToQuickBooks export = onEventThread(ExportInvoicesToQuickBooks::new);
		onEventThread(() -> {
			((javax.swing.text.JTextComponent) field(export, "exportFilename")).setText(iif.getPath());
			((JDatePicker) field(export, "dateFrom")).setSelectedDate(new GregorianCalendar(2008, 5, 1).getTime());
			((JDatePicker) field(export, "dateTo")).setSelectedDate(new GregorianCalendar(2008, 5, 30).getTime());
			((JButton) field(export, "start")).doClick();
			return null;
		});
		// Waiting for either title means an error also ends the wait, and its text then fails the
		// assertion below.
		Dialog done = window("Invoices Exported", "Error");
		String message = onEventThread(() -> String.valueOf(component(done, JOptionPane.class).getMessage()));
		onEventThread(() -> {
			done.dispose();
			return null;
		});
		assertEquals("1 invoice(s) exported", message);

		String text = Files.readString(iif.toPath());
		// The file begins with the !TRNS header line of tab-separated field names.
		assertTrue(text.startsWith("!TRNS\tTRNSID\tTRNSTYPE\tDATE"), text);
		// Dates are written day/month/year (10/06/2008). The name is "Surname
		// Salutation:Reference", and the amount has two decimal places.
		assertTrue(text.contains("\tINVOICE\t10/06/2008\tAccounts Receivable\tDsweepbooks Mr:DSQ-1\t\t600.00\tDSQ-INV1\t"), text);
		// Each room line names the room with the invoice type and percentage in brackets.
		assertTrue(text.contains("\tBedroom (Deposit 50%)\t"), text);
		assertTrue(text.contains("\tPAYMENT\t12/06/2008\tUndeposited funds\tDsweepbooks Mr:DSQ-1\t\t600.00\t"), text);
		// After the export, both the invoice and its payment must be flagged 'T', which marks them
		// as already exported.
		assertEquals(1, TestDatabase.queryInt("select count(*) from tblJobInvoice where JobID = 934001 and ExportedToQuickbooks = 'T'"));
		assertEquals(1, TestDatabase.queryInt("select count(*) from tblJobInvoicePayment where JobID = 934001 and PaymentExportedToQuickbooks = 'T'"));
	}

	@Test
	void theRoomSplitsAndVATOfAnInvoiceAddUpToItsTotal() throws Exception {
		// Rooms of 720 and 480 make 1,200. The invoice is 1,000 net plus 200 VAT, and the one-day
		// range is 15 November 2006 (month 10).
		TestDatabase.execute("insert into tblCustomer (ID, Salutation, Forenames, Surname) values (936001, 'Ms', 'Rita', 'Dsweepsplit')");
		TestDatabase.execute("insert into tblJob (ID, CustomerID, Reference, Type) values (936001, 936001, 'DSR-1', 3)");
		TestDatabase.execute("insert into tblJobRoom (JobID, ID, Name, Price) values (936001, 1, 'Kitchen', 720)");
		TestDatabase.execute("insert into tblJobRoom (JobID, ID, Name, Price) values (936001, 2, 'Study', 480)");
		TestDatabase.execute("insert into tblJobInvoice (JobID, ID, InvoiceNumber, InvoiceDate, InvoiceType, InvoicePercentage, InvoiceAmount, VATAmount, NetAmount)"
				+ " values (936001, 1, 'DSR-INV1', '2006-11-15', 'Final', 100, 1200, 200, 1000)");
		TestDatabase.execute("insert into tblJobInvoiceRoom (JobID, InvoiceID, RoomID) values (936001, 1, 1)");
		TestDatabase.execute("insert into tblJobInvoiceRoom (JobID, InvoiceID, RoomID) values (936001, 1, 2)");
		File iif = new File(Files.createTempDirectory("dsweep-qbsplit").toFile(), "Invoices.iif");

		ExportInvoicesToQuickBooks export = onEventThread(ExportInvoicesToQuickBooks::new);
		onEventThread(() -> {
			((javax.swing.text.JTextComponent) field(export, "exportFilename")).setText(iif.getPath());
			((JDatePicker) field(export, "dateFrom")).setSelectedDate(new GregorianCalendar(2006, 10, 15).getTime());
			((JDatePicker) field(export, "dateTo")).setSelectedDate(new GregorianCalendar(2006, 10, 15).getTime());
			((JButton) field(export, "start")).doClick();
			return null;
		});
		Dialog done = window("Invoices Exported", "Error");
		onEventThread(() -> {
			done.dispose();
			return null;
		});

		// The split lines of the invoice (rooms, then VAT) balance the 1,200.00 charged to the customer
		String text = Files.readString(iif.toPath());
		// Sums the amounts of the split lines that belong to this invoice.
		double split = 0;
		for (String line : text.split("\n")) {
			String[] fields = line.split("\t");
			// Only SPL lines of type INVOICE dated 15/11/2006 count. Field 7 holds the amount; a
			// thousands comma is removed first, so "-1,000.00" parses as -1000.0.
			if (line.startsWith("SPL\t") && fields[2].equals("INVOICE") && fields[3].equals("15/11/2006")) split += Double.parseDouble(fields[7].replace(",", ""));
		}
		// The split lines carry the opposite sign to the charge, so they must total -1,200.00,
		// within 0.001.
		assertEquals(-1200.00, split, 0.001, text);
	}

	static Object field(Object object, String name) throws Exception {
		// getDeclaredField finds only fields declared on the object's runtime class, at any access
		// level, and not inherited ones; setAccessible allows private fields to be read.
		java.lang.reflect.Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}
}

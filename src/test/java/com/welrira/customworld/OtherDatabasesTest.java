/*
 * Runs the same ordered checks against each external server. The class-level setup starts Derby
 * and builds a main window and Navigation if none exists yet; each nested subclass of OnServer
 * supplies a server name, a port and a JDBC URL. OnServer's connect probes the server and aborts
 * the class if it can't connect; otherwise it rewrites the Params connection settings and reopens
 * DatabaseManager's connections, and backToDerby reverses this. The six ordered tests build on one
 * another: the schema is created first, then the program starts from a definition file, then
 * customer, job, appointment and export/import checks run on the tables that setup made.
 */
package com.welrira.customworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;

import com.welrira.customworld.dataxfer.DataTable;

/**
 * Setup and the core jobs on a PostgreSQL and a MySQL (MariaDB) server of this machine: database customworld and
 * postcode database PAF, user customworld, password customworld. A server that can't be reached skips its tests.
 */
class OtherDatabasesTest {

	/**
	 * Both servers, and both the main and the PAF database on each, are expected to accept these
	 * credentials.
	 */
	static final String USER = "customworld";
	static final String PASSWORD = "customworld";

	@BeforeAll
	static void derby() throws Exception {
		// The shared Derby database and the main window, set up before the connections are switched
		TestDatabase.start();
		// Only the first class to get here builds the window and Navigation, because
		// Params.navigation stays set afterwards.
		if (Params.navigation == null) {
			Params.readParameterDetails();
			Params.frame = new JFrame();
			Params.userID = "SYSTEM";
			Params.navigation = new Navigation();
		}
	}

	@Nested
	class PostgreSQL extends OnServer {
		PostgreSQL() {
			super("POSTGRESQL", "5432", "jdbc:postgresql://localhost:5432/customworld");
		}
	}

	@Nested
	class MySQL extends OnServer {
		MySQL() {
			// No port is given for MySQL, so db_port is set to null for this server.
			super("MYSQL", null, "jdbc:mysql://localhost/customworld?useSSL=false");
		}
	}

	/** The jobs on one server, in order: setup first. Derby is back for the other test classes afterwards. */
	@TestInstance(TestInstance.Lifecycle.PER_CLASS)
	@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
	abstract static class OnServer {

		/**
		 * This value is stored in Params.database. It also selects the date format and, for
		 * POSTGRESQL, lower-case table names in the schema check.
		 */
		final String database;
		final String port;
		final String url;

		OnServer(String database, String port, String url) {
			this.database = database;
			this.port = port;
			this.url = url;
		}

		@BeforeAll
		void connect() throws Exception {
			// The empty try block only opens and closes a connection to test that the server can
			// be reached. Assumptions.abort throws, so an unreachable server marks this class's
			// tests as aborted before any Params setting changes.
			try (Connection connection = DriverManager.getConnection(url, USER, PASSWORD)) {
			} catch (Exception e) {
				Assumptions.abort(database + " server not reachable: " + e.getMessage());
			}
			// Derby's connections close before the Params settings change, and they reopen against
			// the new server only after every setting is in place.
			DatabaseManager.CloseDBConnections();
			// The details setup writes for this server and the program reads back from the definition file
			Params.database = database;
			Params.db_server = "localhost";
			Params.db_port = port;
			Params.db_name = "customworld";
			Params.db_username = USER;
			Params.db_password = PASSWORD;
			Params.paf_db_name = "PAF";
			Params.paf_db_username = USER;
			Params.paf_db_password = PASSWORD;
			Params.dateDBFormat = Params.getDateDBFormat(database);
			Params.dateTimeDBFormat = Params.dateDBFormat;
			DatabaseManager.OpenDBConnections(true);
		}

		@AfterAll
		void backToDerby() throws Exception {
			// Clears the server credentials, restarts Derby, reopens its connections and rereads
			// its parameters, so test classes that run afterwards see the Derby settings rather
			// than this server's.
			DatabaseManager.CloseDBConnections();
			Params.db_username = null;
			Params.db_password = null;
			Params.paf_db_name = "PAF";
			Params.paf_db_username = null;
			Params.paf_db_password = null;
			TestDatabase.start();
			DatabaseManager.OpenDBConnections(false);
			Params.readParameterDetails();
		}

		@Test
		@Order(1)
		void setupCreatesEveryTableOfTheSchema() throws Exception {
			// The schema is read twice. Here it is read as text for the table and field names;
			// below it is read again as a stream and copied to a file, because CreateDatabase
			// takes a file path.
			String schema = new String(OtherDatabasesTest.class.getResourceAsStream("/schema.xml").readAllBytes(), StandardCharsets.UTF_8);
			// A clean database: the tables of an earlier run go first
			Matcher name = Pattern.compile("<table name=\"(\\w+)\">").matcher(schema);
			while (name.find()) TestDatabase.execute("drop table if exists " + name.group(1));

			// As the setup wizard: the schema file from the jar, CreateDatabase, then the program's connections
			File file = File.createTempFile("otherdbs-schema", ".xml");
			try (InputStream input = OtherDatabasesTest.class.getResourceAsStream("/schema.xml")) {
				Files.copy(input, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			TestDatabase.Progress progress = new TestDatabase.Progress();
			// A null error on the progress object counts as a successful create.
			new CreateDatabase(progress, file.getPath()).run();
			assertNull(progress.error);
			DatabaseManager.CloseDBConnections();
			DatabaseManager.OpenDBConnections(false);

			DatabaseMetaData metaData = DatabaseManager.db.getMetaData();
			int tables = 0;
			// Each table element's body is matched non-greedily with DOTALL, so the match crosses
			// line breaks but stops at that table's own closing tag. Its field names, upper-cased
			// into a TreeSet, must equal the column names the server reports, regardless of order
			// or letter case.
			Matcher table = Pattern.compile("<table name=\"(\\w+)\">(.*?)</table>", Pattern.DOTALL).matcher(schema);
			while (table.find()) {
				Set<String> fields = new TreeSet<>();
				Matcher field = Pattern.compile("<field name=\"(\\w+)\"").matcher(table.group(2));
				while (field.find()) fields.add(field.group(1).toUpperCase());
				Set<String> columns = new TreeSet<>();
				// PostgreSQL folds unquoted identifiers to lower case, so getColumns gets the
				// lower-case name there; the other server gets the schema's spelling.
				String tableName = database.equals("POSTGRESQL") ? table.group(1).toLowerCase() : table.group(1);
				try (ResultSet resultSet = metaData.getColumns(null, null, tableName, null)) {
					while (resultSet.next()) columns.add(resultSet.getString("COLUMN_NAME").toUpperCase());
				}
				assertEquals(fields, columns, table.group(1));
				tables++;
			}
			// A fresh setup is expected to leave 77 tables, database version 59 and security
			// switched off.
			assertEquals(77, tables);
			assertEquals(59, TestDatabase.queryInt(" select Version from tblDatabaseVersion where ID = 1"));
			assertEquals(0, TestDatabase.queryInt(" select SecurityEnabled from tblSystemParameters where ID = 1"));
			// Rereads the system parameters from the newly created tables for the tests that
			// follow.
			Params.readParameterDetails();
		}

		@Test
		@Order(2)
		void theProgramStartsOnTheDefinitionFileSetupWrites() throws Exception {
			// Setup's own writer of the definition file, reached as StartTest reaches it
			Params.definitionFile = File.createTempFile("otherdbs", ".def").getPath();
			Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
			java.lang.reflect.Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
			theUnsafe.setAccessible(true);
			// The wizard is created without its constructor, so only createDefinitionFile runs,
			// writing to Params.definitionFile. Starting Application from that file must then
			// bring back the same server, date format and user.
			Object wizard = unsafeClass.getMethod("allocateInstance", Class.class).invoke(theUnsafe.get(null), SetupWizard.class);
			Method createDefinitionFile = SetupWizard.class.getDeclaredMethod("createDefinitionFile");
			createDefinitionFile.setAccessible(true);
			createDefinitionFile.invoke(wizard);

			Application application = new Application((byte) 0, Params.definitionFile);
			try {
				assertTrue(application.isShowing());
				assertEquals(database, Params.database);
				assertEquals(Params.getDateDBFormat(database), Params.dateDBFormat);
				assertEquals(USER, Params.db_username);
				assertEquals("SYSTEM", Params.userID);
			} finally {
				// Stops the reminders task and closes the window that the start-up opened, so
				// neither stays active during later tests.
				Params.myTaskRemindersThread.cancel();
				application.dispose();
			}
		}

		@Test
		@Order(3)
		void customerWithAnAddressIsSavedAndFoundAgain() throws Exception {
			Address address = new Address("Flat 9", "3 Server Row", "", "Otherton", "", "OD1 1DB", "United Kingdom");
			Customer customer = new Customer(null, Params.frame, false, false);
			customer.init();
			((JTextComponent) JobsTest.get(customer, "surname")).setText("Otherdbs O'Neill");
			((AddressDetails) JobsTest.get(customer, "customerAddress")).setAddress(address);
			// save returns the new customer's ID. find loads that ID into a fresh Customer so the
			// address can be checked after the round trip.
			long customerID = customer.save();

			Customer found = new Customer(null, Params.frame, false, false);
			found.init();
			found.find(customerID);
			assertEquals("3 Server Row", found.getAddress().getLine2());
			assertEquals("OD1 1DB", found.getAddress().getPostcode());
			// The doubled quote in the SQL literal matches a single apostrophe, so this confirms
			// the surname was stored unchanged and linked to its address row.
			assertEquals(1, TestDatabase.queryInt(" select count(*) from tblCustomer, tblAddress where tblCustomer.ID = " + customerID
					+ " and tblAddress.ID = tblCustomer.AddressID and tblCustomer.Surname = 'Otherdbs O''Neill'"));
		}

		@Test
		@Order(4)
		void jobWithARoomAndAnInvoiceIsSaved() throws Exception {
			// The dialog watcher starts before any job screen opens, so dialogs raised inside the
			// lambda get answered.
			startAnsweringDialogs();
			try {
				JobsTest.edt(() -> {
					Jobs jobs = new Jobs();
					jobs.init();
					JobDetails details = JobsTest.addJob(jobs, "Otherdbsjob");
					long jobID = JobsTest.jobID(details);
					int room = JobsTest.addRoom(details, "Kitchen", 4000f);
					// A 25% deposit on the 4000 room price gives the InvoiceAmount of 1000 that is
					// checked below.
					int invoiceID = JobsTest.addInvoice(details, "Deposit", "25", 0);
					details.unlockJob();
					assertEquals(1, TestDatabase.queryInt("select count(*) from tblJob j, tblCustomer c where c.ID = j.CustomerID and c.Surname = 'Otherdbsjob' and j.ID = " + jobID));
					assertEquals(1, TestDatabase.queryInt("select count(*) from tblJobRoom where Name = 'Kitchen' and Price = 4000 and JobID = " + jobID + " and ID = " + room));
					assertEquals(1, TestDatabase.queryInt("select count(*) from tblJobInvoice where InvoiceType = 'Deposit' and InvoicePercentage = 25 and InvoiceAmount = 1000 and JobID = " + jobID + " and ID = " + invoiceID));
					assertEquals(1, TestDatabase.queryInt("select count(*) from tblJobInvoiceRoom where JobID = " + jobID + " and InvoiceID = " + invoiceID + " and RoomID = " + room));
				});
				assertEquals("[]", JobsTest.messages.toString());
			} finally {
				// Resets the shared static flag even when an assertion fails.
				JobsTest.watching = false;
			}
		}

		/** The dialogs a job shows, answered as JobsTest answers them (the room list picks its entries). */
		void startAnsweringDialogs() throws Exception {
			// answerDialogs is private to JobsTest, so it is called by reflection on a daemon
			// thread, which can't keep the JVM running; its exceptions are dropped. The shared
			// static fields are reset first (messages emptied, an empty pick array, no pick text)
			// so nothing carries over from an earlier test.
			Method answer = JobsTest.class.getDeclaredMethod("answerDialogs");
			answer.setAccessible(true);
			JobsTest.messages.clear();
			JobsTest.pick = new int[] {};
			JobsTest.pickText = null;
			JobsTest.watching = true;
			Thread watcher = new Thread(() -> {
				try {
					answer.invoke(null);
				} catch (Exception e) {
				}
			});
			watcher.setDaemon(true);
			watcher.start();
		}

		@Test
		@Order(5)
		void designAppointmentIsBookedInTheDiary() throws Exception {
			// Employee 95101 in department 1 takes four appointments on each weekday and none at
			// weekends, which gives the diary a designer to book.
			TestDatabase.execute("insert into tblEmployee (ID, Forenames, Surname, Department, AppointmentColour) values (95101, 'Dee', 'Otherdbs', 1, 2)");
			TestDatabase.execute("insert into tblAppointmentConfiguration (ID, EmployeeID, NumAppointmentsMon, NumAppointmentsTue,"
					+ " NumAppointmentsWed, NumAppointmentsThu, NumAppointmentsFri, NumAppointmentsSat, NumAppointmentsSun)"
					+ " values (95101, 95101, 4, 4, 4, 4, 4, 0, 0)");
			// Next week's design diary; a double-click on Tuesday opens the booking
			AppointmentDiary diary = new AppointmentDiary(0);
			diary.init();
			diary.find();
			// One step forward shows next week. Column 1 of the model is Tuesday, and the booking
			// is added for that column's date.
			JobsTest.call(diary, "navigateForward");
			Object model = JobsTest.get(diary, "appointmentDiaryModel");
			String date = (String) JobsTest.call(model, "getColumnDate", 1);
			AppointmentDetails details = new AppointmentDetails(diary, 0);
			details.add(0, 1, date);
			Appointment appointment = (Appointment) JobsTest.get(details, "appointmentDetails");
			((JComboBox<?>) JobsTest.get(appointment, "appointmentTime")).setSelectedItem("10:00");
			Job job = (Job) JobsTest.get(appointment, "job");
			Customer customer = (Customer) JobsTest.get(job, "customer");
			((JTextComponent) JobsTest.get(customer, "surname")).setText("Otherdbsappt");
			((JTextComponent) JobsTest.get(JobsTest.get(customer, "customerAddress"), "town")).setText("Otherton");
			((JTextComponent) JobsTest.get(JobsTest.get(job, "jobAddress"), "town")).setText("Otherton");
			((JComboBox<?>) JobsTest.get(job, "designer")).setSelectedItem("Dee Otherdbs");
			// actionSave writes the appointment; its ID is read from the details afterwards.
			details.actionSave();
			((JFrame) JobsTest.get(details, "dialog")).dispose();
			JobsTest.edt(() -> {
			});

			long id = (Long) JobsTest.get(details, "appointmentID");
			// The expected time steps back to Monday of this week, then 8 days on to next week's
			// Tuesday, at the 10:00 chosen above. On a Thursday, for example, it goes back 3 days
			// and then forward 8.
			Calendar tuesday = Params.getCurrentDate();
			while (tuesday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) tuesday.add(Calendar.DAY_OF_MONTH, -1);
			tuesday.add(Calendar.DAY_OF_MONTH, 8);
			tuesday.set(Calendar.HOUR_OF_DAY, 10);
			// %tF %<tT formats the calendar as yyyy-MM-dd HH:mm:ss. A trailing .0 is stripped from
			// each row value so that a timestamp printed with zero fractional seconds still
			// matches.
			assertEquals(List.of("0", "95101", "Otherdbsappt", String.format("%tF %<tT", tuesday)),
					AppointmentsTest.row("select a.Type, j.DesignerEmployeeID, c.Surname, a.AppointmentDateTime from tblAppointment a, tblJob j, tblCustomer c"
							+ " where a.JobID = j.ID and j.CustomerID = c.ID and a.ID = " + id).subList(0, 4).stream()
							.map(value -> value.replaceAll("\\.0$", "")).toList());
			// The diary shows it on Tuesday
			boolean shown = false;
			// The booking must also appear in the diary model, with the appointment ID as the key
			// in column 1 of one of its rows.
			for (int row = 0; row < (Integer) JobsTest.call(model, "getRowCount"); row++) {
				if (Long.valueOf(id).equals(JobsTest.call(model, "getKeyValueAt", row, 1))) shown = true;
			}
			assertTrue(shown);
		}

		@Test
		@Order(6)
		void exportClearDownAndImportGiveTheRowsBack() throws Exception {
			// A backslash, which neither server takes as it is in a literal, goes in through a parameter
			try (PreparedStatement insert = DatabaseManager.db.prepareStatement("insert into tblCustomer (ID, Salutation, Forenames, Surname) values (95201, 'Ms', 'Una', ?)")) {
				// The surname also carries an apostrophe, an ampersand and angle brackets,
				// characters with meaning in SQL literals and in XML, which export and import must
				// keep intact.
				insert.setString(1, "O'Otherdbs & <Co> C:\\Kitchens");
				insert.executeUpdate();
			}
			TestDatabase.execute("insert into tblJob (ID, CustomerID, Reference, Type, CancellationDate) values (95201, 95201, 'ODB-1', 3, '2011-04-05')");
			TestDatabase.execute("insert into tblJobInvoice (JobID, ID, InvoiceAmount, InvoiceDate, InvoicePercentage) values (95201, 1, 1234.5, '2011-04-06', 50)");
			// The note holds a line break, another value the round trip must keep.
			TestDatabase.execute("insert into tblJobNote (JobID, ID, NoteDateTime, Notes) values (95201, 1, '2011-04-06 09:15:30', 'Line one\nLine two')");
			Map<String, List<String>> before = contents();

			File zipFile = new File(Files.createTempDirectory("otherdbs-export").toFile(), "DatabaseExport.zip");
			DataTransferTest.Progress export = DataTransferTest.run(progress -> new ExportDatabase(progress, new File(zipFile.getParentFile(), "DatabaseExport.xml"), zipFile));
			assertNull(export.error);
			assertTrue(export.completed);
			// The clear-down must leave tblCustomer empty, so any later match can only come from
			// the import.
			DataTransferTest.Progress clearDown = DataTransferTest.run(progress -> new DeleteDatabase(progress));
			assertNull(clearDown.error);
			assertEquals(0, TestDatabase.queryInt("select count(*) from tblCustomer"));

			DataTransferTest.Progress restore = DataTransferTest.run(progress -> new ImportDatabase(progress, zipFile));
			assertNull(restore.error);
			assertTrue(restore.completed);
			Map<String, List<String>> after = contents();
			List<String> differing = new ArrayList<>();
			// Only tables present before the export are compared. Each mismatch is listed with
			// both row lists, so the failure message shows what changed.
			for (String table : before.keySet()) {
				if (!before.get(table).equals(after.get(table))) differing.add(table + ": " + before.get(table) + " -> " + after.get(table));
			}
			assertEquals(List.of(), differing);
		}
	}

	/** DataTransferTest's rows of every exported table, with MySQL's TINYINT also read as a number (no value exports as 0). */
	static Map<String, List<String>> contents() throws Exception {
		Map<String, List<String>> contents = new LinkedHashMap<>();
		for (DataTable table : Params.getDataTables()) {
			List<String> rows = new ArrayList<>();
			try (Statement statement = DatabaseManager.db.createStatement(); ResultSet resultSet = statement.executeQuery("select * from " + table.getTableName())) {
				ResultSetMetaData metaData = resultSet.getMetaData();
				while (resultSet.next()) {
					StringBuilder row = new StringBuilder();
					for (int column = 1; column <= metaData.getColumnCount(); column++) {
						String value = resultSet.getString(column);
						int type = metaData.getColumnType(column);
						// Numeric and TINYINT columns are read with getDouble so that differently
						// spelled numbers compare equal. For example, 50 and 50.00 both become
						// 50.0, and a NULL number reads as 0.0.
						if (DataTransferTest.isNumber(type) || type == Types.TINYINT) value = String.valueOf(resultSet.getDouble(column));
						// Each value is trimmed, a null value is appended as the text null, and a
						// row becomes name=value| pairs in column order.
						row.append(metaData.getColumnName(column)).append('=').append(value == null ? null : value.trim()).append('|');
					}
					rows.add(row.toString());
				}
			}
			// Sorting makes the comparison independent of the order in which the server returns
			// rows.
			Collections.sort(rows);
			contents.put(table.getTableName(), rows);
		}
		DatabaseManager.db.commit();
		return contents;
	}
}

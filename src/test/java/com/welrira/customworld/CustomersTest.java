/*
 * Drives the customer screens as a user would and checks the results in the database or in what
 * the windows show. The database is started and the main frame and navigation are built once per
 * class. Before each test, every other window is closed and any question left open is dismissed.
 * Helpers reach private fields and methods by reflection and run work on the Swing event thread,
 * waiting for it to finish. Other helpers find windows by title and components by type. Checks
 * read the database through queryInt, which first waits for pending event-thread work.
 */
package com.welrira.customworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The customer jobs: the Customers screen, customer details, contact history, letters and labels. */
class CustomersTest {

	@BeforeAll
	static void program() throws Exception {
		TestDatabase.start();
		// Needs the database started first, because Params.readParameterDetails inside reads from
		// it.
		startProgram();
	}

	@BeforeEach
	void noWindowsLeftOpen() throws Exception {
		closeWindows();
	}

	/** The main window and navigation as Application makes them, once per run. */
	static synchronized void startProgram() throws Exception {
		// navigation is the guard and is assigned only after the frame and parameters are ready,
		// so a failure before it lets a later call start over.
		if (Params.navigation != null) return;
		Params.frame = new JFrame("Custom World");
		Params.readParameterDetails();
		Params.userID = "SYSTEM";
		Params.navigation = new Navigation();
		Params.frame.getContentPane().add(Params.navigation.getNavigationPanel());
		Params.frame.pack();
	}

	/** The first column of the first row of a query, on a statement of its own: the program's statements may be busy on the event thread. */
	static int queryInt(String query) throws Exception {
		// An empty task queued behind all pending events acts as a barrier, so work the screens
		// queued has finished before the query runs; a query with no row gives 0.
		onEventThread(() -> {});
		try (java.sql.Statement statement = DatabaseManager.db.createStatement(); java.sql.ResultSet resultSet = statement.executeQuery(query)) {
			return resultSet.next() ? resultSet.getInt(1) : 0;
		}
	}

	/**
	 * Walks from the object's class up through its superclasses, so inherited private fields are
	 * found too; when Object has been searched without a match, the last NoSuchFieldException is
	 * rethrown.
	 */
	static Object get(Object object, String name) throws Exception {
		Class<?> type = object.getClass();
		while (true) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(object);
			} catch (NoSuchFieldException e) {
				type = type.getSuperclass();
				if (type == null) throw e;
			}
		}
	}

	/**
	 * setText replaces the text without key or focus events, so handlers that run only when a
	 * field loses focus are not triggered.
	 */
	static void type(Object object, String name, String text) throws Exception {
		((JTextComponent) get(object, name)).setText(text);
	}

	/**
	 * Only finds no-argument methods declared in the object's own class; unlike get it does not
	 * search superclasses.
	 */
	static Object call(Object object, String name) throws Exception {
		Method method = object.getClass().getDeclaredMethod(name);
		method.setAccessible(true);
		return method.invoke(object);
	}

	/**
	 * Closes every window but the main one, on the event thread; a question a closing window asks (e.g. whether to save
	 * changes) is closed unanswered.
	 */
	static void closeWindows() throws Exception {
		// Wrapping the disposal in a FutureTask lets the loop below tell when it has run; the main
		// frame is kept, and windows already disposed are skipped.
		java.util.concurrent.FutureTask<Void> close = new java.util.concurrent.FutureTask<>(() -> {
			for (Window window : Window.getWindows()) {
				if (window != Params.frame && window.isDisplayable()) window.dispose();
			}
		}, null);
		javax.swing.SwingUtilities.invokeLater(close);
		// Closing windows may ask afterwards, from the events their closing queues
		for (int i = 0, quiet = 0; i < 400 && quiet < 3; i++) {
			boolean asked = false;
			for (Window window : Window.getWindows()) {
				// A showing dialog is treated as a question when it holds a JOptionPane anywhere
				// in its component tree.
				if (window instanceof java.awt.Dialog && window.isShowing() && !components((java.awt.Container) window, javax.swing.JOptionPane.class).isEmpty()) {
					javax.swing.SwingUtilities.invokeLater(window::dispose);
					asked = true;
				}
			}
			if (close.isDone() && !asked) {
				// Before a round counts as quiet, events already queued are run, so a question
				// they raise is seen in the next round.
				onEventThread(() -> {});
				quiet++;
			} else {
				quiet = 0;
			}
			Thread.sleep(50);
		}
	}

	/** Runs a task on the event thread and waits for it, for 20 seconds at most. */
	static void onEventThread(Runnable task) throws Exception {
		// invokeLater queues the task behind pending events, and get rethrows its failure wrapped
		// in an ExecutionException. Calling this from the event thread itself would block until
		// the 20 second timeout, since the task could not run.
		java.util.concurrent.FutureTask<Void> future = new java.util.concurrent.FutureTask<>(task, null);
		javax.swing.SwingUtilities.invokeLater(future);
		future.get(20, java.util.concurrent.TimeUnit.SECONDS);
	}

	/** A customer entered in Customer Details and saved with Ok's path, as the Add button does. */
	static long addCustomer(Object parent, String forenames, String surname, String line1, String postcode, String phone) throws Exception {
		return addCustomer(parent, forenames, surname, line1, postcode, phone, "");
	}

	static long addCustomer(Object parent, String forenames, String surname, String line1, String postcode, String phone, String email) throws Exception {
		// add sets up a blank customer; the fields are filled through their private components and
		// saved with actionSave, and the dialog is disposed so it does not linger for later tests.
		CustomerDetails details = new CustomerDetails(parent);
		details.add();
		Customer customer = (Customer) get(details, "customerDetails");
		type(customer, "forenames", forenames);
		type(customer, "surname", surname);
		type(customer, "phoneNumberHome", phone);
		type(customer, "emailAddress", email);
		((AddressDetails) get(customer, "customerAddress")).setAddress(new Address(line1, null, null, "Aberdeen", null, postcode, null));
		details.actionSave();
		((JFrame) get(details, "dialog")).dispose();
		// The ID is read after the save, so it is the one the save gave the new customer.
		return customer.getCustomerID();
	}

	@Test
	void customersScreenFiltersBySurnameAndPostcode() throws Exception {
		Customers customers = new Customers();
		addCustomer(customers, "Fiona", "Kestrelby", "1 Harbour Road", "KB1 1AA", "01224 100001");
		long alan = addCustomer(customers, "Alan", "Kestrelby", "2 Hill Street", "KB2 2BB", "01224 100002");
		// The postcode filter lists the districts of design appointment addresses
		TestDatabase.execute(" insert into tblJob (ID, CustomerID, AddressID) select " + (910000 + alan) + ", ID, AddressID from tblCustomer where ID = " + alan);
		TestDatabase.execute(" insert into tblAppointment (ID, JobID, Type) values (" + (910000 + alan) + ", " + (910000 + alan) + ", 0)");
		customers.init();
		type(customers, "surname", "Kestrelby");
		customers.find();
		JTable table = (JTable) get(customers, "customersTable");
		assertEquals(2, table.getRowCount());
		// The surname is typed again after clearFilter, so the second find is narrowed by both
		// surname and postcode district.
		customers.clearFilter();
		type(customers, "surname", "Kestrelby");
		javax.swing.JComboBox<?> postcode = (javax.swing.JComboBox<?>) get(customers, "postcode");
		// KB2 is the district of the second customer's postcode KB2 2BB, so only that customer
		// should remain.
		postcode.setSelectedItem("KB2");
		customers.find();
		assertEquals(1, table.getRowCount());
		// Columns 1 to 3 are expected to hold the name, address and home phone of the row.
		assertTrue(((String) table.getValueAt(0, 1)).contains("Kestrelby"));
		assertTrue(((String) table.getValueAt(0, 2)).contains("2 Hill Street"));
		assertTrue(((String) table.getValueAt(0, 3)).contains("01224 100002"));
	}

	@Test
	void aFullLastPageIsTheEndOfRecords() throws Exception {
		// exactly one page of 50 customers matches
		for (int i = 1; i <= 50; i++) {
			// Fixed IDs 936001 to 936050, all with the same surname, so the search matches exactly
			// these 50.
			TestDatabase.execute(" insert into tblCustomer (ID, Forenames, Surname) values (" + (936000 + i) + ", 'Wren', 'Wrenpage')");
		}
		Customers customers = new Customers();
		customers.init();
		type(customers, "surname", "Wrenpage");
		customers.find();
		assertEquals(50, ((JTable) get(customers, "customersTable")).getRowCount());
		// End of records must already be true when the 50 matches exactly fill the page, with no
		// further page left to fetch.
		assertEquals(Boolean.TRUE, call(get(customers, "customersModel"), "getEndOfRecords"));
	}

	@Test
	void customerListIsExportedToCsv(@TempDir Path folder) throws Exception {
		addCustomer(new Customers(), "Morag", "Ptarmiganson", "3 Loch View", "PT3 3CC", "01224 100003");
		File csv = folder.resolve("customers.csv").toFile();
		// The export runs on a thread of its own and as a daemon, so a dialog it leaves open
		// cannot block the test or keep the JVM running.
		Thread export = new Thread(() -> new ExportCustomersToCSV("", "", "Ptarmiganson", "", 0, "", "", 0, false, false, 1, "asc", csv));
		export.setDaemon(true);
		export.start();
		// The list of exported files is shown once the file is written
		for (int i = 0; i < 100 && !exportedFilesShown(); i++) Thread.sleep(100);
		closeWindows();
		List<String> lines = Files.readAllLines(csv.toPath());
		// One header line plus one line for the single matching customer.
		assertEquals(2, lines.size());
		assertTrue(lines.get(0).startsWith("Title,Forename,Surname"));
		assertTrue(lines.get(1).contains("Morag,Ptarmiganson,3 Loch View"));
		assertTrue(lines.get(1).contains("PT3 3CC,No"));
	}

	@Test
	void aCsvExportWithNoMatchesClosesItsProgressDialog(@TempDir Path folder) throws Exception {
		// No customer has this surname, so the export finds nothing and must end through its error
		// path.
		Thread export = new Thread(() -> new ExportCustomersToCSV("", "", "Nobodyhereby", "", 0, "", "", 0, false, false, 1, "asc", folder.resolve("none.csv").toFile()));
		export.setDaemon(true);
		export.start();
		// the modal progress dialog returns once the export's error has closed it
		export.join(10000);
		assertFalse(export.isAlive(), "the progress dialog stayed open after the export failed");
		closeWindows();
	}

	private static boolean exportedFilesShown() {
		for (Window window : Window.getWindows()) {
			if (window instanceof java.awt.Dialog && "Exported Files".equals(((java.awt.Dialog) window).getTitle()) && window.isShowing()) return true;
		}
		return false;
	}

	@Test
	void customerIsAddedThenEditedAndANamelessOneRefused() throws Exception {
		Customers customers = new Customers();
		long id = addCustomer(customers, "Isla", "Capercaillie", "4 Glen Road", "CP4 4DD", "01224 100004");
		// The join checks that the address was saved in tblAddress and linked through AddressID,
		// not only the customer row.
		assertEquals(1, queryInt(" select count(*) from tblCustomer c join tblAddress a on a.ID = c.AddressID where c.ID = " + id
				+ " and c.Surname = 'Capercaillie' and a.Postcode = 'CP4 4DD' and c.PhoneNumberHome = '01224 100004'"));

		CustomerDetails details = new CustomerDetails(customers);
		details.find(0, id, false, false);
		Customer customer = (Customer) get(details, "customerDetails");
		assertEquals("Isla", ((JTextComponent) get(customer, "forenames")).getText());
		type(customer, "mobileNumber", "07700 900004");
		customer.save();
		// The change is committed on the db connection before the separate query checks it.
		DatabaseManager.commit("db");
		assertEquals(1, queryInt(" select count(*) from tblCustomer where ID = " + id + " and MobileNumber = '07700 900004'"));

		type(customer, "forenames", "");
		type(customer, "surname", "");
		try {
			customer.save();
			// AssertionError is an Error, not an Exception, so the catch below does not swallow
			// it, and the test fails if the save succeeds.
			throw new AssertionError("a customer with no name was saved");
		} catch (Exception e) {
			assertEquals("Enter a customer name", e.getMessage());
		}
		((JFrame) get(details, "dialog")).dispose();
	}

	@Test
	void deletingACustomerRemovesWhatItOwns(@TempDir Path folder) throws Exception {
		Customers customers = new Customers();
		long id = addCustomer(customers, "Ewan", "Dotterelson", "5 Moss Lane", "DT5 5EE", "01224 100005");
		int addressID = queryInt(" select AddressID from tblCustomer where ID = " + id);
		File attachment = Files.writeString(folder.resolve("quote.txt"), "quote").toFile();
		long emailID = 900000 + id;
		TestDatabase.execute(" insert into tblEmail (ID, Subject) values (" + emailID + ", 'Quote')");
		// The attachment points to a real file so the test can check that deleting the customer
		// also removes it from disk; quotes in the path are doubled for the SQL literal.
		TestDatabase.execute(" insert into tblEmailAttachment (EmailID, AttachmentID, Filename) values (" + emailID + ", 1, '"
				+ attachment.getPath().replace("'", "''") + "')");
		TestDatabase.execute(" insert into tblLetter (ID, LetterText) values (" + emailID + ", 'Dear Ewan')");
		// Two history rows: one links the email, the other links the letter, both owned by this
		// customer.
		TestDatabase.execute(" insert into tblContactHistory (CustomerID, ID, ContactType, EmailID) values (" + id + ", 1, 1, " + emailID + ")");
		TestDatabase.execute(" insert into tblContactHistory (CustomerID, ID, ContactType, LetterID) values (" + id + ", 2, 2, " + emailID + ")");

		customers.init();
		type(customers, "surname", "Dotterelson");
		customers.find();
		// delete acts on the row the find just listed, the single customer with this surname.
		customers.delete();
		DatabaseManager.commit("db");

		assertEquals(0, queryInt(" select count(*) from tblCustomer where ID = " + id));
		assertEquals(0, queryInt(" select count(*) from tblAddress where ID = " + addressID));
		assertEquals(0, queryInt(" select count(*) from tblContactHistory where CustomerID = " + id));
		assertEquals(0, queryInt(" select count(*) from tblEmail where ID = " + emailID));
		assertEquals(0, queryInt(" select count(*) from tblEmailAttachment where EmailID = " + emailID));
		assertEquals(0, queryInt(" select count(*) from tblLetter where ID = " + emailID));
		// Beyond the rows, the attachment file itself must be gone from disk.
		assertFalse(attachment.exists());
	}

	/** The parent that asks for a customer, as Appointment does for the recommended-by customer. */
	public static class Chooser {
		/**
		 * Holds the last ID passed to showCustomer, or null if none has been.
		 */
		Long chosen = null;

		public void showCustomer(Long customerID) {
			chosen = customerID;
		}
	}

	@Test
	void chooseCustomerSearchesAndCreates() throws Exception {
		long existing = addCustomer(new Customers(), "Rhona", "Whimbrelton", "6 Shore Road", "WH6 6FF", "01224 100006");
		Chooser parent = new Chooser();
		ChooseCustomer choose = new ChooseCustomer(parent, Params.frame, true);
		type(choose, "surname", "Whimbrelton");
		choose.find();
		JTable table = (JTable) get(choose, "chooseCustomerTable");
		assertEquals(1, table.getRowCount());
		// A row must be selected before Ok, so that Ok has a customer to hand back to the parent.
		table.setRowSelectionInterval(0, 0);
		((javax.swing.JButton) get(choose, "okay")).doClick();
		assertEquals(existing, parent.chosen.longValue());

		// Create: a new customer entered in Customer Details is the one chosen
		choose = new ChooseCustomer(parent, Params.frame, true);
		// The chooser is the parent of Customer Details here, so saving the new customer should
		// report it as the one chosen.
		long created = addCustomer(choose, "Struan", "Whimbrelton", "7 Shore Road", "WH7 7GG", "01224 100007");
		assertEquals(created, parent.chosen.longValue());
		// Once a choice is made, the chooser's dialog is expected to be disposed.
		assertFalse(((java.awt.Window) get(choose, "dialog")).isDisplayable());
		closeWindows();
	}

	@Test
	void okSavesANewCustomerWithoutAskingAgainAndClosingAChangeAsks() throws Exception {
		CustomerDetails details = new CustomerDetails(new Customers());
		onEventThread(details::add);
		Customer customer = (Customer) get(details, "customerDetails");
		AddressDetails address = (AddressDetails) get(customer, "customerAddress");
		javax.swing.JButton okay = (javax.swing.JButton) get(details, "okay");
		JTextComponent surname = (JTextComponent) get(customer, "surname");
		// no title: the letter salutation that leaving the surname fills starts with a space
		List<String> asked = AppointmentsTest.closingMessages(() -> {
			// Typing, leaving the surname, setting the address and clicking Ok run as one
			// event-thread task, so they happen in that order with no other events in between.
			onEventThread(() -> {
				surname.setText("Colesweep");
				JobsTest.leave(surname);
				address.setAddress(new Address("11 Quay Road", null, null, "Aberdeen", null, "CS11 1LL", null));
				okay.doClick();
			});
			// Waits for the events the click queued, then allows half a second for any question
			// they might raise.
			onEventThread(() -> {});
			Thread.sleep(500);
		});
		// The collected messages print as [] when none were shown, so Ok saved and closed without
		// asking.
		assertEquals("[]", asked.toString());
		assertFalse(((Window) get(details, "dialog")).isDisplayable());
		assertEquals(1, queryInt(" select count(*) from tblCustomer where Surname = 'Colesweep'"));

		Customer shown = showCustomer("Colesweep");
		type(shown, "forenames", "Cara");
		Window window = window("Customer Details");
		asked = AppointmentsTest.closingMessages(() -> {
			// Sent with invokeLater rather than onEventThread: a save question shown while closing
			// blocks the close handler until it is answered, and waiting for it here would stall.
			javax.swing.SwingUtilities.invokeLater(() -> window.dispatchEvent(new java.awt.event.WindowEvent(window, java.awt.event.WindowEvent.WINDOW_CLOSING)));
			Thread.sleep(1000);
		});
		assertEquals("[Do you want to save the changes made]", asked.toString());
	}

	@Test
	void closingACustomerShownAgainAsksAboutAChange() throws Exception {
		long id = addCustomer(new Customers(), "Elspeth", "Dunlinmoor", "12 Firth Road", "DM12 2MM", "01224 100012");
		CustomerDetails details = new CustomerDetails(new Customers());
		details.find(0, id, false, false);
		// The same window object is closed and then used again after the second find, so the test
		// relies on find showing this same dialog again.
		Window window = (Window) get(details, "dialog");
		onEventThread(() -> window.dispatchEvent(new java.awt.event.WindowEvent(window, java.awt.event.WindowEvent.WINDOW_CLOSING)));
		// the close event that the dispose queued is handled before the customer is shown again
		onEventThread(() -> {});
		// Shown again after closing, the customer must still track changes, so the edit below
		// raises the save question.
		details.find(0, id, false, false);
		type(get(details, "customerDetails"), "forenames", "Effie");
		List<String> asked = AppointmentsTest.closingMessages(() -> {
			javax.swing.SwingUtilities.invokeLater(() -> window.dispatchEvent(new java.awt.event.WindowEvent(window, java.awt.event.WindowEvent.WINDOW_CLOSING)));
			Thread.sleep(1000);
		});
		assertEquals("[Do you want to save the changes made]", asked.toString());
	}

	@Test
	void okAfterASecondAddAddsTheCustomerOnce() throws Exception {
		Customers customers = new Customers();
		CustomerDetails details = new CustomerDetails(customers);
		onEventThread(details::add);
		// A second add before saving must not lead to two inserts on Ok.
		onEventThread(details::add);
		Customer customer = (Customer) get(details, "customerDetails");
		type(customer, "forenames", "Ross");
		type(customer, "surname", "Knotsweep");
		((AddressDetails) get(customer, "customerAddress")).setAddress(new Address("13 Quay Road", null, null, "Aberdeen", null, "KN13 3NN", null));
		List<String> asked = AppointmentsTest.closingMessages(() -> onEventThread(((javax.swing.JButton) get(details, "okay"))::doClick));
		assertEquals("[]", asked.toString());
		// The Customers screen's table is expected to show the new customer once.
		assertEquals(1, ((JTable) get(customers, "customersTable")).getRowCount());
		assertEquals(1, queryInt(" select count(*) from tblCustomer where Surname = 'Knotsweep'"));
	}

	/** A customer found on the Customers screen and shown in Customer Details, as a double-click does. */
	static Customer showCustomer(String surname) throws Exception {
		// Closes other windows first, so the search by title below finds the Customer Details
		// window opened here.
		closeWindows();
		Customers customers = new Customers();
		customers.init();
		type(customers, "surname", surname);
		customers.find();
		Method details = Customers.class.getDeclaredMethod("customerDetails", int.class);
		details.setAccessible(true);
		// Invokes the private customerDetails with table row 0, the first customer found.
		details.invoke(customers, 0);
		// Takes the first Customer component in the window, in the depth-first order that
		// components returns.
		return components((java.awt.Container) window("Customer Details"), Customer.class).get(0);
	}

	@Test
	void contactHistoryRecordsACallWithAFileAndPrintsALetter(@TempDir Path folder) throws Exception {
		long id = addCustomer(new Customers(), "Catriona", "Sanderlingham", "8 Bay Road", "SL8 8HH", "01224 100008");
		File correspondence = Files.writeString(folder.resolve("survey notes.txt"), "Measured the kitchen").toFile();
		Customer customer = showCustomer("Sanderlingham");
		ContactHistory history = (ContactHistory) get(customer, "contactHistory");

		history.add();
		ContactHistoryDetails details = (ContactHistoryDetails) get(history, "details");
		((com.welrira.textfields.DateTimeField) get(details, "contactDateTime")).setDateTime(Params.getCurrentTime());
		((javax.swing.JComboBox<?>) get(details, "contactType")).setSelectedIndex(3);
		((javax.swing.JComboBox<?>) get(details, "contactDirection")).setSelectedIndex(2);
		type(details, "contactNotes", "Asked for a design visit");
		type(details, "correspondenceFilename", correspondence.getPath());
		call(details, "okayAction");
		assertEquals(1, queryInt(" select count(*) from tblContactHistory where CustomerID = " + id
				+ " and ContactType = 3 and MadeOrReceived = 2 and Filename = '" + correspondence.getPath().replace("'", "''") + "'"));

		// A letter in the history is shown and printed through the letter report
		customer.letterCreated("", "<html><body><p>Dear Catriona</p><p>Your design visit is booked.</p></body></html>");
		JTable table = (JTable) get(history, "contactHistoryTable");
		int letterRow = -1;
		for (int row = 0; row < table.getRowCount(); row++) {
			// If several rows start with Letter, the last one is used; the row stays -1 when there
			// is none.
			if (((String) table.getValueAt(row, 1)).startsWith("Letter")) letterRow = row;
		}
		Method view = ContactHistory.class.getDeclaredMethod("contactDetail", byte.class, int.class);
		view.setAccessible(true);
		view.invoke(history, (byte) 0, letterRow);
		details = (ContactHistoryDetails) get(history, "details");
		String letter = ((HTMLEditor) get(details, "letterText")).getBodyText();
		assertTrue(letter.contains("Your design visit is booked."));
		// Creates the report object only when no earlier test has set one up.
		if (Params.crystalReport == null) Params.crystalReport = new CrystalReport();
		File pdf = folder.resolve("letter.pdf").toFile();
		// Each closing paragraph tag gets a line break after it before the letter is sent to the
		// report, which exports to the PDF path given.
		Params.crystalReport.runStandardLetterReport(letter.replaceAll("</p>", "</p><br/>"), true, CrystalReport.EXPORT_REPORT_TO_PDF, pdf.getPath());
		try (org.apache.pdfbox.pdmodel.PDDocument document = org.apache.pdfbox.pdmodel.PDDocument.load(pdf)) {
			String text = new org.apache.pdfbox.text.PDFTextStripper().getText(document);
			// The PDF text must contain both this label and the letter body, so the report used
			// its own layout as well as the letter text.
			assertTrue(text.contains("StandardLetterHeaded"));
			assertTrue(text.contains("Your design visit is booked."));
		}
		closeWindows();
	}

	/** The window with the given title that is showing. */
	static Window window(String title) throws Exception {
		// Polls up to 100 times at 100 ms, so it waits at most 10 seconds. Only Frames and Dialogs
		// have titles here; other windows are skipped. A window matches when its title contains
		// the text given, and it must be showing.
		for (int i = 0; i < 100; i++) {
			for (Window window : Window.getWindows()) {
				String windowTitle = window instanceof java.awt.Frame ? ((java.awt.Frame) window).getTitle()
						: window instanceof java.awt.Dialog ? ((java.awt.Dialog) window).getTitle() : null;
				if (window.isShowing() && windowTitle != null && windowTitle.contains(title)) return window;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no window " + title);
	}

	/** The components of a window of the given type, in their order. */
	static <T> List<T> components(java.awt.Container container, Class<T> type) {
		// Depth-first: each component is added before its children, so get(0) is the first match
		// in that order.
		List<T> found = new java.util.ArrayList<>();
		for (java.awt.Component component : container.getComponents()) {
			if (type.isInstance(component)) found.add(type.cast(component));
			// Every container is searched recursively, including ones that themselves match the
			// type.
			if (component instanceof java.awt.Container) found.addAll(components((java.awt.Container) component, type));
		}
		return found;
	}

	static javax.swing.JButton button(java.awt.Container container, String text) {
		for (javax.swing.JButton button : components(container, javax.swing.JButton.class)) {
			// Matches the exact button text and returns the first such button in depth-first
			// order.
			if (text.equals(button.getText())) return button;
		}
		throw new AssertionError("no button " + text);
	}

	@Test
	void letterFromAStandardLetterIsSavedInContactHistory() throws Exception {
		long id = addCustomer(new Customers(), "Hamish", "Greenshankly", "9 Ferry Road", "GS9 9JJ", "01224 100009");
		TestDatabase.execute(" insert into tblStandardLetter (ID, Name, LetterText) values (" + (920000 + id)
				+ ", 'Greenshankly welcome', '<p>@CustomerName</p><p>Thank you for calling us on @HomeTelephone.</p>')");
		Customer customer = showCustomer("Greenshankly");
		call(customer, "customerLetter");
		Window letter = window("Send A Letter");
		// opening puts the caret at the end of the letter
		onEventThread(() -> {});
		javax.swing.text.Document document = components((java.awt.Container) letter, javax.swing.JEditorPane.class).get(0).getDocument();
		assertTrue(document.getLength() > 0);
		// The caret is checked only after the barrier above, because it is placed at the end of
		// the letter during opening.
		assertEquals(document.getLength(), components((java.awt.Container) letter, HTMLEditor.class).get(0).getCaretPosition());
		javax.swing.JComboBox<?> standardLetter = components((java.awt.Container) letter, javax.swing.JComboBox.class).get(0);
		standardLetter.setSelectedItem("Greenshankly welcome");
		button((java.awt.Container) letter, "Save").doClick();
		// Save should also close the letter window.
		assertFalse(letter.isDisplayable());
		int letterID = queryInt(" select LetterID from tblContactHistory where CustomerID = " + id
				+ " and ContactType = 2 and cast(ContactNotes as varchar(100)) = 'Greenshankly welcome letter sent to the customer'");
		try (java.sql.Statement statement = DatabaseManager.db.createStatement();
				java.sql.ResultSet text = statement.executeQuery(" select LetterText from tblLetter where ID = " + letterID)) {
			assertTrue(text.next());
			String merged = text.getString(1);
			assertTrue(merged.contains("Hamish Greenshankly"), merged);
			assertTrue(merged.contains("Thank you for calling us on 01224 100009."), merged);
		}
		closeWindows();
	}

	@Test
	void labelSheetIsLaidOutAndPrintingWithoutAPrinterIsRefused() throws Exception {
		long id = addCustomer(new Customers(), "Kirsty", "Turnstoneway", "10 Pier Road", "TS10 1KK", "01224 100010");
		Customer customer = showCustomer("Turnstoneway");
		call(customer, "addressLabel");
		java.awt.Container label = (java.awt.Container) window("Address Label");
		Object addressLabel = null;
		for (java.awt.event.WindowListener listener : ((Window) label).getWindowListeners()) {
			// The AddressLabel instance is read from the enclosing-instance field this$0 of the
			// window listener whose class is nested in AddressLabel; if several match, the last
			// one wins.
			if (listener.getClass().getEnclosingClass() == AddressLabel.class) addressLabel = get(listener, "this$0");
		}
		// A label type added under "Types" (sizes in cm, pitches between label origins), saved as its Ok does
		LabelType types = (LabelType) get(addressLabel, "labelTypes");
		types.init();
		types.add();
		// Add starts editing the new row's name: the values are entered as that editing ends
		onEventThread(() -> {});
		JTable typeTable = (JTable) get(types, "labelTypeTable");
		onEventThread(() -> {
			// Cancels the editing that Add started on the name cell, so stopping that editor
			// cannot overwrite the values written into the model below.
			if (typeTable.isEditing()) typeTable.getCellEditor().cancelCellEditing();
		});
		int typeRow = typeTable.getSelectedRow();
		String[] values = { "Turnstone 3 x 2", "3", "2", "1.3", "0.4", "8.9", "9.9", "10.2", "9" };
		// Writes all nine columns of the new row straight into the model, in column order.
		for (int column = 0; column < values.length; column++) typeTable.getModel().setValueAt(values[column], typeRow, column);
		types.save();
		DatabaseManager.commit("db");
		// Reloads the label types, so the combo box below can select the newly saved one.
		call(addressLabel, "setupLabelTypes");
		assertEquals(1, queryInt(" select count(*) from tblAddressLabel where Name = 'Turnstone 3 x 2' and NumberOfRows = 3 and NumberOfColumns = 2"));

		javax.swing.JComboBox<?> labelType = (javax.swing.JComboBox<?>) get(addressLabel, "labelType");
		labelType.setSelectedItem("Turnstone 3 x 2");
		javax.swing.JTextArea details = components(label, javax.swing.JTextArea.class).get(0);
		assertTrue(details.getText().startsWith("Kirsty Turnstoneway\n10 Pier Road"), details.getText());

		// The full sheet: the address on each of the 3 x 2 labels
		AddressLabelSheet sheet = (AddressLabelSheet) call(addressLabel, "getAddressLabelSheet");
		assertEquals(3, sheet.getNumberOfRows());
		assertEquals(2, sheet.getNumberOfColumns());
		java.awt.Font font = new java.awt.Font(Params.defaultFontFace, 0, Params.defaultLabelDetailFontSize);
		// Lines are split to the label width less 20, and the report starts printing at row 1,
		// column 1.
		AddressLabelReport report = new AddressLabelReport(sheet, true, 1, 1, font, Params.getSplitLines(details.getText(), font, sheet.getLabelWidth() - 20));
		// A white 620 by 880 page is drawn on, so any non-white pixel is ink from the report.
		java.awt.image.BufferedImage page = new java.awt.image.BufferedImage(620, 880, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D graphics = page.createGraphics();
		graphics.setColor(java.awt.Color.white);
		graphics.fillRect(0, 0, 620, 880);
		graphics.setColor(java.awt.Color.black);
		report.drawReport(graphics, 0);
		for (int row = 1; row <= 3; row++) {
			for (int column = 1; column <= 2; column++) {
				// Every label position of the 3 by 2 sheet must have ink somewhere inside its
				// bounds.
				assertTrue(inked(page, sheet.getLabelXOrigin(row, column), sheet.getLabelYOrigin(row, column), (int) sheet.getLabelWidth(), (int) sheet.getLabelHeight()),
						"label " + row + "," + column);
			}
		}

		// No printer here: printing is refused and nothing reports it printed
		if (javax.print.PrintServiceLookup.lookupPrintServices(null, null).length == 0) {
			AddressLabel printing = (AddressLabel) addressLabel;
			// A one-element array lets the thread hand back its result: null means print threw,
			// otherwise it is print's own answer.
			Boolean[] printed = new Boolean[1];
			Thread print = new Thread(() -> {
				try {
					printed[0] = printing.print();
				} catch (Exception e) {
					printed[0] = null;
				}
			});
			print.setDaemon(true);
			print.start();
			// The print dialog says there is no print service; close it as the user would
			for (int i = 0; i < 100 && print.isAlive(); i++) {
				for (Window window : Window.getWindows()) {
					// Disposes modal dialogs other than the label window, which closes the
					// no-printer message as a user would.
					if (window != label && window instanceof java.awt.Dialog && window.isShowing() && ((java.awt.Dialog) window).isModal()) window.dispose();
				}
				Thread.sleep(100);
			}
			print.join(5000);
			// Printing must report false, so nothing counts as printed.
			assertEquals(Boolean.FALSE, printed[0]);
		}
		closeWindows();
	}

	private static boolean inked(java.awt.image.BufferedImage page, int x, int y, int width, int height) {
		// The bounds are clamped to the image, so a label that lies partly off the page is checked
		// only where it overlaps the image.
		for (int i = Math.max(0, x); i < Math.min(page.getWidth(), x + width); i++) {
			for (int j = Math.max(0, y); j < Math.min(page.getHeight(), y + height); j++) {
				// The mask drops the alpha byte, so only the colour decides whether a pixel is
				// white.
				if ((page.getRGB(i, j) & 0xffffff) != 0xffffff) return true;
			}
		}
		return false;
	}
}

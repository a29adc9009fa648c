/*
 * Runs each utility's constructor on its own executor thread, waits for the utility's dialog among
 * the open windows, presses Start on the event thread, then reads what it wrote: the workbook it
 * added to Params.tempFiles, or the chosen CSV file. A daemon thread started in the BeforeAll
 * closes any option pane that appears and records its message in the shared messages list, which
 * each test clears first and some assert empty. The reminder test builds the window on the event
 * thread and drives Dismiss and Snooze through its buttons. get, set and call reach private
 * members by reflection, and edt runs a block on the event thread and rethrows its exception.
 */
package com.welrira.customworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** File > Utilities: the check workbooks and the contact details export; and the 2nd deposit reminders shown at start. */
class UtilitiesTest {

	// Ids of this test's rows (952xxx)
	static final List<String> messages = new CopyOnWriteArrayList<String>();

	@BeforeAll
	static void data() throws Exception {
		// Starts the database, fills only the Params that another class has not set, starts the
		// message watcher and inserts this class's rows.
		TestDatabase.start();
		if (Params.frame == null) Params.frame = new JFrame();
		if (Params.userID == null) Params.userID = "SYSTEM";
		// As a daemon, the watcher's endless loop does not keep the JVM alive once the tests end.
		Thread watcher = new Thread(UtilitiesTest::answerMessages);
		watcher.setDaemon(true);
		watcher.start();
		// Customer 952001 shows the rows were already inserted into this database; returning here
		// keeps the fixed IDs from being inserted twice.
		if (TestDatabase.queryInt("select count(*) from tblCustomer where ID = 952001") > 0) return;
		// The fitting dates test expects only room 1 (fitted 10 May, booked 12 May) and room 3
		// (dated, no booking); room 2 is fitted on its booked day and room 4 has no date. The
		// price test expects only room 1, whose ranges 300 + 250 = 550 fall short of its 600.
		String[] rows = {
			// two customers of the same surname at the same postcode, and a third elsewhere
			"insert into tblAddress (ID, Line1, Town, Postcode) values (952001, '1 Utility Row', 'Uttown', 'UT1 1AA')",
			"insert into tblAddress (ID, Line1, Town, Postcode) values (952002, '1 Utility Row', 'Uttown', 'UT1 1AA')",
			"insert into tblAddress (ID, Line1, Town, Postcode) values (952003, '9 Other Street', 'Uttown', 'UT9 9ZZ')",
			"insert into tblCustomer (ID, AccountNumber, Forenames, Surname, AddressID, EmailAddress) values (952001, 'ut952001', 'Una', 'Utsurname', 952001, 'una@localhost')",
			"insert into tblCustomer (ID, AccountNumber, Forenames, Surname, AddressID, MobileNumber) values (952002, 'ut952002', 'Uma', 'Utsurname', 952002, '07000 952002')",
			"insert into tblCustomer (ID, AccountNumber, Forenames, Surname, AddressID, EmailAddress, MobileNumber) values (952003, 'ut952003', 'Ugo', 'Utsurname', 952003, 'ut952003@gmail.com', '07000 952003')",
			// a job of four rooms: fitted on 10 May 2032 but booked on 12 May, fitted as booked, fitted with no booking,
			// and neither dated nor booked; the first's ranges add up to less than its price
			"insert into tblJob (ID, CustomerID, AddressID, Reference, Type) values (952001, 952001, 952001, 'UT1', 3)",
			"insert into tblJobRoom (JobID, ID, Name, FittingDate, Price) values (952001, 1, 'Utbedroom', DATE('2032-05-10'), 600)",
			"insert into tblJobRoom (JobID, ID, Name, FittingDate, Price) values (952001, 2, 'Utstudy', DATE('2032-05-12'), 400)",
			"insert into tblJobRoom (JobID, ID, Name, FittingDate, Price) values (952001, 3, 'Utlanding', DATE('2032-05-20'), 100)",
			"insert into tblJobRoom (JobID, ID, Name, Price) values (952001, 4, 'Utloft', 100)",
			"insert into tblJobRoomRange (JobID, RoomID, ID, Price) values (952001, 1, 1, 300)",
			"insert into tblJobRoomRange (JobID, RoomID, ID, Price) values (952001, 1, 2, 250)",
			"insert into tblJobRoomRange (JobID, RoomID, ID, Price) values (952001, 2, 1, 400)",
			"insert into tblAppointment (ID, JobID, Type, AppointmentDateTime, Duration) values (952001, 952001, 1, TIMESTAMP('2032-05-12 08:00:00'), 1)",
			"insert into tblAppointmentJobRoom (AppointmentID, JobID, RoomID) values (952001, 952001, 1)",
			"insert into tblAppointmentJobRoom (AppointmentID, JobID, RoomID) values (952001, 952001, 2)",
			// two jobs fitted within the month whose 2nd deposit is unpaid
			"insert into tblJob (ID, CustomerID, AddressID, Reference, Type) values (952002, 952002, 952002, 'UT2', 3)",
			"insert into tblJob (ID, CustomerID, AddressID, Reference, Type) values (952003, 952003, 952003, 'UT3', 3)",
			"insert into tblJobInvoice (JobID, ID, InvoiceNumber, InvoiceType, InvoiceDate, InvoiceAmount, PaidAmount) values (952002, 1, 'UT2/1', '2nd Deposit', DATE('2032-01-05'), 500, 0)",
			"insert into tblJobInvoice (JobID, ID, InvoiceNumber, InvoiceType, InvoiceDate, InvoiceAmount, PaidAmount) values (952003, 1, 'UT3/1', '2nd Deposit', DATE('2032-01-05'), 500, 0)",
			"insert into tblAppointment (ID, JobID, Type, AppointmentDateTime, Duration) values (952002, 952002, 1, {fn TIMESTAMPADD(SQL_TSI_DAY, 10, CURRENT_TIMESTAMP)}, 1)",
			"insert into tblAppointment (ID, JobID, Type, AppointmentDateTime, Duration) values (952003, 952003, 1, {fn TIMESTAMPADD(SQL_TSI_DAY, 12, CURRENT_TIMESTAMP)}, 1)",
		};
		// Each insert commits on its own; the appointments of jobs 952002 and 952003 are set from
		// CURRENT_TIMESTAMP, so they stay 10 and 12 days ahead on any day the tests run.
		for (String row : rows) TestDatabase.execute(row);
	}

	@BeforeEach
	void reset() {
		// Clearing the list means an assertion on messages sees only the dialogs of the current
		// test.
		messages.clear();
	}

	@Test
	void duplicateCustomersWorkbookListsTheCustomersSharingSurnameAndPostcode() throws Exception {
		// The title row holds three cells, the title and two empty ones.
		List<List<String>> rows = workbook(() -> new ExportDuplicateCustomersToExcel(), "Duplicate Customers Report");
		assertEquals(List.of("Duplicate Customers Report", "", ""), rows.get(0));
		// Column 1 is the surname; of the three Utsurname customers only the two sharing UT1 1AA
		// are listed, each ending with its job reference.
		List<List<String>> mine = rowsWith(rows, 1, "Utsurname");
		assertEquals(List.of(
			List.of("ut952001", "Utsurname", "1 Utility Row", "", "", "Uttown", "", "UT1 1AA", "UT1"),
			List.of("ut952002", "Utsurname", "1 Utility Row", "", "", "Uttown", "", "UT1 1AA", "UT2")), mine);
	}

	@Test
	void fittingDatesWorkbookListsTheRoomsFittedOnAnotherDayThanBooked() throws Exception {
		// Column 2 holds the room name; each expected row gives job reference, surname, room,
		// fitting date and booked date as dd/MM/yyyy, with an empty booked date when the room has
		// no appointment.
		List<List<String>> rows = workbook(() -> new ExportFittingDateCheckToExcel(), "Fitting Date Issues Report");
		assertEquals(List.of(
			List.of("UT1", "Utsurname", "Utbedroom", "10/05/2032", "12/05/2032"),
			List.of("UT1", "Utsurname", "Utlanding", "20/05/2032", "")), rowsWith(rows, 2, "Ut"));
	}

	@Test
	void roomPricesWorkbookListsTheRoomsWhoseRangesDoNotAddUpToTheirPrice() throws Exception {
		List<List<String>> rows = workbook(() -> new ExportRoomPriceCheckToExcel(), "Room Price Issues Report");
		// Room 1's row is expected to show its price 600 in column 3 and its range total 550 in
		// column 4; those cells are checked with contains rather than equals.
		List<List<String>> mine = rowsWith(rows, 0, "UT1");
		assertEquals(1, mine.size(), mine.toString());
		assertEquals("Utbedroom", mine.get(0).get(2));
		assertTrue(mine.get(0).get(3).contains("600") && mine.get(0).get(4).contains("550"), mine.toString());
	}

	@Test
	void contactDetailsExportWritesAnEmailOrMobilePerCustomer() throws Exception {
		// deleteOnExit removes the temporary CSV when the JVM ends.
		File file = File.createTempFile("contacts", ".csv");
		file.deleteOnExit();
		ExecutorService thread = Executors.newSingleThreadExecutor();
		// The export is constructed on its own thread; the test meanwhile waits for its dialog,
		// fills it on the event thread and then waits up to 60 seconds for the construction to
		// return.
		Future<Object> export = thread.submit(() -> new ExportCustomerContactDetailsToCSV());
		JDialog dialog = waitForDialog("Export Customer Contact Details");
		SwingUtilities.invokeAndWait(() -> {
			// The path goes into the dialog's first TextField, and the radio button whose label
			// contains "Email address or mobile" is chosen.
			find(dialog, com.welrira.textfields.TextField.class).setText(file.getPath());
			for (JRadioButton button : findAll(dialog, JRadioButton.class)) {
				if (button.getText().contains("Email address or mobile")) button.setSelected(true);
			}
			button(dialog, "Start").doClick();
		});
		export.get(60, TimeUnit.SECONDS);
		thread.shutdown();
		List<String> lines = Files.readAllLines(file.toPath());
		// 952001 gives its email and 952002 its mobile; 952003 has both, and the expected file
		// holds its mobile but not its email address.
		assertTrue(lines.contains("una@localhost") && lines.contains("07000 952002") && lines.contains("07000 952003"), lines.toString());
		assertFalse(lines.contains("ut952003@gmail.com"), lines.toString());
		// No error message may have been shown during the export.
		assertTrue(messages.isEmpty(), messages.toString());
	}

	@Test
	void secondDepositRemindersOpenDismissAndSnooze() throws Exception {
		// A one-element array lets the lambda run on the event thread hand the window back to the
		// test thread.
		SecondDepositReminder[] reminders = new SecondDepositReminder[1];
		// at start, for a user with the right, as Application does
		edt(() -> {
			reminders[0] = new SecondDepositReminder();
			reminders[0].refresh(false);
			// refresh(false) loads the jobs before the count is read; the window is shown only
			// when it has at least one job and is not yet visible.
			if (reminders[0].getNumberOfJobs() > 0 && !reminders[0].isVisible()) {
				reminders[0].show();
				reminders[0].requestFocus();
			}
		});
		SecondDepositReminder window = reminders[0];
		assertTrue(window.isVisible());
		TableModel model = (TableModel) get(window, "secondDepositReminderModel");
		// Column 1 holds the customer name; column 0 for Uma's job, whose appointment is 10 days
		// ahead, is expected to start with "In ".
		int uma = row(model, "Uma Utsurname"), ugo = row(model, "Ugo Utsurname");
		assertTrue(uma >= 0 && ugo >= 0 && ((String) model.getValueAt(uma, 0)).startsWith("In "), model.getValueAt(uma, 0) + "");
		// open the job
		edt(() -> call(window, "jobDetail", row(model, "Uma Utsurname")));
		JobDetails details = (JobDetails) get(window, "jobDetails");
		// The job opened from Uma's row is 952002.
		assertEquals(952002L, ((Job) get(details, "jobDetails")).getJobID());
		// dismiss the first, snooze the second for an hour
		edt(() -> {
			set(window, "selectedRow", row(model, "Uma Utsurname"));
			// selectedRow is set by reflection in place of a table click, then Dismiss acts on it;
			// Ugo's row is looked up again afterwards because removing Uma's row can move it.
			button(window, "Dismiss").doClick();
			set(window, "selectedRow", row(model, "Ugo Utsurname"));
			((javax.swing.JComboBox) get(window, "snoozeReminder")).setSelectedItem("1 hour");
			button(window, "Snooze").doClick();
		});
		// Dismissed and snoozed reminders both leave the model; on failure the recorded messages
		// are shown.
		assertEquals(-1, row(model, "Uma Utsurname"), messages.toString());
		assertEquals(-1, row(model, "Ugo Utsurname"), messages.toString());
		// Disposes the reminder's frame so it does not stay open for later tests.
		edt(() -> ((JFrame) get(window, "frame")).dispose());
	}

	// ---------------------------------------------------------------- helpers

	interface Utility {
		/**
		 * Returns Object so a constructor call can be submitted to an executor as a Callable.
		 */
		Object open() throws Exception;
	}

	/** Runs a check utility as a user does (Start, wait for the workbook) and returns the cell texts of the workbook written. */
	static List<List<String>> workbook(Utility utility, String title) throws Exception {
		// The list's size before the run is the index of the next temp file, so get(files) below
		// reads the workbook this check wrote, provided it adds exactly one file.
		int files = Params.tempFiles.size();
		ExecutorService thread = Executors.newSingleThreadExecutor();
		Future<Object> check = thread.submit(() -> utility.open());
		JDialog dialog = waitForDialog(title);
		// Start is clicked on the event thread, then the future is awaited for up to 60 seconds; a
		// longer run throws TimeoutException.
		SwingUtilities.invokeAndWait(() -> button(dialog, "Start").doClick());
		check.get(60, TimeUnit.SECONDS);
		thread.shutdown();
		File file = Params.tempFiles.get(files);
		List<List<String>> rows = new ArrayList<List<String>>();
		try (XSSFWorkbook workbook = new XSSFWorkbook(new FileInputStream(file))) {
			XSSFSheet sheet = workbook.getSheetAt(0);
			for (Row row : sheet) {
				List<String> cells = new ArrayList<String>();
				// Reads only the first sheet, every cell through getStringCellValue, so the checks
				// expect text cells; a numeric cell makes POI throw IllegalStateException.
				for (Cell cell : row) cells.add(cell.getStringCellValue());
				rows.add(cells);
			}
		}
		return rows;
	}

	/**
	 * Keeps rows whose cell at column starts with the given text; rows too short for the column
	 * and null cells are skipped.
	 */
	static List<List<String>> rowsWith(List<List<String>> rows, int column, String start) {
		List<List<String>> found = new ArrayList<List<String>>();
		for (List<String> row : rows) {
			if (row.size() > column && row.get(column) != null && row.get(column).startsWith(start)) found.add(row);
		}
		return found;
	}

	/**
	 * Looks the customer up in column 1 by exact name and returns -1 when absent, which the
	 * dismiss and snooze checks expect.
	 */
	static int row(TableModel model, String customerName) {
		for (int i = 0; i < model.getRowCount(); i++) {
			if (customerName.equals(model.getValueAt(i, 1))) return i;
		}
		return -1;
	}

	/**
	 * Polls the open windows every 50 ms, 200 times, for a showing JDialog with exactly this
	 * title: about ten seconds before it gives up.
	 */
	static JDialog waitForDialog(String title) throws Exception {
		for (int i = 0; i < 200; i++) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) return (JDialog) window;
			}
			Thread.sleep(50);
		}
		throw new Exception("no dialog " + title);
	}

	// Error messages are recorded and closed; other dialogs that open over the work (the exported file list, the
	// opened workbook's error when there is no application for it) are closed
	private static void answerMessages() {
		// Windows already handled are remembered so a dialog that is still closing is not answered
		// twice.
		List<Window> handled = new ArrayList<Window>();
		while (true) {
			try {
				Thread.sleep(100);
				for (Window window : Window.getWindows()) {
					if (!(window instanceof JDialog) || !window.isShowing() || handled.contains(window)) continue;
					JDialog dialog = (JDialog) window;
					JOptionPane pane = find(dialog, JOptionPane.class);
					if (pane != null) {
						handled.add(window);
						String message = String.valueOf(pane.getMessage());
						// These two texts are closed but never recorded, so they cannot fail an
						// assertion on messages.
						if (!message.startsWith("Failed to show URI") && !message.contains("not supported")) messages.add(message);
						// Setting the pane's value on the event thread closes its dialog with OK.
						SwingUtilities.invokeLater(() -> pane.setValue(JOptionPane.OK_OPTION));
					} else if ("Exported Files".equals(dialog.getTitle())) {
						handled.add(window);
						SwingUtilities.invokeLater(() -> dialog.dispose());
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns the first button in the component tree whose text is exactly this, or null.
	 */
	static AbstractButton button(Container container, String text) {
		for (AbstractButton button : findAll(container, AbstractButton.class)) {
			if (text.equals(button.getText())) return button;
		}
		return null;
	}

	static AbstractButton button(SecondDepositReminder window, String text) throws Exception {
		// The reminder keeps its widgets in a private JFrame field, so its buttons are searched
		// for in that frame's content pane.
		return button(((JFrame) get(window, "frame")).getContentPane(), text);
	}

	static <T> T find(Container container, Class<T> type) {
		List<T> all = findAll(container, type);
		return all.isEmpty() ? null : all.get(0);
	}

	/**
	 * Depth-first over the component tree: a match that is itself a Container is searched as well.
	 */
	static <T> List<T> findAll(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) found.add(type.cast(component));
			if (component instanceof Container) found.addAll(findAll((Container) component, type));
		}
		return found;
	}

	/**
	 * Looks only at fields declared on the runtime class itself; unlike the get in TasksTest it
	 * does not climb to superclasses.
	 */
	static Object get(Object object, String name) throws Exception {
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	static void set(Object object, String name, Object value) throws Exception {
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(object, value);
	}

	/**
	 * Takes the first declared method with this name and argument count, without checking
	 * parameter types, and rethrows the cause of an InvocationTargetException so callers see the
	 * method's own exception.
	 */
	static Object call(Object object, String name, Object... arguments) throws Exception {
		for (Method method : object.getClass().getDeclaredMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == arguments.length) {
				method.setAccessible(true);
				try {
					return method.invoke(object, arguments);
				} catch (InvocationTargetException e) {
					throw (Exception) e.getCause();
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	interface Body {
		void run() throws Exception;
	}

	/**
	 * A Runnable cannot pass on a checked exception, so the body's exception is caught into an
	 * array and rethrown on the calling thread once invokeAndWait returns.
	 */
	static void edt(Body body) throws Exception {
		Exception[] thrown = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				body.run();
			} catch (Exception e) {
				thrown[0] = e;
			}
		});
		if (thrown[0] != null) throw thrown[0];
	}
}

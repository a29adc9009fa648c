/*
 * Drives the appointment diaries and the booking dialog against the test database, reaching
 * private Swing components through reflection and checking both the diary model and the rows
 * written. setUp seeds two designers with per-weekday slot counts and one fitter. Each test opens
 * a diary on next week, books or finds an appointment through AppointmentDetails, saves it and
 * disposes the dialog. It then reads the result back with row and rowOf. Params holds the security
 * settings as static state shared by every test, so tests that log on reset them in finally blocks
 * and tearDown resets them once more.
 */
package com.welrira.customworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.welrira.textfields.LightDateField;

import java.awt.Window;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The design and survey / rectification / take-out appointment diaries and their appointments. */
class AppointmentsTest {

	// Employees, customers and addresses of these tests use IDs from 72100 on.
	private static final long DESIGNER1 = 72101;
	private static final long DESIGNER2 = 72102;
	private static final long FITTER = 72103;

	/**
	 * The fixed IDs are deleted before the inserts so that each run starts from the same rows,
	 * whatever an earlier run left behind.
	 */
	@BeforeAll
	static void setUp() throws Exception {
		TestDatabase.start();
		// Params.frame and Params.crystalReport are static, so one assignment here serves every
		// test in the class; they are set before any diary is built.
		Params.frame = new JFrame();
		Params.crystalReport = new CrystalReport();
		for (long id : new long[] {DESIGNER1, DESIGNER2, FITTER}) {
			TestDatabase.execute("delete from tblAppointmentConfiguration where EmployeeID = " + id);
			TestDatabase.execute("delete from tblHoliday where EmployeeID = " + id);
			TestDatabase.execute("delete from tblEmployee where ID = " + id);
		}
		TestDatabase.execute("insert into tblEmployee (ID, Forenames, Surname, Department, AppointmentColour)"
			+ " values (" + DESIGNER1 + ", 'Ada', 'Apptsweep', 1, 2)");
		TestDatabase.execute("insert into tblEmployee (ID, Forenames, Surname, Department, AppointmentColour)"
			+ " values (" + DESIGNER2 + ", 'Bea', 'Apptsweep', 1, 3)");
		TestDatabase.execute("insert into tblEmployee (ID, Forenames, Surname, Department)"
			+ " values (" + FITTER + ", 'Cal', 'Apptsweep', 3)");
		// The weekday counts run Monday to Sunday. Monday gets 30 slots for the first designer and
		// 25 for the second, which is where designDiaryShowsWeekSlotsAndHolidays gets its
		// at-least-55-rows check; Saturday and Sunday get none. The configuration ID is the
		// employee ID, so setUp's delete by EmployeeID also clears it.
		TestDatabase.execute("insert into tblAppointmentConfiguration (ID, EmployeeID, NumAppointmentsMon, NumAppointmentsTue,"
			+ " NumAppointmentsWed, NumAppointmentsThu, NumAppointmentsFri, NumAppointmentsSat, NumAppointmentsSun)"
			+ " values (" + DESIGNER1 + ", " + DESIGNER1 + ", 30, 4, 4, 4, 4, 0, 0)");
		TestDatabase.execute("insert into tblAppointmentConfiguration (ID, EmployeeID, NumAppointmentsMon, NumAppointmentsTue,"
			+ " NumAppointmentsWed, NumAppointmentsThu, NumAppointmentsFri, NumAppointmentsSat, NumAppointmentsSun)"
			+ " values (" + DESIGNER2 + ", " + DESIGNER2 + ", 25, 4, 4, 4, 4, 0, 0)");
	}

	/**
	 * Puts the security settings back to SYSTEM with security off, so test classes that run later
	 * in the same JVM do not inherit a logged-on user.
	 */
	@AfterAll
	static void tearDown() {
		Params.securityEnabled = false;
		Params.userID = "SYSTEM";
		Params.userName = null;
	}

	// The Monday of the week after this one, as the diary's "next week" shows it.
	private static Calendar nextMonday() throws Exception {
		// Steps back a day at a time to this week's Monday (no steps when today is a Monday) and
		// then adds seven. From a Wednesday, for example, it goes back two days and forward seven,
		// landing five days ahead.
		Calendar c = Params.getCurrentDate();
		while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
			c.add(Calendar.DAY_OF_MONTH, -1);
		}
		c.add(Calendar.DAY_OF_MONTH, 7);
		return c;
	}

	private static String text(Calendar c) {
		// Formats through a LightDateField set to the program's own display format, so expected
		// strings match the diary's text whatever date format Params holds.
		LightDateField d = new LightDateField();
		d.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		d.setDate(c);
		return d.getText();
	}

	static Object get(Object owner, String name) throws Exception {
		// Starts at the runtime class and walks up the superclasses until one declares the field.
		// A field in a subclass therefore hides one of the same name higher up. When no class
		// declares it, the NoSuchFieldException from the last lookup is rethrown.
		Class<?> c = owner.getClass();
		while (true) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
				if (c == null) throw e;
			}
		}
	}

	static Object call(Object owner, String name, Object... args) throws Exception {
		// Matches on name and argument count only, searching methods declared on the runtime class
		// itself and not inherited ones. When two methods share both, whichever reflection lists
		// first is called. The target's own exception is unwrapped from InvocationTargetException
		// so that assertThrows and getMessage see it directly.
		for (Method m : owner.getClass().getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				try {
					return m.invoke(owner, args);
				} catch (InvocationTargetException e) {
					throw (Exception)e.getCause();
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	static void onEdt(Runnable r) throws Exception {
		// invokeAndWait blocks until the runnable has run on the event thread, so passing an empty
		// runnable waits for every event queued before it.
		SwingUtilities.invokeAndWait(r);
	}

	/** Runs the action and closes the message dialogs it shows, returning their messages. */
	static List<String> closingMessages(ThrowingRunnable action) throws Exception {
		// messages is filled on the event thread by the timer and read only after the timer has
		// stopped.
		List<String> messages = new ArrayList<String>();
		// The Swing Timer fires on the event thread every 200 ms. It therefore finds dialogs only
		// while the action leaves that thread free to pump events, for example inside a modal
		// dialog's loop or while the test thread sleeps. Every showing JDialog is disposed,
		// whether or not it holds an option pane.
		Timer timer = new Timer(200, e -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					for (JOptionPane pane : findPanes(((JDialog)w).getContentPane())) {
						messages.add(String.valueOf(pane.getMessage()));
					}
					w.dispose();
				}
			}
		});
		timer.start();
		try {
			action.run();
		} finally {
			// Stopping in finally keeps the timer from outliving an action that throws and from
			// closing dialogs of later tests.
			timer.stop();
		}
		return messages;
	}

	private static List<JOptionPane> findPanes(java.awt.Container c) {
		// Depth-first search that collects JOptionPanes without descending into one it has already
		// found; other containers are searched recursively.
		List<JOptionPane> panes = new ArrayList<JOptionPane>();
		for (java.awt.Component child : c.getComponents()) {
			if (child instanceof JOptionPane) panes.add((JOptionPane)child);
			else if (child instanceof java.awt.Container) panes.addAll(findPanes((java.awt.Container)child));
		}
		return panes;
	}

	/**
	 * Unlike Runnable, this lets an action throw checked exceptions, which closingMessages passes
	 * on after stopping its timer.
	 */
	interface ThrowingRunnable {
		void run() throws Exception;
	}

	/** Opens the booking dialog on a diary cell as a double-click does and fills a new design appointment. */
	private static AppointmentDetails bookDesign(AppointmentDiary diary, int column, String time, String surname, String designer) throws Exception {
		// The second argument matches the diary type these design bookings are made in. Row 0 and
		// the column's date, taken from the diary model, go to add. The fields are then set
		// directly on the nested Appointment, Job and Customer components, without showing or
		// clicking anything.
		AppointmentDetails details = new AppointmentDetails(diary, 0);
		Object model = get(diary, "appointmentDiaryModel");
		String date = (String)call(model, "getColumnDate", column);
		details.add(0, column, date);
		Appointment appointment = (Appointment)get(details, "appointmentDetails");
		((JComboBox<?>)get(appointment, "appointmentTime")).setSelectedItem(time);
		// Both the customer's address and the job address are given a town, the only address field
		// these bookings fill.
		Job job = (Job)get(appointment, "job");
		Customer customer = (Customer)get(job, "customer");
		((javax.swing.text.JTextComponent)get(customer, "surname")).setText(surname);
		((javax.swing.text.JTextComponent)get(get(customer, "customerAddress"), "town")).setText("Apptsweep Town");
		((javax.swing.text.JTextComponent)get(get(job, "jobAddress"), "town")).setText("Apptsweep Town");
		((JComboBox<?>)get(job, "designer")).setSelectedItem(designer);
		// The dialog comes back unsaved; callers call actionSave and then dispose it.
		return details;
	}

	@Test
	void designDiaryShowsWeekSlotsAndHolidays() throws Exception {
		Calendar monday = nextMonday();
		Calendar friday = (Calendar)monday.clone();
		friday.add(Calendar.DAY_OF_MONTH, 4);
		// The holiday covers only next week's Friday. Its ID is the designer's ID, so the finally
		// block can remove it by that value.
		TestDatabase.execute("insert into tblHoliday (ID, EmployeeID, FromDate, ToDate, HolidayType) values (" + DESIGNER2 + ", "
			+ DESIGNER2 + ", DATE('" + String.format("%tF", friday) + "'), DATE('" + String.format("%tF", friday) + "'), 0)");
		try {
			// opened on a Monday: the new date picker shows that day already
			AppointmentDiary diary = new AppointmentDiary(0);
			Calendar thisMonday = nextMonday();
			thisMonday.add(Calendar.DAY_OF_MONTH, -7);
			// The picker's private selectedDate is set to this week's Monday before init, so the
			// diary opens on a known week whatever today's weekday is.
			Field selected = com.standbysoft.component.date.swing.JDatePicker.class.getDeclaredField("selectedDate");
			selected.setAccessible(true);
			selected.set(get(diary, "weekCommencing"), thisMonday.getTime());
			diary.init();
			Object model = get(diary, "appointmentDiaryModel");
			assertTrue((Integer)call(model, "getRowCount") >= 55);
			// One step forward moves to next week, so column 0 must now carry next Monday's date
			// in the diary's format.
			call(diary, "navigateForward");
			assertEquals(text(monday), call(model, "getColumnDate", 0));
			// slots of the Monday: the two designers' 30 and 25 give at least 55 rows, and the day header counts them
			assertTrue((Integer)call(model, "getRowCount") >= 55);
			// (?s) lets .* run across line breaks in the header, which must hold "Monday [n]" with
			// a bracketed count.
			assertTrue(((String)call(model, "getColumnName", 0)).matches("(?s).*Monday \\[\\d+\\].*"));
			// The holiday label lists only employees on holiday in the week shown. After stepping
			// back to a week without the Friday holiday, the second designer's name is gone.
			assertTrue(((JLabel)get(diary, "employeesOnHoliday")).getText().contains("Bea"));
			call(diary, "navigateBack");
			assertFalse(((JLabel)get(diary, "employeesOnHoliday")).getText().contains("Bea"));
		} finally {
			// Removed in finally so that a failed assertion does not leave the holiday to affect
			// other tests.
			TestDatabase.execute("delete from tblHoliday where ID = " + DESIGNER2);
		}
	}

	// The row of the diary column holding the appointment, -1 when it is not shown.
	private static int rowOf(AppointmentDiary diary, int column, long id) throws Exception {
		Object model = get(diary, "appointmentDiaryModel");
		// Compares each row's key, boxed as a Long, with the id and returns the first match.
		// getRowCount is read on every pass, so the scan follows the model as it stands at that
		// moment.
		for (int i = 0; i < (Integer)call(model, "getRowCount"); i++) {
			if (Long.valueOf(id).equals(call(model, "getKeyValueAt", i, column))) return i;
		}
		return -1;
	}

	private static AppointmentDiary diaryNextWeek(int diaryType) throws Exception {
		// init and find load the current week, and one step forward moves to next week. Column 0
		// is then next Monday, as designDiaryShowsWeekSlotsAndHolidays checks.
		AppointmentDiary diary = new AppointmentDiary(diaryType);
		diary.init();
		diary.find();
		call(diary, "navigateForward");
		return diary;
	}

	// Closes the dialog and lets its window events run before the test reads the database.
	private static void dispose(AppointmentDetails details) throws Exception {
		((JFrame)get(details, "dialog")).dispose();
		// The empty event-thread task waits for events the disposal queued, such as window-closed
		// handlers, before the caller's queries run.
		onEdt(() -> { });
	}

	/** The first row of a query as strings (trimmed), read on a statement of its own; null when there is no row. */
	static List<String> row(String query) throws Exception {
		// A statement of its own avoids disturbing result sets open on the program's statements.
		// Columns are counted from 1, only the first row is read, and trimming makes padded
		// character columns compare equal to plain strings.
		try (java.sql.Statement statement = DatabaseManager.db.createStatement(); ResultSet r = statement.executeQuery(query)) {
			if (!r.next()) return null;
			List<String> values = new ArrayList<String>();
			for (int i = 1; i <= r.getMetaData().getColumnCount(); i++) {
				String value = r.getString(i);
				values.add(value == null ? null : value.trim());
			}
			return values;
		}
	}

	// A user with the given access rights, logged on with security enabled.
	private static void logOn(String userID, String deleteDesign, String addLate) throws Exception {
		// Any earlier rows for the user ID are removed first, so a rerun replaces them. Rights are
		// stored as 'T' or 'F' strings. Params is switched only after the database rows exist, and
		// callers restore Params in finally.
		TestDatabase.execute("delete from tblAccessRights where UserID = '" + userID + "'");
		TestDatabase.execute("delete from tblUser where UserID = '" + userID + "'");
		TestDatabase.execute("insert into tblUser (UserID, UserName) values ('" + userID + "', '" + userID + " user')");
		TestDatabase.execute("insert into tblAccessRights (UserID, DeleteDesignAppointment, AddLateAppointments)"
			+ " values ('" + userID + "', '" + deleteDesign + "', '" + addLate + "')");
		Params.securityEnabled = true;
		Params.userID = userID;
		Params.userName = userID + " user";
	}

	@Test
	void bookMoveAndRecommendDesignAppointment() throws Exception {
		TestDatabase.execute("delete from tblCustomer where ID = 72104");
		// The recommending customer is recreated with AddressID 0 on each run.
		TestDatabase.execute("insert into tblCustomer (ID, Forenames, Surname, AddressID) values (72104, 'Rita', 'Recommender', 0)");
		AppointmentDiary diary = diaryNextWeek(0);
		AppointmentDetails details = bookDesign(diary, 1, "10:00", "Apptsweep Booked", "Ada Apptsweep");
		Appointment appointment = (Appointment)get(details, "appointmentDetails");
		// Calling showCustomer directly stands in for the customer picker, which fills the
		// recommended-by field with the customer's forenames and surname.
		appointment.showCustomer(72104L);		// ChooseCustomer's callback
		assertEquals("Rita Recommender", ((javax.swing.text.JTextComponent)get(appointment, "recommendedBy")).getText().trim());
		details.actionSave();
		dispose(details);
		// appointmentID is read only after actionSave, once the save has filled it in.
		long id = (Long)get(details, "appointmentID");
		// The expected values are, in order: appointment type 0 as booked in the design diary, the
		// recommending customer, the first designer, the job type for a live appointment, and the
		// surname typed in.
		assertEquals(List.of("0", "72104", String.valueOf(DESIGNER1), String.valueOf(Job.type_LIVE_APPOINTMENT), "Apptsweep Booked"),
			row("select a.Type, a.RecommendedByCustomerID, j.DesignerEmployeeID, j.Type, c.Surname from tblAppointment a,"
				+ " tblJob j, tblCustomer c where a.JobID = j.ID and j.CustomerID = c.ID and a.ID = " + id));
		// Column 1 is next Tuesday, the column the booking was made in.
		assertTrue(rowOf(diary, 1, id) >= 0);

		// moved to the Wednesday at 11:30 from the diary cell
		AppointmentDetails edit = new AppointmentDetails(diary, 0);
		// find takes the row and column the appointment shows in plus its ID, as opening a diary
		// cell does.
		edit.find(rowOf(diary, 1, id), 1, id);
		appointment = (Appointment)get(edit, "appointmentDetails");
		Calendar wednesday = nextMonday();
		wednesday.add(Calendar.DAY_OF_MONTH, 2);
		((com.standbysoft.component.date.swing.JDatePicker)get(appointment, "appointmentDate")).setSelectedDate(wednesday.getTime());
		((JComboBox<?>)get(appointment, "appointmentTime")).setSelectedItem("11:30");
		edit.actionSave();
		dispose(edit);
		// After the move the Tuesday column no longer holds the appointment, and column 2
		// (Wednesday) does.
		assertEquals(-1, rowOf(diary, 1, id));
		assertTrue(rowOf(diary, 2, id) >= 0);
		// The expected timestamp has seconds set to zero; "%tF %<tT.0" formats the date, then
		// 11:30:00.0, the text expected back from the database.
		wednesday.set(Calendar.HOUR_OF_DAY, 11);
		wednesday.set(Calendar.MINUTE, 30);
		wednesday.set(Calendar.SECOND, 0);
		assertEquals(String.format("%tF %<tT.0", wednesday), row("select AppointmentDateTime from tblAppointment where ID = " + id).get(0));
	}

	@Test
	void okOnANewAppointmentSavesItOnceWithoutAskingAgain() throws Exception {
		AppointmentDiary diary = diaryNextWeek(0);
		AppointmentDetails details = bookDesign(diary, 1, "16:00", "Apptsweep Okay", "Ada Apptsweep");
		// The surname component is reached through the appointment, its job and the job's
		// customer.
		Object surname = get(get(get(get(details, "appointmentDetails"), "job"), "customer"), "surname");
		javax.swing.JButton okay = (javax.swing.JButton)get(details, "okay");
		// Every dialog shown while Ok is handled is closed and recorded, so an empty list shows
		// that no question or message appeared.
		List<String> asked = closingMessages(() -> {
			onEdt(() -> {
				JobsTest.leave(surname);
				okay.doClick();
			});
			// The second event-thread wait lets events queued by the click run, and the 500 ms
			// sleep gives the 200 ms timer at least two passes.
			onEdt(() -> { });
			Thread.sleep(500);
		});
		assertEquals("[]", asked.toString());
		// The dialog is no longer displayable, meaning Ok disposed it after saving.
		assertFalse(((JFrame)get(details, "dialog")).isDisplayable());
		// A count of exactly 1 shows the booking was written once.
		assertEquals("1", row("select count(*) from tblAppointment a, tblJob j, tblCustomer c where a.JobID = j.ID"
			+ " and j.CustomerID = c.ID and c.Surname = 'Apptsweep Okay'").get(0));
	}

	@Test
	void lateAppointmentsAndHolidayClashes() throws Exception {
		// Thursday is column 3 of next week.
		Calendar thursday = nextMonday();
		thursday.add(Calendar.DAY_OF_MONTH, 3);
		String day = String.format("%tF", thursday);
		// An existing rules row is saved and restored afterwards; when there is none, one is
		// inserted and then deleted.
		boolean rules = row("select 0 from tblLateAppointmentRules where ID = 1") != null;
		String[] old = new String[2];
		if (rules) {
			List<String> values = row("select CutOffTimeThu, NumAppointmentsThu from tblLateAppointmentRules where ID = 1");
			old[0] = values.get(0);
			old[1] = values.get(1);
			// A cut-off of 18:00 with zero Thursday late slots makes the 19:00 booking late with
			// none allowed.
			TestDatabase.execute("update tblLateAppointmentRules set CutOffTimeThu = '18:00', NumAppointmentsThu = 0 where ID = 1");
		} else {
			TestDatabase.execute("insert into tblLateAppointmentRules (ID, CutOffTimeThu, NumAppointmentsThu) values (1, '18:00', 0)");
		}
		TestDatabase.execute("insert into tblHoliday (ID, EmployeeID, FromDate, ToDate, HolidayType) values (" + DESIGNER1 + ", "
			+ DESIGNER1 + ", DATE('" + day + "'), DATE('" + day + "'), 0)");
		try {
			// The user has neither the delete right nor the late-appointment right.
			logOn("APPTLATE", "F", "F");
			AppointmentDiary diary = diaryNextWeek(0);
			List<AppointmentDetails> opened = new ArrayList<AppointmentDetails>();
			// choosing a designer who is on holiday that day warns
			List<String> warnings = closingMessages(() -> opened.add(bookDesign(diary, 3, "19:00", "Apptsweep Late", "Ada Apptsweep")));
			assertTrue(warnings.toString().contains("Ada Apptsweep is on holiday on " + text(thursday)), warnings.toString());
			// after the cut-off, without the right to add late appointments: refused
			AppointmentDetails details = opened.get(0);
			// Without the late right, actionSave throws and no appointment for the surname is
			// written.
			Exception refused = assertThrows(Exception.class, details::actionSave);
			assertEquals("There are no late appointments allowed (after 18:00) on " + text(thursday), refused.getMessage());
			assertEquals("0", row("select count(*) from tblAppointment a, tblJob j, tblCustomer c where a.JobID = j.ID"
				+ " and j.CustomerID = c.ID and c.Surname = 'Apptsweep Late'").get(0));
			// with the right it is booked
			TestDatabase.execute("update tblAccessRights set AddLateAppointments = 'T' where UserID = 'APPTLATE'");
			details.actionSave();
			dispose(details);
			assertTrue(rowOf(diary, 3, (Long)get(details, "appointmentID")) >= 0);
		} finally {
			// Security is reset here and not only in tearDown, so the remaining tests in this
			// class run as SYSTEM.
			Params.securityEnabled = false;
			Params.userID = "SYSTEM";
			Params.userName = null;
			TestDatabase.execute("delete from tblHoliday where ID = " + DESIGNER1);
			if (rules) {
				// A null cut-off is written back as SQL null. The count is placed in the statement
				// unquoted.
				TestDatabase.execute("update tblLateAppointmentRules set CutOffTimeThu = " + (old[0] == null ? "null" : "'" + old[0] + "'")
					+ ", NumAppointmentsThu = " + old[1] + " where ID = 1");
			} else {
				TestDatabase.execute("delete from tblLateAppointmentRules where ID = 1");
			}
		}
	}

	@Test
	void surveyRectificationTakeOutDiary() throws Exception {
		// Earlier rows with these fixed IDs are removed before the address, customer, job and
		// rectification type are recreated.
		TestDatabase.execute("delete from tblJob where ID = 72110");
		TestDatabase.execute("delete from tblCustomer where ID = 72110");
		TestDatabase.execute("delete from tblRectificationType where ID = 7210");
		TestDatabase.execute("delete from tblAddress where ID = 72110");
		TestDatabase.execute("insert into tblAddress (ID, Line1, Town) values (72110, '1 Survey Road', 'Apptsweep Town')");
		TestDatabase.execute("insert into tblCustomer (ID, Forenames, Surname, AddressID) values (72110, 'Sam', 'Surveyed', 72110)");
		TestDatabase.execute("insert into tblJob (ID, CustomerID, AddressID, DesignerEmployeeID, Type, Reference)"
			+ " values (72110, 72110, 72110, " + DESIGNER2 + ", " + Job.type_LIVE_JOB + ", 'AS72110')");
		TestDatabase.execute("insert into tblRectificationType (ID, Name) values (7210, 'Apptsweep hinge')");
		// Diary type 2 is used throughout this test, both for the diary and for each
		// AppointmentDetails.
		AppointmentDiary diary = diaryNextWeek(2);
		String[] types = {"Survey", "Rectification"};
		long[] ids = new long[2];
		// The first pass books a survey and the second a rectification, both at 14:00 next Tuesday
		// for the fitter.
		for (int i = 0; i < 2; i++) {
			AppointmentDetails details = new AppointmentDetails(diary, 2);
			details.add(0, 1, (String)call(get(diary, "appointmentDiaryModel"), "getColumnDate", 1));
			Appointment appointment = (Appointment)get(details, "appointmentDetails");
			((Job)get(appointment, "job")).showJob(72110L);		// ChooseJob's callback
			((JComboBox<?>)get(appointment, "surveyRectificationTakeOutAppointmentType")).setSelectedItem(types[i]);
			((JComboBox<?>)get(appointment, "appointmentTime")).setSelectedItem("14:00");
			((JComboBox<?>)get(appointment, "allocatedToEmployee")).setSelectedItem("Cal Apptsweep");
			// The rectification's first save is refused until a rectification type is selected.
			if (i == 1) {
				// a rectification needs its type
				assertEquals("Select a rectification type", assertThrows(Exception.class, details::actionSave).getMessage());
				((JComboBox<?>)get(appointment, "rectificationType")).setSelectedItem("Apptsweep hinge");
			}
			details.actionSave();
			dispose(details);
			ids[i] = (Long)get(details, "appointmentID");
		}
		// The survey row should hold type 2, the fitter, the job and a rectification type of 0.
		// The rectification row should hold type 3 and type 7210.
		assertEquals(List.of("2", String.valueOf(FITTER), "72110", "0"),
			row("select Type, AllocatedToEmployeeID, JobID, RectificationTypeID from tblAppointment where ID = " + ids[0]));
		assertEquals(List.of("3", "7210"), row("select Type, RectificationTypeID from tblAppointment where ID = " + ids[1]));
		assertTrue(rowOf(diary, 1, ids[0]) >= 0 && rowOf(diary, 1, ids[1]) >= 0);
		// the type check boxes filter the diary
		((javax.swing.JCheckBox)get(diary, "showRectification")).doClick();
		assertTrue(rowOf(diary, 1, ids[0]) >= 0);
		assertEquals(-1, rowOf(diary, 1, ids[1]));
	}

	@Test
	void appointmentOfAFitterMovedToAnotherDepartmentStillOpens() throws Exception {
		TestDatabase.execute("delete from tblAppointment where ID = 72120");
		TestDatabase.execute("delete from tblEmployee where ID = 72120");
		// The fitter is created in department 3 and moved to department 1 only after the
		// appointment exists.
		TestDatabase.execute("insert into tblEmployee (ID, Forenames, Surname, Department) values (72120, 'Moe', 'Apptsweep', 3)");
		// The appointment is dated now, with job 0.
		TestDatabase.execute("insert into tblAppointment (ID, Type, AppointmentDateTime, AllocatedToEmployeeID, JobID)"
			+ " values (72120, 2, CURRENT_TIMESTAMP, 72120, 0)");
		TestDatabase.execute("update tblEmployee set Department = 1 where ID = 72120");
		AppointmentDiary diary = diaryNextWeek(2);
		AppointmentDetails details = new AppointmentDetails(diary, 2);
		// Row 0 and column 1 of next week are passed even though the appointment is dated today.
		// The dialog opens on ID 72120 and the stored appointment.
		details.find(0, 1, 72120);
		// An allocated employee who is no longer in the fitters' department leaves the combo on
		// its empty item, and the dialog still opens.
		assertEquals("", ((JComboBox<?>)get(get(details, "appointmentDetails"), "allocatedToEmployee")).getSelectedItem());
		dispose(details);
	}

	@Test
	void deleteAppointmentNeedsTheRight() throws Exception {
		AppointmentDiary diary = diaryNextWeek(0);
		// Booked in column 4, next Friday.
		AppointmentDetails booking = bookDesign(diary, 4, "09:30", "Apptsweep Deleted", "Bea Apptsweep");
		booking.actionSave();
		dispose(booking);
		long id = (Long)get(booking, "appointmentID");
		// The job ID is read before the delete so that the job's type can be checked afterwards.
		long jobID = Long.parseLong(row("select JobID from tblAppointment where ID = " + id).get(0));
		try {
			// This user may add late appointments but may not delete design appointments.
			logOn("APPTNODEL", "F", "T");
			AppointmentDetails details = new AppointmentDetails(diary, 0);
			details.find(rowOf(diary, 4, id), 4, id);
			// Without the delete right the Delete button is disabled.
			assertFalse(((javax.swing.JButton)get(details, "delete")).isEnabled());
			dispose(details);

			logOn("APPTDEL", "T", "T");
			details = new AppointmentDetails(diary, 0);
			details.find(rowOf(diary, 4, id), 4, id);
			assertTrue(((javax.swing.JButton)get(details, "delete")).isEnabled());
			call(details, "deleteAction");		// the Delete button after "Yes"
			// Waits for events the deletion queued before the diary and the database are read.
			onEdt(() -> { });
		} finally {
			Params.securityEnabled = false;
			Params.userID = "SYSTEM";
			Params.userName = null;
		}
		// A null row means the appointment row is gone.
		assertEquals(null, row("select 0 from tblAppointment where ID = " + id));
		assertEquals(-1, rowOf(diary, 4, id));
		assertEquals("2", row("select Type from tblJob where ID = " + jobID).get(0));	// the lead's job is cancelled
	}

	@Test
	void printPreviewOfADiaryWeek() throws Exception {
		AppointmentDiary diary = diaryNextWeek(0);
		// Booked in column 0, next Monday, for the second designer, whose appointment colour is 3.
		AppointmentDetails booking = bookDesign(diary, 0, "15:00", "Apptsweep Printed", "Bea Apptsweep");
		booking.actionSave();
		dispose(booking);
		long id = (Long)get(booking, "appointmentID");
		// The diary row is kept because the report cell is looked up by this RowID and column 0.
		int row = rowOf(diary, 0, id);
		// another appointment of the week, deleted from its cell, is not printed
		AppointmentDetails dropped = bookDesign(diary, 2, "14:30", "Apptsweep Dropped", "Bea Apptsweep");
		dropped.actionSave();
		dispose(dropped);
		long droppedID = (Long)get(dropped, "appointmentID");
		AppointmentDetails details = new AppointmentDetails(diary, 0);
		details.find(rowOf(diary, 2, droppedID), 2, droppedID);
		call(details, "deleteAction");
		onEdt(() -> { });
		// Each preview adds one report ID to the shared Params list; lastElement is the newest
		// one.
		int before = Params.tempDiaryReportIDs.size();
		diary.printPreview();
		assertEquals(before + 1, Params.tempDiaryReportIDs.size());
		long reportID = Params.tempDiaryReportIDs.lastElement();
		// No cell of the report mentions the deleted booking.
		assertEquals("0", row("select count(*) from tblDiaryReport where ID = " + reportID
			+ " and AppointmentSummary like '%Apptsweep Dropped%'").get(0));
		List<String> cell = row("select AppointmentSummary, AppointmentColour from tblDiaryReport where ID = " + reportID
			+ " and RowID = " + row + " and ColumnID = 0");
		assertTrue(cell.get(0).contains("Apptsweep Printed"), cell.get(0));
		assertEquals("3", cell.get(1));		// Bea's appointment colour
		ReportViewerFrame viewer = null;
		// The last showing ReportViewerFrame found is taken, and it is disposed so later tests do
		// not find it.
		for (Window w : Window.getWindows()) {
			if (w instanceof ReportViewerFrame && w.isShowing()) viewer = (ReportViewerFrame)w;
		}
		assertNotNull(viewer);
		viewer.dispose();
	}
}

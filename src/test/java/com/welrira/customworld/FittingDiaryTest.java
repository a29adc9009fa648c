/*
 * Tests the fitting diary's week view and the appointment rules behind it against the test
 * database, using the reflection and event-thread helpers of AppointmentsTest. setUp first deletes
 * what earlier runs left, dependent rows before the rows they point at. It then inserts two
 * fitters, one live job with two rooms, each room with its own fitter, and one room of a second
 * job. book drives AppointmentDetails the way a double-click on a free cell does: it ticks the
 * named room, sets the duration in days, saves, and disposes the dialog. In the diary, column 0 is
 * the fitter and each day has two half-day columns from Monday AM, so column 1 is Monday AM,
 * column 6 Wednesday PM, column 9 Friday AM and column 13 Sunday AM.
 */
package com.welrira.customworld;

import static com.welrira.customworld.AppointmentsTest.call;
import static com.welrira.customworld.AppointmentsTest.get;
import static com.welrira.customworld.AppointmentsTest.onEdt;
import static com.welrira.customworld.AppointmentsTest.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.standbysoft.component.date.swing.JDatePicker;

/** The Appointments > Fitting screen: fitters' rows, fitting appointments across their half days, deletion and print. */
class FittingDiaryTest {

	// Employees, customers, addresses and jobs of these tests use IDs from 72200 on.
	private static final long FITTER1 = 72201;
	private static final long FITTER2 = 72202;
	/**
	 * Also used as the ID of the job's customer and address.
	 */
	private static final long JOB = 72210;
	private static final long OTHER_JOB = 72211;		// a job whose kitchen Fred also fits
	private static final long OTHER_FITTING = 72212;
	private static final long SURVEYS = 72230;			// 72230 to 72270
	private static final long DESIGNER = 72280;
	private static final long HOLIDAY = 72281;

	/**
	 * The frame and report generator are replaced on every run, because printing and the report
	 * viewer need them.
	 */
	@BeforeAll
	static void setUp() throws Exception {
		TestDatabase.start();
		Params.frame = new JFrame();
		Params.crystalReport = new CrystalReport();
		TestDatabase.execute("delete from tblAppointmentJobRoom where JobID = " + JOB);
		TestDatabase.execute("delete from tblAppointment where JobID = " + JOB);
		TestDatabase.execute("delete from tblJobRoomFitter where JobID = " + JOB);
		TestDatabase.execute("delete from tblJobRoom where JobID = " + JOB);
		TestDatabase.execute("delete from tblJob where ID = " + JOB);
		TestDatabase.execute("delete from tblCustomer where ID = " + JOB);
		TestDatabase.execute("delete from tblAddress where ID = " + JOB);
		TestDatabase.execute("delete from tblEmployee where ID in (" + FITTER1 + ", " + FITTER2 + ")");
		TestDatabase.execute("delete from tblAppointmentJobRoom where JobID = " + OTHER_JOB);
		TestDatabase.execute("delete from tblAppointment where ID = " + OTHER_FITTING);
		TestDatabase.execute("delete from tblAppointment where ID between " + SURVEYS + " and " + (SURVEYS + 40));
		TestDatabase.execute("delete from tblJobRoomFitter where JobID = " + OTHER_JOB);
		TestDatabase.execute("delete from tblJobRoom where JobID = " + OTHER_JOB);
		TestDatabase.execute("delete from tblAppointmentConfiguration where EmployeeID = " + DESIGNER);
		// the second fitter comes first in the fitting diary
		TestDatabase.execute("insert into tblEmployee (ID, Forenames, Surname, Department, FittingDiarySeqNo)"
			+ " values (" + FITTER1 + ", 'Fred', 'Fitsweep', 3, 2)");
		TestDatabase.execute("insert into tblEmployee (ID, Forenames, Surname, Department, FittingDiarySeqNo)"
			+ " values (" + FITTER2 + ", 'Gina', 'Fitsweep', 3, 1)");
		TestDatabase.execute("insert into tblAddress (ID, Line1, Town) values (" + JOB + ", '2 Fitting Lane', 'Fitsweepton')");
		TestDatabase.execute("insert into tblCustomer (ID, Forenames, Surname, AddressID) values (" + JOB + ", 'Hal', 'Fitted', " + JOB + ")");
		TestDatabase.execute("insert into tblJob (ID, CustomerID, AddressID, Type, Reference) values (" + JOB + ", " + JOB + ", " + JOB
			+ ", " + Job.type_LIVE_JOB + ", 'FS72210')");
		TestDatabase.execute("insert into tblJobRoom (JobID, ID, Name) values (" + JOB + ", 1, 'Bedroom')");
		TestDatabase.execute("insert into tblJobRoom (JobID, ID, Name) values (" + JOB + ", 2, 'Study')");
		// Each room of the job has its own fitter, so a booking ticks the room that belongs to the
		// fitter whose row is booked.
		TestDatabase.execute("insert into tblJobRoomFitter (JobID, RoomID, FitterEmployeeID) values (" + JOB + ", 1, " + FITTER1 + ")");
		TestDatabase.execute("insert into tblJobRoomFitter (JobID, RoomID, FitterEmployeeID) values (" + JOB + ", 2, " + FITTER2 + ")");
		// The first fitter also fits this kitchen; the weekend conflict test books against it.
		TestDatabase.execute("insert into tblJobRoom (JobID, ID, Name) values (" + OTHER_JOB + ", 1, 'Kitchen')");
		TestDatabase.execute("insert into tblJobRoomFitter (JobID, RoomID, FitterEmployeeID) values (" + OTHER_JOB + ", 1, " + FITTER1 + ")");
	}

	/**
	 * init shows the current week, and navigate(7) moves it on one week. That is the week the
	 * booking assertions rebuild as this Monday plus 7 days.
	 */
	private static FittingDiary diaryNextWeek() throws Exception {
		FittingDiary diary = new FittingDiary();
		diary.init();
		call(diary, "navigate", 7);
		return diary;
	}

	private static AbstractTableModel model(FittingDiary diary) throws Exception {
		return (AbstractTableModel)get(diary, "fittingDiaryModel");
	}

	/**
	 * Returns -1 when no row belongs to the employee.
	 */
	private static int rowOf(FittingDiary diary, long employeeID) throws Exception {
		AbstractTableModel model = model(diary);
		for (int row = 0; row < model.getRowCount(); row++) {
			if ((Long)call(model, "getRowEmployeeID", row) == employeeID) return row;
		}
		return -1;
	}

	// The appointment ID in a diary cell, 0 when the cell is free.
	private static long idAt(FittingDiary diary, int row, int column) throws Exception {
		// getAppointmentAt returns null for a free cell.
		Object appointment = call(model(diary), "getAppointmentAt", row, column);
		return appointment == null ? 0 : (Long)call(appointment, "getID");
	}

	/** Books a fitting of the room on the empty cell, as a double-click on it does, and saves it. */
	private static long book(FittingDiary diary, long fitter, int column, String room, float days) throws Exception {
		AbstractTableModel model = model(diary);
		int row = rowOf(diary, fitter);
		AppointmentDetails details = new AppointmentDetails(diary, Appointment.diaryType_FITTING);
		// add gets the fitter's row and column, plus the date and AM/PM strings the model gives
		// for that column, as the double-click handler would pass them.
		details.add(row, column, (String)call(model, "getColumnDate", column), (String)call(model, "getColumnAMPM", column), fitter);
		Appointment appointment = (Appointment)get(details, "appointmentDetails");
		((Job)get(appointment, "job")).showJob(JOB);		// ChooseJob's callback
		AbstractTableModel rooms = (AbstractTableModel)get(get(appointment, "fittingAppointmentRooms"), "fittingAppointmentRoomsModel");
		for (int i = 0; i < rooms.getRowCount(); i++) {
			// Column 1 of the rooms model holds the room name and column 0 the tick that puts the
			// room in the appointment.
			if (room.equals(rooms.getValueAt(i, 1))) rooms.setValueAt(Boolean.TRUE, i, 0);
		}
		((JSpinner)get(appointment, "appointmentDuration")).setValue(Float.valueOf(days));
		try {
			details.actionSave();
		} finally {
			((JFrame)get(details, "dialog")).dispose();
			onEdt(() -> { });
		}
		return (Long)get(details, "appointmentID");
	}

	@Test
	void bookingShowsInTheDiaryRows() throws Exception {
		FittingDiary diary = diaryNextWeek();
		int gina = rowOf(diary, FITTER2);
		int fred = rowOf(diary, FITTER1);
		// The second fitter's lower sequence number puts that fitter's row above the first
		// fitter's.
		assertTrue(gina >= 0 && fred > gina, "fitters in fitting diary order");
		// a two-day fitting of the bedroom from Monday AM, a one-day fitting of the study from Wednesday PM
		long bedroom = book(diary, FITTER1, 1, "Bedroom", 2.0f);
		long study = book(diary, FITTER2, 6, "Study", 1.0f);

		// Two days from Monday AM fill four half days, columns 1 to 4, so Wednesday AM (column 5)
		// stays free. One day from Wednesday PM fills columns 6 and 7, ending at Thursday AM, so
		// column 8 stays free.
		for (int column = 1; column <= 4; column++) {
			assertEquals(bedroom, idAt(diary, fred, column));
		}
		assertEquals(0, idAt(diary, fred, 5));
		assertEquals(0, idAt(diary, gina, 5));
		assertEquals(study, idAt(diary, gina, 6));
		assertEquals(study, idAt(diary, gina, 7));
		assertEquals(0, idAt(diary, gina, 8));
		assertTrue(String.valueOf(model(diary).getValueAt(fred, 1)).contains("Fitted"));

		// Steps back to this week's Monday and adds 7 days, giving the Monday of the displayed
		// week, which must be stored as the room's FittingDate.
		Calendar monday = Params.getCurrentDate();
		while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) monday.add(Calendar.DAY_OF_MONTH, -1);
		monday.add(Calendar.DAY_OF_MONTH, 7);
		assertEquals(List.of("1", String.valueOf(FITTER1), "2.0"),
			row("select Type, DiaryRowEmployeeID, Duration from tblAppointment where ID = " + bedroom));
		assertEquals(List.of(String.format("%tF", monday), "2.0"),
			row("select FittingDate, NumberOfFittingDays from tblJobRoom r, tblAppointmentJobRoom a"
				+ " where a.JobID = r.JobID and a.RoomID = r.ID and a.AppointmentID = " + bedroom));

		// the week after has none of them; back again they are shown
		call(diary, "navigate", 7);
		assertEquals(0, idAt(diary, rowOf(diary, FITTER1), 1));
		call(diary, "navigate", -7);
		assertEquals(bedroom, idAt(diary, rowOf(diary, FITTER1), 1));
		assertEquals(study, idAt(diary, rowOf(diary, FITTER2), 6));
	}

	@Test
	void deleteFittingAppointment() throws Exception {
		FittingDiary diary = diaryNextWeek();
		// A half day at column 9 fills only Friday AM.
		long id = book(diary, FITTER2, 9, "Study", 0.5f);
		int row = rowOf(diary, FITTER2);
		assertEquals(id, idAt(diary, row, 9));
		AppointmentDetails details = new AppointmentDetails(diary, Appointment.diaryType_FITTING);
		details.find(row, 9, id);
		// The cell must be free again once the appointment and its room links are gone.
		call(details, "deleteAction");		// the Delete button after "Yes"
		onEdt(() -> { });
		assertNull(row("select 0 from tblAppointment where ID = " + id));
		assertNull(row("select 0 from tblAppointmentJobRoom where AppointmentID = " + id));
		assertEquals(0, idAt(diary, rowOf(diary, FITTER2), 9));
	}

	@Test
	void diaryReportRows() throws Exception {
		FittingDiary diary = diaryNextWeek();
		// The report's first row must hold the first fitter's name, split into forename and
		// surname rather than ID or row.
		long id = book(diary, FITTER1, 13, "Bedroom", 0.5f);		// Sunday AM
		int row = rowOf(diary, FITTER1);
		assertEquals(id, idAt(diary, row, 13));
		int before = Params.tempDiaryReportIDs.size();
		diary.printPreview();
		assertEquals(before + 1, Params.tempDiaryReportIDs.size());
		long reportID = Params.tempDiaryReportIDs.lastElement();
		// The report row number is the diary row. ColumnID 0 holds the fitter's name and the
		// report has one column per day, so Sunday is ColumnID 7, not diary column 13.
		assertEquals(List.of("Fred Fitsweep"), row("select AppointmentSummary from tblDiaryReport where ID = " + reportID
			+ " and RowID = " + row + " and ColumnID = 0"));
		String sunday = row("select AppointmentSummary from tblDiaryReport where ID = " + reportID + " and RowID = " + row + " and ColumnID = 7").get(0);
		assertTrue(sunday.startsWith("AM: ") && sunday.contains("Fitted"), sunday);
		for (java.awt.Window w : java.awt.Window.getWindows()) {
			if (w instanceof ReportViewerFrame) w.dispose();
		}
	}

	@Test
	void weekNumberBeyondTheYearGoesToItsLastWeek() throws Exception {
		FittingDiary diary = new FittingDiary();
		diary.init();
		JDatePicker weekCommencing = (JDatePicker)get(diary, "weekCommencing");
		JTextField weekNumber = (JTextField)get(diary, "weekNumber");
		Calendar shown = Calendar.getInstance();
		shown.setTime(weekCommencing.getSelectedDate());
		// week 60 and Enter, as typed in the week no. field
		assertTimeoutPreemptively(Duration.ofSeconds(20), () -> onEdt(() -> {
			weekNumber.setText("60");
			KeyEvent enter = new KeyEvent(weekNumber, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, '\n');
			for (KeyListener l : weekNumber.getKeyListeners()) l.keyTyped(enter);		// the field is not on screen, so not given key events
		}));
		// the Monday on or before today's weekday in the year's last week
		Calendar last = Params.getCurrentDate();
		// The expected date keeps today's weekday, moves to the displayed year and its highest
		// week number, and then steps back to a Monday.
		last.set(Calendar.YEAR, shown.get(Calendar.YEAR));
		last.set(Calendar.WEEK_OF_YEAR, last.getActualMaximum(Calendar.WEEK_OF_YEAR));
		while (last.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) last.add(Calendar.DAY_OF_MONTH, -1);
		assertEquals(String.format("%tF", last), String.format("%tF", weekCommencing.getSelectedDate()));
	}

	@Test
	void fittingOverTheWeekendConflictsOnMonday() throws Exception {
		FittingDiary diary = diaryNextWeek();
		// Moving 14 more days from next week shows the week three weeks on. Its following Monday
		// is this Monday plus 28 days.
		call(diary, "navigate", 14);		// three weeks on
		Calendar monday = Params.getCurrentDate();
		while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) monday.add(Calendar.DAY_OF_MONTH, -1);
		monday.add(Calendar.DAY_OF_MONTH, 28);
		// Fred fits the other job's kitchen all the Monday after that week
		TestDatabase.execute("insert into tblAppointment (ID, JobID, Type, AppointmentDateTime, Duration) values (" + OTHER_FITTING + ", "
			+ OTHER_JOB + ", 1, TIMESTAMP('" + String.format("%tF", monday) + " 09:00:00'), 1)");
		TestDatabase.execute("insert into tblAppointmentJobRoom (AppointmentID, JobID, RoomID) values (" + OTHER_FITTING + ", " + OTHER_JOB + ", 1)");
		// two days from Friday AM without Saturday and Sunday end on that Monday
		Exception e = assertThrows(Exception.class, () -> book(diary, FITTER1, 9, "Bedroom", 2.0f));
		assertEquals("This appointment conflicts with another appointment for fitter: " + Params.formatName("", "Fred", "Fitsweep"), e.getMessage());
	}

	@Test
	void surveyDiaryShowsMoreAppointmentsThanRows() throws Exception {
		// 41 surveys on Monday 1 February 2094, one more than the diary's 40 rows
		for (long id = SURVEYS; id <= SURVEYS + 40; id++) {
			TestDatabase.execute("insert into tblAppointment (ID, Type, AppointmentDateTime) values (" + id + ", 2, TIMESTAMP('2094-02-01 09:00:00'))");
		}
		AppointmentDiary diary = new AppointmentDiary(2);
		diary.init();
		((JDatePicker)get(diary, "weekCommencing")).setSelectedDate(new GregorianCalendar(2094, Calendar.FEBRUARY, 1).getTime());
		Object model = get(diary, "appointmentDiaryModel");
		Set<Object> shown = new HashSet<Object>();
		// Collects the distinct keys in column 0 over every row. All 41 must appear, so no
		// appointment of the day is dropped when there are more than the rows.
		for (int row = 0; row < (Integer)call(model, "getRowCount"); row++) {
			Object id = call(model, "getKeyValueAt", row, 0);
			if (id != null) shown.add(id);
		}
		assertEquals(41, shown.size());
	}

	@Test
	void holidayEndingOnMondayConfiguresItsLastWeek() throws Exception {
		// a designer with three appointments on weekdays of 2095, on holiday from Monday 7 to Monday 14 March, as a saved holiday sets it
		TestDatabase.execute("insert into tblAppointmentConfiguration (ID, EmployeeID, FromDate, ToDate, NumAppointmentsMon, NumAppointmentsTue,"
			+ " NumAppointmentsWed, NumAppointmentsThu, NumAppointmentsFri, NumAppointmentsSat, NumAppointmentsSun)"
			+ " values (" + DESIGNER + ", " + DESIGNER + ", '2095-01-01', '2095-12-31', 3, 3, 3, 3, 3, 0, 0)");
		// The configuration has 3 appointments on each weekday. After the holiday, a row tagged
		// with the holiday's ID must start on its last day, 14 March, with Monday at 0 and Tuesday
		// still at 3.
		AppointmentConfiguration.holiday(DESIGNER, new GregorianCalendar(2095, Calendar.MARCH, 7), new GregorianCalendar(2095, Calendar.MARCH, 14), HOLIDAY);
		// The configuration change is committed before it is read back.
		DatabaseManager.commit("db");
		assertEquals(List.of("0", "3"), row("select NumAppointmentsMon, NumAppointmentsTue from tblAppointmentConfiguration"
			+ " where EmployeeID = " + DESIGNER + " and HolidayID = " + HOLIDAY + " and FromDate = '2095-03-14'"));
	}
}

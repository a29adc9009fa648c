/*
 * Tests the employee screens end to end: each test builds a window or panel through its own
 * methods, fills fields reached by reflection, saves, then checks the resulting rows with
 * TestDatabase queries. The static setup runs once per class; it starts the database, creates the
 * shared Params state if absent, and inserts two customers with jobs that the timesheet, activity
 * and holiday tests point at. get, call and text reach private members, edt runs work on the Swing
 * event thread, and table, find and buttons search component trees. Tests find their own rows by a
 * surname ending in "sweep", so each surname must be used by one test only.
 */
package com.welrira.customworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.standbysoft.component.date.swing.JDatePicker;
import com.welrira.textfields.TextField;

/** Employees: the list, details and their tabs, timesheets, holidays, reminders and the payroll workbook. */
class EmployeesTest {

	// Rows made here directly use ids from 462001 on; names end in "sweep"
	private static final long JOB_ID = 462001;

	/**
	 * Runs once before any test of the class; every test relies on the rows inserted here.
	 */
	@BeforeAll
	static void database() throws Exception {
		TestDatabase.start();
		// Params is set up only while navigation is still null, so state created earlier in the
		// same run is kept rather than replaced.
		if (Params.navigation == null) {
			Params.readParameterDetails();
			Params.frame = new JFrame();
			Params.userID = "SYSTEM";
			Params.navigation = new Navigation();
		}
		// Job 462001 gets room 1, "Kitchen", which the timesheet test names in its entry and then
		// finds as RoomID 1; job 462002 gives that test a second job to enter.
		TestDatabase.execute("insert into tblCustomer (ID, Forenames, Surname) values (" + JOB_ID + ", 'Cara', 'Custsweep')");
		TestDatabase.execute("insert into tblJob (ID, CustomerID, Reference) values (" + JOB_ID + ", " + JOB_ID + ", '462001')");
		TestDatabase.execute("insert into tblJobRoom (JobID, ID, Name) values (" + JOB_ID + ", 1, 'Kitchen')");
		TestDatabase.execute("insert into tblCustomer (ID, Forenames, Surname) values (" + (JOB_ID + 1) + ", 'Dora', 'Custsweep')");
		TestDatabase.execute("insert into tblJob (ID, CustomerID, Reference) values (" + (JOB_ID + 1) + ", " + (JOB_ID + 1) + ", '462002')");
	}

	@AfterAll
	static void close() {
		// Disposes every window the tests left open, such as details dialogs and the report
		// viewer.
		for (Window window : Window.getWindows()) {
			window.dispose();
		}
	}

	/**
	 * Searches the object's class and then each superclass in turn, since getDeclaredField sees
	 * only one class's own fields; once the search passes Object the last NoSuchFieldException is
	 * thrown.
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
	 * Only methods declared on the object's own class are searched, and the first one with a
	 * matching name and argument count is invoked, whatever its parameter types.
	 */
	static Object call(Object object, String name, Object... arguments) throws Exception {
		for (Method method : object.getClass().getDeclaredMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == arguments.length) {
				method.setAccessible(true);
				try {
					return method.invoke(object, arguments);
				} catch (InvocationTargetException e) {
					// Unwraps the invoked method's own exception so callers such as assertThrows
					// see it rather than the reflection wrapper.
					throw (Exception) e.getCause();
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	/**
	 * The named field must hold a Swing text component; its text is replaced outright.
	 */
	static void text(Object object, String name, String value) throws Exception {
		((javax.swing.text.JTextComponent) get(object, name)).setText(value);
	}

	/**
	 * invokeAndWait takes a plain Runnable, which cannot throw checked exceptions, so any failure
	 * is kept in a one-element array and rethrown on the calling thread. It must not be called
	 * from the event thread itself, where invokeAndWait refuses to run.
	 */
	static void edt(ThrowingRunnable runnable) throws Exception {
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				runnable.run();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) throw failure[0];
	}

	/**
	 * Lets the lambdas passed to edt throw checked exceptions.
	 */
	interface ThrowingRunnable {
		void run() throws Exception;
	}

	/**
	 * Depth-first search in component order; returns the first JTable found, or null when the tree
	 * holds none.
	 */
	static JTable table(Container container) {
		for (Component component : container.getComponents()) {
			if (component instanceof JTable) return (JTable) component;
			if (component instanceof Container) {
				JTable table = table((Container) component);
				if (table != null) return table;
			}
		}
		return null;
	}

	// Adds a row through the tab's own add() and types the values in it
	static void addRow(Container tab, Object... values) throws Exception {
		// Relies on the tab's add() selecting the row it creates, since the values are written
		// into the selected row. Values go to columns by position, and a null leaves that column
		// as add() set it.
		edt(() -> {
			call(tab, "add");
			JTable table = table(tab);
			int row = table.getSelectedRow();
			for (int column = 0; column < values.length; column++) {
				if (values[column] != null) table.getModel().setValueAt(values[column], row, column);
			}
		});
		// An empty event-thread call waits until any events the edits queued have run before the
		// caller goes on to save.
		edt(() -> { });
	}

	/**
	 * Keeps the time of day from Params.getCurrentDate; for example -30 gives the same time thirty
	 * days back.
	 */
	static Date date(int daysFromToday) throws Exception {
		Calendar day = Params.getCurrentDate();
		day.add(Calendar.DAY_OF_MONTH, daysFromToday);
		return day.getTime();
	}

	// Employees > Employees > Add: details typed, saved through the details window
	static EmployeeDetails addEmployee(Employees employees, String forenames, String surname, int department) throws Exception {
		// The details window is returned unsaved so callers can fill further tabs before
		// actionSave.
		EmployeeDetails details = new EmployeeDetails(employees);
		details.add();
		Employee employee = (Employee) get(details, "employeeDetails");
		text(employee, "forenames", forenames);
		text(employee, "surname", surname);
		// Department index 1 gets the title "Designer", any other index "Fitter".
		text(employee, "jobTitle", department == 1 ? "Designer" : "Fitter");
		((JComboBox) get(employee, "department")).setSelectedIndex(department);
		text(get(employee, "address"), "line1", "1 " + surname + " Street");
		text(get(employee, "address"), "postcode", "EM1 1SW");
		return details;
	}

	/**
	 * Looks the employee up by surname alone, so the surname must match exactly one row.
	 */
	static long employeeID(String surname) throws Exception {
		return TestDatabase.queryInt("select ID from tblEmployee where Surname = '" + surname + "'");
	}

	@Test
	void addAndEditAnEmployeeWithPayrollAndNotes() throws Exception {
		Employees employees = new Employees();
		employees.init();
		EmployeeDetails details = addEmployee(employees, "Dee", "Designsweep", 1);
		Employee employee = (Employee) get(details, "employeeDetails");
		text(employee, "niNumber", "AB123456C");
		text(employee, "payrollReference", "P462");
		text(employee, "notes", "Starts Monday");
		((JComboBox) get(employee, "appointmentColour")).setSelectedIndex(2);
		// The first save inserts the employee and the address the join below requires.
		details.actionSave();
		long id = employeeID("Designsweep");
		assertEquals(1, TestDatabase.queryInt("select count(*) from tblEmployee e join tblAddress a on a.ID = e.AddressID"
				+ " where e.ID = " + id + " and e.Department = 1 and e.NINumber = 'AB123456C' and e.AppointmentColour = 2 and a.Line1 = '1 Designsweep Street'"));

		// Edit: the job title changes
		text(employee, "jobTitle", "Senior designer");
		// The second save on the same panel must update the existing row, so the count by the same
		// ID stays 1.
		details.actionSave();
		assertEquals(1, TestDatabase.queryInt("select count(*) from tblEmployee where ID = " + id + " and JobTitle = 'Senior designer'"));
	}

	@Test
	void employeesScreenFiltersAndDeletesWithEverythingOwned() throws Exception {
		Employees employees = new Employees();
		employees.init();
		EmployeeDetails details = addEmployee(employees, "Fred", "Leaversweep", 3);
		Employee employee = (Employee) get(details, "employeeDetails");
		// The expense saved here is checked to be removed with the employee at the end.
		addRow((Container) get(employee, "expenses"), date(0), "Fuel", "12.50");
		details.actionSave();
		long id = employeeID("Leaversweep");

		// The surname fragment "eaversw" is matched against part of the surname; with department 3
		// exactly one row is expected.
		employees.clearFilter();
		((TextField) get(employees, "surname")).setText("eaversw");
		((JComboBox) get(employees, "department")).setSelectedIndex(3);
		employees.find();
		JTable table = (JTable) get(employees, "employeesTable");
		assertEquals(1, table.getRowCount());
		((TextField) get(employees, "surname")).setText("eaversw");
		((JComboBox) get(employees, "department")).setSelectedIndex(1);
		// The model's query is run directly, so the department 1 filter is applied without find();
		// no row may match.
		call(get(employees, "employeesModel"), "executeQuery");
		assertEquals(0, table.getRowCount());

		((JComboBox) get(employees, "department")).setSelectedIndex(3);
		call(get(employees, "employeesModel"), "executeQuery");
		// delete() acts on the selected row, so row 0, the only match, is selected first.
		table.setRowSelectionInterval(0, 0);
		employees.delete();
		// Committed so the deletion is written before the counts below are read.
		DatabaseManager.commit("db");
		assertEquals(0, TestDatabase.queryInt("select count(*) from tblEmployee where ID = " + id));
		assertEquals(0, TestDatabase.queryInt("select count(*) from tblExpense where EmployeeID = " + id));
	}

	@Test
	void bankAccountIsSavedWithTheEmployee() throws Exception {
		EmployeeDetails details = addEmployee(new Employees(), "Bea", "Banksweep", 3);
		Object bank = get(get(details, "employeeDetails"), "bankAccount");
		text(bank, "bankName", "Sweep Bank");
		text(bank, "accountName", "B Banksweep");
		// The sort code is split across three fields of two digits each.
		text(bank, "sortCode1", "12");
		text(bank, "sortCode2", "34");
		text(bank, "sortCode3", "56");
		text(bank, "accountNumber", "12345678");
		details.actionSave();
		assertEquals(1, TestDatabase.queryInt("select count(*) from tblEmployee e join tblBankAccount b on b.ID = e.BankAccountID"
				+ " where e.Surname = 'Banksweep' and b.AccountNumber = '12345678' and b.BankName = 'Sweep Bank'"));
	}

	@Test
	void salaryHistoryKeepsEachChange() throws Exception {
		EmployeeDetails details = addEmployee(new Employees(), "Sal", "Salarysweep", 3);
		Container salary = (Container) get(get(details, "employeeDetails"), "salary");
		// Two salary rows thirty days apart; both must be kept, not replaced by the later amount.
		addRow(salary, date(-30), "20000");
		addRow(salary, date(0), "22000");
		details.actionSave();
		assertEquals(2, TestDatabase.queryInt("select count(*) from tblEmployeeSalary where EmployeeID = " + employeeID("Salarysweep")));
		assertEquals(1, TestDatabase.queryInt("select count(*) from tblEmployeeSalary where EmployeeID = " + employeeID("Salarysweep") + " and SalaryAmount = 22000"));
	}

	@Test
	void companyVehicleWithMileage() throws Exception {
		EmployeeDetails details = addEmployee(new Employees(), "Van", "Vehiclesweep", 3);
		Object vehicle = get(get(details, "employeeDetails"), "companyVehicle");
		text(vehicle, "vehicleMake", "Ford");
		text(vehicle, "vehicleModel", "Transit");
		text(vehicle, "registrationNumber", "SW46 VAN");
		((JDatePicker) get(vehicle, "motExpiryDate")).setSelectedDate(date(20));
		Container mileage = (Container) get(vehicle, "companyVehicleMileage");
		// Readings of 1000 and then 1500; the vehicle's own Mileage is expected to equal the later
		// one, 1500.
		addRow(mileage, date(-7), "1000", "40.00");
		addRow(mileage, date(0), "1500", "35.00");
		details.actionSave();
		assertEquals(2, TestDatabase.queryInt("select count(*) from tblEmployee e join tblCompanyVehicleMileage m on m.CompanyVehicleID = e.CompanyVehicleID"
				+ " where e.Surname = 'Vehiclesweep'"));
		assertEquals(1, TestDatabase.queryInt("select count(*) from tblEmployee e join tblCompanyVehicle v on v.ID = e.CompanyVehicleID"
				+ " where e.Surname = 'Vehiclesweep' and v.RegistrationNumber = 'SW46 VAN' and v.Mileage = 1500"));
	}

	@Test
	void sicknessIsRecordedWithItsHours() throws Exception {
		EmployeeDetails details = addEmployee(new Employees(), "Sid", "Sicksweep", 3);
		// Off from 09:00 to 13:00, so four hours are expected in TotalSicknessHours.
		addRow((Container) get(get(details, "employeeDetails"), "sickness"), date(-1), "09:00", "13:00");
		details.actionSave();
		assertEquals(1, TestDatabase.queryInt("select count(*) from tblSickness where EmployeeID = " + employeeID("Sicksweep") + " and TotalSicknessHours = 4"));
	}

	@Test
	void expensesAreRecorded() throws Exception {
		EmployeeDetails details = addEmployee(new Employees(), "Exa", "Expensesweep", 3);
		addRow((Container) get(get(details, "employeeDetails"), "expenses"), date(-2), "Parking", "7.20");
		details.actionSave();
		// The amount typed as "7.20" is compared as the number 7.2.
		assertEquals(1, TestDatabase.queryInt("select count(*) from tblExpense where EmployeeID = " + employeeID("Expensesweep") + " and ExpenseAmount = 7.2"));
	}

	@Test
	void timesheetWithEntriesOnTwoJobsIsSavedAndPreviewed() throws Exception {
		addEmployee(new Employees(), "Tim", "Timesweep", 3).actionSave();
		long id = employeeID("Timesweep");
		Timesheets timesheets = new Timesheets();
		timesheets.init();
		TimesheetDetails details = new TimesheetDetails(timesheets);
		// Starts a new timesheet for this employee; its week start date is read from the picker
		// and used as the date of both entries.
		details.add(id);
		Timesheet timesheet = (Timesheet) get(details, "timesheetDetails");
		TimesheetEntry entries = (TimesheetEntry) get(timesheet, "entries");
		Date monday = ((JDatePicker) get(timesheet, "weekStartDate")).getSelectedDate();
		// Choose job picks the job; the entry is then typed in its row
		edt(() -> {
			// showJob picks the job and selects the row it creates, which the values are then
			// typed into.
			entries.showJob(JOB_ID);
			JTable table = table(entries);
			int row = table.getSelectedRow();
			table.getModel().setValueAt(monday, row, 0);
			table.getModel().setValueAt("Kitchen", row, 4);
			table.getModel().setValueAt("07:30", row, 5);
			table.getModel().setValueAt("08:00", row, 6);
			table.getModel().setValueAt("16:00", row, 7);
			table.getModel().setValueAt("16:30", row, 8);
			table.getModel().setValueAt("30", row, 9);
			// Columns 5 and 8 are left empty in this row, which the check below relies on.
			entries.showJob(JOB_ID + 1);
			row = table.getSelectedRow();
			table.getModel().setValueAt(monday, row, 0);
			table.getModel().setValueAt("16:30", row, 6);
			table.getModel().setValueAt("18:00", row, 7);
		});
		// Waits for events queued by the edits before saving.
		edt(() -> { });
		details.actionSave();
		long timesheetID = TestDatabase.queryInt("select ID from tblTimesheet where EmployeeID = " + id);
		assertEquals(2, TestDatabase.queryInt("select count(*) from tblTimesheetEntry where TimesheetID = " + timesheetID));
		// RoomID 1 is the "Kitchen" room inserted for job 462001 in the setup.
		assertEquals(1, TestDatabase.queryInt("select count(*) from tblTimesheetEntry where TimesheetID = " + timesheetID + " and JobID = " + JOB_ID + " and RoomID = 1"));
		assertEquals(1, TestDatabase.queryInt("select count(*) from tblTimesheet where ID = " + timesheetID + " and TotalWorkHours = 9"));
		// The second entry has no left-home or arrived-home time: none is saved, not the first entry's
		assertEquals(1, TestDatabase.queryInt("select count(*) from tblTimesheetEntry where TimesheetID = " + timesheetID + " and JobID = " + (JOB_ID + 1) + " and TimeLeftHome is null and TimeArrivedHome is null"));
		// Preview shows the timesheet report
		if (Params.crystalReport == null) {
			Params.crystalReport = new CrystalReport();
		}
		call(timesheet, "previewTimesheet");
		boolean shown = false;
		// The preview passes only if a report viewer window is visible afterwards.
		for (Window window : Window.getWindows()) {
			if (window.isVisible() && window instanceof ReportViewerFrame) shown = true;
		}
		assertTrue(shown);
	}

	@Test
	void sortingTimesheetEntriesWithAnUnsavedEntryAsksFirst() throws Exception {
		addEmployee(new Employees(), "Sol", "Sortsweep", 3).actionSave();
		Timesheets timesheets = new Timesheets();
		timesheets.init();
		TimesheetDetails details = new TimesheetDetails(timesheets);
		details.add(employeeID("Sortsweep"));
		TimesheetEntry entries = (TimesheetEntry) get(get(details, "timesheetDetails"), "entries");
		// Creates one job entry that is never saved, so sorting must ask first.
		edt(() -> entries.showJob(JOB_ID));
		javax.swing.table.JTableHeader header = table(entries).getTableHeader();
		// A single click at (5, 5) on the table header asks for a sort; closingMessages returns
		// the texts of the messages shown while the click is handled.
		List<String> asked = AppointmentsTest.closingMessages(() -> edt(() -> header.dispatchEvent(new java.awt.event.MouseEvent(header, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false))));
		assertTrue(asked.contains("Discard unsaved changes and sort?"), asked.toString());
		// The unsaved entry is still in the table after the question.
		assertEquals(1, table(entries).getRowCount());
		// Closed as its close box does, not saved
		Window window = (Window) get(details, "dialog");
		// Sends the window a closing event rather than saving; wrapped the same way in case
		// closing shows a message too.
		AppointmentsTest.closingMessages(() -> edt(() -> window.dispatchEvent(new java.awt.event.WindowEvent(window, java.awt.event.WindowEvent.WINDOW_CLOSING))));
	}

	@Test
	void timesheetEntryForSeveralEmployeesRefusesASickDay() throws Exception {
		addEmployee(new Employees(), "Amy", "Entrysweep", 3).actionSave();
		EmployeeDetails sick = addEmployee(new Employees(), "Ben", "Entrysicksweep", 3);
		// Ben is recorded sick three days back, the day before the date both entries are made for.
		addRow((Container) get(get(sick, "employeeDetails"), "sickness"), date(-3), "08:00", "17:00");
		sick.actionSave();

		EmployeeTimesheetEntry entry = new EmployeeTimesheetEntry();
		entry.init();
		TableModel model = (TableModel) get(entry, "employeeTimesheetEntryModel");
		// Names are formatted as the table shows them, so the values set in column 0 match its
		// entries.
		String amy = Params.formatName("", "Amy", "Entrysweep");
		String ben = Params.formatName("", "Ben", "Entrysicksweep");
		edt(() -> {
			for (String name : new String[] { amy, ben }) {
				entry.add();
				int row = ((JTable) get(entry, "employeeTimesheetEntryTable")).getSelectedRow();
				model.setValueAt(name, row, 0);
				model.setValueAt(date(-2), row, 1);
				// "462001" is the job reference inserted in the setup, so both entries land on job
				// 462001.
				model.setValueAt("462001", row, 2);
				model.setValueAt("08:00", row, 7);
				model.setValueAt("12:00", row, 8);
			}
		});
		edt(() -> { });
		// One save writes both rows, which must give two entries on that job.
		entry.save();
		DatabaseManager.commit("db");
		assertEquals(2, TestDatabase.queryInt("select count(*) from tblTimesheetEntry e join tblTimesheet t on t.ID = e.TimesheetID"
				+ " join tblEmployee m on m.ID = t.EmployeeID where m.Surname in ('Entrysweep', 'Entrysicksweep') and e.JobID = " + JOB_ID));

		// Ben was off sick the day before: refused
		com.welrira.textfields.LightDateField day = new com.welrira.textfields.LightDateField();
		// Given the application's own date formats, so the field holds its date as the screen's
		// fields would.
		day.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		day.setDate(date(-3));
		// Row order after saving is not fixed, so Ben's row is found by the name in column 0.
		int benRow = model.getValueAt(0, 0).equals(ben) ? 0 : 1;
		// checkSickness is called directly with the day Ben was sick and must throw with the
		// off-sick message.
		Exception refused = assertThrows(Exception.class, () -> call(model, "checkSickness", day, benRow));
		assertTrue(refused.getMessage().startsWith("The employee was off sick"));
	}

	@Test
	void timesheetEntryTotalsEveryEntryOfTheWeek() throws Exception {
		addEmployee(new Employees(), "Tia", "Totalsweep", 3).actionSave();
		EmployeeTimesheetEntry entry = new EmployeeTimesheetEntry();
		entry.init();
		TableModel model = (TableModel) get(entry, "employeeTimesheetEntryModel");
		// 8 hours' work and an hour's travel, saved; then 4 hours' work the same day
		for (String[] times : new String[][] { { "07:30", "08:00", "16:00", "16:30" }, { null, "08:00", "12:00", null } }) {
			edt(() -> {
				entry.add();
				int row = ((JTable) get(entry, "employeeTimesheetEntryTable")).getSelectedRow();
				model.setValueAt(Params.formatName("", "Tia", "Totalsweep"), row, 0);
				model.setValueAt(date(-2), row, 1);
				model.setValueAt("462001", row, 2);
				for (int column = 6; column <= 9; column++) model.setValueAt(times[column - 6], row, column);
			});
			edt(() -> { });
			// Each row is saved and committed on its own, so the second save must add to the same
			// week's timesheet.
			entry.save();
			DatabaseManager.commit("db");
		}
		// One timesheet totalling 8 + 4 = 12 hours' work and 0.5 + 0.5 = 1 hour's travel.
		assertEquals(1, TestDatabase.queryInt("select count(*) from tblTimesheet t join tblEmployee m on m.ID = t.EmployeeID"
				+ " where m.Surname = 'Totalsweep' and t.TotalWorkHours = 12 and t.TotalTravelHours = 1"));
	}

	@Test
	void timesheetEntryRowWithoutHomeTimesSavesNoneAfterARowWithThem() throws Exception {
		addEmployee(new Employees(), "Hal", "Homesweep", 3).actionSave();
		EmployeeTimesheetEntry entry = new EmployeeTimesheetEntry();
		entry.init();
		TableModel model = (TableModel) get(entry, "employeeTimesheetEntryModel");
		// A row with left-home and arrived-home times, then one without, saved together
		edt(() -> {
			for (String[] times : new String[][] { { "07:30", "08:00", "12:00", "12:30" }, { null, "13:00", "16:00", null } }) {
				entry.add();
				int row = ((JTable) get(entry, "employeeTimesheetEntryTable")).getSelectedRow();
				model.setValueAt(Params.formatName("", "Hal", "Homesweep"), row, 0);
				model.setValueAt(date(-2), row, 1);
				model.setValueAt("462001", row, 2);
				for (int column = 6; column <= 9; column++) model.setValueAt(times[column - 6], row, column);
			}
		});
		edt(() -> { });
		// Both rows are saved in one call, so only the second row may come out with null home
		// times; the count of 1 also shows the first kept its own.
		entry.save();
		DatabaseManager.commit("db");
		assertEquals(1, TestDatabase.queryInt("select count(*) from tblTimesheetEntry e join tblTimesheet t on t.ID = e.TimesheetID join tblEmployee m on m.ID = t.EmployeeID"
				+ " where m.Surname = 'Homesweep' and e.TimeLeftHome is null and e.TimeArrivedHome is null"));
	}

	@Test
	void timesheetOfAnEmployeeWhoLeftInItsWeekStillOpens() throws Exception {
		// Left on the timesheet's Monday, so not in that week's list of employees
		TestDatabase.execute("insert into tblEmployee (ID, Forenames, Surname, Department, LeavingDate) values (462010, 'Lea', 'Leftsweep', 3, DATE('2031-03-03'))");
		TestDatabase.execute("insert into tblTimesheet (ID, EmployeeID, WeekStartDate, TotalWorkHours, TotalTravelHours) values (462010, 462010, DATE('2031-03-03'), 8, 0)");
		Timesheets timesheets = new Timesheets();
		timesheets.init();
		TimesheetDetails details = new TimesheetDetails(timesheets);
		details.find(0, 462010, false, false);
		// The employee list is expected to show an empty selection rather than fail when the
		// timesheet opens.
		assertEquals("", ((JComboBox) get(get(details, "timesheetDetails"), "employee")).getSelectedItem());
	}

	@Test
	void holidayPlannerEntitlementBankHolidayAndBookings() throws Exception {
		addEmployee(new Employees(), "Hal", "Holidaysweep", 3).actionSave();
		long id = employeeID("Holidaysweep");
		Calendar from = Params.getCurrentDate();
		// The holiday year runs from 1 January to 31 December of the current year; java.sql.Date
		// prints the start as yyyy-mm-dd for the SQL text.
		from.set(Calendar.DAY_OF_YEAR, 1);
		TestDatabase.execute("insert into tblHolidayYear (ID, Description, FromDate, ToDate) values (462001, 'Sweep year',"
				+ " '" + new java.sql.Date(from.getTimeInMillis()) + "', '" + from.get(Calendar.YEAR) + "-12-31')");

		Holidays holidays = new Holidays();
		holidays.init();
		((JComboBox) get(holidays, "holidayYear")).setSelectedItem("Sweep year");
		((JComboBox) get(holidays, "employee")).setSelectedItem(Params.formatName("", "Hal", "Holidaysweep"));
		holidays.find();
		TableModel planner = (TableModel) get(holidays, "holidaysModel");
		assertEquals(1, planner.getRowCount());
		// Column 4 of the planner row takes the entitlement, saved and committed as
		// NumDaysHoliday.
		planner.setValueAt("25", 0, 4);
		holidays.save();
		DatabaseManager.commit("db");
		assertEquals(25, TestDatabase.queryInt("select NumDaysHoliday from tblEmployeeHolidayYear where EmployeeID = " + id + " and HolidayYearID = 462001"));

		// A bank holiday for everyone on a Monday of the year
		Calendar bank = (Calendar) from.clone();
		bank.set(Calendar.MONTH, Calendar.MAY);
		bank.set(Calendar.DAY_OF_MONTH, 1);
		while (bank.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) bank.add(Calendar.DAY_OF_MONTH, 1);
		// The same date is passed as start and end, giving one bank holiday row of type 1 for the
		// employee.
		call(holidays, "addBankHoliday", bank.getTime(), bank.getTime());
		DatabaseManager.commit("db");
		assertEquals(1, TestDatabase.queryInt("select count(*) from tblHoliday where EmployeeID = " + id + " and HolidayType = 1"));

		// Two bookings: the bank holiday week (4 days) and one day; a backwards booking is refused
		call(holidays, "holidayDetails", 0);
		Holiday holiday = holidayPanel();
		Calendar friday = (Calendar) bank.clone();
		friday.add(Calendar.DAY_OF_MONTH, 4);
		Calendar later = (Calendar) bank.clone();
		later.add(Calendar.DAY_OF_MONTH, 14);
		// Starts two weeks after the bank holiday and ends on it, so the save must be refused.
		addRow(holiday, later.getTime(), bank.getTime());
		Exception refused = assertThrows(Exception.class, holiday::save);
		assertTrue(refused.getMessage().startsWith("The holiday ends"));
		TableModel bookings = table(holiday).getModel();
		int row = table(holiday).getSelectedRow();
		// Setting column 1 to the same later date turns the refused row into a one-day booking on
		// that Monday.
		bookings.setValueAt(later.getTime(), row, 1);
		addRow(holiday, bank.getTime(), friday.getTime());
		// Monday to Friday of the bank holiday week counts as 4 days, plus the one-day booking,
		// gives 5.
		assertEquals(5, holiday.getDaysTaken());
		HolidayDetails owner = (HolidayDetails) get(holiday, "parent");
		owner.actionSave();
		// Committed: a rollback keeps the bookings and the days taken
		DatabaseManager.rollback("db");
		assertEquals(2, TestDatabase.queryInt("select count(*) from tblHoliday where EmployeeID = " + id + " and HolidayType = 2"));
		assertEquals(5, TestDatabase.queryInt("select NumDaysTaken from tblEmployeeHolidayYear where EmployeeID = " + id + " and HolidayYearID = 462001"));
		// The planner's column 5 is expected to show the days taken as the text "5".
		assertEquals("5", planner.getValueAt(0, 5));
	}

	// The booking panel of the Holiday Details window last opened
	static Holiday holidayPanel() {
		Holiday found = null;
		for (Window window : Window.getWindows()) {
			if (window.isVisible() && window instanceof Container) {
				Holiday holiday = find((Container) window, Holiday.class);
				if (holiday != null) found = holiday;
			}
		}
		return found;
	}

	/**
	 * Depth-first search returning the first component of the given type, or null when none is
	 * found.
	 */
	static <T> T find(Container container, Class<T> type) {
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) return type.cast(component);
			if (component instanceof Container) {
				T found = find((Container) component, type);
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	void activityTabListsTheEmployeesAppointments() throws Exception {
		EmployeeDetails details = addEmployee(new Employees(), "Ava", "Activitysweep", 1);
		details.actionSave();
		long id = employeeID("Activitysweep");
		// Makes the employee the designer of job 462001 and gives them an appointment on it now.
		TestDatabase.execute("update tblJob set DesignerEmployeeID = " + id + " where ID = " + JOB_ID);
		TestDatabase.execute("insert into tblAppointment (ID, AllocatedToEmployeeID, DiaryRowEmployeeID, AppointmentDateTime, JobID, Type)"
				+ " values (462001, " + id + ", " + id + ", CURRENT_TIMESTAMP, " + JOB_ID + ", 0)");
		Object activity = get(get(details, "employeeDetails"), "activity");
		// The appointment is expected to appear as a row mentioning the job's customer,
		// "Custsweep".
		call(activity, "find", id);
		TableModel model = table((Container) activity).getModel();
		assertTrue(model.getRowCount() >= 1);
		boolean appointment = false;
		for (int row = 0; row < model.getRowCount(); row++) {
			for (int column = 0; column < model.getColumnCount(); column++) {
				Object value = model.getValueAt(row, column);
				if (value != null && value.toString().contains("Custsweep")) appointment = true;
			}
		}
		assertTrue(appointment);
	}

	@Test
	void remindersListMotDueWithinTheMonths() throws Exception {
		EmployeeDetails details = addEmployee(new Employees(), "Rex", "Remindersweep", 3);
		Object vehicle = get(get(details, "employeeDetails"), "companyVehicle");
		text(vehicle, "registrationNumber", "RE46 MOT");
		((JDatePicker) get(vehicle, "motExpiryDate")).setSelectedDate(date(10));
		details.actionSave();
		Reminders reminders = new Reminders();
		reminders.init();
		TableModel model = table(reminders).getModel();
		boolean mot = false;
		for (int row = 0; row < model.getRowCount(); row++) {
			String line = "";
			// Each row's cells are joined with "|" so one text search covers every column.
			for (int column = 0; column < model.getColumnCount(); column++) line += model.getValueAt(row, column) + "|";
			if (line.contains("Remindersweep") && line.contains("M.O.T.")) mot = true;
		}
		assertTrue(mot);
	}

	@Test
	void remindersListTheNextBirthdayFromToday() throws Exception {
		// birthdays 10 and 45 days ahead and 30 days ago, 40 years back
		int[] days = { 10, 45, -30 };
		for (int i = 0; i < days.length; i++) {
			Calendar birth = Params.getCurrentDate();
			birth.add(Calendar.DAY_OF_MONTH, days[i]);
			// Forty years are taken off so each is a past date of birth on the chosen day of the
			// year.
			birth.add(Calendar.YEAR, -40);
			TestDatabase.execute("insert into tblEmployee (ID, Forenames, Surname, DateOfBirth) values (" + (46300 + i) + ", 'Day" + days[i]
					+ "', 'Birthdaysweep', '" + new java.sql.Date(birth.getTimeInMillis()) + "')");
		}
		Reminders reminders = new Reminders();
		reminders.init();
		// At the default range only the birthday ten days ahead is listed.
		assertEquals("[Day10]", birthdays(reminders).toString());
		((JSpinner) get(reminders, "reminderMonths")).setValue(2);
		assertEquals("[Day10, Day45]", birthdays(reminders).toString());
	}

	// The forenames of the Birthdaysweep employees whose birthdays the reminders list, in date order
	private static List<String> birthdays(Reminders reminders) {
		TableModel model = table(reminders).getModel();
		List<String> names = new ArrayList<String>();
		for (int row = 0; row < model.getRowCount(); row++) {
			String line = "";
			for (int column = 0; column < model.getColumnCount(); column++) line += model.getValueAt(row, column) + "|";
			// The regex keeps only the forename "Day" with its optional minus sign and digits,
			// such as "Day-30"; (?s) lets the dots match across line breaks in cell text.
			if (line.contains("Birthdaysweep") && line.contains("Birthday")) names.add(line.replaceAll("(?s).*(Day-?\\d+).*", "$1"));
		}
		return names;
	}

	@Test
	void payrollWorkbookHasARowPerEmployee() throws Exception {
		addEmployee(new Employees(), "Pat", "Payrollsweep", 3).actionSave();
		// The number of temporary files before the export; the report's file is detected as the
		// list growing past it.
		int before = Params.tempFiles.size();
		// The dialog is created on the event thread without waiting, so this thread can go on to
		// poll for it.
		SwingUtilities.invokeLater(() -> new ExportEmployeePayrollToExcel());
		JButton start = null;
		long end = System.currentTimeMillis() + 10000;
		// Polls every 100 ms for up to ten seconds for a visible dialog titled "Employee Payroll
		// Report" with a Start button.
		while (start == null && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			for (Window window : Window.getWindows()) {
				if (window.isVisible() && window instanceof java.awt.Dialog && ((java.awt.Dialog) window).getTitle().equals("Employee Payroll Report")) {
					for (JButton button : buttons((Container) window)) {
						if (button.getText().equals("Start")) start = button;
					}
				}
			}
		}
		// If no Start button was found, start is null and the method reference throws
		// NullPointerException, failing the test.
		SwingUtilities.invokeAndWait(start::doClick);
		end = System.currentTimeMillis() + 20000;
		while (Params.tempFiles.size() == before && System.currentTimeMillis() < end) Thread.sleep(100);
		File file = Params.tempFiles.lastElement();
		// Waits two more seconds before the file is opened and read.
		Thread.sleep(2000);
		try (FileInputStream input = new FileInputStream(file); XSSFWorkbook workbook = new XSSFWorkbook(input)) {
			XSSFSheet sheet = workbook.getSheetAt(0);
			boolean employee = false;
			for (int row = 0; row <= sheet.getLastRowNum(); row++) {
				// Rows and cells can be missing in the sheet, so both are checked before column 1
				// is searched for the surname.
				if (sheet.getRow(row) != null && sheet.getRow(row).getCell(1) != null
						&& sheet.getRow(row).getCell(1).toString().contains("Payrollsweep")) employee = true;
			}
			assertTrue(employee);
		}
	}

	/**
	 * Collects every JButton in the tree in component order; since a JButton is itself a
	 * Container, its children are searched as well.
	 */
	static java.util.List<JButton> buttons(Container container) {
		java.util.List<JButton> found = new java.util.ArrayList<>();
		for (Component component : container.getComponents()) {
			if (component instanceof JButton) found.add((JButton) component);
			if (component instanceof Container) found.addAll(buttons((Container) component));
		}
		return found;
	}
}

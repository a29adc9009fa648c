/*
 * Drives each dialog of the Reports menu the way a user would, to check what the dialog does when
 * it prints. Every call runs on the Swing event thread and uses reflection on the dialog's private
 * fields and its previewReport method. A test opens a dialog, enters dates and selections, and
 * prints. It then reads the report name and parameter lines from the report viewer frame that
 * opens. For dialogs that fill a report table, it compares that table's rows under the dialog's
 * reportID with the expected rows. The seeded rows are written once in the BeforeAll method and
 * shared by every test, and the shared Params statics are set there when they are still null.
 */
package com.welrira.customworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.standbysoft.component.date.swing.JDatePicker;

/** The Reports menu dialogs: the report tables they fill and the report they open with the parameters entered. */
class ReportDialogsTest {

	// Ids of this test's rows (951xxx); its dates are in 2031 so that date-range reports see only them
	static final long DESIGNER = 951001, FITTER = 951002, CUSTOMER = 951001;
	/**
	 * The ids share one numeric band, so the weekly status query can bound them with between
	 * 951001 and 951999. CUSTOMER reuses the designer's value, but it keys a different table.
	 */
	static final long LIVE_JOB = 951001, RESERVED_JOB = 951002, DISPUTE_JOB = 951003, COMPLETED_JOB = 951004;

	/**
	 * Runs once before all tests. Tests that need more data add rows under ids of their own,
	 * 951005 and 951006, and leave the shared rows alone.
	 */
	@BeforeAll
	static void data() throws Exception {
		TestDatabase.start();
		// The dialogs read these statics. Each is set only when still null, so a value already set
		// by other code in the same run is kept.
		if (Params.frame == null) Params.frame = new JFrame();
		if (Params.userID == null) Params.userID = "SYSTEM";
		if (Params.crystalReport == null) Params.crystalReport = new CrystalReport();
		// Seeding stops when the designer row already exists, so a database kept from an earlier
		// run gets no duplicate keys.
		if (TestDatabase.queryInt("select count(*) from tblEmployee where ID = " + DESIGNER) > 0) return;
		// Rows come after the rows they refer to: address before customer, customer before job,
		// and job before its rooms, invoices, payments and appointments.
		String[] rows = {
			"insert into tblEmployee (ID, Forenames, Surname, Department) values (" + DESIGNER + ", 'Rita', 'Rsdesigner', 1)",
			"insert into tblEmployee (ID, Forenames, Surname, Department) values (" + FITTER + ", 'Fred', 'Rsfitter', 3)",
			"insert into tblAddress (ID, Line1, Town, Postcode) values (951001, '1 Report Road', 'Rstown', 'RS1 1AA')",
			"insert into tblCustomer (ID, Forenames, Surname, AddressID) values (" + CUSTOMER + ", 'Rose', 'Rscustomer', 951001)",
			// a live job of two rooms sold in March 2031, fitted on 10 and 11 March, half paid
			"insert into tblJob (ID, CustomerID, AddressID, DesignerEmployeeID, Reference, Type, SaleDate, NumberOfRooms, TotalPrice, TotalPriceExclVAT)"
				+ " values (" + LIVE_JOB + ", " + CUSTOMER + ", 951001, " + DESIGNER + ", 'RS1', 3, DATE('2031-03-03'), 2, 1200, 1000)",
			"insert into tblJobRoom (JobID, ID, Name, FittingDate, Price) values (" + LIVE_JOB + ", 1, 'Bedroom', DATE('2031-03-10'), 600)",
			"insert into tblJobRoom (JobID, ID, Name, FittingDate, Price) values (" + LIVE_JOB + ", 2, 'Study', DATE('2031-03-11'), 600)",
			"insert into tblJobInvoice (JobID, ID, InvoiceNumber, InvoiceAmount, InvoiceDate, DueDate) values (" + LIVE_JOB + ", 1, 'RS1/1', 1200, DATE('2031-03-03'), DATE('2031-03-12'))",
			"insert into tblJobInvoicePayment (JobID, InvoiceID, ID, PaidDate, PaidAmount, PaymentMethod) values (" + LIVE_JOB + ", 1, 1, DATE('2031-03-05'), 500, 1)",
			"insert into tblAppointment (ID, JobID, Type, AppointmentDateTime, AppointmentSourceID, AllocatedToEmployeeID) values (951003, " + LIVE_JOB + ", 0, TIMESTAMP('2031-03-01 10:00:00'), 951001, " + DESIGNER + ")",
			"insert into tblAppointment (ID, JobID, Type, AppointmentDateTime, Duration, AllocatedToEmployeeID) values (951001, " + LIVE_JOB + ", 1, TIMESTAMP('2031-03-10 08:00:00'), 2, " + FITTER + ")",
			"insert into tblAppointmentJobRoom (AppointmentID, JobID, RoomID) values (951001, " + LIVE_JOB + ", 1)",
			"insert into tblAppointmentJobRoom (AppointmentID, JobID, RoomID) values (951001, " + LIVE_JOB + ", 2)",
			"insert into tblAppointment (ID, JobID, Type, AppointmentDateTime, Duration, AllocatedToEmployeeID) values (951002, " + LIVE_JOB + ", 3, TIMESTAMP('2031-03-13 13:00:00'), 0.5, " + FITTER + ")",
			// a reserved fitting made on 4 March 2031 for 7 April
			"insert into tblJob (ID, CustomerID, DesignerEmployeeID, Reference, Type, ReservedFittingDate) values (" + RESERVED_JOB + ", " + CUSTOMER + ", " + DESIGNER + ", 'RS2', 6, DATE('2031-04-07'))",
			"insert into tblJobAuditTrail (JobID, ID, ChangeDateTime, ChangedByUserID, ChangeDescription) values (" + RESERVED_JOB + ", 1, TIMESTAMP('2031-02-20 09:00:00'), 'SYSTEM', 'Job created')",
			"insert into tblJobAuditTrail (JobID, ID, ChangeDateTime, ChangedByUserID, ChangeDescription) values (" + RESERVED_JOB + ", 2, TIMESTAMP('2031-03-04 10:00:00'), 'SYSTEM', 'Job type: Live appointment to: Reserved fitting')",
			// a job in dispute owing 300
			"insert into tblJob (ID, CustomerID, DesignerEmployeeID, Reference, Type, TotalPrice) values (" + DISPUTE_JOB + ", " + CUSTOMER + ", " + DESIGNER + ", 'RS3', 9, 300)",
			"insert into tblJobRoom (JobID, ID, Name, FittingDate, Price) values (" + DISPUTE_JOB + ", 1, 'Hall', DATE('2031-01-15'), 300)",
			// a completed job whose invoice of 400, due on 20 March, is paid 100
			"insert into tblJob (ID, CustomerID, DesignerEmployeeID, Reference, Type, TotalPrice) values (" + COMPLETED_JOB + ", " + CUSTOMER + ", " + DESIGNER + ", 'RS4', 5, 400)",
			"insert into tblJobInvoice (JobID, ID, InvoiceNumber, InvoiceAmount, InvoiceDate, DueDate) values (" + COMPLETED_JOB + ", 1, 'RS4/1', 400, DATE('2031-02-10'), DATE('2031-03-20'))",
			"insert into tblJobInvoicePayment (JobID, InvoiceID, ID, PaidDate, PaidAmount, PaymentMethod) values (" + COMPLETED_JOB + ", 1, 1, DATE('2031-02-12'), 100, 1)",
			"insert into tblAppointmentSource (ID, Name) values (951001, 'Rssource')",
			"insert into tblSupplier (ID, Name) values (951001, 'Rssupplier')",
			"insert into tblNonDirectOrderItemType (ID, Name) values (9511, 'Rsitemtype')",
			"insert into tblRectificationType (ID, Name) values (9511, 'Rsrectification')",
		};
		for (String row : rows) TestDatabase.execute(row);
	}

	// ---------------------------------------------------------------- report tables

	@Test
	void rectificationProportionCountsTheRectificationsOfTheJobsFitted() throws Exception {
		// The expected count of 1, and the date listed, match the single type 3 appointment seeded
		// for the live job, two days after its last room fitting.
		Object dialog = open("PrintRectificationProportion");
		date(dialog, "fromDate", 2031, 3, 1);
		date(dialog, "toDate", 2031, 3, 31);
		List<String> viewer = preview(dialog);
		// reportID is read only after printing, because the dialog's report table rows are looked
		// up under it and the viewer shows the same value as a parameter.
		long reportID = (Long) get(dialog, "reportID");
		assertEquals("[RectificationProportion, ReportID = " + reportID + ", FromDate = 01/03/2031, ToDate = 31/03/2031]", viewer.toString());
		// one row per job fitted in the range, however many of its rooms are fitted
		assertEquals(rows(LIVE_JOB + ", 1, 13/03/2031"),
			dump("select JobID, NumRectifications, RectificationDates from tblRectificationProportionReport where ReportID = " + reportID + " order by ID"));
		close(dialog);
	}

	@Test
	void fittingSalesByDateSpreadsTheFittingOverItsDays() throws Exception {
		Object dialog = open("PrintFittingSalesByDate");
		date(dialog, "fromDate", 2031, 3, 1);
		date(dialog, "toDate", 2031, 3, 31);
		List<String> viewer = preview(dialog);
		// The expected 125 per half day is the live job's 1000 excluding VAT, split over its 2
		// rooms (500 each) and then over the 4 half days.
		long reportID = (Long) get(dialog, "reportID");
		assertEquals("FittingSalesByDate", viewer.get(0));
		// contains is used rather than an exact list, so parameters beyond these two are not
		// checked here.
		assertTrue(viewer.contains("ReportID = " + reportID) && viewer.contains("FromDate = 01/03/2031"), viewer.toString());
		// two days of fitting (four half days) of two rooms of 500 excluding VAT each, priced per room and half day
		assertEquals(rows("10/03/2031, AM, 125.0", "10/03/2031, PM, 125.0", "11/03/2031, AM, 125.0", "11/03/2031, PM, 125.0"),
			dump("select JobDate, AMPM, Price from tblFittingSalesByDateReport where ReportID = " + reportID + " and JobID = " + LIVE_JOB + " order by JobDate, AMPM"));
		close(dialog);
	}

	@Test
	void fittingSalesByDateSkipsTheFittersHolidayAndTheWeekend() throws Exception {
		// a two day fitting from Thursday 5 June 2031, its fitter away from Friday to Monday
		TestDatabase.execute("insert into tblJob (ID, CustomerID, DesignerEmployeeID, Reference, Type) values (951005, " + CUSTOMER + ", " + DESIGNER + ", 'RS5', 3)");
		// The room carries the whole 1200. The expected rows below price each of the four half
		// days at 250, a total of 1000.
		TestDatabase.execute("insert into tblJobRoom (JobID, ID, Name, FittingDate, Price) values (951005, 1, 'Kitchen', DATE('2031-06-05'), 1200)");
		// The fitting appointment below names no employee, so the fitter reaches this job only
		// through this room row.
		TestDatabase.execute("insert into tblJobRoomFitter (JobID, RoomID, FitterEmployeeID) values (951005, 1, " + FITTER + ")");
		TestDatabase.execute("insert into tblAppointment (ID, JobID, Type, AppointmentDateTime, Duration) values (951005, 951005, 1, TIMESTAMP('2031-06-05 08:00:00'), 2)");
		TestDatabase.execute("insert into tblAppointmentJobRoom (AppointmentID, JobID, RoomID) values (951005, 951005, 1)");
		// The holiday runs Friday to Monday and covers the weekend inside it. The expected rows
		// therefore jump from the Thursday to the Tuesday for the second fitting day.
		TestDatabase.execute("insert into tblHoliday (ID, EmployeeID, FromDate, ToDate) values (951001, " + FITTER + ", DATE('2031-06-06'), DATE('2031-06-09'))");
		Object dialog = open("PrintFittingSalesByDate");
		date(dialog, "fromDate", 2031, 6, 1);
		date(dialog, "toDate", 2031, 6, 30);
		preview(dialog);
		assertEquals(rows("05/06/2031, AM, 250.0", "05/06/2031, PM, 250.0", "10/06/2031, AM, 250.0", "10/06/2031, PM, 250.0"),
			dump("select JobDate, AMPM, Price from tblFittingSalesByDateReport where ReportID = " + get(dialog, "reportID") + " and JobID = 951005 order by JobDate, AMPM"));
		close(dialog);
	}

	@Test
	void fittingSalesByDateTakesAFittingWithoutRooms() throws Exception {
		TestDatabase.execute("insert into tblJob (ID, CustomerID, DesignerEmployeeID, Reference, Type) values (951006, " + CUSTOMER + ", " + DESIGNER + ", 'RS6', 3)");
		// A one-day fitting with no rooms and no price still yields its morning and afternoon
		// rows, each priced 0.0.
		TestDatabase.execute("insert into tblAppointment (ID, JobID, Type, AppointmentDateTime, Duration) values (951006, 951006, 1, TIMESTAMP('2031-07-07 08:00:00'), 1)");
		Object dialog = open("PrintFittingSalesByDate");
		date(dialog, "fromDate", 2031, 7, 1);
		date(dialog, "toDate", 2031, 7, 31);
		preview(dialog);
		assertEquals(rows("07/07/2031, AM, 0.0", "07/07/2031, PM, 0.0"),
			dump("select JobDate, AMPM, Price from tblFittingSalesByDateReport where ReportID = " + get(dialog, "reportID") + " and JobID = 951006 order by AMPM"));
		close(dialog);
	}

	@Test
	void invoicesDueListTheAmountsStillOwed() throws Exception {
		// Shared query prefix. Each dialog's report id is appended, so each check reads only the
		// rows written by that print.
		String owed = "select JobID, InvoiceID, AmountDue from tblInvoicesDueReport where JobID in (" + LIVE_JOB + ", " + COMPLETED_JOB + ") and ReportID = ";
		// every invoice raised by the date
		Object dialog = open("PrintInvoicesDue");
		date(dialog, "effectiveDate", 2031, 3, 31);
		List<String> viewer = preview(dialog);
		long reportID = (Long) get(dialog, "reportID");
		assertEquals("[InvoicesDue, EffectiveDate = 31/03/2031, ReportID = " + reportID + "]", viewer.toString());
		// The amount owed is the invoice less its payments: 1200 − 500 = 700 for the live job, and
		// 400 − 100 = 300 for the completed one.
		assertEquals(rows(LIVE_JOB + ", 1, 700.0", COMPLETED_JOB + ", 1, 300.0"), dump(owed + reportID + " order by JobID"));
		close(dialog);
		// the invoices of completed jobs fallen due by the date
		dialog = open("PrintActualInvoicesDue");
		date(dialog, "effectiveDate", 2031, 3, 31);
		viewer = preview(dialog);
		reportID = (Long) get(dialog, "reportID");
		assertEquals("[ActualInvoicesDue, EffectiveDate = 31/03/2031, ReportID = " + reportID + "]", viewer.toString());
		// Only the completed job's invoice appears in this report's rows. The live job's invoice
		// is absent here although it is still owed.
		assertEquals(rows(COMPLETED_JOB + ", 1, 300.0"), dump(owed + reportID));
		close(dialog);
	}

	@Test
	void salesLedgerReconcilliationBalancesTheMonth() throws Exception {
		Object dialog = open("PrintSalesLedgerReconcilliation");
		date(dialog, "effectiveDate", 2031, 3, 31);
		List<String> viewer = preview(dialog);
		// Cast through Number, so the check holds whatever boxed numeric type the field has.
		long reportID = ((Number) get(dialog, "reportID")).longValue();
		// The opening date is the last day of the month before the effective date. The expected
		// row then balances as 0 opening + 1200 raised − 500 paid − 0 credited = 700 closing.
		assertEquals("[SalesLedgerReconcilliation, EffectiveDateOpening = 28/02/2031, EffectiveDateClosing = 31/03/2031, ReportID = " + reportID + "]", viewer.toString());
		assertEquals(rows("0.0, 1200.0, 500.0, 0.0, 700.0, 700.0"),
			dump("select OpeningBalance, RaisedInMonth, PaidInMonth, CreditedInMonth, NetBalance, ClosingBalance from tblSalesLedgerReconcilliationReport where ReportID = " + reportID + " and JobID = " + LIVE_JOB));
		close(dialog);
	}

	@Test
	void jobProfitAndLossListsTheJobsSold() throws Exception {
		Object dialog = open("PrintJobProfitAndLoss");
		date(dialog, "fromDate", 2031, 3, 1);
		date(dialog, "toDate", 2031, 3, 31);
		select(dialog, "designer", "Rita Rsdesigner");
		// The dialog's own button is clicked, so the report is reached through the button's
		// listeners rather than by calling previewReport directly.
		javax.swing.JButton print = (javax.swing.JButton) get(dialog, "print");
		// isShowing is true only when the button sits in a displayed window, so this shows the
		// dialog is on screen before the click.
		assertTrue(print.isShowing());
		List<String> viewer = preview(print::doClick);
		long reportID = ((Number) get(dialog, "reportID")).longValue();
		assertEquals("[JobProfitAndLoss, ReportID = " + reportID + "]", viewer.toString());
		assertEquals(rows(String.valueOf(LIVE_JOB)), dump("select JobID from tblJobProfitAndLossReport where ReportID = " + reportID));
		// The one detail line expected carries 1000, the live job's price excluding VAT.
		assertEquals(rows("1, 1000.0"), dump("select Type, Cost from tblJobProfitAndLossReportDetail where ReportID = " + reportID + " and Description = 'Room price - Net of VAT'"));
		close(dialog);
	}

	@Test
	void reservedFittingsByDesignerListsTheFittingsReservedInTheRange() throws Exception {
		Object dialog = open("PrintReservedFittingsByDesigner");
		date(dialog, "fromDate", 2031, 3, 1);
		date(dialog, "toDate", 2031, 3, 31);
		select(dialog, "designer", "Rita Rsdesigner");
		((JCheckBox) get(dialog, "showCommission")).setSelected(true);
		List<String> viewer = preview(dialog);
		long reportID = (Long) get(dialog, "reportID");
		assertEquals("[ReservedFittingsByDesigner, ReportID = " + reportID + ", FromDate = 01/03/2031, ToDate = 31/03/2031, ShowCommission = true, DesignerID = " + DESIGNER + "]", viewer.toString());
		// CreatedDate is the day of the audit entry that changed the job to a reserved fitting,
		// not the day of the earlier 'Job created' entry.
		assertEquals(rows(RESERVED_JOB + ", 07/04/2031, 04/03/2031"), dump("select JobID, FittingDate, CreatedDate from tblReservedFittingReport where ReportID = " + reportID));
		close(dialog);
		// Once close has returned, no rows remain under this report id.
		assertEquals(0, TestDatabase.queryInt("select count(*) from tblReservedFittingReport where ReportID = " + reportID));
	}

	@Test
	void fittingDailyRateComparisonPricesTheDiaryDays() throws Exception {
		Object dialog = open("PrintFittingDailyRateComparison");
		date(dialog, "fromDate", 2031, 3, 1);
		date(dialog, "toDate", 2031, 3, 31);
		select(dialog, "designer", "Rita Rsdesigner");
		List<String> viewer = preview(dialog);
		long reportID = (Long) get(dialog, "reportID");
		// Expected row: 2 diary days, matching the fitting appointment's duration of 2, and a day
		// price of 500, which is the net 1000 over those 2 days. No actual days are recorded for
		// the job.
		assertEquals("[FittingDailyRateComparison, ReportID = " + reportID + ", FromDate = 01/03/2031, ToDate = 31/03/2031, DesignerName = Rita Rsdesigner]", viewer.toString());
		assertEquals(rows(LIVE_JOB + ", 10/03/2031, 2.0, 500.0, 0.0, 0.0"),
			dump("select JobID, FittingDate, FittingDiaryDays, DayPrice, ActualDays, ActualDayPrice from tblFittingDailyRateComparisonReport where ReportID = " + reportID));
		close(dialog);
	}

	@Test
	void focusAndFocusSummaryListTheAmountsDueWithTheirFocusStatus() throws Exception {
		for (String name : new String[] {"PrintFocus", "PrintFocusSummary"}) {
			Object dialog = open(name);
			date(dialog, "effectiveDate", 2031, 3, 31);
			List<String> viewer = preview(dialog);
			long reportID = (Long) get(dialog, "reportID");
			// Both dialogs show the same parameters and fill the same table. substring(5) drops
			// the leading "Print" from the class name to get the report name the viewer shows.
			assertEquals("[" + name.substring(5) + ", EffectiveDate = 31/03/2031, ReportID = " + reportID + "]", viewer.toString());
			// fitted on 11 March and due on 12 March: overdue
			assertEquals(rows("1, 700.0, 11/03/2031, " + PrintFocus.focusStatus_OVERDUE),
				dump("select InvoiceID, AmountDue, FittingDate, FocusStatus from tblInvoicesDueReport where ReportID = " + reportID + " and JobID = " + LIVE_JOB));
			close(dialog);
		}
	}

	@Test
	void weeklyJobStatusListsTheJobsFittedRectifiedOrDisputed() throws Exception {
		Object dialog = open("PrintWeeklyJobStatus");
		// A Wednesday is entered, and the viewer is expected to show the Monday of that week.
		date(dialog, "weekCommencing", 2031, 3, 12);
		List<String> viewer = preview(dialog);
		long reportID = (Long) get(dialog, "reportID");
		assertEquals("[WeeklyJobStatus, WeekCommencing = 10/03/2031, ReportID = " + reportID + ", TotalCreditNoteValue = 0.0]", viewer.toString());
		// Expected rows: the live job as a fitting and again as a rectification, each owing 1200 −
		// 500 = 700, and the disputed job owing its full 300.
		assertEquals(rows(LIVE_JOB + ", Fitting, 10/03/2031, null, 700.0", LIVE_JOB + ", Rectify, 11/03/2031, 13/03/2031, 700.0", DISPUTE_JOB + ", Dispute, 15/01/2031, null, 300.0"),
			dump("select JobID, StatusType, FittingDate, RectificationDate, TotalOutstanding from tblWeeklyJobStatusReport where ReportID = " + reportID + " and JobID between 951001 and 951999 order by ID"));
		close(dialog);
	}

	// ---------------------------------------------------------------- reports without a report table

	@Test
	void theOtherDialogsOpenTheirReportWithTheParametersEntered() throws Exception {
		// Each dialog goes through check, which records a mismatch instead of failing. One run
		// therefore reports every dialog that differs.
		String range = "FromDate = 01/03/2031, ToDate = 31/03/2031";
		List<String> failures = new ArrayList<String>();
		// appointment sheets, by week
		check(failures, "PrintDesignerAppointments", d -> { date(d, "weekCommencing", 2031, 3, 12); select(d, "designer", "Rita Rsdesigner"); },
			"DesignerAppointments, WeekCommencing = 10/03/2031, DesignerID = " + DESIGNER);
		check(failures, "PrintFitterAppointments", d -> { date(d, "weekCommencing", 2031, 3, 12); select(d, "fitter", "Fred Rsfitter"); },
			"FitterAppointments, WeekCommencing = 10/03/2031, FitterID = " + FITTER);
		check(failures, "PrintRectificationAppointments", d -> { date(d, "weekCommencing", 2031, 3, 12); select(d, "fitter", "Fred Rsfitter"); },
			"RectificationAppointments, WeekCommencing = 10/03/2031, FitterID = " + FITTER);
		// appointment analyses
		check(failures, "PrintDesignAppointments", d -> { range(d); check(d, "showUnSoldAppointments", false); },
			"DesignAppointments, " + range + ", ShowSoldAppointments = true, ShowUnSoldAppointments = false, CreatedByUserID = ");
		// CreatedByUserID is expected empty because none of these fills enters a user.
		check(failures, "PrintDesignAppointmentsMade", d -> range(d),
			"DesignAppointmentsMade, " + range + ", ShowSoldAppointments = true, ShowUnSoldAppointments = true, CreatedByUserID = ");
		check(failures, "PrintDesignAppointmentsWithoutSource", d -> range(d),
			"DesignAppointmentsWithoutSource, " + range + ", ShowSoldAppointments = true, ShowUnSoldAppointments = true, CreatedByUserID = ");
		check(failures, "PrintDesignAppointmentsForSource", d -> { range(d); select(d, "appointmentSource", "Rssource"); },
			"DesignAppointmentsForSource, " + range + ", AppointmentSourceID = 951001, AppointmentSource = Rssource");
		// TotalValueSold of 1000 matches the live job's price excluding VAT.
		check(failures, "PrintAppointmentsBySource", d -> range(d),
			"AppointmentsBySource, " + range + ", PostcodeFilter = , TotalValueSold = 1000.0");
		check(failures, "PrintAppointmentsByPostcode", d -> range(d),
			"AppointmentsByPostcode, " + range + ", TotalValueSold = 1000.0");
		// sales analyses
		check(failures, "PrintSalesByDesigner", d -> { range(d); select(d, "designer", "Rita Rsdesigner"); check(d, "showCommission", true); },
			"SalesByDesigner, " + range + ", ShowCommission = true, DesignerID = " + DESIGNER);
		check(failures, "PrintSalesByFitter", d -> { range(d); select(d, "fitter", "Fred Rsfitter"); },
			"SalesByFitter, " + range + ", FitterID = " + FITTER);
		check(failures, "PrintCancelledSales", d -> { range(d); select(d, "designer", "Rita Rsdesigner"); },
			"CancelledSales, " + range + ", DesignerID = " + DESIGNER);
		check(failures, "PrintConversions", d -> { range(d); select(d, "designer", "Rita Rsdesigner"); },
			"Conversions, " + range + ", DesignerID = " + DESIGNER);
		// completed fittings
		check(failures, "PrintCompletedFittings", d -> date(d, "effectiveDate", 2031, 3, 31),
			"CompletedFittings, EffectiveDate = 31/03/2031");
		// invoice listings
		check(failures, "PrintInvoicesRaised", d -> range(d), "InvoicesRaised, " + range);
		// index picks by position, not by text: position 1 is expected back as Exported = 1.
		check(failures, "PrintInvoicesExportedToQuickbooks", d -> { range(d); index(d, "exportedType", 1); },
			"InvoicesExportedToQuickbooks, " + range + ", Exported = 1");
		// Position 2 of the payment method list is expected back as PaymentMethod = 2.
		check(failures, "PrintInvoicesPaid", d -> { range(d); index(d, "paymentMethod", 2); },
			"InvoicesPaid, " + range + ", PaymentMethod = 2");
		// reconciliations
		check(failures, "PrintSalesDatabaseControl", d -> date(d, "effectiveDate", 2031, 3, 31),
			"SalesDatabaseControl, EffectiveDate = 31/03/2031");
		// As with the sales ledger reconcilliation, the opening date shown is the last day of the
		// month before the effective date.
		check(failures, "PrintSalesDatabaseReconcilliation", d -> date(d, "effectiveDate", 2031, 3, 31),
			"SalesDatabaseReconcilliation, EffectiveDateOpening = 28/02/2031, EffectiveDateClosing = 31/03/2031");
		// supplier invoices
		check(failures, "PrintSupplierInvoices", d -> { range(d); select(d, "supplier", "Rssupplier"); },
			"SupplierInvoices, " + range + ", SupplierID = 951001");
		// the report dialogs added to the Reports menu
		check(failures, "PrintJobsByNumRooms", d -> range(d), "JobsByNumRooms, " + range + ", TotalNumSales = 1");
		check(failures, "PrintDesignerUnsoldUpdate", d -> { range(d); select(d, "designer", "Rita Rsdesigner"); },
			"DesignerUnsoldUpdate, " + range + ", DesignerID = " + DESIGNER);
		check(failures, "PrintRectifications", d -> { date(d, "effectiveDate", 2031, 3, 31); select(d, "rectificationType", "Rsrectification"); },
			"Rectifications, EffectiveDate = 31/03/2031, RectificationTypeID = 9511, RectificationType = Rsrectification");
		check(failures, "PrintJobsRequiringSurvey", d -> { range(d); check(d, "surveyDone", true); },
			"JobsRequiringSurvey, " + range + ", SurveyDone = true");
		check(failures, "PrintNonDirectOrderItems", d -> { range(d); select(d, "itemType", "Rsitemtype"); },
			"NonDirectOrderItems, " + range + ", NonDirectItemTypeID = 9511");
		check(failures, "PrintFittingSales", d -> range(d), "FittingSales, " + range);
		// The target is read from the parameters table rather than written here, so the expected
		// line follows whatever that row holds.
		check(failures, "PrintDesignerSalesByDate", d -> { range(d); select(d, "designer", "Rita Rsdesigner"); },
			"DesignerSalesByDate, " + range + ", DesignerID = " + DESIGNER + ", DesignerName = Rita Rsdesigner, TargetDailyAvgSales = " + targetDailyAvgSales());
		check(failures, "PrintJobFollowUp", d -> range(d), "JobFollowUp, " + range);
		// Only a rectification date is entered. check also clears it once to see that printing is
		// refused.
		check(failures, "PrintRectificationAppointmentDetails", d -> date(d, "rectificationDate", 2031, 3, 13),
			"RectificationAppointmentDetails, RectificationDate = 13/03/2031");
		check(failures, "PrintWeeklyFittingJobs", d -> { date(d, "weekCommencing", 2031, 3, 12); select(d, "fitter", "Fred Rsfitter"); },
			"WeeklyFittingJobs, WeekCommencing = 10/03/2031, FitterID = " + FITTER);
		// An empty join means no dialog recorded a failure. Otherwise the message lists each
		// failure on its own line.
		assertEquals("", String.join("\n", failures));
	}

	// ---------------------------------------------------------------- helpers

	interface Fill {
		/**
		 * Lets each dialog's fill be a lambda that calls the reflective helpers, which throw
		 * checked exceptions.
		 */
		void fill(Object dialog) throws Exception;
	}

	/**
	 * Opens the dialog, fills it and prints; when it checks its from, effective or rectification date (all but the
	 * sales database ones), printing with that date empty must be refused first.
	 */
	static void check(List<String> failures, String name, Fill fill, String expected) {
		try {
			Object dialog = open(name);
			fill.fill(dialog);
			// Each of these date fields that the dialog declares is cleared in turn. A dialog with
			// none of them goes straight to the final print.
			for (String field : new String[] {"fromDate", "effectiveDate", "rectificationDate"}) {
				if (!has(dialog, field) || name.startsWith("PrintSalesDatabase")) continue;
				JDatePicker picker = (JDatePicker) get(dialog, field);
				// The entered date is kept so it can be put back before the final print.
				Date entered = picker.getSelectedDate();
				edt(() -> picker.setSelectedDate(null));
				try {
					// With the date empty, printing must throw. A message starting "Enter a" is
					// the expected refusal, and any other exception is recorded as a failure.
					preview(dialog);
					failures.add(name + ": printed without a date");
				} catch (Exception e) {
					if (!e.getMessage().startsWith("Enter a")) failures.add(name + ": " + e);
				}
				edt(() -> picker.setSelectedDate(entered));
			}
			// The final print must show the report name and then the parameters, joined with
			// commas, exactly as expected.
			String shown = String.join(", ", preview(dialog));
			if (!shown.equals(expected)) failures.add(name + ": " + shown);
			close(dialog);
		} catch (Throwable e) {
			// Catching Throwable also records assertion errors, such as the fail in preview when
			// no viewer opens, so one dialog's failure does not stop the dialogs after it.
			failures.add(name + ": " + e);
		}
	}

	/**
	 * The range used by most dialogs: the whole month the seeded data lies in.
	 */
	static void range(Object dialog) throws Exception {
		date(dialog, "fromDate", 2031, 3, 1);
		date(dialog, "toDate", 2031, 3, 31);
	}

	/**
	 * Falls back to 0 when no parameters row has ID 1. String.valueOf of a float, for example 0.0,
	 * is the text compared with the viewer line.
	 */
	static String targetDailyAvgSales() throws Exception {
		try (ResultSet resultSet = DatabaseManager.executeQuery("db_statement", "select TargetDailyAvgSales from tblParameters where ID = 1")) {
			return String.valueOf(resultSet.next() ? resultSet.getFloat(1) : 0f);
		}
	}

	/** Opens a report dialog as the Reports menu does. */
	static Object open(String name) throws Exception {
		// A one-element array carries the dialog out of the lambda, which cannot assign a local
		// variable.
		Object[] dialog = new Object[1];
		// Construction runs on the event thread, through the public no-argument constructor of the
		// class of that name in this package.
		edt(() -> dialog[0] = Class.forName("com.welrira.customworld." + name).getConstructor().newInstance());
		return dialog[0];
	}

	static void close(Object dialog) throws Exception {
		JDialog window = (JDialog) get(dialog, "dialog");
		edt(() -> window.dispose());
		// An empty call after dispose waits until the events queued before it, including any that
		// dispose posts, have run.
		edt(() -> {});
	}

	static void date(Object dialog, String field, int year, int month, int day) throws Exception {
		Calendar c = Calendar.getInstance();
		// clear zeroes the time fields, so only the date is set. Calendar months start at 0, hence
		// month − 1: March, 3, becomes 2.
		c.clear();
		c.set(year, month - 1, day);
		JDatePicker picker = (JDatePicker) get(dialog, field);
		edt(() -> picker.setSelectedDate(c.getTime()));
	}

	static void select(Object dialog, String field, String item) throws Exception {
		JComboBox combo = (JComboBox) get(dialog, field);
		edt(() -> combo.setSelectedItem(item));
		// A non-editable combo box ignores an item that is not in its list. The assertion catches
		// a name that matched no loaded row, and its message is the field name.
		assertEquals(item, combo.getSelectedItem(), field);
	}

	static void index(Object dialog, String field, int index) throws Exception {
		JComboBox combo = (JComboBox) get(dialog, field);
		// Nothing checks the result. An index outside the list makes setSelectedIndex throw.
		edt(() -> combo.setSelectedIndex(index));
	}

	static void check(Object dialog, String field, boolean selected) throws Exception {
		JCheckBox box = (JCheckBox) get(dialog, field);
		edt(() -> box.setSelected(selected));
	}

	/**
	 * Prints as the Print button does and returns what the report viewer that opens shows: the report's name, then
	 * one "name = value" line per parameter. The viewer is closed again.
	 */
	static List<String> preview(Object dialog) throws Exception {
		return preview(() -> call(dialog, "previewReport"));
	}

	/** The report name and parameter lines of the report viewer that the action opens, which is then closed. */
	static List<String> preview(Body action) throws Exception {
		// The windows open before the action are noted, so only a viewer frame opened by the
		// action is read.
		List<Window> before = Arrays.asList(Window.getWindows());
		edt(action);
		for (Window window : Window.getWindows()) {
			if (window instanceof ReportViewerFrame && !before.contains(window)) {
				List<String> shown = new ArrayList<String>();
				// The first label in the frame gives the report name, and the first text area
				// gives the parameters, one per line.
				shown.add(find(window, JLabel.class).getText());
				String parameters = find(window, JTextArea.class).getText();
				// An empty parameter area adds nothing, so the list then holds just the name.
				if (!parameters.isEmpty()) shown.addAll(Arrays.asList(parameters.split("\n")));
				edt(() -> window.dispose());
				return shown;
			}
		}
		// fail throws, so the return after it is never reached.
		fail("no report viewer opened");
		return null;
	}

	/**
	 * Searches depth-first in component order and returns the first match, or null when nothing
	 * inside matches.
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

	/**
	 * Any exception from get, such as a missing field, counts as the field being absent.
	 */
	static boolean has(Object object, String name) {
		try {
			get(object, name);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	static Object get(Object object, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, so a field inherited from a
		// superclass is not found.
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	static Object call(Object object, String name) throws Exception {
		Method method = object.getClass().getDeclaredMethod(name);
		method.setAccessible(true);
		try {
			return method.invoke(object);
		} catch (InvocationTargetException e) {
			// The method's own exception is unwrapped, so callers such as check see its message
			// rather than the reflection wrapper.
			throw (Exception) e.getCause();
		}
	}

	interface Body {
		void run() throws Exception;
	}

	/** Runs on the event thread, as the dialogs' buttons do, and rethrows what it throws. */
	static void edt(Body body) throws Exception {
		Exception[] thrown = new Exception[1];
		// invokeAndWait blocks until the body has run. An exception cannot leave the Runnable, so
		// it is kept in the array and rethrown here on the calling thread.
		SwingUtilities.invokeAndWait(() -> {
			try {
				body.run();
			} catch (Exception e) {
				thrown[0] = e;
			}
		});
		if (thrown[0] != null) throw thrown[0];
	}

	static String rows(String... rows) {
		// Each row ends with a newline, as dump writes them. No rows gives an empty string, which
		// is what dump returns for an empty result.
		return rows.length == 0 ? "" : String.join("\n", rows) + "\n";
	}

	static String dump(String query) throws Exception {
		StringBuilder out = new StringBuilder();
		try (ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query)) {
			int columns = resultSet.getMetaData().getColumnCount();
			while (resultSet.next()) {
				for (int i = 1; i <= columns; i++) {
					Object value = resultSet.getObject(i);
					// Only java.sql.Date values are formatted as day/month/year. Every other
					// value, including timestamps and nulls, is appended as its string form, for
					// example 700.0 or null.
					if (value instanceof java.sql.Date) value = new java.text.SimpleDateFormat("dd/MM/yyyy").format((Date) value);
					out.append(value).append(i == columns ? "\n" : ", ");
				}
			}
		}
		return out.toString();
	}
}

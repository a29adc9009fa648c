/*
 * Shows a modal dialog for choosing a period; on Start, a worker thread writes one spreadsheet row
 * per qualifying employee and then opens the workbook. setPeriod must run before the thread
 * starts, because it turns the picked dates into periodFrom and periodTo, which every query reads.
 * The worker counts employees in init, then createFile reads them in name order. For each employee
 * it runs separate queries for salary, hours, sickness, holidays, appointments, jobs and expenses,
 * writes the row and updates the progress bar. It finishes with a row of SUM formulas and the
 * sheet settings, then saves the file.
 */
package com.welrira.customworld;

import com.standbysoft.component.date.swing.JDatePicker;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.ResultSet;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/*
---------------------------------------------------------------------
Employees > Employee payroll: a workbook of the payroll details of
every employee on the payroll in the period chosen: pay basis, rate
and salary, the hours of the period's timesheets, sickness hours,
holiday and bank holiday days, commission on appointments booked and
jobs sold, and expenses.
---------------------------------------------------------------------
*/

public class ExportEmployeePayrollToExcel {

	private String reportTitle = "Employee Payroll Report";
	/**
	 * numberOfRecords is the count found by init and serves as the progress denominator;
	 * recordCount rises once for each employee exported.
	 */
	private int numberOfRecords = 0;
	private int recordCount = 0;

	private EscapeDialog dialog;
	private JDatePicker dateFrom;
	private JDatePicker dateTo;
	private JProgressBar progressBar;
	private JLabel progressLabel;
	private JButton start = new JButton("Start");
	private JButton cancel = new JButton("Cancel");

	private File exportFile = null;

	/**
	 * Set when Start is pressed. Closing the window or pressing Cancel only clears the thread's
	 * keepRunning flag, so it stops after the row it is writing.
	 */
	private WriteFileThread writeFileThread = null;

	// The period, set when the export starts
	private LightDateField periodFrom;
	private LightDateField periodTo;


	public ExportEmployeePayrollToExcel() {
		createDialog();
	}


	private JDatePicker createDatePicker() {
		JDatePicker datePicker = new JDatePicker() {
			// A typed date missing its month or year gets the current date's month or year before
			// committing, so typing only a day number picks that day of the current month. If that
			// lookup fails, the part is left unset.
			public void commitEdit() {
				if (!dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					} catch (Exception e) {
					}
				}
				if (!dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					} catch (Exception e) {
					}
				}
				super.commitEdit();
			}
		};
		datePicker.setPreferredSize(new Dimension(110, 21));
		datePicker.setEditable(true);
		return datePicker;
	}


	private void createDialog() {

		// The dialog is modal, so the setVisible call at the end of this method blocks the
		// constructor until the dialog is closed or disposed.
		dialog = new EscapeDialog(Params.frame, reportTitle, true);
		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent we) {
				dateFrom.requestFocus();
			}
			@Override
			public void windowClosing(WindowEvent we) {
				// Both closing and closed cancel a running export, so the worker stops after its
				// current employee rather than carrying on unseen.
				if (writeFileThread != null) {
					writeFileThread.cancel();
				}
			}
			@Override
			public void windowClosed(WindowEvent we) {
				if (writeFileThread != null) {
					writeFileThread.cancel();
				}
			}
		});

		// The period: this month
		Calendar monthStart = Calendar.getInstance();
		// Falls back to the system clock when the program's current date cannot be read.
		try {
			monthStart = Params.getCurrentDate();
		}
		catch (Exception e) {
		}
		// The default period runs from day 1 to the month's actual last day, for example 1 to 30
		// in a thirty-day month and 1 to 28 or 29 in February.
		monthStart.set(Calendar.DAY_OF_MONTH, 1);
		Calendar monthEnd = (Calendar)monthStart.clone();
		monthEnd.set(Calendar.DAY_OF_MONTH, monthEnd.getActualMaximum(Calendar.DAY_OF_MONTH));

		dateFrom = createDatePicker();
		dateFrom.setSelectedDate(monthStart.getTime());
		dateTo = createDatePicker();
		dateTo.setSelectedDate(monthEnd.getTime());

		// Holds percentages from 0 to 100; setProgress paints the text shown on the bar.
		progressBar = new JProgressBar(0, 0, 100);
		progressBar.setPreferredSize(new Dimension(400, 25));
		progressBar.setStringPainted(true);

		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);

		start.setMnemonic('S');
		start.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					// setPeriod runs first, so a missing date stops here with the buttons restored
					// and the error shown, before any thread exists.
					setPeriod();
					start.setEnabled(false);
					cancel.setEnabled(true);
					writeFileThread = new WriteFileThread();
					writeFileThread.start();
				}
				catch (Exception ex) {
					start.setEnabled(true);
					cancel.setEnabled(false);
					JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		cancel.setMnemonic('C');
		cancel.setEnabled(false);
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Cancel is enabled only after Start has created the thread, so writeFileThread is
				// always set when this runs.
				writeFileThread.cancel();
			}
		});

		JPanel datePanel = new JPanel();
		datePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		datePanel.add(new JLabel("Period from: "));
		datePanel.add(dateFrom);
		datePanel.add(new JLabel("    to: "));
		datePanel.add(dateTo);
		datePanel.setBorder(new EmptyBorder(0, 5, 0, 0));

		JPanel progressPanel = new JPanel();
		progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		progressPanel.add(progressBar);

		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		labelPanel.add(progressLabel);

		Box detailBox = Box.createVerticalBox();
		Box dateBox = Box.createHorizontalBox();
		Box progressBox = Box.createHorizontalBox();
		Box labelBox = Box.createHorizontalBox();

		dateBox.add(datePanel);
		progressBox.add(progressPanel);
		labelBox.add(labelPanel);

		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(dateBox);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(progressBox);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(labelBox);

		detailBox.setBorder(new EmptyBorder(5, 5, 0, 5));

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new GridLayout(2, 0, 0, 10));
		controlPanel.add(start);
		controlPanel.add(cancel);
		controlPanel.setBorder(new EmptyBorder(10, 0, 10, 5));

		JPanel controlBorderPanel = new JPanel();
		controlBorderPanel.setLayout(new BorderLayout());
		controlBorderPanel.add(controlPanel, BorderLayout.NORTH);

		dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
		dialog.getContentPane().add(controlBorderPanel, BorderLayout.EAST);
		dialog.pack();

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();

		// An over-tall dialog is treated as half the screen height and an over-wide one as the
		// screen width. This only affects centring; the packed size of the dialog is kept.
		if (dialogSize.height > screenSize.height) {
			dialogSize.height = screenSize.height / 2;
		}
		if (dialogSize.width > screenSize.width) {
			dialogSize.width = screenSize.width;
		}

		dialog.setLocation((screenSize.width - dialogSize.width) / 2,
			(screenSize.height - dialogSize.height) / 2);

		dialog.setVisible(true);

	}


	// Keep the period chosen
	private void setPeriod() throws Exception {

		// Both dates must be chosen. A missing one receives the focus, and the Start handler shows
		// the exception text.
		Date from = dateFrom.getSelectedDate();
		Date to = dateTo.getSelectedDate();

		if (from == null) {
			dateFrom.requestFocus();
			throw new Exception("Enter the date the period starts");
		}
		if (to == null) {
			dateTo.requestFocus();
			throw new Exception("Enter the date the period ends");
		}

		// These LightDateField copies supply both the display text used in the sheet title and the
		// database form used in every query.
		periodFrom = new LightDateField();
		periodTo = new LightDateField();
		periodFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		periodTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		periodFrom.setDate(from);
		periodTo.setDate(to);

	}


	private void setProgress() {

		// Rounds to a whole percentage: 3 of 8 employees gives 37.5, shown as 38%. init never lets
		// numberOfRecords be zero here.
		Double progressPct = new Double(Math.round((double)recordCount / (double)numberOfRecords * 100));
		int progress = progressPct.intValue();
		progressBar.setValue(progress);
		progressBar.setString(progress + "%");

		NumberFormat numberFormat = NumberFormat.getInstance();
		progressLabel.setText("    " + numberFormat.format(recordCount) + " employees exported [out of " + numberFormat.format(numberOfRecords) + "]");

	}


	private void exportComplete() {
		try {
			// Opens the saved workbook with the desktop's default application for .xlsx files; a
			// failure is shown rather than thrown.
			Desktop.getDesktop().open(exportFile);
		}
		catch (Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}


	/**
	 * Called from the worker thread; invokeLater shows the message on the event dispatch thread
	 * instead.
	 */
	public void threadException(final String exceptionMessage, final String exceptionTitle) {
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
			}
		});
	}


	/**
	 * Builds the workbook off the event thread. run calls init to count the employees, then
	 * createFile to write and open the sheet, and finally disposes the dialog, even after a
	 * cancel.
	 */
	class WriteFileThread extends Thread {

		/**
		 * Written by cancel on the event thread; read after each employee row and once more after
		 * saving.
		 */
		private boolean keepRunning = true;

		private XSSFWorkbook workBook = null;
		private XSSFSheet workSheet = null;
		private XSSFRow row = null;

		private XSSFFont titleFont = null;
		private XSSFFont normalFont = null;

		private XSSFCellStyle titleStyle = null;
		private XSSFCellStyle titleCenterStyle = null;
		private XSSFCellStyle normalStyle = null;
		private XSSFCellStyle normalCenterStyle = null;
		private XSSFCellStyle numberStyle = null;
		private XSSFCellStyle countStyle = null;
		private XSSFCellStyle totalCountStyle = null;
		private XSSFCellStyle amountStyle = null;
		private XSSFCellStyle totalAmountStyle = null;
		private XSSFCellStyle totalNumberStyle = null;

		/**
		 * The five column arrays are parallel, with 19 entries each, indexed by the column numbers
		 * used in createFile. Adding a column needs an entry in every array.
		 */
		private String[] columnTitles = {
			"Payroll Ref", "Employee", "Department", "NI Number", "Pay Period", "Pay Basis",
			"Hourly Rate", "Salary", "Work Hours", "Travel Hours", "Hourly Pay", "Days Worked",
			"Sickness Hours", "Holiday Days", "Bank Holidays", "Appointments Booked", "Jobs Sold",
			"Commission", "Expenses"
		};
		private int[] columnWidths = {
			12, 25, 12, 13, 10, 10,
			11, 11, 11, 11, 11, 10,
			11, 10, 10, 13, 10,
			11, 11
		};
		// Columns holding amounts and hours, totalled at the end
		private boolean[] amountColumns = {
			false, false, false, false, false, false,
			true, true, false, false, true, false,
			false, false, false, false, false,
			true, true
		};
		// Columns holding counts of days, appointments and jobs
		private boolean[] countColumns = {
			false, false, false, false, false, false,
			false, false, false, false, false, true,
			false, true, true, true, true,
			false, false
		};
		/**
		 * Marks the columns, from Salary onwards, that get a SUM in the total row. The total's
		 * style comes from amountColumns, then countColumns, and otherwise the hours format.
		 */
		private boolean[] totalColumns = {
			false, false, false, false, false, false,
			false, true, true, true, true, true,
			true, true, true, true, true,
			true, true
		};


		@Override
		public void run () {
			try {
				// init throws when no employee qualifies, so no file is created. Any exception
				// re-enables Start and is reported through threadException.
				init();
				createFile();
				dialog.dispose();
			}
			catch (Exception e) {
				start.setEnabled(true);
				cancel.setEnabled(false);
				threadException(e.getMessage(), "Error");
			}
		}


		public void cancel() {
			keepRunning = false;
		}


		private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, String value) {
			XSSFCell cell = row.createCell(column);
			cell.setCellValue(new XSSFRichTextString(value));
			cell.setCellStyle(style);
			return cell;
		}

		/**
		 * Counts arrive here too, with ints widened to float before they are stored.
		 */
		private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, float value) {
			XSSFCell cell = row.createCell(column);
			cell.setCellValue(value);
			cell.setCellStyle(style);
			return cell;
		}

		private XSSFCell setCellFormula(XSSFRow row, short column, XSSFCellStyle style, String formula) {
			XSSFCell cell = row.createCell(column);
			cell.setCellFormula(formula);
			cell.setCellStyle(style);
			return cell;
		}

		/**
		 * Every style gets thin borders on all four sides, so each written cell is boxed.
		 */
		private XSSFCellStyle createStyle(XSSFFont font, boolean wrap) {
			XSSFCellStyle style = workBook.createCellStyle();
			style.setFont(font);
			style.setWrapText(wrap);
			style.setBorderTop(XSSFCellStyle.BORDER_THIN);
			style.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			style.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			style.setBorderRight(XSSFCellStyle.BORDER_THIN);
			return style;
		}

		private void setCellStyles() {

			titleStyle = createStyle(titleFont, true);

			titleCenterStyle = createStyle(titleFont, true);
			titleCenterStyle.setAlignment(XSSFCellStyle.ALIGN_CENTER);

			normalStyle = createStyle(normalFont, false);

			normalCenterStyle = createStyle(normalFont, false);
			normalCenterStyle.setAlignment(XSSFCellStyle.ALIGN_CENTER);

			numberStyle = createStyle(normalFont, false);
			// #,##0.0# shows one or two decimals, so 37.5 stays 37.5 and 37.25 stays 37.25. Counts
			// use no decimals and amounts always use two.
			numberStyle.setDataFormat(workBook.createDataFormat().getFormat("#,##0.0#"));

			countStyle = createStyle(normalFont, false);
			countStyle.setDataFormat(workBook.createDataFormat().getFormat("#,##0"));

			totalCountStyle = createStyle(titleFont, false);
			totalCountStyle.setDataFormat(workBook.createDataFormat().getFormat("#,##0"));

			amountStyle = createStyle(normalFont, false);
			amountStyle.setDataFormat(workBook.createDataFormat().getFormat("#,##0.00"));

			totalNumberStyle = createStyle(titleFont, false);
			totalNumberStyle.setDataFormat(workBook.createDataFormat().getFormat("#,##0.0#"));

			totalAmountStyle = createStyle(titleFont, false);
			totalAmountStyle.setDataFormat(workBook.createDataFormat().getFormat("#,##0.00"));

		}


		// The employees on the payroll in the period
		private String employeeCondition() {
			// Selects employees not flagged 'T' for exclusion whose employment overlaps the
			// period: started on or before its end and left on or after its start. A null date
			// counts as open.
			return
				" where  (ExcludeFromPayroll is null or ExcludeFromPayroll <> 'T')" +
				" and    (CommencementDate is null or CommencementDate <= " + periodTo.getDBQueryDate() + ")" +
				" and    (LeavingDate is null or LeavingDate >= " + periodFrom.getDBQueryDate() + ")";
		}


		private void init() throws Exception {

			String countQuery =
				" select count(*)" +
				" from   tblEmployee" +
				employeeCondition();

			ResultSet resultSet;
			try {
				// The count serves both as the empty check and as the progress total. It uses the
				// same condition as the main query, so the two agree.
				resultSet = DatabaseManager.executeQuery("db_statement", countQuery);
				if (resultSet.next()) {
					numberOfRecords = resultSet.getInt(1);
				}
				resultSet.close();
			}
			catch (Exception ex) {
				throw ex;
			}

			if (numberOfRecords == 0) {
				throw new Exception("No employees on the payroll in the period");
			}

		}


		private void createFile() throws Exception {

			int rowId = 0;

			// The file is added to Params.tempFiles. createTempFile puts random characters between
			// the prefix and .xlsx.
			exportFile = File.createTempFile("Employee Payroll", ".xlsx");
			Params.tempFiles.addElement(exportFile);

			workBook = new XSSFWorkbook();
			workSheet = workBook.createSheet("Payroll");

			// Both fonts are 8-point Tahoma, the title font bold. They must exist before
			// setCellStyles, which builds its styles from them.
			titleFont = workBook.createFont();
			titleFont.setFontName("Tahoma");
			titleFont.setFontHeightInPoints((short)8);
			titleFont.setBoldweight(XSSFFont.BOLDWEIGHT_BOLD);

			normalFont = workBook.createFont();
			normalFont.setFontName("Tahoma");
			normalFont.setFontHeightInPoints((short)8);

			setCellStyles();

			row = workSheet.createRow(rowId);
			// The title spans columns A to D. Cells 1 to 3 are still written empty so the merged
			// area gets titleStyle's borders.
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 0, 3));
			setCell(row, (short)0, titleStyle, reportTitle + ": " + periodFrom.getText() + " - " + periodTo.getText());
			setCell(row, (short)1, titleStyle, "");
			setCell(row, (short)2, titleStyle, "");
			setCell(row, (short)3, titleStyle, "");
			rowId++;

			// Leaves row 1 blank, so the headers sit on row 2 and the data starts at row index 3.
			rowId++;
			row = workSheet.createRow(rowId);
			for (int c = 0; c < columnTitles.length; c++) {
				// Only the Employee header is left aligned, matching the left-aligned names below
				// it.
				setCell(row, (short)c, (c == 1) ? titleStyle : titleCenterStyle, columnTitles[c]);
			}
			rowId++;

			int firstDataRow = rowId;

			// The select order is tied to the numbered getters below, 1 to 13, so inserting a
			// column means renumbering them.
			String query =
				" select ID," +
				"        Salutation," +
				"        Forenames," +
				"        Surname," +
				"        Department," +
				"        NINumber," +
				"        PayrollReference," +
				"        PaymentPeriod," +
				"        HourlyRateOrFixedSalary," +
				"        HourlyRate," +
				"        FixedSalary," +
				"        CommissionPerAppointmentBooked," +
				"        CommissionPerAppointmentSold" +
				" from   tblEmployee" +
				employeeCondition() +
				" order by Surname," +
				"          Forenames";

			try {
				ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

				while (resultSet.next()) {

					long employeeID = resultSet.getLong(1);
					String name = Params.formatName(trim(resultSet.getString(2)), trim(resultSet.getString(3)), trim(resultSet.getString(4)));
					int department = resultSet.getInt(5);
					String niNumber = trim(resultSet.getString(6));
					String payrollReference = trim(resultSet.getString(7));
					int paymentPeriod = resultSet.getInt(8);
					String hourlyRateOrFixedSalary = trim(resultSet.getString(9));
					float hourlyRate = resultSet.getFloat(10);
					float fixedSalary = resultSet.getFloat(11);
					float commissionBooked = resultSet.getFloat(12);
					float commissionSold = resultSet.getFloat(13);

					// Only a basis of "F" means salaried; null or any other value is treated as
					// hourly.
					boolean fixed = (hourlyRateOrFixedSalary != null && hourlyRateOrFixedSalary.equals("F"));

					String departmentName = "";
					// Department and payment-period codes index lookup arrays. Zero, negative or
					// out-of-range codes give an empty name instead of an exception.
					if (department > 0 && department < Params.departments.length) {
						departmentName = Params.departments[department];
					}
					String paymentPeriodName = "";
					if (paymentPeriod > 0 && paymentPeriod < Employee.paymentPeriods.length) {
						paymentPeriodName = Employee.paymentPeriods[paymentPeriod];
					}

					// Each helper runs its own query per employee on "db_statement2", not on the
					// "db_statement" whose employee rows this loop is still reading.
					float salary = getSalary(employeeID, fixedSalary);
					float[] hours = getTimesheetHours(employeeID);
					float sicknessHours = getSicknessHours(employeeID);
					int[] holidayDays = getHolidayDays(employeeID);
					int appointmentsBooked = getAppointmentsBooked(employeeID);
					int jobsSold = getJobsSold(employeeID);
					float expenses = getExpenses(employeeID);

					// Hourly pay is the rate times the work hours, rounded to two decimals: 12.50
					// times 37.5 gives 468.75. Salaried staff get 0.
					float hourlyPay = 0;
					if (!fixed) {
						hourlyPay = Params.round(hourlyRate * hours[0], 2);
					}
					// Commission is appointments booked times the booked rate plus jobs sold times
					// the sold rate: 4 times 10 plus 2 times 50 gives 140.
					float commission = Params.round(appointmentsBooked * commissionBooked + jobsSold * commissionSold, 2);

					row = workSheet.createRow(rowId);
					setCell(row, (short)0, normalCenterStyle, nvl(payrollReference));
					setCell(row, (short)1, normalStyle, nvl(name));
					setCell(row, (short)2, normalStyle, nvl(departmentName));
					setCell(row, (short)3, normalCenterStyle, nvl(niNumber));
					setCell(row, (short)4, normalCenterStyle, paymentPeriodName);
					setCell(row, (short)5, normalCenterStyle, fixed ? "Salary" : "Hourly");
					setCell(row, (short)6, amountStyle, hourlyRate);
					setCell(row, (short)7, amountStyle, salary);
					setCell(row, (short)8, numberStyle, hours[0]);
					setCell(row, (short)9, numberStyle, hours[1]);
					setCell(row, (short)10, amountStyle, hourlyPay);
					setCell(row, (short)11, countStyle, hours[2]);
					setCell(row, (short)12, numberStyle, sicknessHours);
					setCell(row, (short)13, countStyle, holidayDays[0]);
					setCell(row, (short)14, countStyle, holidayDays[1]);
					setCell(row, (short)15, countStyle, appointmentsBooked);
					setCell(row, (short)16, countStyle, jobsSold);
					setCell(row, (short)17, amountStyle, commission);
					setCell(row, (short)18, amountStyle, expenses);

					// rowId moves on before the cancel check, so after a cancel the row just
					// written stays and is included in the totals. recordCount and the progress
					// bar do not count it.
					rowId++;

					// break out if user pressed cancel
					if (!keepRunning) {
						break;
					}

					recordCount++;
					setProgress();

					// Pauses for one nanosecond per row, giving other threads, such as the event
					// thread, a turn.
					sleep(0, 1);

				}
				resultSet.close();
			}
			catch (Exception ex) {
				throw ex;
			}

			// Totals
			if (rowId > firstDataRow) {
				// Totals are written only when at least one data row exists. With data in indices
				// 3 to 7, rowId is 8 and column 7 gets SUM(H4:H8), because sheet rows count from
				// 1.
				row = workSheet.createRow(rowId);
				setCell(row, (short)1, titleStyle, "Total");
				for (int c = 0; c < columnTitles.length; c++) {
					if (totalColumns[c]) {
						String column = CellReference.convertNumToColString(c);
						setCellFormula(row, (short)c, amountColumns[c] ? totalAmountStyle : (countColumns[c] ? totalCountStyle : totalNumberStyle),
							"SUM(" + column + (firstDataRow + 1) + ":" + column + rowId + ")");
					}
				}
			}

			for (int c = 0; c < columnWidths.length; c++) {
				// Widths are in 1/256 of a character, so a width of 12 becomes 3072.
				workSheet.setColumnWidth(c, (short)(256 * columnWidths[c]));
			}

			int currentYear = Params.getCurrentDate().get(Calendar.YEAR);
			workSheet.getFooter().setLeft("Copyright Sample Interiors Co " + currentYear);

			workSheet.setDisplayGridlines(false);
			workSheet.setAutobreaks(true);
			// Freezes columns A and B and the three rows above the data, keeping references, names
			// and headers in view while scrolling.
			workSheet.createFreezePane(2, firstDataRow);

			workSheet.setFitToPage(false);
			// Print scaling is set to one page wide and up to 200 pages tall, in landscape.
			workSheet.getPrintSetup().setFitWidth((short)1);
			workSheet.getPrintSetup().setFitHeight((short)200);
			workSheet.getPrintSetup().setLandscape(true);
			workSheet.getPrintSetup().setPaperSize((short)9);	// A4

			// The file is written even after a cancel, holding the rows done so far, but it is
			// opened only when the export ran to the end.
			FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());
			workBook.write(fileOut);
			fileOut.close();

			if (keepRunning) {
				exportComplete();
			}

		}


		// The salary in force at the end of the period, else the fixed salary
		private float getSalary(long employeeID, float fixedSalary) throws Exception {
			float salary = fixedSalary;

			String query =
				" select SalaryAmount" +
				" from   tblEmployeeSalary" +
				" where  EmployeeID = " + employeeID +
				" and    EffectiveDate <= " + periodTo.getDBQueryDate() +
				" order by EffectiveDate desc";

			ResultSet resultSet = DatabaseManager.executeQuery("db_statement2", query);
			// Sorting by EffectiveDate descending makes the first row the latest record not after
			// the period end. Later rows are ignored, and with no rows the fixed salary stays.
			if (resultSet.next()) {
				salary = resultSet.getFloat(1);
			}
			resultSet.close();

			return salary;
		}


		// Work hours, travel hours and days worked of the period's timesheet entries
		private float[] getTimesheetHours(long employeeID) throws Exception {
			float workHours = 0;
			float travelHours = 0;
			// Days worked are kept as distinct display dates. Two entries on one day of 4 and 3
			// hours add 7 hours but only 1 day, and entries with zero work hours add no day.
			Vector<String> daysWorked = new Vector<String>();

			LightDateField entryDate = new LightDateField();
			entryDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

			String query =
				" select tblTimesheetEntry.EntryDate," +
				"        tblTimesheetEntry.WorkHours," +
				"        tblTimesheetEntry.TravelHours" +
				" from   tblTimesheetEntry," +
				"        tblTimesheet" +
				" where  tblTimesheet.ID = tblTimesheetEntry.TimesheetID" +
				" and    tblTimesheet.EmployeeID = " + employeeID +
				" and    tblTimesheetEntry.EntryDate between " + periodFrom.getDBQueryDate() + " and " + periodTo.getDBQueryDate();

			ResultSet resultSet = DatabaseManager.executeQuery("db_statement2", query);
			while (resultSet.next()) {
				entryDate.setDate(resultSet.getDate(1));
				float hours = resultSet.getFloat(2);
				workHours += hours;
				travelHours += resultSet.getFloat(3);
				if (hours > 0 && daysWorked.indexOf(entryDate.getText()) < 0) {
					daysWorked.addElement(entryDate.getText());
				}
			}
			resultSet.close();

			// The day count is returned as the third float, so all three values travel in one
			// array.
			return new float[] {Params.round(workHours, 2), Params.round(travelHours, 2), daysWorked.size()};
		}


		private float getSicknessHours(long employeeID) throws Exception {
			float sicknessHours = 0;

			String query =
				" select TotalSicknessHours" +
				" from   tblSickness" +
				" where  EmployeeID = " + employeeID +
				" and    SicknessDate between " + periodFrom.getDBQueryDate() + " and " + periodTo.getDBQueryDate();

			ResultSet resultSet = DatabaseManager.executeQuery("db_statement2", query);
			// Adds every sickness record dated inside the period, inclusive; the sum is rounded to
			// two decimals below.
			while (resultSet.next()) {
				sicknessHours += resultSet.getFloat(1);
			}
			resultSet.close();

			return Params.round(sicknessHours, 2);
		}


		// Holiday days and bank holidays in the period, Monday to Friday;
		// a holiday day on a bank holiday counts as the bank holiday
		private int[] getHolidayDays(long employeeID) throws Exception {
			Vector<Calendar[]> holidays = new Vector<Calendar[]>();
			Vector<Calendar[]> bankHolidays = new Vector<Calendar[]>();

			LightDateField fromDate = new LightDateField();
			LightDateField toDate = new LightDateField();
			fromDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			toDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

			// Fetches every holiday range that overlaps the period, even partly. Days outside the
			// period drop out later, because the loop walks only the period's days.
			String query =
				" select FromDate," +
				"        ToDate," +
				"        HolidayType" +
				" from   tblHoliday" +
				" where  EmployeeID = " + employeeID +
				" and    FromDate <= " + periodTo.getDBQueryDate() +
				" and    ToDate >= " + periodFrom.getDBQueryDate();

			ResultSet resultSet = DatabaseManager.executeQuery("db_statement2", query);
			while (resultSet.next()) {
				fromDate.setDate(resultSet.getDate(1));
				toDate.setDate(resultSet.getDate(2));
				int holidayType = resultSet.getInt(3);
				// Skips rows missing either date, since a range needs both ends.
				if (fromDate.getText().equals("") || toDate.getText().equals("")) {
					continue;
				}
				// Both ends are set to midnight so that the inclusive day comparisons in inRanges
				// ignore time of day.
				Calendar[] range = {startOfDay(fromDate.getDate()), startOfDay(toDate.getDate())};
				// Type 1 ranges are bank holidays; every other type counts as an ordinary holiday.
				if (holidayType == 1) {
					bankHolidays.addElement(range);
				} else {
					holidays.addElement(range);
				}
			}
			resultSet.close();

			int numHolidayDays = 0;
			int numBankHolidays = 0;

			Calendar day = startOfDay(periodFrom.getDate());
			Calendar lastDay = startOfDay(periodTo.getDate());

			// Walks each day from period start to end inclusive, skipping Saturdays and Sundays. A
			// Monday-to-Friday holiday whose Monday is also a bank holiday gives 4 holiday days
			// and 1 bank holiday.
			while (!day.after(lastDay)) {
				int dayOfWeek = day.get(Calendar.DAY_OF_WEEK);
				if (dayOfWeek != Calendar.SATURDAY && dayOfWeek != Calendar.SUNDAY) {
					if (inRanges(day, bankHolidays)) {
						numBankHolidays++;
					} else if (inRanges(day, holidays)) {
						numHolidayDays++;
					}
				}
				day.add(Calendar.DAY_OF_MONTH, 1);
			}

			return new int[] {numHolidayDays, numBankHolidays};
		}


		// Design appointments booked in the period by the employee's user
		private int getAppointmentsBooked(long employeeID) throws Exception {
			int appointmentsBooked = 0;

			LightDateTimeField fromDateTime = new LightDateTimeField();
			LightDateTimeField toDateTime = new LightDateTimeField();
			fromDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
			toDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
			// CreatedDateTime includes a time of day, so the bounds cover whole days, from
			// 00:00:00 on the first day to 23:59:59 on the last.
			fromDateTime.setDateTime(periodFrom.getText() + " 00:00:00");
			toDateTime.setDateTime(periodTo.getText() + " 23:59:59");

			// Counts type 0 appointments created by any user account linked to the employee.
			String query =
				" select count(*)" +
				" from   tblAppointment," +
				"        tblUser" +
				" where  tblUser.UserID = tblAppointment.CreatedByUserID" +
				" and    tblUser.EmployeeID = " + employeeID +
				" and    tblAppointment.Type = 0" +
				" and    tblAppointment.CreatedDateTime between " + fromDateTime.getDBQueryDateTime() + " and " + toDateTime.getDBQueryDateTime();

			ResultSet resultSet = DatabaseManager.executeQuery("db_statement2", query);
			if (resultSet.next()) {
				appointmentsBooked = resultSet.getInt(1);
			}
			resultSet.close();

			return appointmentsBooked;
		}


		// Jobs sold in the period by the employee as designer
		private int getJobsSold(long employeeID) throws Exception {
			int jobsSold = 0;

			// Counts jobs whose sale date falls in the period, inclusive, with this employee as
			// designer.
			String query =
				" select count(*)" +
				" from   tblJob" +
				" where  DesignerEmployeeID = " + employeeID +
				" and    SaleDate between " + periodFrom.getDBQueryDate() + " and " + periodTo.getDBQueryDate();

			ResultSet resultSet = DatabaseManager.executeQuery("db_statement2", query);
			if (resultSet.next()) {
				jobsSold = resultSet.getInt(1);
			}
			resultSet.close();

			return jobsSold;
		}


		private float getExpenses(long employeeID) throws Exception {
			float expenses = 0;

			String query =
				" select ExpenseAmount" +
				" from   tblExpense" +
				" where  EmployeeID = " + employeeID +
				" and    ExpenseDate between " + periodFrom.getDBQueryDate() + " and " + periodTo.getDBQueryDate();

			ResultSet resultSet = DatabaseManager.executeQuery("db_statement2", query);
			// Adds every expense dated in the period; the sum is rounded to two decimals on
			// return.
			while (resultSet.next()) {
				expenses += resultSet.getFloat(1);
			}
			resultSet.close();

			return Params.round(expenses, 2);
		}


		private boolean inRanges(Calendar day, Vector<Calendar[]> ranges) {
			for (int i = 0; i < ranges.size(); i++) {
				Calendar[] range = ranges.elementAt(i);
				// Ranges are inclusive at both ends, and the first match ends the search.
				if (!day.before(range[0]) && !day.after(range[1])) {
					return true;
				}
			}
			return false;
		}


		private Calendar startOfDay(Calendar date) {
			// Works on a clone, so the calendar passed in is never changed here.
			Calendar day = (Calendar)date.clone();
			day.set(Calendar.HOUR_OF_DAY, 0);
			day.set(Calendar.MINUTE, 0);
			day.set(Calendar.SECOND, 0);
			day.set(Calendar.MILLISECOND, 0);
			return day;
		}


		private String trim(String value) {
			// Keeps null as null, unlike nvl below, which turns it into empty cell text.
			return (value == null) ? null : value.trim();
		}


		private String nvl(String value) {
			return (value == null) ? "" : value;
		}

	}


}

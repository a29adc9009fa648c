/*
 * Builds a job profit and loss spreadsheet for one stored report, shows its progress in a modal
 * dialog, and opens the finished workbook in the desktop's default application. The constructor
 * builds the dialog and blocks while it is visible, because the dialog is modal. Opening the
 * window starts a worker thread, which counts the matching detail rows, then writes one column per
 * job and one row per detail line. The worker shares the record counters, progress widgets and
 * output file with the outer class. Closing the dialog or pressing Cancel clears the worker's run
 * flag, which stops the row loop after the current record.
 */
package com.welrira.customworld;

import com.welrira.textfields.LightDateField;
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
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.text.NumberFormat;
import java.util.Calendar;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFDataFormat;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFPrintSetup;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExportJobProfitAndLossToExcel
{
	/**
	 * Key that every query uses to select the report's jobs and detail lines.
	 */
	private long reportID;
	/**
	 * The two report dates appear only in the sheet's title text, never in a query.
	 */
	private String reportFromDate;
	private String reportToDate;

	/**
	 * Set once by the count query in init before any row is written, so setProgress never divides
	 * by zero.
	 */
	private int numberOfRecords = 0;
	/**
	 * Incremented once per exported detail row, after that row's cells are written.
	 */
	private int recordCount = 0;

	private EscapeDialog dialog;

	private JProgressBar progressBar;
	private JLabel progressLabel;
	private JButton cancel = new JButton("Cancel");

	private File exportFile = null;

	/**
	 * Stays null until the dialog opens, so the window listeners check for null before they cancel
	 * it.
	 */
	private WriteFileThread writeFileThread = null;

	/**
	 * Returns only after the dialog is disposed, because createDialog makes a modal dialog visible
	 * as its last step.
	 */
	public ExportJobProfitAndLossToExcel(long pReportID, String pReportFromDate, String pReportToDate)
	{
		reportID = pReportID;
		reportFromDate = pReportFromDate;
		reportToDate = pReportToDate;

		createDialog();
	}

	private void createDialog()
	{
		// The third argument makes the dialog modal, so setVisible at the end of this method
		// blocks the caller until the export ends or the window is closed.
		dialog = new EscapeDialog(Params.frame, "Job Profit & Loss", true);
		dialog.addWindowListener(new WindowAdapter()
		{
			// The worker starts only once the window is on screen, so progress updates never
			// target a dialog that is not yet showing.
			public void windowOpened(WindowEvent e)
			{
				try
				{
					cancel.setEnabled(true);
					writeFileThread = new WriteFileThread();
					writeFileThread.start();
				}
				catch (Exception ex)
				{
					cancel.setEnabled(false);
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}

			// Both closing and closed cancel the worker, so either way of dismissing the dialog
			// stops the loop. The file is still saved but is not opened.
			public void windowClosing(WindowEvent e)
			{
				if (writeFileThread != null) writeFileThread.cancel();
			}

			public void windowClosed(WindowEvent e)
			{
				if (writeFileThread != null) writeFileThread.cancel();
			}
		});
		progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
		progressBar.setPreferredSize(new Dimension(400, 25));
		progressBar.setStringPainted(true);
		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);
		// Stays disabled until windowOpened has created the worker, because its listener calls
		// cancel on that worker without a null check.
		cancel.setEnabled(false);
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				writeFileThread.cancel();
			}
		});

		JPanel progressPanel = new JPanel();
		progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		progressPanel.add(progressBar);
		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		labelPanel.add(progressLabel);
		Box detailBox = Box.createVerticalBox();

		Box progressBox = Box.createHorizontalBox();
		Box labelBox = Box.createHorizontalBox();
		progressBox.add(progressPanel);
		labelBox.add(labelPanel);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(progressBox);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(labelBox);
		detailBox.setBorder(new EmptyBorder(5,5,0,5));

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new GridLayout(1, 0, 0, 10));
		controlPanel.add(cancel);
		controlPanel.setBorder(new EmptyBorder(20, 0, 30, 5));

		dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

		dialog.pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();
		// A dialog taller than the screen is cut to half the screen height, and a wider one to the
		// full width, before it is centred.
		if (dialogSize.height > screenSize.height) dialogSize.height = screenSize.height / 2;
		if (dialogSize.width > screenSize.width) dialogSize.width = screenSize.width;
		dialog.setLocation((screenSize.width-dialogSize.width)/2, (screenSize.height-dialogSize.height)/2);
		dialog.setVisible(true);
	}

	/**
	 * Rounds the share of rows done to a whole percent. For example, 37 of 250 records gives 0.148
	 * times 100, which is 14.8, shown as 15%.
	 */
	private void setProgress()
	{
		Double progressPct = new Double(Math.round((double) recordCount / numberOfRecords * 100));
		int progress = progressPct.intValue();
		progressBar.setValue(progress);
		progressBar.setString(progress + "%");
		NumberFormat numberFormat = NumberFormat.getInstance();
		progressLabel.setText("    " + numberFormat.format(recordCount) + " records exported [out of " + numberFormat.format(numberOfRecords) + "]");
		return;
	}

	/**
	 * Opens the saved workbook in the application the desktop links to .xlsx files. Any failure is
	 * shown in a message box and is not passed back to the worker.
	 */
	private void exportComplete()
	{
		try
		{
			Desktop.getDesktop().open(exportFile);
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Posts the message box to the event dispatch thread, so the worker thread can report an error
	 * without building Swing components itself.
	 */
	public void threadException(final String exceptionMessage, final String exceptionTitle)
	{
		EventQueue.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
			}
		});
	}

	class WriteFileThread
		extends
			Thread
	{
		/**
		 * Cleared by cancel from the event thread and read once per record in the row loop.
		 */
		private boolean keepRunning = true;
		private XSSFWorkbook workBook = null;
		private XSSFSheet workSheet = null;
		private XSSFRow row = null;
		private XSSFFont titleFont = null;
		private XSSFFont normalFont = null;
		private XSSFFont boldFont = null;
		private XSSFCellStyle titleStyle = null;
		private XSSFCellStyle titleCenterStyle = null;
		private XSSFCellStyle titleRightStyle = null;
		private XSSFCellStyle normalStyle = null;
		private XSSFCellStyle boldStyle = null;
		private XSSFCellStyle normalCenterStyle = null;
		private XSSFCellStyle normalRightStyle = null;
		private XSSFCellStyle wrapStyle = null;
		private XSSFCellStyle wrapCenterStyle = null;
		private XSSFCellStyle wrapRightStyle = null;
		private XSSFCellStyle numberStyle = null;
		private XSSFCellStyle amountStyle = null;

		/**
		 * The dialog is disposed only on success. On an error, Cancel is disabled and the message
		 * is queued, so the user has to close the dialog.
		 */
		public void run()
		{
			try
			{
				init();
				createFile();
				dialog.dispose();
			}
			catch (Exception e)
			{
				cancel.setEnabled(false);
				threadException(e.getMessage(), "Error");
			}
		}

		public void cancel()
		{
			keepRunning = false;
		}

		/**
		 * Each overload creates a fresh cell at the given column and applies the style after
		 * setting the value. A row built twice at the same column keeps only the last value.
		 */
		private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, String value)
		{
			XSSFCell cell = row.createCell(column);
			cell.setCellValue(new XSSFRichTextString(value));
			cell.setCellStyle(style);
			return(cell);
		}

		private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, float value)
		{
			XSSFCell cell = row.createCell(column);
			cell.setCellValue(value);
			cell.setCellStyle(style);
			return(cell);
		}

		private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, boolean value)
		{
			XSSFCell cell = row.createCell(column);
			cell.setCellValue(value);
			cell.setCellStyle(style);
			return(cell);
		}

		private XSSFCell setCellFormula(XSSFRow row, short column, XSSFCellStyle style, String formula)
		{
			XSSFCell cell = row.createCell(column);
			cell.setCellFormula(formula);
			cell.setCellStyle(style);
			return(cell);
		}

		/**
		 * Reads the three fonts, so it must run after createFile has created them. Otherwise every
		 * style would get a null font.
		 */
		private void setCellStyles()
		{
			XSSFDataFormat amntFormat	= workBook.createDataFormat();

			titleStyle = workBook.createCellStyle();
			titleStyle.setFont(titleFont);
			titleStyle.setWrapText(true);

			titleCenterStyle = workBook.createCellStyle();
			titleCenterStyle.setFont(titleFont);
			titleCenterStyle.setWrapText(true);
			titleCenterStyle.setAlignment(XSSFCellStyle.ALIGN_CENTER);

			titleRightStyle = workBook.createCellStyle();
			titleRightStyle.setFont(titleFont);
			titleRightStyle.setWrapText(true);
			titleRightStyle.setAlignment(XSSFCellStyle.ALIGN_RIGHT);

			normalStyle = workBook.createCellStyle();
			normalStyle.setFont(normalFont);

			boldStyle = workBook.createCellStyle();
			boldStyle.setFont(boldFont);

			normalCenterStyle = workBook.createCellStyle();
			normalCenterStyle.setFont(normalFont);
			normalCenterStyle.setAlignment(XSSFCellStyle.ALIGN_CENTER);

			normalRightStyle = workBook.createCellStyle();
			normalRightStyle.setFont(normalFont);
			normalRightStyle.setAlignment(XSSFCellStyle.ALIGN_RIGHT);

			wrapStyle = workBook.createCellStyle();
			wrapStyle.setFont(normalFont);
			wrapStyle.setWrapText(true);

			wrapCenterStyle = workBook.createCellStyle();
			wrapCenterStyle.setFont(normalFont);
			wrapCenterStyle.setWrapText(true);
			wrapCenterStyle.setAlignment(XSSFCellStyle.ALIGN_CENTER);

			wrapRightStyle = workBook.createCellStyle();
			wrapRightStyle.setFont(normalFont);
			wrapRightStyle.setWrapText(true);
			wrapRightStyle.setAlignment(XSSFCellStyle.ALIGN_RIGHT);

			numberStyle = workBook.createCellStyle();
			numberStyle.setFont(normalFont);
			// The pattern groups thousands and keeps two decimals, so 1234.5 shows as 1,234.50.
			numberStyle.setDataFormat(amntFormat.getFormat("#,##0.00"));

			amountStyle = workBook.createCellStyle();
			amountStyle.setFont(normalFont);
			amountStyle.setDataFormat(amntFormat.getFormat("#,##0.00"));

			return;
		}

		/**
		 * Fails with an exception when the report has no detail rows, so createFile never starts
		 * an empty sheet and the progress ratio always has a nonzero divisor.
		 */
		private void init()
			throws Exception
		{
			// Uses the same joins and report filter as the main query in createFile, so the count
			// matches the number of rows the export loop walks.
			String countQuery =
				" select count(*)" +
				" from   tblJobProfitAndLossReportDetail" +
				" left join tblJobProfitAndLossReport on" +
				"     tblJobProfitAndLossReport.ReportID = tblJobProfitAndLossReportDetail.ReportID and" +
				"    tblJobProfitAndLossReport.JobID = tblJobProfitAndLossReportDetail.JobID" +
				" left join tblJob on" +
				"     tblJob.ID = tblJobProfitAndLossReport.JobID" +
				" where  tblJobProfitAndLossReport.ReportID = " + reportID;

			try
			{
				ResultSet resultSet = DatabaseManager.executeQuery("db_statement", countQuery);
				if (resultSet.next()) numberOfRecords = resultSet.getInt(1);
				resultSet.close();
			}
			catch (Exception ex)
			{
				throw(ex);
			}

			if (numberOfRecords == 0) throw(new Exception("No matching records found"));

			return;
		}

		private void createFile()
			throws Exception
		{
			int rowId = 0;
			// The file lives in the system temp folder and is added to the shared temp-file list.
			// The sheet is written only after every row is built.
			exportFile = File.createTempFile("Acme Interiors", ".xlsx");
			Params.tempFiles.addElement(exportFile);

			workBook = new XSSFWorkbook();
			workSheet = workBook.createSheet();

			titleFont = workBook.createFont();
			titleFont.setFontName("Tahoma");
			titleFont.setFontHeightInPoints((short)8);
			titleFont.setBoldweight(XSSFFont.BOLDWEIGHT_BOLD);

			normalFont = workBook.createFont();
			normalFont.setFontName("Tahoma");
			normalFont.setFontHeightInPoints((short)8);

			boldFont = workBook.createFont();
			boldFont.setFontName("Tahoma");
			boldFont.setFontHeightInPoints((short)8);
			boldFont.setBoldweight(XSSFFont.BOLDWEIGHT_BOLD);

			setCellStyles();

			// Row 0 holds the title, merged across columns 0 to 2. Cells 1 and 2 get empty strings
			// so the title style covers the whole merged area. Data starts two rows down, at row
			// 2.
			row = workSheet.createRow(rowId);
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 0, 2));
			setCell(row, (short)0, titleStyle, "Job Profit & Loss " + reportFromDate + " to " + reportToDate);
			setCell(row, (short)1, titleStyle, "");
			setCell(row, (short)2, titleStyle, "");
			rowId++;
			rowId++;

			// Sheet layout: column 0 holds the row labels and each job gets the next column. Every
			// job writes from firstRow downward, so all jobs share the same row positions.
			int firstRow = rowId;
			boolean firstJob = true;
			String currJobReference = null;
			// Starts at 0 and is raised on each new job reference, so the first job writes column
			// 1.
			short col = 0;
			LightDateField saleDate = new LightDateField();
			LightDateField fittingDate = new LightDateField();
			saleDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			fittingDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

			try
			{
				// Rows are sorted by job reference and then by detail ID. All details of one job
				// therefore arrive together, in a fixed order, which the column-per-job layout
				// needs.
				String query =
					" select tblJob.ID," +
					"        tblJob.Reference," +
					"        tblEmployee.Forenames," +
					"        tblEmployee.Surname," +
					"        tblJob.SaleDate," +
					"        tblAddress.Postcode," +
					"        tblJobProfitAndLossReportDetail.ID," +
					"        tblJobProfitAndLossReportDetail.Type," +
					"        tblJobProfitAndLossReportDetail.Description," +
					"        tblJobProfitAndLossReportDetail.Cost" +
					" from   (((tblJobProfitAndLossReportDetail" +
					" left join tblJobProfitAndLossReport on" +
					"     tblJobProfitAndLossReport.ReportID = tblJobProfitAndLossReportDetail.ReportID and" +
					"    tblJobProfitAndLossReport.JobID = tblJobProfitAndLossReportDetail.JobID)" +
					" left join tblJob on" +
					"     tblJob.ID = tblJobProfitAndLossReport.JobID)" +
					" left join tblEmployee on" +
					"     tblEmployee.ID = tblJob.DesignerEmployeeID)" +
					" left join tblAddress on" +
					"     tblAddress.ID = tblJob.AddressID" +
					" where  tblJobProfitAndLossReport.ReportID = " + reportID +
					" order by tblJob.Reference," +
					"          tblJobProfitAndLossReportDetail.ID";

				ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
				while (resultSet.next())
				{
					long jobID = resultSet.getLong(1);
					String jobReference = resultSet.getString(2);
					String designerForenames = resultSet.getString(3);
					String designerSurname = resultSet.getString(4);
					saleDate.setDate(resultSet.getDate(5));
					String postcode = resultSet.getString(6);
					int detailID = resultSet.getInt(7);
					int type = resultSet.getInt(8);
					String description = resultSet.getString(9);
					float cost = resultSet.getFloat(10);

					if (jobReference != null) jobReference = jobReference.trim();
					if (designerForenames != null) designerForenames = designerForenames.trim();
					if (designerSurname != null) designerSurname = designerSurname.trim();
					if (postcode != null) postcode = postcode.trim();
					String designerName = Params.formatName("", designerForenames, designerSurname);

					if (description != null)
					{
						description = description.trim();
						// Detail types 3, 5 and 8 get a two-space indent in the label column.
						if ((type == 3) || (type == 5) || (type == 8)) description = "  " + description;
					}

					// Runs again for every detail row, not only on a new job. Only the values read
					// on the job's first row reach the sheet.
					String fitters = "";
					// The DISTINCT names are trimmed, formatted and joined with a comma and a
					// space.
					String query2 =
						" select DISTINCT tblEmployee.Forenames," +
						"        tblEmployee.Surname" +
						" from   tblJobRoomFitter" +
						" left join tblEmployee on" +
						"     tblEmployee.ID = tblJobRoomFitter.FitterEmployeeID" +
						" where  tblJobRoomFitter.JobID = " + jobID;
					ResultSet resultSet2 = DatabaseManager.executeQuery("db_statement2", query2);
					while (resultSet2.next())
					{
						String fitterForenames = resultSet2.getString(1);
						String fitterSurname = resultSet2.getString(2);
						if (fitterForenames != null) fitterForenames = fitterForenames.trim();
						if (fitterSurname != null) fitterSurname = fitterSurname.trim();
						String fitterName = Params.formatName("", fitterForenames, fitterSurname);
						if (!fitters.equals("")) fitters = fitters + ", ";
						fitters = fitters + fitterName;
					}
					resultSet2.close();

					// Cleared first so a job with no room rows shows a blank date instead of the
					// previous job's date. Only the first room row returned is used.
					fittingDate.setDate("");
					query2 =
						" select FittingDate" +
						" from   tblJobRoom" +
						" where  JobID = " + jobID;
					resultSet2 = DatabaseManager.executeQuery("db_statement2", query2);
					if (resultSet2.next()) fittingDate.setDate(resultSet2.getDate(1));
					resultSet2.close();

					String distance = "";
					// The lookup runs only for a non-empty postcode. Any failure leaves the
					// distance blank instead of stopping the export.
					if ((postcode != null) && (!postcode.equals("")))
					{
						try
						{
							distance = getDistance("AB1 2CD", postcode);
						}
						catch (Exception ex)
						{
							distance = "";
						}
					}

					// A change of job reference starts a new column and goes back to firstRow. The
					// header block is CRN, a blank row, Designer, Fitter, Sale date, Fitting date,
					// Postcode, Distance, then another blank row.
					if (!jobReference.equals(currJobReference))
					{
						rowId = firstRow;
						col++;
						// The first job creates the rows and writes the labels in column 0. Later
						// jobs use getRow on the same row numbers and fill only their own column.
						if (currJobReference == null)
						{
							row = workSheet.createRow(rowId);
							setCell(row, (short)0, titleStyle, "CRN");
							setCell(row, col, titleRightStyle, jobReference);
							rowId++;
							rowId++;
							row = workSheet.createRow(rowId);
							setCell(row, (short)0, titleStyle, "Designer");
							setCell(row, col, wrapRightStyle, designerName);
							rowId++;
							row = workSheet.createRow(rowId);
							setCell(row, (short)0, titleStyle, "Fitter");
							setCell(row, col, wrapRightStyle, fitters);
							rowId++;
							row = workSheet.createRow(rowId);
							setCell(row, (short)0, titleStyle, "Sale date");
							setCell(row, col, normalRightStyle, saleDate.getText());
							rowId++;
							row = workSheet.createRow(rowId);
							setCell(row, (short)0, titleStyle, "Fitting date");
							setCell(row, col, normalRightStyle, fittingDate.getText());
							rowId++;
							row = workSheet.createRow(rowId);
							setCell(row, (short)0, titleStyle, "Postcode");
							setCell(row, col, normalRightStyle, postcode);
							rowId++;
							row = workSheet.createRow(rowId);
							setCell(row, (short)0, titleStyle, "Distance from factory");
							setCell(row, col, normalRightStyle, distance);
							rowId++;
							rowId++;
							// With firstRow 2, the header runs from row 2 to row 9. The first
							// detail goes on row 11 and rowId moves on to 12 after this block.
							row = workSheet.createRow(rowId);
						}
						else
						{
							row = workSheet.getRow(rowId);
							setCell(row, col, titleRightStyle, jobReference);
							rowId++;
							rowId++;
							row = workSheet.getRow(rowId);
							setCell(row, col, wrapRightStyle, designerName);
							rowId++;
							row = workSheet.getRow(rowId);
							setCell(row, col, wrapRightStyle, fitters);
							rowId++;
							row = workSheet.getRow(rowId);
							setCell(row, col, normalRightStyle, saleDate.getText());
							rowId++;
							row = workSheet.getRow(rowId);
							setCell(row, col, normalRightStyle, fittingDate.getText());
							rowId++;
							row = workSheet.getRow(rowId);
							setCell(row, col, normalRightStyle, postcode);
							rowId++;
							row = workSheet.getRow(rowId);
							setCell(row, col, normalRightStyle, distance);
							rowId++;
							rowId++;
							row = workSheet.getRow(rowId);
							// Set on the second job's header, so row creation and column 0 labels
							// happen only while the first job is written.
							firstJob = false;
						}
						rowId++;
					}
					else
					{
						// Later details of the same job go on the next row. Only the first job
						// creates that row, and later jobs reuse it by position.
						if (firstJob)
							row = workSheet.createRow(rowId);
						else
							row = workSheet.getRow(rowId);
						rowId++;
					}

					// Labels come only from the first job's details, so each later job's amounts
					// sit beside them by row position.
					if (firstJob) setCell(row, (short)0, titleStyle, description);
					// Types 2 and 7 get a label but no amount.
					if ((type != 2) && (type != 7)) setCell(row, col, amountStyle, cost);
					// After types 1, 4, 6, 9, 10, 11 and 12 an extra row is skipped, which leaves
					// a blank line below them.
					if ((type == 1) || (type == 4) || (type == 6) || (type == 9) || (type == 10) || (type == 11) || (type == 12)) rowId++;
					currJobReference = jobReference;

					// The check comes after the current row is written but before it is counted. A
					// cancelled export still saves the rows written so far.
					if (!keepRunning) break;
					recordCount++;
					setProgress();
					// Pauses for one nanosecond after each record, giving other threads a chance
					// to run between rows.
					sleep(0, 1);
				}
				resultSet.close();
			}
			catch (Exception e)
			{
				throw(e);
			}

			// Widths are in 1/256ths of a character, so 6400 is 25 characters for the label column
			// and 3840 is 15 characters per job column.
			workSheet.setColumnWidth(0, 6400);
			for (short i = 1; i < col; i++)
				workSheet.setColumnWidth(i, 3840);

			int currentYear = Params.getCurrentDate().get(Calendar.YEAR);
			workSheet.getFooter().setLeft("Copyright Acme Interiors Inc " + currentYear);
			workSheet.setDisplayGridlines(false);
			workSheet.setAutobreaks(true);
			workSheet.setFitToPage(false);
			// Printing is set to landscape A4, one page wide and up to 200 pages tall, with no
			// gridlines and a footer that carries the current year.
			workSheet.getPrintSetup().setFitWidth((short)1);
			workSheet.getPrintSetup().setFitHeight((short)200);
			workSheet.getPrintSetup().setLandscape(true);
			workSheet.getPrintSetup().setPaperSize(XSSFPrintSetup.A4_PAPERSIZE);
			FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());
			workBook.write(fileOut);
			fileOut.close();

			// The workbook is always written. It is opened only when the export was not cancelled.
			if (keepRunning) exportComplete();
			return;
		}
	}

	/**
	 * The origin postcode is fixed. Both postcodes are URL-encoded, so a space becomes a plus
	 * sign.
	 */
	private String getDistance(String fromPostcode, String toPostcode)
		throws Exception
	{
		String distance = "";
		String time = "";
		String fromAddress = URLEncoder.encode(fromPostcode, "UTF-8");
		String toAddress = URLEncoder.encode(toPostcode, "UTF-8");
		String result = getXML(fromAddress, toAddress);
		String routeInfoTag = "<div class=\"altroute-rcol altroute-info\">";
		// Finds the route-info block in the returned page. The text between the first span tags
		// after it is the distance, and the 6 skips the length of the span opening tag. For
		// example, a span holding "12.3 miles" returns "12.3 miles". If the marker or span is
		// missing, the result is empty.
		int idx1 = result.indexOf(routeInfoTag);
		if (idx1 >= 0)
		{
			int idx2 = result.indexOf("<span>", idx1);
			if (idx2 >= 0)
			{
				int idx3 = result.indexOf("</span>", idx2);
				distance = result.substring(idx2 + 6, idx3);
				// time
				idx2 = result.indexOf("<span>", idx3);
				if (idx2 >= 0)
				{
					idx3 = result.indexOf("</span>", idx2);
					time = result.substring(idx2 + 6, idx3);
				}
			}
		}
		return(distance.trim());
	}
	
	private String getXML(String fromAddress, String toAddress)
		throws Exception
	{
		String result = "";
		// The request asks for a route query of the form "from X to Y" on the maps address held in
		// Params.
		URL url = new URL(Params.mapsURL + "?q=from+" + fromAddress + "+to+" + toAddress);

		// Open a stream from the URL
		URLConnection conn = url.openConnection();
		BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		String line;
		while ((line = rd.readLine()) != null) result += line;
		rd.close();
		return(result);
	}
}

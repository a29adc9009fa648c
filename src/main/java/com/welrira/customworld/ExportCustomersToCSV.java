/*
 * Exports the customers that match a set of search filters to a CSV file while a modal progress
 * dialog is shown. The constructor stores the filters and builds the dialog. When the window
 * opens, a WriteFileThread starts. It first builds one SQL where clause and counts the matching
 * rows, then runs the full query with the same clause. For each customer it writes one CSV row and
 * updates the progress bar, which divides by that count. The Cancel button and closing the window
 * only clear a flag that the write loop checks; errors close the dialog and show a message box.
 */
package com.welrira.customworld;

import com.csvreader.CsvWriter;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.sql.ResultSet;
import java.text.NumberFormat;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

/**
 * Holds the filter values and the dialog state shared with the inner WriteFileThread, which reads
 * these fields directly.
 */
public class ExportCustomersToCSV {

private String reportTitle = "Exporting Customers ...";
private String accountNumber;
private String forenames;
private String surname;
private String postcode;
private int appointmentSourceID;
private String appointmentDateFrom;
private String appointmentDateTo;
private int soldJob;
private boolean hasRecommended;
private boolean wasRecommended;
private int sortColumn;
private String sortDirection;
private File exportFile;

/**
 * Total returned by the count query; init throws before any export when it is zero, so setProgress
 * never divides by zero.
 */
private int numberOfRecords = 0;
/**
 * Rows written so far; cancellation breaks the loop before this is incremented for the current
 * row.
 */
private int recordCount = 0;
private EscapeDialog dialog;
private JProgressBar progressBar;
private JLabel progressLabel;
private JButton cancel = new JButton("Cancel");
/**
 * Stays null until the dialog's windowOpened event creates the thread, which is why the window
 * listeners check for null first.
 */
private WriteFileThread writeFileThread = null;

public ExportCustomersToCSV
	(
	String				accountNumber,
	String				forenames,
	String				surname,
	String				postcode,
	int					appointmentSourceID,
	String				appointmentDateFrom,
	String				appointmentDateTo,
	int					soldJob,
	boolean				hasRecommended,
	boolean				wasRecommended,
	int					sortColumn,
	String				sortDirection,
	File				exportFile
	)
	{
	this.accountNumber = accountNumber;
	this.forenames = forenames;
	this.surname = surname;
	this.postcode = postcode;
	this.appointmentSourceID = appointmentSourceID;
	this.appointmentDateFrom = appointmentDateFrom;
	this.appointmentDateTo = appointmentDateTo;
	this.soldJob = soldJob;
	this.hasRecommended = hasRecommended;
	this.wasRecommended = wasRecommended;
	this.sortColumn = sortColumn;
	this.sortDirection = sortDirection;
	this.exportFile = exportFile;

	// Building the dialog is the last step, because the export thread it starts reads every field
	// set above.
	createDialog();
	} // ExportCustomersToCSV

private void createDialog()
	{
	// The third argument asks for a modal dialog; the export runs on its own thread so the dialog
	// can still repaint and take the Cancel click.
	dialog = new EscapeDialog(Params.frame, reportTitle, true);
	dialog.addWindowListener(new WindowAdapter()
		{
		// The thread starts only after the window is shown, so the progress bar and label built
		// further down already exist when it first updates them.
		public void windowOpened(WindowEvent e)
			{
			try
				{
				writeFileThread = new WriteFileThread();
				writeFileThread.start();
				} // try
			catch(Exception ex)
				{
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				} // catch
			} // windowOpened
		// Closing and closed both just set the stop flag. The run method's own dispose also raises
		// windowClosed, which then clears the flag on a thread that has already finished.
		public void windowClosing(WindowEvent e)
			{
			if (writeFileThread != null)
				writeFileThread.cancel();
			} // windowClosing
		public void windowClosed(WindowEvent e)
			{
			if (writeFileThread != null)
				writeFileThread.cancel();
			} // windowClosed
		});

	// The first argument is the horizontal orientation and the range is 0 to 100, matching the
	// rounded percentage that setProgress computes.
	progressBar = new JProgressBar(0, 0, 100);
	progressBar.setPreferredSize(new Dimension(400, 25));
	progressBar.setStringPainted(true);
	progressLabel = new JLabel(" ");
	progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
	progressLabel.setForeground(Color.black);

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
	detailBox.setBorder(new EmptyBorder(5, 5, 0, 5));

	JPanel controlPanel = new JPanel();
	controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
	controlPanel.add(cancel);
	controlPanel.setBorder(new EmptyBorder(10, 0, 10, 5));

	dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
	dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
	dialog.pack();

	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	Dimension dialogSize = dialog.getSize();

	// getSize returns a copy, so these clamps only affect the centring maths, not the dialog's
	// real size. For example, a 500x120 dialog on a 1920x1080 screen is placed at (710, 480).
	if (dialogSize.height > screenSize.height)
		dialogSize.height = screenSize.height/2;
	if (dialogSize.width > screenSize.width)
		dialogSize.width = screenSize.width;
	dialog.setLocation((screenSize.width - dialogSize.width)/2, (screenSize.height - dialogSize.height)/2);
	dialog.setVisible(true);
	} // createDialog

private void setProgress()
	{
	// Rounds the fraction to a whole percent. For example, 37 of 150 records gives 0.2467 times
	// 100, which is 24.67, and that rounds to 25, shown as "25%".
	Double progressPct = new Double(Math.round(((double)recordCount/(double)numberOfRecords)*100));
	int progress = progressPct.intValue();
	progressBar.setValue(progress);
	progressBar.setString(progress + "%");
	// Uses the default locale's grouping, so 12345 is shown as "12,345" in an English locale.
	NumberFormat numberFormat = NumberFormat.getInstance();
	progressLabel.setText("    " + numberFormat.format(recordCount) + " records exported [out of " + numberFormat.format(numberOfRecords) + "]");
	} // setProgress

private void exportComplete()
	{
	// Called only when the loop finished without cancellation; the finished file is passed to
	// ExportedFileList.
	new ExportedFileList(exportFile);
	} // exportComplete

/**
 * Called from the worker thread, so the message box is posted to the Swing event queue instead of
 * being shown directly.
 */
public void threadException(final String exceptionMessage, final String exceptionTitle)
	{
	EventQueue.invokeLater(new Runnable()
		{
		public void run()
			{
			JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
			} // run
		});
	} // threadException

/**
 * Runs init and then createFile in order. createFile relies on the whereClause and numberOfRecords
 * that init leaves behind.
 */
class WriteFileThread extends Thread
	{
	/**
	 * Stays null when no filter applies. Otherwise it holds text starting with " where", appended
	 * to both the count and the export query so the two always select the same rows.
	 */
	private String whereClause = null;
	/**
	 * Cleared by cancel from the Swing thread and read once per exported row in createFile.
	 */
	private boolean keepRunning = true;
	private CsvWriter csvWriter = null;

	public void run()
		{
		try
			{
			// An exception from either step, including the "No matching records found" case, lands
			// in the catch below, which closes the dialog before reporting.
			init();
			createFile();
			dialog.dispose();
			}
		catch (Exception e)
			{
			dialog.dispose();
			threadException(e.getMessage(), "Error");
			} // catch
		} // run

	public void cancel()
		{
		// Only sets the flag; the loop notices it after finishing the row it is currently writing.
		keepRunning = false;
		} // cancel

	// Doubles single quotes so the value can sit inside an SQL string literal
	private String escape(String value)
		{
		return value.replace("'", "''");
		} // escape

	// Returns the sort direction as an SQL ordering keyword (asc or desc)
	private String orderDirection()
		{
		if (sortDirection == null)
			return "";
		// Surrounding spaces are trimmed. For example, " DESC " becomes "DESC", while anything
		// else, or null, gives an empty string and leaves the database's default order.
		String direction = sortDirection.trim();
		if (direction.equalsIgnoreCase("asc") || direction.equalsIgnoreCase("desc"))
			return direction;
		return "";
		} // orderDirection

	private void init() throws Exception
		{
		// The four text filters are read with equals, so they must be non-null (an empty string
		// means the filter is not used). Each non-empty one becomes a contains-style LIKE with
		// quotes doubled. For example, account "AB" then surname "O'Neil" gives " where
		// tblCustomer.AccountNumber like '%AB%' and tblCustomer.Surname like '%O''Neil%'".
		if (! accountNumber.equals(""))
			{
			if (whereClause == null)
				whereClause = " where tblCustomer.AccountNumber like '%" + escape(accountNumber) + "%'";
			else
				whereClause += " and tblCustomer.AccountNumber like '%" + escape(accountNumber) + "%'";
			}

		if (! forenames.equals(""))
			{
			if (whereClause == null)
				whereClause = " where tblCustomer.Forenames like '%" + escape(forenames) + "%'";
			else
				whereClause += " and tblCustomer.Forenames like '%" + escape(forenames) + "%'";
			}

		if (! surname.equals(""))
			{
			if (whereClause == null)
				whereClause = " where tblCustomer.Surname like '%" + escape(surname) + "%'";
			else
				whereClause += " and tblCustomer.Surname like '%" + escape(surname) + "%'";
			}

		if (! postcode.equals(""))
			{
			if (whereClause == null)
				whereClause = " where tblAddress.Postcode like '%" + escape(postcode) + "%'";
			else
				whereClause += " and tblAddress.Postcode like '%" + escape(postcode) + "%'";
			}

		// A source ID of zero or below means no source filter; otherwise customers qualify through
		// any job that has a matching appointment.
		if (appointmentSourceID > 0)
			{
			String subQuery = "select JobID from tblAppointment where Type = 0 and ReVisit <> 'T' and AppointmentSourceID = " + appointmentSourceID;

			if (whereClause == null)
				whereClause = " where tblCustomer.ID in (select CustomerID from tblJob where ID in (" + subQuery + "))";
			else
				whereClause += " and tblCustomer.ID in (select CustomerID from tblJob where ID in (" + subQuery + "))";
			}

		// Dates are widened to whole days: the from date starts at 00:00:00 and the to date ends
		// at 23:59:59. With both dates the filter uses between; with only the from date it uses
		// >=; with only the to date it uses <=.
		if (appointmentDateFrom != null && ! appointmentDateFrom.equals(""))
			{
			LightDateTimeField dateTimeField1 = new LightDateTimeField();
			dateTimeField1.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
			dateTimeField1.setDateTime(appointmentDateFrom + " 00:00:00");
			
			String subQuery = "select JobID from tblAppointment where Type = 0 and ReVisit <> 'T'";

			if (appointmentDateTo != null && ! appointmentDateTo.equals(""))
				{
				LightDateTimeField dateTimeField2 = new LightDateTimeField();
				dateTimeField2.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
				dateTimeField2.setDateTime(appointmentDateTo + " 23:59:59");
				subQuery += " and CreatedDateTime between " + dateTimeField1.getDBQueryDateTime() + " and " + dateTimeField2.getDBQueryDateTime();				
				}
			else
				{
				subQuery += " and CreatedDateTime >= " + dateTimeField1.getDBQueryDateTime();
				}

			// soldJob 0 adds no sale condition, booleanValue_YES requires a SaleDate and
			// booleanValue_NO requires none. Within the date branches only these three values add
			// a clause at all.
			if (soldJob == 0)
				{
				if (whereClause == null)
					whereClause = " where tblCustomer.ID in (select CustomerID from tblJob where ID in (" + subQuery + "))";
				else
					whereClause += " and tblCustomer.ID in (select CustomerID from tblJob where ID in (" + subQuery + "))";
				}
			else if (soldJob == Customers.booleanValue_YES)
				{
				if (whereClause == null)
					whereClause = " where tblCustomer.ID in (select CustomerID from tblJob where ID in (" + subQuery + ") and SaleDate is not null)";
				else
					whereClause += " and tblCustomer.ID in (select CustomerID from tblJob where ID in (" + subQuery + ") and SaleDate is not null)";
				}
			else if (soldJob == Customers.booleanValue_NO)
				{
				if (whereClause == null)
					whereClause = " where tblCustomer.ID in (select CustomerID from tblJob where ID in (" + subQuery + ") and SaleDate is null)";
				else
					whereClause += " and tblCustomer.ID in (select CustomerID from tblJob where ID in (" + subQuery + ") and SaleDate is null)";
				}
			}
		else if (appointmentDateTo != null && ! appointmentDateTo.equals(""))
			{
			LightDateTimeField dateTimeField2 = new LightDateTimeField();
			dateTimeField2.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
			dateTimeField2.setDateTime(appointmentDateTo + " 23:59:59");
			String subQuery = "select JobID from tblAppointment where Type = 0 and ReVisit <> 'T' and CreatedDateTime <= " + dateTimeField2.getDBQueryDateTime();				

			if (soldJob == 0)
				{
				if (whereClause == null)
					whereClause = " where tblCustomer.ID in (select CustomerID from tblJob where ID in (" + subQuery + "))";
				else
					whereClause += " and tblCustomer.ID in (select CustomerID from tblJob where ID in (" + subQuery + "))";
				}
			else if (soldJob == Customers.booleanValue_YES)
				{
				if (whereClause == null)
					whereClause = " where tblCustomer.ID in (select CustomerID from tblJob where ID in (" + subQuery + ") and SaleDate is not null)";
				else
					whereClause += " and tblCustomer.ID in (select CustomerID from tblJob where ID in (" + subQuery + ") and SaleDate is not null)";
				}
			else if (soldJob == Customers.booleanValue_NO)
				{
				if (whereClause == null)
					whereClause = " where tblCustomer.ID in (select CustomerID from tblJob where ID in (" + subQuery + ") and SaleDate is null)";
				else
					whereClause += " and tblCustomer.ID in (select CustomerID from tblJob where ID in (" + subQuery + ") and SaleDate is null)";
				}
			}
		else if (soldJob != 0)
			{
			String subQuery = "select JobID from tblAppointment where Type = 0 and ReVisit <> 'T'";
			String saleCondition = (soldJob == Customers.booleanValue_YES) ? " and SaleDate is not null" : " and SaleDate is null";

			if (whereClause == null)
				whereClause = " where tblCustomer.ID in (select CustomerID from tblJob where ID in (" + subQuery + ")" + saleCondition + ")";
			else
				whereClause += " and tblCustomer.ID in (select CustomerID from tblJob where ID in (" + subQuery + ")" + saleCondition + ")";
			}

		// Matches customers whose own ID appears as RecommendedByCustomerID on an appointment of
		// Type 0.
		if (hasRecommended)
			{
			String subQuery = "select RecommendedByCustomerID from tblAppointment where Type = 0 and RecommendedByCustomerID <> 0";

			if (whereClause == null)
				whereClause = " where tblCustomer.ID in (" + subQuery + ")";
			else
				whereClause += " and tblCustomer.ID in (" + subQuery + ")";
			}

		// Matches customers owning a job whose Type 0 appointment has a non-zero
		// RecommendedByCustomerID.
		if (wasRecommended)
			{
			String subQuery = "select JobID from tblAppointment where Type = 0 and RecommendedByCustomerID <> 0";

			if (whereClause == null)
				whereClause = " where tblCustomer.ID in (select CustomerID from tblJob where ID in (" + subQuery + "))";
			else
				whereClause += " and tblCustomer.ID in (select CustomerID from tblJob where ID in (" + subQuery + "))";
			}

		// Uses the same table and left join as the export query, so the count matches the rows
		// createFile will read.
		String countQuery = " select count(*)" +
			" from   tblCustomer" +
			" left join tblAddress on" +
			"     tblAddress.ID = tblCustomer.AddressID";

		if (whereClause != null)
			countQuery += whereClause;

		try
			{
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", countQuery);
			// The count is a single row; if no row comes back, numberOfRecords stays 0 and the
			// check below throws.
			if (resultSet.next())
				numberOfRecords = resultSet.getInt(1);
			resultSet.close();
			} // try
		catch (Exception ex)
			{
			throw ex;
			} // catch

		if (numberOfRecords == 0)
			throw new Exception("No matching records found");
		} // init

	private void createFile() throws Exception
		{
		// Any existing file at the path is removed before CsvWriter opens it, so each export
		// starts from an empty file.
		if (exportFile.exists())
			exportFile.delete();
		csvWriter = new CsvWriter (exportFile.getPath());

		// The header has ten columns, and each data row below writes the same ten in the same
		// order.
		csvWriter.writeRecord (new String[]
			{
			"Title",
			"Forename",
			"Surname",
			"Address 1",
			"Address 2",
			"Address 3",
			"Town",
			"County",
			"Postcode",
			"Purchased"
			});

		try
			{
			String query = " select tblCustomer.ID," +
				"\t tblCustomer.AccountNumber," +
				"\t tblCustomer.Salutation," +
				"\t tblCustomer.Forenames," +
				"\t tblCustomer.Surname," +
				"        tblAddress.Line1," +
				"        tblAddress.Line2," +
				"        tblAddress.Line3," +
				"        tblAddress.Town," +
				"        tblAddress.County," +
				"        tblAddress.Postcode," +
				"        tblAddress.Country," +
				"\t tblCustomer.PhoneNumberHome," +
				"\t tblCustomer.PhoneNumberWork," +
				"\t tblCustomer.MobileNumber," +
				"\t tblCustomer.EmailAddress" +
				" from   tblCustomer" +
				" left join tblAddress on" +
				"     tblAddress.ID = tblCustomer.AddressID";

			if (whereClause != null)
				query += whereClause;

			if (sortColumn == 0)
				query += " order by tblCustomer.AccountNumber " + orderDirection();
			if (sortColumn == 1)
				query += " order by tblCustomer.Surname " + orderDirection();
			if (sortColumn == 2)
				query += " order by tblAddress.Line1 " + orderDirection();

			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

			while (resultSet.next())
				{
				// Column positions follow the select list above: 1 is the ID and 16 is the email
				// address.
				long customerID = resultSet.getLong(1);
				String accountNumber = resultSet.getString(2);
				String titleStr = resultSet.getString(3);
				String forenamesStr = resultSet.getString(4);
				String surnameStr = resultSet.getString(5);
				String addressLine1 = resultSet.getString(6);
				String addressLine2 = resultSet.getString(7);
				String addressLine3 = resultSet.getString(8);
				String addressTownStr = resultSet.getString(9);
				String addressCountyStr = resultSet.getString(10);
				String addressPostcodeStr = resultSet.getString(11);
				String addressCountryStr = resultSet.getString(12);
				String phoneNumberHome = resultSet.getString(13);
				String phoneNumberWork = resultSet.getString(14);
				String mobileNumber = resultSet.getString(15);
				String emailAddress = resultSet.getString(16);

				// Null columns become empty strings, so the CSV never receives a null field.
				if (accountNumber != null)
					accountNumber = accountNumber.trim();
				else
					accountNumber = "";
				if (titleStr != null)
					titleStr = titleStr.trim();
				else
					titleStr = "";
				if (forenamesStr != null)
					forenamesStr = forenamesStr.trim();
				else
					forenamesStr = "";
				if (surnameStr != null)
					surnameStr = surnameStr.trim();
				else
					surnameStr = "";
				if (addressLine1 != null && ! addressLine1.equals(""))
					addressLine1 = addressLine1.trim();
				else
					addressLine1 = "";
				if (addressLine2 != null && ! addressLine2.equals(""))
					addressLine2 = addressLine2.trim();
				else
					addressLine2 = "";
				if (addressLine3 != null && ! addressLine3.equals(""))
					addressLine3 = addressLine3.trim();
				else
					addressLine3 = "";
				if (addressTownStr != null && ! addressTownStr.equals(""))
					addressTownStr = addressTownStr.trim();
				else
					addressTownStr = "";
				if (addressCountyStr != null && ! addressCountyStr.equals(""))
					addressCountyStr = addressCountyStr.trim();
				else
					addressCountyStr = "";
				if (addressPostcodeStr != null && ! addressPostcodeStr.equals(""))
					addressPostcodeStr = addressPostcodeStr.trim();
				else
					addressPostcodeStr = "";
				if (addressCountryStr != null && ! addressCountryStr.equals(""))
					addressCountryStr = addressCountryStr.trim();
				else
					addressCountryStr = "";
				if (phoneNumberHome != null)
					phoneNumberHome = phoneNumberHome.trim();
				else
					phoneNumberHome = "";
				if (phoneNumberWork != null)
					phoneNumberWork = phoneNumberWork.trim();
				else
					phoneNumberWork = "";
				if (mobileNumber != null)
					mobileNumber = mobileNumber.trim();
				else
					mobileNumber = "";
				if (emailAddress != null)
					emailAddress = emailAddress.trim();
				else
					emailAddress = "";

				Params.formatName(titleStr, forenamesStr, surnameStr);

				Params.formatAddress(addressLine1, addressLine2, addressLine3, addressTownStr, addressCountyStr, "", "");

				String purchased = "No";
				// Uses a second statement name because the outer result set from "db_statement" is
				// still being read. "Yes" is written when at least one of the customer's tblJob
				// rows has Type 3.
				query = " select 0" +
					" from   tblJob" +
					" where  CustomerID = " + customerID +
					" and    Type = " + 3;
				ResultSet resultSet2 = DatabaseManager.executeQuery("db_statement2", query);
				if (resultSet2.next())
					purchased = "Yes";
				resultSet2.close();

				csvWriter.writeRecord (new String[]
					{
					titleStr,
					forenamesStr,
					surnameStr,
					addressLine1,
					addressLine2,
					addressLine3,
					addressTownStr,
					addressCountyStr,
					addressPostcodeStr,
					purchased
					});

				// The row has already been written when cancellation is seen, so a cancelled file
				// ends with the last fetched record. That record is not counted in recordCount.
				if (! keepRunning)
					break;
				recordCount++;
				setProgress();
				// Pauses for one nanosecond after each row, briefly yielding to other threads.
				sleep(0, 1);
				} // while

			resultSet.close();
			} // try
		catch (Exception e)
			{
			throw e;
			} // catch

		// The writer is flushed and closed after a cancelled export as well, so the partial file
		// is complete on disk. Only an uncancelled run goes on to exportComplete.
		csvWriter.flush();
		csvWriter.close();

		if (keepRunning)
			exportComplete();
		} // createFile
	} // WriteFileThread
} // ExportCustomersToCSV

/*
 * Builds a modal dialog in which the user picks a CSV file, a sold/not-sold customer filter and
 * which contact detail to export, then writes one contact value per line on a background thread.
 * Pressing Start launches WriteFileThread, which first counts the matching customers, then reads
 * each one, writes the chosen email address or mobile number and updates the progress bar against
 * that count. The dialog and the worker share the form controls, exportFile, numberOfRecords and
 * recordCount, and a cancel flag lets Cancel or closing the window stop the loop. The dialog is
 * disposed when the thread finishes or fails, and errors are shown through threadException.
 */
package com.welrira.customworld;

import com.csvreader.CsvWriter;
import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Color;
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
import java.sql.ResultSet;
import java.text.NumberFormat;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;

public class ExportCustomerContactDetailsToCSV
	{
	/**
	 * Combo box entries, whose positions match the index constants below: index 0 applies no
	 * filter.
	 */
	private static final String[] soldCustomerValues = {"All", "Sold", "Not sold"};

	/**
	 * Compared with the combo box's selected index to choose the tblJob SaleDate condition in both
	 * the count and the export queries.
	 */
	private static final int soldCustomerValue_SOLD = 1;
	private static final int soldCustomerValue_NOT_SOLD = 2;

	private String reportTitle = "Export Customer Contact Details";

	private TextField exportFilename = new TextField(30);
	private JButton getExportFilename = new JButton(Images.moreIcon);
	private JRadioButton emailAddressOnly = new JRadioButton(" Email address only", true);
	private JRadioButton emailAddressOrMobile = new JRadioButton(" Email address or mobile number", false);
	private JRadioButton mobileOnly = new JRadioButton(" Mobile number", false);
	private JComboBox soldCustomers = new JComboBox(soldCustomerValues);
	private File exportFile;
	/**
	 * Set by init from the count query and used as the denominator in setProgress.
	 */
	private int numberOfRecords = 0;
	/**
	 * Rows read so far in the current run, including rows for which nothing was written; Start
	 * resets it to zero.
	 */
	private int recordCount = 0;

	private EscapeDialog dialog;
	private JProgressBar progressBar;
	private JLabel progressLabel;
	private JButton start = new JButton("Start");
	private JButton cancel = new JButton("Cancel");

	/**
	 * Null until Start is first pressed; later presses reuse the field, so it always refers to the
	 * most recent worker.
	 */
	private WriteFileThread writeFileThread = null;


	public ExportCustomerContactDetailsToCSV()
		{
		// Because the dialog is modal, this call returns only after the dialog is disposed.
		createDialog();
		}


	@SuppressWarnings("serial")
	private void createDialog()
		{
		dialog = new EscapeDialog(Params.frame, reportTitle, true);

		dialog.addWindowListener(new WindowAdapter()
			{

			@Override
			public void windowOpened(WindowEvent e)
				{}


			@Override
			public void windowClosing(WindowEvent e)
				{
				// Both closing and closed stop the worker, so closing the window during an export
				// ends the loop after its current row.
				if (writeFileThread != null) writeFileThread.cancel();
				}


			@Override
			public void windowClosed(WindowEvent e)
				{
				if (writeFileThread != null) writeFileThread.cancel();
				}
			});

		progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
		progressBar.setPreferredSize(new Dimension(550, 25));
		progressBar.setStringPainted(true);

		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);


		start.addActionListener(new ActionListener()
			{

			@Override
			public void actionPerformed(ActionEvent ae)
				{
				try
					{
					// Ignores repeated presses while an export is running, so only one thread
					// writes to the file at a time.
					if (writeFileThread != null && writeFileThread.isAlive()) return;
					recordCount = 0;
					writeFileThread = new WriteFileThread();
					writeFileThread.start();
					}
				catch (Exception ex)
					{
					// Only errors from creating or starting the thread reach here; failures inside
					// the thread are reported through threadException.
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			});

		cancel.addActionListener(new ActionListener()
			{

			@Override
			public void actionPerformed(ActionEvent ae)
				{
				// Only clears the worker's flag; the thread finishes its current row, closes the
				// file and skips exportComplete.
				if (writeFileThread != null) writeFileThread.cancel();
				}
			});

		getExportFilename.setPreferredSize(new Dimension(25, 22));
		getExportFilename.setToolTipText("Select an export file");

		getExportFilename.addActionListener(new ActionListener()
			{

			@Override
			public void actionPerformed(ActionEvent e)
				{
				chooseFilename(exportFilename);
				}
			});

		soldCustomers.setPreferredSize(new Dimension((int) soldCustomers.getPreferredSize().getWidth(), 21));

		ButtonGroup dataGroup = new ButtonGroup();

		dataGroup.add(emailAddressOnly);
		dataGroup.add(emailAddressOrMobile);
		dataGroup.add(mobileOnly);


		JPanel exportFilePanel = new JPanel();
		exportFilePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		exportFilePanel.add(exportFilename);
		exportFilePanel.add(new JLabel("  "));
		exportFilePanel.add(getExportFilename);

		JPanel customersPanel = new JPanel();
		customersPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		customersPanel.add(soldCustomers);

		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		detailsPanel.add(emailAddressOnly);
		detailsPanel.add(emailAddressOrMobile);
		detailsPanel.add(mobileOnly);

		JPanel labelsPanel = new JPanel();
		labelsPanel.setLayout(new GridLayout(3, 0, 0, 7));
		labelsPanel.add(new JLabel("Filename: "));
		labelsPanel.add(new JLabel("Customers: "));
		labelsPanel.add(new JLabel("Details: "));

		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(3, 0, 0, 0));
		fieldsPanel.add(exportFilePanel);
		fieldsPanel.add(customersPanel);
		fieldsPanel.add(detailsPanel);

		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		filterPanel.add(labelsPanel);
		filterPanel.add(fieldsPanel);

		JPanel progressPanel = new JPanel();
		progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		progressPanel.add(progressBar);

		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		labelPanel.add(progressLabel);

		Box detailBox = Box.createVerticalBox();

		Box filterPanelBox = Box.createHorizontalBox();
		Box progressBox = Box.createHorizontalBox();
		Box labelBox = Box.createHorizontalBox();

		filterPanelBox.add(filterPanel);
		progressBox.add(progressPanel);
		labelBox.add(labelPanel);

		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(filterPanelBox);
		detailBox.add(Box.createVerticalStrut(5));
		detailBox.add(progressBox);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(labelBox);
		detailBox.setBorder(new EmptyBorder(5, 5, 0, 5));

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new GridLayout(2, 0, 0, 5));
		controlPanel.add(start);
		controlPanel.add(cancel);
		controlPanel.setBorder(new EmptyBorder(70, 5, 30, 5));

		dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

		dialog.pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();
		// Only the location is derived from this copy, not the dialog's size: with a 1080-pixel
		// screen and a 1200-pixel dialog, height 540 is used, giving y = 270.
		if (dialogSize.height > screenSize.height) dialogSize.height = screenSize.height / 2;
		if (dialogSize.width > screenSize.width) dialogSize.width = screenSize.width;
		dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);

		dialog.setVisible(true);
		}


	private void chooseFilename(TextField fileName)
		{
		JFileChooser fc = new JFileChooser();
		fc.setDialogTitle("Enter An Export File");
		fc.setApproveButtonMnemonic('O');
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setMultiSelectionEnabled(false);
		fc.addChoosableFileFilter(new CSVFileFilter());
		fc.setCurrentDirectory(new File(System.getProperty("user.dir")));

		// A result of 0 is JFileChooser.APPROVE_OPTION; on cancel the text field is left
		// unchanged.
		if (fc.showDialog(dialog, "Ok") == 0) fileName.setText(fc.getSelectedFile().getPath());
		}


	private void setProgress()
		{
		// Percentage of rows read, rounded: 37 of 200 gives 18.5, which rounds to 19 and shows
		// "19%". init rejects a zero count before this is reached.
		Double progressPct = new Double(Math.round(((double) recordCount / (double) numberOfRecords) * 100));
		int progress = progressPct.intValue();

		progressBar.setValue(progress);
		progressBar.setString(progress + "%");

		NumberFormat numberFormat = NumberFormat.getInstance();

		progressLabel.setText("    " + numberFormat.format(recordCount) + " records exported [out of " + numberFormat.format(numberOfRecords) + "]");
		}


	private void exportComplete()
		{
		// Called only when the export ran to the end without being cancelled, passing the file
		// just written.
		new ExportedFileList(exportFile);
		}


	public void threadException(final String exceptionMessage, final String exceptionTitle)
		{
		// Queued on the event dispatch thread because the caller is the worker thread.
		EventQueue.invokeLater(new Runnable()
			{

			@SuppressWarnings("synthetic-access")
			@Override
			public void run()
				{
				JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
				}
			});
		}


	/**
	 * Worker that validates the input, counts matching customers and writes the CSV, so the dialog
	 * stays responsive during a long export.
	 */
	class WriteFileThread extends Thread
		{
		private boolean keepRunning = true;
		private CsvWriter csvWriter = null;


		@Override
		public void run()
			{
			try
				{
				// init must run first: it sets exportFile and numberOfRecords, which createFile
				// and setProgress rely on.
				init();
				createFile();
				// Disposing on both success and failure ends the modal dialog, so the constructor
				// returns once the worker is done.
				dialog.dispose();
				}
			catch (Exception e)
				{
				dialog.dispose();
				threadException(e.getMessage(), "Error");
				}
			}


		public void cancel()
			{
			// Checked once per row in createFile's loop.
			keepRunning = false;
			}


		private void init() throws Exception
			{
			// An empty filename is rejected before any database work; the caller disposes the
			// dialog and shows this message.
			if (exportFilename.getText().equals("")) 
				{
				exportFilename.requestFocus();
				throw new Exception("Enter an export file");
				}

			exportFile = new File(exportFilename.getText());

			// Uses the same filter as the export query so the progress total matches the number of
			// rows the loop will read.
			String countQuery = " select count(*) from   tblCustomer";

			if (soldCustomers.getSelectedIndex() > 0)
				{
				if (soldCustomers.getSelectedIndex() == soldCustomerValue_SOLD)
					{
					countQuery += " where  ID in (select DISTINCT CustomerID from tblJob where SaleDate is not null)";
					}
				else if (soldCustomers.getSelectedIndex() == soldCustomerValue_NOT_SOLD)
					{
					countQuery += " where  ID in (select DISTINCT CustomerID from tblJob where SaleDate is null)";
					}
				}

			try
				{
				ResultSet resultSet = DatabaseManager.executeQuery("db_statement", countQuery);

				if (resultSet.next()) numberOfRecords = resultSet.getInt(1);
				resultSet.close();
				}
			catch (Exception ex)
				{
				throw ex;
				}

			// Stopping here avoids creating or overwriting a file when no customers match.
			if (numberOfRecords == 0) throw new Exception("No matching records found");
			}
		
		
		private void createFile() throws Exception
			{
			// Any existing file at the chosen path is removed before writing, so the export
			// replaces it rather than adding to it.
			if (exportFile.exists()) exportFile.delete();
			
			csvWriter = new CsvWriter(exportFile.getPath());
			
			try	
				{
				// The left join keeps customers who have no address row, with their address
				// columns read as null.
				String query = " select tblCustomer.ID," 
						+ "\t tblCustomer.AccountNumber,"
						+ "\t tblCustomer.Salutation,"
						+ "\t tblCustomer.Forenames,"
						+ "\t tblCustomer.Surname," 
			       + "        tblAddress.Line1," 
						+ "        tblAddress.Line2," 
						+ "        tblAddress.Line3," 
			       + "        tblAddress.Town," 
			       + "        tblAddress.County," 
			       + "        tblAddress.Postcode," 
			       + "        tblAddress.Country," 
						+ "\t tblCustomer.PhoneNumberHome,"
						+ "\t tblCustomer.PhoneNumberWork,"
						+ "\t tblCustomer.MobileNumber," 
						+ "\t tblCustomer.EmailAddress"
						+ " from   tblCustomer"
						+ " left join tblAddress on"
						+ "     tblAddress.ID = tblCustomer.AddressID"; 

				if (soldCustomers.getSelectedIndex() > 0)
					{
					if (soldCustomers.getSelectedIndex() == soldCustomerValue_SOLD)
						{
						// Qualified as tblCustomer.ID because the joined tblAddress table also has
						// an ID column.
						query += " where  tblCustomer.ID in (select DISTINCT CustomerID from tblJob where SaleDate is not null)";
						}
					else if (soldCustomers.getSelectedIndex() == soldCustomerValue_NOT_SOLD)
						{
						query += " where  tblCustomer.ID in (select DISTINCT CustomerID from tblJob where SaleDate is null)";
						}
					}

				ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
				while (resultSet.next())
					{
					long customerID = resultSet.getLong(1);
					String accountNumber = resultSet.getString(2);
					String salutation = resultSet.getString(3);
					String forenames = resultSet.getString(4);
					String surname = resultSet.getString(5);
					String addressLine1 = resultSet.getString(6);
					String addressLine2 = resultSet.getString(7);
					String addressLine3 = resultSet.getString(8);
					String addressTown = resultSet.getString(9);
					String addressCounty = resultSet.getString(10);
					String addressPostcode = resultSet.getString(11);
					String addressCountry = resultSet.getString(12);
					String phoneNumberHome = resultSet.getString(13);
					String phoneNumberWork = resultSet.getString(14);
					String mobileNumber = resultSet.getString(15);
					String emailAddress = resultSet.getString(16);

					// Null columns become empty strings so the comparisons and concatenation below
					// never meet null.
					if (accountNumber != null) accountNumber = accountNumber.trim();
					else accountNumber = "";
					if (salutation != null) salutation = salutation.trim();
					else salutation = "";
					if (forenames != null) forenames = forenames.trim();
					else forenames = "";
					if (surname != null) surname = surname.trim();
					else surname = "";
					if (addressLine1 != null && !addressLine1.equals("")) addressLine1 = addressLine1.trim();
					else addressLine1 = "";
					if (addressLine2 != null && !addressLine2.equals("")) addressLine2 = addressLine2.trim();
					else addressLine2 = "";
					if (addressLine3 != null && !addressLine3.equals("")) addressLine3 = addressLine3.trim();
					else addressLine3 = "";
					if (addressTown != null && !addressTown.equals("")) addressTown = addressTown.trim();
					else addressTown = "";
					if (addressCounty != null && !addressCounty.equals("")) addressCounty = addressCounty.trim();
					else addressCounty = "";
					if (addressPostcode != null && !addressPostcode.equals("")) addressPostcode = addressPostcode.trim();
					else addressPostcode = "";
					if (addressCountry != null && !addressCountry.equals("")) addressCountry = addressCountry.trim();
					else addressCountry = "";
					if (phoneNumberHome != null) phoneNumberHome = phoneNumberHome.trim();	
					else phoneNumberHome = "";
					if (phoneNumberWork != null) phoneNumberWork = phoneNumberWork.trim();	
					else phoneNumberWork = "";
					if (mobileNumber != null) mobileNumber = mobileNumber.trim();	
					else mobileNumber = "";
					if (emailAddress != null) emailAddress = emailAddress.trim();	
					else emailAddress = "";
					
					// Name and address are built from the trimmed columns, but only the email
					// address or mobile number is written.
					String name = Params.formatName(salutation, forenames, surname);
					String address = Params.formatAddress(addressLine1, addressLine2, addressLine3, addressTown, addressCounty, "", "");
					
					if (emailAddressOnly.isSelected())
						{
						if (!emailAddress.equals("") && !emailAddress.equalsIgnoreCase(accountNumber + "@gmail.com"))
							{
							csvWriter.writeRecord(new String[] {emailAddress});
							}
						}
					else if (emailAddressOrMobile.isSelected())
						{
						// Email takes priority; the mobile number is written only when there is no
						// usable email, so each customer gives at most one line.
						if (!emailAddress.equals("") && !emailAddress.equalsIgnoreCase(accountNumber + "@gmail.com"))
							{
							csvWriter.writeRecord(new String[] {emailAddress});
							}
						else if (!mobileNumber.equals(""))
							{
							csvWriter.writeRecord(new String[] {mobileNumber});
							}
						}
					else if (mobileOnly.isSelected())
						{
						if (!mobileNumber.equals(""))
							{
							csvWriter.writeRecord(new String[] {mobileNumber});
							}
						}
					
					// The flag is checked after the row is written, so a cancelled run keeps the
					// row being processed but does not count it.
					if (!keepRunning) break;
					else
						{
						recordCount ++;
						setProgress();
						// A pause of one nanosecond per row that lets other threads, such as the
						// event dispatch thread, run between rows.
						sleep(0, 1);
						}
					}

				resultSet.close();
				}
			catch (Exception e)
				{
				throw e;
				}
			
			// Reached on normal end and on cancel; the file keeps whatever rows were written
			// before the loop stopped.
			csvWriter.flush();
			csvWriter.close();
			
			if (keepRunning) exportComplete();
			}
		}
		
		
	/**
	 * Limits the file chooser to folders and files whose extension is csv in any case.
	 */
	public class CSVFileFilter extends FileFilter
		{
		@Override
		public boolean accept(File file)
			{
			// Always allow directories
			if (file.isDirectory()) return (true);

			// Allow only files with ".csv" extension
			String extension = getExtension(file);
			if (extension != null)
				{
				if (extension.equals("csv")) return (true);
				else return (false);
				}

			return (false);
			}


		// The description of this filter
		@Override
		public String getDescription()
			{
			return ("CSV Files (*.csv)");
			}


		public String getExtension(File file)
			{
			String fileName = file.getName();
			int dotIndex = fileName.lastIndexOf('.');
			String ext = null;

			// The dot must be neither the first nor the last character: "report.CSV" gives "csv",
			// while ".csv" and "data." give null.
			if ((dotIndex > 0) && (dotIndex < (fileName.length() - 1))) ext = fileName.substring(dotIndex + 1).toLowerCase();

			return (ext);
			}
		}
	}

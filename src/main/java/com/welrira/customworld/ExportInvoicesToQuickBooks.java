/*
 * Exports invoices and their payments from the database to a tab-separated import file with an
 * .iif extension, through a non-modal dialog with an optional invoice date range, a target file, a
 * progress bar and Start/Cancel buttons. Start launches the inner worker thread, which runs init()
 * to create the file and write the header rows, then processInvoices(). processInvoices() counts
 * the matching invoices, calls exportInvoice() for each row and commits. exportInvoice() writes
 * customer, invoice and payment records and flags the exported rows. The outer fields
 * numberOfItems and itemCount carry progress to setProgress(), and the worker's keepRunning flag,
 * cleared by cancel(), stops the loop between invoices.
 */
package com.welrira.customworld;

import com.welrira.textfields.AmountFieldFormat;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.FileManager;
import com.welrira.utils.StringManager;
import com.standbysoft.component.date.swing.JDatePicker;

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
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.text.NumberFormat;
import java.util.Calendar;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

/**
 * Creating an instance builds and shows the dialog at once; all export work runs later on
 * ExportInvoicesToQuickBooksThread.
 */
public class ExportInvoicesToQuickBooks {
	/**
	 * Both pickers are optional bounds: a null selected date means that side of the range is not
	 * filtered.
	 */
	private JDatePicker dateFrom;
	private JDatePicker dateTo;
	private TextField exportFilename = new TextField(37);
	private JButton getExportFile = new JButton("Browse");
	/**
	 * numberOfItems is filled by the count query and itemCount grows by one per invoice row;
	 * setProgress() turns the pair into the bar value and label.
	 */
	private int numberOfItems = 0;
	private int itemCount = 0;
	private EscapeDialog dialog;
	private JProgressBar progressBar;
	private JLabel progressLabel;
	private JButton start = new JButton("Start");
	private JButton cancel = new JButton("Cancel");
	/**
	 * Null until Start is pressed; each press replaces it with a new thread, and the close
	 * handlers and Cancel button signal whichever thread it holds.
	 */
	private ExportInvoicesToQuickBooksThread exportInvoicesToQuickBooksThread = null;

	/**
	 * Returns once the dialog is visible, because the dialog is non-modal.
	 */
	public ExportInvoicesToQuickBooks() {
		createDialog();
	}

	private void createDialog() {
		// *********************************************************************************
		// * Create the dialog.
		// *********************************************************************************
		dialog = new EscapeDialog(Params.frame, "Export Invoices", false);
		// Closing the window by either route only asks the worker to stop; the null check covers
		// closing before Start was ever pressed.
		dialog.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
			}

			public void windowClosing(WindowEvent e) {
				if (exportInvoicesToQuickBooksThread != null) {
					exportInvoicesToQuickBooksThread.cancel();
				}
			}

			public void windowClosed(WindowEvent e) {
				if (exportInvoicesToQuickBooksThread != null) {
					exportInvoicesToQuickBooksThread.cancel();
				}
			}
		});

		// *********************************************************************************
		// * Create the filter options.
		// *********************************************************************************
		// Create the invoice date filter fields.
		dateFrom = new JDatePicker() {
			// When the typed date lacks a month or year, those parts are taken from
			// Params.getCurrentDate() before the edit is committed, so a bare day entry falls in
			// the current month and year. Failures while setting a part are ignored so the commit
			// still runs.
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
		dateFrom.setPreferredSize(new Dimension(110, 21));
		dateFrom.setEditable(true);
		// Starting with no date leaves the filter off unless the user picks one.
		dateFrom.setSelectedDate(null);

		dateTo = new JDatePicker() {
			// Same completion of missing month and year as the from-date picker.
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
		dateTo.setPreferredSize(new Dimension(110, 21));
		dateTo.setEditable(true);
		dateTo.setSelectedDate(null);

		// Create the export file chooser button.
		getExportFile.setPreferredSize(new Dimension(74, 22));
		getExportFile.setToolTipText("Choose a file");
		getExportFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Open file chooser.
				JFileChooser fc = new JFileChooser();
				fc.setDialogTitle(Params.licensedApplicationTitle + " - Choose A File");
				fc.setApproveButtonMnemonic('O');
				fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
				fc.setMultiSelectionEnabled(false);
				fc.setFileFilter(new QuickBooksImportFileFilter());
				// The chooser opens on the current file when the field names one that exists,
				// otherwise on the working directory.
				if (!exportFilename.getText().equals("")) {
					File f = new File(exportFilename.getText());
					if (f.exists()) {
						fc.setSelectedFile(f);
					} else {
						fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
					}
				} else {
					fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
				}
				int option = fc.showDialog(dialog, "Ok");
				if (option == JFileChooser.APPROVE_OPTION) {
					// The chosen file is passed through FileManager.changeFileExtension with "iif"
					// before its path goes into the field.
					File f = FileManager.changeFileExtension(fc.getSelectedFile(), "iif");
					exportFilename.setText(f.getPath());
				}
			}
		});

		// *********************************************************************************
		// * Create the progress panel.
		// *********************************************************************************
		progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
		progressBar.setPreferredSize(new Dimension(600, 25));
		progressBar.setStringPainted(true);
		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);

		// *********************************************************************************
		// * Create the buttons.
		// *********************************************************************************
		// Create the start button.
		start.setMnemonic('S');
		// Start disables itself and enables Cancel before launching the worker. This catch only
		// covers failures while creating or starting the thread; errors raised inside the thread,
		// such as a blank filename, are reported by the thread's own handler.
		start.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					start.setEnabled(false);
					cancel.setEnabled(true);
					exportInvoicesToQuickBooksThread = new ExportInvoicesToQuickBooksThread();
					exportInvoicesToQuickBooksThread.start();
				} catch (Exception ex) {
					start.setEnabled(true);
					cancel.setEnabled(false);
					JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// Create the cancel button.
		cancel.setMnemonic('C');
		// Cancel stays disabled until a run begins, so its listener only fires once Start has
		// assigned the thread.
		cancel.setEnabled(false);
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Only clears the worker's flag; the invoice being exported is finished before the
				// loop checks the flag again.
				exportInvoicesToQuickBooksThread.cancel();
			}
		});

		// *********************************************************************************
		// * Create the sub panels.
		// *********************************************************************************
		// Create the filter panel.
		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		filterPanel.add(new JLabel("Invoice date from: "));
		filterPanel.add(dateFrom);
		filterPanel.add(new JLabel("     to: "));
		filterPanel.add(dateTo);

		// Create the export file panel.
		JPanel exportFilePanel = new JPanel();
		exportFilePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		exportFilePanel.add(new JLabel("Export filename: "));
		exportFilePanel.add(exportFilename);
		exportFilePanel.add(getExportFile);

		// Create the progress panel.
		JPanel progressPanel = new JPanel();
		progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		progressPanel.add(progressBar);

		// Create the label panel.
		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		labelPanel.add(progressLabel);

		// *********************************************************************************
		// * Create the sub boxes.
		// *********************************************************************************
		// Create the details box.
		Box detailBox = Box.createVerticalBox();
		Box filterBox = Box.createHorizontalBox();
		Box exportFileBox = Box.createHorizontalBox();
		Box progressBox = Box.createHorizontalBox();
		Box labelBox = Box.createHorizontalBox();
		filterBox.add(filterPanel);
		exportFileBox.add(exportFilePanel);
		progressBox.add(progressPanel);
		labelBox.add(labelPanel);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(filterBox);
		detailBox.add(Box.createVerticalStrut(5));
		detailBox.add(exportFileBox);
		detailBox.add(Box.createVerticalStrut(5));
		detailBox.add(progressBox);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(labelBox);
		detailBox.setBorder(new EmptyBorder(5, 5, 0, 5));

		// *********************************************************************************
		// * Create the control panel.
		// *********************************************************************************
		JPanel controlPanel = new JPanel();
		// Two rows put Start above Cancel with a 10 pixel gap; the large top and bottom border
		// centres them beside the details box.
		controlPanel.setLayout(new GridLayout(2, 0, 0, 10));
		controlPanel.add(start);
		controlPanel.add(cancel);
		controlPanel.setBorder(new EmptyBorder(50, 0, 40, 5));

		// *********************************************************************************
		// * Layout the dialog.
		// *********************************************************************************
		dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

		// *********************************************************************************
		// * Size, centre and show the dialog.
		// *********************************************************************************
		dialog.pack();
		// getSize() returns a copy, so the height and width clamps only affect the computed
		// position, not the dialog's size. For example, a 1200-high dialog on a 1080-high screen
		// is treated as 540 high and placed 270 pixels from the top.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();
		if (dialogSize.height > screenSize.height) {
			dialogSize.height = screenSize.height / 2;
		}
		if (dialogSize.width > screenSize.width) {
			dialogSize.width = screenSize.width;
		}
		dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
		dialog.setVisible(true);
	}

	/**
	 * Called from the worker after each invoice row. The percentage is rounded to the nearest
	 * whole number: 7 of 9 items gives 77.78, shown as 78%.
	 */
	private void setProgress() {
		// Adjust the progress bar.
		Double progressPct = new Double(java.lang.Math.round((double) itemCount / (double) numberOfItems * 100));
		int progress = progressPct.intValue();
		progressBar.setValue(progress);
		progressBar.setString(progress + "%");

		// Adjust the progress label.
		NumberFormat numberFormat = NumberFormat.getInstance();
		progressLabel.setText(
				"    " + numberFormat.format(itemCount) + " invoice(s) processed [out of " + numberFormat.format(numberOfItems) + "]");
	}

	/**
	 * Shown over the main frame; the call blocks the worker until the user dismisses it, and the
	 * export dialog is disposed only afterwards.
	 */
	private void processComplete(int invoicesExported) {
		JOptionPane.showMessageDialog(Params.frame, invoicesExported + " invoice(s) exported", "Invoices Exported",
				JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * The message is posted to the Swing event queue, so the calling worker thread does not wait
	 * for the user to close it.
	 */
	public void threadException(final String exceptionMessage, final String exceptionTitle) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				JOptionPane.showMessageDialog(dialog, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
			}
		});
	}

	/**
	 * Worker that reads the outer dialog's pickers, filename field and progress counters directly.
	 * Its steps must run in order because init() creates the writer that processInvoices() and
	 * exportInvoice() use.
	 */
	class ExportInvoicesToQuickBooksThread extends Thread {
		private File exportFile;
		private PrintWriter fileWriter;
		/**
		 * Checked before each invoice row and before the completion message, so cancelling still
		 * lets the commit run.
		 */
		private boolean keepRunning = true;
		/**
		 * Shared TRNSID/SPLID counter for the whole run, incremented before every TRNS and SPL
		 * line, so the first written line gets 1 and numbers never repeat within one file.
		 */
		private int transactionID = 0;

		/**
		 * On success the dialog is disposed, including after a cancel. On any exception Start is
		 * re-enabled, Cancel disabled and the message shown, with the dialog left open for another
		 * try.
		 */
		public void run() {
			try {
				// *********************************************************************************
				// * Initialise
				// *********************************************************************************
				init();

				// *********************************************************************************
				// * Process the invoices
				// *********************************************************************************
				processInvoices();

				// *********************************************************************************
				// * Finish
				// *********************************************************************************
				dialog.dispose();
			} catch (Exception e) {
				start.setEnabled(true);
				cancel.setEnabled(false);
				threadException(e.getMessage(), "Error");
			}
		}

		/**
		 * Sets the flag only; the thread checks it between invoices.
		 */
		public void cancel() {
			keepRunning = false;
		}

		// *********************************************************************************
		// * Initialise the process.
		// *********************************************************************************
		private void init() throws Exception {
			// Check an export filename has been entered.
			if (exportFilename.getText().equals("")) {
				exportFilename.requestFocus();
				throw new Exception("Enter a valid export filename");
			}

			// Create the file to write the exported invoices to.
			try {
				exportFile = new File(exportFilename.getText());
				// Any existing file is removed, so each run writes a fresh file rather than
				// appending.
				if (exportFile.exists()) {
					exportFile.delete();
				}
				fileWriter = new PrintWriter(new BufferedWriter(new FileWriter(exportFile)));
			} catch (IOException e) {
				throw e;
			}

			// The four rows starting with "!" declare the column order for TRNS, CUST, SPL and
			// ENDTRNS records. Every data line written in exportInvoice() must keep the same tab
			// positions, so adding or moving a field means changing the header and the data lines
			// together.
			fileWriter.println(
					"!TRNS\tTRNSID\tTRNSTYPE\tDATE\tACCNT\tNAME\tCLASS\tAMOUNT\tDOCNUM\tMEMO\tCLEAR\tTOPRINT\tNAMEISTAXABLE\tADDR1\tADDR2\tADDR3\tADDR4\tADDR5\tDUEDATE\tTERMS\tOTHER1\tPAID\tREP\tSHIPVIA\tPAYMETH\tVATRATE\t\t\t");
			fileWriter.println(
					"!CUST\tNAME\tBADDR1\tBADDR2\tBADDR3\tBADDR4\tBADDR5\tCOMPANYNAME\tFIRSTNAME\tMIDINIT\tLASTNAME\tCONT1\tEMAIL\tPHONE1\tFAXNUM\tSALUTATION\tFIRSTNAME\tMIDINIT\tLASTNAME\tCONT2\tPHONE2\tCTYPE\tSADDR1\tSADDR2\tSADDR3\tSADDR4\tSADDR5\tLIMIT\tTERMS");
			fileWriter.println(
					"!SPL\tSPLID\tTRNSTYPE\tDATE\tACCNT\tNAME\tCLASS\tAMOUNT\tDOCNUM\tMEMO\tCLEAR\tQNTY\tPRICE\tINVITEM\tPAYMETH\tTAXABLE\tVALADJ\tSERVICEDATE\tOTHER2\tEXTRA\tPAID\tREP\tSHIPVIA\tVATCODE\tVATRATE\tVATAMOUNT\t\t\t");
			fileWriter.println(
					"!ENDTRNS\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
		}

		// *********************************************************************************
		// * Process the invoices.
		// *********************************************************************************
		private void processInvoices() throws Exception {
			// Counts only rows where exportInvoice() reported writing something, unlike itemCount,
			// which counts every row visited.
			int invoicesExported = 0;

			// ****************************************************************************
			// * Retrieve system VAT rate.
			// ****************************************************************************
			float vatRate = 0;
			String query;

			// Reads the system VAT rate from the parameter row with ID 1; it stays 0 when no row
			// exists. The rate feeds the room net prices and the VAT lines.
			query = " select VATRate" + " from   tblParameters" + " where  ID = 1";
			try {
				ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
				if (resultSet.next()) {
					vatRate = resultSet.getFloat(1);
				}

				// Close the result set.
				resultSet.close();
			} catch (Exception ex) {
				throw ex;
			}

			// ****************************************************************************
			// * Build where clause.
			// ****************************************************************************
			String whereClause = null;

			// Converts the picker dates into the database literal form returned by
			// getDBQueryDate(); each field is only set when its picker has a date.
			LightDateField invoiceDateFrom = new LightDateField();
			invoiceDateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			if (dateFrom.getSelectedDate() != null) {
				invoiceDateFrom.setDate(dateFrom.getSelectedDate());
			}
			LightDateField invoiceDateTo = new LightDateField();
			invoiceDateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			if (dateTo.getSelectedDate() != null) {
				invoiceDateTo.setDate(dateTo.getSelectedDate());
			}

			// Invoice date from/to
			if (dateFrom.getSelectedDate() != null && dateTo.getSelectedDate() != null) {
				if (whereClause == null) {
					whereClause = " where\t (InvoiceDate between " + invoiceDateFrom.getDBQueryDate() + " and " + invoiceDateTo.getDBQueryDate()
							+ " or PaidDate between " + invoiceDateFrom.getDBQueryDate() + " and " + invoiceDateTo.getDBQueryDate() + ")";
				} else {
					whereClause = whereClause + " and    (InvoiceDate between " + invoiceDateFrom.getDBQueryDate() + " and "
							+ invoiceDateTo.getDBQueryDate() + " or PaidDate between " + invoiceDateFrom.getDBQueryDate() + " and "
							+ invoiceDateTo.getDBQueryDate() + ")";
				}
			} else if (dateFrom.getSelectedDate() != null) {
				if (whereClause == null) {
					whereClause =
							" where\t (InvoiceDate >= " + invoiceDateFrom.getDBQueryDate() + " or PaidDate >= " + invoiceDateFrom.getDBQueryDate() + ")";
				} else {
					whereClause = whereClause + " and    (InvoiceDate >= " + invoiceDateFrom.getDBQueryDate() + " or PaidDate >= "
							+ invoiceDateFrom.getDBQueryDate() + ")";
				}
			} else if (dateTo.getSelectedDate() != null) {
				if (whereClause == null) {
					whereClause =
							" where\t (InvoiceDate <= " + invoiceDateTo.getDBQueryDate() + " or PaidDate <= " + invoiceDateTo.getDBQueryDate() + ")";
				} else {
					whereClause = whereClause + " and    (InvoiceDate <= " + invoiceDateTo.getDBQueryDate() + " or PaidDate <= "
							+ invoiceDateTo.getDBQueryDate() + ")";
				}
			}

			// ****************************************************************************
			// * Get the number of invoices.
			// ****************************************************************************
			query = " select count(*)" + " from   tblJobInvoice";
			if (whereClause != null) {
				query += whereClause;
			}
			try {
				ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
				if (resultSet.next()) {
					numberOfItems = resultSet.getInt(1);
				}

				// Close the result set.
				resultSet.close();
			} catch (Exception ex) {
				throw ex;
			}

			// ****************************************************************************
			// * Process the invoices.
			// ****************************************************************************
			query = " select JobID," + "        ID" + " from   tblJobInvoice";
			if (whereClause != null) {
				query += whereClause;
			}
			try {
				ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
				// Testing keepRunning before next() makes a cancel take effect between invoices,
				// never in the middle of one.
				while (keepRunning && resultSet.next()) {
					long jobID = resultSet.getLong(1);
					int invoiceID = resultSet.getInt(2);

					// Export the invoice.
					if (exportInvoice(jobID, invoiceID, vatRate)) {
						invoicesExported++;
					}

					// Update the progress.
					itemCount++;
					setProgress();

					// Sleep to update the progress bar.
					sleep(0, 1);
				}

				// Close the result set and the export file.
				resultSet.close();
				// The writer is closed after the loop whether it ended normally or through cancel,
				// so every line written so far is flushed.
				if (fileWriter != null) {
					fileWriter.close();
				}
			} catch (Exception ex) {
				throw ex;
			}

			// ****************************************************************************
			// * Commit the changes.
			// ****************************************************************************
			try {
				// The flag updates made during the loop are committed under "db4". If the commit
				// fails, a rollback is attempted and its own failure ignored so the original
				// exception reaches run().
				DatabaseManager.commit("db4");
			} catch (Exception ex) {
				try {
					DatabaseManager.rollback("db4");
				} catch (Exception e) {
				}
				throw ex;
			}

			// Display the invoice export results if the process finished.
			if (keepRunning) processComplete(invoicesExported);
		}

		// *********************************************************************************
		// * Export a single invoice.
		// *********************************************************************************
		private boolean exportInvoice(long jobID, int invoiceID, float vatRate) throws Exception {
			// Create a today date variable.
			LightDateField today = new LightDateField();
			today.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			today.setDate(Params.getCurrentDate());

			// Create date variables
			LightDateField invoiceDate = new LightDateField();
			// These fields use a fixed format code and '/' delimiter instead of Params.dateFormat,
			// so dates in the file do not follow the user's display settings.
			invoiceDate.setDisplayFormat((byte) 0, '/', Params.dateDBFormat);
			LightDateField paidDate = new LightDateField();
			paidDate.setDisplayFormat((byte) 0, '/', Params.dateDBFormat);

			// Create amount variables.
			String query2, query3;
			float invoicePercentage = 0;
			LightAmountField netAmount = new LightAmountField();
			LightAmountField vatAmount = new LightAmountField();
			LightAmountField negativeVATAmount = new LightAmountField();
			LightAmountField totalAmount = new LightAmountField();
			LightAmountField paidAmount = new LightAmountField();
			LightAmountField roomAmount = new LightAmountField();
			LightAmountField paidAmountExportedToQuickbooks = new LightAmountField();
			LightAmountField paymentAmount = new LightAmountField();

			// Set amount format
			AmountFieldFormat amountFormat = new AmountFieldFormat("###,##0.00", '.', ',', '-', true, "", false, false);
			netAmount.setAmountFormat(amountFormat);
			vatAmount.setAmountFormat(amountFormat);
			negativeVATAmount.setAmountFormat(amountFormat);
			totalAmount.setAmountFormat(amountFormat);
			paidAmount.setAmountFormat(amountFormat);
			roomAmount.setAmountFormat(amountFormat);
			paidAmountExportedToQuickbooks.setAmountFormat(amountFormat);
			paymentAmount.setAmountFormat(amountFormat);

			// Set independently when an invoice TRNS or a payment TRNS is written; together they
			// decide the return value and whether the invoice flag is updated.
			boolean invoiceExported = false;
			boolean paymentExported = false;

			// ****************************************************************************
			// * Invoice details.
			// ****************************************************************************
			// Retrieve the invoice details.
			query2 = " select tblCustomer.Salutation," + "        tblCustomer.Forenames," + "        tblCustomer.Surname,"
					+ "        tblCustomer.LetterSalutation," + "        tblAddress.Line1," + "        tblAddress.Line2,"
					+ "        tblAddress.Line3," + "        tblAddress.Town," + "        tblAddress.County," + "        tblAddress.Postcode,"
					+ "        tblCustomer.PhoneNumberHome," + "        tblCustomer.EmailAddress," + "        tblCustomer.MobileNumber,"
					+ "        tblJobInvoice.InvoiceNumber," + "        tblJobInvoice.InvoiceDate," + "        tblJobInvoice.InvoiceType,"
					+ "        tblJobInvoice.InvoicePercentage," + "        tblJobInvoice.InvoiceAmount," + "        tblJobInvoice.VATAmount,"
					+ "        tblJobInvoice.NetAmount," + "        tblJob.Reference," + "\t     tblEmployee.Forenames," + "\t     tblEmployee.Surname,"
					+ "        tblJob.Type," + "        tblJobInvoice.ExportedToQuickbooks" + " from   (((tblJobInvoice"
					+ " left join tblJob on" + "     tblJob.ID = tblJobInvoice.JobID)" + " left join tblEmployee on"
					+ "     tblEmployee.ID = tblJob.DesignerEmployeeID)" + " left join tblCustomer on" + "     tblCustomer.ID = tblJob.CustomerID)"
					+ " left join tblAddress on" + "     tblAddress.ID = tblCustomer.AddressID"
					+ " where  tblJobInvoice.JobID = " + jobID + " and    tblJobInvoice.ID = " + invoiceID;
			try {
				// The query is keyed by both JobID and invoice ID, and each path through the loop
				// body either skips with continue or writes the records for that row.
				ResultSet resultSet2 = DatabaseManager.executeQuery("db_statement2", query2);
				while (resultSet2.next()) {
					String salutation = resultSet2.getString(1);
					String forenames = resultSet2.getString(2);
					String surname = resultSet2.getString(3);
					String letterSalutation = resultSet2.getString(4);
					String addressLine1 = resultSet2.getString(5);
					String addressLine2 = resultSet2.getString(6);
					String addressLine3 = resultSet2.getString(7);
					String addressTown = resultSet2.getString(8);
					String addressCounty = resultSet2.getString(9);
					String addressPostcode = resultSet2.getString(10);
					String phoneNumberHome = resultSet2.getString(11);
					String emailAddress = resultSet2.getString(12);
					String mobileNumber = resultSet2.getString(13);
					String invoiceNumber = resultSet2.getString(14);
					invoiceDate.setDate(resultSet2.getDate(15));
					String invoiceType = resultSet2.getString(16);
					invoicePercentage = resultSet2.getFloat(17);
					totalAmount.setAmount(resultSet2.getFloat(18));
					vatAmount.setAmount(resultSet2.getFloat(19));
					netAmount.setAmount(resultSet2.getFloat(20));
					String jobReference = resultSet2.getString(21);
					String designerForenames = resultSet2.getString(22);
					String designerSurname = resultSet2.getString(23);
					int jobType = resultSet2.getInt(24);
					String expToQuickbooks = resultSet2.getString(25);

					// Skip jobs of type 4.
					if (jobType == 4) continue;

					// Determine if the invoice has been exported to quickbooks.
					boolean exportedToQuickbooks = false;
					// Only the exact value "T" counts as exported; null or any other value means
					// the invoice still needs exporting.
					if (expToQuickbooks != null && expToQuickbooks.equals("T")) exportedToQuickbooks = true;

					// Get the invoice payment details and check they have all
					// been exported to quickbooks if invoice has been exported.
					int paymentsMade = 0;
					int paymentsToExport = 0;
					query3 = " select PaymentExportedToQuickbooks" + " from   tblJobInvoicePayment" + " where  JobID = " + jobID + " and    InvoiceID = "
							+ invoiceID;
					ResultSet resultSet3 = DatabaseManager.executeQuery("db_statement3", query3);
					while (resultSet3.next()) {
						String exportedStr = resultSet3.getString(1);
						boolean exported = false;
						if (exportedStr != null && exportedStr.equals("T")) exported = true;
						paymentsMade++;
						if (!exported) paymentsToExport++;
					}

					// Close the invoice payments result set.
					resultSet3.close();

					// Ignore if paid and this invoice have already been
					// totally exported to Quickbooks.
					if (exportedToQuickbooks && paymentsToExport == 0) continue;

					// Format the data.
					if (salutation != null) salutation = salutation.trim();
					else salutation = "";
					if (forenames != null) forenames = forenames.trim();
					else forenames = "";
					if (surname != null) surname = surname.trim();
					else surname = "";
					if (letterSalutation != null) letterSalutation = letterSalutation.trim();
					else letterSalutation = "";
					if (addressLine1 != null) addressLine1 = addressLine1.trim();
					else addressLine1 = "";
					if (addressLine2 != null) addressLine2 = addressLine2.trim();
					else addressLine2 = "";
					if (addressLine3 != null) addressLine3 = addressLine3.trim();
					else addressLine3 = "";
					if (addressTown != null) addressTown = addressTown.trim();
					else addressTown = "";
					if (addressCounty != null) addressCounty = addressCounty.trim();
					else addressCounty = "";
					if (addressPostcode != null) addressPostcode = addressPostcode.trim();
					else addressPostcode = "";
					if (phoneNumberHome != null) phoneNumberHome = phoneNumberHome.trim();
					else phoneNumberHome = "";
					if (emailAddress != null) emailAddress = emailAddress.trim();
					else emailAddress = "";
					if (mobileNumber != null) mobileNumber = mobileNumber.trim();
					else mobileNumber = "";
					if (invoiceType != null) invoiceType = invoiceType.trim();
					if (jobReference != null) jobReference = jobReference.trim();
					if (designerForenames != null) designerForenames = designerForenames.trim();
					if (designerSurname != null) designerSurname = designerSurname.trim();
					String customerName = Params.formatName(salutation, forenames, surname);
					// addressLine1 is overwritten with the three street lines combined by
					// Params.formatAddress, and that combined value fills the first street address
					// column.
					addressLine1 = Params.formatAddress(addressLine1, addressLine2, addressLine3, "", "", "", "");
					// The designer initials become the REP column: forenames "Ab" and surname "Cd"
					// give "AC", and a missing part is simply left out.
					String designerName = "";
					if (designerForenames != null && designerForenames.length() > 0) designerName += designerForenames.substring(0, 1);
					if (designerSurname != null && designerSurname.length() > 0) designerName += designerSurname.substring(0, 1);
					String paid = "N";
					// Paid is Y when any payment row exists, whatever its amount.
					if (paymentsMade > 0) paid = "Y";

					// Write the customer record.
					fileWriter.println("CUST\t" + surname + " " + salutation + ":" + jobReference + "\t" + customerName
							+ "\t" + addressLine1 + "\t" + addressTown + "\t" + addressCounty + "\t" + addressPostcode
							+ "\t\t" + forenames + "\t\t" + surname + "\t" + letterSalutation + "\t" + emailAddress
							+ "\t" + phoneNumberHome + "\t\t" + letterSalutation + "\t\t\t\t\t" + mobileNumber
							+ "\t\t\t\t\t\t\t5000\tDue on receipt");
					fileWriter.println("ENDTRNS\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");

					// ********************************************************************************************
					// Export the invoice if one hasn't been exported.
					// ********************************************************************************************
					if (!exportedToQuickbooks) {
						invoiceExported = true;
						++transactionID;
						// Debits Accounts Receivable with the invoice total. The fields follow the
						// !TRNS header: the invoice number is DOCNUM, the customer name and four
						// address parts fill ADDR1 to ADDR5, the designer initials are REP, the
						// invoice's long month name is SHIPVIA and the system rate plus "%" is
						// VATRATE.
						fileWriter.println("TRNS\t" + transactionID + "\tINVOICE\t" + invoiceDate.getText()
								+ "\tAccounts Receivable\t" + surname + " " + salutation + ":" + jobReference + "\t\t"
								+ totalAmount.getText() + "\t" + invoiceNumber + "\t\tN\tN\tY\t" + customerName + "\t"
								+ addressLine1 + "\t" + addressTown + "\t" + addressCounty + "\t" + addressPostcode
								+ "\t0/0/0\tDue on receipt\t\t" + paid + "\t" + designerName + "\t"
								+ invoiceDate.getLongMonthName() + "\t\t" + vatRate + "%\t\t\t\t");

						// ********************************************************************************************
						// * Invoice rooms.
						// ********************************************************************************************
						float totalRoomAmount = 0;

						query3 = " select tblJobRoom.Name," + "        tblJobRoom.Price" + " from   tblJobRoom,"
								+ "        tblJobInvoiceRoom" + " where  tblJobInvoiceRoom.JobID = tblJobRoom.JobID"
								+ " and    tblJobInvoiceRoom.RoomID = tblJobRoom.ID" + " and    tblJobInvoiceRoom.JobID = " + jobID
								+ " and    tblJobInvoiceRoom.InvoiceID = " + invoiceID;
						resultSet3 = DatabaseManager.executeQuery("db_statement3", query3);
						while (resultSet3.next()) {
							// VAT is removed and then the invoiced share is applied. For example,
							// at 20% VAT a 1200 room nets 100/120 × 1200 = 1000, and a 50% invoice
							// makes that 500.00.
							float netRoomPrice = (100 / (100 + vatRate)) * resultSet3.getFloat(2);
							totalRoomAmount += Params.round((netRoomPrice * invoicePercentage) / 100F, 2);
						}
						resultSet3.close();
						// The adjustment is the rounded rooms plus rounded VAT minus the total.
						// For example, three rooms of 333.33, VAT 200.00 and a total of 1200.00
						// give −0.01.
						float roundingAdjustment = (totalRoomAmount + Params.round(vatAmount.getAmount(), 2)) - totalAmount.getAmount();
						// The same query is re-run because the first result set has already been
						// closed.
						resultSet3 = DatabaseManager.executeQuery("db_statement3", query3);
						while (resultSet3.next()) {
							String roomName = resultSet3.getString(1);
							float roomPrice = resultSet3.getFloat(2);
							if (roomName != null) roomName = roomName.trim();
							else roomName = "";

							// Remove VAT from room price and work out amount invoiced from room price.
							float netRoomPrice = (100 / (100 + vatRate)) * roomPrice;
							netRoomPrice = Params.round((netRoomPrice * invoicePercentage) / 100F, 2);
							// Adjust for rounding so the rooms and VAT add up to the invoice total.
							netRoomPrice -= roundingAdjustment;
							roundingAdjustment = 0;
							// Room lines carry the negative net amount, the opposite sign to the
							// positive total on the TRNS line.
							roomAmount.setAmount(netRoomPrice * -1);

							String invoiceAccount = "Sales to transfer:Sales - database";
							// The memo shows the room name, invoice type and percentage with ".0"
							// removed, so a percentage of 50.0 is shown as "50%".
							String description = roomName + " (" + invoiceType + " " + StringManager.replaceString(invoicePercentage + "", ".0", "") + "%)";
							++transactionID;
							// Credits the sales account with the room amount, the description as
							// MEMO, a fixed INVITEM and TAXABLE Y, following the !SPL column
							// order.
							fileWriter.println("SPL\t" + transactionID + "\tINVOICE\t" + invoiceDate.getText() + "\t"
									+ invoiceAccount + "\t\t\t" + roomAmount.getText() + "\t\t" + description
									+ "\tN\t\t\tFitted Bedrooms - Final\t\tY\tN\t0/0/0\t\t\t\t\t\t\t\t\t\t\t\t");
						}

						// Close the invoice room result set.
						resultSet3.close();

						// ********************************************************************************************
						// * Credit the VAT liability account.
						// ********************************************************************************************
						if (vatAmount.getAmount() != 0) {
							negativeVATAmount.setAmount(vatAmount.getAmount() * -1);
							++transactionID;
							fileWriter.println("SPL\t" + transactionID + "\tINVOICE\t" + invoiceDate.getText()
									+ "\tVAT Liability\tHMRC VAT\t\t" + negativeVATAmount.getText() + "\t\tVAT\tN\t\t\t"
									+ StringManager.replaceString(vatRate + "", ".0", "")
									+ "% sales\t\tN\tN\t0/0/0\t\tAUTOSTAX\t\t\t\tS\t" + vatRate + "\t"
									+ vatAmount.getText() + "\t\t\t\t");
						}
						// Closes the invoice transaction opened by the TRNS line above.
						fileWriter.println("ENDTRNS\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
					}

					// ********************************************************************************************
					// * Invoice payments.
					// ********************************************************************************************
					query3 = " select ID," + "        PaidDate," + "        PaidAmount," + "        PaymentMethod,"
							+ "        PaymentExportedToQuickbooks," + "        PaidAmountExportedToQuickbooks"
							+ " from   tblJobInvoicePayment" + " where  JobID = " + jobID + " and    InvoiceID = " + invoiceID;
					resultSet3 = DatabaseManager.executeQuery("db_statement3", query3);
					while (resultSet3.next()) {
						// Retrieve the payment details.
						int ID = resultSet3.getInt(1);
						paidDate.setDate(resultSet3.getDate(2));
						paidAmount.setAmount(resultSet3.getFloat(3));
						int paymentMeth = resultSet3.getInt(4);
						String paymentExpToQuickbooks = resultSet3.getString(5);
						paidAmountExportedToQuickbooks.setAmount(resultSet3.getFloat(6));
						String chequeNumber = "";

						// Determine if the payment has been exported to quickbooks.
						boolean paymentExportedToQuickbooks = false;
						if (paymentExpToQuickbooks != null && paymentExpToQuickbooks.equals("T")) paymentExportedToQuickbooks = true;

						// Retrieve the payment amount that needs to be exported.
						paymentAmount.setAmount(paidAmount.getAmount() - paidAmountExportedToQuickbooks.getAmount());
						if (paymentAmount.getAmount() > 0) paymentExportedToQuickbooks = false;

						// Format the data.
						String paymentMethod = JobInvoicePayments.paymentMethods[paymentMeth];

						// ********************************************************************************************
						// * Export the invoice payment if one hasn't been exported.
						// ********************************************************************************************
						if (!paidDate.getText().equals("") && !paymentExportedToQuickbooks) {
							paymentExported = true;
							++transactionID;
							// Writes the payment as a TRNS line to the undeposited funds account
							// and a matching SPL line against Accounts Receivable for the same
							// amount. The invoice number goes in MEMO, and chequeNumber is always
							// empty here.
							fileWriter.println("TRNS\t" + transactionID + "\tPAYMENT\t" + paidDate.getText()
									+ "\tUndeposited funds\t" + surname + " " + salutation + ":" + jobReference + "\t\t"
									+ paymentAmount.getText() + "\t" + chequeNumber + "\t" + invoiceNumber
									+ "\tN\t\t\t\t\tN\t\t\t\t\t\tY\t\t\t" + paymentMethod + "\t\t\t\t\t");
							++transactionID;
							fileWriter.println("SPL\t" + transactionID + "\tPAYMENT\t" + paidDate.getText()
									+ "\tAccounts Receivable\t" + surname + " " + salutation + ":" + jobReference
									+ "\t\t" + paymentAmount.getText() + "\t" + chequeNumber + "\t" + invoiceNumber
									+ "\tN\t\t\tCash and cheque\t" + paymentMethod + "\tN\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
							fileWriter.println("ENDTRNS\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");

							// ********************************************************************************************
							// * Update the payment.
							// ********************************************************************************************
							String update = " update tblJobInvoicePayment" + " set    PaymentExportedToQuickbooks = 'T',"
									+ "        PaymentExportedToQuickbooksDate = " + today.getDBDate() + ","
									+ "        PaidAmountExportedToQuickbooks = " + (paidAmount.getAmount()) + " where  JobID = " + jobID
									+ " and    InvoiceID = " + invoiceID + " and    ID = " + ID;
							try {
								DatabaseManager.executeUpdate("db_statement4", update);
							} catch (Exception ex) {
								try {
									DatabaseManager.rollback("db4");
								} catch (Exception e) {
								}
								throw ex;
							}
						}
					}

					// A second customer record without the job reference in its NAME is written
					// for every invoice that was not skipped, followed by its own ENDTRNS.
					fileWriter.println("CUST\t" + surname + " " + salutation + "\t" + customerName + "\t" + addressLine1
							+ "\t" + addressTown + "\t" + addressCounty + "\t" + addressPostcode + "\t\t" + forenames
							+ "\t\t" + surname + "\t" + letterSalutation + "\t" + emailAddress + "\t" + phoneNumberHome
							+ "\t\t" + letterSalutation + "\t\t\t\t\t" + mobileNumber
							+ "\t\t\t\t\t\t\t5000\tDue on receipt");
					fileWriter.println("ENDTRNS\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
				}

				// Close the result set.
				resultSet2.close();
			} catch (Exception ex) {
				throw ex;
			}

			// ****************************************************************************
			// * Update the invoice.
			// ****************************************************************************
			if (invoiceExported) {
				String update =
						" update tblJobInvoice" + " set    ExportedToQuickbooks = 'T'," + "        ExportedToQuickbooksDate = " + today.getDBDate()
						+ " where  JobID = " + jobID + " and    ID = " + invoiceID;
				try {
					DatabaseManager.executeUpdate("db_statement4", update);
				} catch (Exception ex) {
					try {
						DatabaseManager.rollback("db4");
					} catch (Exception e) {
					}
					throw ex;
				}
			}

			// True when an invoice block or at least one payment block was written for this
			// invoice.
			if (invoiceExported || paymentExported) return true;
			return false;
		}
	}
}

package com.welrira.customworld;

import com.welrira.textfields.LightDateField;
import com.welrira.utils.EscapeDialog;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Non-modal dialog for the Focus report. Each Print writes a fresh set of rows to
 * tblInvoicesDueReport under its own report ID. The rows are deleted on the next Print and when
 * the dialog closes.
 */
public class PrintFocus {
	
	private JDatePicker effectiveDate;
	
	/** dialog */
	private EscapeDialog dialog;

	private JButton print = new JButton("Print");
	
	/** report ID of the rows in tblInvoicesDueReport */
	private long reportID;
	
	/** FocusStatus: the job is not fitted yet on the effective date */
	public static final int focusStatus_NOT_FITTED = 1;
	/** FocusStatus: the job is fitted and the invoice is not due yet */
	public static final int focusStatus_NOT_DUE = 2;
	/** FocusStatus: the job is fitted and the invoice is overdue */
	public static final int focusStatus_OVERDUE = 3;
	
	/**
	 * Constructor
	 *
	 */
	public PrintFocus() {
		createDialog();
	}

	private void createDialog() {
		dialog = new EscapeDialog(Params.frame, "Focus", false);
		
		//remove the report rows when the dialog closes
		dialog.addWindowListener(new WindowAdapter() {
			// Both closing and closed may fire. A second delete of the same report ID finds no
			// rows.
			public void windowClosing(WindowEvent e) {
				deleteReportData(reportID);
			}
			public void windowClosed(WindowEvent e) {
				deleteReportData(reportID);
			}
		});
		
		//effective date
		effectiveDate = new JDatePicker() {
			// A date typed without a month or year takes them from Params.getCurrentDate();
			// failures leave the part unset.
			public void commitEdit() {
				if(!dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					} catch (Exception e) {
					}
				}
				if(!dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					} catch (Exception e) {
					}
				}
				super.commitEdit();
			}
		};
		effectiveDate.setPreferredSize(new Dimension(110, 21));
		effectiveDate.setEditable(true);
		// If the current date can't be read, the field starts empty and previewReport asks for a
		// date.
		try {
			effectiveDate.setSelectedDate(Params.getCurrentDate().getTime());
		} catch (Exception e) {
		}
		
		/** print button */
		print.setMnemonic('S');
		
		/** add action listeners to buttons */
		print.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					previewReport();
				}
				catch (Exception ex) {
					JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		JPanel datePanel = new JPanel();
		datePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
		datePanel.add(effectiveDate);
		
		datePanel.add(new JLabel("    "));
		datePanel.add(print);
		
		JPanel labelsPanel = new JPanel();
		labelsPanel.setLayout(new GridLayout(1, 0, 0, 7));
		labelsPanel.add(new JLabel("Effective date: "));

		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(1, 0, 0, 3));
		fieldsPanel.add(datePanel);
		
		JPanel detailPanel = new JPanel();
		detailPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		detailPanel.add(labelsPanel);
		detailPanel.add(fieldsPanel);
		
		detailPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		
		dialog.getContentPane().add(detailPanel, BorderLayout.CENTER);
		
		dialog.pack();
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
	 * @throws Exception
	 */
	private void previewReport() throws Exception {
		if(effectiveDate.getSelectedDateAsText().equals("")) {
			effectiveDate.requestFocus();
			throw new Exception("Enter an effective date");
		}

		// replace the rows of the previous run (if any)
		deleteReportData(reportID);
		reportID = createReportData(effectiveDate.getSelectedDate());

		// call crystal report
		Params.crystalReport.runFocusReport(effectiveDate.getSelectedDate(), reportID, CrystalReport.PREVIEW_REPORT, "");
	}	
	
	/**
	 * Fills tblInvoicesDueReport under a new report ID with the invoices raised
	 * by the effective date that still have an amount due on that date (invoice
	 * amount less payments and credit notes up to the date). Each row also gets
	 * the last fitting date of the job's rooms and its focus status:
	 * not fitted yet, fitted and not due yet, or fitted and overdue.
	 * Used by the Focus and Focus Summary reports.
	 * @param effective the effective date
	 * @return the report ID
	 * @throws Exception
	 */
	static long createReportData(Date effective) throws Exception {
		// Every run gets a new report ID, so the Focus and Focus Summary dialogs never share or
		// delete each other's rows.
		long reportID = IDGenerator.getID("tblInvoicesDueReport", "ReportID");
		
		LightDateField effectiveDate = new LightDateField();
		effectiveDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		effectiveDate.setDate(effective);
		LightDateField creditNoteDate = new LightDateField();
		creditNoteDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		LightDateField dueDate = new LightDateField();
		dueDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		LightDateField fittingDate = new LightDateField();
		fittingDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		
		// Row numbers run 1, 2, 3 within one report, counting only invoices that are kept.
		int ID = 0;
		String query = " select JobID,"
				   + "        ID,"
				   + "        InvoiceAmount,"
				   + "        CreditNoteDate,"
				   + "        CreditNoteAmount,"
				   + "        DueDate"
				   + " from   tblJobInvoice"
				   + " where  InvoiceDate <= " + effectiveDate.getDBQueryDate()
				   + " order by JobID, ID";
		try {
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement2", query);
			while(resultSet.next()) {
				long jobID = resultSet.getLong(1);
				int invoiceID = resultSet.getInt(2);
				float invoiceAmount = resultSet.getFloat(3);
				creditNoteDate.setDate(resultSet.getDate(4));
				float creditNoteAmount = resultSet.getFloat(5);
				dueDate.setDate(resultSet.getDate(6));
				
				// payments made by the effective date
				float paidAmount = 0;
				String query2 = " select SUM(PaidAmount)"
						    + " from   tblJobInvoicePayment"
						    + " where  JobID = " + jobID
						    + " and    InvoiceID = " + invoiceID
						    + " and    PaidDate <= " + effectiveDate.getDBQueryDate();
				ResultSet resultSet2 = DatabaseManager.executeQuery("db_statement3", query2);
				// SUM gives one row. With no payments it is NULL, and getFloat reads NULL as 0.
				if(resultSet2.next()) {
					paidAmount = resultSet2.getFloat(1);
				}
				resultSet2.close();
				
				float creditAmount = 0;
				// A credit note counts in full, and only when it has a date on or before the
				// effective date.
				if(!creditNoteDate.getText().equals("") && !creditNoteDate.getDate().after(effectiveDate.getDate())) {
					creditAmount = creditNoteAmount;
				}
				
				// For example, an invoice of 1000 with 600 paid and a 400 credit gives 0, so it is
				// skipped. Float subtraction can leave a tiny remainder, so the value is rounded
				// before the test.
				float amountDue = Params.round(invoiceAmount - paidAmount - creditAmount, 2);
				if(amountDue <= 0) {
					continue;
				}
				
				// last fitting date of the job's rooms
				fittingDate.setDate("");
				query2 = " select MAX(FittingDate)"
					   + " from   tblJobRoom"
					   + " where  JobID = " + jobID;
				resultSet2 = DatabaseManager.executeQuery("db_statement3", query2);
				if(resultSet2.next()) {
					fittingDate.setDate(resultSet2.getDate(1));
				}
				resultSet2.close();
				
				// The status is not fitted unless the last fitting date is on or before the
				// effective date. A fitted job is overdue when its due date is on or before the
				// effective date, otherwise not due; an empty due date counts as not due. With an
				// effective date of the 10th and fitting on the 5th, a due date of the 10th is
				// overdue and the 11th is not due.
				int focusStatus = focusStatus_NOT_FITTED;
				if(!fittingDate.getText().equals("") && !fittingDate.getDate().after(effectiveDate.getDate())) {
					if(!dueDate.getText().equals("") && !dueDate.getDate().after(effectiveDate.getDate())) {
						focusStatus = focusStatus_OVERDUE;
					}
					else {
						focusStatus = focusStatus_NOT_DUE;
					}
				}
				
				ID++;
				String saveStatement = " insert into tblInvoicesDueReport"
								 + "   (ReportID,"
								 + "    ID,"
								 + "    JobID,"
								 + "    InvoiceID,"
								 + "    AmountDue,"
								 + "    FittingDate,"
								 + "    FocusStatus) values ("
								 + reportID + ","
								 + ID + ","
								 + jobID + ","
								 + invoiceID + ","
								 + amountDue + ","
								 + fittingDate.getDBDate() + ","
								 + focusStatus + ")";
				DatabaseManager.executeUpdate("db_statement", saveStatement);
			}
			resultSet.close();
			// One commit covers all inserts. On any failure the rollback drops the partial rows; a
			// rollback error is ignored so the first exception still reaches the caller.
			DatabaseManager.commit("db");
		}
		catch (Exception ex) {
			try {
				DatabaseManager.rollback("db");
			} catch (Exception ex2) {
			}
			throw ex;
		}
		return reportID;
	}
	
	/**
	 * Deletes the report rows of a run
	 * @param reportID 0 if there was no run
	 */
	static void deleteReportData(long reportID) {
		// 0 means no run. Errors are ignored so closing the dialog always goes ahead.
		if(reportID != 0) {
			try {
				String delete = " delete from tblInvoicesDueReport"
							  + " where  ReportID = " + reportID;
				DatabaseManager.executeUpdate("db_statement", delete);
				DatabaseManager.commit("db");
			} catch (Exception ex) {
			}
		}
	}
}

/*
 * Shows a non-modal dialog where the user picks an effective date, then builds a per-invoice sales
 * ledger reconciliation for the month ending on that date and previews it through
 * Params.crystalReport. Each Print deletes the rows written by the previous run, takes a new
 * report ID and walks every row of tblJobInvoice. For each invoice it combines the invoice, credit
 * note and payment dates and amounts into opening and closing balances and in-month movements,
 * inserting only rows with some non-zero figure. The reportID field links those inserted rows, the
 * report call and the window listener that deletes them when the dialog closes.
 */
package com.welrira.customworld;

import com.welrira.textfields.LightDateField;
import com.welrira.utils.EscapeDialog;
import com.standbysoft.component.date.swing.JDatePicker;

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

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class PrintSalesLedgerReconcilliation
{  
	private JDatePicker effectiveDate;
	
	private EscapeDialog dialog;
	
	private JButton print = new JButton("Print");

	/**
	 * Zero until the first preview; afterwards it holds the ID of the rows last inserted, so the
	 * next preview and the close handlers know which rows to delete.
	 */
	private long reportID;
		
	public PrintSalesLedgerReconcilliation()
	{
		// Building the dialog also shows it, so constructing the object is enough to open the
		// window.
		createDialog();
	}
	
	private void createDialog()
	{
		dialog = new EscapeDialog(Params.frame, "Sales Ledger Reconcilliation", false);
		
		// Both closing events run the same delete for the current reportID, even when it is still
		// zero; any error from the delete or commit is swallowed so closing the window never
		// reports a failure.
		dialog.addWindowListener
		(
			new WindowAdapter() 
			{
				@Override
				public void windowOpened(WindowEvent e)
				{
				}
				
				@Override
				public void windowClosing(WindowEvent e)
				{
					try
					{
						String delete = " delete from tblSalesLedgerReconcilliationReport" +
								    	" where  ReportID = " +  reportID;
					
						DatabaseManager.executeUpdate("db_statement", delete);
						DatabaseManager.commit("db");
					}
					catch (Exception e1)
					{
					}
				}
				   
				@Override
				public void windowClosed(WindowEvent e)
			    {
					try
					{
						String delete = " delete from tblSalesLedgerReconcilliationReport" +
								    	" where  ReportID = " +  reportID;
					
						DatabaseManager.executeUpdate("db_statement", delete);
						DatabaseManager.commit("db");
					}
					catch (Exception e1)
					{
					}
			    }
			}
		);
				
		// When the typed date has no month or year set, these are taken from
		// Params.getCurrentDate() before the picker commits, so typing only a day gives that day
		// of the current month and year.
		effectiveDate = new JDatePicker()
		{				
			@Override 
			public void commitEdit()
			{
				if(!dateModel.isSet(Calendar.MONTH))
				{
					try
					{
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					}
					catch (Exception e)
					{
					}
				}
				
				if(!dateModel.isSet(Calendar.YEAR))
				{
					try
					{
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					}
					catch (Exception e)
					{
					}
				}
				
		        super.commitEdit();  
		    }
		};	
		effectiveDate.setPreferredSize(new Dimension(110, 21));
		effectiveDate.setEditable(true);		
				
		print.setMnemonic('S');
		print.addActionListener
		(
			new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent ae)
				{
					try
					{
						previewReport();
					}
					catch (Exception ex)
					{
						// Any exception from previewReport, including a database error that was
						// rolled back, ends up here and is shown with its message.
						JOptionPane.showMessageDialog(dialog, ex.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
					}
				}	
			}		     
		);
				
		JPanel datePanel = new JPanel();
		datePanel.setLayout(new FlowLayout(FlowLayout.LEFT,3,0));
		datePanel.add(effectiveDate);
		datePanel.add(new JLabel("    "));
		datePanel.add(print);
		
		JPanel labelsPanel = new JPanel();
		labelsPanel.setLayout(new GridLayout(1,0,0,7));
		labelsPanel.add(new JLabel("Effective date: "));
		
		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(1,0,0,3));
		fieldsPanel.add(datePanel);
			
		JPanel detailPanel = new JPanel();
		detailPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		detailPanel.add(labelsPanel);
		detailPanel.add(fieldsPanel);		
		detailPanel.setBorder(new EmptyBorder(10,10,10,10));

		dialog.getContentPane().add(detailPanel, "Center");		
		dialog.pack();		
		
		// Only the location uses the capped size: a dialog taller than the screen is positioned as
		// if it were half the screen high, one wider than the screen as if it were screen wide;
		// the dialog itself is not resized.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	    Dimension dialogSize = dialog.getSize();
	    if (dialogSize.height > screenSize.height)
	        dialogSize.height = screenSize.height/2;
	    if (dialogSize.width > screenSize.width)
	    	dialogSize.width = screenSize.width;
	    dialog.setLocation((screenSize.width - dialogSize.width)/2, (screenSize.height - dialogSize.height)/2);

	    dialog.setVisible(true);
	}
	
	private void previewReport() throws Exception
	{
		// Rows from the previous preview are removed before a new ID is taken, so repeated prints
		// from the same dialog do not pile up earlier runs in the table.
		if (reportID != 0)
		{
			try
			{
				String delete = " delete from tblSalesLedgerReconcilliationReport" +
						    	" where  ReportID = " +  reportID;
			
				DatabaseManager.executeUpdate("db_statement", delete);
				DatabaseManager.commit("db");
			}
			catch (Exception e1)
			{
			}
		}
		
		// The new ID is used for every insert below and is passed to the report, which selects
		// only this run's rows.
		reportID = IDGenerator.getID("tblSalesLedgerReconcilliationReport","ReportID");
		
		LightDateField effectiveDateOpening = new LightDateField();
		LightDateField effectiveDateClosing = new LightDateField();
		
		effectiveDateOpening.setDisplayFormat(Params.dateFormat,Params.dateDelimiter, Params.dateDBFormat);
		effectiveDateClosing.setDisplayFormat(Params.dateFormat,Params.dateDelimiter, Params.dateDBFormat);
		
		// The closing boundary is the picked date with hour, minute and second cleared, matching
		// the truncation applied to invoice and payment dates so comparisons work by day.
		effectiveDateClosing.setDate(effectiveDate.getSelectedDate());	
		
		Calendar cal1 = (Calendar) effectiveDateClosing.getDate().clone();
		
		cal1.set(Calendar.HOUR_OF_DAY, 0);
		cal1.set(Calendar.MINUTE, 0);
		cal1.set(Calendar.SECOND, 0);
		
		effectiveDateClosing.setDate(cal1);
		
		// Opening date is the last day of the month before the effective date
		Calendar cal2 = (Calendar) cal1.clone();
		
		cal2.set(Calendar.DAY_OF_MONTH, 1);
		cal2.set(Calendar.HOUR_OF_DAY, 0);
		cal2.set(Calendar.MINUTE, 0);
		cal2.set(Calendar.SECOND, 0);
		// Example: an effective date of 15 March becomes 1 March, and stepping back one day gives
		// the last day of February, 28th or 29th depending on the year.
		cal2.add(Calendar.DAY_OF_MONTH, -1);
		effectiveDateOpening.setDate(cal2);		
		
		LightDateField invoiceDate = new LightDateField();
		invoiceDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter, Params.dateDBFormat);
		
		LightDateField creditNoteDate = new LightDateField();
		creditNoteDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter, Params.dateDBFormat);
		
		LightDateField paidDate = new LightDateField();
		paidDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter, Params.dateDBFormat);
		 
		// Row number within this report, incremented only for rows actually inserted, so numbering
		// runs 1, 2, 3 without gaps for skipped invoices.
		int ID = 0;
		
		String query = " select JobID," +
				       "        ID," +
				       "        InvoiceDate," +
				       "        InvoiceNumber," +
				       "        InvoiceAmount," +
				       "        CreditNoteDate," +
				       "        CreditNoteAmount" +	              
		               " from   tblJobInvoice";

		try
		{			
			// The outer query, the payment query and the inserts each use a different statement
			// name, so running the inner query or an insert does not close this result set while
			// it is still being read.
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement2", query);		
			
			while(resultSet.next())
			{
				long jobID = resultSet.getLong(1);
				
				int invoiceID = resultSet.getInt(2);
				
				invoiceDate.setDate(resultSet.getDate(3));
				
				String invoiceNumber = resultSet.getString(4);
				
				float invoiceAmount = resultSet.getFloat(5);
				
				creditNoteDate.setDate(resultSet.getDate(6));
				
				float creditNoteAmount = resultSet.getFloat(7);
				
				invoiceDate.getDate().set(Calendar.HOUR_OF_DAY, 0);
				
				invoiceDate.getDate().set(Calendar.MINUTE, 0);
				
				invoiceDate.getDate().set(Calendar.SECOND, 0);
				
				float invoiceAmountOpening = 0;
				float creditAmountOpening = 0;
				float paidAmountOpening = 0;
				float invoiceAmountClosing = 0;
				float creditAmountClosing = 0;
				float paidAmountClosing = 0;
				float openingBalance = 0;
				float raisedInMonthAmount = 0;
				float paidInMonthAmount = 0;
				float creditedInMonthAmount = 0; 
				float netBalance = 0;
				float closingBalance = 0;
				
				// The tests use "not after", so a date equal to a boundary counts as on or before
				// it: an invoice dated on the opening date is in the opening balance, not raised
				// in the month.
				if(!invoiceDate.getDate().after(effectiveDateOpening.getDate()))
				{
					invoiceAmountOpening = invoiceAmount;
				}
				
				// An empty credit note date means the invoice has no credit note, and it then
				// contributes nothing to any credit figure.
				if(!creditNoteDate.getText().equals(""))
				{
					if(!creditNoteDate.getDate().after(effectiveDateOpening.getDate()))
					{
						creditAmountOpening = creditNoteAmount;
					}
				}
				
				
				if(!invoiceDate.getDate().after(effectiveDateClosing.getDate()))
				{
					invoiceAmountClosing = invoiceAmount;
				}
				
				if(!creditNoteDate.getText().equals(""))
				{
					if(!creditNoteDate.getDate().after(effectiveDateClosing.getDate()))
					{
						creditAmountClosing = creditNoteAmount;
					}
				}
				
				// Raised in the month means strictly after the opening date and on or before the
				// closing date.
				if(invoiceDate.getDate().after(effectiveDateOpening.getDate()))
				{
					if(!invoiceDate.getDate().after(effectiveDateClosing.getDate()))
					{
						raisedInMonthAmount = invoiceAmount;
					}
				}
				
				
				// An invoice can have several payments, so they are summed per invoice, matched on
				// both JobID and InvoiceID.
				String query2 = " select PaidDate," +
					            "        PaidAmount" +
					            " from   tblJobInvoicePayment" +
					            " where  JobID = " + jobID +  " and" +
					            "    InvoiceID = " + invoiceID;
				
				ResultSet resultSet2 = DatabaseManager.executeQuery("db_statement3", query2);
				
				while(resultSet2.next())
				{
					paidDate.setDate(resultSet2.getDate(1));
					
					float paidAmount = resultSet2.getFloat(2);
					
					paidDate.getDate().set(Calendar.HOUR_OF_DAY, 0);
					
					paidDate.getDate().set(Calendar.MINUTE, 0);
					
					paidDate.getDate().set(Calendar.SECOND, 0);
						
					if(!paidDate.getDate().after(effectiveDateOpening.getDate()))
					{
						paidAmountOpening = paidAmountOpening + paidAmount;
					}
					
					if(!paidDate.getDate().after(effectiveDateClosing.getDate()))
					{
						paidAmountClosing = paidAmountClosing + paidAmount;
					}
					
					// Payments after the opening date and up to the closing date count as paid in
					// the month, the difference between the closing and opening paid totals.
					if(!paidDate.getDate().after(effectiveDateClosing.getDate()))
					{
						if(paidDate.getDate().after(effectiveDateOpening.getDate()))
						{
							paidInMonthAmount = paidInMonthAmount + paidAmount;
						}						
					}
				}
				
				resultSet2.close();
				
				// Example: invoice 100 raised before the opening date, 30 paid by then and no
				// credit gives an opening balance of 70.
				openingBalance = invoiceAmountOpening - paidAmountOpening - creditAmountOpening;
				
				closingBalance = invoiceAmountClosing - paidAmountClosing - creditAmountClosing;
				
				if(!creditNoteDate.getText().equals(""))
				{				
					if(creditNoteDate.getDate().after(effectiveDateOpening.getDate()))
					{
						if(!creditNoteDate.getDate().after(effectiveDateClosing.getDate()))
						{
							creditedInMonthAmount = creditNoteAmount;
						}						
					}
				}
					
				// Continuing the example with 20 paid in the month and nothing raised or credited:
				// net is 70 + 0 - 20 - 0 = 50, and closing is 100 - 50 - 0 = 50.
				netBalance = openingBalance + raisedInMonthAmount - paidInMonthAmount - creditedInMonthAmount;
										
				// The net balance is not tested; an invoice whose five figures are all zero, such
				// as one fully paid before the opening date, gets no report row.
				if(openingBalance == 0 && raisedInMonthAmount == 0 && paidInMonthAmount == 0 && creditedInMonthAmount == 0 && closingBalance == 0)
				{
					continue;
				}
					
				ID = ID + 1; 
				
				// The float amounts are concatenated into the SQL text in Java's default decimal
				// form.
				String saveStatement = " insert into tblSalesLedgerReconcilliationReport (ReportID," +
				                       "  ID," +
				                       "  JobID," +
				                       "  InvoiceID," +
				                       "  OpeningBalance," +
				                       "  RaisedInMonth," +
				                       "  PaidInMonth," +
				                       "  CreditedInMonth," +
				                       "  NetBalance," +
				                       "  ClosingBalance)" +
				                       " values (" +
				                       reportID + "," +
				                       ID + "," +
				                       jobID + "," +
				                       invoiceID + "," +
				                       openingBalance + "," +
				                       raisedInMonthAmount + "," +
				                       paidInMonthAmount + "," +
				                       creditedInMonthAmount + "," +
				                       netBalance + "," +
				                       closingBalance + ")";

				DatabaseManager.executeUpdate("db_statement",saveStatement);
			}
			
			resultSet.close();
			
			// All inserts are committed together once every invoice is processed; the delete of
			// the previous run was committed on its own earlier.
			DatabaseManager.commit("db");
		}

		catch (Exception ex)
		{
			try
			{
				// On any failure the uncommitted inserts are rolled back and the exception is
				// rethrown, so the report is not run and the Print handler shows the message.
				DatabaseManager.rollback("db");
			}			
			catch (Exception e)
			{
			}
			
			throw ex;
		}
		
		// The report receives the opening and closing dates as Date values together with reportID
		// so it reads exactly the rows inserted above.
		Params.crystalReport.runSalesLedgerReconcilliationReport(effectiveDateOpening.getDate().getTime(), effectiveDateClosing.getDate().getTime(), reportID, CrystalReport.PREVIEW_REPORT, "");
	}
}

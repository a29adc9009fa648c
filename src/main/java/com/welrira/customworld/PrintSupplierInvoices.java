/*
 * Shows a non-modal dialog for choosing a date range and an optional supplier, then previews the
 * supplier invoices report through Params.crystalReport. The constructor loads supplier names into
 * the combo box and two parallel vectors before building the dialog; if loading fails the error is
 * shown but the dialog still opens. The range starts as the first to the last day of the current
 * month, and both pickers fill a missing month or year from the current date. Print checks that
 * both dates are entered, maps the selected name back to its ID and runs the report.
 */
package com.welrira.customworld;

import com.welrira.utils.EscapeDialog;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class PrintSupplierInvoices
{  
	private JDatePicker fromDate;
	private JDatePicker toDate;
	private JComboBox supplier = new JComboBox();
	
	private EscapeDialog dialog;
	
	private JButton print = new JButton("Print");
	
	/**
	 * These vectors run in parallel with the combo items: entry i of each describes item i, and
	 * entry 0 is the blank choice with ID 0.
	 */
	private Vector<Integer> supplierIDs = new Vector<Integer>();
	private Vector<String> supplierNames = new Vector<String>();
		
	public PrintSupplierInvoices()
	{
		try
		{
			getSuppliers();
		}
		catch (Exception ex)
		{
			// The dialog does not exist yet at this point, so the error is shown over the main
			// frame.
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
		}
		
		createDialog();
	}
	
	private void createDialog()
	{
		dialog = new EscapeDialog(Params.frame, "Supplier Invoices", false);
		
		// As with the to date below, a typed date lacking a month or year takes them from
		// Params.getCurrentDate() before committing.
		fromDate = new JDatePicker()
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
		fromDate.setPreferredSize(new Dimension(110, 21));
		fromDate.setEditable(true);
		
		toDate = new JDatePicker()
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
		toDate.setPreferredSize(new Dimension(110, 21));
		toDate.setEditable(true);		
		
		supplier.setEditable(false);
		supplier.setBackground(Color.white);	
		supplier.setFont(supplier.getFont().deriveFont(Font.PLAIN));	
		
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
						JOptionPane.showMessageDialog(dialog, ex.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
					}
				}	
			}		     
		);
		
		// The default range comes from the system calendar, not Params.getCurrentDate(), and keeps
		// the current time of day.
		Calendar from = Calendar.getInstance();
		from.set(Calendar.DAY_OF_MONTH, 1);
		fromDate.setSelectedDate(from.getTime());
		
		// Last day of the current month
		Calendar to = Calendar.getInstance();
		to.set(Calendar.DAY_OF_MONTH, 1);
		// Example: on 20 April, the 1st gives 1 April, adding a month gives 1 May and stepping
		// back a day gives 30 April.
		to.add(Calendar.MONTH, 1);
		to.add(Calendar.DAY_OF_MONTH, -1);
		toDate.setSelectedDate(to.getTime());
		
		JPanel datePanel = new JPanel();
		datePanel.setLayout(new FlowLayout(FlowLayout.LEFT,3,0));
		datePanel.add(fromDate);
		datePanel.add(new JLabel("    to: "));
		datePanel.add(toDate);
		datePanel.add(new JLabel("    "));
		datePanel.add(print);
		
		JPanel supplierPanel = new JPanel();
		supplierPanel.setLayout(new FlowLayout(FlowLayout.LEFT,3,0));
		supplierPanel.add(supplier);
		
		JPanel labelsPanel = new JPanel();
		labelsPanel.setLayout(new GridLayout(2,0,0,8));
		labelsPanel.add(new JLabel("Date from: "));
		labelsPanel.add(new JLabel("Supplier: "));
		
		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(2,0,0,0));
		fieldsPanel.add(datePanel);
		fieldsPanel.add(supplierPanel);
		
		JPanel detailPanel = new JPanel();
		detailPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		detailPanel.add(labelsPanel);
		detailPanel.add(fieldsPanel);		
		detailPanel.setBorder(new EmptyBorder(10,10,10,10));

		dialog.getContentPane().add(detailPanel, "Center");		
		dialog.pack();		
		
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	    Dimension dialogSize = dialog.getSize();
	    if (dialogSize.height > screenSize.height)
	        dialogSize.height = screenSize.height/2;
	    if (dialogSize.width > screenSize.width)
	    	dialogSize.width = screenSize.width;
	    dialog.setLocation((screenSize.width - dialogSize.width)/2, (screenSize.height - dialogSize.height)/2);

	    dialog.setVisible(true);
	}
	
	private void getSuppliers() throws Exception
	{
		supplier.removeAllItems();
		
		supplierIDs.removeAllElements();
		supplierNames.removeAllElements();
		
		// The blank first item lets the user leave the supplier unselected, which getSupplierID
		// turns into ID 0.
		supplier.addItem("");
		supplierIDs.addElement(new Integer(0));
		supplierNames.addElement("");
		
		String query = " select ID,\t Name" +
	                   " from\t tblSupplier" +
	                   " order by Name";
		try
		{			
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);		
			
			while(resultSet.next())
			{
				int ID = resultSet.getInt(1);
				
				String name = resultSet.getString(2);
				
				if (name != null)
					name = name.trim();
				
				supplier.addItem(name);
				supplierIDs.addElement(new Integer(ID));
				supplierNames.addElement(name);
			}
			
			resultSet.close();
		}
		
		catch (Exception ex)
		{
			throw ex;
		}
		
		// The combo is at least 100 pixels wide so a short or empty list stays usable, with its
		// height fixed at 20.
		int width = (int)supplier.getPreferredSize().getWidth();
		
		if (width < 100)
			width = 100;
		
		supplier.setPreferredSize(new Dimension(width, 20));		
	}
	
	/**
	 * Linear search returning the ID of the first matching name; duplicate names resolve to the
	 * first, and an unmatched or blank name gives 0.
	 */
	private int getSupplierID(String supplierName)
	{
		int supplierID = 0;
		
		for (int i = 0; i < supplierNames.size(); i++)
		{
			if (supplierName.equals(supplierNames.elementAt(i)))
			{
				supplierID = supplierIDs.elementAt(i).intValue();
				break;
			}
		}
		
		return supplierID;
	}
	
	private void previewReport() throws Exception
	{
		// Both dates are required; an empty one gets focus and the thrown message is shown by the
		// Print handler.
		if (fromDate.getSelectedDateAsText().equals(""))
		{
			fromDate.requestFocus();
			throw new Exception("Enter a from date");
		}
		
		if (toDate.getSelectedDateAsText().equals(""))
		{
			toDate.requestFocus();
			throw new Exception("Enter a to date");
		}
		
		Params.crystalReport.runSupplierInvoicesReport(fromDate.getSelectedDate(), toDate.getSelectedDate(), 
				                                       getSupplierID((String)supplier.getSelectedItem()), CrystalReport.PREVIEW_REPORT, "");
	}
}

/*
 * Shows a dialog for previewing a report of non-direct order items between two dates, optionally
 * limited to one item type. The constructor first loads the item types from
 * tblNonDirectOrderItemType into the combo box and two parallel vectors, and only then builds and
 * shows the dialog. Print runs previewReport, which checks the dates, turns the selected type name
 * back into its ID and hands the dates and ID to Params.crystalReport.
 */
package com.welrira.customworld;

import com.welrira.utils.EscapeDialog;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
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

public class PrintNonDirectOrderItems{
	
	private JDatePicker fromDate, toDate;
	/**
	 * Entry i of this combo matches entry i of itemTypeIDs and itemTypeNames. Entry 0 is the blank
	 * "all types" choice.
	 */
	private JComboBox itemType = new JComboBox();
	
	/** dialog */
	private EscapeDialog dialog;

	private JButton print = new JButton("Print");
	/**
	 * Parallel lists filled by getItemTypes and kept in the same order as the combo: the IDs as
	 * Integer and the trimmed names as String.
	 */
	private Vector itemTypeIDs, itemTypeNames;
	
	/**
	 * Constructor
	 *
	 */
	public PrintNonDirectOrderItems() {
		itemTypeIDs = new Vector();
		itemTypeNames = new Vector();
		// If loading fails, the error is shown over Params.frame and the dialog is still built.
		// Whatever entries were added before the failure, at least the blank one, stay in the
		// combo.
		try {
			getItemTypes();
		}
		catch(Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		createDialog();
	}

	private void createDialog() {
		dialog = new EscapeDialog(Params.frame, "Non-Direct Order Items", false);
		
		//from date
		fromDate = new JDatePicker() {
			// A month or year missing from the typed date is taken from Params.getCurrentDate()
			// before the edit commits. Errors from that call are ignored.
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
		fromDate.setPreferredSize(new Dimension(110, 21));
		fromDate.setEditable(true);
		
		//to date
		toDate = new JDatePicker() {
			// Same month and year completion as the from date.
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
		toDate.setPreferredSize(new Dimension(110, 21));
		toDate.setEditable(true);
		
		//item type combo
		itemType.setEditable(false);
		itemType.setBackground(Color.white);
		itemType.setFont(itemType.getFont().deriveFont(Font.PLAIN));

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
		
		//default dates
		Calendar from = Calendar.getInstance();
		from.set(Calendar.DATE, 1);
		fromDate.setSelectedDate(from.getTime());
		Calendar to = Calendar.getInstance();
		to.set(Calendar.DATE, 1);
		// Day 1 plus one month minus one day gives the last day of the current month. In a 28-day
		// month that is day 28.
		to.add(Calendar.MONTH, 1);
		to.add(Calendar.DATE, -1);
		toDate.setSelectedDate(to.getTime());

		JPanel datePanel = new JPanel();
		datePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
		datePanel.add(fromDate);
		
		datePanel.add(new JLabel("    to: "));
		
		datePanel.add(toDate);
		
		datePanel.add(new JLabel("    "));
		datePanel.add(print);
		
		JPanel itemTypePanel = new JPanel();
		itemTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
		itemTypePanel.add(itemType);
		
		JPanel labelsPanel = new JPanel();
		labelsPanel.setLayout(new GridLayout(2, 0, 0, 7));
		labelsPanel.add(new JLabel("Date from: "));
		labelsPanel.add(new JLabel("Item type: "));

		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(2, 0, 0, 3));
		fieldsPanel.add(datePanel);
		fieldsPanel.add(itemTypePanel);
		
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

	private void getItemTypes() throws Exception {
		// All three lists are cleared first, so a second call does not add duplicates to the combo
		// or the vectors.
		itemType.removeAllItems();
		itemTypeIDs.removeAllElements();
		itemTypeNames.removeAllElements();

		// The blank entry is added before the query runs, so it stays first and maps to ID 0 even
		// if the query fails.
		itemType.addItem("");
		itemTypeIDs.addElement(new Integer(0));
		itemTypeNames.addElement("");

		// Build query
		String query = " select ID,"
				   + "\t Name from"
				   + "\t tblNonDirectOrderItemType"
				   + " order by Name";
		try {
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			while(resultSet.next()) {
				int ID = resultSet.getInt(1);
				String name = resultSet.getString(2);
				if(name != null) {
					name = name.trim();
				}
				// The same trimmed name goes into the combo and the names vector. This keeps
				// getItemTypeID's name lookup aligned with what the combo shows.
				itemType.addItem(name);
				itemTypeIDs.addElement(new Integer(ID));
				itemTypeNames.addElement(name);
			}
			resultSet.close();
		}
		catch (Exception ex) {
			throw ex;
		}
		// The combo is at least 100 wide and always 20 high. For example, a preferred width of 80
		// becomes 100, and 160 stays 160.
		int width = (int)itemType.getPreferredSize().getWidth(); 
		if(width < 100) {
			width = 100;
		}
		itemType.setPreferredSize(new Dimension(width, 20));
	}
	/**
	 * @param itemTypeName
	 * @return non-direct order item type ID, 0 (all types) if not found
	 */
	private int getItemTypeID(String itemTypeName) {
		int itemTypeID = 0;
		// A linear search over the names. The first equal name wins, so types with duplicate names
		// all resolve to the ID of the first one in Name order. The blank name resolves to 0.
		for(int i=0; i < itemTypeNames.size(); i++) {
			if(itemTypeName.equals(itemTypeNames.elementAt(i))){
				itemTypeID = ((Integer)itemTypeIDs.elementAt(i)).intValue();
				break;
			}
		}
		return itemTypeID;		
	}
	
	/**
	 * @throws Exception
	 */
	private void previewReport() throws Exception {
		// Only empty text is refused. The picker with no date gets focus.
		if(fromDate.getSelectedDateAsText().equals("")) {
			fromDate.requestFocus();
			throw new Exception("Enter a from date");
		}
		if(toDate.getSelectedDateAsText().equals("")) {
			toDate.requestFocus();
			throw new Exception("Enter a to date");
		}
		// call crystal report
		Params.crystalReport.runNonDirectOrderItemsReport(fromDate.getSelectedDate(), toDate.getSelectedDate(), getItemTypeID((String)itemType.getSelectedItem()), CrystalReport.PREVIEW_REPORT, "");
	}	
}

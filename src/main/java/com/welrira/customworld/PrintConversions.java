/*
 * Shows a dialog that collects a date range and an optional designer, then asks
 * Params.crystalReport to preview the conversions report for them. The constructor loads designers
 * from tblEmployee into the combo and two parallel vectors, then builds, centres and shows the
 * dialog, so constructing the object displays it. Print calls previewReport, which checks that
 * both dates are filled and turns the selected combo text into an employee ID through
 * getDesignerID. Errors from loading or reporting are shown in message boxes.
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

public class PrintConversions{
	
	/**
	 * Both pickers start at the first and last day of the current month, set near the end of
	 * createDialog.
	 */
	private JDatePicker fromDate, toDate;
	private JComboBox designer = new JComboBox();
	
	/** dialog */
	private EscapeDialog dialog;

	private JButton print = new JButton("Print");
	/**
	 * These run in step with the combo: entry i of designerIDs and designerNames describes combo
	 * item i, and entry 0 is the blank item with ID 0.
	 */
	private Vector designerIDs, designerNames;
	
	/**
	 * Constructor
	 *
	 */
	public PrintConversions() {
		designerIDs = new Vector();
		designerNames = new Vector();
		try {
			// Must run before createDialog so that pack sizes the dialog with the combo already
			// filled. A failure is reported, and the dialog is still built with any entries loaded
			// up to that point.
			getDesigners();
		}
		catch(Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		createDialog();
	}

	private void createDialog() {
		dialog = new EscapeDialog(Params.frame, "Conversions", false);
		
		//from date
		fromDate = new JDatePicker() {
			// Before the normal commit, any month or year the typed text did not set is copied
			// from Params.getCurrentDate(), so a lone day lands in the current month and year. A
			// failing lookup leaves that field unset.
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
		
		//designer combo
		designer.setEditable(false);
		designer.setBackground(Color.white);
		designer.setFont(designer.getFont().deriveFont(Font.PLAIN));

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
		// The range covers the whole current month: the first of next month minus one day gives
		// the last day, so a 31-day month runs from day 1 to day 31. Calendar.add rolls the year
		// forward and back again when the current month is December.
		from.set(Calendar.DATE, 1);
		fromDate.setSelectedDate(from.getTime());
		Calendar to = Calendar.getInstance();
		to.set(Calendar.DATE, 1);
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
		
		JPanel designerPanel = new JPanel();
		designerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
		designerPanel.add(designer);
		
		JPanel labelsPanel = new JPanel();
		// Label rows and field rows use matching two-row grids so each caption lines up with its
		// controls.
		labelsPanel.setLayout(new GridLayout(2, 0, 0, 7));
		labelsPanel.add(new JLabel("Date from: "));
		labelsPanel.add(new JLabel("Designer: "));

		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(2, 0, 0, 3));
		fieldsPanel.add(datePanel);
		fieldsPanel.add(designerPanel);
		
		JPanel detailPanel = new JPanel();
		detailPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		detailPanel.add(labelsPanel);
		detailPanel.add(fieldsPanel);
		
		detailPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		
		dialog.getContentPane().add(detailPanel, BorderLayout.CENTER);
		
		dialog.pack();
		// getSize returns a copy, so the clamped width and height only steer the centring and
		// never resize the dialog. For example, 400x200 on 1280x800 is placed at (440, 300).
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

	private void getDesigners() throws Exception {
		designer.removeAllItems();
		designerIDs.removeAllElements();
		designerNames.removeAllElements();

		// The blank item means all designers, and its ID 0 is what previewReport sends when it is
		// chosen.
		designer.addItem("");
		designerIDs.addElement(new Integer(0));
		designerNames.addElement("");

		// Build query
		String query = " select ID,"
                   + "\t Forenames, "
				   + "       Surname from"
				   + "\t tblEmployee"
				   + " where "
				   + " Department = 1 order by Forenames,Surname";
		try {
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			while(resultSet.next()) {
				int ID = resultSet.getInt(1);
				String forenames = resultSet.getString(2);
				String surname = resultSet.getString(3);
				if(forenames != null) {
					forenames = forenames.trim();
				}
				if(surname != null) {
					surname = surname.trim();
				}
				// Trimmed names are joined by Params.formatName. This text is both shown in the
				// combo and stored for getDesignerID to match against.
				String designerName = Params.formatName("", forenames, surname);
				designer.addItem(designerName);
				designerIDs.addElement(new Integer(ID));
				designerNames.addElement(designerName);
			}
			resultSet.close();
		}
		catch (Exception ex) {
			throw ex;
		}
		// Enforces a minimum combo width of 100 pixels and a fixed height of 20.
		int width = (int)designer.getPreferredSize().getWidth(); 
		if(width < 100) {
			width = 100;
		}
		designer.setPreferredSize(new Dimension(width, 20));
	}
	/**
	 * @param designerName
	 * @return designerID, 0 if not found
	 */
	private int getDesignerID(String designerName) {
		int designerID = 0;
		// Scans names in combo order and stops at the first equal one, so duplicate formatted
		// names always map to the earlier employee's ID.
		for(int i=0; i < designerNames.size(); i++) {
			if(designerName.equals(designerNames.elementAt(i))){
				designerID = ((Integer)designerIDs.elementAt(i)).intValue();
				break;
			}
		}
		return designerID;		
	}
	
	/**
	 * @throws Exception
	 */
	private void previewReport() throws Exception {
		// An empty from or to field gets focus and aborts the report with a message that the Print
		// listener displays.
		if(fromDate.getSelectedDateAsText().equals("")) {
			fromDate.requestFocus();
			throw new Exception("Enter a from date");
		}
		if(toDate.getSelectedDateAsText().equals("")) {
			toDate.requestFocus();
			throw new Exception("Enter a to date");
		}
		// call crystal report
		Params.crystalReport.runConversionsReport(fromDate.getSelectedDate(), toDate.getSelectedDate(), getDesignerID((String)designer.getSelectedItem()), CrystalReport.PREVIEW_REPORT, "");
	}	
}

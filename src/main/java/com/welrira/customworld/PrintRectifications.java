/*
 * Shows a dialog for previewing the rectifications report for an effective date, optionally
 * limited to one rectification type. The constructor loads the types from tblRectificationType
 * into the combo box and two parallel vectors, then builds and shows the dialog. Print calls
 * previewReport, which requires a date and sends the date, the ID of the selected type and its
 * name to Params.crystalReport.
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

public class PrintRectifications{
	
	private JDatePicker effectiveDate;
	/**
	 * Combo index i matches index i of rectificationTypeIDs and rectificationTypeNames. Index 0 is
	 * the blank entry, which stands for all types with ID 0.
	 */
	private JComboBox rectificationType = new JComboBox();
	
	/** dialog */
	private EscapeDialog dialog;

	private JButton print = new JButton("Print");
	/**
	 * Parallel lists filled by getRectificationTypes in Name order: Integer IDs and trimmed names.
	 */
	private Vector rectificationTypeIDs, rectificationTypeNames;
	
	/**
	 * Constructor
	 *
	 */
	public PrintRectifications() {
		rectificationTypeIDs = new Vector();
		rectificationTypeNames = new Vector();
		// A load error is shown over Params.frame, but the dialog is still created. The entries
		// added before the failure, at least the blank one, remain.
		try {
			getRectificationTypes();
		}
		catch(Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		createDialog();
	}

	private void createDialog() {
		dialog = new EscapeDialog(Params.frame, "Rectifications", false);
		
		//effective date
		effectiveDate = new JDatePicker() {
			// An unset month or year in the typed date is filled from Params.getCurrentDate()
			// before committing. Any error from that call is dropped.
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
		// The picker starts on Params.getCurrentDate(). If that throws, the picker keeps its
		// initial value, and previewReport rejects empty text.
		try {
			effectiveDate.setSelectedDate(Params.getCurrentDate().getTime());
		} catch (Exception e) {
		}
		
		//rectification type combo
		rectificationType.setEditable(false);
		rectificationType.setBackground(Color.white);
		rectificationType.setFont(rectificationType.getFont().deriveFont(Font.PLAIN));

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
		
		JPanel rectificationTypePanel = new JPanel();
		rectificationTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
		rectificationTypePanel.add(rectificationType);
		
		JPanel labelsPanel = new JPanel();
		labelsPanel.setLayout(new GridLayout(2, 0, 0, 7));
		labelsPanel.add(new JLabel("Effective date: "));
		labelsPanel.add(new JLabel("Rectification type: "));

		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(2, 0, 0, 3));
		fieldsPanel.add(datePanel);
		fieldsPanel.add(rectificationTypePanel);
		
		JPanel detailPanel = new JPanel();
		detailPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		detailPanel.add(labelsPanel);
		detailPanel.add(fieldsPanel);
		
		detailPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		
		dialog.getContentPane().add(detailPanel, BorderLayout.CENTER);
		
		dialog.pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();
		// Only the location uses this size. The dialog itself is never resized here.
		if (dialogSize.height > screenSize.height) {
			dialogSize.height = screenSize.height / 2;
		}

		if (dialogSize.width > screenSize.width) {
			dialogSize.width = screenSize.width;
		}
		// Example: a screen 1080 high and a dialog 120 high give y = (1080 - 120) / 2 = 480.
		dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
		dialog.setVisible(true);
	}

	private void getRectificationTypes() throws Exception {
		// The combo and both vectors are cleared together so their indexes stay aligned on a
		// reload.
		rectificationType.removeAllItems();
		rectificationTypeIDs.removeAllElements();
		rectificationTypeNames.removeAllElements();

		// The blank "all types" entry is added before the query, so it survives a failed query and
		// always sits at index 0.
		rectificationType.addItem("");
		rectificationTypeIDs.addElement(new Integer(0));
		rectificationTypeNames.addElement("");

		// Build query
		String query = " select ID,"
				   + "\t Name from"
				   + "\t tblRectificationType"
				   + " order by Name";
		try {
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			while(resultSet.next()) {
				int ID = resultSet.getInt(1);
				String name = resultSet.getString(2);
				if(name != null) {
					name = name.trim();
				}
				// The same trimmed value goes into the combo and the names vector.
				// getRectificationTypeID can then find the displayed text.
				rectificationType.addItem(name);
				rectificationTypeIDs.addElement(new Integer(ID));
				rectificationTypeNames.addElement(name);
			}
			resultSet.close();
		}
		catch (Exception ex) {
			throw ex;
		}
		// The width is raised to at least 100 and the height is fixed at 20. For example, a
		// preferred width of 60 becomes 100.
		int width = (int)rectificationType.getPreferredSize().getWidth(); 
		if(width < 100) {
			width = 100;
		}
		rectificationType.setPreferredSize(new Dimension(width, 20));
	}
	/**
	 * @param rectificationTypeName
	 * @return rectification type ID, 0 (all types) if not found
	 */
	private int getRectificationTypeID(String rectificationTypeName) {
		int rectificationTypeID = 0;
		// The first name that matches wins. Duplicate type names therefore all map to the earliest
		// ID in Name order, and the blank name maps to 0.
		for(int i=0; i < rectificationTypeNames.size(); i++) {
			if(rectificationTypeName.equals(rectificationTypeNames.elementAt(i))){
				rectificationTypeID = ((Integer)rectificationTypeIDs.elementAt(i)).intValue();
				break;
			}
		}
		return rectificationTypeID;		
	}
	
	/**
	 * @throws Exception
	 */
	private void previewReport() throws Exception {
		// Only an empty date is refused. Focus goes back to the picker.
		if(effectiveDate.getSelectedDateAsText().equals("")) {
			effectiveDate.requestFocus();
			throw new Exception("Enter an effective date");
		}
		// call crystal report
		String rectificationTypeName = (String)rectificationType.getSelectedItem();
		Params.crystalReport.runRectificationsReport(effectiveDate.getSelectedDate(), getRectificationTypeID(rectificationTypeName), rectificationTypeName, CrystalReport.PREVIEW_REPORT, "");
	}	
}

/*
 * Shows a dialog with one date picker that previews the rectification appointment details report
 * for that day. The constructor builds the dialog, sets the picker to Params.getCurrentDate() and
 * shows it. Print calls previewReport, which requires a date and passes it to
 * Params.crystalReport, and any exception is shown in an error box over the dialog.
 */
package com.welrira.customworld;

import com.welrira.utils.EscapeDialog;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class PrintRectificationAppointmentDetails {
	
	private JDatePicker rectificationDate;
	
	/** dialog */
	private EscapeDialog dialog;

	private JButton print = new JButton("Print");
	
	/**
	 * Constructor
	 *
	 */
	public PrintRectificationAppointmentDetails() {
		createDialog();
	}

	private void createDialog() {
		dialog = new EscapeDialog(Params.frame, "Rectification Appointment Details", false);
		
		//rectification date
		rectificationDate = new JDatePicker() {
			// Before the typed date is committed, an unset month or year is filled from
			// Params.getCurrentDate(). Typing a day alone therefore gives that day of the current
			// month and year, and errors from the lookup are ignored.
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
		rectificationDate.setPreferredSize(new Dimension(110, 21));
		rectificationDate.setEditable(true);
		// The picker starts on the program's current date. If Params.getCurrentDate() throws, the
		// picker keeps its initial value, and previewReport asks for a date when its text is
		// empty.
		try {
			rectificationDate.setSelectedDate(Params.getCurrentDate().getTime());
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
					// Shows the validation message from previewReport or the text of any report
					// error.
					JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		JPanel datePanel = new JPanel();
		datePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
		datePanel.add(rectificationDate);
		
		datePanel.add(new JLabel("    "));
		datePanel.add(print);
		
		JPanel labelsPanel = new JPanel();
		// A one-row grid pairs the single label with datePanel in fieldsPanel.
		labelsPanel.setLayout(new GridLayout(1, 0, 0, 7));
		labelsPanel.add(new JLabel("Rectification date: "));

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
		// This size only feeds the location sum below. When the dialog is taller than the screen,
		// half the screen height is used.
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
		// Blank text is the only case rejected here. The picker gets focus so the user can type a
		// date.
		if(rectificationDate.getSelectedDateAsText().equals("")) {
			rectificationDate.requestFocus();
			throw new Exception("Enter a rectification date");
		}

		// call crystal report
		Params.crystalReport.runRectificationAppointmentDetailsReport(rectificationDate.getSelectedDate(), CrystalReport.PREVIEW_REPORT, "");
	}	
}

/*
 * Shows a non-modal dialog with one effective date, preset from Params.getCurrentDate, and on
 * Print previews the Focus Summary report. It prepares no data of its own:
 * PrintFocus.createReportData fills tblInvoicesDueReport under a new report ID, which this class
 * keeps and passes to the report runner. PrintFocus.deleteReportData removes those rows before the
 * next run and when the dialog closes.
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
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class PrintFocusSummary {
	
	private JDatePicker effectiveDate;
	
	/** dialog */
	private EscapeDialog dialog;

	private JButton print = new JButton("Print");
	
	/** report ID of the rows in tblInvoicesDueReport */
	private long reportID;
	
	/**
	 * Constructor
	 *
	 */
	public PrintFocusSummary() {
		createDialog();
	}

	private void createDialog() {
		dialog = new EscapeDialog(Params.frame, "Focus Summary", false);
		
		//remove the report rows when the dialog closes
		dialog.addWindowListener(new WindowAdapter() {
			// Both events clear the rows of the last run; a reportID of 0, before any Print,
			// deletes nothing.
			public void windowClosing(WindowEvent e) {
				PrintFocus.deleteReportData(reportID);
			}
			public void windowClosed(WindowEvent e) {
				PrintFocus.deleteReportData(reportID);
			}
		});
		
		//effective date
		effectiveDate = new JDatePicker() {
			// Takes a missing month or year from Params.getCurrentDate before the normal commit,
			// so a partly typed date gets the current ones.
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
		// If the current date can't be read, the field is left empty and previewReport will ask
		// for a date.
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
					// Errors from previewReport, whether the empty-date check or a database
					// failure in createReportData, are shown over the dialog.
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

		// the rows are those of the Focus report
		PrintFocus.deleteReportData(reportID);
		reportID = PrintFocus.createReportData(effectiveDate.getSelectedDate());

		// call crystal report
		Params.crystalReport.runFocusSummaryReport(effectiveDate.getSelectedDate(), reportID, CrystalReport.PREVIEW_REPORT, "");
	}	
}

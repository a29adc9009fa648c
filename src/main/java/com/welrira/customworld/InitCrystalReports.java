package com.welrira.customworld;

import java.awt.EventQueue;

import javax.swing.JOptionPane;

/**
 * Runs at minimum priority so the report setup competes less with the user interface.
 */
public class InitCrystalReports extends Thread {
	public InitCrystalReports() {
		// set the priority of the thread
		setPriority(MIN_PRIORITY); // MIN_PRIORITY, NORM_PRIORITY, MAX_PRIORITY
	}

	public void run() {
		// called when the start method is called
		try {
			Params.crystalReport = new CrystalReport();
			Params.crystalReport.runInvoiceReport(0, 0, CrystalReport.INIT, "");
		} catch (Exception ex) {
			// Errors are reported in a dialog because run() cannot throw checked exceptions.
			initException("Could Not Initialise Crystal Reports\n" + ex.getMessage(), "Error");
		}
	}

	/**
	 * Called from this worker thread, so the message box is handed to the event dispatch thread.
	 */
	private void initException(final String exceptionMessage, final String exceptionTitle) {
		// must be run by the event dispatch thread
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
			}
		});
	}
}

/*
 * Shows a modal dialog that warns that all database data will be deleted, and lets the user start
 * and stop the clear-down while a progress bar and label report on it. The constructor builds the
 * layout, zeroes the bar and opens the dialog. Start creates a DeleteDatabase that is handed this
 * instance, then starts it. Stop and closing the window call its cancel. The public setProgress
 * and setProgressLabel methods update the display. processCompleted, processAborted and
 * deleteDatabaseException each show a message and dispose the dialog.
 */
package com.welrira.customworld;

import com.welrira.utils.EscapeDialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

class DeleteDatabaseDialog {

	private EscapeDialog deleteDialog;
	private JButton startDelete;
	private JButton cancelDelete;

	private JProgressBar progressBar;
	private JLabel progressLabel;

	/**
	 * Null until Start is pressed, which is why the window listeners check it: the dialog can be
	 * closed before any clear-down exists.
	 */
	private DeleteDatabase deleteDatabase = null;

	/**
	 * Constructor for the object
	 */
	DeleteDatabaseDialog() {
		// The dialog is modal, so setVisible blocks the constructor until the dialog is disposed,
		// and init has to reset the bar before that call.
		createDialog();
		init();
		deleteDialog.setVisible(true);

	}

	/**
	 * Creates the Delete Database dialog box
	 */
	private void createDialog() {

		deleteDialog = new EscapeDialog(Params.frame, "Custom World - Clear Down Database", true);
		deleteDialog.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				startDelete.requestFocus();
			}
			// Cancel is asked for both when the user closes the window and after any dispose, so
			// the clear-down is told to stop however the dialog ends.
			public void windowClosing(WindowEvent e) {
				if (deleteDatabase != null) {
					deleteDatabase.cancel();
				}
			}
			public void windowClosed(WindowEvent e) {
				if (deleteDatabase != null) {
					deleteDatabase.cancel();
				}
			}
		});
		deleteDialog.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		deleteDialog.getContentPane().add(setupPanel());
		deleteDialog.pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = deleteDialog.getSize();
		// Only the location uses these clamped sizes, and the dialog keeps its packed size; for
		// example, a 600x200 dialog on a 1920x1080 screen is placed at (660, 440).
		if (dialogSize.height > screenSize.height) {
			dialogSize.height = screenSize.height / 2;
		}
		if (dialogSize.width > screenSize.width) {
			dialogSize.width = screenSize.width;
		}
		deleteDialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);

	}

	/**
	 * Creates a panel for the delete dialog
	 */
	private JPanel setupPanel() {

		startDelete = new JButton("Start");
		startDelete.setPreferredSize(new Dimension(75, 25));
		startDelete.setToolTipText("Clear down the database");
		startDelete.setMnemonic(KeyEvent.VK_A);
		startDelete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				startProcess();
			}
		});

		cancelDelete = new JButton("Stop");
		cancelDelete.setPreferredSize(new Dimension(75, 25));
		cancelDelete.setToolTipText("Cancel the clearing down of the database");
		cancelDelete.setMnemonic(KeyEvent.VK_O);
		// Stop starts disabled, so stopProcess can only run after startProcess has created
		// deleteDatabase.
		cancelDelete.setEnabled(false);
		cancelDelete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stopProcess();
			}
		});

		// Horizontal bar (orientation 0) from 0 to 100, the same range as the percentage computed
		// in setProgress.
		progressBar = new JProgressBar(0, 0, 100);
		progressBar.setPreferredSize(new Dimension(422, 25));
		progressBar.setStringPainted(true);

		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);

		JLabel warningLabel = new JLabel("WARNING: All data in the database will be deleted.");
		warningLabel.setFont(warningLabel.getFont().deriveFont(Font.BOLD));
		warningLabel.setForeground(Color.red);
		JPanel warningPanel = new JPanel();
		warningPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		warningPanel.add(warningLabel);

		JPanel progressPanel = new JPanel();
		progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		progressPanel.add(progressBar);

		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		labelPanel.add(progressLabel);

		Box panelBox = Box.createHorizontalBox();
		Box buttonBox = Box.createVerticalBox();
		Box detailBox = Box.createVerticalBox();
		Box warningBox = Box.createHorizontalBox();
		Box progressBox = Box.createHorizontalBox();
		Box labelBox = Box.createHorizontalBox();

		warningBox.add(warningPanel);
		progressBox.add(progressPanel);
		labelBox.add(labelPanel);

		detailBox.add(Box.createVerticalStrut(15));
		detailBox.add(warningBox);
		detailBox.add(Box.createVerticalStrut(5));
		detailBox.add(progressBox);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(labelBox);

		buttonBox.add(startDelete);
		buttonBox.add(Box.createVerticalStrut(10));
		buttonBox.add(cancelDelete);
		buttonBox.add(Box.createVerticalStrut(22));

		panelBox.add(detailBox);
		panelBox.add(Box.createHorizontalStrut(10));
		panelBox.add(buttonBox);

		JPanel detailPanel = new JPanel();
		detailPanel.add(panelBox);

		return detailPanel;

	}

	/**
	 * Initialises the dialog
	 */
	private void init() {
		progressBar.setValue(0);
	}

	/**
	 * Starts the process to clear down the database
	 */
	private void startProcess() {

		// Start is disabled so a second DeleteDatabase cannot be created while one is running.
		startDelete.setEnabled(false);
		cancelDelete.setEnabled(true);

		// start clear down process
		deleteDatabase = new DeleteDatabase(this);
		deleteDatabase.start();

	}

	/**
	 * Stop the clear down from completing
	 */
	private void stopProcess() {
		deleteDatabase.cancel();
	}

	/**
	 * Sets the progress label
	 * 
	 * @param text
	 */
	public void setProgressLabel(String text) {
		progressLabel.setText(text);
	}

	/**
	 * Sets the progress value on the progress bar
	 */
	public void setProgress(Long itemCountParam, Long numberOfItemsParam) {

		// Both arguments must be non-null, because unboxing a null throws a NullPointerException.
		long itemCount = itemCountParam.longValue();
		long numberOfItems = numberOfItemsParam.longValue();

		// The ratio is taken in double so integer division does not truncate it to 0; for example,
		// 37 of 150 gives 0.2467, times 100 is 24.67, which rounds to 25 and is shown as 25%. With
		// both values zero the ratio is NaN, which rounds to 0.
		Double progressPct = new Double(Math.round(((double) itemCount / numberOfItems) * 100));
		int progress = progressPct.intValue();

		progressBar.setValue(progress);
		progressBar.setString(progress + "%");

	}

	/**
	 * Aborted the database clear down
	 */
	public void processAborted() {

		// deleteDatabaseMessage only queues the popup, so the dialog is disposed first and the
		// message appears afterwards on the event thread.
		deleteDatabaseMessage("Process aborted", "Custom World - Clear Down Database");

		deleteDialog.dispose();

	}

	/**
	 * Same sequence as processAborted, with a success message.
	 */
	public void processCompleted() {

		deleteDatabaseMessage("The database has been cleared down", "Custom World - Clear Down Database");

		deleteDialog.dispose();

	}

	/**
	 * Display an exception error, process aborted
	 */
	public void deleteDatabaseException(String exceptionMessage, String exceptionTitle) {

		// execute the dialog popup method within the event-dispatching thread
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				// showMessageDialog blocks until the user dismisses the error, so the progress
				// dialog stays open behind it until then.
				JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
				deleteDialog.dispose();
			}
		});

	}

	/**
	 * Display an information message
	 */
	public void deleteDatabaseMessage(String messageText, String messageTitle) {

		// execute the dialog popup method within the event-dispatching thread
		EventQueue.invokeLater(new Runnable() {
			// Nothing is disposed here; callers that need the dialog closed dispose it themselves.
			public void run() {
				JOptionPane.showMessageDialog(Params.frame, messageText, messageTitle, JOptionPane.INFORMATION_MESSAGE);
			}
		});

	}

}

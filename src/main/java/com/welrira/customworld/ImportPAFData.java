/*
 * Lets the user pick a folder and then copies address records out of each database file in it into
 * local tables, showing progress in a modal dialog. The constructor blocks first in the folder
 * dialog and then in the progress dialog. Opening the progress dialog starts a worker thread. For
 * each file accepted by AccessFileFilter, the worker opens the file through the UCanAccess JDBC
 * driver and reads every table. It recreates each table through DatabaseManager's "paf_db"
 * connection and inserts the rows, committing in batches. The worker and the progress methods
 * share the record counters, and closing the dialog or pressing Cancel sets a flag that the worker
 * checks between records, tables and files.
 */
package com.welrira.customworld;

import com.welrira.textfields.TextArea;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.NumberFormat;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;

public class ImportPAFData {
	/**
	 * Stays null if the folder dialog is closed without a valid Okay, in which case the
	 * constructor does no import.
	 */
	private File pafDirectory = null;
	private ImportPAFDataThread importPAFDataThread = null;
	private EscapeDialog dialog;
	private JProgressBar progressBar;
	private JLabel progressLabel;
	/**
	 * The worker appends one line per file and per step of each table, so the text grows for the
	 * whole run.
	 */
	private TextArea log = new TextArea(10, 5);
	private JButton cancelButton;
	/**
	 * Row count of the table currently being copied, read from a count(*) query before its rows
	 * are read.
	 */
	private int numberOfRecords = 0;
	/**
	 * Rows inserted so far for the current table; reset to 0 at the start of each table.
	 */
	private int recordCount = 0;
	/**
	 * Number of inserts between commits; any remainder is committed when the table ends.
	 */
	private int commitRate = 100;
	/**
	 * Inserts since the last commit; reset after each batch commit and after each table.
	 */
	private int commitCount = 0;

	/**
	 * Returns only after both modal dialogs have closed, so the import has finished or been
	 * cancelled by then. Worker errors are shown in a message box and are not thrown from here.
	 */
	public ImportPAFData() throws Exception {

		// choose the directory which contains the PAF database files
		choosePAFDirectory();

		if (pafDirectory != null) {
			try {
				init();
				loadPAFData();
			} catch (Exception ex) {
				throw ex;
			}
		}
	}

	/**
	 * The chooser's own buttons are hidden and replaced by Okay and Cancel, so pafDirectory is set
	 * only through Okay with a folder selected.
	 */
	private void choosePAFDirectory() {
		// create a dialog to get the PAF database files folder
		final EscapeDialog dialog = new EscapeDialog(Params.frame, "PAF Database Files Folder", true);

		final JFileChooser fc = new JFileChooser();
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fc.setMultiSelectionEnabled(false);
		fc.setControlButtonsAreShown(false);

		JButton okay = new JButton("Okay");
		okay.setMnemonic('O');
		okay.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				File selectedFile = fc.getSelectedFile();
				// With no folder selected the dialog stays open and pafDirectory is unchanged.
				if (selectedFile == null) {
					JOptionPane.showMessageDialog(Params.frame, "Please select a folder", "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}

				pafDirectory = fc.getSelectedFile();
				dialog.dispose();
			}
		});

		JButton cancel = new JButton("Cancel");
		cancel.setMnemonic('C');
		cancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				dialog.dispose();
			}
		});

		JPanel buttonPanel = new JPanel();
		// Two rows and zero columns stack the two buttons vertically with 10-pixel gaps.
		buttonPanel.setLayout(new GridLayout(2, 0, 10, 10));
		buttonPanel.add(okay);
		buttonPanel.add(cancel);

		JPanel buttonDetailPanel = new JPanel();
		buttonDetailPanel.setLayout(new BorderLayout());
		// Placing the button grid at NORTH keeps the buttons at their natural height at the top
		// instead of stretching them down the panel.
		buttonDetailPanel.add(buttonPanel, BorderLayout.NORTH);
		buttonDetailPanel.setBorder(new javax.swing.border.EmptyBorder(12, 0, 0, 0));

		JPanel dialogPanel = new JPanel();
		dialogPanel.setLayout(new BorderLayout());
		dialogPanel.add(fc, BorderLayout.CENTER);
		dialogPanel.add(buttonDetailPanel, BorderLayout.EAST);
		dialogPanel.setBorder(new javax.swing.border.EmptyBorder(0, 0, 0, 10));

		dialog.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
			}

			public void windowClosing(WindowEvent e) {
			}
		});

		dialog.getContentPane().setLayout(new BorderLayout());
		dialog.getContentPane().add(dialogPanel, BorderLayout.CENTER);
		dialog.pack();

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();
		// Only the location uses these adjusted sizes; the dialog keeps its packed size. For
		// example, on a 1080-high screen a 1200-high dialog counts as 540, giving y = (1080 - 540)
		// / 2 = 270.
		if (dialogSize.height > screenSize.height) {
			dialogSize.height = screenSize.height / 2;
		}
		if (dialogSize.width > screenSize.width) {
			dialogSize.width = screenSize.width;
		}
		dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);

		// The dialog is modal, so this call returns only after Okay or Cancel disposes it.
		dialog.setVisible(true);

		// program will now wait until the user
		// has closed the dialog
	}

	private void init() throws Exception {
		try {

		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * Only shows the progress dialog; the copying itself runs on the worker started when that
	 * dialog opens.
	 */
	private void loadPAFData() {
		// create a dialog to show progress information
		progressDialog();
	}

	private void progressDialog() {
		dialog = new EscapeDialog(Params.frame, "Loading PAF Data", true);
		dialog.addWindowListener(new WindowAdapter() {
			// Starting the worker here means the progress bar, label and log exist and are on
			// screen before the worker updates them.
			public void windowOpened(WindowEvent e) {
				importPAFDataThread = new ImportPAFDataThread();
				importPAFDataThread.start();
			}

			// Closing and closed both only request a stop; the worker finishes its current insert
			// before it sees the flag.
			public void windowClosing(WindowEvent e) {
				if (importPAFDataThread != null) {
					importPAFDataThread.cancel();
				}
			}

			public void windowClosed(WindowEvent e) {
				if (importPAFDataThread != null) {
					importPAFDataThread.cancel();
				}
			}
		});

		// construct the progress bar
		progressBar = new JProgressBar(0, 0, 100);
		progressBar.setPreferredSize(new Dimension(600, 25));
		progressBar.setStringPainted(true);

		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);

		cancelButton = new JButton("Cancel");
		cancelButton.setMnemonic('C');
		cancelButton.setToolTipText("Cancel the loading of the file");
		// Only requests a stop and leaves the dialog open, so the log stays readable afterwards.
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if (importPAFDataThread != null) {
					importPAFDataThread.cancel();
				}
			}
		});

		JPanel progressPanel = new JPanel();
		progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		progressPanel.add(progressBar);
		progressPanel.add(cancelButton);

		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		labelPanel.add(progressLabel);

		Box detailBox = Box.createVerticalBox();
		Box progressBox = Box.createHorizontalBox();
		Box labelBox = Box.createHorizontalBox();
		progressBox.add(progressPanel);
		labelBox.add(labelPanel);
		detailBox.add(progressBox);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(labelBox);

		JPanel logPanel = new JPanel();
		logPanel.setLayout(new BorderLayout(0, 0));
		logPanel.add(new JScrollPane(log), BorderLayout.CENTER);
		logPanel.setBorder(new javax.swing.border.EmptyBorder(5, 5, 5, 5));

		dialog.getContentPane().setLayout(new BorderLayout(0, 0));
		dialog.getContentPane().add(detailBox, BorderLayout.NORTH);
		dialog.getContentPane().add(logPanel, BorderLayout.CENTER);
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

		// Modal: the constructor stays here until the user closes the dialog, even after the
		// worker has finished.
		dialog.setVisible(true);

		// program will now wait until the dialog has been closed
	}

	/**
	 * For example, 37 of 150 records gives 37/150*100 = 24.67, rounded to 25, so the bar shows
	 * "25%".
	 */
	private void setProgress() {
		Double progressPct = new Double(Math.round(((double) recordCount / (double) numberOfRecords) * 100));
		int progress = progressPct.intValue();
		progressBar.setValue(progress);
		progressBar.setString(progress + "%");
		NumberFormat numberFormat = NumberFormat.getInstance();
		// The locale's grouping is used, so 1234 of 5000 shows as "    1,234 records processed
		// [out of 5,000]" in an English locale.
		progressLabel.setText("    " + numberFormat.format(recordCount) + " records processed [out of " + numberFormat.format(numberOfRecords) + "]");
	}

	private void setProgressLabel(String label) {
		progressLabel.setText(label);
	}

	/**
	 * Puts the message box on the event dispatch thread because callers run on the worker thread.
	 */
	private void loadException(String exceptionMessage, String exceptionTitle) {
		// must be run by the event dispatch thread
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
			}
		});
	}

	/**
	 * An inner class that shares the outer object's directory, counters, log and progress
	 * components.
	 */
	class ImportPAFDataThread extends Thread {
		private Connection pafDatabase = null;
		private Statement pafDatabaseStatement = null;
		/**
		 * Cleared by cancel() and checked after each record, each table and each file.
		 */
		private boolean keepRunning = true;

		/**
		 * Any exception ends the whole import. The Cancel button is disabled, the message is
		 * shown, and the dialog stays open until the user closes it.
		 */
		public void run() {

			try {
				// run the initialisation
				init();

				// load the PAF data
				loadPAFData();
			} catch (Exception ex) {
				cancelButton.setEnabled(false);
				loadException(ex.getMessage(), "Loading PAF Data");
			}
		}

		/**
		 * Only clears the flag. The loops notice it at their next check, after which the current
		 * table's inserts are still committed.
		 */
		public void cancel() {
			keepRunning = false;
		}

		private void init() throws Exception {
			try {

			} catch (Exception ex) {
				throw ex;
			}
		}

		/**
		 * Opens one connection and one reusable statement for a single source file. A SQLException
		 * is rethrown as a plain Exception whose message carries the SQL state and error code.
		 */
		private void openPAFDatabase(File pafFile) throws Exception {
			String pafDatabaseDriver = "net.ucanaccess.jdbc.UcanaccessDriver";
			String pafDatabaseURL = "jdbc:ucanaccess://" + pafFile.getPath();

			try {
				Class.forName(pafDatabaseDriver);
				pafDatabase = DriverManager.getConnection(pafDatabaseURL);
				pafDatabaseStatement = pafDatabase.createStatement();
			} catch (ClassNotFoundException e) {
				throw e;
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}

		/**
		 * Closes the source statement and connection, rolling back first when auto-commit is off.
		 * Any SQLException during closing is ignored.
		 */
		private void closePAFDatabase() throws Exception {
			try {
				pafDatabaseStatement.close();
				if (!pafDatabase.getAutoCommit()) pafDatabase.rollback();
				pafDatabase.close();
			} catch (SQLException se) {
			}
		}

		/**
		 * Recreates the target table on the local "paf_db" connection. A table whose name matches
		 * case-insensitively is dropped and committed first, then the table is created with twelve
		 * 255-character text columns plus a Postcode index, and the result is committed.
		 */
		private void createPAFTable(String tableName) throws Exception {
			try {
				boolean tableExists = false;
				String table;

				ResultSet resultSet = DatabaseManager.paf_db.getMetaData().getTables(null, null, null, new String[] { "TABLE" });
				while (resultSet.next()) {
					table = resultSet.getString("TABLE_NAME");
					if (table != null) {
						if (table.equalsIgnoreCase(tableName)) {
							tableExists = true;
							break;
						}
					}
				}
				resultSet.close();

				if (tableExists) {
					// drop the table
					String dropTable = " DROP TABLE " + tableName;
					DatabaseManager.executeUpdate("paf_db_statement", dropTable);
					DatabaseManager.commit("paf_db");
				}

				String createTable = " CREATE TABLE " + tableName + " ( OrganisationName NVARCHAR(255) NULL, DepartmentName NVARCHAR(255) NULL, POBox NVARCHAR(255) NULL, BuildingName NVARCHAR(255) NULL, SubBuildingName NVARCHAR(255) NULL, BuildingNumber NVARCHAR(255) NULL, Thoroughfare NVARCHAR(255) NULL, Street NVARCHAR(255) NULL, DoubleDependentLocality NVARCHAR(255) NULL, DependentLocality NVARCHAR(255) NULL, PostTown NVARCHAR(255) NULL, Postcode NVARCHAR(255) NULL)";
				// For Derby the column text becomes plain VARCHAR without the NULL keyword. For
				// example, "Postcode NVARCHAR(255) NULL" becomes "Postcode VARCHAR(255)".
				if (Params.database.equalsIgnoreCase("DERBY")) createTable = createTable.replace(" NVARCHAR", " VARCHAR").replace(" NULL", "");
				DatabaseManager.executeUpdate("paf_db_statement", createTable);

				// The index name is the table name plus "idx1", so table PAF_A gets index
				// PAF_Aidx1.
				String createIndex = " CREATE INDEX " + tableName + "idx1 ON " + tableName + "(Postcode)";
				DatabaseManager.executeUpdate("paf_db_statement", createIndex);

				DatabaseManager.commit("paf_db");
			} catch (Exception ex) {
				throw ex;
			}
		}

		/**
		 * Files are imported one at a time in the order listFiles returns them.
		 */
		private void loadPAFData() throws Exception {
			// List all the files
			File fileList[] = pafDirectory.listFiles(new AccessFileFilter());

			// Loop through the array
			for (int i = 0; i < fileList.length; ++i) {
				File pafFile = fileList[i];

				// Import the data from this file
				importPAFFile(pafFile);

				// Checked after the whole file, including its close, so a cancel never leaves a
				// source file open at this point.
				if (!keepRunning)
					break;

				// give other threads priority
				sleep(0, 1);
			}
		}

		private void importPAFFile(File pafFile) throws Exception {
			// Puts a blank line between files in the log, but not before the first one.
			if (!log.getText().equals("")) {
				log.setText(log.getText() + "\n");
			}
			log.setText(log.getText() + "Importing data from file:" + pafFile.getName() + "...\n");

			try {
				// open the PAF database
				openPAFDatabase(pafFile);

				// get the names of all the tables in the database
				Vector<String> tableNames = new Vector<String>();
				// Every table in the source file is treated as address data, and its name is
				// trimmed before use.
				try {
					ResultSet resultSet = pafDatabase.getMetaData().getTables(null, null, null, new String[] { "TABLE" });
					while (resultSet.next()) {
						String tableName = resultSet.getString("TABLE_NAME");
						if (tableName != null) {
							tableNames.addElement(tableName.trim());
						}
					}
				} catch (SQLException ex) {
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}

				// load records from the PAF tables
				for (int i = 0; i < tableNames.size(); i++) {
					String tableName = tableNames.elementAt(i);

					log.setText(log.getText() + "  Reading data from table:" + tableName + "...\n");

					// Resetting per table makes the progress bar restart from 0% for each table.
					recordCount = 0;
					// get the number of records in the table
					String query = " select count(*) from   [" + tableName + "]";

					// Brackets let Access table names contain spaces or dashes. If no row comes
					// back, numberOfRecords keeps its value from the previous table.
					try {
						ResultSet resultSet = pafDatabaseStatement.executeQuery(query);
						if (resultSet.next()) {
							numberOfRecords = resultSet.getInt(1);
						}
						resultSet.close();
					} catch (SQLException ex) {
						throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
					}

					// Dashes become underscores in the local name, so source table "PAF-A" is
					// created and filled as PAF_A.
					log.setText(log.getText() + "  Creating table:" + StringManager.replaceString(tableName, "-", "_") + "...\n");

					// create the table in the local PAF database
					// replace the dash with underscore
					createPAFTable(StringManager.replaceString(tableName, "-", "_"));

					// Source columns are read by position 1 to 12 in this order, and that order
					// must match the insert column list below.
					query = " select [Organisation Name], " + "       [Department Name], " + "       [PO Box], " + "       [Building Name], " + "       [Sub_Building Name], " + "       [Building Number], "
							+ "       [Thoroughfare], " + "       [Street], " + "       [Double Dependent Locality], " + "       [Dependent Locality], " + "       [Post Town], " + "       [Postcode] from  "
							+ " [" + tableName + "]";

					try {
						ResultSet resultSet = pafDatabaseStatement.executeQuery(query);

						String organisationName, departmentName, poBox, buildingName, subBuildingName;
						String buildingNumber, thoroughfare, street, doubleDependentLocality;
						String dependentLocality, town, postcode, saveStatement;

						while (resultSet.next()) {
							organisationName = resultSet.getString(1);
							departmentName = resultSet.getString(2);
							poBox = resultSet.getString(3);
							buildingName = resultSet.getString(4);
							subBuildingName = resultSet.getString(5);
							buildingNumber = resultSet.getString(6);
							thoroughfare = resultSet.getString(7);
							street = resultSet.getString(8);
							doubleDependentLocality = resultSet.getString(9);
							dependentLocality = resultSet.getString(10);
							town = resultSet.getString(11);
							postcode = resultSet.getString(12);

							// A non-null value is trimmed, passed through SQLStringFormat and
							// wrapped in quotes. A null value stays null, so the concatenation
							// writes the word null and the column is stored as SQL NULL.
							if (organisationName != null) {
								organisationName = "'" + StringManager.SQLStringFormat(organisationName.trim()) + "'";
							}
							if (departmentName != null) {
								departmentName = "'" + StringManager.SQLStringFormat(departmentName.trim()) + "'";
							}
							if (poBox != null) {
								poBox = "'" + StringManager.SQLStringFormat(poBox.trim()) + "'";
							}
							if (buildingName != null) {
								buildingName = "'" + StringManager.SQLStringFormat(buildingName.trim()) + "'";
							}
							if (subBuildingName != null) {
								subBuildingName = "'" + StringManager.SQLStringFormat(subBuildingName.trim()) + "'";
							}
							if (buildingNumber != null) {
								buildingNumber = "'" + StringManager.SQLStringFormat(buildingNumber.trim()) + "'";
							}
							if (thoroughfare != null) {
								thoroughfare = "'" + StringManager.SQLStringFormat(thoroughfare.trim()) + "'";
							}
							if (street != null) {
								street = "'" + StringManager.SQLStringFormat(street.trim()) + "'";
							}
							if (doubleDependentLocality != null) {
								doubleDependentLocality = "'" + StringManager.SQLStringFormat(doubleDependentLocality.trim()) + "'";
							}
							if (dependentLocality != null) {
								dependentLocality = "'" + StringManager.SQLStringFormat(dependentLocality.trim()) + "'";
							}
							if (town != null) {
								town = "'" + StringManager.SQLStringFormat(town.trim()) + "'";
							}
							if (postcode != null) {
								postcode = "'" + StringManager.SQLStringFormat(postcode.trim()) + "'";
							}

							saveStatement = " insert into " + StringManager.replaceString(tableName, "-", "_") + "   (OrganisationName, "
									+ "   DepartmentName, " + "   POBox, " + "   BuildingName, " + "   SubBuildingName, " + "   BuildingNumber, "
									+ "   Thoroughfare, " + "   Street, " + "   DoubleDependentLocality, " + "   DependentLocality, " + "   PostTown, " + "   Postcode) values ("
									+ organisationName + "," + departmentName + "," + poBox + "," + buildingName + "," + subBuildingName + "," + buildingNumber + ","
									+ thoroughfare + "," + street + "," + doubleDependentLocality + "," + dependentLocality + "," + town + "," + postcode + ")";

							// Runs on the shared "paf_db_statement" and becomes permanent only at
							// the next commit on "paf_db".
							DatabaseManager.executeUpdate("paf_db_statement", saveStatement);

							recordCount++;

							// set the progress
							setProgress();

							commitCount++;

							// For example, with 250 rows commits happen after rows 100 and 200,
							// and the last 50 are committed after the loop.
							if (commitCount == commitRate) {
								DatabaseManager.commit("paf_db");
								commitCount = 0;
							}

							// check the cancel button
							// loop is broken if the cancel button is pressed
							if (!keepRunning)
								break;

							// give other threads priority
							sleep(0, 1);
						}

						resultSet.close();

						// Also commits the rows inserted before a cancel broke the loop, so a
						// cancelled table keeps its partial contents.
						DatabaseManager.commit("paf_db");

						// Lets the next table start a full batch of commitRate inserts.
						commitCount = 0;

						// check the cancel button
						// loop is broken if the cancel button is pressed
						if (!keepRunning)
							break;
					} catch (Exception ex) {
						throw ex;
					}
				}

				// close the PAF database
				closePAFDatabase();

			} catch (Exception ex) {
				throw ex;
			}
		}
	}
}

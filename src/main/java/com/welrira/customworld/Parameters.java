/*
 * A settings dialog that loads the single parameters row with ID 1 from tblParameters into a form,
 * alongside two tabbed sub-editors, and writes everything back. The constructor builds the dialog,
 * fills it through init and find, and only then shows it. Okay checks the VAT rate and calls save.
 * save updates or inserts the row, saves both tabs and commits them together, rolling back on any
 * failure. Closing the window calls cancelAction. That method uses modified to compare the form
 * with the stored row and offers to save; if the save fails, the window is kept open by switching
 * its close operation.
 */
package com.welrira.customworld;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.sql.ResultSet;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

/**
 * Holds every widget of the dialog as a field, so the builders, the listeners and the database
 * methods all work on the same components.
 */
class Parameters
{
	/**
	 * Shared by the window listeners, okayAction and cancelAction. Whether it is still displayable
	 * is how cancelAction learns that okayAction did not dispose it.
	 */
	private EscapeDialog parametersDialog;

	// panel 1
	private AmountField				vatRate							= new AmountField(5);		// vat rate

	/**
	 * Holds the folder path as typed or picked through its Browse button. It is trimmed on load
	 * and stored as NULL when empty.
	 */
	private TextField				defaultDesignFolder				= new TextField(40);
	private TextField				defaultBackupFolder				= new TextField(40);
	/**
	 * Opens a directories-only chooser whose result is written into defaultDesignFolder.
	 */
	private JButton					getDefaultDesignFolder			= new JButton("Browse");
	private JButton					getDefaultBackupFolder			= new JButton("Browse");

	/**
	 * The three Quick File fields are loaded, saved and compared the same way: trimmed text, with
	 * empty meaning NULL in the table.
	 */
	private TextField				quickFileAccountNumber			= new TextField(25);
	private TextField				quickFileAPIKey					= new TextField(25);
	private TextField				quickFileApplicationID			= new TextField(25);

	private AmountField				targetDailyAvgSales				= new AmountField(6);		// target daily average sales

	// panel 2
	private JobDocumentFolder		jobDocumentFolders;

	// panel 3
	private ActionEmail				actionEmails;

	/**
	 * Created in setupPanel, not here, together with its listener that calls okayAction.
	 */
	private JButton					okay;

	/**
	 * createDialog must run before init, because it creates jobDocumentFolders and actionEmails,
	 * which init then initialises and loads. Making the dialog visible comes last so the fields
	 * are already filled when it appears.
	 */
	Parameters()
	{
		createDialog();
		init();

		parametersDialog.setVisible(true);
	}

	private void createDialog()
	{
		// Creates the tab editors here because setupPanel, called a few lines later, adds them to
		// the tabbed pane. ActionEmail is handed both this object and the dialog.
		parametersDialog	= new EscapeDialog(Params.frame, "Custom World - Parameters", true);

		jobDocumentFolders	= new JobDocumentFolder();

		actionEmails		= new ActionEmail(this, parametersDialog);

		// Remembers the starting close operation. cancelAction may switch it to
		// DO_NOTHING_ON_CLOSE, and each new close attempt must start from this value again.
		final int closeOperation = parametersDialog.getDefaultCloseOperation();

		//	window opens with the VAT rate field focused
		parametersDialog.addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent e)
				{
					vatRate.requestFocus();   
				}
				
			public void windowClosing(WindowEvent e)
				{
					// Restores the original close operation before asking about changes, so that a
					// save that failed on an earlier close attempt does not leave the window
					// unable to close for good.
					parametersDialog.setDefaultCloseOperation(closeOperation);
					try
						{
						cancelAction();
						}
					catch (Exception ex)
						{
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
							"Custom World - Parameters", JOptionPane.ERROR_MESSAGE);
						}
				}

			// Also fires after okayAction disposes the dialog, so cancelAction compares the form
			// once more against the row that was just saved.
			public void windowClosed(WindowEvent e)
				{
				try
					{
					cancelAction();
					}
				catch (Exception ex)
					{
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
						"Custom World - Parameters", JOptionPane.ERROR_MESSAGE);
					}
				}
		});

		parametersDialog.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		parametersDialog.getContentPane().add(setupPanel());

		//	size the dialog to its contents
		parametersDialog.pack();

		//	centre dialog
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = parametersDialog.getSize();

		// These limits only affect the position, not the size. For example, on a 1920 by 1080
		// screen a 1200-pixel-high dialog is placed as if 540 high, giving y = (1080 - 540) / 2 =
		// 270. A dialog wider than the screen gets x = 0.
		if (dialogSize.height > screenSize.height)
			dialogSize.height = screenSize.height / 2;
		if (dialogSize.width > screenSize.width)
			dialogSize.width = screenSize.width;

		parametersDialog.setLocation((screenSize.width - dialogSize.width) / 2,
			(screenSize.height - dialogSize.height) / 2);
	}

	/**
	 * Builds the form: a labels column beside a fields column, the two tabs beneath them, and the
	 * Okay button on the east edge.
	 */
	private JPanel setupPanel()
	{
		// buttons
		okay = new JButton("Okay");
		okay.setPreferredSize(new Dimension(75, 25));
		okay.setToolTipText("Save the changes");
		okay.setMnemonic('O');
		okay.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
				{
					okayAction();
				}
		});

		// 1
		vatRate.setAmountFormat(Params.percentageFormat);

		getDefaultDesignFolder.setPreferredSize(new Dimension(74, 22));
		getDefaultDesignFolder.setToolTipText("Choose a directory");
		getDefaultDesignFolder.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
				{
					JFileChooser fc = new JFileChooser();

					fc.setDialogTitle(Params.licensedApplicationTitle + " - Choose A Directory");
					fc.setApproveButtonMnemonic('O');
					fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
					fc.setMultiSelectionEnabled(false);

					// Starts the chooser on the current folder when the field names one that
					// exists. Otherwise it starts in the working directory, for an empty field or
					// a path that is gone.
					if (!defaultDesignFolder.getText().equals(""))
						{
						File f = new File(defaultDesignFolder.getText());

						if (f.exists())
							fc.setSelectedFile(f);
						else
							fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
						}
					else
						fc.setCurrentDirectory(new File(System.getProperty("user.dir")));

					// Only an approved choice changes the field; cancelling the chooser keeps the
					// old text.
					if (fc.showDialog(Params.frame, "Ok") == JFileChooser.APPROVE_OPTION)
						{
						File dir = fc.getSelectedFile();

						defaultDesignFolder.setText(dir.getPath());
						}
				}
		});

		// Same behaviour as the design folder button, applied to defaultBackupFolder.
		getDefaultBackupFolder.setPreferredSize(new Dimension(74, 22));
		getDefaultBackupFolder.setToolTipText("Choose a directory");
		getDefaultBackupFolder.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
				{
					JFileChooser fc = new JFileChooser();

					fc.setDialogTitle(Params.licensedApplicationTitle + " - Choose A Directory");
					fc.setApproveButtonMnemonic('O');
					fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
					fc.setMultiSelectionEnabled(false);

					if (!defaultBackupFolder.getText().equals(""))
						{
						File f = new File(defaultBackupFolder.getText());

						if (f.exists())
							fc.setSelectedFile(f);
						else
							fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
						}
					else
						fc.setCurrentDirectory(new File(System.getProperty("user.dir")));

					if (fc.showDialog(Params.frame, "Ok") == JFileChooser.APPROVE_OPTION)
						{
						File dir = fc.getSelectedFile();

						defaultBackupFolder.setText(dir.getPath());
						}
				}
		});

		JPanel labelsPanel = new JPanel();
		// Seven rows in a single column. Labels and field rows match only by position, so any
		// field added, removed or moved must change both panels in the same order.
		labelsPanel.setLayout(new GridLayout(7, 0, 0, 9));
		labelsPanel.add(new JLabel("VAT rate: "));
		labelsPanel.add(new JLabel("Design file folder: "));
		labelsPanel.add(new JLabel("Backup file folder: "));
		labelsPanel.add(new JLabel("Quick File account number: "));
		labelsPanel.add(new JLabel("Quick File API key: "));
		labelsPanel.add(new JLabel("Quick File application ID: "));
		labelsPanel.add(new JLabel("Target daily average sales: "));

		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(7, 0, 0, 3));

		// Each field sits in its own left-aligned flow panel so that the grid cell does not
		// stretch the field to the cell's width.
		JPanel vatRatePanel = new JPanel();
		vatRatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		vatRatePanel.add(vatRate);
		fieldsPanel.add(vatRatePanel);

		JPanel defaultDesignFolderPanel = new JPanel();
		defaultDesignFolderPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		defaultDesignFolderPanel.add(defaultDesignFolder);
		defaultDesignFolderPanel.add(new JLabel("  "));
		defaultDesignFolderPanel.add(getDefaultDesignFolder);
		fieldsPanel.add(defaultDesignFolderPanel);

		JPanel defaultBackupFolderPanel = new JPanel();
		defaultBackupFolderPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		defaultBackupFolderPanel.add(defaultBackupFolder);
		defaultBackupFolderPanel.add(new JLabel("  "));
		defaultBackupFolderPanel.add(getDefaultBackupFolder);
		fieldsPanel.add(defaultBackupFolderPanel);

		JPanel quickFileAccountNumberPanel = new JPanel();
		quickFileAccountNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		quickFileAccountNumberPanel.add(quickFileAccountNumber);
		fieldsPanel.add(quickFileAccountNumberPanel);

		JPanel quickFileAPIKeyPanel = new JPanel();
		quickFileAPIKeyPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		quickFileAPIKeyPanel.add(quickFileAPIKey);
		fieldsPanel.add(quickFileAPIKeyPanel);

		JPanel quickFileApplicationIDPanel = new JPanel();
		quickFileApplicationIDPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		quickFileApplicationIDPanel.add(quickFileApplicationID);
		fieldsPanel.add(quickFileApplicationIDPanel);

		JPanel targetDailyAvgSalesPanel = new JPanel();
		targetDailyAvgSalesPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		targetDailyAvgSalesPanel.add(targetDailyAvgSales);
		fieldsPanel.add(targetDailyAvgSalesPanel);

		JPanel detailPanel = new JPanel();
		detailPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		detailPanel.add(labelsPanel);
		detailPanel.add(fieldsPanel);
		detailPanel.setBorder(new EmptyBorder(0, 5, 5, 5));

		// tabbed pane
		JTabbedPane parametersPane = new JTabbedPane();
		// Tab contents are separate components that load, save and report changes through their
		// own find, save and modified methods.
		parametersPane.add("Job Document Folders", jobDocumentFolders);
		parametersPane.add("Action Emails", actionEmails);

		// control panel consists of the okay button only
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout());
		controlPanel.add(okay, BorderLayout.NORTH);

		// The fixed fields sit at the top and the tab pane takes the rest of the height.
		JPanel parameterDetailsPanel = new JPanel();
		parameterDetailsPanel.setLayout(new BorderLayout());
		parameterDetailsPanel.add(detailPanel, BorderLayout.NORTH);
		parameterDetailsPanel.add(parametersPane, BorderLayout.CENTER);

		//	all together
		JPanel parametersPanel = new JPanel();
		parametersPanel.setLayout(new BorderLayout());
		parametersPanel.add(parameterDetailsPanel, BorderLayout.CENTER);
		parametersPanel.add(controlPanel, BorderLayout.EAST);
		parametersPanel.setBorder(new EmptyBorder(10, 10, 20, 10));

		return parametersPanel;
	}

	/**
	 * VAT rate is the only mandatory field; the others may be blank and are then stored as NULL.
	 */
	private void okayAction()
	{
		// check that all mandatory fields have been entered
		if (vatRate.getText().equals(""))
			{
			JOptionPane.showMessageDialog(Params.frame, "Please enter a VAT rate",
				"Custom World - Parameters", JOptionPane.ERROR_MESSAGE);
			vatRate.requestFocus();

			return;
			}

		try
			{
			// The dialog is disposed only after save returns. On an exception it stays
			// displayable, and cancelAction relies on that to keep the window open.
			save();
			parametersDialog.dispose();
			}
		catch (Exception ex)
			{
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
				"Custom World - Parameters", JOptionPane.ERROR_MESSAGE);
			}
	}

	/**
	 * If nothing changed, or the user answers No, it returns without doing anything and the window
	 * closes under its normal close operation, discarding any edits.
	 */
	private void cancelAction() throws Exception
	{
		if (modified())
			{
			// confirm discard/save changes
			int option = JOptionPane.showConfirmDialog(Params.frame, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION,
																JOptionPane.QUESTION_MESSAGE);
			if (option == JOptionPane.YES_OPTION)
				{
				// A blank VAT rate returns early, and a failing save shows its message; in both
				// cases the dialog is not disposed.
				okayAction();

				// keep the window open if the changes were not saved
				if (parametersDialog.isDisplayable())
					parametersDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
				}
			}
	}

	/**
	 * The target sales format is set here, while the VAT format is set in setupPanel. Both are set
	 * before find puts amounts into the fields.
	 */
	private void init()
	{
		targetDailyAvgSales.setAmountFormat(Params.amountFormat);

		jobDocumentFolders.init();

		actionEmails.init();

		// A load failure is shown to the user but does not stop the dialog from opening, which
		// then shows whatever was loaded before the error.
		try
			{
			find();
			}
		catch (Exception ex)
			{
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
				"Custom World - Parameters", JOptionPane.ERROR_MESSAGE);
			}
	}

	/**
	 * Reads the single row with ID 1. If there is no row, the fields keep their initial contents
	 * and save will later insert the row.
	 */
	private void find() throws Exception
	{
		String query =	" select VATRate," +
						"        DefaultDesignFolder," +
						"        DefaultBackupFolder," +
						"        QuickFileAccountNumber," +
						"        QuickFileAPIKey," +
						"        QuickFileApplicationID," +
						"        TargetDailyAvgSales" +
						" from\t tblParameters" +
						" where\t ID = 1";

		try
			{
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

			if (resultSet.next())
				{
				// Under JDBC, getFloat returns 0 for an SQL NULL, so a missing rate or target
				// shows as zero.
				vatRate.setAmount(resultSet.getFloat(1));

				defaultDesignFolder.setText(resultSet.getString(2));
				defaultBackupFolder.setText(resultSet.getString(3));

				quickFileAccountNumber.setText(resultSet.getString(4));
				quickFileAPIKey.setText(resultSet.getString(5));
				quickFileApplicationID.setText(resultSet.getString(6));

				targetDailyAvgSales.setAmount(resultSet.getFloat(7));

				// Trims stored text so the form matches what modified compares against, since that
				// method trims the same columns.
				if (!defaultDesignFolder.getText().equals(""))
					defaultDesignFolder.setText(defaultDesignFolder.getText().trim());

				if (!defaultBackupFolder.getText().equals(""))
					defaultBackupFolder.setText(defaultBackupFolder.getText().trim());

				if (!quickFileAccountNumber.getText().equals(""))
					quickFileAccountNumber.setText(quickFileAccountNumber.getText().trim());
				if (!quickFileAPIKey.getText().equals(""))
					quickFileAPIKey.setText(quickFileAPIKey.getText().trim());
				if (!quickFileApplicationID.getText().equals(""))
					quickFileApplicationID.setText(quickFileApplicationID.getText().trim());
				}
			resultSet.close();
			}
		catch (Exception ex)
			{
			throw ex;
			}

		// find data for the individual tabs
		jobDocumentFolders.find();
		actionEmails.find();
	}

	/**
	 * Checks whether row 1 exists, builds either an update or an insert, then saves the main row
	 * and both tabs in one unit of work.
	 */
	private void save() throws Exception
	{
		boolean exists = false;

		String query =	" select 0" +
				" from\t tblParameters" +
				" where\t ID = 1";

		try
			{
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

			if (resultSet.next())
				exists = true;

			resultSet.close();
			}
		catch (Exception ex)
			{
			throw ex;
			}

		// These locals shadow the fields of the same name and hold SQL literal text. When a field
		// is empty the local stays null, and string concatenation then writes the word null, which
		// SQL reads as NULL. For example, an empty design folder gives "DefaultDesignFolder =
		// null", while a filled one is quoted after passing through SQLStringFormat.
		String defaultDesignFolder = null;
		if (!this.defaultDesignFolder.getText().equals(""))
			defaultDesignFolder = "'" + StringManager.SQLStringFormat(this.defaultDesignFolder.getText()) + "'";

		String defaultBackupFolder = null;
		if (!this.defaultBackupFolder.getText().equals(""))
			defaultBackupFolder = "'" + StringManager.SQLStringFormat(this.defaultBackupFolder.getText()) + "'";

		String quickFileAccountNumber = null;
		if (!this.quickFileAccountNumber.getText().equals(""))
			quickFileAccountNumber = "'" + StringManager.SQLStringFormat(this.quickFileAccountNumber.getText()) + "'";
		String quickFileAPIKey = null;
		if (!this.quickFileAPIKey.getText().equals(""))
			quickFileAPIKey = "'" + StringManager.SQLStringFormat(this.quickFileAPIKey.getText()) + "'";
		String quickFileApplicationID = null;
		if (!this.quickFileApplicationID.getText().equals(""))
			quickFileApplicationID = "'" + StringManager.SQLStringFormat(this.quickFileApplicationID.getText()) + "'";

		String saveStatement = "";
		// Both statements write the same seven columns. The insert also fixes ID at 1, the row
		// that find and modified read.
		if (exists)
			saveStatement =	" update tblParameters" +
							" set    VATRate = " + vatRate.getAmount() +
			                ",        DefaultDesignFolder = " + defaultDesignFolder +
			                ",        DefaultBackupFolder = " + defaultBackupFolder +
			                ",        QuickFileAccountNumber = " + quickFileAccountNumber +
			                ",        QuickFileAPIKey = " + quickFileAPIKey +
			                ",        QuickFileApplicationID = " + quickFileApplicationID +
			                ",        TargetDailyAvgSales = " + targetDailyAvgSales.getAmount() +
							" where  ID = 1";
		else
			saveStatement =	" insert into tblParameters" +
							"\t(ID," +
							"\t VATRate," +
							"    DefaultDesignFolder," +
			                "    DefaultBackupFolder," +
			                "    QuickFileAccountNumber," +
			                "    QuickFileAPIKey," +
			                "    QuickFileApplicationID," +
			                "    TargetDailyAvgSales)" +

							" values (1," + vatRate.getAmount() + "," + defaultDesignFolder + "," +
							         defaultBackupFolder +
			                 "," + quickFileAccountNumber + "," + quickFileAPIKey + "," + quickFileApplicationID +
			                 "," + targetDailyAvgSales.getAmount() + ")";

		// The main row and both tabs are saved, and commit is called only after all three succeed.
		// An exception at any step calls rollback instead.
		try
			{
			// save main body of parameter data
			DatabaseManager.executeUpdate("db_statement", saveStatement);

			// save data contained in each of the tabs
			jobDocumentFolders.save();
			actionEmails.save();

			DatabaseManager.commit("db");
			}
		catch (Exception ex)
			{
			// A failure during rollback is ignored so that the original exception is the one
			// rethrown to okayAction and shown to the user.
			try
				{
				DatabaseManager.rollback("db");
				}
			catch (Exception e)
				{
				}

			throw ex;
			}
	}

	/**
	 * Re-reads row 1 and compares each stored value with what the form shows now, including both
	 * tabs. It returns true if any value differs.
	 */
	private boolean modified() throws Exception
	{
		boolean modifiedFlag = false;

		vatRate.setAmount(vatRate.getText());					// forces rounding of the contents

		// This local shadows the VAT field. It formats the stored rate with the same percentage
		// format so the two texts can be compared directly.
		LightAmountField vatRate = new LightAmountField();
		vatRate.setAmountFormat(Params.percentageFormat);

		String defaultDesignFolder = "";
		String defaultBackupFolder = "";

		String quickFileAccountNumber = "";
		String quickFileAPIKey = "";
		String quickFileApplicationID = "";

		// These defaults stand when no row exists, so empty text fields and a zero target count as
		// unchanged.
		float targetDailyAvgSales = 0;

		String query =	" select VATRate," +
						"        DefaultDesignFolder," +
						"        DefaultBackupFolder," +
						"        QuickFileAccountNumber," +
						"        QuickFileAPIKey," +
						"        QuickFileApplicationID," +
						"        TargetDailyAvgSales" +
						" from\t tblParameters" +
						" where\t ID = 1";

		try
			{
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

			if (resultSet.next())
				{
				vatRate.setAmount(resultSet.getFloat(1));

				defaultDesignFolder = resultSet.getString(2);
				defaultBackupFolder = resultSet.getString(3);
				quickFileAccountNumber = resultSet.getString(4);
				quickFileAPIKey = resultSet.getString(5);
				quickFileApplicationID = resultSet.getString(6);
				targetDailyAvgSales = resultSet.getFloat(7);

				// A NULL column becomes an empty string, which matches an empty field. Non-null
				// values are trimmed the way find trims them.
				if (defaultDesignFolder != null)
					defaultDesignFolder = defaultDesignFolder.trim();
				else
					defaultDesignFolder = "";
				if (defaultBackupFolder != null)
					defaultBackupFolder = defaultBackupFolder.trim();
				else
					defaultBackupFolder = "";

				if (quickFileAccountNumber != null)
					quickFileAccountNumber = quickFileAccountNumber.trim();
				else
					quickFileAccountNumber = "";
				if (quickFileAPIKey != null)
					quickFileAPIKey = quickFileAPIKey.trim();
				else
					quickFileAPIKey = "";
				if (quickFileApplicationID != null)
					quickFileApplicationID = quickFileApplicationID.trim();
				else
					quickFileApplicationID = "";
				}

			resultSet.close();
			}
		catch (Exception ex)
			{
			throw ex;
			}

		// VAT is compared as formatted text, so values that round to the same display are treated
		// as equal.
		if (! vatRate.getText().equals(this.vatRate.getText()))
			modifiedFlag = true;

		if (! defaultDesignFolder.equals(this.defaultDesignFolder.getText()))
			modifiedFlag = true;

		if (! defaultBackupFolder.equals(this.defaultBackupFolder.getText()))
			modifiedFlag = true;

		if (! quickFileAccountNumber.equals(this.quickFileAccountNumber.getText()))
			modifiedFlag = true;
		if (! quickFileAPIKey.equals(this.quickFileAPIKey.getText()))
			modifiedFlag = true;
		if (! quickFileApplicationID.equals(this.quickFileApplicationID.getText()))
			modifiedFlag = true;

		// The target is compared as exact float values taken from the stored column and from the
		// field's amount.
		if (targetDailyAvgSales !=
			this.targetDailyAvgSales.getAmount())
			modifiedFlag = true;

		// check the tabs for changes
		if (jobDocumentFolders.modified())
			modifiedFlag = true;

		if (actionEmails.modified())
			modifiedFlag = true;

		return modifiedFlag;
	}
}

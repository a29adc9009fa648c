/*
 * Runs a six-card Swing set-up wizard that collects connection details for one of five database
 * types, writes them to a definition file, creates the schema, optionally loads data and finally
 * creates shortcuts. setStep is the single state machine: when leaving the details card it
 * validates the fields and stores them in the shared static Params fields, then moves the step
 * counter, skips disabled cards, relabels the buttons and starts each one-time task. Workers are
 * handed this panel and can report back through its public progress, message, exception and
 * processCompleted methods; processCompleted advances the wizard, while the exception methods end
 * it through cancel(true). cancel ends every run: it confirms when needed, stops creation, deletes
 * the temporary files copied from the application jar, and then either exits the JVM or calls the
 * parent frame's launchApplication.
 */
package com.welrira.customworld;

import com.welrira.textfields.TextArea;
import com.welrira.textfields.TextField;
import com.welrira.utils.MDBFileFilter;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URL;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import org.apache.derby.drda.NetworkServerControl;

/**
 * Panel hosted in a parent JFrame, whose title it rewrites at each step and whose public
 * launchApplication method it calls at the end. The card area shows one step at a time, and the
 * navigation row beneath it holds Back, Next and Cancel, whose visibility and labels change with
 * the step.
 */
class SetupWizard extends JPanel {

	/**
	 * Directions passed to setStep; any value other than NEXT moves the wizard backwards.
	 */
	private static final int NEXT = 0;
	private static final int PREVIOUS = 1;

	/**
	 * Step numbers double as the CardLayout keys ("" + step) and must stay consecutive, because
	 * setStep moves by exactly one and skips a disabled card by moving one more in the same
	 * direction.
	 */
	private static final int STEP_INTRODUCTION = 1;
	private static final int STEP_LICENSE = 2;
	private static final int STEP_DATABASE_DETAILS = 3;
	private static final int STEP_CREATE_DATABASE = 4;
	private static final int STEP_LOAD_DATABASE = 5;
	private static final int STEP_COMPLETE = 6;

    /**
     * These flags gate steps 2 and 5: when a flag is false, setStep jumps over that card in both
     * directions, and step 5 also needs databaseDataFile to exist.
     */
    private static boolean showLicense = true;
    private static boolean loadDatabase = false;

	private JFrame parent;

	private CardLayout setupPanelLayout = new CardLayout();
	private JPanel setupPanel = new JPanel();

	private JEditorPane licenseDetails = new JEditorPane();

	/**
	 * The options come from Params.supportedDatabaseNames, and the selected index is then used to
	 * read Params.supportedDatabases, so the two arrays must list the databases in the same order.
	 */
	private JComboBox database = new JComboBox(Params.supportedDatabaseNames);

	private TextField derbyServerName = new TextField(20);
	private TextField derbyPortNumber = new TextField(10);

	private TextField sqlserverServerName = new TextField(20);
	private TextField sqlserverDatabaseName = new TextField(20);
	private TextField sqlserverUserName = new TextField(20);
	private TextField sqlserverPassword = new TextField(20);

	private TextField msaccessDatabaseName = new TextField(32);
	private JButton chooseDatabaseName = new JButton("Browse");
	private TextField msaccessUserName = new TextField(20);
	private TextField msaccessPassword = new TextField(20);

	private TextField mysqlServerName = new TextField(20);
	private TextField mysqlDatabaseName = new TextField(20);
	private TextField mysqlUserName = new TextField(20);
	private TextField mysqlPassword = new TextField(20);

	private TextField postgresqlServerName = new TextField(20);
	private TextField postgresqlPortNumber = new TextField(10);
	private TextField postgresqlDatabaseName = new TextField(20);
	private TextField postgresqlUserName = new TextField(20);
	private TextField postgresqlPassword = new TextField(20);

    private JCheckBox runApplication = new JCheckBox(" Run Custom World", true);

	/**
	 * The first label, bar and label set belongs to the create card and the second set to the load
	 * card; both are assigned when those cards are built, not at declaration.
	 */
	private JLabel informationLabel;
	private JProgressBar progressBar;
	private JLabel progressLabel;

	private JLabel informationLabel2;
	private JProgressBar progressBar2;
	private JLabel progressLabel2;

	/**
	 * createDatabase is kept so that cancel can stop it.
	 */
	private CreateDatabase createDatabase = null;
	private ImportDatabase importDatabase = null;

	private JButton next = new JButton("Next >");
	private JButton back = new JButton("< Back");
	private JButton cancel = new JButton("Cancel");

	/**
	 * One-shot flags, set as soon as a task is started, so that re-entering a step never starts
	 * that task a second time.
	 */
	private boolean databaseCreated = false;
	private boolean databaseLoaded = false;
	private boolean shortcutCreated = false;

	/**
	 * Starts at 0; the constructor's first setStep(NEXT) raises it to STEP_INTRODUCTION.
	 */
	private byte step = 0;

	/**
	 * Temporary copies of entries read out of the application jar; cancel deletes whichever ones
	 * were created.
	 */
	private File licenseFile = null;
	private File databaseFile = null;
    /**
     * Relative path, so it is resolved against the process working directory when setStep checks
     * that it exists.
     */
    private File databaseDataFile = new File("BaseData.zip");

	/**
	 * The cards are built before the first setStep(NEXT), so card "1" exists when it is shown;
	 * that call also sets the frame title and hides Back on the welcome page.
	 */
	SetupWizard(JFrame parent) {

		this.parent = parent;

		setupPanel();
		setStep(NEXT);

		Box workBox = Box.createHorizontalBox();
		Box detailBox = Box.createVerticalBox();

		detailBox.add(setupPanel);
		detailBox.add(navigationPanel());

		workBox.add(new JLabel(Images.setupTitleIcon));
		workBox.add(Box.createHorizontalStrut(10));
		workBox.add(detailBox);

		add(workBox);

	}

	/**
	 * Each card is keyed by its step number as a string, which is the key setStep passes to
	 * show().
	 */
	private void setupPanel() {

		setupPanel.setLayout(setupPanelLayout);
		setupPanel.add(introductionPanel(), "" + STEP_INTRODUCTION);
		setupPanel.add(licensePanel(), "" + STEP_LICENSE);
		setupPanel.add(databasePanel(), "" + STEP_DATABASE_DETAILS);
		setupPanel.add(createDatabasePanel(), "" + STEP_CREATE_DATABASE);
		setupPanel.add(loadDatabasePanel(), "" + STEP_LOAD_DATABASE);
		setupPanel.add(completePanel(), "" + STEP_COMPLETE);

	}

	private JPanel introductionPanel() {

		TextArea introductionDetails = new TextArea(10, 10);
		introductionDetails.setEditable(false);
		// Taking this panel's background makes the read-only text area blend in as plain text; the
		// same pattern recurs on every card.
		introductionDetails.setBackground(getBackground());
		introductionDetails.setFont(introductionDetails.getFont().deriveFont(11f));
		introductionDetails.setText(
			 "Welcome to the Custom World set up program. This program is used to \n"
			+"set up the Custom World application to connect to your chosen database.\n\n"
			+"Click Next to continue with the set up program.\n\n"
			+"WARNING: This program is protected by copyright law and international\n"
			+"treaties.\n\n"
			+"Unauthorised reproduction or distribution of this program, or any portion\n"
			+"of it, may result in severe civil and criminal penalties, and will be prosecuted\n"
			+"to the maximum extent possible under law.\n\n"
		);

		JPanel introductionPanel = new JPanel();
		introductionPanel.add(introductionDetails);

		return(introductionPanel);

	}

	private JPanel licensePanel() {

		TextArea licenseHeaderDetails = new TextArea(2, 10);
		licenseHeaderDetails.setEditable(false);
		licenseHeaderDetails.setBackground(getBackground());
		licenseHeaderDetails.setFont(licenseHeaderDetails.getFont().deriveFont(11f));
		licenseHeaderDetails.setText("Please read the following License Agreement. Use the Page Down key to\n"
										+"view all of the license details.\n"
									);

		licenseDetails.setEditable(false);
		licenseDetails.setBackground(getBackground());
		licenseDetails.setFont(licenseDetails.getFont().deriveFont(11f));

		JScrollPane licensePane = new JScrollPane(licenseDetails);
		licensePane.setPreferredSize(new Dimension(40, 120));

		// Any failure while copying or loading the license is swallowed, which leaves the pane
		// empty while the Yes and No buttons still work.
		try {
			licenseFile = readLicenseFile();

			// The URL is formed by prefixing the temp file's path with "file:", and setPage reads
			// the document from there.
			URL url = new URL("file:"+licenseFile.getPath());
			licenseDetails.setPage(url);
		} catch (Exception e) {
		}

		TextArea licenseFooterDetails = new TextArea(3, 10);
		licenseFooterDetails.setEditable(false);
		licenseFooterDetails.setBackground(getBackground());
		licenseFooterDetails.setFont(licenseFooterDetails.getFont().deriveFont(11f));
		licenseFooterDetails.setText(
			 "\nDo you accept all of the terms of the preceding License Agreement? If you choose No,\n"
			+"set up will close. To set up and use Custom World you must accept this agreement.\n"
		);

		Box workBox = Box.createVerticalBox();
		Box headerBox = Box.createHorizontalBox();
		Box detailBox = Box.createHorizontalBox();
		Box footerBox = Box.createHorizontalBox();

		headerBox.add(licenseHeaderDetails);
		detailBox.add(licensePane);
		footerBox.add(licenseFooterDetails);

		workBox.add(headerBox);
		workBox.add(detailBox);
		workBox.add(footerBox);

		JPanel licensePanel = new JPanel();
		licensePanel.add(workBox);

		return(licensePanel);

	}

	private JPanel databasePanel() {

		// Final locals, so the combo listener below can switch cards without further fields.
		final CardLayout databasePanelLayout = new CardLayout();
		final JPanel databasePanel = new JPanel();
		TextArea comments = new TextArea(1, 10);

		comments.setEditable(false);
		comments.setBackground(getBackground());
		comments.setFont(comments.getFont().deriveFont(11f));
		comments.setText("Enter the details of your chosen database and then click on the Next button.\n");

		JPanel commentsPanel = new JPanel();
		commentsPanel.add(comments);

		// CardLayout first shows the card added first, so the DERBY form stays visible until the
		// combo fires an action.
		databasePanel.setLayout(databasePanelLayout);
		databasePanel.add(internalPanel(), "DERBY");
		databasePanel.add(msaccessPanel(), "MSACCESS");
		databasePanel.add(sqlserverPanel(), "SQLSERVER");
		databasePanel.add(mysqlPanel(), "MYSQL");
		databasePanel.add(postgresqlPanel(), "POSTGRESQL");

		database.setEditable(false);
		database.setPreferredSize(new Dimension(160, 20));
		database.setBackground(Color.white);
		database.setFont(database.getFont().deriveFont(Font.PLAIN, 11f));
		database.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ae) {

				// The listener also writes Params.database, so the shared value follows the combo
				// even before Next; setStep reads the selection again anyway before it validates.
				Params.database = Params.supportedDatabases[database.getSelectedIndex()];
				if (Params.database.equalsIgnoreCase("DERBY"))
					databasePanelLayout.show(databasePanel, "DERBY");
				else
				if (Params.database.equalsIgnoreCase("MSACCESS"))
					databasePanelLayout.show(databasePanel, "MSACCESS");
				else
				if (Params.database.equalsIgnoreCase("SQLSERVER"))
					databasePanelLayout.show(databasePanel, "SQLSERVER");
				else
				if (Params.database.equalsIgnoreCase("MYSQL"))
					databasePanelLayout.show(databasePanel, "MYSQL");
				else
				if (Params.database.equalsIgnoreCase("POSTGRESQL"))
					databasePanelLayout.show(databasePanel, "POSTGRESQL");

			}

		});

		JPanel dbPanel = new JPanel();
		dbPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		dbPanel.add(database);

		Box detailBox = Box.createVerticalBox();
		Box commentsBox = Box.createHorizontalBox();
		Box databaseBox = Box.createHorizontalBox();
		Box databaseDetailBox = Box.createHorizontalBox();

		commentsBox.add(commentsPanel);

		JLabel databaseLabel = new JLabel("Database:");
		databaseLabel.setFont(databaseLabel.getFont().deriveFont(11f));
		databaseBox.add(databaseLabel);
		databaseBox.add(Box.createHorizontalStrut(32));
		databaseBox.add(dbPanel);

		databaseDetailBox.add(databasePanel);

		detailBox.add(Box.createVerticalStrut(5));
		detailBox.add(commentsBox);
		detailBox.add(Box.createVerticalStrut(5));
		detailBox.add(databaseBox);
		detailBox.add(Box.createVerticalStrut(3));
		detailBox.add(databaseDetailBox);

		JPanel createDatabasePanel = new JPanel();
		createDatabasePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		createDatabasePanel.add(detailBox);

		return(createDatabasePanel);

	}

	private JPanel internalPanel() {

		JLabel serverNameLabel = new JLabel("Server name:     ");
		JLabel portNumberLabel = new JLabel("Port number:");
		serverNameLabel.setFont(serverNameLabel.getFont().deriveFont(11f));
		portNumberLabel.setFont(portNumberLabel.getFont().deriveFont(11f));

		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new GridLayout(2, 0, 0, 7));
		labelPanel.add(serverNameLabel);
		labelPanel.add(portNumberLabel);

		derbyServerName.setFont(derbyServerName.getFont().deriveFont(11f));
		derbyPortNumber.setFont(derbyPortNumber.getFont().deriveFont(11f));
		// Pre-filled with localhost and port 1527, which is Derby's default network server port;
		// setStep uses these values both to start the server and to stop it.
		derbyServerName.setText("localhost");
		derbyPortNumber.setText("1527");

		JPanel derbyServerNamePanel = new JPanel();
		derbyServerNamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		derbyServerNamePanel.add(derbyServerName);

		JPanel derbyPortNumberPanel = new JPanel();
		derbyPortNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		derbyPortNumberPanel.add(derbyPortNumber);

		JPanel fieldPanel = new JPanel();
		fieldPanel.setLayout(new GridLayout(2, 0, 0, 3));
		fieldPanel.add(derbyServerNamePanel);
		fieldPanel.add(derbyPortNumberPanel);

		JPanel derbyPanel = new JPanel();
		derbyPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		derbyPanel.add(labelPanel);
		derbyPanel.add(fieldPanel);

		return(derbyPanel);

	}

	private JPanel msaccessPanel() {

		// The default file is template.mdb in the working directory; setStep rejects the path when
		// that file does not exist.
		msaccessDatabaseName.setText(new File(System.getProperty("user.dir"), "template.mdb").getPath());

		chooseDatabaseName.setPreferredSize(new Dimension(75, 20));
		chooseDatabaseName.setMnemonic('R');
		chooseDatabaseName.setToolTipText("Choose a database file");
		chooseDatabaseName.setFont(chooseDatabaseName.getFont().deriveFont(11f));
		chooseDatabaseName.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ae) {

				JFileChooser fc = new JFileChooser();
				fc.setDialogTitle("Custom World - Choose A Database File");
				fc.setApproveButtonMnemonic('O');
				fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
				fc.setMultiSelectionEnabled(false);
				fc.setFileFilter(new MDBFileFilter());
				fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
				// The path changes only when the dialog is approved; closing or cancelling it
				// leaves the current text as it is.
				if (fc.showDialog(parent, "Ok") == JFileChooser.APPROVE_OPTION)
					msaccessDatabaseName.setText(fc.getSelectedFile().getPath());

			}

		});

		JLabel databaseNameLabel = new JLabel("Database name: ");
		JLabel userNameLabel = new JLabel("Username:");
		JLabel passwordLabel = new JLabel("Password:");
		databaseNameLabel.setFont(databaseNameLabel.getFont().deriveFont(11f));
		userNameLabel.setFont(userNameLabel.getFont().deriveFont(11f));
		passwordLabel.setFont(passwordLabel.getFont().deriveFont(11f));

		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new GridLayout(3, 0, 0, 7));
		labelPanel.add(databaseNameLabel);
		labelPanel.add(userNameLabel);
		labelPanel.add(passwordLabel);

		msaccessDatabaseName.setFont(msaccessDatabaseName.getFont().deriveFont(11f));
		msaccessUserName.setFont(msaccessUserName.getFont().deriveFont(11f));
		msaccessPassword.setFont(msaccessPassword.getFont().deriveFont(11f));

		JPanel msaccessDatabaseNamePanel = new JPanel();
		msaccessDatabaseNamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		msaccessDatabaseNamePanel.add(msaccessDatabaseName);
		msaccessDatabaseNamePanel.add(new JLabel("   "));
		msaccessDatabaseNamePanel.add(chooseDatabaseName);

		JPanel msaccessUserNamePanel = new JPanel();
		msaccessUserNamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		msaccessUserNamePanel.add(msaccessUserName);

		JPanel msaccessPasswordPanel = new JPanel();
		msaccessPasswordPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		msaccessPasswordPanel.add(msaccessPassword);

		JPanel fieldPanel = new JPanel();
		fieldPanel.setLayout(new GridLayout(3, 0, 0, 3));
		fieldPanel.add(msaccessDatabaseNamePanel);
		fieldPanel.add(msaccessUserNamePanel);
		fieldPanel.add(msaccessPasswordPanel);

		JPanel msaccessPanel = new JPanel();
		msaccessPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		msaccessPanel.add(labelPanel);
		msaccessPanel.add(fieldPanel);

		return(msaccessPanel);

	}

	private JPanel sqlserverPanel() {

		JLabel serverNameLabel = new JLabel("Server name:");
		JLabel databaseNameLabel = new JLabel("Database name: ");
		JLabel userNameLabel = new JLabel("Username:");
		JLabel passwordLabel = new JLabel("Password:");
		serverNameLabel.setFont(serverNameLabel.getFont().deriveFont(11f));
		databaseNameLabel.setFont(databaseNameLabel.getFont().deriveFont(11f));
		userNameLabel.setFont(userNameLabel.getFont().deriveFont(11f));
		passwordLabel.setFont(passwordLabel.getFont().deriveFont(11f));

		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new GridLayout(4, 0, 0, 7));
		labelPanel.add(serverNameLabel);
		labelPanel.add(databaseNameLabel);
		labelPanel.add(userNameLabel);
		labelPanel.add(passwordLabel);

		sqlserverServerName.setFont(sqlserverServerName.getFont().deriveFont(11f));
		sqlserverDatabaseName.setFont(sqlserverDatabaseName.getFont().deriveFont(11f));
		sqlserverUserName.setFont(sqlserverUserName.getFont().deriveFont(11f));
		sqlserverPassword.setFont(sqlserverPassword.getFont().deriveFont(11f));

		JPanel sqlserverServerNamePanel = new JPanel();
		sqlserverServerNamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		sqlserverServerNamePanel.add(sqlserverServerName);

		JPanel sqlserverDatabaseNamePanel = new JPanel();
		sqlserverDatabaseNamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		sqlserverDatabaseNamePanel.add(sqlserverDatabaseName);

		JPanel sqlserverUserNamePanel = new JPanel();
		sqlserverUserNamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		sqlserverUserNamePanel.add(sqlserverUserName);

		JPanel sqlserverPasswordPanel = new JPanel();
		sqlserverPasswordPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		sqlserverPasswordPanel.add(sqlserverPassword);

		JPanel fieldPanel = new JPanel();
		fieldPanel.setLayout(new GridLayout(4, 0, 0, 3));
		fieldPanel.add(sqlserverServerNamePanel);
		fieldPanel.add(sqlserverDatabaseNamePanel);
		fieldPanel.add(sqlserverUserNamePanel);
		fieldPanel.add(sqlserverPasswordPanel);

		JPanel sqlserverPanel = new JPanel();
		sqlserverPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		sqlserverPanel.add(labelPanel);
		sqlserverPanel.add(fieldPanel);

		return(sqlserverPanel);

	}

	private JPanel mysqlPanel() {

		JLabel serverNameLabel = new JLabel("Server name:");
		JLabel databaseNameLabel = new JLabel("Database name: ");
		JLabel userNameLabel = new JLabel("Username:");
		JLabel passwordLabel = new JLabel("Password:");
		serverNameLabel.setFont(serverNameLabel.getFont().deriveFont(11f));
		databaseNameLabel.setFont(databaseNameLabel.getFont().deriveFont(11f));
		userNameLabel.setFont(userNameLabel.getFont().deriveFont(11f));
		passwordLabel.setFont(passwordLabel.getFont().deriveFont(11f));

		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new GridLayout(4, 0, 0, 7));
		labelPanel.add(serverNameLabel);
		labelPanel.add(databaseNameLabel);
		labelPanel.add(userNameLabel);
		labelPanel.add(passwordLabel);

		mysqlServerName.setFont(mysqlServerName.getFont().deriveFont(11f));
		mysqlDatabaseName.setFont(mysqlDatabaseName.getFont().deriveFont(11f));
		mysqlUserName.setFont(mysqlUserName.getFont().deriveFont(11f));
		mysqlPassword.setFont(mysqlPassword.getFont().deriveFont(11f));
		// MySQL gets a default server only; its database name has no default, so setStep refuses
		// to continue until one is typed.
		mysqlServerName.setText("localhost");

		JPanel mysqlServerNamePanel = new JPanel();
		mysqlServerNamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		mysqlServerNamePanel.add(mysqlServerName);

		JPanel mysqlDatabaseNamePanel = new JPanel();
		mysqlDatabaseNamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		mysqlDatabaseNamePanel.add(mysqlDatabaseName);

		JPanel mysqlUserNamePanel = new JPanel();
		mysqlUserNamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		mysqlUserNamePanel.add(mysqlUserName);

		JPanel mysqlPasswordPanel = new JPanel();
		mysqlPasswordPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		mysqlPasswordPanel.add(mysqlPassword);

		JPanel fieldPanel = new JPanel();
		fieldPanel.setLayout(new GridLayout(4, 0, 0, 3));
		fieldPanel.add(mysqlServerNamePanel);
		fieldPanel.add(mysqlDatabaseNamePanel);
		fieldPanel.add(mysqlUserNamePanel);
		fieldPanel.add(mysqlPasswordPanel);

		JPanel mysqlPanel = new JPanel();
		mysqlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		mysqlPanel.add(labelPanel);
		mysqlPanel.add(fieldPanel);

		return(mysqlPanel);

	}

	private JPanel postgresqlPanel() {

		JLabel serverNameLabel = new JLabel("Server name:");
		JLabel portNumberLabel = new JLabel("Port number:");
		JLabel databaseNameLabel = new JLabel("Database name: ");
		JLabel userNameLabel = new JLabel("Username:");
		JLabel passwordLabel = new JLabel("Password:");
		serverNameLabel.setFont(serverNameLabel.getFont().deriveFont(11f));
		portNumberLabel.setFont(portNumberLabel.getFont().deriveFont(11f));
		databaseNameLabel.setFont(databaseNameLabel.getFont().deriveFont(11f));
		userNameLabel.setFont(userNameLabel.getFont().deriveFont(11f));
		passwordLabel.setFont(passwordLabel.getFont().deriveFont(11f));

		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new GridLayout(5, 0, 0, 7));
		labelPanel.add(serverNameLabel);
		labelPanel.add(portNumberLabel);
		labelPanel.add(databaseNameLabel);
		labelPanel.add(userNameLabel);
		labelPanel.add(passwordLabel);

		postgresqlServerName.setFont(postgresqlServerName.getFont().deriveFont(11f));
		postgresqlPortNumber.setFont(postgresqlPortNumber.getFont().deriveFont(11f));
		postgresqlDatabaseName.setFont(postgresqlDatabaseName.getFont().deriveFont(11f));
		postgresqlUserName.setFont(postgresqlUserName.getFont().deriveFont(11f));
		postgresqlPassword.setFont(postgresqlPassword.getFont().deriveFont(11f));
		// PostgreSQL's port, database, user name and password start empty, and setStep requires
		// all of them.
		postgresqlServerName.setText("localhost");

		JPanel postgresqlServerNamePanel = new JPanel();
		postgresqlServerNamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		postgresqlServerNamePanel.add(postgresqlServerName);

		JPanel postgresqlPortNumberPanel = new JPanel();
		postgresqlPortNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		postgresqlPortNumberPanel.add(postgresqlPortNumber);

		JPanel postgresqlDatabaseNamePanel = new JPanel();
		postgresqlDatabaseNamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		postgresqlDatabaseNamePanel.add(postgresqlDatabaseName);

		JPanel postgresqlUserNamePanel = new JPanel();
		postgresqlUserNamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		postgresqlUserNamePanel.add(postgresqlUserName);

		JPanel postgresqlPasswordPanel = new JPanel();
		postgresqlPasswordPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		postgresqlPasswordPanel.add(postgresqlPassword);

		JPanel fieldPanel = new JPanel();
		fieldPanel.setLayout(new GridLayout(5, 0, 0, 3));
		fieldPanel.add(postgresqlServerNamePanel);
		fieldPanel.add(postgresqlPortNumberPanel);
		fieldPanel.add(postgresqlDatabaseNamePanel);
		fieldPanel.add(postgresqlUserNamePanel);
		fieldPanel.add(postgresqlPasswordPanel);

		JPanel postgresqlPanel = new JPanel();
		postgresqlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		postgresqlPanel.add(labelPanel);
		postgresqlPanel.add(fieldPanel);

		return(postgresqlPanel);

	}

	private JPanel createDatabasePanel() {

		TextArea comments = new TextArea(1, 10);
		comments.setEditable(false);
		comments.setBackground(getBackground());
		comments.setFont(comments.getFont().deriveFont(11f));
		comments.setText("Creating the database, click on Cancel to abort.\n");

		JPanel commentsPanel = new JPanel();
		commentsPanel.add(comments);

		// The bar's range is 0 to 100 so that setProgress(Integer, Integer) can store a rounded
		// percentage directly and paint it as text.
		progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
		progressBar.setPreferredSize(new Dimension(300, 22));
		progressBar.setStringPainted(true);

		// A single space rather than empty text keeps the label's row height reserved before the
		// first message arrives.
		informationLabel = new JLabel(" ");
		informationLabel.setFont(informationLabel.getFont().deriveFont(Font.PLAIN, 11f));
		informationLabel.setForeground(Color.black);

		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN, 11f));
		progressLabel.setForeground(Color.black);

		JPanel informationPanel = new JPanel();
		informationPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		informationPanel.add(informationLabel);

		JPanel progressPanel = new JPanel();
		progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		progressPanel.add(progressBar);

		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		labelPanel.add(progressLabel);

		Box.createHorizontalBox();
		Box.createVerticalBox();
		Box detailBox = Box.createVerticalBox();
		Box commentsBox = Box.createHorizontalBox();
		Box informationBox = Box.createHorizontalBox();
		Box progressBox = Box.createHorizontalBox();
		Box labelBox = Box.createHorizontalBox();

		commentsBox.add(commentsPanel);
		informationBox.add(informationPanel);
		progressBox.add(progressPanel);
		labelBox.add(labelPanel);

		detailBox.add(Box.createVerticalStrut(5));
		detailBox.add(commentsBox);
		detailBox.add(Box.createVerticalStrut(20));
		detailBox.add(informationBox);
		detailBox.add(Box.createVerticalStrut(15));
		detailBox.add(progressBox);
		detailBox.add(Box.createVerticalStrut(5));
		detailBox.add(labelBox);

		JPanel createDatabasePanel = new JPanel();
		createDatabasePanel.add(detailBox);

		return(createDatabasePanel);

	}

	private JPanel loadDatabasePanel() {

		TextArea comments = new TextArea(1, 10);
		comments.setEditable(false);
		comments.setBackground(getBackground());
		comments.setFont(comments.getFont().deriveFont(11f));
		comments.setText("Loading the database, click on Cancel to abort.\n");

		JPanel commentsPanel = new JPanel();
		commentsPanel.add(comments);

		// Second set of widgets, used only by setProgress(Long, Long) and by the label setters
		// while step is STEP_LOAD_DATABASE.
		progressBar2 = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
		progressBar2.setPreferredSize(new Dimension(300, 22));
		progressBar2.setStringPainted(true);

		informationLabel2 = new JLabel(" ");
		informationLabel2.setFont(informationLabel2.getFont().deriveFont(Font.PLAIN, 11f));
		informationLabel2.setForeground(Color.black);

		progressLabel2 = new JLabel(" ");
		progressLabel2.setFont(progressLabel2.getFont().deriveFont(Font.PLAIN, 11f));
		progressLabel2.setForeground(Color.black);

		JPanel informationPanel = new JPanel();
		informationPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		informationPanel.add(informationLabel2);

		JPanel progressPanel = new JPanel();
		progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		progressPanel.add(progressBar2);

		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		labelPanel.add(progressLabel2);

		Box.createHorizontalBox();
		Box.createVerticalBox();
		Box detailBox = Box.createVerticalBox();
		Box commentsBox = Box.createHorizontalBox();
		Box informationBox = Box.createHorizontalBox();
		Box progressBox = Box.createHorizontalBox();
		Box labelBox = Box.createHorizontalBox();

		commentsBox.add(commentsPanel);
		informationBox.add(informationPanel);
		progressBox.add(progressPanel);
		labelBox.add(labelPanel);

		detailBox.add(Box.createVerticalStrut(5));
		detailBox.add(commentsBox);
		detailBox.add(Box.createVerticalStrut(20));
		detailBox.add(informationBox);
		detailBox.add(Box.createVerticalStrut(15));
		detailBox.add(progressBox);
		detailBox.add(Box.createVerticalStrut(5));
		detailBox.add(labelBox);

		JPanel loadDatabasePanel = new JPanel();
		loadDatabasePanel.add(detailBox);

		return(loadDatabasePanel);

	}

	private JPanel completePanel() {

		// The box starts ticked; cancel reads it when Finish is pressed to decide between
		// launching the application and exiting.
		runApplication.setFont(runApplication.getFont().deriveFont(11f));
        runApplication.setMnemonic('R');

        JLabel completeHeader = new JLabel("Set up has completed successfully.", SwingConstants.LEFT);
		completeHeader.setFont(completeHeader.getFont().deriveFont(11f));

		JPanel headerPanel = new JPanel();
		headerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		headerPanel.add(completeHeader);

        JLabel completeFooter = new JLabel("Click on Finish to exit set up.", SwingConstants.LEFT);
		completeFooter.setFont(completeFooter.getFont().deriveFont(11f));

		JPanel footerPanel = new JPanel();
		footerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		footerPanel.add(completeFooter);

		Box completeBox = Box.createVerticalBox();
		Box headerBox = Box.createHorizontalBox();
		Box footerBox = Box.createHorizontalBox();

		headerBox.add(headerPanel);
		footerBox.add(footerPanel);

		completeBox.add(Box.createVerticalStrut(10));
		completeBox.add(headerBox);
		completeBox.add(Box.createVerticalStrut(70));
        completeBox.add(runApplication);
		completeBox.add(Box.createVerticalStrut(40));
		completeBox.add(footerBox);

		JPanel completePanel = new JPanel();
		completePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		completePanel.add(completeBox);

		return(completePanel);

	}

	/**
	 * Back and Next both go through setStep, and Cancel calls cancel(false), which asks for
	 * confirmation except on the last step, where the same button is labelled Finish.
	 */
	private JPanel navigationPanel() {

		back.setPreferredSize(new Dimension(80, 22));
		back.setMnemonic('B');
		back.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ae) {

				setStep(PREVIOUS);

			}

		});

		next.setPreferredSize(new Dimension(80, 22));
		next.setMnemonic('N');
		next.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ae) {

				setStep(NEXT);

			}

		});

		cancel.setPreferredSize(new Dimension(80, 22));
		cancel.setMnemonic('C');
		cancel.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ae) {

				cancel(false);

			}

		});

		JPanel navigationPanel = new JPanel();
		navigationPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 0));
		navigationPanel.add(back);
		navigationPanel.add(next);
		navigationPanel.add(cancel);

		return(navigationPanel);

	}

	/**
	 * Moves one step in the given direction. If validation, connection or server start fails on
	 * the way out of the details card, it returns early and step is left unchanged. Otherwise it
	 * updates the card, title and buttons and starts the task tied to the new step.
	 */
	private void setStep(int direction) {

		// Validation runs only when moving forward from the details card. Each failed check shows
		// an error, puts focus on the offending field and returns, so the user stays on the same
		// card.
		if ((step == STEP_DATABASE_DETAILS) && (direction == NEXT)) {
			Params.database = Params.supportedDatabases[database.getSelectedIndex()];

			if (Params.database.equalsIgnoreCase("DERBY")) {
				// The emptiness test is made on the raw text, so text made only of spaces passes
				// and is stored as an empty string after trim.
				if (derbyServerName.getText().equals("")) {
					JOptionPane.showMessageDialog(parent, "Enter a server name", "Error", JOptionPane.ERROR_MESSAGE);
					derbyServerName.requestFocus();
					return;
				}
				Params.db_server = derbyServerName.getText().trim();
				if (derbyPortNumber.getText().equals("")) {
					JOptionPane.showMessageDialog(parent, "Enter a port number", "Error", JOptionPane.ERROR_MESSAGE);
					derbyPortNumber.requestFocus();
					return;
				}
				Params.db_port = derbyPortNumber.getText().trim();
				// Derby takes no database name from the form; a fixed name is stored in its place.
				Params.db_name = "Database";
			} else
			if (Params.database.equalsIgnoreCase("MSACCESS")) {
				if (msaccessDatabaseName.getText().equals("")) {
					JOptionPane.showMessageDialog(parent, "Enter a database name", "Error", JOptionPane.ERROR_MESSAGE);
					msaccessDatabaseName.requestFocus();
					return;
				}
				// A relative name is resolved against the working directory, and the file must
				// already exist.
				File dbFile = new File(msaccessDatabaseName.getText().trim());
				if (!dbFile.exists()) {
					JOptionPane.showMessageDialog(parent, "Enter a valid database name", "Error", JOptionPane.ERROR_MESSAGE);
					msaccessDatabaseName.requestFocus();
					return;
				}
				Params.db_name = dbFile.getPath();
				// A blank user name or password leaves whatever value Params already holds instead
				// of clearing it; the same rule applies to SQL Server and MySQL below.
				if (!msaccessUserName.getText().equals(""))
					Params.db_username = msaccessUserName.getText().trim();
				if (!msaccessPassword.getText().equals(""))
					Params.db_password = msaccessPassword.getText().trim();
			} else
			if (Params.database.equalsIgnoreCase("SQLSERVER")) {
				if (sqlserverServerName.getText().equals("")) {
					JOptionPane.showMessageDialog(parent, "Enter a server name", "Error", JOptionPane.ERROR_MESSAGE);
					sqlserverServerName.requestFocus();
					return;
				}
				Params.db_server = sqlserverServerName.getText().trim();
				if (sqlserverDatabaseName.getText().equals("")) {
					JOptionPane.showMessageDialog(parent, "Enter a database name", "Error", JOptionPane.ERROR_MESSAGE);
					sqlserverDatabaseName.requestFocus();
					return;
				}
				Params.db_name = sqlserverDatabaseName.getText().trim();
				if (!sqlserverUserName.getText().equals(""))
					Params.db_username = sqlserverUserName.getText().trim();
				if (!sqlserverPassword.getText().equals(""))
					Params.db_password = sqlserverPassword.getText().trim();
			} else
			if (Params.database.equalsIgnoreCase("MYSQL")) {
				if (mysqlServerName.getText().equals("")) {
					JOptionPane.showMessageDialog(parent, "Enter a server name", "Error", JOptionPane.ERROR_MESSAGE);
					mysqlServerName.requestFocus();
					return;
				}
				Params.db_server = mysqlServerName.getText().trim();
				if (mysqlDatabaseName.getText().equals("")) {
					JOptionPane.showMessageDialog(parent, "Enter a database name", "Error", JOptionPane.ERROR_MESSAGE);
					mysqlDatabaseName.requestFocus();
					return;
				}
				Params.db_name = mysqlDatabaseName.getText().trim();
				if (!mysqlUserName.getText().equals(""))
					Params.db_username = mysqlUserName.getText().trim();
				if (!mysqlPassword.getText().equals(""))
					Params.db_password = mysqlPassword.getText().trim();
			} else
			if (Params.database.equalsIgnoreCase("POSTGRESQL")) {
				if (postgresqlServerName.getText().equals("")) {
					JOptionPane.showMessageDialog(parent, "Enter a server name", "Error", JOptionPane.ERROR_MESSAGE);
					postgresqlServerName.requestFocus();
					return;
				}
				Params.db_server = postgresqlServerName.getText().trim();
				if (postgresqlPortNumber.getText().equals("")) {
					JOptionPane.showMessageDialog(parent, "Enter a port number", "Error", JOptionPane.ERROR_MESSAGE);
					postgresqlPortNumber.requestFocus();
					return;
				}
				Params.db_port = postgresqlPortNumber.getText().trim();
				if (postgresqlDatabaseName.getText().equals("")) {
					JOptionPane.showMessageDialog(parent, "Enter a database name", "Error", JOptionPane.ERROR_MESSAGE);
					postgresqlDatabaseName.requestFocus();
					return;
				}
				Params.db_name = postgresqlDatabaseName.getText().trim();
				if (postgresqlUserName.getText().equals("")) {
					JOptionPane.showMessageDialog(parent, "Enter a user name", "Error", JOptionPane.ERROR_MESSAGE);
					postgresqlUserName.requestFocus();
					return;
				}
				Params.db_username = postgresqlUserName.getText().trim();
				if (postgresqlPassword.getText().equals("")) {
					JOptionPane.showMessageDialog(parent, "Enter a password", "Error", JOptionPane.ERROR_MESSAGE);
					postgresqlPassword.requestFocus();
					return;
				}
				Params.db_password = postgresqlPassword.getText().trim();
			}
			// For Derby, the network server is started at the entered host and port and then
			// pinged until it answers. There is one immediate ping and up to 40 retries 250 ms
			// apart, about 10 seconds in total, before the last ping failure is rethrown. A
			// non-numeric port fails in parseInt and is reported the same way.
			if (Params.database.equalsIgnoreCase("DERBY"))
				try {
					NetworkServerControl serverControl = new NetworkServerControl(InetAddress.getByName(Params.db_server), Integer.parseInt(Params.db_port));
					serverControl.start(null);
					for (int i = 0; ; i++) { try { serverControl.ping(); break; } catch (Exception pe) { if (i == 40) throw pe; Thread.sleep(250); } }
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(parent, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
			// Connections are opened for every database type; if this fails, the wizard stays on
			// the details card with the error message shown.
			try {
				DatabaseManager.OpenDBConnections(true);
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(parent, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}

		// The step is moved, and then a disabled license or load card is skipped by one further
		// move in the same direction. Example: processCompleted at step 4 with loadDatabase false
		// goes 4 to 5, and the skip then makes it 6. Back from step 3 with showLicense true lands
		// on 2.
		if (direction == NEXT) step++; else step--;
		if ((step == STEP_LICENSE) && (!showLicense)) {
			if (direction == NEXT) step++; else step--;
		}
		if ((step == STEP_LOAD_DATABASE) && ((!loadDatabase) || (!databaseDataFile.exists()))) {
			if (direction == NEXT) step++; else step--;
		}
		setupPanelLayout.show(setupPanel, "" + step);

        if (step == STEP_INTRODUCTION)
			parent.setTitle("Welcome");

		if (step == STEP_LICENSE)
			parent.setTitle("Software License Agreement");

		if (step == STEP_DATABASE_DETAILS)
			parent.setTitle("Database Details");

		if (step == STEP_CREATE_DATABASE)
			parent.setTitle("Create Database");

		if (step == STEP_LOAD_DATABASE)
			parent.setTitle("Load Database");

		if (step == STEP_COMPLETE)
			parent.setTitle("Set Up Completed");

		// Back is hidden once work has started, and Next is hidden on steps 4 to 6, so the
		// progress cards move on only through processCompleted and the last card closes only
		// through Finish.
		if ((step == STEP_INTRODUCTION) || (step == STEP_COMPLETE) || (step == STEP_CREATE_DATABASE) || (step == STEP_LOAD_DATABASE))
			back.setVisible(false);
		else
			back.setVisible(true);

		if ((step == STEP_COMPLETE) || (step == STEP_CREATE_DATABASE) || (step == STEP_LOAD_DATABASE))
			next.setVisible(false);
		else
			next.setVisible(true);

		// On the license card the Next and Cancel buttons become Yes and No; No therefore goes
		// through cancel(false) and its confirmation. The final else restores the usual labels on
		// every other step.
		if (step == STEP_LICENSE) {
			next.setText("Yes");
			next.setMnemonic('Y');
			cancel.setText("No");
			cancel.setMnemonic('N');
			licenseDetails.requestFocus();
		} else
		if (step == STEP_COMPLETE) {
			cancel.setText("Finish");
			cancel.setMnemonic('F');
		} else {
			next.setText("Next >");
			next.setMnemonic('N');
			cancel.setText("Cancel");
			cancel.setMnemonic('C');
		}

		// On first entry to the create card, the definition file is written from the Params values
		// and the schema entry is copied from the jar to a temp file. CreateDatabase is then
		// started on that file's path. A failure in either step is reported through
		// createDatabaseException, which queues an error dialog followed by cancel(true).
		if ((step == STEP_CREATE_DATABASE) && (!databaseCreated)) {
			try {
				createDefinitionFile();
			} catch (Exception ex) {
				createDatabaseException(ex.getMessage(), "Create Database");
			}
			try {
				databaseFile = readDatabaseFile();
			} catch (Exception ex) {
				createDatabaseException(ex.getMessage(), "Create Database");
				return;
			}
			createDatabase = new CreateDatabase(this, databaseFile.getPath());
			createDatabase.start();
			databaseCreated = true;
		}

		if ((step == STEP_LOAD_DATABASE) && (!databaseLoaded)) {

			// Each database type gets its own pair of format codes in Params, and 0 is used when
			// the name matches none of them. The codes are set before the import is started.
			if (Params.database.equalsIgnoreCase("DERBY")) {
				Params.dateDBFormat = 5;
				Params.dateTimeDBFormat = 5;
			} else
			if (Params.database.equalsIgnoreCase("SQLSERVER")) {
				Params.dateDBFormat = 3;
				Params.dateTimeDBFormat = 3;
			} else
			if (Params.database.equalsIgnoreCase("MSACCESS")) {
				Params.dateDBFormat = 1;
				Params.dateTimeDBFormat = 1;
			} else
			if (Params.database.equalsIgnoreCase("MYSQL")) {
				Params.dateDBFormat = 4;
				Params.dateTimeDBFormat = 4;
			} else
			if (Params.database.equalsIgnoreCase("POSTGRESQL")) {
				Params.dateDBFormat = 6;
				Params.dateTimeDBFormat = 6;
			} else {
				Params.dateDBFormat = 0;
				Params.dateTimeDBFormat = 0;
			}

			// The import is given the data archive checked above and is started only once, guarded
			// by databaseLoaded.
			importDatabase = new ImportDatabase(this, databaseDataFile);
			importDatabase.start();
			databaseLoaded = true;
		}

		// Reaching the last card stops the Derby network server at the same host and port that
		// were used to start it; if this fails, an error is shown and the method returns before
		// any shortcuts are made.
		if ((step == STEP_COMPLETE) && (Params.database.equalsIgnoreCase("DERBY"))) {
				try {
					NetworkServerControl serverControl = new NetworkServerControl(InetAddress.getByName(Params.db_server), Integer.parseInt(Params.db_port));
					serverControl.shutdown();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(parent, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
		}

		// Shortcuts are created at most once, and only after every call has succeeded; Derby also
		// gets start-server and stop-server shortcuts. If any call throws, shortcutCreated stays
		// false and the error is shown.
		if ((step == STEP_COMPLETE) && (!shortcutCreated)) {
			try {
				Shortcut.createShortcut((byte) 1);
				Shortcut.createShortcut((byte) 4);
				if (Params.database.equalsIgnoreCase("DERBY")) {
				Shortcut.createStartDerbyServerShortcut((byte) 4);
				Shortcut.createStopDerbyServerShortcut((byte) 4);
				}
				shortcutCreated = true;
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(parent, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}

	}

	/**
	 * Copies the entry named by Params.licenseFile from the jar at Params.jarFile into a new temp
	 * file and returns that file; licensePanel shows it, and cancel deletes it.
	 */
	public File readLicenseFile() throws Exception {

		File tempFile = File.createTempFile("license", ".txt");
		JarFile jarFile = new JarFile(Params.jarFile);
		JarEntry jarEntry = jarFile.getJarEntry(Params.licenseFile);
		try {
			// The copy is made line by line through character streams, so the platform default
			// charset and line separator apply, and the last line always gains a separator.
			PrintWriter tempFileWriter = new PrintWriter(new BufferedWriter(new FileWriter(tempFile)));
			InputStream input = jarFile.getInputStream(jarEntry);
			BufferedReader licenseFileReader = new BufferedReader(new InputStreamReader(input));
			String line = null;
			while ((line = licenseFileReader.readLine()) != null) {
				tempFileWriter.println(line);
			}
			licenseFileReader.close();
			tempFileWriter.close();
			return(tempFile);
		} catch (Exception ex) {
            throw ex;
		}

	}

	/**
	 * Same line-by-line copy as readLicenseFile, for the Params.databaseSchemaFile entry; the
	 * returned path is what CreateDatabase receives.
	 */
	public File readDatabaseFile() throws Exception {

		File tempFile = File.createTempFile("database", ".xml");
		JarFile jarFile = new JarFile(Params.jarFile);
		JarEntry jarEntry = jarFile.getJarEntry(Params.databaseSchemaFile);
		try {
			PrintWriter tempFileWriter = new PrintWriter(new BufferedWriter(new FileWriter(tempFile)));
			InputStream input = jarFile.getInputStream(jarEntry);
			BufferedReader databaseFileReader = new BufferedReader(new InputStreamReader(input));
			String line = null;
			while ((line = databaseFileReader.readLine()) != null) {
				tempFileWriter.println(line);
			}
			databaseFileReader.close();
			tempFileWriter.close();
			return(tempFile);
		} catch (Exception ex) {
            throw ex;
		}

	}

	/**
	 * Writes the connection settings as "Key = value" lines to Params.definitionFile, replacing
	 * that file if it exists. Example: MySQL on localhost with database cw and no credentials
	 * gives Database, DBServer = localhost, DBName = cw, Environment set to the database name, and
	 * Help.
	 */
	private void createDefinitionFile() throws Exception {

		File definitionFile = null;
		PrintWriter definitionFileWriter = null;

		try {
			definitionFile = new File(Params.definitionFile);
			definitionFileWriter = new PrintWriter(new BufferedWriter(new FileWriter(definitionFile)));
			// println of text that already ends in "\n" leaves a blank line after every entry.
			definitionFileWriter.println("Custom World Definition File\n");
			definitionFileWriter.println("Database\t= "+Params.database+"\n");
			// Server is written only for the four server-based types and port only for Derby and
			// PostgreSQL, which mirrors which fields each form collects.
			if ((Params.database.equalsIgnoreCase("DERBY")) || (Params.database.equalsIgnoreCase("SQLSERVER")) || (Params.database.equalsIgnoreCase("MYSQL")) || (Params.database.equalsIgnoreCase("POSTGRESQL")))
				definitionFileWriter.println("DBServer\t= "+Params.db_server+"\n");
			if ((Params.database.equalsIgnoreCase("DERBY")) || (Params.database.equalsIgnoreCase("POSTGRESQL")))
				definitionFileWriter.println("DBPort\t\t= "+Params.db_port+"\n");
			definitionFileWriter.println("DBName\t\t= "+Params.db_name+"\n");
			// Credentials are written only when present, so an MS Access, SQL Server or MySQL
			// setup left blank produces no DBUsername or DBPassword lines.
			if ((Params.db_username != null) && (!Params.db_username.equals("")))
				definitionFileWriter.println("DBUsername\t= "+Params.db_username+"\n");
			if ((Params.db_password != null) && (!Params.db_password.equals("")))
				definitionFileWriter.println("DBPassword\t= "+Params.db_password+"\n");
            // Derby gets a fixed environment value; every other type repeats its database name.
            if (Params.database.equalsIgnoreCase("DERBY"))
				definitionFileWriter.println("Environment\t= CUSTOMWORLD\n");
			else
				definitionFileWriter.println("Environment\t= "+Params.database+"\n");
			definitionFileWriter.println("Help\t\t= "+Params.helpDirectory+"\n");
			definitionFileWriter.close();
		} catch (IOException e) {
			throw(e);
		}

	}

	/**
	 * Ends the wizard. error true marks a failure reported by a worker: it skips the confirmation
	 * and always exits. On the last step Finish needs no confirmation and may launch the
	 * application instead of exiting.
	 */
	public void cancel(boolean error) {

		if ((!error) && (step != STEP_COMPLETE)) {
			int option = JOptionPane.showConfirmDialog(Params.frame, "Are you sure you want to exit set up", "Cancel Set Up", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			// Answering No, or closing the dialog, returns with the wizard left exactly where it
			// was.
			if (option != JOptionPane.YES_OPTION) return;
		}

		// Only the creation task is told to stop here.
		if (createDatabase != null)
			createDatabase.cancel();

		// Close errors are ignored because the wizard is about to exit or hand off in any case.
		try {
			DatabaseManager.CloseDBConnections();
		} catch (Exception e) {
		}
        
        if (licenseFile != null)
            licenseFile.delete();
        if (databaseFile != null)
            databaseFile.delete();

        // Launching happens only after a normal Finish with the box ticked. The parent frame is
        // then disposed rather than the JVM exited, so the launched application keeps running;
        // every other path calls System.exit(0).
        if ((!error) && (step == STEP_COMPLETE) && (runApplication.isSelected())) {
            launchApplication();
            parent.dispose();
        } else {
            System.exit(0);
        }
        
	}

    /**
     * Looks up a public no-argument method named launchApplication on the parent's runtime class
     * and invokes it. getMethod treats the null parameter array as no parameters. A failure is
     * only printed, and cancel still disposes the parent afterwards.
     */
    private void launchApplication() {

		try {
            Class[] parameterTypes = null;
            Object[] arguments = null;
            Method launchApplicationMethod = parent.getClass().getMethod("launchApplication", parameterTypes);
            launchApplicationMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

    }

	/**
	 * The text goes to whichever progress card is current; calls made on any other step are
	 * ignored. setProgressLabel below follows the same rule.
	 */
	public void setInformationLabel(String text) {

		if (step == STEP_CREATE_DATABASE)
			informationLabel.setText(text);
		if (step == STEP_LOAD_DATABASE)
			informationLabel2.setText(text);

	}

	public void setProgressLabel(String text) {

		if (step == STEP_CREATE_DATABASE)
			progressLabel.setText(text);
		if (step == STEP_LOAD_DATABASE)
			progressLabel2.setText(text);

	}

	/**
	 * Drives the create card's bar. Example: count 37 of 120 gives 30.83, which rounds to 31 and
	 * shows as "31%". Count 0 of 0 gives NaN, which Math.round turns into 0.
	 */
	public void setProgress(Integer countParam, Integer numberOfParam) {

		int count = countParam.intValue();
		int numberOf = numberOfParam.intValue();
		Double progressPct = new Double((Math.round(count / (double)(numberOf) * 100d)));
		int progress = progressPct.intValue();

		progressBar.setValue(progress);
		progressBar.setString(progress + "%");

	}

	/**
	 * Same percentage formula with long counts, but it drives the load card's bar, so callers pick
	 * a bar by choosing the argument type.
	 */
	public void setProgress(Long countParam, Long numberOfParam) {

		long count = countParam.longValue();
		long numberOf = numberOfParam.longValue();
		Double progressPct = new Double((Math.round(count / (double) (numberOf) * 100d)));
		int progress = progressPct.intValue();

		progressBar2.setValue(progress);
		progressBar2.setString(progress + "%");

	}

	/**
	 * Advances the wizard when a worker finishes: from step 4 to step 5, or to step 6 when loading
	 * is skipped, and from step 5 to step 6, which stops Derby and creates the shortcuts.
	 */
	public void processCompleted() {

		setStep(NEXT);

	}

	/**
	 * The dialog and cancel(true) are queued on the event dispatch thread, so this can be called
	 * from any thread. The wizard then exits without confirmation and without launching the
	 * application.
	 */
	public void createDatabaseException(final String exceptionMessage, final String exceptionTitle) {

		EventQueue.invokeLater(new Runnable() {

			public void run() {

				JOptionPane.showMessageDialog(parent, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
				cancel(true);

			}

		});

	}

	/**
	 * Shows an information dialog on the event dispatch thread; unlike the exception variant, the
	 * wizard carries on.
	 */
	public void createDatabaseMessage(final String messageText, final String messageTitle) {

		EventQueue.invokeLater(new Runnable() {

			public void run() {

				JOptionPane.showMessageDialog(parent, messageText, messageTitle, JOptionPane.INFORMATION_MESSAGE);

			}

		});

	}

	/**
	 * Same error-then-exit path as createDatabaseException, for failures during the data load.
	 */
	public void importDatabaseException(final String exceptionMessage, final String exceptionTitle) {

		EventQueue.invokeLater(new Runnable() {

			public void run() {

				JOptionPane.showMessageDialog(parent, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
				cancel(true);

			}

		});

	}

	/**
	 * Information-only counterpart for the load step; it leaves the wizard running.
	 */
	public void importDatabaseMessage(final String messageText, final String messageTitle) {

		EventQueue.invokeLater(new Runnable() {

			public void run() {

				JOptionPane.showMessageDialog(parent, messageText, messageTitle, JOptionPane.INFORMATION_MESSAGE);

			}

		});

	}

}

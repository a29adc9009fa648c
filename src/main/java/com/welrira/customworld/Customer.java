/*
 * A Swing panel that shows and edits one row of tblCustomer, together with an address subpanel, a
 * contact history tab and two QuickFile ID fields. find loads the row keyed by customerID,
 * modified compares the fields with the stored row, and save inserts or updates it; save also
 * writes the address, contact history and QuickFile details in one "db" transaction. The previous,
 * next, email, letter and label buttons first call the owning object's actionSave through
 * reflection, so that object must declare public no-argument actionSave, previousRecord,
 * nextRecord and customerChosen methods. sendEmail, emailSent and letterCreated record sent mail
 * and letters as tblEmail or tblLetter rows plus a tblContactHistory row, commit, and refresh the
 * history tab. The static deleteCustomer refuses any customer referenced by tblJob; otherwise it
 * removes the customer's history, emails, attachments, letters, address and row, then the
 * QuickFile client.
 */
package com.welrira.customworld;

import com.moyosoft.connector.com.Dispatch;
import com.moyosoft.connector.ms.outlook.Outlook;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.textfields.TextField;
import com.welrira.utils.FileManager;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

/**
    This class creates a customer section of a job, which can be added
    to an existing job if required.
    */

class Customer extends JPanel
{

	/**
	 * Choices for the salutation combo. Index 0 is the empty entry: clear selects it, and save
	 * stores SQL null for it rather than an empty string.
	 */
	public static final String[] salutations =
		{
			"", "Mr", "Mrs", "Miss", "Ms", "Mr & Mrs", "Mr & Miss", "Mr & Mr", "Mrs & Mrs", "Miss & Miss", "Messrs",
			"Dr", "Prof.", "Sir"
		};

	/**
	 * The owning object. It is used only through reflection by actionSave, previousRecord,
	 * nextRecord and customerChosen. getMethod finds only public methods, so each of those four
	 * must be public with no parameters.
	 */
	private Object parent;
	private JFrame parentFrame;

	/**
	 * Both flags are read once, in setupPanel, to decide whether the Choose button and the
	 * previous/next buttons are added to the layout; changing them afterwards has no effect on the
	 * layout.
	 */
	private boolean enableChooseCustomer;
	private boolean enableNextPrevious;

	/**
	 * Key of the tblCustomer row on screen; 0 means no customer is loaded. Every query in this
	 * class filters on it, and save replaces it with a new generated ID when it inserts.
	 */
	private long customerID;
	/**
	 * Both IDs are passed to the email and letter dialogs and stay 0 until the setters are called.
	 */
	private long jobID = 0;
	private long appointmentID = 0;

	/**
	 * Read-only on screen: it is filled by find, or by save when it generates a new account number
	 * for an insert.
	 */
	private TextField accountNumber = new TextField(5);
	private JButton getCustomer = new JButton("Choose");
	private JComboBox salutation = new JComboBox(salutations);
	private TextField forenames = new TextField(10);
	private TextField surname = new TextField(12);
	private TextField letterSalutation = new TextField(20);

	/**
	 * tblAddress key of the customer's address. find reads it, and save replaces it with the ID
	 * returned by customerAddress.save().
	 */
	private long customerAddressID;
	private AddressDetails customerAddress;
	private TextField phoneNumberHome = new TextField(14);
	private TextField phoneNumberWork = new TextField(14);
	private TextField mobileNumber = new TextField(14);
	private TextField emailAddress = new TextField(25);
	/**
	 * While the QuickFile client ID is blank, updateQuickFile creates a QuickFile customer; once
	 * it holds a value, updateQuickFile updates that customer instead.
	 */
	private TextField quickFileClientID = new TextField(10);
	private TextField quickFileClientContactID = new TextField(10);

	private JButton previous = new JButton(Images.upIcon);
	private JButton next = new JButton(Images.downIcon);

	private JButton emailCustomer = new JButton("Email");
	private JButton customerLetter = new JButton("Letter");
	private JButton addressLabel = new JButton("Label");

	private ContactHistory contactHistory;

	/**
	 * True once find has loaded a row or save has succeeded. modified reads the database only when
	 * it is true; otherwise it compares the fields with empty strings.
	 */
	private boolean foundCustomer = false;

	/**
	 * Holds the last value passed to setUpdateable.
	 */
	private boolean updateable = true;

	/**
	 * The most recently opened chooser dialog, kept so that clear, find and save can close it if
	 * it is still open.
	 */
	private ChooseCustomer chooseCustomer;

	Customer(Object parent, JFrame parentFrame, boolean enableChooseCustomer, boolean enableNextPrevious)
	{
		this.parent = parent;
		this.parentFrame = parentFrame;

		this.enableChooseCustomer = enableChooseCustomer;
		this.enableNextPrevious = enableNextPrevious;

		// The address and contact history subpanels must exist before setupPanel runs, because
		// setupPanel places both of them in the layout.
		customerAddress = new AddressDetails(this, this.parentFrame, 45);
		contactHistory = new ContactHistory(this.parentFrame);

		setupPanel();
	}

	// Layout the panel

	private void setupPanel()
	{
		// Previous button

		previous.setPreferredSize(new Dimension(22, 22));
		previous.setMaximumSize(new Dimension(22, 22));
		previous.setToolTipText("Previous record");

		// Lets the owner save pending data first. If actionSave throws, the move to the previous
		// record is skipped and only the error message is shown.
		previous.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					try
					{
						actionSave();
						previousRecord();
					}
					catch (Exception ex)
					{
						JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			});

		// Next button

		next.setPreferredSize(new Dimension(22, 22));
		next.setMaximumSize(new Dimension(22, 22));

		next.setToolTipText("Next record");

		// Same order as Previous: save through the owner first, then move to the next record; any
		// failure appears in an error dialog.
		next.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					try
					{
						actionSave();
						nextRecord();
					}
					catch (Exception ex)
					{
						JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			});

		// Customer account number

		accountNumber.setEditable(false);
		// The account number is never typed in; it is loaded by find or generated by save for a
		// new customer.
		accountNumber.setBackground(Params.noEditColour);

		// Get customer

		getCustomer.setPreferredSize(new Dimension(80, 22));
		getCustomer.setToolTipText("Choose an existing customer");

		// Asks before replacing a customer that is already loaded (customerID > 0). Only an
		// explicit No cancels. Closing the dialog returns CLOSED_OPTION, which still opens the
		// chooser.
		getCustomer.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if (customerID > 0)
					{
						int option =
							JOptionPane.showConfirmDialog(
								parentFrame,
								"Do you want to change the existing customer?",
								"Change Customer",
								JOptionPane.YES_NO_OPTION,
								JOptionPane.WARNING_MESSAGE);

						if (option == JOptionPane.NO_OPTION) return;
					}

					chooseACustomer();
				}
			});

		// Customer salutation

		salutation.setEditable(false);
		salutation.setBackground(Color.white);

		salutation.setFont(salutation.getFont().deriveFont(Font.PLAIN));
		salutation.setPreferredSize(new Dimension((int) salutation.getPreferredSize().getWidth(), 20));

		// JComboBox fires this action event even when setSelectedItem is called from code, so
		// clear and find also run setLetterSalutation. The order of assignments in those two
		// methods matters for this reason.
		salutation.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					try
					{
						setLetterSalutation();
					}
					catch (Exception ex)
					{
						JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			});

		// Surname

		surname.addFocusListener(
			new FocusAdapter()
			{
				// Leaving the surname field rebuilds the letter salutation if the surname now
				// differs from the stored one.
				public void focusLost(FocusEvent fe)
				{
					try
					{
						setLetterSalutation();
					}
					catch (Exception ex)
					{
						JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			});

		// Email customer

		emailCustomer.setPreferredSize(new Dimension(70, 21));
		emailCustomer.setToolTipText("Email the customer");

		// The Email, Letter and Label handlers share one pattern: call the worker method and show
		// any exception's message in an error dialog.
		emailCustomer.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					try
					{
						emailCustomer();
					}
					catch (Exception ex)
					{
						JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			});

		// Letter customer

		customerLetter.setPreferredSize(new Dimension(70, 21));
		customerLetter.setToolTipText("Write a letter to the customer");

		customerLetter.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					try
					{
						customerLetter();
					}
					catch (Exception ex)
					{
						JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			});

		// Address label

		addressLabel.setPreferredSize(new Dimension(70, 21));
		addressLabel.setToolTipText("Create an address label for the customer");

		addressLabel.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					try
					{
						addressLabel();
					}
					catch (Exception ex)
					{
						JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			});

		// Create the panels

		JPanel contactPanel = new JPanel();
		// The three contact buttons sit on the account number row, after the optional Choose and
		// previous/next buttons.
		contactPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

		contactPanel.add(emailCustomer);
		contactPanel.add(customerLetter);
		contactPanel.add(addressLabel);

		JPanel accountNumberPanel = new JPanel();
		accountNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

		accountNumberPanel.add(accountNumber);

		// Choose and previous/next are added only when the constructor enabled them. setUpdateable
		// and enableGetCustomer therefore affect the Choose button only when it was added here.
		if (enableChooseCustomer)
		{
			accountNumberPanel.add(new JLabel("  "));
			accountNumberPanel.add(getCustomer);
		}

		if (enableNextPrevious)
		{
			accountNumberPanel.add(new JLabel("  "));
			accountNumberPanel.add(previous);
			accountNumberPanel.add(new JLabel(" "));
			accountNumberPanel.add(next);
		}

		accountNumberPanel.add(contactPanel);

		JPanel customerNamePanel = new JPanel();
		customerNamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

		customerNamePanel.add(salutation);
		customerNamePanel.add(new JLabel("  "));
		customerNamePanel.add(forenames);
		customerNamePanel.add(new JLabel("  "));
		customerNamePanel.add(surname);

		JPanel letterSalutationPanel = new JPanel();
		letterSalutationPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

		letterSalutationPanel.add(letterSalutation);

		JPanel phoneNumberHomePanel = new JPanel();
		phoneNumberHomePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

		phoneNumberHomePanel.add(phoneNumberHome);

		JPanel phoneNumberWorkPanel = new JPanel();
		phoneNumberWorkPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

		phoneNumberWorkPanel.add(phoneNumberWork);

		JPanel mobileNumberPanel = new JPanel();
		mobileNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

		mobileNumberPanel.add(mobileNumber);

		JPanel emailAddressPanel = new JPanel();
		emailAddressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

		emailAddressPanel.add(emailAddress);

		// Labels and fields

		JPanel customerTitleLabelsPanel = new JPanel();
		customerTitleLabelsPanel.setLayout(new GridLayout(1, 0, 0, 7));

		customerTitleLabelsPanel.add(new JLabel("Account number: "));

		customerTitleLabelsPanel.setBorder(new EmptyBorder(0, 0, 0, 8));

		JPanel customerTitleFieldsPanel = new JPanel();
		customerTitleFieldsPanel.setLayout(new GridLayout(1, 0, 0, 3));

		customerTitleFieldsPanel.add(accountNumberPanel);

		JPanel customerTitleDetailsPanel = new JPanel();
		customerTitleDetailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

		customerTitleDetailsPanel.add(customerTitleLabelsPanel);
		customerTitleDetailsPanel.add(customerTitleFieldsPanel);

		JPanel customerLabelsPanel = new JPanel();
		// Each labels grid has the same row count as its fields grid, so label n lines up with
		// field n; a new field needs a row in both grids.
		customerLabelsPanel.setLayout(new GridLayout(2, 0, 0, 7));

		customerLabelsPanel.add(new JLabel("Name: "));
		customerLabelsPanel.add(new JLabel("Letter salutation: "));

		customerLabelsPanel.setBorder(new EmptyBorder(0, 0, 0, 9));

		JPanel customerFieldsPanel = new JPanel();
		customerFieldsPanel.setLayout(new GridLayout(2, 0, 0, 3));

		customerFieldsPanel.add(customerNamePanel);
		customerFieldsPanel.add(letterSalutationPanel);

		JPanel customerDetailsPanel = new JPanel();
		customerDetailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

		customerDetailsPanel.add(customerLabelsPanel);
		customerDetailsPanel.add(customerFieldsPanel);

		JPanel contactLabelsPanel = new JPanel();
		contactLabelsPanel.setLayout(new GridLayout(4, 0, 0, 7));

		contactLabelsPanel.add(new JLabel("Home phone: "));
		contactLabelsPanel.add(new JLabel("Work phone: "));
		contactLabelsPanel.add(new JLabel("Mobile phone: "));
		contactLabelsPanel.add(new JLabel("Email address: "));

		contactLabelsPanel.setBorder(new EmptyBorder(0, 0, 0, 16));

		JPanel contactFieldsPanel = new JPanel();
		contactFieldsPanel.setLayout(new GridLayout(4, 0, 0, 3));

		contactFieldsPanel.add(phoneNumberHomePanel);
		contactFieldsPanel.add(phoneNumberWorkPanel);
		contactFieldsPanel.add(mobileNumberPanel);
		contactFieldsPanel.add(emailAddressPanel);

		JPanel contactDetailsPanel = new JPanel();
		contactDetailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

		contactDetailsPanel.add(contactLabelsPanel);
		contactDetailsPanel.add(contactFieldsPanel);

		// Set up the boxes

		Box customerBox = Box.createVerticalBox();

		Box customerDetailsBox = Box.createHorizontalBox();
		Box addressBox = Box.createHorizontalBox();
		Box contactDetailsBox = Box.createHorizontalBox();

		// Add the fields to the boxes

		customerDetailsBox.add(customerDetailsPanel);
		addressBox.add(customerAddress);
		contactDetailsBox.add(contactDetailsPanel);

		customerBox.add(customerDetailsBox);
		customerBox.add(Box.createVerticalStrut(3));
		customerBox.add(addressBox);
		customerBox.add(Box.createVerticalStrut(3));
		customerBox.add(contactDetailsBox);

		customerBox.setBorder(new EmptyBorder(5, 5, 5, 5));

		// Add a tabbed pane

		JTabbedPane customerPane = new JTabbedPane();
		// Tabs are Details, Contact History and Quick File, in that order, with the tab strip at
		// the bottom.
		customerPane.setTabPlacement(JTabbedPane.BOTTOM);
		customerPane.add("Details", customerBox);
		customerPane.add("Contact History", contactHistory);
		customerPane.add("Quick File", quickFilePanel());

		// Layout the panel

		setLayout(new BorderLayout(0, 5));

		add(customerTitleDetailsPanel, BorderLayout.NORTH);
		add(customerPane, BorderLayout.CENTER);

		setBorder(new EmptyBorder(5, 5, 5, 5));
	}

	// Quick File panel

	private JPanel quickFilePanel()
	{
		// Builds the Quick File tab around the same two TextField objects that find fills and save
		// writes, so no data is copied between them.
		JPanel clientIDPanel = new JPanel();
		clientIDPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

		clientIDPanel.add(quickFileClientID);

		JPanel clientContactIDPanel = new JPanel();
		clientContactIDPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

		clientContactIDPanel.add(quickFileClientContactID);

		// Labels and fields

		JPanel quickFileLabelsPanel = new JPanel();
		quickFileLabelsPanel.setLayout(new GridLayout(2, 0, 0, 7));

		quickFileLabelsPanel.add(new JLabel("Client ID: "));
		quickFileLabelsPanel.add(new JLabel("Client contact ID: "));

		JPanel quickFileFieldsPanel = new JPanel();
		quickFileFieldsPanel.setLayout(new GridLayout(2, 0, 0, 3));

		quickFileFieldsPanel.add(clientIDPanel);
		quickFileFieldsPanel.add(clientContactIDPanel);

		JPanel quickFileDetailsPanel = new JPanel();
		quickFileDetailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

		quickFileDetailsPanel.add(quickFileLabelsPanel);
		quickFileDetailsPanel.add(quickFileFieldsPanel);

		quickFileDetailsPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		return quickFileDetailsPanel;

	}

	// Set the letter salutation

	private void setLetterSalutation() throws Exception
	{
		// Rebuilds the letter salutation as "<salutation> <surname>" only when the selected
		// salutation or the surname differs from the stored row. A hand-edited letter salutation
		// therefore survives events that change neither. Example: stored Mr/Smith, user picks Dr,
		// giving "Dr Smith". With no stored row (customerID 0), both stored values stay "", so any
		// salutation or surname text rebuilds it. An empty salutation with surname Smith gives "
		// Smith".
		String currSalutation = "";
		String currSurname = "";

		String query =
			" select Salutation," +
			"        Surname " +
			"from   tblCustomer " +
			"where  ID = " + customerID;

		try
		{
			// Uses db_statement2 because find calls setSelectedItem, and so this method, while its
			// own db_statement result set is still open.
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement2", query);

			if (resultSet.next())
			{
				currSalutation = resultSet.getString(1);
				currSurname = resultSet.getString(2);

				// Null columns become "" so the equals tests below compare plain strings.
				if (currSalutation != null)
					currSalutation = currSalutation.trim();
				else
					currSalutation = "";

				if (currSurname != null)
					currSurname = currSurname.trim();
				else
					currSurname = "";
			}

			resultSet.close();
		}
		catch (Exception ex)
		{
			throw ex;
		}

		// Rebuild the letter salutation if the salutation or surname differs from the saved record

		if (!((String) salutation.getSelectedItem()).equals(currSalutation) ||
			!surname.getText().equals(currSurname))
		{
			// Reached only when something differs. An unchanged salutation and surname leave
			// whatever letter salutation is already in the field.
			letterSalutation.setText((String) salutation.getSelectedItem() + " " + surname.getText());
		}
	}

	/**
	    Email the customer.
	*/

	private void emailCustomer() throws Exception
	{
		// Lets the owner persist pending edits before the dialog is seeded with customerID.
		actionSave();

		String emailName = "";
		String emailAddress = "";

		// Outlook is used only when Params.useOutlookEmail is set and both creating the connection
		// and reading the current user succeed; any exception falls back to the non-Outlook path.
		boolean useOutlook = true;

		// Can we use Outlook mail directly ?

		if (Params.useOutlookEmail)
		{
			try
			{
				// The Outlook connection is created once and cached in Params for later emails.
				if (Params.outlookApplication == null) Params.outlookApplication = new Outlook();

				emailName = Params.outlookApplication.getCurrentUser().getName();
				emailAddress = Params.outlookApplication.getCurrentUser().getName();
			}

			catch (Exception ex)
			{
				useOutlook = false;
			}
		}
		else
			useOutlook = false;

		String emailMessage = "";

		// The message opens "Dear <letter salutation>" only when a letter salutation exists;
		// otherwise it starts empty.
		if (!letterSalutation.getText().equals("")) emailMessage = "Dear " + letterSalutation.getText();

		// this. is required because the local emailAddress holds the sender and shadows the field.
		String emailTo = this.emailAddress.getText(); // Address of customer

		EmailParameterDialog emailParameterDialog = new EmailParameterDialog(this, useOutlook);
		emailParameterDialog.setCustomerID(customerID);
		emailParameterDialog.setJobID(jobID);
		emailParameterDialog.setAppointmentID(appointmentID);
		emailParameterDialog.setFromName(emailName);
		emailParameterDialog.setFromList(emailAddress);
		emailParameterDialog.setToList(emailTo);
		emailParameterDialog.setMessage(emailMessage);
		// getParameters is called last, after every setter, so the dialog opens already filled in.
		emailParameterDialog.getParameters();
	}

	/**
	    Print a letter to the customer.
	*/

	private void customerLetter() throws Exception
	{
		// Builds the HTML start of a letter: a paragraph with the name and address, a paragraph
		// with today's date, a "Dear ..." line and an empty paragraph for the body. LetterDialog
		// then receives it through setMessage.
		actionSave();

		String line1 = "";
		String line2 = "";
		String line3 = "";
		String town = "";
		String county = "";
		String postcode = "";
		String country = "";

		// Each getAddress() call reads the address subpanel again; any part may be null.
		line1 = customerAddress.getAddress().getLine1();
		line2 = customerAddress.getAddress().getLine2();
		line3 = customerAddress.getAddress().getLine3();
		town = customerAddress.getAddress().getTown();
		county = customerAddress.getAddress().getCounty();
		postcode = customerAddress.getAddress().getPostcode();
		country = customerAddress.getAddress().getCountry();

		// line1 gets no "<br>" prefix because the name paragraph already puts "<br>" between the
		// name and the address. Null parts are passed to Params.formatAddress unchanged.
		if (line1 != null)
			line1 = line1.trim();

		// Every non-null part after line1 is prefixed with "<br>" so it starts a new line in the
		// HTML letter.
		if (line2 != null)
			line2 = "<br>" + line2.trim();

		if (line3 != null)
			line3 = "<br>" + line3.trim();

		if (town != null)
			town = "<br>" + town.trim();

		if (county != null)
			county = "<br>" + county.trim();

		if (postcode != null)
			postcode = "<br>" + postcode.trim();

		if (country != null)
			country = "<br>" + country.trim();

		// Uses the same formatting as getName, so the letter and the QuickFile record show the
		// name identically.
		String customerName =
			Params.formatName(
				(String) salutation.getSelectedItem(),
				forenames.getText(),
				surname.getText());

		String customerAddress =
			Params.formatAddress(
				line1,
				line2,
				line3,
				town,
				county,
				postcode,
				country);

		String today = "";

		// Full weekday name, two-digit day, full month name and four-digit year, taken from
		// Params.getCurrentDate rather than the system clock directly.
		SimpleDateFormat todayFormat = new SimpleDateFormat("EEEE, dd MMMM yyyy");

		today = todayFormat.format(Params.getCurrentDate().getTime());

		String letterText =
			"<p>" + customerName + "<br>" + customerAddress + "</p>" +
			"<p>" + today + "</p>" +
			"<p>Dear " + letterSalutation.getText() + "</p>" +
			"<p></p>";

		// The dialog is given this panel along with the customer, job and appointment IDs;
		// createLetter runs only after the text is set.
		LetterDialog letter = new LetterDialog(this);

		letter.setCustomerID(customerID);
		letter.setJobID(jobID);
		letter.setAppointmentID(appointmentID);
		letter.setMessage(letterText);

		letter.createLetter();
	}

	/**
	    Create an address label for the customer.
	*/

	private void addressLabel() throws Exception
	{
		// Same address assembly as customerLetter, but with "\n" separators, because the label
		// takes plain text rather than HTML.
		actionSave();

		String line1 = "";
		String line2 = "";
		String line3 = "";
		String town = "";
		String county = "";
		String postcode = "";
		String country = "";

		line1 = customerAddress.getAddress().getLine1();
		line2 = customerAddress.getAddress().getLine2();
		line3 = customerAddress.getAddress().getLine3();
		town = customerAddress.getAddress().getTown();
		county = customerAddress.getAddress().getCounty();
		postcode = customerAddress.getAddress().getPostcode();
		country = customerAddress.getAddress().getCountry();

		if (line1 != null)
			line1 = line1.trim();

		// Each non-null part after line1 starts on its own line of the label.
		if (line2 != null)
			line2 = "\n" + line2.trim();

		if (line3 != null)
			line3 = "\n" + line3.trim();

		if (town != null)
			town = "\n" + town.trim();

		if (county != null)
			county = "\n" + county.trim();

		if (postcode != null)
			postcode = "\n" + postcode.trim();

		if (country != null)
			country = "\n" + country.trim();

		String customerName = Params.formatName((String) salutation.getSelectedItem(),
												forenames.getText(),
												surname.getText());

		String customerAddress = Params.formatAddress(line1, line2, line3, town, county, postcode, country);

		// Label text is the formatted name, a newline, then the address lines.
		new AddressLabel(customerName + "\n" + customerAddress, this, parentFrame);
	}

	/**
	    Save parameters from sending an email to the customer.
		@param parameters the parameters.
		@exception Exception on error.
	*/

	public void sendEmail(SendEmailParameters parameters) throws Exception
	{
		// Sends the email and then records it. Null parameters do nothing. Every null string
		// becomes "", so neither the send calls nor emailSent receive null text. If sending
		// throws, nothing is recorded and no confirmation is shown.
		if (parameters == null) return;

		String emailFromName = null;
		String emailFromList = null;
		String emailToList = null;
		String emailCCList = null;
		String emailBCCList = null;
		String emailSubject = null;

		String emailMessage = null;

		// Raw Vector handed on to emailSent, which reads each element as a File, so the parameters
		// must supply File elements only.
		Vector emailAttachments = null;

		int importanceType = 0;

		String standardLetterName = "";

		boolean useOutlook = false;

		Dispatch outlookAccount = null;

		// Get the parameters

		emailFromName = parameters.getFromName();
		emailFromList = parameters.getFromList();
		emailToList = parameters.getToList();
		emailCCList = parameters.getCCList();
		emailBCCList = parameters.getBCCList();
		emailSubject = parameters.getSubject();
		emailMessage = parameters.getMessage();
		emailAttachments = parameters.getAttachments();
		importanceType = parameters.getImportanceType();
		standardLetterName = parameters.getStandardLetterName();
		// The Outlook choice comes from the parameters, not from the check made in emailCustomer.
		useOutlook = parameters.getUseOutlook();
		outlookAccount = parameters.getOutlookAccount();

		if (emailFromName == null) emailFromName = "";
		if (emailFromList == null) emailFromList = "";
		if (emailToList == null) emailToList = "";
		if (emailCCList == null) emailCCList = "";
		if (emailBCCList == null) emailBCCList = "";
		if (emailSubject == null) emailSubject = "";
		if (emailMessage == null) emailMessage = "";

		if (useOutlook)
		{
			// The attachment-free Outlook overload is used for both a null vector and an empty
			// one.
			if (emailAttachments == null ||
				emailAttachments.isEmpty())
			{
				SendEmail.sendOutlookMsg(
					emailToList,
					emailCCList,
					emailBCCList,
					emailSubject,
					emailMessage,
					importanceType,
					outlookAccount,
					false);
			}
			else
			{
				SendEmail.sendOutlookMsg(
					emailToList,
					emailCCList,
					emailBCCList,
					emailSubject,
					emailMessage,
					emailAttachments,
					importanceType,
					outlookAccount,
					false);
			}
		}

		else
		{
			// The non-Outlook path receives the attachment vector as is, including null.
			SendEmail.sendEmail(
				emailToList,
				emailCCList,
				emailBCCList,
				emailSubject,
				emailMessage,
				emailAttachments);
		}

		// Save the email details in tblEmail

		emailSent(
			emailToList,
			emailCCList,
			emailBCCList,
			emailFromList,
			emailSubject,
			emailMessage,
			emailAttachments,
			importanceType,
			standardLetterName);

		// Shown only after both the send and the database record succeeded.
		JOptionPane.showMessageDialog(parentFrame,
									  "The email has been sent",
									  "Email",
									  JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	    Save the email details in tblEmail.
		@param emailToList is the To list for the email.
		@param emailCCList is the CC list for the email.
		@param emailBCCList is the BCC list for the email.
		@param emailFromList is the From list for the email.
		@param emailSubject is the subject for the email.
		@param emailMessage is the message for the email.
		@param emailAttachments is the list of attachment files for the email.
		@param emailImportance is the importance level for the email.
		@param standardLetterName is the name of the standard letter, if one was used
		to create the email, or an empty string.
		@exception Exception on error.
	*/

	public void emailSent(
		String emailToList,
		String emailCCList,
		String emailBCCList,
		String emailFromList,
		String emailSubject,
		String emailMessage,
		Vector<File> emailAttachments,
		int emailImportance,
		String standardLetterName)
		throws Exception
	{
		// Records a sent email. Each non-null string is turned into a quoted SQL literal; a null
		// one is concatenated as the SQL keyword null. Inside one "db" transaction it inserts the
		// tblEmail row, copies attachments and adds their rows, inserts a contact history row, and
		// then commits and refreshes the history tab. Any failure rolls back "db" and rethrows the
		// original exception.
		String saveStatement = "";

		// Format the email strings as SQL strings

		if (emailFromList != null)
			emailFromList = "'" + StringManager.SQLStringFormat(emailFromList) + "'";

		if (emailToList != null)
			emailToList = "'" + StringManager.SQLStringFormat(emailToList) + "'";

		if (emailCCList != null)
			emailCCList = "'" + StringManager.SQLStringFormat(emailCCList) + "'";

		if (emailBCCList != null)
			emailBCCList = "'" + StringManager.SQLStringFormat(emailBCCList) + "'";

		if (emailSubject != null)
			emailSubject = "'" + StringManager.SQLStringFormat(emailSubject) + "'";

		if (emailMessage != null)
			emailMessage = "'" + StringManager.SQLStringFormat(emailMessage) + "'";

		// The flag is 'T' only when there is at least one attachment; a null or empty vector gives
		// 'F'.
		String attachments = "'F'";

		if (emailAttachments != null && !emailAttachments.isEmpty())
			attachments = "'T'";

		// Get the date and time the email was sent

		LightDateTimeField emailSentDate = new LightDateTimeField();

		// The send time is formatted with the database date-time format, so getDBDateTime can be
		// placed directly in both inserts below.
		emailSentDate.setDisplayFormat(Params.dateTimeFormat,
									   Params.dateDelimiter,
									   Params.timeDelimiter,
									   Params.dateTimeDBFormat);

		emailSentDate.setDateTime(Params.getCurrentTime());

		try
		{
			// The new email ID is used as the tblEmail key, as the attachment directory name and
			// as the EmailID link in contact history.
			long emailID = IDGenerator.getID("tblEmail", "ID");

			saveStatement =
				" insert into tblEmail" +
				"\t(ID," +
				"\t FromList," +
				"\t ToList," +
				"\t CCList," +
				"\t BCCList," +
				"\t Subject," +
				"\t SentReceivedDate," +
				"\t MessageContentType," +
				"\t Attachments," +
				"\t Importance," +
				"\t MessageText) values (" +
				emailID + "," +
				emailFromList + "," +
				emailToList + "," +
				emailCCList + "," +
				emailBCCList + "," +
				emailSubject + "," +
				emailSentDate.getDBDateTime() + "," +
				"'text/html'," +
				attachments + "," +
				emailImportance + "," +
				emailMessage + ")";

			// Runs on the "db" connection and becomes permanent only with the commit at the end of
			// this try block.
			DatabaseManager.executeUpdate("db_statement", saveStatement);

			// Copy the attached files to the attachment directory
			// and save a row in the tblEmailAttachment table

			if (emailAttachments != null && !emailAttachments.isEmpty())
			{
				// Create a new directory for the files

				File directory = new File(Params.attachmentDirectory, "" + emailID);

				// Each email gets its own directory, <attachmentDirectory>/<emailID>, so
				// attachments of different emails cannot collide.
				FileManager.createDirectory(directory);

				// Copy each file to the directory

				for (int i = 0; i < emailAttachments.size(); i++)
				{
					// Files keep their own names inside the directory, so two attachments with the
					// same file name map to the same target path.
					File emailAttachment = emailAttachments.elementAt(i);

					File attachmentFile = new File(directory, emailAttachment.getName());

					FileManager.copyFile(emailAttachment, attachmentFile);

					// Attachment IDs run from 1 in vector order; three files get IDs 1, 2 and 3
					// under the same EmailID.
					int attachmentID = i + 1;

					// The stored Filename is the path of the copy, not of the source file;
					// deleteCustomer later reads it back to delete that file.
					saveStatement =
						" insert into tblEmailAttachment" +
						"\t(EmailID," +
						"\t AttachmentID," +
						"\t Filename) values (" +
						emailID + "," +
						attachmentID + "," +
						"'" + StringManager.SQLStringFormat(StringManager.slashStringFormat(attachmentFile.getPath())) + "')";

					DatabaseManager.executeUpdate("db_statement", saveStatement);
				}
			}

			// Create a contact history record

			int ID = getContactHistoryID();

			// emailSubject already holds its quoted SQL form here. A subject of Quote therefore
			// gives the note "Email sent to the customer\nSubject: 'Quote'", quotes included.
			String notes = "";

			// A standard letter name, when given, is put in front of the note text.
			if (standardLetterName != null && !standardLetterName.equals(""))
				notes = standardLetterName + " email sent to the customer\nSubject: " + emailSubject;

			else
				notes = "Email sent to the customer\nSubject: " + emailSubject;

			// The whole note, line break included, is quoted as one SQL literal.
			notes = "'" + StringManager.SQLStringFormat(notes) + "'";

			// The row links to the email through EmailID and uses the next per-customer history
			// ID.
			saveStatement =
				" insert into tblContactHistory" +
				"\t(CustomerID," +
				"\t ID," +
				"\t ContactDateTime," +
				"\t ContactType," + // 1 email, 2 letter
				"\t MadeOrReceived," + // 1 made
				"\t UserID," +
				"\t ContactNotes," +
				"\t EmailID) values (" +
				customerID + "," +
				ID + "," +
				emailSentDate.getDBDateTime() + "," +
				1 + "," +
				1 + "," +
				"'" + Params.userID + "'," +
				notes + "," +
				emailID + ")";

			DatabaseManager.executeUpdate("db_statement", saveStatement);

			// A single commit covers the email, attachment and history rows. The history tab is
			// refreshed only after the commit, so it shows the new entry.
			DatabaseManager.commit("db");
			contactHistory.find(customerID);
		}
		catch (Exception ex)
		{
			try
			{
				// A failing rollback is ignored so that the original exception, not the rollback
				// error, reaches the caller.
				DatabaseManager.rollback("db");
			}
			catch (Exception ex1)
			{
			}

			throw ex;
		}
	}

	/**
	    Save a letter text string to the tblLetter table and create a contact history record.
		@param standardLetterName is the name of the standard letter used to create this letter, or an empty string.
		@param letterText is the letter text to save.
		@exception Exception on error.
	*/

	public void letterCreated(String standardLetterName, String letterText) throws Exception
	{
		// Same pattern as emailSent for a letter: insert the text into tblLetter, add a contact
		// history row of type 2 linked through LetterID, commit "db" and refresh the tab. On
		// failure it rolls back and rethrows. A null letterText is inserted as SQL null.
		String saveStatement = "";

		// Format the letter text string as an SQL string

		if (letterText != null)
			letterText = "'" + StringManager.SQLStringFormat(letterText) + "'";

		// Get the date and time the letter was sent

		LightDateTimeField contactDateTime = new LightDateTimeField();

		contactDateTime.setDisplayFormat(Params.dateTimeFormat,
										 Params.dateDelimiter,
										 Params.timeDelimiter,
										 Params.dateTimeDBFormat);

		contactDateTime.setDateTime(Params.getCurrentTime());

		try
		{
			// The new letter ID is both the tblLetter key and the LetterID stored in contact
			// history.
			long letterID = IDGenerator.getID("tblLetter", "ID");

			saveStatement =
				" insert into tblLetter" +
				"\t(ID," +
				"\t LetterText) values (" +
				letterID + "," +
				letterText + ")";

			DatabaseManager.executeUpdate("db_statement", saveStatement);

			// Create a contact history record

			int ID = getContactHistoryID();

			String notes = "";

			// With a standard letter name, the note reads "<name> letter sent to the customer";
			// otherwise a fixed note is stored.
			if (standardLetterName != null && !standardLetterName.equals(""))
				notes = "'" + StringManager.SQLStringFormat(standardLetterName + " letter sent to the customer") + "'";

			else
				notes = "'Letter sent to the customer'";

			saveStatement =
				" insert into tblContactHistory" +
				"\t(CustomerID," +
				"\t ID," +
				"\t ContactDateTime," +
				"\t ContactType," + // 1 email, 2 letter
				"\t MadeOrReceived," + // 1 made
				"\t UserID," +
				"\t ContactNotes," +
				"\t LetterID) values (" +
				customerID + "," +
				ID + "," +
				contactDateTime.getDBDateTime() + "," +
				2 + "," +
				1 + "," +
				"'" + Params.userID + "'," +
				notes + "," +
				letterID + ")";

			DatabaseManager.executeUpdate("db_statement", saveStatement);
			// The tblLetter and tblContactHistory inserts are committed together.
			DatabaseManager.commit("db");
			contactHistory.find(customerID);
		}
		catch (Exception ex)
		{
			try
			{
				DatabaseManager.rollback("db");
			}
			catch (Exception ex1)
			{
			}

			throw ex;
		}
	}

	/**
	 * Returns the next contact history ID for the current customer, computed as the highest
	 * existing ID plus one. Example: existing IDs 1, 2 and 5 give 6.
	 */
	private int getContactHistoryID() throws Exception
	{
		int contactHistoryID = 0;

		String query =
			" select max(ID) from" +
			"\t tblContactHistory" +
			" where" +
			"\t CustomerID = " + customerID;

		try
		{
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

			if (resultSet.next())
			{
				// With no rows, max(ID) is SQL null, which getInt reads as 0, so a customer's
				// first history entry gets 1.
				contactHistoryID = resultSet.getInt(1);
			}

			resultSet.close();
		}
		catch (Exception ex)
		{
			throw ex;
		}

		// IDs are numbered per customer; deleteCustomer likewise deletes history rows by
		// CustomerID together with ID.
		contactHistoryID++;

		return contactHistoryID;
	}

	// actionSave is called in the parent of this class to save any current data

	private void actionSave() throws Exception
	{
		// Calls the owner's public no-argument actionSave. Null parameter types and arguments mean
		// an empty list. An owner without the method raises NoSuchMethodException.
		try
		{
			Class[] parameterTypes = null;

			Object[] arguments = null;

			Method actionSaveMethod = parent.getClass().getMethod("actionSave", parameterTypes);

			actionSaveMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)
		{
			throw e;
		}
		catch (IllegalAccessException e)
		{
			throw e;
		}
		catch (InvocationTargetException e)
		{
			// Unwraps the exception thrown inside the owner's method, so the error dialogs show
			// its message rather than that of the reflection wrapper.
			throw (Exception) e.getCause();
		}
	}

	// previousRecord is called in the parent of this class to get the previous customer

	private void previousRecord() throws Exception
	{
		// Same reflective call as actionSave, for the owner's previousRecord.
		try
		{
			Class[] parameterTypes = null;

			Object[] arguments = null;

			Method previousRecordMethod = parent.getClass().getMethod("previousRecord", parameterTypes);

			previousRecordMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)
		{
			throw e;
		}
		catch (IllegalAccessException e)
		{
			throw e;
		}
		catch (InvocationTargetException e)
		{
			throw (Exception) e.getCause();
		}
	}

	// nextRecord is called in the parent of this class to get the next customer

	private void nextRecord() throws Exception
	{
		// Same reflective call as actionSave, for the owner's nextRecord.
		try
		{
			Class[] parameterTypes = null;

			Object[] arguments = null;

			Method nextRecordMethod = parent.getClass().getMethod("nextRecord", parameterTypes);

			nextRecordMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)
		{
			throw e;
		}
		catch (IllegalAccessException e)
		{
			throw e;
		}
		catch (InvocationTargetException e)
		{
			throw (Exception) e.getCause();
		}
	}

	// customerChosen is called in the parent of this class when a customer has been chosen

	private void customerChosen() throws Exception
	{
		// Same reflective call as actionSave, for the owner's customerChosen; used by showCustomer
		// after a customer is loaded.
		try
		{
			Class[] parameterTypes = null;

			Object[] arguments = null;

			Method customerChosenMethod = parent.getClass().getMethod("customerChosen", parameterTypes);

			customerChosenMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)
		{
			throw e;
		}
		catch (IllegalAccessException e)
		{
			throw e;
		}
		catch (InvocationTargetException e)
		{
			throw (Exception) e.getCause();
		}
	}

	/**
	    Create or update the QuickFile customer this customer corresponds to.
		@exception Exception on error.
	*/

	private void updateQuickFile() throws Exception
	{
		// Does nothing unless Params.enableQuickFile is set. save calls it after writing
		// tblCustomer and before committing "db", so an exception here rolls back the whole
		// customer save.
		if (!Params.enableQuickFile) return;

		// If the QuickFile details are blank, create the customer on QuickFile

		if (quickFileClientID.getText().equals(""))
		{
			String clientID = null;
			String clientContactID = null;
			String customerPhoneNumber = "";

			// The phone sent is the first non-empty of home, work and mobile; if all three are
			// empty, an empty string is sent.
			if (!phoneNumberHome.getText().equals(""))
				customerPhoneNumber = phoneNumberHome.getText();

			else if (!phoneNumberWork.getText().equals(""))
				customerPhoneNumber = phoneNumberWork.getText();

			else if (!mobileNumber.getText().equals(""))
				customerPhoneNumber = mobileNumber.getText();

			// getName() here is this class's override, giving the formatted customer name.
			String retVal = QuickFile.createCustomer(
				getAccountNumber(),
				getName(),
				customerAddress.getAddress().getLine1(),
				customerAddress.getAddress().getLine2(),
				customerAddress.getAddress().getLine3(),
				customerAddress.getAddress().getTown(),
				customerAddress.getAddress().getPostcode(),
				forenames.getText(),
				surname.getText(),
				customerPhoneNumber,
				emailAddress.getText());

			// If the retVal separator ("|") is present we have a client ID and a client contact ID,
			// otherwise retVal is taken as the client ID

			int idx = retVal.indexOf("|");

			// The returned value splits at the first "|". "A|B" gives client ID A and contact ID
			// B; "A|" gives contact ID "".
			if (idx >= 0)
			{
				clientID = retVal.substring(0, idx);
				clientContactID = retVal.substring(idx + 1);
			}
			else
			{
				// Without a separator the whole value is the client ID and the contact ID stays
				// null, which the update below writes as SQL null.
				clientID = retVal;
			}

			// Fields are updated before the database, so the screen shows the new IDs even though
			// tblCustomer keeps them only if save commits.
			if (clientID != null) quickFileClientID.setText(clientID);

			if (clientContactID != null) quickFileClientContactID.setText(clientContactID);

			// Update tblCustomer with the QuickFile details

			if (clientID != null)
				clientID = "'" + StringManager.SQLStringFormat(clientID) + "'";

			// A null ID is left unquoted and concatenates as the SQL keyword null.
			if (clientContactID != null)
				clientContactID = "'" + StringManager.SQLStringFormat(clientContactID) + "'";

			// The row already exists at this point, because save runs its insert or update before
			// calling this method.
			String saveStatement =
				" update tblCustomer set " +
				"   QuickFileClientID = " + clientID + "," +
				"        QuickFileClientContactID = " + clientContactID + " " +
				"where  ID = " + customerID;

			try
			{
				DatabaseManager.executeUpdate("db_statement", saveStatement);
			}
			catch (Exception ex)
			{
				throw ex;
			}
		}

		// Update the QuickFile customer

		else
		{
			String customerPhoneNumber = "";

			// Same phone choice as in the create branch.
			if (!phoneNumberHome.getText().equals(""))
				customerPhoneNumber = phoneNumberHome.getText();

			else if (!phoneNumberWork.getText().equals(""))
				customerPhoneNumber = phoneNumberWork.getText();

			else if (!mobileNumber.getText().equals(""))
				customerPhoneNumber = mobileNumber.getText();

			boolean updated =
				QuickFile.updateCustomer(
					quickFileClientID.getText(),
					quickFileClientContactID.getText(),
					getAccountNumber(),
					getName(),
					customerAddress.getAddress().getLine1(),
					customerAddress.getAddress().getLine2(),
					customerAddress.getAddress().getLine3(),
					customerAddress.getAddress().getTown(),
					customerAddress.getAddress().getPostcode(),
					forenames.getText(),
					surname.getText(),
					customerPhoneNumber,
					emailAddress.getText());

			// A false result from the update is turned into an exception, so save rolls back
			// instead of committing.
			if (!updated) throw new Exception("The customer record was not updated");
		}
	}

	/**
	    Checks that mandatory fields are present.
		@exception Exception if the mandatory fields are not present.
	*/

	public void checkMand() throws Exception
	{
		// Only a name that is empty in both forenames and surname fails; either one on its own is
		// enough.
		if (forenames.getText().equals("") &&
			surname.getText().equals(""))
		{
			// Focus is moved to the field before the throw, so the user lands on what needs
			// entering.
			forenames.requestFocus();
			throw new Exception("Enter a customer name");
		}

		Address address = customerAddress.getAddress();

		// The address fails only when all seven parts are null; a single non-null part passes.
		if (address.getLine1() == null &&
			address.getLine2() == null &&
			address.getLine3() == null &&
			address.getTown() == null &&
			address.getCounty() == null &&
			address.getPostcode() == null &&
			address.getCountry() == null)
		{
			customerAddress.requestFocus();
			throw new Exception("Enter an address");
		}
	}

	/**
	    Get an existing customer record.
	*/

	private void chooseACustomer()
	{
		// Opens a new chooser each time; the reference lets clear, find and save close it.
		chooseCustomer = new ChooseCustomer(this, parentFrame, false);
	}

	/**
	    Set the job ID.
		@param jobID the job ID.
	*/

	public void setJobID(long jobID)
	{
		this.jobID = jobID;
	}

	/**
	    Set the appointment ID.
		@param appointmentID the appointment ID.
	*/

	public void setAppointmentID(long appointmentID)
	{
		this.appointmentID = appointmentID;
	}

	/**
	    Set whether the components for this customer are updateable.
		@param updateable true for and editable customer, false otherwise.
	*/

	public void setUpdateable(boolean updateable)
	{
		// Toggles editing of every input and action button except the account number, which stays
		// read-only, and the previous/next buttons, which keep their own state. The change is
		// passed on to both subpanels.
		this.updateable = updateable;

		getCustomer.setEnabled(updateable);
		emailCustomer.setEnabled(updateable);
		customerLetter.setEnabled(updateable);
		addressLabel.setEnabled(updateable);

		salutation.setEnabled(updateable);
		forenames.setEditable(updateable);
		surname.setEditable(updateable);
		letterSalutation.setEditable(updateable);
		phoneNumberHome.setEditable(updateable);
		phoneNumberWork.setEditable(updateable);
		mobileNumber.setEditable(updateable);
		emailAddress.setEditable(updateable);
		quickFileClientID.setEditable(updateable);
		quickFileClientContactID.setEditable(updateable);

		customerAddress.setUpdateable(updateable);
		contactHistory.setUpdateable(updateable);
	}

	public void init()
	{
		// The subpanels are initialised before clear resets them and this panel's fields.
		customerAddress.init();
		contactHistory.init();

		clear();
		forenames.requestFocus();
	}

	/**
	    Clear the fields.
		Used when searching for a new customer.
	*/

	public void clear()
	{
		// Resets the panel to no customer. customerID is zeroed before the salutation selection
		// because the combo's action event runs setLetterSalutation, which then finds no row. That
		// event can refill the letter salutation from the old surname, which is why
		// letterSalutation is cleared afterwards.
		if (chooseCustomer != null) chooseCustomer.close();

		customerID = 0;
		accountNumber.setText("");
		salutation.setSelectedItem("");
		forenames.setText("");
		surname.setText("");
		// Must come after the salutation reset and the surname clear for the reason given above.
		letterSalutation.setText("");
		phoneNumberHome.setText("");
		phoneNumberWork.setText("");
		mobileNumber.setText("");
		emailAddress.setText("");
		quickFileClientID.setText("");
		quickFileClientContactID.setText("");

		customerAddressID = 0;
		customerAddress.clear();
		contactHistory.clear();

		// Both navigation buttons are disabled; the three-argument find enables them again after
		// calling clear.
		previous.setEnabled(false);
		next.setEnabled(false);

		foundCustomer = false;

		forenames.requestFocus();
	}

	/**
	    Prepare for a new customer.
		Used when an add is chosen.
	*/

	public void add()
	{
		// Identical to clear apart from a second focus request.
		clear();
		forenames.requestFocus();
	}

	/**
		Find and show a specified customer.
		@param customerID the ID of the customer to show.
	*/

	public void showCustomer(Long customerID)
	{
		// Unlike find(long), this does not clear the fields first. An ID with no row therefore
		// leaves the previous values on screen while foundCustomer becomes false. A null Long
		// fails on unboxing before the try.
		this.customerID = customerID;

		try
		{
			find();
			// The owner is told about the change only after find succeeded; an exception skips it.
			customerChosen();
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	    Find a record.
		@param customerID the customer ID to search for.
		@exception Exception on error.
	*/

	public void find(long customerID) throws Exception
	{
		// The fields are cleared first, so an ID with no row leaves an empty panel. clear also
		// disables previous and next.
		clear();
		this.customerID = customerID;
		find();
	}

	/**
	    Find a record.
		@param customerID the customer ID to search for.
		@param enablePrevious true if the previous record button should be enabled, otherwise false.
		@param enableNext true if the next record button should be enabled, otherwise false.
		@exception Exception on error.
	*/

	public void find(long customerID, boolean enablePrevious, boolean enableNext) throws Exception
	{
		clear();
		this.customerID = customerID;
		// Set after clear, which would otherwise leave both buttons disabled.
		previous.setEnabled(enablePrevious);
		next.setEnabled(enableNext);
		find();
	}

	/**
	    Find a record.
		@exception Exception on error.
	*/

	public void find() throws Exception
	{
		// Loads tblCustomer for customerID into the fields, trims non-empty values and selects the
		// salutation. Only when a row is found does it load the address and contact history.
		if (chooseCustomer != null) chooseCustomer.close();

		foundCustomer = false;

		String query =
			" select AccountNumber," +
			"\t Salutation," +
			"\t Forenames," +
			"\t Surname," +
			"\t LetterSalutation," +
			"\t AddressID," +
			"\t PhoneNumberHome," +
			"\t PhoneNumberWork," +
			"\t MobileNumber," +
			"\t EmailAddress," +
			"        QuickFileClientID," +
			"        QuickFileClientContactID " +
			"from\t tblCustomer " +
			"where\t ID = " + customerID;

		try
		{
			// This result set stays open until after setSelectedItem, which is why
			// setLetterSalutation queries through db_statement2.
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

			if (resultSet.next())
			{
				accountNumber.setText(resultSet.getString(1));
				String salutation = resultSet.getString(2);
				forenames.setText(resultSet.getString(3));
				surname.setText(resultSet.getString(4));
				letterSalutation.setText(resultSet.getString(5));

				// getLong reads a null AddressID as 0, which skips the address lookup below.
				customerAddressID = resultSet.getLong(6);

				phoneNumberHome.setText(resultSet.getString(7));
				phoneNumberWork.setText(resultSet.getString(8));
				mobileNumber.setText(resultSet.getString(9));
				emailAddress.setText(resultSet.getString(10));
				quickFileClientID.setText(resultSet.getString(11));
				quickFileClientContactID.setText(resultSet.getString(12));

				// Values are trimmed after they are set because the stored columns may carry
				// surrounding spaces.
				if (!accountNumber.getText().equals(""))
					accountNumber.setText(accountNumber.getText().trim());

				if (salutation != null)
					salutation = salutation.trim();

				else
					salutation = "";

				if (!forenames.getText().equals(""))
					forenames.setText(forenames.getText().trim());

				if (!surname.getText().equals(""))
					surname.setText(surname.getText().trim());

				if (!letterSalutation.getText().equals(""))
					letterSalutation.setText(letterSalutation.getText().trim());

				if (!phoneNumberHome.getText().equals(""))
					phoneNumberHome.setText(phoneNumberHome.getText().trim());

				if (!phoneNumberWork.getText().equals(""))
					phoneNumberWork.setText(phoneNumberWork.getText().trim());

				if (!mobileNumber.getText().equals(""))
					mobileNumber.setText(mobileNumber.getText().trim());

				if (!emailAddress.getText().equals(""))
					emailAddress.setText(emailAddress.getText().trim());

				if (!quickFileClientID.getText().equals(""))
					quickFileClientID.setText(quickFileClientID.getText().trim());

				if (!quickFileClientContactID.getText().equals(""))
					quickFileClientContactID.setText(quickFileClientContactID.getText().trim());

				// Selected after letterSalutation is loaded, so the action event finds the stored
				// salutation and surname unchanged and keeps the stored letter salutation. A
				// stored value that is not in the salutations list leaves the selection unchanged,
				// because the combo is not editable.
				this.salutation.setSelectedItem(salutation);

				foundCustomer = true;
			}

			resultSet.close();
		}
		catch (Exception ex)
		{
			throw ex;
		}

		// Find the Customer address details

		if (foundCustomer)
		{
			try
			{
				// With no address ID, the address subpanel keeps whatever it held before, which is
				// cleared content when a find(long) overload was used.
				if (customerAddressID > 0)
				{
					customerAddress.find(customerAddressID);
				}

				contactHistory.find(customerID);
				// The contact history is given the customer's email address after the tab has been
				// loaded.
				contactHistory.setContactEmailAddresses(emailAddress.getText());
			}
			catch (Exception ex)
			{
				throw ex;
			}
		}

		forenames.requestFocus();
	}

	/**
		Save the contents of the panel to the database.
		If no customer record exists for the customer ID create a new
		customer record, otherwise modify the existing
		customer record.
		@returns customerID the customer ID.
		@exception Exception on error.
		@see tblCustomer table
		@see tblAddress table
	*/

	public long save() throws Exception
	{
		// Validates the fields, decides between insert and update, and may warn about duplicates.
		// It saves the address first, then writes the customer row, the contact history and
		// QuickFile. "db" is committed, and "nextID_db2" as well for inserts, only when all of
		// these succeed. Returns the customer ID, which is new after an insert.
		if (chooseCustomer != null) chooseCustomer.close();

		// *****************************************************************************
		// First determine if we have to create a new customer record

		boolean insert = true;

		// Check that mandatory fields have been entered

		try
		{
			// Mandatory-field failures are thrown before any database work starts.
			checkMand();
		}
		catch (Exception me)
		{
			throw me;
		}

		// The select only tests whether the row exists. A new customer has customerID 0, so it is
		// inserted unless a row with ID 0 exists.
		String select = "select 0 from tblCustomer where ID = " + customerID;

		try
		{
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", select);

			// Any row found means the customer is updated rather than inserted.
			if (resultSet.next())
			{
				insert = false;
			}

			resultSet.close();
		}
		catch (Exception ex)
		{
			throw ex;
		}

		// Each local holds a quoted SQL literal, or null when its field is empty. null
		// concatenates as the SQL keyword null, so empty fields are stored as NULL.
		String accountNumber = null;
		String salutation = null;
		String forenames = null;
		String surname = null;
		String letterSalutation = null;
		String phoneNumberHome = null;
		String phoneNumberWork = null;
		String mobileNumber = null;
		String emailAddress = null;
		String quickFileClientID = null;
		String quickFileClientContactID = null;

		if (!this.accountNumber.getText().equals(""))
			accountNumber = "'" + StringManager.SQLStringFormat(this.accountNumber.getText()) + "'";

		// Index 0 is the empty salutation, which stays null.
		if (this.salutation.getSelectedIndex() > 0 && !((String) this.salutation.getSelectedItem()).equals(""))
			salutation = "'" + StringManager.SQLStringFormat((String) this.salutation.getSelectedItem()) + "'";

		if (!this.forenames.getText().equals(""))
			forenames = "'" + StringManager.SQLStringFormat(this.forenames.getText()) + "'";

		if (!this.surname.getText().equals(""))
			surname = "'" + StringManager.SQLStringFormat(this.surname.getText()) + "'";

		if (!this.letterSalutation.getText().equals(""))
			letterSalutation = "'" + StringManager.SQLStringFormat(this.letterSalutation.getText()) + "'";

		if (!this.phoneNumberHome.getText().equals(""))
			phoneNumberHome = "'" + StringManager.SQLStringFormat(this.phoneNumberHome.getText()) + "'";

		if (!this.phoneNumberWork.getText().equals(""))
			phoneNumberWork = "'" + StringManager.SQLStringFormat(this.phoneNumberWork.getText()) + "'";

		if (!this.mobileNumber.getText().equals(""))
			mobileNumber = "'" + StringManager.SQLStringFormat(this.mobileNumber.getText()) + "'";

		if (!this.emailAddress.getText().equals(""))
			emailAddress = "'" + StringManager.SQLStringFormat(this.emailAddress.getText()) + "'";

		if (!this.quickFileClientID.getText().equals(""))
			quickFileClientID = "'" + StringManager.SQLStringFormat(this.quickFileClientID.getText()) + "'";

		if (!this.quickFileClientContactID.getText().equals(""))
			quickFileClientContactID = "'" + StringManager.SQLStringFormat(this.quickFileClientContactID.getText()) + "'";

		String saveStatement = "";

		// If this is an insert, check to see if there is already a customer with the same surname and postcode

		if (insert && !this.surname.getText().equals("") && customerAddress.getAddress().getPostcode() != null
			&& !customerAddress.getAddress().getPostcode().equals(""))
		{
			// The duplicate check runs only for inserts with a non-empty surname and postcode.
			// surname is already a quoted literal at this point, so only the postcode needs
			// quoting here.
			String postcode = customerAddress.getAddress().getPostcode();

			if (postcode != null)
				postcode = "'" + StringManager.SQLStringFormat(postcode) + "'";

			boolean exists = false;

			// The where clause tests tblAddress.Postcode, so only customers whose address has this
			// postcode match, despite the left join.
			String query =
				" select 0 from" +
				"   tblCustomer left join tblAddress on" +
				"     tblAddress.ID = tblCustomer.AddressID" +
				" where" +
				"  tblCustomer.Surname = " + surname + " and" +
				"    tblAddress.Postcode = " + postcode;

			try
			{
				ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

				if (resultSet.next())
				{
					exists = true;
				}

				resultSet.close();
			}
			catch (Exception ex)
			{
				throw ex;
			}

			// Ask the user if they want to create a duplicate customer record

			if (exists)
			{
				String message =
					"You are about to create a duplicate customer record with a surname of " + this.surname.getText() +
					" and a post code of " + customerAddress.getAddress().getPostcode() + "\n" +
					"You should be able to choose this customer from a list, as they are already on the system\n" +
					" only click yes if you want to create a duplicate customer record with a surname of " + this.surname.getText() +
					" and a post code of " + customerAddress.getAddress().getPostcode() + "\n" +
					"Continue?";

				int option =
					JOptionPane.showConfirmDialog(
						parentFrame,
						message,
						"Warning",
						JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE);

				// Only an explicit No stops the save. Closing either dialog returns CLOSED_OPTION,
				// and the save carries on.
				if (option == JOptionPane.NO_OPTION)
					throw new Exception("Save aborted by user");

				else if (option == JOptionPane.YES_OPTION)
				{
					option =
						JOptionPane.showConfirmDialog(
							parentFrame,
							"ARE YOU SURE YOU WANT TO CREATE A DUPLICATE CUSTOMER RECORD?",
							"Warning",
							JOptionPane.YES_NO_OPTION,
							JOptionPane.QUESTION_MESSAGE);

					if (option == JOptionPane.NO_OPTION)
						throw new Exception("Save aborted by user");
				}
			}
		}

		// Save the customer address

		try
		{
			// The address is saved first so that its ID can go into the customer row; a failure
			// rolls back "db" before rethrowing.
			customerAddressID = customerAddress.save();
		}
		catch (Exception ex)
		{
			try
			{
				DatabaseManager.rollback("db");
			}
			catch (Exception ex1)
			{
			}

			throw ex;
		}

		if (insert)
		{
			// Get the customer ID

			try
			{
				// A new ID is taken only on insert; updates keep the loaded customerID.
				customerID = IDGenerator.getID("tblCustomer", "ID");

				// Get the customer account number

				if (this.accountNumber.getText().equals(""))
				{
					// A blank account number is replaced by the generated reference, left-padded
					// with zeros to six characters; reference 42 becomes "000042". The field is
					// updated as well, so the screen shows the new number.
					accountNumber =
						StringManager.padStringLeft("" + IDGenerator.getReference("tblCustomer", "AccountNumber"), 6, '0');

					this.accountNumber.setText(accountNumber);
					accountNumber = "'" + StringManager.SQLStringFormat(this.accountNumber.getText()) + "'";
				}

				// Create an email address if one has not been entered - use the customer account number

				if ((emailAddress == null) || emailAddress.equals(""))
				{
					// With no email entered, one is built from the account number and a fixed
					// domain, so every inserted customer has an email address.
					this.emailAddress.setText(this.accountNumber.getText() + "@gmail.com");
					emailAddress = "'" + StringManager.SQLStringFormat(this.emailAddress.getText()) + "'";
				}
			}
			catch (Exception ex)
			{
				try
				{
					// On an ID failure, both "db" and "nextID_db2" are rolled back and errors from
					// either rollback are ignored.
					DatabaseManager.rollback("db");
				}
				catch (Exception ex1)
				{
				}

				try
				{
					DatabaseManager.rollback("nextID_db2");
				}
				catch (Exception ex1)
				{
				}

				throw ex;
			}

			// The insert uses the values of the locals, which may have been replaced just above by
			// the generated account number and email.
			saveStatement =
				" insert into tblCustomer" +
				"\t(ID," +
				"    AccountNumber," +
				"\t Salutation," +
				"\t Forenames," +
				"\t Surname," +
				"\t LetterSalutation," +
				"\t AddressID," +
				"    PhoneNumberHome," +
				"    PhoneNumberWork," +
				"    MobileNumber," +
				"    EmailAddress," +
				"    QuickFileClientID," +
				"    QuickFileClientContactID) values (" +
				customerID + "," +
				accountNumber + "," +
				salutation + "," +
				forenames + "," +
				surname + "," +
				letterSalutation + "," +
				customerAddressID + "," +
				phoneNumberHome + "," +
				phoneNumberWork + "," +
				mobileNumber + "," +
				emailAddress + "," +
				quickFileClientID + "," +
				quickFileClientContactID + ")";
		}

		else
		{
			// **********************************************************************************
			// Update an existing customer record

			saveStatement =
				" update tblCustomer set " +
				"   AccountNumber = " + accountNumber + "," +
				"\t     Salutation = " + salutation + "," +
				"\t     Forenames = " + forenames + "," +
				"\t     Surname = " + surname + "," +
				"        LetterSalutation = " + letterSalutation + "," +
				"\t     AddressID = " + customerAddressID + "," +
				"        PhoneNumberHome = " + phoneNumberHome + "," +
				"        PhoneNumberWork = " + phoneNumberWork + "," +
				"        MobileNumber = " + mobileNumber + "," +
				"        EmailAddress = " + emailAddress + "," +
				"        QuickFileClientID = " + quickFileClientID + "," +
				"        QuickFileClientContactID = " + quickFileClientContactID + " " +
				"where  ID = " + customerID;
		}

		// Save the customer record

		try
		{
			// The customer row, the contact history save and the QuickFile update all run before
			// the commit, so a failure in any of them undoes the customer and address writes.
			DatabaseManager.executeUpdate("db_statement", saveStatement);
			contactHistory.save(customerID);
			updateQuickFile();

			DatabaseManager.commit("db");

			if (insert)
			{
				// "nextID_db2" is committed only for inserts, the same case in which the generated
				// IDs were taken.
				DatabaseManager.commit("nextID_db2");
			}
		}
		catch (Exception ex)
		{
			try
			{
				DatabaseManager.rollback("db");
			}
			catch (Exception ex1)
			{
			}

			if (insert)
			{
				try
				{
					// Rolled back only for inserts, matching the commit above.
					DatabaseManager.rollback("nextID_db2");
				}
				catch (Exception ex1)
				{
				}
			}

			throw ex;
		}

		// From now on, modified compares against the row just saved.
		foundCustomer = true;

		return customerID;
	}

	/**
	    Check if any of the fields have been modified since they were read from the database.
		@return true if modified, false otherwise or if the database read fails.
		@see tblCustomer table
	*/

	public boolean modified()
	{
		// Returns true when any field differs from the stored row or either subpanel reports a
		// change. For a customer not yet found, the stored values stay "", so any non-empty field
		// counts as modified. A query failure returns false. Stored values are trimmed and nulls
		// become "".
		boolean modifiedFlag = false;

		String accountNumber = "";
		String salutation = "";
		String forenames = "";
		String surname = "";
		String letterSalutation = "";
		String phoneNumberHome = "";
		String phoneNumberWork = "";
		String mobileNumber = "";
		String emailAddress = "";
		String quickFileClientID = "";
		String quickFileClientContactID = "";

		// If foundCustomer is true but the row is gone, the stored values stay "".
		if (foundCustomer)
		{
			String query =
				" select AccountNumber," +
				"\t     Salutation," +
				"\t     Forenames," +
				"\t     Surname," +
				"        LetterSalutation," +
				"        PhoneNumberHome," +
				"        PhoneNumberWork," +
				"        MobileNumber," +
				"        EmailAddress," +
				"        QuickFileClientID," +
				"        QuickFileClientContactID " +
				"from   tblCustomer " +
				"where  ID = " + customerID;

			try
			{
				ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

				if (resultSet.next())
				{
					accountNumber = resultSet.getString(1);
					salutation = resultSet.getString(2);
					forenames = resultSet.getString(3);
					surname = resultSet.getString(4);
					letterSalutation = resultSet.getString(5);
					phoneNumberHome = resultSet.getString(6);
					phoneNumberWork = resultSet.getString(7);
					mobileNumber = resultSet.getString(8);
					emailAddress = resultSet.getString(9);
					quickFileClientID = resultSet.getString(10);
					quickFileClientContactID = resultSet.getString(11);

					if (accountNumber != null)
						accountNumber = accountNumber.trim();

					else
						accountNumber = "";

					if (salutation != null)
						salutation = salutation.trim();

					else
						salutation = "";

					if (forenames != null)
						forenames = forenames.trim();

					else
						forenames = "";

					if (surname != null)
						surname = surname.trim();

					else
						surname = "";

					if (letterSalutation != null)
						letterSalutation = letterSalutation.trim();

					else
						letterSalutation = "";

					if (phoneNumberHome != null)
						phoneNumberHome = phoneNumberHome.trim();

					else
						phoneNumberHome = "";

					if (phoneNumberWork != null)
						phoneNumberWork = phoneNumberWork.trim();

					else
						phoneNumberWork = "";

					if (mobileNumber != null)
						mobileNumber = mobileNumber.trim();

					else
						mobileNumber = "";

					if (emailAddress != null)
						emailAddress = emailAddress.trim();

					else
						emailAddress = "";

					if (quickFileClientID != null)
						quickFileClientID = quickFileClientID.trim();

					else
						quickFileClientID = "";

					if (quickFileClientContactID != null)
						quickFileClientContactID = quickFileClientContactID.trim();

					else
						quickFileClientContactID = "";
				}

				resultSet.close();
			}
			catch (Exception ex)
			{
				return false;
			}
		}

		// A null selection is treated as the empty salutation.
		String sal = (String) this.salutation.getSelectedItem();

		if (sal == null) sal = "";

		// The account number is compared without trimming; find has already trimmed it when it was
		// loaded.
		if (!accountNumber.equals(this.accountNumber.getText())) modifiedFlag = true;

		if (!salutation.equals(sal)) modifiedFlag = true;

		// Field text is trimmed before comparing, so added surrounding spaces alone do not count
		// as a change.
		if (!forenames.equals(this.forenames.getText().trim())) modifiedFlag = true;

		if (!surname.equals(this.surname.getText().trim())) modifiedFlag = true;

		if (!letterSalutation.equals(this.letterSalutation.getText().trim())) modifiedFlag = true;

		if (!phoneNumberHome.equals(this.phoneNumberHome.getText().trim())) modifiedFlag = true;

		if (!phoneNumberWork.equals(this.phoneNumberWork.getText().trim())) modifiedFlag = true;

		if (!mobileNumber.equals(this.mobileNumber.getText().trim())) modifiedFlag = true;

		if (!emailAddress.equals(this.emailAddress.getText().trim())) modifiedFlag = true;

		if (!quickFileClientID.equals(this.quickFileClientID.getText().trim())) modifiedFlag = true;

		if (!quickFileClientContactID.equals(this.quickFileClientContactID.getText().trim())) modifiedFlag = true;

		// Both subpanels are always asked, even when a field has already differed.
		if (customerAddress.modified()) modifiedFlag = true;

		if (contactHistory.modified()) modifiedFlag = true;

		return modifiedFlag;
	}

	/**
	 * @see java.awt.Component#addKeyListener(java.awt.event.KeyListener)
	 */

	@Override
	public void addKeyListener(KeyListener l)
	{
		// Registers the listener on each input field and both subpanels instead of on the panel
		// itself; super is not called, so the panel receives no key events of its own.
		accountNumber.addKeyListener(l);
		salutation.addKeyListener(l);
		forenames.addKeyListener(l);
		surname.addKeyListener(l);
		letterSalutation.addKeyListener(l);
		phoneNumberHome.addKeyListener(l);
		phoneNumberWork.addKeyListener(l);
		mobileNumber.addKeyListener(l);
		emailAddress.addKeyListener(l);
		customerAddress.addKeyListener(l);
		contactHistory.addKeyListener(l);
		quickFileClientID.addKeyListener(l);
		quickFileClientContactID.addKeyListener(l);
	}

	public long getCustomerID()
	{
		return customerID;
	}

	public String getAccountNumber()
	{
		return accountNumber.getText();
	}

	@Override
	public String getName()
	{
		// Overrides Component.getName to return the formatted customer name; updateQuickFile sends
		// this value to QuickFile.
		return Params.formatName(
			(String) salutation.getSelectedItem(),
			forenames.getText(),
			surname.getText());
	}

	public Address getAddress()
	{
		// Returns the address currently held by the subpanel, not a value read from the database.
		return customerAddress.getAddress();
	}

	public String getPhoneNumberHome()
	{
		return phoneNumberHome.getText();
	}

	public String getPhoneNumberWork()
	{
		return phoneNumberWork.getText();
	}

	public String getMobileNumber()
	{
		return mobileNumber.getText();
	}

	public String getEmailAddress()
	{
		return emailAddress.getText();
	}

	/**
	    Enable the get customer button.
		@param enabled true to enable the button, false to hide it.
	*/

	public void enableGetCustomer(boolean enabled)
	{
		// Hides the Choose button rather than disabling it; this matters only when the button was
		// added in setupPanel.
		getCustomer.setVisible(enabled);
	}

	/**
	    Get the QuickFile client ID.
		@return the QuickFile client ID.
	*/

	public String getQuickFileClientID()
	{
		return quickFileClientID.getText();
	}

	/**
	    Refresh the contact history.
	*/

	public void refreshContactHistory()
	{
		// Reloads the history tab for the current customerID.
		contactHistory.find(customerID);
	}

	/**
	    Delete a customer.
		@param customerID is the customer ID of the customer to delete.
		@exception Exception on error.
	*/

	public static void deleteCustomer(long customerID) throws Exception
	{
		// Deletes a customer outside any panel. It refuses when any tblJob row refers to the
		// customer. Otherwise it deletes each contact history entry with its email, attachment
		// rows and files or its letter, then the address, the customer row and finally the
		// QuickFile client. Each failure is rethrown; this method never commits or rolls back "db"
		// itself.
		String query = "";
		String query2 = "";
		String query3 = "";
		String delete = "";

		Vector<File> attachmentFiles = new Vector<File>();

		String customerName = "";

		String quickFileClientID = "";

		// Get the customer name, for messages

		query =
			" select Salutation," +
			"\t Forenames," +
			"\t Surname," +
			"        QuickFileClientID " +
			"from\t tblCustomer " +
			"where  ID = " + customerID;

		try
		{
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

			if (resultSet.next())
			{
				String salutation = resultSet.getString(1);
				String forenames = resultSet.getString(2);
				String surname = resultSet.getString(3);
				quickFileClientID = resultSet.getString(4);

				if (salutation != null) salutation = salutation.trim();
				if (forenames != null) forenames = forenames.trim();
				if (surname != null) surname = surname.trim();
				if (quickFileClientID != null) quickFileClientID = quickFileClientID.trim();

				// The name is used only in the job message; if no row exists, it stays "" and the
				// message shows ''.
				customerName = Params.formatName(salutation, forenames, surname);
			}

			resultSet.close();
		}
		catch (Exception ex)
		{
			throw ex;
		}

		// Check if the customer has been assigned to a job

		boolean assigned = false;

		query =
			" select 0 from" +
			"   tblJob" +
			" where" +
			"  CustomerID = " + customerID;

		try
		{
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

			if (resultSet.next())
			{
				assigned = true;
			}

			resultSet.close();
		}
		catch (Exception ex)
		{
			throw ex;
		}

		// The check happens before any delete, so a customer on a job is left untouched.
		if (assigned)
			throw new Exception("Customer '" + customerName + "' has been assigned to one or more job(s)");

		try
		{
			// Delete the contact history entries, as well as the corresponding emails,
			// email attachments (rows and files) and letters

			query3 =
				" select ID," +
				"\t ContactType," +
				"\t EmailID," +
				"\t LetterID " +
				"from   tblContactHistory " +
				"where  CustomerID = " + customerID;

			// The history rows are read through db_statement3 so that the attachment query on
			// db_statement2 and the deletes on db_statement do not disturb this loop.
			ResultSet resultSet3 = DatabaseManager.executeQuery("db_statement3", query3);

			while (resultSet3.next())
			{
				int contactHistoryID = resultSet3.getInt(1);
				int contactType = resultSet3.getInt(2);
				long emailID = resultSet3.getLong(3);
				long letterID = resultSet3.getLong(4);

				// Delete an email

				if (contactType == 1)
				{
					// A new vector for each email means only that email's files are deleted below.
					attachmentFiles = new Vector<File>();

					query2 =
						" select AttachmentID," +
						"\t Filename " +
						"from   tblEmailAttachment " +
						"where  EmailID = " + emailID;

					// Each attachment row is deleted as it is read, and its stored path is kept
					// for deleting the file.
					ResultSet resultSet2 = DatabaseManager.executeQuery("db_statement2", query2);

					while (resultSet2.next())
					{
						int attachmentID = resultSet2.getInt(1);
						String filename = resultSet2.getString(2);

						// Remove the attachment row

						delete =
							" delete from tblEmailAttachment where" +
							"  EmailID = " + emailID + " and" +
							"    AttachmentID = " + attachmentID;

						DatabaseManager.executeUpdate("db_statement", delete);

						// A null Filename deletes the row without recording a file.
						if (filename != null)
						{
							File attachmentFile = new File(filename.trim());
							attachmentFiles.addElement(attachmentFile);
						}
					}

					resultSet2.close();

					// The email row is deleted after its attachment rows.
					delete = " delete from tblEmail where  ID = " + emailID;

					DatabaseManager.executeUpdate("db_statement", delete);

					// Delete the attachment files

					for (int i = 0; i < attachmentFiles.size(); i++)
					{
						File attachmentFile = attachmentFiles.elementAt(i);

						// The result of delete() is not checked, so a missing file does not stop
						// the deletion.
						attachmentFile.delete();
					}

					// Add the email directory to tempFiles for later deletion

					File directory = new File(Params.attachmentDirectory, "" + emailID);

					// The email's directory is not removed here; it is queued in Params.tempFiles.
					Params.tempFiles.addElement(directory);
				}

				// Delete a letter

				if (contactType == 2)
				{
					// Letters are deleted by the LetterID stored in the history row.
					delete = " delete from tblLetter where  ID = " + letterID;

					DatabaseManager.executeUpdate("db_statement", delete);
				}

				// Delete the contact history

				delete =
					" delete from tblContactHistory where" +
					"  CustomerID = " + customerID + " and" +
					"    ID = " + contactHistoryID;

				// Each history row is deleted by CustomerID together with ID, matching the
				// per-customer numbering of getContactHistoryID.
				DatabaseManager.executeUpdate("db_statement", delete);
			}

			resultSet3.close();

			// Delete the address

			long addressID = 0;

			// The address ID is read before the customer row is deleted, since that row is its
			// only reference.
			query =
				" select AddressID " +
				"from   tblCustomer " +
				"where  ID = " + customerID;

			// If the customer row does not exist, addressID stays 0 and the address delete targets
			// ID 0.
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement2", query);

			if (resultSet.next())
			{
				addressID = resultSet.getLong(1);
			}

			resultSet.close();

			delete = " delete from tblAddress where  ID = " + addressID;

			DatabaseManager.executeUpdate("db_statement", delete);

			// Delete the customer

			delete = " delete from tblCustomer where  ID = " + customerID;

			// The customer row goes last among the local deletes, after every row that refers to
			// it.
			DatabaseManager.executeUpdate("db_statement", delete);

			// Delete the QuickFile customer

			if (Params.enableQuickFile && quickFileClientID != null && !quickFileClientID.equals(""))
			{
				// The QuickFile client is deleted only after every local delete has succeeded, and
				// only when QuickFile is enabled and a client ID is stored.
				QuickFile.deleteCustomer(quickFileClientID);
			}
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	/**
	    The dialog displayed by this class is closing.
	*/

	public void dialogClosed()
	{
		// Returns keyboard focus to this panel when a dialog it opened closes.
		requestFocus();
	}
}

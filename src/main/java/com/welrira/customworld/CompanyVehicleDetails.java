/*
 * Presents one company vehicle record as an editable Swing form, paired with a mileage sub-panel,
 * and moves it to and from the tblCompanyVehicle table. find loads a row by ID into the widgets
 * and then has the mileage panel load its entries. save first asks modified whether anything
 * differs from the stored row, then chooses between an insert with a freshly generated ID and an
 * update, and finally saves the mileage panel under that ID. The record ID and the found flag are
 * the shared state linking these steps: clear resets both, while find and save set them. The
 * document buttons only hold file paths in memory until the next save writes them out.
 */
package com.welrira.customworld;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextField;
import com.welrira.utils.StringManager;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.io.File;
import java.sql.ResultSet;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * The form state lives in the widgets themselves; the only non-visual state is the record ID, the
 * two document paths and the found flag, and every public method reads or resets those together
 * with the matching calls on the mileage panel.
 */
class CompanyVehicleDetails extends JPanel
{
	private Object parent;
	/**
	 * Owner window for the file choosers and error dialogs opened from this panel, and also handed
	 * to the mileage panel when it is created.
	 */
	private JFrame parentFrame;

	/**
	 * ID of the record being shown, 0 after clear. save looks this ID up to decide between insert
	 * and update, and replaces it with a generated one when it inserts.
	 */
	private long companyVehicleID;

	private TextField vehicleMake;
	private TextField vehicleModel;
	private TextField registrationNumber;
	private TextField colour;
	private JDatePicker dateOfPurchase;
	private AmountField purchasePrice;
	private NumberField mileage;
	private NumberField serviceInterval;
	private JDatePicker motExpiryDate;
	private JDatePicker taxExpiryDate;
	private JDatePicker nextServiceDate;
	private JButton chooseRegistrationDocument = new JButton("Choose");
	private JButton viewRegistrationDocument = new JButton("View");
	private JButton chooseMOTCertificate = new JButton("Choose");
	private JButton viewMOTCertificate = new JButton("View");

	/**
	 * Paths of the attached documents, empty when none is attached. Only the choose buttons, find
	 * and clear change them, and none of these leaves them null; they reach the database only
	 * through save.
	 */
	private String registrationDocumentFilename = "";
	private String motCertificateFilename = "";

	/**
	 * Mileage sub-panel; its clear, find, save and modified are called from the matching methods
	 * here, so the two panels behave as one record.
	 */
	private CompanyVehicleMileage companyVehicleMileage;

	/**
	 * True once the current ID has been loaded by find or written by save. modified reads the
	 * stored row only when this is set; otherwise it compares the form against empty defaults.
	 */
	private boolean foundCompanyVehicle = false;

	CompanyVehicleDetails(Object parent, JFrame parentFrame)
	{
		//////////////////////////////////
		// Initialise
		//////////////////////////////////
		this.parent = parent;
		this.parentFrame = parentFrame;

		// Must be created before setupPanel runs, because setupPanel gives it a border and adds it
		// to this panel's layout, which would fail on a null field.
		companyVehicleMileage = new CompanyVehicleMileage(this, this.parentFrame);

		//////////////////////////////////
		// Setup panel
		//////////////////////////////////
		setupPanel();
	}

	/**
	 * Builds every widget and lays them out as two parallel 14-row grids, labels on the left and
	 * fields on the right, with the mileage panel beside them. Row N of one grid pairs with row N
	 * of the other purely by position, so adding or removing a row means changing both grids and
	 * both row counts.
	 */
	private void setupPanel()
	{
		//////////////////////////////////
		// Create text fields etc.
		//////////////////////////////////
		vehicleMake = new TextField(25);
		vehicleModel = new TextField(25);
		registrationNumber = new TextField(15);
		colour = new TextField(20);
		purchasePrice = new AmountField(8);
		mileage = new NumberField(6);
		serviceInterval = new NumberField(6);
		
		// Each date picker overrides commitEdit so a partial entry is completed from the current
		// date: typing only a day, say 15, has the month and year filled from
		// Params.getCurrentDate before the picker commits, giving the 15th of the current month
		// and year.
		dateOfPurchase = new JDatePicker()
		{
			public void commitEdit()
			{
				//////////////////////////////////
				// If the month and year are not already set, then set them to the current month and year
				//////////////////////////////////
				if (!dateModel.isSet(Calendar.MONTH))
				{
					// A failure to read the current date is swallowed, leaving the month unset,
					// and super.commitEdit then handles the entry as typed.
					try 
					{ 
						Calendar c = Params.getCurrentDate();
						dateModel.set(Calendar.MONTH, c.get(Calendar.MONTH));
					}
					catch (Exception e) { }
				}
				if (!dateModel.isSet(Calendar.YEAR))
				{
					try 
					{ 
						Calendar c = Params.getCurrentDate();
						dateModel.set(Calendar.YEAR, c.get(Calendar.YEAR));
					}
					catch (Exception e) { }
				}
				// Called only after any missing month and year have been filled in, so the picker
				// commits the completed date.
				super.commitEdit();
			}
		};
		// A fixed preferred size sets the width the picker gets inside the left-aligned flow panel
		// it is placed in.
		dateOfPurchase.setPreferredSize(new Dimension(100, 20));
		dateOfPurchase.setEditable(true);

		// Same month-and-year completion as the purchase date picker; the four pickers each carry
		// their own copy, so a change to the rule has to be made in all four.
		motExpiryDate = new JDatePicker()
		{
			public void commitEdit()
			{
				//////////////////////////////////
				// If the month and year are not already set, then set them to the current month and year
				//////////////////////////////////
				if (!dateModel.isSet(Calendar.MONTH))
				{
					try 
					{ 
						Calendar c = Params.getCurrentDate();
						dateModel.set(Calendar.MONTH, c.get(Calendar.MONTH));
					}
					catch (Exception e) { }
				}
				if (!dateModel.isSet(Calendar.YEAR))
				{
					try 
					{ 
						Calendar c = Params.getCurrentDate();
						dateModel.set(Calendar.YEAR, c.get(Calendar.YEAR));
					}
					catch (Exception e) { }
				}
				super.commitEdit();
			}
		};
		motExpiryDate.setPreferredSize(new Dimension(100, 20));
		motExpiryDate.setEditable(true);

		// Same completion rule again, for the tax expiry date.
		taxExpiryDate = new JDatePicker()
		{
			public void commitEdit()
			{
				//////////////////////////////////
				// If the month and year are not already set, then set them to the current month and year
				//////////////////////////////////
				if (!dateModel.isSet(Calendar.MONTH))
				{
					try 
					{ 
						Calendar c = Params.getCurrentDate();
						dateModel.set(Calendar.MONTH, c.get(Calendar.MONTH));
					}
					catch (Exception e) { }
				}
				if (!dateModel.isSet(Calendar.YEAR))
				{
					try 
					{ 
						Calendar c = Params.getCurrentDate();
						dateModel.set(Calendar.YEAR, c.get(Calendar.YEAR));
					}
					catch (Exception e) { }
				}
				super.commitEdit();
			}
		};
		taxExpiryDate.setPreferredSize(new Dimension(100, 20));
		taxExpiryDate.setEditable(true);

		// Same completion rule again, for the next service date.
		nextServiceDate = new JDatePicker()
		{
			public void commitEdit()
			{
				//////////////////////////////////
				// If the month and year are not already set, then set them to the current month and year
				//////////////////////////////////
				if (!dateModel.isSet(Calendar.MONTH))
				{
					try 
					{ 
						Calendar c = Params.getCurrentDate();
						dateModel.set(Calendar.MONTH, c.get(Calendar.MONTH));
					}
					catch (Exception e) { }
				}
				if (!dateModel.isSet(Calendar.YEAR))
				{
					try 
					{ 
						Calendar c = Params.getCurrentDate();
						dateModel.set(Calendar.YEAR, c.get(Calendar.YEAR));
					}
					catch (Exception e) { }
				}
				super.commitEdit();
			}
		};
		nextServiceDate.setPreferredSize(new Dimension(100, 20));
		nextServiceDate.setEditable(true);

		//////////////////////////////////
		// Set up the buttons
		//////////////////////////////////
		chooseRegistrationDocument.setPreferredSize(new Dimension(80, 22));
		chooseRegistrationDocument.setMaximumSize(new Dimension(80, 22));
		chooseRegistrationDocument.setToolTipText("Choose a registration document");
		// Each button listener runs its action inside a try and shows any exception in an error
		// dialog owned by the parent frame, so a failure does not escape onto the Swing event
		// thread.
		chooseRegistrationDocument.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try { chooseRegistrationDocument(); } catch (Exception ex) { JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
			}
		});
		viewRegistrationDocument.setPreferredSize(new Dimension(60, 22));
		viewRegistrationDocument.setMaximumSize(new Dimension(60, 22));
		viewRegistrationDocument.setToolTipText("View the registration document");
		viewRegistrationDocument.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try { viewRegistrationDocument(); } catch (Exception ex) { JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
			}
		});
		chooseMOTCertificate.setPreferredSize(new Dimension(80, 22));
		chooseMOTCertificate.setMaximumSize(new Dimension(80, 22));
		chooseMOTCertificate.setToolTipText("Choose an MOT certificate");
		chooseMOTCertificate.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try { chooseMOTCertificate(); } catch (Exception ex) { JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
			}
		});
		viewMOTCertificate.setPreferredSize(new Dimension(60, 22));
		viewMOTCertificate.setMaximumSize(new Dimension(60, 22));
		viewMOTCertificate.setToolTipText("View the MOT certificate");
		viewMOTCertificate.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try { viewMOTCertificate(); } catch (Exception ex) { JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
			}
		});

		//////////////////////////////////
		// Create the CompanyVehicle panel
		//////////////////////////////////
		JPanel companyVehicleLabels = new JPanel();
		// GridLayout with 14 rows and 0 columns gives a single column of labels; their order must
		// match the field grid built below, since the two grids sit side by side and pair only by
		// position.
		companyVehicleLabels.setLayout(new GridLayout(14, 0, 0, 8));
		companyVehicleLabels.add(new JLabel("Make: "));
		companyVehicleLabels.add(new JLabel("Model: "));
		companyVehicleLabels.add(new JLabel("Registration: "));
		companyVehicleLabels.add(new JLabel("Colour: "));
		companyVehicleLabels.add(new JLabel("Date of purchase: "));
		companyVehicleLabels.add(new JLabel("Purchase price: "));
		companyVehicleLabels.add(new JLabel("Mileage: "));
		companyVehicleLabels.add(new JLabel("Service interval: "));
		companyVehicleLabels.add(new JLabel("MOT expiry date: "));
		companyVehicleLabels.add(new JLabel("Tax expiry date: "));
		companyVehicleLabels.add(new JLabel("Next service date: "));
		// Blank row matching the blank spacer in the field grid, separating the date rows from the
		// document rows.
		companyVehicleLabels.add(new JLabel(""));
		companyVehicleLabels.add(new JLabel("Registation document: "));
		companyVehicleLabels.add(new JLabel("MOT certificate: "));

		JPanel companyVehicleFields = new JPanel();
		// Each field is wrapped in its own left-aligned FlowLayout panel so it keeps its preferred
		// width instead of being stretched to fill the grid cell.
		companyVehicleFields.setLayout(new GridLayout(14, 0, 0, 2));

		JPanel vehicleMakePanel = new JPanel();
		vehicleMakePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		vehicleMakePanel.add(vehicleMake);
		companyVehicleFields.add(vehicleMakePanel);

		JPanel vehicleModelPanel = new JPanel();
		vehicleModelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		vehicleModelPanel.add(vehicleModel);
		companyVehicleFields.add(vehicleModelPanel);

		JPanel registrationNumberPanel = new JPanel();
		registrationNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		registrationNumberPanel.add(registrationNumber);
		companyVehicleFields.add(registrationNumberPanel);

		JPanel colourPanel = new JPanel();
		colourPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		colourPanel.add(colour);
		companyVehicleFields.add(colourPanel);

		JPanel dateOfPurchasePanel = new JPanel();
		dateOfPurchasePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		dateOfPurchasePanel.add(dateOfPurchase);
		companyVehicleFields.add(dateOfPurchasePanel);

		JPanel purchasePricePanel = new JPanel();
		purchasePricePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		purchasePricePanel.add(purchasePrice);
		companyVehicleFields.add(purchasePricePanel);

		JPanel mileagePanel = new JPanel();
		mileagePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		mileagePanel.add(mileage);
		companyVehicleFields.add(mileagePanel);

		JPanel serviceIntervalPanel = new JPanel();
		serviceIntervalPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		serviceIntervalPanel.add(serviceInterval);
		companyVehicleFields.add(serviceIntervalPanel);

		JPanel motExpiryDatePanel = new JPanel();
		motExpiryDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		motExpiryDatePanel.add(motExpiryDate);
		companyVehicleFields.add(motExpiryDatePanel);

		JPanel taxExpiryDatePanel = new JPanel();
		taxExpiryDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		taxExpiryDatePanel.add(taxExpiryDate);
		companyVehicleFields.add(taxExpiryDatePanel);

		JPanel nextServiceDatePanel = new JPanel();
		nextServiceDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		nextServiceDatePanel.add(nextServiceDate);
		companyVehicleFields.add(nextServiceDatePanel);

		// Spacer that keeps this grid in step with the blank label row on the left.
		companyVehicleFields.add(new JLabel(""));

		JPanel registrationDocumentPanel = new JPanel();
		registrationDocumentPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		// Choose and View share one row, separated by a blank label.
		registrationDocumentPanel.add(chooseRegistrationDocument);
		registrationDocumentPanel.add(new JLabel("  "));
		registrationDocumentPanel.add(viewRegistrationDocument);
		companyVehicleFields.add(registrationDocumentPanel);

		JPanel motCertificatePanel = new JPanel();
		motCertificatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		motCertificatePanel.add(chooseMOTCertificate);
		motCertificatePanel.add(new JLabel("  "));
		motCertificatePanel.add(viewMOTCertificate);
		companyVehicleFields.add(motCertificatePanel);

		// FlowLayout places the label grid and field grid side by side at their preferred sizes.
		JPanel companyVehiclePanel = new JPanel();
		companyVehiclePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		companyVehiclePanel.add(companyVehicleLabels);
		companyVehiclePanel.add(companyVehicleFields);

		JPanel companyVehicleDetailsPanel = new JPanel();
		companyVehicleDetailsPanel.setLayout(new BorderLayout(0, 0));
		// At NORTH of a BorderLayout the form keeps its preferred height and sits at the top
		// instead of being stretched vertically.
		companyVehicleDetailsPanel.add(companyVehiclePanel, BorderLayout.NORTH);	

		//////////////////////////////////
		// Add the components to the panel
		//////////////////////////////////
		companyVehicleMileage.setBorder(new CompoundBorder(new TitledBorder("Mileage"), new EmptyBorder(10, 10, 10, 10)));
		setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		add(companyVehicleDetailsPanel);
		// Blank label used as a horizontal gap between the vehicle form and the mileage panel.
		add(new JLabel("          "));
		add(companyVehicleMileage);
	}

	/**
	 * Lets the user pick the registration document file; only its path is kept, and the file
	 * itself is neither read nor copied.
	 */
	private void chooseRegistrationDocument() throws Exception
	{
		//////////////////////////////////
		// Set up the file chooser
		//////////////////////////////////
		JFileChooser fc = new JFileChooser();
		// When the stored path names no existing file, as after clear, the chooser opens in the
		// working directory from user.dir; otherwise the current file is preselected.
		File currentFile = new File(registrationDocumentFilename);
		if (currentFile.exists()) fc.setSelectedFile(currentFile); 
		else fc.setCurrentDirectory(new File(System.getProperty("user.dir")));

		//////////////////////////////////
		// Show the file chooser
		//////////////////////////////////
		if (fc.showOpenDialog(parentFrame) == JFileChooser.APPROVE_OPTION)
		{
			// Cancelling leaves the current path unchanged; approving replaces it, and the new
			// path is only stored in the database by a later save.
			registrationDocumentFilename = fc.getSelectedFile().getPath();
		}
	}

	/**
	 * Opens the stored registration document with the desktop's default application for its type,
	 * and does nothing when no path is stored.
	 */
	private void viewRegistrationDocument() throws Exception
	{
		//////////////////////////////////
		// Check if there is a document
		//////////////////////////////////
		if (registrationDocumentFilename != null && !registrationDocumentFilename.equals("")) 
		{
			//////////////////////////////////
			// View the document
			//////////////////////////////////
			try
			{
				File f = new File(registrationDocumentFilename);
				// Failures such as a missing file or a platform without desktop support are shown
				// here in a dialog instead of being thrown, so the button listener's own catch
				// does not see them.
				Desktop.getDesktop().open(f);
			}
			catch (Exception ex) { JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
		}
	}

	/**
	 * Same chooser behaviour as for the registration document, applied to the MOT certificate
	 * path.
	 */
	private void chooseMOTCertificate() throws Exception
	{
		//////////////////////////////////
		// Set up the file chooser
		//////////////////////////////////
		JFileChooser fc = new JFileChooser();
		File currentFile = new File(motCertificateFilename);
		if (currentFile.exists()) fc.setSelectedFile(currentFile); 
		else fc.setCurrentDirectory(new File(System.getProperty("user.dir")));

		//////////////////////////////////
		// Show the file chooser
		//////////////////////////////////
		if (fc.showOpenDialog(parentFrame) == JFileChooser.APPROVE_OPTION)
		{
			motCertificateFilename = fc.getSelectedFile().getPath();
		}
	}

	/**
	 * Same viewing behaviour as for the registration document, applied to the MOT certificate
	 * path.
	 */
	private void viewMOTCertificate() throws Exception
	{
		//////////////////////////////////
		// Check if there is a document
		//////////////////////////////////
		if (motCertificateFilename != null && !motCertificateFilename.equals("")) 
		{
			//////////////////////////////////
			// View the document
			//////////////////////////////////
			try
			{
				File f = new File(motCertificateFilename);
				Desktop.getDesktop().open(f);
			}
			catch (Exception ex) { JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
		}
	}

	private void checkMand() throws Exception
	{
		//////////////////////////////////
		// Check mandatory fields
		//////////////////////////////////
	}

	/**
	 * Overwrites the form's mileage field with the value the mileage panel reports; any exception
	 * from either side propagates to the caller.
	 */
	public void setMileage() throws Exception
	{
		mileage.setNumber(companyVehicleMileage.getMileage());
	}

	/**
	 * Reads Params.amountFormat at call time and applies it to the price field, then initialises
	 * the mileage panel, so a later change to that setting needs another call.
	 */
	public void init()
	{
		//////////////////////////////////
		// Set up formats
		//////////////////////////////////
		purchasePrice.setAmountFormat(Params.amountFormat);

		//////////////////////////////////
		// Initialise components
		//////////////////////////////////
		companyVehicleMileage.init();
	}
	
	/**
	 * Resets the form to a new, empty record. With the ID at 0 and the found flag false, a
	 * following save looks up ID 0 and, when no such row exists, inserts under a newly generated
	 * ID.
	 */
	public void clear()
	{
		//////////////////////////////////
		// Clear the details
		//////////////////////////////////
		companyVehicleID = 0;
		vehicleMake.setText("");
		vehicleModel.setText("");
		registrationNumber.setText("");
		colour.setText("");
		dateOfPurchase.setSelectedDate(null);
		// The amount and number setters declare exceptions; a failure is ignored so the remaining
		// fields still clear.
		try { purchasePrice.setAmount(""); } catch (Exception e) { }
		try { mileage.setNumber(""); } catch (Exception e) { }
		try { serviceInterval.setNumber(""); } catch (Exception e) { }
		motExpiryDate.setSelectedDate(null);
		taxExpiryDate.setSelectedDate(null);
		nextServiceDate.setSelectedDate(null);
		registrationDocumentFilename = "";
		motCertificateFilename = "";

		//////////////////////////////////
		// Clear the sub panels
		//////////////////////////////////
		companyVehicleMileage.clear();

		//////////////////////////////////
		// Clear the found flag
		//////////////////////////////////
		foundCompanyVehicle = false;
	}

	/**
	 * Loads the record with the given ID. The ID is stored even when no row matches; in that case
	 * the widgets keep their previous contents, the found flag stays false and the mileage panel
	 * is not reloaded.
	 */
	public void find(long companyVehicleID) throws Exception
	{
		//////////////////////////////////
		// Set the CompanyVehicle ID
		//////////////////////////////////
		this.companyVehicleID = companyVehicleID;

		//////////////////////////////////
		// Find the CompanyVehicle
		//////////////////////////////////
		foundCompanyVehicle = false;
		// The column order fixes the getter indexes used below, 1 for VehicleMake through 13 for
		// MOTCertificate; modified runs the same column list and relies on the same mapping.
		String query = 	" select VehicleMake," +
				"	 VehicleModel," + 
				"	 RegistrationNumber," + 
				"	 Colour,"+
				"        DateOfPurchase,"+
				"        PurchasePrice,"+
				"        Mileage,"+
				"        ServiceInterval,"+
				"        MOTExpiryDate,"+
				"        TaxExpiryDate,"+
				"        NextServiceDate,"+
				"        RegistrationDocument,"+
				"        MOTCertificate"+
				" from	 tblCompanyVehicle"+ 
				" where	 ID = " + this.companyVehicleID;
		try
		{
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			if (resultSet.next())
			{
				vehicleMake.setText(resultSet.getString(1));
				vehicleModel.setText(resultSet.getString(2));
				registrationNumber.setText(resultSet.getString(3));
				colour.setText(resultSet.getString(4));
				// Dates go straight from the result set into the pickers; the price is read as a
				// float and the two counts as ints, and JDBC returns 0 from these getters for a
				// NULL column.
				dateOfPurchase.setSelectedDate(resultSet.getDate(5));
				purchasePrice.setAmount(resultSet.getFloat(6));
				mileage.setNumber(resultSet.getInt(7));
				serviceInterval.setNumber(resultSet.getInt(8));
				motExpiryDate.setSelectedDate(resultSet.getDate(9));
				taxExpiryDate.setSelectedDate(resultSet.getDate(10));
				nextServiceDate.setSelectedDate(resultSet.getDate(11));
				registrationDocumentFilename = resultSet.getString(12);
				motCertificateFilename = resultSet.getString(13);

				// Loaded text is trimmed so trailing spaces stored in the column do not show in
				// the form; modified trims both sides the same way, so a freshly loaded record
				// compares as unchanged.
				if (!vehicleMake.getText().equals("")) vehicleMake.setText(vehicleMake.getText().trim());
				if (!vehicleModel.getText().equals("")) vehicleModel.setText(vehicleModel.getText().trim());
				if (!registrationNumber.getText().equals("")) registrationNumber.setText(registrationNumber.getText().trim());
				if (!colour.getText().equals("")) colour.setText(colour.getText().trim());
				// A NULL path column becomes an empty string, which save later writes back as an
				// empty quoted string rather than NULL.
				if (registrationDocumentFilename != null) registrationDocumentFilename = registrationDocumentFilename.trim(); else registrationDocumentFilename = "";
				if (motCertificateFilename != null) motCertificateFilename = motCertificateFilename.trim(); else motCertificateFilename = "";
				// Set only after every column has been copied, so an exception part way through
				// leaves the flag false.
				foundCompanyVehicle = true;
			}
			resultSet.close();
		}
		catch (Exception ex)
		{
			throw ex;
		}

		//////////////////////////////////
		// Find the mileages
		//////////////////////////////////
		if (foundCompanyVehicle)	
		{
			// Mileages are loaded only for a vehicle that was found, using the same ID.
			try { companyVehicleMileage.find(this.companyVehicleID); }
			catch (Exception ex) { throw ex; }
		}	
	}
	
	/**
	 * Writes the form to tblCompanyVehicle and returns the record's ID, newly generated when a row
	 * is inserted. When modified reports no change it returns the current ID without touching the
	 * database.
	 */
	public long save() throws Exception
	{
		//////////////////////////////////
		// Return if nothing has changed
		//////////////////////////////////
		if (!modified()) return companyVehicleID;

		//////////////////////////////////
		// Set the insert flag
		//////////////////////////////////
		boolean insert = true;

		//////////////////////////////////
		// Perform the mandatory checks
		//////////////////////////////////
		try { checkMand(); }
		catch (Exception me) { throw me; }

		//////////////////////////////////
		// Check whether there is already a row
		//////////////////////////////////
		String select = "select 0 from tblCompanyVehicle where ID = " + companyVehicleID;
		try 
		{
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", select);
			if (resultSet.next()) insert = false;
			resultSet.close();
		}
		catch (Exception ex) { throw ex; }

		//////////////////////////////////
		// Get format details
		//////////////////////////////////
		String vehicleMake = null;
		String vehicleModel = null;
		String registrationNumber = null;
		String colour = null;
		String registrationDocument = null;
		String motCertificate = null;
		
		// Blank text leaves the fragment null, and Java string concatenation turns a null
		// reference into the word null, so the column is written as SQL NULL; other text is passed
		// through StringManager.SQLStringFormat and wrapped in single quotes.
		if (!this.vehicleMake.getText().equals("")) vehicleMake = "'" + StringManager.SQLStringFormat(this.vehicleMake.getText()) + "'";
		if (!this.vehicleModel.getText().equals("")) vehicleModel = "'" + StringManager.SQLStringFormat(this.vehicleModel.getText()) + "'";
		if (!this.registrationNumber.getText().equals("")) registrationNumber = "'" + StringManager.SQLStringFormat(this.registrationNumber.getText()) + "'";
		if (!this.colour.getText().equals("")) colour = "'" + StringManager.SQLStringFormat(this.colour.getText()) + "'";
		// The paths are tested for null rather than blank, so an empty path is written as ''
		// instead of NULL.
		if (registrationDocumentFilename != null) registrationDocument = "'" + StringManager.SQLStringFormat(registrationDocumentFilename) + "'";
		if (motCertificateFilename != null) motCertificate = "'" + StringManager.SQLStringFormat(motCertificateFilename) + "'";

		// Each picker's date is copied into a LightDateField set up with the application's date
		// formats, and its getDBDate result is what gets spliced into the statement.
		LightDateField dateOfPurchase = new LightDateField();
		dateOfPurchase.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		dateOfPurchase.setDate(this.dateOfPurchase.getSelectedDate());	

		LightDateField motExpiryDate = new LightDateField();
		motExpiryDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		motExpiryDate.setDate(this.motExpiryDate.getSelectedDate());	

		LightDateField taxExpiryDate = new LightDateField();
		taxExpiryDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		taxExpiryDate.setDate(this.taxExpiryDate.getSelectedDate());	

		LightDateField nextServiceDate = new LightDateField();
		nextServiceDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		nextServiceDate.setDate(this.nextServiceDate.getSelectedDate());	

		//////////////////////////////////
		// Build the save statement
		//////////////////////////////////
		String saveStatement = "";
		if (insert)
		{
			// The new ID is obtained before the statement is built because it is embedded as the
			// first value; it also replaces companyVehicleID, so the method returns it and the
			// mileage panel is saved under it.
			try { companyVehicleID = IDGenerator.getID("tblCompanyVehicle", "ID"); }
			catch (Exception e) { throw e; }
			// Price and counts come straight from getAmount and getNumber and are concatenated
			// without quotes.
			saveStatement = " insert into tblCompanyVehicle" +
					"   (ID,"+
					"    VehicleMake,"+
					"    VehicleModel,"+
					"    RegistrationNumber,"+
					"    Colour,"+
					"    DateOfPurchase,"+
					"    PurchasePrice,"+
					"    Mileage,"+
					"    ServiceInterval,"+
					"    MOTExpiryDate,"+
					"    TaxExpiryDate,"+
					"    NextServiceDate,"+
					"    RegistrationDocument,"+
					"    MOTCertificate) values (" + 
					companyVehicleID + "," + 
					vehicleMake + "," + 
					vehicleModel + "," + 
					registrationNumber + "," + 
					colour + "," + 
					dateOfPurchase.getDBDate() + "," + 
					purchasePrice.getAmount() + "," + 
					mileage.getNumber() + "," + 
					serviceInterval.getNumber() + "," + 
					motExpiryDate.getDBDate() + "," + 
					taxExpiryDate.getDBDate() + "," + 
					nextServiceDate.getDBDate() + "," + 
					registrationDocument + "," + 
					motCertificate + ")";
		}
		else
		{
			// The update rewrites every column, not only the changed ones, keyed on the existing
			// ID.
			saveStatement = " update tblCompanyVehicle set" +
					"	 VehicleMake = " + vehicleMake + ", " +
					"	 VehicleModel = " + vehicleModel + ", " +
					"	 RegistrationNumber = " + registrationNumber + ", " +
					"	 Colour = " + colour + "," +
					"        DateOfPurchase = " + dateOfPurchase.getDBDate() + "," +
					"        PurchasePrice = " + purchasePrice.getAmount() + "," +
					"        Mileage = " + mileage.getNumber() + "," +
					"        ServiceInterval = " + serviceInterval.getNumber() + "," +
					"        MOTExpiryDate = " + motExpiryDate.getDBDate() + "," +
					"        TaxExpiryDate = " + taxExpiryDate.getDBDate() + "," +
					"        NextServiceDate = " + nextServiceDate.getDBDate() + "," +
					"        RegistrationDocument = " + registrationDocument + "," +
					"        MOTCertificate = " + motCertificate +
					" where	 ID = " + companyVehicleID;
		}
		// The vehicle row is written first and the mileage panel second with the final ID; if the
		// vehicle write throws, the mileage save is skipped and the exception reaches the caller.
		try 
		{ 
			//////////////////////////////////
			// Save the CompanyVehicle
			//////////////////////////////////
			DatabaseManager.executeUpdate("db_statement", saveStatement); 

			//////////////////////////////////
			// Save the CompanyVehicleMileages
			//////////////////////////////////
			companyVehicleMileage.save(companyVehicleID);
		}
		catch (Exception ex) { throw ex; }
		
		//////////////////////////////////
		// Update the found flag
		//////////////////////////////////
		foundCompanyVehicle = true;

		// With the found flag now set, a later modified call reads back the row just written and
		// compares the form against it.
		return companyVehicleID;
	}

	/**
	 * Reports whether the form or the mileage panel differs from what is stored. With the found
	 * flag set it reads the current row by ID; otherwise the stored side stays at empty strings,
	 * zeros and unset dates, so a new form counts as modified only once something differs from
	 * those.
	 */
	public boolean modified()
	{
		//////////////////////////////////
		// Set the changed flag
		//////////////////////////////////
		boolean modifiedFlag = false;

		//////////////////////////////////
		// Get current db values
		//////////////////////////////////
		String vehicleMake = "";
		String vehicleModel = "";
		String registrationNumber = "";
		String colour = "";
		LightDateField dateOfPurchase = new LightDateField();
		float purchasePrice = 0.00F;
		int mileage = 0;
		int serviceInterval = 0;
		LightDateField motExpiryDate = new LightDateField();
		LightDateField taxExpiryDate = new LightDateField();
		LightDateField nextServiceDate = new LightDateField();
		String registrationDocument = "";
		String motCertificate = "";

		dateOfPurchase.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		motExpiryDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		taxExpiryDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		nextServiceDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

		// The widget dates go through LightDateField with the same formats as the stored ones, so
		// both sides are compared as formatted text from getText rather than as Date objects.
		LightDateField dtOfPurchase = new LightDateField();
		dtOfPurchase.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		dtOfPurchase.setDate(this.dateOfPurchase.getSelectedDate());	

		LightDateField motExpiryDt = new LightDateField();
		motExpiryDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		motExpiryDt.setDate(this.motExpiryDate.getSelectedDate());	

		LightDateField taxExpiryDt = new LightDateField();
		taxExpiryDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		taxExpiryDt.setDate(this.taxExpiryDate.getSelectedDate());	

		LightDateField nextServiceDt = new LightDateField();
		nextServiceDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		nextServiceDt.setDate(this.nextServiceDate.getSelectedDate());	

		// Same column list and index mapping as the query in find.
		if (foundCompanyVehicle)
		{
			String query = 	" select VehicleMake," + 
					"	     VehicleModel," + 
					"	     RegistrationNumber," + 
					"	     Colour,"+
					"        DateOfPurchase,"+
					"        PurchasePrice,"+
					"        Mileage,"+
					"        ServiceInterval,"+
					"        MOTExpiryDate,"+
					"        TaxExpiryDate,"+
					"        NextServiceDate,"+
					"        RegistrationDocument,"+
					"        MOTCertificate"+
					" from   tblCompanyVehicle"+ 
					" where  ID = " + companyVehicleID;
			try
			{
				ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
				// If no row matches despite the flag, the defaults above stay in place and the
				// form is compared against an empty record.
				if (resultSet.next())
				{
					vehicleMake = resultSet.getString(1);
					vehicleModel = resultSet.getString(2);
					registrationNumber = resultSet.getString(3);
					colour = resultSet.getString(4);
					dateOfPurchase.setDate(resultSet.getDate(5));
					purchasePrice = resultSet.getFloat(6);
					mileage = resultSet.getInt(7);
					serviceInterval = resultSet.getInt(8);
					motExpiryDate.setDate(resultSet.getDate(9));
					taxExpiryDate.setDate(resultSet.getDate(10));
					nextServiceDate.setDate(resultSet.getDate(11));
					registrationDocument = resultSet.getString(12);
					motCertificate = resultSet.getString(13);

					// Stored values are normalised the way find does it, NULL to empty and then
					// trimmed, so a loaded record with untouched widgets compares equal.
					if (vehicleMake != null) vehicleMake = vehicleMake.trim(); else vehicleMake = "";
					if (vehicleModel != null) vehicleModel = vehicleModel.trim(); else vehicleModel = "";
					if (registrationNumber != null) registrationNumber = registrationNumber.trim(); else registrationNumber = "";
					if (colour != null) colour = colour.trim(); else colour = "";
					if (registrationDocument != null) registrationDocument = registrationDocument.trim(); else registrationDocument = "";
					if (motCertificate != null) motCertificate = motCertificate.trim(); else motCertificate = "";
				}
				resultSet.close();
			}
			catch (Exception ex)
			{
				// A failed read counts as a change, so save goes on to attempt the write instead
				// of returning early.
				return true;
			}
		}

		// Form text is trimmed before comparing, so adding only leading or trailing spaces does
		// not count as a change.
		if (!vehicleMake.equals(this.vehicleMake.getText().trim())) modifiedFlag = true;
		if (!vehicleModel.equals(this.vehicleModel.getText().trim())) modifiedFlag = true;
		if (!registrationNumber.equals(this.registrationNumber.getText().trim())) modifiedFlag = true;
		if (!colour.equals(this.colour.getText().trim())) modifiedFlag = true;
		if (!dateOfPurchase.getText().equals(dtOfPurchase.getText())) modifiedFlag = true;
		// A NULL price or count is read back as 0, so it equals a form value of 0 and is not
		// reported as a change.
		if (purchasePrice != this.purchasePrice.getAmount()) modifiedFlag = true;
		if (mileage != this.mileage.getNumber()) modifiedFlag = true;
		if (serviceInterval != this.serviceInterval.getNumber()) modifiedFlag = true;
		if (!motExpiryDate.getText().equals(motExpiryDt.getText())) modifiedFlag = true;
		if (!taxExpiryDate.getText().equals(taxExpiryDt.getText())) modifiedFlag = true;
		if (!nextServiceDate.getText().equals(nextServiceDt.getText())) modifiedFlag = true;
		// Calling trim here relies on the paths never being null, which find, clear and the
		// choosers all keep true.
		if (!registrationDocument.equals(registrationDocumentFilename.trim())) modifiedFlag = true;
		if (!motCertificate.equals(motCertificateFilename.trim())) modifiedFlag = true;
		
		//////////////////////////////////
		// Check for change in the mileages
		//////////////////////////////////
		if (companyVehicleMileage.modified()) modifiedFlag = true;

		// The mileage panel's own result is folded in, so an edit made only to mileages still
		// makes save write the record.
		return modifiedFlag;
	}

	/**
	 * Overrides the panel's own registration and attaches the listener to each editable field and
	 * to the mileage panel's addKeyListener instead, so keystrokes typed into those fields reach
	 * it; the four document buttons are not included.
	 */
	public void addKeyListener(KeyListener l)
	{
		vehicleMake.addKeyListener(l);
		vehicleModel.addKeyListener(l);
		registrationNumber.addKeyListener(l);
		colour.addKeyListener(l);
		dateOfPurchase.addKeyListener(l);
		purchasePrice.addKeyListener(l);
		mileage.addKeyListener(l);
		serviceInterval.addKeyListener(l);
		motExpiryDate.addKeyListener(l);
		taxExpiryDate.addKeyListener(l);
		nextServiceDate.addKeyListener(l);
		companyVehicleMileage.addKeyListener(l);
	}

	/**
	 * Sends focus to the make field, the first row of the form, rather than to the panel itself.
	 */
	public void requestFocus()
	{
		vehicleMake.requestFocus();
	}

	/**
	 * Switches the form between viewing and editing. The document buttons are disabled rather than
	 * made read-only, so in view mode the View buttons are unavailable too.
	 */
	public void setEditable(boolean editable)
	{
		//////////////////////////////////
		// Set components to editable or non-editable
		//////////////////////////////////
		vehicleMake.setEditable(editable);
		vehicleModel.setEditable(editable);
		registrationNumber.setEditable(editable);
		colour.setEditable(editable);
		dateOfPurchase.setEditable(editable);
		purchasePrice.setEditable(editable);
		mileage.setEditable(editable);
		serviceInterval.setEditable(editable);
		motExpiryDate.setEditable(editable);
		taxExpiryDate.setEditable(editable);
		nextServiceDate.setEditable(editable);
		chooseRegistrationDocument.setEnabled(editable);
		viewRegistrationDocument.setEnabled(editable);
		chooseMOTCertificate.setEnabled(editable);
		viewMOTCertificate.setEnabled(editable);

		//////////////////////////////////
		// Set background colours
		//////////////////////////////////
		if (editable)
		{
			vehicleMake.setBackground(Color.white);
			vehicleModel.setBackground(Color.white);
			registrationNumber.setBackground(Color.white);
			colour.setBackground(Color.white);
			dateOfPurchase.setBackground(Color.white);
			purchasePrice.setBackground(Color.white);
			mileage.setBackground(Color.white);
			serviceInterval.setBackground(Color.white);
			motExpiryDate.setBackground(Color.white);
			taxExpiryDate.setBackground(Color.white);
			nextServiceDate.setBackground(Color.white);
		}
		else
		{
			// Read-only fields take Params.noEditColour to stand apart from the white editable
			// ones; the buttons keep their normal colours.
			vehicleMake.setBackground(Params.noEditColour);
			vehicleModel.setBackground(Params.noEditColour);
			registrationNumber.setBackground(Params.noEditColour);
			colour.setBackground(Params.noEditColour);
			dateOfPurchase.setBackground(Params.noEditColour);
			purchasePrice.setBackground(Params.noEditColour);
			mileage.setBackground(Params.noEditColour);
			serviceInterval.setBackground(Params.noEditColour);
			motExpiryDate.setBackground(Params.noEditColour);
			taxExpiryDate.setBackground(Params.noEditColour);
			nextServiceDate.setBackground(Params.noEditColour);
		}
	}
}

/*
 * A Swing panel for entering and editing one supplier invoice header, with its line items held in
 * a child SupplierInvoiceEntry panel. init fills the supplier combo box and two parallel vectors
 * that translate between supplier names and IDs, then clears the form. find loads a header row by
 * ID and then the entries, save inserts or updates the header and the entries, and modified
 * compares the form against the stored row. The previous and next buttons save through the
 * parent's own actionSave by reflection before moving, and new invoices are also sent to QuickFile
 * when Params.enableQuickFile is set.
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
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

class SupplierInvoice extends JPanel {

	//	Global variables
	private Object parent;
	/**
	 * Owner of the error dialogs; parent, by contrast, is only reached by reflection for its
	 * public no-argument actionSave, previousRecord and nextRecord methods.
	 */
	private JFrame parentFrame;
	/**
	 * Zero after clear marks a new record; find sets the loaded ID and an insert in save replaces
	 * it with a generated one, so later saves update that row.
	 */
	private long supplierInvoiceID;

						//	Supplier invoice panel components
	private JButton previous = new JButton(Images.upIcon);
	private JButton next = new JButton(Images.downIcon);
	private JComboBox supplier = new JComboBox();
	private TextField invoiceNumber = new TextField(10);
	private JDatePicker invoiceDate;
	private TextField poReference = new TextField(10);
	private NumberField paymentTerms = new NumberField(5);
	private TextField description = new TextField(50);
	private AmountField netAmount = new AmountField(8);
	private AmountField vatAmount = new AmountField(8);
	private AmountField invoiceAmount = new AmountField(8);
	/**
	 * Empty when the invoice has no QuickFile purchase; filled by find from the row or by save
	 * from QuickFile, and compared by modified.
	 */
	private String quickFilePurchaseID = "";

	/**
	 * Built in the constructor with this panel as its owner and laid out in the CENTER area below
	 * the header.
	 */
	private SupplierInvoiceEntry entries;	//	The supplier invoice entries panel

	/**
	 * Both vectors stay index-aligned with the combo box items: index 0 is the blank entry with ID
	 * 0, and each later index holds one tblSupplier row.
	 */
	private Vector<Integer> supplierIDs = new Vector<>();		//	The supplier IDs vector
	private Vector<String> supplierNames = new Vector<>();		//	The supplier names vector
	
	/**
	 * True only after find loaded a row or save succeeded; modified reads the stored row only when
	 * this is set and otherwise compares against empty defaults.
	 */
	private boolean foundSupplierInvoice = false;



	//
	//	C O N S T R U C T O R
	//

	SupplierInvoice(final Object parent, final JFrame parentFrame) {

		super();

		this.parent = parent;
		this.parentFrame = parentFrame;

		// Must exist before setupPanel, which adds it to the layout and whose supplier listener
		// calls it.
		entries = new SupplierInvoiceEntry(this,this.parentFrame);

		setupPanel();

	}


	//
	//	S E T U P   P A N E L
	//

	private void setupPanel() {

		//	Create buttons
		previous.setPreferredSize(new Dimension(22, 22));
		previous.setMaximumSize(new Dimension(22, 22));
		previous.setToolTipText("Previous record");
		// Saving first keeps unsaved edits; if save throws (for example a checkMand message) the
		// move is skipped and the message is shown instead.
		previous.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					actionSave();
					previousRecord();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		//	Create buttons
		next.setPreferredSize(new Dimension(22, 22));
		next.setMaximumSize(new Dimension(22, 22));
		next.setToolTipText("Next record");
		next.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					actionSave();
					nextRecord();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		//	Create supplier combo box
		supplier.setEditable(false);
		supplier.setBackground(Color.white);
		supplier.setFont(supplier.getFont().deriveFont(Font.PLAIN));
		// Every selection change passes the supplier ID to the entries panel; the blank item or an
		// unknown name passes 0. setSelectedIndex in clear and setSelectedItem in find and
		// setSupplier also fire this.
		supplier.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {

				entries.setSupplier(getSupplierID((String)supplier.getSelectedItem()));

			}
		});

		//	Create invoice date field
		invoiceDate = new JDatePicker() {
			// Fills a partly typed date before committing: a day typed alone takes the month and
			// year of Params.getCurrentDate(), and failures there are ignored so the picker's own
			// commit still runs.
			public void commitEdit() {

				//	Check for supplied date information
				if (!dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH,Params.getCurrentDate().get(Calendar.MONTH));
					} catch (Exception e) {}
				}

				//	Check for supplied date information
				if (!dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR,Params.getCurrentDate().get(Calendar.YEAR));
					} catch (Exception e) {}
				}

				//	Check date and commit to field
				super.commitEdit();

			}
		};
		invoiceDate.setPreferredSize(new Dimension(110, 21));
		invoiceDate.setEditable(true);

		//	Create amount fields
		netAmount.setEditable(false);
		netAmount.setBackground(Params.noEditColour);
		invoiceAmount.setEditable(false);
		invoiceAmount.setBackground(Params.noEditColour);
		// Recomputes the total when VAT loses focus, e.g. net 100.00 plus VAT 20.00 gives 120.00.
		vatAmount.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent fe) {

				invoiceAmount.setAmount(netAmount.getAmount() + vatAmount.getAmount());

			}
		});

		//	Create navigation panel
		JPanel navigationPanel = new JPanel();
		navigationPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,5,0));
		navigationPanel.add(previous);
		navigationPanel.add(next);
		navigationPanel.setBorder(new EmptyBorder(0,10,0,0));

		//	Create supplier invoice panel sub panels
		JPanel invoiceNumberPanel = new JPanel();
		invoiceNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		invoiceNumberPanel.add(invoiceNumber);
		invoiceNumberPanel.add(navigationPanel);
		JPanel invoiceDatePanel = new JPanel();
		invoiceDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		invoiceDatePanel.add(invoiceDate);
		JPanel supplierPanel = new JPanel();
		supplierPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		supplierPanel.add(supplier);
		JPanel poReferencePanel = new JPanel();
		poReferencePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		poReferencePanel.add(poReference);
		JPanel paymentTermsPanel = new JPanel();
		paymentTermsPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		paymentTermsPanel.add(paymentTerms);
		paymentTermsPanel.add(new JLabel("days"));

		JPanel descriptionPanel = new JPanel();
		descriptionPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		descriptionPanel.add(new JLabel("Description:        "));
		descriptionPanel.add(description);

		JPanel netAmountPanel = new JPanel();
		netAmountPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		netAmountPanel.add(netAmount);
		JPanel vatAmountPanel = new JPanel();
		vatAmountPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		vatAmountPanel.add(vatAmount);
		JPanel invoiceAmountPanel = new JPanel();
		invoiceAmountPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		invoiceAmountPanel.add(invoiceAmount);

		//	Create field labels panels
		JPanel labelsPanel1 = new JPanel();
		// Each label column has five rows matched one-for-one with the five rows of its fields
		// panel; the blank first and last rows of the second column place the three amounts beside
		// rows two to four.
		labelsPanel1.setLayout(new GridLayout(5,0,0,7));
		labelsPanel1.add(new JLabel("Invoice number: "));
		labelsPanel1.add(new JLabel("Invoice date: "));
		labelsPanel1.add(new JLabel("Supplier: "));
		labelsPanel1.add(new JLabel("PO reference: "));
		labelsPanel1.add(new JLabel("Payment terms: "));
		JPanel labelsPanel2 = new JPanel();
		labelsPanel2.setLayout(new GridLayout(5,0,0,7));
		labelsPanel2.add(new JLabel(""));
		labelsPanel2.add(new JLabel("Net amount: "));
		labelsPanel2.add(new JLabel("VAT amount: "));
		labelsPanel2.add(new JLabel("Invoice amount: "));
		labelsPanel2.add(new JLabel(""));

		//	Create field panels
		JPanel fieldsPanel1 = new JPanel();
		fieldsPanel1.setLayout(new GridLayout(5,0,0,3));
		fieldsPanel1.add(invoiceNumberPanel);
		fieldsPanel1.add(invoiceDatePanel);
		fieldsPanel1.add(supplierPanel);
		fieldsPanel1.add(poReferencePanel);
		fieldsPanel1.add(paymentTermsPanel);
		JPanel fieldsPanel2 = new JPanel();
		fieldsPanel2.setLayout(new GridLayout(5,0,0,3));
		fieldsPanel2.add(new JLabel());
		fieldsPanel2.add(netAmountPanel);
		fieldsPanel2.add(vatAmountPanel);
		fieldsPanel2.add(invoiceAmountPanel);
		fieldsPanel2.add(new JLabel());

		//	Create supplier invoice panel sub panels
		JPanel detailsPanel1 = new JPanel();
		detailsPanel1.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		detailsPanel1.add(labelsPanel1);
		detailsPanel1.add(fieldsPanel1);
		JPanel detailsPanel2 = new JPanel();
		detailsPanel2.setLayout(new FlowLayout(FlowLayout.RIGHT,0,0));
		detailsPanel2.add(labelsPanel2);
		detailsPanel2.add(fieldsPanel2);

		//	Create supplier invoice details panel
		JPanel detailsPanel = new JPanel();
		// Two equal columns: identifying fields on the left, amounts on the right.
		detailsPanel.setLayout(new GridLayout(0,2,0,0));
		detailsPanel.add(detailsPanel1);
		detailsPanel.add(detailsPanel2);

		//	Create supplier invoice panel
		JPanel invoicePanel = new JPanel();
		invoicePanel.setLayout(new BorderLayout(0,5));
		invoicePanel.add(detailsPanel,BorderLayout.NORTH);
		invoicePanel.add(descriptionPanel,BorderLayout.SOUTH);

		// The header takes its preferred height at the top and the entries panel takes the
		// remaining space.
		setLayout(new BorderLayout(0,3));
		add(invoicePanel,BorderLayout.NORTH);
		add(entries,BorderLayout.CENTER);

		setBorder(new EmptyBorder(5,5,5,5));

	}


	//
	//	G E T   S U P P L I E R   N A M E   F R O M   I D
	//

	private String getSupplierName(Integer supplierID) {
	
		// The ID must be one that getSuppliers loaded: an unknown ID gives index -1 and elementAt
		// then throws.
		String supplierName = null;

		//	Find index and get supplier name
		int i = supplierIDs.indexOf(supplierID);
		supplierName = supplierNames.elementAt(i);

		return supplierName;

	}


	//
	//	G E T   S U P P L I E R   I D   F R O M   N A M E
	//

	private int getSupplierID(String supplierName) {
	
		// Looks the name up in the parallel vectors, e.g. names ["", "X", "Y"] with IDs [0, 7, 3]
		// gives 3 for "Y"; an unknown name returns 0, the same as the blank entry.
		Integer supplierID = new Integer(0);

		//	Find index and get supplier ID
		int i = supplierNames.indexOf(supplierName);
		if (i >= 0)
			supplierID = supplierIDs.elementAt(i);

		return supplierID;

	}


	//
	//	G E T   S U P P L I E R S
	//

	private void getSuppliers() throws Exception {

		//	Remove any current items
		supplier.removeAllItems();
		supplierIDs.removeAllElements();
		supplierNames.removeAllElements();

		//	Add blank entry
		supplier.addItem("");
		supplierIDs.addElement(new Integer(0));
		supplierNames.addElement("");

		//	Create select supplier statement
		String query = " select ID,"

					 + "\t Name "

					 + "from\t tblSupplier "

					 + "order by Name";

		try {
			//	Get result set
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);

			while (resultSet.next()) {
				int supplierID = resultSet.getInt(1);
				String supplierName = resultSet.getString(2);
				// Names are trimmed so they match combo text exactly; a null name is stored as
				// null.
				if (supplierName != null)
					supplierName = supplierName.trim();
				supplier.addItem(supplierName);
				supplierIDs.addElement(new Integer(supplierID));
				supplierNames.addElement(supplierName);
			}

			resultSet.close();
		} catch (Exception ex) {
			throw ex;
		}

		//	Set supplier combo box height
		supplier.setPreferredSize(new Dimension((int)supplier.getPreferredSize().getWidth(),20));

	}


	//
	//	A C T I O N   S A V E
	//

	private void actionSave() throws Exception {

		// getMethod with null parameter types finds a public method taking no arguments; an
		// exception thrown inside it arrives wrapped, so its cause is rethrown to show the
		// parent's own message.
		try {
			//	Call parent class actionSave method
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method actionSaveMethod = parent.getClass().getMethod("actionSave",parameterTypes);
			actionSaveMethod.invoke(parent,arguments);
		} catch(NoSuchMethodException e) {
		    throw e;
		} catch(IllegalAccessException e) {
		    throw e;
		} catch(InvocationTargetException e) {
		    throw (Exception)(e.getCause());
		}

	}


	//
	//	P R E V I O U S   R E C O R D
	//

	private void previousRecord() throws Exception {

		// Same reflective pattern as actionSave, applied to the parent's previousRecord.
		try {
			//	Call parent class previousRecord method
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method previousRecordMethod = parent.getClass().getMethod("previousRecord",parameterTypes);
			previousRecordMethod.invoke(parent,arguments);
		} catch(NoSuchMethodException e) {
		    throw e;
		} catch(IllegalAccessException e) {
		    throw e;
		} catch(InvocationTargetException e) {
		    throw (Exception)(e.getCause());
		}

	}


	//
	//	N E X T   R E C O R D
	//

	private void nextRecord() throws Exception {

		// Same reflective pattern as actionSave, applied to the parent's nextRecord.
		try {
			//	Call parent class nextRecord method
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method nextRecordMethod = parent.getClass().getMethod("nextRecord",parameterTypes);
			nextRecordMethod.invoke(parent,arguments);
		} catch(NoSuchMethodException e) {
		    throw e;
		} catch(IllegalAccessException e) {
		    throw e;
		} catch(InvocationTargetException e) {
		    throw (Exception)(e.getCause());
		}

	}


	//
	//	S E T   S U P P L I E R
	//

	public void setSupplier(long supplierID) {

		// Selects the supplier by name and locks the combo box; the long ID is narrowed to int and
		// must be in the loaded list.
		supplier.setSelectedItem(getSupplierName((int)supplierID));
		supplier.setEnabled(false);

	}


	//
	//	S E T   N E T   A M O U N T
	//

	public void setNetAmount() throws Exception {

		// Takes the summed net of the entries and re-derives the invoice amount from it and the
		// current VAT.
		netAmount.setAmount(entries.getTotalNetAmount());
		invoiceAmount.setAmount(netAmount.getAmount() + vatAmount.getAmount());

	}


	//
	//	C H E C K   M A N D
	//

	public void checkMand() throws Exception {

		// Checks run in screen order, and the first empty field gets focus and its message is
		// thrown for the caller to show; index 0 of the supplier list is the blank entry.
		if (invoiceNumber.getText().equals("")) {
			invoiceNumber.requestFocus();
			throw new Exception("Enter an invoice number");
		}

		if (invoiceDate.getSelectedDateAsText().equals("")) {
			invoiceDate.requestFocus();
			throw new Exception("Enter an invoice date");
		}

		if (supplier.getSelectedIndex() == 0) {
			supplier.requestFocus();
			throw new Exception("Select an supplier");
		}

	}


	//
	//	I N I T
	//

	public void init() {

		// Order matters: the supplier list must be filled before clear selects index 0, and
		// entries must be initialised before clear clears them.
		netAmount.setAmountFormat(Params.amountFormat);
		vatAmount.setAmountFormat(Params.amountFormat);
		invoiceAmount.setAmountFormat(Params.amountFormat);

		//	Get suppliers
		try {
			getSuppliers();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		}

		entries.init();

		clear();
		invoiceNumber.requestFocus();

	}


	//
	//	C L E A R
	//

	public void clear() {

		// ID 0 marks a new record; save looks it up and, finding no row, inserts.
		supplierInvoiceID = 0;

		//	Disable navigation buttons
		previous.setEnabled(false);
		next.setEnabled(false);

		//	Blank populated fields
		invoiceNumber.setText("");
		// Setter failures on blank values are ignored so clear always reaches the end.
		try {
			invoiceDate.setSelectedDate(null);
		} catch (Exception e) {}
		supplier.setSelectedIndex(0);
		poReference.setText("");
		try {
			paymentTerms.setNumber("");
		} catch (Exception e) {}
		description.setText("");
		try {
			netAmount.setAmount("");
		} catch (Exception e) {}
		try {
			vatAmount.setAmount("");
		} catch (Exception e) {}
		try {
			invoiceAmount.setAmount("");
		} catch (Exception e) {}
		quickFilePurchaseID = "";

		//	Clear down detail entries
		entries.clear();

		foundSupplierInvoice = false;
		invoiceNumber.requestFocus();

	}


	//
	//	F I N D
	//

	public void find(long supplierInvoiceID,boolean enablePrevious,boolean enableNext) throws Exception {

		// Clearing first drops the previous record and its found flag before the new ID is set;
		// the caller decides whether each navigation button is enabled.
		clear();

		this.supplierInvoiceID = supplierInvoiceID;

		//	Set navigation buttons
		previous.setEnabled(enablePrevious);
		next.setEnabled(enableNext);

		find();

	}


	//
	//	F I N D
	//

	public void find() throws Exception {

		// If no row matches, the fields stay as cleared, the flag stays false and the entries are
		// not loaded.
		foundSupplierInvoice = false;
		int supplierID = 0;

		//	Create select supplier invoice statement
		String query = " select InvoiceNumber," 

					 + "\t InvoiceDate,"		

					 + "\t SupplierID,"			

					 + "\t POReference,"			

					 + "\t PaymentTerms,"			

					 + "\t Description, "

					 + "       NetAmount, "

					 + "       VATAmount,"

					 + "\t InvoiceAmount, "

					 + "       QuickFilePurchaseID "

					 + "from   tblSupplierInvoice "

					 + "where\t ID = " + supplierInvoiceID;

		try {
			//	Get result set
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);

			if (resultSet.next()) {

				//	Set populated fields
				invoiceNumber.setText(resultSet.getString(1));
				invoiceDate.setSelectedDate(resultSet.getDate(2));
				supplierID = resultSet.getInt(3);
				poReference.setText(resultSet.getString(4));
				paymentTerms.setNumber(resultSet.getInt(5));

				description.setText(resultSet.getString(6));

				netAmount.setAmount(resultSet.getFloat(7));
				vatAmount.setAmount(resultSet.getFloat(8));
				invoiceAmount.setAmount(resultSet.getFloat(9));

				quickFilePurchaseID = resultSet.getString(10);

				// The supplier is selected after reading the row, which fires the combo listener
				// with the stored supplier ID.
				supplier.setSelectedItem(getSupplierName(supplierID));

				if (quickFilePurchaseID != null)
					quickFilePurchaseID = quickFilePurchaseID.trim();
				else
					quickFilePurchaseID = "";

				foundSupplierInvoice = true;
			}

			resultSet.close();
		} catch (Exception ex) {
			throw ex;
		}

		//	Get supplier invoice entries
		if (foundSupplierInvoice)
			entries.find(supplierInvoiceID,supplierID);

		supplier.requestFocus();

	}


	//
	//	A D D
	//

	public void add() {
	}


	//
	//	S A V E
	//

	public long save() throws Exception {

		// Insert or update is decided by whether a row with the current ID exists, not by whether
		// the ID is 0.
		boolean insert = true;
		String select = "";

		//	Check mandatory fields completed
		try {
			// Mandatory fields are checked before any database work.
			checkMand();
		} catch (Exception me) {
			throw me;
		}

		//	Look for the ID. If it's found perform an update else perform an insert
		select = "select 0 from tblSupplierInvoice where ID = " + supplierInvoiceID;

		try {
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement",select);
			if (resultSet.next())
				insert = false;
			resultSet.close();
		} catch (Exception ex) {
			throw ex;
		}

		// These locals shadow the fields and hold ready-made SQL literals, quoted and escaped
		// through StringManager.SQLStringFormat; an empty field stays null and concatenates as
		// null, e.g. an empty PO reference writes POReference = null.
		String invoiceNumber = null;
		String poReference = null;
		String description = null;
		String quickFilePurchaseID = null;

		if (!this.invoiceNumber.getText().equals(""))
			invoiceNumber = "'" + StringManager.SQLStringFormat(this.invoiceNumber.getText()) + "'";
		if (!this.poReference.getText().equals(""))
			poReference = "'" + StringManager.SQLStringFormat(this.poReference.getText()) + "'";
		if (!this.description.getText().equals(""))
			description = "'" + StringManager.SQLStringFormat(this.description.getText()) + "'";
		if (this.quickFilePurchaseID != null) {
			if (!this.quickFilePurchaseID.equals(""))
				quickFilePurchaseID = "'" + StringManager.SQLStringFormat(this.quickFilePurchaseID) + "'";
		}

		// Converts the picker date to the database date text defined by Params.dateDBFormat.
		LightDateField invoiceDate = new LightDateField();
		invoiceDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
		invoiceDate.setDate(this.invoiceDate.getSelectedDate());

		//	Create statement
		String saveStatement = "";

		if (insert) {
			try {
				// A fresh ID is taken before the insert and kept in the field so the entries and
				// QuickFile steps use it.
				supplierInvoiceID = IDGenerator.getID("tblSupplierInvoice","ID");
			} catch (Exception ex) {
				throw ex;
			}

			saveStatement = " insert into tblSupplierInvoice"

						  + "\t(ID,"

						  + "\t SupplierID,"					

						  + "\t InvoiceNumber,"

						  + "\t InvoiceDate,"

						  + "\t POReference,"

						  + "\t PaymentTerms,"

						  + "\t Description,"

						  + "\t NetAmount,"

						  + "\t VATAmount,"

						  + "\t InvoiceAmount,"

						  + "    QuickFilePurchaseID) "

						  + "values ("

						  + supplierInvoiceID + ","

						  + getSupplierID((String)supplier.getSelectedItem()) + ","

						  + invoiceNumber + ","

						  + invoiceDate.getDBDate() + ","

						  + poReference + ","

						  + paymentTerms.getNumber() + ","

						  + description + ","

						  + netAmount.getAmount() + ","

						  + vatAmount.getAmount() + ","

						  + invoiceAmount.getAmount() + ","

						  + quickFilePurchaseID + ")";
		} else {
			saveStatement = " update tblSupplierInvoice set"

						  + "    SupplierID = "

						  + getSupplierID((String)supplier.getSelectedItem()) + ",\t"

						  + "     InvoiceNumber = " + invoiceNumber + ",\t"

						  + "     InvoiceDate = " + invoiceDate.getDBDate() + ",\t"

						  + "     POReference = " + poReference + ",\t"

						  + "     PaymentTerms = " + paymentTerms.getNumber() + ",\t"

						  + "     Description = " + description + ",\t"

						  + "     NetAmount = " + netAmount.getAmount() + ",\t"

						  + "     VATAmount = " + vatAmount.getAmount() + ",\t"

						  + "     InvoiceAmount = " + invoiceAmount.getAmount() + ","

						  + "        QuickFilePurchaseID = " + quickFilePurchaseID

						  + " where "

						  + " ID = " + supplierInvoiceID;
		}

		try {
			// The header is written before the entries because the entries are saved against this
			// invoice ID.
			DatabaseManager.executeUpdate("db_statement",saveStatement);

			//	Save supplier invoice entries
			entries.save(supplierInvoiceID,getSupplierID((String)supplier.getSelectedItem()));

			//	If quick file is enabled and it's an insert, create supplier invoice
			if (insert && Params.enableQuickFile) {

				//	Get supplier invoice details
				String termDays = paymentTerms.getText();
				String quickFileSupplierID = "";
				float vatRate = 0.00f;
				// The rate is VAT as a percentage of net, rounded to two places: VAT 20.00 on net
				// 100.00 gives 20.00; zero VAT keeps 0.
				if (vatAmount.getAmount() > 0.00)
					vatRate = (float)Params.round(vatAmount.getAmount() / netAmount.getAmount() * 100.00,2);

				//	Get supplier invoice items
				Vector<QuickFilePurchaseLine> invoiceLines = entries.getQuickFileEntries(vatRate);

				//	Get the quick file supplier ID
				String query = " select QuickFileSupplierID from   tblSupplier "

							 + "where  ID = " + getSupplierID((String)supplier.getSelectedItem());

				ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);

				if (resultSet.next()) {
					quickFileSupplierID = resultSet.getString(1);

					if (quickFileSupplierID != null)
						quickFileSupplierID = quickFileSupplierID.trim();

				}

				resultSet.close();

				//	Check supplier id has been found
				if (quickFileSupplierID == null)
					throw new Exception("No Quick File supplier ID found for supplier: " + supplier.getSelectedItem());

				//	Create detail date string
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

				//	Call QuickFile to create supplier invoices
				this.quickFilePurchaseID = QuickFile.createSupplierInvoice(quickFileSupplierID,this.invoiceNumber.getText(),
																	  dateFormat.format(invoiceDate.getDate().getTime()),
																	  invoiceLines,termDays);
				
				//	Update quick file details
				String quickFilePurchID = null;
				if (this.quickFilePurchaseID != null)
					quickFilePurchID = "'" + StringManager.SQLStringFormat(this.quickFilePurchaseID) + "'";

				saveStatement = " update tblSupplierInvoice set"

							  + "    QuickFilePurchaseID = " + quickFilePurchID

							  + " where "

							  + " ID = " + supplierInvoiceID;

				DatabaseManager.executeUpdate("db_statement",saveStatement);

			} // end of if (insert && Params.enableQuickFile)

		} catch (Exception ex) {
			throw ex;
		}

		// Marks the record as stored so modified compares against the database from now on.
		foundSupplierInvoice = true;

		return supplierInvoiceID;

	}


	//
	//	M O D I F I E D
	//

	public boolean modified() {

		// Builds a baseline from the stored row when one was found, or from empty strings, zeros
		// and no date for a new record, then compares every header field and the entries; any
		// difference sets the result, and a query failure returns false.
		boolean modifiedFlag = false;
		String invoiceNumber = "";
		// Both dates pass through identically formatted LightDateField objects so they can be
		// compared as text.
		LightDateField invoiceDt = new LightDateField();
		LightDateField invoiceDate = new LightDateField();
		int supplierID = 0;
		String poReference = "";
		int paymentTerms = 0;
		String description = "";
		float netAmount = 0.00f;
		float vatAmount = 0.00f;
		float invoiceAmount = 0.00f;
		String quickFilePurchaseID = "";

		invoiceDt.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
		invoiceDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
		invoiceDt.setDate(this.invoiceDate.getSelectedDate());

		if (foundSupplierInvoice) {
			String query = " select InvoiceNumber," 

					     + "        InvoiceDate,"		

					     + "        SupplierID,"			

					     + "        POReference,"			

					     + "        PaymentTerms,"			

					     + "        Description,"

						 + "        NetAmount,"

						 + "        VATAmount,"

						 + "        InvoiceAmount,"

						 + "        QuickFilePurchaseID "

					     + "from   tblSupplierInvoice "

						 + "where  ID = " + supplierInvoiceID;

			try {
				//	Get result set
				ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);

				if (resultSet.next()) {

					invoiceNumber = resultSet.getString(1);
					invoiceDate.setDate(resultSet.getDate(2));
					supplierID = resultSet.getInt(3);
					poReference = resultSet.getString(4);
					paymentTerms = resultSet.getInt(5);
					description = resultSet.getString(6);
					netAmount = resultSet.getFloat(7);
					vatAmount = resultSet.getFloat(8);
					invoiceAmount = resultSet.getFloat(9);
					quickFilePurchaseID = resultSet.getString(10);

					if (invoiceNumber != null)
						invoiceNumber = invoiceNumber.trim();
					else
						invoiceNumber = "";
					if (poReference != null)
						poReference = poReference.trim();
					else
						poReference = "";
					if (description != null)
						description = description.trim();
					else
						description = "";
					if (quickFilePurchaseID != null)
						quickFilePurchaseID = quickFilePurchaseID.trim();
					else
						quickFilePurchaseID = "";

				}

				resultSet.close();
			} catch (Exception ex) {
				return false;
			}

		} // end if foundSupplierInvoice

		// Stored strings were trimmed above while form text is used as is; amounts are compared as
		// exact floats.
		if (!invoiceNumber.equals(this.invoiceNumber.getText()))
			modifiedFlag = true;
		if (!invoiceDate.getText().equals(invoiceDt.getText()))
			modifiedFlag = true;
		if (supplierID != getSupplierID((String)supplier.getSelectedItem()))
			modifiedFlag = true;
		if (!poReference.equals(this.poReference.getText()))
			modifiedFlag = true;
		if (paymentTerms != this.paymentTerms.getNumber())
			modifiedFlag = true;
		if (!description.equals(this.description.getText()))
			modifiedFlag = true;
		if (netAmount != this.netAmount.getAmount())
			modifiedFlag = true;
		if (vatAmount != this.vatAmount.getAmount())
			modifiedFlag = true;
		if (invoiceAmount != this.invoiceAmount.getAmount())
			modifiedFlag = true;
		if (!quickFilePurchaseID.equals(this.quickFilePurchaseID))
			modifiedFlag = true;

		//	Check for supplier invoice entires modifications
		if (entries.modified())
			modifiedFlag = true;

		return modifiedFlag;

	}


	//
	//	A D D   K E Y   L I S T E N E R
	//

	public void addKeyListener(KeyListener l) {

		// Replaces JPanel's own key listener registration by attaching the listener to every input
		// and to the entries panel, so key presses in any field reach it.
		invoiceNumber.addKeyListener(l);
		invoiceDate.addKeyListener(l);
		supplier.addKeyListener(l);
		poReference.addKeyListener(l);
		paymentTerms.addKeyListener(l);
		description.addKeyListener(l);
		netAmount.addKeyListener(l);
		vatAmount.addKeyListener(l);
		invoiceAmount.addKeyListener(l);
		entries.addKeyListener(l);

	}


	//
	//	D E L E T E   S U P P L I E R   I N V O I C E
	//

	public static void deleteSupplierInvoice(long supplierInvoiceID) throws Exception {

		// The QuickFile purchase ID is read before the rows go, since the row holds it; entries
		// are deleted before the header, and QuickFile is called last, only when enabled and the
		// ID is not empty.
		String delete = "";
		String quickFilePurchaseID = null;

		try {
			//	Get quick file purchase ID
			String query = " select QuickFilePurchaseID from   tblSupplierInvoice where  ID = "

						 + supplierInvoiceID;

			ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);

			if (resultSet.next()) {
				quickFilePurchaseID = resultSet.getString(1);

				if (quickFilePurchaseID != null)
					quickFilePurchaseID = quickFilePurchaseID.trim();

			}

			resultSet.close();

			//	Delete supplier invoice entries first
			delete = " delete from tblSupplierInvoiceEntry "

				   + "where  SupplierInvoiceID = " + supplierInvoiceID;

			DatabaseManager.executeUpdate("db_statement",delete);

			delete = " delete from tblSupplierInvoice "

				   + "where  ID = " + supplierInvoiceID;

			DatabaseManager.executeUpdate("db_statement",delete);

			//	Delete quick file purchase invoice if required
			if (Params.enableQuickFile && quickFilePurchaseID != null) {
				if (!quickFilePurchaseID.equals(""))
					QuickFile.deleteSupplierInvoice(quickFilePurchaseID);
			}

		} catch(Exception e) {
			throw e;
		}

	}


	//
	//	D I A L O G   C L O S E D
	//

	public void dialogClosed() {

		// Returns focus to this panel after a dialog closes.
		requestFocus();

	}


	/**
	 * These getters return the displayed text, formatted as the fields show it, not database
	 * values.
	 */
	public String getSupplier() {
		return (String)supplier.getSelectedItem();
	}
	public String getInvoiceNumber() {
		return invoiceNumber.getText();
	}
	public String getInvoiceDate() {
		return invoiceDate.getSelectedDateAsText();
	}
	public String getPOReference() {
		return poReference.getText();
	}
	public String getDescription() {
		return description.getText();
	}
	public String getNetAmount() {
		return netAmount.getText();
	}
	public String getVATAmount() {
		return vatAmount.getText();
	}
	public String getInvoiceAmount() {
		return invoiceAmount.getText();
	}

}

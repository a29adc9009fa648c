/*
 * A Swing panel that shows and edits one supplier row from tblSupplier, with an embedded
 * AddressDetails panel for the supplier's address. find loads the row for the current supplierID
 * into the text fields and then has the address panel load its own row. save checks the name,
 * saves the address, inserts or updates the supplier row, optionally links it to QuickFile, then
 * commits, rolling back on any failure. The previous and next buttons save first and then move,
 * calling public no-argument methods of the parent object by reflection. supplierID,
 * supplierAddressID and foundSupplier are shared between calls; clear resets them, and find and
 * save set them.
 */
package com.welrira.customworld;

import com.welrira.textfields.TextField;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

class Supplier extends JPanel {

	/**
	 * Any object; the navigation buttons need it to have public no-argument methods actionSave,
	 * previousRecord and nextRecord, otherwise the NoSuchMethodException message is shown in an
	 * error dialog.
	 */
	private Object parent;

	private JFrame parentFrame;
	
	/**
	 * Key of the current row; 0 after clear; on insert, save replaces it with a generated ID.
	 */
	private long supplierID;
	
	private TextField name = new TextField(25); // Mandatory
	
	/**
	 * Key of the address row, read from tblSupplier by find and replaced by the value
	 * supplierAddress.save returns.
	 */
	private long supplierAddressID;

	private AddressDetails supplierAddress;
	
	private TextField phoneNumber = new TextField(14);
	
	private TextField emailAddress = new TextField(25);
	
	private TextField quickFileSupplierID = new TextField(10);
	
	private TextField quickFileDefaultNominalCode = new TextField(10);

	private JButton previous = new JButton(Images.upIcon);
	
	private JButton next = new JButton(Images.downIcon);

	/**
	 * Set only when find has loaded a row or save has succeeded; modified compares against the
	 * database only when it is true.
	 */
	private boolean foundSupplier = false;
	
	Supplier(Object parent, JFrame parentFrame)
	{		
		this.parent = parent;
		this.parentFrame = parentFrame;
		
		// Built before setupPanel runs, because the layout places this panel in the address box.
		this.supplierAddress = new AddressDetails(this, this.parentFrame, 88);
		
		setupPanel();
	}

	private void setupPanel()
	{	
		previous.setPreferredSize(new Dimension(22, 22));
		previous.setMaximumSize(new Dimension(22, 22));
		previous.setToolTipText("Previous record");
		// A click saves through the parent first; if that save throws, the move is skipped and the
		// exception's message is shown instead.
		previous.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try{
					actionSave();
					previousRecord();
				}catch(Exception ex) {
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		next.setPreferredSize(new Dimension(22, 22));
		next.setMaximumSize(new Dimension(22, 22));
		next.setToolTipText("Next record");
		next.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try{
					actionSave();
					nextRecord();
				}catch(Exception ex) {
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		// Name
		JPanel namePanel = new JPanel();
		namePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		namePanel.add(name);
		// The label spacers give fixed gaps, since the FlowLayout itself has zero horizontal gap.
		namePanel.add(new JLabel("  "));
		namePanel.add(previous);
		namePanel.add(new JLabel(" "));
		namePanel.add(next);
		
		// Phone number
		JPanel phoneNumberPanel = new JPanel();
		phoneNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		phoneNumberPanel.add(phoneNumber);

		// Email address
		JPanel emailAddressPanel = new JPanel();
		emailAddressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		emailAddressPanel.add(emailAddress);

		// Quick file supplier ID
		JPanel quickFileSupplierIDPanel = new JPanel();
		quickFileSupplierIDPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		quickFileSupplierIDPanel.add(quickFileSupplierID);

		// Quick file default nominal code
		JPanel quickFileDefaultNominalCodePanel = new JPanel();
		quickFileDefaultNominalCodePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		quickFileDefaultNominalCodePanel.add(quickFileDefaultNominalCode);

		// Supplier title labels panel
		JPanel supplierTitleLabelsPanel = new JPanel();
		// One row with columns added as needed; the right border of 106 pixels sets how far the
		// name field sits from its label.
		supplierTitleLabelsPanel.setLayout(new GridLayout(1, 0, 0, 7));
		supplierTitleLabelsPanel.add(new JLabel("Name: "));
		supplierTitleLabelsPanel.setBorder(new EmptyBorder(0, 5, 0, 106));
		
		// Supplier title fields panel
		JPanel supplierTitleFieldsPanel = new JPanel();
		supplierTitleFieldsPanel.setLayout(new GridLayout(1, 0, 0, 3));
		supplierTitleFieldsPanel.add(namePanel);

		// Supplier title panel
		JPanel supplierTitleDetailsPanel = new JPanel();
		supplierTitleDetailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		supplierTitleDetailsPanel.add(supplierTitleLabelsPanel);
		supplierTitleDetailsPanel.add(supplierTitleFieldsPanel);

		// Supplier labels panel
		JPanel supplierLabelsPanel = new JPanel();
		// The five label rows pair by position with the five cells of supplierFieldsPanel; the
		// empty label in row three matches the empty JPanel spacer at that position.
		supplierLabelsPanel.setLayout(new GridLayout(5, 0, 0, 7));
		supplierLabelsPanel.add(new JLabel("Telephone: "));
		supplierLabelsPanel.add(new JLabel("Email: "));
		supplierLabelsPanel.add(new JLabel(""));
		supplierLabelsPanel.add(new JLabel("Quick File supplier ID: "));
		supplierLabelsPanel.add(new JLabel("Quick File nominal code: "));
		supplierLabelsPanel.setBorder(new EmptyBorder(0, 0, 0, 9));
		
		// Supplier fields panel
		JPanel supplierFieldsPanel = new JPanel();
		supplierFieldsPanel.setLayout(new GridLayout(5, 0, 0, 3));
		supplierFieldsPanel.add(phoneNumberPanel);
		supplierFieldsPanel.add(emailAddressPanel);
		supplierFieldsPanel.add(new JPanel());
		supplierFieldsPanel.add(quickFileSupplierIDPanel);
		supplierFieldsPanel.add(quickFileDefaultNominalCodePanel);

		// Supplier panel
		JPanel supplierDetailsPanel = new JPanel();
		supplierDetailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		supplierDetailsPanel.add(supplierLabelsPanel);
		supplierDetailsPanel.add(supplierFieldsPanel);
		
		// Supplier box
		Box supplierBox = Box.createVerticalBox();
		Box addressBox = Box.createHorizontalBox();
		Box supplierDetailsBox = Box.createHorizontalBox();

		addressBox.add(supplierAddress);
		supplierDetailsBox.add(supplierDetailsPanel);
		
		supplierBox.add(supplierDetailsBox);
		supplierBox.add(Box.createVerticalStrut(3));
		supplierBox.add(addressBox);		
		supplierBox.add(Box.createVerticalStrut(3));
		supplierBox.add(supplierDetailsBox);
		supplierBox.setBorder(new EmptyBorder(5, 5, 5, 5));

		// The vertical gap of 5 separates the name row at the top from the details and address
		// area in the centre.
		setLayout(new BorderLayout(0, 5));
		add(supplierTitleDetailsPanel, BorderLayout.NORTH);
		add(supplierBox, BorderLayout.CENTER);
		
		setBorder(new EmptyBorder(5, 5, 5, 5));
	}

	/**
	 * Null parameter types and arguments select and call the parent's public method with no
	 * parameters; getMethod also finds inherited public methods. An InvocationTargetException is
	 * unwrapped so the caller sees the exception the parent's method threw, and its message
	 * appears in the dialog.
	 */
	private void actionSave() throws Exception {
		try {
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method actionSaveMethod = parent.getClass().getMethod("actionSave", parameterTypes);
			actionSaveMethod.invoke(parent, arguments);
		}catch(NoSuchMethodException e) {
			throw e;
		}catch(IllegalAccessException e) {
			throw e;
		}catch(InvocationTargetException e) {
			throw (Exception)e.getCause();
		}
	}

	/**
	 * Same reflective call as actionSave, aimed at the parent's previousRecord.
	 */
	private void previousRecord() throws Exception {
		try {
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method previousRecordMethod = parent.getClass().getMethod("previousRecord", parameterTypes);
			previousRecordMethod.invoke(parent, arguments);
		}catch(NoSuchMethodException e) {
			throw e;
		}catch(IllegalAccessException e) {
			throw e;
		}catch(InvocationTargetException e) {
			throw (Exception)e.getCause();
		}
	}

	/**
	 * Same reflective call as actionSave, aimed at the parent's nextRecord.
	 */
	private void nextRecord() throws Exception {
		try {
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method nextRecordMethod = parent.getClass().getMethod("nextRecord", parameterTypes);
			nextRecordMethod.invoke(parent, arguments);
		}catch(NoSuchMethodException e) {
			throw e;
		}catch(IllegalAccessException e) {
			throw e;
		}catch(InvocationTargetException e) {
			throw (Exception)e.getCause();
		}
	}

	/**
	 * Acts only when QuickFile is enabled and no QuickFile supplier ID is stored yet. It creates
	 * the supplier there from the name and address lines, shows the returned ID, and writes it to
	 * the tblSupplier row keyed by supplierID. save calls it after writing the supplier row and
	 * before commit, so that row already exists and the update shares the same commit or rollback.
	 */
	private void updateQuickFile() throws Exception {
		
		if(!Params.enableQuickFile) 
			return;
		
		if(quickFileSupplierID.getText().equals(""))
		{
			String supplierID = QuickFile.createSupplier(getName(), supplierAddress.getAddress().getLine1(), supplierAddress.getAddress().getLine2(), supplierAddress.getAddress().getLine3(), supplierAddress.getAddress().getTown(), supplierAddress.getAddress().getPostcode());
			// A null result leaves the field blank.
			if(supplierID != null) quickFileSupplierID.setText(supplierID);

			// A non-null ID is escaped and wrapped in quotes; a null one concatenates as the word
			// null, so the column is set to SQL NULL.
			if(supplierID != null) supplierID = "'" + StringManager.SQLStringFormat(supplierID) + "'";
			
			String saveStatement = " " +
			 " update tblSupplier " +
			 " set " +
			 " QuickFileSupplierID = " + supplierID + " " +
			 " where " +
			 " ID = " + this.supplierID;
					 
			try {
				DatabaseManager.executeUpdate("db_statement", saveStatement);
			}catch(Exception ex) {
				throw ex;
			}
		}
	}
	
	/**
	 * Throws with a message for the error dialog, after moving focus to the name, when the name
	 * text is exactly empty; a name of only spaces passes because the text is not trimmed here.
	 */
	public void checkMand() throws Exception {
		
		if(name.getText().equals("") && name.getText().equals(""))
		{
			name.requestFocus();
			throw new Exception("Enter a supplier name");
		}
	}

	/**
	 * Also switches the address panel, so the whole form is either read-only or editable.
	 */
	public void setUpdateable(boolean updateable) {
		name.setEditable(updateable);
		phoneNumber.setEditable(updateable);
		emailAddress.setEditable(updateable);
		quickFileSupplierID.setEditable(updateable);
		quickFileDefaultNominalCode.setEditable(updateable);
		supplierAddress.setUpdateable(updateable);
	}	
	
	/**
	 * Resets the address panel first, then clears this panel's own fields and state.
	 */
	public void init() {
		supplierAddress.init();
		clear();
		name.requestFocus();
		return;
	}

	/**
	 * A supplierID of 0 makes the next save insert, unless a row with ID 0 exists. Both navigation
	 * buttons are disabled here; only the three-argument find turns them back on.
	 */
	public void clear() {

		supplierID = 0;
		name.setText("");
		phoneNumber.setText("");
		emailAddress.setText("");
		quickFileSupplierID.setText("");
		quickFileDefaultNominalCode.setText("");

		supplierAddressID = 0;
		supplierAddress.clear();
		
		previous.setEnabled(false);	
		next.setEnabled(false);	
		
		foundSupplier = false;
		
		name.requestFocus();
		
		return;
	}
	
	/**
	 * Starting a new supplier is the same as clearing the form.
	 */
	public void add() {
		clear();
		name.requestFocus();
		return;
	}
		
	/**
	 * clear runs before the ID is set, because clear resets supplierID to 0; the navigation
	 * buttons stay disabled.
	 */
	public void find(long supplierID) throws Exception{
		clear();
		this.supplierID = supplierID;
		find();
		return;
	}
	
	/**
	 * The button flags are applied after clear, since clear disables both buttons.
	 */
	public void find(long supplierID, boolean enablePrevious, boolean enableNext) throws Exception{
		clear();
		this.supplierID = supplierID;
		previous.setEnabled(enablePrevious);	
		next.setEnabled(enableNext);	
		find();
		return;
	}

	/**
	 * Loads the row for the current supplierID, reading columns by position in the order of the
	 * select list. If no row matches, foundSupplier stays false, the fields keep their current
	 * text and the address is not loaded.
	 */
	public void find() throws Exception{
		foundSupplier = false;
		 
		String query = " " +
		" select " +
		" Name, " +
		" AddressID, " +
		" PhoneNumber, " +
		" EmailAddress, " +
		" QuickFileSupplierID, " +
		"        QuickFileDefaultNominalCode " +
		" from " +
		" tblSupplier " +
		" where " +
		" ID = " + supplierID;
    
		try {
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			
			if(resultSet.next()) {				
				
				name.setText(resultSet.getString(1));
				supplierAddressID = resultSet.getLong(2);
				phoneNumber.setText(resultSet.getString(3));
				emailAddress.setText(resultSet.getString(4));
				quickFileSupplierID.setText(resultSet.getString(5));
				quickFileDefaultNominalCode.setText(resultSet.getString(6));
				
				// Stored values are trimmed for display, so "Acme  " is shown as "Acme".
				if(!name.getText().equals("")) name.setText(name.getText().trim());
				if(!phoneNumber.getText().equals("")) phoneNumber.setText(phoneNumber.getText().trim());
				if(!emailAddress.getText().equals("")) emailAddress.setText(emailAddress.getText().trim());
				if(!quickFileSupplierID.getText().equals("")) quickFileSupplierID.setText(quickFileSupplierID.getText().trim());
				if(!quickFileDefaultNominalCode.getText().equals("")) quickFileDefaultNominalCode.setText(quickFileDefaultNominalCode.getText().trim());
				
				foundSupplier = true;
			}
			
			resultSet.close();
	    }catch(Exception ex) {
	    	throw ex;
	    } 
		
		if(foundSupplier) {
			
			try {
				// getLong returns 0 for SQL NULL, so a supplier with no address row leaves the
				// address panel as it was.
				if(supplierAddressID > 0)
					supplierAddress.find(supplierAddressID);
			}catch(Exception ex) {
				throw ex;
			}
		}				

		name.requestFocus();

		return;
	}

	/**
	 * Returns the supplier's ID, which is newly generated when the row is inserted.
	 */
	public long save() throws Exception {
	
		boolean insert = true;
		
		try {
			checkMand();
		}catch(Exception me) {
			throw me;
		}
		 
		// Whether a row with this ID exists decides between insert and update; after clear the ID
		// is 0, which normally means insert.
		String select = "select 0 from tblSupplier where ID = " + supplierID;
	    
		try {
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", select);
			
			if(resultSet.next()) {				
				insert = false;
			}
			
			resultSet.close();
	    }catch(Exception ex) {
	    	throw ex;
	    } 

		// These locals shadow the fields. Each holds a quoted, escaped SQL literal, or Java null
		// for an empty field, which concatenates as SQL NULL; for example, an empty email gives
		// "EmailAddress = null".
		String name = null;
		String phoneNumber = null;
		String emailAddress = null;
		String quickFileSupplierID = null;
		String quickFileDefaultNominalCode = null;
		 		
		if(!this.name.getText().equals("")) name = "'" + StringManager.SQLStringFormat(this.name.getText()) + "'"; else name = null;
		if(!this.phoneNumber.getText().equals("")) phoneNumber = "'" + StringManager.SQLStringFormat(this.phoneNumber.getText()) + "'"; else phoneNumber = null;
		if(!this.emailAddress.getText().equals("")) emailAddress = "'" + StringManager.SQLStringFormat(this.emailAddress.getText()) + "'"; else emailAddress = null;
		if(!this.quickFileSupplierID.getText().equals("")) quickFileSupplierID = "'" + StringManager.SQLStringFormat(this.quickFileSupplierID.getText()) + "'"; else quickFileSupplierID = null;
		if(!this.quickFileDefaultNominalCode.getText().equals("")) quickFileDefaultNominalCode = "'" + StringManager.SQLStringFormat(this.quickFileDefaultNominalCode.getText()) + "'"; else quickFileDefaultNominalCode = null;

		String saveStatement = "";
		
		try {
			supplierAddressID = supplierAddress.save();
		}catch(Exception ex) {
			try{
				DatabaseManager.rollback("db");
			}catch(Exception exc){}
			throw ex;
		}

		if(insert) {		
			
			try {
				// A new key is taken only for an insert; an update keeps the existing supplierID.
				supplierID = IDGenerator.getID("tblSupplier", "ID");
			}catch(Exception ex) {
				try{
					DatabaseManager.rollback("db");
				}catch(Exception exc){}
				throw ex;
			}
			
			saveStatement = " " +
			 " insert into tblSupplier " +
			 "(ID, " +
			 "Name, " +
			 "AddressID, " +
			 "PhoneNumber, " +
			 "EmailAddress, " +
			 "QuickFileSupplierID, " +
			 "QuickFileDefaultNominalCode) " +
			 " values " +
			 "(" + supplierID + "," +
			 " " + name + "," +
			 " " + supplierAddressID + "," +
			 " " + phoneNumber + "," +
			 " " + emailAddress + "," +
			 " " + quickFileSupplierID + "," +
			 " " + quickFileDefaultNominalCode + ")";
					 
		}else{
		
			saveStatement = " " +
			 " update tblSupplier " +
			 " set " +
			 "    Name = " + name + ", " +
			 "    AddressID = " + supplierAddressID + ", " +
			 "        PhoneNumber = " + phoneNumber + ", " +
			 "        EmailAddress = " + emailAddress + ", " +
			 "        QuickFileSupplierID = " + quickFileSupplierID + ", " +
			 "        QuickFileDefaultNominalCode = " + quickFileDefaultNominalCode + " " +
			 " where " +
			 " ID = " + supplierID;
		}

		try {
			DatabaseManager.executeUpdate("db_statement", saveStatement);
			
			// Runs after the supplier row is written so that its update by ID finds the row,
			// including a row just inserted.
			updateQuickFile();
			
			DatabaseManager.commit("db");
		}catch(Exception ex) {
			try{
				DatabaseManager.rollback("db");
			}catch(Exception exc){}
			throw ex;
		}

		// Later calls to modified now compare against the row just saved.
		foundSupplier = true;

		return supplierID;
	}
	
	/**
	 * Compares the stored row with the field text, each side trimmed to "" when null. For a new
	 * record, or when no row matches, the stored side is "", so any typed text counts as a change.
	 * A failed query returns false, and the address panel is then not checked.
	 */
	public boolean modified() {
 		boolean modifiedFlag = false;
 		
		String name = "";	
		String phoneNumber = "";	
		String emailAddress = "";
		String quickFileSupplierID = "";
		String quickFileDefaultNominalCode = "";

		if(foundSupplier) {
				
			String query = " " +
			" select " +
			" Name, " +
			" PhoneNumber, " +
			" EmailAddress, " +
			" QuickFileSupplierID, " +
			" QuickFileDefaultNominalCode " +
			" from " +
			" tblSupplier " +
			" where " +
			" ID = " + supplierID;
	    
			try {
		    	
				ResultSet result = DatabaseManager.executeQuery("db_statement", query);

				if(result.next()) {

					name = result.getString(1);
					phoneNumber = result.getString(2);
					emailAddress = result.getString(3);
					quickFileSupplierID = result.getString(4);
					quickFileDefaultNominalCode = result.getString(5);
					
					if(name != null) name = name.trim();
					else name = "";
					if(phoneNumber != null) phoneNumber = phoneNumber.trim();
					else phoneNumber = "";
					if(emailAddress != null) emailAddress = emailAddress.trim();
					else emailAddress = "";
					if(quickFileSupplierID != null) quickFileSupplierID = quickFileSupplierID.trim();
					else quickFileSupplierID = "";
					if(quickFileDefaultNominalCode != null) quickFileDefaultNominalCode = quickFileDefaultNominalCode.trim();
					else quickFileDefaultNominalCode = "";
				}			

				result.close();
		    }catch(Exception ex) {
		    	return false;
		    } 
		
		}

		if(!name.equals(this.name.getText())) modifiedFlag = true;
		if(!phoneNumber.equals(this.phoneNumber.getText().trim())) modifiedFlag = true;
		if(!emailAddress.equals(this.emailAddress.getText().trim())) modifiedFlag = true;
		if(!quickFileSupplierID.equals(this.quickFileSupplierID.getText().trim())) modifiedFlag = true;
		if(!quickFileDefaultNominalCode.equals(this.quickFileDefaultNominalCode.getText().trim())) modifiedFlag = true;
		
		// Changes in the address panel count as well.
		if(supplierAddress.modified()) modifiedFlag = true;
		
 		return modifiedFlag;
	}
	
	/**
	 * Overrides the JComponent method so the listener is attached to each field and to the address
	 * panel rather than to this panel, which hears no keys itself.
	 */
	public void addKeyListener(KeyListener l)
	{
		name.addKeyListener(l);
		phoneNumber.addKeyListener(l);
		emailAddress.addKeyListener(l);
		supplierAddress.addKeyListener(l);
		quickFileSupplierID.addKeyListener(l);
		quickFileDefaultNominalCode.addKeyListener(l);
		return;
	}
		
	public long getSupplierID()
	{
		return supplierID;
	}

	/**
	 * Overrides Component.getName to return the supplier name text; updateQuickFile relies on this
	 * when creating the QuickFile supplier.
	 */
	public String getName() {
		return name.getText();
	}

	public Address getAddress() {
		return supplierAddress.getAddress();
	}

	public String getPhoneNumber() {
		return phoneNumber.getText();
	}

	public String getEmailAddress() {
		return emailAddress.getText();
	}
	
	/**
	 * Reads the name and QuickFile ID, refuses when any tblSupplierInvoice row refers to the
	 * supplier, then deletes the address row and the supplier row. Last, it removes the QuickFile
	 * supplier when that is enabled and an ID is stored.
	 */
	public static void deleteSupplier(long supplierID) throws Exception{

		String query = "";
		String delete = "";
		String supplierName = "";
		String quickFileSupplierID = "";
		
		query = " " +
		" select " +
		" Name, " +
		"        QuickFileSupplierID " +
		" from " +
		"	tblSupplier " +
		" where " +
		"	ID = " + supplierID;
    
		try {
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);				
			if(resultSet.next()) {
				supplierName = resultSet.getString(1);
				quickFileSupplierID = resultSet.getString(2);
				
				// If no row matches, the name stays "" and appears as '' in the refusal message.
				if(supplierName != null) supplierName = supplierName.trim();
				if(quickFileSupplierID != null) quickFileSupplierID = quickFileSupplierID.trim();
			}
			
			resultSet.close();
	    }catch(Exception ex) {
	    	throw ex;
	    } 
		
		boolean assigned = false;
		
		query = " " +
		" select " +
		" 0 " +
		" from " +
		"	tblSupplierInvoice " +
		" where " +
		"	SupplierID = " + supplierID;						
		
		try {
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);				
			if(resultSet.next()) {
				assigned = true;
			}
			
			resultSet.close();
	    }catch(Exception ex) {
	    	throw ex;
	    } 
		
		if(assigned)
		{
			throw new Exception("Supplier '" + supplierName + "' has been assigned to one or more supplier invoice(s)");
		}
		
	    // Delete supplier and address (if not assigned)
	    
	    try {		
	    
	    	long addressID = 0;
	    	
	    	
			query = " " +
			" select " +
			" AddressID " +
			" from " +
			" tblSupplier " +
			" where " +
			" ID = " + supplierID;									
			
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement2", query);				
			if(resultSet.next()) {				
				addressID = resultSet.getLong(1);
			}
			
			resultSet.close();
			
			// If the supplier row has no address, addressID stays 0 and this delete targets ID 0.
			delete = " " +
			 " delete from tblAddress " +
			 " where " +
			 " ID = " + addressID;
			
			DatabaseManager.executeUpdate("db_statement", delete);
			
			delete = " " +
			 " delete from tblSupplier " +
			 " where " +
			 " ID = " + supplierID;
			
			DatabaseManager.executeUpdate("db_statement", delete);	
			
			// The QuickFile delete runs only after both database deletes have succeeded.
			if(Params.enableQuickFile && quickFileSupplierID != null && !quickFileSupplierID.equals(""))
				QuickFile.deleteSupplier(quickFileSupplierID);
	   
			return;
			
	    }catch(Exception e) {
	    	throw e;
	    }
	}
}

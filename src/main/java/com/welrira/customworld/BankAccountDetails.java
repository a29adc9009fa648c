/*
 * A Swing panel for viewing and editing one bank account: bank name, account name, a three-part
 * sort code, account number and building society reference, plus a nested address panel. It loads
 * the account from and writes it to the tblBankAccount table. find loads a row by ID and then its
 * linked address. modified compares the trimmed field text with the stored row, and save uses that
 * check to skip unchanged data, saves the address first, then inserts or updates the account row.
 * The bankAccountID, bankAddressID and foundBankAccount fields carry state between these calls,
 * and clear resets them so that the next save inserts a new row.
 */
package com.welrira.customworld;

import com.welrira.textfields.TextField;
import com.welrira.utils.StringManager;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.KeyListener;
import java.sql.ResultSet;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Package-private panel that owns its text fields and an AddressDetails child, and exposes load,
 * save, change-detection and editability operations over them.
 */
class BankAccountDetails extends JPanel {
	
	// variables
	private Object parent;
	/**
	 * Frame handed on to the nested address panel when it is created.
	 */
	private JFrame parentFrame;
  /**
   * Zero after clear or before any find; after a successful insert it holds the ID taken from
   * IDGenerator.
   */
  private long bankAccountID;
	private TextField accountName;
	private TextField sortCode1;
	private TextField sortCode2;
	private TextField sortCode3;
	private TextField accountNumber;
	private TextField bankName;
	private TextField buildingSocietyRef;
	/**
	 * Key of the linked address row, read by find and replaced by the value bankAddress.save()
	 * returns.
	 */
	private long bankAddressID;
	private AddressDetails bankAddress;
	
	// Flag for searching
	private boolean foundBankAccount;
	
	/**
	 * The address panel must exist before setupPanel runs, because setupPanel adds bankAddress
	 * into the layout box.
	 */
	BankAccountDetails(Object parent,JFrame parentFrame) {
		super();
		foundBankAccount = false;
		this.parent = parent;
		this.parentFrame = parentFrame;
		// The address panel gets this panel as its parent and the number 51, passed through as is.
		bankAddress = new AddressDetails(this,this.parentFrame,51);
		setupPanel();
	}
	
	/**
	 * Builds the fields and arranges them as a bank name row, then the address panel, then a
	 * four-row block of labels beside their fields.
	 */
	private void setupPanel() {
		accountName = new TextField(25);
		sortCode1 = new TextField(2);
		sortCode2 = new TextField(2);
		sortCode3 = new TextField(2);
		accountNumber = new TextField(10);
		bankName = new TextField(25);
		buildingSocietyRef = new TextField(10);

		JPanel bankAccountLabels1 = new JPanel();
	  bankAccountLabels1.setLayout(new GridLayout(1,0,0,7));
		JPanel bankAccountLabels2 = new JPanel();
	  // Four rows, matching the four field panels later added to bankAccountFields2 in the same
	  // order.
	  bankAccountLabels2.setLayout(new GridLayout(4,0,0,7));
		bankAccountLabels1.add(new JLabel("Bank name: "));
		bankAccountLabels2.add(new JLabel("Account name: "));
		bankAccountLabels2.add(new JLabel("Sort code: "));
		bankAccountLabels2.add(new JLabel("Account number: "));
		bankAccountLabels2.add(new JLabel("Building society ref: "));
		JPanel bankAccountFields1 = new JPanel();
	  bankAccountFields1.setLayout(new GridLayout(1,0,0,3));
		JPanel bankAccountFields2 = new JPanel();
		bankAccountFields2.setLayout(new GridLayout(4,0,0,3));
	  
		JPanel bankNamePanel = new JPanel();
		// Each field sits in its own left-aligned FlowLayout panel so it keeps its preferred width
		// instead of being stretched to fill the GridLayout cell.
		bankNamePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		bankNamePanel.add(bankName);
		bankAccountFields1.add(bankNamePanel);
		
		JPanel accountNamePanel = new JPanel();
		accountNamePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		accountNamePanel.add(accountName);
		bankAccountFields2.add(accountNamePanel);
		
		// The sort code is three 2-column fields separated by dash labels, stored as three
		// separate columns.
		JPanel sortCodePanel = new JPanel();
		sortCodePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		sortCodePanel.add(sortCode1);
		sortCodePanel.add(new JLabel("-"));
		sortCodePanel.add(sortCode2);
		sortCodePanel.add(new JLabel("-"));
		sortCodePanel.add(sortCode3);
		bankAccountFields2.add(sortCodePanel);
		
		JPanel accountNumberPanel = new JPanel();
		accountNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		accountNumberPanel.add(accountNumber);
		bankAccountFields2.add(accountNumberPanel);
		
		JPanel buildingSocietyRefPanel = new JPanel();
		buildingSocietyRefPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		buildingSocietyRefPanel.add(buildingSocietyRef);
		bankAccountFields2.add(buildingSocietyRefPanel);     
		
		// Vertical stack: bank name row, 5-pixel gap, address panel, 10-pixel gap, then the
		// account detail rows.
		Box bankAccountBox = Box.createVerticalBox();
		Box accountBox1 = Box.createHorizontalBox();
		Box accountBox2 = Box.createHorizontalBox();

		accountBox1.add(bankAccountLabels1);
		accountBox1.add(Box.createHorizontalStrut(40));    		
    accountBox1.add(bankAccountFields1);
    
    accountBox2.add(bankAccountLabels2);
    accountBox2.add(bankAccountFields2);

	  bankAccountBox.add(accountBox1);
	  bankAccountBox.add(Box.createVerticalStrut(5));    		
    bankAccountBox.add(bankAddress);
	  bankAccountBox.add(Box.createVerticalStrut(10));    		
    bankAccountBox.add(accountBox2);
		this.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		this.add(bankAccountBox);
    }

	// no mandatory checks are made
	private void checkMand() throws Exception {
	}
	
	/**
	 * Initialisation is delegated to the address panel only.
	 */
	public void init() {
    bankAddress.init();
  }
	
	/**
	 * Zeroing both IDs and clearing foundBankAccount means modified() then compares against empty
	 * strings and save() will insert a new row, unless a row with ID 0 exists.
	 */
	public void clear() {
		bankAccountID = 0;
		accountName.setText("");
		sortCode1.setText("");
		sortCode2.setText("");
		sortCode3.setText("");
		accountNumber.setText("");
	  bankName.setText("");
		buildingSocietyRef.setText("");
	  bankAddressID = 0;
	  bankAddress.clear();    		
		foundBankAccount = false;
	}
	
	// finds the bank account with the ID supplied
  public void find(long bankAccountID) throws Exception {
  	this.bankAccountID = bankAccountID;
		foundBankAccount = false;
    String query = " select AccountName," +
			           "\t SortCode1," +
			           "\t SortCode2," +
  		             "\t SortCode3," +
			           "\t AccountNumber," +
			           "\t BankName," +
  		             "\t BuildingSocietyRef," + 
			           "\t BankAddressID " +
  								 "from" +
  								 "\t tblBankAccount " +
  								 "where" +
  								 "\t ID = " + this.bankAccountID;
    try {
  		ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);
  		// Only the first matching row is read; if there is none, the fields keep their previous
  		// text and the flag stays false.
  		if (resultSet.next()) {
  			accountName.setText(resultSet.getString(1));
  			sortCode1.setText(resultSet.getString(2));
  			sortCode2.setText(resultSet.getString(3));
  			sortCode3.setText(resultSet.getString(4));
  			accountNumber.setText(resultSet.getString(5));
  		  bankName.setText(resultSet.getString(6));
  			buildingSocietyRef.setText(resultSet.getString(7));
  			bankAddressID = resultSet.getLong(8);
  			
				// Stored values are trimmed, so padded text such as "Barclays  " is shown as
				// "Barclays".
				if (accountName.getText().equals("") == false) {accountName.setText(accountName.getText().trim());}
				if (sortCode1.getText().equals("") == false) {sortCode1.setText(sortCode1.getText().trim());}
				if (sortCode2.getText().equals("") == false) {sortCode2.setText(sortCode2.getText().trim());}
				if (sortCode3.getText().equals("") == false) {sortCode3.setText(sortCode3.getText().trim());}
				if (accountNumber.getText().equals("") == false) {accountNumber.setText(accountNumber.getText().trim());}
				if (bankName.getText().equals("") == false) {bankName.setText(bankName.getText().trim());}
				if (buildingSocietyRef.getText().equals("") == false) {buildingSocietyRef.setText(buildingSocietyRef.getText().trim());}
        foundBankAccount = true;
  		}
  		resultSet.close();
    }
    catch (Exception ex) {
      throw ex;
    }
    // The address is loaded only when the account row was found, using the BankAddressID read from
    // that row.
    if (foundBankAccount == true) {
      try {
        bankAddress.find(bankAddressID);
      }
      catch (Exception ex) {
        throw ex;
      }
    }
  }
		
	// saves the bank account
	public long save() throws Exception {
  	// With nothing changed, the current ID is returned without touching the database; after clear
  	// with no typing this returns 0.
  	if (modified() == false) {return bankAccountID;}
  	
  	boolean insert = true;
  	try {
  		checkMand();
  	}
  	catch (Exception me) {throw me;}
  	
  	// Decides between insert and update by whether a row with the current ID already exists.
  	String select = "select 0 from tblBankAccount where ID = " + bankAccountID;
  	try {
  		ResultSet resultSet = DatabaseManager.executeQuery("db_statement",select);
  		if (resultSet.next()) {insert = false;}
  		resultSet.close();
  	}
  	catch (Exception ex) {throw ex;}

  	// These locals shadow the field names and hold ready-to-use SQL literals; left null, they are
  	// concatenated as the unquoted word null, so an empty field is stored as NULL.
  	String accountName = null;
  	String sortCode1 = null;
  	String sortCode2 = null;
  	String sortCode3 = null;
  	String accountNumber = null;
  	String bankName = null;
  	String buildingSocietyRef = null;
  	
		// For example, an account name of Smith becomes 'Smith', while an empty name leaves
		// accountName null and yields "AccountName = null".
		if (this.accountName.getText().equals("") == false) {accountName = "'" + StringManager.SQLStringFormat(this.accountName.getText()) + "'";}
		if (this.sortCode1.getText().equals("") == false) {sortCode1 = "'" + StringManager.SQLStringFormat(this.sortCode1.getText()) + "'";}
		if (this.sortCode2.getText().equals("") == false) {sortCode2 = "'" + StringManager.SQLStringFormat(this.sortCode2.getText()) + "'";}
		if (this.sortCode3.getText().equals("") == false) {sortCode3 = "'" + StringManager.SQLStringFormat(this.sortCode3.getText()) + "'";}
		if (this.accountNumber.getText().equals("") == false) {accountNumber = "'" + StringManager.SQLStringFormat(this.accountNumber.getText()) + "'";}
		if (this.bankName.getText().equals("") == false) {bankName = "'" + StringManager.SQLStringFormat(this.bankName.getText()) + "'";}
		if (this.buildingSocietyRef.getText().equals("") == false) {buildingSocietyRef = "'" + StringManager.SQLStringFormat(this.buildingSocietyRef.getText()) + "'";}

		String saveStatement = "";
		
		try {
			// The address is saved first so that its ID can be written into the account row's
			// BankAddressID column.
			bankAddressID = bankAddress.save();
		}
		catch (Exception ex) {
			throw ex;
		}

	  	if (insert == true) {
			try {
				// A fresh ID is taken only for inserts; updates keep the existing bankAccountID.
				bankAccountID = IDGenerator.getID("tblBankAccount", "ID");
			}
			catch (Exception e) {
				throw e;
			}
			saveStatement = " insert into tblBankAccount   (" + 
							"ID," + 
							"    AccountName," + 
							"    SortCode1," + 
							"    SortCode2," + 
							"    SortCode3," + 
							"    AccountNumber," + 
							"    BankName," + 
							"    BuildingSocietyRef," +
							"    BankAddressID) values (" +
							bankAccountID + "," +
							accountName + "," +
							sortCode1 + "," +
							sortCode2 + "," +
							sortCode3 + "," +
							accountNumber + "," +
							bankName + "," +
							buildingSocietyRef + "," +
							bankAddressID + ")";
	  	}
	  	else {
	  		saveStatement = " update tblBankAccount set"+
				  		"\t AccountName = " + accountName + ", " +
				  		"\t SortCode1 = " + sortCode1 + ", " +
				  		"\t SortCode2 = " + sortCode2 + ", " +
				  		"\t SortCode3 = " + sortCode3 + "," +
		      		"\t AccountNumber = " + accountNumber + "," +
				  		"\t BankName = " + bankName + "," +
				  		"\t BuildingSocietyRef = " + buildingSocietyRef + "," +
				  		"\t BankAddressID = " + bankAddressID +
	  									" where" +
	  									"\t ID = " + bankAccountID;
	  	}
	  	try {
	  		DatabaseManager.executeUpdate("db_statement",saveStatement);
	  	}
	  	catch (Exception ex) {
	  		throw ex;
	  	}
		
		// Setting the flag makes later modified() calls compare against the row just written, not
		// against empty strings.
		foundBankAccount = true;		

	  	return bankAccountID;
	  }
	
	/**
	 * Returns true if any trimmed field differs from the stored row, or if the address panel
	 * reports a change. For example, stored " Smith " and typed "Smith " both trim to "Smith" and
	 * count as unchanged.
	 */
	public boolean modified() {
  	boolean modifiedFlag = false;
  	String accountName = "";
  	String sortCode1 = "";
  	String sortCode2 = "";
  	String sortCode3 = "";
  	String accountNumber = "";
  	String bankName = "";
  	String buildingSocietyRef = "";
  	
    // The stored row is read only once a record has been found or saved; otherwise every stored
    // value stays "" and any non-blank field counts as a change.
    if (foundBankAccount == true) {
      String query = " select AccountName," +
                     "\t     SortCode1," +
                     "\t     SortCode2," +
                     "\t     SortCode3," +
                     "\t     AccountNumber," +
                     "\t     BankName," +
                     "\t     BuildingSocietyRef " +
                     "from   tblBankAccount " +
                     "where  ID = " + bankAccountID;
      try {
  			ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);
  			if (resultSet.next()) {
          accountName = resultSet.getString(1);
  			  sortCode1 = resultSet.getString(2);
  			  sortCode2 = resultSet.getString(3);
  	      sortCode3 = resultSet.getString(4);
  			  accountNumber = resultSet.getString(5); 
          bankName = resultSet.getString(6);
  			  buildingSocietyRef = resultSet.getString(7);
					// NULL columns become "" so they match an empty text field.
					if (accountName != null) {accountName = accountName.trim();} else {accountName = "";}
					if (sortCode1 != null) {sortCode1 = sortCode1.trim();} else {sortCode1 = "";}
					if (sortCode2 != null) {sortCode2 = sortCode2.trim();} else {sortCode2 = "";}
					if (sortCode3 != null) {sortCode3 = sortCode3.trim();} else {sortCode3 = "";}
					if (accountNumber != null) {accountNumber = accountNumber.trim();} else {accountNumber = "";}
					if (bankName != null) {bankName = bankName.trim();} else {bankName = "";}
					if (buildingSocietyRef != null) {buildingSocietyRef = buildingSocietyRef.trim();} else {buildingSocietyRef = "";}
          }
  			resultSet.close();
      }
      catch (Exception ex) {
        // A failed lookup is treated as modified, so save() goes on to write the data.
        return true;
      }
    }
    if ((accountName.equals(this.accountName.getText().trim()) == false)== true) {modifiedFlag = true;}
    if ((sortCode1.equals(this.sortCode1.getText().trim())== false) == true) {modifiedFlag = true;}
    if ((sortCode2.equals(this.sortCode2.getText().trim())== false) == true) {modifiedFlag = true;}
    if ((sortCode3.equals(this.sortCode3.getText().trim())== false) == true) {modifiedFlag = true;}
    if ((accountNumber.equals(this.accountNumber.getText().trim())== false) == true) {modifiedFlag = true;}
    if ((bankName.equals(this.bankName.getText().trim())== false) == true) {modifiedFlag = true;}
    if ((buildingSocietyRef.equals(this.buildingSocietyRef.getText().trim())== false) == true) {modifiedFlag = true;}
    // The address panel's own change check is folded into the result.
    if (bankAddress.modified() == true) {modifiedFlag = true;}
    return modifiedFlag;
  }
  
  /**
   * Replaces the panel's own listener registration: the listener is attached to every text field
   * and to the address panel, so keystrokes in any of them reach it.
   */
  public void addKeyListener(KeyListener l) {
		accountName.addKeyListener(l);
		sortCode1.addKeyListener(l);
	  sortCode2.addKeyListener(l);
		sortCode3.addKeyListener(l);
		accountNumber.addKeyListener(l);
		bankName.addKeyListener(l);
		buildingSocietyRef.addKeyListener(l);
    bankAddress.addKeyListener(l);
  }
    	
 	/**
 	 * Focus goes to the account name field rather than to the panel itself.
 	 */
 	public void requestFocus() {
		accountName.requestFocus();
	}
		
	/**
	 * Toggles editing on all seven fields and enables or disables the address panel. Editable
	 * fields turn white; read-only ones take Params.noEditColour.
	 */
	public void setEditable(boolean editable) {
		accountName.setEditable(editable);
		sortCode1.setEditable(editable);
	  sortCode2.setEditable(editable);
		sortCode3.setEditable(editable);
		accountNumber.setEditable(editable);
	  bankName.setEditable(editable);
		buildingSocietyRef.setEditable(editable);
    bankAddress.setEnabled(editable);
		if (editable == true) {
		  accountName.setBackground(Color.white);
			sortCode1.setBackground(Color.white);
			sortCode2.setBackground(Color.white);
		  sortCode3.setBackground(Color.white);
			accountNumber.setBackground(Color.white);
	  	bankName.setBackground(Color.white);
	  	buildingSocietyRef.setBackground(Color.white);
		}
		else {
	  	accountName.setBackground(Params.noEditColour);
	  	sortCode1.setBackground(Params.noEditColour);
			sortCode2.setBackground(Params.noEditColour);
	  	sortCode3.setBackground(Params.noEditColour);
		  accountNumber.setBackground(Params.noEditColour);
		  bankName.setBackground(Params.noEditColour);
		  buildingSocietyRef.setBackground(Params.noEditColour);
		}
	}
}

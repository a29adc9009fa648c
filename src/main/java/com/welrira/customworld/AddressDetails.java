/*
 * Panel that edits one address row of tblAddress through seven text fields. find or clear loads
 * the fields and takes a trimmed snapshot of them, so modified can report whether the user changed
 * anything since then. save either inserts a row with a new ID or updates the row found by find,
 * and refreshes the same snapshot. The Lookup button opens LookupAddress for the entered postcode,
 * which calls showAddress back with the chosen address. Callers own the transaction: save only
 * executes the statement.
 */
package com.welrira.customworld;

import com.welrira.textfields.FormattedTextField;
import com.welrira.textfields.TextField;
import com.welrira.utils.StringManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.sql.ResultSet;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/*
---------------------------------------------------------------------
This class is the panel that edits one address (a tblAddress row).
It is embedded in the customer, job, employee, supplier and bank
account details. The "Lookup" button finds the addresses of the
postcode entered in the postcode address file (LookupAddress).
---------------------------------------------------------------------
*/

class AddressDetails extends JPanel
{
	private JFrame parentFrame;
	/**
	 * Right-hand empty border of the label column. The three-argument constructor overrides it so
	 * the fields line up with those of the enclosing panel.
	 */
	private int labelGap = 20;

	/**
	 * 0 means no stored row. Only find, when the row exists, and save set it to a real ID. clear
	 * and an empty new save reset it to 0.
	 */
	private long addressID = 0;

	private TextField line1 = new TextField(25);
	private TextField line2 = new TextField(25);
	private TextField line3 = new TextField(25);
	private TextField town = new TextField(20);
	private TextField county = new TextField(20);
	private FormattedTextField postcode = new FormattedTextField(8);
	private TextField country = new TextField(20);

	private JButton lookupAddress = new JButton("Lookup");

	/**
	 * Trimmed field texts as they were after the last clear, find or save. modified compares
	 * against these, and setAddress and showAddress leave them untouched, so filled-in text counts
	 * as a change.
	 */
	private String originalLine1 = "";
	private String originalLine2 = "";
	private String originalLine3 = "";
	private String originalTown = "";
	private String originalCounty = "";
	private String originalPostcode = "";
	private String originalCountry = "";

	/**
	 * When false, setAddress does nothing and the fields are read-only. It is set by
	 * setUpdateable, which setEnabled also calls.
	 */
	private boolean updateable = true;

	/*-----------------------------------------------
	-- Constructors
	-- labelGap is the space between the labels and the
	-- fields, so that the fields line up with those of
	-- the parent panel.
	-----------------------------------------------*/
	AddressDetails(Object parent, JFrame parentFrame)
	{
		this.parentFrame = parentFrame;

		setupPanel();
	}

	AddressDetails(Object parent, JFrame parentFrame, int labelGap)
	{
		this.parentFrame = parentFrame;
		this.labelGap = labelGap;

		setupPanel();
	}

	// Layout the panel

	private void setupPanel()
	{
		lookupAddress.setPreferredSize(new Dimension(74, 20));
		lookupAddress.setToolTipText("Look up the addresses of the postcode");
		lookupAddress.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					lookupAddress();
				}
			}
		);

		JPanel labelsPanel = new JPanel();
		// Both grids have seven rows so each label sits beside its field. The two empty labels
		// stand beside the second and third address lines.
		labelsPanel.setLayout(new GridLayout(7, 0, 0, 7));

		labelsPanel.add(new JLabel("Address: "));
		labelsPanel.add(new JLabel(""));
		labelsPanel.add(new JLabel(""));
		labelsPanel.add(new JLabel("Town: "));
		labelsPanel.add(new JLabel("County: "));
		labelsPanel.add(new JLabel("Postcode: "));
		labelsPanel.add(new JLabel("Country: "));

		labelsPanel.setBorder(new EmptyBorder(0, 0, 0, labelGap));

		// The postcode row holds the field, a one-space spacer label and the Lookup button, so the
		// button sits right after the field.
		JPanel postcodePanel = new JPanel();
		postcodePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		postcodePanel.add(postcode);
		postcodePanel.add(new JLabel(" "));
		postcodePanel.add(lookupAddress);

		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(7, 0, 0, 3));

		fieldsPanel.add(fieldPanel(line1));
		fieldsPanel.add(fieldPanel(line2));
		fieldsPanel.add(fieldPanel(line3));
		fieldsPanel.add(fieldPanel(town));
		fieldsPanel.add(fieldPanel(county));
		fieldsPanel.add(postcodePanel);
		fieldsPanel.add(fieldPanel(country));

		setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

		add(labelsPanel);
		add(fieldsPanel);
	}

	/**
	 * Wraps a field in a left-aligned FlowLayout panel so it keeps its preferred width. Placed
	 * directly in a GridLayout cell, it would be stretched to fill the cell.
	 */
	private JPanel fieldPanel(TextField field)
	{
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panel.add(field);

		return panel;
	}

	/*-----------------------------------------------
	-- Open the postcode lookup for the postcode entered
	-----------------------------------------------*/
	private void lookupAddress()
	{
		// A blank or whitespace-only postcode shows a message and returns focus to the field.
		// Otherwise the lookup gets it upper-cased, e.g. "ab1 2cd" is searched as "AB1 2CD".
		String postcodeSearch = postcode.getText().trim();

		if (postcodeSearch.equals(""))
		{
			JOptionPane.showMessageDialog(getFrame(), "Enter a postcode to look up", "Lookup", JOptionPane.INFORMATION_MESSAGE);
			postcode.requestFocus();
			return;
		}

		new LookupAddress(this, getFrame(), postcodeSearch.toUpperCase());
	}

	/**
	 * Dialogs use the frame given to the constructor, falling back to the shared Params.frame when
	 * none was given.
	 */
	private JFrame getFrame()
	{
		if (parentFrame != null)
		{
			return parentFrame;
		}
		return Params.frame;
	}

	/*-----------------------------------------------
	-- Called back by LookupAddress with the address chosen
	-----------------------------------------------*/
	public void showAddress(Address address)
	{
		// A null choice from the lookup leaves the fields as they are.
		if (address == null) return;

		line1.setText(text(address.getLine1()));
		line2.setText(text(address.getLine2()));
		line3.setText(text(address.getLine3()));
		town.setText(text(address.getTown()));

		// The postcode address file holds no county or country, keep those entered
		if (!text(address.getCounty()).equals("")) county.setText(address.getCounty().trim());
		if (!text(address.getPostcode()).equals("")) postcode.setText(address.getPostcode().trim());
		if (!text(address.getCountry()).equals("")) country.setText(address.getCountry().trim());

		// Focus goes to the first address line so the user can correct the looked-up lines.
		line1.requestFocus();
	}

	public void init()
	{
		postcode.setFormatStyle((byte) 0);
	}

	/**
	    Clear the fields.
	*/

	public void clear()
	{
		// Resetting the ID means the next save inserts a new row. The snapshot is then taken of
		// the empty fields, so modified is false.
		addressID = 0;

		line1.setText("");
		line2.setText("");
		line3.setText("");
		town.setText("");
		county.setText("");
		postcode.setText("");
		country.setText("");

		setOriginalValues();
	}

	/**
	    Find the address with the given ID.
	*/

	public void find(long addressID) throws Exception
	{
		// Clearing first means an ID with no row leaves empty fields and addressID 0, so a later
		// save inserts instead of updating a missing row.
		clear();

		String query =
			" select Line1," +
			"        Line2," +
			"        Line3," +
			"        Town," +
			"        County," +
			"        Postcode," +
			"        Country" +
			" from   tblAddress" +
			" where  ID = " + addressID;

		try
		{
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement2", query);

			if (resultSet.next())
			{
				// The ID is kept only when the row exists.
				this.addressID = addressID;

				line1.setText(text(resultSet.getString(1)));
				line2.setText(text(resultSet.getString(2)));
				line3.setText(text(resultSet.getString(3)));
				town.setText(text(resultSet.getString(4)));
				county.setText(text(resultSet.getString(5)));
				postcode.setText(text(resultSet.getString(6)));
				country.setText(text(resultSet.getString(7)));
			}

			resultSet.close();
		}
		catch (Exception ex)
		{
			throw ex;
		}

		// The snapshot is taken after loading, so modified compares against the stored values.
		setOriginalValues();
	}

	/**
	    Save the address, inserting a new tblAddress row or updating the
	    existing one. The caller commits.
		@return the ID of the address, 0 when no address has been entered.
	*/

	public long save() throws Exception
	{
		// Insert is assumed unless addressID points at a row that still exists. A positive ID
		// whose row has gone therefore gets a new row and a new ID.
		boolean insert = true;

		if (addressID > 0)
		{
			String query =
				" select 0" +
				" from   tblAddress" +
				" where  ID = " + addressID;

			try
			{
				ResultSet resultSet = DatabaseManager.executeQuery("db_statement2", query);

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
		}

		// Nothing to store for a new, empty address

		if (insert && isEmpty())
		{
			// Only a new address is skipped when blank. An existing row with every field cleared
			// is still updated, to all nulls, not deleted.
			addressID = 0;
			setOriginalValues();
			return addressID;
		}

		String saveStatement;

		try
		{
			if (insert)
			{
				// The new ID comes from IDGenerator for tblAddress.ID. It is kept in addressID and
				// returned, so the caller can store it as the address reference.
				addressID = IDGenerator.getID("tblAddress", "ID");

				// Blank fields become SQL null through sqlValue. The postcode is stored
				// upper-cased, as is the update below.
				saveStatement =
					" insert into tblAddress" +
					"	(ID," +
					"	 Line1," +
					"	 Line2," +
					"	 Line3," +
					"	 Town," +
					"	 County," +
					"	 Postcode," +
					"	 Country) values (" +
					addressID + "," +
					sqlValue(line1.getText()) + "," +
					sqlValue(line2.getText()) + "," +
					sqlValue(line3.getText()) + "," +
					sqlValue(town.getText()) + "," +
					sqlValue(county.getText()) + "," +
					sqlValue(postcode.getText().toUpperCase()) + "," +
					sqlValue(country.getText()) + ")";
			}
			else
			{
				saveStatement =
					" update tblAddress set" +
					"	 Line1 = " + sqlValue(line1.getText()) + "," +
					"	 Line2 = " + sqlValue(line2.getText()) + "," +
					"	 Line3 = " + sqlValue(line3.getText()) + "," +
					"	 Town = " + sqlValue(town.getText()) + "," +
					"	 County = " + sqlValue(county.getText()) + "," +
					"	 Postcode = " + sqlValue(postcode.getText().toUpperCase()) + "," +
					"	 Country = " + sqlValue(country.getText()) +
					" where ID = " + addressID;
			}

			DatabaseManager.executeUpdate("db_statement", saveStatement);
		}
		catch (Exception ex)
		{
			throw ex;
		}

		// Re-snapshot after storing, so modified is false until the next edit.
		setOriginalValues();

		return addressID;
	}

	/**
	 * The comparison is on trimmed text, so adding or removing surrounding spaces is not a change.
	 * For example, "  Main St " against a stored "Main St" returns false.
	 */
	public boolean modified()
	{
		if (!line1.getText().trim().equals(originalLine1)) return true;
		if (!line2.getText().trim().equals(originalLine2)) return true;
		if (!line3.getText().trim().equals(originalLine3)) return true;
		if (!town.getText().trim().equals(originalTown)) return true;
		if (!county.getText().trim().equals(originalCounty)) return true;
		if (!postcode.getText().trim().equals(originalPostcode)) return true;
		if (!country.getText().trim().equals(originalCountry)) return true;

		return false;
	}

	/**
	    Set whether the address can be changed.
	*/

	public void setUpdateable(boolean updateable)
	{
		// The flag is stored so setAddress also honours it. The Lookup button is disabled with the
		// fields, since a looked-up address could not be written into read-only fields.
		this.updateable = updateable;

		line1.setEditable(updateable);
		line2.setEditable(updateable);
		line3.setEditable(updateable);
		town.setEditable(updateable);
		county.setEditable(updateable);
		postcode.setEditable(updateable);
		country.setEditable(updateable);

		lookupAddress.setEnabled(updateable);
	}

	/**
	    @see java.awt.Component#setEnabled(boolean)
	*/

	@Override
	public void setEnabled(boolean enabled)
	{
		// Disabling also makes every field read-only and paints it Params.noEditColour. Enabling
		// restores editing and a white background.
		super.setEnabled(enabled);

		setUpdateable(enabled);

		Color background = Color.white;
		if (!enabled) background = Params.noEditColour;

		line1.setBackground(background);
		line2.setBackground(background);
		line3.setBackground(background);
		town.setBackground(background);
		county.setBackground(background);
		postcode.setBackground(background);
		country.setBackground(background);
	}

	/**
	    The address entered; parts left empty are null.
	*/

	public Address getAddress()
	{
		// Built with value, so a field left blank or holding only spaces comes back as null, not
		// "".
		return new Address(
			value(line1.getText()),
			value(line2.getText()),
			value(line3.getText()),
			value(town.getText()),
			value(county.getText()),
			value(postcode.getText()),
			value(country.getText()));
	}

	/**
	    Show the given address (e.g. copied from the customer).
	*/

	public void setAddress(Address address)
	{
		// Unlike showAddress, every field is replaced, including county, postcode and country,
		// which become "" when the given address has none. A read-only panel ignores the call.
		if (address == null || !updateable) return;

		line1.setText(text(address.getLine1()));
		line2.setText(text(address.getLine2()));
		line3.setText(text(address.getLine3()));
		town.setText(text(address.getTown()));
		county.setText(text(address.getCounty()));
		postcode.setText(text(address.getPostcode()));
		country.setText(text(address.getCountry()));
	}

	/**
	    @see java.awt.Component#addKeyListener(java.awt.event.KeyListener)
	*/

	@Override
	public void addKeyListener(KeyListener l)
	{
		// The listener goes to each field and the button, not to the panel itself, because key
		// events reach the focused child component.
		line1.addKeyListener(l);
		line2.addKeyListener(l);
		line3.addKeyListener(l);
		town.addKeyListener(l);
		county.addKeyListener(l);
		postcode.addKeyListener(l);
		country.addKeyListener(l);
		lookupAddress.addKeyListener(l);
	}

	@Override
	public void requestFocus()
	{
		// Focusing the panel focuses the first address line.
		line1.requestFocus();
	}

	/*-----------------------------------------------
	-- Private utilities
	-----------------------------------------------*/
	private void setOriginalValues()
	{
		originalLine1 = line1.getText().trim();
		originalLine2 = line2.getText().trim();
		originalLine3 = line3.getText().trim();
		originalTown = town.getText().trim();
		originalCounty = county.getText().trim();
		originalPostcode = postcode.getText().trim();
		originalCountry = country.getText().trim();
	}

	private boolean isEmpty()
	{
		// True only when all seven fields are blank after trimming. save uses it to skip storing a
		// new, empty address.
		return value(line1.getText()) == null &&
			value(line2.getText()) == null &&
			value(line3.getText()) == null &&
			value(town.getText()) == null &&
			value(county.getText()) == null &&
			value(postcode.getText()) == null &&
			value(country.getText()) == null;
	}

	// Trimmed text, null when empty
	private String value(String text)
	{
		// Both null and whitespace-only text give null.
		if (text == null) return null;

		text = text.trim();
		if (text.equals("")) return null;

		return text;
	}

	// Trimmed text, "" when null
	private String text(String value)
	{
		if (value == null) return "";

		return value.trim();
	}

	// SQL literal of the text, null when empty
	private String sqlValue(String text)
	{
		// Blank text gives the unquoted SQL keyword null. Any other text is passed through
		// StringManager.SQLStringFormat and wrapped in single quotes.
		text = value(text);
		if (text == null) return "null";

		return "'" + StringManager.SQLStringFormat(text) + "'";
	}
}

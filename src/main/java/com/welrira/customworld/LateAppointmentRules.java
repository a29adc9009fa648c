/*
 * Swing panel that edits a single row (ID 1) of tblLateAppointmentRules, holding one cut-off time
 * and one late-appointment count for each weekday. find copies that row into the seven time combo
 * boxes and seven number fields and records that a row was loaded. save checks whether the row
 * exists, then writes every widget value back with either an update or an insert, and commits or
 * rolls back. modified re-reads the row and compares it with the widgets, but only after find has
 * loaded a row. clear resets the widgets and the loaded flag, so modified reports false until the
 * next successful find.
 */
package com.welrira.customworld;

import com.welrira.textfields.NumberField;
import com.welrira.utils.StringManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.sql.ResultSet;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * This class contains the late appointment rules
 * for each day of the week. For every day the user
 * can specify a cut-off time and a number of late
 * appointments. The rules are stored in the
 * tblLateAppointmentRules table.
 *
 */
class LateAppointmentRules extends JPanel
{
	/**
	 * Every combo is built from the shared Appointment.times list. save treats index 0 of that
	 * list as "no cut-off" and stores SQL NULL for it.
	 */
	private JComboBox cutOffTimeMon = new JComboBox(Appointment.times);
	private JComboBox cutOffTimeTue = new JComboBox(Appointment.times);
	private JComboBox cutOffTimeWed = new JComboBox(Appointment.times);
	private JComboBox cutOffTimeThu = new JComboBox(Appointment.times);
	private JComboBox cutOffTimeFri = new JComboBox(Appointment.times);
	private JComboBox cutOffTimeSat = new JComboBox(Appointment.times);
	private JComboBox cutOffTimeSun = new JComboBox(Appointment.times);

	/**
	 * The value read back through getNumber is compared as an int in modified and is concatenated
	 * straight into the SQL built by save.
	 */
	private NumberField numAppointmentsMon = new NumberField(5);
	private NumberField numAppointmentsTue = new NumberField(5);
	private NumberField numAppointmentsWed = new NumberField(5);
	private NumberField numAppointmentsThu = new NumberField(5);
	private NumberField numAppointmentsFri = new NumberField(5);
	private NumberField numAppointmentsSat = new NumberField(5);
	private NumberField numAppointmentsSun = new NumberField(5);

	/**
	 * Set to true only by find when row ID 1 exists, and reset by clear. While it is false,
	 * modified returns false without querying.
	 */
	private boolean foundLateAppointmentRules = false;
	
	/**
	 * Creates a new instance of <code>LateAppointmentRules</code>
	 * with a grid layout where each column represents a specific day 
	 * of the week.
	 *
	 */
	LateAppointmentRules()
	{
		// Editable so the user can type a time that is not in Appointment.times. The same font,
		// size and background setup is repeated for each day below.
		cutOffTimeMon.setEditable(true);
		cutOffTimeMon.setFont(cutOffTimeMon.getFont().deriveFont(Font.PLAIN));
		cutOffTimeMon.setPreferredSize(new Dimension(60, 21));
		cutOffTimeMon.setBackground(Color.WHITE);
		
		cutOffTimeTue.setEditable(true);
		cutOffTimeTue.setFont(cutOffTimeTue.getFont().deriveFont(Font.PLAIN));
		cutOffTimeTue.setPreferredSize(new Dimension(60, 21));
		cutOffTimeTue.setBackground(Color.WHITE);
		
		cutOffTimeWed.setEditable(true);
		cutOffTimeWed.setFont(cutOffTimeWed.getFont().deriveFont(Font.PLAIN));
		cutOffTimeWed.setPreferredSize(new Dimension(60, 21));
		cutOffTimeWed.setBackground(Color.WHITE);
		
		cutOffTimeThu.setEditable(true);
		cutOffTimeThu.setFont(cutOffTimeThu.getFont().deriveFont(Font.PLAIN));
		cutOffTimeThu.setPreferredSize(new Dimension(60, 21));
		cutOffTimeThu.setBackground(Color.WHITE);
		
		cutOffTimeFri.setEditable(true);
		cutOffTimeFri.setFont(cutOffTimeFri.getFont().deriveFont(Font.PLAIN));
		cutOffTimeFri.setPreferredSize(new Dimension(60, 21));
		cutOffTimeFri.setBackground(Color.WHITE);
		
		cutOffTimeSat.setEditable(true);
		cutOffTimeSat.setFont(cutOffTimeSat.getFont().deriveFont(Font.PLAIN));
		cutOffTimeSat.setPreferredSize(new Dimension(60, 21));
		cutOffTimeSat.setBackground(Color.WHITE);
		
		cutOffTimeSun.setEditable(true);
		cutOffTimeSun.setFont(cutOffTimeSun.getFont().deriveFont(Font.PLAIN));
		cutOffTimeSun.setPreferredSize(new Dimension(60, 21));
		cutOffTimeSun.setBackground(Color.WHITE);
		
		// One centred header cell per weekday. The zero gaps keep the label tight inside its grid
		// cell.
		JPanel mondayPanel = new JPanel();
		mondayPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		mondayPanel.add(new JLabel("Monday"));
		
		JPanel tuesdayPanel = new JPanel();
		tuesdayPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		tuesdayPanel.add(new JLabel("Tuesday"));
		
		JPanel wednesdayPanel = new JPanel();
		wednesdayPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		wednesdayPanel.add(new JLabel("Wednesday"));
		
		JPanel thursdayPanel = new JPanel();
		thursdayPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		thursdayPanel.add(new JLabel("Thursday"));
		
		JPanel fridayPanel = new JPanel();
		fridayPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		fridayPanel.add(new JLabel("Friday"));
		
		JPanel saturdayPanel = new JPanel();
		saturdayPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		saturdayPanel.add(new JLabel("Saturday"));
		
		JPanel sundayPanel = new JPanel();
		sundayPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		sundayPanel.add(new JLabel("Sunday"));
		
		JPanel panel = new JPanel();
		// GridLayout fills cells row by row, so the add order fixes the layout: seven day headers,
		// then seven cut-off combos, then seven count fields. Changing the order of any add call
		// moves a widget under the wrong day.
		panel.setLayout(new GridLayout(3, 7, 10, 5));
		panel.add(mondayPanel);
		panel.add(tuesdayPanel);
		panel.add(wednesdayPanel);
		panel.add(thursdayPanel);
		panel.add(fridayPanel);
		panel.add(saturdayPanel);
		panel.add(sundayPanel);
		panel.add(cutOffTimeMon);
		panel.add(cutOffTimeTue);
		panel.add(cutOffTimeWed);
		panel.add(cutOffTimeThu);
		panel.add(cutOffTimeFri);
		panel.add(cutOffTimeSat);
		panel.add(cutOffTimeSun);
		panel.add(numAppointmentsMon);
		panel.add(numAppointmentsTue);
		panel.add(numAppointmentsWed);
		panel.add(numAppointmentsThu);
		panel.add(numAppointmentsFri);
		panel.add(numAppointmentsSat);
		panel.add(numAppointmentsSun);
		
		JPanel labelPanel = new JPanel();
		// Three rows with an 8-pixel vertical gap, so each caption sits beside its grid row. The
		// blank first label fills the row next to the day headers.
		labelPanel.setLayout(new GridLayout(3, 0, 0, 8));
		labelPanel.add(new JLabel(""));
		labelPanel.add(new JLabel("Cut-off time: "));
		labelPanel.add(new JLabel("Number of late appointments:"));

		// The panel keeps JPanel's default FlowLayout, so the captions appear to the left of the
		// day grid.
		add(labelPanel);
		add(panel);
		
		setBorder(new EmptyBorder(5, 0, 0, 0));
	}

	/**
	 * Initialises the <code>LateAppointmentRules</code> 
	 * dialogue.
	 */
	public void init()
	{
		// Right-aligns the count fields. This is kept apart from the constructor, so callers must
		// call it themselves.
		numAppointmentsMon.setHorizontalAlignment(SwingConstants.RIGHT);
		numAppointmentsTue.setHorizontalAlignment(SwingConstants.RIGHT);
		numAppointmentsWed.setHorizontalAlignment(SwingConstants.RIGHT);
		numAppointmentsThu.setHorizontalAlignment(SwingConstants.RIGHT);
		numAppointmentsFri.setHorizontalAlignment(SwingConstants.RIGHT);
		numAppointmentsSat.setHorizontalAlignment(SwingConstants.RIGHT);
		numAppointmentsSun.setHorizontalAlignment(SwingConstants.RIGHT);
	}
	
	/**
	 * Clears the <code>LateAppointmentRules</code> dialogue.
	 */
	public void clear()
	{
		// Index 0 is the entry that save turns into NULL. Any exception from setNumber("") is
		// swallowed, so a failure on one day does not stop the remaining days from being reset.
		cutOffTimeMon.setSelectedIndex(0);
		try
		{
			numAppointmentsMon.setNumber("");
		}	
		catch(Exception exception)
		{
		}
			
		cutOffTimeTue.setSelectedIndex(0);
		try
		{
			numAppointmentsTue.setNumber("");
		}
		catch(Exception exception)
		{
		}
			
		cutOffTimeWed.setSelectedIndex(0);
		try
		{
			numAppointmentsWed.setNumber("");
		}
		catch(Exception exception)
		{
		}
		
		cutOffTimeThu.setSelectedIndex(0);
		try
		{
			numAppointmentsThu.setNumber("");
		}
		catch(Exception exception)
		{
		}
		
		cutOffTimeFri.setSelectedIndex(0);
		try
		{
			numAppointmentsFri.setNumber("");
		}
		catch(Exception exception)
		{
		}
		
		cutOffTimeSat.setSelectedIndex(0);
		try
		{
			numAppointmentsSat.setNumber("");
		}
		catch(Exception exception)
		{
		}
		
		cutOffTimeSun.setSelectedIndex(0);
		try
		{
			numAppointmentsSun.setNumber("");
		}
		catch(Exception exception)
		{
		}
		
		// Without this reset, modified would keep comparing against a row loaded earlier, even
		// though the widgets now show cleared values.
		foundLateAppointmentRules = false;
	}
	
	/**
	 * Populates the dialogue with the late appointment rules stored in the database.
	 * 
	 * 
	 * @throws Exception If an error occurs during the find operation.
	 */
	public void find() throws Exception
	{
		// The columns are listed as time and count pairs from Monday to Sunday. The getString and
		// getInt indexes 1 to 14 below rely on exactly this order.
		String query = 	" select CutOffTimeMon," +
                        "        NumAppointmentsMon," +
                        "        CutOffTimeTue," +
                        "        NumAppointmentsTue," +
                        "        CutOffTimeWed," +
                        "        NumAppointmentsWed," +
                        "        CutOffTimeThu," +
                        "        NumAppointmentsThu," +
                        "        CutOffTimeFri," +
                        "        NumAppointmentsFri," +
                        "        CutOffTimeSat," +
                        "        NumAppointmentsSat," +
                        "        CutOffTimeSun," +
                        "        NumAppointmentsSun " +
						"from" +
						"\t tblLateAppointmentRules " + 
						"where" +
						"\t ID = 1";	
		try
		{
			ResultSet result = DatabaseManager.executeQuery("db_statement", query);

			// With no row, the widgets keep their current values and the loaded flag stays false.
			// Under JDBC, a NULL count reads as 0 through getInt. Because the combos are editable,
			// setSelectedItem accepts a stored time that is not in the list.
			if(result.next())
			{
				this.cutOffTimeMon.setSelectedItem(result.getString(1));
				this.numAppointmentsMon.setNumber(result.getInt(2));
				this.cutOffTimeTue.setSelectedItem(result.getString(3));
				this.numAppointmentsTue.setNumber(result.getInt(4));
				this.cutOffTimeWed.setSelectedItem(result.getString(5));
				this.numAppointmentsWed.setNumber(result.getInt(6));
				this.cutOffTimeThu.setSelectedItem(result.getString(7));
				this.numAppointmentsThu.setNumber(result.getInt(8));
				this.cutOffTimeFri.setSelectedItem(result.getString(9));
				this.numAppointmentsFri.setNumber(result.getInt(10));
				this.cutOffTimeSat.setSelectedItem(result.getString(11));
				this.numAppointmentsSat.setNumber(result.getInt(12));
				this.cutOffTimeSun.setSelectedItem(result.getString(13));
				this.numAppointmentsSun.setNumber(result.getInt(14));
				
				foundLateAppointmentRules = true;
			}
			result.close();
		}
		catch(Exception exception)
		{
			// The exception is rethrown unchanged, so the caller sees the original database
			// failure.
			throw exception;
		}
	}

	/**
	 * Saves the contents of the dialogue to the database.
	 * 
	 * 
	 * @throws Exception If an error occurs during the save operation.
	 */
	public void save() throws Exception
	{
		// This only probes whether row ID 1 exists, by selecting a constant. The answer decides
		// between update and insert below.
		boolean exists = false;

		String query = " select 0 " +
		               "from" +
		               "\t tblLateAppointmentRules " + 
		               "where" +
		               "\t ID = 1";	
		try 
		{
			ResultSet result = DatabaseManager.executeQuery("db_statement", query);

			if (result.next()) 
				exists = true;

			result.close();
		}
		catch(Exception exception)
		{
			throw exception;
		}
		
		// These locals shadow the combo fields of the same name, which is why the widgets are
		// reached through this. A local left null is concatenated as the text null, so the SQL
		// writes NULL for that day.
		String cutOffTimeMon = null,
		       cutOffTimeTue = null,
		       cutOffTimeWed = null,
		       cutOffTimeThu = null,
		       cutOffTimeFri = null,
		       cutOffTimeSat = null,
		       cutOffTimeSun = null;
		
		// A day gets a quoted literal only when its selection is not the first list entry. For
		// example, index 0 keeps the value null and stores NULL. A time typed into the editable
		// combo that is not in the list gives index -1, so it is passed through
		// StringManager.SQLStringFormat and wrapped in single quotes.
		if(this.cutOffTimeMon.getSelectedIndex() != 0 && this.cutOffTimeMon.getSelectedItem() != null)
			cutOffTimeMon = "'" + StringManager.SQLStringFormat((String)this.cutOffTimeMon.getSelectedItem()) + "'";				
		if(this.cutOffTimeTue.getSelectedIndex() != 0 && this.cutOffTimeTue.getSelectedItem() != null)
			cutOffTimeTue = "'" + StringManager.SQLStringFormat((String)this.cutOffTimeTue.getSelectedItem()) + "'";				
		if(this.cutOffTimeWed.getSelectedIndex() != 0 && this.cutOffTimeWed.getSelectedItem() != null)
			cutOffTimeWed = "'" + StringManager.SQLStringFormat((String)this.cutOffTimeWed.getSelectedItem()) + "'";				
		if(this.cutOffTimeThu.getSelectedIndex() != 0 && this.cutOffTimeThu.getSelectedItem() != null)
			cutOffTimeThu = "'" + StringManager.SQLStringFormat((String)this.cutOffTimeThu.getSelectedItem()) + "'";				
		if(this.cutOffTimeFri.getSelectedIndex() != 0 && this.cutOffTimeFri.getSelectedItem() != null)
			cutOffTimeFri = "'" + StringManager.SQLStringFormat((String)this.cutOffTimeFri.getSelectedItem()) + "'";				
		if(this.cutOffTimeSat.getSelectedIndex() != 0 && this.cutOffTimeSat.getSelectedItem() != null)
			cutOffTimeSat = "'" + StringManager.SQLStringFormat((String)this.cutOffTimeSat.getSelectedItem()) + "'";				
		if(this.cutOffTimeSun.getSelectedIndex() != 0 && this.cutOffTimeSun.getSelectedItem() != null)
			cutOffTimeSun = "'" + StringManager.SQLStringFormat((String)this.cutOffTimeSun.getSelectedItem()) + "'";				

		String saveStatement = "";
		
		// Both branches write all fourteen columns, so every day is overwritten on each save.
		// Counts come from getNumber and are written as unquoted numeric literals.
		if (exists) 
			saveStatement = 	" update tblLateAppointmentRules" +
								" set" +
			                    "    CutOffTimeMon = " + cutOffTimeMon + "," +
			                    "        NumAppointmentsMon = " + numAppointmentsMon.getNumber() + "," +
			                    "        CutOffTimeTue = " + cutOffTimeTue + "," +
			                    "        NumAppointmentsTue = " + numAppointmentsTue.getNumber() + "," +
			                    "        CutOffTimeWed = " + cutOffTimeWed + "," +
			                    "        NumAppointmentsWed = " + numAppointmentsWed.getNumber() + "," +
			                    "        CutOffTimeThu = " + cutOffTimeThu + "," +
			                    "        NumAppointmentsThu = " + numAppointmentsThu.getNumber() + "," +
			                    "        CutOffTimeFri = " + cutOffTimeFri + "," +
			                    "        NumAppointmentsFri = " + numAppointmentsFri.getNumber() + "," +
			                    "        CutOffTimeSat = " + cutOffTimeSat + "," +
			                    "        NumAppointmentsSat = " + numAppointmentsSat.getNumber() + "," +
			                    "        CutOffTimeSun = " + cutOffTimeSun + "," +
			                    "        NumAppointmentsSun = " + numAppointmentsSun.getNumber() +
								" where" + 
								"  ID = 1";  
		else 
		{
			// The insert fixes ID at 1, the only row that find, modified and the existence probe
			// look up.
			saveStatement = 	" insert into tblLateAppointmentRules" +
								"\t(ID," +
								"    CutOffTimeMon," +
								"    NumAppointmentsMon," +
								"    CutOffTimeTue," +
								"    NumAppointmentsTue," +
			                    "    CutOffTimeWed," +
			                    "    NumAppointmentsWed," +
			                    "    CutOffTimeThu," +
			                    "    NumAppointmentsThu," +
			                    "    CutOffTimeFri," +
			                    "    NumAppointmentsFri," +
			                    "    CutOffTimeSat," +
			                    "    NumAppointmentsSat," +
			                    "    CutOffTimeSun," +
			                    "    NumAppointmentsSun" +
			                    ") values (1," +
			                    cutOffTimeMon + "," + numAppointmentsMon.getNumber() + "," +
			                    cutOffTimeTue + "," + numAppointmentsTue.getNumber() + "," +
			                    cutOffTimeWed + "," + numAppointmentsWed.getNumber() + "," +
			                    cutOffTimeThu + "," + numAppointmentsThu.getNumber() + "," +
			                    cutOffTimeFri + "," + numAppointmentsFri.getNumber() + "," +
			                    cutOffTimeSat + "," + numAppointmentsSat.getNumber() + "," +
			                    cutOffTimeSun + "," + numAppointmentsSun.getNumber() + ")";  
		}

		try 
		{
			// The statement runs on "db_statement" and is then committed on "db". If either step
			// fails, a rollback is attempted and any error it raises is ignored. This ensures the
			// caller receives the original failure, not the rollback error.
			DatabaseManager.executeUpdate("db_statement", saveStatement);
			DatabaseManager.commit("db");		
		}
		catch(Exception exception1) 
		{
			try
			{ 
				DatabaseManager.rollback("db");
			}
			catch(Exception ignore) {}
			
			throw exception1;
		}
	}	
	
	/**
	 * Determines whether the dialogue has been modified or not.
	 * 
	 * @return	true if the dialogue has been modified, 
	 * 			false otherwise.
	 * 
	 * @throws Exception	If an error occurs during the modified check.
	 */
	public boolean modified() throws Exception
	{
		// Returns false straight away when find has not loaded a row. After clear, or after a find
		// that found nothing, the panel never reports changes.
		boolean modifiedFlag = false;
		
		if (foundLateAppointmentRules == false)
			return modifiedFlag;

		// These defaults are compared against the widgets if the row has disappeared since find.
		// In that case any non-empty combo or non-zero count reports a change.
		String cutOffTimeMon = "";
		int numAppointmentsMon = 0;
		String cutOffTimeTue = "";
		int numAppointmentsTue = 0;
		String cutOffTimeWed = "";
		int numAppointmentsWed = 0;
		String cutOffTimeThu = "";
		int numAppointmentsThu = 0;
		String cutOffTimeFri = "";
		int numAppointmentsFri = 0;
		String cutOffTimeSat = "";
		int numAppointmentsSat = 0;
		String cutOffTimeSun = "";
		int numAppointmentsSun = 0;
		
		String query =  " select CutOffTimeMon," +
				        "        NumAppointmentsMon," +
				        "        CutOffTimeTue," +
				        "        NumAppointmentsTue," +
				        "        CutOffTimeWed," +
				        "        NumAppointmentsWed," +
				        "        CutOffTimeThu," +
				        "        NumAppointmentsThu," +
				        "        CutOffTimeFri," +
				        "        NumAppointmentsFri," +
				        "        CutOffTimeSat," +
				        "        NumAppointmentsSat," +
				        "        CutOffTimeSun," +
				        "        NumAppointmentsSun " +
				        "from" +
				        "\t tblLateAppointmentRules " + 
						"where" +
						"\t ID = 1";	
		
		try
		{
			ResultSet result = DatabaseManager.executeQuery("db_statement", query);

			if(result.next())
			{
				// Same column order as the query, so odd indexes hold times and even indexes hold
				// counts.
				cutOffTimeMon = result.getString(1);
				numAppointmentsMon = result.getInt(2);
				cutOffTimeTue = result.getString(3);
				numAppointmentsTue = result.getInt(4);
				cutOffTimeWed = result.getString(5);
				numAppointmentsWed = result.getInt(6);
				cutOffTimeThu = result.getString(7);
				numAppointmentsThu = result.getInt(8);
				cutOffTimeFri = result.getString(9);
				numAppointmentsFri = result.getInt(10);
				cutOffTimeSat = result.getString(11);
				numAppointmentsSat = result.getInt(12);
				cutOffTimeSun = result.getString(13);
				numAppointmentsSun = result.getInt(14);
				
				// Stored times are trimmed and NULL becomes "", so padded column values or NULLs
				// can match the combo text. The widget side below is only null-checked, not
				// trimmed.
				if(cutOffTimeMon != null) cutOffTimeMon = cutOffTimeMon.trim(); else  cutOffTimeMon = "";
				if(cutOffTimeTue != null) cutOffTimeTue = cutOffTimeTue.trim(); else  cutOffTimeTue = "";
				if(cutOffTimeWed != null) cutOffTimeWed = cutOffTimeWed.trim(); else  cutOffTimeWed = "";
				if(cutOffTimeThu != null) cutOffTimeThu = cutOffTimeThu.trim(); else  cutOffTimeThu = "";
				if(cutOffTimeFri != null) cutOffTimeFri = cutOffTimeFri.trim(); else  cutOffTimeFri = "";
				if(cutOffTimeSat != null) cutOffTimeSat = cutOffTimeSat.trim(); else  cutOffTimeSat = "";
				if(cutOffTimeSun != null) cutOffTimeSun = cutOffTimeSun.trim(); else  cutOffTimeSun = "";
			}
			result.close();
		}
		catch(Exception exception)
		{
			throw exception;
		}

		// For an editable combo, getSelectedItem returns the text the user typed, even when it is
		// not in the list. A combo with no selection yields null, which is mapped to "".
		String cutOffMon = (String)this.cutOffTimeMon.getSelectedItem();
		if(cutOffMon == null) cutOffMon = "";
		String cutOffTue = (String)this.cutOffTimeTue.getSelectedItem();
		if(cutOffTue == null) cutOffTue = "";
		String cutOffWed = (String)this.cutOffTimeWed.getSelectedItem();
		if(cutOffWed == null) cutOffWed = "";
		String cutOffThu = (String)this.cutOffTimeThu.getSelectedItem();
		if(cutOffThu == null) cutOffThu = "";
		String cutOffFri = (String)this.cutOffTimeFri.getSelectedItem();
		if(cutOffFri == null) cutOffFri = "";
		String cutOffSat = (String)this.cutOffTimeSat.getSelectedItem();
		if(cutOffSat == null) cutOffSat = "";
		String cutOffSun = (String)this.cutOffTimeSun.getSelectedItem();
		if(cutOffSun == null) cutOffSun = "";
		
		// Each check can only set the flag and none returns early, so any single difference gives
		// true. For example, a stored Monday count of 3 while the field shows 4 makes the result
		// true, even when every time matches.
		if(!cutOffTimeMon.equals(cutOffMon)) modifiedFlag = true;
		if(numAppointmentsMon != this.numAppointmentsMon.getNumber()) modifiedFlag = true;								

		if(!cutOffTimeTue.equals(cutOffTue)) modifiedFlag = true;
		if(numAppointmentsTue != this.numAppointmentsTue.getNumber()) modifiedFlag = true;								
		
		if(!cutOffTimeWed.equals(cutOffWed)) modifiedFlag = true;
		if(numAppointmentsWed != this.numAppointmentsWed.getNumber()) modifiedFlag = true;								
		
		if(!cutOffTimeThu.equals(cutOffThu)) modifiedFlag = true;
		if(numAppointmentsThu != this.numAppointmentsThu.getNumber()) modifiedFlag = true;								
		
		if(!cutOffTimeFri.equals(cutOffFri)) modifiedFlag = true;
		if(numAppointmentsFri != this.numAppointmentsFri.getNumber()) modifiedFlag = true;								
		
		if(!cutOffTimeSat.equals(cutOffSat)) modifiedFlag = true;
		if(numAppointmentsSat != this.numAppointmentsSat.getNumber()) modifiedFlag = true;								
		
		if(!cutOffTimeSun.equals(cutOffSun)) modifiedFlag = true;
		if(numAppointmentsSun != this.numAppointmentsSun.getNumber()) modifiedFlag = true;								
			
		return modifiedFlag;
	}
}

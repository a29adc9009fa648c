/*
 * Shows a dialog where the user picks a week, either by a date or by a week number, and optionally
 * one employee, then previews a rectification appointments report for that week. The constructor
 * loads the employees into the combo box and two parallel vectors before the dialog is built, so
 * the combo's width can be sized from the loaded names. The date picker and the week-number field
 * keep each other in step: picking a date snaps it back to its Monday and fills in the week
 * number, while Enter in the number field or the Print button recomputes the Monday from the
 * number. When the report runs, the combo's selected text is mapped back to an employee ID through
 * the vectors.
 */
package com.welrira.customworld;

import com.welrira.textfields.LightDateField;
import com.welrira.textfields.NumberField;
import com.welrira.utils.EscapeDialog;
import com.standbysoft.component.date.event.DateSelectionAdapter;
import com.standbysoft.component.date.event.DateSelectionEvent;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class PrintRectificationAppointments
{
	private JDatePicker weekCommencing;
	private NumberField weekNumber       = new NumberField(3);
	private JComboBox fitter             = new JComboBox();
	private EscapeDialog dialog          ;
	private JButton print                = new JButton("Print");
	/**
	 * Kept parallel to fitterNames and to the combo's items, so index i in each describes the same
	 * entry; index 0 is the blank entry, whose ID is 0.
	 */
	private Vector<Integer> fitterIDs    = new Vector<Integer>();
	private Vector<String> fitterNames   = new Vector<String>();
	
	
	
	
	//------------------------------------------------------------------------------        
    public PrintRectificationAppointments() 
    {
    	try
    	{
    	    // A loading error is shown but does not stop the dialog from opening; the combo then
    	    // holds only the entries added before the failure, such as the blank first one.
    	    this.getFitters();
    	} 
    	catch ( Exception ex )
        {        		
    		JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    	}
    	    	
    	this.createDialog();
    	
    }
	
	
	//------------------------------------------------------------------------------
	private void createDialog() 
    {               
    	this.dialog = new EscapeDialog(Params.frame, "Rectification Appointments", false);
    	           
        this.weekCommencing      = new JDatePicker() {

			// Fill in a missing month or year from the current date
			// before committing the edit.
			public void commitEdit() {
				// Each lookup of the current date may throw; a failure leaves that field unset,
				// and the edit is still committed.
				if (!dateModel.isSet(Calendar.MONTH))
					try{
					dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					}
					catch(Exception e){}
				if (!dateModel.isSet(Calendar.YEAR))
					try{
					dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					}
					catch(Exception e){}
				super.commitEdit();
			}}; 
			
	    this.weekCommencing.addDateSelectionListener(new DateSelectionAdapter()
	    {
            public void dateSelectionChanged(DateSelectionEvent e) 
            {
            	// Any picked date moves back to the Monday on or before it; a Thursday, for
            	// example, steps back three days. The week number shown is then that Monday's
            	// week.
            	Calendar c = Calendar.getInstance();
        		c.setTime(weekCommencing.getSelectedDate());
        		c = getMonday(c);
        		weekCommencing.setSelectedDate(c.getTime());
        		// WEEK_OF_YEAR follows the default locale's Calendar rules for the first day of
        		// the week and for the minimal days in week 1.
        		weekNumber.setNumber(c.get(Calendar.WEEK_OF_YEAR)); 
            }});

		this.weekCommencing.setPreferredSize(new Dimension(110, 21));
		this.weekCommencing.setEditable(true);
		
        this.weekNumber.addKeyListener(new KeyAdapter()
        {
            public void keyTyped(KeyEvent ke) 
            {
                // Enter commits the typed number, then finds the Monday of that week in the year
                // of the date currently shown, or of the current date if the picker is empty.
                if (ke.getKeyChar() == KeyEvent.VK_ENTER)
                {
                    // Parse failures are swallowed, so the lookup below uses whatever getNumber
                    // returns afterwards.
                    try {weekNumber.setNumber(weekNumber.getText());} catch (Exception  e) {}
                    
                    LightDateField dt = new LightDateField();
    	            dt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
    	            if (weekCommencing.getSelectedDateAsText().equals("")) try {dt.setDate(Params.getCurrentDate());} catch (Exception e) {}
    	            else dt.setDate(weekCommencing.getSelectedDate());
    	            
    	            // A late-December date with week 1 typed means week 1 of the next year, which
    	            // starts at about that time. Without this case, the search would jump back
    	            // almost a year to the start of the shown year.
    	            if (dt.getDate().get(Calendar.MONTH) == Calendar.DECEMBER && 
    	            		dt.getDate().get(Calendar.DAY_OF_MONTH) > 25 && 
    	            		weekNumber.getNumber() == 1)
    	            {
    	            	Calendar c = getMonday(dt.getDate().get(Calendar.YEAR)+1, weekNumber.getNumber());
            		    weekCommencing.setSelectedDate(c.getTime());
    	            }
    	            else
    	            {
    	            Calendar c = getMonday(dt.getDate().get(Calendar.YEAR), weekNumber.getNumber());
    	            weekCommencing.setSelectedDate(c.getTime());
    	            }
                }
            }
        }); 
        
        this.fitter.setEditable(false);
		this.fitter.setBackground(Color.white);
		this.fitter.setFont(this.fitter.getFont().deriveFont(Font.PLAIN));
	    
		this.print.setMnemonic('S');
		this.print.addActionListener(new ActionListener() 
        {
            public void actionPerformed( ActionEvent ae ) 
            {	
                try
                {
                    // Any validation or report failure is shown as an error message over the
                    // dialog.
                    previewReport();
                } 
                catch ( Exception ex )
                {
                    JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }               
            }
        });
        
        try
    	{
        	// The dialog starts on the Monday of the current week. If the current date cannot be
        	// read, both fields stay as the components created them.
        	Calendar c = getMonday(Params.getCurrentDate());
	    	this.weekCommencing.setSelectedDate(c.getTime());
	    	this.weekNumber.setNumber(c.get(Calendar.WEEK_OF_YEAR));
    	}
        catch (Exception e1) {}
	    
        JPanel weekCommencingPanel = new JPanel();
        weekCommencingPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0,0));
        weekCommencingPanel.add(this.weekCommencing);        
    	weekCommencingPanel.add(new JLabel("    Week no.: "));
        weekCommencingPanel.add(this.weekNumber);
        weekCommencingPanel.add(new JLabel("    "));
        weekCommencingPanel.add(this.print);
        
        JPanel fitterPanel = new JPanel();
        fitterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0,0));
        fitterPanel.add(this.fitter);

        JPanel labelsPanel = new JPanel();
        // Two rows of labels sit beside two rows of fields, so each label lines up with its row.
        labelsPanel.setLayout(new GridLayout(2, 0,0,8));
        labelsPanel.add(new JLabel("Week commencing: "));
        labelsPanel.add(new JLabel("Fitter: "));
       
        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new GridLayout(2,0,0,2));
        fieldsPanel.add(weekCommencingPanel);
        fieldsPanel.add(fitterPanel);
        
        JPanel detailPanel = new JPanel();               
        detailPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        detailPanel.add(labelsPanel);
        detailPanel.add(fieldsPanel);
        detailPanel.setBorder(new EmptyBorder(10,10,10,10));
              
        this.dialog.getContentPane().add(detailPanel, BorderLayout.CENTER);
                        
        this.dialog.pack();
        // Centres the dialog on screen. The clamped height (half the screen) and width (the full
        // screen) are used only to compute the position; setSize is never called.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = this.dialog.getSize();
        if ( dialogSize.height > screenSize.height ) 
            dialogSize.height = screenSize.height/2;
        if ( dialogSize.width > screenSize.width )
            dialogSize.width  = screenSize.width;    
        this.dialog.setLocation( ( screenSize.width - dialogSize.width )/2, (screenSize.height - dialogSize.height )/2 );              
        this.dialog.setVisible(true);
    }
	
	
	//------------------------------------------------------------------------------ 
	private Calendar getMonday(Calendar c)
	{
		// Steps back one day at a time until Monday, so at most six steps. It changes and returns
		// the same Calendar that was passed in.
		while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
	    {
			c.add(Calendar.DAY_OF_MONTH, -1);
		}
		
		return c;
	}
	
	
	//------------------------------------------------------------------------------ 
	private Calendar getMonday(int year, int weekNumber)
	{
		// Starting mid-year at week 26 keeps the walk inside the year, where WEEK_OF_YEAR rises
		// steadily. Near the year's edges the field can read 1 in late December, or 52 or 53 in
		// early January.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.WEEK_OF_YEAR, 26);
		// Clamps to 1 through the year's actual number of weeks: week 0 becomes 1, and week 60
		// becomes 52 or 53. This lets the loops below always stop.
		weekNumber = Math.max(1, Math.min(weekNumber, c.getActualMaximum(Calendar.WEEK_OF_YEAR)));
		
		if (c.get(Calendar.WEEK_OF_YEAR) > weekNumber)
		{
			while (c.get(Calendar.WEEK_OF_YEAR) > weekNumber) c.add(Calendar.WEEK_OF_YEAR, -1); 
		}
		else if (c.get(Calendar.WEEK_OF_YEAR) < weekNumber)
		{
			while (c.get(Calendar.WEEK_OF_YEAR) < weekNumber) c.add(Calendar.WEEK_OF_YEAR, 1); 
		}
		
		while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
	    {
			c.add(Calendar.DAY_OF_MONTH, -1);
		}
		
		return c;
	}
	
 
    //---------------------------------------------------------------------------------
    private void getFitters() throws Exception
    {
        // Clears and refills the combo and both vectors together, so the same index in each refers
        // to one employee. Entry 0 is a blank with ID 0.
        this.fitter.removeAllItems();
        this.fitterIDs.removeAllElements();
        this.fitterNames.removeAllElements();
        
        this.fitter.addItem("");
        this.fitterIDs.addElement(new Integer(0));
        this.fitterNames.addElement("");
        
        // Lists only employees whose Department is 3, sorted by forenames and then surname.
        String query = " select ID," + 
                       "\t Forenames," + 
                       "        Surname" + 
                       " from" + 
                       "\t tblEmployee" + 
                       " where " +
                       " Department = " + 3 +
                       " order by Forenames,Surname";
        try
        {
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
          
            while (resultSet.next()) 
            {
                int ID           = resultSet.getInt(1);
                String forenames = resultSet.getString(2);
                String surname   = resultSet.getString(3);
                // Trims padding only where the column is not null.
                if (forenames != null) forenames = forenames.trim();
                if (surname   != null) surname   = surname.trim();
                String fitterName = Params.formatName("", forenames, surname);
                this.fitter.addItem(fitterName);           
                this.fitterIDs.addElement(new Integer(ID));
                this.fitterNames.addElement(fitterName);
           
            }
           resultSet.close();
        } 
        catch (Exception ex) 
        {                    
            throw ex;
        }
        
        // The width comes from the widest loaded name but is never below 100 pixels; the height is
        // fixed at 20.
        int width = (int)this.fitter.getPreferredSize().getWidth();
        if (width < 100) width  = 100;
        this.fitter.setPreferredSize(new Dimension(width,20));
    }
    
    
    //------------------------------------------------------------------------------ 
	private int getFitterID(String fitterName)
	{
		// Linear search for the first matching name. Duplicate names resolve to the first employee
		// with that name, and the blank entry or an unknown name gives 0.
		int fitterID = 0;
		for (int i = 0; i < this.fitterNames.size(); i++)
		{
			if (fitterName.equals(this.fitterNames.elementAt(i)))
			{
				fitterID = this.fitterIDs.elementAt(i).intValue();
				break;
			}
		}
		
		return fitterID;
	}
		
		
		//----------------------------------------------------------------------------
		private void previewReport() throws Exception 
		{					
			// Repeats the Enter-key recomputation, so a week number typed without pressing Enter
			// still takes effect before the report runs.
			try {this.weekNumber.setNumber(this.weekNumber.getText());} catch (Exception  e) {}
			
			LightDateField dt = new LightDateField();
            dt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            if (this.weekCommencing.getSelectedDateAsText().equals("")) try {dt.setDate(Params.getCurrentDate());} catch (Exception e) {}
            else dt.setDate(this.weekCommencing.getSelectedDate());
            
            if (dt.getDate().get(Calendar.MONTH) == Calendar.DECEMBER && 
            		dt.getDate().get(Calendar.DAY_OF_MONTH) > 25 && 
            		this.weekNumber.getNumber() == 1)
            {
            	Calendar c = getMonday(dt.getDate().get(Calendar.YEAR)+1, this.weekNumber.getNumber());
    		    this.weekCommencing.setSelectedDate(c.getTime());
            }
            else
            {
            Calendar c = getMonday(dt.getDate().get(Calendar.YEAR), this.weekNumber.getNumber());
            this.weekCommencing.setSelectedDate(c.getTime());
            }
			
			
			// Checked after the recomputation above, which sets a date whenever it succeeds.
			if (this.weekCommencing.getSelectedDateAsText().equals(""))
			{
				this.weekCommencing.requestFocus();
				throw new Exception("Enter a week commencing date");
			}
			
			// The report receives the Monday and the selected employee's ID, or 0 when the blank
			// entry is chosen.
			Params.crystalReport.runRectificationAppointmentsReport(this.weekCommencing.getSelectedDate(), 
					this.getFitterID((String)this.fitter.getSelectedItem()),
					CrystalReport.PREVIEW_REPORT,"");  
			
		}

}

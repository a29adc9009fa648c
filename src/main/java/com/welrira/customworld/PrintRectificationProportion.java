/*
 * Shows a dialog for a date range, which defaults to the current month. On Print it fills
 * tblRectificationProportionReport with one row per job fitted in that range, then previews a
 * report built from those rows. Each Print run first deletes the rows of the previous run, then
 * takes a fresh ReportID from IDGenerator. Closing the window deletes the rows of the last run.
 * Each row holds how many Type 3 appointments the job has and their dates as comma-separated text.
 * The reportID field links getReportData, the report call and both cleanups.
 */
package com.welrira.customworld;

import com.welrira.textfields.LightDateField;
import com.welrira.utils.EscapeDialog;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.HashSet;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

//===========================================================================
public class PrintRectificationProportion
{
	private JDatePicker fromDate;
	private JDatePicker toDate;
	private EscapeDialog dialog              ;
	private JButton print                    = new JButton("Print");	
	/**
	 * Zero until the first Print. It marks this dialog's rows in tblRectificationProportionReport.
	 */
	private long reportID                    ;
	
	
	//------------------------------------------------------------------------------        
    public PrintRectificationProportion() 
    {    	
    	this.createDialog();    	    	
    }

    	
	//------------------------------------------------------------------------------
	private void createDialog() 
    {               
    	this.dialog = new EscapeDialog(Params.frame, "Rectification Proportion", false);
    	
    	this.dialog.addWindowListener(new WindowAdapter()
    	{
    		public void windowOpened(WindowEvent e)
            {
    		}
    		
    		// Both the closing and the closed handlers delete this dialog's rows, and errors are
    		// ignored so that closing never fails. Before any Print, reportID is 0, so the delete
    		// targets ReportID 0.
    		public void windowClosing(WindowEvent e)
    		{
    			try
    			{
    				String delete = " delete from tblRectificationProportionReport" +
					                " where " +
                                    " ReportID = " + reportID;
    				DatabaseManager.executeUpdate("db_statement", delete);
    				DatabaseManager.commit("db");
    			}
    			catch (Exception e1)
    			{}
    		}
    		
            // Also runs when the dialog is disposed without a closing event, so the rows are
            // removed on either path.
            public void windowClosed(WindowEvent e)
            {
            	try
    			{
    				String delete = " delete from tblRectificationProportionReport" +
					                " where " +
                                    " ReportID = " + reportID;
    				DatabaseManager.executeUpdate("db_statement", delete);
    				DatabaseManager.commit("db");
    			}
    			catch (Exception e1)
    			{}
            }});
    	           
        this.fromDate      = new JDatePicker() {

			// Fill in a missing month or year from the current date
			// before committing the edit.
			public void commitEdit() {
				// As in the other date picker, a failed current-date lookup leaves the field
				// unset, and the edit still commits.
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
			
		this.fromDate.setPreferredSize(new Dimension(110, 21));
		this.fromDate.setEditable(true);
		
		this.toDate      = new JDatePicker() {

			// Fill in a missing month or year from the current date
			// before committing the edit.
			public void commitEdit() {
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
			
		this.toDate.setPreferredSize(new Dimension(110, 21));
		this.toDate.setEditable(true);
		
				
		this.print.setMnemonic('S');
		this.print.addActionListener(new ActionListener() 
        {
            public void actionPerformed( ActionEvent ae ) 
            {	
                try
                {
                    previewReport();
                } 
                catch ( Exception ex )
                {
                    JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }               
            }
        });
        
        // The default range is the whole current month: from the 1st to the 1st of next month
        // minus a day. In a 30-day month, for example, that is the 1st to the 30th.
        Calendar from = Calendar.getInstance();
        from.set(Calendar.DAY_OF_MONTH, 1);
        this.fromDate.setSelectedDate(from.getTime());
        Calendar to = Calendar.getInstance();
        to.set(Calendar.DAY_OF_MONTH, 1);
        to.add(Calendar.MONTH, 1);
        to.add(Calendar.DAY_OF_MONTH, -1);
        this.toDate.setSelectedDate(to.getTime());      
	    
        JPanel datePanel = new JPanel();
        datePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3,0));
        datePanel.add(this.fromDate);        
    	datePanel.add(new JLabel("    to: "));
    	datePanel.add(this.toDate);
    	datePanel.add(new JLabel("    "));
        datePanel.add(this.print);
                        
        JPanel labelsPanel = new JPanel();
        labelsPanel.setLayout(new GridLayout(1, 0,0,7));
        labelsPanel.add(new JLabel("Date from: "));
       
        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new GridLayout(1,0,0,3));
        fieldsPanel.add(datePanel);
        
        JPanel detailPanel = new JPanel();               
        detailPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        detailPanel.add(labelsPanel);
        detailPanel.add(fieldsPanel);
        detailPanel.setBorder(new EmptyBorder(10,10,10,10));
              
        this.dialog.getContentPane().add(detailPanel, BorderLayout.CENTER);
                        
        this.dialog.pack();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = this.dialog.getSize();
        if ( dialogSize.height > screenSize.height ) 
            dialogSize.height = screenSize.height/2;
        if ( dialogSize.width > screenSize.width )
            dialogSize.width  = screenSize.width;    
        this.dialog.setLocation( ( screenSize.width - dialogSize.width )/2, (screenSize.height - dialogSize.height )/2 );              
        this.dialog.setVisible(true);
    }
	
	
 
		
		
		//----------------------------------------------------------------------------
		private void previewReport() throws Exception 
		{					
			// Both ends must be filled before anything is deleted or generated; the focus moves to
			// the empty picker.
			if (this.fromDate.getSelectedDateAsText().equals(""))
			{
				this.fromDate.requestFocus();
				throw new Exception("Enter a from date");
			}
			if (this.toDate.getSelectedDateAsText().equals(""))
			{
				this.toDate.requestFocus();
				throw new Exception("Enter a to date");
			}
			
			// Removing the previous run's rows before a new ID is taken keeps at most one run's
			// data per dialog in the table. A failure here is ignored, and the new run goes ahead.
			if (this.reportID != 0)
			{
				try
    			{
    				String delete = " delete from tblRectificationProportionReport" +
					                " where " +
                                    " ReportID = " + this.reportID;
    				DatabaseManager.executeUpdate("db_statement", delete);
    				DatabaseManager.commit("db");
    			}
    			catch (Exception e1)
    			{}
			}
			
			// The new ID must be set before getReportData, which writes it into every inserted
			// row.
			this.reportID = IDGenerator.getID("tblRectificationProportionReport", "ReportID");
			this.getReportData();
			
			// The report reads the rows by this ID and receives the same date range.
			Params.crystalReport.runRectificationProportionReport(this.reportID, this.fromDate.getSelectedDate(), this.toDate.getSelectedDate(),
					CrystalReport.PREVIEW_REPORT,"");  
			
		}
		
		

		//----------------------------------------------------------------------------
		private void getReportData() throws Exception
		{
			// These date fields turn the picker dates into literals for the query and format each
			// appointment date as display text.
			LightDateField fromDt = new LightDateField();
	        LightDateField toDt = new LightDateField();
	        LightDateField rectificationDate = new LightDateField();
            fromDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            toDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            rectificationDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            fromDt.setDate(this.fromDate.getSelectedDate());
            toDt.setDate(this.toDate.getSelectedDate());
			
            int ID = 0;
            // The left join yields one row per room fitted in the range, so a job with several
            // rooms repeats. The set keeps only the job's first row, which is its earliest fitting
            // date because of the ordering.
            HashSet<Long> reportedJobs = new HashSet<Long>();
			String query = " select tblJob.ID," +
			               "        tblJob.Reference" +
			               " from" +
			               "   tblJob" +
			               " left join tblJobRoom" +
			               " on" +
			               "     tblJobRoom.JobID = tblJob.ID" +
			               " where" +
			               "  tblJobRoom.FittingDate between " + fromDt.getDBQueryDate() + " and " + toDt.getDBQueryDate() +
			               " order by tblJobRoom.FittingDate," +
			               "          tblJob.Reference"; 
			try
			{
			    // Three statement names are used: one for this outer loop, one for the inner
			    // appointment query and one for the inserts. No call therefore reuses the
			    // statement whose result set is still being read.
			    ResultSet resultSet = DatabaseManager.executeQuery("db_statement2", query);
			    while (resultSet.next())
			    {
			    	long jobID = resultSet.getLong(1);
			    	if (!reportedJobs.add(jobID)) continue;
			    	resultSet.getString(2);
			    	
			    	int numRectifications = 0;
			    	String rectificationDates = "";
			    	// Selects the Type 3 appointments for this job. No order by is given, so the
			    	// dates are listed in the order the database returns them.
			    	String query2 = " select AppointmentDateTime" + 
                                    " from" + 
                                    "   tblAppointment" + 
                                    " where" + 
                                    "  JobID = " + jobID + 
                                    " and " + 
                                    "   Type = " + 3;
			    	ResultSet resultSet2 = DatabaseManager.executeQuery("db_statement3", query2);
			    	while (resultSet2.next())
			    	{
			    		rectificationDate.setDate(resultSet2.getDate(1));
			    		
			    		numRectifications++;
			    		// Dates are joined with a comma and space, so two appointments give "d1,
			    		// d2" with count 2. A job with none gets count 0 and an empty string.
			    		if (!rectificationDates.equals("")) rectificationDates = rectificationDates + ", ";
			    		rectificationDates = rectificationDates + rectificationDate.getText(); 			    		
			    	}
			    	resultSet2.close();
			    	
			    	// Numbers the rows 1, 2, 3 and so on within this ReportID, in fitting-date
			    	// order.
			    	ID++;
			    	String saveStatement = " insert into tblRectificationProportionReport" + 
		                                   "   (ReportID," + 		                                 
		                                   "    ID," + 
		                                   "    JobID," + 
		                                   "    NumRectifications," + 
		                                   "    RectificationDates) values (" + 
		                                   this.reportID + "," + 	                                 
		                                   ID + "," + 
		                                   jobID + "," + 
		                                   numRectifications + "," + 
		                                   "'" + rectificationDates + "')";
		            // Nothing is committed until every row has been inserted. On any failure a
		            // rollback is attempted and the exception passes up to the Print handler,
		            // which shows it.
		            DatabaseManager.executeUpdate("db_statement", saveStatement);
			    }
			    resultSet.close();
			    DatabaseManager.commit("db");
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
}

/*
 * Builds a dialog where the user picks a fitting-date range and optional designer and supplier
 * filters, then previews or exports a per-job profit and loss report. On Print or Export, the code
 * first deletes the rows from its previous run and takes a new report ID. getReportData then
 * gathers jobs, supplier invoice totals, non-direct item costs and timesheet labour costs, writes
 * one header row and a numbered run of detail rows per job into two report tables, and commits.
 * The report preview or the Excel export then reads those rows by report ID, and closing the
 * dialog deletes the rows of the last run. The small inner classes hold what the queries gather in
 * memory until the rows are written.
 */
package com.welrira.customworld;

import com.welrira.textfields.LightDateField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.StringManager;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class PrintJobProfitAndLoss
{
    /**
     * Editable date pickers for the range. getReportData reads their selected dates and compares
     * them with tblJobRoom.FittingDate using BETWEEN, so both ends of the range are included.
     */
    private JDatePicker		fromDate;
    private JDatePicker		toDate;
    /**
     * Filter combos. Index 0 is always a blank entry meaning no filter, because getDesigners and
     * getSuppliers add it first and getReportData only filters when the selected index is above 0.
     */
    private JComboBox		designer			= new JComboBox();
    private JComboBox		supplier			= new JComboBox();
    
    private EscapeDialog	dialog;
    private JButton			print				= new JButton("Print");
    private JButton			export				= new JButton("Export");
    /**
     * These vectors run parallel to the designer combo: element i of designerIDs and designerNames
     * belongs to combo item i, and the blank entry maps to ID 0. getDesignerID relies on this
     * alignment to turn a selected name back into an employee ID.
     */
    private Vector			designerIDs			= new Vector();
    private Vector			designerNames		= new Vector();
    /**
     * The same alignment holds for the supplier combo and is used by getSupplierID.
     */
    private Vector			supplierIDs			= new Vector();
    private Vector			supplierNames		= new Vector();

    /**
     * ID of the rows this dialog last wrote to the report tables. It stays 0 until the first Print
     * or Export, and each new run deletes the rows under the old value before replacing it.
     */
    private long			reportID;
    
    /**
     * Loads both combos before the dialog is built, so the panels are laid out with their final
     * widths. A failure in either load is shown in a message box and the dialog is still built
     * with whatever entries were added before the error. If getDesigners throws, getSuppliers is
     * skipped because both share one try block.
     */
    public PrintJobProfitAndLoss()
    {
    	try
	        {
	            getDesigners();
	            getSuppliers();
	        }
	        catch (Exception ex)
	        {
		        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	        }

        // createDialog also makes the dialog visible, so constructing the object is enough to open
        // it.
        createDialog();
    } 
    
    /**
     * Creates the widgets, wires the listeners, defaults the date range to the current month, lays
     * out a label column beside a field column, and shows the dialog centred on screen.
     */
    private void createDialog()
    {
        // create dialog
        dialog = new EscapeDialog(Params.frame, "Job Profit And Loss", false);

        // Both closing handlers delete the rows written under the current reportID and commit,
        // ignoring errors so that closing the window never fails. When no report has been run,
        // reportID is still 0 and the deletes target ReportID 0.
        dialog.addWindowListener(new WindowAdapter()
        {
            public void windowOpened(WindowEvent e)
            {
            }

            // Runs when the user asks to close the window. The header table is cleared before the
            // detail table, and one commit covers both deletes.
            public void windowClosing(WindowEvent e)
            {
            	try
            	{
	            	// delete report data if we haven't done so
	            	String delete;
	            	
	            	delete = " delete from tblJobProfitAndLossReport where " +
	            			 " ReportID = " + reportID;
	            	
		            DatabaseManager.executeUpdate("db_statement", delete);
		            
	            	delete = " delete from tblJobProfitAndLossReportDetail where " +
	           			 	 " ReportID = " + reportID;
	           	
		            DatabaseManager.executeUpdate("db_statement", delete);					            
	
		            DatabaseManager.commit("db");
            	}
            	catch (Exception e2)
            	{
                }
            }
            
        	// Runs again once the window has closed and repeats the same deletes; a second pass
        	// for the same ID acts only on rows that are still left.
        	public void windowClosed(WindowEvent e)
            {
            	try
            	{
	            	// delete report data if we haven't done so
	            	String delete;
	            	
	            	delete = " delete from tblJobProfitAndLossReport where " +
	            			 " ReportID = " + reportID;
	            	
		            DatabaseManager.executeUpdate("db_statement", delete);
		            
	            	delete = " delete from tblJobProfitAndLossReportDetail where " +
	           			 	 " ReportID = " + reportID;
	           	
		            DatabaseManager.executeUpdate("db_statement", delete);					            
	
		            DatabaseManager.commit("db");
            	}
            	catch (Exception e2)
            	{
                }
            }
        });
        
        // default missing month and year to the current ones
        fromDate = new JDatePicker()
        {
            // Before the typed text is committed, any month or year the entry left unset is taken
            // from Params.getCurrentDate, so a partial entry still resolves within the current
            // month and year. Each fill has its own try, so a failure on the month still lets the
            // year be tried, and super.commitEdit always runs.
            public void commitEdit()
            {
                if (!dateModel.isSet(Calendar.MONTH))
                {
                    try
                    {
                        dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                    }
                    catch (Exception e) {}
                }
                
                if (!dateModel.isSet(Calendar.YEAR))
                {
                    try
                    {
                        dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                    }
                    catch (Exception e) {}
                }

                super.commitEdit();
            }
        };

        // The fixed 110 by 21 size keeps both pickers the same width in the flow row beside the
        // buttons.
        fromDate.setPreferredSize(new Dimension(110, 21));
        fromDate.setEditable(true);

        // Applies the same completion rule as fromDate, here to the end of the range.
        toDate = new JDatePicker()
        {
            public void commitEdit()
            {
                if (!dateModel.isSet(Calendar.MONTH))
                {
                    try
                    {
                        dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                    }
                    catch (Exception e) {}
                }
                
                if (!dateModel.isSet(Calendar.YEAR))
                {
                    try
                    {
                        dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                    }
                    catch (Exception e) {}
                }

                super.commitEdit();
            }
        };
        
        toDate.setPreferredSize(new Dimension(110, 21));
        toDate.setEditable(true);

        // Non-editable combos only allow picking an existing entry, so the selected text always
        // equals one of the stored names that getDesignerID and getSupplierID search.
        designer.setEditable(false);
        designer.setBackground(Color.white);
        designer.setFont(designer.getFont().deriveFont(Font.PLAIN));
        
        supplier.setEditable(false);
        supplier.setBackground(Color.white);
        supplier.setFont(supplier.getFont().deriveFont(Font.PLAIN));

        // print button
        print.setMnemonic('S');        
        // Errors from validation, the database or the report call are caught here and shown over
        // the dialog, so a failed run leaves the dialog open for another try.
        print.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                try
                {
		        	previewReport();
                }
                catch (Exception ex)
                {
			        JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        // export button
        export.setMnemonic('X');
        // Alt+X triggers Export. Failures are reported the same way as for Print.
        export.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                try
                {
		        	exportReport();
                }
                catch (Exception ex)
                {
			        JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        
        // The default start is the 1st of the current month, read from Calendar.getInstance rather
        // than Params.getCurrentDate.
        Calendar from = Calendar.getInstance();
        from.set(Calendar.DATE, 1);
        fromDate.setSelectedDate(from.getTime());

        // Setting the day to 1 before adding a month keeps the rollover predictable. Adding a
        // month on the 31st would clip to a shorter month, but the 1st plus one month minus one
        // day always lands on the last day, for example the 30th in a 30-day month.
        Calendar to = Calendar.getInstance();
        to.set(Calendar.DATE, 1);
        to.add(Calendar.MONTH, 1);
        to.add(Calendar.DATE, -1);
        toDate.setSelectedDate(to.getTime());

        // create date panel
        JPanel datePanel = new JPanel();
        // The first field row holds the date range and both action buttons, so Print and Export
        // sit beside the dates.
        datePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
        datePanel.add(fromDate);
        datePanel.add(new JLabel("    to: "));
        datePanel.add(toDate);
        datePanel.add(new JLabel("  "));
        datePanel.add(print);
        datePanel.add(export);

        JPanel designerPanel = new JPanel();
        designerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
        designerPanel.add(designer);
        
        JPanel supplierPanel = new JPanel();
        supplierPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
        supplierPanel.add(supplier);

        // create labels panel
        JPanel labelsPanel = new JPanel();
        // Three label rows with an 8-pixel vertical gap, matched row for row by the three panels
        // in fieldsPanel. The order Date from, Designer, Supplier must stay the same in both
        // grids.
        labelsPanel.setLayout(new GridLayout(3, 0, 0, 8));

        labelsPanel.add(new JLabel("Date from: "));
        labelsPanel.add(new JLabel("Designer: "));
        labelsPanel.add(new JLabel("Supplier: "));

        // create fields panel
        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new GridLayout(3, 0, 0, 0));

        fieldsPanel.add(datePanel);
        fieldsPanel.add(designerPanel);
        fieldsPanel.add(supplierPanel);

        // create detail panel
        JPanel detailPanel = new JPanel();
        detailPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

        detailPanel.add(labelsPanel);
        detailPanel.add(fieldsPanel);

        detailPanel.setBorder(new EmptyBorder(10,10,10,10));

        dialog.getContentPane().add(detailPanel, BorderLayout.CENTER);
        dialog.pack();

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = dialog.getSize();

        // Keeps the centring arithmetic from giving a negative position when the packed dialog is
        // larger than the screen. An over-tall size is taken as half the screen height and an
        // over-wide one as the full width.
        if (dialogSize.height > screenSize.height)
        {
            dialogSize.height = screenSize.height / 2;
        }

        if (dialogSize.width > screenSize.width)
        {
            dialogSize.width = screenSize.width;
        }

        // Centres the dialog using the sizes above, then shows it.
        dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
        dialog.setVisible(true);
    }   
    
    /**
     * Refills the designer combo and its parallel vectors from employees in department 1, sorted
     * by forenames and then surname. The blank no-filter entry goes in first so that combo index
     * and vector index agree. Names are trimmed and built with Params.formatName before being
     * stored in both the combo and designerNames, so the lookup compares exactly the displayed
     * text.
     */
    private void getDesigners() throws Exception
    {
        designer.removeAllItems();
        designerIDs.removeAllElements();
        designerNames.removeAllElements();
        
        designer.addItem("");
        designerIDs.addElement(new Integer(0));
        designerNames.addElement("");
        
        String query = " select ID, " +
        			   "	  	Forenames, " +
        			   "        Surname " +
        			   "from " +
        			   "	tblEmployee " +
        			   "where " +
        			   "	Department = 1 " +
        			   "order by " +
        			   "	Forenames," +
        			   "    Surname";

        try
        {
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);

            while (resultSet.next())
            {
                int ID = resultSet.getInt(1);
                String forenames = resultSet.getString(2);
                String surname = resultSet.getString(3);
                
                if (forenames != null)
                {
                    forenames = forenames.trim();
                }
                
                if (surname != null)
                {
                    surname = surname.trim();
                }
                
                String designerName = Params.formatName("", forenames, surname);
                
                designer.addItem(designerName);
                designerIDs.addElement(new Integer(ID));
                designerNames.addElement(designerName);
            }

            resultSet.close();
        }
        catch (Exception ex)
        {
            throw ex;
        }
        
        // determine width of combo
        int width = (int)designer.getPreferredSize().getWidth();
        
        // The combo's preferred width follows its longest entry, with a floor of 100 pixels so
        // that an empty or short list still gives a usable box. The height is fixed at 20.
        if (width < 100)
        {
            width = 100;
        }
        
        designer.setPreferredSize(new Dimension(width, 20));
    }
    
    /**
     * Maps a displayed designer name back to its employee ID by a linear search of designerNames.
     * The first match wins, so two designers with identical formatted names both resolve to the
     * earlier ID. A name not in the list yields 0, the same as the blank entry.
     */
    private int getDesignerID(String designerName)
    {
        int designerID = 0;
        
        for (int i=0; i < designerNames.size(); i++)
        {
            if (designerName.equals((String)designerNames.elementAt(i)))
            {
                designerID = ((Integer)designerIDs.elementAt(i)).intValue();
                
                break;
            }
        }
        
        return designerID;
    }
    
    /**
     * Follows the same pattern as getDesigners for every row of tblSupplier, ordered by name. The
     * blank entry sits at index 0, and trimmed names are kept in step across the combo,
     * supplierIDs and supplierNames.
     */
    private void getSuppliers() throws Exception
    {
        supplier.removeAllItems();
        supplierIDs.removeAllElements();
        supplierNames.removeAllElements();
        
        supplier.addItem("");
        supplierIDs.addElement(new Integer(0));
        supplierNames.addElement("");
        
        String query = " select ID, " +
        			   "	  	Name " +
        			   "from " +
        			   "	tblSupplier " +
        			   "order by " +
        			   "	Name";
        
        try
        {
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);

            while (resultSet.next())
            {
                int ID = resultSet.getInt(1);
                String supplierName = resultSet.getString(2);
                
                if (supplierName != null)
                {
                    supplierName = supplierName.trim();
                }
                
                supplier.addItem(supplierName);
                supplierIDs.addElement(new Integer(ID));
                supplierNames.addElement(supplierName);
            }

            resultSet.close();
        }
        catch (Exception ex)
        {
            throw ex;
        }
        
        // determine width of combo
        int width = (int)supplier.getPreferredSize().getWidth();
        
        // Uses the same 100-pixel minimum width and fixed height of 20 as the designer combo.
        if (width < 100)
        {
            width = 100;
        }
        
        supplier.setPreferredSize(new Dimension(width, 20));
    }
    
    /**
     * Looks up a supplier ID from its name with the same rules as getDesignerID: the first match
     * wins and an unknown name gives 0.
     */
    private int getSupplierID(String supplierName)
    {
        int supplierID = 0;
        
        for (int i=0; i < supplierNames.size(); i++)
        {
            if (supplierName.equals((String)supplierNames.elementAt(i)))
            {
                supplierID = ((Integer)supplierIDs.elementAt(i)).intValue();
                
                break;
            }
        }
        
        return supplierID;
    }
    
    /**
     * Checks that both dates are present, deletes the previous run's rows if reportID is set,
     * takes a fresh ID from IDGenerator, fills the report tables through getReportData, and opens
     * the preview for that ID. The order matters: getReportData writes under reportID, so the new
     * ID must be assigned first. The old rows must also be deleted before the field is
     * overwritten, or they could no longer be found by ID.
     */
    private void previewReport() throws Exception
    {
    	// An empty date text stops the run before any database work. Focus moves to the field, and
    	// the button's listener shows the thrown message.
    	if (fromDate.getSelectedDateAsText().equals(""))
    	{
    		fromDate.requestFocus();
    		throw new Exception("Enter a from date");
    	}

    	if (toDate.getSelectedDateAsText().equals(""))
    	{
    		toDate.requestFocus();
    		throw new Exception("Enter a to date");
    	}

    	// delete old report if we have to
    	if (reportID != 0)
    	{
    		// A reportID of 0 means nothing has been written yet, so this delete only runs from
    		// the second run onward. Its commit is separate from the one in getReportData, so the
    		// old rows stay deleted even if the new run fails.
    		try
    		{
	        	// delete report data if we haven't done so
	        	String delete;
	        	
	        	delete = " delete from tblJobProfitAndLossReport where " +
	        			 " ReportID = " + reportID;
	        	
	            DatabaseManager.executeUpdate("db_statement", delete);
	            
	        	delete = " delete from tblJobProfitAndLossReportDetail where " +
	       			 	 " ReportID = " + reportID;
	       	
	            DatabaseManager.executeUpdate("db_statement", delete);					            

	            DatabaseManager.commit("db");
    		}
        	catch (Exception ex)
        	{
        		throw ex;
            }
    	}

        // generate report ID
        reportID = IDGenerator.getID("tblJobProfitAndLossReport", "ReportID");

        // generate report data
        getReportData();
  
        // run the report
        Params.crystalReport.runJobProfitAndLossReport(reportID, CrystalReport.PREVIEW_REPORT, "");
    }

    /**
     * Performs the same validation, cleanup and regeneration as previewReport. The rows are then
     * passed to ExportJobProfitAndLossToExcel with the report ID and both date texts, instead of
     * going to the preview. Because the steps match, preview and export read rows built by the
     * same code.
     */
    private void exportReport() throws Exception
    {
    	if (fromDate.getSelectedDateAsText().equals(""))
    	{
    		fromDate.requestFocus();
    		throw new Exception("Enter a from date");
    	}

    	if (toDate.getSelectedDateAsText().equals(""))
    	{
    		toDate.requestFocus();
    		throw new Exception("Enter a to date");
    	}

    	// delete old report if we have to
    	if (reportID != 0)
    	{
    		// Uses the same cleanup rule as in previewReport: only a non-zero reportID has rows to
    		// remove, and they are committed away before a new ID is taken.
    		try
    		{
	        	// delete report data if we haven't done so
	        	String delete;
	        	
	        	delete = " delete from tblJobProfitAndLossReport where " +
	        			 " ReportID = " + reportID;
	        	
	            DatabaseManager.executeUpdate("db_statement", delete);
	            
	        	delete = " delete from tblJobProfitAndLossReportDetail where " +
	       			 	 " ReportID = " + reportID;
	       	
	            DatabaseManager.executeUpdate("db_statement", delete);					            

	            DatabaseManager.commit("db");
    		}
        	catch (Exception ex)
        	{
        		throw ex;
            }
    	}

        // generate report ID
        reportID = IDGenerator.getID("tblJobProfitAndLossReport", "ReportID");

        // generate report data
        getReportData();
        
        // export the report to Excel
        new ExportJobProfitAndLossToExcel(reportID, fromDate.getSelectedDateAsText(), toDate.getSelectedDateAsText());
    }
    
    /**
     * Returns one job's labour cost for employees of the given department, summing hours times
     * rate. Timesheet hours are first totalled per employee and entry date. For each group, the
     * salary in force on that date is fetched: the newest tblEmployeeSalary row whose
     * EffectiveDate is on or before the entry date. A rate change therefore applies only to work
     * from its effective date onward.
     */
    private float getLabourCost(long jobID, int department) throws Exception
    {
    	float labourCost = 0;
    	// One LightDateField is reused for every row. It turns each entry date into the text that
    	// getDBQueryDate places in the salary query.
    	LightDateField entryDate = new LightDateField();
    	entryDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
    	
    	String query = " select tblEmployee.ID, " +
    				   "        tblTimesheetEntry.EntryDate, " +
    				   "        SUM(tblTimesheetEntry.WorkHours) " +
    				   "from  " +
    				   "        tblTimesheet, " +
    				   "        tblTimesheetEntry, " +
    				   "        tblEmployee " +
    				   "where " +
    				   "        tblTimesheetEntry.TimesheetID = tblTimesheet.ID and " +
    				   "        tblEmployee.ID = tblTimesheet.EmployeeID and " +
    				   "        tblTimesheetEntry.JobID = " + jobID + " and " +
    				   "        tblEmployee.Department = " + department + " " +
    				   "group by " +
    				   "		tblEmployee.ID, " +
    				   "        tblTimesheetEntry.EntryDate";
    	
    	try
        {
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);

            while (resultSet.next())
            {
                long employeeID = resultSet.getLong(1);
                entryDate.setDate(resultSet.getDate(2));
                float workHours = resultSet.getFloat(3);
                float hourlyRate = 0;
                
                // Sorting by EffectiveDate descending and reading only the first row picks the
                // latest salary not after the entry date; any older rows are ignored.
                String query2 = " select tblEmployee.HourlyRateOrFixedSalary, " +
                				"        tblEmployeeSalary.SalaryAmount " +
                				"from  " +
                				"        tblEmployeeSalary,  " +
                				"        tblEmployee " +
                				"where  " +
                				"        tblEmployeeSalary.EmployeeID = tblEmployee.ID and " +
                				"        tblEmployeeSalary.EmployeeID = " + employeeID + " and " +
                				"        tblEmployeeSalary.EffectiveDate <= " + entryDate.getDBQueryDate() + " " +
                				"order by tblEmployeeSalary.EffectiveDate desc";
            
		        // The inner query runs under db_statement2, separate from db_statement, whose
		        // result set the outer loop is still reading.
		        ResultSet resultSet2 = DatabaseManager.executeQuery("db_statement2", query2);
		        
		        // With no salary row on or before the date, hourlyRate stays 0 and those hours add
		        // nothing to the cost.
		        if (resultSet2.next())
		        {
		            String hourlyRateOrFixedSalary = resultSet2.getString(1);
		            float salaryAmount = resultSet2.getFloat(2);

		            // A value of F marks the amount as a fixed salary, which is divided by 2315
		            // and rounded to two places to give an hourly rate; for example, 23150 gives
		            // 10.00. Any other value, including null, uses the amount directly as the
		            // hourly rate.
		            if (hourlyRateOrFixedSalary != null && hourlyRateOrFixedSalary.equals("F"))
		            {
		            	// fixed salary figure - calculate the hourly rate
		            	hourlyRate = Params.round(salaryAmount / 2315, 2);
		            }
		            else
		            {
		            	// hourly rate
		            	hourlyRate = salaryAmount;
		            }
		        }

		        resultSet2.close();
		        
		        // Example: 7.5 hours at a rate of 12.00 adds 90.00. The float sum is returned
		        // without rounding.
		        labourCost += workHours * hourlyRate;
            }

            resultSet.close();
        }
        catch (Exception ex)
        {
            throw ex;
        }
    	
    	return labourCost;
    }
    
   /**
    * Builds the report rows for reportID in four stages. It collects the jobs that match the
    * filters, then supplier invoice totals per supplier and job, then non-direct item costs per
    * item type and job. Finally it writes one header row and a run of detail rows for each job and
    * commits. The first three stages only fill local vectors; the writes happen in the last stage,
    * where a failure rolls back and rethrows.
    */
   private void getReportData() throws Exception
    {
        // The jobs list keeps first-seen order and holds each job once. The suppliers and
        // nonDirectOrderItemTypes lists become the breakdown lines written for every job, while
        // the two cost lists hold sums keyed by a pair of IDs.
        Vector jobs							= new Vector();
        Vector suppliers					= new Vector();
        Vector supplierCosts				= new Vector();
        Vector nonDirectOrderItemTypes		= new Vector();
        Vector nonDirectOrderItemTypeCosts	= new Vector();
        
        //------------------------------------------------------
        // Get the job list...
        //------------------------------------------------------
        
        LightDateField fromDate = new LightDateField();
        // These locals shadow the picker fields of the same name, which is why the pickers are
        // reached through this.fromDate and this.toDate. The locals supply the date text placed
        // inside the SQL.
        fromDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        fromDate.setDate(this.fromDate.getSelectedDate());
        
        LightDateField toDate = new LightDateField();
        toDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        toDate.setDate(this.toDate.getSelectedDate());
        
        String query = " select ID, " +
        			   "        Reference, " +
        			   "        TotalPriceExclVAT, " +
        			   "        CreditNoteAmount " +
        			   "from " +
        			   "        tblJob";

        // A job qualifies when any of its rooms in tblJobRoom has a FittingDate in the chosen
        // range, both ends included. A chosen designer adds a DesignerEmployeeID match. The
        // supplier choice does not narrow this list, so jobs in range appear even if none of their
        // invoices come from that supplier.
        String whereClause = null;
        
                // fitting date between the from and to dates
                whereClause = " where ID in (select JobID from tblJobRoom where FittingDate between "  + fromDate.getDBQueryDate() + " and " + toDate.getDBQueryDate() + ")";

        // An index above 0 means a real designer is selected. Its text is turned back into an ID
        // by getDesignerID and appended to the where clause.
        if (designer.getSelectedIndex() > 0)
        {
            if (whereClause == null)
            {
                whereClause = " where DesignerEmployeeID = " + getDesignerID((String)designer.getSelectedItem());
            }
            else
            {
                whereClause += " and DesignerEmployeeID = " + getDesignerID((String)designer.getSelectedItem());
            }
        }
        
        if (whereClause != null)
        {
            query += whereClause;
        }
        
        try
        {
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);

            while (resultSet.next())
            {
                long jobID = resultSet.getLong(1);
                String jobReference = resultSet.getString(2);
                float jobNetPrice = resultSet.getFloat(3);
                float creditNoteAmount = resultSet.getFloat(4);
                
                boolean exists = false;
                
                // The search is by ID, so a job is added only once even if it comes back on
                // several rows.
                for (int i=0; i < jobs.size(); i++)
                {
                    if (((Job)jobs.elementAt(i)).getID() == jobID) 
                    {
                        exists = true;
                        break;
                    }
                }
                
                if (!exists)
                {
                    jobs.addElement(new Job(jobID, jobReference, jobNetPrice, creditNoteAmount));
                }
            }

            resultSet.close();
        }
        catch (Exception ex)
        {
            throw ex;
        }
        
        //------------------------------------------------------
        // Now get the supplier orders for the job list...
        //------------------------------------------------------

        query = " select tblSupplierInvoice.SupplierID, " +
        		"        tblSupplier.Name, " +
        		"        tblSupplierInvoiceEntry.JobID, " +
        		"        tblJob.Reference, " +
        		"        tblJob.TotalPriceExclVAT, " +
        		"        tblJob.CreditNoteAmount, " +
        		"        SUM(tblSupplierInvoiceEntry.NetAmount) " +
        		"from  " +
        		"        ((tblSupplierInvoiceEntry " +
        		"left join " +
        		"        tblSupplierInvoice on " +
        		"        tblSupplierInvoice.ID = tblSupplierInvoiceEntry.SupplierInvoiceID) " +
        		"left join " +
        		"        tblSupplier on " +
        		"        tblSupplier.ID = tblSupplierInvoice.SupplierID) " +
        		"left join  " +
        		"        tblJob on " +
        		"        tblJob.ID = tblSupplierInvoiceEntry.JobID";
                        
        // This second query sums the NetAmount of supplier invoice entries per supplier and job,
        // using the same date and designer filters on tblJob. Here a chosen supplier also limits
        // the rows to that supplier's invoices. Jobs found only here are added to the jobs list as
        // well.
        whereClause = null;
        
                // fitting date between the from and to dates
                whereClause = " where tblJob.ID in (select JobID from tblJobRoom where FittingDate between " + fromDate.getDBQueryDate() + " and " + toDate.getDBQueryDate() + ")";

        if (designer.getSelectedIndex() > 0)
        {
            if (whereClause == null)
            {
                whereClause = " where tblJob.DesignerEmployeeID = " + getDesignerID((String)designer.getSelectedItem());
            }
            else
            {
                whereClause += " and tblJob.DesignerEmployeeID = " + getDesignerID((String)designer.getSelectedItem());
            }
        }
        
        // The supplier filter applies only to this query; the job list and the non-direct item
        // costs are not limited by it.
        if (supplier.getSelectedIndex() > 0)
        {
            if (whereClause == null)
            {
                whereClause = " where tblSupplierInvoice.SupplierID = " + getSupplierID((String)supplier.getSelectedItem());
            }
            else
            {
                whereClause += " and tblSupplierInvoice.SupplierID = " + getSupplierID((String)supplier.getSelectedItem());
            }
        }

        if (whereClause != null)
        {
            query += whereClause;
        }
        
        // The group by lists every non-aggregated column in the select, as SQL requires alongside
        // SUM.
        query += " group by " +
				 "        tblSupplierInvoice.SupplierID,  " +
				 "        tblSupplier.Name, " +
				 "        tblSupplierInvoiceEntry.JobID, " +
				 "        tblJob.Reference, " +
				 "        tblJob.TotalPriceExclVAT, " +
				 "        tblJob.CreditNoteAmount";

        try
        {
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);

            while (resultSet.next())
            {
                long supplierID = resultSet.getLong(1);
                String supplierName = resultSet.getString(2);
                long jobID = resultSet.getLong(3);
                String jobReference = resultSet.getString(4);
                float jobNetPrice = resultSet.getFloat(5);
                float jobCreditNoteAmount = resultSet.getFloat(6);
                float jobSupplierCost = resultSet.getFloat(7);
                
                boolean exists = false;
                
                for (int i=0; i < jobs.size(); i++)
                {
                    if (((Job)jobs.elementAt(i)).getID() == jobID)
                    {
                        exists = true;
                        break;
                    }
                }
                
                if (!exists)
                {
                    jobs.addElement(new Job(jobID, jobReference, jobNetPrice, jobCreditNoteAmount));
                }
                
                exists = false;
                
                // Each supplier is recorded once, in first-seen order, and that order sets the
                // order of the supplier lines written for every job.
                for (int i=0; i < suppliers.size(); i++)
                {
                    if (((Supplier)suppliers.elementAt(i)).getID() == supplierID)
                    {
                        exists = true;
                        break;
                    }
                }
                
                if (!exists)
                {
                    suppliers.addElement(new Supplier(supplierID, supplierName));
                }
                
                exists = false;
                
                for (int i=0; i < supplierCosts.size(); i++)
                {
                    // The grouping normally gives one row per supplier and job. If the same pair
                    // does come back again, its amount is added to the existing entry rather than
                    // creating a second one.
                    if (((SupplierCost)supplierCosts.elementAt(i)).getSupplierID() == supplierID && ((SupplierCost)supplierCosts.elementAt(i)).getJobID() == jobID)
                    {
                        ((SupplierCost)supplierCosts.elementAt(i)).setCost(((SupplierCost)supplierCosts.elementAt(i)).getCost() + jobSupplierCost);
                        exists = true;
                        break;
                    }
                }
                
                if (!exists)
                {
                    supplierCosts.addElement(new SupplierCost(supplierID, jobID, jobSupplierCost));
                }
            }

            resultSet.close();
        }
        catch (Exception ex)
        {
            throw ex;
        }
        
        //------------------------------------------------------
        // Now get the non-direct order item types for the jobs
        //------------------------------------------------------

        query = " select tblNonDirectOrderItemType.ID, " +
        		"        tblNonDirectOrderItemType.Name, " +
        		"        tblJob.ID, " +
        		"        tblJob.Reference, " +
        		"        tblJob.TotalPriceExclVAT, " +
        		"        tblJob.CreditNoteAmount, " +
        		"        tblNonDirectOrderItem.ID, " +
        		"        tblNonDirectOrderItem.Cost, " +
        		"        SUM(tblJobNonDirectOrderItem.ItemQuantity) " +
        		"from " +
        		"        ((tblJobNonDirectOrderItem " +
        		"left join " +
        		"        tblJob on " +
        		"        tblJob.ID = tblJobNonDirectOrderItem.JobID) " +
        		"left join  " +
        		"        tblNonDirectOrderItem on " +
        		"        tblNonDirectOrderItem.ID = tblJobNonDirectOrderItem.NonDirectOrderItemID) " +
        		"left join " +
        		"        tblNonDirectOrderItemType on " +
        		"        tblNonDirectOrderItemType.ID = tblNonDirectOrderItem.NonDirectOrderItemTypeID";

        // This third query uses the same date and designer filters but ignores the supplier
        // choice. It groups by individual non-direct item, so each row carries that item's unit
        // Cost and the summed ItemQuantity used on the job.
        whereClause = null;
        
                // fitting date between the from and to dates
                whereClause = " where tblJob.ID in (select JobID from tblJobRoom where FittingDate between " + fromDate.getDBQueryDate() + " and " + toDate.getDBQueryDate() + ")";
        
        if (designer.getSelectedIndex() > 0)
        {
            if (whereClause == null)
            {
                whereClause = " where tblJob.DesignerEmployeeID = " + getDesignerID((String)designer.getSelectedItem());
            }
            else
            {
                whereClause += " and tblJob.DesignerEmployeeID = " + getDesignerID((String)designer.getSelectedItem());
            }
        }

        if (whereClause != null)
        {
            query += whereClause;
        }
        
        query += " group by " +
				 "        tblNonDirectOrderItemType.ID, " +
				 "        tblNonDirectOrderItemType.Name, " +
				 "        tblJob.ID, " +
				 "        tblJob.Reference, " +
				 "        tblJob.TotalPriceExclVAT, " +
				 "        tblJob.CreditNoteAmount, " +
				 "        tblNonDirectOrderItem.ID, " +
				 "        tblNonDirectOrderItem.Cost";

        try
        {
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);

            while (resultSet.next())
            {
                long nonDirectOrderItemTypeID = resultSet.getLong(1);
                String nonDirectOrderItemTypeName = resultSet.getString(2);

                long jobID = resultSet.getLong(3);
                String jobReference = resultSet.getString(4);
                float jobNetPrice = resultSet.getFloat(5);
                float jobCreditNoteAmount = resultSet.getFloat(6);

                long nonDirectOrderItemID = resultSet.getLong(7);
                float itemCost = resultSet.getFloat(8);
                float itemQuantity = resultSet.getFloat(9);
                
                // Example: an item costing 2.50 used 4 times gives 10.00. Another item of the same
                // type costing 1.00 used 3 times then adds 3.00 below, so that type's cost for the
                // job becomes 13.00.
                float totalItemCost = itemCost * itemQuantity;

                boolean exists = false;
                
                for (int i=0; i < jobs.size(); i++)
                {
                    if (((Job)jobs.elementAt(i)).getID() == jobID)
                    {
                        exists = true;
                        break;
                    }
                }
                
                if (!exists)
                {
                    jobs.addElement(new Job(jobID, jobReference, jobNetPrice, jobCreditNoteAmount));
                }
                
                exists = false;
                
                // Each item type is recorded once, in first-seen order, and that order sets the
                // order of the indirect lines written for every job.
                for (int i=0; i < nonDirectOrderItemTypes.size(); i++)
                {
                    if (((NonDirectOrderItemType)nonDirectOrderItemTypes.elementAt(i)).getID() == nonDirectOrderItemTypeID)
                    {
                        exists = true;
                        break;
                    }
                }
                
                if (!exists)
                {
                    nonDirectOrderItemTypes.addElement(new NonDirectOrderItemType(nonDirectOrderItemTypeID, nonDirectOrderItemTypeName));
                }
                
                exists = false;
                
                for (int i=0; i < nonDirectOrderItemTypeCosts.size(); i++)
                {
                    // Several items of one type on the same job are summed into a single entry for
                    // that type and job.
                    if (((NonDirectOrderItemTypeCost)nonDirectOrderItemTypeCosts.elementAt(i)).getItemTypeID() == nonDirectOrderItemTypeID && ((NonDirectOrderItemTypeCost)nonDirectOrderItemTypeCosts.elementAt(i)).getJobID() == jobID)
                    {
                        ((NonDirectOrderItemTypeCost)nonDirectOrderItemTypeCosts.elementAt(i)).setCost(((NonDirectOrderItemTypeCost)nonDirectOrderItemTypeCosts.elementAt(i)).getCost() + totalItemCost);
                        exists = true;
                        break;
                    }
                }
                
                if (!exists)
                {
                    nonDirectOrderItemTypeCosts.addElement(new NonDirectOrderItemTypeCost(nonDirectOrderItemTypeID, jobID, totalItemCost));
                }
            }

            resultSet.close();
        }
        catch (Exception ex)
        {
            throw ex;
        }
        
        //------------------------------------------------------
        // Now generate the report data....
        //------------------------------------------------------

        long jobID;
        // Working values for the job being written. The two material totals are reset at the start
        // of each job.
        String jobReference;
        float netPrice;
        float creditNoteAmount;
        
        long supplierID;
        String supplierName;
        float totalDirectMaterialCost;
        
        long nonDirectOrderItemTypeID;
        String nonDirectOrderItemTypeName;
        float nonDirectOrderItemTypeCost;
        float totalInDirectMaterialCost;
        
        float labourCost;
    	float labourCostFactory;
    	float labourCostFitting;
    	float totalCost;
    	float grossProfit;
    	float grossProfitPct;

    	// ID numbers the detail rows across the whole report and is not reset per job, so each
    	// detail row within this reportID gets its own value. It is incremented before each detail
    	// insert, so the first job's price row gets 1.
    	int ID = 0;
    	String saveStatement = "";
    	
    	try
    	{
	        // Each job's detail rows follow a fixed order of Type codes: 1 net price, 2 materials
	        // heading, 3 one per supplier, 4 direct total, 5 one per item type, 6 indirect total,
	        // 7 labour heading, 8 factory and fitting labour, 9 labour total, 10 total cost, 11
	        // credit note, 12 gross profit and 13 profit percentage. With two suppliers and one
	        // item type, the first job uses IDs 1 to 15 and the next job's price row gets 16.
	        for (int j=0; j < jobs.size(); j++)
	        {
	            jobID = ((Job)jobs.elementAt(j)).getID();
	            jobReference = ((Job)jobs.elementAt(j)).getReference();
	            netPrice = ((Job)jobs.elementAt(j)).getNetPrice();
	            creditNoteAmount = ((Job)jobs.elementAt(j)).getCreditNoteAmount();
	            totalDirectMaterialCost = 0;
	            totalInDirectMaterialCost = 0;
	            
	            // The header row links the job to this report, and the detail rows that follow
	            // carry the same ReportID and JobID.
	            saveStatement = " insert into tblJobProfitAndLossReport " +						    	  
						    	  "   (ReportID, " +
						    	  "    JobID)" +
						    	  " values " +
						    	  "(" + reportID + "," +
						    	  jobID + ")";
						    	  
	            DatabaseManager.executeUpdate("db_statement", saveStatement);
				ID++;
				
				// The net price is the TotalPriceExclVAT read with the job.
				saveStatement = " insert into tblJobProfitAndLossReportDetail " +						    	  
						    	  "   (ReportID, " +
						    	  "    JobID, " +
						    	  "    ID, " +
						    	  "    Type, " +
						    	  "    Description, " +
						    	  "    Cost)" +
						    	  " values " +
						    	  "(" + reportID + "," +
						    	  jobID + "," +
						    	  ID + "," +
						    	  1 + "," + 
						    	  "'" + "Room price - Net of VAT" + "'," +
						    	  netPrice + ")";
						    	  
	            DatabaseManager.executeUpdate("db_statement", saveStatement);

				// The materials heading is written with a cost of 0; the figures come on the
				// supplier lines and the total that follow it.
				ID++;

				// Direct order items -----------------------------------------------------------------------------------------------------------------------
				
				saveStatement = " insert into tblJobProfitAndLossReportDetail " +						    	  
						    	  "   (ReportID, " +
						    	  "    JobID, " +
						    	  "    ID, " +
						    	  "    Type, " +
						    	  "    Description, " +
						    	  "    Cost)" +
						    	  " values " +
						    	  "(" + reportID + "," +
						    	  jobID + "," +
						    	  ID + "," +
						    	  2 + "," + 
						    	  "'" + "Cost of materials" + "'," +
						    	  0 + ")";

	            DatabaseManager.executeUpdate("db_statement", saveStatement);

	            // Every supplier collected across all jobs gets a line for this job, with a cost
	            // of 0 when the job has no invoices from it, so each job lists the same suppliers.
	            for (int s=0; s < suppliers.size(); s++)
	            {
	                supplierID = ((Supplier)suppliers.elementAt(s)).getID();
	                supplierName = ((Supplier)suppliers.elementAt(s)).getName();
	                
	                float supplierCost = 0;
	                
	                // The cost list holds one entry per supplier and job pair, so the first match
	                // is the only one.
	                for (int c=0; c < supplierCosts.size(); c++)
	                {
	                    if (((SupplierCost)supplierCosts.elementAt(c)).getJobID() == jobID && ((SupplierCost)supplierCosts.elementAt(c)).getSupplierID() == supplierID)
	                    {
	                        supplierCost = ((SupplierCost)supplierCosts.elementAt(c)).getCost();
	                        break;
	                    }
	                }
	                
	                totalDirectMaterialCost += supplierCost;

	                ID++;
	                
	                // The supplier name goes through StringManager.SQLStringFormat before it is
	                // placed between quotes, and it is prefixed with a tab, unlike the heading and
	                // total rows.
	                saveStatement = " insert into tblJobProfitAndLossReportDetail " +						    	  
					    	  "   (ReportID, " +
					    	  "    JobID, " +
					    	  "    ID, " +
					    	  "    Type, " +
					    	  "    Description, " +
					    	  "    Cost)" +
					    	  " values " +
					    	  "(" + reportID + "," +
					    	  jobID + "," +
					    	  ID + "," +
					    	  3 + "," + 
					    	  "'" + "\t" + StringManager.SQLStringFormat(supplierName) + "'," +
					    	  supplierCost + ")";

	                DatabaseManager.executeUpdate("db_statement", saveStatement);
	            }

				// The direct total is the sum of the supplier lines just written for this job.
				ID++;

				saveStatement = " insert into tblJobProfitAndLossReportDetail " +						    	  
						    	  "   (ReportID, " +
						    	  "    JobID, " +
						    	  "    ID, " +
						    	  "    Type, " +
						    	  "    Description, " +
						    	  "    Cost)" +
						    	  " values " +
						    	  "(" + reportID + "," +
						    	  jobID + "," +
						    	  ID + "," +
						    	  4 + "," + 
						    	  "'" + "Total direct material cost" + "'," +
						    	  totalDirectMaterialCost + ")";

	            DatabaseManager.executeUpdate("db_statement", saveStatement);

	            // As with suppliers, every collected item type gets a line for each job, with a
	            // cost of 0 when the job did not use it.
	            for (int n=0; n < nonDirectOrderItemTypes.size(); n++)
	            {
	                nonDirectOrderItemTypeID = ((NonDirectOrderItemType)nonDirectOrderItemTypes.elementAt(n)).getID();
	                nonDirectOrderItemTypeName = ((NonDirectOrderItemType)nonDirectOrderItemTypes.elementAt(n)).getName();
	                
	                nonDirectOrderItemTypeCost = 0;
	                
	                for (int c=0; c < nonDirectOrderItemTypeCosts.size(); c++)
	                {
	                    if (((NonDirectOrderItemTypeCost)nonDirectOrderItemTypeCosts.elementAt(c)).getJobID() == jobID && ((NonDirectOrderItemTypeCost)nonDirectOrderItemTypeCosts.elementAt(c)).getItemTypeID() == nonDirectOrderItemTypeID)
	                    {
	                        nonDirectOrderItemTypeCost = ((NonDirectOrderItemTypeCost)nonDirectOrderItemTypeCosts.elementAt(c)).getCost();
	                        break;
	                    }
	                }
	                
	                // The indirect total adds up the item type lines, each already summed as unit
	                // cost times quantity.
	                totalInDirectMaterialCost += nonDirectOrderItemTypeCost;

	                ID++;
	                
	                saveStatement = " insert into tblJobProfitAndLossReportDetail " +						    	  
					    	  "   (ReportID, " +
					    	  "    JobID, " +
					    	  "    ID, " +
					    	  "    Type, " +
					    	  "    Description, " +
					    	  "    Cost)" +
					    	  " values " +
					    	  "(" + reportID + "," +
					    	  jobID + "," +
					    	  ID + "," +
					    	  5 + "," + 
					    	  "'" + "\t" + StringManager.SQLStringFormat(nonDirectOrderItemTypeName) + "'," + 
					    	  nonDirectOrderItemTypeCost + ")";

					    	  DatabaseManager.executeUpdate("db_statement", saveStatement);
	            }

				// The indirect total row closes the non-direct block before the labour figures.
				ID++;

				saveStatement = " insert into tblJobProfitAndLossReportDetail " +						    	  
						    	  "   (ReportID, " +
						    	  "    JobID, " +
						    	  "    ID, " +
						    	  "    Type, " +
						    	  "    Description, " +
						    	  "    Cost)" +
						    	  " values " +
						    	  "(" + reportID + "," +
						    	  jobID + "," +
						    	  ID + "," +
						    	  6 + "," + 
						    	  "'" + "Total indirect material cost" + "'," +
						    	  totalInDirectMaterialCost + ")";
		            
	            DatabaseManager.executeUpdate("db_statement", saveStatement);

				// Labour costs-------------------------------------------------------------------------------------------------------------------------------

	    		labourCostFactory = getLabourCost(jobID, 2);
	    		// Labour is taken for department 2 as the factory figure and department 3 as the
	    		// fitting figure, matching the descriptions of the two Type 8 rows below.
	    		labourCostFitting = getLabourCost(jobID, 3);
	        	
				labourCost = labourCostFactory + labourCostFitting;
	            
	            // Example: a net price of 1000 with direct 300, indirect 50 and labour 200 gives a
	            // total cost of 550. With a credit note of 100, gross profit is 1000 − 550 − 100 =
	            // 350.
	            totalCost = totalDirectMaterialCost + totalInDirectMaterialCost + labourCost;
	    		grossProfit = netPrice - totalCost - creditNoteAmount;
	    		// Continuing the example, 350 / 1000 × 100 gives 35. A net price of zero gives 0
	    		// percent instead of dividing by zero.
	    		grossProfitPct = netPrice != 0 ? (grossProfit / netPrice) * 100 : 0;

	    		ID++;

				// The labour heading row is written with a cost of 0, like the materials heading.
				saveStatement = " insert into tblJobProfitAndLossReportDetail " +						    	  
						    	  "   (ReportID, " +
						    	  "    JobID, " +
						    	  "    ID, " +
						    	  "    Type, " +
						    	  "    Description, " +
						    	  "    Cost)" +
						    	  " values " +
						    	  "(" + reportID + "," +
						    	  jobID + "," +
						    	  ID + "," +
						    	  7 + "," + 
						    	  "'" + "Cost of labour" + "'," +
						    	  0 + ")";

					    	  DatabaseManager.executeUpdate("db_statement", saveStatement);

	    		ID++;

				saveStatement = " insert into tblJobProfitAndLossReportDetail " +						    	  
						    	  "   (ReportID, " +
						    	  "    JobID, " +
						    	  "    ID, " +
						    	  "    Type, " +
						    	  "    Description, " +
						    	  "    Cost)" +
						    	  " values " +
						    	  "(" + reportID + "," +
						    	  jobID + "," +
						    	  ID + "," +
						    	  8 + "," + 
						    	  "'" + "\t" + "Cost of factory labour" + "'," +
						    	  labourCostFactory + ")";

					    	  DatabaseManager.executeUpdate("db_statement", saveStatement);

	    		ID++;

				// Shares Type 8 with the factory row; the two are told apart by their ID order and
				// description.
				saveStatement = " insert into tblJobProfitAndLossReportDetail " +						    	  
						    	  "   (ReportID, " +
						    	  "    JobID, " +
						    	  "    ID, " +
						    	  "    Type, " +
						    	  "    Description, " +
						    	  "    Cost)" +
						    	  " values " +
						    	  "(" + reportID + "," +
						    	  jobID + "," +
						    	  ID + "," +
						    	  8 + "," + 
						    	  "'" + "\t" + "Cost of fitting labour" + "'," +
						    	  labourCostFitting + ")";

					    	  DatabaseManager.executeUpdate("db_statement", saveStatement);

	    		ID++;

				// The labour total is the factory figure plus the fitting figure.
				saveStatement = " insert into tblJobProfitAndLossReportDetail " +						    	  
						    	  "   (ReportID, " +
						    	  "    JobID, " +
						    	  "    ID, " +
						    	  "    Type, " +
						    	  "    Description, " +
						    	  "    Cost)" +
						    	  " values " +
						    	  "(" + reportID + "," +
						    	  jobID + "," +
						    	  ID + "," +
						    	  9 + "," + 
						    	  "'" + "Total labour cost" + "'," +
						    	  labourCost + ")";

					    	  DatabaseManager.executeUpdate("db_statement", saveStatement);

	    		ID++;

				// The total cost of sales is direct plus indirect materials plus labour, without
				// the credit note.
				saveStatement = " insert into tblJobProfitAndLossReportDetail " +						    	  
						    	  "   (ReportID, " +
						    	  "    JobID, " +
						    	  "    ID, " +
						    	  "    Type, " +
						    	  "    Description, " +
						    	  "    Cost)" +
						    	  " values " +
						    	  "(" + reportID + "," +
						    	  jobID + "," +
						    	  ID + "," +
						    	  10 + "," + 
						    	  "'" + "Total cost of sales" + "'," +
						    	  totalCost + ")";

					    	  DatabaseManager.executeUpdate("db_statement", saveStatement);

				ID++;

				// The credit note is shown as its own line after the total cost and is also
				// subtracted when computing gross profit.
				saveStatement = " insert into tblJobProfitAndLossReportDetail " +						    	  
						    	  "   (ReportID, " +
						    	  "    JobID, " +
						    	  "    ID, " +
						    	  "    Type, " +
						    	  "    Description, " +
						    	  "    Cost)" +
						    	  " values " +
						    	  "(" + reportID + "," +
						    	  jobID + "," +
						    	  ID + "," +
						    	  11 + "," + 
						    	  "'" + "Credit note" + "'," +
						    	  creditNoteAmount + ")";

					    	  DatabaseManager.executeUpdate("db_statement", saveStatement);

				ID++;

				saveStatement = " insert into tblJobProfitAndLossReportDetail " +						    	  
						    	  "   (ReportID, " +
						    	  "    JobID, " +
						    	  "    ID, " +
						    	  "    Type, " +
						    	  "    Description, " +
						    	  "    Cost)" +
						    	  " values " +
						    	  "(" + reportID + "," +
						    	  jobID + "," +
						    	  ID + "," +
						    	  12 + "," + 
						    	  "'" + "Gross profit" + "'," +
						    	  grossProfit + ")";

					    	  DatabaseManager.executeUpdate("db_statement", saveStatement);

				ID++;

				// The percentage is stored in the Cost column, the same as the money figures.
				saveStatement = " insert into tblJobProfitAndLossReportDetail " +						    	  
						    	  "   (ReportID, " +
						    	  "    JobID, " +
						    	  "    ID, " +
						    	  "    Type, " +
						    	  "    Description, " +
						    	  "    Cost)" +
						    	  " values " +
						    	  "(" + reportID + "," +
						    	  jobID + "," +
						    	  ID + "," +
						    	  13 + "," + 
						    	  "'" + "Profit percentage" + "'," +
						    	  grossProfitPct + ")";

				DatabaseManager.executeUpdate("db_statement", saveStatement);
			}

        	// A single commit covers every insert for every job. With an empty jobs list, nothing
        	// is written for this ID and the commit still runs.
        	DatabaseManager.commit("db");
    	}
    	catch (Exception ex)
    	{
    		// The rollback is attempted so that the partial inserts are not kept. Errors from the
    		// rollback itself are ignored so that the original exception is the one rethrown.
    		try
    		{
    			DatabaseManager.rollback("db");
    		}
    		catch (Exception e)
    		{}
    		
    		throw ex;
    	}
    }
    
    /**
     * Holds the ID, reference, net price and credit note amount read from tblJob; getReportData
     * reads these fields when writing each job's rows.
     */
    class Job
    {
        private long ID;
        private String reference;
        private float netPrice;
        private float creditNoteAmount;
        
        Job()
        {
        }
        
        Job(long ID, String reference, float netPrice, float creditNoteAmount)
        {
            this.ID = ID;
            this.reference = reference;
            this.netPrice = netPrice;
            this.creditNoteAmount = creditNoteAmount;
        }
        
        public void setID(long ID)
        {
            this.ID = ID;
        }
        
        public void setReference(String reference)
        {
            this.reference = reference;
        }
        
        public void setNetPrice(float netPrice)
        {
            this.netPrice = netPrice;
        }
        
        public void setCreditNoteAmount(float creditNoteAmount)
        {
            this.creditNoteAmount = creditNoteAmount;
        }
        
        public long getID()
        {
            return ID;
        }
        
        public String getReference()
        {
            return reference;
        }
        
        public float getNetPrice()
        {
            return netPrice;
        }
        
        public float getCreditNoteAmount()
        {
            return creditNoteAmount;
        }
    }

    /**
     * Holds the ID and name of one supplier met in the invoice query; together these objects give
     * the supplier lines written for each job.
     */
    class Supplier
    {
        private long ID;
        private String name;
        
        Supplier()
        {
        }
        
        Supplier(long ID, String name)
        {
            this.ID = ID;
            this.name = name;
        }
        
        public void setID(long ID)
        {
            this.ID = ID;
        }
        
        public void setName(String name)
        {
            this.name = name;
        }
        
        public long getID()
        {
            return ID;
        }
        
        public String getName()
        {
            return name;
        }
    }

    /**
     * Running invoice total for one supplier on one job. The supplierID and jobID pair identifies
     * the entry, and setCost is used to add repeated rows to it.
     */
    class SupplierCost
    {
        private long supplierID;
        private long jobID;
        private float cost;
        
        SupplierCost()
        {
        }
        
        SupplierCost(long supplierID, long jobID, float cost)
        {
            this.supplierID = supplierID;
            this.jobID = jobID;
            this.cost = cost;
        }
        
        public void setSupplierID(long supplierID)
        {
            this.supplierID = supplierID;
        }
        
        public void setJobID(long jobID)
        {
            this.jobID = jobID;
        }
        
        public void setCost(float cost)
        {
            this.cost = cost;
        }
        
        public long getSupplierID()
        {
            return supplierID;
        }
        
        public long getJobID()
        {
            return jobID;
        }
        
        public float getCost()
        {
            return cost;
        }
    }
    
    /**
     * Holds the ID and name of one item type met in the non-direct item query.
     */
    class NonDirectOrderItemType
    {
        private long ID;
        private String name;
        
        NonDirectOrderItemType()
        {
        }
        
        NonDirectOrderItemType(long ID, String name)
        {
            this.ID = ID;
            this.name = name;
        }
        
        public void setID(long ID)
        {
            this.ID = ID;
        }
        
        public void setName(String name)
        {
            this.name = name;
        }
        
        public long getID()
        {
            return ID;
        }
        
        public String getName()
        {
            return name;
        }
    }
    
    /**
     * Running cost for one item type on one job, keyed by itemTypeID and jobID. The cost is
     * already unit cost times quantity, summed over that type's items.
     */
    class NonDirectOrderItemTypeCost
    {
        private long itemTypeID;
        private long jobID;
        private float cost;
        
        NonDirectOrderItemTypeCost()
        {
        }
        
        NonDirectOrderItemTypeCost(long itemTypeID, long jobID, float cost)
        {
            this.itemTypeID = itemTypeID;
            this.jobID = jobID;
            this.cost = cost;
        }
        
        public void setItemTypeID(long itemTypeID)
        {
            this.itemTypeID = itemTypeID;
        }
        
        public void setJobID(long jobID)
        {
            this.jobID = jobID;
        }
        
        public void setCost(float cost)
        {
            this.cost = cost;
        }
        
        public long getItemTypeID()
        {
            return itemTypeID;
        }
        
        public long getJobID()
        {
            return jobID;
        }
        
        public float getCost()
        {
            return cost;
        }
    }
}

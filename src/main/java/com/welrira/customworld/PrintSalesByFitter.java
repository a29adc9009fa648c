/*
 * Shows a dialog where the user picks a date range and a fitter, then previews the sales-by-fitter
 * report. The constructor loads employees with Department 3 into the fitter combo box and two
 * parallel vectors through getFitters, then builds and shows the dialog with createDialog.
 * Pressing Print calls previewReport, which checks both dates and converts the chosen display name
 * back to an employee ID with getFitterID. It then passes the dates and ID to Params.crystalReport
 * in preview mode. Exceptions from loading or printing are reported in error boxes.
 */
package com.welrira.customworld;

import com.welrira.utils.EscapeDialog;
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
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class PrintSalesByFitter {
    
    private JDatePicker             fromDate;
    private JDatePicker             toDate;    
    private JComboBox               fitter         = new JComboBox();    
    private EscapeDialog            dialog;
    private JButton                 print          = new JButton("Print");    
    /**
     * Index i here, in fitterNames and in the combo box refers to one employee; index 0 is the
     * blank choice carrying ID 0.
     */
    private Vector<Integer>         fitterIDs      = new Vector<Integer>(); 
    private Vector<String>          fitterNames    = new Vector<String>(); 
    
    /**
     * Fitters are fetched first so createDialog packs the window around a populated, resized combo
     * box. A load failure is reported, but the dialog is still built with whatever entries were
     * added before it.
     */
    public PrintSalesByFitter() {
        
        try {
            getFitters();
        }
        catch(Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        
        createDialog();        
    }
    
    private void createDialog() {
        
        dialog = new EscapeDialog(Params.frame, "Sales By Fitter", false);
        
        fromDate = new JDatePicker()
        {
            // When a typed date lacks a month or year, they are taken from Params.getCurrentDate()
            // before the normal commit. Errors in that lookup are ignored, so the commit still
            // runs.
            public void commitEdit()
            {
                if(!dateModel.isSet(Calendar.MONTH)) 
                    try {dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));} catch(Exception e){}
                if(!dateModel.isSet(Calendar.YEAR)) 
                    try {dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));} catch(Exception e){}
                super.commitEdit();
            }            
        };
        fromDate.setPreferredSize(new Dimension(110,21));
        fromDate.setEditable(true);
        
        toDate = new JDatePicker()
        {
            public void commitEdit()
            {
                if(!dateModel.isSet(Calendar.MONTH)) 
                    try {dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));} catch(Exception e){}
                if(!dateModel.isSet(Calendar.YEAR)) 
                    try {dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));} catch(Exception e){}
                super.commitEdit();
            }            
        };
        toDate.setPreferredSize(new Dimension(110,21));
        toDate.setEditable(true);
        
        fitter.setEditable(false);
        fitter.setBackground(Color.white);
        fitter.setFont(fitter.getFont().deriveFont(Font.PLAIN));        
                
        // Alt+S presses Print.
        print.setMnemonic('S');
        print.addActionListener( new ActionListener() {
            
            // Both the missing-date messages from previewReport and report failures are shown
            // here, in an error box owned by the dialog.
            public void actionPerformed(ActionEvent ae) {
                
                try {
                    previewReport();
                }catch(Exception ex) {
                    JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }        
        });
        
        // Set initial date to the 1st of the current month
        Calendar from = Calendar.getInstance();
        from.set(Calendar.DAY_OF_MONTH, 1);
        fromDate.setSelectedDate(from.getTime());
        
        // Set initial date to the last day of the current month
        Calendar to = Calendar.getInstance();
        // Going to day 1 first avoids month-end clamping. From 30 April: day 1 gives 1 April, plus
        // a month gives 1 May, minus a day gives 30 April. Starting from 31 January without this
        // step, adding a month would clamp into February and the result would fall a day early.
        to.set(Calendar.DAY_OF_MONTH, 1);
        to.add(Calendar.MONTH, 1);
        to.add(Calendar.DATE, -1);
        toDate.setSelectedDate(to.getTime());
        
        JPanel datePanel = new JPanel();
        datePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
        datePanel.add(fromDate);
        datePanel.add(new JLabel("    to: "));
        datePanel.add(toDate);
        datePanel.add(new JLabel("    "));
        datePanel.add(print);     
                
        JPanel fitterPanel = new JPanel();
        fitterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
        fitterPanel.add(fitter); 
        
        JPanel labelsPanel = new JPanel();
        // Two label rows match the two field rows of fieldsPanel; the differing vertical gaps are
        // what line each label up with its field.
        labelsPanel.setLayout(new GridLayout(2, 0, 0, 7));
        labelsPanel.add(new JLabel("Date from: "));
        labelsPanel.add(new JLabel("Fitter: "));
        
        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new GridLayout(2, 0, 0, 3));
        fieldsPanel.add(datePanel);
        fieldsPanel.add(fitterPanel);
        
        JPanel detailPanel = new JPanel();
        detailPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        detailPanel.add(labelsPanel);
        detailPanel.add(fieldsPanel);
        detailPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

        dialog.getContentPane().add(detailPanel, BorderLayout.CENTER);        
        
        // Show dialog        
        dialog.pack();
        
        // The size here is a copy, so shrinking it only affects where the dialog is centred, not
        // how big it is. A dialog 2000 pixels wide on a 1920-pixel screen is treated as 1920 wide
        // and placed at x = 0.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();
		// If dialog is longer than the screenSize, then set 1/2 onscreen
		if (dialogSize.height > screenSize.height) {
			dialogSize.height = screenSize.height / 2;
		}
		// If dialog is wider than the screenSize, then limit it to the screen width
		if (dialogSize.width > screenSize.width) {
			dialogSize.width = (screenSize.width);
		}
		// set the dialog's position to middle of screen
		dialog.setLocation((screenSize.width - dialogSize.width) / 2,
				(screenSize.height - dialogSize.height) / 2);
		dialog.setVisible(true);
    }
    
    private void getFitters()
    throws Exception
    {
        // All three lists are reset together so repeated loads keep their indexes aligned.
        this.fitter.removeAllItems();
        this.fitterIDs.removeAllElements();
        this.fitterNames.removeAllElements();
        
        // Add a blank item       
        fitter.addItem("");
        fitterIDs.addElement(new Integer(0));
        fitterNames.addElement("");
        
        // Only Department 3 employees are selected, ordered by forenames then surname, which sets
        // the order of the drop-down.
        String query = " select ID,\t" +
                               " Forenames,       "+
                               " Surname from\t" +
                               " tblEmployee"+
                               " where  Department = 3" +
                               " order by Forenames,Surname";

        try
        {
            ResultSet rs = DatabaseManager.executeQuery("db_statement", query);

            while(rs.next()) 
            {
                int ID          = rs.getInt(1); 
                String forenames= rs.getString(2);
                String surname  = rs.getString(3);
                
                // Name parts are trimmed only when non-null; nulls go to Params.formatName
                // unchanged.
                if (forenames != null) {
                    forenames = forenames.trim();
                }
                if (surname != null) {
                    surname = surname.trim();
                }
                
                String fitterName = Params.formatName("", forenames, surname);

                fitter.addItem(fitterName);
                fitterIDs.addElement(new Integer(ID));
                fitterNames.addElement(fitterName);
            }
            rs.close();
        }                        
        catch(Exception ex)
        {
            // Passes the failure to the constructor, which shows it; the resize below does not run
            // in that case.
            throw ex;
        }
        
        // Width never drops below 100 pixels and height is fixed at 20; a widest entry of 60
        // pixels gives 100.
        int width = (int) fitter.getPreferredSize().getWidth();
        if(width < 100) width = 100;
        fitter.setPreferredSize(new Dimension(width,20));  
    }
    
    /**
     * Linear search of fitterNames for the displayed text. The first match decides, so duplicate
     * formatted names always map to the earlier fitter's ID. A blank or unknown name returns 0,
     * and a null name throws NullPointerException.
     */
    private int getFitterID(String fitterName) {
        
        int fitterID = 0;

        for (int i = 0; i < fitterNames.size(); i++) {
            if (fitterName.equals(fitterNames.elementAt(i))) {
                fitterID = fitterIDs.elementAt(i).intValue();
                break;
            }
        }
        return fitterID;
    }
    
    /**
     * Throws with a message after focusing the empty picker if either date has no text. Otherwise
     * it passes the two dates and the fitter ID to the report in preview mode, with an empty final
     * argument.
     */
    private void previewReport()
    throws Exception
    {
        if(fromDate.getSelectedDateAsText().equals("")) {
            fromDate.requestFocus();
            throw new Exception("Enter a from date");
        }
        if(toDate.getSelectedDateAsText().equals("")) {
            toDate.requestFocus();
            throw new Exception("Enter a to date");
        }
        
        Params.crystalReport.runSalesByFitterReport(fromDate.getSelectedDate(),
            toDate.getSelectedDate(),
            getFitterID((String) fitter.getSelectedItem()),
            CrystalReport.PREVIEW_REPORT, "");    
    }
}

/*
 * Builds a non-modal dialog where the user chooses a week and a fitter, then previews the fitter
 * appointments report for that week. The constructor first loads fitters from the database into
 * the combo box and two parallel vectors, then builds and shows the dialog. The date picker and
 * the week number field are kept in step: picking a date snaps it to its Monday and fills in the
 * week number, while pressing Enter in the number field (or pressing Print) turns the number back
 * into a Monday. Print sends that Monday and the chosen fitter's ID to the report runner.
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
import java.awt.FlowLayout;
import java.awt.Font;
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

public class PrintFitterAppointments {

    private JDatePicker weekCommencing;
    private NumberField weekNumber = new NumberField(3);
    private JComboBox fitter = new JComboBox();
    private EscapeDialog dialog;
    private JButton print = new JButton("Print");
    /**
     * Parallel to fitterNames and to the combo's items: index i in each refers to the same fitter,
     * and index 0 is the blank entry with ID 0.
     */
    private Vector<Integer> fitterIDs = new Vector<Integer>();
    private Vector<String> fitterNames = new Vector<String>();

    /**
     * A failed fitter load only shows an error; the dialog is still built, with whatever entries
     * were added before the failure.
     */
    public PrintFitterAppointments(){
        try {
            getFitters();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
                    "Error", JOptionPane.ERROR_MESSAGE);
        }
        createDialog();
    }

    /**
     * Builds and shows the dialog to print fitter appointments for a week.
     */
    private void createDialog(){
        dialog = new EscapeDialog(Params.frame, "Fitter Appointments", false);

        weekCommencing = new JDatePicker(){
            // Lets the user type just a day (or day and month): any missing month or year is taken
            // from the current date before the edit is committed. If the current date can't be
            // read, that field is left unset.
            public void commitEdit() {
                // Fill in a missing month or year from the current date before committing

                if (!dateModel.isSet(Calendar.MONTH)){

                    try {
                        dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                    } catch (Exception ex) {
                    }
                }

                if (!dateModel.isSet(Calendar.YEAR)) {
                    try {
                        dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                    } catch (Exception ex) {
                    }
                }
                super.commitEdit();
            }
        };
        weekCommencing.addDateSelectionListener(new DateSelectionAdapter(){
            public void dateSelectionChanged(DateSelectionEvent e) {
                // a new date has been selected

                Calendar c = Calendar.getInstance();
                // Any picked date is moved back to its Monday and the week number follows; for
                // example, a Wednesday the 10th becomes Monday the 8th.
                c.setTime(weekCommencing.getSelectedDate());
                c = getMonday(c);
                weekCommencing.setSelectedDate(c.getTime());
                weekNumber.setNumber(c.get(Calendar.WEEK_OF_YEAR));
            }
        });
        weekCommencing.setPreferredSize(new Dimension(110, 21));
        weekCommencing.setEditable(true);

        weekNumber.addKeyListener(new KeyAdapter(){
            public void keyTyped(KeyEvent ke) {
                if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
                    try {
                        // Re-reads the typed text so getNumber reflects what is on screen; a parse
                        // failure is ignored.
                        weekNumber.setNumber(weekNumber.getText());
                    } catch (Exception ex) {
                    }


                    LightDateField dt = new LightDateField();
                    dt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
                    // With no date selected, the current date supplies the year the week number is
                    // resolved in.
                    if (weekCommencing.getSelectedDateAsText().equals("")) {
                        try {
                            dt.setDate(Params.getCurrentDate());
                        } catch (Exception ex) {
                        }

                    }
                    else {
                        dt.setDate(weekCommencing.getSelectedDate());
                    }

                    // Week 1 entered in late December belongs to the following year
                    if (dt.getDate().get(Calendar.MONTH) == Calendar.DECEMBER && dt.getDate().get(Calendar.DAY_OF_MONTH) > 25 &&
                        weekNumber.getNumber() == 1) {
                        // Week 1 typed while the selected date is after the 25th of December is
                        // resolved in the next year: a reference date of 28 December in year Y
                        // with week 1 gives the Monday of week 1 of Y+1, not of Y.
                        Calendar c = getMonday(dt.getDate().get(Calendar.YEAR)+1, weekNumber.getNumber());
                        weekCommencing.setSelectedDate(c.getTime());
                    }
                    else{
                        Calendar c = getMonday(dt.getDate().get(Calendar.YEAR), weekNumber.getNumber());
                        weekCommencing.setSelectedDate(c.getTime());
                    }

                }
            }
        });



        fitter.setEditable(false);
        fitter.setBackground(Color.white);
        fitter.setFont(fitter.getFont().deriveFont(Font.PLAIN));

        print.setMnemonic('S');
        print.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae) {
                try {
                    previewReport();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(dialog, ex.getMessage(),
                            "Error", JOptionPane.ERROR_MESSAGE);
                }

            }
        });

        // Starts on the Monday of the current week; if the current date can't be read, both fields
        // stay empty.
        try {
            Calendar c = getMonday(Params.getCurrentDate());
            weekCommencing.setSelectedDate(c.getTime());
            weekNumber.setNumber(c.get(Calendar.WEEK_OF_YEAR));
        } catch (Exception ex2) {
        }

        JPanel weekCommencingPanel = new JPanel();
        weekCommencingPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        weekCommencingPanel.add(weekCommencing);
        weekCommencingPanel.add(new JLabel("    Week no.: "));
        weekCommencingPanel.add(weekNumber);
        weekCommencingPanel.add(new JLabel("    "));
        weekCommencingPanel.add(print);

        JPanel fitterPanel = new JPanel();
        fitterPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        fitterPanel.add(fitter);

        JPanel labelsPanel = new JPanel();
        labelsPanel.setLayout(new GridLayout(2,0,0,8));
        labelsPanel.add(new JLabel("Week commencing: "));
        labelsPanel.add(new JLabel("Fitter: "));

        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new GridLayout(2,0,0,2));
        fieldsPanel.add(weekCommencingPanel);
        fieldsPanel.add(fitterPanel);

        JPanel detailPanel = new JPanel();
        detailPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        detailPanel.add(labelsPanel);
        detailPanel.add(fieldsPanel);
        detailPanel.setBorder(new EmptyBorder(10,10,10,10));

        dialog.getContentPane().add(detailPanel, BorderLayout.CENTER);
        dialog.pack();

        // Only the position uses these sizes; the dialog keeps its packed size. A 1200-pixel-high
        // dialog on a 1080-pixel screen is treated as 540 high, giving a top edge of 270.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = dialog.getSize();
        if (dialogSize.height > screenSize.height) {
            dialogSize.height = screenSize.height / 2;
        }
        if (dialogSize.width > screenSize.width) {
            dialogSize.width = screenSize.width;
        }

        dialog.setLocation((screenSize.width - dialogSize.width) / 2,
                           (screenSize.height - dialogSize.height) / 2);
        dialog.setVisible(true);
    }

    /**
     * Mutates and returns the same Calendar, stepping back one day at a time until it reaches a
     * Monday. This takes at most six steps: a Sunday moves back six days, whatever the locale's
     * first day of the week is.
     */
    private Calendar getMonday(Calendar c) {

        // Step back to Monday
        while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            c.add(Calendar.DAY_OF_MONTH, -1);
        };
        return c;
    }

    /**
     * Starts mid-year at week 26 and walks one week at a time toward the requested week. The walk
     * is clamped at week 1 and at the year's actual last week, so numbers like 0 or 60 stop at the
     * first or last week. For example, week 3 steps down 23 times from week 26. The final step
     * back to Monday can land in the previous calendar year when week 1 begins before January 1st.
     */
    private Calendar getMonday(int year, int weekNumber) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.WEEK_OF_YEAR, 26);

        if (c.get(Calendar.WEEK_OF_YEAR) > weekNumber) {
            while (c.get(Calendar.WEEK_OF_YEAR) > weekNumber && c.get(Calendar.WEEK_OF_YEAR) > 1) {
                c.add(Calendar.WEEK_OF_YEAR, -1);
            }
        }
        else if (c.get(Calendar.WEEK_OF_YEAR) < weekNumber) {
            while (c.get(Calendar.WEEK_OF_YEAR) < weekNumber
                    && c.get(Calendar.WEEK_OF_YEAR) < c.getActualMaximum(Calendar.WEEK_OF_YEAR)) {
                c.add(Calendar.WEEK_OF_YEAR, 1);
            }
        }

        // Step back to Monday
        while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            c.add(Calendar.DAY_OF_MONTH, -1);
        };
        return c;
    }

    private void getFitters() throws Exception {

        // Clears the combo box and both vectors together so their indexes stay aligned.
        fitter.removeAllItems();
        fitterIDs.removeAllElements();
        fitterNames.removeAllElements();



        // Adds the blank entry first, so the combo box starts with no fitter chosen and that entry
        // maps to ID 0.
        fitter.addItem("");
        fitterIDs.addElement(new Integer(0));
        fitterNames.addElement("");

        String query =
            " select ID,\t Forenames,        Surname from\t tblEmployee where  Department = 3 order by Forenames,Surname";

        try {
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
            while (resultSet.next()) {
                int ID = resultSet.getInt(1);
                String forenames = resultSet.getString(2);
                String surname = resultSet.getString(3);
                // Names are trimmed before formatting, so padded database values don't show up as
                // extra spaces in the list.
                if (forenames != null) forenames = forenames.trim();
                if (surname != null) surname = surname.trim();

                String fitterName = Params.formatName("", forenames, surname);

                fitter.addItem(fitterName);

                fitterIDs.addElement(new Integer(ID));
                fitterNames.addElement(fitterName);
            }
            resultSet.close();
        } catch (Exception ex) {
            // Rows read before the failure stay in the combo box and the vectors.
            throw ex;
        }

        // Sizes the combo box to its widest entry, with a minimum width of 100 and a fixed height
        // of 20.
        int width = (int) fitter.getPreferredSize().getWidth();
        if (width < 100) {
            width = 100;
        }
        fitter.setPreferredSize(new Dimension(width, 20));
    }

    /**
     * A linear search by display name. With duplicate names, the first fitter's ID is returned;
     * the blank entry or any unmatched name gives 0.
     */
    private int getFitterID(String fitterName){
        int fitterID = 0;

        for (int i = 0; i < fitterNames.size(); i++) {
            if (fitterName.equals(fitterNames.elementAt(i))){
                fitterID = fitterIDs.elementAt(i).intValue();
                break;
            }
        }

        return fitterID;
    }

    /**
     * Resolves the week number to its Monday the same way the Enter key does, so a typed week
     * number overrides any date picked without pressing Enter.
     */
    private void previewReport() throws Exception{
        try {
            weekNumber.setNumber(weekNumber.getText());
        } catch (Exception ex) {
        }

        LightDateField dt = new LightDateField();
        dt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        if (weekCommencing.getSelectedDateAsText().equals("")) {
            try {
                dt.setDate(Params.getCurrentDate());
            } catch (Exception ex) {
            }

        }
        else {
            dt.setDate(weekCommencing.getSelectedDate());
        }

        // Week 1 entered in late December belongs to the following year
        if (dt.getDate().get(Calendar.MONTH) == Calendar.DECEMBER && dt.getDate().get(Calendar.DAY_OF_MONTH) > 25 &&
            weekNumber.getNumber() == 1) {
            Calendar c = getMonday(dt.getDate().get(Calendar.YEAR)+1, weekNumber.getNumber());
            weekCommencing.setSelectedDate(c.getTime());
        }
        else{
            Calendar c = getMonday(dt.getDate().get(Calendar.YEAR), weekNumber.getNumber());
            weekCommencing.setSelectedDate(c.getTime());
        }

        // Stops with a message and returns focus to the picker when no date could be set.
        if (weekCommencing.getSelectedDateAsText().equals("")){
            weekCommencing.requestFocus();
            throw new Exception("Enter a week commencing date");
        }

        // The fitter ID comes from the selected display name, so the blank entry passes 0.
        Params.crystalReport.runFitterAppointmentsReport(weekCommencing.getSelectedDate(),
                getFitterID((String)fitter.getSelectedItem()),
                CrystalReport.PREVIEW_REPORT, "");
    }
}

/*
 * Shows and edits one weekly timesheet header: the employee, the Monday that starts the week, the
 * week number, and the total work and travel hours. A TimesheetEntry panel sits in the centre and
 * holds the per-day lines. The employee list is loaded from tblEmployee into a combo box and three
 * parallel vectors that stay index-aligned, with a blank entry at index 0. Save and record
 * navigation go through the owning parent object by reflection, while find, save and modified read
 * and write tblTimesheet by timesheetID and then pass the same ID to the entries panel. Call init
 * once, then clear or add for a new record, or find for a stored one, before save.
 */
package com.welrira.customworld;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextField;
import com.standbysoft.component.date.event.DateSelectionAdapter;
import com.standbysoft.component.date.event.DateSelectionEvent;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

class Timesheet extends JPanel {

    /**
     * Owner whose public no-argument actionSave, previousRecord and nextRecord methods are looked
     * up by reflection when the buttons are used. Any type is accepted, but one lacking those
     * methods makes the button report a NoSuchMethodException.
     */
    private Object parent;
    private JFrame parentFrame;
    /**
     * Key of the tblTimesheet row being edited. clear sets it to 0, find sets it from the caller,
     * and save replaces it with a generated ID when it inserts.
     */
    private long timesheetID;
    private JButton previous = new JButton(Images.upIcon);
    private JButton next = new JButton(Images.downIcon);
    private JButton previewButton = new JButton(Images.previewIcon);
    private JButton printButton = new JButton(Images.printIcon);
    /**
     * Item i matches index i of employeeIDs, employeeNames and departmentNames. Index 0 is the
     * blank choice that checkMand rejects.
     */
    private JComboBox employee = new JComboBox();
    private TextField department = new TextField(10);
    private JDatePicker weekStartDate;
    private NumberField weekNumber = new NumberField(3);
    private AmountField totalWorkHours = new AmountField(4);
    private AmountField totalTravelHours = new AmountField(4);
    private TimesheetEntry entries;
    /**
     * These three vectors are cleared and refilled together only in getEmployees, which keeps
     * their indexes aligned with the combo items.
     */
    private Vector<Integer> employeeIDs = new Vector<Integer>();
    private Vector<String> employeeNames = new Vector<String>();
    private Vector<String> departmentNames = new Vector<String>();
    /**
     * True only after find loads a row or save succeeds. modified compares against the stored row
     * only when this is set.
     */
    private boolean foundTimesheet = false;

    Timesheet(Object parent, JFrame parentFrame) {
        this.parent = parent;
        this.parentFrame = parentFrame;
        // The entries panel must exist before setupPanel, which adds it to the layout, and before
        // the employee listener, which calls it.
        entries = new TimesheetEntry(this, this.parentFrame);

        setupPanel();
    }

    private void setupPanel() {
        previous.setPreferredSize(new Dimension(22, 22));
        previous.setMaximumSize(new Dimension(22, 22));
        previous.setToolTipText("Previous record");
        // The current record is saved through the parent before moving. If the save throws,
        // navigation does not happen and the save's message is shown instead.
        previous.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    actionSave();
                    previousRecord();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(),
                            "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        next.setPreferredSize(new Dimension(22, 22));
        next.setMaximumSize(new Dimension(22, 22));
        next.setToolTipText("Next record");
        // Same pattern as previous: a failed save stops the move to the next record.
        next.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    actionSave();
                    nextRecord();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(),
                            "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        previewButton.setMaximumSize(new Dimension(22, 22));
        previewButton.setPreferredSize(new Dimension(22, 22));
        previewButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // The wait cursor is reset on both the success and the error path, so a
                    // failing preview does not leave the button showing it.
                    previewButton.setCursor(Cursor.getPredefinedCursor(
                            Cursor.WAIT_CURSOR));
                    previewTimesheet();
                    previewButton.setCursor(Cursor.getDefaultCursor());
                } catch (Exception ex) {
                    previewButton.setCursor(Cursor.getDefaultCursor());
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(),
                            "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        printButton.setMaximumSize(new Dimension(22, 22));
        printButton.setPreferredSize(new Dimension(22, 22));
        printButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    printButton.setCursor(Cursor.getPredefinedCursor(
                            Cursor.WAIT_CURSOR));
                    // printTimesheet saves first. The confirmation dialog appears only when both
                    // the save and the print call return without an exception.
                    printTimesheet();
                    printButton.setCursor(Cursor.getDefaultCursor());
                    JOptionPane.showMessageDialog(parentFrame,
                            "The timesheet has been printed", "Printed",
                            JOptionPane.INFORMATION_MESSAGE);
                } catch (Exception ex) {
                    printButton.setCursor(Cursor.getDefaultCursor());
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(),
                            "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        employee.setEditable(false);
        employee.setBackground(Color.white);
        employee.setFont(employee.getFont().deriveFont(Font.PLAIN));
        // Keeps the department text and the entries panel in step with the chosen name. The blank
        // choice maps to ID 0, which getDepartmentName turns into an empty string.
        employee.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                department.setText(getDepartmentName(getEmployeeID((String) employee.getSelectedItem())));
                entries.setEmployee(getEmployeeID((String) employee.getSelectedItem()));
            }
        });
        department.setEditable(false);
        department.setBackground(Params.noEditColour);
        // Date picker whose commitEdit fills an unset month or year from the current date before
        // committing. Typing only a day therefore lands in the current month and year. Errors
        // while reading the current date are ignored, so the commit still runs.
        weekStartDate = new JDatePicker() {

            public void commitEdit() {
                if (!dateModel.isSet(Calendar.MONTH)) {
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
        // Whatever date is picked is moved back to the Monday of its week, and the week number
        // shown is that Monday's WEEK_OF_YEAR. The employee list is then reloaded because it
        // filters out staff who left on or before that date.
        weekStartDate.addDateSelectionListener(new DateSelectionAdapter() {
            public void dateSelectionChanged(DateSelectionEvent e) {
                Calendar c = Calendar.getInstance();
                c.setTime(weekStartDate.getSelectedDate());
                c = getMonday(c);
                weekStartDate.setSelectedDate(c.getTime());
                weekNumber.setNumber(c.get(Calendar.WEEK_OF_YEAR));
                try {
                    getEmployees();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(),
                            "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        weekStartDate.setPreferredSize(new Dimension(110, 21));
        weekStartDate.setEditable(true);
        // Pressing Enter in the week number jumps the date picker to the Monday of that week. The
        // year comes from the picked date, or from today's date when the picker is empty.
        weekNumber.addKeyListener(new KeyAdapter() {

            public void keyTyped(KeyEvent ke) {
                if (ke.getKeyChar() == '\n') {
                    try {
                        // Normalises the typed text into the field's number. An unparsable entry
                        // is ignored and the existing value is used.
                        weekNumber.setNumber(weekNumber.getText());
                    } catch (Exception ex) {
                    }
                    LightDateField dt = new LightDateField();
                    dt.setDisplayFormat(
                            Params.dateFormat,
                            Params.dateDelimiter,
                            Params.dateDBFormat);
                    if (weekStartDate.getSelectedDateAsText().equals("")) {
                        try {
                            dt.setDate(Params.getCurrentDate());
                        } catch (Exception ex) {
                        }
                    } else {
                        dt.setDate(weekStartDate.getSelectedDate());
                    }
                    // Week 1 entered late in December belongs to the following year
                    if (dt.getDate().get(Calendar.MONTH) == Calendar.DECEMBER && dt.getDate().
                            get(Calendar.DAY_OF_MONTH) > 25 && weekNumber.getNumber()
                            == 1) {
                        Calendar c = getMonday(dt.getDate().get(Calendar.YEAR) + 1,
                                weekNumber.getNumber());
                        weekStartDate.setSelectedDate(c.getTime());
                    } else {
                        Calendar c = getMonday(dt.getDate().get(Calendar.YEAR),
                                weekNumber.getNumber());
                        weekStartDate.setSelectedDate(c.getTime());
                    }
                }
            }
        });
        JPanel navigationPanel = new JPanel();
        navigationPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        navigationPanel.add(previous);
        navigationPanel.add(next);
        navigationPanel.add(new JLabel("          "));
        navigationPanel.add(previewButton);
        navigationPanel.add(printButton);
        navigationPanel.setBorder(new EmptyBorder(0, 10, 0, 0));
        JPanel employeePanel = new JPanel();
        employeePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        employeePanel.add(employee);
        employeePanel.add(new JLabel("    Department: "));
        employeePanel.add(department);
        employeePanel.add(navigationPanel);
        JPanel weekStartDatePanel = new JPanel();
        weekStartDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        weekStartDatePanel.add(weekStartDate);
        weekStartDatePanel.add(new JLabel("    Week no.: "));
        weekStartDatePanel.add(weekNumber);
        JPanel labelsPanel = new JPanel();
        labelsPanel.setLayout(new GridLayout(2, 0, 0, 7));
        labelsPanel.add(new JLabel("Employee: "));
        labelsPanel.add(new JLabel("Week commencing: "));
        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new GridLayout(2, 0, 0, 3));
        fieldsPanel.add(employeePanel);
        fieldsPanel.add(weekStartDatePanel);
        JPanel detailsPanel = new JPanel();
        detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        detailsPanel.add(labelsPanel);
        detailsPanel.add(fieldsPanel);
        JPanel totalWorkHoursPanel = new JPanel();
        totalWorkHoursPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        totalWorkHoursPanel.add(new JLabel("Total work hours: "));
        totalWorkHoursPanel.add(totalWorkHours);
        totalWorkHoursPanel.add(new JLabel("    Total travel hours: "));
        totalWorkHoursPanel.add(totalTravelHours);
        setLayout(new BorderLayout(0, 3));
        add(detailsPanel, BorderLayout.NORTH);
        add(entries, BorderLayout.CENTER);
        add(totalWorkHoursPanel, BorderLayout.SOUTH);
        setBorder(new EmptyBorder(5, 5, 5, 5));
    }

    /**
     * Moves the given Calendar back one day at a time until it is a Monday, and returns that same
     * mutated object. A Thursday goes back three days, a Monday is unchanged, and a Sunday goes
     * back six days to the Monday before it.
     */
    private Calendar getMonday(Calendar c) {
        while (c.get(Calendar.DAY_OF_WEEK)
                != Calendar.MONDAY) {
            c.add(Calendar.DATE, -1);
        }
        return c;
    }

    /**
     * Starts from week 26 of the year so WEEK_OF_YEAR is unambiguous, steps one week at a time to
     * the wanted week, then moves back to that week's Monday. Week numbers follow the default
     * locale's Calendar rules.
     */
    private Calendar getMonday(int year, int weekNumber) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.WEEK_OF_YEAR, 26);
        // Clamps the requested week to 1 up to the year's last week. With 52 weeks, 60 becomes 52
        // and 0 becomes 1, so the loops below always end.
        weekNumber = Math.max(1, Math.min(weekNumber,
                c.getActualMaximum(Calendar.WEEK_OF_YEAR)));
        if (c.get(Calendar.WEEK_OF_YEAR)
                > weekNumber) {
            // Example: for week 3 this steps back 23 times from week 26. For week 40 the loop
            // below steps forward 14 times.
            while (c.get(Calendar.WEEK_OF_YEAR)
                    > weekNumber) {
                c.add(Calendar.WEEK_OF_YEAR, -1);
            }
        } else if (c.get(Calendar.WEEK_OF_YEAR)
                < weekNumber) {
            while (c.get(Calendar.WEEK_OF_YEAR)
                    < weekNumber) {
                c.add(Calendar.WEEK_OF_YEAR, 1);
            }
        }
        while (c.get(Calendar.DAY_OF_WEEK)
                != Calendar.MONDAY) {
            c.add(Calendar.DATE, -1);
        }
        return c;
    }

    /**
     * Looks up the display name for an ID through the parallel vectors. An unknown ID returns an
     * empty string, which selects the blank combo entry when passed to setSelectedItem.
     */
    private String getEmployeeName(Integer employeeID) {
        String employeeName = "";
        int i = employeeIDs.indexOf(employeeID);
        if (i >= 0) {
            employeeName = employeeNames.elementAt(i);
        }
        return employeeName;
    }

    /**
     * Looks up the ID for a display name. A blank or unknown name gives 0. If two employees share
     * the same formatted name, the first one in list order is returned.
     */
    private int getEmployeeID(String employeeName) {
        Integer employeeID = new Integer(0);
        int i = employeeNames.indexOf(employeeName);
        if (i >= 0) {
            employeeID = employeeIDs.elementAt(i);
        }
        return employeeID;
    }

    /**
     * A null or non-positive ID returns an empty string before any lookup, which covers the blank
     * entry with ID 0.
     */
    private String getDepartmentName(Integer employeeID) {
        String departmentName = "";
        if (employeeID == null || employeeID.intValue() <= 0) {
            return departmentName;
        }
        int i = employeeIDs.indexOf(employeeID);
        departmentName = departmentNames.elementAt(i);
        return departmentName;
    }

    /**
     * Rebuilds the combo box and the three vectors with the blank row first. When a week start
     * date is set, only employees with no leaving date or one after that date are listed, ordered
     * by forenames then surname.
     */
    private void getEmployees()
            throws Exception {
        employee.removeAllItems();
        employeeIDs.removeAllElements();
        employeeNames.removeAllElements();
        departmentNames.removeAllElements();
        employee.addItem("");
        employeeIDs.addElement(new Integer(0));
        employeeNames.addElement("");
        departmentNames.addElement("");
        // This local field shadows the picker field and is used only to format the picked date for
        // the SQL text.
        LightDateField weekStartDate = new LightDateField();
        weekStartDate.setDisplayFormat(
                Params.dateFormat,
                Params.dateDelimiter,
                Params.dateDBFormat);
        weekStartDate.setDate(this.weekStartDate.getSelectedDate());
        String query =
                " select ID,\t Forenames,        Surname,        Department "
                + "from\t tblEmployee";
        if (this.weekStartDate.getSelectedDate() != null) {
            query += " where  LeavingDate is null or LeavingDate > " + weekStartDate.
                    getDBQueryDate();
        }
        query += " order by Forenames,Surname";
        try {
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement2", query);
            while (resultSet.next()) {
                int employeeID = resultSet.getInt(1);
                String forenames = resultSet.getString(2);
                String surname = resultSet.getString(3);
                // The department column is an index into Params.departments, and the name at that
                // index is stored alongside the employee.
                int department = resultSet.getInt(4);
                if (forenames != null) {
                    forenames = forenames.trim();
                }
                if (surname != null) {
                    surname = surname.trim();
                }
                // The formatted name is both the combo text and the key that getEmployeeID and
                // getEmployeeName use to search the vectors.
                String employeeName = Params.formatName("", forenames, surname);
                employee.addItem(employeeName);
                employeeIDs.addElement(new Integer(employeeID));
                employeeNames.addElement(employeeName);
                departmentNames.addElement(Params.departments[department]);
            }
            resultSet.close();
        } catch (Exception ex) {
            throw ex;
        }
        // Keeps the combo's computed width for the new items and fixes its height at 20 pixels.
        employee.setPreferredSize(new Dimension((int) employee.getPreferredSize().
                getWidth(), 20));
    }

    /**
     * Calls the parent's public no-argument actionSave method. InvocationTargetException is
     * unwrapped so callers see the parent's own exception and its message.
     */
    private void actionSave()
            throws Exception {
        try {
            Class[] parameterTypes = null;
            Object[] arguments = null;
            Method actionSaveMethod = parent.getClass().getMethod(
                    "actionSave",
                    parameterTypes);
            actionSaveMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException e) {
            throw e;
        } catch (IllegalAccessException e) {
            throw e;
        } catch (InvocationTargetException e) {
            throw (Exception)e.getCause();
        }
    }

    /**
     * Same reflective call pattern as actionSave, applied to the parent's previousRecord method.
     */
    private void previousRecord()
            throws Exception {
        try {
            Class[] parameterTypes = null;
            Object[] arguments = null;
            Method previousRecordMethod = parent.getClass().getMethod(
                    "previousRecord",
                    parameterTypes);
            previousRecordMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException e) {
            throw e;
        } catch (IllegalAccessException e) {
            throw e;
        } catch (InvocationTargetException e) {
            throw (Exception)e.getCause();
        }
    }

    /**
     * Same reflective call pattern as actionSave, applied to the parent's nextRecord method.
     */
    private void nextRecord()
            throws Exception {
        try {
            Class[] parameterTypes = null;
            Object[] arguments = null;
            Method nextRecordMethod = parent.getClass().getMethod(
                    "nextRecord",
                    parameterTypes);
            nextRecordMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException e) {
            throw e;
        } catch (IllegalAccessException e) {
            throw e;
        } catch (InvocationTargetException e) {
            throw (Exception)e.getCause();
        }
    }

    /**
     * Saves through the parent first, then runs the timesheet report in preview mode for the
     * current timesheetID.
     */
    private void previewTimesheet()
            throws Exception {
        try {
            actionSave();
            Params.crystalReport.runTimesheetReport(timesheetID,
                    CrystalReport.PREVIEW_REPORT, "");
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Saves through the parent first, then runs the same report in print mode for the current
     * timesheetID.
     */
    private void printTimesheet()
            throws Exception {
        try {
            actionSave();
            Params.crystalReport.runTimesheetReport(timesheetID,
                    CrystalReport.PRINT_REPORT, "");
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Selects the employee with this ID and locks the combo box. The long is narrowed to int for
     * the lookup, and an ID that is not listed selects the blank entry.
     */
    public void setEmployee(long employeeID) {
        employee.setSelectedItem(getEmployeeName(new Integer((int)employeeID)));
        employee.setEnabled(false);
    }

    /**
     * Copies the entries panel's current work-hours total into the read-only total field.
     */
    public void setTotalWorkHours() {
        totalWorkHours.setAmount(entries.getTotalWorkHours());
    }

    /**
     * Copies the entries panel's current travel-hours total into the read-only total field.
     */
    public void setTotalTravelHours() {
        totalTravelHours.setAmount(entries.getTotalTravelHours());
    }

    /**
     * The only mandatory field is the employee. Index 0 is the blank choice, so having it selected
     * fails the check and moves focus to the combo box.
     */
    public void checkMand()
            throws Exception {
        if (employee.getSelectedIndex() == 0) {
            employee.requestFocus();
            throw new Exception("Select an employee");
        }
    }

    /**
     * The hours format is applied before anything is loaded. A failure to load employees is shown
     * but does not stop the entries panel from initialising or the form from being cleared.
     */
    public void init() {
        totalWorkHours.setAmountFormat(Params.hoursFormat);
        totalTravelHours.setAmountFormat(Params.hoursFormat);
        try {
            getEmployees();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error",
                                          JOptionPane.ERROR_MESSAGE);
        }
        entries.init();
        clear();
        employee.requestFocus();
    }

    /**
     * Resets the form to a new, unsaved record with navigation disabled. Each setter is wrapped
     * separately so that one rejecting an empty value does not stop the others from running.
     */
    public void clear() {
        timesheetID = 0;
        previous.setEnabled(false);
        next.setEnabled(false);
        employee.setSelectedIndex(0);
        department.setText("");
        try {
            weekStartDate.setSelectedDate(null);
        } catch (Exception ex) {
        }
        try {
            weekNumber.setNumber("");
        } catch (Exception ex) {
        }
        try {
            totalWorkHours.setAmount("");
        } catch (Exception ex) {
        }
        try {
            totalTravelHours.setAmount("");
        } catch (Exception ex) {
        }
        entries.clear();
        foundTimesheet = false;
        employee.requestFocus();
    }

    /**
     * clear runs first, so any state left from the previous record is gone before the new ID and
     * button states are applied.
     */
    public void find(long timesheetID, boolean enablePrevious,
                     boolean enableNext)
            throws Exception {
        clear();
        this.timesheetID = timesheetID;
        previous.setEnabled(enablePrevious);
        next.setEnabled(enableNext);
        find();
    }

    /**
     * Loads the header row for timesheetID. The left join still returns the timesheet if its
     * employee row is missing, and in that case the employee ID reads as 0.
     */
    public void find()
            throws Exception {
        foundTimesheet = false;
        int employeeID = 0;
        String query = " select tblEmployee.ID,        tblEmployee.Department,"
                + "\t tblTimesheet.WeekStartDate,\t tblTimesheet.TotalWorkHours,"
                + "\t tblTimesheet.TotalTravelHours from   tblTimesheet left join tblEmployee on"
                + "     tblEmployee.ID = tblTimesheet.EmployeeID where\t tblTimesheet.ID = "
                + timesheetID;
        try {
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
            if (resultSet.next()) {
                employeeID = resultSet.getInt(1);
                int department = resultSet.getInt(2);
                // The date is set before the employee because the date listener rebuilds the
                // employee list for that week. Doing it the other way round would leave the
                // selection made against the old list.
                weekStartDate.setSelectedDate(resultSet.getDate(3));
                totalWorkHours.setAmount(resultSet.getFloat(4));
                totalTravelHours.setAmount(resultSet.getFloat(5));
                employee.setSelectedItem(getEmployeeName(new Integer(employeeID)));
                // The department shown comes from this query rather than from the vectors, so it
                // reflects the employee's stored department index.
                this.department.setText(Params.departments[department]);
                Calendar c = Calendar.getInstance();
                c.setTime(weekStartDate.getSelectedDate());
                weekNumber.setNumber(c.get(Calendar.WEEK_OF_YEAR));
                foundTimesheet = true;
            }
            resultSet.close();
        } catch (Exception ex) {
            throw ex;
        }
        // The entries panel is loaded only when the header row was found. Otherwise it stays as
        // clear left it.
        if (foundTimesheet) {
            entries.find(timesheetID, employeeID);
        }
        employee.requestFocus();
    }

    /**
     * Presets a new record to the Monday of the current date's week and shows its week number.
     * Errors are ignored, leaving the fields empty.
     */
    public void add() {
        try {
            Calendar c = getMonday(Params.getCurrentDate());
            weekStartDate.setSelectedDate(c.getTime());
            weekNumber.setNumber(c.get(Calendar.WEEK_OF_YEAR));
        } catch (Exception ex) {
        }
    }

    /**
     * A row with the current ID means update; otherwise insert. An insert is also refused when the
     * same employee already has a timesheet starting on the same date. The duplicate check runs
     * only on insert.
     */
    public long save()
            throws Exception {
        boolean insert = true;
        try {
            checkMand();
        } catch (Exception me) {
            throw me;
        }
        String select = "select 0 from tblTimesheet where ID = " + timesheetID;
        try {
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement", select);
            if (resultSet.next()) {
                insert = false;
            }
            resultSet.close();
        } catch (Exception ex) {
            throw ex;
        }
        // Used to render the picked date as SQL text: getDBQueryDate for the where clause and
        // getDBDate for the stored value.
        LightDateField weekStartDate = new LightDateField();
        weekStartDate.setDisplayFormat(
                Params.dateFormat,
                Params.dateDelimiter,
                Params.dateDBFormat);
        weekStartDate.setDate(this.weekStartDate.getSelectedDate());
        String saveStatement = "";
        if (insert) {
            boolean exists = false;
            select = " select 0 from   tblTimesheet where  EmployeeID = "
                     + getEmployeeID((String)employee.getSelectedItem())
                     + " and    WeekStartDate = "
                     + weekStartDate.getDBQueryDate();
            try {
                ResultSet resultSet = DatabaseManager.executeQuery("db_statement", select);
                if (resultSet.next()) {
                    exists = true;
                }
                resultSet.close();
            } catch (Exception ex) {
                throw ex;
            }
            if (exists) {
                throw new Exception(
                        "A timesheet already exists for employee: "
                        + (String)employee.getSelectedItem() + " week commencing:"
                        + this.weekStartDate.getSelectedDateAsText());
            }
            try {
                // A new key is taken from IDGenerator only after the duplicate check passes. It
                // replaces timesheetID, which is what save returns.
                timesheetID = IDGenerator.getID("tblTimesheet", "ID");
            } catch (Exception ex) {
                throw ex;
            }
            saveStatement =
                    " insert into tblTimesheet\t(ID,\t EmployeeID,\t WeekStartDate,"
                    + "\t TotalWorkHours,\t TotalTravelHours) values ("
                    + timesheetID + "," + getEmployeeID((String)employee.getSelectedItem())
                    + "," + weekStartDate.getDBDate() + "," + totalWorkHours.getAmount()
                    + "," + totalTravelHours.getAmount() + ")";
        } else {
            saveStatement = " update tblTimesheet set    EmployeeID = " +
                            getEmployeeID((String)employee.getSelectedItem()) +
                            ",\t     WeekStartDate = " + weekStartDate.getDBDate() +
                            ",\t     TotalWorkHours = " + totalWorkHours.getAmount() +
                            ",\t     TotalTravelHours = " + totalTravelHours.getAmount() +
                            " where  ID = " + timesheetID;
        }
        // The header row is written first, then the entries are saved under the same timesheetID
        // and the selected employee's ID.
        try {
            DatabaseManager.executeUpdate("db_statement", saveStatement);
            entries.save(timesheetID, getEmployeeID((String)employee.getSelectedItem()));
        } catch (Exception ex) {
            throw ex;
        }
        foundTimesheet = true;
        return timesheetID;
    }

    /**
     * Compares the form with the stored row when foundTimesheet is set. For a new record it
     * compares against employee 0, a blank date and zero hours, so any chosen employee, date or
     * non-zero total counts as a change. If the query fails, it returns false.
     */
    public boolean modified() {
        boolean modified = false;
        int employeeID = 0;
        LightDateField weekStartDate = new LightDateField();
        LightDateField weekStartDt = new LightDateField();
        float totalWorkHours = 0;
        float totalTravelHours = 0;
        weekStartDate.setDisplayFormat(
                Params.dateFormat,
                Params.dateDelimiter,
                Params.dateDBFormat);
        weekStartDt.setDisplayFormat(
                Params.dateFormat,
                Params.dateDelimiter,
                Params.dateDBFormat);
        weekStartDt.setDate(this.weekStartDate.getSelectedDate());
        if (foundTimesheet) {
            String query = " select EmployeeID,\t     WeekStartDate,\t     "
                           + "TotalWorkHours,\t     TotalTravelHours from   "
                           + "tblTimesheet where  ID = " + timesheetID;
            try {
                ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
                if (resultSet.next()) {
                    employeeID = resultSet.getInt(1);
                    weekStartDate.setDate(resultSet.getDate(2));
                    totalWorkHours = resultSet.getFloat(3);
                    totalTravelHours = resultSet.getFloat(4);
                }
                resultSet.close();
            } catch (Exception ex) {
                return false;
            }
        }
        if (employeeID != getEmployeeID((String)employee.getSelectedItem())) {
            modified = true;
        }
        // Both dates go through identically formatted LightDateFields, so the comparison is of
        // their formatted text rather than of date objects.
        if (!weekStartDate.getText().equals(weekStartDt.getText())) {
            modified = true;
        }
        // Exact float comparison between the stored total and the field's amount.
        if (totalWorkHours != this.totalWorkHours.getAmount()) {
            modified = true;
        }
        if (totalTravelHours != this.totalTravelHours.getAmount()) {
            modified = true;
        }
        if (entries.modified()) {
            modified = true;
        }
        return modified;
    }

    /**
     * Forwards the listener to the employee, department, total-hours and entries components
     * instead of the panel itself. The date picker and the week number field are not included.
     */
    public void addKeyListener(KeyListener l) {
        employee.addKeyListener(l);
        department.addKeyListener(l);
        totalWorkHours.addKeyListener(l);
        totalTravelHours.addKeyListener(l);
        entries.addKeyListener(l);
    }

    /**
     * Deletes the child entry rows before the header row, using the same timesheet ID for both.
     */
    public static void deleteTimesheet(long timesheetID)
            throws Exception {
        String delete = "";
        try {
            delete = " delete from tblTimesheetEntry where  TimesheetID = "
                     + timesheetID;
            DatabaseManager.executeUpdate("db_statement", delete);
            delete = " delete from tblTimesheet where  ID = " + timesheetID;
            DatabaseManager.executeUpdate("db_statement", delete);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Returns focus to this panel after a dialog opened from it closes.
     */
    public void dialogClosed() {
        requestFocus();
    }

    /**
     * Returns the selected display name, which is an empty string when the blank entry is chosen.
     */
    public String getEmployeeName() {
        return (String)employee.getSelectedItem();
    }

    public String getDepartment() {
        return department.getText();
    }

    public String getWeekStartDate() {
        return weekStartDate.getSelectedDateAsText();
    }

    public String getWeekNumber() {
        return weekNumber.getText();
    }

    public String getTotalWorkHours() {
        return totalWorkHours.getText();
    }

    public String getTotalTravelHours() {
        return totalTravelHours.getText();
    }
}

/*
 * Swing form for one employee row in tblEmployee: find() fills its header and ten tabs from the
 * database, save() writes them back as an insert or update, modified() compares them with the
 * stored row, and deleteEmployee() removes the employee with related rows. Sub-panels for address,
 * bank account, vehicle, salary, timesheets, sickness, holidays, expenses and activity are
 * created, initialised, cleared, loaded and saved in step with the form's own fields. employeeID,
 * the three linked row IDs, p45OrP46Filename and foundEmployee carry the current record between
 * these calls. init() must run first, and the navigation buttons and Activity tab call the owner's
 * save and move methods by reflection.
 */
package com.welrira.customworld;

import com.moyosoft.connector.ms.outlook.Outlook;
import com.welrira.textfields.AmountField;
import com.welrira.textfields.FormattedTextField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextArea;
import com.welrira.textfields.TextField;
import com.welrira.utils.StringManager;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.lang.reflect.InvocationTargetException;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Holds the employee being edited. The user list and the sub-panels are only ready after init(),
 * and clear() resets the form to a blank record whose employeeID is 0.
 */
class Employee extends javax.swing.JPanel {

    /**
     * Index 0 of each array is the blank choice that clear() selects. The salutation is stored as
     * its text, but the P45/P46 and payment period choices are stored in tblEmployee by index, so
     * reordering these two arrays changes what existing rows mean.
     */
    public static final String[] salutations = {"", "Mr", "Mrs", "Miss", "Ms", "Dr", "Prof.", "Sir"};
    public static final String[] P45OrP46 = {"", "P45", "P46"};
    public static final String[] paymentPeriods = {"", "Weekly", "Monthly"};
    /**
     * The owner is reached by reflection. It must expose public no-argument actionSave,
     * previousRecord and nextRecord methods, or the navigation buttons and the Activity tab fail
     * with NoSuchMethodException.
     */
    private Object parent;
    private JFrame parentFrame;
    /**
     * Key of the loaded row. It is 0 after clear(), replaced by a generated ID when save()
     * inserts, and passed to every employee-keyed sub-panel.
     */
    private long employeeID;
    private JButton previous = new JButton(Images.upIcon);
    private JButton next = new JButton(Images.downIcon);
    private JComboBox salutation = new JComboBox(salutations);
    private FormattedTextField forenames = new FormattedTextField(14);
    private FormattedTextField surname = new FormattedTextField(14);
    private TextField jobTitle = new TextField(25);
    private JComboBox department = new JComboBox(Params.departments);
    /**
     * One label serves whichever department-specific field is showing, and the department listener
     * swaps its text, so it has to live in a field rather than a local.
     */
    private JLabel appointmentColourLabel = new JLabel("                   Appointment colour");
    private ColorComboBox appointmentColour;
    private NumberField fittingDiarySeqNo = new NumberField(3);
    /**
     * Row ID of the linked address. find() reads it from the employee row, and save() replaces it
     * with the value returned by the address sub-panel's save() before the employee row is
     * written.
     */
    private long addressID;
    private AddressDetails address;
    private TextField phoneNumber = new TextField(15);
    private TextField mobileNumber = new TextField(15);
    private TextField emailAddress = new TextField(20);
    private JButton emailEmployee = new JButton(Images.emailIcon);
    private JDatePicker dateOfBirth;
    private JComboBox p45OrP46 = new JComboBox(P45OrP46);
    private JButton p45OrP46File = new JButton();
    /**
     * Path of the scanned P45/P46 document, where "" means none. find() turns a NULL column into
     * "", and the button text switches between Choose and View on this value.
     */
    private String p45OrP46Filename = "";
    private JDatePicker commencementDate;
    private JDatePicker leavingDate;
    private JComboBox user = new JComboBox();
    private TextField niNumber = new TextField(10);
    private TextField payrollReference = new TextField(10);
    private JCheckBox excludeFromPayroll = new JCheckBox(" Exclude from payroll", false);
    private JComboBox paymentPeriod = new JComboBox(paymentPeriods);
    private JRadioButton hourlyRate = new JRadioButton(" Hourly rate", true);
    private JRadioButton fixedSalary = new JRadioButton(" Fixed salary", false);
    private AmountField salaryAmount = new AmountField(8);
    private AmountField commissionPerAppointmentBooked = new AmountField(8);
    private AmountField commissionPerAppointmentSold = new AmountField(8);
    private AmountField dailyBonusAmount = new AmountField(8);
    private JCheckBox bonusPaidOnHoliday = new JCheckBox(" Paid on holiday", false);
    private JCheckBox bonusPaidOffSick = new JCheckBox(" Paid off sick", false);
    private AmountField maxWeeklyBonusAmount = new AmountField(8);
    private NumberField dailyTravelTimeMins = new NumberField(4);
    private TextArea notes = new TextArea(5, 5);
    /**
     * Like addressID, this ID and companyVehicleID are read in find() and refreshed from their
     * sub-panels' save() results.
     */
    private long bankAccountID;
    private BankAccountDetails bankAccount;
    private long companyVehicleID;
    private CompanyVehicleDetails companyVehicle;
    private EmployeeSalary salary;
    private EmployeeTimesheets timesheets;
    private EmployeeSickness sickness;
    private EmployeeHolidays holidays;
    private EmployeeExpenses expenses;
    private EmployeeActivity activity;
    /**
     * True once find() has loaded a row or save() has written one. modified() reads the stored row
     * only when this is set; otherwise it compares the form with blank defaults.
     */
    private boolean foundEmployee = false;
    /**
     * These two vectors run parallel to the user combo box. Entry i in the combo, userIDs and
     * userNames describes the same user, with a blank entry at index 0, and getUsers() rebuilds
     * all three together.
     */
    private Vector<String> userIDs = new Vector<>();
    private Vector<String> userNames = new Vector<>();

    /**
     * The sub-panels are built before setupPanel() because it places them on the tabs. Each one
     * receives this form and the frame.
     */
    Employee(Object parent, JFrame parentFrame) {
        this.parent = parent;
        this.parentFrame = parentFrame;
        address = new AddressDetails(this, this.parentFrame, 19);
        bankAccount = new BankAccountDetails(this, this.parentFrame);
        companyVehicle = new CompanyVehicleDetails(this, this.parentFrame);
        salary = new EmployeeSalary(this, this.parentFrame);
        timesheets = new EmployeeTimesheets(this, this.parentFrame);
        sickness = new EmployeeSickness(this, this.parentFrame);
        holidays = new EmployeeHolidays(this, this.parentFrame);
        expenses = new EmployeeExpenses(this, this.parentFrame);
        activity = new EmployeeActivity(this, this.parentFrame);
        setupPanel();
    }

    private void setupPanel() {
        previous.setPreferredSize(new Dimension(22, 22));
        previous.setMaximumSize(new Dimension(22, 22));
        previous.setToolTipText("Previous record");
        // Both arrows save through the owner first and then move. If the save throws, the move is
        // skipped and the message appears in an error dialog.
        previous.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent ae) {
                try {
                    actionSave();
                    previousRecord();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        next.setPreferredSize(new Dimension(22, 22));
        next.setMaximumSize(new Dimension(22, 22));
        next.setToolTipText("Next record");
        next.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent ae) {
                try {
                    actionSave();
                    nextRecord();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        salutation.setEditable(false);
        salutation.setPreferredSize(new Dimension(90, 35));
        salutation.setBackground(Color.white);
        salutation.setForeground(Color.BLUE);
        salutation.setFont(salutation.getFont().deriveFont(Font.PLAIN, 24));
        forenames.setFont(forenames.getFont().deriveFont(Font.PLAIN, 24));
        forenames.setForeground(Color.BLUE);
        surname.setFont(surname.getFont().deriveFont(Font.PLAIN, 24));
        surname.setForeground(Color.BLUE);
        jobTitle.setFont(jobTitle.getFont().deriveFont(Font.PLAIN, 18));
        jobTitle.setForeground(Color.BLUE);
        department.setEditable(false);
        department.setPreferredSize(new Dimension(110, 28));
        department.setBackground(Color.white);
        department.setForeground(Color.BLUE);
        department.setFont(department.getFont().deriveFont(Font.PLAIN, 18));
        // Department 1 shows the appointment colour, department 3 the fitting diary sequence
        department.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent ae) {
                if (department.getSelectedIndex() == 1
                        || department.getSelectedIndex() == 3) {
                    if (department.getSelectedIndex() == 1) {
                        appointmentColourLabel.setText("                   Appointment colour");
                    }
                    if (department.getSelectedIndex() == 3) {
                        appointmentColourLabel.setText("                   Fitting Diary Seq");
                    }
                    appointmentColourLabel.setVisible(true);
                } else {
                    appointmentColourLabel.setVisible(false);
                }
                // Visibility of the colour combo and the sequence field is set apart from the
                // label, so any index other than 1 or 3 hides all three. The listener reads
                // appointmentColour, which is only assigned further down this method, so no code
                // may select a department before that assignment.
                if (department.getSelectedIndex() == 1) {
                    appointmentColour.setVisible(true);
                } else {
                    appointmentColour.setVisible(false);
                }
                if (department.getSelectedIndex() == 3) {
                    fittingDiarySeqNo.setVisible(true);
                } else {
                    fittingDiarySeqNo.setVisible(false);
                }
            }
        });
        // Params.appointmentColours is copied into a Vector for ColorComboBox. The combo's
        // selected index is what save() stores as AppointmentColour and find() selects again, so
        // the array order defines the stored values.
        Vector<Color> colours = new Vector<>();
        for (int i = 0; i < Params.appointmentColours.length; i++) {
            colours.addElement(Params.appointmentColours[i]);
        }
        appointmentColour = new ColorComboBox(colours);
        appointmentColour.setPreferredSize(new Dimension(110, 28));
        fittingDiarySeqNo.setForeground(Color.BLUE);
        fittingDiarySeqNo.setFont(fittingDiarySeqNo.getFont().deriveFont(Font.PLAIN, 18));
        notes.setWrapStyleWord(true);
        notes.setLineWrap(true);
        // The header rows use FlowLayout with padded label text, so the labels line up with the
        // fields below only through their leading spaces. Changing field widths or fonts moves
        // them out of line.
        JPanel row0Panel = new JPanel();
        row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        row0Panel.add(new JLabel("Salutation:"));
        row0Panel.add(new JLabel("             Forename(s):"));
        row0Panel.add(new JLabel("                                                                       Surname:"));
        row0Panel.setBorder(new EmptyBorder(0, 5, 0, 5));
        JPanel row1Panel = new JPanel();
        row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        row1Panel.add(salutation);
        row1Panel.add(forenames);
        row1Panel.add(surname);
        JPanel row2Panel = new JPanel();
        row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        row2Panel.add(new JLabel("    Job Title:"));
        row2Panel.add(new JLabel("                                                                                                          Department:"));
        row2Panel.add(appointmentColourLabel);
        row2Panel.setBorder(new EmptyBorder(0, 5, 0, 5));
        JPanel row3Panel = new JPanel();
        row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 15, 0));
        row3Panel.add(jobTitle);
        row3Panel.add(department);
        row3Panel.add(appointmentColour);
        row3Panel.add(fittingDiarySeqNo);
        row3Panel.setBorder(new EmptyBorder(0, 0, 0, 5));
        // The four header rows stack with 5-pixel struts. The navigation arrows sit in their own
        // box to the right of this stack.
        Box titleBox1 = Box.createVerticalBox();
        titleBox1.add(row0Panel);
        titleBox1.add(Box.createVerticalStrut(5));
        titleBox1.add(row1Panel);
        titleBox1.add(Box.createVerticalStrut(5));
        titleBox1.add(row2Panel);
        titleBox1.add(Box.createVerticalStrut(5));
        titleBox1.add(row3Panel);
        JPanel navigationPanel = new JPanel();
        navigationPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        navigationPanel.add(previous);
        navigationPanel.add(next);
        navigationPanel.setBorder(new EmptyBorder(0, 10, 0, 0));
        Box rightBox = Box.createVerticalBox();
        rightBox.add(navigationPanel);
        rightBox.add(Box.createVerticalStrut(20));
        JPanel titlePanel = new JPanel();
        titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        titlePanel.add(titleBox1);
        titlePanel.add(rightBox);
        // This local detailsPanel holds the header and is added to the top of the form. The
        // Details tab uses the separate panel returned by the detailsPanel() method.
        JPanel detailsPanel = new JPanel();
        detailsPanel.setLayout(new BorderLayout());
        detailsPanel.add(titlePanel, BorderLayout.NORTH);
        bankAccount.setBorder(new EmptyBorder(5, 5, 5, 0));
        companyVehicle.setBorder(new EmptyBorder(5, 5, 5, 0));
        JPanel notesPanel = new JPanel();
        notesPanel.setLayout(new BorderLayout(0, 0));
        notesPanel.add(new JScrollPane(notes), BorderLayout.CENTER);
        notesPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        // Tab titles matter here. The change listener below matches the selected title against
        // "Activity", so renaming that tab stops the refresh.
        final JTabbedPane employeePane = new JTabbedPane();
        employeePane.add("Details", detailsPanel());
        employeePane.add("Bank Account", bankAccount);
        employeePane.add("Payroll", payrollPanel());
        employeePane.add("Company Vehicle", companyVehicle);
        employeePane.add("Notes", notesPanel);
        employeePane.add("Timesheets", timesheets);
        employeePane.add("Sickness", sickness);
        employeePane.add("Holidays", holidays);
        employeePane.add("Expenses", expenses);
        employeePane.add("Activity", activity);
        employeePane.addChangeListener(new javax.swing.event.ChangeListener() {

            @Override
            public void stateChanged(javax.swing.event.ChangeEvent e) {
                // Moving to the Activity tab saves through the owner first and then reloads
                // activity for employeeID, so the list reflects the just-saved state. If the save
                // fails, the reload is skipped.
                if (employeePane.getTitleAt(employeePane.getSelectedIndex()).equals("Activity")) {
                    try {
                        actionSave();
                        activity.find(employeeID);
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
        // The header and the tabs stack in a BorderLayout, with the tabs taking the remaining
        // space in the centre.
        setLayout(new BorderLayout(0, 3));
        add(detailsPanel, BorderLayout.NORTH);
        add(employeePane, BorderLayout.CENTER);
        setBorder(new EmptyBorder(5, 5, 5, 5));
    }

    /**
     * Builds the Details tab. The address sub-panel and contact fields go on the left, and the
     * dates, P45/P46 and user go on the right. It also wires the email and document buttons.
     */
    private JPanel detailsPanel() {
        emailEmployee.setPreferredSize(new Dimension(22, 22));
        emailEmployee.setToolTipText("Send an email to the employee");
        emailEmployee.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent ae) {
                try {
                    // The wait cursor shows while the send runs on the event thread. The default
                    // cursor is set back once emailEmployee returns.
                    emailEmployee.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    emailEmployee(emailAddress.getText());
                    emailEmployee.setCursor(Cursor.getDefaultCursor());
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        p45OrP46.setEditable(false);
        p45OrP46.setBackground(Color.white);
        p45OrP46.setFont(p45OrP46.getFont().deriveFont(Font.PLAIN));
        // Keeps the combo's natural width and fixes only its height, at 20 pixels. payrollPanel()
        // gives paymentPeriod the same treatment.
        p45OrP46.setPreferredSize(new Dimension((int) (p45OrP46.getPreferredSize().getWidth()), 20));
        p45OrP46File.setPreferredSize(new Dimension(80, 22));
        p45OrP46File.setMaximumSize(new Dimension(80, 22));
        p45OrP46File.setToolTipText("Scanned document");
        p45OrP46File.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent ae) {
                try {
                    p45OrP46File();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        user.setEditable(false);
        user.setBackground(Color.white);
        user.setFont(user.getFont().deriveFont(Font.PLAIN));
        // Missing month or year in a typed date defaults to the current one
        dateOfBirth = new JDatePicker() {

            @Override
            public void commitEdit() {
                // If reading the current date throws, that part stays unset and the edit is
                // committed as typed. For example, typing only a day and a month takes the year
                // from Params.getCurrentDate().
                if (!dateModel.isSet(Calendar.MONTH)) {
                    try {
                        dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                    } catch (Exception e) {
                    }
                }
                if (!dateModel.isSet(Calendar.YEAR)) {
                    try {
                        dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                    } catch (Exception e) {
                    }
                }
                // The missing parts are filled in before the superclass commit, so the committed
                // value already includes the defaulted month and year.
                super.commitEdit();
            }
        };
        dateOfBirth.setPreferredSize(new Dimension(100, 20));
        dateOfBirth.setEditable(true);
        // Uses the same completion rule as dateOfBirth. Each picker carries its own copy of the
        // override.
        commencementDate = new JDatePicker() {

            @Override
            public void commitEdit() {
                if (!dateModel.isSet(Calendar.MONTH)) {
                    try {
                        dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                    } catch (Exception e) {
                    }
                }
                if (!dateModel.isSet(Calendar.YEAR)) {
                    try {
                        dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                    } catch (Exception e) {
                    }
                }
                super.commitEdit();
            }
        };
        commencementDate.setPreferredSize(new Dimension(100, 20));
        commencementDate.setEditable(true);
        leavingDate = new JDatePicker() {

            @Override
            public void commitEdit() {
                if (!dateModel.isSet(Calendar.MONTH)) {
                    try {
                        dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                    } catch (Exception e) {
                    }
                }
                if (!dateModel.isSet(Calendar.YEAR)) {
                    try {
                        dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                    } catch (Exception e) {
                    }
                }
                super.commitEdit();
            }
        };
        leavingDate.setPreferredSize(new Dimension(100, 20));
        leavingDate.setEditable(true);
        JPanel phoneNumberPanel = new JPanel();
        phoneNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        phoneNumberPanel.add(phoneNumber);
        JPanel mobileNumberPanel = new JPanel();
        mobileNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        mobileNumberPanel.add(mobileNumber);
        JPanel emailAddressPanel = new JPanel();
        emailAddressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        emailAddressPanel.add(emailAddress);
        emailAddressPanel.add(new JLabel("  "));
        emailAddressPanel.add(emailEmployee);
        // Labels and fields sit in two side-by-side three-row grids rather than one grid, so each
        // label is matched to its field only by position. Adding a row means adding to both grids
        // in the same place.
        JPanel employeeLabelsPanel = new JPanel();
        employeeLabelsPanel.setLayout(new GridLayout(3, 0, 0, 7));
        employeeLabelsPanel.add(new JLabel("Telephone:     "));
        employeeLabelsPanel.add(new JLabel("Mobile: "));
        employeeLabelsPanel.add(new JLabel("Email: "));
        JPanel employeeFieldsPanel = new JPanel();
        employeeFieldsPanel.setLayout(new GridLayout(3, 0, 0, 1));
        employeeFieldsPanel.add(phoneNumberPanel);
        employeeFieldsPanel.add(mobileNumberPanel);
        employeeFieldsPanel.add(emailAddressPanel);
        JPanel employeePanel = new JPanel();
        employeePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        employeePanel.add(employeeLabelsPanel);
        employeePanel.add(employeeFieldsPanel);
        Box addressBox = Box.createVerticalBox();
        addressBox.add(address);
        addressBox.add(Box.createVerticalStrut(5));
        addressBox.add(employeePanel);
        JPanel leftPanel = new JPanel();
        leftPanel.setLayout(new BorderLayout(0, 0));
        leftPanel.add(addressBox, BorderLayout.NORTH);
        leftPanel.setBorder(new EmptyBorder(0, 0, 0, 5));
        JPanel dateOfBirthPanel = new JPanel();
        dateOfBirthPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        dateOfBirthPanel.add(dateOfBirth);
        JPanel p45OrP46Panel = new JPanel();
        p45OrP46Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        p45OrP46Panel.add(p45OrP46);
        p45OrP46Panel.add(new JLabel("     "));
        p45OrP46Panel.add(p45OrP46File);
        JPanel commencementDatePanel = new JPanel();
        commencementDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        commencementDatePanel.add(commencementDate);
        JPanel leavingDatePanel = new JPanel();
        leavingDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        leavingDatePanel.add(leavingDate);
        JPanel userPanel = new JPanel();
        userPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        userPanel.add(user);
        // These five-row label and field grids are paired by position, the same way as the contact
        // block.
        JPanel labelsPanel = new JPanel();
        labelsPanel.setLayout(new GridLayout(5, 0, 0, 7));
        labelsPanel.add(new JLabel("Date of birth: "));
        labelsPanel.add(new JLabel("Commencement date: "));
        labelsPanel.add(new JLabel("Leaving date: "));
        labelsPanel.add(new JLabel("P45 / P46: "));
        labelsPanel.add(new JLabel("User: "));
        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new GridLayout(5, 0, 0, 3));
        fieldsPanel.add(dateOfBirthPanel);
        fieldsPanel.add(commencementDatePanel);
        fieldsPanel.add(leavingDatePanel);
        fieldsPanel.add(p45OrP46Panel);
        fieldsPanel.add(userPanel);
        JPanel rightTopPanel = new JPanel();
        rightTopPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        rightTopPanel.add(labelsPanel);
        rightTopPanel.add(fieldsPanel);
        rightTopPanel.setBorder(new EmptyBorder(0, 10, 5, 5));
        JPanel rightPanel = new JPanel();
        rightPanel.setLayout(new BorderLayout(0, 0));
        rightPanel.add(rightTopPanel, BorderLayout.NORTH);
        JPanel detailsPanel = new JPanel();
        detailsPanel.setLayout(new BorderLayout(0, 0));
        detailsPanel.add(leftPanel, BorderLayout.WEST);
        detailsPanel.add(rightPanel, BorderLayout.CENTER);
        detailsPanel.setBorder(new EmptyBorder(5, 5, 5, 0));
        return detailsPanel;
    }

    /**
     * Builds the Payroll tab. An eight-row label and field grid goes on the left, and the salary
     * type choice with the EmployeeSalary sub-panel goes on the right.
     */
    private JPanel payrollPanel() {
        // The group makes the two radio buttons exclusive. save() and modified() branch on which
        // one is selected, and clear() selects hourlyRate.
        ButtonGroup salaryGroup = new ButtonGroup();
        salaryGroup.add(hourlyRate);
        salaryGroup.add(fixedSalary);
        paymentPeriod.setEditable(false);
        paymentPeriod.setBackground(Color.white);
        paymentPeriod.setFont(paymentPeriod.getFont().deriveFont(Font.PLAIN));
        paymentPeriod.setPreferredSize(new Dimension((int) (paymentPeriod.getPreferredSize().getWidth()), 20));
        dailyTravelTimeMins.setHorizontalAlignment(SwingConstants.RIGHT);
        JPanel niNumberPanel = new JPanel();
        niNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        niNumberPanel.add(niNumber);
        JPanel payrollReferencePanel = new JPanel();
        payrollReferencePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        payrollReferencePanel.add(payrollReference);
        payrollReferencePanel.add(new JLabel("     "));
        payrollReferencePanel.add(excludeFromPayroll);
        JPanel paymentPeriodPanel = new JPanel();
        paymentPeriodPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        paymentPeriodPanel.add(paymentPeriod);
        JPanel commissionPerAppointmentBookedPanel = new JPanel();
        commissionPerAppointmentBookedPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        commissionPerAppointmentBookedPanel.add(commissionPerAppointmentBooked);
        commissionPerAppointmentBookedPanel.add(new JLabel("%"));
        JPanel commissionPerAppointmentSoldPanel = new JPanel();
        commissionPerAppointmentSoldPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        commissionPerAppointmentSoldPanel.add(commissionPerAppointmentSold);
        commissionPerAppointmentSoldPanel.add(new JLabel("%"));
        JPanel dailyBonusAmountPanel = new JPanel();
        dailyBonusAmountPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        dailyBonusAmountPanel.add(dailyBonusAmount);
        dailyBonusAmountPanel.add(new JLabel("     "));
        dailyBonusAmountPanel.add(bonusPaidOnHoliday);
        dailyBonusAmountPanel.add(bonusPaidOffSick);
        JPanel maxWeeklyBonusAmountPanel = new JPanel();
        maxWeeklyBonusAmountPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        maxWeeklyBonusAmountPanel.add(maxWeeklyBonusAmount);
        JPanel dailyTravelTimeMinsPanel = new JPanel();
        dailyTravelTimeMinsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        dailyTravelTimeMinsPanel.add(dailyTravelTimeMins);
        dailyTravelTimeMinsPanel.add(new JLabel("mins"));
        // The eight labels pair by position with the eight field panels added to fieldsPanel
        // below.
        JPanel labelsPanel = new JPanel();
        labelsPanel.setLayout(new GridLayout(8, 0, 0, 7));
        labelsPanel.add(new JLabel("NI number: "));
        labelsPanel.add(new JLabel("Payroll reference: "));
        labelsPanel.add(new JLabel("Payment period: "));
        labelsPanel.add(new JLabel("Commission per appointment booked: "));
        labelsPanel.add(new JLabel("Commission per appointment sold: "));
        labelsPanel.add(new JLabel("Daily bonus: "));
        labelsPanel.add(new JLabel("Max. weekly bonus: "));
        labelsPanel.add(new JLabel("Daily travel time: "));
        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new GridLayout(8, 0, 0, 0));
        fieldsPanel.add(niNumberPanel);
        fieldsPanel.add(payrollReferencePanel);
        fieldsPanel.add(paymentPeriodPanel);
        fieldsPanel.add(commissionPerAppointmentBookedPanel);
        fieldsPanel.add(commissionPerAppointmentSoldPanel);
        fieldsPanel.add(dailyBonusAmountPanel);
        fieldsPanel.add(maxWeeklyBonusAmountPanel);
        fieldsPanel.add(dailyTravelTimeMinsPanel);
        JPanel detailsPanel = new JPanel();
        detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        detailsPanel.add(labelsPanel);
        detailsPanel.add(fieldsPanel);
        detailsPanel.setBorder(new EmptyBorder(5, 5, 5, 0));
        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout(0, 10));
        topPanel.add(detailsPanel, BorderLayout.NORTH);
        topPanel.setBorder(new EmptyBorder(0, 0, 80, 0));
        JPanel salaryTypePanel = new JPanel();
        salaryTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        salaryTypePanel.add(hourlyRate);
        salaryTypePanel.add(fixedSalary);
        JPanel salaryPanel = new JPanel();
        salaryPanel.setLayout(new BorderLayout(0, 10));
        salaryPanel.add(salaryTypePanel, BorderLayout.NORTH);
        salaryPanel.add(salary, BorderLayout.CENTER);
        salaryPanel.setBorder(new CompoundBorder(new TitledBorder("Salary"), new EmptyBorder(5, 10, 10, 10)));
        JPanel payrollPanel = new JPanel();
        payrollPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        payrollPanel.add(topPanel);
        payrollPanel.add(new JLabel("          "));
        payrollPanel.add(salaryPanel);
        return payrollPanel;
    }

    // Invokes the parent's actionSave() by reflection
    private void actionSave()
            throws Exception {
        try {
            @SuppressWarnings("unchecked")
                    Class[] parameterTypes = null;
            Object[] arguments = null;
            // Passing null parameter types looks up a public method with no parameters on the
            // owner's runtime class. Invoking it with null arguments calls it with none.
            java.lang.reflect.Method actionSaveMethod = parent.getClass().getMethod("actionSave", parameterTypes);
            actionSaveMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException e) {
            throw e;
        } catch (IllegalAccessException e) {
            throw e;
        } catch (InvocationTargetException e) {
            // The owner's own exception is unwrapped from InvocationTargetException and rethrown,
            // so the button handlers show its message rather than the reflection wrapper's.
            throw (Exception) e.getCause();
        }
    }

    /**
     * Uses the same reflective call pattern as actionSave(), here for the owner's previousRecord
     * method.
     */
    private void previousRecord()
            throws Exception {
        try {
            @SuppressWarnings("unchecked")
                    Class[] parameterTypes = null;
            Object[] arguments = null;
            java.lang.reflect.Method previousRecordMethod = parent.getClass().getMethod("previousRecord", parameterTypes);
            previousRecordMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException e) {
            throw e;
        } catch (IllegalAccessException e) {
            throw e;
        } catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
    }

    /**
     * Uses the same reflective call pattern, here for the owner's nextRecord method.
     */
    private void nextRecord()
            throws Exception {
        try {
            @SuppressWarnings("unchecked")
                    Class[] parameterTypes = null;
            Object[] arguments = null;
            java.lang.reflect.Method nextRecordMethod = parent.getClass().getMethod("nextRecord", parameterTypes);
            nextRecordMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException e) {
            throw e;
        } catch (IllegalAccessException e) {
            throw e;
        } catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
    }

    /**
     * Opens a message to the given address through the shared Params.outlookApplication, creating
     * it on first use. If creating it or reading its current user throws, the send is skipped and
     * the user sees no message. The message goes out with an empty subject and body and importance
     * 0.
     */
    private void emailEmployee(String emailToList)
            throws Exception {
        String emailFromName = "";
        String emailFromList = "";
        String emailSubject = "";
        String emailMessage = "";
        int importanceType = 0;
        try {
            boolean useOutlook = true;
            try {
                if (Params.outlookApplication == null) {
                    Params.outlookApplication = new Outlook();
                }
                emailFromName = Params.outlookApplication.getCurrentUser().getName();
                emailFromList = Params.outlookApplication.getCurrentUser().getName();
            } catch (Exception ex) {
                useOutlook = false;
            }
            if (useOutlook) {
                SendEmail.sendOutlookMsg(emailToList, null, null, emailSubject, emailMessage, importanceType, null, true);
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Rebuilds the user combo and both lookup vectors from tblUser, ordered by name. The blank
     * entry is added before the query, so even if the query throws, the combo still holds index 0,
     * which clear() selects.
     */
    private void getUsers()
            throws Exception {
        user.removeAllItems();
        userIDs.removeAllElements();
        userNames.removeAllElements();
        user.addItem("");
        userIDs.addElement("");
        userNames.addElement("");
        String query = " select UserID,"
                + "\t UserName"
                + " from"
                + "\t tblUser"
                + " order by"
                + " UserName";

        try {
            java.sql.ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
            while (resultSet.next()) {
                String userID = resultSet.getString(1);
                String userName = resultSet.getString(2);
                // IDs and names are trimmed so that find()'s getUserName(userID.trim()) and
                // save()'s getUserID(name) can match them.
                if (userID != null) {
                    userID = userID.trim();
                }
                if (userName != null) {
                    userName = userName.trim();
                }
                user.addItem(userName);
                userIDs.addElement(userID);
                userNames.addElement(userName);
            }
            resultSet.close();
        } catch (Exception ex) {
            throw ex;
        }
        // Widens the combo to at least 90 pixels at a height of 20. A preferred width of 70
        // becomes 90, while 140 stays 140.
        int width = (int) user.getPreferredSize().getWidth();
        if (width < 90) {
            width = 90;
        }
        user.setPreferredSize(new Dimension(width, 20));
    }

    /**
     * Maps a display name back to its ID by its position in userNames, taking the first match when
     * names repeat. An unknown name gives "", and the blank entry at index 0 maps "" to "".
     */
    private String getUserID(String userName) {
        String userID = "";
        int i = userNames.indexOf(userName);
        if (i >= 0) {
            userID = userIDs.elementAt(i);
        }
        return userID;
    }

    /**
     * Reverse lookup used by find(). An ID that is not in the list yields "", which selects the
     * blank entry.
     */
    private String getUserName(String userID) {
        String userName = "";
        int i = userIDs.indexOf(userID);
        if (i >= 0) {
            userName = userNames.elementAt(i);
        }
        return userName;
    }

    /**
     * One button serves two roles. With a stored path, it opens the file in the desktop's default
     * application; without one, it asks for a file. Picking a file only updates p45OrP46Filename
     * and the button, and the path reaches the database on the next save().
     */
    private void p45OrP46File() {
        if (p45OrP46Filename != null && !p45OrP46Filename.equals("")) {
            try {
                java.io.File f = new java.io.File(p45OrP46Filename);
                Desktop.getDesktop().open(f);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        } else {
            JFileChooser fc = new JFileChooser();
            java.io.File currentFile = new java.io.File(p45OrP46Filename);
            // The chooser starts on the stored file when it exists, and otherwise in the working
            // directory given by user.dir.
            if (currentFile.exists()) {
                fc.setSelectedFile(currentFile);
            } else {
                fc.setCurrentDirectory(new java.io.File(System.getProperty("user.dir")));
            }
            int returnVal = fc.showOpenDialog(parentFrame);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                p45OrP46Filename = fc.getSelectedFile().getPath();
                p45OrP46File.setText("View");
                p45OrP46File.setToolTipText("View scanned document");
            }
        }
    }

    public void checkMand()
            throws Exception {
        if (surname.getText().equals("")) {
        }
        Address address = this.address.getAddress();
        if (address.getLine1() == null && address.getLine2() == null && address.getLine3() == null
                && address.getTown() == null && address.getCounty() == null
                && address.getPostcode() == null && address.getCountry() == null) {
        }
    }

    /**
     * Prepares the form for use. It sets name and amount formats, initialises every sub-panel,
     * loads users and clears last. clear() must come after getUsers() because it selects index 0
     * of the user combo. A failure while loading users is shown in a dialog, and initialisation
     * continues.
     */
    public void init() {
        forenames.setFormatStyle((byte) 2);
        surname.setFormatStyle((byte) 2);
        salaryAmount.setAmountFormat(Params.amountFormat);
        commissionPerAppointmentBooked.setAmountFormat(Params.percentageFormat);
        commissionPerAppointmentSold.setAmountFormat(Params.percentageFormat);
        dailyBonusAmount.setAmountFormat(Params.amountFormat);
        maxWeeklyBonusAmount.setAmountFormat(Params.amountFormat);
        address.init();
        bankAccount.init();
        companyVehicle.init();
        salary.init();
        timesheets.init();
        sickness.init();
        holidays.init();
        expenses.init();
        activity.init();
        try {
            this.getUsers();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        clear();
        salutation.requestFocus();
    }

    /**
     * Resets every field and sub-panel to a blank record. The IDs go to 0, both navigation arrows
     * are disabled, the choices return to index 0 and hourlyRate is selected. foundEmployee
     * becomes false, so modified() compares against defaults.
     */
    public void clear() {
        employeeID = 0;
        previous.setEnabled(false);
        next.setEnabled(false);
        salutation.setSelectedItem("");
        forenames.setText("");
        surname.setText("");
        jobTitle.setText("");
        department.setSelectedIndex(0);
        appointmentColour.setSelectedIndex(0);
        // setNumber and setAmount are given "" to empty each field. Their exceptions are ignored
        // so that one field cannot stop the rest of the reset.
        try {
            fittingDiarySeqNo.setNumber("");
        } catch (Exception ex) {
        }
        addressID = 0;
        address.clear();
        phoneNumber.setText("");
        mobileNumber.setText("");
        emailAddress.setText("");
        dateOfBirth.setSelectedDate(null);
        niNumber.setText("");
        payrollReference.setText("");
        excludeFromPayroll.setSelected(false);
        p45OrP46.setSelectedIndex(0);
        p45OrP46Filename = "";
        p45OrP46File.setText("Choose");
        p45OrP46File.setToolTipText("Choose scanned document");
        commencementDate.setSelectedDate(null);
        leavingDate.setSelectedDate(null);
        paymentPeriod.setSelectedIndex(0);
        hourlyRate.setSelected(true);
        try {
            salaryAmount.setAmount("");
        } catch (Exception ex) {
        }
        try {
            commissionPerAppointmentBooked.setAmount("");
        } catch (Exception ex) {
        }
        try {
            commissionPerAppointmentSold.setAmount("");
        } catch (Exception ex) {
        }
        try {
            dailyBonusAmount.setAmount("");
        } catch (Exception ex) {
        }
        bonusPaidOnHoliday.setSelected(false);
        bonusPaidOffSick.setSelected(false);
        try {
            maxWeeklyBonusAmount.setAmount("");
        } catch (Exception ex) {
        }
        try {
            dailyTravelTimeMins.setNumber("");
        } catch (Exception ex) {
        }
        user.setSelectedIndex(0);
        notes.setText("");
        bankAccountID = 0;
        bankAccount.clear();
        companyVehicleID = 0;
        companyVehicle.clear();
        salary.clear();
        timesheets.clear();
        sickness.clear();
        holidays.clear();
        expenses.clear();
        activity.clear();
        foundEmployee = false;
        salutation.requestFocus();
    }

    /**
     * The name argument is not used; the call passes straight to showEmployee(Long).
     */
    public void showEmployee(Long employeeID, String employeeName) {
        showEmployee(employeeID);
    }

    /**
     * Loads the given ID without clearing first or changing the arrows. If no row matches, the
     * form keeps what it showed and foundEmployee stays false. Errors appear in a dialog instead
     * of propagating.
     */
    public void showEmployee(Long employeeID) {
        this.employeeID = employeeID;
        try {
            find();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Entry point for navigation. It clears the form, sets the ID and the arrow states chosen by
     * the caller, then loads. Because it clears first, a missing row leaves a blank form rather
     * than the previous employee.
     */
    public void find(long employeeID, boolean enablePrevious, boolean enableNext)
            throws Exception {
        clear();
        this.employeeID = employeeID;
        previous.setEnabled(enablePrevious);
        next.setEnabled(enableNext);
        find();
    }

    /**
     * Loads one tblEmployee row by employeeID into the widgets. Only if the row exists does it
     * load each sub-panel with its own row ID or with employeeID. Exceptions from the query or
     * from any sub-panel propagate.
     */
    public void find()
            throws Exception {
        foundEmployee = false;
        String query = " select Salutation,"
                + "\t Forenames,"
                + "\t Surname,"
                + "\t JobTitle,"
                + "\t Department,"
                + "\t AddressID,"
                + "\t PhoneNumber,"
                + "\t MobileNumber,"
                + "\t EmailAddress,"
                + "\t DateOfBirth,"
                + "\t NINumber,"
                + "\t PayrollReference,"
                + "\t ExcludeFromPayroll,"
                + "\t P45OrP46,"
                + "\t P45OrP46Filename,"
                + "\t CommencementDate,"
                + "\t LeavingDate,"
                + "        PaymentPeriod,"
                + "        HourlyRateOrFixedSalary,"
                + "        HourlyRate,"
                + "        FixedSalary,"
                + "        CommissionPerAppointmentBooked,"
                + "        CommissionPerAppointmentSold,"
                + "        DailyBonusAmount,"
                + "        BonusPaidOnHoliday,"
                + "        BonusPaidOffSick,"
                + "        MaxWeeklyBonusAmount,"
                + "        DailyTravelTimeMins,"
                + "        AppointmentColour,"
                + "        UserID,"
                + "        BankAccountID,"
                + "        CompanyVehicleID,"
                + "        FittingDiarySeqNo,"
                + "\t Notes"
                + " from"
                + "\t tblEmployee"
                + " where"
                + "\t ID = " + employeeID;

        // The getX column numbers follow the select list order exactly, so adding or moving a
        // column means renumbering every later read. Several locals reuse field names, so the
        // widgets in this block are reached through this.
        try {
            java.sql.ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
            if (resultSet.next()) {
                salutation.setSelectedItem(resultSet.getString(1));
                forenames.setText(resultSet.getString(2));
                surname.setText(resultSet.getString(3));
                jobTitle.setText(resultSet.getString(4));
                // Department, P45/P46 and payment period are stored as indexes. A Department value
                // of 2 selects Params.departments[2], and a P45OrP46 value of 1 selects index 1 of
                // its combo.
                int department = resultSet.getInt(5);
                addressID = resultSet.getLong(6);
                phoneNumber.setText(resultSet.getString(7));
                mobileNumber.setText(resultSet.getString(8));
                emailAddress.setText(resultSet.getString(9));
                dateOfBirth.setSelectedDate(resultSet.getDate(10));
                niNumber.setText(resultSet.getString(11));
                payrollReference.setText(resultSet.getString(12));
                String excludeFromPayroll = resultSet.getString(13);
                int p45OrP46 = resultSet.getInt(14);
                p45OrP46Filename = resultSet.getString(15);
                commencementDate.setSelectedDate(resultSet.getDate(16));
                leavingDate.setSelectedDate(resultSet.getDate(17));
                int paymentPeriod = resultSet.getInt(18);
                String hourlyRateOrFixedSalary = resultSet.getString(19);
                float hourlyRate = resultSet.getFloat(20);
                float fixedSalary = resultSet.getFloat(21);
                this.commissionPerAppointmentBooked.setAmount(resultSet.getFloat(22));
                this.commissionPerAppointmentSold.setAmount(resultSet.getFloat(23));
                this.dailyBonusAmount.setAmount(resultSet.getFloat(24));
                String bonusPaidOnHoliday = resultSet.getString(25);
                String bonusPaidOffSick = resultSet.getString(26);
                this.maxWeeklyBonusAmount.setAmount(resultSet.getFloat(27));
                this.dailyTravelTimeMins.setNumber(resultSet.getInt(28));
                int appointmentColour = resultSet.getInt(29);
                String userID = resultSet.getString(30);
                bankAccountID = resultSet.getLong(31);
                companyVehicleID = resultSet.getLong(32);
                this.fittingDiarySeqNo.setNumber(resultSet.getInt(33));
                notes.setText(resultSet.getString(34));
                // Each non-empty text value is trimmed after it is set, which keeps it equal to
                // the trimmed values that modified() reads.
                if (!forenames.getText().equals("")) {
                    forenames.setText(forenames.getText().trim());
                }
                if (!surname.getText().equals("")) {
                    surname.setText(surname.getText().trim());
                }
                if (!jobTitle.getText().equals("")) {
                    jobTitle.setText(jobTitle.getText().trim());
                }
                if (!phoneNumber.getText().equals("")) {
                    phoneNumber.setText(phoneNumber.getText().trim());
                }
                if (!mobileNumber.getText().equals("")) {
                    mobileNumber.setText(mobileNumber.getText().trim());
                }
                if (!emailAddress.getText().equals("")) {
                    emailAddress.setText(emailAddress.getText().trim());
                }
                if (!niNumber.getText().equals("")) {
                    niNumber.setText(niNumber.getText().trim());
                }
                if (!payrollReference.getText().equals("")) {
                    payrollReference.setText(payrollReference.getText().trim());
                }
                if (!notes.getText().equals("")) {
                    notes.setText(notes.getText().trim());
                }
                this.department.setSelectedItem(Params.departments[department]);
                this.appointmentColour.setSelectedIndex(appointmentColour);
                // Only "F" chooses fixed salary; "H", NULL or anything else falls back to hourly,
                // and salaryAmount takes the matching stored amount. For example,
                // HourlyRateOrFixedSalary "F" with FixedSalary 18000 selects fixedSalary and puts
                // 18000 in salaryAmount.
                if (hourlyRateOrFixedSalary != null && hourlyRateOrFixedSalary.equals("F")) {
                    this.fixedSalary.setSelected(true);
                    this.salaryAmount.setAmount(fixedSalary);
                } else {
                    this.hourlyRate.setSelected(true);
                    this.salaryAmount.setAmount(hourlyRate);
                }
                // A NULL UserID leaves the combo on its current selection. An ID that is not in
                // the list selects the blank entry through getUserName.
                if (userID != null) {
                    user.setSelectedItem(getUserName(userID.trim()));
                }
                this.p45OrP46.setSelectedIndex(p45OrP46);
                this.paymentPeriod.setSelectedIndex(paymentPeriod);
                // Normalises the stored path so that NULL becomes "", then labels the button View
                // or Choose to match.
                if (p45OrP46Filename != null) {
                    p45OrP46Filename = p45OrP46Filename.trim();
                } else {
                    p45OrP46Filename = "";
                }
                if (p45OrP46Filename != null && !p45OrP46Filename.equals("")) {
                    p45OrP46File.setText("View");
                    p45OrP46File.setToolTipText("View scanned document");
                } else {
                    p45OrP46File.setText("Choose");
                    p45OrP46File.setToolTipText("Choose scanned document");
                }
                // Only the exact text "T" ticks a box; NULL or any other value leaves it unticked.
                if (bonusPaidOnHoliday != null && bonusPaidOnHoliday.equals("T")) {
                    this.bonusPaidOnHoliday.setSelected(true);
                } else {
                    this.bonusPaidOnHoliday.setSelected(false);
                }
                if (bonusPaidOffSick != null && bonusPaidOffSick.equals("T")) {
                    this.bonusPaidOffSick.setSelected(true);
                } else {
                    this.bonusPaidOffSick.setSelected(false);
                }
                if (excludeFromPayroll != null && excludeFromPayroll.equals("T")) {
                    this.excludeFromPayroll.setSelected(true);
                } else {
                    this.excludeFromPayroll.setSelected(false);
                }
                foundEmployee = true;
            }
            resultSet.close();
        } catch (Exception ex) {
            throw ex;
        }
        // Sub-panels load only for a found row. The holidays panel also receives the formatted
        // forename and surname.
        if (foundEmployee) {
            try {
                address.find(addressID);
                bankAccount.find(bankAccountID);
                companyVehicle.find(companyVehicleID);
                salary.find(employeeID);
                timesheets.find(employeeID);
                sickness.find(employeeID);
                holidays.find(employeeID, Params.formatName("", forenames.getText(), surname.getText()));
                expenses.find(employeeID);
                activity.find(employeeID);
            } catch (Exception ex) {
                throw ex;
            }
        }
        salutation.requestFocus();
    }

    public void add() {
    }

    /**
     * Writes the form to tblEmployee and returns its ID. The steps run in order: checkMand, then
     * an existence test that chooses insert or update, then the address, bank and vehicle
     * sub-panels so their row IDs can go into the employee row, then the employee statement, then
     * the employee-keyed sub-panels, which need the final employeeID.
     */
    public long save()
            throws Exception {
        boolean insert = true;
        try {
            checkMand();
        } catch (Exception me) {
            throw me;
        }
        // A matching row means update, and no row means insert. After clear(), employeeID is 0, so
        // a fresh form inserts unless a row with ID 0 exists.
        String select = "select 0 from tblEmployee where ID = " + employeeID;
        try {
            java.sql.ResultSet resultSet = DatabaseManager.executeQuery("db_statement", select);
            if (resultSet.next()) {
                insert = false;
            }
            resultSet.close();
        } catch (Exception ex) {
            throw ex;
        }
        // Each text value ends up either as a single-quoted literal passed through SQLStringFormat
        // or as null. Concatenating a null String writes the word null, so empty fields store SQL
        // NULL: an empty job title gives "JobTitle = null".
        String salutation = null;
        String forenames = null;
        String surname = null;
        String jobTitle = null;
        int department = 0;
        int appointmentColour = this.appointmentColour.getSelectedIndex();
        long addressID = 0;
        String phoneNumber = null;
        String mobileNumber = null;
        String emailAddress = null;
        String niNumber = null;
        String payrollReference = null;
        String p45OrP46Filename = null;
        String hourlyRateOrFixedSalary = null;
        float hourlyRate = 0.0f;
        float fixedSalary = 0.0f;
        // Each flag starts as the literal 'F' and becomes 'T' only when its box is ticked, so
        // these three columns always receive one of the two.
        String bonusPaidOnHoliday = "'F'";
        String bonusPaidOffSick = "'F'";
        String excludeFromPayroll = "'F'";
        String userID = null;
        String notes = null;
        // Index 0 is the blank salutation, so it saves as NULL.
        if (this.salutation.getSelectedIndex() > 0 && !((String) this.salutation.getSelectedItem()).equals("")) {
            salutation = "'" + StringManager.SQLStringFormat((String) this.salutation.getSelectedItem()) + "'";
        }
        if (!this.forenames.getText().equals("")) {
            forenames = "'" + StringManager.SQLStringFormat(this.forenames.getText()) + "'";
        }
        if (!this.surname.getText().equals("")) {
            surname = "'" + StringManager.SQLStringFormat(this.surname.getText()) + "'";
        }
        if (!this.jobTitle.getText().equals("")) {
            jobTitle = "'" + StringManager.SQLStringFormat(this.jobTitle.getText()) + "'";
        }
        if (!this.phoneNumber.getText().equals("")) {
            phoneNumber = "'" + StringManager.SQLStringFormat(this.phoneNumber.getText()) + "'";
        }
        if (!this.mobileNumber.getText().equals("")) {
            mobileNumber = "'" + StringManager.SQLStringFormat(this.mobileNumber.getText()) + "'";
        }
        if (!this.emailAddress.getText().equals("")) {
            emailAddress = "'" + StringManager.SQLStringFormat(this.emailAddress.getText()) + "'";
        }
        if (!this.niNumber.getText().equals("")) {
            niNumber = "'" + StringManager.SQLStringFormat(this.niNumber.getText()) + "'";
        }
        if (!this.payrollReference.getText().equals("")) {
            payrollReference = "'" + StringManager.SQLStringFormat(this.payrollReference.getText()) + "'";
        }
        // The path is stored quoted when set and as NULL when empty.
        if (this.p45OrP46Filename != null && !this.p45OrP46Filename.equals("")) {
            p45OrP46Filename = "'" + StringManager.SQLStringFormat(this.p45OrP46Filename) + "'";
        }
        if (!this.notes.getText().equals("")) {
            notes = "'" + StringManager.SQLStringFormat(this.notes.getText()) + "'";
        }
        // The department index is found by matching the selected label in Params.departments. With
        // no match, it stays 0.
        for (int i = 0; i < Params.departments.length; i++) {
            if (Params.departments[i].equals((String) this.department.getSelectedItem())) {
                department = i;
                break;
            }
        }
        // Only the selected pay type takes salaryAmount, and the other column is written as 0.0.
        // For example, a fixed salary of 25000 writes 'F', HourlyRate 0.0 and FixedSalary 25000.0.
        if (this.hourlyRate.isSelected()) {
            hourlyRateOrFixedSalary = "'H'";
            hourlyRate = this.salaryAmount.getAmount();
        } else if (this.fixedSalary.isSelected()) {
            hourlyRateOrFixedSalary = "'F'";
            fixedSalary = this.salaryAmount.getAmount();
        }
        // The blank user at index 0 saves as NULL. Otherwise, the selected name is mapped back to
        // its ID.
        if (user.getSelectedIndex() > 0) {
            userID = "'" + StringManager.SQLStringFormat(getUserID((String) user.getSelectedItem())) + "'";
        }
        // Each picker's date goes through a LightDateField set to Params' date formats, so
        // getDBDate() supplies the value placed in the SQL text.
        LightDateField dateOfBirth = new LightDateField();
        dateOfBirth.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        dateOfBirth.setDate(this.dateOfBirth.getSelectedDate());
        LightDateField commencementDate = new LightDateField();
        commencementDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        commencementDate.setDate(this.commencementDate.getSelectedDate());
        LightDateField leavingDate = new LightDateField();
        leavingDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        leavingDate.setDate(this.leavingDate.getSelectedDate());
        if (this.bonusPaidOnHoliday.isSelected()) {
            bonusPaidOnHoliday = "'T'";
        }
        if (this.bonusPaidOffSick.isSelected()) {
            bonusPaidOffSick = "'T'";
        }
        if (this.excludeFromPayroll.isSelected()) {
            excludeFromPayroll = "'T'";
        }
        String saveStatement = "";
        try {
            // The linked records are saved first, and their returned IDs replace the stored ones,
            // so this employee row references whatever those sub-panels saved.
            this.addressID = address.save();
            bankAccountID = bankAccount.save();
            companyVehicleID = companyVehicle.save();
        } catch (Exception ex) {
            throw ex;
        }
        if (insert) {
            try {
                // A new ID comes from IDGenerator only for inserts. It is assigned to employeeID
                // before the statement is built, so the sub-panel saves below use it.
                employeeID = IDGenerator.getID("tblEmployee", "ID");
            } catch (Exception ex) {
                throw ex;
            }
            // The column list and the value list must stay in the same order; ExcludeFromPayroll,
            // for example, follows MaxWeeklyBonusAmount in both. P45/P46 and payment period are
            // written as combo indexes.
            saveStatement = " insert into tblEmployee"
                    + "\t(ID,"
                    + "\t Salutation,"
                    + "\t Forenames,"
                    + "\t Surname,"
                    + "\t JobTitle,"
                    + "\t Department,"
                    + "\t AddressID,"
                    + "\t PhoneNumber,"
                    + "\t MobileNumber,"
                    + "\t EmailAddress,"
                    + "\t DateOfBirth,"
                    + "\t NINumber,"
                    + "\t PayrollReference,"
                    + "\t P45OrP46,"
                    + "\t P45OrP46Filename,"
                    + "\t CommencementDate,"
                    + "\t LeavingDate,"
                    + "\t PaymentPeriod,"
                    + "\t HourlyRateOrFixedSalary,"
                    + "\t HourlyRate,"
                    + "\t FixedSalary,"
                    + "\t CommissionPerAppointmentBooked,"
                    + "\t CommissionPerAppointmentSold,"
                    + "\t DailyBonusAmount,"
                    + "    BonusPaidOnHoliday,"
                    + "    BonusPaidOffSick,"
                    + "\t MaxWeeklyBonusAmount,"
                    + "    ExcludeFromPayroll,"
                    + "    DailyTravelTimeMins,"
                    + "\t AppointmentColour,"
                    + "\t UserID,"
                    + "\t BankAccountID,"
                    + "\t CompanyVehicleID,"
                    + "    FittingDiarySeqNo,"
                    + "\t Notes) values ("
                    + employeeID + ","
                    + salutation + ","
                    + forenames + ","
                    + surname + ","
                    + jobTitle + ","
                    + department + ","
                    + this.addressID + ","
                    + phoneNumber + ","
                    + mobileNumber + ","
                    + emailAddress + ","
                    + dateOfBirth.getDBDate() + ","
                    + niNumber + ","
                    + payrollReference + ","
                    + p45OrP46.getSelectedIndex() + ","
                    + p45OrP46Filename + ","
                    + commencementDate.getDBDate() + ","
                    + leavingDate.getDBDate() + ","
                    + paymentPeriod.getSelectedIndex() + ","
                    + hourlyRateOrFixedSalary + ","
                    + hourlyRate + ","
                    + fixedSalary + ","
                    + this.commissionPerAppointmentBooked.getAmount() + ","
                    + this.commissionPerAppointmentSold.getAmount() + ","
                    + this.dailyBonusAmount.getAmount() + ","
                    + bonusPaidOnHoliday + ","
                    + bonusPaidOffSick + ","
                    + this.maxWeeklyBonusAmount.getAmount() + ","
                    + excludeFromPayroll + ","
                    + this.dailyTravelTimeMins.getNumber() + ","
                    + appointmentColour + ","
                    + userID + ","
                    + bankAccountID + ","
                    + companyVehicleID + ","
                    + this.fittingDiarySeqNo.getNumber() + ","
                    + notes + ")";
        } else {
            // The update rewrites every column, changed or not, for the row keyed by employeeID.
            saveStatement = " update tblEmployee set"
                    + "    Salutation = " + salutation + ","
                    + "\t     Forenames = " + forenames + ","
                    + "\t     Surname = " + surname + ","
                    + "\t     JobTitle = " + jobTitle + ","
                    + "\t     Department = " + department + ","
                    + "\t     AddressID = " + this.addressID + ","
                    + "\t     PhoneNumber = " + phoneNumber + ","
                    + "\t     MobileNumber = " + mobileNumber + ","
                    + "\t     EmailAddress = " + emailAddress + ","
                    + "\t     DateOfBirth = " + dateOfBirth.getDBDate() + ","
                    + "\t     NINumber = " + niNumber + ","
                    + "\t     PayrollReference = " + payrollReference + ","
                    + "\t     P45OrP46 = " + p45OrP46.getSelectedIndex() + ","
                    + "\t     P45OrP46Filename = " + p45OrP46Filename + ","
                    + "\t     CommencementDate = " + commencementDate.getDBDate() + ","
                    + "\t     LeavingDate = " + leavingDate.getDBDate() + ","
                    + "\t     PaymentPeriod = " + paymentPeriod.getSelectedIndex() + ","
                    + "\t     HourlyRateOrFixedSalary = " + hourlyRateOrFixedSalary + ","
                    + "\t     HourlyRate = " + hourlyRate + ","
                    + "\t     FixedSalary = " + fixedSalary + ","
                    + "\t     CommissionPerAppointmentBooked = " + this.commissionPerAppointmentBooked.getAmount() + ","
                    + "\t     CommissionPerAppointmentSold = " + this.commissionPerAppointmentSold.getAmount() + ","
                    + "\t     DailyBonusAmount = " + this.dailyBonusAmount.getAmount() + ","
                    + "        BonusPaidOnHoliday = " + bonusPaidOnHoliday + ","
                    + "        BonusPaidOffSick = " + bonusPaidOffSick + ","
                    + "\t     MaxWeeklyBonusAmount = " + this.maxWeeklyBonusAmount.getAmount() + ","
                    + "        ExcludeFromPayroll = " + excludeFromPayroll + ","
                    + "        DailyTravelTimeMins = " + this.dailyTravelTimeMins.getNumber() + ","
                    + "\t     AppointmentColour = " + appointmentColour + ","
                    + "\t     UserID = " + userID + ","
                    + "\t     BankAccountID = " + bankAccountID + ","
                    + "\t     CompanyVehicleID = " + companyVehicleID + ","
                    + "        FittingDiarySeqNo = " + this.fittingDiarySeqNo.getNumber() + ","
                    + "\t     Notes = " + notes
                    + " where"
                    + "  ID = " + employeeID;
        }
        try {
            DatabaseManager.executeUpdate("db_statement", saveStatement);
            // The employee-keyed sub-panels are saved only after the employee statement has run.
            // The holidays panel also receives the formatted name.
            salary.save(employeeID);
            timesheets.save(employeeID);
            sickness.save(employeeID);
            holidays.save(employeeID, Params.formatName("", this.forenames.getText(), this.surname.getText()));
            expenses.save(employeeID);
            // Unassign diary appointments from the leaving date onwards
            if (!leavingDate.getText().equals("")) {
                saveStatement = " update tblAppointment set"
                        + "    DiaryRowEmployeeID = 0"
                        + " where"
                        + "  DiaryRowEmployeeID = " + employeeID
                        + " and"
                        + "    AppointmentDateTime >= " + leavingDate.getDBDate();
                DatabaseManager.executeUpdate("db_statement", saveStatement);
            }
        } catch (Exception ex) {
            throw ex;
        }
        // Marks the record as stored so that the next modified() compares against the row just
        // written.
        foundEmployee = true;
        return employeeID;
    }

    /**
     * Reports whether the form differs from the stored row, or from blank defaults when
     * foundEmployee is false. Each local starts at the value clear() leaves, so an untouched new
     * form compares equal; for example, hourlyRateOrFixedSalary starts as "H", matching the
     * hourlyRate button that clear() selects. Any query failure returns false.
     */
    public boolean modified() {
        boolean modifiedFlag = false;
        String salutation = "";
        String forenames = "";
        String surname = "";
        String jobTitle = "";
        int departmentID = 0;
        String phoneNumber = "";
        String mobileNumber = "";
        String emailAddress = "";
        LightDateField dateOfBirth = new LightDateField();
        String niNumber = "";
        String payrollReference = "";
        int p45OrP46 = 0;
        String p45OrP46Filename = "";
        LightDateField commencementDate = new LightDateField();
        LightDateField leavingDate = new LightDateField();
        int paymentPeriod = 0;
        String hourlyRateOrFixedSalary = "H";
        float hourlyRate = 0.0f;
        float fixedSalary = 0.0f;
        float commissionPerAppointmentBooked = 0.0f;
        float commissionPerAppointmentSold = 0.0f;
        float dailyBonusAmount = 0.0f;
        boolean bonusPaidOnHoliday = false;
        boolean bonusPaidOffSick = false;
        float maxWeeklyBonusAmount = 0.0f;
        boolean excludeFromPayroll = false;
        int dailyTravelTimeMins = 0;
        int appointmentColour = 0;
        int fittingDiarySeqNo = 0;
        String userID = "";
        String notes = "";
        dateOfBirth.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        commencementDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        leavingDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        // The current picker dates go through LightDateField with the same display format as the
        // stored dates, so both sides are compared as identically formatted text.
        LightDateField dtOfBirth = new LightDateField();
        dtOfBirth.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        dtOfBirth.setDate(this.dateOfBirth.getSelectedDate());
        LightDateField commencementDt = new LightDateField();
        commencementDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        commencementDt.setDate(this.commencementDate.getSelectedDate());
        LightDateField leavingDt = new LightDateField();
        leavingDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        leavingDt.setDate(this.leavingDate.getSelectedDate());
        // The selected department is turned back into an index the same way save() does, so it can
        // be compared with the stored Department value.
        int department = 0;
        for (int i = 0; i < Params.departments.length; i++) {
            if (Params.departments[i].equals((String) this.department.getSelectedItem())) {
                department = i;
                break;
            }
        }
        String currHourlyRateOrFixedSalary = "";
        float currHourlyRate = 0.0f;
        float currFixedSalary = 0.0f;
        if (this.hourlyRate.isSelected()) {
            currHourlyRateOrFixedSalary = "H";
            currHourlyRate = this.salaryAmount.getAmount();
        } else if (this.fixedSalary.isSelected()) {
            currHourlyRateOrFixedSalary = "F";
            currFixedSalary = this.salaryAmount.getAmount();
        }
        if (foundEmployee) {
            // This select list is ordered differently from find()'s: FittingDiarySeqNo comes
            // before UserID here, so the column numbers below belong to this query alone.
            String query = " select Salutation,"
                    + "\t     Forenames,"
                    + "\t     Surname,"
                    + "\t     JobTitle,"
                    + "\t     Department,"
                    + "\t     PhoneNumber,"
                    + "\t     MobileNumber,"
                    + "\t     EmailAddress,"
                    + "        DateOfBirth,"
                    + "        NINumber,"
                    + "        PayrollReference,"
                    + "        P45OrP46,"
                    + "        P45OrP46Filename,"
                    + "        CommencementDate,"
                    + "        LeavingDate,"
                    + "        PaymentPeriod,"
                    + "        HourlyRateOrFixedSalary,"
                    + "        HourlyRate,"
                    + "        FixedSalary,"
                    + "        CommissionPerAppointmentBooked,"
                    + "        CommissionPerAppointmentSold,"
                    + "        DailyBonusAmount,"
                    + "        BonusPaidOnHoliday,"
                    + "        BonusPaidOffSick,"
                    + "        MaxWeeklyBonusAmount,"
                    + "        ExcludeFromPayroll,"
                    + "        DailyTravelTimeMins,"
                    + "        AppointmentColour,"
                    + "        FittingDiarySeqNo,"
                    + "        UserID,"
                    + "\t     Notes"
                    + " from"
                    + "   tblEmployee"
                    + " where"
                    + "  ID = " + employeeID;
            try {
                java.sql.ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
                if (resultSet.next()) {
                    salutation = resultSet.getString(1);
                    forenames = resultSet.getString(2);
                    surname = resultSet.getString(3);
                    jobTitle = resultSet.getString(4);
                    departmentID = resultSet.getInt(5);
                    phoneNumber = resultSet.getString(6);
                    mobileNumber = resultSet.getString(7);
                    emailAddress = resultSet.getString(8);
                    dateOfBirth.setDate(resultSet.getDate(9));
                    niNumber = resultSet.getString(10);
                    payrollReference = resultSet.getString(11);
                    p45OrP46 = resultSet.getInt(12);
                    p45OrP46Filename = resultSet.getString(13);
                    commencementDate.setDate(resultSet.getDate(14));
                    leavingDate.setDate(resultSet.getDate(15));
                    paymentPeriod = resultSet.getInt(16);
                    hourlyRateOrFixedSalary = resultSet.getString(17);
                    hourlyRate = resultSet.getFloat(18);
                    fixedSalary = resultSet.getFloat(19);
                    commissionPerAppointmentBooked = resultSet.getFloat(20);
                    commissionPerAppointmentSold = resultSet.getFloat(21);
                    dailyBonusAmount = resultSet.getFloat(22);
                    String bonusPaidOnHolidayStr = resultSet.getString(23);
                    String bonusPaidOffSickStr = resultSet.getString(24);
                    maxWeeklyBonusAmount = resultSet.getFloat(25);
                    String excludeFromPayrollStr = resultSet.getString(26);
                    dailyTravelTimeMins = resultSet.getInt(27);
                    appointmentColour = resultSet.getInt(28);
                    fittingDiarySeqNo = resultSet.getInt(29);
                    userID = resultSet.getString(30);
                    notes = resultSet.getString(31);
                    // NULL strings become "" and all values are trimmed, matching the trimmed
                    // widget text compared below. A stored NULL against an empty field therefore
                    // does not count as a change.
                    if (salutation != null) {
                        salutation = salutation.trim();
                    } else {
                        salutation = "";
                    }
                    if (forenames != null) {
                        forenames = forenames.trim();
                    } else {
                        forenames = "";
                    }
                    if (surname != null) {
                        surname = surname.trim();
                    } else {
                        surname = "";
                    }
                    if (jobTitle != null) {
                        jobTitle = jobTitle.trim();
                    } else {
                        jobTitle = "";
                    }
                    if (phoneNumber != null) {
                        phoneNumber = phoneNumber.trim();
                    } else {
                        phoneNumber = "";
                    }
                    if (mobileNumber != null) {
                        mobileNumber = mobileNumber.trim();
                    } else {
                        mobileNumber = "";
                    }
                    if (emailAddress != null) {
                        emailAddress = emailAddress.trim();
                    } else {
                        emailAddress = "";
                    }
                    if (niNumber != null) {
                        niNumber = niNumber.trim();
                    } else {
                        niNumber = "";
                    }
                    if (payrollReference != null) {
                        payrollReference = payrollReference.trim();
                    } else {
                        payrollReference = "";
                    }
                    if (p45OrP46Filename != null) {
                        p45OrP46Filename = p45OrP46Filename.trim();
                    } else {
                        p45OrP46Filename = "";
                    }
                    if (hourlyRateOrFixedSalary != null) {
                        hourlyRateOrFixedSalary = hourlyRateOrFixedSalary.trim();
                    } else {
                        hourlyRateOrFixedSalary = "";
                    }
                    if (userID != null) {
                        userID = userID.trim();
                    } else {
                        userID = "";
                    }
                    if (notes != null) {
                        notes = notes.trim();
                    } else {
                        notes = "";
                    }
                    if (bonusPaidOnHolidayStr != null && bonusPaidOnHolidayStr.equals("T")) {
                        bonusPaidOnHoliday = true;
                    }
                    if (bonusPaidOffSickStr != null && bonusPaidOffSickStr.equals("T")) {
                        bonusPaidOffSick = true;
                    }
                    if (excludeFromPayrollStr != null && excludeFromPayrollStr.equals("T")) {
                        excludeFromPayroll = true;
                    }
                }
                resultSet.close();
            } catch (Exception ex) {
                return false;
            }
        }
        // Each difference sets the flag. The checks do not stop early, so every listed sub-panel's
        // modified() is also called.
        String sal = (String) this.salutation.getSelectedItem();
        if (sal == null) {
            sal = "";
        }
        if (!salutation.equals(sal)) {
            modifiedFlag = true;
        }
        if (!forenames.equals(this.forenames.getText().trim())) {
            modifiedFlag = true;
        }
        if (!surname.equals(this.surname.getText().trim())) {
            modifiedFlag = true;
        }
        if (!jobTitle.equals(this.jobTitle.getText().trim())) {
            modifiedFlag = true;
        }
        if (departmentID != department) {
            modifiedFlag = true;
        }
        if (!phoneNumber.equals(this.phoneNumber.getText().trim())) {
            modifiedFlag = true;
        }
        if (!mobileNumber.equals(this.mobileNumber.getText().trim())) {
            modifiedFlag = true;
        }
        if (!emailAddress.equals(this.emailAddress.getText().trim())) {
            modifiedFlag = true;
        }
        if (!dateOfBirth.getText().equals(dtOfBirth.getText())) {
            modifiedFlag = true;
        }
        if (!niNumber.equals(this.niNumber.getText().trim())) {
            modifiedFlag = true;
        }
        if (!payrollReference.equals(this.payrollReference.getText().trim())) {
            modifiedFlag = true;
        }
        if (p45OrP46 != this.p45OrP46.getSelectedIndex()) {
            modifiedFlag = true;
        }
        // The field is trimmed here; clear(), find() and the file chooser only ever leave it
        // non-null.
        if (!p45OrP46Filename.equals(this.p45OrP46Filename.trim())) {
            modifiedFlag = true;
        }
        if (!commencementDate.getText().equals(commencementDt.getText())) {
            modifiedFlag = true;
        }
        if (!leavingDate.getText().equals(leavingDt.getText())) {
            modifiedFlag = true;
        }
        if (paymentPeriod != this.paymentPeriod.getSelectedIndex()) {
            modifiedFlag = true;
        }
        if (!hourlyRateOrFixedSalary.equals(currHourlyRateOrFixedSalary)) {
            modifiedFlag = true;
        }
        // Amounts are compared as exact floats. The unselected pay type is compared against 0.0,
        // matching what save() writes for it.
        if (hourlyRate != currHourlyRate) {
            modifiedFlag = true;
        }
        if (fixedSalary != currFixedSalary) {
            modifiedFlag = true;
        }
        if (commissionPerAppointmentBooked != this.commissionPerAppointmentBooked.getAmount()) {
            modifiedFlag = true;
        }
        if (commissionPerAppointmentSold != this.commissionPerAppointmentSold.getAmount()) {
            modifiedFlag = true;
        }
        if (dailyBonusAmount != this.dailyBonusAmount.getAmount()) {
            modifiedFlag = true;
        }
        if (bonusPaidOnHoliday != this.bonusPaidOnHoliday.isSelected()) {
            modifiedFlag = true;
        }
        if (bonusPaidOffSick != this.bonusPaidOffSick.isSelected()) {
            modifiedFlag = true;
        }
        if (maxWeeklyBonusAmount != this.maxWeeklyBonusAmount.getAmount()) {
            modifiedFlag = true;
        }
        if (excludeFromPayroll != this.excludeFromPayroll.isSelected()) {
            modifiedFlag = true;
        }
        if (dailyTravelTimeMins != this.dailyTravelTimeMins.getNumber()) {
            modifiedFlag = true;
        }
        if (appointmentColour != this.appointmentColour.getSelectedIndex()) {
            modifiedFlag = true;
        }
        if (fittingDiarySeqNo != this.fittingDiarySeqNo.getNumber()) {
            modifiedFlag = true;
        }
        // The stored UserID is compared with the ID of the selected name, not with the name
        // itself.
        if (!userID.equals(getUserID((String) user.getSelectedItem()))) {
            modifiedFlag = true;
        }
        if (!notes.equals(this.notes.getText().trim())) {
            modifiedFlag = true;
        }
        // All sub-panels except activity take part in the result.
        if (address.modified()) {
            modifiedFlag = true;
        }
        if (bankAccount.modified()) {
            modifiedFlag = true;
        }
        if (companyVehicle.modified()) {
            modifiedFlag = true;
        }
        if (salary.modified()) {
            modifiedFlag = true;
        }
        if (timesheets.modified()) {
            modifiedFlag = true;
        }
        if (sickness.modified()) {
            modifiedFlag = true;
        }
        if (holidays.modified()) {
            modifiedFlag = true;
        }
        if (expenses.modified()) {
            modifiedFlag = true;
        }
        return modifiedFlag;
    }

    /**
     * Registers the listener on every input and sub-panel instead of on this panel, so a listener
     * added to the form sees keys typed in any field. The four buttons are not included.
     */
    @Override
    public void addKeyListener(java.awt.event.KeyListener l) {
        this.salutation.addKeyListener(l);
        this.forenames.addKeyListener(l);
        this.surname.addKeyListener(l);
        this.jobTitle.addKeyListener(l);
        this.department.addKeyListener(l);
        this.appointmentColour.addKeyListener(l);
        this.fittingDiarySeqNo.addKeyListener(l);
        this.phoneNumber.addKeyListener(l);
        this.mobileNumber.addKeyListener(l);
        this.emailAddress.addKeyListener(l);
        this.dateOfBirth.addKeyListener(l);
        this.niNumber.addKeyListener(l);
        this.payrollReference.addKeyListener(l);
        this.p45OrP46.addKeyListener(l);
        this.commencementDate.addKeyListener(l);
        this.leavingDate.addKeyListener(l);
        this.paymentPeriod.addKeyListener(l);
        this.hourlyRate.addKeyListener(l);
        this.fixedSalary.addKeyListener(l);
        this.salaryAmount.addKeyListener(l);
        this.commissionPerAppointmentBooked.addKeyListener(l);
        this.commissionPerAppointmentSold.addKeyListener(l);
        this.dailyBonusAmount.addKeyListener(l);
        this.bonusPaidOnHoliday.addKeyListener(l);
        this.bonusPaidOffSick.addKeyListener(l);
        this.maxWeeklyBonusAmount.addKeyListener(l);
        this.excludeFromPayroll.addKeyListener(l);
        this.dailyTravelTimeMins.addKeyListener(l);
        this.user.addKeyListener(l);
        this.notes.addKeyListener(l);
        this.address.addKeyListener(l);
        this.bankAccount.addKeyListener(l);
        this.companyVehicle.addKeyListener(l);
        this.salary.addKeyListener(l);
        this.timesheets.addKeyListener(l);
        this.sickness.addKeyListener(l);
        this.holidays.addKeyListener(l);
        this.expenses.addKeyListener(l);
        this.activity.addKeyListener(l);
    }

    /**
     * Deletes an employee and its dependent rows, children before parents: timesheet entries and
     * timesheets, then the linked address, bank account, vehicle mileage and vehicle, then
     * sickness, holiday, expense and salary rows, and finally the employee row. Each statement
     * runs on its own, and the first failure stops the sequence and is rethrown.
     */
    public static void deleteEmployee(long employeeID)
            throws Exception {
        String query = "";
        String query2 = "";
        String delete = "";
        try {
            query2 = " select ID from"
                    + "   tblTimesheet"
                    + " where"
                    + "  EmployeeID = " + employeeID;
            // Timesheet IDs are read through the "db_statement2" name, while the deletes inside
            // the loop go through "db_statement". The loop's open result set therefore comes from
            // a different statement name than the deletes.
            java.sql.ResultSet resultSet2 = DatabaseManager.executeQuery("db_statement2", query2);
            while (resultSet2.next()) {
                int timesheetID = resultSet2.getInt(1);
                delete = " delete from"
                        + " tblTimesheetEntry"
                        + " where"
                        + "  TimesheetID = " + timesheetID;
                DatabaseManager.executeUpdate("db_statement", delete);
                delete = " delete from"
                        + " tblTimesheet"
                        + " where"
                        + "  ID = " + timesheetID;
                DatabaseManager.executeUpdate("db_statement", delete);
            }
            resultSet2.close();
            long addressID = 0;
            long bankAccountID = 0;
            long companyVehicleID = 0;
            query = " select AddressID,"
                    + "        BankAccountID,"
                    + "        CompanyVehicleID"
                    + " from"
                    + "   tblEmployee"
                    + " where"
                    + "  ID = " + employeeID;

            // The linked IDs must be read before the employee row is deleted, since only that row
            // holds them. If no row matches, they stay 0 and the deletes that follow target ID 0.
            java.sql.ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
            if (resultSet.next()) {
                addressID = resultSet.getLong(1);
                bankAccountID = resultSet.getLong(2);
                companyVehicleID = resultSet.getLong(3);
            }
            resultSet.close();

            delete = " delete from"
                    + " tblAddress"
                    + " where"
                    + "  ID = " + addressID;
            DatabaseManager.executeUpdate("db_statement", delete);
            delete = " delete from"
                    + " tblBankAccount"
                    + " where"
                    + "  ID = " + bankAccountID;
            DatabaseManager.executeUpdate("db_statement", delete);
            // Mileage rows are deleted before the vehicle row they reference.
            delete = " delete from"
                    + " tblCompanyVehicleMileage"
                    + " where"
                    + "  CompanyVehicleID = " + companyVehicleID;
            DatabaseManager.executeUpdate("db_statement", delete);
            delete = " delete from"
                    + " tblCompanyVehicle"
                    + " where"
                    + "  ID = " + companyVehicleID;
            DatabaseManager.executeUpdate("db_statement", delete);
            delete = " delete from"
                    + " tblSickness"
                    + " where"
                    + "  EmployeeID = " + employeeID;
            DatabaseManager.executeUpdate("db_statement", delete);
            delete = " delete from"
                    + " tblHoliday"
                    + " where"
                    + "  EmployeeID = " + employeeID;
            DatabaseManager.executeUpdate("db_statement", delete);
            delete = " delete from"
                    + " tblExpense"
                    + " where"
                    + "  EmployeeID = " + employeeID;
            DatabaseManager.executeUpdate("db_statement", delete);
            delete = " delete from"
                    + " tblEmployeeSalary"
                    + " where"
                    + "  EmployeeID = " + employeeID;
            DatabaseManager.executeUpdate("db_statement", delete);
            delete = " delete from"
                    + " tblEmployee"
                    + " where"
                    + "  ID = " + employeeID;
            DatabaseManager.executeUpdate("db_statement", delete);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Returns keyboard focus to this panel when a dialog closes.
     */
    public void dialogClosed() {
        requestFocus();
    }

    /**
     * Returns the selected department label, not the index that is stored.
     */
    public String getDepartment() {
        return ((String) department.getSelectedItem());
    }

    /**
     * Overrides Component.getName, so any caller asking this component for its name gets the
     * formatted salutation, forenames and surname.
     */
    @Override
    public String getName() {
        return Params.formatName((String) salutation.getSelectedItem(),
                forenames.getText(), surname.getText());
    }

    /**
     * These getters return the widget contents as they stand, including edits that have not been
     * saved yet.
     */
    public String getJobTitle() {
        return (jobTitle.getText());
    }

    public Address getAddress() {
        return (address.getAddress());
    }

    public String getPhoneNumber() {
        return (phoneNumber.getText());
    }

    public String getMobileNumber() {
        return (mobileNumber.getText());
    }

    public String getEmailAddress() {
        return (emailAddress.getText());
    }

}

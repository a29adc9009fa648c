/*
 * Shows one task in a non-modal dialog for viewing or editing, or takes a new one, with an
 * optional follow-up task when an existing task is viewed. The parent calls viewDetails or
 * addDetails to fill and show the dialog. Ok validates the fields, then calls the parent's public
 * saveDetails(Byte, Integer) by reflection so the parent can read the getters, and then disposes
 * the dialog. On window close the parent's dialogClosed(Byte, Integer) is called, unless the
 * parent closed the dialog itself through close(). The parallel userIDs/userNames vectors are kept
 * in step with both user combo boxes, and the original* fields hold a snapshot that drives the
 * unsaved-changes prompt.
 */
package com.welrira.customworld;

import com.standbysoft.component.date.swing.JDatePicker;
import com.welrira.textfields.TextArea;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/*
---------------------------------------------------------------------
This class is the task dialog used by My tasks, the Tasks screen,
the task reminders and the job details. It shows one task (tblTask
row) or takes a new one; the parent reads the details through the
getters when it is called back by saveDetails(Byte, Integer), and is
told by dialogClosed(Byte, Integer) when the dialog has gone.
When an existing task is viewed, a follow-up task can be asked for.
---------------------------------------------------------------------
*/

class TaskDetails extends JPanel {

    /**
     * In VIEW_TASK mode the follow-up panel is shown and focus starts in the notes; in CREATE_TASK
     * mode focus starts in the task type.
     */
    private static final byte VIEW_TASK = 0;
    private static final byte CREATE_TASK = 1;

    // Indexed by tblTask.TaskType; 0 means no type chosen
    public static String[] taskTypes = {"", "Telephone call", "Email", "Letter", "Meeting", "Site visit", "Follow up", "Other"};

    /**
     * Each name pairs with the minute value at the same index in durationMinutes, e.g. index 4
     * "1.5 hours" gives 90.
     */
    private static final String[] durationNames = {"15 minutes", "30 minutes", "45 minutes", "1 hour", "1.5 hours", "2 hours", "3 hours", "4 hours", "0.5 days", "1 day"};
    /**
     * Must have at least as many entries as durationNames, because fillMinutes reads it by the
     * names' index.
     */
    private static final int[] durationMinutes = {15, 30, 45, 60, 90, 120, 180, 240, 60 * 4, 60 * 8};
    /**
     * Paired by index with reminderMinutes, e.g. index 9 "0.5 days" gives 60 * 12 = 720.
     */
    private static final String[] reminderNames = {"0 minutes", "5 minutes", "10 minutes", "15 minutes", "30 minutes", "1 hour", "2 hours", "3 hours", "4 hours", "0.5 days", "18 hours", "1 day", "2 days", "3 days", "4 days", "1 week", "2 weeks"};
    /**
     * Must have at least as many entries as reminderNames, for the same reason as durationMinutes.
     */
    private static final int[] reminderMinutes = {0, 5, 10, 15, 30, 60, 60 * 2, 60 * 3, 60 * 4, 60 * 12, 60 * 18, 60 * 24, 60 * 24 * 2, 60 * 24 * 3, 60 * 24 * 4, 60 * 24 * 7, 60 * 24 * 14};
    /**
     * Both defaults appear in their lists, so selectMinutes finds them without appending an entry.
     */
    private static final int defaultDuration = 30;
    private static final int defaultReminder = 15;

    /**
     * Any object; its saveDetails and dialogClosed methods are looked up by reflection with (Byte,
     * Integer) parameters.
     */
    private Object parent;
    /**
     * Also used to centre the dialog and as the owner of the job chooser.
     */
    private JFrame parentFrame;
    private MyEscapeDialog dialog;
    /**
     * Sent back with rowId in both callbacks, so the parent knows which row and which kind of
     * request it is handling.
     */
    private byte mode;
    private int rowId;
    /**
     * Set by close() before dispose, so windowClosed does not call the parent's dialogClosed back.
     */
    private boolean closedByParent = false;
    /**
     * At most one chooser is kept; an open one is closed before another is made, and it is cleared
     * by chooseJobClosed.
     */
    private ChooseJob chooseJob;

    private JButton
        okay = new JButton("Ok"),
        cancel = new JButton("Cancel"),
        getJob = new JButton("Choose");

    // Task
    private long jobID = 0;
    /**
     * The text shown for the job, as built by showJob or passed to viewDetails; it is returned to
     * the parent unchanged.
     */
    private String jobDetails = "";
    private TextArea jobDetailsText = new TextArea(3, 35);
    /**
     * The selected index is the task type number, so index 0, the empty entry, means no type
     * chosen.
     */
    private JComboBox taskType = new JComboBox(taskTypes);
    /**
     * Field initialisers run before the constructor body, so these pickers and combos exist when
     * createDialog lays them out.
     */
    private JDatePicker taskDate = createDatePicker();
    private JComboBox taskTime = createTimeComboBox();
    private JComboBox taskDuration = new JComboBox();
    /**
     * Minute values parallel to the taskDuration items, index by index; selectMinutes may append
     * to both.
     */
    private Vector<Integer> taskDurationValues = new Vector<Integer>();
    private JComboBox user = new JComboBox();
    private JCheckBox reminder = new JCheckBox("Remind me");
    private JComboBox reminderValue = new JComboBox();
    private Vector<Integer> reminderValues = new Vector<Integer>();
    private JLabel reminderValueLabel = new JLabel(" before the start");
    private TextArea taskNotes = new TextArea();
    private JScrollPane taskNotesPane = new JScrollPane(taskNotes);
    /**
     * Holds HTML; see getTaskNotesHistory.
     */
    private JEditorPane taskNotesHistory = new JEditorPane();
    private JScrollPane taskNotesHistoryPane = new JScrollPane(taskNotesHistory);
    private JCheckBox closed = new JCheckBox("Closed");
    /**
     * Kept from viewDetails and only passed through, subject to the rules in getReminderDismissed.
     */
    private boolean reminderDismissed = false;

    // Follow-up task
    private JPanel newTaskPanel = new JPanel();
    /**
     * Checking this enables the follow-up fields and ticks Closed on the current task.
     */
    private JCheckBox newTask = new JCheckBox("Create a follow-up task");
    private JComboBox newTaskType = new JComboBox(taskTypes);
    private JDatePicker newTaskDate = createDatePicker();
    private JComboBox newTaskTime = createTimeComboBox();
    private JComboBox newTaskDuration = new JComboBox();
    private Vector<Integer> newTaskDurationValues = new Vector<Integer>();
    private JComboBox newUser = new JComboBox();
    private JCheckBox newReminder = new JCheckBox("Remind me");
    private JComboBox newReminderValue = new JComboBox();
    private Vector<Integer> newReminderValues = new Vector<Integer>();
    private TextArea newTaskNotes = new TextArea();

    // Values shown when the dialog was opened
    private long originalJobID = 0;
    /**
     * The snapshot fields below are filled by setOriginalValues and compared by modified and
     * getReminderDismissed.
     */
    private int originalTaskType = 0;
    private String originalTaskDate = "";
    private String originalTaskTime = "";
    private int originalTaskDuration = defaultDuration;
    private String originalUserID = "";
    private String originalTaskNotes = "";
    private boolean originalReminder = false;
    private int originalReminderValue = defaultReminder;
    private boolean originalClosed = false;

    /**
     * Parallel to userNames and to the items of both user combo boxes; index 0 is the empty "no
     * user" entry added by getUsers.
     */
    private Vector<String> userIDs = new Vector<String>();
    private Vector<String> userNames = new Vector<String>();

    /**
     * Builds the dialog and loads the users, but does not show anything; the parent must call
     * viewDetails or addDetails for that.
     */
    TaskDetails(Object parent, byte mode, int rowId, JFrame parentFrame) {
        this.parent = parent;
        this.mode = mode;
        this.rowId = rowId;
        this.parentFrame = parentFrame;
        if (this.parentFrame == null) {
            this.parentFrame = Params.frame;
        }
        createDialog();
        init();
    }

    /**
     * The anonymous subclass fills the month and the year from Params.getCurrentDate when the
     * typed text leaves them unset in dateModel. Typing only a day therefore commits a date in the
     * current month and year. Failures there are ignored, and the commit still goes ahead.
     */
    private JDatePicker createDatePicker() {
        JDatePicker datePicker = new JDatePicker() {
            public void commitEdit() {
                if (!dateModel.isSet(Calendar.MONTH)) {
                    try {
                        dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                    } catch (Exception e) {}
                }
                if (!dateModel.isSet(Calendar.YEAR)) {
                    try {
                        dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                    } catch (Exception e) {}
                }
                super.commitEdit();
            }
        };
        datePicker.setPreferredSize(new Dimension(110, 22));
        datePicker.setEditable(true);
        // Starts empty; an empty date is what okayAction rejects.
        datePicker.setSelectedDate(null);
        return datePicker;
    }

    /**
     * Offers an empty entry, then 07:00 to 21:45 in 15-minute steps: 15 hours of 4 entries plus
     * the blank gives 61 items. The combo is editable, so other times can be typed; parseTime
     * decides whether they are valid.
     */
    private JComboBox createTimeComboBox() {
        JComboBox timeComboBox = new JComboBox();
        timeComboBox.addItem("");
        for (int hour = 7; hour <= 21; hour++) {
            for (int minute = 0; minute < 60; minute += 15) {
                // Zero-padded to two digits, so hour 7 and minute 0 give "07:00".
                timeComboBox.addItem(StringManager.padStringLeft("" + hour, 2, '0') + ":" + StringManager.padStringLeft("" + minute, 2, '0'));
            }
        }
        timeComboBox.setEditable(true);
        timeComboBox.setBackground(Color.white);
        timeComboBox.setPreferredSize(new Dimension(70, 22));
        return timeComboBox;
    }

    private void setupComboBox(JComboBox comboBox, int width) {
        comboBox.setPreferredSize(new Dimension(width, 22));
        comboBox.setBackground(Color.white);
        comboBox.setFont(comboBox.getFont().deriveFont(Font.PLAIN));
    }

    /**
     * The dialog is not modal, so the parent and the job chooser stay usable while it is open.
     */
    private void createDialog() {
        dialog = new MyEscapeDialog(parentFrame, Params.licensedApplicationTitle + " - Task Details", false);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                if (mode == CREATE_TASK) {
                    taskType.requestFocus();
                } else {
                    taskNotes.requestFocus();
                }
            }
            // Closing from the title bar goes through the unsaved-changes prompt;
            // DO_NOTHING_ON_CLOSE below leaves the actual dispose to cancelAction.
            public void windowClosing(WindowEvent e) {
                cancelAction();
            }
            // Runs after any dispose, whether from Ok, Cancel or close(). It always closes an open
            // chooser, but calls the parent back only when the parent did not close the dialog
            // itself.
            public void windowClosed(WindowEvent e) {
                if (chooseJob != null) {
                    chooseJob.close();
                }
                if (!closedByParent) {
                    dialogClosed();
                }
            }
        });
        dialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        okay.setMnemonic('O');
        okay.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A validation failure is shown as a message and the dialog stays open, with focus
                // left on the field that okayAction chose.
                try {
                    okayAction();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        cancel.setMnemonic('C');
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelAction();
            }
        });
        getJob.setMnemonic('h');
        getJob.setToolTipText("Choose the job of the task");
        getJob.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (chooseJob != null) {
                    chooseJob.close();
                }
                // The chooser calls back showJob with the chosen job and chooseJobClosed when it
                // goes; the filter string is passed to it as it stands.
                chooseJob = new ChooseJob(TaskDetails.this, parentFrame, "(1,2,3,4,5,6,7,8,9)");
            }
        });

        // The job text cannot be edited; it changes only through showJob and viewDetails.
        jobDetailsText.setEditable(false);
        jobDetailsText.setBackground(Params.noEditColour);
        jobDetailsText.setLineWrap(true);
        jobDetailsText.setWrapStyleWord(true);
        JScrollPane jobDetailsPane = new JScrollPane(jobDetailsText);
        jobDetailsPane.setPreferredSize(new Dimension(400, 55));

        setupComboBox(taskType, 150);
        setupComboBox(newTaskType, 150);
        setupComboBox(taskDuration, 100);
        setupComboBox(newTaskDuration, 100);
        setupComboBox(user, 200);
        setupComboBox(newUser, 200);
        setupComboBox(reminderValue, 100);
        setupComboBox(newReminderValue, 100);
        // Each combo gets its own values vector because selectMinutes may append an unlisted value
        // to one combo only.
        fillMinutes(taskDuration, taskDurationValues, durationNames, durationMinutes);
        fillMinutes(newTaskDuration, newTaskDurationValues, durationNames, durationMinutes);
        fillMinutes(reminderValue, reminderValues, reminderNames, reminderMinutes);
        fillMinutes(newReminderValue, newReminderValues, reminderNames, reminderMinutes);

        reminder.setForeground(Params.labelColour);
        newReminder.setForeground(Params.labelColour);
        closed.setForeground(Params.labelColour);
        newTask.setForeground(Params.labelColour);
        reminder.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                reminderValue.setEnabled(reminder.isSelected());
            }
        });
        newReminder.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The reminder time of the follow-up is usable only while both the follow-up and
                // its reminder are checked.
                newReminderValue.setEnabled(newTask.isSelected() && newReminder.isSelected());
            }
        });
        newTask.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Ticking the follow-up closes the current task and copies its type and user into
                // follow-up fields that are still unset; unticking it leaves Closed as it is.
                if (newTask.isSelected()) {
                    // The follow-up replaces this task
                    closed.setSelected(true);
                    if (newTaskType.getSelectedIndex() == 0) {
                        newTaskType.setSelectedIndex(taskType.getSelectedIndex());
                    }
                    // An empty ID means the blank entry or a name that is not listed.
                    if (getUserID((String) newUser.getSelectedItem()).equals("")) {
                        newUser.setSelectedItem(user.getSelectedItem());
                    }
                }
                enableNewTask();
            }
        });

        taskNotes.setLineWrap(true);
        taskNotes.setWrapStyleWord(true);
        taskNotesPane.setPreferredSize(new Dimension(400, 90));
        newTaskNotes.setLineWrap(true);
        newTaskNotes.setWrapStyleWord(true);
        JScrollPane newTaskNotesPane = new JScrollPane(newTaskNotes);
        newTaskNotesPane.setPreferredSize(new Dimension(400, 60));
        taskNotesHistory.setContentType("text/html");
        taskNotesHistory.setEditable(false);
        taskNotesHistoryPane.setPreferredSize(new Dimension(400, 90));

        // Task fields

        JPanel jobPanel = new JPanel();
        jobPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        jobPanel.add(jobDetailsPane);
        jobPanel.add(new JLabel("  "));
        jobPanel.add(getJob);

        JPanel typePanel = new JPanel();
        typePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        typePanel.add(taskType);

        JPanel datePanel = new JPanel();
        datePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        datePanel.add(taskDate);
        datePanel.add(new JLabel("    Time: "));
        datePanel.add(taskTime);
        datePanel.add(new JLabel("    Duration: "));
        datePanel.add(taskDuration);

        JPanel userPanel = new JPanel();
        userPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        userPanel.add(user);

        JPanel reminderPanel = new JPanel();
        reminderPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        reminderPanel.add(reminder);
        reminderPanel.add(new JLabel("  "));
        reminderPanel.add(reminderValue);
        reminderPanel.add(reminderValueLabel);
        reminderPanel.add(new JLabel("        "));
        reminderPanel.add(closed);

        JPanel labelsPanel = new JPanel();
        // The five label rows line up with the five rows of fieldsPanel by their order of adding,
        // so the two panels must be changed together.
        labelsPanel.setLayout(new GridLayout(5, 0, 0, 7));
        labelsPanel.add(new JLabel("Job: "));
        labelsPanel.add(new JLabel("Type: "));
        labelsPanel.add(new JLabel("Date: "));
        labelsPanel.add(new JLabel("User: "));
        labelsPanel.add(new JLabel("Reminder: "));
        labelsPanel.setBorder(new EmptyBorder(0, 0, 0, 10));

        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new GridLayout(5, 0, 0, 3));
        fieldsPanel.add(jobPanel);
        fieldsPanel.add(typePanel);
        fieldsPanel.add(datePanel);
        fieldsPanel.add(userPanel);
        fieldsPanel.add(reminderPanel);

        JPanel taskFieldsPanel = new JPanel();
        taskFieldsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        taskFieldsPanel.add(labelsPanel);
        taskFieldsPanel.add(fieldsPanel);

        JPanel notesPanel = new JPanel();
        notesPanel.setLayout(new BorderLayout(0, 2));
        notesPanel.add(new JLabel("Notes:"), BorderLayout.NORTH);
        notesPanel.add(taskNotesPane, BorderLayout.CENTER);

        JPanel historyPanel = new JPanel();
        historyPanel.setLayout(new BorderLayout(0, 2));
        historyPanel.add(new JLabel("History:"), BorderLayout.NORTH);
        historyPanel.add(taskNotesHistoryPane, BorderLayout.CENTER);

        // Follow-up task fields

        JPanel newTypePanel = new JPanel();
        newTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        newTypePanel.add(newTaskType);
        newTypePanel.add(new JLabel("    User: "));
        newTypePanel.add(newUser);

        JPanel newDatePanel = new JPanel();
        newDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        newDatePanel.add(newTaskDate);
        newDatePanel.add(new JLabel("    Time: "));
        newDatePanel.add(newTaskTime);
        newDatePanel.add(new JLabel("    Duration: "));
        newDatePanel.add(newTaskDuration);

        JPanel newReminderPanel = new JPanel();
        newReminderPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        newReminderPanel.add(newReminder);
        newReminderPanel.add(new JLabel("  "));
        newReminderPanel.add(newReminderValue);
        newReminderPanel.add(new JLabel(" before the start"));

        JPanel newLabelsPanel = new JPanel();
        newLabelsPanel.setLayout(new GridLayout(3, 0, 0, 7));
        newLabelsPanel.add(new JLabel("Type: "));
        newLabelsPanel.add(new JLabel("Date: "));
        newLabelsPanel.add(new JLabel("Reminder: "));
        newLabelsPanel.setBorder(new EmptyBorder(0, 0, 0, 10));

        JPanel newFieldsPanel = new JPanel();
        newFieldsPanel.setLayout(new GridLayout(3, 0, 0, 3));
        newFieldsPanel.add(newTypePanel);
        newFieldsPanel.add(newDatePanel);
        newFieldsPanel.add(newReminderPanel);

        JPanel newTaskFieldsPanel = new JPanel();
        newTaskFieldsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        newTaskFieldsPanel.add(newLabelsPanel);
        newTaskFieldsPanel.add(newFieldsPanel);

        JPanel newTaskCheckPanel = new JPanel();
        newTaskCheckPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        newTaskCheckPanel.add(newTask);

        JPanel newNotesPanel = new JPanel();
        newNotesPanel.setLayout(new BorderLayout(0, 2));
        newNotesPanel.add(new JLabel("Notes:"), BorderLayout.NORTH);
        newNotesPanel.add(newTaskNotesPane, BorderLayout.CENTER);

        Box newTaskBox = Box.createVerticalBox();
        newTaskBox.add(newTaskCheckPanel);
        newTaskBox.add(Box.createVerticalStrut(3));
        newTaskBox.add(newTaskFieldsPanel);
        newTaskBox.add(Box.createVerticalStrut(3));
        newTaskBox.add(newNotesPanel);

        newTaskPanel.setLayout(new BorderLayout());
        newTaskPanel.add(newTaskBox, BorderLayout.CENTER);
        newTaskPanel.setBorder(new CompoundBorder(new TitledBorder("Follow-up task"), new EmptyBorder(3, 5, 5, 5)));
        // Visibility is fixed here from the mode at creation; a later setMode does not show or
        // hide the panel.
        newTaskPanel.setVisible(mode == VIEW_TASK);

        Box fieldBox = Box.createVerticalBox();
        fieldBox.add(taskFieldsPanel);
        fieldBox.add(Box.createVerticalStrut(5));
        fieldBox.add(notesPanel);
        fieldBox.add(Box.createVerticalStrut(5));
        fieldBox.add(historyPanel);
        fieldBox.add(Box.createVerticalStrut(5));
        fieldBox.add(newTaskPanel);

        JPanel buttonsPanel = new JPanel();
        buttonsPanel.setLayout(new GridLayout(2, 0, 0, 3));
        buttonsPanel.add(okay);
        buttonsPanel.add(cancel);
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BorderLayout());
        buttonPanel.add(buttonsPanel, BorderLayout.NORTH);
        buttonPanel.setBorder(new EmptyBorder(0, 10, 0, 0));

        JPanel taskPanel = new JPanel();
        taskPanel.setLayout(new BorderLayout());
        taskPanel.add(fieldBox, BorderLayout.CENTER);
        taskPanel.add(buttonPanel, BorderLayout.EAST);
        taskPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        dialog.getContentPane().setLayout(new BorderLayout());
        dialog.getContentPane().add(taskPanel, BorderLayout.CENTER);
        // Packing first gives the dialog its size, which the centring below needs.
        dialog.pack();
        // Centres the dialog over the parent frame. For example, a frame at (100, 50), 800 x 600,
        // with a 600 x 400 dialog gives a translation of (100, 100) and a location of (200, 150).
        Point point = parentFrame.getLocation();
        int
            frameHeight = parentFrame.getHeight(),
            frameWidth = parentFrame.getWidth(),
            dialogHeight = dialog.getHeight(),
            dialogWidth = dialog.getWidth(),
            translateX = frameWidth / 2 - dialogWidth / 2,
            translateY = frameHeight / 2 - dialogHeight / 2;
        point.translate(translateX, translateY);
        dialog.setLocation(point);
    }

    /**
     * If loading the users fails, the error is shown but the dialog is still usable, with only the
     * blank user entry in both lists.
     */
    private void init() {
        try {
            getUsers();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Resets every field for reuse of the dialog. User index 0 is the blank entry added by
     * getUsers, and enableNewTask disables the follow-up fields because the follow-up box has just
     * been unticked. Minute entries appended earlier by selectMinutes stay in their combos.
     */
    private void clear() {
        jobID = 0;
        jobDetails = "";
        jobDetailsText.setText("");
        taskType.setSelectedIndex(0);
        taskDate.setSelectedDate(null);
        taskTime.setSelectedItem("");
        selectMinutes(taskDuration, taskDurationValues, defaultDuration);
        user.setSelectedIndex(0);
        reminder.setSelected(false);
        selectMinutes(reminderValue, reminderValues, defaultReminder);
        taskNotes.setText("");
        taskNotesHistory.setText("");
        closed.setSelected(false);
        reminderDismissed = false;
        newTask.setSelected(false);
        newTaskType.setSelectedIndex(0);
        newTaskDate.setSelectedDate(null);
        newTaskTime.setSelectedItem("");
        selectMinutes(newTaskDuration, newTaskDurationValues, defaultDuration);
        newUser.setSelectedIndex(0);
        newReminder.setSelected(false);
        selectMinutes(newReminderValue, newReminderValues, defaultReminder);
        newTaskNotes.setText("");
        reminderValue.setEnabled(false);
        enableNewTask();
    }

    /**
     * The follow-up notes are made read-only with the non-edit colour rather than disabled.
     */
    private void enableNewTask() {
        boolean enable = newTask.isSelected();
        newTaskType.setEnabled(enable);
        newTaskDate.setEnabled(enable);
        newTaskTime.setEnabled(enable);
        newTaskDuration.setEnabled(enable);
        newUser.setEnabled(enable);
        newReminder.setEnabled(enable);
        newReminderValue.setEnabled(enable && newReminder.isSelected());
        newTaskNotes.setEditable(enable);
        newTaskNotes.setBackground(enable ? Color.white : Params.noEditColour);
    }

    /**
     * Must run after the fields are filled and before the dialog is shown, or modified() reports
     * the filled values as changes.
     */
    private void setOriginalValues() {
        originalJobID = jobID;
        originalTaskType = taskType.getSelectedIndex();
        originalTaskDate = taskDate.getSelectedDateAsText();
        originalTaskTime = getTimeText(taskTime);
        originalTaskDuration = getTaskDuration();
        originalUserID = getUserID();
        originalTaskNotes = taskNotes.getText();
        originalReminder = reminder.isSelected();
        originalReminderValue = getReminderValue();
        originalClosed = closed.isSelected();
    }

    /**
     * The reminder time counts only while a reminder is set. A ticked follow-up counts as a change
     * on its own, so cancelling with it ticked always asks whether to save.
     */
    private boolean modified() {
        if (jobID != originalJobID) return true;
        if (taskType.getSelectedIndex() != originalTaskType) return true;
        if (!taskDate.getSelectedDateAsText().equals(originalTaskDate)) return true;
        if (!getTimeText(taskTime).equals(originalTaskTime)) return true;
        if (getTaskDuration() != originalTaskDuration) return true;
        if (!getUserID().equals(originalUserID)) return true;
        if (!taskNotes.getText().equals(originalTaskNotes)) return true;
        if (reminder.isSelected() != originalReminder) return true;
        if (reminder.isSelected() && getReminderValue() != originalReminderValue) return true;
        if (closed.isSelected() != originalClosed) return true;
        if (newTask.isSelected()) return true;
        return false;
    }

    /**
     * Checks the task fields in order, then the follow-up fields when the follow-up is ticked,
     * moving focus to the first bad field. Each check throws its message, which the caller shows.
     * Only when all pass is the parent called back and the dialog disposed; the dispose then fires
     * windowClosed and so dialogClosed.
     */
    private void okayAction() throws Exception {
        if (taskType.getSelectedIndex() == 0) {
            taskType.requestFocus();
            throw new Exception("Select a task type");
        }
        if (taskDate.getSelectedDate() == null) {
            taskDate.requestFocus();
            throw new Exception("Enter a date for the task");
        }
        if (parseTime(getTimeText(taskTime)) == null) {
            taskTime.requestFocus();
            throw new Exception("Enter a time (hh:mm) for the task");
        }
        if (getUserID().equals("")) {
            user.requestFocus();
            throw new Exception("Select the user of the task");
        }
        if (newTask.isSelected()) {
            if (newTaskType.getSelectedIndex() == 0) {
                newTaskType.requestFocus();
                throw new Exception("Select a task type for the follow-up task");
            }
            if (newTaskDate.getSelectedDate() == null) {
                newTaskDate.requestFocus();
                throw new Exception("Enter a date for the follow-up task");
            }
            if (parseTime(getTimeText(newTaskTime)) == null) {
                newTaskTime.requestFocus();
                throw new Exception("Enter a time (hh:mm) for the follow-up task");
            }
            if (getNewUserID().equals("")) {
                newUser.requestFocus();
                throw new Exception("Select the user of the follow-up task");
            }
        }
        saveDetails();
        dialog.dispose();
    }

    /**
     * Yes saves through okayAction, so a validation error keeps the dialog open with the error
     * shown. No disposes without saving. Cancel, or closing the prompt, returns to the dialog.
     * With nothing changed the dialog just closes.
     */
    private void cancelAction() {
        if (modified()) {
            int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) {
                return;
            }
            if (option == JOptionPane.NO_OPTION) {
                dialog.dispose();
            }
            if (option == JOptionPane.YES_OPTION) {
                try {
                    okayAction();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        } else {
            dialog.dispose();
        }
    }

    /**
     * getMethod finds only a public method whose parameters are exactly Byte and Integer; a method
     * taking byte and int does not match. Failures, including an exception thrown by the parent's
     * method and wrapped in InvocationTargetException, are printed and not rethrown, so okayAction
     * still disposes the dialog.
     */
    private void saveDetails() {
        try {
            Class[] parameterTypes = new Class[] {Byte.class, Integer.class};
            Object[] arguments = new Object[] {new Byte(mode), new Integer(rowId)};
            Method saveDetailsMethod = parent.getClass().getMethod("saveDetails", parameterTypes);
            saveDetailsMethod.invoke(parent, arguments);
        } catch (java.lang.NoSuchMethodException e) {
            e.printStackTrace();
        } catch (java.lang.IllegalAccessException e) {
            e.printStackTrace();
        } catch (java.lang.reflect.InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same lookup and error handling as saveDetails, for the close notification.
     */
    private void dialogClosed() {
        try {
            Class[] parameterTypes = new Class[] {Byte.class, Integer.class};
            Object[] arguments = new Object[] {new Byte(mode), new Integer(rowId)};
            Method dialogClosedMethod = parent.getClass().getMethod("dialogClosed", parameterTypes);
            dialogClosedMethod.invoke(parent, arguments);
        } catch (java.lang.NoSuchMethodException e) {
            e.printStackTrace();
        } catch (java.lang.IllegalAccessException e) {
            e.printStackTrace();
        } catch (java.lang.reflect.InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /*-----------------------------------------------
    -- Called back by ChooseJob, and by Job for a task of its job
    -----------------------------------------------*/
    public void showJob(Long jobIDParam) {
        // Loads the job's reference, customer name and address; the left joins keep a job that has
        // no customer or address.
        long jobID = jobIDParam.longValue();
        String query =
            " select tblJob.Reference," +
            "\t tblCustomer.Salutation," +
            "\t tblCustomer.Forenames," +
            "\t tblCustomer.Surname," +
            "\t tblAddress.Line1," +
            "\t tblAddress.Line2," +
            "\t tblAddress.Line3," +
            "\t tblAddress.Town," +
            "\t tblAddress.County," +
            "\t tblAddress.Postcode," +
            "\t tblAddress.Country" +
            " from   (tblJob left join tblCustomer on" +
            "     tblCustomer.ID = tblJob.CustomerID) left join tblAddress on" +
            "     tblAddress.ID = tblJob.AddressID" +
            " where  tblJob.ID = " + jobID;
        try {
            // When no row is found the current job and its text are left as they were.
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement3", query);
            if (resultSet.next()) {
                String jobReference = trim(resultSet.getString(1));
                String customerName = Params.formatName(trim(resultSet.getString(2)), trim(resultSet.getString(3)), trim(resultSet.getString(4)));
                String jobAddress = Params.formatAddress(trim(resultSet.getString(5)), trim(resultSet.getString(6)), trim(resultSet.getString(7)), trim(resultSet.getString(8)), trim(resultSet.getString(9)), trim(resultSet.getString(10)), trim(resultSet.getString(11)));
                String details = "";
                // The reference line is left out when the reference is null or empty, so the text
                // then starts with the customer name.
                if (jobReference != null && !jobReference.equals("")) {
                    details = "CRN: " + jobReference + "\n";
                }
                details = details + customerName + "\n" + jobAddress;
                // The job ID changes only together with its text, so the two never disagree.
                this.jobID = jobID;
                this.jobDetails = details;
                jobDetailsText.setText(details);
                // Scrolls the text back to its first line.
                jobDetailsText.setCaretPosition(0);
            }
            resultSet.close();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Clearing the reference here stops windowClosed and the Choose button from closing a chooser
     * that has already gone.
     */
    public void chooseJobClosed() {
        chooseJob = null;
        dialog.requestFocus();
    }

    /**
     * Clears the dialog, fills it from the given values, takes the snapshot and shows the dialog.
     */
    public void viewDetails(long jobID, String jobDetails, int taskType, Calendar taskDate, Calendar taskTime, int taskDuration, String userID, String taskNotes, boolean reminder, int reminderValue, boolean reminderDismissed, boolean closed, String taskNotesHistory) {
        clear();
        this.jobID = jobID;
        this.jobDetails = (jobDetails == null) ? "" : jobDetails;
        jobDetailsText.setText(this.jobDetails);
        jobDetailsText.setCaretPosition(0);
        // A type outside the list is ignored, which leaves the blank entry from clear().
        if (taskType >= 0 && taskType < taskTypes.length) {
            this.taskType.setSelectedIndex(taskType);
        }
        if (taskDate != null) {
            this.taskDate.setSelectedDate(taskDate.getTime());
        }
        if (taskTime != null) {
            // Formatted as hh:mm from the 24-hour clock, e.g. 9:05 becomes "09:05"; times not in
            // the list are still accepted because the combo is editable.
            this.taskTime.setSelectedItem(StringManager.padStringLeft("" + taskTime.get(Calendar.HOUR_OF_DAY), 2, '0') + ":" + StringManager.padStringLeft("" + taskTime.get(Calendar.MINUTE), 2, '0'));
        }
        // A duration of zero or less falls back to 30 minutes; an unlisted value such as 20 is
        // appended as "20 minutes".
        selectMinutes(this.taskDuration, taskDurationValues, taskDuration > 0 ? taskDuration : defaultDuration);
        selectUser(user, userID);
        this.reminder.setSelected(reminder);
        selectMinutes(this.reminderValue, reminderValues, reminderValue);
        this.reminderValue.setEnabled(reminder);
        this.taskNotes.setText((taskNotes == null) ? "" : taskNotes);
        this.taskNotes.setCaretPosition(0);
        // If the HTML cannot be set, the failure is ignored and the history stays empty from
        // clear().
        try {
            this.taskNotesHistory.setText((taskNotesHistory == null) ? "" : taskNotesHistory);
            this.taskNotesHistory.setCaretPosition(0);
        } catch (Exception ex) {}
        this.closed.setSelected(closed);
        this.reminderDismissed = reminderDismissed;
        // Taken after filling, so opening and cancelling an untouched task asks nothing.
        setOriginalValues();
        dialog.setVisible(true);
    }

    /**
     * Defaults the date to today and the user to the logged-in user; the snapshot is taken after
     * the defaults, so they alone do not count as changes.
     */
    public void addDetails() {
        clear();
        taskDate.setSelectedDate(Params.getCurrentDate().getTime());
        selectUser(user, Params.userID);
        setOriginalValues();
        dialog.setVisible(true);
    }

    /**
     * For the parent's own use: the flag is set before dispose so windowClosed skips the
     * dialogClosed callback.
     */
    public void close() {
        closedByParent = true;
        if (chooseJob != null) {
            chooseJob.close();
        }
        if (dialog != null) {
            dialog.dispose();
        }
    }

    /**
     * The new mode is sent in the later callbacks but does not change the follow-up panel's
     * visibility.
     */
    public void setMode(byte mode) {
        this.mode = mode;
    }

    public void setRow(int rowId) {
        this.rowId = rowId;
    }

    /*-----------------------------------------------
    -- Getters: the task
    -----------------------------------------------*/
    public long getJobID() {
        return jobID;
    }

    public String getJobDetails() {
        return jobDetails;
    }

    public int getTaskType() {
        return taskType.getSelectedIndex();
    }

    public Calendar getTaskDate() {
        return getDate(taskDate);
    }

    public Calendar getTaskTime() {
        // Combines the date with the typed time; when the time does not parse it returns the date
        // at midnight, and it returns null when no date is set.
        return getDateTime(taskDate, taskTime);
    }

    public int getTaskDuration() {
        return getMinutes(taskDuration, taskDurationValues);
    }

    public String getUserID() {
        // Maps the shown name back to its ID through the parallel vectors; it returns "" for the
        // blank entry.
        return getUserID((String) user.getSelectedItem());
    }

    public String getUserName() {
        return (String) user.getSelectedItem();
    }

    public String getTaskNotes() {
        return taskNotes.getText();
    }

    public boolean getReminder() {
        return reminder.isSelected();
    }

    public int getReminderValue() {
        return getMinutes(reminderValue, reminderValues);
    }

    // A reminder that is moved or set again must be raised again
    public boolean getReminderDismissed() {
        // A reminder that is off keeps the stored flag. A reminder switched on in this dialog, or
        // one whose time before, date or start time changed, counts as not dismissed. For example,
        // a dismissed reminder on a task moved from 10:00 to 11:00 returns false, so the parent
        // raises it again.
        if (!reminder.isSelected()) return reminderDismissed;
        if (!originalReminder) return false;
        if (getReminderValue() != originalReminderValue) return false;
        if (!taskDate.getSelectedDateAsText().equals(originalTaskDate)) return false;
        if (!getTimeText(taskTime).equals(originalTaskTime)) return false;
        return reminderDismissed;
    }

    public boolean getClosed() {
        return closed.isSelected();
    }

    // The history as HTML; the parents add closed notes before its </body>
    public String getTaskNotesHistory() {
        return taskNotesHistory.getText();
    }

    /*-----------------------------------------------
    -- Getters: the follow-up task
    -----------------------------------------------*/
    public boolean getNewTask() {
        return newTask.isSelected();
    }

    public int getNewTaskType() {
        return newTaskType.getSelectedIndex();
    }

    public Calendar getNewTaskDate() {
        return getDate(newTaskDate);
    }

    /**
     * Follows the same rules as getTaskTime, using the follow-up date and time.
     */
    public Calendar getNewTaskTime() {
        return getDateTime(newTaskDate, newTaskTime);
    }

    public int getNewTaskDuration() {
        return getMinutes(newTaskDuration, newTaskDurationValues);
    }

    public String getNewUserID() {
        return getUserID((String) newUser.getSelectedItem());
    }

    public String getNewUserName() {
        return (String) newUser.getSelectedItem();
    }

    public String getNewTaskNotes() {
        return newTaskNotes.getText();
    }

    public boolean getNewReminder() {
        return newReminder.isSelected();
    }

    public int getNewReminderValue() {
        return getMinutes(newReminderValue, newReminderValues);
    }

    /*-----------------------------------------------
    -- Private utilities
    -----------------------------------------------*/
    private Calendar getDate(JDatePicker datePicker) {
        // Keeps only the day of the picked date, with the time set to midnight in a default-zone
        // Calendar; null when no date is picked.
        if (datePicker.getSelectedDate() == null) {
            return null;
        }
        Calendar date = Calendar.getInstance();
        date.setTime(datePicker.getSelectedDate());
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        return date;
    }

    private Calendar getDateTime(JDatePicker datePicker, JComboBox timeComboBox) {
        Calendar dateTime = getDate(datePicker);
        int[] time = parseTime(getTimeText(timeComboBox));
        if (dateTime == null || time == null) {
            return dateTime;
        }
        dateTime.set(Calendar.HOUR_OF_DAY, time[0]);
        dateTime.set(Calendar.MINUTE, time[1]);
        return dateTime;
    }

    private String getTimeText(JComboBox timeComboBox) {
        // For the editable combo, the editor's text is read so that a time typed but not yet
        // committed is seen. The selected item is used when that text is null, and "" is returned
        // when there is neither.
        Object item = timeComboBox.isEditable() ? timeComboBox.getEditor().getItem() : timeComboBox.getSelectedItem();
        if (item == null) {
            item = timeComboBox.getSelectedItem();
        }
        return (item == null) ? "" : item.toString().trim();
    }

    // Hours and minutes of a "hh:mm" time, null if it is not one
    private int[] parseTime(String text) {
        // A dot is accepted as the separator, so "9.30" gives {9, 30} and "9:5" gives {9, 5}.
        // ":30" and "9:" fail the position check. "24:00" fails the range check. "9:30:00" and
        // "ab:cd" fail to parse and give null.
        if (text == null) return null;
        text = text.trim().replace('.', ':');
        int i = text.indexOf(':');
        if (i <= 0 || i == text.length() - 1) return null;
        try {
            int hour = Integer.parseInt(text.substring(0, i));
            int minute = Integer.parseInt(text.substring(i + 1));
            if (hour < 0 || hour > 23 || minute < 0 || minute > 59) return null;
            return new int[] {hour, minute};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Replaces both the items and the values, so the combo and its vector start with the same
     * length and order.
     */
    private void fillMinutes(JComboBox comboBox, Vector<Integer> values, String[] names, int[] minutes) {
        comboBox.removeAllItems();
        values.removeAllElements();
        for (int i = 0; i < names.length; i++) {
            comboBox.addItem(names[i]);
            values.addElement(new Integer(minutes[i]));
        }
    }

    // Select the entry of the minutes given, adding it when it is not listed
    private void selectMinutes(JComboBox comboBox, Vector<Integer> values, int minutes) {
        // Matches by Integer value. An unlisted value is appended with a plain label, e.g. 20
        // becomes "20 minutes" at the end, and it stays in this combo for later uses of the
        // dialog.
        int i = values.indexOf(new Integer(minutes));
        if (i < 0) {
            comboBox.addItem(minutes + " minutes");
            values.addElement(new Integer(minutes));
            i = values.size() - 1;
        }
        comboBox.setSelectedIndex(i);
    }

    /**
     * Returns 0 when nothing is selected or the index has no paired value.
     */
    private int getMinutes(JComboBox comboBox, Vector<Integer> values) {
        int i = comboBox.getSelectedIndex();
        if (i < 0 || i >= values.size()) {
            return 0;
        }
        return values.elementAt(i).intValue();
    }

    /**
     * Returns early to no case. A non-empty ID missing from the list is added to both user combos
     * and the vectors, whichever combo is being set. It is labelled with the current user's name
     * when it is the logged-in user, otherwise with the ID itself. An empty or null ID selects the
     * blank entry.
     */
    private void selectUser(JComboBox comboBox, String userID) {
        if (userID == null) userID = "";
        userID = userID.trim();
        if (!userID.equals("") && userIDs.indexOf(userID) < 0) {
            // e.g. SYSTEM, when security is not in use
            String userName = userID;
            if (userID.equals(Params.userID) && Params.userName != null && !Params.userName.trim().equals("")) {
                userName = Params.userName.trim();
            }
            userIDs.addElement(userID);
            userNames.addElement(userName);
            user.addItem(userName);
            newUser.addItem(userName);
        }
        comboBox.setSelectedItem(getUserName(userID));
    }

    /**
     * The first match wins, and an unknown ID gives "".
     */
    private String getUserName(String userID) {
        String userName = "";
        if (userID == null) {
            userID = "";
        }
        int i = userIDs.indexOf(userID);
        if (i >= 0) {
            userName = userNames.elementAt(i);
        }
        return userName;
    }

    /**
     * With duplicate names, the first ID listed for that name is returned.
     */
    private String getUserID(String userName) {
        String userID = "";
        if (userName == null) {
            userName = "";
        }
        int i = userNames.indexOf(userName);
        if (i >= 0) {
            userID = userIDs.elementAt(i);
        }
        return userID;
    }

    /**
     * Rebuilds both user combos and the parallel vectors in the same order, with the blank entry
     * first so that index 0 always means no user. Users are sorted by name, and a user with no
     * name is listed under the ID.
     */
    private void getUsers() throws Exception {
        user.removeAllItems();
        newUser.removeAllItems();
        userIDs.removeAllElements();
        userNames.removeAllElements();
        user.addItem("");
        newUser.addItem("");
        userIDs.addElement("");
        userNames.addElement("");
        String query =
            " select UserID," +
            "\t UserName from" +
            "\t tblUser order by UserName";
        try {
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement3", query);
            while (resultSet.next()) {
                String
                    userID = trim(resultSet.getString(1)),
                    userName = trim(resultSet.getString(2));
                if (userName == null || userName.equals("")) {
                    userName = userID;
                }
                user.addItem(userName);
                newUser.addItem(userName);
                userIDs.addElement(userID);
                userNames.addElement(userName);
            }
            resultSet.close();
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Null-preserving trim, so the null checks on database values still work after trimming.
     */
    private String trim(String value) {
        return (value == null) ? null : value.trim();
    }

    /**
     * Routes the dialog's cancel() to cancelAction, so it asks about unsaved changes just as the
     * Cancel button does.
     */
    class MyEscapeDialog extends EscapeDialog {

        public MyEscapeDialog(Frame owner, String title, boolean modal) {
            super(owner, title, modal);
        }

        public void cancel() {
            cancelAction();
        }

    }

}

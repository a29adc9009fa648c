/*
 * Shows open tasks from a task database in a two-column Swing table, in one of two modes: a list
 * of the user's open tasks with add, delete and a live clock, or a reminder window for tasks whose
 * reminder time has come, with dismiss and snooze. The outer class builds the frame and handles
 * user actions. The inner MyTasksModel runs the queries, keeps a display row and a parallel hidden
 * key row for each task, and writes inserts, updates, deletes, dismissals and snoozes through one
 * shared Statement. In list mode a background thread wakes about once a second, updates the clock
 * and, on the event thread, asks the model whether a fresh query would give different rows,
 * reloading only then. Edits made in the TaskDetails dialog come back through saveDetails, which
 * rewrites the model row, saves every modified row, commits and reloads.
 */
package com.welrira.customworld;

import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Construct with a mode, then call show(). The constructor opens this window's own connection and
 * statement and lays out the frame, but loads no rows; rows are loaded only when find() runs, from
 * show() or from refresh().
 */
class MyTasks {

    /**
     * The mode is fixed at construction. LIST adds the add/delete bar, the clock and the refresh
     * thread. REMINDER adds dismiss and snooze, and getQuery limits the rows to due, undismissed
     * reminders.
     */
    public static final byte mode_LIST = 0;
    public static final byte mode_REMINDER = 1;
    /**
     * Passed to taskDetail and to TaskDetails. VIEW_TASK opens an existing row, and CREATE_TASK
     * makes saveDetails insert a new row.
     */
    public static final byte VIEW_TASK = 0;
    public static final byte CREATE_TASK = 1;
    /**
     * Parallel to snoozeReminderMinutes: the combo box index picks the minutes, so both arrays
     * must keep the same length (25) and order. Index 0 (-5) and index 1 (0) are treated by
     * MyTasksModel.snooze as times relative to the task start, and the rest as offsets from now.
     */
    public static final String snoozeReminderNames [] = {"5 minutes before start","0 minutes before start","5 minutes","10 minutes","15 minutes","30 minutes","1 hour","2 hours","3 hours","4 hours","5 hours","6 hours","7 hours","8 hours","9 hours","10 hours","11 hours","0.5 days","18 hours","1 day","2 days","3 days","4 days","1 week","2 weeks"};
    /**
     * Worked values: index 7 ("2 hours") is 60*2 = 120, index 18 ("18 hours") is 1080, and index
     * 24 ("2 weeks") is 60*24*14 = 20160 minutes.
     */
    public static final int snoozeReminderMinutes [] = {-5,0,5,10,15,30,60,60*2,60*3,60*4,60*5,60*6,60*7,60*8,60*9,60*10,60*11,60*12,60*18,60*24,60*24*2,60*24*3,60*24*4,60*24*7,60*24*14};

    private byte mode;
    private JFrame frame = new JFrame();
    private MyTasksModel myTasksModel = new MyTasksModel();
    private JTable myTasksTable = new JTable(myTasksModel);
    private JScrollPane myTasksTableScrollPane = new JScrollPane(myTasksTable);
    /**
     * Kept up to date by the table's selection listener. The value is -1 when the selection is
     * empty, because getMinSelectionIndex returns -1 then, and taskDetail rejects that value for
     * viewing.
     */
    private int selectedRow = 0;
    /**
     * Holds the row that was selected before the latest selection event. The Enter-key handlers
     * read it instead of selectedRow.
     */
    private int previousSelectedRow = 0;
    /**
     * The one TaskDetails dialog this window has open. taskDetail closes the old one before making
     * a new one, and saveDetails reads the edited values back from it.
     */
    private TaskDetails details;
    /**
     * Created only in list mode, when the window first opens. It stays null in reminder mode,
     * which is why windowClosing checks for null before cancelling.
     */
    private RefreshThread refreshThread;
    /**
     * Formats the clock and task times as the full weekday name, a two-digit day, the full month
     * name, a four-digit year and a 12-hour time with AM/PM.
     */
    private SimpleDateFormat currentDateTimeFormat = new SimpleDateFormat("EEEE, dd MMMM yyyy h:mm a");
    private JLabel currentDateTime = new JLabel("");
    private JButton dismissButton = new JButton("Dismiss");
    private JButton dismissAllButton = new JButton("Dismiss All");
    private JButton openTaskButton = new JButton("Open Task");
    private JComboBox snoozeReminder = new JComboBox(snoozeReminderNames);
    private JButton snoozeReminderButton = new JButton("Snooze");

    /**
     * Every MyTasksModel query, update, commit and rollback goes through this one connection and
     * statement. Each result set is read to the end and closed before the statement runs again,
     * because JDBC closes a statement's open ResultSet when that statement executes another query.
     */
    private Connection taskdb;
    private Statement taskdb_statement;

    MyTasks(byte mode) {
        this.mode = mode;

        try {
            // The connection settings come from Params. If the connection fails, the error is
            // shown and the constructor returns before any listener, title or content is added to
            // the frame.
            taskdb = DatabaseManager.getDBConnection(Params.db_url, Params.db_username, Params.db_password);
            taskdb_statement = DatabaseManager.getDBStatement(taskdb);
        } catch(SQLException ex) {
            // An SQL failure is reported with its message, SQLState and vendor error code. Any
            // other failure is reported with its message only.
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
            return;
        } catch(Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Starting the refresh thread on windowOpened, not in the constructor, keeps it from
        // polling before the frame is first shown.
        frame.addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                startRefreshThread();
            }
            // The thread is cancelled first, so its next tick cannot requery while the reminders
            // are being dismissed.
            public void windowClosing(WindowEvent e) {
                if(refreshThread != null) {
                    refreshThread.cancel();
                }

                try {
                    // In reminder mode, closing the window marks every listed reminder dismissed,
                    // the same as Dismiss All. In list mode dismissAll returns at once.
                    dismissAll();

                } catch(Exception ex) {
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }

        });

        if(mode == mode_LIST) {
            frame.setTitle("My Tasks");
        }

        if(mode == mode_REMINDER) {
            frame.setTitle("Reminder");
        }

        frame.setIconImage(Images.iconImage);

        frame.getContentPane().add(getPanel(), BorderLayout.CENTER);
        // pack() sets the real frame size. The code below changes only a copy that is used to work
        // out where to centre the frame.
        frame.pack();

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        Dimension frameSize = frame.getPreferredSize();

        // For centring only, a frame taller than the screen counts as half the screen height. With
        // a 1080-pixel screen and a 1200-pixel frame the height used is 540, so y = (1080 - 540) /
        // 2 = 270.
        if (frameSize.height > screenSize.height) {
            frameSize.height = screenSize.height/2;
        }

        if (frameSize.width > screenSize.width) {
            frameSize.width = screenSize.width;
        }

        // Centres the frame on the primary screen. Too-wide frames are clamped to the screen width
        // first, so x never goes negative.
        frame.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
    }

    /**
     * Rows are loaded before the frame is made visible, so the first paint already shows the tasks
     * and the first row is selected.
     */
    public void show() {
        find();
        frame.setVisible(true);
    }

    public void requestFocus() {
        frame.toFront();
        frame.requestFocus();
    }

    /**
     * With forceRefresh false, the model first runs the comparison query and returns early when
     * nothing shown would change. A forced refresh always reloads. Any failure is shown in a
     * dialog, not thrown, so the refresh thread keeps running.
     */
    public synchronized void refresh(boolean forceRefresh) {
        try {
            if(!forceRefresh) {
                if(!checkChanges()) {
                    return;
                }
            }

            find();

            if(mode == mode_REMINDER) {
                // In reminder mode the title follows the row count: 0 rows hides the window, 1 row
                // gives "1 Reminder", and 3 rows give "3 Reminders".
                if(getNumberOfTasks() < 1) {
                    frame.setVisible(false);

                } else if(getNumberOfTasks() == 1) {
                     frame.setTitle("1 Reminder");

                } else {
                     frame.setTitle(getNumberOfTasks() + " Reminders");
                }
            }

        } catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    public int getNumberOfTasks() {
        return myTasksModel.getRowCount();
    }

    /**
     * This is synchronized on the window, like refresh and find, so the timer's check cannot run
     * at the same time as a button-driven reload.
     */
    public synchronized boolean checkChanges() throws Exception {
        return myTasksModel.checkChanges();
    }

    public boolean isVisible() {
        return frame.isVisible();
    }

    /**
     * Called from windowOpened. Each call in list mode makes a new thread, so it relies on the
     * window being opened only once.
     */
    private void startRefreshThread() {
        if(mode == mode_LIST) {
            refreshThread = new RefreshThread();
            refreshThread.start();
        }
    }

    /**
     * Dismissing is meaningful only for reminders. In list mode these calls do nothing, even
     * though the window-closing handler always calls dismissAll.
     */
    private void dismissAll() throws Exception {
        if(mode == mode_LIST) {
            return;
        }

        myTasksModel.dismissAll();
    }

    private void dismiss() throws Exception {
        if(mode == mode_LIST) {
            return;
        }

        // Uses the row from the last selection event. With no selection that is -1, so the model's
        // key lookup throws, and the button handler reports the error.
        myTasksModel.dismiss(selectedRow);
    }

    private void snooze() throws Exception {
        if(mode == mode_LIST) {
            return;
        }

        // The combo box is not editable and starts on its first item, so getSelectedIndex gives 0
        // to 24. Choosing "2 hours" (index 7) passes 120 minutes to the model.
        int snoozeReminderMinutes = MyTasks.snoozeReminderMinutes[snoozeReminder.getSelectedIndex()];

        myTasksModel.snooze(selectedRow, snoozeReminderMinutes);
    }

    private JPanel getPanel() {
        JPanel panel = new JPanel();

        // resultsTable must run before the scroll pane is added. It sets the table's preferred
        // viewport size, which the later pack() uses.
        resultsTable();

        panel.setLayout(new BorderLayout(0,5));
        if(mode == mode_LIST) {
            panel.add(controlPanel(), BorderLayout.NORTH);
        }
        panel.add(myTasksTableScrollPane, BorderLayout.CENTER);
        panel.add(actionPanel(), BorderLayout.SOUTH);
        panel.setBorder(new EmptyBorder(5,5,5,5));

        return panel;
    }

    private JPanel controlPanel() {
        // The add button opens an empty task dialog. The row is inserted only when that dialog
        // saves, through saveDetails.
        JButton add = new JButton(Images.addIcon);
        add.setToolTipText("Add record");
        add.setPreferredSize(new Dimension(22,22));
        add.setMaximumSize(new Dimension(22,22));
        add.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                add();
            }
        });

        JButton delete = new JButton(Images.deleteIcon);
        delete.setToolTipText("Delete record");
        delete.setPreferredSize(new Dimension(22,22));
        delete.setMaximumSize(new Dimension(22,22));
        delete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // A single commit covers every row deleted in one click. If any delete fails, the
                // rollback undoes the database side and the message is shown.
                try {
                    delete();
                    taskdb.commit();

                } catch(Exception ex) {
                    try {
                        taskdb.rollback();
                    } catch(SQLException e) {
                    }
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        try {
            // Gives the clock label its first text before the refresh thread takes over. If
            // getting the current time fails, the label is left empty.
            currentDateTime.setText(currentDateTimeFormat.format(Params.getCurrentTime().getTime()));
        } catch(Exception ex) {
        }

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        buttonPanel.add(add);
        buttonPanel.add(delete);

        JPanel datePanel = new JPanel();
        datePanel.setLayout(new FlowLayout(FlowLayout.RIGHT,10,0));
        datePanel.add(currentDateTime);

        JPanel controlPanel = new JPanel();
        // GridLayout(0, 2) splits the bar into two equal halves: the buttons on the left and the
        // clock right-aligned on the right.
        controlPanel.setLayout(new GridLayout(0,2,0,0));
        controlPanel.add(buttonPanel);
        controlPanel.add(datePanel);

        return controlPanel;
    }

    private JPanel actionPanel() {
        JPanel actionPanel = new JPanel();

        openTaskButton.setMnemonic('O');
        openTaskButton.setToolTipText("Open the selected task");
        // Keeps the button's natural width but fixes its height at 21 pixels, to match the other
        // action buttons and the combo box.
        openTaskButton.setPreferredSize(new Dimension((int)openTaskButton.getPreferredSize().getWidth(),21));
        openTaskButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                taskDetail(VIEW_TASK, selectedRow);
            }
        });

        if(mode == mode_REMINDER) {
            dismissButton.setMnemonic('D');
            dismissButton.setToolTipText("Dismiss the selected task reminder");
            dismissButton.setPreferredSize(new Dimension((int)dismissButton.getPreferredSize().getWidth(),21));
            dismissButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    try {
                        dismiss();
                        // A forced refresh reloads from the database. Without it the dismissed row
                        // would stay on screen, because the reminder query no longer returns it.
                        // When no reminders are left, refresh hides the window.
                        refresh(true);

                    } catch(Exception ex) {
                        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            });

            dismissAllButton.setMnemonic('A');
            dismissAllButton.setToolTipText("Dismiss all task reminders");
            dismissAllButton.setPreferredSize(new Dimension((int)dismissAllButton.getPreferredSize().getWidth(),21));
            dismissAllButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    try {
                        dismissAll();
                        refresh(true);

                    } catch(Exception ex) {
                        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            });

            snoozeReminderButton.setMnemonic('S');
            snoozeReminderButton.setPreferredSize(new Dimension((int)dismissButton.getPreferredSize().getWidth(),21));
            snoozeReminderButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    try {
                        snooze();
                        refresh(true);

                    } catch(Exception ex) {
                        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            });

            // A non-editable combo box lets the user pick only the listed snooze lengths, so its
            // index always maps into snoozeReminderMinutes.
            snoozeReminder.setEditable(false);
            snoozeReminder.setBackground(Color.white);
            snoozeReminder.setFont(snoozeReminder.getFont().deriveFont(Font.PLAIN));
            snoozeReminder.setPreferredSize(new Dimension(280,21));

            JLabel snoozeLabel = new JLabel("Click Snooze to be reminded again in:");
            snoozeLabel.setFont(snoozeLabel.getFont().deriveFont((float)11));

            JPanel leftPanel = new JPanel();
            leftPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
            leftPanel.add(dismissAllButton);

            JPanel rightPanel = new JPanel();
            rightPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,0,0));
            rightPanel.add(openTaskButton);
            rightPanel.add(new JLabel("  "));
            rightPanel.add(dismissButton);

            JPanel topPanel = new JPanel();
            topPanel.setLayout(new GridLayout(0,2,0,5));
            topPanel.add(leftPanel);
            topPanel.add(rightPanel);

            JPanel snoozeLabelPanel = new JPanel();
            snoozeLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
            snoozeLabelPanel.add(snoozeLabel);

            JPanel snoozePanel = new JPanel();
            snoozePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
            snoozePanel.add(snoozeReminder);
            snoozePanel.add(new JLabel("  "));
            snoozePanel.add(snoozeReminderButton);

            // Stacks three lines vertically with small struts between them: Dismiss All, Open Task
            // and Dismiss on top; the snooze label in the middle; the combo box and Snooze button
            // at the bottom.
            Box actionBox = Box.createVerticalBox();
            actionBox.add(topPanel);
            actionBox.add(Box.createVerticalStrut(5));
            actionBox.add(snoozeLabelPanel);
            actionBox.add(Box.createVerticalStrut(2));
            actionBox.add(snoozePanel);

            actionPanel.add(actionBox);

        } else {
            // In list mode only Open Task is shown. It is pinned to the right edge through
            // BorderLayout.EAST, with an empty label on the west side.
            JPanel leftPanel = new JPanel();
            leftPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
            leftPanel.add(new JLabel(""));

            JPanel rightPanel = new JPanel();
            rightPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
            rightPanel.add(openTaskButton);

            actionPanel.setLayout(new BorderLayout());
            actionPanel.add(leftPanel, BorderLayout.WEST);
            actionPanel.add(rightPanel, BorderLayout.EAST);
        }

        return actionPanel;
    }

    private void resultsTable() {
        myTasksTableScrollPane.getViewport().setBackground(Color.white);
        // The 350-pixel width matches the two preferred column widths, 130 + 220, set in
        // setColumnSizes.
        myTasksTable.setPreferredScrollableViewportSize(new Dimension(350, 220));

        setColumnSizes();
        setColumnCells();

        myTasksTable.setShowHorizontalLines(false);
        // Rows are four default rows high, so the multi-line description (time, then type and
        // customer, then address) fits without scrolling inside the cell.
        myTasksTable.setRowHeight(myTasksTable.getRowHeight()*4);
        myTasksTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Saves the old value before overwriting it, so the Enter-key handlers can still
                // find the row that was selected when the key was pressed.
                previousSelectedRow = selectedRow;
                selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
            }
        });
        myTasksTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // A double-click opens the row from the current selection, which the first click
                // has already set.
                if(e.getClickCount() == 2) {
                    taskDetail(VIEW_TASK, selectedRow);
                }
            }
        });
        myTasksTable.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent ke) {
                if(ke.getKeyChar() == '\n') {
                    // this event is fired before the selection event, so use
                    // previousSelectedRow for selectedRow.
                    taskDetail(VIEW_TASK, previousSelectedRow);
                }
            }
        });
    }

    /**
     * Widths have to be set again after each null table-change event from the model, because
     * JTable then rebuilds its columns and drops the earlier settings.
     */
    private void setColumnSizes() {
        TableColumn column = null;

        column = myTasksTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(130);
        column = myTasksTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(220);
    }

    /**
     * Called after each model reload for the same reason as setColumnSizes: rebuilt columns lose
     * their renderers and editors. The header renderer is shared, so its settings survive the
     * rebuild.
     */
    private void setColumnCells() {
        // Set up the header renderer and the renderers and editors for the cells
        TableCellRenderer headerRenderer = myTasksTable.getTableHeader().getDefaultRenderer();

        // The header is changed only when the look and feel supplies a DefaultTableCellRenderer.
        // Other header renderers are left as they are.
        if(headerRenderer instanceof DefaultTableCellRenderer) {
            if(mode == mode_LIST) {
                ((DefaultTableCellRenderer)headerRenderer).setToolTipText("My Tasks");
            }

            if(mode == mode_REMINDER) {
                ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Task Reminders");
            }

            ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
        }

        // Each column gets its own renderer and editor with a tooltip. The editors get the same
        // double-click and Enter handlers as the table, so opening a task also works while a cell
        // is being edited.
        MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer(false, false);
        multiLineRenderer.setToolTipText("Task is due in");
        myTasksTable.getColumnModel().getColumn(0).setCellRenderer(multiLineRenderer);
        MultiLineCellEditor editor = new MultiLineCellEditor(frame, "Task Due In", false, false);
        editor.setFont(editor.getFont().deriveFont((float)11));
        editor.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if(e.getClickCount() == 2) {
                    taskDetail(VIEW_TASK, selectedRow);
                }
            }
        });
        editor.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent ke) {
                if(ke.getKeyChar() == '\n') {
                    // this event is fired before the selection event, so use
                    // previousSelectedRow for selectedRow.
                    taskDetail(VIEW_TASK, previousSelectedRow);
                }
            }
        });
        myTasksTable.getColumnModel().getColumn(0).setCellEditor(editor);

        multiLineRenderer = new MultiLineCellRenderer(false, false);
        multiLineRenderer.setToolTipText("Task");
        myTasksTable.getColumnModel().getColumn(1).setCellRenderer(multiLineRenderer);
        editor = new MultiLineCellEditor(frame, "Task", false, false);
        editor.setFont(editor.getFont().deriveFont((float)11));
        editor.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if(e.getClickCount() == 2) {
                    taskDetail(VIEW_TASK, selectedRow);
                }
            }
        });
        editor.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent ke) {
                if(ke.getKeyChar() == '\n') {
                    // this event is fired before the selection event, so use
                    // previousSelectedRow for selectedRow.
                    taskDetail(VIEW_TASK, previousSelectedRow);
                }
            }
        });
        myTasksTable.getColumnModel().getColumn(1).setCellEditor(editor);
    }

    /**
     * For VIEW_TASK, an out-of-range row is ignored; for example, -1 after the selection is
     * cleared, or any row once the table is empty. CREATE_TASK goes on with the given row, which
     * is used only to reselect it.
     */
    private void taskDetail(byte taskMode, int rowId) {
        if(taskMode == VIEW_TASK && (rowId < 0 || rowId >= myTasksModel.getRowCount())) {
            return;
        }

        LightDateField taskDate = new LightDateField();
        LightDateTimeField taskTime = new LightDateTimeField();
        // The date and time fields exist only to convert the model's stored text into the values
        // the dialog is given. The time field is set to show only its time part.
        taskDate.setDisplayFormat(Params.dateFormat,
                                  Params.dateDelimiter,
                                  Params.dateDBFormat);
        taskTime.setDisplayFormat(Params.dateTimeFormat,
                                  Params.dateDelimiter,
                                  Params.timeDelimiter,
                                  Params.dateTimeDBFormat);
        taskTime.setShowDatePart(false);

        // Only one details dialog is kept open, so opening another task closes the first.
        if(details != null) {
            details.close();
        }

        // Moves the highlight to the row being opened, which matters for the Enter path, where the
        // row comes from previousSelectedRow.
        if(myTasksModel.getRowCount() > 0) {
            myTasksTable.clearSelection();
            myTasksTable.addRowSelectionInterval(rowId, rowId);
        }

        // A wait cursor is shown on both the frame and the table while the dialog is built. It is
        // reset to the default at the end.
        frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        myTasksTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        if(taskMode == VIEW_TASK) {
            // The key row layout: 0 task ID, 1 job ID, 2 job details text, 3 date text, 4
            // time-only text, 5 task type, 6 duration, 7 user ID, 8 notes, 9 closed, 10 reminder
            // on, 11 reminder minutes, 12 dismissed, 13 notes history. Key 0 is not needed to
            // view.
            long   jobID = ((Long)myTasksModel.getKeyValueAt(rowId,1)).longValue();
            String jobDetails = (String)myTasksModel.getKeyValueAt(rowId,2);

            try {
                taskDate.setDate((String)myTasksModel.getKeyValueAt(rowId,3));
            } catch(Exception e) {
            };

            try {
                // The stored time text has no date part, so it is joined to the date text to form
                // a full date-time. A parse failure is ignored and the field keeps what it had.
                taskTime.setDateTime(taskDate.getText() + " " + (String)myTasksModel.getKeyValueAt(rowId,4));
            } catch(Exception e) {
            };

            int taskType = ((Integer)myTasksModel.getKeyValueAt(rowId,5)).intValue();
            int taskDuration = ((Integer)myTasksModel.getKeyValueAt(rowId,6)).intValue();
            String userID = (String)myTasksModel.getKeyValueAt(rowId,7);
            String taskNotes = (String)myTasksModel.getKeyValueAt(rowId,8);
            boolean closed = ((Boolean)myTasksModel.getKeyValueAt(rowId,9)).booleanValue();
            boolean reminder = ((Boolean)myTasksModel.getKeyValueAt(rowId,10)).booleanValue();
            int reminderValue = ((Integer)myTasksModel.getKeyValueAt(rowId,11)).intValue();
            boolean reminderDismissed = ((Boolean)myTasksModel.getKeyValueAt(rowId,12)).booleanValue();
            String taskNotesHistory = (String)myTasksModel.getKeyValueAt(rowId,13);

            if(mode == mode_REMINDER) {
                // On Reminder this should always be true
                reminderDismissed = true;
            }

            // The dialog is given this window, the mode and the row index. saveDetails later reads
            // the edited values from the same dialog object.
            details = new TaskDetails(this, taskMode, rowId, frame);
            details.viewDetails(jobID,
                                jobDetails,
                                taskType,
                                taskDate.getDate(),
                                taskTime.getDateTime(),
                                taskDuration,
                                userID,
                                taskNotes,
                                reminder,
                                reminderValue,
                                reminderDismissed,
                                closed,
                                taskNotesHistory);

        } else if(taskMode == CREATE_TASK) {
            details = new TaskDetails(this, taskMode, rowId, frame);
            details.addDetails();
        }

        frame.setCursor(Cursor.getDefaultCursor());
        myTasksTable.setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Both parameters are ignored; closing the dialog only gives focus back to this window.
     */
    public void dialogClosed(Byte taskModeParam, Integer rowParam) {
        frame.requestFocus();
    }

    /**
     * The public entry unboxes the mode and row and shows any failure on this window, so the
     * caller receives no exception.
     */
    public void saveDetails(Byte taskModeParam, Integer rowParam) {
        byte taskMode = taskModeParam.byteValue();
        int row = rowParam.intValue();

        try {
            saveDetails(taskMode, row);

        } catch (Exception ex) {
            JOptionPane.showMessageDialog(frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Reads the dialog, looks up the job's reference, customer and address to rebuild the
     * description, and writes the task into the model. For CREATE_TASK it inserts a new row;
     * otherwise it overwrites the given row. A follow-up task from the dialog adds a second row.
     * It then redraws, saves every modified row, commits and reloads.
     */
    private void saveDetails(byte taskMode, int row) throws Exception {
        frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        myTasksTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        LightDateField taskDate = new LightDateField();
        LightDateTimeField taskTime = new LightDateTimeField();
        taskDate.setDisplayFormat(Params.dateFormat,
                                  Params.dateDelimiter,
                                  Params.dateDBFormat);
        taskTime.setDisplayFormat(Params.dateTimeFormat,
                                  Params.dateDelimiter,
                                  Params.timeDelimiter,
                                  Params.dateTimeDBFormat);
        taskTime.setShowDatePart(false);

        long jobID = details.getJobID();
        String jobDetails = details.getJobDetails();
        int taskType = details.getTaskType();
        taskDate.setDate(details.getTaskDate());
        taskTime.setDateTime(details.getTaskTime());
        int taskDuration = details.getTaskDuration();
        String userID = details.getUserID();
        String userName = details.getUserName();
        String taskNotes = details.getTaskNotes();
        boolean reminder = details.getReminder();
        int reminderValue = details.getReminderValue();
        boolean reminderDismissed = details.getReminderDismissed();
        boolean closed = details.getClosed();
        String taskNotesHistory = details.getTaskNotesHistory();

        String jobReference = "";
        String salutation;
        String forenames;
        String surname;
        String addressLine1;
        String addressLine2;
        String addressLine3;
        String addressTown;
        String addressCounty;
        String addressPostcode;
        String addressCountry;
        String customerName = "";
        String jobAddress = "";
        String query;

        // The job ID is numeric and is joined straight into the SQL. Left joins keep the job row
        // even when it has no customer or address.
        query = " select tblJob.Reference," +
                "        tblCustomer.Salutation," +
                "\t tblCustomer.Forenames," +
                "\t tblCustomer.Surname," +
                "        tblAddress.Line1," +
                "        tblAddress.Line2," +
                "        tblAddress.Line3," +
                "        tblAddress.Town," +
                "        tblAddress.County," +
                "        tblAddress.Postcode," +
                "        tblAddress.Country" +
                " from   (tblJob left join tblCustomer on" +
                "     tblCustomer.ID = tblJob.CustomerID) left join tblAddress on" +
                "     tblAddress.ID = tblJob.AddressID" +
                " where  tblJob.ID = " + jobID;

        try {
            // This lookup goes through DatabaseManager's "db_statement", not this window's
            // taskdb_statement.
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

            // When no job matches, the reference stays "", and the customer name and address stay
            // empty strings.
            if(resultSet.next()) {
                jobReference = resultSet.getString(1);
                salutation = resultSet.getString(2);
                forenames = resultSet.getString(3);
                surname = resultSet.getString(4);
                addressLine1 = resultSet.getString(5);
                addressLine2 = resultSet.getString(6);
                addressLine3 = resultSet.getString(7);
                addressTown = resultSet.getString(8);
                addressCounty = resultSet.getString(9);
                addressPostcode = resultSet.getString(10);
                addressCountry = resultSet.getString(11);

                if(jobReference != null) { jobReference = jobReference.trim(); }
                if(salutation != null) { salutation = salutation.trim(); }
                if(forenames != null) { forenames = forenames.trim(); }
                if(surname != null) { surname = surname.trim(); }
                // Address parts are trimmed only when they are non-empty. A null is passed on as
                // null to Params.formatAddress.
                if(addressLine1 != null && !addressLine1.equals("")) { addressLine1 = addressLine1.trim(); }
                if(addressLine2 != null && !addressLine2.equals("")) { addressLine2 = addressLine2.trim(); }
                if(addressLine3 != null && !addressLine3.equals("")) { addressLine3 = addressLine3.trim(); }
                if(addressTown != null && !addressTown.equals("")) { addressTown = addressTown.trim(); }
                if(addressCounty != null && !addressCounty.equals("")) { addressCounty = addressCounty.trim(); }
                if(addressPostcode != null && !addressPostcode.equals("")) { addressPostcode = addressPostcode.trim(); }
                if(addressCountry != null && !addressCountry.equals("")) { addressCountry = addressCountry.trim(); }

                customerName = Params.formatName(salutation, forenames, surname);
                jobAddress = Params.formatAddress(addressLine1, addressLine2, addressLine3, addressTown, addressCounty, addressPostcode, addressCountry);
            }

            resultSet.close();

        } catch(Exception ex) {
            throw ex;
        }

        SimpleDateFormat taskDateTime = new SimpleDateFormat("EEEE, dd MMMM yyyy h:mm a");
        // The description has three lines: the formatted task date-time; the type name, taken from
        // TaskDetails.taskTypes by index, followed by the customer name; and the address. taskType
        // must be a valid index into that array.
        String taskDescription = taskDateTime.format(taskTime.getDateTime().getTime()) + "\n" + TaskDetails.taskTypes[taskType] + " " + customerName;

        // The reference is added in brackets after the name only when it is non-empty, for example
        // " (CRN: " + reference + ")".
        if(jobReference != null && !jobReference.equals("")) {
            taskDescription += " (CRN: " + jobReference + ")";
        }

        taskDescription += "\n" + jobAddress;

        int rowId = 0;

        // A created task goes just below the selected row, or at the top when nothing is selected.
        // With row 2 selected, the new row is inserted at index 3.
        if(taskMode == CREATE_TASK) {
            if(myTasksTable.getSelectedRowCount() > 0) {
                rowId = myTasksTable.getSelectedRow();
                rowId++;
            }

            myTasksModel.addRow(rowId);

        } else {
            rowId = row;
        }

        // setValueAt records the row in modifiedRows, so save() writes it; setKeyValueAt does not.
        // Only the description column is set, so the due text stays as it was (null for a new row)
        // until the reload at the end.
        myTasksModel.setValueAt(taskDescription, rowId, 1);
        // Key 0, the task ID, is left alone. It is null for a new row, which makes save() insert
        // the row and assign it an ID.
        myTasksModel.setKeyValueAt(new Long(jobID), rowId, 1);
        myTasksModel.setKeyValueAt(jobDetails, rowId, 2);
        myTasksModel.setKeyValueAt(taskDate.getText(), rowId, 3);
        myTasksModel.setKeyValueAt(taskTime.getText(), rowId, 4);
        myTasksModel.setKeyValueAt(new Integer(taskType), rowId, 5);
        myTasksModel.setKeyValueAt(new Integer(taskDuration), rowId, 6);
        myTasksModel.setKeyValueAt(userID, rowId, 7);
        myTasksModel.setKeyValueAt(taskNotes, rowId, 8);
        myTasksModel.setKeyValueAt(new Boolean(closed), rowId, 9);
        myTasksModel.setKeyValueAt(new Boolean(reminder), rowId, 10);
        myTasksModel.setKeyValueAt(new Integer(reminderValue), rowId, 11);
        myTasksModel.setKeyValueAt(new Boolean(reminderDismissed), rowId, 12);
        myTasksModel.setKeyValueAt(taskNotesHistory, rowId, 13);

        // When the dialog produced a follow-up task, a history entry with the old date, time, user
        // and notes is spliced in just before the first "</body>". If there is no such tag, the
        // history is left unchanged.
        if(details.getNewTask()) {
            if(taskNotesHistory != null) {
                int idx = taskNotesHistory.indexOf("</body>");

                if(idx >= 0) {
                    String str1 = taskNotesHistory.substring(0,idx-1);
                    String str2 = taskNotesHistory.substring(idx);
                    taskNotesHistory = str1 +
                                       taskDate.getText() + " " + taskTime.getText() + " " + userName + "<br>" +
                                       taskNotes + "<br>" +
                                       "<hr><br>" +
                                       str2;
                }
            }

            // The follow-up takes its type, date, time, duration, user, notes and reminder from
            // the dialog's new values. It keeps the job, customer, address and closed flag of the
            // task just saved.
            taskType = details.getNewTaskType();
            taskDate.setDate(details.getNewTaskDate());
            taskTime.setDateTime(details.getNewTaskTime());
            taskDuration = details.getNewTaskDuration();
            userID = details.getNewUserID();
            userName = details.getNewUserName();
            taskNotes = details.getNewTaskNotes();
            reminder = details.getNewReminder();
            reminderValue = details.getNewReminderValue();

            taskDescription = taskDateTime.format(taskTime.getDateTime().getTime()) + "\n" + TaskDetails.taskTypes[taskType] + " " + customerName;

            if(jobReference != null && !jobReference.equals("")) {
                taskDescription += " (CRN: " + jobReference + ")";
            }

            taskDescription += "\n" + jobAddress;

            // If no row is selected here, rowId keeps the index used above, so the follow-up row
            // is inserted at that index and the saved row moves down one.
            if(myTasksTable.getSelectedRowCount() > 0) {
                rowId = myTasksTable.getSelectedRow();
                rowId++;
            }

            myTasksModel.addRow(rowId);
            myTasksModel.setValueAt(taskDescription, rowId, 1);
            myTasksModel.setKeyValueAt(new Long(jobID), rowId, 1);
            myTasksModel.setKeyValueAt(jobDetails, rowId, 2);
            myTasksModel.setKeyValueAt(taskDate.getText(), rowId, 3);
            myTasksModel.setKeyValueAt(taskTime.getText(), rowId, 4);
            myTasksModel.setKeyValueAt(new Integer(taskType), rowId, 5);
            myTasksModel.setKeyValueAt(new Integer(taskDuration), rowId, 6);
            myTasksModel.setKeyValueAt(userID, rowId, 7);
            myTasksModel.setKeyValueAt(taskNotes, rowId, 8);
            myTasksModel.setKeyValueAt(new Boolean(closed), rowId, 9);
            myTasksModel.setKeyValueAt(new Boolean(reminder), rowId, 10);
            myTasksModel.setKeyValueAt(new Integer(reminderValue), rowId, 11);
            // The follow-up's reminder always starts not dismissed, whatever the saved task had.
            myTasksModel.setKeyValueAt(new Boolean(false), rowId, 12);
            myTasksModel.setKeyValueAt(taskNotesHistory, rowId, 13);
        }

        // A null event makes JTable rebuild its columns and clear the selection. That is why the
        // column settings are applied again and the row is selected again afterwards.
        myTasksModel.fireTableChanged(null);
        setColumnSizes();
        setColumnCells();
        frame.setCursor(Cursor.getDefaultCursor());
        myTasksTable.setCursor(Cursor.getDefaultCursor());
        myTasksTable.addRowSelectionInterval(rowId, rowId);

        // Scrolling is needed only when a row was inserted, because an edited row is already where
        // the user left it.
        if(taskMode == CREATE_TASK || details.getNewTask()) {
            scrollRowToVisible(rowId);
        }

        // Points the open dialog at the saved row as an existing task at its current index.
        details.setMode(VIEW_TASK);
        details.setRow(rowId);

        try {
            // Writes every modified row, then commits once. On failure the transaction is rolled
            // back and the exception goes to the public wrapper, which shows it.
            save();
            taskdb.commit();

        } catch(Exception ex) {
            try {
                taskdb.rollback();
            } catch(SQLException e) {
            }
            throw ex;
        }

        // The forced reload replaces the model with fresh rows from the database. This also fills
        // in due texts and drops the modified-row list.
        refresh(true);
    }

    /**
     * Places the top-left corner of the row's first cell at the top of the viewport, so the row
     * ends up at the top of the visible area.
     */
    private void scrollRowToVisible(int row) {
        JViewport viewport = myTasksTableScrollPane.getViewport();
        Rectangle rect = myTasksTable.getCellRect(row, 0, true);
        viewport.setViewPosition(rect.getLocation());
        frame.repaint();
    }

    public void clearFilter() {
    }

    /**
     * Clearing fires a null table event, so the column widths and cells are applied again after
     * it.
     */
    public void clear() {
      myTasksModel.clear();
      setColumnSizes();
      setColumnCells();
    }

    /**
     * Reloads the rows, shows any query error in a dialog, and selects the first row when there is
     * one. Selecting it updates selectedRow through the listener, so Open Task and the reminder
     * actions work on row 0 straight away.
     */
    public synchronized void find() {
        frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        myTasksTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            myTasksModel.executeQuery();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }

        setColumnSizes();
        setColumnCells();

        // When the query returns nothing, the model is reset to empty vectors and the columns are
        // set up again for the empty table.
        if(myTasksModel.getRowCount() < 1) {
            myTasksModel.clear();
            myTasksModel.clear();
            setColumnSizes();
            setColumnCells();
        } else {
            myTasksTable.addRowSelectionInterval(0,0);
        }

        frame.setCursor(Cursor.getDefaultCursor());
        myTasksTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
    }

    public void add() {
        // Closing the old dialog first leaves only the new create dialog open.
        if(details != null) {
            details.close();
        }

        taskDetail(CREATE_TASK, selectedRow);
    }

    /**
     * Deletes each selected row from the model and, when the row is already stored, from tblTask.
     * It does not commit; the add/delete bar's handler commits or rolls back. If nothing is
     * selected it throws "No Row Selected".
     */
    public synchronized void delete() throws Exception {
        int rowId = 0;

        if(myTasksTable.getSelectedRowCount() > 0 ) {
            rowId = myTasksTable.getSelectedRow();
            int selectedRow[] = myTasksTable.getSelectedRows();

            // Rows are deleted from the highest index down, so removing one does not shift the
            // rows still to be deleted. With rows {1, 3} selected, row 3 goes first, then row 1.
            for(int i = myTasksTable.getSelectedRowCount()-1; i >= 0; i--) {
                rowId = selectedRow[i];

                try {
                    myTasksModel.deleteRow(rowId);

                } catch (Exception e) {
                    throw e;
                }

                // After each delete the selection moves to the row above the deleted one, or stays
                // on row 0, so the table keeps a selected row while any rows remain.
                if(myTasksModel.getRowCount() > 0) {
                    myTasksTable.clearSelection();

                    if(rowId == 0) {
                        myTasksTable.addRowSelectionInterval(0,0);

                    } else {
                        myTasksTable.addRowSelectionInterval(rowId - 1, rowId - 1);
                    }
                }
            }

        } else {
            throw new Exception("No Row Selected");
        }
    }

    /**
     * Writes pending rows without committing, then applies the column settings again. The caller
     * owns the commit or rollback.
     */
    public synchronized void save() throws Exception {
        try {
            myTasksModel.save();
        } catch (Exception e) {
            throw e;
        }

        setColumnSizes();
        setColumnCells();
    }

    /**
     * The window itself always reports no unsaved changes. It does not consult the model's own
     * modified().
     */
    public boolean modified() {
        return false;
    }

    /**
     * Keeps two parallel vectors with one entry per table row: rows holds the two visible cells,
     * and keys holds the 14 hidden values listed in taskDetail. modifiedRows holds the indexes of
     * rows that save() must write. Insertions and deletions shift all three so they stay aligned.
     */
    class MyTasksModel extends AbstractTableModel {

        String[] columnNames = {"Due in", "Task"};
        Vector<Vector<Object>> rows   = new Vector<Vector<Object>>();
        Vector<Vector<Object>> keys   = new Vector<Vector<Object>>();
        Vector<Integer> modifiedRows = new Vector<Integer>();

        public MyTasksModel() {
        }

        /**
         * Selects open tasks (Closed = 'F') with their job, customer, address and user, sorted by
         * date and time. A user other than "SYSTEM" sees only their own tasks. Reminder mode adds
         * the due-reminder conditions.
         */
        private String getQuery() throws Exception {
            String query = " select tblTask.ID," +
                           "\t     tblTask.TaskType," +
                           "\t     tblTask.TaskDate," +
                           "\t     tblTask.TaskTime," +
                           "\t     tblTask.TaskDuration," +
                           "\t     tblJob.ID," +
                           "\t     tblJob.Reference," +
                           "\t     tblCustomer.Salutation," +
                           "\t     tblCustomer.Forenames," +
                           "\t     tblCustomer.Surname," +
                           "        tblAddress.Line1," +
                           "        tblAddress.Line2," +
                           "        tblAddress.Line3," +
                           "        tblAddress.Town," +
                           "        tblAddress.County," +
                           "        tblAddress.Postcode," +
                           "        tblAddress.Country," +
                           "\t     tblTask.UserID," +
                           "\t     tblUser.UserName," +
                           "\t     tblTask.Reminder," +
                           "\t     tblTask.ReminderValue," +
                           "\t     tblTask.ReminderDismissed," +
                           "\t     tblTask.Closed," +
                           "\t     tblTask.Notes," +
                           "\t     tblTask.NotesHistory" +
                           " from   (((tblTask left join tblJob on" +
                           "     tblJob.ID = tblTask.JobID) left join tblCustomer on" +
                           "     tblCustomer.ID = tblJob.CustomerID) left join tblAddress on" +
                           "     tblAddress.ID = tblJob.AddressID) left join tblUser on" +
                           "     tblUser.UserID = tblTask.UserID" +
                           " where  tblTask.Closed = 'F'";

            if(!"SYSTEM".equals(Params.userID)) {
                // The user ID is escaped through StringManager.SQLStringFormat and then quoted as
                // an SQL string literal.
                query += " and tblTask.UserID = '" + StringManager.SQLStringFormat(String.valueOf(Params.userID)) + "'";
            }

            if(MyTasks.this.mode == MyTasks.mode_REMINDER) {
                LightDateTimeField currDateTime = new LightDateTimeField();
                currDateTime.setDisplayFormat(Params.dateTimeFormat,
                                              Params.dateDelimiter,
                                              Params.timeDelimiter,
                                              Params.dateTimeDBFormat);
                currDateTime.setDateTime(Params.getCurrentTime());
                // The cutoff is the current time with seconds cleared, plus one minute. At
                // 10:15:42 the cutoff is 10:16:00, so a reminder set for 10:16 is already
                // included.
                currDateTime.getDateTime().set(Calendar.SECOND, 0);
                currDateTime.getDateTime().set(Calendar.MILLISECOND, 0);
                currDateTime.getDateTime().add(Calendar.MINUTE, 1); // Find tasks due in 1 minute and under

                query += " and    tblTask.Reminder = 'T'" +
                         " and    tblTask.ReminderDismissed = 'F'" +
                         " and    tblTask.ReminderDateTime <= " + currDateTime.getDBQueryDateTime();
            }

            query += " order by tblTask.TaskDate, tblTask.TaskTime";

            return query;
        }

        /**
         * Replaces the whole model with the current query result. Each row becomes a display row
         * with the due text and description, and a key row in the order documented in taskDetail.
         * All listeners then get one null change event.
         */
        public synchronized void executeQuery() throws Exception {
            LightDateField taskDate = new LightDateField();
            taskDate.setDisplayFormat(Params.dateFormat,
                                      Params.dateDelimiter,
                                      Params.dateDBFormat);
            LightDateTimeField taskTime = new LightDateTimeField();
            taskTime.setDisplayFormat(Params.dateTimeFormat,
                                      Params.dateDelimiter,
                                      Params.timeDelimiter,
                                      Params.dateTimeDBFormat);
            taskTime.setShowDatePart(false);

            SimpleDateFormat taskDateTime = new SimpleDateFormat("EEEE, dd MMMM yyyy h:mm a");

            LightDateTimeField now = new LightDateTimeField();
            now.setDateTime(Params.getCurrentTime());

            // The vectors are replaced before the query runs, so any pending modified-row indexes
            // are dropped on every reload.
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();

            try {
                ResultSet resultSet = taskdb_statement.executeQuery(getQuery());

                while(resultSet.next()) {
                    long   ID = resultSet.getLong(1);
                    int    taskType = resultSet.getInt(2);
                    // TaskDate and TaskTime are separate columns. The time field is set to show
                    // only its time part, so its text is the time-only value kept in key 4.
                    taskDate.setDate(resultSet.getDate(3));
                    taskTime.setDateTime(resultSet.getTimestamp(4));
                    int    taskDuration = resultSet.getInt(5);
                    long   jobID = resultSet.getLong(6);
                    String jobReference = resultSet.getString(7);
                    String customerSalutation = resultSet.getString(8);
                    String customerForenames = resultSet.getString(9);
                    String customerSurname = resultSet.getString(10);
                    String addressLine1 = resultSet.getString(11);
                    String addressLine2 = resultSet.getString(12);
                    String addressLine3 = resultSet.getString(13);
                    String addressTown = resultSet.getString(14);
                    String addressCounty = resultSet.getString(15);
                    String addressPostcode = resultSet.getString(16);
                    String addressCountry = resultSet.getString(17);
                    String userID = resultSet.getString(18);
                    String userName = resultSet.getString(19);
                    String rem = resultSet.getString(20);
                    int    reminderValue = resultSet.getInt(21);
                    String dismissed = resultSet.getString(22);
                    String taskClosed = resultSet.getString(23);
                    String taskNotes = resultSet.getString(24);
                    String taskNotesHistory = resultSet.getString(25);

                    if(jobReference != null) { jobReference = jobReference.trim(); }
                    if(customerSalutation != null) { customerSalutation = customerSalutation.trim(); }
                    if(customerForenames != null) { customerForenames = customerForenames.trim(); }
                    if(customerSurname != null) { customerSurname = customerSurname.trim(); }
                    if(addressLine1 != null && !addressLine1.equals("")) { addressLine1 = addressLine1.trim(); }
                    if(addressLine2 != null && !addressLine2.equals("")) { addressLine2 = addressLine2.trim(); }
                    if(addressLine3 != null && !addressLine3.equals("")) { addressLine3 = addressLine3.trim(); }
                    if(addressTown != null && !addressTown.equals("")) { addressTown = addressTown.trim(); }
                    if(addressCounty != null && !addressCounty.equals("")) { addressCounty = addressCounty.trim(); }
                    if(addressPostcode != null && !addressPostcode.equals("")) { addressPostcode = addressPostcode.trim(); }
                    if(addressCountry != null && !addressCountry.equals("")) { addressCountry = addressCountry.trim(); }
                    if(userID != null) { userID = userID.trim(); }
                    if(userName != null) { userName = userName.trim(); }
                    if(taskNotes != null) { taskNotes = taskNotes.trim(); }
                    // A null notes history becomes "", so later code can search it and quote it
                    // without a null check.
                    if(taskNotesHistory != null) { taskNotesHistory = taskNotesHistory.trim(); } else { taskNotesHistory = ""; }

                    boolean reminder = false;

                    // Flags are stored as 'T' or 'F'. Anything other than "T", including null,
                    // counts as false.
                    if(rem != null && rem.equals("T")) {
                        reminder = true;
                    }

                    boolean reminderDismissed = false;

                    if(dismissed != null && dismissed.equals("T")) {
                        reminderDismissed = true;
                    }

                    boolean closed = false;

                    if(taskClosed != null && taskClosed.equals("T")) {
                        closed = true;
                    }

                    String customerName = Params.formatName(customerSalutation, customerForenames, customerSurname);
                    String jobAddress = Params.formatAddress(addressLine1, addressLine2, addressLine3, addressTown, addressCounty, addressPostcode, addressCountry);

                    // A task type outside the TaskDetails.taskTypes array throws an exception that
                    // is not an SQLException. It passes straight out of this method to find(),
                    // which shows it.
                    String taskDescription = taskDateTime.format(taskTime.getDateTime().getTime()) + "\n" + TaskDetails.taskTypes[taskType] + " " + customerName;

                    if(jobReference != null && !jobReference.equals("")) {
                        taskDescription += " (CRN: " + jobReference + ")";
                    }

                    taskDescription += "\n" + jobAddress;

                    // Due time is the task time minus now, in milliseconds. A task 90 minutes
                    // ahead gives 5400000 ms, so 5400 seconds go to Params.formatTime. A task 30
                    // minutes late gives -1800000, shown as the text for 1800 seconds followed by
                    // " overdue".
                    long dueTimeInMillis = taskTime.getDateTime().getTimeInMillis() - now.getDateTime().getTimeInMillis();
                    String dueTime = "";

                    if(dueTimeInMillis < 0) {
                        dueTime = Params.formatTime((dueTimeInMillis * -1) / 1000, false) + " overdue";

                    } else {
                        dueTime = Params.formatTime(dueTimeInMillis / 1000, false);
                    }

                    // Job details is the block shown in the dialog: a "CRN: " line when there is a
                    // reference, then the customer name and the address on separate lines.
                    String jobDetails = "";

                    if(jobReference != null && !jobReference.equals("")) {
                        jobDetails = "CRN: " + jobReference + "\n";
                    }

                    jobDetails += customerName + "\n" + jobAddress;

                    Vector<Object> newRow = new Vector<Object>();
                    newRow.addElement(dueTime);
                    newRow.addElement(taskDescription);
                    rows.addElement(newRow);

                    Vector<Object> newKey = new Vector<Object>();
                    newKey.addElement(new Long(ID));
                    newKey.addElement(new Long(jobID));
                    newKey.addElement(jobDetails);
                    newKey.addElement(taskDate.getText());
                    newKey.addElement(taskTime.getText());
                    newKey.addElement(new Integer(taskType));
                    newKey.addElement(new Integer(taskDuration));
                    newKey.addElement(userID);
                    newKey.addElement(taskNotes);
                    newKey.addElement(new Boolean(closed));
                    newKey.addElement(new Boolean(reminder));
                    newKey.addElement(reminderValue);
                    newKey.addElement(new Boolean(reminderDismissed));
                    newKey.addElement(taskNotesHistory);
                    keys.addElement(newKey);
                }

                resultSet.close();

            } catch(SQLException ex) {
                // SQL errors are wrapped in a plain Exception whose message adds the SQLState and
                // vendor code. This matches the format used by the other database calls.
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }

            try {
                // The null event tells JTable the structure changed, so it rebuilds columns and
                // clears the selection. Any exception from the listeners is ignored.
                fireTableChanged(null);
            } catch (Exception e) {
            }
        }

        // Checks whether the displayed rows differ from the database, i.e. whether the data needs refreshing
        public synchronized boolean checkChanges() throws Exception {
            // Builds only the two display cells for the current query and compares them with rows
            // using Vector.equals, element by element. Changes that leave the due text and
            // description the same are not detected. Because the due text is worked out again
            // against the current time, the check reports a change whenever Params.formatTime
            // gives different text than at the last reload.
            LightDateField taskDate = new LightDateField();
            taskDate.setDisplayFormat(Params.dateFormat,
                                      Params.dateDelimiter,
                                      Params.dateDBFormat);
            LightDateTimeField taskTime = new LightDateTimeField();
            taskTime.setDisplayFormat(Params.dateTimeFormat,
                                      Params.dateDelimiter,
                                      Params.timeDelimiter,
                                      Params.dateTimeDBFormat);
            taskTime.setShowDatePart(false);

            SimpleDateFormat taskDateTime = new SimpleDateFormat("EEEE, dd MMMM yyyy h:mm a");

            LightDateTimeField now = new LightDateTimeField();
            now.setDateTime(Params.getCurrentTime());

            Vector<Vector<Object>> checkRows = new Vector<Vector<Object>>();

            try {
                ResultSet resultSet = taskdb_statement.executeQuery(getQuery());

                while(resultSet.next()) {
                    long   ID = resultSet.getLong(1);
                    int    taskType = resultSet.getInt(2);
                    taskDate.setDate(resultSet.getDate(3));
                    taskTime.setDateTime(resultSet.getTimestamp(4));
                    int    taskDuration = resultSet.getInt(5);
                    long   jobID = resultSet.getLong(6);
                    String jobReference = resultSet.getString(7);
                    String customerSalutation = resultSet.getString(8);
                    String customerForenames = resultSet.getString(9);
                    String customerSurname = resultSet.getString(10);
                    String addressLine1 = resultSet.getString(11);
                    String addressLine2 = resultSet.getString(12);
                    String addressLine3 = resultSet.getString(13);
                    String addressTown = resultSet.getString(14);
                    String addressCounty = resultSet.getString(15);
                    String addressPostcode = resultSet.getString(16);
                    String addressCountry = resultSet.getString(17);
                    String userID = resultSet.getString(18);
                    String userName = resultSet.getString(19);
                    String rem = resultSet.getString(20);
                    int    reminderValue = resultSet.getInt(21);
                    String taskClosed = resultSet.getString(22);
                    String taskNotes = resultSet.getString(23);

                    if(jobReference != null) { jobReference = jobReference.trim(); }
                    if(customerSalutation != null) { customerSalutation = customerSalutation.trim(); }
                    if(customerForenames != null) { customerForenames = customerForenames.trim(); }
                    if(customerSurname != null) { customerSurname = customerSurname.trim(); }
                    if(addressLine1 != null && !addressLine1.equals("")) { addressLine1 = addressLine1.trim(); }
                    if(addressLine2 != null && !addressLine2.equals("")) { addressLine2 = addressLine2.trim(); }
                    if(addressLine3 != null && !addressLine3.equals("")) { addressLine3 = addressLine3.trim(); }
                    if(addressTown != null && !addressTown.equals("")) { addressTown = addressTown.trim(); }
                    if(addressCounty != null && !addressCounty.equals("")) { addressCounty = addressCounty.trim(); }
                    if(addressPostcode != null && !addressPostcode.equals("")) { addressPostcode = addressPostcode.trim(); }
                    if(addressCountry != null && !addressCountry.equals("")) { addressCountry = addressCountry.trim(); }
                    if(userID != null) { userID = userID.trim(); }
                    if(userName != null) { userName = userName.trim(); }
                    if(taskNotes != null) { taskNotes = taskNotes.trim(); }

                    boolean reminder = false;

                    if(rem != null && rem.equals("T")) {
                        reminder = true;
                    }

                    boolean closed = false;

                    if(taskClosed != null && taskClosed.equals("T")) {
                        closed = true;
                    }

                    String customerName = Params.formatName(customerSalutation, customerForenames, customerSurname);
                    String jobAddress = Params.formatAddress(addressLine1, addressLine2, addressLine3, addressTown, addressCounty, addressPostcode, addressCountry);

                    String taskDescription = taskDateTime.format(taskTime.getDateTime().getTime()) + "\n" + TaskDetails.taskTypes[taskType] + " " + customerName;

                    if(jobReference != null && !jobReference.equals("")) {
                        taskDescription += " (CRN: " + jobReference + ")";
                    }

                    taskDescription += "\n" + jobAddress;

                    long dueTimeInMillis = taskTime.getDateTime().getTimeInMillis() - now.getDateTime().getTimeInMillis();
                    String dueTime = "";

                    if(dueTimeInMillis < 0) {
                        dueTime = Params.formatTime((dueTimeInMillis * -1) / 1000, false) + " overdue";

                    } else {
                        dueTime = Params.formatTime(dueTimeInMillis / 1000, false);
                    }

                    Vector<Object> newRow = new Vector<Object>();
                    newRow.addElement(dueTime);
                    newRow.addElement(taskDescription);
                    checkRows.addElement(newRow);
                }

                resultSet.close();

            } catch(SQLException ex) {
                // SQLSTATE class "08" is the SQL standard's class for connection exceptions. The
                // connections are restarted and "no change" is returned, so the next timer tick
                // tries again instead of showing an error. String.valueOf keeps a null state from
                // throwing.
                if(String.valueOf(ex.getSQLState()).startsWith("08")) {
                    DatabaseManager.reStartDBConnections();
                    return false;
                }
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }

            // Same count, order and cell texts means the visible table would not change.
            if(checkRows.equals(rows)) {
                return false; // Nothing to update
            }

            return true; // Refresh the data
        }

        /**
         * Resets all three vectors together, so no stale modified-row index points into the new
         * empty rows.
         */
        public synchronized void clear() {
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();

            try {
                fireTableChanged(null);
            } catch (Exception e) {
            }
        }

        /**
         * Inserts a blank row at rowId and marks it modified. Modified indexes at or after the
         * insertion point move up by one: {2, 5} with an insert at 3 becomes {2, 6}.
         */
        public synchronized void addRow(int rowId) {
            for(int i = 0; i < modifiedRows.size(); i++) {
                int row;

                row = modifiedRows.elementAt(i).intValue();

                if(row >= rowId) {
                    modifiedRows.setElementAt(new Integer(row + 1), i);
                }
            }

            Vector<Object> newRow = new Vector<Object>();
            newRow.addElement(null);
            newRow.addElement(null);
            rows.insertElementAt(newRow, rowId);

            // The key row has 14 slots, like a loaded row. Slots 9, 10 and 12 start as Boolean
            // false; the numeric slots stay null, so saveDetails must fill them before save()
            // unboxes them.
            Vector<Object> newKey = new Vector<Object>();
            newKey.addElement(null);
            newKey.addElement(null);
            newKey.addElement(null);
            newKey.addElement(null);
            newKey.addElement(null);
            newKey.addElement(null);
            newKey.addElement(null);
            newKey.addElement(null);
            newKey.addElement(null);
            newKey.addElement(new Boolean(false));
            newKey.addElement(new Boolean(false));
            newKey.addElement(null);
            newKey.addElement(new Boolean(false));
            newKey.addElement(null);
            keys.insertElementAt(newKey, rowId);

            if(modifiedRows.indexOf(new Integer(rowId)) < 0) {
                modifiedRows.addElement(new Integer(rowId));
            }

            try {
                fireTableChanged(null);
            } catch (Exception e) {
            }
        }

        /**
         * The database delete runs only when checkDBRow finds the row's ID in tblTask. A new,
         * never-saved row is removed from the model alone. Nothing is committed here.
         */
        public synchronized void deleteRow(int rowId) throws Exception {
            try {
                if(checkDBRow(rowId)) {
                    long ID = ((Long)getKeyValueAt(rowId,0)).longValue();
                    String delete = "";
                    delete = " delete from tblTask where  ID = " + ID;

                    try {
                        taskdb_statement.executeUpdate(delete);

                    } catch(SQLException ex) {
                        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                    }
                }
            } catch (Exception e) {
                throw e;
            }

            if(modifiedRows.indexOf(new Integer(rowId)) >= 0) {
                // Passing an Integer calls Vector.remove(Object), which removes the index value
                // itself rather than the element at that position.
                modifiedRows.remove(new Integer(rowId));
            }

            // Modified indexes above the removed row move down by one: {2, 4, 7} with row 4
            // deleted becomes {2, 6}.
            for(int i = 0; i < modifiedRows.size(); i++) {
                int row;

                row = modifiedRows.elementAt(i).intValue();

                if(row > rowId) {
                    modifiedRows.setElementAt(new Integer(row - 1), i);
                }
            }

            rows.removeElementAt(rowId);
            keys.removeElementAt(rowId);
            // A row-deleted event, unlike the null event, keeps the table's columns and their
            // settings.
            fireTableRowsDeleted(rowId, rowId);
        }

        /**
         * Writes each row listed in modifiedRows as an UPDATE when its ID is already in tblTask,
         * and as an INSERT otherwise. modifiedRows is emptied only after every row is written; a
         * failure leaves it as it is and passes the error on. Committing is up to the caller.
         */
        public synchronized void save() throws Exception {
            String saveStatement = "";

            LightDateField taskDate = new LightDateField();
            LightDateTimeField taskTime = new LightDateTimeField();
            LightDateTimeField reminderDateTime = new LightDateTimeField();

            taskDate.setDisplayFormat(Params.dateFormat,
                                      Params.dateDelimiter,
                                      Params.dateDBFormat);
            taskTime.setDisplayFormat(Params.dateTimeFormat,
                                      Params.dateDelimiter,
                                      Params.timeDelimiter,
                                      Params.dateTimeDBFormat);
            reminderDateTime.setDisplayFormat(Params.dateTimeFormat,
                                              Params.dateDelimiter,
                                              Params.timeDelimiter,
                                              Params.dateTimeDBFormat);

            for(int row = 0; row < modifiedRows.size(); row++) {
                int rowId = modifiedRows.elementAt(row).intValue();

                long jobID = ((Long)getKeyValueAt(rowId,1)).longValue();

                try {
                    // As in taskDetail, the date and time-only texts are joined into a full
                    // date-time. Parse failures are ignored.
                    taskDate.setDate((String)getKeyValueAt(rowId,3));
                } catch(Exception e) {
                };

                try {
                    taskTime.setDateTime(taskDate.getText() + " " + (String)getKeyValueAt(rowId,4));
                } catch(Exception e) {
                };

                int taskType = ((Integer)getKeyValueAt(rowId,5)).intValue();
                int taskDuration = ((Integer)getKeyValueAt(rowId,6)).intValue();
                String userID = (String)getKeyValueAt(rowId,7);
                String taskNotes = (String)getKeyValueAt(rowId,8);
                boolean taskClosed = ((Boolean)getKeyValueAt(rowId,9)).booleanValue();
                boolean rem = ((Boolean)getKeyValueAt(rowId,10)).booleanValue();
                int reminderValue =  ((Integer)getKeyValueAt(rowId,11)).intValue();
                boolean dismissed = ((Boolean)getKeyValueAt(rowId,12)).booleanValue();
                String taskNotesHistory = (String)getKeyValueAt(rowId,13);

                // Strings are trimmed, escaped and quoted. A null stays a Java null, which string
                // concatenation turns into the word null, so SQL stores NULL.
                if(userID != null) { userID = "'" + StringManager.SQLStringFormat(userID.trim()) + "'"; }
                if(taskNotes != null) { taskNotes = "'" + StringManager.SQLStringFormat(taskNotes.trim()) + "'"; }
                if(taskNotesHistory != null) { taskNotesHistory = "'" + StringManager.SQLStringFormat(taskNotesHistory.trim()) + "'"; }

                // Booleans are written as the same 'T' and 'F' literals that executeQuery reads
                // back.
                String closed = "'F'";

                if(taskClosed) {
                    closed = "'T'";
                }

                String reminder = "'F'";

                if(rem) {
                    reminder = "'T'";
                }

                String reminderDismissed = "'F'";

                if(dismissed) {
                    reminderDismissed = "'T'";
                }

                // The reminder time is the task time minus the reminder minutes. A task at 14:00
                // with a value of 15 gets a reminder time of 13:45.
                reminderDateTime.setDateTime(taskTime.getText());
                reminderDateTime.getDateTime().add(Calendar.MINUTE, reminderValue * -1);

                long ID = 0;

                try {
                    if(checkDBRow(rowId)) {
                        ID = ((Long)getKeyValueAt(rowId,0)).longValue();

                        saveStatement = " update tblTask set" +
                                        "    JobID = " + jobID + "," +
                                        "\t TaskType = " + taskType + "," +
                                        "\t TaskDate = " + taskDate.getDBDate() + "," +
                                        "\t TaskTime = " + taskTime.getDBDateTime() + "," +
                                        "\t TaskDuration = " + taskDuration + "," +
                                        "\t UserID = " + userID + "," +
                                        "\t Reminder = " + reminder + "," +
                                        "\t ReminderValue = " + reminderValue + "," +
                                        "\t ReminderDateTime = " + reminderDateTime.getDBDateTime() + "," +
                                        "\t ReminderDismissed = " + reminderDismissed + "," +
                                        "\t Closed = " + closed + "," +
                                        "\t Notes = " + taskNotes + "," +
                                        "\t NotesHistory = " + taskNotesHistory +
                                        " where\t ID = " + ID;

                        try {
                            taskdb_statement.executeUpdate(saveStatement);

                        } catch(SQLException ex) {
                            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                        }

                    } else {
                        try {
                            // The new ID is stored in key 0 right away, so a later save finds the
                            // row in tblTask and updates it instead of inserting it again.
                            ID = IDGenerator.getID("tblTask", "ID");
                            setKeyValueAt(new Long(ID), rowId, 0);

                        } catch (Exception e) {
                            throw e;
                        }

                        saveStatement = " insert into tblTask" +
                                        "   (ID," +
                                        "    JobID," +
                                        "    TaskType," +
                                        "    TaskDate," +
                                        "    TaskTime," +
                                        "    TaskDuration," +
                                        "    UserID," +
                                        "    Reminder," +
                                        "    ReminderValue," +
                                        "    ReminderDateTime," +
                                        "    ReminderDismissed," +
                                        "    Closed," +
                                        "    Notes," +
                                        "    NotesHistory) values (" +
                                        ID + "," +
                                        jobID + "," +
                                        taskType + "," +
                                        taskDate.getDBDate() + "," +
                                        taskTime.getDBDateTime() + "," +
                                        taskDuration + "," +
                                        userID + "," +
                                        reminder + "," +
                                        reminderValue + "," +
                                        reminderDateTime.getDBDateTime() + "," +
                                        reminderDismissed + "," +
                                        closed + "," +
                                        taskNotes + "," +
                                        taskNotesHistory + ")";

                        try {
                            taskdb_statement.executeUpdate (saveStatement);

                        } catch (SQLException ex) {
                            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                        }
                    }
                } catch (Exception e) {
                    throw e;
                }
            }

            modifiedRows = new Vector<Integer>();
        }

        /**
         * A row with a null ID has never been saved, so it returns false without a query.
         * Otherwise it returns true when tblTask has any row with that ID.
         */
        private synchronized boolean checkDBRow(int rowId) throws Exception {
            boolean DBrecord = false;

            if(getKeyValueAt(rowId,0) != null) {
                long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();

                try {
                    String query = " select 0" +
                                   " from   tblTask" +
                                   " where  ID = " + ID;

                    ResultSet resultSet = taskdb_statement.executeQuery(query);

                    if(resultSet.next()) {
                        DBrecord = true;
                    }

                    resultSet.close();

                } catch(SQLException ex)  {
                    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                }
            }

            return DBrecord;
        }

        /**
         * Marks one task's reminder dismissed and commits at once. This is separate from the
         * save-and-commit path, and no model row is changed; the caller reloads.
         */
        public synchronized void dismiss(int rowId) throws Exception {
            long ID = ((Long)getKeyValueAt(rowId,0)).longValue();

            String dismissTask = " update tblTask" +
                                 " set    ReminderDismissed = 'T'" +
                                 " where  ID = " + ID;

            try {
                taskdb_statement.executeUpdate(dismissTask);
                taskdb.commit();

            } catch(SQLException ex) {
                try {
                    taskdb.rollback();
                } catch(SQLException e) {
                }
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
        }

        /**
         * Runs one update and one commit for each listed row. The first failure rolls back that
         * row and stops the loop; rows already committed stay dismissed.
         */
        public synchronized void dismissAll() throws Exception {
            for(int rowId = 0; rowId < rows.size(); rowId++) {
                long ID = ((Long)getKeyValueAt(rowId,0)).longValue();

                String dismissTask = " update tblTask" +
                                     " set    ReminderDismissed = 'T'" +
                                     " where  ID = " + ID;

                try {
                    taskdb_statement.executeUpdate(dismissTask);
                    taskdb.commit();

                } catch(SQLException ex) {
                    try {
                        taskdb.rollback();
                    } catch(SQLException e) {
                    }
                    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                }
            }
        }

        /**
         * Moves a task's reminder time: -5 means five minutes before the task starts, 0 means the
         * task start, and any other value means that many minutes after now. Only ReminderDateTime
         * changes, so the reminder query returns the task again once the new time is within its
         * one-minute cutoff.
         */
        public synchronized void snooze(int rowId, int snoozeReminderMinutes) throws Exception {
            LightDateTimeField reminderDateTime = new LightDateTimeField();
            reminderDateTime.setDisplayFormat(Params.dateTimeFormat,
                                                                                    Params.dateDelimiter,
                                                                                    Params.timeDelimiter,
                                                                                    Params.dateTimeDBFormat);

            if(snoozeReminderMinutes == -5) {
                LightDateField taskDate = new LightDateField();
                LightDateTimeField taskTime = new LightDateTimeField();
                taskDate.setDisplayFormat(Params.dateFormat,
                                          Params.dateDelimiter,
                                          Params.dateDBFormat);
                taskTime.setDisplayFormat(Params.dateTimeFormat,
                                          Params.dateDelimiter,
                                          Params.timeDelimiter,
                                          Params.dateTimeDBFormat);

                try {
                    taskDate.setDate((String)getKeyValueAt(rowId,3));
                } catch(Exception e) {
                };

                try {
                    taskTime.setDateTime(taskDate.getText() + " " + (String)getKeyValueAt(rowId,4));
                } catch(Exception e) {
                };

                reminderDateTime.setDateTime(taskTime.getText());
                // For a task at 14:00, the "5 minutes before start" choice sets the reminder to
                // 13:55.
                reminderDateTime.getDateTime().add(Calendar.MINUTE, -5);

            } else if(snoozeReminderMinutes == 0) {
                LightDateField taskDate = new LightDateField();
                LightDateTimeField taskTime = new LightDateTimeField();
                taskDate.setDisplayFormat(Params.dateFormat,
                                          Params.dateDelimiter,
                                          Params.dateDBFormat);
                taskTime.setDisplayFormat(Params.dateTimeFormat,
                                          Params.dateDelimiter,
                                          Params.timeDelimiter,
                                          Params.dateTimeDBFormat);

                try {
                    taskDate.setDate((String)getKeyValueAt(rowId,3));
                } catch(Exception e) {
                };

                try {
                    taskTime.setDateTime(taskDate.getText() + " " + (String)getKeyValueAt(rowId,4));
                } catch(Exception e) {
                };

                reminderDateTime.setDateTime(taskTime.getText());

            } else {
                LightDateTimeField now = new LightDateTimeField();
                now.setDisplayFormat(Params.dateTimeFormat,
                                     Params.dateDelimiter,
                                     Params.timeDelimiter,
                                     Params.dateTimeDBFormat);
                now.setDateTime(Params.getCurrentTime());

                reminderDateTime.setDateTime(now.getText());
                // The time is copied from the formatted text of now and then moved forward. At
                // 09:10, "30 minutes" gives a reminder at 09:40.
                reminderDateTime.getDateTime().add(Calendar.MINUTE, snoozeReminderMinutes);
            }

            long ID = ((Long)getKeyValueAt(rowId,0)).longValue();

            String snoozeTask = " update tblTask" +
                                " set    ReminderDateTime = " + reminderDateTime.getDBDateTime() +
                                " where  ID = " + ID;

            try {
                taskdb_statement.executeUpdate(snoozeTask);
                taskdb.commit();

            } catch(SQLException ex) {
                try {
                    taskdb.rollback();
                } catch(SQLException e) {
                }
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        public int getRowCount() {
            return rows.size();
        }

        public String getColumnName(int column) {
            if(columnNames[column] != null) {
                return columnNames[column];
            } else {
                return "";
            }
        }

        /**
         * Both visible columns hold String; Object.class is returned only for a column index
         * outside them.
         */
        public Class getColumnClass(int column) {
            if(column == 0) {
                return String.class;
            }

            if(column == 1) {
                return String.class;
            }

            return Object.class;
        }

        /**
         * The due column is read-only. The task column can be edited, and a committed edit reaches
         * setValueAt, which marks the row modified.
         */
        public boolean isCellEditable(int row, int column) {
            if(column == 0) {
                return false;

            } else {
                return true;
            }
        }

        public Object getValueAt(int aRow, int aColumn) {
            Vector<Object> row = rows.elementAt(aRow);
            return row.elementAt(aColumn);
        }

        public Object getKeyValueAt(int aRow, int aColumn) {
            Vector<Object> key = keys.elementAt(aRow);
            return key.elementAt(aColumn);
        }

        /**
         * Each write to a visible cell records the row in modifiedRows at most once, so save()
         * will write that row. It also fires a single-cell update that keeps the table's columns.
         */
        public void setValueAt(Object value, int row, int column) {
            if(modifiedRows.indexOf(new Integer(row)) < 0) {
                modifiedRows.addElement(new Integer(row));
            }

            Vector<Object> dataRow = rows.elementAt(row);
            dataRow.setElementAt(value, column);
            fireTableCellUpdated(row, column);
        }

        /**
         * Key values change silently: this neither marks the row modified nor notifies the table.
         */
        public void setKeyValueAt(Object value, int row, int column) {
            Vector<Object> keyRow = keys.elementAt(row);
            keyRow.setElementAt(value, column);
        }

        public boolean modified() {
            if(modifiedRows.isEmpty()) {
                return false;
            } else {
                return true;
            }
        }

        /**
         * Works out each row's due text again against the current time from its stored date and
         * time texts. Because it goes through setValueAt, it also marks every row modified.
         */
        public void refreshDue() throws Exception {
            LightDateField taskDate = new LightDateField();
            LightDateTimeField taskTime = new LightDateTimeField();
            taskDate.setDisplayFormat(Params.dateFormat,
                                      Params.dateDelimiter,
                                      Params.dateDBFormat);
            taskTime.setDisplayFormat(Params.dateTimeFormat,
                                      Params.dateDelimiter,
                                      Params.timeDelimiter,
                                      Params.dateTimeDBFormat);
            taskTime.setShowDatePart(false);

            LightDateTimeField now = new LightDateTimeField();
            now.setDateTime(Params.getCurrentTime());

            for(int rowId = 0; rowId < rows.size(); rowId++) {

                try {
                    taskDate.setDate((String)getKeyValueAt(rowId,3));
                } catch(Exception e) {
                };

                try {
                    taskTime.setDateTime(taskDate.getText() + " " + (String)getKeyValueAt(rowId,4));
                } catch(Exception e) {
                };

                long dueTimeInMillis = taskTime.getDateTime().getTimeInMillis() - now.getDateTime().getTimeInMillis();
                String dueTime = "";

                if(dueTimeInMillis < 0) {
                    dueTime = Params.formatTime((dueTimeInMillis * -1) / 1000, false) + " overdue";

                } else {
                    dueTime = Params.formatTime(dueTimeInMillis / 1000, false);
                }

                setValueAt(dueTime, rowId, 0);
            }
        }

    }

    /**
     * Runs until cancel() is called or its sleep is interrupted, doing one clock update and change
     * check per pass, with about a second between passes.
     */
    class RefreshThread extends Thread {
        /**
         * volatile makes a cancel() called on the event thread visible to this thread on its next
         * check.
         */
        private volatile boolean keepRunning = true;

        public void cancel() {
            keepRunning = false;
        }

        public void run() {
            while(keepRunning) {
                try {
                    // invokeAndWait runs the clock update and refresh(false) on the Swing event
                    // thread and blocks until they finish, so slow queries delay the next tick
                    // instead of piling up. Exceptions are ignored.
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            currentDateTime.setText(currentDateTimeFormat.format(Params.getCurrentTime().getTime()));
                            refresh(false);
                        }
                    });

                } catch(Exception ex) {
                }

                // Checking again after the update lets a cancel that arrived during it end the
                // loop without another sleep.
                if(!keepRunning) {
                    break;
                }

                try {
                    // An interrupt while sleeping ends the loop, which is a second way to stop the
                    // thread besides cancel().
                    sleep(1000);

                } catch(Exception ex) {
                    break;
                }
            }
        }
    }

}

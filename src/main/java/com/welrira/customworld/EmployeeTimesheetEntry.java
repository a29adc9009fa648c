/*
 * Provides a Swing panel for entering timesheet rows, where each row joins an employee, a date, a
 * job reference, a room and four clock times, and writes them to tblTimesheetEntry while keeping
 * weekly totals in tblTimesheet. The outer panel builds a 13-column JTable with per-column
 * renderers and editors, and each editable column gets a Tab handler that moves editing to the
 * next or previous editable column through editCell. The inner model keeps display values in rows,
 * database keys (timesheet ID, entry ID, job ID) in a parallel keys vector, and the indices of
 * changed rows in modifiedRows. As cells change, setValueAt checks dates and job references
 * against the database and recomputes work and travel hours; save then walks modifiedRows, checks
 * required fields, and inserts or updates each row. init must run to load employees, and the
 * employee editor shows those names only once setColumnCells runs again afterwards, as it does
 * after clear, add or save.
 */
package com.welrira.customworld;

import ca.ansir.swing.list.TextFieldList;

import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.textfields.LightNumberField;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.ComboBoxCellEditor;
import com.welrira.utils.DropdownCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

class EmployeeTimesheetEntry extends JPanel {
    /**
     * The model has 13 columns, taken from the length of its columnNames array. The table and
     * scroll pane are built on it when the fields are set up, so setColumnSizes and setColumnCells
     * can index columns 0 to 12 from the constructor onwards.
     */
    private EmployeeTimesheetEntryModel employeeTimesheetEntryModel = new EmployeeTimesheetEntryModel();
    private JTable employeeTimesheetEntryTable = new JTable(employeeTimesheetEntryModel);
    private JScrollPane employeeTimesheetEntryScrollPane = new JScrollPane(employeeTimesheetEntryTable);

    /**
     * Kept as a field so that editCell can give focus straight to the picker when column 1 starts
     * editing, instead of going through its table cell editor.
     */
    private JDatePicker datePicker;
    /**
     * Each Tab listener sets this to the event it is handling and sets it back to null once it has
     * moved editing, so it is only read during that same listener call.
     */
    private KeyEvent lastKeyEvent;
    /**
     * employeeIDs and employeeNames are parallel lists: the ID at index i belongs to the name at
     * index i. getEmployees puts the pair 0 and "" at index 0, so a blank employee cell maps to ID
     * 0.
     */
    private Vector<Integer> employeeIDs = new Vector<Integer>();
    private Vector<String> employeeNames = new Vector<String>();
    /**
     * Holds the names as they were when getEmployees last finished. setColumnCells copies this
     * reference into the employee editor, so an editor built before a reload keeps showing the
     * older array.
     */
    private String[] employeeNamesArray = new String[]{};

    /**
     * Builds only the table and the layout; no database access happens here. The employee lists
     * stay empty until init is called.
     */
    EmployeeTimesheetEntry () {
        resultsTable();
        setLayout(new BorderLayout(0, 5));
        add(employeeTimesheetEntryScrollPane, BorderLayout.CENTER);
        setBorder(new EmptyBorder(5, 5, 5, 5));
    }

    private void resultsTable() {
        employeeTimesheetEntryTable.setPreferredScrollableViewportSize(new Dimension(960, 400));
        setColumnSizes();
        setColumnCells();
        employeeTimesheetEntryTable.setShowHorizontalLines(false);
        // Doubles the default height so that each row has room for two lines of text, which the
        // multi-line address renderer in column 4 uses.
        employeeTimesheetEntryTable.setRowHeight(employeeTimesheetEntryTable.getRowHeight() * 2);
    }

    /**
     * clear and addRow call fireTableChanged(null), and JTable treats a null event as a structure
     * change and rebuilds its columns from the model, losing widths, renderers and editors. That
     * is why this method and setColumnCells are called again after those operations.
     */
    private void setColumnSizes() {
        TableColumn column = null;
        column = employeeTimesheetEntryTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(100);
        column = employeeTimesheetEntryTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(80);
        column = employeeTimesheetEntryTable.getColumnModel().getColumn(2);
        column.setPreferredWidth(70);
        column = employeeTimesheetEntryTable.getColumnModel().getColumn(3);
        column.setPreferredWidth(120);
        column = employeeTimesheetEntryTable.getColumnModel().getColumn(4);
        column.setPreferredWidth(120);
        column = employeeTimesheetEntryTable.getColumnModel().getColumn(5);
        column.setPreferredWidth(110);
        column = employeeTimesheetEntryTable.getColumnModel().getColumn(6);
        column.setPreferredWidth(60);
        column = employeeTimesheetEntryTable.getColumnModel().getColumn(7);
        column.setPreferredWidth(60);
        column = employeeTimesheetEntryTable.getColumnModel().getColumn(8);
        column.setPreferredWidth(60);
        column = employeeTimesheetEntryTable.getColumnModel().getColumn(9);
        column.setPreferredWidth(60);
        column = employeeTimesheetEntryTable.getColumnModel().getColumn(10);
        column.setPreferredWidth(40);
        column = employeeTimesheetEntryTable.getColumnModel().getColumn(11);
        column.setPreferredWidth(40);
        column = employeeTimesheetEntryTable.getColumnModel().getColumn(12);
        column.setPreferredWidth(40);
        // A 32-pixel header gives room for the two-line HTML column titles, such as
        // "Left<br>Home". The current header width is kept as it is.
        JTableHeader header = employeeTimesheetEntryTable.getTableHeader();
        header.setPreferredSize(new Dimension(header.getWidth(), 32));
    }

    /**
     * Sets a renderer for every column and an editor for every editable one (0, 1, 2, 5, 6 to 10).
     * Each editor's Tab handler gives the order 0, 1, 2, 5, 6, 7, 8, 9, 10 and then back to 0, and
     * Shift+Tab walks the same order in reverse. Columns 3, 4, 11 and 12 are left out because the
     * model refuses to edit them. If a column is added or removed, the targets in these handlers
     * and the casts in editCell have to change with it.
     */
    private void setColumnCells() {
        MyDefaultCellRenderer renderer;
        // The tooltip and centring are applied only when the look and feel's header renderer is a
        // DefaultTableCellRenderer; any other renderer is left as it is.
        TableCellRenderer headerRenderer = employeeTimesheetEntryTable.getTableHeader().getDefaultRenderer();
        if (headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer) headerRenderer).setToolTipText("Timesheet Entries");
            ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(JLabel.CENTER);
        }

        renderer = new MyDefaultCellRenderer();
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Employee");
        renderer.setHorizontalAlignment(JLabel.LEFT);
        employeeTimesheetEntryTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

        // The list and the combo box are both built from the names array as it stands at this
        // moment. Right after construction that array is empty, so names only appear once
        // setColumnCells runs again after init.
        TextFieldList<String> employeeList = new TextFieldList<String>(employeeNamesArray);
        JComboBox employeeComboBox = new JComboBox(employeeNamesArray);
        // The autocomplete editor takes the place of the combo box's own text editor, so typed
        // text is completed from the list, and that text becomes the cell value.
        AutoCompleteComboBoxEditor employeeAutoCompleteEditor = new AutoCompleteComboBoxEditor(employeeList, employeeComboBox);
        employeeAutoCompleteEditor.setFont(employeeAutoCompleteEditor.getFont().deriveFont(11f));
        employeeComboBox.setEditor(employeeAutoCompleteEditor);
        employeeComboBox.setEditable(true);
        employeeComboBox.setFont(employeeComboBox.getFont().deriveFont(11f));
        ComboBoxCellEditor employeeCellEditor = new ComboBoxCellEditor(employeeComboBox);
        // VK_TAB has the same value as the tab character, so comparing it with getKeyChar matches
        // the Tab key. Consuming the event stops Swing's normal focus traversal from running
        // alongside the move. Editing stays on the selected row: Shift+Tab wraps back to lunch
        // minutes (column 10), and Tab goes on to the date (column 1).
        employeeAutoCompleteEditor.addKeyListener(new KeyAdapter () {
            public void keyPressed(KeyEvent ke) {
                lastKeyEvent = ke;
                if (ke != null) {
                    if (ke.getKeyChar() == KeyEvent.VK_TAB) {
                        ke.consume();
                        if (lastKeyEvent.isShiftDown()) {
                            editCell(employeeTimesheetEntryTable.getSelectedRow(), 10);
                        }
                        else {
                            editCell(employeeTimesheetEntryTable.getSelectedRow(), 1);
                        }
                        // Cleared so that no later listener call picks up this handled event.
                        lastKeyEvent = null;
                    }
                }
            }
        });
        employeeTimesheetEntryTable.getColumnModel().getColumn(0).setCellEditor(employeeCellEditor);

        DateRenderer dateRenderer = new DateRenderer();
        dateRenderer.setToolTipText("Date");
        dateRenderer.setHorizontalAlignment(JLabel.CENTER);
        employeeTimesheetEntryTable.getColumnModel().getColumn(1).setCellRenderer(dateRenderer);
        // Overrides commitEdit so that when the picker's model reports the month or the year as
        // unset, that part is filled in from Params.getCurrentDate before the normal commit runs.
        // This lets a partly typed date be completed with the current month or year. A failure to
        // set either part is ignored, and the commit still goes ahead.
        datePicker = new JDatePicker() {
            public void commitEdit() {
                if (!dateModel.isSet(Calendar.MONTH)) {
                    try {
                        dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                    }
                    catch (Exception e) {
                    }
                }
                if (!dateModel.isSet(Calendar.YEAR)) {
                    try {
                        dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                    }
                    catch (Exception e) {
                    }
                }
                super.commitEdit();
            }
        };
        datePicker.setDateFormat(3);
        datePicker.setEditable(true);
        // Tab from the date goes to the job reference (column 2), and Shift+Tab goes back to the
        // employee (column 0).
        datePicker.addKeyListener(new KeyAdapter () {
            public void keyPressed(KeyEvent ke) {
                lastKeyEvent = ke;
                if (ke != null) {
                    if (ke.getKeyChar() == KeyEvent.VK_TAB) {
                        ke.consume();
                        if (lastKeyEvent.isShiftDown()) {
                            editCell(employeeTimesheetEntryTable.getSelectedRow(), 0);
                        }
                        else {
                            editCell(employeeTimesheetEntryTable.getSelectedRow(), 2);
                        }
                        lastKeyEvent = null;
                    }
                }
            }
        });
        // The library wraps the same picker instance that editCell focuses, so focusing the field
        // and focusing the editor reach the same component.
        TableCellEditor dateEditor = JDatePicker.createTableCellEditor(datePicker);
        employeeTimesheetEntryTable.getColumnModel().getColumn(1).setCellEditor(dateEditor);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Job reference (CRN)");
        renderer.setHorizontalAlignment(JLabel.CENTER);
        employeeTimesheetEntryTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
        TextField jobReference = new TextField();
        // A single click starts editing the reference. Tab then jumps to the room (column 5), past
        // the customer and address columns, which are filled in automatically from the reference.
        CellEditor editor = new CellEditor(jobReference);
        editor.setClickCountToStart(1);
        editor.addKeyListener(new KeyAdapter () {
            public void keyPressed(KeyEvent ke) {
                lastKeyEvent = ke;
                if (ke != null) {
                    if (ke.getKeyChar() == KeyEvent.VK_TAB) {
                        ke.consume();
                        if (lastKeyEvent.isShiftDown()) {
                            editCell(employeeTimesheetEntryTable.getSelectedRow(), 1);
                        }
                        else {
                            editCell(employeeTimesheetEntryTable.getSelectedRow(), 5);
                        }
                        lastKeyEvent = null;
                    }
                }
            }
        });
        employeeTimesheetEntryTable.getColumnModel().getColumn(2).setCellEditor(editor);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Customer name");
        renderer.setHorizontalAlignment(JLabel.LEFT);
        employeeTimesheetEntryTable.getColumnModel().getColumn(3).setCellRenderer(renderer);

        // The address column uses a multi-line renderer because checkJobReference stores a
        // formatted address that can run across more than one line.
        MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer(false, false);
        multiLineRenderer.setToolTipText("Job address");
        employeeTimesheetEntryTable.getColumnModel().getColumn(4).setCellRenderer(multiLineRenderer);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Room");
        renderer.setHorizontalAlignment(JLabel.LEFT);
        employeeTimesheetEntryTable.getColumnModel().getColumn(5).setCellRenderer(renderer);
        // The Tab handler is attached to the editor's combo box. That one component is reused for
        // every row, so attaching the handler once covers them all.
        JobRoomCellEditor roomEditor = new JobRoomCellEditor();
        roomEditor.getComponent().addKeyListener(new KeyAdapter () {
            public void keyPressed(KeyEvent ke) {
                lastKeyEvent = ke;
                if (ke != null) {
                    if (ke.getKeyChar() == KeyEvent.VK_TAB) {
                        ke.consume();
                        if (lastKeyEvent.isShiftDown()) {
                            editCell(employeeTimesheetEntryTable.getSelectedRow(), 2);
                        }
                        else {
                            editCell(employeeTimesheetEntryTable.getSelectedRow(), 6);
                        }
                        lastKeyEvent = null;
                    }
                }
            }
        });
        employeeTimesheetEntryTable.getColumnModel().getColumn(5).setCellEditor(roomEditor);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Time left home");
        renderer.setHorizontalAlignment(JLabel.CENTER);
        employeeTimesheetEntryTable.getColumnModel().getColumn(6).setCellRenderer(renderer);

        // All four time columns offer the choices in TimesheetEntry.times, but each column gets
        // its own list, combo box and editor instance, because a Swing component can only sit in
        // one parent at a time.
        TextFieldList<String> list1 = new TextFieldList<String>(TimesheetEntry.times);
        JComboBox comboBox1 = new JComboBox(TimesheetEntry.times);
        AutoCompleteComboBoxEditor autoCompleteEditor1 = new AutoCompleteComboBoxEditor(list1, comboBox1);
        autoCompleteEditor1.setFont(autoCompleteEditor1.getFont().deriveFont(11f));
        comboBox1.setEditor(autoCompleteEditor1);
        comboBox1.setEditable(true);
        comboBox1.setFont(comboBox1.getFont().deriveFont(11f));
        ComboBoxCellEditor cbCellEditor1 = new ComboBoxCellEditor(comboBox1);
        // From "Left Home", Shift+Tab returns to the room and Tab moves on to the start time.
        autoCompleteEditor1.addKeyListener(new KeyAdapter () {
            public void keyPressed(KeyEvent ke) {
                lastKeyEvent = ke;
                if (ke != null) {
                    if (ke.getKeyChar() == KeyEvent.VK_TAB) {
                        ke.consume();
                        if (lastKeyEvent.isShiftDown()) {
                            editCell(employeeTimesheetEntryTable.getSelectedRow(), 5);
                        }
                        else {
                            editCell(employeeTimesheetEntryTable.getSelectedRow(), 7);
                        }
                        lastKeyEvent = null;
                    }
                }
            }
        });
        employeeTimesheetEntryTable.getColumnModel().getColumn(6).setCellEditor(cbCellEditor1);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Start time");
        renderer.setHorizontalAlignment(JLabel.CENTER);
        employeeTimesheetEntryTable.getColumnModel().getColumn(7).setCellRenderer(renderer);

        TextFieldList<String> list2 = new TextFieldList<String>(TimesheetEntry.times);
        JComboBox comboBox2 = new JComboBox(TimesheetEntry.times);
        AutoCompleteComboBoxEditor autoCompleteEditor2 = new AutoCompleteComboBoxEditor(list2, comboBox2);
        autoCompleteEditor2.setFont(autoCompleteEditor2.getFont().deriveFont(11f));
        comboBox2.setEditor(autoCompleteEditor2);
        comboBox2.setEditable(true);
        comboBox2.setFont(comboBox2.getFont().deriveFont(11f));
        ComboBoxCellEditor cbCellEditor2 = new ComboBoxCellEditor(comboBox2);
        // From "Start Work", Shift+Tab returns to "Left Home" and Tab moves on to "Finish Work".
        autoCompleteEditor2.addKeyListener(new KeyAdapter () {
            public void keyPressed(KeyEvent ke) {
                lastKeyEvent = ke;
                if (ke != null) {
                    if (ke.getKeyChar() == KeyEvent.VK_TAB) {
                        ke.consume();
                        if (lastKeyEvent.isShiftDown()) {
                            editCell(employeeTimesheetEntryTable.getSelectedRow(), 6);
                        }
                        else {
                            editCell(employeeTimesheetEntryTable.getSelectedRow(), 8);
                        }
                        lastKeyEvent = null;
                    }
                }
            }
        });
        employeeTimesheetEntryTable.getColumnModel().getColumn(7).setCellEditor(cbCellEditor2);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Finish time");
        renderer.setHorizontalAlignment(JLabel.CENTER);
        employeeTimesheetEntryTable.getColumnModel().getColumn(8).setCellRenderer(renderer);

        TextFieldList<String> list3 = new TextFieldList<String>(TimesheetEntry.times);
        JComboBox comboBox3 = new JComboBox(TimesheetEntry.times);
        AutoCompleteComboBoxEditor autoCompleteEditor3 = new AutoCompleteComboBoxEditor(list3, comboBox3);
        autoCompleteEditor3.setFont(autoCompleteEditor3.getFont().deriveFont(11f));
        comboBox3.setEditor(autoCompleteEditor3);
        comboBox3.setEditable(true);
        comboBox3.setFont(comboBox3.getFont().deriveFont(11f));
        ComboBoxCellEditor cbCellEditor3 = new ComboBoxCellEditor(comboBox3);
        // From "Finish Work", Shift+Tab returns to "Start Work" and Tab moves on to "Arrived
        // Home".
        autoCompleteEditor3.addKeyListener(new KeyAdapter () {
            public void keyPressed(KeyEvent ke) {
                lastKeyEvent = ke;
                if (ke != null) {
                    if (ke.getKeyChar() == KeyEvent.VK_TAB) {
                        ke.consume();
                        if (lastKeyEvent.isShiftDown()) {
                            editCell(employeeTimesheetEntryTable.getSelectedRow(), 7);
                        }
                        else {
                            editCell(employeeTimesheetEntryTable.getSelectedRow(), 9);
                        }
                        lastKeyEvent = null;
                    }
                }
            }
        });
        employeeTimesheetEntryTable.getColumnModel().getColumn(8).setCellEditor(cbCellEditor3);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Time arrived home");
        renderer.setHorizontalAlignment(JLabel.CENTER);
        employeeTimesheetEntryTable.getColumnModel().getColumn(9).setCellRenderer(renderer);

        TextFieldList<String> list4 = new TextFieldList<String>(TimesheetEntry.times);
        JComboBox comboBox4 = new JComboBox(TimesheetEntry.times);
        AutoCompleteComboBoxEditor autoCompleteEditor4 = new AutoCompleteComboBoxEditor(list4, comboBox4);
        autoCompleteEditor4.setFont(autoCompleteEditor4.getFont().deriveFont(11f));
        comboBox4.setEditor(autoCompleteEditor4);
        comboBox4.setEditable(true);
        comboBox4.setFont(comboBox4.getFont().deriveFont(11f));
        ComboBoxCellEditor cbCellEditor4 = new ComboBoxCellEditor(comboBox4);
        // From "Arrived Home", Shift+Tab returns to "Finish Work" and Tab moves on to lunch
        // minutes.
        autoCompleteEditor4.addKeyListener(new KeyAdapter () {
            public void keyPressed(KeyEvent ke) {
                lastKeyEvent = ke;
                if (ke != null) {
                    if (ke.getKeyChar() == KeyEvent.VK_TAB) {
                        ke.consume();
                        if (lastKeyEvent.isShiftDown()) {
                            editCell(employeeTimesheetEntryTable.getSelectedRow(), 8);
                        }
                        else {
                            editCell(employeeTimesheetEntryTable.getSelectedRow(), 10);
                        }
                        lastKeyEvent = null;
                    }
                }
            }
        });
        employeeTimesheetEntryTable.getColumnModel().getColumn(9).setCellEditor(cbCellEditor4);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Number of minutes taken for lunch");
        renderer.setHorizontalAlignment(4);
        employeeTimesheetEntryTable.getColumnModel().getColumn(10).setCellRenderer(renderer);
        // Lunch minutes are typed into a number field. The model stores the text, and setValueAt
        // reads it back through a LightNumberField when it works out the hours.
        NumberField lunchMinutes = new NumberField();
        editor = new CellEditor(lunchMinutes);
        editor.setClickCountToStart(1);
        // From lunch minutes, Tab wraps to the employee column of the same row, closing the
        // editing loop, and Shift+Tab goes back to "Arrived Home".
        editor.addKeyListener(new KeyAdapter () {
            public void keyPressed(KeyEvent ke) {
                lastKeyEvent = ke;
                if (ke != null) {
                    if (ke.getKeyChar() == KeyEvent.VK_TAB) {
                        ke.consume();
                        if (lastKeyEvent.isShiftDown()) {
                            editCell(employeeTimesheetEntryTable.getSelectedRow(), 9);
                        }
                        else {
                            editCell(employeeTimesheetEntryTable.getSelectedRow(), 0);
                        }
                        lastKeyEvent = null;
                    }
                }
            }
        });
        employeeTimesheetEntryTable.getColumnModel().getColumn(10).setCellEditor(editor);

        // Work hours and travel hours have renderers but no editors. The model marks these columns
        // as not editable and fills them in setValueAt whenever a time or lunch value changes.
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Number of work hours");
        renderer.setHorizontalAlignment(JLabel.RIGHT);
        employeeTimesheetEntryTable.getColumnModel().getColumn(11).setCellRenderer(renderer);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Number of travel hours");
        renderer.setHorizontalAlignment(JLabel.RIGHT);
        employeeTimesheetEntryTable.getColumnModel().getColumn(12).setCellRenderer(renderer);
    }

    /**
     * Moves the viewport so that the top-left corner of the row's first cell sits at the top of
     * the visible area, then repaints the main frame.
     */
    private void scrollRowToVisible(int row) {
        JViewport viewport = employeeTimesheetEntryScrollPane.getViewport();
        Rectangle rect = employeeTimesheetEntryTable.getCellRect(row, 0, true);
        viewport.setViewPosition(rect.getLocation());
        Params.frame.repaint();
    }

    /**
     * Runs later on the event thread, so the key event that triggered it finishes first.
     * JTable.editCellAt stops the editor that is currently active, which sends its value through
     * setValueAt before the new cell opens. Focus is then routed by column: the picker for column
     * 1, the room combo box for column 5, the combo box editor for columns 0 and 6 to 9, and a
     * DefaultCellEditor cast for every other column, which here means 2 and 10.
     */
    private void editCell(final int row, final int column) {
        EventQueue.invokeLater(new Runnable () {
            public void run() {
                employeeTimesheetEntryTable.editCellAt(row, column);
                employeeTimesheetEntryTable.requestFocus();
                if (column == 1) {
                    datePicker.requestFocus();
                }
                else if (column == 5) {
                    ((JobRoomCellEditor)employeeTimesheetEntryTable.getCellEditor(row, column)).getComponent().requestFocus();
                }
                else if (column == 0 || column == 6 || column == 7 || column == 8 || column == 9) {
                    ((ComboBoxCellEditor)employeeTimesheetEntryTable.getCellEditor(row, column)).getComponent().requestFocus();
                }
                else {
                    ((DefaultCellEditor)employeeTimesheetEntryTable.getCellEditor(row, column)).getComponent().requestFocus();
                }

            }
        });
    }

    /**
     * Looks up a name by its ID through the matching index. The ID must be in employeeIDs, because
     * elementAt throws for the index -1 that indexOf returns when nothing matches.
     */
    private String getEmployeeName(Integer employeeID) {
        String employeeName = null;
        int i = employeeIDs.indexOf(employeeID);
        employeeName = employeeNames.elementAt(i);
        return employeeName;
    }

    /**
     * A name that is not in the list gives ID 0. The blank name matches index 0, which also holds
     * ID 0, so an empty employee cell and an unknown name resolve to the same value.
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
     * Rebuilds both parallel lists: first the blank pair at index 0, then one pair per tblEmployee
     * row, ordered by forenames and then surname. Names are trimmed and formatted with an empty
     * salutation. The names array is replaced only after every row has been read, so if the query
     * fails the lists are left partly filled and the old array stays in place.
     */
    private void getEmployees() throws Exception {
        employeeIDs.removeAllElements();
        employeeNames.removeAllElements();
        employeeIDs.addElement(new Integer(0));
        employeeNames.addElement("");
        String query = " select ID," +
                "\t Forenames," +
                "        Surname" +
                " from" +
                "\t tblEmployee" +
                " order by Forenames,Surname";
        try {
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement2", query);
            while (resultSet.next()) {
                int employeeID = resultSet.getInt(1);
                String forenames = resultSet.getString(2);
                String surname = resultSet.getString(3);
                if (forenames != null) {
                    forenames = forenames.trim();
                }
                if (surname != null) {
                    surname = surname.trim();
                }
                String employeeName = Params.formatName("", forenames, surname);
                employeeIDs.addElement(new Integer(employeeID));
                employeeNames.addElement(employeeName);
            }
            resultSet.close();
        }
        catch (Exception ex) {
            throw ex;
        }
        // A new array is assigned rather than the old one being filled in, so editors built
        // earlier keep their previous contents until setColumnCells runs again.
        employeeNamesArray = employeeNames.toArray(new String[employeeNames.size()]);
    }

    /**
     * Shows a load failure in an error dialog instead of passing it to the caller, so the panel
     * stays usable with an empty employee list.
     */
    public void init() {
        try {
            getEmployees();
        }
        catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Empties the model and then puts back the column widths, renderers and editors that the
     * model's null change event removed.
     */
    public void clear() {
        employeeTimesheetEntryModel.clear();
        setColumnSizes();
        setColumnCells();
    }

    /**
     * Inserts the new row just below the selected row, or at row 0 when the table is empty or
     * nothing is selected, because getSelectedRow then returns -1. For example, with three rows
     * and row 1 selected, the new row goes in at index 2. Because the column rebuild also clears
     * the selection, the new row is then selected, scrolled into view, and opened in the employee
     * column.
     */
    public void add() {
        int rowId = 0;
        if (employeeTimesheetEntryModel.getRowCount() > 0) {
            rowId = employeeTimesheetEntryTable.getSelectedRow();
            rowId++;
        }
        employeeTimesheetEntryModel.addRow(rowId);
        setColumnSizes();
        setColumnCells();
        employeeTimesheetEntryTable.addRowSelectionInterval(rowId, rowId);
        scrollRowToVisible(rowId);
        editCell(rowId,0);
    }

    public void save() throws Exception {
        // Stops an open editor so that the value still being edited reaches the model through
        // setValueAt before the model saves. Only editors of the three checked types are stopped
        // here.
        if (employeeTimesheetEntryTable.isEditing()) {
            if (employeeTimesheetEntryTable.getCellEditor() instanceof DefaultCellEditor) {
                ((DefaultCellEditor)employeeTimesheetEntryTable.getCellEditor()).stopCellEditing();
            }
            if (employeeTimesheetEntryTable.getCellEditor() instanceof JobRoomCellEditor) {
                ((JobRoomCellEditor)employeeTimesheetEntryTable.getCellEditor()).stopCellEditing();
            }
            if (employeeTimesheetEntryTable.getCellEditor() instanceof DropdownCellEditor) {
                ((DropdownCellEditor)employeeTimesheetEntryTable.getCellEditor()).stopCellEditing();
            }
        }
        try {
            // If the model save throws, the exception goes to the caller and the column set-up
            // that follows is skipped.
            employeeTimesheetEntryModel.save();
        }
        catch(Exception e) {
            throw e;
        }
        setColumnSizes();
        setColumnCells();
    }

    /**
     * Ends any open edit first, then asks for confirmation. Any answer other than YES_OPTION,
     * which is 0, returns without deleting anything.
     */
    public void delete() throws Exception {
        if (employeeTimesheetEntryTable.isEditing()) {
            if (employeeTimesheetEntryTable.getCellEditor() instanceof DefaultCellEditor) {
                ((DefaultCellEditor)employeeTimesheetEntryTable.getCellEditor()).stopCellEditing();
            }
            if (employeeTimesheetEntryTable.getCellEditor() instanceof JobRoomCellEditor) {
                ((JobRoomCellEditor)employeeTimesheetEntryTable.getCellEditor()).stopCellEditing();
            }
            if (employeeTimesheetEntryTable.getCellEditor() instanceof DropdownCellEditor) {
                ((DropdownCellEditor)employeeTimesheetEntryTable.getCellEditor()).stopCellEditing();
            }
        }
        int option = JOptionPane.showConfirmDialog(Params.frame, "Delete the selected record(s)", "Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if(option != 0) {
            return;
        }
        int rowId = 0;
        if (employeeTimesheetEntryTable.getSelectedRowCount() > 0) {
            rowId = employeeTimesheetEntryTable.getSelectedRow();
            // The selected indices are taken once, before any deletion, and are walked from last
            // to first. Removing higher rows first keeps the lower indices valid. For example,
            // with rows 2 and 5 selected, row 5 is removed and then row 2.
            int selectRows[] = employeeTimesheetEntryTable.getSelectedRows();
            for (int i = (employeeTimesheetEntryTable.getSelectedRowCount() - 1); i >= 0; i--) {
                rowId = selectRows[i];
                try {
                    employeeTimesheetEntryModel.deleteRow(rowId);
                }
                catch (Exception e) {
                    throw e;
                }
                // After each removal the selection moves to the row above the deleted one, or to
                // row 0, so the table still has a current row when the loop ends.
                if (employeeTimesheetEntryModel.getRowCount() > 0) {
                    employeeTimesheetEntryTable.clearSelection();
                    if (rowId == 0) {
                        employeeTimesheetEntryTable.addRowSelectionInterval(0, 0);
                    }
                    else {
                        employeeTimesheetEntryTable.addRowSelectionInterval(rowId - 1, rowId - 1);
                    }
                }
            }
            return;
        }
        // This is reached only when no row was selected; every path with a selection returns
        // above.
        throw new Exception("No Row Selected");
    }

    public boolean modified() {
        return employeeTimesheetEntryModel.modified();
    }

    /**
     * Holds the table data in two parallel vectors. rows keeps the 13 display values of each row,
     * and keys keeps three values per row: the timesheet ID (Integer), the entry ID (Integer) and
     * the job ID (Long), each null until it is set. modifiedRows lists the indices of rows changed
     * since the last save, and addRow and deleteRow shift those indices so they keep pointing at
     * the same rows.
     */
    class EmployeeTimesheetEntryModel extends AbstractTableModel {
        /**
         * The HTML with <br> splits titles over two lines, which relies on the 32-pixel header
         * height set in setColumnSizes.
         */
        String[] columnNames = {"<html><div align=center>Employee</div></html>",
                "<html><div align=center>Date</div></html>",
                "<html><div align=center>Reference</div></html>",
                "<html><div align=center>Customer</div></html>",
                "<html><div align=center>Address</div></html>",
                "<html><div align=center>Room</div></html>",
                "<html><div align=center>Left<br>Home</div></html>",
                "<html><div align=center>Start<br>Work</div></html>",
                "<html><div align=center>Finish<br>Work</div></html>",
                "<html><div align=center>Arrived<br>Home</div></html>",
                "<html><div align=center>Lunch<br>Mins</div></html>",
                "<html><div align=center>Work<br>Hrs</div></html>",
                "<html><div align=center>Travel<br>Hrs</div></html>"};

        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
        Vector<Integer> modifiedRows = new Vector<Integer>();

        public EmployeeTimesheetEntryModel () {
        }

        public void executeQuery() throws Exception {
        }

        /**
         * Replaces all three vectors, so modified() returns false afterwards. The null change
         * event makes JTable rebuild its columns, which is why the panel's clear method sets them
         * up again. Any exception from the listeners is ignored.
         */
        public void clear() {
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();
            try {
                fireTableChanged(null);
            }
            catch (Exception e) {
            }
        }

        /**
         * Before the insert, every modified index at or after the insert point is moved up by one.
         * For example, if rows {1, 3} are modified and a row is inserted at 2, the set becomes {1,
         * 4}, and then 2 is added. The new row is added to modifiedRows, so save checks it even if
         * it is never touched, and a blank row makes save stop with "Select an employee".
         */
        public void addRow(int rowId) {
            for (int i = 0; i < modifiedRows.size(); i++) {
                int row = (modifiedRows.elementAt(i)).intValue();
                if (row >= rowId) {
                    modifiedRows.setElementAt(new Integer(row + 1), i);
                }
            }
            Vector<Object> newRow = new Vector<Object>();
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            rows.insertElementAt(newRow, rowId);
            Vector<Object> newKey = new Vector<Object>();
            newKey.addElement(null);
            newKey.addElement(null);
            newKey.addElement(null);
            keys.insertElementAt(newKey, rowId);
            if (modifiedRows.indexOf(new Integer(rowId)) < 0) {
                modifiedRows.addElement(new Integer(rowId));
            }
            try {
                fireTableChanged(null);
            }
            catch (Exception e) {
            }
        }

        /**
         * The row is deleted from the database only when checkDBRow confirms that its two keys
         * point at an existing record. If that delete throws, the row stays in the model.
         * Otherwise the row is dropped from modifiedRows and every higher index moves down by one.
         * For example, deleting row 4 from {1, 4, 6} leaves {1, 5}.
         */
        public void deleteRow(int rowId) throws Exception {
            try {
                if (checkDBRow(rowId)) {
                    int timesheetID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
                    int ID = ((Integer)getKeyValueAt(rowId, 1)).intValue();
                    String delete = " delete from tblTimesheetEntry" +
                            " where  TimesheetID = " + timesheetID +
                            " and    ID = " + ID;
                    DatabaseManager.executeUpdate("db_statement", delete);
                }
            }
            catch (Exception e) {
                throw e;
            }
            if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
                // Passing an Integer object selects Vector.remove(Object), which removes the
                // matching value rather than the element at that position.
                modifiedRows.remove(new Integer(rowId));
            }
            for (int i = 0; i < modifiedRows.size(); i++) {
                int row = (modifiedRows.elementAt(i)).intValue();
                if (row > rowId) {
                    modifiedRows.setElementAt(new Integer(row - 1), i);
                }
            }
            rows.removeElementAt(rowId);
            keys.removeElementAt(rowId);
            fireTableRowsDeleted(rowId, rowId);
        }

        /**
         * The Light* fields are created once and reused for every row, turning the cell text into
         * the database formats set through Params. If any row fails validation or a database call
         * throws, the method stops with modifiedRows unchanged, so rows already written in this
         * pass are handled again on the next save.
         */
        public void save() throws Exception {
            LightDateField entryDate = new LightDateField();
            entryDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            LightDateField weekStartDate = new LightDateField();
            weekStartDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            LightDateTimeField leftHomeTime = new LightDateTimeField();
            LightDateTimeField startTime = new LightDateTimeField();
            LightDateTimeField finishTime = new LightDateTimeField();
            LightDateTimeField arrivedHomeTime = new LightDateTimeField();
            leftHomeTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
            startTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
            finishTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
            arrivedHomeTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
            LightNumberField lunchMinutes = new LightNumberField();
            LightAmountField numWorkHours = new LightAmountField();
            LightAmountField numTravelHours = new LightAmountField();
            String saveStatement = "";

            for (int row = 0; row < modifiedRows.size(); row++) {
                int rowId = modifiedRows.elementAt(row).intValue();
                // The required cells are employee, date, job reference, start time and finish
                // time. Room, the two home times and lunch minutes can be left empty.
                if ((String)getValueAt(rowId, 0) == null || ((String)getValueAt(rowId, 0)).equals("")) {
                    throw new Exception("Select an employee");
                }
                if ((Date)getValueAt(rowId, 1) == null) {
                    throw new Exception("Enter a date");
                }
                if ((String)getValueAt(rowId, 2) == null || ((String)getValueAt(rowId, 2)).equals("")) {
                    throw new Exception("Enter a job reference");
                }
                if ((String)getValueAt(rowId, 7) == null || ((String)getValueAt(rowId, 7)).equals("")) {
                    throw new Exception("Select a start time");
                }
                if ((String)getValueAt(rowId, 8) == null || ((String)getValueAt(rowId, 8)).equals("")) {
                    throw new Exception("Select a finish time");
                }

                String employeeName = (String)getValueAt(rowId, 0);
                try {
                    entryDate.setDate((Date) getValueAt(rowId, 1));
                }
                catch (Exception e) {
                }
                // This relies on the job ID key having been set by checkJobReference when the
                // reference cell was accepted.
                long jobID = ((Long)getKeyValueAt(rowId, 2)).longValue();
                String room = (String)getValueAt(rowId, 5);
                String leftHomeTm = (String)getValueAt(rowId, 6);
                String startTm = (String)getValueAt(rowId, 7);
                String finishTm = (String)getValueAt(rowId, 8);
                String arrivedHomeTm = (String)getValueAt(rowId, 9);
                try {
                    lunchMinutes.setNumber((String)getValueAt(rowId, 10));
                }
                catch (Exception e) {
                }
                try {
                    numWorkHours.setAmount((String)getValueAt(rowId, 11));
                }
                catch (Exception e) {
                }
                try {
                    numTravelHours.setAmount((String)getValueAt(rowId, 12));
                }
                catch (Exception e) {
                }
                // The field is cleared first, so that if the next parse fails (for example, when
                // the left-home time is null), it holds an empty time rather than the value from
                // the previous row. A time of "08:30" is passed as the date text followed by "
                // 08:30:00".
                try {
                    leftHomeTime.setDateTime("");
                    leftHomeTime.setDateTime(entryDate.getText() + " " + leftHomeTm + ":00");
                }
                catch (Exception e) {
                }
                try {
                    // Start and finish are not cleared first, because the checks above make sure
                    // both are present on every row that reaches this point.
                    startTime.setDateTime(entryDate.getText() + " " + startTm + ":00");
                }
                catch (Exception e) {
                }
                try {
                    finishTime.setDateTime(entryDate.getText() + " " + finishTm + ":00");
                }
                catch (Exception e) {
                }
                try {
                    arrivedHomeTime.setDateTime("");
                    arrivedHomeTime.setDateTime(entryDate.getText() + " " + arrivedHomeTm + ":00");
                }
                catch (Exception e) {
                }

                // An employee name that cannot be found resolves to ID 0.
                int employeeID = getEmployeeID(employeeName);
                int roomID = 0;
                // The room ID is looked up by job and name, and it stays 0 when the room is empty
                // or no matching tblJobRoom row exists.
                if (room != null && !room.equals("")) {
                    room = "'" + StringManager.SQLStringFormat(room) + "'";
                    String query = " select ID" +
                            " from   tblJobRoom" +
                            " where  JobID = " + jobID +
                            " and    Name = " + room;
                    try {
                        ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
                        if (resultSet.next()) {
                            roomID = resultSet.getInt(1);
                        }
                        resultSet.close();
                    }
                    catch (Exception ex) {
                        throw ex;
                    }
                }

                // getMonday steps the Calendar backwards, so it is given a clone and the entry
                // date itself is not moved. For example, a Thursday gives the Monday three days
                // earlier, a Sunday gives the Monday six days earlier, and a Monday stays as it
                // is.
                Calendar c = getMonday((Calendar)entryDate.getDate().clone());
                weekStartDate.setDate(c);

                boolean dbRow = checkDBRow(rowId);
                int oldTimesheetID = 0;
                int oldID = 0;
                // For a row that is already stored, its old hours are first taken off its old
                // timesheet's totals, and getTimesheetID then adds the new hours to the week the
                // row now belongs to. For example, moving an 8-hour entry from week A to week B
                // takes 8 off A and adds 8 to B.
                if (dbRow) {
                    oldTimesheetID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
                    oldID = ((Integer)getKeyValueAt(rowId, 1)).intValue();
                    removeEntryHours(oldTimesheetID, oldID);
                }
                // This call also writes the found or newly created timesheet ID into key 0 of the
                // row.
                int timesheetID = getTimesheetID(employeeID, weekStartDate, numWorkHours.getAmount(), numTravelHours.getAmount(), rowId);
                int ID = 0;
                try {
                    if (dbRow) {
                        ID = oldID;
                        // An entry that moves to a different timesheet gets the next free ID in
                        // that timesheet. The WHERE clause still finds the record by its old pair
                        // of keys.
                        if (timesheetID != oldTimesheetID) {
                            ID = getID(timesheetID);
                        }
                        saveStatement = " update tblTimesheetEntry" +
                                " set    TimesheetID = " + timesheetID +
                                ",        ID = " + ID +
                                ",        EntryDate = " + entryDate.getDBDate() +
                                ",        JobID = " + jobID +
                                ",	 RoomID = " + roomID +
                                ",        TimeLeftHome = " + leftHomeTime.getDBDateTime() +
                                ",        StartTime = " + startTime.getDBDateTime() +
                                ",        FinishTime = " + finishTime.getDBDateTime() +
                                ",        TimeArrivedHome = " + arrivedHomeTime.getDBDateTime() +
                                ",        LunchMinutes = " + lunchMinutes.getNumber() +
                                ",        WorkHours = " + numWorkHours.getAmount() +
                                ",        TravelHours = " + numTravelHours.getAmount() +
                                " where  TimesheetID = " + oldTimesheetID +
                                " and    ID = " + oldID;
                        DatabaseManager.executeUpdate("db_statement", saveStatement);
                        setKeyValueAt(new Integer(ID), rowId, 1);
                    }
                    else {
                        try {
                            // For a new row, the entry ID is worked out and stored in key 1 before
                            // the insert runs.
                            ID = getID(timesheetID);
                            setKeyValueAt(new Integer(ID), rowId, 1);
                        }
                        catch(Exception e) {
                            throw e;
                        }
                        saveStatement = " insert into tblTimesheetEntry" +
                                "   (TimesheetID," +
                                "    ID," +
                                "    EntryDate," +
                                "    JobID," +
                                "    RoomID," +
                                "    TimeLeftHome," +
                                "    StartTime," +
                                "    FinishTime," +
                                "    TimeArrivedHome," +
                                "    LunchMinutes," +
                                "    WorkHours," +
                                "    TravelHours)" +
                                " values (" +
                                timesheetID + "," +
                                ID + "," +
                                entryDate.getDBDate() + "," +
                                jobID +  "," +
                                roomID + "," +
                                leftHomeTime.getDBDateTime() + "," +
                                startTime.getDBDateTime() + "," +
                                finishTime.getDBDateTime() + "," +
                                arrivedHomeTime.getDBDateTime() + "," +
                                lunchMinutes.getNumber() + "," +
                                numWorkHours.getAmount() + "," +
                                numTravelHours.getAmount() + ")";
                        DatabaseManager.executeUpdate("db_statement", saveStatement);
                    }
                }
                catch (Exception e) {
                    throw e;
                }
            }
            // Reached only after every modified row has been written, so only a fully successful
            // save clears the modified state.
            modifiedRows = new Vector<Integer>();
        }

        /**
         * Keys alone do not prove that a record exists, because save stores the timesheet ID and
         * entry ID in the keys before the insert runs. This method therefore also checks that the
         * pair is present in tblTimesheetEntry, and it returns false whenever either key is null.
         */
        private boolean checkDBRow(int rowId) throws Exception {
            boolean DBrecord = false;
            if (getKeyValueAt(rowId, 0) != null && getKeyValueAt(rowId, 1) != null) {
                int timesheetID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
                int ID = ((Integer)getKeyValueAt(rowId, 1)).intValue();

                try {
                    String query = " select 0" +
                            " from   tblTimesheetEntry" +
                            " where  TimesheetID = " + timesheetID +
                            " and    ID = " + ID;
                    ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
                    if(resultSet.next()) {
                        DBrecord = true;
                    }
                    resultSet.close();
                }
                catch (Exception ex) {
                    throw ex;
                }
            }
            return DBrecord;
        }

        /**
         * Gives the next entry ID within a timesheet as MAX(ID) + 1. When the timesheet has no
         * entries yet, MAX is SQL NULL, JDBC getInt returns 0 for it, and the first ID becomes 1.
         */
        public int getID(int timesheetID) throws Exception {
            int ID = 0;
            String query = " select MAX(ID)" +
                    " from   tblTimesheetEntry" +
                    " where  TimesheetID = " + timesheetID;
            try {
                ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
                if (resultSet.next()) {
                    ID = resultSet.getInt(1);
                }
                resultSet.close();
            }
            catch (Exception ex) {
                throw ex;
            }
            ID++;
            return ID;
        }

        /**
         * Reads the stored work and travel hours of the entry and subtracts them from its
         * timesheet's totals. If the entry row is missing, both amounts stay 0 and the totals do
         * not change.
         */
        private void removeEntryHours(int timesheetID, int ID) throws Exception {
            double workHours = 0;
            double travelHours = 0;
            String query = " select WorkHours," +
                    "        TravelHours" +
                    " from   tblTimesheetEntry" +
                    " where  TimesheetID = " + timesheetID +
                    " and    ID = " + ID;
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
            if (resultSet.next()) {
                workHours = resultSet.getDouble(1);
                travelHours = resultSet.getDouble(2);
            }
            resultSet.close();
            String saveStatement = " update tblTimesheet" +
                    " set    TotalWorkHours = TotalWorkHours - " + workHours +
                    ",	 TotalTravelHours = TotalTravelHours - " + travelHours +
                    " where  ID = " + timesheetID;
            DatabaseManager.executeUpdate("db_statement", saveStatement);
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        public int getRowCount() {
            return rows.size();
        }

        /**
         * Returns the HTML title for the column, or "" when that entry is null.
         */
        public String getColumnName(int column) {
            if (columnNames[column] != null) {
                return columnNames[column];
            }
            else {
                return "";
            }
        }

        /**
         * Only the date column reports Date. Every other column, including times, lunch minutes
         * and hours, holds text, which is why save and setValueAt cast those values to String.
         */
        public Class getColumnClass(int column) {
            if (column == 0) {
                return String.class;
            }
            if (column == 1) {
                return java.util.Date.class;
            }
            if (column == 2) {
                return String.class;
            }
            if (column == 3) {
                return String.class;
            }
            if (column == 4) {
                return String.class;
            }
            if (column == 5) {
                return String.class;
            }
            if (column == 6) {
                return String.class;
            }
            if (column == 7) {
                return String.class;
            }
            if (column == 8) {
                return String.class;
            }
            if (column == 9) {
                return String.class;
            }
            if (column == 10) {
                return String.class;
            }
            if (column == 11) {
                return String.class;
            }
            if (column == 12) {
                return String.class;
            }
            return Object.class;
        }

        /**
         * Customer (3) and address (4) are filled from the job lookup, and work hours (11) and
         * travel hours (12) are computed, so those four can't be edited. The Tab order in
         * setColumnCells skips the same columns.
         */
        public boolean isCellEditable(int row, int column) {
            if (column == 3 || column == 4 || column == 11 || column == 12) {
                return false;
            }
            return true;
        }

        /**
         * Reads one of the three hidden key values of a row. aColumn must be 0, 1 or 2, because a
         * key row has only three entries.
         */
        public Object getKeyValueAt(int aRow, int aColumn) {
            Vector<Object> key = keys.elementAt(aRow);
            return key.elementAt(aColumn);
        }

        public Object getValueAt(int aRow, int aColumn) {
            Vector<Object> row = rows.elementAt(aRow);
            return row.elementAt(aColumn);
        }

        public void setKeyValueAt(Object value, int row, int column) {
            Vector<Object> keyRow = keys.elementAt(row);
            keyRow.setElementAt(value, column);
        }

        /**
         * The row is marked as modified before any check, so it stays marked even when a check
         * below rejects the value and returns without storing it.
         */
        public void setValueAt(Object value, int row, int column) {
            if (modifiedRows.indexOf(new Integer(row)) < 0) {
                modifiedRows.addElement(new Integer(row));
            }
            // A new date is checked against holiday and sickness records for whichever employee is
            // currently in column 0; with no employee chosen yet, ID 0 is checked. On a match, an
            // error dialog is shown and the date is not stored.
            if (column == 1) {
                try {
                    LightDateField entryDate = new LightDateField();
                    entryDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
                    entryDate.setDate((java.util.Date)value);
                    checkHoliday(entryDate, row);
                    checkSickness(entryDate, row);
                }
                catch (Exception ex) {
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
            // A non-empty reference is padded on the left with zeros to six characters, so "123"
            // becomes "000123", and is then looked up. On failure the error is shown and the cell
            // is reopened for editing, with the old value left in place. An empty reference is
            // stored without any lookup.
            if (column == 2) {
                if (value != null && !((String)value).equals("")) {
                    value = StringManager.padStringLeft((String)value, 6, '0');
                    try {
                        checkJobReference((String)value, row);
                    }
                    catch (Exception ex) {
                        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                        editCell(row, column);
                        return;
                    }
                }
            }
            Vector<Object> dataRow = rows.elementAt(row);
            dataRow.setElementAt(value, column);
            fireTableCellUpdated(row, column);
            // A change to any time or to lunch minutes recomputes both hour columns. If the date
            // is empty, the current date is used to build the times. A null time leaves its field
            // empty, and each hour value is worked out only when all the times it needs are
            // present.
            if (column == 6 || column == 7 || column == 8 || column == 9 || column == 10) {
                LightDateField entryDate = new LightDateField();
                entryDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
                LightDateTimeField leftHomeTime = new LightDateTimeField();
                LightDateTimeField startTime = new LightDateTimeField();
                LightDateTimeField finishTime = new LightDateTimeField();
                LightDateTimeField arrivedHomeTime = new LightDateTimeField();
                leftHomeTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
                startTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
                finishTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
                arrivedHomeTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
                LightNumberField lunchMinutes = new LightNumberField();
                LightAmountField numWorkHours = new LightAmountField();
                LightAmountField numTravelHours = new LightAmountField();
                try {
                    if (getValueAt(row, 1) == null) {
                        entryDate.setDate(Params.getCurrentDate());
                    }
                    else {
                        entryDate.setDate((Date) getValueAt(row, 1));
                    }
                }
                catch (Exception e) {
                }
                String leftHomeTm = (String)getValueAt(row, 6);
                String startTm = (String)getValueAt(row, 7);
                String finishTm = (String)getValueAt(row, 8);
                String arrivedHomeTm = (String)getValueAt(row, 9);
                try {
                    lunchMinutes.setNumber((String)getValueAt(row, 10));
                }
                catch (Exception e) {
                }
                if (leftHomeTm != null) {
                    try {
                        leftHomeTime.setDateTime(entryDate.getText() + " " + leftHomeTm + ":00");
                    }
                    catch (Exception e) {
                    }
                }
                else {
                    try {
                        leftHomeTime.setDateTime("");
                    }
                    catch (Exception e) {
                    }
                }
                if (startTm != null) {
                    try {
                        startTime.setDateTime(entryDate.getText() + " " + startTm + ":00");
                    }
                    catch (Exception e) {
                    }
                }
                else {
                    try {
                        startTime.setDateTime("");
                    }
                    catch (Exception e) {
                    }
                }
                if (finishTm != null) {
                    try {
                        finishTime.setDateTime(entryDate.getText() + " " + finishTm + ":00");
                    }
                    catch (Exception e) {
                    }
                }
                else {
                    try {
                        finishTime.setDateTime("");
                    }
                    catch (Exception e) {
                    }
                }
                if (arrivedHomeTm != null) {
                    try {
                        arrivedHomeTime.setDateTime(entryDate.getText() + " " + arrivedHomeTm + ":00");
                    }
                    catch (Exception e) {
                    }
                }
                else {
                    try {
                        arrivedHomeTime.setDateTime("");
                    }
                    catch (Exception e) {
                    }
                }
                if (!startTime.getText().equals("") && !finishTime.getText().equals("")) {
                    // Work hours are the time from start to finish minus lunch. For example, a
                    // start of 08:00, a finish of 16:30 and 30 lunch minutes give 8.5 − 0.5 = 8.0
                    // hours, rounded with rnd 1.
                    numWorkHours.setAmount(getTimeDiff(startTime.getDateTime(), finishTime.getDateTime(), lunchMinutes.getNumber()));
                }
                if (!leftHomeTime.getText().equals("") && !startTime.getText().equals("") && !finishTime.getText().equals("") && !arrivedHomeTime.getText().equals("")) {
                    // Travel hours are the time from leaving home to the start plus the time from
                    // the finish to arriving home. For example, 07:15 to 08:00 gives 0.75 (rnd 2),
                    // and 16:30 to 17:30 gives 1.0 (rnd 0), so the total is 1.75.
                    numTravelHours.setAmount(getTimeDiff(leftHomeTime.getDateTime(), startTime.getDateTime(), 0) + getTimeDiff(finishTime.getDateTime(), arrivedHomeTime.getDateTime(), 0));
                }
                // These calls go through setValueAt, so columns 11 and 12 are also marked
                // modified. They don't start another recomputation, because only columns 6 to 10
                // trigger one. When the needed times are missing, the fresh field's text is
                // written instead.
                setValueAt(numWorkHours.getText(), row, 11);
                setValueAt(numTravelHours.getText(), row, 12);
            }
        }

        public boolean modified() {
            if (modifiedRows.isEmpty()) {
                return false;
            }
            return true;
        }

        /**
         * Finds this employee's timesheet for the week through its Monday and adds the entry's
         * hours to its totals. If there is no such timesheet, it creates one with an ID from
         * IDGenerator and uses the entry's hours as the starting totals. In both cases the
         * timesheet ID is written into key 0 of the row.
         */
        private int getTimesheetID(int employeeID, LightDateField weekStartDate, float numWorkHours, float numTravelHours, int rowId) throws Exception {
            int timesheetID = 0;
            String query = " select ID" +
                    " from   tblTimesheet" +
                    " where  EmployeeID = " + employeeID +
                    " and    WeekStartDate = " + weekStartDate.getDBQueryDate();
            try {
                ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
                if (resultSet.next()) {
                    timesheetID = resultSet.getInt(1);
                    setKeyValueAt(new Integer(timesheetID), rowId, 0);
                }
                resultSet.close();
            }
            catch(Exception ex) {
                throw ex;
            }

            if (timesheetID == 0) {
                try {
                    timesheetID = (int)IDGenerator.getID("tblTimesheet", "ID");
                    setKeyValueAt(new Integer(timesheetID), rowId, 0);
                }
                catch (Exception ex) {
                    throw ex;
                }
                String saveStatement = " insert into tblTimesheet" +
                        "	(ID," +
                        "	 EmployeeID," +
                        "	 WeekStartDate," +
                        "	 TotalWorkHours," +
                        "	 TotalTravelHours)" +
                        " values (" +
                        timesheetID + "," +
                        employeeID + "," +
                        weekStartDate.getDBDate() + "," +
                        numWorkHours + "," +
                        numTravelHours + ")";
                try {
                    DatabaseManager.executeUpdate("db_statement", saveStatement);
                }
                catch (Exception ex) {
                    throw ex;
                }
            }
            else {
                String saveStatement = " update tblTimesheet" +
                        " set    TotalWorkHours = TotalWorkHours + " + numWorkHours +
                        ",	 TotalTravelHours = TotalTravelHours + " + numTravelHours +
                        " where  ID = " + timesheetID;
                try {
                    DatabaseManager.executeUpdate("db_statement", saveStatement);
                }
                catch (Exception ex) {
                    throw ex;
                }
            }
            return timesheetID;
        }

        /**
         * Looks up the job by its padded reference. The customer and address are joined with left
         * joins, so a job that has neither still matches, with those values null. When there is no
         * match, jobID stays 0 and the reference is rejected. On success, the job ID goes into key
         * 2, and the formatted customer name and address go into columns 3 and 4.
         */
        private void checkJobReference(String reference, int rowID) throws Exception {
            long jobID = 0;
            String customerName = "";
            String jobAddress = "";
            String query = " select tblJob.ID," +
                    "	     tblCustomer.Salutation," +
                    "	     tblCustomer.Forenames," +
                    "	     tblCustomer.Surname," +
                    "        tblAddress.Line1," +
                    "        tblAddress.Line2," +
                    "        tblAddress.Line3," +
                    "        tblAddress.Town," +
                    "        tblAddress.County," +
                    "        tblAddress.Postcode," +
                    "        tblAddress.Country" +
                    " from   (tblJob left join tblCustomer" +
                    " on     tblCustomer.ID = tblJob.CustomerID)" +
                    " left join tblAddress" +
                    " on     tblAddress.ID = tblJob.AddressID" +
                    " where  tblJob.Reference = '" + StringManager.SQLStringFormat(reference) + "'";
            try {
                ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
                if (resultSet.next()) {
                    jobID = resultSet.getLong(1);
                    String customerSalutation = resultSet.getString(2);
                    String customerForenames = resultSet.getString(3);
                    String customerSurname = resultSet.getString(4);
                    String addressLine1 = resultSet.getString(5);
                    String addressLine2 = resultSet.getString(6);
                    String addressLine3 = resultSet.getString(7);
                    String addressTown = resultSet.getString(8);
                    String addressCounty = resultSet.getString(9);
                    String addressPostcode = resultSet.getString(10);
                    String addressCountry = resultSet.getString(11);
                    if (customerSalutation != null) {
                        customerSalutation = customerSalutation.trim();
                    }
                    if (customerForenames != null) {
                        customerForenames = customerForenames.trim();
                    }
                    if (customerSurname != null) {
                        customerSurname = customerSurname.trim();
                    }
                    if (addressLine1 != null && !addressLine1.equals("")) {
                        addressLine1 = addressLine1.trim();
                    }
                    if (addressLine2 != null && !addressLine2.equals("")) {
                        addressLine2 = addressLine2.trim();
                    }
                    if (addressLine3 != null && !addressLine3.equals("")) {
                        addressLine3 = addressLine3.trim();
                    }
                    if (addressTown != null && !addressTown.equals("")) {
                        addressTown = addressTown.trim();
                    }
                    if (addressCounty != null && !addressCounty.equals("")) {
                        addressCounty = addressCounty.trim();
                    }
                    if (addressPostcode != null && !addressPostcode.equals("")) {
                        addressPostcode = addressPostcode.trim();
                    }
                    if (addressCountry != null && !addressCountry.equals("")) {
                        addressCountry = addressCountry.trim();
                    }
                    customerName = Params.formatName(customerSalutation, customerForenames, customerSurname);
                    jobAddress = Params.formatAddress(addressLine1, addressLine2, addressLine3, addressTown, addressCounty, addressPostcode, addressCountry);
                }
                resultSet.close();
            }
            catch(Exception ex) {
                throw ex;
            }
            if (jobID == 0) {
                throw new Exception("Invalid job reference");
            }
            // The job ID is stored as a Long, which matches the casts in save and in
            // JobRoomCellEditor.
            setKeyValueAt(new Long(jobID), rowID, 2);
            setValueAt(customerName, rowID, 3);
            setValueAt(jobAddress, rowID, 4);
        }

        /**
         * Rejects the date when it falls within any holiday range of the employee. Both ends of
         * the range count, so a holiday running from the 3rd to the 5th blocks the 3rd, the 4th
         * and the 5th.
         */
        private void checkHoliday(LightDateField entryDate, int rowID) throws Exception {
            boolean onHoliday = false;
            String employeeName = (String)getValueAt(rowID, 0);
            int employeeID = getEmployeeID(employeeName);
            String query = " select 0" +
                    " from   tblHoliday" +
                    " where  EmployeeID = " + employeeID +
                    " and    FromDate <= " + entryDate.getDBQueryDate() +
                    " and    ToDate >= " + entryDate.getDBQueryDate();
            try {
                ResultSet resultSet = DatabaseManager.executeQuery("db_statement2", query);
                if (resultSet.next()) {
                    onHoliday = true;
                }
                resultSet.close();
            }
            catch (Exception ex) {
                throw ex;
            }
            if (onHoliday) {
                throw new Exception("The employee is on holiday on " + entryDate.getText());
            }
        }

        /**
         * Rejects the date only when a sickness record for the employee has exactly that date.
         */
        private void checkSickness(LightDateField entryDate, int rowID) throws Exception {
            boolean sick = false;
            String employeeName = (String)getValueAt(rowID, 0);
            int employeeID = getEmployeeID(employeeName);
            String query = " select 0" +
                    " from   tblSickness" +
                    " where  EmployeeID = " + employeeID +
                    " and    SicknessDate = " + entryDate.getDBQueryDate();
            try {
                ResultSet resultSet = DatabaseManager.executeQuery("db_statement2", query);
                if (resultSet.next()) {
                    sick = true;
                }
                resultSet.close();
            }
            catch (Exception ex) {
                throw ex;
            }
            if (sick) {
                throw new Exception("The employee was off sick on " + entryDate.getText());
            }
        }

        /**
         * Sets seconds and milliseconds to zero on both calendars, so only the hours and minutes
         * count. The rounding argument depends on the minutes: 0 when both times have the same
         * minute and there is no offset, 1 for the same minute with an offset or when both times
         * fall on :00 or :30, and 2 otherwise. 3.6E06 is the number of milliseconds in an hour.
         * The offset is subtracted only when it is positive.
         */
        private float getTimeDiff(Calendar start, Calendar finish, double offsetMins) {
            start.set(Calendar.SECOND,0);
            start.set(Calendar.MILLISECOND,0);
            finish.set(Calendar.SECOND,0);
            finish.set(Calendar.MILLISECOND,0);
            int rnd = 2;
            if (start.get(Calendar.MINUTE) == finish.get(Calendar.MINUTE)) {
                if (offsetMins != 0) {
                    rnd = 1;
                }
                else {
                    rnd = 0;
                }
            }
            else if ((start.get(Calendar.MINUTE) == 0 || start.get(Calendar.MINUTE) == 30) && (finish.get(Calendar.MINUTE) == 0 || finish.get(Calendar.MINUTE) == 30)) {
                rnd = 1;
            }
            float timeDiff = 0;
            if (offsetMins > 0) {
                timeDiff = (float)Params.round(((finish.getTimeInMillis() - start.getTimeInMillis()) / 3.6E06) - (offsetMins / 60.0), rnd);
            }
            else {
                timeDiff = (float)Params.round(((finish.getTimeInMillis() - start.getTimeInMillis()) / 3.6E06), rnd);
            }
            return timeDiff;
        }

        /**
         * Changes the given Calendar in place, one day at a time, until it reaches a Monday, and
         * returns that same Calendar. A Monday is returned unchanged.
         */
        private Calendar getMonday (Calendar c) {
            while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
                c.add(Calendar.DATE, -1);
            }
            return c;
        }

    }

    /**
     * A table cell editor written directly against the TableCellEditor interface. It keeps its own
     * list of listeners and uses one combo box for every row. Each time editing starts, the room
     * names are reloaded for the job ID stored in key 2 of that row.
     */
    class JobRoomCellEditor implements TableCellEditor {
        JComboBox rooms;
        protected transient Vector<CellEditorListener> listeners = new Vector<CellEditorListener>();

        public JobRoomCellEditor() {
            rooms = new JComboBox();
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            // With no job reference accepted yet, the job ID stays 0, and the list ends up with
            // the empty entry plus any rooms stored under JobID 0.
            long jobID = 0;
            if (employeeTimesheetEntryModel.getKeyValueAt(row, 2) != null) {
                jobID = ((Long)employeeTimesheetEntryModel.getKeyValueAt(row, 2)).longValue();
            }
            rooms.removeAllItems();
            // The empty first entry lets the user clear the room. If the query fails, the error is
            // ignored and this empty entry is the only choice.
            rooms.addItem("");
            String query = " select Name" +
                    " from   tblJobRoom" +
                    " where  JobID = " + jobID;
            try {
                ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
                while (resultSet.next()) {
                    String name = resultSet.getString(1);
                    if (name != null) {
                        rooms.addItem(name.trim());
                    }
                }
                resultSet.close();
            }
            catch(Exception e) {
            }
            rooms.setSelectedItem((String) value);
            return rooms;
        }

        public Component getComponent() {
            return rooms;
        }

        public Object getCellEditorValue() {
            return rooms.getSelectedItem();
        }

        public boolean isCellEditable(EventObject eo) {
            return true;
        }

        public boolean shouldSelectCell(EventObject eo) {
            return true;
        }

        /**
         * Always accepts the value. JTable listens for the stopped event, then reads
         * getCellEditorValue and passes the selected item to the model's setValueAt for column 5.
         */
        public boolean stopCellEditing() {
            fireEditingStopped();
            return true;
        }

        public void cancelCellEditing() {
            fireEditingCanceled();
        }

        public void addCellEditorListener(CellEditorListener cel) {
            listeners.addElement(cel);
        }

        public void removeCellEditorListener(CellEditorListener cel) {
            listeners.removeElement(cel);
        }

        /**
         * Listeners are told in reverse order of registration, and each one gets a ChangeEvent
         * whose source is the shared combo box.
         */
        protected void fireEditingCanceled() {
            ChangeEvent ce = new ChangeEvent(rooms);
            for(int i = listeners.size() - 1; i >= 0; i--) {
                (listeners.elementAt(i)).editingCanceled(ce);
            }
        }

        protected void fireEditingStopped() {
            ChangeEvent ce = new ChangeEvent(rooms);
            for(int i = listeners.size() - 1; i >= 0; i--) {
                (listeners.elementAt(i)).editingStopped(ce);
            }
        }

    }

    /**
     * Shows dates in the default locale's date format. The text sits at the top of the cell
     * because the rows are twice the usual height.
     */
    class DateRenderer extends DefaultTableCellRenderer {
        DateFormat formatter;

        public DateRenderer() {
            setVerticalAlignment(JLabel.TOP);
        }

        /**
         * The formatter is created the first time it is needed and then reused. A null date shows
         * as empty text.
         */
        public void setValue(Object value) {
            if (formatter == null) {
                formatter = DateFormat.getDateInstance();
            }
            setText((value == null) ? "" : formatter.format(value));
        }
    }

    /**
     * A combo box editor whose editing component is the autocomplete text field of a
     * TextFieldList. The item it reports is whatever text is in that field, so the cell value can
     * be typed text that is not in the list.
     */
    class AutoCompleteComboBoxEditor implements ComboBoxEditor {
        private TextFieldList list;
        private JComboBox cb;

        AutoCompleteComboBoxEditor(TextFieldList lst, JComboBox chkbox) {
            list = lst;
            cb = chkbox;
            list.addItemListener(new ItemListener () {
                public void itemStateChanged (ItemEvent e) {
                }
            });
        }

        public Component getEditorComponent() {
            return list.getAutoCompleteField();
        }

        public void addActionListener(ActionListener l) {
            list.getAutoCompleteField().addActionListener(l);
        }

        /**
         * Puts a key listener on the text field that actually has focus during editing, which is
         * how setColumnCells attaches its Tab handlers to these combo box columns.
         */
        public void addKeyListener(KeyListener l) {
            list.getAutoCompleteField().addKeyListener(l);
        }

        public void removeActionListener(ActionListener l) {
        }

        public void selectAll() {
        }

        /**
         * The item is cast to String, so any item passed in has to be a String or null.
         */
        public void setItem(Object item) {
            list.getAutoCompleteField().setText((String) item);
        }

        public Object getItem() {
            return list.getAutoCompleteField().getText();
        }

        public Font getFont () {
            return list.getAutoCompleteField().getFont();
        }

        /**
         * setColumnCells uses this and getFont together to shrink the text field's font to 11
         * points.
         */
        public void setFont(Font f) {
            list.getAutoCompleteField().setFont(f);
        }

    }

}

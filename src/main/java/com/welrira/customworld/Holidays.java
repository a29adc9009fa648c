/*
 * Shows a paged, sortable grid of each employee's holiday allowance for a chosen holiday year,
 * lets the user edit the allowance, and writes changes back to the database. The outer panel owns
 * the year and employee combo boxes and their parallel ID, name and date vectors. The inner table
 * model builds SQL from those filters, reads 50 rows per page and records which rows were edited.
 * Every search, page move or clear rebuilds the table's columns, so column widths and renderers
 * are reapplied afterwards. holidayDetails passes this panel to a new HolidayDetails;
 * previousRecord, nextRecord and holidaySaved take a row index together with such a window, and
 * bank holidays are inserted for every employee through a modal dialog.
 */
package com.welrira.customworld;

import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightNumberField;
import com.welrira.textfields.NumberField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.MyDefaultCellRenderer;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The constructor only builds the layout and loads no data, so init must run before the panel is
 * first used to fill both lists and run the first search.
 */
class Holidays extends JPanel {
    private HolidaysModel holidaysModel = new HolidaysModel();
    private JTable holidaysTable = new JTable(holidaysModel);
    private JScrollPane holidaysTableScrollPane = new JScrollPane(holidaysTable);
    private JButton navigateBack;
    private JButton navigateForward;
    private JLabel navigateLabel = new JLabel();
    /**
     * Model column index of the sort key. 3 (Employee) orders by surname and 4 and 5 by the day
     * counts; any other column adds no order by clause at all.
     */
    private int sortColumn = 3;
    /**
     * Appended verbatim to the ORDER BY clause, so it must stay either "asc" or "desc".
     */
    private String sortDirection = "asc";
    private JComboBox holidayYear = new JComboBox();
    private JComboBox employee = new JComboBox();
    /**
     * Four parallel vectors: entry i of each describes the year shown at combo index i. Index 0 is
     * a blank entry whose ID is 0 and whose dates are empty strings.
     */
    private Vector<Integer> holidayYearIDs = new Vector();
    private Vector<String> holidayYearNames = new Vector();
    private Vector<String> holidayYearFromDates = new Vector();
    private Vector<String> holidayYearToDates = new Vector();
    /**
     * Parallel to the employee combo. Index 0 is the blank entry with ID 0, which executeQuery
     * treats as no employee filter.
     */
    private Vector<Integer> employeeIDs = new Vector();
    private Vector<String> employeeNames = new Vector();
    private KeyEvent lastKeyEvent;
    /**
     * Combo index of the year the grid was last searched for. It is -1 while the lists are being
     * filled, so item events fired during that time do not start a search.
     */
    private int currHolidayYear = -1;
    /**
     * Kept up to date by the selection listener. previousSelectedRow holds the value selectedRow
     * had before the latest selection change, and the Enter key handler uses it.
     */
    private int selectedRow = 0;
    private int previousSelectedRow = 0;

    /**
     * Stacks the filter bar, the table and the page controls vertically, with gaps of 20, 10 and 5
     * pixels between them.
     */
    Holidays() {
        JPanel filterPanel = setupFilterPanel();
        resultsTable();
        JPanel navigationPanel = setupNavigationPanel();
        Box workBox = Box.createVerticalBox();
        Box filterBox = Box.createHorizontalBox();
        Box detailBox = Box.createHorizontalBox();
        Box navigationBox = Box.createHorizontalBox();
        filterBox.add(filterPanel);
        detailBox.add(this.holidaysTableScrollPane);
        navigationBox.add(navigationPanel);
        workBox.add(Box.createVerticalStrut(20));
        workBox.add(filterBox);
        workBox.add(Box.createVerticalStrut(10));
        workBox.add(detailBox);
        workBox.add(Box.createVerticalStrut(5));
        workBox.add(navigationBox);
        this.add(workBox);
    }

    private JPanel setupFilterPanel() {
        this.holidayYear.setEditable(false);
        this.holidayYear.setBackground(Color.white);
        // deriveFont(0) selects the plain font style.
        this.holidayYear.setFont(this.holidayYear.getFont().deriveFont(0));
        // Every year change reloads the employee list for that year, which also resets the
        // employee filter to blank. A search runs only once init has armed currHolidayYear and the
        // new index differs from the one last searched.
        this.holidayYear.addActionListener(new ActionListener(){

            public void actionPerformed(ActionEvent ae) {
                try {
                    Holidays.this.getEmployees();
                }
                catch (Exception ex) {
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", 0);
                }
                // Example: with currHolidayYear at 2, choosing index 3 stores 3 and searches. The
                // setSelectedItem call in init fires while the value is still -1, so no search
                // runs then.
                if (Holidays.this.currHolidayYear > -1 && Holidays.this.currHolidayYear != Holidays.this.holidayYear.getSelectedIndex()) {
                    Holidays.this.currHolidayYear = Holidays.this.holidayYear.getSelectedIndex();
                    Holidays.this.find();
                }
            }
        });
        // No listener is registered on the employee box, so changing it alone runs no search; the
        // choice takes effect on the next find.
        this.employee.setEditable(false);
        this.employee.setBackground(Color.white);
        this.employee.setFont(this.employee.getFont().deriveFont(0));
        JButton bankHoliday = new JButton("Bank Holiday");
        bankHoliday.setPreferredSize(new Dimension(90, 22));
        bankHoliday.setToolTipText("Add a bank holiday to all employees");
        // Order matters here. Pending grid edits are saved and committed first, so a rollback
        // after a failed bank-holiday insert cannot undo them. save also throws when no year is
        // chosen, and in that case the dialog never opens.
        bankHoliday.addActionListener(new ActionListener(){

            public void actionPerformed(ActionEvent ae) {
                try {
                    Holidays.this.save();
                    DatabaseManager.commit("db");
                    // The dialog is modal, so this call returns only after the dialog closes. The
                    // commit that follows stores any rows that the Ok button inserted.
                    addBankHoliday();
                    DatabaseManager.commit("db");
                }
                catch (Exception ex) {
                    // Rollback errors are swallowed so that the original error message is the one
                    // shown.
                    try {
                        DatabaseManager.rollback("db");
                    }
                    catch (Exception ignored) {}
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", 0);
                }
            }
        });
        JPanel filterPanel = new JPanel();
        // FlowLayout(0, ...) aligns the controls to the left with no gaps.
        filterPanel.setLayout(new FlowLayout(0, 0, 0));
        filterPanel.add(new JLabel("Holiday year: "));
        filterPanel.add(this.holidayYear);
        filterPanel.add(new JLabel("    Employee: "));
        filterPanel.add(this.employee);
        filterPanel.add(new JLabel("     "));
        filterPanel.add(bankHoliday);
        return filterPanel;
    }

    private void resultsTable() {
        this.holidaysTable.setPreferredScrollableViewportSize(new Dimension(670, 450));
        this.setColumnSizes();
        this.setColumnCells();
        this.holidaysTable.setShowHorizontalLines(false);
        JTableHeader th = this.holidaysTable.getTableHeader();
        // Clicking the current sort column flips asc to desc and back. Clicking any other column
        // switches to that column in ascending order. The view index is mapped to the model index,
        // so the choice still holds after columns are dragged.
        th.addMouseListener(new MouseAdapter(){

            public void mouseClicked(MouseEvent e) {
                TableColumnModel columnModel = Holidays.this.holidaysTable.getColumnModel();
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                int column = Holidays.this.holidaysTable.convertColumnIndexToModel(viewColumn);
                // getColumnIndexAtX returns -1 when the click lands outside every column, and such
                // clicks are ignored.
                if (e.getClickCount() == 1 && column != -1) {
                    if (column == Holidays.this.sortColumn) {
                        if (Holidays.this.sortDirection.equals("asc")) {
                            Holidays.this.sortDirection = "desc";
                        } else {
                            Holidays.this.sortDirection = "asc";
                        }
                    } else {
                        Holidays.this.sortDirection = "asc";
                    }
                    Holidays.this.sortColumn = column;
                    // find reruns the whole query from the first page with the new ORDER BY.
                    Holidays.this.find();
                }
            }
        });
        // getMinSelectionIndex returns -1 when the selection is cleared; holidayDetails turns that
        // into row 0.
        this.holidaysTable.getSelectionModel().addListSelectionListener(new ListSelectionListener(){

            public void valueChanged(ListSelectionEvent e) {
                previousSelectedRow = selectedRow;
                selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
            }
        });
        this.holidaysTable.addMouseListener(new MouseAdapter(){

            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    try {
                        // holidayDetails throws when no year is selected, and the message is shown
                        // here.
                        holidayDetails(selectedRow);
                    }
                    catch (Exception ex) {
                        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", 0);
                    }
                }
            }
        });
        // A JTable moves its selection down one row when Enter is pressed, so by the time keyTyped
        // arrives selectedRow has already moved. previousSelectedRow still holds the row the user
        // was on.
        this.holidaysTable.addKeyListener(new KeyAdapter(){

            public void keyTyped(KeyEvent ke) {
                if (ke.getKeyChar() == '\n') {
                    try {
                        holidayDetails(previousSelectedRow);
                    }
                    catch (Exception ex) {
                        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", 0);
                    }
                }
            }
        });
    }

    private JPanel setupNavigationPanel() {
        this.navigateBack = new JButton(Images.backIcon);
        this.navigateForward = new JButton(Images.forwardIcon);
        this.navigateBack.setToolTipText("Previous group of records");
        this.navigateForward.setToolTipText("Next group of records");
        this.navigateBack.setPreferredSize(new Dimension(22, 22));
        this.navigateForward.setPreferredSize(new Dimension(22, 22));
        this.navigateBack.setEnabled(false);
        this.navigateForward.setEnabled(false);
        this.navigateLabel.setFont(this.navigateLabel.getFont().deriveFont(0));
        this.navigateLabel.setForeground(Color.black);
        this.navigateBack.addActionListener(new ActionListener(){

            public void actionPerformed(ActionEvent ae) {
                try {
                    // Predefined cursor 3 is the wait cursor, shown while the page is reread.
                    Holidays.this.navigateBack.setCursor(Cursor.getPredefinedCursor(3));
                    Holidays.this.holidaysModel.previousRecordSet();
                    Holidays.this.navigateBack.setCursor(Cursor.getDefaultCursor());
                    Holidays.this.setColumnSizes();
                    Holidays.this.setColumnCells();
                    // Reloading fires a structure change, which rebuilds the columns and clears
                    // the selection. Column sizes, renderers and the first-row selection are
                    // therefore restored here.
                    Holidays.this.holidaysTable.addRowSelectionInterval(0, 0);
                    Holidays.this.holidaysTable.requestFocus();
                    // Back is enabled only when the page does not start at record 1. Forward is
                    // enabled only while records remain past this page.
                    if (Holidays.this.holidaysModel.getFirstRecordSetRow() == 1) {
                        Holidays.this.navigateBack.setEnabled(false);
                    } else {
                        Holidays.this.navigateBack.setEnabled(true);
                    }
                    if (Holidays.this.holidaysModel.getEndOfRecords()) {
                        Holidays.this.navigateForward.setEnabled(false);
                    } else {
                        Holidays.this.navigateForward.setEnabled(true);
                    }
                }
                catch (Exception e) {
                    JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", 0);
                }
            }
        });
        // Mirrors the back button. nextRecordSet does nothing once endOfRecords is set.
        this.navigateForward.addActionListener(new ActionListener(){

            public void actionPerformed(ActionEvent ae) {
                try {
                    Holidays.this.navigateForward.setCursor(Cursor.getPredefinedCursor(3));
                    Holidays.this.holidaysModel.nextRecordSet();
                    Holidays.this.navigateForward.setCursor(Cursor.getDefaultCursor());
                    Holidays.this.setColumnSizes();
                    Holidays.this.setColumnCells();
                    Holidays.this.holidaysTable.addRowSelectionInterval(0, 0);
                    Holidays.this.holidaysTable.requestFocus();
                    if (Holidays.this.holidaysModel.getFirstRecordSetRow() == 1) {
                        Holidays.this.navigateBack.setEnabled(false);
                    } else {
                        Holidays.this.navigateBack.setEnabled(true);
                    }
                    if (Holidays.this.holidaysModel.getEndOfRecords()) {
                        Holidays.this.navigateForward.setEnabled(false);
                    } else {
                        Holidays.this.navigateForward.setEnabled(true);
                    }
                }
                catch (Exception e) {
                    JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", 0);
                }
            }
        });
        JPanel navLabelPanel = new JPanel();
        navLabelPanel.setLayout(new FlowLayout(0, 0, 0));
        navLabelPanel.add(this.navigateLabel);
        JPanel navButtonPanel = new JPanel();
        navButtonPanel.setLayout(new FlowLayout(2, 0, 0));
        navButtonPanel.add(this.navigateBack);
        navButtonPanel.add(this.navigateForward);
        JPanel navPanel = new JPanel();
        // GridLayout(0, 2) puts the record label in the left half and the buttons, right-aligned
        // by FlowLayout(2), in the right half.
        navPanel.setLayout(new GridLayout(0, 2, 0, 0));
        navPanel.add(navLabelPanel);
        navPanel.add(navButtonPanel);
        return navPanel;
    }

    /**
     * Sets fixed preferred widths for the seven model columns. This is needed after every reload
     * because the table recreates its columns at that point.
     */
    private void setColumnSizes() {
        TableColumn column = null;
        column = this.holidaysTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(100);
        column = this.holidaysTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(90);
        column = this.holidaysTable.getColumnModel().getColumn(2);
        column.setPreferredWidth(90);
        column = this.holidaysTable.getColumnModel().getColumn(3);
        column.setPreferredWidth(140);
        column = this.holidaysTable.getColumnModel().getColumn(4);
        column.setPreferredWidth(80);
        column = this.holidaysTable.getColumnModel().getColumn(5);
        column.setPreferredWidth(80);
        column = this.holidaysTable.getColumnModel().getColumn(6);
        column.setPreferredWidth(90);
    }

    /**
     * Header text is centred (alignment 0), day counts are right-aligned (4) and the employee name
     * is left-aligned (2). Only column 4 gets an editor, built on a NumberField.
     */
    private void setColumnCells() {
        TableCellRenderer headerRenderer = this.holidaysTable.getTableHeader().getDefaultRenderer();
        if (headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Employee Holidays");
            ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(0);
        }
        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Holiday year");
        renderer.setHorizontalAlignment(0);
        this.holidaysTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("From date");
        renderer.setHorizontalAlignment(0);
        this.holidaysTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("To date");
        renderer.setHorizontalAlignment(0);
        this.holidaysTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Employee");
        renderer.setHorizontalAlignment(2);
        this.holidaysTable.getColumnModel().getColumn(3).setCellRenderer(renderer);
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Number of days holiday");
        renderer.setHorizontalAlignment(4);
        this.holidaysTable.getColumnModel().getColumn(4).setCellRenderer(renderer);
        NumberField numDaysHoliday = new NumberField();
        CellEditor editor = new CellEditor(numDaysHoliday);
        // With a click count of one, a single click in No. Days starts editing.
        editor.setClickCountToStart(1);
        this.holidaysTable.getColumnModel().getColumn(4).setCellEditor(editor);
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Number of days taken");
        renderer.setHorizontalAlignment(4);
        this.holidaysTable.getColumnModel().getColumn(5).setCellRenderer(renderer);
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Number of days remaining");
        renderer.setHorizontalAlignment(4);
        this.holidaysTable.getColumnModel().getColumn(6).setCellRenderer(renderer);
    }

    /**
     * Moves the viewport so the top-left corner of the given row sits at the top of the visible
     * area, then repaints the main frame.
     */
    private void scrollRowToVisible(int row) {
        JViewport viewport = this.holidaysTableScrollPane.getViewport();
        Rectangle rect = this.holidaysTable.getCellRect(row, 0, true);
        viewport.setViewPosition(rect.getLocation());
        Params.frame.repaint();
    }

    /**
     * Deferred with invokeLater so it runs after the current event has finished, such as a
     * rejected value in setValueAt. It reselects only that row, reopens the editor and puts focus
     * in the editor's component.
     */
    private void editCell(final int row, final int column) {
        EventQueue.invokeLater(new Runnable(){

            public void run() {
                Holidays.this.holidaysTable.clearSelection();
                Holidays.this.holidaysTable.addRowSelectionInterval(row, row);
                Holidays.this.holidaysTable.editCellAt(row, column);
                Holidays.this.holidaysTable.requestFocus();
                ((DefaultCellEditor)Holidays.this.holidaysTable.getCellEditor(row, column)).getComponent().requestFocus();
            }
        });
    }

    /**
     * An ID that is not in the list gives index -1, and elementAt then throws instead of returning
     * null.
     */
    private String getEmployeeName(Integer employeeID) {
        String employeeName = null;
        int i = this.employeeIDs.indexOf(employeeID);
        employeeName = this.employeeNames.elementAt(i);
        return employeeName;
    }

    /**
     * Looks the employee up by displayed name, so when two employees share a formatted name the
     * first one wins. An unknown name, or the blank entry, gives 0.
     */
    private int getEmployeeID(String employeeName) {
        Integer employeeID = new Integer(0);
        int i = this.employeeNames.indexOf(employeeName);
        if (i >= 0) {
            employeeID = this.employeeIDs.elementAt(i);
        }
        return employeeID;
    }

    /**
     * Rebuilds the combo and both vectors together so their indexes stay aligned. With a year
     * chosen, only employees who had started by the year's end date and had not left by it are
     * listed.
     */
    private void getEmployees() throws Exception {
        this.employee.removeAllItems();
        this.employeeIDs.removeAllElements();
        this.employeeNames.removeAllElements();
        this.employee.addItem("");
        this.employeeIDs.addElement(new Integer(0));
        this.employeeNames.addElement("");
        String query = " select ID,\t Forenames,        Surname from\t tblEmployee";
        if (this.holidayYear.getSelectedIndex() > 0) {
            LightDateField toDate = new LightDateField();
            toDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            toDate.setDate(this.getHolidayYearToDate((String)this.holidayYear.getSelectedItem()));
            // An employee whose LeavingDate equals the year's end date is excluded because that
            // test is strictly greater. An employee who commences on that date is included.
            query = query + " where (tblEmployee.CommencementDate is null or tblEmployee.CommencementDate <= " + toDate.getDBQueryDate() + ") and   (tblEmployee.LeavingDate is null or tblEmployee.LeavingDate > " + toDate.getDBQueryDate() + ")";
        }
        query = query + " order by Forenames,Surname";
        try {
            int employeeID;
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
            while (resultSet.next()) {
                employeeID = resultSet.getInt(1);
                String forenames = resultSet.getString(2);
                String surname = resultSet.getString(3);
                if (forenames != null) {
                    forenames = forenames.trim();
                }
                if (surname != null) {
                    surname = surname.trim();
                }
                String employeeName = Params.formatName("", forenames, surname);
                this.employee.addItem(employeeName);
                this.employeeIDs.addElement(new Integer(employeeID));
                this.employeeNames.addElement(employeeName);
            }
            resultSet.close();
        }
        catch (Exception ex) {
            throw ex;
        }
        // Fixes the combo height at 20 while keeping the width it computed from its new items.
        this.employee.setPreferredSize(new Dimension((int)this.employee.getPreferredSize().getWidth(), 20));
    }

    /**
     * Fails the same way as getEmployeeName: an ID that is not in the list makes elementAt throw.
     */
    private String getHolidayYearName(Integer holidayYearID) {
        String holidayYearName = null;
        int i = this.holidayYearIDs.indexOf(holidayYearID);
        holidayYearName = this.holidayYearNames.elementAt(i);
        return holidayYearName;
    }

    /**
     * An unknown name, or the blank entry, gives 0. When two years share a description, the first
     * one wins.
     */
    private int getHolidayYearID(String holidayYearName) {
        Integer holidayYearID = new Integer(0);
        int i = this.holidayYearNames.indexOf(holidayYearName);
        if (i >= 0) {
            holidayYearID = this.holidayYearIDs.elementAt(i);
        }
        return holidayYearID;
    }

    /**
     * Returns the display-formatted date text stored by getHolidayYears: null for an unknown name
     * and an empty string for the blank entry.
     */
    private String getHolidayYearFromDate(String holidayYearName) {
        String holidayYearFromDate = null;
        int i = this.holidayYearNames.indexOf(holidayYearName);
        if (i >= 0) {
            holidayYearFromDate = this.holidayYearFromDates.elementAt(i);
        }
        return holidayYearFromDate;
    }

    /**
     * Same lookup as getHolidayYearFromDate, but for the year's end date. getEmployees and
     * executeQuery use it as the cutoff for the employment filter.
     */
    private String getHolidayYearToDate(String holidayYearName) {
        String holidayYearToDate = null;
        int i = this.holidayYearNames.indexOf(holidayYearName);
        if (i >= 0) {
            holidayYearToDate = this.holidayYearToDates.elementAt(i);
        }
        return holidayYearToDate;
    }

    /**
     * Loads every holiday year ordered by description. Each date passes through a LightDateField,
     * so the vectors hold it as display text in the configured format; callers later pass that
     * text back into setDate.
     */
    private void getHolidayYears() throws Exception {
        this.holidayYear.removeAllItems();
        this.holidayYearIDs.removeAllElements();
        this.holidayYearNames.removeAllElements();
        this.holidayYearFromDates.removeAllElements();
        this.holidayYearToDates.removeAllElements();
        this.holidayYear.addItem("");
        this.holidayYearIDs.addElement(new Integer(0));
        this.holidayYearNames.addElement("");
        this.holidayYearFromDates.addElement("");
        this.holidayYearToDates.addElement("");
        LightDateField fromDate = new LightDateField();
        LightDateField toDate = new LightDateField();
        fromDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        toDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        String query = " select ID,\t Description,        FromDate,        ToDate from\t tblHolidayYear order by Description";
        try {
            int holidayYearID;
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
            while (resultSet.next()) {
                holidayYearID = resultSet.getInt(1);
                String holidayYearName = resultSet.getString(2);
                // The same two fields are reused for every row. getText is read right after
                // setDate, so each row stores its own dates.
                fromDate.setDate(resultSet.getDate(3));
                toDate.setDate(resultSet.getDate(4));
                if (holidayYearName != null) {
                    holidayYearName = holidayYearName.trim();
                }
                this.holidayYear.addItem(holidayYearName);
                this.holidayYearIDs.addElement(new Integer(holidayYearID));
                this.holidayYearNames.addElement(holidayYearName);
                this.holidayYearFromDates.addElement(fromDate.getText());
                this.holidayYearToDates.addElement(toDate.getText());
            }
            resultSet.close();
        }
        catch (Exception ex) {
            throw ex;
        }
        this.holidayYear.setPreferredSize(new Dimension((int)this.holidayYear.getPreferredSize().getWidth(), 20));
    }

    /**
     * Opens a details window for one row of the current page. The row's employee, the selected
     * year's ID and dates, and flags saying whether a neighbouring row exists on this page are
     * passed to it.
     */
    private void holidayDetails(int rowID) throws Exception {
        if (rowID < 0) {
            rowID = 0;
        }
        // A year is required because the details are looked up by the year's ID and date range.
        if (this.holidayYear.getSelectedIndex() == 0) {
            this.holidayYear.requestFocus();
            throw new Exception("Select a holiday year");
        }
        LightDateField fromDate = new LightDateField();
        LightDateField toDate = new LightDateField();
        fromDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        toDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        fromDate.setDate(this.getHolidayYearFromDate((String)this.holidayYear.getSelectedItem()));
        toDate.setDate(this.getHolidayYearToDate((String)this.holidayYear.getSelectedItem()));
        // Key column 0 holds the employee ID as a Long, put there by loadRecordSet.
        long employeeID = (Long)this.holidaysModel.getKeyValueAt(rowID, 0);
        String employeeName = (String)this.holidaysModel.getValueAt(rowID, 3);
        int holidayYearID = this.getHolidayYearID((String)this.holidayYear.getSelectedItem());
        String holidayYear = (String)this.holidaysModel.getValueAt(rowID, 0);
        boolean enablePrevious = true;
        boolean enableNext = true;
        // On a page of 50 rows, row 0 disables previous and row 49 disables next. A page with a
        // single row disables both.
        if (rowID == 0) {
            enablePrevious = false;
        }
        if (rowID == this.holidaysModel.getRowCount() - 1) {
            enableNext = false;
        }
        try {
            // A new details window is created for each call, given this panel, and filled through
            // find with the row index and the year's dates.
            HolidayDetails holidayDetails = new HolidayDetails(this);
            holidayDetails.find(rowID, employeeID, employeeName, holidayYearID, holidayYear, fromDate.getDate(), toDate.getDate(), enablePrevious, enableNext);
        }
        catch (Exception e) {
            throw e;
        }
    }

    /**
     * Stores a new days-taken figure for a row, recomputes days remaining as allowance minus
     * taken, then saves every modified row and commits. Example: an allowance of 25 and 7 taken
     * store 18 in column 6.
     */
    public void holidaySaved(Integer rowId, Integer daysTaken) throws Exception {
        LightNumberField numDaysTaken = new LightNumberField();
        numDaysTaken.setNumber(daysTaken.intValue());
        LightNumberField numDaysHoliday = new LightNumberField();
        LightNumberField numDaysRemaining = new LightNumberField();
        try {
            // A parse error on the allowance text is ignored here.
            numDaysHoliday.setNumber((String)this.holidaysModel.getValueAt(rowId, 4));
        }
        catch (Exception exception) {
        }
        numDaysRemaining.setNumber(numDaysHoliday.getNumber() - numDaysTaken.getNumber());
        // setValueAt marks the row as modified, so the save below writes the new NumDaysTaken.
        this.holidaysModel.setValueAt(numDaysTaken.getText(), rowId, 5);
        this.holidaysModel.setValueAt(numDaysRemaining.getText(), rowId, 6);
        // save throws when no year is selected, and in that case the commit is never reached.
        this.save();
        DatabaseManager.commit("db");
    }

    /**
     * Moves the details window one row up within the current page and selects that row in the
     * grid. There is no bounds check, so it must not be called from row 0; the enablePrevious flag
     * passed to find signals that case. Next is always enabled because the row just left lies
     * below.
     */
    public void previousRecord(HolidayDetails details, Integer rowIdParam) throws Exception {
        int rowId = rowIdParam - 1;
        this.holidaysTable.clearSelection();
        this.holidaysTable.addRowSelectionInterval(rowId, rowId);
        LightDateField fromDate = new LightDateField();
        LightDateField toDate = new LightDateField();
        fromDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        toDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        fromDate.setDate(this.getHolidayYearFromDate((String)this.holidayYear.getSelectedItem()));
        toDate.setDate(this.getHolidayYearToDate((String)this.holidayYear.getSelectedItem()));
        long employeeID = (Long)this.holidaysModel.getKeyValueAt(rowId, 0);
        String employeeName = (String)this.holidaysModel.getValueAt(rowId, 3);
        int holidayYearID = this.getHolidayYearID((String)this.holidayYear.getSelectedItem());
        String holidayYear = (String)this.holidaysModel.getValueAt(rowId, 0);
        boolean enablePrevious = true;
        if (rowId == 0) {
            enablePrevious = false;
        }
        details.find(rowId, employeeID, employeeName, holidayYearID, holidayYear, fromDate.getDate(), toDate.getDate(), enablePrevious, true);
    }

    /**
     * Mirror of previousRecord. It moves one row down, so it must not be called from the last row
     * of the page, and previous is always enabled.
     */
    public void nextRecord(HolidayDetails details, Integer rowIdParam) throws Exception {
        int rowId = rowIdParam + 1;
        this.holidaysTable.clearSelection();
        this.holidaysTable.addRowSelectionInterval(rowId, rowId);
        LightDateField fromDate = new LightDateField();
        LightDateField toDate = new LightDateField();
        fromDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        toDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        fromDate.setDate(this.getHolidayYearFromDate((String)this.holidayYear.getSelectedItem()));
        toDate.setDate(this.getHolidayYearToDate((String)this.holidayYear.getSelectedItem()));
        long employeeID = (Long)this.holidaysModel.getKeyValueAt(rowId, 0);
        String employeeName = (String)this.holidaysModel.getValueAt(rowId, 3);
        int holidayYearID = this.getHolidayYearID((String)this.holidayYear.getSelectedItem());
        String holidayYear = (String)this.holidaysModel.getValueAt(rowId, 0);
        boolean enableNext = true;
        if (rowId == this.holidaysModel.getRowCount() - 1) {
            enableNext = false;
        }
        details.find(rowId, employeeID, employeeName, holidayYearID, holidayYear, fromDate.getDate(), toDate.getDate(), true, enableNext);
    }

    /**
     * Resets currHolidayYear so filling the combos starts no searches, loads both lists,
     * preselects the year whose range contains today, and then runs the first search. If no year
     * contains today, the blank year stays selected and the search runs without a year filter.
     */
    public void init() {
        this.currHolidayYear = -1;
        try {
            this.getHolidayYears();
            this.getEmployees();
            LightDateField today = new LightDateField();
            today.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            today.setDate(Params.getCurrentDate());
            // Both ends of the range are inclusive. If ranges overlap, only the first row returned
            // is used.
            String query = " select Description from   tblHolidayYear where  FromDate <= " + today.getDBQueryDate() + " and    ToDate >= " + today.getDBQueryDate();
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement2", query);
            if (resultSet.next()) {
                String holidayYearDescription = resultSet.getString(1);
                if (holidayYearDescription != null) {
                    holidayYearDescription = holidayYearDescription.trim();
                    // setSelectedItem fires the year listener, which reloads employees for that
                    // year; with currHolidayYear still -1 it does not search. The index is stored
                    // only afterwards.
                    this.holidayYear.setSelectedItem(holidayYearDescription);
                    this.currHolidayYear = this.holidayYear.getSelectedIndex();
                }
            }
            resultSet.close();
        }
        catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", 0);
        }
        // Runs even after an error above, so the grid always reflects whatever filter ended up
        // selected.
        this.find();
    }

    /**
     * Resets both filters to blank, then reselects the current year the same way init does. Unlike
     * init, it does not reset currHolidayYear first, so an armed year listener searches whenever
     * the index changes.
     */
    public void clearFilter() {
        this.holidayYear.setSelectedIndex(0);
        this.employee.setSelectedIndex(0);
        try {
            LightDateField today = new LightDateField();
            today.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            today.setDate(Params.getCurrentDate());
            String query = " select Description from   tblHolidayYear where  FromDate <= " + today.getDBQueryDate() + " and    ToDate >= " + today.getDBQueryDate();
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement2", query);
            if (resultSet.next()) {
                String holidayYearDescription = resultSet.getString(1);
                if (holidayYearDescription != null) {
                    holidayYearDescription = holidayYearDescription.trim();
                    this.holidayYear.setSelectedItem(holidayYearDescription);
                    this.currHolidayYear = this.holidayYear.getSelectedIndex();
                }
            }
            resultSet.close();
        }
        catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", 0);
        }
    }

    /**
     * The grid is emptied after clearFilter, so it ends up empty even if the filter changes
     * triggered a search. The page controls are hidden.
     */
    public void clear() {
        this.clearFilter();
        this.holidaysModel.clear();
        this.setColumnSizes();
        this.setColumnCells();
        this.navigateBack.setVisible(false);
        this.navigateForward.setVisible(false);
        this.navigateLabel.setVisible(false);
    }

    /**
     * Shows the wait cursor on the frame, the panel and the header while the query runs, then
     * restores the default cursor whether or not the query failed.
     */
    public void find() {
        Params.frame.setCursor(Cursor.getPredefinedCursor(3));
        this.setCursor(Cursor.getPredefinedCursor(3));
        this.holidaysTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(3));
        try {
            this.holidaysModel.executeQuery();
        }
        catch (Exception e) {
            JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", 0);
        }
        // The model change rebuilt the columns, so widths and renderers are applied again before
        // the row count is checked.
        this.setColumnSizes();
        this.setColumnCells();
        // An empty result clears the model, hides the page controls and reports the outcome
        // through the navigation status text.
        if (this.holidaysModel.getRowCount() < 1) {
            this.holidaysModel.clear();
            this.holidaysModel.clear();
            this.setColumnSizes();
            this.setColumnCells();
            this.navigateBack.setVisible(false);
            this.navigateForward.setVisible(false);
            this.navigateLabel.setVisible(false);
            Params.navigation.setStatus("No matching entries found");
        } else {
            this.holidaysTable.addRowSelectionInterval(0, 0);
            this.holidaysTable.requestFocus();
            this.navigateBack.setVisible(true);
            this.navigateForward.setVisible(true);
            this.navigateLabel.setVisible(true);
            // Back is disabled because a fresh query always starts at record 1. Forward is enabled
            // only when more records follow this page.
            this.navigateBack.setEnabled(false);
            if (!this.holidaysModel.getEndOfRecords()) {
                this.navigateForward.setEnabled(true);
            }
        }
        Params.frame.setCursor(Cursor.getDefaultCursor());
        this.setCursor(Cursor.getDefaultCursor());
        this.holidaysTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
    }

    public void add() {
    }

    public void save() throws Exception {
        // Stopping the editor pushes a typed but unconfirmed value through setValueAt, so that
        // value is included in the save.
        if (this.holidaysTable.isEditing()) {
            ((DefaultCellEditor)this.holidaysTable.getCellEditor()).stopCellEditing();
        }
        // Rows are written against the selected year's ID, so saving with the blank year is
        // refused.
        if (this.holidayYear.getSelectedIndex() == 0) {
            this.holidayYear.requestFocus();
            throw new Exception("Select a holiday year");
        }
        try {
            this.holidaysModel.save();
        }
        catch (Exception e) {
            throw e;
        }
        // Column sizes and renderers are reapplied after the save.
        this.setColumnSizes();
        this.setColumnCells();
    }

    public void delete() throws Exception {
    }

    /**
     * True while the model holds edited rows that have not yet been written.
     */
    public boolean modified() {
        return this.holidaysModel.modified();
    }

    /**
     * Saves and commits first so the report reads current figures. It passes the year's ID and
     * description and the employee ID, which is 0 when no employee is chosen.
     */
    public void printPreview() throws Exception {
        try {
            this.save();
            DatabaseManager.commit("db");
            int holidayYearID = this.getHolidayYearID((String)this.holidayYear.getSelectedItem());
            String holidayYear = (String)this.holidayYear.getSelectedItem();
            int employeeID = this.getEmployeeID((String)this.employee.getSelectedItem());
            Params.crystalReport.runHolidaysReport(holidayYearID, holidayYear, employeeID, CrystalReport.PREVIEW_REPORT, "");
        }
        catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Same steps as printPreview, but runs the report in print mode instead of preview.
     */
    public void print() throws Exception {
        try {
            this.save();
            DatabaseManager.commit("db");
            int holidayYearID = this.getHolidayYearID((String)this.holidayYear.getSelectedItem());
            String holidayYear = (String)this.holidayYear.getSelectedItem();
            int employeeID = this.getEmployeeID((String)this.employee.getSelectedItem());
            Params.crystalReport.runHolidaysReport(holidayYearID, holidayYear, employeeID, CrystalReport.PRINT_REPORT, "");
        }
        catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Builds and shows a modal dialog with two editable date pickers, both starting empty. Ok
     * inserts the range for every employee and closes the dialog; Cancel closes it without
     * changes.
     */
    private void addBankHoliday() {
        final JDatePicker fromDate = new JDatePicker(){

            // When only part of a date has been typed, a missing month or year is taken from the
            // current date before the edit is committed. Errors from that lookup are ignored.
            public void commitEdit() {
                if (!this.dateModel.isSet(Calendar.MONTH)) {
                    try {
                        this.dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                    }
                    catch (Exception exception) {
                    }
                }
                if (!this.dateModel.isSet(Calendar.YEAR)) {
                    try {
                        this.dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                    }
                    catch (Exception exception) {
                    }
                }
                super.commitEdit();
            }
        };
        fromDate.setPreferredSize(new Dimension(100, 20));
        fromDate.setEditable(true);
        fromDate.setSelectedDate(null);
        // Applies the same completion rule as the from-date picker.
        final JDatePicker toDate = new JDatePicker(){

            public void commitEdit() {
                if (!this.dateModel.isSet(Calendar.MONTH)) {
                    try {
                        this.dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                    }
                    catch (Exception exception) {
                    }
                }
                if (!this.dateModel.isSet(Calendar.YEAR)) {
                    try {
                        this.dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                    }
                    catch (Exception exception) {
                    }
                }
                super.commitEdit();
            }
        };
        toDate.setPreferredSize(new Dimension(100, 20));
        toDate.setEditable(true);
        toDate.setSelectedDate(null);
        final EscapeDialog dialog = new EscapeDialog(Params.frame, "Bank Holiday", true);
        JButton okay = new JButton("Ok");
        JButton cancel = new JButton("Cancel");
        okay.setMnemonic('O');
        // On failure the insert is rolled back, the error is shown over the dialog, and the dialog
        // stays open for another try.
        okay.addActionListener(new ActionListener(){

            public void actionPerformed(ActionEvent e) {
                try {
                    Holidays.this.addBankHoliday(fromDate.getSelectedDate(), toDate.getSelectedDate());
                    dialog.dispose();
                }
                catch (Exception ex) {
                    try {
                        DatabaseManager.rollback("db");
                    }
                    catch (Exception ignored) {}
                    JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", 0);
                }
            }
        });
        cancel.setMnemonic('C');
        cancel.addActionListener(new ActionListener(){

            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });
        JPanel datePanel = new JPanel();
        datePanel.setLayout(new FlowLayout(0, 0, 0));
        datePanel.add(new JLabel("Date from: "));
        datePanel.add(fromDate);
        datePanel.add(new JLabel("    to: "));
        datePanel.add(toDate);
        datePanel.setBorder(new EmptyBorder(5, 0, 0, 0));
        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new GridLayout(2, 0, 0, 3));
        controlPanel.add(okay);
        controlPanel.add(cancel);
        JPanel dialogPanel = new JPanel();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        dialogPanel.setLayout(layout);
        // Anchor 11 is NORTH, so the date row and the buttons line up along the top.
        constraints.anchor = 11;
        layout.setConstraints(datePanel, constraints);
        dialogPanel.add(datePanel);
        constraints.insets = new Insets(5, 10, 0, 0);
        layout.setConstraints(controlPanel, constraints);
        dialogPanel.add(controlPanel);
        dialogPanel.setBorder(new EmptyBorder(5, 5, 5, 10));
        dialog.getContentPane().setLayout(new FlowLayout(1, 0, 0));
        dialog.getContentPane().add(dialogPanel);
        dialog.setIconImage(Images.iconImage);
        dialog.pack();
        // If the packed dialog is taller than the screen, half the screen height is used only in
        // the centring sum. Example: on a 1080-pixel screen, a 1200-pixel dialog gets y = (1080 -
        // 540) / 2 = 270; the dialog's size itself is not changed.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = dialog.getSize();
        if (dialogSize.height > screenSize.height) {
            dialogSize.height = screenSize.height / 2;
        }
        if (dialogSize.width > screenSize.width) {
            dialogSize.width = screenSize.width;
        }
        dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
        // Blocks until the dialog is disposed, because the dialog is modal.
        dialog.setVisible(true);
    }

    /**
     * Inserts one tblHoliday row of HolidayType 1 for every employee in tblEmployee, with no
     * filter on commencement or leaving dates, each with an ID from IDGenerator. Nothing is
     * committed here; the button handlers commit or roll back.
     */
    private void addBankHoliday(Date fromDt, Date toDt) throws Exception {
        LightDateField fromDate = new LightDateField();
        LightDateField toDate = new LightDateField();
        fromDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        toDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        fromDate.setDate(fromDt);
        toDate.setDate(toDt);
        String query = " select ID,        Department from   tblEmployee";
        try {
            long department;
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement2", query);
            while (resultSet.next()) {
                long employeeID = resultSet.getLong(1);
                department = resultSet.getLong(2);
                long ID = IDGenerator.getID("tblHoliday", "ID");
                String saveStatement = " insert into tblHoliday  " + " (ID,    EmployeeID,    HolidayType,    FromDate,    ToDate)" + " values" + " (" + ID + "," + employeeID + "," + 1 + "," + fromDate.getDBDate() + "," + toDate.getDBDate() + ")";
                DatabaseManager.executeUpdate("db_statement", saveStatement);
                // Only employees whose Department is 1 also get AppointmentConfiguration.holiday,
                // called with the same new ID and dates.
                if (department != 1) continue;
                AppointmentConfiguration.holiday(employeeID, fromDate.getDate(), toDate.getDate(), ID);
            }
            resultSet.close();
        }
        catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Holds one page of display rows plus a parallel key vector with each row's employee ID.
     * modifiedRows lists the page-relative row indexes to write on save. Paging reruns the query
     * and steps past earlier rows.
     */
    class HolidaysModel
    extends AbstractTableModel {
        String query;
        String countQuery;
        ResultSet resultSet;
        /**
         * Column order here fixes the model indexes used throughout: 3 is the employee, 4 the
         * allowance, 5 the days taken and 6 the days remaining.
         */
        String[] columnNames = new String[]{"Year", "From", "To", "Employee", "No. Days", "No. Taken", "No. Remaining"};
        Vector<Vector<Object>> rows = new Vector();
        Vector<Vector<Object>> keys = new Vector();
        Vector<Integer> modifiedRows = new Vector();
        /**
         * firstRecordSetRow and lastRecordSetRow are the 1-based numbers of the first and last
         * records on the page. numCurrentSetRows is the number of rows on the page, numRecords the
         * total from the count query, and numRecordSetRows the page size of 50.
         */
        boolean endOfRecords = false;
        int firstRecordSetRow = 1;
        int lastRecordSetRow = 0;
        int numRecords = 0;
        int numCurrentSetRows = 0;
        int numRecordSetRows = 50;

        public HolidaysModel() {
        }

        public void executeQuery() throws Exception {
            String whereClause = null;
            // The left join keeps employees who have no holiday-year record. Their day counts come
            // back as SQL NULL, which getInt reads as 0.
            this.query = " select tblEmployee.ID,\t tblEmployee.Forenames,\t tblEmployee.Surname," + "        tblEmployeeHolidayYear.NumDaysHoliday," + "        tblEmployeeHolidayYear.NumDaysTaken" + " from" + "   tblEmployee" + " left join tblEmployeeHolidayYear on" + "     tblEmployeeHolidayYear.EmployeeID = tblEmployee.ID";
            this.countQuery = " select count(*) from   tblEmployee" + " left join tblEmployeeHolidayYear on" + "     tblEmployeeHolidayYear.EmployeeID = tblEmployee.ID";
            if (Holidays.this.holidayYear.getSelectedIndex() > 0) {
                // The year condition is added to the join's ON clause, not to WHERE, so employees
                // without a record for that year still appear with zero days instead of dropping
                // out. With no year chosen there is no year condition, and an employee with
                // records for several years appears once per record.
                this.query = this.query + " and   tblEmployeeHolidayYear.HolidayYearID = " + Holidays.this.getHolidayYearID((String)Holidays.this.holidayYear.getSelectedItem());
                this.countQuery = this.countQuery + " and  tblEmployeeHolidayYear.HolidayYearID = " + Holidays.this.getHolidayYearID((String)Holidays.this.holidayYear.getSelectedItem());
            }
            // Applies the same employment-date filter as getEmployees, using the selected year's
            // end date as the cutoff.
            if (Holidays.this.holidayYear.getSelectedIndex() > 0) {
                LightDateField toDate = new LightDateField();
                toDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
                toDate.setDate(Holidays.this.getHolidayYearToDate((String)Holidays.this.holidayYear.getSelectedItem()));
                // whereClause starts out null, so each condition either opens the clause with
                // where or extends it with and.
                if (whereClause == null) {
                    whereClause = " where   (tblEmployee.CommencementDate is null or tblEmployee.CommencementDate <= " + toDate.getDBQueryDate() + ")";
                } else {
                    whereClause = whereClause + " and    (tblEmployee.CommencementDate is null or tblEmployee.CommencementDate <= " + toDate.getDBQueryDate() + ")";
                }
                if (whereClause == null) {
                    whereClause = " where   (tblEmployee.LeavingDate is null or tblEmployee.LeavingDate > " + toDate.getDBQueryDate() + ")";
                } else {
                    whereClause = whereClause + " and    (tblEmployee.LeavingDate is null or tblEmployee.LeavingDate > " + toDate.getDBQueryDate() + ")";
                }
            }
            if (Holidays.this.employee.getSelectedIndex() > 0) {
                if (whereClause == null) {
                    whereClause = " where tblEmployee.ID = " + Holidays.this.getEmployeeID((String)Holidays.this.employee.getSelectedItem());
                } else {
                    whereClause = whereClause + " and tblEmployee.ID = " + Holidays.this.getEmployeeID((String)Holidays.this.employee.getSelectedItem());
                }
            }
            // The same where clause goes on the count query so that the total matches the rows
            // that can be paged.
            if (whereClause != null) {
                this.query = this.query + whereClause;
                this.countQuery = this.countQuery + whereClause;
            }
            if (Holidays.this.sortColumn == 3) {
                this.query = this.query + " order by tblEmployee.Surname " + Holidays.this.sortDirection;
            }
            if (Holidays.this.sortColumn == 4) {
                this.query = this.query + " order by tblEmployeeHolidayYear.NumDaysHoliday " + Holidays.this.sortDirection;
            }
            if (Holidays.this.sortColumn == 5) {
                this.query = this.query + " order by tblEmployeeHolidayYear.NumDaysTaken " + Holidays.this.sortDirection;
            }
            // A failed count is reported but does not stop the row query; numRecords then keeps
            // its previous value.
            try {
                this.getNumRecords();
            }
            catch (Exception ex) {
                JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", 0);
            }
            // Resetting the counters before nextRecordSet makes it read from the first row.
            this.firstRecordSetRow = 1;
            this.lastRecordSetRow = 0;
            this.endOfRecords = false;
            try {
                this.nextRecordSet();
            }
            catch (Exception e) {
                throw e;
            }
        }

        /**
         * If the count query returns no row, numRecords is left unchanged.
         */
        public void getNumRecords() throws Exception {
            try {
                this.resultSet = DatabaseManager.executeQuery("db_statement", this.countQuery);
                if (this.resultSet.next()) {
                    this.numRecords = this.resultSet.getInt(1);
                }
                this.resultSet.close();
            }
            catch (Exception ex) {
                throw ex;
            }
        }

        /**
         * Reruns the query from scratch and steps past the rows already shown, so each forward
         * move reads all earlier rows again. Example: after a page ending at record 50, the loop
         * calls next 50 times, leaving firstRecordSetRow at 51 and the cursor on record 50, so
         * loadRecordSet starts at record 51.
         */
        public void nextRecordSet() throws Exception {
            if (this.endOfRecords) {
                return;
            }
            // saveModifications is asked first. When it returns false, the page and its edits stay
            // as they are, because the row vectors are replaced only after this check.
            if (!Params.navigation.saveModifications()) {
                return;
            }
            this.rows = new Vector();
            this.keys = new Vector();
            this.modifiedRows = new Vector();
            try {
                this.resultSet = DatabaseManager.executeQuery("db_statement", this.query);
            }
            catch (Exception ex) {
                throw ex;
            }
            if (this.lastRecordSetRow > 0) {
                this.firstRecordSetRow = 1;
                while (this.firstRecordSetRow <= this.lastRecordSetRow) {
                    this.resultSet.next();
                    ++this.firstRecordSetRow;
                }
            }
            try {
                this.loadRecordSet();
            }
            catch (Exception e) {
                throw e;
            }
            this.resultSet.close();
        }

        /**
         * Steps back by rewinding lastRecordSetRow over the current page plus one full page.
         * Example with 120 records, on the last page 101-120 (numCurrentSetRows 20): the loop
         * skips records 1-50, firstRecordSetRow ends at 51, lastRecordSetRow becomes 120 - 70 =
         * 50, and loadRecordSet reads 51-100. From page 51-100 the bound is 0, so nothing is
         * skipped and records 1-50 are read.
         */
        public void previousRecordSet() throws Exception {
            if (this.firstRecordSetRow == 1) {
                return;
            }
            if (!Params.navigation.saveModifications()) {
                return;
            }
            this.rows = new Vector();
            this.keys = new Vector();
            this.modifiedRows = new Vector();
            try {
                this.resultSet = DatabaseManager.executeQuery("db_statement", this.query);
            }
            catch (Exception ex) {
                throw ex;
            }
            if (this.firstRecordSetRow > 1) {
                // Going back always leaves records after the new page, so endOfRecords is cleared.
                this.endOfRecords = false;
                this.firstRecordSetRow = 1;
                while (this.firstRecordSetRow <= this.lastRecordSetRow - (this.numCurrentSetRows + this.numRecordSetRows)) {
                    this.resultSet.next();
                    ++this.firstRecordSetRow;
                }
                this.lastRecordSetRow -= this.numCurrentSetRows + this.numRecordSetRows;
            }
            try {
                this.loadRecordSet();
            }
            catch (Exception e) {
                throw e;
            }
            this.resultSet.close();
        }

        /**
         * Reads at most numRecordSetRows rows from the cursor's current position, adds a display
         * row and a key row for each, and advances lastRecordSetRow. Columns 0-2 come from the
         * selected year, not from the result set, so they are the same on every row.
         */
        private void loadRecordSet() throws Exception {
            LightDateField fromDate = new LightDateField();
            LightDateField toDate = new LightDateField();
            fromDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            toDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            LightNumberField numDaysHoliday = new LightNumberField();
            LightNumberField numDaysTaken = new LightNumberField();
            LightNumberField numDaysRemaining = new LightNumberField();
            String holidayYearDescription = (String)Holidays.this.holidayYear.getSelectedItem();
            fromDate.setDate(Holidays.this.getHolidayYearFromDate((String)Holidays.this.holidayYear.getSelectedItem()));
            toDate.setDate(Holidays.this.getHolidayYearToDate((String)Holidays.this.holidayYear.getSelectedItem()));
            this.numCurrentSetRows = 0;
            for (int row = 0; row < this.numRecordSetRows; ++row) {
                // Running out early marks the end, and numCurrentSetRows then holds the size of
                // the short page.
                if (!this.resultSet.next()) {
                    this.endOfRecords = true;
                    break;
                }
                long employeeID = this.resultSet.getLong(1);
                String employeeForenames = this.resultSet.getString(2);
                String employeeSurname = this.resultSet.getString(3);
                numDaysHoliday.setNumber(this.resultSet.getInt(4));
                numDaysTaken.setNumber(this.resultSet.getInt(5));
                if (employeeForenames != null) {
                    employeeForenames = employeeForenames.trim();
                }
                if (employeeSurname != null) {
                    employeeSurname = employeeSurname.trim();
                }
                String employeeName = Params.formatName("", employeeForenames, employeeSurname);
                // Remaining is allowance minus taken; for example, 25 and 7 give 18.
                numDaysRemaining.setNumber(numDaysHoliday.getNumber() - numDaysTaken.getNumber());
                Vector<Object> newRow = new Vector();
                newRow.addElement(holidayYearDescription);
                newRow.addElement(fromDate.getText());
                newRow.addElement(toDate.getText());
                newRow.addElement(employeeName);
                newRow.addElement(numDaysHoliday.getText());
                newRow.addElement(numDaysTaken.getText());
                newRow.addElement(numDaysRemaining.getText());
                this.rows.addElement(newRow);
                Vector<Object> newKey = new Vector();
                newKey.addElement(new Long(employeeID));
                this.keys.addElement(newKey);
                ++this.numCurrentSetRows;
                ++this.lastRecordSetRow;
            }
            // A full page that happens to hold the last rows would otherwise leave endOfRecords
            // false. Peeking one row ahead sets it: with 100 records, the second page reads
            // 51-100, the peek finds nothing, and forward is disabled.
            if (!this.endOfRecords && !this.resultSet.next()) {
                this.endOfRecords = true;
            }
            try {
                // fireTableChanged(null) makes the JTable treat the change as a structure change.
                // The table rebuilds its columns and clears the selection, which is why callers
                // reapply sizes, renderers and the selection.
                this.fireTableChanged(null);
            }
            catch (Exception exception) {
            }
            // Shows the first and last record numbers and the total from the count query, for
            // example Records 51 to 100 [of 120].
            Holidays.this.navigateLabel.setText("Records " + this.getFirstRecordSetRow() + " to " + this.getLastRecordSetRow() + " [of " + this.getNumRecordSetRows() + "]");
        }

        /**
         * Empties the page and drops pending edits without touching the paging counters or the
         * database.
         */
        public void clear() {
            this.rows = new Vector();
            this.keys = new Vector();
            this.modifiedRows = new Vector();
            try {
                this.fireTableChanged(null);
            }
            catch (Exception exception) {
            }
        }

        /**
         * Inserts a blank row and a null key at rowId, then shifts recorded modified indexes at or
         * after rowId by one so they still point at the same rows. Example: modified [2, 5] and
         * addRow(3) give [2, 6, 3].
         */
        public void addRow(int rowId) {
            for (int i = 0; i < this.modifiedRows.size(); ++i) {
                int row = this.modifiedRows.elementAt(i);
                if (row < rowId) continue;
                this.modifiedRows.setElementAt(new Integer(row + 1), i);
            }
            Vector<Object> newRow = new Vector();
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            this.rows.insertElementAt(newRow, rowId);
            Vector<Object> newKey = new Vector();
            newKey.addElement(null);
            this.keys.insertElementAt(newKey, rowId);
            if (this.modifiedRows.indexOf(new Integer(rowId)) < 0) {
                this.modifiedRows.addElement(new Integer(rowId));
            }
            try {
                this.fireTableChanged(null);
            }
            catch (Exception exception) {
            }
        }

        public void deleteRow(int rowId) throws Exception {
        }

        /**
         * Writes each modified row as an update when checkDBRow finds a record for the employee
         * and the selected year, and as an insert otherwise. Parse errors in the day fields are
         * ignored. Nothing is committed here; callers commit.
         */
        public void save() throws Exception {
            LightNumberField numDaysHoliday = new LightNumberField();
            LightNumberField numDaysTaken = new LightNumberField();
            long holidayYearID = Holidays.this.getHolidayYearID((String)Holidays.this.holidayYear.getSelectedItem());
            String saveStatement = "";
            for (int row = 0; row < this.modifiedRows.size(); ++row) {
                int rowId = this.modifiedRows.elementAt(row);
                long employeeID = (Long)this.getKeyValueAt(rowId, 0);
                try {
                    numDaysHoliday.setNumber((String)this.getValueAt(rowId, 4));
                }
                catch (Exception exception) {
                }
                try {
                    numDaysTaken.setNumber((String)this.getValueAt(rowId, 5));
                }
                catch (Exception exception) {}
                try {
                    if (this.checkDBRow(rowId)) {
                        saveStatement = " update tblEmployeeHolidayYear" + " set" + "    NumDaysHoliday = " + numDaysHoliday.getNumber() + "," + "\t NumDaysTaken = " + numDaysTaken.getNumber() + " where" + "\t EmployeeID = " + employeeID + " and" + "    HolidayYearID = " + holidayYearID;
                        DatabaseManager.executeUpdate("db_statement", saveStatement);
                        continue;
                    }
                    saveStatement = " insert into tblEmployeeHolidayYear  " + " (EmployeeID,    HolidayYearID,    NumDaysHoliday,    NumDaysTaken)" + " values" + " (" + employeeID + "," + holidayYearID + "," + numDaysHoliday.getNumber() + "," + numDaysTaken.getNumber() + ")";
                    DatabaseManager.executeUpdate("db_statement", saveStatement);
                }
                catch (Exception e) {
                    throw e;
                }
            }
            // The list is cleared only after every statement succeeded, so an exception leaves it
            // intact for another attempt.
            this.modifiedRows = new Vector();
        }

        /**
         * A null key, as left by addRow, reports no record, which sends the row down the insert
         * path.
         */
        private boolean checkDBRow(int rowId) throws Exception {
            boolean DBrecord = false;
            if (this.getKeyValueAt(rowId, 0) != null) {
                long holidayYearID = Holidays.this.getHolidayYearID((String)Holidays.this.holidayYear.getSelectedItem());
                long employeeID = (Long)this.getKeyValueAt(rowId, 0);
                try {
                    String query = " select 0 from   tblEmployeeHolidayYear where  EmployeeID = " + employeeID + " and    HolidayYearID = " + holidayYearID;
                    this.resultSet = DatabaseManager.executeQuery("db_statement", query);
                    if (this.resultSet.next()) {
                        DBrecord = true;
                    }
                    this.resultSet.close();
                }
                catch (Exception ex) {
                    throw ex;
                }
            }
            return DBrecord;
        }

        public int getFirstRecordSetRow() {
            return this.firstRecordSetRow;
        }

        public int getLastRecordSetRow() {
            return this.lastRecordSetRow;
        }

        public int getNumCurrentSetRows() {
            return this.numCurrentSetRows;
        }

        /**
         * Returns the total record count from the count query, not the page size.
         */
        public int getNumRecordSetRows() {
            return this.numRecords;
        }

        public boolean getEndOfRecords() {
            return this.endOfRecords;
        }

        @Override
        public int getColumnCount() {
            return this.columnNames.length;
        }

        @Override
        public int getRowCount() {
            return this.rows.size();
        }

        @Override
        public String getColumnName(int column) {
            // A null entry gives an empty header.
            if (this.columnNames[column] != null) {
                return this.columnNames[column];
            }
            return "";
        }

        @Override
        public Class getColumnClass(int column) {
            // Every column reports String because all values, including the numbers, are stored as
            // formatted text; the renderers handle alignment.
            if (column == 0) {
                return String.class;
            }
            if (column == 1) {
                return String.class;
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
            return Object.class;
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            // Only No. Days can be edited in the grid. Days taken come in through holidaySaved,
            // and days remaining are derived.
            if (column == 4) {
                return true;
            }
            return false;
        }

        public Object getValueAt(int aRow, int aColumn) {
            Vector<Object> row = this.rows.elementAt(aRow);
            return row.elementAt(aColumn);
        }

        /**
         * Key rows have one element each, so only column 0 is valid.
         */
        public Object getKeyValueAt(int aRow, int aColumn) {
            Vector<Object> key = this.keys.elementAt(aRow);
            return key.elementAt(aColumn);
        }

        public void setValueAt(Object value, int row, int column) {
            // The row is marked as modified before the value is checked.
            if (this.modifiedRows.indexOf(new Integer(row)) < 0) {
                this.modifiedRows.addElement(new Integer(row));
            }
            // The allowance text is normalised through LightNumberField. On a parse error the
            // message is shown, editCell reopens the editor, and the method returns without
            // storing the value.
            if (column == 4) {
                LightNumberField num = new LightNumberField();
                try {
                    num.setNumber((String)value);
                    value = num.getText();
                }
                catch (Exception ex) {
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", 0);
                    Holidays.this.editCell(row, column);
                    return;
                }
            }
            Vector<Object> dataRow = this.rows.elementAt(row);
            dataRow.setElementAt(value, column);
            this.fireTableCellUpdated(row, column);
            // After an allowance is stored, the remaining days are recomputed: an allowance of 20
            // with 5 taken stores 15 in column 6. That inner call targets column 6, so it does not
            // recurse again.
            if (column == 4) {
                LightNumberField numDaysHoliday = new LightNumberField();
                LightNumberField numDaysTaken = new LightNumberField();
                LightNumberField numDaysRemaining = new LightNumberField();
                try {
                    numDaysHoliday.setNumber((String)this.getValueAt(row, 4));
                }
                catch (Exception exception) {
                }
                try {
                    numDaysTaken.setNumber((String)this.getValueAt(row, 5));
                }
                catch (Exception exception) {
                }
                numDaysRemaining.setNumber(numDaysHoliday.getNumber() - numDaysTaken.getNumber());
                this.setValueAt(numDaysRemaining.getText(), row, 6);
            }
        }

        public void setKeyValueAt(Object value, int row, int column) {
            Vector<Object> keyRow = this.keys.elementAt(row);
            keyRow.setElementAt(value, column);
        }

        /**
         * True while any row index is recorded. save clears it, as do clear and each page load.
         */
        public boolean modified() {
            if (this.modifiedRows.isEmpty()) {
                return false;
            }
            return true;
        }
    }

}

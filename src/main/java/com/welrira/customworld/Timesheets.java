/*
 * A Swing panel that lists timesheets from the database in a read-only table, shown in pages of up
 * to 50 rows, filtered by employee name, department and week-commencing date. Any filter change,
 * and any click on a column header to re-sort, ends in find(). find() has the inner
 * TimesheetsModel build SQL from the filter widgets and from sortColumn and sortDirection, count
 * the matches and load the first page. The lower arrow buttons page through the results by
 * re-running the query and skipping rows already shown. A double click or Enter opens a
 * TimesheetDetails dialog for a row; the dialog calls back timesheetAdded, timesheetSaved,
 * previousRecord and nextRecord to keep the table in step with it.
 */
package com.welrira.customworld;

import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextField;
import com.welrira.utils.MyDefaultCellRenderer;
import com.standbysoft.component.date.event.DateSelectionAdapter;
import com.standbysoft.component.date.event.DateSelectionEvent;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Vector;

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

class Timesheets extends JPanel implements KeyListener {        
    
    /**
     * Holds the visible rows and their database IDs and does all the querying; the table, scroll
     * pane and paging label all read from it.
     */
    private TimesheetsModel  timesheetsModel  = new TimesheetsModel();    
    private JTable           timesheetsTable = new JTable(timesheetsModel);
    private JScrollPane      timesheetsTableScrollPane = new JScrollPane(timesheetsTable);

    /**
     * The paging buttons below the table, created in setupNavigationPanel; the week buttons made
     * in filterPanel are separate local variables that share these names.
     */
    private JButton          navigateBack;
    private JButton          navigateForward; 
    private JLabel           navigateLabel = new JLabel();        
    
    private TextField        forenames = new TextField(8);
    private TextField        surname = new TextField(8);
    private JComboBox        department = new JComboBox(Params.departments);    
    private JDatePicker      weekCommencing;
    private NumberField      weekNumber = new NumberField(3);
    
    /**
     * Model column index used to pick the ORDER BY clause in executeQuery; it starts at 2, the
     * week-commencing column, sorted newest first.
     */
    private int              sortColumn = 2;
    private String           sortDirection = "desc";
    /**
     * Kept up to date by the selection listener in resultsTable. previousSelectedRow holds the
     * value selectedRow had before the latest selection change.
     */
    private int              selectedRow = 0;
    private int              previousSelectedRow = 0;    

    /**
     * The navigation panel is built before filterPanel so that the field buttons it creates exist
     * before any filter listener can call find(), which shows, hides and enables them.
     */
    Timesheets() {                
        resultsTable();
        JPanel navigationPanel = setupNavigationPanel();
        setLayout(new BorderLayout(0, 10));
        add(filterPanel(), BorderLayout.NORTH);
        add(timesheetsTableScrollPane, BorderLayout.CENTER);
        add(navigationPanel, BorderLayout.SOUTH);
        setBorder(new EmptyBorder(10, 5, 5, 5));
    }
            
    /**
     * Builds the filter row. Its name fields report Enter to keyTyped below, and its department
     * box, date picker, week-number field and week arrows each run find() when they change.
     */
    private JPanel filterPanel() {                             
        
        forenames.addKeyListener(this);
        surname.addKeyListener(this);
        department.addKeyListener(this);
        department.setEditable(false);
        department.setPreferredSize(new Dimension(80, 20));
        department.setFont(department.getFont().deriveFont(Font.PLAIN));
        department.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {                                
                find();   
            }
        });                
        
        // When the typed date leaves the month or year unset, both are filled in from
        // Params.getCurrentDate() before the edit is committed. Typing only a day therefore means
        // that day of the current month and year.
        weekCommencing = new JDatePicker() {
            public void commitEdit() {
                if (!dateModel.isSet(Calendar.MONTH)) {
                    try {dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));}
                    catch (Exception e) {}
                }                
                if (!dateModel.isSet(Calendar.YEAR)) {
                    try {dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));}
                    catch (Exception e) {}
                }                
                super.commitEdit();
            }
        };
        // Any date the user picks is moved back to the Monday of its week, the week-number field
        // is synced to it, and the list is queried again.
        weekCommencing.addDateSelectionListener(new DateSelectionAdapter() {
            public void dateSelectionChanged(DateSelectionEvent e) {               
                Calendar c = Calendar.getInstance();
                c.setTime(weekCommencing.getSelectedDate());
                c = getMonday(c);
                weekCommencing.setSelectedDate(c.getTime());
                weekNumber.setNumber(c.get(Calendar.WEEK_OF_YEAR));
                find();   
            }
        });            
        weekCommencing.setPreferredSize(new Dimension(110, 21));
        weekCommencing.setEditable(true);        
        
        // Pressing Enter in the week-number field turns that number into a Monday. The year comes
        // from the picked date, or from the current date when nothing is picked.
        weekNumber.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent ke) {
                if (ke.getKeyChar() == '\n') {
                    // A number that doesn't parse is ignored, and the field keeps its previous
                    // value.
                    try {weekNumber.setNumber(weekNumber.getText());}
                    catch (Exception e) {}
                    LightDateField dt = new LightDateField();
                    dt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
                    if (weekCommencing.getSelectedDateAsText().equals("")) {
                        try {dt.setDate(Params.getCurrentDate());}
                        catch (Exception e) {}
                    }
                    else dt.setDate(weekCommencing.getSelectedDate());                    
                    // late December with week number 1 refers to the first week of the next year
                    if (dt.getDate().get(Calendar.MONTH) == Calendar.DECEMBER &&
                        dt.getDate().get(Calendar.DAY_OF_MONTH) > 25 &&
                        weekNumber.getNumber() == 1) {                        
                        // Example: with 29 December picked and week 1 typed, the Monday is that of
                        // week 1 of the following year, not week 1 of the year already begun.
                        Calendar c = getMonday(dt.getDate().get(Calendar.YEAR) + 1, weekNumber.getNumber());
                        weekCommencing.setSelectedDate(c.getTime());
                    }
                    else {
                        Calendar c = getMonday(dt.getDate().get(Calendar.YEAR), weekNumber.getNumber());                    
                        weekCommencing.setSelectedDate(c.getTime());
                    }
                    find();
                }    
            }
        });                        
        
        // These week-stepping buttons are locals that shadow the paging fields of the same name.
        // They move the date filter by seven days, while the fields page through the loaded
        // results.
        JButton navigateBack = new JButton(Images.backIcon);
        navigateBack.setToolTipText("Previous week");
        navigateBack.setPreferredSize(new Dimension(22, 22));
        navigateBack.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                navigateBack();
            }
        });
        
        JButton navigateForward = new JButton(Images.forwardIcon);
        navigateForward.setToolTipText("Next week");
        navigateForward.setPreferredSize(new Dimension(22, 22));
        navigateForward.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                navigateForward();
            }
        });
                
        JPanel filterPanel = new JPanel();
        filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));    
        filterPanel.add(new JLabel("Employee name: "));
        filterPanel.add(forenames); 
        filterPanel.add(new JLabel("  "));
        filterPanel.add(surname);                     
        filterPanel.add(new JLabel("    Department: "));        
        filterPanel.add(department);
        filterPanel.add(new JLabel("    Week commencing: ")); 
        filterPanel.add(weekCommencing);
        filterPanel.add(new JLabel("    Week no.: "));
        filterPanel.add(weekNumber);
        filterPanel.add(new JLabel("    ")); 
        filterPanel.add(navigateBack);
        filterPanel.add(navigateForward);
                                
        return filterPanel;
    }
        
    /**
     * Sets up the table's size, columns and mouse and key handling. Opening a row in the details
     * dialog starts here.
     */
    private void resultsTable() {   
                
        timesheetsTable.setPreferredScrollableViewportSize(new Dimension(460, 265));
        timesheetsTableScrollPane.setPreferredSize(new Dimension(470, 320));
                        
        setColumnSizes();
        setColumnCells();   
        
        timesheetsTable.setShowHorizontalLines(false);
        
        JTableHeader th = timesheetsTable.getTableHeader();
        // One click on a header sorts by that column. Clicking the current sort column flips asc
        // and desc, and any other column starts at asc. Example: with the default column 2 desc,
        // clicking column 2 gives asc, and clicking column 0 gives surname asc. No ORDER BY is
        // built for column 3, so sorting on it leaves the database order.
        th.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {                
                TableColumnModel columnModel = timesheetsTable.getColumnModel();
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                int column = timesheetsTable.convertColumnIndexToModel(viewColumn);
                // getColumnIndexAtX gives -1 when the click lands past the last column, and that
                // case is skipped.
                if (e.getClickCount() == 1 && column != -1) {
                    if (column == sortColumn) {
                        if (sortDirection.equals("asc")) sortDirection = "desc";
                        else sortDirection = "asc";
                    }
                    else sortDirection = "asc";
                    sortColumn = column;                    
                    find();
                }
            }
        });
        
        ListSelectionModel timesheetsSelectionModel = timesheetsTable.getSelectionModel();
        timesheetsSelectionModel.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {             
                previousSelectedRow = selectedRow;
                // getMinSelectionIndex returns -1 when the selection is empty; timesheetDetails
                // turns a negative row into 0.
                selectedRow = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
            }
        });             
        
        timesheetsTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    try {timesheetDetails(selectedRow);}
                    catch (Exception ex) {JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);}
                }
            }
        });
        // Enter uses previousSelectedRow because the JTable's own Enter binding moves the
        // selection down one row on key press, before keyTyped arrives. The row the user was on is
        // therefore the previous one.
        timesheetsTable.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent ke) {
                if (ke.getKeyChar() == '\n') {
                    try {timesheetDetails(previousSelectedRow);}
                    catch (Exception ex) {JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);}
                }
            }
        });
    }
        
    /**
     * Builds the bottom strip: the "Records x to y [of n]" label on the left and the paging
     * buttons on the right. The buttons stay disabled until find() has loaded results.
     */
    private JPanel setupNavigationPanel() {
              
        navigateBack = new JButton(Images.backIcon);
        navigateForward = new JButton(Images.forwardIcon);
        
        navigateBack.setToolTipText("Previous group of records");
        navigateForward.setToolTipText("Next group of records");
        
        navigateBack.setPreferredSize(new Dimension(22, 22));
        navigateForward.setPreferredSize(new Dimension(22, 22));
        
        navigateBack.setEnabled(false);
        navigateForward.setEnabled(false);
        
        navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
        navigateLabel.setForeground(Color.black);
                
        navigateBack.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    // The wait cursor is set only on the button itself, while the model re-runs
                    // the query and skips rows.
                    navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    timesheetsModel.previousRecordSet();
                    navigateBack.setCursor(Cursor.getDefaultCursor());
                    // The model refreshes with fireTableChanged(null), which JTable treats as a
                    // structure change. That rebuilds the columns, so widths and renderers must be
                    // set again after every reload.
                    setColumnSizes();
                    setColumnCells();
                    timesheetsTable.addRowSelectionInterval(0, 0);
                    timesheetsTable.requestFocus(); 
                    // A page that starts at row 1 has nothing before it. endOfRecords, set by
                    // loadRecordSet, shows whether anything follows.
                    if (timesheetsModel.getFirstRecordSetRow() == 1) navigateBack.setEnabled(false);
                    else navigateBack.setEnabled(true);
                    if (timesheetsModel.getEndOfRecords()) navigateForward.setEnabled(false);
                    else navigateForward.setEnabled(true);                    
                }
                catch (Exception e) {JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);}
            }
        });
        
        navigateForward.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));                    
                    timesheetsModel.nextRecordSet();
                    navigateForward.setCursor(Cursor.getDefaultCursor());
                    setColumnSizes();
                    setColumnCells();
                    timesheetsTable.addRowSelectionInterval(0, 0);
                    timesheetsTable.requestFocus();                    
                    if (timesheetsModel.getFirstRecordSetRow() == 1) navigateBack.setEnabled(false);
                    else navigateBack.setEnabled(true);
                    if (timesheetsModel.getEndOfRecords()) navigateForward.setEnabled(false);
                    else navigateForward.setEnabled(true);
                }
                catch (Exception e) {JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);}
            }
        });                
        
        JPanel navLabelPanel = new JPanel();
        navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        navLabelPanel.add(navigateLabel);
        
        JPanel navButtonPanel = new JPanel();
        navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));                
        navButtonPanel.add(navigateBack);
        navButtonPanel.add(navigateForward);
        
        JPanel navPanel = new JPanel();
        navPanel.setLayout(new GridLayout(0, 2, 0, 0));
        navPanel.add(navLabelPanel);
        navPanel.add(navButtonPanel);
        
        return navPanel;
    }
    
    /**
     * Preferred widths for the six model columns, in pixels. Every model reload resets them, so
     * this is called after each one.
     */
    private void setColumnSizes() {
        TableColumn column = null;
        column = timesheetsTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(120);
        column = timesheetsTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(100);
        column = timesheetsTable.getColumnModel().getColumn(2);
        column.setPreferredWidth(80);
        column = timesheetsTable.getColumnModel().getColumn(3);
        column.setPreferredWidth(80);
        column = timesheetsTable.getColumnModel().getColumn(4);
        column.setPreferredWidth(80);
        column = timesheetsTable.getColumnModel().getColumn(5);
        column.setPreferredWidth(80);
    }
    
    /**
     * Gives the header a centred shared renderer, and gives each column its own renderer with a
     * tooltip and alignment: names and departments left, dates and week numbers centred, hour
     * totals right. Like the widths, these are lost whenever the model fires a structure change.
     */
    private void setColumnCells() {
        TableCellRenderer headerRenderer = timesheetsTable.getTableHeader().getDefaultRenderer();
        if (headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer) headerRenderer).setToolTipText("Timesheets");
            ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
        }
        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Employee name");
        renderer.setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
        timesheetsTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Department");
        renderer.setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
        timesheetsTable.getColumnModel().getColumn(1).setCellRenderer(renderer);        
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Week commencing");
        renderer.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
        timesheetsTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Week number");
        renderer.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
        timesheetsTable.getColumnModel().getColumn(3).setCellRenderer(renderer); 
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Total work hours");
        renderer.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
        timesheetsTable.getColumnModel().getColumn(4).setCellRenderer(renderer); 
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Total travel hours");
        renderer.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
        timesheetsTable.getColumnModel().getColumn(5).setCellRenderer(renderer);             
    }                
    
    /**
     * Moves the viewport so the top-left corner of the row's first cell is at the top of the view,
     * then repaints the whole frame.
     */
    private void scrollRowToVisible(int row) {
        JViewport viewport = timesheetsTableScrollPane.getViewport();
        Rectangle rect = timesheetsTable.getCellRect(row, 0, true);
        viewport.setViewPosition(rect.getLocation());
        Params.frame.repaint();
    }
    
    /**
     * Steps the given Calendar back one day at a time until it reaches Monday, changing the
     * caller's object and returning it. Example: a Wednesday takes two steps back, and a Sunday
     * takes six, to the Monday before it.
     */
    private Calendar getMonday(Calendar c) {            
        while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) c.add(Calendar.DATE, -1);
        return c;
    }            
    
    /**
     * Finds the Monday of a numbered week in a year. It starts at week 26, the middle of the year,
     * reads that year's real number of weeks and clamps the request into 1 to that number. It then
     * steps one week at a time to the target and walks back to the Monday on or before that date.
     * Example: year Y, week 10, starts at 26, takes 16 steps back, then goes back to Monday; week
     * 60 is clamped to the year's last week.
     */
    private Calendar getMonday(int year, int weekNumber) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.WEEK_OF_YEAR, 26);
        int maxWeek = c.getActualMaximum(Calendar.WEEK_OF_YEAR);
        if (weekNumber < 1) weekNumber = 1;
        if (weekNumber > maxWeek) weekNumber = maxWeek;
        if (c.get(Calendar.WEEK_OF_YEAR) > weekNumber) {
            while (c.get(Calendar.WEEK_OF_YEAR) > weekNumber) c.add(Calendar.WEEK_OF_YEAR, -1);
        }
        else if (c.get(Calendar.WEEK_OF_YEAR) < weekNumber) {
            while (c.get(Calendar.WEEK_OF_YEAR) < weekNumber) c.add(Calendar.WEEK_OF_YEAR, 1);
        }
        while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) c.add(Calendar.DATE, -1);
        return c;
    }
    
    /**
     * The seven days are taken away before getMonday, which moves c itself, so the week number
     * read next is that of the new Monday.
     */
    private void navigateBack() {
        Calendar c = Calendar.getInstance();
        c.setTime(weekCommencing.getSelectedDate());
        c.add(Calendar.DATE, -7);
        weekCommencing.setSelectedDate(getMonday(c).getTime());
        weekNumber.setNumber(c.get(Calendar.WEEK_OF_YEAR));
        find();
    }
    
    private void navigateForward() {
        Calendar c = Calendar.getInstance();
        c.setTime(weekCommencing.getSelectedDate());
        c.add(Calendar.DATE, 7);
        weekCommencing.setSelectedDate(getMonday(c).getTime());
        weekNumber.setNumber(c.get(Calendar.WEEK_OF_YEAR));
        find();
    }
    
    /**
     * Opens the details dialog for a row of the current page. Previous is disabled on row 0 and
     * Next on the last loaded row. Example: with 50 rows loaded, row 49 opens with Next disabled,
     * even when more pages exist in the database.
     */
    private void timesheetDetails(int rowID) throws Exception {
        if (rowID < 0) rowID = 0;
        // The ID comes from the parallel keys vector, column 0. A row added through addRow holds
        // null there until setKeyValueAt fills it.
        long timesheetID = ((Long) timesheetsModel.getKeyValueAt(rowID, 0)).longValue();                
        boolean enablePrevious = true;
        boolean enableNext = true;
        if (rowID == 0) enablePrevious = false;
        if (rowID == timesheetsModel.getRowCount() - 1) enableNext = false;
        try {
            TimesheetDetails timesheetDetails = new TimesheetDetails(this);
            timesheetDetails.find(rowID, timesheetID, enablePrevious, enableNext);
        }
        catch (Exception e) {throw e;}
    }
    
    /**
     * Called by the details dialog after a new timesheet is created. The row is inserted just
     * below the current selection, or at the top when nothing is selected. Example: with row 3
     * selected, the new row goes in at 4. The returned index is what the dialog later passes back
     * to timesheetSaved, previousRecord and nextRecord.
     */
    public Integer timesheetAdded(Long timesheetID,
                                  String employeeName,
                                  String department,
                                  String weekCommencing,
                                  String weekNumber,
                                  String totalWorkHours,
                                  String totalTravelHours) throws Exception {
        int rowId = 0;
        if (timesheetsTable.getSelectedRowCount() > 0) {
            rowId = timesheetsTable.getSelectedRow();
            rowId++;        
        }
        // The blank row and key are inserted first, and the column set-up is redone because addRow
        // fires a structure change, before the cells are filled.
        timesheetsModel.addRow(rowId);
        setColumnSizes();
        setColumnCells();
        timesheetsModel.setKeyValueAt(timesheetID, rowId, 0);
        timesheetsModel.setValueAt(employeeName, rowId, 0);
        timesheetsModel.setValueAt(department, rowId, 1);
        timesheetsModel.setValueAt(weekCommencing, rowId, 2);
        timesheetsModel.setValueAt(weekNumber, rowId, 3);
        timesheetsModel.setValueAt(totalWorkHours, rowId, 4);
        timesheetsModel.setValueAt(totalTravelHours, rowId, 5);
        timesheetsTable.addRowSelectionInterval(rowId, rowId);
        scrollRowToVisible(rowId);     
        save();
        return new Integer(rowId);
    }
    
    public void timesheetSaved(Integer rowId,
                               Long timesheetID,
                               String employeeName,
                               String department,
                               String weekCommencing,
                               String weekNumber,
                               String totalWorkHours,
                               String totalTravelHours) throws Exception {
        // Overwrites the six displayed cells of an existing row in place. The ID passed in isn't
        // written, since a row keeps the key it was loaded or added with.
        timesheetsModel.setValueAt(employeeName, rowId, 0);
        timesheetsModel.setValueAt(department, rowId, 1);
        timesheetsModel.setValueAt(weekCommencing, rowId, 2);
        timesheetsModel.setValueAt(weekNumber, rowId, 3);
        timesheetsModel.setValueAt(totalWorkHours, rowId, 4);
        timesheetsModel.setValueAt(totalTravelHours, rowId, 5);
        save();
    }
    
    /**
     * Moves the details dialog to the row above and selects it in the table. Next is always
     * enabled because the row just left lies below. The caller must not pass row 0, since row -1
     * doesn't exist.
     */
    public void previousRecord(TimesheetDetails details, Integer rowIdParam) throws Exception {
        int rowId = rowIdParam.intValue() - 1;
        timesheetsTable.clearSelection();
        timesheetsTable.addRowSelectionInterval(rowId, rowId);  
        long ID = ((Long) timesheetsModel.getKeyValueAt(rowId, 0)).longValue();
        boolean enablePrevious = true;        
        if (rowId == 0) enablePrevious = false;        
        details.find(rowId, ID, enablePrevious, true);                    
    }
    
    /**
     * Mirror of previousRecord: moves to the next row, always enables Previous, and disables Next
     * when the new row is the last one loaded.
     */
    public void nextRecord(TimesheetDetails details, Integer rowIdParam) throws Exception {        
        int rowId = rowIdParam.intValue() + 1;        
        timesheetsTable.clearSelection();
        timesheetsTable.addRowSelectionInterval(rowId, rowId);  
        long ID = ((Long) timesheetsModel.getKeyValueAt(rowId, 0)).longValue();
        boolean enableNext = true;        
        if (rowId == timesheetsModel.getRowCount() - 1) enableNext = false;        
        details.find(rowId, ID, true, enableNext);                   
    }
    
    public void keyPressed(KeyEvent ke)  {}
    public void keyReleased(KeyEvent ke) {}
    /**
     * Enter in the name fields or the department box goes through the main navigation's find
     * action instead of calling find() directly.
     */
    public void keyTyped(KeyEvent ke) {
        if (ke.getKeyChar() == '\n') {                        
            Params.navigation.actionFind();
        }    
    }
        
    /**
     * Sets the week filter to the Monday of the current week, then runs the first query. If
     * reading the current date fails, the picker keeps its old value and the query still runs.
     */
    public void init() {        
        try {
            Calendar c = getMonday(Params.getCurrentDate());
            weekCommencing.setSelectedDate(c.getTime());              
            weekNumber.setNumber(c.get(Calendar.WEEK_OF_YEAR));
        }
        catch (Exception e) {}        
        find();
    }
    
    /**
     * Resets every filter to its default: empty names, the department at index 0 (which adds no
     * department condition) and the current week. It doesn't re-run the query.
     */
    public void clearFilter() {
        forenames.setText("");   
        surname.setText("");
        department.setSelectedIndex(0);        
        try {
            Calendar c = getMonday(Params.getCurrentDate());
            weekCommencing.setSelectedDate(c.getTime());
            weekNumber.setNumber(c.get(Calendar.WEEK_OF_YEAR));
        }
        catch (Exception e) {}                     
    }
        
    /**
     * Empties the table and hides the paging strip as well as resetting the filters. The model's
     * paging counters keep their values until the next executeQuery resets them.
     */
    public void clear() {        
        clearFilter();
        timesheetsModel.clear();
        setColumnSizes();
        setColumnCells();
        navigateBack.setVisible(false);
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);
    }
        
    /**
     * Runs a fresh query from the filters and refreshes the table. Wait cursors are set on the
     * frame, this panel and the header, and are restored whether or not the query fails.
     */
    public void find() {
        
        Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));    
        timesheetsTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                           
        // An error here is shown, but the rest of find() still runs against whatever rows the
        // model then holds.
        try {timesheetsModel.executeQuery();}
        catch (Exception e) {JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);}
        setColumnSizes();
        setColumnCells();
        // With no matching rows the paging strip is hidden and the status bar says so. Otherwise
        // the first row is selected and the strip is shown.
        if (timesheetsModel.getRowCount() < 1) {                        
            timesheetsModel.clear();
            timesheetsModel.clear();
            setColumnSizes();
            setColumnCells();
            navigateBack.setVisible(false);
            navigateForward.setVisible(false);
            navigateLabel.setVisible(false);
            Params.navigation.setStatus("No matching entries found");            
        }
        else {
            timesheetsTable.addRowSelectionInterval(0, 0);
            timesheetsTable.requestFocus(); 
            navigateBack.setVisible(true);
            navigateForward.setVisible(true);
            navigateLabel.setVisible(true);
            // A fresh query always starts on the first page, so Back starts disabled. Forward is
            // enabled only when loadRecordSet found more rows after this page.
            navigateBack.setEnabled(false);
            if (!timesheetsModel.getEndOfRecords()) navigateForward.setEnabled(true);                                       
        }
                
        Params.frame.setCursor(Cursor.getDefaultCursor());
        setCursor(Cursor.getDefaultCursor());    
        timesheetsTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
        
        // When a name filter narrows the results to exactly one timesheet, that timesheet opens in
        // the details dialog straight away.
        if (timesheetsModel.getRowCount() == 1 &&
            (!forenames.getText().equals("") || !surname.getText().equals(""))) {
            try {timesheetDetails(selectedRow);}
                catch (Exception ex) {JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);}
        }
    }
    
    /**
     * Opens an empty details dialog for a new timesheet; the dialog reports back through
     * timesheetAdded.
     */
    public void add() {
        if (timesheetsTable.isEditing()) {
            ((DefaultCellEditor) timesheetsTable.getCellEditor()).stopCellEditing();
        }
        TimesheetDetails timesheetDetails = new TimesheetDetails(this);
        timesheetDetails.add();   
    }
    
    /**
     * Deferred with invokeLater so that selecting, starting the edit and focusing the editor run
     * after the events now being handled.
     */
    private void editCell(final int row, final int column) {
        EventQueue.invokeLater (
            new Runnable() {
                public void run() {
                    timesheetsTable.clearSelection();
                    timesheetsTable.addRowSelectionInterval(row, row);
                    timesheetsTable.editCellAt(row, column);
                    timesheetsTable.requestFocus();
                    ((DefaultCellEditor) timesheetsTable.getCellEditor(row, column)).getComponent().requestFocus();
                }
            }
        );
    }
    
    public void save() throws Exception {}
    
    /**
     * Deletes every selected row. It throws when no row is selected, and it rethrows the first
     * database failure, leaving any rows already removed gone.
     */
    public void delete() throws Exception {
        if (timesheetsTable.isEditing()) {
            ((DefaultCellEditor) timesheetsTable.getCellEditor()).stopCellEditing();
        }                
        int rowId = 0;
        if (timesheetsTable.getSelectedRowCount() > 0) {
            rowId = timesheetsTable.getSelectedRow();                       
            // NB rows are deleted from bottom up
            int[] selectRows = timesheetsTable.getSelectedRows();
            // Going from the last selected index down means that removing a row never shifts the
            // earlier indices still waiting in selectRows. Example: with {2, 5} selected, row 5
            // goes first and row 2 is still row 2. After each removal the row above, or row 0, is
            // selected.
            for (int i = timesheetsTable.getSelectedRowCount() - 1; i >= 0; i--) {
                rowId = selectRows[i];                
                try {timesheetsModel.deleteRow(rowId);}
                catch (Exception e) {throw e;}
                if (timesheetsModel.getRowCount() > 0) {
                    timesheetsTable.clearSelection();
                    if (rowId == 0) timesheetsTable.addRowSelectionInterval(0, 0);                    
                    else timesheetsTable.addRowSelectionInterval(rowId - 1, rowId - 1);                        
                }
            }
        }                 
        else {throw new Exception("No Row Selected");}        
    }
        
    /**
     * Always reports no unsaved changes, since the table itself is read-only.
     */
    public boolean modified() {
        return false;
    }        
        
    public void dialogClosed() {
        requestFocus();    
    }
    
    public void refreshRows() throws Exception {}

    /**
     * Table model backed by two parallel vectors: rows holds the six display strings for each
     * line, and keys holds a one-element vector with the database ID. An index in one always
     * matches the same index in the other. Paging is tracked with 1-based positions in the full
     * query result.
     */
    class TimesheetsModel extends AbstractTableModel {                    
        
        /**
         * Both are rebuilt on each executeQuery from the outer filter widgets. They share one
         * WHERE clause, so the count matches the rows the paging walks through.
         */
        String query;  
        String countQuery;
        ResultSet resultSet;
        String[] columnNames = {"Employee", "Department", "Week Commencing", "Week No.", "Total Work Hours", "Total Travel Hours"};
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
        /**
         * endOfRecords is true once the last row of the result has been loaded. firstRecordSetRow
         * and lastRecordSetRow are the 1-based positions of the first and last rows loaded so far.
         * numRecords is the total from the count query, and numRecordSetRows is the page size.
         */
        boolean endOfRecords = false;        
        int firstRecordSetRow = 1;
        int lastRecordSetRow = 0;
        int numRecords = 0;
        int numCurrentSetRows = 0;
        int numRecordSetRows = 50;
        
        public TimesheetsModel() {}

        /**
         * Builds the SQL from the current filters and sort, counts the matches, resets paging and
         * loads the first page. The outer panel's fields are read directly, so this runs only as
         * part of the live panel.
         */
        public void executeQuery() throws Exception {                                                        
            query =  " select tblTimesheet.ID, " +
                     "        tblEmployee.Salutation, " +
                     "        tblEmployee.Forenames, " +
                     "        tblEmployee.Surname, " + 
                     "        tblEmployee.Department, " +
                     "        tblTimesheet.WeekStartDate, " +
                     "        tblTimesheet.TotalWorkHours, " +
                     "        tblTimesheet.TotalTravelHours " +
                     "from   tblTimesheet left join tblEmployee on " +
                     "       tblEmployee.ID = tblTimesheet.EmployeeID";
            countQuery =  " select count(*) " +             
                          "from   tblTimesheet left join tblEmployee on " +
                          "       tblEmployee.ID = tblTimesheet.EmployeeID";            
            String whereClause = null;                        
            // Text filters match anywhere in the name with LIKE '%...%'. Single quotes are doubled
            // to keep the SQL string literal intact: O'Neil becomes O''Neil.
            if (!forenames.getText().equals("")) {
                if (whereClause == null) 
                    whereClause =  " where tblEmployee.Forenames like '%" + forenames.getText().replace("'", "''") + "%'"; 
                else 
                    whereClause += " and tblEmployee.Forenames like '%" + forenames.getText().replace("'", "''") + "%'";                    
            }
            if (!surname.getText().equals("")) {
                if (whereClause == null) 
                    whereClause =  " where tblEmployee.Surname like '%" + surname.getText().replace("'", "''") + "%'"; 
                else 
                    whereClause += " and tblEmployee.Surname like '%" + surname.getText().replace("'", "''") + "%'";                    
            }
            // The department filter compares the stored integer with the combo box index. Index 0
            // adds no condition, matching every department.
            if (department.getSelectedIndex() > 0) {
                if (whereClause == null)
                    whereClause =  " where tblEmployee.Department = " + department.getSelectedIndex();
                else 
                    whereClause += " and tblEmployee.Department = " + department.getSelectedIndex();                
            }
            // The picked date is turned into the database's date literal through LightDateField,
            // using the formats held in Params.
            if (!weekCommencing.getSelectedDateAsText().equals("")) {                                
                LightDateField weekStartDate = new LightDateField();
                weekStartDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);                
                weekStartDate.setDate(weekCommencing.getSelectedDate());
                if (whereClause == null)
                    whereClause =  " where tblTimesheet.WeekStartDate = " + weekStartDate.getDBQueryDate();
                else 
                    whereClause += " and tblTimesheet.WeekStartDate = " + weekStartDate.getDBQueryDate();                
            }            
            if (whereClause != null) {
                query += whereClause;
                countQuery += whereClause;
            }
            // Only the main query gets an ORDER BY; the count needs none. The sort direction is
            // always asc or desc, as set by the header listener.
            if (sortColumn == 0) {
                query += " order by tblEmployee.Surname " + sortDirection;             
            }                
            if (sortColumn == 1) {
                query += " order by tblEmployee.Department " + sortDirection;             
            }                
            if (sortColumn == 2) {
                query += " order by tblTimesheet.WeekStartDate " + sortDirection;             
            }                
            if (sortColumn == 4) {
                query += " order by tblTimesheet.TotalWorkHours " + sortDirection;             
            }                
            if (sortColumn == 5) {
                query += " order by tblTimesheet.TotalTravelHours " + sortDirection;             
            }                
            // A failed count is shown but doesn't stop the load. numRecords then keeps its
            // previous value, which appears in the paging label.
            try {getNumRecords();}
            catch (Exception ex) {JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);}            
            firstRecordSetRow = 1;
            lastRecordSetRow = 0;
            endOfRecords = false;            
            try {nextRecordSet();}
            catch (Exception e) {throw e;}            
        }                        
        
        public void getNumRecords() throws Exception {
            try {                
                resultSet = DatabaseManager.executeQuery("db_statement", countQuery);
                if (resultSet.next()) {                    
                    numRecords = resultSet.getInt(1);                    
                }
                resultSet.close();
            }
            catch (Exception ex) {throw ex;}
        }
                
        /**
         * Moves to the next page by re-running the whole query and skipping every row already
         * shown. The saveModifications check can veto the move, and in that case the current page
         * stays as it is.
         */
        public void nextRecordSet() throws Exception {          
            if (endOfRecords) return;
            if (!Params.navigation.saveModifications()) return;
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            try {resultSet = DatabaseManager.executeQuery("db_statement", query);}
            catch (Exception ex) {throw ex;}
            
            if (lastRecordSetRow > 0) {
                // Advance to the record following the last record in the previous record set
                firstRecordSetRow = 1;
                // The skip loop leaves firstRecordSetRow at lastRecordSetRow + 1. Example: after a
                // first page of 50, 50 rows are skipped, firstRecordSetRow becomes 51, and loading
                // up to 50 more takes lastRecordSetRow to 100.
                while (firstRecordSetRow <= lastRecordSetRow) {
                    resultSet.next();
                    firstRecordSetRow++;
                }
            }
            try {loadRecordSet();}
            catch (Exception e) {throw e;}
            resultSet.close();
        }
                
        /**
         * Moves back one page by re-running the query and skipping everything before the previous
         * page. Nothing happens when the current page already starts at row 1.
         */
        public void previousRecordSet() throws Exception {
            if (firstRecordSetRow == 1) return;
            if (!Params.navigation.saveModifications()) return;
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            try {resultSet = DatabaseManager.executeQuery("db_statement", query);}
            catch (Exception ex) {throw ex;}
            
            if (firstRecordSetRow > 1) {
                endOfRecords = false;
                // Advance to the first record of the prior record set
                firstRecordSetRow = 1;
                // The number skipped is the last loaded row minus this page and one full page.
                // Example: rows 51 to 100 give 100 - (50 + 50) = 0, so the load starts at row 1. A
                // short final page of rows 101 to 120 gives 120 - (20 + 50) = 50, so the load
                // covers rows 51 to 100.
                while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
                    resultSet.next();
                    firstRecordSetRow++;
                }
                // lastRecordSetRow is set back to the row just before the page about to load,
                // because loadRecordSet adds one to it for each row read.
                lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);   
            }
            try {loadRecordSet();}
            catch (Exception e) {throw e;}
            resultSet.close();
        }
                
        /**
         * Reads up to numRecordSetRows rows from the open result set into rows and keys, formats
         * them for display and updates the paging label. The caller has already positioned the
         * cursor and closes it afterwards.
         */
        private void loadRecordSet() throws Exception {                        
                        
            LightDateField weekStartDate = new LightDateField();
            weekStartDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            LightAmountField totalWorkHours = new LightAmountField(); 
            LightAmountField totalTravelHours = new LightAmountField();
            totalWorkHours.setAmountFormat(Params.hoursFormat);
            totalTravelHours.setAmountFormat(Params.hoursFormat);
            
            numCurrentSetRows = 0;
            for (int row = 0; row < numRecordSetRows; row++) {
                                
                if (!resultSet.next()) {
                    endOfRecords = true;
                    break;
                }
            
            // Columns are read by position in the order of the SELECT: ID, salutation, forenames,
            // surname, department, week start date, then work and travel hours.
            long ID = resultSet.getLong(1);
            String salutation = resultSet.getString(2);
            String forenames = resultSet.getString(3);
            String surname = resultSet.getString(4); 
            int department = resultSet.getInt(5);
            weekStartDate.setDate(resultSet.getDate(6));
            totalWorkHours.setAmount(resultSet.getFloat(7));
            totalTravelHours.setAmount(resultSet.getFloat(8));
            
            if (salutation != null) salutation = salutation.trim();
            if (forenames != null) forenames = forenames.trim();
            if (surname != null) surname = surname.trim();                                         
            String employeeName = Params.formatName("", forenames, surname);
            // The week number is worked out from the stored start date with the default Calendar,
            // not read from the database.
            int weekNumber = weekStartDate.getDate().get(Calendar.WEEK_OF_YEAR);
            
            Vector<Object> newRow = new Vector<Object>();
            newRow.addElement(employeeName);
            // The stored department integer is used as an index into Params.departments, the same
            // array the filter box shows.
            newRow.addElement(Params.departments[department]);
            newRow.addElement(weekStartDate.getText());
            newRow.addElement("" + weekNumber);
            newRow.addElement(totalWorkHours.getText());            
            newRow.addElement(totalTravelHours.getText());
            rows.addElement(newRow);
            
            Vector<Object> newKey = new Vector<Object>();
            newKey.addElement(new Long(ID));
            keys.addElement(newKey);
            
            numCurrentSetRows++;
            lastRecordSetRow++;
            }
            // After a full page, one more row is read to see if any rows remain. This way Forward
            // is disabled when exactly 50 rows were left, instead of leading to an empty page.
            if (!endOfRecords && !resultSet.next()) endOfRecords = true;
            
            // A null event makes the JTable rebuild its columns, which is why the panel re-applies
            // widths and renderers after each load.
            try {fireTableChanged(null);}
            catch (Exception e) {}
            
            // The total shown comes from getNumRecordSetRows, which returns numRecords, the count
            // query's result.
            navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
        }
                        
        /**
         * Empties both vectors together. The paging counters stay as they are until the next
         * executeQuery resets them.
         */
        public void clear() {            
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            try {fireTableChanged(null);}
            catch (Exception e) {}
        }

        /**
         * Inserts a blank six-cell row and a null key at the same index, so rows and keys stay
         * aligned. Rows below move down one place.
         */
        public void addRow(int rowId) {                            
            Vector<Object> newRow = new Vector<Object>();
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            rows.insertElementAt(newRow, rowId);
            Vector<Object> newKey = new Vector<Object>();
            newKey.addElement(null);
            keys.insertElementAt(newKey, rowId);
            try {fireTableChanged(null);}
            catch (Exception e) {}            
        }

        /**
         * The database record is deleted only when checkDBRow confirms it exists. A row whose key
         * is still null, or whose ID is no longer in the table, is just removed from the list. If
         * the database delete throws, the row stays in the model.
         */
        public void deleteRow(int rowId) throws Exception {
            try {
                if (checkDBRow(rowId)) {
                    long ID = ((Long) getKeyValueAt(rowId, 0)).longValue();
                    try {Timesheet.deleteTimesheet(ID);}
                    catch (Exception ex) {throw ex;}
                }
            }
            catch (Exception e) {throw e;}
            rows.removeElementAt(rowId);
            keys.removeElementAt(rowId);
            fireTableRowsDeleted(rowId, rowId);
        }

        /**
         * Returns false without querying when the row has no key yet. Otherwise it looks up the ID
         * in tblTimesheet and returns true when that returns any row.
         */
        private boolean checkDBRow(int rowId) throws Exception {            
            boolean DBrecord = false;
            if (getKeyValueAt(rowId, 0) != null) {
                long ID = ((Long) getKeyValueAt(rowId, 0)).longValue();
                try {
                    String query =  " select 0 from   tblTimesheet where  ID = " + ID;
                    resultSet = DatabaseManager.executeQuery("db_statement", query);
                    if (resultSet.next()) {
                        // select returned a row from the database
                        DBrecord = true;
                    }
                    resultSet.close();
                }
                catch (Exception ex) {throw ex;}
            }
            return DBrecord;       
        }
    
        public int getFirstRecordSetRow() {return firstRecordSetRow;}
        public int getLastRecordSetRow() {return lastRecordSetRow;}
        public int getNumCurrentSetRows() {return numCurrentSetRows;}
        /**
         * Despite its name, this returns the total match count from the count query, not the page
         * size.
         */
        public int getNumRecordSetRows() {return numRecords;}
        public boolean getEndOfRecords() {return endOfRecords;}                       
    
        public int getColumnCount() {return columnNames.length;}        
        public int getRowCount() {return rows.size();}
                        
        public String getColumnName(int column) {                        
            if (columnNames[column] != null) {
                return columnNames[column];
            }
            else return "";
        }
             
        /**
         * Every column holds preformatted text, so all six report String and the default String
         * handling applies.
         */
        public Class getColumnClass(int column) {            
            if (column == 0) return String.class;                    
            if (column == 1) return String.class;                    
            if (column == 2) return String.class;                    
            if (column == 3) return String.class;
            if (column == 4) return String.class;
            if (column == 5) return String.class;
            return Object.class;            
        }                                                            
        
        /**
         * The table is read-only: all editing goes through the TimesheetDetails dialog, which
         * writes back with setValueAt.
         */
        public boolean isCellEditable(int row, int column) {            
            return false;            
        }                        
                                
        /**
         * Vector.elementAt throws for a row outside the loaded page, so callers must pass indices
         * within getRowCount().
         */
        public Object getKeyValueAt(int aRow, int aColumn) {            
            Vector<Object> key = keys.elementAt(aRow);
            return key.elementAt(aColumn);
        }
        
        public Object getValueAt(int aRow, int aColumn) {                        
            Vector<Object> row = rows.elementAt(aRow);
            return row.elementAt(aColumn);
        }        
          
        /**
         * No event is fired, since keys are never displayed.
         */
        public void setKeyValueAt(Object value, int row, int column) {            
            Vector<Object> keyRow = keys.elementAt(row);
            keyRow.setElementAt(value, column);            
        }
        
        /**
         * Fires a single-cell update instead of a structure change, so column widths and renderers
         * survive edits made through timesheetSaved.
         */
        public void setValueAt(Object value, int row, int column) {                        
            Vector<Object> dataRow = rows.elementAt(row);
            dataRow.setElementAt(value, column);            
            fireTableCellUpdated(row, column);
        }    
                                                                                                                                                
    }
                        
}

/*
 * Shows one employee's holiday years in a Swing table, with days allotted, taken and remaining,
 * and loads them from the database in pages of up to 50 rows. The inner table model builds a
 * left-join query from the employee id and the current sort column and direction. It fetches the
 * total count, then re-runs the query and skips past earlier rows to fill parallel display-row and
 * key vectors for the current page. Only the allotted-days column is editable: edits record their
 * page-relative row in modifiedRows and recompute the remaining days, and save() writes each
 * recorded row as an update or an insert. Callers set the employee through find(long, String) or
 * save(long, String). A HolidayDetails window opened from a row calls back into previousRecord,
 * nextRecord and holidaySaved with row indexes in the current page.
 */
package com.welrira.customworld;

import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightNumberField;
import com.welrira.textfields.NumberField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.MyDefaultCellRenderer;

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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JFrame;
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

/************************************************************/
/*                     EmployeeHolidays                     */
/************************************************************/

class EmployeeHolidays extends JPanel
{
    /************************************************************/
    /*                           data                           */
    /************************************************************/

    /* parent window */

    @SuppressWarnings("unused")
	private Object parent;
    /**
     * Owner of the sort confirmation dialog only; the error dialogs in this class use Params.frame
     * instead.
     */
    private JFrame parentFrame;

    /* employee holidays table */

    private long employeeID;
    /**
     * Both employee fields are set by find(long, String) or save(long, String). employeeID is
     * concatenated into every query and statement the model builds, while employeeName is only
     * passed on to HolidayDetails.find.
     */
    private String employeeName;

    /**
     * Field initialisers run in textual order, so the model must be created here before the JTable
     * below is built over it.
     */
    private EmployeeHolidaysModel employeeHolidaysModel = new EmployeeHolidaysModel();

    private JTable employeeHolidaysTable = new JTable(employeeHolidaysModel);
    /**
     * The table sits inside this scroll pane, which the constructor places in the centre of the
     * panel.
     */
    private JScrollPane employeeHolidaysTableScrollPane = new JScrollPane(employeeHolidaysTable);

    /**
     * Both buttons are created and wired in setupNavigationPanel and stay disabled until find() or
     * a page move enables them.
     */
    private JButton navigateBack;
    private JButton navigateForward;
    /**
     * loadRecordSet writes "Records first to last [of total]" into this label after each page
     * load.
     */
    private JLabel navigateLabel = new JLabel();

    /**
     * sortColumn is a model column index from 0 to 5. The starting value 1 with "desc" lists the
     * latest from date first. The direction string is appended as it stands to the SQL order by
     * clause, and a sortColumn of 5 adds no order by clause at all.
     */
    private int sortColumn = 1;
    private String sortDirection = "desc";

    private KeyEvent lastKeyEvent;
    /**
     * selectedRow holds the lowest selected index, or -1 when nothing is selected.
     * previousSelectedRow holds the value it had before the last selection change; the Enter
     * handler relies on it.
     */
    private int selectedRow = 0;
    private int previousSelectedRow = 0;

    /************************************************************/
    /*                       constructors                       */
    /************************************************************/

    /************************************************************/
    /*                     EmployeeHolidays                     */
    /************************************************************/

    EmployeeHolidays (Object parent, JFrame parentFrame)
    {
        /* save parent window */

        this.parent = parent;
        // Constructor order matters: resultsTable and setupNavigationPanel must create the table
        // setup and the buttons before they are added to the layout.
        this.parentFrame = parentFrame;

        /* setup employee holidays table */

        resultsTable();

        /* setup navigation panel */

        JPanel navigationPanel = setupNavigationPanel();

        /* setup employee holidays panel */

        setLayout(new BorderLayout(0, 5));

        // The table fills the centre and the navigation strip sits below it, with a 5-pixel
        // vertical gap from the BorderLayout.
        add(employeeHolidaysTableScrollPane, BorderLayout.CENTER);
        add(navigationPanel, BorderLayout.SOUTH);

        // The 500-pixel right inset leaves empty space beside the 530-pixel table rather than
        // stretching its columns across the panel.
        setBorder(new EmptyBorder(5, 5, 5, 500));
    }

    /************************************************************/
    /*                      resultsTable                        */
    /************************************************************/

    private void resultsTable()
    {
        /* size table */

        employeeHolidaysTable.setPreferredScrollableViewportSize(new Dimension(530, 450));

        // Widths and renderers have to be applied again after every fireTableChanged(null) in the
        // model. A null event makes JTable treat the change as a structure change and recreate its
        // columns from the model, which drops custom widths, renderers and editors.
        setColumnSizes();
        setColumnCells();

        employeeHolidaysTable.setShowHorizontalLines(false);

        /* sort table */

        JTableHeader th = employeeHolidaysTable.getTableHeader();

        // A single click on a header re-sorts the table by running the query again, rather than
        // sorting the rows already in memory.
        th.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                TableColumnModel columnModel = employeeHolidaysTable.getColumnModel();

                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                // The view index is converted to a model index, so the sort still uses the right
                // column after the user drags headers into a different order.
                int column = employeeHolidaysTable.convertColumnIndexToModel(viewColumn);

                // getColumnIndexAtX returns -1 when the click lands beyond the last column; such
                // clicks are ignored.
                if (e.getClickCount() == 1 && column != -1)
                {
                    // find() replaces the model's vectors with fresh database rows, so unsaved
                    // edits would be lost. The user is asked first, and any answer other than Yes
                    // cancels the sort.
                    if (modified() && JOptionPane.showConfirmDialog(parentFrame, "Discard unsaved changes and sort?", "Sort", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
                    {
                        return;
                    }

                    // Clicking the current sort column toggles its direction, and clicking a
                    // different column starts it ascending. For example, with the default
                    // From/desc, a click on From gives From/asc, and a later click on To gives
                    // To/asc.
                    if (column == sortColumn)
                    {
                        if (sortDirection.equals("asc"))
                        {
                            sortDirection = "desc";
                        }
                        else
                        {
                            sortDirection = "asc";
                        }
                    }
                    else
                    {
                        sortDirection = "asc";
                    }

                    sortColumn = column;

                    // find() builds a new query with the new order and returns the grid to the
                    // first page.
                    find();
                }
            }
        });

        /* set cell selection module */

        employeeHolidaysTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                previousSelectedRow = selectedRow;
                // getMinSelectionIndex returns -1 when the selection is empty; holidayDetails
                // turns a negative row into 0.
                selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
            }
        });


        /* add mouse listener */

        employeeHolidaysTable.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                // By the time the second click of a double-click arrives, the first click has
                // already updated selectedRow through the selection listener.
                if (e.getClickCount() == 2)
                {
                   try
                    {
                        holidayDetails(selectedRow);
                    }
                    catch (Exception ex)
                    {
                        // Listener methods cannot throw checked exceptions, so failures are shown
                        // to the user in a dialog instead.
                        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });

        /* add key listener */

        employeeHolidaysTable.addKeyListener(new KeyAdapter()
        {
            public void keyTyped(KeyEvent ke)
            {
                // keyTyped delivers the typed character, and the Enter character has the same
                // value as VK_ENTER, so this comparison detects Enter.
                if (ke.getKeyChar() == KeyEvent.VK_ENTER)
                {
                   try
                    {
                        // JTable's default Enter binding moves the selection down one row before
                        // keyTyped runs. previousSelectedRow therefore still holds the row that
                        // was highlighted when Enter was pressed.
                        holidayDetails(previousSelectedRow);
                    }
                    catch (Exception ex)
                    {
                        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
    }

    /************************************************************/
    /*                setupNavigationPanel                      */
    /************************************************************/

    private JPanel setupNavigationPanel()
    {
        // Both buttons show only the Images icons; the tooltips set below give them their text.
        navigateBack = new JButton(Images.backIcon);
        navigateForward = new JButton(Images.forwardIcon);

        /* format buttons */

        navigateBack.setToolTipText("Previous group of records");
        navigateForward.setToolTipText("Next group of records");

        navigateBack.setPreferredSize(new Dimension(22, 22));
        navigateForward.setPreferredSize(new Dimension(22, 22));

        // Both buttons start disabled and are enabled by find() only after a non-empty first page
        // has loaded.
        navigateBack.setEnabled(false);
        navigateForward.setEnabled(false);

        navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
        navigateLabel.setForeground(Color.black);

        /* back button listener */

        navigateBack.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
              try
              {
                // The wait cursor is set only on the clicked button for the time the page query
                // takes.
                navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // previousRecordSet returns without reloading if the grid is already on the first
                // page or if Params.navigation.saveModifications() returns false. The refresh
                // steps below still run in that case.
                employeeHolidaysModel.previousRecordSet();
                navigateBack.setCursor(Cursor.getDefaultCursor());

                /* set column sizes and cells */

                setColumnSizes();
                setColumnCells();

                /* highlight top row */

                employeeHolidaysTable.addRowSelectionInterval(0, 0);
                // Focus goes back to the table so that keyboard Enter and row navigation work
                // straight after a page change.
                employeeHolidaysTable.requestFocus();

                /* enable/disable navigation buttons */

                if (employeeHolidaysModel.getFirstRecordSetRow() == 1)
                    navigateBack.setEnabled(false);
                else
                    navigateBack.setEnabled(true);

                // Back is enabled unless the page starts at row 1. Forward is enabled until the
                // model has found the end of the result set.
                if (employeeHolidaysModel.getEndOfRecords())
                    navigateForward.setEnabled(false);
                else
                    navigateForward.setEnabled(true);
               }
              catch (Exception e)
              {
                JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
              }
            }
        });

        /* forward button listener */

        navigateForward.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
              try
              {
                navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // nextRecordSet returns at once when endOfRecords is already set. It also does
                // nothing when saveModifications() returns false, and the grid then keeps its
                // current page.
                employeeHolidaysModel.nextRecordSet();
                navigateForward.setCursor(Cursor.getDefaultCursor());

                /* set column sizes and cells */

                setColumnSizes();
                setColumnCells();

                /* highlight top row */

                employeeHolidaysTable.addRowSelectionInterval(0, 0);
                // The refresh here mirrors the back button: columns are reapplied, the top row is
                // highlighted, focus returns to the table and both buttons are re-evaluated.
                employeeHolidaysTable.requestFocus();

                /* enable/disable navigation buttons */

                if (employeeHolidaysModel.getFirstRecordSetRow() == 1)
                    navigateBack.setEnabled(false);
                else
                    navigateBack.setEnabled(true);

                if (employeeHolidaysModel.getEndOfRecords())
                    navigateForward.setEnabled(false);
                else
                    navigateForward.setEnabled(true);
              }
              catch (Exception e)
              {
                JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
              }
            }
        });

        /* create navigation label panel */

        JPanel navLabelPanel = new JPanel();
        // The label is left-aligned with no gaps inside the left half of the strip.
        navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        navLabelPanel.add(navigateLabel);

        /* create navigation button panel */

        JPanel navButtonPanel = new JPanel();
        // The two buttons are right-aligned with no gaps inside the right half of the strip.
        navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        navButtonPanel.add(navigateBack);
        navButtonPanel.add(navigateForward);

        /* create navigation panel */

        JPanel navPanel = new JPanel();
        // GridLayout(0, 2) takes any number of rows in two equal-width columns, so the label and
        // the buttons each get half the strip.
        navPanel.setLayout(new GridLayout(0, 2, 0, 0));

        navPanel.add(navLabelPanel);
        navPanel.add(navButtonPanel);

        return navPanel;
    }

    /************************************************************/
    /*                    setColumnSizes                        */
    /************************************************************/

    private void setColumnSizes()
    {
        // The indexes here are positions in the column model, so after headers are dragged the
        // widths follow position, not data. The widths 100+90+90+80+80+90 add up to 530, the
        // preferred viewport width set in resultsTable.
        TableColumn column = null;

        column = employeeHolidaysTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(100);

        column = employeeHolidaysTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(90);

        column = employeeHolidaysTable.getColumnModel().getColumn(2);
        column.setPreferredWidth(90);

        column = employeeHolidaysTable.getColumnModel().getColumn(3);
        column.setPreferredWidth(80);

        column = employeeHolidaysTable.getColumnModel().getColumn(4);
        column.setPreferredWidth(80);

        column = employeeHolidaysTable.getColumnModel().getColumn(5);
        column.setPreferredWidth(90);
    }

    /************************************************************/
    /*                     setColumnCells                       */
    /************************************************************/

    private void setColumnCells()
    {
        // JTable shares one default header renderer across all headers, so this tooltip and the
        // centring apply to every column header.
        TableCellRenderer headerRenderer =
            employeeHolidaysTable.getTableHeader().getDefaultRenderer();

        /* set header renderer */

        if (headerRenderer instanceof DefaultTableCellRenderer)
        {
            ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Employee Holidays");
            ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
        }

        /* create table column cell renderer */

        MyDefaultCellRenderer myRenderer;

        // Each column gets its own renderer instance because each one carries a different tooltip.
        myRenderer = new MyDefaultCellRenderer();
        myRenderer.setToolTipText("Holiday year");
        myRenderer.setHorizontalAlignment(JLabel.CENTER);

        employeeHolidaysTable.getColumnModel().getColumn(0).setCellRenderer(myRenderer);

        /* create column cell renderer */

        myRenderer = new MyDefaultCellRenderer();
        myRenderer.setToolTipText("From date");
        myRenderer.setHorizontalAlignment(JLabel.CENTER);

        employeeHolidaysTable.getColumnModel().getColumn(1).setCellRenderer(myRenderer);

        /* create table column cell renderer */

        myRenderer = new MyDefaultCellRenderer();
        myRenderer.setToolTipText("To date");
        myRenderer.setHorizontalAlignment(JLabel.CENTER);

        employeeHolidaysTable.getColumnModel().getColumn(2).setCellRenderer(myRenderer);

        /* create table column cell renderer */

        myRenderer = new MyDefaultCellRenderer();
        myRenderer.setToolTipText("Number of days holiday");
        myRenderer.setHorizontalAlignment(JLabel.RIGHT);

        employeeHolidaysTable.getColumnModel().getColumn(3).setCellRenderer(myRenderer);

        // Column 3 is the only column with an editor, which matches isCellEditable in the model.
        NumberField numDaysHoliday;
        CellEditor editor;

        numDaysHoliday = new NumberField();
        editor = new CellEditor(numDaysHoliday);
        // A single click starts editing, instead of the usual double-click, which keeps
        // double-clicks on other columns free to open the detail window.
        editor.setClickCountToStart(1);
        employeeHolidaysTable.getColumnModel().getColumn(3).setCellEditor(editor);

        /* create column cell renderer */

        myRenderer = new MyDefaultCellRenderer();
        myRenderer.setToolTipText("Number of days taken");
        myRenderer.setHorizontalAlignment(JLabel.RIGHT);

        employeeHolidaysTable.getColumnModel().getColumn(4).setCellRenderer(myRenderer);

        /* create table column cell renderer */

        myRenderer = new MyDefaultCellRenderer();
        myRenderer.setToolTipText("Number of days remaining");
        myRenderer.setHorizontalAlignment(JLabel.RIGHT);

        employeeHolidaysTable.getColumnModel().getColumn(5).setCellRenderer(myRenderer);
    }

    /************************************************************/
    /*                 scrollRowToVisible                       */
    /************************************************************/

    private void scrollRowToVisible(int row)
    {
        JViewport viewport = employeeHolidaysTableScrollPane.getViewport();

        Rectangle rect = employeeHolidaysTable.getCellRect(row, 0, true);
        viewport.setViewPosition(rect.getLocation());

        Params.frame.repaint();
    }

    /************************************************************/
    /*                        editCell                          */
    /************************************************************/

    private void editCell(int row, int column)
    {
        // editCell is called from setValueAt while the editor is still stopping. Deferring the
        // work to the event queue lets that edit finish before the cell is reopened.
        EventQueue.invokeLater(
            new Runnable()
            {
                public void run()
                {
                    // The row is selected again and the cell reopened, then focus goes to the
                    // editor's component so the user can correct the rejected value. The cast
                    // needs the column's editor to be a DefaultCellEditor.
                    employeeHolidaysTable.clearSelection();
                    employeeHolidaysTable.addRowSelectionInterval(row, row);
                    employeeHolidaysTable.editCellAt(row, column);
                    employeeHolidaysTable.requestFocus();
                    ((DefaultCellEditor)employeeHolidaysTable.
                        getCellEditor(row, column)).getComponent().requestFocus();
                }
            });
    }

    /************************************************************/
    /*                     holidayDetails                       */
    /************************************************************/

    private void holidayDetails(int rowID) throws Exception
    {
        // These flags tell the detail window whether a previous or next row exists within the
        // current page.
        boolean enablePrevious = true;
        boolean enableNext = true;

        /* catch rows above first row */

        if (rowID < 0)
            rowID = 0;

        /* get holiday from grid */

        LightDateField fromDate = new LightDateField();
        LightDateField toDate = new LightDateField();

        // The display format comes from Params so that the grid's date text can be parsed back in
        // the same format.
        fromDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        toDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

        // Key column 0 holds the holiday year ID as an Integer, and the cast unboxes it. Columns 1
        // and 2 hold display text, which is parsed back into the date fields.
        int holidayYearID = (int)employeeHolidaysModel.getKeyValueAt(rowID, 0);
        String holidayYear = (String)employeeHolidaysModel.getValueAt(rowID, 0);
        fromDate.setDate((String)employeeHolidaysModel.getValueAt(rowID, 1));
        toDate.setDate((String)employeeHolidaysModel.getValueAt(rowID, 2));

        /* check if first/last row selected */

        if (rowID == 0)
            enablePrevious = false;

        // Navigation inside the detail window stops at the edge of the page. For example, on a
        // 50-row page, row 49 gives enableNext false even if more pages exist.
        if (rowID == employeeHolidaysModel.getRowCount() - 1)
            enableNext = false;

        /* find holiday */

        try
        {
            // Each call creates a new detail window and passes this panel to it; previousRecord,
            // nextRecord and holidaySaved take row indexes in the same page.
            HolidayDetails holidayDetails = new HolidayDetails(this);
            holidayDetails.find(rowID, employeeID, employeeName,
                holidayYearID, holidayYear, fromDate.getDate(), toDate.getDate(), enablePrevious, enableNext);
        }
        catch (Exception e)
        {
            // The exception is thrown on to the table listeners, which show it in an error dialog.
            throw e;
        }
    }

    /************************************************************/
    /*                      holidaySaved                        */
    /************************************************************/

    public void holidaySaved(Integer rowId, Integer daysTaken) throws Exception
    {
        // Remaining days are recomputed from the allotted text in column 3 minus the new taken
        // count. For example, "25" allotted with 7 taken gives 18.
        LightNumberField numDaysTaken  = new LightNumberField();
        numDaysTaken.setNumber(daysTaken.intValue());

        LightNumberField numDaysHoliday = new LightNumberField();
        LightNumberField numDaysRemaining  = new LightNumberField();

        // If the allotted text cannot be parsed, the exception is swallowed and the field keeps
        // whatever number it starts with.
        try {numDaysHoliday.setNumber((String)employeeHolidaysModel.getValueAt(rowId.intValue(), 3));}
        catch (Exception e) {}

        numDaysRemaining.setNumber(numDaysHoliday.getNumber() - numDaysTaken.getNumber());

        // Writing columns 4 and 5 marks the row as modified without triggering the column-3
        // recalculation in setValueAt, so save() below writes this row with the rest.
        employeeHolidaysModel.setValueAt(numDaysTaken.getText(), rowId, 4);
        employeeHolidaysModel.setValueAt(numDaysRemaining.getText(), rowId, 5);

        // save() stops any open edit and writes every modified row on the page, not only this one.
        save();
    }

    /************************************************************/
    /*                      previousRecord                      */
    /************************************************************/

    public void previousRecord(HolidayDetails details, Integer rowIdParam) throws Exception
    {
        // This is the row above the one shown in the detail window. At row 0 the result is -1, and
        // addRowSelectionInterval throws for a row outside the table.
        int rowId = rowIdParam.intValue() - 1;

        employeeHolidaysTable.clearSelection();
        // The grid selection moves to the row now shown in the detail window.
        employeeHolidaysTable.addRowSelectionInterval(rowId, rowId);

        /* get holiday from grid */

        LightDateField fromDate = new LightDateField();
        LightDateField toDate = new LightDateField();

        fromDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        toDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

        int holidayYearID = (int)employeeHolidaysModel.getKeyValueAt(rowId, 0);
        String holidayYear = (String)employeeHolidaysModel.getValueAt(rowId, 0);
        fromDate.setDate((String)employeeHolidaysModel.getValueAt(rowId, 1));
        toDate.setDate((String)employeeHolidaysModel.getValueAt(rowId, 2));

        /* set navigation flags */

        boolean enablePrevious = true;

        // Next is always offered because the move came from the row just below, which exists.
        if (rowId == 0)
            enablePrevious = false;

        details.find(rowId, employeeID, employeeName,
            holidayYearID, holidayYear, fromDate.getDate(), toDate.getDate(), enablePrevious, true);
    }

    /************************************************************/
    /*                       nextRecord                         */
    /************************************************************/

    public void nextRecord(HolidayDetails details, Integer rowIdParam) throws Exception
    {
        // This is the row below the one shown in the detail window and must still be inside the
        // current page.
        int rowId = rowIdParam.intValue() + 1;

        employeeHolidaysTable.clearSelection();
        employeeHolidaysTable.addRowSelectionInterval(rowId, rowId);

        /* get holiday from grid */

        LightDateField fromDate = new LightDateField();
        LightDateField toDate = new LightDateField();

        fromDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        toDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

        int holidayYearID = (int)employeeHolidaysModel.getKeyValueAt(rowId, 0);
        String holidayYear = (String)employeeHolidaysModel.getValueAt(rowId, 0);
        fromDate.setDate((String)employeeHolidaysModel.getValueAt(rowId, 1));
        toDate.setDate((String)employeeHolidaysModel.getValueAt(rowId, 2));

        /* set navigation flags */

        boolean enableNext = true;

        // Only the last row of the page disables Next; Previous is always offered because the row
        // just above exists.
        if (rowId == employeeHolidaysModel.getRowCount() - 1)
            enableNext = false;

        details.find(rowId, employeeID, employeeName,
            holidayYearID, holidayYear, fromDate.getDate(), toDate.getDate(), true, enableNext);
    }

    /************************************************************/
    /*                          init                            */
    /************************************************************/

    public void init()
    {
    }

    /************************************************************/
    /*                         clear                            */
    /************************************************************/

    public void clear()
    {
        /* clear employee holiday table */

        employeeHolidaysModel.clear();

        // model.clear fires a structure change, so widths and renderers have to be applied again.
        setColumnSizes();
        setColumnCells();

        // The navigation controls are hidden, not disabled, so an empty panel shows no paging
        // strip.
        navigateBack.setVisible(false);
        navigateForward.setVisible(false);

        navigateLabel.setVisible(false);
    }

    /************************************************************/
    /*                           find                           */
    /************************************************************/

    public void find(long employeeID, String employeeName)
    {
        // These values are kept in the fields because sorting, paging and saving later rebuild
        // their SQL from them.
        this.employeeID = employeeID;
        this.employeeName = employeeName;

        find();
    }

    /************************************************************/
    /*                           find                           */
    /************************************************************/

    public void find()
    {
        // The wait cursor is set on the frame, the panel and the header, and all three are reset
        // at the end of the method.
        Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        employeeHolidaysTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        /* execute employee holidays query */

        try
        {
            // A query error is shown, and the rest of the method then runs with whatever rows the
            // model holds.
            employeeHolidaysModel.executeQuery();
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }

        setColumnSizes();
        setColumnCells();

        /* display number of records retrieved */

        if (employeeHolidaysModel.getRowCount() < 1)
        {
          // An empty result clears the model and the columns, hides the paging strip and reports
          // the outcome on the navigation status line.
          employeeHolidaysModel.clear();

          employeeHolidaysModel.clear();
          setColumnSizes();
          setColumnCells();

          navigateBack.setVisible(false);
          navigateForward.setVisible(false);

          navigateLabel.setVisible(false);

          // Params.navigation is the status line used here for the "no entries" message.
          Params.navigation.setStatus("No matching entries found");
        }
        else
        {
          /* highlight top row */

          employeeHolidaysTable.addRowSelectionInterval(0, 0);
          // The first row is highlighted and the table focused, so Enter opens row 0 at once.
          employeeHolidaysTable.requestFocus();

          /* enable/disable navigation buttons */

          navigateBack.setVisible(true);
          navigateForward.setVisible(true);

          navigateLabel.setVisible(true);

          // The first page is always loaded here, so Back starts disabled.
          navigateBack.setEnabled(false);

          // Forward is enabled only when loadRecordSet found rows beyond this page.
          if (!employeeHolidaysModel.getEndOfRecords())
            navigateForward.setEnabled(true);
        }

        // The cursors set at the start are restored on the success path and the empty path alike.
        Params.frame.setCursor(Cursor.getDefaultCursor());

        setCursor(Cursor.getDefaultCursor());
        employeeHolidaysTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
    }

    /************************************************************/
    /*                          add                             */
    /************************************************************/

    public void add()
    {
    }

    /************************************************************/
    /*                          save                            */
    /************************************************************/

    public void save(long employeeID, String employeeName) throws Exception
    {
        // Storing the employee first means new insert rows are written under this employee ID.
        this.employeeID = employeeID;
        this.employeeName = employeeName;

        save();
    }

    /************************************************************/
    /*                          save                            */
    /************************************************************/

    public void save() throws Exception
    {
        /* end editor - flush it's contents to the model */

        if (employeeHolidaysTable.isEditing())
            ((DefaultCellEditor)employeeHolidaysTable.getCellEditor()).stopCellEditing();

        /* execute employee holidays save method */

        try
        {
            // Any open cell edit was stopped just above, so text still in the editor has already
            // passed through setValueAt and marked its row before the model writes.
            employeeHolidaysModel.save();
        }
        catch (Exception e)
        {
            // Database errors go to the caller, and in that case the columns are not reapplied.
            throw e;
        }

        // model.save fires no table event, so reapplying widths and renderers here only refreshes
        // the column set-up.
        setColumnSizes();
        setColumnCells();
    }

    /************************************************************/
    /*                         delete                           */
    /************************************************************/

    public void delete() throws Exception
    {
    }

    /************************************************************/
    /*                         modified                         */
    /************************************************************/

    public boolean modified()
    {
        // Only the model's modifiedRows list decides whether there are unsaved changes.
        return employeeHolidaysModel.modified();
    }

    /************************************************************/
    /*                   EmployeeHolidaysModel                  */
    /************************************************************/

    class EmployeeHolidaysModel extends AbstractTableModel
    {
        /**
         * executeQuery builds both strings, and each page fetch then runs query again from the
         * start.
         */
        String query;
        String countQuery;

        /**
         * A single shared result set serves the count, the page loads and checkDBRow, and each use
         * closes it before the next one opens.
         */
        ResultSet resultSet;

        /**
         * The column order here must match the order in which loadRecordSet appends values to each
         * row vector.
         */
        String columnNames[] = {"Year", "From", "To",
            "No. Days", "No. Taken", "No. Remaining"};

        /**
         * rows holds one vector of six display strings per grid row. keys is parallel to it: index
         * i in both refers to the same grid row, and each key vector holds the holiday year ID.
         */
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        Vector<Vector<Object>> keys = new Vector<Vector<Object>>();

        /**
         * modifiedRows holds page-relative row indexes with unsaved edits, each at most once. It
         * is reset by page loads, clear and save.
         */
        Vector<Integer> modifiedRows = new Vector<Integer>();

        /**
         * Paging state: firstRecordSetRow is the 1-based position of the first row on the page,
         * and lastRecordSetRow is the position of the last row loaded, 0 before any. numRecords is
         * the count total, numCurrentSetRows the rows on the page, and numRecordSetRows the page
         * size. With 120 results, the pages are 1–50, 51–100 and 101–120.
         */
        boolean endOfRecords = false;
        int firstRecordSetRow = 1;
        int lastRecordSetRow = 0;
        int numRecords = 0;
        int numCurrentSetRows = 0;
        int numRecordSetRows = 50;

        /*************************************************************/
        /*                   EmployeeHolidaysModel                   */
        /*************************************************************/

        public EmployeeHolidaysModel()
        {
        }

        /*************************************************************/
        /*                       executeQuery                        */
        /*************************************************************/

        public void executeQuery() throws Exception
        {
            // The employee condition sits in the join's ON clause, not in a WHERE clause, so every
            // holiday year appears even when the employee has no row for it. Those years get NULL
            // day counts.
            query =
                " select tblHolidayYear.ID," +
                "\t tblHolidayYear.Description," +
                "\t tblHolidayYear.FromDate," +
                "\t tblHolidayYear.ToDate," +
                "        tblEmployeeHolidayYear.NumDaysHoliday," +
                "        tblEmployeeHolidayYear.NumDaysTaken" +
                " from   tblHolidayYear" +
                " left join tblEmployeeHolidayYear on" +
                "     tblEmployeeHolidayYear.HolidayYearID = tblHolidayYear.ID and" +
                "    tblEmployeeHolidayYear.EmployeeID = " + employeeID;

            // The count uses the same from and join clauses as the query, so the total matches the
            // rows that paging can reach.
            countQuery =
                " select count(*)" +
                " from   tblHolidayYear" +
                " left join tblEmployeeHolidayYear on" +
                "     tblEmployeeHolidayYear.HolidayYearID = tblHolidayYear.ID and" +
                "    tblEmployeeHolidayYear.EmployeeID = " + employeeID;

            /* add holiday year description order by statement */

            if(sortColumn == 0)
                query = query + " order by tblHolidayYear.Description " + sortDirection;

            /* add holiday year from date order by statement */

            if(sortColumn == 1)
                query = query + " order by tblHolidayYear.FromDate " + sortDirection;

            /* add holiday year to date order by statement */

            if(sortColumn == 2)
                query = query + " order by tblHolidayYear.ToDate " + sortDirection;

            /* add employee holiday year number days holiday order by statement */

            if(sortColumn == 3)
                query = query + " order by tblEmployeeHolidayYear.NumDaysHoliday " + sortDirection;

            /* add employee holiday year number days taken order by statement */

            if(sortColumn == 4)
                query = query + " order by tblEmployeeHolidayYear.NumDaysTaken " + sortDirection;

            /* get number of records */

            try
            {
                // A failed count is shown in a dialog and numRecords keeps its earlier value;
                // loading the first page still goes ahead.
                getNumRecords();
            }
            catch (Exception ex)
            {
                JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }

            /* initialise navigation variables */

            firstRecordSetRow = 1;
            // lastRecordSetRow is reset to 0 so that nextRecordSet skips nothing and loads from
            // the first row.
            lastRecordSetRow = 0;
            endOfRecords = false;

            /* get first set of records */

            try
            {
                // executeQuery always goes through nextRecordSet, so the first page also passes
                // the saveModifications check.
                nextRecordSet();
            }
            catch (Exception e)
            {
                throw e;
            }
        }

        /*************************************************************/
        /*                       getNumRecords                       */
        /*************************************************************/

        public void getNumRecords() throws Exception
        {
            /* execute count records query */

            try
            {
                // The count query returns a single row, and its first column becomes numRecords.
                resultSet = DatabaseManager.executeQuery("db_statement", countQuery);

                /* populate model */

                if (resultSet.next())
                    numRecords = resultSet.getInt(1);

                /* close result set */

                resultSet.close();
            }
            catch (Exception ex)
            {
                // Errors are thrown on to executeQuery, which shows them and carries on.
                throw ex;
            }
        }

        /*************************************************************/
        /*                        nextRecordSet                      */
        /*************************************************************/

        public void nextRecordSet() throws Exception
        {
            if (endOfRecords)
                return;

            /* stop if pending modifications are not saved */

            if (!Params.navigation.saveModifications())
                return;

            /* initialise data vectors */

            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();

            modifiedRows = new Vector<Integer>();

            /* execute query */

            try
            {
                // Each page runs the full query again from the start rather than keeping a cursor
                // open between pages, so earlier rows are skipped by calling next.
                resultSet = DatabaseManager.executeQuery("db_statement", query);
            }
            catch (Exception ex)
            {
                throw ex;
            }

            /* go down result set */

            if (lastRecordSetRow > 0)
            {
                // The loop calls next once for each row already seen. With lastRecordSetRow 50, it
                // skips 50 rows and leaves firstRecordSetRow at 51, the position of the first row
                // the loader will read.
                firstRecordSetRow = 1;

                while (firstRecordSetRow <= lastRecordSetRow)
                {
                    resultSet.next();
                    firstRecordSetRow++;
                }
            }

            /* load result set */

            try
            {
                // loadRecordSet reads the page, advances lastRecordSetRow and fires the table
                // refresh.
                loadRecordSet();
            }
            catch (Exception e)
            {
                throw e;
            }

            /* close result set */

            resultSet.close();
        }

        /*************************************************************/
        /*                      previousRecordSet                    */
        /*************************************************************/

        public void previousRecordSet() throws Exception
        {
            if (firstRecordSetRow == 1)
                return;

            /* stop if pending modifications are not saved */

            if (!Params.navigation.saveModifications())
                return;

            /* initialise data vectors */

            rows = new Vector<Vector<Object>>();
            // The vectors are replaced only after the first-page and saveModifications checks have
            // passed, so an early return leaves the shown page untouched.
            keys = new Vector<Vector<Object>>();

            modifiedRows = new Vector<Integer>();

            /* execute query */

            try
            {
                // As in nextRecordSet, the query runs again from the start and the page's starting
                // position is reached by skipping rows.
                resultSet = DatabaseManager.executeQuery("db_statement", query);
            }
            catch (Exception ex)
            {
                throw ex;
            }

            /* go down result set */

            if (firstRecordSetRow > 1)
            {
                // Going back always leaves rows after the new page, so endOfRecords is cleared and
                // Forward can be enabled again.
                endOfRecords = false;
                firstRecordSetRow = 1;

                // The skip target is the last row before the previous page. From rows 101–120 (20
                // on the page): 120 − (20 + 50) = 50, so 50 rows are skipped and the page reloads
                // as 51–100. From rows 51–100: 100 − 100 = 0, so nothing is skipped and the page
                // is 1–50.
                while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))
                {
                    resultSet.next();
                    firstRecordSetRow++;
                }

                // lastRecordSetRow is moved back to the row before the new page, and loadRecordSet
                // then adds the rows it reads.
                lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
            }

            /* load result set */

            try
            {
                loadRecordSet();
            }
            catch (Exception e)
            {
                throw e;
            }

            /* close result set */

            resultSet.close();
        }

        /*************************************************************/
        /*                        loadRecordSet                      */
        /*************************************************************/

        /* this method is called by nextRecordSet/previousRecordSet to populate
           vectors containing employee holidays data*/

        private void loadRecordSet() throws Exception
        {
            // One set of field objects is reused for every row, and each row's values are taken
            // out as text before the next row overwrites them.
            LightDateField fromDate = new LightDateField();
            LightDateField toDate = new LightDateField();

            fromDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            toDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

            LightNumberField numDaysHoliday = new LightNumberField();
            LightNumberField numDaysTaken = new LightNumberField();
            LightNumberField numDaysRemaining = new LightNumberField();

            /* populate model */

            numCurrentSetRows = 0;

            // At most numRecordSetRows (50) rows are read, starting wherever the result set cursor
            // was left by the skip loop.
            for (int row = 0; row < numRecordSetRows; row++)
            {
                /* get next row or quit if no more rows */

                if (!resultSet.next())
                {
                    // Running out of rows before the page is full means this page is the last one.
                    endOfRecords = true;
                    break;
                }

                /* get item from result set */

                int holidayYearID = resultSet.getInt(1);
                String holidayYearDescription = resultSet.getString(2);

                fromDate.setDate(resultSet.getDate(3));
                toDate.setDate(resultSet.getDate(4));

                // JDBC getInt returns 0 for SQL NULL, so a holiday year with no row for this
                // employee shows 0 allotted and 0 taken.
                numDaysHoliday.setNumber(resultSet.getInt(5));
                numDaysTaken.setNumber(resultSet.getInt(6));

                if (holidayYearDescription != null)
                    holidayYearDescription = holidayYearDescription.trim();

                // Remaining days are allotted minus taken: 25 and 7 give 18.
                numDaysRemaining.setNumber(numDaysHoliday.getNumber() - numDaysTaken.getNumber());

                /* add row to employee holidays vector */

                Vector<Object> newRow = new Vector<Object>();

                // The row stores formatted display text, not raw database values; setValueAt and
                // save parse that text back.
                newRow.addElement(holidayYearDescription);
                newRow.addElement(fromDate.getText());
                newRow.addElement(toDate.getText());

                newRow.addElement(numDaysHoliday.getText());
                newRow.addElement(numDaysTaken.getText());
                newRow.addElement(numDaysRemaining.getText());

                rows.addElement(newRow);

                /* add holiday year ID to keys vector */

                Vector<Object> newKey = new Vector<Object>();
                // The holiday year ID is kept only in keys, where save and checkDBRow read it to
                // target the right database row.
                newKey.addElement(new Integer(holidayYearID));

                keys.addElement(newKey);

                /* update row counts */

                numCurrentSetRows += 1;
                // lastRecordSetRow keeps counting upward across pages, giving the 1-based position
                // of the last row loaded.
                lastRecordSetRow += 1;
            }

            // A page that filled all 50 rows peeks at one more row. With exactly 100 results, the
            // second page loads rows 51–100 and this next() fails, so Forward is disabled without
            // an empty third page.
            if (!endOfRecords && !resultSet.next())
                endOfRecords = true;

            /* notify model of vector modifications */

            try {fireTableChanged(null);} catch (Exception ex) {}

            /* display record statistics */

            navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() +
                " [of " + getNumRecordSetRows() + "]");
        }

        /*************************************************************/
        /*                           clear                           */
        /*************************************************************/

        /* clear table model */

        public void clear()
        {
            // The vectors are replaced rather than emptied, and modifiedRows is reset along with
            // them, so any unsaved edits are dropped.
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();

            modifiedRows = new Vector<Integer>();

            /* notify model of vector modifications */

            try {fireTableChanged(null);} catch (Exception ex) {}
        }

        /*************************************************************/
        /*                           addRow                          */
        /*************************************************************/

        /* adds empty employee holidays data row to table model */

        public void addRow(int rowId)
        {
            // Inserting at rowId moves every later row down by one, so the recorded modified
            // indexes have to move as well.
            int row;

            /* increment modified rows > = rowId */

            for (int i=0; i<modifiedRows.size(); i++)
            {
                // For example, modifiedRows [2, 5] with addRow(3) becomes [2, 6], and then 3 is
                // added for the new row.
                row = modifiedRows.elementAt(i).intValue();
                if (row >= rowId)
                    modifiedRows.setElementAt(new Integer(row + 1), i);
            }

            /* add row to employee holidays vector */

            Vector<Object> newRow = new Vector<Object>();

            // The new row holds six nulls, one for each column.
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);

            rows.insertElementAt(newRow, rowId);

            Vector<Object> newKey = new Vector<Object>();
            // The new row's key is null, so checkDBRow returns false for it.
            newKey.addElement(null);
            keys.insertElementAt(newKey, rowId);

            /* add to modified rows if rowId not in modifiedRows */

            if (modifiedRows.indexOf(new Integer(rowId)) < 0)
                modifiedRows.addElement(new Integer(rowId));

            /* notify model of vector modifications */

            try {fireTableChanged(null);} catch (Exception ex) {}
        }

        /*************************************************************/
        /*                          deleteRow                         */
        /*************************************************************/

        public void deleteRow(int rowId) throws Exception
        {
        }

        /*************************************************************/
        /*                        save                               */
        /*************************************************************/

        public void save() throws Exception
        {
            // The two number fields are reused across all modified rows in the loop below.
            LightNumberField numDaysHoliday = new LightNumberField();
            LightNumberField numDaysTaken = new LightNumberField();

            String saveStatement = "";

            /* update database for all modified rows in the employee holidays vector */

            for (int row=0; row<modifiedRows.size(); row++)
            {
                /* get row id from modified rows vector */

                int rowId = modifiedRows.elementAt(row).intValue();

                /* get holiday year ID */

                int holidayYearID = (int)getKeyValueAt(rowId, 0);

                // Parse failures are swallowed, and the field keeps the number it already holds.
                try {numDaysHoliday.setNumber((String)getValueAt(rowId, 3));}
                catch (Exception e) {}

                try {numDaysTaken.setNumber((String)getValueAt(rowId, 4));}
                catch (Exception e) {}

                /* create update statement/insert into database if row is not in database */

                try
                {
                    // checkDBRow decides between an update, when the employee already has a row
                    // for this holiday year, and an insert, when the grid row came from the left
                    // join's empty side.
                    if (checkDBRow(rowId))
                    {
                        saveStatement =
                            " update tblEmployeeHolidayYear set" +
                            "    NumDaysHoliday = " + numDaysHoliday.getNumber() +
                            ",\t NumDaysTaken = " + numDaysTaken.getNumber() +
                            " where" +
                            "\t EmployeeID = " + employeeID +
                            " and    HolidayYearID = " + holidayYearID;

                        // The update is keyed on the employee and holiday year pair, the same pair
                        // checkDBRow searched for.
                        DatabaseManager.executeUpdate("db_statement", saveStatement);
                    }
                    else
                    {
                        saveStatement =
                            " insert into tblEmployeeHolidayYear" +
                            "   (EmployeeID," +
                            "    HolidayYearID," +
                            "    NumDaysHoliday," +
                            "    NumDaysTaken)" +
                            " values (" + employeeID + "," + holidayYearID + "," +
                                numDaysHoliday.getNumber() + "," +
                                numDaysTaken.getNumber() + ")";

                        // The insert writes the same employee and holiday year pair, so the next
                        // save of this row finds it and updates it instead.
                        DatabaseManager.executeUpdate("db_statement", saveStatement);
                    }
                }
                catch (Exception e) {throw e;}
            }

            /* empty modified rows vector */

            modifiedRows = new Vector<Integer>();
        }

        /*************************************************************/
        /*                          checkDBRow                       */
        /*************************************************************/

        private boolean checkDBRow(int rowId) throws Exception
        {
            // The result is false when the key is null or when no row is found.
            boolean DBrecord = false;

            /* check record exists if row contains data */

            if (getKeyValueAt(rowId, 0) != null)
            {
                int holidayYearID = (int)getKeyValueAt(rowId, 0);

                try
                {
                    /* create select query for employee holidays row
                    and execute query */

                    String query =
                        " select 0" +
                        " from   tblEmployeeHolidayYear" +
                        " where  EmployeeID = " + employeeID +
                        " and    HolidayYearID = " + holidayYearID;

                    // The query shares the resultSet field with the paging code, and it is closed
                    // before returning.
                    resultSet = DatabaseManager.executeQuery("db_statement", query);

                    /* update db record flag */

                    if (resultSet.next())
                        DBrecord = true;

                    /* close result set */

                    resultSet.close();
                }
                catch (Exception ex) {throw ex;}
            }

            // Only the existence of a row matters, which is why the query selects a constant.
            return DBrecord;
        }

        /*************************************************************/
        /*              The navigation accessor methods              */
        /*************************************************************/

        public int getFirstRecordSetRow()
        {return firstRecordSetRow;}

        /**
         * lastRecordSetRow is the 1-based position of the last row loaded, as shown after "to" in
         * the label.
         */
        public int getLastRecordSetRow()
        {return lastRecordSetRow;}

        /**
         * numCurrentSetRows is the number of rows on the current page, from 0 up to 50.
         */
        public int getNumCurrentSetRows()
        {return numCurrentSetRows;}

        /**
         * This returns numRecords, the total from the count query, which the label shows after
         * "of".
         */
        public int getNumRecordSetRows()
        {return numRecords;}

        /**
         * endOfRecords becomes true once the loader has found that no rows remain after this page.
         */
        public boolean getEndOfRecords()
        {return endOfRecords;}

        /*************************************************************/
        /*                    TableModel methods                     */
        /*************************************************************/

        /* return number of columns */

        public int getColumnCount()
        {
            // The column count comes from columnNames, so it stays at six, the same as each row
            // vector.
            return columnNames.length;
        }

        /* return number of rows */

        public int getRowCount()
        {
            // The row count covers only the current page, not the total in numRecords.
            return rows.size();
        }

        /* return column name */

        public String getColumnName(int column)
        {
            // A column name is never null here, but the check turns a null into an empty header.
            if (columnNames[column] != null)
                return columnNames[column];
            else
                return "";
        }

        /* return column class */

        public Class getColumnClass(int column)
        {
            // Every column reports String because each cell holds formatted text; any other index
            // reports Object.
            if (column == 0)
                return String.class;

            if (column == 1)
                return String.class;

            if (column == 2)
                return String.class;

            if (column == 3)
                return String.class;

            if (column == 4)
                return String.class;

            if (column == 5)
                return String.class;

            else
                return Object.class;
        }

        /* return true if cell is editable */

        public boolean isCellEditable(int row, int column)
        {
            /* return true if column is the number of days holiday column */

            if (column == 3)
                return true;
            else
                return false;
        }

        /* return value at row/column */

        public Object getValueAt(int aRow, int aColumn)
        {
            /* get item from rows vector */

            Vector<Object> row = rows.elementAt(aRow);
            // The value returned is the stored display text, or null for cells of rows made by
            // addRow.
            return row.elementAt(aColumn);
        }

        /* return key value at row/column */

        public Object getKeyValueAt(int aRow, int aColumn)
        {
            /* get item from keys vector */

            Vector<Object> key = keys.elementAt(aRow);
            // The value returned is the holiday year ID as an Integer, or null for rows made by
            // addRow.
            return key.elementAt(aColumn);
        }

        /* set value at row/column */

        public void setValueAt(Object value, int row, int column)
        {
            /* add modified row to modifiedRows vector */

            if (modifiedRows.indexOf(new Integer(row)) < 0)
                modifiedRows.addElement(new Integer(row));

            /* validate/transform number of days holiday cell contents */

            if (column == 3)
            {
                // Allotted-days input is normalised through LightNumberField. Text that fails to
                // parse is reported in a dialog, not stored, and the cell is reopened for editing.
                LightNumberField num = new LightNumberField();

                try
                {
                    /* set number */

                    num.setNumber((String)value);

                    /* get number text */

                    value = num.getText();
                }
                catch (Exception ex)
                {
                    // editCell defers the reopening, because the editor is still closing while
                    // this call runs.
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    editCell(row, column);
                    return;
                }
            }

            /* set value at row/column */

            Vector<Object> dataRow = rows.elementAt(row);
            // The cell is written in place inside the row vector, and the event below repaints
            // only that cell.
            dataRow.setElementAt(value, column);

            /* update table */

            fireTableCellUpdated(row, column);

            /* update number of days remaining */

            if (column == 3)
            {
                // A change to allotted days updates remaining days straight away. Setting "20"
                // with 5 taken stores "15" in column 5.
                LightNumberField numDaysHoliday = new LightNumberField();
                LightNumberField numDaysTaken = new LightNumberField();
                LightNumberField numDaysRemaining = new LightNumberField();

                try {numDaysHoliday.setNumber((String)getValueAt(row, 3));}
                catch (Exception e) {}

                try {numDaysTaken.setNumber((String)getValueAt(row, 4));}
                catch (Exception e) {}

                numDaysRemaining.setNumber(numDaysHoliday.getNumber() - numDaysTaken.getNumber());

                // This inner call uses column 5, so it skips both column-3 branches and does not
                // recurse again.
                setValueAt(numDaysRemaining.getText(), row, 5);
            }
        }

        /* set key value at row/column */

        public void setKeyValueAt(Object value, int row, int column)
        {
            /* set value at row/column */

            Vector<Object> keyRow = keys.elementAt(row);
            // Unlike setValueAt, this neither marks the row as modified nor fires a table event.
            keyRow.setElementAt(value, column);
        }

        /*************************************************************/
        /*                         modified                          */
        /*************************************************************/

        /* return true if employee holidays data is modified */

        public boolean modified()
        {
            // The result is true when at least one page row index is recorded, and false
            // otherwise.
            if (modifiedRows.isEmpty())
                return false;

            return true;
        }
    }
}

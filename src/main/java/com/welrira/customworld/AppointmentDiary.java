/*
 * Shows one week of appointments as a seven-column grid, Monday to Sunday, as either a designer
 * diary (diaryType_DESIGN) or a fitter diary, with week paging, employee and type filters,
 * appointment details and printing. A change of week, employee or type box ends in find(), which
 * runs getNumAppointments before AppointmentDiaryModel queries the week and puts each appointment
 * in the first free row of its day column. The per-day capacity arrays set the model's row count,
 * the header's designer counts and which empty cells the renderer greys. Printing copies the grid
 * into tblDiaryReport and passes the new ID to the report runner.
 */
package com.welrira.customworld;

import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.textfields.NumberField;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.StringManager;
import com.standbysoft.component.date.event.DateSelectionAdapter;
import com.standbysoft.component.date.event.DateSelectionEvent;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

class AppointmentDiary extends JPanel {
    
    //private variables
    private static final String days[] = {    "Monday",
                                            "Tuesday",
                                            "Wednesday",
                                            "Thursday",
                                            "Friday",
                                            "Saturday",
                                            "Sunday"
                                        };
    /**
     * Per-day appointment capacity for the shown week, index 0 = Monday; rebuilt by
     * getNumAppointments and stays all zero for fitter diaries. The array is final but its
     * elements are replaced, not mutated.
     */
    private final Integer numAppointments[] = {new Integer(0),
                                                        new Integer(0),
                                                        new Integer(0),
                                                        new Integer(0),
                                                        new Integer(0),
                                                        new Integer(0),
                                                        new Integer(0)
                                                        };
    /**
     * Per-day count of designers whose configuration allows at least one appointment that day;
     * appended in brackets to the designer diary's column headers.
     */
    private final Integer numDesigners[] = {new Integer(0),
                                                    new Integer(0),
                                                    new Integer(0),
                                                    new Integer(0),
                                                    new Integer(0),
                                                    new Integer(0),
                                                    new Integer(0)
                                                };
                                                
    /**
     * Compared only against Appointment.diaryType_DESIGN and
     * diaryType_SURVEY_RECTIFICATION_TAKEOUT; it picks the filter layout, the appointment query
     * and whether capacity and holidays are computed.
     */
    private int diaryType;
    /**
     * Holds the Monday of the shown week; every date range and column date in this class is
     * derived from its selected date.
     */
    private JDatePicker weekCommencing;
    private NumberField weekNumber = new NumberField(3);
    private JCheckBox showSurvey = new JCheckBox(" Survey",true);
    private JCheckBox showRectification = new JCheckBox(" Rectification",true);
    private JCheckBox showTakeOut = new JCheckBox(" Take Out",true);
    private JCheckBox showSecondFit = new JCheckBox(" 2nd Fit",true);
    private JCheckBox showDelivery = new JCheckBox(" Delivery",true);
    private JCheckBox showCollection = new JCheckBox(" Collection",true);
    /**
     * Item i of this combo matches element i of employeeIDs and employeeNames; item 0 is a blank
     * entry meaning no employee filter.
     */
    private JComboBox employee = new JComboBox();
    private JLabel employeesOnHoliday = new JLabel();
    private AppointmentDiaryModel appointmentDiaryModel;
    private JTable appointmentDiaryTable;
    private JScrollPane appointmentDiaryTableScrollPane;
    /**
     * previousSelectedRow exists because the table's own Enter handling moves the selection before
     * keyTyped runs, so selectedRow no longer names the row the user was on.
     */
    private int selectedRow;        //current and previous selected rows, used by the Enter key handler
    private int previousSelectedRow;
    private Vector employeeIDs = new Vector();
    private Vector employeeNames = new Vector();
    /**
     * Index of the combo entry the table was last loaded for; the combo listener compares against
     * it to avoid reloading for an unchanged choice.
     */
    private int currEmployeeIndex = 0;
    /**
     * True until the end of the first init() call; init uses it to avoid running find() a second
     * time when the date-selection listener has already run it.
     */
    private boolean firstInit = true;

    
    /**
     * diaryType is stored first because filterPanel chooses its layout from it and setColumnCells
     * builds the header tooltip from it. The table and its scroll pane are built after the filter
     * panel, but both exist before any listener can call find().
     */
    AppointmentDiary(int diaryType) {    
        //diaryType = 0: designer diary; otherwise a fitter diary
        
        this.diaryType = diaryType;
        
        setLayout(new BorderLayout(0,10));
        setBorder(new EmptyBorder(10,5,5,5));
        JPanel filterPanel = filterPanel();        
        resultsTable();
        add(filterPanel,BorderLayout.NORTH);
        add(appointmentDiaryTableScrollPane,BorderLayout.CENTER);
        
    }

    
    private JPanel filterPanel() {

        // A picker whose commitEdit fills a missing month or year from the current date before
        // committing, so a partial entry such as a bare day number still resolves to a full date.
        weekCommencing = new JDatePicker() {
            public void commitEdit() {
                if(!dateModel.isSet(Calendar.MONTH))
                    try { dateModel.set(Calendar.MONTH,Params.getCurrentDate().get(Calendar.MONTH)); } catch(Exception ex) {}
                if(!dateModel.isSet(Calendar.YEAR))
                    try { dateModel.set(Calendar.YEAR,Params.getCurrentDate().get(Calendar.YEAR)); } catch(Exception ex) {}
                super.commitEdit();
            }
        };
        weekCommencing.addDateSelectionListener(new DateSelectionAdapter() {
                // Any picked date is snapped back to the Monday of its week and the week number
                // field synced to it, so the rest of the class can treat weekCommencing as a
                // Monday. Holidays are refreshed before find() reloads the grid.
                public void dateSelectionChanged(DateSelectionEvent e) {
                    Calendar c = Calendar.getInstance();
                    c.setTime(weekCommencing.getSelectedDate());
                    c = getMonday(c);
                    weekCommencing.setSelectedDate(c.getTime());
                    weekNumber.setNumber(c.get(Calendar.WEEK_OF_YEAR));
                    if(diaryType == Appointment.diaryType_DESIGN)
                        employeesOnHoliday();
                    find();
                }
            });
        weekCommencing.setPreferredSize(new Dimension(110,21));
        weekCommencing.setEditable(true);        
        
        // Typing a week number and pressing Enter moves the picker to that week's Monday. It does
        // not call find() itself; the reload comes from the date-selection listener above when the
        // picker's date changes.
        weekNumber.addKeyListener(new KeyAdapter() {
                //When Enter key is pressed jump to the week corresponding to week no.
                public void keyTyped(KeyEvent ke) {
                    if(ke.getKeyChar()=='\n') {
                        // A parse failure here is swallowed; getNumber() below then uses whatever
                        // number the field already holds.
                        try { weekNumber.setNumber(weekNumber.getText()); } catch(Exception ex) {}
                        
                        LightDateField dt = new LightDateField();
                        dt.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
                        // The year is taken from the shown week, or from today when the picker is
                        // empty.
                        if(weekCommencing.getSelectedDateAsText().equals(""))
                            try { dt.setDate(Params.getCurrentDate()); } catch(Exception ex) {}
                        else
                            dt.setDate(weekCommencing.getSelectedDate());

                        //special case: December/January switch over
                        if(dt.getDate().get(Calendar.MONTH) == Calendar.DECEMBER && 
                            dt.getDate().get(Calendar.DAY_OF_MONTH) > 25 && 
                            weekNumber.getNumber() == 1) {
                                // Late-December case: if the shown week starts after 25 December
                                // and week 1 is asked for, week 1 belongs to the coming year. For
                                // a week starting 29 December, year Y, this looks up week 1 of Y+1
                                // rather than the start of year Y.
                                Calendar c = getMonday(dt.getDate().get(Calendar.YEAR)+1,weekNumber.getNumber());
                                weekCommencing.setSelectedDate(c.getTime());
                        }
                        else {
                            Calendar c = getMonday(dt.getDate().get(Calendar.YEAR),weekNumber.getNumber());
                            weekCommencing.setSelectedDate(c.getTime());
                        }
                        
                        if(diaryType == Appointment.diaryType_DESIGN)
                            employeesOnHoliday();
                    }
                }
            });
        
        
        // The two arrow buttons step one week back or forward; like the week-number field, they
        // leave the reload to the date-selection listener.
        JButton navigateBack = new JButton(Images.backIcon);
        navigateBack.setToolTipText("Previous week");
        navigateBack.setPreferredSize(new Dimension(22,22));
        navigateBack.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    navigateBack();
                }
            });
        
        JButton navigateForward = new JButton(Images.forwardIcon);
        navigateForward.setToolTipText("Next week");
        navigateForward.setPreferredSize(new Dimension(22,22));
        navigateForward.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    navigateForward();
                }
            });
        
        employee.setEditable(false);
        employee.setBackground(Color.white);
        employee.setFont(employee.getFont().deriveFont(Font.PLAIN));
        // The guard skips index -1 (an emptied combo, as during getEmployees) and a re-selection
        // of the entry already shown, so only a real change of employee reloads the grid.
        employee.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent ae) {                    
                    if(employee.getSelectedIndex() >= 0 &&
                       employee.getSelectedIndex() != currEmployeeIndex) {
                        currEmployeeIndex = employee.getSelectedIndex();
                        find();
                    }
                }
            });
                
        employeesOnHoliday.setForeground(Color.red);

        // Each type box reloads the grid on every toggle. The boxes exist for both diary types but
        // are laid out only for fitter diaries, and getAppointments reads them only for
        // diaryType_SURVEY_RECTIFICATION_TAKEOUT.
        showSurvey.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    find();
                }
            });
        
        showRectification.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    find();
                }
            });
        
        showTakeOut.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    find();
                }
            });
        
        showSecondFit.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    find();
                }
            });
        
        showDelivery.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    find();
                }
            });
        
        showCollection.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    find();
                }
            });
        
        
        JPanel filterPanel = new JPanel();
        // Designer diaries use one row and include the red holiday label; fitter diaries use two
        // rows, week controls and fitter above, appointment type boxes below.
        if(diaryType == Appointment.diaryType_DESIGN) {
            filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
            filterPanel.add(new JLabel("Week commencing: "));
            filterPanel.add(weekCommencing);
            filterPanel.add(new JLabel("    Week no.: "));
            filterPanel.add(weekNumber);
            filterPanel.add(new JLabel("    "));
            filterPanel.add(navigateBack);
            filterPanel.add(navigateForward);
            filterPanel.add(new JLabel("    Designer: "));
            filterPanel.add(employee);
            filterPanel.add(employeesOnHoliday);
        }
        else {  //Fitter diaries
            JPanel filterPanel1 = new JPanel();
            filterPanel1.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
            filterPanel1.add(new JLabel("Week commencing: "));
            filterPanel1.add(weekCommencing);
            filterPanel1.add(new JLabel("    Week no.: "));
            filterPanel1.add(weekNumber);
            filterPanel1.add(new JLabel("    "));
            filterPanel1.add(navigateBack);
            filterPanel1.add(navigateForward);
            filterPanel1.add(new JLabel("     Fitter: "));
            filterPanel1.add(employee);

            JPanel filterPanel2 = new JPanel();
            filterPanel2.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
            filterPanel2.add(showSurvey);
            filterPanel2.add(showRectification);
            filterPanel2.add(showTakeOut);
            filterPanel2.add(showSecondFit);
            filterPanel2.add(showDelivery);
            filterPanel2.add(showCollection);

            // Two rows and any number of columns, so each inner panel takes a full row with 3
            // pixels between them.
            filterPanel.setLayout(new GridLayout(2,0,0,3));
            filterPanel.add(filterPanel1);
            filterPanel.add(filterPanel2);
        }
        
        return filterPanel;
    }

    
    /**
     * Builds the grid and wires its mouse and keyboard handling; the model is created before the
     * table so setColumnSizes and setColumnCells can reach the table's seven columns.
     */
    private void resultsTable() {
        
        appointmentDiaryModel = new AppointmentDiaryModel();
        appointmentDiaryTable = new JTable(appointmentDiaryModel);
        appointmentDiaryTableScrollPane = new JScrollPane(appointmentDiaryTable);
        appointmentDiaryTable.setPreferredScrollableViewportSize(new Dimension(840,400));
        appointmentDiaryTable.setFont(appointmentDiaryTable.getFont().deriveFont(11.0F));
        setColumnSizes();
        setColumnCells();
        appointmentDiaryTable.setShowHorizontalLines(false);
        appointmentDiaryTable.setShowVerticalLines(false);
        // Four times the default row height leaves room for the multi-line summary each cell
        // shows.
        appointmentDiaryTable.setRowHeight(appointmentDiaryTable.getRowHeight()*4);

        //remember the previously selected row for the Enter key handler
        appointmentDiaryTable.getSelectionModel().addListSelectionListener(new ListSelectionListener () {
            public void valueChanged(ListSelectionEvent e) {
                previousSelectedRow = selectedRow;
                // getMinSelectionIndex returns -1 when nothing is selected, so selectedRow can be
                // -1 after the selection is cleared.
                selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();            
            }
        });
                
        appointmentDiaryTable.addMouseListener(new MouseAdapter()  {
                public void mouseClicked(MouseEvent e) {
                    // A double-click opens the cell under the current selection: an empty cell
                    // starts a new appointment for that day, a filled one opens it for editing.
                    // Failures surface as an error dialog.
                    if (e.getClickCount() == 2) {
                        try { 
                            appointmentDetail(selectedRow,appointmentDiaryTable.getSelectedColumn()); 
                        } catch(Exception ex) {
                            JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            });

        appointmentDiaryTable.addKeyListener(new KeyAdapter() {
                //Enter key
                public void keyTyped(KeyEvent ke) {
                    if(ke.getKeyChar()=='\n') {
                        // Consuming the event keeps the Enter press from being handled further
                        // once the details have been opened here.
                        ke.consume();
                        try { 
                            //open the row that was selected before the Enter key moved the selection
                            appointmentDetail(previousSelectedRow,appointmentDiaryTable.getSelectedColumn());
                            
                            //restore the selection to that cell
                            int row = previousSelectedRow;
                            int column = appointmentDiaryTable.getSelectedColumn();
                            // The selection is rebuilt as a single cell at the original row and
                            // column, undoing the move the Enter key made. If appointmentDetail
                            // throws, this is skipped and the moved selection stays.
                            appointmentDiaryTable.clearSelection();
                            appointmentDiaryTable.addRowSelectionInterval(row,row);
                            appointmentDiaryTable.addColumnSelectionInterval(column,column);
                        } catch(Exception ex) {
                            JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            });
    }


    /**
     * Gives all seven day columns the same 120-pixel preferred width. It has to be re-run after
     * each full model refresh, because fireTableChanged(null) makes JTable rebuild its columns
     * from the model and drop these settings.
     */
    private void setColumnSizes() {
        
        TableColumn column = null;
        column = appointmentDiaryTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(120);        
        column = appointmentDiaryTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(120);                
        column = appointmentDiaryTable.getColumnModel().getColumn(2);
        column.setPreferredWidth(120);                
        column = appointmentDiaryTable.getColumnModel().getColumn(3);
        column.setPreferredWidth(120);                
        column = appointmentDiaryTable.getColumnModel().getColumn(4);
        column.setPreferredWidth(120);                
        column = appointmentDiaryTable.getColumnModel().getColumn(5);
        column.setPreferredWidth(120);                
        column = appointmentDiaryTable.getColumnModel().getColumn(6);
        column.setPreferredWidth(120);        
    }

    
    /**
     * Reapplied after each full refresh for the same reason as setColumnSizes: rebuilt columns
     * lose their renderers. The header tooltip names the diary type through Appointment.diaryTypes
     * indexed by diaryType.
     */
    private void setColumnCells() {

        //set header renderer
        TableCellRenderer headerRenderer = appointmentDiaryTable.getTableHeader().getDefaultRenderer();
        if(headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer)headerRenderer).setToolTipText(Appointment.diaryTypes[diaryType] + " Appointment Diary");
            ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
        }

        AppointmentCellRenderer appointmentRenderer = new AppointmentCellRenderer();
        MultiLineCellEditor editor = null;
        
        //set renderer on all day columns
        for(int i=0; i<7; i++) {
            // Each day column gets its own renderer instance, each with its own editor pane and
            // scroll pane.
            appointmentRenderer = new AppointmentCellRenderer();
            appointmentDiaryTable.getColumnModel().getColumn(i).setCellRenderer(appointmentRenderer);
        }
    }

    
    /**
     * Scrolls the table so the top-left corner of the given row sits at the top of the visible
     * area, then repaints the whole frame.
     */
    private void scrollRowToVisible(int row) {
        JViewport viewport = appointmentDiaryTableScrollPane.getViewport();
        Rectangle rect = appointmentDiaryTable.getCellRect(row,0,true);
        viewport.setViewPosition(rect.getLocation());
        Params.frame.repaint();
    }

    /**
     * Get the Monday of the week of the given calendar
     */
    private Calendar getMonday(Calendar c) {
        
        // Mutates and returns the same Calendar, stepping back one day at a time; at most six
        // steps, e.g. a Thursday goes back three days to Monday, and a Monday is returned
        // unchanged.
        while(c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            c.add(Calendar.DAY_OF_MONTH,-1);
        }
        return c;
    }
    
    /**
     * Finds the Monday of the week in the given year with the given week no.
     */
    private Calendar getMonday(int year, int weekNumber) {
       
        // The calendar starts from today's date, so it keeps today's weekday and time of day until
        // the final Monday walk.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR,year);
        // Starting in mid-year (week 26) and stepping one week at a time keeps the search inside
        // the given year. For week 3 it steps back 23 times from week 26; for week 40 it steps
        // forward 14 times.
        c.set(Calendar.WEEK_OF_YEAR,26);
                
        // Stepping back past week 1 shows up as the week number jumping up; the step is undone and
        // the search stops on the year's first week.
        if(c.get(Calendar.WEEK_OF_YEAR) > weekNumber) {
            while(c.get(Calendar.WEEK_OF_YEAR) > weekNumber) {
                int week = c.get(Calendar.WEEK_OF_YEAR);
                c.add(Calendar.WEEK_OF_YEAR,-1);
                if(c.get(Calendar.WEEK_OF_YEAR) > week) {   //wrapped into the previous year, stay on first week
                    c.add(Calendar.WEEK_OF_YEAR,1);
                    break;
                }
            }
        }
        else if(c.get(Calendar.WEEK_OF_YEAR) < weekNumber) {
            // Stepping forward past the last week shows up as the week number dropping; the step
            // is undone, so a number beyond the year's last week, such as 60, ends on that last
            // week.
            while(c.get(Calendar.WEEK_OF_YEAR) < weekNumber) {
                int week = c.get(Calendar.WEEK_OF_YEAR);
                c.add(Calendar.WEEK_OF_YEAR,1);
                if(c.get(Calendar.WEEK_OF_YEAR) < week) {   //wrapped into the next year, stay on last week
                    c.add(Calendar.WEEK_OF_YEAR,-1);
                    break;
                }
            }
        }
        
        // Whatever weekday the calendar is on, it is walked back to Monday, so the result is the
        // week's commencing date.
        while(c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            c.add(Calendar.DAY_OF_MONTH,-1);
        }
        return c;
    }    

    /**
     * Moves the picker seven days back, snapped to Monday, and syncs the week number. getMonday
     * mutates c, so the week number is read from that Monday.
     */
    private void navigateBack() {
        
        Calendar c = Calendar.getInstance();
        c.setTime(weekCommencing.getSelectedDate());
        c.add(Calendar.DAY_OF_MONTH,-7);
        weekCommencing.setSelectedDate(getMonday(c).getTime());     //ensure date is Monday of week
        weekNumber.setNumber(c.get(Calendar.WEEK_OF_YEAR));
        
        if(diaryType == Appointment.diaryType_DESIGN)
            employeesOnHoliday();
    }

    
    /**
     * Same as navigateBack but seven days forward.
     */
    private void navigateForward() {
        
        Calendar c = Calendar.getInstance();
        c.setTime(weekCommencing.getSelectedDate());
        c.add(Calendar.DAY_OF_MONTH,7);
        weekCommencing.setSelectedDate(getMonday(c).getTime());     //ensure date is Monday of week
        weekNumber.setNumber(c.get(Calendar.WEEK_OF_YEAR));
        
        if(diaryType == Appointment.diaryType_DESIGN)
            employeesOnHoliday();
    }
    
    
    /**
     * Opens the details dialog for one cell, in add mode for a free cell (no stored ID) with that
     * column's date, or in find mode with the stored appointment ID. Exceptions are rethrown for
     * the caller's error dialog.
     */
    private void appointmentDetail(int row,int column) throws Exception {

        // The wait cursor is set on the frame, this panel and the table, and the same three are
        // reset once the details call returns.
        Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        appointmentDiaryTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            AppointmentDetails appointmentDetails = new AppointmentDetails(this,diaryType);
            
            if(appointmentDiaryModel.getKeyValueAt(row,column) == null) {   //adding
                appointmentDetails.add(row,column,appointmentDiaryModel.getColumnDate(column));
            }
            else { //editing
                long appointmentID = ((Long)appointmentDiaryModel.getKeyValueAt(row,column)).longValue();                              
                appointmentDetails.find(row,column,appointmentID);
            }
        }
        catch(Exception ex) {
            Params.frame.setCursor(Cursor.getDefaultCursor());
            throw ex;
        }

        Params.frame.setCursor(Cursor.getDefaultCursor());
        setCursor(Cursor.getDefaultCursor());
        appointmentDiaryTable.setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Snapshots the grid into tblDiaryReport under one new ID and returns that ID for the report.
     * Rows whose seven summaries are all null or empty are left out; every other row is written as
     * all seven cells, with empty cells as '' and colour 0. With 40 rows of which 3 hold
     * appointments, that is 21 inserts. Any failed insert rolls back and rethrows, and all inserts
     * are committed together at the end.
     */
    private long createDiaryReport() throws Exception {
        
        // One ID is shared by every record of this snapshot; the row and column IDs tell the cells
        // apart.
        long ID = IDGenerator.getID("tblDiaryReport","ID");
        
        String saveStatement = "";
        
        for(int rowID=0; rowID<appointmentDiaryModel.getRowCount(); rowID++) {  //row ID
            
            //Check if row contains appointment data
            boolean emptyRow = true;
            // A row counts as filled as soon as one column has a non-empty plain-text summary.
            for(int columnID=0; columnID<appointmentDiaryModel.getColumnCount(); columnID++) {
                String appointmentSummary = appointmentDiaryModel.getSummaryAt(rowID,columnID);
                if(appointmentSummary != null && !appointmentSummary.equals("")) {
                    emptyRow = false;
                    break;  //appointment data found
                }
            }
            
            if(!emptyRow) { //has appointment data
                
                for(int columnID=0; columnID<appointmentDiaryModel.getColumnCount(); columnID++) {   //column ID
                                    
                    String appointmentSummary = appointmentDiaryModel.getSummaryAt(rowID,columnID);
                    if(appointmentSummary != null)  
                        appointmentSummary = "'" + StringManager.SQLStringFormat(appointmentSummary) + "'";
                    else
                        appointmentSummary = "''";

                    int appointmentColour = 0;
                    // The colour is the index stored in the model (an index into
                    // Params.appointmentColours); cells without one are saved as index 0.
                    if(appointmentDiaryModel.getColourAt(rowID,columnID) != null)   
                        appointmentColour = (Integer)appointmentDiaryModel.getColourAt(rowID,columnID);

                    saveStatement =     " insert into tblDiaryReport " +
                                        "  (ID," +
                                        "    RowID," +
                                        "    ColumnID," +
                                        "    AppointmentSummary," +
                                        "    AppointmentColour) " +
                                        "values (" +
                                        ID + "," +
                                        rowID + "," +
                                        columnID + "," +
                                        appointmentSummary + "," +
                                        appointmentColour +
                                        ")";
                            
                    try { DatabaseManager.executeUpdate("db_statement",saveStatement); }
                    catch(Exception ex) {
                        try { DatabaseManager.rollback("db"); } catch(Exception ex2) {}
                        throw ex;
                    }
                }   //end for column ID
            }   //end if row contains appointment data
        }   //end for row ID
        
        // A failed commit is also rolled back before the exception goes to the caller.
        try { DatabaseManager.commit("db"); } catch(Exception ex) {
            try { DatabaseManager.rollback("db"); } catch(Exception ex2) {} 
            throw ex;
        }
        
        return ID;
    }

    /**
     * Shows a comma delimited list of the employees on holiday during the week
     */
    private void employeesOnHoliday() {
        
        // Builds the holiday label for the shown week: each Department 1 employee is listed once
        // if any day of the week falls inside one of their tblHoliday ranges. Query or date errors
        // show an error dialog, and the label still gets the names collected before the failure.
        String employeesOnHoliday = "";

        try {
            LightDateField fromDate = new LightDateField();
            LightDateField toDate = new LightDateField();
            LightDateField date = new LightDateField();
            fromDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
            toDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
            date.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
            
            Calendar from = Calendar.getInstance();
            from.setTime(weekCommencing.getSelectedDate());
            from.set(Calendar.HOUR,0);
            from.set(Calendar.MINUTE,0);
            from.set(Calendar.SECOND,0);
            from.set(Calendar.MILLISECOND,0);

            Calendar to = Calendar.getInstance();
            to.setTime(weekCommencing.getSelectedDate());
            to.set(Calendar.HOUR,23);
            to.set(Calendar.MINUTE,59);
            to.set(Calendar.SECOND,59);
            to.set(Calendar.MILLISECOND,0);
            // The end of the range is six days after the week-commencing date, so with a Monday
            // start the range covers Monday to Sunday.
            to.add(Calendar.DAY_OF_MONTH,6);

            fromDate.setDate(from);
            toDate.setDate(to);

            //loop through employees
            String query = " select ID," +
                           "        Forenames " +
                           "from   tblEmployee " +
                           "where  Department = 1";

            ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);
            while(resultSet.next()) {
                long employeeID = resultSet.getLong(1);
                String employeeForename = resultSet.getString(2); if(employeeForename != null) employeeForename = employeeForename.trim();

                // A clone is walked forward one day at a time, so fromDate itself is not moved.
                Calendar cal = (Calendar)fromDate.getDate().clone();
                date.setDate(cal);
                
                // One query per day per employee until a holiday day is found; an employee with no
                // holiday that week costs seven queries.
                do {
                    boolean onHoliday = false;
                    
                    String query2 = " select 0 " +
                                    "from   tblHoliday " +
                                    "where  EmployeeID = " + employeeID + " " +
                                    "and    FromDate <= " + date.getDBQueryDate() + " " +
                                    "and    ToDate >= " + date.getDBQueryDate();
                    
                    // The per-day query uses the second statement name, kept apart from the outer
                    // employee query whose result set is still being read.
                    ResultSet resultSet2 = DatabaseManager.executeQuery("db_statement2",query2);
                    if(resultSet2.next()) {
                        onHoliday = true;
                    }
                    resultSet2.close();
                    
                    if(onHoliday) {
                        // Names are joined with ", ", e.g. two employees on holiday give "Name1,
                        // Name2".
                        if(!employeesOnHoliday.equals(""))
                            employeesOnHoliday += ", ";
                        employeesOnHoliday += employeeForename;             
                        break;                  //employee is on holiday this week so no need for further date comparisons
                    }
                    
                    cal.add(Calendar.DAY_OF_MONTH,1);
                    date.setDate(cal);
                    
                } while(!date.getDate().after(toDate.getDate()));
            }   //end while
            resultSet.close();

        } catch(Exception ex) {
            JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
        }
        
        if(!employeesOnHoliday.equals(""))
            this.employeesOnHoliday.setText(" On holiday during this week: " + employeesOnHoliday);
        else
            this.employeesOnHoliday.setText("");
        
    }

    /**
     * Returns the employee ID matching the given employee name
     */
    private int getEmployeeID(String employeeName) {
        Integer employeeID = null;

        // Looks the name up in employeeNames and takes the ID at the same index in employeeIDs;
        // with duplicate names the first match wins. The blank entry at index 0 maps to ID 0.
        int i = employeeNames.indexOf(employeeName);
        if(i >= 0)
            employeeID = (Integer)employeeIDs.elementAt(i);

        return employeeID;
    }

    /**
     * Populates employees combobox
     */
    private void getEmployees() throws Exception {
        //designers/fitters combo
        employee.removeAllItems();
        // The combo and both parallel vectors are cleared and refilled together so their indexes
        // stay aligned; the blank first entry with ID 0 is what a selected index of 0 stands for
        // elsewhere.
        employeeIDs.removeAllElements();
        employeeNames.removeAllElements();
        employee.addItem("");
        employeeIDs.addElement(new Integer(0));
        employeeNames.addElement("");

        String query = " select ID," +                                    
                       "\t Forenames," +
                       "        Surname " +
                       "from\t tblEmployee";
        
        // Department 1 is used for designer diaries and Department 3 for all fitter diaries; names
        // are sorted by forename, then surname.
        if(diaryType == Appointment.diaryType_DESIGN)          //designer diary
            query += " where  Department = 1";
        else                        //fitter diaries
            query += " where  Department = 3";
        query += " order by Forenames,Surname";
        try {
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);
            while(resultSet.next()) {
                int employeeID = resultSet.getInt(1);
                String forenames = resultSet.getString(2); if(forenames != null) forenames = forenames.trim();
                String surname = resultSet.getString(3); if(surname != null) surname = surname.trim();
                String employeeName = Params.formatName("",forenames,surname);

                employee.addItem(employeeName);
                employeeIDs.addElement(new Integer(employeeID));
                employeeNames.addElement(employeeName);
            }
            resultSet.close();
        } catch(Exception ex) {
            throw ex;
        }

        // Only the height is fixed at 20 pixels; the width stays the combo's own preferred width
        // for its refilled items.
        employee.setPreferredSize(new Dimension((int)employee.getPreferredSize().getWidth(),20));        
    }
    
    
    /*
     * Get number of appointments and number of designers per given day
     */
    private void getNumAppointments() throws Exception {
        
        // Both arrays are reset for every diary type, so fitter diaries always see zero capacity
        // and zero designers.
        for(int i=0; i<7; i++) {
            numAppointments[i] = new Integer(0);
            numDesigners[i] = new Integer(0);
        }

        // Capacity per day is the sum, over all Department 1 employees, of the newest
        // configuration whose range covers the whole week, regardless of the designer filter.
        // Example: Monday capacities 3, 4 and 0 give numAppointments[0] = 7 and numDesigners[0] =
        // 2; one re-visit on Monday then makes it 8.
        if(diaryType == Appointment.diaryType_DESIGN) {         //number of appointments and designers only shown on designer diary
           
            LightDateField fromDate = new LightDateField();
            LightDateField toDate = new LightDateField();
            LightDateField leavingDate = new LightDateField();
            LightDateField weekDayDate = new LightDateField();
            
            fromDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
            toDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
            leavingDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
            weekDayDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
            
            Calendar from = Calendar.getInstance();
            from.setTime(weekCommencing.getSelectedDate());
            from.set(Calendar.HOUR,0);
            from.set(Calendar.MINUTE,0);
            from.set(Calendar.SECOND,0);
            from.set(Calendar.MILLISECOND,0);

            Calendar to = Calendar.getInstance();
            to.setTime(weekCommencing.getSelectedDate());
            to.set(Calendar.HOUR,23);
            to.set(Calendar.MINUTE,59);
            to.set(Calendar.SECOND,59);
            to.set(Calendar.MILLISECOND,0);
            to.add(Calendar.DAY_OF_MONTH,6);

            fromDate.setDate(from);
            toDate.setDate(to);
                        
            //loop through employees
            String query = " select ID," +
                           "        LeavingDate " +
                           "from   tblEmployee " +
                           "where  Department = 1";
            try {
                ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);
                while(resultSet.next()) {
                    long employeeID = resultSet.getLong(1);
                    // The leaving date may be null; an empty field text is then treated as no
                    // leaving date, and lastDay is never read in that case.
                    leavingDate.setDate(resultSet.getDate(2));
                    
                    Calendar lastDay = Calendar.getInstance();
                    if(!leavingDate.getText().equals("")) {
                        lastDay.setTime(leavingDate.getDate().getTime());
                        lastDay.set(Calendar.HOUR,23);
                        lastDay.set(Calendar.MINUTE,59);
                        lastDay.set(Calendar.SECOND,59);
                        lastDay.set(Calendar.MILLISECOND,0);
                    }
                    
                    //latest appointment configuration covering the week
                    String query2 = " select NumAppointmentsMon," +
                                    "        NumAppointmentsTue," +
                                    "        NumAppointmentsWed," +
                                    "        NumAppointmentsThu," +
                                    "        NumAppointmentsFri," +
                                    "        NumAppointmentsSat," +
                                    "        NumAppointmentsSun " +
                                    "from   tblAppointmentConfiguration " +
                                    "where  EmployeeID = " + employeeID + " " +
                                    "and    (FromDate is null or FromDate <= " + fromDate.getDBQueryDate() + ") " +
                                    "and    (ToDate is null or ToDate >= " + toDate.getDBQueryDate() + ") " +
                                    "order by FromDate desc, ToDate desc, ID desc";

                    // Only the first row of the configuration query is read, so the newest
                    // FromDate wins, then the newest ToDate, then the highest ID. An employee with
                    // no matching configuration adds nothing for the week.
                    ResultSet resultSet2 = DatabaseManager.executeQuery("db_statement2",query2);                    
                    if(resultSet2.next()) {
                        int numAppointmentsMon = resultSet2.getInt(1);
                        int numAppointmentsTue = resultSet2.getInt(2);
                        int numAppointmentsWed = resultSet2.getInt(3);
                        int numAppointmentsThu = resultSet2.getInt(4);
                        int numAppointmentsFri = resultSet2.getInt(5);
                        int numAppointmentsSat = resultSet2.getInt(6);
                        int numAppointmentsSun = resultSet2.getInt(7);
                        
                        //count appointments per day
                        //only days before the leaving date are counted
                        weekDayDate.setDate(appointmentDiaryModel.getColumnDate(0));
                        // A day is counted only while the end of the leaving day is after that
                        // column's date, so a leaver stops adding capacity from their leaving date
                        // onward.
                        if(leavingDate.getText().equals("") || lastDay.after(weekDayDate.getDate())) {
                            numAppointments[0] += numAppointmentsMon;
                            if(numAppointmentsMon > 0) numDesigners[0]++;
                        }

                        weekDayDate.setDate(appointmentDiaryModel.getColumnDate(1));
                        if(leavingDate.getText().equals("") || lastDay.after(weekDayDate.getDate())) {
                            numAppointments[1] += numAppointmentsTue;
                            if(numAppointmentsTue > 0) numDesigners[1]++;
                        }

                        weekDayDate.setDate(appointmentDiaryModel.getColumnDate(2));
                        if(leavingDate.getText().equals("") || lastDay.after(weekDayDate.getDate())) {
                            numAppointments[2] += numAppointmentsWed;
                            if(numAppointmentsWed > 0) numDesigners[2]++;
                        }

                        weekDayDate.setDate(appointmentDiaryModel.getColumnDate(3));
                        if(leavingDate.getText().equals("") || lastDay.after(weekDayDate.getDate())) {
                            numAppointments[3] += numAppointmentsThu;
                            if(numAppointmentsThu > 0) numDesigners[3]++;
                        }

                        weekDayDate.setDate(appointmentDiaryModel.getColumnDate(4));
                        if(leavingDate.getText().equals("") || lastDay.after(weekDayDate.getDate())) {
                            numAppointments[4] += numAppointmentsFri;
                            if(numAppointmentsFri > 0) numDesigners[4]++;
                        }

                        weekDayDate.setDate(appointmentDiaryModel.getColumnDate(5));
                        if(leavingDate.getText().equals("") || lastDay.after(weekDayDate.getDate())) {
                            numAppointments[5] += numAppointmentsSat;
                            if(numAppointmentsSat > 0) numDesigners[5]++;
                        }

                        weekDayDate.setDate(appointmentDiaryModel.getColumnDate(6));
                        if(leavingDate.getText().equals("") || lastDay.after(weekDayDate.getDate())) {
                            numAppointments[6] += numAppointmentsSun;
                            if(numAppointmentsSun > 0) numDesigners[6]++;
                        }
                    }
                    resultSet2.close();                    
                }   //end while
                resultSet.close();
            } catch(Exception ex) {
                throw ex;
            }            

            
            //re-visit appointments add to the number of appointments of their day

            LightDateTimeField fromDatetime = new LightDateTimeField();
            LightDateTimeField toDatetime = new LightDateTimeField();
            fromDatetime.setDisplayFormat(Params.dateTimeFormat,Params.dateDelimiter,Params.timeDelimiter,Params.dateTimeDBFormat);
            toDatetime.setDisplayFormat(Params.dateTimeFormat,Params.dateDelimiter,Params.timeDelimiter,Params.dateTimeDBFormat);

            from = Calendar.getInstance();
            from.setTime(weekCommencing.getSelectedDate());
            from.set(Calendar.HOUR,0);
            from.set(Calendar.MINUTE,0);
            from.set(Calendar.SECOND,0);
            from.set(Calendar.MILLISECOND,0);

            to = Calendar.getInstance();
            to.setTime(weekCommencing.getSelectedDate());
            to.set(Calendar.HOUR,23);
            to.set(Calendar.MINUTE,59);
            to.set(Calendar.SECOND,59);
            to.set(Calendar.MILLISECOND,0);
            to.add(Calendar.DAY_OF_MONTH,6);

            fromDatetime.setDateTime(from);
            toDatetime.setDateTime(to);
            
            LightDateTimeField appointmentDateTime = new LightDateTimeField();
            appointmentDateTime.setDisplayFormat(Params.dateTimeFormat,Params.dateDelimiter,Params.timeDelimiter,Params.dateTimeDBFormat);
                        
            // Re-visit design appointments add one each to their weekday's capacity on top of the
            // configured numbers. Unlike the configuration loop, this count honours the selected
            // designer.
            query = " select tblAppointment.ID," +
                    "        tblAppointment.AppointmentDateTime " +
                    "from   tblAppointment left join tblJob on     tblJob.ID = tblAppointment.JobID " +                    
                    "where  tblAppointment.Type = 0 " +
                    "and    tblAppointment.AppointmentDateTime between " + fromDatetime.getDBQueryDateTime() + " " +
                    "                                           and " + toDatetime.getDBQueryDateTime() + " " +
                    "and    tblAppointment.ReVisit = 'T'";   
            if(employee.getSelectedIndex() > 0)
                query += " and    tblJob.DesignerEmployeeID = " + getEmployeeID((String)employee.getSelectedItem());
            
            try {
                ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);
                while(resultSet.next()) {
                    long ID = resultSet.getLong(1);
                    appointmentDateTime.setDateTime(resultSet.getTimestamp(2));
                    
                    int weekDay = appointmentDateTime.getDateTime().get(Calendar.DAY_OF_WEEK);
                    // Calendar weekday constants are mapped to the Monday-first column index used
                    // by both arrays.
                    switch(weekDay) {
                        case Calendar.MONDAY: numAppointments[0]++;break;
                        case Calendar.TUESDAY: numAppointments[1]++;break;
                        case Calendar.WEDNESDAY: numAppointments[2]++;break;
                        case Calendar.THURSDAY: numAppointments[3]++;break;
                        case Calendar.FRIDAY: numAppointments[4]++;break;
                        case Calendar.SATURDAY: numAppointments[5]++;break;
                        case Calendar.SUNDAY: numAppointments[6]++;break;
                    }
                }
                resultSet.close();
            } catch(Exception ex) {
                throw ex;
            }            
        }       
    }

    
    /**
     * All arguments are ignored; the whole week is reloaded so the saved appointment appears in
     * its slot and the counts are recomputed.
     */
    public void appointmentSaved(Integer row,Integer column,Long appointmentID,String appointmentDate,String appointmentSummary,Integer designerEmployeeID,Integer appointmentCol) throws Exception {
        find();
    }

    public void deleteAppointment(Integer row, Integer column, Long appointmentID) throws Exception {
        
        try {
            // The flag passed to Appointment.deleteAppointment is true for designer diaries and
            // false for fitter diaries.
            if(diaryType == Appointment.diaryType_DESIGN)      Appointment.deleteAppointment(appointmentID.longValue(),true);
            else                    Appointment.deleteAppointment(appointmentID.longValue(),false);
            
            // The cell is cleared in all four parallel stores; the null key frees the slot for the
            // next placement, and setValueAt fires the cell repaint. The table is not re-queried.
            appointmentDiaryModel.setKeyValueAt(null, row.intValue(), column.intValue());
            appointmentDiaryModel.setValueAt(null, row.intValue(), column.intValue());
            appointmentDiaryModel.setColourAt(null, row.intValue(), column.intValue());
            appointmentDiaryModel.setSummaryAt(null, row.intValue(), column.intValue());
        }
        catch(Exception ex) {
            throw ex;
        }
        
        // Only capacity is recounted, which can change which cells the renderer greys.
        if(diaryType == Appointment.diaryType_DESIGN)      //recalculate number of designers and appointments
            getNumAppointments();
    }
    
    
    /**
     * Loads the employee list, then moves to the current week. A load failure shows an error
     * dialog and the rest still runs.
     */
    public void init() {
        try { getEmployees(); } catch(Exception ex) {
            JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
        }

        //default to current week
        try { 
            Calendar c = getMonday(Params.getCurrentDate());
            // On the first call, setting a new date lets the date-selection listener refresh
            // holidays and run find(); if the picker already shows this Monday no selection change
            // happens, so firstInit is dropped to run them here. Later calls always refresh
            // explicitly.
            if(firstInit && c.getTime().equals(weekCommencing.getSelectedDate()))
                firstInit = false;      //the week is selected already (a Monday), so no date change shows it
            weekCommencing.setSelectedDate(c.getTime());
            weekNumber.setNumber(c.get(Calendar.WEEK_OF_YEAR));
        } catch(Exception ex) {}

        if(!firstInit && diaryType == Appointment.diaryType_DESIGN)
            employeesOnHoliday();
        if(!firstInit)
            find();
        firstInit = false;
    }
    
    public void clearFilter() {
        // Selecting the blank entry removes the employee filter; whether that reloads is left to
        // the combo's action listener and its guard.
        employee.setSelectedIndex(0);
    }

    /**
     * Empties the grid and reapplies column widths and renderers, which the model's null-event
     * refresh discards.
     */
    public void clear() {        
        clearFilter();
        appointmentDiaryModel.clear();
        setColumnSizes();
        setColumnCells();
    }

    /**
     * Capacity is computed before the model query because executeQuery sizes the table from
     * numAppointments, and the header and renderer read both arrays. Errors show a dialog, and the
     * columns are still reset afterwards.
     */
    public void find() {
        
        Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        appointmentDiaryTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try { 
            getNumAppointments();
            appointmentDiaryModel.executeQuery(); 
        } catch(Exception ex) { 
            JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
        }
        
        setColumnSizes();
        setColumnCells();

        // Fewer than one row means the model query failed after discarding the old rows, since a
        // successful query always adds at least 40; the table is then emptied and its columns
        // reset. Otherwise the first row is selected and the table takes focus.
        if(appointmentDiaryModel.getRowCount() < 1) {
            appointmentDiaryModel.clear();
            appointmentDiaryModel.clear();
            setColumnSizes();
            setColumnCells();
        }
        else {
            appointmentDiaryTable.addRowSelectionInterval(0,0);
            appointmentDiaryTable.requestFocus();
        }
        
        Params.frame.setCursor(Cursor.getDefaultCursor());
        setCursor(Cursor.getDefaultCursor());
        appointmentDiaryTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
    }

    public void add() {
    }

    public void save() throws Exception {
    }

    public void delete() throws Exception {
    }

    /**
     * Snapshots the grid, keeps its ID in Params.tempDiaryReportIDs, and runs the diary report in
     * preview mode for the shown week. The long ID is narrowed to int for the report call.
     */
    public void printPreview() throws Exception {
        
        try {
            long diaryReportID = createDiaryReport();
            Params.tempDiaryReportIDs.addElement(new Long(diaryReportID));

            Params.crystalReport.runDiaryReport(diaryType,weekCommencing.getSelectedDate(),weekNumber.getNumber(),(int)diaryReportID,CrystalReport.PREVIEW_REPORT,"");
        }
        catch(Exception ex) {
            throw ex;
        }
    }

    /**
     * Same as printPreview but with CrystalReport.PRINT_REPORT.
     */
    public void print() throws Exception {
        try {
            long diaryReportID = createDiaryReport();
            Params.tempDiaryReportIDs.addElement(new Long(diaryReportID));

            Params.crystalReport.runDiaryReport(diaryType,weekCommencing.getSelectedDate(),weekNumber.getNumber(),(int)diaryReportID,CrystalReport.PRINT_REPORT,"");
       }
        catch(Exception ex) {
            throw ex;
        }
    }

    //TABLE MODEL
    class AppointmentDiaryModel extends AbstractTableModel {
        
        /**
         * Four parallel stores, each rows-by-7 and indexed [row][column]: rows holds the displayed
         * summary, keys the appointment ID (a null key marks a free cell), colours an index into
         * Params.appointmentColours, and summaries the plain-text summary used by
         * createDiaryReport.
         */
        Vector<Vector<Object>> rows = new Vector();
        Vector<Vector<Object>> keys = new Vector();              //appointment ID
        Vector<Vector<Object>> colours = new Vector();           //appointment colour
        Vector<Vector<String>> summaries = new Vector();      //store plain text format of appointment summary for printing purposes

        public AppointmentDiaryModel() {
            super();
        }
                
        /**
         * Get results of appointment data
         */
        public void executeQuery() throws Exception {

            // Fresh vectors replace the old ones, so a failure while fetching appointments leaves
            // the table with no rows, which find() then detects.
            rows = new Vector();
            keys = new Vector();
            colours = new Vector();
            summaries = new Vector();

            //get appointments
            Vector<DiaryAppointment> appointments = getAppointments();

            // At least 40 rows; a designer diary grows to its largest daily capacity, e.g.
            // capacities up to 52 give 52 rows. Only the last addRow call fires a table change.
            int maxNumAppointments = 40;                //number of table rows (minimum)
            if(diaryType == Appointment.diaryType_DESIGN) {
                for(int i=0; i<numAppointments.length; i++) {
                    if(numAppointments[i].intValue() > maxNumAppointments)
                        maxNumAppointments = numAppointments[i];
                }
            }
            
            for(int i=0; i<maxNumAppointments; i++) {
                if(i == maxNumAppointments-1)
                    addRow(true);
                else
                    addRow(false);
            }

            //allocate empty table rows to appointments
            for(int i=0; i<appointments.size(); i++) {
                DiaryAppointment appointment = appointments.elementAt(i);

                //get table column to put appointment in
                for(int column=0; column<getColumnCount(); column++) {
                    // Dates are matched as formatted text: both sides come from LightDateField
                    // text with the same display format. An appointment whose date matches no
                    // column is not placed.
                    if(appointment.getDate().equals(getColumnDate(column))) {

                        //get a table row for the appointment
                        for(int row=0; row<=getRowCount(); row++) {
                            // When every row of the column is taken, a row is added across all
                            // seven columns and the appointment goes into it.
                            if(row == getRowCount())
                                addRow(false);      //no free row left, so add one
                            if(getKeyValueAt(row,column) == null) {  //free row
                                setKeyValueAt(new Long(appointment.getID()),row,column);    //store ID
                                setValueAt(appointment.getSummary(),row,column);            //store formatted summary
                                setColourAt(new Integer(appointment.getColour()),row,column);   //store colour
                                setSummaryAt(appointment.getPlainTextSummary(),row,column); //store plain text summary (for printing purposes)
                                break;
                            }
                        }
                        break;
                    }
                }
            }

            // A null event makes JTable treat this as a structure change and rebuild its columns,
            // which is why callers reapply widths and renderers afterwards.
            try { fireTableChanged(null); } catch(Exception ex) {}
        }
        
        /*
         * Returns diary appointment list - diary tab loops through appointments
         * and allocates an empty row in table for each appointment
         */
        private Vector<DiaryAppointment> getAppointments() throws Exception {

            // Queries the shown week's appointments with their job, customer, address and staff
            // details and turns each into a DiaryAppointment with an HTML summary and a plain-text
            // summary.
            Vector<DiaryAppointment> appointments = new Vector();

            LightDateTimeField fromDatetime = new LightDateTimeField();
            LightDateTimeField toDatetime = new LightDateTimeField();
            fromDatetime.setDisplayFormat(Params.dateTimeFormat,Params.dateDelimiter,Params.timeDelimiter,Params.dateTimeDBFormat);
            toDatetime.setDisplayFormat(Params.dateTimeFormat,Params.dateDelimiter,Params.timeDelimiter,Params.dateTimeDBFormat);
            
            Calendar from = Calendar.getInstance();
            from.setTime(weekCommencing.getSelectedDate());
            from.set(Calendar.HOUR,0);
            from.set(Calendar.MINUTE,0);
            from.set(Calendar.SECOND,0);
            from.set(Calendar.MILLISECOND,0);
            
            Calendar to = Calendar.getInstance();
            to.setTime(weekCommencing.getSelectedDate());
            to.set(Calendar.HOUR,23);
            to.set(Calendar.MINUTE,59);
            to.set(Calendar.SECOND,59);
            to.set(Calendar.MILLISECOND,0);
            to.add(Calendar.DAY_OF_MONTH,6);

            fromDatetime.setDateTime(from);
            toDatetime.setDateTime(to);
            
            LightDateTimeField appointmentDateTime = new LightDateTimeField();
            appointmentDateTime.setDisplayFormat(Params.dateTimeFormat,Params.dateDelimiter,Params.timeDelimiter,Params.dateTimeDBFormat);
             
            LightDateField appointmentDate = new LightDateField();
            appointmentDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
            
            SimpleDateFormat appointmentTimeFormat = new SimpleDateFormat("h:mm a");
            
            int appointmentColour = 0;
              
            
            // Left joins keep appointments with no job, customer or address; those columns then
            // read as null or 0.
            String query = " select tblAppointment.ID," +
                    "        tblAppointment.AppointmentDateTime," +
                    "        tblAppointment.Type," +
                    "        tblAppointment.EstimatedDuration," +
                    "        tblJob.ID," +
                    "        tblJob.Reference," +
                    "        tblJob.DesignerEmployeeID," +
                    "        tblAppointment.AllocatedToEmployeeID," +
                    "        tblAppointment.AppointmentColour," +
                    "\t     tblCustomer.Salutation," +
                    "\t     tblCustomer.Forenames," +
                    "\t     tblCustomer.Surname," +
                    "        tblAddress.Town," +
                    "        tblAppointment.ReVisit " +
                    "from   ((tblAppointment left join tblJob on     tblJob.ID = tblAppointment.JobID) left join tblCustomer on     tblCustomer.ID = tblJob.CustomerID) left join tblAddress on     tblAddress.ID = tblJob.AddressID";

            // Designer diaries show type 0 appointments, optionally limited to the selected
            // designer's jobs.
            if(diaryType == Appointment.diaryType_DESIGN) {        //Designer diary
                query += " where  tblAppointment.Type = 0";
                if(employee.getSelectedIndex() > 0) {                    
                    query += " and    tblJob.DesignerEmployeeID = " + getEmployeeID((String)employee.getSelectedItem());
                }
            }
            else if(diaryType == Appointment.diaryType_SURVEY_RECTIFICATION_TAKEOUT) {   //no filtering on designer
                
                //fitter appointments
                String appointmentTypes = "";
                if(showSurvey.isSelected()) {
                    if(!appointmentTypes.equals(""))
                        appointmentTypes += ",";
                    appointmentTypes += 2;
                }
                if(showRectification.isSelected()) {
                    if(!appointmentTypes.equals(""))
                        appointmentTypes += ",";
                    appointmentTypes += 3;
                }
                if(showTakeOut.isSelected()) {
                    if(!appointmentTypes.equals(""))
                        appointmentTypes += ",";
                    appointmentTypes += 4;
                }
                if(showSecondFit.isSelected()) {
                    if(!appointmentTypes.equals(""))
                        appointmentTypes += ",";
                    appointmentTypes += 5;
                }
                if(showDelivery.isSelected()) {
                    if(!appointmentTypes.equals(""))
                        appointmentTypes += ",";
                    appointmentTypes += 6;
                }
                if(showCollection.isSelected()) {
                    if(!appointmentTypes.equals(""))
                        appointmentTypes += ",";
                    appointmentTypes += 7;
                }

                if(!appointmentTypes.equals("")) {
                    query += " where  tblAppointment.Type in (" + appointmentTypes + ")";
                }
                else {  //get no appointments at all
                    query += " where  tblAppointment.Type is null";
                }

                //fitter filter
                if(employee.getSelectedIndex() > 0) {
                    // Fitter diaries filter on the employee the appointment is allocated to, not
                    // on the job's designer.
                    query += " and    tblAppointment.AllocatedToEmployeeID = " + getEmployeeID((String)employee.getSelectedItem());
                }
            }

            query +=    " and    tblAppointment.AppointmentDateTime between " + fromDatetime.getDBQueryDateTime() + " " +
                        "                                           and " + toDatetime.getDBQueryDateTime() + " " +
                        "order by tblAppointment.AppointmentDateTime";

            try {
                ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);
                while(resultSet.next()) {
                    long ID = resultSet.getLong(1);
                    appointmentDateTime.setDateTime(resultSet.getTimestamp(2));
                    int appointmentType = resultSet.getInt(3);
                    String estimatedDuration = resultSet.getString(4);
                    long jobID = resultSet.getLong(5);
                    String jobReference = resultSet.getString(6);
                    long designerEmployeeID = resultSet.getLong(7);
                    long allocatedToEmployeeID = resultSet.getLong(8);
                    // The appointment's own colour is used for fitter diaries; for designer
                    // diaries it is overwritten below by the designer's colour when the designer
                    // is found.
                    appointmentColour = resultSet.getInt(9);
                    String customerSalutation = resultSet.getString(10);
                    String customerForenames = resultSet.getString(11);
                    String customerSurname = resultSet.getString(12);
                    String addressTown = resultSet.getString(13);
                    String reVisit = resultSet.getString(14);
                    
                    if(estimatedDuration != null) estimatedDuration = estimatedDuration.trim();
                    if(customerSalutation != null) customerSalutation = customerSalutation.trim();
                    if(customerForenames != null) customerForenames = customerForenames.trim();
                    if(customerSurname != null) customerSurname = customerSurname.trim();
                    // A missing or empty town becomes the empty string, so formatAppointment never
                    // receives null for it.
                    if(addressTown == null || addressTown.equals("")) addressTown = "";
                    else addressTown = addressTown.trim();
                    if(jobReference != null) jobReference = jobReference.trim();

                    //format details
                    String customerName = Params.formatName(customerSalutation,customerForenames,customerSurname);
                    appointmentDate.setDate(appointmentDateTime.getDateTime());
                    // Times are shown on the 12-hour clock with an AM/PM marker, e.g. 2:30 PM.
                    String appointmentTime = appointmentTimeFormat.format(appointmentDateTime.getDateTime().getTime());
                    String designerName = null;
                    String employeeName = null; //allocated (fitter)
                    
                    if(diaryType == Appointment.diaryType_DESIGN) {        //get designer name
                        // One extra query per appointment fetches the designer's name and colour,
                        // so all of a designer's appointments share that designer's colour.
                        String query2 = " select Forenames," +
                                        "        Surname," +
                                        "        AppointmentColour " +
                                        "from   tblEmployee " +
                                        "where  ID = " + designerEmployeeID;

                        ResultSet resultSet2 = DatabaseManager.executeQuery("db_statement2",query2);
                        if(resultSet2.next()) {
                            String designerForenames = resultSet2.getString(1);
                            String designerSurname = resultSet2.getString(2);
                            appointmentColour = resultSet2.getInt(3); //appointment colour is designer colour
                            
                            designerName = Params.formatName("",designerForenames,designerSurname);
                        }
                        resultSet2.close();
                    }
                    else {                      //get fitter name
                        String query2 = " select Forenames," +
                                        "        Surname " +
                                        "from   tblEmployee " +
                                        "where  ID = " + allocatedToEmployeeID;

                        ResultSet resultSet2 = DatabaseManager.executeQuery("db_statement2",query2);
                        if(resultSet2.next()) {
                            String employeeForenames = resultSet2.getString(1);
                            String employeeSurname = resultSet2.getString(2);
                            
                            employeeName = Params.formatName("",employeeForenames,employeeSurname);
                        }
                        resultSet2.close();
                    }
                    
                    // Only designer diaries mark re-visits, by appending to the time text that
                    // formatAppointment receives.
                    if(diaryType == Appointment.diaryType_DESIGN && reVisit != null && reVisit.equals("T"))
                        appointmentTime += " (Re-visit)";

                    // The two calls differ only in the first flag; the first result is shown in
                    // the grid and the second, plain-text one is what createDiaryReport saves.
                    String appointmentSummary = Params.formatAppointment(false,diaryType,appointmentType,appointmentTime,estimatedDuration,designerName,employeeName,customerName,addressTown,jobReference);                    
                    String plainTextSummary = Params.formatAppointment(true,diaryType,appointmentType,appointmentTime,estimatedDuration,designerName,employeeName,customerName,addressTown,jobReference);                    
                    DiaryAppointment appointment = new DiaryAppointment(ID,appointmentDate.getText(),appointmentTime,appointmentColour,appointmentSummary,plainTextSummary);
                    appointments.addElement(appointment);
                }

                resultSet.close();
            } catch(Exception ex) {
                throw ex;
            }
            return appointments;
        }

        /**
         * Drops every row from all four stores and signals a full refresh, so the caller must
         * reapply column widths and renderers.
         */
        public void clear() {       //clear table rows
            rows = new Vector();
            keys = new Vector();
            colours = new Vector();
            summaries = new Vector();

            try { fireTableChanged(null); } catch(Exception ex) {}
        }

        /**
         * Appends one row of seven nulls to each of the four stores, keeping them the same shape.
         * Only a true argument fires a (column-rebuilding) table change, so bulk additions can
         * signal once at the end.
         */
        public void addRow(boolean tableChanged) {
            
            Vector<Object> newRow = new Vector();
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            rows.addElement(newRow);
            
            Vector<Object> newKey = new Vector();
            newKey.addElement(null);
            newKey.addElement(null);
            newKey.addElement(null);
            newKey.addElement(null);
            newKey.addElement(null);
            newKey.addElement(null);
            newKey.addElement(null);
            keys.addElement(newKey);

            Vector<Object> newColour = new Vector();
            newColour.addElement(null);
            newColour.addElement(null);
            newColour.addElement(null);
            newColour.addElement(null);
            newColour.addElement(null);
            newColour.addElement(null);
            newColour.addElement(null);
            colours.addElement(newColour);

            Vector<String> newSummary = new Vector();
            newSummary.addElement(null);
            newSummary.addElement(null);
            newSummary.addElement(null);
            newSummary.addElement(null);
            newSummary.addElement(null);
            newSummary.addElement(null);
            newSummary.addElement(null);
            summaries.addElement(newSummary);

            if(tableChanged) {
                try { fireTableChanged(null); } catch(Exception ex) {}
            }
        }
                
        public void deleteRow(int rowID) throws Exception {
            //nothing to delete
        }

        public void save() throws Exception {
            //nothing to save
        }

        /**
         * The column count comes from days, so the grid always has seven columns.
         */
        public int getColumnCount() {
            return days.length;
        }
        
        public int getRowCount() {
            return rows.size();
        }

        /**
         * Return the column text name
         */
        public String getColumnName(int column) {
            
            // The column index is mapped to its Calendar weekday so the date can be found by
            // walking forward from the week-commencing date.
            int d = 0;
            if(column == 0) d = Calendar.MONDAY;
            if(column == 1) d = Calendar.TUESDAY;
            if(column == 2) d = Calendar.WEDNESDAY;
            if(column == 3) d = Calendar.THURSDAY;
            if(column == 4) d = Calendar.FRIDAY;
            if(column == 5) d = Calendar.SATURDAY;
            if(column == 6) d = Calendar.SUNDAY;
            
            String day = days[column];
            // Designer diaries add the designer count, e.g. "Monday [2]".
            if(diaryType == Appointment.diaryType_DESIGN)
                day += " [" + numDesigners[column] + "]";
            
            //get the date based on column and week commencing
            LightDateField date = new LightDateField();
            date.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
            date.setDate(weekCommencing.getSelectedDate());
            // The walk advances the field's own calendar until the weekday matches; setDate then
            // re-applies it so getText shows the advanced day. If the week starts on the 3rd,
            // column 2 (Wednesday) shows the 5th.
            while(date.getDate().get(Calendar.DAY_OF_WEEK) != d) {
                date.getDate().add(Calendar.DAY_OF_MONTH,1);
            }
            date.setDate(date.getDate());

                        
            LightDateField today = new LightDateField();
            today.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
            try { today.setDate(Params.getCurrentDate()); } catch(Exception ex) {}
            
            // Headers are two centred HTML lines, day then date; today's column is blue and takes
            // precedence over the red used for Saturday and Sunday.
            if(date.getText().equals(today.getText()))
                return "<html><div align=\"center\"><font color=\"blue\">" + day + "<br>" + date.getText() + "</font></div></html>";
            else if(d == Calendar.SATURDAY || d == Calendar.SUNDAY)
                return "<html><div align=\"center\"><font color=\"red\">" + day + "<br>" + date.getText() + "</font></div></html>";
            else
                return "<html><div align=\"center\">" + day + "<br>" + date.getText() + "</div></html>";
        }

        /**
         * Gives the column's date as formatted text in the same way as getColumnName. This text is
         * compared with appointment dates in executeQuery, passed to the details dialog when
         * adding, and used for the leaving-date check in getNumAppointments.
         */
        public String getColumnDate(int column) {
            int d = 0;
            if(column == 0) d = Calendar.MONDAY;
            if(column == 1) d = Calendar.TUESDAY;
            if(column == 2) d = Calendar.WEDNESDAY;
            if(column == 3) d = Calendar.THURSDAY;
            if(column == 4) d = Calendar.FRIDAY;
            if(column == 5) d = Calendar.SATURDAY;
            if(column == 6) d = Calendar.SUNDAY;

            //get the date based on column and week commencing
            LightDateField date = new LightDateField();
            date.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
            date.setDate(weekCommencing.getSelectedDate());
            while(date.getDate().get(Calendar.DAY_OF_WEEK) != d) {
                date.getDate().add(Calendar.DAY_OF_MONTH,1);
            }
            date.setDate(date.getDate());

            return date.getText();
        }

        public Class getColumnClass(int column) {
            if(column == 0) return String.class;
            if(column == 1) return String.class;
            if(column == 2) return String.class;
            if(column == 3) return String.class;
            if(column == 4) return String.class;
            if(column == 5) return String.class;
            if(column == 6) return String.class;
            return Object.class;
        }

        /**
         * No cell is edited in place; appointments are opened through the double-click and Enter
         * handlers instead.
         */
        public boolean isCellEditable(int row, int column) {
            return false;
        }

        /**
         * The four getters index row then column; an index outside the stores throws from
         * Vector.elementAt.
         */
        public Object getKeyValueAt(int aRow, int aColumn) {
            Vector<Object> key = (Vector)keys.elementAt(aRow);
            return key.elementAt(aColumn);
        }

        public Object getValueAt(int aRow, int aColumn) {
            Vector<Object> row = (Vector)rows.elementAt(aRow);
            return row.elementAt(aColumn);
        }

        public Object getColourAt(int aRow, int aColumn) {
            Vector<Object> colour = (Vector)colours.elementAt(aRow);
            return colour.elementAt(aColumn);
        }

        public String getSummaryAt(int aRow, int aColumn) {
            Vector<String> summary = (Vector)summaries.elementAt(aRow);
            return summary.elementAt(aColumn);
        }
                
        public void setKeyValueAt(Object value, int row, int column) {
            Vector<Object> keyRow = (Vector)keys.elementAt(row);
            keyRow.setElementAt(value,column);
        }
        
        /**
         * Only this setter fires a cell update, since it changes the displayed text; keys, colours
         * and summaries hold data the renderer reads on its next paint.
         */
        public void setValueAt(Object value, int row, int column) {
            Vector<Object> dataRow = (Vector)rows.elementAt(row);
            dataRow.setElementAt(value,column);
            fireTableCellUpdated(row, column);
        }

        public void setColourAt(Object value, int row, int column) {
            Vector<Object> colourRow = (Vector)colours.elementAt(row);
            colourRow.setElementAt(value,column);            
        }

        public void setSummaryAt(String value, int row, int column) {
            Vector<String> summaryRow = (Vector)summaries.elementAt(row);
            summaryRow.setElementAt(value,column);
        }
    }

    //TABLE CELL RENDERER
    class AppointmentCellRenderer implements TableCellRenderer {

        /**
         * One editor pane inside a scroll pane is reused for every cell this renderer paints, so
         * each call must reset its background, border and text.
         */
        private JEditorPane ta = new JEditorPane();
        private JScrollPane scrollPane;

        public AppointmentCellRenderer() {
            super();

            // HTML content type lets the cell show the formatted summary markup.
            ta.setContentType("text/html");
            ta.setOpaque(true);
            scrollPane = new JScrollPane(ta);
        }

        public Component getTableCellRendererComponent(JTable  table, Object value, boolean  isSelected, boolean  hasFocus, int row, int column) {

            ta.setFont(table.getFont());

            // A slot beyond the day's capacity that holds no appointment is painted in the header
            // colour with no border. In a fitter diary capacity is 0, so every empty cell looks
            // this way; in a designer diary with Monday capacity 8, rows 0 to 7 stay open.
            if(row >= numAppointments[column].intValue() && appointmentDiaryModel.getKeyValueAt(row,column) == null) {
                ta.setBackground(appointmentDiaryTable.getTableHeader().getBackground());
                scrollPane.setBorder(BorderFactory.createEmptyBorder());
            }
            else {
                // Filled or open slots use the appointment's colour index into
                // Params.appointmentColours, or the table background when no colour is stored,
                // framed by a small margin and a raised bevel.
                if(appointmentDiaryModel.getColourAt(row,column) != null) {
                    int col = ((Integer)appointmentDiaryModel.getColourAt(row,column)).intValue();
                    ta.setBackground(Params.appointmentColours[col]);
                }
                else
                    ta.setBackground(table.getBackground());
                scrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2,2,2,2),BorderFactory.createRaisedBevelBorder()));
            }

            // A blue line marks the cell that is both focused and selected; cells without focus
            // get a plain padding border.
            if(hasFocus) {
                if(isSelected)
                    ta.setBorder(BorderFactory.createLineBorder(Color.blue));
            }
            else {
                ta.setBorder(new EmptyBorder(1,2,1,2));
            }
            
            ta.setText((value ==null) ? "" : value.toString());            
            // Moving the caret to the start keeps the top of a long summary in view.
            ta.setCaretPosition(0);

            return scrollPane;
        }
        
        /**
         * Forwarded to both the editor pane and its scroll pane, because the scroll pane is the
         * component returned for painting.
         */
        public void setToolTipText(String text) {
            ta.setToolTipText(text);
            scrollPane.setToolTipText(text);
        }

        public void setFont(Font f) {
            ta.setFont(f);
            scrollPane.setFont(f);
        }
        public Font getFont() {
            return ta.getFont();
        }
        
    }

    
    //OBJECT FOR STORING DIARY APPOINTMENTS
    class DiaryAppointment {
        /**
         * Holds one appointment's ID, formatted date text, time text, colour index and both
         * summaries, passed from getAppointments to executeQuery.
         */
        private long ID;
        /**
         * Same text format as getColumnDate, which is what executeQuery matches it against.
         */
        private String appointmentDate;
        private String appointmentTime;
        private int appointmentColour;
        private String appointmentSummary;
        private String plainTextSummary;        //simple plain text version of appointment summary

        DiaryAppointment() {
        }
        
        DiaryAppointment(long ID,String appointmentDate,String appointmentTime,int appointmentColour,String appointmentSummary,String plainTextSummary) {
            this.ID = ID;
            this.appointmentDate = appointmentDate;
            this.appointmentTime = appointmentTime;
            this.appointmentColour = appointmentColour;
            this.appointmentSummary = appointmentSummary;
            this.plainTextSummary = plainTextSummary;
        }
        
        public long getID() {
            return ID;
        }

        public String getDate() {
            return appointmentDate;
        }

        public String getTime() {
            return appointmentTime;
        }

        public String getSummary() {
            return appointmentSummary;
        }

        public String getPlainTextSummary() {
            return plainTextSummary;
        }
        
        public int getColour() {
            return appointmentColour;
        }
    }
}

/*
 * Shows one week of fitting appointments as a table with a half-day cell grid, lets the user move
 * between weeks, open or add an appointment from a cell, and print the week. Choosing a date (in
 * the picker, by week number or with the back and forward buttons) reaches the picker's selection
 * listener, which replaces any non-Monday with its Monday and, for a Monday, sets the week number
 * and calls find. find gives the week to the FittingDiaryDays header and has FittingDiaryModel
 * rebuild its rows in order: fitters, their holidays, then the week's appointments, each allocated
 * to one row. The model and both renderers read the picker's selected date and the model's
 * DiaryRow and DiaryAppointment objects, so the picker must hold the shown Monday whenever the
 * table is drawn or queried. Printing first copies the model's cells into tblDiaryReport under a
 * new ID and passes that ID to the report.
 */
package com.welrira.customworld;

import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.textfields.NumberField;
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * The fitting appointment diary: one row for each fitter (in fitting diary
 * sequence order) followed by rows for appointments not yet given to a fitter,
 * and one column for each half day (AM/PM) of the week under the FittingDiaryDays
 * header. A fitting appointment fills the half days of its duration in the row
 * of its diary row employee (tblAppointment.DiaryRowEmployeeID), otherwise in
 * its diary row (tblAppointment.DiaryRow).
 */
public class FittingDiary extends JPanel {

    /** number of diary rows that Appointment checks for clashes */
    private static final int NUM_DIARY_ROWS = 40;

    /** least number of rows for appointments not given to a fitter */
    private static final int NUM_SPARE_ROWS = 5;

    /** number of half day columns */
    private static final int NUM_HALF_DAYS = 14;

    /** width of a half day column: half the width of a FittingDiaryDays day column */
    private static final int HALF_DAY_WIDTH = 110;

    /** how far back to look for appointments that run into the week */
    private static final int DAYS_BACK = 28;

    /**
     * Holds the Monday being shown; FittingDiaryModel reads its selected date directly to work out
     * every column date, the query window and the holiday days.
     */
    private JDatePicker weekCommencing;
    /**
     * Kept in step with the picker by the selection listener; typing a number and pressing Enter
     * moves the picker to that week instead.
     */
    private NumberField weekNumber = new NumberField(3);
    private JLabel fittersOnHoliday = new JLabel();
    private FittingDiaryDays fittingDiaryDays;
    private FittingDiaryModel fittingDiaryModel;
    private JTable fittingDiaryTable;
    private JScrollPane fittingDiaryTableScrollPane;
    /**
     * Cleared only inside init, so that setting the first date there does not start a query before
     * the week number is also set.
     */
    private boolean findOnDateChange = true;

    /**
     * Both builders run before anything is added, because the CENTER component is the scroll pane
     * that resultsTable creates; no date is chosen here, so no query runs until init.
     */
    public FittingDiary() {

        setLayout(new BorderLayout(0,10));
        setBorder(new EmptyBorder(10,5,5,5));
        JPanel filterPanel = filterPanel();
        resultsTable();
        add(filterPanel,BorderLayout.NORTH);
        add(fittingDiaryTableScrollPane,BorderLayout.CENTER);
    }

    private JPanel filterPanel() {

        // When the typed text leaves the month or year unset, they are taken from
        // Params.getCurrentDate before the edit is committed, so typing only a day lands in the
        // current month and year; a failure to set either is ignored and the commit still runs.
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
                public void dateSelectionChanged(DateSelectionEvent e) {
                    // A cleared picker has no week to show, so the diary keeps its previous
                    // contents.
                    if(weekCommencing.getSelectedDate() == null)
                        return;
                    Calendar c = Calendar.getInstance();
                    c.setTime(weekCommencing.getSelectedDate());
                    // A Wednesday selection, for example, is replaced by the Monday two days
                    // earlier, and a Sunday by the Monday six days earlier; no query runs for the
                    // non-Monday date itself.
                    if(c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
                        //the change to the Monday shows the week
                        weekCommencing.setSelectedDate(getMonday(c).getTime());
                        return;
                    }
                    // WEEK_OF_YEAR follows the default Calendar's first day of week and minimal
                    // days settings, which getMonday(int,int) uses as well, so both directions
                    // agree.
                    weekNumber.setNumber(c.get(Calendar.WEEK_OF_YEAR));
                    if(findOnDateChange)
                        find();
                }
            });
        weekCommencing.setPreferredSize(new Dimension(110,21));
        weekCommencing.setEditable(true);

        weekNumber.addKeyListener(new KeyAdapter() {
                //When Enter key is pressed jump to the week corresponding to week no.
                public void keyTyped(KeyEvent ke) {
                    // keyTyped reports the Enter key as the '\n' character, which is why the test
                    // is on the character and not on a key code.
                    if(ke.getKeyChar()=='\n') {
                        // Text that cannot be parsed is ignored, leaving the field's previous
                        // number in use.
                        try { weekNumber.setNumber(weekNumber.getText()); } catch(Exception ex) {}

                        LightDateField dt = new LightDateField();
                        dt.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
                        // The year of the jump comes from the shown date, or from the current date
                        // when the picker is empty.
                        if(weekCommencing.getSelectedDateAsText().equals(""))
                            try { dt.setDate(Params.getCurrentDate()); } catch(Exception ex) {}
                        else
                            dt.setDate(weekCommencing.getSelectedDate());

                        //special case: December/January switch over
                        Calendar c;
                        // Week 1 can start in late December: with 29 December shown and 1 typed,
                        // the jump goes to week 1 of the next year rather than back to the start
                        // of the shown year.
                        if(dt.getDate().get(Calendar.MONTH) == Calendar.DECEMBER &&
                            dt.getDate().get(Calendar.DAY_OF_MONTH) > 25 &&
                            weekNumber.getNumber() == 1)
                            c = getMonday(dt.getDate().get(Calendar.YEAR)+1,weekNumber.getNumber());
                        else
                            c = getMonday(dt.getDate().get(Calendar.YEAR),weekNumber.getNumber());
                        // Always a Monday, so the selection listener sets the week number from it
                        // and runs the query.
                        weekCommencing.setSelectedDate(c.getTime());
                    }
                }
            });

        JButton navigateBack = new JButton(Images.backIcon);
        navigateBack.setToolTipText("Previous week");
        navigateBack.setPreferredSize(new Dimension(22,22));
        // Seven days back from a Monday is the previous Monday; navigate snaps the result to a
        // Monday in any case.
        navigateBack.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    navigate(-7);
                }
            });

        JButton navigateForward = new JButton(Images.forwardIcon);
        navigateForward.setToolTipText("Next week");
        navigateForward.setPreferredSize(new Dimension(22,22));
        navigateForward.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    navigate(7);
                }
            });

        fittersOnHoliday.setForeground(Color.red);

        JPanel filterPanel = new JPanel();
        filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
        filterPanel.add(new JLabel("Week commencing: "));
        filterPanel.add(weekCommencing);
        filterPanel.add(new JLabel("    Week no.: "));
        filterPanel.add(weekNumber);
        filterPanel.add(new JLabel("    "));
        filterPanel.add(navigateBack);
        filterPanel.add(navigateForward);
        filterPanel.add(new JLabel("    "));
        filterPanel.add(fittersOnHoliday);

        return filterPanel;
    }

    private void resultsTable() {

        fittingDiaryModel = new FittingDiaryModel();
        // fireTableChanged(null) in the model makes JTable treat each reload as a structure
        // change, so the columns are rebuilt and setColumnCells must be run again after every
        // find.
        fittingDiaryTable = new JTable(fittingDiaryModel) {
            //the days header is the FittingDiaryDays panel, not the table header
            protected void configureEnclosingScrollPane() {
            }
        };
        // With no table header, the column header view set below is the only header, and the table
        // never installs its own.
        fittingDiaryTable.setTableHeader(null);
        // Auto resize stays off so every half-day column keeps HALF_DAY_WIDTH and stays in line
        // with the header panel's day columns.
        fittingDiaryTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        fittingDiaryTable.setFont(fittingDiaryTable.getFont().deriveFont(11.0F));
        fittingDiaryTable.setShowHorizontalLines(true);
        fittingDiaryTable.setShowVerticalLines(false);
        fittingDiaryTable.setGridColor(Color.lightGray);
        // Five normal rows high, so a summary of several lines fits in one cell.
        fittingDiaryTable.setRowHeight(fittingDiaryTable.getRowHeight()*5);
        fittingDiaryTable.setCellSelectionEnabled(true);
        fittingDiaryTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Fifteen columns of 110 pixels: the fitter column plus the fourteen half days, 1650
        // pixels wide and 400 high.
        fittingDiaryTable.setPreferredScrollableViewportSize(new Dimension(HALF_DAY_WIDTH*(NUM_HALF_DAYS+1),400));
        setColumnCells();

        // The header panel gets this diary so it can work with the shown week; its week is set
        // from find before each reload.
        fittingDiaryDays = new FittingDiaryDays(this);

        fittingDiaryTableScrollPane = new JScrollPane(fittingDiaryTable);
        fittingDiaryTableScrollPane.setColumnHeaderView(fittingDiaryDays);

        fittingDiaryTable.addMouseListener(new MouseAdapter()  {
                public void mouseClicked(MouseEvent e) {
                    // rowAtPoint and columnAtPoint give -1 outside the grid, which
                    // appointmentDetail ignores along with the fitter column.
                    if (e.getClickCount() == 2) {
                        int row = fittingDiaryTable.rowAtPoint(e.getPoint());
                        int column = fittingDiaryTable.columnAtPoint(e.getPoint());
                        try {
                            appointmentDetail(row,column);
                        } catch(Exception ex) {
                            // Any failure while opening the appointment is shown to the user
                            // rather than thrown out of the event handler.
                            JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            });

        fittingDiaryTable.addKeyListener(new KeyAdapter() {
                //Enter key opens the selected cell
                public void keyPressed(KeyEvent ke) {
                    if(ke.getKeyCode() == KeyEvent.VK_ENTER) {
                        // Consuming the key stops JTable's own Enter binding, which would
                        // otherwise move the selection to the next row as well.
                        ke.consume();
                        try {
                            // With nothing selected both indexes are -1 and appointmentDetail
                            // returns at once.
                            appointmentDetail(fittingDiaryTable.getSelectedRow(),fittingDiaryTable.getSelectedColumn());
                        } catch(Exception ex) {
                            JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            });
    }

    private void setColumnCells() {
        // The fitter column shares one renderer, while each half-day column gets its own
        // AppointmentCellRenderer with its own editor pane; widths are set again because each
        // reload rebuilds the columns.
        FitterCellRenderer fitterRenderer = new FitterCellRenderer();
        for(int i=0; i<fittingDiaryTable.getColumnCount(); i++) {
            TableColumn column = fittingDiaryTable.getColumnModel().getColumn(i);
            column.setPreferredWidth(HALF_DAY_WIDTH);
            column.setWidth(HALF_DAY_WIDTH);
            if(i == 0)
                column.setCellRenderer(fitterRenderer);
            else
                column.setCellRenderer(new AppointmentCellRenderer());
        }
    }

    /**
     * Get the Monday of the week of the given calendar
     */
    private Calendar getMonday(Calendar c) {
        // Steps back one day at a time and changes the calendar it is given rather than a copy; a
        // Thursday goes back three days, a Sunday six.
        while(c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            c.add(Calendar.DAY_OF_MONTH,-1);
        }
        return c;
    }

    /**
     * Finds the Monday of the week in the given year with the given week no.
     */
    private Calendar getMonday(int year, int weekNumber) {
        // Starting at week 26 keeps the calendar in mid-year, so getActualMaximum gives that
        // year's week count and the stepping below does not cross a year end before reaching the
        // target.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR,year);
        c.set(Calendar.WEEK_OF_YEAR,26);
        // The week number is clamped to the year's weeks: 0 becomes 1 and 60 becomes the year's
        // last week.
        weekNumber = Math.max(1,Math.min(weekNumber,c.getActualMaximum(Calendar.WEEK_OF_YEAR)));

        // The week is reached by stepping one week at a time from week 26 in whichever direction
        // is needed; the Monday of that week is then found day by day.
        while(c.get(Calendar.WEEK_OF_YEAR) > weekNumber) {
            c.add(Calendar.WEEK_OF_YEAR,-1);
        }
        while(c.get(Calendar.WEEK_OF_YEAR) < weekNumber) {
            c.add(Calendar.WEEK_OF_YEAR,1);
        }
        return getMonday(c);
    }

    /**
     * Without a selected date the move is from today; the result is snapped to a Monday, so +7
     * from Monday the 3rd gives Monday the 10th.
     */
    private void navigate(int days) {
        Calendar c = Calendar.getInstance();
        if(weekCommencing.getSelectedDate() != null)
            c.setTime(weekCommencing.getSelectedDate());
        c.add(Calendar.DAY_OF_MONTH,days);
        weekCommencing.setSelectedDate(getMonday(c).getTime());
    }

    /**
     * Opens the appointment in the cell, or a new fitting appointment for the
     * half day and fitter of an empty cell
     */
    private void appointmentDetail(int row,int column) throws Exception {

        // Column 0 holds the fitter name and has no appointment, and negative indexes come from
        // clicks or keys with no cell.
        if(row < 0 || column < 1 || row >= fittingDiaryModel.getRowCount())
            return;

        // Both the main frame and this panel show the wait cursor; the finally block restores them
        // even when the dialog throws, and the exception still reaches the caller's error message.
        Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            AppointmentDetails appointmentDetails = new AppointmentDetails(this,Appointment.diaryType_FITTING);
            // An empty cell opens a new fitting appointment with that column's date and AM/PM and
            // the row's employee ID, which is 0 on a spare row; a filled cell opens its
            // appointment by ID.
            DiaryAppointment appointment = fittingDiaryModel.getAppointmentAt(row,column);
            if(appointment == null) {   //adding
                appointmentDetails.add(row,column,fittingDiaryModel.getColumnDate(column),
                    fittingDiaryModel.getColumnAMPM(column),fittingDiaryModel.getRowEmployeeID(row));
            }
            else {                      //editing
                appointmentDetails.find(row,column,appointment.getID());
            }
        }
        finally {
            Params.frame.setCursor(Cursor.getDefaultCursor());
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Writes the diary shown to tblDiaryReport: column 0 holds the fitter,
     * columns 1 to 7 the appointments of Monday to Sunday (AM and PM).
     * Fitter rows are always written, other rows only when they hold appointments.
     */
    private long createDiaryReport() throws Exception {

        // One ID is shared by every row this report writes; the report reads them back by that ID.
        long ID = IDGenerator.getID("tblDiaryReport","ID");

        try {
            for(int rowID=0; rowID<fittingDiaryModel.getRowCount(); rowID++) {

                // Only spare rows can be skipped, and only when all seven days are empty; the loop
                // stops at the first day with text.
                boolean emptyRow = fittingDiaryModel.getRowEmployeeID(rowID) == 0;
                for(int day=0; day<7 && emptyRow; day++) {
                    if(!fittingDiaryModel.getDaySummary(rowID,day).equals(""))
                        emptyRow = false;
                }
                if(emptyRow)
                    continue;

                // Eight records per kept row: column 0 the row name with colour 0, then one per
                // day. RowID is the model row index, so skipped rows leave gaps; with 10 fitters
                // and 2 used spare rows, 96 records are written.
                for(int columnID=0; columnID<=7; columnID++) {
                    String appointmentSummary;
                    int appointmentColour = 0;
                    if(columnID == 0)
                        appointmentSummary = fittingDiaryModel.getRowName(rowID);
                    else {
                        appointmentSummary = fittingDiaryModel.getDaySummary(rowID,columnID-1);
                        appointmentColour = fittingDiaryModel.getDayColour(rowID,columnID-1);
                    }

                    String saveStatement = " insert into tblDiaryReport " +
                                           "  (ID," +
                                           "    RowID," +
                                           "    ColumnID," +
                                           "    AppointmentSummary," +
                                           "    AppointmentColour) " +
                                           "values (" +
                                           ID + "," +
                                           rowID + "," +
                                           columnID + "," +
                                           "'" + StringManager.SQLStringFormat(appointmentSummary) + "'," +
                                           appointmentColour +
                                           ")";
                    DatabaseManager.executeUpdate("db_statement",saveStatement);
                }
            }
            // A single commit after every insert, so a failure part way rolls back all the records
            // of this report; an error from the rollback itself is dropped and the original
            // exception is thrown on.
            DatabaseManager.commit("db");
        }
        catch(Exception ex) {
            try { DatabaseManager.rollback("db"); } catch(Exception ex2) {}
            throw ex;
        }

        return ID;
    }

    public void appointmentSaved(Integer row,Integer column,Long appointmentID,String appointmentDate,String appointmentSummary,Integer designerEmployeeID,Integer appointmentCol) throws Exception {
        // The arguments are not used: the whole week is read again, because a saved appointment
        // can change row, length or colour.
        find();
    }

    public void deleteAppointment(Integer row, Integer column, Long appointmentID) throws Exception {
        // After the delete the week is read again, so the table and the report copy match the
        // database.
        Appointment.deleteAppointment(appointmentID.longValue(),false);
        find();
    }

    public void dialogClosed() {
        // Gives keyboard focus back to the table, so Enter opens the selected cell again without a
        // click.
        fittingDiaryTable.requestFocus();
    }

    public void init() {
        //default to current week
        findOnDateChange = false;
        try {
            // The flag is off while the Monday and week number are set, so the listener does not
            // query; a failure here leaves the picker empty and find then does nothing.
            Calendar c = getMonday(Params.getCurrentDate());
            weekCommencing.setSelectedDate(c.getTime());
            weekNumber.setNumber(c.get(Calendar.WEEK_OF_YEAR));
        } catch(Exception ex) {}
        findOnDateChange = true;
        find();
    }

    public void find() {

        // Without a week there is nothing to query or draw.
        if(weekCommencing.getSelectedDate() == null)
            return;

        Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            // The header's days are set before the model reloads, so header and cells show the
            // same week.
            fittingDiaryDays.setWeekCommencing(weekCommencing.getSelectedDate());
            fittingDiaryModel.executeQuery();
        } catch(Exception ex) {
            // A failed query is reported, and the column set-up and holiday label still run on the
            // rows the model holds, which executeQuery has already reset.
            JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
        }
        // Needed after every reload because the structure change rebuilt the columns with default
        // widths and renderers.
        setColumnCells();
        fittersOnHoliday();

        Params.frame.setCursor(Cursor.getDefaultCursor());
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Shows the fitters on holiday during the week
     */
    private void fittersOnHoliday() {
        String names = "";
        // Only fitter rows have holidays set, so only fitter names can be listed; the names are
        // joined with commas.
        for(int row=0; row<fittingDiaryModel.getRowCount(); row++) {
            if(fittingDiaryModel.isOnHolidayInWeek(row)) {
                if(!names.equals(""))
                    names += ", ";
                names += fittingDiaryModel.getRowName(row);
            }
        }
        if(!names.equals(""))
            fittersOnHoliday.setText(" On holiday during this week: " + names);
        else
            fittersOnHoliday.setText("");
    }

    public void printPreview() throws Exception {
        // The report records are written and committed before the report runs, because the report
        // reads them by ID.
        long diaryReportID = createDiaryReport();
        Params.tempDiaryReportIDs.addElement(new Long(diaryReportID));

        Params.crystalReport.runDiaryReport(Appointment.diaryType_FITTING,weekCommencing.getSelectedDate(),weekNumber.getNumber(),(int)diaryReportID,CrystalReport.PREVIEW_REPORT,"");
    }

    /**
     * Same as printPreview except for the report mode passed to runDiaryReport.
     */
    public void print() throws Exception {
        long diaryReportID = createDiaryReport();
        Params.tempDiaryReportIDs.addElement(new Long(diaryReportID));

        Params.crystalReport.runDiaryReport(Appointment.diaryType_FITTING,weekCommencing.getSelectedDate(),weekNumber.getNumber(),(int)diaryReportID,CrystalReport.PRINT_REPORT,"");
    }

    //TABLE MODEL: column 0 the fitter, columns 1-14 Monday AM to Sunday PM
    class FittingDiaryModel extends AbstractTableModel {

        /**
         * Fitter rows come first, at indexes below numFitterRows, followed by rows with employee
         * ID 0 for appointments not given to a fitter; allocate and getHolidays rely on that
         * split.
         */
        private Vector<DiaryRow> rows = new Vector<DiaryRow>();
        private int numFitterRows = 0;

        /**
         * Reads the fitters and the fitting appointments of the week
         */
        public void executeQuery() throws Exception {

            // Each query starts from new rows, so rows and appointments from an earlier week never
            // remain.
            rows = new Vector<DiaryRow>();
            numFitterRows = 0;

            // Midnight at the start of the Monday, so leaving dates and the appointment window are
            // compared against whole days.
            Calendar weekStart = Calendar.getInstance();
            weekStart.setTime(weekCommencing.getSelectedDate());
            weekStart.set(Calendar.HOUR_OF_DAY,0);
            weekStart.set(Calendar.MINUTE,0);
            weekStart.set(Calendar.SECOND,0);
            weekStart.set(Calendar.MILLISECOND,0);

            // The spare rows are then added until there are at least NUM_DIARY_ROWS rows and at
            // least NUM_SPARE_ROWS after the fitters: 12 fitters give 40 rows, 38 fitters give 43.
            getFitters(weekStart);
            //rows for appointments not given to a fitter
            while(rows.size() < NUM_DIARY_ROWS || rows.size() < numFitterRows + NUM_SPARE_ROWS)
                rows.addElement(new DiaryRow(0,""));

            // Must follow getFitters, because it only visits the first numFitterRows rows.
            getHolidays();

            // Appointments come back ordered by start time, so earlier ones claim rows first when
            // allocate looks for free half days.
            Vector<DiaryAppointment> appointments = getAppointments(weekStart);
            for(int i=0; i<appointments.size(); i++)
                allocate(appointments.elementAt(i));

            // A null event is a full structure change to JTable; an exception from its listeners
            // is ignored.
            try { fireTableChanged(null); } catch(Exception ex) {}
        }

        /**
         * Fitter rows: the fitters that have not left before the week, in fitting diary order
         */
        private void getFitters(Calendar weekStart) throws Exception {
            // One field is reused for each employee's leaving date; a fitter whose leaving date
            // text is empty is kept.
            LightDateField leavingDate = new LightDateField();
            leavingDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);

            String query = " select ID," +
                           "        Forenames," +
                           "        Surname," +
                           "        LeavingDate " +
                           "from   tblEmployee " +
                           "where  Department = 3 " +
                           "order by FittingDiarySeqNo,Forenames,Surname";
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);
            while(resultSet.next()) {
                long employeeID = resultSet.getLong(1);
                String forenames = resultSet.getString(2);
                String surname = resultSet.getString(3);
                leavingDate.setDate(resultSet.getDate(4));
                // A leaving date before the Monday drops the fitter; a leaving date within or
                // after the week keeps them.
                if(!leavingDate.getText().equals("") && leavingDate.getDate().before(weekStart))
                    continue;
                rows.addElement(new DiaryRow(employeeID,Params.formatName("",forenames,surname)));
            }
            resultSet.close();
            // Recorded before any spare rows are added, so it counts fitter rows only.
            numFitterRows = rows.size();
        }

        /**
         * Marks the days each fitter is on holiday
         */
        private void getHolidays() throws Exception {
            LightDateField date = new LightDateField();
            date.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);

            // One query per fitter per day, seven per fitter, on db_statement2; each day is
            // checked on the date of its AM column, day*2+1, from Monday in column 1 to Sunday in
            // column 13.
            for(int row=0; row<numFitterRows; row++) {
                DiaryRow diaryRow = rows.elementAt(row);
                for(int day=0; day<7; day++) {
                    date.setDate(getColumnDate(day*2+1));
                    String query = " select 0 " +
                                   "from   tblHoliday " +
                                   "where  EmployeeID = " + diaryRow.getEmployeeID() + " " +
                                   "and    FromDate <= " + date.getDBQueryDate() + " " +
                                   "and    ToDate >= " + date.getDBQueryDate();
                    ResultSet resultSet = DatabaseManager.executeQuery("db_statement2",query);
                    // FromDate and ToDate are both inclusive, so a holiday ending on the Wednesday
                    // still marks Wednesday.
                    if(resultSet.next())
                        diaryRow.setHoliday(day,true);
                    resultSet.close();
                }
            }
        }

        /**
         * Returns the fitting appointments that may reach into the week,
         * each with the half days of the week it takes
         */
        private Vector<DiaryAppointment> getAppointments(Calendar weekStart) throws Exception {

            Vector<DiaryAppointment> appointments = new Vector<DiaryAppointment>();

            LightDateTimeField fromDatetime = new LightDateTimeField();
            LightDateTimeField toDatetime = new LightDateTimeField();
            fromDatetime.setDisplayFormat(Params.dateTimeFormat,Params.dateDelimiter,Params.timeDelimiter,Params.dateTimeDBFormat);
            toDatetime.setDisplayFormat(Params.dateTimeFormat,Params.dateDelimiter,Params.timeDelimiter,Params.dateTimeDBFormat);

            Calendar from = (Calendar)weekStart.clone();
            // The window starts 28 days before the Monday, so an appointment that started up to
            // four weeks earlier can still reach into the week.
            from.add(Calendar.DAY_OF_MONTH,-DAYS_BACK);
            Calendar to = (Calendar)weekStart.clone();
            // Ends at 23:59:59 on the Sunday, six days after the Monday.
            to.add(Calendar.DAY_OF_MONTH,6);
            to.set(Calendar.HOUR_OF_DAY,23);
            to.set(Calendar.MINUTE,59);
            to.set(Calendar.SECOND,59);
            fromDatetime.setDateTime(from);
            toDatetime.setDateTime(to);

            LightDateTimeField appointmentDateTime = new LightDateTimeField();
            appointmentDateTime.setDisplayFormat(Params.dateTimeFormat,Params.dateDelimiter,Params.timeDelimiter,Params.dateTimeDBFormat);
            LightDateField appointmentDate = new LightDateField();
            appointmentDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);

            String query = " select tblAppointment.ID," +
                    "        tblAppointment.AppointmentDateTime," +
                    "        tblAppointment.Duration," +
                    "        tblAppointment.IncludeSaturday," +
                    "        tblAppointment.IncludeSunday," +
                    "        tblAppointment.AppointmentColour," +
                    "        tblAppointment.DiaryRow," +
                    "        tblAppointment.DiaryRowEmployeeID," +
                    "        tblAppointment.EstimatedDuration," +
                    "        tblJob.Reference," +
                    "        tblCustomer.Salutation," +
                    "        tblCustomer.Forenames," +
                    "        tblCustomer.Surname," +
                    "        tblAddress.Town " +
                    "from   ((tblAppointment left join tblJob on     tblJob.ID = tblAppointment.JobID) left join tblCustomer on     tblCustomer.ID = tblJob.CustomerID) left join tblAddress on     tblAddress.ID = tblJob.AddressID " +
                    "where  tblAppointment.Type = " + Appointment.appointmentType_FITTING + " " +
                    "and    tblAppointment.AppointmentDateTime between " + fromDatetime.getDBQueryDateTime() + " " +
                    "                                           and " + toDatetime.getDBQueryDateTime() + " " +
                    "order by tblAppointment.AppointmentDateTime";

            ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);
            while(resultSet.next()) {
                long ID = resultSet.getLong(1);
                appointmentDateTime.setDateTime(resultSet.getTimestamp(2));
                float duration = resultSet.getFloat(3);
                String inclSaturday = resultSet.getString(4);
                String inclSunday = resultSet.getString(5);
                int appointmentColour = resultSet.getInt(6);
                int diaryRow = resultSet.getInt(7);
                long diaryRowEmployeeID = resultSet.getLong(8);
                String estimatedDuration = resultSet.getString(9);
                String jobReference = resultSet.getString(10);
                String customerName = Params.formatName(resultSet.getString(11),resultSet.getString(12),resultSet.getString(13));
                String addressTown = resultSet.getString(14);
                // Only the text "T" counts as including the weekend day; null or any other value
                // leaves it out.
                boolean includeSaturday = inclSaturday != null && inclSaturday.equals("T");
                boolean includeSunday = inclSunday != null && inclSunday.equals("T");

                //the half days of the appointment, as Appointment works them out
                String appointmentAMPM = appointmentDateTime.getDateTime().get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";
                appointmentDate.setDate(appointmentDateTime.getDateTime());
                boolean[] halfDays = new boolean[NUM_HALF_DAYS];
                boolean inWeek = false;
                // The duration in days becomes whole half days by truncation: 1.5 gives 3, 0.3
                // gives 0, and an appointment of 0 half days is never in the week.
                int numHalfDays = (int)(duration / 0.5f);
                // Walks the appointment half day by half day from its start: AM moves to PM of the
                // same day, PM moves to the next day's AM. A Friday PM start of 1.0 day, weekends
                // excluded, takes Friday PM then Monday AM, and only the half days whose date is a
                // column of this week are marked.
                for(int i=0; i<numHalfDays; i++) {
                    int column = getColumn(appointmentDate.getText(),appointmentAMPM);
                    if(column > 0) {
                        halfDays[column-1] = true;
                        inWeek = true;
                    }
                    if(appointmentAMPM.equals("AM"))
                        appointmentAMPM = "PM";
                    else {
                        Calendar c = appointmentDate.getDate();
                        c.add(Calendar.DATE,1);
                        // Saturday is skipped first, then Sunday is checked on the resulting date,
                        // so both weekend days are passed over when neither is included.
                        if(c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY && !includeSaturday)
                            c.add(Calendar.DATE,1);
                        if(c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY && !includeSunday)
                            c.add(Calendar.DATE,1);
                        appointmentDate.setDate(c);
                        appointmentAMPM = "AM";
                    }
                }
                // Appointments that fall wholly outside the week are dropped before the
                // fitter-name query runs.
                if(!inWeek)
                    continue;

                //the fitters of the appointment's rooms
                String fitterNames = "";
                // Collects the forenames of the fitters of every job room linked to the
                // appointment.
                String query2 = " select tblEmployee.Forenames " +
                                "from   tblEmployee," +
                                "       tblJobRoomFitter," +
                                "       tblAppointmentJobRoom " +
                                "where  tblEmployee.ID = tblJobRoomFitter.FitterEmployeeID " +
                                "and    tblJobRoomFitter.JobID = tblAppointmentJobRoom.JobID " +
                                "and    tblJobRoomFitter.RoomID = tblAppointmentJobRoom.RoomID " +
                                "and    tblAppointmentJobRoom.AppointmentID = " + ID;
                ResultSet resultSet2 = DatabaseManager.executeQuery("db_statement2",query2);
                while(resultSet2.next()) {
                    String forenames = resultSet2.getString(1);
                    // Blank forenames are skipped, as is any forename already contained in the
                    // list text, so each name appears once.
                    if(forenames == null || forenames.trim().equals("") || fitterNames.indexOf(forenames.trim()) >= 0)
                        continue;
                    if(!fitterNames.equals(""))
                        fitterNames += ", ";
                    fitterNames += forenames.trim();
                }
                resultSet2.close();

                // The same fields are formatted twice: the first for the table cell and tooltip,
                // the second, flagged true, as plain text for getDaySummary and the printed
                // report.
                String appointmentSummary = Params.formatAppointment(false,Appointment.diaryType_FITTING,Appointment.appointmentType_FITTING,"",estimatedDuration,"",fitterNames,customerName,addressTown,jobReference);
                String plainTextSummary = Params.formatAppointment(true,Appointment.diaryType_FITTING,Appointment.appointmentType_FITTING,"",estimatedDuration,"",fitterNames,customerName,addressTown,jobReference);
                appointments.addElement(new DiaryAppointment(ID,diaryRow,diaryRowEmployeeID,appointmentColour,halfDays,appointmentSummary,plainTextSummary));
            }
            resultSet.close();

            return appointments;
        }

        /**
         * Puts the appointment in the row of its fitter, else in its diary row,
         * else in the first unassigned row with its half days free
         */
        private void allocate(DiaryAppointment appointment) {
            // A fitter row is used when the appointment's employee is one of this week's fitters;
            // otherwise its stored diary row is used only when that index is a spare row within
            // range, so a stored 3 with 10 fitters is ignored.
            int row = -1;
            if(appointment.getDiaryRowEmployeeID() != 0) {
                for(int i=0; i<numFitterRows; i++) {
                    if(rows.elementAt(i).getEmployeeID() == appointment.getDiaryRowEmployeeID()) {
                        row = i;
                        break;
                    }
                }
            }
            if(row < 0 && appointment.getDiaryRow() >= numFitterRows && appointment.getDiaryRow() < rows.size())
                row = appointment.getDiaryRow();
            // A chosen row whose half days are already taken is given up, and the appointment goes
            // to the first spare row that is free on every half day it takes.
            if(row >= 0 && !rows.elementAt(row).isFree(appointment))
                row = -1;
            for(int i=numFitterRows; row < 0 && i<rows.size(); i++) {
                if(rows.elementAt(i).isFree(appointment))
                    row = i;
            }
            // When no row is free a new spare row is added, so no appointment is dropped; the
            // table can then grow beyond its usual rows.
            if(row < 0) {
                rows.addElement(new DiaryRow(0,""));
                row = rows.size() - 1;
            }
            rows.elementAt(row).put(appointment);
        }

        /**
         * @return the half day column (1-14) of the date and AM/PM, 0 if not in the week
         */
        private int getColumn(String date, String AMPM) {
            // Steps over the AM columns 1, 3, ... 13 comparing display-format dates: a Wednesday
            // PM gives column 5 + 1 = 6, and a date outside the week gives 0.
            for(int column=1; column<=NUM_HALF_DAYS; column+=2) {
                if(getColumnDate(column).equals(date))
                    return AMPM.equals("AM") ? column : column+1;
            }
            return 0;
        }

        public int getColumnCount() {
            // The fitter column plus fourteen half days.
            return NUM_HALF_DAYS + 1;
        }

        public int getRowCount() {
            return rows.size();
        }

        public String getColumnName(int column) {
            if(column == 0)
                return "Fitter";
            // A half-day column name is its date and AM or PM, for example Tuesday's date followed
            // by PM for column 4.
            return getColumnDate(column) + " " + getColumnAMPM(column);
        }

        /**
         * @return the date (display format) of the half day column
         */
        public String getColumnDate(int column) {
            // Without a selected week every column date is empty text.
            if(weekCommencing.getSelectedDate() == null)
                return "";
            LightDateField date = new LightDateField();
            date.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
            Calendar c = Calendar.getInstance();
            c.setTime(weekCommencing.getSelectedDate());
            // Two columns per day: columns 1 and 2 are Monday, 13 and 14 Sunday; column 0 also
            // gives Monday.
            if(column > 0)
                c.add(Calendar.DAY_OF_MONTH,(column-1)/2);
            date.setDate(c);
            return date.getText();
        }

        public String getColumnAMPM(int column) {
            // Odd columns are AM and even columns PM; column 0 gives PM.
            return (column % 2 == 1) ? "AM" : "PM";
        }

        public boolean isCellEditable(int row, int column) {
            return false;
        }

        public Object getValueAt(int row, int column) {
            DiaryRow diaryRow = rows.elementAt(row);
            if(column == 0)
                return diaryRow.getName();
            DiaryAppointment appointment = diaryRow.getAppointment(column-1);
            if(appointment == null) {
                // An empty half day on a holiday shows Holiday; the renderer greys that cell.
                if(diaryRow.isOnHoliday((column-1)/2))
                    return "Holiday";
                return null;
            }
            //the summary is shown in the first half day of the appointment in the week
            if(column > 1 && diaryRow.getAppointment(column-2) == appointment)
                return null;
            return appointment.getSummary();
        }

        public DiaryAppointment getAppointmentAt(int row, int column) {
            if(column < 1)
                return null;
            // Half-day slots are indexed from 0, one less than the column.
            return rows.elementAt(row).getAppointment(column-1);
        }

        public long getRowEmployeeID(int row) {
            return rows.elementAt(row).getEmployeeID();
        }

        public String getRowName(int row) {
            return rows.elementAt(row).getName();
        }

        public boolean isOnHolidayInWeek(int row) {
            DiaryRow diaryRow = rows.elementAt(row);
            for(int day=0; day<7; day++) {
                if(diaryRow.isOnHoliday(day))
                    return true;
            }
            return false;
        }

        /**
         * @return plain text of the appointments of the day (0 = Monday), AM before PM
         */
        public String getDaySummary(int row, int day) {
            // One appointment over both halves gives its summary with no prefix; two different
            // ones give "AM: ..." and "PM: ..." on two lines; a day with no appointments on a
            // holiday gives Holiday, and otherwise empty text.
            DiaryRow diaryRow = rows.elementAt(row);
            DiaryAppointment am = diaryRow.getAppointment(day*2);
            DiaryAppointment pm = diaryRow.getAppointment(day*2+1);
            String summary = "";
            if(am != null)
                summary = (pm == am) ? am.getPlainTextSummary() : "AM: " + am.getPlainTextSummary();
            if(pm != null && pm != am) {
                if(!summary.equals(""))
                    summary += "\n";
                summary += "PM: " + pm.getPlainTextSummary();
            }
            if(summary.equals("") && diaryRow.isOnHoliday(day))
                summary = "Holiday";
            return summary;
        }

        public int getDayColour(int row, int day) {
            DiaryRow diaryRow = rows.elementAt(row);
            // The AM appointment's colour is used when there is one, else the PM one, else 0.
            DiaryAppointment appointment = diaryRow.getAppointment(day*2);
            if(appointment == null)
                appointment = diaryRow.getAppointment(day*2+1);
            return appointment == null ? 0 : appointment.getColour();
        }
    }

    //FITTER NAME RENDERER
    class FitterCellRenderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Selection and focus are passed as false, so the name column never shows a selection.
            super.getTableCellRendererComponent(table,value,false,false,row,column);
            setFont(table.getFont().deriveFont(Font.BOLD));
            setVerticalAlignment(TOP);
            // Fitter rows get a grey background and spare rows, with employee ID 0, the table
            // background.
            setBackground(fittingDiaryModel.getRowEmployeeID(row) != 0 ? new Color(238,238,238) : table.getBackground());
            setBorder(new EmptyBorder(2,4,2,2));
            return this;
        }
    }

    //APPOINTMENT CELL RENDERER
    class AppointmentCellRenderer implements TableCellRenderer {

        /**
         * The HTML editor pane sits in a scroll pane with both bars turned off, so the day lines
         * can go on the scroll pane's border while the pane's own border shows focus.
         */
        private JEditorPane ta = new JEditorPane();
        private JScrollPane scrollPane;

        public AppointmentCellRenderer() {
            ta.setContentType("text/html");
            // With display properties honoured, the HTML is drawn in the font set from the table
            // on each call.
            ta.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES,Boolean.TRUE);
            ta.setOpaque(true);
            scrollPane = new JScrollPane(ta);
            scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
            scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

            ta.setFont(table.getFont());

            DiaryAppointment appointment = fittingDiaryModel.getAppointmentAt(row,column);
            if(appointment != null) {
                // The colour is an index into Params.fittingAppointmentColours; an index outside
                // that array leaves the table background.
                int colour = appointment.getColour();
                if(colour >= 0 && colour < Params.fittingAppointmentColours.length)
                    ta.setBackground(Params.fittingAppointmentColours[colour]);
                else
                    ta.setBackground(table.getBackground());
                ta.setToolTipText(appointment.getSummary());
            }
            else {
                // Empty cells: holiday half days light grey, AM halves the table background and PM
                // halves a slightly darker white, so the two halves of a day can be told apart.
                if("Holiday".equals(value))
                    ta.setBackground(Color.lightGray);
                else if(fittingDiaryModel.getColumnAMPM(column).equals("AM"))
                    ta.setBackground(table.getBackground());
                else
                    ta.setBackground(new Color(248,248,248));
                ta.setToolTipText(null);
            }

            //join the half days of one appointment; separate the days
            int left = (appointment != null && column > 1 && fittingDiaryModel.getAppointmentAt(row,column-1) == appointment) ? 0 : 1;
            int right = (appointment != null && column < NUM_HALF_DAYS && fittingDiaryModel.getAppointmentAt(row,column+1) == appointment) ? 0 : 1;
            scrollPane.setBorder(BorderFactory.createMatteBorder(0,left,0,right,column % 2 == 0 ? Color.gray : Color.lightGray));

            // The blue line marks only the cell that is both selected and focused.
            if(hasFocus && isSelected)
                ta.setBorder(BorderFactory.createLineBorder(Color.blue));
            else
                ta.setBorder(new EmptyBorder(1,2,1,2));

            ta.setText(value == null ? "" : value.toString());
            // The caret goes to the start so the pane shows the beginning of the text, not the
            // end.
            ta.setCaretPosition(0);

            // The same scroll pane is returned for each cell of the column, set up again on every
            // call.
            return scrollPane;
        }
    }

    //A DIARY ROW: a fitter (employee ID 0 for an unassigned row) and the appointments of each half day
    class DiaryRow {
        private long employeeID;
        private String name;
        private DiaryAppointment[] appointments = new DiaryAppointment[NUM_HALF_DAYS];
        private boolean[] holidays = new boolean[7];

        DiaryRow(long employeeID, String name) {
            this.employeeID = employeeID;
            this.name = name;
        }

        public long getEmployeeID() {
            return employeeID;
        }

        public String getName() {
            return name;
        }

        public DiaryAppointment getAppointment(int halfDay) {
            return appointments[halfDay];
        }

        /**
         * Free only when none of the half days the appointment takes already holds an appointment.
         */
        public boolean isFree(DiaryAppointment appointment) {
            for(int i=0; i<NUM_HALF_DAYS; i++) {
                if(appointment.takesHalfDay(i) && appointments[i] != null)
                    return false;
            }
            return true;
        }

        /**
         * Fills only empty slots; allocate checks isFree first, so every half day taken is filled.
         */
        public void put(DiaryAppointment appointment) {
            for(int i=0; i<NUM_HALF_DAYS; i++) {
                if(appointment.takesHalfDay(i) && appointments[i] == null)
                    appointments[i] = appointment;
            }
        }

        public void setHoliday(int day, boolean holiday) {
            holidays[day] = holiday;
        }

        public boolean isOnHoliday(int day) {
            return holidays[day];
        }
    }

    //A FITTING APPOINTMENT IN THE WEEK
    class DiaryAppointment {
        private long ID;
        private int diaryRow;
        private long diaryRowEmployeeID;
        private int appointmentColour;
        private boolean[] halfDays;
        private String appointmentSummary;
        private String plainTextSummary;        //plain text version of the summary for printing

        DiaryAppointment(long ID,int diaryRow,long diaryRowEmployeeID,int appointmentColour,boolean[] halfDays,String appointmentSummary,String plainTextSummary) {
            this.ID = ID;
            this.diaryRow = diaryRow;
            this.diaryRowEmployeeID = diaryRowEmployeeID;
            this.appointmentColour = appointmentColour;
            this.halfDays = halfDays;
            this.appointmentSummary = appointmentSummary;
            this.plainTextSummary = plainTextSummary;
        }

        public long getID() {
            return ID;
        }

        public int getDiaryRow() {
            return diaryRow;
        }

        public long getDiaryRowEmployeeID() {
            return diaryRowEmployeeID;
        }

        public int getColour() {
            return appointmentColour;
        }

        /**
         * The index runs from 0 for Monday AM to 13 for Sunday PM.
         */
        public boolean takesHalfDay(int halfDay) {
            return halfDays[halfDay];
        }

        public String getSummary() {
            return appointmentSummary;
        }

        public String getPlainTextSummary() {
            return plainTextSummary;
        }
    }
}

/*
 * Lets the user choose a week, then fills tblWeeklyJobStatusReport with that week's job status
 * rows and previews a report over them. Week selection works the same way as in the fitting jobs
 * dialog. On Print, previewReport deletes the rows of the previous run, takes a new reportID,
 * calls getReportData to insert Fitting, Rectify and Dispute rows through insertRow, and passes
 * the ID and the week's credit note total to the report. The reportID field is shared by these
 * methods: it stays 0 until the first run, and deleteReportData uses it again to remove the rows
 * when the dialog closes.
 */
package com.welrira.customworld;

import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.textfields.NumberField;
import com.welrira.utils.EscapeDialog;
import com.standbysoft.component.date.event.DateSelectionAdapter;
import com.standbysoft.component.date.event.DateSelectionEvent;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.ResultSet;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class PrintWeeklyJobStatus {

    private JDatePicker weekCommencing;
    private NumberField weekNumber = new NumberField(3);
    private EscapeDialog dialog;
    private JButton print = new JButton("Print");
    /**
     * 0 means no rows have been written yet; deleteReportData skips the delete while it is 0.
     */
    private long reportID;

    /** StatusTypeID / StatusType of the report rows */
    private static final int statusType_FITTING = 1;
    private static final int statusType_RECTIFICATION = 2;
    private static final int statusType_DISPUTE = 3;
    /**
     * Indexed by the status type IDs 1 to 3, so insertRow can store the matching text beside the
     * ID; entry 0 is never used.
     */
    private static final String[] statusTypes = {"", "Fitting", "Rectify", "Dispute"};

    public PrintWeeklyJobStatus(){
        createDialog();
    }

    /**
     * Builds and shows the dialog to print the job status for a week.
     */
    private void createDialog(){
        dialog = new EscapeDialog(Params.frame, "Weekly Job Status", false);

        // remove the report rows when the dialog closes
        dialog.addWindowListener(new WindowAdapter(){
            // Both events call the delete. A second call repeats the delete for the same ReportID,
            // which then matches no rows.
            public void windowClosing(WindowEvent e) {
                deleteReportData();
            }

            public void windowClosed(WindowEvent e) {
                deleteReportData();
            }
        });

        // As in the fitting dialog, a typed date without a month or year takes it from the current
        // date before it is committed.
        weekCommencing = new JDatePicker(){
            public void commitEdit() {
                // Fill in a missing month or year from the current date before committing

                if (!dateModel.isSet(Calendar.MONTH)){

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
        // Moves any chosen date back to its Monday and updates the week number to match.
        weekCommencing.addDateSelectionListener(new DateSelectionAdapter(){
            public void dateSelectionChanged(DateSelectionEvent e) {
                // a new date has been selected

                Calendar c = Calendar.getInstance();
                c.setTime(weekCommencing.getSelectedDate());
                c = getMonday(c);
                weekCommencing.setSelectedDate(c.getTime());
                weekNumber.setNumber(c.get(Calendar.WEEK_OF_YEAR));
            }
        });
        weekCommencing.setPreferredSize(new Dimension(110, 21));
        weekCommencing.setEditable(true);

        // Enter moves the picker to the Monday of the typed week, taking the year from the
        // picker's date or from the current date when the picker is empty.
        weekNumber.addKeyListener(new KeyAdapter(){
            public void keyTyped(KeyEvent ke) {
                if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
                    try {
                        weekNumber.setNumber(weekNumber.getText());
                    } catch (Exception ex) {
                    }


                    LightDateField dt = new LightDateField();
                    dt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
                    if (weekCommencing.getSelectedDateAsText().equals("")) {
                        try {
                            dt.setDate(Params.getCurrentDate());
                        } catch (Exception ex) {
                        }

                    }
                    else {
                        dt.setDate(weekCommencing.getSelectedDate());
                    }

                    // Week 1 entered in late December belongs to the following year
                    if (dt.getDate().get(Calendar.MONTH) == Calendar.DECEMBER && dt.getDate().get(Calendar.DAY_OF_MONTH) > 25 &&
                        weekNumber.getNumber() == 1) {
                        // Week 1 typed while the picker is in the last days of December is looked
                        // up in the next year.
                        Calendar c = getMonday(dt.getDate().get(Calendar.YEAR)+1, weekNumber.getNumber());
                        weekCommencing.setSelectedDate(c.getTime());
                    }
                    else{
                        Calendar c = getMonday(dt.getDate().get(Calendar.YEAR), weekNumber.getNumber());
                        weekCommencing.setSelectedDate(c.getTime());
                    }

                }
            }
        });



        print.setMnemonic('S');
        print.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae) {
                try {
                    previewReport();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(dialog, ex.getMessage(),
                            "Error", JOptionPane.ERROR_MESSAGE);
                }

            }
        });

        // Starts on the current week's Monday; if the current date cannot be read, the picker
        // stays empty.
        try {
            Calendar c = getMonday(Params.getCurrentDate());
            weekCommencing.setSelectedDate(c.getTime());
            weekNumber.setNumber(c.get(Calendar.WEEK_OF_YEAR));
        } catch (Exception ex2) {
        }

        JPanel weekCommencingPanel = new JPanel();
        weekCommencingPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        weekCommencingPanel.add(weekCommencing);
        weekCommencingPanel.add(new JLabel("    Week no.: "));
        weekCommencingPanel.add(weekNumber);
        weekCommencingPanel.add(new JLabel("    "));
        weekCommencingPanel.add(print);

        JPanel labelsPanel = new JPanel();
        labelsPanel.setLayout(new GridLayout(1,0,0,8));
        labelsPanel.add(new JLabel("Week commencing: "));

        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new GridLayout(1,0,0,2));
        fieldsPanel.add(weekCommencingPanel);

        JPanel detailPanel = new JPanel();
        detailPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        detailPanel.add(labelsPanel);
        detailPanel.add(fieldsPanel);
        detailPanel.setBorder(new EmptyBorder(10,10,10,10));

        dialog.getContentPane().add(detailPanel, BorderLayout.CENTER);
        dialog.pack();

        // The clamped size only positions the dialog at the centre of the screen and is not
        // applied to the dialog.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = dialog.getSize();
        if (dialogSize.height > screenSize.height) {
            dialogSize.height = screenSize.height / 2;
        }
        if (dialogSize.width > screenSize.width) {
            dialogSize.width = screenSize.width;
        }

        dialog.setLocation((screenSize.width - dialogSize.width) / 2,
                           (screenSize.height - dialogSize.height) / 2);
        dialog.setVisible(true);
    }

    /**
     * Steps back a day at a time to Monday and changes the passed Calendar in place; a Monday is
     * returned unchanged.
     */
    private Calendar getMonday(Calendar c) {

        // Step back to Monday
        while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            c.add(Calendar.DAY_OF_MONTH, -1);
        };
        return c;
    }

    /**
     * Unlike a clamped search, the loops here stop at week 1 or at the year's actual maximum week,
     * so an out-of-range number lands on the first or last week; e.g. 0 ends at week 1 and 99 at
     * the last week. The search starts from week 26 of the year.
     */
    private Calendar getMonday(int year, int weekNumber) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.WEEK_OF_YEAR, 26);

        if (c.get(Calendar.WEEK_OF_YEAR) > weekNumber) {
            while (c.get(Calendar.WEEK_OF_YEAR) > weekNumber && c.get(Calendar.WEEK_OF_YEAR) > 1) {
                c.add(Calendar.WEEK_OF_YEAR, -1);
            }
        }
        else if (c.get(Calendar.WEEK_OF_YEAR) < weekNumber) {
            while (c.get(Calendar.WEEK_OF_YEAR) < weekNumber &&
                   c.get(Calendar.WEEK_OF_YEAR) < c.getActualMaximum(Calendar.WEEK_OF_YEAR)) {
                c.add(Calendar.WEEK_OF_YEAR, 1);
            }
        }

        // Step back to Monday
        while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            c.add(Calendar.DAY_OF_MONTH, -1);
        };
        return c;
    }

    /**
     * The order of steps matters: the week is resolved first, then the old rows are deleted, a new
     * ID is taken, the rows are built under that ID, and only then is the report run with the same
     * ID.
     */
    private void previewReport() throws Exception{
        try {
            weekNumber.setNumber(weekNumber.getText());
        } catch (Exception ex) {
        }

        LightDateField dt = new LightDateField();
        dt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        if (weekCommencing.getSelectedDateAsText().equals("")) {
            try {
                dt.setDate(Params.getCurrentDate());
            } catch (Exception ex) {
            }

        }
        else {
            dt.setDate(weekCommencing.getSelectedDate());
        }

        // Week 1 entered in late December belongs to the following year
        if (dt.getDate().get(Calendar.MONTH) == Calendar.DECEMBER && dt.getDate().get(Calendar.DAY_OF_MONTH) > 25 &&
            weekNumber.getNumber() == 1) {
            Calendar c = getMonday(dt.getDate().get(Calendar.YEAR)+1, weekNumber.getNumber());
            weekCommencing.setSelectedDate(c.getTime());
        }
        else{
            Calendar c = getMonday(dt.getDate().get(Calendar.YEAR), weekNumber.getNumber());
            weekCommencing.setSelectedDate(c.getTime());
        }

        if (weekCommencing.getSelectedDateAsText().equals("")){
            weekCommencing.requestFocus();
            throw new Exception("Enter a week commencing date");
        }

        // replace the rows of the previous run (if any)
        deleteReportData();
        // The new ID keys every row of this run and is also passed to the report, so the report
        // reads only these rows.
        reportID = IDGenerator.getID("tblWeeklyJobStatusReport", "ReportID");
        // Any exception thrown here has already been rolled back and reaches the Print listener's
        // message box.
        float totalCreditNoteValue = getReportData();

        Params.crystalReport.runWeeklyJobStatusReport(weekCommencing.getSelectedDate(),
                reportID, totalCreditNoteValue, CrystalReport.PREVIEW_REPORT, "");
    }

    /**
     * Fills tblWeeklyJobStatusReport for the week: a "Fitting" row for each job
     * (not cancelled) with a room fitting date in the week, a "Rectify" row for each job with a
     * rectification appointment in the week and a "Dispute" row for each job in
     * customer dispute. Each row holds the job's first fitting date in the week
     * (else its last fitting date), the rectification date, and the amount still
     * owed at the end of the week: the job price less the payments and credit
     * notes made by then.
     * @return the total of the credit notes dated in the week
     */
    private float getReportData() throws Exception {
        // The week runs from the picked Monday to the Sunday six days later, e.g. Monday the 8th
        // gives Sunday the 14th. Date columns are compared with these two dates.
        // AppointmentDateTime is compared from 00:00:00 on the Monday to 23:59:59 on the Sunday,
        // so appointments at any time on the Sunday are included.
        Calendar from = Calendar.getInstance();
        from.setTime(weekCommencing.getSelectedDate());
        LightDateField weekStart = new LightDateField();
        weekStart.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        weekStart.setDate(from);
        Calendar to = (Calendar)from.clone();
        to.add(Calendar.DAY_OF_MONTH, 6);
        LightDateField weekEnd = new LightDateField();
        weekEnd.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        weekEnd.setDate(to);

        LightDateTimeField fromDatetime = new LightDateTimeField();
        fromDatetime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
        fromDatetime.setDateTime(weekStart.getText() + " 00:00:00");
        LightDateTimeField toDatetime = new LightDateTimeField();
        toDatetime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
        toDatetime.setDateTime(weekEnd.getText() + " 23:59:59");

        LightDateField fittingDate = new LightDateField();
        fittingDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        LightDateField rectificationDate = new LightDateField();
        rectificationDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

        float totalCreditNoteValue = 0f;
        // Numbers the rows 1, 2, 3 and so on across all three sections, so each row is unique
        // within the report.
        int ID = 0;
        // The rows are inserted one by one but committed together at the end; on any failure a
        // rollback is attempted and the original exception is rethrown.
        try {
            // jobs fitted in the week
            String query = " select tblJobRoom.JobID, MIN(tblJobRoom.FittingDate)" +
                           " from   tblJobRoom," +
                           "        tblJob" +
                           " where  tblJob.ID = tblJobRoom.JobID" +
                           " and    tblJob.Type not in (" + Job.type_CANCELLED_APPOINTMENT + "," + Job.type_CANCELLED_JOB + "," + Job.type_CANCELLED_RESERVATION + ")" +
                           " and    tblJobRoom.FittingDate between " + weekStart.getDBQueryDate() + " and " + weekEnd.getDBQueryDate() +
                           " group by tblJobRoom.JobID";
            // The outer loops read from db_statement2, while insertRow and getLastFittingDate
            // query through db_statement3 and insert through db_statement, so the inner work does
            // not run on the statement whose result set is still being read.
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement2", query);
            while (resultSet.next()) {
                long jobID = resultSet.getLong(1);
                // The fitting date is the job's earliest room fitting date inside the week. The
                // shared rectification field is cleared because its value carries over between
                // rows.
                fittingDate.setDate(resultSet.getDate(2));
                rectificationDate.setDate("");
                ID++;
                insertRow(ID, jobID, statusType_FITTING, fittingDate, rectificationDate, weekEnd);
            }
            resultSet.close();

            // jobs with a rectification in the week
            query = " select JobID, MIN(AppointmentDateTime)" +
                    " from   tblAppointment" +
                    " where  Type = " + Appointment.appointmentType_RECTIFICATION +
                    " and    AppointmentDateTime between " + fromDatetime.getDBQueryDateTime() +
                    "                            and " + toDatetime.getDBQueryDateTime() +
                    " group by JobID";
            resultSet = DatabaseManager.executeQuery("db_statement2", query);
            while (resultSet.next()) {
                long jobID = resultSet.getLong(1);
                // A rectification row gets the earliest rectification appointment in the week and
                // the job's latest fitting date of any date. A job can therefore appear both here
                // and among the fitting rows.
                rectificationDate.setDate(resultSet.getTimestamp(2));
                getLastFittingDate(jobID, fittingDate);
                ID++;
                insertRow(ID, jobID, statusType_RECTIFICATION, fittingDate, rectificationDate, weekEnd);
            }
            resultSet.close();

            // jobs in customer dispute
            query = " select ID" +
                    " from   tblJob" +
                    " where  Type = " + Job.type_CUSTOMER_DISPUTE;
            // This section is not limited to the week: every job currently in dispute gets a row
            // on each run.
            resultSet = DatabaseManager.executeQuery("db_statement2", query);
            while (resultSet.next()) {
                long jobID = resultSet.getLong(1);
                rectificationDate.setDate("");
                getLastFittingDate(jobID, fittingDate);
                ID++;
                insertRow(ID, jobID, statusType_DISPUTE, fittingDate, rectificationDate, weekEnd);
            }
            resultSet.close();

            // credit notes raised in the week
            query = " select SUM(CreditNoteAmount)" +
                    " from   tblJobInvoice" +
                    " where  CreditNoteDate between " + weekStart.getDBQueryDate() + " and " + weekEnd.getDBQueryDate();
            resultSet = DatabaseManager.executeQuery("db_statement2", query);
            // SUM over no rows gives SQL NULL, which getFloat returns as 0, so a week without
            // credit notes totals 0.
            if (resultSet.next()) {
                totalCreditNoteValue = resultSet.getFloat(1);
            }
            resultSet.close();

            DatabaseManager.commit("db");
        } catch (Exception ex) {
            try {
                DatabaseManager.rollback("db");
            } catch (Exception ex2) {
            }
            throw ex;
        }
        return totalCreditNoteValue;
    }

    /**
     * Sets the date field to the last fitting date of the job's rooms (blank if none).
     */
    private void getLastFittingDate(long jobID, LightDateField fittingDate) throws Exception {
        // The field is blanked first so the previous job's date does not carry over when no row
        // comes back.
        fittingDate.setDate("");
        String query = " select MAX(FittingDate)" +
                       " from   tblJobRoom" +
                       " where  JobID = " + jobID;
        ResultSet resultSet = DatabaseManager.executeQuery("db_statement3", query);
        if (resultSet.next()) {
            fittingDate.setDate(resultSet.getDate(1));
        }
        resultSet.close();
    }

    /**
     * Inserts a report row, with the amount the job still owes at the end of the week.
     */
    private void insertRow(int ID, long jobID, int statusTypeID, LightDateField fittingDate,
            LightDateField rectificationDate, LightDateField weekEnd) throws Exception {
        // Computes the amount owed at the end of the week as TotalPrice minus payments and credit
        // notes dated on or before the Sunday, rounded to 2 places. Each SUM that finds nothing
        // reads as 0 through getFloat, so a job with no payments counts as fully owed.
        float totalPrice = 0f;
        String query = " select TotalPrice" +
                       " from   tblJob" +
                       " where  ID = " + jobID;
        ResultSet resultSet = DatabaseManager.executeQuery("db_statement3", query);
        if (resultSet.next()) {
            totalPrice = resultSet.getFloat(1);
        }
        resultSet.close();

        float paidAmount = 0f;
        query = " select SUM(PaidAmount)" +
                " from   tblJobInvoicePayment" +
                " where  JobID = " + jobID +
                " and    PaidDate <= " + weekEnd.getDBQueryDate();
        resultSet = DatabaseManager.executeQuery("db_statement3", query);
        if (resultSet.next()) {
            paidAmount = resultSet.getFloat(1);
        }
        resultSet.close();

        float creditAmount = 0f;
        query = " select SUM(CreditNoteAmount)" +
                " from   tblJobInvoice" +
                " where  JobID = " + jobID +
                " and    CreditNoteDate <= " + weekEnd.getDBQueryDate();
        resultSet = DatabaseManager.executeQuery("db_statement3", query);
        if (resultSet.next()) {
            creditAmount = resultSet.getFloat(1);
        }
        resultSet.close();

        // For example, a price of 1200, payments of 500 and credit notes of 100 give an
        // outstanding amount of 600.
        float totalOutstanding = Params.round(totalPrice - paidAmount - creditAmount, 2);

        String saveStatement = " insert into tblWeeklyJobStatusReport" +
                               "   (ReportID," +
                               "    ID," +
                               "    JobID," +
                               "    StatusTypeID," +
                               "    StatusType," +
                               "    FittingDate," +
                               "    RectificationDate," +
                               "    TotalOutstanding) values (" +
                               reportID + "," +
                               ID + "," +
                               jobID + "," +
                               statusTypeID + "," +
                               "'" + statusTypes[statusTypeID] + "'," +
                               fittingDate.getDBDate() + "," +
                               rectificationDate.getDBDate() + "," +
                               totalOutstanding + ")";
        // The insert is not committed here; getReportData commits all rows together after the last
        // section.
        DatabaseManager.executeUpdate("db_statement", saveStatement);
    }

    /**
     * Deletes the report rows of the last run.
     */
    private void deleteReportData() {
        // Any failure is ignored, so the rows of a failed delete stay in the table. The delete is
        // committed at once, and in previewReport this happens before the new rows are built.
        if (reportID != 0) {
            try {
                String delete = " delete from tblWeeklyJobStatusReport" +
                                " where  ReportID = " + reportID;
                DatabaseManager.executeUpdate("db_statement", delete);
                DatabaseManager.commit("db");
            } catch (Exception ex) {
            }
        }
    }
}

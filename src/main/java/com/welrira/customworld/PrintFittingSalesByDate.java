/*
 * Builds a non-modal dialog where the user picks a date range and optionally a designer, then
 * fills tblFittingSalesByDateReport with one row per fitting half-day and previews the report
 * through the report runner held in Params. The constructor loads the designer list before the
 * dialog is built. Print runs previewReport: it checks the dates, deletes the rows of the previous
 * run, takes a new reportID and calls getReportData. getReportData expands each fitting
 * appointment into half-day slots with getAppointmentDates, which consults fitterOnHoliday, and
 * stores only slots inside the range. The rows, and the two out-of-range amounts kept in fields,
 * last until the next run or until the window closes.
 */
package com.welrira.customworld;

import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.EscapeDialog;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class PrintFittingSalesByDate
{
   /**
    * Range picked by the user; createDialog defaults it to the first and last day of the current
    * month.
    */
   private JDatePicker          fromDate;
   private JDatePicker          toDate;
   /**
    * Index 0 is a blank entry meaning all designers; each item's index matches designerIDs and
    * designerNames.
    */
   private JComboBox            designer = new JComboBox();
   private EscapeDialog         dialog;
   private JButton              print = new JButton("Print");
   /**
    * Key of the rows this dialog owns in tblFittingSalesByDateReport; 0 until the first preview,
    * so closing before any preview deletes ReportID 0.
    */
   private long                 reportID;
   /**
    * Net job price of in-range jobs whose room fitting date is before the from date; rebuilt by
    * each getReportData run and passed to the report negated.
    */
   private float                priorMonthFittingDateAmount = 0f;
   /**
    * Half-day prices of expanded slots that fall after the to date; rebuilt by each getReportData
    * run.
    */
   private float                nextMonthFittingDateAmount = 0f;
   /**
    * Parallel to the combo items, with element 0 holding ID 0 and a blank name for the
    * all-designers entry.
    */
   private Vector<Integer>      designerIDs = new Vector<Integer>();
   private Vector<String>       designerNames = new Vector<String>();

   /**
    * A failed designer load is only reported, and the dialog still opens with whatever the combo
    * holds, at least the blank entry; the dialog is non-modal, so the constructor returns once it
    * is shown.
    */
   public PrintFittingSalesByDate()
   {
      try
      {
         getDesigners();
      }
      catch (Exception ex)
      {
         JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }

      createDialog();
   }

   private void createDialog()
   {
      dialog = new EscapeDialog(Params.frame, "Fitting Sales By Date", false);

      // Both closing and closed delete this report's rows so they go whichever event fires; a
      // second delete simply matches nothing, and errors are ignored.
      dialog.addWindowListener(
         new WindowAdapter()
         {
            public void windowOpened(WindowEvent e)
            {
            }

            public void windowClosing(WindowEvent e)
            {
               try
               {
                  String delete =
                     " delete from tblFittingSalesByDateReport" +
                     " where  ReportID = " + reportID;
                  DatabaseManager.executeUpdate("db_statement", delete);
                  DatabaseManager.commit("db");
               }
               catch (Exception ex) {}
            }

            public void windowClosed(WindowEvent e)
            {
               try
               {
                  String delete =
                     " delete from tblFittingSalesByDateReport" +
                     " where  ReportID = " + reportID;
                  DatabaseManager.executeUpdate("db_statement", delete);
                  DatabaseManager.commit("db");
               }
               catch (Exception ex) {}
            }
         }
      );

      // Before the standard commit, a typed date that lacks a month or year takes it from
      // Params.getCurrentDate.
      fromDate = new JDatePicker()
      {
         public void commitEdit()
         {
            if (!dateModel.isSet(Calendar.MONTH))
            {
               try { dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH)); } catch (Exception ex) {}
            }
            if (!dateModel.isSet(Calendar.YEAR))
            {
               try { dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR)); } catch (Exception ex) {}
            }
            super.commitEdit();
         }
      };

      fromDate.setPreferredSize(new Dimension(110, 21));
      fromDate.setEditable(true);

      // Same completion of month and year as the from picker.
      toDate = new JDatePicker()
      {
         public void commitEdit()
         {
            if (!dateModel.isSet(Calendar.MONTH))
            {
               try { dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH)); } catch (Exception ex) {}
            }
            if (!dateModel.isSet(Calendar.YEAR))
            {
               try { dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR)); } catch (Exception ex) {}
            }
            super.commitEdit();
         }
      };

      toDate.setPreferredSize(new Dimension(110, 21));
      toDate.setEditable(true);

      designer.setEditable(false);
      designer.setBackground(Color.white);
      designer.setFont(designer.getFont().deriveFont(Font.PLAIN));

      print.setMnemonic('S');
      print.addActionListener(
         new ActionListener()
         {
            // Validation messages from previewReport arrive as exception messages and are shown
            // here over the dialog.
            public void actionPerformed(ActionEvent ae)
            {
               try
               {
                  previewReport();
               }
               catch (Exception ex)
               {
                  JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
               }
            }
         }
      );

      // From defaults to day 1 of the current month.
      Calendar from = Calendar.getInstance();
      from.set(Calendar.DAY_OF_MONTH, 1);
      fromDate.setSelectedDate(from.getTime());

      // Day 1 of this month, plus one month, minus one day gives the last day of this month; for
      // any day in February that is 1 Feb, then 1 Mar, then 28 or 29 Feb.
      Calendar to = Calendar.getInstance();
      to.set(Calendar.DAY_OF_MONTH, 1);
      to.add(Calendar.MONTH, 1);
      to.add(Calendar.DAY_OF_MONTH, -1);
      toDate.setSelectedDate(to.getTime());

      JPanel datePanel = new JPanel();
      datePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
      datePanel.add(fromDate);
      datePanel.add(new JLabel("    to: "));
      datePanel.add(toDate);
      datePanel.add(new JLabel("    "));
      datePanel.add(print);

      JPanel designerPanel = new JPanel();
      designerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
      designerPanel.add(designer);

      // The two-row grids sit side by side, so each label lines up with the field row of the same
      // index.
      JPanel labelsPanel = new JPanel();
      labelsPanel.setLayout(new GridLayout(2, 0, 0, 7));
      labelsPanel.add(new JLabel("Date from: "));
      labelsPanel.add(new JLabel("Designer: "));

      JPanel fieldsPanel = new JPanel();
      fieldsPanel.setLayout(new GridLayout(2, 0, 0, 3));
      fieldsPanel.add(datePanel);
      fieldsPanel.add(designerPanel);

      JPanel detailPanel = new JPanel();
      detailPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      detailPanel.add(labelsPanel);
      detailPanel.add(fieldsPanel);
      detailPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

      dialog.getContentPane().add(detailPanel, BorderLayout.CENTER);

      dialog.pack();

      // The clamped size is used only to centre the dialog; the dialog itself keeps its packed
      // size.
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension dialogSize = dialog.getSize();

      if (dialogSize.height > screenSize.height)
         dialogSize.height = screenSize.height / 2;

      if (dialogSize.width > screenSize.width)
         dialogSize.width = screenSize.width;

      dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);

      dialog.setVisible(true);
   }

   /**
    * Rebuilds the combo and both vectors together so indices stay aligned: a blank entry with ID 0
    * first, then employees of Department 1 ordered by forenames and surname; query errors are
    * rethrown to the constructor.
    */
   private void getDesigners()
      throws Exception
   {
      designer.removeAllItems();
      designerIDs.removeAllElements();
      designerNames.removeAllElements();

      designer.addItem("");
      designerIDs.addElement(new Integer(0));
      designerNames.addElement("");
      String query =
         " select ID,\t Forenames," +
         "        Surname" +
         " from\t tblEmployee" +
         " where  Department = 1" +
         " order by Forenames,Surname";
      try
      {
         ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
         while (resultSet.next())
         {
            int ID = resultSet.getInt(1);
            String forenames = resultSet.getString(2);
            String surname = resultSet.getString(3);

            if (forenames != null)
               forenames = forenames.trim();
            if (surname != null)
               surname = surname.trim();

            // The same formatted string goes into the combo and designerNames, which is what lets
            // getDesignerID map the selection back to an ID.
            String designerName = Params.formatName("", forenames, surname);

            designer.addItem(designerName);
            designerIDs.addElement(new Integer(ID));
            designerNames.addElement(designerName);
         }
         resultSet.close();
      }
      catch (Exception ex)
      {
         throw ex;
      }

      // set the width of the designer combo box

      int width = (int)designer.getPreferredSize().getWidth();
      if (width < 100)
         width = 100;

      // Width is at least 100 pixels; height is fixed at 20.
      designer.setPreferredSize(new Dimension(width, 20));
   }

   /**
    * Linear search by display name returning the ID at the first matching index; duplicate names
    * resolve to the first, and an unknown or blank name gives 0.
    */
   private int getDesignerID(String designerName)
   {
      int designerID = 0;
      for (int i = 0; i < designerNames.size(); i++)
      {
         if (designerName.equals(designerNames.elementAt(i)))
         {
            designerID = designerIDs.elementAt(i).intValue();
            break;
         }
      }
      return designerID;
   }

   private void previewReport()
      throws Exception
   {
      // Dates are checked by their text, so an empty picker puts focus on it and stops the run
      // with a message.
      if (fromDate.getSelectedDateAsText().equals(""))
      {
         fromDate.requestFocus();
         throw new Exception("Enter a from date");
      }
      if (toDate.getSelectedDateAsText().equals(""))
      {
         toDate.requestFocus();
         throw new Exception("Enter a to date");
      }

      // delete current report (if any)
      if (reportID != 0)
      {
         // The previous run's rows are removed before a new reportID replaces the old one, so only
         // one run's rows exist per dialog; delete failures are ignored.
         try
         {
            String delete =
               " delete from tblFittingSalesByDateReport" +
               " where  ReportID = " + reportID;
            DatabaseManager.executeUpdate("db_statement", delete);
            DatabaseManager.commit("db");
         }
         catch (Exception ex) {}
      }

      // generate next report ID
      reportID = IDGenerator.getID("tblFittingSalesByDateReport", "ReportID");

      // get the report data
      getReportData();

      // get the target daily average sales from the parameters
      float targetDailyAvgSales = 0f;
      // With no parameter row, the target stays 0.
      String query =
         " select TargetDailyAvgSales" +
         " from   tblParameters" +
         " where  ID = 1";
      try
      {
         ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
         if (resultSet.next())
         {
            targetDailyAvgSales = resultSet.getFloat(1);
         }
         resultSet.close();
      }
      catch (Exception ex)
      {
         throw ex;
      }

      // The designer is passed as its display text, blank for all; the prior-month amount is
      // negated while the next-month amount is passed as is.
      Params.crystalReport.runFittingSalesByDateReport(reportID, fromDate.getSelectedDate(), toDate.getSelectedDate(), (String)designer.getSelectedItem(), priorMonthFittingDateAmount * -1f, nextMonthFittingDateAmount, targetDailyAvgSales, CrystalReport.PREVIEW_REPORT, "");
   }

   /**
    * Inserts report rows under the current reportID and recomputes the two out-of-range amounts,
    * committing once at the end or rolling back on any error.
    */
   private void getReportData()
      throws Exception
   {
      // set up the date objects

      LightDateTimeField  fromDatetime = new LightDateTimeField();
      // The query start is midnight 14 days before the from date, so appointments that start up to
      // two weeks early and run into the range are found; the end is 23:59:59 of the to date.
      LightDateTimeField  toDatetime = new LightDateTimeField();

      fromDatetime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
      toDatetime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);

      Calendar from = Calendar.getInstance();
      from.setTime(fromDate.getSelectedDate());
      from.set(Calendar.HOUR_OF_DAY, 0);
      from.set(Calendar.MINUTE, 0);
      from.set(Calendar.SECOND, 0);
      from.set(Calendar.MILLISECOND, 0);
      from.add(Calendar.DAY_OF_MONTH, -14);

      Calendar to = Calendar.getInstance();
      to.setTime(toDate.getSelectedDate());
      to.set(Calendar.HOUR_OF_DAY, 23);
      to.set(Calendar.MINUTE, 59);
      to.set(Calendar.SECOND, 59);
      to.set(Calendar.MILLISECOND, 0);

      fromDatetime.setDateTime(from);
      toDatetime.setDateTime(to);

      // These fields are reused for every appointment row instead of being created per row.
      LightDateTimeField  appointmentDateTime = new LightDateTimeField();
      appointmentDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);

      LightDateField appointmentDate = new LightDateField();
      appointmentDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

      LightDateField fittingDate = new LightDateField();
      fittingDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

      LightDateField leavingDate = new LightDateField();
      leavingDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

      LightDateField currentJobDate = new LightDateField();
      currentJobDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

      // iterate through the fitting appointments between the dates

      int ID = 0;
      // Reset here so amounts from an earlier preview do not carry over.
      priorMonthFittingDateAmount = 0f;
      nextMonthFittingDateAmount = 0f;

      // get the VAT rate from the parameters

      float vatRate = 0f;
      // With no parameter row, VAT is 0 and gross prices are used unchanged.
      String query =
         " select VATRate" +
         " from   tblParameters" +
         " where  ID = 1";
      try
      {
         ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
         if (resultSet.next())
         {
            vatRate = resultSet.getFloat(1);
         }
         resultSet.close();
      }
      catch (Exception ex)
      {
         throw ex;
      }

      // Type 1 appointments only, ordered by start; the left join keeps appointments without a job
      // unless the designer filter below is added.
      query =
         " select tblAppointment.ID," +
         "        tblAppointment.AppointmentDateTime," +
         "        tblAppointment.Duration," +
         "        tblAppointment.IncludeSaturday," +
         "        tblAppointment.IncludeSunday," +
         "        tblJob.ID" +
         " from   tblAppointment left join tblJob on" +
         "     tblJob.ID = tblAppointment.JobID" +
         " where  tblAppointment.Type = 1" +
         " and    tblAppointment.AppointmentDateTime between " + fromDatetime.getDBQueryDateTime() +
         "                                           and " + toDatetime.getDBQueryDateTime();

      // Filtering only for index above 0 keeps the blank entry meaning all designers; this
      // condition on a tblJob column also drops appointments with no job.
      if (designer.getSelectedIndex() > 0)
         query = query + " and    tblJob.DesignerEmployeeID = " + getDesignerID((String)designer.getSelectedItem());

      query = query + " order by tblAppointment.AppointmentDateTime";

      // Each nesting level reads through its own statement name: db_statement2 for appointments,
      // db_statement3 for rooms and fitters, db_statement4 for durations and holidays, with
      // inserts on db_statement.
      try
      {
         ResultSet resultSet = DatabaseManager.executeQuery("db_statement2", query);
         while (resultSet.next())
         {
            long appointmentID = resultSet.getLong(1);

            appointmentDateTime.setDateTime(resultSet.getTimestamp(2));

            float appointmentDuration = resultSet.getFloat(3);
            String inclSaturday = resultSet.getString(4);
            String inclSunday = resultSet.getString(5);
            // A null job ID from the left join is read as 0.
            long jobID = resultSet.getLong(6);

            // get the job prices and fitting dates

            float totalJobPrice = 0f;
            float totalAppointmentDuration = 0f;
            // Cleared per appointment, then set to the latest in-range slot date.
            try { currentJobDate.setDate(""); } catch (Exception ex) {}

            // Rooms booked on this appointment with their gross price and fitting date.
            query =
               " select tblJobRoom.ID," +
               "        tblJobRoom.Price," +
               "        tblJobRoom.FittingDate" +
               " from   tblAppointmentJobRoom," +
               "        tblJobRoom" +
               " where  tblJobRoom.JobID = tblAppointmentJobRoom.JobID" +
               " and    tblJobRoom.ID = tblAppointmentJobRoom.RoomID" +
               " and    tblAppointmentJobRoom.AppointmentID = " + appointmentID;

            ResultSet resultSet2 = DatabaseManager.executeQuery("db_statement3", query);
            while (resultSet2.next())
            {
               int jobRoomID = resultSet2.getInt(1);
               float totalGrossJobPrice = resultSet2.getFloat(2);

               // Overwritten per room, so after the loop it holds the fitting date of the last
               // room returned.
               fittingDate.setDate(resultSet2.getDate(3));

               // adjust the job price for VAT

               float totalNetJobPrice = Params.round((100f / (100f + vatRate)) * totalGrossJobPrice, 2);

               // Gross to net: with VAT 20 and gross 120, 100 / 120 × 120 gives 100.00, rounded to
               // two places.
               totalJobPrice += totalNetJobPrice;

               // Sums the durations of every type 1 appointment for this job room, not only the
               // current one, so a room's price is spread over all its fitting time.
               String query3 =
                  " select SUM(tblAppointment.Duration)" +
                  " from   tblAppointment," +
                  "        tblAppointmentJobRoom" +
                  " where  tblAppointmentJobRoom.AppointmentID = tblAppointment.ID" +
                  " and    tblAppointment.Type = 1" +
                  " and    tblAppointmentJobRoom.JobID = " + jobID +
                  " and    tblAppointmentJobRoom.RoomID = " + jobRoomID;

               ResultSet resultSet3 = DatabaseManager.executeQuery("db_statement4", query3);
               if (resultSet3.next())
               {
                  float duration = resultSet3.getFloat(1);
                  totalAppointmentDuration += duration;
               }
               resultSet3.close();
            }
            resultSet2.close();

            // get saturday and sunday options

            boolean includeSaturday = false;
            // Only the exact value "T" enables a weekend day; null or anything else leaves it off.
            if ((inclSaturday != null) && inclSaturday.equals("T"))
               includeSaturday = true;

            boolean includeSunday = false;
            if ((inclSunday != null) && inclSunday.equals("T"))
               includeSunday = true;

            // set up the date and am/pm

            appointmentDate.setDate(appointmentDateTime.getDateTime());

            // The first slot's half of the day follows the appointment's start time.
            String appointmentAMPM = "";
            if (appointmentDateTime.getDateTime().get(Calendar.AM_PM) == Calendar.AM)
               appointmentAMPM = "AM";
            if (appointmentDateTime.getDateTime().get(Calendar.AM_PM) == Calendar.PM)
               appointmentAMPM = "PM";

            // divide the job price equally over each half day

            float jobHalfDayPrice = 0f;
            // Net 1000 over a total duration of 2 gives 500 per unit and 250 per half-day; with
            // zero duration the half-day price stays 0.
            if (totalAppointmentDuration > 0f)
               jobHalfDayPrice = (totalJobPrice / totalAppointmentDuration) / 2f;

            // get the array of fitters for this job

            Vector<Long> fitterIDs = new Vector<Long>();

            // Distinct fitters on this appointment's rooms; their holidays later block days in
            // getAppointmentDates.
            query =
               " select DISTINCT tblEmployee.ID," +
               "        tblEmployee.Forenames," +
               "        tblEmployee.Surname," +
               "        tblEmployee.LeavingDate" +
               " from   tblEmployee," +
               "        tblJobRoomFitter," +
               "        tblAppointmentJobRoom" +
               " where  tblEmployee.ID = tblJobRoomFitter.FitterEmployeeID" +
               " and    tblJobRoomFitter.JobID = tblAppointmentJobRoom.JobID" +
               " and    tblJobRoomFitter.RoomID = tblAppointmentJobRoom.RoomID" +
               " and    tblAppointmentJobRoom.AppointmentID = " + appointmentID;

            resultSet2 = DatabaseManager.executeQuery("db_statement3", query);

            while (resultSet2.next())
            {
               long employeeID = resultSet2.getLong(1);
               String forenames = resultSet2.getString(2);
               String surname = resultSet2.getString(3);
               leavingDate.setDate(resultSet2.getDate(4));

               // A fitter whose leaving date is before the appointment start is dropped, so their
               // holidays do not push dates out.
               boolean employeeHasLeft = false;
               if (!leavingDate.getText().equals(""))
               {
                   if (leavingDate.getDate().before(appointmentDateTime.getDateTime()))
                       employeeHasLeft = true;
               }

               if (!employeeHasLeft)
               {
                  fitterIDs.addElement(new Long(employeeID));
               }
            }
            resultSet2.close();

            // get the job fitting dates

            Vector<DiaryAppointmentDate> appointmentDates = getAppointmentDates(appointmentDateTime, appointmentAMPM, appointmentDuration, includeSaturday, includeSunday, fitterIDs);

            // Counts in-range slots; after the loop, the job price goes into
            // priorMonthFittingDateAmount only when this is above zero and the fitting date is set
            // and before the from date.
            int numFittingHalfDays = 0;

            for (int i = 0; i < appointmentDates.size(); i++)
            {
               DiaryAppointmentDate d = appointmentDates.elementAt(i);
               appointmentDate.setDate(d.getDate());
               // Slots before the from date are dropped silently; slots after the to date add
               // their half-day price to nextMonthFittingDateAmount; the rest become report rows.
               if (appointmentDate.getDate().getTime().before(fromDate.getSelectedDate()) ||
                   appointmentDate.getDate().getTime().after(toDate.getSelectedDate()))
               {
                  if (appointmentDate.getDate().getTime().after(toDate.getSelectedDate()))
                     nextMonthFittingDateAmount += jobHalfDayPrice;
               }
               else
               {
                  numFittingHalfDays++;
                  // Row IDs run from 1 across the whole report, not per job.
                  ID++;

                  // add a row to the report

                  String saveStatement =
                     " insert into tblFittingSalesByDateReport" +
                     "   (ReportID," +
                     "    ID," +
                     "    JobID," +
                     "    JobDate," +
                     "    AMPM," +
                     "    Price) values (" +
                     reportID + "," +
                     ID + "," +
                     jobID + "," +
                     appointmentDate.getDBDate() + "," +
                     "'" + d.getAMPM() + "'," +
                     jobHalfDayPrice + ")";

                  // One row per in-range half-day, each priced at jobHalfDayPrice.
                  DatabaseManager.executeUpdate("db_statement", saveStatement);

                  // keep the latest report date for this job
                  currentJobDate.setDate(appointmentDate.getText());
               }
            }

            // if any of the job dates are within the range and the fitting date is earlier
            // than the from date then add the job price to the prior month
            // fitting sales amount

            if ((numFittingHalfDays > 0) && !fittingDate.getText().equals("") && fittingDate.getDate().getTime().before(fromDate.getSelectedDate()))
               priorMonthFittingDateAmount += totalJobPrice;
         }
         resultSet.close();

         // All inserts of this run are committed together.
         DatabaseManager.commit("db");
      }
      catch (Exception e)
      {
         // roll back the updates
         try { DatabaseManager.rollback("db"); } catch (Exception ex) {}
         // Rollback failures are swallowed so the original error reaches previewReport and its
         // message is shown.
         throw e;
      }
   }

   /**
    * Expands a start date, half and duration into half-day slots: AM steps to PM on the same day,
    * PM steps to AM of the next allowed day. Duration 1.5 starting Friday PM with weekends off
    * gives Friday PM, Monday AM and Monday PM, provided no fitter is on holiday Monday. The start
    * slot is taken as given, without the weekend or holiday checks.
    */
   Vector<DiaryAppointmentDate> getAppointmentDates(LightDateTimeField appointmentDateTime, String appointmentAMPM, float appointmentDuration, boolean includeSaturday, boolean includeSunday, Vector<Long> fitterIDs)
      throws Exception
   {
      Vector<DiaryAppointmentDate> appointmentDates = new Vector<DiaryAppointmentDate>();

      LightDateField appointmentDate = new LightDateField();
      appointmentDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
      appointmentDate.setDate(appointmentDateTime.getDateTime());

      // Truncates to whole half-days: 1.2 gives 2 and 0.4 gives none.
      int numHalfDays = (int)(appointmentDuration / 0.5f);

      for (int i = 0; i < numHalfDays; i++)
      {
         appointmentDates.addElement(new DiaryAppointmentDate(appointmentDate.getText(), appointmentAMPM));

         if (appointmentAMPM.equals("AM"))
         {
            appointmentAMPM = "PM";
         }
         else
         {
            // Steps a copy forward a day at a time, skipping excluded Saturdays or Sundays and any
            // day on which a listed fitter is on holiday.
            Calendar c = (Calendar)appointmentDate.getDate().clone();
            c.add(Calendar.DATE, 1);

            // if we are working weekdays only then
            // skip weekends, and skip dates fitter is booked off

            while (((c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) && !includeSaturday) ||
                   ((c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) && !includeSunday) ||
                   fitterOnHoliday(c, fitterIDs))
               c.add(Calendar.DATE, 1);

            appointmentDate.setDate(c);
            appointmentAMPM = "AM";
         }
      }

      return appointmentDates;
   }

   /**
    * True when any listed fitter has a holiday whose FromDate to ToDate span includes the date,
    * both ends inclusive; an empty list gives false.
    */
   public boolean fitterOnHoliday(Calendar cal, Vector<Long> fitterIDs)
      throws Exception
   {
      boolean onHoliday = false;

      LightDateField date = new LightDateField();
      date.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
      date.setDate(cal);

      for (int f = 0; f < fitterIDs.size(); f++)
      {
         long fitterID = fitterIDs.elementAt(f).longValue();

         String query =
            " select 0" +
            " from   tblHoliday" +
            " where  EmployeeID = " + fitterID +
            " and    FromDate <= " + date.getDBQueryDate() +
            " and    ToDate >= " + date.getDBQueryDate();
         try
         {
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement4", query);
            if (resultSet.next())
            {
               onHoliday = true;
            }
            resultSet.close();
         }
         catch (Exception ex)
         {
            throw ex;
         }
      }

      return onHoliday;
   }

   /**
    * One expanded slot: the date as display text in Params.dateFormat, which getReportData feeds
    * back into a date field, and "AM" or "PM".
    */
   class DiaryAppointmentDate
   {
      private String      appointmentDate;
      private String      appointmentAMPM;

      DiaryAppointmentDate()
      {
      }

      DiaryAppointmentDate(String appointmentDate, String appointmentAMPM)
      {
         this.appointmentDate = appointmentDate;
         this.appointmentAMPM = appointmentAMPM;
      }

      public String getDate()
      {
         return appointmentDate;
      }

      public String getAMPM()
      {
         return appointmentAMPM;
      }
   }
}

/*
 * Shows a non-modal dialog with a date range that defaults to the current month. Print checks that
 * both dates are filled in. It then sums the TotalPriceExclVAT of jobs that have a sale date and
 * an address postcode and whose type-0 appointments fall in the range. That total and the two
 * picker dates go to the Crystal appointments-by-postcode report preview. The code only reads from
 * the database.
 */
package com.welrira.customworld;

import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.EscapeDialog;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class PrintAppointmentsByPostcode {

  private JDatePicker fromDate;
  private JDatePicker toDate;
  private EscapeDialog dialog;

  private JButton print = new JButton("Print");

  public PrintAppointmentsByPostcode() {
    createDialog();
  }

  private void createDialog() {
    dialog = new EscapeDialog(Params.frame, "Appointments By Postcode", false);

    fromDate =
        new JDatePicker() {
          // As in the other date pickers, a commit with only a day typed takes its month and year
          // from Params.getCurrentDate().
          public void commitEdit() {
            // Default a missing month and year to the current date
            if (!dateModel.isSet(Calendar.MONTH)) {
              try {
                dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
              } catch (Exception e) {
              }
            }
            if (!dateModel.isSet(Calendar.YEAR)) {
              try {
                dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
              } catch (Exception e) {
              }
            }
            super.commitEdit();
          }
        };
    fromDate.setPreferredSize(new Dimension(110, 21));
    fromDate.setEditable(true);

    toDate =
        new JDatePicker() {
          public void commitEdit() {
            // Default a missing month and year to the current date
            if (!dateModel.isSet(Calendar.MONTH)) {
              try {
                dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
              } catch (Exception e) {
              }
            }
            if (!dateModel.isSet(Calendar.YEAR)) {
              try {
                dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
              } catch (Exception e) {
              }
            }
            super.commitEdit();
          }
        };
    toDate.setPreferredSize(new Dimension(110, 21));
    toDate.setEditable(true);

    print.setMnemonic('S');
    print.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent ae) {
            try {
              previewReport();
            } catch (Exception ex) {
              JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
          }
        });

    // Sets the default range to the first and last day of the current month. Going to the 1st,
    // adding one month and subtracting one day lands on the last day, for example the 28th in a
    // February outside a leap year.
    Calendar from = Calendar.getInstance();
    from.set(Calendar.DATE, 1);
    fromDate.setSelectedDate(from.getTime());
    Calendar to = Calendar.getInstance();
    to.set(Calendar.DATE, 1);
    to.add(Calendar.MONTH, 1);
    to.add(Calendar.DATE, -1);
    toDate.setSelectedDate(to.getTime());

    JPanel datePanel = new JPanel();
    datePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
    datePanel.add(fromDate);
    datePanel.add(new JLabel("    to: "));
    datePanel.add(toDate);
    datePanel.add(new JLabel("    "));
    datePanel.add(print);

    JPanel labelsPanel = new JPanel();
    labelsPanel.setLayout(new GridLayout(1, 0, 0, 7));
    labelsPanel.add(new JLabel("Date from: "));

    JPanel fieldsPanel = new JPanel();
    fieldsPanel.setLayout(new GridLayout(1, 0, 0, 3));
    fieldsPanel.add(datePanel);

    JPanel detailPanel = new JPanel();
    detailPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    detailPanel.add(labelsPanel);
    detailPanel.add(fieldsPanel);
    detailPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

    dialog.getContentPane().add(detailPanel, BorderLayout.CENTER);

    dialog.pack();

    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension dialogSize = dialog.getSize();
    if (dialogSize.height > screenSize.height) {
      dialogSize.height = screenSize.height / 2;
    }
    if (dialogSize.width > screenSize.width) {
      dialogSize.width = screenSize.width;
    }
    dialog.setLocation(
        (screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
    dialog.setVisible(true);
  }

  private void previewReport() throws Exception {
    // Empty picker text counts as a missing date. Focus moves to that picker, and the thrown
    // message is shown by the Print handler.
    if (fromDate.getSelectedDateAsText().equals("")) {
      fromDate.requestFocus();
      throw new Exception("Enter a from date");
    }
    if (toDate.getSelectedDateAsText().equals("")) {
      toDate.requestFocus();
      throw new Exception("Enter a to date");
    }

    float totalValueSold = 0;

    LightDateTimeField fromDt = new LightDateTimeField();
    LightDateTimeField toDt = new LightDateTimeField();

    fromDt.setDisplayFormat(
            Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
    toDt.setDisplayFormat(
            Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
    // Widens the dates to whole days, 00:00:00 to 23:59:59, so BETWEEN includes appointments at
    // any time on the last day.
    fromDt.setDateTime(fromDate.getSelectedDateAsText() + " 00:00:00");
    toDt.setDateTime(toDate.getSelectedDateAsText() + " 23:59:59");

    // The joins are left joins, but the WHERE tests on SaleDate and Postcode drop any appointment
    // with no job or no address. A job with several matching appointments adds its price once for
    // each of them.
    String query =
        " select SUM("
            + "tblJob"
            + "."
            + "TotalPriceExclVAT"
            + ") from\t (tblAppointment left join "
            + "tblJob"
            + " on     "
            + "tblJob"
            + "."
            + "ID"
            + " = "
            + "tblAppointment"
            + "."
            + "JobID"
            + ") left join "
            + "tblAddress"
            + " on     "
            + "tblAddress"
            + "."
            + "ID"
            + " = "
            + "tblJob"
            + "."
            + "AddressID"
            + " where  "
            + "tblAppointment"
            + "."
            + "Type"
            + " = "
            + "0"
            + " and    "
            + "tblJob"
            + "."
            + "SaleDate"
            + " is not null and    "
            + "tblAddress"
            + "."
            + "Postcode"
            + " is not null and    "
            + "tblAppointment"
            + "."
            + "AppointmentDateTime"
            + " between "
            + fromDt.getDBQueryDateTime()
            + " and "
            + toDt.getDBQueryDateTime();

    try {
      ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
      if (resultSet.next()) {
        // SUM over no matching rows is SQL NULL, which getFloat reads as 0, so an empty range
        // previews with a total of 0.
        totalValueSold = resultSet.getFloat(1);
      }
      resultSet.close();
    } catch (Exception ex) {
      throw ex;
    }
    // The report gets the picker dates, not the widened date-times, along with the total boxed as
    // a Float.
    Params.crystalReport.runAppointmentsByPostcodeReport(
            fromDate.getSelectedDate(), toDate.getSelectedDate(), new Float(totalValueSold), CrystalReport.PREVIEW_REPORT, "");
  }
}

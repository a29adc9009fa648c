/*
 * Shows a non-modal dialog with a date range that defaults to the current month and a postcode
 * list filled when the window opens. Print checks both dates, then sums TotalPriceExclVAT for sold
 * jobs on type-0 appointments in the range that have a nonzero AppointmentSourceID. The sum can be
 * limited to one postcode outward part. The total, the dates and the selected postcode go to the
 * Crystal appointments-by-source report preview. The list entries come from getPostcodes, and
 * previewReport rebuilds the same postcode match in SQL.
 */
package com.welrira.customworld;

import com.welrira.textfields.AutoCompleteComboBox;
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
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class PrintAppointmentsBySource {

  private JDatePicker fromDate;
  private JDatePicker toDate;
  /**
   * Starts empty and is filled by getPostcodes. Index 0 is always the blank entry, which
   * previewReport treats as no postcode filter.
   */
  private AutoCompleteComboBox postcode = new AutoCompleteComboBox(new Vector<>());
  private EscapeDialog dialog;

  private JButton print = new JButton("Print");

  public PrintAppointmentsBySource() {
    createDialog();
  }

  private void createDialog() {
    dialog = new EscapeDialog(Params.frame, "Appointments By Source", false);

    dialog.addWindowListener(
        new WindowAdapter() {
          // The list loads after the dialog is shown, so a query error appears as a message over
          // the already open dialog.
          public void windowOpened(WindowEvent e) {
            try {
              getPostcodes();
            } catch (Exception ex) {
              JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
          }
        });

    fromDate =
        new JDatePicker() {
          // A commit with only a day typed takes its month and year from Params.getCurrentDate().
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

    postcode.setEditable(true);
    postcode.setBackground(Color.white);
    postcode.setFont(postcode.getFont().deriveFont(Font.PLAIN));
    postcode.setStrict(true);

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

    // Sets the default range to the 1st of the current month through the 1st of next month minus
    // one day, which is the last day of this month.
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

    JPanel postcodePanel = new JPanel();
    postcodePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
    postcodePanel.add(postcode);

    JPanel labelsPanel = new JPanel();
    labelsPanel.setLayout(new GridLayout(2, 0, 0, 7));
    labelsPanel.add(new JLabel("Date from: "));
    labelsPanel.add(new JLabel("Postcode: "));

    JPanel fieldsPanel = new JPanel();
    fieldsPanel.setLayout(new GridLayout(2, 0, 0, 3));
    fieldsPanel.add(datePanel);
    fieldsPanel.add(postcodePanel);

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

  private void getPostcodes() throws Exception {
    // The blank first entry gives the combo a no-filter choice at index 0.
    Vector<String> postcodes = new Vector<>();
    postcodes.addElement("");
    // Uses the same joins and conditions as the by-postcode total but has no date limit. The list
    // therefore covers postcodes from every date, not only the chosen range.
    String query =
        " select DISTINCT "
            + "tblAddress"
            + "."
            + "Postcode"
            + " from\t (tblAppointment left join "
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
            + " is not null";
    try {
      ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
      while (resultSet.next()) {
        String postcode = resultSet.getString(1);
        if (postcode != null) {
          // Keep only the outward part of the postcode
          postcode = postcode.trim();
          int idx = postcode.indexOf(" ");
          if (idx >= 0) {
            postcode = postcode.substring(0, idx);
          }
          // DISTINCT in SQL applies to whole postcodes, so this check removes duplicates after
          // cutting; "AB1 2CD" and "AB1 3EF" give a single "AB1" entry.
          if (postcodes.indexOf(postcode) < 0) {
            postcodes.addElement(postcode);
          }
        }
      }
      resultSet.close();
    } catch (Exception ex) {
      throw ex;
    }
    postcode.setDataList(postcodes);
    // Keeps the combo at least 100 pixels wide, whatever its entries, with a fixed height of 20.
    int width = (int) postcode.getPreferredSize().getWidth();
    if (width < 100) {
      width = 100;
    }
    postcode.setPreferredSize(new Dimension(width, 20));
  }

  private void previewReport() throws Exception {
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
    fromDt.setDateTime(fromDate.getSelectedDateAsText() + " 00:00:00");
    toDt.setDateTime(toDate.getSelectedDateAsText() + " 23:59:59");

    // Unlike the by-postcode total, this query also joins the source table and requires a nonzero
    // AppointmentSourceID. It has no postcode-not-null test, so without a filter, jobs with no
    // address are included too.
    String query =
        " select SUM("
            + "tblJob"
            + "."
            + "TotalPriceExclVAT"
            + ") from\t ((tblAppointment left join "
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
            + ") left join "
            + "tblAppointmentSource"
            + " on     "
            + "tblAppointmentSource"
            + "."
            + "ID"
            + " = "
            + "tblAppointment"
            + "."
            + "AppointmentSourceID"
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
            + "tblAppointment"
            + "."
            + "AppointmentSourceID"
            + " <> "
            + "0"
            + " and    "
            + "tblAppointment"
            + "."
            + "AppointmentDateTime"
            + " between "
            + fromDt.getDBQueryDateTime()
            + " and "
            + toDt.getDBQueryDateTime();
    // Index 0 means the blank entry, so no filter is added. Otherwise "AB1" produces Postcode like
    // 'AB1 %' or Postcode = 'AB1'. The space before % stops "AB12 3CD" from matching, and single
    // quotes are doubled to stay inside the SQL literal.
    if (postcode.getSelectedIndex() > 0) {
      query +=
          " and    ("
              + "tblAddress"
              + "."
              + "Postcode"
              + " like '"
              + ((String) postcode.getSelectedItem()).replace("'", "''")
              + " %' or "
              + "tblAddress"
              + "."
              + "Postcode"
              + " = '"
              + ((String) postcode.getSelectedItem()).replace("'", "''")
              + "')";
    }
    try {
      ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
      if (resultSet.next()) {
        // An empty SUM is read as 0 by getFloat.
        totalValueSold = resultSet.getFloat(1);
      }
      resultSet.close();
    } catch (Exception ex) {
      throw ex;
    }
    // When no postcode is chosen, the report receives the blank entry as its postcode text.
    Params.crystalReport.runAppointmentsBySourceReport(fromDate.getSelectedDate(),
            toDate.getSelectedDate(), (String) postcode.getSelectedItem(), new Float(totalValueSold), CrystalReport.PREVIEW_REPORT, "");
  }
}

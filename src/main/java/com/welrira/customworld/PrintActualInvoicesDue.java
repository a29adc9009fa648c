/*
 * Shows a non-modal dialog where the user picks an effective date and presses Print to preview an
 * invoices-due report. Each print computes what is still owed on every invoice of a job with Type
 * 5 that is due by that date. It stores each positive balance as a row in tblInvoicesDueReport
 * under a newly generated reportID, then previews the Crystal report keyed on that ID. The field
 * reportID links these steps. Before generating a new ID, a print deletes the rows of the previous
 * print, and closing the dialog deletes the rows of the last print.
 */
package com.welrira.customworld;

import com.welrira.textfields.LightDateField;
import com.welrira.utils.EscapeDialog;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.ResultSet;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class PrintActualInvoicesDue {

  private JDatePicker effectiveDate;
  private EscapeDialog dialog;
  private JButton print = new JButton("Print");
  /**
   * ID under which this dialog last wrote report rows; it stays 0 until the first print, so
   * closing before any print runs a delete for ReportID 0.
   */
  private long reportID;

  /**
   * The dialog is non-modal, so the constructor returns while the dialog stays open.
   */
  public PrintActualInvoicesDue() {
    createDialog();
  }

  private void createDialog() {
    dialog = new EscapeDialog(Params.frame, "Actual Invoices Due", false);

    dialog.addWindowListener(
        new WindowAdapter() {
          public void windowOpened(WindowEvent e) {
          }

          // Both the closing and the closed events delete this dialog's report rows; if both fire,
          // the second delete just matches no rows. Failures are swallowed so a database error
          // does not stop the window from closing.
          public void windowClosing(WindowEvent e) {
            try {
              String delete =
                  " delete from "
                      + "tblInvoicesDueReport"
                      + " where  "
                      + "ReportID"
                      + " = "
                      + reportID;
              DatabaseManager.executeUpdate("db_statement", delete);
              DatabaseManager.commit("db");
            } catch (Exception ex) {
            }
          }

          public void windowClosed(WindowEvent e) {
            try {
              String delete =
                  " delete from "
                      + "tblInvoicesDueReport"
                      + " where  "
                      + "ReportID"
                      + " = "
                      + reportID;
              DatabaseManager.executeUpdate("db_statement", delete);
              DatabaseManager.commit("db");
            } catch (Exception ex) {
            }
          }
        });

    effectiveDate =
        new JDatePicker() {
          // The month and year are filled in before the picker parses, so typing only a day such
          // as 14 commits the 14th of the month and year taken from Params.getCurrentDate(). If
          // reading that date fails, the part stays unset and the superclass decides the outcome.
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
    effectiveDate.setPreferredSize(new Dimension(110, 21));
    effectiveDate.setEditable(true);

    print.setMnemonic('S');
    print.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent ae) {
            try {
              previewReport();
            } catch (Exception ex) {
              // Any exception from previewReport, including one rethrown after a rollback, reaches
              // the user only as this message box.
              JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
          }
        });

    JPanel datePanel = new JPanel();
    datePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
    datePanel.add(effectiveDate);
    datePanel.add(new JLabel("    "));
    datePanel.add(print);

    JPanel labelsPanel = new JPanel();
    labelsPanel.setLayout(new GridLayout(1, 0, 0, 7));
    labelsPanel.add(new JLabel("Effective date: "));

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

    // The size is clamped to the screen only to compute the top-left corner; the dialog itself is
    // not resized. For example, a 1920x1080 screen and a 400x80 dialog give a location of (760,
    // 500).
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
    // A nonzero reportID means an earlier print left rows behind, so they are removed before a new
    // ID is taken. As a result, this dialog keeps at most one report's rows; a failed delete is
    // ignored.
    if (reportID != 0) {
      try {
        String delete =
            " delete from "
                + "tblInvoicesDueReport"
                + " where  "
                + "ReportID"
                + " = "
                + reportID;
        DatabaseManager.executeUpdate("db_statement", delete);
        DatabaseManager.commit("db");
      } catch (Exception ex) {
      }
    }

    reportID = IDGenerator.getID("tblInvoicesDueReport", "ReportID");
    // This local field shadows the picker field, which is reached as this.effectiveDate. It
    // formats the chosen date into the literal that getDBQueryDate() embeds in both SQL strings.
    LightDateField effectiveDate = new LightDateField();
    effectiveDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
    effectiveDate.setDate(this.effectiveDate.getSelectedDate());
    // A single date field is reused for every row to hold that invoice's credit note date.
    LightDateField creditNoteDate = new LightDateField();
    creditNoteDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

    // Numbers the inserted rows 1, 2, 3 and so on within this report; skipped invoices use no
    // number.
    int ID = 0;
    // Selects each invoice whose DueDate is on or before the effective date, restricted through
    // the join to jobs with Type 5.
    String query =
        " select "
            + "tblJobInvoice"
            + "."
            + "JobID"
            + ",        "
            + "tblJobInvoice"
            + "."
            + "ID"
            + ",        "
            + "tblJobInvoice"
            + "."
            + "InvoiceAmount"
            + ",        "
            + "tblJobInvoice"
            + "."
            + "CreditNoteDate"
            + ",        "
            + "tblJobInvoice"
            + "."
            + "CreditNoteAmount"
            + " from   "
            + "tblJobInvoice"
            + ",        "
            + "tblJob"
            + " where  "
            + "tblJobInvoice"
            + "."
            + "JobID"
            + " = "
            + "tblJob"
            + "."
            + "ID"
            + " and    "
            + "tblJobInvoice"
            + "."
            + "DueDate"
            + " <= "
            + effectiveDate.getDBQueryDate()
            + " and    "
            + "tblJob"
            + "."
            + "Type"
            + " = "
            + 5;

    try {
      // The outer query, the payment sums and the inserts use different statement names. This lets
      // the outer result set stay open on its own statement while the other calls run.
      ResultSet resultSet = DatabaseManager.executeQuery("db_statement2", query);
      while (resultSet.next()) {
        long jobID = resultSet.getLong(1);
        int invoiceID = resultSet.getInt(2);
        float invoiceAmount = resultSet.getFloat(3);
        creditNoteDate.setDate(resultSet.getDate(4));
        float creditNoteAmount = resultSet.getFloat(5);
        float paidAmount = 0;
        float creditAmount = 0;
        // Sums only the payments made on or before the effective date, so a later payment does not
        // reduce the balance shown.
        String query2 =
            " select SUM("
                + "PaidAmount"
                + ") from   "
                + "tblJobInvoicePayment"
                + " where  "
                + "JobID"
                + " = "
                + jobID
                + " and    "
                + "InvoiceID"
                + " = "
                + invoiceID
                + " and    "
                + "PaidDate"
                + " <= "
                + effectiveDate.getDBQueryDate();
        ResultSet resultSet2 = DatabaseManager.executeQuery("db_statement3", query2);
        if (resultSet2.next()) {
          // SUM gives SQL NULL when an invoice has no payments, and JDBC getFloat reads NULL as 0,
          // so paidAmount stays 0.
          paidAmount = resultSet2.getFloat(1);
        }
        resultSet2.close();
        // The credit note counts only when a date is present and that date is not after the
        // effective date. Empty text is treated as no credit note.
        if (!creditNoteDate.getText().equals("") && !creditNoteDate.getDate().after(effectiveDate.getDate())) {
          creditAmount = creditNoteAmount;
        }
        // Rounds the balance to whole cents. For example, an invoice of 50.00 with 49.996 paid
        // gives about 0.4 cents, which rounds to 0.0, so the test below skips the invoice.
        float amountDue = Math.round((invoiceAmount - paidAmount - creditAmount) * 100) / 100f;
        // Fully paid, over-credited or overpaid invoices give zero or negative balances and are
        // left out of the report.
        if (amountDue > 0) {
          ID++;
          String saveStatement =
              " insert into tblInvoicesDueReport (ReportID,  ID,  JobID,  InvoiceID,  AmountDue) values ("
                  + reportID
                  + ","
                  + ID
                  + ","
                  + jobID
                  + ","
                  + invoiceID
                  + ","
                  + amountDue
                  + ")";
          DatabaseManager.executeUpdate("db_statement", saveStatement);
        }
      }
      resultSet.close();
      // All inserts are committed together. On any failure they are rolled back and the exception
      // is rethrown so the Print handler can show it, and the preview is not run.
      DatabaseManager.commit("db");
    } catch (Exception ex) {
      try {
        DatabaseManager.rollback("db");
      } catch (Exception ex2) {
      }
      throw ex;
    }
    // The report receives the picker's selected date and the ID under which the rows were just
    // stored.
    Params.crystalReport.runActualInvoicesDueReport(
            this.effectiveDate.getSelectedDate(), reportID, CrystalReport.PREVIEW_REPORT, "");
  }
}

/*
 * Shows a progress dialog that uploads each customer with no QuickFile client ID to QuickFile and
 * saves the IDs that come back. The constructor builds and shows the dialog. Start launches
 * UploadCustomersThread, which first counts the matching rows in init and then walks them in
 * uploadCustomers. For each row it calls QuickFile.createCustomer, writes the IDs back, commits
 * and updates the progress bar. The worker writes the outer fields numberOfRecords and
 * recordCount, and setProgress reads them. Cancel and window closing only clear a flag that the
 * loop checks after each row.
 */
package com.welrira.customworld;

import com.welrira.utils.EscapeDialog;
import com.welrira.utils.StringManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.ResultSet;
import java.text.NumberFormat;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

public class UploadCustomersToQuickFile
{
  /**
   * Filled by init from the count query and used as the denominator in setProgress; init throws
   * when it is 0, so setProgress never divides by zero.
   */
  private int             numberOfRecords = 0;
  /**
   * Rows processed so far; it is incremented only after the cancel check, so a row uploaded just
   * before cancelling is not counted.
   */
  private int             recordCount     = 0;
  private EscapeDialog    dialog;
  private JProgressBar    progressBar;
  private JLabel          progressLabel;
  private JButton         start           = new JButton("Start");
  private JButton         cancel          = new JButton("Cancel");

  /**
   * Stays null until Start is pressed, which is why the window listeners test for null; Cancel is
   * enabled only after this is set, so its listener does not test.
   */
  private UploadCustomersThread uploadCustomersThread = null;


  public UploadCustomersToQuickFile()
  {
    createDialog();
  }


  private void createDialog()
  {
    dialog = new EscapeDialog(Params.frame, "Upload Customers To Quick File", true);

    dialog.addWindowListener(new WindowAdapter()
    {
      public void windowOpened(WindowEvent e)
      {
      }

      // Closing and closed both call cancel; cancel only clears a flag, so repeated calls are
      // harmless and the current row still finishes.
      public void windowClosing(WindowEvent e)
      {
        if (uploadCustomersThread != null)
          uploadCustomersThread.cancel();
      }

      public void windowClosed(WindowEvent e)
      {
        if (uploadCustomersThread != null)
          uploadCustomersThread.cancel();
      }
    });

    // Orientation 0 is SwingConstants.HORIZONTAL; the 0 to 100 range matches the whole-number
    // percentage computed in setProgress.
    progressBar = new JProgressBar(0, 0, 100);
    progressBar.setPreferredSize(new Dimension(400,25));
    progressBar.setStringPainted(true);

    progressLabel = new JLabel(" ");
    progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
    progressLabel.setForeground(Color.black);

    start.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        try
        {
          // Buttons are switched before the thread starts so a second click cannot launch a second
          // worker.
          start.setEnabled(false);
          cancel.setEnabled(true);

          // A new thread is built on every Start because a Thread object cannot be started twice.
          uploadCustomersThread = new UploadCustomersThread();
          uploadCustomersThread.start();
        }
        catch (Exception ex)
        {
          start.setEnabled(true);
          cancel.setEnabled(false);

          JOptionPane.showMessageDialog(Params.frame,
                                        ex.getMessage(),
                                        "Error",
                                        JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    cancel.setEnabled(false);
    cancel.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        // Only requests a stop; the worker finishes its current row before leaving the loop.
        uploadCustomersThread.cancel();
      }
    });

    JPanel progressPanel = new JPanel();
    progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,5));
    progressPanel.add(progressBar);

    JPanel labelPanel = new JPanel();
    labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    labelPanel.add(progressLabel);

    Box detailBox  = Box.createVerticalBox();
    Box progressBox = Box.createHorizontalBox();
    Box labelBox = Box.createHorizontalBox();

    progressBox.add(progressPanel);
    labelBox.add(labelPanel);

    detailBox.add(Box.createVerticalStrut(10));
    detailBox.add(progressBox);
    detailBox.add(Box.createVerticalStrut(10));
    detailBox.add(labelBox);
    detailBox.setBorder(new EmptyBorder(5,5,0,5));

    JPanel controlPanel = new JPanel();
    // Two rows and any number of columns stack Start above Cancel.
    controlPanel.setLayout(new GridLayout(2,0,0,10));
    controlPanel.add(start);
    controlPanel.add(cancel);
    controlPanel.setBorder(new EmptyBorder(10,0,10,5));

    dialog.getContentPane().add(detailBox,"Center");
    dialog.getContentPane().add(controlPanel,"East");
    dialog.pack();

    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension dialogSize = dialog.getSize();

    // The clipped size is used only to compute the centred position; the dialog's real size is not
    // changed. For example, an oversized height on an 800 pixel screen is treated as 400.
    if (dialogSize.height > screenSize.height)
      dialogSize.height = screenSize.height / 2;

    if (dialogSize.width > screenSize.width)
      dialogSize.width = screenSize.width;

    dialog.setLocation((screenSize.width - dialogSize.width) / 2,
                       (screenSize.height - dialogSize.height) / 2);

    dialog.setVisible(true);
  }


  /**
   * Called by the worker after each row. For example, 3 of 8 records gives 0.375 × 100 = 37.5,
   * which rounds to 38 and shows "38%".
   */
  private void setProgress()
  {
    Double progressPct = new Double(Math.round(((double) recordCount/numberOfRecords) * 100));
    int    progress    = progressPct.intValue();

    progressBar.setValue(progress);
    progressBar.setString(progress + "%");

    NumberFormat numberFormat = NumberFormat.getInstance();
    progressLabel.setText("    " + numberFormat.format(recordCount) + " records uploaded [out of " + numberFormat.format(numberOfRecords) + "]");
  }


  /**
   * Runs the message on the event queue because it is called from the worker thread.
   */
  private void exportComplete(final int uploadedCustomers)
  {
    EventQueue.invokeLater(new Runnable()
    {
      public void run()
      {
        JOptionPane.showMessageDialog(Params.frame,
                                      uploadedCustomers + " Customers uploaded",
                                      "Customers Uploaded",
                                      JOptionPane.INFORMATION_MESSAGE);
      }
    });
  }


  /**
   * Called from the worker, so the error dialog is queued onto the event thread rather than shown
   * directly.
   */
  public void threadException(final String exceptionMessage, final String exceptionTitle)
  {
    EventQueue.invokeLater(new Runnable()
    {
      public void run()
      {
        javax.swing.JOptionPane.showMessageDialog(Params.frame,
                                                  exceptionMessage,
                                                  exceptionTitle,
                                                  javax.swing.JOptionPane.ERROR_MESSAGE);
      }
    });
  }


  class UploadCustomersThread extends Thread
  {
    /**
     * Set to false by cancel from other threads and read by the worker after each row.
     */
    private boolean keepRunning     = true;
    private int     uploadedCustomers;

    public UploadCustomersThread()
    {
      this.uploadedCustomers = 0;
    }

    /**
     * init must run first: it sets numberOfRecords for the progress display and aborts when there
     * is nothing to upload. After a normal finish, dispose fires windowClosed, which calls cancel,
     * but by then the loop and the completion message are already done.
     */
    public void run()
    {
      try
      {
        init();

        uploadCustomers();

        dialog.dispose();
      }
      catch (Exception e)
      {
        // On failure the dialog stays open and Start is re-enabled so the user can retry.
        start.setEnabled(true);
        cancel.setEnabled(false);

        threadException(e.getMessage(), "Error");
      }
    }

    public void cancel()
    {
      this.keepRunning = false;
    }

    private void init() throws Exception
    {
      String countQuery;

      // Uses the same from and where clauses as the row query, so the count matches the rows the
      // loop will visit: customers whose QuickFileClientID is null or empty.
      countQuery = " select count(*)" +
                   " from   tblCustomer" +
                   " left join tblAddress" +
                   " on     tblAddress.ID = tblCustomer.AddressID" +
                   " where  (tblCustomer.QuickFileClientID is null or tblCustomer.QuickFileClientID = '')";

      try
      {
        ResultSet resultSet = DatabaseManager.executeQuery("db_statement", countQuery);

        if (resultSet.next())
          numberOfRecords = resultSet.getInt(1);

        resultSet.close();
      }
      catch (Exception ex)
      {
        throw ex;
      }

      // This message reaches the user through the catch in run, which also re-enables Start.
      if (numberOfRecords == 0)
        throw new Exception("No matching records found");
    }

    private void uploadCustomers() throws Exception
    {
      // Kept outside the try, but it is only assigned inside the loop.
      String saveStatement = "";

      try
      {
        String query = " select tblCustomer.ID," +
                       "        tblCustomer.AccountNumber," +
                       "        tblCustomer.Salutation," +
                       "        tblCustomer.Forenames," +
                       "        tblCustomer.Surname," +
                       "        tblAddress.Line1," +
                       "        tblAddress.Line2," +
                       "        tblAddress.Line3," +
                       "        tblAddress.Town," +
                       "        tblAddress.County," +
                       "        tblAddress.Postcode," +
                       "        tblCustomer.PhoneNumberHome," +
                       "        tblCustomer.PhoneNumberWork," +
                       "        tblCustomer.MobileNumber," +
                       "        tblCustomer.EmailAddress" +
                       " from   tblCustomer" +
                       " left join tblAddress" +
                       " on     tblAddress.ID = tblCustomer.AddressID" +
                       " where  (tblCustomer.QuickFileClientID is null or tblCustomer.QuickFileClientID = '')";

        // Read through "db_statement2", while the updates inside the loop use "db_statement".
        ResultSet resultSet = DatabaseManager.executeQuery("db_statement2", query);

        while (resultSet.next())
        {
          long   customerID = resultSet.getLong(1);
          String customerAccountNumber = resultSet.getString(2);
          String customerSalutation = resultSet.getString(3);
          String customerForenames = resultSet.getString(4);
          String customerSurname = resultSet.getString(5);
          String addressLine1 = resultSet.getString(6);
          String addressLine2 = resultSet.getString(7);
          String addressLine3 = resultSet.getString(8);
          String addressTown = resultSet.getString(9);
          String addressCounty = resultSet.getString(10);
          String addressPostcode = resultSet.getString(11);
          String phoneNumberHome = resultSet.getString(12);
          String phoneNumberWork = resultSet.getString(13);
          String mobileNumber = resultSet.getString(14);
          String customerEmailAddress = resultSet.getString(15);

          // Each text field is trimmed, and a null becomes an empty string. The phone numbers are
          // not trimmed here; they are only tested for null or empty below.
          if (customerAccountNumber != null)
            customerAccountNumber = customerAccountNumber.trim();
          else
            customerAccountNumber = "";

          if (customerSalutation != null)
            customerSalutation = customerSalutation.trim();
          else
            customerSalutation = "";

          if (customerForenames != null)
            customerForenames = customerForenames.trim();
          else
            customerForenames = "";

          if (customerSurname != null)
            customerSurname = customerSurname.trim();
          else
            customerSurname = "";

          if (addressLine1 != null)
            addressLine1 = addressLine1.trim();
          else
            addressLine1 = "";

          if (addressLine2 != null)
            addressLine2 = addressLine2.trim();
          else
            addressLine2 = "";

          if (addressLine3 != null)
            addressLine3 = addressLine3.trim();
          else
            addressLine3 = "";

          if (addressTown != null)
            addressTown = addressTown.trim();
          else
            addressTown = "";

          if (addressCounty != null)
            addressCounty = addressCounty.trim();
          else
            addressCounty = "";

          if (addressPostcode != null)
            addressPostcode = addressPostcode.trim();
          else
            addressPostcode = "";

          if (customerEmailAddress != null)
            customerEmailAddress = customerEmailAddress.trim();
          else
            customerEmailAddress = "";

          String customerName = Params.formatName(customerSalutation, customerForenames, customerSurname);

          // Picks the first non-empty number in the order home, work, mobile. For example, an
          // empty home number and a work number of "0123" give "0123". If all three are empty, the
          // result is an empty string.
          String customerPhoneNumber = "";

          if ((phoneNumberHome != null) &&
              (!phoneNumberHome.equals("")))
          {
            customerPhoneNumber = phoneNumberHome;
          }
          else
          {
            if ((phoneNumberWork != null) &&
                (!phoneNumberWork.equals("")))
            {
              customerPhoneNumber = phoneNumberWork;
            }
            else
            {
              if ((mobileNumber != null) &&
                  (!mobileNumber.equals("")))
              {
                customerPhoneNumber = mobileNumber;
              }
            }
          }

          // With QuickFile disabled, nothing is uploaded or written, but rows are still counted
          // and the progress still advances, so the final count stays 0.
          if (Params.enableQuickFile)
          {
            String clientID = null;
            String clientContactID = null;
            String retVal = QuickFile.createCustomer(customerAccountNumber,
                                                     customerName,
                                                     addressLine1,
                                                     addressLine2,
                                                     addressLine3,
                                                     addressTown,
                                                     addressPostcode,
                                                     customerForenames,
                                                     customerSurname,
                                                     customerPhoneNumber,
                                                     customerEmailAddress);

            // Splits the reply at the first bar: "A|B" gives client A and contact B. A reply with
            // no bar leaves the contact null. A null reply would throw here and go to the rollback
            // below.
            int idx = retVal.indexOf("|");

            if (idx >= 0)
            {
              clientID = retVal.substring(0, idx);
              clientContactID = retVal.substring(idx + 1);
            }
            else
            {
              clientID = retVal;
            }

            // Values are escaped and quoted. A null stays null, and string concatenation writes it
            // as the word null, so the column is set to SQL NULL.
            if (clientID != null)
              clientID = "'" + StringManager.SQLStringFormat(clientID) + "'";

            if (clientContactID != null)
              clientContactID = "'" + StringManager.SQLStringFormat(clientContactID) + "'";

            saveStatement = " update tblCustomer" +
                            " set    QuickFileClientID = " + clientID +
                            ",        QuickFileClientContactID = " + clientContactID +
                            " where  ID = " + customerID;

            DatabaseManager.executeUpdate("db_statement", saveStatement);
            // Committing after each row keeps the IDs of customers already created in QuickFile if
            // a later row fails, because the rollback below only undoes uncommitted work.
            DatabaseManager.commit("db");

            uploadedCustomers = uploadedCustomers + 1;
          }

          // Checked after the row has been uploaded and committed, so cancelling stops before the
          // next customer is sent.
          if (!this.keepRunning)
            break;

          recordCount = recordCount + 1;
          setProgress();

          // Pauses the worker for 1 nanosecond on each row.
          sleep(0, 1);
        }

        resultSet.close();

        DatabaseManager.commit("db");
      }
      catch (Exception e)
      {
        // Any error from the rollback is ignored so that the original exception is the one
        // rethrown to run.
        try
        {
          DatabaseManager.rollback("db");
        }
        catch (Exception e1)
        {
        }

        throw e;
      }

      // A cancelled run shows no completion message, but run still disposes the dialog.
      if (keepRunning)
        exportComplete(uploadedCustomers);
    }
  }
}

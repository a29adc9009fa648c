/*
 * Shows a non-modal dialog that collects a date range, sold and unsold flags and an optional
 * creating user, then asks the shared report object to preview the design appointments without
 * source report. The constructor fills the user combo and two parallel vectors from tblUser before
 * building the dialog. A failed load is reported in a message box, but the dialog still opens.
 * Print calls previewReport, which checks both dates, maps the chosen name back to its ID through
 * the parallel vectors and passes everything on. Any exception from that path is shown in a
 * message box over the dialog.
 */
package com.welrira.customworld;

import com.welrira.utils.EscapeDialog;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class PrintDesignAppointmentsWithoutSource
{
  private EscapeDialog dialog = null;
  private JButton print = null;
  private JDatePicker fromDate = null;
  private JDatePicker toDate = null;
  /**
   * Both boxes start ticked, so sold and unsold appointments are both included unless the user
   * clears one.
   */
  private JCheckBox showSoldAppointments = new JCheckBox(" Sold appointments", true);
  private JCheckBox showUnSoldAppointments = new JCheckBox(" Un-sold appointments", true);
  private JComboBox createdBy = new JComboBox();
  /**
   * userIDs and userNames stay index-aligned with the combo entries, and index 0 is a blank entry
   * that means no user filter.
   */
  private Vector<String>userIDs = new Vector<String>();
  private Vector<String>userNames = new Vector<String>();

  /**
   * getUsers runs first so the combo already holds its entries and preferred size when
   * createDialog packs the dialog.
   */
  public PrintDesignAppointmentsWithoutSource()
  {
    this.print = new JButton("Print");

    try
    {
      getUsers();
    }
    catch (Exception ex)
    {
      JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", 0);
    }

    createDialog();
  }

  private void createDialog()
  {
    this.dialog = new EscapeDialog(Params.frame, "Design Appointments Without A Source", false);

    // When a typed date leaves out the month or year, the missing field is taken from
    // Params.getCurrentDate before committing. A failure there is swallowed so the commit still
    // goes ahead.
    this.fromDate = new JDatePicker()
    {
      public void commitEdit()
      {
        if (!this.dateModel.isSet(Calendar.MONTH))
          try
          {
            this.dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
          }
          catch (Exception e)
          {
          }
        if (!this.dateModel.isSet(Calendar.YEAR))
          try
          {
            this.dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
          }
          catch (Exception e)
          {
          }
        super.commitEdit();
      }
    };
    this.fromDate.setPreferredSize(new Dimension(110, 21));
    this.fromDate.setEditable(true);

    this.toDate = new JDatePicker()
    {
      public void commitEdit()
      {
        if (!this.dateModel.isSet(Calendar.MONTH))
          try
          {
            this.dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
          }
          catch (Exception e)
          {
          }
        if (!this.dateModel.isSet(Calendar.YEAR))
          try
          {
            this.dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
          }
          catch (Exception e)
          {
          }
        super.commitEdit();
      }
    };
    this.toDate.setPreferredSize(new Dimension(110, 21));
    this.toDate.setEditable(true);

    this.createdBy.setEditable(false);
    this.createdBy.setBackground(Color.white);
    this.createdBy.setFont(this.createdBy.getFont().deriveFont(0));

    this.print.setMnemonic('S');
    this.print.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        try
        {
          PrintDesignAppointmentsWithoutSource.this.previewReport();
        }
        catch (Exception ex)
        {
          JOptionPane.showMessageDialog(PrintDesignAppointmentsWithoutSource.this.dialog, ex.getMessage(), "Error", 0);
        }
      }
    });
    // The default range is the whole current month, taken from the system clock. For example, in a
    // 30-day month: day 1, plus one month gives day 1 of the next month, minus one day gives day
    // 30.
    Calendar from = Calendar.getInstance();
    from.set(Calendar.DAY_OF_MONTH, 1);
    this.fromDate.setSelectedDate(from.getTime());

    Calendar to = Calendar.getInstance();
    to.set(Calendar.DAY_OF_MONTH, 1);
    to.add(Calendar.MONTH, 1);
    to.add(Calendar.DAY_OF_MONTH, -1);
    this.toDate.setSelectedDate(to.getTime());

    JPanel datePanel = new JPanel();
    // FlowLayout alignment 0 is LEFT, so the pickers and button pack to the left edge.
    datePanel.setLayout(new FlowLayout(0, 3, 0));
    datePanel.add(this.fromDate);
    datePanel.add(new JLabel("    to: "));
    datePanel.add(this.toDate);
    datePanel.add(new JLabel("    "));
    datePanel.add(this.print);

    JPanel createdByPanel = new JPanel();
    createdByPanel.setLayout(new FlowLayout(0, 3, 0));
    createdByPanel.add(this.createdBy);

    JPanel soldPanel = new JPanel();
    soldPanel.setLayout(new FlowLayout(0, 3, 0));
    soldPanel.add(this.showSoldAppointments);
    soldPanel.add(this.showUnSoldAppointments);

    JPanel labelsPanel = new JPanel();
    // The label rows must stay in the same order as the fieldsPanel rows (dates, include, created
    // by), or the labels will sit beside the wrong controls.
    labelsPanel.setLayout(new GridLayout(3, 0, 0, 7));
    labelsPanel.add(new JLabel("Date from: "));
    labelsPanel.add(new JLabel("Include: "));
    labelsPanel.add(new JLabel("Created by: "));

    JPanel fieldsPanel = new JPanel();
    fieldsPanel.setLayout(new GridLayout(3, 0, 0, 2));
    fieldsPanel.add(datePanel);
    fieldsPanel.add(soldPanel);
    fieldsPanel.add(createdByPanel);

    JPanel detailPanel = new JPanel();
    detailPanel.setLayout(new FlowLayout(0, 0, 0));
    detailPanel.add(labelsPanel);
    detailPanel.add(fieldsPanel);
    detailPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

    this.dialog.getContentPane().add(detailPanel, "Center");
    this.dialog.pack();

    // Centres the dialog on screen. The clamped height and width only feed the position
    // arithmetic; the dialog itself keeps its packed size.
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension dialogSize = this.dialog.getSize();
    if (dialogSize.height > screenSize.height)
      dialogSize.height = (screenSize.height / 2);
    if (dialogSize.width > screenSize.width)
      dialogSize.width = screenSize.width;
    this.dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
    this.dialog.setVisible(true);
  }

  /**
   * Clears the combo and both vectors, then adds the blank entry first so that index 0 always
   * means no filter. Users come back ordered by name with IDs and names trimmed, and null values
   * are kept as null. A query failure is rethrown to the constructor. The combo is then given a
   * width of at least 100 pixels and a height of 20.
   */
  private void getUsers()
    throws Exception
  {
    this.createdBy.removeAllItems();

    this.userIDs.removeAllElements();
    this.userNames.removeAllElements();

    this.createdBy.addItem("");
    this.userIDs.addElement("");
    this.userNames.addElement("");

    String query = " select UserID,\t UserName from\t tblUser order by UserName";
    try
    {
      ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

      while (resultSet.next())
      {
        String userID = resultSet.getString(1);
        String userName = resultSet.getString(2);

        if (userID != null)
          userID = userID.trim();
        if (userName != null)
          userName = userName.trim();

        this.createdBy.addItem(userName);

        this.userIDs.addElement(userID);
        this.userNames.addElement(userName);
      }
      resultSet.close();
    }
    catch (Exception ex)
    {
      throw ex;
    }

    int width = (int)this.createdBy.getPreferredSize().getWidth();
    if (width < 100)
      width = 100;
    this.createdBy.setPreferredSize(new Dimension(width, 20));
  }

  /**
   * indexOf compares with equals, so if two users share a name, the first one's ID is returned. An
   * unknown name returns null.
   */
  private String getUserID(String userName)
  {
    String userID = null;

    int i = this.userNames.indexOf(userName);
    if (i >= 0)
    {
      userID = this.userIDs.elementAt(i);
    }
    return userID;
  }

  /**
   * An empty date field gets focus and then raises an exception, whose message the Print listener
   * shows.
   */
  private void previewReport()
    throws Exception
  {
    if (this.fromDate.getSelectedDateAsText().equals(""))
    {
      this.fromDate.requestFocus();
      throw new Exception("Enter a from date");
    }
    if (this.toDate.getSelectedDateAsText().equals(""))
    {
      this.toDate.requestFocus();
      throw new Exception("Enter a to date");
    }

    // userID stays "" when the blank entry is chosen (index 0) or nothing is selected (index -1).
    // Otherwise the lookup may also yield null.
    String userID = "";

    if (this.createdBy.getSelectedIndex() > 0)
      userID = getUserID((String)this.createdBy.getSelectedItem());

    // The sold and unsold flags are passed separately, and the report is opened in preview mode
    // with an empty final argument.
    Params.crystalReport.runDesignAppointmentsWithoutSourceReport(this.fromDate.getSelectedDate(), this.toDate.getSelectedDate(), this.showSoldAppointments.isSelected(), this.showUnSoldAppointments.isSelected(), userID, CrystalReport.PREVIEW_REPORT, "");
  }
}

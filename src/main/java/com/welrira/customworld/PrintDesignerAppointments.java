/*
 * Shows a non-modal dialog that picks a week and an optional designer, then previews the designer
 * appointments report for that week. The week commencing picker and the week number field are kept
 * in step. Picking a date snaps it back to Monday and fills in the week number, while typing a
 * number and pressing Enter moves the picker to that week's Monday in the selected date's year.
 * Designers from tblEmployee with Department = 1 fill the combo and two parallel vectors before
 * the dialog is built. Print repeats the week-number resolution, so a typed number takes effect
 * even without Enter, and passes the designer ID (0 for none).
 */
package com.welrira.customworld;

import com.welrira.textfields.LightDateField;
import com.welrira.textfields.NumberField;
import com.welrira.utils.EscapeDialog;
import com.standbysoft.component.date.event.DateSelectionAdapter;
import com.standbysoft.component.date.event.DateSelectionEvent;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class PrintDesignerAppointments
{
  private EscapeDialog dialog = null;
  private JButton print = null;
  private JDatePicker weekCommencing = null;
  private NumberField weekNumber = new NumberField(3);
  private JComboBox designer = new JComboBox();
  /**
   * The vectors stay index-aligned with the combo, and index 0 is a blank name with ID 0.
   */
  private Vector<Integer>designerIDs = new Vector<Integer>();
  private Vector<String>designerNames = new Vector<String>();

  public PrintDesignerAppointments()
  {
    this.print = new JButton("Print");

    try
    {
      getDesigners();
    }
    catch (Exception ex)
    {
      JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", 0);
    }

    createDialog();
  }

  private void createDialog()
  {
    this.dialog = new EscapeDialog(Params.frame, "Designer Appointments", false);

    // As in the date range dialogs, a missing month or year is taken from Params.getCurrentDate
    // before the edit is committed, and failures are ignored.
    this.weekCommencing = new JDatePicker()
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
    // Any chosen day is moved back to its Monday, and the week number is taken from
    // Calendar.WEEK_OF_YEAR in the default locale. For example, choosing a Thursday steps back
    // three days.
    this.weekCommencing.addDateSelectionListener(new DateSelectionAdapter()
    {
      public void dateSelectionChanged(DateSelectionEvent e)
      {
        Calendar c = Calendar.getInstance();
        c.setTime(PrintDesignerAppointments.this.weekCommencing.getSelectedDate());
        c = PrintDesignerAppointments.this.getMonday(c);
        PrintDesignerAppointments.this.weekCommencing.setSelectedDate(c.getTime());
        PrintDesignerAppointments.this.weekNumber.setNumber(c.get(Calendar.WEEK_OF_YEAR));
      }
    });
    this.weekCommencing.setPreferredSize(new Dimension(110, 21));
    this.weekCommencing.setEditable(true);

    this.weekNumber.addKeyListener(new KeyAdapter()
    {
      public void keyTyped(KeyEvent ke)
      {
        // On Enter, the typed text is first pushed back through setNumber, and a parse failure is
        // ignored. The year comes from the picker's date, or from the current date when the picker
        // is empty.
        if (ke.getKeyChar() == '\n')
        {
          try
          {
            PrintDesignerAppointments.this.weekNumber.setNumber(PrintDesignerAppointments.this.weekNumber.getText());
          }
          catch (Exception e)
          {
          }

          LightDateField dt = new LightDateField();
          dt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

          if (PrintDesignerAppointments.this.weekCommencing.getSelectedDateAsText().equals(""))
          {
            try
            {
              dt.setDate(Params.getCurrentDate());
            }
            catch (Exception e)
            {
            }

          }
          else
          {
            dt.setDate(PrintDesignerAppointments.this.weekCommencing.getSelectedDate());
          }

          // Week 1 entered while the picker shows a day after the 25th of December refers to the
          // week that begins the next year, so the year is advanced by one. Every other case uses
          // the picker's own year.
          if ((dt.getDate().get(Calendar.MONTH) == Calendar.DECEMBER) && (dt.getDate().get(Calendar.DAY_OF_MONTH) > 25) && (PrintDesignerAppointments.this.weekNumber.getNumber() == 1))
          {
            Calendar c = PrintDesignerAppointments.this.getMonday(dt.getDate().get(Calendar.YEAR) + 1, PrintDesignerAppointments.this.weekNumber.getNumber());
            PrintDesignerAppointments.this.weekCommencing.setSelectedDate(c.getTime());
          }
          else
          {
            Calendar c = PrintDesignerAppointments.this.getMonday(dt.getDate().get(Calendar.YEAR), PrintDesignerAppointments.this.weekNumber.getNumber());
            PrintDesignerAppointments.this.weekCommencing.setSelectedDate(c.getTime());
          }
        }
      }
    });
    this.designer.setEditable(false);
    this.designer.setBackground(Color.white);
    this.designer.setFont(this.designer.getFont().deriveFont(0));

    this.print.setMnemonic('S');
    this.print.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        try
        {
          PrintDesignerAppointments.this.previewReport();
        }
        catch (Exception ex)
        {
          JOptionPane.showMessageDialog(PrintDesignerAppointments.this.dialog, ex.getMessage(), "Error", 0);
        }
      }
    });
    try
    {
      // Starts on the Monday of the current week. If the current date cannot be read, the picker
      // and week number are left unset.
      Calendar c = getMonday(Params.getCurrentDate());
      this.weekCommencing.setSelectedDate(c.getTime());
      this.weekNumber.setNumber(c.get(Calendar.WEEK_OF_YEAR));
    }
    catch (Exception e)
    {
    }

    JPanel weekCommencingPanel = new JPanel();
    weekCommencingPanel.setLayout(new FlowLayout(0, 0, 0));
    weekCommencingPanel.add(this.weekCommencing);
    weekCommencingPanel.add(new JLabel("    Week no.: "));
    weekCommencingPanel.add(this.weekNumber);
    weekCommencingPanel.add(new JLabel("    "));
    weekCommencingPanel.add(this.print);

    JPanel designerPanel = new JPanel();
    designerPanel.setLayout(new FlowLayout(0, 0, 0));
    designerPanel.add(this.designer);

    JPanel labelsPanel = new JPanel();
    labelsPanel.setLayout(new GridLayout(2, 0, 0, 8));
    labelsPanel.add(new JLabel("Week commencing: "));
    labelsPanel.add(new JLabel("Designer: "));

    JPanel fieldsPanel = new JPanel();
    fieldsPanel.setLayout(new GridLayout(2, 0, 0, 2));
    fieldsPanel.add(weekCommencingPanel);
    fieldsPanel.add(designerPanel);

    JPanel detailPanel = new JPanel();
    detailPanel.setLayout(new FlowLayout(0, 0, 0));
    detailPanel.add(labelsPanel);
    detailPanel.add(fieldsPanel);
    detailPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

    this.dialog.getContentPane().add(detailPanel, "Center");
    this.dialog.pack();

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
   * Changes and returns the same Calendar, stepping back one day at a time. A Monday is returned
   * unchanged, and a Sunday takes six steps back.
   */
  private Calendar getMonday(Calendar c)
  {
    while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
      c.add(Calendar.DAY_OF_MONTH, -1);
    return c;
  }

  /**
   * Starts from week 26 of the given year and today's weekday. The requested week is clamped to
   * between 1 and that year's actual number of weeks, so 0 becomes 1, and 60 in a 52-week year
   * becomes 52. The calendar then moves one week at a time until WEEK_OF_YEAR matches, and finally
   * steps back day by day to Monday.
   */
  private Calendar getMonday(int year, int weekNumber)
  {
    Calendar c = Calendar.getInstance();

    c.set(Calendar.YEAR, year);
    c.set(Calendar.WEEK_OF_YEAR, 26);

    weekNumber = Math.max(1, Math.min(weekNumber, c.getActualMaximum(Calendar.WEEK_OF_YEAR)));

    if (c.get(Calendar.WEEK_OF_YEAR) > weekNumber)
      while (c.get(Calendar.WEEK_OF_YEAR) > weekNumber)
        c.add(Calendar.WEEK_OF_YEAR, -1);
    else if (c.get(Calendar.WEEK_OF_YEAR) < weekNumber)
      while (c.get(Calendar.WEEK_OF_YEAR) < weekNumber)
        c.add(Calendar.WEEK_OF_YEAR, 1);
    while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
      c.add(Calendar.DAY_OF_MONTH, -1);
    return c;
  }

  /**
   * Clears the combo and both vectors, then adds the blank entry with ID 0 before querying. Only
   * rows with Department = 1 are loaded, ordered by forenames and then surname. Each trimmed name
   * pair is combined through Params.formatName with an empty first argument, and that combined
   * text is what getDesignerID later matches. Query errors are rethrown to the constructor.
   */
  private void getDesigners()
    throws Exception
  {
    this.designer.removeAllItems();

    this.designerIDs.removeAllElements();
    this.designerNames.removeAllElements();

    this.designer.addItem("");
    this.designerIDs.addElement(new Integer(0));
    this.designerNames.addElement("");

    String query = " select ID,\t Forenames,        Surname from\t tblEmployee where  Department = 1 order by Forenames,Surname";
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
        String designerName = Params.formatName("", forenames, surname);

        this.designer.addItem(designerName);

        this.designerIDs.addElement(new Integer(ID));
        this.designerNames.addElement(designerName);
      }
      resultSet.close();
    }
    catch (Exception ex)
    {
      throw ex;
    }

    int width = (int)this.designer.getPreferredSize().getWidth();
    if (width < 100)
      width = 100;

    this.designer.setPreferredSize(new Dimension(width, 20));
  }

  /**
   * A linear search that returns the first matching ID. It returns 0 for the blank entry or for a
   * name that is not in the list.
   */
  private int getDesignerID(String designerName)
  {
    int designerID = 0;

    for (int i = 0; i < this.designerNames.size(); i++)
    {
      if (designerName.equals(this.designerNames.elementAt(i)))
      {
        designerID = this.designerIDs.elementAt(i).intValue();
        break;
      }
    }

    return designerID;
  }

  /**
   * Resolves the typed week number to its Monday exactly as the Enter handler does, so the report
   * always uses the number in the field rather than a date picked earlier.
   */
  private void previewReport()
    throws Exception
  {
    try
    {
      this.weekNumber.setNumber(this.weekNumber.getText());
    }
    catch (Exception e)
    {
    }

    LightDateField dt = new LightDateField();
    dt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

    if (this.weekCommencing.getSelectedDateAsText().equals(""))
    {
      try
      {
        dt.setDate(Params.getCurrentDate());
      }
      catch (Exception e)
      {
      }

    }
    else
    {
      dt.setDate(this.weekCommencing.getSelectedDate());
    }

    if ((dt.getDate().get(Calendar.MONTH) == Calendar.DECEMBER) && (dt.getDate().get(Calendar.DAY_OF_MONTH) > 25) && (this.weekNumber.getNumber() == 1))
    {
      Calendar c = getMonday(dt.getDate().get(Calendar.YEAR) + 1, this.weekNumber.getNumber());
      this.weekCommencing.setSelectedDate(c.getTime());
    }
    else
    {
      Calendar c = getMonday(dt.getDate().get(Calendar.YEAR), this.weekNumber.getNumber());
      this.weekCommencing.setSelectedDate(c.getTime());
    }

    // This check runs after the picker has been reset from the week number, so it only fails when
    // that reset left no date.
    if (this.weekCommencing.getSelectedDateAsText().equals(""))
    {
      this.weekCommencing.requestFocus();
      throw new Exception("Enter a week commencing date");
    }

    // The designer ID is 0 when the blank entry is selected, and the report opens in preview mode
    // with an empty final argument.
    Params.crystalReport.runDesignerAppointmentsReport(this.weekCommencing.getSelectedDate(), getDesignerID((String)this.designer.getSelectedItem()), CrystalReport.PREVIEW_REPORT, "");
  }
}

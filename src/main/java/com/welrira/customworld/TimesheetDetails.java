/*
 * Shows a Swing frame for adding a new timesheet or viewing and editing an existing one, and
 * reports saved results back to whichever object created it. add() and find() set the mode, row
 * and timesheet IDs, make sure the frame exists, load the embedded Timesheet panel and show the
 * frame. Ok, Cancel and the window's close box lead to okayAction(). When the panel reports
 * changes, Cancel and the close box first ask whether to save. okayAction() saves through the
 * panel and commits the "db" connection. It then tells the parent by calling its timesheetSaved or
 * timesheetAdded method through reflection. The parent is held as a plain Object, so it must
 * declare public methods with the exact names and boxed parameter types used below.
 */
package com.welrira.customworld;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class TimesheetDetails
{
  /**
   * Selects which parent callback runs after a save: timesheetAdded in ADD mode, timesheetSaved in
   * VIEW mode.
   */
  private static final byte mode_ADD  = 0;
  private static final byte mode_VIEW = 1;

  /**
   * Receives every reflective callback, so its class must declare the matching public methods.
   */
  private Object parent;

  private JFrame   dialog;
  private JButton  okay               = new JButton("Ok");
  private JButton  cancel             = new JButton("Cancel");
  private Timesheet timesheetDetails;

  /**
   * Zero until save() stores the ID returned by the panel; that value is then passed to the parent
   * callbacks.
   */
  private long     timesheetID        = 0;
  /**
   * Position of this timesheet in the parent's records, sent back to the parent in timesheetSaved,
   * previousRecord and nextRecord.
   */
  private int      rowID              = 0;
  private byte     mode;

  /**
   * When false, the window listener skips the save prompt. The cancel paths clear it before
   * dispose(), so the windowClosed event that dispose() fires does not ask again.
   */
  private boolean  checkModified      = true;


  public TimesheetDetails(Object parent)
  {
    this.parent = parent;
  }


  /**
   * Builds a new frame every time, unlike find(), then clears the panel and puts it into entry
   * mode before showing it.
   */
  public void add()
  {
    rowID = 0;
    timesheetID = 0;
    mode = mode_ADD;
    checkModified = true;

    createDialog();
    timesheetDetails.clear();
    timesheetDetails.add();

    dialog.setVisible(true);
  }


  /**
   * Same as add(), but the given employee is set on the panel after it is cleared and prepared.
   */
  public void add(long employeeID)
  {
    rowID = 0;
    timesheetID = 0;
    mode = mode_ADD;
    checkModified = true;

    createDialog();
    timesheetDetails.clear();
    timesheetDetails.add();
    timesheetDetails.setEmployee(employeeID);

    dialog.setVisible(true);
  }


  /**
   * Reuses the existing frame if there is one. The enable flags go to the panel, which uses them
   * for its previous/next navigation.
   */
  public void find(int  rowID,
                   long timesheetID,
                   boolean   enablePrevious,
                   boolean   enableNext) throws Exception
  {
    this.rowID = rowID;
    this.timesheetID = timesheetID;
    mode = mode_VIEW;
    checkModified = true;

    if (dialog == null)
      createDialog();

    timesheetDetails.find(this.timesheetID,
                          enablePrevious,
                          enableNext);

    dialog.setVisible(true);
  }


  /**
   * Same as the other find(), but sets the employee on the panel before loading the timesheet.
   */
  public void find(long    employeeID,
                   int     rowID,
                   long    timesheetID,
                   boolean enablePrevious,
                   boolean enableNext) throws Exception
  {
    this.rowID = rowID;
    this.timesheetID = timesheetID;
    mode = mode_VIEW;
    checkModified = true;

    if (dialog == null)
      createDialog();

    timesheetDetails.setEmployee(employeeID);
    timesheetDetails.find(this.timesheetID,
                          enablePrevious,
                          enableNext);

    dialog.setVisible(true);
  }


  /**
   * Replaces the frame, the buttons and the panel. The panel receives this object and the frame,
   * and is initialised before the listeners and layout are attached.
   */
  private void createDialog()
  {
    dialog = new JFrame("Timesheet Details");
    okay = new JButton("Ok");
    cancel = new JButton("Cancel");
    dialog.setIconImage(Images.iconImage);
    // Closing the window does nothing by itself; only the listener below decides, through
    // dispose(), whether the frame actually goes away.
    dialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

    timesheetDetails = new Timesheet(this, dialog);
    init();

    dialog.addWindowListener(new WindowAdapter()
    {
      public void windowOpened(WindowEvent e)
      {
        timesheetDetails.requestFocus();
      }

      // Choosing Yes runs okayAction(), which disposes the frame only if the save succeeds. On
      // failure the error is shown and the frame stays open.
      public void windowClosing(WindowEvent e)
      {
        if (checkModified)
        {
          if (modified())
          {
            int option = JOptionPane.showConfirmDialog(dialog,
                                                      "Do you want to save the changes made",
                                                      "Save Changes",
                                                      JOptionPane.YES_NO_OPTION,
                                                      JOptionPane.QUESTION_MESSAGE);
            if (option == JOptionPane.YES_OPTION)
              okayAction();
            else
            {
              checkModified = false;
              dialog.dispose();
            }
          }
          else
          {
            checkModified = false;
            dialog.dispose();
          }
        }
      }

      // Runs after dispose(); when checkModified is still true it repeats the same save check as
      // windowClosing.
      public void windowClosed(WindowEvent e)
      {
        if (checkModified)
        {
          if (modified())
          {
            int option = JOptionPane.showConfirmDialog(dialog,
                                                      "Do you want to save the changes made",
                                                      "Save Changes",
                                                      JOptionPane.YES_NO_OPTION,
                                                      JOptionPane.QUESTION_MESSAGE);
            if (option == JOptionPane.YES_OPTION)
              okayAction();
            else
            {
              checkModified = false;
              dialog.dispose();
            }
          }
          else
          {
            checkModified = false;
            dialog.dispose();
          }
        }
      }
    });

    okay.setMnemonic('O');
    okay.setPreferredSize(new Dimension(80,25));
    okay.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        okayAction();
      }
    });

    cancel.setMnemonic('C');
    cancel.setPreferredSize(new Dimension(80,25));
    cancel.addActionListener(new ActionListener()
    {
      // Cancel still offers to save when the panel reports changes, so answering Yes behaves
      // exactly like Ok.
      public void actionPerformed(ActionEvent ae)
      {
        if (modified())
        {
          int option = JOptionPane.showConfirmDialog(dialog,
                                                    "Do you want to save the changes made",
                                                    "Save Changes",
                                                    JOptionPane.YES_NO_OPTION,
                                                    JOptionPane.QUESTION_MESSAGE);
          if (option == JOptionPane.YES_OPTION)
            okayAction();
          else
          {
            checkModified = false;
            dialog.dispose();
          }
        }
        else
        {
          checkModified = false;
          dialog.dispose();
        }
      }
    });

    JPanel okayPanel = new JPanel();
    okayPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
    okayPanel.add(okay);

    JPanel cancelPanel = new JPanel();
    cancelPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
    cancelPanel.add(cancel);

    Box buttonBox = Box.createVerticalBox();
    buttonBox.add(okayPanel);
    buttonBox.add(Box.createVerticalStrut(2));
    buttonBox.add(cancelPanel);

    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new BorderLayout());
    buttonPanel.add(buttonBox, BorderLayout.NORTH);

    JPanel controlPanel = new JPanel();
    controlPanel.setLayout(new BorderLayout(5,5));
    controlPanel.add(buttonPanel, BorderLayout.NORTH);
    controlPanel.setBorder(new EmptyBorder(5,5,5,5));

    // The panel fills the centre, and the buttons stack at the top of the east side.
    dialog.getContentPane().add(timesheetDetails,"Center");
    dialog.getContentPane().add(controlPanel,"East");

    dialog.pack();

    // Centres the frame over the main application frame. Example: main frame at (100,50) sized
    // 800x600 and this frame 400x300 give offsets 200 and 150, so the frame is placed at
    // (300,200).
    Point point = Params.frame.getLocation();
    int   frameHeight = Params.frame.getHeight();
    int   frameWidth = Params.frame.getWidth();
    int   dialogHeight = dialog.getHeight();
    int   dialogWidth = dialog.getWidth();
    int   translateX = (frameWidth / 2) - (dialogWidth / 2);
    int   translateY = (frameHeight / 2) - (dialogHeight / 2);

    point.translate(translateX, translateY);
    dialog.setLocation(point);
  }


  private void init()
  {
    timesheetDetails.init();
  }


  private boolean modified()
  {
    boolean modifiedFlag =  false;

    if (timesheetDetails.modified())
      modifiedFlag = true;

    return modifiedFlag;
  }


  /**
   * Saves, notifies the parent according to mode, then closes. Any failure, including one thrown
   * by the parent's callback, is shown in an error box and leaves the frame open.
   */
  private void okayAction()
  {
    try
    {
      save();

      if (mode == mode_VIEW)
        timesheetSaved();

      if (mode == mode_ADD)
        timesheetAdded();

      dialog.dispose();
    }
    catch (Exception ex)
    {
      JOptionPane.showMessageDialog(dialog,
                                    ex.getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
    }
  }


  /**
   * Lets callers such as the panel save without closing the frame. After the first add it takes
   * the row index returned by the parent and switches to VIEW mode. Later saves therefore call
   * timesheetSaved for that row instead of adding the timesheet again.
   */
  public void actionSave() throws Exception
  {
    try
    {
      save();

      if (mode == mode_VIEW)
        timesheetSaved();

      if (mode == mode_ADD)
      {
        rowID = timesheetAdded();
        mode = mode_VIEW;
      }
    }
    catch (Exception ex)
    {
      throw ex;
    }
  }


  /**
   * Commits only after the panel's save returns an ID, so a failed save leaves the transaction
   * uncommitted.
   */
  private void save() throws Exception
  {
    try
    {
      timesheetID = timesheetDetails.save();

      DatabaseManager.commit("db");
    }
    catch (Exception ex)
    {
      // Any error from the rollback is ignored, so the caller receives the original save
      // exception.
      try
      {
        DatabaseManager.rollback("db");
      }
      catch (Exception e)
      {
      }

      throw ex;
    }
  }


  /**
   * Reads the summary values from the panel and passes them, with the row index and timesheet ID,
   * to the parent so it can refresh that row.
   */
  public void timesheetSaved() throws Exception
  {
    String employeeName = timesheetDetails.getEmployeeName();
    String department = timesheetDetails.getDepartment();
    String weekStartDate = timesheetDetails.getWeekStartDate();
    String weekNumber = timesheetDetails.getWeekNumber();
    String totalWorkHours = timesheetDetails.getTotalWorkHours();
    String totalTravelHours = timesheetDetails.getTotalTravelHours();

    try
    {
      Class[]  parameterTypes = new Class[]{Integer.class,
                                            Long.class,
                                            String.class,
                                            String.class,
                                            String.class,
                                            String.class,
                                            String.class,
                                            String.class};

      Object[] arguments = new Object[]{new Integer(rowID),
                                        new Long(timesheetID),
                                        employeeName,
                                        department,
                                        weekStartDate,
                                        weekNumber,
                                        totalWorkHours,
                                        totalTravelHours};

      // getMethod matches exact parameter types, so a parent method declared with int or long
      // instead of Integer or Long would not be found.
      Method timesheetSavedMethod = parent.getClass().getMethod("timesheetSaved",
                                                                parameterTypes);

      timesheetSavedMethod.invoke(parent,arguments);
    }
    catch (NoSuchMethodException e)
    {
      throw new Exception("No timesheetSaved method found");
    }
    catch (IllegalAccessException e)
    {
      throw new Exception("The timesheetSaved method could not be accessed");
    }
    catch (InvocationTargetException e)
    {
      // Unwraps the exception thrown inside the parent's method so callers see its own message.
      throw (Exception) e.getCause();
    }
  }


  /**
   * Takes the same summary as timesheetSaved except the row index. It returns the row index that
   * the parent's timesheetAdded reports for the new record.
   */
  public int timesheetAdded() throws Exception
  {
    String employeeName = timesheetDetails.getEmployeeName();
    String department = timesheetDetails.getDepartment();
    String weekStartDate = timesheetDetails.getWeekStartDate();
    String weekNumber = timesheetDetails.getWeekNumber();
    String totalWorkHours = timesheetDetails.getTotalWorkHours();
    String totalTravelHours = timesheetDetails.getTotalTravelHours();

    try
    {
      Class[]  parameterTypes = new Class[]{Long.class,
                                            String.class,
                                            String.class,
                                            String.class,
                                            String.class,
                                            String.class,
                                            String.class};

      Object[] arguments = new Object[]{new Long(timesheetID),
                                        employeeName,
                                        department,
                                        weekStartDate,
                                        weekNumber,
                                        totalWorkHours,
                                        totalTravelHours};

      Method timesheetAddedMethod = parent.getClass().getMethod("timesheetAdded",
                                                                parameterTypes);

      // The parent's method must return an Integer, or this cast fails.
      Integer rowId = (Integer) timesheetAddedMethod.invoke(parent,arguments);

      return rowId.intValue();
    }
    catch (NoSuchMethodException e)
    {
      throw new Exception("No timesheetAdded method found");
    }
    catch (IllegalAccessException e)
    {
      throw new Exception("The timesheetAdded method could not be accessed");
    }
    catch (InvocationTargetException e)
    {
      throw (Exception) e.getCause();
    }
  }


  /**
   * Looks up a no-argument dialogClosed on the parent; null parameter types and arguments are
   * treated as empty. Failures are only printed, never thrown.
   */
  private void dialogClosed()
  {
    try
    {
      Class[]  parameterTypes = null;
      Object[] arguments = null;

      Method dialogClosedMethod = parent.getClass().getMethod("dialogClosed",
                                                              parameterTypes);

      dialogClosedMethod.invoke(parent,arguments);
    }
    catch (NoSuchMethodException e)
    {
      e.printStackTrace();
    }
    catch (IllegalAccessException e)
    {
      e.printStackTrace();
    }
    catch (InvocationTargetException e)
    {
      e.printStackTrace();
    }
  }


  /**
   * Asks the parent to move to the record before rowID, passing this object so the parent can call
   * find() on it again.
   */
  public void previousRecord() throws Exception
  {
    try
    {
      Class[]  parameterTypes = new Class[]{TimesheetDetails.class, Integer.class};
      Object[] arguments = new Object[]{this, new Integer(rowID)};
      Method   previousRecordMethod;

      previousRecordMethod = parent.getClass().getMethod("previousRecord",
                                                         parameterTypes);
      previousRecordMethod.invoke(parent,arguments);
    }
    catch (NoSuchMethodException e)
    {
      throw e;
    }
    catch (IllegalAccessException e)
    {
      throw e;
    }
    catch (InvocationTargetException e)
    {
      throw (Exception) e.getCause();
    }
  }


  /**
   * Mirror of previousRecord() for the following record. Lookup and access errors are rethrown
   * unchanged, and errors from the parent are unwrapped.
   */
  public void nextRecord() throws Exception
  {
    try
    {
      Class[]  parameterTypes = new Class[]{TimesheetDetails.class, Integer.class};
      Object[] arguments = new Object[]{this, new Integer(rowID)};
      Method   nextRecordMethod;

      nextRecordMethod = parent.getClass().getMethod("nextRecord",
                                                     parameterTypes);
      nextRecordMethod.invoke(parent,arguments);
    }
    catch (NoSuchMethodException e)
    {
      throw e;
    }
    catch (IllegalAccessException e)
    {
      throw e;
    }
    catch (InvocationTargetException e)
    {
      throw (Exception) e.getCause();
    }
  }
}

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
import java.sql.SQLException;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class JobNoteDetails {
  
  // action modes
  private final static byte mode_ADD  = 0;
  private final static byte mode_VIEW = 1;

  // job parameters
  private Object parent;
  private long jobID;
  
  // dialog and button components
  private JFrame dialog;
  private JButton okay = new JButton("Ok");
  private JButton cancel = new JButton("Cancel");
  private JobNote jobNoteDetails;
  private int jobNoteID = 0;
  private int rowID = 0;

  private byte mode; // ADD or VIEW
  private boolean checkModified = true;

  // constructor
  public JobNoteDetails(Object parent, long jobID) {
    this.parent = parent;
    this.jobID = jobID;
  }

  // method to add a jobNote
  public void add() {
    // Zero IDs mean the note has no stored row yet.
    rowID = 0;
    jobNoteID = 0;
    mode = mode_ADD;
    checkModified = true;
    createDialog();
    // add() always builds a new frame, so the editor starts with a fresh JobNote bound to jobID.
    jobNoteDetails.add();
    dialog.setVisible(true);
  }

  // method to view a jobNote
  public void find(int rowID, int jobNoteID, boolean enablePrevious, boolean enableNext)
    throws Exception {
    this.rowID = rowID;
    this.jobNoteID = jobNoteID;
    mode = mode_VIEW;
    checkModified = true;
    // The frame is reused once created, so an existing dialog is shown again with the new record
    // loaded into it.
    if (dialog == null) createDialog();
    jobNoteDetails.find(this.jobNoteID, enablePrevious, enableNext);
    dialog.setVisible(true);
  }

  // method to create dialog and add components
  private void createDialog() {

    // create the dialog and add components
    dialog = new JFrame("Note Details");
    dialog.setIconImage(Images.iconImage);
    dialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    // Closing is handled here because DO_NOTHING_ON_CLOSE leaves the window open unless a branch
    // below disposes it. If the save after YES fails, the error is shown and the window stays
    // open.
    dialog.addWindowListener(new WindowAdapter() {
      public void windowOpened(WindowEvent e) {
        jobNoteDetails.requestFocus();
      }
      public void windowClosing(WindowEvent e) {
        // checkModified is set to false before each dispose so that the windowClosed handler,
        // which runs after dispose, does not prompt a second time. After the YES path,
        // checkModified stays true, so windowClosed checks modified() again.
        if(checkModified) {
          // if modified check if save changes required
          if (modified()) {
            int option = JOptionPane.showConfirmDialog(dialog,
                "Do you want to save the changes made",
                "Save Changes",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE);
            if (option == JOptionPane.YES_OPTION) {
              okayAction();
            }
            else {
              jobNoteDetails.clear();
              checkModified = false;
              dialog.dispose();
            }
          }
          else {
            checkModified = false;
            dialog.dispose();
          }
        }
      }
      // This repeats the windowClosing logic and is skipped when checkModified was cleared before
      // dispose.
      public void windowClosed(WindowEvent e) {
        if(checkModified) {
          // if modified check if save changes required
          if (modified()) {
            int option = JOptionPane.showConfirmDialog(dialog,
                "Do you want to save the changes made",
                "Save Changes",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE);
            if (option == JOptionPane.YES_OPTION) {
              okayAction();
            }
            else {
              jobNoteDetails.clear();
              checkModified = false;
              dialog.dispose();
            }
          }
          else {
            checkModified = false;
            dialog.dispose();
          }
        }
      }
    });

    // create jobNoteDetails
    jobNoteDetails = new JobNote(this,dialog);
    jobNoteDetails.setJobID(jobID);
    jobNoteDetails.init();
    
    // create okay button
    okay = new JButton("Ok");
    okay.setMnemonic('O');
    okay.setPreferredSize(new Dimension(80,25));
    okay.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        okayAction();
      }
    });

    // create cancel button
    cancel = new JButton("Cancel");
    cancel.setMnemonic('C');
    cancel.setPreferredSize(new Dimension(80,25));
    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        if (modified()) {
          int option = JOptionPane.showConfirmDialog(dialog,
              "Do you want to save the changes made",
              "Save Changes",
              JOptionPane.YES_NO_OPTION,
              JOptionPane.QUESTION_MESSAGE);
          if (option == JOptionPane.YES_OPTION) {
            okayAction();
          }
          else {
            jobNoteDetails.clear();
            checkModified = false;
            dialog.dispose();
          }
        }
        else {
          checkModified = false;
          dialog.dispose();
        }
      }
    });

    // create button panel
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
    
    dialog.getContentPane().add(jobNoteDetails, BorderLayout.CENTER);
    dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
    
    // set dialog size and location
    dialog.pack();

    Point point = Params.frame.getLocation();
    int frameHeight = Params.frame.getHeight();
    int frameWidth = Params.frame.getWidth();
    int dialogHeight = dialog.getHeight();
    int dialogWidth = dialog.getWidth();
    // This centres the dialog on Params.frame. For a frame at (100,50) sized 800x600 and a dialog
    // of 400x300, the offsets are 200 and 150, placing the dialog at (300,200).
    int translateX = frameWidth/2 - dialogWidth/2;
    int translateY = frameHeight/2 - dialogHeight/2;
    point.translate(translateX,translateY);
    dialog.setLocation(point);
  } // createDialog method

  // method to initialise dialog
  private void init() {}

  // method to determine if saved changes are required
  private boolean modified() {
    boolean modifiedFlag = false;
    if (jobNoteDetails.modified()) modifiedFlag = true;
    return modifiedFlag;
  }

  // method to carry out okay button actions
  private void okayAction() {
    try {

      // save jobNote
      save();

      // jobNote saved type action
      if (mode == mode_VIEW) jobNoteSaved();

      // jobNote added type action
      if (mode == mode_ADD) jobNoteAdded();

      dialog.dispose();
    }
    catch (Exception ex) {
      JOptionPane.showMessageDialog(dialog,
                                    ex.getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
    }

  } // okayAction method

  // method to save the jobNote before moving to another record
  // This method is called using reflection
  public void actionSave() throws Exception {
    try {
      save();
      if (mode == mode_VIEW) jobNoteSaved();
      // After the first save, an added note becomes a viewed one, so later saves notify
      // jobNoteSaved rather than adding it again. rowID takes the row number returned by the
      // parent.
      if (mode == mode_ADD) {
        rowID = jobNoteAdded();
        mode = mode_VIEW;
      }
    }
    catch (Exception ex) {
      throw ex;
    }
  }

  // method to save the item
  private void save() throws Exception {
    try {
      jobNoteID = jobNoteDetails.save();
    }
    catch (SQLException ex) {
      // The SQL state and vendor code are folded into one message, giving "message [state]
      // Database error code:n".
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                          "] Database error code:" + ex.getErrorCode());
    }
    catch (Exception ex) {
      throw ex;
    }
  } // save method
  
  // method called by the jobNoteDetails dialog after a jobNote has been saved
  // This method can be called using reflection
  public void jobNoteSaved() throws Exception {

    try {
      Class[] parameterTypes =
      {Integer.class,Integer.class,String.class,String.class,String.class};
      Object[] arguments =
      {new Integer(rowID),new Integer(jobNoteID),jobNoteDetails.getDateTime(),
       jobNoteDetails.getUserName(),jobNoteDetails.getNotes()};

      // getMethod finds only public methods whose declared parameters are exactly (Integer,
      // Integer, String, String, String). A parent method declared with int parameters is not
      // found.
      Method jobNoteSavedMethod = parent.getClass().getMethod("jobNoteSaved", parameterTypes);
      jobNoteSavedMethod.invoke(parent, arguments);
    }
    catch (NoSuchMethodException e) {
      throw new Exception("No jobNoteSaved method found");
    }
    catch (IllegalAccessException e) {
      throw new Exception("The jobNoteSaved method could not be accessed");
    }
    catch (InvocationTargetException e) {
      // The exception thrown inside the parent's method is rethrown, so its own message reaches
      // the error dialog.
      throw (Exception)e.getCause();
    }
  } // jobNoteSaved method
  
  // method called by the jobNoteDetails dialog after a jobNote has been added
  // This method can be called using reflection
  public int jobNoteAdded() throws Exception {

    try {
      Class[] parameterTypes =
      {Integer.class,String.class,String.class,String.class};
      Object[] arguments =
      {new Integer(jobNoteID),jobNoteDetails.getDateTime(),
       jobNoteDetails.getUserName(),jobNoteDetails.getNotes()};

      // The parent needs a public jobNoteAdded(Integer, String, String, String) that returns the
      // Integer row it assigned.
      Method jobNoteAddedMethod = parent.getClass().getMethod("jobNoteAdded", parameterTypes);
      Integer rowId = (Integer)jobNoteAddedMethod.invoke(parent, arguments);
      return rowId.intValue();
    }
    catch (NoSuchMethodException e) {
      throw new Exception("No jobNoteAdded method found");
    }
    catch (IllegalAccessException e) {
      throw new Exception("The jobNoteAdded method could not be accessed");
    }
    catch (InvocationTargetException e) {
      throw (Exception)e.getCause();
    }
  } // jobNoteAdded method
  
  // method called by the jobNote dialog when it closes
  // This method can be called using reflection
  private void dialogClosed() {

    try {
      // configure parameters to pass the current object
      Class[] parameterTypes = null;
      Object[] arguments = null;
      // invoke the dialogClosed method on the parent
      Method dialogClosedMethod = parent.getClass().getMethod("dialogClosed", parameterTypes);
      dialogClosedMethod.invoke(parent, arguments);
    }
    catch (NoSuchMethodException e) {
      e.printStackTrace();
    }
    catch (IllegalAccessException e) {
      e.printStackTrace();
    }
    catch (InvocationTargetException e) {
      e.printStackTrace();
    }
  } // dialogClosed method

  // method called by the jobNote dialog when it closes
  // This method can be called using reflection
  public void dialogClosed(Byte taskModeParam, Integer rowParam) {
    return;
  } 
  
  // method to call application previous method to record the jobNote
  public void previousRecord() throws Exception {

    try {
      Class[] parameterTypes = {JobNoteDetails.class,Integer.class};
      Object[] arguments = {this,new Integer(rowID)};
      // The parent needs a public previousRecord(JobNoteDetails, Integer). This instance and the
      // current row are passed to it. Lookup and access errors propagate unchanged, unlike the
      // save callbacks, which replace them with their own messages.
      Method previousRecordMethod = parent.getClass().getMethod("previousRecord", parameterTypes);
      previousRecordMethod.invoke(parent, arguments);;
    }
    catch (NoSuchMethodException e) {
      throw e;
    }
    catch (IllegalAccessException e) {
      throw e;
    }
    catch (InvocationTargetException e) {
      throw (Exception)e.getCause();
    }
  } // previousRecord method

  // method to call application next method to record the jobNote
  public void nextRecord() throws Exception {

    try {
      Class[] parameterTypes = {JobNoteDetails.class,Integer.class};
      Object[] arguments = {this,new Integer(rowID)};
      // The same contract applies as for previousRecord, using a public nextRecord(JobNoteDetails,
      // Integer) on the parent.
      Method nextRecordMethod = parent.getClass().getMethod("nextRecord", parameterTypes);
      nextRecordMethod.invoke(parent, arguments);
    }
    catch (NoSuchMethodException e) {
      throw e;
    }
    catch (IllegalAccessException e) {
      throw e;
    }
    catch (InvocationTargetException e) {
      throw (Exception)e.getCause();
    }
  }
  
} // JobNoteDetails class

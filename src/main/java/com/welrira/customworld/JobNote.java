package com.welrira.customworld;

import com.welrira.textfields.DateTimeField;
import com.welrira.textfields.TextArea;
import com.welrira.textfields.TextField;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

class JobNote extends JPanel {

  // parent reference
  private Object parent;
  private JFrame parentFrame;
  
  // job identifier
  private long jobID;
  
  // note parameters
  private int jobNoteID;
  private DateTimeField noteDateTime = new DateTimeField(12);
  private String userID;
  private TextField userName = new TextField(12);
  private TextArea notes = new TextArea(20,60);
  private JButton previous = new JButton(Images.upIcon);
  private JButton next = new JButton(Images.downIcon);

  private boolean foundJobNote = false;

  // constructor
  JobNote(Object parent, JFrame parentFrame) {

    this.parent = parent;
    this.parentFrame = parentFrame;

    // setup panel components
    setupPanel();
  }

  // method to setup panel components
  private void setupPanel() {

    previous.setPreferredSize(new Dimension(22,22));
    previous.setMaximumSize(new Dimension(22,22));
    previous.setToolTipText("Previous record");
    previous.addActionListener( new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        try {
          actionSave();
          previousRecord();
        }
        catch (Exception ex) {
          JOptionPane.showMessageDialog(parentFrame,
                                        ex.getMessage(),
                                        "Error",
                                        JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    next.setPreferredSize(new Dimension(22,22));
    next.setMaximumSize(new Dimension(22,22));
    next.setToolTipText("Next record");
    next.addActionListener( new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        try {
          actionSave();
          nextRecord();
        }
        catch (Exception ex) {
          JOptionPane.showMessageDialog(parentFrame,
                                        ex.getMessage(),
                                        "Error",
                                        JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    notes.setLineWrap(true);
    notes.setWrapStyleWord(true);
    
    noteDateTime.setEditable(false);
    userName.setEditable(false);
    
    JPanel dateTimePanel = new JPanel();
    dateTimePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    dateTimePanel.add(noteDateTime);
    dateTimePanel.add(new JLabel("  "));
    dateTimePanel.add(previous);
    dateTimePanel.add(new JLabel(" "));
    dateTimePanel.add(next);
    
    JPanel userNamePanel = new JPanel();
    userNamePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    userNamePanel.add(userName);
    
    JPanel notesPanel = new JPanel();
    notesPanel.setLayout(new BorderLayout());
    notesPanel.add(new JScrollPane(notes), BorderLayout.CENTER);

    // create labels panel
    JPanel labelsPanel = new JPanel();
    labelsPanel.setLayout(new GridLayout(2,0,0,9));
    labelsPanel.add(new JLabel("Date-time: "));
    labelsPanel.add(new JLabel("User: "));

    // create fields panel
    JPanel fieldsPanel = new JPanel();
    fieldsPanel.setLayout(new GridLayout(2,0,0,3));
    fieldsPanel.add(dateTimePanel);
    fieldsPanel.add(userNamePanel);

    // create details panel
    JPanel detailsPanel = new JPanel();
    detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    detailsPanel.add(labelsPanel);
    detailsPanel.add(fieldsPanel);

    // setup panel
    setLayout(new BorderLayout(0,5));
    add(detailsPanel, BorderLayout.NORTH);
    add(notesPanel, BorderLayout.CENTER);
    setBorder(new EmptyBorder(5,5,5,5));

  } // setupPanel method

  // method to call the application to save the record
  private void actionSave() throws Exception {

    try {
      Class[] parameterTypes = null;
      Object[] arguments = null;
      Method actionSaveMethod = parent.getClass().getMethod("actionSave", parameterTypes);
      actionSaveMethod.invoke(parent, arguments);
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
  } // actionSave method

  // method to call the application to move to a other record
  private void previousRecord() throws Exception {

    try {
      Class[] parameterTypes = null;
      Object[] arguments = null;
      Method previousRecordMethod = parent.getClass().getMethod("previousRecord", parameterTypes);
      previousRecordMethod.invoke(parent, arguments);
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

  // method to call the application to move to a other record
  private void nextRecord() throws Exception {

    try {
      Class[] parameterTypes = null;
      Object[] arguments = null;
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
  } // nextRecord method

  // methods to set or return jobNote parameters
  public long getJobID() { return jobID; }
  public void setJobID(long jobID) { this.jobID = jobID; }
  
  public void checkMand() throws Exception {}

  // method to set notes to updateable
  public void setUpdateable(boolean updateable) {
    notes.setEditable(updateable);
  }
  
  // method to initialise panel components
  public void init() {
    noteDateTime.setDisplayFormat(Params.dateTimeFormat,
                                  Params.dateDelimiter,
                                  Params.timeDelimiter,
                                  Params.dateTimeDBFormat);
    clear();
    notes.requestFocus();
  }

  // method to clear fields
  public void clear() {
    jobNoteID = 0;
    try {
      noteDateTime.setDateTime("");
    }
    catch (Exception e) {}
    userID = "";
    userName.setText("");
    notes.setText("");
    previous.setEnabled(false);
    next.setEnabled(false);
    foundJobNote = false;
    notes.requestFocus();
  }

  // method to set the fields for adding a jobNote
  public void add() {
    clear();
    try {
      noteDateTime.setDateTime(Params.getCurrentTime());
    }
    catch (Exception e) {}
    userID = Params.userID;
    userName.setText(Params.userName);
    notes.setEditable(true);
    notes.requestFocus();
  }

  // method to initiate database enquiry to find the jobNote
  public void find(int jobNoteID) throws Exception {
    clear();
    
    this.jobNoteID = jobNoteID;
    find();
  }

  // method to initiate database enquiry to find the jobNote
  public void find(int jobNoteID, boolean enablePrevious, boolean enableNext)
    throws Exception {

    clear();

    this.jobNoteID = jobNoteID;
    previous.setEnabled(enablePrevious);
    next.setEnabled(enableNext);
    
    find();
  }

  // method to initiate database enquiry to find the jobNote
  public void find() throws Exception {
    
    foundJobNote = false;
    
    String query = " select tblJobNote.NoteDateTime," +
                   "\t tblUser.UserID," +
                   "\t tblUser.UserName," +
                   "\t tblJobNote.Notes" +
                   " from" +
                   "\t tblJobNote left join" +
                   " tblUser on" +
                   "     tblUser.UserID = tblJobNote.NoteUserID" +
                   " where" +
                   "\t tblJobNote.JobID = " + jobID +
                   " and    tblJobNote.ID = " + jobNoteID;

    try {
      ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
      if (resultSet.next()) {
        
        noteDateTime.setDateTime(resultSet.getTimestamp(1));
        userID = resultSet.getString(2);
        userName.setText(resultSet.getString(3));
        notes.setText(resultSet.getString(4));
        
        if (userID != null) userID = userID.trim();
        if (!userName.getText().equals("")) userName.setText(userName.getText().trim());
        if (!notes.getText().equals("")) notes.setText(notes.getText().trim());
        
        foundJobNote = true;
      }
      resultSet.close();
    }
    catch (Exception ex) {
      throw ex;
    }

    if (foundJobNote) {
      notes.setEditable(false);
    }
    notes.requestFocus();
  }

  // method to initiate database update to save the jobNote
  public int save() throws Exception {

    // If record is not already on the database add else update it.
    boolean insert = true;

    // Carry out mandatory field validation
    try {
      checkMand();
    }
    catch (Exception me) {
      throw me;
    }

    // Search database to determine if the record already exists 
    // If it does update else insert
    String select = " select 0" +
                    " from" +
                    "   tblJobNote" +
                    " where" +
                    "  JobID = " + jobID +
                    " and    ID = " + jobNoteID;
    
    try {
      ResultSet resultSet = DatabaseManager.executeQuery("db_statement", select);
      if (resultSet.next()) {
        insert = false;
      }
      resultSet.close();
    }
    catch (Exception ex) {
      throw ex;
    }

    // Initialise variables
    String userID = null;
    String notes = null;
    
    // Get field values
    if (this.userID != null && !this.userID.equals("")) {
      userID = "'"+StringManager.SQLStringFormat(this.userID)+"'";
    }
    if (!this.notes.getText().equals("")) {
      notes = "'"+StringManager.SQLStringFormat(this.notes.getText())+"'";
    }

    // save jobNote
    String saveStatement = "";
    
    // determine if insert or update
    if (insert) { // no existing jobNote record so insert new

      try {
        jobNoteID = getID();
      }
      catch (Exception ex) {
        try {DatabaseManager.rollback("db");} catch (Exception e) {}
        throw ex;
      }
      saveStatement =
        " insert into tblJobNote" +
        "\t(JobID," +
        "    ID," +
        "\t NoteDateTime," +
        "\t NoteUserID," +
        "    Notes)" +
        " values (" +
        jobID + "," +
        jobNoteID + "," +
        noteDateTime.getDBDateTime() + "," +
        userID + "," +
        notes + ")";
    }
    else { // existing record so update record
      saveStatement =
        " update tblJobNote" +
        " set" +
        "    Notes = " + notes +
        " where" +
        "  JobID = " + jobID +
        " and    ID = " + jobNoteID;
    }

    try {
      DatabaseManager.executeUpdate("db_statement", saveStatement);
      DatabaseManager.commit("db");
    }
    catch (Exception ex) {
      try {DatabaseManager.rollback("db");} catch (Exception e) {}
      throw ex;
    }

    foundJobNote = true;

    // return jobNote identifier
    return jobNoteID;

  } // save method

  // method to get the maximum jobNote identifier + 1
  private int getID() throws Exception {

    int ID = 0;

    String query = " select MAX(ID)" +
                   " from" +
                   "   tblJobNote" +
                   " where" +
                   "  JobID = " + jobID;

    try {
      ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
      if (resultSet.next()) {
        ID = resultSet.getInt(1);
      }
      resultSet.close();
    }
    catch (Exception ex) {
      throw ex;
    }
    ID++;

    return ID;
  } // getID method

  // method to check to see if any field has been modified
  public boolean modified() {
    
    boolean modifiedFlag = false;
    String notes = "";

    // if the jobNote record is already stored on the database set modifiedFlag if any field is modified
    if (foundJobNote) {
      
      String query = " select Notes from" +
                     "   tblJobNote" +
                     " where" +
                     "  JobID = " + jobID +
                     " and    ID = " + jobNoteID;

      try {
        ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
        if (resultSet.next()) {
          notes = resultSet.getString(1);
          if (notes != null) notes = notes.trim();
          else notes = "";
        }
        resultSet.close();
      }
      catch (Exception ex) {
        return false;
      }
    }
    
    if (!notes.equals(this.notes.getText().trim())) modifiedFlag = true;
    
    return modifiedFlag;

  } // modified method

  // method to add the key listener to each relevent component
  public void addKeyListener(KeyListener l) {
    noteDateTime.addKeyListener(l);
    userName.addKeyListener(l);
    notes.addKeyListener(l);
  }
  
  // methods used to return the jobNote parameters
  public long getJobNoteID() {
    return jobNoteID;
  }
  public String getDateTime() {
    return noteDateTime.getText();
  }
  public String getUserName() {
    return userName.getText();
  }
  public String getNotes() {
    return notes.getText();
  }

  // method to request focus if the dialog closes
  // This method can be called using reflection
  public void dialogClosed() {
    requestFocus();
  }
  
} // JobNote class

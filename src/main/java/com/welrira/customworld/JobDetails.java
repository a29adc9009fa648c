/*
 * Shows a job-editing window that puts a Job panel beside Ok, Cancel and Task buttons, and reports
 * each outcome to an owner object by looking up its methods by name at runtime. add() and find()
 * set the mode, ids and checkModified before showing the frame. The Ok, Cancel and close paths all
 * go through modified(), then okayAction() and save(), which commit or roll back "db" and then
 * call the owner's jobSaved or jobAdded. The jobLocked flag, set through jobLocked(), decides
 * whether unlockJob() clears the lock row and the Params.lockedJobIDs entry before the window
 * closes or moves to another record.
 */
package com.welrira.customworld;

import java.awt.BorderLayout;
import java.awt.Cursor;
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

public class JobDetails {

   /**
    * ADD is for a new job and VIEW for an existing one; okayAction and actionSave choose between
    * jobAdded and jobSaved by this mode.
    */
   private static final byte mode_ADD  = 0;
   private static final byte mode_VIEW = 1;

   /**
    * The owner is found only by reflection, so it must declare public methods whose names and
    * boxed parameter types match those requested below exactly.
    */
   private Object      parent;

   private JFrame      dialog;
   private JButton     okay   = new JButton("Ok");
   private JButton     cancel = new JButton("Cancel");
   private JButton     addTask   = new JButton("Task");

   private Job         jobDetails;

   /**
    * Stays 0 while adding until save() replaces it with the id returned by Job.save; unlockJob
    * uses it in its where clause.
    */
   private long        jobID  = 0;
   /**
    * Passed back to the owner to identify the row; in ADD mode it stays 0 until actionSave stores
    * the value returned by jobAdded.
    */
   private int         rowID  = 0;
   private byte        mode;

   /**
    * Set to false just before each dispose, so a later window event on the same frame does not
    * prompt a second time.
    */
   private boolean     checkModified = true;
   /**
    * True only when this window holds the lock, so unlockJob runs only for a lock it took.
    */
   private boolean     jobLocked = false;

   public JobDetails( Object parent ) {
      this.parent = parent;
   }

   /**
    * Always builds a new frame, unlike find, then clears the Job panel and puts it into add state
    * before showing it.
    */
   public void add() {
      rowID = 0;
      jobID = 0;
      mode = mode_ADD;
      checkModified = true;
      createDialog();
      jobDetails.clear();
      jobDetails.add();
      dialog.setVisible( true );
   }

   /**
    * Reuses the existing frame when there is one, so previous/next navigation through the owner
    * refreshes the same window; the enable flags go straight to Job.find.
    */
   public void find( int rowID, long jobID, boolean enablePrevious, boolean enableNext ) throws Exception {
      this.rowID = rowID;
      this.jobID = jobID;
      mode = mode_VIEW;
      checkModified = true;
      if ( dialog == null ) {
         createDialog();
      }
      jobDetails.find( this.jobID, enablePrevious, enableNext );
      dialog.setVisible( true );
   }

   /**
    * Buttons are created again here because the listeners below attach to these new instances.
    * DO_NOTHING_ON_CLOSE sends the close box through windowClosing so the save prompt can run
    * first.
    */
   private void createDialog() {
      dialog = new JFrame( "Job Details" );
      okay   = new JButton("Ok");
      cancel = new JButton("Cancel");
      addTask   = new JButton("Task");
      dialog.setIconImage( Images.iconImage );
      dialog.setDefaultCloseOperation( JFrame.DO_NOTHING_ON_CLOSE );

      jobDetails = new Job( this, dialog, false, true, 2 );

      init();

      dialog.addWindowListener( new WindowAdapter() {
         public void windowOpened( WindowEvent e ) {
            jobDetails.requestFocus();
         }

         // Choosing Yes calls okayAction, which disposes only when saving succeeds; on failure the
         // error is shown, the window stays open and checkModified stays true.
         public void windowClosing( WindowEvent e ) {
            if (checkModified) {
               if ( modified() ) {
                  int option = JOptionPane.showConfirmDialog( dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE );
                  if ( option == JOptionPane.YES_OPTION ) {
                     okayAction();
                  } else {
                     checkModified = false;
                     if (jobLocked) {
                        unlockJob();
                     }
                     dialog.dispose();
                  }
               } else {
                  checkModified = false;
                  if (jobLocked) {
                     unlockJob();
                  }
                  dialog.dispose();
               }
            }
         }

         // Dispose fires this event, but each dispose path in this class first sets checkModified
         // to false, so it does nothing after those.
         public void windowClosed( WindowEvent e ) {
            if (checkModified) {
               if ( modified() ) {
                  int option = JOptionPane.showConfirmDialog( dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE );
                  if ( option == JOptionPane.YES_OPTION ) {
                     okayAction();
                  } else {
                     checkModified = false;
                     if (jobLocked) {
                        unlockJob();
                     }
                     dialog.dispose();
                  }
               } else {
                  checkModified = false;
                  if (jobLocked) {
                     unlockJob();
                  }
                  dialog.dispose();
               }
            }
         }
      } );

      okay.setMnemonic('O');
      okay.setPreferredSize( new Dimension( 80, 25 ) );
      okay.addActionListener( new ActionListener() {
         public void actionPerformed( ActionEvent ae ) {
            // okayAction catches its own exceptions, so the default cursor is restored even when
            // saving fails.
            okay.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );

            okayAction();

            okay.setCursor( Cursor.getDefaultCursor() );
         }
      } );

      cancel.setMnemonic('C');
      cancel.setPreferredSize( new Dimension( 80, 25 )  );
      cancel.addActionListener( new ActionListener() {
         public void actionPerformed( ActionEvent ae ) {
            // No checkModified test is needed here because the button only exists on a frame that
            // is still open.
            if ( modified() ) {
               int option = JOptionPane.showConfirmDialog( dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE );
               if ( option == JOptionPane.YES_OPTION ) {
                  okayAction();
               } else {
                  checkModified = false;
                  if (jobLocked) {
                     unlockJob();
                  }
                  dialog.dispose();
               }
            } else {
               checkModified = false;
               if (jobLocked) {
                  unlockJob();
               }
               dialog.dispose();
            }
         }
      } );

      addTask.setMnemonic('T');
      addTask.setPreferredSize( new Dimension( 80, 25 )  );
      addTask.addActionListener( new ActionListener() {
         public void actionPerformed( ActionEvent ae ) {
            addTask();
         }
      } );

      // Each button sits in a centred FlowLayout with no gaps, so it keeps its 80x25 preferred
      // size inside the vertical Box.
      JPanel okayPanel = new JPanel();
      okayPanel.setLayout( new FlowLayout( FlowLayout.CENTER, 0, 0 ) );
      okayPanel.add( okay );

      JPanel cancelPanel = new JPanel();
      cancelPanel.setLayout( new FlowLayout( FlowLayout.CENTER, 0, 0 ) );
      cancelPanel.add( cancel );

      JPanel addTaskPanel = new JPanel();
      addTaskPanel.setLayout( new FlowLayout( FlowLayout.CENTER, 0, 0 ) );
      addTaskPanel.add( addTask );

      // The struts leave 2 pixels between Ok and Cancel and 10 pixels before Task.
      Box buttonBox = Box.createVerticalBox();
      buttonBox.add( okayPanel );
      buttonBox.add( Box.createVerticalStrut( 2 ) );
      buttonBox.add( cancelPanel );
      buttonBox.add( Box.createVerticalStrut( 10 ) );
      buttonBox.add( addTaskPanel );

      // Putting the box at NORTH keeps the buttons at the top instead of stretching them down the
      // full height.
      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout( new BorderLayout() );
      buttonPanel.add( buttonBox, BorderLayout.NORTH );

      JPanel controlPanel = new JPanel();
      controlPanel.setLayout( new BorderLayout( 5, 5 ) );
      controlPanel.add( buttonPanel, BorderLayout.NORTH );
      controlPanel.setBorder( new EmptyBorder( 5, 5, 5, 5 ) );

      dialog.getContentPane().add( jobDetails, BorderLayout.CENTER );
      dialog.getContentPane().add( controlPanel, BorderLayout.EAST );

      // Must come before the size reads below, because the centring uses the packed width and
      // height.
      dialog.pack();

      Point point = Params.frame.getLocation();
      int   frameHeight = Params.frame.getHeight();
      int   frameWidth  = Params.frame.getWidth();
      int   dialogHeight = dialog.getHeight();
      int   dialogWidth  = dialog.getWidth();

      // Integer division centres the dialog on Params.frame: a frame of 800x600 at (100,50) and a
      // dialog of 400x300 give offsets (200,150) and a location of (300,200). A dialog larger than
      // the frame gives negative offsets.
      int   translateX = frameWidth/2 - dialogWidth/2;
      int   translateY = frameHeight/2 - dialogHeight/2;

      point.translate( translateX, translateY );
      dialog.setLocation( point );
   }

   private void init() {
      jobDetails.init();
   }

   /**
    * The answer comes only from the Job panel's own modified check.
    */
   private boolean modified() {
      boolean modifiedFlag = false;
      if ( jobDetails.modified() ) {
         modifiedFlag = true;
      }

      return modifiedFlag;
   }

   /**
    * save runs first, so the owner is notified only after a commit. Any exception from saving or
    * from the owner's callback reaches the catch, which leaves the window open and any lock still
    * held. In ADD mode the row id returned by jobAdded is discarded, since the window then closes.
    */
   private void okayAction() {
      try {
         save();
         if ( mode == mode_VIEW ) {
            jobSaved();
         }
         if ( mode == mode_ADD ) {
            jobAdded();
         }
         if (jobLocked) {
            unlockJob();
         }
         checkModified = false;
         dialog.dispose();
      } catch ( Exception ex ) {
         JOptionPane.showMessageDialog( dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
      }
   }

   /**
    * Saves without closing. In ADD mode it stores the new row id and switches to VIEW, so a second
    * call reports jobSaved instead of adding the job again. Errors go back to the caller.
    */
   public void actionSave() throws Exception {
      try {
         save();
         if ( mode == mode_VIEW ) {
            jobSaved();
         }
         if ( mode == mode_ADD ) {
            rowID = jobAdded();
            mode = mode_VIEW;
         }
      } catch ( Exception ex ) {
         throw ex;
      }
   }

   /**
    * Rollback errors are swallowed so that the original save or commit exception is the one
    * rethrown.
    */
   private void save() throws Exception {
      try {
         jobID = jobDetails.save();
         DatabaseManager.commit( "db" );
      } catch ( Exception ex ) {
         try {
            DatabaseManager.rollback( "db" );
         } catch (Exception e) {
         }
         throw ex;
      }
   }

   /**
    * The owner needs jobSaved(Integer, Long, String, String, String, String, String, String); the
    * address fields are flattened into one string by Params.formatAddress. An exception thrown
    * inside the owner's method is unwrapped from InvocationTargetException and rethrown.
    */
   public void jobSaved() throws Exception {
      String reference   = jobDetails.getReference();
      String customerName = jobDetails.getCustomerName();
      String address     = Params.formatAddress( jobDetails.getAddress().getLine1(),
                                                 jobDetails.getAddress().getLine2(),
                                                 jobDetails.getAddress().getLine3(),
                                                 jobDetails.getAddress().getTown(),
                                                 jobDetails.getAddress().getCounty(),
                                                 jobDetails.getAddress().getPostcode(),
                                                 jobDetails.getAddress().getCountry() );
      String designer    = jobDetails.getDesigner();
      String type        = jobDetails.getType();
      String status      = jobDetails.getStatus();

      try {
         Class[]  parameterTypes = { Integer.class, Long.class, String.class, String.class, String.class, String.class, String.class, String.class };
         Object[] arguments      = { new Integer( rowID ), new Long( jobID ), reference, customerName, address, designer, type, status };

         Method jobSavedMethod = parent.getClass().getMethod( "jobSaved", parameterTypes );
         jobSavedMethod.invoke( parent, arguments );
      } catch ( NoSuchMethodException e ) {
         throw new Exception( "No jobSaved method found" );
      } catch ( IllegalAccessException e ) {
         throw new Exception( "The jobSaved method could not be accessed" );
      } catch ( InvocationTargetException e ) {
         throw (Exception)e.getCause();
      }
   }

   /**
    * The owner needs jobAdded(Long followed by six Strings) returning an Integer, which is unboxed
    * here to become the new row id.
    */
   public int jobAdded() throws Exception {
      String reference   = jobDetails.getReference();
      String customerName = jobDetails.getCustomerName();
      String address     = Params.formatAddress( jobDetails.getAddress().getLine1(),
                                                 jobDetails.getAddress().getLine2(),
                                                 jobDetails.getAddress().getLine3(),
                                                 jobDetails.getAddress().getTown(),
                                                 jobDetails.getAddress().getCounty(),
                                                 jobDetails.getAddress().getPostcode(),
                                                 jobDetails.getAddress().getCountry() );
      String designer    = jobDetails.getDesigner();
      String type        = jobDetails.getType();
      String status      = jobDetails.getStatus();

      try {
         Class[]  parameterTypes = { Long.class, String.class, String.class, String.class, String.class, String.class, String.class };
         Object[] arguments      = { new Long( jobID ), reference, customerName, address, designer, type, status };

         Method   jobAddedMethod = parent.getClass().getMethod( "jobAdded", parameterTypes );

         Integer rowID = (Integer)jobAddedMethod.invoke( parent, arguments );
         return rowID.intValue();
      } catch ( NoSuchMethodException e ) {
         throw new Exception( "No jobAdded method found" );
      } catch ( IllegalAccessException e ) {
         throw new Exception( "The jobAdded method could not be accessed" );
      } catch ( InvocationTargetException e ) {
         throw (Exception)e.getCause();
      }
   }

   /**
    * Null parameter types and arguments look up and call a no-argument dialogClosed; failures are
    * only printed, never thrown.
    */
   private void dialogClosed() {
      try {
         Class[]  parameterTypes = null;
         Object[] arguments      = null;

         Method dialogClosedMethod = parent.getClass().getMethod( "dialogClosed", parameterTypes );
         dialogClosedMethod.invoke( parent, arguments );
      } catch ( NoSuchMethodException e ) {
         e.printStackTrace();
      } catch ( IllegalAccessException e ) {
         e.printStackTrace();
      } catch ( InvocationTargetException e ) {
         e.printStackTrace();
      }
   }

   /**
    * The lock is released before the owner moves on, and this instance is passed so the owner can
    * call find on the same window. Lookup and access exceptions are rethrown unchanged.
    */
   public void previousRecord() throws Exception {
      // If locked, unlock and then move on.

      if (jobLocked) {
         unlockJob();
      }

      try {
         Class[]  parameterTypes = { JobDetails.class, Integer.class };
         Object[] arguments      = { this, new Integer( rowID   ) };

         Method   previousRecordMethod = parent.getClass().getMethod( "previousRecord", parameterTypes );
         previousRecordMethod.invoke( parent, arguments );
      } catch ( NoSuchMethodException e ) {
         throw e;
      } catch ( IllegalAccessException e ) {
         throw e;
      } catch ( InvocationTargetException e ) {
         throw (Exception)e.getCause();
      }
   }

   /**
    * Mirrors previousRecord, sending the owner the same arguments for the nextRecord call.
    */
   public void nextRecord() throws Exception {
      // If locked, unlock and then move on.

      if (jobLocked) {
         unlockJob();
      }

      try {
         Class[]  parameterTypes = { JobDetails.class, Integer.class };
         Object[] arguments      = { this, new Integer( rowID   ) };

         Method   nextRecordMethod = parent.getClass().getMethod( "nextRecord", parameterTypes );
         nextRecordMethod.invoke( parent, arguments );
      } catch ( NoSuchMethodException e ) {
         throw e;
      } catch ( IllegalAccessException e ) {
         throw e;
      } catch ( InvocationTargetException e ) {
         throw (Exception)e.getCause();
      }
   }

   /**
    * Leaving jobLocked false in the read-only case makes the close paths skip unlockJob, so a row
    * held by someone else is not cleared. The Boolean is unboxed, so null throws a
    * NullPointerException.
    */
   public void jobLocked(Boolean lockedByUser, String lockedByUserID) throws Exception {
      // Read-only when locked by another user; otherwise this dialog holds the lock

      if (lockedByUser) {
         okay.setEnabled(false);
         jobDetails.setUpdateable(false);
         jobLocked = false;
      } else {
         okay.setEnabled(true);
         jobDetails.setUpdateable(true);
         jobLocked = true;
      }
   }

   /**
    * Clears the lock columns for the current jobID through "db_statement", commits on "db", then
    * removes the id from Params.lockedJobIDs. indexOf uses equals, so a new Long with the same
    * value finds the entry. Errors are shown rather than thrown, so the callers carry on closing
    * or navigating.
    */
   public void unlockJob() {
      // This just does whatever is required to unlock the job

      String unlock = " update tblJob" +
                      " set    LockedByUser = 'F'," +
                      "        LockedByUserID = null" +
                      " where  ID = " + jobID;

      try {
         DatabaseManager.executeUpdate( "db_statement", unlock );
         DatabaseManager.commit( "db" );

         // Remove JobID from lockedJobIDs list
         int idx = Params.lockedJobIDs.indexOf( new Long(jobID) );
         if (idx >= 0) {
            Params.lockedJobIDs.removeElementAt(idx);
         }
      } catch ( Exception ex ) {
         try {
            DatabaseManager.rollback( "db" );
         } catch (Exception e) {
         }
         JOptionPane.showMessageDialog( dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
      }
   }

   /**
    * Task creation is handled entirely by the Job panel.
    */
   private void addTask() {
      jobDetails.addTask();
   }

}

/*
 * Shows one supplier invoice in its own frame, either blank for a new record or loaded by ID for
 * viewing, with Ok and Cancel buttons beside the SupplierInvoice panel that holds the fields. The
 * public add and find methods set the mode and IDs, build or reuse the frame, prepare the panel
 * and show it. Saving goes through save, which commits the "db" connection or rolls it back.
 * Results are then reported to the parent object by looking up its public methods by name through
 * reflection. Closing or cancelling asks whether to save when the panel reports changes, and the
 * checkModified flag controls whether closing asks.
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
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

public class SupplierInvoiceDetails {

  /**
   * The mode decides which parent callback runs after a successful save: supplierInvoiceAdded in
   * add mode, supplierInvoiceSaved in view mode.
   */
  private static final byte mode_ADD  = 0;
  private static final byte mode_VIEW = 1;

  /**
   * The parent can be any object, but the reflective calls below need it to declare public methods
   * with exactly the boxed parameter types used here, because getMethod matches declared types
   * exactly and a parameter declared as int or long would not be found.
   */
  private Object       parent;
  private JFrame       dialog;
  private JButton      okay                = new JButton("Ok");
  private JButton      cancel              = new JButton("Cancel");
  private SupplierInvoice supplierInvoiceDetails;
  /**
   * Set from the value returned by the panel's save, so after a save it holds the stored invoice's
   * ID even in add mode.
   */
  private long         supplierInvoiceID             = 0;
  /**
   * The parent's row position for this record, passed back in the save and navigation callbacks;
   * in add mode it is 0 until actionSave stores the row returned by the parent.
   */
  private int          rowID               = 0;
  private byte         mode;
  /**
   * While true, the window listener asks about unsaved changes before closing. Paths that have
   * already dealt with the changes clear it, and okayAction sets it back to true when saving
   * fails.
   */
  private boolean      checkModified       = true;

  public SupplierInvoiceDetails(Object parent) {
    this.parent = parent;
  }

  /**
   * Always builds a new frame, then clears the panel before putting it into add state, so no
   * values from an earlier invoice remain.
   */
  public void add() {
    rowID = 0;
    supplierInvoiceID = 0;

    mode  = mode_ADD;

    createDialog();

    supplierInvoiceDetails.clear();
    supplierInvoiceDetails.add();

    checkModified = true;
    dialog.setVisible(true);
  }

  /**
   * Sets the supplier after clearing and before add, so the new invoice starts linked to that
   * supplier.
   */
  public void add(long supplierID) {
    rowID = 0;
    supplierInvoiceID = 0;

    mode  = mode_ADD;

    createDialog();

    supplierInvoiceDetails.clear();
    supplierInvoiceDetails.setSupplier(supplierID);
    supplierInvoiceDetails.add();

    checkModified = true;
    dialog.setVisible(true);
  }

  /**
   * Builds the frame only on the first call; later calls reuse it and let the panel load the
   * requested invoice. The previous and next flags are passed straight to the panel's find.
   */
  public void find(int rowID, long supplierInvoiceID, boolean enablePrevious, boolean enableNext) throws Exception {
    this.rowID           = rowID;
    this.supplierInvoiceID         = supplierInvoiceID;

    mode  = mode_VIEW;

    if (dialog == null) {
      createDialog();
    }

    supplierInvoiceDetails.find(this.supplierInvoiceID, enablePrevious, enableNext);

    checkModified = true;
    dialog.setVisible(true);
  }

  /**
   * The supplier is set before find, so it is in place when the panel loads the invoice.
   */
  public void find(long supplierID, int rowID, long supplierInvoiceID, boolean enablePrevious, boolean enableNext) throws Exception{
    this.rowID           = rowID;
    this.supplierInvoiceID         = supplierInvoiceID;

    mode  = mode_VIEW;

    if (dialog == null) {
      createDialog();
    }

    supplierInvoiceDetails.setSupplier(supplierID);
    supplierInvoiceDetails.find(this.supplierInvoiceID, enablePrevious, enableNext);

    checkModified = true;
    dialog.setVisible(true);
  }

  private void createDialog() {
    dialog = new JFrame ("Supplier Invoice Details");
    okay   = new JButton("Ok");
    cancel = new JButton("Cancel");
    dialog.setIconImage (Images.iconImage);
    // With DO_NOTHING_ON_CLOSE the close button only fires windowClosing, so the listener below
    // decides whether the frame really goes away.
    dialog.setDefaultCloseOperation (WindowConstants.DO_NOTHING_ON_CLOSE);

    // The panel receives this object and the frame, so it can call back here, for example to
    // actionSave, previousRecord or nextRecord.
    supplierInvoiceDetails = new SupplierInvoice(this, dialog);

    init();

    // Window Listener INIT ********
    dialog.addWindowListener (new WindowAdapter() {
      public void windowOpened(WindowEvent e) {
        supplierInvoiceDetails.requestFocus();
      }

      public void windowClosing(WindowEvent e) {

        // Unchanged data closes at once. Otherwise the user chooses: YES saves through okayAction,
        // which disposes only if the save succeeds. NO discards the changes and closes.
        if (checkModified) {
          if (!modified()) {
            checkModified = false;
            dialog.dispose();
            return;
          } else {
            int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (option == JOptionPane.YES_OPTION) {
              okayAction();

            } else {
              checkModified = false;
              dialog.dispose();

            }
          }
        }
      }

      public void windowClosed(WindowEvent e) {

        if (checkModified) {
          if (!modified()) {
            checkModified = false;
            dialog.dispose();
            return;
          } else {
            int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (option == JOptionPane.YES_OPTION) {
              okayAction();

            } else {
              checkModified = false;
              dialog.dispose();

            }
          }
        }
      }
    });
    // Window Listener END ********

    // Okay Button INIT ********
    okay.setMnemonic('O');
    okay.setPreferredSize (new Dimension(80, 25));
    okay.addActionListener (new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // checkModified is cleared before saving, so the dispose inside okayAction does not ask
        // again; if the save throws, okayAction sets it back to true and the frame stays open.
        okay.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        checkModified = false;
        okayAction();
        okay.setCursor(Cursor.getDefaultCursor());
      }
    });
    // Okay Button END ********

    // Cancel Button INIT ********
    cancel.setMnemonic('C');
    cancel.setPreferredSize (new Dimension(80, 25));
    cancel.addActionListener (new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // Cancel does not look at checkModified, so changed data always brings up the save
        // question, and answering YES saves instead of discarding.
        if (!modified()) {
          checkModified = false;
          dialog.dispose();
          return;
        } else {
          int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
          if (option == JOptionPane.YES_OPTION) {
            okayAction();

          } else {
            checkModified = false;
            dialog.dispose();

          }
        }
      }
    });
    // Cancel Button END ********

    JPanel  okayPanel = new JPanel();
    okayPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    okayPanel.add(okay);
    JPanel  cancelPanel = new JPanel();
    cancelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    cancelPanel.add(cancel);
    Box     buttonBox = Box.createVerticalBox();
    buttonBox.add (okayPanel);
    buttonBox.add (Box.createVerticalStrut(2));
    buttonBox.add (cancelPanel);
    JPanel  buttonPanel = new JPanel();
    buttonPanel.setLayout(new BorderLayout());
    buttonPanel.add (buttonBox, BorderLayout.NORTH);
    JPanel controlPanel = new JPanel();
    controlPanel.setLayout(new BorderLayout(5, 5));
    controlPanel.add (buttonPanel, BorderLayout.NORTH);
    controlPanel.setBorder (new EmptyBorder(5, 5, 5, 5));

    dialog.getContentPane().add (supplierInvoiceDetails, BorderLayout.CENTER);
    dialog.getContentPane().add (controlPanel, BorderLayout.EAST);

    dialog.pack();

    // Centres the frame over the main window. For example, with the main frame at (100, 50) sized
    // 800 by 600 and this frame 400 by 300, the offset is (200, 150) and the frame is placed at
    // (300, 200).
    Point   point = Params.frame.getLocation();
    int     frameHeight = Params.frame.getHeight();
    int     frameWidth = Params.frame.getWidth();
    int     dialogHeight = dialog.getHeight();
    int     dialogWidth = dialog.getWidth();
    int     translateX = (frameWidth / 2) - (dialogWidth / 2);
    int     translateY = (frameHeight / 2) - (dialogHeight / 2);

    point.translate (translateX, translateY);

    dialog.setLocation (point);
  }

  private void init() {
    supplierInvoiceDetails.init();
  }

  /**
   * The panel alone decides whether anything has changed.
   */
  private boolean modified() {

    boolean modified = false;

    if (supplierInvoiceDetails.modified())
      modified = true;

    return modified;
  }

  /**
   * Saves, tells the parent, then closes. Any exception, whether from the database or from the
   * parent's callback, leaves the frame open and shows the message in an error box.
   */
  private void okayAction() {
    try {
      save();
      if (mode == mode_VIEW) {
        supplierInvoiceSaved();
      }
      if (mode == mode_ADD) {
        supplierInvoiceAdded();
      }

      dialog.dispose();

    } catch (Exception ex) {
      checkModified = true;
      JOptionPane.showMessageDialog (dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Saves without closing the frame. After the first save in add mode it keeps the row returned by
   * the parent and switches to view mode, so later saves update through supplierInvoiceSaved
   * instead of adding the record again.
   */
  public void actionSave() throws Exception {
    try {
      save();
      if (mode == mode_VIEW) {
        supplierInvoiceSaved();
      }
      if (mode == mode_ADD) {
        rowID = supplierInvoiceAdded();

        mode  = mode_VIEW;
      }

    } catch (Exception ex) {
      throw ex;
    }
  }

  /**
   * The panel's save returns the invoice ID. A failure during save or commit rolls back the "db"
   * connection. Any error from the rollback itself is ignored, so the caller sees the original
   * exception.
   */
  private void save() throws Exception {
    try {
      supplierInvoiceID = supplierInvoiceDetails.save();
      DatabaseManager.commit("db");

    } catch (Exception ex) {
      try {
        DatabaseManager.rollback("db");
      } catch (Exception e1) { }

      throw ex;
    }
  }

  /**
   * Sends the row, the ID and the panel's current field values, all as strings, to the parent's
   * supplierInvoiceSaved(Integer, Long, String x6). The argument order must match that parameter
   * list.
   */
  public void supplierInvoiceSaved() throws Exception {
    String supplier = supplierInvoiceDetails.getSupplier();
    String invoiceNumber = supplierInvoiceDetails.getInvoiceNumber();
    String invoiceDate = supplierInvoiceDetails.getInvoiceDate();
    String poReference = supplierInvoiceDetails.getPOReference();
    String description = supplierInvoiceDetails.getDescription();
    String invoiceAmount = supplierInvoiceDetails.getInvoiceAmount();

    try {
      Class[] parameterTypes = {
                Integer.class, 
                Long.class,
                String.class,
                String.class,
                String.class,
                String.class,
                String.class,
                String.class
              };
      Object[] arguments = {
                new Integer(rowID),
                new Long(supplierInvoiceID),
                supplier,
                invoiceNumber,
                invoiceDate,
                poReference,
                description,
                invoiceAmount,
              };
      Method  supplierInvoiceSavedMethod = parent.getClass().getMethod("supplierInvoiceSaved", parameterTypes);
      supplierInvoiceSavedMethod.invoke(parent, arguments);

    } catch (NoSuchMethodException e) {
      throw new Exception("No supplierInvoiceSaved method found");
    } catch (IllegalAccessException e) {
      throw new Exception("The supplierInvoiceSaved method could not be accessed");
    } catch (InvocationTargetException e) {
      // Unwraps the reflection wrapper so the caller gets the exception that the parent's method
      // threw.
      throw (Exception) e.getCause();
    }
  }

  /**
   * Like supplierInvoiceSaved but without the row, because in add mode the parent assigns the row
   * and returns it as an Integer.
   */
  public int supplierInvoiceAdded() throws Exception {
    String supplier = supplierInvoiceDetails.getSupplier();
    String invoiceNumber = supplierInvoiceDetails.getInvoiceNumber();
    String invoiceDate = supplierInvoiceDetails.getInvoiceDate();
    String poReference = supplierInvoiceDetails.getPOReference();
    String description = supplierInvoiceDetails.getDescription();
    String invoiceAmount = supplierInvoiceDetails.getInvoiceAmount();

    try {
      Class[] parameterTypes = {
                Long.class,
                String.class,
                String.class,
                String.class,
                String.class,
                String.class,
                String.class
              };
      Object[] arguments = {
                new Long(supplierInvoiceID),
                supplier,
                invoiceNumber,
                invoiceDate,
                poReference,
                description,
                invoiceAmount,
              };
      Method  supplierInvoiceAddedMethod = parent.getClass().getMethod("supplierInvoiceAdded", parameterTypes);
      Integer rowId =  (Integer) supplierInvoiceAddedMethod.invoke(parent, arguments);
      return rowId.intValue();

    } catch (NoSuchMethodException e) {
      throw new Exception("No supplierInvoiceAdded method found");
    } catch (IllegalAccessException e) {
      throw new Exception("The supplierInvoiceAdded method could not be accessed");
    } catch (InvocationTargetException e) {
      throw (Exception) e.getCause();
    }
  }

  /**
   * Passing null types and arguments looks up and calls a parent method with no parameters.
   * Failures are only printed, not thrown.
   */
  private void dialogClosed() {

    try {
      Class[] parameterTypes = null;
      Object[] arguments = null;
      Method  dialogClosedMethod = parent.getClass().getMethod("dialogClosed", parameterTypes);
      dialogClosedMethod.invoke(parent, arguments);

    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
  }

  /**
   * Passes this instance and the current row to the parent's
   * previousRecord(SupplierInvoiceDetails, Integer). A missing or inaccessible method is rethrown
   * as it is, unlike the save callbacks, which replace it with a plain message.
   */
  public void previousRecord() throws Exception {

    try {
      Class[] parameterTypes = {SupplierInvoiceDetails.class, Integer.class};
      Object[] arguments = {this, new Integer(rowID)};
      Method  previousRecordMethod = parent.getClass().getMethod("previousRecord", parameterTypes);
      previousRecordMethod.invoke(parent, arguments);

    } catch (NoSuchMethodException e) {
      throw e;
    } catch (IllegalAccessException e) {
      throw e;
    } catch (InvocationTargetException e) {
      throw (Exception) e.getCause();
    }
  }

  /**
   * Same as previousRecord, but calls the parent's nextRecord with this instance and the current
   * row.
   */
  public void nextRecord() throws Exception {
    try {
      Class[] parameterTypes = {SupplierInvoiceDetails.class, Integer.class};
      Object[] arguments = {this, new Integer(rowID)};
      Method  nextRecordMethod = parent.getClass().getMethod("nextRecord", parameterTypes);
      nextRecordMethod.invoke(parent, arguments);

    } catch (NoSuchMethodException e) {
      throw e;
    } catch (IllegalAccessException e) {
      throw e;
    } catch (InvocationTargetException e) {
      throw (Exception) e.getCause();
    }
  }
}

/*
 * Runs a Swing frame that wraps a Customer panel for adding a new customer or viewing an existing
 * one, with Ok and Cancel buttons down the right-hand side. add() and find() set the mode, row and
 * customer ID, build the frame when needed and show it. The Ok button, the Cancel button and
 * closing the window all pass through modified() and okayAction(). Saving commits the "db"
 * connection through DatabaseManager, or rolls it back and rethrows. The result then reaches the
 * parent object by reflection, through its public customerSaved or customerAdded method;
 * previousRecord and nextRecord forward to the parent in the same way.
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

/*
 *      Main class for the Customer Details dialog box
 */

public class CustomerDetails
{
    //  Store mode of view
    private static final byte mode_ADD                       = 0;
    /**
     * Selects the callback after a save: ADD calls the parent's customerAdded and VIEW calls its
     * customerSaved. A new object holds the byte default 0, which is ADD, until add or find sets
     * the mode.
     */
    private static final byte mode_VIEW                      = 1;

    /**
     * Target of every reflective call; getMethod finds only public methods, so the parent's class
     * must declare customerSaved, customerAdded, previousRecord and nextRecord publicly, with
     * exactly the boxed parameter types built below.
     */
    private Object parent;

    /**
     * Null until createDialog runs; find builds it only while it is still null, whereas add builds
     * a new frame on every call.
     */
    private JFrame                          dialog;

    /**
     * The buttons are created once per object while createDialog can run many times, so listeners
     * are attached only when a button has none, which keeps each click from firing more than once.
     */
    private JButton                         okay                        = new JButton ("Ok");
    private JButton                         cancel                      = new JButton ("Cancel");

    /**
     * Replaced by a new Customer panel each time createDialog runs.
     */
    private Customer customerDetails;

    //  Store customerID which is passed to this dialog
    private long                            customerID                  = 0;

    /**
     * Row passed in by the parent through find, or the Integer the parent returns from
     * customerAdded during actionSave; it is sent back in customerSaved, previousRecord and
     * nextRecord.
     */
    private int                             rowID                       = 0;

    private byte                            mode;

    /**
     * When true, closing the window checks for unsaved changes; it is cleared just before each
     * dispose that discards or finds no changes, and add and find set it back to true.
     */
    private boolean                         checkModified               = true;

    //*******************************************************************************************
    public CustomerDetails (final Object parent)
    {
        // Only stores the parent; no frame exists until add or find is called.
        this.parent                 = parent;
    }

    //*******************************************************************************************
    public void add ()
    {
        // A new record has no row and no ID yet; customerID is replaced later by the value
        // Customer.save returns.
        rowID       = 0;
        customerID  = 0;
        mode        = mode_ADD;
        checkModified = true;

        // Always builds a fresh frame and panel, then clears the panel and puts it into add mode
        // before it is shown.
        createDialog ();

        customerDetails.clear ();
        customerDetails.add ();

        // A JFrame is not modal, so this returns at once; saving happens later in the button and
        // window handlers.
        dialog.setVisible (true);
    }
    //*****************************************************************************************************
    public void find (final int rowID, final long customerID, final boolean enablePrevious, final boolean enableNext) throws Exception
    {
        // Stored so that later saves and navigation calls can report the same row and customer
        // back to the parent.
        this.rowID          = rowID;
        this.customerID     = customerID;
        this.mode           = mode_VIEW;
        checkModified       = true;

        //  Create the dialog on first use
        if (dialog == null) createDialog ();

        //  Populate the screen
        customerDetails.find (this.customerID, enablePrevious, enableNext);

        // Shows whichever frame already exists, so repeated find calls reuse one frame and one
        // panel.
        dialog.setVisible (true);
    }

    //*******************************************************************************************
    private void createDialog ()
    {
        // DO_NOTHING_ON_CLOSE means the close box only fires windowClosing, and that handler
        // decides whether and when to dispose.
        dialog                  = new JFrame ("Customer Details");
        dialog.setIconImage (Images.iconImage);
        dialog.setDefaultCloseOperation (JFrame.DO_NOTHING_ON_CLOSE);

        // The panel is given this object and the frame as owners, plus two flags passed here as
        // false and true.
        customerDetails         = new Customer (this, dialog, false, true);

        //  Initialise the fields
        init ();

        //----------------------------------------------------------------------------------------------------
        dialog.addWindowListener (new WindowAdapter ()
        {
            @Override
            public void windowOpened (final WindowEvent e)
            {
                // Puts keyboard focus in the panel as soon as the frame first appears.
                customerDetails.requestFocus ();
            }
            @Override
            public void windowClosing (final WindowEvent e)
            {
                // On Yes, okayAction disposes only if the save and the parent callback both
                // succeed, so an error leaves the frame open with its data; on No, or with nothing
                // changed, the flag is cleared and the frame disposed.
                if (checkModified)
                {
                    //  If the fields have been modified and the changes have not been saved then
                    //  prompt the user to save first
                    if (modified ())
                    {
                        // Closing the prompt without choosing returns CLOSED_OPTION, which is not
                        // YES_OPTION and so takes the discard path.
                        final int option = JOptionPane.showConfirmDialog (dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                        if (option == JOptionPane.YES_OPTION)
                        {
                            okayAction ();
                        }
                        else
                        {
                            checkModified = false;
                            dialog.dispose ();
                        }
                    }
                    else
                    {
                        checkModified = false;
                        dialog.dispose ();
                    }

                }
            }
            @Override
            public void windowClosed (final WindowEvent e)
            {
                // Fires after the frame has been disposed and repeats the windowClosing checks;
                // the dispose paths that clear checkModified make it do nothing, while okayAction
                // leaves the flag as it was, so the outcome then depends on what modified()
                // reports after the save.
                if (checkModified)
                {
                    //  If the fields have been modified and the changes have not been saved then
                    //  prompt the user to save first
                    if (modified ())
                    {
                        final int option = JOptionPane.showConfirmDialog (dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                        if (option == JOptionPane.YES_OPTION)
                        {
                            okayAction ();
                        }
                        else
                        {
                            checkModified = false;
                            dialog.dispose ();
                        }
                    }
                    else
                    {
                        checkModified = false;
                        dialog.dispose ();
                    }

                }
            }
        });

        //----------------------------------------------------------------------------------------------------
        okay.setMnemonic ('O');
        // Both buttons get the same 80 by 25 size so they line up in the column.
        okay.setPreferredSize (new Dimension (80, 25));
        // Skips adding when a listener from an earlier createDialog is already attached.
        if (okay.getActionListeners ().length == 0)
        okay.addActionListener (new ActionListener ()
        {
            @Override
            public void actionPerformed (final ActionEvent ae)
            {
                okayAction ();
            }
        });
        cancel.setMnemonic ('C');
        cancel.setPreferredSize (new Dimension (80, 25));
        if (cancel.getActionListeners ().length == 0)
        cancel.addActionListener (new ActionListener ()
        {
            @Override
            public void actionPerformed (final ActionEvent ae)
            {
                // Unlike the window handlers, Cancel ignores checkModified and always asks when
                // the panel reports changes; Yes saves and No discards.
                if (modified ())
                {
                    final int option = JOptionPane.showConfirmDialog (dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    if (option == JOptionPane.YES_OPTION)
                    {
                        okayAction ();
                    }
                    else
                    {
                        checkModified = false;
                        dialog.dispose ();
                    }
                }
                else
                {
                    checkModified = false;
                    dialog.dispose ();
                }
            }
        });

        //----------------------------------------------------------------------------------------------------
        final JPanel okayPanel          = new JPanel ();
        // Each button sits in its own FlowLayout panel with zero gaps, so it keeps its preferred
        // size instead of being stretched by the vertical Box.
        okayPanel.setLayout (new FlowLayout (FlowLayout.CENTER, 0, 0));
        okayPanel.add (okay);

        final JPanel cancelPanel        = new JPanel ();
        cancelPanel.setLayout (new FlowLayout (FlowLayout.CENTER, 0, 0));
        cancelPanel.add (cancel);

        final Box buttonBox                 = Box.createVerticalBox ();
        buttonBox.add (okayPanel);
        // Leaves a 2 pixel gap between Ok and Cancel.
        buttonBox.add (Box.createVerticalStrut (2));
        buttonBox.add (cancelPanel);

        final JPanel buttonPanel        = new JPanel ();
        buttonPanel.setLayout (new BorderLayout ());
        // Placing the Box at NORTH keeps the buttons at the top of the east column whatever height
        // the panel gives the frame.
        buttonPanel.add (buttonBox, BorderLayout.NORTH);

        final JPanel controlPanel       = new JPanel ();
        controlPanel.setLayout (new BorderLayout (5, 5));
        controlPanel.add (buttonPanel, BorderLayout.NORTH);
        // Gives the button column a 5 pixel margin on every side.
        controlPanel.setBorder (new EmptyBorder (5, 5, 5, 5));

        dialog.getContentPane ().add (customerDetails, BorderLayout.CENTER);
        dialog.getContentPane ().add (controlPanel, BorderLayout.EAST);

        // Sizes the frame to its contents, which the centring below needs, since it reads the
        // packed width and height.
        dialog.pack ();

        //  Centre the dialog over the main frame
        final Point point  = Params.frame.getLocation ();
        final int frameHeight           = Params.frame.getHeight ();
        final int frameWidth            = Params.frame.getWidth ();
        final int dialogHeight          = dialog.getHeight ();
        final int dialogWidth           = dialog.getWidth ();
        // For a main frame of 800 by 600 at (100, 50) and a dialog of 400 by 300, the offsets are
        // 400 minus 200 = 200 and 300 minus 150 = 150, so the dialog lands at (300, 200); each
        // half is rounded down separately.
        final int translateX            = frameWidth / 2 - dialogWidth / 2;
        final int translateY            = frameHeight / 2 - dialogHeight / 2;

        // Component.getLocation returns a new Point, so translating it moves only the dialog's
        // position, not the main frame.
        point.translate (translateX, translateY);
        dialog.setLocation (point);
    }

    //*****************************************************************************************************
    private void init ()
    {
        // All field setup is left to the panel.
        customerDetails.init ();
    }

    //*******************************************************************************************
    private boolean modified ()
    {
        // Unsaved changes are judged only by the panel's own modified state.
        boolean modifiedFlag = false;
        if (customerDetails.modified ()) modifiedFlag = true;
        return (modifiedFlag);
    }

    //*****************************************************************************************************
    private void okayAction ()
    {
        // Any exception from the save or from the parent callback is shown as an error message,
        // and the frame stays open because dispose is skipped; a callback failure comes after the
        // commit has already happened.
        try
        {
            save ();

            // Only one branch can run, because mode only ever holds one of the two constants.
            if (mode == mode_VIEW)
            {
                customerSaved ();
            }
            if (mode == mode_ADD)
            {
                customerAdded ();
            }

            dialog.dispose ();
        }
        catch (final Exception ex)
        {
            JOptionPane.showMessageDialog (dialog, ex.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    //*****************************************************************************************************
    public void actionSave () throws Exception
    {
        // Does the same work as okayAction but keeps the frame open and passes any exception to
        // the caller.
        try
        {
            save ();
            if (mode == mode_VIEW)
            {
                customerSaved ();
            }
            if (mode == mode_ADD)
            {
                // After an add, the parent's new row is kept and the mode changes to VIEW, so a
                // second save goes through customerSaved for this row instead of adding the
                // customer again.
                rowID = customerAdded ();
                mode = mode_VIEW;
            }
        }
        catch (final Exception ex)
        {
            throw (ex);
        }
    }

    //*****************************************************************************************************
    private void save () throws Exception
    {
        //  Try to commit the data
        try
        {
            // The ID returned by the panel replaces customerID before the commit, so the callbacks
            // that follow report the saved record's ID.
            customerID = customerDetails.save ();
            DatabaseManager.commit ("db");
        }
        //  The data cannot be committed
        catch (final Exception ex)
        {
            // A failure during rollback is ignored so that the caller sees the save or commit
            // error that started it.
            try
            {
                //  An error has occurred so perform a rollback
                DatabaseManager.rollback ("db");
            }
            catch (final Exception e)
            {
                //  Just catch the exception here
            }
            //  Rethrow the original exception
            throw (ex);
        }
    }

    //*****************************************************************************************************
    public void customerSaved () throws Exception
    {
        // Gathers the panel's values for the parent; the seven address parts are combined into one
        // string by Params.formatAddress.
        final String accountNumber = customerDetails.getAccountNumber ();
        final String customerName = customerDetails.getName ();
        final String address      = Params.formatAddress (customerDetails.getAddress ().getLine1 (), customerDetails.getAddress ().getLine2 (), customerDetails.getAddress ().getLine3 (), customerDetails.getAddress ().getTown (), customerDetails.getAddress ().getCounty (), customerDetails.getAddress ().getPostcode (), customerDetails.getAddress ().getCountry ());
        final String phoneNumberHome = customerDetails.getPhoneNumberHome ();
        final String phoneNumberWork = customerDetails.getPhoneNumberWork ();
        final String mobileNumber    = customerDetails.getMobileNumber ();
        final String emailAddress    = customerDetails.getEmailAddress ();

        // Each non-null, non-empty contact value adds a labelled line, with newlines only between
        // entries: home "0123" plus email "a@b" gives "Home: 0123\nEmail:   a@b", and with all
        // four empty the string stays "".
        String contactDetails = "";

        if (phoneNumberHome != null && !phoneNumberHome.equals (""))
        {
            if (!contactDetails.equals ("")) contactDetails += "\n";
            contactDetails += "Home: " + phoneNumberHome;
        }
        if (phoneNumberWork != null && !phoneNumberWork.equals (""))
        {
            if (!contactDetails.equals ("")) contactDetails += "\n";
            contactDetails += "Work: " + phoneNumberWork;
        }
        if (mobileNumber != null && !mobileNumber.equals (""))
        {
            if (!contactDetails.equals ("")) contactDetails += "\n";
            contactDetails += "Mobile: " + mobileNumber;
        }
        if (emailAddress != null && !emailAddress.equals (""))
        {
            if (!contactDetails.equals ("")) contactDetails += "\n";
            contactDetails += "Email:   " + emailAddress;
        }

        try
        {
            // getMethod matches declared parameter classes exactly, so the parent must declare
            // boxed Integer and Long here, not int and long.
            @SuppressWarnings("rawtypes")
            final
            Class []parameterTypes = {Integer.class, Long.class, String.class, String.class, String.class, String.class};
            final Object []arguments = {new Integer (rowID), new Long (customerID), accountNumber, customerName, address, contactDetails};
            final Method customerSavedMethod = parent.getClass ().getMethod ("customerSaved", parameterTypes);
            customerSavedMethod.invoke (parent, arguments);
        }
        catch (final NoSuchMethodException e)
        {
            // Turned into a plain Exception whose message okayAction shows in its error dialog.
            throw (new Exception ("No customerSaved method found"));
        }
        catch (final IllegalAccessException e)
        {
            throw (new Exception ("The customerSaved method could not be accessed"));
        }
        catch (final java.lang.reflect.InvocationTargetException e)
        {
            // Unwraps the exception the parent's method threw, so callers see the parent's own
            // error and not the reflection wrapper.
            throw ((Exception)e.getCause ());
        }
    }

    //*****************************************************************************************************
    public int customerAdded () throws Exception
    {
        // Builds the same values as customerSaved, but sends no row, because the parent assigns
        // one and returns it.
        final String accountNumber = customerDetails.getAccountNumber ();
        final String customerName = customerDetails.getName ();
        final String address      = Params.formatAddress (customerDetails.getAddress ().getLine1 (), customerDetails.getAddress ().getLine2 (), customerDetails.getAddress ().getLine3 (), customerDetails.getAddress ().getTown (), customerDetails.getAddress ().getCounty (), customerDetails.getAddress ().getPostcode (), customerDetails.getAddress ().getCountry ());
        final String phoneNumberHome = customerDetails.getPhoneNumberHome ();
        final String phoneNumberWork = customerDetails.getPhoneNumberWork ();
        final String mobileNumber    = customerDetails.getMobileNumber ();
        final String emailAddress    = customerDetails.getEmailAddress ();

        String contactDetails = "";

        if (phoneNumberHome != null && !phoneNumberHome.equals (""))
        {
            if (!contactDetails.equals ("")) contactDetails += "\n";
            contactDetails += "Home: " + phoneNumberHome;
        }
        if (phoneNumberWork != null && !phoneNumberWork.equals (""))
        {
            if (!contactDetails.equals ("")) contactDetails += "\n";
            contactDetails += "Work: " + phoneNumberWork;
        }
        if (mobileNumber != null && !mobileNumber.equals (""))
        {
            if (!contactDetails.equals ("")) contactDetails += "\n";
            contactDetails += "Mobile: " + mobileNumber;
        }
        if (emailAddress != null && !emailAddress.equals (""))
        {
            if (!contactDetails.equals ("")) contactDetails += "\n";
            contactDetails += "Email:   " + emailAddress;
        }

        try
        {
            @SuppressWarnings("rawtypes")
            final
            Class []parameterTypes = {Long.class, String.class, String.class, String.class, String.class};
            final Object []arguments = {new Long (customerID), accountNumber, customerName, address, contactDetails};
            final Method customerAddedMethod = parent.getClass ().getMethod ("customerAdded", parameterTypes);
            // The parent's customerAdded must return an Integer; it is unboxed to become the new
            // rowID in actionSave.
            final Integer rowId = (Integer)customerAddedMethod.invoke (parent, arguments);
            return (rowId.intValue ());
        }
        catch (final NoSuchMethodException e)
        {
            throw (new Exception ("No customerAdded method found"));
        }
        catch (final IllegalAccessException e)
        {
            throw (new Exception ("The customerAdded method could not be accessed"));
        }
        catch (final java.lang.reflect.InvocationTargetException e)
        {
            throw ((Exception)e.getCause ());
        }
    }

    //*****************************************************************************************************
    private void dialogClosed ()
    {
        try
        {
            // Null parameter and argument arrays are read by getMethod and invoke as no
            // parameters, so this looks up a public no-argument dialogClosed on the parent.
            final Class []parameterTypes = null;
            final Object []arguments = null;
            final Method dialogClosedMethod = parent.getClass ().getMethod ("dialogClosed", parameterTypes);
            dialogClosedMethod.invoke (parent, arguments);
        }
        catch (final NoSuchMethodException e)
        {
            // Lookup and invocation failures here are only printed and never reach the caller.
            e.printStackTrace ();
        }
        catch (final IllegalAccessException e)
        {
            e.printStackTrace ();
        }
        catch (final java.lang.reflect.InvocationTargetException ex)
        {
            ex.printStackTrace ();
        }
    }

    //*****************************************************************************************************
    public void previousRecord () throws Exception
    {
        try
        {
            // Passes this object and the current row to the parent's previousRecord; unlike the
            // save callbacks, reflection errors are rethrown unchanged, not reworded.
            @SuppressWarnings("rawtypes")
            final
            Class []parameterTypes = {CustomerDetails.class, Integer.class};
            final Object []arguments = {this, new Integer (rowID)};
            final Method previousRecordMethod = parent.getClass ().getMethod ("previousRecord", parameterTypes);
            previousRecordMethod.invoke (parent, arguments);
        }
        catch (final NoSuchMethodException e)
        {
            throw (e);
        }
        catch (final IllegalAccessException e)
        {
            throw (e);
        }
        catch (final java.lang.reflect.InvocationTargetException e)
        {
            throw ((Exception)e.getCause ());
        }
    }

    //*****************************************************************************************************
    public void nextRecord () throws Exception
    {
        try
        {
            // Mirrors previousRecord, calling the parent's nextRecord with this object and the
            // current row.
            @SuppressWarnings("rawtypes")
            final
            Class []parameterTypes = {CustomerDetails.class, Integer.class};
            final Object []arguments = {this, new Integer (rowID)};
            final Method nextRecordMethod = parent.getClass ().getMethod ("nextRecord", parameterTypes);
            nextRecordMethod.invoke (parent, arguments);
        }
        catch (final NoSuchMethodException e)
        {
            throw (e);
        }
        catch (final IllegalAccessException e)
        {
            throw (e);
        }
        catch (final java.lang.reflect.InvocationTargetException e)
        {
            throw ((Exception)e.getCause ());
        }
    }
}

/*
 * Builds a four-tab Swing panel in which each of the 48 function-key combinations (plain, Ctrl,
 * Shift and Alt with F1 to F12) shows a button and a read-only field naming the menu item bound to
 * it, and stores those bindings per user in the tblMenuShortcuts table. init selects the first tab
 * and calls find, which clears every entry, restores the fixed labels of the disabled keys and
 * reloads the rows for Params.userID. Pressing a key button creates a MenuAcceleratorAssignment
 * for that entry. The entry's keyAssigned then reads that object's assignment type to record the
 * change and mark the entry modified. save writes only modified entries, as an update, insert or
 * delete, then rebuilds and reinstalls the frame's menu bar.
 */
package com.welrira.customworld;

import com.welrira.textfields.TextField;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

class MenuAccelerators extends JPanel
{
    /**
     * Plain F1 to F12 carry key codes 0 to 11; these codes are what find matches against the
     * AcceleratorKey column and what save writes back.
     */
    private AcceleratorKeyAssignment[]    functionKeyAssignments =
    { new AcceleratorKeyAssignment(0,"F1"),
      new AcceleratorKeyAssignment(1,"F2"),
      new AcceleratorKeyAssignment(2,"F3"),
      new AcceleratorKeyAssignment(3,"F4"),
      new AcceleratorKeyAssignment(4,"F5"),
      new AcceleratorKeyAssignment(5,"F6"),
      new AcceleratorKeyAssignment(6,"F7"),
      new AcceleratorKeyAssignment(7,"F8"),
      new AcceleratorKeyAssignment(8,"F9"),
      new AcceleratorKeyAssignment(9,"F10"),
      new AcceleratorKeyAssignment(10,"F11"),
      new AcceleratorKeyAssignment(11,"F12") };

    /**
     * Ctrl combinations continue the numbering at 12, so Ctrl-F3 is 12 + 2 = 14.
     */
    private AcceleratorKeyAssignment[]    controlKeyAssignments =
    { new AcceleratorKeyAssignment(12,"Ctrl-F1"),
      new AcceleratorKeyAssignment(13,"Ctrl-F2"),
      new AcceleratorKeyAssignment(14,"Ctrl-F3"),
      new AcceleratorKeyAssignment(15,"Ctrl-F4"),
      new AcceleratorKeyAssignment(16,"Ctrl-F5"),
      new AcceleratorKeyAssignment(17,"Ctrl-F6"),
      new AcceleratorKeyAssignment(18,"Ctrl-F7"),
      new AcceleratorKeyAssignment(19,"Ctrl-F8"),
      new AcceleratorKeyAssignment(20,"Ctrl-F9"),
      new AcceleratorKeyAssignment(21,"Ctrl-F10"),
      new AcceleratorKeyAssignment(22,"Ctrl-F11"),
      new AcceleratorKeyAssignment(23,"Ctrl-F12") };

    /**
     * Shift combinations use codes 24 to 35, so Shift-F12 is 24 + 11 = 35.
     */
    private AcceleratorKeyAssignment[]    shiftKeyAssignments =
    { new AcceleratorKeyAssignment(24,"Shift-F1"),
      new AcceleratorKeyAssignment(25,"Shift-F2"),
      new AcceleratorKeyAssignment(26,"Shift-F3"),
      new AcceleratorKeyAssignment(27,"Shift-F4"),
      new AcceleratorKeyAssignment(28,"Shift-F5"),
      new AcceleratorKeyAssignment(29,"Shift-F6"),
      new AcceleratorKeyAssignment(30,"Shift-F7"),
      new AcceleratorKeyAssignment(31,"Shift-F8"),
      new AcceleratorKeyAssignment(32,"Shift-F9"),
      new AcceleratorKeyAssignment(33,"Shift-F10"),
      new AcceleratorKeyAssignment(34,"Shift-F11"),
      new AcceleratorKeyAssignment(35,"Shift-F12") };

    /**
     * Alt combinations use codes 36 to 47; together the four arrays cover 0 to 47 with no gaps or
     * repeats.
     */
    private AcceleratorKeyAssignment[]    altKeyAssignments =
    { new AcceleratorKeyAssignment(36,"Alt-F1"),
      new AcceleratorKeyAssignment(37,"Alt-F2"),
      new AcceleratorKeyAssignment(38,"Alt-F3"),
      new AcceleratorKeyAssignment(39,"Alt-F4"),
      new AcceleratorKeyAssignment(40,"Alt-F5"),
      new AcceleratorKeyAssignment(41,"Alt-F6"),
      new AcceleratorKeyAssignment(42,"Alt-F7"),
      new AcceleratorKeyAssignment(43,"Alt-F8"),
      new AcceleratorKeyAssignment(44,"Alt-F9"),
      new AcceleratorKeyAssignment(45,"Alt-F10"),
      new AcceleratorKeyAssignment(46,"Alt-F11"),
      new AcceleratorKeyAssignment(47,"Alt-F12") };

    /**
     * Tab order set in the constructor matches the array order: plain, Ctrl, Shift, Alt.
     */
    private JTabbedPane                   acceleratorPane = new JTabbedPane();

    /**
     * Holds the last MenuAcceleratorAssignment opened from any key button, so that clear can close
     * it; only the most recent one is tracked.
     */
    private MenuAcceleratorAssignment     currentMenuAcceleratorAssignment = null;

    /**
     * Each setup method also disables its reserved keys, so the panels must be built before the
     * tabs are added and before any find call.
     */
    MenuAccelerators()
    {
        JPanel      functionAcceleratorPanel = setupFunctionAcceleratorPanel();
        functionAcceleratorPanel.setBorder(new EmptyBorder(10,5,5,5));

        JPanel      controlAcceleratorPanel = setupControlAcceleratorPanel();
        controlAcceleratorPanel.setBorder(new EmptyBorder(10,5,5,5));

        JPanel      shiftAcceleratorPanel = setupShiftAcceleratorPanel();
        shiftAcceleratorPanel.setBorder(new EmptyBorder(10,5,5,5));

        JPanel      altAcceleratorPanel = setupAltAcceleratorPanel();
        altAcceleratorPanel.setBorder(new EmptyBorder(10,5,5,5));

        acceleratorPane.addTab("F1..12",Images.tabIcon,functionAcceleratorPanel,
            "Function key assignments");
        acceleratorPane.addTab("Ctrl-F1..12",Images.tabIcon,controlAcceleratorPanel,
            "Ctrl-Function key assignments");
        acceleratorPane.addTab("Shift-F1..12",Images.tabIcon,shiftAcceleratorPanel,
            "Shift-Function key assignments");
        acceleratorPane.addTab("Alt-F1..12",Images.tabIcon,altAcceleratorPanel,
            "Alt-Function key assignments");

        // The 40-pixel top inset pushes the tabbed pane down inside this panel; the four panels
        // above each get a 10-pixel top inset inside their tab.
        setBorder(new EmptyBorder(40,0,0,0));
        add(acceleratorPane);
    }

    /**
     * Lays out one column of 12 buttons beside one column of 12 fields; the two GridLayouts have
     * the same row count, so button i sits beside field i.
     */
    private JPanel setupFunctionAcceleratorPanel()
    {
        // F1 (index 0) and F10 (index 9) are disabled with fixed labels; clear later rewrites only
        // the labels, so these buttons stay disabled for the life of the panel.
        functionKeyAssignments[0].getAcceleratorKeyButton().setEnabled(false);
        functionKeyAssignments[0].getAcceleratorKeyField().setText("Help");

        functionKeyAssignments[9].getAcceleratorKeyButton().setEnabled(false);
        functionKeyAssignments[9].getAcceleratorKeyField().setText("Activate Menu Bar");

        JPanel      functionAcceleratorPanel = new JPanel();
        functionAcceleratorPanel.setLayout(new FlowLayout(FlowLayout.LEFT,10,0));

        JPanel      functionAcceleratorButtons = new JPanel();
        // Zero columns with 12 rows makes GridLayout stack the buttons in a single column with a
        // 4-pixel vertical gap.
        functionAcceleratorButtons.setLayout(new GridLayout(functionKeyAssignments.length,0,
                                                            0,4));

        JPanel      functionAcceleratorAssignments = new JPanel();

        // Row gap of the text fields depends on look and feel and operating system
        if (Params.applicationLF == 1 &&
            Params.opSystem == 5)
            functionAcceleratorAssignments.setLayout(new GridLayout(functionKeyAssignments.length,0,0,6));
        else if (Params.applicationLF == 1)
            functionAcceleratorAssignments.setLayout(new GridLayout(functionKeyAssignments.length,0,0,5));
        else
            functionAcceleratorAssignments.setLayout(new GridLayout(functionKeyAssignments.length,0,0,7));

        // Adding button and field in the same loop keeps both columns in array order, which the
        // row alignment depends on.
        for (int i=0; i < functionKeyAssignments.length; i++)
        {
            functionAcceleratorButtons.add(functionKeyAssignments[i].getAcceleratorKeyButton());
            functionAcceleratorAssignments.add(functionKeyAssignments[i].getAcceleratorKeyField());
        }

        functionAcceleratorPanel.add(functionAcceleratorButtons);
        functionAcceleratorPanel.add(functionAcceleratorAssignments);

        return functionAcceleratorPanel;
    }

    /**
     * Same layout as the plain-key panel; only Ctrl-F1 (code 12) is reserved here.
     */
    private JPanel setupControlAcceleratorPanel()
    {
        controlKeyAssignments[0].getAcceleratorKeyButton().setEnabled(false);
        controlKeyAssignments[0].getAcceleratorKeyField().setText("Reserved");

        JPanel      controlAcceleratorPanel = new JPanel();
        controlAcceleratorPanel.setLayout(new FlowLayout(FlowLayout.LEFT,10,0));

        JPanel      controlAcceleratorButtons = new JPanel();
        controlAcceleratorButtons.setLayout(new GridLayout(controlKeyAssignments.length,0,
                                                            0,4));

        JPanel      controlAcceleratorAssignments = new JPanel();

        // The field gap is chosen from the same Params.applicationLF and Params.opSystem values as
        // in the plain-key panel: 6 when they are 1 and 5, 5 when only the first is 1, and 7
        // otherwise.
        if (Params.applicationLF == 1 &&
            Params.opSystem == 5)
            controlAcceleratorAssignments.setLayout(new GridLayout(controlKeyAssignments.length,0,0,6));
        else if (Params.applicationLF == 1)
            controlAcceleratorAssignments.setLayout(new GridLayout(controlKeyAssignments.length,0,0,5));
        else
            controlAcceleratorAssignments.setLayout(new GridLayout(controlKeyAssignments.length,0,0,7));

        for (int i=0; i < controlKeyAssignments.length; i++)
        {
            controlAcceleratorButtons.add(controlKeyAssignments[i].getAcceleratorKeyButton());
            controlAcceleratorAssignments.add(controlKeyAssignments[i].getAcceleratorKeyField());
        }

        controlAcceleratorPanel.add(controlAcceleratorButtons);
        controlAcceleratorPanel.add(controlAcceleratorAssignments);

        return controlAcceleratorPanel;
    }

    /**
     * Unlike the other three panels, no Shift key is disabled, so all 12 Shift buttons can be
     * assigned.
     */
    private JPanel setupShiftAcceleratorPanel()
    {
        JPanel      shiftAcceleratorPanel = new JPanel();
        shiftAcceleratorPanel.setLayout(new FlowLayout(FlowLayout.LEFT,10,0));

        JPanel      shiftAcceleratorButtons = new JPanel();
        shiftAcceleratorButtons.setLayout(new GridLayout(shiftKeyAssignments.length,0,0,
                                                            4));

        JPanel      shiftAcceleratorAssignments = new JPanel();

        if (Params.applicationLF == 1 &&
            Params.opSystem == 5)
            shiftAcceleratorAssignments.setLayout(new GridLayout(shiftKeyAssignments.length,0,0,6));
        else if (Params.applicationLF == 1)
            shiftAcceleratorAssignments.setLayout(new GridLayout(shiftKeyAssignments.length,0,0,5));
        else
            shiftAcceleratorAssignments.setLayout(new GridLayout(shiftKeyAssignments.length,0,0,7));

        for (int i=0; i < shiftKeyAssignments.length; i++)
        {
            shiftAcceleratorButtons.add(shiftKeyAssignments[i].getAcceleratorKeyButton());
            shiftAcceleratorAssignments.add(shiftKeyAssignments[i].getAcceleratorKeyField());
        }

        shiftAcceleratorPanel.add(shiftAcceleratorButtons);
        shiftAcceleratorPanel.add(shiftAcceleratorAssignments);

        return shiftAcceleratorPanel;
    }

    /**
     * Alt-F1 (code 36) and Alt-F4 (code 39) are disabled with fixed labels here.
     */
    private JPanel setupAltAcceleratorPanel()
    {
        altKeyAssignments[0].getAcceleratorKeyButton().setEnabled(false);
        altKeyAssignments[0].getAcceleratorKeyField().setText("Help using the current screen");

        altKeyAssignments[3].getAcceleratorKeyButton().setEnabled(false);
        altKeyAssignments[3].getAcceleratorKeyField().setText("Exit");

        JPanel      altAcceleratorPanel = new JPanel();
        altAcceleratorPanel.setLayout(new FlowLayout(FlowLayout.LEFT,10,0));

        JPanel      altAcceleratorButtons = new JPanel();
        altAcceleratorButtons.setLayout(new GridLayout(altKeyAssignments.length,0,0,4));

        JPanel      altAcceleratorAssignments = new JPanel();

        if (Params.applicationLF == 1 &&
            Params.opSystem == 5)
            altAcceleratorAssignments.setLayout(new GridLayout(altKeyAssignments.length,0,0,6));
        else if (Params.applicationLF == 1)
            altAcceleratorAssignments.setLayout(new GridLayout(altKeyAssignments.length,0,0,5));
        else
            altAcceleratorAssignments.setLayout(new GridLayout(altKeyAssignments.length,0,0,7));

        for (int i=0; i < altKeyAssignments.length; i++)
        {
            altAcceleratorButtons.add(altKeyAssignments[i].getAcceleratorKeyButton());
            altAcceleratorAssignments.add(altKeyAssignments[i].getAcceleratorKeyField());
        }

        altAcceleratorPanel.add(altAcceleratorButtons);
        altAcceleratorPanel.add(altAcceleratorAssignments);

        return altAcceleratorPanel;
    }

    public void init()
    {
        // Returning to the first tab on every init means reopening the panel always starts on the
        // plain function keys.
        acceleratorPane.setSelectedIndex(0);

        try {
            // find throws instead of reporting, so its errors surface here as a modal dialog over
            // Params.frame and the panel stays open with whatever was loaded before the failure.
            find();
        }
        catch (Exception error) {
            JOptionPane.showMessageDialog(Params.frame,error.getMessage(),
                "Error",JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Empties every entry's menu data and text but leaves each modified flag as it was, so edits
     * made before a reload still count in modified and save.
     */
    public void clear()
    {
        for (int i=0; i < functionKeyAssignments.length; i++)
            functionKeyAssignments[i].clearKeyAssignment();

        for (int i=0; i < controlKeyAssignments.length; i++)
            controlKeyAssignments[i].clearKeyAssignment();

        for (int i=0; i < shiftKeyAssignments.length; i++)
            shiftKeyAssignments[i].clearKeyAssignment();

        for (int i=0; i < altKeyAssignments.length; i++)
            altKeyAssignments[i].clearKeyAssignment();

        // clearKeyAssignment blanked every field, so the fixed labels of the reserved keys must be
        // written again after the loops.
        functionKeyAssignments[0].getAcceleratorKeyField().setText("Help");
        functionKeyAssignments[9].getAcceleratorKeyField().setText("Activate Menu Bar");

        controlKeyAssignments[0].getAcceleratorKeyField().setText("Reserved");

        altKeyAssignments[0].getAcceleratorKeyField().setText("Help using the current screen");
        altKeyAssignments[3].getAcceleratorKeyField().setText("Exit");

        // Closes the last opened assignment object so it cannot change an entry after the data has
        // been reset.
        if (currentMenuAcceleratorAssignment != null)
            currentMenuAcceleratorAssignment.close();
    }

    /**
     * Reloads all bindings for the current user; clear runs first so keys with no row in the table
     * end up empty rather than keeping old values.
     */
    public void find()
    throws Exception
    {
        clear();

        // The user ID goes through escapeQuotes because it is placed inside a quoted SQL literal.
        String      query =
            " select " +
            "        AcceleratorKey, " +
            "        MenuItemPath, " +
            "        MenuName, " +
            "        MenuItemName " +
            " from " +
            "        tblMenuShortcuts " +
            " where " +
            "        UserID = '" + escapeQuotes(Params.userID) + "'";

        try {
            ResultSet   resultSet =
                DatabaseManager.executeQuery("db_statement",query);

            // Each row is matched by its key code against the four arrays in turn and stops at the
            // first match; a code outside 0 to 47 matches nothing and the row is ignored.
            while (resultSet.next()) {
                // Reset per row, so each row lands in at most one entry; if two rows share a code,
                // the later row overwrites the earlier one.
                boolean     keyAssigned = false;

                int         acceleratorKey = resultSet.getInt(1);
                String      menuItemPath = resultSet.getString(2);
                String      menuName = resultSet.getString(3);
                String      menuItemName = resultSet.getString(4);

                // Values are trimmed before storing so the field text and any later save carry no
                // padding from the column.
                if (menuItemPath != null) menuItemPath = menuItemPath.trim();
                if (menuName != null) menuName = menuName.trim();
                if (menuItemName != null) menuItemName = menuItemName.trim();

                // Reserved keys are not skipped: a stored row for code 0 would replace the Help
                // label with that row's menu path.
                if (!keyAssigned)
                    for (int i=0; i < functionKeyAssignments.length; i++) 
                       if (functionKeyAssignments[i].getAcceleratorKey() ==
                            acceleratorKey) {
                            // setKeyAssignment marks the entry assigned but not modified, so
                            // loaded bindings are not written back by save.
                            functionKeyAssignments[i].setKeyAssignment(menuItemPath,
                                menuName,menuItemName);
                            keyAssigned = true; break;
                        }

                if (!keyAssigned)
                    for (int i=0; i < controlKeyAssignments.length; i++) 
                        if (controlKeyAssignments[i].getAcceleratorKey() == 
                            acceleratorKey) {
                            controlKeyAssignments[i].setKeyAssignment(menuItemPath,
                                menuName,menuItemName);
                            keyAssigned = true; break;
                        }

                if (!keyAssigned)
                    for (int i=0; i < shiftKeyAssignments.length; i++) 
                        if (shiftKeyAssignments[i].getAcceleratorKey() == 
                            acceleratorKey) {
                            shiftKeyAssignments[i].setKeyAssignment(menuItemPath,
                                menuName,menuItemName);
                            keyAssigned = true; break;
                        }

                if (!keyAssigned)
                    for (int i=0; i < altKeyAssignments.length; i++) 
                        if (altKeyAssignments[i].getAcceleratorKey() == 
                            acceleratorKey) {
                            altKeyAssignments[i].setKeyAssignment(menuItemPath,
                                menuName,menuItemName);
                            keyAssigned = true; break;
                        }
            }
            // The result set is closed only when the loop finishes; an exception while reading
            // leaves it to the catch, which rethrows.
            resultSet.close();
        }
        catch (Exception error) {
            throw error;
        }
    }

    /**
     * Saves the four groups in tab order; an exception in one group stops the later groups and
     * skips the menu bar rebuild, and entries already written have their modified flag cleared
     * while the rest keep it.
     */
    public void save()
    throws Exception
    {
        try {
            save(functionKeyAssignments);
        }
        catch (Exception error) {
            throw error;
        }

        try {
            save(controlKeyAssignments);
        }
        catch (Exception error) {
            throw error;
        }

        try {
            save(shiftKeyAssignments);
        }
        catch (Exception error) {
            throw error;
        }

        try {
            save(altKeyAssignments);
        }
        catch (Exception error) {
            throw error;
        }

        // Rebuilding the menu bar from the navigation object makes the newly saved shortcuts take
        // effect in the running frame.
        Params.navigation.createMenuBar();
        Params.navigation.refreshEnabledActions();
        // The new menu bar is installed on Params.frame and the frame is shown again so the change
        // appears at once.
        Params.frame.setJMenuBar(Params.navigation.getMenuBar());
        Params.frame.setVisible(true);
    }

    // Doubles single quotes so the value can sit inside an SQL string literal
    private static String escapeQuotes(String value)
    {
        // A null value stays null; for example it's becomes it''s, which SQL reads back as the
        // original single quote.
        return value == null ? null : value.replace("'","''");
    }

    /**
     * Writes each modified entry of one group: an assigned entry is updated if a row for this user
     * and key exists and inserted otherwise, and an unassigned entry has its row deleted if one
     * exists.
     */
    private void save(AcceleratorKeyAssignment[] keyAssignments)
    throws Exception
    {
        String          saveString = null;

        // Entries that are not modified are skipped entirely, so a key loaded by find and left
        // alone causes no database access.
        for (int i=0; i < keyAssignments.length; i++)
            if (keyAssignments[i].isModified()) {

                int     acceleratorKey = keyAssignments[i].getAcceleratorKey();
                String  menuItemPath = keyAssignments[i].getMenuItemPath();
                String  menuName = keyAssignments[i].getMenuName();
                String  menuItemName = keyAssignments[i].getMenuItemName();

                if (menuItemPath != null) menuItemPath = menuItemPath.trim();
                if (menuName != null) menuName = menuName.trim();
                if (menuItemName != null) menuItemName = menuItemName.trim();

                // assigned decides between keeping a row and removing it; for example a key
                // cleared through assignment type 1 reaches the delete branch below.
                if (keyAssignments[i].isAssigned()) {

                    boolean     update =false;

                    // The existence check selects a constant because only whether a row exists
                    // matters, not its values.
                    String      query =
                        " select 0 " +
                        " from   tblMenuShortcuts " +
                        " where  UserID = '" + escapeQuotes(Params.userID) + "' " +
                        " and    AcceleratorKey = " + acceleratorKey;

                    try {
                        ResultSet   resultSet =
                           DatabaseManager.executeQuery("db_statement",query);

                        // Any matching row turns the write into an update, so a second save of key
                        // 40 updates the row the first save inserted.
                        if (resultSet.next()) update = true;
                        resultSet.close();
                    }
                    catch (Exception ex) {
                        throw ex;
                    }

                    if (update) {
                        saveString =
                            " update tblMenuShortcuts set " +
                            "        MenuItemPath = '" + escapeQuotes(menuItemPath) + "', " +
                            "        MenuName = '" + escapeQuotes(menuName) + "', " +
                            "        MenuItemName = '" + escapeQuotes(menuItemName) + "' " +
                            " where " +
                            "        UserID = '" + escapeQuotes(Params.userID) + "' and " +
                            "        AcceleratorKey = " + acceleratorKey;

                        try {
                            DatabaseManager.executeUpdate("db_statement",saveString);
                        }
                        catch (Exception ex) {
                           throw ex;
                        }
                    }
                    else  {
                        // Inserting a new key writes all five columns; the key code goes in
                        // unquoted because the column holds the integer code.
                        saveString =
                            " insert into tblMenuShortcuts " +
                            "        (UserID, " +
                            "         AcceleratorKey, " +
                            "         MenuItemPath, " +
                            "         MenuName, " +
                            "         MenuItemName) " +
                            " values " +
                            " ('" + escapeQuotes(Params.userID) + "'," + acceleratorKey + "," +
                            "'" + escapeQuotes(menuItemPath) + "'," +
                            "'" + escapeQuotes(menuName) + "'," +
                            "'" + escapeQuotes(menuItemName) + "')";

                        try {
                            DatabaseManager.executeUpdate("db_statement",saveString);
                        }
                        catch (Exception ex) {
                           throw ex;
                        }
                    }
                }
                else {
                    String      query =
                        " select 0 " +
                        " from   tblMenuShortcuts " +
                        " where  UserID = '" + escapeQuotes(Params.userID) + "' " +
                        " and    AcceleratorKey = " + acceleratorKey;

                    try {
                        ResultSet   resultSet =
                           DatabaseManager.executeQuery("db_statement",query);

                        // Deletes only when a row exists, so clearing a key that was never saved
                        // sends no delete statement.
                        if (resultSet.next()) {
                            String      delete =
                                " delete from tblMenuShortcuts " +
                                " where  UserID = '" + escapeQuotes(Params.userID) + "' " +
                                " and    AcceleratorKey = " + acceleratorKey;

                            try {
                                DatabaseManager.executeUpdate("db_statement",delete);
                            }
                            catch (Exception ex) {
                               throw ex;
                            }
                        }
                    }
                    catch (Exception ex) {
                       throw ex;
                    }
                }
                // Reached only when every statement for this entry succeeded, so a failed write
                // leaves the entry modified and it is retried on the next save.
                keyAssignments[i].setModified(false);
            }
    }

    /**
     * Returns at the first modified entry found, checking groups in tab order; false means all 48
     * entries are saved or untouched.
     */
    public boolean modified()
    {
        for (int i=0; i < functionKeyAssignments.length; i++)
            if (functionKeyAssignments[i].isModified()) return true;

        for (int i=0; i < controlKeyAssignments.length; i++)
            if (controlKeyAssignments[i].isModified()) return true;

        for (int i=0; i < shiftKeyAssignments.length; i++)
            if (shiftKeyAssignments[i].isModified()) return true;

        for (int i=0; i < altKeyAssignments.length; i++)
            if (altKeyAssignments[i].isModified()) return true;

        return false;
    }

    /**
     * One row of the panel: the button and read-only field for one key code, the menu item bound
     * to it, and flags for whether it is bound and whether it differs from what was last loaded or
     * saved.
     */
    class AcceleratorKeyAssignment
    {
        private int             acceleratorKey;
        private String          acceleratorKeyName;
        private JButton         acceleratorKeyButton;
        private TextField       acceleratorKeyField;
        private String          menuName = null;
        private String          menuItemName = null;
        private String          menuItemPath = null;
        /**
         * True while a menu item is bound; set by setKeyAssignment and assignment type 2, cleared
         * by clearKeyAssignment and assignment type 1.
         */
        private boolean         assigned = false;
        /**
         * Set only by keyAssigned and setModified; the load and clear methods leave it unchanged.
         */
        private boolean         modified = false;

        /**
         * Created by getKeyAssignment; keyAssigned reads it, so keyAssigned needs the button to
         * have been pressed first.
         */
        private MenuAcceleratorAssignment   menuAcceleratorAssignment;

        AcceleratorKeyAssignment(int acceleratorKey, String acceleratorKeyName)
        {
            this.acceleratorKey = acceleratorKey;
            this.acceleratorKeyName = acceleratorKeyName;

            acceleratorKeyButton = new JButton(acceleratorKeyName);
            // The field is 40 columns wide and shows the formatted menu path rather than raw data.
            acceleratorKeyField = new TextField(40);

            // A fixed 85 by 23 preferred size keeps every button the same size whatever its label
            // length.
            acceleratorKeyButton.setPreferredSize(new Dimension(85,23));

            acceleratorKeyButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    getKeyAssignment();
                }
            });

            // The field is display only; bindings change only through the button and keyAssigned.
            acceleratorKeyField.setEditable(false);
            acceleratorKeyField.setBackground(Params.noEditColour);
        }

        /**
         * Each press creates a new assignment object and records it on the outer panel as the
         * current one, replacing any earlier reference.
         */
        private void getKeyAssignment()
        {
            menuAcceleratorAssignment = new MenuAcceleratorAssignment(this,acceleratorKeyName);
            currentMenuAcceleratorAssignment = menuAcceleratorAssignment;
        }

        /**
         * Joins the pipe-separated path with arrows, for example File|Open becomes File->Open;
         * StringTokenizer drops empty tokens, so A||B gives A->B, and a null path gives an empty
         * string.
         */
        private String formatMenuPath()
        {
            String      formattedPath = "";

            if (menuItemPath != null) {
                StringTokenizer     menuItemPathTokenizer =
                    new StringTokenizer(menuItemPath,"|");

                while (menuItemPathTokenizer.hasMoreTokens()) {
                    String      menuItemPart = menuItemPathTokenizer.nextToken();
                    // The arrow is added before every part except the first, since formattedPath
                    // is still empty only before the first token.
                    if (!formattedPath.equals("")) formattedPath = formattedPath + "->";
                    formattedPath = formattedPath + menuItemPart;
                }
            }

            return formattedPath;
        }

        /**
         * Applies the result of the assignment object: type 1 unbinds the key and type 2 binds the
         * chosen menu item; any other type leaves the data as it was but still refreshes the text
         * and sets modified.
         */
        public void keyAssigned()
        {
            // assignment type 1 clears the key
            if (menuAcceleratorAssignment.getAssignmentType() == 1) {
                // Clearing a key that already has nothing bound returns early, so the entry is not
                // marked modified and save does nothing for it.
                if (menuName == null && menuItemName == null && menuItemPath == null) {
                    return;
                }
                else {
                    menuName = null;
                    menuItemName = null;
                    menuItemPath = null;
                    assigned = false;
                }
            }

            // assignment type 2 assigns the chosen menu item
            if (menuAcceleratorAssignment.getAssignmentType() == 2) {
                // The chosen item's name, item name and path replace the old values together, so
                // the three always describe the same menu item.
                menuName = menuAcceleratorAssignment.getMenuName();
                menuItemName = menuAcceleratorAssignment.getMenuItemName();
                menuItemPath = menuAcceleratorAssignment.getMenuItemPath();

                assigned = true;
            }
            // The field text is refreshed from the stored path, becoming empty after type 1 since
            // the path is then null.
            acceleratorKeyField.setText(formatMenuPath());

            // Marking the entry modified is what makes save write this key and modified report
            // unsaved changes.
            modified = true;
        }

        /**
         * Used by find to show a stored binding; it sets assigned but not modified, so loading
         * alone never causes a write.
         */
        public void setKeyAssignment(String menuItemPath, String menuname,
            String menuItemName)
        {
            this.menuItemPath = menuItemPath;
            this.menuName = menuname;
            this.menuItemName = menuItemName;

            acceleratorKeyField.setText(formatMenuPath());

            assigned = true;
        }

        /**
         * Resets the data, the text and assigned together; modified is left unchanged.
         */
        public void clearKeyAssignment()
        {
            menuItemPath = null;
            menuName = null;
            menuItemName = null;

            acceleratorKeyField.setText("");

            assigned = false;
        }

        public JButton getAcceleratorKeyButton()
        {
            return acceleratorKeyButton;
        }

        public TextField getAcceleratorKeyField()
        {
            return acceleratorKeyField;
        }

        /**
         * save passes false after writing this entry.
         */
        public void setModified(boolean modified)
        {
            this.modified = modified;
        }

        public boolean isModified()
        {
            return modified;
        }

        public boolean isAssigned()
        {
            return assigned;
        }

        public int getAcceleratorKey()
        {
            return acceleratorKey;
        }

        public String getMenuName()
        {
            return menuName;
        }

        public String getMenuItemName()
        {
            return menuItemName;
        }

        public String getMenuItemPath()
        {
            return menuItemPath;
        }
    }
}

/*
 * Builds and shows a non-modal dialog that collects a date range, two sold/un-sold inclusion flags
 * and an optional creating user, then passes them to
 * Params.crystalReport.runDesignAppointmentsReport in preview mode. The constructor first fills
 * the user combo box from tblUser through getUsers, and only then does createDialog lay out the
 * pickers, panels and Print button and show the dialog. The combo box and the userIDs/userNames
 * vectors are filled in step, so one index names the same user in all three. Pressing Print runs
 * previewReport, and any exception it throws appears as a message box over the dialog.
 */
package com.welrira.customworld;

import com.welrira.utils.EscapeDialog;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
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

public class PrintDesignAppointments {
    private JDatePicker fromDate;
    private JDatePicker toDate;
    private JCheckBox showSoldAppointments = new JCheckBox(" Sold appointments", true);
    private JCheckBox showUnSoldAppointments = new JCheckBox(" Un-sold appointments", true);
    private JComboBox createdBy = new JComboBox();
    private EscapeDialog dialog;
    private JButton print = new JButton("Print");
    /**
     * Parallel to the combo box items: index 0 holds the blank "any user" entry, and index i+1
     * holds the trimmed ID of the i-th tblUser row in UserName order.
     */
    private Vector userIDs = new Vector();
    /**
     * Same order as userIDs; getUserID searches this vector to turn a chosen name back into its
     * ID.
     */
    private Vector userNames = new Vector();

    public PrintDesignAppointments() {
        try {
            // Users load before createDialog, so the combo box already has its items and preferred
            // width when the dialog is packed. A load failure is only reported, and the dialog
            // still opens with whatever entries were added.
            getUsers();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        createDialog();
    }

    private void createDialog() {
        // With the false flag the dialog is non-modal, so setVisible at the end of createDialog
        // returns and the constructor finishes while the dialog stays open.
        dialog = new EscapeDialog(Params.frame, "Design Appointments", false);
        fromDate = new JDatePicker() {
            // Before the typed text is committed, any month or year the model lacks is filled from
            // Params.getCurrentDate(). Errors while filling are swallowed so that super.commitEdit
            // still runs.
            public void commitEdit() {
                if (!dateModel.isSet(Calendar.MONTH)) {
                    try {
                        dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                    } catch (Exception e) {}
                }

                if (!dateModel.isSet(Calendar.YEAR)) {
                    try {
                        dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                    } catch (Exception e) {}
                }

                super.commitEdit();
            }
        };
        fromDate.setPreferredSize(new Dimension(110, 21));
        fromDate.setEditable(true);

        toDate = new JDatePicker() {
            // Applies the same month and year filling as the from picker.
            public void commitEdit() {
                if (!dateModel.isSet(Calendar.MONTH)) {
                    try {
                        dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                    } catch (Exception e) {}
                }

                if (!dateModel.isSet(Calendar.YEAR)) {
                    try {
                        dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                    } catch (Exception e) {}
                }

                super.commitEdit();
            }
        };
        toDate.setPreferredSize(new Dimension(110, 21));
        toDate.setEditable(true);

        createdBy.setEditable(false);
        createdBy.setBackground(Color.white);
        createdBy.setFont(createdBy.getFont().deriveFont(Font.PLAIN));

        print.setMnemonic('S');
        print.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    previewReport();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        // The from date defaults to day 1 of the current month.
        Calendar from = Calendar.getInstance();
        from.set(Calendar.DATE, 1);
        fromDate.setSelectedDate(from.getTime());

        Calendar to = Calendar.getInstance();
        // The day is set to 1 before adding a month so that a day such as 31 is not clamped in a
        // shorter month. In a 30-day month, day 1 plus one month is day 1 of the next month, and
        // minus one day gives day 30, the month's last day.
        to.set(Calendar.DATE, 1);
        to.add(Calendar.MONTH, 1);
        to.add(Calendar.DATE, -1);
        toDate.setSelectedDate(to.getTime());

        JPanel datePanel = new JPanel();
        datePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
        datePanel.add(fromDate);
        datePanel.add(new JLabel("    to: "));
        datePanel.add(toDate);
        datePanel.add(new JLabel("    "));
        datePanel.add(print);

        JPanel createdByPanel = new JPanel();
        createdByPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
        createdByPanel.add(createdBy);

        JPanel soldPanel = new JPanel();
        soldPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
        soldPanel.add(showSoldAppointments);
        soldPanel.add(showUnSoldAppointments);

        JPanel labelsPanel = new JPanel();
        // The label rows pair with the field rows by position, so they must be added in the same
        // order. The 7-pixel and 2-pixel gaps keep each label level with its taller field row.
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
        detailPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        detailPanel.add(labelsPanel);
        detailPanel.add(fieldsPanel);
        detailPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

        dialog.getContentPane().add(detailPanel, BorderLayout.CENTER);
        dialog.pack();

        // The clamped values are used only in the centring arithmetic, and the packed dialog size
        // is left unchanged.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = dialog.getSize();
        if (dialogSize.height > screenSize.height) {
            dialogSize.height = screenSize.height / 2;
        }

        if (dialogSize.width > screenSize.width) {
            dialogSize.width = screenSize.width;
        }

        // For example, a 1280x1024 screen and a 400x150 dialog give the location (440, 437).
        dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
        dialog.setVisible(true);
    }

    private void getUsers() throws Exception {
        // Clearing first makes the method safe to repeat. Adding the blank entry to all three
        // lists keeps index 0 aligned as "no user".
        createdBy.removeAllItems();
        userIDs.removeAllElements();
        userNames.removeAllElements();
        createdBy.addItem("");
        userIDs.addElement("");
        userNames.addElement("");

        String query = " select UserID," +
            "\t UserName from" +
            "\t tblUser order by UserName";

        try {
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

            while (resultSet.next()) {
                String userID = resultSet.getString(1);
                String userName = resultSet.getString(2);

                // Both values are trimmed only when non-null, so padded database text matches the
                // lookup in getUserID.
                if (userID != null) {
                    userID = userID.trim();
                }

                if (userName != null) {
                    userName = userName.trim();
                }

                createdBy.addItem(userName);
                userIDs.addElement(userID);
                userNames.addElement(userName);
            }

            resultSet.close();
        } catch (Exception ex) {
            // The exception passes to the constructor, which shows its message.
            throw ex;
        }

        // The width is read after the items are added so that it fits the longest name, with a
        // floor of 100 pixels; the height is fixed at 20.
        int width = (int)createdBy.getPreferredSize().getWidth();

        if (width < 100) {
            width = 100;
        }

        createdBy.setPreferredSize(new Dimension(width, 20));
    }

    /**
     * Returns the ID at the first index whose name equals the argument, so duplicate names resolve
     * to the earliest user. It returns null when the name is not found.
     */
    private String getUserID(String userName) {
        String userID = null;

        int i = userNames.indexOf(userName);

        if (i >= 0) {
            userID = (String)userIDs.elementAt(i);
        }

        return userID;
    }

    private void previewReport() throws Exception {
        // An empty picker text stops the run. Focus moves to that picker, and the thrown message
        // is shown by the Print listener.
        if (fromDate.getSelectedDateAsText().equals("")) {
            fromDate.requestFocus();
            throw new Exception("Enter a from date");
        }

        if (toDate.getSelectedDateAsText().equals("")) {
            toDate.requestFocus();
            throw new Exception("Enter a to date");
        }

        String userID = "";

        // Index 0 is the blank entry, so the userID stays "". Any other index is looked up by its
        // displayed name.
        if (createdBy.getSelectedIndex() > 0) {
            userID = getUserID((String)createdBy.getSelectedItem());
        }

        // The sold and un-sold flags go through exactly as ticked, together with the preview
        // constant and an empty final argument.
        Params.crystalReport.runDesignAppointmentsReport(fromDate.getSelectedDate(),
            toDate.getSelectedDate(), showSoldAppointments.isSelected(),
            showUnSoldAppointments.isSelected(), userID, CrystalReport.PREVIEW_REPORT, "");
    }
}

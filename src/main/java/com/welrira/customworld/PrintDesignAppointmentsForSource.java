/*
 * Builds and shows a non-modal dialog that collects a date range and a required appointment
 * source, then passes them to Params.crystalReport.runDesignAppointmentsForSourceReport in preview
 * mode. The constructor loads sources from tblAppointmentSource through getAppointmentSources
 * before createDialog lays out and shows the dialog. The combo box and the
 * appointmentSourceIDs/appointmentSourceNames vectors are filled together, so one index refers to
 * the same source in each. Print calls previewReport, and any exception it throws is shown as an
 * error box over the dialog.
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
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class PrintDesignAppointmentsForSource {
    private JDatePicker fromDate;
    private JDatePicker toDate;
    private JComboBox appointmentSource = new JComboBox();
    private EscapeDialog dialog;
    private JButton print = new JButton("Print");
    /**
     * Integer IDs parallel to the combo box items: index 0 holds 0 for the blank entry, and each
     * later index holds the ID of the source shown at that position.
     */
    private Vector appointmentSourceIDs = new Vector();
    /**
     * Names in the same order; getAppointmentSourceID searches them to recover an ID.
     */
    private Vector appointmentSourceNames = new Vector();

    public PrintDesignAppointmentsForSource() {
        try {
            // Sources load first so the combo box is sized before the dialog is packed. A failure
            // is reported, but the dialog still opens.
            getAppointmentSources();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        createDialog();
    }

    private void createDialog() {
        // With the false flag the dialog is non-modal, so the constructor returns while the dialog
        // remains open.
        dialog = new EscapeDialog(Params.frame, "Design Appointments For A Source", false);
        fromDate = new JDatePicker() {
            // Any month or year not yet set in the model is taken from Params.getCurrentDate()
            // before the commit. Failures are ignored so the commit still proceeds.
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
            // Uses the same month and year filling as the from picker.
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

        appointmentSource.setEditable(false);
        appointmentSource.setBackground(Color.white);
        appointmentSource.setFont(appointmentSource.getFont().deriveFont(Font.PLAIN));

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

        Calendar from = Calendar.getInstance();
        // The from date defaults to the first of the current month.
        from.set(Calendar.DATE, 1);
        fromDate.setSelectedDate(from.getTime());

        Calendar to = Calendar.getInstance();
        // Setting day 1 before adding a month avoids clamping a day such as 31. Day 1 of the next
        // month minus one day then gives, for example, day 30 in a 30-day month.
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

        JPanel appointmentSourcePanel = new JPanel();
        appointmentSourcePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
        appointmentSourcePanel.add(appointmentSource);

        JPanel labelsPanel = new JPanel();
        // Both grids have two rows, so label and field rows line up by the order they are added.
        // The different gaps offset the label height against the taller field rows.
        labelsPanel.setLayout(new GridLayout(2, 0, 0, 7));
        labelsPanel.add(new JLabel("Date from: "));
        labelsPanel.add(new JLabel("Source: "));

        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new GridLayout(2, 0, 0, 2));
        fieldsPanel.add(datePanel);
        fieldsPanel.add(appointmentSourcePanel);

        JPanel detailPanel = new JPanel();
        detailPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        detailPanel.add(labelsPanel);
        detailPanel.add(fieldsPanel);
        detailPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

        dialog.getContentPane().add(detailPanel, BorderLayout.CENTER);
        dialog.pack();

        // The clamped size only affects where the dialog is placed; the packed size itself is
        // kept.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = dialog.getSize();
        if (dialogSize.height > screenSize.height) {
            dialogSize.height = screenSize.height / 2;
        }

        if (dialogSize.width > screenSize.width) {
            dialogSize.width = screenSize.width;
        }

        // A 1280x1024 screen and a 400x150 dialog give the location (440, 437).
        dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
        dialog.setVisible(true);
    }

    private void getAppointmentSources() throws Exception {
        // The method clears all three lists and then adds the blank entry, so index 0 means "no
        // source" in each and the method can be rerun.
        appointmentSource.removeAllItems();
        appointmentSourceIDs.removeAllElements();
        appointmentSourceNames.removeAllElements();
        appointmentSource.addItem("");
        appointmentSourceIDs.addElement(new Integer(0));
        appointmentSourceNames.addElement("");

        String query = " select ID," +
            "\t Name from" +
            "\t tblAppointmentSource order by Name";

        try {
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

            while (resultSet.next()) {
                // getInt yields 0 for a SQL NULL ID, the same value used for the blank entry.
                int appointmentSourceID = resultSet.getInt(1);
                String appointmentSourceName = resultSet.getString(2);

                // Only the name is trimmed, and only when non-null, so the displayed text matches
                // what the lookup searches for.
                if (appointmentSourceName != null) {
                    appointmentSourceName = appointmentSourceName.trim();
                }

                appointmentSource.addItem(appointmentSourceName);
                appointmentSourceIDs.addElement(new Integer(appointmentSourceID));
                appointmentSourceNames.addElement(appointmentSourceName);
            }

            resultSet.close();
        } catch (Exception ex) {
            // The exception propagates to the constructor's error box.
            throw ex;
        }

        // The preferred width is taken after loading, so it fits the longest name; unlike the user
        // lists, there is no minimum width here. The height is fixed at 20.
        appointmentSource.setPreferredSize(new Dimension((int)appointmentSource.getPreferredSize().getWidth(), 20));
    }

    /**
     * Finds the first index whose name equals the argument and returns the Integer stored at that
     * index, so duplicate names map to the earliest source.
     */
    private int getAppointmentSourceID(String appointmentSourceName) {
        Integer appointmentSourceID = null;

        int i = appointmentSourceNames.indexOf(appointmentSourceName);

        if (i >= 0) {
            appointmentSourceID = (Integer)appointmentSourceIDs.elementAt(i);
        }

        return appointmentSourceID;
    }

    private void previewReport() throws Exception {
        // An empty from or to text aborts the run. Focus moves to the field, and the Print
        // listener displays the message.
        if (fromDate.getSelectedDateAsText().equals("")) {
            fromDate.requestFocus();
            throw new Exception("Enter a from date");
        }

        if (toDate.getSelectedDateAsText().equals("")) {
            toDate.requestFocus();
            throw new Exception("Enter a to date");
        }

        // A source is mandatory here: index 0 is the blank entry, so selecting it stops the run.
        if (appointmentSource.getSelectedIndex() == 0) {
            appointmentSource.requestFocus();
            throw new Exception("Select a source");
        }

        // Both the ID and the displayed name are passed, with the preview constant and an empty
        // final argument.
        Params.crystalReport.runDesignAppointmentsForSourceReport(fromDate.getSelectedDate(),
            toDate.getSelectedDate(), getAppointmentSourceID((String)appointmentSource.getSelectedItem()),
            (String)appointmentSource.getSelectedItem(), CrystalReport.PREVIEW_REPORT, "");
    }
}

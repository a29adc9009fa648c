/*
 * Shows thirteen per-user permission checkboxes, and loads, saves and change-checks them against a
 * single tblAccessRights row keyed by UserID. find(String) and save(String) store the user id in
 * the shared userID field, and find(), save() and modified() all build their queries from that
 * field. Every flag column holds 'T' for a ticked box; find and modified treat any other value,
 * including null, as unticked, and save writes 'T' or 'F'. save updates the row when one exists
 * and inserts it otherwise, then commits, rolling back on failure. Errors in find and modified are
 * shown in a dialog, while errors in save are thrown to the caller.
 */
package com.welrira.customworld;

import com.welrira.utils.StringManager;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.sql.ResultSet;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The persistence work happens in clear, find, save and modified. The two overloads that take a
 * user id are the entry points: they bind the panel to one user and then delegate to the
 * no-argument versions.
 */
class AccessRights extends JPanel implements ApplicationScreenInterface {

    /**
     * Key of the tblAccessRights row this panel reads and writes. It is set only by find(String)
     * and save(String) and read by find(), save() and modified(), so a no-argument call works on
     * whichever user was bound last.
     */
    private String userID;
    /**
     * Each checkbox mirrors one 'T'/'F' column of tblAccessRights and starts unticked. The label
     * text is only for display; the column a box maps to is fixed by its position in the select,
     * update and insert statements below.
     */
    private JCheckBox changeAppointmentCreatedBy = new JCheckBox(" Change appointment created by", false);
    private JCheckBox allocateDesignerToAppointments = new JCheckBox(" Allocate designers to appointments", false);
    private JCheckBox changeCreditNoteDetails = new JCheckBox(" Change credit note details", false);
    private JCheckBox deleteDesignAppointment = new JCheckBox(" Delete design appointments", false);
    private JCheckBox deleteFittingAppointment = new JCheckBox(" Delete fitting appointments", false);
    private JCheckBox deleteSurveyRectificationAppointment = new JCheckBox(" Delete survey/rectification/take out appointments", false);
    private JCheckBox updateInvoices = new JCheckBox(" Update invoices", false);
    private JCheckBox deleteJob = new JCheckBox(" Delete jobs", false);
    private JCheckBox addLateAppointments = new JCheckBox(" Add late appointments", false);
    private JCheckBox setRectificationFitter = new JCheckBox(" Set fitting diary rectification fitter", false);
    private JCheckBox changeFittingAppointmentDate = new JCheckBox(" Change fitting appointment dates", false);
    private JCheckBox checkJobFittingPeriod = new JCheckBox(" Check job fitting period", false);
    /**
     * Thirteen boxes in all, and the grid in setupDetailPanel is sized for exactly this count.
     * Adding a permission means changing the row count, clear, the select, both write statements
     * and the comparison in modified together.
     */
    private JCheckBox secondInvoiceDueReminder = new JCheckBox(" Enable 2nd invoice due reminders", false);

    AccessRights() {
        // A left-aligned FlowLayout with no gaps keeps the grid of boxes at its preferred size in
        // the top-left corner instead of stretching it across the screen.
        setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        // The detail panel is built once here, and clear, find and save all act on the same
        // checkbox fields, so the grid never needs rebuilding.
        add(setupDetailPanel());
    }

    private JPanel setupDetailPanel() {
        JPanel detailPanel = new JPanel();
        // With 13 rows and 0 columns, GridLayout derives the column count from the component
        // count. Thirteen boxes in 13 rows give one column with a 2-pixel vertical gap; a
        // fourteenth box would start a second column.
        detailPanel.setLayout(new GridLayout(13, 0, 0, 2));
        detailPanel.add(changeAppointmentCreatedBy);
        detailPanel.add(allocateDesignerToAppointments);
        // Display order differs from field and column order: update invoices appears third here
        // but is the seventh column in the queries, so on-screen position says nothing about
        // column index.
        detailPanel.add(updateInvoices);
        detailPanel.add(changeCreditNoteDetails);
        detailPanel.add(deleteDesignAppointment);
        detailPanel.add(deleteFittingAppointment);
        detailPanel.add(deleteSurveyRectificationAppointment);
        detailPanel.add(deleteJob);
        detailPanel.add(addLateAppointments);
        detailPanel.add(setRectificationFitter);
        detailPanel.add(changeFittingAppointmentDate);
        detailPanel.add(checkJobFittingPeriod);
        detailPanel.add(secondInvoiceDueReminder);

        return detailPanel;
    }

    @Override
    public void init() {
    }

    @Override
    public void clearFilter() {
    }

    @Override
    public void clear() {
        // Unticking every box gives the state that represents a user with no stored row. find
        // calls this first so that ticks from a previously loaded user never carry over.
        changeAppointmentCreatedBy.setSelected(false);
        allocateDesignerToAppointments.setSelected(false);
        changeCreditNoteDetails.setSelected(false);
        deleteDesignAppointment.setSelected(false);
        deleteFittingAppointment.setSelected(false);
        deleteSurveyRectificationAppointment.setSelected(false);
        updateInvoices.setSelected(false);
        deleteJob.setSelected(false);
        addLateAppointments.setSelected(false);
        setRectificationFitter.setSelected(false);
        changeFittingAppointmentDate.setSelected(false);
        checkJobFittingPeriod.setSelected(false);
        secondInvoiceDueReminder.setSelected(false);
    }

    /**
     * Binds the panel to a user and loads that user's rights; a later find(), save() or modified()
     * reuses the same id.
     */
    public void find(String userID) {
        this.userID = userID;
        find();
    }

    /**
     * Loads the bound user's flags into the boxes; find(String) sets userID before calling this.
     */
    @Override
    public void find() {
        // The id is passed through StringManager.SQLStringFormat and wrapped in single quotes to
        // form the string literal compared against UserID in the where clause.
        String usrID = "'" + StringManager.SQLStringFormat(userID) + "'";

        // Clearing before the query means every box shows unticked when the user has no
        // tblAccessRights row, or when the query fails before any box is set.
        clear();

        // Column order here fixes the getString indexes below: index 1 is
        // ChangeAppointmentCreatedBy through index 13 for SecondInvoiceDueReminder. Inserting a
        // column shifts every later index.
        String query = " select ChangeAppointmentCreatedBy, "
                + "       AllocateDesignerToAppointments, "
                + "       ChangeCreditNoteDetails, "
                + "       DeleteDesignAppointment, "
                + "       DeleteFittingAppointment, "
                + "       DeleteSurveyRectificationAppointment, "
                + "       UpdateInvoices, "
                + "       DeleteJob, "
                + "       AddLateAppointments, "
                + "       SetRectificationFitter, "
                + "       ChangeFittingAppointmentDate, "
                + "       CheckJobFittingPeriod, "
                + "       SecondInvoiceDueReminder"
                + " from\t tblAccessRights"
                + " where\t UserID = " + usrID;

        try {
            // The query runs through the "db_statement" handle of DatabaseManager, the same handle
            // that save and modified use.
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

            // Only the first row is read. If UserID matched several rows the rest would be
            // ignored, and with no row the boxes stay as clear() left them.
            if (resultSet.next()) {
                // These locals shadow the checkbox fields of the same names, so the boxes below
                // are reached through this, except the two whose local names are shortened.
                String changeAppointmentCreatedBy = resultSet.getString(1);
                String allocateDesignerToAppointments = resultSet.getString(2);
                String changeCreditNoteDetails = resultSet.getString(3);
                String deleteDesignAppointment = resultSet.getString(4);
                String deleteFittingAppointment = resultSet.getString(5);
                String deleteSurveyRectificationAppointment = resultSet.getString(6);
                String updateInvoices = resultSet.getString(7);
                String deleteJob = resultSet.getString(8);
                String addLateAppointments = resultSet.getString(9);
                String setRectificationFitter = resultSet.getString(10);
                String changeFittingAppointmentDt = resultSet.getString(11);
                String checkJobFittingPer = resultSet.getString(12);
                String secondInvoiceDueReminder = resultSet.getString(13);

                // Only the exact string "T" ticks a box. A stored 'F', a lowercase 't', a NULL
                // column or any other value leaves it unticked.
                if (changeAppointmentCreatedBy != null && changeAppointmentCreatedBy.equals("T")) {
                    this.changeAppointmentCreatedBy.setSelected(true);
                } else {
                    this.changeAppointmentCreatedBy.setSelected(false);
                }
                if (allocateDesignerToAppointments != null && allocateDesignerToAppointments.equals("T")) {
                    this.allocateDesignerToAppointments.setSelected(true);
                } else {
                    this.allocateDesignerToAppointments.setSelected(false);
                }
                if (changeCreditNoteDetails != null && changeCreditNoteDetails.equals("T")) {
                    this.changeCreditNoteDetails.setSelected(true);
                } else {
                    this.changeCreditNoteDetails.setSelected(false);
                }
                if (deleteDesignAppointment != null && deleteDesignAppointment.equals("T")) {
                    this.deleteDesignAppointment.setSelected(true);
                } else {
                    this.deleteDesignAppointment.setSelected(false);
                }
                if (deleteFittingAppointment != null && deleteFittingAppointment.equals("T")) {
                    this.deleteFittingAppointment.setSelected(true);
                } else {
                    this.deleteFittingAppointment.setSelected(false);
                }
                if (deleteSurveyRectificationAppointment != null && deleteSurveyRectificationAppointment.equals("T")) {
                    this.deleteSurveyRectificationAppointment.setSelected(true);
                } else {
                    this.deleteSurveyRectificationAppointment.setSelected(false);
                }
                if (updateInvoices != null && updateInvoices.equals("T")) {
                    this.updateInvoices.setSelected(true);
                } else {
                    this.updateInvoices.setSelected(false);
                }
                if (deleteJob != null && deleteJob.equals("T")) {
                    this.deleteJob.setSelected(true);
                } else {
                    this.deleteJob.setSelected(false);
                }
                if (addLateAppointments != null && addLateAppointments.equals("T")) {
                    this.addLateAppointments.setSelected(true);
                } else {
                    this.addLateAppointments.setSelected(false);
                }
                if (setRectificationFitter != null && setRectificationFitter.equals("T")) {
                    this.setRectificationFitter.setSelected(true);
                } else {
                    this.setRectificationFitter.setSelected(false);
                }
                // The local here is named changeFittingAppointmentDt, so the unqualified name
                // refers to the checkbox field.
                if (changeFittingAppointmentDt != null && changeFittingAppointmentDt.equals("T")) {
                    changeFittingAppointmentDate.setSelected(true);
                } else {
                    changeFittingAppointmentDate.setSelected(false);
                }
                if (checkJobFittingPer != null && checkJobFittingPer.equals("T")) {
                    checkJobFittingPeriod.setSelected(true);
                } else {
                    checkJobFittingPeriod.setSelected(false);
                }
                if (secondInvoiceDueReminder != null && secondInvoiceDueReminder.equals("T")) {
                    this.secondInvoiceDueReminder.setSelected(true);
                } else {
                    this.secondInvoiceDueReminder.setSelected(false);
                }
            }

            resultSet.close();
        } catch (Exception ex) {
            // Any failure, including one from the query itself, is shown in an error dialog
            // parented on Params.frame rather than thrown, so find returns normally either way.
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    @Override
    public void add() {
    }

    @Override
    public void delete() throws Exception {
    }

    /**
     * Binds the panel to a user and writes the current boxes for that user. The id stays bound
     * afterwards, so modified() compares against the same row.
     */
    public void save(String userID) throws Exception {
        this.userID = userID;
        save();
    }

    /**
     * Writes the current boxes for the bound userID: it first checks whether a row exists, then
     * runs one update or insert and commits. Exceptions from either step reach the caller.
     */
    @Override
    public void save() throws Exception {
        // Same quoting as find, so the existence check and the write target the row that find
        // loaded for this id.
        String usrID = "'" + StringManager.SQLStringFormat(userID) + "'";

        // Each value is built as a complete quoted SQL literal, 'F' by default and 'T' when
        // ticked. That lets it be concatenated straight into either the update or the insert
        // without further quoting.
        String changeAppointmentCreatedBy = "'F'";

        if (this.changeAppointmentCreatedBy.isSelected()) {
            changeAppointmentCreatedBy = "'T'";
        }
        String allocateDesignerToAppointments = "'F'";
        if (this.allocateDesignerToAppointments.isSelected()) {
            allocateDesignerToAppointments = "'T'";
        }
        String changeCreditNoteDetails = "'F'";
        if (this.changeCreditNoteDetails.isSelected()) {
            changeCreditNoteDetails = "'T'";
        }
        String deleteDesignAppointment = "'F'";
        if (this.deleteDesignAppointment.isSelected()) {
            deleteDesignAppointment = "'T'";
        }
        String deleteFittingAppointment = "'F'";
        if (this.deleteFittingAppointment.isSelected()) {
            deleteFittingAppointment = "'T'";
        }
        String deleteSurveyRectificationAppointment = "'F'";
        if (this.deleteSurveyRectificationAppointment.isSelected()) {
            deleteSurveyRectificationAppointment = "'T'";
        }
        String updateInvoices = "'F'";
        if (this.updateInvoices.isSelected()) {
            updateInvoices = "'T'";
        }
        String deleteJob = "'F'";
        if (this.deleteJob.isSelected()) {
            deleteJob = "'T'";
        }
        String addLateAppointments = "'F'";
        if (this.addLateAppointments.isSelected()) {
            addLateAppointments = "'T'";
        }
        String setRectificationFitter = "'F'";
        if (this.setRectificationFitter.isSelected()) {
            setRectificationFitter = "'T'";
        }
        String changeFittingAppointmentDate = "'F'";
        if (this.changeFittingAppointmentDate.isSelected()) {
            changeFittingAppointmentDate = "'T'";
        }
        String checkJobFittingPeriod = "'F'";
        if (this.checkJobFittingPeriod.isSelected()) {
            checkJobFittingPeriod = "'T'";
        }
        String secondInvoiceDueReminder = "'F'";
        if (this.secondInvoiceDueReminder.isSelected()) {
            secondInvoiceDueReminder = "'T'";
        }

        // Chooses between update and insert; it becomes true only when a row for this UserID
        // already exists.
        boolean update = false;

        // Selecting the constant 0 only asks whether a matching row exists; no column values are
        // needed.
        String query = " select 0"
                + " from\t tblAccessRights"
                + " where\t UserID = " + usrID;

        try {
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

            if (resultSet.next()) {
                update = true;
            }

            resultSet.close();
        } catch (Exception ex) {
            // A failed existence check propagates before any write, so nothing has been changed
            // and no rollback is attempted.
            throw ex;
        }

        String saveStatement = "";

        // Both branches write all thirteen flags, so a save stores the full checkbox state rather
        // than only the boxes that changed.
        if (update) {
            // The where clause uses the same quoted id as the existence check, so it targets
            // exactly the row that check found.
            saveStatement = " update tblAccessRights set "
                    + "   ChangeAppointmentCreatedBy = " + changeAppointmentCreatedBy
                    + ",        AllocateDesignerToAppointments = " + allocateDesignerToAppointments
                    + ",        ChangeCreditNoteDetails = " + changeCreditNoteDetails
                    + ",        DeleteDesignAppointment = " + deleteDesignAppointment
                    + ",        DeleteFittingAppointment = " + deleteFittingAppointment
                    + ",        DeleteSurveyRectificationAppointment = " + deleteSurveyRectificationAppointment
                    + ",        UpdateInvoices = " + updateInvoices
                    + ",        DeleteJob = " + deleteJob
                    + ",        AddLateAppointments = " + addLateAppointments
                    + ",        SetRectificationFitter = " + setRectificationFitter
                    + ",        ChangeFittingAppointmentDate = " + changeFittingAppointmentDate
                    + ",        CheckJobFittingPeriod = " + checkJobFittingPeriod
                    + ",        SecondInvoiceDueReminder = " + secondInvoiceDueReminder
                    + " where  UserID = " + usrID;
        } else {
            // The value list must follow the column list position by position: UserID first, then
            // the thirteen flags in the same order as the update. Swapping two entries in only one
            // list would store each flag in the other's column.
            saveStatement = " insert into tblAccessRights\t"
                    + "(UserID,\t"
                    + " ChangeAppointmentCreatedBy, "
                    + "   AllocateDesignerToAppointments, "
                    + "   ChangeCreditNoteDetails, "
                    + "   DeleteDesignAppointment, "
                    + "   DeleteFittingAppointment, "
                    + "   DeleteSurveyRectificationAppointment, "
                    + "   UpdateInvoices, "
                    + "   DeleteJob, "
                    + "   AddLateAppointments, "
                    + "   SetRectificationFitter, "
                    + "   ChangeFittingAppointmentDate, "
                    + "   CheckJobFittingPeriod, "
                    + "   SecondInvoiceDueReminder"
                    + ") values (" + usrID
                    + "," + changeAppointmentCreatedBy
                    + "," + allocateDesignerToAppointments
                    + "," + changeCreditNoteDetails
                    + "," + deleteDesignAppointment
                    + "," + deleteFittingAppointment
                    + "," + deleteSurveyRectificationAppointment
                    + "," + updateInvoices
                    + "," + deleteJob
                    + "," + addLateAppointments
                    + "," + setRectificationFitter
                    + "," + changeFittingAppointmentDate
                    + "," + checkJobFittingPeriod
                    + "," + secondInvoiceDueReminder
                    + ")";
        }

        // The write goes through "db_statement", while commit and rollback use "db". The change is
        // committed only after the statement itself has succeeded.
        try {
            DatabaseManager.executeUpdate("db_statement", saveStatement);
            DatabaseManager.commit("db");
        } catch (Exception ex) {
            try {
                // A failure during rollback is caught and dropped, so the original write error,
                // not the rollback error, reaches the caller.
                DatabaseManager.rollback("db");
            } catch (Exception e) { }
            // Rethrown after the rollback so the caller of save sees the failure.
            throw ex;
        }
    }

    // Compares the stored access rights with the current checkbox states.
    @Override
    public boolean modified() {
        // Uses the bound userID, so the result reflects the user last passed to find(String) or
        // save(String).
        String usrID = "'" + StringManager.SQLStringFormat(userID) + "'";

        boolean modified = false;
        // Stored flags default to false, so a user with no row compares as all unticked. In that
        // case modified is true exactly when at least one box is ticked.
        boolean changeAppointmentCreatedBy = false;
        boolean allocateDesignerToAppointments = false;
        boolean changeCreditNoteDetails = false;
        boolean deleteDesignAppointment = false;
        boolean deleteFittingAppointment = false;
        boolean deleteSurveyRectificationAppointment = false;
        boolean updateInvoices = false;
        boolean deleteJob = false;
        boolean addLateAppointments = false;
        boolean setRectificationFitter = false;
        boolean changeFittingAppointmentDate = false;
        boolean checkJobFittingPeriod = false;
        boolean secondInvoiceDueReminder = false;

        // Same select and column order as find, so index n here names the same column as index n
        // there.
        String query = " select ChangeAppointmentCreatedBy, "
                + "       AllocateDesignerToAppointments, "
                + "       ChangeCreditNoteDetails, "
                + "       DeleteDesignAppointment, "
                + "       DeleteFittingAppointment, "
                + "       DeleteSurveyRectificationAppointment, "
                + "       UpdateInvoices, "
                + "       DeleteJob, "
                + "       AddLateAppointments, "
                + "       SetRectificationFitter, "
                + "       ChangeFittingAppointmentDate, "
                + "       CheckJobFittingPeriod, "
                + "       SecondInvoiceDueReminder"
                + " from\t tblAccessRights"
                + " where\t UserID = " + usrID;

        try {
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

            // With no matching row, the stored flags keep their false initial values.
            if (resultSet.next()) {
                // The Value suffix keeps these strings apart from the boolean locals that receive
                // the decoded flags.
                String changeAppointmentCreatedByValue = resultSet.getString(1);
                String allocateDesignerToAppointmentsValue = resultSet.getString(2);
                String changeCreditNoteDetailsValue = resultSet.getString(3);
                String deleteDesignAppointmentValue = resultSet.getString(4);
                String deleteFittingAppointmentValue = resultSet.getString(5);
                String deleteSurveyRectificationAppointmentValue = resultSet.getString(6);
                String updateInvoicesValue = resultSet.getString(7);
                String deleteJobValue = resultSet.getString(8);
                String addLateAppointmentsValue = resultSet.getString(9);
                String setRectificationFitterValue = resultSet.getString(10);
                String changeFittingAppointmentDateValue = resultSet.getString(11);
                String checkJobFittingPeriodValue = resultSet.getString(12);
                String secondInvoiceDueReminderValue = resultSet.getString(13);

                // Decoding matches find: only "T" counts as true, so a row loaded by find and left
                // untouched compares equal flag by flag.
                if (changeAppointmentCreatedByValue != null && changeAppointmentCreatedByValue.equals("T")) {
                    changeAppointmentCreatedBy = true;
                } else {
                    changeAppointmentCreatedBy = false;
                }

                if (allocateDesignerToAppointmentsValue != null && allocateDesignerToAppointmentsValue.equals("T")) {
                    allocateDesignerToAppointments = true;
                } else {
                    allocateDesignerToAppointments = false;
                }

                if (changeCreditNoteDetailsValue != null && changeCreditNoteDetailsValue.equals("T")) {
                    changeCreditNoteDetails = true;
                } else {
                    changeCreditNoteDetails = false;
                }

                if (deleteDesignAppointmentValue != null && deleteDesignAppointmentValue.equals("T")) {
                    deleteDesignAppointment = true;
                } else {
                    deleteDesignAppointment = false;
                }

                if (deleteFittingAppointmentValue != null && deleteFittingAppointmentValue.equals("T")) {
                    deleteFittingAppointment = true;
                } else {
                    deleteFittingAppointment = false;
                }

                if (deleteSurveyRectificationAppointmentValue != null && deleteSurveyRectificationAppointmentValue.equals("T")) {
                    deleteSurveyRectificationAppointment = true;
                } else {
                    deleteSurveyRectificationAppointment = false;
                }

                if (updateInvoicesValue != null && updateInvoicesValue.equals("T")) {
                    updateInvoices = true;
                } else {
                    updateInvoices = false;
                }

                if (deleteJobValue != null && deleteJobValue.equals("T")) {
                    deleteJob = true;
                } else {
                    deleteJob = false;
                }

                if (addLateAppointmentsValue != null && addLateAppointmentsValue.equals("T")) {
                    addLateAppointments = true;
                } else {
                    addLateAppointments = false;
                }

                if (setRectificationFitterValue != null && setRectificationFitterValue.equals("T")) {
                    setRectificationFitter = true;
                } else {
                    setRectificationFitter = false;
                }

                if (changeFittingAppointmentDateValue != null && changeFittingAppointmentDateValue.equals("T")) {
                    changeFittingAppointmentDate = true;
                } else {
                    changeFittingAppointmentDate = false;
                }

                if (checkJobFittingPeriodValue != null && checkJobFittingPeriodValue.equals("T")) {
                    checkJobFittingPeriod = true;
                } else {
                    checkJobFittingPeriod = false;
                }

                if (secondInvoiceDueReminderValue != null && secondInvoiceDueReminderValue.equals("T")) {
                    secondInvoiceDueReminder = true;
                } else {
                    secondInvoiceDueReminder = false;
                }
            }

            resultSet.close();
        } catch (Exception ex) {
            // On a query failure the error is shown and false is returned, so the caller treats
            // the panel as unchanged even though nothing was compared.
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            return modified;
        }

        // Each stored flag is compared with its box, and any single difference sets modified. For
        // example, if UpdateInvoices is stored as 'T' and the user unticks that box, the seventh
        // check compares true with false, so the method returns true.
        if (changeAppointmentCreatedBy != this.changeAppointmentCreatedBy.isSelected()) {
            modified = true;
        }
        if (allocateDesignerToAppointments != this.allocateDesignerToAppointments.isSelected()) {
            modified = true;
        }
        if (changeCreditNoteDetails != this.changeCreditNoteDetails.isSelected()) {
            modified = true;
        }
        if (deleteDesignAppointment != this.deleteDesignAppointment.isSelected()) {
            modified = true;
        }
        if (deleteFittingAppointment != this.deleteFittingAppointment.isSelected()) {
            modified = true;
        }
        if (deleteSurveyRectificationAppointment != this.deleteSurveyRectificationAppointment.isSelected()) {
            modified = true;
        }
        if (updateInvoices != this.updateInvoices.isSelected()) {
            modified = true;
        }
        if (deleteJob != this.deleteJob.isSelected()) {
            modified = true;
        }
        if (addLateAppointments != this.addLateAppointments.isSelected()) {
            modified = true;
        }
        if (setRectificationFitter != this.setRectificationFitter.isSelected()) {
            modified = true;
        }
        if (changeFittingAppointmentDate != this.changeFittingAppointmentDate.isSelected()) {
            modified = true;
        }
        if (checkJobFittingPeriod != this.checkJobFittingPeriod.isSelected()) {
            modified = true;
        }
        if (secondInvoiceDueReminder != this.secondInvoiceDueReminder.isSelected()) {
            modified = true;
        }
        // The checks continue after the first difference, but the result can only go from false to
        // true, so their order does not affect it.
        return modified;
    }
}

/*
 * Shows a modal Swing dialog that lists the mail items in an Outlook folder, read through the
 * Outlook connector library, and lets the user pick one or several of them. The caller builds an
 * ImportEmail, which lays out the dialog and opens the Inbox. The caller then calls selectEmail
 * with a sender filter; that runs find() and shows the dialog, and afterwards getSelectedEmail or
 * getSelectedEmails hands back the chosen mail objects. find() has the inner ImportEmailModel walk
 * the folder, keeping a displayed row and a parallel key row holding the mail itself for each
 * match. The Ok, Cancel, double-click, Enter and window-close paths all set emailSelected and
 * dispose the dialog, and the Outlook connection is shared through Params.outlookApplication,
 * which is created on first use.
 */
package com.welrira.customworld;

import com.moyosoft.connector.ms.outlook.Outlook;
import com.moyosoft.connector.ms.outlook.folder.FolderType;
import com.moyosoft.connector.ms.outlook.folder.OutlookFolder;
import com.moyosoft.connector.ms.outlook.item.ItemsIterator;
import com.moyosoft.connector.ms.outlook.item.OutlookItem;
import com.moyosoft.connector.ms.outlook.mail.OutlookMail;
import com.welrira.textfields.DateTimeField;
import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Acts as the KeyListener for its own widgets, so Enter and Alt+F1 behave the same wherever focus
 * sits.
 */
class ImportEmail implements KeyListener {

    private EscapeDialog dialog;
    private JButton okay = new JButton("Ok");
    private JButton cancel = new JButton("Cancel");
    private ImportEmailModel importEmailModel = new ImportEmailModel();
    private JTable importEmailTable = new JTable(importEmailModel);
    private JScrollPane importEmailTableScrollPane = new JScrollPane(importEmailTable);
    /**
     * Row index of the current selection as reported by the selection listener; it is -1 when the
     * selection is empty and is read by okayAction and the double-click handler.
     */
    private int selectedRow = 0;
    /**
     * Row selected before the latest selection event; the table's Enter handler reads this one
     * because JTable's default Enter binding moves the selection down a row before keyTyped fires.
     */
    private int previousSelectedRow = 0;
    /**
     * Value returned by selectEmail; only okayAction on a valid row and the double-click and Enter
     * handlers set it true.
     */
    private boolean emailSelected = false;
    private Object selectedEmailMessage = null; // OutlookMail
    private OutlookFolder outlookFolder = null;
    private JTextField outlookFolderName = new JTextField(20);
    private JButton chooseFolder = new JButton("Choose");
    /**
     * Semicolon-separated filter of sender names or addresses; when it is empty, every mail in the
     * folder is listed.
     */
    private TextField contactEmailAddress = new TextField(45);

    ImportEmail() {

        createDialog();
        init();
    }

    /**
     * Fills the filter, runs the search and then shows the dialog. The returned flag is read after
     * setVisible returns, so this relies on setVisible blocking until one of the closing actions
     * has run.
     */
    public boolean selectEmail(String contactEmailAddress) {

        this.contactEmailAddress.setText(contactEmailAddress);
        find();
        dialog.setVisible(true);
        return emailSelected;
    }

    public Object getSelectedEmail() {

        return selectedEmailMessage;
    }

    /**
     * Collects the key objects for every highlighted row in the ascending order getSelectedRows
     * gives, independent of selectedRow; an empty selection yields an empty Vector.
     */
    public Vector<Object> getSelectedEmails() {

        Vector<Object> selectedEmailMessages = new Vector<Object>();
        for (int i = 0; i < importEmailTable.getSelectedRows().length; i++) {

            int rowId = importEmailTable.getSelectedRows()[i];
            Object selectedEmailMessage = importEmailModel.getKeyValueAt(rowId, 0);
            selectedEmailMessages.addElement(selectedEmailMessage);
        }
        return selectedEmailMessages;
    }

    private void createDialog() {

        dialog = new EscapeDialog(Params.frame, Params.licensedApplicationTitle + " - Import Email", true);
        
        // Closing the window counts as Cancel, so emailSelected is false afterwards.
        dialog.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                cancelAction();
            }
        });
        
        okay.setMnemonic('O');
        okay.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                okayAction();
            }
        });
        
        cancel.setMnemonic('C');
        cancel.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                cancelAction();
            }
        });
        
        resultsTable();
        // The same listener goes on every focusable part, so Enter means Ok and Alt+F1 calls help
        // regardless of focus; the table also gets its own Enter handler in resultsTable.
        dialog.addKeyListener(this);
        okay.addKeyListener(this);
        cancel.addKeyListener(this);
        importEmailTable.addKeyListener(this);
        outlookFolderName.addKeyListener(this);
        chooseFolder.addKeyListener(this);
        contactEmailAddress.addKeyListener(this);
        
        JPanel emailDetails = new JPanel();
        emailDetails.setLayout(new BorderLayout());
        emailDetails.add(setupToolBar(), BorderLayout.NORTH);
        emailDetails.add(importEmailTableScrollPane, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridLayout(2, 0, 0, 3));
        buttonPanel.add(okay);
        buttonPanel.add(cancel);

        JPanel dialogPanel = new JPanel();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        dialogPanel.setLayout(layout);
        constraints.anchor = GridBagConstraints.NORTH;
        layout.setConstraints(emailDetails, constraints);
        dialogPanel.add(emailDetails);
        constraints.insets = new Insets(5, 10, 0, 0);
        layout.setConstraints(buttonPanel, constraints);
        dialogPanel.add(buttonPanel);
        dialogPanel.setBorder(new EmptyBorder(10, 10, 10, 5));
        dialog.getContentPane().setLayout(new BorderLayout());
        dialog.getContentPane().add(dialogPanel, BorderLayout.CENTER);
        dialog.pack();
        
        // The position comes from the packed size, clamped to the screen, then centered with a
        // 30-pixel downward shift. For example, a 1080-pixel-high screen and a 520-pixel dialog
        // give y = (1080 - 520) / 2 + 30 = 310. Only the location changes; the dialog keeps its
        // packed size.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = dialog.getSize();
        if (dialogSize.height > screenSize.height) {
            dialogSize.height = screenSize.height / 2;
        }
        if (dialogSize.width > screenSize.width) {
            dialogSize.width = screenSize.width;
        }
        dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2 + 30);
    }

    private JPanel setupToolBar() {

        JPanel toolBar = new JPanel();

        outlookFolderName.setEditable(false);
        chooseFolder.setPreferredSize(new Dimension(80, 22));
        chooseFolder.setMaximumSize(new Dimension(80, 22));
        chooseFolder.setToolTipText("Choose an Outlook folder");
        chooseFolder.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                try {
                    // Opens the shared Outlook connection lazily, as init does, so the chooser can
                    // still connect if the connection was never created.
                    if (Params.outlookApplication == null) {
                        Params.outlookApplication = new Outlook();
                    }
                    outlookFolder = FolderChooser.open(Params.frame, Params.outlookApplication.getFolders());
                    // The chooser's result has already replaced outlookFolder; with a null result,
                    // the folder name field and the table are left untouched.
                    if (outlookFolder != null) {
                        outlookFolderName.setText(outlookFolder.getName());
                        chooseFolder.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        find();
                        chooseFolder.setCursor(Cursor.getDefaultCursor());
                    }
                } catch (Exception e) {
                }
            }
        });
        // Re-runs the query on the current folder and filter text; the wait cursor covers the
        // search, which runs synchronously on the event thread.
        final JButton find = new JButton(Images.findIcon);
        find.setPreferredSize(new Dimension(22, 22));
        find.setMaximumSize(new Dimension(22, 22));
        find.setToolTipText("Find");
        find.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                find.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                find();
                find.setCursor(Cursor.getDefaultCursor());
            }
        });

        JPanel toolBarPanel1 = new JPanel();
        toolBarPanel1.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        toolBarPanel1.add(new JLabel(" Folder:            "));
        toolBarPanel1.add(outlookFolderName);
        toolBarPanel1.add(new JLabel("  "));
        toolBarPanel1.add(chooseFolder);
        toolBarPanel1.add(new JLabel("    "));
        toolBarPanel1.add(find);

        JPanel toolBarPanel2 = new JPanel();
        toolBarPanel2.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        toolBarPanel2.add(new JLabel(" Emails from: "));
        toolBarPanel2.add(contactEmailAddress);

        toolBar.setLayout(new GridLayout(2, 0, 0, 0));
        toolBar.add(toolBarPanel1);
        toolBar.add(toolBarPanel2);
        toolBar.setBorder(new EmptyBorder(0, 0, 5, 0));
        return toolBar;
    }

    private void resultsTable() {

        importEmailTable.setPreferredScrollableViewportSize(new Dimension(610, 400));
        setColumnSizes();
        setColumnCells();
        importEmailTable.setShowHorizontalLines(false);
        // Both indexes update on every selection event, including intermediate ones while the
        // selection is adjusting; getMinSelectionIndex gives -1 once nothing is selected.
        importEmailTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                previousSelectedRow = selectedRow;
                selectedRow = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
            }
        });
        importEmailTable.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                // The first click of a double-click has already selected the row, so selectedRow
                // points at the clicked mail.
                if (e.getClickCount() == 2) {
                    selectEmail(selectedRow);
                    emailSelected = true;
                    dialog.dispose();
                }
            }
        });
        importEmailTable.addKeyListener(new KeyAdapter() {
            
            @Override
            public void keyTyped(KeyEvent ke) {
                // JTable's Enter action has already moved the selection one row down by the time
                // keyTyped runs, so the row the user was on is previousSelectedRow.
                if (ke.getKeyChar() == '\n') {
                    selectEmail(previousSelectedRow);
                    emailSelected = true;
                    dialog.dispose();
                }
            }
        });
    }

    private void setColumnSizes() {
        
        TableColumn column = null;
        // Widths must be set again after each model refresh, because fireTableChanged(null) makes
        // JTable rebuild its columns from the model, discarding widths and renderers.
        column = importEmailTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(150);
        column = importEmailTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(250);
        column = importEmailTable.getColumnModel().getColumn(2);
        column.setPreferredWidth(110);
    }

    private void setColumnCells() {
        
        // Header cells get centered text and a shared tooltip only when the look and feel supplies
        // a DefaultTableCellRenderer; otherwise the header is left as it is.
        TableCellRenderer headerRenderer = importEmailTable.getTableHeader().getDefaultRenderer();
        if (headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer) headerRenderer).setToolTipText("Email Messages");
            ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
        }
        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("From");
        renderer.setHorizontalAlignment(SwingConstants.LEFT);
        importEmailTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
        
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Subject");
        renderer.setHorizontalAlignment(SwingConstants.LEFT);
        importEmailTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
        
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Sent date");
        // The formatted date column is centered, while the two text columns stay left aligned.
        renderer.setHorizontalAlignment(SwingConstants.CENTER);
        importEmailTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
    }

    /**
     * Moves the viewport so the row's top-left corner sits at the view origin, putting that row at
     * the top of the visible area, then repaints the main frame.
     */
    private void scrollRowToVisible(int row) {

        JViewport viewport = importEmailTableScrollPane.getViewport();
        Rectangle rect = importEmailTable.getCellRect(row, 0, true);
        viewport.setViewPosition(rect.getLocation());
        Params.frame.repaint();
    }

    private void selectEmail(int rowId) {

        // Reads the OutlookMail stored in the model's key column; rowId must be a valid model
        // index, or Vector.elementAt throws.
        selectedEmailMessage = importEmailModel.getKeyValueAt(rowId, 0);
    }

    private void okayAction() {

        // selectedRow is -1 with no selection and may be left over from an earlier result set, so
        // it is checked against the current row count before use.
        emailSelected = selectedRow >= 0 && selectedRow < importEmailModel.getRowCount();
        if (emailSelected) {
            selectEmail(selectedRow);
        }
        dialog.dispose();
    }

    private void cancelAction() {

        emailSelected = false;
        dialog.dispose();
    }

    /**
     * Runs once from the constructor, after the dialog is built, and makes the Inbox the default
     * folder. On an exception the message is shown in an error box and outlookFolder may stay
     * unset.
     */
    public void init() {
        
        try {
            if (Params.outlookApplication == null) {
                Params.outlookApplication = new Outlook();
            }
            outlookFolder = Params.outlookApplication.getDefaultFolder(FolderType.INBOX);
            outlookFolderName.setText(outlookFolder.getName());
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    public void clear() {

        // Column setup is repeated because the model's clear fires a null table event, which
        // rebuilds the columns.
        importEmailModel.clear();
        setColumnSizes();
        setColumnCells();
    }

    public void find() {

        // Both the main frame and the table header show a wait cursor for the duration of the
        // search.
        Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        importEmailTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            // A query exception, such as one from an unset folder, is shown in a message box, and
            // the method carries on with whatever the model holds.
            importEmailModel.executeQuery();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }

        setColumnSizes();
        setColumnCells();

        // With no rows, the model is cleared so the table receives a structure event even when the
        // query threw before firing its own.
        if (importEmailModel.getRowCount() < 1) {

            importEmailModel.clear();
            importEmailModel.clear();
            setColumnSizes();
            setColumnCells();
        } else {

            // After the rebuild the selection is empty, so adding row 0 selects the first mail and
            // sets selectedRow to 0 through the listener; focus moves to the table so the arrow
            // keys and Enter work at once.
            importEmailTable.addRowSelectionInterval(0, 0);
            importEmailTable.requestFocus();
        }

        Params.frame.setCursor(Cursor.getDefaultCursor());
        importEmailTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
    }

    @Override
    public void keyPressed(KeyEvent ke) {

        // Builds a KeyStroke from the event's code and modifiers, so only Alt+F1 exactly calls
        // help; extra modifiers such as Shift make the strokes unequal.
        KeyStroke keyStroke = KeyStroke.getKeyStroke(ke.getKeyCode(), ke.getModifiers());
        KeyStroke altF1 = KeyStroke.getKeyStroke(KeyEvent.VK_F1, InputEvent.ALT_MASK);
        if (keyStroke.equals(altF1)) {
            help();
        }
    }

    @Override
    public void keyReleased(KeyEvent ke) {
    }

    @Override
    public void keyTyped(KeyEvent ke) {
        
        // Enter on any other registered component acts as Ok. Table events are skipped because the
        // table's own KeyAdapter already handles Enter, and handling both would run two closing
        // actions.
        if (ke.getKeyChar() == '\n' && ke.getSource() != importEmailTable) {
                okayAction();
        }
    }

    public void help() {
    }

    /**
     * Table model holding two parallel vectors: rows with the three displayed strings and keys
     * with the OutlookMail at the same index, so table row i maps to keys.elementAt(i).
     */
    class ImportEmailModel extends AbstractTableModel {

        String[] columnNames = {"From",
            "Subject",
            "Sent"};
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        Vector<Vector<Object>> keys = new Vector<Vector<Object>>();

        public ImportEmailModel() {
        }

        public void executeQuery() throws Exception {

            // One DateTimeField is reused as the formatter for every mail, set up with the
            // application's display and database formats.
            DateTimeField sentDate = new DateTimeField();
            sentDate.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);

            // Results of any earlier query are dropped before the folder is read.
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();

            ItemsIterator iterator = outlookFolder.getItems().iterator();
            while (iterator.hasNext()) {

                OutlookItem item = iterator.nextItem();
                // Null items and items whose type is not mail are skipped.
                if (item != null && item.getType().isMail()) {

                    OutlookMail email = (OutlookMail) item;
                    // A mail that throws while its fields are read or compared is dropped on its
                    // own, and the loop moves on to the next item.
                    try {
                        
                        String fromList = email.getSenderName();
                        String subject = email.getSubject();
                        sentDate.setDateTime(email.getReceivedTime());

                        // Each semicolon-separated token is compared, ignoring case, with both the
                        // sender display name and the sender address. Tokens are not trimmed, so
                        // with the filter "A; B" the second token is " B" and matches only a value
                        // starting with that space.
                        if (!contactEmailAddress.getText().equals("")) {

                            boolean addressMatches = false;
                            StringTokenizer t = new StringTokenizer(contactEmailAddress.getText(), ";");
                            while (t.hasMoreTokens()) {
                                String emailAddress = t.nextToken();
                                if (fromList.equalsIgnoreCase(emailAddress) || email.getSenderEmailAddress().equalsIgnoreCase(emailAddress)) {
                                    addressMatches = true;
                                    break;
                                }
                            }
                            if (!addressMatches) {
                                continue;
                            }
                        }
                        
                        Vector<Object> newRow = new Vector<Object>();
                        newRow.add(fromList);
                        newRow.add(subject); 
                        // The third column takes the mail's received time, formatted by sentDate.
                        newRow.add(sentDate.getText());
                        rows.add(newRow);
                        
                        // The key row is appended right after the display row, so both vectors
                        // stay the same length and share indexes.
                        Vector<Object> newKey = new Vector<Object>();
                        newKey.add(email);
                        keys.add(newKey);
                    } catch (Exception e) {
                    }
                }
            }
            try {
                // A null event tells JTable the whole structure changed, so it clears the
                // selection and recreates its columns.
                fireTableChanged(null);
            } catch (Exception e) {
            }
        }

        public void clear() {

            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            try {
                fireTableChanged(null);
            } catch (Exception e) {
            }
        }

        @Override
        public int getColumnCount() {
            return columnNames.length;
        }

        @Override
        public int getRowCount() {
            return rows.size();
        }

        @Override
        public String getColumnName(int column) {
            // A null header entry shows as an empty string.
            if (columnNames[column] != null) {
                return columnNames[column];
            } else {
                return "";
            }
        }

        @Override
        public Class getColumnClass(int column) {

            // Every defined column is String; any other index falls back to Object.
            if (column == 0) {
                return String.class;
            } else if (column == 1) {
                return String.class;
            } else if (column == 2) {
                return String.class;
            } else {
                return Object.class;
            }
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            // The table is read-only; double-click and Enter choose a mail instead of editing a
            // cell.
            return false;
        }

        @Override
        public Object getValueAt(int aRow, int aColumn) {
            Vector<Object> row = rows.elementAt(aRow);
            return row.elementAt(aColumn);
        }

        public Object getKeyValueAt(int aRow, int aColumn) {
            Vector<Object> row = keys.elementAt(aRow);
            return row.elementAt(aColumn);
        }

        /**
         * Updates a displayed cell and repaints only that cell.
         */
        @Override
        public void setValueAt(Object value, int row, int column) {
            Vector<Object> dataRow = rows.elementAt(row);
            dataRow.setElementAt(value, column);
            fireTableCellUpdated(row, column);
        }

        /**
         * Changes the hidden key without firing an event, since keys are not displayed.
         */
        public void setKeyValueAt(Object value, int row, int column) {
            Vector<Object> keyRow = keys.elementAt(row);
            keyRow.setElementAt(value, column);
        }
    }
}

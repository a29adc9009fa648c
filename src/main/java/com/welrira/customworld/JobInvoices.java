/*
 * Shows and edits the invoices of one job in a twelve-column table whose inner model,
 * JobInvoicesModel, loads rows from tblJobInvoice with their rooms and payments. The model records
 * which row indices were edited and writes only those rows back, splitting amounts over rooms and
 * optionally creating QuickFile invoices. Toolbar buttons add, delete, preview, print and email an
 * invoice or open a payments dialog, and most of them first make the host save itself. The host
 * object is reached only by reflection, for saving, prices, fitting dates and customer details.
 * init() loads access rights, find(jobID) loads a job's rows and save(jobID) writes the edited
 * ones.
 */
package com.welrira.customworld;

import com.moyosoft.connector.com.Dispatch;
import com.moyosoft.connector.ms.outlook.Outlook;
import com.welrira.textfields.AmountField;
import com.welrira.textfields.DateField;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.DropdownCellEditor;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.FileManager;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class JobInvoices extends JPanel {
    /**
     * Choices for the Type column's dropdown, in display order. The leading empty string lets the
     * cell start blank, and model save() refuses a row whose type is still empty. setValueAt gives
     * "Balance" and "Full Payment" a due date from the host's fitting date; every other type gets
     * the invoice date as its due date.
     */
    public static final String[] invoiceTypes = {"", "Deposit", "2nd Deposit", "Installment", "Balance", "Full Payment", "Upgrade", "Downgrade", "Finance"};
    /**
     * Host object, typed as Object so any class will do as long as it has the public methods
     * looked up by name below: no-argument save, getTotalPrice, getReference,
     * getQuickFileClientID, getVATReverseCharge, getCustomerID, getCustomerEmailAddress,
     * refreshContactHistory, setTotalPaid and setSaleDate, plus getRoomPrice and getFittingDate
     * taking an Integer.
     */
    private Object parent;
    /**
     * Owner window for every message and confirmation box and for the modal rooms and payments
     * dialogs.
     */
    private JFrame parentFrame;

    /**
     * Job whose invoices are shown; every query of the panel and its model filters on it. Set by
     * find(long) and save(long), reset to 0 by clear().
     */
    private long jobID;

    private JobInvoicesModel jobInvoicesModel = new JobInvoicesModel();
    private JTable jobInvoicesTable = new JTable(jobInvoicesModel);
    private JScrollPane jobInvoicesTableScrollPane = new JScrollPane(jobInvoicesTable);

    /**
     * Row that the preview, print, email and payments actions work on. The selection listener
     * moves it only to a non-negative index, so clearing the selection leaves it pointing at the
     * last selected row.
     */
    private int selectedRow = 0;
    private int previousSelectedRow = 0;
    /**
     * Key event currently being handled by one of the Tab handlers; each handler sets it on entry
     * and nulls it after moving to the next cell.
     */
    private KeyEvent lastKeyEvent;

    /**
     * Model column index whose database field orders the load query; 1 means InvoiceDate. Clicking
     * a header changes it, and columns 2 and 8 have no matching field, so after clicking them the
     * rows load in database order.
     */
    private int sortColumn = 1;
    /**
     * Either "asc" or "desc", appended straight to the order by clause; it starts at "desc" so the
     * newest invoice dates come first.
     */
    private String sortDirection = "desc";

    private JButton addButton = new JButton(Images.addIcon);
    private JButton deleteButton = new JButton(Images.deleteIcon);
    private JButton previewButton = new JButton(Images.previewIcon);
    private JButton printButton = new JButton(Images.printIcon);
    private JButton emailButton = new JButton(Images.emailIcon);
    private JButton invoicePaymentsButton = new JButton("Payments");
    /**
     * Read-only sum of the Amount Paid column, refreshed by the model after a load, a delete or an
     * edit of column 9.
     */
    private AmountField totalPaidAmount = new AmountField(7);
    /**
     * Read-only sum of the Credit Amount column; refreshed like totalPaidAmount and also writable
     * by the host through setCreditNoteAmount.
     */
    private AmountField totalCreditNoteAmount = new AmountField(7);

    /**
     * Guard that stops the percentage and amount columns from recalculating each other forever:
     * while it is set, a change to column 4 or 5 does not trigger the reverse calculation.
     */
    private boolean calcultating = false;

    /**
     * Whether the user may change this job at all, set through setUpdateable; it gates the add and
     * payments buttons and most cell editing.
     */
    private boolean updateable = true;
    /**
     * Access right loaded by init(). When false, invoices already in the database cannot be edited
     * and the delete button stays disabled.
     */
    private boolean updateInvoices = false;
    /**
     * Access right loaded by init() that, together with updateable, decides whether the Credit
     * Note Date and Credit Amount columns are editable.
     */
    private boolean changeCreditNoteDetails = false;

    /**
     * Builds the table (renderers, editors, header sorting) before the toolbar, and lays them out
     * with the toolbar above the scrolling table. No data is read here; access rights wait for
     * init() and rows wait for find().
     */
    JobInvoices(Object parent, JFrame parentFrame) {
        this.parent = parent;

        this.parentFrame = parentFrame;

        resultsTable();

        setLayout(new BorderLayout(0, 5));

        add(setupControlPanel(), BorderLayout.NORTH);
        add(jobInvoicesTableScrollPane, BorderLayout.CENTER);

        setBorder(new EmptyBorder(5, 5, 0, 5));
    }

    /**
     * Builds the two-half toolbar. Each button handler catches any exception from its action and
     * shows its message in an error box, so a failure such as an empty table or a failed host save
     * never escapes to the event thread.
     */
    private JPanel setupControlPanel() {
        addButton.setMaximumSize(new Dimension(22, 22));
        addButton.setPreferredSize(new Dimension(22, 22));
        addButton.setToolTipText("Add record");
        addButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                try {
                    add();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        deleteButton.setMaximumSize(new Dimension(22, 22));
        deleteButton.setPreferredSize(new Dimension(22, 22));
        deleteButton.setToolTipText("Delete record");
        deleteButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                try {
                    delete();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        previewButton.setMaximumSize(new Dimension(22, 22));
        previewButton.setPreferredSize(new Dimension(22, 22));
        previewButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                try {
                    // Busy cursor while the host saves and the report runs. The catch block
                    // restores the cursor as well, so a failure does not leave the button showing
                    // the wait cursor.
                    previewButton.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    previewInvoice();
                    previewButton.setCursor(Cursor.getDefaultCursor());
                } catch (Exception ex) {
                    previewButton.setCursor(Cursor.getDefaultCursor());
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        printButton.setMaximumSize(new Dimension(22, 22));
        printButton.setPreferredSize(new Dimension(22, 22));
        printButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                try {
                    printButton.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    printInvoice();
                    printButton.setCursor(Cursor.getDefaultCursor());
                    // The confirmation appears only when printInvoice returned normally; an
                    // exception skips it and goes to the error box instead.
                    JOptionPane.showMessageDialog(parentFrame, "The invoice has been printed", "Printed", JOptionPane.INFORMATION_MESSAGE);
                } catch (Exception ex) {
                    printButton.setCursor(Cursor.getDefaultCursor());
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        emailButton.setMaximumSize(new Dimension(22, 22));
        emailButton.setPreferredSize(new Dimension(22, 22));
        emailButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                try {
                    emailInvoice();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        invoicePaymentsButton.setMaximumSize(new Dimension(80, 22));
        invoicePaymentsButton.setPreferredSize(new Dimension(80, 22));
        invoicePaymentsButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                try {
                    invoicePaymentsButton.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    invoicePayments();
                    invoicePaymentsButton.setCursor(Cursor.getDefaultCursor());
                } catch (Exception ex) {
                    invoicePaymentsButton.setCursor(Cursor.getDefaultCursor());
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        // The totals are computed, never typed, so the fields are display only.
        totalPaidAmount.setEditable(false);
        totalCreditNoteAmount.setEditable(false);

        JPanel controlPanel1 = new JPanel();
        controlPanel1.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        controlPanel1.add(addButton);
        controlPanel1.add(new JLabel(" "));
        controlPanel1.add(deleteButton);
        controlPanel1.add(new JLabel("     "));
        controlPanel1.add(previewButton);
        controlPanel1.add(new JLabel(" "));
        controlPanel1.add(printButton);
        controlPanel1.add(new JLabel(" "));
        controlPanel1.add(emailButton);

        JPanel controlPanel2 = new JPanel();
        controlPanel2.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

        controlPanel2.add(invoicePaymentsButton);
        controlPanel2.add(new JLabel("    Total amount paid: "));
        controlPanel2.add(totalPaidAmount);
        controlPanel2.add(new JLabel("                    Total credit note amount: "));
        controlPanel2.add(totalCreditNoteAmount);

        JPanel controlPanel = new JPanel();
        // Zero rows and two columns: the buttons fill the left half, and the payments button with
        // both totals fills the right half, each half getting equal width.
        controlPanel.setLayout(new GridLayout(0, 2, 0, 0));
        controlPanel.add(controlPanel1);
        controlPanel.add(controlPanel2);

        return controlPanel;
    }

    /**
     * Sets up the table once: sizes, renderers and editors, taller rows for multi-line cells,
     * header-click sorting and the listener that tracks selectedRow.
     */
    private void resultsTable() {
        jobInvoicesTable.setPreferredScrollableViewportSize(new Dimension(880, 100));
        jobInvoicesTableScrollPane.setPreferredSize(new Dimension(890, 155));

        setColumnSizes();

        setColumnCells();

        jobInvoicesTable.setShowHorizontalLines(false);
        // Three times the default height gives the Room(s) and Payment Details cells room for
        // several lines of newline-separated text.
        jobInvoicesTable.setRowHeight(jobInvoicesTable.getRowHeight() * 3);

        JTableHeader th = jobInvoicesTable.getTableHeader();

        th.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {
                TableColumnModel columnModel = jobInvoicesTable.getColumnModel();
                // The header may show the columns in a different order from the model, so the
                // clicked view index is converted to the model index that sortColumn and
                // executeQuery use.
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                int column = jobInvoicesTable.convertColumnIndexToModel(viewColumn);

                // A single click on a real column either flips the direction when that column is
                // already the sort column, or starts ascending on a new one. Example: with Date
                // sorted desc, clicking Date gives asc; clicking Type then gives Type asc.
                if (e.getClickCount() == 1 && column != -1) {
                    if (column == sortColumn) {
                        if (sortDirection.equals("asc")) {
                            sortDirection = "desc";
                        } else {
                            sortDirection = "asc";
                        }
                    } else {
                        sortDirection = "asc";
                    }
                    sortColumn = column;
                    // Reloads from the database in the new order. executeQuery replaces all rows
                    // and the modified-row list, so edits not yet saved are dropped.
                    find();
                }
            }
        });

        jobInvoicesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                // Keeps the prior row before updating; a negative selectedRow is recorded as 0.
                if (selectedRow < 0) {
                    previousSelectedRow = 0;
                } else {
                    previousSelectedRow = selectedRow;
                }

                // getMinSelectionIndex is -1 when nothing is selected, which is why selectedRow
                // changes only for a real row.
                int row = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
                if (row >= 0) {
                    selectedRow = row;
                }
            }
        });
    }

    /**
     * Sets preferred widths for the twelve model columns by position. It has to run again after
     * every fireTableChanged(null), because a null event makes JTable rebuild its columns and the
     * widths set here would be lost.
     */
    private void setColumnSizes() {
        TableColumn column = null;

        column = jobInvoicesTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(70);

        column = jobInvoicesTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(80);

        column = jobInvoicesTable.getColumnModel().getColumn(2);
        column.setPreferredWidth(100);

        column = jobInvoicesTable.getColumnModel().getColumn(3);
        column.setPreferredWidth(80);

        column = jobInvoicesTable.getColumnModel().getColumn(4);
        column.setPreferredWidth(70);

        column = jobInvoicesTable.getColumnModel().getColumn(5);
        column.setPreferredWidth(70);

        column = jobInvoicesTable.getColumnModel().getColumn(6);
        column.setPreferredWidth(60);

        column = jobInvoicesTable.getColumnModel().getColumn(7);
        column.setPreferredWidth(80);

        column = jobInvoicesTable.getColumnModel().getColumn(8);
        column.setPreferredWidth(180);

        column = jobInvoicesTable.getColumnModel().getColumn(9);
        column.setPreferredWidth(70);

        column = jobInvoicesTable.getColumnModel().getColumn(10);
        column.setPreferredWidth(80);

        column = jobInvoicesTable.getColumnModel().getColumn(11);
        column.setPreferredWidth(80);
    }

    /**
     * Attaches per-column renderers, editors and tooltips, and is called again after each full
     * table change, since rebuilt columns lose them. The Tab handlers chain the editable
     * single-line columns in the cycle 1, 3, 4, 5, 6, 7, 10, 11 and back to 1. Shift+Tab walks the
     * chain backwards, except that from column 1 it jumps to 11.
     */
    private void setColumnCells() {
        TableCellRenderer headerRenderer = jobInvoicesTable.getTableHeader().getDefaultRenderer();
        // Only the standard header renderer gets the tooltip and centred alignment; any other
        // renderer is left alone.
        if (headerRenderer instanceof DefaultTableCellRenderer) {
            ((DefaultTableCellRenderer) headerRenderer).setToolTipText("Invoices");
            ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
        }

        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Invoice number");
        renderer.setHorizontalAlignment(SwingConstants.CENTER);
        jobInvoicesTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Invoice date");
        renderer.setHorizontalAlignment(SwingConstants.CENTER);
        jobInvoicesTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

        // Invoice date editor: a DateField using the display and database date formats from
        // Params, started by a single click.
        DateField invoiceDate = new DateField();
        invoiceDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

        CellEditor editor = new CellEditor(invoiceDate);
        editor.setClickCountToStart(1);
        editor.addKeyListener(new KeyAdapter() {

            public void keyPressed(KeyEvent ke) {
                lastKeyEvent = ke;

                // Tab is consumed so the table's own Tab handling does not also move focus;
                // editCell then opens the next cell in the chain after this event finishes.
                if (ke != null && ke.getKeyChar() == '\t') {
                    ke.consume();

                    if (lastKeyEvent.isShiftDown()) {
                        editCell(jobInvoicesTable.getSelectedRow(), 11);
                    } else {
                        editCell(jobInvoicesTable.getSelectedRow(), 3);
                    }

                    lastKeyEvent = null;
                }
            }
        });
        jobInvoicesTable.getColumnModel().getColumn(1).setCellEditor(editor);

        // Rooms and payment details are multi-line text, shown with MultiLineCellRenderer and
        // edited in a separate window titled after the column and owned by Params.frame. These two
        // columns have no Tab handler, so the chain skips them.
        MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer(false, false);
        multiLineRenderer.setToolTipText("Room(s)");
        jobInvoicesTable.getColumnModel().getColumn(2).setCellRenderer(multiLineRenderer);
        MultiLineCellEditor multiLineEditor = new MultiLineCellEditor(Params.frame, "Room(s)", false, false);
        jobInvoicesTable.getColumnModel().getColumn(2).setCellEditor(multiLineEditor);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Invoice type");
        renderer.setHorizontalAlignment(SwingConstants.LEFT);
        jobInvoicesTable.getColumnModel().getColumn(3).setCellRenderer(renderer);

        // The Type column uses a dropdown of invoiceTypes in an 11 point font; choosing a value
        // goes through setValueAt, which also sets the due date.
        DropdownCellEditor invoiceType = new DropdownCellEditor(invoiceTypes);
        invoiceType.getComponent().setFont(invoiceType.getComponent().getFont().deriveFont(11f));
        invoiceType.addKeyListener(new KeyAdapter() {

            public void keyPressed(KeyEvent ke) {
                lastKeyEvent = ke;

                if (ke != null && ke.getKeyChar() == '\t') {
                    ke.consume();

                    if (lastKeyEvent.isShiftDown()) {
                        editCell(jobInvoicesTable.getSelectedRow(), 1);
                    } else {
                        editCell(jobInvoicesTable.getSelectedRow(), 4);
                    }

                    lastKeyEvent = null;
                }
            }
        });
        jobInvoicesTable.getColumnModel().getColumn(3).setCellEditor(invoiceType);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Invoice percentage");
        renderer.setHorizontalAlignment(SwingConstants.CENTER);
        jobInvoicesTable.getColumnModel().getColumn(4).setCellRenderer(renderer);

        // Percentage editor formatted with Params.invoicePercentageFormat; committing a value
        // makes the model recompute the Amount column from the room prices.
        AmountField invoicePercentage = new AmountField();
        invoicePercentage.setAmountFormat(Params.invoicePercentageFormat);
        editor = new CellEditor(invoicePercentage);
        editor.setClickCountToStart(1);
        editor.addKeyListener(new KeyAdapter() {

            public void keyPressed(KeyEvent ke) {
                lastKeyEvent = ke;

                if (ke != null && ke.getKeyChar() == '\t') {
                    ke.consume();

                    if (lastKeyEvent.isShiftDown()) {
                        editCell(jobInvoicesTable.getSelectedRow(), 3);
                    } else {
                        editCell(jobInvoicesTable.getSelectedRow(), 5);
                    }

                    lastKeyEvent = null;
                }
            }
        });
        jobInvoicesTable.getColumnModel().getColumn(4).setCellEditor(editor);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Invoice amount");
        renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        jobInvoicesTable.getColumnModel().getColumn(5).setCellRenderer(renderer);

        // Amount editor; committing a value makes the model recompute the Percentage column.
        AmountField invoiceAmount = new AmountField();
        invoiceAmount.setAmountFormat(Params.amountFormat);
        editor = new CellEditor(invoiceAmount);
        editor.setClickCountToStart(1);
        editor.addKeyListener(new KeyAdapter() {

            public void keyPressed(KeyEvent ke) {
                lastKeyEvent = ke;

                if (ke != null && ke.getKeyChar() == '\t') {
                    ke.consume();

                    if (lastKeyEvent.isShiftDown()) {
                        editCell(jobInvoicesTable.getSelectedRow(), 4);
                    } else {
                        editCell(jobInvoicesTable.getSelectedRow(), 6);
                    }

                    lastKeyEvent = null;
                }
            }
        });
        jobInvoicesTable.getColumnModel().getColumn(5).setCellEditor(editor);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("VAT rate");
        renderer.setHorizontalAlignment(SwingConstants.CENTER);
        jobInvoicesTable.getColumnModel().getColumn(6).setCellRenderer(renderer);

        // The VAT rate editor uses the general percentage format, which is a different Params
        // setting from the invoice percentage format of column 4.
        AmountField vatRate = new AmountField();
        vatRate.setAmountFormat(Params.percentageFormat);
        editor = new CellEditor(vatRate);
        editor.setClickCountToStart(1);
        editor.addKeyListener(new KeyAdapter() {

            public void keyPressed(KeyEvent ke) {
                lastKeyEvent = ke;

                if (ke != null && ke.getKeyChar() == '\t') {
                    ke.consume();

                    if (lastKeyEvent.isShiftDown()) {
                        editCell(jobInvoicesTable.getSelectedRow(), 5);
                    } else {
                        editCell(jobInvoicesTable.getSelectedRow(), 7);
                    }

                    lastKeyEvent = null;
                }
            }
        });
        jobInvoicesTable.getColumnModel().getColumn(6).setCellEditor(editor);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Due date");
        renderer.setHorizontalAlignment(SwingConstants.CENTER);
        jobInvoicesTable.getColumnModel().getColumn(7).setCellRenderer(renderer);

        DateField dueDate = new DateField();
        dueDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        editor = new CellEditor(dueDate);
        editor.setClickCountToStart(1);
        editor.addKeyListener(new KeyAdapter() {

            public void keyPressed(KeyEvent ke) {
                lastKeyEvent = ke;

                if (ke != null && ke.getKeyChar() == '\t') {
                    ke.consume();

                    if (lastKeyEvent.isShiftDown()) {
                        editCell(jobInvoicesTable.getSelectedRow(), 6);
                    } else {
                        // From Due Date, Tab skips the multi-line Payment Details and read-only
                        // Amount Paid columns and goes to Credit Note Date.
                        editCell(jobInvoicesTable.getSelectedRow(), 10);
                    }

                    lastKeyEvent = null;
                }
            }
        });
        jobInvoicesTable.getColumnModel().getColumn(7).setCellEditor(editor);

        multiLineRenderer = new MultiLineCellRenderer(false, false);
        multiLineRenderer.setToolTipText("Payment details");
        jobInvoicesTable.getColumnModel().getColumn(8).setCellRenderer(multiLineRenderer);
        multiLineEditor = new MultiLineCellEditor(Params.frame, "Payment Details", false, false);
        jobInvoicesTable.getColumnModel().getColumn(8).setCellEditor(multiLineEditor);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Total paid amount");
        renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        jobInvoicesTable.getColumnModel().getColumn(9).setCellRenderer(renderer);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Credit note date");
        renderer.setHorizontalAlignment(SwingConstants.CENTER);
        jobInvoicesTable.getColumnModel().getColumn(10).setCellRenderer(renderer);

        DateField creditNoteDate = new DateField();
        creditNoteDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        editor = new CellEditor(creditNoteDate);
        editor.setClickCountToStart(1);
        editor.addKeyListener(new KeyAdapter() {

            public void keyPressed(KeyEvent ke) {
                lastKeyEvent = ke;

                if (ke != null && ke.getKeyChar() == '\t') {
                    ke.consume();

                    if (lastKeyEvent.isShiftDown()) {
                        editCell(jobInvoicesTable.getSelectedRow(), 7);
                    } else {
                        editCell(jobInvoicesTable.getSelectedRow(), 11);
                    }

                    lastKeyEvent = null;
                }
            }
        });
        jobInvoicesTable.getColumnModel().getColumn(10).setCellEditor(editor);

        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Credit note amount");
        renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        jobInvoicesTable.getColumnModel().getColumn(11).setCellRenderer(renderer);

        AmountField creditNoteAmount = new AmountField();
        creditNoteAmount.setAmountFormat(Params.amountFormat);
        editor = new CellEditor(creditNoteAmount);
        editor.setClickCountToStart(1);
        editor.addKeyListener(new KeyAdapter() {

            public void keyPressed(KeyEvent ke) {
                lastKeyEvent = ke;

                if (ke != null && ke.getKeyChar() == '\t') {
                    ke.consume();

                    if (lastKeyEvent.isShiftDown()) {
                        editCell(jobInvoicesTable.getSelectedRow(), 10);
                    } else {
                        // Tab from the last editable column wraps back to the invoice date.
                        editCell(jobInvoicesTable.getSelectedRow(), 1);
                    }

                    lastKeyEvent = null;
                }
            }
        });
        jobInvoicesTable.getColumnModel().getColumn(11).setCellEditor(editor);

        JTableHeader header = jobInvoicesTable.getTableHeader();
        // Fixed header height of 32 pixels for the HTML column titles.
        header.setPreferredSize(new Dimension(header.getWidth(), 32));
    }

    /**
     * Scrolls so the row's top-left corner sits at the viewport origin, making the row the top
     * visible one where the table is long enough, then repaints the main frame.
     */
    private void scrollRowToVisible(int row) {
        JViewport viewport = jobInvoicesTableScrollPane.getViewport();
        Rectangle rect = jobInvoicesTable.getCellRect(row, 0, true);
        viewport.setViewPosition(rect.getLocation());
        Params.frame.repaint();
    }

    /**
     * Moves editing to one cell. It is queued with invokeLater so the key being handled or the
     * editor being stopped has finished before the new editor opens. The row becomes the only
     * selected row, the cell editor starts and its component gets focus. Column 3 is the dropdown;
     * every other column passed here is expected to use a DefaultCellEditor subclass.
     */
    private void editCell(final int row, final int column) {
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                jobInvoicesTable.clearSelection();
                jobInvoicesTable.addRowSelectionInterval(row, row);
                jobInvoicesTable.editCellAt(row, column);
                jobInvoicesTable.requestFocus();

                if (column == 3) {
                    ((DropdownCellEditor) jobInvoicesTable.getCellEditor(row, column)).getComponent().requestFocus();
                } else {
                    ((DefaultCellEditor) jobInvoicesTable.getCellEditor(row, column)).getComponent().requestFocus();
                }
            }
        });
    }

    /**
     * Calls the host's public no-argument save by reflection. getMethod needs an exact public
     * signature, so a host without such a method gives NoSuchMethodException. An exception thrown
     * inside the host arrives wrapped in InvocationTargetException, and its cause is rethrown so
     * the caller's error box shows the host's own message. The reflective methods below follow the
     * same pattern.
     */
    private void saveJob() throws Exception {
        try {
            Class[] parameterTypes = null;
            Object[] arguments = null;

            Method saveMethod = parent.getClass().getMethod("save", parameterTypes);

            saveMethod.invoke(parent, arguments);
        }
        catch (NoSuchMethodException e) {
            throw e;
        }
        catch (IllegalAccessException e) {
            throw e;
        }
        catch (InvocationTargetException e) {
            throw(Exception) e.getCause();
        }
    }

    /**
     * Reflective call to the host's getTotalPrice; the result is unboxed from Float, so the host
     * must return float or Float.
     */
    private float getTotalPrice() throws Exception {
        try {
            Class[] parameterTypes = null;
            Object[] arguments = null;

            Method getTotalPriceMethod = parent.getClass().getMethod("getTotalPrice", parameterTypes);

            return((Float) getTotalPriceMethod.invoke(parent, arguments)).floatValue();
        }
        catch (NoSuchMethodException e) {
            throw e;
        }
        catch (IllegalAccessException e) {
            throw e;
        }
        catch (InvocationTargetException e) {
            throw(Exception) e.getCause();
        }
    }

    /**
     * Looks up getRoomPrice(Integer) on the host. The parameter type must be Integer exactly,
     * because getMethod does not match a method declared with a primitive int; the room ID is
     * boxed to pass it.
     */
    private float getRoomPrice(int roomID) throws Exception {
        try {
            Class[] parameterTypes = {Integer.class};
            Object[] arguments = {new Integer(roomID)};

            Method getRoomPriceMethod = parent.getClass().getMethod("getRoomPrice", parameterTypes);

            return((Float) getRoomPriceMethod.invoke(parent, arguments)).floatValue();
        }
        catch (NoSuchMethodException e) {
            throw e;
        }
        catch (IllegalAccessException e) {
            throw e;
        }
        catch (InvocationTargetException e) {
            throw(Exception) e.getCause();
        }
    }

    /**
     * Host's fitting date for one room, returned as a java.util.Date; used to set the due date of
     * Balance and Full Payment invoices.
     */
    private Date getFittingDate(int roomID) throws Exception {
        try {
            Class[] parameterTypes = {Integer.class};
            Object[] arguments = {new Integer(roomID)};

            Method getFittingDateMethod = parent.getClass().getMethod("getFittingDate", parameterTypes);

            return(Date) getFittingDateMethod.invoke(parent, arguments);
        }
        catch (NoSuchMethodException e) {
            throw e;
        }
        catch (IllegalAccessException e) {
            throw e;
        }
        catch (InvocationTargetException e) {
            throw(Exception) e.getCause();
        }
    }

    /**
     * Host's client ID in QuickFile, passed to QuickFile.createInvoice when a new invoice is saved
     * with QuickFile enabled.
     */
    public String getQuickFileClientID() throws Exception {
        try {
            Class[] parameterTypes = null;
            Object[] arguments = null;

            Method getQuickFileClientIDMethod = parent.getClass().getMethod("getQuickFileClientID", parameterTypes);

            return(String) getQuickFileClientIDMethod.invoke(parent, arguments);
        }
        catch (NoSuchMethodException e) {
            throw e;
        }
        catch (IllegalAccessException e) {
            throw e;
        }
        catch (InvocationTargetException e) {
            throw(Exception) e.getCause();
        }
    }

    /**
     * Host's job reference, read through the host method named getReference and used as the
     * reference on a QuickFile invoice.
     */
    public String getJobReference() throws Exception {
        try {
            Class[] parameterTypes = null;
            Object[] arguments = null;

            Method getReferenceMethod = parent.getClass().getMethod("getReference", parameterTypes);

            return(String) getReferenceMethod.invoke(parent, arguments);
        }
        catch (NoSuchMethodException e) {
            throw e;
        }
        catch (IllegalAccessException e) {
            throw e;
        }
        catch (InvocationTargetException e) {
            throw(Exception) e.getCause();
        }
    }

    /**
     * Host's reverse-charge flag, read once per model save; when true, every saved invoice gets
     * its whole amount as net and zero VAT.
     */
    private boolean getVATReverseCharge() throws Exception {
        try {
            Class[] parameterTypes = null;
            Object[] arguments = null;

            Method getVATReverseChargeMethod = parent.getClass().getMethod("getVATReverseCharge", parameterTypes);

            return ((Boolean) getVATReverseChargeMethod.invoke(parent, arguments)).booleanValue();
        }
        catch (NoSuchMethodException e) {
            throw e;
        }
        catch (IllegalAccessException e) {
            throw e;
        }
        catch (InvocationTargetException e) {
            throw(Exception) e.getCause();
        }
    }
    
    /**
     * Host's customer ID, unboxed from Long; used for the email dialog and for the contact history
     * row.
     */
    private long getCustomerID() throws Exception {
        try {
            Class[] parameterTypes = null;
            Object[] arguments = null;

            Method getCustomerIDMethod = parent.getClass().getMethod("getCustomerID", parameterTypes);

            return((Long) getCustomerIDMethod.invoke(parent, arguments)).longValue();
        }
        catch (NoSuchMethodException e) {
            throw e;
        }
        catch (IllegalAccessException e) {
            throw e;
        }
        catch (InvocationTargetException e) {
            throw(Exception) e.getCause();
        }
    }

    /**
     * Host's customer email address, used as the initial recipient list of the email dialog.
     */
    private String getCustomerEmailAddress() throws Exception {
        try {
            Class[] parameterTypes = null;
            Object[] arguments = null;

            Method getCustomerEmailAddressMethod = parent.getClass().getMethod("getCustomerEmailAddress", parameterTypes);

            return(String) getCustomerEmailAddressMethod.invoke(parent, arguments);
        }
        catch (NoSuchMethodException e) {
            throw e;
        }
        catch (IllegalAccessException e) {
            throw e;
        }
        catch (InvocationTargetException e) {
            throw(Exception) e.getCause();
        }
    }

    /**
     * Asks the host to reload its contact history after emailSent has committed a new contact
     * entry.
     */
    private void refreshContactHistory() throws Exception {
        try {
            Class[] parameterTypes = null;
            Object[] arguments = null;

            Method refreshContactHistoryMethod = parent.getClass().getMethod("refreshContactHistory", parameterTypes);

            refreshContactHistoryMethod.invoke(parent, arguments);
        }
        catch (NoSuchMethodException e) {
            throw e;
        }
        catch (IllegalAccessException e) {
            throw e;
        }
        catch (InvocationTargetException e) {
            throw(Exception) e.getCause();
        }
    }

    /**
     * Saves through the host first so the report reads the stored invoice, then runs the invoice
     * report in preview mode for the invoice ID in key slot 0 of selectedRow. An empty table makes
     * the key lookup throw, and the button handler shows that message.
     */
    private void previewInvoice() throws Exception {
        try {
            saveJob();

            int invoiceID = ((Integer) jobInvoicesModel.getKeyValueAt(selectedRow, 0)).intValue();
            Params.crystalReport.runInvoiceReport(jobID, invoiceID, CrystalReport.PREVIEW_REPORT, "");
        }
        catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Same as preview but in print mode; the button handler shows the printed confirmation
     * afterwards.
     */
    private void printInvoice() throws Exception {
        try {
            saveJob();

            int invoiceID = ((Integer) jobInvoicesModel.getKeyValueAt(selectedRow, 0)).intValue();
            Params.crystalReport.runInvoiceReport(jobID, invoiceID, CrystalReport.PRINT_REPORT, "");
        }
        catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Exports the selected invoice to a PDF and opens the email dialog with it attached. The file
     * goes in the system temp directory, named from the invoice number with both kinds of slash
     * replaced, so number A/12 gives InvoiceA_12.pdf, and it is added to Params.tempFiles. Outlook
     * is used only when Params.useOutlookEmail is set and the shared Outlook object can be created
     * and queried; any failure there switches to the non-Outlook path without a message.
     */
    private void emailInvoice() throws Exception {
        try {
            saveJob();

            int invoiceID = ((Integer) jobInvoicesModel.getKeyValueAt(selectedRow, 0)).intValue();
            String invoiceNumber = (String) jobInvoicesModel.getValueAt(selectedRow, 0);
            long customerID = getCustomerID();

            String filename = "Invoice" + invoiceNumber + ".pdf";
            filename = StringManager.replaceChar(filename, '\\', "_");
            filename = StringManager.replaceChar(filename, '/', "_");
            // Creating a temp file just to read its parent directory yields the system temp
            // directory path.
            String tempDir = File.createTempFile("tmp", "tmp").getParentFile().getPath();
            File exportFile = new File(tempDir, filename);
            Params.tempFiles.addElement(exportFile);

            Params.crystalReport.runInvoiceReport(jobID, invoiceID, CrystalReport.EXPORT_REPORT_TO_PDF, exportFile.getPath());

            String emailName = "";
            String emailAddress = "";
            boolean useOutlook = true;

            if (Params.useOutlookEmail) {
                try {
                    // The Outlook object is created once and kept in Params for later emails.
                    if (Params.outlookApplication == null) {
                        Params.outlookApplication = new Outlook();
                    }

                    // Both the from name and the from list are filled from the current Outlook
                    // user's name; otherwise they start empty.
                    emailName = Params.outlookApplication.getCurrentUser().getName();
                    emailAddress = Params.outlookApplication.getCurrentUser().getName();
                }
                catch (Exception ex) {
                    useOutlook = false;
                }
            } else{
                useOutlook = false;
            }
            
            String emailTo = getCustomerEmailAddress();
            String emailMessage = "";
            String emailSubject = "Invoice " + invoiceNumber;

            Vector<File> attachments = new Vector<File>();
            attachments.addElement(exportFile);

            // The dialog receives this panel, the customer and job IDs, the prefilled addresses,
            // an empty message, the subject "Invoice <number>" and the PDF, and getParameters then
            // runs it.
            final EmailParameterDialog emailParameterDialog = new EmailParameterDialog(this, useOutlook);
            emailParameterDialog.setCustomerID(customerID);
            emailParameterDialog.setJobID(jobID);
            emailParameterDialog.setFromName(emailName);
            emailParameterDialog.setFromList(emailAddress);
            emailParameterDialog.setToList(emailTo);
            emailParameterDialog.setMessage(emailMessage);
            emailParameterDialog.setSubject(emailSubject);
            emailParameterDialog.setAttachments(attachments);
            emailParameterDialog.getParameters();
        }
        catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Sends one email from a SendEmailParameters object and logs it. A null parameters object
     * returns at once. Each null string becomes an empty string first, so the log row stores empty
     * text rather than SQL NULL. The Outlook path chooses the overload with attachments only when
     * there is at least one. Logging runs after the send, so if it fails the email has already
     * gone but the success box is not shown.
     */
    public void sendEmail(SendEmailParameters parameters) throws Exception {
        if (parameters == null) {
            return;
        }

        String emailFromName = null;
        String emailFromList = null;
        String emailToList = null;
        String emailCCList = null;
        String emailBCCList = null;
        String emailSubject = null;
        String emailMessage = null;
        Vector emailAttachments = null;
        int importanceType = 0;
        String standardLetterName = "";
        boolean useOutlook = false;
        Dispatch outlookAccount = null;

        emailFromName = parameters.getFromName();
        emailFromList = parameters.getFromList();
        emailToList = parameters.getToList();
        emailCCList = parameters.getCCList();
        emailBCCList = parameters.getBCCList();
        emailSubject = parameters.getSubject();
        emailMessage = parameters.getMessage();
        emailAttachments = parameters.getAttachments();
        importanceType = parameters.getImportanceType();
        standardLetterName = parameters.getStandardLetterName();
        useOutlook = parameters.getUseOutlook();
        outlookAccount = parameters.getOutlookAccount();

        if (emailFromName == null) {
            emailFromName = "";
        }
        
        if (emailFromList == null) {
            emailFromList = "";
        }
        
        if (emailToList == null) {
            emailToList = "";
        }

        if (emailCCList == null) {
            emailCCList = "";
        }

        if (emailBCCList == null) {
            emailBCCList = "";
        }

        if (emailSubject == null) {
            emailSubject = "";
        }

        if (emailMessage == null) {
            emailMessage = "";
        }

        if (useOutlook) {
            if (emailAttachments != null && !emailAttachments.isEmpty()) {
                SendEmail.sendOutlookMsg(emailToList, emailCCList, emailBCCList, emailSubject, emailMessage, emailAttachments, importanceType, outlookAccount, false);
            }
            else {
                SendEmail.sendOutlookMsg(emailToList, emailCCList, emailBCCList, emailSubject, emailMessage, importanceType, outlookAccount, false);
            }
        } else{
            SendEmail.sendEmail(emailToList, emailCCList, emailBCCList, emailSubject, emailMessage, emailAttachments);
        }

        emailSent(emailToList, emailCCList, emailBCCList, emailFromList, emailSubject, emailMessage, emailAttachments, importanceType, standardLetterName);

        JOptionPane.showMessageDialog(parentFrame, "The email has been sent", "Email", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Records a sent email and a customer contact entry in one transaction on connection "db".
     * Each non-null string is escaped and single-quoted for SQL; a null stays null and
     * concatenates as the word null, which the database reads as NULL. Attachments are copied into
     * a folder named after the new email ID under Params.attachmentDirectory, each with a 1-based
     * attachment ID. Any failure rolls back and rethrows; success commits and asks the host to
     * refresh its history.
     */
    public void emailSent(String emailToList, String emailCCList, String emailBCCList, String emailFromList, String emailSubject, String emailMessage,
                          Vector<File> emailAttachments, int emailImportance, String standardLetterName) throws Exception {
        File attachmentFile = null;
        File emailAttachment = null;
        String saveStatement = "";

        if (emailFromList != null) {
            emailFromList = "'" + StringManager.SQLStringFormat(emailFromList) + "'";
        }

        if (emailToList != null) {
            emailToList = "'" + StringManager.SQLStringFormat(emailToList) + "'";
        }

        if (emailCCList != null) {
            emailCCList = "'" + StringManager.SQLStringFormat(emailCCList) + "'";
        }

        if (emailBCCList != null) {
            emailBCCList = "'" + StringManager.SQLStringFormat(emailBCCList) + "'";
        }

        if (emailSubject != null) {
            emailSubject = "'" + StringManager.SQLStringFormat(emailSubject) + "'";
        }

        if (emailMessage != null) {
            emailMessage = "'" + StringManager.SQLStringFormat(emailMessage) + "'";
        }

        // The attachments flag is stored as 'T' when there is at least one file, otherwise 'F'.
        String attachments = "'F'";
        if (emailAttachments != null && !emailAttachments.isEmpty()) {
            attachments = "'T'";
        }

        // The sent time comes from Params.getCurrentTime in the database date-time format, and the
        // same value is reused for the contact history row.
        LightDateTimeField emailSentDate = new LightDateTimeField();
        emailSentDate.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
        emailSentDate.setDateTime(Params.getCurrentTime());

        try {
            // New email ID from IDGenerator for tblEmail.ID; it is also the attachment folder name
            // and the EmailID of the contact entry.
            long emailID = IDGenerator.getID("tblEmail", "ID");

            // MessageContentType is always written as 'text/html', and Importance is the numeric
            // importance passed in.
            saveStatement = " insert into tblEmail " + "\t(ID," + "\t FromList," + "\t ToList," + "\t CCList," + "\t BCCList," + "\t Subject," + "\t SentReceivedDate," +
                "\t MessageContentType," + "\t Attachments," + "\t Importance," + "\t MessageText)" + " values (" + emailID + "," + emailFromList + "," + emailToList + "," +
                emailCCList + "," + emailBCCList + "," + emailSubject + "," + emailSentDate.getDBDateTime() + ",'text/html'," + attachments + "," + emailImportance + "," +
                emailMessage + ")";
            DatabaseManager.executeUpdate("db_statement", saveStatement);

            if (emailAttachments != null && !emailAttachments.isEmpty()) {
                File directory = new File(Params.attachmentDirectory, "" + emailID);
                FileManager.createDirectory(directory);

                for (int i = 0; i < emailAttachments.size(); i++) {
                    emailAttachment = emailAttachments.elementAt(i);

                    // The copy keeps the original file name inside the email's own folder; the
                    // stored Filename is the copy's path, passed through slashStringFormat and
                    // then SQL escaping.
                    attachmentFile = new File(directory, emailAttachment.getName());
                    FileManager.copyFile(emailAttachment, attachmentFile);
                    int attachmentID = i + 1;

                    saveStatement = " insert into tblEmailAttachment " + "\t(EmailID," + "\t AttachmentID," + "\t Filename)" + " values (" + emailID + "," + attachmentID + ",'" +
                        StringManager.SQLStringFormat(StringManager.slashStringFormat(attachmentFile.getPath())) + "')";
                    DatabaseManager.executeUpdate("db_statement", saveStatement);
                }
            }

            long customerID = getCustomerID();
            // Next contact history ID for this customer, one above the current highest.
            int ID = getContactHistoryID(customerID);
            String notes = "";
            if (standardLetterName != null && !standardLetterName.equals("")) {
                // emailSubject is already wrapped in quotes at this point, so the note reads, for
                // example, Subject: 'Invoice CW000042'. A non-empty standard letter name is put in
                // front of the note text.
                notes = standardLetterName + " email sent to the customer" + "\nSubject: " + emailSubject;
            } else{
                notes = "Email sent to the customer" + "\nSubject: " + emailSubject;
            }

            // The whole note is then escaped and quoted for SQL.
            notes = "'" + StringManager.SQLStringFormat(notes) + "'";

            // Contact type and made-or-received are both stored as 1, UserID is the logged-in
            // Params.userID, and EmailID links the entry to the tblEmail row.
            saveStatement = " insert into tblContactHistory " + "\t(CustomerID," + "\t ID," + "\t ContactDateTime," + "\t ContactType," + "\t MadeOrReceived," + "\t UserID," +
                "\t ContactNotes," + "\t EmailID)" + " values (" + customerID + "," + ID + "," + emailSentDate.getDBDateTime() + "," + 1 + "," + 1 + "," + "'" +
                StringManager.SQLStringFormat(Params.userID) + "'," + notes + "," + emailID + ")";
            DatabaseManager.executeUpdate("db_statement", saveStatement);

            // The commit comes only after all the inserts have run, so the email, its attachment
            // rows and its contact entry are stored together.
            DatabaseManager.commit("db");

            refreshContactHistory();
        }
        catch (Exception ex) {
            try {
                // A failed rollback is ignored so that the original exception is the one rethrown.
                DatabaseManager.rollback("db");
            } catch (Exception ex1) {
            }

            throw ex;
        }
    }

    /**
     * Returns the customer's highest contact history ID plus one. With no rows, max(ID) is SQL
     * NULL, getInt returns 0 and the first ID is 1.
     */
    private int getContactHistoryID(long customerID) throws Exception {
        ResultSet resultSet = null;
        int contactHistoryID = 0;

        String query = " select max(ID) from " + "\t tblContactHistory" + " where " + "\t CustomerID = " + customerID;

        try {
            resultSet = DatabaseManager.executeQuery("db_statement", query);

            if (resultSet.next()) {
                contactHistoryID = resultSet.getInt(1);
            }

            resultSet.close();
        }
        catch (Exception ex) {
            throw ex;
        }

        contactHistoryID++;

        return contactHistoryID;
    }

    /**
     * Lets the user choose which of the job's rooms a new invoice covers. Rooms are read from
     * tblJobRoom ordered by name; none throws, and exactly one is returned without asking. For two
     * or more, a modal list is shown and the selected rooms are returned in list order. Each entry
     * is a two-element vector of the Integer room ID and the trimmed name; an empty result means
     * nothing was chosen.
     */
    private Vector<Vector<Object>> getRoomsToInvoice() throws Exception {
        Vector<Vector<Object>> roomsToInvoice = new Vector<Vector<Object>>();

        Vector<Integer> roomIDs = new Vector<Integer>();
        Vector<String> roomNames = new Vector<String>();

        ResultSet resultSet = null;

        String query = " select ID, " + "       Name" + " from " + "\t tblJobRoom" + " where " + " JobID = " + jobID + " order by Name";

        try {
            resultSet = DatabaseManager.executeQuery("db_statement", query);

            while (resultSet.next()) {
                int roomID = resultSet.getInt(1);

                String roomName = resultSet.getString(2);
                if (roomName != null) {
                    roomName = roomName.trim();
                }

                roomIDs.addElement(new Integer(roomID));
                roomNames.addElement(roomName);
            }

            resultSet.close();
        }
        catch (Exception ex) {
            throw ex;
        }

        // roomIDs and roomNames are filled in step, so one index addresses both.
        if (roomNames.isEmpty()) {
            throw new Exception("No room(s) to invoice");
        } else if (roomNames.size() == 1) {
            Integer roomID = roomIDs.elementAt(0);
            String roomName = roomNames.elementAt(0);
            
            Vector<Object> roomToInvoice = new Vector<Object>();
            roomToInvoice.addElement(roomID);
            roomToInvoice.addElement(roomName);

            roomsToInvoice.addElement(roomToInvoice);

            return roomsToInvoice;
        }

        final EscapeDialog dialog = new EscapeDialog(parentFrame, "Rooms", true);
        // A JList allows multiple-interval selection by default, so several rooms can be chosen
        // with Ctrl or Shift.
        JList rooms = new JList(roomNames);
        JScrollPane roomsPane = new JScrollPane(rooms);
        JButton okay = new JButton("Ok");
        int height = (int) roomsPane.getPreferredSize().getHeight();
        int width = (int) roomsPane.getPreferredSize().getWidth();
        
        // The list pane is kept at least 100 by 100 pixels, so a short list of short names still
        // gives a usable dialog.
        if (height < 100) {
            height = 100;
        }
        
        if (width < 100) {
            width = 100;
        }
        
        roomsPane.setPreferredSize(new Dimension(width, height));
        
        okay.setMnemonic('O');
        okay.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The Ok button only closes the dialog; the selection is read after setVisible
                // returns.
                dialog.dispose();
            }
        });

        JPanel dialogPanel = new JPanel();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();

        dialogPanel.setLayout(layout);

        constraints.anchor = GridBagConstraints.NORTH;

        layout.setConstraints(roomsPane, constraints);
        dialogPanel.add(roomsPane);

        constraints.insets = new Insets(5, 10, 0, 0);
        layout.setConstraints(okay, constraints);
        dialogPanel.add(okay);

        dialogPanel.setBorder(new EmptyBorder(5, 5, 5, 10));

        dialog.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        dialog.getContentPane().add(dialogPanel);
        dialog.setIconImage(Images.iconImage);
        dialog.pack();

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = dialog.getSize();

        // These limits change only the numbers used to centre the dialog; getSize returned a copy,
        // so the dialog's packed size itself is unchanged.
        if (dialogSize.height > screenSize.height) {
            dialogSize.height = screenSize.height / 2;
        }

        if (dialogSize.width > screenSize.width) {
            dialogSize.width = screenSize.width;
        }

        dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
        // setVisible blocks here until the modal dialog is closed.
        dialog.setVisible(true);

        // getSelectedIndices is in ascending order, so rooms come back in name order.
        if (rooms.getSelectedIndices().length > 0) {
            for (int i = 0; i < rooms.getSelectedIndices().length; i++) {
                int row = rooms.getSelectedIndices()[i];

                Integer roomID = roomIDs.elementAt(row);
                String roomName = roomNames.elementAt(row);

                Vector<Object> roomToInvoice = new Vector<Object>();
                roomToInvoice.addElement(roomID);
                roomToInvoice.addElement(roomName);

                roomsToInvoice.addElement(roomToInvoice);
            }
        }

        return roomsToInvoice;
    }

    /**
     * Opens a modal dialog for the payments of the selected invoice. The host is saved first; then
     * the invoice ID, its QuickFile ID from key slot 2 and its type are read from selectedRow and
     * fixed for the dialog's lifetime. Okay saves the payments, rebuilds the row's payment text
     * and paid amount, and asks the host to set its sale date. Cancel offers to save any changes,
     * and otherwise calls payments.find again and refreshes the row the same way.
     */
    private void invoicePayments() throws Exception {
        saveJob();

        final int invoiceID = ((Integer) jobInvoicesModel.getKeyValueAt(selectedRow, 0)).intValue();
        final String quickFileInvoiceID = (String) jobInvoicesModel.getKeyValueAt(selectedRow, 2);
        final String invoiceType = (String) jobInvoicesModel.getValueAt(selectedRow, 3);

        final EscapeDialog dialog = new EscapeDialog(parentFrame, "Invoice Payments", true);
        final JobInvoicePayments payments = new JobInvoicePayments(this, dialog);
        dialog.addWindowListener(new WindowAdapter() {

            // Payments are loaded only once the window opens, so the dialog is already on screen;
            // a load error is reported but leaves the dialog open.
            public void windowOpened(WindowEvent e) {
                try {
                    payments.find(jobID, invoiceID, quickFileInvoiceID, invoiceType);
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }

            public void windowClosing(WindowEvent e) {
            }

            public void windowClosed(WindowEvent e) {
            }
        });

        JButton okay = new JButton("Okay");
        okay.setMnemonic('O');
        okay.setPreferredSize(new Dimension(80, 25));
        okay.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                try {
                    okay.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    payments.save(jobID, invoiceID, quickFileInvoiceID, invoiceType);
                    // setPaymentDetails goes through setValueAt, so the row is also marked
                    // modified and its Amount Paid is written again on the next save.
                    jobInvoicesModel.setPaymentDetails(selectedRow);
                    setSaleDate();
                    okay.setCursor(Cursor.getDefaultCursor());
                    // The dialog closes only after all three steps succeed; an error keeps it open
                    // for another try.
                    dialog.dispose();
                } catch (Exception ex) {
                    okay.setCursor(Cursor.getDefaultCursor());
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        JButton cancel = new JButton("Cancel");
        cancel.setMnemonic('C');
        cancel.setPreferredSize(new Dimension(80, 25));
        cancel.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                if (payments.modified()) {
                    int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

                    if (option == JOptionPane.YES_OPTION) {
                        try {
                            payments.save(jobID, invoiceID, quickFileInvoiceID, invoiceType);
                            jobInvoicesModel.setPaymentDetails(selectedRow);
                            setSaleDate();
                            dialog.dispose();
                        } catch (Exception ex) {
                            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                        }
                    } else{
                        // Choosing No calls payments.find again before the row is rebuilt from
                        // tblJobInvoicePayment; errors in the rebuild are ignored so the dialog
                        // still closes.
                        payments.find(jobID, invoiceID, quickFileInvoiceID, invoiceType);
                        
                        try {
                            jobInvoicesModel.setPaymentDetails(selectedRow);
                            setSaleDate();
                        } catch (Exception ex) {
                        }
                        
                        dialog.dispose();
                    }
                } else{
                    payments.find(jobID, invoiceID, quickFileInvoiceID, invoiceType);
                    
                    try {
                        jobInvoicesModel.setPaymentDetails(selectedRow);
                        setSaleDate();
                    } catch (Exception ex) {
                    }
                    
                    dialog.dispose();
                }
            }
        });

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridLayout(2, 0, 0, 5));
        buttonPanel.add(okay);
        buttonPanel.add(cancel);

        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new BorderLayout(0, 0));
        controlPanel.add(buttonPanel, BorderLayout.NORTH);
        controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        JPanel detailPanel = new JPanel();
        detailPanel.setLayout(new BorderLayout(0, 0));
        detailPanel.add(payments, BorderLayout.NORTH);
        detailPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        dialog.getContentPane().add(detailPanel, BorderLayout.CENTER);
        dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
        dialog.pack();

        // Centres the dialog over Params.frame: for a frame at (100, 50) sized 1000 by 800 and a
        // dialog of 600 by 400, the offset is (200, 200) and the dialog goes to (300, 250).
        Point point = Params.frame.getLocation();

        int frameHeight = Params.frame.getHeight();
        int frameWidth = Params.frame.getWidth();

        int dialogHeight = dialog.getHeight();
        int dialogWidth = dialog.getWidth();

        int translateX = (frameWidth / 2) - (dialogWidth / 2);
        int translateY = (frameHeight / 2) - (dialogHeight / 2);

        point.translate(translateX, translateY);
        dialog.setLocation(point);

        dialog.setVisible(true);
    }

    /**
     * Delete is enabled only when the user both has updateInvoices and is updateable; add and
     * payments follow updateable alone. Calling this after init() means updateInvoices already
     * reflects the access rights.
     */
    public void setUpdateable(boolean updateable) {
        this.updateable = updateable;

        if (!updateInvoices) {
            deleteButton.setEnabled(false);
        } else {
            deleteButton.setEnabled(this.updateable);
        }
        
        addButton.setEnabled(this.updateable);
        invoicePaymentsButton.setEnabled(this.updateable);
    }

    /**
     * Sets the total formats and loads access rights. With security on and a user other than
     * SYSTEM, the flags come from the user's tblAccessRights row, where "T" means granted and
     * anything else, including null, means not; with no row they keep their current values. With
     * security off or the SYSTEM user, both rights are granted.
     */
    public void init() {
        totalPaidAmount.setAmountFormat(Params.amountFormat);
        totalCreditNoteAmount.setAmountFormat(Params.amountFormat);

        ResultSet resultSet = null;

        if (Params.securityEnabled && !Params.userID.equals("SYSTEM")) {
            String usrID = "'" + StringManager.SQLStringFormat(Params.userID) + "'";

            String query = " select UpdateInvoices, " + "       ChangeCreditNoteDetails" + " from " + "\t tblAccessRights" + " where " + " UserID = " + usrID;

            try {
                resultSet = DatabaseManager.executeQuery("db_statement", query);

                if (resultSet.next()) {
                    String updateInv = resultSet.getString(1);
                    String changeCreditNoteDets = resultSet.getString(2);
                    
                    if (updateInv != null && updateInv.equals("T")) {
                        updateInvoices = true;
                    }
                    else{
                        updateInvoices = false;
                    }
                        
                    if (changeCreditNoteDets != null && changeCreditNoteDets.equals("T")) {
                        changeCreditNoteDetails = true;
                    }
                    else{
                        changeCreditNoteDetails = false;
                    }
                }

                resultSet.close();
            }catch (Exception ex) {
                // A failed rights query is shown and leaves the flags as they were, false unless
                // set earlier.
                JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }else{
            updateInvoices = true;
            changeCreditNoteDetails = true;
        }
        
        // This only disables delete; enabling it is left to setUpdateable.
        if (!updateInvoices) {
            deleteButton.setEnabled(false);
        }
    }

    /**
     * Empties the panel for no job: jobID 0, blank totals and no rows. Errors from setAmount("")
     * are ignored. Columns are reapplied because clearing fires a full table change.
     */
    public void clear() {
        jobID = 0;

        try {
            totalPaidAmount.setAmount("");
        }
        catch (Exception ex) {
        }
        
        try {
            totalCreditNoteAmount.setAmount("");
        }
        catch (Exception ex) {
        }
        
        jobInvoicesModel.clear();

        setColumnSizes();

        setColumnCells();
    }

    /**
     * Loads the invoices of the given job; that job becomes the one all later saves and queries
     * use.
     */
    public void find(long jobID) {
        this.jobID = jobID;

        find();
    }

    /**
     * Reloads rows in the current sort order. A load error is shown, and the table keeps whatever
     * rows the model holds. The full table change clears the selection, so a non-empty table gets
     * its first row selected again and takes the focus.
     */
    private void find() {
        try {
            jobInvoicesModel.executeQuery();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }

        setColumnSizes();

        setColumnCells();

        // An empty result resets the model and the column setup.
        if (jobInvoicesModel.getRowCount() < 1) {
            jobInvoicesModel.clear();

            jobInvoicesModel.clear();

            setColumnSizes();

            setColumnCells();
        } else{
            jobInvoicesTable.addRowSelectionInterval(0, 0);

            jobInvoicesTable.requestFocus();
        }
    }

    /**
     * Starts a new invoice row. A cell still being edited is stopped first so its value reaches
     * the model, then the host saves. The user picks rooms; their names, one per line, fill
     * Room(s) and their IDs go in key slot 1. The row is inserted just below the selected row, or
     * at the top with no selection: selected row 2 gives a new row 3. Invoice and due dates
     * default to today, and the Type dropdown opens.
     */
    public void add() throws Exception {
        if (jobInvoicesTable.isEditing()) {
            // Stopping the active editor pushes its value through setValueAt before the host
            // saves.
            if (jobInvoicesTable.getCellEditor() instanceof DefaultCellEditor) {
                ((DefaultCellEditor) jobInvoicesTable.getCellEditor()).stopCellEditing();
            }

            if (jobInvoicesTable.getCellEditor() instanceof DropdownCellEditor) {
                ((DropdownCellEditor) jobInvoicesTable.getCellEditor()).stopCellEditing();
            }
        }
        
        // saveJob throws before any row is added, so a failed host save leaves the table
        // unchanged.
        saveJob();
        
        Vector<Vector<Object>> roomsToInvoice = getRoomsToInvoice();
        
        if (roomsToInvoice.isEmpty()) {
            throw new Exception("No room(s) selected to invoice");
        }
        
        Vector<Integer> roomIDs = new Vector<Integer>();
        String rooms = "";
        
        for (int i = 0; i < roomsToInvoice.size(); i++) {
            Vector<Object> roomToInvoice = roomsToInvoice.elementAt(i);
            
            Integer roomID = (Integer) roomToInvoice.elementAt(0);
            String roomName = (String) roomToInvoice.elementAt(1);
            
            roomIDs.addElement(roomID);
            
            if (!rooms.equals("")) {
                rooms += "\n";
            }
            
            rooms += roomName;
        }
        
        int rowId = 0;

        if (jobInvoicesTable.getSelectedRowCount() > 0) {
            rowId = jobInvoicesTable.getSelectedRow();

            rowId++;
        }

        // addRow fires a full table change, which drops the column settings and the selection;
        // both are restored below.
        jobInvoicesModel.addRow(rowId);
        setColumnSizes();
        setColumnCells();
        
        LightDateField invoiceDate = new LightDateField();
        invoiceDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        invoiceDate.setDate(Params.getCurrentDate());

        LightDateField dueDate = new LightDateField();
        dueDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        dueDate.setDate(Params.getCurrentDate());

        jobInvoicesModel.setValueAt(invoiceDate.getText(), rowId, 1);
        jobInvoicesModel.setValueAt(rooms, rowId, 2);
        jobInvoicesModel.setValueAt(dueDate.getText(), rowId, 7);
        // Room IDs must be set before Type is chosen, because choosing Balance or Full Payment
        // reads the first room ID for its fitting date, and percentage or amount changes read them
        // to total the room prices.
        jobInvoicesModel.setKeyValueAt(roomIDs, rowId, 1);
        
        jobInvoicesTable.addRowSelectionInterval(rowId, rowId);
        scrollRowToVisible(rowId);
        editCell(rowId, 3);
    }

    /**
     * Deletes the selected rows after confirmation. Rows are handled from the highest index down
     * so removing one does not shift the indices still to be removed: selected rows 1 and 3 delete
     * 3, then 1. After each removal the row above is selected, or row 0. One commit on "db" covers
     * every deletion; if it fails, the transaction is rolled back and the error is shown rather
     * than thrown.
     */
    public void delete() throws Exception {
        if (jobInvoicesTable.isEditing()) {
            if (jobInvoicesTable.getCellEditor() instanceof DefaultCellEditor) {
                ((DefaultCellEditor) jobInvoicesTable.getCellEditor()).stopCellEditing();
            }

            if (jobInvoicesTable.getCellEditor() instanceof DropdownCellEditor) {
                ((DropdownCellEditor) jobInvoicesTable.getCellEditor()).stopCellEditing();
            }
        }

        int option = JOptionPane.showConfirmDialog(parentFrame, "Delete the selected record(s)", "Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

        if (option != JOptionPane.YES_OPTION) {
            return;
        } else{
            int rowId = 0;

            if (jobInvoicesTable.getSelectedRowCount() > 0) {
                rowId = jobInvoicesTable.getSelectedRow();
                int[] selectRows = jobInvoicesTable.getSelectedRows();

                for (int i = jobInvoicesTable.getSelectedRowCount() - 1; i >= 0; i--) {
                    rowId = selectRows[i];

                    try {
                        jobInvoicesModel.deleteRow(rowId);
                    }
                    catch (Exception ex) {
                        // An exception from deleteRow stops the loop before the commit, leaving
                        // the rows deleted so far in this loop uncommitted.
                        throw ex;
                    }

                    if (jobInvoicesModel.getRowCount() > 0) {
                        jobInvoicesTable.clearSelection();

                        if (rowId == 0) {
                            jobInvoicesTable.addRowSelectionInterval(0, 0);
                        } else{
                            jobInvoicesTable.addRowSelectionInterval(rowId - 1, rowId - 1);
                        }
                    }
                }                    
                
                try {
                    DatabaseManager.commit("db");
                }
                catch (Exception ce) {
                    try {
                        DatabaseManager.rollback("db");
                    } catch (Exception ex) {
                    }

                    JOptionPane.showMessageDialog(parentFrame, "Could not commit the transaction\n" + ce.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            } else{
                // Nothing selected is reported as an error to the button handler.
                throw new Exception("No Row Selected");
            }            
        }
    }

    /**
     * Entry point for the host: sets the job, then writes the modified rows.
     */
    public void save(long jobID) throws Exception {
        this.jobID = jobID;

        save();
    }

    /**
     * Stops any active cell edit so its value is in the model, then writes the modified rows. Any
     * exception, including the validation messages, goes back to the caller.
     */
    private void save() throws Exception {
        if (jobInvoicesTable.isEditing()) {
            if (jobInvoicesTable.getCellEditor() instanceof DefaultCellEditor) {
                ((DefaultCellEditor) jobInvoicesTable.getCellEditor()).stopCellEditing();
            }

            if (jobInvoicesTable.getCellEditor() instanceof DropdownCellEditor) {
                ((DropdownCellEditor) jobInvoicesTable.getCellEditor()).stopCellEditing();
            }
        }

        try {
            jobInvoicesModel.save();
        }
        catch (Exception e) {
            throw e;
        }

        setColumnSizes();

        setColumnCells();
    }

    /**
     * True while any row index is in the model's modified list.
     */
    public boolean modified() {
        return jobInvoicesModel.modified();
    }

    /**
     * Lets the host overwrite the displayed credit note total; the next load, delete or credit
     * edit recomputes it from the rows.
     */
    public void setCreditNoteAmount(float creditNoteAmount) {
        totalCreditNoteAmount.setAmount(creditNoteAmount);
    }

    public float getCreditNoteAmount() {
        return totalCreditNoteAmount.getAmount();
    }

    /**
     * Sum of the Amount column over every row, saved or not.
     */
    public float getTotalInvoiceAmount() {
        return jobInvoicesModel.getTotalInvoiceAmount();
    }

    /**
     * Sum of each row's net amount by the formula save uses, 100 / (100 + VAT rate) of the amount
     * rounded to 2 places; the reverse-charge flag is not applied here.
     */
    public float getTotalNetAmount() {
        return jobInvoicesModel.getTotalNetAmount();
    }
    
    /**
     * Earliest payment date of any invoice of the job, read from the database, or null when there
     * are none.
     */
    public Date getFirstInvoicePaidDate() throws Exception {
        return jobInvoicesModel.getFirstInvoicePaidDate();
    }
    
    /**
     * Asks the host, by reflection, to update its total paid; called after a row is deleted or a
     * percentage or amount changes.
     */
    private void setTotalPaid() throws Exception {
        try {
            Class[] parameterTypes = null;
            Object[] arguments = null;

            Method setTotalPaidMethod = parent.getClass().getMethod("setTotalPaid", parameterTypes);

            setTotalPaidMethod.invoke(parent, arguments);
        }
        catch (NoSuchMethodException e) {
            throw e;
        }
        catch (IllegalAccessException e) {
            throw e;
        }
        catch (InvocationTargetException e) {
            throw(Exception) e.getCause();
        }
    }    
    
    /**
     * Asks the host, by reflection, to update its sale date after invoice payments change.
     */
    private void setSaleDate() throws Exception {
        try {
            Class[] parameterTypes = null;
            Object[] arguments = null;

            Method setSaleDateMethod = parent.getClass().getMethod("setSaleDate", parameterTypes);

            setSaleDateMethod.invoke(parent, arguments);
        }
        catch (NoSuchMethodException e) {
            throw e;
        }
        catch (IllegalAccessException e) {
            throw e;
        }
        catch (InvocationTargetException e) {
            throw(Exception) e.getCause();
        }
    }    

    /**
     * Table model holding the invoices as display strings. rows holds the twelve column texts per
     * invoice, and keys holds, at the same index, the invoice ID as Integer, the room IDs as
     * Vector<Integer> and the QuickFile invoice ID. The two vectors must stay the same length and
     * order. modifiedRows lists the row indices that save must write.
     */
    class JobInvoicesModel extends AbstractTableModel {

        /**
         * HTML titles render centred in small type in the header; their order defines the model
         * column indices used throughout.
         */
        String[] columnNames = {"<html><div align=center><small>Number</small></div></html>", "<html><div align=center><small>Date</small></div></html>",
                                "<html><div align=center><small>Room(s)</small></div></html>", "<html><div align=center><small>Type</small></div></html>",
                                "<html><div align=center><small>Percentage</small></div></html>", "<html><div align=center><small>Amount</small></div></html>",
                                "<html><div align=center><small>VAT Rate</small></div></html>", "<html><div align=center><small>Due Date</small></div></html>",
                                "<html><div align=center><small>Payment Details</small></div></html>", "<html><div align=center><small>Amount Paid</small></div></html>",
                                "<html><div align=center><small>Credit Note Date</small></div></html>", "<html><div align=center><small>Credit Amount</small></div></html>",
        };
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
        /**
         * Each index appears at most once because every add checks indexOf first; addRow and
         * deleteRow shift the stored indices so they keep pointing at the same rows.
         */
        Vector<Integer> modifiedRows = new Vector<Integer>();

        public JobInvoicesModel() {}

        /**
         * Replaces all rows with those of the current job. Each column has one formatting field,
         * reused for every record, that turns database values into display text. For every
         * invoice, two more queries fetch its rooms and payments on "db_statement2" while the
         * outer result set from "db_statement" is still being read. Totals are recomputed and a
         * full table change is fired, so callers must reapply column sizes and cells.
         */
        public void executeQuery() throws Exception {
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();

            ResultSet resultSet = null;

            LightDateField invoiceDate = new LightDateField();
            invoiceDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

            LightDateField dueDate = new LightDateField();
            dueDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

            LightAmountField invoicePercentage = new LightAmountField();
            invoicePercentage.setAmountFormat(Params.invoicePercentageFormat);

            LightAmountField invoiceAmount = new LightAmountField();
            invoiceAmount.setAmountFormat(Params.amountFormat);

            LightAmountField vatRate = new LightAmountField();
            vatRate.setAmountFormat(Params.percentageFormat);

            LightAmountField totalPaidAmnt = new LightAmountField();
            totalPaidAmnt.setAmountFormat(Params.amountFormat);

            LightDateField creditNoteDate = new LightDateField();
            creditNoteDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

            LightAmountField creditNoteAmount = new LightAmountField();
            creditNoteAmount.setAmountFormat(Params.amountFormat);

            LightDateField paidDate = new LightDateField();
            paidDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

            LightAmountField paidAmount = new LightAmountField();
            paidAmount.setAmountFormat(Params.amountFormat);

            String query = " select ID, " + "       InvoiceNumber, " + "       InvoiceDate, " + "       InvoiceType, " + "       InvoicePercentage, " +
                "       InvoiceAmount, " + "       VATRate, " + "       DueDate, " + "       PaidAmount, " + "       CreditNoteDate, " + "       CreditNoteAmount," +
                "       QuickFileInvoiceID" + " from " + "\t tblJobInvoice" + " where " + "\t JobID = " + jobID;
            
            // Only one of these conditions can match a given sortColumn; with 2 or 8 no order by
            // is added.
            if (sortColumn == 0) {
                query += " order by InvoiceNumber " + sortDirection;
            }
            
            if (sortColumn == 1) {
                query += " order by InvoiceDate " + sortDirection;
            }
            
            if (sortColumn == 3) {
                query += " order by InvoiceType " + sortDirection;
            }
            
            if (sortColumn == 4) {
                query += " order by InvoicePercentage " + sortDirection;
            }
            
            if (sortColumn == 5) {
                query += " order by InvoiceAmount " + sortDirection;
            }
            
            if (sortColumn == 6) {
                query += " order by VATRate " + sortDirection;
            }
            
            if (sortColumn == 7) {
                query += " order by DueDate " + sortDirection;
            }
            
            if (sortColumn == 9) {
                query += " order by PaidAmount " + sortDirection;
            }
            
            if (sortColumn == 10) {
                query += " order by CreditNoteDate " + sortDirection;
            }
            
            if (sortColumn == 11) {
                query += " order by CreditNoteAmount " + sortDirection;
            }
            
            try {
                resultSet = DatabaseManager.executeQuery("db_statement", query);

                while (resultSet.next()) {
                    int ID = resultSet.getInt(1);
                    String invoiceNumber = resultSet.getString(2);
                    invoiceDate.setDate(resultSet.getDate(3));
                    String invoiceType = resultSet.getString(4);
                    // getFloat returns 0 for SQL NULL, so a missing amount displays as a formatted
                    // zero.
                    invoicePercentage.setAmount(resultSet.getFloat(5));
                    invoiceAmount.setAmount(resultSet.getFloat(6));
                    vatRate.setAmount(resultSet.getFloat(7));
                    dueDate.setDate(resultSet.getDate(8));
                    totalPaidAmnt.setAmount(resultSet.getFloat(9));
                    creditNoteDate.setDate(resultSet.getDate(10));
                    creditNoteAmount.setAmount(resultSet.getFloat(11));
                    String quickFileInvoiceID = resultSet.getString(12);

                    if (invoiceNumber != null) {
                        invoiceNumber = invoiceNumber.trim();
                    }

                    if (invoiceType != null) {
                        invoiceType = invoiceType.trim();
                    }

                    if (quickFileInvoiceID != null) {
                        quickFileInvoiceID = quickFileInvoiceID.trim();
                    }

                    Vector<Integer> roomIDs = new Vector<Integer>();
                    String rooms = "";
                    
                    // The left join starts from the invoice's room links, ordered by room name;
                    // the names are joined with newlines and the IDs kept in the same order for
                    // key slot 1.
                    String query2 = " select tblJobRoom.ID, " + "       tblJobRoom.Name" + " from " + "\t tblJobInvoiceRoom left join tblJobRoom on " +
                        "    tblJobRoom.JobID = tblJobInvoiceRoom.JobID and " + "    tblJobRoom.ID = tblJobInvoiceRoom.RoomID" + " where " +
                        "\t tblJobInvoiceRoom.JobID = " + jobID + " and " + "\t tblJobInvoiceRoom.InvoiceID = " + ID + " order by tblJobRoom.Name";
                    ResultSet resultSet2 = DatabaseManager.executeQuery("db_statement2", query2);

                    while (resultSet2.next()) {
                        int roomID = resultSet2.getInt(1);
                        String roomName = resultSet2.getString(2);

                        if (roomName != null) {
                            roomName = roomName.trim();
                        }
                        
                        roomIDs.addElement(new Integer(roomID));
                        
                        if (!rooms.equals("")) {
                            rooms += "\n";
                        }
                        
                        rooms += roomName;
                    }

                    resultSet2.close();

                    String paymentDetails = "";
                    // Payment details are one line per payment, oldest first, each holding the
                    // formatted date, a tab and the formatted amount.
                    query2 = " select PaidDate, " + "       PaidAmount" + " from " + "\t tblJobInvoicePayment" + " where " + "\t JobID = " + jobID + " and " +
                        "\t InvoiceID = " + ID + " order by PaidDate";

                    resultSet2 = DatabaseManager.executeQuery("db_statement2", query2);

                    while (resultSet2.next()) {
                        paidDate.setDate(resultSet2.getDate(1));
                        paidAmount.setAmount(resultSet2.getFloat(2));                        
                        
                        if (!paymentDetails.equals("")) {
                            paymentDetails += "\n";
                        }
                        
                        paymentDetails += paidDate.getText() + "\t" + paidAmount.getText();
                    }
                    
                    resultSet2.close();

                    // Elements are added in model column order 0 to 11, matching columnNames.
                    Vector<Object> newRow = new Vector<Object>();
                    newRow.addElement(invoiceNumber);
                    newRow.addElement(invoiceDate.getText());
                    newRow.addElement(rooms);
                    newRow.addElement(invoiceType);
                    newRow.addElement(invoicePercentage.getText());
                    newRow.addElement(invoiceAmount.getText());
                    newRow.addElement(vatRate.getText());
                    newRow.addElement(dueDate.getText());
                    newRow.addElement(paymentDetails);
                    newRow.addElement(totalPaidAmnt.getText());
                    newRow.addElement(creditNoteDate.getText());
                    newRow.addElement(creditNoteAmount.getText());
                    rows.addElement(newRow);

                    // Key slots: 0 invoice ID, 1 room IDs, 2 QuickFile invoice ID, which may be
                    // null.
                    Vector<Object> newKey = new Vector<Object>();
                    newKey.addElement(new Integer(ID));
                    newKey.addElement(roomIDs);
                    newKey.addElement(quickFileInvoiceID);
                    keys.addElement(newKey);
                }

                resultSet.close();
            }
            catch (Exception ex) {
                throw ex;
            }

            // The header totals are refreshed from the freshly loaded rows.
            totalPaidAmount.setAmount(getTotalPaidAmount());
            totalCreditNoteAmount.setAmount(getTotalCreditNoteAmount());

            try{
                // A null event makes JTable treat the whole table as changed, rebuilding the
                // columns and clearing the selection.
                fireTableChanged(null);
            } catch (Exception ex) {
            }
        }

        /**
         * Drops all rows, keys and modified flags without touching the database.
         */
        public void clear() {
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();
            modifiedRows = new Vector<Integer>();

            try {
                fireTableChanged(null);
            }
            catch (Exception ex) {
            }
        }

        /**
         * Inserts a blank invoice at rowId. Modified indices at or after rowId first move down
         * one: with [2, 5] modified and an insert at 3, the list becomes [2, 6], and then 3 is
         * added. The VAT rate defaults to the value in tblParameters row 1, or 0 if that query
         * fails or finds nothing. Every other cell and all three keys start null; the null invoice
         * ID is what makes save insert rather than update.
         */
        public void addRow(int rowId) {
            for (int i = 0; i < modifiedRows.size(); i++) {
                int row = modifiedRows.elementAt(i).intValue();

                if (row >= rowId) {
                    modifiedRows.setElementAt(new Integer(row + 1), i);
                }
            }

            LightAmountField vatRate = new LightAmountField();
            vatRate.setAmountFormat(Params.percentageFormat);
            vatRate.setAmount(0.0);

            String query = " select VATRate" + " from " + "\t tblParameters" + " where " + " ID = 1";
            try {
                ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
                if (resultSet.next()) {
                    vatRate.setAmount(resultSet.getFloat(1));
                }
                resultSet.close();
            }catch (Exception ex) {
            }

            Vector<Object> newRow = new Vector<Object>();
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            // Slot 6 is the VAT Rate column; every other cell starts empty.
            newRow.addElement(vatRate.getText());
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            newRow.addElement(null);
            rows.insertElementAt(newRow, rowId);

            Vector<Object> newKey = new Vector<Object>();
            newKey.addElement(null);
            newKey.addElement(null);
            newKey.addElement(null);
            keys.insertElementAt(newKey, rowId);

            if (modifiedRows.indexOf(new Integer(rowId)) < 0) {
                modifiedRows.addElement(new Integer(rowId));
            }

            try {
                fireTableChanged(null);
            }catch (Exception ex) {
            }
        }

        /**
         * Removes the row at rowId. A row that exists in the database has its room links and then
         * its invoice deleted on "db_statement", with no commit here, and its QuickFile invoice
         * deleted when QuickFile is enabled and an ID is stored. The modified list then drops
         * rowId and moves later indices up: [1, 3, 5] with row 3 deleted becomes [1, 4]. Totals
         * and the host's total paid are refreshed.
         */
        public void deleteRow(int rowId) throws Exception {
            try {
                if (checkDBRow(rowId)) {
                    int ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();
                    String quickFileInvoiceID = (String) getKeyValueAt(rowId, 2);

                    String delete = " delete from tblJobInvoiceRoom" + " where " + "\t JobID = " + jobID + " and " + "\t InvoiceID = " + ID;
                    DatabaseManager.executeUpdate("db_statement", delete);

                    delete = " delete from tblJobInvoice" + " where " + "\t JobID = " + jobID + " and " + "\t ID = " + ID;
                    DatabaseManager.executeUpdate("db_statement", delete);

                    if (Params.enableQuickFile && quickFileInvoiceID != null && !quickFileInvoiceID.equals("")) {
                        QuickFile.deleteInvoice(quickFileInvoiceID);
                    }
                }
            }
            catch (Exception e) {
                throw e;
            }

            if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
                // remove is given an Integer object, so Vector removes by equality; passing an int
                // would remove by position instead.
                modifiedRows.remove(new Integer(rowId));
            }

            for (int i = 0; i < modifiedRows.size(); i++) {
                int row = modifiedRows.elementAt(i).intValue();

                if (row > rowId) {
                    modifiedRows.setElementAt(new Integer(row - 1), i);
                }
            }

            rows.removeElementAt(rowId);
            keys.removeElementAt(rowId);

            try {
                totalPaidAmount.setAmount(getTotalPaidAmount());
                totalCreditNoteAmount.setAmount(getTotalCreditNoteAmount());                
                setTotalPaid();
            } catch (Exception ex) {
            }

            // A row-level event, unlike fireTableChanged(null), keeps the table's columns and
            // their renderers.
            fireTableRowsDeleted(rowId, rowId);
        }

        /**
         * Writes each modified row. A row must have a date, a type and a percentage, or the save
         * stops with a message. Net and VAT are derived from the amount and VAT rate, and the
         * amounts are split over the row's rooms by room price. Existing rows are updated; new
         * rows get an ID and invoice number, are inserted with their room links, optionally sent
         * to QuickFile, and committed one row at a time.
         */
        public void save() throws Exception {
            ResultSet resultSet = null;

            LightDateField invoiceDate = new LightDateField();
            invoiceDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

            LightDateField dueDate = new LightDateField();
            dueDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

            LightAmountField invoicePercentage = new LightAmountField();
            invoicePercentage.setAmountFormat(Params.invoicePercentageFormat);

            LightAmountField invoiceAmount = new LightAmountField();
            invoiceAmount.setAmountFormat(Params.amountFormat);

            LightAmountField vatRate = new LightAmountField();
            vatRate.setAmountFormat(Params.percentageFormat);

            LightAmountField paidAmount = new LightAmountField();
            paidAmount.setAmountFormat(Params.amountFormat);

            LightDateField creditNoteDate = new LightDateField();
            creditNoteDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

            LightAmountField creditNoteAmount = new LightAmountField();
            creditNoteAmount.setAmountFormat(Params.amountFormat);

            // Read once from the host and applied to every row in this save.
            boolean VATReverseCharge = getVATReverseCharge();

            String saveStatement = "";
            for (int row = 0; row < modifiedRows.size(); row++) {
                int rowId = modifiedRows.elementAt(row).intValue();

                // The checks use the display text, so an empty string counts as missing, just like
                // null.
                if (((String) getValueAt(rowId, 1)) == null || ((String) getValueAt(rowId, 1)).equals("")) {
                    throw new Exception("Enter an invoice date");
                }

                if (((String) getValueAt(rowId, 3)) == null || ((String) getValueAt(rowId, 3)).equals("")) {
                    throw new Exception("Select an invoice type");
                }

                if (((String) getValueAt(rowId, 4)) == null || ((String) getValueAt(rowId, 4)).equals("")) {
                    throw new Exception("Enter an invoice percentage");
                }

                String invoiceNumber = (String) getValueAt(rowId, 0);

                try {
                    // Parsing errors are ignored here; dates and amounts typed into cells were
                    // already normalised by setValueAt.
                    invoiceDate.setDate((String) getValueAt(rowId, 1));
                }
                catch (Exception ex) {
                }

                String invoiceType = (String) getValueAt(rowId, 3);

                try {
                    invoicePercentage.setAmount((String) getValueAt(rowId, 4));
                }
                catch (Exception ex) {
                }

                try {
                    invoiceAmount.setAmount((String) getValueAt(rowId, 5));
                }
                catch (Exception ex) {
                }

                try {
                    vatRate.setAmount((String) getValueAt(rowId, 6));
                }
                catch (Exception ex) {
                }

                try {
                    dueDate.setDate((String) getValueAt(rowId, 7));
                }
                catch (Exception ex) {
                }

                try {
                    paidAmount.setAmount((String) getValueAt(rowId, 9));
                }
                catch (Exception ex) {
                }

                try {
                    creditNoteDate.setDate((String) getValueAt(rowId, 10));
                }
                catch (Exception ex) {
                }

                try {
                    creditNoteAmount.setAmount((String) getValueAt(rowId, 11));
                }
                catch (Exception ex) {
                }

                // Quoted for SQL; the null number of a new row is replaced in the insert branch.
                if (invoiceNumber != null) {
                    invoiceNumber = "'" + StringManager.SQLStringFormat(invoiceNumber) + "'";
                }

                if (invoiceType != null) {
                    invoiceType = "'" + StringManager.SQLStringFormat(invoiceType) + "'";
                }

                Vector<Integer> roomIDs = (Vector<Integer>) getKeyValueAt(rowId, 1);
                
                // Net is the amount without VAT: for 1200.00 at 20 percent, 100 / 120 * 1200 =
                // 1000.00, and VAT is 200.00. Under reverse charge the whole amount is net and VAT
                // is 0.
                float netAmount = Params.round((100f / (100f + vatRate.getAmount())) * invoiceAmount.getAmount(), 2);
                float vatAmount = invoiceAmount.getAmount() - netAmount;
                
                if (VATReverseCharge) {
                    netAmount = invoiceAmount.getAmount();
                    vatAmount = 0;
                }
                
                // Total price of the invoice's rooms, the denominator when the amounts are split
                // over more than one room.
                float totalInvoiceRoomPrice = 0;
                
                for (int i = 0; i < roomIDs.size(); i++) {
                    int roomID = roomIDs.elementAt(i).intValue();

                    float roomPrice = 0;
                    String query = " select Price" + " from " + "\t tblJobRoom" + " where " + " JobID = " + jobID + " and " + " ID = " + roomID;

                    try {
                        resultSet = DatabaseManager.executeQuery("db_statement", query);

                        if (resultSet.next()) {
                            roomPrice = resultSet.getFloat(1);
                            
                            totalInvoiceRoomPrice += roomPrice;
                        }

                        resultSet.close();
                    }
                    catch (Exception ex) {
                        throw ex;
                    }
                }
                
                int ID = 0;

                try {
                    // A row whose invoice ID exists for this job is updated in place, including
                    // its room link amounts.
                    if (checkDBRow(rowId)) {
                        ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();

                        saveStatement = " update tblJobInvoice" + " set " + "    InvoiceNumber = " + invoiceNumber + "," + "       InvoiceDate = " +
                            invoiceDate.getDBDate() + "," + "       InvoiceType = " + invoiceType + "," + "\t InvoicePercentage = " + invoicePercentage.getAmount() + "," +
                            "\t InvoiceAmount = " + invoiceAmount.getAmount() + "," + "\t VATAmount = " + vatAmount + "," + "\t NetAmount = " + netAmount + "," +
                            "\t VATRate = " + vatRate.getAmount() + "," + "       DueDate = " + dueDate.getDBDate() + "," + "\t PaidAmount = " + paidAmount.getAmount() + "," +
                            "       CreditNoteDate = " + creditNoteDate.getDBDate() + "," + "\t CreditNoteAmount = " + creditNoteAmount.getAmount() + " where " + "\t JobID = " +
                            jobID + " and " + "\t ID = " + ID;
                        DatabaseManager.executeUpdate("db_statement", saveStatement);
                        
                        float totalRoomInvoiceAmount = 0;
                        float totalRoomVATAmount = 0;
                        float totalRoomNetAmount = 0;

                        for (int i = 0; i < roomIDs.size(); i++) {
                            int roomID = roomIDs.elementAt(i).intValue();

                            float roomPrice = 0;
                            String query = " select Price" + " from " + "\t tblJobRoom" + " where " + " JobID = " + jobID + " and " + " ID = " + roomID;

                            try {
                                resultSet = DatabaseManager.executeQuery("db_statement", query);

                                if (resultSet.next()) {
                                    roomPrice = resultSet.getFloat(1);
                                }

                                resultSet.close();
                            }
                            catch (Exception ex) {
                                throw ex;
                            }

                            float roomInvoiceAmount = invoiceAmount.getAmount();
                            float roomVATAmount = vatAmount;
                            float roomNetAmount = netAmount;
                            
                            // With several rooms, each room gets its price share of the amount,
                            // VAT and net, rounded to 2 places. A running total catches rounding
                            // overshoot: 2.00 over three equally priced rooms gives 0.67 each, the
                            // third brings the total to 2.01, so it is reduced by 0.01 to 0.66 and
                            // the shares add up to 2.00. With one room, that room takes the full
                            // amounts.
                            if (roomIDs.size() > 1) {
                                roomInvoiceAmount = Params.round(roomPrice / totalInvoiceRoomPrice * invoiceAmount.getAmount(), 2);
                                roomVATAmount = Params.round(roomPrice / totalInvoiceRoomPrice * vatAmount, 2);
                                roomNetAmount = Params.round(roomPrice / totalInvoiceRoomPrice * netAmount, 2);
                                
                                totalRoomInvoiceAmount += roomInvoiceAmount;
                                totalRoomVATAmount += roomVATAmount;
                                totalRoomNetAmount += roomNetAmount;
                                
                                if (totalRoomInvoiceAmount > invoiceAmount.getAmount()) {
                                    roomInvoiceAmount -= Params.round(totalRoomInvoiceAmount - invoiceAmount.getAmount(), 2);
                                }
                                
                                if (totalRoomVATAmount > vatAmount) {
                                    roomVATAmount -= Params.round(totalRoomVATAmount - vatAmount, 2);
                                }
                                
                                if (totalRoomNetAmount > netAmount) {
                                    roomNetAmount -= Params.round(totalRoomNetAmount - netAmount, 2);
                                }
                            }
                            
                            saveStatement = " update tblJobInvoiceRoom" + " set " + "    InvoiceAmount = " + roomInvoiceAmount + "," + "       VATAmount = " + roomVATAmount +
                                "," + "       NetAmount = " + roomNetAmount + " where " + "\t JobID = " + jobID + " and " + "\t InvoiceID = " + ID + " and " +
                                "\t RoomID = " + roomID;
                            DatabaseManager.executeUpdate("db_statement", saveStatement);
                        }
                    } else{
                        // New row: the ID is the job's next invoice ID and is stored in key slot 0
                        // at once.
                        try {
                            ID = getID();

                            setKeyValueAt(new Integer(ID), rowId, 0);

                            // Invoice numbers are "CW" followed by the next reference from
                            // IDGenerator, padded on the left with zeros to six characters, so
                            // reference 42 gives CW000042. The number is written into column 0 so
                            // the table shows it.
                            invoiceNumber = "CW" + StringManager.padStringLeft("" + IDGenerator.getReference("tblJobInvoice", "InvoiceNumber"), 6, '0');
                            setValueAt(invoiceNumber, rowId, 0);

                            if (invoiceNumber != null) {
                                invoiceNumber = "'" + StringManager.SQLStringFormat(invoiceNumber) + "'";
                            }
                        }
                        catch (Exception e) {
                            try {
                                // If getting the ID or number fails, the generator connection
                                // "nextID_db2" is rolled back and the error rethrown.
                                DatabaseManager.rollback("nextID_db2");
                            } catch (Exception ex) {
                            }

                            throw e;
                        }

                        // The three export columns start as 'F', 'F' and 0.0 for a new invoice.
                        saveStatement = " insert into tblJobInvoice " + "   (JobID," + "    ID," + "    InvoiceNumber," + "    InvoiceDate," + "    InvoiceType," +
                            "    InvoicePercentage," + "    InvoiceAmount," + "    VATAmount," + "    NetAmount," + "    VATRate," + "    DueDate," + "    PaidAmount," +
                            "    CreditNoteDate," + "    CreditNoteAmount," + "    ExportedToQuickbooks," + "    PaymentExportedToQuickbooks," +
                            "    PaidAmountExportedToQuickbooks)" + " values (" + jobID + "," + ID + "," + invoiceNumber + "," + invoiceDate.getDBDate() + "," + invoiceType +
                            "," + invoicePercentage.getAmount() + "," + invoiceAmount.getAmount() + "," + vatAmount + "," + netAmount + "," + vatRate.getAmount() + "," +
                            dueDate.getDBDate() + "," + paidAmount.getAmount() + "," + creditNoteDate.getDBDate() + "," + creditNoteAmount.getAmount() + "," + "'F'," +
                            "'F'," + 0.0 + ")";
                        DatabaseManager.executeUpdate("db_statement", saveStatement);

                        getTotalPrice();

                        float totalRoomInvoiceAmount = 0;
                        float totalRoomVATAmount = 0;
                        float totalRoomNetAmount = 0;

                        for (int i = 0; i < roomIDs.size(); i++) {
                            int roomID = roomIDs.elementAt(i).intValue();

                            float roomPrice = 0;
                            String query = " select Price" + " from " + "\t tblJobRoom" + " where " + " JobID = " + jobID + " and " + " ID = " + roomID;

                            try {
                                resultSet = DatabaseManager.executeQuery("db_statement", query);

                                if (resultSet.next()) {
                                    roomPrice = resultSet.getFloat(1);
                                }

                                resultSet.close();
                            }
                            catch (Exception ex) {
                                throw ex;
                            }

                            float roomInvoiceAmount = invoiceAmount.getAmount();
                            float roomVATAmount = vatAmount;
                            float roomNetAmount = netAmount;
                            
                            if (roomIDs.size() > 1) {
                                roomInvoiceAmount = Params.round(roomPrice / totalInvoiceRoomPrice * invoiceAmount.getAmount(), 2);
                                roomVATAmount = Params.round(roomPrice / totalInvoiceRoomPrice * vatAmount, 2);
                                roomNetAmount = Params.round(roomPrice / totalInvoiceRoomPrice * netAmount, 2);
                                
                                totalRoomInvoiceAmount += roomInvoiceAmount;
                                totalRoomVATAmount += roomVATAmount;
                                totalRoomNetAmount += roomNetAmount;
                                
                                if (totalRoomInvoiceAmount > invoiceAmount.getAmount()) {
                                    roomInvoiceAmount -= Params.round(totalRoomInvoiceAmount - invoiceAmount.getAmount(), 2);
                                }
                                
                                if (totalRoomVATAmount > vatAmount) {
                                    roomVATAmount -= Params.round(totalRoomVATAmount - vatAmount, 2);
                                }
                                
                                if (totalRoomNetAmount > netAmount) {
                                    roomNetAmount -= Params.round(totalRoomNetAmount - netAmount, 2);
                                }
                            }
                            
                            // Same room split as the update branch, inserted as new link rows.
                            saveStatement = " insert into tblJobInvoiceRoom " + "   (JobID," + "    InvoiceID," + "    RoomID," + "    InvoiceAmount," + "    VATAmount," +
                                "    NetAmount)" + " values (" + jobID + "," + ID + "," + roomID + "," + roomInvoiceAmount + "," + roomVATAmount + "," + roomNetAmount + ")";
                            DatabaseManager.executeUpdate("db_statement", saveStatement);
                        }

                        // When QuickFile is enabled, the new invoice is also created there with
                        // one line per room; a failure here is rethrown before the commit below.
                        if (Params.enableQuickFile) {
                            try {
                                // Every line uses this fixed item name and nominal code.
                                String itemName = "Database";
                                String itemNominalCode = "4011";

                                String invoiceNum = (String) getValueAt(rowId, 0);

                                String jobReference = getJobReference();

                                getTotalPrice();
                                // The term defaults to "14". With a due date it is the number of
                                // days from invoice date to due date, floored, so a span one hour
                                // short of 14 days gives 13.
                                String termDays = "14";
                                
                                if (!dueDate.getText().equals("")) {
                                    int numDays = (int) Math.floor((dueDate.getDate().getTimeInMillis() - invoiceDate.getDate().getTimeInMillis()) / (1000f * 60f * 60f * 24f));
                                    
                                    termDays = "" + numDays;
                                }
                                
                                // Room prices are read again through the link rows just inserted
                                // in this transaction; the sum is needed only when there is more
                                // than one room.
                                float totalRoomPrice = 0;
                                if (roomIDs.size() > 1) {
                                    for (int i = 0; i < roomIDs.size(); i++) {
                                        int roomID = roomIDs.elementAt(i).intValue();
                                        
                                        String query = " select tblJobRoom.Name, " + "       tblJobRoom.Price" + " from " + "\t tblJobInvoiceRoom, " + "\t tblJobRoom" +
                                            " where " + "\t tblJobRoom.JobID = tblJobInvoiceRoom.JobID and " + "\t tblJobRoom.ID = tblJobInvoiceRoom.RoomID and " +
                                            "\t tblJobInvoiceRoom.JobID = " + jobID + " and " + "\t tblJobInvoiceRoom.InvoiceID = " + ID + " and " +
                                            "\t tblJobInvoiceRoom.RoomID = " + roomID;

                                        try {
                                            resultSet = DatabaseManager.executeQuery("db_statement", query);

                                            if (resultSet.next()) {
                                                resultSet.getString(1);
                                                float roomPrice = resultSet.getFloat(2);

                                                totalRoomPrice += roomPrice;
                                            }

                                            resultSet.close();
                                        }
                                        catch (Exception ex) {
                                            throw ex;
                                        }
                                    }
                                }
                                
                                Vector<QuickFileInvoiceLine> invoiceLines = new Vector<QuickFileInvoiceLine>();
                                for (int i = 0; i < roomIDs.size(); i++) {
                                    int roomID = roomIDs.elementAt(i).intValue();
                                    
                                    String query = " select tblJobRoom.Name, " + "       tblJobRoom.Price" + " from " + "\t tblJobInvoiceRoom, " + "\t tblJobRoom" + " where " +
                                        "\t tblJobRoom.JobID = tblJobInvoiceRoom.JobID and " + "\t tblJobRoom.ID = tblJobInvoiceRoom.RoomID and " +
                                        "\t tblJobInvoiceRoom.JobID = " + jobID + " and " + "\t tblJobInvoiceRoom.InvoiceID = " + ID + " and " +
                                        "\t tblJobInvoiceRoom.RoomID = " + roomID;
                                    
                                    try {
                                        resultSet = DatabaseManager.executeQuery("db_statement", query);

                                        if (resultSet.next()) {
                                            String roomName = resultSet.getString(1);
                                            float roomPrice = resultSet.getFloat(2);
                                            
                                            if (roomName != null) {
                                                roomName = roomName.trim();
                                            }
                                            else{
                                                roomName = "";
                                            }
                                            
                                            // Each line carries a net amount: the whole net with
                                            // one room, or the room's price share of it rounded to
                                            // 2 places. If the room prices total 0, every line
                                            // keeps the whole net.
                                            float roomAmount = netAmount;
                                            
                                            if (roomIDs.size() > 1) {
                                                if (totalRoomPrice > 0) {
                                                    double roomFactor = roomPrice / totalRoomPrice;
                                                    
                                                    roomAmount = (float) Params.round(netAmount * roomFactor, 2);
                                                }
                                            }
                                            
                                            // Quantity 1 and the row's VAT rate go with each line.
                                            invoiceLines.addElement(new QuickFileInvoiceLine(itemName, roomName, itemNominalCode, 1, roomAmount, vatRate.getAmount()));
                                        }

                                        resultSet.close();
                                    }
                                    catch (Exception ex) {
                                        throw ex;
                                    }
                                }
                                
                                // QuickFile receives the invoice date as yyyy-MM-dd; the ID it
                                // returns is kept in key slot 2 and written to tblJobInvoice.
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                String quickFileInvoiceID = QuickFile.createInvoice(getQuickFileClientID(), invoiceNum, jobReference, dateFormat.format(invoiceDate.getDate().getTime()), invoiceLines, termDays);
                                
                                setKeyValueAt(quickFileInvoiceID, rowId, 2);
                                
                                if (quickFileInvoiceID != null) {
                                    quickFileInvoiceID = "'" + StringManager.SQLStringFormat(quickFileInvoiceID) + "'";
                                }
                                
                                saveStatement = " update tblJobInvoice" + " set " + "    QuickFileInvoiceID = " + quickFileInvoiceID + " where " + "\t JobID = " + jobID +
                                    " and " + "\t ID = " + ID;
                                DatabaseManager.executeUpdate("db_statement", saveStatement);                                
                            }catch (Exception ex) {
                                throw ex;
                            }
                        }

                        // Both connections are committed together for each new row; on failure
                        // both are rolled back and the error is rethrown. The update branch issues
                        // no commit in this method.
                        try {
                            DatabaseManager.commit("db");
                            DatabaseManager.commit("nextID_db2");
                        }catch (Exception ex) {
                            try {
                                DatabaseManager.rollback("db");
                            }catch (Exception ex1) {
                            }
                            
                            try {
                                DatabaseManager.rollback("nextID_db2");
                            }catch (Exception ex1) {
                            }

                            throw ex;
                        }
                    }
                } catch (Exception e) {
                    throw e;
                }
            }
            
            // Cleared only after the loop completes, so a failing save leaves every index listed.
            modifiedRows = new Vector<Integer>();
        }

        /**
         * True when the row's invoice ID exists for this job in tblJobInvoice. A row whose ID is
         * still null, a new unsaved row, returns false without a query.
         */
        private boolean checkDBRow(int rowId) throws Exception {
            boolean DBrecord = false;
            ResultSet resultSet = null;

            if (getKeyValueAt(rowId, 0) != null) {
                int ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();

                try {
                    String query = " select 0" + " from " + "\t tblJobInvoice" + " where " + "\t JobID = " + jobID + " and " + "\t ID = " + ID;
                    resultSet = DatabaseManager.executeQuery("db_statement", query);

                    if (resultSet.next()) {
                        DBrecord = true;
                    }

                    resultSet.close();
                }
                catch (Exception ex) {
                    throw ex;
                }
            }

            return DBrecord;
        }

        /**
         * Next invoice ID within the job, the current maximum plus one; with no invoices max is
         * NULL, getInt returns 0 and the first ID is 1.
         */
        public int getID() throws Exception {
            ResultSet resultSet = null;
            int ID = 0;

            String query = " select MAX(ID)" + " from " + "\t tblJobInvoice" + " where " + "\t JobID = " + jobID;

            try {
                resultSet = DatabaseManager.executeQuery("db_statement", query);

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
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        public int getRowCount() {
            return rows.size();
        }

        public String getColumnName(int column) {
            if (columnNames[column] != null) {
                return columnNames[column];
            } else{
                return "";
            }
        }

        /**
         * Every defined column holds display text, so each reports String.
         */
        public Class getColumnClass(int column) {
            if (column == 0) {
                return String.class;
            } else if (column == 1) {
                return String.class;
            } else if (column == 2) {
                return String.class;
            } else if (column == 3) {
                return String.class;
            } else if (column == 4) {
                return String.class;
            } else if (column == 5) {
                return String.class;
            } else if (column == 6) {
                return String.class;
            } else if (column == 7) {
                return String.class;
            } else if (column == 8) {
                return String.class;
            } else if (column == 9) {
                return String.class;
            } else if (column == 10) {
                return String.class;
            } else if (column == 11) {
                return String.class;
            } else{
                return Object.class;
            }
        }

        /**
         * Number and Amount Paid are never editable; Payment Details always is. The credit note
         * columns need updateable and changeCreditNoteDetails. Every other column is editable when
         * updateable, except that rows already in the database are locked without updateInvoices.
         * That check runs a database query each time the table asks, and a query failure counts as
         * not in the database.
         */
        public boolean isCellEditable(int row, int column) {
            if (column == 0) {
                return false;
            } else if (column == 9) {
                return false;
            } else if (column == 8) {
                return true;
            }
            else if (column == 10 || column == 11) {
                if (!updateable) {
                    return updateable;
                } else{
                    return changeCreditNoteDetails;
                }
            }
            else {
                boolean DBRow = false;
                
                try {
                    DBRow = checkDBRow(row);                        
                }catch (Exception ex) {
                }
                
                if (DBRow && !updateInvoices) {
                    return false;
                } else{
                    return updateable;
                }
            }
        }

        /**
         * Reads key slot 0, 1 or 2 of a row; out-of-range indices throw from Vector.
         */
        public Object getKeyValueAt(int aRow, int aColumn) {
            Vector<Object> key = keys.elementAt(aRow);

            return key.elementAt(aColumn);
        }

        public Object getValueAt(int aRow, int aColumn) {
            Vector<Object> row = rows.elementAt(aRow);

            return row.elementAt(aColumn);
        }

        /**
         * Changes a key without marking the row modified or firing an event.
         */
        public void setKeyValueAt(Object value, int row, int column) {
            Vector<Object> keyRow = keys.elementAt(row);
            keyRow.setElementAt(value, column);
        }

        /**
         * Stores an edited or programmatic value. The row is marked modified before validation, so
         * even a rejected entry flags it. Dates and amounts are parsed and reformatted; an
         * unparseable value shows an error, reopens the editor and is not stored. After storing, a
         * Type change sets Due Date, a Percentage or Amount change recomputes the other, and
         * Amount Paid or Credit Amount changes refresh the header totals.
         */
        public void setValueAt(Object value, int row, int column) {
            if (modifiedRows.indexOf(new Integer(row)) < 0) {
                modifiedRows.addElement(new Integer(row));
            }

            // Columns 1, 7 and 10 are dates; a typed date is reformatted to the display format, so
            // the table always holds normalised text.
            if (column == 1 || column == 7 || column == 10) {
                LightDateField date = new LightDateField();
                date.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

                try {
                    date.setDate((String) value);
                    value = date.getText();
                }
                catch (Exception ex) {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    editCell(row, column);

                    return;
                }
            }

            if (column == 4) {
                LightAmountField invoicePercentage = new LightAmountField();
                invoicePercentage.setAmountFormat(Params.invoicePercentageFormat);

                try {
                    invoicePercentage.setAmount((String) value);
                    value = invoicePercentage.getText();
                }
                catch (Exception ex) {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    editCell(row, column);

                    return;
                }
            }

            if (column == 5 || column == 11) {
                LightAmountField invoiceAmount = new LightAmountField();
                invoiceAmount.setAmountFormat(Params.amountFormat);

                try {
                    invoiceAmount.setAmount((String) value);
                    value = invoiceAmount.getText();
                }
                catch (Exception ex) {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    editCell(row, column);

                    return;
                }
            }

            if (column == 6) {
                LightAmountField vatRate = new LightAmountField();
                vatRate.setAmountFormat(Params.percentageFormat);

                try {
                    vatRate.setAmount((String) value);
                    value = vatRate.getText();
                }
                catch (Exception ex) {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    editCell(row, column);

                    return;
                }
            }

            Vector<Object> dataRow = rows.elementAt(row);
            dataRow.setElementAt(value, column);
            fireTableCellUpdated(row, column);

            if (column == 3) {
                LightDateField dueDate = new LightDateField();
                dueDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

                // Types other than Balance and Full Payment are due on the invoice date; those two
                // are due on the host's fitting date for the first room in key slot 1. The due
                // date is set through setValueAt, so it is parsed and formatted the same way.
                if (!value.equals("Balance") && !value.equals("Full Payment")) {
                    try {
                        dueDate.setDate((String) getValueAt(row, 1));
                    } catch (Exception ex) {
                    }

                    setValueAt(dueDate.getText(), row, 7);
                } else{
                    // Needs at least one room ID; add() always sets one before the Type editor
                    // opens.
                    Vector<Integer> roomIDs = (Vector<Integer>) getKeyValueAt(row, 1);
                    int roomID = roomIDs.elementAt(0).intValue();
                    
                    try {
                        Date dueDt = getFittingDate(roomID);

                        try {
                            dueDate.setDate(dueDt);
                        } catch (Exception ex) {
                        }

                        setValueAt(dueDate.getText(), row, 7);
                    }catch (Exception ex) {
                        JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }

            // Percentage drives amount: amount = total room price x percentage / 100, so rooms
            // priced 1500 and 500 at 25 percent give 2000 x 25 / 100 = 500.00. The amount is
            // stored through setValueAt with the guard set, so the amount branch does not
            // recompute the percentage.
            if (column == 4 && !calcultating) {
                calcultating = true;

                float totalRoomPrice = 0;
                Vector<Integer> roomIDs = (Vector<Integer>) getKeyValueAt(row, 1);

                for (int i = 0; i < roomIDs.size(); i++) {
                    int roomID = roomIDs.elementAt(i).intValue();
                    
                    try {
                        float roomPrice = getRoomPrice(roomID);
                        totalRoomPrice += roomPrice;
                    }catch (Exception ex) {
                        JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }

                LightAmountField invoicePercentage = new LightAmountField();
                invoicePercentage.setAmountFormat(Params.invoicePercentageFormat);

                try {
                    invoicePercentage.setAmount((String) getValueAt(row, 4));
                } catch (Exception ex) {
                }

                LightAmountField invoiceAmount = new LightAmountField();
                invoiceAmount.setAmountFormat(Params.amountFormat);

                try {
                    invoiceAmount.setAmount(totalRoomPrice * invoicePercentage.getAmount() / 100);
                } catch (Exception ex) {
                }

                setValueAt(invoiceAmount.getText(), row, 5);

                try {
                    setTotalPaid();
                } catch (Exception ex) {
                }
                
                calcultating = false;
            }

            // Amount drives percentage: percentage = amount / total room price x 100, so 500.00
            // over rooms totalling 2000 gives 25. The guard keeps the percentage branch from
            // running in turn.
            if (column == 5 && !calcultating) {
                calcultating = true;
                
                float totalRoomPrice = 0;
                Vector<Integer> roomIDs = (Vector<Integer>) getKeyValueAt(row, 1);

                for (int i = 0; i < roomIDs.size(); i++) {
                    int roomID = roomIDs.elementAt(i).intValue();
                    
                    try {
                        float roomPrice = getRoomPrice(roomID);
                        totalRoomPrice += roomPrice;
                    }catch (Exception ex) {
                        JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }

                LightAmountField invoiceAmount = new LightAmountField();
                invoiceAmount.setAmountFormat(Params.amountFormat);

                try {
                    invoiceAmount.setAmount((String) getValueAt(row, 5));
                } catch (Exception ex) {
                }

                LightAmountField invoicePercentage = new LightAmountField();
                invoicePercentage.setAmountFormat(Params.invoicePercentageFormat);

                try {
                    invoicePercentage.setAmount((invoiceAmount.getAmount() / totalRoomPrice) * 100);
                } catch (Exception ex) {
                }

                setValueAt(invoicePercentage.getText(), row, 4);

                try {
                    setTotalPaid();
                } catch (Exception ex) {
                }
                
                calcultating = false;
            }

            // Amount Paid changes, such as those from setPaymentDetails, refresh the header total.
            if (column == 9) {
                totalPaidAmount.setAmount(getTotalPaidAmount());
            }


            if (column == 11) {
                totalCreditNoteAmount.setAmount(getTotalCreditNoteAmount());
            }
        }

        /**
         * True while any row is waiting to be saved.
         */
        public boolean modified() {
            if (modifiedRows.isEmpty()) {
                return false;
            } else{
                return true;
            }
        }
        
        /**
         * Rebuilds a row's payment text and Amount Paid from tblJobInvoicePayment. Payments are
         * listed oldest first as date, tab, amount, and summed through the formatting field:
         * payments of 100.00 and 250.50 give 350.50. The row needs a saved invoice ID in key slot
         * 0.
         */
        public void setPaymentDetails(int rowId) throws Exception {
            int invoiceID = ((Integer) getKeyValueAt(rowId, 0)).intValue();

            LightDateField paidDate = new LightDateField();
            paidDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

            LightAmountField paidAmount = new LightAmountField();
            paidAmount.setAmountFormat(Params.amountFormat);

            LightAmountField totalPaidAmnt = new LightAmountField();
            totalPaidAmnt.setAmountFormat(Params.amountFormat);

            String paymentDetails = "";
            String query2 = " select PaidDate, " + "       PaidAmount" + " from " + "\t tblJobInvoicePayment" + " where " + "\t JobID = " + jobID + " and " + "\t InvoiceID = " + invoiceID + " order by PaidDate";

            try {
                ResultSet resultSet2 = DatabaseManager.executeQuery("db_statement2", query2);

                while (resultSet2.next()) {
                    paidDate.setDate(resultSet2.getDate(1));
                    paidAmount.setAmount(resultSet2.getFloat(2));
                    totalPaidAmnt.setAmount(totalPaidAmnt.getAmount() + paidAmount.getAmount());
                    
                    if (!paymentDetails.equals("")) {
                        paymentDetails += "\n";
                    }

                    paymentDetails += paidDate.getText() + "\t" + paidAmount.getText();
                }

                resultSet2.close();
            }
            catch (Exception ex) {
                throw ex;
            }

            // Both values go through setValueAt, which marks the row modified and updates the paid
            // total in the header.
            setValueAt(paymentDetails, rowId, 8);
            setValueAt(totalPaidAmnt.getText(), rowId, 9);
        }

        /**
         * Parses each row's Amount text back into a number and adds them up.
         */
        public float getTotalInvoiceAmount() {
            float totalInvoiceAmount = 0;

            LightAmountField invoiceAmount = new LightAmountField();
            invoiceAmount.setAmountFormat(Params.amountFormat);

            for (int row = 0; row < rows.size(); row++) {
                try {
                    invoiceAmount.setAmount((String) getValueAt(row, 5));
                } catch (Exception ex) {
                }

                totalInvoiceAmount += invoiceAmount.getAmount();
            }

            return totalInvoiceAmount;
        }
        
        public float getTotalNetAmount() {
            float totalNetAmount = 0;

            LightAmountField invoiceAmount = new LightAmountField();
            invoiceAmount.setAmountFormat(Params.amountFormat);
            LightAmountField vatRate = new LightAmountField();
            vatRate.setAmountFormat(Params.percentageFormat);

            for (int row = 0; row < rows.size(); row++) {
                try {
                    invoiceAmount.setAmount((String) getValueAt(row, 5));
                } catch (Exception ex) {
                }
                
                try {
                    vatRate.setAmount((String) getValueAt(row, 6));
                } catch (Exception ex) {
                }
                
                // Same net formula as save: 1200.00 at a 20 percent rate counts as 1000.00.
                float netAmount = Params.round((100f / (100f + vatRate.getAmount())) * invoiceAmount.getAmount(), 2);
            
                totalNetAmount += netAmount;
            }

            return totalNetAmount;
        }        

        /**
         * Query on "db_statement2", ordered by date so the first row is the earliest payment
         * across all of the job's invoices.
         */
        public Date getFirstInvoicePaidDate() throws Exception {
            Date firstPaidDate = null;

            String query2 = " select PaidDate" + " from " + "\t tblJobInvoicePayment" + " where " + "\t JobID = " + jobID + " order by PaidDate";

            try {
                ResultSet resultSet2 = DatabaseManager.executeQuery("db_statement2", query2);

                if (resultSet2.next()) {
                    firstPaidDate = resultSet2.getDate(1);
                }

                resultSet2.close();
            }
            catch (Exception ex) {
                throw ex;
            }

            return firstPaidDate;
        }

        /**
         * Adds up the Amount Paid text of every row.
         */
        public float getTotalPaidAmount() {
            float totalPaidAmnt = 0;

            LightAmountField paidAmount = new LightAmountField();
            paidAmount.setAmountFormat(Params.amountFormat);

            for (int row = 0; row < rows.size(); row++) {
                try {
                    paidAmount.setAmount((String) getValueAt(row, 9));
                } catch (Exception ex) {
                }

                totalPaidAmnt += paidAmount.getAmount();
            }

            return totalPaidAmnt;
        }

        /**
         * Adds up the Credit Amount text of every row.
         */
        public float getTotalCreditNoteAmount() {
            float totalCreditNoteAmnt = 0;

            LightAmountField creditNoteAmount = new LightAmountField();
            creditNoteAmount.setAmountFormat(Params.amountFormat);

            for (int row = 0; row < rows.size(); row++) {
                try {
                    creditNoteAmount.setAmount((String) getValueAt(row, 11));
                } catch (Exception ex) {
                }

                totalCreditNoteAmnt += creditNoteAmount.getAmount();
            }

            return totalCreditNoteAmnt;
        }
    }

}

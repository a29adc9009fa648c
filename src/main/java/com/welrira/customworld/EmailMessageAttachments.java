/*
 * Shows a two-column table of email attachments, file name and size, inside a left-aligned panel.
 * Rows come either from a database query keyed by email ID or from local File objects added
 * directly. The inner model keeps two parallel vectors, one of display rows and one of the File
 * behind each row, and every add, load, clear and delete changes both at the same index. Header
 * clicks flip the sort state and rerun the stored query. A double-click or Enter opens that row's
 * file with the desktop's default application.
 */
package com.welrira.customworld;

import com.welrira.utils.FileManager;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.sql.ResultSet;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class EmailMessageAttachments extends JPanel {
	private EmailMessageAttachmentsModel emailMessageAttachmentsModel = new EmailMessageAttachmentsModel();
	private JTable emailMessageAttachmentsTable = new JTable(emailMessageAttachmentsModel);
	private JScrollPane emailMessageAttachmentsTableScrollPane = new JScrollPane(emailMessageAttachmentsTable);
	/**
	 * Model column index and SQL direction ("asc" or "desc"). Only column 0 changes the SQL, since
	 * find() appends an order clause just for it; sorting by Size reruns the query with no
	 * ordering.
	 */
	private int sortColumn = 0;
	private String sortDirection = "asc";
        /**
         * Base SQL without an order clause, set by find(long); while it is null, header clicks
         * reload nothing.
         */
        private String query;
        /**
         * Last non-negative selection index; a cleared selection (min index -1) leaves it
         * unchanged.
         */
        private int selectedRow = 0;
        /**
         * Value of selectedRow before the latest selection change, which the Enter handler uses.
         */
        private int previousSelectedRow = 0;

	EmailMessageAttachments() {
		resultsTable();

		setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		add(emailMessageAttachmentsTableScrollPane);
	}

	private void resultsTable() {
		// Width 560 matches the two preferred column widths, 480 + 80.
		emailMessageAttachmentsTable.setPreferredScrollableViewportSize(new Dimension(560, 60));
		setColumnSizes();
		setColumnCells();
		emailMessageAttachmentsTable.setShowHorizontalLines(false);
		JTableHeader th = emailMessageAttachmentsTable.getTableHeader();
		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = emailMessageAttachmentsTable.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = emailMessageAttachmentsTable.convertColumnIndexToModel(viewColumn);
				// getColumnIndexAtX gives -1 for a click past the last column. Example: with
				// Filename sorted "asc", clicking it again gives "desc" and a third click gives
				// "asc"; clicking Size instead resets to "asc" with sortColumn 1.
				if (e.getClickCount() == 1 && column != -1) {
					if (column == sortColumn) {
						if (sortDirection.equals("asc"))
							sortDirection = "desc";
						else
							sortDirection = "asc";
					} else {
						sortDirection = "asc";
					}
					sortColumn = column;
					find();
				}
			}
		});

        emailMessageAttachmentsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (selectedRow < 0)
                    previousSelectedRow = 0;
                else
                    previousSelectedRow = selectedRow;

                // The first selected index; with a multi-row selection only the lowest row is
                // tracked.
                int row = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
                if (row >= 0)
                    selectedRow = row;
            }
        });

		emailMessageAttachmentsTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// The first click of a double-click has already moved the selection, so
				// selectedRow names the clicked row.
				if (e.getClickCount() == 2) {
					try {
						openFile(selectedRow);
					}
					catch (Exception ex) {
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});

		emailMessageAttachmentsTable.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent ke) {
				// Any failure from opening the file, such as a missing file or no associated
				// application, is shown as an error dialog with the exception's message.
				if (ke.getKeyChar() == '\n') {
					try {
						// Enter has already moved the selection to the next row
						openFile(previousSelectedRow);
					}
					catch (Exception ex) {
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
	}

	private void setColumnSizes() {
		TableColumn column = null;
		// Called after every full table change, because JTable handles a null change event as a
		// structure change and rebuilds its columns with default widths and renderers.
		column = emailMessageAttachmentsTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(480);
		column = emailMessageAttachmentsTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(80);
	}

	private void setColumnCells() {
		// Only the shared default header renderer gets the tooltip and centring, so both headers
		// show the same tooltip.
		TableCellRenderer headerRenderer = emailMessageAttachmentsTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Email attachment details");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}

		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();

		// Each column gets its own renderer so each can carry a distinct tooltip and alignment:
		// names left, sizes right.
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Attachment filename");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		emailMessageAttachmentsTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Attachment file size");
		renderer.setHorizontalAlignment(JLabel.RIGHT);
		emailMessageAttachmentsTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
	}

	private void scrollRowToVisible(int row) {
		JViewport viewport = emailMessageAttachmentsTableScrollPane.getViewport();
		// The cell rectangle includes spacing, and placing its top-left corner at the viewport
		// origin brings the row to the top of the visible area.
		Rectangle rect = emailMessageAttachmentsTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
        Params.frame.repaint();
	}

	private void openFile(int rowId) throws Exception {
		// Highlights the row being opened. On an empty model the key lookup below throws an index
		// exception, which the callers show in a dialog.
		if (emailMessageAttachmentsModel.getRowCount() > 0) {
			emailMessageAttachmentsTable.clearSelection();
			emailMessageAttachmentsTable.addRowSelectionInterval(rowId, rowId);
		}
        File attachmentFile = emailMessageAttachmentsModel.getKeyValueAt(rowId);
        try {
        	Desktop.getDesktop().open(attachmentFile);
        }
        catch (Exception e) {
            throw e;
        }
	}

	public void init() {
	}

	/**
	 * Clearing fires a full table change, so the column settings are reapplied afterwards.
	 */
	public void clear() {
		emailMessageAttachmentsModel.clear();
		setColumnSizes();
		setColumnCells();
	}

	public void find(long emailID) {
		// emailID is a long, so only digits are concatenated into the SQL.
		query = " select Filename from "
                + "  tblEmailAttachment"
                + " where "
                + " EmailID = " + emailID;
		find();
	}

	private void find() {
		if (query == null || query.equals(""))
			return;

		String queryString = query;
		// Example: with sortColumn 0 and "desc", the text ends with " order by Filename desc".
		if (sortColumn == 0)
			queryString += " order by Filename " + sortDirection;

		try {
			emailMessageAttachmentsModel.executeQuery(queryString);
			setColumnSizes();
			setColumnCells();
		}
		catch (Exception e) {
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		// The full table change cleared the selection, so the first row is selected again.
		if (emailMessageAttachmentsModel.getRowCount() > 0)
			emailMessageAttachmentsTable.addRowSelectionInterval(0, 0);
	}

	public void addAttachments(File[] attachmentFiles) {
		int rowId;
		for (int i = 0; i < attachmentFiles.length; i++) {
			// Each file is appended at the end: with 2 rows already present, the next file becomes
			// row 2.
			rowId = emailMessageAttachmentsModel.getRowCount();
			emailMessageAttachmentsModel.addRow(rowId);
			setColumnSizes();
			setColumnCells();
			// Selection is replaced with row 0 once the loop ends.
			emailMessageAttachmentsTable.addRowSelectionInterval(rowId, rowId);

			File file = attachmentFiles[i];
			String size = FileManager.getSize(file);

			// setValueAt fires no model event; the values become visible when the table next
			// repaints.
			emailMessageAttachmentsModel.setValueAt(file.getName(), rowId, 0);
			emailMessageAttachmentsModel.setValueAt(size, rowId, 1);
			emailMessageAttachmentsModel.setKeyValueAt(file, rowId);
		}
		if (emailMessageAttachmentsModel.getRowCount() > 0) {
			emailMessageAttachmentsTable.clearSelection();
			emailMessageAttachmentsTable.addRowSelectionInterval(0, 0);
		}
	}

	/**
	 * Same steps as the array version, reading files from a Vector.
	 */
	public void addAttachments(Vector<File> attachmentFiles) {
		int rowId;
		for (int i = 0; i < attachmentFiles.size(); i++) {
			rowId = emailMessageAttachmentsModel.getRowCount();
			emailMessageAttachmentsModel.addRow(rowId);
			setColumnSizes();
			setColumnCells();
			emailMessageAttachmentsTable.addRowSelectionInterval(rowId, rowId);

			File file = attachmentFiles.elementAt(i);
			String size = FileManager.getSize(file);

			emailMessageAttachmentsModel.setValueAt(file.getName(), rowId, 0);
			emailMessageAttachmentsModel.setValueAt(size, rowId, 1);
			emailMessageAttachmentsModel.setKeyValueAt(file, rowId);
		}
		if (emailMessageAttachmentsModel.getRowCount() > 0) {
			emailMessageAttachmentsTable.clearSelection();
			emailMessageAttachmentsTable.addRowSelectionInterval(0, 0);
		}
	}

	public void delete() throws Exception {
		int rowId = 0;
		if (emailMessageAttachmentsTable.getSelectedRowCount() > 0) {
			rowId = emailMessageAttachmentsTable.getSelectedRow();
			int[] selectRows = emailMessageAttachmentsTable.getSelectedRows();
			// Rows are removed from the highest selected index down, so each deletion cannot shift
			// a lower row still waiting to be removed. Example: selected rows [1, 3] delete 3,
			// then 1. The index array is captured first, so selection changes inside the loop do
			// not affect it.
			for (int i = emailMessageAttachmentsTable.getSelectedRowCount() - 1; i >= 0; i--) {
				rowId = selectRows[i];
				try {
					emailMessageAttachmentsModel.deleteRow(rowId);
				}
				catch (Exception ex) {
					throw ex;
				}
				// After each removal the row just above it is selected, or row 0 when row 0 was
				// removed.
				if (emailMessageAttachmentsModel.getRowCount() > 0) {
					emailMessageAttachmentsTable.clearSelection();
					if (rowId == 0)
						emailMessageAttachmentsTable.addRowSelectionInterval(0, 0);
					else
						emailMessageAttachmentsTable.addRowSelectionInterval(rowId - 1, rowId - 1);
				}
			}
		}
		else
			throw new Exception("No Row Selected");
	}

    public Vector<File> getAttachments() {
        // File objects for every row in display order; rows loaded from the database hold Files
        // built from the stored filenames.
        return emailMessageAttachmentsModel.getAttachments();
    }

	public void addKeyListener(KeyListener l) {
		emailMessageAttachmentsTable.addKeyListener(l);
	}

	/**
	 * Read-only model. rows.elementAt(i) and keys.elementAt(i) always describe the same
	 * attachment.
	 */
	class EmailMessageAttachmentsModel extends AbstractTableModel {
		ResultSet resultSet;
		String[] columnNames = {"Filename", "Size"};
		Vector <Vector<Object>> rows = new Vector <Vector<Object>>();
        Vector <File> keys = new Vector<File>();

		public EmailMessageAttachmentsModel() {
		}

		public void executeQuery(String queryString) throws Exception {
			try {
				resultSet = DatabaseManager.executeQuery("db_statement", queryString);
				Vector<Object> newRow;
				rows = new Vector <Vector<Object>>();
				keys = new Vector <File>();

				while(resultSet.next()) {
					// A null filename skips trim and reaches new File(null), which throws
					// NullPointerException and ends the load by propagating to find().
					String filename = resultSet.getString(1);
					if (filename != null)
                        filename = filename.trim();
                    File file = new File(filename);
                    String size = FileManager.getSize(file);
                    newRow = new Vector<Object>();
					// Only the last path component is displayed; the full path stays in keys for
					// opening.
					newRow.addElement(file.getName());
					newRow.addElement(size);
					rows.addElement(newRow);
					keys.addElement(file);
				}
				resultSet.close();
				try {
					fireTableChanged(null);
				}
				catch (Exception ex) {
				}
			}
			catch(Exception ex) {
				throw ex;
			}
		}

		public void clear() {
			rows = new Vector <Vector<Object>>();
			keys = new Vector <File>();
			try {
				fireTableChanged(null);
			}
			catch (Exception ex) {
			}
		}

		/**
		 * rowId may be 0 through the current row count. Both cells and the key start as null until
		 * the caller fills them.
		 */
		public void addRow(int rowId) {
			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);
			newRow.addElement(null);
			rows.insertElementAt(newRow, rowId);
			keys.insertElementAt(null, rowId);
			try {
				fireTableChanged(null);
			}
			catch (Exception e) {}
		}

		public void deleteRow(int rowId) throws Exception {
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			// A narrow rows-deleted event keeps JTable's columns, so delete() need not reapply
			// widths or renderers.
			fireTableRowsDeleted(rowId, rowId);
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
			}
			else {
				return "";
			}
		}

		public Class getColumnClass(int column) {
			if (column == 0)
				return String.class;
			if (column == 1)
				return String.class;
			return Object.class;
		}

		public boolean isCellEditable(int row, int column) {
			return false;
		}

		public File getKeyValueAt(int aRow) {
			return keys.elementAt(aRow);
		}

		public Object getValueAt(int aRow, int aColumn) {
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		public void setKeyValueAt(File value, int row) {
			keys.setElementAt(value, row);
		}

		public void setValueAt(Object value, int row, int column) {
			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
		}

        public Vector<File> getAttachments() {
            return keys;
        }
	}
}

/*
 * Shows, in a dialog, the change history of one job: the date-time, the user and the description
 * of each change, loaded from the database 50 rows at a time. The constructor builds and shows the
 * dialog, and find(long) sets the job and loads the first page. The inner table model re-runs its
 * query for every page and skips forward to the wanted rows, then updates the outer table,
 * navigation buttons and record label. Clicking a header changes the shared sort fields and
 * reloads from the first page.
 */
package com.welrira.customworld;

import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.ResultSet;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class JobAuditTrail {
	private Object parent;
	private JFrame parentFrame;
	private long jobID;
	private EscapeDialog dialog;

	private JobAuditTrailModel jobAuditTrailModel = new JobAuditTrailModel();
	private JTable jobAuditTrailTable = new JTable(jobAuditTrailModel);

	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel = new JLabel();
	/**
	 * Model index of the column the query sorts on; executeQuery only adds an order by for 0 or 1,
	 * so sorting on column 2 leaves the database order.
	 */
	private int sortColumn = 0;
	/**
	 * Starts as "desc" with column 0, so the first click on the date-time header switches it to
	 * ascending.
	 */
	private String sortDirection = "desc";

	private JButton okay;

	//Initialise
	JobAuditTrail(Object parent, JFrame parentFrame) {
		this.parent = parent;
		this.parentFrame = parentFrame;

		//Build and show the dialog
		createDialog();
	}

	/**
	 * Lays out the results table, the navigation row and an Ok button on the east side, then
	 * places the dialog over the centre of the parent frame.
	 */
	private void createDialog() {
		dialog = new EscapeDialog(parentFrame, "History of Changes", false);

		dialog.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
			}
		});

		JScrollPane resultsPane = resultsTable();
		JPanel navigationPanel = setupNavigationPanel();

		// init is empty, so this call has no effect on the layout.
		init();

		Box workBox = Box.createVerticalBox();
		Box resultsBox = Box.createHorizontalBox();
		Box navigationBox = Box.createHorizontalBox();

		resultsBox.add(resultsPane);
		navigationBox.add(navigationPanel);

		workBox.add(resultsBox);
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(navigationBox);

		JPanel workPanel = new JPanel();
		workPanel.add(workBox);
		workPanel.setBorder(new EmptyBorder(0, 10, 0, 10));

		okay = new JButton("Ok");
		okay.setMnemonic('O');
		okay.setPreferredSize(new Dimension(65, 25));

		okay.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only disposes the dialog; the table model and its rows go with it.
				dialog.dispose();
			}
		});

		JPanel okPanel = new JPanel();
		okPanel.setLayout(new BorderLayout());
		okPanel.add(okay, BorderLayout.NORTH);
		okPanel.setBorder(new EmptyBorder(5, 10, 0, 10));

		dialog.getContentPane().add(workPanel, "Center");
		dialog.getContentPane().add(okPanel, "East");

		dialog.pack();

		// Centres the dialog on the frame, for example an 800x600 frame and a 400x300 dialog move
		// the frame's corner by 200 and 150.
		Point point = parentFrame.getLocation();
		int frameHeight = parentFrame.getHeight();
		int frameWidth = parentFrame.getWidth();
		int dialogHeight = dialog.getHeight();
		int dialogWidth = dialog.getWidth();
		int translateX = (frameWidth/2) - (dialogWidth/2);
		int translateY = (frameHeight/2) - (dialogHeight/2);
		point.translate(translateX,translateY);
		dialog.setLocation(point);

		dialog.setVisible(true);
	}

	/**
	 * Wraps the table in a scroll pane, applies widths and renderers, doubles the row height for
	 * two-line descriptions and installs the header click that re-sorts.
	 */
	private JScrollPane resultsTable() {
		JScrollPane scrollpane = new JScrollPane(jobAuditTrailTable);

		jobAuditTrailTable.setPreferredScrollableViewportSize(new Dimension(700,350));

		setColumnSizes();
		setColumnCells();

		jobAuditTrailTable.setShowHorizontalLines(false);
		jobAuditTrailTable.setRowHeight(jobAuditTrailTable.getRowHeight()*2);

		JTableHeader th = jobAuditTrailTable.getTableHeader();
		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = jobAuditTrailTable.getColumnModel();
				// The click's x position is mapped to a view column and then to a model column, so
				// sorting still follows the right column if the user has dragged columns around.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = jobAuditTrailTable.convertColumnIndexToModel(viewColumn);
				// Clicking outside any header gives -1 and is ignored.
				if (e.getClickCount() == 1 && column != -1) {
					// A second click on the same column flips asc and desc; a click on a new
					// column always starts ascending.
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

					// A new sort reloads from the first page, because the query is rebuilt and the
					// paging counters are reset.
					find();
				}
			}
		});

		return scrollpane;
	}

	/**
	 * Builds the label and the back and forward buttons; both buttons start disabled and find()
	 * decides which to enable.
	 */
	private JPanel setupNavigationPanel() {
		//JButton controls
		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);

		//Specify the tool tip text
		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");

		navigateBack.setPreferredSize(new Dimension(22,22));
		navigateForward.setPreferredSize(new Dimension(22,22));

		//Disable buttons
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);

		//Set label font
		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);

		//Respond to clicks
		navigateBack.addActionListener(new ActionListener() {
			// After moving back, the back button stays enabled unless the new page starts at row
			// 1, and forward stays enabled unless the model has reached the end.
			public void actionPerformed(ActionEvent ae) {
				//Display previous group of records
				try {
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					jobAuditTrailModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());

					// The model signals a full table change, which makes JTable rebuild its
					// columns and drop widths and renderers, so both are set again before the
					// first row is selected.
					setColumnSizes();
					setColumnCells();
					jobAuditTrailTable.addRowSelectionInterval(0,0);
					jobAuditTrailTable.requestFocus();

					//Check if first
					if (jobAuditTrailModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}

					if (jobAuditTrailModel.getEndOfRecords()) {
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}

				} catch (Exception e) {
					// Any failure in the query or in selecting a row on an empty page is shown as
					// an error message.
					JOptionPane.showMessageDialog(parentFrame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		navigateForward.addActionListener(new ActionListener() {
			// Mirrors the back button: loads the next page, then sets both buttons from the
			// model's first-row and end flags.
			public void actionPerformed(ActionEvent ae) {
				//Display next group of records
				try {
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					jobAuditTrailModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());

					setColumnSizes();
					setColumnCells();
					jobAuditTrailTable.addRowSelectionInterval(0,0);
					jobAuditTrailTable.requestFocus();

					//Check if first
					if (jobAuditTrailModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}

					if (jobAuditTrailModel.getEndOfRecords()) {
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}

				} catch (Exception e) {
					JOptionPane.showMessageDialog(parentFrame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		//Create panel for navigation
		JPanel navLabelPanel = new JPanel();
		navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		navLabelPanel.add(navigateLabel);

		JPanel navButtonPanel = new JPanel();
		navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,0,0));
		navButtonPanel.add(navigateBack);
		navButtonPanel.add(navigateForward);

		JPanel navPanel = new JPanel();
		// Two equal columns put the record label on the left and the buttons on the right.
		navPanel.setLayout(new GridLayout(0,2,0,0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return navPanel;
	}


	/**
	 * Preferred widths total 700, matching the viewport width set in resultsTable.
	 */
	private void setColumnSizes() {
		TableColumn column = null;

		//Set widths
		column = jobAuditTrailTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(120);
		column = jobAuditTrailTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(100);
		column = jobAuditTrailTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(480);
	}

	/**
	 * Called after every reload, since rebuilt columns lose their renderers and editor.
	 */
	private void setColumnCells() {
		//Set column headers
		TableCellRenderer headerRenderer = jobAuditTrailTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("History of Changes");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}

		MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer();
		MultiLineCellEditor editor = null;
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();

		//Set tooltip and renderer
		renderer.setToolTipText("Date-time of change");
		renderer.setHorizontalAlignment(JLabel.CENTER);
		jobAuditTrailTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

		//Set tooltip and renderer
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("User who made the change(s)");
		renderer.setHorizontalAlignment(JLabel.CENTER);
		jobAuditTrailTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

		//Set tooltip and renderer
		multiLineRenderer = new MultiLineCellRenderer(false,false);
		multiLineRenderer.setToolTipText("Change(s) made");
		jobAuditTrailTable.getColumnModel().getColumn(2).setCellRenderer(multiLineRenderer);

		//Set editor
		editor = new MultiLineCellEditor(Params.frame,"Change(s) Made",false,true);
		jobAuditTrailTable.getColumnModel().getColumn(2).setCellEditor(editor);
	}

	public void init() {
	}

	/**
	 * Empties the table and hides all navigation controls.
	 */
	public void clear() {
		jobAuditTrailModel.clear();

		setColumnSizes();
		setColumnCells();

		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	public void find(long jobID) {
		this.jobID = jobID;
		find();
	}

	/**
	 * Runs the query with wait cursors on the frame, dialog and header, then shows or hides
	 * navigation depending on whether any rows came back.
	 */
	private void find() {
		parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		jobAuditTrailTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// A failed query is reported here and the code continues, so the empty-result branch below
		// hides the navigation.
		try {
			jobAuditTrailModel.executeQuery();
		} catch(Exception e) {
			JOptionPane.showMessageDialog(parentFrame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		}

		setColumnSizes();
		setColumnCells();

		// No rows: the table is cleared and the message goes to the application status line
		// instead of a dialog.
		if (jobAuditTrailModel.getRowCount() < 1) {
			jobAuditTrailModel.clear();
			jobAuditTrailModel.clear();
			setColumnSizes();
			setColumnCells();

			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);

			Params.navigation.setStatus("No matching entries found");
		} else {
			jobAuditTrailTable.addRowSelectionInterval(0,0);
			jobAuditTrailTable.requestFocus();

			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);

			// The first page always starts at row 1, so back is disabled; forward is only enabled
			// when more rows remain.
			navigateBack.setEnabled(false);

			if (jobAuditTrailModel.getEndOfRecords() == false) {
				navigateForward.setEnabled(true);
			}
		}

		parentFrame.setCursor(Cursor.getDefaultCursor());
		dialog.setCursor(Cursor.getDefaultCursor());
		jobAuditTrailTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
		// Re-packing fits the dialog to the table after column changes.
		dialog.pack();
	}

	/**
	 * Holds one page of audit rows in rows, with the matching database IDs in the parallel keys
	 * vector at the same indexes. Paging uses 1-based row numbers, firstRecordSetRow and
	 * lastRecordSetRow, of the page on show.
	 */
	class JobAuditTrailModel extends AbstractTableModel {
		String query;
		String countQuery;
		ResultSet resultSet;
		String[] columnNames = {"Date-time","User","Details"};
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Integer> keys = new Vector<Integer>();
		boolean endOfRecords = false;
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		int numRecords = 0;
		int numCurrentSetRows = 0;
		/**
		 * Page size; previousRecordSet relies on it to step back one full page.
		 */
		int numRecordSetRows = 50;

		public JobAuditTrailModel() {
		}

		/**
		 * Rebuilds both queries for the current jobID and sort, fetches the total count, resets
		 * paging to before row 1 and loads the first page.
		 */
		public void executeQuery() throws Exception {
			query =	" select tblJobAuditTrail.ID," +
					"	     tblJobAuditTrail.ChangeDateTime," +
					"	     tblUser.UserName," +
					"	     tblJobAuditTrail.ChangeDescription" +
					" from   tblJobAuditTrail" +
					" left join tblUser on" +
					"     tblUser.UserID = tblJobAuditTrail.ChangedByUserID" +
					" where  tblJobAuditTrail.JobID = " + jobID;

			countQuery =	" select count(*)" +
							" from   tblJobAuditTrail" +
							" left join tblUser on" +
							"     tblUser.UserID = tblJobAuditTrail.ChangedByUserID" +
							" where  tblJobAuditTrail.JobID = " + jobID;

			if (sortColumn == 0) {
				query = query + " order by tblJobAuditTrail.ChangeDateTime " + sortDirection;
			}
			if (sortColumn == 1) {
				query = query + " order by tblUser.UserName " + sortDirection;
			}

			try {
				// A count failure is shown but does not stop the page load; the total in the label
				// then keeps its previous value.
				getNumRecords();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
			}

			// lastRecordSetRow of 0 makes nextRecordSet skip nothing, so loading starts at row 1.
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;

			try {
				nextRecordSet();
			} catch (Exception e) {
				throw e;
			}
		}

		/**
		 * Stores the count(*) result in numRecords, which the label shows as the total.
		 */
		public void getNumRecords() throws Exception {
			//Get total record count
			try {
				resultSet = DatabaseManager.executeQuery("db_statement", countQuery);
				if (resultSet.next()) {
					numRecords = resultSet.getInt(1);
				}
				resultSet.close();
			} catch (Exception ex) {
				throw ex;
			}
		}

		/**
		 * Re-runs the full query and calls next once for each row already shown, so the cursor
		 * sits on the row after the current page. Example: with rows 1 to 50 shown, the loop runs
		 * 50 times, firstRecordSetRow ends at 51 and the load brings rows 51 to 100.
		 */
		public void nextRecordSet() throws Exception {
			if (endOfRecords == true) return;

			//Clear all rows
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Integer>();

			//Execute new query and get results
			try {
				resultSet = DatabaseManager.executeQuery("db_statement", query);
			} catch (Exception ex) {
				throw ex;
			}

			//Skip to first record in next recordset
			if (lastRecordSetRow > 0) {
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow) {
					resultSet.next();
					firstRecordSetRow = firstRecordSetRow + 1;
				}
			}

			//Load recordset
			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}

			resultSet.close();
		}

		/**
		 * Re-runs the query and skips to the start of the previous page, computed from the current
		 * last row minus this page's size and one full page.
		 */
		public void previousRecordSet() throws Exception {
			if (firstRecordSetRow == 1) return;

			//Clear all rows
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Integer>();

			//Execute new query and get results
			try {
				resultSet = DatabaseManager.executeQuery("db_statement", query);
			} catch (Exception ex) {
				throw ex;
			}

			//Skip to first record in previous recordset
			if (firstRecordSetRow > 1) {
				//Reset end flag
				endOfRecords = false;

				//Seek to beginning
				firstRecordSetRow = 1;
				// Example: showing 101 to 120 gives 120 - (20 + 50) = 50 rows skipped, so
				// firstRecordSetRow becomes 51 and rows 51 to 100 load. Showing 51 to 100 gives 0,
				// so nothing is skipped and row 1 is next.
				while (firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) {
					resultSet.next();
					firstRecordSetRow = firstRecordSetRow + 1;
				}
				// lastRecordSetRow is set back to the row before the new page, because
				// loadRecordSet adds one to it for each row it loads.
				lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
			}

			//Load results
			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}

			resultSet.close();
		}

		/**
		 * Reads up to 50 rows from the open cursor into rows and keys, formats the date with the
		 * application's display settings, trims the text fields and sets the end flag.
		 */
		private void loadRecordSet() throws Exception {
			//Setup date-time field to format dates for display
			LightDateTimeField changeDateTime = new LightDateTimeField();
			changeDateTime.setDisplayFormat(Params.dateTimeFormat,Params.dateDelimiter,Params.timeDelimiter,Params.dateTimeDBFormat);

			int ID;
			String changeDescription;
			String userName;

			//Create a vector to hold the returned columns (i.e. row)
			Vector<Object> newRow;

			//Set current records to zero
			numCurrentSetRows = 0;

			for(int row = 0; row < numRecordSetRows; row++) {
				//If records available move to next record
				if (resultSet.next() == true) {
					//Record key: 1st field (ID)
					ID = resultSet.getInt(1);

					//Date time: 2nd field (ChangeDateTime)
					changeDateTime.setDateTime(resultSet.getTimestamp(2));

					//User name: 3rd field
					userName = resultSet.getString(3);

					//Change description: 4th field
					changeDescription = resultSet.getString(4);

					//Get rid of leading and trailing spaces
					if (userName != null) userName = userName.trim();
					if (changeDescription != null) changeDescription = changeDescription.trim();

					//Fill in a vector with the row's columns
					newRow = new Vector<Object>();
					newRow.addElement(changeDateTime.getText());
					newRow.addElement(userName);
					newRow.addElement(changeDescription);

					//Add the new vector to the main vector
					rows.addElement(newRow);
					keys.addElement(Integer.valueOf(ID));

					//Increment record count
					numCurrentSetRows++;
					lastRecordSetRow++;
				} else {
					//Reached end of records
					endOfRecords = true;

					break;
				}
			}

			//Check whether a full recordset was the last one
			if (endOfRecords == false && resultSet.next() == false) {
				endOfRecords = true;
			}

			try {
				// A null event makes JTable treat this as a structure change, clearing selection
				// and rebuilding columns.
				fireTableChanged(null);
			} catch (Exception e) {}

			//Update label
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}

		/**
		 * Empties rows and keys but keeps the paging counters and end flag unchanged.
		 */
		public void clear() {
			//Clear all rows
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Integer>();

			try {
				fireTableChanged(null);
			} catch(Exception e) {
				// Ignore
			}
		}

		public int getFirstRecordSetRow() {
			return firstRecordSetRow;
		}

		public int getLastRecordSetRow() {
			return lastRecordSetRow;
		}

		public int getNumCurrentSetRows() {
			return numCurrentSetRows;
		}

		/**
		 * Returns the total record count, not the page size of 50.
		 */
		public int getNumRecordSetRows() {
			return numRecords;
		}

		public boolean getEndOfRecords() {
			return endOfRecords;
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
			if (columnNames[column] != null)
				return columnNames[column];
			else
				return "";
		}

		@Override
		public Class getColumnClass(int column) {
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

		/**
		 * Only the description column opens the editor.
		 */
		@Override
		public boolean isCellEditable(int row, int column) {
			if (column == 2) {
				return true;
			}
			return false;
		}

		/**
		 * Returns the tblJobAuditTrail ID of the row at this index.
		 */
		public Integer getKeyValueAt(int aRow) {
			return keys.elementAt(aRow);
		}

		public void setKeyValueAt(Integer value, int row) {
			keys.setElementAt(value, row);
		}

		@Override
		public Object getValueAt(int aRow, int aColumn) {
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		/**
		 * Changes only the in-memory row and refreshes that cell; nothing here writes back to the
		 * database.
		 */
		@Override
		public void setValueAt(Object value, int row, int column) {
			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
		}
	}
}

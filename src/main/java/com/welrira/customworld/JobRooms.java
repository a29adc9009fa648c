/*
 * Shows the rooms of one job in a table and keeps a parent object informed of room totals and
 * changes. find(jobID) stores the job, and the inner model reloads its rows from tblJobRoom,
 * adding each room's fitter names from a second query per room. A header click changes the sort
 * and reloads the rows. A double click or Enter opens a JobRoomDetails form for the chosen row.
 * That form calls back through jobRoomAdded, jobRoomSaved, previousRecord and nextRecord. Writes
 * to the price or over/under values make the parent recompute its totals through reflection.
 */
package com.welrira.customworld;

import com.welrira.textfields.AmountFieldFormat;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.utils.CheckBoxRenderer;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Vector;

import javax.swing.JFrame;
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

/**
 * Panel whose parent must expose public no-argument methods setTotalPrice, setTotalOverUnderAmount
 * and jobRoomChanged on its runtime class, since these are found by name at run time rather than
 * through a type.
 */
class JobRooms extends JPanel{

	private Object parent;
	private JFrame parentFrame;

	/**
	 * Job whose rooms are listed; it is set by find(long) or save(long) and goes into every query,
	 * and it stays 0 until one of those runs.
	 */
	private long jobID;

	// results
	private JobRoomsModel jobRoomsModel = new JobRoomsModel();
	private JTable jobRoomsTable = new JTable(jobRoomsModel);
	private JScrollPane jobRoomsTableScrollPane = new JScrollPane(jobRoomsTable);

	/**
	 * Model column index used to choose the ORDER BY clause; sortDirection is appended to the SQL
	 * as-is, and the header listener only ever sets it to "asc" or "desc".
	 */
	private int sortColumn = 0;
	private String sortDirection = "asc";

	/**
	 * Kept up to date by the selection listener; previousSelectedRow holds the value from before
	 * the latest selection event.
	 */
	private int selectedRow = 0;
	private int previousSelectedRow = 0;

	/**
	 * Passed on to every details form this panel opens.
	 */
	private boolean updateable = true;

	JobRooms(Object parent, JFrame parentFrame){
		this.parent = parent;
		this.parentFrame = parentFrame;

		resultsTable();

		setLayout(new BorderLayout(0, 10));
		add(jobRoomsTableScrollPane, BorderLayout.CENTER);

		setBorder(new EmptyBorder(8, 8, 8, 8));
	}

	private void resultsTable(){
		jobRoomsTable.setPreferredScrollableViewportSize(new Dimension(740, 100));
		jobRoomsTableScrollPane.setPreferredSize(new Dimension(750, 155));
		setColumnSizes();
		setColumnCells();
		jobRoomsTable.setShowHorizontalLines(false);
		// Triple row height gives the multi-line Description and Fitter(s) cells room for about
		// three lines.
		jobRoomsTable.setRowHeight((jobRoomsTable.getRowHeight()) * 3);

		JTableHeader th = jobRoomsTable.getTableHeader();
		th.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e){
				TableColumnModel columnModel = jobRoomsTable.getColumnModel();
				// Converting the view index to a model index keeps sorting tied to the data column
				// even if columns are dragged; -1 means the click was past the last column.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = jobRoomsTable.convertColumnIndexToModel(viewColumn);

				if (e.getClickCount() == 1 && column != -1){
					// The same column toggles direction and a new column starts ascending; for
					// example Name asc then a click on Name gives Name desc, and a click on Price
					// gives Price asc.
					if (column == sortColumn){
						if (sortDirection.equals("asc")){
							sortDirection = "desc";
						} else {
							sortDirection = "asc";
						}
					} else {
						sortDirection = "asc";
					}

					sortColumn = column;
					find();
				}
			}
		});

		jobRoomsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent e){
				previousSelectedRow = selectedRow;
				// getMinSelectionIndex returns -1 when nothing is selected; jobRoomDetails clamps
				// that to row 0.
				selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
			}
		});

		jobRoomsTable.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e){
				if (e.getClickCount() == 2){
					try{
						jobRoomsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						jobRoomDetails(selectedRow);
						jobRoomsTable.setCursor(Cursor.getDefaultCursor());
					}
					catch(Exception ex){
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});

		jobRoomsTable.addKeyListener(new KeyAdapter(){
			public void keyTyped(KeyEvent ke){
				// JTable's default Enter binding moves the selection down on key press, before
				// keyTyped runs, so previousSelectedRow is the row that was selected when Enter
				// was pressed.
				if (ke.getKeyChar() == '\n'){
					try{
						jobRoomsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						jobRoomDetails(previousSelectedRow);
						jobRoomsTable.setCursor(Cursor.getDefaultCursor());
					}
					catch(Exception ex){
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
	}

	/**
	 * Widths add up to 740 (100+250+80+80+50+60+120), the preferred viewport width set in
	 * resultsTable.
	 */
	private void setColumnSizes(){
		TableColumn column = null;

		column = jobRoomsTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(100);

		column = jobRoomsTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(250);

		column = jobRoomsTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(80);

		column = jobRoomsTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(80);

		column = jobRoomsTable.getColumnModel().getColumn(4);
		column.setPreferredWidth(50);

		column = jobRoomsTable.getColumnModel().getColumn(5);
		column.setPreferredWidth(60);

		column = jobRoomsTable.getColumnModel().getColumn(6);
		column.setPreferredWidth(120);
	}

	/**
	 * Must be rerun after every fireTableChanged(null), because JTable treats a null event as a
	 * structure change and rebuilds its columns, losing these renderers and editors along with the
	 * widths.
	 */
	private void setColumnCells(){
		TableCellRenderer headerRenderer = jobRoomsTable.getTableHeader().getDefaultRenderer();     
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Job Rooms");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}

		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Name");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		jobRoomsTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

		MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer(false, false);
		multiLineRenderer.setToolTipText("Description");
		jobRoomsTable.getColumnModel().getColumn(1).setCellRenderer(multiLineRenderer);

		// The Description and Fitter(s) cells are editable, so a click there can go to this editor
		// instead of the table; this listener gives the editor the same double-click behaviour as
		// the table.
		MultiLineCellEditor editor = new MultiLineCellEditor(parentFrame, "Description", false, false);
		editor.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e){
				if (e.getClickCount() == 2){
					try{
						jobRoomsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						jobRoomDetails(selectedRow);
						jobRoomsTable.setCursor(Cursor.getDefaultCursor());
					}
					catch(Exception ex){
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		jobRoomsTable.getColumnModel().getColumn(1).setCellEditor(editor);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Price");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		jobRoomsTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Fitting date");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		jobRoomsTable.getColumnModel().getColumn(3).setCellRenderer(renderer);

		CheckBoxRenderer checkBoxRenderer = new CheckBoxRenderer();
		checkBoxRenderer.setToolTipText("Fitting date confirmed");
		jobRoomsTable.getColumnModel().getColumn(4).setCellRenderer(checkBoxRenderer);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Number of days for fitting");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		jobRoomsTable.getColumnModel().getColumn(5).setCellRenderer(renderer);

		multiLineRenderer = new MultiLineCellRenderer(false, false);
		multiLineRenderer.setToolTipText("Fitter(s)");
		jobRoomsTable.getColumnModel().getColumn(6).setCellRenderer(multiLineRenderer);

		editor = new MultiLineCellEditor(parentFrame, "Fitter(s)", false, false);
		editor.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e){
				if (e.getClickCount() == 2){
					try{
						jobRoomsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						jobRoomDetails(selectedRow);
						jobRoomsTable.setCursor(Cursor.getDefaultCursor());
					}
					catch(Exception ex){
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		jobRoomsTable.getColumnModel().getColumn(6).setCellEditor(editor);
	}

	/**
	 * Moves the viewport so the row's first cell sits at the top-left corner, then repaints the
	 * main frame.
	 */
	private void scrollRowToVisible(int row){
		JViewport viewport = jobRoomsTableScrollPane.getViewport();
		Rectangle rect = jobRoomsTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}

	/**
	 * Opens a details form for one row, passing the row's ID from key column 0 and disabling
	 * Previous on the first row and Next on the last. With 3 rows, row 2 gets previous=true and
	 * next=false; a single row disables both.
	 */
	private void jobRoomDetails(int rowID) throws Exception{
		if (rowID < 0){
			rowID = 0;
		}
		int ID = ((Integer)jobRoomsModel.getKeyValueAt(rowID, 0)).intValue();

		boolean enablePrevious = true;
		boolean enableNext = true;

		if (rowID == 0){
			enablePrevious = false;
		}

		if (rowID == jobRoomsModel.getRowCount() - 1){
			enableNext = false;
		}

		try{
			JobRoomDetails jobRoomDetails = new JobRoomDetails(this, jobID);
			jobRoomDetails.find(rowID, ID, enablePrevious, enableNext);
			jobRoomDetails.setUpdateable(updateable);
		}
		catch(Exception e){
			// Rethrown unchanged so the calling listener shows the message in its error dialog.
			throw e;
		}
	}

	// returns row added
	public Integer jobRoomAdded(Integer ID, String name, String description, String price, String overUnderAmount,
															String fittingDate, Boolean fittingDateConfirmed, String numberOfFittingDays, String fitters)
	throws Exception{
		// The new row goes just below the first selected row, or at the top when nothing is
		// selected; for example, with row 2 selected it is inserted at index 3.
		int rowID = 0;
		if (jobRoomsTable.getSelectedRowCount() > 0){
			rowID = jobRoomsTable.getSelectedRow();
			rowID++;
		}

		jobRoomsModel.addRow(rowID);

		// addRow fired a structure change, so the column setup is reapplied and the table
		// selection has been cleared.
		setColumnSizes();
		setColumnCells();

		// Keys are set before the visible cells; the over/under key (column 1) and the price cell
		// (column 2) each make the parent recompute its totals over all rows, including this new
		// one.
		jobRoomsModel.setKeyValueAt(ID, rowID, 0);
		jobRoomsModel.setKeyValueAt(overUnderAmount, rowID, 1);
		jobRoomsModel.setValueAt(name, rowID, 0);
		jobRoomsModel.setValueAt(description, rowID, 1);
		jobRoomsModel.setValueAt(price, rowID, 2);
		jobRoomsModel.setValueAt(fittingDate, rowID, 3);
		jobRoomsModel.setValueAt(fittingDateConfirmed, rowID, 4);
		jobRoomsModel.setValueAt(numberOfFittingDays, rowID, 5);
		jobRoomsModel.setValueAt(fitters, rowID, 6);

		// Because addRow cleared the selection, only the new row ends up selected.
		jobRoomsTable.addRowSelectionInterval(rowID, rowID);
		scrollRowToVisible(rowID);

		save();

		jobRoomChanged();

		// The row index is returned so the details form can refer to this row in later
		// jobRoomSaved calls.
		return new Integer(rowID);
	}

	// data in the form was saved (made change to) successfully
	public void jobRoomSaved(Integer rowID, Integer ID, String name, String description, String price, String overUnderAmount,
													 String fittingDate, Boolean fittingDateConfirmed, String numberOfFittingDays, String fitters)
	throws Exception{
		// The room ID in key column 0 is left unchanged; only the displayed values and the
		// over/under key are replaced.
		if (jobRoomsModel.getRowCount() < 1){
			return;
		}

		jobRoomsModel.setKeyValueAt(overUnderAmount, rowID, 1);
		jobRoomsModel.setValueAt(name, rowID, 0);
		jobRoomsModel.setValueAt(description, rowID, 1);
		jobRoomsModel.setValueAt(price, rowID, 2);
		jobRoomsModel.setValueAt(fittingDate, rowID, 3);
		jobRoomsModel.setValueAt(fittingDateConfirmed, rowID, 4);
		jobRoomsModel.setValueAt(numberOfFittingDays, rowID, 5);
		jobRoomsModel.setValueAt(fitters, rowID, 6);

		jobRoomChanged();
	}

	/**
	 * Moves the selection and the open details form one row up. Next stays enabled because a row
	 * always exists below the new one. For example, rowIDParam 1 leads to row 0 with Previous
	 * disabled.
	 */
	public void previousRecord(JobRoomDetails details, Integer rowIDParam) throws Exception{
		int rowID = rowIDParam.intValue() - 1;

		jobRoomsTable.clearSelection();
		jobRoomsTable.addRowSelectionInterval(rowID, rowID);

		int ID = ((Integer)jobRoomsModel.getKeyValueAt(rowID, 0)).intValue();
		boolean enablePrevious = true;
		if (rowID == 0){
			enablePrevious = false;
		}
		details.find(rowID, ID, enablePrevious, true);       
	}

	/**
	 * Mirror of previousRecord: moves one row down and disables Next when the new row is the last
	 * one.
	 */
	public void nextRecord(JobRoomDetails details, Integer rowIDParam) throws Exception{
		int rowID = rowIDParam.intValue() + 1;

		jobRoomsTable.clearSelection();
		jobRoomsTable.addRowSelectionInterval(rowID, rowID);

		int ID = ((Integer)jobRoomsModel.getKeyValueAt(rowID, 0)).intValue();
		boolean enableNext = true;
		if (rowID == (jobRoomsModel.getRowCount() - 1)){
			enableNext = false;
		}
		details.find(rowID, ID, true, enableNext);    
	}

	public void setUpdateable(boolean updateable){
		this.updateable = updateable;
	}

	public void init(){
	}

	public void clearFilter(){
	}

	public void clear(){
		jobRoomsModel.clear();
		setColumnSizes();
		setColumnCells();
	}

	public void find(long jobID){
		this.jobID = jobID;
		find();
	}

	/**
	 * Shows a wait cursor on the frame, the panel and the header while the query runs; a failed
	 * query is reported in a dialog and the rest of the refresh still runs.
	 */
	public void find(){
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		jobRoomsTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try{
			jobRoomsModel.executeQuery();
		}
		catch (Exception e){
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		setColumnSizes();
		setColumnCells();

		if (jobRoomsModel.getRowCount() < 1){
			jobRoomsModel.clear();
			jobRoomsModel.clear();
			setColumnSizes();
			setColumnCells();
		} else {
			// The reload cleared the selection, so the first row is selected again and the table
			// takes focus for keyboard use.
			jobRoomsTable.addRowSelectionInterval(0, 0);
			jobRoomsTable.requestFocus();
		}

		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		jobRoomsTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Opens an empty details form for the current job; a successful entry returns through
	 * jobRoomAdded.
	 */
	public void add(){
		try{
			JobRoomDetails jobRoomDetails = new JobRoomDetails(this, jobID);
			jobRoomDetails.add();
		}
		catch(Exception ex){
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	public void save(long jobID) throws Exception{
		this.jobID = jobID;
		save();
	}

	public void save() throws Exception{
	}

	/**
	 * Asks for confirmation first, then deletes the selected rows from the highest index down so
	 * earlier removals do not shift rows still to be deleted. After each removal the row above is
	 * selected, or row 0. For example, with rows 1 and 3 of 5 selected, deleting 3 selects 2, then
	 * deleting 1 selects 0. An exception stops the loop, and rows already deleted stay deleted.
	 */
	public void delete() throws Exception{
		int option = JOptionPane.showConfirmDialog(parentFrame, "Delete the selected record(s)", "Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (option != JOptionPane.YES_OPTION){
			return;
		}

		int row = 0;
		int selectRows[];

		if (jobRoomsTable.getSelectedRowCount() > 0){
			selectRows = jobRoomsTable.getSelectedRows();
		} else {
			throw new Exception("No Row Selected");
		}

		int rowID = 0;

		if (jobRoomsTable.getSelectedRowCount() > 0){
			row = jobRoomsTable.getSelectedRow();

			for (int i = jobRoomsTable.getSelectedRowCount() - 1; i >=0 ; i--){
				rowID = selectRows[i];

				try{
					jobRoomsModel.deleteRow(rowID);
				}
				catch(Exception e){
					throw e;
				}

				if (jobRoomsModel.getRowCount() > 0){
					jobRoomsTable.clearSelection();
					if (rowID == 0){
						jobRoomsTable.addRowSelectionInterval(0, 0);
					} else {
						jobRoomsTable.addRowSelectionInterval(rowID - 1, rowID - 1);
					}
				}
			}
		}
	}

	public boolean modified(){
		return false;
	}

	public float getTotalPrice(){
		return jobRoomsModel.getTotalPrice();
	}

	public float getTotalOverUnderAmount(){
		return jobRoomsModel.getTotalOverUnderAmount();
	}

	/**
	 * Looks a room up by its database ID, not its row index.
	 */
	public float getPrice(int roomID){
		return jobRoomsModel.getPrice(roomID);
	}

	public Date getFittingDate(int roomID){
		return jobRoomsModel.getFittingDate(roomID);
	}

	/**
	 * Looks up and calls the parent's public no-argument setTotalPrice; an exception thrown inside
	 * the parent is unwrapped from InvocationTargetException so callers see the parent's own
	 * exception.
	 */
	private void setTotalPrice() throws Exception{
		try{
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method setTotalPriceMethod = 
				parent.getClass().getMethod("setTotalPrice", parameterTypes);
			setTotalPriceMethod.invoke(parent, arguments);
		}
		catch(NoSuchMethodException e){
			throw e;
		}
		catch(IllegalAccessException e){
			throw e;
		}
		catch(InvocationTargetException e){
			throw (Exception)e.getCause();
		}
	}

	/**
	 * Same reflective call pattern as setTotalPrice, for the parent's setTotalOverUnderAmount.
	 */
	private void setTotalOverUnderAmount() throws Exception{
		try{
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method setTotalOverUnderAmountMethod = 
				parent.getClass().getMethod("setTotalOverUnderAmount", parameterTypes);
			setTotalOverUnderAmountMethod.invoke(parent, arguments);
		}
		catch(NoSuchMethodException e){
			throw e;
		}
		catch(IllegalAccessException e){
			throw e;
		}
		catch(InvocationTargetException e){
			throw (Exception)e.getCause();
		}
	}

	/**
	 * Same reflective call pattern, for the parent's jobRoomChanged; add and save use it, and
	 * failures reach their callers.
	 */
	private void jobRoomChanged() throws Exception{
		try{
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method jobRoomChangedMethod = 
				parent.getClass().getMethod("jobRoomChanged", parameterTypes);
			jobRoomChangedMethod.invoke(parent, arguments);
		}
		catch(NoSuchMethodException e){
			throw e;
		}
		catch(IllegalAccessException e){
			throw e;
		}
		catch(InvocationTargetException e){
			throw (Exception)e.getCause();
		}
	}

	/**
	 * Keeps two parallel vectors with the same row index. rows holds the seven displayed values.
	 * keys holds the hidden [Integer room ID, over/under amount text]. Every insert or removal has
	 * to touch both vectors at the same index.
	 */
	class JobRoomsModel extends AbstractTableModel{

		String[] columnNames = {"Name", "Description", "Price", "Fitting Date", "Confirmed", "Num. Days", "Fitter(s)"};
		Vector<Vector<Object>> rows = new Vector();
		Vector<Vector<Object>> keys = new Vector();

		public JobRoomsModel(){
		}

		/**
		 * Replaces both vectors, then turns each database value into display text through reusable
		 * format fields. It runs one fitter query per room.
		 */
		public void executeQuery() throws Exception{
			rows = new Vector();
			keys = new Vector();

			LightAmountField price = new LightAmountField();
			price.setAmountFormat(Params.amountFormat);

			LightAmountField overUnderAmount = new LightAmountField();
			overUnderAmount.setAmountFormat(Params.amountFormat);

			LightDateField fittingDate = new LightDateField();
			fittingDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

			LightAmountField numberOfFittingDays = new LightAmountField();
			// Number of days is shown with one decimal place, so 2.5 displays as "2.5".
			AmountFieldFormat numberOfFittingDaysFormat = new AmountFieldFormat("###,##0.0", '.', ',', '-', true, "", false, false);
			numberOfFittingDays.setAmountFormat(numberOfFittingDaysFormat);

			String query = 
				" select ID," +
				"        Name," + 
				"        Description," +
				"        Price," +
				"        OverUnderAmount," +
				"        FittingDate," +
				"        FittingDateConfirmed," +
				"        NumberOfFittingDays " +
				"from   tblJobRoom " +
				"where  JobID = " + jobID;
			// Column 6 (Fitter(s)) has no clause here, so sorting on it leaves rows in the order
			// the database returns them.
			if (sortColumn == 0){
				query = query + " order by Name " + sortDirection;
			}
			if (sortColumn == 1){
				query = query + " order by Description " + sortDirection;
			}
			if (sortColumn == 2){
				query = query + " order by Price " + sortDirection;
			}
			if (sortColumn == 3){
				query = query + " order by FittingDate " + sortDirection;
			}
			if (sortColumn == 4){
				query = query + " order by FittingDateConfirmed " + sortDirection;
			}
			if (sortColumn == 5){
				query = query + " order by NumberOfFittingDays " + sortDirection;
			}

			try{
				ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
				while (resultSet.next()){
					int ID = resultSet.getInt(1);
					String name = resultSet.getString(2);
					String description = resultSet.getString(3);
					price.setAmount(resultSet.getFloat(4));
					overUnderAmount.setAmount(resultSet.getFloat(5));
					fittingDate.setDate(resultSet.getDate(6));
					String fittingDateConf = resultSet.getString(7);
					numberOfFittingDays.setAmount(resultSet.getFloat(8));
					
					if (name != null){
						name = name.trim();
					}

					if (description != null){
						description = description.trim();
					}

					boolean fittingDateConfirmed = false;
					// Only the exact string "T" counts as confirmed; null or any other value shows
					// unchecked.
					if (fittingDateConf != null && fittingDateConf.equals("T")){
						fittingDateConfirmed = true;
					}

					// A zero day count is shown blank rather than as a formatted zero; if blanking
					// fails, the formatted zero is kept.
					if (numberOfFittingDays.getAmount() == 0){
						try{
							numberOfFittingDays.setAmount("");
						}
						catch (Exception e){
						}
					}

					String fitters = "";

					String query2 = 
						" select tblEmployee.Forenames," +
						"        tblEmployee.Surname " + 
						"from   tblJobRoomFitter," +
						"	     tblEmployee " + 
						"where  tblEmployee.ID = tblJobRoomFitter.FitterEmployeeID " +
						"and    tblJobRoomFitter.JobID = " + jobID + " " +
						"and    tblJobRoomFitter.RoomID = " + ID + " " +
						"order by tblEmployee.Surname";     

					// The fitter lookup uses its own statement name, separate from the one whose
					// result set is still being read in the outer loop.
					ResultSet resultSet2 = DatabaseManager.executeQuery("db_statement2", query2);

					while (resultSet2.next()){
						String forenames = resultSet2.getString(1);
						String surname = resultSet2.getString(2);

						if (forenames != null){
							forenames = forenames.trim();
						}

						if (surname != null){
							surname = surname.trim();
						}

						String fitterName = Params.formatName("", forenames, surname);

						// Names are joined with newlines, sorted by surname, so the multi-line
						// renderer shows one fitter per line, for example "A\nB" for two fitters.
						if (!fitters.equals("")){
							fitters = fitters + "\n";
						}
						fitters = fitters + fitterName;
					}
					resultSet2.close();

					// Element order must match columnNames. Price, date and days are stored as
					// formatted text, and the confirmed flag as a Boolean for the check box
					// column.
					Vector<Object> newRow = new Vector();
					newRow.addElement(name);
					newRow.addElement(description);
					newRow.addElement(price.getText());
					newRow.addElement(fittingDate.getText());
					newRow.addElement(new Boolean(fittingDateConfirmed));
					newRow.addElement(numberOfFittingDays.getText());
					newRow.addElement(fitters);
					rows.addElement(newRow);

					Vector<Object> newKey = new Vector();
					newKey.addElement(new Integer(ID));
					newKey.addElement(overUnderAmount.getText());
					keys.addElement(newKey);
				}      
				resultSet.close();
			}
			catch(Exception ex){
				throw ex;
			}

			try{
				// The null event makes JTable rebuild its columns and clear its selection, which
				// is why callers reapply the column setup afterwards.
				fireTableChanged(null);
			} catch(Exception e){
			}
		}

		public void clear(){
			rows = new Vector();
			keys = new Vector();

			try{
				fireTableChanged(null);
			} catch(Exception e){
			}
		}

		/**
		 * Inserts null placeholders at the same index in both vectors; rowID may equal the row
		 * count, which appends.
		 */
		public void addRow(int rowID){
			Vector<Object> newRow = new Vector();
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			rows.insertElementAt(newRow, rowID);

			Vector<Object> newKey = new Vector();
			newKey.addElement(null);
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowID);

			try{
				fireTableChanged(null);
			} catch(Exception e){
			}
		}

		/**
		 * A row backed by the database is first checked against tblJobInvoiceRoom and then deleted
		 * from tblJobRoom. A row with no ID or no database match is only removed locally. If any
		 * step throws, the row stays in the model.
		 */
		public void deleteRow(int rowID) throws Exception{

			try{
				if (checkDBRow(rowID)){
					int ID = ((Integer)(getKeyValueAt(rowID, 0))).intValue();

					boolean invoiced = false;

					String query = 
						" select 0 from   tblJobInvoiceRoom where  JobID = " + jobID + " and    RoomID = " + ID;

					ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
					if (resultSet.next()){
						invoiced = true;
					}
					resultSet.close();

					if (invoiced){
						throw new Exception("Invoiced rooms cannot be deleted");
					}

					String delete = 
						" delete from tblJobRoom where  JobID = " + jobID + " and    ID = " + ID;

					DatabaseManager.executeUpdate("db_statement", delete);
				}
			}
			catch(Exception e){
				throw(e);
			}

			rows.removeElementAt(rowID);
			keys.removeElementAt(rowID);

			fireTableRowsDeleted(rowID, rowID);
		}

		/**
		 * True only when key column 0 holds an ID and tblJobRoom has that ID for the current job.
		 */
		private boolean checkDBRow(int rowID) throws Exception{
			boolean DBrecord = false;

			if (getKeyValueAt(rowID, 0) != null){
				int ID = ((Integer)(getKeyValueAt(rowID, 0))).intValue();
				try{
					String query = " select 0 from   tblJobRoom where  JobID = " + jobID + " and    ID = " + ID;
					ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
					if (resultSet.next()){
						DBrecord = true;
					}
					resultSet.close();
				}
				catch(Exception ex){
					throw ex;
				}
			}

			return DBrecord;
		}

		public int getColumnCount(){
			return columnNames.length;
		}

		public int getRowCount(){
			return rows.size();
		}

		public String getColumnName(int column){
			if (columnNames[column] != null){
				return columnNames[column];
			} else {
				return "";
			}
		}

		/**
		 * Column 4 reports Boolean to match the Boolean stored there; every other column holds
		 * text.
		 */
		public Class getColumnClass(int column){
			if (column == 0){
				return String.class;
			}

			if (column == 1){
				return String.class;
			}

			if (column == 2){
				return String.class;
			}

			if (column == 3){
				return String.class;
			}

			if (column == 4){
				return Boolean.class;
			}

			if (column == 5){
				return String.class;
			}

			if (column == 6){
				return String.class;
			}

			return Object.class;
		}

		/**
		 * Only Description (1) and Fitter(s) (6) can be edited in place.
		 */
		public boolean isCellEditable(int row, int column){
			if (column != 1 && 
					column != 6){
				return false;
			} else {
				return true;
			}
		}

		public Object getKeyValueAt(int aRow, int aColumn){
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

		public Object getValueAt(int aRow, int aColumn){
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		/**
		 * Fires no table event because keys are not displayed. A change to the over/under value
		 * (column 1) asks the parent to recompute, and a failure there is ignored so the write
		 * still takes effect.
		 */
		public void setKeyValueAt(Object value, int row, int column){
			Vector<Object> row2 = keys.elementAt(row);
			row2.setElementAt(value, column);

			if (column == 1){
				try {
					setTotalOverUnderAmount();
				} catch(Exception e){
				}
			}
		}

		/**
		 * Writing the price column (2) asks the parent to recompute the total price; a failure
		 * there does not undo the write.
		 */
		public void setValueAt(Object value, int row, int column){
			Vector<Object> row2 = rows.elementAt(row);
			row2.setElementAt(value, column);
			fireTableCellUpdated(row, column);

			if (column == 2){
				try {
					setTotalPrice();
				} catch(Exception e){
				}
			}
		}

		/**
		 * Parses each row's price text back into a number with one reused field and sums the
		 * results; for example "10.00" and "5.50" give 15.5.
		 */
		public float getTotalPrice(){
			float totalPrice = 0;
			LightAmountField price = new LightAmountField();
			price.setAmountFormat(Params.amountFormat);

			for (int row = 0; row < rows.size(); row++){
				try{
					price.setAmount((String)getValueAt(row, 2));
				} catch(Exception e){
				}
				totalPrice = totalPrice + price.getAmount();
			}
			return totalPrice;
		}

		/**
		 * Same summing as getTotalPrice, but over the hidden over/under text in key column 1.
		 */
		public float getTotalOverUnderAmount(){
			float totalOverUnderAmount = 0;
			LightAmountField overUnderAmount = new LightAmountField();
			overUnderAmount.setAmountFormat(Params.amountFormat);
			for (int row = 0; row < rows.size(); row++){
				try{
					overUnderAmount.setAmount((String)getKeyValueAt(row, 1));
				} catch(Exception e){
				}
				totalOverUnderAmount = totalOverUnderAmount + overUnderAmount.getAmount();
			}
			return totalOverUnderAmount;
		}

		/**
		 * Scans every row, so if several rows share the ID the last one wins.
		 */
		public float getPrice(int roomID){
			int ID;
			LightAmountField price = new LightAmountField();
			price.setAmountFormat(Params.amountFormat);

			for (int row = 0; row < rows.size(); row++){
				ID = (Integer)getKeyValueAt(row, 0);
				if (ID == roomID){            
					try{
						price.setAmount((String)getValueAt(row, 2));
					} catch(Exception e){
					}
				}
			}
			return price.getAmount();
		}

		/**
		 * Parses the date text of the matching row back into a date; it returns null when the
		 * field's text is empty after the scan.
		 */
		public Date getFittingDate(int roomID){
			int ID;
			LightDateField fittingDate = new LightDateField();
			fittingDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

			for (int row = 0; row < rows.size(); row++){
				ID = (Integer)getKeyValueAt(row, 0);
				if (ID == roomID){            
					try{
						fittingDate.setDate((String)getValueAt(row, 3));
					} catch(Exception e){
					}
				}
			}

			if (fittingDate.getText().equals("")){
				return null;
			}

			return fittingDate.getDate().getTime();
		}
	}
}

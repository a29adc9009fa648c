/*
 * Shows the non-direct order items of one job in an editable three-column table (item type, item,
 * quantity) and keeps them in step with the database. The outer panel owns the table, its buttons
 * and editors, and the item-type lookup lists. An inner table model holds the displayed rows, a
 * parallel list of database keys and a list of modified row indexes. A combo-box editor's choices
 * depend on each row's item type. Callers run init to load item types, then find(jobID) to load
 * rows; edits mark rows modified, and save(jobID) writes only those rows, while delete removes
 * database rows at once and commits.
 */
package com.welrira.customworld;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.LightAmountField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.DropdownCellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class JobNonDirectOrderItem extends JPanel{
	
	private Object parent;
	/**
	 * Owner window for the error and confirmation dialogs raised by the buttons, find, delete and
	 * quantity validation; init uses Params.frame instead.
	 */
	private JFrame parentFrame;
	/**
	 * Job whose rows are shown; the model concatenates it into every SQL statement it builds, and
	 * clear resets it to 0.
	 */
	private long jobID;
	private JobNonDirectOrderItemModel jobNonDirectOrderItemModel = new JobNonDirectOrderItemModel();
	private JTable jobNonDirectOrderItemTable = new JTable(jobNonDirectOrderItemModel);
	private JScrollPane jobNonDirectOrderItemTableScrollPane = new JScrollPane(jobNonDirectOrderItemTable);
	/**
	 * Maintained by the selection listener: selectedRow keeps the last non-negative lead-off index
	 * and previousSelectedRow the value it held before that change.
	 */
	private int selectedRow = 0;
	private int previousSelectedRow = 0;
	/**
	 * Set by each editor's key listener and reset to null once a Tab has been handled.
	 */
	private KeyEvent lastKeyEvent;
	/**
	 * Model column index used by executeQuery to choose its order by clause; sortDirection is
	 * appended verbatim as the SQL keyword.
	 */
	private int sortColumn = 0;
	private String sortDirection = "asc";
	private JButton addButton = new JButton(Images.addIcon);
	private JButton deleteButton = new JButton(Images.deleteIcon);
	
	/**
	 * Parallel lists: the ID at index i belongs to the name at index i, and index 0 is a blank
	 * entry with ID 0, so looking up the blank name yields 0.
	 */
	private Vector<Integer> nonDirectOrderItemTypeIDs = new Vector<Integer>();
	private Vector<String> nonDirectOrderItemTypeNames = new Vector<String>();
	
	/**
	 * The table and model already exist from the field initialisers, so resultsTable can configure
	 * them before layout; item types are not loaded here and need a separate init call.
	 */
	JobNonDirectOrderItem(Object parent, JFrame parentFrame){
		this.parent = parent;
		this.parentFrame = parentFrame;
		resultsTable();
		setLayout(new BorderLayout(0, 5));
		add(setupControlPanel(), BorderLayout.NORTH);
		add(jobNonDirectOrderItemTableScrollPane, BorderLayout.CENTER);
		setBorder(new EmptyBorder(5, 5, 5, 5));
	}
	
	private JPanel setupControlPanel(){
		addButton.setMaximumSize(new Dimension(22, 22));
		addButton.setPreferredSize(new Dimension(22, 22));
		addButton.setToolTipText("Add record");
		// Any exception from add, such as a failing column setup, is reported in an error dialog
		// rather than propagated to the event thread.
		addButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				try {
					add();
				} catch (Exception ex){
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		deleteButton.setMaximumSize(new Dimension(22, 22));
		deleteButton.setPreferredSize(new Dimension(22, 22));
		deleteButton.setToolTipText("Delete record");
		deleteButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				try {
					delete();
				} catch (Exception ex){
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
    JPanel controlPanel = new JPanel();
    controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		controlPanel.add(addButton);
		controlPanel.add(new JLabel(" "));
		controlPanel.add(deleteButton);
		
		return controlPanel;
	}
	
	private void resultsTable(){
		jobNonDirectOrderItemTable.setPreferredScrollableViewportSize(new Dimension(580, 200));
		setColumnSizes();
		setColumnCells();
		jobNonDirectOrderItemTable.setShowHorizontalLines(false);
		
		// Set table header listener
		JTableHeader th = jobNonDirectOrderItemTable.getTableHeader();
		th.addMouseListener(new MouseAdapter(){
			@Override
			public void mouseClicked(MouseEvent e){
				TableColumnModel columnModel = jobNonDirectOrderItemTable.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = jobNonDirectOrderItemTable.convertColumnIndexToModel(viewColumn);
				// Re-sorting only happens on a single click over a real column and only while no
				// row is modified, because find re-runs the query and replaces the model's lists,
				// which would discard unsaved edits. Clicking the current sort column toggles asc
				// and desc; clicking another column starts at asc, so clicking Item twice gives
				// asc then desc.
				if(e.getClickCount() == 1 &&  column != -1 && !jobNonDirectOrderItemModel.modified()){
					if (column == sortColumn){
						if (sortDirection.equals("asc"))
							sortDirection = "desc";
						else
							sortDirection = "asc";
					}else
						sortDirection = "asc";
					sortColumn = column;
					find();
				}
			}
		});
		
		// Set table selection listener
  	jobNonDirectOrderItemTable.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
  		@Override
    	public void valueChanged(ListSelectionEvent e){
  			if (selectedRow < 0)
  				previousSelectedRow = 0;
  			else
  				previousSelectedRow = selectedRow;
    		// getMinSelectionIndex returns -1 when the selection is empty, in which case
    		// selectedRow keeps its previous value.
    		int row = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
    		if (row >= 0)
    			selectedRow = row;
    	}
    });		
	}
	
	/**
	 * Reapplied after each model refresh: fireTableChanged(null) makes JTable rebuild its columns
	 * from the model, which drops widths set here.
	 */
	private void setColumnSizes(){
		TableColumn column = null;

		column = jobNonDirectOrderItemTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(250);

		column = jobNonDirectOrderItemTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(250);

		column = jobNonDirectOrderItemTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(80);
	}
	
	/**
	 * Also reapplied after each refresh because rebuilt columns lose their renderers and editors.
	 * Each editor's Tab handler moves editing forward through columns 0 to 1 to 2 and back to 0;
	 * Shift+Tab goes the other way, so from column 0 it jumps to 2.
	 */
	private void setColumnCells(){
		TableCellRenderer headerRenderer = jobNonDirectOrderItemTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer){
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Non-Direct Order Items");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
		}
		
		// Item Type column
		MyDefaultCellRenderer renderer;
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Item type");
		renderer.setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
		jobNonDirectOrderItemTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
		
		DropdownCellEditor nonDirectOrderItemTypeCellEditor = new DropdownCellEditor(nonDirectOrderItemTypeNames);
		// Shrinks the dropdown's font to 11 points; the names list passed above is the one
		// refilled by getNonDirectOrderItemTypes.
		nonDirectOrderItemTypeCellEditor.getComponent().setFont(nonDirectOrderItemTypeCellEditor.getComponent().getFont().deriveFont(11f));
		
		nonDirectOrderItemTypeCellEditor.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent ke){
				lastKeyEvent = ke;
				// Consuming the Tab keeps the default focus traversal from acting on it; editCell
				// then queues the move so it runs after this key event finishes.
				if (ke != null && ke.getKeyChar() == '\t' ){
					ke.consume();
					if (lastKeyEvent.isShiftDown())
						editCell(jobNonDirectOrderItemTable.getSelectedRow(), 2);
					else
						editCell(jobNonDirectOrderItemTable.getSelectedRow(), 1);
					lastKeyEvent = null;
				}
			}
		});
		
		jobNonDirectOrderItemTable.getColumnModel().getColumn(0).setCellEditor(nonDirectOrderItemTypeCellEditor);

		// Item column
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Item");
		renderer.setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
		jobNonDirectOrderItemTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

		// One editor instance serves every row of the Item column; the key listener is on its
		// single combo box, which is refilled each time editing starts.
		NonDirectOrderItemCellEditor nonDirectOrderItemEditor = new NonDirectOrderItemCellEditor();
		
		nonDirectOrderItemEditor.getComponent().addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent ke){
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == '\t' ){
					ke.consume();
					if (lastKeyEvent.isShiftDown())
						editCell(jobNonDirectOrderItemTable.getSelectedRow(), 0);
					else
						editCell(jobNonDirectOrderItemTable.getSelectedRow(), 2);
					lastKeyEvent = null;
				}
			}
		});
		
		jobNonDirectOrderItemTable.getColumnModel().getColumn(1).setCellEditor(nonDirectOrderItemEditor);

		// Item Quantity column
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Item quantity");
		renderer.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
		jobNonDirectOrderItemTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

		AmountField itemQuantity = new AmountField();
		CellEditor editor = new CellEditor(itemQuantity);
		// Quantity editing starts on a single click instead of the default double click.
		editor.setClickCountToStart(1);
		
		editor.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent ke){
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == '\t' ){
					ke.consume();
					if (lastKeyEvent.isShiftDown())
						editCell(jobNonDirectOrderItemTable.getSelectedRow(), 1);
					else
						editCell(jobNonDirectOrderItemTable.getSelectedRow(), 0);
					lastKeyEvent = null;
				}
			}
		});
		
		jobNonDirectOrderItemTable.getColumnModel().getColumn(2).setCellEditor(editor);
	}
	
	/**
	 * Places the row's top-left corner at the viewport origin rather than scrolling minimally,
	 * then repaints the main frame.
	 */
	private void scrollRowToVisible(int row){
		final int r = row;
		JViewport viewport = jobNonDirectOrderItemTableScrollPane.getViewport();
		Rectangle rect = jobNonDirectOrderItemTable.getCellRect(r, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}
	
	/**
	 * Runs later on the event queue so a pending stopCellEditing or key event completes first. It
	 * selects only the target row, starts editing and focuses the editor component, casting by
	 * column; the column 2 branch relies on CellEditor being a DefaultCellEditor subclass.
	 */
	private void editCell(int row, int column){
		final int r = row;
		final int c = column;
		EventQueue.invokeLater(new Runnable(){
			public void run(){
				jobNonDirectOrderItemTable.clearSelection();
				jobNonDirectOrderItemTable.addRowSelectionInterval(r, r);
				jobNonDirectOrderItemTable.editCellAt(r, c);
				jobNonDirectOrderItemTable.requestFocus();
				if (c == 0)
					((DropdownCellEditor)jobNonDirectOrderItemTable.getCellEditor(r, c)).getComponent().requestFocus();
				else 					
				if (c == 1)
					((NonDirectOrderItemCellEditor)jobNonDirectOrderItemTable.getCellEditor(r, c)).getComponent().requestFocus();
				else
					((DefaultCellEditor)jobNonDirectOrderItemTable.getCellEditor(r, c)).getComponent().requestFocus();
			}
		});
	}
	
	/**
	 * Only the two buttons are toggled; the model's isCellEditable still returns true for every
	 * cell.
	 */
	public void setUpdateable(boolean updateable){
		addButton.setEnabled(updateable);
		deleteButton.setEnabled(updateable);
	}
	
	/**
	 * Refills both lists in place and in step: the blank entry with ID 0 first, then every type
	 * ordered by name. For types Bolts (7) and Adhesive (3), IDs become [0, 3, 7] and names ["",
	 * "Adhesive", "Bolts"]. Null names are stored as null; others are trimmed.
	 */
	private void getNonDirectOrderItemTypes() throws Exception{
		nonDirectOrderItemTypeIDs.removeAllElements();
		nonDirectOrderItemTypeNames.removeAllElements();
		nonDirectOrderItemTypeIDs.addElement(new Integer(0));
		nonDirectOrderItemTypeNames.addElement("");

		String query = " select ID,"
			+ "\t Name from"
			+ "\t tblNonDirectOrderItemType order by Name";
    try {
      ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			while (resultSet.next()){
				int nonDirectOrderItemTypeID = resultSet.getInt(1);
				String nonDirectOrderItemTypeName = resultSet.getString(2);
				if (nonDirectOrderItemTypeName != null)
					nonDirectOrderItemTypeName = nonDirectOrderItemTypeName.trim();
				nonDirectOrderItemTypeIDs.addElement(new Integer(nonDirectOrderItemTypeID));
				nonDirectOrderItemTypeNames.addElement(nonDirectOrderItemTypeName);
	    }
			resultSet.close();
    } catch (Exception ex){
			throw ex;
    }
	}
	
	/**
	 * Linear search for the first equal name; returns its ID, or 0 when the name is blank or not
	 * in the list. With the lists above, "Bolts" gives 7 and "Nuts" gives 0.
	 */
	private int getNonDirectOrderItemTypeID(String nonDirectOrderItemTypeName){
		int nonDirectOrderItemTypeID = 0;
		for (int i=0;i<nonDirectOrderItemTypeNames.size();i++){
			if (nonDirectOrderItemTypeName.equals(nonDirectOrderItemTypeNames.elementAt(i))){
				nonDirectOrderItemTypeID = nonDirectOrderItemTypeIDs.elementAt(i);
				break;
			}
		}
		return nonDirectOrderItemTypeID;
	}
	
	/**
	 * Must run before item types can be chosen or saved, since the dropdown and ID lookups read
	 * the lists filled here.
	 */
	public void init(){
		try {
			getNonDirectOrderItemTypes();
		} catch (Exception ex){
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Resets the job and model and re-establishes column widths, renderers and editors that the
	 * model's full-change event removed.
	 */
	public void clear(){
		jobID = 0;
		jobNonDirectOrderItemModel.clear();
		setColumnSizes();
		setColumnCells();
	}
	
	public void find(long jobID){
		this.jobID = jobID;
		find();
	}

	/**
	 * executeQuery empties the model's lists before querying, so after a reported failure the
	 * table holds whatever rows were read before the error. An empty result clears the model
	 * again; otherwise the first row is selected, since the full-change event cleared the
	 * selection.
	 */
	private void find(){
		try{
			jobNonDirectOrderItemModel.executeQuery();
		} catch (Exception e){
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		setColumnSizes();
		setColumnCells();
		if (jobNonDirectOrderItemModel.getRowCount() < 1){
			jobNonDirectOrderItemModel.clear();
			jobNonDirectOrderItemModel.clear();

			setColumnSizes();
			setColumnCells();
		}else{
			jobNonDirectOrderItemTable.addRowSelectionInterval(0, 0);
			jobNonDirectOrderItemTable.requestFocus();
		}
	}
	
	/**
	 * Stops any active edit first so the pending value reaches setValueAt before rows shift. After
	 * a stop the table has no editor, so the later instanceof checks are false. The new row goes
	 * just below the first selected row, or at 0 when nothing is selected: with row 2 selected it
	 * is inserted at 3. Column setup, selection, scrolling and editing of its Item Type cell
	 * follow, since the insert rebuilds columns.
	 */
	public void add() throws Exception{
		if (jobNonDirectOrderItemTable.isEditing()){
			if (jobNonDirectOrderItemTable.getCellEditor() instanceof DefaultCellEditor)
				((DefaultCellEditor)jobNonDirectOrderItemTable.getCellEditor()).stopCellEditing();
			if (jobNonDirectOrderItemTable.getCellEditor() instanceof NonDirectOrderItemCellEditor)
				((NonDirectOrderItemCellEditor)jobNonDirectOrderItemTable.getCellEditor()).stopCellEditing();
			if (jobNonDirectOrderItemTable.getCellEditor() instanceof DropdownCellEditor)
				((DropdownCellEditor)jobNonDirectOrderItemTable.getCellEditor()).stopCellEditing();
		}
				
		int rowId = 0;
		if (jobNonDirectOrderItemTable.getSelectedRowCount() > 0){
      rowId = jobNonDirectOrderItemTable.getSelectedRow();
    	rowId++;
		}
		jobNonDirectOrderItemModel.addRow(rowId);
		setColumnSizes();
		setColumnCells();
		jobNonDirectOrderItemTable.addRowSelectionInterval(rowId, rowId);
		scrollRowToVisible(rowId);
		editCell(rowId, 0);
	}
	
	/**
	 * After confirmation (0 is the Yes option), each selected row is deleted from the highest
	 * index down so the lower indexes in the array captured beforehand stay valid: with rows 1 and
	 * 3 selected, 3 goes first, then 1. After each removal the row above is selected, or row 0. A
	 * commit follows; if it fails, a rollback is attempted, its own error ignored, and a message
	 * shown. With no selection an exception is thrown for the button handler to display.
	 */
	public void delete() throws Exception{
		if (jobNonDirectOrderItemTable.isEditing()){
			if (jobNonDirectOrderItemTable.getCellEditor() instanceof DefaultCellEditor)
				((DefaultCellEditor)jobNonDirectOrderItemTable.getCellEditor()).stopCellEditing();
			if (jobNonDirectOrderItemTable.getCellEditor() instanceof NonDirectOrderItemCellEditor)
				((NonDirectOrderItemCellEditor)jobNonDirectOrderItemTable.getCellEditor()).stopCellEditing();
			if (jobNonDirectOrderItemTable.getCellEditor() instanceof DropdownCellEditor)
				((DropdownCellEditor)jobNonDirectOrderItemTable.getCellEditor()).stopCellEditing();
		}
				
		int option = JOptionPane.showConfirmDialog(parentFrame, "Delete the selected record(s)", "Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (option != 0)
			return;
		int rowId = 0;
		if (jobNonDirectOrderItemTable.getSelectedRowCount() > 0){
			rowId = jobNonDirectOrderItemTable.getSelectedRow();
			int[] selectRows = jobNonDirectOrderItemTable.getSelectedRows();
			// Delete table records in descending order
			for (int i=jobNonDirectOrderItemTable.getSelectedRowCount()-1; i>=0; i--){
				rowId = selectRows[i];
			  try {
			  	jobNonDirectOrderItemModel.deleteRow(rowId);
				} catch (Exception e){
					throw e;
				}
				if (jobNonDirectOrderItemModel.getRowCount() > 0){
					jobNonDirectOrderItemTable.clearSelection();
					if (rowId == 0)
						jobNonDirectOrderItemTable.addRowSelectionInterval(0, 0);
					else
						jobNonDirectOrderItemTable.addRowSelectionInterval(rowId-1, rowId-1);
				}
			}
			try {
				DatabaseManager.commit("db");
      } catch (Exception ce){
	      try {
  	    	DatabaseManager.rollback("db");
        } catch (Exception e){};
				JOptionPane.showMessageDialog(parentFrame, "Could not commit the transaction"+"\n"+ce.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }
		}else{
			throw new Exception("No Row Selected");
		}
	}
	
	public void save(long jobID) throws Exception{
		this.jobID = jobID;
		save();
	}

	/**
	 * Stops any edit so the current cell value is stored before the model writes modified rows,
	 * then reapplies column setup. No commit is issued here.
	 */
	private void save() throws Exception{
		if (jobNonDirectOrderItemTable.isEditing()){
			if (jobNonDirectOrderItemTable.getCellEditor() instanceof DefaultCellEditor)
				((DefaultCellEditor)jobNonDirectOrderItemTable.getCellEditor()).stopCellEditing();
			if (jobNonDirectOrderItemTable.getCellEditor() instanceof NonDirectOrderItemCellEditor)
				((NonDirectOrderItemCellEditor)jobNonDirectOrderItemTable.getCellEditor()).stopCellEditing();
			if (jobNonDirectOrderItemTable.getCellEditor() instanceof DropdownCellEditor)
				((DropdownCellEditor)jobNonDirectOrderItemTable.getCellEditor()).stopCellEditing();
		}
		try {
			jobNonDirectOrderItemModel.save();
		} catch (Exception e){
			throw e;
		}
		setColumnSizes();
		setColumnCells();
	}
	
	public boolean modified(){
		return jobNonDirectOrderItemModel.modified();
	}

	/**
	 * rows holds the displayed strings; keys holds, for the same index, a one-element vector with
	 * the database ID, or null for a row not yet inserted; modifiedRows holds indexes of rows to
	 * write on save, kept aligned when rows are inserted or removed.
	 */
	class JobNonDirectOrderItemModel extends AbstractTableModel{

		String[] columnNames = { "Item Type",
														 "Item",
														 "Quantity"};
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		Vector<Integer> modifiedRows = new Vector<Integer>();

		public JobNonDirectOrderItemModel(){
		}

		/**
		 * Replaces all three lists, so prior edits are dropped. Left joins keep job rows whose
		 * item or type no longer matches, with null names shown blank. One LightAmountField is
		 * reused to format each quantity into the displayed text.
		 */
		public void executeQuery() throws Exception{
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			
			LightAmountField itemQuantity = new LightAmountField();

			String query = " select tblJobNonDirectOrderItem.ID, "
				+ "       tblNonDirectOrderItemType.Name, "
				+ "       tblNonDirectOrderItem.Name, "
				+ "       tblJobNonDirectOrderItem.ItemQuantity from "
				+ "  (tblJobNonDirectOrderItem left join tblNonDirectOrderItem on "
				+ "    tblNonDirectOrderItem.ID = tblJobNonDirectOrderItem.NonDirectOrderItemID) left join tblNonDirectOrderItemType on "
				+ "    tblNonDirectOrderItemType.ID = tblNonDirectOrderItem.NonDirectOrderItemTypeID where "
				+ " tblJobNonDirectOrderItem.JobID = " + jobID;
				// The header listener only passes model indexes 0 to 2, so one of these clauses is
				// always appended.
				if (sortColumn == 0)
					query += " order by tblNonDirectOrderItemType.Name "+sortDirection;
				if (sortColumn == 1)
					query += " order by tblNonDirectOrderItem.Name "+sortDirection;
				if (sortColumn == 2)
					query += " order by tblJobNonDirectOrderItem.ItemQuantity "+sortDirection;
			
			try {
				ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
				while (resultSet.next()){
					int ID = resultSet.getInt(1);
					String itemType = resultSet.getString(2);
					String item = resultSet.getString(3);
					itemQuantity.setAmount(resultSet.getFloat(4));
					
					if (itemType != null)
						itemType = itemType.trim();
					if (item != null)
						item = item.trim();
					
					Vector<Object> newRow = new Vector<Object>();
					newRow.addElement(itemType);
					newRow.addElement(item);
					newRow.addElement(itemQuantity.getText());
					
					rows.addElement(newRow);

					Vector<Object> newKey = new Vector<Object>();
					newKey.addElement(new Integer(ID));
					keys.addElement(newKey);
				}
				resultSet.close();
			} catch (Exception ex){
				throw ex;
			}
			try {
				// A null event tells JTable the whole structure changed; exceptions from listeners
				// are ignored.
				fireTableChanged(null);
			} catch (Exception e){}
		}

		public void clear(){
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			try {
				fireTableChanged(null);
			} catch (Exception e){}
		}

		/**
		 * Indexes at or after the insert point are shifted up first so they still name the same
		 * rows: with modified [0, 3] and an insert at 2, the list becomes [0, 4], then the new
		 * index 2 is added. After the shift no entry equals rowId, so the new blank row, with a
		 * null key, is always marked for saving.
		 */
		public void addRow(int rowId){
			// Modified rows
			for (int i=0; i<modifiedRows.size(); i++){
				int row = modifiedRows.elementAt(i);
				if (row >= rowId)
					modifiedRows.setElementAt(new Integer(row+1), i);
			}

			// Rows
			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			rows.insertElementAt(newRow, rowId);

			// Keys
			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);

			if (modifiedRows.indexOf(new Integer(rowId)) < 0)
				modifiedRows.addElement(new Integer(rowId));
			try {
				fireTableChanged(null);
			} catch (Exception e){}
		}

	  /**
	   * A row whose key exists in the database is deleted there immediately; the commit is left to
	   * the caller. Its index is dropped from modifiedRows and later indexes shift down: with [1,
	   * 4] and row 1 deleted, the list becomes [3]. fireTableRowsDeleted, unlike
	   * fireTableChanged(null), keeps the column setup, so delete does not reapply it.
	   */
	  public void deleteRow(int rowId) throws Exception{

			// Remove the DB record if the row was already saved
	  	try {
				if (checkDBRow(rowId)){
					int ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
		
					String delete = " delete from tblJobNonDirectOrderItem where "
													+ " JobID = " + jobID + " and"
													+ "    ID = " + ID;
					DatabaseManager.executeUpdate("db_statement", delete);
				}
			} catch (Exception e){
				throw e;
			}

			// Modified rows
			if (modifiedRows.indexOf(new Integer(rowId)) >= 0)
				modifiedRows.remove(new Integer(rowId));
			for (int i=0; i<modifiedRows.size(); i++){
				int row = modifiedRows.elementAt(i);
				if (row > rowId)
					modifiedRows.setElementAt(new Integer(row-1), i);
			}

			// Row and keys
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			fireTableRowsDeleted(rowId, rowId);
			
		}

		/**
		 * Writes modified rows in list order. Validation throws on the first row with a blank
		 * type, item or quantity; rows processed before it are already written, and modifiedRows
		 * is left unchanged, so a retry updates them again.
		 */
		public void save() throws Exception{
			String saveStatement = "";
			LightAmountField itemQuantity = new LightAmountField();
			
			for (int row=0; row<modifiedRows.size(); row++){
				int rowId = modifiedRows.elementAt(row);
				
				if (getValueAt(rowId, 0) == null || ((String)getValueAt(rowId, 0)).equals(""))
					throw new Exception("Select an item type");
				if (getValueAt(rowId, 1) == null || ((String)getValueAt(rowId, 1)).equals(""))
					throw new Exception("Select an item");
				if (getValueAt(rowId, 2) == null || ((String)getValueAt(rowId, 2)).equals(""))
					throw new Exception("Enter a quantity");
				
				String itemType = (String)getValueAt(rowId, 0);
				String item = (String)getValueAt(rowId, 1);
				try {
					// setValueAt has already normalised the quantity text, so parsing normally
					// succeeds here; any exception is ignored.
					itemQuantity.setAmount((String)getValueAt(rowId, 2));
				} catch (Exception e){}

				int itemTypeID = 0;
				if (itemType != null)
					itemTypeID = getNonDirectOrderItemTypeID(itemType);
				
				int itemID = 0;
				// The item name is quoted via StringManager.SQLStringFormat and matched within its
				// type; if several rows match, the last one read wins, and with no match itemID
				// stays 0.
				if (item != null && !item.equals("")){
					item = "'" + StringManager.SQLStringFormat(item) + "'";
					String query = " select ID from"
						+ "   tblNonDirectOrderItem where"
						+ "  NonDirectOrderItemTypeID = " + itemTypeID + " and" 
						+ "    Name = " + item;
					try {
						ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
						while (resultSet.next()){
							itemID = resultSet.getInt(1);
						}
						resultSet.close();
					} catch (Exception ex){
						throw ex;
					}
				}
				
				int ID = 0;
				try {
					// An existing key means update; otherwise the next ID is fetched and stored in
					// the key before the insert, so later saves and deletes treat the row as
					// saved. With existing IDs 1, 2 and 5 for the job, the new row gets 6.
					if (checkDBRow(rowId)){
						ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
						saveStatement = " update tblJobNonDirectOrderItem set"
														+ "    NonDirectOrderItemID = " + itemID + ","
														+ "\t ItemQuantity = " + itemQuantity.getAmount()
														+ " where"
														+ "  JobID = " + jobID + " and"
														+ "    ID = " + ID;
						DatabaseManager.executeUpdate("db_statement", saveStatement);
					}else{
						try {
							ID = getID();
							setKeyValueAt(new Integer(ID), rowId, 0);
						} catch (Exception e){
							throw e;
						}
						saveStatement = " insert into tblJobNonDirectOrderItem "
														+ "  (JobID,"
														+ "    ID,"
														+ "    NonDirectOrderItemID,"
														+ "    ItemQuantity) values ("
														+ jobID + "," + ID + "," + itemID + ","
														+ itemQuantity.getAmount() + ")";
						DatabaseManager.executeUpdate("db_statement", saveStatement);
					}
				} catch (Exception e){
					throw e;
				}
			}
			// Cleared only after every modified row is written, so modified() returns false
			// afterwards.
			modifiedRows = new Vector<Integer>();
		}

		// Check if the row is already saved to the database by using the key
		private boolean checkDBRow(int rowId) throws Exception{
			boolean DBrecord = false;
			if (getKeyValueAt(rowId, 0) != null){
				int ID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
				String query = " select 0 from   tblJobNonDirectOrderItem where" 
					+ "  JobID = " + jobID + " and"
					+ "    ID = " + ID;

				try {
					ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
					if (resultSet.next())
						DBrecord = true;
					resultSet.close();
		    } catch (Exception ex){
					throw ex;
		    }
			}
			return DBrecord;
		}

		// Get next ID value for the job (highest ID + 1)
		public int getID() throws Exception{
			int ID = 0;
			String query = " select MAX(ID) from   tblJobNonDirectOrderItem where" 
				+ "  JobID = " + jobID;
			try{
				ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
				if (resultSet.next())
					ID = resultSet.getInt(1);
				resultSet.close();
			}catch (Exception ex){
				throw ex;
			}
			ID++;
			return ID;
		}
		
		//================================================
	  //= Required TableModel Interface
	  //================================================

		public int getColumnCount(){
			return columnNames.length;
		}
		
		public int getRowCount(){
			return rows.size();
		}
		
		public String getColumnName(int column){
			if (columnNames[column] != null)
				return columnNames[column];
			else
				return "";
		}
		
		/**
		 * Every column is shown and edited as text, including quantity.
		 */
		public Class getColumnClass(int column){
			if (column == 0)
				return String.class;
			if (column == 1)
				return String.class;
			if (column == 2)
				return String.class;
			return Object.class;
		}
		
		/**
		 * Every cell accepts editing regardless of setUpdateable.
		 */
		public boolean isCellEditable(int row, int column){
				return true;
		}
		
		/**
		 * Keys have one column, so only aColumn 0 is valid.
		 */
		public Object getKeyValueAt(int aRow, int aColumn){
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

		public Object getValueAt(int aRow, int aColumn){
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}
		
		public void setKeyValueAt(Object value, int row, int column){
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}
		
		/**
		 * The row is marked modified before validation, so a rejected quantity still leaves it
		 * marked. Quantity text is parsed and replaced by its formatted form; on a parse failure
		 * the message is shown, editing reopens on the same cell and the stored value is not
		 * changed.
		 */
		public void setValueAt(Object value, int row, int column){
			if (modifiedRows.indexOf(new Integer(row)) < 0)
				modifiedRows.addElement(new Integer(row));
			
			if (column == 2){
				LightAmountField itemQuantity = new LightAmountField();
				try {
					itemQuantity.setAmount((String)value);
					value = itemQuantity.getText();
				} catch (Exception ex){
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					editCell(row, column);
					return;
				}
			}
			
			Vector<Object> dataRow = rows.elementAt(row);
     	dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
    }

		/**
		 * True while any row index is waiting to be saved; it gates header sorting and is exposed
		 * through the panel's modified().
		 */
		public boolean modified(){
			if (modifiedRows.isEmpty())
				return false;
			else 
				return true;
		}
	}
	
	/**
	 * Supplies a single combo box for the Item column, refilled on every edit with the item names
	 * belonging to the row's item type.
	 */
	class NonDirectOrderItemCellEditor implements TableCellEditor{
		JComboBox items;

		public NonDirectOrderItemCellEditor(){
			items = new JComboBox();
		}
		
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column){
			// A missing type, or one not in the lookup lists, gives ID 0, so the query then looks
			// for items with type 0.
			int itemTypeID = 0;
			if (jobNonDirectOrderItemModel.getValueAt(row, 0) != null)
				itemTypeID = getNonDirectOrderItemTypeID((String)jobNonDirectOrderItemModel.getValueAt(row, 0));
			items.removeAllItems();
			items.addItem("");
			String query = " select Name from"
				+ "   tblNonDirectOrderItem where"
				+ "  NonDirectOrderItemTypeID = "+itemTypeID;
			try {
				ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
				while (resultSet.next()){
					String name = resultSet.getString(1);
					if (name != null)
						items.addItem(name.trim());
				}
				resultSet.close();
			} catch (Exception e){}
			items.setSelectedItem((String)value);
			return items;
		}
		
		public Component getComponent(){
			return items;
		}
		
    public Object getCellEditorValue(){
    	return items.getSelectedItem();
    }

    public boolean isCellEditable(EventObject eo){
    	return true;
    }

    public boolean shouldSelectCell(EventObject eo){
    	return true;
    }

    /**
     * Always accepts the value: listeners, normally the JTable, are told editing stopped and then
     * read getCellEditorValue to store it.
     */
    public boolean stopCellEditing(){
    	fireEditingStopped();
    	return true;
    }

    public void cancelCellEditing(){
    	fireEditingCanceled();
    }

    public void addCellEditorListener(CellEditorListener cel){
    	listeners.addElement(cel);  
    }

    public void removeCellEditorListener(CellEditorListener cel){
    	listeners.removeElement(cel);
    }

    /**
     * Notifies listeners from the most recently added back to the first.
     */
    protected void fireEditingCanceled(){
    	ChangeEvent ce = new ChangeEvent(items); 
    	for (int i = listeners.size() - 1; i >= 0; i--)
    		listeners.elementAt(i).editingCanceled(ce);
    }

    protected void fireEditingStopped(){
  		ChangeEvent ce = new ChangeEvent(items);
			for (int i = listeners.size() - 1; i >= 0; i--)      
    		listeners.elementAt(i).editingStopped(ce);
    }
 
    /**
     * Registered through addCellEditorListener, normally by the JTable when editing starts.
     */
    protected transient Vector<CellEditorListener> listeners = new Vector<CellEditorListener>();
	}
}

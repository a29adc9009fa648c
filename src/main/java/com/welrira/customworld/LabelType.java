/*
 * Shows the rows of tblAddressLabel in an editable nine-column table, fifty records per page, and
 * writes edits back to the database. The panel's find() has the inner LabelTypeModel build a
 * sorted query, count all rows, and load one page by skipping the earlier rows of a fresh result
 * set. Back and Forward re-run the query and skip to the next or previous page. Edits pass through
 * setValueAt, which parses the editor text into Integer or Float and records the row index in
 * modifiedRows. save() writes only those rows, as an update or an insert depending on whether the
 * row's ID already exists. Each full reload fires a null table event, so the panel re-applies
 * column widths, renderers and editors after every model change that fires one.
 */
package com.welrira.customworld;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightNumberField;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Panel holding the table and a navigation strip. The hosting code drives it through init, clear,
 * find, add, save, delete and modified.
 */
class LabelType extends JPanel {
	private LabelTypeModel labelTypeModel = new LabelTypeModel();
	private JTable labelTypeTable = new JTable(labelTypeModel);
	private JScrollPane labelTypeTableScrollPane = new JScrollPane(labelTypeTable);
	private JButton navigateBack,navigateForward;
	private JLabel navigateLabel = new JLabel();
	/**
	 * Model column index (0 to 8) of the sort key. executeQuery maps it to a database column. The
	 * value of sortDirection, either "asc" or "desc", is appended straight after that column in
	 * the order by clause.
	 */
	private int sortColumn = 0;
	private String sortDirection = "asc";
	/**
	 * Holds the key event while a Tab handler decides which cell to edit next. It is reset to null
	 * once the move is queued.
	 */
	private KeyEvent lastKeyEvent;

	/**
	 * resultsTable must run before the table is placed in the layout, because it sets the viewport
	 * size that the scroll pane uses for its preferred size.
	 */
	LabelType() {
		resultsTable();
		JPanel navigationPanel = setupNavigationPanel();
		Box workBox = Box.createVerticalBox();
		Box detailBox = Box.createHorizontalBox();
		Box navigationBox = Box.createHorizontalBox();
		detailBox.add(labelTypeTableScrollPane);
		navigationBox.add(navigationPanel);
		workBox.add(detailBox);
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(navigationBox);
		add(workBox);
	}
	private void resultsTable() {
		// Header height is fixed at 32 in setColumnSizes so the two-line HTML column titles fit.
		labelTypeTable.setPreferredScrollableViewportSize(new Dimension(605,370));
		setColumnSizes();
		setColumnCells();
		labelTypeTable.setShowHorizontalLines(false);
		JTableHeader th = labelTypeTable.getTableHeader();
		// A single click on a header re-sorts. Clicking the current sort column flips asc and
		// desc; clicking another column starts at asc. find() then reloads from page one.
		th.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e){
				TableColumnModel columnModel = labelTypeTable.getColumnModel();
				// getColumnIndexAtX gives -1 for a click past the last column, and
				// convertColumnIndexToModel passes -1 through, so the column != -1 check ignores
				// such clicks. Converting to the model index keeps sorting right after the user
				// drags columns into a new order.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = labelTypeTable.convertColumnIndexToModel(viewColumn);
				if ((e.getClickCount() == 1) && (column != -1)){
					if (column == sortColumn){if (sortDirection.equals("asc"))
							sortDirection = "desc";
						else
							sortDirection = "asc";
					}else{
						sortDirection = "asc";
					}
					sortColumn = column;
					find();
				}
			}
		}
				);
	}
	/**
	 * Builds the "Records x to y [of n]" label on the left and the Back and Forward buttons on the
	 * right. Both buttons start disabled until find() decides which pages exist.
	 */
	private JPanel setupNavigationPanel() {
		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);
		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");
		navigateBack.setPreferredSize(new Dimension(22,22));
		navigateForward.setPreferredSize(new Dimension(22,22));
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);
		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);
		navigateBack.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				try{
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// previousRecordSet may return without loading when already on the first page,
					// or when Params.navigation.saveModifications() returns false. The button
					// states below are then recomputed from unchanged counters.
					labelTypeModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());
					// Loading a page fires a null table event, which JTable treats as a structure
					// change. The columns are rebuilt, and widths, renderers, editors and the
					// selection are lost, so all of them are re-applied here.
					setColumnSizes();
					setColumnCells();
					labelTypeTable.addRowSelectionInterval(0,0);
					labelTypeTable.requestFocus();
					// Back is usable only when the page does not start at record 1. Forward is
					// usable only while loadRecordSet has not reached the end of the result set.
					if (labelTypeModel.getFirstRecordSetRow() == 1){
						navigateBack.setEnabled(false);
					}else{
						navigateBack.setEnabled(true);
					}

					if (labelTypeModel.getEndOfRecords()){
						navigateForward.setEnabled(false);
					}else{
						navigateForward.setEnabled(true);
					}

				}
				catch(Exception e){
					JOptionPane.showMessageDialog(Params.frame, e
							.getMessage(), "Error",
							JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		navigateForward.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				try{
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// Same sequence as the Back handler. nextRecordSet returns at once if
					// endOfRecords is already set.
					labelTypeModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					labelTypeTable.addRowSelectionInterval(0,0);
					labelTypeTable.requestFocus();
					if (labelTypeModel.getFirstRecordSetRow() == 1){
						navigateBack.setEnabled(false);
					}else{
						navigateBack.setEnabled(true);
					}

					if (labelTypeModel.getEndOfRecords()){
						navigateForward.setEnabled(false);
					}else{
						navigateForward.setEnabled(true);
					}

				}
				catch(Exception e){
					JOptionPane.showMessageDialog(Params.frame, e
							.getMessage(), "Error",
							JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		JPanel navLabelPanel = new JPanel();
		navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		navLabelPanel.add(navigateLabel);
		JPanel navButtonPanel = new JPanel();
		navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,0,0));
		navButtonPanel.add(navigateBack);
		navButtonPanel.add(navigateForward);
		JPanel navPanel = new JPanel();
		// Two equal grid cells split the strip so the record label stays left and the buttons stay
		// right.
		navPanel.setLayout(new GridLayout(0,2,0,0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);
		return navPanel;
	}
	/**
	 * Widths are preferred sizes in pixels. Their sum, 605, matches the preferred viewport width
	 * set in resultsTable. Every column index from 0 to 8 must exist, so this is only valid while
	 * the model has nine columns.
	 */
	private void setColumnSizes() {
		TableColumn column = null;
		column = labelTypeTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(180);
		column = labelTypeTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(50);
		column = labelTypeTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(55);
		column = labelTypeTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(50);
		column = labelTypeTable.getColumnModel().getColumn(4);
		column.setPreferredWidth(50);
		column = labelTypeTable.getColumnModel().getColumn(5);
		column.setPreferredWidth(50);
		column = labelTypeTable.getColumnModel().getColumn(6);
		column.setPreferredWidth(50);
		column = labelTypeTable.getColumnModel().getColumn(7);
		column.setPreferredWidth(60);
		column = labelTypeTable.getColumnModel().getColumn(8);
		column.setPreferredWidth(60);
		JTableHeader header = labelTypeTable.getTableHeader();
		header.setPreferredSize(new Dimension(header.getWidth(),32));
	}
	/**
	 * Gives each column its own renderer tooltip and alignment, and its own editor. Text goes
	 * left, numbers go right. Column 0 uses a TextField, columns 1 and 2 use NumberField, and
	 * columns 3 to 8 use AmountField. The editors return text, which setValueAt then parses.
	 */
	private void setColumnCells() {
		// The header renderer is shared by all columns. It is only adjusted when it is a
		// DefaultTableCellRenderer.
		TableCellRenderer headerRenderer = labelTypeTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer){
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Label Types");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Label type name");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		labelTypeTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
		TextField labelTypeName = new TextField();
		labelTypeName.setFont(labelTypeName.getFont().deriveFont(11.0f));
		CellEditor editor = new CellEditor(labelTypeName);
		// Editing starts on a single click rather than the JTable default double click.
		editor.setClickCountToStart(1);
		// Each editor's Tab handler moves editing along the row, and Shift+Tab moves it back,
		// wrapping between column 8 and column 0. For example, Tab in column 8 goes to column 0 of
		// the same row, and Shift+Tab in column 0 goes to column 8. The event is consumed so the
		// default focus traversal does not also act.
		editor.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent ke){
				lastKeyEvent = ke;
				if ((ke != null) && (ke.getKeyChar() == KeyEvent.VK_TAB)){
					ke.consume();
					if (lastKeyEvent.isShiftDown())
						editCell(labelTypeTable.getSelectedRow(),8);
					else
						editCell(labelTypeTable.getSelectedRow(),1);
					lastKeyEvent = null;
				}
			}
		}
				);
		labelTypeTable.getColumnModel().getColumn(0).setCellEditor(editor);
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Number of labels down the page");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		labelTypeTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
		NumberField numberOfLabelsDown = new NumberField();
		numberOfLabelsDown.setFont(numberOfLabelsDown.getFont().deriveFont(11.0f));
		// Field validation is turned off in the editors. Numbers are checked in setValueAt
		// instead, which can report an error and reopen the cell.
		numberOfLabelsDown.setValidateField(false);
		editor = new CellEditor(numberOfLabelsDown);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent ke){
				lastKeyEvent = ke;
				if ((ke != null) && (ke.getKeyChar() == KeyEvent.VK_TAB)){
					ke.consume();
					if (lastKeyEvent.isShiftDown())
						editCell(labelTypeTable.getSelectedRow(),0);
					else
						editCell(labelTypeTable.getSelectedRow(),2);
					lastKeyEvent = null;
				}
			}
		}
				);
		labelTypeTable.getColumnModel().getColumn(1).setCellEditor(editor);
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Number of labels across the page");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		labelTypeTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
		NumberField numberOfLabelsAcross = new NumberField();
		numberOfLabelsAcross.setFont(numberOfLabelsAcross.getFont().deriveFont(11.0f));
		numberOfLabelsAcross.setValidateField(false);
		editor = new CellEditor(numberOfLabelsAcross);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent ke){
				lastKeyEvent = ke;
				if ((ke != null) && (ke.getKeyChar() == KeyEvent.VK_TAB)){
					ke.consume();
					if (lastKeyEvent.isShiftDown())
						editCell(labelTypeTable.getSelectedRow(),1);
					else
						editCell(labelTypeTable.getSelectedRow(),3);
					lastKeyEvent = null;
				}
			}
		}
				);
		labelTypeTable.getColumnModel().getColumn(2).setCellEditor(editor);
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Top margin (in cm)");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		labelTypeTable.getColumnModel().getColumn(3).setCellRenderer(renderer);
		AmountField topMargin = new AmountField();
		topMargin.setFont(topMargin.getFont().deriveFont(11.0f));
		topMargin.setValidateField(false);
		editor = new CellEditor(topMargin);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent ke){
				lastKeyEvent = ke;
				if ((ke != null) && (ke.getKeyChar() == KeyEvent.VK_TAB)){
					ke.consume();
					if (lastKeyEvent.isShiftDown())
						editCell(labelTypeTable.getSelectedRow(),2);
					else
						editCell(labelTypeTable.getSelectedRow(),4);
					lastKeyEvent = null;
				}
			}
		}
				);
		labelTypeTable.getColumnModel().getColumn(3).setCellEditor(editor);
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Side margin (in cm)");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		labelTypeTable.getColumnModel().getColumn(4).setCellRenderer(renderer);
		AmountField sideMargin = new AmountField();
		sideMargin.setFont(sideMargin.getFont().deriveFont(11.0f));
		sideMargin.setValidateField(false);
		editor = new CellEditor(sideMargin);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent ke){
				lastKeyEvent = ke;
				if ((ke != null) && (ke.getKeyChar() == KeyEvent.VK_TAB)){
					ke.consume();
					if (lastKeyEvent.isShiftDown())
						editCell(labelTypeTable.getSelectedRow(),3);
					else
						editCell(labelTypeTable.getSelectedRow(),5);
					lastKeyEvent = null;
				}
			}
		}
				);
		labelTypeTable.getColumnModel().getColumn(4).setCellEditor(editor);
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Label height (in cm)");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		labelTypeTable.getColumnModel().getColumn(5).setCellRenderer(renderer);
		AmountField labelHeight = new AmountField();
		labelHeight.setFont(labelHeight.getFont().deriveFont(11.0f));
		labelHeight.setValidateField(false);
		editor = new CellEditor(labelHeight);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent ke){
				lastKeyEvent = ke;
				if ((ke != null) && (ke.getKeyChar() == KeyEvent.VK_TAB)){
					ke.consume();
					if (lastKeyEvent.isShiftDown())
						editCell(labelTypeTable.getSelectedRow(),4);
					else
						editCell(labelTypeTable.getSelectedRow(),6);
					lastKeyEvent = null;
				}
			}
		}
				);
		labelTypeTable.getColumnModel().getColumn(5).setCellEditor(editor);
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Label width (in cm)");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		labelTypeTable.getColumnModel().getColumn(6).setCellRenderer(renderer);
		AmountField labelWidth = new AmountField();
		labelWidth.setFont(labelWidth.getFont().deriveFont(11.0f));
		labelWidth.setValidateField(false);
		editor = new CellEditor(labelWidth);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent ke){
				lastKeyEvent = ke;
				if ((ke != null) && (ke.getKeyChar() == KeyEvent.VK_TAB)){
					ke.consume();
					if (lastKeyEvent.isShiftDown())
						editCell(labelTypeTable.getSelectedRow(),5);
					else
						editCell(labelTypeTable.getSelectedRow(),7);
					lastKeyEvent = null;
				}
			}
		}
				);
		labelTypeTable.getColumnModel().getColumn(6).setCellEditor(editor);
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Label horizontal pitch (in cm)");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		labelTypeTable.getColumnModel().getColumn(7).setCellRenderer(renderer);
		AmountField horizontalPitch= new AmountField();
		horizontalPitch.setFont(horizontalPitch.getFont().deriveFont(11.0f));
		horizontalPitch.setValidateField(false);
		editor = new CellEditor(horizontalPitch);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent ke){
				lastKeyEvent = ke;
				if ((ke != null) && (ke.getKeyChar() == KeyEvent.VK_TAB)){
					ke.consume();
					if (lastKeyEvent.isShiftDown())
						editCell(labelTypeTable.getSelectedRow(),6);
					else
						editCell(labelTypeTable.getSelectedRow(),8);
					lastKeyEvent = null;
				}
			}
		}
				);
		labelTypeTable.getColumnModel().getColumn(7).setCellEditor(editor);
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Label vertical pitch (in cm)");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		labelTypeTable.getColumnModel().getColumn(8).setCellRenderer(renderer);
		AmountField verticalPitch= new AmountField();
		verticalPitch.setFont(verticalPitch.getFont().deriveFont(11.0f));
		verticalPitch.setValidateField(false);
		editor = new CellEditor(verticalPitch);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent ke){
				lastKeyEvent = ke;
				if ((ke != null) && (ke.getKeyChar() == KeyEvent.VK_TAB)){
					ke.consume();
					if (lastKeyEvent.isShiftDown())
						editCell(labelTypeTable.getSelectedRow(),7);
					else
						editCell(labelTypeTable.getSelectedRow(),0);
					lastKeyEvent = null;
				}
			}
		}
				);
		labelTypeTable.getColumnModel().getColumn(8).setCellEditor(editor);
	}
	/**
	 * Moves the viewport so the top-left corner of the row's cell rectangle is at the top of the
	 * view. The row therefore appears as the first visible line, not just somewhere inside the
	 * view.
	 */
	private void scrollRowToVisible(int row) {
		JViewport viewport = labelTypeTableScrollPane.getViewport();
		Rectangle rect = labelTypeTable.getCellRect(row,0,true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}
	/**
	 * Deferred with invokeLater so it runs after the current event finishes. It is called from
	 * inside setValueAt, while the previous editor is still stopping, and from key handlers.
	 * Editing a cell right away there would clash with the editor being torn down.
	 */
	private void editCell(final int row,final int column) {
		EventQueue.invokeLater(new Runnable(){
			public void run(){
				labelTypeTable.clearSelection();
				labelTypeTable.addRowSelectionInterval(row,row);
				labelTypeTable.editCellAt(row,column);
				labelTypeTable.requestFocus();
				((DefaultCellEditor)labelTypeTable.getCellEditor(row,column)).getComponent().requestFocus();
			}
		});
	}
	public void init() {
		find();
	}
	/**
	 * Empties the table without touching the paging counters. The column setup is then re-applied,
	 * since the model's clear fires a null table event.
	 */
	public void clear() {
		labelTypeModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}
	/**
	 * Wait cursors are set on the frame, the panel and the header, and reset at the end. A query
	 * failure is shown in a dialog and not rethrown, so the rest of the method still runs on
	 * whatever rows the model holds.
	 */
	public void find() {
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		labelTypeTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try{labelTypeModel.executeQuery();}
		catch (Exception e){JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		setColumnSizes();
		setColumnCells();
		// With no rows, the navigation strip is hidden and a status message is shown. Otherwise
		// the first row is selected, Back is disabled because the page starts at record 1, and
		// Forward is enabled only if more records follow.
		if (labelTypeModel.getRowCount() < 1){labelTypeModel.clear();labelTypeModel.clear();
			setColumnSizes();setColumnCells();navigateBack.setVisible(false);navigateForward.setVisible(false);
			navigateLabel.setVisible(false);Params.navigation.setStatus("No matching entries found");}else{labelTypeTable.addRowSelectionInterval(0,0);
				labelTypeTable.requestFocus();navigateBack.setVisible(true);navigateForward.setVisible(true);navigateLabel.setVisible(true);navigateBack.setEnabled(false);if (!labelTypeModel.getEndOfRecords())
					navigateForward.setEnabled(true);}Params.frame.setCursor(Cursor.getDefaultCursor());setCursor(Cursor.getDefaultCursor());labelTypeTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}
	public void add() {
		// Any open edit is stopped first so its value is committed through setValueAt before row
		// indices shift. The new row goes just below the selected row, or at index 0 when nothing
		// is selected. For example, with row 3 selected it is inserted at index 4.
		if (labelTypeTable.isEditing())((DefaultCellEditor)labelTypeTable.getCellEditor()).stopCellEditing();int rowId = 0;if (labelTypeTable.getSelectedRowCount() > 0){rowId = labelTypeTable.getSelectedRow();rowId++;}
		// The model insert fires a null table event, so the column setup is redone before the new
		// row is selected, scrolled into view, and editing starts in its name column.
		labelTypeModel.addRow(rowId);setColumnSizes();setColumnCells();labelTypeTable.addRowSelectionInterval(rowId,rowId);scrollRowToVisible(rowId);editCell(rowId,0);
	}
	/**
	 * An open edit is committed before saving, so the value being typed is included. Errors from
	 * the model, such as a missing field message, propagate to the caller.
	 */
	public void save() throws Exception{
		if (labelTypeTable.isEditing())((DefaultCellEditor)labelTypeTable.getCellEditor()).stopCellEditing();
		try{labelTypeModel.save();}catch (Exception e){throw e;}setColumnSizes();setColumnCells();
	}
	public void delete() throws Exception{
		if (labelTypeTable.isEditing())((DefaultCellEditor)labelTypeTable.getCellEditor()).stopCellEditing();
		// Selected rows are removed from the highest index down, because getSelectedRows lists
		// them in ascending order and each removal shifts later indices. For example, with rows 2
		// and 5 selected, row 5 goes first and row 2 stays valid. Afterwards the row above the
		// last one removed is selected, or row 0 if that was index 0.
		int rowId = 0;if (labelTypeTable.getSelectedRowCount() > 0){rowId = labelTypeTable.getSelectedRow();int selectRows[] = labelTypeTable.getSelectedRows();
			// A failure from deleteRow stops the loop. Rows already removed stay removed, and the
			// failing row is left in the table.
			for (int i = (labelTypeTable.getSelectedRowCount() - 1);i >= 0; i--){rowId = selectRows[i];	try{labelTypeModel.deleteRow(rowId);}catch (Exception e){throw e;	}
				if (labelTypeModel.getRowCount() > 0){labelTypeTable.clearSelection();if (rowId == 0){labelTypeTable.addRowSelectionInterval(0,0);	}	else{labelTypeTable.addRowSelectionInterval((rowId - 1),(rowId - 1));}}}
		}	else{throw new Exception("No Row Selected");}
	}
	public boolean modified() {
		return labelTypeModel.modified();
	}

	public void requestFocus(){
		labelTypeTable.requestFocus();
	}
	/**
	 * Table model over two parallel vectors. rows holds the nine displayed values of each row, and
	 * keys holds a one-element vector with the database ID, which is null for rows not yet
	 * inserted. modifiedRows lists the row indices that save() must write, and the indexOf checks
	 * keep each index in it only once.
	 */
	class LabelTypeModel extends AbstractTableModel{
		String query;
		String countQuery;
		ResultSet resultSet;
		String columnNames[] = {
			"Name",
			"<html><div align=center>Number<br>Down</div></html>",
			"<html><div align=center>Number<br>Across</div></html>",
			"<html><div align=center>Top<br>Margin</div></html>",
			"<html><div align=center>Side<br>Margin</div></html>",
			"<html><div align=center>Label<br>Height</div></html>",
			"<html><div align=center>Label<br>Width</div></html>",
			"<html><div align=center>Horizontal<br>Pitch</div></html>",
			"<html><div align=center>Vertical<br>Pitch</div></html>",
		};
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		Vector<Integer> modifiedRows = new Vector<Integer>();
		/**
		 * Paging state. firstRecordSetRow and lastRecordSetRow are the 1-based positions, in the
		 * sorted result, of the first and last rows on the current page. numCurrentSetRows is how
		 * many rows the page actually holds, and numRecordSetRows is the page size. endOfRecords
		 * is set once loading finds no further rows.
		 */
		boolean endOfRecords = false;
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		int numRecords = 0;
		int numCurrentSetRows = 0;
		int numRecordSetRows = 50;
		public LabelTypeModel(){
		}
		/**
		 * ID is selected first but goes into keys, not into the table. Result columns 2 to 10 feed
		 * table columns 0 to 8. When sortColumn is outside 0 to 8, no order by is added.
		 */
		public void executeQuery() throws Exception {
			String whereClause = null;
			query = " select ID," +
					"        Name," +
					"\t     NumberOfRows," +
					"\t     NumberOfColumns," +
					"\t     TopMargin," +
					"\t     LeftMargin," +
					"\t     LabelHeight," +
					"\t     LabelWidth," +
					"\t     LabelHorizontalSpacing," +
					"\t     LabelVerticalSpacing" +
					" from " +
					"  tblAddressLabel";
			countQuery = " select count(*) from   tblAddressLabel";
			if (sortColumn == 0) query += " order by Name " + sortDirection;
			if (sortColumn == 1) query += " order by NumberOfRows " + sortDirection;
			if (sortColumn == 2) query += " order by NumberOfColumns " + sortDirection;
			if (sortColumn == 3) query += " order by TopMargin " + sortDirection;
			if (sortColumn == 4) query += " order by LeftMargin " + sortDirection;
			if (sortColumn == 5) query += " order by LabelHeight " + sortDirection;
			if (sortColumn == 6) query += " order by LabelWidth " + sortDirection;
			if (sortColumn == 7) query += " order by LabelHorizontalSpacing " + sortDirection;
			if (sortColumn == 8) query += " order by LabelVerticalSpacing " + sortDirection;
			// A failed count is only shown, so paging still proceeds with the previous numRecords.
			try{
				getNumRecords();
			}
			catch (Exception ex)
			{
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
			}
			// The counters are reset so nextRecordSet skips nothing and loads the first page.
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;
			try
			{
				nextRecordSet();
			}
			catch(Exception e)
			{
				throw e;
			}
		}
		public void getNumRecords() throws Exception {
			try
			{
				// Stores the total row count, which the navigation label shows as the "of" figure.
				// The count is taken once per executeQuery and is not refreshed when paging or
				// after adds and deletes.
				resultSet = DatabaseManager.executeQuery("db_statement", countQuery);
				if (resultSet.next()) numRecords = resultSet.getInt(1);
				resultSet.close();
			}
			catch (Exception ex)
			{
				throw ex;
			}
		}
		/**
		 * Each page re-runs the full query and steps past the rows already shown. After the first
		 * page (1 to 50), the loop below calls next() 50 times, which leaves firstRecordSetRow at
		 * 51, and loadRecordSet then reads rows 51 to 100.
		 */
		public void nextRecordSet() throws Exception {
			if (endOfRecords) return;
			if (!Params.navigation.saveModifications()) return;
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			try
			{
				resultSet = DatabaseManager.executeQuery("db_statement",query);
			}
			catch (Exception ex)
			{
				throw ex;
			}
			// On the first load lastRecordSetRow is 0, so nothing is skipped and firstRecordSetRow
			// stays 1.
			if (lastRecordSetRow > 0)
			{
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow)
				{
					resultSet.next();
					firstRecordSetRow++;
				}
			}
			try
			{
				loadRecordSet();
			}
			catch(Exception e)
			{
				throw e;
			}
			resultSet.close();
		}
		public void previousRecordSet() throws Exception {
			// The earlier page ends right before the current one starts, so the new last row is
			// the current last minus the current page's size minus one full page. With 120 records
			// and the page 101 to 120 showing, that is 120 − (20 + 50) = 50: fifty rows are
			// skipped, firstRecordSetRow becomes 51, and rows 51 to 100 are loaded. From page 51
			// to 100 the result is 0, so nothing is skipped and page 1 to 50 is loaded.
			if (firstRecordSetRow == 1) return;
			if (!Params.navigation.saveModifications()) return;
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			try
			{
				resultSet = DatabaseManager.executeQuery("db_statement", query);
			}
			catch (Exception ex)
			{
				throw ex;
			}
			if (firstRecordSetRow > 1)
			{
				// Stepping back always leaves records after the page, so the end flag is cleared.
				endOfRecords = false;
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)))
				{
					resultSet.next();
					firstRecordSetRow++;
				}
				lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
			}
			try
			{
				loadRecordSet();
			}
			catch(Exception e)
			{
				throw e;
			}
			resultSet.close();
		}
		/**
		 * Reads up to numRecordSetRows rows from the current cursor position. Each row read adds
		 * one to lastRecordSetRow, which starts at the last row skipped, so it ends as the
		 * position of the last row loaded. Running out early marks the end of the records.
		 */
		private void loadRecordSet() throws Exception {
			numCurrentSetRows = 0;
			for (int row = 0;row < numRecordSetRows; row++){
				if (!resultSet.next()){endOfRecords = true;break;}
				int    ID = resultSet.getInt(1);
				String name = resultSet.getString(2);
				int    numberOfRows = resultSet.getInt(3);
				int    numberOfColumns = resultSet.getInt(4);
				float  topMargin = resultSet.getFloat(5);
				float  leftMargin = resultSet.getFloat(6);
				float  labelHeight = resultSet.getFloat(7);
				float  labelWidth = resultSet.getFloat(8);
				float  labelHorizontalSpacing = resultSet.getFloat(9);
				float  labelVerticalSpacing = resultSet.getFloat(10);
				// Names are trimmed on load. save() trims again, so padding is not kept either
				// way.
				if (name != null) name = name.trim();
				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(name);
				newRow.addElement(new Integer(numberOfRows));
				newRow.addElement(new Integer(numberOfColumns));
				newRow.addElement(new Float(topMargin));
				newRow.addElement(new Float(leftMargin));
				newRow.addElement(new Float(labelHeight));
				newRow.addElement(new Float(labelWidth));
				newRow.addElement(new Float(labelHorizontalSpacing));
				newRow.addElement(new Float(labelVerticalSpacing));
				rows.addElement(newRow);
				Vector<Object> newKey = new Vector<Object>();
				newKey.addElement(new Integer(ID));
				keys.addElement(newKey);
				numCurrentSetRows++;
				lastRecordSetRow++;
			}
			// A full page can still be the last one. The extra next() call detects that, so
			// Forward is disabled on an exact multiple of fifty, for example 100 records.
			if ((numCurrentSetRows == numRecordSetRows) && !resultSet.next()) endOfRecords = true;
			try{
				// A null event makes JTable rebuild its columns, which is why the panel re-applies
				// widths, renderers and editors after every load.
				fireTableChanged(null);
			}
			catch(Exception e){
			}
			// For example, with 120 records on the second page the label reads "Records 51 to 100
			// [of 120]". The "of" figure comes from getNumRecordSetRows, which returns numRecords.
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}

		public void clear(){
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			try{
				fireTableChanged(null);
			}
			catch(Exception e){
			}
		}
		/**
		 * Indices in modifiedRows at or past the insertion point move up by one so they still name
		 * the same rows. For example, with entries {2, 5} and an insert at 3, they become {2, 6},
		 * and 3 is then added for the new row. The new row's key is null, so save() will insert
		 * it.
		 */
		public void addRow(int rowId){
			for (int i = 0;i < modifiedRows.size(); i++){int row = modifiedRows.elementAt(i).intValue();if (row >= rowId){modifiedRows.setElementAt(new Integer(row + 1),i);}}
			Vector<Object> newRow = new Vector<Object>();newRow.addElement(null);newRow.addElement(null);newRow.addElement(null);newRow.addElement(null);
			newRow.addElement(null);newRow.addElement(null);newRow.addElement(null);newRow.addElement(null);newRow.addElement(null);rows.insertElementAt(newRow,rowId);
			Vector<Object> newKey = new Vector<Object>();newKey.addElement(null);keys.insertElementAt(newKey,rowId);if (modifiedRows.indexOf(new Integer(rowId)) < 0){
				modifiedRows.addElement(new Integer(rowId));	}	try{fireTableChanged(null);}catch(Exception e){}
		}
		/**
		 * The database delete is attempted first, and only for rows whose ID exists there. If it
		 * throws, the in-memory row and modifiedRows are left unchanged.
		 */
		public void deleteRow(int rowId) throws Exception {
			try{
				if (checkDBRow(rowId)){
					int ID = ((Integer)getKeyValueAt(rowId,0)).intValue();
					String delete = " delete from tblAddressLabel where" +
							"  ID = " + ID;
					try{
						DatabaseManager.executeUpdate("db_statement", delete);
					}catch (Exception ex){
						throw ex;
					}
				}
			}catch (Exception e){
				throw e;
			}
			// The deleted index is dropped from modifiedRows, and higher indices move down by one.
			// For example, {1, 4, 6} with row 4 deleted becomes {1, 5}.
			if (modifiedRows.indexOf(new Integer(rowId)) >= 0) modifiedRows.remove(new Integer(rowId));
			for (int i = 0; i< modifiedRows.size(); i++)
			{
				int row = modifiedRows.elementAt(i).intValue();
				if (row > rowId)
				{
					modifiedRows.setElementAt(new Integer(row - 1), i);
				}
			}
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			fireTableRowsDeleted(rowId, rowId);
		}
		/**
		 * Rows are written one at a time in the order they entered modifiedRows. A missing value
		 * throws the matching message for the first incomplete row. Rows written before that row
		 * stay written, and modifiedRows is only reset after every row succeeds.
		 */
		public void save() throws Exception {
			String saveStatement = new String();
			for (int row = 0;row < modifiedRows.size();row++)
			{
				int rowId = modifiedRows.elementAt(row).intValue();
				if (((String)getValueAt(rowId,0)) == null || ((String)getValueAt(rowId,0)).equals("")) throw new Exception("Please enter a name");
				if (getValueAt(rowId,1) == null) throw new Exception("Please enter a number of labels down the page");
				if (getValueAt(rowId,2) == null) throw new Exception("Please enter a number of labels across the page");
				if (getValueAt(rowId,3) == null) throw new Exception("Please enter a top margin");
				if (getValueAt(rowId,4) == null) throw new Exception("Please enter a side margin");
				if (getValueAt(rowId,5) == null) throw new Exception("Please enter a label height");
				if (getValueAt(rowId,6) == null) throw new Exception("Please enter a label width");
				if (getValueAt(rowId,7) == null) throw new Exception("Please enter a label horizontal pitch");
				if (getValueAt(rowId,8) == null) throw new Exception("Please enter a label vertical pitch");
				String name = (String)getValueAt(rowId,0);
				int numberOfRows = ((Integer)getValueAt(rowId,1)).intValue();
				int numberOfColumns = ((Integer)getValueAt(rowId,2)).intValue();
				float topMargin = ((Float)getValueAt(rowId,3)).floatValue();
				float leftMargin = ((Float)getValueAt(rowId,4)).floatValue();
				float labelHeight = ((Float)getValueAt(rowId,5)).floatValue();
				float labelWidth = ((Float)getValueAt(rowId,6)).floatValue();
				float labelHorizontalSpacing = ((Float)getValueAt(rowId,7)).floatValue();
				float labelVerticalSpacing = ((Float)getValueAt(rowId,8)).floatValue();
				// The name is wrapped in single quotes for the SQL text. Numeric values are
				// concatenated using Java's default number formatting.
				if (name != null) name = "'" + StringManager.SQLStringFormat(name.trim()) + "'";int ID = 0;
				try{
					if (checkDBRow(rowId)){
						ID = ((Integer)getKeyValueAt(rowId,0)).intValue();
						// The top margin value is written to both TopMargin and BottomMargin, and
						// the side margin value to both LeftMargin and RightMargin. The table
						// shows only one column for each pair.
						saveStatement = " update tblAddressLabel set" + 
								"    Name = " + name + "," + 
								"\t NumberOfRows = " + numberOfRows + "," + 
								"\t NumberOfColumns = " + numberOfColumns + "," + 
								"\t TopMargin = " + topMargin + "," + 
								"\t BottomMargin = " + topMargin + "," + 
								"\t LeftMargin = " + leftMargin + "," + 
								"\t RightMargin = " + leftMargin + "," + 
								"\t LabelHeight = " + labelHeight + "," + 
								"\t LabelWidth = " + labelWidth + "," + 
								"\t LabelHorizontalSpacing = " + labelHorizontalSpacing + "," + 
								"\t LabelVerticalSpacing = " + labelVerticalSpacing + 
								" where" + 
								"\t ID = " + ID;
						DatabaseManager.executeUpdate("db_statement", saveStatement);
					}
					else
					{
						try
						{
							// A new ID is taken and stored in the row's key before the insert
							// runs. Once the insert succeeds, checkDBRow finds the row, so later
							// saves of it take the update path.
							ID = (int)IDGenerator.getID("tblAddressLabel", "ID");
							setKeyValueAt(new Integer(ID),rowId,0);
						}
						catch (Exception e)
						{
							throw e;
						}
						saveStatement = " insert into tblAddressLabel" +
								"\t(" +
								"ID," +
								"\t Name," +
								"\t NumberOfRows," +
								"\t NumberOfColumns," +
								"\t TopMargin," +
								"\t BottomMargin," +
								"\t LeftMargin," +
								"\t RightMargin," +
								"\t LabelHeight," +
								"\t LabelWidth," +
								"\t LabelHorizontalSpacing," +
								"\t LabelVerticalSpacing" +
								") values " +
								"(" +
								ID + "," +
								name + "," +
								numberOfRows + "," +
								numberOfColumns + "," +
								topMargin + "," +
								topMargin + "," +
								leftMargin + "," +
								leftMargin + "," +
								labelHeight + "," +
								labelWidth + "," +
								labelHorizontalSpacing + "," +
								labelVerticalSpacing + 
								")";
						DatabaseManager.executeUpdate("db_statement", saveStatement);
					}
				}
				catch (Exception e)
				{
					throw e;
				}
			}
			modifiedRows = new Vector<Integer>();
		}
		/**
		 * Returns true only when the row has a key and a row with that ID is found. A row added in
		 * the table but never saved has a null key and returns false without querying.
		 */
		private boolean checkDBRow(int rowId) throws Exception {
			boolean DBrecord = false;
			if (getKeyValueAt(rowId,0) != null)
			{
				int ID = ((Integer)getKeyValueAt(rowId,0)).intValue();
				try
				{
					String query = " select 0 from   tblAddressLabel where" +
							"  ID = " + ID;
					resultSet = DatabaseManager.executeQuery("db_statement", query);
					if (resultSet.next()) DBrecord = true;
					resultSet.close();
				}
				catch(Exception ex)
				{
					throw ex;
				}
			}
			return DBrecord;
		}
		public int getFirstRecordSetRow()
		{
			return firstRecordSetRow;
		}
		public int getLastRecordSetRow()
		{
			return lastRecordSetRow;
		}
		public int getNumCurrentSetRows()
		{
			return numCurrentSetRows;
		}
		/**
		 * Returns the total count from getNumRecords, not the page size.
		 */
		public int getNumRecordSetRows()
		{
			return numRecords;
		}
		public boolean getEndOfRecords()
		{
			return endOfRecords;
		}
		public int getColumnCount()
		{
			return columnNames.length;
		}
		public int getRowCount()
		{
			return rows.size();
		}
		public String getColumnName(int column)
		{
			if (columnNames[column] != null)
			{
				return columnNames[column];
			}
			else
			{
				return "";
			}
		}
		/**
		 * Declared classes match the values that loadRecordSet and setValueAt store: String, then
		 * Integer for columns 1 and 2, then Float for columns 3 to 8.
		 */
		public Class getColumnClass(int column)
		{
			if (column == 0) return String.class;
			if (column == 1) return Integer.class;
			if (column == 2) return Integer.class;
			if (column == 3) return Float.class;
			if (column == 4) return Float.class;
			if (column == 5) return Float.class;
			if (column == 6) return Float.class;
			if (column == 7) return Float.class;
			if (column == 8) return Float.class;
			return Object.class;
		}
		public boolean isCellEditable(int row, int column)
		{
			return true;
		}
		public Object getValueAt(int aRow, int aColumn)
		{
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}
		public Object getKeyValueAt(int aRow, int aColumn)
		{
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}
		/**
		 * The editors hand back text. The count columns are parsed to Integer and the measurement
		 * columns to Float, and empty text becomes null, which save() later rejects. On a parse
		 * error the message is shown, the cell is reopened for editing, and the method returns
		 * without storing the value or marking the row as modified.
		 */
		public void setValueAt(Object value,int row,int column){
			if ((column == 1) || (column == 2)){
				LightNumberField num = new LightNumberField();
				try{
					// The Light field is used only to check the text: it either throws or yields
					// the text used for the empty test. The stored value is parsed from the
					// original string.
					num.setNumber((String)value);
					if (num.getText().equals("")){
						value = null;
					}else{
						value = Integer.parseInt((String)value);
					}
				}
				catch(Exception ex){
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
					editCell(row,column);
					return;
				}
			}
			if ((column == 3) || (column == 4) || (column == 5) || (column == 6) || (column == 7) || (column == 8)){
				LightAmountField num = new LightAmountField();
				try{
					num.setAmount((String)value);
					if (num.getText().equals("")){
						value = null;}else{
							value = Float.parseFloat((String)value);
						}
				}catch(Exception ex){
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
					editCell(row,column);
					return;
				}
			}
			// The row is marked once, however many of its cells change. Values stored as null
			// still count as a change.
			if (modifiedRows.indexOf(new Integer(row)) < 0){
				modifiedRows.addElement(new Integer(row));	}
			Vector<Object> dataRow = rows.elementAt(row);dataRow.setElementAt(value,column);fireTableCellUpdated(row,column);
		}
		public void setKeyValueAt(Object value,int row,int column){
			Vector<Object> keyRow = keys.elementAt(row);keyRow.setElementAt(value,column);
		}
		/**
		 * True while any added or edited row is waiting for save(). It does not cover deleted
		 * rows, which are removed from the database at once.
		 */
		public boolean modified(){
			if (modifiedRows.isEmpty()) return false;return true;
		}
	}
}

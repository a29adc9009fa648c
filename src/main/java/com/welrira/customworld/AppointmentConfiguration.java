/*
 * Builds a Swing panel with two tabs at the bottom. The first tab is a paged, sortable and
 * editable table of weekly appointment counts per designer, kept in tblAppointmentConfiguration.
 * The second tab is a LateAppointmentRules panel, and the public init, find, clear, save and
 * modified calls are passed on to it. init must run before find, because the designer filter and
 * the name-to-ID lookup depend on the lists that getDesigners loads. The inner model pages rows 50
 * at a time and records edited row indexes for save. The static holiday method writes week-by-week
 * rows whose counts are zero on the holiday days.
 */
package com.welrira.customworld;

import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightNumberField;
import com.welrira.textfields.NumberField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.ComboBoxCellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.standbysoft.component.date.swing.JDatePicker;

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
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The panel owns the table, its model and the shared filter and sort state. Every model reload
 * rebuilds the table columns, so the code reapplies column widths, renderers and editors
 * afterwards.
 */
class AppointmentConfiguration extends JPanel {

	/**
	 * Holds only the current page of rows plus the edit tracking. The table and the navigation
	 * handlers read its paging state.
	 */
	private AppointmentConfigurationModel appointmentConfigurationModel = new AppointmentConfigurationModel();
	private JTable appointmentConfigurationTable = new JTable(appointmentConfigurationModel);
	private JScrollPane appointmentConfigurationTableScrollPane = new JScrollPane(appointmentConfigurationTable);

	/**
	 * Created in setupNavigationPanel and shown, hidden or enabled by find, clear and the paging
	 * handlers.
	 */
	private JButton navigateBack, navigateForward;
	private JLabel navigateLabel = new JLabel();

	/**
	 * Model column index that executeQuery turns into an ORDER BY clause. The default 0 sorts by
	 * designer surname.
	 */
	private int sortColumn = 0;
	/**
	 * Always "asc" or "desc". It is appended directly after the ORDER BY column.
	 */
	private String sortDirection = "asc";

	/**
	 * Non-editable filter combo. Index 0 is the blank entry and means no designer filter.
	 */
	private JComboBox designer = new JComboBox();
	/**
	 * designerIDs and designerNames are parallel lists: the same index pairs an employee ID with
	 * its display name. Element 0 is always ID 0 with the blank name.
	 */
	private Vector designerIDs = new Vector();
	private Vector designerNames = new Vector();

	/**
	 * Kept as fields because editCell gives focus to these pickers directly. Each call to
	 * setColumnCells replaces them with new ones.
	 */
	private JDatePicker fromDatePicker, toDatePicker;

	/**
	 * Set by every tab-key handler and cleared after the tab is handled.
	 */
	private KeyEvent lastKeyEvent;
	
	/**
	 * Second tab. It is driven by the same lifecycle calls as the table, in the same order.
	 */
	private LateAppointmentRules lateAppointmentRules = new LateAppointmentRules();

	AppointmentConfiguration(){
		
		super();

		JTabbedPane pane = new JTabbedPane();
		pane.setTabPlacement(SwingConstants.BOTTOM);

		pane.add("Num Appointments", setupPanel());
		pane.add("Late Appointments", lateAppointmentRules);

		add(pane);
		
	}

	/**
	 * setupNavigationPanel creates the navigation buttons that find and clear later use. The
	 * constructor therefore has to build this panel before either of those methods can run.
	 */
	private JPanel setupPanel(){

		JPanel filterPanel = setupFilterPanel();
		resultsTable();
		JPanel navigationPanel = setupNavigationPanel();

		Box workBox = Box.createVerticalBox();
		Box filterBox = Box.createHorizontalBox();
		Box detailBox = Box.createHorizontalBox();
		Box navigationBox = Box.createHorizontalBox();

		filterBox.add(filterPanel);
		detailBox.add(appointmentConfigurationTableScrollPane);
		navigationBox.add(navigationPanel);

		workBox.add(Box.createVerticalStrut(10));
		workBox.add(filterBox);
		workBox.add(Box.createVerticalStrut(10));
		workBox.add(detailBox);
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(navigationBox);

		JPanel panel = new JPanel();

		panel.add(workBox);

		return panel;

	}

	/**
	 * The combo is not editable, so its selected item is always one of the names getDesigners
	 * loaded, and getDesignerID can find it.
	 */
	private JPanel setupFilterPanel(){

		designer.setEditable(false);
		designer.setBackground(Color.white);
		designer.setFont(designer.getFont().deriveFont(Font.PLAIN));

		JPanel filterPanel = new JPanel();

		filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

		filterPanel.add(new JLabel("Designer: "));
		filterPanel.add(designer);

		return filterPanel;

	}

	/**
	 * Sets the viewport size, installs the column setup and adds header-click sorting.
	 */
	private void resultsTable(){

		appointmentConfigurationTable.setPreferredScrollableViewportSize(new Dimension(790, 450));
		setColumnSizes();
		setColumnCells();
		appointmentConfigurationTable.setShowHorizontalLines(false);

		JTableHeader th = appointmentConfigurationTable.getTableHeader();
		th.addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent e) {

				TableColumnModel columnModel = appointmentConfigurationTable.getColumnModel();
				// getColumnIndexAtX gives -1 for a click past the last column, and converting -1
				// still gives -1, which the check below ignores.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = appointmentConfigurationTable.convertColumnIndexToModel(viewColumn);

				if (e.getClickCount() == 1 && column != -1){

					// A second click on the sorted column flips the direction. A click on another
					// column starts at ascending. For example, clicking Monday twice sorts by
					// NumAppointmentsMon asc, then desc.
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

					// Re-runs the query from the first page, so the new order applies to the whole
					// result and not just the visible page.
					find();

				}

			}
		});

	}

	private JPanel setupNavigationPanel(){

		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);

		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");

		navigateBack.setPreferredSize(new Dimension(22, 22));
		navigateForward.setPreferredSize(new Dimension(22, 22));

		// Both buttons stay disabled until find or a page move works out whether there are pages
		// before or after the current one.
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);

		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);

		navigateBack.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent ae){
				try{
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// previousRecordSet may return without changing anything, for example when
					// saving pending edits is declined. The enable checks below then reflect the
					// unchanged state.
					appointmentConfigurationModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());
					// Loading a page fires fireTableChanged(null), which makes JTable rebuild its
					// columns and clear the selection. Widths and editors are therefore reapplied
					// and row 0 is selected again.
					setColumnSizes();
					setColumnCells();
					appointmentConfigurationTable.addRowSelectionInterval(0, 0);
					appointmentConfigurationTable.requestFocus();
					// Back is enabled only when the page does not start at record 1. Forward is
					// enabled only while the model has not reached the end of the result.
					if (appointmentConfigurationModel.getFirstRecordSetRow() == 1){
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					if (appointmentConfigurationModel.getEndOfRecords()){
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}
				} catch(Exception e){
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		navigateForward.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent ae){
				try{
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// A forward move re-runs the query and skips past the rows already shown, then
					// applies the same refresh and button rules as the back handler.
					appointmentConfigurationModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					appointmentConfigurationTable.addRowSelectionInterval(0, 0);
					appointmentConfigurationTable.requestFocus();
					if (appointmentConfigurationModel.getFirstRecordSetRow() == 1){
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					if (appointmentConfigurationModel.getEndOfRecords()){
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}
				} catch(Exception e){
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		JPanel navLabelPanel = new JPanel();
		navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		navLabelPanel.add(navigateLabel);
		JPanel navButtonPanel = new JPanel();
		navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		navButtonPanel.add(navigateBack);
		navButtonPanel.add(navigateForward);

		JPanel navPanel = new JPanel();
		// Two equal cells: the record-range label on the left and the paging buttons on the right.
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return navPanel;

	}

	/**
	 * Preferred widths for the ten model columns in model order. It must be called again after
	 * each column rebuild, because rebuilt columns lose their widths.
	 */
	private void setColumnSizes(){

		TableColumn column = null;

		column = appointmentConfigurationTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(140);

		column = appointmentConfigurationTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(80);

		column = appointmentConfigurationTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(80);

		column = appointmentConfigurationTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(70);

		column = appointmentConfigurationTable.getColumnModel().getColumn(4);
		column.setPreferredWidth(70);

		column = appointmentConfigurationTable.getColumnModel().getColumn(5);
		column.setPreferredWidth(70);

		column = appointmentConfigurationTable.getColumnModel().getColumn(6);
		column.setPreferredWidth(70);

		column = appointmentConfigurationTable.getColumnModel().getColumn(7);
		column.setPreferredWidth(70);

		column = appointmentConfigurationTable.getColumnModel().getColumn(8);
		column.setPreferredWidth(70);

		column = appointmentConfigurationTable.getColumnModel().getColumn(9);
		column.setPreferredWidth(70);

	}

	/**
	 * Puts a renderer and an editor on each of the ten columns. Every editor gets a tab-key
	 * handler that jumps to the next column (9 wraps to 0), and shift-tab goes back (0 wraps to
	 * 9), always on the selected row. Each call creates new editors and date pickers, so it must
	 * follow every column rebuild.
	 */
	private void setColumnCells(){

		TableCellRenderer headerRenderer = appointmentConfigurationTable.getTableHeader().getDefaultRenderer();
		// The shared header renderer gets a centred alignment and one tooltip for all headers.
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Design Appointment Configuration");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}

		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Designer");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		appointmentConfigurationTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
		// This local combo hides the designer filter field. It is built from designerNames, so it
		// offers the same names, blank entry included, that getDesignerID can map back to IDs.
		JComboBox designer = new JComboBox(designerNames);
		ComboBoxCellEditor comboEditor = new ComboBoxCellEditor(designer);
		// The tab is consumed so the normal focus traversal does not run, and editing moves to the
		// next cell instead.
		comboEditor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke){
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == '\t'){
					ke.consume();
					if (lastKeyEvent.isShiftDown()){
						editCell(appointmentConfigurationTable.getSelectedRow(), 9);
					} else {
						editCell(appointmentConfigurationTable.getSelectedRow(), 1);
					}
					lastKeyEvent = null;
				}
			}
		});
		appointmentConfigurationTable.getColumnModel().getColumn(0).setCellEditor(comboEditor);

		DateRenderer dateRenderer = new DateRenderer();
		dateRenderer.setToolTipText("From date");
		dateRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		appointmentConfigurationTable.getColumnModel().getColumn(1).setCellRenderer(dateRenderer);
		// Before committing, any month or year the user left out is filled in from
		// Params.getCurrentDate. Typing only a day therefore gives that day in the current month
		// and year. Errors while filling are ignored, so the commit still runs.
		fromDatePicker = new JDatePicker(){
			public void commitEdit(){
				if (!dateModel.isSet(Calendar.MONTH)){
					try{
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					}catch(Exception ex){}
				}
				if (!dateModel.isSet(Calendar.YEAR)){
					try{
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					}catch(Exception ex){}
				}
				super.commitEdit();
			}
		};
		// The short date style is used for typing. DateRenderer shows the committed value in its
		// own format.
		fromDatePicker.setDateFormat(DateFormat.SHORT);
		fromDatePicker.setEditable(true);
		fromDatePicker.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke){
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == '\t'){
					ke.consume();
					if (lastKeyEvent.isShiftDown()){
						editCell(appointmentConfigurationTable.getSelectedRow(), 0);
					} else {
						editCell(appointmentConfigurationTable.getSelectedRow(), 2);
					}
					lastKeyEvent = null;
				}
			}
		});
	    // Wraps the picker as the table editor for the From column. editCell focuses the picker
	    // itself when this column is edited.
	    TableCellEditor dateEditor = JDatePicker.createTableCellEditor(fromDatePicker);
		appointmentConfigurationTable.getColumnModel().getColumn(1).setCellEditor(dateEditor);

		dateRenderer = new DateRenderer();
		dateRenderer.setToolTipText("To date");
		dateRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		appointmentConfigurationTable.getColumnModel().getColumn(2).setCellRenderer(dateRenderer);
		// Same handling as the From picker, but for the To column, with tab going on to Monday and
		// shift-tab back to From.
		toDatePicker = new JDatePicker(){
			public void commitEdit(){
				if (!dateModel.isSet(Calendar.MONTH)){
					try{
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					}catch(Exception ex){}
				}
				if (!dateModel.isSet(Calendar.YEAR)){
					try{
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					}catch(Exception ex){}
				}
				super.commitEdit();
			}
		};
		toDatePicker.setDateFormat(DateFormat.SHORT);
		toDatePicker.setEditable(true);
		toDatePicker.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke){
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == '\t'){
					ke.consume();
					if (lastKeyEvent.isShiftDown()){
						editCell(appointmentConfigurationTable.getSelectedRow(), 1);
					} else {
						editCell(appointmentConfigurationTable.getSelectedRow(), 3);
					}
					lastKeyEvent = null;
				}
			}
		});
	    dateEditor = JDatePicker.createTableCellEditor(toDatePicker);
		appointmentConfigurationTable.getColumnModel().getColumn(2).setCellEditor(dateEditor);

		// Columns 3 to 9 hold one weekday count each. The text is right-aligned and edited through
		// a NumberField.
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Number of appointments on Mondays");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		appointmentConfigurationTable.getColumnModel().getColumn(3).setCellRenderer(renderer);
		NumberField numAppointmentsMonday = new NumberField();
		CellEditor editor = new CellEditor(numAppointmentsMonday);
		// A single click starts editing a count cell.
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke){
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == '\t'){
					ke.consume();
					if (lastKeyEvent.isShiftDown()){
						editCell(appointmentConfigurationTable.getSelectedRow(), 2);
					} else {
						editCell(appointmentConfigurationTable.getSelectedRow(), 4);
					}
					lastKeyEvent = null;
				}
			}
		});
		appointmentConfigurationTable.getColumnModel().getColumn(3).setCellEditor(editor);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Number of appointments on Tuesdays");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		appointmentConfigurationTable.getColumnModel().getColumn(4).setCellRenderer(renderer);
		NumberField numAppointmentsTuesday = new NumberField();
		editor = new CellEditor(numAppointmentsTuesday);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke){
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == '\t'){
					ke.consume();
					if (lastKeyEvent.isShiftDown()){
						editCell(appointmentConfigurationTable.getSelectedRow(), 3);
					} else {
						editCell(appointmentConfigurationTable.getSelectedRow(), 5);
					}
					lastKeyEvent = null;
				}
			}
		});
		appointmentConfigurationTable.getColumnModel().getColumn(4).setCellEditor(editor);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Number of appointments on Wednesdays");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		appointmentConfigurationTable.getColumnModel().getColumn(5).setCellRenderer(renderer);
		NumberField numAppointmentsWednesday = new NumberField();
		editor = new CellEditor(numAppointmentsWednesday);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke){
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == '\t'){
					ke.consume();
					if (lastKeyEvent.isShiftDown()){
						editCell(appointmentConfigurationTable.getSelectedRow(), 4);
					} else {
						editCell(appointmentConfigurationTable.getSelectedRow(), 6);
					}
					lastKeyEvent = null;
				}
			}
		});
		appointmentConfigurationTable.getColumnModel().getColumn(5).setCellEditor(editor);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Number of appointments on Thursdays");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		appointmentConfigurationTable.getColumnModel().getColumn(6).setCellRenderer(renderer);
		NumberField numAppointmentsThursday = new NumberField();
		editor = new CellEditor(numAppointmentsThursday);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke){
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == '\t'){
					ke.consume();
					if (lastKeyEvent.isShiftDown()){
						editCell(appointmentConfigurationTable.getSelectedRow(), 5);
					} else {
						editCell(appointmentConfigurationTable.getSelectedRow(), 7);
					}
					lastKeyEvent = null;
				}
			}
		});
		appointmentConfigurationTable.getColumnModel().getColumn(6).setCellEditor(editor);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Number of appointments on Fridays");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		appointmentConfigurationTable.getColumnModel().getColumn(7).setCellRenderer(renderer);
		NumberField numAppointmentsFriday = new NumberField();
		editor = new CellEditor(numAppointmentsFriday);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke){
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == '\t'){
					ke.consume();
					if (lastKeyEvent.isShiftDown()){
						editCell(appointmentConfigurationTable.getSelectedRow(), 6);
					} else {
						editCell(appointmentConfigurationTable.getSelectedRow(), 8);
					}
					lastKeyEvent = null;
				}
			}
		});
		appointmentConfigurationTable.getColumnModel().getColumn(7).setCellEditor(editor);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Number of appointments on Saturdays");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		appointmentConfigurationTable.getColumnModel().getColumn(8).setCellRenderer(renderer);
		NumberField numAppointmentsSaturday = new NumberField();
		editor = new CellEditor(numAppointmentsSaturday);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke){
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == '\t'){
					ke.consume();
					if (lastKeyEvent.isShiftDown()){
						editCell(appointmentConfigurationTable.getSelectedRow(), 7);
					} else {
						editCell(appointmentConfigurationTable.getSelectedRow(), 9);
					}
					lastKeyEvent = null;
				}
			}
		});
		appointmentConfigurationTable.getColumnModel().getColumn(8).setCellEditor(editor);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Number of appointments on Sundays");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		appointmentConfigurationTable.getColumnModel().getColumn(9).setCellRenderer(renderer);
		NumberField numAppointmentsSunday = new NumberField();
		editor = new CellEditor(numAppointmentsSunday);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke){
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == '\t'){
					ke.consume();
					if (lastKeyEvent.isShiftDown()){
						editCell(appointmentConfigurationTable.getSelectedRow(), 8);
					} else {
						editCell(appointmentConfigurationTable.getSelectedRow(), 0);
					}
					lastKeyEvent = null;
				}
			}
		});
		appointmentConfigurationTable.getColumnModel().getColumn(9).setCellEditor(editor);

	}

	/**
	 * Puts the top-left corner of the row's first cell at the top of the viewport, so a newly
	 * inserted row is visible before editing starts.
	 */
	private void scrollRowToVisible(int row){

		JViewport viewport = appointmentConfigurationTableScrollPane.getViewport();
		Rectangle rect = appointmentConfigurationTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();

	}

	/**
	 * Starts editing a given cell and gives focus to its editor component. It is deferred to the
	 * event queue so that the key event which called it finishes before a new edit begins.
	 */
	private void editCell(final int row, final int column){

		EventQueue.invokeLater(new Runnable() {
			public void run() {
				appointmentConfigurationTable.clearSelection();
				appointmentConfigurationTable.addRowSelectionInterval(row, row);
				appointmentConfigurationTable.editCellAt(row, column);
				appointmentConfigurationTable.requestFocus();
				// Column 0 uses the combo editor, columns 1 and 2 the date picker fields, and the
				// rest are cast to DefaultCellEditor, so CellEditor is expected to be one.
				if (column == 0){
					((ComboBoxCellEditor)appointmentConfigurationTable.getCellEditor(row, column)).getComponent().requestFocus();
				} else if (column == 1){
					fromDatePicker.requestFocus();
				} else if (column == 2){
					toDatePicker.requestFocus();
				} else {
					((DefaultCellEditor)appointmentConfigurationTable.getCellEditor(row, column)).getComponent().requestFocus();
				}
			}
		});

	}

	/**
	 * Looks up the name by the position of the ID in designerIDs. An ID that is not in the list
	 * gives index -1, which elementAt rejects with an exception.
	 */
	private String getDesignerName(Integer designerID){

		String designerName = null;

		int i = designerIDs.indexOf(designerID);
		designerName = (String)designerNames.elementAt(i);

		return designerName;
	}

	/**
	 * Returns the ID stored at the name's position. A name that is not in the list returns 0, the
	 * same ID as the blank entry. If two employees format to the same name, indexOf finds the
	 * first, so the first one's ID is returned.
	 */
	private int getDesignerID(String designerName){

		Integer designerID = new Integer(0);

		int i = designerNames.indexOf(designerName);
		if (i>=0){
			designerID = (Integer)designerIDs.elementAt(i);
		}

		return designerID.intValue();

	}

	/**
	 * Rebuilds the filter combo and both parallel lists from employees in Department 1, ordered by
	 * forenames then surname. The blank entry with ID 0 is added first, so it always sits at index
	 * 0. Query errors are passed to the caller.
	 */
	private void getDesigners() throws Exception{

		Integer designerID;
		String designerName, forenames, surname;
		ResultSet resultSet;

		designer.removeAllItems();
		designerIDs.removeAllElements();
		designerNames.removeAllElements();

		designer.addItem("");
		designerIDs.addElement(new Integer(0));
		designerNames.addElement("");

		String query = " select ID," +
						"\t Forenames, " +
						"       Surname " +
						" from" +
						"\t tblEmployee " +
						" where " +
						" Department = 1 " +
						" order by Forenames,Surname";

		try{
			resultSet = DatabaseManager.executeQuery("db_statement", query);
			while (resultSet.next()){
				designerID = resultSet.getInt(1);
				forenames = resultSet.getString(2);
				surname = resultSet.getString(3);
				// Names are trimmed before formatting, so padded database values still match the
				// names stored in table rows, which loadRecordSet trims the same way.
				if (forenames != null){
					forenames = forenames.trim();
				}
				if (surname != null){
					surname = surname.trim();
				}
				designerName = Params.formatName("", forenames, surname);
				designer.addItem(designerName);
				designerIDs.addElement(designerID);
				designerNames.addElement(designerName);
			}
			resultSet.close();
		} catch(Exception ex){
			throw ex;
		}

		// Keeps the width computed from the loaded names but fixes the height at 20 pixels.
		designer.setPreferredSize(new Dimension((int)designer.getPreferredSize().getWidth(), 20));

	}

	/**
	 * Designers are loaded before find so that the filter and the name-to-ID lookup are ready. If
	 * loading fails, the error is shown and find still runs, with whatever lists are left.
	 */
	public void init(){
		
		lateAppointmentRules.init();
		
		try{
			getDesigners();
		} catch(Exception ex){
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		
		find();

	}

	/**
	 * Selecting index 0, the blank entry, makes executeQuery build no WHERE clause.
	 */
	public void clearFilter(){

		designer.setSelectedIndex(0);

	}

	/**
	 * Resets the filter, empties the in-memory rows and hides navigation. Nothing is written to
	 * the database.
	 */
	public void clear(){

		clearFilter();

		appointmentConfigurationModel.clear();
		setColumnSizes();
		setColumnCells();

		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);

		lateAppointmentRules.clear();
		
	}

	/**
	 * Wait cursors are set on the frame, the panel and the header while the query runs. The model
	 * query and the late-rules find share one try, so a failure in the first skips the second. The
	 * error is shown, and the table is refreshed anyway.
	 */
	public void find(){

		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		appointmentConfigurationTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try{
			appointmentConfigurationModel.executeQuery();
			lateAppointmentRules.find();
		}catch(Exception e){
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		
		setColumnSizes();
		setColumnCells();

		// An empty result hides the navigation and reports through the shared navigation status.
		if (appointmentConfigurationModel.getRowCount() < 1){

			appointmentConfigurationModel.clear();

			appointmentConfigurationModel.clear();
			setColumnSizes();
			setColumnCells();

			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);

			Params.navigation.setStatus("No matching entries found");

		} else {

			// A fresh query always starts at the first page, so back is disabled, and forward is
			// enabled only when more rows follow.
			appointmentConfigurationTable.addRowSelectionInterval(0, 0);
			appointmentConfigurationTable.requestFocus();

			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);

			navigateBack.setEnabled(false);
			if (!appointmentConfigurationModel.getEndOfRecords()){
				navigateForward.setEnabled(true);
			}

		}
		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		appointmentConfigurationTable.getTableHeader().setCursor(Cursor.getDefaultCursor());

	}

	/**
	 * Inserts an empty row just below the selected row, or at index 0 when nothing is selected.
	 * For example, with row 4 selected the new row goes to index 5. It then opens the designer
	 * cell of the new row for editing.
	 */
	public void add(){

		// Ends any open edit first so its value reaches the model before the row indexes shift.
		if (appointmentConfigurationTable.isEditing()){
			((DefaultCellEditor)appointmentConfigurationTable.getCellEditor()).stopCellEditing();
		}

		int rowId = 0;

		if (appointmentConfigurationTable.getSelectedRowCount() > 0){
			rowId = appointmentConfigurationTable.getSelectedRow();
			rowId++;
		}

		appointmentConfigurationModel.addRow(rowId);

		setColumnSizes();
		setColumnCells();

		appointmentConfigurationTable.addRowSelectionInterval(rowId, rowId);
		scrollRowToVisible(rowId);
		editCell(rowId, 0);

	}

	/**
	 * Ends any open edit so the value is included. The table rows are saved first and then the
	 * late rules; an exception from the first stops the second and goes to the caller.
	 */
	public void save() throws Exception{

		if (appointmentConfigurationTable.isEditing()){
			((DefaultCellEditor)appointmentConfigurationTable.getCellEditor()).stopCellEditing();
		}

		try{
			appointmentConfigurationModel.save();
			lateAppointmentRules.save();
		}catch(Exception e){
			throw e;
		}

		setColumnSizes();
		setColumnCells();

	}

	/**
	 * Deletes the selected rows from the database and the model. With nothing selected it throws
	 * "No Row Selected".
	 */
	public void delete() throws Exception{

		if (appointmentConfigurationTable.isEditing()){
			((DefaultCellEditor)appointmentConfigurationTable.getCellEditor()).stopCellEditing();
		}

		int rowId = 0;

		if (appointmentConfigurationTable.getSelectedRowCount() > 0){

			rowId = appointmentConfigurationTable.getSelectedRow();
			int[] selectRows = appointmentConfigurationTable.getSelectedRows();

			// Goes from the last selected row to the first, so removing one row does not change
			// the index of the rows still waiting. For example, with rows 2 and 5 selected, 5 is
			// removed first and 2 is still at index 2.
			for (int i = appointmentConfigurationTable.getSelectedRowCount() - 1; i >= 0; i--){

				rowId = selectRows[i];

				try{
					appointmentConfigurationModel.deleteRow(rowId);
				}catch(Exception e){
					throw e;
				}

				// After each removal the row above the removed one, or row 0, is selected, as long
				// as rows remain.
				if (appointmentConfigurationModel.getRowCount() > 0){

					appointmentConfigurationTable.clearSelection();

					if (rowId == 0){
						appointmentConfigurationTable.addRowSelectionInterval(0, 0);
					} else {
						appointmentConfigurationTable.addRowSelectionInterval(rowId-1, rowId-1);
					}
				}
			}
		} else {
			throw new Exception("No Row Selected");
		}

	}

	/**
	 * True when either tab has unsaved changes. An exception counts as modified, so a caller that
	 * checks before discarding keeps the data.
	 */
	public boolean modified(){

		boolean modified = false;

		try {
			if (appointmentConfigurationModel.modified()) modified = true;
			if (lateAppointmentRules.modified()) modified = true;
		}catch(Exception ex) {
			modified = true;
		}

		return modified;

	}

	//start static area
	public static void holiday(long employeeID, Calendar fromDt, Calendar toDt, long holidayID) throws Exception{

		LightDateField holidayFromDate = new LightDateField();
		LightDateField holidayToDate = new LightDateField();
		holidayFromDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		holidayToDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

		holidayFromDate.setDate(fromDt);
		holidayToDate.setDate(toDt);

		int numAppointmentsMon = 0;
		int numAppointmentsTue = 0;
		int numAppointmentsWed = 0;
		int numAppointmentsThu = 0;
		int numAppointmentsFri = 0;
		int numAppointmentsSat = 0;
		int numAppointmentsSun = 0;

		// getMonday changes the Calendar it is given, so a clone is passed and fromDt stays as it
		// was.
		Calendar firstMonday = getMonday((Calendar)fromDt.clone());
		Calendar firstSunday = (Calendar)firstMonday.clone();
		firstSunday.add(Calendar.DAY_OF_MONTH, 6);

		// Deleting earlier rows for this holidayID first means calling again with changed dates
		// replaces the weeks instead of adding to them.
		String delete = " delete" +
						" from" +
						" tblAppointmentConfiguration" +
						" where" +
						" HolidayID = " + holidayID;

        try{
			DatabaseManager.executeUpdate("db_statement", delete);
		} catch(Exception ex){
			throw ex;
		}

		ResultSet resultSet;

		// Only the first row is read, and the query sorts by FromDate descending, so that row is
		// the matching one with the latest FromDate. If no row matches, all seven counts stay 0
		// and every inserted day is zero.
		String query = " select NumAppointmentsMon, " +
						"       NumAppointmentsTue, " +
						"       NumAppointmentsWed, " +
						"       NumAppointmentsThu, " +
						"       NumAppointmentsFri, " +
						"       NumAppointmentsSat, " +
						"       NumAppointmentsSun" +
						" from" +
						"   tblAppointmentConfiguration " +
						" where" +
						" EmployeeID = " + employeeID +
						" and " +
						" (FromDate is null or FromDate <= " + holidayFromDate.getDBQueryDate() + ") " +
						" and " +
						" (ToDate is null or ToDate >= " + holidayFromDate.getDBQueryDate() + ") order by FromDate desc";

		try{
			resultSet = DatabaseManager.executeQuery("db_statement", query);
			if (resultSet.next()){
				numAppointmentsMon = resultSet.getInt(1);
				numAppointmentsTue = resultSet.getInt(2);
				numAppointmentsWed = resultSet.getInt(3);
				numAppointmentsThu = resultSet.getInt(4);
				numAppointmentsFri = resultSet.getInt(5);
				numAppointmentsSat = resultSet.getInt(6);
				numAppointmentsSun = resultSet.getInt(7);
			}
			resultSet.close();
		} catch(Exception ex){
			throw ex;
		}

		LightDateField fromDate;
		LightDateField toDate;
		fromDate = new LightDateField();
		toDate = new LightDateField();
		fromDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		toDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		fromDate.setDate(firstMonday);
		toDate.setDate(firstSunday);

		// The do-while writes at least one week, even when toDt lies before the first Monday.
		do{

			int numAppsMon = 0;
			int numAppsTue = 0;
			int numAppsWed = 0;
			int numAppsThu = 0;
			int numAppsFri = 0;
			int numAppsSat = 0;
			int numAppsSun = 0;

			// d walks from the week's Monday to its Sunday, one day per step, and each day is
			// checked against the holiday range.
			Calendar d = (Calendar)fromDate.getDate().clone();

			// days outside the holiday keep their usual number of appointments
			if (d.before(holidayFromDate.getDate()) || d.after(holidayToDate.getDate())) numAppsMon = numAppointmentsMon;
			d.add(Calendar.DAY_OF_MONTH, 1);
			if (d.before(holidayFromDate.getDate()) || d.after(holidayToDate.getDate())) numAppsTue = numAppointmentsTue;
			d.add(Calendar.DAY_OF_MONTH, 1);
			if (d.before(holidayFromDate.getDate()) || d.after(holidayToDate.getDate())) numAppsWed = numAppointmentsWed;
			d.add(Calendar.DAY_OF_MONTH, 1);
			if (d.before(holidayFromDate.getDate()) || d.after(holidayToDate.getDate())) numAppsThu = numAppointmentsThu;
			d.add(Calendar.DAY_OF_MONTH, 1);
			if (d.before(holidayFromDate.getDate()) || d.after(holidayToDate.getDate())) numAppsFri = numAppointmentsFri;
			d.add(Calendar.DAY_OF_MONTH, 1);
			if (d.before(holidayFromDate.getDate()) || d.after(holidayToDate.getDate())) numAppsSat = numAppointmentsSat;
			d.add(Calendar.DAY_OF_MONTH, 1);
			if (d.before(holidayFromDate.getDate()) || d.after(holidayToDate.getDate())) numAppsSun = numAppointmentsSun;

			try{
				// Each weekly row gets a new ID and the holidayID, which lets the delete at the
				// start of a later call find it again.
				long ID = IDGenerator.getID("tblAppointmentConfiguration", "ID");

				String saveStatement =	" insert into tblAppointmentConfiguration " +
										"  (ID, " +
										"   EmployeeID, " +
										"   FromDate, " +
										"   ToDate, " +
										"   NumAppointmentsMon, " +
										"   NumAppointmentsTue, " +
										"   NumAppointmentsWed, " +
										"   NumAppointmentsThu, " +
										"   NumAppointmentsFri, " +
										"   NumAppointmentsSat, " +
										"   NumAppointmentsSun, " +
										"   HolidayID) values (" + ID + ", " + 
																	employeeID + ", " + 
																	fromDate.getDBDate() + ", " +
																	toDate.getDBDate() + ", " +
																	numAppsMon + ", " + 
																	numAppsTue + ", " + 
																	numAppsWed + ", " + 
																	numAppsThu + ", " + 
																	numAppsFri + ", " + 
																	numAppsSat + ", " + 
																	numAppsSun + ", " + 
																	holidayID + ")";

				DatabaseManager.executeUpdate("db_statement", saveStatement);
			}catch(Exception e){
				throw e;
			}
			
			// Both week bounds move forward together, so each row covers exactly seven days, and
			// the loop condition compares the new Monday with the holiday end.
			firstMonday.add(Calendar.DATE, 7);
			firstSunday.add(Calendar.DATE, 7);
			fromDate.setDate(firstMonday);
			toDate.setDate(firstSunday);

		} while(!fromDate.getDate().after(holidayToDate.getDate()));
		
	}
	
	/**
	 * Steps back one day at a time until Monday, changing and returning the same Calendar. A
	 * Monday is returned unchanged and a Sunday moves back six days.
	 */
	private static Calendar getMonday(Calendar c){
		
		while(c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY){
			c.add(Calendar.DATE, -1);
		}
		return c;
		
	}
	//end static area

	class AppointmentConfigurationModel extends AbstractTableModel{

		/**
		 * Kept between calls so paging re-runs the same query. Filter and sort changes take effect
		 * only when executeQuery rebuilds it.
		 */
		String query, countQuery;
		/**
		 * Shared by paging, counting and checkDBRow, which each open and close their own result.
		 */
		ResultSet resultSet;
		String [] columnNames = {"Designer",
									"From",
									"To",
									"Monday",
									"Tuesday",
									"Wednesday",
									"Thursday",
									"Friday",
									"Saturday",
									"Sunday"};
		Vector rows = new Vector();
		Vector keys = new Vector();
		Vector modifiedRows = new Vector();
		/**
		 * Paging state. firstRecordSetRow and lastRecordSetRow are 1-based positions of the shown
		 * rows in the full result, numRecords is the total from the count query, and
		 * numRecordSetRows is the page size.
		 */
		boolean endOfRecords = false;
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		int numRecords = 0;
		int numCurrentSetRows = 0;
		int numRecordSetRows = 50;

		public AppointmentConfigurationModel(){

		}

		/**
		 * Builds the select and count statements with the same WHERE clause, adds the sort, resets
		 * paging to the start and loads the first page. If counting fails, the error is shown and
		 * loading goes on with the previous total.
		 */
		public void executeQuery() throws Exception{

			String whereClause = null;

			query =	" select tblAppointmentConfiguration.ID," +
								"\t tblEmployee.Forenames, " +
								"\t tblEmployee.Surname, " +
								"       tblAppointmentConfiguration.FromDate, " +
								"       tblAppointmentConfiguration.ToDate, " +
								"       tblAppointmentConfiguration.NumAppointmentsMon, " +
								"       tblAppointmentConfiguration.NumAppointmentsTue, " +
								"       tblAppointmentConfiguration.NumAppointmentsWed, " +
								"       tblAppointmentConfiguration.NumAppointmentsThu, " +
								"       tblAppointmentConfiguration.NumAppointmentsFri, " +
								"       tblAppointmentConfiguration.NumAppointmentsSat, " +
								"       tblAppointmentConfiguration.NumAppointmentsSun " +
								" from" +
								"   tblAppointmentConfiguration left join tblEmployee on " +
									" tblEmployee.ID = tblAppointmentConfiguration.EmployeeID";

				countQuery =	" select count(*) " +
								" from" +
								"   tblAppointmentConfiguration left join tblEmployee on " +
									" tblEmployee.ID = tblAppointmentConfiguration.EmployeeID";

			// The designer filter is the only condition. The selected name is turned back into an
			// employee ID through the parallel lists.
			if (designer.getSelectedIndex() > 0){
				if (whereClause == null){
					whereClause = " where tblAppointmentConfiguration.EmployeeID = " + getDesignerID((String)designer.getSelectedItem());
				} else {
					whereClause = whereClause + " and tblAppointmentConfiguration.EmployeeID = " + getDesignerID((String)designer.getSelectedItem());
				}
			}

			if (whereClause != null){
				query = query + whereClause;
				countQuery = countQuery + whereClause;
			}

			// Exactly one ORDER BY is appended, matching sortColumn. The designer column sorts by
			// surname only.
			if (sortColumn == 0){
				query = query + " order by tblEmployee.Surname " + sortDirection;
			}

			if (sortColumn == 1){
				query = query + " order by tblAppointmentConfiguration.FromDate " + sortDirection;
			}

			if (sortColumn == 2){
				query = query + " order by tblAppointmentConfiguration.ToDate " + sortDirection;
			}

			if (sortColumn == 3){
				query = query + " order by tblAppointmentConfiguration.NumAppointmentsMon " + sortDirection;
			}

			if (sortColumn == 4){
				query = query + " order by tblAppointmentConfiguration.NumAppointmentsTue " + sortDirection;
			}

			if (sortColumn == 5){
				query = query + " order by tblAppointmentConfiguration.NumAppointmentsWed " + sortDirection;
			}

			if (sortColumn == 6){
				query = query + " order by tblAppointmentConfiguration.NumAppointmentsThu " + sortDirection;
			}

			if (sortColumn == 7){
				query = query + " order by tblAppointmentConfiguration.NumAppointmentsFri " + sortDirection;
			}

			if (sortColumn == 8){
				query = query + " order by tblAppointmentConfiguration.NumAppointmentsSat " + sortDirection;
			}

			if (sortColumn == 9){
				query = query + " order by tblAppointmentConfiguration.NumAppointmentsSun " + sortDirection;
			}

			try{
				getNumRecords();
			}catch(Exception ex){
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}

			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;

			try{
				nextRecordSet();
			} catch(Exception e){
				throw e;
			}

		}

		/**
		 * Keeps the total shown in the navigation label. When no row is returned, the previous
		 * value stays.
		 */
		public void getNumRecords() throws Exception{

			try{
				resultSet = DatabaseManager.executeQuery("db_statement", countQuery);
				if (resultSet.next()){
					numRecords = resultSet.getInt(1);
				}
				resultSet.close();
			}catch(Exception ex){
				throw ex;
			}

		}

		/**
		 * Returns without change at the end of the result, or when
		 * Params.navigation.saveModifications() returns false. Otherwise it throws away the
		 * current rows and edit tracking, re-runs the query and skips the rows already shown. For
		 * example, with 120 records after the first page (1 to 50), it skips 50 rows and shows 51
		 * to 100.
		 */
		public void nextRecordSet() throws Exception{

			if (endOfRecords) return;

			if (!Params.navigation.saveModifications()) return;

			rows = new Vector();
			keys = new Vector();
			modifiedRows = new Vector();

			try{
				resultSet = DatabaseManager.executeQuery("db_statement", query);
			} catch(Exception ex){
				throw ex;
			}

			if (lastRecordSetRow > 0){
				firstRecordSetRow = 1;
				// The loop leaves firstRecordSetRow at lastRecordSetRow + 1, the position of the
				// first new row. loadRecordSet then adds to lastRecordSetRow for each row it
				// loads.
				while (firstRecordSetRow <= lastRecordSetRow){
					resultSet.next();
					firstRecordSetRow++;
				}
			}

			try{
				loadRecordSet();
			} catch(Exception e){
				throw e;
			}

			resultSet.close();

		}

		/**
		 * Does nothing on the first page. Otherwise it moves back one page by skipping
		 * lastRecordSetRow minus the current row count minus the page size. With 120 records
		 * showing 101 to 120, that is 120 - (20 + 50) = 50 rows skipped, so 51 to 100 are shown.
		 * From 51 to 100 it skips 0 and shows 1 to 50.
		 */
		public void previousRecordSet() throws Exception{

			if (firstRecordSetRow == 1) return;

			if (!Params.navigation.saveModifications()) return;

			rows = new Vector();
			keys = new Vector();
			modifiedRows = new Vector();

			try{
				resultSet = DatabaseManager.executeQuery("db_statement", query);
			} catch(Exception ex){
				throw ex;
			}

			if (firstRecordSetRow > 1){
				endOfRecords = false;
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))){
					resultSet.next();
					firstRecordSetRow++;
				}
				lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);

			}

			try{
				loadRecordSet();
			} catch(Exception e){
				throw e;
			}

			resultSet.close();

		}

		/**
		 * Reads up to one page from the open result set. Dates and counts go through
		 * LightDateField and LightNumberField, so cells hold java.util.Date or null, and formatted
		 * count text.
		 */
		private void loadRecordSet() throws Exception{

			long ID;
			String designerForenames, designerSurname, designerName;

			LightDateField fromDate = new LightDateField();
			LightDateField toDate = new LightDateField();
			fromDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			toDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

			LightNumberField numAppointmentsMon = new LightNumberField();
			LightNumberField numAppointmentsTue = new LightNumberField();
			LightNumberField numAppointmentsWed = new LightNumberField();
			LightNumberField numAppointmentsThu = new LightNumberField();
			LightNumberField numAppointmentsFri = new LightNumberField();
			LightNumberField numAppointmentsSat = new LightNumberField();
			LightNumberField numAppointmentsSun = new LightNumberField();

			numCurrentSetRows = 0;

			for (int row = 0; row < numRecordSetRows; row++){

				// Running out of rows before the page is full marks the end of the result.
				if (!resultSet.next()){
					endOfRecords = true;
					break;
				}

				ID = resultSet.getLong(1);
				designerForenames = resultSet.getString(2);
				designerSurname = resultSet.getString(3);
				fromDate.setDate(resultSet.getDate(4));
				toDate.setDate(resultSet.getDate(5));
				numAppointmentsMon.setNumber(resultSet.getInt(6));
				numAppointmentsTue.setNumber(resultSet.getInt(7));
				numAppointmentsWed.setNumber(resultSet.getInt(8));
				numAppointmentsThu.setNumber(resultSet.getInt(9));
				numAppointmentsFri.setNumber(resultSet.getInt(10));
				numAppointmentsSat.setNumber(resultSet.getInt(11));
				numAppointmentsSun.setNumber(resultSet.getInt(12));

				if (designerForenames != null){
					designerForenames = designerForenames.trim();
				}
				if (designerSurname != null){
					designerSurname = designerSurname.trim();
				}
				designerName = Params.formatName("", designerForenames, designerSurname);

				Vector newRow = new Vector();
				newRow.addElement(designerName);
				// An empty formatted date means the database value was missing. The cell then
				// holds null, which DateRenderer shows as blank.
				if (fromDate.getText().equals("")){
					newRow.addElement(null);
				} else {
					newRow.addElement(fromDate.getDate().getTime());
				}
				if (toDate.getText().equals("")){
					newRow.addElement(null);
				} else {
					newRow.addElement(toDate.getDate().getTime());
				}
				newRow.addElement(numAppointmentsMon.getText());
				newRow.addElement(numAppointmentsTue.getText());
				newRow.addElement(numAppointmentsWed.getText());
				newRow.addElement(numAppointmentsThu.getText());
				newRow.addElement(numAppointmentsFri.getText());
				newRow.addElement(numAppointmentsSat.getText());
				newRow.addElement(numAppointmentsSun.getText());
				rows.addElement(newRow);

				Vector newKey = new Vector();
				newKey.addElement(new Long(ID));
				keys.addElement(newKey);

				numCurrentSetRows++;
				lastRecordSetRow++;

			}

			// After a full page, one more row is read to check for more data, so a result of
			// exactly 100 rows marks the end on its second page. The extra row is not lost,
			// because the next page re-runs the query.
			if (!endOfRecords && !resultSet.next()){
				endOfRecords = true;
			}

			try{
				// A null event makes JTable rebuild its columns and clear the selection, which is
				// why the panel reapplies the column setup after each load.
				fireTableChanged(null);
			}catch (Exception e){}

			// The total in brackets is the count-query total, so it does not change while paging.
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");

		}

		/**
		 * Empties rows, keys and edit tracking, which also makes modified() false.
		 */
		public void clear(){

			rows = new Vector();
			keys = new Vector();
			modifiedRows = new Vector();

			try{
				fireTableChanged(null);
			}catch (Exception e){}

		}

		/**
		 * Inserts an empty row whose key is null, so save will insert it as a new record. Tracked
		 * indexes at or after the insertion point move up by one so they still point at their
		 * rows. For example, {3, 7} with an insert at 5 becomes {3, 8}, and then 5 is added.
		 */
		public void addRow(int rowId){

			for (int i = 0; i < modifiedRows.size(); i++){

				int row = ((Integer)modifiedRows.elementAt(i)).intValue();

				if (row >= rowId){
					modifiedRows.setElementAt(new Integer(row + 1), i);
				}

			}

			Vector newRow = new Vector();
			newRow.addElement (null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			rows.insertElementAt(newRow, rowId);

			Vector newKey = new Vector();
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);

			if (modifiedRows.indexOf(new Integer(rowId)) < 0){
				modifiedRows.addElement(new Integer(rowId));
			}

			try{
				fireTableChanged(null);
			}catch (Exception e){}

		}

		/**
		 * The database row is deleted only when checkDBRow finds the row's ID. A row never saved
		 * is only removed from memory. Database errors are passed to the caller before anything in
		 * memory changes.
		 */
		public void deleteRow(int rowId) throws Exception{

			try{

				if (checkDBRow(rowId)){

					long ID = ((Long)getKeyValueAt(rowId, 0)).longValue();

					String delete =	" delete" +
									" from" +
									" tblAppointmentConfiguration" +
									" where" +
									" ID = " + ID;

			        try{
						DatabaseManager.executeUpdate("db_statement", delete);
					} catch(Exception ex){
						throw ex;
					}

				}

			} catch(Exception e){
				throw e;
			}

			// The removed row's index is dropped and later indexes move down by one. For example,
			// {2, 5, 8} with row 5 removed becomes {2, 7}.
			if (modifiedRows.indexOf(new Integer(rowId)) >= 0){
				modifiedRows.remove(new Integer(rowId));
			}

			for (int i = 0; i < modifiedRows.size(); i++){

				int row = ((Integer)modifiedRows.elementAt(i)).intValue();

				if (row > rowId){
					modifiedRows.setElementAt(new Integer(row - 1), i);
				}

			}

			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);

			// A row-deletion event keeps the current columns, unlike the full change event used by
			// loads.
			fireTableRowsDeleted(rowId, rowId);

		}

		/**
		 * Writes each row listed in modifiedRows as an update when its ID exists in the database,
		 * or an insert otherwise. A row with a blank designer throws "Select a designer". Rows
		 * written before it stay written, and modifiedRows is not cleared, so the next save writes
		 * them again as updates.
		 */
		public void save() throws Exception{

			long ID;
			int rowId;
			long employeeID;

			LightDateField fromDate = new LightDateField();
			LightDateField toDate = new LightDateField();
			fromDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			toDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

			LightNumberField numAppointmentsMon = new LightNumberField();
			LightNumberField numAppointmentsTue = new LightNumberField();
			LightNumberField numAppointmentsWed = new LightNumberField();
			LightNumberField numAppointmentsThu = new LightNumberField();
			LightNumberField numAppointmentsFri = new LightNumberField();
			LightNumberField numAppointmentsSat = new LightNumberField();
			LightNumberField numAppointmentsSun = new LightNumberField();

			String designerName;

			String saveStatement = "";

			for (int row = 0; row < modifiedRows.size(); row++){

				rowId = ((Integer)modifiedRows.elementAt(row)).intValue();

				if (((String)getValueAt(rowId, 0)) == null || ((String)getValueAt(rowId, 0)).equals("")) throw new Exception("Select a designer");

				designerName = (String)getValueAt(rowId, 0);

				// Each value is read through a formatting field, and parse errors are ignored so
				// one bad cell does not stop the row from being written.
				try{
					fromDate.setDate((Date)getValueAt(rowId, 1));
				}catch(Exception ex){
				}
				try{
					toDate.setDate((Date)getValueAt(rowId, 2));
				}catch(Exception ex){
				}
				try{
					numAppointmentsMon.setNumber((String)getValueAt(rowId, 3));
				}catch(Exception ex){
				}
				try{
					numAppointmentsTue.setNumber((String)getValueAt(rowId,4));
				}catch(Exception ex){
				}
				try{
					numAppointmentsWed.setNumber((String)getValueAt(rowId,5));
				}catch(Exception ex){
				}
				try{
					numAppointmentsThu.setNumber((String)getValueAt(rowId,6));
				}catch(Exception ex){
				}
				try{
					numAppointmentsFri.setNumber((String)getValueAt(rowId,7));
				}catch(Exception ex){
				}
				try{
					numAppointmentsSat.setNumber((String)getValueAt(rowId,8));
				}catch(Exception ex){
				}
				try{
					numAppointmentsSun.setNumber((String)getValueAt(rowId,9));
				}catch(Exception ex){
				}

				// The designer name is turned back into an employee ID. A name not in the loaded
				// list gives 0.
				employeeID = 0;
				if (designerName != null){
					employeeID = getDesignerID(designerName);
				}

				ID = 0;
				try{

					if (checkDBRow(rowId)){

						ID = ((Long)getKeyValueAt(rowId, 0)).longValue();

						saveStatement =	" update tblAppointmentConfiguration" +
											" set " +
												"   EmployeeID = " + employeeID +
												",\t FromDate = " + fromDate.getDBDate() +
												",\t ToDate = " + toDate.getDBDate() +
												",\t NumAppointmentsMon = " + numAppointmentsMon.getNumber() +
												",\t NumAppointmentsTue = " + numAppointmentsTue.getNumber() +
												",\t NumAppointmentsWed = " + numAppointmentsWed.getNumber() +
												",\t NumAppointmentsThu = " + numAppointmentsThu.getNumber() +
												",\t NumAppointmentsFri = " + numAppointmentsFri.getNumber() +
												",\t NumAppointmentsSat = " + numAppointmentsSat.getNumber() +
												",\t NumAppointmentsSun = " + numAppointmentsSun.getNumber() +
											" where" +
												"\t ID = " + ID;

						try{
							DatabaseManager.executeUpdate("db_statement", saveStatement);
						} catch(Exception ex){
							throw ex;
						}

					} else {

						try{

							// The new ID is stored in the row's key before the insert, so
							// checkDBRow finds it afterwards and later saves update the same
							// record.
							ID = IDGenerator.getID("tblAppointmentConfiguration", "ID");
							setKeyValueAt(new Long(ID), rowId, 0);

						}catch(Exception e){
							throw e;
						}

						saveStatement =	" insert into tblAppointmentConfiguration " +
											"  (ID, " +
											"   EmployeeID, " +
											"   FromDate, " +
											"   ToDate, " +
											"   NumAppointmentsMon, " +
											"   NumAppointmentsTue, " +
											"   NumAppointmentsWed, " +
											"   NumAppointmentsThu, " +
											"   NumAppointmentsFri, " +
											"   NumAppointmentsSat, " +
											"   NumAppointmentsSun) values (" + ID + ", " + 
																					employeeID + ", " + 
																					fromDate.getDBDate() + ", " +
																					toDate.getDBDate() + ", " +
																					numAppointmentsMon.getNumber() + ", " + 
																					numAppointmentsTue.getNumber() + ", " + 
																					numAppointmentsWed.getNumber() + ", " + 
																					numAppointmentsThu.getNumber() + ", " + 
																					numAppointmentsFri.getNumber() + ", " + 
																					numAppointmentsSat.getNumber() + ", " + 
																					numAppointmentsSun.getNumber() + ")";

						try{
							DatabaseManager.executeUpdate("db_statement", saveStatement);
						} catch(Exception ex){
							throw ex;
						}

					}

				}catch(Exception e){
					throw e;
				}

			}

			// Cleared only after every tracked row was written without an exception.
			modifiedRows = new Vector();

		}

		/**
		 * A null key means the row was never saved, so it returns false without querying.
		 * Otherwise it reports whether a row with that ID still exists.
		 */
		private boolean checkDBRow(int rowId) throws Exception{

			boolean DBrecord = false;
			long ID;

			if (getKeyValueAt(rowId, 0) != null){

				ID = ((Long)getKeyValueAt(rowId, 0)).longValue();

				try{

					String query =	" select 0" +
									" from" +
									"   tblAppointmentConfiguration" +
									" where" +
									"  ID = " + ID;

					resultSet = DatabaseManager.executeQuery("db_statement", query);
					if (resultSet.next()){
						DBrecord = true;
					}
					resultSet.close();

				} catch(Exception ex){
					throw(ex);
				}

			}

			return DBrecord;

		}

		public int getFirstRecordSetRow(){
			return firstRecordSetRow;
		}

		public int getLastRecordSetRow(){
			return lastRecordSetRow;
		}

		public int getNumCurrentSetRows(){
			return numCurrentSetRows;
		}

		/**
		 * Returns the total from the count query, not the page size.
		 */
		public int getNumRecordSetRows(){
			return numRecords;
		}

		public boolean getEndOfRecords(){
			return endOfRecords;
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

		/**
		 * Dates use Date so the date renderer and pickers get Date values. The designer and count
		 * columns are text.
		 */
		public Class getColumnClass(int column){
			if (column == 0){
				return String.class;
			} else if (column == 1){
				return Date.class;
			} else if (column == 2){
				return Date.class;
			} else if (column == 3){
				return String.class;
			} else if (column == 4){
				return String.class;
			} else if (column == 5){
				return String.class;
			} else if (column == 6){
				return String.class;
			} else if (column == 7){
				return String.class;
			} else if (column == 8){
				return String.class;
			} else if (column == 9){
				return String.class;
			}
			return Object.class;
		}

		/**
		 * Every cell is editable, including the designer cell of rows already saved.
		 */
		public boolean isCellEditable(int row, int column){
			return true;
		}

		public Object getValueAt(int aRow, int aColumn) {
			Vector row = (Vector)rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		public Object getKeyValueAt(int aRow, int aColumn) {
			Vector key = (Vector)keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

		/**
		 * Marks the row modified before checking the value. A count that LightNumberField rejects
		 * leaves the cell unchanged, but the row stays marked. Accepted counts are stored as the
		 * field's formatted text.
		 */
		public void setValueAt(Object value, int row, int column) {

			if (modifiedRows.indexOf(new Integer(row)) < 0){
				modifiedRows.addElement(new Integer(row));
			}

			if (column == 3 || column == 4 || column == 5 || column == 6 || column == 7 || column == 8 || column == 9){
				LightNumberField num = new LightNumberField();
				try{
					num.setNumber((String)value);
					value = num.getText();
				}catch(Exception ex){
					return;
				}
			}

			Vector dataRow = (Vector)rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);

		}

		/**
		 * Changes only the hidden key list, so no table event is needed.
		 */
		public void setKeyValueAt(Object value, int row, int column) {
			Vector keyRow = (Vector)keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		public boolean modified(){
			if (modifiedRows.isEmpty()){
				return false;
			} else {
				return true;
			}
		}

	}

	/**
	 * Shows Date cells as text. A null cell shows as empty.
	 */
	class DateRenderer extends DefaultTableCellRenderer {

	    DateFormat formatter;

	    public DateRenderer() {
			super();
			setVerticalAlignment(SwingConstants.TOP);
	    }

	    public void setValue(Object value) {

	        if (formatter==null) {
	            // Created on first use with the default date style of the default locale, then
	            // reused for every cell.
	            formatter = DateFormat.getDateInstance();
	        }
	        setText((value == null) ? "" : formatter.format(value));

	    }
	}


}

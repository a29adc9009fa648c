/*
 * Builds a Swing panel that lists user accounts from tblUser, joined to user type and employee
 * names, in pages of up to 50 rows. From it the user can edit, insert, delete and save rows, and
 * open access-rights, email and password-reset actions for the selected row. The outer panel owns
 * the filter field, sort state, lookup vectors and buttons, and it drives the inner table model,
 * which builds the SQL, pages through the result set and tracks edited rows by index in
 * modifiedRows. init() fills the user type and employee lists and then calls find(), which runs
 * executeQuery(), resets paging and loads the first page. Loading, clearing and adding rows fire a
 * null table event, so callers then reapply column widths, renderers and editors. The SQL in this
 * class runs through DatabaseManager on "db_statement", and the model's methods share one
 * resultSet field.
 */
package com.welrira.customworld;

import com.welrira.textfields.FormattedTextField;
import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.DropdownCellEditor;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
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
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

//------------------------------------------------------------------------------
// 	USER DETAILS
///----------------------------------------------------------------------------- 
class UserDetails extends JPanel {

	//-- objects 
	private UserDetailsModel	userDetailsModel;  
	private JTable			userDetailsTable;
	private JScrollPane		userDetailsTableScrollPane;
	private JButton			navigateBack, navigateForward;
	private JLabel			navigateLabel;
	/**
	 * Model column index, 0 to 4, that executeQuery maps to an ORDER BY clause; it starts at 0,
	 * the user ID column.
	 */
	private int			sortColumn;
	/**
	 * Either "asc" or "desc"; it is appended as it stands to the ORDER BY, so it must stay one of
	 * those two words.
	 */
	private String			sortDirection;
	private JButton			accessRights, email, resetPassword;
	private FormattedTextField	userID;
	/**
	 * userTypeIDs and userTypes are parallel: the ID at index i belongs to the name at index i,
	 * which is how getUserTypeID turns a chosen dropdown name back into a database ID.
	 */
	private Vector<Integer>			userTypeIDs;
	private Vector<String>			userTypes;
	/**
	 * employeeIDs and employeeNames are parallel in the same way; getEmployees puts a blank name
	 * with ID 0 at index 0 so the dropdown offers an empty choice.
	 */
	private Vector<Integer>			employeeIDs;
	private	Vector<String>			employeeNames;
	/**
	 * Every cell editor key listener sets this to the event it is handling and clears it after a
	 * tab has been redirected.
	 */
	private KeyEvent		lastKeyEvent;
	
	//------------------------------------------------------------------------------
	//	CONSTRUCTOR
	///----------------------------------------------------------------------------- 
	UserDetails() {
		//-- create the objects 
		userDetailsModel = new UserDetailsModel();  
		// The model is an inner class, so when it builds its query it reads userID, sortColumn and
		// sortDirection from this panel; the lines below set those fields before any query runs.
		userDetailsTable = new JTable(userDetailsModel);
		userDetailsTableScrollPane = new JScrollPane(userDetailsTable);
		navigateLabel = new JLabel();
		sortColumn = 0;
		sortDirection = "asc";
		userID = new FormattedTextField(10);
		userTypeIDs = new Vector<Integer>();
		userTypes = new Vector<String>();
		employeeIDs = new Vector<Integer>();
		employeeNames = new Vector<String>();

		//-- define the panels 	
		JPanel filterPanel = setupFilterPanel();
		// resultsTable must run after the table exists and before the scroll pane is placed in
		// detailBox; it sets widths, renderers, editors and the header sort listener.
		resultsTable();
		JPanel navigationPanel = setupNavigationPanel();

		//define boxes 
		Box workBox = Box.createVerticalBox();
		// Filter, table and navigation rows are stacked vertically with small struts between them.
		Box filterBox = Box.createHorizontalBox();
		Box detailBox = Box.createHorizontalBox();
		Box navigationBox = Box.createHorizontalBox();
		filterBox.add(filterPanel);
		detailBox.add(userDetailsTableScrollPane);
		navigationBox.add(navigationPanel);

		//-- setup the boxes 
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(filterBox);
		workBox.add(Box.createVerticalStrut(10));
		workBox.add(detailBox);
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(navigationBox);

		//-- create the action buttons 
		accessRights = new JButton("Access");
		// All three action buttons start disabled; find() enables them only when the query returns
		// at least one row, and save() enables them after a successful save.
		accessRights.setEnabled(false);
		accessRights.setMnemonic('A');
		accessRights.setToolTipText("User's access rights");
		accessRights.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					accessRights();
				}  catch (Exception ex) {
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}
			}
		});	
		email = new JButton("Email");
		email.setEnabled(false);
		email.setMnemonic('E');
		email.setToolTipText("User's email account");
		email.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// The wait cursor covers email(), which loads the user's email settings before
					// its dialog is built; the default cursor is restored on both the normal and
					// the error path.
					email.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					email();	
					email.setCursor(Cursor.getDefaultCursor());
				}  catch (Exception ex) {
					email.setCursor(Cursor.getDefaultCursor());
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}
			}
		});	
		resetPassword = new JButton("Password");
		resetPassword.setEnabled(false);
		resetPassword.setMnemonic('P');
		resetPassword.setToolTipText("Reset the user's password");
		resetPassword.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					resetPassword();
				}  catch (Exception ex) {
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}
			}
		});	

		//--	create a holder panel for the buttons 
		JPanel buttonPanel = new JPanel();
		// Three rows and one column with 3 pixels between rows, so the buttons stack vertically.
		buttonPanel.setLayout(new GridLayout(3,0,0,3));
		buttonPanel.add(accessRights);
		buttonPanel.add(email);
		buttonPanel.add(resetPassword);
		
		//-- set up the constraints		
    		GridBagLayout layout = new GridBagLayout();
		// One constraints object is reused for both children; with the default RELATIVE grid
		// positions the button panel lands in the cell to the right of the work box.
		GridBagConstraints constraints = new GridBagConstraints();	
		this.setLayout(layout);
		//-- set up the anchoring (for all other components) 
		constraints.anchor = GridBagConstraints.NORTH;	
		//-- add the work area. 
		layout.setConstraints(workBox,constraints);
		this.add(workBox);

		//-- set the insets, to push down the buttons 
		constraints.insets = new Insets(40,10,0,0);
		//-- add the buttons, so they appear to be to the right of the window 
		layout.setConstraints(buttonPanel,constraints);
		// The 40-pixel top inset set just before this is what drops the button panel below the
		// level of the filter row.
		this.add(buttonPanel);
	}
	
	//------------------------------------------------------------------------------
	//	SETUP FILTER PANEL
	///----------------------------------------------------------------------------- 
	private JPanel setupFilterPanel() {
		//-- set up the filter components 
		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		filterPanel.add(new JLabel("User ID: "));
		filterPanel.add(userID);
		return filterPanel;
	}
	

	//------------------------------------------------------------------------------
	//	RESULTS TABLE
	///----------------------------------------------------------------------------- 
	private void resultsTable() {
		//--	set table & column headings 
		userDetailsTable.setPreferredScrollableViewportSize(new Dimension(750,350));
		// The preferred widths 80 + 220 + 150 + 150 + 150 add up to 750, matching the 750-pixel
		// viewport width.
		setColumnSizes(); 
		setColumnCells();
		userDetailsTable.setShowHorizontalLines(false);
		JTableHeader th = userDetailsTable.getTableHeader();
		// A single click on a header sorts by that column and reloads from the database; sorting
		// happens in SQL, not in the JTable.
		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = userDetailsTable.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				// The view index is converted to a model index so sortColumn stays right if
				// columns are dragged into another order; -1 means the click was outside any
				// column.
				int column = userDetailsTable.convertColumnIndexToModel(viewColumn);
				if (e.getClickCount() == 1 && column != -1) {
					// Clicking the current sort column flips the direction, and clicking another
					// column starts it at asc. Example: sorted by column 1 asc, a click on column
					// 1 gives desc, then a click on column 3 gives column 3 asc.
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
					// find() reruns the whole query with the new ORDER BY and returns to the first
					// page.
					find();
				}
			}
		});	
	}
	
	//------------------------------------------------------------------------------
	//	SETUP NAVIGATION PANEL 
	///----------------------------------------------------------------------------- 
	private JPanel setupNavigationPanel() {
		//-- create navigation buttons 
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
		navigateBack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// previousRecordSet may return without loading, either on the first page or
					// when Params.navigation.saveModifications() returns false; the button states
					// below are then recomputed from the unchanged paging fields.
					userDetailsModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());
					// The model's reload fires a null table event that makes the JTable rebuild
					// its columns, so widths and cell editors are applied again.
					setColumnSizes(); 
					setColumnCells();
					// Selects the first row of the newly loaded page; this needs at least one row
					// in the model.
					userDetailsTable.addRowSelectionInterval(0,0);
					userDetailsTable.requestFocus();
					// Back is enabled only when the page does not start at record 1, and forward
					// only while endOfRecords is false.
					if (userDetailsModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					if (userDetailsModel.getEndOfRecords()) {
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}
				} catch (Exception e) {
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		navigateForward.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					userDetailsModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes(); 
					setColumnCells();
					userDetailsTable.addRowSelectionInterval(0,0);
					userDetailsTable.requestFocus();
					if (userDetailsModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					if (userDetailsModel.getEndOfRecords()) {
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}
				} catch (Exception e) {
					JOptionPane.showMessageDialog(Params.frame, e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		//  create panel to hold the navigation label and buttons 
		JPanel navLabelPanel = new JPanel();
		navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		navLabelPanel.add(navigateLabel);
		JPanel navButtonPanel = new JPanel();
		navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,0,0));
		navButtonPanel.add(navigateBack);
		navButtonPanel.add(navigateForward);
		// Two equal halves: the record label on the left and the arrow buttons, right-aligned, on
		// the right.
		JPanel navPanel = new JPanel();
		navPanel.setLayout(new GridLayout(0,2,0,0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);
		return navPanel;
	}
	
	//------------------------------------------------------------------------------
	//	COLUMN SIZES
	///----------------------------------------------------------------------------- 
	private void setColumnSizes() {
        // These are view indexes from the column model; they match the model columns only while
        // the columns keep their original order.
        TableColumn column = null;
		//-- define column widths 
		column = userDetailsTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(80);
		column = userDetailsTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(220);
		column = userDetailsTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(150);
		column = userDetailsTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(150);
		column = userDetailsTable.getColumnModel().getColumn(4);
		column.setPreferredWidth(150);
	}
	
	//------------------------------------------------------------------------------
	//	COLUMN CELLS
	///----------------------------------------------------------------------------- 
	private void setColumnCells() {
		TextField	textField;
		CellEditor	cellEditor;
		MyDefaultCellRenderer cellRenderer;
		DropdownCellEditor dropdownEditor;
        // All column headings share the header's default renderer, so the tooltip and centring
        // apply to every heading; the instanceof check leaves other renderer types unchanged.
        TableCellRenderer	headerRenderer = userDetailsTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			//-- centre justify headings 
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("User Details");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}
		//-- set up formats for fields
		cellRenderer = new MyDefaultCellRenderer();
		// Each column gets its own renderer instance so each can carry its own tooltip.
		cellRenderer = new MyDefaultCellRenderer();
		cellRenderer.setToolTipText("User ID");
		cellRenderer.setHorizontalAlignment(SwingConstants.LEFT);
		userDetailsTable.getColumnModel().getColumn(0).setCellRenderer(cellRenderer);
		textField = new TextField();
		textField.setFont(textField.getFont().deriveFont((float)11));
		cellEditor = new CellEditor(textField);
		// A click count of 1 starts editing on a single click.
		cellEditor.setClickCountToStart(1);
		// This tab handling repeats for every column. The key is consumed so the table does not
		// move focus itself, then editCell opens the next cell in the same row, wrapping 0 to 1 to
		// 2 to 3 to 4 and back to 0. Shift+Tab goes the other way, so from column 0 it goes to
		// column 4.
		cellEditor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == '\t') {
					// discard the tab key 
					ke.consume();
					if (lastKeyEvent.isShiftDown()) {
						// move to previous field in current row 
						editCell(userDetailsTable.getSelectedRow(),4);
					} else {
						// move to next field in current row 
						editCell(userDetailsTable.getSelectedRow(),1);
					}
					lastKeyEvent = null;
				} 		
			}
		});
		userDetailsTable.getColumnModel().getColumn(0).setCellEditor(cellEditor);

		cellRenderer = new MyDefaultCellRenderer();
		cellRenderer.setToolTipText("User name");
		cellRenderer.setHorizontalAlignment(SwingConstants.LEFT);
		userDetailsTable.getColumnModel().getColumn(1).setCellRenderer(cellRenderer);
		textField = new TextField();
		textField.setFont(textField.getFont().deriveFont((float)11));
		cellEditor = new CellEditor(textField);
		cellEditor.setClickCountToStart(1);
		cellEditor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == '\t') {
					// discard the tab key 
					ke.consume();
					if (lastKeyEvent.isShiftDown()) {
						// move to previous field in current row 
						editCell(userDetailsTable.getSelectedRow(),0);
					} else {
						// move to next field in current row 
						editCell(userDetailsTable.getSelectedRow(),2);
					}
					lastKeyEvent = null;
				} 		
			}
		});
		userDetailsTable.getColumnModel().getColumn(1).setCellEditor(cellEditor);

		//-- type 
		cellRenderer = new MyDefaultCellRenderer();
		cellRenderer.setToolTipText("User type");
		cellRenderer.setHorizontalAlignment(SwingConstants.LEFT);
		userDetailsTable.getColumnModel().getColumn(2).setCellRenderer(cellRenderer);
		//  create a dropdown cell editor for type  
		dropdownEditor = new DropdownCellEditor(userTypes);
		dropdownEditor.getComponent().setFont(dropdownEditor.getComponent().getFont().deriveFont((float)11));
		dropdownEditor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == '\t') {
					// discard the tab key 
					ke.consume();
					if (lastKeyEvent.isShiftDown()) {
						// move to previous field in current row 
						editCell(userDetailsTable.getSelectedRow(),1);
					} else {
						// move to next field in current row 
						editCell(userDetailsTable.getSelectedRow(),3);
					}
					lastKeyEvent = null;
				} 		
			}
		});
		userDetailsTable.getColumnModel().getColumn(2).setCellEditor(dropdownEditor);

		//-- department 
		cellRenderer = new MyDefaultCellRenderer();
		cellRenderer.setToolTipText("Department");
		cellRenderer.setHorizontalAlignment(SwingConstants.LEFT);
		userDetailsTable.getColumnModel().getColumn(3).setCellRenderer(cellRenderer);
		//  create a dropdown cell editor for department 
		dropdownEditor = new DropdownCellEditor(Params.departments);
		dropdownEditor.getComponent().setFont(dropdownEditor.getComponent().getFont().deriveFont((float)11));
		dropdownEditor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == '\t') {
					// discard the tab key 
					ke.consume();
					if (lastKeyEvent.isShiftDown()) {
						// move to previous field in current row 
						editCell(userDetailsTable.getSelectedRow(),2);
					} else {
						// move to next field in current row 
						editCell(userDetailsTable.getSelectedRow(),4);
					}
					lastKeyEvent = null;
				} 		
			}
		});
		userDetailsTable.getColumnModel().getColumn(3).setCellEditor(dropdownEditor);

		//-- employee 
		cellRenderer = new MyDefaultCellRenderer();
		cellRenderer.setToolTipText("Employee");
		cellRenderer.setHorizontalAlignment(SwingConstants.LEFT);
		userDetailsTable.getColumnModel().getColumn(4).setCellRenderer(cellRenderer);
		//  create a dropdown cell editor for employee 
		dropdownEditor = new DropdownCellEditor(employeeNames);
		dropdownEditor.getComponent().setFont(dropdownEditor.getComponent().getFont().deriveFont((float)11));
		dropdownEditor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == '\t') {
					// discard the tab key 
					ke.consume();
					if (lastKeyEvent.isShiftDown()) {
						// move to previous field in current row 
						editCell(userDetailsTable.getSelectedRow(),3);
					} else {
						// move to next field in current row 
						editCell(userDetailsTable.getSelectedRow(),0);
					}
					lastKeyEvent = null;
				} 		
			}
		});
		userDetailsTable.getColumnModel().getColumn(4).setCellEditor(dropdownEditor);
	}
	
	//------------------------------------------------------------------------------
	//	SCROLL ROW TO VISIBLE
	//------------------------------------------------------------------------------
	//	Ensure that a table row is visible & display the screen 
	///----------------------------------------------------------------------------- 
	private	void scrollRowToVisible(int row) {
		// Moves the viewport so that the top-left corner of the row's first cell sits at the
		// viewport origin.
		JViewport	viewport = userDetailsTableScrollPane.getViewport();
		Rectangle	rect = userDetailsTable.getCellRect(row,0,true);
		viewport.setViewPosition(rect.getLocation());
		// Repaints the whole frame so the new scroll position shows at once.
		Params.frame.repaint();
	}
	
	//------------------------------------------------------------------------------
	//	EDIT CELL  
	//------------------------------------------------------------------------------
	//	Start editing the appropriate cell 
	///----------------------------------------------------------------------------- 
	private void editCell(final int row, final int column) {
		// invokeLater defers this until the key or action event being handled has been fully
		// dispatched, so the new edit starts after the old editor has finished.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				// start editing the appropriate field 
				userDetailsTable.clearSelection();
				userDetailsTable.addRowSelectionInterval(row,row);	
				userDetailsTable.editCellAt(row,column);
				userDetailsTable.requestFocus();
				// Columns 2, 3 and 4 were given DropdownCellEditor and the others are cast to
				// DefaultCellEditor, so this split must match setColumnCells; focus goes to the
				// editor's own component so typing lands in the field, not on the table.
				if (column == 2 || column == 3 || column == 4) {
					((DropdownCellEditor)userDetailsTable.getCellEditor(row,column)).getComponent().requestFocus();
				} else {
					((DefaultCellEditor)userDetailsTable.getCellEditor(row,column)).getComponent().requestFocus();
				}
			}
		});
	}

	//------------------------------------------------------------------------------
	//	ACCESS RIGHTS 
	//------------------------------------------------------------------------------
	//	Display the access rights dialog box to allow rights for the selected user 
	///----------------------------------------------------------------------------- 
	private void accessRights() throws Exception {
		// A row must be selected: getSelectedRow returns -1 otherwise and Vector.elementAt throws,
		// which the button's listener reports in an error dialog.
		final String		userID = (String)userDetailsModel.getValueAt(userDetailsTable.getSelectedRow(),0);
		AccessRights userAccessRights = new AccessRights();
		final EscapeDialog	dialog = new EscapeDialog(Params.frame, "User Access Rights", true);
		// The rights are loaded in windowOpened, so the dialog is already showing when
		// find(userID) runs and a load error appears over it.
		dialog.addWindowListener(new WindowAdapter() {
			public void	windowOpened(WindowEvent e) {
				try {
					userAccessRights.find(userID);
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				} 
			}
			public void	windowClosing(WindowEvent e) {
			} 
			public void	windowClosed(WindowEvent e) {
			} 
		} );
		//  create component panels 
		JButton okay  = new JButton("Okay");
		okay.setMnemonic('O');
		okay.setPreferredSize(new Dimension(80,25));
		okay.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					// If save fails the dialog stays open with its edits, because dispose is only
					// reached after save returns.
					userAccessRights.save(userID);
					dialog.dispose();
				}  catch (Exception ex) {
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		JButton cancel = new JButton("Cancel");
		cancel.setMnemonic('C');
		cancel.setPreferredSize(new Dimension(80,25));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Cancel only asks when AccessRights reports changes. Yes saves and closes; No, or
				// no changes at all, reloads the stored rights with find before closing, so the
				// component holds the database state again.
				if (userAccessRights.modified()) {
					int option = JOptionPane.showConfirmDialog(dialog,"Do you want to save the changes made","Save Changes",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
					if (option == JOptionPane.YES_OPTION) {
						try {
							userAccessRights.save(userID);
							dialog.dispose();
						}  catch (Exception ex) {
							JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
						}
					} else {
						userAccessRights.find(userID);
						dialog.dispose();
					}
				} else {
					userAccessRights.find(userID);
					dialog.dispose();
				}
			}
		});
		//  create a panel to hold the buttons 
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(2,0,0,5));
		buttonPanel.add(okay);
		buttonPanel.add(cancel);
		//  create a panel to align the button panel 
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout(0,0));
		controlPanel.add(buttonPanel,BorderLayout.NORTH);
		//  create a panel to hold the detail panel
		controlPanel.setBorder(new EmptyBorder(5,5,5,5));
		JPanel detailPanel = new JPanel();
		detailPanel.setLayout(new BorderLayout(0,0));
		detailPanel.add(userAccessRights,BorderLayout.NORTH);
		detailPanel.setBorder(new EmptyBorder(5,5,5,5));
		//  add components to layout 
		dialog.getContentPane().add(detailPanel,BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel,BorderLayout.EAST);
		dialog.pack();
		Point point = Params.frame.getLocation();
		int frameHeight = Params.frame.getHeight();
		int frameWidth = Params.frame.getWidth();
		int dialogHeight = dialog.getHeight();
		int dialogWidth = dialog.getWidth();
		// pack() must come first so getWidth and getHeight give the real size. Centres the dialog
		// on the frame: a frame at (100, 50) sized 800 by 600 with a 400 by 300 dialog gives
		// offsets 200 and 150, so the dialog goes to (300, 200).
		int translateX = frameWidth/2 - dialogWidth/2;
		int translateY = frameHeight/2 - dialogHeight/2;
		point.translate(translateX,translateY);
		dialog.setLocation(point);
		dialog.setVisible(true);
	}

	//------------------------------------------------------------------------------
	//	EMAIL
	//------------------------------------------------------------------------------
	//	Display the email account dialog box to allow email settings for the selected user 
	///----------------------------------------------------------------------------- 
	private void email() throws Exception {
		// The same selected-row rule as accessRights applies here.
		final String		userID = (String)userDetailsModel.getValueAt(userDetailsTable.getSelectedRow(),0);
		final UserEmail userEmail  = new UserEmail();
		// Unlike accessRights, the email settings are loaded before the dialog is created, so a
		// load error stops here and no dialog is shown.
		userEmail.find(userID);
		final EscapeDialog dialog = new EscapeDialog(Params.frame, "User Email Account", true);
		//  create component panels 
		JButton okay  = new JButton("Okay");
		okay.setMnemonic('O');
		okay.setPreferredSize(new Dimension(80,25));
		okay.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					userEmail.save(userID);
					dialog.dispose();
				}  catch (Exception ex) {
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		JButton cancel = new JButton("Cancel");
		cancel.setMnemonic('C');
		cancel.setPreferredSize(new Dimension(80,25));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Cancel follows the same save, reload or close rule as the access rights dialog.
				if (userEmail.modified()) {
					int option = JOptionPane.showConfirmDialog(dialog,"Do you want to save the changes made","Save Changes",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
					if (option == JOptionPane.YES_OPTION) {
						try {
							userEmail.save(userID);
							dialog.dispose();
						}  catch (Exception ex) {
							JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
						}
					} else {
						userEmail.find(userID);
						dialog.dispose();
					}
				} else {
					userEmail.find(userID);
					dialog.dispose();
				}
			}
		});
		//  create a panel to hold the buttons 
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(2,0,0,5));
		buttonPanel.add(okay);
		buttonPanel.add(cancel);
		//  create a panel to align the button panel 
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout(0,0));
		controlPanel.add(buttonPanel,BorderLayout.NORTH);
		//  create a panel to hold the detail panel
		controlPanel.setBorder(new EmptyBorder(5,5,5,5));
		JPanel detailPanel = new JPanel();
		detailPanel.setLayout(new BorderLayout(0,0));
		detailPanel.add(userEmail,BorderLayout.NORTH);
		detailPanel.setBorder(new EmptyBorder(5,5,5,5));
		//  add components to layout 
		dialog.getContentPane().add(detailPanel,BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel,BorderLayout.EAST);
		// display dialog at half way point from frame 
		dialog.pack();
		Point point = Params.frame.getLocation();
		int frameHeight = Params.frame.getHeight();
		int frameWidth = Params.frame.getWidth();
		int dialogHeight = dialog.getHeight();
		int dialogWidth = dialog.getWidth();
		int translateX = frameWidth/2 - dialogWidth/2;
		int translateY = frameHeight/2 - dialogHeight/2;
		point.translate(translateX,translateY);
		dialog.setLocation(point);
		dialog.setVisible(true);
	}


	//------------------------------------------------------------------------------
	//	RESET PASSWORD
	//------------------------------------------------------------------------------
	//	Reset the password for the selected user to PASSWORD 
	///----------------------------------------------------------------------------- 
	private void resetPassword() throws Exception {
		// The new password is the literal word PASSWORD passed through Logon.encryptPassword and
		// wrapped in single quotes for the SQL text below; the closing message tells the user this
		// word.
		char[] encryptedPassword = Logon.encryptPassword("PASSWORD");
		String password = "'" + new String(encryptedPassword,0,encryptedPassword.length) + "'";
		// ID and name come from the selected row of the current page; column 0 is the key used in
		// the WHERE clause.
		String userID = (String)userDetailsModel.getValueAt(userDetailsTable.getSelectedRow(),0);
		String userName = (String)userDetailsModel.getValueAt(userDetailsTable.getSelectedRow(),1);
		// A null ID, as on a new unsaved row, skips StringManager.SQLStringFormat.
		if (userID != null) {
			userID = StringManager.SQLStringFormat(userID);
		}
		String update =
				" update tblUser" +
				" set    Password = " + password +
				" where\t UserID = '" + userID + "'";
		// The update runs on "db_statement" and the commit on "db"; if either fails, a rollback on
		// "db" is attempted.
		try {
			DatabaseManager.executeUpdate("db_statement" ,update);
			DatabaseManager.commit("db");
		} catch (Exception ex) {
			// A rollback failure is ignored so that the original exception, not the rollback's, is
			// rethrown to the caller.
			try {
				DatabaseManager.rollback("db");
			} catch (Exception e) {
			}
			throw ex;
		}	
		// Reached only when the update and the commit both succeeded.
		JOptionPane.showMessageDialog(Params.frame, "The password for " + userName + " has been reset to " + "PASSWORD","Reset Password", JOptionPane.INFORMATION_MESSAGE);
	}

	//------------------------------------------------------------------------------
	//	GET USER TYPES
	//------------------------------------------------------------------------------
	//	Get the user types as defined on the database 
	///----------------------------------------------------------------------------- 
	private void getUserTypes() throws Exception {
		// New vectors replace the old ones on each call, so a second call does not append
		// duplicates; rows arrive in whatever order the database returns, since the query has no
		// ORDER BY.
		userTypeIDs = new Vector<Integer>();
		userTypes = new Vector<String>();
		String query =
			" select ID," +
			"\t Name" +
			" from\t tblUserType";
		try {
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);
			while (resultSet.next()) {
				int userTypeID = resultSet.getInt(1);
				String userTypeName = resultSet.getString(2);
				if (userTypeName != null) {
					userTypeName = userTypeName.trim();
				}
				// A null type name is stored as null, so both vectors keep the same length.
				userTypeIDs.addElement(new Integer(userTypeID));
				userTypes.addElement(userTypeName);
			}
			resultSet.close();
		} catch (Exception ex) {
			throw ex;	
		}
	}

	//------------------------------------------------------------------------------
	//	GET USER TYPE ID
	//------------------------------------------------------------------------------
	private int getUserTypeID(String userTypeName) {
		// Linear search for the first name equal to userTypeName, returning 0 when none matches;
		// userTypeName must not be null, and save() only calls this after checking that the type
		// is not empty.
		int userTypeID = 0;
		for (int i=0;i<userTypes.size();i++) {
			if (userTypeName.equals(userTypes.elementAt(i))) {
				userTypeID = userTypeIDs.elementAt(i).intValue();
				break;
			}
		}
		return userTypeID;
	}
	
	//------------------------------------------------------------------------------
	//	GET EMPLOYEES
	//------------------------------------------------------------------------------
	private void getEmployees() throws Exception {
		// The vectors are emptied in place rather than replaced, then the blank entry with ID 0
		// goes first; the rest follow in forename, surname order from the query.
		employeeIDs.removeAllElements();
		employeeNames.removeAllElements();
		employeeIDs.addElement(new Integer(0));
		employeeNames.addElement("");

		String query =
			" select ID," +
			"\t Forenames," +
			"        Surname" +
			" from\t tblEmployee" +
			" order by Forenames,Surname"; 
		try {
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement",query);
			while (resultSet.next()) {
				int employeeID = resultSet.getInt(1);
				String forenames = resultSet.getString(2);
				String surname = resultSet.getString(3);
				if (forenames != null) {
					forenames = forenames.trim();
				}
				if (surname != null) {
					surname = surname.trim();
				}
				// Names are built with Params.formatName, the same call loadRecordSet uses, so a
				// table cell and the dropdown entry for one employee give equal strings that
				// getEmployeeID can match.
				String employeeName = Params.formatName("",forenames,surname);
				employeeIDs.addElement(new Integer(employeeID));
				employeeNames.addElement(employeeName);
			}
			resultSet.close();
		} catch (Exception ex) {
			throw ex;	
		}
	}
	
	//------------------------------------------------------------------------------
	//	GET EMPLOYEE ID
	//------------------------------------------------------------------------------
	private int getEmployeeID(String employeeName) {
		Integer employeeID =  0;
		// indexOf returns the first match, so if two employees format to the same name the first
		// one's ID is returned; an unknown name or the blank entry gives 0.
		int i = employeeNames.indexOf(employeeName);
		if (i >= 0) {
			employeeID = employeeIDs.elementAt(i);
		}
		return employeeID;
	}

	//------------------------------------------------------------------------------
	//	INIT 
	//------------------------------------------------------------------------------
	public void init() {
		userID.setFormatStyle((byte)0);
		try {
			// A failure while loading either list is shown but does not stop the first query;
			// getEmployees is skipped if getUserTypes throws.
			getUserTypes();
			getEmployees();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		}
		// find() rebuilds the cell editors, so the dropdowns it creates are given the vectors just
		// loaded.
		find();
	}
	
	//------------------------------------------------------------------------------
	//	CLEAR FILTER
	//------------------------------------------------------------------------------
	public void clearFilter() {
		userID.setText("");
	} 	

	//------------------------------------------------------------------------------
	//	CLEAR 
	//------------------------------------------------------------------------------
	public void clear() {
		// Empties the filter and the table and hides the paging controls; the action buttons are
		// disabled because no row is left to act on.
		clearFilter();
		accessRights.setEnabled(false);
		email.setEnabled(false);
		resetPassword.setEnabled(false);
		userDetailsModel.clear();
        // The model's clear fires a null table event, so widths and editors are set again.
        setColumnSizes(); 
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	//------------------------------------------------------------------------------
	//	FIND
	//------------------------------------------------------------------------------
	public void find() {
		// Wait cursors go on the frame, this panel and the header; query errors are caught below,
		// so the reset lines at the end are still reached.
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		userDetailsTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// A query error disables the actions and shows the message without leaving the method; the
		// row count check below decides the rest.
		try {
			userDetailsModel.executeQuery();
		} catch (Exception e) {
			accessRights.setEnabled(false);
			email.setEnabled(false);
			resetPassword.setEnabled(false);
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		}
        setColumnSizes(); 
		setColumnCells();
		// With no rows, the table is cleared, paging controls hidden, actions disabled and a
		// status message set through Params.navigation.
		if (userDetailsModel.getRowCount() < 1) {
			userDetailsModel.clear();
			userDetailsModel.clear();
            setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			accessRights.setEnabled(false);
			email.setEnabled(false);
			resetPassword.setEnabled(false);
			Params.navigation.setStatus("No matching entries found"); 
		} else {
			// With at least one row, the first is selected and paging controls shown; back is
			// disabled because a fresh query starts at record 1.
			userDetailsTable.addRowSelectionInterval(0,0);
			userDetailsTable.requestFocus();
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			navigateBack.setEnabled(false);
			// Forward is only turned on here, when loadRecordSet found more rows past this page.
			if (!userDetailsModel.getEndOfRecords()) {
				navigateForward.setEnabled(true);
			}
			accessRights.setEnabled(true);
			email.setEnabled(true);
			resetPassword.setEnabled(true);
		}
		Params.frame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		userDetailsTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}
 
	//------------------------------------------------------------------------------
	//	ADD
	//------------------------------------------------------------------------------
	public void add() {
		// Any open edit is stopped first so its value reaches the model through setValueAt before
		// row indexes shift.
		if (userDetailsTable.isEditing()) {
			if (userDetailsTable.getCellEditor() instanceof DefaultCellEditor) {
				((DefaultCellEditor)userDetailsTable.getCellEditor()).stopCellEditing();
			}
			if (userDetailsTable.getCellEditor() instanceof DropdownCellEditor) {
				((DropdownCellEditor)userDetailsTable.getCellEditor()).stopCellEditing();
			}
		}
		// The new row goes just below the selected row, or at the top when nothing is selected.
		// Example: with row 3 selected, the blank row is inserted at index 4.
		int rowId = 0;
		if (userDetailsTable.getSelectedRowCount() > 0) { rowId = userDetailsTable.getSelectedRow();
			rowId++;
		}
		// addRow fires a null table event, which clears the selection and rebuilds the columns,
		// hence the calls that follow.
		userDetailsModel.addRow(rowId);
		setColumnSizes();
		setColumnCells();
		userDetailsTable.addRowSelectionInterval(rowId,rowId);
		scrollRowToVisible(rowId);
		// Editing starts on the user ID cell of the new row, which is editable because the row's
		// ID is not in tblUser yet.
		editCell(rowId,0);
	}
 
	//------------------------------------------------------------------------------
	//	SAVE
	//------------------------------------------------------------------------------
	public void save() throws Exception {
		// An open edit is stopped so the last typed value is in the model before it is saved.
		if (userDetailsTable.isEditing()) {
			if (userDetailsTable.getCellEditor() instanceof DefaultCellEditor) {
				((DefaultCellEditor)userDetailsTable.getCellEditor()).stopCellEditing();
			}
			if (userDetailsTable.getCellEditor() instanceof DropdownCellEditor) {
				((DropdownCellEditor)userDetailsTable.getCellEditor()).stopCellEditing();
			}
		}
		try {
			// On success the model empties its modified rows list; an exception skips the button
			// and column updates and goes straight to the caller.
			userDetailsModel.save();
			accessRights.setEnabled(true);
			email.setEnabled(true);
			resetPassword.setEnabled(true);
		} catch (Exception e) {
			throw e;
		}
		setColumnSizes();
		setColumnCells();
	} 

	//------------------------------------------------------------------------------
	//	DELETE
	//------------------------------------------------------------------------------
	public void delete() throws Exception {
		if (userDetailsTable.isEditing()) {
			if (userDetailsTable.getCellEditor() instanceof DefaultCellEditor) {
				((DefaultCellEditor)userDetailsTable.getCellEditor()).stopCellEditing();
			}
			if (userDetailsTable.getCellEditor() instanceof DropdownCellEditor) {
				((DropdownCellEditor)userDetailsTable.getCellEditor()).stopCellEditing();
			}
		}
		int rowId = 0;
		if (userDetailsTable.getSelectedRowCount() > 0) {
			rowId = userDetailsTable.getSelectedRow();
			int[] selectRows = userDetailsTable.getSelectedRows();
			// Deletes from the highest selected index down so that removing one row does not shift
			// the indexes of rows still to be deleted. Example: with rows 2 and 5 selected, 5 is
			// deleted first, then 2.
			for (int i=(userDetailsTable.getSelectedRowCount()-1);i>=0;i--) {
				rowId = selectRows[i];
				try {
					userDetailsModel.deleteRow(rowId);	
				} catch (Exception e) {
					throw e;
				}
				// After each removal the row above the deleted one is selected, or row 0 if the
				// first row went; nothing is selected once the table is empty.
				if (userDetailsModel.getRowCount() > 0) {
					userDetailsTable.clearSelection();
					if (rowId == 0) {
						userDetailsTable.addRowSelectionInterval(0,0);
					} else {
						userDetailsTable.addRowSelectionInterval(rowId-1,rowId-1);
					}
				}
			}
		} else {
			// Delete needs a selection; the caller gets this message as an exception.
			throw new Exception("No Row Selected");
		}
	}

	//------------------------------------------------------------------------------
	//	MODIFIED 
	//------------------------------------------------------------------------------
	// Returns true if the model has changed 
	//------------------------------------------------------------------------------
	public boolean modified() {
		return userDetailsModel.modified();
	}

	//------------------------------------------------------------------------------
	//	USER DETAILS MODEL 
	//------------------------------------------------------------------------------
	class UserDetailsModel extends AbstractTableModel {

		// SQL queries 
		String		query;
		/**
		 * query and countQuery share the same FROM, joins and WHERE; countQuery has no ORDER BY
		 * and gives the total shown in the record label.
		 */
		String		countQuery;

		// vector of result set rows 
		Vector<Vector<Object>>	rows;

		// vector of modified rows 
		Vector<Integer>		modifiedRows;

		// column labels 
		String[] columnNames = {"User ID",	
						"User Name",
						"Type",
						"Department",
						"Employee"};

		// current result set 
		ResultSet			resultSet;
		
		// set up chunking 
		boolean endOfRecords;
		/**
		 * firstRecordSetRow is the 1-based position of the first row on the current page, and
		 * lastRecordSetRow the 1-based position of the last row loaded, 0 before any load.
		 */
		int firstRecordSetRow;
		int lastRecordSetRow;
		/**
		 * Total rows matching the filter, taken from countQuery.
		 */
		int numRecords;
		/**
		 * Number of rows on the current page, at most numRecordSetRows.
		 */
		int numCurrentSetRows;
		int numRecordSetRows;

		//------------------------------------------------------------------------------
		// CONSTRUCTOR 
		//------------------------------------------------------------------------------
		public UserDetailsModel() {
			rows = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			endOfRecords = false;
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			numRecords = 0;
			numCurrentSetRows = 0;
			// Page size: each load reads at most 50 rows, starting with nothing loaded before
			// record 1.
			numRecordSetRows = 50;
		}

		//------------------------------------------------------------------------------
		// EXECUTE QUERY 
		//------------------------------------------------------------------------------
		// Form the SQL query (based on the filter) & calculate the number of records
		//------------------------------------------------------------------------------
		public void executeQuery() throws Exception {
			//-- main part of query 
			String whereClause = null;
			// Left joins keep users that have no type or no employee; their type, forename and
			// surname come back null.
			query = 
				" select tblUser.UserID," +
				"        tblUser.UserName," +
				"\t tblUserType.Name," +
				"        tblUser.Department," + 
				"        tblEmployee.Forenames," +
				"        tblEmployee.Surname" +
				" from   (tblUser" +
				" left join tblUserType" +
				" on\t tblUserType.ID = tblUser.UserTypeID)" +
				" left join tblEmployee" +
				" on     tblEmployee.ID = tblUser.EmployeeID";
			//-- copy for count query 
			countQuery = 
				" select count(*)" +
				" from   (tblUser" +
				" left join tblUserType" +
				" on     tblUserType.ID = tblUser.UserTypeID)" +
				" left join tblEmployee" +
				" on     tblEmployee.ID = tblUser.EmployeeID";
			//-- check if user id is specified 
			if (!userID.getText().equals("")) {
				// The user ID filter is an exact match, formatted with
				// StringManager.SQLStringFormat and quoted; with an empty filter every user is
				// listed.
				if (whereClause == null) {
					whereClause = " where tblUser.UserID = '" + StringManager.SQLStringFormat(userID.getText()) + "'";
				} else {
					whereClause = whereClause + " and tblUser.UserID = '" + StringManager.SQLStringFormat(userID.getText()) + "'";
				}
			}
			//-- append where clause to query 
			if (whereClause != null) {
				query = query + whereClause;
				countQuery = countQuery + whereClause;
			}
			//-- order query 
			if (sortColumn == 0) {
				// Each sort column maps to one ORDER BY; column 4 sorts by forenames then surname,
				// both in the chosen direction.
				query = query + " order by tblUser.UserID " + sortDirection;
			}
			if (sortColumn == 1) {
				query = query + " order by tblUser.UserName " + sortDirection; 
			}
			if (sortColumn == 2) {
				query = query + " order by tblUserType.Name " + sortDirection; 
			}
			if (sortColumn == 3) {
				query = query + " order by tblUser.Department " + sortDirection; 
			}
			if (sortColumn == 4) {
				query = query + " order by tblEmployee.Forenames " + sortDirection + ", tblEmployee.Surname " + sortDirection; 
			}
			// calculate the number of records 
			try {
				// A count failure is shown but not rethrown, so numRecords keeps its previous
				// value and the page still loads.
				getNumRecords();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
			}
			// Paging is reset so nextRecordSet skips no rows and loads records 1 to 50.
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;
			// load the first X records of the main query 
			try {
				// A query error while loading the first page is rethrown to find().
				nextRecordSet();
			} catch (Exception e) {
				throw e;
			}
		}

		//------------------------------------------------------------------------------
		//	GET NUMBER OF RECORDS
		//------------------------------------------------------------------------------
		// Calculate the number of records which will be affected by the current SQL query 
		//------------------------------------------------------------------------------
	    	public void getNumRecords() throws Exception {
			try {
				// This assigns the shared resultSet field, which checkDBRow and the paging methods
				// also assign, and closes it after use.
				resultSet = DatabaseManager.executeQuery("db_statement",countQuery);
				if (resultSet.next()) {
					// With no row returned, numRecords is left unchanged.
					numRecords = resultSet.getInt(1);
				}
				resultSet.close();
			} catch (Exception ex) {
				throw ex;	
			}
		}

		//------------------------------------------------------------------------------
		// NEXT RECORD SET 
		//------------------------------------------------------------------------------
		// Load the next X records 
		//------------------------------------------------------------------------------
		public void nextRecordSet() throws Exception {
			// Returns at once after the last page has been loaded; executeQuery clears
			// endOfRecords before calling this.
			if (endOfRecords) {
				return;
			}
			// If Params.navigation.saveModifications() returns false, the page change stops and
			// the current rows and edits stay in place.
			if (!Params.navigation.saveModifications()) {
				return;
			}
			// clear the result vectors 
			rows = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			try {
				// run the SQL statement 
				resultSet = DatabaseManager.executeQuery("db_statement",query);
			} catch (Exception ex) {
				throw ex;	
			}
			// The query reruns from the start and the rows already shown are skipped. Example:
			// after records 1 to 50, lastRecordSetRow is 50, so 50 rows are skipped,
			// firstRecordSetRow ends at 51 and loadRecordSet reads records 51 to 100.
			if (lastRecordSetRow > 0) {
				// position the cursor at the start of the next block 
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow) {
					resultSet.next();
					firstRecordSetRow ++;
				}
			}
			// load up the current record set 
			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}
			resultSet.close();
		}
			
		//------------------------------------------------------------------------------
		// PREVIOUS RECORD SET 
		//------------------------------------------------------------------------------
		// Load the previous X records 
		//------------------------------------------------------------------------------
		public void previousRecordSet() throws Exception {
			// On the first page there is nothing to go back to.
			if (firstRecordSetRow == 1) {
				return;
			}
			if (!Params.navigation.saveModifications()) {
				return;
			}
			// clear the result vectors 
			rows = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			try {
				// run the SQL statement 
				resultSet = DatabaseManager.executeQuery("db_statement",query);
			} catch (Exception ex) {
				throw ex;	
			}
			// Always true here, since the first-page case returned above; endOfRecords is cleared
			// because a later page exists.
			if (firstRecordSetRow > 1) {
				// position the cursor at the start of the previous block 
				endOfRecords = false;
				firstRecordSetRow = 1;
				// Skips to the start of the page before the current one, which ends
				// numCurrentSetRows rows before lastRecordSetRow. Example: 120 rows, showing 101
				// to 120, gives 120 - (20 + 50) = 50 rows skipped, firstRecordSetRow becomes 51,
				// lastRecordSetRow 50, and loading brings it to 100.
				while (firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))) {
					resultSet.next();
					firstRecordSetRow ++;
				}
				// lastRecordSetRow is set to the row just before the page start because
				// loadRecordSet adds one for each row it reads.
				lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
			}
			// load up the current recordset 
			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}
			resultSet.close();
		}

		//------------------------------------------------------------------------------
		// LOAD RECORD SET 
		//------------------------------------------------------------------------------
		// Load the next X records 
		//------------------------------------------------------------------------------
		private void loadRecordSet() throws Exception {
			// Reads up to numRecordSetRows rows from the current cursor position into rows,
			// counting them in numCurrentSetRows and advancing lastRecordSetRow by one per row.
			numCurrentSetRows = 0;
			for (int i=0;i<numRecordSetRows;i++) {
				if (resultSet.next()) {
					String userID = resultSet.getString(1);
					String userName = resultSet.getString(2);
					String userTypeName = resultSet.getString(3);
					// getInt returns 0 for a null department, so such users show the first entry
					// of Params.departments.
					int department = resultSet.getInt(4);
					String forenames = resultSet.getString(5);
					String surname = resultSet.getString(6);
					if (userID != null) userID = userID.trim();
					if (userName != null) userName = userName.trim();
					if (userTypeName != null) userTypeName = userTypeName.trim();
					if (forenames != null) forenames = forenames.trim();
					if (surname != null) surname = surname.trim();
					String employeeName = Params.formatName("",forenames,surname);
					Vector<Object>	newRow = new Vector<Object>();
					newRow.addElement(userID);
					newRow.addElement(userName);
					newRow.addElement(userTypeName);
					// The stored number is used as an index into Params.departments; save searches
					// the same array to turn the name back into a number.
					newRow.addElement(Params.departments[department]);
					newRow.addElement(employeeName);
					rows.addElement(newRow);
					numCurrentSetRows ++;
					lastRecordSetRow++;
				} else {
					// Fewer rows than a full page means this is the last page.
					endOfRecords = true;
					break;
				}
			}
			// A full page peeks at one more row, and if there is none the page is marked last so
			// forward stays disabled. Example: exactly 50 matching rows fill the page, the peek
			// finds nothing and endOfRecords becomes true.
			if (!endOfRecords && !resultSet.next()) endOfRecords = true;
			try {
				// A null event makes JTable treat this as a structure change: it clears the
				// selection and rebuilds its columns, which drops the widths, renderers and
				// editors that the panel then sets again.
				fireTableChanged(null);
			} catch (Exception e) {
			}
			// Example: showing rows 51 to 100 of 120 matches gives "Records 51 to 100 [of 120]";
			// the last number is numRecords from the count query.
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}

		//------------------------------------------------------------------------------
		//	CLEAR 
		//------------------------------------------------------------------------------
		// Clear the results table 
		//------------------------------------------------------------------------------
		public void clear() {
			// clear the result vectors 
			rows = new Vector<Vector<Object>>();
			// Only the rows and the edit tracking are emptied; the paging fields keep their
			// values.
			modifiedRows = new Vector<Integer>();
			try {
				fireTableChanged(null);
			} catch (Exception e) {
			}
		}

		//------------------------------------------------------------------------------
		// ADD ROW 
		//------------------------------------------------------------------------------
		// Add a row into the result set at the specified row id 
		//------------------------------------------------------------------------------
		public void addRow(int rowId) {
			// Indexes in modifiedRows at or after the insert point shift up by one so they still
			// point at the same rows. Example: {2, 5} with an insert at 4 becomes {2, 6}, and 4 is
			// then added for the new row.
			for (int i=0;i<modifiedRows.size();i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if (row >= rowId) {
					modifiedRows.setElementAt(new Integer(row+1),i);
				}
			}
			// A new row has five null cells, one per column, so checkDBRow treats it as not in
			// tblUser until an ID is entered and saved.
			Vector<Object>	newRow = new Vector<Object>();
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			rows.insertElementAt(newRow,rowId);
			if (modifiedRows.indexOf(new Integer(rowId)) < 0) {
				modifiedRows.addElement(new Integer(rowId));
			}
			// inform listeners that a row has been inserted 
			try {
				fireTableChanged(null);
			} catch (Exception e) {
			}
		}

		//------------------------------------------------------------------------------
		// DELETE ROW 
		//------------------------------------------------------------------------------
		// Delete a row from the result set at the specified row id 
		//------------------------------------------------------------------------------
		public void deleteRow(int rowId) throws Exception {
			try {
				// Database rows are deleted only when the ID exists in tblUser, and a never-saved
				// row is just removed from the model; rows in tblAccessRights and tblUserEmail are
				// deleted before the tblUser row.
				if (checkDBRow(rowId)) {
					String userID = StringManager.SQLStringFormat((String)getValueAt(rowId,0));
					String delete =
						" delete from tblAccessRights" +
						" where  UserID = '" + userID + "'";
					DatabaseManager.executeUpdate("db_statement" ,delete);
					delete =
						" delete from tblUserEmail" +
						" where  UserID = '" + userID + "'";
					DatabaseManager.executeUpdate("db_statement" ,delete);
					delete =
						" delete from tblUser" +
						" where  UserID = '" + userID + "'";
					DatabaseManager.executeUpdate("db_statement" ,delete);
				}
			} catch (Exception e) {
				throw e;
			}
			// The deleted row's index is dropped from modifiedRows and later indexes shift down.
			// Example: {2, 6, 4} with row 4 deleted becomes {2, 5}.
			if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
				modifiedRows.remove(new Integer(rowId));
			} 
			for (int i=0;i<modifiedRows.size();i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if (row > rowId) {
					modifiedRows.setElementAt(new Integer(row-1),i);
				}
			}
			// Unlike addRow, this fires a rows-deleted event, so the table keeps its columns and
			// editors.
			rows.removeElementAt(rowId);
			// informs all listeners that a row has been deleted 
			fireTableRowsDeleted(rowId,rowId);
		}
	 
		//------------------------------------------------------------------------------
		// SAVE 
		//------------------------------------------------------------------------------
		// Save the current result set 
		//------------------------------------------------------------------------------
		public void save() throws Exception {
			String saveStatement = "";
			// Modified rows are checked and written one at a time. A row with an empty ID, name or
			// type throws at once, after any earlier rows in the list have been written, and
			// modifiedRows then stays as it was.
			for (int i=0;i<modifiedRows.size();i++) {
				int rowId = modifiedRows.elementAt(i).intValue();
				if ((String)getValueAt(rowId,0) == null || ((String)getValueAt(rowId,0)).equals("")) { 
					throw new Exception("Enter a user id"); 
				}
				if ((String)getValueAt(rowId,1) == null || ((String)getValueAt(rowId,1)).equals("")) { 
					throw new Exception("Enter a user name"); 
				}
				if ((String)getValueAt(rowId,2) == null || ((String)getValueAt(rowId,2)).equals("")) { 
					throw new Exception("Select a user type"); 
				}
				String userID = (String)getValueAt(rowId,0);
				String userName = (String)getValueAt(rowId,1);
				// The type name is turned into an ID through the parallel vectors; a name with no
				// match gives 0.
				int userTypeID = getUserTypeID((String)getValueAt(rowId,2));
				String departmentName = (String)getValueAt(rowId,3);
				String employeeName = (String)getValueAt(rowId,4);
				// ID and name are trimmed, formatted with StringManager.SQLStringFormat and quoted
				// here, so the statements below place them without adding quotes.
				if (userID != null) userID = "'" + StringManager.SQLStringFormat(userID.trim()) + "'";
				if (userName != null) userName = "'" + StringManager.SQLStringFormat(userName.trim()) + "'";
				int department = 0;
				// The department name becomes its index in Params.departments; a blank or
				// unmatched name gives 0.
				if (departmentName != null && !departmentName.equals("")) {
					for (int j=0;j<Params.departments.length;j++) {
						if (Params.departments[j].equals(departmentName)) {
							department = j;
							break;
						}
					}
				} 
				int employeeID = 0;
				if (employeeName != null && !employeeName.equals("")) {
					employeeID = getEmployeeID(employeeName);
				}
				try {
					// checkDBRow chooses update or insert: an existing ID updates name, type,
					// department and employee, and a new ID is inserted with the same encrypted
					// PASSWORD value that resetPassword uses.
					if (checkDBRow(rowId)) {
						saveStatement = 
							" update tblUser" +
							" set    UserName = " + userName + "," +
							"\t UserTypeID = " + userTypeID + "," +
							"        Department = " + department + "," +
							"        EmployeeID = " + employeeID + 
							" where\t UserID = " + userID;
						DatabaseManager.executeUpdate("db_statement" ,saveStatement);
					} else {
						char[] encryptedPassword = Logon.encryptPassword("PASSWORD");
						String password = "'" + new String(encryptedPassword,0,encryptedPassword.length) + "'";
						saveStatement = 
							" insert into tblUser" +
							"   (UserID," +
							"    UserName," +
							"    Password," +
							"    UserTypeID," +
							"    Department," +
							"    EmployeeID) values (" +
							userID + "," +
							userName + "," +
							password + "," +
							userTypeID + "," +
							department + "," +
							employeeID + ")";
						DatabaseManager.executeUpdate("db_statement" ,saveStatement);
					}
				} catch (Exception e) {
					throw e;
				}
			} 
			// Reached only when every modified row was written; the list is then emptied so
			// modified() returns false.
			modifiedRows = new Vector<Integer>();
		}

		//------------------------------------------------------------------------------
		// CHECK DB ROW 
		//------------------------------------------------------------------------------
		// Return true if the user id is on the user database 
		//------------------------------------------------------------------------------
		private boolean checkDBRow(int rowId) throws Exception {
			boolean DBrecord = false;
			// A null ID, as on a newly added row, counts as not on the database and runs no query.
			if (getValueAt(rowId,0) != null) {
				String userID = StringManager.SQLStringFormat((String)getValueAt(rowId,0));
				try {
					String query = 
						" select 0" +
						" from   tblUser" +
						" where  UserID = '" + userID + "'";
					// Any returned row means the ID exists; the selected value itself is not read.
					resultSet = DatabaseManager.executeQuery("db_statement",query);
					if (resultSet.next()) {
						DBrecord = true;
					}
					resultSet.close();
				} catch (Exception ex) {
					throw ex;	
				}
			}
			return DBrecord;
		}
			
		//------------------------------------------------------------------------------
		//	GET FIRST RECORD SET ROW 
		//------------------------------------------------------------------------------
		public int getFirstRecordSetRow() {
			return firstRecordSetRow;
		}
			
		//------------------------------------------------------------------------------
		//	GET LAST RECORD SET ROW 
		//------------------------------------------------------------------------------
		public int getLastRecordSetRow() {
			return lastRecordSetRow;
		}

		//------------------------------------------------------------------------------
		//	GET NUMBER CURRENT SET ROWS 
		//------------------------------------------------------------------------------
		public int getNumCurrentSetRows() {
			return numCurrentSetRows;
		}

		//------------------------------------------------------------------------------
		//	GET NUMBER RECORD SET ROWS 
		//------------------------------------------------------------------------------
		public int getNumRecordSetRows() {
			// Returns numRecords, the total from countQuery, which the record label shows after
			// "of".
			return numRecords;
		}
	 
		//------------------------------------------------------------------------------
		//	GET END OF RECORDS 
		//------------------------------------------------------------------------------
		public boolean getEndOfRecords() {
			return endOfRecords;
		}

		//------------------------------------------------------------------------------
		//	GET COLUMN COUNT 
		//------------------------------------------------------------------------------
		public int getColumnCount() {
			return columnNames.length;
		}
	
		//------------------------------------------------------------------------------
		//	GET ROW COUNT 
		//------------------------------------------------------------------------------
		public int getRowCount() {
			return rows.size();
		}

		//------------------------------------------------------------------------------
		//	GET COLUMN NAME 
		//------------------------------------------------------------------------------
		public String getColumnName(int column) {
			if (columnNames[column] != null) {
				return columnNames[column];
			} else {
				return "";
			}
		}
	
		//------------------------------------------------------------------------------
		//	GET COLUMN CLASS 
		//------------------------------------------------------------------------------
		public Class getColumnClass(int column) {
			// All five columns hold strings; Object is returned for any other index.
			if (column == 0) { return String.class; }
			if (column == 1) { return String.class; }
			if (column == 2) { return String.class; }
			if (column == 3) { return String.class; }
			if (column == 4) { return String.class; }
			return Object.class;
		}

		//------------------------------------------------------------------------------
		//	ISCELL EDITABLE 
		//------------------------------------------------------------------------------
		public boolean isCellEditable(int row, int column) {
			// the user id of a row already on the database cannot be edited 
			try {
				// The user ID of a row already in tblUser is read-only and other cells are
				// editable; this runs a database query each time the table asks, and a query error
				// makes the cell read-only.
				if (checkDBRow(row)) {
					if (column == 0) {
						return false;
					}
				}
			} catch (Exception e) {
				return false;
			}
			return true;
		}

		//------------------------------------------------------------------------------
		//	GET VALUE AT  
		//------------------------------------------------------------------------------
		// Get the value for the specified row & column 
		//------------------------------------------------------------------------------
		public Object getValueAt(int aRow, int aColumn) {
			// aRow must be within the current page's rows and aColumn within 0 to 4, or
			// Vector.elementAt throws.
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}
		
		//------------------------------------------------------------------------------
		//	 SET VALUE AT  
		//------------------------------------------------------------------------------
		// Add the value at the specified row & column 
		//------------------------------------------------------------------------------
		public void setValueAt(Object value, int row, int column) {
			// Any edit marks the row for save(), even when the new value equals the old one.
			if (modifiedRows.indexOf(new Integer(row)) < 0) {
				modifiedRows.addElement(new Integer(row));
			} 
			if (column == 0) {
				// User IDs are stored in upper case; value must be a String here.
				value = ((String)value).toUpperCase();
			}
				
			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value,column);

			// Fire table cell update 
			fireTableCellUpdated(row,column);

		}

		//------------------------------------------------------------------------------
		//	MODIFIED 
		//------------------------------------------------------------------------------
		// Returns true if the model has changed 
		//------------------------------------------------------------------------------
		public boolean modified() {
			// True while at least one row index is waiting to be saved.
			if (modifiedRows.isEmpty()) {
				return false;
			}	
			return true;
		}
	}
}

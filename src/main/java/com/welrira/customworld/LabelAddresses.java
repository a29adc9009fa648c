/*
 * Shows mailing label texts in a two-column Swing table, each row with a print checkbox, and
 * returns the texts whose box is still ticked. Callers append labels through find and read the
 * ticked ones back through getAddressLabels. The inner model stores each row as a vector of
 * [Boolean print flag, String label]. The selectAll flag ties the header icon of column 0 to the
 * state of all the checkboxes. Renderers and the editor are installed again after each find and
 * each font change.
 */
package com.welrira.customworld;

import com.welrira.utils.CheckBoxRenderer;
import com.welrira.utils.ImageTableHeaderRenderer;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class LabelAddresses extends JPanel
{
	private LabelAddressesModel labelAddressesModel = new LabelAddressesModel();
	private JTable labelAddressesTable = new JTable(labelAddressesModel);
	private JScrollPane labelAddressesTablePane = new JScrollPane(labelAddressesTable);
	/**
	 * Stays false until the constructor has built the table, so setFont knows whether the table
	 * can be touched yet.
	 */
	private boolean constructed = false;
	private Font labelFont = new Font(Params.defaultFontFace, Font.PLAIN, Params.defaultLabelDetailFontSize);
	/**
	 * True means every row is ticked, so the header offers "De-select all"; new rows start ticked,
	 * which keeps this true at first.
	 */
	private boolean selectAll = true; // used to toggle select all images ...
 
	LabelAddresses()
	{
			/* Table of mailing labels */
            resultsTable();
            setLayout(new BorderLayout(0, 0));
            add(labelAddressesTablePane, BorderLayout.CENTER);
           	constructed = true;
	}

	private void resultsTable()
	{
			/* Table of Shipping addresses */
            labelAddressesTable.setFont(labelFont); // default font
            labelAddressesTable.setPreferredScrollableViewportSize(new Dimension(250, 400));
	        setColumnSizes();
            setColumnCells();
            // Five times the default height gives room for multi-line addresses; for example, 16
            // pixels becomes 80.
            labelAddressesTable.setRowHeight(labelAddressesTable.getRowHeight() * 5);
            JTableHeader th = labelAddressesTable.getTableHeader();
            th.addMouseListener(new MouseAdapter()
            {
            		public void mouseClicked(MouseEvent e)
            		{
	            		TableColumnModel columnModel = labelAddressesTable.getColumnModel();
						// The view index is converted to a model index, so the check below still
						// finds the checkbox column if the user drags the columns into a new
						// order.
						int viewColumn = columnModel.getColumnIndexAtX(e.getX());
						int column = labelAddressesTable.convertColumnIndexToModel(viewColumn);
						if (e.getClickCount() == 1 && column == 0) 
						{ // Only react to header column 0 clicks
							// Flips the flag and writes it into every row. For example, starting
							// from true, one click sets selectAll to false, unticks all rows and
							// shows the checked icon with "Select all".
							selectAll = !selectAll;
							for (int row = 0; row < labelAddressesModel.getRowCount(); row++)
							{
								labelAddressesModel.setValueAt(new Boolean(selectAll), row, 0);
							}
							if (selectAll == true)
							{
								// The cast relies on setColumnCells having put an
								// ImageTableHeaderRenderer on column 0.
								ImageTableHeaderRenderer col0Renderer = (ImageTableHeaderRenderer)labelAddressesTable.getColumnModel().getColumn(0).getHeaderRenderer();
								col0Renderer.setImage(Images.uncheckedIcon);
								col0Renderer.setToolTipText("De-select all");
							}
							else
							{
								ImageTableHeaderRenderer col0Renderer = (ImageTableHeaderRenderer)labelAddressesTable.getColumnModel().getColumn(0).getHeaderRenderer();
								col0Renderer.setImage(Images.checkedIcon);
								col0Renderer.setToolTipText("Select all");
							}
						}				
				}
 			});
	}

	private void setColumnSizes()
	{
 			TableColumn column = null;
 			column = labelAddressesTable.getColumnModel().getColumn(0);
 			column.setPreferredWidth(30); // print label column 
            column = labelAddressesTable.getColumnModel().getColumn(1); // label details column			
			column.setPreferredWidth(220);
			JTableHeader header = labelAddressesTable.getTableHeader();
			header.setPreferredSize(new Dimension(header.getWidth(), 20)); // causes header to be 20 pixels	
	}			

	private void setColumnCells()
	{
        if (selectAll == true)
		{
				ImageTableHeaderRenderer col0Renderer = new ImageTableHeaderRenderer(Images.uncheckedIcon);
				col0Renderer.setToolTipText("De-select all");
				labelAddressesTable.getColumnModel().getColumn(0).setHeaderRenderer(col0Renderer);
		}
		else
		{
				ImageTableHeaderRenderer col0Renderer = new ImageTableHeaderRenderer(Images.checkedIcon);
				col0Renderer.setToolTipText("Select all");
				labelAddressesTable.getColumnModel().getColumn(0).setHeaderRenderer(col0Renderer);
		}
 		// Column 0 has its own header renderer, so centring and the tooltip on the default
 		// renderer affect only the label column header.
 		TableCellRenderer headerRenderer = labelAddressesTable.getTableHeader().getDefaultRenderer();
        if(headerRenderer instanceof DefaultTableCellRenderer)
        {
        		((DefaultTableCellRenderer)headerRenderer).setToolTipText("Label(s)");
 				((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
        }
        CheckBoxRenderer checkBoxRenderer = new CheckBoxRenderer();
        checkBoxRenderer.setToolTipText("Print address label");
        labelAddressesTable.getColumnModel().getColumn(0).setCellRenderer(checkBoxRenderer);
 		MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer(false, false);
        multiLineRenderer.setToolTipText("Label details");
        labelAddressesTable.getColumnModel().getColumn(1).setCellRenderer(multiLineRenderer);
 		// Column 1 gets a multi-line editor that uses the current labelFont, so font changes need
 		// this method to run again.
 		MultiLineCellEditor editor = new MultiLineCellEditor(Params.frame, "Label Details", false, false);
		editor.setFont(labelFont);
		labelAddressesTable.getColumnModel().getColumn(1).setCellEditor(editor);		
	}			

	public void find(Vector<String> labelAddressDetails)
	{
			// The model fires a change with a null event, which JTable treats as a full structure
			// change and may rebuild its columns, dropping widths and renderers. The two calls
			// below restore them.
			labelAddressesModel.find(labelAddressDetails);
		    setColumnSizes();	
			setColumnCells();
	}			

	public void setFont(Font labelFont) 
	{ 
			this.labelFont = labelFont; 
		 	// Returning early only stores the font. The font is applied to the table once it has
		 	// been built.
		 	if (constructed == false) {
		 	return;
		 }
		 labelAddressesTable.setFont(this.labelFont);
 		 setColumnCells(); 
	} 

	public Vector<String> getAddressLabels()
	{
		Vector<String> addressLabels = new Vector<String>();
		for (int row = 0; row < labelAddressesModel.getRowCount(); row++)
		{
			// Unboxes column 0. Rows appear in the result in table order. Duplicate label texts
			// are kept.
			boolean print = (Boolean)labelAddressesModel.getValueAt(row, 0);
			String addressLabel = (String)labelAddressesModel.getValueAt(row, 1);
			if (print)
			{
				addressLabels.addElement(addressLabel);
			}
		}
		return addressLabels;
	}

	class LabelAddressesModel extends AbstractTableModel
	{
		public String[] columnNames = {" ", "Label(s)"};
		private Vector<Vector<Object>> rows = new Vector<Vector<Object>>();

		public LabelAddressesModel()
		{
		}

		/**
		 * Appends to any rows already present and does not clear them. Each label becomes its own
		 * row and starts out ticked for printing.
		 */
		public void find(Vector<String> labelDetails)
		{
				for (int i=0; i<labelDetails.size(); i++)
				{
						String labelDetail = labelDetails.elementAt(i);
						Vector<Object> newRow = new Vector<Object>();
						newRow.addElement(new Boolean(true)); // print by default
						newRow.addElement(labelDetail); // label details
						rows.addElement(newRow);
				}
				try 
				{
						// Any exception from the listeners is swallowed, so the rows stay added
						// even if the refresh fails.
						fireTableChanged(null);
				} 
				catch (Exception e) 
				{
				}
		}

		public void clear() // called to clear the table
		{
				// Replaces the vector rather than clearing it. The old rows stay unchanged for any
				// code still holding them.
				rows = new Vector<Vector<Object>>();
			 	try 
				{
						fireTableChanged(null);
				}
				catch (Exception e) 
				{
				}
		}

		public void deleteRow(int rowId) throws Exception
		{
			// An index outside 0..getRowCount()-1 throws from the vector before any event is
			// fired.
			rows.removeElementAt(rowId);
			fireTableRowsDeleted(rowId, rowId);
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

		public Class getColumnClass(int column)
		{
				if (column == 0)
				{
					// Declaring Boolean lets JTable use its built-in checkbox editor for the print
					// column.
					return Boolean.class;
				}
				else if (column == 1)
				{
					return String.class;
				}						
				else
				{
					return Object.class;
				}						
		}

		public boolean isCellEditable(int row, int column)
		{
					// Every cell can be edited: column 0 through checkbox toggling and column 1
					// through the multi-line editor.
					return true;
		}

		public Object getValueAt(int aRow, int aColumn)
		{
				Vector<Object> row = rows.elementAt(aRow);
				return row.elementAt(aColumn);
		}

		public void setValueAt(Object value, int row, int column)
		{
			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			// Telling the table that only this cell changed keeps the select-all loop from
			// rebuilding the columns the way find does.
			fireTableCellUpdated(row, column);
		}
	}
}

package com.welrira.utils;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * The application's standard table cell renderer: the cell text in the
 * table's font and colours, an empty cell for a null value. Callers set the
 * tool tip and the alignment of each column.
 */
public class MyDefaultCellRenderer extends DefaultTableCellRenderer {

	public MyDefaultCellRenderer() {
		super();
	}
}

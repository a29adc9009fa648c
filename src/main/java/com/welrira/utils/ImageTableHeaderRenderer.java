package com.welrira.utils;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * Table header renderer showing an icon instead of the column name, e.g. the
 * "select all" check box of a selection column.
 */
public class ImageTableHeaderRenderer extends DefaultTableCellRenderer {

	public ImageTableHeaderRenderer(ImageIcon image) {
		super();
		setHorizontalAlignment(SwingConstants.CENTER);
		setVerticalAlignment(SwingConstants.CENTER);
		setIcon(image);
	}

	/**
	 * Changes the icon; the caller repaints the table header.
	 */
	public void setImage(ImageIcon image) {
		setIcon(image);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		if (table != null) {
			JTableHeader header = table.getTableHeader();
			if (header != null) {
				setForeground(header.getForeground());
				setBackground(header.getBackground());
				setFont(header.getFont());
			}
		}
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		setText("");
		return this;
	}
}

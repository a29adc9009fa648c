/*
 * One instance is reconfigured and returned for every cell. Each call therefore sets colours,
 * check state and border again, so nothing carries over from the previous cell.
 */
package com.welrira.utils;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

/**
 * Table cell renderer showing a Boolean cell as a centred check box; a null
 * value shows unchecked.
 */
public class CheckBoxRenderer extends JCheckBox implements TableCellRenderer {

	/**
	 * An empty one-pixel border keeps unfocused cells free of a visible line, yet still insets the
	 * box.
	 */
	private static final Border NO_FOCUS_BORDER = new EmptyBorder(1, 1, 1, 1);

	public CheckBoxRenderer() {
		super();
		setHorizontalAlignment(SwingConstants.CENTER);
		setBorderPainted(true);
		// Opaque, so the selection or table background set per cell is painted.
		setOpaque(true);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		if (isSelected) {
			setForeground(table.getSelectionForeground());
			setBackground(table.getSelectionBackground());
		}
		else {
			setForeground(table.getForeground());
			setBackground(table.getBackground());
		}
		// Besides Boolean.TRUE, the string "true" in any case checks the box. Null becomes "null"
		// and stays unchecked.
		setSelected(Boolean.TRUE.equals(value) || "true".equalsIgnoreCase(String.valueOf(value)));

		Border border = null;
		if (hasFocus) {
			// The look and feel may define no such border; null then falls back to the empty
			// border.
			border = UIManager.getBorder("Table.focusCellHighlightBorder");
		}
		setBorder((border == null) ? NO_FOCUS_BORDER : border);
		return this;
	}
}

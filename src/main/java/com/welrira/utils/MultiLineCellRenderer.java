package com.welrira.utils;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

/**
 * Table cell renderer that word-wraps the cell text over several lines.
 */
public class MultiLineCellRenderer implements TableCellRenderer {

	private static final Border NO_FOCUS_BORDER = new EmptyBorder(1, 2, 1, 2);

	private JTextArea ta;
	private JScrollPane scrollPane;

	public MultiLineCellRenderer() {
		this(true, true);
	}

	/**
	 * @param editable whether the column can be edited (read-only columns are
	 *        drawn the same way)
	 * @param showScrollbar true to show a vertical scroll bar in each cell
	 */
	public MultiLineCellRenderer(boolean editable, boolean showScrollbar) {
		ta = new JTextArea();
		ta.setLineWrap(true);
		ta.setWrapStyleWord(true);
		ta.setOpaque(true);
		ta.setEditable(editable);
		scrollPane = new JScrollPane(ta);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		if (showScrollbar) {
			scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		}
		else {
			scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		}
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		if (isSelected) {
			ta.setForeground(table.getSelectionForeground());
			ta.setBackground(table.getSelectionBackground());
		}
		else {
			ta.setForeground(table.getForeground());
			ta.setBackground(table.getBackground());
		}
		ta.setFont(table.getFont());

		Border border = null;
		if (hasFocus) {
			border = UIManager.getBorder("Table.focusCellHighlightBorder");
		}
		ta.setBorder((border == null) ? NO_FOCUS_BORDER : border);

		ta.setText((value == null) ? "" : value.toString());
		ta.setCaretPosition(0);
		return scrollPane;
	}

	/**
	 * Sets the tool tip shown over the column's cells.
	 */
	public void setToolTipText(String text) {
		ta.setToolTipText(text);
		scrollPane.setToolTipText(text);
	}
}

package com.welrira.utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Table cell editor showing the cell's text word-wrapped in a text area.
 * Read-only columns use it so that a click selects the text, a double click
 * or Enter can open the row (through the listeners callers add) and, with
 * the popup enabled, a double click shows the whole text in a window.
 */
public class MultiLineCellEditor extends DefaultCellEditor {

	/** The text area showing the cell value. */
	protected JTextArea ta;
	/** The component the table shows while the cell is edited; holds {@link #ta}. */
	protected JPanel panel;

	private JFrame parentFrame;
	private String columnName;
	private boolean isEditable;
	private boolean enablePopup;
	private boolean fontSet = false;
	private Object value;

	public MultiLineCellEditor(JFrame parentFrame, String columnName, boolean isEditable) {
		this(parentFrame, columnName, isEditable, false, null);
	}

	public MultiLineCellEditor(JFrame parentFrame, String columnName, boolean isEditable, boolean enablePopup) {
		this(parentFrame, columnName, isEditable, enablePopup, null);
	}

	public MultiLineCellEditor(JFrame parentFrame, String columnName, boolean isEditable, boolean enablePopup, JTextArea ta) {
		super(new JTextField());
		this.parentFrame = parentFrame;
		this.columnName = columnName;
		this.isEditable = isEditable;
		this.enablePopup = enablePopup;
		setClickCountToStart(1);

		this.ta = (ta == null) ? new JTextArea() : ta;
		this.ta.setLineWrap(true);
		this.ta.setWrapStyleWord(true);
		this.ta.setEditable(isEditable);
		this.ta.setOpaque(true);

		JScrollPane scrollPane = new JScrollPane(this.ta);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		panel = new JPanel(new BorderLayout());
		panel.add(scrollPane, BorderLayout.CENTER);

		if (enablePopup) {
			this.ta.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					if (e.getClickCount() == 2) {
						showPopup();
					}
				}
			});
		}
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		this.value = value;
		if (!fontSet) {
			ta.setFont(table.getFont());
		}
		ta.setBorder(BorderFactory.createLineBorder(table.getSelectionBackground().darker()));
		return getTableCellRendererComponent(table, value, isSelected, true, row, column);
	}

	/**
	 * Fills the text area with the cell value and returns the editing
	 * component; subclasses override it to colour the text.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		ta.setText((value == null) ? "" : value.toString());
		ta.setCaretPosition(0);
		ta.setForeground(table.getSelectionForeground());
		ta.setBackground(table.getSelectionBackground());
		return panel;
	}

	public Object getCellEditorValue() {
		if (isEditable) {
			return ta.getText();
		}
		return value;
	}

	/**
	 * Listens to mouse clicks on the text, e.g. a double click to open the row.
	 */
	public void addMouseListener(MouseListener listener) {
		ta.addMouseListener(listener);
	}

	/**
	 * Listens to the keys typed in the text, e.g. Enter to open the row.
	 */
	public void addKeyListener(KeyListener listener) {
		ta.addKeyListener(listener);
	}

	public Font getFont() {
		return ta.getFont();
	}

	public void setFont(Font font) {
		ta.setFont(font);
		fontSet = true;
	}

	/**
	 * Shows the whole text in a window titled with the column name.
	 */
	private void showPopup() {
		final EscapeDialog dialog = new EscapeDialog(parentFrame, columnName, true);
		final JTextArea text = new JTextArea(ta.getText());
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		text.setEditable(isEditable);
		text.setFont(ta.getFont());
		text.setCaretPosition(0);
		JScrollPane scrollPane = new JScrollPane(text);
		scrollPane.setPreferredSize(new Dimension(450, 250));

		JButton close = new JButton(isEditable ? "Ok" : "Close");
		close.setMnemonic(isEditable ? 'O' : 'C');
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (isEditable) {
					ta.setText(text.getText());
				}
				dialog.dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttons.add(close);

		dialog.getContentPane().setLayout(new BorderLayout());
		dialog.getContentPane().add(scrollPane, BorderLayout.CENTER);
		dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
		dialog.getRootPane().setDefaultButton(close);
		dialog.pack();
		dialog.setLocationRelativeTo(parentFrame);
		dialog.setVisible(true);
	}
}

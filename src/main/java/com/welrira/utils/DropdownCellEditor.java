package com.welrira.utils;

import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

/**
 * Table cell editor that offers a fixed list of values in a drop-down list.
 * The cell value is the selected string.
 */
public class DropdownCellEditor extends DefaultCellEditor {

	public DropdownCellEditor(String[] items) {
		super(new JComboBox<String>(items));
	}

	public DropdownCellEditor(Vector<String> items) {
		super(new JComboBox<String>(items));
	}

	/**
	 * Listens to the keys typed in the drop-down list.
	 */
	public void addKeyListener(KeyListener listener) {
		getComponent().addKeyListener(listener);
	}
}

package com.welrira.utils;

import java.awt.event.KeyListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

/**
 * Table cell editor over one of the application's text fields (text, amount,
 * number or date fields).
 */
public class CellEditor extends DefaultCellEditor {

	public CellEditor(JTextField textField) {
		super(textField);
	}

	/**
	 * Listens to the keys typed in the editing field, e.g. Tab to move to the
	 * next cell.
	 */
	public void addKeyListener(KeyListener listener) {
		getComponent().addKeyListener(listener);
	}
}

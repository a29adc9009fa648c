package com.welrira.utils;

import java.awt.event.KeyListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

/**
 * Table cell editor over a given combo box.
 */
public class ComboBoxCellEditor extends DefaultCellEditor {

	public ComboBoxCellEditor(JComboBox comboBox) {
		super(comboBox);
	}

	/**
	 * Listens to the keys typed in the combo box.
	 */
	public void addKeyListener(KeyListener listener) {
		getComponent().addKeyListener(listener);
	}
}

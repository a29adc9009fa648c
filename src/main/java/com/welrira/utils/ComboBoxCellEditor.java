package com.welrira.utils;

import java.awt.Component;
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
	 * Listens to the keys typed in the combo box, or in its text field when it
	 * is editable.
	 */
	public void addKeyListener(KeyListener listener) {
		JComboBox comboBox = (JComboBox) getComponent();
		comboBox.addKeyListener(listener);
		if (comboBox.getEditor() != null) {
			Component editor = comboBox.getEditor().getEditorComponent();
			if (editor != null) {
				editor.addKeyListener(listener);
			}
		}
	}
}

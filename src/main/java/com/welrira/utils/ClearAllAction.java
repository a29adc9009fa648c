package com.welrira.utils;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

/**
 * Edit menu action "Clear All": empties the focused text field.
 */
public class ClearAllAction extends TextAction {

	public ClearAllAction() {
		super("Clear All");
	}

	public void actionPerformed(ActionEvent e) {
		JTextComponent target = getTextComponent(e);
		if (target != null) {
			if (target.isEditable() && target.isEnabled()) {
				target.setText("");
			}
		}
	}
}

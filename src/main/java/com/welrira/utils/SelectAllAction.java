package com.welrira.utils;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

/**
 * Edit menu action "Select All": selects all the text of the focused text field.
 */
public class SelectAllAction extends TextAction {

	public SelectAllAction() {
		super("Select All");
	}

	public void actionPerformed(ActionEvent e) {
		JTextComponent target = getTextComponent(e);
		if (target != null) {
			target.requestFocusInWindow();
			target.selectAll();
		}
	}
}

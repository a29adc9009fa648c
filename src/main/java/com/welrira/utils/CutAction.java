package com.welrira.utils;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

/**
 * Edit menu action "Cut": moves the selection of the focused text field to
 * the clipboard.
 */
public class CutAction extends TextAction {

	public CutAction(ImageIcon icon) {
		super("Cut");
		putValue(SMALL_ICON, icon);
	}

	public void actionPerformed(ActionEvent e) {
		JTextComponent target = getTextComponent(e);
		if (target != null) {
			target.cut();
		}
	}
}

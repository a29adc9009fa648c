package com.welrira.utils;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

/**
 * Edit menu action "Paste": pastes the clipboard into the focused text field.
 */
public class PasteAction extends TextAction {

	public PasteAction(ImageIcon icon) {
		super("Paste");
		putValue(SMALL_ICON, icon);
	}

	public void actionPerformed(ActionEvent e) {
		JTextComponent target = getTextComponent(e);
		if (target != null) {
			target.paste();
		}
	}
}

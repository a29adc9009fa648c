package com.welrira.utils;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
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
		JTextComponent target = getTarget(e);
		if (target != null) {
			target.paste();
		}
	}

	private JTextComponent getTarget(ActionEvent e) {
		Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
		if (owner instanceof JTextComponent) {
			return (JTextComponent) owner;
		}
		return getTextComponent(e);
	}
}

package com.welrira.utils;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

/**
 * A dialog that the Escape key closes. Escape calls {@link #cancel()}, which
 * closes the dialog the same way as its close button; subclasses override it
 * to check for unsaved changes first.
 */
public class EscapeDialog extends JDialog {

	private static final String CANCEL_ACTION = "EscapeDialog.cancel";

	public EscapeDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
		init();
	}

	public EscapeDialog(Dialog owner, String title, boolean modal) {
		super(owner, title, modal);
		init();
	}

	private void init() {
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		JRootPane root = getRootPane();
		root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), CANCEL_ACTION);
		root.getActionMap().put(CANCEL_ACTION, new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		});
	}

	/**
	 * Called when the user presses Escape. Closes the dialog as its close
	 * button does: the window listeners get windowClosing and the default
	 * close operation applies.
	 */
	public void cancel() {
		dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
	}
}

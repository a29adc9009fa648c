/*
 * Opens a non-modal dialog that shows an HTML page in a read-only editor pane and follows links
 * clicked inside it. The constructor stores the parent and URL, and createDialog then builds,
 * loads, centres and shows the dialog in one pass. The same instance is registered as the editor's
 * hyperlink listener, so hyperlinkUpdate replaces the displayed page in place. Load failures are
 * reported in an error box rather than thrown.
 */
package com.welrira.customworld;

import com.welrira.utils.EscapeDialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class DisplayHTMLPage implements HyperlinkListener {

	/**
	 * Must be an EscapeDialog or a JFrame; for any other type dialog stays null and the later
	 * calls on it throw a NullPointerException.
	 */
	private Object parent;

	private String pageURL;

	private EscapeDialog dialog;

	private JEditorPane pageEditor = new JEditorPane();

	/**
	 * Constructor for the object
	 * 
	 * @param parent the parent of the dialog box
	 */
	DisplayHTMLPage(Object parent, String pageURL) {

		this.parent = parent;
		this.pageURL = pageURL;

		createDialog();

	}

	/**
	 * Creates the page dialog box
	 */
	private void createDialog() {

		// create new dialog based on parent object
		if (parent instanceof EscapeDialog) {
			dialog = new EscapeDialog((EscapeDialog)parent, Params.licensedApplicationTitle, false);
		}
		if (parent instanceof JFrame) {
			dialog = new EscapeDialog((JFrame)parent, Params.licensedApplicationTitle, false);
		}

		pageEditor.addHyperlinkListener(this);
		pageEditor.setEditable(false);
		pageEditor.setContentType("text/html");
		pageEditor.setBackground(Color.white);

		try {
			// If the page cannot be read, the error is shown and the dialog still opens with an
			// empty pane.
			pageEditor.setPage(pageURL);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(dialog, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		JScrollPane pagePane = new JScrollPane(pageEditor);
		pagePane.setBackground(Color.lightGray);
		pagePane.setPreferredSize(new Dimension(750, 400));

		dialog.getContentPane().add(pagePane, "Center");

		dialog.pack();

		// centre the dialog over the parent object
		if (parent instanceof EscapeDialog) {

			Point point = ((EscapeDialog)parent).getLocation();
			int parentHeight = ((EscapeDialog)parent).getHeight();
			int parentWidth = ((EscapeDialog)parent).getWidth();
			int dialogHeight = dialog.getHeight();
			int dialogWidth = dialog.getWidth();
			// Offsets the parent's top-left corner by half the size difference; for example, an
			// 800x600 parent at (100, 100) and a 760x430 dialog give a translation of (20, 85), so
			// the dialog is placed at (120, 185).
			int translateX = (parentWidth / 2) - (dialogWidth / 2);
			int translateY = (parentHeight / 2) - (dialogHeight / 2);
			point.translate(translateX, translateY);
			dialog.setLocation(point);

		}
		if (parent instanceof JFrame) {

			Point point = ((JFrame)parent).getLocation();
			int parentHeight = ((JFrame)parent).getHeight();
			int parentWidth = ((JFrame)parent).getWidth();
			int dialogHeight = dialog.getHeight();
			int dialogWidth = dialog.getWidth();
			int translateX = (parentWidth / 2) - (dialogWidth / 2);
			int translateY = (parentHeight / 2) - (dialogHeight / 2);
			point.translate(translateX, translateY);
			dialog.setLocation(point);

		}

		// The dialog is non-modal, so the constructor returns as soon as it is shown.
		dialog.setVisible(true);

	}

	public void hyperlinkUpdate(HyperlinkEvent event) {

		URL linkURL = event.getURL();

		// Only clicks navigate, and hover enter and exit events are ignored; the linked page
		// replaces the current one in the same pane.
		if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {

			try {
				pageEditor.setPage(linkURL);
			} catch (IOException e) {
				JOptionPane.showMessageDialog(dialog, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}

		}

	}

}

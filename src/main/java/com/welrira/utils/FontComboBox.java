package com.welrira.utils;

import java.awt.Component;
import java.awt.Font;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * Combo box of font family names; each name in the list is drawn in its own
 * font. The items and the selected item are the names.
 */
public class FontComboBox extends JComboBox<String> {

	public FontComboBox(Vector<String> fontNames) {
		super(fontNames);
		setRenderer(new FontRenderer());
	}

	class FontRenderer extends DefaultListCellRenderer {

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			if (value != null) {
				Font listFont = list.getFont();
				Font font = new Font(value.toString(), listFont.getStyle(), listFont.getSize());
				// Names the system lacks fall back to "Dialog"; show those in the list font
				if (font.getFamily().equalsIgnoreCase(value.toString()) || font.getName().equalsIgnoreCase(value.toString())) {
					setFont(font);
				}
			}
			return this;
		}
	}
}

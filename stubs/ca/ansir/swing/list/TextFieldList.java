// Stand-in for ca.ansir.swing.list.TextFieldList: a list of items with a text field that completes what is
// typed from them (the text becomes the first item starting with what was typed, the part not typed selected, so
// typing on replaces it). Item listeners hear when the text becomes, or stops being, one of the items.
package ca.ansir.swing.list;

import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.event.EventListenerList;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class TextFieldList<T> implements ItemSelectable {

	private final List<T> items;
	private final CompletingField field = new CompletingField();
	private final EventListenerList listeners = new EventListenerList();
	private T selected;

	public TextFieldList(T[] items) {
		this.items = new ArrayList<T>(Arrays.asList(items));
		field.setDocument(new CompletingDocument());
		field.setFocusTraversalKeysEnabled(false);
	}

	// The text field that completes typed text from the items.
	public JTextField getAutoCompleteField() {
		return field;
	}

	public void addItemListener(ItemListener l) {
		listeners.add(ItemListener.class, l);
	}

	public void removeItemListener(ItemListener l) {
		listeners.remove(ItemListener.class, l);
	}

	public Object[] getSelectedObjects() {
		return selected == null ? new Object[0] : new Object[] {selected};
	}

	// The first item whose text starts with the given text, ignoring case.
	private T completionOf(String text) {
		String lower = text.toLowerCase();
		for (T item : items) {
			if (item != null && item.toString().toLowerCase().startsWith(lower)) {
				return item;
			}
		}
		return null;
	}

	private void textChanged(String text) {
		T match = null;
		for (T item : items) {
			if (item != null && item.toString().equalsIgnoreCase(text)) {
				match = item;
				break;
			}
		}
		if (match == selected) {
			return;
		}
		T old = selected;
		selected = match;
		if (old != null) {
			fire(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, old, ItemEvent.DESELECTED));
		}
		if (match != null) {
			fire(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, match, ItemEvent.SELECTED));
		}
	}

	private void fire(ItemEvent e) {
		for (ItemListener l : listeners.getListeners(ItemListener.class)) {
			l.itemStateChanged(e);
		}
	}

	private class CompletingDocument extends PlainDocument {

		private boolean completing;

		public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
			super.insertString(offs, str, a);
			if (completing || str == null || str.length() == 0) {
				return;
			}
			String typed = getText(0, getLength());
			boolean atEnd = offs + str.length() == getLength();
			if (atEnd && (str.length() == 1 || field.isFocusOwner())) {
				T match = completionOf(typed);
				if (match != null && match.toString().length() > typed.length()) {
					String full = match.toString();
					completing = true;
					try {
						super.remove(0, getLength());
						super.insertString(0, full, a);
					} finally {
						completing = false;
					}
					field.setCaretPosition(full.length());
					field.moveCaretPosition(typed.length());
				}
			}
			textChanged(getText(0, getLength()));
		}

		public void remove(int offs, int len) throws BadLocationException {
			super.remove(offs, len);
			if (!completing) {
				textChanged(getText(0, getLength()));
			}
		}
	}

	private static class CompletingField extends JTextField {

		// Tab and Shift+Tab that no key listener consumed move the focus on.
		protected void processKeyEvent(KeyEvent e) {
			super.processKeyEvent(e);
			if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_TAB && !e.isConsumed()
				&& !e.isControlDown() && !e.isAltDown()) {
				e.consume();
				if (e.isShiftDown()) {
					transferFocusBackward();
				} else {
					transferFocus();
				}
			}
		}
	}
}

package com.welrira.textfields;

import java.awt.Component;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

/**
 * An editable combo box that completes what is typed with the first item
 * starting with it (ignoring case) and selects that item. When strict, text
 * that starts no item cannot be typed.
 */
public class AutoCompleteComboBox extends JComboBox {
   private boolean strict = true;
   private boolean updating = false;

   public AutoCompleteComboBox(Vector items) {
      super(items);
      setEditable(true);
      installDocument();
      // The look and feel may replace the editor
      addPropertyChangeListener("editor", new PropertyChangeListener() {
         public void propertyChange(PropertyChangeEvent e) {
            installDocument();
         }
      });
   }

   /** Replaces the items. */
   public void setDataList(Vector<String> items) {
      setModel(new DefaultComboBoxModel(items));
   }

   /** With false, text that starts no item may be typed as well. */
   public void setStrict(boolean strict) {
      this.strict = strict;
   }

   private void installDocument() {
      Component editor = getEditor().getEditorComponent();
      if (editor instanceof JTextComponent && !(((JTextComponent)editor).getDocument() instanceof CompletionDocument)) {
         ((JTextComponent)editor).setDocument(new CompletionDocument());
      }
   }

   private Object lookupItem(String prefix) {
      if (prefix.length() == 0) {
         return null;
      }
      ComboBoxModel model = getModel();
      String lower = prefix.toLowerCase();
      for (int i = 0; i < model.getSize(); i++) {
         Object item = model.getElementAt(i);
         if (item != null && item.toString().toLowerCase().startsWith(lower)) {
            return item;
         }
      }
      return null;
   }

   private class CompletionDocument extends PlainDocument {
      public void insertString(int offset, String text, AttributeSet a) throws BadLocationException {
         if (updating || text == null) {
            super.insertString(offset, text, a);
            return;
         }
         super.insertString(offset, text, a);
         Object item = lookupItem(getText(0, getLength()));
         if (item == null) {
            if (strict) {
               super.remove(offset, text.length());
               Toolkit.getDefaultToolkit().beep();
            }
            return;
         }
         updating = true;
         try {
            setSelectedItem(item);
            super.remove(0, getLength());
            super.insertString(0, item.toString(), a);
         } finally {
            updating = false;
         }
         // Select the completed part, so that typing on replaces it
         JTextComponent editor = (JTextComponent)getEditor().getEditorComponent();
         editor.setCaretPosition(getLength());
         editor.moveCaretPosition(Math.min(offset + text.length(), getLength()));
      }
   }
}

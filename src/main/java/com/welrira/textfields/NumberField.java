/*
 * Combines a typing filter with a LightNumberField. The filter lets through only text made of
 * digits, '-' and '+'. When the field loses focus for good, the text is parsed and rewritten in
 * normal form, e.g. "+007" becomes "7". Text set through setNumber goes through the holder first,
 * so text and holder agree; getNumber parses again only when typing has made them differ.
 */
package com.welrira.textfields;

import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.ParseException;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/** An editable whole number: only digits and a sign can be typed. */
public class NumberField extends JTextField {
   private LightNumberField number = new LightNumberField();
   /**
    * When false, the focus listener leaves the text as typed; getNumber still parses it.
    */
   private boolean validateField = true;

   public NumberField() {
      super();
      init();
   }

   public NumberField(int columns) {
      super(columns);
      init();
   }

   private void init() {
      ((AbstractDocument)getDocument()).setDocumentFilter(new DigitFilter());
      addFocusListener(new FocusAdapter() {
         public void focusLost(FocusEvent e) {
            // A temporary focus loss, such as another window becoming active, leaves unfinished
            // input as it is.
            if (validateField && !e.isTemporary()) {
               try {
                  number.setNumber(getText());
                  // Empty text gives an empty number, and "" is written back.
                  setText(number.getText());
               } catch (ParseException ex) {
                  Toolkit.getDefaultToolkit().beep();
               }
            }
         }
      });
   }

   /** With false, the text is not checked when the field loses the focus. */
   public void setValidateField(boolean validateField) {
      this.validateField = validateField;
   }

   public void setNumber(int value) {
      number.setNumber(value);
      setText(number.getText());
   }

   /** Parses the text; "" clears the field. */
   public void setNumber(String text) throws ParseException {
      number.setNumber(text);
      setText(number.getText());
   }

   /** The number shown, 0 when empty (the last valid number while the text is invalid). */
   public int getNumber() {
      // Parsing is skipped when the text is what the holder last produced. For invalid text such
      // as "1-2", the holder keeps its previous number.
      if (!getText().equals(number.getText())) {
         try {
            number.setNumber(getText());
         } catch (ParseException e) {
            // keep the last valid number
         }
      }
      return number.getNumber();
   }

   private static class DigitFilter extends DocumentFilter {
      public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr)
            throws BadLocationException {
         if (isNumeric(text)) {
            fb.insertString(offset, text, attr);
         } else {
            Toolkit.getDefaultToolkit().beep();
         }
      }

      public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
            throws BadLocationException {
         if (isNumeric(text)) {
            fb.replace(offset, length, text, attrs);
         } else {
            Toolkit.getDefaultToolkit().beep();
         }
      }

      private boolean isNumeric(String text) {
         if (text == null) {
            // Null text lets a replace that only deletes go through.
            return true;
         }
         for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Only the characters are checked, not their positions, so "1-2" or "--" can be typed
            // and is caught on focus loss. A pasted string with any other character is rejected
            // whole.
            if (!Character.isDigit(c) && c != '-' && c != '+') {
               return false;
            }
         }
         return true;
      }
   }
}

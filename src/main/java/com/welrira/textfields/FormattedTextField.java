/*
 * Applies the case style to every insert and replace through a document filter installed in the
 * constructor, so typed, pasted and setText text all pass the same conversion. The style starts as
 * -1, which leaves text unchanged until setFormatStyle is called. That setter sets the current
 * text again so the existing text takes the new style too.
 */
package com.welrira.textfields;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * A text field that changes the case of what is typed or set:
 * style 0 UPPER CASE (postcodes, codes), 1 lower case, 2 Capitalise Each Word
 * (names). Any other style leaves the text as it is.
 */
public class FormattedTextField extends JTextField {
   public static final byte UPPER_CASE = 0;
   public static final byte LOWER_CASE = 1;
   public static final byte CAPITALISE_WORDS = 2;

   /**
    * -1 matches no case in convert, so the default branch returns the text unchanged.
    */
   private byte formatStyle = -1;

   public FormattedTextField(int columns) {
      super(columns);
      ((AbstractDocument)getDocument()).setDocumentFilter(new CaseFilter());
   }

   public void setFormatStyle(byte formatStyle) {
      this.formatStyle = formatStyle;
      String text = getText();
      if (text.length() > 0) {
         setText(text);
      }
   }

   private class CaseFilter extends DocumentFilter {
      public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr)
            throws BadLocationException {
         fb.insertString(offset, convert(fb, offset, text), attr);
      }

      public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
            throws BadLocationException {
         fb.replace(offset, length, convert(fb, offset, text), attrs);
      }

      private String convert(FilterBypass fb, int offset, String text) throws BadLocationException {
         if (text == null) {
            return null;
         }
         switch (formatStyle) {
            case UPPER_CASE:
               return text.toUpperCase();
            case LOWER_CASE:
               return text.toLowerCase();
            case CAPITALISE_WORDS:
               StringBuilder result = new StringBuilder(text.length());
               // The character before the insertion point decides whether the first inserted
               // character starts a word. At offset 0 a space is assumed, so typing "john" into an
               // empty field gives "John", while typing "s" after "Joh" stays lower case.
               char previous = (offset > 0) ? fb.getDocument().getText(offset - 1, 1).charAt(0) : ' ';
               for (int i = 0; i < text.length(); i++) {
                  char c = text.charAt(i);
                  // Only characters after whitespace or '-' are raised, e.g. "mary-ann smith"
                  // becomes "Mary-Ann Smith". Other characters keep their case, so "McDonald" is
                  // not lowered.
                  boolean wordStart = Character.isWhitespace(previous) || previous == '-';
                  result.append(wordStart ? Character.toUpperCase(c) : c);
                  previous = c;
               }
               return result.toString();
            default:
               return text;
         }
      }
   }
}

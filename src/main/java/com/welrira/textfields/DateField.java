package com.welrira.textfields;

import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JTextField;

/**
 * An editable date, shown in the display format and read as typed (see
 * LightDateField for the formats). The text is reformatted when the field
 * loses the focus.
 */
public class DateField extends JTextField {
   private LightDateField date = new LightDateField();

   public DateField() {
      super();
      init();
   }

   public DateField(int columns) {
      super(columns);
      init();
   }

   private void init() {
      addFocusListener(new FocusAdapter() {
         public void focusLost(FocusEvent e) {
            if (!e.isTemporary() && isEditable()) {
               try {
                  date.setDate(getText());
                  setText(date.getText());
               } catch (ParseException ex) {
                  Toolkit.getDefaultToolkit().beep();
               }
            }
         }
      });
   }

   public void setDisplayFormat(byte displayFormat, char dateDelimiter, byte dbFormat) {
      readText();
      date.setDisplayFormat(displayFormat, dateDelimiter, dbFormat);
      setText(date.getText());
   }

   public void setDisplayFormat(byte displayFormat, char dateDelimiter) {
      readText();
      date.setDisplayFormat(displayFormat, dateDelimiter);
      setText(date.getText());
   }

   /** Parses display or typed text; "" clears the field. */
   public void setDate(String text) throws ParseException {
      date.setDate(text);
      setText(date.getText());
   }

   public void setDate(Calendar value) {
      date.setDate(value);
      setText(date.getText());
   }

   public void setDate(Date value) {
      date.setDate(value);
      setText(date.getText());
   }

   /** The SQL literal of the date shown; fails when the text is not a date. */
   public String getDBDate() throws ParseException {
      date.setDate(getText());
      return date.getDBDate();
   }

   private void readText() {
      if (!getText().equals(date.getText())) {
         try {
            date.setDate(getText());
         } catch (ParseException e) {
            // keep the last valid date
         }
      }
   }
}

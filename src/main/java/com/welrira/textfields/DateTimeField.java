package com.welrira.textfields;

import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JTextField;

/**
 * An editable date-time, shown in the display format and read as typed (see
 * LightDateField and LightDateTimeField for the formats). The text is
 * reformatted when the field loses the focus.
 */
public class DateTimeField extends JTextField {
   private LightDateTimeField dateTime = new LightDateTimeField();

   public DateTimeField() {
      super();
      init();
   }

   public DateTimeField(int columns) {
      super(columns);
      init();
   }

   private void init() {
      addFocusListener(new FocusAdapter() {
         public void focusLost(FocusEvent e) {
            if (!e.isTemporary() && isEditable()) {
               try {
                  dateTime.setDateTime(getText());
                  setText(dateTime.getText());
               } catch (ParseException ex) {
                  Toolkit.getDefaultToolkit().beep();
               }
            }
         }
      });
   }

   public void setDisplayFormat(byte displayFormat, char dateDelimiter, char timeDelimiter, byte dbFormat) {
      readText();
      dateTime.setDisplayFormat(displayFormat, dateDelimiter, timeDelimiter, dbFormat);
      setText(dateTime.getText());
   }

   public void setDisplayFormat(byte displayFormat, char dateDelimiter, char timeDelimiter) {
      readText();
      dateTime.setDisplayFormat(displayFormat, dateDelimiter, timeDelimiter);
      setText(dateTime.getText());
   }

   /** Parses display or typed text; "" clears the field. */
   public void setDateTime(String text) throws ParseException {
      dateTime.setDateTime(text);
      setText(dateTime.getText());
   }

   public void setDateTime(Calendar value) {
      dateTime.setDateTime(value);
      setText(dateTime.getText());
   }

   public void setDateTime(Timestamp value) {
      dateTime.setDateTime(value);
      setText(dateTime.getText());
   }

   public void setDateTime(Date value) {
      dateTime.setDateTime(value);
      setText(dateTime.getText());
   }

   /** A copy of the date-time shown, or null when empty (the last valid value while the text is invalid). */
   public Calendar getDateTime() {
      readText();
      return dateTime.getDateTime();
   }

   /** The SQL literal of the date-time shown; fails when the text is not a date-time. */
   public String getDBDateTime() throws ParseException {
      dateTime.setDateTime(getText());
      return dateTime.getDBDateTime();
   }

   public String getDBQueryDateTime() throws ParseException {
      dateTime.setDateTime(getText());
      return dateTime.getDBQueryDateTime();
   }

   private void readText() {
      if (!getText().equals(dateTime.getText())) {
         try {
            dateTime.setDateTime(getText());
         } catch (ParseException e) {
            // keep the last valid date-time
         }
      }
   }
}

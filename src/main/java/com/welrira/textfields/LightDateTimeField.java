package com.welrira.textfields;

import com.welrira.customworld.Params;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Non-visual date-time holder, formatter and parser. The display codes 0-23
 * are described in LightDateField: the date part is date code (code % 12),
 * codes 0-11 show the 24-hour time HH:mm:ss, codes 12-23 the 12-hour time
 * hh:mm:ss AM/PM. Code 11 with setDisplayFormat((byte)11) is the XML transfer
 * format, e.g. 20240315 14:30:00.
 *
 * Text is accepted in the display format, or as a date (as typed in a date
 * field) followed by a time such as 14:30, 14:30:00 or 2:30 PM, whatever the
 * display format is.
 *
 * The getDB* methods give complete SQL literals for the database code
 * (Params.dateTimeDBFormat): 1 MS Access #MM/dd/yyyy HH:mm:ss#, 3 SQL Server
 * 'yyyyMMdd HH:mm:ss', others 'yyyy-MM-dd HH:mm:ss'; null when empty.
 */
public class LightDateTimeField {
   /** Delimiter of the time in the XML transfer format. */
   private static final char TRANSFER_TIME_DELIMITER = ':';

   /** A time at the end of the text: hours, minutes, optional seconds and AM/PM. */
   private static final Pattern TIME = Pattern.compile(
      "(?:^|\\s+)(\\d{1,2})[:. ](\\d{1,2})(?:[:. ](\\d{1,2}))?\\s*(?:([AaPp])\\.?[Mm]\\.?)?\\s*$");

   private Calendar dateTime;
   private byte displayFormat;
   private char dateDelimiter;
   private char timeDelimiter;
   private byte dbFormat;
   /**
    * With the defaults, getText shows date and time and parsing refuses out-of-range values.
    */
   private boolean showDatePart = true;
   private boolean validateField = true;

   public LightDateTimeField() {
      displayFormat = Params.dateTimeFormat;
      dateDelimiter = Params.dateDelimiter;
      timeDelimiter = Params.timeDelimiter;
      dbFormat = Params.dateTimeDBFormat;
   }

   /** Sets the display format, the date and time delimiters and the database literal style. */
   public void setDisplayFormat(byte displayFormat, char dateDelimiter, char timeDelimiter, byte dbFormat) {
      this.displayFormat = displayFormat;
      this.dateDelimiter = dateDelimiter;
      this.timeDelimiter = timeDelimiter;
      this.dbFormat = dbFormat;
   }

   /** Sets a display format with the fixed delimiters of the XML transfer format. */
   public void setDisplayFormat(byte displayFormat) {
      this.displayFormat = displayFormat;
      this.dateDelimiter = LightDateField.TRANSFER_DATE_DELIMITER;
      // The database literal style is kept.
      this.timeDelimiter = TRANSFER_TIME_DELIMITER;
   }

   /** Sets the display format and delimiters, keeping the database literal style. */
   void setDisplayFormat(byte displayFormat, char dateDelimiter, char timeDelimiter) {
      this.displayFormat = displayFormat;
      this.dateDelimiter = dateDelimiter;
      this.timeDelimiter = timeDelimiter;
   }

   public void setDBFormat(byte dbFormat) {
      this.dbFormat = dbFormat;
   }

   /** With false, getText shows the time only. */
   public void setShowDatePart(boolean showDatePart) {
      this.showDatePart = showDatePart;
   }

   /** With false, out-of-range values roll over instead of being refused. */
   public void setValidateField(boolean validateField) {
      this.validateField = validateField;
   }

   /** Parses display or typed text; "" (or NULL) clears the value. */
   public void setDateTime(String text) throws ParseException {
      // The current value is passed so that a time typed alone keeps its date.
      dateTime = parseDateTime(text, displayFormat, dateDelimiter, timeDelimiter, validateField, dateTime);
   }

   public void setDateTime(Calendar dateTime) {
      // Only milliseconds are dropped; the value is moved into a new calendar in the default time
      // zone.
      this.dateTime = (dateTime == null) ? null : toSeconds(dateTime.getTime());
   }

   public void setDateTime(Timestamp dateTime) {
      this.dateTime = (dateTime == null) ? null : toSeconds(dateTime);
   }

   public void setDateTime(Date dateTime) {
      this.dateTime = (dateTime == null) ? null : toSeconds(dateTime);
   }

   /** Returns the date-time itself, or null when empty: callers move it on in place. */
   public Calendar getDateTime() {
      return dateTime;
   }

   public String getText() {
      if (dateTime == null) {
         return "";
      }
      String pattern = showDatePart ? dateTimePattern(displayFormat, dateDelimiter, timeDelimiter)
                                    : timePattern(displayFormat, timeDelimiter);
      return LightDateField.format(dateTime, pattern);
   }

   public String getDBDateTime() {
      return dbDateTime(dateTime, dbFormat);
   }

   public String getDBQueryDateTime() {
      return dbDateTime(dateTime, dbFormat);
   }

   private static String timePattern(byte code, char delimiter) {
      // Any code outside 12-23, including invalid codes, gets the 24-hour time.
      String pattern = (code >= 12 && code < 24) ? "hh:mm:ss a" : "HH:mm:ss";
      return pattern.replace(':', delimiter);
   }

   private static String dateTimePattern(byte code, char dateDelimiter, char timeDelimiter) {
      // An invalid code uses date code 0.
      byte dateCode = (byte)((code >= 0 && code < 24) ? code % 12 : 0);
      return LightDateField.datePattern(dateCode, dateDelimiter) + " " + timePattern(code, timeDelimiter);
   }

   private static Calendar toSeconds(Date value) {
      Calendar c = new GregorianCalendar();
      c.setTime(value);
      c.set(Calendar.MILLISECOND, 0);
      return c;
   }

   private static String dbDateTime(Calendar value, byte dbFormat) {
      if (value == null) {
         return "null";
      }
      if (dbFormat == LightDateField.DB_MSACCESS) {
         return "#" + LightDateField.format(value, "MM/dd/yyyy HH:mm:ss") + "#";
      }
      if (dbFormat == LightDateField.DB_SQLSERVER) {
         return "'" + LightDateField.format(value, "yyyyMMdd HH:mm:ss") + "'";
      }
      return "'" + LightDateField.format(value, "yyyy-MM-dd HH:mm:ss") + "'";
   }

   /**
    * Parses a date-time: exactly in the display pattern, or a date followed by
    * a time. A time alone keeps the date of the current value (today when
    * empty); a date alone means midnight. Returns null for empty text.
    */
   private static Calendar parseDateTime(String text, byte code, char dateDelimiter, char timeDelimiter,
                                 boolean strict, Calendar current) throws ParseException {
      if (LightDateField.isEmpty(text)) {
         return null;
      }
      text = text.trim();
      Calendar exact = LightDateField.parseExact(text, dateTimePattern(code, dateDelimiter, timeDelimiter));
      if (exact != null) {
         return exact;
      }

      // Typed dates are read against this date pattern, which decides whether a lone digit run is
      // year first.
      String datePattern = LightDateField.datePattern((byte)((code >= 0 && code < 24) ? code % 12 : 0), dateDelimiter);
      String datePart = text;
      // Stay zero when no time is found, so a date alone means midnight.
      int hour = 0, minute = 0, second = 0;
      Matcher m = TIME.matcher(text);
      // A time alone needs ':' or AM/PM, so that e.g. 15 03 24 stays a date;
      // with a space date delimiter, a lone year or month name before it (e.g. 2024 03 15) stays a date too
      if (m.find() && (text.indexOf(':') >= 0 || m.group(4) != null
            || (m.start() > 0 && (dateDelimiter != ' ' || !text.substring(0, m.start()).trim().matches("\\d{1,4}|\\p{L}+"))))) {
         // Everything before the time is the date part; it is empty when the text is a time alone.
         datePart = text.substring(0, m.start()).trim();
         hour = Integer.parseInt(m.group(1));
         minute = Integer.parseInt(m.group(2));
         second = (m.group(3) == null) ? 0 : Integer.parseInt(m.group(3));
         if (m.group(4) != null) {
            // With AM/PM the hour must be 1-12: 12 AM gives 0, 12 PM gives 12, 2 PM gives 14.
            if (hour < 1 || hour > 12) {
               throw new ParseException("Invalid time: " + text, m.start());
            }
            boolean pm = Character.toUpperCase(m.group(4).charAt(0)) == 'P';
            hour = (hour % 12) + (pm ? 12 : 0);
         }
         // When not strict, out-of-range values roll over on the lenient calendar, e.g. 25:00
         // becomes 01:00 of the next day.
         if (strict && (hour > 23 || minute > 59 || second > 59)) {
            throw new ParseException("Invalid time: " + text, m.start());
         }
      } else if (!strict) {
         // Not validating: a time that cannot be read (e.g. none chosen, "<date> :00") leaves the date alone
         datePart = text.replaceFirst("\\s+\\S*:\\S*$", "");
      }

      Calendar result;
      if (datePart.length() == 0) {
         // Time alone: date of the current value, or today when empty.
         result = LightDateField.dateOnly((current == null) ? new Date() : current.getTime());
      } else {
         result = LightDateField.parseDate(datePart, datePattern, strict);
      }
      result.set(Calendar.HOUR_OF_DAY, hour);
      result.set(Calendar.MINUTE, minute);
      result.set(Calendar.SECOND, second);
      result.set(Calendar.MILLISECOND, 0);
      // Forces the lenient calendar to normalise any rolled-over time before the value is handed
      // out.
      result.getTimeInMillis();
      return result;
   }
}

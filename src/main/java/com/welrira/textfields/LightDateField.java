package com.welrira.textfields;

import com.welrira.customworld.Params;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Non-visual date holder, formatter and parser.
 *
 * Display codes (Params.dateFormat). A '/' in a pattern stands for the date
 * delimiter (Params.dateDelimiter: ' ', '-', '/' or '.'):
 *
 *   code  pattern       example (delimiter '/')
 *    0    dd/MM/yyyy    15/03/2024     default
 *    1    dd/MM/yy      15/03/24
 *    2    d/M/yyyy      15/3/2024
 *    3    MM/dd/yyyy    03/15/2024
 *    4    MM/dd/yy      03/15/24
 *    5    yyyy/MM/dd    2024/03/15     XML export/import: setDisplayFormat((byte)5) gives 2024-03-15
 *    6    dd/MMM/yyyy   15/Mar/2024
 *    7    dd/MMM/yy     15/Mar/24
 *    8    MMM/dd/yyyy   Mar/15/2024
 *    9    d/MMMM/yyyy   15/March/2024
 *   10    M/d/yyyy      3/15/2024
 *   11    yyyyMMdd      20240315       no delimiter
 *
 * Date-time codes (Params.dateTimeFormat, 0-23, see LightDateTimeField): the
 * date part is date code (code % 12); codes 0-11 add the 24-hour time
 * HH:mm:ss and codes 12-23 the 12-hour time hh:mm:ss AM/PM, where ':' stands
 * for the time delimiter (Params.timeDelimiter). So date-time code 0 is
 * dd/MM/yyyy HH:mm:ss, and date-time code 11 (XML export/import, fixed
 * delimiters) is 20240315 14:30:00. The date part of Params.dateTimeFormat
 * matches Params.dateFormat when dateTimeFormat % 12 == dateFormat.
 *
 * These codes are stored in tblSystemParameters and in exported files, so
 * they must never be renumbered.
 *
 * Typed text is read in the display format first; otherwise day, month and
 * year are taken in the order of Params.dateInputFormat (0 DMY, 1 MDY), a
 * leading four-digit year meaning year-month-day. Month names may be used.
 *
 * The getDB* methods give complete SQL literals for the database code
 * (Params.dateDBFormat): 1 MS Access #MM/dd/yyyy#, 3 SQL Server 'yyyyMMdd',
 * others (4 MySQL, 5 Derby, 6 PostgreSQL, 0) 'yyyy-MM-dd'; null when empty.
 */
public class LightDateField {
   /** Date patterns of the display codes; '/' stands for the date delimiter. */
   private static final String[] DATE_PATTERNS = {
      "dd/MM/yyyy", "dd/MM/yy", "d/M/yyyy", "MM/dd/yyyy", "MM/dd/yy", "yyyy/MM/dd",
      "dd/MMM/yyyy", "dd/MMM/yy", "MMM/dd/yyyy", "d/MMMM/yyyy", "M/d/yyyy", "yyyyMMdd"
   };

   /** Delimiter used by the XML transfer format (one-argument setDisplayFormat). */
   static final char TRANSFER_DATE_DELIMITER = '-';

   /** Database literal codes. */
   static final byte DB_MSACCESS = 1;
   /**
    * Any other database code, including unknown ones, gets the 'yyyy-MM-dd' literal.
    */
   static final byte DB_SQLSERVER = 3;

   private static final String[] MONTHS = {
      "jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct", "nov", "dec"
   };
   /**
    * Splits text into digit runs and letter runs; delimiters and other characters between them are
    * skipped, so "15.03.2024", "15-03-2024" and "15 Mar 2024" tokenise alike.
    */
   private static final Pattern TOKEN = Pattern.compile("\\d+|\\p{L}+");

   private Calendar date;
   private byte displayFormat;
   private char dateDelimiter;
   private byte dbFormat;

   public LightDateField() {
      displayFormat = Params.dateFormat;
      dateDelimiter = Params.dateDelimiter;
      dbFormat = Params.dateDBFormat;
   }

   /** Sets the display format, the date delimiter and the database literal style. */
   public void setDisplayFormat(byte displayFormat, char dateDelimiter, byte dbFormat) {
      this.displayFormat = displayFormat;
      this.dateDelimiter = dateDelimiter;
      this.dbFormat = dbFormat;
   }

   /** Sets a display format with the fixed delimiter of the XML transfer format. */
   public void setDisplayFormat(byte displayFormat) {
      this.displayFormat = displayFormat;
      this.dateDelimiter = TRANSFER_DATE_DELIMITER;
   }

   /** Sets the display format and delimiter, keeping the database literal style. */
   void setDisplayFormat(byte displayFormat, char dateDelimiter) {
      this.displayFormat = displayFormat;
      this.dateDelimiter = dateDelimiter;
   }

   public void setDBFormat(byte dbFormat) {
      this.dbFormat = dbFormat;
   }

   public void setDate(Date date) {
      // The stored value is a new calendar in the default time zone with the time set to midnight.
      this.date = (date == null) ? null : dateOnly(date);
   }

   public void setDate(Calendar date) {
      this.date = (date == null) ? null : dateOnly(date.getTime());
   }

   /** Parses display or typed text; "" (or NULL) clears the date. */
   public void setDate(String text) throws ParseException {
      date = parseDate(text, datePattern(displayFormat, dateDelimiter), true);
   }

   /** Returns the date itself (time cleared), or null when empty: callers move it on in place. */
   public Calendar getDate() {
      return date;
   }

   public String getText() {
      return (date == null) ? "" : format(date, datePattern(displayFormat, dateDelimiter));
   }

   public String getDBDate() {
      return dbDate(date, dbFormat);
   }

   public String getDBQueryDate() {
      return dbDate(date, dbFormat);
   }

   /** Full English month name, e.g. January; "" when empty. */
   public String getLongMonthName() {
      return (date == null) ? "" : format(date, "MMMM");
   }

   // Shared by the other date classes of this package

   static String datePattern(byte code, char delimiter) {
      // An out-of-range code falls back to code 0 rather than failing.
      String pattern = DATE_PATTERNS[(code >= 0 && code < DATE_PATTERNS.length) ? code : 0];
      // Pattern 11 has no '/', so the delimiter never affects it.
      return pattern.replace('/', delimiter);
   }

   static String format(Calendar value, String pattern) {
      // English locale keeps MMM and MMMM output readable by monthNumber and parseExact whatever
      // the default locale is.
      SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.ENGLISH);
      // Formats in the calendar's own zone, so the text shows the calendar's field values.
      formatter.setTimeZone(value.getTimeZone());
      return formatter.format(value.getTime());
   }

   static Calendar dateOnly(Date value) {
      Calendar c = new GregorianCalendar();
      c.setTime(value);
      c.set(Calendar.HOUR_OF_DAY, 0);
      c.set(Calendar.MINUTE, 0);
      c.set(Calendar.SECOND, 0);
      c.set(Calendar.MILLISECOND, 0);
      return c;
   }

   private static String dbDate(Calendar value, byte dbFormat) {
      if (value == null) {
         // Unquoted "null" so it can be spliced into SQL as NULL; isEmpty reads it back as empty.
         return "null";
      }
      if (dbFormat == DB_MSACCESS) {
         return "#" + format(value, "MM/dd/yyyy") + "#";
      }
      if (dbFormat == DB_SQLSERVER) {
         return "'" + format(value, "yyyyMMdd") + "'";
      }
      return "'" + format(value, "yyyy-MM-dd") + "'";
   }

   static boolean isEmpty(String text) {
      // The text "null" in any case counts as empty, matching the database literal for no date.
      return text == null || text.trim().length() == 0 || text.trim().equalsIgnoreCase("null");
   }

   /**
    * Parses a date: first exactly in the display pattern (the text must come
    * back unchanged when formatted), otherwise as typed by the user. Returns
    * null for empty text. With strict false, out-of-range days and months
    * roll over instead of being refused.
    */
   static Calendar parseDate(String text, String displayPattern, boolean strict) throws ParseException {
      if (isEmpty(text)) {
         return null;
      }
      text = text.trim();
      // The display format wins over the typed rules, e.g. with code 3 "03/15/2024" is read as
      // month 3 even when Params.dateInputFormat is 0.
      Calendar exact = parseExact(text, displayPattern);
      if (exact != null) {
         return exact;
      }

      int day = -1, month = -1, year = -1;
      int[] numbers = new int[3];
      int[] lengths = new int[3];
      int count = 0;
      Matcher m = TOKEN.matcher(text);
      while (m.find()) {
         String token = m.group();
         if (Character.isDigit(token.charAt(0))) {
            if (count == 3) {
               throw new ParseException("Invalid date: " + text, m.start());
            }
            lengths[count] = token.length();
            // A run of more than nine digits would overflow int; Integer.MAX_VALUE then fails the
            // year check, or the day and month checks when strict.
            numbers[count++] = (token.length() > 9) ? Integer.MAX_VALUE : Integer.parseInt(token);
         } else {
            int named = monthNumber(token);
            if (named > 0) {
               // A second month name is refused.
               if (month > 0) {
                  throw new ParseException("Invalid date: " + text, m.start());
               }
               month = named;
            } else {
               throw new ParseException("Invalid date: " + text, m.start());
            }
         }
      }

      // Only codes 5 and 11 start with a year, so only they read a single digit run as year first.
      boolean yearFirst = displayPattern.startsWith("y");
      // Any value other than 1 means day-month-year.
      boolean monthFirst = Params.dateInputFormat == 1;
      if (month > 0) {
         // Month given by name: the other numbers are the day and the year
         if (count == 1) {
            day = numbers[0];
         } else if (count == 2) {
            // The first number is the year when it has more than two digits or exceeds 31: "2024
            // Mar 15" gives day 15 of 2024, "15 Mar 24" gives day 15 of the expanded year 24.
            boolean firstIsYear = lengths[0] > 2 || numbers[0] > 31;
            day = firstIsYear ? numbers[1] : numbers[0];
            year = expandYear(firstIsYear ? numbers[0] : numbers[1], firstIsYear ? lengths[0] : lengths[1]);
         } else {
            throw new ParseException("Invalid date: " + text, 0);
         }
      } else if (count == 1) {
         // Digits only, e.g. 150324, 15032024 or 1503
         String digits = text.replaceAll("\\D", "");
         int n = digits.length();
         if (n != 4 && n != 6 && n != 8) {
            throw new ParseException("Invalid date: " + text, 0);
         }
         int[] parts;
         // Year first: "240315" gives 2024-03-15 and "20240315" the same; four digits still follow
         // the input order.
         if (yearFirst && n > 4) {
            int yearLength = n - 4;
            year = expandYear(Integer.parseInt(digits.substring(0, yearLength)), yearLength);
            month = Integer.parseInt(digits.substring(yearLength, yearLength + 2));
            day = Integer.parseInt(digits.substring(yearLength + 2));
         } else {
            parts = new int[] {Integer.parseInt(digits.substring(0, 2)), Integer.parseInt(digits.substring(2, 4))};
            day = monthFirst ? parts[1] : parts[0];
            month = monthFirst ? parts[0] : parts[1];
            if (n > 4) {
               year = expandYear(Integer.parseInt(digits.substring(4)), n - 4);
            }
         }
      } else if (count == 2 || count == 3) {
         // A first number of three or more digits means year-month-day whatever the input order,
         // e.g. "2024-03-15".
         if (count == 3 && lengths[0] > 2) {
            year = expandYear(numbers[0], lengths[0]);
            month = numbers[1];
            day = numbers[2];
         } else {
            day = monthFirst ? numbers[1] : numbers[0];
            month = monthFirst ? numbers[0] : numbers[1];
            if (count == 3) {
               year = expandYear(numbers[2], lengths[2]);
            }
         }
      } else {
         throw new ParseException("Invalid date: " + text, 0);
      }

      if (year < 0) {
         // No year given: the current year.
         year = new GregorianCalendar().get(Calendar.YEAR);
      }
      return makeDate(text, year, month, day, strict);
   }

   private static Calendar makeDate(String text, int year, int month, int day, boolean strict) throws ParseException {
      // The year is always checked; month and day ranges only when strict. Whether the day exists
      // in that month is left to the non-lenient calendar below.
      if (year < 1 || year > 9999 || (strict && (month < 1 || month > 12 || day < 1 || day > 31))) {
         throw new ParseException("Invalid date: " + text, 0);
      }
      Calendar c = new GregorianCalendar();
      // Clearing leaves all time fields zero, so the result is midnight.
      c.clear();
      c.setLenient(!strict);
      c.set(year, month - 1, day);
      try {
         // Forces field computation; a non-lenient calendar throws here for a day such as 31
         // February, reported as a ParseException.
         c.getTimeInMillis();
      } catch (IllegalArgumentException e) {
         throw new ParseException("Invalid date: " + text, 0);
      }
      // Lenient again so callers can move the value on in place with rollover.
      c.setLenient(true);
      return c;
   }

   /** Parses text in exactly the given pattern, or returns null. */
   static Calendar parseExact(String text, String pattern) {
      SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.ENGLISH);
      formatter.setLenient(false);
      try {
         Date parsed = formatter.parse(text);
         // The round trip refuses text the parser accepts loosely: "1/3/2024" against dd/MM/yyyy
         // formats as "01/03/2024", and trailing text such as a time is ignored by parse. Ignoring
         // case lets "mar" match "Mar".
         if (formatter.format(parsed).equalsIgnoreCase(text)) {
            Calendar c = new GregorianCalendar();
            c.setTime(parsed);
            return c;
         }
      } catch (ParseException e) {
         // not in this pattern
      }
      return null;
   }

   /** Two-digit years fall within 80 years before and 20 years after today. */
   private static int expandYear(int year, int digits) {
      // Three or more digits are taken as written, so "024" is year 24.
      if (digits > 2) {
         return year;
      }
      int current = new GregorianCalendar().get(Calendar.YEAR);
      int full = (current / 100) * 100 + year;
      // With a current year of 2024, "44" gives 2044 and "45" gives 1945.
      if (full > current + 20) {
         full -= 100;
      } else if (full <= current - 80) {
         full += 100;
      }
      return full;
   }

   private static int monthNumber(String word) {
      // Shorter words are never months; longer ones match on their first three letters only, so
      // "Marz" gives 3.
      if (word.length() < 3) {
         return -1;
      }
      String prefix = word.substring(0, 3).toLowerCase(Locale.ENGLISH);
      for (int i = 0; i < MONTHS.length; i++) {
         if (MONTHS[i].equals(prefix)) {
            return i + 1;
         }
      }
      return -1;
   }
}

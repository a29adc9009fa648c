/*
 * Checks the light date, date-time and amount fields against the global formats held in Params.
 * Each test builds fields after UK-style formats are set, feeds them typed text or Calendar
 * values, and checks the parsed values, the display text and the SQL literals. The fields take
 * these settings from Params statics, so setUkDefaults saves every value it changes before each
 * test and restore puts it back afterwards, leaving other classes in the same JVM their own
 * settings.
 */
package com.welrira.textfields;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.welrira.customworld.Params;

import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class DateAndAmountFieldTest {
   /**
    * Params values saved before each test and put back after it.
    */
   private byte dateFormat, dateTimeFormat, dateInputFormat, dateDBFormat, dateTimeDBFormat;
   private char dateDelimiter, timeDelimiter;
   private AmountFieldFormat amountFormat;

   @BeforeEach
   void setUkDefaults() {
      dateFormat = Params.dateFormat;
      dateTimeFormat = Params.dateTimeFormat;
      dateInputFormat = Params.dateInputFormat;
      dateDBFormat = Params.dateDBFormat;
      dateTimeDBFormat = Params.dateTimeDBFormat;
      dateDelimiter = Params.dateDelimiter;
      timeDelimiter = Params.timeDelimiter;
      amountFormat = Params.amountFormat;
      // Format 0 shows day/month/year, so 5 March 2024 is 05/03/2024; DB format 5 gives quoted ISO
      // literals such as '2024-03-15'.
      Params.dateFormat = 0;
      Params.dateTimeFormat = 0;
      Params.dateInputFormat = 0;
      Params.dateDelimiter = '/';
      Params.timeDelimiter = ':';
      Params.dateDBFormat = 5;
      Params.dateTimeDBFormat = 5;
      // Dot for decimals and comma for thousands, so -1234.565 shows as -1,234.57.
      Params.amountFormat = new AmountFieldFormat("###,##0.00", '.', ',', '-', true, "", false, false);
   }

   @AfterEach
   void restore() {
      Params.dateFormat = dateFormat;
      Params.dateTimeFormat = dateTimeFormat;
      Params.dateInputFormat = dateInputFormat;
      Params.dateDBFormat = dateDBFormat;
      Params.dateTimeDBFormat = dateTimeDBFormat;
      Params.dateDelimiter = dateDelimiter;
      Params.timeDelimiter = timeDelimiter;
      Params.amountFormat = amountFormat;
   }

   private static Calendar date(int year, int month, int day, int hour, int minute, int second) {
      // Calendar months count from 0, so month is shifted down: date(2024, 3, 15, 0, 0, 0) is 15
      // March 2024.
      return new GregorianCalendar(year, month - 1, day, hour, minute, second);
   }

   @Test
   void typedDatesAreReadInTheInputOrder() throws ParseException {
      LightDateField field = new LightDateField();
      // Each of these forms is expected to read as 15 March 2024 with input format 0, day before
      // month.
      for (String typed : new String[] {"15/03/2024", "15/3/24", "15.03.2024", "15032024", "15 Mar 2024", "2024-03-15"}) {
         field.setDate(typed);
         assertEquals(date(2024, 3, 15, 0, 0, 0).getTime(), field.getDate().getTime(), typed);
      }
      // With input format 1 the same field reads 3/15/2024 as 15 March, yet still shows it in
      // display format 0.
      Params.dateInputFormat = 1; // MDY
      field.setDate("3/15/2024");
      assertEquals("15/03/2024", field.getText());

      // 31 February and trailing text are both refused with ParseException.
      assertThrows(ParseException.class, () -> field.setDate("31/02/2024"));
      assertThrows(ParseException.class, () -> field.setDate("15/03/2024 rubbish"));
      // Empty text clears the field, and the DB form of an empty date is the text null.
      field.setDate("");
      assertEquals("", field.getText());
      assertEquals("null", field.getDBDate());
   }

   @Test
   void datesAndTimesAreShownInTheDisplayFormat() throws ParseException {
      LightDateField field = new LightDateField();
      field.setDate(date(2024, 3, 5, 10, 0, 0));
      assertEquals("05/03/2024", field.getText());
      // Display format 3 with '-' puts the month first, 9 spells the month out, and 5 is
      // year-month-day.
      field.setDisplayFormat((byte)3, '-', (byte)5);
      assertEquals("03-05-2024", field.getText());
      field.setDisplayFormat((byte)9, ' ', (byte)5);
      assertEquals("5 March 2024", field.getText());
      assertEquals("March", field.getLongMonthName());
      field.setDisplayFormat((byte)5);
      assertEquals("2024-03-05", field.getText());

      LightDateTimeField time = new LightDateTimeField();
      time.setDateTime(date(2024, 3, 5, 14, 30, 5));
      assertEquals("05/03/2024 14:30:05", time.getText());
      // Date-time format 12 uses the 12-hour clock with AM/PM; with the date part hidden only the
      // time shows.
      time.setDisplayFormat((byte)12, '/', '.', (byte)5);
      assertEquals("05/03/2024 02.30.05 PM", time.getText());
      time.setShowDatePart(false);
      assertEquals("02.30.05 PM", time.getText());
      time.setShowDatePart(true);
      time.setDisplayFormat((byte)11);
      assertEquals("20240305 14:30:05", time.getText());

      // A date in the date format plus HH:mm:ss is read whatever the date-time format
      time.setDisplayFormat((byte)12, '/', ':', (byte)5);
      // The text becomes 05/03/2024 09:30:00 and is read as 9:30 in the morning although the
      // display format is the 12-hour one.
      time.setDateTime(field.getText() + " " + "09:30" + ":00");
      assertEquals(date(2024, 3, 5, 9, 30, 0).getTime(), time.getDateTime().getTime());
      // The 12-hour form with PM reads back as 14:30:05.
      time.setDateTime("05/03/2024 02:30:05 PM");
      assertEquals(date(2024, 3, 5, 14, 30, 5).getTime(), time.getDateTime().getTime());
   }

   @Test
   void transferFormatsReadWhatTheyWrite() throws ParseException {
      LightDateField field = new LightDateField();
      field.setDisplayFormat((byte)5);
      field.setDate("2024-03-15");
      assertEquals("2024-03-15", field.getText());
      LightDateTimeField time = new LightDateTimeField();
      time.setDisplayFormat((byte)11);
      time.setDateTime("20240315 23:59:01");
      assertEquals("20240315 23:59:01", time.getText());
      // The text NULL is accepted, and the DB form is then the text null.
      time.setDateTime("NULL");
      assertEquals("null", time.getDBDateTime());
   }

   @ParameterizedTest
   @CsvSource(delimiter = '|', quoteCharacter = '"', value = {
      "1 | #03/15/2024#  | #03/15/2024 14:30:05#",
      "3 | '20240315'    | '20240315 14:30:05'",
      "4 | '2024-03-15'  | '2024-03-15 14:30:05'",
      "5 | '2024-03-15'  | '2024-03-15 14:30:05'",
      "6 | '2024-03-15'  | '2024-03-15 14:30:05'"})
   void sqlLiteralsFollowTheDatabase(byte db, String dateLiteral, String dateTimeLiteral) throws ParseException {
      // Each row gives the literal expected for 15 March 2024 at 14:30:05: code 1 is #-delimited
      // month first, 3 is compact yyyyMMdd, 4 to 6 are quoted ISO; the insert and query forms are
      // expected to match.
      Params.dateDBFormat = db;
      Params.dateTimeDBFormat = db;
      LightDateField field = new LightDateField();
      field.setDate("15/03/2024");
      assertEquals(dateLiteral, field.getDBDate());
      assertEquals(dateLiteral, field.getDBQueryDate());
      LightDateTimeField time = new LightDateTimeField();
      time.setDateTime("15/03/2024 14:30:05");
      assertEquals(dateTimeLiteral, time.getDBDateTime());
      assertEquals(dateTimeLiteral, time.getDBQueryDateTime());
   }

   @Test
   void amountsAreRoundedAndFormatted() throws ParseException {
      LightAmountField amount = new LightAmountField();
      // 2.345f is expected to round to 2.35 at the format's two decimals.
      amount.setAmount(2.345f);
      assertEquals(2.35f, amount.getAmount());
      amount.setAmount(-1234.565);
      assertEquals("-1,234.57", amount.getText());
      amount.setAmount("1,234.5");
      assertEquals(1234.5f, amount.getAmount());
      assertEquals("1,234.50", amount.getText());

      // Decimal comma, thousands dot, a pound prefix and one decimal place; -1234.56 is then
      // expected to show as (£1.234,6).
      AmountFieldFormat european = new AmountFieldFormat("###,##0.0", ',', '.', '-', false, "£", true, true);
      amount.setAmountFormat(european);
      amount.setAmount(-1234.56f);
      assertEquals("(£1.234,6)", amount.getText());
      // Reading the bracketed text back gives the rounded -1234.6, not -1234.56.
      amount.setAmount(amount.getText());
      assertEquals(-1234.6f, amount.getAmount());

      // Text with letters is refused; empty text shows as empty and reads as 0.
      assertThrows(ParseException.class, () -> amount.setAmount("12x"));
      amount.setAmount("");
      assertEquals("", amount.getText());
      assertEquals(0f, amount.getAmount());
   }
}

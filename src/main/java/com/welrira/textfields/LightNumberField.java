/*
 * Holds a whole number as an Integer, with null meaning empty. getNumber reports empty as 0 while
 * getText reports it as "", so callers can tell empty from zero only by the text.
 */
package com.welrira.textfields;

import java.text.ParseException;

/** Non-visual whole-number holder and parser. */
public class LightNumberField {
   private Integer number;

   public LightNumberField() {
   }

   public void setNumber(int number) {
      this.number = Integer.valueOf(number);
   }

   /** Parses the text; "" clears the number. */
   public void setNumber(String text) throws ParseException {
      number = parse(text);
   }

   /** The number, 0 when empty. */
   public int getNumber() {
      return (number == null) ? 0 : number.intValue();
   }

   public String getText() {
      return (number == null) ? "" : number.toString();
   }

   private static Integer parse(String text) throws ParseException {
      if (text == null || text.trim().length() == 0) {
         return null;
      }
      String t = text.trim();
      if (t.startsWith("+")) {
         t = t.substring(1);
      }
      try {
         return Integer.valueOf(t);
      } catch (NumberFormatException e) {
         // Text outside the int range, such as "3000000000", or containing non-digits fails here,
         // always with error offset 0.
         throw new ParseException("Invalid number: " + text, 0);
      }
   }
}

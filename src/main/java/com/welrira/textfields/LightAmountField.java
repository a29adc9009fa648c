/*
 * Keeps an amount as an unrounded BigDecimal, with null meaning no amount, and rounds only on
 * output: getAmount, getText and isShownInRed each round with the current format. Values come in
 * as float or double through their decimal strings, or as text through parse, which reads back
 * what format writes. The format defaults to Params.amountFormat and can be swapped at any time;
 * the stored amount stays as it is, so the next getText shows it in the new format.
 */
package com.welrira.textfields;

import com.welrira.customworld.Params;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;

/**
 * Non-visual amount holder, formatter and parser. The amount is rounded half
 * up to the decimal places of the format pattern (Params.amountFormat by
 * default) and shown with its separators, currency symbol and minus sign.
 */
public class LightAmountField {
   private AmountFieldFormat amountFormat;
   private BigDecimal amount;

   public LightAmountField() {
      // Stores a reference to the Params object, so setters called on it also change this holder's
      // output.
      amountFormat = Params.amountFormat;
   }

   public void setAmountFormat(AmountFieldFormat amountFormat) {
      this.amountFormat = amountFormat;
   }

   public void setAmount(float amount) {
      // Float.toString gives the short decimal form, so 0.1f is stored as 0.1 rather than the long
      // binary expansion a direct float-to-BigDecimal conversion would give.
      this.amount = toDecimal(Float.toString(amount));
   }

   public void setAmount(double amount) {
      this.amount = toDecimal(Double.toString(amount));
   }

   /** Parses display or typed text; "" clears the amount. */
   public void setAmount(String text) throws ParseException {
      amount = parse(text, amountFormat);
   }

   /** The rounded amount, 0 when empty. */
   public float getAmount() {
      // floatValue returns the nearest float, so a rounded 0.10 comes back as a float close to
      // 0.1, not the exact decimal.
      return (amount == null) ? 0 : round(amount, amountFormat).floatValue();
   }

   public String getText() {
      return (amount == null) ? "" : format(amount, amountFormat);
   }

   /** True when the rounded amount is below zero and the format shows negatives in red. */
   boolean isShownInRed() {
      return amount != null && amountFormat.getShowNegativeInRed() && round(amount, amountFormat).signum() < 0;
   }

   private static BigDecimal toDecimal(String value) {
      try {
         return new BigDecimal(value);
      } catch (NumberFormatException e) {
         return null; // NaN or infinite: no amount
      }
   }

   private static DecimalFormat decimalFormat(AmountFieldFormat format) {
      // The pattern's ',' and '.' keep their grouping and decimal meaning, while these symbols set
      // the characters written: '.' for grouping and ',' for decimal give 1.234,56.
      DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
      symbols.setDecimalSeparator(format.getDecimalSeparator());
      symbols.setMonetaryDecimalSeparator(format.getDecimalSeparator());
      symbols.setGroupingSeparator(format.getGroupingSeparator());
      DecimalFormat decimalFormat = new DecimalFormat(format.getFormatPattern(), symbols);
      decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
      return decimalFormat;
   }

   private static BigDecimal round(BigDecimal value, AmountFieldFormat format) {
      // The scale comes from the pattern: "###,##0.00" gives 2, so 2.345 becomes 2.35 and -2.345
      // becomes -2.35 (HALF_UP rounds away from zero on a tie).
      return value.setScale(decimalFormat(format).getMaximumFractionDigits(), RoundingMode.HALF_UP);
   }

   private static String format(BigDecimal value, AmountFieldFormat format) {
      BigDecimal rounded = round(value, format);
      // The absolute value is formatted so the sign can be added below in the chosen style,
      // outside the currency symbol. For example, -1234.5 with "$" and brackets gives ($1,234.50).
      String text = decimalFormat(format).format(rounded.abs());
      if (format.getShowCurrencySymbol()) {
         text = format.getCurrencySymbol() + text;
      }
      // The sign is tested after rounding, so -0.004 at two places becomes 0.00 and shows no minus
      // or brackets.
      if (rounded.signum() < 0) {
         text = format.getShowMinusSign() ? format.getMinusSign() + text : "(" + text + ")";
      }
      return text;
   }

   /** Parses an amount in the format's or plain notation; null when empty. */
   private static BigDecimal parse(String text, AmountFieldFormat format) throws ParseException {
      if (text == null || text.trim().length() == 0) {
         return null;
      }
      String t = text.trim();
      boolean negative = false;
      // Brackets mark a negative amount, as format writes it when the minus sign is hidden.
      if (t.startsWith("(") && t.endsWith(")")) {
         negative = true;
         t = t.substring(1, t.length() - 1);
      }
      if (format.getCurrencySymbol().length() > 0) {
         // Removes the symbol wherever it appears, not only at the start.
         t = t.replace(format.getCurrencySymbol(), "");
      }
      StringBuilder digits = new StringBuilder();
      for (int i = 0; i < t.length(); i++) {
         char c = t.charAt(i);
         if (Character.isDigit(c)) {
            digits.append(c);
         } else if (c == format.getDecimalSeparator()) {
            // A second decimal separator also becomes '.', so the BigDecimal constructor below
            // fails and the text is rejected.
            digits.append('.');
         } else if (c == format.getGroupingSeparator() || Character.isWhitespace(c)) {
            continue;
         } else if ((c == format.getMinusSign() || c == '-') && !negative
                    && (digits.length() == 0 || i == t.length() - 1)) {
            // A minus is taken once, either before any digit or as the last character, so "-12"
            // and "12-" both parse. Inside brackets negative is already true, so "(-5)" is
            // rejected.
            negative = true;
         } else if (c == '+' && digits.length() == 0) {
            continue;
         } else {
            throw new ParseException("Invalid amount: " + text, i);
         }
      }
      try {
         BigDecimal value = new BigDecimal(digits.toString());
         return negative ? value.negate() : value;
      } catch (NumberFormatException e) {
         // Reached when no number is left, e.g. "$" or "-" alone (empty digits) or two decimal
         // separators. The error offset is then 0.
         throw new ParseException("Invalid amount: " + text, 0);
      }
   }
}

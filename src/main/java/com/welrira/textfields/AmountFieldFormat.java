/*
 * Holds the mutable format settings of one amount field. LightAmountField reads them through the
 * getters each time it formats, rounds or parses, so a setter call changes the next text produced
 * and leaves the stored amount as it is. The currency symbol is never null: both the constructor
 * and its setter turn null into an empty string, and the parser checks its length before stripping
 * it from typed text.
 */
package com.welrira.textfields;

/**
 * Format settings of an amount: a DecimalFormat-style pattern such as
 * "###,##0.00" (',' and '.' in the pattern mean grouping and decimal point),
 * the separators shown, the minus sign, the currency symbol and whether
 * negative amounts are shown in red. When the minus sign is not shown,
 * negative amounts are shown in brackets, e.g. (1,234.56).
 */
public class AmountFieldFormat {
   /**
    * The pattern decides the rounding scale: its maximum fraction digits, e.g. 2 for "###,##0.00",
    * set the places the amount is rounded to. The characters written for grouping and decimal
    * point come from the separator fields below, not from the pattern's ',' and '.'.
    */
   private String formatPattern;
   private char decimalSeparator;
   private char groupingSeparator;
   /**
    * Has no setter, so it stays as constructed. It is written only when showMinusSign is true, and
    * the parser accepts it as well as '-'.
    */
   private char minusSign;
   /**
    * When false, negatives are written in brackets instead, e.g. -5 as (5.00) with a two-place
    * pattern.
    */
   private boolean showMinusSign;
   private String currencySymbol;
   private boolean showCurrencySymbol;
   private boolean showNegativeInRed;

   public AmountFieldFormat(String formatPattern, char decimalSeparator, char groupingSeparator,
                            char minusSign, boolean showMinusSign, String currencySymbol,
                            boolean showCurrencySymbol, boolean showNegativeInRed) {
      this.formatPattern = formatPattern;
      this.decimalSeparator = decimalSeparator;
      this.groupingSeparator = groupingSeparator;
      this.minusSign = minusSign;
      this.showMinusSign = showMinusSign;
      // Turning null into "" lets format concatenate the symbol and parse test its length without
      // a null check.
      this.currencySymbol = (currencySymbol == null) ? "" : currencySymbol;
      this.showCurrencySymbol = showCurrencySymbol;
      this.showNegativeInRed = showNegativeInRed;
   }

   public void setFormatPattern(String formatPattern) {
      this.formatPattern = formatPattern;
   }

   public void setDecimalSeparator(char decimalSeparator) {
      this.decimalSeparator = decimalSeparator;
   }

   public void setGroupingSeparator(char groupingSeparator) {
      this.groupingSeparator = groupingSeparator;
   }

   public void setShowMinusSign(boolean showMinusSign) {
      this.showMinusSign = showMinusSign;
   }

   public void setCurrencySymbol(String currencySymbol) {
      this.currencySymbol = (currencySymbol == null) ? "" : currencySymbol;
   }

   public void setShowCurrencySymbol(boolean showCurrencySymbol) {
      this.showCurrencySymbol = showCurrencySymbol;
   }

   public void setShowNegativeInRed(boolean showNegativeInRed) {
      this.showNegativeInRed = showNegativeInRed;
   }

   public String getFormatPattern() {
      return formatPattern;
   }

   public char getDecimalSeparator() {
      return decimalSeparator;
   }

   public char getGroupingSeparator() {
      return groupingSeparator;
   }

   public char getMinusSign() {
      return minusSign;
   }

   public boolean getShowMinusSign() {
      return showMinusSign;
   }

   public String getCurrencySymbol() {
      return currencySymbol;
   }

   public boolean getShowCurrencySymbol() {
      return showCurrencySymbol;
   }

   public boolean getShowNegativeInRed() {
      return showNegativeInRed;
   }
}

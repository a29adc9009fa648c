package com.welrira.textfields;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.ParseException;

import javax.swing.JTextField;

/**
 * An editable amount. The text is rounded and formatted with the amount
 * format (Params.amountFormat by default) when it is set and when the field
 * loses the focus; negative amounts may be shown in red.
 */
public class AmountField extends JTextField {
   private LightAmountField amount = new LightAmountField();
   private boolean validateField = true;
   private Color normalForeground;

   public AmountField() {
      super();
      init();
   }

   public AmountField(int columns) {
      super(columns);
      init();
   }

   private void init() {
      setHorizontalAlignment(JTextField.RIGHT);
      addFocusListener(new FocusAdapter() {
         public void focusLost(FocusEvent e) {
            if (validateField && !e.isTemporary()) {
               try {
                  amount.setAmount(getText());
                  showAmount();
               } catch (ParseException ex) {
                  Toolkit.getDefaultToolkit().beep();
               }
            }
         }
      });
   }

   public void setAmountFormat(AmountFieldFormat amountFormat) {
      readText();
      amount.setAmountFormat(amountFormat);
      if (getText().length() > 0) {
         showAmount();
      }
   }

   /** With false, the text is not checked and reformatted when the field loses the focus. */
   public void setValidateField(boolean validateField) {
      this.validateField = validateField;
   }

   public void setAmount(float value) {
      amount.setAmount(value);
      showAmount();
   }

   public void setAmount(double value) {
      amount.setAmount(value);
      showAmount();
   }

   /** Parses display or typed text; "" clears the field. */
   public void setAmount(String text) throws ParseException {
      amount.setAmount(text);
      showAmount();
   }

   /** The rounded amount shown, 0 when empty (the last valid amount while the text is invalid). */
   public float getAmount() {
      readText();
      return amount.getAmount();
   }

   private void readText() {
      if (!getText().equals(amount.getText())) {
         try {
            amount.setAmount(getText());
         } catch (ParseException e) {
            // keep the last valid amount
         }
      }
   }

   private void showAmount() {
      setText(amount.getText());
      if (normalForeground == null) {
         normalForeground = getForeground();
      }
      setForeground(amount.isShownInRed() ? Color.red : normalForeground);
   }
}

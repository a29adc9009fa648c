package com.welrira.textfields;

import javax.swing.JTextField;

/** The project's single-line text field. */
public class TextField extends JTextField {

   public TextField() {
      super();
   }

   public TextField(int columns) {
      super(columns);
   }
}

package com.welrira.textfields;

import javax.swing.JTextArea;

/** The project's multi-line text area. */
public class TextArea extends JTextArea {

   public TextArea() {
      super();
   }

   public TextArea(int rows, int columns) {
      super(rows, columns);
   }
}

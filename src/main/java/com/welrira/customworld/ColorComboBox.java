/*
 * Shows Color objects from a caller-supplied Vector as colored swatches, both in the drop-down
 * list and in the closed, editable box. The renderer paints each list cell with its color, and the
 * editor panel takes the current item as its background. An action listener stores the chosen
 * color. getColor reads the Vector at the selected index, so the Vector and the model must keep
 * the same elements in the same order.
 */
package com.welrira.customworld;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

public class ColorComboBox extends JComboBox {
  private Vector colors;
  private Color selectedColor;
  private DefaultComboBoxModel model;

  public ColorComboBox (Vector colors) {
    super(colors);
    this.colors = colors;
    // The model from the super call is replaced by a new model built from the stored Vector.
    model = new DefaultComboBoxModel(this.colors);
    setModel(model);
    // In editable mode the closed box shows the editor panel below.
    setEditable(true);
    // rendering the JComboBox
    ColorComboBoxRenderer renderer = new ColorComboBoxRenderer();
    renderer.setPreferredSize(new Dimension(50,20));
    setRenderer(renderer);
    // creating the custom editor for the JComboBox
    ColorComboBoxEditor editor = new ColorComboBoxEditor();
    setEditor(editor);
    addActionListener (
      new ActionListener () {
        public void actionPerformed (ActionEvent ae) {
          setColor();
        }
      }
    );
  }

  public void setColors(Vector colors) {
    this.colors = colors;
    model = new DefaultComboBoxModel(this.colors);
    setModel(model);
  }

  public Color getColor () {
    // With no selection the index is -1, and elementAt throws an exception.
    return ((Color)colors.elementAt(this.getSelectedIndex()));
  }

  private void setColor () {
    // An index of -1 means nothing is selected, so the previous selectedColor is kept.
    if (getSelectedIndex() >= 0)
      selectedColor = (Color)colors.elementAt(this.getSelectedIndex());
  }

  class ColorComboBoxRenderer extends JLabel implements ListCellRenderer {
    public ColorComboBoxRenderer() {
      super();
      setOpaque(true);
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      // Every item must be a Color, or this cast throws ClassCastException.
      setBackground((Color)value);
      if (isSelected) {
        setBorder(BorderFactory.createMatteBorder(2,2,2,2,list.getSelectionBackground()));
      }
      else {
        setBorder(BorderFactory.createMatteBorder(2,2,2,2,list.getBackground()));
      }
      return this;
    }
  }

  class ColorComboBoxEditor extends JPanel implements ComboBoxEditor {
    ColorComboBoxEditor() {
      super();
      setBorder(BorderFactory.createMatteBorder(2,2,2,2,Color.white));
    }

    public Component getEditorComponent() {
      return this;
    }

    public void setItem (Object item) {
      setBackground((Color)item);
    }

    public Object getItem() {
      return getBackground();
    }

    /**
     * The editor has no text or actions of its own, so these methods do nothing.
     */
    public void selectAll() {}
    public void addActionListener(ActionListener l) {}
    public void removeActionListener(ActionListener l) {}
  }
}

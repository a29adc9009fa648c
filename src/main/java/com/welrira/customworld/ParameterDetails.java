/*
 * Provides a Swing screen for editing how amounts, dates and date-times are shown, stored as the
 * single row with ID 1 in tblSystemParameters. The constructor builds the controls and fills two
 * lists with the current date rendered in each numbered format. It also wires listeners so that
 * changing a delimiter or an amount option rebuilds those previews. find loads the row into the
 * controls, falling back to clear, which copies the values held in Params. save inserts or updates
 * the row and then pushes the same settings into Params, while modified re-reads the row to report
 * unsaved edits. The selectedDateFormat and selectedDateTimeFormat fields carry the chosen list
 * positions across each rebuild of the list contents.
 */
package com.welrira.customworld;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.AmountFieldFormat;
import com.welrira.textfields.DateField;
import com.welrira.textfields.DateTimeField;
import com.welrira.textfields.FormattedTextField;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Of the screen-interface calls, init, find, clear, save and modified do work; add, delete and
 * clearFilter have empty bodies.
 */
class ParameterDetails extends JPanel implements ApplicationScreenInterface {
   // Delimiter options
   private String[] dateInputFormats = {"DMY", "MDY"};
   /**
    * Only the first character of any selected delimiter is ever used, through charAt(0). find
    * restores these combos with setSelectedItem, which on a non-editable JComboBox ignores a value
    * not found in the list.
    */
   private String[] dateDelimiters = {" ", "-", "/", "."};
   private String[] timeDelimiters = {" ", ":", "."};
   private String[] amountGroupDelimiters = {",", "."};
   private String[] amountDecimalDelimiters = {".", ","};
   
   // Date formatting
   private JComboBox dateInputFormat = new JComboBox(dateInputFormats);
   private JComboBox dateDelimiter = new JComboBox(dateDelimiters);
   private JComboBox timeDelimiter = new JComboBox(timeDelimiters);
   /**
    * Each list's selected index is the format code that save writes, because setupDateFormat and
    * setupDateTimeFormat build entry i from display format i.
    */
   private JList dateFormat = new JList();
   private JList dateTimeFormat = new JList();
   private JScrollPane dateFormatPane = new JScrollPane(dateFormat);
   private JScrollPane dateTimeFormatPane = new JScrollPane(dateTimeFormat);

   // Amount formatting
   private JComboBox amountGroupDelimiter = new JComboBox(amountGroupDelimiters);
   private JComboBox amountDecimalDelimiter = new JComboBox(amountDecimalDelimiters);
   /**
    * Index 0 of this combo is treated as no symbol by setupAmounts and save; any higher index is
    * shown as the currency symbol.
    */
   private JComboBox amountCurrencySymbol = new JComboBox(Params.amountCurrencySymbols);
   private FormattedTextField currencyCode = new FormattedTextField(4);
   /**
    * Starts checked, matching clear, which forces it on, and the no-row branch of modified, which
    * assumes 'T'.
    */
   private JCheckBox showGroupDelimiter = new JCheckBox("Use thousands separator", true);
   private JCheckBox showNegativeInRed = new JCheckBox("Show negative amounts in red");
   /**
    * Read-only previews created in setupFields; setupAmounts reformats them to show 1234.56 and
    * -1234.56 under the current options.
    */
   private AmountField positiveAmount;
   private AmountField negativeAmount;
   private Integer value = new Integer(2);
   private Integer min = new Integer(0);
   private Integer max = new Integer(10);
   private Integer step = new Integer(1);
   /**
    * The spinner starts at 2 and allows 0 to 10 in steps of 1; the same 2 is the default in clear
    * and in modified when no row exists.
    */
   private SpinnerNumberModel decimalPlacesModel = new SpinnerNumberModel(value, min, max, step);
   private JSpinner decimalPlaces = new JSpinner(decimalPlacesModel);

   // Selected date and date-time formats
   private int selectedDateFormat = 0;
   private int selectedDateTimeFormat = 0;

   // data objects
   private ResultSet resultSet = null;

   /**
    * setupFields must run before setupPanel, because the panel builders add positiveAmount and
    * negativeAmount, which are only created in setupFields; adding a null component would throw.
    */
   ParameterDetails() {
      setupFields();

      JPanel parameterPanel = setupPanel();

      Box workBox = Box.createVerticalBox();

      // The vertical strut holds the parameter panel 60 pixels below the top, while the centred
      // FlowLayout keeps it horizontally centred.
      workBox.add(Box.createVerticalStrut(60));
      workBox.add(parameterPanel);

      setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      add(workBox);
   }

   /** Creates and formats each of the component fields. */
   private void setupFields() {
      // Amount fields
      positiveAmount = new AmountField(10);
      negativeAmount = new AmountField(10);

      // Format lists
      dateFormatPane.setBorder(new TitledBorder("Date format"));
      dateTimeFormatPane.setBorder(new TitledBorder("Date-time format"));

      // Single selection keeps getSelectedIndex equal to the one format that save stores.
      dateFormat.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      dateTimeFormat.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

      dateFormat.setVisibleRowCount(10);
      dateTimeFormat.setVisibleRowCount(10);

      // Field widths
      dateInputFormat.setPreferredSize(new Dimension(55, 20));
      dateDelimiter.setPreferredSize(new Dimension(35, 20));
      timeDelimiter.setPreferredSize(new Dimension(35, 20));
      amountGroupDelimiter.setPreferredSize(new Dimension(35, 20));
      amountDecimalDelimiter.setPreferredSize(new Dimension(35, 20));
      amountCurrencySymbol.setPreferredSize(new Dimension(35, 20));

      // Field attributes
      dateInputFormat.setEditable(false);
      dateDelimiter.setEditable(false);
      timeDelimiter.setEditable(false);
      amountGroupDelimiter.setEditable(false);
      amountDecimalDelimiter.setEditable(false);
      amountCurrencySymbol.setEditable(false);

      // Background colours
      dateInputFormat.setBackground(Color.white);
      dateDelimiter.setBackground(Color.white);
      timeDelimiter.setBackground(Color.white);
      amountGroupDelimiter.setBackground(Color.white);
      amountDecimalDelimiter.setBackground(Color.white);
      amountCurrencySymbol.setBackground(Color.white);

      // Font weights
      dateInputFormat.setFont(dateInputFormat.getFont().deriveFont(Font.PLAIN));
      dateDelimiter.setFont(dateDelimiter.getFont().deriveFont(Font.PLAIN));
      timeDelimiter.setFont(timeDelimiter.getFont().deriveFont(Font.PLAIN));
      amountGroupDelimiter.setFont(amountGroupDelimiter.getFont().deriveFont(Font.PLAIN));
      amountDecimalDelimiter.setFont(amountDecimalDelimiter.getFont().deriveFont(Font.PLAIN));
      amountCurrencySymbol.setFont(amountCurrencySymbol.getFont().deriveFont(Font.PLAIN));

      currencyCode.setFormatStyle((byte) 0);

      // Set the selected date and date-time formats
      selectedDateFormat = Params.dateFormat;
      // These start-up positions from Params must be set before the two rebuild calls below, which
      // select them after filling the lists.
      selectedDateTimeFormat = Params.dateTimeFormat;

      // Set properties
      showGroupDelimiter.setForeground(Params.labelColour);
      showNegativeInRed.setForeground(Params.labelColour);
      // The preview fields only display generated output from setupAmounts, so the user cannot
      // type into them.
      positiveAmount.setEditable(false);
      negativeAmount.setEditable(false);

      // Generate the date and time formats
      setupDateFormat();
      setupDateTimeFormat();

      // Generate the currency formats
      setupAmounts();


      // Setup event handlers
      dateDelimiter.addActionListener(
         new ActionListener() {
            // The date delimiter feeds both lists, because each date-time entry also contains a
            // date part.
            public void actionPerformed(ActionEvent ae) {
               setupDateFormat();
               setupDateTimeFormat();
            }
         }
      );

      // The time delimiter appears only in date-time entries, so only that list is rebuilt.
      timeDelimiter.addActionListener(
         new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
               setupDateTimeFormat();
            }
         }
      );

      dateFormat.addListSelectionListener(
         new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent lse) {
               // setListData clears the selection and fires this listener with index -1; the guard
               // keeps that from overwriting the remembered position.
               if(dateFormat.getSelectedIndex() >= 0) {
                  selectedDateFormat = dateFormat.getSelectedIndex();
               }
            }
         }
      );

      dateTimeFormat.addListSelectionListener(
         new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent lse) {
               if(dateTimeFormat.getSelectedIndex() >= 0) {
                  selectedDateTimeFormat = dateTimeFormat.getSelectedIndex();
               }
            }
         }
      );

      // Every amount control except the currency code triggers setupAmounts, which rebuilds the
      // preview format from scratch.
      amountGroupDelimiter.addActionListener(
         new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
               setupAmounts();
            }
         }
      );

      amountDecimalDelimiter.addActionListener(
         new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
               setupAmounts();
            }
         }
      );

      showGroupDelimiter.addActionListener(
         new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
               setupAmounts();
            }
         }
      );

      showNegativeInRed.addActionListener(
         new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
               setupAmounts();
            }
         }
      );

      amountCurrencySymbol.addActionListener(
         new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
               setupAmounts();
            }
         }
      );

      // JSpinner reports value changes through ChangeListener rather than ActionListener.
      decimalPlaces.addChangeListener(
         new ChangeListener() {
            public void stateChanged(ChangeEvent ce) {
               setupAmounts();
            }
         }
      );

   }

   /** Method to create each of the panels. */
   private JPanel setupPanel() {
      // Both sub-panels use default RELATIVE grid positions, so they sit side by side in one row,
      // anchored top-left with 20-pixel left and bottom insets.
      JPanel dateTimePanel = setupDateTimePanel();
      dateTimePanel.setBorder(new TitledBorder(new BevelBorder(BevelBorder.RAISED), "Date & Time Format"));

      JPanel amountPanel = setupAmountPanel();
      amountPanel.setBorder(new TitledBorder(new BevelBorder(BevelBorder.RAISED), "Amount Format"));

      // Create the parameter panel and add the two panels to it
      JPanel parameterPanel = new JPanel();
      GridBagLayout parameterLayout = new GridBagLayout();
      GridBagConstraints parameterConstraints = new GridBagConstraints();

      parameterPanel.setLayout(parameterLayout);

      // Date-time panel
      parameterConstraints.anchor = GridBagConstraints.NORTHWEST;
      parameterConstraints.insets = new Insets(0, 20, 20, 0);
	  // The one constraints object can be reused for the second panel because
	  // GridBagLayout.setConstraints stores a copy.
	  parameterLayout.setConstraints(dateTimePanel, parameterConstraints);
	  parameterPanel.add(dateTimePanel);

		// Amount panel
		parameterConstraints.anchor = GridBagConstraints.NORTHWEST;
		parameterConstraints.insets = new Insets(0, 20, 20, 0);
		parameterLayout.setConstraints(amountPanel, parameterConstraints);
		parameterPanel.add(amountPanel);

		return parameterPanel;
   }

   /** Method to setup up the date-time panel. */
   private JPanel setupDateTimePanel() {
      // Date-time panel
      JPanel delimiterPanel = new JPanel();
      // The FlowLayout has zero gaps, so the leading spaces in the labels provide the spacing
      // between the three combos.
      delimiterPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      delimiterPanel.add(new JLabel("Date input format: "));
      delimiterPanel.add(dateInputFormat);
      delimiterPanel.add(new JLabel("     Date delimiter: "));
      delimiterPanel.add(dateDelimiter);
      delimiterPanel.add(new JLabel("     Time delimiter: "));
      delimiterPanel.add(timeDelimiter);

      JPanel formatPanel = new JPanel();
      // Zero rows and two columns place the two list panes side by side with a 5-pixel gap, adding
      // rows only if more panes are added.
      formatPanel.setLayout(new GridLayout(0, 2, 5, 0));
      formatPanel.add(dateFormatPane);
      formatPanel.add(dateTimeFormatPane);

      JPanel dateTimePanel = new JPanel();
      Box workBox = Box.createVerticalBox();

      Box delimiterBox = Box.createHorizontalBox();
      Box formatBox = Box.createHorizontalBox();

      delimiterBox.add(delimiterPanel);
      formatBox.add(formatPanel);

      // Stacks the delimiter row, a 16-pixel gap and the two format lists vertically.
      workBox.add(delimiterPanel);
      workBox.add(Box.createVerticalStrut(16));
      workBox.add(formatPanel);

      dateTimePanel.add(workBox);

      return dateTimePanel;
   }

   /** Method to setup up the amount panel. */
   private JPanel setupAmountPanel() {
      // Amount panel
      JPanel amountLabelPanel = new JPanel();
      // Both columns use eight grid rows so that their rows line up. This column holds five
      // labels, two checkboxes and one blank label; the field column holds five control panels and
      // three blank labels. As a result, the checkboxes face empty cells.
      amountLabelPanel.setLayout(new GridLayout(8, 0, 0, 0));
      amountLabelPanel.add(new JLabel("Thousands separator: "));
      amountLabelPanel.add(new JLabel("Decimal separator: "));
      amountLabelPanel.add(new JLabel("Currency symbol: "));
      amountLabelPanel.add(new JLabel("Currency code: "));
      amountLabelPanel.add(new JLabel("Decimal places: "));
      amountLabelPanel.add(showGroupDelimiter);
      amountLabelPanel.add(showNegativeInRed);
      amountLabelPanel.add(new JLabel());

      JPanel amountFieldPanel = new JPanel();
      amountFieldPanel.setLayout(new GridLayout(8, 0, 0, 5));

      JPanel groupPanel = new JPanel();
      groupPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      groupPanel.add(amountGroupDelimiter);
      amountFieldPanel.add(groupPanel);

      JPanel decimalPanel = new JPanel();
      decimalPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      decimalPanel.add(amountDecimalDelimiter);
      amountFieldPanel.add(decimalPanel);

		JPanel currencyPanel = new JPanel();
		currencyPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		currencyPanel.add(amountCurrencySymbol);
		amountFieldPanel.add(currencyPanel);

      JPanel currencyCodePanel = new JPanel();
		currencyCodePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      currencyCodePanel.add(currencyCode);
      amountFieldPanel.add(currencyCodePanel);

      JPanel decimalPlacesPanel = new JPanel();
      decimalPlacesPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      decimalPlacesPanel.add(decimalPlaces);
      amountFieldPanel.add(decimalPlacesPanel);

      amountFieldPanel.add(new JLabel());
      amountFieldPanel.add(new JLabel());
      amountFieldPanel.add(new JLabel());

      JPanel amountDetailPanel = new JPanel();
      // Places the label column and the field column side by side, 10 pixels apart.
      amountDetailPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));
      amountDetailPanel.add(amountLabelPanel);
      amountDetailPanel.add(amountFieldPanel);

      Box amountBox = Box.createVerticalBox();
      Box detailBox = Box.createHorizontalBox();
      Box positiveExampleBox = Box.createHorizontalBox();
      Box negativeExampleBox = Box.createHorizontalBox();

      detailBox.add(amountDetailPanel);

      positiveExampleBox.add(Box.createHorizontalStrut(10));
      positiveExampleBox.add(new JLabel("Positive amount: "));
      positiveExampleBox.add(Box.createHorizontalStrut(7));
      positiveExampleBox.add(positiveAmount);
      positiveExampleBox.add(Box.createHorizontalStrut(10));

      negativeExampleBox.add(Box.createHorizontalStrut(10));
      negativeExampleBox.add(new JLabel("Negative amount: "));
      negativeExampleBox.add(Box.createHorizontalStrut(2));
      negativeExampleBox.add(negativeAmount);
      negativeExampleBox.add(Box.createHorizontalStrut(10));

      amountBox.add(detailBox);
      amountBox.add(positiveExampleBox);
      amountBox.add(Box.createVerticalStrut(5));
      amountBox.add(negativeExampleBox);
      amountBox.add(Box.createVerticalStrut(5));

      JPanel amountPanel = new JPanel();
      amountPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      amountPanel.add(amountBox);

      return amountPanel;
   }

   /** Method to generate the list of date formats based on the specified
    * delimiter.
    */
   private void setupDateFormat() {
      // Display format codes 0 to 11 are each rendered with the current date and the selected date
      // delimiter, so list index i is format code i. If setDate throws, the exception is ignored
      // and the field's existing text is used. Afterwards, JList.setSelectedIndex ignores an index
      // beyond the last entry.
      String[] formats = new String[12];
      DateField date = new DateField();

      for(byte i = 0; i < 12; i++) {
         date.setDisplayFormat(i, ((String)dateDelimiter.getSelectedItem()).charAt(0));

         try {
            date.setDate(Params.getCurrentDate());
         } catch(Exception ignored) { }

         formats[i] = date.getText();
      }

      dateFormat.setListData(formats);
      dateFormat.setSelectedIndex(selectedDateFormat);
      dateFormat.ensureIndexIsVisible(selectedDateFormat);
   }

   /** Method to generate the list of date-time formats based on the specified
    * delimiters.
    */
   private void setupDateTimeFormat() {
      // Builds the same kind of list for date-time codes 0 to 23, using both the date and time
      // delimiters and the current time.
      String[] formats = new String[24];
      DateTimeField dateTime = new DateTimeField();

      for(byte i = 0; i < 24; i++) {
         dateTime.setDisplayFormat(i,
            ((String)dateDelimiter.getSelectedItem()).charAt(0),
            ((String)timeDelimiter.getSelectedItem()).charAt(0));

         try {
            dateTime.setDateTime(Params.getCurrentTime());
         } catch(Exception ignored) { }

         formats[i] = dateTime.getText();
      }

      dateTimeFormat.setListData(formats);
      dateTimeFormat.setSelectedIndex(selectedDateTimeFormat);
      dateTimeFormat.ensureIndexIsVisible(selectedDateTimeFormat);
   }

   /** Method to generate the amount formats based on the format specifications. */
   private void setupAmounts() {
      // The default mask for the example amounts
      AmountFieldFormat amountFormat = new AmountFieldFormat("###,##0.00",
         '.', ',', '-', true, "", false, false);
      String formatPattern = "";
      // The spinner holds an Integer, so its value is unboxed here to drive the number of zeros
      // after the decimal point.
      int numDecimals = ((Integer)decimalPlaces.getValue()).intValue();

      // Generate the default mask
      amountFormat.setGroupingSeparator(((String)amountGroupDelimiter.getSelectedItem()).charAt(0));
      amountFormat.setDecimalSeparator(((String)amountDecimalDelimiter.getSelectedItem()).charAt(0));

      // With the separator, the pattern is ###,##0; without it, #####0. A point and one zero per
      // decimal place are then appended, so 3 places with the separator give ###,##0.000, and 0
      // places add no point at all.
      if(showGroupDelimiter.isSelected()) {
         formatPattern = "###,##0";
      } else {
         formatPattern = "#####0";
      }

      if(numDecimals > 0) {
         formatPattern += ".";

         for (int i = 0; i < numDecimals; i++) {
            formatPattern += "0";
         }
      }

      amountFormat.setFormatPattern(formatPattern);

      // Set whether to show negatives in red
      if(showNegativeInRed.isSelected()) {
         amountFormat.setShowNegativeInRed(true);
         amountFormat.setShowMinusSign(false);
      } else {
         amountFormat.setShowNegativeInRed(false);
         amountFormat.setShowMinusSign(true);
      }

      // Set the currency symbol
      if(amountCurrencySymbol.getSelectedIndex() > 0) {
         amountFormat.setCurrencySymbol((String)amountCurrencySymbol.getSelectedItem());
         amountFormat.setShowCurrencySymbol(true);
      } else {
         amountFormat.setShowCurrencySymbol(false);
      }

      // A new format object is built on each call, so no option from an earlier call carries over;
      // both previews are given that same object.
      positiveAmount.setAmountFormat(amountFormat);
      negativeAmount.setAmountFormat(amountFormat);

      positiveAmount.setAmount(1234.56);
      negativeAmount.setAmount(-1234.56);
   }

   // Application screen interface methods
   public void init() {
      // init loads the stored settings through find, which falls back to clear when no row exists.
      find();
   }

   public void clearFilter() { }

   /**
    * Resets from the values held in Params, not from the database. The thousands separator is
    * forced on, the decimal places to 2 and the currency code to blank.
    */
   public void clear() {
      amountGroupDelimiter.setSelectedItem("" + Params.amountFormat.getGroupingSeparator());
      amountDecimalDelimiter.setSelectedItem("" + Params.amountFormat.getDecimalSeparator());
      showGroupDelimiter.setSelected(true);
      showNegativeInRed.setSelected(Params.amountFormat.getShowNegativeInRed());
      amountCurrencySymbol.setSelectedItem("" + Params.amountFormat.getCurrencySymbol());
      currencyCode.setText("");
      decimalPlaces.setValue(new Integer(2));

      dateInputFormat.setSelectedIndex(Params.dateInputFormat);
      // setSelectedItem always fires the combo's action event, so these two calls rebuild the
      // format lists, which reselect the old remembered positions.
      dateDelimiter.setSelectedItem("" + Params.dateDelimiter);
      timeDelimiter.setSelectedItem("" + Params.timeDelimiter);

      selectedDateFormat = Params.dateFormat;
      selectedDateTimeFormat = Params.dateTimeFormat;

      // The lists were already rebuilt by the delimiter listeners above. The new positions are
      // therefore applied here explicitly, after selectedDateFormat and selectedDateTimeFormat
      // were updated.
      dateFormat.setSelectedIndex(selectedDateFormat);
      dateFormat.ensureIndexIsVisible(selectedDateFormat);
      dateTimeFormat.setSelectedIndex(selectedDateTimeFormat);
      dateTimeFormat.ensureIndexIsVisible(selectedDateTimeFormat);
   }

   public void find() {
      // Columns are read by position 1 to 12 below, so this select order must match those getters
      // and the column lists in save.
      String query = " select GroupDelimiter," +
                     "\t DecimalDelimiter," +
                     "\t ShowGroupDelimiter," +
                     "\t ShowNegativeInRed," +
                     "\t CurrencySymbol," +
                     "\t CurrencyCode," +
                     "\t DecimalPlaces," +
                     "\t DateInputFormat," +
                     "\t DateDelimiter," +
                     "\t TimeDelimiter," +
                     "\t DateFormat," +
                     "\t DateTimeFormat" +
                     " from   tblSystemParameters" +
                     " where  ID = 1";

      try {
         resultSet = DatabaseManager.executeQuery("db_statement", query);

         // A missing row is not an error; the controls are reset from Params through clear.
         if(resultSet.next()) {
            String groupDelimiter = resultSet.getString(1);
            String decimalDelimiter = resultSet.getString(2);
            String showGroupDelimiter = resultSet.getString(3);
            String showNegativeInRed = resultSet.getString(4);
            String currencySymbol = resultSet.getString(5);
            String currencyCode = resultSet.getString(6);
            // JDBC getInt returns 0 for SQL NULL, so a NULL column yields 0 decimals or format
            // index 0.
            int decimals = resultSet.getInt(7);
            int dateInputFormat = resultSet.getInt(8);
            String dateDelimiter = resultSet.getString(9);
            String timeDelimiter = resultSet.getString(10);
            int dateFormat = resultSet.getInt(11);
            int dateTimeFormat = resultSet.getInt(12);

            amountGroupDelimiter.setSelectedItem(groupDelimiter);
            amountDecimalDelimiter.setSelectedItem(decimalDelimiter);
            // Flags are stored as "T" or "F"; NULL or any other value leaves the checkbox
            // unchecked.
            if(showGroupDelimiter != null && showGroupDelimiter.equals("T")) {
               this.showGroupDelimiter.setSelected(true);
            } else {
               this.showGroupDelimiter.setSelected(false);
            }
            if(showNegativeInRed != null && showNegativeInRed.equals("T")) {
               this.showNegativeInRed.setSelected(true);
            } else {
               this.showNegativeInRed.setSelected(false);
            }
            amountCurrencySymbol.setSelectedItem(currencySymbol);
            this.currencyCode.setText(currencyCode);
            // Each amount setter here fires its listener, so the previews are rebuilt several
            // times while loading.
            decimalPlaces.setValue(new Integer(decimals));

            // JComboBox.setSelectedIndex throws for an index outside the two input formats, which
            // lands in the catch below and shows the error dialog.
            this.dateInputFormat.setSelectedIndex(dateInputFormat);
            // The delimiters are set before the list indexes because their listeners rebuild the
            // lists. The setSelectedIndex calls that follow then fire the list listeners, which
            // store the loaded positions for later rebuilds.
            this.dateDelimiter.setSelectedItem(dateDelimiter);
            this.timeDelimiter.setSelectedItem(timeDelimiter);
            this.dateFormat.setSelectedIndex(dateFormat);
            this.dateTimeFormat.setSelectedIndex(dateTimeFormat);
         } else {
            // No record found, set default parameters
            clear();
         }

         resultSet.close();
      } catch(Exception ex) {
         // Any failure in querying or applying the row shows a dialog with the exception text;
         // controls already set keep their new values.
         JOptionPane
            .showMessageDialog(Params.frame,
               "Could not read the System configuration details\n" + ex.getMessage(),
               "Error", JOptionPane.ERROR_MESSAGE);
      }
   }

   public void add() { }

   public void delete() throws Exception { }

   public void save() throws Exception {
      // Each delimiter becomes a single-character SQL string literal, so a comma separator is
      // written as ','.
      String groupDelimiter = "'" + ((String)amountGroupDelimiter.getSelectedItem()).charAt(0) + "'";
      String decimalDelimiter = "'" + ((String)amountDecimalDelimiter.getSelectedItem()).charAt(0) + "'";
      String showGroupDelimiter = "'F'";
      if(this.showGroupDelimiter.isSelected()) {
         showGroupDelimiter = "'T'";
      }
      String showNegativeInRed = "'F'";
      if(this.showNegativeInRed.isSelected()) {
         showNegativeInRed = "'T'";
      }
      // A blank code stays a Java null, and string concatenation turns it into the bare word null,
      // so the column receives SQL NULL rather than an empty string.
      String currencyCode = null;
      if(!this.currencyCode.getText().equals("")) {
         // Quotes are doubled so the text stays a literal in the statement
         currencyCode = "'" + this.currencyCode.getText().replace("'", "''") + "'";
      }
      int decimalPlaces = ((Integer)this.decimalPlaces.getValue()).intValue();
      String dateDelimiter = "'" + ((String)this.dateDelimiter.getSelectedItem()).charAt(0) + "'";
      String timeDelimiter = "'" + ((String)this.timeDelimiter.getSelectedItem()).charAt(0) + "'";

      boolean insert = true;
      // Only the existence of row 1 matters here, so the select returns a constant and the
      // statement becomes an insert when no row is found.
      String select = "select 0 from tblSystemParameters where ID = 1";

      try {
         resultSet = DatabaseManager.executeQuery("db_statement", select);

         if(resultSet.next()) {
            insert = false;
         }

         resultSet.close();
      } catch(Exception ex) {
         throw ex;
      }

      String saveStatement = "";

      // The insert supplies ID 1 explicitly so that find, modified and later updates address the
      // same row. The combo and list settings are written as their selected indexes.
      if(insert) {
         saveStatement = " insert into tblSystemParameters" +
                         "\t(ID," +
                         "\t GroupDelimiter," +
                         "\t DecimalDelimiter," +
                         "\t ShowGroupDelimiter," +
                         "\t ShowNegativeInRed," +
                         "\t CurrencySymbol," +
                         "\t CurrencyCode," +
                         "\t DecimalPlaces," +
                         "\t DateInputFormat," +
                         "\t DateDelimiter," +
                         "\t TimeDelimiter," +
                         "\t DateFormat," +
                         "\t DateTimeFormat)" +
                         " values(1," +
                         groupDelimiter + "," +
                         decimalDelimiter + "," +
                         showGroupDelimiter + "," +
                         showNegativeInRed + "," +
                         "'" + (String)amountCurrencySymbol.getSelectedItem() + "'," +
                         currencyCode + "," +
                         decimalPlaces + "," +
                         dateInputFormat.getSelectedIndex() + "," +
                         dateDelimiter + "," +
                         timeDelimiter + "," +
                         dateFormat.getSelectedIndex() + "," +
                         dateTimeFormat.getSelectedIndex() + ")";
      } else {
         saveStatement = " update tblSystemParameters set" +
                         "    GroupDelimiter = " + groupDelimiter + "," +
                         "\t     DecimalDelimiter = " + decimalDelimiter + "," +
                         "\t     ShowGroupDelimiter = " + showGroupDelimiter + "," +
                         "\t     ShowNegativeInRed = " + showNegativeInRed + "," +
                         "\t     CurrencySymbol = '" + (String)amountCurrencySymbol.getSelectedItem() + "'," +
                         "\t     CurrencyCode = " + currencyCode + "," +
                         "\t     DecimalPlaces = " + decimalPlaces + "," +
                         "\t     DateInputFormat = " + dateInputFormat.getSelectedIndex() + "," +
                         "\t     DateDelimiter = " + dateDelimiter + "," +
                         "\t     TimeDelimiter = " + timeDelimiter + "," +
                         "\t     DateFormat = " + dateFormat.getSelectedIndex() + "," +
                         "\t     DateTimeFormat = " + dateTimeFormat.getSelectedIndex() +
                         " where  ID = 1";
      }

      try {
         // Params is updated only after this statement succeeds; a failure propagates to the
         // caller and leaves Params unchanged.
         DatabaseManager.executeUpdate("db_statement", saveStatement);
      } catch(Exception ex) {
         throw ex;
      }

      // Store any changes to the parameters in the system parameters
      Params.currencyCode = this.currencyCode.getText();
      // The pattern below is built the same way as in setupAmounts, so the saved format matches
      // the preview; with 2 decimals and the separator it is ###,##0.00.
      Params.amountDecimalPlaces = decimalPlaces;
      Params.amountFormat.setGroupingSeparator(((String)amountGroupDelimiter.getSelectedItem()).charAt(0));
      Params.amountFormat.setDecimalSeparator(((String)amountDecimalDelimiter.getSelectedItem()).charAt(0));

      String formatPattern = "";

      if(this.showGroupDelimiter.isSelected()) {
         formatPattern = "###,##0";
      } else {
         formatPattern = "#####0";
      }

      if(decimalPlaces > 0) {
         formatPattern += ".";

         for (int i = 0; i < decimalPlaces; i++) {
            formatPattern += "0";
         }
      }

      Params.amountFormat.setFormatPattern(formatPattern);

      if(this.showNegativeInRed.isSelected()) {
         Params.amountFormat.setShowNegativeInRed(true);
         Params.amountFormat.setShowMinusSign(false);
      } else {
         Params.amountFormat.setShowNegativeInRed(false);
         Params.amountFormat.setShowMinusSign(true);
      }

      // As in the preview, currency symbol index 0 turns the symbol off, and the previous symbol
      // is left set but hidden.
      if(amountCurrencySymbol.getSelectedIndex() > 0) {
         Params.amountFormat.setCurrencySymbol((String)amountCurrencySymbol.getSelectedItem());
         Params.amountFormat.setShowCurrencySymbol(true);
      } else {
         Params.amountFormat.setShowCurrencySymbol(false);
      }

      // Indexes are narrowed to byte through Integer.byteValue; the two input formats and the 12
      // and 24 list entries all fit that range.
      Params.dateInputFormat = new Integer(dateInputFormat.getSelectedIndex()).byteValue();
      Params.dateDelimiter = ((String)this.dateDelimiter.getSelectedItem()).charAt(0);
      Params.timeDelimiter = ((String)this.timeDelimiter.getSelectedItem()).charAt(0);
      Params.dateFormat = new Integer(dateFormat.getSelectedIndex()).byteValue();
      Params.dateTimeFormat = new Integer(dateTimeFormat.getSelectedIndex()).byteValue();
   }

   /**
    * Re-reads row 1 and normalises it into chars and ints, or into Params-based defaults when no
    * row exists, then compares every value with the controls. All comparisons run, and any
    * difference makes the result true. A failed read returns false, so a database error reports no
    * unsaved changes.
    */
   public boolean modified() {
      // Check to see any of the parameters have been modified
      boolean modifiedFlag = false;
      char modGroupDelimiter = 0;
      char modDecimalDelimiter = 0;
      char modShowGroupDelimiter = 0;
      char modShowNegativeInRed = 0;
      String modCurrencySymbol = "";
      String modCurrencyCode = "";
      int modDecimalPlaces = 0;
      int modDateInputFormat = 0;
      char modDateDelimiter = 0;
      char modTimeDelimiter = 0;
      int modDateFormat = 0;
      int modDateTimeFormat = 0;

      String query = " select GroupDelimiter," +
                     "\t DecimalDelimiter," +
                     "\t ShowGroupDelimiter," +
                     "\t ShowNegativeInRed," +
                     "\t CurrencySymbol," +
                     "\t CurrencyCode," +
                     "\t DecimalPlaces," +
                     "\t DateInputFormat," +
                     "\t DateDelimiter," +
                     "\t TimeDelimiter," +
                     "\t DateFormat," +
                     "\t DateTimeFormat" +
                     " from   tblSystemParameters" +
                     " where  ID = 1";

      try {
         ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

         if(resultSet.next()) {
            // Each NULL char column is left at 0, which differs from every delimiter choice, so it
            // counts as a change in the comparisons below.
            if(resultSet.getString(1) != null) {
               modGroupDelimiter = resultSet.getString(1).charAt(0);
            }

            if(resultSet.getString(2) != null) {
               modDecimalDelimiter = resultSet.getString(2).charAt(0);
            }

            if(resultSet.getString(3) != null) {
               modShowGroupDelimiter = resultSet.getString(3).charAt(0);
            }

            if(resultSet.getString(4) != null) {
               modShowNegativeInRed = resultSet.getString(4).charAt(0);
            }

            modCurrencySymbol = resultSet.getString(5);
            modCurrencyCode = resultSet.getString(6);
            modDecimalPlaces = resultSet.getInt(7);
            modDateInputFormat = resultSet.getInt(8);

            if(resultSet.getString(9) != null) {
               modDateDelimiter = resultSet.getString(9).charAt(0);
            }

            if(resultSet.getString(10) != null) {
               modTimeDelimiter = resultSet.getString(10).charAt(0);
            }
            modDateFormat = resultSet.getInt(11);
            modDateTimeFormat = resultSet.getInt(12);

            // A NULL code becomes empty so that it matches a blank text field, since save writes
            // NULL for a blank code.
            if(modCurrencyCode == null) {
               modCurrencyCode = "";
            }
         } else {
            // These defaults correspond to the values clear puts into most of the controls,
            // including a separator forced to 'T' and 2 decimal places.
            modGroupDelimiter = Params.amountFormat.getGroupingSeparator();
            modDecimalDelimiter = Params.amountFormat.getDecimalSeparator();
            modShowGroupDelimiter = 'T';
            if(Params.amountFormat.getShowNegativeInRed()) {
               modShowNegativeInRed = 'T';
            } else {
               modShowNegativeInRed = 'F';
            }
            modCurrencySymbol = "";
            modCurrencyCode = "";
            modDecimalPlaces = 2;
            modDateInputFormat = Params.dateInputFormat;
            modDateDelimiter = Params.dateDelimiter;
            modTimeDelimiter = Params.timeDelimiter;
            modDateFormat = Params.dateFormat;
            modDateTimeFormat = Params.dateTimeFormat;
         }

         resultSet.close();
      } catch(Exception ex) {
         return false;
      }

      if(modGroupDelimiter != ((String)amountGroupDelimiter.getSelectedItem()).charAt(0)) {
         modifiedFlag = true;
      }

      if(modDecimalDelimiter != ((String)amountDecimalDelimiter.getSelectedItem()).charAt(0)) {
         modifiedFlag = true;
      }

      // Only a stored 'T' or 'F' can signal a change. A NULL or other value leaves the char at 0,
      // which matches either checkbox state.
      if((showGroupDelimiter.isSelected() && (modShowGroupDelimiter == 'F')) ||
         (!showGroupDelimiter.isSelected() && (modShowGroupDelimiter == 'T'))) {
         modifiedFlag = true;
      }

      if((showNegativeInRed.isSelected() && (modShowNegativeInRed == 'F')) ||
         (!showNegativeInRed.isSelected() && (modShowNegativeInRed == 'T'))) {
         modifiedFlag = true;
      }

      if(!modCurrencySymbol.equals((String)amountCurrencySymbol.getSelectedItem())) {
         modifiedFlag = true;
      }

      if(!modCurrencyCode.equals(currencyCode.getText())) {
         modifiedFlag = true;
      }

      // Compares as ints, so a NULL DecimalPlaces column, read as 0, differs from the default of
      // 2.
      if(modDecimalPlaces != ((Integer)decimalPlaces.getValue()).intValue()) {
         modifiedFlag = true;
      }

      if(modDateInputFormat != dateInputFormat.getSelectedIndex()) {
         modifiedFlag = true;
      }

      if(modDateDelimiter != ((String)dateDelimiter.getSelectedItem()).charAt(0)) {
         modifiedFlag = true;
      }

      if(modTimeDelimiter != ((String)timeDelimiter.getSelectedItem()).charAt(0)) {
         modifiedFlag = true;
      }

      // The stored format codes are compared with the list positions, because entry i of each list
      // is format code i.
      if(modDateFormat != dateFormat.getSelectedIndex()) {
         modifiedFlag = true;
      }

      if(modDateTimeFormat != dateTimeFormat.getSelectedIndex()) {
         modifiedFlag = true;
      }

      return modifiedFlag;
   }
}

/*
 * Shows a non-modal dialog for printing address labels: one address typed into a text area, or a
 * batch of addresses held in a LabelAddresses panel. Label types are read from tblAddressLabel
 * into a combo box, with a list of IDs that runs in step with its items. Choosing a type sets the
 * bounds of the row and column spinners from that type's counts. Printing loads the full sheet
 * geometry for the same ID and passes it, the current font and the wrapped address lines to a
 * single-address or multi-address report. A second dialog edits label types and commits or rolls
 * back the "db" connection, and closing the main dialog calls the parent's dialogClosed by
 * reflection.
 */
package com.welrira.customworld;

import com.welrira.textfields.TextArea;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.FontComboBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JToolBar;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

class AddressLabel
{
   /**
    * The two values of mode; the constructor that runs picks one, and it decides which panels
    * createDialog and setupControlPanel build and which report print uses.
    */
   private static final byte SINGLE_ADDRESS_MODE = 0;
   private static final byte MULTI_ADDRESS_MODE = 1;
   
   /**
    * Only used by dialogClosed, which looks up a public no-argument dialogClosed method on its
    * runtime class; typed as Object so any caller that has such a method can be notified.
    */
   private Object parent;
   private JFrame parentFrame;
   private byte mode;
   /**
    * The text shown in the editable text area; set only by the single-address constructor and left
    * null in multi-address mode.
    */
   private String addressDetails;
   private Vector multipleAddressDetails;
   private EscapeDialog dialog;
   private EscapeDialog labelTypeDialog;
   private FontComboBox fontFace;
   private JComboBox fontSize;
   private TextArea labelDetails= new TextArea(10,30);
   private LabelAddresses labelAddresses= new LabelAddresses();
   
   private JButton labelSetup;
   private JButton print;
   private JButton exportToWord;
   private JButton cancel;
   
   private JLabel labelTypeLabel= new JLabel("Label type: ");
   private JComboBox labelType= new JComboBox();
   private ButtonGroup printGroup= new ButtonGroup();
   private JRadioButton fullPage= new JRadioButton(" Full page of the same label", true);
   private JRadioButton singleLabel= new JRadioButton(" Single label", false);
   /**
    * Starting value and bounds shared by both spinner models; the 1..10 range holds only until
    * setRowsAndColumns replaces the models with bounds from the selected label type.
    */
   private Integer value= new Integer( 1 );
   private Integer min = new Integer( 1 );
   private Integer max = new Integer( 10 );
   private Integer step = new Integer( 1 );
   private SpinnerNumberModel labelRowModel= new SpinnerNumberModel(value, min, max, step);
   private JSpinner labelRow= new JSpinner(labelRowModel);
   private JLabel labelRowLabel= new JLabel("Row: ");
   private SpinnerNumberModel labelColumnModel= new SpinnerNumberModel(value, min, max, step);
   private JSpinner labelColumn= new JSpinner(labelColumnModel);
   private JLabel labelColumnLabel= new JLabel("Column: ");
   
   private LabelType labelTypes= new LabelType();
   
   /**
    * Holds the database ID for each entry in the labelType combo box at the same index, so a
    * selected index maps directly to a tblAddressLabel ID; setupLabelTypes refills this list
    * together with labelTypeNames and the combo box.
    */
   private Vector<Long> labelTypeIDs= new Vector<>();
   private Vector<String> labelTypeNames= new Vector<>();
   
   private String labelFontFace= Params.defaultFontFace;
   private int labelFontSize= Params.defaultLabelDetailFontSize;
   
   /**
    * Current label font, rebuilt by either font combo listener and passed to the text area, the
    * LabelAddresses panel and the print reports so that wrapping and printing use the same
    * metrics.
    */
   private Font labelFont= new Font(Params.defaultFontFace, 0, Params.defaultLabelDetailFontSize);

   /**
    * Constructor.
    *
    */
   AddressLabel(String addressDetails, Object parent, JFrame parentFrame)
   {
      // Single-address setup: a failure to load label types is reported but does not stop the
      // dialog from being built, so the window can open with an empty label type list.
      this.addressDetails= addressDetails;
      this.parent= parent;
      this.parentFrame= parentFrame;
      
      mode= SINGLE_ADDRESS_MODE;
      
      try
      {
         setupLabelTypes();
      }
      catch(Exception ex)
      {
         JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }
      
      createDialog();
   }

   /**
    * Constructor.
    *
    */
   AddressLabel(Vector<String> multipleAddressDetails, Object parent, JFrame parentFrame)
   {
      // Multi-address setup: the addresses are handed to labelAddresses.find before createDialog,
      // so the panel placed in the dialog's centre already holds them when the window is laid out
      // and packed.
      this.multipleAddressDetails= multipleAddressDetails;
      this.parent= parent;
      this.parentFrame= parentFrame;
      
      mode= MULTI_ADDRESS_MODE;
      
      try
      {
         setupLabelTypes();
      }
      catch(Exception ex)
      {
         JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }
      
      labelAddresses.find(multipleAddressDetails);
      
      createDialog();
   }

   /**
    * Create dialog box.
    *
    */
   private void createDialog()
   {
      // Builds the main window and shows it at once; because it is called from both constructors,
      // constructing an AddressLabel is enough to display the dialog.
      String dialogTitle= "Address Label";
      
      if(mode == MULTI_ADDRESS_MODE)
      {
         dialogTitle= "Address Labels";
      }

      dialog= new EscapeDialog(parentFrame, dialogTitle, false);
      
      dialog.addWindowListener
      (
         new WindowAdapter()
         {
            public void windowOpened(WindowEvent e)
            {
               // Selecting index 0 on open fires the labelType action listener, which runs
               // setRowsAndColumns, so the spinner bounds match the first label type without any
               // click from the user.
               if(!labelTypeIDs.isEmpty())
               {
                  labelType.setSelectedIndex(0);
               }
               
               // In single-address mode the row and column spinners only matter for printing one
               // label, so they start disabled with "Full page" selected; in multi-address mode
               // they stay enabled and give the start position.
               if(mode == SINGLE_ADDRESS_MODE)
               {
                  fullPage.setSelected(true);
                  labelRowLabel.setEnabled(false);
                  labelRow.setEnabled(false);
                  labelColumnLabel.setEnabled(false);
                  labelColumn.setEnabled(false);
                  labelDetails.requestFocus();
               }
            }
            
            public void windowClosed(WindowEvent e)
            {
               dialogClosed();
            }
         }
      );
      
      Vector<String> fonts= new Vector<>();
      
      for(int i= 0; i < Params.fontFaces.length; i++)
      {
         fonts.addElement(Params.fontFaces[i]);
      }
      
      fontFace= new FontComboBox(fonts);
      fontFace.setEditable(false);
      fontFace.setPreferredSize(new Dimension(140, 20));
      fontFace.setBackground(Color.white);
      // The default face is selected before the listener below is added; the listener reads
      // fontSize, which is not created until later in this method, so adding it first would make
      // this call fail on a null fontSize.
      fontFace.setSelectedItem(Params.defaultFontFace);
      
      fontFace.addActionListener
      (
         new ActionListener()
         {
            public void actionPerformed(ActionEvent ae)
            {
               // Both combo listeners read the face and the size together, so changing either one
               // gives the same font; the size items are strings, hence the cast and parseInt.
               labelFontFace= (String) fontFace.getSelectedItem();
               labelFontSize= Integer.parseInt((String) fontSize.getSelectedItem());
               labelFont= new Font(labelFontFace, Font.PLAIN, labelFontSize);
               labelDetails.setFont(labelFont);
               labelAddresses.setFont(labelFont);
            }
         }
      );
      
      fontSize= new JComboBox(Params.fontSizes);
      fontSize.setEditable(false);
      fontSize.setPreferredSize(new Dimension(45, 20));
      fontSize.setBackground(Color.white);
      // The size combo holds strings, so the default int size is turned into a string to match an
      // item; a value not in Params.fontSizes leaves the selection unchanged.
      fontSize.setSelectedItem("" + Params.defaultLabelDetailFontSize);
      
      fontSize.addActionListener
      (
         new ActionListener()
         {
            public void actionPerformed(ActionEvent ae)
            {
               labelFontFace= (String) fontFace.getSelectedItem();
               labelFontSize= Integer.parseInt((String) fontSize.getSelectedItem());
               labelFont= new Font(labelFontFace, Font.PLAIN, labelFontSize);
               labelDetails.setFont(labelFont);
               labelAddresses.setFont(labelFont);
            }
         }
      );
      
      labelDetails.setLineWrap(true);
      labelDetails.setWrapStyleWord(true);
      labelDetails.setFont(labelFont);
      // The text area's content is what gets printed in single-address mode, so any edits made
      // here are printed, not the original addressDetails.
      labelDetails.setText(addressDetails);
         
      JPanel fontPanel= new JPanel();
      fontPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      fontPanel.add(new JLabel("Font face: "));
      fontPanel.add(fontFace);
      fontPanel.add(new JLabel("  Size: "));
      fontPanel.add(fontSize);

      JPanel dialogPanel= new JPanel();
      dialogPanel.setLayout(new BorderLayout(0, 5));
      dialogPanel.add(fontPanel, BorderLayout.NORTH);
      
      // The centre panel depends on mode: an editable text area in a scroll pane for one address,
      // or the LabelAddresses panel for a batch.
      if(mode == SINGLE_ADDRESS_MODE)
      {
         dialogPanel.add(new JScrollPane(labelDetails), BorderLayout.CENTER);
      }
      else
      {
         dialogPanel.add(labelAddresses, BorderLayout.CENTER);
      }
            
      dialogPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
      
      dialog.getContentPane().add(setupControlPanel(), BorderLayout.EAST);
      dialog.getContentPane().add(dialogPanel, BorderLayout.CENTER);
      
      dialog.pack();
      
      // Centres the dialog: a size taller than the screen is treated as half the screen height and
      // a wider one as the screen width, and these values feed only the location. For example, a
      // 600x400 dialog on a 1920x1080 screen is placed at (660, 340).
      Dimension screenSize= Toolkit.getDefaultToolkit().getScreenSize();
      Dimension dialogSize= dialog.getSize();
   
      if(dialogSize.height>screenSize.height)
      {
         dialogSize.height=screenSize.height/2;
      }
      
      if(dialogSize.width>screenSize.width)
      {
         dialogSize.width=screenSize.width;
      }
   
      dialog.setLocation((screenSize.width-dialogSize.width)/2, (screenSize.height-dialogSize.height)/2);
      
      dialog.setVisible(true);
   }

   /**
    * Create control panel.
    *
    */
   private JPanel setupControlPanel()
   {
      // Builds the right-hand controls; the buttons' listeners call back into print, labelSetup
      // and setupLabelTypes on this object, so it must run after the fields it uses are created,
      // as createDialog does.
      cancel = new JButton("Cancel");
      cancel.setPreferredSize(new Dimension( 80, 25));
      cancel.setMaximumSize(new Dimension( 80, 25));
      cancel.setMnemonic('C'); 
      
      cancel.addActionListener
      (
         new ActionListener()
         {
            public void actionPerformed(ActionEvent ae)
            {
               // Disposing fires windowClosed, which calls dialogClosed and notifies the parent.
               dialog.dispose();
            }
         }
      );

      print = new JButton("Print");
      print.setPreferredSize(new Dimension( 80, 25));
      print.setMaximumSize(new Dimension( 80, 25));
      print.setMnemonic('P');
   
      print.addActionListener
      (
         new ActionListener()
         {
            public void actionPerformed(ActionEvent ae)
            {
               try
               {
                  // Any failure in print, including the "Please select a label type" case, ends up
                  // in this catch and is shown as a message box.
                  print();
                  dialog.requestFocus();
               }
               catch(Exception ex)
               {
                  JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
               }
            }
         }
      );

      labelSetup= new JButton("Types");
      labelSetup.setPreferredSize(new Dimension( 80, 25));
      labelSetup.setMaximumSize(new Dimension( 80, 25));
      labelSetup.setMnemonic('Y'); 
      labelSetup.setToolTipText("Label types");
      
      labelSetup.addActionListener
      (
         new ActionListener()
         {
            public void actionPerformed(ActionEvent ae)
            {
               try
               {
                  // Remembers the selected type's ID (-1 when the list is empty) so that, after
                  // the list is reloaded, the same type can be found again by ID; its index can
                  // change because the names are sorted.
                  Long currentLabelTypeID= new Long(-1);
                  
                  if(!labelTypeIDs.isEmpty())
                  {
                     currentLabelTypeID= labelTypeIDs.elementAt(labelType.getSelectedIndex());
                  }
                  
                  // Opens the types editor and then reloads the list; setupLabelTypes empties and
                  // refills the combo box, which resets its selection, so the loop below restores
                  // the earlier choice when that ID is still present.
                  labelSetup();
                  setupLabelTypes();
                  
                  if(currentLabelTypeID > -1)
                  {
                     for(int i= 0; i < labelTypeIDs.size(); i++)
                     {
                        Long labelTypeID= labelTypeIDs.elementAt(i);
                        
                        if(labelTypeID.equals(currentLabelTypeID))
                        {
                           labelType.setSelectedIndex(i);
                           
                           break;
                        }
                     }
                  }

                  dialog.requestFocus();
               }
               catch(Exception ex)
               {
                  JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
               }
            }
         }
      );

      exportToWord= new JButton(Images.wordLogoIcon);
      exportToWord.setPreferredSize(new Dimension(22, 25));
      exportToWord.setMaximumSize(new Dimension(22, 25));
      exportToWord.setToolTipText("Export to Word");
   
      exportToWord.addActionListener
      (
         new ActionListener()
         {
            public void actionPerformed(ActionEvent ae)
            {
               try
               {
                  exportToWord();
               }
               catch(Exception ex)
               {
                  JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
               }
            }
         }
      );

      labelType.setEditable(false);
      labelType.setPreferredSize(new Dimension(130, 20));
      labelType.setBackground(Color.white);
      labelType.setFont(labelType.getFont().deriveFont(Font.PLAIN));
   
      labelType.addActionListener
      (
         new ActionListener()
         {
            public void actionPerformed(ActionEvent ae)
            {
               try
               {
                  // Runs on every change of selection, including those fired while setupLabelTypes
                  // empties and refills the combo box; setRowsAndColumns returns early when
                  // nothing is selected.
                  setRowsAndColumns();
               }
               catch(Exception ex)
               {
                  JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
               }
            }
         }
      );

      printGroup.add(fullPage);
      printGroup.add(singleLabel);
      
      fullPage.setMnemonic('F');
      
      // Both radio listeners apply the same rule, based on the state of fullPage: with a full page
      // the row and column choice is disabled, and with a single label the user picks which
      // position on the sheet to print.
      fullPage.addActionListener
      (
         new ActionListener()
         {
            public void actionPerformed(ActionEvent ae)
            {
               if(fullPage.isSelected())
               {
                  labelRowLabel.setEnabled(false);
                  labelRow.setEnabled(false);
                  labelColumnLabel.setEnabled(false);
                  labelColumn.setEnabled(false);
               }
               else
               {
                  labelRowLabel.setEnabled(true);
                  labelRow.setEnabled(true);
                  labelColumnLabel.setEnabled(true);
                  labelColumn.setEnabled(true);
               }
            }
         }
      );

      singleLabel.setMnemonic('N');
      
      singleLabel.addActionListener
      (
         new ActionListener()
         {
            public void actionPerformed(ActionEvent ae)
            {
               if(fullPage.isSelected())
               {
                  labelRowLabel.setEnabled(false);
                  labelRow.setEnabled(false);
                  labelColumnLabel.setEnabled(false);
                  labelColumn.setEnabled(false);
               }
               else
               {
                  labelRowLabel.setEnabled(true);
                  labelRow.setEnabled(true);
                  labelColumnLabel.setEnabled(true);
                  labelColumn.setEnabled(true);
               }
            }
         }
      );

      labelTypeLabel.setLabelFor(labelType);
      labelTypeLabel.setDisplayedMnemonic('T');

      labelRowLabel.setLabelFor(labelRow);
      labelRowLabel.setDisplayedMnemonic('R');

      labelRow.setPreferredSize(new Dimension(40, 20));

      labelColumnLabel.setLabelFor(labelColumn);
      labelColumnLabel.setDisplayedMnemonic('O');

      labelColumn.setPreferredSize(new Dimension(40, 20));

      JPanel labelTypePanel= new JPanel();
      labelTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      labelTypePanel.add(labelTypeLabel);
      labelTypePanel.add(labelType);

      JPanel fullPagePanel= new JPanel();
      fullPagePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      fullPagePanel.add(fullPage);

      JPanel singleLabelPanel= new JPanel();
      singleLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      singleLabelPanel.add(singleLabel);

      JPanel offsetLabelPanel= new JPanel();
      offsetLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      offsetLabelPanel.add(new JLabel("Start printing at label:"));
      
      JPanel selectedLabelPanel= new JPanel();
      selectedLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      selectedLabelPanel.add(labelRowLabel);
      selectedLabelPanel.add(labelRow);
      selectedLabelPanel.add(new JLabel("  "));
      selectedLabelPanel.add(labelColumnLabel);
      selectedLabelPanel.add(labelColumn);
      
      JPanel buttonPanel= new JPanel();
      // A 2x2 grid holds Print, Cancel and Types, with an empty label filling the fourth cell so
      // the three buttons keep equal sizes.
      buttonPanel.setLayout(new GridLayout(2, 2, 5, 5));
      buttonPanel.add(print);
      buttonPanel.add(cancel);
      buttonPanel.add(labelSetup);
      buttonPanel.add(new JLabel());
      
      Box controlBox = Box.createVerticalBox();
      Box buttonBox = Box.createHorizontalBox();
      Box labelTypeBox = Box.createHorizontalBox();
      Box fullPageBox = Box.createHorizontalBox();
      Box singleLabelBox = Box.createHorizontalBox();
      Box offsetLabelBox = Box.createHorizontalBox();
      Box selectedLabelBox = Box.createHorizontalBox();
      
      buttonBox.add(buttonPanel);
      labelTypeBox.add(labelTypePanel);
      fullPageBox.add(fullPagePanel);
      singleLabelBox.add(singleLabelPanel);
      offsetLabelBox.add(offsetLabelPanel);
      selectedLabelBox.add(Box.createHorizontalStrut(25));
      selectedLabelBox.add(selectedLabelPanel);

      controlBox.add(buttonBox);
      controlBox.add(Box.createVerticalStrut(10));
      controlBox.add(labelTypeBox);
      controlBox.add(Box.createVerticalStrut(10));
      
      // Single-address mode offers the full-page or single-label choice; multi-address mode shows
      // only the "Start printing at label" heading, and both use the same row and column spinners
      // below it.
      if(mode == SINGLE_ADDRESS_MODE)
      {
         controlBox.add(fullPageBox);
         controlBox.add(singleLabelBox);
      }
      else
      {
         controlBox.add(offsetLabelBox);
      }
      
      controlBox.add(selectedLabelBox);
      
      JPanel controlPanel = new JPanel();
      controlPanel.add(controlBox);

      return controlPanel;
   }

   /**
    * Setup label types.
    *
    */
   private void labelSetup() throws Exception
   {
      // Builds and shows the non-modal editor for label types, backed by the labelTypes component;
      // changes are saved through labelTypes.save and made permanent by committing the "db"
      // connection.
      JButton okay= new JButton("Ok");
      JButton cancel= new JButton("Cancel");

      labelTypeDialog= new EscapeDialog(parentFrame, "Address Label Types", false);

      labelTypeDialog.addWindowListener
      (
         new WindowAdapter()
         {
            public void windowOpened(WindowEvent e)
            {
               // The editor's data is initialised each time the window opens, through
               // labelTypes.init.
               labelTypes.init();
               okay.requestFocus();
            }
            
            // Both closing and closed return focus to the Types button on the main dialog.
            public void windowClosing(WindowEvent e)
            {
               labelSetup.requestFocus();
            }
            
            public void windowClosed(WindowEvent e)
            {
               labelSetup.requestFocus();
            }
         }
      );
   
      okay.setMnemonic('O');
   
      okay.addActionListener
      (
         new ActionListener()
         {
            public void actionPerformed(ActionEvent ae)
            {
               try
               {
                  // Save, commit, close and then reload the main dialog's label type list, so
                  // types added or renamed here show up in the combo box.
                  labelTypes.save();
                  DatabaseManager.commit("db");
                  labelTypeDialog.dispose();
                  setupLabelTypes();
               }
               catch(Exception ex)
               {
                  // On any failure the "db" connection is rolled back; an error during the
                  // rollback is ignored so that the first error is the one shown to the user.
                  try
                  {
                     DatabaseManager.rollback("db");
                  }
                  catch(Exception eex)
                  {
                  }
                  JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
               }
            }
         }
      );
   
      cancel.setMnemonic('C');
   
      cancel.addActionListener
      (
         new ActionListener()
         {
            public void actionPerformed(ActionEvent ae)
            {
               // Asks about saving only when labelTypes reports changes. Yes saves and commits, No
               // discards by closing, and Cancel or closing the prompt leaves the editor open.
               if(labelTypes.modified())
               {
                  int option= JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
   
                  if(option == JOptionPane.YES_OPTION)
                  {
                     try
                     {
                        labelTypes.save();
                        DatabaseManager.commit("db");
                        labelTypeDialog.dispose();
                     }
                     catch(Exception ex)
                     {
                        try
                        {
                           DatabaseManager.rollback("db");
                        }
                        catch(Exception eex)
                        {
                        }
                        JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                     }
                  }
                  else if(option == JOptionPane.NO_OPTION)
                  {
                     labelTypeDialog.dispose();
                  }
               }
               else
               {
                  labelTypeDialog.dispose();
               }
            }
         }
      );
   
      JPanel buttonPanel= new JPanel();
      buttonPanel.setLayout(new GridLayout(2, 0, 0, 5));
      buttonPanel.add(okay);
      buttonPanel.add(cancel);
   
      JPanel rightPanel= new JPanel();
      rightPanel.setLayout(new BorderLayout());
      rightPanel.add(buttonPanel, BorderLayout.NORTH);
      rightPanel.setBorder(new EmptyBorder(5, 0, 0, 5));
   
      labelTypeDialog.getContentPane().add(labelSetupToolBar(), BorderLayout.NORTH);
      labelTypeDialog.getContentPane().add(labelTypes, BorderLayout.CENTER);
      labelTypeDialog.getContentPane().add(rightPanel, BorderLayout.EAST);
      labelTypeDialog.pack();
   
      Dimension screenSize= Toolkit.getDefaultToolkit().getScreenSize();
      Dimension dialogSize= labelTypeDialog.getSize();
      
      if(dialogSize.height > screenSize.height)
      {
         // Same centring as the main dialog: the size values are clamped to the screen and used
         // only to work out the location.
         dialogSize.height= screenSize.height/2;
      }
      
      if(dialogSize.width > screenSize.width)
      {
         dialogSize.width= screenSize.width;
      }
      
      labelTypeDialog.setLocation((screenSize.width-dialogSize.width)/2, (screenSize.height-dialogSize.height)/2);
      labelTypeDialog.setVisible(true);
   }

   /**
    * Create label types toolbar panel.
    *
    */
   private JToolBar labelSetupToolBar()
   {
      // The toolbar's add and delete buttons act directly on the labelTypes component; nothing is
      // written to the database until Ok or a Yes in the Cancel prompt saves and commits.
      JButton add= new JButton(Images.addIcon);
      add.setPreferredSize(new Dimension(22, 22));
      add.setMaximumSize(new Dimension(22, 22));
      add.setToolTipText("Add record");
   
      add.addActionListener
      (
         new ActionListener()
         {
            public void actionPerformed(ActionEvent ae)
            {
               labelTypes.add();
            }
         }
      );

      JButton delete= new JButton(Images.deleteIcon);
      delete.setPreferredSize(new Dimension(22, 22));
      delete.setMaximumSize(new Dimension(22, 22));
      delete.setToolTipText("Delete record");

      delete.addActionListener
      (
         new ActionListener()
         {
            public void actionPerformed(ActionEvent ae)
            {
               try
               {
                  // Only delete reports errors; add is called without a try block.
                  labelTypes.delete();
               }
               catch(Exception ex)
               {
                  JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
               }
            }
         }
      );

      JToolBar toolBar= new JToolBar();
      toolBar.add(add);
      toolBar.add(delete);
      toolBar.setBorder(new BevelBorder(BevelBorder.RAISED));
      toolBar.setFloatable(false);

      return toolBar;
   }

   /**
    * Load label types into the selection list.
    *
    */
   private void setupLabelTypes() throws Exception
   {
      // New lists replace the old ones before the combo box is emptied, so listeners fired during
      // the reload see lists that match the combo box contents.
      labelTypeIDs= new Vector<>();
      labelTypeNames= new Vector<>();
      labelType.removeAllItems();

      // Names are sorted, so combo indices follow alphabetical order rather than ID order, which
      // is why callers map an index through labelTypeIDs.
      String query= " select ID,"+
                    "\t Name"+
                    " from"+
                    "\t tblAddressLabel"+
                    " order by Name";

      try
      {
         ResultSet resultSet= DatabaseManager.executeQuery("db_statement", query);

         while(resultSet.next())
         {
            long ID= resultSet.getLong(1);
            String name= resultSet.getString(2);

            if(name != null)
            {
               name= name.trim();
            }

            // The ID is appended before addItem; adding the first item to an empty combo box
            // selects it and fires the action listener, which looks up labelTypeIDs at that index,
            // so the ID must already be there.
            labelTypeIDs.addElement(new Long(ID));
            labelTypeNames.addElement(name);
            labelType.addItem(name);
         }

         resultSet.close();
      }
      catch(Exception ex)
      {
         throw ex;
      }
   }

   /**
    * Set label rows and columns.
    *
    */
   private void setRowsAndColumns() throws Exception
   {
      // The selection is -1 when the list is empty, and also while setupLabelTypes is emptying it,
      // because removeAllItems clears the selection and fires the listener.
      if(labelType.getSelectedIndex() < 0)
      {
         return;
      }
      
      long addressLabelID= labelTypeIDs.elementAt(labelType.getSelectedIndex()).longValue();
      
      // The ID is a long taken from labelTypeIDs, so it is placed straight into the SQL text.
      String query= " select NumberOfRows,"+
                    "\t NumberOfColumns"+
                    " from"+
                    "\t tblAddressLabel"+
                    " where"+
                    "\t ID = "+addressLabelID;

      try
      {
         ResultSet resultSet2= DatabaseManager.executeQuery("db_statement2", query);
         
         // New models reset both spinners to 1, with maxima taken from the label type; for a type
         // with 7 rows and 3 columns, the row spinner runs 1..7 and the column spinner 1..3. If no
         // row is found, the old models are kept.
         if(resultSet2.next())
         {
            int numberOfRows= resultSet2.getInt(1);
            int numberOfColumns= resultSet2.getInt(2);
            
            Integer value= new Integer( 1 );
            Integer min = new Integer( 1 );
            Integer step = new Integer( 1 );
            Integer max = new Integer( numberOfRows );
            
            labelRowModel= new SpinnerNumberModel(value, min, max, step);
            labelRow.setModel(labelRowModel);
            
            max = new Integer( numberOfColumns );
            labelColumnModel= new SpinnerNumberModel(value, min, max, step);
            labelColumn.setModel(labelColumnModel);
         }
         
         resultSet2.close();
      }
      catch(Exception ex)
      {
         throw ex;
      }
   }
   
   /**
    * Populate sheet object for the selected label.
    *
    */
   private AddressLabelSheet getAddressLabelSheet() throws Exception
   {
      // Starts from a default sheet, which is returned unchanged if no row matches the selected
      // ID; callers must have checked that a type is selected, since index -1 would fail in
      // elementAt.
      AddressLabelSheet sheet= new AddressLabelSheet();
      long addressLabelID= labelTypeIDs.elementAt(labelType.getSelectedIndex()).longValue();
      
      String query= " select NumberOfRows,"+
                    "\t NumberOfColumns,"+
                    "\t TopMargin,"+
                    "\t BottomMargin,"+
                    "\t LeftMargin,"+
                    "\t RightMargin,"+
                    "\t LabelHeight,"+
                    "\t LabelWidth,"+
                    "\t LabelHorizontalSpacing,"+
                    "\t LabelVerticalSpacing"+
                    " from"+
                    "\t tblAddressLabel"+
                    " where"+
                    "\t ID = "+addressLabelID;

      try
      {
         ResultSet resultSet= DatabaseManager.executeQuery("db_statement", query);
         
         if(resultSet.next())
         {
            int numberOfRows= resultSet.getInt(1);
            int numberOfColumns= resultSet.getInt(2);
            float topMargin= resultSet.getFloat(3);
            float bottomMargin= resultSet.getFloat(4);
            float leftMargin= resultSet.getFloat(5);
            float rightMargin= resultSet.getFloat(6);
            float labelHeight= resultSet.getFloat(7);
            float labelWidth= resultSet.getFloat(8);
            float labelHorizontalSpacing= resultSet.getFloat(9);
            float labelVerticalSpacing= resultSet.getFloat(10);

            // Each stored dimension is divided by 2.5 before the sheet is built, for example a
            // stored margin of 25 becomes 10; spacing, size and margins all get the same factor,
            // so the layout keeps its proportions.
            topMargin= (float) (((double) topMargin) / 2.5);
            bottomMargin= (float) (((double) bottomMargin) / 2.5);
            leftMargin= (float) (((double) leftMargin) / 2.5);
            rightMargin= (float) (((double) rightMargin) / 2.5);
            labelWidth= (float) (((double) labelWidth) / 2.5);
            labelHeight= (float) (((double) labelHeight) / 2.5);
            labelHorizontalSpacing= (float) (((double) labelHorizontalSpacing) / 2.5);
            labelVerticalSpacing= (float) (((double) labelVerticalSpacing) / 2.5);
            
            sheet= new AddressLabelSheet(numberOfRows, numberOfColumns, topMargin, bottomMargin, leftMargin,
                                         rightMargin, labelHeight, labelWidth, labelHorizontalSpacing, labelVerticalSpacing);
         }
         
         resultSet.close();
      }
      catch(Exception ex)
      {
         throw ex;
      }
      
      return sheet;
   }

   /**
    * Print report.
    *
    */
   public boolean print() throws Exception
   {
      // Uses the dialog's own parent frame as the owner for focus and the completion message.
      try
      {
         return print(parentFrame);
      }
      catch(Exception ex)
      {
         throw ex;
      }
   }

   /**
    * Print report.
    *
    */
   public boolean print(JFrame parent) throws Exception
   {
      // A selected type is required; focus moves to the combo box so the user can fix this after
      // the error message.
      if(labelType.getSelectedItem() == null)
      {
         labelType.requestFocus();
         throw new Exception("Please select a label type");
      }
      
      boolean printed= false;
      
      // The wait cursor is set on parentFrame whatever owner is passed in, and each path below,
      // whether printed, not printed or failed, puts back the default cursor.
      parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      
      try
      {
         AddressLabelSheet sheet= getAddressLabelSheet();
         
         if(mode == SINGLE_ADDRESS_MODE)
         {
            // Single-address mode passes the full-page flag and the chosen position; the report
            // decides what to do with the position when a full page is chosen.
            boolean fullPage= this.fullPage.isSelected();
            int selectedRow= ((Integer) labelRow.getValue()).intValue();
            int selectedColumn= ((Integer) labelColumn.getValue()).intValue();
            
            // The text area's text is split into lines that fit the sheet's label width minus 20,
            // measured with the same font the report prints with.
            Vector addressLabelLines= Params.getSplitLines(labelDetails.getText(), labelFont, sheet.getLabelWidth()-20);
            
            AddressLabelReport report= new AddressLabelReport(sheet, fullPage, selectedRow, selectedColumn, labelFont, addressLabelLines);
            
            if(report.printReport(false))
            {
               printed= true;
               parentFrame.setCursor(Cursor.getDefaultCursor());
            }
            else
            {
               parentFrame.setCursor(Cursor.getDefaultCursor());
            }
         }
         else
         {
            // In multi-address mode the spinners give the label where printing starts, and each
            // address is wrapped separately into its own list of lines, in the order
            // getAddressLabels returns them.
            int offsetRow= ((Integer) labelRow.getValue()).intValue();
            int offsetColumn= ((Integer) labelColumn.getValue()).intValue();
            
            Vector<String> selectedAddressLabels= labelAddresses.getAddressLabels();
            
            Vector<Vector> addresses= new Vector<>();
            
            for(int i= 0; i < selectedAddressLabels.size(); i++)
            {
               String labelDetails= selectedAddressLabels.elementAt(i);
               Vector addressLabelLines= Params.getSplitLines(labelDetails, labelFont, sheet.getLabelWidth()-20);
               
               addresses.addElement(addressLabelLines);
            }
            
            MultiAddressLabelReport report= new MultiAddressLabelReport(sheet, offsetRow, offsetColumn, labelFont, addresses);
            
            if(report.printReport(false))
            {
               printed= true;
               parentFrame.setCursor(Cursor.getDefaultCursor());
            }
            else
            {
               parentFrame.setCursor(Cursor.getDefaultCursor());
            }
         }
         
         parent.requestFocus();
      }
      catch(Exception ex)
      {
         parentFrame.setCursor(Cursor.getDefaultCursor());
         throw ex;
      }
      
      // printReport returns false when nothing was printed, and then no message is shown. The
      // wording depends on the fullPage radio; in multi-address mode that button is never placed
      // in the window and keeps its initial selected state, so the plural message is used.
      if(printed)
      {
         if(fullPage.isSelected())
         {
            JOptionPane.showMessageDialog(parent, "Labels have been printed", "Print", JOptionPane.INFORMATION_MESSAGE);
         }
         else
         {
            JOptionPane.showMessageDialog(parent, "Label has been printed", "Print", JOptionPane.INFORMATION_MESSAGE);
         }
      }
      
      return printed;
   }

   /**
    * Export to Word; does nothing.
    *
    */
   private void exportToWord() throws Exception
   {
   }
   
   /**
    * Notification that the dialog has closed.
    *
    */
   private void dialogClosed()
   {
      try
      {
         // Null parameter types and arguments are read by reflection as an empty list, so this
         // looks up and calls a public no-argument dialogClosed on the parent. A parent without
         // that method, or one whose method throws, only causes a printed stack trace.
         Class[] parameterTypes= null;
         Object[] arguments= null;
         
         Method dialogClosedMethod= parent.getClass().getMethod("dialogClosed", parameterTypes);
         dialogClosedMethod.invoke(parent, arguments);
      }
      catch(NoSuchMethodException e)
      {
         e.printStackTrace();
      }
      catch(IllegalAccessException e)
      {
         e.printStackTrace();
      }
      catch(InvocationTargetException e)
      {
         e.printStackTrace();
      }
   }
}

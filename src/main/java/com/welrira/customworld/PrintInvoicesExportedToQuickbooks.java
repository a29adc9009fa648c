/*
 * Shows a dialog for choosing an invoice date range and an export filter, then passes both to the
 * exported-to-Quickbooks report preview. createDialog builds the controls, sets the range to the
 * current calendar month and shows the dialog. Print calls previewReport, which checks that both
 * dates are filled before handing the dates and the filter's list index to Params.crystalReport.
 * Failed checks and report errors both appear as an error message box.
 */
package com.welrira.customworld;

import com.welrira.utils.EscapeDialog;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

@SuppressWarnings("serial")
public class PrintInvoicesExportedToQuickbooks {
  
  /**
   * Order matters because previewReport sends the selected index: 0 is All, 1 is Exported and 2 is
   * Not exported.
   */
  private static final String[] exportedTypes = {"All", "Exported", "Not exported"};
  
//---------------------------------------------------------------------------------------

  private JDatePicker fromDate;
  /**
   * Like fromDate, this picker fills an unset month and year from Params.getCurrentDate() before
   * committing typed text.
   */
  private JDatePicker toDate;
  private JComboBox exportedType = new JComboBox(exportedTypes);

  private EscapeDialog dialog;
  private JButton print = new JButton("Print");

//---------------------------------------------------------------------------------------

  public PrintInvoicesExportedToQuickbooks(){
    createDialog();
  }
  
//---------------------------------------------------------------------------------------

  private void createDialog(){
    // Form dialog controls.
    dialog = new EscapeDialog(Params.frame, "Invoices Exported To Quickbooks", false);
    // If only a day is typed, such as 15, the month and year come from the current date before the
    // normal commit. Errors while filling are ignored.
    fromDate = new JDatePicker(){
      public void commitEdit(){
        if (!dateModel.isSet(Calendar.MONTH)){
          try{
            dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
          }catch(Exception ex){}
        }
        if (!dateModel.isSet(Calendar.YEAR)){
          try{
            dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
          }catch(Exception ex){}
        }
        super.commitEdit();
      }
    };
    fromDate.setPreferredSize(new Dimension(110, 21));
    fromDate.setEditable(true);
    toDate = new JDatePicker(){
      public void commitEdit(){
        if (!dateModel.isSet(Calendar.MONTH)){
          try{
            dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
          }catch(Exception ex){}
        }
        if (!dateModel.isSet(Calendar.YEAR)){
          try{
            dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
          }catch(Exception ex){}
        }
        super.commitEdit();
      }
    };
    toDate.setPreferredSize(new Dimension(110, 21));
    toDate.setEditable(true);
    // Not editable, so only the three listed choices can be selected.
    exportedType.setEditable(false);
    exportedType.setBackground(Color.white);
    exportedType.setFont(exportedType.getFont().deriveFont(Font.PLAIN));
    print.setMnemonic('S');
    print.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent ae){
        // Exceptions from previewReport, such as its missing-date checks, become an error box here
        // instead of reaching the event thread.
        try{
          previewReport();
        }catch(Exception ex){
          JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });
    //-----------------------------------------------
    Calendar cal = Calendar.getInstance();
    // Sets the default range to the whole current month. On 15 March, from is 1 March. To is 1
    // March plus one month (1 April) minus one day, which is 31 March. In February of a non-leap
    // year the same steps give the 28th.
    cal.set(Calendar.DAY_OF_MONTH, 1);
    fromDate.setSelectedDate(cal.getTime());
    cal = Calendar.getInstance();
    cal.set(Calendar.DAY_OF_MONTH, 1);
    cal.add(Calendar.MONTH, +1);
    cal.add(Calendar.DAY_OF_MONTH, -1);
    toDate.setSelectedDate(cal.getTime());
    //-----------------------------------------------
    JPanel datePanel = new JPanel();
    datePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
    datePanel.add(fromDate);
    datePanel.add(new JLabel("    to: "));
    datePanel.add(toDate);
    datePanel.add(new JLabel("    "));
    datePanel.add(print);
    //-----------------------------------------------
    JPanel exportedTypePanel = new JPanel();
    exportedTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    exportedTypePanel.add(exportedType);
    //-----------------------------------------------
    JPanel labelsPanel = new JPanel();
    // Two grid rows keep each label level with its matching row in fieldsPanel.
    labelsPanel.setLayout(new GridLayout(2, 0, 0, 7));
    labelsPanel.add(new JLabel("Invoice date from: "));
    labelsPanel.add(new JLabel("Include invoices: "));
    //-----------------------------------------------
    JPanel fieldsPanel = new JPanel();
    fieldsPanel.setLayout(new GridLayout(2, 0, 0, 3));
    fieldsPanel.add(datePanel);
    fieldsPanel.add(exportedTypePanel);
    //-----------------------------------------------
    JPanel detailPanel = new JPanel();
    detailPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    detailPanel.add(labelsPanel);
    detailPanel.add(fieldsPanel);
    detailPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
    //-----------------------------------------------
    dialog.getContentPane().add(detailPanel, BorderLayout.CENTER);
    //-----------------------------------------------
    dialog.pack();
    // The clamped size is used only for centring. For example, a 500x80 dialog on a 1920x1080
    // screen lands at (710, 500).
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension dialogSize = dialog.getSize();
    if (dialogSize.height > screenSize.height) {
      dialogSize.height = screenSize.height / 2;
    }
    if (dialogSize.width > screenSize.width) {
      dialogSize.width = screenSize.width;
    }
    dialog.setLocation((screenSize.width - dialogSize.width)/2 , (screenSize.height - dialogSize.height)/2);
    dialog.setVisible(true);
  }

//---------------------------------------------------------------------------------------

  private void previewReport() throws Exception {
    // All fields must be set.
    if (fromDate.getSelectedDateAsText().equals("")){
      // From is checked first, so with both dates empty only the from picker gets focus, and its
      // message becomes the error box text.
      fromDate.requestFocus();
      throw new Exception("Enter a from date");
    }
    if (toDate.getSelectedDateAsText().equals("")){
      toDate.requestFocus();
      throw new Exception("Enter a to date");
    }


    // Preview report.
    Params.crystalReport.runInvoicesExportedToQuickbooksReport(fromDate.getSelectedDate(), toDate.getSelectedDate(), exportedType.getSelectedIndex(), CrystalReport.PREVIEW_REPORT, "");
  }
  
//---------------------------------------------------------------------------------------

}

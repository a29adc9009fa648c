/*
 * Builds an Excel workbook listing customers who share a surname and postcode, and drives the work
 * from a small progress dialog. The constructor builds and shows the dialog. Pressing Start
 * launches WriteFileThread: its init counts the customer rows, then its createFile walks every
 * customer, queries for others with the same surname and postcode, writes each group as
 * consecutive rows and updates the progress bar after each customer. The outer fields
 * numberOfRecords, recordCount and exportFile are shared between the dialog code and the worker
 * thread, and closing the dialog or pressing Cancel clears the worker's keepRunning flag so the
 * loop stops after the current customer; the workbook is still written, but it is opened in the
 * default application only when the run was not cancelled.
 */
package com.welrira.customworld;

import com.welrira.utils.EscapeDialog;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.ResultSet;
import java.text.NumberFormat;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFPrintSetup;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Holds the dialog widgets, the progress counters and the worker thread reference that the Swing
 * listeners and WriteFileThread share.
 */
public class ExportDuplicateCustomersToExcel {
   /**
    * Used both as the dialog title and as the text of the merged title cell at the top of the
    * sheet.
    */
   private String reportTitle = "Duplicate Customers Report";

   /**
    * Total rows reported by the count query in init; it is the divisor for the progress
    * percentage.
    */
   private int numberOfRecords = 0;
   /**
    * Customers processed so far by createFile, incremented once per main-query row before each
    * progress update.
    */
   private int recordCount = 0;
   
   private EscapeDialog dialog;
   private JProgressBar progressBar;
   private JLabel progressLabel;
   private JButton start = new JButton("Start");
   private JButton cancel = new JButton("Cancel");
   
   /**
    * Temporary workbook file created in createFile and opened by exportComplete when the export
    * finishes without cancellation.
    */
   private File exportFile = null;
     
   /**
    * Null until Start is pressed; the window listener checks for null, so closing the dialog
    * before starting cancels nothing.
    */
   private WriteFileThread writeFileThread = null;
   

/**
 * Initialise Excel export
*/

   public ExportDuplicateCustomersToExcel() {
   
      // Building and showing the dialog both happen from the constructor, so creating an instance
      // is enough to begin the export flow.
      createDialog();
   }
   
   
   /**
    * Lays out the progress bar and label on the left and Start and Cancel stacked on the right,
    * wires the listeners, then centres and shows the dialog.
    */
   private void createDialog() {
   
      dialog = new EscapeDialog(Params.frame, reportTitle, true);
      
      dialog.addWindowListener(
         new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
            }			
            // Both closing and closed cancel the worker, so the loop in createFile stops at its
            // next keepRunning check however the dialog goes away.
            public void windowClosing(WindowEvent e) {
               if (writeFileThread != null)
                  writeFileThread.cancel();
            }
            public void windowClosed(WindowEvent e) {
               if (writeFileThread != null)
                  writeFileThread.cancel();
            }
         }
      );
      
      // Orientation 0 is horizontal, and the 0 to 100 range matches the whole-number percentage
      // computed in setProgress.
      progressBar = new JProgressBar(0, 0, 100);
      progressBar.setPreferredSize(new Dimension(400, 25));
      progressBar.setStringPainted(true);
      
      progressLabel = new JLabel(" ");
      // deriveFont with an int argument changes the style, and 0 is the plain style, so the label
      // drops any bold from its default font.
      progressLabel.setFont(progressLabel.getFont().deriveFont(0));
      progressLabel.setForeground(Color.black);
      
      start.addActionListener(
         new ActionListener() {
            public void actionPerformed (ActionEvent ae) {
               try {
                  // Start is disabled while a worker runs so that a second thread is not started
                  // on the same sheet; Cancel becomes usable because writeFileThread is now about
                  // to be set.
                  start.setEnabled(false);
                  cancel.setEnabled(true);
                  
                  writeFileThread = new WriteFileThread();
                  writeFileThread.start();
               }          
               catch (Exception ex) {
                  // If creating or starting the thread throws, the buttons return to their idle
                  // state so the user can try again.
                  start.setEnabled(true);
                  cancel.setEnabled(false);
                  
                  JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
               }
            }
         }
      );
      
      // Cancel starts disabled because its listener dereferences writeFileThread, which is
      // assigned only once Start is pressed.
      cancel.setEnabled(false);
      
      cancel.addActionListener(
         new ActionListener() {
            public void actionPerformed (ActionEvent ae) {
              writeFileThread.cancel();
            }
         }
      );
      
      JPanel progressPanel = new JPanel();
      progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
      progressPanel.add(progressBar);
      
      JPanel labelPanel = new JPanel();
      labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      labelPanel.add(progressLabel);
      
      Box detailBox = Box.createVerticalBox();
      Box progressBox = Box.createHorizontalBox();
      Box labelBox = Box.createHorizontalBox();
      progressBox.add(progressPanel);
      labelBox.add(labelPanel);
      
      detailBox.add(Box.createVerticalStrut(10));
      detailBox.add(progressBox);
      detailBox.add(Box.createVerticalStrut(10));
      detailBox.add(labelBox);
      detailBox.setBorder(new EmptyBorder(5, 5, 0, 5));

      JPanel controlPanel = new JPanel();
      // Two rows with a 10 pixel vertical gap stack Start above Cancel.
      controlPanel.setLayout(new GridLayout(2, 0, 0, 10));
      controlPanel.add(start);
      controlPanel.add(cancel);
      controlPanel.setBorder(new EmptyBorder(10, 0, 10, 5));
            
      dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
      dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
      dialog.pack();
      
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      // getSize returns a copy, so the clamping below only feeds the centring arithmetic and does
      // not resize the dialog.
      Dimension dialogSize = dialog.getSize();
      
      // A dialog taller than the screen is treated as half the screen height when centring, and
      // one wider than the screen as exactly the screen width, so the computed corner never goes
      // negative.
      if (dialogSize.height > screenSize.height)
         dialogSize.height = screenSize.height / 2;
         
      if (dialogSize.width > screenSize.width)
         dialogSize.width = screenSize.width;
      
      // For example, a 1920x1080 screen and a 520x140 dialog put the top-left corner at (700,
      // 470).
      dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
      dialog.setVisible(true);
   }
   
   
   /**
    * Converts recordCount/numberOfRecords to a rounded whole percentage: for 37 of 150 records the
    * ratio 0.2467 times 100 is 24.67, which rounds to 25 and shows as "25%".
    */
   private void setProgress() {
   
      Double progressPct = new Double(Math.round((double)recordCount/(double)numberOfRecords * 100));
      int progress = progressPct.intValue();
      progressBar.setValue(progress);
      progressBar.setString(progress + "%");
      
      // getInstance uses the default locale, so the counts get grouping separators, such as 1,234
      // in an English locale.
      NumberFormat numberFormat = NumberFormat.getInstance();
      progressLabel.setText("    " + numberFormat.format(recordCount) + " records exported [out of " + numberFormat.format(numberOfRecords) + "]");
   }
   
   
   /**
    * Opens the finished workbook with the desktop's default handler for .xlsx files; any failure
    * is shown in an error box rather than rethrown.
    */
   private void exportComplete() {
   
      try {
         //  open the file in the default application
         
         Desktop.getDesktop().open(exportFile);
      }
      catch (Exception ex) {
         JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }
   }

   
   /**
    * Called from the worker thread; the message box is queued onto the Swing event thread with
    * invokeLater instead of being shown directly from the worker.
    */
   public void threadException(final String exceptionMessage, final String exceptionTitle) {
      
      EventQueue.invokeLater(
         new Runnable() {
            public void run() {
               JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
            }
         }
      );  
   }

   
   /**
    * Worker that builds the workbook off the event thread; its fields hold the workbook, sheet,
    * current row, fonts and styles created in createFile and used by the cell helpers.
    */
   class WriteFileThread extends Thread {
   
      /**
       * Cleared by cancel from the event thread and read once per customer in the createFile loop.
       */
      private boolean keepRunning = true;
   
      private XSSFWorkbook workBook = null;
      private XSSFSheet workSheet = null;
      private XSSFRow row = null;
      private XSSFFont titleFont = null;
      private XSSFFont normalFont = null;
      private XSSFCellStyle titleStyle = null;
      private XSSFCellStyle titleCenterStyle = null;
      private XSSFCellStyle normalStyle = null;
      private XSSFCellStyle normalCenterStyle = null;
      private XSSFCellStyle wrapStyle = null;      
           

   /**
    * Entry point for thread     
   */
   
      public void run() {
      
         // init must run first because it sets numberOfRecords, which the progress updates in
         // createFile divide by and which init checks is nonzero. The dialog is disposed after
         // createFile returns, and that includes a cancelled run.
         try {
            init();
            createFile();
            dialog.dispose();
         }
         catch (Exception e) {
            // On any failure, including the no-records case from init, the dialog stays open with
            // Start re-enabled, and the message is shown through threadException.
            start.setEnabled(true);
            cancel.setEnabled(false);

            threadException(e.getMessage(), "Error");
         }
      }
           
     
  /**
   * Allow the user to cancel the export
     
   */
   
      public void cancel() {
      
         // Only sets the flag; the worker finishes its current customer before it notices.
         keepRunning = false;
      }
      
      
   /**
    * Set export cell value in Excel workbook
     
   */
   
      private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle cellStyle, String cellValue) {
   
         // Creates a new cell in the given column, stores the text as a rich-text string and
         // applies the style; the cell is returned for further changes.
         XSSFCell cell = row.createCell(column);
         cell.setCellValue(new XSSFRichTextString(cellValue));
         cell.setCellStyle(cellStyle);
         return cell;
      }
      
      
      /**
       * Numeric variant: the float is stored as a numeric cell value.
       */
      private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle cellStyle, float cellValue) {
   
         XSSFCell cell = row.createCell(column);
         cell.setCellValue(cellValue);
         cell.setCellStyle(cellStyle);
         return cell;
      }
      
      
      /**
       * Boolean variant of setCell.
       */
      private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle cellStyle, boolean cellValue) {
   
         XSSFCell cell = row.createCell(column);
         cell.setCellValue(cellValue);
         cell.setCellStyle(cellStyle);
         return cell;
      }
      
      
      /**
       * Stores cellValue as a formula expression rather than text, so the spreadsheet application
       * computes the cell's value.
       */
      private XSSFCell setCellFormula(XSSFRow row, short column, XSSFCellStyle cellStyle, String cellValue) {
   
         XSSFCell cell = row.createCell(column);
         cell.setCellFormula(cellValue);
         cell.setCellStyle(cellStyle);
         return cell;
      }
      
      
      /**
       * Must run after workBook, titleFont and normalFont are assigned, because every style takes
       * one of those objects. All five styles draw thin borders on every side; the two title
       * styles and wrapStyle wrap text, and the two Center styles centre it horizontally.
       */
      private void setCellStyles() {
      
         titleStyle = workBook.createCellStyle();
         titleStyle.setFont(titleFont);
         titleStyle.setWrapText(true);
         titleStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
         titleStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
         titleStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
         titleStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
         
         titleCenterStyle = workBook.createCellStyle();
         titleCenterStyle.setFont(titleFont);
         titleCenterStyle.setWrapText(true);
         titleCenterStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
         titleCenterStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
         titleCenterStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
         titleCenterStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
         titleCenterStyle.setAlignment(XSSFCellStyle.ALIGN_CENTER);
         
         normalStyle = workBook.createCellStyle();
         normalStyle.setFont(normalFont);
         normalStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
         normalStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
         normalStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
         normalStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
         
         normalCenterStyle = workBook.createCellStyle();
         normalCenterStyle.setFont(normalFont);
         normalCenterStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
         normalCenterStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
         normalCenterStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
         normalCenterStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
         normalCenterStyle.setAlignment(XSSFCellStyle.ALIGN_CENTER);
         
         wrapStyle = workBook.createCellStyle();
         wrapStyle.setFont(normalFont);
         wrapStyle.setWrapText(true);
         wrapStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
         wrapStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
         wrapStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
         wrapStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);         
      }
      
      
   /**
    * Initialise processing of report
   */
   
      private void init() throws Exception {
      
         ResultSet resultSet;
         
         //  count the number of customers

         String countQuery = 
                              " select count(*)" +
                              " from   tblCustomer left join tblAddress on" +
                              "     tblAddress.ID = tblCustomer.AddressID";

         // Uses the same left join as the main query in createFile, so, with the data unchanged,
         // the count matches the number of rows the loop reads and the bar ends at 100%.
         try {
            resultSet = DatabaseManager.executeQuery("db_statement", countQuery);

            // If the query returns no row, numberOfRecords keeps its previous value.
            if (resultSet.next())
               numberOfRecords = resultSet.getInt(1);
         	      	      
            resultSet.close();
         }
         catch (Exception ex) {
            // Rethrown unchanged so that run reports it.
            throw ex;
         }
      	
         // Stopping here means createFile never runs against an empty customer table and no
         // temporary file is created.
         if (numberOfRecords == 0)
            throw new Exception("No matching records found");     
      }

      
      /**
       * Builds the whole sheet in memory, then writes it to exportFile. The title goes in row 0,
       * row 1 is left blank, the column headings go in row 2 and data starts at row 3, with one
       * blank row after each duplicate group.
       */
      private void createFile() throws Exception {

         ResultSet resultSet;
         ResultSet resultSet2;
         ResultSet resultSet3;
         
         int rowId = 0;
         
      //  create file for writing to
      
         exportFile = File.createTempFile("Example Company", ".xlsx");
         // The file is added to the shared Params.tempFiles list as soon as it exists, before
         // anything can fail while the sheet is built.
         Params.tempFiles.addElement(exportFile);
         
      //  create blank worksheet

         workBook = new XSSFWorkbook(); 
         workSheet = workBook.createSheet();
                     
      //  set font styles
         
         titleFont = workBook.createFont();
         titleFont.setFontName("Tahoma");
         titleFont.setFontHeightInPoints((short)8);
         titleFont.setBoldweight(XSSFFont.BOLDWEIGHT_BOLD);
         
         normalFont = workBook.createFont();
         normalFont.setFontName("Tahoma");
         normalFont.setFontHeightInPoints((short)8);
         
      //  set cell styles
         
         setCellStyles();
  
      //  create report title and column titles
      
         row = workSheet.createRow(rowId);
         
         // The title is merged across columns 0 to 2; cells 1 and 2 are still created with
         // titleStyle so that the borders cover the whole merged area.
         workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 0, 2));
         setCell(row, (short)0, titleStyle, reportTitle);
         setCell(row, (short)1, titleStyle, "");
         setCell(row, (short)2, titleStyle, "");
         
         // Two increments leave row 1 empty as a spacer between the title and the headings.
         rowId++;
         rowId++;

         row = workSheet.createRow(rowId);
         
         setCell(row, (short)0, titleStyle, "Account number");
         setCell(row, (short)1, titleStyle, "Surname");
         setCell(row, (short)2, titleStyle, "Address line 1");
         setCell(row, (short)3, titleStyle, "Address line 2");
         setCell(row, (short)4, titleStyle, "Address line 3");
         setCell(row, (short)5, titleStyle, "Address town");
         setCell(row, (short)6, titleStyle, "Address county");
         setCell(row, (short)7, titleCenterStyle, "Postcode");
         setCell(row, (short)8, titleCenterStyle, "CRN");
         
         rowId++;
         
         // Holds the IDs already written in a group. If Smith with ID 5 comes first and matches
         // Smith with ID 9 at the same postcode, 9 and then 5 are added, so when ID 9's own row
         // arrives its search is skipped and the pair is not listed twice.
         Vector<Long> duplicateCustomerIDs = new Vector<Long>();  //  IDs of duplicate customers
      	
         try {
            String query = 
                           " select tblCustomer.ID," +
                           "        tblCustomer.AccountNumber," +
                           "        tblCustomer.Surname," +
                           "        tblAddress.Line1," +
                           "        tblAddress.Line2," +
                           "        tblAddress.Line3," +
                           "        tblAddress.Town," +
                           "        tblAddress.County," +
                           "        tblAddress.Postcode" +
                           " from   tblCustomer left join tblAddress on" +
                           "     tblAddress.ID = tblCustomer.AddressID" +
                           " order by tblCustomer.Surname," +
                           "          tblCustomer.AccountNumber";

            resultSet = DatabaseManager.executeQuery("db_statement", query);
        	
            // Customers arrive sorted by surname and then by account number, so each group is
            // headed by the member whose account number sorts first.
            while (resultSet.next()) {
               long customerID = resultSet.getLong(1);
               String customerAccountNumber = resultSet.getString(2);
               String customerSurname = resultSet.getString(3);
               String addressLine1 = resultSet.getString(4);
               String addressLine2 = resultSet.getString(5);
               String addressLine3 = resultSet.getString(6);
               String addressTown = resultSet.getString(7);
               String addressCounty = resultSet.getString(8);
               String postcode = resultSet.getString(9);

               // Each text column is trimmed only when it is non-null; a null stays null and is
               // passed to setCell as it is.
               if (customerAccountNumber != null)
                  customerAccountNumber = customerAccountNumber.trim();
                  
               if (customerSurname != null)
                  customerSurname = customerSurname.trim();
                  
               if (addressLine1 != null)
                  addressLine1 = addressLine1.trim();
                  
               if (addressLine2 != null)
                  addressLine2 = addressLine2.trim();
                  
               if (addressLine3 != null)
                  addressLine3 = addressLine3.trim();
                  
               if (addressTown != null)
                  addressTown = addressTown.trim();
                  
               if (addressCounty != null)
                  addressCounty = addressCounty.trim();
                  
               // A null postcode, as for a customer with no matching address row, becomes an empty
               // string so that the duplicate query and the postcode cell receive a string.
               if (postcode != null)
                  postcode = postcode.trim();
               else
                  postcode = "";
                  
            //  get the customer's CRNs
                  
               String customerCRN = "";

               // The CRN list is built for every customer but is written only if the customer
               // turns out to head a group.
               String query3 = 
                            " select Reference" +
                            " from   tblJob" +
                            " where  CustomerID = " + customerID +
                            " order by Reference";

               resultSet3 = DatabaseManager.executeQuery("db_statement3", query3);
        	      	      
               // Non-null references are trimmed and joined with ", " in reference order, so
               // references "A1 " and "B2" give "A1, B2"; null references are skipped.
               while (resultSet3.next()) {
                  String reference = resultSet3.getString(1);
               
                  if (reference != null) {
                     if (! customerCRN.equals(""))
                        customerCRN += ", ";
                        
                     customerCRN += reference.trim();
                  }
               }
               
               resultSet3.close();
               
            //  find customers with the same surname and postcode

               int duplicateCount = 0;
            	
               // A customer with no surname, or one already listed in an earlier group, is not
               // searched for duplicates.
               if ((customerSurname != null) &&
                   (duplicateCustomerIDs.indexOf(new Long(customerID)) < 0)) {             
                  // The match excludes the customer's own ID, so a customer with no other record
                  // of the same surname and postcode gets no rows back and writes nothing.
                  String query2 = 
                                  " select tblCustomer.ID," +
                                  "        tblCustomer.AccountNumber," +
                                  "        tblAddress.Line1," +
                                  "        tblAddress.Line2," +
                                  "        tblAddress.Line3," +
                                  "        tblAddress.Town," +
                                  "        tblAddress.County" +
                                  " from   tblCustomer left join tblAddress on" +
                                  "     tblAddress.ID = tblCustomer.AddressID" +
                                  " where  tblCustomer.Surname = '" + StringManager.SQLStringFormat(customerSurname) + "' and" +
                                  "    tblAddress.Postcode = '" + StringManager.SQLStringFormat(postcode) + "' and" +
                                  "    tblCustomer.ID != " + customerID;

                  resultSet2 = DatabaseManager.executeQuery("db_statement2", query2);
              	
                  // Each row here is a different customer whose surname and postcode match those
                  // of the head.
                  while (resultSet2.next()) {
                     long custID = resultSet2.getLong(1);
                     String accountNumber = resultSet2.getString(2);
                     String line1 = resultSet2.getString(3);
                     String line2 = resultSet2.getString(4);
                     String line3 = resultSet2.getString(5);
                     String town = resultSet2.getString(6);
                     String county = resultSet2.getString(7);

                     if (accountNumber != null)
                        accountNumber = accountNumber.trim();
                     
                     if (line1 != null)
                        line1 = line1.trim();
                        
                     if (line2 != null)
                        line2 = line2.trim();
                        
                     if (line3 != null)
                        line3 = line3.trim();
                        
                     if (town != null)
                        town = town.trim();
                        
                     if (county != null)
                        county = county.trim();
                        
                  //  get the customer's CRNs
                        
                     String custCRN = "";

                     query3 = 
                                  " select Reference" +
                                  " from   tblJob" +
                                  " where  CustomerID = " + custID +
                                  " order by Reference";

                     resultSet3 = DatabaseManager.executeQuery("db_statement3", query3);
              	      	      
                     while (resultSet3.next()) {
                        String reference = resultSet3.getString(1);
                     
                        if (reference != null) {
                           if (! custCRN.equals(""))
                              custCRN += ", ";
                              
                           custCRN += reference.trim();
                        }
                     }
                     
                     resultSet3.close();
                     
                     duplicateCount++;

                  //  add the original customer the first time around
                      
                     if (duplicateCount == 1) {
                        row = workSheet.createRow(rowId);
                        
                        setCell(row, (short)0, normalCenterStyle, customerAccountNumber);
                        setCell(row, (short)1, wrapStyle, customerSurname);
                        setCell(row, (short)2, wrapStyle, addressLine1);
                        setCell(row, (short)3, wrapStyle, addressLine2);
                        setCell(row, (short)4, wrapStyle, addressLine3);
                        setCell(row, (short)5, wrapStyle, addressTown);
                        setCell(row, (short)6, wrapStyle, addressCounty);
                        setCell(row, (short)7, normalCenterStyle, postcode);
                        setCell(row, (short)8, wrapStyle, customerCRN);
                        
                        rowId++;
                     }
                     
                  //  add the duplicate customer
                     
                     row = workSheet.createRow(rowId);
                     
                     setCell(row, (short)0, normalCenterStyle, accountNumber);
                     // The duplicate row reuses the head's surname and postcode, which query2
                     // matched on but does not select.
                     setCell(row, (short)1, wrapStyle, customerSurname);
                     setCell(row, (short)2, wrapStyle, line1);
                     setCell(row, (short)3, wrapStyle, line2);
                     setCell(row, (short)4, wrapStyle, line3);
                     setCell(row, (short)5, wrapStyle, town);
                     setCell(row, (short)6, wrapStyle, county);
                     setCell(row, (short)7, normalCenterStyle, postcode);
                     setCell(row, (short)8, wrapStyle, custCRN);
                     
                     rowId++;
                                          
                     // Marked as listed so that its own turn in the outer loop is skipped.
                     duplicateCustomerIDs.addElement(new Long(custID));
                  }
                  
                  resultSet2.close();
                  
                  // The head's ID is recorded only when it actually had matches, and the extra
                  // rowId increment leaves a blank row after the group.
                  if (duplicateCount > 0) {
                     duplicateCustomerIDs.addElement(new Long(customerID));
                     
                     rowId++;
                  }
               }
         	
               // Checked only after the current customer's group is complete, so a cancelled sheet
               // never ends partway through a group.
               if (! keepRunning)
                  break;  //  export cancelled
            	
               // Every customer read is counted, not just those with duplicates, so the count
               // tracks against numberOfRecords.
               recordCount++;
               setProgress();   //  update screen display
            	
            //  give other threads time to run
            
               this.sleep(0, 1);
            }
         	
            // After a break the result set is still closed here before the sheet is finished and
            // saved.
            resultSet.close();
         }
         catch (Exception ex) {
            // Rethrown unchanged so that run reports it and re-enables Start.
            throw ex;
         }
      	     	
      //  set the column widths 
      
         workSheet.setColumnWidth(0, 60 * 64);
         // Widths are in 1/256ths of a character: 120 * 64 = 7680 gives about 30 characters for
         // the surname and address lines, 80 * 64 about 20, 40 * 64 about 10 for the postcode, and
         // the 60 * 64 for column 0 above about 15.
         workSheet.setColumnWidth(1, 120 * 64);
         workSheet.setColumnWidth(2, 120 * 64);
         workSheet.setColumnWidth(3, 120 * 64);
         workSheet.setColumnWidth(4, 120 * 64);
         workSheet.setColumnWidth(5, 80 * 64);
         workSheet.setColumnWidth(6, 80 * 64);
         workSheet.setColumnWidth(7, 40 * 64);
         workSheet.setColumnWidth(8, 80 * 64);
         
      //  create page footer
         
         int currentYear =  Params.getCurrentDate().get(GregorianCalendar.YEAR);
         
         // The footer year comes from Params.getCurrentDate rather than being fixed in the text.
         workSheet.getFooter().setLeft("Copyright Example Company Ltd " + currentYear);
            
      //  set page setup details
         
         workSheet.setDisplayGridlines(false);
         // Page breaks are automatic; a fit width of 1 page and a fit height of 200 pages are
         // stored in the print setup, along with landscape orientation and A4 paper.
         workSheet.setAutobreaks(true);
         workSheet.setFitToPage(false);
         workSheet.getPrintSetup().setFitWidth((short)1);
         workSheet.getPrintSetup().setFitHeight((short)200);
         workSheet.getPrintSetup().setLandscape(true);
         workSheet.getPrintSetup().setPaperSize(XSSFPrintSetup.A4_PAPERSIZE);
      
      //  write the spreadsheet to disk
               
         FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());
         // The workbook is written even after a cancel, so the partial sheet is saved to disk but
         // not opened.
         workBook.write(fileOut);
         fileOut.close();
         
         if (keepRunning)
            exportComplete();
      }
   }
}

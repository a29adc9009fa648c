/*
 * Shows a modal progress dialog; when Start is pressed, a worker thread counts every job room and
 * then walks them ordered by job reference. For each room it sums the room's range prices in a
 * second query, and writes a spreadsheet row only when the room belongs to a job and its price
 * differs from a nonzero range total. The worker shares the record counters, progress widgets,
 * buttons and export file with the outer object. Cancelling only clears a flag that the loop
 * checks after each record. The workbook goes to a temporary file added to Params.tempFiles, and
 * is opened with the desktop's default application unless the export was cancelled.
 */
package com.welrira.customworld;

import com.welrira.textfields.LightAmountField;
import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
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
import java.util.Calendar;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

// Export Room Price Issues report to an Excel spreadsheet
public class ExportRoomPriceCheckToExcel {
  private String reportTitle = "Room Price Issues Report";

  /**
   * Set by init from the count query and used as the divisor in setProgress; recordCount goes up
   * once for each processed room, not once for each written row.
   */
  private int numberOfRecords = 0;
  private int recordCount = 0;
  
  private EscapeDialog dialog;
  private JProgressBar progressBar;
  private JLabel progressLabel;
    
  private JButton start = new JButton("Start");
  private JButton cancel = new JButton("Cancel");

  private File exportFile = null;
  /**
   * Stays null until Start is pressed; the Cancel button is disabled until then, so its listener
   * only runs once this has been assigned.
   */
  private WriteFileThread writeFileThread = null;

  public ExportRoomPriceCheckToExcel() {
    // createDialog ends by showing a modal dialog, so the constructor does not return until the
    // dialog is closed.
    createDialog();
  }

  private void createDialog() {
    dialog = new EscapeDialog(Params.frame, reportTitle, true);
    dialog.addWindowListener(new WindowAdapter(){
      public void windowOpened(WindowEvent e){
      }
      // Closing the window mid-export stops the loop at the next record, but the thread still
      // writes the partial workbook; it just skips opening it.
      public void windowClosing(WindowEvent e){
      	// operating system window closing
        if(writeFileThread != null)
          writeFileThread.cancel();
      }
      public void windowClosed(WindowEvent e){
        if(writeFileThread != null)
          writeFileThread.cancel();
      }
    });

    // Horizontal bar (orientation 0) with a 0 to 100 range, matching the whole-number percentage
    // that setProgress computes.
    progressBar = new JProgressBar(0, 0, 100);
    progressBar.setPreferredSize(new Dimension(400, 25));
    progressBar.setStringPainted(true);
    
    progressLabel = new JLabel(" ");
    progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
    progressLabel.setForeground(Color.black);

    start.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        try {
          // Start is disabled before the thread is created, so a second press cannot launch a
          // second worker over the same fields.
          start.setEnabled(false);
          cancel.setEnabled(true);
          
          writeFileThread = new WriteFileThread();
          writeFileThread.start();
        } catch(Exception ex) {
          // Only reached if creating or starting the thread throws; the buttons go back to their
          // idle state.
          start.setEnabled(true);
          cancel.setEnabled(false);
          JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }}
    );

    cancel.setEnabled(false);
    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        writeFileThread.cancel();
      }}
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
    controlPanel.setLayout(new GridLayout(2, 0, 0, 10));

    controlPanel.add(start);
    controlPanel.add(cancel);

    controlPanel.setBorder(new EmptyBorder(10, 0, 10, 5));

    dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
    dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

    dialog.pack();

    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension dialogSize = dialog.getSize();

    // The packed size is not changed here; an oversized height or width is only replaced in this
    // copy so the centring arithmetic keeps the dialog on screen.
    if(dialogSize.height > screenSize.height)
      dialogSize.height = screenSize.height / 2;
    if(dialogSize.width > screenSize.width)
      dialogSize.width = screenSize.width;

    dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
    dialog.setVisible(true);
  }
  
  /**
   * Called by the worker after each record; for example, 37 of 150 gives 24.67, which rounds to 25
   * and shows "25%". numberOfRecords is never zero here, because init throws first.
   */
  private void setProgress() {
    Double progressPct = new Double(Math.round(((double) recordCount / numberOfRecords) * 100));
    int progress = progressPct.intValue();
    progressBar.setValue(progress);
    progressBar.setString(progress + "%");

    NumberFormat numberFormat = NumberFormat.getInstance();
    progressLabel.setText("    " + numberFormat.format(recordCount) + " records exported [out of " + numberFormat.format(numberOfRecords) + "]");
  }

  private void exportComplete() {
    try {
      // Opens the .xlsx with whatever application the operating system associates with it.
      Desktop.getDesktop().open(exportFile);
    } catch(Exception ex) {
      JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
  }
  
  // thread exception
  public void threadException(final String exceptionMessage, final String exceptionTitle) {
    // Posted to the event queue because it is called from the worker thread rather than the Swing
    // event thread.
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
      }
    });
  }

  /**
   * Performs the whole export off the event thread: init counts the records, then createFile
   * builds, writes and optionally opens the workbook.
   */
  class WriteFileThread extends Thread {
    /**
     * Cleared by cancel() from the event thread and read once per record by the loop in
     * createFile.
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

    public void run() {
      try {      	
        init();
        createFile();
      	
        // Disposing fires windowClosed, which calls cancel() again; by then createFile has
        // returned, so the flag has no further effect.
        dialog.dispose();
      } catch (Exception e) {
        // On failure the dialog stays open with Start enabled again, so the user can retry.
        start.setEnabled(true);
        cancel.setEnabled(false);
        threadException(e.getMessage(), "Error");
      }
    }

    // cancel processing
    public void cancel() {
      keepRunning = false;
    }

    /**
     * Each overload creates a new cell in the given column and applies the style after setting the
     * value; text is wrapped in a rich text string.
     */
    private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, String value) {
      XSSFCell cell = row.createCell(column);
      cell.setCellValue(new XSSFRichTextString(value));
      cell.setCellStyle(style);
      return cell;
    }
    
    private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, float value) {
      XSSFCell cell = row.createCell(column);
      cell.setCellValue(value);
      cell.setCellStyle(style);
      return cell;
    }
    
    private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, boolean value) {
      XSSFCell cell = row.createCell(column);
      cell.setCellValue(value);
      cell.setCellStyle(style);
      return cell;
    }
    
    private XSSFCell setCellFormula(XSSFRow row, short column, XSSFCellStyle style, String formula) {
      XSSFCell cell = row.createCell(column);
      cell.setCellFormula(formula);
      cell.setCellStyle(style);
      return cell;
    }

    /**
     * The fonts must already exist because every style references them, so createFile creates both
     * fonts before calling this. All five styles draw thin borders on all sides; the title and
     * wrap styles also wrap text, and the two centre styles align horizontally.
     */
    private void setCellStyles() {
      // title
      titleStyle = workBook.createCellStyle();
      titleStyle.setFont(titleFont);
    	titleStyle.setWrapText(true);
      titleStyle.setBorderTop(CellStyle.BORDER_THIN);
      titleStyle.setBorderBottom(CellStyle.BORDER_THIN);
      titleStyle.setBorderLeft(CellStyle.BORDER_THIN);
      titleStyle.setBorderRight(CellStyle.BORDER_THIN);

      // centered title
      titleCenterStyle = workBook.createCellStyle();
      titleCenterStyle.setFont(titleFont);
    	titleCenterStyle.setWrapText(true);
      titleCenterStyle.setBorderTop(CellStyle.BORDER_THIN);
      titleCenterStyle.setBorderBottom(CellStyle.BORDER_THIN);
      titleCenterStyle.setBorderLeft(CellStyle.BORDER_THIN);
      titleCenterStyle.setBorderRight(CellStyle.BORDER_THIN);
      titleCenterStyle.setAlignment(CellStyle.ALIGN_CENTER);

      // normal
      normalStyle = workBook.createCellStyle();
      normalStyle.setFont(normalFont);
      normalStyle.setBorderTop(CellStyle.BORDER_THIN);
      normalStyle.setBorderBottom(CellStyle.BORDER_THIN);
      normalStyle.setBorderLeft(CellStyle.BORDER_THIN);
      normalStyle.setBorderRight(CellStyle.BORDER_THIN);

      // centered normal
      normalCenterStyle = workBook.createCellStyle();
      normalCenterStyle.setFont(normalFont);
      normalCenterStyle.setBorderTop(CellStyle.BORDER_THIN);
      normalCenterStyle.setBorderBottom(CellStyle.BORDER_THIN);
      normalCenterStyle.setBorderLeft(CellStyle.BORDER_THIN);
      normalCenterStyle.setBorderRight(CellStyle.BORDER_THIN);
      normalCenterStyle.setAlignment(CellStyle.ALIGN_CENTER);

      // wrap
      wrapStyle = workBook.createCellStyle();
      wrapStyle.setFont(normalFont);
    	wrapStyle.setWrapText(true);
      wrapStyle.setBorderTop(CellStyle.BORDER_THIN);
      wrapStyle.setBorderBottom(CellStyle.BORDER_THIN);
      wrapStyle.setBorderLeft(CellStyle.BORDER_THIN);
      wrapStyle.setBorderRight(CellStyle.BORDER_THIN);
    }
  
    private void init() throws Exception {
      // Uses the same joins as the main query and no filter, so the count equals the number of
      // loop iterations, not the number of rows that end up in the sheet.
      String countQuery = 
        " select count(*) from" +
        "   (tblJobRoom left join tblJob on" +
        "     tblJob.ID = tblJobRoom.JobID) left join tblCustomer on" +
        "     tblCustomer.ID = tblJob.CustomerID";
      
      try {
        ResultSet resultSet = DatabaseManager.executeQuery("db_statement", countQuery);
        if(resultSet.next()) {
          numberOfRecords = resultSet.getInt(1);
        }
        
        resultSet.close();
      } catch (Exception ex) {
        throw ex;
      }
      
      // The exception's message reaches the user through run's catch block; this check also keeps
      // setProgress from dividing by zero.
      if(numberOfRecords == 0)
        throw new Exception("No matching records found");
    }

    private void createFile() throws Exception {
      int rowId = 0;

      // The temp file is created before any data is read and added to Params.tempFiles right away,
      // so it is recorded even if the export later fails.
      exportFile = File.createTempFile("Example Interiors", ".xlsx");
      Params.tempFiles.addElement(exportFile);

      workBook = new XSSFWorkbook();
      workSheet = workBook.createSheet();

      // font
      titleFont = workBook.createFont();
      titleFont.setFontName("Tahoma");
      titleFont.setFontHeightInPoints((short) 8);
      titleFont.setBoldweight(XSSFFont.BOLDWEIGHT_BOLD);

      normalFont = workBook.createFont();
      normalFont.setFontName("Tahoma");
      normalFont.setFontHeightInPoints((short) 8);

      setCellStyles();
      
      // heading
      row = workSheet.createRow(rowId);
      // Merges columns A to C of the first row; columns 1 and 2 still get empty cells with the
      // title style so the borders run across the whole merged block.
      workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, (short) 0, (short) 2));
      setCell(row, (short) 0, titleStyle, reportTitle);
      setCell(row, (short) 1, titleStyle, "");
      setCell(row, (short) 2, titleStyle, "");
      rowId++;
      
      // Row 1 is left empty; the column headings go on row 2, and data rows start at row 3.
      rowId++; // blank
      
      row = workSheet.createRow(rowId);
      setCell(row, (short) 0, titleCenterStyle, "Job Reference");
      setCell(row, (short) 1, titleStyle, "Surname");
      setCell(row, (short) 2, titleStyle, "Room");
      setCell(row, (short) 3, titleCenterStyle, "Room Price");
      setCell(row, (short) 4, titleCenterStyle, "Total Range Price");
      rowId++;

      // Used to convert float amounts to display text: setAmount takes the value, and getText
      // returns it in Params.amountFormat.
      LightAmountField roomPrice = new LightAmountField();
      LightAmountField totalRangePrice = new LightAmountField();
      
      roomPrice.setAmountFormat(Params.amountFormat);
      totalRangePrice.setAmountFormat(Params.amountFormat);

      try {
        String query = 
          " select tblJob.ID," +
          "        tblJob.Reference," +
          "        tblCustomer.Surname," +
          "        tblJobRoom.ID," +
          "        tblJobRoom.Name," +
          "        tblJobRoom.Price" +
          " from" +
          "   (tblJobRoom left join tblJob on" +
          "     tblJob.ID = tblJobRoom.JobID) left join tblCustomer on" +
          "     tblCustomer.ID = tblJob.CustomerID" +
          " order by tblJob.Reference";

        ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
        while(resultSet.next()) {
          long jobID = resultSet.getLong(1);
          String reference = resultSet.getString(2);
          String customerSurname = resultSet.getString(3);
          // The room ID is read as an int but the job ID as a long; both are spliced straight into
          // the per-room query below.
          int jobRoomID = resultSet.getInt(4);
          String roomName = resultSet.getString(5);
          roomPrice.setAmount(resultSet.getFloat(6));

          if(reference != null)
            reference = reference.trim();
          if(customerSurname != null)
            customerSurname = customerSurname.trim();

          // Sums every range price for this job and room; it uses a different statement name from
          // the outer query, which is still being iterated.
          String query3 =
            " select SUM(Price) from" +
            "   tblJobRoomRange" +
            " where" +
            "  JobID = " + jobID +
            " and" +
            "    RoomID = " + jobRoomID;

          ResultSet resultSet3 = DatabaseManager.executeQuery("db_statement3", query3);
          // SUM returns exactly one row, so the total is overwritten for every room rather than
          // carried over. When no range rows exist, SUM is NULL and getFloat yields 0.
          while(resultSet3.next()) {
            totalRangePrice.setAmount(resultSet3.getFloat(1));
          }

          resultSet3.close(); 

          // A room with no matching job has a NULL job ID, read as 0, and is skipped. For example,
          // a price of 1200.00 against a range total of 1150.00 is written; totals of 1200.00 or 0
          // are not.
          if(jobID > 0 && !(roomPrice.getAmount() == totalRangePrice.getAmount()) && !(totalRangePrice.getAmount() == 0)) {
            row = workSheet.createRow(rowId);
            setCell(row, (short) 0, normalCenterStyle, reference);
            setCell(row, (short) 1, wrapStyle, customerSurname);
            setCell(row, (short) 2, wrapStyle, roomName);
            setCell(row, (short) 3, normalCenterStyle, roomPrice.getText());
            setCell(row, (short) 4, normalCenterStyle, totalRangePrice.getText());
            rowId++;
          }

          // Breaking before the increment means a cancelled record is not counted in the progress.
          if(!keepRunning)
            break;

          recordCount++;          
          setProgress();
          // A pause of one nanosecond, which gives other threads a chance to run between records.
          sleep(0, 1);
        }
        
        resultSet.close();
      } catch (Exception e) {
        throw e;
      }

      // Widths are in 1/256ths of a character: 2560 is 10 characters, 5120 is 20, 8960 is 35, and
      // 3840 is 15.
      workSheet.setColumnWidth(0, 2560);
      workSheet.setColumnWidth(1, 5120);
      workSheet.setColumnWidth(2, 8960);
      workSheet.setColumnWidth(3, 3840);
      workSheet.setColumnWidth(4, 3840);

      // The current year from Params is appended to the footer text.
      int currentYear = (Params.getCurrentDate()).get(Calendar.YEAR);

      workSheet.getFooter().setLeft("Copyright Example Interiors Ltd " + currentYear);
      workSheet.setDisplayGridlines(false);
      workSheet.setAutobreaks(true);
      workSheet.setFitToPage(false);
      // Printing scales the sheet to one page wide and allows up to 200 pages tall.
      workSheet.getPrintSetup().setFitWidth((short) 1);
      workSheet.getPrintSetup().setFitHeight((short) 200);
      workSheet.getPrintSetup().setLandscape(true);
      workSheet.getPrintSetup().setPaperSize((short) 9); // A4 paper

      // The file is written even after a cancel, so it holds every row produced up to that point.
      FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());
      workBook.write(fileOut);
      fileOut.close();

      // The file is opened only when the loop ran to the end without being cancelled.
      if(keepRunning)
        exportComplete();    
    }
  }
}

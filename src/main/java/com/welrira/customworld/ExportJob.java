/*
 * Runs a database export on its own thread: run opens two read connections and looks up the job's
 * address, then writes the matching rows of each configured job table as rec elements inside a
 * database root element of an XML file. It then strips unprintable characters from the file and,
 * when built with the four-argument constructor, zips it and deletes the plain file. Progress,
 * completion, cancellation and failure reach the parent object only through its public methods,
 * looked up by name and parameter types through reflection. cancel clears a flag that the row and
 * table loops check after each record, so the job reports an abort instead of completion.
 */
package com.welrira.customworld;

import com.welrira.customworld.dataxfer.DataTable;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.StringManager;
import com.welrira.utils.StripControl;
import com.welrira.utils.Zip;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

/**
 * <p>Title: ExportJob.java</p>
 * <p>Description: Background task to export data to xml file and optionally zip it.</p>
 */
class ExportJob extends Thread
{
  /**
   * Receives every callback by reflection, so it needs public setProgressLabel(String),
   * setProgress(Long, Long), processAborted(), processCompleted() and exportJobException(String,
   * String) methods.
   */
  private Object parent;
  /**
   * Used directly in the WHERE clauses of every query this job builds.
   */
  private long jobID;

  private File exportFile;
  private File compressedExportFile;
  /**
   * Filled by init from tblJob; it stays 0 when no tblJob row matches jobID.
   */
  private long jobAddressID;

  /**
   * True only when the four-argument constructor is used; it guards every use of
   * compressedExportFile, which is null otherwise.
   */
  private boolean compressExportFile = false;

  // Controls for main processing loop
  private boolean keepRunning = true;

  /**
   * Passed as the nanosecond argument of Thread.sleep(0, sleepTime), giving a pause of about one
   * nanosecond after each record.
   */
  private int sleepTime = 1;

  // Export progress counters
  private long numberOfRecords = 0; // number of records to export from current table

  /**
   * Reset to 0 at the start of each table and raised once per exported row, so setProgress reports
   * progress within the current table only.
   */
  private long recordCount = 0; // record count for current table

  /**
   * Raised once for each element line written: the two root lines, each rec start and end, and
   * each key or fld line.
   */
  private long fileRecordCount = 0; // record count for xml export file

  // Database connections
  private Connection dbRead = null;
  private Connection dbRead2 = null;

  private Statement readStatement = null;
  private Statement readStatement2 = null;

  // XML file writer
  PrintWriter fileWriter = null;

  /**
   * Set only by processAborted; run reads it to skip processCompleted after a cancelled export.
   */
  private boolean abort = false;


  /**
   * Both fields are reused for every DATE and TIMESTAMP value, with their display formats set once
   * in the constructors.
   */
  private LightDateField columnValueDate = new LightDateField();
  private LightDateTimeField columnValueDateTime = new LightDateTimeField();


  /**
   * Plain export: compressExportFile stays false and compressedExportFile stays null.
   */
  ExportJob(Object parent, long jobID, File exportFile)
  {
    this.parent = parent;
    this.jobID = jobID;

    this.exportFile = exportFile;
    compressExportFile = false;

    columnValueDate.setDisplayFormat((byte) 5);
    columnValueDateTime.setDisplayFormat((byte) 11);
  }

  ExportJob(Object parent, long jobID, File exportFile, File compressedExportFile)
  {
    this.parent = parent;
    this.jobID = jobID;

    this.exportFile = exportFile;
    this.compressedExportFile = compressedExportFile;
    compressExportFile = true;

    columnValueDate.setDisplayFormat((byte) 5);
    columnValueDateTime.setDisplayFormat((byte) 11);
  }

  /**
   * Each phase has its own catch; a failure in init or createExportFile goes to exportJobException
   * and returns, so processCompleted runs only after a full export that was not cancelled.
   */
  @Override
  public void run()
  {
    try
    {
      init();
    }
    catch (Exception e)
    {
      exportJobException(e.getMessage(), "Custom World - Export Job");
      return;
    }
    try
    {
      createExportFile();
    }
    catch (Exception e)
    {
      exportJobException(e.getMessage(), "Custom World - Export Job");
      return;
    }
    if (!abort)
      processCompleted();
  }

  /**
   * Does not stop the thread at once; the export notices the cleared flag only after finishing its
   * current record.
   */
  public void cancel()
  {
    keepRunning = false;
  }

  /**
   * Any failure while connecting is rethrown with the prefix "Error creating database connection -
   * ", and run passes that message on to the parent.
   */
  private void init() throws Exception
  {
    setProgressLabel("Preparing ...");

    try
    {
      // Open read connections and create statements
      dbRead = DatabaseManager.getDBConnection(Params.db_url,
                                               Params.db_username,
                                               Params.db_password);
      dbRead2 = DatabaseManager.getDBConnection(Params.db_url,
                                                Params.db_username,
                                                Params.db_password);
      readStatement = DatabaseManager.getDBStatement(dbRead);
      readStatement2 = DatabaseManager.getDBStatement(dbRead2);
    }
    catch (Exception ex)
    {
      throw new Exception("Error creating database connection - "
                          + ex.getMessage());
    }

    // Get main address id for the job
    String query = " select AddressID"
                   + " from   tblJob"
                   + " where  ID = " + jobID;

    try
    {
      // If no tblJob row has this ID, jobAddressID keeps 0 and the tblAddress export looks for ID
      // 0.
      ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

      if (resultSet.next())
      {
        jobAddressID = resultSet.getLong(1);
      }

      resultSet.close();
    }
    catch (Exception ex)
    {
      throw ex;
    }
  }

  /**
   * Any exception escapes to run, which reports it through exportJobException.
   */
  private void createExportFile() throws Exception
  {
    //-------------------------------------------------------------------------
    // Create the export file and write the process data - order is important
    //-------------------------------------------------------------------------

    // If the file already exists delete it
    try
    {
      if (exportFile.exists())
        exportFile.delete();
      // The compress check comes first so compressedExportFile is never touched when it is null.
      if (compressExportFile == true && compressedExportFile.exists())
        compressedExportFile.delete();

      fileWriter = new PrintWriter(new BufferedWriter(new FileWriter(exportFile)));
    }
    catch (IOException e)
    {
      throw e;
    }

    // Write file header info
    fileWriter.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

    // Write xml script (beginning of document)
    fileWriter.println("<database>");
    fileRecordCount++;

    // Export the database tables
    try
    {
      exportTables();
    }
    catch (Exception e)
    {
      throw e;
    }

    // On cancel the closing root tag is never written, and the file is left unstripped and
    // uncompressed; processAborted closes it.
    if (keepRunning == false)
    {
      processAborted();
      return;
    }

    // Write xml script (end of document)
    fileWriter.println("</database>");
    fileRecordCount++;

    // Close export file
    fileWriter.close();

    // Remove any unprintable characters from export file
    setProgressLabel("Removing any unprintable characters ...");
    // Stripping works on the closed file and must happen before zipping, so the archive holds the
    // cleaned text.
    try
    {
      // Create temp file
      File tempFile = File.createTempFile("tmp", ".xml", exportFile.getAbsoluteFile().getParentFile());

      // Copy contents of export file to temp file while removing any unprintable characters
      StripControl.file(exportFile.getPath(), tempFile.getPath());

      // Delete export file and rename temp file to export file name
      String fileName = exportFile.getPath();
      exportFile.delete();
      tempFile.renameTo(new File(fileName));
    }
    catch (Exception e)
    {
      throw e;
    }


    if (compressExportFile == true)
    {
      // Compress export file
      setProgressLabel("Compressing the file ...");
      try
      {
        // After zipping, the plain XML file is deleted, leaving only the compressed file.
        Zip.zipFiles(compressedExportFile, new File[]
                     {exportFile}, false);

        // Delete the export file
        exportFile.delete();
      }
      catch (Exception e)
      {
        throw e;
      }
    }

  }

  /**
   * Reflection failures are only printed, so a parent lacking the method does not stop the export.
   */
  private void setProgressLabel(String text)
  {
    try
    {
      Class[] parameterTypes =
          {String.class};

      Object[] arguments =
          {text};

      Method setProgressLabelMethod = parent.getClass().getMethod("setProgressLabel", parameterTypes);
      setProgressLabelMethod.invoke(parent, arguments);
    }
    catch (NoSuchMethodException e)
    {
      e.printStackTrace();
    }
    catch (IllegalAccessException e)
    {
      e.printStackTrace();
    }
    catch (InvocationTargetException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * The values are boxed because getMethod matches exact parameter types: the parent must declare
   * setProgress(Long, Long), and a setProgress(long, long) would not be found.
   */
  private void setProgress(long itemCountParam, long numberOfItemsParam)
  {
    Long itemCount = new Long(itemCountParam);
    Long numberOfItems = new Long(numberOfItemsParam);

    try
    {
      Class[] parameterTypes =
          {Long.class, Long.class};

      Object[] arguments =
          {itemCount, numberOfItems};

      Method setProgressMethod = parent.getClass().getMethod("setProgress", parameterTypes);
      setProgressMethod.invoke(parent, arguments);
    }
    catch (NoSuchMethodException e)
    {
      e.printStackTrace();
    }
    catch (IllegalAccessException e)
    {
      e.printStackTrace();
    }
    catch (InvocationTargetException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Each cleanup step is skipped when its object is null, so this works however far init got; the
   * first SQLException ends the remaining closes and is ignored.
   */
  private void processAborted()
  {
    // Close export file
    if (fileWriter != null)
      fileWriter.close();

    // Close statement and db connection
    try
    {
      if (readStatement != null)
        readStatement.close();
      if (readStatement2 != null)
        readStatement2.close();
      if (dbRead != null)
      {
        dbRead.rollback();
        dbRead.close();
      }
      if (dbRead2 != null)
      {
        dbRead2.rollback();
        dbRead2.close();
      }
    }
    catch (SQLException e)
    {
      // No need to log this
    }
    // Flag the job as aborted
    abort = true;

    // Notify parent that job has been aborted
    try
    {
      // Null parameter types and arguments select and call the parent's no-argument
      // processAborted.
      Class[] parameterTypes = null;
      Object[] arguments = null;

      Method processAbortedMethod = parent.getClass().getMethod("processAborted", parameterTypes);
      processAbortedMethod.invoke(parent, arguments);
    }
    catch (NoSuchMethodException e)
    {
      e.printStackTrace();
    }
    catch (IllegalAccessException e)
    {
      e.printStackTrace();
    }
    catch (InvocationTargetException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Same connection cleanup as processAborted, without closing fileWriter, which createExportFile
   * has already closed.
   */
  private void processCompleted()
  {
    // Close statement and db connection
    try
    {
      if (readStatement != null)
        readStatement.close();
      if (readStatement2 != null)
        readStatement2.close();
      if (dbRead != null)
      {
        dbRead.rollback();
        dbRead.close();
      }
      if (dbRead2 != null)
      {
        dbRead2.rollback();
        dbRead2.close();
      }
    }
    catch (SQLException e)
    {
      // No need to log this
    }

    // Notify parent that job is completed
    try
    {
      Class[] parameterTypes = null;
      Object[] arguments = null;

      Method processCompletedMethod = parent.getClass().getMethod("processCompleted", parameterTypes);

      processCompletedMethod.invoke(parent, arguments);
    }
    catch (NoSuchMethodException e)
    {
      e.printStackTrace();
    }
    catch (IllegalAccessException e)
    {
      e.printStackTrace();
    }
    catch (InvocationTargetException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Called from run with the failure message; the title it passes is a fixed string chosen by run.
   */
  private void exportJobException(String exceptionMessage,
                                  String exceptionTitle)
  {
    // Close export file
    if (fileWriter != null)
      fileWriter.close();

    // Close statement and db connection
    try
    {
      if (readStatement != null)
        readStatement.close();
      if (readStatement2 != null)
        readStatement2.close();
      if (dbRead != null)
      {
        dbRead.rollback();
        dbRead.close();
      }
      if (dbRead2 != null)
      {
        dbRead2.rollback();
        dbRead2.close();
      }
    }
    catch (SQLException e)
    {
      // No need to log this
    }

    // Notify parent that an exception has occurred and the job has been
    // terminated
    try
    {
      Class[] parameterTypes =
          {String.class, String.class};

      Object[] arguments =
          {exceptionMessage, exceptionTitle};

      Method exportJobExceptionMethod = parent.getClass().getMethod("exportJobException", parameterTypes);

      exportJobExceptionMethod.invoke(parent, arguments);
    }
    catch (NoSuchMethodException e)
    {
      e.printStackTrace();
    }
    catch (IllegalAccessException e)
    {
      e.printStackTrace();
    }
    catch (InvocationTargetException e)
    {
      e.printStackTrace();
    }

  }

  /**
   * Tables are exported in the order getJobDataTables returns them, and the loop stops after the
   * table during which cancel was seen.
   */
  private void exportTables() throws Exception
  {
    setProgressLabel("Exporting database tables");

    // Export table data
    Vector exportTables = Params.getJobDataTables();
    for (int table = 0; table < exportTables.size(); table++)
    {
      DataTable exportTable = (DataTable) exportTables.elementAt(table);
      String tableName = exportTable.getTableName();
      String tableDescription = exportTable.getTableDescription();
      String[] keys = exportTable.getKeys();

      try
      {
        exportTable(tableName, tableDescription, keys);
      }
      catch (Exception ex)
      {
        throw ex;
      }
      if (keepRunning == false)
        break;
    }
  }

  /**
   * Its WHERE clause must match the one in exportTable, so the count gives the right total for the
   * progress bar.
   */
  private long getNumberOfRecords(String tableName) throws Exception
  {
    long numberOfRecords = 0;

    String query = " select count(*) from\t " + tableName;
    // tblAddress is filtered by the address found in init, tblJob by its own ID, and every other
    // table by a JobID column, which those tables must have.
    if (tableName.equals("tblAddress"))
      query += " where  ID = " + jobAddressID;
    else if (tableName.equals("tblJob"))
      query += " where  ID = " + jobID;
    else
      query += " where  JobID = " + jobID;

    try
    {
      ResultSet resultSet = readStatement.executeQuery(query);
      if (resultSet.next())
      {
        numberOfRecords = resultSet.getLong(1);
      }
      resultSet.close();
    }
    catch (SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                          "] Database error code:" + ex.getErrorCode());
    }

    return numberOfRecords;
  }

  /**
   * The row query uses readStatement2 while the count above uses readStatement.
   */
  private void exportTable(String tableName,
                           String tableDescription,
                           String[] keys) throws Exception
  {
    setProgressLabel("Exporting " + tableDescription);

    recordCount = 0;
    numberOfRecords = getNumberOfRecords(tableName);

    String query = " select * from\t " + tableName;
    if (tableName.equals("tblAddress"))
      query += " where  ID = " + jobAddressID;
    else if (tableName.equals("tblJob"))
      query += " where  ID = " + jobID;
    else
      query += " where  JobID = " + jobID;

    try
    {
      ResultSet resultSet = readStatement2.executeQuery(query);
      ResultSetMetaData resultSetMetaData = resultSet.getMetaData();

      // Each row becomes one rec element whose tbl attribute names the table; a table with no
      // matching rows writes nothing.
      while (resultSet.next())
      {
        // Write xml script (start of rec)
        fileWriter.println("<rec tbl=\"" + tableName + "\">");
        fileRecordCount++;

        exportTableData(tableName, resultSet, resultSetMetaData, keys);

        // Write xml script (end of rec)
        fileWriter.println("</rec>");
        fileRecordCount++;

        // The check comes after the closing rec tag, so a cancelled file ends with a whole record.
        if (keepRunning == false)
          break;

        try
        {
          sleep(0, sleepTime);
        }
        catch (Exception e)
        {
          throw e;
        }
      }
      resultSet.close();
    }
    catch (SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                          "] Database error code:" + ex.getErrorCode());
    }

  }

  /**
   * Columns are written in result set order, and the row's progress is reported after its last
   * column.
   */
  private void exportTableData(String tableName,
                               ResultSet resultSet,
                               ResultSetMetaData resultSetMetaData,
                               String[] keys) throws Exception
  {
    int numberOfColumns = resultSetMetaData.getColumnCount();
    String columnName = null;
    int columnType = 0;
    String columnDataType = null;
    String columnValue = null;

    for (int column = 1; column <= numberOfColumns; column++)
    {
      columnName = resultSetMetaData.getColumnName(column);
      columnType = resultSetMetaData.getColumnType(column);
      try
      {
        columnDataType = getColumnDataType(resultSet, column, columnType);
        columnValue = getColumnValue(resultSet, column, columnType);
      }
      catch (Exception e)
      {
        // Wraps type errors with the table and column name so the parent's message points to the
        // failing field.
        throw new Exception("Table:" + tableName + " Column:" + columnName +
                            "\n" + e.getMessage());
      }

      // Test if the column is a key field
      boolean keyField = false;
      // The match ignores case; a column named twice in keys would be written twice as a key
      // element.
      for (int i = 0; i < keys.length; i++)
      {
        if (keys[i].equalsIgnoreCase(columnName))
        {
          // Write field as key to xml file
          fileWriter.println("<key nam=\"" + columnName + "\" typ=\"" + columnDataType + "\" val=\"" +
                             nlStringFormat(StringManager.XMLStringFormat(columnValue)) +
                             "\"></key>");
          fileRecordCount++;
          keyField = true;
        }
      }
      // If not a key field write value to xml file
      if (!keyField)
      {
        // Key and fld elements share a layout: name, type code from getColumnDataType, and a value
        // escaped for XML and then for newlines.
        fileWriter.println("<fld nam=\"" + columnName + "\" typ=\"" + columnDataType + "\" val=\"" +
                           nlStringFormat(StringManager.XMLStringFormat(columnValue)) +
                           "\"></fld>");
        fileRecordCount++;
      }
    }

    recordCount++;
    setProgress(recordCount, numberOfRecords);
  }

  /**
   * Maps each JDBC type to the type code written in the typ attribute: for example INTEGER gives
   * "0", NUMERIC "1", VARCHAR "2", DOUBLE "3", DATE "4" and TIMESTAMP "5"; its case list must stay
   * the same as getColumnValue's.
   */
  private String getColumnDataType(ResultSet resultSet, int column,
                                   int columnType) throws Exception
  {
    String columnDataType = null;

    switch (columnType)
    {
      case Types.NUMERIC:
        columnDataType = "1";
        break;
      case Types.CHAR:
      case Types.VARCHAR:
      case -1:
      case -10:
      case -9:
        columnDataType = "2";
        break;
      case Types.DOUBLE:
      case Types.FLOAT:
      case Types.DECIMAL:
      case Types.REAL:
        columnDataType = "3";
        break;
      case Types.DATE:
        columnDataType = "4";
        break;
      case Types.TIMESTAMP:
        columnDataType = "5";
        break;
      case Types.INTEGER:
      case -6:
      case Types.SMALLINT:
        columnDataType = "0";
        break;
      default:
        throw new Exception("Unrecognised column type [" + columnType + "]");
    }

    return columnDataType;
  }

  /**
   * Numeric getters return 0 for SQL NULL, so wasNull is checked right after each one to tell a
   * real 0 from a missing value.
   */
  private String getColumnValue(ResultSet resultSet, int column,
                                int columnType) throws Exception
  {
    String columnValue = null;

    switch (columnType)
    {
      case Types.NUMERIC:
        // NUMERIC is read as a long, so a value such as 12.75 in a NUMERIC column is exported as
        // "12".
        columnValue = resultSet.getLong(column) + "";
        if (resultSet.wasNull())
          columnValue = null;
        break;
      case Types.CHAR:
      case Types.VARCHAR:
      case -1:
      case -10:
      case -9:
        columnValue = resultSet.getString(column);
        break;
      case Types.DOUBLE:
      case Types.FLOAT:
      case Types.DECIMAL:
      case Types.REAL:
        // Doubles are turned into text by string concatenation, so 2 becomes "2.0".
        columnValue = resultSet.getDouble(column) + "";
        if (resultSet.wasNull())
          columnValue = null;
        break;
      case Types.DATE:
        columnValueDate.setDate(resultSet.getDate(column));
        columnValue = columnValueDate.getText();
        break;
      case Types.TIMESTAMP:
        columnValueDateTime.setDateTime(resultSet.getTimestamp(column));
        columnValue = columnValueDateTime.getText();
        break;
      case Types.INTEGER:
      case Types.SMALLINT:
      case -6:
        columnValue = resultSet.getInt(column) + "";
        if (resultSet.wasNull())
          columnValue = null;
        break;
      default:
        throw new Exception("Unrecognised column type [" + columnType + "]");
    }

    // A missing value is written as the four-letter text NULL, and other values lose their leading
    // and trailing spaces; a CHAR value such as "AB  " becomes "AB".
    if (columnValue == null)
      columnValue = "NULL";
    else
      columnValue = columnValue.trim();

    return columnValue;
  }

  /** Returns a copy of s with every "\n" character replaced
  *  with the character reference &amp;#xa;.<br>
  */
  private String nlStringFormat(String s)
  {
    String retvalue = s;

    StringBuffer hold = new StringBuffer();
    for (int i = 0; i < s.length(); i++)
    {
      char c;
      // XML parsers turn a literal newline inside an attribute value into a space, so writing the
      // character reference keeps multi-line text intact; for example "a\nb" becomes "a&#xa;b".
      if ( (c = s.charAt(i)) == '\n')
      {
        hold.append("&#xa;");
      }
      else
      {
        hold.append(c);
      }
    }
    retvalue = hold.toString();
    return retvalue;
  }
}

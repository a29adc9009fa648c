/*
 * Imports database records from a zipped XML export on its own thread, inserting new rows and
 * updating existing ones through JDBC. The run goes in a fixed order: open two connections, unzip
 * the archive, count the extracted file's non-empty lines, then stream the XML through SAX with
 * this object as the handler. startElement builds a DataRecord from each rec element and its key
 * and fld children, and endElement hands the finished record to importRecord. importRecord maps
 * names to the database spelling, checks whether the row exists and runs an update or an insert.
 * Progress, completion and errors are reported to the parent object through reflective calls to
 * its public methods.
 */
package com.welrira.customworld;

import com.welrira.customworld.dataxfer.DataRecord;
import com.welrira.customworld.dataxfer.DataRecordColumn;
import com.welrira.customworld.dataxfer.DataTable;
import com.welrira.extranet.dataxfer.datarecords.RecordSet;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.Zip;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.TreeMap;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

class ImportDatabase extends Thread implements ContentHandler
{
  private Object       parent            = null;
  private File         importFile        = null;
  /**
   * Cancellation flag set by cancel from another thread and read by the import thread between
   * stages and after every imported record.
   */
  private boolean      keepRunning       = true;
  /**
   * Nanosecond part of the pause importRecord takes between records; the millisecond part is zero.
   */
  private int          sleepTime         = 1;
  private Connection   dbRead            = null;
  private Connection   dbWrite           = null;
  private Statement    readStatement     = null;
  private Statement    writeStatement    = null;
  private String       currentTablename  = "";
  private String       databaseTablename = "";
  /**
   * Maps any spelling of a column name to the spelling the database reports for the current table,
   * because the map ignores case; it is rebuilt whenever the record's table changes.
   */
  private TreeMap      tableColumnNames  = new TreeMap(String.CASE_INSENSITIVE_ORDER);
  /**
   * Counts every SAX start element, not only rec, and is the value reported as progress.
   */
  private long         recordCount       = 0;
  /**
   * Total used for progress, taken from the count of non-empty lines in the extracted file.
   */
  private long         numberOfRecords   = 0;
  /**
   * Records written since the last commit; the write connection commits when this reaches
   * commitRate or when the table changes.
   */
  private int          commitCount       = 0;
  private int          commitRate        = 100;
  /**
   * Parse state shared between the SAX callbacks: the rec being built and the key or fld column
   * most recently read.
   */
  private DataRecord   record            = null;
  private DataRecordColumn column        = null;
  /**
   * One date/date-time pair serves getColumnSQLValue and the other serves getColumnSQLQueryValue;
   * the constructor gives both pairs the same formats.
   */
  private LightDateField columnSQLValueDate         = new LightDateField();
  private LightDateTimeField columnSQLValueDateTime = new LightDateTimeField();
  private LightDateField columnSQLQueryValueDate         = new LightDateField();
  private LightDateTimeField columnSQLQueryValueDateTime = new LightDateTimeField();

  /**
   * Keeps the parent that receives the reflective callbacks and the zip file to import; it does no
   * I/O, and the work starts when the thread runs.
   */
  ImportDatabase(Object parent, File importFile)
  {
    this.parent = parent;
    this.importFile = importFile;
    columnSQLValueDate.setDisplayFormat((byte)5);
    columnSQLValueDate.setDBFormat(Params.dateDBFormat);
    columnSQLValueDateTime.setDisplayFormat((byte)11);
    columnSQLValueDateTime.setDBFormat(Params.dateTimeDBFormat);
    columnSQLQueryValueDate.setDisplayFormat((byte)5);
    columnSQLQueryValueDate.setDBFormat(Params.dateDBFormat);
    columnSQLQueryValueDateTime.setDisplayFormat((byte)11);
    columnSQLQueryValueDateTime.setDBFormat(Params.dateTimeDBFormat);
  }

  /**
   * Each stage reports its own failure to the parent and stops, and the cancel flag is checked
   * between stages, so at most one of processAborted, importDatabaseException or processCompleted
   * is sent per run from this method.
   */
  public void run()
  {
    try
    {
      init();
    }
    catch (Exception e)
    {
      importDatabaseException(e.getMessage(), "Custom World - Import Database");
      return;
    }
    if (!keepRunning)
    {
      processAborted();
      return;
    }

    try
    {
      // Finds the system temporary directory by creating a temp file and taking its parent; the
      // archive is extracted there.
      String tempDir = File.createTempFile("tmp","z").getParent();
      Vector unzippedFiles = Zip.unzipFile(tempDir, importFile);
      // Only the first extracted file is imported, and it replaces importFile, so the later delete
      // removes the extracted XML, not the archive.
      importFile = (File)unzippedFiles.elementAt(0);
    }
    catch (Exception e)
    {
      importDatabaseException(e.getMessage(), "Custom World - Import Database");
      return;
    }
    if (!keepRunning)
    {
      processAborted();
      return;
    }
    try
    {
      importDatabase();
    }
    catch (Exception e)
    {
      // A cancel during import has already rolled back and called processAborted inside
      // importRecord, so this path returns without sending a second notice.
      if (!keepRunning)
      {
        return;
      }
      importDatabaseException(e.getMessage(), "Custom World - Import Database");
      return;
    }
    // Reached only after a full import and commit.
    importFile.delete();
    processCompleted();
  }

  /**
   * Only raises the flag; the import stops at the next check, which is after the current record at
   * the latest.
   */
  public void cancel()
  {
    keepRunning = false;
  }

  /**
   * Opens two separate connections: dbRead serves the existence and column-name queries, and
   * dbWrite carries the inserts and updates that are committed in batches.
   */
  private void init() throws Exception
  {
    setProgressLabel("Preparing ...");

    // Connect to the database
    try
    {
      dbRead = DatabaseManager.getDBConnection(Params.db_url,Params.db_username,Params.db_password);
      dbWrite = DatabaseManager.getDBConnection(Params.db_url,Params.db_username,Params.db_password);
      readStatement = DatabaseManager.getDBStatement(dbRead);
      writeStatement = DatabaseManager.getDBStatement(dbWrite);
    }
    catch (Exception ex)
    {
      throw new Exception("Error creating database connection - " + ex.getMessage());
    }
  }

  /**
   * Sends a status text to the parent's public setProgressLabel(String); reflection failures are
   * printed and the import goes on.
   */
  private void setProgressLabel(String text)
  {
    try
    {
      Class[] parameterTypes = { String.class};
      Object[] arguments = {text};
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
   * Boxes both counts because the lookup asks for a setProgress(Long, Long) signature, so a parent
   * method taking primitive longs would not be found.
   */
  private void setProgress(long itemCountParam, long numberOfItemsParam)
  {
    Long itemCount = new Long(itemCountParam);
    Long numberOfItems = new Long(numberOfItemsParam);
    try
    {
      Class[] parameterTypes = { Long.class, Long.class};
      Object[] arguments = {itemCount, numberOfItems};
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
   * Closes the statements, rolls back and closes both connections, then calls the parent's
   * no-argument processAborted. A SQLException is swallowed, so the parent is notified even when a
   * close or rollback fails.
   */
  private void processAborted()
  {
    try
    {
      if (readStatement != null)
      {
        readStatement.close();
      }
      if (writeStatement != null)
      {
        writeStatement.close();
      }
      if (dbRead != null)
      {
        dbRead.rollback();
        dbRead.close();
      }
      if (dbWrite != null)
      {
        dbWrite.rollback();
        dbWrite.close();
      }
    }
    catch (SQLException e)
    {
    }
    try
    {
      // A null parameter-type array is treated as empty by getMethod, so this finds the
      // no-argument method.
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
   * Same cleanup as processAborted, followed by the parent's processCompleted; importDatabase has
   * already committed dbWrite, so the rollback here has no pending writes to undo.
   */
  private void processCompleted()
  {
    try
    {
      if (readStatement != null)
      {
        readStatement.close();
      }
      if (writeStatement != null)
      {
        writeStatement.close();
      }
      if (dbRead != null)
      {
        dbRead.rollback();
        dbRead.close();
      }
      if (dbWrite != null)
      {
        dbWrite.rollback();
        dbWrite.close();
      }
    }
    catch (SQLException e)
    {
    }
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
   * Cleans up as the other end-of-run methods do, then passes the message and dialog title to the
   * parent's importDatabaseException(String, String).
   */
  private void importDatabaseException(String exceptionMessage, String exceptionTitle)
  {
    try
    {
      if (readStatement != null)
      {
        readStatement.close();
      }
      if (writeStatement != null)
      {
        writeStatement.close();
      }
      if (dbRead != null)
      {
        dbRead.rollback();
        dbRead.close();
      }
      if (dbWrite != null)
      {
        dbWrite.rollback();
        dbWrite.close();
      }
    }
    catch (SQLException e)
    {
    }
    try
    {
      Class[] parameterTypes = { String.class, String.class};
      Object[] arguments = {exceptionMessage, exceptionTitle};
      Method importDatabaseExceptionMethod = parent.getClass().getMethod("importDatabaseException", parameterTypes);
      importDatabaseExceptionMethod.invoke(parent, arguments);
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
   * Forwards an informational message and title to the parent's importDatabaseMessage(String,
   * String).
   */
  private void importDatabaseMessage(String messageText, String messageTitle)
  {
    try
    {
      Class[] parameterTypes = { String.class, String.class};
      Object[] arguments = {messageText, messageTitle};
      Method importDatabaseMessageMethod = parent.getClass().getMethod("importDatabaseMessage", parameterTypes);
      importDatabaseMessageMethod.invoke(parent, arguments);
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
   * Counts the non-empty lines of the file to use as the progress total, refreshing the label
   * while it reads.
   */
  private long getRecordCount(File loadFile) throws Exception
  {
    FileReader    fr = null;
    String        loadLine = null;
    long          lineCount = 0;
    BufferedReader loadFileReader = null;

    try
    {
      fr = new FileReader (loadFile);
      loadFileReader = new BufferedReader (fr);
    }
    catch (IOException e)
    {
      throw e;
    }
    do
    { try
      {
        loadLine = loadFileReader.readLine();
        if (loadLine != null && loadLine.length() > 0)
        {
          lineCount++;
        }
        if ((lineCount % 1000) == 0)
        {
          setProgressLabel("Preparing ... [" + lineCount + "]");
        }
      }
      catch (IOException e)
      {
        throw e;
      }
    }
    while (loadLine != null);
    loadFileReader.close();
    return lineCount;
  }

  /**
   * Batches committed earlier by importRecord stay in the database if a later record fails; only
   * the uncommitted tail is rolled back here.
   */
  private void importDatabase() throws Exception
  {
    setProgressLabel("Preparing ...");
    try
    {
      numberOfRecords = getRecordCount(importFile);
    }
    catch (Exception e)
    {
      throw new Exception("Error opening file - " + e.getMessage());
    }
    setProgressLabel("Importing database records ...");
    setProgress(recordCount, numberOfRecords);

    try
    {
      readXMLFile();
      // Commits the last batch, which has fewer than commitRate records since the last table
      // change or batch commit.
      dbWrite.commit();
    }
    catch (Exception ex)
    {
      try
      {
        dbWrite.rollback();
      }
      catch (SQLException e)
      {
      }
      throw ex;
    }
  }

  /**
   * Builds a Xerces SAX reader by class name and streams the file through this object, so every
   * record is imported while the parse runs.
   */
  private void readXMLFile() throws IOException, SAXException, Exception
  {
    String vendorParserClass = "org.apache.xerces.parsers.SAXParser";
    XMLReader reader = null;

    try
    {
      reader = XMLReaderFactory.createXMLReader(vendorParserClass);
      // Do not resolve external entities or DTDs from the import file
      reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      // Makes startElement and endElement receive the events, which is where records are built and
      // written.
      reader.setContentHandler(this);
      // The path string is used as the system identifier from which the parser opens the file.
      InputSource inputSource = new InputSource(importFile.getPath());
      reader.parse(inputSource);
    }
    catch (IOException ioe)
    {
      throw ioe;
    }
    catch (SAXException saxe)
    {
      throw saxe;
    }
    catch (Exception ex)
    {
      throw ex;
    }
  }

  // ContentHandler implementation
  public void setDocumentLocator (Locator locator)
  {}

  /**
   * Only startElement and endElement act on the document; the remaining handler callbacks do
   * nothing.
   */
  public void startDocument ()
  throws SAXException
  {}

  public void endDocument ()
  throws SAXException
  {}

  public void processingInstruction (String target, String data)
  throws SAXException
  {}

  public void startPrefixMapping(String prefix, String uri)
  {}

  public void endPrefixMapping(String prefix)
  {}

  /**
   * Builds the record being imported from attributes only, matching element and attribute names
   * without regard to case. A repeated attribute overwrites the earlier value, and unknown
   * attributes and elements are ignored, although they are still counted.
   */
  public void startElement (String namespaceURI, String localName,
                            String qName, Attributes atts)
  throws SAXException
  {
    // The database root element carries nothing to import.
    if (!localName.equalsIgnoreCase("database"))
    {
      if (localName.equalsIgnoreCase("rec"))
      {
        // Each rec replaces the previous record, so its key and fld children must follow it before
        // the next rec starts.
        record = new DataRecord();
        for (int i = 0; i < atts.getLength(); i++)
        {
          String attributeName = atts.getLocalName(i);
          String attributeValue = atts.getValue(i);
          if (attributeName.equalsIgnoreCase("rid"))
          {
            record.setRecordID(attributeValue);
          }
          if (attributeName.equalsIgnoreCase("tbl"))
          {
            record.setTableName(attributeValue);
          }
          if (attributeName.equalsIgnoreCase("grp"))
          {
            record.setCommitGroupID(attributeValue);
          }
        }
      }
      else if (localName.equalsIgnoreCase("key"))
      {
        column = new DataRecordColumn();
        for (int i = 0; i < atts.getLength(); i++)
        {
          String attributeName = atts.getLocalName(i);
          String attributeValue = atts.getValue(i);
          if (attributeName.equalsIgnoreCase("nam"))
          {
            column.setColumnName(attributeValue);
          }
          if (attributeName.equalsIgnoreCase("typ"))
          {
            column.setColumnDataType(attributeValue);
          }
          if (attributeName.equalsIgnoreCase("val"))
          {
            column.setColumnValue(attributeValue);
          }
        }
        // Relies on a preceding rec having set record; key columns become the match criteria and
        // fld columns become the values to write.
        record.addDataRecordKeyColumn(column);
      }
      else if (localName.equalsIgnoreCase("fld"))
      {
        column = new DataRecordColumn();
        for (int i = 0; i < atts.getLength(); i++)
        {
          String attributeName = atts.getLocalName(i);
          String attributeValue = atts.getValue(i);
          if (attributeName.equalsIgnoreCase("nam"))
          {
            column.setColumnName(attributeValue);
          }
          if (attributeName.equalsIgnoreCase("typ"))
          {
            column.setColumnDataType(attributeValue);
          }
          if (attributeName.equalsIgnoreCase("val"))
          {
            column.setColumnValue(attributeValue);
          }
        }
        record.addDataRecordFieldColumn(column);
      }
    }
    // Runs for every start element, including database, key and fld.
    recordCount++;
  }

  /**
   * A record is written only when its closing rec tag arrives, after all its key and fld children
   * have been added.
   */
  public void endElement(String namespaceURI, String localName, String qName)
  throws SAXException
  {
    if (localName.equalsIgnoreCase("rec"))
    {
      try
      {
        importRecord();
      }
      catch (Exception ex)
      {
        // Wrapping keeps the cause, so it passes out of reader.parse and its message reaches run.
        throw new SAXException(ex);
      }
    }
  }

  /**
   * Text content between tags is ignored; all values come from the val attributes.
   */
  public void characters(char[] ch, int start, int length)
  throws SAXException
  {}

  public void ignorableWhitespace(char[] ch, int start, int length)
  throws SAXException
  {}

  public void skippedEntity(String name)
  throws SAXException
  {}

  /**
   * Writes one parsed record and handles commit batching, progress reporting, cancellation and
   * pacing.
   */
  private void importRecord() throws Exception
  {
    String updateStatement = null;
    Vector updateValues = new Vector();
    NumberFormat numberFormat = NumberFormat.getInstance();

    // For tables A, A, B the write connection commits before the first B record and the batch
    // count restarts; the empty check skips this on the first record.
    if (!record.getTableName().equalsIgnoreCase(currentTablename) && !currentTablename.equals(""))
    {
      dbWrite.commit();
      commitCount = 0;
    }
    currentTablename = record.getTableName();
    // Records of tblDatabaseVersion produce no statement but still count toward the commit batch
    // and progress.
    if (currentTablename.equalsIgnoreCase("tblDatabaseVersion"))
    {
    }
    else if (recordExists(setDatabaseNames(record)))
    {
      // setDatabaseNames has already rewritten the record in place, so both the update and the
      // insert use the database spelling of the table and column names.
      updateStatement = updateRecord(record, updateValues);
    }
    else
    {
      updateStatement = createRecord(record, updateValues);
    }
    // Stays null for tblDatabaseVersion and for updates with no fld columns, so nothing is
    // executed.
    if (updateStatement != null)
    {
      try
      {
        PreparedStatement preparedStatement = dbWrite.prepareStatement(updateStatement);
        for (int i = 0; i < updateValues.size(); i++)
        {
          // Values were added in placeholder order, so position i binds parameter i + 1.
          preparedStatement.setObject(i + 1, updateValues.elementAt(i));
        }
        preparedStatement.executeUpdate();
        preparedStatement.close();
      }
      catch (SQLException ex)
      {
        System.out.println(updateStatement);
        throw new Exception(ex.getMessage() + " ["+ex.getSQLState()+"] Database error code:" + ex.getErrorCode());
      }
    }
    // With commitRate 100, the 100th record since the last commit triggers a commit and resets the
    // count to 0.
    commitCount++;
    if (commitCount == commitRate)
    {
      dbWrite.commit();
      commitCount = 0;
    }
    setProgress(recordCount, numberOfRecords);
    setProgressLabel("Imported "+numberFormat.format(recordCount)+" records [out of " + numberFormat.format(numberOfRecords)+"]");
    // Uncommitted writes are discarded, the parent is told, and the exception ends the parse; run
    // then sees keepRunning false and stays silent.
    if (!keepRunning)
    { try
     {
       dbWrite.rollback();
     }
     catch (SQLException e)
     {
     }
     processAborted();
     throw new Exception("Import cancelled");
    }
    // Skipped once the element count reaches the line count.
    if (recordCount < numberOfRecords)
    {
      sleep(0,sleepTime);
    }
  }

  /**
   * Checks for a row whose key columns equal the record's key values; one returned row is enough.
   */
  private boolean recordExists(DataRecord record) throws Exception
  {
    boolean recordExists = false;
    RecordSet keyColumns = record.getDataRecordKeyColumns();
    int keyNumber = 0;
    String exists = " select 0 from "+record.getTableName()+" where ";
    Vector existsValues = new Vector();
    DataRecordColumn column = null;
    Enumeration columns = keyColumns.elements();
    while (columns.hasMoreElements())
    {
      try
      {
        column = (DataRecordColumn)columns.nextElement();
        if (keyNumber == 0)
        {
          exists = exists + column.getColumnName()+" = ?";
        }
        else
        {
          exists = exists + " and " + column.getColumnName()+" = ?";
        }
        // Placeholders and values are added together, so for keys id and code the query becomes "
        // select 0 from T where id = ? and code = ?" with two values.
        existsValues.addElement(getColumnSQLQueryValue(column));
      }
      catch (Exception ex)
      {
        throw ex;
      }
      keyNumber++;
    }
    try
    {
      // Runs on the read connection, apart from the batched writes.
      PreparedStatement existsStatement = dbRead.prepareStatement(exists);
      for (int i = 0; i < existsValues.size(); i++)
      {
        existsStatement.setObject(i + 1, existsValues.elementAt(i));
      }
      // A key value of NULL binds null, and in SQL col = NULL matches no row, so such a record
      // takes the insert path.
      ResultSet resultSet = existsStatement.executeQuery();
      if (resultSet.next())
      {
        recordExists = true;
      }
      resultSet.close();
      existsStatement.close();
    }
    catch (SQLException ex)
    {
      throw new Exception(ex.getMessage() + " ["+ex.getSQLState()+"] Database error code:" + ex.getErrorCode());
    }
    return recordExists;
  }

  /**
   * Fills updateValues with the field values first and the key values after, matching the
   * placeholder order: fields a and b with key id give " update T set a = ?, b = ? where id = ?".
   */
  private String updateRecord(DataRecord record, Vector updateValues) throws Exception
  {
    DataRecordColumn column = null;
    String update = " update "+record.getTableName()+" set ";
    RecordSet fieldColumns = record.getDataRecordFieldColumns();
    int fieldNumber = 0;
    Enumeration columns = fieldColumns.elements();
    while (columns.hasMoreElements())
    {
      try
      {
        column = (DataRecordColumn)columns.nextElement();
        if (fieldNumber == 0)
        {
          update = update + column.getColumnName()+" = ?";
        }
        else
        {
          update = update + ", " + column.getColumnName()+" = ?";
        }
        updateValues.addElement(getColumnSQLValue(column));
      }
      catch (Exception ex)
      {
        throw ex;
      }
      fieldNumber++;
    }
    // A record with no fld columns has nothing to set, and null tells importRecord to skip it.
    if (fieldNumber == 0)
    {
      return null;
    }

    String whereClause = " where ";
    RecordSet  keyColumns = record.getDataRecordKeyColumns();
    int keyNumber = 0;
    Enumeration keyColumnsEnum = keyColumns.elements();
    while (keyColumnsEnum.hasMoreElements())
    {
      try
      {
        column = (DataRecordColumn)keyColumnsEnum.nextElement();
        if (keyNumber == 0)
        {
          whereClause = whereClause + column.getColumnName()+" = ?";
        }
        else
        {
          whereClause = whereClause + " and " + column.getColumnName()+" = ?";
        }
        // Key values come from the query conversion because they fill the where clause.
        updateValues.addElement(getColumnSQLQueryValue(column));
      }
      catch (Exception ex)
      {
        throw ex;
      }
      keyNumber++;
    }
    update = update + whereClause;
    return update;
  }

  /**
   * Inserts key and fld columns together; columnNumber carries across both loops so commas stay
   * correct, and key id with field name gives " insert into T (id,name) values (?,?)".
   */
  private String createRecord(DataRecord record, Vector updateValues) throws Exception
  {
    RecordSet keyColumns = record.getDataRecordKeyColumns();
    RecordSet fieldColumns = record.getDataRecordFieldColumns();
    String insert = " insert into "+record.getTableName() ;
    String columnNames = " (";
    String columnValues = " values (";
    DataRecordColumn column = null;
    int columnNumber = 0;
    Enumeration columns = keyColumns.elements();
    while (columns.hasMoreElements())
    {
      try
      {
        column = (DataRecordColumn)columns.nextElement();
        if (columnNumber == 0)
        {
          columnNames = columnNames + column.getColumnName();
          columnValues = columnValues + "?";
        }
        else
        {
          columnNames = columnNames + "," + column.getColumnName();
          columnValues = columnValues + ",?";
        }
        // Here key values use the write conversion, since they become stored values.
        updateValues.addElement(getColumnSQLValue(column));
      }
      catch (Exception ex)
      {
        throw ex;
      }
      columnNumber++;
    }
    Enumeration fieldColumnsEnum = fieldColumns.elements();
    while (fieldColumnsEnum.hasMoreElements())
    {
      try
      {
        column = (DataRecordColumn)fieldColumnsEnum.nextElement();
        if (columnNumber == 0)
        {
          columnNames = columnNames + column.getColumnName();
          columnValues = columnValues + "?";
        }
        else
        {
          columnNames = columnNames + "," + column.getColumnName();
          columnValues = columnValues + ",?";
        }
        updateValues.addElement(getColumnSQLValue(column));
      }
      catch (Exception ex)
      {
        throw ex;
      }
      columnNumber++;
    }
    columnNames = columnNames + ")";
    columnValues = columnValues + ")";
    insert = insert + columnNames;
    insert = insert + columnValues;
    return insert;
  }

  // The SQL names the table and columns as the program's tables and the database have them, never as the file spells them
  private DataRecord setDatabaseNames(DataRecord record) throws Exception
  {
    // The table lookup and metadata query run only when the table changes, so a run of records for
    // the same table reuses the cached names.
    if (!record.getTableName().equalsIgnoreCase(databaseTablename))
    {
      // Cleared first, so after an unknown-table failure the next record repeats the lookup.
      databaseTablename = "";
      tableColumnNames.clear();
      Enumeration tables = Params.getDataTables().elements();
      while (tables.hasMoreElements())
      {
        String tableName = ((DataTable)tables.nextElement()).getTableName();
        if (tableName.equalsIgnoreCase(record.getTableName()))
        {
          // If several configured tables match without regard to case, the last one wins.
          databaseTablename = tableName;
        }
      }
      if (databaseTablename.equals(""))
      {
        throw new Exception("Unknown table [" + record.getTableName() + "]");
      }
      try
      {
        // The always-false condition returns no rows but still yields the column metadata.
        ResultSet resultSet = readStatement.executeQuery(" select * from " + databaseTablename + " where 1 = 0");
        ResultSetMetaData resultSetMetaData = resultSet.getMetaData();
        for (int i = 1; i <= resultSetMetaData.getColumnCount(); i++)
        {
          // Key and value are both the database spelling; the map's case-insensitive order lets a
          // file spelling such as CUSTNAME find custName.
          tableColumnNames.put(resultSetMetaData.getColumnName(i), resultSetMetaData.getColumnName(i));
        }
        resultSet.close();
      }
      catch (SQLException ex)
      {
        throw new Exception(ex.getMessage() + " ["+ex.getSQLState()+"] Database error code:" + ex.getErrorCode());
      }
    }
    record.setTableName(databaseTablename);
    RecordSet[] columnSets = {record.getDataRecordKeyColumns(), record.getDataRecordFieldColumns()};
    for (int i = 0; i < columnSets.length; i++)
    {
      Enumeration columns = columnSets[i].elements();
      while (columns.hasMoreElements())
      {
        DataRecordColumn column = (DataRecordColumn)columns.nextElement();
        if (!tableColumnNames.containsKey(column.getColumnName()))
        {
          throw new Exception("Unknown column [" + column.getColumnName() + "] in table " + databaseTablename);
        }
        // Each column name is replaced by the database spelling, so later SQL uses only names the
        // database reported.
        column.setColumnName((String)tableColumnNames.get(column.getColumnName()));
      }
    }
    return record;
  }

  /**
   * Turns the column's text value into the JDBC object for its typ code: 0 gives Integer, 1 Long,
   * 2 String, 3 BigDecimal, 4 java.sql.Date, 5 Timestamp.
   */
  private Object getColumnSQLValue(DataRecordColumn column) throws Exception
  {
    Object columnSQLValue = "";
    String  dataType = column.getColumnDataType();
    String  columnName = column.getColumnName();
    String  columnValue = column.getColumnValue();
    if (dataType.equals("0"))
    {
      // For codes 0 to 3 the text NULL, in any case, binds SQL null; other non-numeric text throws
      // NumberFormatException, which fails the import.
      columnSQLValue = columnValue.equalsIgnoreCase("NULL") ? null : Integer.valueOf(columnValue);
    }
    if (dataType.equals("1"))
    {
      columnSQLValue = columnValue.equalsIgnoreCase("NULL") ? null : Long.valueOf(columnValue);
    }
    if (dataType.equals("2"))
    {
      if (columnValue.equalsIgnoreCase("NULL"))
      {
        columnSQLValue = null;
      }
      else
      {
        columnSQLValue = columnValue;
      }
    }
    if (dataType.equals("3"))
    {
      columnSQLValue = columnValue.equalsIgnoreCase("NULL") ? null : new BigDecimal(columnValue);
    }
    // Dates are parsed by the shared date field set up in the constructor; a null result from
    // getDate becomes SQL null, and parse exceptions are passed on.
    if (dataType.equals("4"))
    {
      try
      {
        columnSQLValueDate.setDate(columnValue);
        columnSQLValue = (columnSQLValueDate.getDate() == null) ? null : new java.sql.Date(columnSQLValueDate.getDate().getTimeInMillis());
      }
      catch (Exception ex)
      {
        throw ex;
      }
    }
    if (dataType.equals("5"))
    {
      try
      {
        columnSQLValueDateTime.setDateTime(columnValue);
        columnSQLValue = (columnSQLValueDateTime.getDateTime() == null) ? null : new Timestamp(columnSQLValueDateTime.getDateTime().getTimeInMillis());
      }
      catch (Exception ex)
      {
        throw ex;
      }
    }
    // An unrecognised typ code leaves the initial empty string as the bound value.
    return columnSQLValue;
  }
  /**
   * Applies the same conversions as getColumnSQLValue, using its own date fields, to produce the
   * values bound in where clauses.
   */
  private Object getColumnSQLQueryValue(DataRecordColumn column) throws Exception
  {
    Object columnSQLQueryValue = "";
    String  dataType = column.getColumnDataType();
    String  columnName = column.getColumnName();
    String  columnValue = column.getColumnValue();
    if (dataType.equals("0"))
    {
      columnSQLQueryValue = columnValue.equalsIgnoreCase("NULL") ? null : Integer.valueOf(columnValue);
    }
    if (dataType.equals("1"))
    {
      columnSQLQueryValue = columnValue.equalsIgnoreCase("NULL") ? null : Long.valueOf(columnValue);
    }
    if (dataType.equals("2"))
    {
      if (columnValue.equalsIgnoreCase("NULL"))
      {
        columnSQLQueryValue = null;
      }
      else
      {
        columnSQLQueryValue = columnValue;
      }
    }
    if (dataType.equals("3"))
    {
      columnSQLQueryValue = columnValue.equalsIgnoreCase("NULL") ? null : new BigDecimal(columnValue);
    }
    if (dataType.equals("4"))
    {
      try
      {
        columnSQLQueryValueDate.setDate(columnValue);
        columnSQLQueryValue = (columnSQLQueryValueDate.getDate() == null) ? null : new java.sql.Date(columnSQLQueryValueDate.getDate().getTimeInMillis());
      }
      catch (Exception ex)
      {
        throw ex;
      }
    }
    if (dataType.equals("5"))
    {
      try
      {
        columnSQLQueryValueDateTime.setDateTime(columnValue);
        columnSQLQueryValue = (columnSQLQueryValueDateTime.getDateTime() == null) ? null : new Timestamp(columnSQLQueryValueDateTime.getDateTime().getTimeInMillis());
      }
      catch (Exception ex)
      {
        throw ex;
      }
    }
    return columnSQLQueryValue;
  }
}

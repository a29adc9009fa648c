/*
 * Runs on its own thread to write every configured data table except tblDatabaseVersion into one
 * XML file, then optionally zips it. run calls init to open two connections and statements, then
 * createExportFile writes the root element and strips control characters. Inside it, exportTables
 * walks the table list, exportTable walks each row, and exportTableData writes one element per
 * column, typed by getColumnDataType and getColumnValue. Progress, completion, cancellation and
 * errors reach the parent object through reflective calls to methods found by name. cancel clears
 * keepRunning, which is polled after every row and table; the export then ends through
 * processAborted.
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
 * Extends Thread so the export runs off the caller's thread: construct, start, and call cancel to
 * stop early.
 */
class ExportDatabase extends Thread {

	/**
	 * Receives every callback by reflection, so any object with public methods of the expected
	 * names and parameter types works; a missing one only prints a stack trace.
	 */
	private Object parent;
	private File exportFile;
	private File compressedExportFile;
    /**
     * Set true only by the three-argument constructor, so compressedExportFile is non-null
     * whenever this is true.
     */
    private boolean compressExportFile = false;
    /**
     * Read after each exported row and each table; once false, no further rows are written.
     */
    private boolean keepRunning = true;
    /**
     * Used as nanoseconds in sleep(0, sleepTime) after every row.
     */
    private int sleepTime = 1;
    /**
     * numberOfRecords and recordCount are per table: exportTable resets them and setProgress
     * reports them as done-of-total.
     */
    private long numberOfRecords = 0;
    private long recordCount = 0;
    private long fileRecordCount = 0;
    /**
     * Count queries go through dbRead/readStatement while row data is read through
     * dbRead2/readStatement2, so each kind of query has its own statement.
     */
    private Connection dbRead = null;
    private Connection dbRead2 = null;
    private Statement readStatement = null;
	private Statement readStatement2 = null;
	PrintWriter fileWriter = null;
	/**
	 * Set by processAborted so run does not also report completion.
	 */
	private boolean abort = false;
	/**
	 * Reused for every DATE and TIMESTAMP value to format it as text; the display formats are
	 * fixed in the constructors.
	 */
	private LightDateField columnValueDate = new LightDateField();
	private LightDateTimeField columnValueDateTime = new LightDateTimeField();

	ExportDatabase( Object parent, File exportFile ) {
		this.parent = parent;
		this.exportFile = exportFile;
		compressExportFile = false;
		columnValueDate.setDisplayFormat( (byte) 5 );
		columnValueDateTime.setDisplayFormat( (byte) 11 );
	}

	ExportDatabase( Object parent, File exportFile, File compressedExportFile ) {
		this.parent = parent;
		this.exportFile = exportFile;
		this.compressedExportFile = compressedExportFile;
		compressExportFile = true;
		columnValueDate.setDisplayFormat( (byte) 5 );
		columnValueDateTime.setDisplayFormat( (byte) 11 );
	}

	/**
	 * Each phase failing sends its exception message to exportDatabaseException, which releases
	 * resources and notifies the parent, and the thread ends without reporting completion.
	 */
	public void run() {
		try {
			init();
		}
		catch( Exception e ) {
			exportDatabaseException( e.getMessage(), "Custom World - Export Database" );
			return;
		}
		try {
			createExportFile();
		}
		catch( Exception e ) {
			exportDatabaseException( e.getMessage(), "Custom World - Export Database" );
			return;
		}
		if( !abort ) {
			processCompleted();
		}
	}

	/**
	 * Only sets the flag; the thread stops at the next row or table boundary and then reports the
	 * abort itself.
	 */
	public void cancel() {
		keepRunning = false;
	}

	/**
	 * Any SQLException is rethrown as a plain Exception carrying the SQL state and vendor error
	 * code, which run passes to the parent.
	 */
	private void init() throws Exception {
		setProgressLabel( "Preparing ..." );

		try {
			dbRead = DatabaseManager.getDBConnection( Params.db_url, Params.db_username, Params.db_password );
			dbRead2 = DatabaseManager.getDBConnection( Params.db_url, Params.db_username, Params.db_password );
			readStatement = DatabaseManager.getDBStatement( dbRead );
			readStatement2 = DatabaseManager.getDBStatement( dbRead2 );
		} catch (SQLException ex) {
			throw new Exception( "Error creating database connection - " + ex.getMessage()
			+ " ["+ex.getSQLState()+"]"
			+ " Database error code:"+ ex.getErrorCode() );
		}
	}

	private void createExportFile() throws Exception {
		try {
			// Old output is removed first so a leftover zip or XML file from an earlier run is not
			// mistaken for this one.
			if( exportFile.exists() ) {
				exportFile.delete();
			}
            if( compressExportFile ) {
                if( compressedExportFile.exists() ) {
                    compressedExportFile.delete();
                }
            }
			fileWriter = new PrintWriter( new BufferedWriter( new FileWriter( exportFile ) ) );
		}
		catch( IOException e ) {
			throw e;
		}

		fileWriter.println( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" );
		fileWriter.println( "<database>" );
        fileRecordCount++;
		try {
			exportTables();
		}
		catch( Exception e ) {
			throw e;
		}
		// On cancel the closing tag is never written; processAborted closes the writer and the
		// partial file stays on disk.
		if( !keepRunning ) {
			processAborted();
			return;
		}
		fileWriter.println( "</database>" );
        fileRecordCount++;

        // Closing flushes the buffered writer, which must happen before StripControl reads the
        // file.
        fileWriter.close();

    	setProgressLabel( "Removing any unprintable characters ..." );
        try {
            // The temporary copy is made in the export file's own directory so it can be renamed
            // onto the original path.
            File tempFile = File.createTempFile( "tmp", ".xml", exportFile.getAbsoluteFile().getParentFile() );
            StripControl.file( exportFile.getPath(), tempFile.getPath() );
            String fileName = exportFile.getPath();
            // The original is deleted first, then the stripped copy takes over its name.
            exportFile.delete();
            tempFile.renameTo( new File( fileName ) );
        }
        catch (Exception e) {
            throw e;
        }

        if( compressExportFile ) {
        	setProgressLabel( "Compressing the file ..." );
            try {
                Zip.zipFiles( compressedExportFile, new File[] { exportFile }, false );
                // After zipping, the plain XML file is removed so only the compressed file
                // remains.
                exportFile.delete();
            }
            catch (Exception e) {
                throw e;
            }
        }
	}

    /**
     * getMethod finds only public methods, so the parent needs a public setProgressLabel(String);
     * reflection failures are printed and the export carries on.
     */
    private void setProgressLabel( String text ) {
        try{
        	Class[] parameterTypes = { String.class };
            Object[] arguments     = { text };
            Method setProgressLabelMethod = parent.getClass().getMethod( "setProgressLabel", parameterTypes);
            setProgressLabelMethod.invoke( parent, arguments );
        }
        catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * The counts are boxed because the lookup uses Long.class, so the parent's method must take
     * Long, not long; e.g. setProgress(3, 10) calls parent.setProgress(Long 3, Long 10).
     */
    private void setProgress( long itemCountParam, long numberOfItemsParam ) {
        Long itemCount = new Long( itemCountParam );
        Long numberOfItems = new Long( numberOfItemsParam );
        try{
        	Class[] parameterTypes = { Long.class, Long.class };
            Object[] arguments     = { itemCount, numberOfItems };
            Method setProgressMethod = parent.getClass().getMethod( "setProgress", parameterTypes );
            setProgressMethod.invoke( parent, arguments );
        }
        catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

	/**
	 * Closes the writer, statements and connections, rolling each connection back first; SQL
	 * errors are swallowed so the parent's no-argument processAborted is still called.
	 */
	private void processAborted() {
		if( fileWriter != null ) {
			fileWriter.close();
		}
		try {
			if( readStatement != null  ) { readStatement.close(); }
			if( readStatement2 != null  ) { readStatement2.close(); }

			if( dbRead != null ) {
				dbRead.rollback();
				dbRead.close();
			}
			if( dbRead2 != null ) {
				dbRead2.rollback();
				dbRead2.close();
			}
		}
		catch(SQLException ex) { }				// ignore exception;

		abort = true;

		try {
			// Null parameter types and arguments select and invoke a no-argument method.
			Class[] parameterTypes = null;
			Object[] arguments     = null;
			Method processAbortedMethod = parent.getClass().getMethod( "processAborted", parameterTypes );
			processAbortedMethod.invoke( parent, arguments );
		}
		catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same cleanup as processAborted minus the writer, which createExportFile has already closed
	 * on this path.
	 */
	private void processCompleted() {
		try {
			if( readStatement != null ) { readStatement.close(); }
			if( readStatement2 != null ) { readStatement2.close(); }

			if( dbRead != null ) {
				dbRead.rollback();
				dbRead.close();
			}
			if( dbRead2 != null ) {
				dbRead2.rollback();
				dbRead2.close();
			}
		}
		catch( SQLException ex ) { }				// ignore exception;

		try {
			Class[] parameterTypes = null;
			Object[] arguments     = null;
			Method processCompletedMethod = parent.getClass().getMethod( "processCompleted", parameterTypes );
			processCompletedMethod.invoke( parent, arguments );
		}
		catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Releases everything as processAborted does, then passes the message and title to the
	 * parent's two-String exportDatabaseException.
	 */
	private void exportDatabaseException( String exceptionMessage, String exceptionTitle ) {
		if( fileWriter != null ) {
			fileWriter.close();
		}
		try {
			if( readStatement != null ) { readStatement.close(); }
			if( readStatement2 != null ) { readStatement2.close(); }

			if( dbRead != null ) {
				dbRead.rollback();
				dbRead.close();
			}
			if( dbRead2 != null ) {
				dbRead2.rollback();
				dbRead2.close();
			}
		}
		catch( SQLException ex ) { }				// ignore exception;

		try {
			Class[] parameterTypes = { String.class, String.class };
			Object[] arguments = { exceptionMessage, exceptionTitle };
			Method exportDatabaseExceptionMethod = parent.getClass().getMethod( "exportDatabaseException", parameterTypes );
			exportDatabaseExceptionMethod.invoke( parent, arguments );
		}
		catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tables are exported in the order Params.getDataTables returns them; once cancelled, no later
	 * table is started.
	 */
	private void exportTables() throws Exception {
		String tableName = null;
		String tableDescription = null;
        String[] keys = null;

		setProgressLabel( "Exporting database tables" );

		Vector exportTables = Params.getDataTables();

		for( int table = 0; table < exportTables.size(); table++ ) {
			DataTable exportTable = (DataTable)exportTables.elementAt( table );
			tableName = exportTable.getTableName();
			tableDescription = exportTable.getTableDescription();
			keys = exportTable.getKeys();

            // The version table is skipped whatever the case of its name.
            if( !tableName.equalsIgnoreCase( "tblDatabaseVersion" ) ) {
    			try {
    				exportTable( tableName, tableDescription, keys );
    			}
    			catch( Exception ex ) {
    				throw ex;
    			}
    			if( !keepRunning ) {				// exit if abort
    				return;
    			}
            }

        }
	}

	/**
	 * Returns 0 if the count query yields no row; only feeds the progress total, not the row loop.
	 */
	private long getNumberOfRecords( String tableName ) throws Exception {
		long numberOfRecords = 0;
		String query = " select count(*) from\t " + tableName;
		ResultSet resultSet = null;
		try {
			resultSet = readStatement.executeQuery( query );
			if( resultSet.next() ) {
				numberOfRecords = resultSet.getLong( 1 );
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception( ex.getMessage()
			+ " ["+ex.getSQLState()+"]"
			+ " Database error code:"+ ex.getErrorCode() );
		}
		return numberOfRecords;
	}

	/**
	 * Each row becomes a rec element tagged with the table name; cancellation is checked after the
	 * closing tag, so the last rec written is always complete.
	 */
	private void exportTable( String tableName, String tableDescription, String[] keys ) throws Exception {
		setProgressLabel( "Exporting " + tableDescription );
		recordCount = 0;
		numberOfRecords = getNumberOfRecords( tableName );
		String query = " select * from\t " + tableName;
		ResultSet resultSet = null;
		try {
			resultSet = readStatement2.executeQuery( query );
			ResultSetMetaData resultSetMetaData = resultSet.getMetaData();
			while( resultSet.next() ) {
				fileWriter.println( "<rec tbl=\"" + tableName + "\">" );
				fileRecordCount++;
				exportTableData( tableName, resultSet, resultSetMetaData, keys );
				fileWriter.println( "</rec>" );
				fileRecordCount++;
				if( !keepRunning ) {				// exit if abort
					break;
				}
				try {
					// A nanosecond-scale pause per row; an InterruptedException propagates and
					// ends the export as an error.
					sleep( 0, sleepTime );
				}
				catch( Exception e ) {
					throw e;
				}
			}
			resultSet.close();
		}
		catch (SQLException ex) {
			throw new Exception( ex.getMessage()
			+ " ["+ex.getSQLState()+"]"
			+ " Database error code:"+ ex.getErrorCode() );
		}
	}

	/**
	 * Each column becomes a key element when its name matches any entry of keys
	 * case-insensitively, otherwise a fld element. For keys {"id"} and an INTEGER column ID
	 * holding 7 this writes <key nam="ID" typ="0" val="7"></key>. After the row, recordCount rises
	 * and progress is sent, e.g. 4 of 10.
	 */
	private void exportTableData( String tableName, ResultSet resultSet, ResultSetMetaData resultSetMetaData, String[] keys ) throws Exception {
		int numberOfColumns = resultSetMetaData.getColumnCount();
		String columnName = null;
		int columnType = 0;
		String columnDataType = null;
		String columnValue = null;
		boolean keyField;

		for( int column = 1; column <= numberOfColumns; column++ ) {
			columnName = resultSetMetaData.getColumnName( column );
			columnType = resultSetMetaData.getColumnType( column );
			try {
				columnDataType = getColumnDataType( resultSet, column, columnType );
				columnValue = getColumnValue( resultSet, column, columnType );
			}
			catch( Exception e ) {
				// Conversion errors gain the table and column name so the parent's message shows
				// where an unsupported type was met.
				throw new Exception( "Table:" + tableName + " Column:" + columnName + "\n" + e.getMessage() );
			}
			keyField = false;
			// The loop does not stop at the first match, so a name listed twice in keys writes the
			// key element twice.
			for( int i = 0; i < keys.length; i++ ) {
				if( keys[i].equalsIgnoreCase( columnName ) ) {
					fileWriter.println( "<key nam=\"" + columnName + "\" typ=\"" + columnDataType + "\" val=\"" + nlStringFormat( StringManager.XMLStringFormat( columnValue ) ) + "\"></key>" );
					fileRecordCount++;
					keyField = true;
				}
			}
			if( !keyField ) {
				fileWriter.println( "<fld nam=\"" + columnName + "\" typ=\"" + columnDataType + "\" val=\"" + nlStringFormat( StringManager.XMLStringFormat( columnValue ) ) + "\"></fld>" );
				fileRecordCount++;
			}
		}
		recordCount++;
		setProgress( recordCount, numberOfRecords );
	}

	/**
	 * Maps the JDBC column type to the digit written in typ; raw codes -9 and -10 are grouped with
	 * the character types. Any type without a case throws, which ends the whole export, so this
	 * switch must list the same types as getColumnValue.
	 */
	private String getColumnDataType( ResultSet resultSet, int column, int columnType ) throws Exception {
		String columnDataType = null;
		switch ( columnType ) {
	      	case Types.CHAR:
	      	case Types.VARCHAR:
	      	case Types.LONGVARCHAR:
	      	case -9:
            case -10:
              	columnDataType = "2";
	        	break;
	      	case Types.INTEGER:
	      	case Types.TINYINT:
	      	case Types.SMALLINT:
              	columnDataType = "0";
	        	break;
	      	case Types.NUMERIC:
	      	case Types.BIGINT:
              	columnDataType = "1";
	        	break;
	      	case Types.REAL:
	      	case Types.FLOAT:
	      	case Types.DOUBLE:
	      	case Types.DECIMAL:
             	columnDataType = "3";
	        	break;
	      	case Types.DATE:
              	columnDataType = "4";
	        	break;
	      	case Types.TIMESTAMP:
              	columnDataType = "5";
	        	break;
	      	default:
	      		throw new Exception( "Unrecognised column type [" + columnType + "]" );
	    }
	    return columnDataType;
	}

	/**
	 * Reads the column as text by its JDBC type; SQL NULL becomes the literal NULL, the same text
	 * a character column holding NULL produces.
	 */
	private String getColumnValue( ResultSet resultSet, int column, int columnType ) throws Exception {
		String columnValue = null;

	    switch ( columnType ) {
	      	case Types.CHAR:
	      	case Types.VARCHAR:
	      	case Types.LONGVARCHAR:
	      	case -9:
            case -10:
	      		columnValue = resultSet.getString( column );
	        	break;
	      	case Types.INTEGER:
	      	case Types.TINYINT:
	      	case Types.SMALLINT:
	      		// getInt returns 0 for SQL NULL, so wasNull is what tells a real 0 from a missing
	      		// value; the long and double cases below rely on it the same way.
	      		columnValue = "" + resultSet.getInt( column );
	      		if( resultSet.wasNull() ) { columnValue = null; }
	        	break;
	      	case Types.NUMERIC:
	      	case Types.BIGINT:
	      		columnValue = "" + resultSet.getLong( column );
	      		if( resultSet.wasNull() ) { columnValue = null; }
	        	break;
	      	case Types.REAL:
	      	case Types.FLOAT:
	      	case Types.DOUBLE:
	      	case Types.DECIMAL:
	      		// Concatenation uses Double's own formatting, e.g. a DECIMAL 100 is written as
	      		// 100.0 and 12.5 as 12.5.
	      		columnValue = "" + resultSet.getDouble( column );
	      		if( resultSet.wasNull() ) { columnValue = null; }
	        	break;
	      	case Types.DATE:
	      		columnValueDate.setDate( resultSet.getDate( column ) );
	      		columnValue = columnValueDate.getText();
	        	break;
	      	case Types.TIMESTAMP:
	      		columnValueDateTime.setDateTime( resultSet.getTimestamp( column ) );
	      		columnValue = columnValueDateTime.getText();
	        	break;
	      	default:
	      		throw new Exception( "Unrecognised column type [" + columnType + "]" );
	    }

	    if( columnValue == null ) {
	    	columnValue = "NULL";
	    }
	    else {
	    	// Every non-null value is trimmed, so leading and trailing spaces in character columns
	    	// are not kept in the file.
	    	columnValue = columnValue.trim();
	    }

    	return columnValue;
	}
    
    /**
     * Replaces each newline with the &#xa; character reference, because XML attribute
     * normalization would otherwise turn a literal newline in val into a space; e.g. "a\nb"
     * becomes "a&#xa;b".
     */
    private String nlStringFormat( String s ) {
        
        String retvalue = s;
        StringBuffer hold = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c;
            if ((c = s.charAt(i)) == '\n') {
                hold.append("&#xa;");
            } else {
    			hold.append(c);
            }
        }
        retvalue = hold.toString();
        
        return retvalue;
    }

}

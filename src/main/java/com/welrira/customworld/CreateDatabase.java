/*
 * Builds a new database schema on its own thread from an XML table definition file, then seeds it
 * with starting rows. run calls createDatabase, which reads the tables through DatabaseParser and
 * maps each field's generic type to a column type for the database named in Params.database. It
 * then executes the CREATE TABLE, index and primary-key statements one at a time through
 * DatabaseManager, after which setDatabaseVersion inserts the version and parameter rows and
 * commits them together. Status text, progress, errors and completion go back to the parent object
 * through public methods looked up by name with reflection, and each is called on this thread.
 * processCompleted runs both after success and after a caught exception.
 */
package com.welrira.customworld;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Extending Thread means the work runs on a new thread once start() is called; calling run()
 * directly would do it on the caller's thread instead.
 */
public class CreateDatabase extends Thread
{
    /**
     * Receives every callback; it only needs public methods with the exact names and parameter
     * types used below, and no interface is required.
     */
    private Object parent = null;
    /**
     * Path handed unchanged to DatabaseParser.
     */
    private String xmlfile = null;

    private boolean keepRunning = true;
    private int sleepTime = 1;

    /**
     * When true, each table's DROP TABLE statement is queued just before its CREATE TABLE; the
     * constructor leaves it false.
     */
    private boolean drop = false;

    /**
     * Only stores its arguments; nothing touches the database until run executes.
     */
    CreateDatabase(Object parent, String xmlfile) 
   {
       this.parent = parent;
       this.xmlfile = xmlfile;
}

    /**
     * Schema creation must succeed before the seed rows are inserted, because those rows go into
     * tables the schema step creates.
     */
    public void run()
    {
        try
        {
            // If this throws, setDatabaseVersion is skipped and control goes straight to the catch
            // block.
            createDatabase(xmlfile);
            setDatabaseVersion();
        }
        catch(Exception ex)
        {
            // getMessage can return null for some exceptions, in which case null is passed on as
            // the message text.
            createDatabaseException(ex.getMessage(), "Create Database");
        }
        // Called after both outcomes, so the parent can always close its progress display; on
        // failure it comes after the exception callback.
        processCompleted();
    }

    public void cancel()
    {
        keepRunning = false;
    }

    /**
     * Inserts the version row and the three seed rows, then commits once; any failure triggers a
     * rollback and the exception is rethrown to run.
     */
    private void setDatabaseVersion() throws Exception
    {
        String setVersion = " insert into tblDatabaseVersion	(ID,	Version) values (1,59)";
        // The system and program parameters a new database starts with (security off) and the first QuickFile submission number
        String[] seedRows = {
            " insert into tblSystemParameters (ID, GroupDelimiter, DecimalDelimiter, ShowGroupDelimiter, ShowNegativeInRed, CurrencySymbol, CurrencyCode, DecimalPlaces, DateInputFormat, DateDelimiter, TimeDelimiter, DateFormat, DateTimeFormat, SecurityEnabled) values (1, ',', '.', 'T', 'F', '', 'GBP', 2, 0, '/', ':', 0, 0, 0)",
            " insert into tblParameters (ID, VATRate, TargetDailyAvgSales) values (1, 20, 0)",
            " insert into tblNextReference (TableName, FieldName, NextID) values ('QuickFile', 'SubmissionNumber', 1001)"};

        try
        {
            // The connection names "db_statement" and "db" are the same ones createDatabase uses,
            // so these inserts go into the tables it has just committed.
            DatabaseManager.executeUpdate("db_statement",setVersion);
            for (String seedRow : seedRows)
                DatabaseManager.executeUpdate("db_statement",seedRow);
            DatabaseManager.commit("db");
        }
        catch(Exception ex)
        {
            try
            {
                // A failed rollback is ignored so that the exception reaching run is the original
                // insert or commit error, not the rollback error.
                DatabaseManager.rollback("db");
            }
            catch(Exception nex)
            {
                ;
            }

            throw ex;
        }
    }

    /**
     * Runs in two phases: it first builds every SQL string for every table, reporting progress per
     * table, and then executes them in order, reporting progress per statement. Nothing is
     * executed until every table has been translated, so a malformed definition fails before any
     * table exists.
     */
    private void createDatabase(String xmlfile) throws Exception
    {
        setInformationLabel("Reading table definitions ...");

        DatabaseParser parser = new DatabaseParser(xmlfile);
        parser.getDatabase();
        boolean firstfield = true;

        // Ordered list of all statements; for each table it holds the optional drop, then the
        // create, then that table's index and key statements, so indexes always follow their
        // table.
        Vector<String> sqlStrings = new Vector<String>();
        String createString = "";
        String dropString = "";
        String sqlString = null;
        String keyString = "";
        boolean allownull = false;

        int tableCount = 0;

        // Each element is a GenericObject with "name", "fields" (a Vector of field GenericObjects)
        // and "keyfields" (the primary key column list, inserted verbatim, so a comma-separated
        // list gives a composite key).
        Vector tables = (Vector) parser.getDatabase().getObject("tables");

        setInformationLabel("Building SQL statements ...");

        try
        {
            Enumeration e = tables.elements();

            while (e.hasMoreElements())
            {
                GenericObject table = (GenericObject) e.nextElement();

                Vector fields = (Vector) table.getObject("fields");
                String primarykey = (String) table.getObject("keyfields");
                // Numbers the indexes within one table, starting again at 1 for every table.
                int tableIndexID = 1;

                // Built per table and cleared at the end of each iteration, so each queued drop
                // string names only one table.
                dropString = dropString + "DROP TABLE "+table.getString("name")+";" + "\n";

                createString = createString + "CREATE TABLE "+table.getString("name")+"\n"+"("+"\n";

                firstfield = true;
                // Index and key statements for this table only, appended after its CREATE TABLE.
                Vector<String> keyStrings = new Vector<String>();
                boolean tableindexed = false;
                
                Enumeration f = fields.elements();

                while (f.hasMoreElements())
                {
                    GenericObject field = (GenericObject) f.nextElement();

                    String name = field.getString("name");
                    String index = field.getString("index");
                    String size = field.getString("size");
                    String type = field.getString("type");
                    // The Boolean(String) constructor yields true only for "true" in any letter
                    // case, so a missing attribute or any other text gives a NOT NULL column.
                    allownull = new Boolean(field.getString("allownull")).booleanValue();

                    // The comma goes before every field except the first, so the column list never
                    // ends with a trailing comma.
                    if (!firstfield)
                    {
                        createString = createString + "," + "\n";
                    }
                    else
                    {
                        firstfield=false;
                    }

                    // Map the generic field type to the column type of the configured database
                    if(type.equalsIgnoreCase("string"))
                    {
                        // For Derby, SQL Server and PostgreSQL the size text is placed verbatim in
                        // the type, e.g. size "40" gives VARCHAR(40) or NVARCHAR(40).
                        if(Params.database.equalsIgnoreCase("DERBY"))
                            type = "VARCHAR(" + size + ")";
                        else if(Params.database.equalsIgnoreCase("MSACCESS"))
                        {
                            // Only MS Access and MySQL parse the size, so a missing or non-numeric
                            // size throws NumberFormatException, which reaches run and is
                            // reported. For example, "300" gives MEMO on Access and TEXT on MySQL,
                            // while "40" gives TEXT(40) or VARCHAR(40).
                            if(Integer.parseInt(size) > 255)
                                type="MEMO";
                            else
                                type="TEXT(" + size + ")";
                        }
                        else if(Params.database.equalsIgnoreCase("SQLSERVER"))
                            type = "NVARCHAR(" + size + ")";
                        else if(Params.database.equalsIgnoreCase("MYSQL"))
                        {
                            if(Integer.parseInt(size) > 255)
                                type="TEXT";
                            else
                                type="VARCHAR(" + size + ")";
                        }
                        else if(Params.database.equalsIgnoreCase("POSTGRESQL"))
                            type="VARCHAR(" + size + ")";
                    }

                    // These checks are separate ifs, not else-ifs, so a type already mapped above
                    // is tested again. A mapped name that equals a later generic name must map to
                    // itself: an Access string over 255 becomes MEMO and the memo check keeps
                    // MEMO, and money becomes FLOAT on Derby and MySQL, which the float check then
                    // keeps as FLOAT.
                    if(type.equalsIgnoreCase("memo"))
                    {
                        if(Params.database.equalsIgnoreCase("DERBY"))
                            type = "LONG VARCHAR";
                        else if(Params.database.equalsIgnoreCase("MSACCESS"))
                            type = "MEMO";
                        else if(Params.database.equalsIgnoreCase("SQLSERVER"))
                            type = "NTEXT";
                        else if(Params.database.equalsIgnoreCase("MYSQL"))
                            type = "MEDIUMTEXT";
                        else if(Params.database.equalsIgnoreCase("POSTGRESQL"))
                            type="TEXT";
                    }

                    if(type.equalsIgnoreCase("date"))
                    {
                        if(Params.database.equalsIgnoreCase("DERBY"))
                            type="DATE";
                        else if(Params.database.equalsIgnoreCase("MSACCESS"))
                            type="DATE";
                        else if(Params.database.equalsIgnoreCase("SQLSERVER"))
                            type="SMALLDATETIME";
                        else if(Params.database.equalsIgnoreCase("MYSQL"))
                            type="DATE";
                        else if(Params.database.equalsIgnoreCase("POSTGRESQL"))
                            type="DATE";
                    }

                    if(type.equalsIgnoreCase("time"))
                    {
                        if(Params.database.equalsIgnoreCase("DERBY"))
                            type="TIME";
                        else if(Params.database.equalsIgnoreCase("MSACCESS"))
                            type="TIME";
                        else if(Params.database.equalsIgnoreCase("SQLSERVER"))
                            type="DATETIME";
                        else if(Params.database.equalsIgnoreCase("MYSQL"))
                            type="DATETIME";
                        else if(Params.database.equalsIgnoreCase("POSTGRESQL"))
                            type="TIME";
                    }

                    // Only Derby and PostgreSQL are handled here; for the other databases
                    // "datetime" passes through unchanged as the column type. A "time" field
                    // mapped to DATETIME on SQL Server or MySQL also passes this check unchanged.
                    if(type.equalsIgnoreCase("datetime"))
                    {
                        if(Params.database.equalsIgnoreCase("DERBY"))
                            type="TIMESTAMP";
                        else if(Params.database.equalsIgnoreCase("POSTGRESQL"))
                            type="TIMESTAMP";
                    }

                    // Money maps to a floating type everywhere except MS Access (CURRENCY) and SQL
                    // Server (MONEY).
                    if(type.equalsIgnoreCase("money"))
                    {
                        if(Params.database.equalsIgnoreCase("DERBY"))
                            type="FLOAT";
                        else if(Params.database.equalsIgnoreCase("MSACCESS"))
                            type="CURRENCY";
                        else if(Params.database.equalsIgnoreCase("SQLSERVER"))
                            type="MONEY";
                        else if(Params.database.equalsIgnoreCase("MYSQL"))
                            type="FLOAT";
                        else if(Params.database.equalsIgnoreCase("POSTGRESQL"))
                            type="REAL";
                    }

                    if(type.equalsIgnoreCase("float"))
                    {
                        if(Params.database.equalsIgnoreCase("DERBY"))
                            type="FLOAT";
                        else if(Params.database.equalsIgnoreCase("MSACCESS"))
                            type="SINGLE";
                        else if(Params.database.equalsIgnoreCase("SQLSERVER"))
                            type="FLOAT";
                        else if(Params.database.equalsIgnoreCase("MYSQL"))
                            type="FLOAT";
                        else if(Params.database.equalsIgnoreCase("POSTGRESQL"))
                            type="REAL";
                    }

                    if(type.equalsIgnoreCase("double"))
                    {
                        if(Params.database.equalsIgnoreCase("DERBY"))
                            type="DOUBLE";
                        else if(Params.database.equalsIgnoreCase("MSACCESS"))
                            type="DOUBLE";
                        else if(Params.database.equalsIgnoreCase("SQLSERVER"))
                            type="DOUBLE";
                        else if(Params.database.equalsIgnoreCase("MYSQL"))
                            type="DOUBLE";
                        else if(Params.database.equalsIgnoreCase("POSTGRESQL"))
                            type="DOUBLE PRECISION";
                    }

                    // A type name matched by none of these blocks, or any database name other than
                    // the five checked, leaves the generic type text as the column type.
                    if(type.equalsIgnoreCase("longinteger"))
                    {
                        if(Params.database.equalsIgnoreCase("DERBY"))
                            type="INTEGER";
                        else if(Params.database.equalsIgnoreCase("MSACCESS"))
                            type="LONG";
                        else if(Params.database.equalsIgnoreCase("SQLSERVER"))
                            type="INT";
                        else if(Params.database.equalsIgnoreCase("MYSQL"))
                            type="INT";
                        else if(Params.database.equalsIgnoreCase("POSTGRESQL"))
                            type="BIGINT";
                    }

                    if(type.equalsIgnoreCase("shortinteger"))
                    {
                        if(Params.database.equalsIgnoreCase("DERBY"))
                            type="SMALLINT";
                        else if(Params.database.equalsIgnoreCase("MSACCESS"))
                            type="SHORT";
                        else if(Params.database.equalsIgnoreCase("SQLSERVER"))
                            type="SMALLINT";
                        else if(Params.database.equalsIgnoreCase("MYSQL"))
                            type="SMALLINT";
                        else if(Params.database.equalsIgnoreCase("POSTGRESQL"))
                            type="INTEGER";
                    }

                    if(type.equalsIgnoreCase("tinyinteger"))
                    {
                        if(Params.database.equalsIgnoreCase("DERBY"))
                            type="SMALLINT";
                        else if(Params.database.equalsIgnoreCase("MSACCESS"))
                            type="SHORT";
                        else if(Params.database.equalsIgnoreCase("SQLSERVER"))
                            type="TINYINT";
                        else if(Params.database.equalsIgnoreCase("MYSQL"))
                            type="TINYINT";
                        else if(Params.database.equalsIgnoreCase("POSTGRESQL"))
                            type="SMALLINT";
                    }

                    if(type.equalsIgnoreCase("byte"))
                    {
                        if(Params.database.equalsIgnoreCase("DERBY"))
                            type="SMALLINT";
                        else if(Params.database.equalsIgnoreCase("MSACCESS"))
                            type="BYTE";
                        else if(Params.database.equalsIgnoreCase("SQLSERVER"))
                            type="TINYINT";
                        else if(Params.database.equalsIgnoreCase("MYSQL"))
                            type="TINYINT";
                        else if(Params.database.equalsIgnoreCase("POSTGRESQL"))
                            type="SMALLINT";
                    }

                    // Only the type is upper-cased, e.g. an unmatched "boolean" becomes BOOLEAN;
                    // the column name keeps the case given in the XML.
                    if(Params.database.equalsIgnoreCase("DERBY"))
                        type = type.toUpperCase();

                    // Each column is written as tab, name, space, type, e.g. "\tID INTEGER\t NOT
                    // NULL".
                    createString = createString + "	";
                    createString = createString + name + " ";
                    createString = createString + type;

                    // On Derby a nullable column gets no qualifier because Derby columns are
                    // nullable by default; the other databases get an explicit NULL.
                    if (allownull)
                        if(Params.database.equalsIgnoreCase("DERBY"))
                            ;
                        else
                            createString = createString + "	" + " NULL";
                    else
                        createString = createString + "	" + " NOT NULL";

                    if (index != null)
                    {
                        // Index names join the table name, "idx" and the counter. For table
                        // tblItem, the first field that has an index attribute gives "CREATE
                        // UNIQUE INDEX tblItemidx1 ON tblItem (Code)". Derby statements carry no
                        // trailing semicolon; the others do.
                        if (index.equals("unique"))
                        {
                            if(Params.database.equalsIgnoreCase("DERBY"))
                                keyString = "CREATE UNIQUE INDEX "+table.getString("name")+"idx"+tableIndexID+" ON "+table.getString("name")+" ("+name+")";
                            else
                                keyString = "CREATE UNIQUE INDEX "+table.getString("name")+"idx"+tableIndexID+" ON "+table.getString("name")+" ("+name+");";
                            keyStrings.add(keyString);
                            tableindexed = true;
                        }
                        else if( index.equals("duplicates"))
                        {
                             if(Params.database.equalsIgnoreCase("DERBY"))
                                keyString = "CREATE INDEX "+table.getString("name")+"idx"+tableIndexID+" ON "+table.getString("name")+" ("+name+")";
                             else
                                keyString = "CREATE INDEX "+table.getString("name")+"idx"+tableIndexID+" ON "+table.getString("name")+" ("+name+");";
                            keyStrings.add(keyString);
                            tableindexed = true;
                        }
                        // The counter advances for any non-null index value, including values
                        // other than "unique" or "duplicates" that create no index, so such a
                        // field still uses up a number.
                        tableIndexID++;
                        keyString = "";
                    }
                }

                // Derby and PostgreSQL declare the key inside CREATE TABLE. For a Derby table
                // tblItem with ID longinteger, Name string 40 nullable and keyfields "ID", this
                // yields "CREATE TABLE tblItem\n(\n\tID INTEGER\t NOT NULL,\n\tName VARCHAR(40),
                // PRIMARY KEY (ID)\n)\n\n".
                if(Params.database.equalsIgnoreCase("DERBY"))
                {
                     if(!(primarykey == null))
                        if(!primarykey.equals(""))
                        {
                            createString = createString + ", PRIMARY KEY (" + primarykey + ")";
                        }

                    createString = createString + "\n)\n\n";
                }
                else if(Params.database.equalsIgnoreCase("POSTGRESQL"))
                {
                     if(!(primarykey == null))
                        if(!primarykey.equals(""))
                        {
                            createString = createString + ", PRIMARY KEY (" + primarykey + ")";
                        }

                    createString = createString + "\n)\n\n";
                }
                else
                {
                    // The other databases close the statement with a semicolon and add the key
                    // afterwards as a named constraint, PK_ followed by the table name, queued
                    // among the table's other key statements.
                    createString = createString + "\n);\n\n";

                    if(!(primarykey == null))
                        if(!primarykey.equals(""))
                        {
                            keyString = "ALTER TABLE "+table.getString("name")+" ADD CONSTRAINT PK_"+table.getString("name")+" PRIMARY KEY ("+primarykey+")";
                            keyStrings.add(keyString);
                            tableindexed = true;
                        }
                }

                if(drop)
                    sqlStrings.add(dropString);
                sqlStrings.add(createString);
                sqlStrings.addAll(keyStrings);

                tableCount++;
                // Phase one progress counts translated tables against the total number of tables.
                setProgress(tableCount,tables.size());
                createString = "";
                dropString = "";
            }

            setInformationLabel("Creating tables ...");

            // Phase two restarts the bar at zero with the total number of statements, which is at
            // least the number of tables, so it covers index and key statements too.
            tableCount = 0;
            setProgress(tableCount,sqlStrings.size());

            Enumeration e1 = sqlStrings.elements();

            while(e1.hasMoreElements())
            {
                sqlString = (String)e1.nextElement();
            
                // Each statement is committed on its own, so the tables and indexes created before
                // a failing statement stay in the database.
                DatabaseManager.executeUpdate("db_statement",sqlString);
                DatabaseManager.commit("db");

                tableCount++;
                setProgress(tableCount,sqlStrings.size());
            }
        }
        catch(Exception ex)
        {
            // Rethrown unchanged so that run reports it through createDatabaseException.
            throw ex;
        }
    }

    /**
     * Finds the parent's public setInformationLabel(String) by reflection and calls it with the
     * status text.
     */
    private void setInformationLabel(String text)
    {
        Class[] parameterTypes;
        Object[] arguments;
        Method setInformationLabelMethod;

        try
        {
            parameterTypes = new Class[]{String.class};
            arguments = new Object[]{text};
            // getMethod finds only public methods whose parameter types match exactly; a missing
            // method is printed as a stack trace and the build carries on.
            setInformationLabelMethod = parent.getClass().getMethod("setInformationLabel",parameterTypes);
            setInformationLabelMethod.invoke(parent,arguments);
        }
        catch(NoSuchMethodException e)
        {
            // None of these exceptions propagate, so a broken callback never stops the database
            // build. An exception thrown inside the parent's method arrives wrapped in
            // InvocationTargetException and is printed here as well.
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

    /**
     * Same reflective pattern, aimed at the parent's public setProgressLabel(String).
     */
    private void setProgressLabel(String text)
    {
        Class[] parameterTypes;
        Object[] arguments;
        Method setProgressLabelMethod;

        try
        {
            parameterTypes = new Class[]{String.class};
            arguments = new Object[]{text};
            setProgressLabelMethod = parent.getClass().getMethod("setProgressLabel",parameterTypes);
            setProgressLabelMethod.invoke(parent,arguments);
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

    /**
     * Boxes both counts because the lookup asks for setProgress(Integer, Integer); a parent that
     * declares setProgress(int, int) would not match and would only get a printed
     * NoSuchMethodException.
     */
    private void setProgress(int tableCount, int numberOfTables)
    {
        Integer count = new Integer(tableCount);
        Integer numberOf = new Integer(numberOfTables);

        Class[] parameterTypes;
        Object[] arguments;
        Method setProgressMethod;

        try
        {
            parameterTypes = new Class[]{Integer.class, Integer.class};
            arguments = new Object[]{count,numberOf};
            setProgressMethod = parent.getClass().getMethod("setProgress",parameterTypes);
            setProgressMethod.invoke(parent,arguments);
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

    /**
     * Both the parameter types and the arguments are null, which getMethod and invoke treat as an
     * empty list, so this matches the no-argument processCompleted().
     */
    private void processCompleted()
    {
        Class[] parameterTypes = null;
        Object[] arguments = null;
        Method processCompletedMethod;

        try
        {
            processCompletedMethod = parent.getClass().getMethod("processCompleted",parameterTypes);
            processCompletedMethod.invoke(parent,arguments);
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

    /**
     * Passes the message first and the title second to the parent's
     * createDatabaseException(String, String); run supplies "Create Database" as the title.
     */
    private void createDatabaseException(String exceptionMessage, String exceptionTitle)
    {
        Class[] parameterTypes;
        Object[] arguments;
        Method createDatabaseExceptionMethod;

        try
        {
            parameterTypes = new Class[]{String.class,String.class};
            arguments = new Object[]{exceptionMessage,exceptionTitle};
            createDatabaseExceptionMethod = parent.getClass().getMethod("createDatabaseException",parameterTypes);
            createDatabaseExceptionMethod.invoke(parent,arguments);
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

    /**
     * Same two-string reflective call, aimed at the parent's createDatabaseMessage(String,
     * String).
     */
    private void createDatabaseMessage(String messageText, String messageTitle)
    {
        Class[] parameterTypes;
        Object[] arguments;
        Method createDatabaseMessageMethod;

        try
        {
            parameterTypes = new Class[]{String.class,String.class};
            arguments = new Object[]{messageText,messageTitle};
            createDatabaseMessageMethod = parent.getClass().getMethod("createDatabaseMessage",parameterTypes);
            createDatabaseMessageMethod.invoke(parent,arguments);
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

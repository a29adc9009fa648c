/*
 * Brings an existing database schema up to the structure the program expects, one numbered step at
 * a time. checkVersion reads the stored number from the single tblDatabaseVersion row, then calls
 * applyDatabaseUpdate for each later number up to 59 in ascending order. Each step runs its DDL
 * and data statements and ends by writing its own number back and committing. Several steps hand
 * off to private helpers that backfill new columns or tables from existing data, usually reading
 * through one named statement while writing through another. All work goes through
 * DatabaseManager, using the statement names "db_statement", "db_statement2" and "db_statement3"
 * and the connection name "db".
 */
package com.welrira.customworld;

import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.StringManager;

import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Vector;

/**
 * Holds only static state and static methods, so callers invoke checkVersion directly and never
 * need an instance.
 */
public class DatabaseVersion
{
    /**
     * Version number read from tblDatabaseVersion by checkVersion. It starts at 0, so the loop
     * begins at step 1 when no row is found. It is not moved forward as steps are applied; it only
     * sets where the loop starts.
     */
    private static int databaseVersion = 0;
    
    /**
     * Empty constructor; nothing in the class uses instance state.
     */
    public DatabaseVersion()
    {
    }

    /**
     * Reads the stored version and applies each missing step in order. Adding a step means raising
     * the 59 in both the guard and the loop bound and adding a matching block in
     * applyDatabaseUpdate. A step that throws stops the loop. Earlier steps in the run have
     * already committed their numbers, so the next call resumes at the step that failed. Example:
     * a stored 57 runs steps 58 and 59; a stored 59 runs none.
     */
    public static void checkVersion() throws Exception
    {
        // Get the current database version.
        String query = " select";
               query += " Version";
               query += " from";
               query += "\t tblDatabaseVersion";
               query += " where";
               query += "\t ID = 1";
        
        try
        {        
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);

            // With no row, databaseVersion keeps its previous value (0 on the first call), and
            // every step from there to 59 is attempted.
            if ( resultSet.next() )
            {
                databaseVersion = resultSet.getInt(1);
            }
        }
        catch (Exception ex)
        {
            // Rethrown unchanged, so the caller sees a failed read before any step runs.
            throw ex;
        }
        
        //
        // Code added to implement db changes since last version.
        //

        if ( databaseVersion < 59 )
        {
            // Apply all database structure changes.
            for (int version = databaseVersion+1; version <= 59; version++)
            {
                try
                {        
                    // Steps run strictly in ascending order because later ones change tables and
                    // columns created by earlier ones. For example, step 36 adds a column to
                    // tblJobInvoicePayment, which step 27 creates.
                    applyDatabaseUpdate(version);
                }
                catch (Exception ex)
                {
                    // Any failure ends the loop at once, so no later step runs on top of a schema
                    // that lacks an earlier change.
                    throw ex;
                }
            }
        }
    }

    /**
     * Runs the statements for one step, then records the step number in tblDatabaseVersion and
     * commits. Each block is a separate if, so at most one runs. Numbers with no block, such as 1
     * and 33, only have their number recorded. If a statement inside a block throws, control
     * leaves before the version write, so the stored number stays at the previous step. Edits to a
     * block never reach databases whose stored number is already past it.
     */
    private static void applyDatabaseUpdate(int version) throws Exception
    {
        // Reused for every statement in a block. Each new statement starts with a plain
        // assignment, so no earlier text carries over.
        String update = "";
        
        // Console trace printed as each step starts, showing which step was running when a failure
        // occurs.
        System.out.println("Apply database changes for database version:"+version);

        // Adds the VAT split columns, then fills them. updateInvoiceAmounts picks rows whose
        // NetAmount is NULL, which is true of every row right after the column is added, so every
        // existing invoice gets split.
        if ( version == 2 )
        {
            update = " ALTER TABLE tblJobInvoice ADD";
            update += " VATAmount MONEY NULL,";
            update += "     NetAmount MONEY NULL,";
            update += "     VATRate FLOAT NULL";
            DatabaseManager.executeUpdate("db_statement", update);
            // Invoice numbers are prefixed before the amounts are backfilled. The two helpers
            // touch different columns, and each commits row by row.
            updateInvoiceNumbers();
            updateInvoiceAmounts();            
        }

        if ( version == 3 )
        {
            // Renames the column in place using the server's sp_rename procedure, keeping its
            // stored values. The helper that follows overwrites those values with a figure
            // computed from TotalPrice.
            update = " sp_rename 'tblJob.TotalPriceIncVAT', 'TotalPriceExclVAT'";
            DatabaseManager.executeUpdate("db_statement", update);
            // Must run after the rename, because the helper writes to the new column name
            // TotalPriceExclVAT.
            updateTotalPriceExclVAT();            
        }
        
        if ( version == 4 )
        {
            // Adds one nullable text column to jobs; existing rows get NULL.
            update = " ALTER TABLE tblJob ADD";
            update += " OldSystemCRN NVARCHAR(50) NULL";
            DatabaseManager.executeUpdate("db_statement", update);
        }

        if ( version == 5 )
        {
            // Two separate ALTER statements because they target different tables. All the added
            // columns are nullable, so existing rows need no values.
            update = " ALTER TABLE tblJob ADD";
            update += " EstimatedValue MONEY NULL,";
            update += "     LastContactDate SMALLDATETIME NULL";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblJobInvoice ADD";
            // The two flag-and-date pairs start as NULL. Step 10 later sets both flags to 'F'
            // wherever they are still NULL.
            update += " ExportedToQuickbooks CHAR(1) NULL,";
            update += "     ExportedToQuickbooksDate SMALLDATETIME NULL,";
            update += "     PaymentExportedToQuickbooks CHAR(1) NULL,";
            update += "     PaymentExportedToQuickbooksDate SMALLDATETIME NULL";
            DatabaseManager.executeUpdate("db_statement", update);
        }

        if ( version == 6 )
        {
            // Adds a nullable flag and a user id to jobs; existing rows start as NULL.
            update = " ALTER TABLE tblJob ADD";
            update += " LockedByUser CHAR(1) NULL,";
            update += "     LockedByUserID NVARCHAR(10) NULL";
            DatabaseManager.executeUpdate("db_statement", update);
        }

        if ( version == 7 )
        {
            // Adds PaidAmount, then seeds it in a second statement. The column must exist before
            // the UPDATE can name it.
            update = " ALTER TABLE tblJobInvoice ADD";
            update += " PaidAmount MONEY NULL";
            DatabaseManager.executeUpdate("db_statement", update);

            // Invoices with a PaidDate are treated as paid in full, so PaidAmount copies
            // InvoiceAmount. Invoices without a PaidDate keep NULL, which step 26 later turns into
            // 0.
            update = " UPDATE tblJobInvoice SET";
            update += "    PaidAmount = InvoiceAmount";
            update += " WHERE";
            update += "  PaidDate IS NOT NULL";
            DatabaseManager.executeUpdate("db_statement", update);
        }

        if ( version == 8 )
        {
            // Recomputes TotalPriceExclVAT for every job from its current TotalPrice and the
            // current VAT rate. The same helper runs again in steps 10, 13 and 17.
            updateTotalPriceExclVAT();            
        }
        
        if ( version == 9 )
        {
            // Right after this column is added, every existing invoice has a NULL DueDate. That is
            // the filter updateInvoiceDueDates uses to find rows to fill.
            update = " ALTER TABLE tblJobInvoice ADD";
            update += " DueDate SMALLDATETIME NULL";
            DatabaseManager.executeUpdate("db_statement", update);

            updateInvoiceDueDates();
        }
            
        if ( version == 10 )
        {
            // Clears every row before the key change, so the column change and the new primary key
            // meet no existing data.
            update = " DELETE FROM tblAppointmentConfiguration";
            DatabaseManager.executeUpdate("db_statement", update);
            // The index and the primary key constraint are dropped before ALTER COLUMN, because
            // the column cannot be redefined while an index or key depends on it. Both are rebuilt
            // below once the column is INT NOT NULL.
            update = " DROP INDEX tblAppointmentConfigurationidx1 on tblAppointmentConfiguration";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblAppointmentConfiguration DROP CONSTRAINT PK_tblAppointmentConfiguration";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblAppointmentConfiguration ALTER COLUMN ID INT NOT NULL";
            DatabaseManager.executeUpdate("db_statement", update);
            // New nullable columns are added while the table is empty. The two id columns get
            // their own indexes below.
            update = " ALTER TABLE tblAppointmentConfiguration ADD";
            update += " EmployeeID INT NULL,";
            update += "     FromDate SMALLDATETIME NULL,";
            update += "     ToDate SMALLDATETIME NULL,";
            update += "     HolidayID INT NULL";
            DatabaseManager.executeUpdate("db_statement", update);
            // Rebuilds the ID index under its old name, then adds new indexes on EmployeeID and
            // HolidayID.
            update = " CREATE INDEX tblAppointmentConfigurationidx1 ON tblAppointmentConfiguration";
            update += "(ID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblAppointmentConfigurationidx2 ON tblAppointmentConfiguration";
            update += "(EmployeeID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblAppointmentConfigurationidx3 ON tblAppointmentConfiguration";
            update += "(HolidayID)";
            DatabaseManager.executeUpdate("db_statement", update);
            // The primary key is restored last, after ID has been made NOT NULL; a primary key
            // cannot sit on a nullable column.
            update = " ALTER TABLE tblAppointmentConfiguration ADD CONSTRAINT PK_tblAppointmentConfiguration";
            update += " PRIMARY KEY (ID)";
            DatabaseManager.executeUpdate("db_statement", update);
            // The new tables in this step follow one pattern: CREATE TABLE, a plain index on the
            // key column or columns, then the primary key added as a named constraint. Key columns
            // are declared NOT NULL so the constraint can be added.
            update = " CREATE TABLE tblHoliday";
            update += " (";
            update += " ID INT NOT NULL,";
            update += " EmployeeID INT NOT NULL,";
            update += " FromDate SMALLDATETIME NULL,";
            update += " ToDate SMALLDATETIME NULL";
            update += ")";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblHolidayidx1 ON tblHoliday";
            update += "(ID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblHolidayidx2 ON tblHoliday";
            update += "(EmployeeID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblHoliday ADD CONSTRAINT PK_tblHoliday";
            update += " PRIMARY KEY (ID)";
            DatabaseManager.executeUpdate("db_statement", update);
            // Adds employee fields. BankAccountID and CompanyVehicleID are indexed below, but no
            // foreign key constraint ties them to the new tables, so nothing at the database level
            // stops them pointing at missing rows.
            update = " ALTER TABLE tblEmployee ADD";
            update += " NINumber NVARCHAR(15) NULL,";
            update += "     P45OrP46 TINYINT NULL,";
            update += "     P45OrP46Filename NVARCHAR(250) NULL,";
            update += "     CommencementDate SMALLDATETIME NULL,";
            update += "     PaymentPeriod SMALLINT NULL,";
            update += "     BankAccountID INT NULL,";
            update += "     CompanyVehicleID INT NULL";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblEmployeeidx3 ON tblEmployee";
            update += "(BankAccountID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblEmployeeidx4 ON tblEmployee";
            update += "(CompanyVehicleID)";
            DatabaseManager.executeUpdate("db_statement", update);
            // The sort code is held as three separate two-character parts rather than one string.
            update = " CREATE TABLE tblBankAccount";
            update += " (";
            update += " ID INT NOT NULL,";
            update += " BankName NVARCHAR(250) NULL,";
            update += " BankAddressID INT NULL,";
            update += " AccountName NVARCHAR(250) NULL,";
            update += " SortCode1 NVARCHAR(2) NULL,";
            update += " SortCode2 NVARCHAR(2) NULL,";
            update += " SortCode3 NVARCHAR(2) NULL,";
            update += " AccountNumber NVARCHAR(20) NULL,";
            update += " BuildingSocietyRef NVARCHAR(20) NULL";
            update += ")";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblBankAccountidx1 ON tblBankAccount";
            update += "(ID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblBankAccount ADD CONSTRAINT PK_tblBankAccount";
            update += " PRIMARY KEY (ID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE TABLE tblCompanyVehicle";
            update += " (";
            update += " ID INT NOT NULL,";
            update += " VehicleMake NVARCHAR(50) NULL,";
            update += " VehicleModel NVARCHAR(50) NULL,";
            update += " RegistrationNumber NVARCHAR(10) NULL,";
            update += " Colour NVARCHAR(15) NULL,";
            update += " DateOfPurchase SMALLDATETIME NULL,";
            update += " PurchasePrice MONEY NULL,";
            update += " Mileage INT NULL,";
            update += " ServiceInterval SMALLINT NULL,";
            update += " MOTExpiryDate SMALLDATETIME NULL,";
            update += " TaxExpiryDate SMALLDATETIME NULL,";
            update += " NextServiceDate SMALLDATETIME NULL,";
            update += " RegistrationDocument NVARCHAR(500) NULL,";
            update += " MOTCertificate NVARCHAR(500) NULL";
            update += ")";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblCompanyVehicleidx1 ON tblCompanyVehicle";
            update += "(ID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblCompanyVehicle ADD CONSTRAINT PK_tblCompanyVehicle";
            update += " PRIMARY KEY (ID)";
            DatabaseManager.executeUpdate("db_statement", update);
            // Mileage rows are keyed by vehicle plus a sequence, so ID is unique only within one
            // CompanyVehicleID.
            update = " CREATE TABLE tblCompanyVehicleMileage";
            update += " (";
            update += " CompanyVehicleID INT NOT NULL,";
            update += " ID SMALLINT NOT NULL,";
            update += " EntryDate SMALLDATETIME NOT NULL,";
            update += " Mileage INT NULL,";
            update += " PetrolPurchased MONEY NULL";
            update += ")";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblCompanyVehicleMileageidx1 ON tblCompanyVehicleMileage";
            update += "(CompanyVehicleID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblCompanyVehicleMileage ADD CONSTRAINT PK_tblCompanyVehicleMileage";
            update += " PRIMARY KEY (CompanyVehicleID,ID)";
            DatabaseManager.executeUpdate("db_statement", update);
            // Tasks can point at a job through the nullable JobID, which is indexed for lookups by
            // job.
            update = " CREATE TABLE tblTask";
            update += " (";
            update += " ID INT NOT NULL,";
            update += " JobID INT NULL,";
            update += " TaskType SMALLINT NULL,";
            update += " TaskDate SMALLDATETIME NULL,";
            update += " TaskTime DATETIME NULL,";
            update += " TaskDuration SMALLINT NULL,";
            update += " UserID NVARCHAR(10) NULL,";
            update += " Closed CHAR(1) NULL,";
            update += " Reminder CHAR(1) NULL,";
            update += " ReminderValue SMALLINT NULL,";
            update += " ReminderDateTime DATETIME NULL,";
            update += " ReminderDismissed CHAR(1) NULL,";
            update += " Notes NTEXT NULL";
            update += ")";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblTaskidx1 ON tblTask";
            update += "(ID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblTaskidx2 ON tblTask";
            update += "(JobID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblTask ADD CONSTRAINT PK_tblTask";
            update += " PRIMARY KEY (ID)";
            DatabaseManager.executeUpdate("db_statement", update);
            // Adds three nullable appointment columns. updateLastFittingDates in step 46 reads
            // IncludeSaturday and IncludeSunday and treats anything but 'T', including NULL, as
            // false.
            update = " ALTER TABLE tblAppointment ADD";
            update += " DiaryRowEmployeeID INT NULL,";
            update += "     IncludeSaturday CHAR(1) NULL,";
            update += "     IncludeSunday CHAR(1) NULL";
            DatabaseManager.executeUpdate("db_statement", update);
            // Adds a third export column beside the two export flags from step 5. The next four
            // statements seed all three.
            update = " ALTER TABLE tblJobInvoice ADD";
            update += " PaidAmountExportedToQuickbooks MONEY NULL";
            DatabaseManager.executeUpdate("db_statement", update);
            // NULL flags from step 5 become 'F', so no row is left NULL in either export flag
            // column.
            update = " UPDATE tblJobInvoice SET";
            update += "    ExportedToQuickbooks = 'F'";
            update += " WHERE";
            update += "  ExportedToQuickbooks IS NULL";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " UPDATE tblJobInvoice SET";
            update += "    PaymentExportedToQuickbooks = 'F'";
            update += " WHERE";
            update += "  PaymentExportedToQuickbooks IS NULL";
            DatabaseManager.executeUpdate("db_statement", update);
            // Sets every row to 0 first; the next statement then copies PaidAmount over it only
            // where the payment flag is 'T'. The order matters because the second statement
            // touches only flagged rows. Example: a row flagged 'T' with PaidAmount 250 ends at
            // 250, while one flagged 'F' ends at 0.
            update = " UPDATE tblJobInvoice SET";
            update += "    PaidAmountExportedToQuickbooks = 0";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " UPDATE tblJobInvoice SET";
            update += "    PaidAmountExportedToQuickbooks = PaidAmount";
            update += " WHERE";
            update += "  PaymentExportedToQuickbooks = 'T'";
            DatabaseManager.executeUpdate("db_statement", update);
            // Adds a nullable access right column; existing rows start as NULL.
            update = " ALTER TABLE tblAccessRights ADD";
            update += " AllocateDesignerToAppointments CHAR(1) NULL";
            DatabaseManager.executeUpdate("db_statement", update);

            // Runs after the appointment columns above exist. It shifts the diary row of
            // appointments with no linked fitter, and the price figures are then recomputed again.
            updateDiaryRows();
            updateTotalPriceExclVAT();            
        }
            
        if ( version == 11 )
        {
            // Step 11 adds a diary sequence to employees, a duration text to appointments and a
            // type to holidays, then creates the holiday-year tables.
            update = " ALTER TABLE tblEmployee ADD";
            update += " FittingDiarySeqNo SMALLINT NULL";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblAppointment ADD";
            update += " EstimatedDuration NVARCHAR(50) NULL";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblHoliday ADD";
            update += " HolidayType SMALLINT NULL";
            DatabaseManager.executeUpdate("db_statement", update);
            // Every holiday row that exists at this point gets HolidayType 2. Step 14 later
            // processes only type 1 rows.
            update = " UPDATE tblHoliday SET HolidayType = 2";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE TABLE tblHolidayYear";
            update += " (";
            update += " ID INT NOT NULL,";
            update += " Description NVARCHAR(100) NULL,";
            update += " FromDate SMALLDATETIME NULL,";
            update += " ToDate SMALLDATETIME NULL";
            update += ")";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblHolidayYearidx1 ON tblHolidayYear";
            update += "(ID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblHolidayYear ADD CONSTRAINT PK_tblHolidayYear";
            update += " PRIMARY KEY (ID)";
            DatabaseManager.executeUpdate("db_statement", update);
            // Composite key of employee and holiday year: one row per employee per holiday year.
            update = " CREATE TABLE tblEmployeeHolidayYear";
            update += " (";
            update += " EmployeeID INT NOT NULL,";
            update += " HolidayYearID INT NOT NULL,";
            update += " NumDaysHoliday SMALLINT NULL,";
            update += " NumDaysTaken SMALLINT NULL";
            update += ")";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblEmployeeHolidayYearidx1 ON tblEmployeeHolidayYear";
            update += "(EmployeeID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblEmployeeHolidayYearidx2 ON tblEmployeeHolidayYear";
            update += "(HolidayYearID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblEmployeeHolidayYear ADD CONSTRAINT PK_tblEmployeeHolidayYear";
            update += " PRIMARY KEY (EmployeeID,HolidayYearID)";
            DatabaseManager.executeUpdate("db_statement", update);
        }
            
        if ( version == 12 )
        {
            // Adds a flag to appointments and, in the next statement, sets it to 'F' on every
            // existing row so none is left NULL.
            update = " ALTER TABLE tblAppointment ADD";
            update += " ReVisit CHAR(1) NULL";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " UPDATE tblAppointment SET";
            update += " ReVisit = 'F'";
            DatabaseManager.executeUpdate("db_statement", update);
        }
            
        if ( version == 13 )
        {
            updateTotalPriceExclVAT();            
            // A one-off correction to the single appointment chosen by its key value; no other row
            // is touched.
            update = " UPDATE tblAppointment SET";
            update += "    DiaryRowEmployeeID = 4";
            update += " WHERE";
            update += "  ID = 1587";
            DatabaseManager.executeUpdate("db_statement", update);
        }
            
        if ( version == 14 )
        {
            // Passes existing type 1 holidays of one department to
            // AppointmentConfiguration.holiday.
            updateBankHolidays();
        }
            
        if ( version == 15 )
        {
             // LeavingDate is read by updateLastFittingDates in step 46, which drops fitters who
             // left before an appointment.
             update = " ALTER TABLE tblEmployee ADD";
             update += " LeavingDate SMALLDATETIME NULL";
             DatabaseManager.executeUpdate("db_statement", update);
        }
            
        if ( version == 16 )
        {
            // Two nullable folder paths added to the parameters table.
            update = " ALTER TABLE tblParameters ADD";
            update += " DefaultDesignFolder NVARCHAR(500) NULL,";
            update += "     DefaultBackupFolder NVARCHAR(500) NULL";
            DatabaseManager.executeUpdate("db_statement", update);
        }

        if ( version == 17 )
        {
            // Another full recomputation of TotalPriceExclVAT from TotalPrice at the current rate.
            updateTotalPriceExclVAT();            
        }
           
        if ( version == 18 )
        {
            // Step 18 adds credit note fields at job level. Step 19 spreads these amounts over the
            // job's invoices.
            update = " ALTER TABLE tblJob ADD";
            update += " CreditNoteDate SMALLDATETIME NULL,";
            update += "     CreditNoteAmount MONEY NULL";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblAccessRights ADD";
            update += " ChangeCreditNoteDetails CHAR(1) NULL";
            DatabaseManager.executeUpdate("db_statement", update);
            // Lookup table keyed by a SMALLINT ID. The RectificationTypeID column added to
            // appointments below refers to it by value only.
            update = " CREATE TABLE tblRectificationType";
            update += " (";
            update += " ID SMALLINT NOT NULL,";
            update += " Name NVARCHAR(250) NULL";
            update += ")";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblRectificationTypeidx1 ON tblRectificationType";
            update += "(ID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblRectificationType ADD CONSTRAINT PK_tblRectificationType";
            update += " PRIMARY KEY (ID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblAppointment ADD";
            update += " RectificationTypeID SMALLINT NULL";
            DatabaseManager.executeUpdate("db_statement", update);
            // Report table keyed by report and line number, with lookup indexes on ReportID and
            // JobID.
            update = " CREATE TABLE tblWeeklyJobStatusReport";
            update += " (";
            update += " ReportID INT NOT NULL,";
            update += " ID SMALLINT NOT NULL,";
            update += " JobID INT NULL,";
            update += " StatusTypeID SMALLINT NULL,";
            update += " StatusType NVARCHAR(10) NULL,";
            update += " FittingDate SMALLDATETIME NULL,";
            update += " RectificationDate SMALLDATETIME NULL,";
            update += " TotalOutstanding MONEY NULL";
            update += ")";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblWeeklyJobStatusReportidx1 ON tblWeeklyJobStatusReport";
            update += "(ReportID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblWeeklyJobStatusReportidx2 ON tblWeeklyJobStatusReport";
            update += "(JobID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblWeeklyJobStatusReport ADD CONSTRAINT PK_tblWeeklyJobStatusReport";
            update += " PRIMARY KEY (ReportID,ID)";
            DatabaseManager.executeUpdate("db_statement", update);
        }
             
        if ( version == 19 )
        {
            // The invoice-level credit note columns must exist before updateCreditNoteDetails
            // writes them.
            update = " ALTER TABLE tblJobInvoice ADD";
            update += " CreditNoteDate SMALLDATETIME NULL,";
            update += "     CreditNoteAmount MONEY NULL";
            DatabaseManager.executeUpdate("db_statement", update);
            updateCreditNoteDetails();
        }
            
        if ( version == 20 )
        {
            // Three nullable access right flags in one ALTER statement.
            update = " ALTER TABLE tblAccessRights ADD";
            update += " DeleteDesignAppointment CHAR(1) NULL,";
            update += "     DeleteFittingAppointment CHAR(1) NULL,";
            update += "     DeleteSurveyRectificationAppointment CHAR(1) NULL";
            DatabaseManager.executeUpdate("db_statement", update);
        }
            
        if ( version == 21 )
        {
            // A one-off correction to one appointment's diary employee, chosen by key value.
            update = " update tblAppointment set DiaryRowEmployeeID = 0 where ID = 3220";
            DatabaseManager.executeUpdate("db_statement", update);
        }
            
        if ( version == 22 )
        {
            // Adds one nullable text column to jobs.
            update = " ALTER TABLE tblJob ADD";
            update += " CustomerVisitNumber NVARCHAR(50) NULL";
            DatabaseManager.executeUpdate("db_statement", update);
        }
           
        if ( version == 23 )
        {
            // A one-off correction of both diary fields on a single appointment, chosen by key
            // value.
            update = " update tblAppointment set DiaryRow = 0, DiaryRowEmployeeID = 0 where ID = 6214";
            DatabaseManager.executeUpdate("db_statement", update);
        }
           
        if ( version == 24 )
        {
            // Range lookup table. tblJobRoomRange below is keyed by job, room and a per-room
            // sequence.
            update = " CREATE TABLE tblRange";
            update += " (";
            update += " ID SMALLINT NOT NULL,";
            update += " Name NVARCHAR(250) NULL";
            update += ")";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblRangeidx1 ON tblRange";
            update += "(ID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblRange ADD CONSTRAINT PK_tblRange";
            update += " PRIMARY KEY (ID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE TABLE tblJobRoomRange";
            update += " (";
            update += " JobID INT NOT NULL,";
            update += " RoomID SMALLINT NOT NULL,";
            update += " ID SMALLINT NOT NULL,";
            update += " RangeID SMALLINT NULL,";
            update += " Price MONEY NULL,";
            update += " OverUnderAmount MONEY NULL";
            update += ")";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblJobRoomRangeidx1 ON tblJobRoomRange";
            update += "(JobID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblJobRoomRangeidx2 ON tblJobRoomRange";
            update += "(RangeID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblJobRoomRange ADD CONSTRAINT PK_tblJobRoomRange";
            update += " PRIMARY KEY (JobID,RoomID,ID)";
            DatabaseManager.executeUpdate("db_statement", update);
            // New over/under amount columns on rooms and jobs; the two updates below set them to 0
            // on every existing row.
            update = " ALTER TABLE tblJobRoom ADD";
            update += " OverUnderAmount MONEY NULL";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblJob ADD";
            update += " TotalOverUnderAmount MONEY NULL";
            DatabaseManager.executeUpdate("db_statement", update);
            // Zero rather than NULL, so existing rows hold a number in both new columns.
            update = " update tblJobRoom set OverUnderAmount = 0";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " update tblJob set TotalOverUnderAmount = 0";
            DatabaseManager.executeUpdate("db_statement", update);
        }
           
        if ( version == 25 )
        {
            // Design and colour lists per range, each keyed by its own ID and indexed on RangeID.
            update = " CREATE TABLE tblRangeDesign";
            update += " (";
            update += " ID SMALLINT NOT NULL,";
            update += " RangeID SMALLINT NOT NULL,";
            update += " Name NVARCHAR(250) NULL";
            update += ")";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblRangeDesignidx1 ON tblRangeDesign";
            update += "(ID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblRangeDesignidx2 ON tblRangeDesign";
            update += "(RangeID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblRangeDesign ADD CONSTRAINT PK_tblRangeDesign";
            update += " PRIMARY KEY (ID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE TABLE tblRangeColour";
            update += " (";
            update += " ID SMALLINT NOT NULL,";
            update += " RangeID SMALLINT NOT NULL,";
            update += " Name NVARCHAR(250) NULL";
            update += ")";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblRangeColouridx1 ON tblRangeColour";
            update += "(ID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblRangeColouridx2 ON tblRangeColour";
            update += "(RangeID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblRangeColour ADD CONSTRAINT PK_tblRangeColour";
            update += " PRIMARY KEY (ID)";
            DatabaseManager.executeUpdate("db_statement", update);
            // Lets a job room range row name a design and a colour from the tables created above.
            update = " ALTER TABLE tblJobRoomRange ADD";
            update += " RangeDesignID SMALLINT NULL,";
            update += "     RangeColourID SMALLINT NULL";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblJob ADD";
            update += " SoldOnSite CHAR(1) NULL";
            DatabaseManager.executeUpdate("db_statement", update);
            // SoldOnSite is set to 'F' on every existing job.
            update = " update tblJob set SoldOnSite = 'F'";
            DatabaseManager.executeUpdate("db_statement", update);
            // Removes a single appointment row, chosen by key value.
            update = " delete from tblAppointment where ID = 7635";
            DatabaseManager.executeUpdate("db_statement", update);
        }
            
        if ( version == 26 )
        {
            // Replaces NULL with 0 in five invoice amount columns. Each statement handles one
            // column and touches only that column's NULL rows.
            update = " update tblJobInvoice set VATAmount = 0 where VATAmount is null";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " update tblJobInvoice set NetAmount = 0 where NetAmount is null";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " update tblJobInvoice set VATRate = 0 where VATRate is null";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " update tblJobInvoice set PaidAmount = 0 where PaidAmount is null";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " update tblJobInvoice set CreditNoteAmount = 0 where CreditNoteAmount is null";
            DatabaseManager.executeUpdate("db_statement", update);
        }
            
        if ( version == 27 )
        {
            // Payment table keyed by job, invoice and a per-invoice sequence.
            // createInvoicePayments then seeds sequence 1 from the single-payment columns on
            // tblJobInvoice.
            update = " CREATE TABLE tblJobInvoicePayment";
            update += " (";
            update += " JobID INT NOT NULL,";
            update += " InvoiceID SMALLINT NOT NULL,";
            update += " ID SMALLINT NOT NULL,";
            update += " PaidDate SMALLDATETIME NULL,";
            update += " PaidAmount MONEY NULL,";
            update += " PaymentMethod SMALLINT NULL,";
            update += " PaymentExportedToQuickbooks CHAR(1) NULL,";
            update += " PaymentExportedToQuickbooksDate SMALLDATETIME NULL,";
            update += " PaidAmountExportedToQuickbooks MONEY NULL";
            update += ")";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblJobInvoicePaymentidx1 ON tblJobInvoicePayment";
            update += "(JobID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblJobInvoicePayment ADD CONSTRAINT PK_tblJobInvoicePayment";
            update += " PRIMARY KEY (JobID,InvoiceID,ID)";
            DatabaseManager.executeUpdate("db_statement", update);

            // Runs after the table and its key exist, and after step 26 has replaced NULL
            // PaidAmount values with 0.
            createInvoicePayments();
        }
        
        if ( version == 28 )
        {
            // Two report tables, each keyed by report ID and line, with indexes on ReportID and
            // JobID.
            update = " CREATE TABLE tblInvoicesDueReport";
            update += " (";
            update += " ReportID INT NOT NULL,";
            update += " ID SMALLINT NOT NULL,";
            update += " JobID INT NULL,";
            update += " InvoiceID SMALLINT NULL,";
            update += " AmountDue MONEY NULL";
            update += ")";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblInvoicesDueReportidx1 ON tblInvoicesDueReport";
            update += "(ReportID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblInvoicesDueReportidx2 ON tblInvoicesDueReport";
            update += "(JobID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblInvoicesDueReport ADD CONSTRAINT PK_tblInvoicesDueReport";
            update += " PRIMARY KEY (ReportID,ID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE TABLE tblSalesLedgerReconcilliationReport";
            update += " (";
            update += " ReportID INT NOT NULL,";
            update += " ID SMALLINT NOT NULL,";
            update += " JobID INT NULL,";
            update += " InvoiceID SMALLINT NULL,";
            update += " OpeningBalance MONEY NULL,";
            update += " RaisedInMonth MONEY NULL,";
            update += " PaidInMonth MONEY NULL,";
            update += " CreditedInMonth MONEY NULL,";
            update += " NetBalance MONEY NULL,";
            update += " ClosingBalance MONEY NULL";
            update += ")";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblSalesLedgerReconcilliationReportidx1 ON tblSalesLedgerReconcilliationReport";
            update += "(ReportID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblSalesLedgerReconcilliationReportidx2 ON tblSalesLedgerReconcilliationReport";
            update += "(JobID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblSalesLedgerReconcilliationReport ADD CONSTRAINT PK_tblSalesLedgerReconcilliationReport";
            update += " PRIMARY KEY (ReportID,ID)";
            DatabaseManager.executeUpdate("db_statement", update);
        }
        
        if ( version == 29 )
        {
            // Step 29 adds amendments, payroll fields on employees, timesheet travel time,
            // sickness, expenses, salaries, suppliers and their invoices, non-direct order items,
            // document folders and the profit-and-loss report tables.
            update = " CREATE TABLE tblJobAmendment";
            update += " (";
            update += " JobID INT NOT NULL,";
            update += " ID SMALLINT NOT NULL,";
            update += " AmendmentDate SMALLDATETIME NULL,";
            update += " Description NVARCHAR(250) NULL,";
            update += " AmendmentAmount MONEY NULL";
            update += ")";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblJobAmendmentidx1 ON tblJobAmendment";
            update += "(JobID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblJobAmendment ADD CONSTRAINT PK_tblJobAmendment";
            update += " PRIMARY KEY (JobID,ID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblEmployee ADD";
            update += " PayrollReference NVARCHAR(20) NULL,";
            update += "     DailyBonusAmount MONEY NULL,";
            update += "     BonusPaidOnHoliday CHAR(1) NULL,";
            update += "     BonusPaidOffSick CHAR(1) NULL,";
            update += "     DailyTravelTimeMins SMALLINT NULL";
            DatabaseManager.executeUpdate("db_statement", update);
            // The renames keep the stored values. The renamed columns then sit beside the travel
            // columns added next.
            update = " sp_rename 'tblTimesheet.TotalHours', 'TotalWorkHours'";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " sp_rename 'tblTimesheetEntry.Hours', 'WorkHours'";
            DatabaseManager.executeUpdate("db_statement", update);
            // Four nullable timesheet entry columns, plus a travel total on the timesheet in the
            // next statement.
            update = " ALTER TABLE tblTimesheetEntry ADD";
            update += " TimeLeftHome DATETIME NULL,";
            update += "     TimeArrivedHome DATETIME NULL,";
            update += "     TravelHours FLOAT NULL,";
            update += "     LunchMinutes SMALLINT NULL";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblTimesheet ADD";
            update += " TotalTravelHours FLOAT NULL";
            DatabaseManager.executeUpdate("db_statement", update);
            // Sickness rows are keyed by their own ID and indexed on EmployeeID.
            update = " CREATE TABLE tblSickness";
            update += " (";
            update += " ID INT NOT NULL,";
            update += " EmployeeID INT NOT NULL,";
            update += " SicknessDate SMALLDATETIME NULL,";
            update += " FromTime DATETIME NULL,";
            update += " ToTime DATETIME NULL,";
            update += " TotalSicknessHours FLOAT NULL";
            update += ")";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblSicknessidx1 ON tblSickness";
            update += "(ID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblSicknessidx2 ON tblSickness";
            update += "(EmployeeID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblSickness ADD CONSTRAINT PK_tblSickness";
            update += " PRIMARY KEY (ID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE TABLE tblExpense";
            update += " (";
            update += " ID INT NOT NULL,";
            update += " EmployeeID INT NOT NULL,";
            update += " ExpenseDate SMALLDATETIME NULL,";
            update += " Description NVARCHAR(250) NULL,";
            update += " ExpenseAmount MONEY NULL";
            update += ")";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblExpenseidx1 ON tblExpense";
            update += "(ID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblExpenseidx2 ON tblExpense";
            update += "(EmployeeID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblExpense ADD CONSTRAINT PK_tblExpense";
            update += " PRIMARY KEY (ID)";
            DatabaseManager.executeUpdate("db_statement", update);
            // Salary history keyed by employee and a per-employee sequence. createEmployeeSalaries
            // seeds sequence 1 for every employee.
            update = " CREATE TABLE tblEmployeeSalary";
            update += " (";
            update += " EmployeeID INT NOT NULL,";
            update += " ID SMALLINT NOT NULL,";
            update += " EffectiveDate SMALLDATETIME NULL,";
            update += " SalaryAmount MONEY NULL";
            update += ")";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblEmployeeSalaryidx1 ON tblEmployeeSalary";
            update += "(EmployeeID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblEmployeeSalary ADD CONSTRAINT PK_tblEmployeeSalary";
            update += " PRIMARY KEY (EmployeeID,ID)";
            DatabaseManager.executeUpdate("db_statement", update);
            // Supplier table. Its invoices below are keyed by their own ID, and invoice entries by
            // invoice and sequence.
            update = " CREATE TABLE tblSupplier";
            update += " (";
            update += " ID INT NOT NULL,";
            update += " Name NVARCHAR(250) NULL,";
            update += " AddressID INT NULL,";
            update += " PhoneNumber NVARCHAR(50) NULL,";
            update += " EmailAddress NVARCHAR(100) NULL";
            update += ")";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblSupplieridx1 ON tblSupplier";
            update += "(ID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblSupplier ADD CONSTRAINT PK_tblSupplier";
            update += " PRIMARY KEY (ID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE TABLE tblSupplierInvoice";
            update += " (";
            update += " ID INT NOT NULL,";
            update += " SupplierID INT NOT NULL,";
            update += " InvoiceNumber NVARCHAR(20) NULL,";
            update += " InvoiceDate SMALLDATETIME NULL,";
            update += " POReference NVARCHAR(20) NULL,";
            update += " Description NVARCHAR(250) NULL,";
            update += " NetAmount MONEY NULL,";
            update += " VATAmount MONEY NULL,";
            update += " InvoiceAmount MONEY NULL";
            update += ")";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblSupplierInvoiceidx1 ON tblSupplierInvoice";
            update += "(ID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblSupplierInvoiceidx2 ON tblSupplierInvoice";
            update += "(SupplierID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblSupplierInvoice ADD CONSTRAINT PK_tblSupplierInvoice";
            update += " PRIMARY KEY (ID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE TABLE tblSupplierInvoiceEntry";
            update += " (";
            update += " SupplierInvoiceID INT NOT NULL,";
            update += " ID SMALLINT NOT NULL,";
            update += " JobID INT NULL,";
            update += " RoomID SMALLINT NULL,";
            update += " Description NVARCHAR(250) NULL,";
            update += " NetAmount MONEY NULL";
            update += ")";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblSupplierInvoiceEntryidx1 ON tblSupplierInvoiceEntry";
            update += "(SupplierInvoiceID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblSupplierInvoiceEntryidx2 ON tblSupplierInvoiceEntry";
            update += "(JobID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblSupplierInvoiceEntry ADD CONSTRAINT PK_tblSupplierInvoiceEntry";
            update += " PRIMARY KEY (SupplierInvoiceID,ID)";
            DatabaseManager.executeUpdate("db_statement", update);
            // Item types, items that point at a type, and the per-job item list keyed by job and
            // sequence.
            update = " CREATE TABLE tblNonDirectOrderItemType";
            update += " (";
            update += " ID SMALLINT NOT NULL,";
            update += " Name NVARCHAR(250) NULL";
            update += ")";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblNonDirectOrderItemTypeidx1 ON tblNonDirectOrderItemType";
            update += "(ID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblNonDirectOrderItemType ADD CONSTRAINT PK_tblNonDirectOrderItemType";
            update += " PRIMARY KEY (ID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE TABLE tblNonDirectOrderItem";
            update += " (";
            update += " ID SMALLINT NOT NULL,";
            update += " NonDirectOrderItemTypeID SMALLINT NOT NULL,";
            update += " Name NVARCHAR(250) NULL,";
            update += " Cost MONEY NULL";
            update += ")";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblNonDirectOrderItemidx1 ON tblNonDirectOrderItem";
            update += "(ID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblNonDirectOrderItemidx2 ON tblNonDirectOrderItem";
            update += "(NonDirectOrderItemTypeID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblNonDirectOrderItem ADD CONSTRAINT PK_tblNonDirectOrderItem";
            update += " PRIMARY KEY (ID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE TABLE tblJobNonDirectOrderItem";
            update += " (";
            update += " JobID INT NOT NULL,";
            update += " ID SMALLINT NOT NULL,";
            update += " NonDirectOrderItemID SMALLINT NOT NULL,";
            update += " ItemQuantity FLOAT NULL";
            update += ")";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblJobNonDirectOrderItemidx1 ON tblJobNonDirectOrderItem";
            update += "(JobID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblJobNonDirectOrderItemidx2 ON tblJobNonDirectOrderItem";
            update += "(NonDirectOrderItemID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblJobNonDirectOrderItem ADD CONSTRAINT PK_tblJobNonDirectOrderItem";
            update += " PRIMARY KEY (JobID,ID)";
            DatabaseManager.executeUpdate("db_statement", update);
            // Folder list keyed by a SMALLINT ID. The folder path column is NOT NULL.
            update = " CREATE TABLE tblJobDocumentFolder";
            update += " (";
            update += " ID SMALLINT NOT NULL,";
            update += " JobDocumentFolder NVARCHAR(500) NOT NULL";
            update += ")";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblJobDocumentFolderidx1 ON tblJobDocumentFolder";
            update += "(ID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblJobDocumentFolder ADD CONSTRAINT PK_tblJobDocumentFolder";
            update += " PRIMARY KEY (ID)";
            DatabaseManager.executeUpdate("db_statement", update);
            // Profit and loss report tables: a header per report and job, and detail lines keyed
            // by report, job and sequence. Cost is NOT NULL in the detail rows.
            update = " CREATE TABLE tblJobProfitAndLossReport";
            update += " (";
            update += " ReportID INT NOT NULL,";
            update += " JobID INT NOT NULL";
            update += ")";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblJobProfitAndLossReportidx1 ON tblJobProfitAndLossReport";
            update += "(ReportID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblJobProfitAndLossReportidx2 ON tblJobProfitAndLossReport";
            update += "(JobID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblJobProfitAndLossReport ADD CONSTRAINT PK_tblJobProfitAndLossReport";
            update += " PRIMARY KEY (ReportID,JobID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE TABLE tblJobProfitAndLossReportDetail";
            update += " (";
            update += " ReportID INT NOT NULL,";
            update += " JobID INT NOT NULL,";
            update += " ID SMALLINT NOT NULL,";
            update += " Type SMALLINT NULL,";
            update += " Description NVARCHAR(250) NULL,";
            update += " Cost MONEY NOT NULL";
            update += ")";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblJobProfitAndLossReportDetailidx1 ON tblJobProfitAndLossReportDetail";
            update += "(ReportID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblJobProfitAndLossReportDetailidx2 ON tblJobProfitAndLossReportDetail";
            update += "(JobID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblJobProfitAndLossReportDetail ADD CONSTRAINT PK_tblJobProfitAndLossReportDetail";
            update += " PRIMARY KEY (ReportID,JobID,ID)";
            DatabaseManager.executeUpdate("db_statement", update);
            
            // Needs tblEmployeeSalary, created above in this block, and the CommencementDate
            // column added in step 10.
            createEmployeeSalaries();
        }
        
        if ( version == 30 )
        {
            // Adds one nullable flag to employees.
            update = " ALTER TABLE tblEmployee ADD";
            update += " ExcludeFromPayroll CHAR(1) NULL";
            DatabaseManager.executeUpdate("db_statement", update);
        }
        
        if ( version == 31 )
        {
            // A one-off correction of a single appointment's diary employee, chosen by key value.
            update = "update tblAppointment set DiaryRowEmployeeID = 0 where ID = 9469";
            DatabaseManager.executeUpdate("db_statement", update);
        }

        if ( version == 32 )
        {
            // Adds one nullable access right flag.
            update = " ALTER TABLE tblAccessRights ADD";
            update += " UpdateInvoices CHAR(1) NULL";
            DatabaseManager.executeUpdate("db_statement", update);
        }
        
        if ( version == 34 )
        {
            // Nothing to do for version 33
            update = " ALTER TABLE tblParameters ADD";
            // Two nullable parameter columns for an external accounting service's account number
            // and key. The next statement adds client id columns to customers.
            update += " QuickFileAccountNumber NVARCHAR(50) NULL,";
            update += "     QuickFileAPIKey NVARCHAR(50) NULL";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblCustomer ADD";
            update += " QuickFileClientID NVARCHAR(50) NULL,";
            update += "     QuickFileClientContactID NVARCHAR(50) NULL";
            DatabaseManager.executeUpdate("db_statement", update);
        }
        
        if ( version == 35 )
        {
            // Adds one nullable amount to employees.
            update = " ALTER TABLE tblEmployee ADD";
            update += " MaxWeeklyBonusAmount MONEY NULL";
            DatabaseManager.executeUpdate("db_statement", update);
        }
        
        if ( version == 36 )
        {
            // Adds external id columns to invoices, payments, suppliers and supplier invoices.
            // tblJobInvoicePayment and the supplier tables must already exist from steps 27 and
            // 29.
            update = " ALTER TABLE tblJobInvoice ADD";
            update += " QuickFileInvoiceID NVARCHAR(50) NULL";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblJobInvoicePayment ADD";
            update += " QuickFilePaymentID NVARCHAR(50) NULL";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblSupplier ADD";
            update += " QuickFileSupplierID NVARCHAR(50) NULL";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblSupplierInvoice ADD";
            update += " QuickFilePurchaseID NVARCHAR(50) NULL";
            DatabaseManager.executeUpdate("db_statement", update);
        }
        
        if ( version == 37 )
        {
            // Adds one nullable access right flag.
            update = " ALTER TABLE tblAccessRights ADD";
            update += " DeleteJob CHAR(1) NULL";
            DatabaseManager.executeUpdate("db_statement", update);
        }
        
        if ( version == 38 )
        {
            // Nominal code columns on supplier and entry, plus payment terms on supplier invoices.
            update = " ALTER TABLE tblSupplier ADD";
            update += " QuickFileDefaultNominalCode NVARCHAR(50) NULL";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblSupplierInvoice ADD";
            update += " PaymentTerms SMALLINT NULL";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblSupplierInvoiceEntry ADD";
            update += " QuickFileNominalCode NVARCHAR(50) NULL";
            DatabaseManager.executeUpdate("db_statement", update);
        }
        
        if ( version == 39 )
        {
            // Adds one nullable parameter column.
            update = " ALTER TABLE tblParameters ADD";
            update += " QuickFileApplicationID NVARCHAR(50) NULL";
            DatabaseManager.executeUpdate("db_statement", update);
        }
        
        if ( version == 40 )
        {
            // Inserts one row into the shared counter table with NextID 1001 for the given table
            // and field name pair.
            update = " INSERT INTO tblNextReference";
            update += "   (TableName,";
            update += "    FieldName,";
            update += "    NextID)";
            update += " values";
            update += " ('QuickFile','SubmissionNumber',1001)";
            DatabaseManager.executeUpdate("db_statement", update);
        }
        
        if ( version == 41 )
        {
            // New nullable customer reference on appointments, indexed under the next free index
            // number for that table.
            update = " ALTER TABLE tblAppointment ADD";
            update += " RecommendedByCustomerID INT NULL";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblAppointmentidx10 ON tblAppointment";
            update += "(RecommendedByCustomerID)";
            DatabaseManager.executeUpdate("db_statement", update);
            // Rules table holding a five-character cut-off time and an appointment count for each
            // weekday.
            update = " CREATE TABLE tblLateAppointmentRules";
            update += " (";
            update += " ID SMALLINT NOT NULL,";
            update += " CutOffTimeMon NVARCHAR(5) NULL,";
            update += " NumAppointmentsMon SMALLINT NULL,";
            update += " CutOffTimeTue NVARCHAR(5) NULL,";
            update += " NumAppointmentsTue SMALLINT NULL,";
            update += " CutOffTimeWed NVARCHAR(5) NULL,";
            update += " NumAppointmentsWed SMALLINT NULL,";
            update += " CutOffTimeThu NVARCHAR(5) NULL,";
            update += " NumAppointmentsThu SMALLINT NULL,";
            update += " CutOffTimeFri NVARCHAR(5) NULL,";
            update += " NumAppointmentsFri SMALLINT NULL,";
            update += " CutOffTimeSat NVARCHAR(5) NULL,";
            update += " NumAppointmentsSat SMALLINT NULL,";
            update += " CutOffTimeSun NVARCHAR(5) NULL,";
            update += " NumAppointmentsSun SMALLINT NULL";
            update += ")";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblLateAppointmentRulesidx1 ON tblLateAppointmentRules";
            update += "(ID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblLateAppointmentRules ADD CONSTRAINT PK_tblLateAppointmentRules";
            update += " PRIMARY KEY (ID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblAccessRights ADD";
            update += " AddLateAppointments CHAR(1) NULL";
            DatabaseManager.executeUpdate("db_statement", update);
            // Report table keyed by report and line. AMPM holds up to two characters.
            update = " CREATE TABLE tblFittingSalesByDateReport";
            update += " (";
            update += " ReportID INT NOT NULL,";
            update += " ID SMALLINT NOT NULL,";
            update += " JobID INT NOT NULL,";
            update += " JobDate SMALLDATETIME NULL,";
            update += " AMPM NVARCHAR(2) NULL,";
            update += " Price MONEY NULL";
            update += ")";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblFittingSalesByDateReportidx1 ON tblFittingSalesByDateReport";
            update += "(ReportID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblFittingSalesByDateReportidx2 ON tblFittingSalesByDateReport";
            update += "(JobID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblFittingSalesByDateReport ADD CONSTRAINT PK_tblFittingSalesByDateReport";
            update += " PRIMARY KEY (ReportID,ID)";
            DatabaseManager.executeUpdate("db_statement", update);
        }
        
        if ( version == 42 )
        {
            // Adds one nullable amount to the parameters table.
            update = " ALTER TABLE tblParameters ADD";
            update += " TargetDailyAvgSales MONEY NULL";
            DatabaseManager.executeUpdate("db_statement", update);
        }
        
        if ( version == 43 )
        {
            // Adds a nullable FLOAT duration to jobs.
            update = " ALTER TABLE tblJob ADD";
            update += " FittingDuration FLOAT NULL";
            DatabaseManager.executeUpdate("db_statement", update);
        }
        
        if ( version == 44 )
        {
            // Adds a second NTEXT column to tasks beside Notes.
            update = " ALTER TABLE tblTask ADD";
            update += " NotesHistory NTEXT NULL";
            DatabaseManager.executeUpdate("db_statement", update);
        }
        
        if ( version == 45 )
        {
            // Audit rows keyed by job and a per-job sequence. ChangeDateTime is NOT NULL.
            update = " CREATE TABLE tblJobAuditTrail";
            update += " (";
            update += " JobID INT NOT NULL,";
            update += " ID SMALLINT NOT NULL,";
            update += " ChangeDateTime DATETIME NOT NULL,";
            update += " ChangedByUserID CHAR(10) NULL,";
            update += " ChangeDescription NTEXT NULL";
            update += ")";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblJobAuditTrailidx1 ON tblJobAuditTrail";
            update += "(JobID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblJobAuditTrail ADD CONSTRAINT PK_tblJobAuditTrail";
            update += " PRIMARY KEY (JobID,ID)";
            DatabaseManager.executeUpdate("db_statement", update);
        }
        
        if ( version == 46 )
        {
            // LastFittingDate must exist and be NULL for updateLastFittingDates to select rooms,
            // and tblJobNote must exist before updateJobNotes inserts into it.
            update = " ALTER TABLE tblJob ADD";
            update += " LoanAgreementNumber NVARCHAR(20) NULL";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblJobRoom ADD";
            update += " LastFittingDate SMALLDATETIME NULL";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE TABLE tblJobNote";
            update += " (";
            update += " JobID INT NOT NULL,";
            update += " ID SMALLINT NOT NULL,";
            update += " NoteDateTime DATETIME NULL,";
            update += " NoteUserID CHAR(10) NULL,";
            update += " Notes NTEXT NULL";
            update += ")";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblJobNoteidx1 ON tblJobNote";
            update += "(JobID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblJobNote ADD CONSTRAINT PK_tblJobNote";
            update += " PRIMARY KEY (JobID,ID)";
            DatabaseManager.executeUpdate("db_statement", update);

            // Last fitting dates are filled first, then notes are copied; each helper commits its
            // own work.
            updateLastFittingDates();
            updateJobNotes();
        }
        
        if ( version == 47 )
        {
            // Adds a nullable status to the invoices due report.
            update = " ALTER TABLE tblInvoicesDueReport ADD";
            update += " FocusStatus SMALLINT NULL";
            DatabaseManager.executeUpdate("db_statement", update);
        }
        
        if ( version == 48 )
        {
            // Report table keyed by report and line, with indexes on ReportID and JobID.
            update = " CREATE TABLE tblRectificationProportionReport";
            update += " (";
            update += " ReportID INT NOT NULL,";
            update += " ID SMALLINT NOT NULL,";
            update += " JobID INT NOT NULL,";
            update += " NumRectifications SMALLINT NULL,";
            update += " RectificationDates NVARCHAR(250) NULL";
            update += ")";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblRectificationProportionReportidx1 ON tblRectificationProportionReport";
            update += "(ReportID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblRectificationProportionReportidx2 ON tblRectificationProportionReport";
            update += "(JobID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblRectificationProportionReport ADD CONSTRAINT PK_tblRectificationProportionReport";
            update += " PRIMARY KEY (ReportID,ID)";
            DatabaseManager.executeUpdate("db_statement", update);
        }
        
        if ( version == 49 )
        {
            // Report table comparing diary days and prices with actual figures, keyed by report
            // and line.
            update = " CREATE TABLE tblFittingDailyRateComparisonReport";
            update += " (";
            update += " ReportID INT NOT NULL,";
            update += " ID SMALLINT NOT NULL,";
            update += " JobID INT NOT NULL,";
            update += " FittingDate SMALLDATETIME NULL,";
            update += " FittingDiaryDays FLOAT NULL,";
            update += " DayPrice MONEY NULL,";
            update += " ActualDays FLOAT NULL,";
            update += " ActualDayPrice MONEY NULL";
            update += ")";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblFittingDailyRateComparisonReportidx1 ON tblFittingDailyRateComparisonReport";
            update += "(ReportID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblFittingDailyRateComparisonReportidx2 ON tblFittingDailyRateComparisonReport";
            update += "(JobID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblFittingDailyRateComparisonReport ADD CONSTRAINT PK_tblFittingDailyRateComparisonReport";
            update += " PRIMARY KEY (ReportID,ID)";
            DatabaseManager.executeUpdate("db_statement", update);
        }
        
        if ( version == 50 )
        {
            // One row per week commencing date and employee, keyed by its own ID, with separate
            // indexes on the date and on the employee.
            update = " CREATE TABLE tblRectificationFitter";
            update += " (";
            update += " ID INT NOT NULL,";
            update += " WeekCommencingDate SMALLDATETIME NOT NULL,";
            update += " EmployeeID INT NOT NULL";
            update += ")";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblRectificationFitteridx1 ON tblRectificationFitter";
            update += "(ID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblRectificationFitteridx2 ON tblRectificationFitter";
            update += "(WeekCommencingDate)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblRectificationFitteridx3 ON tblRectificationFitter";
            update += "(EmployeeID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblRectificationFitter ADD CONSTRAINT PK_tblRectificationFitter";
            update += " PRIMARY KEY (ID)";
            DatabaseManager.executeUpdate("db_statement", update);
        }
        
        if ( version == 51 )
        {
            // Adds one nullable access right flag.
            update = " ALTER TABLE tblAccessRights ADD";
            update += " SetRectificationFitter CHAR(1) NULL";
            DatabaseManager.executeUpdate("db_statement", update);
        }

        if ( version == 52 )
        {
            // Availability rows per employee over an optional date range, with one flag for each
            // half-day of the week.
            update = " CREATE TABLE tblFitterAvailability";
            update += " (";
            update += " ID INT NOT NULL,";
            update += " EmployeeID INT NOT NULL,";
            update += " FromDate SMALLDATETIME NULL,";
            update += " ToDate SMALLDATETIME NULL,";
            update += " AvailableMonAM CHAR(1) NULL,";
            update += " AvailableMonPM CHAR(1) NULL,";
            update += " AvailableTueAM CHAR(1) NULL,";
            update += " AvailableTuePM CHAR(1) NULL,";
            update += " AvailableWedAM CHAR(1) NULL,";
            update += " AvailableWedPM CHAR(1) NULL,";
            update += " AvailableThuAM CHAR(1) NULL,";
            update += " AvailableThuPM CHAR(1) NULL,";
            update += " AvailableFriAM CHAR(1) NULL,";
            update += " AvailableFriPM CHAR(1) NULL,";
            update += " AvailableSatAM CHAR(1) NULL,";
            update += " AvailableSatPM CHAR(1) NULL,";
            update += " AvailableSunAM CHAR(1) NULL,";
            update += " AvailableSunPM CHAR(1) NULL";
            update += ")";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblFitterAvailabilityidx1 ON tblFitterAvailability";
            update += "(ID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblFitterAvailabilityidx2 ON tblFitterAvailability";
            update += "(EmployeeID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblFitterAvailability ADD CONSTRAINT PK_tblFitterAvailability";
            update += " PRIMARY KEY (ID)";
            DatabaseManager.executeUpdate("db_statement", update);
            // Property type lookup; the job column added below refers to it by value only.
            update = " CREATE TABLE tblPropertyType";
            update += " (";
            update += " ID SMALLINT NOT NULL,";
            update += " Name NVARCHAR(250) NULL";
            update += ")";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblPropertyTypeidx1 ON tblPropertyType";
            update += "(ID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblPropertyType ADD CONSTRAINT PK_tblPropertyType";
            update += " PRIMARY KEY (ID)";
            DatabaseManager.executeUpdate("db_statement", update);
            // Adds the property type and floor to jobs.
            update = " ALTER TABLE tblJob ADD";
            update += " PropertyTypeID SMALLINT NULL,";
            update += "     Floor NVARCHAR(50) NULL";
            DatabaseManager.executeUpdate("db_statement", update);

            // Seeds default availability rows once the table above exists.
            updateFitterAvailability();
        }

        if ( version == 53 )
        {
            // Step 53 adds two access rights, survey and follow-up tracking columns on jobs, two
            // lookup tables, a second-fit type on appointments and a fitting date on the invoices
            // due report.
            update = " ALTER TABLE tblAccessRights ADD";
            update += " ChangeFittingAppointmentDate CHAR(1) NULL,";
            update += "     CheckJobFittingPeriod CHAR(1) NULL";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblJob ADD";
            update += " ReservedFittingDate SMALLDATETIME NULL,";
            update += "     SurveyReasonID SMALLINT NULL,";
            update += "     SurveyDone CHAR(1) NULL,";
            update += "     SurveyCheckedByUserID CHAR(10) NULL,";
            update += "     SurveyCheckedDate SMALLDATETIME NULL,";
            update += "     FittingPeriodChecked CHAR(1) NULL,";
            update += "     FittingPeriodCheckedByUserID CHAR(10) NULL,";
            update += "     FittingPeriodCheckedDate SMALLDATETIME NULL,";
            update += "     CustomerCareCall CHAR(1) NULL,";
            update += "     CustomerCareCallByUserID CHAR(10) NULL,";
            update += "     CustomerCareCallDate SMALLDATETIME NULL,";
            update += "     PostFitLetterSent CHAR(1) NULL,";
            update += "     PostFitLetterSentByUserID CHAR(10) NULL,";
            update += "     PostFitLetterSentDate SMALLDATETIME NULL";
            DatabaseManager.executeUpdate("db_statement", update);
            // SurveyDone is set to 'F' on every existing job; the other new job columns stay NULL.
            update = "update tblJob set SurveyDone = 'F'";
            DatabaseManager.executeUpdate("db_statement", update);
            // Survey reason lookup; the SurveyReasonID added to jobs above refers to it by value
            // only.
            update = " CREATE TABLE tblSurveyReason";
            update += " (";
            update += " ID SMALLINT NOT NULL,";
            update += " Name NVARCHAR(250) NULL";
            update += ")";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblSurveyReasonidx1 ON tblSurveyReason";
            update += "(ID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblSurveyReason ADD CONSTRAINT PK_tblSurveyReason";
            update += " PRIMARY KEY (ID)";
            DatabaseManager.executeUpdate("db_statement", update);
            // Second-fit type lookup, linked by value from the appointment column added below.
            update = " CREATE TABLE tblSecondFitType";
            update += " (";
            update += " ID SMALLINT NOT NULL,";
            update += " Name NVARCHAR(250) NULL";
            update += ")";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblSecondFitTypeidx1 ON tblSecondFitType";
            update += "(ID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblSecondFitType ADD CONSTRAINT PK_tblSecondFitType";
            update += " PRIMARY KEY (ID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblAppointment ADD";
            update += " SecondFitTypeID SMALLINT NULL";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblInvoicesDueReport ADD";
            update += " FittingDate SMALLDATETIME NULL";
            DatabaseManager.executeUpdate("db_statement", update);
        }
        
        if ( version == 54 )
        {
            // Step 54 adds per-room invoice amounts, which updateJobInvoiceRoom then fills by
            // splitting each invoice over its rooms.
            update = " ALTER TABLE tblJobInvoiceRoom ADD";
            update += " InvoiceAmount MONEY NULL,";
            update += "     VATAmount MONEY NULL,";
            update += "     NetAmount MONEY NULL";
            DatabaseManager.executeUpdate("db_statement", update);

            // Must follow the ALTER, because the helper writes the three new columns.
            updateJobInvoiceRoom();
        }
        
        if ( version == 55 )
        {
            // Report table keyed by report and line, with indexes on ReportID and JobID.
            update = " CREATE TABLE tblReservedFittingReport";
            update += " (";
            update += " ReportID INT NOT NULL,";
            update += " ID SMALLINT NOT NULL,";
            update += " JobID INT NOT NULL,";
            update += " FittingDate SMALLDATETIME NULL,";
            update += " CreatedDate SMALLDATETIME NULL";
            update += ")";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblReservedFittingReportidx1 ON tblReservedFittingReport";
            update += "(ReportID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblReservedFittingReportidx2 ON tblReservedFittingReport";
            update += "(JobID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblReservedFittingReport ADD CONSTRAINT PK_tblReservedFittingReport";
            update += " PRIMARY KEY (ReportID,ID)";
            DatabaseManager.executeUpdate("db_statement", update);
        }

        
        if ( version == 56 )
        {
            // Outgoing mail settings keyed by UserID, so each user has at most one row.
            update = " CREATE TABLE tblUserEmail";
            update += " (";
            update += " UserID NVARCHAR(10) NOT NULL,";
            update += " SMTPEmailAddress NVARCHAR(250) NULL,";
            update += " SMTPEmailName NVARCHAR(100) NULL,";
            update += " SMTPHostname NVARCHAR(250) NULL,";
            update += " SMTPPort NVARCHAR(10) NULL,";
            update += " SMTPRequiresTLS CHAR(1) NULL,";
            update += " SMTPRequiresSSL CHAR(1) NULL,";
            update += " SMTPRequiresAuthentication CHAR(1) NULL,";
            update += " SMTPUsername NVARCHAR(250) NULL,";
            update += " SMTPPassword NVARCHAR(250) NULL,";
            update += " SMTPBCCEmailAddress NVARCHAR(250) NULL,";
            update += " SMTPEmailSignature NTEXT NULL";
            update += ")";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblUserEmailidx1 ON tblUserEmail";
            update += "(UserID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblUserEmail ADD CONSTRAINT PK_tblUserEmail";
            update += " PRIMARY KEY (UserID)";
            DatabaseManager.executeUpdate("db_statement", update);
        }

        
        if ( version == 57 )
        {
            // Adds a flag to jobs; the next statement sets it to 'F' on every existing row.
            update = " ALTER TABLE tblJob ADD";
            update += " VATReverseCharge CHAR(1) NULL";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " update tblJob set VATReverseCharge = 'F'";
            DatabaseManager.executeUpdate("db_statement", update);
        }

        
        if ( version == 58 )
        {
            // Links an action to a standard letter with a subject line, keyed by its own ID and
            // indexed on the letter.
            update = " CREATE TABLE tblActionEmail";
            update += " (";
            update += " ID INT NOT NULL,";
            update += " ActionID SMALLINT NOT NULL,";
            update += " StandardLetterID INT NOT NULL,";
            update += " EmailSubject NVARCHAR(200) NULL";
            update += ")";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblActionEmailidx1 ON tblActionEmail";
            update += "(ID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblActionEmailidx2 ON tblActionEmail";
            update += "(StandardLetterID)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " ALTER TABLE tblActionEmail ADD CONSTRAINT PK_tblActionEmail";
            update += " PRIMARY KEY (ID)";
            DatabaseManager.executeUpdate("db_statement", update);
            // Adds an access right and sets it to 'F' on every existing row, so none is left NULL.
            update = " ALTER TABLE tblAccessRights ADD";
            update += " SecondInvoiceDueReminder CHAR(1) NULL";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " UPDATE tblAccessRights SET";
            update += " SecondInvoiceDueReminder = 'F'";
            DatabaseManager.executeUpdate("db_statement", update);
        }

        
        if ( version == 59 )
        {
            // Adds a department and an employee link to users, each with its own index.
            update = " ALTER TABLE tblUser ADD";
            update += " Department SMALLINT NULL,";
            update += "     EmployeeID INT NULL";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblUseridx2 ON tblUser";
            update += "(Department)";
            DatabaseManager.executeUpdate("db_statement", update);
            update = " CREATE INDEX tblUseridx3 ON tblUser";
            update += "(EmployeeID)";
            DatabaseManager.executeUpdate("db_statement", update);
        }


        
        // Records the step just applied. This runs for every version, including those with no
        // block. Example: version 34 produces "update tblDatabaseVersion set Version = 34 where ID
        // = 1".
        update = " update tblDatabaseVersion set";
        update += "    Version = "+version;
        update += " where";
        update += "  ID = 1";

        try
        {
            DatabaseManager.executeUpdate("db_statement", update);
            // The commit covers the version write and any work the block left uncommitted.
            DatabaseManager.commit("db");
        }
        catch (Exception ex)
        {
            // Rollback
            try { DatabaseManager.rollback("db"); } catch (Exception ex2) {}
            
            // On failure, the rollback drops uncommitted work, and the rethrow stops
            // checkVersion's loop before the next step.
            throw ex;
        }
    }

    /**
     * Prefixes "CW" to each invoice number that does not already start with it, one row per pass.
     * Each pass re-selects the first remaining match, rewrites it and commits. The new number
     * starts with "CW", so the row no longer matches, and the loop ends when no row matches. Under
     * SQL NULL rules a NULL InvoiceNumber never satisfies NOT LIKE, so such rows are left alone.
     */
    private static void updateInvoiceNumbers() throws Exception
    {
        String query = "";
        ResultSet resultSet;
        long jobID;
        long invoiceID;
        String invoiceNumber;
        boolean run;
        
        try
        {        
            // Each pass opens a fresh result set and closes it before writing, so no cursor on
            // tblJobInvoice is open during the update.
            while (true)
            {
                run = false;
                jobID = 0;
                invoiceID = 0;
                invoiceNumber = null;
                
                query = " select";
                query += " JobID,";
                query += "\t ID,";
                query += "\t InvoiceNumber";
                query += " from";
                query += "   tblJobInvoice";
                query += " where";
                query += "\t InvoiceNumber not like 'CW%'";
            
                resultSet = DatabaseManager.executeQuery("db_statement", query);

                // Only the first matching row is used; any others are picked up in later passes.
                if ( resultSet.next() )
                {
                    jobID = resultSet.getLong(1);
                    invoiceID = resultSet.getInt(2);
                    invoiceNumber = resultSet.getString(3);
                    if ( invoiceNumber != null )
                    {
                        // Surrounding spaces are trimmed before prefixing; for example " 1042 "
                        // becomes "CW1042".
                        invoiceNumber = "CW" + invoiceNumber.trim();
                    }
                    run = true;
                }
                resultSet.close();

                if ( !run )
                {
                    break;
                }

                // The value is escaped by StringManager.SQLStringFormat and wrapped in quotes,
                // because it is spliced straight into the SQL text.
                invoiceNumber = "'" + StringManager.SQLStringFormat(invoiceNumber) + "'";

                String update = " update tblJobInvoice set";
                update += "    InvoiceNumber = "+invoiceNumber;
                update += " where";
                update += "  JobID = "+jobID;
                update += " and";
                update += "    ID = "+invoiceID;
                DatabaseManager.executeUpdate("db_statement", update);
                // Commits per row, so a failure keeps every row already renamed, and a rerun
                // continues with the rest.
                DatabaseManager.commit("db");
            }
        }
        catch (Exception ex)
        {
            // Rollback
            try { DatabaseManager.rollback("db"); } catch (Exception ex2) {}
            
            throw ex;
        }
    }

    /**
     * Splits each invoice amount into net and VAT, using the rate in tblParameters row 1. Rows are
     * picked one at a time where NetAmount is NULL. Writing NetAmount takes the row out of the
     * filter, which is what ends the loop.
     */
    private static void updateInvoiceAmounts() throws Exception
    {
        String query = "";
        ResultSet resultSet;
        long jobID;
        long invoiceID;
        float invoiceAmount;
        // Stays 0 when tblParameters has no row 1. The net then equals the full amount and the VAT
        // is 0.
        float vatRate = 0.0f;
        float netAmount;
        float vatAmount;
        boolean run;
        
        try
        {        
            query = " select";
            query += " VATRate";
            query += " from";
            query += "   tblParameters";
            query += " where";
            query += "  ID = 1";

            // The rate is read once before the loop, so the same rate applies to every invoice in
            // this run.
            resultSet = DatabaseManager.executeQuery("db_statement", query);

            if ( resultSet.next() )
            {
                vatRate = resultSet.getFloat(1);
            }
            resultSet.close();

            while (true)
            {
                run = false;
                jobID = 0;
                invoiceID = 0;
                invoiceAmount = 0;
                
                query = " select";
                query += " JobID,";
                query += "\t ID,";
                query += "\t InvoiceAmount";
                query += " from";
                query += "   tblJobInvoice";
                query += " where";
                query += "\t NetAmount is null";
            
                resultSet = DatabaseManager.executeQuery("db_statement", query);

                if ( resultSet.next() )
                {
                    jobID = resultSet.getLong(1);
                    invoiceID = resultSet.getInt(2);
                    // A NULL InvoiceAmount reads as 0, giving net and VAT of 0. NetAmount is still
                    // written, so the row leaves the filter.
                    invoiceAmount = resultSet.getFloat(3);
                    run = true;
                }
                resultSet.close();

                if ( !run )
                {
                    break;
                }

                // Net is the gross times 100/(100+rate), passed through Params.round with 2. VAT
                // is the remainder, so net plus VAT equals the stored gross. Example: a rate of
                // 17.5 on 235 gives 100/117.5×235 = 200 net and 35 VAT.
                netAmount = Params.round((100/(100+vatRate))*invoiceAmount, 2);
                vatAmount = invoiceAmount - netAmount;
                
                String update = " update tblJobInvoice set";
                update += "    VATAmount = "+vatAmount;
                update += ",";
                update += "        NetAmount = "+netAmount;
                update += ",";
                // The rate used is stored on each invoice next to the split it produced.
                update += "        VATRate = "+vatRate;
                update += " where";
                update += "  JobID = "+jobID;
                update += " and";
                update += "    ID = "+invoiceID;
                DatabaseManager.executeUpdate("db_statement", update);
                DatabaseManager.commit("db");
            }
        }
        catch (Exception ex)
        {
            // Rollback
            try { DatabaseManager.rollback("db"); } catch (Exception ex2) {}
            
            throw ex;
        }
    }

    /**
     * Recomputes TotalPriceExclVAT for every job from TotalPrice, using the VAT rate in
     * tblParameters row 1. Each pass reads all jobs, takes the first ID not yet in updatedJobIDs,
     * writes its figure, commits, then records the ID. The loop ends when a full read finds every
     * ID recorded. There is no column filter, so that list is the only stop, and every call
     * recalculates every job whatever earlier runs did.
     */
    private static void updateTotalPriceExclVAT() throws Exception
    {
        String query = "";
        ResultSet resultSet;
        float vatRate = 0.0f;
        long jobID;
        float totalPriceIncVAT;
        float totalPriceExclVAT;
        boolean run;
        // IDs already written in this call, stored as Long objects. indexOf relies on Long.equals,
        // so a new Long with the same value is found.
        Vector updatedJobIDs = new Vector();
        
        try
        {        
            query = " select";
            query += " VATRate";
            query += " from";
            query += "   tblParameters";
            query += " where";
            query += "  ID = 1";

            resultSet = DatabaseManager.executeQuery("db_statement", query);

            if ( resultSet.next() )
            {
                vatRate = resultSet.getFloat(1);
            }
            resultSet.close();

            while (true)
            {
                run = false;
                jobID = 0;
                totalPriceIncVAT = 0;
                
                query = " select";
                query += " ID,";
                query += "\t TotalPrice";
                query += " from";
                query += "   tblJob";
            
                resultSet = DatabaseManager.executeQuery("db_statement", query);

                // Scans past jobs already done. The break leaves jobID and totalPriceIncVAT
                // holding the first job not yet updated; reaching the end without a break leaves
                // run false.
                while ( resultSet.next() )
                {
                    jobID = resultSet.getLong(1);
                    totalPriceIncVAT = resultSet.getFloat(2);
                    if ( updatedJobIDs.indexOf(new Long(jobID)) < 0 )
                    {
                        run = true;
                        break;
                    }
                }
                resultSet.close();

                if ( !run )
                {
                    break;
                }

                // Uses the same formula as the invoice split: at a rate of 20, a TotalPrice of 600
                // gives 500.
                totalPriceExclVAT = Params.round((100/(100+vatRate))*totalPriceIncVAT, 2);
                
                String update = " update tblJob set";
                update += "    TotalPriceExclVAT = "+totalPriceExclVAT;
                update += " where";
                update += "  ID = "+jobID;

                DatabaseManager.executeUpdate("db_statement", update);
                DatabaseManager.commit("db");

                // The ID is recorded only after the commit succeeds, so a job is never marked done
                // unless its value was saved.
                updatedJobIDs.addElement(new Long(jobID));
            }
        }
        catch (Exception ex)
        {
            // Rollback
            try { DatabaseManager.rollback("db"); } catch (Exception ex2) {}
            
            throw ex;
        }
    }

    /**
     * Fills DueDate on invoices that lack one. Each pass reads the first invoice with a NULL
     * DueDate, looks up a fitting date from one of its rooms, chooses the due date, writes it and
     * commits. Deposit, 2nd Deposit, Installment, Upgrade and Downgrade invoices fall due on their
     * invoice date. Other invoices fall due on the room fitting date, or on the invoice date when
     * there is a paid date but no fitting date. When neither date exists, the job's ID joins an
     * exclusion list and the invoice keeps a NULL DueDate.
     */
    private static void updateInvoiceDueDates() throws Exception
    {
        String query = "";
        ResultSet resultSet;
        long jobID;
        long invoiceID;
        String invoiceType;
        LightDateField invoiceDate = new LightDateField();
        LightDateField fittingDate = new LightDateField();
        LightDateField paidDate = new LightDateField();
        LightDateField dueDate = new LightDateField();
        boolean run;
        // Comma-separated job IDs to leave out of later passes; for example "12,15" adds "JobID
        // not in (12,15)". Exclusion is by job, so every remaining invoice of that job is skipped,
        // not only the one without dates.
        String noFittingDateJobsIDs;
        
        try
        {
            // All four fields get the same formats, so dates copied between them as text through
            // getText and setDate are read the same way.
            invoiceDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            fittingDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            paidDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            dueDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

            noFittingDateJobsIDs = "";
            while (true)
            {
                run = false;
                jobID = 0;
                invoiceID = 0;
                invoiceType = "";
                // Cleared each pass because the room lookup below may find no row, and a date left
                // from the previous invoice would otherwise be used.
                fittingDate.setDate("");

                query = " select";
                query += " JobID,";
                query += "\t ID,";
                query += "\t InvoiceType,";
                query += "\t InvoiceDate,";
                query += "\t PaidDate";
                query += " from";
                query += "   tblJobInvoice";
                query += " where";
                query += "\t DueDate is null";
                if ( !noFittingDateJobsIDs.equals("") )
                {
                    query += " and";
                    query += "    JobID not in ("+noFittingDateJobsIDs+")";
                }
            
                resultSet = DatabaseManager.executeQuery("db_statement", query);

                if ( resultSet.next() )
                {
                    jobID = resultSet.getLong(1);
                    invoiceID = resultSet.getInt(2);
                    invoiceType = resultSet.getString(3);
                    // An absent date is detected later by getText() returning an empty string.
                    invoiceDate.setDate(resultSet.getDate(4));
                    paidDate.setDate(resultSet.getDate(5));
                    if ( invoiceType != null )
                    {
                        // Trimmed so that padding in the stored type does not stop the type names
                        // below from matching.
                        invoiceType = invoiceType.trim();
                    }
                    else
                    {
                        invoiceType = "";
                    }
                    run = true;
                }
                resultSet.close();

                if ( !run )
                {
                    break;
                }

                // Joins the invoice's rooms to tblJobRoom. Only the first row returned is used,
                // and with no ORDER BY, which room's fitting date that is depends on the server's
                // row order.
                query = " select";
                query += " tblJobRoom.FittingDate";
                query += " from";
                query += "   tblJobRoom,";
                query += "        tblJobInvoiceRoom";
                query += " where";
                query += "  tblJobRoom.JobID = tblJobInvoiceRoom.JobID";
                query += " and";
                query += "    tblJobRoom.ID = tblJobInvoiceRoom.RoomID";
                query += " and";
                query += "    tblJobInvoiceRoom.JobID = "+jobID;
                query += " and";
                query += "    tblJobInvoiceRoom.InvoiceID = "+invoiceID;
            
                resultSet = DatabaseManager.executeQuery("db_statement", query);

                if ( resultSet.next() )
                {
                    fittingDate.setDate(resultSet.getDate(1));
                }
                resultSet.close();

                // These five types take the invoice date, whatever the fitting or paid dates are.
                if ( invoiceType.equals("Deposit") || invoiceType.equals("2nd Deposit") || invoiceType.equals("Installment") || invoiceType.equals("Upgrade") || invoiceType.equals("Downgrade") )
                {
                    dueDate.setDate(invoiceDate.getText());
                }
                else
                {
                    if ( fittingDate.getText().equals("") )
                    {
                        if ( paidDate.getText().equals("") )
                        {
                            if ( !noFittingDateJobsIDs.equals("") )
                            {
                                noFittingDateJobsIDs += ",";
                            }
                            noFittingDateJobsIDs += jobID;
                            // Skips the write for this invoice. The next pass's query excludes the
                            // whole job, so the same invoice is not picked again and the loop
                            // still ends.
                            continue;
                        }
                        else
                        {
                            dueDate.setDate(invoiceDate.getText());
                        }
                    }
                    else
                    {
                        dueDate.setDate(fittingDate.getText());
                    }
                }
                
                String update = " update tblJobInvoice set";
                // getDBDate supplies the chosen date as text for the SQL statement.
                update += "    DueDate = "+dueDate.getDBDate();
                update += " where";
                update += "  JobID = "+jobID;
                update += " and";
                update += "    ID = "+invoiceID;

                DatabaseManager.executeUpdate("db_statement", update);
                DatabaseManager.commit("db");
            }
        }
        catch (Exception ex)
        {
            // Rollback
            try { DatabaseManager.rollback("db"); } catch (Exception ex2) {}
            
            throw ex;
        }
    }

    /**
     * Adds 13 to DiaryRow on each type 1 appointment that has no fitter linked through
     * tblAppointmentJobRoom and tblJobRoomFitter. IDs are gathered while reading and updated only
     * after the outer result set is closed. All changes are committed once, at the end.
     */
    private static void updateDiaryRows() throws Exception
    {
        String query = "";
        ResultSet resultSet;
        String query2;
        ResultSet resultSet2;
        long appointmentID;
        boolean fitterAssigned;
        Vector appointmentIDs = new Vector();
        
        try
        {
            // Commits the earlier work of this step first, so the rollback in the catch below
            // undoes only this method's own updates.
            DatabaseManager.commit("db");
            
            query = " select";
            query += " ID";
            query += " from";
            query += "   tblAppointment";
            query += " where";
            query += "  Type = 1";
            
            resultSet = DatabaseManager.executeQuery("db_statement", query);

            while ( resultSet.next() )
            {
                appointmentID = resultSet.getLong(1);
                
                fitterAssigned = false;
                
                query2 = " select";
                // Selects a constant because only whether any row exists matters.
                query2 += " 0";
                query2 += " from";
                query2 += "   tblEmployee,";
                query2 += "        tblJobRoomFitter,";
                query2 += "        tblAppointmentJobRoom";
                query2 += " where";
                query2 += "  tblEmployee.ID = tblJobRoomFitter.FitterEmployeeID";
                query2 += " and";
                query2 += "    tblJobRoomFitter.JobID = tblAppointmentJobRoom.JobID";
                query2 += " and";
                query2 += "    tblJobRoomFitter.RoomID = tblAppointmentJobRoom.RoomID";
                query2 += " and";
                query2 += "    tblAppointmentJobRoom.AppointmentID = "+appointmentID;
                
                // Runs on "db_statement2" while the outer result set from "db_statement" is still
                // being read.
                resultSet2 = DatabaseManager.executeQuery("db_statement2", query2);

                if ( resultSet2.next() )
                {
                    fitterAssigned = true;
                }
                resultSet2.close();

                if ( !fitterAssigned )
                {
                    // Appointments with at least one matching employee row are left unchanged.
                    appointmentIDs.addElement(new Long(appointmentID));
                }
            }
            resultSet.close();

            for (int i=0; i<appointmentIDs.size(); i++)
            {
                appointmentID = ((Long)appointmentIDs.elementAt(i)).longValue();
                
                String update = " update tblAppointment set";
                // A relative shift, so applying it twice would move rows twice. It runs once per
                // database because the step number is recorded afterwards.
                update += "    DiaryRow = DiaryRow + 13";
                update += " where";
                update += "  ID = "+appointmentID;
                DatabaseManager.executeUpdate("db_statement", update);
            }
            DatabaseManager.commit("db");
        }
        catch (Exception ex)
        {
            // Rollback
            try { DatabaseManager.rollback("db"); } catch (Exception ex2) {}
            
            throw ex;
        }
    }

    /**
     * For each type 1 holiday whose employee has Department 1, passes the employee, the from and
     * to dates and the holiday ID to AppointmentConfiguration.holiday. The holidays are read
     * through "db_statement2". Earlier work is committed first, and everything is committed once
     * after the loop.
     */
    private static void updateBankHolidays() throws Exception
    {
        String query = "";
        ResultSet resultSet;
        long holidayID;
        long employeeID;
        long employeeDepartment;
        LightDateField fromDate = new LightDateField();
        LightDateField toDate = new LightDateField();
        
        try
        {
            // Commit any open DB transactions
            DatabaseManager.commit("db");

            // Both date fields use the Params formats, so getDate returns the stored dates for the
            // call below.
            fromDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            toDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            
            query = " select";
            query += " tblHoliday.ID,";
            query += "        tblEmployee.ID,";
            query += "        tblEmployee.Department,";
            query += "        tblHoliday.FromDate,";
            query += "        tblHoliday.ToDate";
            query += " from";
            query += "   tblHoliday,";
            query += "        tblEmployee";
            query += " where";
            query += "  tblHoliday.EmployeeID = tblEmployee.ID";
            query += " and";
            // Only type 1 rows are read, so rows set to 2 by step 11 are skipped unless they have
            // changed since.
            query += "    tblHoliday.HolidayType = 1";

            resultSet = DatabaseManager.executeQuery("db_statement2", query);

            while ( resultSet.next() )
            {
                holidayID = resultSet.getLong(1);
                employeeID = resultSet.getLong(2);
                employeeDepartment = resultSet.getLong(3);
                fromDate.setDate(resultSet.getDate(4));
                toDate.setDate(resultSet.getDate(5));
                
                // Holidays of employees in other departments are read but skipped.
                if ( employeeDepartment == 1 )
                {
                    AppointmentConfiguration.holiday(employeeID, fromDate.getDate(), toDate.getDate(), holidayID);
                }
            }

            // Commit the updates
            DatabaseManager.commit("db");
        }
        catch (Exception ex)
        {
            // Rollback
            try { DatabaseManager.rollback("db"); } catch (Exception ex2) {}
            
            throw ex;
        }
    }

    /**
     * Spreads each job's credit note amount over that job's invoices. First, every job with a
     * non-zero CreditNoteAmount is loaded into memory, and that result set is closed before the
     * per-job invoice queries reuse "db_statement". For each job, invoices with something still
     * due take credit in the order returned until it runs out. The planned amounts are then
     * written with the job's credit note date, and one commit at the end covers every job.
     */
    private static void updateCreditNoteDetails() throws Exception
    {
        String query = "";
        ResultSet resultSet;
        long jobID;
        float creditNoteAmount;
        LightDateField creditNoteDate = new LightDateField();
        // Each entry is a three-element Vector: the job ID as a Long, the date as display text,
        // and the amount as a Float.
        Vector jobs = new Vector();
        Vector job;
        Vector invoices;
        Vector invoice;
        long invoiceID;
        float invoiceAmount;
        float paidAmount;
        float creditAmount;
        float dueAmount;
        String update;
        
        creditNoteDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        
        try
        {
            query = " select";
            query += " ID,";
            query += "        CreditNoteDate,";
            query += "        CreditNoteAmount";
            query += " from";
            query += "   tblJob";
            query += " where";
            // Jobs whose CreditNoteAmount is NULL are not returned, because comparing NULL with !=
            // never matches.
            query += "  CreditNoteAmount != 0";
            
            resultSet = DatabaseManager.executeQuery("db_statement", query);

            while ( resultSet.next() )
            {
                jobID = resultSet.getLong(1);
                creditNoteDate.setDate(resultSet.getDate(2));
                creditNoteAmount = resultSet.getFloat(3);

                job = new Vector();
                job.addElement(new Long(jobID));
                // Stored as text because the single creditNoteDate field is reused for every row.
                // It is set back from this text when the job is processed.
                job.addElement(creditNoteDate.getText());
                job.addElement(new Float(creditNoteAmount));

                jobs.addElement(job);
            }
            resultSet.close();
            
            for (int j=0; j<jobs.size(); j++)
            {
                job = (Vector)jobs.elementAt(j);
                jobID = ((Long)job.elementAt(0)).longValue();
                creditNoteDate.setDate((String)job.elementAt(1));
                creditNoteAmount = ((Float)job.elementAt(2)).floatValue();
                
                invoices = new Vector();
                
                query = " select";
                query += " ID,";
                query += "        InvoiceAmount,";
                query += "        PaidAmount";
                query += " from";
                query += "   tblJobInvoice";
                query += " where";
                query += "  JobID = "+jobID;

                resultSet = DatabaseManager.executeQuery("db_statement", query);
                
                while ( resultSet.next() )
                {
                    invoiceID = resultSet.getLong(1);
                    invoiceAmount = resultSet.getFloat(2);
                    paidAmount = resultSet.getFloat(3);
                    
                    // Invoices paid in full or overpaid take no credit. A NULL PaidAmount reads as
                    // 0, so the whole InvoiceAmount counts as due.
                    if ( !(paidAmount < invoiceAmount) )
                    {
                        // Ignore this invoice
                        continue;
                    }
                    
                    dueAmount = invoiceAmount - paidAmount;

                    creditAmount = 0.0f;

                    // Three-way split of the remaining credit. Example: credit 150 over dues of
                    // 100 then 80. The first invoice takes 100, leaving 50; the second takes 50,
                    // leaving 0, and the loop stops. Credit larger than all the dues is left over
                    // and not written anywhere.
                    if ( dueAmount == creditNoteAmount )
                    {
                        creditAmount = dueAmount;
                        creditNoteAmount = 0.0f;
                    }
                    else if ( dueAmount < creditNoteAmount )
                    {
                        creditAmount = dueAmount;
                        creditNoteAmount = creditNoteAmount - dueAmount;
                    }
                    else if ( dueAmount > creditNoteAmount )
                    {
                        creditAmount = creditNoteAmount;
                        creditNoteAmount = 0.0f;
                    }

                    invoice = new Vector();
                    invoice.addElement(new Long(invoiceID));
                    invoice.addElement(new Float(creditAmount));
                    invoices.addElement(invoice);
                    
                    // The exact float comparison works because each branch that uses up the credit
                    // sets it to exactly 0.0f.
                    if ( creditNoteAmount == 0.0f )
                    {
                        // No more credit to allocate
                        break;
                    }
                }
                resultSet.close();

                // The writes run after the read loop has closed its result set, because both use
                // "db_statement".
                for (int i=0; i<invoices.size(); i++)
                {
                    invoice = (Vector)invoices.elementAt(i);
                    invoiceID = ((Long)invoice.elementAt(0)).longValue();
                    creditAmount = ((Float)invoice.elementAt(1)).floatValue();
                    
                    update = " update tblJobInvoice set";
                    update += "    CreditNoteDate = "+creditNoteDate.getDBDate();
                    update += ",";
                    update += "        CreditNoteAmount = "+creditAmount;
                    update += " where";
                    update += "  JobID = "+jobID;
                    update += " and";
                    update += "    ID = "+invoiceID;

                    DatabaseManager.executeUpdate("db_statement", update);
                }
            }
            DatabaseManager.commit("db");
        }
        catch (Exception ex)
        {
            // Rollback
            try { DatabaseManager.rollback("db"); } catch (Exception ex2) {}
            
            throw ex;
        }
    }

    /**
     * Copies the single payment held on each tblJobInvoice row into tblJobInvoicePayment as
     * payment ID 1. It keeps the date, amount and method, plus the export flag, export date and
     * exported amount. Only invoices with a non-zero PaidAmount are copied. Reads go through
     * "db_statement2", inserts through "db_statement", with one commit at the end.
     */
    private static void createInvoicePayments() throws Exception
    {
        LightDateField paidDate = new LightDateField();
        paidDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        LightDateField paymentExportedToQuickbooksDate = new LightDateField();
        paymentExportedToQuickbooksDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        
        String query = " select";
        query += " JobID,";
        query += "        ID,";
        query += "        PaidDate,";
        query += "        PaidAmount,";
        query += "        PaymentMethod,";
        query += "        PaymentExportedToQuickbooks,";
        query += "        PaymentExportedToQuickbooksDate,";
        query += "        PaidAmountExportedToQuickbooks";
        query += " from";
        query += "   tblJobInvoice";
        query += " where";
        // Rows with NULL PaidAmount would not match either; step 26 has already replaced them with
        // 0.
        query += "  PaidAmount != 0";
        
        try
        {
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement2", query);

            while ( resultSet.next() )
            {
                long jobID = resultSet.getLong(1);
                int invoiceID = resultSet.getInt(2);
                paidDate.setDate(resultSet.getDate(3));
                float paidAmount = resultSet.getFloat(4);
                int paymentMethod = resultSet.getInt(5);
                String paymentExportedToQuickbooks = resultSet.getString(6);
                paymentExportedToQuickbooksDate.setDate(resultSet.getDate(7));
                float paidAmountExportedToQuickbooks = resultSet.getFloat(8);

                // The flag is quoted only when present; for example 'T' becomes "'T'". A null flag
                // concatenates as the word null, which SQL reads as NULL.
                if ( paymentExportedToQuickbooks != null )
                {
                    paymentExportedToQuickbooks = "'" + paymentExportedToQuickbooks + "'";
                }

                String saveStatement = " insert into tblJobInvoicePayment";
                saveStatement += " (JobID,";
                saveStatement += "  InvoiceID,";
                saveStatement += "  ID,";
                saveStatement += "  PaidDate,";
                saveStatement += "  PaidAmount,";
                saveStatement += "  PaymentMethod,";
                saveStatement += "  PaymentExportedToQuickbooks,";
                saveStatement += "  PaymentExportedToQuickbooksDate,";
                saveStatement += "  PaidAmountExportedToQuickbooks)";
                saveStatement += " values ";
                saveStatement += "(" + jobID;
                saveStatement += "," + invoiceID;
                // Every copied payment gets ID 1. That is unique because each invoice contributes
                // one row under the (JobID, InvoiceID, ID) key.
                saveStatement += "," + 1;
                saveStatement += "," + paidDate.getDBDate();
                saveStatement += "," + paidAmount;
                saveStatement += "," + paymentMethod;
                saveStatement += "," + paymentExportedToQuickbooks;
                saveStatement += "," + paymentExportedToQuickbooksDate.getDBDate();
                saveStatement += "," + paidAmountExportedToQuickbooks;
                saveStatement += ")";

                DatabaseManager.executeUpdate("db_statement", saveStatement);
            }
            resultSet.close();
            
            DatabaseManager.commit("db");
        }
        catch (Exception ex)
        {
            // Rollback
            try { DatabaseManager.rollback("db"); } catch (Exception ex2) {}
            
            throw ex;
        }
    }

    /**
     * Gives each employee a first tblEmployeeSalary row with ID 1. The effective date is the
     * CommencementDate, or Params.getCurrentDate() when that is empty. The amount is FixedSalary
     * when HourlyRateOrFixedSalary is "F", and HourlyRate otherwise. Earlier work is committed
     * first, so a failure here rolls back only these inserts.
     */
    private static void createEmployeeSalaries() throws Exception
    {
        // Commit any open DB transactions
        try
        {
            // Commits before starting, so the rollback in the later catch cannot undo statements
            // run earlier in step 29.
            DatabaseManager.commit("db");
        }
        catch (Exception ex)
        {
            // Rollback
            try { DatabaseManager.rollback("db"); } catch (Exception ex2) {}

            throw ex;
        }
        
        LightDateField effectiveDate = new LightDateField();
        effectiveDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        
        String query = " select";
        query += " ID,";
        query += "        CommencementDate,";
        query += "        HourlyRateOrFixedSalary,";
        query += "        HourlyRate,";
        query += "        FixedSalary";
        query += " from";
        query += "   tblEmployee";
        
        try
        {
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement2", query);

            while ( resultSet.next() )
            {
                long employeeID = resultSet.getLong(1);
                effectiveDate.setDate(resultSet.getDate(2));
                String hourlyRateOrFixedSalary = resultSet.getString(3);
                float hourlyRate = resultSet.getFloat(4);
                float fixedSalary = resultSet.getFloat(5);

                // Empty text means the column was NULL, so the current date is used instead.
                if ( effectiveDate.getText().equals("") )
                {
                    effectiveDate.setDate(Params.getCurrentDate());
                }
                
                float salaryAmount = 0.0f;
                
                // Example: flag "F" with FixedSalary 24000 stores 24000, while a NULL or any other
                // flag stores HourlyRate, such as 12.5.
                if ( hourlyRateOrFixedSalary == null || !hourlyRateOrFixedSalary.equals("F") )
                {
                    salaryAmount = hourlyRate;
                }
                else
                {
                    salaryAmount = fixedSalary;
                }

                String saveStatement = " insert into tblEmployeeSalary";
                saveStatement += " (EmployeeID,";
                saveStatement += "  ID,";
                saveStatement += "  EffectiveDate,";
                saveStatement += "  SalaryAmount)";
                saveStatement += " values ";
                saveStatement += "(" + employeeID;
                // ID 1 is the first row for each employee under the (EmployeeID, ID) key.
                saveStatement += "," + 1;
                saveStatement += "," + effectiveDate.getDBDate();
                saveStatement += "," + salaryAmount;
                saveStatement += ")";

                DatabaseManager.executeUpdate("db_statement", saveStatement);
            }
            resultSet.close();
            
            DatabaseManager.commit("db");
        }
        catch (Exception ex)
        {
            // Rollback
            try { DatabaseManager.rollback("db"); } catch (Exception ex2) {}

            throw ex;
        }
    }

    /**
     * Sets LastFittingDate on each room that has a FittingDate, a positive NumberOfFittingDays and
     * no LastFittingDate yet. It looks for the job's type 1 appointment at exactly that fitting
     * date to learn the starting half-day, the weekend settings and the linked fitters still
     * employed. It then walks forward one half-day at a time for NumberOfFittingDays, skipping
     * excluded weekend days, and skips one more day when a fitter is on holiday. The last date
     * reached is written and committed per room.
     */
    private static void updateLastFittingDates() throws Exception
    {
        String query = "";
        ResultSet resultSet;
        boolean run;
        long jobID;
        int jobRoomID;
        LightDateField fittingDate = new LightDateField();
        float numberOfFittingDays;
        LightDateField lastFittingDate = new LightDateField();
        long fittingAppointmentID;
        LightDateTimeField fittingAppointmentDateTime = new LightDateTimeField();
        float appointmentDuration;
        String inclSaturday;
        String inclSunday;
        boolean includeSaturday;
        boolean includeSunday;
        boolean foundFittingAppointment;
        Vector fitterIDs;
        long employeeID;
        String forenames;
        String surname;
        LightDateField leavingDate = new LightDateField();
        boolean employeeHasLeft;
        int numHalfDays;
        String appointmentAMPM;
        LightDateField appointmentDate = new LightDateField();
        Calendar c;
        String update;
        
        try
        {
            // Commit any open DB transactions
            DatabaseManager.commit("db");

            fittingDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);            
            lastFittingDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            leavingDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            appointmentDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            fittingAppointmentDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);

            // Each pass picks one pending room. A room leaves the LastFittingDate filter once its
            // update writes a date.
            while (true)
            {
                run = false;
                jobID = 0;
                jobRoomID = 0;
                numberOfFittingDays = 0;                
                
                query = " select";
                query += " JobID,";
                query += "\t ID,";
                query += "\t FittingDate,";
                query += "\t NumberOfFittingDays";
                query += " from";
                query += "   tblJobRoom";
                query += " where";
                query += "\t FittingDate is not null";
                query += " and";
                query += "    NumberOfFittingDays > 0";
                query += " and";
                query += "    LastFittingDate is null";
            
                resultSet = DatabaseManager.executeQuery("db_statement", query);

                if ( resultSet.next() )
                {
                    jobID = resultSet.getLong(1);
                    jobRoomID = resultSet.getInt(2);
                    fittingDate.setDate(resultSet.getDate(3));
                    numberOfFittingDays = resultSet.getFloat(4);
                    run = true;
                }
                resultSet.close();

                if ( !run )
                {
                    break;
                }
                
                // Reset for each room, so flags and fitters from the previous room do not carry
                // over when no appointment is found.
                fittingAppointmentID = 0;
                appointmentDuration = 0;
                includeSaturday = false;
                includeSunday = false;
                foundFittingAppointment = false;
                
                fitterIDs = new Vector();
                
                query = " select";
                query += " ID,";
                query += "        AppointmentDateTime,";
                query += "        Duration,";
                query += "        IncludeSaturday,";
                query += "        IncludeSunday";
                query += " from";
                query += "   tblAppointment";
                query += " where";
                query += "  JobID = "+jobID;
                query += " and";
                query += "    Type = "+1;
                query += " and";
                // Matches an appointment only at exactly the fitting date value. When none
                // matches, the walk starts at the AM of the fitting date, with both weekend days
                // skipped and no holiday checks.
                query += "    AppointmentDateTime = "+fittingDate.getDBQueryDate();
            
                resultSet = DatabaseManager.executeQuery("db_statement", query);

                if ( resultSet.next() )
                {
                    fittingAppointmentID = resultSet.getLong(1);
                    fittingAppointmentDateTime.setDateTime(resultSet.getTimestamp(2));
                    appointmentDuration = resultSet.getFloat(3);
                    inclSaturday = resultSet.getString(4);
                    inclSunday = resultSet.getString(5);
                    if ( inclSaturday != null && inclSaturday.equals("T") )
                    {
                        includeSaturday = true;
                    }
                    if ( inclSunday != null && inclSunday.equals("T") )
                    {
                        includeSunday = true;
                    }

                    foundFittingAppointment = true;
                }
                resultSet.close();
                
                // Fitters come from the rooms linked to the appointment. DISTINCT keeps one row
                // per employee when several rooms share a fitter.
                if ( foundFittingAppointment )
                {
                    query = " select";
                    query += " DISTINCT tblEmployee.ID,";
                    query += "        tblEmployee.Forenames,";
                    query += "        tblEmployee.Surname,";
                    query += "        tblEmployee.LeavingDate";
                    query += " from";
                    query += "   tblEmployee,";
                    query += "        tblJobRoomFitter,";
                    query += "        tblAppointmentJobRoom";
                    query += " where";
                    query += "  tblEmployee.ID = tblJobRoomFitter.FitterEmployeeID";
                    query += " and";
                    query += "    tblJobRoomFitter.JobID = tblAppointmentJobRoom.JobID";
                    query += " and";
                    query += "    tblJobRoomFitter.RoomID = tblAppointmentJobRoom.RoomID";
                    query += " and";
                    query += "    tblAppointmentJobRoom.AppointmentID = "+fittingAppointmentID;

                    resultSet = DatabaseManager.executeQuery("db_statement", query);

                    while ( resultSet.next() )
                    {
                        employeeID = resultSet.getLong(1);
                        forenames = resultSet.getString(2);
                        surname = resultSet.getString(3);
                        leavingDate.setDate(resultSet.getDate(4));
                        
                        employeeHasLeft = false;
                        
                        // A fitter whose LeavingDate falls before the appointment's date and time
                        // is ignored for holiday checks. An empty LeavingDate keeps the fitter in
                        // the list.
                        if ( !leavingDate.getText().equals("") )
                        {
                            if ( leavingDate.getDate().before(fittingAppointmentDateTime.getDateTime()) )
                            {
                                employeeHasLeft = true;
                            }
                        }
                        
                        if ( employeeHasLeft )
                        {
                            continue;
                        }
                        
                        fitterIDs.addElement(new Long(employeeID));
                    }
                    resultSet.close();
                }

                numHalfDays = 0;
                appointmentAMPM = "";
                
                if ( foundFittingAppointment )
                {
                    // The starting half follows the appointment's clock time: before noon is AM,
                    // otherwise PM.
                    if ( fittingAppointmentDateTime.getDateTime().get(Calendar.AM_PM) == Calendar.AM )
                    {
                        appointmentAMPM = "AM";
                    }
                    if ( fittingAppointmentDateTime.getDateTime().get(Calendar.AM_PM) == Calendar.PM )
                    {
                        appointmentAMPM = "PM";
                    }
                    appointmentDate.setDate(fittingAppointmentDateTime.getDateTime());
                }
                else
                {
                    appointmentAMPM = "AM";
                    appointmentDate.setDate(fittingDate.getDate());
                }
                
                // Number of half-day slots, at least 1. Example: 1.5 days gives 3; 2.3 gives
                // (int)4.6 = 4; 0.25 gives (int)0.5 = 0, which is raised to 1.
                numHalfDays = Math.max(1, (int)(numberOfFittingDays / (float)0.5));
                
                // Each slot first records the current date, then advances. Example: 1.5 days from
                // a Friday AM with neither weekend day included. Slot 1 records Friday and moves
                // to PM. Slot 2 records Friday and moves past Saturday and Sunday to Monday AM.
                // Slot 3 records Monday, so LastFittingDate is Monday.
                for (int i=0; i<numHalfDays; i++)
                {
                    // Save the lastFittingDate
                    lastFittingDate.setDate(appointmentDate.getText());
                    
                    // Get the next working day for this appointment.
                    if ( appointmentAMPM.equals("AM") )
                    {
                        // Moving from morning to afternoon stays on the same date.
                        appointmentAMPM = "PM";
                    }
                    else
                    {
                        // Get next calendar date
                        c = (Calendar)appointmentDate.getDate().clone();
                        // Works on a copy of the current date; appointmentDate is set from it
                        // below.
                        c.add(Calendar.DATE, 1);
                        // The tests run in this order so that a skipped Saturday lands on Sunday,
                        // which the next test can also skip. For example, Friday plus 1 is
                        // Saturday, plus 1 is Sunday, plus 1 is Monday when neither day is
                        // included.
                        if ( c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY && !includeSaturday )
                        {
                            c.add(Calendar.DATE, 1);
                        }
                        if ( c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY && !includeSunday )
                        {
                            c.add(Calendar.DATE, 1);
                        }
                
                        // Check if fitter is on holiday
                        
                        if ( fitterOnHoliday(c, fitterIDs) )
                        {
                            // When any remaining fitter has a holiday covering the new date, one
                            // more day is added. That day is not checked again for weekends or
                            // holidays.
                            c.add(Calendar.DATE, 1);
                        }
                
                        appointmentDate.setDate(c);
                        // Each new day starts in the morning half.
                        appointmentAMPM = "AM";
                    }
                }

                update = " update tblJobRoom set";
                // In the trace above, Monday's date is the one written here.
                update += "    LastFittingDate = "+lastFittingDate.getDBDate();
                update += " where";
                update += "  JobID = "+jobID;
                update += " and";
                update += "    ID = "+jobRoomID;

                DatabaseManager.executeUpdate("db_statement", update);
                DatabaseManager.commit("db");
            }
        }
        catch (Exception ex)
        {
            // Rollback
            try { DatabaseManager.rollback("db"); } catch (Exception ex2) {}
            
            throw ex;
        }
    }

    /**
     * Returns true when at least one listed fitter has a tblHoliday row whose FromDate to ToDate
     * range contains the given date, both ends included. An empty list returns false without
     * querying. Queries run on "db_statement2".
     */
    private static boolean fitterOnHoliday(Calendar cal, Vector fitterIDs) throws Exception
    {
        boolean onHoliday = false;
        
        LightDateField date = new LightDateField();
        // Uses the same Params formats as the callers' fields, so getDBQueryDate produces date
        // text in the same form.
        date.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        
        date.setDate(cal);

        for (int f=0; f<fitterIDs.size(); f++)
        {
            long fitterID = ((Long)fitterIDs.elementAt(f)).longValue();
            
            String query = " select";
            query += " 0";
            query += " from";
            query += "   tblHoliday";
            query += " where";
            query += "  EmployeeID = "+fitterID;            
            query += " and";
            query += "    FromDate <= "+date.getDBQueryDate();
            query += " and";
            query += "    ToDate >= "+date.getDBQueryDate();
        
            try
            {        
                ResultSet resultSet = DatabaseManager.executeQuery("db_statement2", query);

                if ( resultSet.next() )
                {
                    onHoliday = true;
                }
                resultSet.close();
            }
            catch (Exception ex)
            {
                throw ex;
            }
        }
        
        return onHoliday;
    }

    /**
     * Copies each job's non-empty Notes text into tblJobNote as note ID 1, trimmed and escaped for
     * the SQL text. NoteDateTime and NoteUserID are left NULL, and tblJob.Notes itself is not
     * changed. Reads go through "db_statement2", inserts through "db_statement", with one commit
     * at the end.
     */
    private static void updateJobNotes() throws Exception
    {
        String query = " select";
        query += " ID,";
        query += "        Notes";
        query += " from";
        query += "   tblJob";
        query += " where";
        query += "  Notes is not null";

        try
        {
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement2", query);

            while ( resultSet.next() )
            {
                long jobID = resultSet.getLong(1);
                String notes = resultSet.getString(2);

                // Empty strings are skipped. Whitespace-only notes pass this check and are stored
                // trimmed, as an empty string.
                if ( notes != null && !notes.equals("") )
                {
                    notes = "'"+StringManager.SQLStringFormat(notes.trim())+"'";
                    
                    String update = " insert into tblJobNote";
                    update += "   (JobID,";
                    update += "    ID,";
                    update += "    Notes)";
                    update += " values";
                    update += " ("+jobID;
                    update += ","+1;
                    update += ","+notes;
                    update += ")";
                    
                    DatabaseManager.executeUpdate("db_statement", update);
                }
            }
            resultSet.close();
                
            DatabaseManager.commit("db");
        }
        catch (Exception ex)
        {
            throw ex;
        }
    }
    
   /**
    * Gives each employee in Department 3 one tblFitterAvailability row. Each row gets a fresh ID
    * from IDGenerator, NULL from and to dates, and every half-day of the week marked 'T'. One
    * commit follows all the inserts.
    */
   private static void updateFitterAvailability() throws Exception
   {
       String query = "";
       ResultSet resultSet;
       long employeeID;
       
       // The values already carry their SQL quotes, so they go straight into the statement text.
       String availableMonAM = "'T'";
       String availableMonPM = "'T'";
       String availableTueAM = "'T'";
       String availableTuePM = "'T'";
       String availableWedAM = "'T'";
       String availableWedPM = "'T'";
       String availableThuAM = "'T'";
       String availableThuPM = "'T'";
       String availableFriAM = "'T'";
       String availableFriPM = "'T'";
       String availableSatAM = "'T'";
       String availableSatPM = "'T'";
       String availableSunAM = "'T'";
       String availableSunPM = "'T'";
       
       query = " select";
       query += " ID";
       query += " from";
       query += "   tblEmployee";
       query += " where";
       query += "  Department = 3";

       try
       {
           resultSet = DatabaseManager.executeQuery("db_statement2", query);

           while ( resultSet.next() )
           {
               employeeID = resultSet.getLong(1);
               
               // A new ID is requested per row from IDGenerator, keyed by table and column name.
               long ID = IDGenerator.getID("tblFitterAvailability", "ID");

               String saveStatement = " insert into tblFitterAvailability";
               saveStatement += "   (ID,";
               saveStatement += "    EmployeeID,";
               saveStatement += "    FromDate,";
               saveStatement += "    ToDate,";
               saveStatement += "    AvailableMonAM,";
               saveStatement += "    AvailableMonPM,";
               saveStatement += "    AvailableTueAM,";
               saveStatement += "    AvailableTuePM,";
               saveStatement += "    AvailableWedAM,";
               saveStatement += "    AvailableWedPM,";
               saveStatement += "    AvailableThuAM,";
               saveStatement += "    AvailableThuPM,";
               saveStatement += "    AvailableFriAM,";
               saveStatement += "    AvailableFriPM,";
               saveStatement += "    AvailableSatAM,";
               saveStatement += "    AvailableSatPM,";
               saveStatement += "    AvailableSunAM,";
               saveStatement += "    AvailableSunPM)";
               saveStatement += " values ";
               saveStatement += "(" + ID;
               saveStatement += "," + employeeID;
               // Concatenating null writes the word null, so FromDate and ToDate are stored as SQL
               // NULL.
               saveStatement += "," + null;
               saveStatement += "," + null;
               saveStatement += "," + availableMonAM;
               saveStatement += "," + availableMonPM;
               saveStatement += "," + availableTueAM;
               saveStatement += "," + availableTuePM;
               saveStatement += "," + availableWedAM;
               saveStatement += "," + availableWedPM;
               saveStatement += "," + availableThuAM;
               saveStatement += "," + availableThuPM;
               saveStatement += "," + availableFriAM;
               saveStatement += "," + availableFriPM;
               saveStatement += "," + availableSatAM;
               saveStatement += "," + availableSatPM;
               saveStatement += "," + availableSunAM;
               saveStatement += "," + availableSunPM;
               saveStatement += ")";

               DatabaseManager.executeUpdate("db_statement", saveStatement);
           }
           resultSet.close();
           
           DatabaseManager.commit("db");
       }
       catch (Exception ex)
       {
           throw ex;
       }
   }
    
   /**
    * Splits each invoice's InvoiceAmount, VATAmount and NetAmount across the rooms listed for it
    * in tblJobInvoiceRoom. A first query counts the rooms and sums their prices. A second query
    * walks the rooms and gives each a share in proportion to its price, or an equal share when the
    * prices sum to 0; a single room takes the full amounts. Rounding is corrected so the room
    * figures add up to the invoice totals. Invoices are read on "db_statement2", rooms on
    * "db_statement3", and writes go through "db_statement".
    */
   private static void updateJobInvoiceRoom() throws Exception
   {
       String query = "";
       ResultSet resultSet;
       long jobID;
       int jobInvoiceID;
       String invoiceNumber;
       float invoiceAmount;
       float vatAmount;
       float netAmount;
       float totalJobPrice;
       ResultSet resultSet2;
       long jobRoomID;
       float roomPrice;
       int numRooms;
       String update;
       float totalRoomInvoiceAmount;
       float totalRoomVATAmount;
       float totalRoomNetAmount;
       float roomInvoiceAmount;
       float roomVATAmount;
       float roomNetAmount;
       float totalInvoiceRoomPrice;
       float roomShare;
       int roomCount;
       
       try
       {
           // Commit any open DB transactions
           DatabaseManager.commit("db");

           // An inner join, so invoices whose job row is missing are not processed.
           query = " select";
           query += " tblJobInvoice.JobID,";
           query += "        tblJobInvoice.ID,";
           query += "        tblJobInvoice.InvoiceNumber,";
           query += "        tblJobInvoice.InvoiceAmount,";
           query += "        tblJobInvoice.VATAmount,";
           query += "        tblJobInvoice.NetAmount,";
           query += "        tblJob.TotalPrice";
           query += " from";
           query += "   tblJobInvoice,";
           query += "        tblJob";
           query += " where";
           query += "  tblJob.ID = tblJobInvoice.JobID";

           resultSet = DatabaseManager.executeQuery("db_statement2", query);

           while ( resultSet.next() )
           {
               jobID = resultSet.getLong(1);
               jobInvoiceID = resultSet.getInt(2);
               invoiceNumber = resultSet.getString(3);
               invoiceAmount = resultSet.getFloat(4);
               vatAmount = resultSet.getFloat(5);
               netAmount = resultSet.getFloat(6);
               totalJobPrice = resultSet.getFloat(7);
               
               numRooms = 0;
               totalInvoiceRoomPrice = 0;
               roomCount = 0;
               
               totalRoomInvoiceAmount = 0;
               totalRoomVATAmount = 0;
               totalRoomNetAmount = 0;
               
               // The count and sum come first because the split needs the total before any room is
               // handled, and roomCount is compared with numRooms to find the last room.
               query = " select";
               query += " count(*),";
               query += "        sum(tblJobRoom.Price)";
               query += " from";
               query += "   tblJobInvoiceRoom,";
               query += "        tblJobRoom";
               query += " where";
               query += "  tblJobRoom.JobID = tblJobInvoiceRoom.JobID";
               query += " and";
               query += "    tblJobRoom.ID = tblJobInvoiceRoom.RoomID";
               query += " and";
               query += "    tblJobInvoiceRoom.JobID = "+jobID;
               query += " and";
               query += "    tblJobInvoiceRoom.InvoiceID = "+jobInvoiceID;
               
               resultSet2 = DatabaseManager.executeQuery("db_statement3", query);

               if ( resultSet2.next() )
               {
                   numRooms = resultSet2.getInt(1);
                   totalInvoiceRoomPrice = resultSet2.getFloat(2);
               }
               resultSet2.close();
               
               query = " select";
               query += " tblJobRoom.ID,";
               query += "        tblJobRoom.Price";
               query += " from";
               query += "   tblJobInvoiceRoom,";
               query += "        tblJobRoom";
               query += " where";
               query += "  tblJobRoom.JobID = tblJobInvoiceRoom.JobID";
               query += " and";
               query += "    tblJobRoom.ID = tblJobInvoiceRoom.RoomID";
               query += " and";
               query += "    tblJobInvoiceRoom.JobID = "+jobID;
               query += " and";
               query += "    tblJobInvoiceRoom.InvoiceID = "+jobInvoiceID;

               resultSet2 = DatabaseManager.executeQuery("db_statement3", query);

               while ( resultSet2.next() )
               {
                   jobRoomID = resultSet2.getInt(1);
                   roomPrice = resultSet2.getFloat(2);

                   // These defaults give a single room the whole invoice; the branch below runs
                   // only when there is more than one room.
                   roomInvoiceAmount = invoiceAmount;
                   roomVATAmount = vatAmount;
                   roomNetAmount = netAmount;
                   
                   if ( numRooms > 1 )
                   {
                       // Example: an invoice of 100.00 over rooms priced 300 and 100 gives shares
                       // 0.75 and 0.25, so 75.00 and 25.00.
                       roomShare = ( totalInvoiceRoomPrice != 0 ) ? roomPrice/totalInvoiceRoomPrice : 1.0f/numRooms;
                       roomInvoiceAmount = Params.round(roomShare*invoiceAmount, 2);
                       roomVATAmount = Params.round(roomShare*vatAmount, 2);
                       roomNetAmount = Params.round(roomShare*netAmount, 2);

                       totalRoomInvoiceAmount += roomInvoiceAmount;
                       totalRoomVATAmount += roomVATAmount;
                       totalRoomNetAmount += roomNetAmount;

                       // If rounding pushes the running total past the invoice total, the current
                       // room is reduced by the excess and the total is capped, so the running sum
                       // never exceeds the invoice.
                       if ( totalRoomInvoiceAmount > invoiceAmount )
                       {
                           roomInvoiceAmount -= Params.round(totalRoomInvoiceAmount - invoiceAmount, 2);
                           totalRoomInvoiceAmount = invoiceAmount;
                       }
                       
                       if ( totalRoomVATAmount > vatAmount )
                       {
                           roomVATAmount -= Params.round(totalRoomVATAmount - vatAmount, 2);
                           totalRoomVATAmount = vatAmount;
                       }
                       
                       if ( totalRoomNetAmount > netAmount )
                       {
                           roomNetAmount -= Params.round(totalRoomNetAmount - netAmount, 2);
                           totalRoomNetAmount = netAmount;
                       }

                       roomCount++;
                       // The last room absorbs whatever rounding left short. Example: 100.00 over
                       // three equally priced rooms. Each share rounds to 33.33, the running total
                       // is 99.99, and the third room gets 33.33 + 0.01 = 33.34.
                       if ( roomCount == numRooms )
                       {
                           roomInvoiceAmount += Params.round(invoiceAmount - totalRoomInvoiceAmount, 2);
                           roomVATAmount += Params.round(vatAmount - totalRoomVATAmount, 2);
                           roomNetAmount += Params.round(netAmount - totalRoomNetAmount, 2);
                       }
                   }
                   
                   update = " update tblJobInvoiceRoom set";
                   update += "    InvoiceAmount = "+roomInvoiceAmount;
                   update += ",";
                   update += "        VATAmount = "+roomVATAmount;
                   update += ",";
                   update += "        NetAmount = "+roomNetAmount;
                   update += " where";
                   update += "  JobID = "+jobID;
                   update += " and";
                   update += "    InvoiceID = "+jobInvoiceID;
                   update += " and";
                   // Keyed by job, invoice and room, so each room row of this invoice is written
                   // once.
                   update += "    RoomID = "+jobRoomID;

                   DatabaseManager.executeUpdate("db_statement", update);
               }
               resultSet2.close();
           }
           resultSet.close();

           // One commit covers every invoice, so a failure rolls back all the room figures written
           // in this call.
           DatabaseManager.commit("db");
       }
       catch (Exception ex)
       {
           // Rollback
           try { DatabaseManager.rollback("db"); } catch (Exception ex2) {}

           throw ex;
       }
   }
}

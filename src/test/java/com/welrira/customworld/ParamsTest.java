/*
 * Checks that the definition file written by the set up wizard's own writer is read back by
 * Params.OpenDefinitionFile: once per database type, once with optional keys appended by hand, and
 * once when the file is absent. Each test first puts details into static Params fields and writes
 * the file. It then overwrites those fields with different values, so only a real read can bring
 * the expected values back, and reads the file and compares. Every value the tests share lives in
 * static Params fields, so restore puts each field a test can touch back to its starting value
 * after every test.
 */
package com.welrira.customworld;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The definition file that the set up program writes is read back by Params.OpenDefinitionFile.
 */
class ParamsTest {

	/**
	 * JUnit makes a new temporary folder for each test and deletes it afterwards, so each
	 * definition file is written and read on its own.
	 */
	@TempDir
	Path folder;

	/**
	 * Captured when JUnit creates the test instance, before the test body changes anything, so
	 * restore can put the real paths back afterwards.
	 */
	private final String savedDefinitionFile = Params.definitionFile;
	private final String savedHelpDirectory = Params.helpDirectory;

	@AfterEach
	void restore() {
		Params.definitionFile = savedDefinitionFile;
		Params.helpDirectory = savedHelpDirectory;
		// The remaining fields go back to the values the assertions treat as defaults (PAF,
		// Reports, Attachments, empty office arrays), so a value one test read cannot leak into
		// the next.
		Params.database = null;
		Params.db_server = null;
		Params.db_port = null;
		Params.db_name = null;
		Params.db_username = null;
		Params.db_password = null;
		Params.dateDBFormat = 0;
		Params.dateTimeDBFormat = 0;
		Params.db_use_encryption = false;
		Params.paf_db_name = "PAF";
		Params.paf_db_username = null;
		Params.paf_db_password = null;
		Params.environment = "";
		Params.reportDirectory = "Reports";
		Params.attachmentDirectory = "Attachments";
		Params.useOutlookEmail = false;
		Params.officeNames = new String[0];
		Params.officeAddresses = new Address[0];
	}

	/**
	 * Writes the definition file with SetupWizard.createDefinitionFile(), the set up program's own writer. The wizard
	 * instance is made without running its constructor, which builds the set up windows; the writer uses only Params.
	 */
	private void writeDefinitionFileAsSetupDoes() throws Exception {
		// Unsafe is looked up by name and its singleton field read; allocateInstance then makes a
		// SetupWizard whose fields keep their Java defaults, because no constructor runs.
		Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
		Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
		theUnsafe.setAccessible(true);
		Object unsafe = theUnsafe.get(null);
		Object wizard = unsafeClass.getMethod("allocateInstance", Class.class).invoke(unsafe, SetupWizard.class);
		Method createDefinitionFile = SetupWizard.class.getDeclaredMethod("createDefinitionFile");
		createDefinitionFile.setAccessible(true);
		try {
			createDefinitionFile.invoke(wizard);
		} catch (InvocationTargetException ex) {
			// Unwraps the writer's own exception, so a failed write is reported as itself rather
			// than as the reflection wrapper.
			throw (Exception) ex.getCause();
		}
	}

	private void setSetupDetails(String database, String server, String port, String name, String username, String password) {
		// The file goes in the per-test folder; the help directory gets a fixed value because the
		// read-back assertion expects exactly that value.
		Params.definitionFile = folder.resolve("CustomWorld.def").toString();
		Params.helpDirectory = "Help Pages";
		Params.database = database;
		Params.db_server = server;
		Params.db_port = port;
		Params.db_name = name;
		Params.db_username = username;
		Params.db_password = password;
	}

	private void forgetDetails() {
		// Every value differs from all CSV rows, so each field that matches after
		// OpenDefinitionFile proves it came from the file; the date formats are zeroed because
		// every row expects a nonzero code.
		Params.database = "OTHER";
		Params.db_server = "other";
		Params.db_port = "1";
		Params.db_name = "other";
		Params.db_username = "other";
		Params.db_password = "other";
		Params.helpDirectory = "other";
		Params.dateDBFormat = 0;
		Params.dateTimeDBFormat = 0;
	}

	/**
	 * An empty CSV cell reaches the test as null, so the DERBY row has no log on and the MSACCESS
	 * row no server or port; the quoted passwords check that spaces and equals signs inside a
	 * value survive the key = value format.
	 */
	@ParameterizedTest
	@CsvSource({
		"DERBY,      localhost, 1527, Database,                        ,        ,            5, CUSTOMWORLD",
		"MSACCESS,   ,          ,     'C:\\Custom World\\Data.mdb',    admin,   'pa=ss w',   1, MSACCESS",
		"SQLSERVER,  localhost, ,     CustomWorld,                     sa,      secret,      3, SQLSERVER",
		"MYSQL,      localhost, ,     customworld,                     root,    secret,      4, MYSQL",
		"POSTGRESQL, localhost, 5432, customworld,                     postgres, 'a=b=c',    6, POSTGRESQL"
	})
	void definitionFileWrittenBySetupIsReadBack(String database, String server, String port, String name, String username, String password, byte dateCode, String environment) throws Exception {
		setSetupDetails(database, server, port, name, username, password);
		writeDefinitionFileAsSetupDoes();
		forgetDetails();

		Params.OpenDefinitionFile();

		assertEquals(database, Params.database);
		assertEquals(server, Params.db_server);
		assertEquals(port, Params.db_port);
		assertEquals(name, Params.db_name);
		assertEquals(username, Params.db_username);
		assertEquals(password, Params.db_password);
		assertEquals(environment, Params.environment);
		assertEquals("Help Pages", Params.helpDirectory);
		// Both date formats are expected to take the same code, e.g. 3 for each in the SQLSERVER
		// row.
		assertEquals(dateCode, Params.dateDBFormat);
		assertEquals(dateCode, Params.dateTimeDBFormat);
		// The postcode database is on the same server with the same log on
		assertEquals("PAF", Params.paf_db_name);
		// No separate postcode log on is written, so the reader must copy the main username and
		// password into these fields.
		assertEquals(username, Params.paf_db_username);
		assertEquals(password, Params.paf_db_password);
		// Settings that set up does not write keep their defaults
		assertEquals("Reports", Params.reportDirectory);
		assertEquals("Attachments", Params.attachmentDirectory);
		assertFalse(Params.useOutlookEmail);
		assertFalse(Params.db_use_encryption);
		assertEquals(0, Params.officeNames.length);
		// The database type is one DatabaseManager accepts
		assertTrue(Arrays.binarySearch(Params.supportedDatabases, Params.database) >= 0);
	}

	@Test
	void optionalKeysOfTheDefinitionFileAreRead() throws Exception {
		setSetupDetails("POSTGRESQL", "localhost", "5432", "customworld", "cw", "secret");
		writeDefinitionFileAsSetupDoes();
		// Opened in append mode, so the optional keys follow the lines set up wrote; each is
		// written as key, tab, equals sign and value.
		try (FileWriter writer = new FileWriter(Params.definitionFile, true)) {
			writer.write("reports\t= /srv/cw/Reports\n");
			writer.write("Attachments\t= Mail Attachments\n");
			writer.write("UseOutlookEmail\t= true\n");
			// The upper-case TRUE must still count as true.
			writer.write("DBEncryption\t= TRUE\n");
			writer.write("PAFDBName\t= Postcodes\n");
			writer.write("PAFDBUsername\t= paf\n");
			// One office: its name, then address fields separated by |, with the empty ones kept
			// in place; only name, first line, town and postcode are checked.
			writer.write("Office\t= Head Office | 1 High Street | | | Leeds | West Yorkshire | LS1 1AA | UK\n");
		}
		forgetDetails();

		Params.OpenDefinitionFile();

		assertEquals("/srv/cw/Reports", Params.reportDirectory);
		assertEquals("Mail Attachments", Params.attachmentDirectory);
		assertTrue(Params.useOutlookEmail);
		assertTrue(Params.db_use_encryption);
		assertEquals("Postcodes", Params.paf_db_name);
		assertEquals("paf", Params.paf_db_username);
		// No PAFDBPassword key was appended, so the main database password must carry over.
		assertEquals("secret", Params.paf_db_password);
		assertArrayEquals(new String[] {"Head Office"}, Params.officeNames);
		assertEquals("1 High Street", Params.officeAddresses[0].getLine1());
		assertEquals("Leeds", Params.officeAddresses[0].getTown());
		assertEquals("LS1 1AA", Params.officeAddresses[0].getPostcode());
	}

	@Test
	void missingDefinitionFileIsReported() {
		// The folder exists but the file does not; the assertion requires the error message to
		// name the file.
		Params.definitionFile = new File(folder.toFile(), "missing.def").getPath();
		forgetDetails();

		Exception ex = assertThrows(Exception.class, Params::OpenDefinitionFile);

		assertTrue(ex.getMessage().contains("missing.def"));
	}
}

/*
 * Checks the database set-up against schema.xml and how schema files are read. The first test
 * compares every table in the schema with the columns the running database reports. It then checks
 * the version and security rows set up at first start. The other tests read a schema file whose
 * DTD does not exist and expect an SQLException from an update on a missing table.
 */
package com.welrira.customworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CreateDatabaseTest {

	@Test
	void setupCreatesEveryTableOfTheSchemaAtVersion59WithSecurityOff() throws Exception {
		TestDatabase.start();
		String schema = new String(CreateDatabaseTest.class.getResourceAsStream("/schema.xml").readAllBytes(), StandardCharsets.UTF_8);
		DatabaseMetaData metaData = DatabaseManager.db.getMetaData();
		int tables = 0;
		// DOTALL lets a table body span lines, and the lazy (.*?) stops each match at its own
		// closing tag, so the fields of one table never run into the next.
		Matcher table = Pattern.compile("<table name=\"(\\w+)\">(.*?)</table>", Pattern.DOTALL).matcher(schema);
		while (table.find()) {
			// Sorted sets make the comparison ignore order and fold duplicate names; the field
			// names are upper-cased to match the column names looked up under schema APP.
			Set<String> fields = new TreeSet<>();
			Matcher field = Pattern.compile("<field name=\"(\\w+)\"").matcher(table.group(2));
			while (field.find()) fields.add(field.group(1).toUpperCase());
			Set<String> columns = new TreeSet<>();
			try (ResultSet resultSet = metaData.getColumns(null, "APP", table.group(1).toUpperCase(), null)) {
				while (resultSet.next()) columns.add(resultSet.getString("COLUMN_NAME"));
			}
			// The table name is the failure message, so a mismatch says which table differs.
			assertEquals(fields, columns, table.group(1));
			tables++;
		}
		// Counts the table elements matched in schema.xml, so adding or removing a table there
		// changes this number.
		assertEquals(77, tables);
		// Version 59, so DatabaseVersion applies no upgrade at the first start
		assertEquals(59, TestDatabase.queryInt(" select Version from tblDatabaseVersion where ID = 1"));
		assertEquals(0, TestDatabase.queryInt(" select SecurityEnabled from tblSystemParameters where ID = 1"));
	}

	@Test
	void aSchemaFileNamingAnAbsentDtdIsStillRead(@TempDir Path folder) throws Exception {
		Path file = folder.resolve("database.xml");
		// The DOCTYPE names database.dtd, which does not exist in the temporary folder, so this
		// passes only if reading does not need that file.
		Files.writeString(file, "<?xml version=\"1.0\"?>\n<!DOCTYPE database SYSTEM \"database.dtd\">\n"
				+ "<database>Shop<table name=\"tblShelf\"><field name=\"ID\" type=\"long\"/></table></database>");
		DatabaseParser parser = new DatabaseParser(file.toString());
		assertEquals("tblShelf", ((GenericObject) ((java.util.Vector<?>) parser.getDatabase().getObject("tables")).get(0)).getString("name"));
	}

	@Test
	void anUpdateOnAMissingTableThrows() throws Exception {
		TestDatabase.start();
		// The statement name "db_statement" selects which of DatabaseManager's statements runs the
		// update.
		assertThrows(SQLException.class, () -> DatabaseManager.executeUpdate("db_statement", " update tblNoSuchTable set ID = 1"));
	}
}

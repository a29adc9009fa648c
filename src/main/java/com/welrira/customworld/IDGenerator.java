package com.welrira.customworld;

import java.sql.ResultSet;

public class IDGenerator {
	
	public synchronized static long getID (String tableName, String fieldName) throws Exception {
		String sql;
		
		long ID = 0;
		
		boolean gotNextID = false;
		
		try {
			// lock next ID for this table in database
			sql =
				" update tblNextID " +
				"	set		NextID = NextID " +
				" where	TableName = '" + escape(tableName) + "' " +
				"	and		FieldName = '" + escape(fieldName) + "'";
			DatabaseManager.executeUpdate("nextID_db_statement",sql);
			
			// get next ID for this table
			sql =
				" select	NextID " +
				" from		tblNextID " +
				" where	TableName = '" + escape(tableName) + "' " +
				"	and		FieldName = '" + escape(fieldName) + "'";
			ResultSet resultSet = DatabaseManager.executeQuery("nextID_db_statement",sql);
			if (resultSet.next()) {
				ID = resultSet.getLong(1);
				gotNextID = true;
			}
			resultSet.close();
			
			// if nextID not found then create new entry
			if (!gotNextID) {
				ID = 1;
				sql =
					" insert into tblNextID " +
					"	(TableName, FieldName, NextID) " +
					"	values ('" + escape(tableName) + "','" + escape(fieldName) + "'," + ID + ")";
				DatabaseManager.executeUpdate("nextID_db_statement",sql);
			}
		
			// set next ID for this table
			ID++;
			sql =
				" update tblNextID " +
				"	set		NextID = " + ID + " " +
				" where	TableName = '" + escape(tableName) + "' " +
				"	and		FieldName = '" + escape(fieldName) + "'";
			DatabaseManager.executeUpdate("nextID_db_statement",sql);
			
			DatabaseManager.commit("nextID_db");
	
			return ID - 1;
		}
		catch (Exception ex) {
			try { DatabaseManager.rollback("nextID_db"); } catch (Exception e2) {}
			throw ex;
		}
	}
	
	public synchronized static long getReference (String tableName, String fieldName) throws Exception {
		String sql;
		
		long ID = 0;
		
		boolean gotNextID = false;
		
		try {
			// get next ID for this table
			sql =
				" select	NextID " +
				" from		tblNextReference " +
				" where	TableName = '" + escape(tableName) + "' " +
				"	and		FieldName = '" + escape(fieldName) + "'";
			ResultSet resultSet = DatabaseManager.executeQuery("nextID_db_statement2",sql);
			if (resultSet.next()) {
				ID = resultSet.getLong(1);
				gotNextID = true;
			}
			resultSet.close();
			
			// if nextID not found then create new entry
			if (!gotNextID) {
				ID = 1;
				sql =
					" insert into tblNextReference " +
					"	(TableName, FieldName, NextID) " +
					"	values ('" + escape(tableName) + "','" + escape(fieldName) + "'," + ID + ")";
				DatabaseManager.executeUpdate("nextID_db_statement2",sql);
			}
		
			// set next ID for this table
			ID++;
			sql =
				" update tblNextReference " +
				"	set		NextID = " + ID + " " +
				" where	TableName = '" + escape(tableName) + "' " +
				"	and		FieldName = '" + escape(fieldName) + "'";
			DatabaseManager.executeUpdate("nextID_db_statement2",sql);
	
			return ID - 1;
		}
		catch (Exception ex) {
			try { DatabaseManager.rollback("nextID_db2"); } catch (Exception e2) {}
			throw ex;
		}
	}
	
	// double single quotes so values cannot break out of SQL string literals
	private static String escape (String value) {
		if (value == null) {
			return null;
		}
		return value.replace("'","''");
	}
	
}

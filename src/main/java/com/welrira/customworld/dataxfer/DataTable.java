package com.welrira.customworld.dataxfer;

/** A database table to export or delete: its name, a description for progress messages and its key columns. */
public class DataTable {
   private String tableName;
   private String tableDescription;
   private String[] keys;
   
   public DataTable(String tableName, String tableDescription, String[] keys) {
      this.tableName = tableName;
      this.tableDescription = tableDescription;
      this.keys = keys;
   }
   
   public String getTableName() {
      return tableName;
   }
   
   public String getTableDescription() {
      return tableDescription;
   }
   
   public String[] getKeys() {
      return keys;
   }
}

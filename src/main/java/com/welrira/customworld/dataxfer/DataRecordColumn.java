/*
 * Carries a single column's name, data type and value as strings, set together through the full
 * constructor or one at a time through the setters, and renders them as a labelled text block.
 */
package com.welrira.customworld.dataxfer;

public class DataRecordColumn {
   private String columnName;
   private String columnDataType;
   private String columnValue;
   
   public DataRecordColumn(String columnName, String columnDataType, String columnValue) {
      this.columnName = columnName;
      this.columnDataType = columnDataType;
      this.columnValue = columnValue;
   }
   
   /**
    * Leaves all three fields null until the setters run; toString then prints "null" for each one.
    */
   public DataRecordColumn() {
   }
   
   public void setColumnName(String columnName) {
      this.columnName = columnName;
   }
   
   public void setColumnDataType(String columnDataType) {
      this.columnDataType = columnDataType;
   }
   
   public void setColumnValue(String columnValue) {
      this.columnValue = columnValue;
   }
   
   public String getColumnName() {
      return columnName;
   }
   
   public String getColumnDataType() {
      return columnDataType;
   }
   
   public String getColumnValue() {
      return columnValue;
   }
   
   public String toString() {
      // The trailing blank line separates consecutive column blocks when DataRecord.toString joins
      // them.
      String retstr = "DataRecordColumn\n" +
                      "columnname: " + columnName + "\n" +
                      "columntype: " + columnDataType + "\n" +
                      "columnvalue: " + columnValue + "\n\n";
      return retstr;
   }
}

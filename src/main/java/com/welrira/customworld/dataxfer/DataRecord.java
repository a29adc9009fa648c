/*
 * Holds one table row for transfer: its record ID, table name and commit group ID, plus two
 * RecordSet collections that keep key columns apart from ordinary field columns, each indexed by
 * column name. The no-argument constructor creates both collections, and the three-argument
 * constructor calls it first, so the add and remove methods work on any newly built record.
 * toString prints the header values, then each key column's block, then each field column's block.
 */
package com.welrira.customworld.dataxfer;

import com.welrira.extranet.dataxfer.datarecords.RecordSet;

import java.util.Enumeration;

public class DataRecord {
   private String recordID;
   private String tableName;
   private String commitGroupID;
   private RecordSet dataRecordKeyColumns;
   private RecordSet dataRecordFieldColumns;
   
   public DataRecord(String recordID, String tableName, String commitGroupID) {
      // Must run first so both column sets exist; without it the add methods would throw
      // NullPointerException.
      this();
      this.recordID = recordID;
      this.tableName = tableName;
      this.commitGroupID = commitGroupID;
   }
   
   public DataRecord() {
      dataRecordKeyColumns = new RecordSet();
      dataRecordFieldColumns = new RecordSet();
   }
   
   public void setRecordID(String recordID) {
      this.recordID = recordID;
   }
   
   public void setTableName(String tableName) {
      this.tableName = tableName;
   }
   
   public void setCommitGroupID(String commitGroupID) {
      this.commitGroupID = commitGroupID;
   }
   
   public String getRecordID() {
      return recordID;
   }
   
   public String getTableName() {
      return tableName;
   }
   
   public String getCommitGroupID() {
      return commitGroupID;
   }
   
   /**
    * Stored under the column's own name, so that name must be set before adding; a null column
    * throws NullPointerException here.
    */
   public void addDataRecordKeyColumn(DataRecordColumn column) {
      dataRecordKeyColumns.put(column.getColumnName(), column);
   }
   
   public void removeDataRecordKeyColumn(String name) {
      dataRecordKeyColumns.remove(name);
   }
   
   /**
    * Returns the live set itself, so changes made through it alter this record.
    */
   public RecordSet getDataRecordKeyColumns() {
      return dataRecordKeyColumns;
   }
   
   public void addDataRecordFieldColumn(DataRecordColumn column) {
      dataRecordFieldColumns.put(column.getColumnName(), column);
   }
   
   public void removeDataRecordFieldColumn(String name) {
      dataRecordFieldColumns.remove(name);
   }
   
   public RecordSet getDataRecordFieldColumns() {
      return dataRecordFieldColumns;
   }
   
   public String toString() {
      String retstr = "DataRecord\n" +
                      "recordid: " + recordID + "\n" +
                      "tablename: " + tableName + "\n" +
                      "commitgroupid: " + commitGroupID + "\n\n";
      retstr += "Keys\n";
      for (Enumeration e = dataRecordKeyColumns.elements(); e.hasMoreElements(); ) {
         // The enumeration is raw, so each element is cast back; any other object put into the set
         // would fail here with ClassCastException.
         DataRecordColumn column = (DataRecordColumn)e.nextElement();
         retstr += column.toString();
      }
      retstr += "Fields\n";
      for (Enumeration e = dataRecordFieldColumns.elements(); e.hasMoreElements(); ) {
         DataRecordColumn column = (DataRecordColumn)e.nextElement();
         retstr += column.toString();
      }
      return retstr;
   }
}

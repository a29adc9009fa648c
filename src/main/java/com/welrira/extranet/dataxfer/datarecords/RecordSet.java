package com.welrira.extranet.dataxfer.datarecords;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;

/** The columns of a record by name, kept in the order they were added. */
public class RecordSet {
   private LinkedHashMap<String, Object> columns = new LinkedHashMap<String, Object>();
   
   /** Adds or replaces a column; returns the column it replaced, if any. */
   public Object put(String columnName, Object column) {
      return columns.put(columnName, column);
   }
   
   public Object remove(String columnName) {
      return columns.remove(columnName);
   }
   
   /** The columns in the order they were added. */
   public Enumeration elements() {
      return Collections.enumeration(columns.values());
   }
}

/*
 * Stores named parameters in a Hashtable and offers getters that cast or parse the stored values.
 * A key filled through addDuplicateObject maps to a Vector of values, which toString prints as one
 * line per element.
 */
package com.welrira.customworld;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class GenericObject
{
	/**
	 * Keys are cast to String in toString and listParameters, so they must be Strings. Hashtable
	 * also rejects null keys and values.
	 */
	private Hashtable parameters = new Hashtable();
	private String objectName;
	
	public GenericObject()
	{
	}

	public GenericObject(String name)
	{
		this();
		objectName = name;
	}
	/**
	 * 
	 * @param name java.lang.String
	 */
	public void setObjectName(String name)
	{
		objectName = name;
	}
	/**
	 * 
	 * @param parameter java.lang.String
	 * @param parvalue java.lang.Object
	 */
	public void addDuplicateObject(String parameter, Object parvalue)
	{
		// Repeated calls append to the same Vector. If setParameter already stored a non-Vector
		// value under this key, this cast throws ClassCastException.
		Vector object = (Vector)parameters.get(parameter);
		if(object == null)
			object = new Vector();
		object.add(parvalue);
		parameters.put(parameter, object);
	}
	/**
	 * 
	 * @param parameter java.lang.String
	 * @param parvalue java.lang.Object
	 */
	public void setParameter(String parameter, Object parvalue)
	{
		parameters.put(parameter, parvalue);
	}
	/**
	 * 
	 * @param parameter java.lang.String
	 * @return java.lang.String
	 */
	public String getString(String parameter)
	{	
		// A missing key gives an empty string. A stored non-String value throws ClassCastException
		// on the cast below.
		String retval = "";
		Object retobj = parameters.get(parameter);
		
		if(retobj!=null)
			retval = (String)retobj;
		
		return retval;
	}
	/**
	 * 
	 * @param parameter java.lang.String
	 * @return int
	 * @exception java.lang.NumberFormatException
	 */
	public int getInt(String parameter) throws NumberFormatException
	{	
		Object retobj = parameters.get(parameter);
		
		int retint;	
		// Integer values are unboxed and anything else is parsed from its toString. For example,
		// "42" gives 42 and "4x" throws NumberFormatException.
		if(retobj instanceof Integer)
			retint = ((Integer)retobj).intValue();				
		else
			retint = Integer.parseInt(retobj.toString());
			
		return retint;
	}
	/**
	 * 
	 * @param parameter java.lang.String
	 * @return java.lang.Object
	 */
	public Object getObject(String parameter)
	{
		return parameters.get(parameter);
	}
	
	/**
	 * 
	 * @param parameter java.lang.String
	 * @return GenericObject
	 */
	public GenericObject getGenericObject(String parameter)
	{
		return (GenericObject)parameters.get(parameter);
	}
	
	/**
	 * 
	 * @return java.lang.String
	 */	
	public String toString()
	{
		// Output is the name line, then one "key: value" line per entry, in the Hashtable's
		// unspecified key order.
		String retval = objectName +"\n";
		String key;
		Enumeration e = parameters.keys();

		while (e.hasMoreElements())
		{
			key = (String)e.nextElement();
			
			Object keyval = parameters.get(key);
			// A Vector expands to one line per element, so key tag holding two values prints two
			// tag lines.
			if(keyval instanceof Vector)
			{
				Vector keyvalV = (Vector)keyval;
				
				Enumeration f = keyvalV.elements();
				while(f.hasMoreElements())
				{
					Object multiobj = f.nextElement();
					
					retval+=key+": "+multiobj.toString()+"\n";
				}				
			}
			else
			{
				retval+=key+": "+parameters.get(key).toString()+"\n";
			}
		}
		return retval;
	}
	/**
	 * 
	 * @return java.lang.String[]
	 */
	public String[] listParameters()
	{
		// Order follows the Hashtable, not the order in which parameters were added.
		Object[] objarr = parameters.keySet().toArray();
		String[] paramlist = new String[objarr.length];
		for(int i=0; i<objarr.length; i++)
		{
			paramlist[i] = (String)objarr[i];
		}	
		
		return paramlist;
	}
	public int fieldCount()
	{		
		// Counts keys, so a duplicate key holding a Vector of three values counts once.
		return parameters.size();
	}
	
}

/*
 * Stand-in for the Moyosoft Java Outlook Connector (COM bridge to Microsoft Outlook): a COM variant, here a plain
 * holder of a value (a Dispatch, a number or a string).
 */
package com.moyosoft.connector.com;

public class Variant
{
	private final Object value;

	public Variant(Object value)
	{
		this.value = value;
	}

	public Dispatch getDispatch()
	{
		return value instanceof Dispatch ? (Dispatch)value : null;
	}

	public int getInt()
	{
		return ((Number)value).intValue();
	}

	public String getString()
	{
		return value == null ? null : value.toString();
	}
}

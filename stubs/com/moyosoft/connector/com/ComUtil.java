/*
 * Stand-in for the Moyosoft Java Outlook Connector (COM bridge to Microsoft Outlook): makes the variants passed
 * as arguments of Dispatch calls.
 */
package com.moyosoft.connector.com;

public class ComUtil
{
	private ComUtil()
	{
	}

	public static Variant createVariant(Dispatch dispatch)
	{
		return new Variant(dispatch);
	}

	public static Variant createVariant(Dispatch context, int value)
	{
		return new Variant(Integer.valueOf(value));
	}
}

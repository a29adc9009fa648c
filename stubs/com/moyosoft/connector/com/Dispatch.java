/*
 * Stand-in for the Moyosoft Java Outlook Connector (COM bridge to Microsoft Outlook): an automation object whose
 * properties and methods are reached by name. The stand-in's objects (the application, its session and accounts,
 * a mail item) answer the names they know; any other name fails as an unknown COM member does.
 */
package com.moyosoft.connector.com;

public class Dispatch
{
	private final String objectName;

	protected Dispatch(String objectName)
	{
		this.objectName = objectName;
	}

	public Variant invokeGetter(String name)
	{
		throw new UnsupportedOperationException(objectName + " has no property " + name);
	}

	public Variant invokeMethod(String name, Variant[] arguments)
	{
		throw new UnsupportedOperationException(objectName + " has no method " + name);
	}
}

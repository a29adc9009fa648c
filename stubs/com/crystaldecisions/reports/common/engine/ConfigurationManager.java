// Stand-in for the Crystal Reports Java engine (com.crystaldecisions.reports.common.engine.ConfigurationManager):
// the engine's configuration properties.
package com.crystaldecisions.reports.common.engine;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConfigurationManager {

	private final Map<String, String> properties = new ConcurrentHashMap<String, String>();

	/**
	 * This stub only stores the value and nothing reads it, unlike the engine, which applies its
	 * configuration.
	 */
	public void setProperty(String name, String value) {
		properties.put(name, value);
	}
}

// Stand-in for the Crystal Reports Java engine (com.crystaldecisions.reports.common.engine.Engine):
// the engine and its configuration.
package com.crystaldecisions.reports.common.engine;

public class Engine {

	private static final Engine DEFAULT = new Engine();

	private final ConfigurationManager configurationManager = new ConfigurationManager();

	public static Engine getDefault() {
		return DEFAULT;
	}

	public ConfigurationManager getConfigurationManager() {
		return configurationManager;
	}
}

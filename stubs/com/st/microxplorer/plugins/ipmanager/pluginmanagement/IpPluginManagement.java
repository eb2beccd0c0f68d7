/*
 * Stand-in for the host application's class: the registered IP plug-in.
 */
package com.st.microxplorer.plugins.ipmanager.pluginmanagement;

public final class IpPluginManagement {

	private static Class<?> pluginClass;

	/** The pattern of the middleware names the plug-in serves. */
	private static String ipPattern;

	private IpPluginManagement() {
	}

	public static void registerViewForDebug(Class<?> plugin, String pattern) {
		pluginClass = plugin;
		ipPattern = pattern;
	}

	public static Class<?> getPluginClass() {
		return pluginClass;
	}

	public static String getIpPattern() {
		return ipPattern;
	}
}

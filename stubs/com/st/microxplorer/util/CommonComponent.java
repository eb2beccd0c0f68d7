/*
 * Stand-in for the host application's class: the registered common-component providers.
 */
package com.st.microxplorer.util;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public final class CommonComponent {

	private static final Map<String, CommonComponentProvider> PROVIDERS = new LinkedHashMap<String, CommonComponentProvider>();

	private CommonComponent() {
	}

	/**
	 * Registers the provider under this name, replacing an earlier one of the same name.
	 */
	public static void addProvider(String name, CommonComponentProvider provider) {
		PROVIDERS.put(name, provider);
	}

	public static Collection<CommonComponentProvider> getProviders() {
		return PROVIDERS.values();
	}
}

/*
 * Sorts resources by name in plain String order, so "PA10" comes before "PA5".
 */
package com.st.microxplorer.plugins.ip.plateformsettings.model;

import java.util.Comparator;

/**
 * Orders the resources by name.
 */
public class ResourceComparator implements Comparator<Resource> {

	@Override
	public int compare(Resource r1, Resource r2) {
		return r1.getName().compareTo(r2.getName());
	}
}

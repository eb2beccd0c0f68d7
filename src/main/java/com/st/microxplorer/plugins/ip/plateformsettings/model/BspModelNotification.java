package com.st.microxplorer.plugins.ip.plateformsettings.model;

/**
 * The kinds of notification sent by the BSP model to its observers.
 */
public enum BspModelNotification {
	/** The resources used by the dependencies have changed: the solution lists are to be refreshed. */
	UPDATE_RESOURCES,
	/** The dependencies themselves have changed: the views are to be rebuilt. */
	UPDATE_DEPENDENCIES
}

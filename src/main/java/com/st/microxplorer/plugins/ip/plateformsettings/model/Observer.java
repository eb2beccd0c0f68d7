package com.st.microxplorer.plugins.ip.plateformsettings.model;

import javax.swing.JPanel;

/**
 * An observer of the BSP model: a view, or the command line, refreshed on each model notification.
 */
public interface Observer {

	/**
	 * Called by the model when it has changed.
	 * 
	 * @param id The kind of notification.
	 * @param sender The origin of the change, e.g. "middleware#bsp name" or {@link BspModel#MCU_CHANGE}.
	 */
	void update(BspModelNotification id, String sender);

	/**
	 * @return The view of this observer, or null when it has none.
	 */
	JPanel getView();
}

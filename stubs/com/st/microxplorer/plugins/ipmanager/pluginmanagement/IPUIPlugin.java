/*
 * Stand-in for the host application's class: the base of an IP plug-in.
 */
package com.st.microxplorer.plugins.ipmanager.pluginmanagement;

import com.st.microxplorer.mcu.IP;

import java.awt.Component;
import java.awt.Window;

public abstract class IPUIPlugin {

	/** The IP the host works on with this plug-in. */
	protected IP ip;

	/** The configuration state of that IP. */
	protected String mState;

	/** The host's window, null without one. */
	private Window parent;

	public Window getParent() {
		return parent;
	}

	public void setParent(Window parent) {
		this.parent = parent;
	}

	public void setIP(IP ip) {
		this.ip = ip;
	}

	public String getState() {
		return mState;
	}

	public abstract Component getUI();

	public abstract void setSpecificCodeInput();

	/**
	 * Computes the configuration state of the IP.
	 */
	public abstract void setConfigurationState();
}

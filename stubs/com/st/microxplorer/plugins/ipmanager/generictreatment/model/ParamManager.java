/*
 * Stand-in for the host application's class: the parameters of an IP and the state they give.
 * The stand-in's IPs have no parameters of their own.
 */
package com.st.microxplorer.plugins.ipmanager.generictreatment.model;

public class ParamManager {

	private String configurationState = "CONFIGURED";

	/**
	 * Sets the state that the IP's own parameters give: without parameters, none is left to set.
	 */
	public void setConfigurationState() {
		configurationState = "CONFIGURED";
	}

	public String getConfigurationState() {
		return configurationState;
	}

	public void setConfigurationState(String configurationState) {
		this.configurationState = configurationState;
	}
}

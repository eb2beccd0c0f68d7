/*
 * Stand-in for the host application's class: an IP instance of the MCU and its modes.
 */
package com.st.microxplorer.mcu;

import java.util.ArrayList;
import java.util.List;

public class IP {

	private final String instanceName;

	private final String name;

	private final List<Mode> modes = new ArrayList<Mode>();

	private final String context;

	/**
	 * @param availableModes the modes of the IP
	 * @param setModes the modes that are set among them
	 * @param context the context of the IP, "" when none
	 */
	public IP(String instanceName, String name, List<String> availableModes, List<String> setModes, String context) {
		this.instanceName = instanceName;
		this.name = name;
		this.context = context;
		for (String mode : availableModes) {
			modes.add(new Mode(mode, setModes.contains(mode)));
		}
	}

	/**
	 * @return The IP name, e.g. "I2C".
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return The instance name, e.g. "I2C1".
	 */
	public String getInstanceName() {
		return instanceName;
	}

	public String getContext() {
		return context;
	}

	public List<Mode> getAvailableModes() {
		return modes;
	}

	public List<Mode> getModesSet() {
		List<Mode> set = new ArrayList<Mode>();
		for (Mode mode : modes) {
			if (mode.isSet()) {
				set.add(mode);
			}
		}
		return set;
	}

	/**
	 * The set modes become exactly the given ones.
	 */
	public void setModes(List<String> setModes) {
		for (Mode mode : modes) {
			mode.setSet(setModes.contains(mode.getName()));
		}
	}

	public boolean isUsed() {
		return !getModesSet().isEmpty();
	}

	public boolean isADC() {
		return name.startsWith("ADC");
	}

	public boolean hasBspDependencyToSet() {
		return false;
	}

	public boolean isBspConfigured() {
		return false;
	}
}

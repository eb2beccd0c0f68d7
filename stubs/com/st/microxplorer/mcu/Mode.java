/*
 * Stand-in for the host application's class: a mode of an IP, set or not.
 */
package com.st.microxplorer.mcu;

public class Mode {

	private final String name;

	private boolean set;

	public Mode(String name, boolean set) {
		this.name = name;
		this.set = set;
	}

	public String getName() {
		return name;
	}

	public boolean isSet() {
		return set;
	}

	public void setSet(boolean set) {
		this.set = set;
	}
}

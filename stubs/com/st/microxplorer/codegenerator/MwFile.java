/*
 * Stand-in for the host application's class: a file of a reference code component.
 */
package com.st.microxplorer.codegenerator;

public class MwFile {

	private final String componentName;

	/** The condition under which the file is used, "" when always. */
	private final String condition;

	public MwFile(String componentName, String condition) {
		this.componentName = componentName;
		this.condition = condition;
	}

	public String getComponentName() {
		return componentName;
	}

	public String getCondition() {
		return condition;
	}
}

/*
 * Stand-in for the host application's interface: receives the actions done on the host's
 * buttons, such as "Restore Defaults".
 */
package com.st.components.swing;

public interface ActionDoneListener {

	/** The action of the "Restore Defaults" button. */
	String RESTORE = "RESTORE";

	void done(Object action, Object argument);

	void done(Object action, Object argument, Object text);
}

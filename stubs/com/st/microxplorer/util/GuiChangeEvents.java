/*
 * Stand-in for the host application's interface: marks a listener of the GUI events.
 */
package com.st.microxplorer.util;

public interface GuiChangeEvents {
}

/*
 * Stand-in for the host application's interface: marks a listener of the MCU events.
 */
package com.st.microxplorer.mcu;

public interface McuChangeEvents {
}

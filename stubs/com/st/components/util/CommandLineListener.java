/*
 * Stand-in for the host application's interface: runs a typed command.
 */
package com.st.components.util;

public interface CommandLineListener {

	/**
	 * @param args the words typed after the command name
	 * @return true when the command succeeded
	 */
	boolean onCommandEntered(String[] args);
}

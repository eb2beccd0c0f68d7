/*
 * Stand-in for the host application's class: the context a middleware runs in.
 */
package com.st.microxplorer.mcu;

public class ContextAllowed {

	private final String context;

	public ContextAllowed(String context) {
		this.context = context;
	}

	/**
	 * @return true when this context or the IP's is empty, or both are the same.
	 */
	public boolean sameContext(IP ip) {
		return context.isEmpty() || ip.getContext().isEmpty() || context.equals(ip.getContext());
	}
}

/*
 * Stand-in for the host application's class: checks the conditions of a middleware.
 */
package com.st.microxplorer.util;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Middleware;
import com.st.microxplorer.mxsystem.MxSystem;

public class LogicalParser {

	private final Middleware middleware;

	public LogicalParser(Middleware middleware) {
		this.middleware = middleware;
	}

	/**
	 * A condition is terms joined by '&amp;', each may start with '!'. A term holds when it names a
	 * selected mode of the middleware or an IP instance in use on the MCU.
	 */
	public boolean checkCondition(String condition) {
		for (String term : condition.split("&")) {
			term = term.trim();
			boolean negated = term.startsWith("!");
			String name = negated ? term.substring(1).trim() : term;
			IP ip = MxSystem.getMxMcu().getIP(name);
			boolean holds = middleware.getSelectedModeName().contains(name) || (ip != null && ip.isUsed());
			if (holds == negated) {
				return false;
			}
		}
		return true;
	}
}

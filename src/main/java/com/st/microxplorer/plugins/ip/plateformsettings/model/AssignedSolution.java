package com.st.microxplorer.plugins.ip.plateformsettings.model;

import com.st.microxplorer.mcu.BspDependency;
import com.st.microxplorer.mcu.Middleware;

/**
 * A resource assigned to a BSP dependency of a middleware.
 */
public class AssignedSolution {

	private final Middleware middleware;

	private final BspDependency bspDep;

	/** The name of the assigned resource. */
	private final String selection;

	/** The I2C address on the assigned resource, "" when none. */
	private final String i2cAddr;

	/**
	 * The values are kept as given, with no check, so a null argument stays null.
	 */
	public AssignedSolution(Middleware middleware, BspDependency bspDep, String selection, String i2cAddr) {
		this.middleware = middleware;
		this.bspDep = bspDep;
		this.selection = selection;
		this.i2cAddr = i2cAddr;
	}

	public Middleware getMiddleware() {
		return middleware;
	}

	public BspDependency getBspDep() {
		return bspDep;
	}

	public String getSelection() {
		return selection;
	}
}

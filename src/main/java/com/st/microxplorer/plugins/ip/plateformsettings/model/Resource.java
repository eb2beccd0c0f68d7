package com.st.microxplorer.plugins.ip.plateformsettings.model;

import com.st.microxplorer.mcu.Middleware;

import java.util.List;

/**
 * A H/W resource of the MCU (pin, IP instance, component) that can be the solution of a BSP
 * dependency.
 */
public interface Resource {

	/**
	 * @return The resource name, e.g. "PA5", "I2C1" or "ADC1:IN5".
	 */
	String getName();

	/**
	 * @return true if a BSP already uses this resource, alone or shared.
	 */
	boolean isUsed();

	/**
	 * @return true if the resource is shared between several BSPs.
	 */
	boolean isShared();

	/**
	 * @return The users sharing the resource, shown in the "Shared with" tooltip.
	 */
	List<String> getSharingUsers();

	/**
	 * @return The only user of the resource, "" when none.
	 */
	String getExclusiveUser();

	/**
	 * @return true if the resource can be the solution of this dependency: it is free or shared.
	 */
	boolean canBeAssignedTo(Middleware middleware, ReadOnlyBspDependency bspDep);
}

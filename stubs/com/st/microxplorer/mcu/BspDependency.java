/*
 * Stand-in for the host application's class: a BSP dependency of a middleware mode, or, with a
 * solution, a BSP configuration of the middleware.
 */
package com.st.microxplorer.mcu;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class BspDependency {

	private String bspName;
	private String bspComment;
	/** Pattern of the IP names, e.g. "I2C" or "GPIO". */
	private String bspIpName;
	/** Pattern of the IP modes, e.g. "Output" or "IN.*". */
	private String bspIpModeName;
	private String api = "";
	private String groupName = "";
	private String component = "";
	/** The resource the dependency is bound to; for a mode dependency, the board's default. */
	private String solution = "";
	private String i2cAddr = "";
	private String i2cReg = "";
	private boolean canShareResource;
	/** The conditions, by BSP name. */
	private Map<String, String> conditions = new HashMap<String, String>();

	public BspDependency(String bspName, String bspComment, String bspIpName, String bspIpModeName) {
		this.bspName = bspName;
		this.bspComment = bspComment;
		this.bspIpName = bspIpName;
		this.bspIpModeName = bspIpModeName;
	}

	public BspDependency(BspDependency other) {
		this(other.bspName, other.bspComment, other.bspIpName, other.bspIpModeName);
		api = other.api;
		groupName = other.groupName;
		component = other.component;
		solution = other.solution;
		i2cAddr = other.i2cAddr;
		i2cReg = other.i2cReg;
		canShareResource = other.canShareResource;
		conditions.putAll(other.conditions);
	}

	public String getBspName() {
		return bspName;
	}

	public String getBspComment() {
		return bspComment;
	}

	public String getBspIpName() {
		return bspIpName;
	}

	public String getBspIpModeName() {
		return bspIpModeName;
	}

	public String getApi() {
		return api;
	}

	public void setApi(String api) {
		this.api = api;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getComponent() {
		return component;
	}

	public void setComponent(String component) {
		this.component = component;
	}

	public String getSolution() {
		return solution;
	}

	public void setSolution(String solution) {
		this.solution = solution;
	}

	/**
	 * @return The resource instance the BSP is bound to.
	 */
	public String getBspInstanceName() {
		return solution;
	}

	public String getI2CAddr() {
		return i2cAddr;
	}

	public void setI2CAddr(String i2cAddr) {
		this.i2cAddr = i2cAddr;
	}

	public String getI2CReg() {
		return i2cReg;
	}

	public void setI2CReg(String i2cReg) {
		this.i2cReg = i2cReg;
	}

	public boolean canShareResource() {
		return canShareResource;
	}

	public void setCanShareResource(boolean canShareResource) {
		this.canShareResource = canShareResource;
	}

	public void addCondition(String name, String condition) {
		conditions.put(name, condition);
	}

	/**
	 * @return The condition of the BSP, "" when none.
	 */
	public String getCondition(String name) {
		String condition = conditions.get(name);
		return condition == null ? "" : condition;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof BspDependency)) {
			return false;
		}
		BspDependency other = (BspDependency) o;
		return bspName.equals(other.bspName) && bspIpName.equals(other.bspIpName)
			&& bspIpModeName.equals(other.bspIpModeName);
	}

	@Override
	public int hashCode() {
		return Objects.hash(bspName, bspIpName, bspIpModeName);
	}
}

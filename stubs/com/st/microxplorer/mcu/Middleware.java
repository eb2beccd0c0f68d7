/*
 * Stand-in for the host application's class: a middleware, its modes, the BSP dependencies of its
 * modes and its BSP configuration.
 */
package com.st.microxplorer.mcu;

import com.st.microxplorer.codegenerator.RefBspComponent;
import com.st.microxplorer.util.LogicalParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Middleware extends IP {

	/** Checks the conditions of this middleware's BSP dependencies. */
	public LogicalParser parser = new LogicalParser(this);

	private final ContextAllowed contextAllowed;

	/** The BSP dependencies, by mode name. */
	private final Map<String, List<BspDependency>> bspDependencyByMode = new LinkedHashMap<String, List<BspDependency>>();

	/** The reference code components of the BSPs. */
	private final List<RefBspComponent> refBspComponents = new ArrayList<RefBspComponent>();

	/** The BSP configuration, one entry by BSP name. */
	private Map<String, BspDependency> bspConfig = new HashMap<String, BspDependency>();

	private boolean configured;

	public Middleware(String name, List<String> availableModes, List<String> selectedModes, String context) {
		super(name, name, availableModes, selectedModes, context);
		contextAllowed = new ContextAllowed(context);
	}

	public List<String> getAllModesNameSet() {
		return names(getAvailableModes());
	}

	public List<String> getSelectedModeName() {
		return names(getModesSet());
	}

	private static List<String> names(List<Mode> modes) {
		List<String> names = new ArrayList<String>();
		for (Mode mode : modes) {
			names.add(mode.getName());
		}
		return names;
	}

	public ContextAllowed getContextAllowed() {
		return contextAllowed;
	}

	public Map<String, List<BspDependency>> getBspDependencyByMode() {
		return bspDependencyByMode;
	}

	public List<BspDependency> getRefModeBspDependencies(String mode) {
		List<BspDependency> bspDeps = bspDependencyByMode.get(mode);
		return bspDeps == null ? new ArrayList<BspDependency>() : bspDeps;
	}

	public void addBspDependency(String mode, BspDependency bspDep) {
		if (!bspDependencyByMode.containsKey(mode)) {
			bspDependencyByMode.put(mode, new ArrayList<BspDependency>());
		}
		bspDependencyByMode.get(mode).add(bspDep);
	}

	public List<RefBspComponent> getListOfRefBspComponents() {
		return refBspComponents;
	}

	@Override
	public boolean hasBspDependencyToSet() {
		for (String mode : getSelectedModeName()) {
			if (!getRefModeBspDependencies(mode).isEmpty()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return true when every BSP of the selected modes has a configuration with a solution.
	 */
	@Override
	public boolean isBspConfigured() {
		for (String mode : getSelectedModeName()) {
			for (BspDependency bspDep : getRefModeBspDependencies(mode)) {
				BspDependency config = bspConfig.get(bspDep.getBspName());
				if (config == null || config.getSolution().isEmpty()) {
					return false;
				}
			}
		}
		return true;
	}

	public void setConfigured(boolean configured) {
		this.configured = configured;
	}

	public Map<String, BspDependency> getBspConfig() {
		return bspConfig;
	}

	/**
	 * @return The configuration of the BSP when its IP and mode are the given ones, else null.
	 */
	public BspDependency getBspConfig(String name, String mode, String ip) {
		BspDependency config = bspConfig.get(name);
		if (config != null && config.getBspIpModeName().equals(mode) && config.getBspIpName().equals(ip)) {
			return config;
		}
		return null;
	}

	public void addBspConfig(RefBspComponent refBspComponent, BspDependency bspDep) {
		bspConfig.put(bspDep.getBspName(), bspDep);
	}

	public void removeBspConfig(String name, String mode, String ip) {
		if (getBspConfig(name, mode, ip) != null) {
			bspConfig.remove(name);
		}
	}

	public void setBspDependency(HashMap<String, BspDependency> bspDependencies) {
		bspConfig = bspDependencies;
	}

	/**
	 * The configuration goes back to the board's default solutions of the selected modes.
	 */
	public void resetBspDependency() {
		bspConfig = new HashMap<String, BspDependency>();
		for (String mode : getSelectedModeName()) {
			for (BspDependency bspDep : getRefModeBspDependencies(mode)) {
				if (!bspDep.getSolution().isEmpty()) {
					bspConfig.put(bspDep.getBspName(), new BspDependency(bspDep));
				}
			}
		}
	}

	/**
	 * @return 2 when a configuration's solution is the pin or uses the IP instance, else 1.
	 */
	public int checkPinForBsp(String ipName, String ipMode, String pin) {
		for (BspDependency config : bspConfig.values()) {
			if (config.getSolution().equals(pin) || uses(config, ipName)) {
				return 2;
			}
		}
		return 1;
	}

	/**
	 * Removes the configurations whose solution is the pin or uses the IP instance.
	 */
	public void removeIpIntoBspConfig(String ipName, String ipMode, String pin) {
		bspConfig.values().removeIf(config -> config.getSolution().equals(pin) || uses(config, ipName));
	}

	/**
	 * @return -1 when no configuration uses the IP instance, 1 when the one that does accepts the
	 *         mode, else 0.
	 */
	public int checkModeForBsp(String ipName, String ipMode, String instance) {
		for (BspDependency config : bspConfig.values()) {
			if (uses(config, instance)) {
				return ipMode.matches(config.getBspIpModeName()) ? 1 : 0;
			}
		}
		return -1;
	}

	/**
	 * Removes the configurations that use the IP instance.
	 */
	public void removeModeIntoBspConfig(String ipName, String ipMode, String instance) {
		bspConfig.values().removeIf(config -> uses(config, instance));
	}

	/**
	 * A configuration uses an IP instance when its solution is the instance or one of its modes.
	 */
	private static boolean uses(BspDependency config, String instance) {
		String solution = config.getSolution();
		return solution.equals(instance) || solution.startsWith(instance + ":");
	}
}

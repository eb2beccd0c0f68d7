/*
 * Stand-in for the host application's class: the MCU of the open project, read from a project
 * file (see README.md), with its pins, IPs and middlewares.
 */
package com.st.microxplorer.mcu;

import com.st.microxplorer.codegenerator.MwFile;
import com.st.microxplorer.codegenerator.RefBspComponent;
import com.st.microxplorer.mxsystem.MxSystem;

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Mcu {

	private final List<Pin> pins = new ArrayList<Pin>();

	private final List<IP> peripherals = new ArrayList<IP>();

	private final List<Middleware> middlewares = new ArrayList<Middleware>();

	/**
	 * Reads a project file: one entry a line, fields separated by ';'.
	 */
	public static Mcu read(Path file) throws IOException {
		Mcu mcu = new Mcu();
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty() && !line.startsWith("#")) {
				mcu.readEntry(Arrays.copyOf(line.split(";", -1), 15));
			}
		}
		return mcu;
	}

	private void readEntry(String[] f) throws IOException {
		for (int i = 0; i < f.length; i++) {
			f[i] = f[i] == null ? "" : f[i].trim();
		}
		switch (f[0]) {
		case "pin":
			pins.add(new Pin(f[1], f[2], f[3]));
			break;
		case "ip":
			peripherals.add(new IP(f[1], f[2], list(f[3]), list(f[4]), f[5]));
			break;
		case "middleware":
			middlewares.add(new Middleware(f[1], list(f[2]), list(f[3]), f[4]));
			break;
		case "bsp": {
			BspDependency bspDep = new BspDependency(f[3], f[14], f[5], f[6]);
			bspDep.setApi(f[4]);
			bspDep.setGroupName(f[7]);
			bspDep.setComponent(f[8]);
			bspDep.setSolution(f[9]);
			bspDep.setI2CAddr(f[10]);
			bspDep.addCondition(f[3], f[11]);
			bspDep.setCanShareResource(Boolean.parseBoolean(f[12]));
			middleware(f[1]).addBspDependency(f[2], bspDep);
			break;
		}
		case "ref": {
			List<MwFile> files = new ArrayList<MwFile>();
			for (String file : list(f[5])) {
				String[] parts = Arrays.copyOf(file.split(":", 2), 2);
				files.add(new MwFile(parts[0], parts[1] == null ? "" : parts[1]));
			}
			middleware(f[1]).getListOfRefBspComponents().add(new RefBspComponent(f[2], f[3], f[4], files));
			break;
		}
		case "config": {
			Middleware mw = middleware(f[1]);
			BspDependency key = new BspDependency(f[2], "", f[3], f[4]);
			BspDependency config = null;
			for (List<BspDependency> bspDeps : mw.getBspDependencyByMode().values()) {
				for (BspDependency bspDep : bspDeps) {
					if (bspDep.equals(key)) {
						config = new BspDependency(bspDep);
					}
				}
			}
			if (config == null) {
				throw new IOException("No BSP dependency for: " + String.join(";", f).trim());
			}
			config.setSolution(f[5]);
			config.setI2CAddr(f[6]);
			mw.getBspConfig().put(f[2], config);
			break;
		}
		default:
			throw new IOException("Unknown entry: " + f[0]);
		}
	}

	private static List<String> list(String field) {
		return field.isEmpty() ? new ArrayList<String>() : Arrays.asList(field.split(","));
	}

	private Middleware middleware(String name) throws IOException {
		for (Middleware mw : middlewares) {
			if (mw.getName().equals(name)) {
				return mw;
			}
		}
		throw new IOException("Unknown middleware: " + name);
	}

	/**
	 * @return The peripherals, then the middlewares.
	 */
	public List<IP> getListOfIP() {
		List<IP> ips = new ArrayList<IP>(peripherals);
		ips.addAll(middlewares);
		return ips;
	}

	public List<Middleware> getMiddlewares() {
		return middlewares;
	}

	/**
	 * @return The IP or middleware of this instance name, null when unknown.
	 */
	public IP getIP(String instanceName) {
		for (IP ip : getListOfIP()) {
			if (ip.getInstanceName().equals(instanceName)) {
				return ip;
			}
		}
		return null;
	}

	/**
	 * @return The pin of this name, null when unknown.
	 */
	public Pin getPin(String name) {
		for (Pin pin : pins) {
			if (pin.getName().equals(name)) {
				return pin;
			}
		}
		return null;
	}

	/**
	 * @return The pins that have a signal, in file order.
	 */
	public List<Pin> getMappedPins() {
		List<Pin> mapped = new ArrayList<Pin>();
		for (Pin pin : pins) {
			if (!pin.getSignal().isEmpty()) {
				mapped.add(pin);
			}
		}
		return mapped;
	}

	/**
	 * @return The pin configuration: "&lt;pin&gt;:&lt;signal&gt;" of the mapped pins, comma-joined.
	 */
	public String getPinConfig() {
		List<String> config = new ArrayList<String>();
		for (Pin pin : getMappedPins()) {
			config.add(pin.getName() + ":" + pin.getSignal());
		}
		return String.join(",", config);
	}

	/**
	 * Fires an MCU event, with this MCU as source, to the listeners of the system.
	 */
	public void firePropertyChange(String name, Object oldValue, Object newValue) {
		MxSystem.getMxSystem().firePropertyChange(new PropertyChangeEvent(this, name, oldValue, newValue));
	}
}

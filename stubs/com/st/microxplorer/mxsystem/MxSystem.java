/*
 * Stand-in for the host application's class: the system holding the open project's MCU and
 * dispatching the MCU and system events to their listeners.
 */
package com.st.microxplorer.mxsystem;

import com.st.microxplorer.mcu.Mcu;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MxSystem {

	private static MxSystem mxSystem = new MxSystem();

	private final List<PropertyChangeListener> listeners = new CopyOnWriteArrayList<PropertyChangeListener>();

	private Mcu mcu;

	private MxSystem() {
	}

	public static MxSystem getMxSystem() {
		return mxSystem;
	}

	/**
	 * Opens a project file: the system starts anew on its MCU, without the listeners of an earlier
	 * project.
	 */
	public static void openProject(Path file) throws IOException {
		MxSystem system = new MxSystem();
		system.mcu = Mcu.read(file);
		mxSystem = system;
	}

	public static Mcu getMxMcu() {
		return mxSystem.mcu;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		listeners.add(listener);
	}

	/**
	 * Fires a system event, with the system as source.
	 */
	public static void MxFirePropertyChange(String name, Object oldValue, Object newValue) {
		mxSystem.firePropertyChange(new PropertyChangeEvent(mxSystem, name, oldValue, newValue));
	}

	/**
	 * Every event reaches every listener, even when its two values are equal.
	 */
	public void firePropertyChange(PropertyChangeEvent event) {
		for (PropertyChangeListener listener : listeners) {
			listener.propertyChange(event);
		}
	}
}

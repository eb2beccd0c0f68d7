package com.st.microxplorer.plugins.ip.plateformsettings.model;

import com.st.microxplorer.mcu.Middleware;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base of the models: keeps the observers and declares what the controllers ask of a model.
 */
public abstract class AbstractModel implements Observable {

	/**
	 * The observers notified of each change.
	 */
	private List<Observer> observers = new ArrayList<Observer>();

	@Override
	public void addObserver(Observer observer) {
		// The same observer may be added twice; it is then updated twice for each notification.
		observers.add(observer);
	}

	@Override
	public void removeObserver(Observer observer) {
		// Only the first registration of the observer is removed, and an observer that was never
		// added is ignored.
		observers.remove(observer);
	}

	@Override
	public void removeObservers() {
		observers.clear();
	}

	@Override
	public void notifyObserver(BspModelNotification id, String sender) {
		// A copy, so that an observer may register or leave while being notified.
		for (Observer observer : new ArrayList<Observer>(observers)) {
			// Observers are updated in the order they were added. An exception from one is not
			// caught, so the observers after it are skipped.
			observer.update(id, sender);
		}
	}

	/**
	 * Get the BSP dependencies of the middlewares, by middleware name.
	 */
	public abstract Map<String, List<ReadOnlyBspDependency>> getDependencies(Middleware middleware);

	/**
	 * Link the BSP to the named solution.
	 * 
	 * @return true if the solution was found and applied.
	 */
	public abstract boolean applySolution(Middleware middleware, String bspName, String solutionName, Integer i2cAddress);

	/**
	 * Link the BSP to the selected H/W resource.
	 */
	public abstract void applySolution(Middleware middleware, ReadOnlyBspDependency bsp, Resource resourceSolution, Integer i2cAddress);

	/**
	 * Unlinks the BSP from its current solution.
	 */
	public abstract void removeSolution(Middleware middleware, ReadOnlyBspDependency bsp);

	/**
	 * Brings back the default BSP configuration of the middleware.
	 */
	public abstract void restoreDefaults(Middleware middleware);

	/**
	 * @return true if the I2C address is free on the I2C instance for this BSP.
	 */
	public abstract boolean testI2CAddress(Middleware middleware, String i2cInstance, String bspName, Integer address);

	/**
	 * @return the dependency of the BSP whose solution type is the given one, or null.
	 */
	public abstract ReadOnlyBspDependency getBspSolutions(Middleware middleware, String bspName, String bspSolutionType);
}

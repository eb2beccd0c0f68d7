package com.st.microxplorer.plugins.ip.plateformsettings.model;

/**
 * A model that notifies its observers of its changes.
 */
public interface Observable {

	/**
	 * An added observer keeps being updated until it is removed, so a view that goes away should
	 * remove itself.
	 */
	void addObserver(Observer observer);

	void removeObserver(Observer observer);

	/**
	 * Removes every observer.
	 */
	void removeObservers();

	/**
	 * Sends the notification to every observer.
	 * 
	 * @param id The kind of notification.
	 * @param sender The origin of the change.
	 */
	void notifyObserver(BspModelNotification id, String sender);
}

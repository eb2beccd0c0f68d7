package com.st.microxplorer.plugins.ip.plateformsettings;

import com.st.microxplorer.plugins.ip.plateformsettings.controller.AbstractController;
import com.st.microxplorer.plugins.ip.plateformsettings.model.AbstractModel;

import javax.swing.JPanel;

/**
 * Abstract class for a Model View Controler Architecture.
 * 
 */
public abstract class AbstractMVC {
	
	/**
	 * The Controler.
	 */
	protected AbstractController	controler;
	
	/**
	 * The model.
	 */
	protected AbstractModel			model;

	/**
	 * A boolean indicating if the IP to which is related the MVC is to be
	 * activated regarding the chose.
	 */
	protected boolean				activate;
	

	/***********************************************/
	/** Abstract methods */
	/***********************************************/
	
	
	/**
	 * Used to get the current view of this MVC.
	 * <p>
	 * The value and getter has to be initialized at the construction of the
	 * object that inherit this abstract class.
	 * 
	 * @return A GUI as a JPanel.
	 */
	public abstract JPanel getView();
	
	/**
	 * Get the current model.
	 * 
	 * @return The current model.
	 */
	public abstract AbstractModel getModel();
	
	/**
	 * Used to store the settings if OK is pressed.
	 * 
	 * @return True if the parameter are successfully stored, false otherwise.
	 */
	public abstract boolean ok();
	
	/**
	 * Used to store the settings if apply is pressed.
	 * 
	 * @return True if the parameter are successfully stored, false otherwise.
	 */
	public abstract boolean apply();
	
	/**
	 * This function is called when cancel is pressed if you need to do some
	 * particular task.
	 */
	public abstract void cancel();
}

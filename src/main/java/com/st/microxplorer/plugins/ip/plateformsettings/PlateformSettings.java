package com.st.microxplorer.plugins.ip.plateformsettings;

import com.st.components.swing.ActionDoneListener;
import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mcu.BspDependency;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.McuChangeEvents;
import com.st.microxplorer.mcu.Middleware;
import com.st.microxplorer.mcu.Mode;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ip.plateformsettings.controller.BspController;
import com.st.microxplorer.plugins.ip.plateformsettings.gui.PlatformSettingsCli;
import com.st.microxplorer.plugins.ip.plateformsettings.gui.UIBspDriver;
import com.st.microxplorer.plugins.ip.plateformsettings.model.BspModel;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamManager;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IPUIPlugin;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IpPluginManagement;
import com.st.microxplorer.util.CommonComponent;
import com.st.microxplorer.util.CommonComponentProvider;
import com.st.microxplorer.util.GuiChangeEvents;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Specific ip mcuDriver.
 * 
 */
public final class PlateformSettings extends IPUIPlugin implements
		CommonComponentProvider, PropertyChangeListener, McuChangeEvents,
		GuiChangeEvents, ActionDoneListener {
	
	/***********************************************************/
	/** Members **/
	/***********************************************************/
	private static final Logger	LOGGER			= LogManager
														.getLogger(PlateformSettings.class);
	
	/** Manage the parameters accessors of the ip. */
	private ParamManager		paramManager	= new ParamManager();
	
	/** The BSP model to know what's about the plateform. */
	private BspModel			model;
	
	/**
	 * The controller that allows the UI view to change modifies the model. Note
	 * that the view does not modify the model itself.
	 */
	private BspController		controller;
	
	/**
	 * The associated views to the model. There is one view per Middleware that
	 * use BSP.
	 */
	private Map<Middleware, UIBspDriver>	views;
	
	/** The panel with the driver HAL and its instance */
	private JPanel				mainPanel		= null;
	
	
	/***********************************************************/
	/** Main entry **/
	/***********************************************************/
	
	/**
	 * First function that will be called by MicroXplorer then we need to add in
	 * case of CommonComponent for the IP.
	 */
	public PlateformSettings() {
		
		// Add the Common component to MicroXplorer View Manager
		CommonComponent.addProvider("Platform", this);
		
		// Set the listener to get the McuChangeEvent
		MxSystem.getMxSystem().addPropertyChangeListener(this);

		// Create the model and its controller.
		model = new BspModel();
		controller = new BspController(model);
		this.views = new HashMap<Middleware, UIBspDriver>();

		// The CLI observes the same model as the views and shares their controller.
		PlatformSettingsCli cli = new PlatformSettingsCli(controller);
		model.addObserver(cli);
	}
	
	/**
	 * This plugin exposes its UI only through getCommonComponent.
	 */
	@Override
	public Component getUI() {
		// The UI can be found with the getCommonComponent method
		return null;
	}
	
	@Override
	public Component getCommonComponent(IP ip) {
		UIBspDriver view = null;

		try {
			if (ip instanceof Middleware &&
					ip.hasBspDependencyToSet()) {
				Middleware mw = (Middleware) ip;

				// Clean the Middleware dependencies.
				model.getDependencies(mw);

				model.mcuConfigHasChanged(false);

				// Create a new view. This is very important as otherwise
				// then events on the view are not processed properly. Indeed
				// they
				// are removed from the EDT
				view = new UIBspDriver(this.getParent(), mw, this.controller);
				// Using the preferred size as the minimum keeps the layout from shrinking the
				// panel below its natural size.
				view.setMinimumSize(view.getPreferredSize());

				// Clean the old views and update the related mapping. First
				// removing the mapping otherwise removing the old view
				// generate an update properly erasing the current model to
				// display.
				if (views.containsKey(mw)) {
					// The old view must stop observing before the new one is registered, so the
					// model never updates a view that has been replaced.
					model.removeObserver(views.get(mw));
				}
				model.addObserver(view);

				// Add the new mapping between this mw and the view.
				views.put(mw, view);

			}
			
		} catch (Exception e) {

			// Any failure is only logged, and the method returns null or the view built so far.
			LOGGER.error("Cannot get component for IP " + ip.getName() + ": " + e.getMessage());
		}

		// Null is returned for IPs that are not middleware or that have no BSP dependency to set.
		return view;
	}
	
	@Override
	public Component getCommonComponentPropertyChangeFirer(IP ip) {
		return mainPanel;
	}
	
	@Override
	public ActionDoneListener getActionDoneListener() {
		return this;
	}
	
	@Override
	public void setSpecificCodeInput() {
		return;
	}
	
	/**
	 * Set Configuration State of the ip.
	 */
	public void setConfigurationState() {
		paramManager.setConfigurationState();
		mState = paramManager.getConfigurationState();
		// The plugin state stays "CONFIGURED" only when the parameter state is "CONFIGURED" and the
		// IP's BSP is also configured.
		if (mState.equals("CONFIGURED") && !ip.isBspConfigured()) {
			mState = "NOT_CONFIGURED";
		}
		paramManager.setConfigurationState(mState);
	}
	
	@Override
	public String getCommonComponentState(IP ip) {
		String state = "NOT_CONFIGURED";
		
		// The state comes only from the IP's BSP flag.
		if (ip.isBspConfigured()) {
			state = "CONFIGURED";
		}

		LOGGER.debug(ip.getInstanceName() + " " + state);
		return state;
	}
	
	@Override
	public void setSaveData(boolean save, IP ip) {
		return;
	}
	
	/***********************************************************/
	/** Events **/
	/***********************************************************/
	
	@Override
	public void propertyChange(PropertyChangeEvent event) {

		Object oldObj = event.getOldValue();
		Object newObj = event.getNewValue();

		Mcu mcu = MxSystem.getMxMcu();
		Object source = event.getSource();
		String property = event.getPropertyName();

		if (source instanceof Mcu) {

			switch (property) {

				case "EventMcuPinoutChange":
					{
						// Non-String event values fall back to empty strings, so checkPinChange
						// does nothing when the old value is missing.
						String oldPinConfig = "";
						String newPinConfig = "";

						if (oldObj instanceof String) {

							oldPinConfig = (String) oldObj;

						}

						if (newObj instanceof String) {

							newPinConfig = (String) newObj;
						}

						checkPinChange(oldPinConfig, newPinConfig);
						// Pinout and pin label events pass true to the model, while mode changes
						// pass false.
						model.mcuConfigHasChanged(true);
						break;
					}

				case "EventMcuChangeMode":
					if (oldObj instanceof String) {
						String periphInstance = (String) oldObj;

						// oldObj holds comma-separated instance names. Names with no IP on the
						// current MCU are skipped.
						String[] elements = periphInstance.split(",");
						if (elements.length > 0) {
							for (int i = 0; i < elements.length; i++) {
								IP ip = mcu.getIP(elements[i]);
								if (ip != null)
									this.checkIpChange(ip, elements[i]);
							}
						}
					}
					model.mcuConfigHasChanged(false);
					break;

				case "EventMcuContextChange":

					if (oldObj instanceof String) {

						String periphInstance = (String) oldObj;

						checkContextChange(periphInstance);
					}

					break;


				case "EventMcuSetPinLabel":

					model.mcuConfigHasChanged(true);
					break;

				case "EventMcuChangeServiceOrMiddleware":

					if (oldObj instanceof String) {

						String periphInstance = (String) oldObj;

						checkMiddleWareChange(periphInstance);
					}
					break;
				case "EventMcuSetIPParameter":
				default:
					break;

			}
		} else if (source instanceof MxSystem) {
			switch (property) {

				case "EventMxSystemCloseProject":
					// On project close the view map is emptied and a fresh controller is created
					// on the same model. Views created earlier still hold the previous controller.
					this.views.clear();
					this.controller = new BspController(model);
					break;

				case "EventMcuAddThirdParty":
					break;

				default: break;
			}

		}
	}
	
	@Override
	public boolean isCommonComponentSupported(IP ip) {
		return ip.hasBspDependencyToSet();
	}
	
	/***********************************************************/
	/** Tools **/
	/***********************************************************/
	
	/**
	 * Check the pin change if required for the middleware configuration.
	 * 
	 * @param oldPinConfig
	 *            - Old pin configuration.
	 * @param newPinConfig
	 *            - New pin configuration.
	 * @return true if the IP can be used.
	 */
	private boolean checkPinChange(String oldPinConfig, String newPinConfig) {
		boolean bRes = false;
		String[] oldValue = oldPinConfig.split(",");
		String[] newValue = newPinConfig.split(",");
		int oldValueSize = oldValue.length;
		int newValueSize = newValue.length;

		// An empty old configuration means nothing can have been removed. This check also skips
		// the single empty element that split returns for an empty string.
		if (!oldPinConfig.isEmpty()) {
			for (int i = 0; i < oldValue.length; i++) {
				int index = 0;
				String oldEntry = oldValue[i];
				for (int j = 0; j < newValue.length; j++) {
					if (oldEntry.contentEquals(newValue[j])) {
						break;
					} else {

						index++;
					}
				}
				// The inner loop leaves index equal to newValue.length only when the old entry has
				// no exact match in the new list. Only entries that were removed or changed are
				// processed.
				if (index == newValue.length) {

					/* removing the old ip information from the middleware configuration */
					String oldIpName = extractIpName(oldValue[i]);
					String oldIpMode = extractIpMode(oldValue[i]);
					String oldIpInstance = extractIpInstance(oldValue[i]);
					String newIpName = null;
					String newIpMode = null;
					String newIpInstance = null;

					// Old and new entries are paired by position only when both lists have the
					// same length. Otherwise the new name, mode and instance stay null and are
					// passed on as null.
					if (oldValueSize == newValueSize) {

						newIpName = extractIpName(newValue[i]);
						newIpMode = extractIpMode(newValue[i]);
						newIpInstance = extractIpInstance(newValue[i]);
					}

					// bRes is overwritten for each unmatched entry, so the return value reflects
					// only the last unmatched old entry.
					bRes = isMiddleWarePinConfigValid(	oldIpName,
														oldIpMode,
														oldIpInstance,
														newIpName,
														newIpMode,
														newIpInstance);
				}
			}
		}
		return bRes;
	}
	
	/**
	 * Check IP change if required for the middleware configuration.
	 * 
	 * @param ip
	 *            - Specific IP.
	 * @param ipInstance
	 *            - IP instance
	 * @return true if the IP can be used
	 */
	private boolean checkIpChange(IP ip, String ipInstance) {
		boolean result = false;
		String ipMode = "";

		String ipName = ip.getName();
		List<Mode> ipModes = ip.getModesSet();
		if (ipModes.isEmpty()) {

			result = isMiddleWareModeConfigValid(ipName, ipMode, ipInstance);
		} else {

			// Each mode is checked in turn, and result keeps only the outcome for the last mode.
			for (Mode mode : ipModes) {

				result = isMiddleWareModeConfigValid(	ipName,
														mode.getName(),
														ipInstance);
			}
		}
		// A middleware instance also gets its own BSP dependency set rebuilt.
		if (ip instanceof Middleware) {
			checkMiddleWareChange(ipInstance);
		}
		return result;
	}
	
	/**
	 * Check whether Middleware that use one of the other Middleware used has
	 * changed.
	 * 
	 * @param ipInstance
	 *            the instance of the Middleware that has changed.
	 * @return true when configuration is valid
	 */
	private boolean checkMiddleWareChange(String ipInstance) {
		boolean result = false;

		Mcu mcu = MxSystem.getMxMcu();

		IP ip = mcu.getIP(ipInstance);

		if (ip != null && ip instanceof Middleware) {

			Middleware mw = (Middleware) ip;

			// Entries are keyed by BSP name, so a later mode that uses the same BSP name
			// overwrites the earlier entry.
			HashMap<String, BspDependency> currentBsp = new HashMap<String, BspDependency>();

			for (String modeName : mw.getAllModesNameSet()) {

				List<BspDependency> bspDependencies = mw.getRefModeBspDependencies(modeName);
				for (BspDependency bsp : bspDependencies) {
					BspDependency bspUsed = mw.getBspConfig(bsp.getBspName(), bsp.getBspIpModeName(), bsp.getBspIpName());
					if (bspUsed != null) {
						currentBsp.put(bsp.getBspName(), bspUsed);
					}
				}

			}
			// This replaces the middleware's dependency set with only the BSP entries that still
			// have a configuration.
			mw.setBspDependency(currentBsp);
		}

		return result;
	}
	
	/**
	 * This function is called when Context has changed
	 * 
	 * @param ipInstance
	 *            - the object
	 */
	private boolean checkContextChange(String ipInstance) {
		boolean result = false;

		Mcu mcu = MxSystem.getMxMcu();

		mcu.getIP(ipInstance);

		return result;

	}
	
	/**
	 * Check the old pin configuration of the middleware in order to modify its
	 * status.
	 * 
	 * @param oldIpName
	 *            - IP name
	 * @param oldIpMode
	 *            - IP mode
	 * @param oldIpInstance
	 *            - IP instance
	 * @param newIpName
	 *            - IP name
	 * @param newIpMode
	 *            - IP mode
	 * @param newIpInstance
	 *            - IP instance
	 * @return true if the middleware can be used.
	 */
	private boolean isMiddleWarePinConfigValid(String oldIpName, String oldIpMode, String oldIpInstance, String newIpName, String newIpMode, String newIpInstance) {

		int bspIpStatus = -1;
		Mcu mcu = MxSystem.getMxMcu();

		Middleware mw = null;

		List<IP> ips = mcu.getListOfIP();
		// The loop stops at the first middleware that reports status 2 and drops the old IP from
		// that middleware's BSP configuration. If none does, mw is left as the last middleware
		// examined.
		for (IP ip : ips) {

			if (ip instanceof Middleware) {

				mw = (Middleware) ip;
				bspIpStatus = mw.checkPinForBsp(oldIpName, oldIpMode, oldIpInstance);
				// 2: the middleware needs a pin change
				if (bspIpStatus == 2) {

					mw.removeIpIntoBspConfig(oldIpName, oldIpMode, oldIpInstance);
					break;
				}

			}

		}
		// The update happens only when the final status equals 2. That status is only kept when
		// the loop broke on the same mw.
		return updateMiddlewareStatusUponStatus(mw, oldIpName, oldIpMode, oldIpInstance, bspIpStatus, 2);
	}
	
	/**
	 * Check if a middleware using IP is still usable or not.
	 * 
	 * @param ipName
	 *            - IP name
	 * @param ipMode
	 *            - IP mode
	 * @param ipInstance
	 *            - IP instance
	 * @return true if the middleware can be used.
	 */
	private boolean isMiddleWareModeConfigValid(String ipName, String ipMode, String ipInstance) {

		int bspIpStatus = -1;
		Mcu mcu = MxSystem.getMxMcu();

		Middleware mw = null;

		List<IP> ips = mcu.getListOfIP();

		// The loop stops at the first middleware that reports 1 or 0. Any other status moves on to
		// the next middleware.
		for (IP ip : ips) {

			if (!(ip instanceof Middleware)) {
				continue;
			}

			mw = (Middleware) ip;

			bspIpStatus = mw.checkModeForBsp(ipName, ipMode, ipInstance);

			// 1: the middleware is fine with this mode
			if (bspIpStatus == 1) {
				break;

			}

			// 0: the middleware needs a mode change
			if (bspIpStatus == 0) {

				mw.removeModeIntoBspConfig(ipName, ipMode, ipInstance);
				break;
			}
		}
		// Passing 0 as the failing status means only a middleware that needed a mode change gets
		// reset.
		return updateMiddlewareStatusUponStatus(mw, ipName, ipMode, ipInstance, bspIpStatus, 0);
	}
	
	/**
	 * Update the status of a middleware and takes appropriate actions for the
	 * Bsp driver.
	 * 
	 * @param middleware
	 *            - middleware
	 * @param ipName
	 *            - IP name
	 * @param ipMode
	 *            - IP mode
	 * @param ipInstance
	 *            - IP instance
	 * @param status
	 *            - status
	 * @param failingStatus
	 *            - failing status
	 * @return true when middleware status can be updated
	 */
	private boolean updateMiddlewareStatusUponStatus(Middleware middleware, String ipName, String ipMode, String ipInstance, int status, int failingStatus) {
		boolean result = false;
		
		// The middleware's BSP dependencies are reset in the model before it is marked not
		// configured. The method returns true only when this reset happened.
		if (this.model != null && middleware != null && status == failingStatus) {

			this.model.resetMiddlewareBspDependencies(middleware);

			middleware.setConfigured(false);
			result = true;

		}
		return result;
	}
	
	/**
	 * Gets the IP name from the IP parameter "pin name"
	 * 
	 * @param pinConfig
	 *            - IP parameter
	 * @return String - IP name
	 */
	private String extractIpName(String pinConfig) {
		// Parses "instance:NAME_MODE". For example, "PA0:USART1_TX" gives "USART1". Without a ':'
		// the name defaults to "GPIO".
		String ipName = "GPIO";
		String[] pinAndSignal = pinConfig.split(":");
		if (pinAndSignal.length > 1) {
			ipName = pinAndSignal[1].split("_")[0];
		}
		return ipName;
	}
	
	/**
	 * Gets the IP mode from the IP parameter "pin name"
	 * 
	 * @param pinConfig
	 *            - IP parameter
	 * @return String - IP mode
	 */
	private String extractIpMode(String pinConfig) {
		// "PA0:USART1_TX" gives "TX". With no ':' or no '_' after it, the mode defaults to
		// "Input".
		String ipMode = "Input";
		String[] pinAndSignal = pinConfig.split(":");
		if (pinAndSignal.length > 1) {
			String[] ipAndMode = pinAndSignal[1].split("_");
			if (ipAndMode.length > 1) {
				ipMode = ipAndMode[1];
			}
		}
		return ipMode;
	}
	
	/**
	 * Gets the IP instance from the IP parameter "pin name"
	 * 
	 * @param pinConfig
	 *            - IP parameter
	 * @return String - IP instance
	 */
	private String extractIpInstance(String pinConfig) {
		// The instance is the text before the first ':', so "PA0:USART1_TX" gives "PA0" and a
		// string without ':' is returned whole.
		return pinConfig.split(":")[0];
	}
	
	/**
	 * This is a debug entry point. It registers this plugin for IPs matching "MIDDLEWARE.*" and
	 * then starts the main application.
	 */
	public static void main(String[] args) {
		Class ipPluginClass = PlateformSettings.class;
		String ipMatch = "MIDDLEWARE.*";
		IpPluginManagement.registerViewForDebug(ipPluginClass ,ipMatch);
		MicroXplorer.main(args);
	}

	/**
	 * When done is called we redirect the answer to the concerned instance of the view.
	 * @param action
	 * @param ip
	 */
	@Override
	public void done(Object action, Object ip) {
		// Views are keyed by Middleware. A done call for an IP without a view is ignored.
		if(views.containsKey(ip))
			views.get(ip).done(action, ip);		
	}

	/**
	 * When done is called we redirect the answer to the concerned instance of the view.
	 * @param action
	 * @param ip
	 * @param component
	 */
	@Override
	public void done(Object action, Object ip, Object component) {
		
		// Same routing as the two-argument form, with the component passed through.
		if(views.containsKey(ip))
			views.get(ip).done(action, ip, component);		
	}
}

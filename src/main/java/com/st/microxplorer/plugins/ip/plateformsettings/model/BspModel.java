package com.st.microxplorer.plugins.ip.plateformsettings.model;

import com.st.microxplorer.codegenerator.MwFile;
import com.st.microxplorer.codegenerator.RefBspComponent;
import com.st.microxplorer.mcu.BspDependency;
import com.st.microxplorer.mcu.ContextAllowed;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Middleware;
import com.st.microxplorer.mcu.Mode;
import com.st.microxplorer.mcu.Pin;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.util.LogicalParser;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Implements the BSP model.
 */
public class BspModel extends AbstractModel implements Observable, PropertyChangeListener {
	
	private final static Logger LOGGER = Logger.getLogger(BspModel.class.getName());
	
	/**
	 * Prefix appended with ADC channel number in ADC IP mode initialization value.
	 */
	private final static String ADC_INPUT_CHANNEL_PREFIX = "IN";
	
	/**
	 * Notification of updates regarding MCU configuration.
	 * The data sent is set to the literal "mcu".
	 */
	public static final String MCU_CHANGE = "mcu";
	/**
	 * Notification of updates regarding MCU pinout.
	 * The data sent is set to the literal "pinout".
	 */
	public static final String PINOUT_CHANGE = "pinout";
	
	/**
	 * MCU model
	 */
	private Mcu mcu;
	
	/**
	 * BSP resource map
	 */
	private Map<String, List<ReadOnlyBspDependency>> bspDepMap = new HashMap<String, List<ReadOnlyBspDependency>>();
	
	/**
	 * Map of accepted solution records by BSP name
	 */
	private Map<String, AssignedSolution> assignedSolutionsByBsp = new HashMap<String, AssignedSolution>();
	/**
	 * Map of accepted solution records by resource name
	 */
	private Map<String, List<AssignedSolution>> assignedSolutionsByResource = new HashMap<String, List<AssignedSolution>>();
	
	/**
	 * The list of I2C addresses currently in use, by I2C instance name.
	 */
	private Map<String, Map<Integer, String>> i2cAddressMap = new HashMap<String, Map<Integer, String>>();
	
	/**
	 * The currently registered BSP solutions, by middleware.
	 */
	private Map<Middleware, List<BspDependency>> registeredBspSolutions = new HashMap<Middleware, List<BspDependency>>();
	
	private boolean modelModified = true;
	
	
	/**
	 * Registers for project events so a closed project clears all cached BSP data; the MCU is read
	 * once here and is never refreshed by this class.
	 */
	public BspModel() {
		MxSystem.getMxSystem().addPropertyChangeListener(this);
		mcu = MxSystem.getMxMcu();
	}

	private List<BspDependency> getRegisteredBspSolutions(Middleware middleware) {
		List<BspDependency> currentBspSolutions;
		if (! registeredBspSolutions.containsKey(middleware)) {
			currentBspSolutions = new ArrayList<BspDependency>();
			registeredBspSolutions.put(middleware, currentBspSolutions);
		} else {
			currentBspSolutions = registeredBspSolutions.get(middleware);
		}
		return currentBspSolutions;
	}
	
	private RefBspComponent findRefBspComponentStrictly(List<RefBspComponent> list, 
		String name, String ip, String mode) {
		RefBspComponent refBspComponent = null;
		for (RefBspComponent ref : list) {
			if (name.contentEquals(ref.getName()) && 
				ip.contentEquals(ref.getbspIpName()) && 
				mode.contentEquals(ref.getbspModeName())) {
				refBspComponent = ref;
				break;
			}
		}
		return refBspComponent;
	}
	
	private RefBspComponent findRefBspComponentLoosely(List<RefBspComponent> list, String name) {
		RefBspComponent refBspComponent = null;
		for (RefBspComponent ref : list) {
			if (name.contentEquals(ref.getName())) {
				refBspComponent = ref;
				break;
			}
		}
		return refBspComponent;
	}
	
	private void addBspConfig(Middleware middleware, BspDependency data) {
		String name = data.getBspName();
		String ip = data.getBspIpName();
		String mode = data.getBspIpModeName();
		
		List<RefBspComponent> listOfRefBspComponents = middleware.getListOfRefBspComponents();
		if (listOfRefBspComponents != null) {
			RefBspComponent refBspComponent = 
				findRefBspComponentStrictly(listOfRefBspComponents, name, ip, mode);
			if (refBspComponent != null) {
				BspDependency newBspSolution = new BspDependency(data);
				middleware.addBspConfig(refBspComponent, newBspSolution);
				LOGGER.info("createCodeInput : " + name + " Template : " + refBspComponent.getFiles().size() + " IPName : " + data.getBspIpName()
						+ " IPMode : " + data.getBspIpModeName() + " I2CAddr : " + data.getI2CAddr() + " I2CReg : " + data.getI2CReg()
						+ " Component : " + data.getComponent() + " Solution : " + data.getSolution() + " InstanceName : " + data.getBspInstanceName());
			} else {
				refBspComponent = findRefBspComponentLoosely(listOfRefBspComponents, name);
				if (refBspComponent != null) {
					BspDependency newBspSolution = new BspDependency(name, "", ip, mode);
					newBspSolution.setSolution(data.getSolution());
					newBspSolution.setI2CAddr(data.getI2CAddr());
					newBspSolution.setI2CReg(data.getI2CReg());
					newBspSolution.setApi(data.getApi());
					newBspSolution.setGroupName(data.getGroupName());
					newBspSolution.addCondition(name, data.getCondition(name));
					middleware.addBspConfig(refBspComponent, newBspSolution);
					LOGGER.info("createCodeInput : " + name + " Template : " + refBspComponent.getFiles().size());
				} else {
					LOGGER.error(String.format("No RefBspComponent found for BSP dependency: " +
							"middleware = '%s', BSP = '%s', IP = '%s', mode = '%s'",
							middleware.getName(), name, ip, mode));
				}
			}
			modelModified = true;
		} else {
			LOGGER.error(String.format("No RefBspComponent found: middleware = '%s'", middleware.getName()));
		}
	}
	
	private void clearAllData() {
		bspDepMap.clear();
		assignedSolutionsByBsp.clear();
		assignedSolutionsByResource.clear();
		i2cAddressMap.clear();
		registeredBspSolutions.clear();
		removeObservers();
	}
	
	/**
	 * Builds the BSP dependency map if changes have been detected.
	 * This map contains all resources to be reserved for each middleware.
	 */
	private void builBspDepMap() {
		// The whole map is rebuilt only when a change was flagged, so every mutator must set
		// modelModified or callers keep getting stale dependencies.
		if (modelModified) {
			bspDepMap.clear();
			assignedSolutionsByBsp.clear();
			assignedSolutionsByResource.clear();
			// With no MCU the maps stay empty but modelModified is still cleared, so nothing is
			// rebuilt until another change is flagged.
			if (mcu != null) {
				for (Middleware middleware : mcu.getMiddlewares()) {
					if (middleware.isUsed()) {
						buildAssignedSolutionsMap(middleware);
					}
				}
				
				// Runs as a second pass on purpose: every used middleware must have its assigned
				// solutions registered first, because resource items read
				// assignedSolutionsByResource to decide shared or reserved state across
				// middlewares.
				for (Middleware middleware : mcu.getMiddlewares()) {
					if (middleware.isUsed()) {
						resetMiddlewareBspDependencies(middleware);
					}
				}
			}
			LOGGER.debug("assignedSolutionsByBsp: " + assignedSolutionsByBsp.size());
			LOGGER.debug("assignedSolutionsByResource: " + assignedSolutionsByResource.size());
			modelModified = false;
		}
	}
	
	/**
	 * Registers all solutions assigned to resources.
	 * 
	 * For the given middleware, remove all registered solutions and add only the solutions
	 * from the current BSP configuration.
	 * 
	 * @param middleware the middleware currently configured for which BSP configuration has been changed.
	 */
	private void buildAssignedSolutionsMap(Middleware middleware) {
		List<String> solutionsToRemove = new ArrayList<String>();
		for (Entry< String, AssignedSolution> entry : assignedSolutionsByBsp.entrySet()) {
			if (middleware.equals(entry.getValue().getMiddleware())) {
				// Keys are collected and removed after the loop, because removing from
				// assignedSolutionsByBsp while iterating its entry set would throw
				// ConcurrentModificationException.
				solutionsToRemove.add(entry.getKey());
				// Drops the whole list for that resource, including entries of other middlewares
				// sharing it; those come back only if their own middleware is processed later in
				// the same rebuild.
				assignedSolutionsByResource.remove(entry.getValue().getSelection());
			}
		}
		for (String item : solutionsToRemove) {
			LOGGER.debug("Remove solution " + item);
			assignedSolutionsByBsp.remove(item);
		}
		
		//add solutions for this middleware to the list
		String mwName = middleware.getName();
		for (BspDependency bspDep : middleware.getBspConfig().values()) {
			String solution = bspDep.getSolution();
			// Null, empty and the literal "Undefined" all mean no resource is assigned, so such
			// dependencies reserve nothing.
			if (solution != null && !solution.isEmpty() && !solution.equals("Undefined")) {
				LOGGER.debug("Add solution: " + mwName + ":" + bspDep.getBspName() + ":" + solution);
				AssignedSolution newSolution = new AssignedSolution(middleware, bspDep, solution, bspDep.getI2CAddr());
				// The key is "middleware:bsp", so two BSPs with the same name in different
				// middlewares do not overwrite each other.
				assignedSolutionsByBsp.put(mwName + ":" + bspDep.getBspName(), newSolution);
				List<AssignedSolution> assignedSolutions;
				if (! assignedSolutionsByResource.containsKey(solution)) {
					assignedSolutions = new ArrayList<AssignedSolution>();
					assignedSolutionsByResource.put(solution, assignedSolutions);
				} else {
					assignedSolutions = assignedSolutionsByResource.get(solution);
				}
				assignedSolutions.add(newSolution);
			}
		}
	}
	
	/**
	 * Gets a list of possible BSP dependencies for the given middleware.
	 * 
	 * @param middleware a middleware
	 * @param parser a logical parser used to test conditional dependencies
	 * @return the read-only BSP dependencies whose condition is met
	 */
	private List<ReadOnlyBspDependency> getMiddlewareBspDependencies(Middleware middleware, LogicalParser parser) {
		List<ReadOnlyBspDependency> bspDeps = new ArrayList<ReadOnlyBspDependency>();
		
		Map<String, BspDependency> iocConfigs = new HashMap<String, BspDependency>();
		// Works on a copy because findKnownSolutionForBspDependency removes matched entries; each
		// stored config can then back at most one dependency and the middleware's own map is left
		// untouched.
		iocConfigs.putAll(middleware.getBspConfig());
		
		for (BspDependency bspDep : getBspDependenciesOfSelectedModes(middleware)) {
			String bspName = bspDep.getBspName();
			// An empty condition means the dependency always applies; otherwise the middleware
			// parser decides.
			if (bspDep.getCondition(bspName).isEmpty() || parser.checkCondition(bspDep.getCondition(bspName))) {
				addReadOnlyBspDependency(middleware, bspDep, iocConfigs, bspDeps);
			}
		}
		
		return bspDeps;
	}
	
	/**
	 * Adds a read-only BSP dependency to the list returned to the UI.
	 * 
	 * If possibles solutions are found for the IP and mode needed by the BSP dependency,
	 * separate objects are created for each solution, and then added to the list.
	 * 
	 * @param middleware the middleware currently selected.
	 * @param bspDep the BSP dependency
	 * @param iocConfigs registered solutions for the middleware
	 * @param roBspDeps the current list of read-only BSP dependencies, where
	 * new items need to be added to.
	 */
	private void addReadOnlyBspDependency(Middleware middleware, BspDependency bspDep,
	Map<String, BspDependency> iocConfigs, List<ReadOnlyBspDependency> roBspDeps) {
		Map<String, List<Resource>> allSolutions = findSolutionsForBspDependency(middleware, bspDep);
		// Looked up once per dependency, so every solution type created below shares the same
		// known solution.
		BspDependency knownSolution = findKnownSolutionForBspDependency(bspDep, iocConfigs);
		List<String> modeList = new ArrayList<String>(allSolutions.keySet());
		// Solution types are sorted so the UI receives one read-only entry per type in a stable
		// order despite the HashMap.
		Collections.sort(modeList);
		for (String ipType : modeList) {
			List<Resource> modeSolutions = allSolutions.get(ipType);
			// Sorts the list stored in the map in place.
			Collections.sort(modeSolutions, new ResourceComparator());
			roBspDeps.add(new ReadOnlyBspDependency(bspDep, ipType, modeSolutions, knownSolution));
		}
	}
	
	/**
	 * Gets the BSP dependencies potentially declared for each
	 * current-selected mode of the middleware.
	 * 
	 * @param middleware the middleware
	 * @return a list of BSP dependencies for the given middleware.
	 */
	private List<BspDependency> getBspDependenciesOfSelectedModes(Middleware middleware) {
		List<BspDependency> bspDeps = new ArrayList<BspDependency>();
		
		List<String> selectedModes = middleware.getSelectedModeName();
		Map<String, List<BspDependency>> bspDepsByMode = middleware.getBspDependencyByMode();
		List<RefBspComponent> refBsps = middleware.getListOfRefBspComponents();
		
		for(Entry<String, List<BspDependency>> entry : bspDepsByMode.entrySet()) {
			if (selectedModes.contains(entry.getKey())) {
				List<BspDependency> modeBspDeps = entry.getValue();
				if (modeBspDeps != null) {
					bspDeps.addAll(filterOutAnavailableBspComponents(middleware, modeBspDeps, refBsps));
				}
			}
		}
		
		return bspDeps;
	}
	
	/**
	 * Checks if the given component name is provided by one of the FW packages.
	 * 
	 * @param middleware middleware
	 * @param component component name
	 * @param refBsps list of packages providing the implementations for the BSP.
	 * @return {@code true} if the component name correspond to at least one reference code.
	 */
	private boolean componentIsAvailable(Middleware middleware, String component, List<RefBspComponent> refBsps) {
		for (RefBspComponent refBsp : refBsps) {
			for (MwFile file : refBsp.getFiles()) {
				// A file with an empty condition always counts; a component is available only if
				// some file that passes its condition names it.
				if ((file.getCondition().isEmpty() || middleware.parser.checkCondition(file.getCondition())) &&
					component.equals(file.getComponentName())) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Filters out the BSP dependencies which are not implemented in the given packages.
	 * 
	 * Each BSP dependency is examined for use of a software component. A BSP dependency
	 * using a component is kept only if its API is the component driver API and the
	 * component is present in the given list of packages.
	 * 
	 * @param middleware the middleware
	 * @param bspDeps the BSP dependencies to filter
	 * @param refBsps list of packages providing the implementations for the BSP.
	 * @return the BSP dependencies that are kept
	 */
	private List<BspDependency> filterOutAnavailableBspComponents(Middleware middleware,
		List<BspDependency> bspDeps, List<RefBspComponent> refBsps) {
		List<BspDependency> filteredBspDeps = new ArrayList<>();
		
		for (BspDependency bspDep : bspDeps) {
			String component = bspDep.getComponent();
			if (component == null || component.isEmpty()) {
				//no component, keep the BSP dependency
				filteredBspDeps.add(bspDep);
			} else {
				String api = bspDep.getApi();
				// A dependency that names a component is kept only with the component driver API;
				// any other API is dropped with a warning even if the component exists.
				if (api != null && api.equals("BSP_COMPONENT_DRIVER") && componentIsAvailable(middleware, component, refBsps)) {
					filteredBspDeps.add(bspDep);
				} else {
					//warn, the component cannot be used
					LOGGER.warn(String.format("BSP dependency skipped because of component: name='%s', api='%s'", component, api));
				}
			}
		}
		return filteredBspDeps;
	}
	
	/**
	 * Finds potential solutions for the BSP dependency.
	 * 
	 * This function first reads the API declared for the BSP dependency.
	 * The possible solutions are found differently depending on the API.
	 * <ul>
	 * <li>For API=="BSP_COMPONENT_DRIVER": no search is performed, only the software
	 * component is declared as used;</li>
	 * <li>for the driver APIs on top of an IP: a search for a possible IP has to be performed,
	 * and IP-specific functions are called for this search.</li>
	 * </ul>
	 * 
	 * @param middleware the MCU middleware.
	 * @param bspDep a BSP dependency coming from the given middleware.
	 * @return the map of possible solutions for the BSP dependency. If no such solutions could be found,
	 * an empty map is returned.
	 */
	private Map<String, List<Resource>> findSolutionsForBspDependency(Middleware middleware, BspDependency bspDep) {
		Map<String, List<Resource>> solutions = new HashMap<String, List<Resource>>();
		
		// Switching on a null API throws NullPointerException, so every dependency reaching here
		// must carry an API; unlisted APIs yield an empty map.
		switch (bspDep.getApi()) {
		case "BSP_COMPONENT_DRIVER" : {
			String component = bspDep.getComponent();
			addResourceToSolutionMap(component, createResourceItem(middleware, bspDep, component), solutions);
			break;
		}
		case "HAL_EXTI_DRIVER":
		case "BSP_COMMON_DRIVER":
		case "UnknownBspDriver" :
		case "Unknown" : 
		case "BSP_BUS_DRIVER" : {
			//we have a driver on top of an IP, look for IP instances
			switch (bspDep.getBspIpName()) {
			case "GPIO" :
				findSolutionsForGpio(middleware, bspDep, solutions);
				break;
			case "ADC":
				findSolutionsForAdc(middleware, bspDep, solutions);
				break;
			default :
				findsolutionsForIp(middleware, bspDep, solutions);
			}
			break;
		}
		default:
			break;
		}
		return solutions;
	}
	
	/**
	 * Finds all possible potential solutions for a GPIO BSP dependency.
	 * 
	 * Every mapped pin used as GPIO or EXTI whose current mode contains the
	 * mode of the BSP dependency is added as a solution.
	 * 
	 * @param middleware the middleware
	 * @param bspDep a BSP dependency using GPIO
	 * @param solutions a map of lists of solutions indexed by solution type
	 */
	private void findSolutionsForGpio(Middleware middleware, BspDependency bspDep,
		Map<String, List<Resource>> solutions) {
	
		String bspIpModeName = bspDep.getBspIpModeName();
		// Example: mode "EXTI" gives solution type "GPIO:EXTI". The type is created even with no
		// matching pin so the UI still shows an empty choice.
		String solutionType = "GPIO:" + bspIpModeName;
		if (! solutions.containsKey(solutionType)) {
			solutions.put(solutionType, new ArrayList<>());
		}
		for (Pin pin : mcu.getMappedPins()) {
			if (pin.isMappedWithGPIO() || pin.isMappedWithEXTI()) {
				String modeName = pin.GetCurrentSignalIOMode();
				// Substring match, not equality, so any pin whose mode text contains the requested
				// mode qualifies.
				if (modeName.contains(bspIpModeName)) {
					addResourceToSolutionMap(solutionType, createResourceItem(middleware, bspDep, pin.getName(), pin.getPinLabel()), solutions);
				}
			}
		}
	}
	
	/**
	 * Looks for possible solutions for an ADC BSP dependency.
	 * 
	 * Fills the given map with ADC solutions.
	 * The map is filled with an entry for each matching MCU ADC IP name and mode.
	 * <br/><br/>
	 * Modes whose name starts with "IN" share a single solution type.
	 * <br/><br/>
	 * If the ADC IP/mode is configured in the correct context by the selected
	 * middleware, the returned map is initialized with this already selected
	 * ressource.
	 * 
	 * @param middleware the middleware
	 * @param bspDep a BSP dependency using an ADC
	 * @param solutions potential solutions in the form of a map from
	 * {@code &lt;ADC IP name&gt;:&lt;ADC IP mode&gt;} to {@code ResourceItem}.
	 */
	private void findSolutionsForAdc(Middleware middleware, BspDependency bspDep,
		Map<String, List<Resource>> solutions) {
		
		ContextAllowed mwContextAllowed = middleware.getContextAllowed();
		// The mode name is compiled as a regular expression and must match the whole mode name;
		// regex metacharacters in it are not literal.
		Pattern modePattern = Pattern.compile(bspDep.getBspIpModeName());
		for (IP ip : mcu.getListOfIP()) {
			// The IP name is matched as a plain substring here, unlike findsolutionsForIp where it
			// is a full regex match.
			if (ip.isADC() && ip.getName().contains(bspDep.getBspIpName())) {
				//match current ADC with the required name
				for (Mode mode : ip.getAvailableModes()) {
					String modeName = mode.getName();
					if (modePattern.matcher(modeName).matches()) {
						// All "IN..." channel modes fold into one type, e.g. ADC1 with modes IN1
						// and IN5 both give "ADC1:IN", while the resource name keeps the exact
						// mode, as "ADC1:IN5".
						String solutionType = ip.getName() + ":" + (modeName.startsWith(ADC_INPUT_CHANNEL_PREFIX) ? ADC_INPUT_CHANNEL_PREFIX : modeName);
						if (!solutions.containsKey(solutionType)) {
							solutions.put(solutionType, new ArrayList<>());
						}
						// A type is listed for every matching mode, but only IPs used in the
						// middleware's context with the mode set become selectable resources.
						if (mwContextAllowed.sameContext(ip) && ip.isUsed() && mode.isSet()) {
							addResourceToSolutionMap(solutionType, 
								createResourceItem(middleware, bspDep, ip.getInstanceName() + ":" + modeName), solutions);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Looks for possible solutions for a simple IP.
	 * 
	 * Fills the given map with IP solutions.
	 * The map is filled with an entry for each matching MCU IP name and mode.
	 * <br/><br/>
	 * If the IP/mode is configured in the correct context by the selected
	 * middleware, the returned map is initialized with this already selected
	 * ressource.
	 * 
	 * @param middleware selected middleware
	 * @param bspDep BSP dependency
	 * @param solutions potential solutions in the form of a map from
	 * {@code &lt;IP name&gt;:&lt;IP mode&gt;} to {@code ResourceItem}.
	 */	
	private void findsolutionsForIp(Middleware middleware, BspDependency bspDep,
		Map<String, List<Resource>> solutions) {
		
		Pattern ipPattern = Pattern.compile(bspDep.getBspIpName());
		Pattern modePattern = Pattern.compile(bspDep.getBspIpModeName());
		ContextAllowed mwContextAllowed = middleware.getContextAllowed();
		for (IP ip : mcu.getListOfIP()) {
			String ipName = ip.getName();
			if (ipPattern.matcher(ipName).matches()) {
				for (Mode mode : ip.getAvailableModes()) {
					String modeName = mode.getName();
					if (modePattern.matcher(modeName).matches()) {
						String solutionType = ipName + ":" + modeName;
						if (!solutions.containsKey(solutionType)) {
							solutions.put(solutionType, new ArrayList<>());
						}
						if (mwContextAllowed.sameContext(ip) && ip.isUsed() && mode.isSet()) {
							addResourceToSolutionMap(solutionType,
								createResourceItem(middleware, bspDep, ip.getInstanceName()), solutions);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Adds a resource to the solutions for the given IP and mode.
	 * 
	 * @param solutionType resource type, in the form of &lt;ip_name&gt;:&lt;ip_mode&gt;
	 * @param solution solution to be added in the solution map
	 * @param solutions a map of all the possible solutions for a given BSP dependency.
	 */
	private void addResourceToSolutionMap(String solutionType, Resource solution, Map<String, List<Resource>> solutions) {
		List<Resource> ipModeSolutions;
		if (solutions.containsKey(solutionType)) {
			ipModeSolutions = solutions.get(solutionType);
		} else {
			ipModeSolutions = new ArrayList<Resource>();
			solutions.put(solutionType, ipModeSolutions);
		}
		ipModeSolutions.add(solution);
	}
	
	/**
	 * Create an item representing the resource.
	 * 
	 * An item of type available or an item of type shared are created
	 * according to the BSP source definition.
	 * 
	 * @param middleware middleware
	 * @param bspDep BSP dependency
	 * @param name resource (solution) name
	 * @param comment associated comment, {@code null} if none
	 * @return the resource item
	 */
	private ResourceItem createResourceItem(Middleware middleware, BspDependency bspDep, String name, String comment) {
		ResourceItem item;
		// Sharing needs both the dependency to allow it and another sharing-capable dependency
		// already holding the resource.
		if (bspDep.canShareResource() && resourceMustBeShared(bspDep, name)) {
			item = createSharedResourceItem(middleware, name);
		} else {
			item = createReservedResourceItem(middleware, bspDep, name);
		}
		LOGGER.debug("Create ressource " + name);
		item.setComment(comment);
		return item;
	}
	
	/**
	 * Checks if a resource needs to be shared.
	 * 
	 * @param bspDep BSP dependency
	 * @param name resource (solution) name
	 * @return {@code true} if the resource must be shared, {@code false} otherwise.
	 */
	private boolean resourceMustBeShared(BspDependency bspDep, String name) {
		boolean mustBeShared = false;
		if (assignedSolutionsByResource.containsKey(name)) {
			for (AssignedSolution solution : assignedSolutionsByResource.get(name)) {
				BspDependency currentBspDep = solution.getBspDep();
				// Compared by identity, so only a different dependency object holding the resource
				// forces sharing.
				if (currentBspDep != bspDep && currentBspDep.canShareResource()) {
					mustBeShared = true;
					break;
				}
			}
		}
		return mustBeShared;
	}
	
	/**
	 * Creates a shared resource item.
	 * 
	 * @return the shared resource
	 */
	private ResourceItem createSharedResourceItem(Middleware middleware, String name) {
		List<String> users = new ArrayList<String>();
		if (assignedSolutionsByResource.containsKey(name)) {
			String currentMwName = middleware.getName();
			for (AssignedSolution solution : assignedSolutionsByResource.get(name)) {
				String mwName = solution.getMiddleware().getName();
				if (mwName.equals(currentMwName)) {
					users.add(solution.getBspDep().getBspName());
				} else {
					// Users from another middleware are prefixed with its name, so e.g. BSP "LED"
					// in "MW2" appears as "MW2:LED".
					users.add(mwName + ":" + solution.getBspDep().getBspName());
				}
			}
		}
		return new ResourceItem(name, users);
	}
	
	/**
	 * Creates an item representing a reserved or used resource.
	 * The reserved/used property can be due to a differing BSP dependency,
	 * to a differing middleware, or true if the current BSP dependency
	 * has used the resource.
	 * 
	 * @param middleware the middleware which is in charge of creating the item
	 * @param bspDep the BSP dependency from the given middleware which needs the resource.
	 * @param name name of the resource
	 * @return the unavailable resource
	 */
	private ResourceItem createReservedResourceItem(Middleware middleware, BspDependency bspDep, String name) {
		ResourceItem item;
		if (assignedSolutionsByResource.containsKey(name)) {
			// Only the first assigned solution decides ownership; later holders of the same
			// resource are not considered.
			AssignedSolution solution = assignedSolutionsByResource.get(name).get(0);
			Middleware owner = solution.getMiddleware();
			if (! owner.equals(middleware)) {
				item = new ResourceItem(name, owner.getName());
			} else {
				BspDependency bspOwner = solution.getBspDep();
				if (! bspOwner.equals(bspDep)) {
					item = new ResourceItem(name, bspOwner.getBspName());
				} else {
					item = new ResourceItem(name);
				}
			}
		} else {
			item = new ResourceItem(name);
		}		
		return item;
	}
	
	/**
	 * Creates an item representing the resource, without comment.
	 * 
	 * @param middleware the middleware which is in charge of creating the item
	 * @param bspDep BSP dependency
	 * @param name A resource name.
	 * @return the resource item
	 */
	private ResourceItem createResourceItem(Middleware middleware, BspDependency bspDep, String name) {
		return createResourceItem(middleware, bspDep, name, null);
	}
	
	/**
	 * Looks for a previous solution for the given BSP dependency.
	 * Returns the first solution compatible with the BSP dependency.
	 * 
	 * @param bspDep a BSP dependency from the current middleware
	 * @param iocConfigs previous configurations for the middleware
	 */
	private BspDependency findKnownSolutionForBspDependency(BspDependency bspDep, Map<String, BspDependency> iocConfigs) {
		BspDependency matchingIocConfig = null;
		
		for(Entry<String, BspDependency> entry : iocConfigs.entrySet()) {
			BspDependency currentConfig = entry.getValue();
			if (currentConfig.equals(bspDep)) {
				matchingIocConfig = currentConfig;
				// Removing from the map during iteration is allowed only because the loop breaks
				// straight after.
				iocConfigs.remove(entry.getKey());
				LOGGER.debug("Known solution for " + bspDep.getBspName() + ": " + currentConfig.getBspInstanceName());
				break;
			}
		}
		return matchingIocConfig;
	}
	
	private String getI2cId(Middleware middleware, String bspName) {
		return middleware.getName() + ":" + bspName;
	}
	
	private ReadOnlyBspDependency findBspDependencyInMiddleware(Middleware middleware, String bspName) {
		Map<String, List<ReadOnlyBspDependency>> bspMap = getDependencies(middleware);
		ReadOnlyBspDependency bspDepFound = null;
		// Only the given middleware's list is searched: another middleware may use the same name.
		List<ReadOnlyBspDependency> bspDepList = bspMap.get(middleware.getName());
		if (bspDepList != null) {
			for (ReadOnlyBspDependency roBspDep : bspDepList) {
				// The first dependency with the name is taken.
				if (roBspDep.getBspName().equals(bspName)) {
					bspDepFound = roBspDep;
					break;
				}
			}
		}
		return bspDepFound;
	}
	
	private Resource findSolutionInBspDependency(ReadOnlyBspDependency bspDep, String solutionName) {
		Resource solutionFound = null;
		for (Resource possibleSolution : bspDep.getSolutions()) {
			if (possibleSolution.getName().equals(solutionName)) {
				// A resource held by another user and not shared is refused, and the search stops
				// at the first name match either way.
				if (possibleSolution.isUsed() && ! possibleSolution.isShared()) {
					// solution is not available
				} else {
					solutionFound = possibleSolution;
				}
				break;
			}
		}
		return solutionFound;
	}
	
	private void removeSolutionInternally(Middleware middleware, ReadOnlyBspDependency bsp) {
		// Returns null when nothing was registered for this middleware, which would throw on the
		// loop below.
		List<BspDependency> existingSolutions = registeredBspSolutions.get(middleware);
		String bspName = bsp.getBspName();
		for (BspDependency bspDep : existingSolutions) {
			if (bspDep.getBspName().equals(bspName)) {
				// Removing inside the for-each is allowed only because of the immediate break;
				// only the first matching name is removed.
				existingSolutions.remove(bspDep);
				LOGGER.debug("Solution removed for " + bspName);
				break;
			}
		}
		
		// The address is released under the previously chosen instance, so this must run before
		// the new solution is recorded.
		if (bsp.getBspIpName().contains("I2C")) {
			String solution = bsp.getUserSolution();
			if (i2cAddressMap.containsKey(solution) && ! bsp.getI2CAddr().isEmpty()) {
				// Integer.valueOf throws NumberFormatException if the stored address is not
				// decimal text.
				Integer i2cAddr = Integer.valueOf(bsp.getI2CAddr());
				i2cAddressMap.get(solution).remove(i2cAddr);
			}
		}
		LOGGER.info("removeCodeInput : " + bsp.getBspName() + " IPName : " + bsp.getBspIpName()
			+ " IPMode : " + bsp.getBspIpModeName());
		middleware.removeBspConfig(bspName, bsp.getBspIpModeName(), bsp.getBspIpName());
		
		modelModified = true;
	}
	
	private void notifyObserversMcuAndSystem(Middleware middleware, String bspName) {
		notifyObserver(BspModelNotification.UPDATE_RESOURCES, middleware.getName() + "#" + bspName);

		MxSystem.MxFirePropertyChange("EventMcuSetBSP", middleware.getName(), "new");
	}

	/**
	 * Updates the observers that the MCU BSP has changed.
	 * 
	 * @param pinoutOnly {@code true} if the pinout has changed only, {@code false} if
	 * the MCU peripheral configuration has changed.
	 */
	public void mcuConfigHasChanged(boolean pinoutOnly) {
		// Flags a rebuild before notifying, so observers that call getDependencies see fresh data.
		modelModified = true;

		if (pinoutOnly) {
			notifyObserver(BspModelNotification.UPDATE_RESOURCES, MCU_CHANGE);
		} else {
			notifyObserver(BspModelNotification.UPDATE_DEPENDENCIES, MCU_CHANGE);
		}
	}

	/**
	 * Calculates the BSP dependencies for the given middleware.
	 * 
	 * The computed dependencies are based on configuration changes,
	 * and on the hardware resources already used or reserved by other resources.
	 * 
	 * The result is stored internally, and can be fetched through 
	 * {@link #getDependencies(Middleware)}.
	 * 
	 * @param middleware the middleware
	 */
	public void resetMiddlewareBspDependencies(Middleware middleware) {
		List<ReadOnlyBspDependency> mwBspDeps = getMiddlewareBspDependencies(middleware, middleware.parser);
		bspDepMap.put(middleware.getName(), mwBspDeps);
	}

	@Override
	public Map<String, List<ReadOnlyBspDependency>> getDependencies(Middleware middleware) {
		builBspDepMap();
		
		List<BspDependency> currentBspSolutions = getRegisteredBspSolutions(middleware);
		// The registered list is replaced from the middleware's current config on every call,
		// discarding any entries added since.
		currentBspSolutions.clear();
		currentBspSolutions.addAll(middleware.getBspConfig().values());
		
		// Returns the whole map for all middlewares, keyed by middleware name, not only the given
		// middleware's entries.
		return bspDepMap;
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		String eventName = event.getPropertyName();
		if (eventName.equals("EventMxSystemCloseProject")) {
			clearAllData();
			// Set again after clearing so the next request rebuilds from the newly loaded project.
			modelModified = true;
		}
	}

	@Override
	public boolean applySolution(Middleware middleware, String bspName, String solutionName, Integer i2cAddress) {
		boolean applied = false;
		ReadOnlyBspDependency bspSolutionFound = findBspDependencyInMiddleware(middleware, bspName);
		Resource resourceSolutionFound = null;
		if (bspSolutionFound != null) {
			resourceSolutionFound = findSolutionInBspDependency(bspSolutionFound, solutionName);
		}
		if (resourceSolutionFound != null) {
			applySolution(middleware, bspSolutionFound, resourceSolutionFound, i2cAddress);
			applied = true;
		}
		return applied;
	}
	
	@Override
	public void applySolution(Middleware middleware, ReadOnlyBspDependency bsp, Resource resourceSolution, Integer i2cAddress) {
		List<BspDependency> existingSolutions = getRegisteredBspSolutions(middleware);
		
		// Removal comes first so the old I2C address and config are freed before the new solution
		// is registered.
		removeSolutionInternally(middleware, bsp);
		
		BspDependency newSolution = bsp.duplicate();
		// A null i2cAddress throws NullPointerException here, so callers must always pass an
		// address.
		newSolution.setI2CAddr(i2cAddress.toString());
		String solutionName = resourceSolution.getName();
		newSolution.setSolution(solutionName);
		existingSolutions.add(newSolution);
		
		// Only solutions whose name contains "I2C" reserve an address, stored per instance as
		// "middleware:bsp".
		if (solutionName.contains("I2C")) {
			//add I2C address to reserved addresses
			Map<Integer, String> i2cInstanceAddressMap = null;
			if (i2cAddressMap.containsKey(solutionName)) {
				i2cInstanceAddressMap = i2cAddressMap.get(solutionName);
			} else {
				i2cInstanceAddressMap = new HashMap<Integer, String>();
				i2cAddressMap.put(solutionName, i2cInstanceAddressMap);
			}
			i2cInstanceAddressMap.put(i2cAddress, getI2cId(middleware, bsp.getBspName()));
		}
		addBspConfig(middleware, newSolution);
		
		notifyObserversMcuAndSystem(middleware, bsp.getBspName());
	}
	
	@Override
	public void removeSolution(Middleware middleware, ReadOnlyBspDependency bsp) {
		removeSolutionInternally(middleware, bsp);
		
		notifyObserversMcuAndSystem(middleware, bsp.getBspName());
	}
	
	@Override
	public void restoreDefaults(Middleware middleware) {
		middleware.resetBspDependency();
		modelModified = true;
		notifyObserver(BspModelNotification.UPDATE_DEPENDENCIES, "reset");
		MxSystem.MxFirePropertyChange("EventMcuSetBSP", middleware.getName(), "new");
	}
	@Override
	public boolean testI2CAddress(Middleware middleware, String i2cInstance, String bspName, Integer address) {
		boolean isFree = true;
		String currentOwner = null;
		// An address is free if unused on that instance or already owned by the same middleware
		// and BSP.
		if (i2cAddressMap.containsKey(i2cInstance)) {
			if (i2cAddressMap.get(i2cInstance).containsKey(address)) {
				currentOwner = i2cAddressMap.get(i2cInstance).get(address);
			}
		}
		if (currentOwner != null) {
			String id = getI2cId(middleware, bspName);
			isFree = currentOwner.equals(id);
			if (! isFree) {
				LOGGER.error("I2C address " + address + " already used by " + currentOwner);
			}
		}
		return isFree;
	}
	
	@Override
	public ReadOnlyBspDependency getBspSolutions(Middleware middleware, String bspName, String bspSolutionType) {
		Map<String, List<ReadOnlyBspDependency>> bspDeps = getDependencies(middleware);
		String mwName = middleware.getName();
		if (bspDeps.containsKey(mwName)) {
			for (ReadOnlyBspDependency roBsp : bspDeps.get(mwName)) {
				// Matches the solution type against the entry's toString text, so that text must
				// stay in step with the solution type names.
				if (roBsp.getBspName().equals(bspName) && bspSolutionType.equals(roBsp.toString())) {
					return roBsp;
				}
			}
		}
		return null;
	}
	
}

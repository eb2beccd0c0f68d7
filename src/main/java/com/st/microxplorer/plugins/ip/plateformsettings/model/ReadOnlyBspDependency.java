package com.st.microxplorer.plugins.ip.plateformsettings.model;

import com.st.microxplorer.mcu.BspDependency;

import java.util.ArrayList;
import java.util.List;

/**
 * Read-only view of one BSP dependency for one solution type: one entry of the "IPs or
 * Components" combo box of a row.
 */
public class ReadOnlyBspDependency {

	private final BspDependency bspDep;

	/** "&lt;IP name&gt;:&lt;mode&gt;" or the component name. */
	private final String solutionType;

	/** The resources of this type found on the MCU. */
	private final List<Resource> solutions;

	/** The middleware's saved configuration for this dependency, null when none. */
	private final BspDependency knownSolution;

	public ReadOnlyBspDependency(BspDependency bspDep, String solutionType, List<Resource> solutions,
		BspDependency knownSolution) {
		this.bspDep = bspDep;
		this.solutionType = solutionType;
		// The solution list is kept as given, not copied, so later changes made by the caller show
		// here.
		this.solutions = solutions;
		this.knownSolution = knownSolution;
	}

	/**
	 * The placeholder of a row offering several solution types: its type is the BSP name, and it
	 * has no solution.
	 */
	public ReadOnlyBspDependency(String bspName) {
		// The other fields are "", and there are no solutions, so hasStSolution and
		// hasUserSolution are always false. toString gives the BSP name, as in the "[SENSOR,
		// I2C:I2C, ...]" combo.
		this(new BspDependency(bspName, "", "", ""), bspName, new ArrayList<Resource>(), null);
	}

	/**
	 * @return "&lt;solution type&gt;:&lt;BSP name&gt;"
	 */
	public String getId() {
		// For example, "I2C:I2C:SENSOR" for type "I2C:I2C" and BSP "SENSOR". The type may hold a
		// colon itself, so the id cannot be split back at the first colon.
		return solutionType + ":" + getBspName();
	}

	public String getBspName() {
		return bspDep.getBspName();
	}

	public String getBspComment() {
		return bspDep.getBspComment();
	}

	public String getApi() {
		return bspDep.getApi();
	}

	public String getGroupName() {
		return bspDep.getGroupName();
	}

	public String getBspIpName() {
		return bspDep.getBspIpName();
	}

	public String getBspIpModeName() {
		return bspDep.getBspIpModeName();
	}

	public List<Resource> getSolutions() {
		return solutions;
	}

	/**
	 * @return The board's default solution of the dependency, "" when none.
	 */
	public String getStSolution() {
		return bspDep.getSolution();
	}

	public boolean hasStSolution() {
		// This is true only when the board's solution is among the resources found for this type,
		// so a default missing from the MCU counts as none.
		return isSolution(getStSolution());
	}

	/**
	 * @return The solution of the saved configuration, "" when none.
	 */
	public String getUserSolution() {
		return knownSolution == null ? "" : knownSolution.getSolution();
	}

	public boolean hasUserSolution() {
		return isSolution(getUserSolution());
	}

	/**
	 * @return The I2C address of the saved configuration, else the dependency's own; "" when none.
	 */
	public String getI2CAddr() {
		// A saved configuration wins even when its address is "": the dependency's own address is
		// then not used.
		return knownSolution == null ? bspDep.getI2CAddr() : knownSolution.getI2CAddr();
	}

	/**
	 * @return A new dependency copied from this one, to be given a solution.
	 */
	public BspDependency duplicate() {
		return new BspDependency(bspDep);
	}

	private boolean isSolution(String name) {
		for (Resource solution : solutions) {
			// The match is exact and case-sensitive on the name alone. The comment is not part of
			// it, so "PA5" matches but "PA5 (LED_RED)" does not.
			if (solution.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		// This is the label of the solution-type combo entry and the key the tests read, so it
		// must stay the bare solution type.
		return solutionType;
	}
}

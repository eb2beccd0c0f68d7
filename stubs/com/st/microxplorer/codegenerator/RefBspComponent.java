/*
 * Stand-in for the host application's class: the reference code component of a BSP.
 */
package com.st.microxplorer.codegenerator;

import java.util.List;

public class RefBspComponent {

	private final String name;
	private final String bspIpName;
	private final String bspModeName;
	private final List<MwFile> files;

	public RefBspComponent(String name, String bspIpName, String bspModeName, List<MwFile> files) {
		this.name = name;
		this.bspIpName = bspIpName;
		this.bspModeName = bspModeName;
		this.files = files;
	}

	public String getName() {
		return name;
	}

	public String getbspIpName() {
		return bspIpName;
	}

	public String getbspModeName() {
		return bspModeName;
	}

	public List<MwFile> getFiles() {
		return files;
	}
}

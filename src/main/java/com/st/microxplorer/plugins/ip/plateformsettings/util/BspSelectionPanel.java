package com.st.microxplorer.plugins.ip.plateformsettings.util;

import javax.swing.JPanel;

/**
 * Panel for the BSP selection.
 */
public class BspSelectionPanel extends JPanel {
	/**
	 * A fixed serial version, as JPanel is Serializable.
	 */
	private static final long serialVersionUID = 1L;
}

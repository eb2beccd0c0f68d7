package com.st.microxplorer.plugins.ip.plateformsettings.util;

import javax.swing.JPanel;

/**
 * A panel without layout manager: the items put on it keep the place they are given.
 */
public class JCanvas extends JPanel {
	private static final long serialVersionUID = 1L;

	public JCanvas() {
		// With a null layout each child needs setBounds; otherwise it keeps a zero size and is
		// never seen.
		super(null);
	}
}

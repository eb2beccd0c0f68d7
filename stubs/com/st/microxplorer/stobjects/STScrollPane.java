/*
 * Stand-in for the host application's class: the host's scroll pane.
 */
package com.st.microxplorer.stobjects;

import java.awt.Component;

import javax.swing.JScrollPane;

public class STScrollPane extends JScrollPane {
	private static final long serialVersionUID = 1L;

	public STScrollPane(Component view, int vsbPolicy, int hsbPolicy) {
		super(view, vsbPolicy, hsbPolicy);
	}
}

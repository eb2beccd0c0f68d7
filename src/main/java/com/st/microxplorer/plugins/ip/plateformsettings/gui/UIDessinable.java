/*
 * Places a JCanvas in the centre of a BorderLayout panel and attaches a mouse listener that lets
 * drawn items be moved with the mouse. As an Observer it hands itself out as its view and ignores
 * model notifications.
 */
package com.st.microxplorer.plugins.ip.plateformsettings.gui;

import com.st.microxplorer.plugins.ip.plateformsettings.controller.AbstractController;
import com.st.microxplorer.plugins.ip.plateformsettings.model.BspModelNotification;
import com.st.microxplorer.plugins.ip.plateformsettings.model.Observer;
import com.st.microxplorer.plugins.ip.plateformsettings.util.BspSelectionPanel;
import com.st.microxplorer.plugins.ip.plateformsettings.util.JCanvas;
import com.st.microxplorer.plugins.ip.plateformsettings.util.MoveDrawableMouseListenner;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JPanel;

public class UIDessinable extends JPanel implements Observer{
	private static final long serialVersionUID = 1L;
	private AbstractController controller;
	private JCanvas center = new JCanvas();
	private BspSelectionPanel bspSelection;
	
	/**
	 * ui for bsp selection
	 */
	public UIDessinable(final Window parent, AbstractController controller) {
		super();
		
		this.controller = controller;
		setLayout(new BorderLayout());
		add(BorderLayout.CENTER,center);
		
		// Deplacement d'une image par souris
		new MoveDrawableMouseListenner(center);				
	}

	/**
	 * Empty body, so model notifications never change or redraw this panel.
	 */
	@Override
	public void update(BspModelNotification id, String param) {
		
	}

	/**
	 * The caller embeds this panel itself as the view.
	 */
	@Override
	public JPanel getView() {
		return this;
	}
}

package com.st.microxplorer.plugins.ip.plateformsettings.util;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Moves the items of a canvas with the mouse: pressing on an item picks it, dragging moves it
 * with the pointer, releasing drops it.
 */
public class MoveDrawableMouseListenner extends MouseAdapter {

	private final JCanvas canvas;

	/** The item being moved, null when none. */
	private Component picked;

	/** The pointer's offset from the picked item's origin. */
	private int offsetX;
	private int offsetY;

	public MoveDrawableMouseListenner(JCanvas canvas) {
		this.canvas = canvas;
		// The listener registers itself on both, so building it is enough. Drags come only through
		// the motion listener.
		canvas.addMouseListener(this);
		canvas.addMouseMotionListener(this);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		Component item = canvas.getComponentAt(e.getPoint());
		// On empty space getComponentAt returns the canvas itself, which is never picked.
		if (item != null && item != canvas) {
			picked = item;
			// The offset stops the item from jumping to the pointer. Pressing at (15,15) on an
			// item at (10,10) gives (5,5); dragging to (65,45) then puts it at (60,40).
			offsetX = e.getX() - item.getX();
			offsetY = e.getY() - item.getY();
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (picked != null) {
			picked.setLocation(e.getX() - offsetX, e.getY() - offsetY);
			canvas.repaint();
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		picked = null;
	}
}

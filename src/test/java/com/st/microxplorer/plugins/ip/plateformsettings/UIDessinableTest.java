/*
 * Checks that pressing on an item of the view's canvas and dragging moves that item while keeping
 * the pointer's offset from its corner.
 */
package com.st.microxplorer.plugins.ip.plateformsettings;

import static org.junit.Assert.assertEquals;

import com.st.microxplorer.plugins.ip.plateformsettings.gui.UIDessinable;
import com.st.microxplorer.plugins.ip.plateformsettings.util.JCanvas;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

import org.junit.Test;

public class UIDessinableTest {

	@Test
	public void pressAndDragOnTheCanvasMoveTheItemUnderThePointer() {
		JCanvas canvas = (JCanvas) new UIDessinable(null, null).getView().getComponent(0);
		// The canvas needs a size, because getComponentAt finds nothing at a point outside its
		// bounds.
		canvas.setSize(200, 100);
		JLabel item = new JLabel("item");
		item.setBounds(10, 10, 40, 20);
		canvas.add(item);
		canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, 15, 15, 1, false, MouseEvent.BUTTON1));
		canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, 65, 45, 1, false, MouseEvent.BUTTON1));
		// Pressing at (15,15) on the item at (10,10) gives an offset of (5,5), so dragging to
		// (65,45) puts the item at (60,40).
		assertEquals(new Point(60, 40), item.getLocation());
	}
}

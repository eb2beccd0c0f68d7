/*
 * Stand-in for the host application's class: the colors of the host's charter.
 */
package com.st.microxplorer.customgui;

import java.awt.Color;

public enum STGraphicChart {
	White(Color.WHITE),
	VeryLightGray(new Color(230, 230, 230)),
	Fuchsia(new Color(255, 0, 255));

	private final Color color;

	STGraphicChart(Color color) {
		this.color = color;
	}

	public Color getColor() {
		return color;
	}
}

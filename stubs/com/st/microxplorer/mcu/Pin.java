/*
 * Stand-in for the host application's class: a pin of the MCU, its signal and its label.
 */
package com.st.microxplorer.mcu;

public class Pin {

	private static final String GPIO_PREFIX = "GPIO_";

	private final String name;

	/** The signal mapped on the pin, e.g. "GPIO_Output" or "I2C1_SCL"; "" when none. */
	private String signal;

	private String pinLabel;

	public Pin(String name, String signal, String pinLabel) {
		this.name = name;
		this.signal = signal;
		this.pinLabel = pinLabel;
	}

	public String getName() {
		return name;
	}

	public String getSignal() {
		return signal;
	}

	public void setSignal(String signal) {
		this.signal = signal;
	}

	public String getPinLabel() {
		return pinLabel;
	}

	public void setPinLabel(String pinLabel) {
		this.pinLabel = pinLabel;
	}

	public boolean isMappedWithGPIO() {
		return signal.startsWith(GPIO_PREFIX) && !isMappedWithEXTI();
	}

	public boolean isMappedWithEXTI() {
		return signal.startsWith(GPIO_PREFIX + "EXTI");
	}

	/**
	 * @return What follows "GPIO_" in the signal, e.g. "Output" or "EXTI13"; "" for other signals.
	 */
	public String GetCurrentSignalIOMode() {
		return signal.startsWith(GPIO_PREFIX) ? signal.substring(GPIO_PREFIX.length()) : "";
	}
}

/*
 * Stand-in for the host application's interface: a provider of common components shown for IPs.
 */
package com.st.microxplorer.util;

import com.st.components.swing.ActionDoneListener;
import com.st.microxplorer.mcu.IP;

import java.awt.Component;

public interface CommonComponentProvider {

	Component getCommonComponent(IP ip);

	Component getCommonComponentPropertyChangeFirer(IP ip);

	ActionDoneListener getActionDoneListener();

	String getCommonComponentState(IP ip);

	void setSaveData(boolean save, IP ip);

	boolean isCommonComponentSupported(IP ip);
}

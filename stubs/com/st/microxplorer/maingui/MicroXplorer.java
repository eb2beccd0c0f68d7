/*
 * Stand-in for the host application: opens a project file, creates the registered plug-in, shows
 * its common components in a window (unless headless) and runs the typed commands read from the
 * standard input.
 */
package com.st.microxplorer.maingui;

import com.st.components.swing.ActionDoneListener;
import com.st.components.util.CommandLineManager;
import com.st.microxplorer.mcu.BspDependency;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Middleware;
import com.st.microxplorer.mcu.Pin;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IPUIPlugin;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IpPluginManagement;
import com.st.microxplorer.util.CommonComponent;
import com.st.microxplorer.util.CommonComponentProvider;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public final class MicroXplorer {

	private static final String MIDDLEWARE_KEY = "middleware";

	private static IPUIPlugin plugin;

	/** The tabs of the window, null without one. */
	private static JTabbedPane tabs;

	private MicroXplorer() {
	}

	/**
	 * @param args the project file
	 */
	public static void main(String[] args) {
		BasicConfigurator.configure();
		Logger.getRootLogger().setLevel(Level.INFO);
		try {
			MxSystem.openProject(Paths.get(args[0]));
		} catch (Exception e) {
			System.err.println("Cannot open the project: " + e);
			System.exit(1);
		}
		try {
			run();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Creates the plug-in, shows the window and runs the typed commands until the input ends.
	 */
	private static void run() throws Exception {
		plugin = (IPUIPlugin) IpPluginManagement.getPluginClass().getDeclaredConstructor().newInstance();
		MxSystem.getMxSystem().addPropertyChangeListener(event -> {
			if (event.getPropertyName().equals("EventMcuSetBSP")) {
				bspSet((String) event.getOldValue());
			}
		});
		addCommands();
		if (!GraphicsEnvironment.isHeadless()) {
			SwingUtilities.invokeAndWait(MicroXplorer::showWindow);
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("exit")) {
			String command = line.trim();
			if (!command.isEmpty()) {
				SwingUtilities.invokeAndWait(() -> {
					try {
						System.out.println(CommandLineManager.execute(command));
					} catch (RuntimeException e) {
						System.out.println(e);
					}
					renewTitles();
				});
			}
		}
	}

	/**
	 * The BSP configuration of a middleware has changed: its state is computed again.
	 */
	private static void bspSet(String name) {
		IP mw = MxSystem.getMxMcu().getIP(name);
		plugin.setIP(mw);
		plugin.setConfigurationState();
		System.out.println(name + ": " + plugin.getState());
		renewTitles();
	}

	/**
	 * Every tab's title follows the state of its middleware.
	 */
	private static void renewTitles() {
		if (tabs != null) {
			for (int i = 0; i < tabs.getTabCount(); i++) {
				JComponent tab = (JComponent) tabs.getComponentAt(i);
				tabs.setTitleAt(i, title((CommonComponentProvider) tab.getClientProperty(CommonComponentProvider.class), (IP) tab.getClientProperty(MIDDLEWARE_KEY)));
			}
		}
	}

	private static String title(CommonComponentProvider provider, IP mw) {
		return mw.getName() + " (" + provider.getCommonComponentState(mw) + ")";
	}

	private static void showWindow() {
		JFrame frame = new JFrame("Platform Settings");
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		plugin.setParent(frame);
		tabs = new JTabbedPane();
		buildTabs();
		frame.add(tabs);
		frame.setSize(1000, 600);
		frame.setVisible(true);
	}

	/**
	 * One tab per middleware served by the plug-in and supported by a common-component provider.
	 */
	private static void buildTabs() {
		tabs.removeAll();
		for (Middleware mw : MxSystem.getMxMcu().getMiddlewares()) {
			if (!mw.getName().matches(IpPluginManagement.getIpPattern())) {
				continue;
			}
			for (CommonComponentProvider provider : CommonComponent.getProviders()) {
				Component component = provider.isCommonComponentSupported(mw) ? provider.getCommonComponent(mw) : null;
				if (component != null) {
					JPanel tab = new JPanel(new BorderLayout());
					tab.putClientProperty(MIDDLEWARE_KEY, mw);
					tab.putClientProperty(CommonComponentProvider.class, provider);
					tab.add(component, BorderLayout.CENTER);
					JButton restore = new JButton("Restore Defaults");
					restore.addActionListener(e -> provider.getActionDoneListener().done(ActionDoneListener.RESTORE, mw));
					JPanel buttons = new JPanel();
					buttons.add(restore);
					tab.add(buttons, BorderLayout.SOUTH);
					tabs.addTab(title(provider, mw), tab);
				}
			}
		}
	}

	/**
	 * The host's own typed commands.
	 */
	private static void addCommands() {
		CommandLineManager.addCommand("set pin", "set pin <pin> [<signal>]", 1, args -> {
			Mcu mcu = MxSystem.getMxMcu();
			Pin pin = mcu.getPin(args[0]);
			if (pin == null) {
				return false;
			}
			String oldConfig = mcu.getPinConfig();
			pin.setSignal(args.length > 1 ? args[1] : "");
			mcu.firePropertyChange("EventMcuPinoutChange", oldConfig, mcu.getPinConfig());
			return true;
		});
		CommandLineManager.addCommand("set label", "set label <pin> <label>", 2, args -> {
			Mcu mcu = MxSystem.getMxMcu();
			Pin pin = mcu.getPin(args[0]);
			if (pin == null) {
				return false;
			}
			pin.setPinLabel(args[1]);
			mcu.firePropertyChange("EventMcuSetPinLabel", args[0], args[1]);
			return true;
		});
		CommandLineManager.addCommand("set mode", "set mode <instance> [<mode> ...]", 1, args -> {
			Mcu mcu = MxSystem.getMxMcu();
			IP ip = mcu.getIP(args[0]);
			if (ip == null) {
				return false;
			}
			ip.setModes(Arrays.asList(args).subList(1, args.length));
			if (ip instanceof Middleware) {
				mcu.firePropertyChange("EventMcuChangeServiceOrMiddleware", args[0], null);
			}
			mcu.firePropertyChange("EventMcuChangeMode", args[0], null);
			return true;
		});
		CommandLineManager.addCommand("get bsp", "get bsp <middleware>", 1, args -> {
			IP ip = MxSystem.getMxMcu().getIP(args[0]);
			if (!(ip instanceof Middleware)) {
				return false;
			}
			for (Map.Entry<String, BspDependency> entry : new TreeMap<>(((Middleware) ip).getBspConfig()).entrySet()) {
				BspDependency config = entry.getValue();
				System.out.println((entry.getKey() + " " + config.getSolution() + " " + config.getI2CAddr()).trim());
			}
			return true;
		});
		CommandLineManager.addCommand("close", "close", 0, args -> {
			MxSystem.MxFirePropertyChange("EventMxSystemCloseProject", null, null);
			if (tabs != null) {
				buildTabs();
			}
			return true;
		});
	}
}

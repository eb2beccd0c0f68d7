/*
 * Drives the plug-in as its host does, on the test project: through the views it builds, the typed
 * "set bsp" and "get bsp" commands, the MCU's change events and its state queries. Each test then
 * checks the BSP configuration stored in the middlewares. Before each test the project is opened
 * again, a new plug-in is made and the mcu field is read after that opening. The private helpers
 * walk a view's Swing tree to find a BSP's row, read that row as the cells that follow its name
 * label, and format a stored binding as "<solution> <address>".
 */
package com.st.microxplorer.plugins.ip.plateformsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.st.components.swing.ActionDoneListener;
import com.st.components.util.CommandLineManager;
import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.mcu.BspDependency;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Middleware;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ip.plateformsettings.controller.BspController;
import com.st.microxplorer.plugins.ip.plateformsettings.gui.UIBspDriver;
import com.st.microxplorer.plugins.ip.plateformsettings.model.BspModel;
import com.st.microxplorer.plugins.ip.plateformsettings.model.ReadOnlyBspDependency;
import com.st.microxplorer.plugins.ip.plateformsettings.model.Resource;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamManager;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IpPluginManagement;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.junit.Before;
import org.junit.Test;

/**
 * The plug-in's jobs, driven as the host drives it, on src/test/resources/test.project.
 */
public class PlateformSettingsTest {

	/**
	 * Absolute path of test.project on the test classpath, also given to main as its only
	 * argument.
	 */
	private String project;
	private Mcu mcu;
	private PlateformSettings plugin;

	/**
	 * Runs before each test, so mcu and plugin always refer to the project as just opened.
	 */
	@Before
	public void openProject() throws Exception {
		// Going through toURI decodes the resource URL, so a folder with spaces or escaped
		// characters still gives a usable file path.
		project = Paths.get(getClass().getResource("/test.project").toURI()).toString();
		MxSystem.openProject(Paths.get(project));
		mcu = MxSystem.getMxMcu();
		plugin = new PlateformSettings();
	}

	@Test
	public void mainStartsTheHostWithThePluginAndItsCommand() {
		// System.in and System.out are swapped so main reads these two commands and its printing
		// can be checked; the finally block restores them even if main throws.
		InputStream stdin = System.in;
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The input ends after the second line, so main must return once both commands have run,
		// or the test hangs.
		System.setIn(new ByteArrayInputStream("set bsp MIDDLEWARE_B BUS I2C1 80\nget bsp MIDDLEWARE_B\n".getBytes()));
		// Autoflush is on so each line printed reaches the buffer before it is read.
		System.setOut(new PrintStream(printed, true));
		try {
			PlateformSettings.main(new String[] { project });
		} finally {
			System.setIn(stdin);
			System.setOut(stdout);
		}
		// "\\R" splits on any line break, so the check works with both "\n" and "\r\n".
		List<String> lines = Arrays.asList(printed.toString().split("\\R"));
		assertEquals("MIDDLEWARE.*", IpPluginManagement.getIpPattern());
		// The set command binds only BUS, while MIDDLEWARE_B also has SWITCH, so the state printed
		// for it is still NOT_CONFIGURED.
		assertTrue(lines.contains("MIDDLEWARE_B: NOT_CONFIGURED"));
		// "get bsp" prints "<bsp> <solution> <address>" trimmed, so the binding made by the first
		// command shows as "BUS I2C1 80".
		assertTrue(lines.contains("BUS I2C1 80"));
		// One "OK" for each of the two commands.
		assertEquals(2, Collections.frequency(lines, "OK"));
	}

	/**
	 * A row's cells are taken in order: 0 name, 1 API, 2 solution types, 3 solutions, 4 I2C
	 * address panel.
	 */
	@Test
	public void panelHasARowPerBspInItsGroupWithTheSolutionsFound() {
		UIBspDriver view = (UIBspDriver) plugin.getCommonComponent(mw("MIDDLEWARE_A"));
		Component[] led = row(view, "LED");
		assertEquals("Outputs", group(led));
		assertEquals("Inputs", group(row(view, "BUTTON")));
		assertEquals("Sensors", group(row(view, "ACCEL")));
		assertEquals("BSP_COMMON_DRIVER", ((JLabel) led[1]).getText());
		assertEquals("[GPIO:Output]", items(led[2]));
		// The first item is "Undefined", then the matching pins, with PA5 followed by its pin
		// label.
		assertEquals("[Undefined, PA5 (LED_RED), PB0]", items(led[3]));
		Component[] sensor = row(view, "SENSOR");
		// A BSP offering several solution types starts its list with a placeholder named after the
		// BSP itself.
		assertEquals("[SENSOR, I2C:I2C, SPI:Full_Duplex_Master]", items(sensor[2]));
		// Each I2C row holds its own N/A label, address label and address field.
		assertEquals(3, ((JPanel) sensor[4]).getComponentCount());
		assertEquals(3, ((JPanel) row(view, "EEPROM")[4]).getComponentCount());
		// No row has a "FAN" label, so row gives null.
		assertNull(row(view, "FAN"));
	}

	/**
	 * With the board defaults kept, the row shows the board's solution and is locked; without
	 * them, it shows the saved solution and can be changed.
	 */
	@Test
	public void boardDefaultsChoiceShowsBoardOrSavedSolution() {
		Middleware c = mw("MIDDLEWARE_C");
		BspController controller = new BspController(new BspModel());
		controller.keepStSolution(c, true);
		// A new view is built after each switch, so each combo is read from a view made under that
		// setting.
		JComboBox<?> lamp = (JComboBox<?>) row(new UIBspDriver(null, c, controller), "LAMP")[3];
		assertEquals("PA5 (LED_RED)", lamp.getSelectedItem().toString());
		assertFalse(lamp.isEnabled());
		controller.keepStSolution(c, false);
		lamp = (JComboBox<?>) row(new UIBspDriver(null, c, controller), "LAMP")[3];
		assertEquals("PB0", lamp.getSelectedItem().toString());
		assertTrue(lamp.isEnabled());
	}

	/**
	 * Binding PA5 for MIDDLEWARE_A is stored, and MIDDLEWARE_B's list then offers PA5 as held by
	 * MIDDLEWARE_A alone.
	 */
	@Test
	public void bindingFromThePanelIsStoredAndShownAsUsedElsewhere() {
		UIBspDriver a = (UIBspDriver) plugin.getCommonComponent(mw("MIDDLEWARE_A"));
		UIBspDriver b = (UIBspDriver) plugin.getCommonComponent(mw("MIDDLEWARE_B"));
		JComboBox<?> led = (JComboBox<?>) row(a, "LED")[3];
		led.setSelectedItem(item(led, "PA5"));
		// A binding without an I2C address is stored with address "0".
		assertEquals("PA5 0", config("MIDDLEWARE_A", "LED"));

		JComboBox<?> onOffSwitch = (JComboBox<?>) row(b, "SWITCH")[3];
		Resource pa5 = item(onOffSwitch, "PA5");
		assertEquals("MIDDLEWARE_A", pa5.getExclusiveUser());
		onOffSwitch.setSelectedItem(pa5);
		// Choosing an item held alone by another middleware does not leave that same item
		// selected.
		assertNotSame(pa5, onOffSwitch.getSelectedItem());

		// Index 0 is "Undefined", which removes the LED entry from the configuration.
		led.setSelectedIndex(0);
		assertNull(config("MIDDLEWARE_A", "LED"));
	}

	@Test
	public void i2cAddressIsStoredWhenFreeAndFlaggedWhenTaken() {
		// MIDDLEWARE_B first reserves address 80 on I2C1.
		assertEquals("OK", run("set bsp MIDDLEWARE_B BUS I2C1 80"));
		Component[] sensor = row((UIBspDriver) plugin.getCommonComponent(mw("MIDDLEWARE_A")), "SENSOR");
		((JComboBox<?>) sensor[2]).setSelectedIndex(1);
		JComboBox<?> solutions = (JComboBox<?>) sensor[3];
		solutions.setSelectedItem(item(solutions, "I2C1"));
		assertEquals("I2C1 0", config("MIDDLEWARE_A", "SENSOR"));

		// Address 80 is already taken on I2C1 by MIDDLEWARE_B, so the stored address stays "0" and
		// the address label turns fuchsia.
		enterI2cAddress((JPanel) sensor[4], 80);
		assertEquals("I2C1 0", config("MIDDLEWARE_A", "SENSOR"));
		assertEquals(STGraphicChart.Fuchsia.getColor(), i2cAddressLabel((JPanel) sensor[4]).getForeground());

		// Address 81 is free on I2C1, so it is stored.
		enterI2cAddress((JPanel) sensor[4], 81);
		assertEquals("I2C1 81", config("MIDDLEWARE_A", "SENSOR"));
	}

	@Test
	public void restoreRoutedThroughDoneBringsBackTheDefaults() {
		Middleware b = mw("MIDDLEWARE_B");
		// The view is requested first, as the host does when it shows the tab, before the restore
		// is sent.
		plugin.getCommonComponent(b);
		assertEquals("OK", run("set bsp MIDDLEWARE_B BUS I2C1"));
		plugin.done(ActionDoneListener.RESTORE, b);
		assertEquals("[SWITCH]", b.getBspConfig().keySet().toString());
		// The default solution is PD1 with an empty address, which config() prints as "PD1 " with
		// a trailing space.
		assertEquals("PD1 ", config("MIDDLEWARE_B", "SWITCH"));
	}

	@Test
	public void stateIsConfiguredOnceEveryBspIsBound() throws Exception {
		Middleware b = mw("MIDDLEWARE_B");
		plugin.setIP(b);
		assertTrue(plugin.isCommonComponentSupported(b));
		assertEquals("OK", run("set bsp MIDDLEWARE_B BUS I2C1"));
		// Only BUS is bound, while SWITCH is still free, so the state is NOT_CONFIGURED.
		assertEquals("NOT_CONFIGURED", plugin.getCommonComponentState(b));
		plugin.setConfigurationState();
		assertEquals("NOT_CONFIGURED", plugin.getState());

		assertEquals("OK", run("set bsp MIDDLEWARE_B SWITCH PA5"));
		// Both BSPs of MIDDLEWARE_B are bound now, so the state becomes CONFIGURED.
		assertEquals("CONFIGURED", plugin.getCommonComponentState(b));
		plugin.setConfigurationState();
		assertEquals("CONFIGURED", plugin.getState());

		// Parameters left unset keep the state NOT_CONFIGURED, even with the BSP configured.
		Field params = PlateformSettings.class.getDeclaredField("paramManager");
		params.setAccessible(true);
		// The private parameter manager is replaced by reflection with one that always reports
		// NOT_CONFIGURED, to check that the plug-in's state takes it into account.
		params.set(plugin, new ParamManager() {
			@Override
			public void setConfigurationState() {
				setConfigurationState("NOT_CONFIGURED");
			}
		});
		plugin.setConfigurationState();
		assertEquals("NOT_CONFIGURED", plugin.getState());
	}

	@Test
	public void setBspAppliesGoodInputAndRefusesTheRest() {
		assertEquals("OK", run("set bsp MIDDLEWARE_A LED PA5"));
		assertEquals("PA5 0", config("MIDDLEWARE_A", "LED"));
		// Refused in turn: an unknown middleware, an unknown BSP, and PA5, which is not among
		// BUTTON's solutions (only PC13 is).
		assertEquals("KO", run("set bsp NOPE LED PA5"));
		assertEquals("KO", run("set bsp MIDDLEWARE_A NOPE PA5"));
		assertEquals("KO", run("set bsp MIDDLEWARE_A BUTTON PA5"));
		// PA5 is now held by MIDDLEWARE_A's LED, bound above.
		assertEquals("KO", run("set bsp MIDDLEWARE_B SWITCH PA5"));
		assertEquals("OK", run("set bsp MIDDLEWARE_B BUS I2C1 80"));
		// Address 80 on I2C1 was just taken by MIDDLEWARE_B's BUS; 81 is free, so the next command
		// passes.
		assertEquals("KO", run("set bsp MIDDLEWARE_A SENSOR I2C1 80"));
		assertEquals("OK", run("set bsp MIDDLEWARE_A SENSOR I2C1 81"));
		// MIDDLEWARE_C has a BUS too, on SPI.
		assertEquals("OK", run("set bsp MIDDLEWARE_C BUS SPI2"));
		assertEquals("I2C1 80", config("MIDDLEWARE_B", "BUS"));
	}

	@Test
	public void pinoutAndModeChangesDropTheBindingsTheyBreak() {
		Middleware b = mw("MIDDLEWARE_B");
		run("set bsp MIDDLEWARE_B SWITCH PA5");
		run("set bsp MIDDLEWARE_B BUS I2C1");
		assertTrue(b.isBspConfigured());

		String oldPinout = mcu.getPinConfig();
		// Clearing PA5's signal and firing the pinout change with the old and new pin
		// configurations must drop the SWITCH binding.
		mcu.getPin("PA5").setSignal("");
		mcu.firePropertyChange("EventMcuPinoutChange", oldPinout, mcu.getPinConfig());
		assertNull(config("MIDDLEWARE_B", "SWITCH"));
		assertFalse(b.isBspConfigured());

		// Emptying I2C1's modes and firing the mode change for that instance drops BUS, and I2C1
		// is then refused as a solution.
		mcu.getIP("I2C1").setModes(new ArrayList<String>());
		mcu.firePropertyChange("EventMcuChangeMode", "I2C1", null);
		assertNull(config("MIDDLEWARE_B", "BUS"));
		assertEquals("KO", run("set bsp MIDDLEWARE_B BUS I2C1"));
	}

	@Test
	public void closingTheProjectForgetsTheReservedI2cAddresses() {
		assertEquals("OK", run("set bsp MIDDLEWARE_B BUS I2C1 80"));
		assertEquals("KO", run("set bsp MIDDLEWARE_A SENSOR I2C1 80"));
		// Closing the project frees address 80, which was refused just before.
		MxSystem.MxFirePropertyChange("EventMxSystemCloseProject", null, null);
		assertEquals("OK", run("set bsp MIDDLEWARE_A SENSOR I2C1 80"));
	}

	/**
	 * While MIDDLEWARE_B's BUS holds I2C1, the model offers I2C1 to SENSOR as shared with that
	 * BSP, but to EEPROM as used by MIDDLEWARE_B alone.
	 */
	@Test
	public void heldResourceIsSharedWithSharingDependenciesAndUsedForOthers() {
		run("set bsp MIDDLEWARE_B BUS I2C1");
		Map<String, List<Resource>> offered = offered("MIDDLEWARE_A");
		Resource forSensor = offered.get("SENSOR I2C:I2C").get(0);
		assertTrue(forSensor.isShared());
		// Sharing users are named "<middleware>:<bsp>".
		assertEquals("[MIDDLEWARE_B:BUS]", forSensor.getSharingUsers().toString());
		Resource forEeprom = offered.get("EEPROM I2C:I2C").get(0);
		assertFalse(forEeprom.isShared());
		assertEquals("MIDDLEWARE_B", forEeprom.getExclusiveUser());
	}

	@Test
	public void dependenciesOfferedFollowConditionsAndComponents() {
		// Keys are "<bsp> <solution type>" in sorted order; SENSOR appears once per type, and
		// ACCEL's type is a component name rather than "<IP>:<mode>".
		assertEquals("[ACCEL ACC, BUTTON GPIO:EXTI, EEPROM I2C:I2C, LED GPIO:Output, POT ADC:IN, "
			+ "SENSOR I2C:I2C, SENSOR SPI:Full_Duplex_Master]", offered("MIDDLEWARE_A").keySet().toString());
	}

	@Test
	public void solutionsAreTheMatchingResourcesInUseInTheContext() {
		Map<String, List<Resource>> offered = offered("MIDDLEWARE_A");
		// Solutions print with their comment, so PA5 shows its pin label.
		assertEquals("[ADC1:IN1, ADC1:IN5]", offered.get("POT ADC:IN").toString());
		assertEquals("[PA5 (LED_RED), PB0]", offered.get("LED GPIO:Output").toString());
		assertEquals("[PC13]", offered.get("BUTTON GPIO:EXTI").toString());
		assertEquals("[I2C1]", offered.get("SENSOR I2C:I2C").toString());
		assertEquals("[SPI2]", offered.get("SENSOR SPI:Full_Duplex_Master").toString());
	}

	private Middleware mw(String name) {
		return (Middleware) mcu.getIP(name);
	}

	/**
	 * Gives the reply of the command manager, such as "OK" or "KO".
	 */
	private static String run(String line) {
		return CommandLineManager.execute(line);
	}

	/**
	 * @return "&lt;solution&gt; &lt;I2C address&gt;" of the BSP's configuration, null when none.
	 */
	private String config(String middleware, String bspName) {
		BspDependency config = mw(middleware).getBspConfig().get(bspName);
		// The address is printed as stored, so an empty one leaves a trailing space.
		return config == null ? null : config.getSolution() + " " + config.getI2CAddr();
	}

	/**
	 * @return The solutions offered by the model, by "&lt;BSP name&gt; &lt;solution type&gt;".
	 */
	private Map<String, List<Resource>> offered(String middleware) {
		// A TreeMap sorts the keys, so keySet().toString() has a fixed order to compare against.
		Map<String, List<Resource>> offered = new TreeMap<String, List<Resource>>();
		// A new model is asked each time, so it reflects the current configuration; of the lists
		// it returns by middleware name, only the middleware's own list is taken.
		for (ReadOnlyBspDependency bspDep : new BspModel().getDependencies(mw(middleware)).get(middleware)) {
			// Converting bspDep to a string gives its solution type.
			offered.put(bspDep.getBspName() + " " + bspDep, bspDep.getSolutions());
		}
		return offered;
	}

	/**
	 * Depth-first: each component comes before its own children.
	 */
	private static List<Component> components(Container container) {
		List<Component> all = new ArrayList<Component>();
		for (Component c : container.getComponents()) {
			all.add(c);
			if (c instanceof Container) {
				all.addAll(components((Container) c));
			}
		}
		return all;
	}

	/**
	 * @return The widgets of the BSP's row: name, API, solution types, solutions, I2C address.
	 */
	private static Component[] row(Container view, String bspName) {
		for (Component c : components(view)) {
			// The first label whose text is the BSP name starts the row; the cells are that label
			// and the siblings after it in the same parent.
			if (c instanceof JLabel && bspName.equals(((JLabel) c).getText())) {
				List<Component> cells = Arrays.asList(c.getParent().getComponents());
				int first = cells.indexOf(c);
				// At most five cells are taken, fewer when the row is the last in its panel.
				return cells.subList(first, Math.min(first + 5, cells.size())).toArray(new Component[0]);
			}
		}
		return null;
	}

	private static String group(Component[] row) {
		// The group is the title of the titled border on the panel two levels above the name
		// label.
		return ((TitledBorder) ((JPanel) row[0].getParent().getParent()).getBorder()).getTitle();
	}

	private static String items(Component combo) {
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < ((JComboBox<?>) combo).getItemCount(); i++) {
			items.add(((JComboBox<?>) combo).getItemAt(i));
		}
		return items.toString();
	}

	/**
	 * Matches on the resource name only, so the pin label is ignored; null when none matches.
	 */
	private static Resource item(JComboBox<?> combo, String name) {
		for (int i = 0; i < combo.getItemCount(); i++) {
			Resource resource = (Resource) combo.getItemAt(i);
			if (resource.getName().equals(name)) {
				return resource;
			}
		}
		return null;
	}

	private static JLabel i2cAddressLabel(JPanel i2cPanel) {
		for (Component c : i2cPanel.getComponents()) {
			// The address label is the JLabel whose text is not "N/A".
			if (c instanceof JLabel && !"N/A".equals(((JLabel) c).getText())) {
				return (JLabel) c;
			}
		}
		return null;
	}

	/**
	 * Double-click on the address, type it, Enter.
	 */
	private static void enterI2cAddress(JPanel i2cPanel, int address) {
		for (Component c : i2cPanel.getComponents()) {
			if (c instanceof JFormattedTextField) {
				((JFormattedTextField) c).setValue(address);
				for (KeyListener listener : c.getKeyListeners()) {
					listener.keyReleased(new KeyEvent(c, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ENTER, '\n'));
				}
			}
		}
	}
}

/*
 * Builds the panel where the BSP dependencies of one middleware are matched to hardware solutions.
 * Dependencies from the controller are grouped first by group name and then by BSP name; each
 * group becomes a titled grid and each BSP name one UIBspDriverRow, whose cells are placed in
 * columns given by BspColumn ordinals. Building the rows also sets the hasI2C and hasStSolution
 * flags, so the layout and the ST default question depend on it running first. Model notifications
 * either refresh the resource lists of the other rows or rebuild every panel, and a restore action
 * asks the controller to reset the defaults.
 */
package com.st.microxplorer.plugins.ip.plateformsettings.gui;

import com.st.components.swing.ActionDoneListener;
import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.mcu.Middleware;
import com.st.microxplorer.plugins.ip.plateformsettings.controller.AbstractController;
import com.st.microxplorer.plugins.ip.plateformsettings.model.BspModelNotification;
import com.st.microxplorer.plugins.ip.plateformsettings.model.Observer;
import com.st.microxplorer.plugins.ip.plateformsettings.model.ReadOnlyBspDependency;
import com.st.microxplorer.stobjects.STScrollPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ScrollPaneConstants;

import org.apache.log4j.Logger;

/**
 * Main UI to set the BSP name and choose the IP or Components associated
 */
public class UIBspDriver extends JPanel implements ActionListener, Observer, ActionDoneListener {
    /**
     * Class logger
     **/
    private static final Logger LOGGER = Logger.getLogger(UIBspDriver.class);


    private static final long serialVersionUID = 1L;

    /** Insets for labels in header **/
    private static final Insets HEADER_INSETS = new Insets(5, 10, 5, 10);

    /** Insets for non-user-editable label **/
    private static final Insets LABEL_INSETS = new Insets(5, 0, 5, 0);

    /** Insets for user-editable panels **/
    private static final Insets USER_INPUT_INSETS = new Insets(5, 5, 5, 5);

    /** Top-left cell origin of the leftmost cell in gridbaglayout **/
    private static final int FIRST_CELL_X = 0;
    private static final int FIRST_CELL_Y = 0;
    /** Height of a cell **/
    private static final int ONE_CELL_HEIGHT = 1;
    /** Width of a cell **/
    private static final int ONE_CELL_WIDTH = 1;

    private static final String BSP_GROUP = "BSP";

    private static final String LABEL_PLATFORM_PROPOSAL = "Platform proposal";
    private transient Middleware middleware;
    private transient AbstractController controller;

    /**
     * Set while grouping data when any dependency's IP name contains "I2C"; it decides whether the
     * header has an I2C address column. It is never cleared, so after a rebuild it keeps any
     * earlier true value.
     */
    private boolean hasI2C = false;

    /**
     * Same rule as hasI2C, for dependencies offering an ST solution; only then is the user asked
     * about ST defaults.
     */
    private boolean hasStSolution = false;
    /**
     * Answer read back from the controller and passed to every row when solutions are selected.
     */
    private boolean useStSolution = false;

    /**
     * Rows keyed by BSP name across all group panels. A rebuild starts them anew.
     */
    private transient Map<String, UIBspDriverRow> bspRows = new HashMap<>();

    private final JPanel mainPanel;

    /**
     * Ordinals give grid columns NAME 0, IP 1, SOLUTION 2, I2C_ADDR 3 and API 4, so SOLUTION can
     * span into the I2C column with a width of 2.
     */
    private enum BspColumn {NAME, IP, SOLUTION, I2C_ADDR, API}

    public UIBspDriver(Window owner, Middleware middleware, AbstractController controller) {

        this.middleware = middleware;
        this.controller = controller;
        setLayout(new BorderLayout());
        setVisible(true);

        mainPanel = new JPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        mainPanel.setBorder(BorderFactory.createTitledBorder(LABEL_PLATFORM_PROPOSAL));
        mainPanel.setBackground(STGraphicChart.White.getColor());

        createPanels();

        STScrollPane scrollPane = new STScrollPane(mainPanel,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        add(scrollPane, BorderLayout.CENTER);

        // hasStSolution is only known after createPanels, so the question follows it; the answer
        // is stored per middleware in the controller, so the dialog appears only the first time
        // this middleware is shown and later panels reuse it.
        if (hasStSolution) {
            if(!controller.hasKeepStSolution(middleware)) {
                /* ask if the user wants to use st solution. */
                int result = JOptionPane.showConfirmDialog(this,
                        "Click Yes to use STMicroelectronics platform default settings.\nClick No to customize the platform settings.",
                        null, JOptionPane.YES_NO_OPTION);

                controller.keepStSolution(middleware,result == JOptionPane.YES_OPTION);
            }
            useStSolution = controller.keepStSolution(middleware);
        }
        // Runs after the answer is known so each row selects its solution with the right
        // useStSolution value.
        selectKnownSolutions();
    }

    private void selectKnownSolutions() {
        for(UIBspDriverRow row : bspRows.values()) {
            row.selectSolution(useStSolution);
        }
    }

    /**
     * Only the dependencies listed under this middleware's name are kept, and a null or empty
     * group name falls into "BSP". For d1 (group "", name A), d2 (group null, name A) and d3
     * (group "G", name B) the result is {"BSP": {"A": [d1, d2]}, "G": {"B": [d3]}}.
     */
    private Map<String, Map<String, List<ReadOnlyBspDependency>>> organiseData(Map<String, List<ReadOnlyBspDependency>> bspDeps) {
        Map<String, Map<String, List<ReadOnlyBspDependency>>> data = new HashMap<>();
        final List<ReadOnlyBspDependency> mwBspDeps = bspDeps.get(middleware.getName());
        if(mwBspDeps != null) {
            for (ReadOnlyBspDependency bspDep : mwBspDeps) {
                final String group;
                final String groupName = bspDep.getGroupName();
                if (groupName == null || groupName.isEmpty())
                    group = BSP_GROUP;
                else
                    group = groupName;
                Map<String, List<ReadOnlyBspDependency>> groupBspDeps = data.get(group);
                if (groupBspDeps == null) {
                    groupBspDeps = new HashMap<>();
                    data.put(group, groupBspDeps);
                }
                List<ReadOnlyBspDependency> groupBspDepsByName = groupBspDeps.get(bspDep.getBspName());
                if (groupBspDepsByName == null) {
                    groupBspDepsByName = new ArrayList<>();
                    groupBspDeps.put(bspDep.getBspName(), groupBspDepsByName);
                }
                groupBspDepsByName.add(bspDep);

                hasI2C |= bspDep.getBspIpName().contains("I2C");

                hasStSolution |= bspDep.hasStSolution();
            }
        }
        return data;
    }

    private void createPanels() {
        // organiseData must run before the panels are built, because initLayout reads hasI2C.
        Map<String, Map<String, List<ReadOnlyBspDependency>>> dataTree = organiseData(controller.getDependencies(middleware));
        // Cleared before re-adding so a rebuild on UPDATE_DEPENDENCIES does not duplicate panels
        // or keep rows that are no longer shown.
        mainPanel.removeAll();
        bspRows.clear();
        // The groups come from a HashMap, so the order of group panels follows its iteration
        // order, not the order of the dependencies.
        for(Map.Entry<String,Map<String, List<ReadOnlyBspDependency>>> panelEntry : dataTree.entrySet()) {
            createPanel(panelEntry.getKey(),panelEntry.getValue());
        }

    }

    /**
     * Each group gets a fresh GridBagConstraints, so row numbering starts again at the header row
     * in every panel.
     */
    private void createPanel(String group, Map<String, List<ReadOnlyBspDependency>> bspDeps) {
        JPanel outerPanel = new JPanel(new BorderLayout());
        JPanel innerPanel = new JPanel(new GridBagLayout());

        outerPanel.setBorder(BorderFactory.createTitledBorder(group));
        outerPanel.setBackground(STGraphicChart.White.getColor());

        innerPanel.setVisible(true);
        innerPanel.setBackground(STGraphicChart.White.getColor());

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.BASELINE_LEADING;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weighty = 1d;
        gbc.weightx = 1d;

        initLayout(innerPanel, gbc);

        createRows(bspDeps,innerPanel,gbc);

        outerPanel.add(innerPanel, BorderLayout.NORTH);
        mainPanel.add(outerPanel);
    }

    /**
     * Init frame's layout
     *
     * @param panel
     *            panel to layout
     * @param gbc
     *            constraint to use for layout
     */

    private void initLayout(JPanel panel, GridBagConstraints gbc) {
        JLabel bspName = new JLabel("Name");
        bspName.setToolTipText("The Board Support Identifier");
        Font localFont = bspName.getFont();
        localFont = localFont.deriveFont(localFont.getStyle() | Font.BOLD);
        bspName.setFont(localFont);
        JLabel bspApi =  new JLabel("BSP API");
        bspApi.setToolTipText("The BSP API supported By CubeMX");
        bspApi.setFont(localFont);
        JLabel bspIp = new JLabel("IPs or Components");
        bspIp.setToolTipText("The Peripherals or Components driver supported for this project or this board");
        bspIp.setFont(localFont);
        JLabel solution = new JLabel("Found Solutions");
        solution.setToolTipText("The solution found with the current IO settings on the MCU");
        solution.setFont(localFont);
        JLabel i2cAddr = new JLabel("I2C Addr");
        i2cAddr.setToolTipText("The I2C component addr on the selected I2C bus ");
        i2cAddr.setFont(localFont);

        // The header always sits on row 0; createRows increments gridy before each row, so BSP
        // rows occupy rows 1, 2 and so on.
        gbc.gridx = FIRST_CELL_X;
        gbc.gridy = FIRST_CELL_Y;
        gbc.gridheight = ONE_CELL_HEIGHT;
        gbc.gridwidth = ONE_CELL_WIDTH;
        gbc.anchor = GridBagConstraints.BELOW_BASELINE_LEADING;
        gbc.insets = HEADER_INSETS;
        gbc.weightx = 0;
        gbc.weighty = 0.2d;
        gbc.gridx = BspColumn.NAME.ordinal();

        panel.add(bspName, gbc);

        gbc.weightx = 0;
        gbc.insets = HEADER_INSETS;
        gbc.gridx = BspColumn.API.ordinal();
        panel.add(bspApi, gbc);

        gbc.weightx = 1;
        gbc.insets = HEADER_INSETS;
        gbc.gridx = BspColumn.IP.ordinal();
        panel.add(bspIp, gbc);

        // When no dependency uses I2C, the header has no I2C label and the "Found Solutions"
        // header spans columns 2 and 3.
        if (!hasI2C) {
            // if no I2C, the solution column also takes the space of the I2C column
            gbc.gridwidth = 2;
        }
        else {
            gbc.weightx = 1;
            gbc.insets = HEADER_INSETS;
            gbc.gridx = BspColumn.I2C_ADDR.ordinal();
            panel.add(i2cAddr, gbc);
        }

        gbc.weightx = 1;
        gbc.insets = HEADER_INSETS;
        gbc.gridx = BspColumn.SOLUTION.ordinal();
        panel.add(solution, gbc);
        // Width and weights are reset so createRows starts from single-cell, non-stretching
        // constraints.
        gbc.gridwidth = ONE_CELL_WIDTH;
        gbc.weightx = 0;
        gbc.weighty = 0;
    }

    private void createRows(Map<String, List<ReadOnlyBspDependency>> data, JPanel panel, GridBagConstraints gbc) {
        gbc.anchor = GridBagConstraints.BASELINE_LEADING;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weighty = 0d;

        for(Map.Entry<String, List<ReadOnlyBspDependency>> entry : data.entrySet()) {
            // One row per BSP name, fed every dependency sharing that name in this group;
            // registering it in bspRows lets update and selectKnownSolutions reach it.
            final UIBspDriverRow row = new UIBspDriverRow(middleware, entry.getValue(), controller);
            bspRows.put(entry.getKey(),row);

            gbc.gridy++;

            gbc.insets = LABEL_INSETS;
            gbc.gridx = BspColumn.NAME.ordinal();
            panel.add(row.getBspNameLabel(), gbc);

            gbc.gridx = BspColumn.API.ordinal();
            panel.add(row.getBspApiLabel(), gbc);

            gbc.insets = USER_INPUT_INSETS;
            gbc.gridx = BspColumn.IP.ordinal();
            panel.add(row.getBspComponentComboBox(), gbc);

            gbc.gridx = BspColumn.SOLUTION.ordinal();
            //if there is no I2C button you can use the space of I2C column
            gbc.gridwidth = (!row.hasI2C()) ? 2 : ONE_CELL_WIDTH;
            panel.add(row.getBspSolutionComboBox(), gbc);
            // Restored at once so the next cell does not inherit the double width.
            gbc.gridwidth = ONE_CELL_WIDTH;

            if (row.hasI2C()) {
                gbc.gridx = BspColumn.I2C_ADDR.ordinal();
                panel.add(row.getBspI2CAddressPanel(), gbc);
            }

        }
    }

    /**
     * The panel reports its minimum size as its preferred size, and setPreferredSize is ignored,
     * so outside code cannot change it.
     */
    @Override
    public Dimension getPreferredSize() {
        return getMinimumSize();
    }

    @Override
    public void setPreferredSize(Dimension dimension) {
        // Ignored: the preferred size is the minimum size
    }

    @Override
    public void actionPerformed(ActionEvent e) {
    }

    /**
     * Listens to the BSP model. When an observable is changed, it refreshes itself
     *
     * @param id The kind of notification received
     * @param sender   The object that issued the notification
     */
    @Override
    public void update(BspModelNotification id, String sender) {
        switch (id) {
            case UPDATE_RESOURCES:
                for(Map.Entry<String, UIBspDriverRow> entry: bspRows.entrySet()) {
                    // The row whose BSP name follows "#" at the end of the sender caused the
                    // change and is skipped: for key "K", a sender ending in "#K" is not
                    // refreshed, while every other row rechecks its resource list.
                    if(!sender.endsWith("#"+entry.getKey())) {
                        //an other component has change the dependecies, so check that our resource combobox
                        //are still valide
                        entry.getValue().updateResourceComboBox();
                    }
                }
                break;

            case UPDATE_DEPENDENCIES:
                // A full rebuild replaces all rows, so the known solutions must be selected again
                // and the panel revalidated and repainted to show the new components.
                createPanels();
                selectKnownSolutions();
                mainPanel.revalidate();
                mainPanel.repaint();
                break;
            default:
                break;
        }
    }

    @Override
    public JPanel getView() {
        return this;
    }

    @Override
    public void done(Object action, Object argument) {
        // Only RESTORE is handled; other actions are just logged at debug level.
        if(action.equals(ActionDoneListener.RESTORE)) {
            controller.restoreDefaults(middleware);
        }
        else {
            LOGGER.debug("Not implemented: " + action.toString());
        }
    }

    @Override
    public void done(Object action, Object argument, Object text) {
        //Nothing to do
    }
}

/*
 * Builds the Swing widgets for one BSP driver row: name and API labels, a solution-type combo box,
 * a solution combo box and, when any dependency's IP name contains "I2C", a card panel that
 * switches between an address label, an editable address field and an N/A label. Choosing a
 * solution type refills the solution combo from that dependency, and choosing a solution asks the
 * controller to apply or remove it. Model-driven refreshes through selectSolution and
 * updateResourceComboBox raise uiUpdateTriggeredByTheModel so the solution listener does not send
 * those changes back to the controller. The constructor needs a non-empty dependency list.
 */
package com.st.microxplorer.plugins.ip.plateformsettings.gui;

import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.mcu.Middleware;
import com.st.microxplorer.plugins.ip.plateformsettings.controller.AbstractController;
import com.st.microxplorer.plugins.ip.plateformsettings.model.ReadOnlyBspDependency;
import com.st.microxplorer.plugins.ip.plateformsettings.model.Resource;
import com.st.microxplorer.plugins.ip.plateformsettings.model.ResourceItem;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.text.NumberFormatter;

/**
 * Represent a row containing widgets which allow to set the desired configurations of a BSP driver.
 * <p>
 * The row includes these inputs:
 * <ul>
 * <li>the {@link ReadOnlyBspDependency solution type} combo box;</li>
 * <li>the {@link Resource solution} combo box;</li>
 * <li>the I2C address (optional).</li>
 * </ul>
 */
public class UIBspDriverRow {

  /**
   * Placeholder put first when a dependency has solutions, so index 0 means nothing is chosen and
   * the listeners test getSelectedIndex() > 0.
   */
  private static final Resource COMBO_DEFAULT_RESOURCE = new ResourceItem("Undefined");
  /**
   * Only entry when a dependency has no solutions; the combo then holds one item and is disabled.
   */
  private static final Resource SOLUTION_COMBO_EMPTY_ITEM = new ResourceItem("No solution");
  private static final String I2C_ADDRESS_LABEL_TOOLTIP = "<html>Component address over the I2C Bus.<br>Double click on it to modify it.</html>";
  private static final String I2C_ADDRESS_INPUT_TOOLTIP = "<html>Only decimal values are accepted: 0, 1, .., N.<br>Enter to commit, Escale to cancel.</html>";
  /**
   * One formatter per row: a formatter serves a single field at a time.
   */
  private final NumberFormatter i2cAddressFormatter = new NumberFormatter(new DecimalFormat("0"));
  {
    // Accepts whole numbers of at least 0, returns them as Integer, and rejects keystrokes that
    // would make the text invalid.
    i2cAddressFormatter.setMinimum(0);
    i2cAddressFormatter.setValueClass(Integer.class); 
    i2cAddressFormatter.setAllowsInvalid(false);     
  }
  /**
   * Card names that i2cLayout uses to pick which of the three address widgets is visible.
   */
  private static final String I2C_LABEL = "label";
  private static final String I2C_INPUT = "input";
  private static final String I2C_NA = "na";
  /**
   * One N/A label per row: a Swing component has a single parent, so a label shared by every row
   * would only show in the last one built.
   */
  private JLabel bspI2cNALabel;

  private Middleware middleware;
  private AbstractController controller;
  private List<ReadOnlyBspDependency> bspDeps;
  private JLabel bspNameLabel = new JLabel();
  private JComboBox<ReadOnlyBspDependency> bspSolutionTypeComboBox = new JComboBox<>();
  private ResourceComboBox bspSolutionComboBox;
  private ActionListener bspSolutionActionListener;
  private JPanel bspI2CAddressPanel;
  private JFormattedTextField bspI2CAddressField = new JFormattedTextField(i2cAddressFormatter);
  private JLabel bspI2CAddressLabel;
  private JLabel bspApiLabel = new JLabel();
  private List<JComponent> userInputs = new ArrayList<>();
  /**
   * Type last chosen in the type combo. With several dependencies it starts as a placeholder named
   * after the BSP. removeSolution and updateResourceComboBox rely on it.
   */
  private ReadOnlyBspDependency lastSolutionType;
  private CardLayout i2cLayout;
  /**
   * Address sent with applySolution; it becomes 0 when a dependency gives an empty address.
   */
  private Integer i2cAddr = 0;
  private boolean hasI2C = false;
  private boolean hasStSolution = false;
  private boolean useStSolution = false;
  /**
   * Set while the model drives the widgets, so the solution listener skips its controller calls.
   */
  private boolean uiUpdateTriggeredByTheModel = false;

  private Color defaultColor;

  /**
   * Construct this row.
   *
   * @param middleware
   * @param bspDeps
   * @param controller
   */
  public UIBspDriverRow(Middleware middleware, List<ReadOnlyBspDependency> bspDeps, AbstractController controller) {
    this.middleware = middleware;
    this.controller = controller;
    this.bspDeps = bspDeps;

    /*
     * Build required widgets.
     */
    ReadOnlyBspDependency firstDep = bspDeps.get(0);
    // The name, comment and API are read from the first dependency only; get(0) throws on an empty
    // list.
    bspNameLabel.setText(firstDep.getBspName());
    bspNameLabel.setToolTipText(firstDep.getBspComment());
    bspApiLabel.setText(firstDep.getApi());
    defaultColor = bspApiLabel.getForeground();
   
    bspSolutionTypeComboBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
          ReadOnlyBspDependency newSelection = (ReadOnlyBspDependency) bspSolutionTypeComboBox.getSelectedItem();
          updateSolutionComboBox( newSelection ) ;          
          // Assigned after the refill, so a solution-combo event fired during the refill still
          // sees the previous type.
          lastSolutionType = newSelection ;
      }
    });
    
    bspSolutionComboBox = new ResourceComboBox(firstDep);
    
    /*
     * Add these widgets to the list of user inputs.
     */
    userInputs.add(bspSolutionTypeComboBox);
    // Only these two combos are toggled by enable and disable; the I2C field is not.
    userInputs.add(bspSolutionComboBox);

    /*
     * Prepare lists included in the widgets.
     */
    prepareLists(bspDeps, firstDep.getBspName());
    
    
    /*
     * Add a panel which manages either an I2C address label or a text field, to the row.
     */
    if (hasI2C) {
      // hasI2C is set by prepareLists above, so this panel exists only when some IP name contains
      // "I2C"; otherwise getBspI2CAddressPanel returns null.
      i2cLayout = new CardLayout();
      bspI2CAddressPanel = new JPanel();
      bspI2CAddressPanel.setLayout(i2cLayout);
      
      if( bspI2cNALabel == null ) {
        bspI2cNALabel = new JLabel("N/A");
        bspI2cNALabel.setHorizontalAlignment(JLabel.CENTER);
      }
      bspI2CAddressPanel.add(bspI2cNALabel, I2C_NA);

      bspI2CAddressLabel = new JLabel();
      bspI2CAddressLabel.setToolTipText(I2C_ADDRESS_LABEL_TOOLTIP);
      bspI2CAddressLabel.setHorizontalAlignment(JLabel.CENTER);
      bspI2CAddressLabel.addMouseListener(new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent evt) {
          // A double click swaps the label for the input card and gives it focus.
          if (evt.getClickCount() == 2) {
            i2cLayout.show(bspI2CAddressPanel, I2C_INPUT);
            bspI2CAddressField.requestFocus();
          }
        }
      });
      bspI2CAddressPanel.add(bspI2CAddressLabel, I2C_LABEL);

      bspI2CAddressField.setToolTipText(I2C_ADDRESS_INPUT_TOOLTIP);
      bspI2CAddressField.setColumns(4); // TODO: use a calculated value.
      bspI2CAddressField.setHorizontalAlignment(SwingConstants.CENTER);
      bspI2CAddressField.setMinimumSize(bspI2CAddressField.getPreferredSize());
      bspI2CAddressField.addKeyListener(new KeyAdapter() {
        @Override
        public void keyReleased(KeyEvent e) {
          int key = e.getKeyCode();
          if (key == KeyEvent.VK_ENTER) {
            // On Enter the address is checked with testI2CAddress. A taken address turns the label
            // fuchsia and is not applied. A free one is applied only when a real solution (index
            // above 0) is selected. In every case the label shows the new value and returns.
            i2cAddr = (Integer) bspI2CAddressField.getValue();
            Resource resource = (Resource) bspSolutionComboBox.getSelectedItem();
            boolean isFree = controller.testI2CAddress(middleware, bspNameLabel.getText(),
                resource.getName(), i2cAddr);
            if (!isFree) {
              bspI2CAddressLabel.setForeground(STGraphicChart.Fuchsia.getColor());
            } else {
              if (bspSolutionComboBox.getSelectedIndex() > 0) {
                bspI2CAddressLabel.setForeground(defaultColor);
                controller.applySolution(middleware,
                                         (ReadOnlyBspDependency) bspSolutionTypeComboBox.getSelectedItem(),
                                         (Resource) bspSolutionComboBox.getSelectedItem(), i2cAddr.toString());
              }
            }
            setI2cAddress(i2cAddr.toString());
            i2cLayout.show(bspI2CAddressPanel, I2C_LABEL);
          } else if (key == KeyEvent.VK_ESCAPE) {
            // Escape only shows the label again, leaving i2cAddr and the controller untouched.
            i2cLayout.show(bspI2CAddressPanel, I2C_LABEL);
          }
        }
      });
      bspI2CAddressPanel.add(bspI2CAddressField, I2C_INPUT);

      i2cLayout.show(bspI2CAddressPanel, I2C_LABEL);
    }
   
    /*
     * Listener triggered when a modification of the resource combo box occurs.
     */
    bspSolutionActionListener =  new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            if (! uiUpdateTriggeredByTheModel) {
              // A real solution is applied with the current address. Index 0 (placeholder or "No
              // solution") removes the solution of lastSolutionType and shows the N/A card.
              if (bspSolutionComboBox.getSelectedIndex() > 0) {
                ReadOnlyBspDependency bspDep = (ReadOnlyBspDependency) bspSolutionTypeComboBox.getSelectedItem();
                controller.applySolution(middleware, bspDep, (Resource) bspSolutionComboBox.getSelectedItem(),
                    i2cAddr.toString());
                updateI2CPanel(bspDep);
              } else {
                controller.removeSolution(middleware,lastSolutionType);
                updateI2CPanel(null);
              }
            }
          }
        };
   
        bspSolutionComboBox.addActionListener(bspSolutionActionListener);

  }

  public JLabel getBspNameLabel() {
    return bspNameLabel;
  }

  public JComboBox<ReadOnlyBspDependency> getBspComponentComboBox() {
    return bspSolutionTypeComboBox;
  }

  public JComboBox<Resource> getBspSolutionComboBox() {
    return bspSolutionComboBox;
  }

  public JPanel getBspI2CAddressPanel() {
    return bspI2CAddressPanel;
  }

  public JLabel getBspApiLabel() {
    return bspApiLabel;
  }

  public void selectSolution(boolean useStSolution) {
    // Assigned before any selection change because the type listener's updateSolutionComboBox
    // reads it to choose between the ST and user solution names.
    this.useStSolution = useStSolution;
    boolean solutionFound = false;
    uiUpdateTriggeredByTheModel = true;
    // Without I2C the loop does not break, so the last matching dependency stays selected. With
    // I2C it stops at the first match and loads its address. For example, with deps A and B both
    // holding user solutions, the combo ends on B, or on A with B ignored when hasI2C is true.
    for (ReadOnlyBspDependency bspDep : bspDeps) {
      if (useStSolution) {
        if ( bspDep.hasStSolution()) {
          bspSolutionTypeComboBox.setSelectedItem(bspDep);
          // Choosing an ST solution locks both combos.
          disable();
          solutionFound = true;
        }
      } else {
        if (bspDep.hasUserSolution() ) {
          bspSolutionTypeComboBox.setSelectedItem(bspDep);
          solutionFound = true;
        }
      }
      if (solutionFound && hasI2C) {
        setI2cAddress(bspDep.getI2CAddr());
        break;
      }
    }
    // With no match, the previous type or the first entry is restored, which also refills the
    // solution combo.
    if (!solutionFound) {
      if (lastSolutionType != null) {
        bspSolutionTypeComboBox.setSelectedItem(lastSolutionType);
      } else {
        bspSolutionTypeComboBox.setSelectedIndex(0);
      }
    }
    uiUpdateTriggeredByTheModel = false;
  }

  public void updateResourceComboBox() {
    uiUpdateTriggeredByTheModel = true;
    // Fetches fresh solutions from the controller by BSP name and lastSolutionType's text, so
    // lastSolutionType must already be set.
    ReadOnlyBspDependency bspDep =controller.getBspSolutions(middleware, lastSolutionType.getBspName(), lastSolutionType.toString());
    if (bspDep != null) {
      updateSolutionComboBox(bspDep);
    }
    uiUpdateTriggeredByTheModel = false;
  }

  private void setI2cAddress(String value) {
    // An empty string gives 0, and a non-numeric one makes Integer.valueOf throw. Callers reach
    // this only when hasI2C holds, since the label exists only then.
    if (!value.isEmpty()) {
      i2cAddr = Integer.valueOf(value);
    } else {
      i2cAddr = 0;
    }
    bspI2CAddressLabel.setText(i2cAddr.toString());
    bspI2CAddressField.setValue(i2cAddr);
  }

  private void prepareLists(List<ReadOnlyBspDependency> bspDeps, String bspName) {
    List<ReadOnlyBspDependency> modeCompList = new ArrayList<>();
    for (ReadOnlyBspDependency bspDep : bspDeps) {
      modeCompList.add(bspDep);
      // One dependency whose IP name contains "I2C" is enough to give the whole row an I2C panel.
      hasI2C |= bspDep.getBspIpName().contains("I2C");
    }

    // With several types, a placeholder named after the BSP goes first, so 3 dependencies give 4
    // entries. A single dependency gets no placeholder.
    if (modeCompList.size() > 1) {
      lastSolutionType = new ReadOnlyBspDependency(bspName);
      modeCompList.add(0, lastSolutionType);
    }
    ReadOnlyBspDependency[] items = new ReadOnlyBspDependency[modeCompList.size()];
    bspSolutionTypeComboBox.setModel(new DefaultComboBoxModel<ReadOnlyBspDependency>(
        modeCompList.toArray(items)));

    // Kept disabled until a solution type fills it.
    bspSolutionComboBox.setEnabled(false);
  }

  private void updateSolutionComboBox(ReadOnlyBspDependency bspDep) {
    List<Resource> solutions = new ArrayList<>();
    solutions.addAll(bspDep.getSolutions());
    // Solutions [X, Y] become [Undefined, X, Y] and enable the combo. An empty list becomes [No
    // solution] with length 1, which leaves it disabled.
    if (solutions.isEmpty()) {
      solutions.add(SOLUTION_COMBO_EMPTY_ITEM);
    } else {
      solutions.add(0, COMBO_DEFAULT_RESOURCE);
    }
    Resource[] solutionItems = new Resource[solutions.size()];
    bspSolutionComboBox
        .setModel(new DefaultComboBoxModel<Resource>(solutions.toArray(solutionItems)));


    bspSolutionComboBox.setEnabled(solutionItems.length > 1);

    // The stored name is matched against the entries by name. When the name is non-empty, the I2C
    // panel shows the dependency's address even if no entry matched.
    String selectedSolution = useStSolution ? bspDep.getStSolution() : bspDep.getUserSolution();
    if (!selectedSolution.isEmpty()) {
      for( Resource resource: solutions ) {
          if (selectedSolution.equals(resource.getName())) {
            bspSolutionComboBox.setSelectedItem(resource);
            break;
          }
      }
      updateI2CPanel(bspDep);
    } else {
      bspSolutionComboBox.setSelectedIndex(0);
      updateI2CPanel(null);
    }
  }

  private void updateI2CPanel(ReadOnlyBspDependency bspDep) {
    if (hasI2C) {
      // A null dependency, or one whose IP name lacks "I2C", shows the N/A card.
      if ((bspDep != null) && bspDep.getBspIpName().contains("I2C")) {
        i2cLayout.show(bspI2CAddressPanel, I2C_LABEL);
        setI2cAddress(bspDep.getI2CAddr());
      } else {
        i2cLayout.show(bspI2CAddressPanel, I2C_NA);
      }
    }
  }

  private void switchComponents(boolean enabled) {
    for (JComponent comp : userInputs) {
      comp.setEnabled(enabled);
    }
  }

  public void enable() {
    switchComponents(true);
  }

  public void disable() {
    switchComponents(false);
  }

  public boolean hasI2C() {
    return hasI2C;
  }

  public boolean hasStSolution() {
    return hasStSolution;
  }
}

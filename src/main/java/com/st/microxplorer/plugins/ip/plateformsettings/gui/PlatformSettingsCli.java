/*
 * Exposes BSP setup on the command line as a "set bsp" command, registered when the object is
 * built. The command looks the middleware up by name among the current MCU's middlewares, checks
 * that the named solution exists for that BSP and can be assigned, tests the I2C address only for
 * solutions whose name contains "I2C", and only then asks the controller to apply it. As an
 * Observer it only logs model notifications and offers no Swing view.
 */
package com.st.microxplorer.plugins.ip.plateformsettings.gui;

import com.st.components.util.CommandLineListener;
import com.st.components.util.CommandLineManager;
import com.st.microxplorer.mcu.Middleware;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ip.plateformsettings.controller.AbstractController;
import com.st.microxplorer.plugins.ip.plateformsettings.model.BspModelNotification;
import com.st.microxplorer.plugins.ip.plateformsettings.model.Observer;
import com.st.microxplorer.plugins.ip.plateformsettings.model.ReadOnlyBspDependency;
import com.st.microxplorer.plugins.ip.plateformsettings.model.Resource;

import java.util.List;

import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class PlatformSettingsCli implements Observer {

    private static final Logger LOGGER = Logger.getLogger(PlatformSettingsCli.class.getName());

    private AbstractController controller;

    public PlatformSettingsCli(AbstractController controller) {
        this.controller = controller;
        addCommands();
    }

    @Override
    public void update(BspModelNotification id, String sender) {
        LOGGER.debug(String.format("id = %s, sender = %s", id.name(), sender));
    }

    @Override
    public JPanel getView() {
        return null;
    }

    /**
     * Returns the first middleware whose name equals the argument exactly, or null when none does,
     * which makes the command report failure.
     */
    private Middleware findMiddleware(String name) {
        for(Middleware mw : MxSystem.getMxMcu().getMiddlewares()) {
            if(mw.getName().equals(name))
                return mw;
        }
        return null;
    }

    /**
     * The first dependency of the middleware whose BSP name matches decides. If it lacks the named
     * solution the answer is false, even when another dependency with the same name has it.
     */
    private boolean canUseBspSolution(Middleware middleware, String bspName, String bspSolution) {
        // Dependencies are looked up under the middleware's own name; a middleware with no entry
        // cannot use any solution.
        List<ReadOnlyBspDependency> bspDeps = controller.getDependencies(middleware).get(middleware.getName());
        if(bspDeps != null) {
            for(ReadOnlyBspDependency bspDep : bspDeps) {
                if(bspDep.getBspName().equals(bspName)) {
                    for(Resource solution : bspDep.getSolutions()) {
                        if(solution.getName().equals(bspSolution))
                            return solution.canBeAssignedTo(middleware, bspDep);
                    }
                    return false;
                }
            }
        }
        return false;
    }

    private boolean testI2CAddress(Middleware middleware, String bspName, String bspSolution, Integer i2cAddress) {
        // Solutions without "I2C" in their name need no address, so any value, including the
        // default 0, passes.
        if(bspSolution.contains("I2C"))
            return controller.testI2CAddress(middleware, bspName, bspSolution, i2cAddress);
        return true;
    }

    private void addCommands() {
        CommandLineManager.addCommand("set bsp", "set bsp <middleware> <bsp name> <solution> [I2C address]", 3, new CommandLineListener() {

            @Override
            public boolean onCommandEntered(String[] args) {
                boolean status = false;
                Middleware middleware = findMiddleware(args[0]);
                if(middleware != null) {
                    String bspName = args[1];
                    String bspSolution = args[2];
                    // The optional fourth argument is parsed as a decimal integer, so "60" gives
                    // 60 and omitting it gives 0; non-numeric text throws NumberFormatException.
                    Integer i2cAddress = Integer.valueOf(args.length > 3 ? args[3] : "0");

                    // The short-circuit order matters: the address is tested only once the
                    // solution is known to be assignable, and the controller is called only if
                    // both checks pass; otherwise status stays false.
                    if(canUseBspSolution(middleware, bspName, bspSolution) &&
                            testI2CAddress(middleware, bspName, bspSolution, i2cAddress))
                        status = controller.applySolution(middleware, bspName, bspSolution, i2cAddress);
                }
                return status;
            }

        });

    }

}

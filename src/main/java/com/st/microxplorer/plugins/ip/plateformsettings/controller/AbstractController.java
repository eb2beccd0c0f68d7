package com.st.microxplorer.plugins.ip.plateformsettings.controller;

import com.st.microxplorer.mcu.Middleware;
import com.st.microxplorer.plugins.ip.plateformsettings.model.AbstractModel;
import com.st.microxplorer.plugins.ip.plateformsettings.model.ReadOnlyBspDependency;
import com.st.microxplorer.plugins.ip.plateformsettings.model.Resource;

import java.util.List;
import java.util.Map;

/**
 * Base for controllers that forward view and command-line requests to the model given at
 * construction; subclasses reach it through the protected field.
 */
public abstract class AbstractController {
    protected AbstractModel model;

    public AbstractController(AbstractModel model) {
        this.model = model;
    }
    /**
     * Link the BSP to the selected solution
     *
     * @param middleware The middleware used.
     * @param bspName The bsp name
     * @param solutionName the selected IP
     * @param i2cAddress the selected I2C
     * @return true if the operation was successful.
     */
    public abstract boolean applySolution(Middleware middleware, String bspName, String solutionName, Integer i2cAddress);

    /**
     * Link the BSP to the selected solution
     *
     * @param middleware The middleware used.
     * @param bsp the bsp
     * @param resourceSolution the selected H/W resource to use
     * @param i2cAddress the I2C address (if needed)
     */
    public abstract void applySolution(Middleware middleware, ReadOnlyBspDependency bsp, Resource resourceSolution, String i2cAddress);

    /**
     * Unlinks the given BSP dependency from its current solution for this middleware.
     */
    public abstract void removeSolution(Middleware middleware, ReadOnlyBspDependency bsp);

    /**
     * To test if the chosen I2C address is free or not
     *
     * @param middleware The middleware used.
     * @param bspName The bsp name
     * @param bspSolution the selected IP
     * @param address the selected I2C
     * @return true if the I2C address is free, false otherwise.
     */
    public abstract boolean testI2CAddress(Middleware middleware, String bspName, String bspSolution, Integer address);

    /**
     * Get the bsp dependencies, grouped by name.
     *
     * @param middleware The middleware used.
     */
    public abstract Map<String, List<ReadOnlyBspDependency>> getDependencies(Middleware middleware);

    public abstract void restoreDefaults(Middleware middleware);

    public abstract ReadOnlyBspDependency getBspSolutions(Middleware middleware, String bspName, String bspAPI);

    /**
     * Records, per middleware, whether the user chose to keep the ST default solution.
     */
    public abstract void keepStSolution(Middleware middleware, boolean keep);

    /**
     * True once a choice has been recorded for this middleware, so the question only needs asking
     * once.
     */
    public abstract boolean hasKeepStSolution(Middleware middleware);

    /**
     * Returns the recorded choice; check hasKeepStSolution first.
     */
    public abstract boolean keepStSolution(Middleware middleware);
}

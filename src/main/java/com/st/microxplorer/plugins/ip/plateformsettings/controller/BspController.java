/*
 * Keeps the view away from the model: each BSP operation is passed straight to the AbstractModel
 * given at construction, apart from the "keep ST solution" choice, which lives only in this
 * controller as one Boolean per Middleware. The string-address applySolution turns its text into a
 * number before delegating.
 */
package com.st.microxplorer.plugins.ip.plateformsettings.controller;

import com.st.microxplorer.mcu.Middleware;
import com.st.microxplorer.plugins.ip.plateformsettings.model.AbstractModel;
import com.st.microxplorer.plugins.ip.plateformsettings.model.ReadOnlyBspDependency;
import com.st.microxplorer.plugins.ip.plateformsettings.model.Resource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Bsp controller.
 * The view interacts with the controller to perform changes. Then the controller calls its model class.
 */
public class BspController extends AbstractController {

    /**
     * Per-middleware answer to the ST default settings question; a middleware with no entry has
     * not been asked yet.
     */
    private final Map<Middleware,Boolean> keepStSolution = new HashMap<>();

    public BspController(AbstractModel model) {
        super(model);
    }

    protected boolean isValid(int id) {
        return false;
    }

    @Override
    public boolean applySolution(Middleware middleware, String bspName, String solutionName, Integer i2cAddress) {
        return model.applySolution(middleware, bspName, solutionName, i2cAddress);
    }

    @Override
    public void applySolution(Middleware middleware, ReadOnlyBspDependency bsp, Resource resourceSolution, String i2cAddress) {
        // An empty address becomes 0; otherwise the text is parsed as a decimal Integer, so "72"
        // gives 72 and non-numeric text throws NumberFormatException.
        Integer i2cAddressInt = 0;
        if(!i2cAddress.isEmpty())
            i2cAddressInt = Integer.valueOf(i2cAddress);
        model.applySolution(middleware, bsp, resourceSolution, i2cAddressInt);
    }

    @Override
    public void removeSolution(Middleware middleware, ReadOnlyBspDependency bsp) {
        model.removeSolution(middleware, bsp);
    }

    @Override
    public Map<String, List<ReadOnlyBspDependency>> getDependencies(Middleware middleware) {
        return model.getDependencies(middleware);
    }


    @Override
    public boolean testI2CAddress(Middleware middleware, String bspName, String bspSolution, Integer address) {
        return model.testI2CAddress(middleware, bspSolution, bspName, address);
    }

    @Override
    public void restoreDefaults(Middleware middleware) {
        model.restoreDefaults(middleware);
    }

    @Override
    public ReadOnlyBspDependency getBspSolutions(Middleware middleware, String bspName, String bspAPI) {
        return model.getBspSolutions(middleware,bspName,bspAPI);
    }

    @Override
    public void keepStSolution(Middleware middleware, boolean keep) {
        keepStSolution.put(middleware,keep);
    }

    @Override
    public boolean hasKeepStSolution(Middleware middleware) {
        return keepStSolution.containsKey(middleware);
    }

    /**
     * Call only after hasKeepStSolution returns true for this middleware: a missing entry yields
     * null, and unboxing it to boolean throws.
     */
    @Override
    public boolean keepStSolution(Middleware middleware) {
        return keepStSolution.get(middleware);
    }

}

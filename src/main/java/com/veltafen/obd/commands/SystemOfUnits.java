package com.veltafen.obd.commands;

/**
 * <p>SystemOfUnits interface.</p>
 *
 */
public interface SystemOfUnits {

    /**
     * <p>getImperialUnit.</p>
     *
     * @return a float.
     */
    public abstract float getImperialUnit();
}

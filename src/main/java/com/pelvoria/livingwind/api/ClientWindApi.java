/*
 * Static facade whose every method forwards directly to ClientWindState with no extra logic.
 * Visual and HUD code can therefore read the client's copy of the wind without referring to the
 * client state class itself.
 */
package com.pelvoria.livingwind.api;

import com.pelvoria.livingwind.client.ClientWindState;

/**
 * Narrow client-side wind readers for visuals and HUDs. This must not expose server internals.
 */
public final class ClientWindApi {
    /**
     * Private so the class is never instantiated; all access goes through the static readers.
     */
    private ClientWindApi() {
    }

    public static float globalStrength() {
        return ClientWindState.strength();
    }

    public static float altitudeStrength() {
        return ClientWindState.altitudeStrength();
    }

    public static float localStrength() {
        return ClientWindState.localStrength();
    }

    /**
     * Position-based readers pass the coordinates through unchanged; any per-position sampling
     * happens in ClientWindState.
     */
    public static float strengthAt(double x, double y, double z) {
        return ClientWindState.strengthAt(x, y, z);
    }

    public static float windXAt(double x, double y, double z) {
        return ClientWindState.windXAt(x, y, z);
    }

    public static float windZAt(double x, double y, double z) {
        return ClientWindState.windZAt(x, y, z);
    }

    public static float directionDegrees() {
        return ClientWindState.directionDegrees();
    }

    public static float globalWindX() {
        return ClientWindState.globalWindX();
    }

    public static float globalWindZ() {
        return ClientWindState.globalWindZ();
    }

    public static float localWindX() {
        return ClientWindState.localWindX();
    }

    public static float localWindZ() {
        return ClientWindState.localWindZ();
    }

    public static float turbulence() {
        return ClientWindState.turbulence();
    }

    public static boolean windyPeriod() {
        return ClientWindState.windyPeriod();
    }

    public static boolean stormFront() {
        return ClientWindState.stormFront();
    }

    /**
     * Forwards to hasServerState, so the name differs from the method it wraps; callers can check
     * it before relying on the other readers.
     */
    public static boolean hasWindState() {
        return ClientWindState.hasServerState();
    }
}

/*
 * Lists how grounded entities react to wind. LEGACY stands for a setting that visible resolves to
 * DIRECTIONAL or PUSH from a separate boolean, and each mode packs into and unpacks from an int of
 * flags.
 */
package com.pelvoria.livingwind.wind;

public enum GroundedWindMode {
    LEGACY,
    PUSH,
    DIRECTIONAL,
    BOTH,
    OFF;

    public static final String HELP =
            "PUSH: wind physically moves entities even when stationary, including sideways. "
                    + "DIRECTIONAL: moving with wind speeds them up; moving against it slows them down, with no passive drift. "
                    + "BOTH: combines these effects. OFF: no grounded wind. Airborne wind is independent.";

    /**
     * Values 0 and 5 to 7 decode to LEGACY.
     */
    public static GroundedWindMode fromFlags(int flags) {
        // The mode is packed into bits 16-18 of the flags.
        int value = (flags >>> 16) & 7;
        return switch (value) {
            case 1 -> PUSH;
            case 2 -> DIRECTIONAL;
            case 3 -> BOTH;
            case 4 -> OFF;
            default -> LEGACY;
        };
    }

    public GroundedWindMode visible(boolean legacyDirectional) {
        if (this != LEGACY) return this;
        return legacyDirectional ? DIRECTIONAL : PUSH;
    }

    /**
     * Cycles PUSH, DIRECTIONAL, BOTH, OFF and back to PUSH. LEGACY is resolved first, so the
     * result is never LEGACY.
     */
    public GroundedWindMode nextVisible(boolean legacyDirectional) {
        return switch (visible(legacyDirectional)) {
            case PUSH -> DIRECTIONAL;
            case DIRECTIONAL -> BOTH;
            case BOTH -> OFF;
            default -> PUSH;
        };
    }

    /**
     * Shifts the ordinal to bit 16, which matches fromFlags, so each mode round-trips; for
     * example, BOTH is 3 << 16.
     */
    public int flags() { return ordinal() << 16; }
    public boolean directional() { return this == DIRECTIONAL || this == BOTH; }
    /**
     * Used unresolved, LEGACY counts as pushing but not as directional.
     */
    public boolean pushes() { return this == PUSH || this == BOTH || this == LEGACY; }
}

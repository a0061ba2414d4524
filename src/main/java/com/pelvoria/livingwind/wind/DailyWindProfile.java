/*
 * Chooses a day's wind regime from a random roll and decodes saved ids, falling back to an older
 * offset value.
 */
package com.pelvoria.livingwind.wind;

/** A persisted regime for one Minecraft day. */
public enum DailyWindProfile {
    CALM,
    ORDINARY,
    BREEZY;

    public static DailyWindProfile fromSavedId(int id, float legacyOffset) {
        if (id >= 0 && id < values().length) return values()[id];
        // An id outside 0..2 falls back to the offset: below -0.08 gives CALM, 0.255 or more gives
        // BREEZY.
        return legacyOffset < -0.08F ? CALM : legacyOffset >= 0.255F ? BREEZY : ORDINARY;
    }

    public static boolean breezyAllowed(long day, long lastBreezyDay) {
        // Blocks BREEZY only on the day right after a breezy day; Long.MIN_VALUE means no breezy
        // day has been recorded.
        return lastBreezyDay == Long.MIN_VALUE || lastBreezyDay != day - 1L;
    }

    public static DailyWindProfile roll(float roll, float calmChance, float breezyChance,
            long day, long lastBreezyDay) {
        if (roll < calmChance) return CALM;
        // A blocked BREEZY roll falls to ORDINARY, not CALM.
        if (roll < Math.min(1.0F, calmChance + breezyChance)
                && breezyAllowed(day, lastBreezyDay)) return BREEZY;
        return ORDINARY;
    }
}

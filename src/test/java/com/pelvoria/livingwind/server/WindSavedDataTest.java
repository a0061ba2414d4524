/*
 * Sets a forced strength, a direction, a daily mode and a windy period through commands. It then
 * saves the level's data storage to tags and loads it back. The reloaded WindSavedData must be a
 * new instance that reports the same values, with remaining times measured at one fixed game time,
 * and it must serialize to an equal tag.
 */
package com.pelvoria.livingwind.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import com.pelvoria.livingwind.wind.DailyWindProfile;

import example.ExampleHost;

import java.nio.file.Path;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The level's wind is kept in saved data and survives a save and reload of it. */
class WindSavedDataTest {
    @TempDir
    Path gameDir;

    @Test
    void windSurvivesSaveAndReload() {
        ExampleHost host = new ExampleHost(gameDir);
        host.run("/livingwind strength 1.2");
        host.run("/livingwind direction 200");
        host.run("/livingwind day_mode calm");
        // An explicit strength of 0.5 and a length of 60 s are given, so the saved period does not
        // depend on the defaults.
        host.run("/livingwind windyperiod start 0.5 60");
        // Twenty ticks pass so that the remaining times are no longer at their starting values.
        for (int i = 0; i < 20; i++) host.tick();
        WindSavedData before = WindSavedData.get(host.overworld);
        // Both copies are queried at this one game time, so remaining ticks can be compared
        // exactly.
        long now = host.overworld.getGameTime();

        Map<String, CompoundTag> saved = host.overworld.getDataStorage().save();
        // Loading the saved tags replaces the stored entry, which is why get() then returns a
        // different object.
        host.overworld.getDataStorage().load(saved);
        WindSavedData after = WindSavedData.get(host.overworld);

        assertNotSame(before, after);
        assertEquals(before.commandForcedStrength(), after.commandForcedStrength());
        assertEquals(before.commandForcedStrengthTicksRemaining(now), after.commandForcedStrengthTicksRemaining(now));
        assertEquals(before.commandBaseDirection(), after.commandBaseDirection());
        assertEquals(before.commandManualWindyTicksRemaining(now), after.commandManualWindyTicksRemaining(now));
        assertEquals(DailyWindProfile.CALM, after.commandCurrentDailyProfile());
        // Comparing the full tags also covers any fields that the getters above do not expose.
        assertEquals(before.save(new CompoundTag()), after.save(new CompoundTag()));
    }
}

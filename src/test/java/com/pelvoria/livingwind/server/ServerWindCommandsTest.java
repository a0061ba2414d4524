/*
 * Types /livingwind commands into one ExampleHost that all tests share, checks the returned chat
 * text, and reads the results back through WindApi and WindSavedData. The host is built once in
 * @BeforeAll, so saved wind state and static config carry over between tests in any order. Each
 * test therefore asserts only on what its own commands set. run() ticks the host after each
 * command so that the effects can settle before anything is read.
 */
package com.pelvoria.livingwind.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvoria.livingwind.api.WindApi;
import com.pelvoria.livingwind.config.WindConfig;
import com.pelvoria.livingwind.wind.DailyWindProfile;

import example.ExampleHost;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The /livingwind commands as a player types them into the example host. */
class ServerWindCommandsTest {
    @TempDir
    static Path gameDir;
    static ExampleHost host;

    @BeforeAll
    static void start() {
        host = new ExampleHost(gameDir);
        // Forty ticks let the level settle before the first command.
        for (int i = 0; i < 40; i++) host.tick();
    }

    /**
     * Returns the command's output lines joined with newlines, and ticks the host 40 times
     * afterwards.
     */
    private static String run(String line) {
        List<String> out = host.run(line);
        for (int i = 0; i < 40; i++) host.tick();
        return String.join("\n", out);
    }

    @Test
    void statusPrintsWindDaySummaryAndFactors() {
        String status = run("/livingwind status");
        assertTrue(status.startsWith("Living Wind | server wind "), status);
        assertTrue(status.contains("Day Mode:"), status);
        assertTrue(status.contains("Night x") && status.contains("global x"), status);
    }

    @Test
    void strengthAndDirectionAreForced() {
        assertTrue(run("/livingwind strength 1.5").contains("strength forced to 1.50"));
        assertEquals(1.5F, WindApi.get(host.overworld).strength(), 0.01F);
        // Status reports the lock as forced strength, then a slash and the rest of the value.
        assertTrue(run("/livingwind status").contains("Lock: 1.50/"));

        assertTrue(run("/livingwind direction 90").contains("direction pushed to 90.0 degrees"));
        assertEquals(90.0F, WindSavedData.get(host.overworld).commandBaseDirection());
        // The effective direction may differ from the pushed base by up to 30 degrees.
        assertEquals(90.0F, WindApi.get(host.overworld).directionDegrees(), 30.0F);
    }

    @Test
    void outOfRangeStrengthIsRefusedAndChangesNothing() {
        WindSavedData data = WindSavedData.get(host.overworld);
        float before = data.commandForcedStrength();
        // The host is called directly, without ticks, because a refused command changes nothing.
        String out = String.join("\n", host.run("/livingwind strength 9"));
        // The command argument's upper bound of 2.5 rejects 9 before the command body runs.
        assertTrue(out.contains("Float must not be more than 2.5, found 9.0"), out);
        assertEquals(before, data.commandForcedStrength());
    }

    @Test
    void gustAndWindyPeriodStartAndStop() {
        assertTrue(run("/livingwind gust 0.8 10").contains("Started Living Wind gust: +0.80 for 10s."));
        // With no arguments, the windy period starts at +0.38 for 180 s.
        assertTrue(run("/livingwind windyperiod start").contains("windy period: +0.38 for 180s"));
        WindSavedData data = WindSavedData.get(host.overworld);
        // Remaining ticks are measured from the current game time, so a running period shows more
        // than 0.
        assertTrue(data.commandManualWindyTicksRemaining(host.overworld.getGameTime()) > 0L);
        assertTrue(run("/livingwind status").contains("windy true"));
        assertTrue(run("/livingwind windyperiod stop").contains("Stopped the current Living Wind windy period"));
        assertEquals(0L, data.commandManualWindyTicksRemaining(host.overworld.getGameTime()));
    }

    @Test
    void dayModeAndNatural() {
        assertTrue(run("/livingwind day_mode breezy").contains("Day Mode: BREEZY (manual"));
        assertEquals(DailyWindProfile.BREEZY, WindSavedData.get(host.overworld).commandCurrentDailyProfile());
        assertTrue(run("/livingwind status").contains("Day Mode: BREEZY"));
        assertTrue(run("/livingwind natural").contains("returned to natural simulation"));
        // Returning to natural simulation also clears the forced strength time, leaving 0 ticks.
        assertEquals(0L, WindSavedData.get(host.overworld).commandForcedStrengthTicksRemaining(host.overworld.getGameTime()));
    }

    @Test
    void breezyDayIsRefusedWhenDisabled() {
        WindConfig.BREEZY_DAYS_ENABLED.set(false);
        try {
            assertEquals("Breezy Days are disabled in Living Wind configuration.", run("/livingwind day_mode breezy"));
        } finally {
            // Breezy days are turned back on in finally, because the shared static config would
            // otherwise affect the other tests.
            WindConfig.BREEZY_DAYS_ENABLED.set(true);
        }
    }
}

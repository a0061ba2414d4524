/*
 * Checks that the common wind config survives a round trip through a real TOML file. Registering
 * WindConfig.SPEC on a ModContainer writes a missing file with all defaults and loads it into the
 * static WindConfig values. A second registration on a fresh container rereads the hand-edited
 * file: valid edits are kept, while out-of-range numbers and unknown enum names are corrected both
 * in memory and on disk. Because WindConfig values are static, each step reads what the step
 * before it left behind.
 */
package com.pelvoria.livingwind.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlParser;

import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Loads the mod's own server spec from a real TOML file through the ModContainer stand-in. */
class ConfigFileTest {
    /**
     * The same file name is used for both registrations and all reads, so they all see one file.
     */
    private static final String FILE = "livingwind-common.toml";

    @Test
    void fileIsCreatedReadCorrectedAndSaved(@TempDir Path dir) throws Exception {
        Path file = dir.resolve(FILE);
        // The file does not exist yet, so this call both creates it and fills the static config
        // values.
        new ModContainer("livingwind", dir).registerConfig(ModConfig.Type.COMMON, WindConfig.SPEC, FILE);

        // A missing file is created with every default, under its section.
        CommentedConfig written = new TomlParser().parse(Files.readString(file));
        // Keys are dotted with their section name, so "events.breezyDaysEnabled" is the key
        // breezyDaysEnabled inside the [events] table.
        assertEquals(Boolean.TRUE, written.get("events.breezyDaysEnabled"));
        assertEquals(0.04D, (Double) written.get("wind.minimumBaseStrength"), 1e-9);
        assertEquals("REDUCED_GUSTY", written.get("dimensions.netherWindMode"));
        assertTrue(WindConfig.BREEZY_DAYS_ENABLED.get());

        // Hand edits: one valid change, two out-of-range numbers, one unknown enum name.
        String text = Files.readString(file)
                .replaceFirst("breezyDaysEnabled = true", "breezyDaysEnabled = false")
                .replaceFirst("minimumBaseStrength = 0\\.04", "minimumBaseStrength = 9.0")
                .replaceFirst("syncIntervalTicks = 40", "syncIntervalTicks = 5")
                .replaceFirst("netherWindMode = \"REDUCED_GUSTY\"", "netherWindMode = \"NORMAL\"")
                .replaceFirst("endWindMode = \"DISABLED\"", "endWindMode = \"SIDEWAYS\"");
        // The edited text replaces the whole file before the second load.
        Files.writeString(file, text);
        // A new container is needed so that the changed file is read again.
        new ModContainer("livingwind", dir).registerConfig(ModConfig.Type.COMMON, WindConfig.SPEC, FILE);

        assertFalse(WindConfig.BREEZY_DAYS_ENABLED.get());
        // The out-of-range 9.0 comes back as 1.5, not as the 0.04 default.
        assertEquals(1.5D, WindConfig.MIN_BASE_STRENGTH.get(), 1e-9);
        // Likewise, 5 is read back as 10, not as the default of 40.
        assertEquals(10, WindConfig.SYNC_INTERVAL_TICKS.get());
        assertEquals(WindConfig.NetherWindMode.NORMAL, WindConfig.NETHER_WIND_MODE.get());
        // SIDEWAYS names no constant, so the default DISABLED is kept.
        assertEquals(WindConfig.EndWindMode.DISABLED, WindConfig.END_WIND_MODE.get());
        // The corrections are also written back to disk, so reparsing the file shows them.
        CommentedConfig corrected = new TomlParser().parse(Files.readString(file));
        assertEquals(1.5D, (Double) corrected.get("wind.minimumBaseStrength"), 1e-9);
        assertEquals(10, corrected.<Integer>get("network.syncIntervalTicks"));
        assertEquals("DISABLED", corrected.get("dimensions.endWindMode"));

        // set + save writes the file.
        WindConfig.BREEZY_DAYS_ENABLED.set(true);
        // set alone changes the value in memory; save is the call this test relies on to rewrite
        // the file.
        WindConfig.BREEZY_DAYS_ENABLED.save();
        assertEquals(Boolean.TRUE, new TomlParser().parse(Files.readString(file)).get("events.breezyDaysEnabled"));
    }
}

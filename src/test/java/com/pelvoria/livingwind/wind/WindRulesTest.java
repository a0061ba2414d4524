/*
 * Every test shares one ExampleHost, built once with strength 1 and ticked 20 times before the
 * first test. Tests read WindApi and WindDimensionSettings against it and change global config
 * lists. Host state such as the strength set by a command or a registered biome carries over
 * between tests.
 */
package com.pelvoria.livingwind.wind;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvoria.livingwind.api.WindApi;
import com.pelvoria.livingwind.config.WindConfig;
import com.pelvoria.livingwind.network.WindSyncPayload;

import example.ExampleHost;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Dimension modes, the blacklist and altitude scaling as the server applies them. */
class WindRulesTest {
    @TempDir
    static Path gameDir;
    static ExampleHost host;

    @BeforeAll
    static void start() {
        host = new ExampleHost(gameDir);
        host.run("/livingwind strength 1");
        for (int i = 0; i < 20; i++) host.tick();
    }

    @AfterEach
    void restore() {
        // Both lists are global config, so clearing them after each test keeps one test's modes or
        // blacklist out of the next.
        WindConfig.DIMENSION_MODES.set(List.of());
        WindConfig.DIMENSION_BLACKLIST.set(List.of());
    }

    @Test
    void dimensionModesResolveInPriorityOrder() {
        ServerLevel end = host.server.getLevel(Level.END);
        ServerLevel nether = host.server.getLevel(Level.NETHER);
        // With both lists empty, the End defaults to DISABLED, the Nether to REDUCED_GUSTY and the
        // Overworld to NORMAL.
        assertEquals(WindDimensionSettings.Mode.DISABLED, WindDimensionSettings.mode(end));
        assertEquals(WindDimensionSettings.Mode.REDUCED_GUSTY, WindDimensionSettings.mode(nether));
        assertEquals(WindDimensionSettings.Mode.NORMAL, WindDimensionSettings.mode(host.overworld));

        // Surrounding spaces and upper case still match the overworld id.
        WindConfig.DIMENSION_BLACKLIST.set(List.of(" Minecraft:Overworld "));
        assertTrue(WindDimensionBlacklist.contains(host.overworld));
        // An explicit mode entry wins over the blacklist; a malformed one is ignored.
        WindConfig.DIMENSION_MODES.set(List.of("minecraft:overworld=strong", "minecraft:the_end=LOUD"));
        // Mode names match without regard to case, so "strong" gives STRONG.
        assertEquals(WindDimensionSettings.Mode.STRONG, WindDimensionSettings.mode(host.overworld));
        // LOUD names no mode, so the End keeps its default, DISABLED.
        assertEquals(WindDimensionSettings.Mode.DISABLED, WindDimensionSettings.mode(end));
        assertFalse(WindDimensionSettings.validEntry("minecraft:the_end="));
    }

    @Test
    void disabledDimensionIsCalmAndRefusesCommands() {
        WindConfig.DIMENSION_MODES.set(List.of("minecraft:overworld=DISABLED"));
        // The host's strength is 1, yet a DISABLED dimension reports 0 through WindApi.
        assertEquals(0.0F, WindApi.get(host.overworld).strength());
        // A command in a disabled dimension answers with this single line.
        assertEquals(List.of("Living Wind is disabled in this dimension."), host.run("/livingwind day_mode calm"));
        host.run("/livingwind strength 2");
        // The last payload delivered must describe the dimension as disabled with zero strength,
        // whatever strength was asked for.
        WindSyncPayload payload = (WindSyncPayload) PacketDistributor.lastDelivery().payload();
        assertTrue(payload.windDisabled());
        assertEquals(0.0F, payload.strength());
        assertEquals("Day Mode: wind disabled", payload.debugSummary());
    }

    @Test
    void altitudeScalesOnlyTheOverworld() {
        float base = WindApi.get(host.overworld).strength();
        assertEquals(base, WindApi.getAt(host.overworld, new BlockPos(0, 40, 0)).strength(), 1.0E-4F);
        // Strength is unchanged at y 40, 1.175 times the base at y 128 and 1.35 times at y 300;
        // base 2.0 gives 2.35 and 2.7.
        assertEquals(base * 1.175F, WindApi.getAt(host.overworld, new BlockPos(0, 128, 0)).strength(), 1.0E-4F);
        assertEquals(base * 1.35F, WindApi.getAt(host.overworld, new BlockPos(0, 300, 0)).strength(), 1.0E-4F);
        ServerLevel nether = host.server.getLevel(Level.NETHER);
        // Outside the overworld the multiplier stays 1.0, even at y 300.
        assertEquals(1.0F, WindApi.altitudeMultiplier(nether, 300));
    }

    @Test
    void blackIceGlaciersStrengthenNetherWind() {
        ServerLevel nether = host.server.getLevel(Level.NETHER);
        BlockPos pos = new BlockPos(0, 70, 0);
        float base = WindApi.get(nether).strength();
        // Before the biome changes, this nether position has the dimension's plain strength.
        assertEquals(base, WindApi.getAt(nether, pos).strength());
        ((MappedRegistry<Biome>) host.server.registryAccess().lookupOrThrow(Registries.BIOME))
                .register(WindBiomeModifiers.BLACK_ICE_GLACIERS.location(), new Biome(-0.5F, false));
        // The biome is registered under this key just above, then the nether is put in it.
        nether.setBiome(WindBiomeModifiers.BLACK_ICE_GLACIERS);
        // Expected is base times 1.65, clamped to 1.35 through 2.65: base 1.0 gives 1.65, base 0.5
        // gives 0.825 raised to 1.35, base 2.0 gives 3.3 lowered to 2.65.
        assertEquals(Math.max(1.35F, Math.min(2.65F, base * 1.65F)), WindApi.getAt(nether, pos).strength(), 1.0E-4F);
    }
}

/*
 * Adjusts wind in the End when a compat feature is switched on, the world's End wind mode is
 * DISABLED and no explicit End rule exists; in every other case both entry points return the raw
 * snapshot unchanged. configure must run first to set the flag and multipliers, which the other
 * methods read. at gives a light breeze only inside one biome and blends toward storm strength as
 * thunder rises. global stays calm until a storm starts. Both rebuild the snapshot through
 * withStrength, which keeps direction, turbulence and the other fields.
 */
package com.pelvoria.livingwind.wind;

import com.pelvoria.livingwind.config.WindConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

/** Scoped End wind for the_beyond while End wind is otherwise disabled and has no explicit rule. */
public final class BeyondEndWindCompat {
    public static final ResourceKey<Biome> LUSTROUS_ECHOES =
            ResourceKey.create(Registries.BIOME,
                    Identifier.tryParse("the_beyond:lustrous_echoes"));

    /**
     * Written last in configure, after both multipliers. Because all three fields are volatile, a
     * thread that sees the new flag also sees the new multipliers.
     */
    private static volatile boolean installedAndEnabled;
    private static volatile float biomeWindMultiplier = 1.0F;
    private static volatile float stormWindMultiplier = 1.0F;

    private BeyondEndWindCompat() {}

    public static void configure(boolean available, float biomeMultiplier, float stormMultiplier) {
        // Clamping to 0..3 caps the later storm value at 0.85*3 = 2.55 or more before the final
        // 2.5 clamp. A multiplier of 0 turns that wind component off.
        biomeWindMultiplier = Mth.clamp(biomeMultiplier, 0.0F, 3.0F);
        stormWindMultiplier = Mth.clamp(stormMultiplier, 0.0F, 3.0F);
        installedAndEnabled = available;
    }

    public static boolean scopedEnd(ServerLevel level) {
        return installedAndEnabled
                && level.dimension() == Level.END
                && WindConfig.END_WIND_MODE.get() == WindConfig.EndWindMode.DISABLED
                && !WindDimensionSettings.hasExplicitEndRule();
    }

    public static WindSnapshot at(ServerLevel level, BlockPos pos, WindSnapshot raw) {
        if (!scopedEnd(level)) return raw;
        float base = Math.max(0.0F, raw.strength());
        boolean breezyBiome = level.getBiome(pos).is(LUSTROUS_ECHOES);
        // Example: raw strength 0.5 gives min(0.55, 0.3) = 0.3, which is above the 0.12 floor.
        // Outside the biome the breeze is 0, so with no thunder the strength becomes 0.
        float breeze = breezyBiome ? Math.max(0.12F, Math.min(0.55F, base * 0.6F)) * biomeWindMultiplier : 0.0F;
        float stormProgress = Mth.clamp(level.getThunderLevel(1.0F), 0.0F, 1.0F);
        float storm = Math.max(0.85F, base) * stormWindMultiplier;
        // With thunder at 0 the result is the breeze. At full thunder it is the larger of breeze
        // and storm. Example: breeze 0.3, storm max(0.85, 0.5) = 0.85, thunder 0.5 gives 0.575.
        float strength = Mth.lerp(stormProgress, breeze, Math.max(breeze, storm));
        return withStrength(raw, Mth.clamp(strength, 0.0F, 2.5F));
    }

    public static WindSnapshot global(ServerLevel level, WindSnapshot raw) {
        if (!scopedEnd(level)) return raw;
        float stormProgress = Mth.clamp(level.getThunderLevel(1.0F), 0.0F, 1.0F);
        // Thunder at or below 0.001 is treated as no storm, so the calm snapshot replaces the raw
        // wind entirely.
        if (stormProgress <= 0.001F) return WindDimensionBlacklist.calm(level.getGameTime());
        float storm = Math.max(0.85F, Math.max(0.0F, raw.strength())) * stormWindMultiplier;
        // Scales linearly with thunder. Example: raw 0.4 and thunder 0.5 give 0.85 * 0.5 = 0.425.
        return withStrength(raw, Mth.clamp(storm * stormProgress, 0.0F, 2.5F));
    }

    private static WindSnapshot withStrength(WindSnapshot wind, float strength) {
        // Gust strength is forced to 0 whenever strength is 0 or less, so a zeroed breeze cannot
        // still gust.
        return new WindSnapshot(strength, wind.directionDegrees(), wind.turbulence(),
                wind.directionInstability(), strength <= 0.0F ? 0.0F : wind.gustStrength(),
                wind.windyPeriod(), wind.stormFront(), wind.gameTime());
    }
}

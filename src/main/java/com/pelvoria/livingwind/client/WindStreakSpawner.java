/*
 * Spawns wind streak particles in front of the player once per tick at most, at a rate driven by
 * wind strength above a configured minimum. Two static values carry over between ticks: a
 * fractional spawn credit and the last level seen. A new level clears both the credit and the
 * particle's active count. Each spawn picks a random point ahead of the view and gives it up if
 * the point is unloaded, solid, sheltered, under water, or if particles are set to minimal.
 */
package com.pelvoria.livingwind.client;

import com.pelvoria.livingwind.client.particle.WindStreakParticle;
import com.pelvoria.livingwind.config.ClientWindConfig;
import com.pelvoria.livingwind.registry.ModParticles;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ParticleStatus;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class WindStreakSpawner {
    private WindStreakSpawner() {}
    private static float spawnCredit;
    private static ClientLevel previousLevel;

    public static void reset() {
        previousLevel = null;
        spawnCredit = 0F;
        WindStreakParticle.resetActiveCount();
    }

    public static void tick(ClientLevel level, Player player) {
        if (previousLevel != level) {
            previousLevel = level; spawnCredit = 0F;
            WindStreakParticle.resetActiveCount();
        }
        // Disabled streaks also drop any saved credit.
        if (!ClientWindConfig.WIND_STREAKS_ENABLED.get()) { spawnCredit = 0F; return; }
        float wind = ClientWindState.altitudeStrength();
        float minWind = ClientWindConfig.WIND_STREAKS_MIN_STRENGTH.get().floatValue();
        float density = ClientWindConfig.WIND_STREAKS_DENSITY.get().floatValue();
        int maxActive = ClientWindConfig.WIND_STREAKS_MAX_ACTIVE.get();
        if (wind < minWind || density <= 0F || maxActive <= 0) return;
        if (WindStreakParticle.activeCount() >= maxActive) return;

        // Spawn rate grows with wind above the threshold; credit accumulates per tick.
        float aboveThreshold = Math.max(0F, wind - minWind);
        // Example: wind 0.5 above the minimum gives 0.5*(0.85+2.3) = 1.575 streaks per second,
        // which at density 1 adds about 0.079 credit per tick, or one streak about every 13 ticks.
        float streaksPerSecond = 0.50F * Mth.clamp(0.85F + 4.6F * aboveThreshold,
                0F, 8.4F);
        // Capped at 1.7, so the surplus carried after one spawn stays below 1 and a tick never
        // owes a second streak.
        spawnCredit = Math.min(1.7F,
                spawnCredit + density * streaksPerSecond / 20F);
        if (spawnCredit < 1F) return;
        // Credit is spent before the placement checks, so a rejected spot still uses up this
        // spawn.
        spawnCredit -= 1F;

        RandomSource random = level.getRandom();
        Vec3 look = player.getLookAngle();
        double horizontal = Math.hypot(look.x, look.z);
        // Looking straight up or down gives no horizontal direction, so forward defaults to +Z.
        double forwardX = horizontal > 0.01D ? look.x / horizontal : 0D;
        double forwardZ = horizontal > 0.01D ? look.z / horizontal : 1D;
        // Up to 15.5 blocks to either side and 6 to 20 blocks ahead.
        double side = (random.nextDouble() - 0.5D) * 31.0D;
        double ahead = 6.0D + random.nextDouble() * 14.0D;
        // (-forwardZ, forwardX) is the horizontal perpendicular, so the side offset goes across
        // the view.
        double x = player.getX() + forwardX * ahead - forwardZ * side;
        // 78 percent land between 4.5 below and 7 above eye level; the rest between 7 and 14
        // above.
        double vertical = random.nextDouble() < 0.78D
                ? -4.5D + random.nextDouble() * 11.5D
                : 7.0D + random.nextDouble() * 7.0D;
        double y = player.getEyeY() + vertical;
        double z = player.getZ() + forwardZ * ahead + forwardX * side;
        BlockPos at = BlockPos.containing(x, y, z);
        // The chosen block must be inside build height, loaded and air.
        if (level.isOutsideBuildHeight(at) || !level.hasChunkAt(at) || !level.getBlockState(at).isAir()) return;
        if (WindShelter.nativeEmitterExposureAt(level, x, y, z) < 0.75F) return;
        if (ParticleWaterProtection.isSubmergedAtEmitter(level, x, y, z)) return;
        if (Minecraft.getInstance().options.particles().get()
                == ParticleStatus.MINIMAL) return;
        level.addParticle(ModParticles.WIND_STREAK.get(), x, y, z, 0D, 0D, 0D);
    }
}

/*
 * Changes how many leaf particles of the particular kind appear per spawn, through three hooks
 * called in order on one thread for each creation. beginCreate stores a per-thread spawn context,
 * allowCurrentAdd may drop the particle, and finishCreate adds the extra copies. The extras go
 * through the same engine, so a per-thread flag makes all three hooks pass them through untouched.
 */
package com.pelvoria.livingwind.client;

import com.pelvoria.livingwind.config.ClientWindConfig;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Scales the spawn count of particular leaf particles by a multiplier: below one, spawns are
 * randomly dropped; above one, extra copies are created spread within the source block and tinted
 * with the source leaf color.
 */
public final class ParticularLeafCompat {
    /**
     * Holds the spawn being created on this thread between beginCreate and finishCreate; absent
     * when no scaling applies.
     */
    private static final ThreadLocal<SpawnContext> CURRENT = new ThreadLocal<>();
    private static final ThreadLocal<Boolean> CREATING_EXTRA = ThreadLocal.withInitial(() -> false);

    private ParticularLeafCompat() {
    }

    /**
     * Returns false only to cancel the spawn when particular leaves are disabled. A multiplier
     * within 0.0001 of 1 leaves no context, so the later hooks do nothing.
     */
    public static boolean beginCreate(
            ParticleOptions options,
            double x,
            double y,
            double z,
            double xSpeed,
            double ySpeed,
            double zSpeed) {
        if (Boolean.TRUE.equals(CREATING_EXTRA.get())) {
            return true;
        }

        Identifier id = BuiltInRegistries.PARTICLE_TYPE.getKey(options.getType());
        if (!ParticleWindFilter.isParticularLeaf(id)) {
            CURRENT.remove();
            return true;
        }
        if (!ParticleWindFilter.shouldSpawnParticularLeaves()) {
            CURRENT.remove();
            return false;
        }

        float multiplier = ParticleWindFilter.particularLeafSpawnMultiplier(id);
        if (Math.abs(multiplier - 1.0f) < 0.0001f) {
            CURRENT.remove();
            return true;
        }

        CURRENT.set(new SpawnContext(id, options, x, y, z, xSpeed, ySpeed, zSpeed, multiplier));
        return true;
    }

    /**
     * With a multiplier below 1 the particle is kept with that probability: 0.3 keeps about 30%
     * and zero or negative keeps none. The decision is stored so finishCreate adds no extras for a
     * dropped particle.
     */
    public static boolean allowCurrentAdd() {
        if (Boolean.TRUE.equals(CREATING_EXTRA.get())) {
            return true;
        }

        SpawnContext ctx = CURRENT.get();
        if (ctx == null) {
            return true;
        }

        float multiplier = ctx.multiplier;
        if (multiplier >= 1.0f) {
            ctx.accepted = true;
            return true;
        }

        boolean accept = ThreadLocalRandom.current().nextFloat() < Math.max(0.0f, multiplier);
        ctx.accepted = accept;
        return accept;
    }

    /**
     * The extras count is the multiplier minus one, split into whole and fractional parts. For 2.4
     * that is one copy plus a 40% chance of a second, capped at 7. The context is removed before
     * the checks, so it cannot leak into the next creation on this thread.
     */
    public static void finishCreate(ParticleEngine engine, @Nullable Particle original) {
        if (Boolean.TRUE.equals(CREATING_EXTRA.get())) {
            return;
        }

        SpawnContext ctx = CURRENT.get();
        CURRENT.remove();
        if (ctx == null || !ctx.accepted || original == null || ctx.multiplier <= 1.0f) {
            return;
        }

        float extraExpected = ctx.multiplier - 1.0f;
        int extras = Mth.floor(extraExpected);
        float fraction = extraExpected - extras;
        if (ThreadLocalRandom.current().nextFloat() < fraction) {
            extras++;
        }
        extras = Mth.clamp(extras, 0, 7);
        if (extras <= 0) {
            return;
        }

        // Extras are tinted with the color of the block the spawn came from; with no level the
        // tint is white.
        int tint = sourceLeafColor(ctx.x, ctx.y, ctx.z);
        float red = ((tint >> 16) & 0xFF) / 255.0f;
        float green = ((tint >> 8) & 0xFF) / 255.0f;
        float blue = (tint & 0xFF) / 255.0f;

        CREATING_EXTRA.set(true);
        try {
            ThreadLocalRandom random = ThreadLocalRandom.current();
            // Extras land within the inner 0.92 of the original's block column, each at least 0.26
            // horizontally from the original and every placed extra. After 12 failed tries that
            // extra is skipped.
            double blockX = Math.floor(ctx.x);
            double blockZ = Math.floor(ctx.z);
            double[] placedX = new double[extras + 1];
            double[] placedZ = new double[extras + 1];
            placedX[0] = ctx.x;
            placedZ[0] = ctx.z;
            int placed = 1;

            for (int i = 0; i < extras; i++) {
                for (int attempt = 0; attempt < 12; attempt++) {
                    double x = blockX + 0.04D + random.nextDouble() * 0.92D;
                    double z = blockZ + 0.04D + random.nextDouble() * 0.92D;
                    boolean separated = true;
                    for (int j = 0; j < placed; j++) {
                        double dx = x - placedX[j];
                        double dz = z - placedZ[j];
                        if (dx * dx + dz * dz < 0.26D * 0.26D) {
                            separated = false;
                            break;
                        }
                    }
                    if (!separated) {
                        continue;
                    }

                    // Extras keep the original's height and velocity; only x and z differ.
                    Particle extra = engine.createParticle(ctx.options, x, ctx.y, z, ctx.xSpeed, ctx.ySpeed, ctx.zSpeed);
                    if (extra instanceof SingleQuadParticle quad) {
                        quad.setColor(red, green, blue);
                    }
                    // Only extras the engine actually created count as placed, so a null result
                    // does not block nearby spots.
                    if (extra != null) {
                        placedX[placed] = x;
                        placedZ[placed++] = z;
                    }
                    break;
                }
            }
        } finally {
            // The flag is cleared even if particle creation throws, so later spawns on this thread
            // are not waved through.
            CREATING_EXTRA.remove();
        }
    }

    private static int sourceLeafColor(double x, double y, double z) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) {
            return 0xFFFFFF;
        }

        // The source is the block containing the point 0.1 above the spawn position.
        BlockPos source = BlockPos.containing(x, y + 0.1D, z);
        BlockState state = level.getBlockState(source);
        return WindFoliageColorCache.leafColor(state, level, source, level.getRandom(),
                ClientWindConfig.LEAF_TEXTURE_COLORS.get());
    }

    private static final class SpawnContext {
        final Identifier id;
        final ParticleOptions options;
        final double x;
        final double y;
        final double z;
        final double xSpeed;
        final double ySpeed;
        final double zSpeed;
        final float multiplier;
        boolean accepted = true;

        SpawnContext(
                Identifier id,
                ParticleOptions options,
                double x,
                double y,
                double z,
                double xSpeed,
                double ySpeed,
                double zSpeed,
                float multiplier) {
            this.id = id;
            this.options = options;
            this.x = x;
            this.y = y;
            this.z = z;
            this.xSpeed = xSpeed;
            this.ySpeed = ySpeed;
            this.zSpeed = zSpeed;
            this.multiplier = multiplier;
        }
    }
}

/*
 * Drives wind-based tilting and sound frequency for chime block entities. sample reads wind
 * strength, exposure and gust for a block and turns them into a world-space swing vector.
 * applySample rotates that vector into a chime model's axes and smooths it over real time in a
 * Motion entry shared per level and position. It then adds the result to each model part's
 * rotations after saving the originals into xs/zs, which restore writes back. adjustedChance and
 * adjustedDenominator scale a sound chance by local wind.
 */
package com.pelvoria.livingwind.client.compat;

import com.pelvoria.livingwind.client.ClientWindState;
import com.pelvoria.livingwind.client.WindShelter;
import com.pelvoria.livingwind.config.ClientWindConfig;
import com.pelvoria.livingwind.wind.WindMath;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

public final class ChimesWindMotion {
    /**
     * Keyed weakly by level, so a discarded level's entries can be collected. Inner maps are keyed
     * by BlockPos.asLong.
     */
    private static final WeakHashMap<Level, Map<Long, Motion>> MOTION = new WeakHashMap<>();
    private static final int MAX_MOTIONS = 2048;
    /**
     * Thirty seconds in nanoseconds; entries unseen for longer are dropped once a level exceeds
     * MAX_MOTIONS.
     */
    private static final long STALE_NS = 30_000_000_000L;

    public enum Type {
        BAMBOO,
        AMETHYST,
        COPPER,
        IRON,
        GLASS
    }

    /**
     * x/z hold the smoothed tilt, phase the amplitude oscillator, lastNs the last smoothing step
     * and lastSeenNs the last lookup used for eviction.
     */
    private static final class Motion {
        float x;
        float z;
        double phase;
        long lastNs;
        long lastSeenNs;
    }

    private ChimesWindMotion() {
    }

    private static boolean active() {

        return ClientWindConfig.CHIMES_WIND_COMPAT.get()
                && ClientWindState.hasServerState();
    }

    /**
     * Wind strength at the block's corner coordinates times exposure clamped to 0..1, floored at
     * zero.
     */
    private static float localWind(BlockPos pos, Level level) {
        if (level == null) {
            return 0.0F;
        }
        float exposed = WindShelter.exposureForStaticAnimation(pos);
        return Math.max(
                0.0F,
                ClientWindState.strengthAt(pos.getX(), pos.getY(), pos.getZ()) * Mth.clamp(exposed, 0.0F, 1.0F));
    }

    private static Motion motionFor(Level level, BlockPos pos, long nowNs) {
        // Both map layers are plain unsynchronised maps, so every access goes through this lock.
        synchronized (MOTION) {
            Map<Long, Motion> map = MOTION.computeIfAbsent(level, k -> new HashMap<>());
            Motion motion = map.computeIfAbsent(pos.asLong(), k -> new Motion());
            motion.lastSeenNs = nowNs;
            // Pruning first removes stale entries. If the map is still over the cap, it removes
            // the single least recently seen entry.
            if (map.size() > MAX_MOTIONS) {
                map.entrySet().removeIf(e -> nowNs - e.getValue().lastSeenNs > STALE_NS);
                if (map.size() > MAX_MOTIONS) {
                    long oldest = 0L, when = Long.MAX_VALUE;
                    for (Map.Entry<Long, Motion> e : map.entrySet()) {
                        if (e.getValue().lastSeenNs < when) {
                            when = e.getValue().lastSeenNs;
                            oldest = e.getKey();
                        }
                    }
                    map.remove(oldest);
                }
            }
            return motion;
        }
    }

    /**
     * Lower halves anchor one block up, so both halves of a two-block chime resolve to the upper
     * position and share one Motion.
     */
    private static boolean lowerHalf(BlockEntity be) {
        return be.getBlockState().hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
                && be.getBlockState().getValue(BlockStateProperties.DOUBLE_BLOCK_HALF)
                == DoubleBlockHalf.LOWER;
    }

    /**
     * Returns false without touching xs/zs when nothing was applied, so restore must only follow a
     * true result.
     */
    public static boolean apply(BlockEntity be, ModelPart[] parts, float[] xs, float[] zs,
                                float yaw, Type type) {
        return applySample(sample(be), parts, xs, zs, yaw, type);
    }

    public record Sample(Level level,
                         BlockPos anchor,
                         float strength,
                         float wx,
                         float wz) {
    }

    /**
     * Returns null when the compat is off, no server state exists, the entity or its level is
     * null, or the animation multiplier is not positive.
     */
    public static Sample sample(BlockEntity be) {
        if (!active() || be == null || be.getLevel() == null || ClientWindConfig.CHIMES_ANIMATION_WIND_MULTIPLIER.get() <= 0.0) {
            return null;
        }
        BlockPos anchor = lowerHalf(be) ? be.getBlockPos().above() : be.getBlockPos();
        float s = localWind(anchor, be.getLevel());
        float intensity = Mth.clamp(s * ClientWindConfig.CHIMES_ANIMATION_WIND_MULTIPLIER.get().floatValue(), 0.0F, 2.5F);
        float gust = Mth.clamp(ClientWindState.gustStrength(), 0.0F, 2.0F);
        // Swing is 4 × clamp(intensity × (0.13 + 0.018 × gust), 0, 0.34). Intensity 1 with no gust
        // gives 0.52, and the ceiling is 1.36.
        float swing = 4.0F * Mth.clamp(intensity * (0.13F + 0.018F * gust), 0.0F, 0.34F);
        return new Sample(
                be.getLevel(),
                anchor,
                s,
                WindMath.windX(swing, ClientWindState.directionDegrees()),
                WindMath.windZ(swing, ClientWindState.directionDegrees()));
    }

    public static boolean applySample(Sample sample, ModelPart[] parts, float[] xs, float[] zs,
                                      float yaw, Type type) {
        if (sample == null || parts == null) {
            return false;
        }
        BlockPos anchor = sample.anchor();
        float s = sample.strength();
        float wx = sample.wx();
        float wz = sample.wz();
        float co = (float) Math.cos(yaw), si = (float) Math.sin(yaw);
        float mx, mz;
        // Rotate the world-space wind into each chime model's own rotation axes.
        if (type == Type.BAMBOO) {
            mx = -si * wx + co * wz;
            mz = co * wx + si * wz;
        } else if (type == Type.COPPER) {
            float tx = co * wx - si * wz, tz = si * wx + co * wz;
            mx = -tz;
            mz = -tx;
        } else if (type == Type.AMETHYST || type == Type.IRON) {
            float tx = co * wx + si * wz;
            float tz = si * wx - co * wz;
            mx = tz;
            mz = -tx;
        } else {
            float tx = co * wx - si * wz, tz = si * wx + co * wz;
            mx = tz;
            mz = tx;
        }
        // Amethyst shares the iron mapping but swings the opposite way.
        if (type == Type.AMETHYST) {
            mx = -mx;
            mz = -mz;
        }
        long now = System.nanoTime();
        Motion m = motionFor(sample.level(), anchor, now);
        // Snaps straight to the target and reseeds the phase from position on the first update,
        // when the clock goes backwards, or after a gap over two seconds.
        if (m.lastNs == 0L || now < m.lastNs || now - m.lastNs > 2_000_000_000L) {
            m.x = mx;
            m.z = mz;
            m.phase = anchor.getX() * 0.63 + anchor.getZ() * 0.41;
        } else {
            float dt = Mth.clamp((now - m.lastNs) * 1.0e-9F, 0.0F, 0.10F);
            float response = 0.28F;
            // Exponential smoothing with a 0.28 s time constant. A 0.05 s frame gives alpha ≈
            // 0.164; dt is capped at 0.1 s so long frames cannot jump.
            float alpha = 1.0F - (float) Math.exp(-dt / response);
            m.x += (mx - m.x) * alpha;
            m.z += (mz - m.z) * alpha;
            // The phase advances at 1.10 + 0.35 × min(2, s) rad/s, 1.8 at most, and wraps at 2π.
            m.phase = (m.phase + dt * (1.10F + Math.min(2.0F, s) * 0.35F)) % (Math.PI * 2.0);
        }
        m.lastNs = now;
        // Amplitude breathes between 0.72 and 1.0.
        float amplitude = 0.86F + 0.14F * (float) Math.sin(m.phase);
        for (int i = 0; i < parts.length; i++) {
            ModelPart p = parts[i];
            // Originals are saved before being offset, so xs and zs must be at least as long as
            // parts.
            xs[i] = p.xRot;
            zs[i] = p.zRot;
            // Stagger cycles 0.78, 0.845, 0.91, 0.975 across every four parts.
            float stagger = 0.78F + (i % 4) * 0.065F;
            float ax = m.x * stagger * amplitude;
            float az = m.z * stagger * amplitude;
            p.xRot += ax;
            p.zRot += az;
        }
        return true;
    }

    public static void restore(ModelPart[] parts, float[] xs, float[] zs) {
        for (int i = 0; i < parts.length; i++) {
            ModelPart p = parts[i];
            p.xRot = xs[i];
            p.zRot = zs[i];
        }
    }

    public static float adjustedChance(float vanilla, Level level, BlockPos pos) {
        if (!active() || level == null || vanilla <= 0.0F) {
            return vanilla;
        }
        float strength = ClientWindConfig.CHIMES_SOUND_WIND_MULTIPLIER.get().floatValue();
        if (strength <= 0.0F) {
            return vanilla;
        }
        float wind = localWind(pos, level);
        // With full sound strength, calm air (wind 0) gives baseline 0.2, so a vanilla chance of
        // 0.1 becomes 0.02. Strength blends between the unchanged chance and this baseline.
        float baseline = Mth.clamp(0.20F + wind * 0.85F, 0.04F, 3.20F);
        float multiplier = Mth.clamp(1.0F + (baseline - 1.0F) * strength, 0.03F, 5.00F);
        // The result stays above zero and at most 0.8.
        return Mth.clamp(vanilla * multiplier, 0.00001F, 0.80F);
    }

    public static int adjustedDenominator(int original, Level level, BlockPos pos) {
        // Converts a one-in-N chance through adjustedChance and back. For example, 20 gives 0.05
        // before adjustment, and the reciprocal is rounded and clamped to 2..100000.
        float chance = adjustedChance(1.0F / original, level, pos);
        return Mth.clamp(Math.round(1.0F / chance), 2, 100_000);
    }
    
}

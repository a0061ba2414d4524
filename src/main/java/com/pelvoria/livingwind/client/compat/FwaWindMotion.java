package com.pelvoria.livingwind.client.compat;

import com.pelvoria.livingwind.client.ClientWindState;
import com.pelvoria.livingwind.client.WindShelter;
import com.pelvoria.livingwind.config.ClientWindConfig;
import com.pelvoria.livingwind.wind.WindMath;

import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;

/** Translates Living Wind's server-authoritative wind into FWA object motion. */
public final class FwaWindMotion {
    public record Angles(float x, float z, float spin) {}

    public enum ObjectType {
        CHAIN,
        LANTERN,
        BELL
    }

    /**
     * Keyed by packed position and type, so a chain and a lantern at the same block keep separate
     * motion.
     */
    private record MotionKey(long pos, ObjectType type) {}

    /** Cache entry so animated calls for the same object share one motion state. */
    private static final class MotionEntry {
        final Smoother motion = new Smoother();
        /**
         * Written on every lookup and read by pruning, which may run from another caller.
         */
        volatile long lastSeenNs;

        MotionEntry(long lastSeenNs) {
            this.lastSeenNs = lastSeenNs;
        }
    }

    private static final ConcurrentHashMap<MotionKey, MotionEntry> MOTIONS = new ConcurrentHashMap<>();
    private static final int MAX_MOTIONS = 512;
    private static final long UNUSED_NANOS = 30_000_000_000L;
    private static volatile long lastPruneNs;

    /** Retrieves a per-object motion state for animated calls. */

    public static Smoother smootherFor(BlockPos pos, ObjectType type) {
        long now = System.nanoTime();
        var key = new MotionKey(pos.asLong(), type);
        // Concurrent callers for the same key get the same entry, and so share one Smoother.
        MotionEntry entry = MOTIONS.computeIfAbsent(key, ignored -> new MotionEntry(now));
        entry.lastSeenNs = now;

        // Prune periodically; bounded eviction keeps motion state from accumulating over long sessions.
        if (now - lastPruneNs > 10_000_000_000L && (MOTIONS.size() > MAX_MOTIONS || now - lastPruneNs > UNUSED_NANOS)) {
            lastPruneNs = now;
            MOTIONS.entrySet().removeIf(e -> now - e.getValue().lastSeenNs > UNUSED_NANOS);
            if (MOTIONS.size() > MAX_MOTIONS) {
                // If the map is still over the cap, arbitrary keys are dropped in iteration order,
                // not oldest first. The entry just returned may be among them: the caller keeps
                // its Smoother, but the next lookup starts a fresh one.
                int extra = MOTIONS.size() - MAX_MOTIONS;
                for (MotionKey stale : MOTIONS.keySet()) {
                    // The post-decrement removes exactly `extra` keys. For example, 520 entries
                    // gives extra = 8, so 8 keys are removed.
                    if (extra-- <= 0) break;
                    MOTIONS.remove(stale);
                }
            }
        }
        return entry.motion;
    }

    public static void reset() { MOTIONS.clear(); lastPruneNs = 0L; }

    private FwaWindMotion() {}

    /** Time-based per-object motion state. */
    public static final class Smoother {
        private boolean initialized;
        private long previousNs;
        private long previousPhaseNs;
        private boolean phaseInitialized;
        private double phase;
        private float x;
        private float z;
        private float spin;

        /** Caches the swing result so repeated calls for the same animation tick reuse it. */
        private boolean cachedSwingTick;
        private long swingTickBits;
        private Angles cachedSwing;

        public Angles swingAtTick(BlockPos pos, float originalX, float originalZ, float originalSpin,
                                  ObjectType type, double animationTick) {
            long tickBits = Double.doubleToLongBits(animationTick);
            // The cache compares the tick's exact bit pattern. Repeat calls within one tick return
            // the same Angles without advancing the easing or the pulse phase.
            if (cachedSwingTick && swingTickBits == tickBits) return cachedSwing;
            // This has effect only on first use, so easing starts from the native angles rather
            // than from zero.
            begin(new Angles(originalX, originalZ, originalSpin));
            Angles swung = update(swinging(pos, originalX, originalZ, originalSpin, type, this));
            swingTickBits = tickBits;
            cachedSwing = swung;
            cachedSwingTick = true;
            return swung;
        }

        public float pulse(float position, float frequency) { return pulse(position, frequency, System.nanoTime()); }

        public float pulse(float position, float frequency, long now) {
            // The first call seeds the phase with the per-block offset, so neighbouring objects
            // start out of step.
            if (!phaseInitialized) {
                phaseInitialized = true;
                previousPhaseNs = now;
                phase = position;
            } else {
                // Elapsed time is clamped to [0, 0.1] s, so a stall or clock step advances the
                // phase by at most 0.1 * frequency radians.
                double elapsed = Math.max(0.0D, Math.min((now - previousPhaseNs) * 1.0e-9D, 0.1D));
                previousPhaseNs = now;
                // Wrapping the phase at 2π keeps it small enough for precise sine input.
                phase = (phase + frequency * elapsed) % (Math.PI * 2.0D);
            }
            return (float) Math.sin(phase);
        }

        public void begin(Angles original) {
            if (initialized) return;
            initialized = true;
            previousNs = System.nanoTime();
            x = original.x();
            z = original.z();
            spin = original.spin();
        }

        public Angles update(Angles target) { return update(target, System.nanoTime()); }

        public Angles update(Angles target, long now) {
            // If begin() was never called, the first target is taken as-is.
            if (!initialized) {
                initialized = true;
                previousNs = now;
                x = target.x();
                z = target.z();
                spin = target.spin();
                return target;
            }

            double dt = (now - previousNs) * 1.0e-9D;
            previousNs = now;
            // A gap over 1.5 s, or a backwards clock, snaps to the target instead of easing.
            if (dt > 1.5D || dt < 0.0D) {
                x = target.x();
                z = target.z();
                spin = target.spin();
                return new Angles(x, z, spin);
            }

            // Time constant is 0.22 s, and dt is capped at 0.1 s. At 60 fps (dt ≈ 0.0167) alpha ≈
            // 0.073; at the cap alpha ≈ 0.365.
            double alpha = 1.0D - Math.exp(-Math.min(dt, 0.10D) / 0.22D);
            x += (target.x() - x) * (float) alpha;
            z += (target.z() - z) * (float) alpha;
            spin += (target.spin() - spin) * (float) alpha;
            return new Angles(x, z, spin);
        }

        /**
         * Everything reseeds on next use, and the cached swing is discarded.
         */
        public void reset() { initialized = false; phaseInitialized = false; cachedSwingTick = false; }
    }

    /** Frame-stable entry point for per-object body renderers. */
    public static Angles swingingForTick(BlockPos pos, float originalX, float originalZ, float originalSpin,
                                         ObjectType type, double animationTick) {
        // Returns native angles without creating cache entries while inactive.
        if (!ClientWindConfig.FWA_WIND_COMPAT.get() || !ClientWindState.hasServerState()) {
            return new Angles(originalX, originalZ, originalSpin);
        }
        if (ClientWindConfig.FWA_WIND_IMPACT.get() <= 0.0D) {
            return new Angles(originalX, originalZ, originalSpin);
        }
        return smootherFor(pos, type).swingAtTick(
                pos, originalX, originalZ, originalSpin, type, animationTick);
    }

    /**
     * Replaces FWA's static tilt with a wind-driven swing perpendicular to the wind direction; the
     * native angles remain as a scaled residual.
     *
     * <p>Amplitude grows with the local wind fraction and gusts, and is modulated by a slow pulse.
     */
    public static Angles swinging(BlockPos pos, float originalX, float originalZ, float originalSpin,
                                  ObjectType type, Smoother motion) {
        if (!ClientWindConfig.FWA_WIND_COMPAT.get() || !ClientWindState.hasServerState()) {
            return new Angles(originalX, originalZ, originalSpin);
        }
        float base = (type == ObjectType.CHAIN
                ? ClientWindConfig.FWA_CHAIN_INTENSITY.get()
                : ClientWindConfig.FWA_LANTERN_INTENSITY.get()).floatValue();
        float impact = ClientWindConfig.FWA_WIND_IMPACT.get().floatValue();
        float wind = localWind(pos);

        // Impact=0 means "exactly off"; otherwise a base of zero leaves a faint residual of the
        // native motion rather than disabling it.
        if (impact <= 0.0F) return new Angles(originalX, originalZ, originalSpin);
        if (base <= 0.0F) return new Angles(originalX * 0.15F, originalZ * 0.15F, originalSpin * 0.15F);
        // Wind of 2 maps to 1.0. Values above 2.4 saturate at 1.2.
        float normalizedWind = Mth.clamp(wind / 2.0F, 0.0F, 1.2F);
        // Share of the native tilt kept: 0.14 when calm, up to 0.56 at normalizedWind 1.2.
        float restraint = 0.14F + normalizedWind * 0.35F;
        // Gust boost caps at 0.60, reached at a gust strength of about 2.73.
        float gustBoost = Math.min(0.60F, ClientWindState.gustStrength() * 0.22F);
        // Example: a lantern with base 1, impact 1, normalizedWind 1 and no gust gives 20. With
        // the gust boost at its cap it gives 32.
        float amplitude = (type == ObjectType.LANTERN ? 20.0F : 15.0F) * base * impact
                * (float) Math.pow(normalizedWind, 1.12D) * (1.0F + gustBoost);
        amplitude = Mth.clamp(amplitude, 0.0F, type == ObjectType.LANTERN ? 65.0F : 55.0F);

        // A coordinate-based phase offset keeps neighbouring objects from swinging in unison.
        float phaseBase = pos.getX() * 0.16F + pos.getZ() * 0.19F;
        // Pulse scales amplitude between 0.34 and 1.0, at 0.85 to 1.87 rad/s.
        float pulse = 0.67F + 0.33F * motion.pulse(phaseBase,
                0.85F + normalizedWind * 0.85F);
        float dirX = WindMath.windX(1.0F, ClientWindState.directionDegrees());
        float dirZ = WindMath.windZ(1.0F, ClientWindState.directionDegrees());

        // (-dirZ, dirX) is the unit wind vector turned a quarter turn.
        float swingX = (-dirZ) * amplitude * pulse;
        float swingZ = dirX * amplitude * pulse;
        float currentX = originalX * restraint + swingX;
        float currentZ = originalZ * restraint + swingZ;
        // Native spin is kept at 0.18 to 0.60 of its value.
        float spin = originalSpin * (0.18F + normalizedWind * 0.35F);
        return new Angles(currentX, currentZ, spin);
    }

    /**
     * A bell's idle swing angle with wind: it leans along its swing axis by the wind's share on
     * that axis (projection, -1 to 1) and sways about the lean with the same slow pulse as
     * lanterns, keeping the native idle angle as a residual. Inactive settings give the native
     * angle.
     */
    public static float bellIdle(BlockPos pos, float idleAngle, float projection, Smoother motion) {
        if (!ClientWindConfig.FWA_WIND_COMPAT.get() || !ClientWindState.hasServerState()) return idleAngle;
        float impact = ClientWindConfig.FWA_WIND_IMPACT.get().floatValue();
        if (impact <= 0.0F) return idleAngle;
        float normalizedWind = Mth.clamp(localWind(pos) / 2.0F, 0.0F, 1.2F);
        float gustBoost = Math.min(0.60F, ClientWindState.gustStrength() * 0.22F);
        // A bell is heavier than a lantern: 12 degrees at wind 2 and impact 1, at most 40.
        float amplitude = Mth.clamp(12.0F * impact * (float) Math.pow(normalizedWind, 1.12D) * (1.0F + gustBoost),
                0.0F, 40.0F);
        float pulse = 0.67F + 0.33F * motion.pulse(pos.getX() * 0.16F + pos.getZ() * 0.19F,
                0.85F + normalizedWind * 0.85F);
        return idleAngle * (0.14F + normalizedWind * 0.35F) + Mth.clamp(projection, -1.0F, 1.0F) * amplitude * pulse;
    }

    /**
     * Altitude strength scaled by shelter exposure; zero without server wind.
     */
    private static float localWind(BlockPos pos) {
        if (!ClientWindState.hasServerState()) return 0.0F;
        float airflow = WindShelter.exposureForStaticAnimation(pos);
        return ClientWindState.altitudeStrength() * airflow;
    }
}

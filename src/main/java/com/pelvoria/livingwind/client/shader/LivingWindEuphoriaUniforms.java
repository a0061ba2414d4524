/*
 * Exposes the client wind simulation to shaders as thirteen float uniforms. They are registered by
 * name through reflection, either on a declarer with uniform1f(String, DoubleSupplier) or on a
 * UniformHolder found under one of two package namespaces. Each uniform is a DoubleSupplier bound
 * to one of the static getters, so the host calls back for values instead of being handed them.
 * The wind getters read ClientWindState and return neutral values when active() is false. The
 * time, storm and cloud getters also integrate class-wide state from System.nanoTime deltas under
 * the class lock, so what they return depends on how often they are called.
 */
package com.pelvoria.livingwind.client.shader;

import com.pelvoria.livingwind.client.ClientWindState;
import com.pelvoria.livingwind.config.ClientWindConfig;
import com.pelvoria.livingwind.wind.CloudDrift;

import java.lang.reflect.Method;
import java.util.function.DoubleSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

/**
 * Optional shader-uniform adapter.
 *
 * This class deliberately has zero compile-time dependency on either Euphoria
 * or Iris/Oculus.  The Iris classes are only touched via reflection once they
 * have been found on the uniform holder's class loader.
 */
public final class LivingWindEuphoriaUniforms {
    /**
     * Timestamp of the previous animationTime call; zero means not yet seeded, so the first call
     * only records the time.
     */
    private static long lastNanos;
    private static double waveClock;
    /**
     * Current wave rate, eased towards the wind-dependent target; it starts at 1.0, the rate used
     * while inactive.
     */
    private static float smoothedSpeed = 1.0F;
    private static boolean loggedFailure;
    private static boolean loggedIrisFailure;

    /**
     * Storm state is reset whenever stormDimension differs by identity from the current level's
     * dimension.
     */
    private static long lastStormNanos;
    private static double stormX;
    private static double stormZ;
    private static double smoothStormX;
    private static double smoothStormZ;
    private static Object stormDimension;

    /**
     * Level seen on the last cloud step; a different instance, including null, resets CLOUD.
     */
    private static Object cloudLevel;
    private static long lastCloudNanos;
    private static final CloudDrift.Client CLOUD = new CloudDrift.Client();

    private LivingWindEuphoriaUniforms() {
    }

    /**
     * Gate shared by the getters: the bridge config must be on, the server must have sent wind
     * state, and the current dimension must not disable wind.
     */
    private static boolean active() {
        return ClientWindConfig.SHADER_BRIDGE_ENABLED.get()
                && ClientWindState.hasServerState()
                && !ClientWindState.dimensionWindDisabled();
    }

    public static double activeValue() { return active() ? 1.0D : 0.0D; }

    public static double windStrength() {
        if (!active()) return 0.0D;
        // Clamped to 0..2.5, e.g. an altitude strength of 3.1 reports 2.5 and a negative one
        // reports 0.
        return Math.max(0.0D, Math.min(2.5D, ClientWindState.altitudeStrength()));
    }

    public static double windGust() {
        // Clamped to 0..1.5, with 0 while inactive.
        return active() ? Math.max(0.0D, Math.min(1.5D, ClientWindState.gustStrength())) : 0.0D;
    }

    public static double directionX() {
        // Divides the global wind X by the overall strength, floored at 1.0E-4 so calm air never
        // divides by zero; 0 while inactive.
        return active() ? ClientWindState.globalWindX() / Math.max(1.0E-4F, ClientWindState.strength()) : 0.0D;
    }

    public static double directionZ() {
        return active() ? ClientWindState.globalWindZ() / Math.max(1.0E-4F, ClientWindState.strength()) : 0.0D;
    }

    public static double amplitude() {
        // Unlike the other getters, this one falls back to 1.0 instead of 0 when inactive.
        return active() ? ClientWindConfig.SHADER_WAVING_MULTIPLIER.get() : 1.0D;
    }

    /**
     * @return wave phase in seconds whose rate eases towards a speed that
     * grows with the current wind strength.
     */
    public static synchronized double animationTime() {
        long now = System.nanoTime();
        if (lastNanos == 0L) {
            lastNanos = now;
            return waveClock;
        }
        // Frame step in seconds, capped at 60 ms so a stall advances the phase by at most 0.06 s;
        // a clock reading that goes backwards gives 0.
        double dt = Math.max(0.0D, Math.min(0.060D, (now - lastNanos) / 1.0E9D));
        lastNanos = now;

        // Target rate grows with strength: 0.60 in calm air, 1.25 at strength 1 and 2.225 at the
        // 2.5 cap; 1.0 while inactive.
        float wanted = active()
                ? (float) (0.60D + 0.65D * Math.min(2.5D, windStrength()))
                : 1.0F;
        // Each call closes dt*3.5 of the gap, e.g. 5.6% on a 16 ms frame and at most 21% at the 60
        // ms cap, so rate changes never jump.
        smoothedSpeed += (wanted - smoothedSpeed) * (float) Math.min(1.0D, dt * 3.5D);
        waveClock += dt * smoothedSpeed;
        // Wrapping keeps the phase bounded; shaders see a single jump of 100000 when it wraps.
        if (waveClock > 100000.0D) waveClock -= 100000.0D;
        return waveClock;
    }

    /**
     * Integrates the storm offset from an eased velocity that follows the
     * current wind direction and strength.
     */
    private static synchronized void advanceStorm() {
        long now = System.nanoTime();
        Object dimension = Minecraft.getInstance().level == null
                ? null : Minecraft.getInstance().level.dimension();
        if (dimension != stormDimension) {
            // Start from zero whenever the dimension or session changes.
            stormDimension = dimension;
            smoothStormX = smoothStormZ = 0.0D;
            stormX = stormZ = 0.0D;
            lastStormNanos = now;
        }
        // Right after a reset the step is zero, so the dt check below clears the velocity before
        // any movement is added.
        if (lastStormNanos == 0L) { lastStormNanos = now; return; }
        // Same 60 ms cap as animationTime.
        double dt = Math.max(0.0D, Math.min(0.060D, (now - lastStormNanos) / 1.0E9D));
        lastStormNanos = now;
        // An inactive or zero-length step drops the eased velocity so the storm restarts from
        // rest, but the accumulated offset is kept.
        if (!active() || dt <= 0.0D) { smoothStormX = smoothStormZ = 0.0D; return; }

        double s = Math.min(2.5D, Math.max(0.0D, windStrength()));
        // Near-calm air stops the storm the same way.
        if (s < 0.001D) { smoothStormX = smoothStormZ = 0.0D; return; }

        // Speed grows quadratically with strength and up to 18% with gust, e.g. s = 1 and gust 0.5
        // give 2.6 * 1.06 = 2.756 per second.
        double speed = (0.75D * s + 1.85D * s * s) * (1.0D + 0.12D * Math.min(1.5D, windGust()));
        double x = directionX(), z = directionZ();
        // Renormalising makes the target speed independent of the direction vector's length; a
        // near-zero direction leaves the target at zero.
        double len = Math.hypot(x, z);
        double targetX = len > 1.0E-4D ? x / len * speed : 0.0D;
        double targetZ = len > 1.0E-4D ? z / len * speed : 0.0D;
        // Frame-rate independent easing factor, e.g. 0.139 for a 50 ms step, so velocity closes
        // about 14% of the gap.
        double a = 1.0D - Math.exp(-dt * 3.0D);
        smoothStormX += (targetX - smoothStormX) * a;
        smoothStormZ += (targetZ - smoothStormZ) * a;
        // The offset integrates the eased velocity, so it keeps growing for as long as the wind
        // blows one way.
        stormX += smoothStormX * dt;
        stormZ += smoothStormZ * dt;
    }

    public static double stormActive() { return active() ? 1.0D : 0.0D; }

    /**
     * Each offset getter advances the integration, so reading X and then Z in one frame steps
     * twice; the second step uses only the short interval between the two calls.
     */
    public static synchronized double stormOffsetX() { advanceStorm(); return stormX; }
    public static synchronized double stormOffsetZ() { advanceStorm(); return stormZ; }

    /**
     * Returns the cloud state only when its dimension string equals the current level's dimension
     * identifier, otherwise null.
     */
    private static ClientWindState.CloudState currentCloudState() {
        ClientLevel level = Minecraft.getInstance().level;
        ClientWindState.CloudState state = ClientWindState.cloudState();
        if (level == null || state == null
                || !state.dimension().equals(level.dimension().identifier().toString())) return null;
        return state;
    }

    public static double cloudActive() {
        return active()
                && ClientWindConfig.SHADER_CLOUD_WIND_ENABLED.get()
                && currentCloudState() != null ? 1.0D : 0.0D;
    }

    /** Integrates the cloud drift for the current level. */
    private static synchronized void advanceCloud() {
        long now = System.nanoTime();
        Minecraft mc = Minecraft.getInstance();
        Object level = mc.level;
        // A level change, including leaving to null, resets the drift and restarts timing.
        if (level != cloudLevel) {
            cloudLevel = level;
            CLOUD.reset();
            lastCloudNanos = now;
        }

        // Calls less than a millisecond apart are skipped; the interval keeps
        // accumulating until the next call that is far enough along.
        double elapsed = Math.max(0.0D, (now - lastCloudNanos) / 1.0E9D);
        // The lastCloudNanos != now test lets through the call that just reset timing, whose
        // elapsed is zero.
        if (elapsed < 0.001D && lastCloudNanos != now) return;
        // A long stall outside the pause screen restarts the drift instead of
        // jumping the clouds.
        if (elapsed > 2.0D && !mc.isPaused()) {
            CLOUD.reset();
            elapsed = 0.0D;
        }
        // Capped at 60 ms like the other integrators.
        double dt = Math.min(0.060D, elapsed);
        lastCloudNanos = now;

        ClientWindState.CloudState state = currentCloudState();
        if (state != null && active()) {
            // While paused, the drift is advanced with a zero step instead of being reset.
            CLOUD.advance(state.sample(), mc.isPaused() ? 0.0D : dt);
        } else {
            // Without matching cloud state or with the bridge inactive, the drift is cleared on
            // every call.
            CLOUD.reset();
        }
    }

    public static synchronized double cloudOffsetX() {
        advanceCloud();
        // The multiplier is applied on read, so the integrated drift itself stays unscaled.
        return CLOUD.x() * ClientWindConfig.SHADER_CLOUD_WIND_MULTIPLIER.get();
    }

    public static synchronized double cloudOffsetZ() {
        advanceCloud();
        return CLOUD.z() * ClientWindConfig.SHADER_CLOUD_WIND_MULTIPLIER.get();
    }

    /**
     * Registers the uniforms through Iris/Oculus' UniformHolder when Euphoria
     * is not present.
     */
    public static void registerIris(Object uniforms) {
        // Returns without registering for a null holder or when euphoriaPresent() finds its class.
        if (uniforms == null || euphoriaPresent()) return;
        try {
            // Iris and Oculus ship the uniform API under different package
            // namespaces; absence of both is a normal configuration.
            for (String pkg : new String[]{"net.irisshaders.iris", "net.coderbot.iris"}) {
                Class<?> holder;
                Class<?> freq;
                try {
                    // Both classes are looked up through the holder's own class loader without
                    // initialisation, so they match the classes that built the holder.
                    holder = Class.forName(pkg + ".gl.uniform.UniformHolder", false,
                            uniforms.getClass().getClassLoader());
                    freq = Class.forName(pkg + ".gl.uniform.UniformUpdateFrequency", false,
                            uniforms.getClass().getClassLoader());
                } catch (ClassNotFoundException absentNamespace) {
                    continue;
                }
                // A namespace whose classes exist but do not describe this object is skipped.
                if (!holder.isInstance(uniforms)) continue;
                // Every uniform is registered with the PER_FRAME constant of the update-frequency
                // enum.
                Object every = Enum.valueOf(freq.asSubclass(Enum.class), "PER_FRAME");
                // uniform1f(UniformUpdateFrequency, String, DoubleSupplier)
                Method f32 = holder.getMethod("uniform1f", freq, String.class, java.util.function.DoubleSupplier.class);
            // Same thirteen names and suppliers as register(); the method returns after the first
            // namespace that matches, and does nothing if none match.
            addIris(f32, uniforms, every, "livingWindActive", LivingWindEuphoriaUniforms::activeValue);
            addIris(f32, uniforms, every, "livingWindStrength", LivingWindEuphoriaUniforms::windStrength);
            addIris(f32, uniforms, every, "livingWindGust", LivingWindEuphoriaUniforms::windGust);
            addIris(f32, uniforms, every, "livingWindDirectionX", LivingWindEuphoriaUniforms::directionX);
            addIris(f32, uniforms, every, "livingWindDirectionZ", LivingWindEuphoriaUniforms::directionZ);
            addIris(f32, uniforms, every, "livingWindAmplitude", LivingWindEuphoriaUniforms::amplitude);
            addIris(f32, uniforms, every, "livingWindTime", LivingWindEuphoriaUniforms::animationTime);
            addIris(f32, uniforms, every, "livingWindStormActive", LivingWindEuphoriaUniforms::stormActive);
            addIris(f32, uniforms, every, "livingWindStormOffsetX", LivingWindEuphoriaUniforms::stormOffsetX);
            addIris(f32, uniforms, every, "livingWindStormOffsetZ", LivingWindEuphoriaUniforms::stormOffsetZ);
            addIris(f32, uniforms, every, "livingWindCloudActive", LivingWindEuphoriaUniforms::cloudActive);
            addIris(f32, uniforms, every, "livingWindCloudOffsetX", LivingWindEuphoriaUniforms::cloudOffsetX);
            addIris(f32, uniforms, every, "livingWindCloudOffsetZ", LivingWindEuphoriaUniforms::cloudOffsetZ);
                return;
            }
        } catch (ReflectiveOperationException | LinkageError ex) {
            // The failure is printed only once for the class's lifetime, however many
            // registrations fail.
            if (!loggedIrisFailure) {
                loggedIrisFailure = true;
                System.err.println("[Living Wind] Optional Iris/Oculus uniform bridge unavailable: " + ex);
            }
        }
    }

    private static boolean euphoriaPresent() {
        try {
            // Presence check only: the class is not initialised, and any linkage error counts as
            // absent.
            Class.forName("com.euphoriapatches.euphoria_patcher.integration.uniforms.EuphoriaUniforms",
                    false, LivingWindEuphoriaUniforms.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError absent) {
            return false;
        }
    }

    private static void addIris(Method method, Object holder, Object every, String name,
                                java.util.function.DoubleSupplier supplier) throws ReflectiveOperationException {
        method.invoke(holder, every, name, supplier);
    }

    public static void register(Object declarer) {
        if (declarer == null) return;
        try {
            // Requires a public uniform1f(String, DoubleSupplier) on the declarer's runtime class;
            // a failure partway leaves the earlier uniforms registered and is printed once.
            Method f32 = declarer.getClass().getMethod("uniform1f", String.class, DoubleSupplier.class);
            add(f32, declarer, "livingWindActive", LivingWindEuphoriaUniforms::activeValue);
            add(f32, declarer, "livingWindStrength", LivingWindEuphoriaUniforms::windStrength);
            add(f32, declarer, "livingWindGust", LivingWindEuphoriaUniforms::windGust);
            add(f32, declarer, "livingWindDirectionX", LivingWindEuphoriaUniforms::directionX);
            add(f32, declarer, "livingWindDirectionZ", LivingWindEuphoriaUniforms::directionZ);
            add(f32, declarer, "livingWindAmplitude", LivingWindEuphoriaUniforms::amplitude);
            add(f32, declarer, "livingWindTime", LivingWindEuphoriaUniforms::animationTime);
            add(f32, declarer, "livingWindStormActive", LivingWindEuphoriaUniforms::stormActive);
            add(f32, declarer, "livingWindStormOffsetX", LivingWindEuphoriaUniforms::stormOffsetX);
            add(f32, declarer, "livingWindStormOffsetZ", LivingWindEuphoriaUniforms::stormOffsetZ);
            add(f32, declarer, "livingWindCloudActive", LivingWindEuphoriaUniforms::cloudActive);
            add(f32, declarer, "livingWindCloudOffsetX", LivingWindEuphoriaUniforms::cloudOffsetX);
            add(f32, declarer, "livingWindCloudOffsetZ", LivingWindEuphoriaUniforms::cloudOffsetZ);
        } catch (ReflectiveOperationException | LinkageError ex) {
            if (!loggedFailure) {
                loggedFailure = true;
                System.err.println("[Living Wind] Optional Euphoria shader uniforms unavailable: " + ex);
            }
        }
    }

    private static void add(Method m, Object holder, String name, DoubleSupplier value) throws ReflectiveOperationException {
        m.invoke(holder, name, value);
    }
}

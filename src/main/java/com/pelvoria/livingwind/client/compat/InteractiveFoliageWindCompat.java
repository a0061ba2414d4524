package com.pelvoria.livingwind.client.compat;

import com.pelvoria.livingwind.client.ClientWindState;
import com.pelvoria.livingwind.config.ClientWindConfig;
import com.pelvoria.livingwind.wind.WindMath;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector4f;
import org.slf4j.LoggerFactory;

/** Connects Interactive Foliage's global shader uniforms to Living Wind's smoothed client wind. */
public final class InteractiveFoliageWindCompat {
    private static final Identifier SWAY_INCLUDE =
            Identifier.fromNamespaceAndPath("mc2_interactivefoliage", "shaders/include/sway.glsl");
    /**
     * Each flag suppresses repeats of its log line once it has been set.
     */
    private static volatile boolean shaderPatchApplied;
    private static volatile boolean warnedPatchFailed;

    /**
     * Smoothing state. Clearing initialized makes the next active frame snap to the current wind.
     */
    private static boolean initialized;
    private static boolean weatherEnabled;
    private static long lastFrameNanos;
    private static float strength;
    private static float direction;

    private InteractiveFoliageWindCompat() {}

    /**
     * Patches IF's sway shader to directional wind. If the shader source is not recognized, the
     * untouched native shader is safer than guessing.
     */
    public static String patchSway(String original) {
        if (original == null) return null;
        String patched = InteractiveFoliageShaderPatch.patch(original);
        if (patched != null) {
            if (!shaderPatchApplied) {
                shaderPatchApplied = true;
                LoggerFactory.getLogger("Living Wind / Interactive Foliage").info("Directional foliage sway shader patch applied.");
            }
            return patched;
        }
        if (!warnedPatchFailed) {
            warnedPatchFailed = true;
            LoggerFactory.getLogger("Living Wind / Interactive Foliage").warn("Unknown Interactive Foliage sway shader revision; leaving native shader intact.");
        }
        return original;
    }

    public static Identifier swayIncludeId() { return SWAY_INCLUDE; }

    public static boolean isSwayInclude(Identifier id) { return SWAY_INCLUDE.equals(id); }

    public static Resource wrapSwayResource(Resource original) {
        // The patch runs each time the resource is opened. patchSway returns the original text
        // when unrecognized, so getBytes never sees null.
        return new Resource(original.source(), () -> {
            try (InputStream in = original.open()) {
                String source = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                return new ByteArrayInputStream(patchSway(source).getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    public static ResourceProvider wrapLegacyProvider(ResourceProvider original) { return original; }

    private static boolean enabled() {
        return ClientWindConfig.INTERACTIVE_FOLIAGE_WIND_COMPAT.get()
                && ClientWindState.hasServerState()
                && Minecraft.getInstance().level != null;
    }

    /** Excludes foliage in water while the Interactive Foliage compat is enabled. */
    public static boolean excludeSubmergedFoliage(BlockState state) {
        // Depends only on the option, not on server wind.
        return state != null
                && ClientWindConfig.INTERACTIVE_FOLIAGE_WIND_COMPAT.get()
                && state.getFluidState().is(FluidTags.WATER);
    }

    /** Injects smoothed wind strength plus the angle channel consumed by the patched shader. */
    public static Vector4f adjustWeather(Vector4f original) {
        if (!enabled()) {
            // Reset so re-enabling snaps to current wind instead of easing from stale values.
            initialized = false;
            weatherEnabled = false;
            return original;
        }
        // z > 0 means wind is enabled; leave calm weather alone.
        weatherEnabled = original.z > 0.0F;
        if (!weatherEnabled) return original;

        updateSmoothedWind();
        // Example: strength 1.4 gives intensity 1.0 and gust 0.4; strength 2.5 gives 1.0 and 1.0.
        float intensity = Math.min(1.0F, Math.max(0.0F, strength));
        float gust = Math.min(1.0F, Math.max(0.0F, strength - 1.0F));
        // Only overwrite w when the patched shader is active and IF passes 4.0 in that channel.
        float angle = shaderPatchApplied && original.w == 4.0F && Float.isFinite(direction)
                ? InteractiveFoliageShaderPatch.encodeAngle(WindMath.windX(1.0F, direction), WindMath.windZ(1.0F, direction))
                : original.w;
        return new Vector4f(intensity, gust, original.z, angle);
    }

    /** Scales IF components that do not pass through shader uniforms by the clamped wind strength. */
    public static float adjustCalmSway(float original) {
        // weatherEnabled reflects the most recent adjustWeather call.
        if (!enabled() || !weatherEnabled) return original;
        return original * Math.min(1.0F, Math.max(0.0F, strength));
    }

    /** Reports no rain while the sway shader patch is applied. */
    public static float shelterRainLevel(float original) {
        // Native value is passed through when the patch is not applied or a revision was
        // unrecognized.
        if (!enabled() || !shaderPatchApplied || warnedPatchFailed) return original;
        return 0.0F;
    }

    private static void updateSmoothedWind() {
        long now = System.nanoTime();
        float targetStrength = Math.max(0.0F, ClientWindState.strength());
        float targetDirection = ClientWindState.directionDegrees();
        // Non-finite state is reseeded from the target rather than eased.
        if (!initialized || !Float.isFinite(strength) || !Float.isFinite(direction)) {
            strength = targetStrength;
            direction = targetDirection;
            initialized = true;
            lastFrameNanos = now;
            return;
        }

        float elapsed = Math.min(0.1F, Math.max(0.0F, (now - lastFrameNanos) * 1.0E-9F));
        lastFrameNanos = now;
        // The clock advances while paused, so the first unpaused frame uses only its own frame
        // time.
        if (Minecraft.getInstance().isPaused()) return;

        // Exponential smoothing; direction follows the shortest arc with a capped turn rate so
        // 350°->10° does not pass through every intermediate heading.
        float alpha = 1.0F - (float) Math.exp(-6.0F * elapsed);
        strength += (targetStrength - strength) * alpha;
        float delta = WindMath.shortestDeltaDegrees(direction, targetDirection) * alpha;
        // Turn rate is capped at 180°/s. Example: 350° toward 10° moves +20° along the shortest
        // arc.
        float maximumStep = 180.0F * elapsed;
        direction = WindMath.normalizeDegrees(direction + Math.max(-maximumStep, Math.min(maximumStep, delta)));
    }
}

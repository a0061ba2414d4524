package com.pelvoria.livingwind.client.compat;

import com.pelvoria.livingwind.client.ClientWindState;
import com.pelvoria.livingwind.config.ClientWindConfig;
import com.pelvoria.livingwind.wind.WindMath;

import java.nio.ByteBuffer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

import org.slf4j.LoggerFactory;

/**
 * Windblown integration.
 * <p>
 * Overwrites the wind strength and direction in Windblown's per-frame wind data with Living
 * Wind's server wind. The aquatic shader is patched so water plants keep their original
 * direction; the frame override is only applied once that patch is in place.
 */
public final class WindblownWindCompat {
    /**
     * Written by the shader patch and read on every frame. Until it is true, adjustFrame changes
     * nothing.
     */
    private static volatile boolean aquaticShaderSeparated;
    private static boolean warnedShader;

    private WindblownWindCompat() {}

    /** Mutates the frame array and its buffer in place. */
    public static void adjustFrame(float[] frame, ByteBuffer buffer, Vec3 camera) {
        // The frame must hold at least 12 floats; indices up to 9 are read and written.
        if (!aquaticShaderSeparated || frame == null || frame.length < 12 || buffer == null || camera == null) return;
        // Only frames carrying Windblown's marker value are adjusted.
        if (frame[2] != 4321.5F) return;

        if (!ClientWindState.hasServerState() || !ClientWindConfig.WINDBLOWN_WIND_COMPAT.get()) return;
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;

        // frame[3] scales the server strength along with the configured multiplier.
        float serverStrength = ClientWindState.strengthAt(camera.x, camera.y, camera.z)
                * (frame[3]
                * ClientWindConfig.WINDBLOWN_WIND_MULTIPLIER.get().floatValue());
        if (!Float.isFinite(serverStrength)) return;
        // Strength is kept within 0 to 3.5.
        serverStrength = Math.max(0.0F, Math.min(3.5F, serverStrength));

        // Keep the original water direction angle, offset by 10; the patched shader decodes it
        // so water plants do not follow the overridden wind direction.
        float nativeWaterAngle = (float) Math.atan2(frame[9], frame[8]);
        // atan2 lies in (-π, π], so the encoded value lies in about 6.86 to 13.14. That is always
        // above the shader's 8.0 test, and subtracting 10 restores the angle for cos/sin.
        float encodedWaterAngle = nativeWaterAngle + 10.0F;

        float angle = ClientWindState.directionDegrees();
        float dirX = WindMath.windX(1.0F, angle);
        float dirZ = WindMath.windZ(1.0F, angle);

        frame[1] = serverStrength;
        frame[7] = encodedWaterAngle;
        frame[8] = dirX;
        frame[9] = dirZ;
        // Byte offsets are index * 4 (1→4, 7→28, 8→32, 9→36). The array and the buffer must
        // receive the same values.
        buffer.putFloat(4, serverStrength);
        buffer.putFloat(28, encodedWaterAngle);
        buffer.putFloat(32, dirX);
        buffer.putFloat(36, dirZ);
    }

    /** Patches Windblown's aquatic shader so water plants use their own direction vector. */
    public static String patchAquaticShader(String source) {
        if (source == null) return null;
        // Source that is already patched is returned unchanged, so a second pass never inserts the
        // declarations twice.
        if (source.contains("windblownWaterDir")) {
            aquaticShaderSeparated = true;
            return source;
        }
        String anchor = "if (kind > 2.5) {";
        String foliage = "vec2 xz = (dir * sway.x + side * sway.y)";
        // All three snippets must be present. Otherwise the override stays off, so water plants
        // keep Windblown's own direction.
        if (!source.contains(anchor) || !source.contains(foliage)
                || !source.contains("vec2 dir = WindblownWind.xy;")) {
            aquaticShaderSeparated = false;
            // The warning is logged once, however many times an unknown shader is seen.
            if (!warnedShader) {
                warnedShader = true;
                LoggerFactory.getLogger("Living Wind / Windblown")
                        .warn("Unknown Windblown water shader; disabled Living Wind foliage override to keep aquatic plants unaffected.");
            }
            return source;
        }

        String waterVectorFix = "vec2 windblownWaterDir = dir;\n"
                + "        vec2 windblownWaterSide = side;\n"
                + "        if (WindblownCamera.w > 8.0) {\n"
                + "            float windblownWaterAngle = WindblownCamera.w - 10.0;\n"
                + "            windblownWaterDir = vec2(cos(windblownWaterAngle), sin(windblownWaterAngle));\n"
                + "            windblownWaterSide = vec2(-windblownWaterDir.y, windblownWaterDir.x);\n"
                + "        }\n";
        // String.replace changes every occurrence of the anchor and of the foliage line.
        String patched = source.replace(anchor, anchor + "\n        " + waterVectorFix);
        patched = patched.replace(foliage, "vec2 xz = (windblownWaterDir * sway.x + windblownWaterSide * sway.y)");

        aquaticShaderSeparated = true;
        return patched;
    }
}

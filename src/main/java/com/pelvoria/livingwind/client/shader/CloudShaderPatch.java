/*
 * Patches shader sources so that cloud and cloud shadow drift follow offset uniforms. For each of
 * three recognised file suffixes, it checks for exact anchor strings, gates the shader's own wind
 * drift behind livingWindCloudActive < 0.5, and inserts a subtraction of the uniform offset that
 * runs when the flag is above 0.5. If any required anchor is missing, the untouched input is
 * returned. On success the uniform block is prepended.
 */
package com.pelvoria.livingwind.client.shader;

/** Rewrites cloud and cloud shadow drift in shader sources to follow the wind offset uniforms. */
public final class CloudShaderPatch {
    /**
     * The include guard lets several patched files end up in one shader program while declaring
     * the uniforms only once.
     */
    private static final String UNIFORMS = """
            #ifndef LIVING_WIND_CLOUD_UNIFORMS
            #define LIVING_WIND_CLOUD_UNIFORMS
            uniform float livingWindCloudActive;
            uniform float livingWindCloudOffsetX;
            uniform float livingWindCloudOffsetZ;
            #endif
            """;
    /**
     * Scales the uniform offset by CLOUD_SPEED_MULT / 100, so a multiplier of 100 applies the
     * offset unchanged.
     */
    private static final String DRIFT = "vec2(livingWindCloudOffsetX, livingWindCloudOffsetZ) * "
            + "(float(CLOUD_SPEED_MULT) * 0.01)";

    private CloudShaderPatch() {
    }

    public static boolean supportedPath(String path) {
        return path.endsWith("shaders/lib/atmospherics/clouds/cloudCoord.glsl")
                || path.endsWith("shaders/lib/atmospherics/clouds/unboundClouds.glsl")
                || path.endsWith("shaders/lib/lighting/cloudShadows.glsl");
    }

    /** Returns the exact input string when its known candidate block no longer matches. */
    public static String patch(String path, String input) {
        // The marker check makes patching idempotent: already patched text is returned as it is.
        if (!supportedPath(path) || input.contains("LIVING_WIND_CLOUD_UNIFORMS")) {
            return input;
        }
        // Line endings are normalised so the inserted "\n" text matches the rest of the output.
        // Each early return gives back the original input, not this copy.
        String patched = input.replace("\r\n", "\n");
        if (path.endsWith("cloudCoord.glsl")) {
            String anchor = "tracePos.xz *= cloudNarrowness;";
            if (!patched.contains("vec3 ModifyTracePos(vec3 tracePos, int cloudAltitude)")
                    || !patched.contains("tracePos.z -= wind;") || !patched.contains(anchor)) {
                return input;
            }
            // When the shader scales wind for a second cloud layer, the same
            // CLOUD_LAYER2_SPEED_MULT factor is applied to the uniform offset for altitudes other
            // than cloudAlt1i.
            boolean layer2 = patched.contains("wind *= CLOUD_LAYER2_SPEED_MULT;");
            // The X and Z drift lines are both gated; the X line is left alone if it is absent.
            patched = patched
                    .replace("tracePos.z -= wind;", "if (livingWindCloudActive < 0.5) tracePos.z -= wind;")
                    .replace("tracePos.x -= wind;", "if (livingWindCloudActive < 0.5) tracePos.x -= wind;");
            patched = patched.replace(anchor, "if (livingWindCloudActive > 0.5) tracePos.xz -= "
                    + DRIFT + (layer2 ? " * (cloudAltitude != cloudAlt1i ? float(CLOUD_LAYER2_SPEED_MULT) : 1.0)" : "")
                    + ";\n        " + anchor);
        } else if (path.endsWith("unboundClouds.glsl")) {
            String cloudNoiseSignature = "float GetCloudNoise(vec3 tracePos,";
            String traceAnchor = "vec3 tracePosM = tracePos.xyz * cloudNarrowness;";
            String windAnchor = "float wind = 0.0006;";
            if (!patched.contains(cloudNoiseSignature) || !patched.contains(traceAnchor) || !patched.contains(windAnchor)) {
                return input;
            }
            boolean layer2 = patched.contains("wind *= CLOUD_UNBOUND_LAYER2_SIZE * 30.0 * CLOUD_LAYER2_SPEED_MULT / CLOUD_UNBOUND_SIZE_MULT;");
            String layer2Offset = layer2
                    ? "\n    #ifdef DOUBLE_UNBOUND_CLOUDS\n        if (cloudAltitude != cloudAlt1i) lwCloudOffset *= 3.0 * CLOUD_LAYER2_SPEED_MULT;\n    #endif\n"
                    : "\n";
            // The offset is subtracted before the narrowness scaling, matching where the
            // cloudCoord branch inserts it.
            patched = patched.replace(traceAnchor, "vec2 lwCloudOffset = " + DRIFT + ";" + layer2Offset
                    + "    if (livingWindCloudActive > 0.5) tracePos.xz -= lwCloudOffset;\n    " + traceAnchor);
            // Zeroing wind while the flag is active stops the shader's built-in drift from adding
            // to the uniform offset.
            patched = patched.replace(windAnchor, "float wind = livingWindCloudActive > 0.5 ? 0.0 : 0.0006;");
            String pixelize = "vec3 cloudTracePos = PixelateUnboundCloudPos(tracePos - cloudWindOffset, PIXELATED_UNBOUND_CLOUDS);";
            // The pixelated path is optional. When it is present, its cloudWindOffset is
            // overwritten with the same uniform offset, so pixelated clouds drift in step.
            if (patched.contains(pixelize)) {
                String offset = "if (livingWindCloudActive > 0.5) {\n"
                        + "                vec2 lwCloudOffset = " + DRIFT + ";" + layer2Offset
                        + "                cloudWindOffset = vec3(lwCloudOffset.x, 0.0, lwCloudOffset.y);\n"
                        + "            }\n            ";
                patched = patched.replace(pixelize, offset + pixelize);
            }
        } else {
            String anchor = "vec2 csPos = worldPos.xz + worldPos.y * 0.25;";
            if (!patched.contains("float GetCloudShadow(") || !patched.contains(anchor) || !patched.contains("csPos.y -= wind;")) {
                return input;
            }
            // Shadows get the same DRIFT so they stay aligned with the clouds. Only the y
            // component had the shader's own wind, so only that line is gated.
            patched = patched.replace(anchor, anchor + "\n            if (livingWindCloudActive > 0.5) csPos -= " + DRIFT + ";")
                    .replace("csPos.y -= wind;", "if (livingWindCloudActive < 0.5) csPos.y -= wind;");
        }
        // The output uses "\n" endings, and the guarded uniform block sits ahead of the first
        // shader line.
        return UNIFORMS + "\n" + patched;
    }
}

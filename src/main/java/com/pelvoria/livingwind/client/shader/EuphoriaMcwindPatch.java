/*
 * Rewrites two shader-pack source files as plain text so that the pack's MCWIND wind hook can run
 * on Living Wind's scalar uniforms when no MCWIND provider is present. patchMarker fills the
 * placeholder include with a GLSL block that compiles only while a request define is set.
 * patchWaving rewrites the waving-blocks source so that it sets that define around the include and
 * calls DoWave_MCWIND once the block reports itself available. Both methods return their input
 * unchanged whenever the text does not match exactly, and both leave text they have already
 * patched alone, so repeated calls are harmless.
 */
package com.pelvoria.livingwind.client.shader;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/** Adapts Euphoria's built-in pack-level MCWIND request. */
public final class EuphoriaMcwindPatch {
    /**
     * Path suffix that identifies the placeholder include; markerPath tests paths against it.
     */
    private static final String MARKER = "shaders/mcwind/mcwind.glsl";
    /**
     * Define that the rewritten waving file sets just before the include; HEADER compiles only
     * while it is set.
     */
    private static final String REQUEST = "LW_EP_MCWIND_REQUEST";
    /**
     * Defined by HEADER once it has compiled; it blocks a second copy of the header, hides the
     * waving file's own uniform declarations and enables the added call.
     */
    private static final String AVAILABLE = "LW_EP_MCWIND_AVAILABLE";
    /**
     * Opening line of the DoWave_MCWIND block; its position marks the start of the text that is
     * hashed and rewritten.
     */
    private static final String GUARD = """
            #if defined MCWIND_INTERNAL && (defined GBUFFERS_TERRAIN || defined SHADOW || defined GBUFFERS_BLOCK)""";
    /**
     * The pack's call site that patchWaving swaps for a version with an extra branch; if it is
     * absent, nothing is patched.
     */
    private static final String CALL = """
            #if defined MCWIND_INTERNAL && (defined GBUFFERS_TERRAIN || defined SHADOW)
                    if (DoWave_MCWIND(playerPos.xyz, worldPos, mat)) return;
                #endif""";
    /**
     * Lowercase hex SHA-256 of the block from GUARD up to the GetRawWave declaration, taken after
     * line endings are normalized; any other block text leaves the file untouched.
     */
    private static final String HOOK_HASH =
            "0e4e5dce20b11ea594d04c20ac7c054345d631f1bb9ae07d3e1c93a3a1a0b1ea";
    /**
     * Stub helpers return neutral values, and energy combines strength with gust, e.g. strength
     * 1.0 and gust 1.0 give 1.0 + 0.2 × 1.0 × 1.0 = 1.2, while out-of-range inputs cap at 2.8;
     * grass gain is then min(0.32, 0.14 × 1.2 × amplitude).
     */
    private static final String HEADER = """
            // Living Wind: scalar-only MCWIND foliage adapter (not a general MCWIND provider).
            // This block is requested only by the recognized Euphoria wavingBlocks include.
            #if defined LW_EP_MCWIND_REQUEST && !defined MCWIND && !defined LW_EP_MCWIND_AVAILABLE
            #define LW_EP_MCWIND_AVAILABLE 1
            uniform float livingWindActive;
            uniform float livingWindStrength;
            uniform float livingWindGust;
            uniform float livingWindDirectionX;
            uniform float livingWindDirectionZ;
            uniform float livingWindAmplitude;
            uniform float livingWindTime;

            // No spatial data, draft/occupancy textures, snow canopy data or independent wind simulation.
            float mcw_grassHeight(vec3 worldPos, vec3 blockCenter, float upperHalf) {
                return clamp(worldPos.y - (blockCenter.y - 0.5), 0.0, 1.0) + upperHalf;
            }
            float mcw_leafWeld(vec3 worldPos, vec3 blockCenter) { return 1.0; }
            vec2 mcw_draftPush(vec3 blockCenter, vec3 cameraPos, float heightWeight) { return vec2(0.0); }
            float mcw_draftDown(vec3 blockCenter, vec3 cameraPos) { return 0.0; }

            float lwMcwExposure() {
                #if defined NO_WAVING_INDOORS && !defined WAVE_EVERYTHING
                    return clamp((lmCoord.y - 0.87) * 10.0, 0.0, 1.0);
                #else
                    return 1.0;
                #endif
            }
            float lwMcwAmplitude() {
                return max(0.0, WAVING_I * mix(1.0, WAVING_I_RAIN_MULT * 0.01, rainFactor))
                    * clamp(livingWindAmplitude, 0.0, 3.0) * lwMcwExposure();
            }
            vec2 lwMcwDirection() {
                vec2 d = vec2(livingWindDirectionX, livingWindDirectionZ);
                float n = length(d);
                return n > 0.0001 ? d / n : vec2(0.0);
            }
            float lwMcwEnergy() {
                float s = clamp(livingWindStrength, 0.0, 2.5);
                return clamp(s + 0.20 * clamp(livingWindGust, 0.0, 1.5) * min(s, 1.0), 0.0, 2.8);
            }
            // Coherent travelling bands plus a little crosswind flutter. Positive along-wind
            // displacement, rather than a symmetric wobble, makes the bearing visible.
            vec2 lwMcwBend(vec2 pos, float timeScale, float phaseScale) {
                vec2 dir = lwMcwDirection();
                vec2 side = vec2(-dir.y, dir.x);
                float t = livingWindTime * WAVING_SPEED * timeScale;
                // Blend fixed-axis waves by heading. Never multiply large absolute
                // world coordinates by a changing direction: that would jump phase.
                vec2 phase = pos * phaseScale;
                float waves = max(dir.x, 0.0) * sin(t - phase.x)
                            + max(-dir.x, 0.0) * sin(t + phase.x)
                            + max(dir.y, 0.0) * sin(t - phase.y)
                            + max(-dir.y, 0.0) * sin(t + phase.y);
                waves /= max(abs(dir.x) + abs(dir.y), 1.0);
                float band = 0.72 + 0.20 * waves
                                  + 0.08 * sin(t * 1.73 - phase.x * 1.4 + phase.y);
                return dir * band + side * (0.10 * sin(t * 1.31 + phase.y - phase.x));
            }
            vec2 mcw_grassPush(vec3 blockCenter, float heightWeight) {
                float h = clamp(heightWeight, 0.0, 2.0);
                float gain = min(0.32, 0.14 * lwMcwEnergy() * lwMcwAmplitude());
                // Same center for all vertices of a blade, same zero at the root.
                return lwMcwBend(blockCenter.xz, 1.6, 0.38) * gain * h;
            }
            vec3 mcw_leafSway(vec3 worldPos, vec3 blockCenter, float weld) {
                float gain = min(0.17, 0.075 * lwMcwEnergy() * lwMcwAmplitude()) * weld;
                // World position makes a shared vertex on two adjacent blocks move identically.
                vec2 bend = lwMcwBend(worldPos.xz + vec2(worldPos.y * 0.13), 1.1, 0.24) * gain;
                return vec3(bend.x, 0.0, bend.y) * (1.0 - clamp(inSnowy, 0.0, 1.0));
            }
            #endif
            """;

    private EuphoriaMcwindPatch() {}

    /**
     * Plain suffix test, so any directory prefix matches.
     */
    public static boolean markerPath(String path) { return path.endsWith(MARKER); }

    /**
     * Appends the header only when the placeholder sentence is still present and no header has
     * been added yet.
     */
    public static String patchMarker(String source) {
        if (source.contains(AVAILABLE)
                || !source.contains("A MCWIND provider replaces the contents of this file at pack load.")) {
            return source;
        }
        // Any line that is not blank or a // comment means a provider has replaced the file's
        // contents, so the header is not added.
        if (source.lines().allMatch(line -> line.isBlank() || line.stripLeading().startsWith("//")))
            return source + "\n" + HEADER;
        return source;
    }

    /**
     * Every failed check returns the input with its original line endings; only a full success
     * returns LF-normalized text.
     */
    public static String patchWaving(String source) {
        if (source.contains(REQUEST)) return source;
        // Normalizing CRLF lets the hash and the multi-line literals below match files saved with
        // Windows line endings.
        String s = source.replace("\r\n", "\n");
        int guardStart = s.indexOf(GUARD);
        // The search starts at the guard so that an earlier GetRawWave cannot end the block; max
        // avoids a negative start when the guard is missing, a case the next check rejects.
        int blockEnd = s.indexOf("\nvec3 GetRawWave(", Math.max(0, guardStart));
        if (guardStart < 0 || blockEnd < 0 || !s.contains(CALL)) return source;

        String original = s.substring(guardStart, blockEnd);
        // An exact hash match means each replace below hits known text; any change to the pack's
        // block disables the patch.
        if (!HOOK_HASH.equals(hash(original))) return source;
        String declarationStart = "uniform float livingWindActive;";
        String declarationEnd = "uniform float livingWindTime;";
        // The declarations are later wrapped by single replace calls, so each must occur exactly
        // once; zero or duplicate occurrences abort.
        if (count(s, declarationStart) != 1 || count(s, declarationEnd) != 1) return source;
        // Build a second, explicitly gated MCWIND call from the exact current
        // DoWave_MCWIND branch. MCWIND_INTERNAL wins; otherwise the request
        // define is set before the same include is entered, so the marker file
        // provides the scalar definitions.
        String hook = original.replace(
                "#if defined MCWIND_INTERNAL && (defined GBUFFERS_TERRAIN || defined SHADOW || defined GBUFFERS_BLOCK)",
                "#if defined MCWIND_INTERNAL && (defined GBUFFERS_TERRAIN || defined SHADOW || defined GBUFFERS_BLOCK) || "
                        + "(!defined MCWIND && defined MCWIND_USER && (defined GBUFFERS_TERRAIN || defined SHADOW))\n    #ifdef MCWIND_INTERNAL");
        // Together with the guard rewrite, the include becomes conditional: with MCWIND_INTERNAL
        // it is included as before, and otherwise the request is defined for that include only,
        // with the rest of the block under a new #if for internal or available.
        hook = hook.replace("    #include \"/mcwind/mcwind.glsl\"",
                "    #else\n        #define LW_EP_MCWIND_REQUEST\n    #endif\n"
                        + "    #include \"/mcwind/mcwind.glsl\"\n"
                        + "    #undef LW_EP_MCWIND_REQUEST\n"
                        + "    #if defined MCWIND_INTERNAL || defined LW_EP_MCWIND_AVAILABLE");
        // Distant-wave LOD stays MCWIND-only.
        hook = hook.replace("#ifdef MCW_WAVE_LOD", "#if defined MCWIND_INTERNAL && defined MCW_WAVE_LOD");
        // Foliage and leaves run on the adapter only when the pack's own waving options for them
        // are on.
        hook = hook.replace("#ifdef MCWIND_FOLIAGE", "#if defined MCWIND_FOLIAGE && (defined MCWIND_INTERNAL || defined WAVING_FOLIAGE)");
        hook = hook.replace("#ifdef MCWIND_LEAVES", "#if defined MCWIND_LEAVES && (defined MCWIND_INTERNAL || defined WAVING_LEAVES_ENABLED)");
        // Snow, vine, pendant, fire, stalk and lily pad branches stay MCWIND-only.
        hook = hook.replace("        if (MAT_SNOW_LAYER) {",
                "        #ifdef MCWIND_INTERNAL\n        if (MAT_SNOW_LAYER) {");
        // Closes the #ifdef MCWIND_INTERNAL opened before the snow branch, placed just ahead of
        // the vines branch.
        hook = hook.replace("    #endif\n\n    #if defined MCWIND_VINES",
                "        #endif\n    #endif\n\n    #if defined MCWIND_INTERNAL && defined MCWIND_VINES");
        for (String family : new String[] {"PENDANTS", "FIRE", "STALKS", "LILY_PAD"})
            hook = hook.replace("#ifdef MCWIND_" + family,
                    "#if defined MCWIND_INTERNAL && defined MCWIND_" + family);
        // Inserts a closing #endif before the block's final one to balance the #if added after the
        // include; a block ending "...\n#endif" now ends "...    #endif\n#endif".
        int last = hook.lastIndexOf("#endif");
        hook = hook.substring(0, last) + "    #endif\n" + hook.substring(last);
        // Splices the rewritten block back between the untouched text before the guard and the
        // text from GetRawWave onward.
        s = s.substring(0, guardStart) + hook + s.substring(blockEnd);

        // The new #elif runs the hook only when the marker supplied the adapter and
        // livingWindActive exceeds 0.5, so an inactive wind falls through to the pack's normal
        // waving.
        String replacement = """
            #if defined MCWIND_INTERNAL && (defined GBUFFERS_TERRAIN || defined SHADOW)
                    if (DoWave_MCWIND(playerPos.xyz, worldPos, mat)) return;
                #elif defined LW_EP_MCWIND_AVAILABLE && (defined GBUFFERS_TERRAIN || defined SHADOW)
                    if (livingWindActive > 0.5 && DoWave_MCWIND(playerPos.xyz, worldPos, mat)) return;
                #endif""";
        s = s.replace(CALL, replacement);
        // HEADER declares the same uniforms, so the waving file's own declarations are compiled
        // only when the header was not included, which avoids redeclaring them.
        s = s.replace(declarationStart, "#ifndef LW_EP_MCWIND_AVAILABLE\n" + declarationStart);
        s = s.replace(declarationEnd, declarationEnd + "\n#endif");
        return s;
    }

    /**
     * Counts non-overlapping matches, stepping past each one that is found.
     */
    private static int count(String s, String token) {
        int n = 0;
        for (int at = 0; (at = s.indexOf(token, at)) >= 0; at += token.length()) n++;
        return n;
    }

    /**
     * Hex-encoded SHA-256 of the UTF-8 bytes, compared against HOOK_HASH.
     */
    private static String hash(String source) {
        try {
            return HexFormat.of().formatHex(
                    MessageDigest.getInstance("SHA-256").digest(
                            source.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException impossible) {
            // Every Java platform must support SHA-256, so a missing algorithm is treated as
            // unreachable.
            throw new AssertionError(impossible);
        }
    }
}

package com.pelvoria.livingwind.client.compat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text patches for Interactive Foliage's shaders: directional sway driven by the heading that
 * {@link InteractiveFoliageWindCompat#adjustWeather} puts in the weather uniform's w channel, and
 * Sodium's camera-relative vertex position.
 */
public final class InteractiveFoliageShaderPatch {
    /** Interactive Foliage's weather uniform, e.g. {@code uniform vec4 Weather;}. */
    private static final Pattern WEATHER_UNIFORM = Pattern.compile("uniform\\s+vec4\\s+(\\w*[Ww]eather\\w*)\\s*;");
    /** The sway's horizontal direction, e.g. {@code vec2 windDir = normalize(vec2(1.0, 0.4));}. */
    private static final Pattern WIND_DIRECTION = Pattern.compile("vec2\\s+\\w*(?:[Ww]ind|[Dd]ir)\\w*\\s*=\\s*([^;]+);");
    /** A sway sample taken at Sodium's vertex position without its region offset. */
    private static final Pattern SODIUM_SWAY_AT_VERTEX =
            Pattern.compile("(\\w*[Ss]way\\w*\\s*\\(\\s*)_vert_position\\b(?!\\s*\\+\\s*u_RegionOffset)");
    /** Headings are sent as 10 + angle, well away from the 4.0 Interactive Foliage sends itself. */
    private static final float ANGLE_BASE = 10.0F;

    private InteractiveFoliageShaderPatch() {}

    /**
     * Makes the sway follow Living Wind's heading: the first wind direction vector is wrapped in a
     * function that returns the heading from the weather uniform's w channel when one is there,
     * and the original direction otherwise.
     *
     * @return the patched source, the source itself when it is already patched, or null when the
     * weather uniform or a wind direction vector is missing
     */
    public static String patch(String source) {
        if (source.contains("livingwindWindDir(")) return source;
        Matcher uniform = WEATHER_UNIFORM.matcher(source);
        Matcher direction = WIND_DIRECTION.matcher(source);
        // The direction must come after the uniform, since the helper goes right below it.
        if (!uniform.find() || !direction.find(uniform.end())) return null;
        String weather = uniform.group(1);
        String helper = "\nvec2 livingwindWindDir(vec2 fallback) {\n"
                + "    if (" + weather + ".w > 5.0) {\n"
                + "        float angle = " + weather + ".w - " + ANGLE_BASE + ";\n"
                + "        return vec2(cos(angle), sin(angle));\n"
                + "    }\n"
                + "    return fallback;\n"
                + "}\n";
        return source.substring(0, uniform.end()) + helper
                + source.substring(uniform.end(), direction.start(1))
                + "livingwindWindDir(" + direction.group(1) + ")" + source.substring(direction.end(1));
    }

    /** The w-channel value for the horizontal heading (x, z): 10 + atan2(z, x), so 10 ± pi. */
    public static float encodeAngle(float x, float z) {
        return ANGLE_BASE + (float) Math.atan2(z, x);
    }

    /**
     * Sodium draws each region relative to the camera, so a sway sampled at {@code _vert_position}
     * alone moves with the camera; the region offset is added to every such sample.
     *
     * @return the repaired source, or the same instance when there is nothing to repair
     */
    public static String repairSodiumCameraOffset(String source) {
        if (source == null || !source.contains("u_RegionOffset")) return source;
        Matcher sample = SODIUM_SWAY_AT_VERTEX.matcher(source);
        return sample.find() ? sample.replaceAll("$1(_vert_position + u_RegionOffset)") : source;
    }
}

package com.pelvoria.livingwind.client.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The rules of the client compat helpers that reshape the other mods' shaders and motion. */
class ClientCompatRulesTest {
    private static final String SWAY = """
            uniform vec4 Weather;
            vec3 sway(vec3 pos) {
                vec2 windDir = normalize(vec2(1.0, 0.4));
                return vec3(windDir.x, 0.0, windDir.y) * Weather.x;
            }
            """;

    @Test
    void interactiveFoliageSwayFollowsTheEncodedHeading() {
        String patched = InteractiveFoliageShaderPatch.patch(SWAY);
        assertTrue(patched.contains("vec2 windDir = livingwindWindDir(normalize(vec2(1.0, 0.4)));"), patched);
        assertTrue(patched.indexOf("vec2 livingwindWindDir(") > patched.indexOf("uniform vec4 Weather;"), patched);
        assertTrue(patched.contains("Weather.w - 10.0"), patched);
        // Patching again changes nothing; a shader without the weather uniform is not recognised.
        assertSame(patched, InteractiveFoliageShaderPatch.patch(patched));
        assertNull(InteractiveFoliageShaderPatch.patch("vec2 windDir = vec2(1.0);"));
        // The heading sent in w is 10 + atan2(z, x), apart from the 4.0 the other mod sends.
        assertEquals(10.0F + (float) (Math.PI / 2), InteractiveFoliageShaderPatch.encodeAngle(0.0F, 1.0F), 1.0E-6F);
    }

    @Test
    void sodiumSwaySamplesGetTheRegionOffsetOnce() {
        String vertex = "uniform vec3 u_RegionOffset;\nvec3 p = sway(_vert_position);\n";
        String repaired = InteractiveFoliageShaderPatch.repairSodiumCameraOffset(vertex);
        assertTrue(repaired.contains("sway((_vert_position + u_RegionOffset))"), repaired);
        assertSame(repaired, InteractiveFoliageShaderPatch.repairSodiumCameraOffset(repaired));
        String unrelated = "vec3 p = _vert_position;";
        assertSame(unrelated, InteractiveFoliageShaderPatch.repairSodiumCameraOffset(unrelated));
    }

    @Test
    void amendmentsPushIsAcrossTheAxisAndCapped() {
        // Wind along +Z across an axis along +X: full projection; wind along the axis: none.
        assertEquals(1.0, AmendmentsWindMath.projection(0.0, 1.0, 2.0, 0.0), 1.0E-12);
        assertEquals(0.0, AmendmentsWindMath.projection(1.0, 0.0, 2.0, 0.0), 1.0E-12);
        assertEquals(0.15, AmendmentsWindMath.impulse(2.0, 1.0, 1.0, 1.0, Math.PI / 2), 1.0E-12);
        assertEquals(0.16, AmendmentsWindMath.impulse(10.0, 1.0, 1.0, 1.0, Math.PI / 2), 1.0E-12);
    }
}

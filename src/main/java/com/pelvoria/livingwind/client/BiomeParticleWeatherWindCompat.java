/*
 * Gives weather particles from the "biomeparticleweather" and "impactfulweather" namespaces a
 * wind-driven horizontal velocity in place of their own. The public X and Z entry points both go
 * through replacement, which first asks ParticleWindFilter whether steering applies, then checks
 * water, shelter and local wind at the particle's position. The result is the wind component from
 * WindMath scaled by a per-particle base speed and the configured multipliers. NaN means the
 * particle is not steered, while 0 means steered to a standstill.
 */
package com.pelvoria.livingwind.client;

import com.pelvoria.livingwind.client.access.WindParticleAccess;
import com.pelvoria.livingwind.wind.WindMath;

import net.minecraft.client.particle.Particle;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

public final class BiomeParticleWeatherWindCompat {
    private BiomeParticleWeatherWindCompat() {
    }

    /**
     * Each known path has its own base speed; NaN marks any other id, including null, and
     * isWeatherParticle treats NaN as "not a weather particle".
     */
    private static float baseSpeed(@Nullable Identifier id) {
        if (id == null) {
            return Float.NaN;
        }
        return switch (id.getNamespace()) {
            case "biomeparticleweather" -> switch (id.getPath()) {
                case "rain", "rain_trail" -> 0.30F;
                case "snow" -> 0.15F;
                case "blizzard_snow" -> 0.90F;
                case "wind", "blizzard_wind" -> 0.60F;
                case "sand_mote", "red_sand_mote" -> 0.60F;
                case "tumble_bush" -> 0.38F;
                default -> Float.NaN;
            };
            case "impactfulweather" -> switch (id.getPath()) {
                case "rain", "heavyrain", "heavyrainext" -> 0.45F;
                case "snow" -> 0.16F;
                case "blizzardsnow" -> 1.10F;
                case "sandmote", "redsandmote" -> 0.72F;
                case "tumblebush" -> 0.40F;
                default -> Float.NaN;
            };
            default -> Float.NaN;
        };
    }

    public static boolean isWeatherParticle(@Nullable Identifier id) {
        return !Float.isNaN(baseSpeed(id));
    }

    public static double replacementX(@Nullable Identifier id, Particle particle) {
        return replacement(id, particle, true);
    }

    public static double replacementZ(@Nullable Identifier id, Particle particle) {
        return replacement(id, particle, false);
    }

    /**
     * NaN is returned only when the filter rejects the particle, so callers can tell "not steered"
     * apart from the 0 returned below.
     */
    private static double replacement(@Nullable Identifier id, Particle particle, boolean xAxis) {
        if (!ParticleWindFilter.allowsBiomeParticleWeatherSteering(id, particle)) {
            return Double.NaN;
        }
        var access = (WindParticleAccess) particle;
        double x = access.livingwind$getPositionX();
        double y = access.livingwind$getPositionY();
        double z = access.livingwind$getPositionZ();
        // Underwater particles get zero horizontal speed instead of NaN, so wind never pushes them
        // sideways.
        if (ParticleWaterProtection.isSubmerged(x, y, z)) {
            return 0.0D;
        }
        float exposure = WindShelter.weatherExposureAt(x, y, z);
        // Zero or negative exposure means fully sheltered, so the particle stops drifting rather
        // than being scaled toward a negative speed.
        if (exposure <= 0.0F) {
            return 0.0D;
        }
        float localWind = ClientWindState.strengthAt(x, y, z);
        // Example: biomeparticleweather:snow has base 0.15; with multiplier 1.0, response 1.0 and
        // exposure 0.5 the speed is 0.075, which then scales the wind component.
        float speed = baseSpeed(id)
                * ParticleWindFilter.biomeParticleWeatherMultiplier()
                * ParticleWindFilter.biomeParticleWeatherParticleResponse(id)
                * exposure;
        // Both axes use the same strength and direction, so X and Z stay consistent for one
        // particle within a frame.
        return xAxis
                ? WindMath.windX(localWind, ClientWindState.directionDegrees()) * speed
                : WindMath.windZ(localWind, ClientWindState.directionDegrees()) * speed;
    }
}

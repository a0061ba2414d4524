/*
 * Keeps the client's copy of the server's wind sync in static volatile fields and turns it into
 * wind values for the rest of the client. accept stores each payload as targets and settings. tick
 * eases current strength, direction and biome weight toward their targets. setExposure,
 * setBiomeWeight and updateAltitude record the player's own context. The strength and vector
 * getters combine these: base strength scaled by altitude, adjusted by biome weight through
 * WindBiomeModifiers, and for the local values multiplied by exposure. Before the first payload
 * and in a wind-disabled dimension, the integration enable getters read false and strengthAt and
 * particleStrengthAt read 0; reset returns to that unsynced state.
 */
package com.pelvoria.livingwind.client;

import com.pelvoria.livingwind.network.WindSyncPayload;
import com.pelvoria.livingwind.wind.CloudDrift;
import com.pelvoria.livingwind.wind.EntityWindWeather;
import com.pelvoria.livingwind.wind.GroundedWindMode;
import com.pelvoria.livingwind.wind.ShelterRules;
import com.pelvoria.livingwind.wind.WindBiomeModifiers;
import com.pelvoria.livingwind.wind.WindMath;

import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;

public final class ClientWindState {
    /**
     * Targets come straight from the last payload and the current pair trails them through tick;
     * directions are degrees normalized by WindMath.
     */
    private static volatile float targetStrength;
    private static volatile float targetDirection;
    private static volatile float currentStrength;
    private static volatile float currentDirection;
    private static volatile float turbulence;
    private static volatile float directionInstability;
    private static volatile float gustStrength;
    /**
     * Exposure and altitudeMultiplier start at 1, so local and altitude strength equal the base
     * strength until the player's context is set.
     */
    private static volatile float exposure = 1.0F;
    private static volatile float altitudeMultiplier = 1.0F;
    /**
     * biomeWeight eases toward biomeWeightTarget in tick; setBiomeWeight only moves the target,
     * clamped to 0..1.
     */
    private static volatile float biomeWeight;
    private static volatile float biomeWeightTarget;
    /**
     * Written by updateAltitude and reused by strengthAt, so positional lookups follow the
     * player's dimension rather than the queried point's.
     */
    private static volatile boolean playerInOverworld;
    /**
     * Altitude defaults: from y 64 to y 192 the multiplier rises linearly from 1.0 to 1.35; each
     * payload replaces all four values.
     */
    private static volatile boolean altitudeScalingEnabled = true;
    private static volatile int altitudeMinY = 64;
    private static volatile int altitudeMaxY = 192;
    private static volatile float altitudeMinMultiplier = 1.0F;
    private static volatile float altitudeMaxMultiplier = 1.35F;
    /**
     * Returns the server's last summary text, or the waiting text before any sync and after reset.
     */
    public static String debugSummary() {
        return debugSummary;
    }

    private static volatile String debugSummary = "Day Mode: waiting for server";
    private static volatile boolean windyPeriod;
    private static volatile boolean stormFront;
    private static volatile boolean createWindmillsEnabled;
    private static volatile boolean highSeasWindEnabled;
    private static volatile boolean smallShipsWindEnabled;
    private static volatile boolean valkyrienSailsWindEnabled;
    private static volatile float valkyrienSailsWindMultiplier = 1.0F;
    private static volatile boolean alekiShipsWindEnabled;
    private static volatile float alekiShipsWindScale = 0.2F;
    /**
     * Both factors start at -1, so until a payload sets them their getters report a value below 0.
     */
    private static volatile float mekanismWindFactor = -1.0F;
    private static volatile float ieWindmillFactor = -1.0F;
    private static volatile boolean ieGliderWindEnabled;
    private static volatile float ieGliderWindInfluence;
    private static volatile boolean immersiveAircraftWindEnabled;
    private static volatile float immersiveAircraftWindInfluence;
    private static volatile boolean treasureBalloonsWindEnabled;
    private static volatile float treasureBalloonsWindMultiplier;
    private static volatile boolean entityWindCheckShelter = true;
    private static volatile float entityWindClearWeatherMultiplier = 1.0F;
    private static volatile float entityWindRainMultiplier = 1.0F;
    private static volatile float entityWindThunderMultiplier = 1.0F;
    private static volatile boolean gliderWindEnabled;
    private static volatile float gliderWindInfluence;
    private static volatile float playerGroundWindThreshold = 0.0F;
    private static volatile float playerAirWindThreshold = 0.0F;
    private static volatile GroundedWindMode playerGroundedWindMode = GroundedWindMode.LEGACY;
    /**
     * Null before the first payload and after reset, so readers of cloudState() have to handle
     * null.
     */
    private static volatile CloudState cloudState = null;

    public record CloudState(String dimension, CloudDrift.Sample sample) {}

    public static CloudState cloudState() { return cloudState; }
    private static volatile boolean playerDirectionalWind = false;
    private static volatile float playerDirectionalMultiplier = 1.0F;
    private static volatile boolean entityWindPlayers;
    private static volatile float entityWindPlayerMultiplier;
    private static volatile float entityWindPlayerGroundedMultiplier;
    private static volatile boolean entityWindBoats;
    private static volatile float entityWindBoatMultiplier;
    /**
     * hasServerState gates tick and the integration getters; dimensionWindDisabled makes accept
     * store zero strengths and makes most strength getters return 0.
     */
    private static volatile boolean hasServerState;
    private static volatile boolean dimensionWindDisabled;

    private ClientWindState() {
    }

    /**
     * Copies one server sync. Only the Valkyrien sails multiplier and the Nifty Ships scale are
     * clamped here; every other value is stored as sent.
     */
    public static void accept(WindSyncPayload payload) {
        entityWindCheckShelter = payload.entityWindCheckShelter();
        entityWindClearWeatherMultiplier = payload.entityWindClearWeatherMultiplier();
        entityWindRainMultiplier = payload.entityWindRainMultiplier();
        entityWindThunderMultiplier = payload.entityWindThunderMultiplier();
        gliderWindEnabled = payload.gliderWindEnabled();
        gliderWindInfluence = payload.gliderWindInfluence();
        playerGroundWindThreshold = payload.playerGroundWindThreshold();
        playerAirWindThreshold = payload.playerAirWindThreshold();
        // The grounded mode is decoded from the payload's flags field, not sent as its own value.
        playerGroundedWindMode = GroundedWindMode.fromFlags(payload.flags());
        ShelterRules.accept(payload.shelterRules());
        cloudState = new CloudState(payload.cloudDimension(), payload.cloudDrift());

        playerDirectionalWind = payload.playerDirectionalWind();
        playerDirectionalMultiplier = payload.playerDirectionalMultiplier();

        entityWindPlayers = payload.entityWindPlayers();
        entityWindPlayerMultiplier = payload.entityWindPlayerMultiplier();
        entityWindPlayerGroundedMultiplier = payload.entityWindPlayerGroundedMultiplier();
        entityWindBoats = payload.entityWindBoats();
        entityWindBoatMultiplier = payload.entityWindBoatMultiplier();

        // In a wind-disabled dimension strength, turbulence, instability and gusts are stored as
        // 0, while the direction is still taken from the payload.
        dimensionWindDisabled = payload.windDisabled();
        targetStrength = dimensionWindDisabled ? 0.0F : payload.strength();
        targetDirection = WindMath.normalizeDegrees(payload.directionDegrees());
        turbulence = dimensionWindDisabled ? 0.0F : payload.turbulence();
        directionInstability = dimensionWindDisabled ? 0.0F : payload.directionInstability();
        gustStrength = dimensionWindDisabled ? 0.0F : payload.gustStrength();
        debugSummary = payload.debugSummary();
        windyPeriod = payload.windyPeriod();
        stormFront = payload.stormFront();
        createWindmillsEnabled = payload.createWindmillsEnabled();
        smallShipsWindEnabled = payload.smallShipsWindEnabled();
        valkyrienSailsWindEnabled = payload.valkyrienSailsWindEnabled();
        valkyrienSailsWindMultiplier = Mth.clamp(payload.valkyrienSailsWindMultiplier(), 0.0F, 3.0F);
        treasureBalloonsWindEnabled = payload.treasureBalloonsWindEnabled();
        treasureBalloonsWindMultiplier = payload.treasureBalloonsWindMultiplier();
        // Routed through the public setters, so the scale gets the same 0..1 clamp as any other
        // caller; for example 1.4 is stored as 1.0.
        setAlekiShipsWindEnabled(payload.alekiShipsWindEnabled());
        setAlekiShipsWindScale(payload.alekiShipsWindScale());
        mekanismWindFactor = payload.mekanismWindFactor();
        ieWindmillFactor = payload.ieWindmillFactor();
        ieGliderWindEnabled = payload.ieGliderWindEnabled();
        ieGliderWindInfluence = payload.ieGliderWindInfluence();
        immersiveAircraftWindEnabled = payload.immersiveAircraftWindEnabled();
        immersiveAircraftWindInfluence = payload.immersiveAircraftWindInfluence();
        altitudeScalingEnabled = payload.altitudeScalingEnabled();
        altitudeMinY = payload.altitudeMinY();
        altitudeMaxY = payload.altitudeMaxY();
        altitudeMinMultiplier = payload.altitudeMinMultiplier();
        altitudeMaxMultiplier = payload.altitudeMaxMultiplier();
        // The first payload, and any payload for a wind-disabled dimension, snaps current strength
        // and direction to the targets instead of easing from stale values; later payloads only
        // move the targets and tick closes the gap.
        if (!hasServerState || dimensionWindDisabled) {
            currentStrength = targetStrength;
            currentDirection = targetDirection;
        }
        // Set last, so the snap check above still sees whether a sync had arrived before this one.
        hasServerState = true;
    }

    /**
     * Each call closes a fixed fraction, so easing speed depends on how often the caller ticks:
     * 10% of the strength gap (0.5 toward 1.0 becomes 0.55), 15% of the biome weight gap, and 10%
     * of the angle from WindMath.shortestDeltaDegrees, renormalized afterwards. Does nothing
     * before the first payload.
     */
    public static void tick() {
        if (!hasServerState) {
            return;
        }
        currentStrength = Mth.lerp(0.10F, currentStrength, targetStrength);
        biomeWeight = Mth.lerp(0.15F, biomeWeight, biomeWeightTarget);
        float delta = WindMath.shortestDeltaDegrees(currentDirection, targetDirection);
        currentDirection = WindMath.normalizeDegrees(currentDirection + delta * 0.10F);
    }

    public static boolean entityWindCheckShelter() {
        return entityWindCheckShelter;
    }

    /**
     * Blends the synced clear, rain and thunder multipliers by the level's current rain and
     * thunder levels, read at partial tick 1.0.
     */
    public static double entityWindWeatherMultiplier(Level level) {
        return EntityWindWeather.interpolate(entityWindClearWeatherMultiplier, entityWindRainMultiplier,
                entityWindThunderMultiplier, level.getRainLevel(1.0F),
                level.getThunderLevel(1.0F));
    }

    /**
     * True only when the server enabled player wind, a sync has arrived and the dimension allows
     * wind; the multiplier getters below return the raw synced values without this gate.
     */
    public static boolean entityWindPlayers() {
        return entityWindPlayers && hasServerState && !dimensionWindDisabled;
    }

    public static float entityWindPlayerMultiplier() {
        return entityWindPlayerMultiplier;
    }

    public static float playerGroundWindThreshold() { return playerGroundWindThreshold; }
    public static float playerAirWindThreshold() { return playerAirWindThreshold; }
    public static GroundedWindMode playerGroundedWindMode() { return playerGroundedWindMode; }

    public static boolean playerDirectionalWind() { return playerDirectionalWind; }
    public static float playerDirectionalMultiplier() { return playerDirectionalMultiplier; }

    public static float entityWindPlayerGroundedMultiplier() {
        return entityWindPlayerGroundedMultiplier;
    }

    public static boolean entityWindBoats() {
        return entityWindBoats && hasServerState && !dimensionWindDisabled;
    }

    public static float entityWindBoatMultiplier() {
        return entityWindBoatMultiplier;
    }

    /**
     * Restores the field defaults. Clearing hasServerState makes the next payload snap strength
     * and direction. The High Seas flag is only set by its setter, so it stays off until that
     * runs again.
     */
    public static void reset() {
        debugSummary = "Day Mode: waiting for server";
        entityWindCheckShelter = true;
        entityWindClearWeatherMultiplier = 1.0F;
        entityWindRainMultiplier = 1.0F;
        entityWindThunderMultiplier = 1.0F;
        gliderWindEnabled = false;
        gliderWindInfluence = 0.0F;
        entityWindPlayers = false;
        entityWindPlayerMultiplier = 0.0F;
        playerGroundWindThreshold = 0.0F;
        playerAirWindThreshold = 0.0F;
        playerGroundedWindMode = GroundedWindMode.LEGACY;
        ShelterRules.accept("");
        cloudState = null;
        playerDirectionalWind = false;
        playerDirectionalMultiplier = 1.0F;
        entityWindPlayerGroundedMultiplier = 0.0F;
        entityWindBoats = false;
        entityWindBoatMultiplier = 0.0F;
        currentStrength = 0.0F;
        targetStrength = 0.0F;
        currentDirection = 0.0F;
        targetDirection = 0.0F;
        gustStrength = 0.0F;
        directionInstability = 0.0F;
        turbulence = 0.0F;
        exposure = 1.0F;
        // The altitude settings keep their last synced values; only the player's
        // altitudeMultiplier returns to 1 here.
        altitudeMultiplier = 1.0F;
        biomeWeightTarget = 0.0F;
        biomeWeight = 0.0F;
        playerInOverworld = false;
        valkyrienSailsWindEnabled = false;
        treasureBalloonsWindEnabled = false;
        alekiShipsWindEnabled = false;
        smallShipsWindEnabled = false;
        highSeasWindEnabled = false;
        createWindmillsEnabled = false;
        stormFront = false;
        windyPeriod = false;
        valkyrienSailsWindMultiplier = 1.0F;
        treasureBalloonsWindMultiplier = 0.0F;
        alekiShipsWindScale = 0.2F;
        mekanismWindFactor = -1.0F;
        ieWindmillFactor = -1.0F;
        ieGliderWindEnabled = false;
        ieGliderWindInfluence = 0.0F;
        immersiveAircraftWindEnabled = false;
        immersiveAircraftWindInfluence = 0.0F;
        hasServerState = false;
        dimensionWindDisabled = false;
    }

    /**
     * Clamped to 0..1; localStrength multiplies by it, so 0 silences local wind and 1 leaves
     * altitude strength unchanged.
     */
    public static void setExposure(float value) {
        exposure = Mth.clamp(value, 0.0F, 1.0F);
    }

    public static void setBiomeWeight(float weight) {
        biomeWeightTarget = Mth.clamp(weight, 0.0F, 1.0F);
    }

    public static float biomeWeight() {
        return biomeWeight;
    }

    /**
     * Outside the overworld or with scaling off the multiplier is 1. If maxY is not above minY the
     * range is empty, so the max multiplier applies at every height and no division by zero
     * occurs. Otherwise it is linear in y and clamped: with the defaults, y 128 gives progress
     * (128-64)/128 = 0.5 and a multiplier of 1.175, y 40 gives 1.0 and y 250 gives 1.35.
     */
    public static void updateAltitude(int y, boolean overworld) {
        playerInOverworld = overworld;
        if (!altitudeScalingEnabled || !overworld) {
            altitudeMultiplier = 1.0F;
            return;
        }
        if (altitudeMaxY <= altitudeMinY) {
            altitudeMultiplier = altitudeMaxMultiplier;
            return;
        }
        float progress = Mth.clamp((y - altitudeMinY) / (float) (altitudeMaxY - altitudeMinY), 0.0F, 1.0F);
        altitudeMultiplier = Mth.lerp(progress, altitudeMinMultiplier, altitudeMaxMultiplier);
    }

    public static float strength() {
        return currentStrength;
    }

    public static float targetStrength() {
        return targetStrength;
    }

    public static float directionDegrees() {
        return currentDirection;
    }

    public static float targetDirectionDegrees() {
        return targetDirection;
    }

    public static float turbulence() {
        return turbulence;
    }

    public static float directionInstability() {
        return directionInstability;
    }

    public static float gustStrength() {
        return gustStrength;
    }

    public static float exposure() {
        return exposure;
    }

    public static float altitudeMultiplier() {
        return altitudeMultiplier;
    }

    public static boolean windyPeriod() {
        return windyPeriod;
    }

    public static boolean stormFront() {
        return stormFront;
    }

    public static boolean createWindmillsEnabled() {
        return hasServerState && !dimensionWindDisabled && createWindmillsEnabled;
    }

    public static boolean highSeasWindEnabled() {
        return hasServerState && !dimensionWindDisabled && highSeasWindEnabled;
    }

    public static boolean smallShipsWindEnabled() {
        return hasServerState && !dimensionWindDisabled && smallShipsWindEnabled;
    }

    public static boolean valkyrienSailsWindEnabled() {
        return hasServerState && !dimensionWindDisabled && valkyrienSailsWindEnabled;
    }

    public static float valkyrienSailsWindMultiplier() {
        return valkyrienSailsWindMultiplier;
    }

    public static boolean treasureBalloonsWindEnabled() {
        return hasServerState && !dimensionWindDisabled && treasureBalloonsWindEnabled;
    }

    public static float treasureBalloonsWindMultiplier() {
        return treasureBalloonsWindMultiplier;
    }

    public static boolean alekiShipsWindEnabled() {
        return hasServerState && !dimensionWindDisabled && alekiShipsWindEnabled;
    }

    /**
     * Set from each payload; the read is still gated by sync state.
     */
    public static void setAlekiShipsWindEnabled(boolean enabled) {
        alekiShipsWindEnabled = enabled;
    }

    public static float alekiShipsWindScale() {
        return alekiShipsWindScale;
    }

    public static void setAlekiShipsWindScale(float scale) {
        alekiShipsWindScale = Mth.clamp(scale, 0.0F, 1.0F);
    }

    /**
     * The synchronized Mekanism wind generator factor; below 0 leaves the other mod's value.
     */
    public static float mekanismWindFactor() {
        return mekanismWindFactor;
    }

    /**
     * The synchronized Immersive Engineering windmill factor; below 0 leaves the other mod's value.
     */
    public static float ieWindmillFactor() {
        return ieWindmillFactor;
    }

    /**
     * 0 while the glider integration is off, before the first sync and in a wind-disabled
     * dimension.
     */
    public static float ieGliderWindInfluence() {
        return hasServerState && !dimensionWindDisabled && ieGliderWindEnabled ? ieGliderWindInfluence : 0.0F;
    }

    public static boolean immersiveAircraftWindEnabled() {
        return hasServerState && !dimensionWindDisabled && immersiveAircraftWindEnabled;
    }

    public static float immersiveAircraftWindInfluence() {
        return immersiveAircraftWindInfluence;
    }

    public static void setHighSeasWindEnabled(boolean enabled) {
        highSeasWindEnabled = enabled;
    }

    public static boolean gliderWindEnabled() {
        return hasServerState && !dimensionWindDisabled && gliderWindEnabled;
    }

    public static float gliderWindInfluence() {
        return gliderWindInfluence;
    }

    public static boolean hasServerState() {
        return hasServerState;
    }

    public static boolean dimensionWindDisabled() {
        return dimensionWindDisabled;
    }

    /**
     * Player-centred strength: current strength times the player's altitude multiplier, adjusted
     * by the smoothed biome weight. Unlike strengthAt it is not gated on hasServerState.
     */
    public static float altitudeStrength() {
        if (dimensionWindDisabled) {
            return 0.0F;
        }
        return WindBiomeModifiers.apply(currentStrength * altitudeMultiplier, biomeWeight);
    }

    /**
     * Uses the player's altitude multiplier but the biome weight cached for the particle's column,
     * so particles in different biomes can differ while sharing the player's height scaling.
     */
    public static float particleStrengthAt(double x, double z) {
        if (dimensionWindDisabled || !hasServerState) {
            return 0.0F;
        }
        return WindBiomeModifiers.apply(currentStrength * altitudeMultiplier, ClientBiomeWindCache.glacierWeightAt(x, z));
    }

    /**
     * Base value only, with no biome adjustment and no disabled-dimension check.
     */
    public static float baseAltitudeStrength() {
        return currentStrength * altitudeMultiplier;
    }

    /**
     * Height scaling uses the point's floored y (y -0.5 becomes -1) together with the player's
     * overworld flag from the last updateAltitude; the biome weight comes from the cache for x and
     * z.
     */
    public static float strengthAt(double x, double y, double z) {
        if (dimensionWindDisabled || !hasServerState) {
            return 0.0F;
        }
        return WindBiomeModifiers.apply(
                baseStrengthAtAltitude((int) Math.floor(y), playerInOverworld),
                ClientBiomeWindCache.glacierWeightAt(x, z));
    }

    /**
     * Direction is the single smoothed global direction; only the magnitude varies with position.
     */
    public static float windXAt(double x, double y, double z) {
        return WindMath.windX(strengthAt(x, y, z), currentDirection);
    }

    public static float windZAt(double x, double y, double z) {
        return WindMath.windZ(strengthAt(x, y, z), currentDirection);
    }

    /**
     * Applies the same altitude curve as updateAltitude at any y, combined with the player's
     * smoothed biome weight.
     */
    public static float strengthAtAltitude(int y, boolean overworld) {
        if (dimensionWindDisabled) {
            return 0.0F;
        }
        return WindBiomeModifiers.apply(baseStrengthAtAltitude(y, overworld), biomeWeight);
    }

    /**
     * Mirrors updateAltitude's formula but returns the scaled strength instead of storing the
     * multiplier, so callers can ask about heights other than the player's.
     */
    private static float baseStrengthAtAltitude(int y, boolean overworld) {
        if (!altitudeScalingEnabled || !overworld) {
            return currentStrength;
        }
        if (altitudeMaxY <= altitudeMinY) {
            return currentStrength * altitudeMaxMultiplier;
        }
        float progress = Mth.clamp((y - altitudeMinY) / (float) (altitudeMaxY - altitudeMinY), 0.0F, 1.0F);
        return currentStrength * Mth.lerp(progress, altitudeMinMultiplier, altitudeMaxMultiplier);
    }

    /**
     * Altitude strength times exposure; with exposure 0.5 a strength of 2 becomes 1.
     */
    public static float localStrength() {
        return altitudeStrength() * exposure;
    }

    /**
     * Unscaled and ungated; in a wind-disabled dimension accept has already snapped current
     * strength to 0.
     */
    public static float globalWindX() {
        return WindMath.windX(currentStrength, currentDirection);
    }

    public static float globalWindZ() {
        return WindMath.windZ(currentStrength, currentDirection);
    }

    public static float altitudeWindX() {
        return WindMath.windX(altitudeStrength(), currentDirection);
    }

    public static float altitudeWindZ() {
        return WindMath.windZ(altitudeStrength(), currentDirection);
    }

    public static float localWindX() {
        return WindMath.windX(localStrength(), currentDirection);
    }

    public static float localWindZ() {
        return WindMath.windZ(localStrength(), currentDirection);
    }
}

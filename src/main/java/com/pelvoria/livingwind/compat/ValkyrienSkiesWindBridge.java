/*
 * Pushes LivingWind's wind into Valkyrien Skies ship drag controllers each configured interval.
 * Every Valkyrien Skies method is looked up by reflection the first time it is needed and cached
 * in static fields, so the mod compiles and runs without that dependency. Each pass reads the
 * loaded ships of one level, keeps those in the level's dimension, and finds each ship's center of
 * mass in world space. It samples wind strength and bearing there, eases the result toward that
 * target per ship, and writes it under the provider name. Any reflective or linkage failure
 * switches the bridge off for the rest of the session.
 */
package com.pelvoria.livingwind.compat;

import com.pelvoria.livingwind.api.WindApi;
import com.pelvoria.livingwind.config.WindConfig;
import com.pelvoria.livingwind.wind.WindBiomeModifiers;
import com.pelvoria.livingwind.wind.WindDimensionBlacklist;
import com.pelvoria.livingwind.wind.WindMath;
import com.pelvoria.livingwind.wind.WindSnapshot;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;

import org.joml.Matrix4dc;
import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Feeds LivingWind's wind into the drag controllers of Valkyrien Skies ships,
 * sampled at each ship's center of mass and smoothed per ship.
 */
public final class ValkyrienSkiesWindBridge {
    private static final Logger LOG = LoggerFactory.getLogger("LivingWind/ValkyrienSkies");
    private static final String PROVIDER = "LIVINGWIND";
    /**
     * Per-level, per-ship-id smoothing state; weak keys let an unloaded level drop out, and a
     * level being present marks that its ships still carry wind that must be zeroed when the
     * feature is turned off.
     */
    private static final Map<ServerLevel, Map<Long, SmoothedWind>> STATES = new WeakHashMap<>();
    /**
     * Presence flags cache the mod-list lookup; unavailable latches after the first failure, and
     * the two logged flags keep each message to a single log line.
     */
    private static boolean checkedPresence;
    private static boolean installed;
    private static boolean warnedFailure;
    private static boolean unavailable;
    private static boolean loggedActive;
    /**
     * Method handles are resolved from the first world, ship, inertia and drag objects seen and
     * reused for every later call, so they assume those runtime classes do not change.
     */
    private static Method getShipWorld;
    private static Method getLoadedShips;
    private static Method getShipId;
    private static Method getShipDimension;
    private static Method getShipToWorld;
    private static Method getInertiaData;
    private static Method getCenterOfMass;
    private static Method getDragController;
    private static Method setWindDirection;
    private static Method setWindSpeed;

    private ValkyrienSkiesWindBridge() {
    }

    public static void tick(ServerLevel level) {
        if (unavailable || !isInstalled()) {
            return;
        }
        // Game time modulo the interval makes the bridge run only on ticks that are multiples of
        // it; with an interval of 5, ticks 0, 5, 10 do work and the rest return.
        if (level.getGameTime() % WindConfig.VS_WIND_UPDATE_TICKS.get() != 0L) {
            return;
        }
        // Wind counts as enabled only if the config allows it, the dimension is not blacklisted,
        // and either Weather2 is absent or sharing with it is allowed.
        boolean enabled = WindConfig.VS_WIND_ENABLED.get()
                && !WindDimensionBlacklist.contains(level)
                && (WindConfig.VS_WIND_WITH_WEATHER2.get()
                        || !ModList.get().isLoaded("weather2"));
        // When disabled and this level holds no state, nothing was ever written here, so there is
        // nothing to clear.
        if (!enabled && !STATES.containsKey(level)) {
            return;
        }
        try {
            Object world = shipWorld(level);
            if (world == null) {
                return;
            }
            if (getLoadedShips == null) {
                getLoadedShips = world.getClass().getMethod("getLoadedShips");
            }
            Object loaded = getLoadedShips.invoke(world);
            if (!(loaded instanceof Iterable<?> ships)) {
                return;
            }
            Map<Long, SmoothedWind> levelStates = STATES.computeIfAbsent(
                    level, ignored -> new HashMap<>());
            Set<Long> seen = new HashSet<>();
            // Built to match the string a ship reports as its chunk-claim dimension.
            String dimensionId = "minecraft:dimension:"
                    + level.dimension().identifier();
            // Null when disabled; it is read only past the disabled branch below.
            WindSnapshot atmosphere = enabled ? WindApi.get(level) : null;
            double conversion = WindConfig.VS_WIND_SPEED_SCALE.get();
            double maximumSpeed = WindConfig.VS_WIND_MAX_SPEED.get();
            boolean wroteWind = false;
            for (Object ship : ships) {
                if (ship == null) {
                    continue;
                }
                resolveShipMethods(ship);
                // Ships in other dimensions are not added to seen, so any state this level held
                // for them is pruned after the loop.
                if (!dimensionId.equals(getShipDimension.invoke(ship))) {
                    continue;
                }
                // The id is marked seen before the drag check, so a ship whose controller is
                // briefly missing keeps its smoothing state.
                long id = ((Number) getShipId.invoke(ship)).longValue();
                seen.add(id);
                Object drag = getDragController.invoke(ship);
                if (drag == null) {
                    continue;
                }
                resolveWindMethods(drag);
                // Disabled path: a ship that had state gets one write of zero speed along +Z, and
                // removing its state means later disabled passes leave it alone.
                if (!enabled) {
                    if (levelStates.remove(id) != null) {
                        writeWind(drag, new Vector3d(0.0D, 0.0D, 1.0D), 0.0D);
                    }
                    continue;
                }
                Object inertia = getInertiaData.invoke(ship);
                if (inertia == null) {
                    continue;
                }
                Vector3dc com = (Vector3dc) getCenterOfMass.invoke(inertia);
                Matrix4dc transform = (Matrix4dc) getShipToWorld.invoke(ship);
                if (com == null || transform == null) {
                    continue;
                }
                // The center of mass is copied into a new vector before the in-place transform,
                // leaving the ship's own vector untouched.
                Vector3d pos = transform.transformPosition(new Vector3d(com));
                // A NaN or infinite position would give meaningless block coordinates, so such a
                // ship is skipped for this pass.
                if (!Double.isFinite(pos.x) || !Double.isFinite(pos.y)
                        || !Double.isFinite(pos.z)) {
                    continue;
                }
                int x = Mth.floor(pos.x);
                int z = Mth.floor(pos.z);
                int y = Mth.floor(pos.y);
                // Strength is the level-wide strength scaled by the altitude multiplier at the
                // ship's block height.
                float strength = atmosphere.strength()
                        * WindApi.altitudeMultiplier(level, y);
                // In the Nether the biome is read only when the chunk is already loaded, so
                // sampling never forces a chunk load.
                if (level.dimension() == Level.NETHER
                        && level.hasChunk(x >> 4, z >> 4)) {
                    BlockPos sample = new BlockPos(x, y, z);
                    if (level.getBiome(sample).is(WindBiomeModifiers.BLACK_ICE_GLACIERS)) {
                        strength = WindBiomeModifiers.apply(strength, 1.0F);
                    }
                }
                // Negative strength becomes zero, then conversion and the cap apply; strength 0.8
                // with conversion 10 and maximum 6 gives 8, clamped to 6.
                double speed = Mth.clamp(
                        Math.max(0.0D, strength) * conversion, 0.0D, maximumSpeed);
                float bearing = atmosphere.directionDegrees();
                // Unit components for the bearing scaled by speed give the target horizontal wind
                // vector.
                double targetX = WindMath.windX(1.0F, bearing) * speed;
                double targetZ = WindMath.windZ(1.0F, bearing) * speed;
                SmoothedWind wind = levelStates.computeIfAbsent(
                        id, ignored -> new SmoothedWind());
                // The blend depends only on the interval, so the per-tick decay stays the same
                // whatever interval is set; an interval of 4 gives 1 − e^(−1/3) ≈ 0.28 of the gap
                // closed per update.
                double blend = 1.0D - Math.exp(
                        -(double) WindConfig.VS_WIND_UPDATE_TICKS.get() / 12.0D);
                // A ship's first sample snaps straight to the target instead of easing up from
                // zero.
                if (!wind.initialized) {
                    wind.x = targetX;
                    wind.z = targetZ;
                    wind.initialized = true;
                } else {
                    wind.x += (targetX - wind.x) * blend;
                    wind.z += (targetZ - wind.z) * blend;
                }

                // Speed is the smoothed vector's length, capped again; the direction is that
                // vector normalized.
                double length = Math.hypot(wind.x, wind.z);
                double smoothedSpeed = Math.min(
                        maximumSpeed, length);
                // Below 1e-5 the vector is too short to normalize safely, so the raw bearing
                // supplies the direction.
                Vector3d direction = smoothedSpeed > 1.0E-5D
                        ? new Vector3d(wind.x / length, 0.0D,
                                wind.z / length)
                        : new Vector3d(WindMath.windX(1.0F, bearing), 0.0D,
                                WindMath.windZ(1.0F, bearing));
                writeWind(drag, direction, smoothedSpeed);
                wroteWind = true;
            }
            // State for ships not seen this pass is dropped; an empty level map is removed so
            // later disabled passes return early.
            levelStates.keySet().removeIf(staleId -> !seen.contains(staleId));
            if (levelStates.isEmpty()) {
                STATES.remove(level);
            }
            if (wroteWind && !loggedActive) {
                loggedActive = true;
                LOG.info("Valkyrien Skies wind source initialized "
                        + "(also used by Eureka and Clockwork when installed).");
            }
        } catch (ReflectiveOperationException | LinkageError
                | ClassCastException error) {
            // The latch stops every later tick at the first check, and clearing the state frees
            // all per-ship entries.
            unavailable = true;
            STATES.clear();
            if (!warnedFailure) {
                warnedFailure = true;
                LOG.warn("Valkyrien Skies wind API unavailable/incompatible; "
                        + "disabling this optional integration for the session.",
                        unwrap(error));
            }
        }
    }

    private static boolean isInstalled() {
        if (!checkedPresence) {
            installed = ModList.get().isLoaded("valkyrienskies");
            checkedPresence = true;
        }
        return installed;
    }

    /**
     * The provider interface method is resolved once and invoked on the object level.getServer()
     * returns.
     */
    private static Object shipWorld(ServerLevel level)
            throws ReflectiveOperationException {
        // The provider interface and its method are looked up once; the server object is the
        // receiver.
        if (getShipWorld == null) {
            Class<?> provider = Class.forName(
                    "org.valkyrienskies.mod.common."
                            + "IShipObjectWorldServerProvider");
            getShipWorld = provider.getMethod("getShipObjectWorld");
        }
        return getShipWorld.invoke(level.getServer());
    }

    /**
     * All ship accessors are resolved together from the first ship's runtime class, with the
     * center-of-mass getter taken from the inertia getter's declared return type.
     */
    private static void resolveShipMethods(Object ship)
            throws ReflectiveOperationException {
        if (getShipId != null) {
            return;
        }
        Class<?> type = ship.getClass();
        getShipId = type.getMethod("getId");
        getShipDimension = type.getMethod("getChunkClaimDimension");
        getShipToWorld = type.getMethod("getShipToWorld");
        getInertiaData = type.getMethod("getInertiaData");
        getDragController = type.getMethod("getDragController");
        Class<?> inertiaType = getInertiaData.getReturnType();
        getCenterOfMass = inertiaType.getMethod("getCenterOfMassInShip");
    }

    /**
     * Both setters are found by scanning public methods for name and signature: a direction
     * parameter that accepts Vector3d, or a double or Double speed, followed by the provider
     * String. If either is missing, the thrown exception makes tick disable the bridge.
     */
    private static void resolveWindMethods(Object drag)
            throws NoSuchMethodException {
        if (setWindSpeed != null) {
            return;
        }
        for (Method method : drag.getClass().getMethods()) {
            Class<?>[] args = method.getParameterTypes();
            if (method.getName().equals("setWindDirection") && args.length == 2
                    && args[0].isAssignableFrom(Vector3d.class)
                    && args[1] == String.class) {
                setWindDirection = method;
            } else if (method.getName().equals("setWindSpeed") && args.length == 2
                    && (args[0] == double.class || args[0] == Double.class)
                    && args[1] == String.class) {
                setWindSpeed = method;
            }
        }
        if (setWindDirection == null || setWindSpeed == null) {
            throw new NoSuchMethodException(
                    "VS drag controller named wind source");
        }
    }

    /**
     * Both values are tagged with the same provider name, so the controller files them under one
     * named wind source.
     */
    private static void writeWind(Object drag, Vector3d direction, double speed)
            throws ReflectiveOperationException {
        setWindDirection.invoke(drag, direction, PROVIDER);
        setWindSpeed.invoke(drag, speed, PROVIDER);
    }

    /**
     * Reflection wraps errors thrown inside the target method; logging the cause shows the real
     * failure.
     */
    private static Throwable unwrap(Throwable error) {
        if (error instanceof InvocationTargetException invocation
                && invocation.getCause() != null) {
            return invocation.getCause();
        }
        return error;
    }

    /**
     * Horizontal wind last written to one ship; initialized stays false until the first sample
     * sets x and z.
     */
    private static final class SmoothedWind {
        double x;
        double z;
        boolean initialized;
    }

}

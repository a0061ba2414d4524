/*
 * Pushes Living Wind's global wind into Create: Atmospherics as a horizontal wind-override vector
 * through reflected methods, on both server and client. serverTick uses the server config and
 * WindApi, and clientTick uses the multiplier and enable flag last received through onWindSync
 * together with ClientWindState. Both pass through update, which resolves the reflective handles
 * once through access, caches them, and tracks the override object it last set for each level in
 * OWNED. Any reflection error goes through fail, which makes access return null from then on.
 */
package com.pelvoria.livingwind.compat;

import com.pelvoria.livingwind.api.WindApi;
import com.pelvoria.livingwind.client.ClientWindState;
import com.pelvoria.livingwind.config.WindConfig;
import com.pelvoria.livingwind.network.WindSyncPayload;
import com.pelvoria.livingwind.wind.WindDimensionBlacklist;
import com.pelvoria.livingwind.wind.WindMath;
import com.pelvoria.livingwind.wind.WindSnapshot;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.level.LevelEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Optional bridge into Create: Atmospherics' wind field, accessed by reflection.
 *
 * <p>Living Wind sets the wind override only when no other override is present, remembers the
 * override it set per level, and clears it again only while it still owns it. Any reflection
 * failure disables the integration for the rest of the session.</p>
 */
public final class CreateAtmosphericsWindCompat {
    private static final Logger LOG = LoggerFactory.getLogger("LivingWind/CreateAtmospherics");
    /**
     * Scales Living Wind's strength-based components into the other mod's speed units: components
     * times the configured multiplier times 12.
     */
    private static final double METRES_PER_SECOND = 12.0D;
    /**
     * Caps the length of the override vector, not each axis separately.
     */
    private static final double SPEED_LIMIT = 55.0D;
    /**
     * Weak keys, so a level nobody else holds is dropped from the map; the synchronized wrapper
     * lets server and client threads share it.
     */
    private static final Map<Level, Owned> OWNED = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Written by onWindSync from the sync payload and read by clientTick; wind is off when the
     * payload disables it overall.
     */
    private static volatile boolean clientEnabled;
    private static volatile double clientMultiplier = 1.0D;
    private static volatile Access access;
    /**
     * Read without volatile; once set it stays set, and access then always returns null.
     */
    private static boolean failed;

    private CreateAtmosphericsWindCompat() {
    }

    private static boolean installed() {
        return ModList.get().isLoaded("aeronauticswinds");
    }

    public static void onWindSync(final WindSyncPayload payload) {
        clientEnabled = payload.createAtmosphericsWindEnabled() && !payload.windDisabled();
        clientMultiplier = payload.createAtmosphericsWindMultiplier();
    }

    public static void serverTick(final ServerLevel level) {
        if (!installed()) {
            return;
        }
        final boolean enabled = WindConfig.CREATE_ATMOSPHERICS_WIND_ENABLED.get()
                && !WindDimensionBlacklist.contains(level);
        if (!enabled) {
            // Passing enabled=false clears only an override this class still owns, so switching
            // the feature off or blacklisting a dimension hands the wind back to the other mod.
            update(level, false, 0, 0);
            return;
        }
        final WindSnapshot wind = WindApi.get(level);
        final double scale = WindConfig.CREATE_ATMOSPHERICS_WIND_MULTIPLIER.get() * METRES_PER_SECOND;
        update(level, true, WindMath.windX(wind.strength(), wind.directionDegrees()) * scale,
                WindMath.windZ(wind.strength(), wind.directionDegrees()) * scale);
    }

    public static void clientTick(final Level level) {
        if (!installed()) {
            return;
        }
        if (!clientEnabled || !ClientWindState.hasServerState() || ClientWindState.dimensionWindDisabled()) {
            update(level, false, 0, 0);
            return;
        }
        final double scale = clientMultiplier * METRES_PER_SECOND;
        update(level, true, ClientWindState.globalWindX() * scale, ClientWindState.globalWindZ() * scale);
    }

    public static void onLevelUnload(final LevelEvent.Unload event) {
        // Clears the owned override before forgetting the level, so an override is not left in
        // place without an OWNED entry to prove ownership.
        if (event.getLevel() instanceof Level level && installed()) {
            update(level, false, 0, 0);
            OWNED.remove(level);
        }
    }

    private static void update(final Level level, final boolean enabled, final double x, final double z) {
        final Access handles = access();
        if (handles == null) {
            return;
        }
        try {
            final Object simulation = handles.getOrNull.invoke(null, level);
            // No simulation for this level means nothing to own, so any stale record is dropped.
            if (simulation == null) {
                OWNED.remove(level);
                return;
            }
            final Object field = handles.windField.get(simulation);
            final Object current = handles.getOverride.invoke(field);
            final Owned previous = OWNED.get(level);
            // Ownership is checked by object identity: the wind field and its current override
            // must be the same objects recorded last time. If the other mod swaps in another
            // override object, the record is discarded and that override is left untouched.
            final boolean ours = previous != null && previous.field == field && previous.override == current;
            if (!ours && previous != null) {
                OWNED.remove(level);
            }
            if (!enabled) {
                if (ours) {
                    handles.clearOverride.invoke(simulation);
                }
                OWNED.remove(level);
                return;
            }
            if (current != null && !ours) {
                return; // The override was set elsewhere; leave it alone.
            }
            if (!Double.isFinite(x) || !Double.isFinite(z)) {
                return;
            }
            final double speed = Math.hypot(x, z);
            // Scales both axes by the same factor to keep the direction: x = 60, z = 80 gives
            // speed 100, which becomes 33, 44 with length 55.
            final double targetX = speed > SPEED_LIMIT ? x * SPEED_LIMIT / speed : x;
            final double targetZ = speed > SPEED_LIMIT ? z * SPEED_LIMIT / speed : z;
            handles.setOverrideVec.invoke(simulation, targetX, 0.0D, targetZ);
            // The override is read back after setting it, because the object the other mod stores,
            // not the input vector, is what later identity checks compare against.
            OWNED.put(level, new Owned(field, handles.getOverride.invoke(field)));
        } catch (final ReflectiveOperationException | LinkageError | IllegalArgumentException exception) {
            fail("Failed to feed Living Wind into Create: Atmospherics; reverting to native wind.", exception);
        }
    }

    /**
     * Resolves the handles once and caches them in a volatile field; two threads racing here may
     * each build an equal Access, and the last write wins.
     */
    private static Access access() {
        if (failed || !installed()) {
            return null;
        }
        final Access existing = access;
        if (existing != null) {
            return existing;
        }
        try {
            final Class<?> sim = Class.forName("com.enzonic.aeronauticswinds.WindsSim");
            final Class<?> simulation = Class.forName("com.enzonic.aeronauticswinds.WindsSim$Simulation");
            final Class<?> field = Class.forName("com.enzonic.aeronauticswinds.wind.WindField");
            access = new Access(
                    sim.getMethod("getOrNull", Level.class),
                    simulation.getField("wind"),
                    field.getMethod("getOverride"),
                    simulation.getMethod("setWindOverrideVec", double.class, double.class, double.class),
                    simulation.getMethod("clearWindOverride"));
            return access;
        } catch (final ReflectiveOperationException | LinkageError | SecurityException exception) {
            fail("Create: Atmospherics wind API changed; optional integration disabled.", exception);
            return null;
        }
    }

    private static void fail(final String message, final Throwable exception) {
        // Logs only the first failure, then latches the flag so later calls stop before touching
        // reflection.
        if (!failed) {
            LOG.warn(message, exception);
        }
        failed = true;
    }

    private record Access(Method getOrNull, Field windField, Method getOverride,
                          Method setOverrideVec, Method clearOverride) {
    }

    private record Owned(Object field, Object override) {
    }
}

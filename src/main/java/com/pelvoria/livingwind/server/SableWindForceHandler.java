/*
 * Pushes each Sable sub-level with the current wind once per physics tick, sized by how much of
 * its shape faces the wind. start registers the listeners. onReady maps each server physics system
 * to its level, and onLevelTick stores a WindSnapshot for each level, because the physics tick
 * event only supplies the physics system. onPrePhysicsTick looks up both maps and calls apply for
 * every live sub-level. apply gets a SailProfile from inspect, which scans the blocks, and caches
 * it by sub-level UUID. The cache is cleared by block changes, removal, unload or a toggle of
 * ordinary wind.
 */
package com.pelvoria.livingwind.server;

import com.pelvoria.livingwind.LivingWind;
import com.pelvoria.livingwind.api.WindApi;
import com.pelvoria.livingwind.config.WindConfig;
import com.pelvoria.livingwind.wind.WindSnapshot;
import com.mojang.logging.LogUtils;

import dev.ryanhcode.sable.api.physics.force.ForceGroup;
import dev.ryanhcode.sable.api.physics.force.ForceGroups;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.physics.mass.MassData;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelObserver;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.neoforge.event.ForgeSablePrePhysicsTickEvent;
import dev.ryanhcode.sable.neoforge.event.ForgeSableSubLevelContainerReadyEvent;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import java.util.BitSet;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.slf4j.Logger;

/**
 * Applies {@code LivingWind} wind to Sable (Aeronautics/Simulated) contraption sail profiles.
 */
public final class SableWindForceHandler implements SubLevelObserver {
    private static final Logger LOG = LogUtils.getLogger();
    /**
     * Block tags that inspect counts as panels; onSableBlockChanged also watches them so that a
     * profile is only dropped when its panel set can change.
     */
    private static final TagKey<Block> ENVELOPES = TagKey.create(Registries.BLOCK,
            Identifier.fromNamespaceAndPath("aeronautics", "envelope"));
    private static final TagKey<Block> SAILS = TagKey.create(Registries.BLOCK,
            Identifier.fromNamespaceAndPath("create", "windmill_sails"));
    private static final TagKey<Block> BALLOONS = TagKey.create(Registries.BLOCK,
            Identifier.fromNamespaceAndPath("livingwind", "sable_balloon_wind_catchers"));

    /**
     * ORDINARY_PRESSURE_RATIO scales BASE_PRESSURE for ordinary profiles only, for example
     * 0.000003 × 0.60 = 0.0000018, and SABLE_WIND_SCALE turns snapshot strength into the flow
     * speed passed to SableWindMath.pressure.
     */
    private static final double BASE_PRESSURE = 0.000003D;
    private static final double ORDINARY_PRESSURE_RATIO = 0.60D;
    private static final double SABLE_WIND_SCALE = 50.0D;
    private static final double WIND_SPEED_METERS_PER_SECOND = 16.0D;
    /**
     * For ordinary profiles the relative wind speed is capped at the larger of this and the
     * snapshot strength.
     */
    private static final double MAX_RELATIVE_STRENGTH = 3.0D;
    private static final double MAX_FORCE = 5_000.0D;
    /**
     * inspect returns EMPTY without scanning when the bounding box holds more blocks than this.
     */
    private static final long MAX_PROFILE_SCAN_VOLUME = 300_000L;

    /**
     * One shared group: it is registered as livingwind:aeronautics_wind and used as the key for
     * every ship's queued wind force.
     */
    private static final ForceGroup WIND_GROUP = new ForceGroup(
            Component.translatable("livingwind.sable.force.name"),
            Component.translatable("livingwind.sable.force.description"),
            0x74BFE0, true);
    /**
     * Static so that the static onSableBlockChanged can reach the running handler; start assigns
     * it only after all listeners are registered.
     */
    private static volatile SableWindForceHandler activeInstance;

    /**
     * Filled by onReady and emptied per level on unload; it is the only way to get from a physics
     * tick back to its level.
     */
    private final Map<SubLevelPhysicsSystem, ServerLevel> levelsByPhysics = new ConcurrentHashMap<>();
    /**
     * Keyed by sub-level UUID alone, without the level, which is why onLevelUnload clears it only
     * once no level is left.
     */
    private final Map<UUID, SailProfile> profiles = new ConcurrentHashMap<>();
    /**
     * Refreshed after every level tick, so a physics tick uses the latest snapshot taken before
     * it.
     */
    private final Map<ServerLevel, WindSnapshot> windByLevel = new ConcurrentHashMap<>();
    private final boolean kineticBearingInstalled = ModList.get().isLoaded("aeronautics_utility_objects");
    // Mods with their own marine sail physics; while one is loaded, only envelope-backed contraptions
    // get wind here and ordinary contraption wind is turned off.
    private final boolean marineSailPhysicsInstalled = ModList.get().isLoaded("create_submarine")
            || ModList.get().isLoaded("deepseas") || ModList.get().isLoaded("aeronauticswinds")
            || ModList.get().isLoaded("highseas") || ModList.get().isLoaded("create_high_seas");
    /**
     * Records whether the cached profiles were built with ordinary geometry; onPrePhysicsTick
     * compares it with the current config.
     */
    private boolean ordinaryGeometryEnabled;
    private boolean disabled;
    /**
     * Counts caught failures across ticks; at three, disabled stops all further force work.
     */
    private int failures;

    private SableWindForceHandler() {
    }

    public static void start(IEventBus modBus) {
        SableWindForceHandler instance = new SableWindForceHandler();
        modBus.addListener(RegisterEvent.class, instance::registerForceGroup);
        NeoForge.EVENT_BUS.addListener(ForgeSableSubLevelContainerReadyEvent.class, instance::onReady);
        NeoForge.EVENT_BUS.addListener(ForgeSablePrePhysicsTickEvent.class, instance::onPrePhysicsTick);
        NeoForge.EVENT_BUS.addListener(LevelEvent.Unload.class, instance::onLevelUnload);
        NeoForge.EVENT_BUS.addListener(LevelTickEvent.Post.class, instance::onLevelTick);
        activeInstance = instance;
    }

    /**
     * Invalidates the cached sail profile for the Sable sub-level containing {@code chunk},
     * but only when air or a tracked wind-catcher block (envelope/sail/balloon) actually
     * appeared or disappeared there, and only while any profile is cached.
     */
    public static void onSableBlockChanged(ServerLevel level, LevelChunk chunk,
                                           BlockState oldState, BlockState newState) {
        // Read once into a local so that the checks and the removal all use the same instance.
        SableWindForceHandler handler = activeInstance;
        // With no cached profiles there is nothing to drop; an identical state object cannot
        // change any profile.
        if (handler == null || handler.disabled || handler.profiles.isEmpty()
                || oldState == newState) {
            return;
        }
        // inspect looks only at air and at these three tags, so a swap such as stone for planks
        // leaves the cached profile valid.
        if (oldState.isAir() == newState.isAir()
                && oldState.is(ENVELOPES) == newState.is(ENVELOPES)
                && oldState.is(SAILS) == newState.is(SAILS)
                && oldState.is(BALLOONS) == newState.is(BALLOONS)) {
            return;
        }
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null) {
            return;
        }
        // Null when the chunk does not belong to a sub-level plot.
        LevelPlot plot = container.getPlot(chunk.getPos());
        if (plot == null) {
            return;
        }
        // The next apply for this sub-level rescans it through computeIfAbsent.
        handler.profiles.remove(plot.getSubLevel().getUniqueId());
    }

    private void registerForceGroup(RegisterEvent event) {
        event.register(ForceGroups.REGISTRY_KEY, LivingWind.id("aeronautics_wind"), () -> WIND_GROUP);
    }

    private void onReady(ForgeSableSubLevelContainerReadyEvent event) {
        // Client containers are ignored; only server physics systems get mapped and observed.
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        SubLevelContainer container = event.getContainer();
        if (container instanceof ServerSubLevelContainer server) {
            levelsByPhysics.put(server.physicsSystem(), level);
            // Registers this handler so that onSubLevelRemoved drops cached profiles.
            container.addObserver(this);
        }
    }

    private void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // While wind is switched off, the stored snapshot is dropped instead of refreshed.
        if (!WindConfig.AERONAUTICS_WIND_ENABLED.get()) {
            windByLevel.remove(level);
            return;
        }
        windByLevel.put(level, WindApi.get(level));
    }

    private void onLevelUnload(LevelEvent.Unload event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // Removes every physics system mapped to the unloading level, matched by identity.
        levelsByPhysics.values().removeIf(associated -> associated == level);
        windByLevel.remove(level);
        if (levelsByPhysics.isEmpty()) {
            profiles.clear();
        }
    }

    @Override
    public void onSubLevelRemoved(SubLevel subLevel, SubLevelRemovalReason reason) {
        profiles.remove(subLevel.getUniqueId());
        if (kineticBearingInstalled) {
            // Lets the bearing drive forget a rotor that no longer exists.
            AeronauticsKineticBearingWind.onRotorRemoved(subLevel);
        }
    }

    private void onPrePhysicsTick(ForgeSablePrePhysicsTickEvent event) {
        if (disabled) return;
        if (!WindConfig.AERONAUTICS_WIND_ENABLED.get()) return;
        double multiplier = WindConfig.AERONAUTICS_WIND_MULTIPLIER.get();
        // Ordinary wind counts as off when its config flag is false or a marine sail mod is
        // loaded.
        double ordinaryMultiplier = WindConfig.AERONAUTICS_ORDINARY_WIND_ENABLED.get()
                && !marineSailPhysicsInstalled
                ? WindConfig.AERONAUTICS_ORDINARY_WIND_MULTIPLIER.get()
                : 0.0D;
        boolean ordinary = ordinaryMultiplier > 0.0D;
        // When ordinary wind turns on or off, every cached profile is stale, because inspect
        // builds silhouettes only when it is on.
        if (ordinary != ordinaryGeometryEnabled) {
            // Cached profiles were built with or without ordinary geometry; rebuild them.
            profiles.clear();
            ordinaryGeometryEnabled = ordinary;
        }
        // Nothing can receive force when both multipliers are off.
        if (multiplier <= 0.0D && !ordinary) return;

        try {
            SubLevelPhysicsSystem physics = event.getPhysicsSystem();
            double timeStep = SableWindMath.legacyImpulseScale(event.getTimeStep());
            // The negated test also rejects NaN.
            if (!(timeStep > 0.0D)) return;
            ServerLevel level = levelsByPhysics.get(physics);
            if (level == null) return;
            WindSnapshot wind = windByLevel.get(level);
            // A near-calm snapshot, with strength at or below 0.001, skips the whole tick.
            if (wind == null || wind.strength() <= 0.001F) return;
            ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
            if (container == null) return;

            for (ServerSubLevel ship : container.getAllSubLevels()) {
                if (ship.isRemoved()) continue;
                apply(ship, physics, level, wind, multiplier, ordinaryMultiplier, timeStep);
            }
        } catch (RuntimeException | LinkageError error) {
            // The first three failures are logged with their stack trace. On the third, the
            // integration is disabled for the rest of the session, since the counter is never
            // reset.
            if (++failures <= 3) LOG.warn("Living Wind: Sable force update failed (attempt {}).", failures, error);
            if (failures >= 3) {
                disabled = true;
                LOG.error("Living Wind: disabled Sable force integration after repeated failures.");
            }
        }
    }

    private void apply(ServerSubLevel ship, SubLevelPhysicsSystem physics, ServerLevel level, WindSnapshot wind,
                       double aeronauticsMultiplier, double ordinaryMultiplier, double timeStep) {
        // Passed on to the bearing drive; a rotor that it is driving this tick gets no wind force
        // here.
        long currentTick = level.getGameTime();
        if (kineticBearingInstalled
                && AeronauticsKineticBearingWind.isDrivenRotor(ship, currentTick)) {
            return;
        }
        // Built once per sub-level. The flag equals ordinaryGeometryEnabled, which
        // onPrePhysicsTick has just synchronised.
        SailProfile profile = profiles.computeIfAbsent(
                ship.getUniqueId(), ignored -> inspect(ship, ordinaryMultiplier > 0.0D));
        // Identity check against the sentinel that inspect returns for unscannable or empty
        // shapes.
        if (profile == SailProfile.EMPTY) return;
        // With a marine sail physics mod loaded, only envelope-backed contraptions are pushed here.
        if (marineSailPhysicsInstalled && !profile.hasEnvelope()) {
            return;
        }
        // Ordinary and sail profiles take separate config multipliers.
        double profileMultiplier = profile.ordinary() ? ordinaryMultiplier : aeronauticsMultiplier;
        if (profileMultiplier <= 0.0D) return;

        MassData mass = ship.getMassTracker();
        // Negated comparisons also reject NaN masses; a missing centre of mass means the body is
        // not ready.
        if (mass == null || !(mass.getMass() > 0.0D) || !Double.isFinite(mass.getMass())
                || mass.getCenterOfMass() == null) {
            return;
        }

        double multiplier = profileMultiplier;
        Pose3dc pose = ship.logicalPose();
        Vector3d center = profile.center();
        // The profile centre is in plot block coordinates; it is transformed to world space here
        // only to read its altitude.
        Vec3 worldCenter = pose.transformPosition(new Vec3(center.x, center.y, center.z));
        double strength = wind.strength() * altitudeMultiplier(level, worldCenter.y);
        if (!(strength > 0.0D) || !Double.isFinite(strength)) return;
        Vector3dc localWind;
        // Ordinary profiles push by relative airflow, so the ship's own motion at the centre point
        // is taken off the wind.
        if (profile.ordinary()) {
            RigidBodyHandle handle = physics.getPhysicsHandle(ship);
            if (handle == null || !handle.isValid()) return;
            // Velocity of the point is ω × r + v, where r runs from the pose origin to the world
            // centre.
            Vector3d pointVelocity = new Vector3d(worldCenter.x, worldCenter.y, worldCenter.z)
                    .sub(pose.position());
            handle.getAngularVelocity(new Vector3d()).cross(pointVelocity, pointVelocity);
            pointVelocity.add(handle.getLinearVelocity(new Vector3d()));
            if (!Double.isFinite(pointVelocity.lengthSquared())) return;
            // The wind has no vertical part, so the Y component reflects only the ship's vertical
            // motion.
            Vector3d relative = new Vector3d(
                    SableWindMath.relativeWindComponent(
                            SableWindMath.windX(wind.directionDegrees()) * strength,
                            pointVelocity.x,
                            WIND_SPEED_METERS_PER_SECOND),
                    SableWindMath.relativeWindComponent(
                            0.0D,
                            pointVelocity.y,
                            WIND_SPEED_METERS_PER_SECOND),
                    SableWindMath.relativeWindComponent(
                            SableWindMath.windZ(wind.directionDegrees()) * strength,
                            pointVelocity.z,
                            WIND_SPEED_METERS_PER_SECOND));
            double relativeSpeed = relative.length();
            if (!(relativeSpeed > 1.0E-6D) || !Double.isFinite(relativeSpeed)) {
                return;
            }
            // For example, with strength 1.2, a relative speed of 5 becomes min(5, max(3, 1.2)) =
            // 3, while a relative speed of 2 stays 2.
            strength = Math.min(relativeSpeed, Math.max(MAX_RELATIVE_STRENGTH, strength));
            // Rotated into the ship's local frame and normalised, because area and force are
            // worked out in plot space.
            pose.transformNormalInverse(relative, relative);
            double length = relative.length();
            if (!(length > 1.0E-6D) || !Double.isFinite(length)) return;
            localWind = relative.div(length);
        } else {
            // Sail profiles ignore ship motion and use only the world wind direction.
            localWind = normalizedLocalWind(pose, wind.directionDegrees());
            if (localWind == null) return;
        }
        double areaBlocks = profile.areaFacing(localWind);
        // For example, a strength of 0.8 gives a flow speed of 40.
        double flowSpeed = strength * SABLE_WIND_SCALE;
        double force = SableWindMath.pressure(BASE_PRESSURE
                        * (profile.ordinary() ? ORDINARY_PRESSURE_RATIO : 1.0D),
                multiplier, flowSpeed, areaBlocks, profile.coverage(), MAX_FORCE);
        if (!(force > 0.0D) || !Double.isFinite(force)) return;
        // Scaled by the impulse time step from onPrePhysicsTick; a non-finite product is dropped.
        double stepForce = force * timeStep;
        if (!(stepForce > 0.0D) || !Double.isFinite(stepForce)) return;

        // Queued at the profile centre in local coordinates and along the local wind, so the
        // sub-level's pose turns it into world space.
        ship.getOrCreateQueuedForceGroup(WIND_GROUP).applyAndRecordPointForce(
                center, new Vector3d(localWind).mul(stepForce));
    }

    /**
     * Rotates the horizontal world wind direction into the ship frame, or returns null when the
     * result cannot be normalised.
     */
    private static Vector3dc normalizedLocalWind(Pose3dc pose, float directionDegrees) {
        Vec3 world = new Vec3(
                SableWindMath.windX(directionDegrees), 0.0D, SableWindMath.windZ(directionDegrees));
        Vec3 local = pose.transformNormalInverse(world);
        double length = local.length();
        if (!(length > 1.0E-6D) || !Double.isFinite(length)) return null;
        return new Vector3d(local.x / length, local.y / length, local.z / length);
    }

    /**
     * Overworld only. The multiplier blends linearly between the configured minimum and maximum
     * multipliers, for example minY 64, maxY 256 and y 160 give t = 0.5, the average of the two. A
     * degenerate range steps at maxY.
     */
    private static double altitudeMultiplier(ServerLevel level, double y) {
        if (!WindConfig.ALTITUDE_SCALING_ENABLED.get()
                || level.dimension() != Level.OVERWORLD) return 1.0D;
        double minY = WindConfig.ALTITUDE_MIN_Y.get();
        double maxY = WindConfig.ALTITUDE_MAX_Y.get();
        double t = maxY <= minY ? (y >= maxY ? 1.0D : 0.0D)
                : Math.max(0.0D, Math.min(1.0D, (y - minY) / (maxY - minY)));
        return WindConfig.ALTITUDE_MIN_MULTIPLIER.get() * (1.0D - t)
                + WindConfig.ALTITUDE_MAX_MULTIPLIER.get() * t;
    }

    private static SailProfile inspect(ServerSubLevel ship, boolean ordinaryEnabled) {
        BoundingBox3ic bounds = ship.getPlot().getBoundingBox();
        // Long arithmetic avoids int overflow for extreme bounds.
        long dimensionX = (long) bounds.maxX() - bounds.minX() + 1L;
        long dimensionY = (long) bounds.maxY() - bounds.minY() + 1L;
        long dimensionZ = (long) bounds.maxZ() - bounds.minZ() + 1L;
        // Compared by division so the product never overflows; for example 100 × 100 × 31 fails
        // because 31 > 300000 / 10000 = 30.
        if (dimensionX <= 0L || dimensionY <= 0L || dimensionZ <= 0L
                || dimensionX > MAX_PROFILE_SCAN_VOLUME
                || dimensionY > MAX_PROFILE_SCAN_VOLUME / dimensionX
                || dimensionZ > MAX_PROFILE_SCAN_VOLUME / (dimensionX * dimensionY)) {
            return SailProfile.EMPTY;
        }
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int total = 0;
        int panels = 0;
        int balloonPanels = 0;
        double cx = 0.0D;
        double cy = 0.0D;
        double cz = 0.0D;
        double totalX = 0.0D;
        double totalY = 0.0D;
        double totalZ = 0.0D;
        // Projections of the occupied blocks onto the three axis planes, indexed row-major. They
        // fit in int because the volume is at most 300000.
        BitSet yz = ordinaryEnabled ? new BitSet((int) (dimensionY * dimensionZ)) : null;
        BitSet xz = ordinaryEnabled ? new BitSet((int) (dimensionX * dimensionZ)) : null;
        BitSet xy = ordinaryEnabled ? new BitSet((int) (dimensionX * dimensionY)) : null;
        for (int x = bounds.minX(); x <= bounds.maxX(); x++) {
            for (int y = bounds.minY(); y <= bounds.maxY(); y++) {
                for (int z = bounds.minZ(); z <= bounds.maxZ(); z++) {
                    BlockState state = ship.getLevel().getBlockState(pos.set(x, y, z));
                    if (state.isAir()) continue;
                    total++;
                    if (ordinaryEnabled) {
                        int ix = x - bounds.minX();
                        int iy = y - bounds.minY();
                        int iz = z - bounds.minZ();
                        yz.set((int) (iy * dimensionZ + iz));
                        xz.set((int) (ix * dimensionZ + iz));
                        xy.set((int) (ix * dimensionY + iy));
                        // Block-centre sums for the centroid of all solid blocks, used only by
                        // ordinary profiles.
                        totalX += x + 0.5D;
                        totalY += y + 0.5D;
                        totalZ += z + 0.5D;
                    }
                    boolean envelope = state.is(ENVELOPES);
                    boolean balloon = state.is(BALLOONS);
                    // Only tagged blocks count as panels; envelopes and balloons also mark the
                    // profile as having an envelope.
                    if (!envelope && !balloon && !state.is(SAILS)) continue;
                    if (envelope || balloon) balloonPanels++;
                    panels++;
                    cx += x + 0.5D;
                    cy += y + 0.5D;
                    cz += z + 0.5D;
                }
            }
        }
        if (total == 0) return SailProfile.EMPTY;
        // A contraption without panels becomes an ordinary profile with full coverage. Its extents
        // are the silhouette counts on each plane, and its centre is the centroid of all solid
        // blocks.
        if (panels == 0) {
            if (!ordinaryEnabled) return SailProfile.EMPTY;
            return new SailProfile(1.0D, false, true,
                    yz.cardinality(), xz.cardinality(), xy.cardinality(),
                    new Vector3d(totalX / total, totalY / total, totalZ / total));
        }
        // Coverage is the panel share of solid blocks, for example 20 panels among 80 blocks give
        // 0.25. Extents are bounding-box halves, and the centre is the panel centroid.
        return new SailProfile((double) panels / total, balloonPanels > 0, false,
                dimensionX * 0.5D, dimensionY * 0.5D, dimensionZ * 0.5D,
                new Vector3d(cx / panels, cy / panels, cz / panels));
    }

    /**
     * hx, hy and hz hold silhouette block counts for ordinary profiles and bounding-box half
     * extents otherwise.
     */
    private record SailProfile(double coverage, boolean hasEnvelope, boolean ordinary,
            double hx, double hy, double hz, org.joml.Vector3d center) {
        private static final SailProfile EMPTY = new SailProfile(0.0D, false, false, 0.0D, 0.0D, 0.0D,
                new org.joml.Vector3d());

        /**
         * Chooses the area formula that matches what the profile stores in hx, hy and hz.
         */
        double areaFacing(Vector3dc wind) {
            return ordinary
                    ? SableWindMath.projectedSilhouette(hx, hy, hz, wind.x(), wind.y(), wind.z())
                    : SableWindMath.projectedArea(hx, hy, hz, wind.x(), wind.y(), wind.z());
        }
    }
}

/*
 * Drives a physics sub-level mounted on a kinetic bearing with a wind torque derived from the sail
 * blocks it carries. After every server level tick a wind snapshot is cached per level. The
 * bearing's physics step calls RotorCache.physicsTick, which reads that snapshot, confirms through
 * a reflected getter that the rotor is the one attached to the bearing, and rescans the rotor's
 * sails into a RotorProfile at most every REFRESH_TICKS ticks. The profile and the apparent wind
 * in rotor-local space give a turning moment; it becomes a torque, loses quadratic drag, is
 * clamped by torque and acceleration limits and is applied as an angular impulse about the bearing
 * axis. start() must run first, otherwise WIND stays empty and every physics tick returns early.
 */
package com.pelvoria.livingwind.server;

import com.pelvoria.livingwind.api.WindApi;
import com.pelvoria.livingwind.config.WindConfig;
import com.pelvoria.livingwind.wind.WindSnapshot;
import com.mojang.logging.LogUtils;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.PlotChunkHolder;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.joml.Vector3d;
import org.slf4j.Logger;

/**
 * Static-only holder: shared state lives in the two concurrent maps, and per-bearing state lives
 * in RotorCache instances.
 */
public final class AeronauticsKineticBearingWind {
    /**
     * One-sided sails: only blocks that also have a FACING property count, and that facing is the
     * sail normal.
     */
    private static final TagKey<Block> SAILS = TagKey.create(
    Registries.BLOCK,
    Identifier.fromNamespaceAndPath("create", "windmill_sails")
);


/**
 * Two-sided sails: only blocks that also have an AXIS property count, and the positive direction
 * of that axis is stored as the normal.
 */
private static final TagKey<Block> SYMMETRIC_SAILS = TagKey.create(
    Registries.BLOCK,
    Identifier.fromNamespaceAndPath("simulated", "symmetric_sails")
);
    private static final Logger LOG = LogUtils.getLogger();
    /**
     * Resolved once when the class loads; null disables the drive, because matchesAttachedRotor
     * then always returns false.
     */
    private static final MethodHandle ATTACHED_ROTOR_ID = findAttachedRotorIdGetter();
    /**
     * Makes sure an invocation failure of the getter is logged once for the whole process, not
     * once per physics tick.
     */
    private static final AtomicBoolean REPORTED_ROTOR_ACCESS_FAILURE = new AtomicBoolean();

    /**
     * Limit on sail blocks counted per scan; reaching it ends every loop in inspect.
     */
    private static final int  MAX_SCAN_SAILS    = 2048;
    private static final Direction[] SAIL_FACES  = Direction.values();
    /**
     * Symmetric sails are recorded only under these three ordinals, so the other three slots of
     * symmetricFaces and symmetricMoments stay zero.
     */
    private static final Direction[] SYMMETRIC_NORMALS = {
            Direction.EAST, Direction.UP, Direction.SOUTH
    };
    /**
     * Limit on loaded plot chunks visited per scan; the 65th chunk ends the scan.
     */
    private static final int MAX_SCAN_CHUNKS          = 64;
    private static final long REFRESH_TICKS = 200L;
    /**
     * The torque cap ramps linearly from BASE_MAX_TORQUE to MAX_TORQUE as wind strength goes from
     * 0.5 to 2.0.
     */
    private static final double BASE_MAX_TORQUE = 48_000.0;
    private static final double MAX_TORQUE      = 480_000.0;
    private static final double TORQUE_PER_SAIL_RADIUS = 90.0;
    private static final double DRAG_PER_SAIL_RADIUS_SQUARED = 7.5;
    /**
     * Converts the hub's velocity into wind-strength units: 16 m/s of hub motion equals a strength
     * of 1.
     */
    private static final double WIND_SPEED_METERS_PER_SECOND = 16.0;
    /**
     * Once the relative spin reaches this, drive torque that would push the same way is dropped.
     */
    private static final double MAX_WIND_DRIVEN_OMEGA = 8.377580409572781;
    /**
     * Acceleration cap: 2 at a strength of 0.5 or less, plus 2.5 per unit above that, never above
     * 6.
     */
    private static final double BASE_ANGULAR_ACCELERATION = 2.0;
    private static final double EXTRA_ACCELERATION_PER_STRENGTH = 2.5;
    private static final double MAX_ANGULAR_ACCELERATION = 6.0;

    /**
     * Written after each level tick; the entry is missing while the feature is disabled or after
     * the level unloads.
     */
    private static final Map<ServerLevel, WindSnapshot> WIND = new ConcurrentHashMap<>();
    /**
     * Rotor UUID mapped to the game tick of its most recent drive.
     */
    private static final Map<UUID, Long> ACTIVE_ROTORS = new ConcurrentHashMap<>();

    private AeronauticsKineticBearingWind() {}

    /**
     * Loads the bearing class without initializing it and finds its public no-argument UUID
     * getter; any lookup or linkage failure is logged and yields null.
     */
    private static MethodHandle findAttachedRotorIdGetter() {
        try {
            Class<?> base = Class.forName(
                    "dev.simulated_team.simulated.content.blocks.swivel_bearing.SwivelBearingBlockEntity",
                    false,
                    AeronauticsKineticBearingWind.class.getClassLoader()
            );
            return MethodHandles.publicLookup().findVirtual(
                    base,
                    "getSubLevelID",
                    MethodType.methodType(UUID.class)
            );
        } catch (ReflectiveOperationException | LinkageError exception) {
            LOG.warn(
                    "Living Wind: Transmission & Linkage rotor ID lookup is unavailable; "
                            + "skipping bearing wind drive safely.",
                    exception
            );
            return null;
        }
    }

    /**
     * Uses invoke rather than invokeExact so a BlockEntity receiver is cast on call; a block
     * entity of another class throws, is caught and counts as no match. A null UUID also gives
     * false.
     */
    private static boolean matchesAttachedRotor(BlockEntity bearing, ServerSubLevel rotor) {
        if (ATTACHED_ROTOR_ID == null) return false;
        try {
            return rotor.getUniqueId().equals((UUID) ATTACHED_ROTOR_ID.invoke(bearing));
        } catch (Throwable failure) {
            if (REPORTED_ROTOR_ACCESS_FAILURE.compareAndSet(false, true)) {
                LOG.warn(
                        "Living Wind: cannot identify attached kinetic bearing rotor; "
                                + "skipping wind drive.",
                        failure
                );
            }
            return false;
        }
    }

    /**
     * Each call adds another pair of listeners, so it belongs in one-time setup.
     */
    public static void start() {
        NeoForge.EVENT_BUS.addListener(LevelTickEvent.Post.class, AeronauticsKineticBearingWind::afterTick);
        NeoForge.EVENT_BUS.addListener(LevelEvent.Unload.class, AeronauticsKineticBearingWind::onUnload);
    }

    /**
     * The config flag is read on every tick, so toggling it takes effect on the next level tick.
     */
    private static void afterTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel server)) return;
        if (WindConfig.AERONAUTICS_KINETIC_BEARING_ENABLED.get()) {
            WIND.put(server, WindApi.get(server));
        } else {
            WIND.remove(server);
        }
    }

    /**
     * ACTIVE_ROTORS is not keyed by level, so unloading any server level forgets every active
     * rotor.
     */
    private static void onUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel server) {
            WIND.remove(server);
            ACTIVE_ROTORS.clear();
        }
    }

    /**
     * True when the rotor was driven within the last 4 ticks: with last = 100, ticks 100 to 104
     * give true, 105 gives false, and a tick before 100 (time moved back) gives false.
     */
    public static boolean isDrivenRotor(ServerSubLevel ship, long gameTick) {
        Long last = ACTIVE_ROTORS.get(ship.getUniqueId());
        return last != null && gameTick >= last && gameTick - last <= 4L;
    }

    /**
     * Drops the rotor's entry so a removed sub-level is no longer reported as driven.
     */
    public static void onRotorRemoved(SubLevel ship) {
        ACTIVE_ROTORS.remove(ship.getUniqueId());
    }

    /**
     * Per-bearing cache of the sail profile, the parent body handle and scratch vectors; every
     * call overwrites the scratch vectors, so none of them carries meaning between calls.
     */
    public static final class RotorCache {
        private long lastScanTick = Long.MIN_VALUE;
        /**
         * MIN_VALUE lets the first debug drive log print on the first eligible tick.
         */
        private long lastDiagnosticsTick = Long.MIN_VALUE;
        private ServerSubLevel cachedShip;
        private ServerSubLevel cachedParent;
        private RigidBodyHandle cachedParentHandle;
        /**
         * NONE keeps the drive off (fewer than 2 sails) until a scan finds a usable rotor.
         */
        private RotorProfile profile = RotorProfile.NONE;

        private final Vector3d worldAxis = new Vector3d();
        private final Vector3d worldPivot = new Vector3d();
        private final Vector3d localWind = new Vector3d();
        private final Vector3d worldWind = new Vector3d();
        private final Vector3d localAxis = new Vector3d();
        private final Vector3d angularVelocity = new Vector3d();
        private final Vector3d parentAngularVelocity = new Vector3d();
        private final Vector3d parentLinearVelocity = new Vector3d();
        private final Vector3d parentPointVelocity = new Vector3d();
        private final Vector3d impulse = new Vector3d();
        private final Vector3d inertiaDirection = new Vector3d();

        /**
         * Requires a server level, a valid rotor handle and a time step in (0, 0.2]; a NaN step
         * fails the !(timeStep > 0.0) test.
         */
        public void physicsTick(BlockEntity bearing, ServerSubLevel ship,
                                RigidBodyHandle handle, double timeStep) {
            if (!(bearing.getLevel() instanceof ServerLevel level)
                    || !handle.isValid()
                    || !(timeStep > 0.0)
                    || timeStep > 0.2
                    || !WindConfig.AERONAUTICS_KINETIC_BEARING_ENABLED.get()) {
                return;
            }

            // There is no snapshot until the first level tick after the feature is enabled.
            WindSnapshot wind = WIND.get(level);
            if (wind == null || !matchesAttachedRotor(bearing, ship)) return;

            // The facing gives the axis in the bearing's own block space; when the bearing sits on
            // a sub-level, that sub-level's pose rotates it into world space.
            Direction bearingFacing = axisOf(bearing);
            worldAxis.set(
                    bearingFacing.getStepX(),
                    bearingFacing.getStepY(),
                    bearingFacing.getStepZ()
            );
            SubLevel containing = Sable.HELPER.getContaining(bearing);
            if (containing != null) {
                containing.logicalPose().transformNormal(worldAxis, worldAxis);
            }
            if (worldAxis.lengthSquared() < 1.0e-8) return;
            worldAxis.normalize();
            // The impulse and the sail profile both work in rotor-local space, so the axis is
            // converted here; a degenerate result aborts the tick.
            ship.logicalPose().transformNormalInverse(worldAxis, localAxis);
            if (localAxis.lengthSquared() < 1.0e-8) return;
            localAxis.normalize();

            // The pivot is the centre of the bearing block, mapped to world space the same way as
            // the axis.
            worldPivot.set(
                    bearing.getBlockPos().getX() + 0.5,
                    bearing.getBlockPos().getY() + 0.5,
                    bearing.getBlockPos().getZ() + 0.5
            );
            if (containing != null) {
                containing.logicalPose().transformPosition(worldPivot, worldPivot);
            }

            // A parent body is used only when the bearing sits on a server sub-level other than
            // the rotor; otherwise the parent cache is cleared so a stale handle is never reused.
            RigidBodyHandle parentHandle = containing instanceof ServerSubLevel parent
                    && parent != ship ? getParentHandle(parent) : null;
            if (parentHandle == null) {
                cachedParent = null;
                cachedParentHandle = null;
            }

            long tick = level.getGameTime();
            // The profile is built in rotor-local coordinates, so the pivot is brought into that
            // space before scanning.
            if (needsRefresh(ship, tick)) {
                Vector3d pivotLocal = ship
                        .logicalPose()
                        .transformPositionInverse(worldPivot, new Vector3d());
                profile = inspect(ship, localAxis, pivotLocal);
                cachedShip = ship;
                lastScanTick = tick;
                if (WindConfig.AERONAUTICS_KINETIC_BEARING_DEBUG.get()) {
                    LOG.info(
                            "Living Wind rotor at {}: body {}, {} sails ({} regular, {} symmetric), radius {}, regular N/S/E/W/U/D: {}/{}/{}/{}/{}/{}, symmetric axes X/Y/Z: {}/{}/{}",
                            bearing.getBlockPos(),
                            ship.getUniqueId(),
                            profile.sails,
                            profile.directionalSails,
                            profile.symmetricSails,
                            String.format(Locale.ROOT, "%.2f", profile.radius),
                            profile.faces[Direction.NORTH.ordinal()],
                            profile.faces[Direction.SOUTH.ordinal()],
                            profile.faces[Direction.EAST.ordinal()],
                            profile.faces[Direction.WEST.ordinal()],
                            profile.faces[Direction.UP.ordinal()],
                            profile.faces[Direction.DOWN.ordinal()],
                            profile.symmetricFaces[Direction.EAST.ordinal()],
                            profile.symmetricFaces[Direction.UP.ordinal()],
                            profile.symmetricFaces[Direction.SOUTH.ordinal()]
                    );
                }
            }
            // At least two sails and a mean radius of 0.5 are needed; only rotors that pass are
            // recorded as active.
            if (profile.sails < 2 || profile.radius < 0.5) return;
            ACTIVE_ROTORS.put(ship.getUniqueId(), tick);

            // Snapshot strength times the altitude multiplier at the pivot's block height, clamped
            // to [0, 3].
            double ambientStrength = Math.max(0.0, Math.min(3.0,
                    wind.strength() * WindApi.altitudeMultiplier(
                            level,
                            (int) Math.floor(worldPivot.y)
                    )));
            // Converts the heading to a horizontal vector: 0 degrees gives (0, 0, +1) and 90
            // degrees gives (-1, 0, 0), each scaled by the strength.
            double radians = Math.toRadians(wind.directionDegrees());
            worldWind.set(
                    -Math.sin(radians) * ambientStrength,
                    0.0,
                    Math.cos(radians) * ambientStrength
            );

            // Hub velocity is v + ω × (pivot − parent position). For example, a hub moving at 8
            // m/s along the wind direction removes 0.5 from the apparent wind.
            double parentSpeed = 0.0;
            if (parentHandle != null) {
                parentHandle.getLinearVelocity(parentLinearVelocity);
                parentHandle.getAngularVelocity(parentAngularVelocity);
                parentPointVelocity.set(worldPivot).sub(containing.logicalPose().position());
                parentAngularVelocity.cross(parentPointVelocity, parentPointVelocity);
                parentPointVelocity.add(parentLinearVelocity);
                if (!Double.isFinite(parentPointVelocity.lengthSquared())) return;

                parentSpeed = parentPointVelocity.length();
                // The hub's own motion on the parent ship counts as scaled apparent wind.
                worldWind.sub(parentPointVelocity.mul(1.0 / WIND_SPEED_METERS_PER_SECOND));
            }
            if (!Double.isFinite(worldWind.lengthSquared())) return;
            // Strength is the apparent-wind magnitude capped at 3; near-zero wind ends the tick
            // without an impulse.
            double strength = Math.min(3.0, worldWind.length());
            if (strength < 1.0e-6) return;
            ship.logicalPose().transformNormalInverse(worldWind, localWind);
            if (localWind.lengthSquared() < 1.0e-8) return;
            // From here, localWind carries only the direction; the magnitude returns later through
            // pressure.
            localWind.normalize();

            // A one-sided sail catches wind only when the wind blows into its face, with pressure
            // equal to the cosine squared. For example, localWind (0, 0, 1) hitting a north face
            // (0, 0, −1) gives incoming 1 and pressure 1.
            double turningMoment = 0.0;
            for (Direction face : SAIL_FACES) {
                int n = profile.faces[face.ordinal()];
                if (n == 0) continue;
                double incoming = -(localWind.x * face.getStepX()
                        + localWind.y * face.getStepY()
                        + localWind.z * face.getStepZ());
                if (incoming <= 0.0) continue;

                double pressureAtFace = incoming * incoming;
                turningMoment += profile.moments[face.ordinal()] * pressureAtFace;

                // On a roughly horizontal axle, sails facing along the axle add extra moment.
                if (Math.abs(localAxis.y) < 0.5) {
                    // Cosine between the face normal and the axle; above 0.95 the face counts as
                    // pointing along the axle and adds n × radius × cosine × pressure × 0.65.
                    double normalAlongAxle = localAxis.x * face.getStepX()
                            + localAxis.y * face.getStepY()
                            + localAxis.z * face.getStepZ();
                    if (Math.abs(normalAlongAxle) > 0.95) {
                        turningMoment += n * profile.radius * normalAlongAxle
                                * pressureAtFace * 0.65;
                    }
                }
            }

            // Two-sided sails use incoming × |incoming|, so wind from the back reverses their
            // contribution rather than being ignored.
            for (Direction normal : SYMMETRIC_NORMALS) {
                int n = profile.symmetricFaces[normal.ordinal()];
                if (n == 0) continue;
                double incoming = -(localWind.x * normal.getStepX()
                        + localWind.y * normal.getStepY()
                        + localWind.z * normal.getStepZ());
                double signedPressure = incoming * Math.abs(incoming);
                turningMoment += profile.symmetricMoments[normal.ordinal()] * signedPressure;
                if (Math.abs(localAxis.y) < 0.5) {
                    double normalAlongAxle = localAxis.x * normal.getStepX()
                            + localAxis.y * normal.getStepY()
                            + localAxis.z * normal.getStepZ();
                    if (Math.abs(normalAlongAxle) > 0.95) {
                        turningMoment += n * profile.radius * normalAlongAxle
                                * signedPressure * 0.65;
                    }
                }
            }
            // Fraction of the profile's largest achievable moment reached in this wind, capped at
            // 1; it is zero when the profile has no moment at all.
            double directionalEfficiency = profile.maximumMoment > 1.0e-8
                    ? Math.min(1.0, Math.abs(turningMoment) / profile.maximumMoment)
                    : 0.0;
            // Grows faster than linearly with strength: 1 gives 1.0, 2 gives 0.6 + 2.8 = 3.4.
            double pressure = 0.3 * strength + 0.7 * strength * strength;
            double driveTorque = TORQUE_PER_SAIL_RADIUS * turningMoment * pressure
                    * WindConfig.AERONAUTICS_KINETIC_BEARING_MULTIPLIER.get();
            if (!Double.isFinite(driveTorque)) return;

            // Spin about the world axis relative to the parent; parentAngularVelocity is filled
            // only when parentHandle exists.
            double omega = handle.getAngularVelocity(angularVelocity).dot(worldAxis)
                    - (parentHandle != null ? parentAngularVelocity.dot(worldAxis) : 0.0);
            // Only the drive is cut at the speed cap; drive against the spin, and drag, still act.
            if (Math.abs(omega) >= MAX_WIND_DRIVEN_OMEGA
                    && Math.signum(omega) == Math.signum(driveTorque)) {
                driveTorque = 0.0;
            }

            // Drag opposes the spin's sign: 4 sails at radius 3 spinning at 2 rad/s give 7.5 × 4 ×
            // 9 × 4 = 1080.
            double dragTorque = DRAG_PER_SAIL_RADIUS_SQUARED * profile.sails
                    * profile.radius * profile.radius * omega * Math.abs(omega);
            double rawTorque = driveTorque - dragTorque;
            // Strength 0.5 gives 0 and 2.0 gives 1; at 1.25 the fraction is 0.5 and the limit is
            // 48,000 + 432,000 × 0.5 = 264,000.
            double higherWindFraction = Math.min(1.0, Math.max(0.0, (strength - 0.5) / 1.5));
            double torqueLimit = BASE_MAX_TORQUE + (MAX_TORQUE - BASE_MAX_TORQUE) * higherWindFraction;
            boolean torqueLimited = Math.abs(rawTorque) > torqueLimit;
            double torque = Math.max(-torqueLimit, Math.min(torqueLimit, rawTorque));
            if (!Double.isFinite(torque)) return;

            double angularImpulse = torque * timeStep;
            if (ship.getMassTracker() == null || ship.getMassTracker().getInverseInertiaTensor() == null) return;
            // Inverse inertia about the axle is a · (I⁻¹ a), computed with the rotor-local axis; a
            // missing tensor, or a non-positive or non-finite result, aborts the tick.
            ship.getMassTracker().getInverseInertiaTensor().transform(localAxis, inertiaDirection);
            double inverseInertia = localAxis.dot(inertiaDirection);
            if (inverseInertia <= 1.0e-12 || !Double.isFinite(inverseInertia)) return;
            double excessStrength = Math.max(0.0, strength - 0.5);
            // For example, strength 1.5 gives 2 + 2.5 × 1.0 = 4.5, and strength 2.1 is capped at
            // 6.
            double strengthAccelerationLimit = Math.min(
                    MAX_ANGULAR_ACCELERATION,
                    BASE_ANGULAR_ACCELERATION
                            + EXTRA_ACCELERATION_PER_STRENGTH * excessStrength
            );
            // Poorly aligned sails accelerate less: efficiency 0.4 gives a factor of 0.6, and with
            // a 4.5 limit the cap is 2 + 2.5 × 0.6 = 3.5.
            double directionFactor = Math.min(1.0, directionalEfficiency * 1.5);
            double maxAcceleration = BASE_ANGULAR_ACCELERATION
                    + (strengthAccelerationLimit - BASE_ANGULAR_ACCELERATION) * directionFactor;
            // Largest impulse that changes the spin by maxAcceleration × timeStep about this axis.
            double maxImpulse = maxAcceleration * timeStep / inverseInertia;
            boolean accelerationLimited = Math.abs(angularImpulse) > maxImpulse;
            angularImpulse = Math.max(-maxImpulse, Math.min(maxImpulse, angularImpulse));

            // Debug drive logging runs at most once every 100 ticks, and again right away if game
            // time moves backwards.
            if (WindConfig.AERONAUTICS_KINETIC_BEARING_DEBUG.get()
                    && (lastDiagnosticsTick == Long.MIN_VALUE
                    || tick < lastDiagnosticsTick || tick - lastDiagnosticsTick >= 100L)) {
                lastDiagnosticsTick = tick;
                LOG.info(
                        "Living Wind rotor drive at {}: shipMounted={}, worldY={}, wind={}, windDir={}, localWind=({},{},{}), worldAxis=({},{},{}), shipHubSpeed={}m/s, relativeRPM={}, moment={}, alignment={}, drive={}, drag={}, net={}, accelLimit={}, torqueCapped={}, accelCapped={}",
                        bearing.getBlockPos(),
                        parentHandle != null,
                        String.format(Locale.ROOT, "%.1f", worldPivot.y),
                        String.format(Locale.ROOT, "%.2f", strength),
                        String.format(Locale.ROOT, "%.0f", wind.directionDegrees()),
                        String.format(Locale.ROOT, "%.2f", localWind.x),
                        String.format(Locale.ROOT, "%.2f", localWind.y),
                        String.format(Locale.ROOT, "%.2f", localWind.z),
                        String.format(Locale.ROOT, "%.2f", worldAxis.x),
                        String.format(Locale.ROOT, "%.2f", worldAxis.y),
                        String.format(Locale.ROOT, "%.2f", worldAxis.z),
                        String.format(Locale.ROOT, "%.2f", parentSpeed),
                        String.format(Locale.ROOT, "%.2f", omega * 60.0 / (2.0 * Math.PI)),
                        String.format(Locale.ROOT, "%.1f", turningMoment),
                        String.format(Locale.ROOT, "%.2f", directionFactor),
                        String.format(Locale.ROOT, "%.0f", driveTorque),
                        String.format(Locale.ROOT, "%.0f", dragTorque),
                        String.format(Locale.ROOT, "%.0f", torque),
                        String.format(Locale.ROOT, "%.2f", maxAcceleration),
                        torqueLimited,
                        accelerationLimited
                );
            }
            if (Math.abs(angularImpulse) <= 1.0e-12) return;
            // The impulse is applied along the rotor-local axis.
            handle.applyAngularImpulse(impulse.set(localAxis).mul(angularImpulse));
        }

        /**
         * Reuses the handle while the parent is unchanged and its handle still valid; otherwise it
         * builds a new one and returns null if that one is missing or invalid.
         */
        private RigidBodyHandle getParentHandle(ServerSubLevel parent) {
            if (cachedParent != parent
                    || cachedParentHandle == null
                    || !cachedParentHandle.isValid()) {
                cachedParent = parent;
                cachedParentHandle = RigidBodyHandle.of(parent);
            }
            return cachedParentHandle != null && cachedParentHandle.isValid()
                    ? cachedParentHandle : null;
        }

        /**
         * Rescans when the rotor changes, when game time moves backwards, or once 200 ticks have
         * passed since the last scan.
         */
        private boolean needsRefresh(ServerSubLevel ship, long tick) {
            return ship != cachedShip
                    || tick < lastScanTick
                    || tick - lastScanTick >= REFRESH_TICKS;
        }
    }

    /** Reads the bearing's "facing" block-state property, defaulting to north. */
    private static Direction axisOf(BlockEntity bearing) {
        BlockState state = bearing.getBlockState();
        for (Property<?> property
                : state.getProperties()) {
            if (!property.getName().equals("facing")) continue;
            Comparable<?> facing = state.getValues().get(property);
            // A facing value that is not a Direction falls through, so the method can still end at
            // the north default.
            if (facing instanceof Direction direction) return direction;
        }
        return Direction.NORTH;
    }

    /**
     * Visits up to 64 loaded plot chunks and counts sail blocks by normal. Each sail adds its
     * squared distance from the axle to the radius sum and its lever moment to its normal's total.
     * Positions are relative to the pivot, and the axis must be a unit vector for the radial
     * distance to be right.
     */
    private static RotorProfile inspect(ServerSubLevel ship, Vector3d axis, Vector3d pivot) {
        int count = 0;
        int directionalCount = 0;
        int symmetricCount = 0;
        int scannedChunks = 0;
        int[] faces = new int[SAIL_FACES.length];
        double[] moments = new double[SAIL_FACES.length];
        int[] symmetricFaces = new int[SAIL_FACES.length];
        double[] symmetricMoments = new double[SAIL_FACES.length];
        double radiusSquaredSum = 0.0;

        for (PlotChunkHolder holder : ship.getPlot().getLoadedChunks()) {
            if (++scannedChunks > MAX_SCAN_CHUNKS) break;
            LevelChunk chunk = holder.getChunk();
            if (chunk == null || chunk.isEmpty()) continue;

            LevelChunkSection[] sections = chunk.getSections();
            for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++) {
                LevelChunkSection section = sections[sectionIndex];
                // The palette check skips sections that cannot contain either sail tag before any
                // per-block loop runs.
                if (section == null || section.hasOnlyAir()
                        || !section.maybeHas(state -> state.is(SAILS)
                        || state.is(SYMMETRIC_SAILS))) continue;

                int baseX = chunk.getPos().getMinBlockX();
                // Section indices start at the chunk's lowest section, so the index is offset
                // before converting to block Y.
                int baseY = SectionPos.sectionToBlockCoord(chunk.getMinSection() + sectionIndex);
                int baseZ = chunk.getPos().getMinBlockZ();
                for (int x = 0; x < 16; x++) {
                    for (int y = 0; y < 16; y++) {
                        for (int z = 0; z < 16; z++) {
                            BlockState state = section.getBlockState(x, y, z);
                            boolean symmetric = state.is(SYMMETRIC_SAILS)
                                    && state.hasProperty(BlockStateProperties.AXIS);
                            if (!symmetric && (!state.is(SAILS)
                                    || !state.hasProperty(BlockStateProperties.FACING))) continue;

                            Direction normal = symmetric
                                    ? switch (state.getValue(BlockStateProperties.AXIS)) {
                                case X -> Direction.EAST;
                                case Y -> Direction.UP;
                                case Z -> Direction.SOUTH;
                            }
                                    : state.getValue(BlockStateProperties.FACING);
                            int index = normal.ordinal();
                            double rx = baseX + x + 0.5 - pivot.x;
                            double ry = baseY + y + 0.5 - pivot.y;
                            double rz = baseZ + z + 0.5 - pivot.z;
                            // Squared distance from the axle is |r|² − (r · axis)², clamped at
                            // zero below.
                            double axialOffset = rx * axis.x + ry * axis.y + rz * axis.z;
                            double radialSq = rx * rx + ry * ry + rz * rz
                                    - axialOffset * axialOffset;
                            if (radialSq < 0.0) radialSq = 0.0; // floating-point noise
                            radiusSquaredSum += radialSq;
                            // Moment is axis · (n × r): with axis (0, 0, 1), a sail at r = (2, 0,
                            // 0) facing up gives 0 − 2 × 1 = −2.
                            double moment = axis.x * (rz * normal.getStepY() - ry * normal.getStepZ())
                                    + axis.y * (rx * normal.getStepZ() - rz * normal.getStepX())
                                    + axis.z * (ry * normal.getStepX() - rx * normal.getStepY());
                            if (symmetric) {
                                symmetricFaces[index]++;
                                symmetricMoments[index] += moment;
                                symmetricCount++;
                            } else {
                                faces[index]++;
                                moments[index] += moment;
                                directionalCount++;
                            }
                            // Reaching the cap breaks the innermost loop, and each enclosing loop
                            // repeats the check to stop as well.
                            if (++count >= MAX_SCAN_SAILS) break;
                        }
                        if (count >= MAX_SCAN_SAILS) break;
                    }
                    if (count >= MAX_SCAN_SAILS) break;
                }
                if (count >= MAX_SCAN_SAILS) break;
            }
            if (count >= MAX_SCAN_SAILS) break;
        }

        // Fewer than two sails produce the empty profile, which turns the drive off.
        if (count < 2) return RotorProfile.NONE;
        // Root-mean-square distance from the axle, capped at 12: sails at radial distances 1 and 3
        // give √5 ≈ 2.24.
        double radius = Math.min(12.0, Math.sqrt(radiusSquaredSum / count));
        // Each per-normal moment total is clamped to ± count × radius, the value if every sail sat
        // at the mean radius.
        double maxMoment = count * radius;
        for (int i = 0; i < moments.length; i++) {
            moments[i] = Math.max(-maxMoment, Math.min(maxMoment, moments[i]));
            symmetricMoments[i] =
                    Math.max(-maxMoment, Math.min(maxMoment, symmetricMoments[i]));
        }

        // Estimate the largest achievable turning moment. Sails facing along the
        // axle only count when the axle is roughly horizontal.
        double maximumMoment = 0.0;
        // Adds every clamped moment magnitude plus the along-axle bonus at full pressure, giving
        // the denominator that physicsTick uses for directional efficiency.
        for (Direction face : SAIL_FACES) {
            int i = face.ordinal();
            maximumMoment += Math.abs(moments[i]) + Math.abs(symmetricMoments[i]);
            if (Math.abs(axis.y) < 0.5) {
                double alongAxle = axis.x * face.getStepX()
                        + axis.y * face.getStepY()
                        + axis.z * face.getStepZ();
                if (Math.abs(alongAxle) > 0.95) {
                    maximumMoment += (faces[i] + symmetricFaces[i]) * radius * 0.65;
                }
            }
        }
        return new RotorProfile(
                count, directionalCount, symmetricCount, radius,
                faces, moments, symmetricFaces, symmetricMoments, maximumMoment
        );
    }

    /**
     * Scan result with arrays indexed by Direction ordinal; the record hands out the arrays
     * themselves, not copies.
     */
    private record RotorProfile(int sails, int directionalSails,
                                int symmetricSails, double radius,
                                int[] faces, double[] moments,
                                int[] symmetricFaces, double[] symmetricMoments,
                                double maximumMoment) {
        /**
         * Empty profile with zero sails and zero radius, so any tick that reads it returns at the
         * sail check.
         */
        private static final RotorProfile NONE =
                new RotorProfile(
                        0, 0, 0, 0.0,
                        new int[6], new double[6],
                        new int[6], new double[6], 0.0
                );
    }
}

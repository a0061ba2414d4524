/*
 * Each client tick, nudges a gliding player's horizontal motion toward a wind drift while a
 * supported glider is active. tickClientPlayer first rules out states such as ground, water,
 * flight or riding, then asks isUsingSupportedGlider, which resolves optional glider APIs by
 * reflection once, lazily, on its first call. The drift added on the previous tick, decayed by air
 * friction, is removed from the motion, a new target drift is built from local wind and the
 * glider's heading, and the stored drift eases toward it. lastPlayer and the two drift fields
 * carry this state between ticks and are cleared on any disqualifying tick.
 */
package com.pelvoria.livingwind.client.compat;

import com.pelvoria.livingwind.client.ClientWindState;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * Adds a smoothed wind drift to the player's horizontal motion while a supported glider is active.
 * Vertical motion is left untouched.
 */
public final class GliderWindCompat {
    /**
     * Share of last tick's drift assumed to still be in this tick's motion, so that share can be
     * removed from it.
     */
    private static final double PREVIOUS_AIR_FRICTION = 0.91D;
    /**
     * Each tick the drift closes 18% of the gap to its target; from 0 toward 0.2 it is 0.036 after
     * one tick.
     */
    private static final double SMOOTHING = 0.18D;

    private static boolean initialized;
    private static Method vcGliderActive;
    private static Method reliableWasGliding;
    private static Method paragliderMovementGet;
    private static Method paragliderMovementState;
    private static Method paragliderStateActive;
    private static Object paragliderFlag;
    private static boolean paragliderUsesFlag;
    private static Method skylandsPlayerData;
    private static final Identifier SKYLANDS_GLIDER = Identifier.tryParse("skylands:glider");

    /**
     * Drift state belongs to this player instance only.
     */
    private static Player lastPlayer;
    private static double lastDriftX;
    private static double lastDriftZ;

    private GliderWindCompat() {}

    public static void reset() {
        lastPlayer = null;
        lastDriftX = lastDriftZ = 0.0D;
    }

    /** @return true when this tick was modified by a supported glider-wind integration. */
    public static boolean tickClientPlayer(Player player) {
        // A different player instance starts from zero drift, so stale drift is never subtracted
        // from unrelated motion.
        if (player != lastPlayer) reset();
        if (!ClientWindState.gliderWindEnabled()
                || ClientWindState.gliderWindInfluence() <= 0.0F
                || !player.isAlive()
                || player.isSpectator()
                || player.getAbilities().flying
                || player.isPassenger()
                || player.onGround()
                || player.isFallFlying()
                || player.isInWater()
                || player.level().getBlockState(player.blockPosition()).is(Blocks.BUBBLE_COLUMN)
                || player.isInLava()
                || player.onClimbable()
                || !isUsingSupportedGlider(player)) {
            // Clearing here makes the next glide start from zero drift instead of removing a drift
            // that was never applied.
            reset();
            return false;
        }

        lastPlayer = player;
        Vec3 motion = player.getDeltaMovement();
        // The previous drift decays with air friction; remove that part to recover the glider's own motion.
        double friction = PREVIOUS_AIR_FRICTION;
        // With last drift 0.1 and motion 0.3, base is 0.3 - 0.091 = 0.209.
        double baseX = motion.x - lastDriftX * friction;
        double baseZ = motion.z - lastDriftZ * friction;
        double baseSpeed = Math.hypot(baseX, baseZ);

        double windInfluence = ClientWindState.gliderWindInfluence();

        // Local wind, so sheltering is felt as it occurs.
        double windX = ClientWindState.localWindX();
        double windZ = ClientWindState.localWindZ();
        double windSpeed = Math.hypot(windX, windZ);

        double targetX = 0.0D;
        double targetZ = 0.0D;
        // Near calm the target stays zero, so the smoothing lets the stored drift fade out.
        if (windSpeed > 0.0001D) {
            double ux = windX / windSpeed;
            double uz = windZ / windSpeed;

            // Drift strength scales with wind speed, saturating at a speed of 2.
            double windVisual = Math.min(1.0D, windSpeed / 2.0D) * windInfluence;

            // Drift speed depends on how the glider's heading aligns with the wind.
            double intrinsic = Math.min(0.22D, Math.max(0.10D, baseSpeed));
            // Cosine between the glider's own heading and the wind; at base speeds up to 0.015 the
            // heading counts as unknown and gives 0.
            double alignment = baseSpeed > 0.015D
                    ? Math.max(-1.0D, Math.min(1.0D, (baseX * ux + baseZ * uz) / baseSpeed))
                    : 0.0D;
            // Base speed 0.3 gives intrinsic 0.22; a tailwind (alignment 1) gives 0.33, and with
            // wind 2 at influence 1 the target is min(0.40, 0.33) = 0.33.
            double alignedAirSpeed = intrinsic * (1.15D + 0.35D * alignment);
            double target = Math.min(0.40D, alignedAirSpeed * windVisual);

            if (alignment < -0.25D && baseSpeed > 0.015D) {
                // Into a headwind, cap the drift relative to the glider's own speed.
                double maxGroundRatio = 0.80D;
                // Headwind at alignment -1 with base speed 0.05: intrinsic 0.10 gives 0.08, but
                // the cap 0.05 * 0.8 / 1 lowers the target to 0.04.
                target = Math.min(target, baseSpeed * maxGroundRatio / Math.max(0.001D, -alignment));
            }

            targetX = ux * target;
            targetZ = uz * target;
        }

        double desiredX = lastDriftX + (targetX - lastDriftX) * SMOOTHING;
        double desiredZ = lastDriftZ + (targetZ - lastDriftZ) * SMOOTHING;

        // Keep the non-wind motion and add the smoothed drift.
        player.setDeltaMovement(baseX + desiredX, motion.y, baseZ + desiredZ);

        // Mark the player for sync when the drift changed noticeably.
        if (Math.abs(desiredX - lastDriftX * friction) > 0.0001D || Math.abs(desiredZ - lastDriftZ * friction) > 0.0001D) {
            player.needsSync = true;
        }

        // Stored without the friction factor, which the next tick applies when subtracting it.
        lastDriftX = desiredX;
        lastDriftZ = desiredZ;
        return true;
    }

    private static boolean isUsingSupportedGlider(Player player) {
        if (!initialized) initialize();

        // Checked only while the main-hand item is skylands:glider; a missing boolean in the
        // persistent data counts as inactive.
        if (skylandsPlayerData != null && SKYLANDS_GLIDER.equals(BuiltInRegistries.ITEM.getKey(player.getMainHandItem().getItem()))) {
            try {
                Object result = skylandsPlayerData.invoke(player);
                if (result instanceof CompoundTag data && data.getBoolean("skylands_glider_active").orElse(false)) return true;
            } catch (ReflectiveOperationException | LinkageError ignored) {
                // A failed call drops the handle, so later ticks skip this integration.
                skylandsPlayerData = null;
            }
        }

        if (vcGliderActive != null) {
            try {
                if (Boolean.TRUE.equals(vcGliderActive.invoke(null, player))) return true;
            } catch (ReflectiveOperationException | LinkageError ignored) {
                vcGliderActive = null;
            }
        }
        if (reliableWasGliding != null) {
            try {
                if (Boolean.TRUE.equals(reliableWasGliding.invoke(null, player))) return true;
            } catch (ReflectiveOperationException | LinkageError ignored) {
                reliableWasGliding = null;
            }
        }
        if (paragliderMovementGet != null) {
            try {
                Object movement = paragliderMovementGet.invoke(null, player);
                Object state = paragliderMovementState.invoke(movement);
                // Paraglider is checked last and its answer is returned directly, using the flag
                // argument for the older API.
                return Boolean.TRUE.equals(paragliderUsesFlag
                        ? paragliderStateActive.invoke(state, paragliderFlag)
                        : paragliderStateActive.invoke(state));
            } catch (ReflectiveOperationException | LinkageError ignored) {
                // The paraglider branch tests only this handle, so nulling it disables the whole
                // integration.
                paragliderMovementGet = null;
            }
        }
        return false;
    }

    private static void initialize() {
        // Set before the lookups, so a failed lookup is not retried on later calls.
        initialized = true;
        try {
            skylandsPlayerData = Player.class.getMethod("getPersistentData");
        } catch (ReflectiveOperationException | LinkageError ignored) {
        }
        try {
            // Each mod is probed in its own try block, so one absent mod does not stop the others
            // from resolving.
            Class<?> c = Class.forName("net.venturecraft.gliders.util.GliderUtil");
            vcGliderActive = c.getMethod("isGlidingWithActiveGlider", LivingEntity.class);
        } catch (ReflectiveOperationException | LinkageError ignored) {
        }
        try {
            Class<?> c = Class.forName("com.evandev.reliable_gliders.api.GlidingState");
            reliableWasGliding = c.getMethod("wasGliding", Player.class);
        } catch (ReflectiveOperationException | LinkageError ignored) {
        }
        try {
            Class<?> movement = Class.forName("tictim.paraglider.api.movement.Movement");
            Class<?> state = Class.forName("tictim.paraglider.api.movement.PlayerState");
            Method get = movement.getMethod("get", Player.class);
            Method stateOf = movement.getMethod("state");
            Object flag = null;
            boolean usesFlag = false;
            Method active;
            // The no-argument paragliding method is tried first; without it, has(FLAG_PARAGLIDING)
            // is used instead.
            try {
                active = state.getMethod("paragliding");
            } catch (NoSuchMethodException oldApi) {
                Class<?> flags = Class.forName("tictim.paraglider.api.movement.ParagliderPlayerStates$Flags");
                Field field = flags.getField("FLAG_PARAGLIDING");
                flag = field.get(null);
                active = state.getMethod("has", flag.getClass());
                usesFlag = true;
            }
            // Assigned only after every lookup succeeded, so a partial failure leaves paraglider
            // support off.
            paragliderMovementGet = get;
            paragliderMovementState = stateOf;
            paragliderStateActive = active;
            paragliderFlag = flag;
            paragliderUsesFlag = usesFlag;
        } catch (ReflectiveOperationException | LinkageError ignored) {
        }
    }
}

/*
 * Adds horizontal wind drift to entities each tick. tickServer handles boats, dropped items, mobs
 * and projectiles on the server, while tickClientBoat and tickClientPlayer do the same on the
 * client from ClientWindState settings. Each entry point first runs a chain of early returns
 * covering config toggles, liquids, bubble columns, shelter and weather, then picks tuning numbers
 * for the entity kind. Grounded walkers go through applyDirectional and the push itself goes
 * through apply. Both helpers change only X and Z of the delta movement and set needsSync only
 * when they change it.
 */
package com.pelvoria.livingwind.wind;

import com.pelvoria.livingwind.api.WindApi;
import com.pelvoria.livingwind.client.ClientWindState;
import com.pelvoria.livingwind.compat.IcyHorseGliderWindCompat;
import com.pelvoria.livingwind.config.WindConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.vehicle.boat.Boat;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

public final class EntityWindMotion {
    private EntityWindMotion() {
    }

    /**
     * Skips dead entities, riders and entities in lava, then chooses multipliers, base
     * acceleration, speed cap and grounded taper by entity kind. Any kind not listed falls through
     * to the final else and is ignored.
     */
    public static void tickServer(Entity entity) {
        if (!WindConfig.ENTITY_WIND_ENABLED.get()) {
            return;
        }

        if (!(entity.level() instanceof ServerLevel level)
                || !entity.isAlive()
                || entity.isPassenger()
                || entity.isInLava()) {
            return;
        }

        double multiplier;
        double groundedMultiplier;
        double baseAcceleration;
        double maxVelocity;
        // Default taper, used by mobs; boats and items override it. Projectiles keep it too, but
        // apply returns before using it for grounded projectiles.
        double groundedTaper = 0.12;

        // Players are never pushed here; tickClientPlayer moves them on the client.
        if (entity instanceof Player) {
            return;
        }

        if (entity instanceof Boat boat) {
            // A boat steered by a player is skipped here.
            if (!WindConfig.ENTITY_WIND_BOATS.get() || boat.getControllingPassenger() instanceof Player) {
                return;
            }
            BlockPos boatPos = boat.blockPosition();
            // A bubble column in the boat's own block, or water in the block above it, stops the
            // push.
            if (boat.level().getBlockState(boatPos).is(Blocks.BUBBLE_COLUMN) || fullySubmerged(level, boat)) {
                return;
            }

            multiplier = WindConfig.ENTITY_WIND_BOAT_MULTIPLIER.get();
            groundedMultiplier = multiplier;
            baseAcceleration = 0.007;
            maxVelocity = 0.23;
            // A taper of 1.0 gives grounded boats the full push, unlike the 0.12 default.
            groundedTaper = 1.0;
        } else if (entity instanceof ItemEntity item) {
            if (!WindConfig.ENTITY_WIND_DROPPED_ITEMS.get() || fullySubmerged(level, item)) {
                return;
            }

            multiplier = WindConfig.ENTITY_WIND_DROPPED_ITEM_MULTIPLIER.get();
            groundedMultiplier = multiplier;
            baseAcceleration = 0.010;
            maxVelocity = 0.24;
            groundedTaper = 0.45;
        } else if (entity instanceof Mob mob) {
            // Horses that the compat hook claims are left to that hook.
            if (mob instanceof AbstractHorse horse && IcyHorseGliderWindCompat.handlesMobWind(horse)) {
                return;
            }
            if (!WindConfig.ENTITY_WIND_MOBS.get()
                    || mob.isInWater()
                    || mob.level().getBlockState(mob.blockPosition()).is(Blocks.BUBBLE_COLUMN)) {
                return;
            }

            // Mobs keep separate grounded and airborne multipliers, and apply picks between them
            // by onGround.
            groundedMultiplier = WindConfig.ENTITY_WIND_MOB_GROUNDED_MULTIPLIER.get();
            multiplier = WindConfig.ENTITY_WIND_MOB_MULTIPLIER.get();
            baseAcceleration = 0.010;
            maxVelocity = 0.24;
        } else if (entity instanceof Projectile) {
            // A zero or negative projectile multiplier and ProjectileWindBlacklist both exclude
            // the projectile before any wind is looked up.
            if (!WindConfig.ENTITY_WIND_PROJECTILES.get()
                    || entity.isInWater()
                    || entity.level().getBlockState(entity.blockPosition()).is(Blocks.BUBBLE_COLUMN)
                    || WindConfig.ENTITY_WIND_PROJECTILE_MULTIPLIER.get() <= 0.0
                    || ProjectileWindBlacklist.excludes(entity)) {
                return;
            }

            multiplier = WindConfig.ENTITY_WIND_PROJECTILE_MULTIPLIER.get();
            groundedMultiplier = multiplier;
            baseAcceleration = 0.008;
            maxVelocity = 0.42;
        } else {
            return;
        }

        // EntityWindFilter scales both multipliers. The tick stops only when both are at or below
        // zero, because an entity may be pushed in the air but not on the ground, or the reverse.
        double typeMultiplier = EntityWindFilter.multiplier(entity);
        groundedMultiplier *= typeMultiplier;
        multiplier *= typeMultiplier;
        if (groundedMultiplier <= 0.0 && multiplier <= 0.0) {
            return;
        }
        // Wind and shelter are both sampled one block above the entity's block position.
        BlockPos entityPos = entity.blockPosition().above();
        if (WindConfig.ENTITY_WIND_CHECK_SHELTER.get()
                && !GameplayShelter.entityExposed(level, entityPos)) {
            return;
        }
        // Weather scaling is cached per level and tick by EntityWindWeather, so many entities
        // share one computation.
        double weatherMultiplier = EntityWindWeather.serverMultiplier(level);
        if (weatherMultiplier <= 0.0) {
            return;
        }

        WindSnapshot wind = WindApi.getAt(level, entityPos);
        if (entity instanceof Mob mob && mob.onGround()) {
            // visible(false) turns a LEGACY config into PUSH for mobs.
            GroundedWindMode mode = WindConfig.MOB_GROUNDED_WIND_MODE.get().visible(false);
            if (mode.directional()) {
                applyDirectional(mob, mob.xxa, mob.zza, mob.getSpeed(), wind.windX(), wind.windZ(),
                        groundedMultiplier * weatherMultiplier,
                        WindConfig.MOB_DIRECTIONAL_MULTIPLIER.get());
            }
            // Grounded mobs in DIRECTIONAL or OFF stop here, while airborne mobs always reach
            // apply.
            if (!mode.pushes()) {
                return;
            }
        }
        apply(entity, wind.windX(), wind.windZ(),
                groundedMultiplier * weatherMultiplier,
                multiplier * weatherMultiplier,
                baseAcceleration, maxVelocity, groundedTaper);
    }

    /**
     * True when the block above the entity's block holds water, so an entity whose own block is
     * wet but whose next block up is dry still drifts.
     */
    private static boolean fullySubmerged(ServerLevel level, Entity entity) {
        return level.getFluidState(entity.blockPosition().above()).is(FluidTags.WATER);
    }

    /**
     * Client-side version of the server boat case, driven by the client's copy of the settings. It
     * passes the same 0.007 acceleration, 0.23 cap and 1.0 taper, with one multiplier for both
     * grounded and airborne.
     */
    public static void tickClientBoat(Boat boat) {
        if (!ClientWindState.entityWindBoats()
                || ClientWindState.entityWindBoatMultiplier() <= 0.0
                || !boat.isAlive()
                || boat.isInLava()
                || boat.level().getBlockState(boat.blockPosition()).is(Blocks.BUBBLE_COLUMN)
                || boat.level().getFluidState(boat.blockPosition().above()).is(FluidTags.WATER)
                || (ClientWindState.entityWindCheckShelter()
                && !GameplayShelter.entityExposed(boat.level(), boat.blockPosition().above()))) {
            return;
        }
        double multiplier = ClientWindState.entityWindBoatMultiplier()
                * ClientWindState.entityWindWeatherMultiplier(boat.level());
        if (multiplier <= 0.0) {
            return;
        }

        // Sheltered-aware local wind only applies where the overworld sky check is used.
        boolean visibleExposure = ClientWindState.entityWindCheckShelter()
                && !GameplayShelter.usesDimensionShelter(boat.level());
        apply(boat,
                visibleExposure ? ClientWindState.localWindX() : ClientWindState.altitudeWindX(),
                visibleExposure ? ClientWindState.localWindZ() : ClientWindState.altitudeWindZ(),
                multiplier,
                multiplier,
                0.007,
                0.23,
                1.0);
    }

    /**
     * Pushes a player from client settings. Creative and spectator players, riders and players in
     * water, bubble columns or lava are skipped.
     */
    public static void tickClientPlayer(Player player) {
        if (!ClientWindState.entityWindPlayers()
                || player.isCreative()
                || player.isSpectator()
                || !player.isAlive()
                || player.isPassenger()
                || player.isInWater()
                || player.level().getBlockState(player.blockPosition()).is(Blocks.BUBBLE_COLUMN)
                || player.isInLava()) {
            return;
        }

        double groundedMultiplier = ClientWindState.entityWindPlayerGroundedMultiplier();
        double multiplier = ClientWindState.entityWindPlayerMultiplier();
        if (groundedMultiplier <= 0.0 && multiplier <= 0.0) {
            return;
        }
        double weatherMultiplier = ClientWindState.entityWindWeatherMultiplier(player.level());
        if (weatherMultiplier <= 0.0) {
            return;
        }
        boolean checkShelter = ClientWindState.entityWindCheckShelter();
        if (checkShelter
                && !GameplayShelter.entityExposed(player.level(), player.blockPosition().above())) {
            return;
        }

        boolean visibleExposure = checkShelter
                && !GameplayShelter.usesDimensionShelter(player.level());
        double windX = visibleExposure
                ? ClientWindState.localWindX()
                : ClientWindState.altitudeWindX();
        double windZ = visibleExposure
                ? ClientWindState.localWindZ()
                : ClientWindState.altitudeWindZ();
        // Wind weaker than the ground or air threshold is ignored. For example, a strength of 0.3
        // against a ground threshold of 0.5 does nothing while the player stands.
        double windStrength = Math.hypot(windX, windZ);
        boolean onGround = player.onGround();
        double threshold = onGround
                ? ClientWindState.playerGroundWindThreshold()
                : ClientWindState.playerAirWindThreshold();
        if (windStrength < threshold) {
            return;
        }

        double desiredX = player.xxa;
        double desiredZ = player.zza;
        // Magnitude of the movement input; at 0.01 or below the player counts as not steering and
        // gets no directional change.
        double speed = Math.hypot(desiredX, desiredZ);
        if (onGround) {
            // The player's directional setting decides whether LEGACY reads as DIRECTIONAL or
            // PUSH.
            GroundedWindMode mode = ClientWindState.playerGroundedWindMode()
                    .visible(ClientWindState.playerDirectionalWind());
            if (mode.directional() && speed > 0.01) {
                applyDirectional(player, desiredX, desiredZ, player.getSpeed(), windX, windZ,
                        groundedMultiplier * weatherMultiplier,
                        ClientWindState.playerDirectionalMultiplier());
            }
            if (!mode.pushes()) {
                return;
            }
        }

        // The player push uses a higher base acceleration (0.012) than the server's boats, items
        // and projectiles.
        apply(player,
                windX,
                windZ,
                groundedMultiplier * weatherMultiplier,
                multiplier * weatherMultiplier,
                0.012,
                0.24,
                0.12);
    }

    /**
     * Speeds up or slows an entity along the direction its input asks for, scaled by the wind
     * blowing along that direction, and never adds sideways drift. Nothing changes unless the
     * entity already moves forward along that direction.
     */
    private static void applyDirectional(
            Entity entity,
            double desiredX,
            double desiredZ,
            double walkSpeed,
            double windX,
            double windZ,
            double multiplier,
            double directionalMultiplier
    ) {
        double speed = Math.hypot(desiredX, desiredZ);
        if (speed <= 0.01 || multiplier <= 0.0 || directionalMultiplier <= 0.0) {
            return;
        }
        // Rotate the movement input by the entity's yaw into a world-space unit direction.
        double yaw = Math.toRadians(entity.getYRot());
        double localX = (desiredX * Math.cos(yaw) - desiredZ * Math.sin(yaw)) / speed;
        double localZ = (desiredZ * Math.cos(yaw) + desiredX * Math.sin(yaw)) / speed;
        // Wind component along the walking direction: positive means tailwind, negative means
        // headwind.
        double axial = windX * localX + windZ * localZ;
        Vec3 velocity = entity.getDeltaMovement();
        double forwardComponent = velocity.x * localX + velocity.z * localZ;
        // Standing still, or moving backward relative to the input, gets no correction.
        if (forwardComponent <= 0.0) {
            return;
        }

        double change = axial * 0.16 * multiplier * directionalMultiplier;
        // Example: axial 2 with both multipliers at 1 gives change 0.32, which stays inside the
        // clamp. Axial -4 gives -0.64, clamped to -0.45.
        change = Math.max(-0.45, Math.min(0.35, change));
        // Tailwind boosts stop at twice walk speed, with a floor of 0.12, and never add more than
        // 0.035 per tick; headwinds remove at most 0.035. With forward 0.1, walk speed 0.1 and
        // change 0.32: min(0.032, 0.035, 0.2 - 0.1) = 0.032. With change -0.45: max(-0.035,
        // -0.045) = -0.035.
        double maxForwardSpeed = Math.max(0.12, walkSpeed * 2.0);
        double correction = change > 0.0
                ? Math.min(
                        Math.min(forwardComponent * change, 0.035),
                        Math.max(0.0, maxForwardSpeed - forwardComponent))
                : Math.max(-0.035, forwardComponent * change);
        if (Math.abs(correction) < 0.00001) {
            return;
        }
        entity.setDeltaMovement(velocity.add(
                localX * correction,
                0.0,
                localZ * correction));
        entity.needsSync = true;
    }

    /**
     * Pushes the entity downwind until its downwind speed reaches a cap that grows with wind
     * strength and multiplier. Grounded entities use groundedMultiplier and scale both the cap and
     * the acceleration by groundedTaper.
     */
    private static void apply(
            Entity entity,
            double windX,
            double windZ,
            double groundedMultiplier,
            double multiplier,
            double baseAcceleration,
            double maxVelocity,
            double groundedTaper
    ) {
        double windStrength = Math.hypot(windX, windZ);
        // Near-calm wind is ignored, which also keeps the division below away from zero.
        if (windStrength <= 0.015) {
            return;
        }

        double unitX = windX / windStrength;
        double unitZ = windZ / windStrength;
        Vec3 velocity = entity.getDeltaMovement();
        double downwindSpeed = velocity.x * unitX + velocity.z * unitZ;
        boolean grounded = entity.onGround();

        // Grounded projectiles are never pushed.
        if (entity instanceof Projectile && grounded) {
            return;
        }

        double effectiveMultiplier = grounded ? groundedMultiplier : multiplier;
        if (effectiveMultiplier <= 0.0) {
            return;
        }

        double groundedTapering = grounded ? groundedTaper : 1.0;
        // The cap is limited to twice maxVelocity. For a boat in wind (3, 4) with strength 5 and
        // multiplier 1: min(0.46, 1.15) = 0.46.
        double maximum = Math.min(maxVelocity * 2.0, maxVelocity * windStrength * effectiveMultiplier)
                * groundedTapering;
        // Same boat: 0.007 * 5 = 0.035 per tick, but at a downwind speed of 0.44 only 0.46 - 0.44
        // = 0.02 is added, and at or above the cap nothing is.
        double acceleration = baseAcceleration * windStrength * effectiveMultiplier * groundedTapering;
        // Only push until the downwind speed reaches the cap.
        acceleration = Math.min(acceleration, Math.max(0.0, maximum - downwindSpeed));
        // Pushes this small are dropped, so needsSync is not set for them.
        if (acceleration <= 0.00001) {
            return;
        }

        entity.setDeltaMovement(velocity.add(
                unitX * acceleration,
                0.0,
                unitZ * acceleration
        ));
        entity.needsSync = true;
    }
}

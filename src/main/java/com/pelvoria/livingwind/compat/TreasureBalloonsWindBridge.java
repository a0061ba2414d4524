/*
 * Replaces a Treasure Balloon's velocity with a wind-driven one after each movement step, on both
 * the server and the client. afterMovement matches the entity by exact class name and requires
 * hasBalloon to report the balloon intact. It then takes strength, direction and multiplier from
 * the server config and WindApi, or from the synced ClientWindState. The strength becomes a capped
 * speed, WindMath turns it into X/Z components, and a small upward lift is added when the path
 * ahead is blocked. hasBalloon resolves the pop-state accessor once from a public static field. If
 * resolving or reading it fails, a flag disables the bridge for the rest of the run.
 */
package com.pelvoria.livingwind.compat;

import com.pelvoria.livingwind.api.WindApi;
import com.pelvoria.livingwind.client.ClientWindState;
import com.pelvoria.livingwind.config.WindConfig;
import com.pelvoria.livingwind.wind.WindDimensionBlacklist;
import com.pelvoria.livingwind.wind.WindMath;
import com.pelvoria.livingwind.wind.WindSnapshot;

import java.lang.reflect.Field;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sets a Treasure Balloon's velocity from the wind after its own movement,
 * as long as its pop-state entity data shows the balloon intact.
 */
public final class TreasureBalloonsWindBridge {
    private static final Logger LOG = LoggerFactory.getLogger("LivingWind/TreasureBalloons");
    private static final String BALLOON_CLASS =
            "net.mcreator.realmrpgballoons.entity.TreasureBalloonEntity";
    private static final double WIND_SPEED_PER_STRENGTH = 0.08D;
    private static final double MAX_WIND_SPEED = 0.16D;

    private static volatile EntityDataAccessor<?> balloonPopped;
    private static volatile boolean invalidAccessor;

    private TreasureBalloonsWindBridge() { }

    public static void afterMovement(Entity entity) {
        // The comparison is on the exact runtime class name, so subclasses never match. A null
        // entity yields a null name, and the method returns early.
        if (!BALLOON_CLASS.equals(entity == null ? null : entity.getClass().getName())) {
            return;
        }
        if (entity.isRemoved() || !hasBalloon(entity)) return;

        // Server reads the live wind; clients use the synced wind state.
        float strength;
        float directionDegrees;
        double wantedMultiplier;
        if (entity.level() instanceof ServerLevel level) {
            if (!WindConfig.TREASURE_BALLOONS_WIND_ENABLED.get()
                    || WindDimensionBlacklist.contains(level)) return;
            wantedMultiplier = WindConfig.TREASURE_BALLOONS_WIND_MULTIPLIER.get();
            if (wantedMultiplier <= 0.0D) return;
            WindSnapshot wind = WindApi.getAt(level, entity.blockPosition());
            strength = wind.strength();
            directionDegrees = wind.directionDegrees();
        } else {
            if (!ClientWindState.treasureBalloonsWindEnabled()) return;
            wantedMultiplier = ClientWindState.treasureBalloonsWindMultiplier();
            if (wantedMultiplier <= 0.0D) return;
            strength = ClientWindState.strengthAtAltitude(
                    entity.blockPosition().getY(),
                    entity.level().dimension() == Level.OVERWORLD);
            directionDegrees = ClientWindState.directionDegrees();
        }
        // Non-finite inputs return without touching velocity, unlike the calm case below, which
        // zeroes it.
        if (!Float.isFinite(strength) || !Float.isFinite(directionDegrees)) return;

        // Example: strength 1 with multiplier 1 gives 0.08. Strength 3 gives 0.24, which clamps to
        // 0.16. A negative strength clamps to 0 and falls into the calm branch.
        double windSpeed = Mth.clamp(strength * WIND_SPEED_PER_STRENGTH * wantedMultiplier,
                0.0D, MAX_WIND_SPEED);
        // Effectively calm: hold the balloon still.
        // In calm air the balloon's own motion is discarded, not just left alone.
        if (windSpeed < 0.0001D) {
            entity.setDeltaMovement(Vec3.ZERO);
            entity.needsSync = true;
            return;
        }

        double desiredX = WindMath.windX((float) windSpeed, directionDegrees);
        double desiredZ = WindMath.windZ((float) windSpeed, directionDegrees);
        double lift = 0.0D;
        // Rise a little when the downwind path is blocked.
        if (!entity.level().noCollision(entity, entity.getBoundingBox()
                .move(desiredX, 0.0D, desiredZ))) {
            lift = 0.05D;
        }
        entity.setDeltaMovement(new Vec3(desiredX, lift, desiredZ));
        entity.needsSync = true;
    }

    private static boolean hasBalloon(Entity entity) {
        if (invalidAccessor) return false;
        EntityDataAccessor<?> accessor = balloonPopped;
        if (accessor == null) {
            synchronized (TreasureBalloonsWindBridge.class) {
                accessor = balloonPopped;
                if (accessor == null) {
                    try {
                        // getField only sees public fields, and the null receiver in field.get
                        // requires a static field. It is resolved from the first matching entity's
                        // class and reused for every later balloon.
                        Field field = entity.getClass().getField("DATA_BalloonPopped");
                        // If the field holds something other than an accessor, the resulting
                        // ClassCastException is caught below and disables the bridge.
                        accessor = (EntityDataAccessor<?>) field.get(null);
                        balloonPopped = accessor;
                    } catch (ReflectiveOperationException | ClassCastException error) {
                        invalidAccessor = true;
                        LOG.warn("Treasure Balloons pop-state accessor not found; leaving its flight untouched.",
                                error);
                        return false;
                    }
                }
            }
        }
        try {
            Object value = entity.getEntityData().get(accessor);
            // The balloon counts as intact only when the value is an Integer equal to 0. Any other
            // value returns false for this entity without disabling the bridge.
            return value instanceof Integer count && count == 0;
        } catch (RuntimeException error) {
            // A read failure sets the same permanent flag as a lookup failure, so every later call
            // returns false immediately.
            invalidAccessor = true;
            LOG.warn("Unable to read Treasure Balloons pop-state; leaving its flight untouched.", error);
            return false;
        }
    }
}

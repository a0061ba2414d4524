package com.pelvoria.livingwind.client.compat;

import com.pelvoria.livingwind.client.ClientWindState;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

/**
 * Smooths the motion of Nifty Ships' wind telltales. Heading and speed ease toward the current
 * wind over time, and a phase driven by the smoothed speed animates the pennant sections.
 *
 * <p>The speed comes from the boat's {@code getLocalWindSpeed()} when it has one, otherwise from
 * Living Wind's client state.
 */
public final class AlekiShipsTelltaleMotion {
    /** Time constant of the heading smoothing, in ticks. */
    private static final float DIRECTION_RESPONSE_TICKS = 5.0F;
    /** Time constant of the speed smoothing, in ticks. */
    private static final float SPEED_RESPONSE_TICKS = 6.0F;

    private static final float TWO_PI = (float) (Math.PI * 2.0D);

    /**
     * Keys are held weakly, so a boat's smoothing state goes away once nothing else references the
     * entity.
     */
    private static final Map<Entity, Motion> MOTIONS = new WeakHashMap<>();

    private static Method speedGetter;
    /**
     * Once set, every boat reads its speed from the client wind state for the rest of the session.
     */
    private static boolean speedGetterUnavailable;

    private AlekiShipsTelltaleMotion() {
    }

    /**
     * Rotates the whole pennant flag to the smoothed wind heading and offsets up to six of its
     * sections with a travelling wave.
     */
    public static void smooth(
            Object sourceBoat,
            float partialTicks,
            ModelPart flag,
            ModelPart[] sections) {
        if (!(sourceBoat instanceof Entity boat)) {
            return;
        }
        // Dropping the state means that re-enabling the feature starts from the current wind
        // rather than a stale heading.
        if (!ClientWindState.alekiShipsWindEnabled()) {
            MOTIONS.remove(boat);
            return;
        }

        // Time is in ticks, with the partial tick clamped to [0, 1] so it never steps past the
        // next tick.
        float time = boat.tickCount + Mth.clamp(partialTicks, 0.0F, 1.0F);
        float targetWorldYaw = Mth.wrapDegrees(
                (float) Math.toDegrees(flag.yRot) + boat.getYRot() + 180.0F);
        float targetSpeed = windSpeed(boat);
        // On a non-finite target the stored state and the flag pose are both left as they were.
        if (!Float.isFinite(targetWorldYaw) || !Float.isFinite(targetSpeed)) {
            return;
        }

        Motion motion = MOTIONS.get(boat);
        // The starting phase -2·speed·time is what a constant speed would have built up. For
        // example, speed 0.1 at tick 100 gives -20, which reduces to about -1.15.
        if (motion == null) {
            // First sighting: take the target heading and speed directly.
            motion = new Motion(targetWorldYaw, targetSpeed, -2.0F * targetSpeed * time, time);
            MOTIONS.put(boat, motion);
        } else {
            float dt = time - motion.lastTime;
            // If dt is exactly 0, as on a repeated frame at the same time, nothing is updated.
            if (dt < 0.0F || dt > 80.0F) {
                // Time went backwards or jumped too far: restart from the target.
                motion = new Motion(targetWorldYaw, targetSpeed, -2.0F * targetSpeed * time, time);
                MOTIONS.put(boat, motion);
            } else if (dt > 0.0F) {
                // The exponential rates keep smoothing independent of frame rate. For example, dt
                // 5 gives a turn rate of about 0.63.
                float turnRate = 1.0F - (float) Math.exp(-dt / DIRECTION_RESPONSE_TICKS);
                float speedRate = 1.0F - (float) Math.exp(-dt / SPEED_RESPONSE_TICKS);
                // Wrapping gives the shortest turn. Going from 350 to 10 turns +20 instead of
                // -340.
                float turn = Mth.wrapDegrees(targetWorldYaw - motion.worldYaw);
                motion.worldYaw = Mth.wrapDegrees(motion.worldYaw + turn * turnRate);
                motion.speed = Mth.lerp(speedRate, motion.speed, targetSpeed);
                // The phase is kept within [-π, π] so float precision does not decay as time
                // grows.
                motion.phase = (float) Math.IEEEremainder(
                        motion.phase - 2.0F * motion.speed * dt, TWO_PI);
                motion.lastTime = time;
            }
        }

        // Convert the smoothed world heading back into flag-local yaw.
        flag.yRot = (float) Math.toRadians(Mth.wrapDegrees(
                motion.worldYaw - boat.getYRot() - 180.0F));

        // At most six sections are posed. A null entry stops the loop, so later entries are left
        // untouched.
        for (int i = 0; i < Math.min(6, sections.length); i++) {
            ModelPart section = sections[i];
            if (section == null) {
                break;
            }
            // Later sections swing further; the per-section phase offset makes the motion a
            // travelling wave.
            float falloff = Math.min(1.0F, 0.4F * (float) Math.log(i + 1.0F) + 0.1F);
            // Falloff runs from 0.1 for the first section to about 0.82 for the sixth, so the
            // offset stays within about ±1.64.
            section.x = 2.0F * (float) Math.sin(0.6F * i + motion.phase) * falloff;
        }
    }

    private static float windSpeed(Entity boat) {
        if (!speedGetterUnavailable) {
            try {
                Method method = speedGetter;
                // The cached method is reused while the boat is an instance of its declaring
                // class. Otherwise it is looked up on the boat's own class.
                if (method == null || !method.getDeclaringClass().isInstance(boat)) {
                    method = boat.getClass().getMethod("getLocalWindSpeed");
                    speedGetter = method;
                }
                return Mth.clamp(((Number) method.invoke(boat)).floatValue(), 0.0F, 0.2F);
            } catch (ReflectiveOperationException | ClassCastException | LinkageError ignored) {
                // Any failure disables the getter for all boats, not just this one.
                speedGetterUnavailable = true;
            }
        }

        float strength = ClientWindState.strengthAt(boat.getX(), boat.getY(), boat.getZ());
        return Mth.clamp(strength * ClientWindState.alekiShipsWindScale(), 0.0F, 0.2F);
    }

    private static final class Motion {
        private float worldYaw;
        private float speed;
        private float phase;
        private float lastTime;

        private Motion(float worldYaw, float speed, float phase, float lastTime) {
            this.worldYaw = worldYaw;
            this.speed = speed;
            this.phase = (float) Math.IEEEremainder(phase, TWO_PI);
            this.lastTime = lastTime;
        }
    }
}

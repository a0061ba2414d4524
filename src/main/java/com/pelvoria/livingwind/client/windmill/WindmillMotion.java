/*
 * Steps the client-side windmill animation once per render frame by writing yaw, yaw velocity,
 * rotor speed and rotor angle back onto the block entity. It reads the synced wind from
 * ClientWindState, takes local bearings from an InstrumentSpatialContext frame, and scales
 * strength by WindShelter exposure. The head turns toward a wind-derived target through a damped
 * spring, and the rotor speed eases toward a strength-based value. The block entity's stored
 * render time, initialized flag and sub-level reference carry state from one call to the next.
 */
package com.pelvoria.livingwind.client.windmill;

import com.pelvoria.livingwind.block.entity.WindmillBlockEntity;
import com.pelvoria.livingwind.client.ClientWindState;
import com.pelvoria.livingwind.client.WindShelter;
import com.pelvoria.livingwind.compat.InstrumentSpatialContext;
import com.pelvoria.livingwind.config.ClientWindConfig;
import com.pelvoria.livingwind.wind.WindMath;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;

public final class WindmillMotion {
    private WindmillMotion() {}

    public static void update(WindmillBlockEntity windmill, double renderTime) {
        // The render time is recorded before the server-state check, so frames skipped while no
        // server state exists do not later count as one large time step.
        double previousTime = windmill.getLastRenderTick();
        windmill.setLastRenderTick(renderTime);
        if (!ClientWindState.hasServerState()) {
            return;
        }
        InstrumentSpatialContext.Frame frame = InstrumentSpatialContext.at(
                windmill.getLevel(), windmill.getBlockPos(), (float) (renderTime % 1));
        if (frame.moving()) {
            float millBearing = frame.localBearing(0);
            // While the frame moves, the yaw is turned back by however far the local bearing of 0
            // has shifted since the last call, so the head does not swing along with the moving
            // frame.
            if (windmill.hasSubLevelReference()) {
                float structureDelta = WindMath.shortestDeltaDegrees(
                        windmill.getLastSubLevelReference(), millBearing);
                windmill.setYaw(WindMath.normalizeDegrees(windmill.getYaw() - structureDelta));
            }
            windmill.recordSubLevelReference(millBearing);
        } else {
            windmill.clearSubLevelReference();
        }
        float shelter = frame.moving()
                ? WindShelter.exposureAt(frame.worldPosition())
                : WindShelter.exposureForStaticAnimation(frame.worldPosition());
        BlockPos pos = frame.worldPosition();
        float strength = Mth.clamp(ClientWindState.strengthAt(pos.getX(), pos.getY(), pos.getZ()) * shelter, 0, 2);
        float target = WindMath.normalizeDegrees(
                270 - frame.localBearing(ClientWindState.directionDegrees())
                        + (ClientWindConfig.WINDMILL_POINTS_DOWNWIND.get() ? 180 : 0));
        // Hashes the packed block position to 0..1023 and scales it to a phase of about 0 to 6.28,
        // so neighbouring windmills sway out of step.
        long position = windmill.getBlockPos().asLong();
        double phase = ((position ^ (position >>> 17)) & 1023L) * 0.006135923151542565D;
        // Adds a slow two-sine wobble to the target; at strength 1, strengthT is 0.5 and the
        // amplitude scale is 0.4 + 0.9 = 1.3 degrees.
        if (strength > 0.025F) {
            float strengthT = strength / 2;
            float scale = 0.4F + 1.8F * strengthT;
            float oscillation = (float) (0.75D * Math.sin(renderTime * 0.028D + phase)
                    + 0.25D * Math.sin(renderTime * 0.011D + phase * 1.5D));
            target = WindMath.normalizeDegrees(target + scale * oscillation);
        }
        // Snaps straight to the target on first use, on a non-finite previous time, or after a gap
        // of more than 40 ticks, rather than springing across a large jump.
        if (!windmill.isInitialized() || !Double.isFinite(previousTime) || renderTime - previousTime > 40.0D) {
            windmill.setInitialized(true);
            windmill.setYaw(target);
            windmill.setYawVelocity(0);
            return;
        }
        // Clamped to 0..2 ticks, so one slow frame moves the spring by at most two ticks' worth.
        float dt = (float) Math.max(0.0D, Math.min(2.0D, renderTime - previousTime));
        if (dt <= 0) {
            return;
        }
        if (strength > 0.025F) {
            float strengthT = strength / 2;
            // Damped spring: the velocity term uses 1.8·omega, which gives a damping ratio of 0.9,
            // and velocity is capped at ±6 degrees per tick.
            float omega = 0.095F + 0.047F * strengthT;
            float deltaTarget = WindMath.shortestDeltaDegrees(windmill.getYaw(), target);
            float acceleration = omega * omega * deltaTarget - 1.8F * omega * windmill.getYawVelocity();
            float velocity = Mth.clamp(windmill.getYawVelocity() + acceleration * dt, -6.0F, 6.0F);
            windmill.setYawVelocity(velocity);
            windmill.setYaw(WindMath.normalizeDegrees(windmill.getYaw() + velocity * dt));
        } else {
            windmill.setYawVelocity(0);
        }
        // At strength 1 the target is 46, giving targetRpm 13.8, which is added to the rotor angle
        // per tick of dt; at or below 0.012 strength the rotor winds down to 0.
        float targetSpeed = strength <= 0.012F ? 0 : 2.0F + 44.0F * strength;
        float targetRpm = targetSpeed * 0.30F;
        // Speeding up uses a 15-tick time constant and slowing down uses 28; with dt = 1 and tau =
        // 15, blend is about 0.064 of the remaining gap.
        float timeConstant = targetRpm > windmill.getRotorSpeed() ? 15.0F : 28.0F;
        float blend = 1 - (float) Math.exp(-dt / timeConstant);
        float rotorSpeed = Mth.lerp(blend, windmill.getRotorSpeed(), targetRpm);
        windmill.setRotorSpeed(rotorSpeed);
        windmill.setRotorAngle(WindMath.normalizeDegrees(windmill.getRotorAngle() + rotorSpeed * dt));
    }
}

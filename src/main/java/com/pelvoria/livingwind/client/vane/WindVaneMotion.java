/*
 * Computes a wind vane's displayed yaw each frame and keeps its simulation state (angle, angular
 * velocity, last frame tick, parent bearing) on the block entity. On a moving parent the vane is
 * first carried through the parent's turn. Sheltered, altitude-scaled strength then picks a target
 * bearing with a slow per-vane sway, and a damped spring moves the angle towards it. Frame ticks
 * are expected to increase; a fresh vane or a gap over 40 ticks snaps straight to the target.
 */
package com.pelvoria.livingwind.client.vane;

import com.pelvoria.livingwind.block.entity.WindVaneBlockEntity;
import com.pelvoria.livingwind.client.ClientWindState;
import com.pelvoria.livingwind.client.WindShelter;
import com.pelvoria.livingwind.compat.InstrumentSpatialContext;
import com.pelvoria.livingwind.config.ClientWindConfig;
import com.pelvoria.livingwind.wind.WindMath;

import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;

/** Shared, time-continuous vane simulation. */
public final class WindVaneMotion {
    private WindVaneMotion() {
    }

    public static float angle(WindVaneBlockEntity vane, double frameTick) {
        double previous = vane.getLastRenderTick();
        // Recorded before any early return, so the next step is measured from this frame even when
        // nothing is simulated.
        vane.setLastRenderTick(frameTick);
        if (!ClientWindState.hasServerState()) {
            return vane.getRotationDegrees();
        }

        // The fractional part of the frame tick serves as the partial tick for the spatial lookup.
        InstrumentSpatialContext.Frame spatial =
                InstrumentSpatialContext.at(vane.getLevel(), vane.getBlockPos(), (float) (frameTick % 1.0D));
        if (spatial.moving()) {
            // Carry the vane along with the turning of its moving parent.
            float reference = spatial.localBearing(0.0F);
            if (vane.hasSubLevelReference()) {
                float parentTurn = WindMath.shortestDeltaDegrees(vane.getLastSubLevelReference(), reference);
                vane.setRotationDegrees(WindMath.normalizeDegrees(vane.getRotationDegrees() + parentTurn));
            }
            vane.recordSubLevelReference(reference);
        } else {
            vane.clearSubLevelReference();
        }

        float shelter = spatial.moving()
                ? WindShelter.exposureAt(spatial.worldPosition())
                : WindShelter.exposureForStaticAnimation(spatial.worldPosition());
        float altitude = spatial.moving()
                ? ClientWindState.strengthAtAltitude(spatial.worldPosition().getY(),
                vane.getLevel().dimension() == Level.OVERWORLD)
                : ClientWindState.altitudeStrength();
        float availableStrength = Math.max(0.0F, altitude * shelter);
        // Near-calm air freezes the vane in place and clears its spin.
        if (availableStrength <= 0.025F) {
            vane.setRotationVelocity(0.0F);
            return vane.getRotationDegrees();
        }

        // Optionally flip the vane so it points downwind.
        float base = spatial.localBearing(ClientWindState.directionDegrees())
                + (ClientWindConfig.WIND_VANE_POINTS_DOWNWIND.get() ? 180.0F : 0.0F);
        base = WindMath.normalizeDegrees(base);

        // Normalised strength scaling both the sway and the response speed.
        float t = Mth.clamp(availableStrength / 2.0F, 0.0F, 1.0F);
        long seed = vane.getBlockPos().asLong();
        // Hash the block position into a stable per-vane sway phase.
        long hash = seed ^ (seed >>> 19);
        double phaseSeed = (double) (hash & 0x3FFL);
        // The low ten hash bits map onto 0..2π, e.g. 256 gives π/2.
        double phase = phaseSeed * (Math.PI / 512.0D);
        double time = frameTick;
        // The gate ramps from 0 in calm air to 1 at strength 0.22, e.g. 0.11 gives 0.5.
        float trailingGate = Mth.clamp(availableStrength / 0.22F, 0.0F, 1.0F);
        // Sway fades out in light wind.
        float veer = (0.80F + t * 4.50F) * trailingGate;
        // The two sine weights sum to 1, so the sway stays within ±veer degrees, e.g. ±3.05 at
        // strength 1.
        float gust = veer * (float) (
                0.68D * Math.sin(time * 0.038D + phase)
                        + 0.32D * Math.sin(time * 0.017D + phase * 1.47D));

        float target = WindMath.normalizeDegrees(base + gust);
        // Snapping avoids a long spin after loading or after a gap of more than 40 ticks.
        if (!vane.isInitialized() || !Double.isFinite(previous) || frameTick - previous > 40.0D) {
            vane.setInitialized(true);
            vane.setRotationDegrees(target);
            vane.setRotationVelocity(0.0F);
            return target;
        }

        // Step in ticks, clamped so long frame gaps don't overshoot.
        float dt = (float) Math.max(0.0D, Math.min(2.0D, frameTick - previous));
        if (dt <= 0.0F) {
            return vane.getRotationDegrees();
        }
        // Second-order vane inertia: acceleration follows angular error
        // rather than teleporting to the target's instantaneous slope.
        float frequency = 0.105F + t * 0.052F;
        float damping = 0.90F;
        float diff = WindMath.shortestDeltaDegrees(vane.getRotationDegrees(), target);
        float velocity = vane.getRotationVelocity();
        float acceleration = frequency * frequency * diff - 2.0F * damping * frequency * velocity;
        // Angular speed is capped at 7.5 degrees per tick.
        velocity = Mth.clamp(velocity + acceleration * dt, -7.50F, 7.50F);
        float next = WindMath.normalizeDegrees(vane.getRotationDegrees() + velocity * dt);
        vane.setRotationVelocity(velocity);
        vane.setRotationDegrees(next);
        return next;
    }
}

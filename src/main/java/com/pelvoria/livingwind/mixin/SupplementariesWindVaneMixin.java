/*
 * Overrides the rendered yaw of the targeted wind vane on the client with a damped spring that
 * chases the wind direction plus a slow per-block sway. The yaw getter's result is taken at return
 * and replaced, and the spring state persists per block entity across frames. Wind charging opens
 * a 40-tick window in which the vane's own yaw shows through, and afterwards the spring reseeds
 * from that yaw. When the config is off the state is reset, and when there is no server wind state
 * the last heading is held.
 */
package com.pelvoria.livingwind.mixin;

import com.pelvoria.livingwind.client.ClientWindState;
import com.pelvoria.livingwind.client.WindShelter;
import com.pelvoria.livingwind.config.ClientWindConfig;
import com.pelvoria.livingwind.wind.WindMath;

import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(
        targets = "net.mehvahdjukaar.supplementaries.common.block.tiles.WindVaneBlockTile",
        remap = false
)
public abstract class SupplementariesWindVaneMixin {
    @Unique private boolean livingwind$suppVaneInitialized;
    @Unique private float livingwind$suppVaneYaw;
    @Unique private float livingwind$suppVaneVelocity;
    /**
     * NaN makes the first elapsed time non-finite, which forces initialisation.
     */
    @Unique private double livingwind$suppVaneLastFrame = Double.NaN;
    /**
     * Long.MIN_VALUE means no spin window is active.
     */
    @Unique private long livingwind$suppVaneSpecialSpinUntil = Long.MIN_VALUE;

    @Inject(method = "setWindCharged()V", at = @At("TAIL"), remap = false, require = 0)
    private void livingwind$suppVaneCharged(CallbackInfo ci) {
        Level level = ((BlockEntity) (Object) this).getLevel();
        if (level != null && level.isClientSide()) {
            livingwind$suppVaneSpecialSpinUntil = level.getGameTime() + 40L;
            // Clearing the initialised flag makes the spring reseed from the mod's own yaw once
            // the window ends.
            livingwind$suppVaneInitialized = false;
            livingwind$suppVaneVelocity = 0f;
        }
    }

    @Inject(method = "getYaw(F)F", at = @At("RETURN"), cancellable = true, remap = false, require = 0)
    private void livingwind$steerSupplementariesVane(float partialTicks, CallbackInfoReturnable<Float> cir) {
        // With compat off, the mod's yaw passes through unchanged, and the reset makes re-enabling
        // start cleanly from it.
        if (!ClientWindConfig.SUPPLEMENTARIES_WIND_VANE_COMPAT.get()) {
            livingwind$suppVaneInitialized = false;
            livingwind$suppVaneVelocity = 0f;
            livingwind$suppVaneLastFrame = Double.NaN;
            return;
        }

        BlockEntity tile = (BlockEntity) (Object) this;
        Level level = tile.getLevel();
        if (level == null || !level.isClientSide()) return;

        // Preserve the mod's special spinning states as purely visual overrides.
        if (level.getGameTime() < livingwind$suppVaneSpecialSpinUntil) return;

        // With no server wind, the vane freezes at its last steered heading. If it was never
        // initialised, the mod's own yaw is shown.
        if (!ClientWindState.hasServerState()) {
            livingwind$suppVaneVelocity = 0f;
            livingwind$suppVaneLastFrame = Double.NaN;
            if (livingwind$suppVaneInitialized) cir.setReturnValue(livingwind$suppVaneYaw);
            return;
        }

        // Time in ticks with a fractional part, with partialTicks clamped to 0–1.
        double frame = level.getGameTime() + Mth.clamp(partialTicks, 0f, 1f);
        double elapsed = frame - livingwind$suppVaneLastFrame;
        // Reinitialises on first use, on a NaN last frame, when time jumps back more than half a
        // tick, or after a gap over 40 ticks. Yaw is reseeded only when uninitialised; otherwise
        // the heading is kept and only the velocity is zeroed.
        if (!livingwind$suppVaneInitialized || !Double.isFinite(elapsed)
                || elapsed < -0.5 || elapsed > 40.0) {
            if (!livingwind$suppVaneInitialized) {
                livingwind$suppVaneYaw = WindMath.normalizeDegrees(cir.getReturnValue());
            }
            livingwind$suppVaneVelocity = 0f;
            livingwind$suppVaneLastFrame = frame;
            livingwind$suppVaneInitialized = true;
        }

        // The step is clamped to 0–2 ticks. Right after reinitialising it is 0, and for a last
        // frame of 100.3 and a current frame of 100.8 it is 0.5.
        float dt = (float) Math.max(0.0, Math.min(2.0, frame - livingwind$suppVaneLastFrame));
        livingwind$suppVaneLastFrame = frame;
        // A zero step, from the same frame rendered twice or right after a reset, returns the held
        // yaw without integrating.
        if (dt <= 0f) {
            cir.setReturnValue(livingwind$suppVaneYaw);
            return;
        }

        float strength = Math.max(0f,
                ClientWindState.altitudeStrength() * WindShelter.exposureForStaticAnimation(tile.getBlockPos()));
        if (strength <= 0.025f) {
            // Below the wind floor the vane stops and holds its heading.
            livingwind$suppVaneVelocity = 0f;
        } else {
            // windScale reaches 1 at strength 2.
            float windScale = Mth.clamp(strength / 2.0f, 0f, 1f);
            long seed = tile.getBlockPos().asLong();
            // Ten bits of the mixed block position give 0–1023, and 0.006135923151542565 is
            // 2π/1024, so the phase falls in [0, 2π) and neighbouring vanes sway out of step.
            double phase = ((seed ^ (seed >>> 19)) & 1023L) * 0.006135923151542565;
            // Amplitude in degrees ramps in up to a strength of 0.22, then grows with windScale.
            // At strength 0.11 it is (0.7 + 2.8 × 0.055) × 0.5 ≈ 0.43; at strength 2 or more it is
            // 3.5.
            float amplitude = (0.7f + 2.8f * windScale)
                    * Mth.clamp(strength / 0.22f, 0f, 1f);
            // The two sine weights sum to 1, so the sway stays within ±amplitude.
            float sway = amplitude * (float) (
                    0.68 * Math.sin(frame * 0.038 + phase)
                            + 0.32 * Math.sin(frame * 0.017 + phase * 1.47));
            float target = WindMath.normalizeDegrees(ClientWindState.directionDegrees() + sway);

            // Spring stiffness rises with wind, from 0.105 at windScale 0 to 0.157 at 1. A damping
            // ratio of 0.90 gives a slight overshoot before settling.
            float omega = 0.105f + 0.052f * windScale;
            float damping = 0.90f;
            // The shortest signed delta makes the vane turn the short way across 0/360.
            float delta = WindMath.shortestDeltaDegrees(livingwind$suppVaneYaw, target);
            // Spring-damper law, ω²·Δ − 2ζω·v. For example, with ω 0.105, Δ 90° and v 0, this
            // gives about 0.99 degrees per tick².
            float acceleration = omega * omega * delta
                    - 2f * damping * omega * livingwind$suppVaneVelocity;
            livingwind$suppVaneVelocity += acceleration * dt;
            // Velocity is capped at ±7.5 degrees per tick.
            livingwind$suppVaneVelocity = Mth.clamp(livingwind$suppVaneVelocity, -7.5f, 7.5f);
            livingwind$suppVaneYaw = WindMath.normalizeDegrees(
                    livingwind$suppVaneYaw + livingwind$suppVaneVelocity * dt);
        }

        cir.setReturnValue(livingwind$suppVaneYaw);
    }
}

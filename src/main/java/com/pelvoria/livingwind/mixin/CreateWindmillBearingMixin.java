/*
 * Scales the speed a Create windmill bearing generates by the local wind strength on the server. A
 * staggered tick hook reads Create's unscaled speed, computes a target RPM from wind and config,
 * and steps the stored applied RPM toward it. It then calls updateGeneratedRotation so Create
 * picks up the change. The getGeneratedSpeed hook returns that applied RPM on the server, keeping
 * the raw speed's sign. On the client it returns lastGeneratedSpeed when that is non-zero.
 */
package com.pelvoria.livingwind.mixin;

import com.pelvoria.livingwind.api.WindApi;
import com.pelvoria.livingwind.compat.CreateWindmillScaling;
import com.pelvoria.livingwind.config.WindConfig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Client rendering continues to use Create's last generated speed. The
 * authoritative server value is gradually adjusted and resynchronized
 * through Create's existing rotation-update mechanism. */
@Pseudo
@Mixin(targets = "com.simibubi.create.content.contraptions.bearing.WindmillBearingBlockEntity", remap = false)
public abstract class CreateWindmillBearingMixin {
    @Shadow(remap = false) protected float lastGeneratedSpeed;
    @Shadow(remap = false) public abstract float getGeneratedSpeed();
    @Shadow(remap = false) public abstract void updateGeneratedRotation();

    /**
     * Set only while the refresh reads the unscaled speed, so the RETURN hook leaves that value
     * alone.
     */
    @Unique private boolean livingwind$bypassWindMultiplier;
    /**
     * Wind-scaled magnitude in RPM. Zero means no scaled value yet, and the getter then passes
     * Create's speed through.
     */
    @Unique private float livingwind$appliedRpm;
    /**
     * Guards against refreshing twice in the same game tick.
     */
    @Unique private long livingwind$lastCheck = Long.MIN_VALUE;
    /**
     * Static, so the reflection warning is logged at most once across all bearings.
     */
    @Unique private static boolean livingwind$inspectionWarned;

    @Inject(method = "getGeneratedSpeed()F", at = @At("RETURN"), cancellable = true,
            remap = false, require = 1)
    private void livingwind$windDrivenSpeed(final CallbackInfoReturnable<Float> cir) {
        if (livingwind$bypassWindMultiplier || !WindConfig.CREATE_WINDMILLS_ENABLED.get()) return;
        final float raw = cir.getReturnValue();
        final BlockEntity blockEntity = (BlockEntity) (Object) this;
        final Level level = blockEntity.getLevel();
        // A near-zero raw speed means the bearing produces nothing, so the server clears the
        // applied RPM and the next ramp starts from Create's own value.
        if (Math.abs(raw) < 0.0001F) {
            if (level != null && !level.isClientSide()) livingwind$appliedRpm = 0.0F;
            return;
        }
        if (level == null) return;
        if (level.isClientSide()) {
            if (Math.abs(lastGeneratedSpeed) > 0.0001F) cir.setReturnValue(lastGeneratedSpeed);
            return;
        }
        // Only the magnitude comes from wind; the raw sign keeps the direction. For example, raw
        // -8 with applied 12 returns -12.
        if (livingwind$appliedRpm > 0.0F) cir.setReturnValue(Math.copySign(livingwind$appliedRpm, raw));
    }

    @Inject(method = "tick()V", at = @At("RETURN"), remap = false, require = 1)
    private void livingwind$refreshWindmill(final CallbackInfo ci) {
        final BlockEntity tile = (BlockEntity) (Object) this;
        if (!(tile.getLevel() instanceof final ServerLevel server)) return;
        final long tick = server.getGameTime();
        final int interval = Math.max(20,
                WindConfig.CREATE_WINDMILL_UPDATE_TICKS.get());
        final BlockPos pos = tile.getBlockPos();
        // Adding the packed position staggers bearings across ticks. For example, interval 40,
        // game time 100 and asLong 20 give floorMod(120, 40) = 0, so this bearing refreshes now.
        if (Math.floorMod(tick + pos.asLong(), interval) != 0 || livingwind$lastCheck == tick) return;
        livingwind$lastCheck = tick;
        // When disabled, clear any scaled value once and push an update so Create returns to its
        // own speed.
        if (!WindConfig.CREATE_WINDMILLS_ENABLED.get()) {
            if (livingwind$appliedRpm != 0.0F) {
                livingwind$appliedRpm = 0.0F;
                updateGeneratedRotation();
            }
            return;
        }
        if (!livingwind$hasAssembledContraption()) {
            livingwind$appliedRpm = 0.0F;
            return;
        }
        // The finally block clears the bypass even if the call throws.
        livingwind$bypassWindMultiplier = true;
        final float vanilla;
        try {
            vanilla = getGeneratedSpeed();
        } finally {
            livingwind$bypassWindMultiplier = false;
        }
        final float magnitude = Math.abs(vanilla);
        if (magnitude < 0.0001F) {
            livingwind$appliedRpm = 0.0F;
            return;
        }
        final float wind = WindApi.getAt(server, pos).strength();
        final float wanted = CreateWindmillScaling.targetRpm(magnitude, wind,
                WindConfig.CREATE_WINDMILL_MIN_MULTIPLIER.get().floatValue(),
                WindConfig.CREATE_WINDMILL_MAX_MULTIPLIER.get().floatValue(),
                WindConfig.CREATE_WINDMILL_RPM_STEP.get().floatValue());
        // Before any scaled value exists, the ramp starts from Create's unscaled magnitude.
        final float current = livingwind$appliedRpm > 0.0F ? livingwind$appliedRpm : magnitude;
        final float next = CreateWindmillScaling.approachRpm(current, wanted,
                WindConfig.CREATE_WINDMILL_MAX_CHANGE_PER_UPDATE.get().floatValue(),
                WindConfig.CREATE_WINDMILL_MIN_RPM_CHANGE.get().floatValue());
        // Changes under 0.001 RPM skip the resync.
        if (Math.abs(next - current) < 0.001F) return;
        livingwind$appliedRpm = next;
        updateGeneratedRotation();
    }

    @Unique
    private boolean livingwind$hasAssembledContraption() {
        try {
            // Any lookup or invocation failure counts as unassembled, which zeroes the applied RPM
            // for this refresh.
            final Method getContraption = getClass().getMethod("getMovedContraption");
            return getContraption.invoke(this) != null;
        } catch (final NoSuchMethodException | IllegalAccessException | InvocationTargetException invocation) {
            if (!livingwind$inspectionWarned) {
                livingwind$inspectionWarned = true;
                LoggerFactory.getLogger("Living Wind / Create")
                        .warn("Could not inspect Create windmill assembly; wind integration skipped", invocation);
            }
            return false;
        }
    }
}

package com.pelvoria.livingwind.mixin;

import com.pelvoria.livingwind.api.WindApi;
import com.pelvoria.livingwind.client.ClientWindState;
import com.pelvoria.livingwind.compat.MekanismWindMath;
import com.pelvoria.livingwind.config.WindConfig;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Windmill wind influence on both client and server.
 *
 * <p>Scales the return value of Immersive Engineering's
 * {@code WindmillBlockEntity.getActualTurnSpeed()} by the current wind. On the server the factor
 * comes from the wind strength; on the client it comes from the synchronized client wind state.
 */
@Pseudo
@Mixin(
        targets = "blusunrize.immersiveengineering.common.blocks.wooden.WindmillBlockEntity",
        remap = false)
public abstract class ImmersiveEngineeringWindmillMixin {

    @Inject(
            method = "getActualTurnSpeed()D",
            at = @At("RETURN"),
            cancellable = true,
            remap = false,
            require = 0)
    private void livingwind$scaleWindmill(CallbackInfoReturnable<Double> cir) {
        double nativeSpeed = cir.getReturnValue();
        // Zero or non-finite native speed is returned unchanged, so NaN or infinity is never
        // scaled.
        if (nativeSpeed == 0.0D || !Double.isFinite(nativeSpeed)) return;

        // A block entity not yet in a level returns null here; then neither branch runs and the
        // native speed stands.
        Level level = ((BlockEntity) (Object) this).getLevel();
        if (level instanceof ServerLevel server) {
            // The config switch is read only on the server; the client relies on its synchronized
            // factor.
            if (!WindConfig.IE_WINDMILL_WIND_ENABLED.get()) return;
            double factor = MekanismWindMath.factor(
                    WindApi.get(server).strength(),
                    WindConfig.IE_WINDMILL_WIND_INFLUENCE.get());
            // For example, native 0.5 with factor 1.2 returns 0.6.
            cir.setReturnValue(nativeSpeed * factor);
        } else if (level != null && level.isClientSide()) {
            // A negative factor is skipped, leaving IE's native client-side speed unchanged.
            float factor = ClientWindState.ieWindmillFactor();
            if (factor >= 0.0F) cir.setReturnValue(nativeSpeed * factor);
        }
    }
}

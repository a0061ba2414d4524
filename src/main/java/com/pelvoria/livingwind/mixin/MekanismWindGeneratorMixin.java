/*
 * Scales two values of Mekanism's wind generator by the current wind. On the server, the
 * generation multiplier is multiplied by a factor built from wind strength and the configured
 * influence. On the client, the rotor's height-speed ratio is multiplied by the synchronized
 * client factor.
 */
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

@Pseudo
@Mixin(
        targets = "mekanism.generators.common.tile.TileEntityWindGenerator",
        remap = false)
public abstract class MekanismWindGeneratorMixin {

    @Inject(
            method = "getMultiplier()D",
            at = @At("RETURN"),
            cancellable = true,
            remap = false,
            require = 0)
    private void livingwind$scaleGeneration(CallbackInfoReturnable<Double> cir) {
        // Config switch for this optional integration.
        if (!WindConfig.MEKANISM_WIND_ENABLED.get()) return;

        // Only a server level reads wind state here, so on the client the multiplier is returned
        // unchanged.
        if (((BlockEntity) (Object) this).getLevel() instanceof ServerLevel level) {
            double factor = MekanismWindMath.factor(
                    WindApi.get(level).strength(),
                    WindConfig.MEKANISM_WIND_INFLUENCE.get());
            double nativeValue = cir.getReturnValue();
            // A non-finite or negative native multiplier is left as returned.
            if (Double.isFinite(nativeValue) && nativeValue >= 0.0D) {
                cir.setReturnValue(nativeValue * factor);
            }
        }
    }

    @Inject(
            method = "getHeightSpeedRatio()F",
            at = @At("RETURN"),
            cancellable = true,
            remap = false,
            require = 0)
    private void livingwind$scaleRotorSpeed(CallbackInfoReturnable<Float> cir) {
        Level level = ((BlockEntity) (Object) this).getLevel();
        float factor = ClientWindState.mekanismWindFactor();
        // A negative client factor skips scaling and keeps Mekanism's own ratio. A factor of 0.5
        // turns a ratio of 0.8 into 0.4.
        if (level != null && level.isClientSide() && factor >= 0.0F) {
            cir.setReturnValue(cir.getReturnValue() * factor);
        }
    }
}

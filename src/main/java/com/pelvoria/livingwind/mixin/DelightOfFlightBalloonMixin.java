package com.pelvoria.livingwind.mixin;

import com.pelvoria.livingwind.compat.DelightOfFlightBalloonWindBridge;
import com.pelvoria.livingwind.config.WindConfig;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Applies wind drift after the balloon's own tick finishes.
 * {@code @Pseudo} leaves the mixin inert when the optional mod is absent. */
@Pseudo
@Mixin(targets = "com.cloudmeow.delightoflight.entity.PhantomMembraneBalloonEntity", remap = false)
public abstract class DelightOfFlightBalloonMixin {
    /**
     * TAIL runs after the balloon's own tick, so the drift is added on top of its motion. Both
     * config values are read on every tick, so changes apply immediately.
     */
    @Inject(method = "tick", at = @At("TAIL"), remap = false, require = 0)
    private void livingwind$driftWithWind(final CallbackInfo ci) {
        DelightOfFlightBalloonWindBridge.afterBalloonTick(
                (Entity) (Object) this,
                WindConfig.DELIGHT_OF_FLIGHT_BALLOON_WIND_ENABLED.get(),
                WindConfig.DELIGHT_OF_FLIGHT_BALLOON_WIND_MULTIPLIER.get());
    }
}

/*
 * Hooks the return of Ambi's volumeFor and reports zero volume for its WIND mode when the client
 * config selects Living Wind as the wind source. Every other mode keeps its computed volume.
 */
package com.pelvoria.livingwind.mixin;

import com.pelvoria.livingwind.config.ClientWindConfig;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Reports Ambi 2.6's wind volume as silent when Living Wind is the selected
 * wind source.
 */
@Pseudo
@Mixin(targets = "com.ambimod.handler.ClientTickHandler", remap = false)
public abstract class Ambi26LegacyWindMixin {
    @Inject(method = "volumeFor(Lcom/ambimod/handler/AmbientMode;)F", at = @At("RETURN"),
            cancellable = true, require = 0, remap = false)
    private static void livingwind$selectWind(@Coerce Object mode,
                                              CallbackInfoReturnable<Float> cir) {
        // The parameter is coerced to Object, so the mode is recognised by the enum constant name
        // WIND rather than by its type.
        boolean wind = mode instanceof Enum<?> e && "WIND".equals(e.name());
        if (!wind) return;
        ClientWindConfig.AmbiWindMode selected;
        try {
            // An IllegalStateException falls back to LIVING_WIND, so Ambi's wind stays muted until
            // the config is available.
            selected = ClientWindConfig.AMBI_WIND_MODE.get();
        } catch (IllegalStateException ignored) {
            // Config not loaded yet.
            selected = ClientWindConfig.AmbiWindMode.LIVING_WIND;
        }
        if (selected == ClientWindConfig.AmbiWindMode.LIVING_WIND) {
            cir.setReturnValue(0.0F);
        }
    }
}

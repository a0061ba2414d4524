/*
 * Zeroes the volume argument of Ambi's publish call for the path "wind" when the client config
 * selects Living Wind. Other paths and modes pass through unchanged.
 */
package com.pelvoria.livingwind.mixin;

import com.pelvoria.livingwind.config.ClientWindConfig;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Forces the volume of Ambi's published "wind" sound to zero when Living Wind
 * is the selected wind source, leaving other sounds untouched.
 */
@Pseudo
@Mixin(targets = "com.ambimod.AmbiCoreIntegration", remap = false)
public abstract class AmbiWindSoundMixin {
    /**
     * For this static method, slot 0 is the path and slot 1 is the volume, so index 1 with
     * argsOnly targets the volume on entry.
     */
    @ModifyVariable(method = "publish(Ljava/lang/String;F)V", at = @At("HEAD"),
            argsOnly = true, index = 1, require = 0, remap = false)
    private static float livingwind$selectAmbiWindSource(float original, String path,
                                                         float volume) {
        // The match is exact and case-sensitive, so only the lowercase "wind" path is affected.
        if (!"wind".equals(path)) return original;
        ClientWindConfig.AmbiWindMode mode;
        try {
            mode = ClientWindConfig.AMBI_WIND_MODE.get();
        } catch (IllegalStateException configNotLoadedYet) {
            mode = ClientWindConfig.AmbiWindMode.LIVING_WIND;
        }
        return mode == ClientWindConfig.AmbiWindMode.LIVING_WIND
                ? 0.0F : original;
    }
}

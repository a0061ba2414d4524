/*
 * Zeroes the value passed to mulSetting inside an Ambient Sounds category's tick when that
 * category is named "wind" and the wind audio mode is LIVING_WIND.
 */
package com.pelvoria.livingwind.mixin;

import com.pelvoria.livingwind.config.ClientWindConfig;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * Mutes Ambient Sounds' "wind" category when Living Wind provides the wind
 * audio; other categories are unchanged.
 */
@Pseudo
@Mixin(targets = "team.creative.ambientsounds.sound.AmbientSoundCategory", remap = false)
public abstract class AmbientSoundsWindCategoryMixin {
    @Shadow(remap = false) public String name;

    @ModifyArg(method = "tick", at = @At(value = "INVOKE",
            target = "Lteam/creative/ambientsounds/condition/AmbientSelection;mulSetting(D)V",
            remap = false), index = 0, require = 0, remap = false)
    private double livingwind$muteAmbientSoundsWind(double original) {
        // Passing 0 into the multiplier silences the category. The string comparison also handles
        // a null name by keeping the original value.
        return "wind".equals(name)
                && ClientWindConfig.WIND_AUDIO_MODE.get() == ClientWindConfig.WindAudioMode.LIVING_WIND
                ? 0.0D : original;
    }
}

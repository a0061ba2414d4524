/*
 * Scales the partial tick the wind generator renderer uses, so its blade animation follows the
 * client's wind state; the hook is optional.
 */
package com.pelvoria.livingwind.mixin;

import com.pelvoria.livingwind.client.ClientWindState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Pseudo
@Mixin(targets = "mekanism.generators.client.render.RenderWindGenerator",
       remap = false)
public abstract class MekanismWindGeneratorRendererMixin {
    /**
     * Scales the partial tick Mekanism's wind generator renderer receives;
     * a negative factor leaves it unchanged.
     */
    @ModifyVariable(
            method = "renderTranslated",
            at = @At("HEAD"),
            argsOnly = true,
            ordinal = 0,
            remap = false,
            require = 0)
    private float livingwind$scalePartialTick(float partialTick) {
        float factor = ClientWindState.mekanismWindFactor();
        // A factor of 0.5 turns a partial tick of 0.8 into 0.4; ordinal 0 selects the method's
        // first float parameter.
        return factor < 0.0F ? partialTick : partialTick * factor;
    }
}

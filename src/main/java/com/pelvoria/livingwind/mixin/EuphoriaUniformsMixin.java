package com.pelvoria.livingwind.mixin;

import com.pelvoria.livingwind.client.shader.LivingWindEuphoriaUniforms;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Registers Living Wind's custom uniforms after Euphoria declares its own.
 * {@code @Pseudo} keeps this inactive when Euphoria is absent. */
@Pseudo
@Mixin(targets = "com.euphoriapatches.euphoria_patcher.integration.uniforms.EuphoriaUniforms",
        remap = false)
public abstract class EuphoriaUniformsMixin {
    /**
     * TAIL places these declarations after all of Euphoria's. The declarer is coerced to Object so
     * this mixin does not link against Euphoria's declarer type.
     */
    @Inject(method = "declareAll", at = @At("TAIL"), require = 0, remap = false)
    private static void livingwind$registerUniforms(@Coerce final Object declarer, final CallbackInfo ci) {
        LivingWindEuphoriaUniforms.register(declarer);
    }
}

/*
 * Calls LivingWindShaderBridge.recoverPreviouslyPatchedPacks with Euphoria's shaderpacks
 * directory. This runs once after a patcher is constructed and again after completeShaderPatching
 * returns true. The directory is read reflectively from a static field.
 */
package com.pelvoria.livingwind.mixin;

import com.pelvoria.livingwind.client.shader.LivingWindShaderBridge;

import java.nio.file.Path;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Recovers Living Wind's previously patched shader packs at Euphoria startup and
 * after Euphoria successfully regenerates its own patched files. */
@Pseudo
@Mixin(targets = "com.euphoriapatches.euphoria_patcher.EuphoriaPatcher", remap = false)
public abstract class EuphoriaAutoShaderMixin {
    @Inject(method = "<init>", at = @At("RETURN"), require = 0, remap = false)
    private void livingwind$afterEuphoriaStartup(final CallbackInfo ci) {
        livingwind$recover();
    }

    @Inject(method = "completeShaderPatching", at = @At("RETURN"), require = 0, remap = false)
    private void livingwind$afterEuphoriaRegeneration(@Coerce final Object info, final Path temporaryDirectory,
                                                      final CallbackInfoReturnable<Boolean> cir) {
        // A false or null result skips recovery, so a failed regeneration leaves the packs as they
        // are.
        if (Boolean.TRUE.equals(cir.getReturnValue())) livingwind$recover();
    }

    /**
     * Static and reflective, so the constructor and regeneration hooks share one path that needs
     * no compile-time Euphoria types.
     */
    private static void livingwind$recover() {
        try {
            // A missing class or field is caught below and only printed to stderr.
            final Class<?> patcher = Class.forName(
                    "com.euphoriapatches.euphoria_patcher.EuphoriaPatcher");
            // get(null) reads a static field. A value that is not a Path skips recovery without
            // any message.
            final Object location = patcher.getField("shaderpacks").get(null);
            if (location instanceof Path path) LivingWindShaderBridge.recoverPreviouslyPatchedPacks(path);
        } catch (final ReflectiveOperationException | LinkageError ex) {
            System.err.println("[Living Wind] Optional Euphoria shader recovery unavailable: " + ex);
        }
    }
}

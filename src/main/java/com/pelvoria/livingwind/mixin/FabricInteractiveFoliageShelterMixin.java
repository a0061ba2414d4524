/*
 * Redirects the rain-level query inside the Interactive Foliage GPU renderer's followRain method.
 * The value passes through InteractiveFoliageWindCompat.shelterRainLevel before the renderer uses
 * it. Because of @Pseudo and require = 0, an absent target class or call site is skipped without
 * error.
 */
package com.pelvoria.livingwind.mixin;

import com.pelvoria.livingwind.client.compat.InteractiveFoliageWindCompat;

import net.minecraft.client.multiplayer.ClientLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Pseudo
@Mixin(targets = "net.karto.mc2.mc2_interactivefoliage.gpu.GpuFoliageRenderer", remap = false)
public abstract class FabricInteractiveFoliageShelterMixin {
    @Redirect(
            method = "followRain(Lnet/minecraft/class_310;)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_638;method_8430(F)F",
                    remap = false
            ),
            remap = false,
            require = 0
    )
    private static float livingwind$correctFoliageShelterDirection(ClientLevel level, float partialTick) {
        // The level's own rain level for this partial tick is read first, then the compat code
        // adjusts it.
        return InteractiveFoliageWindCompat.shelterRainLevel(level.getRainLevel(partialTick));
    }
}

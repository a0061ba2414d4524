/*
 * Makes a lantern sway in the wind by overwriting its tilt and spin once extractRenderState has
 * filled them in. Each call passes the current angles to the smoother for this position and the
 * LANTERN type, lets FwaWindMotion.swinging bend them, and stores the smoothed angles back in the
 * shadowed fields.
 */
package com.pelvoria.livingwind.mixin;

import com.pelvoria.livingwind.client.compat.FwaAnimationAccess;
import com.pelvoria.livingwind.client.compat.FwaWindMotion;

import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "fr.madu59.fwa.anims.LanternAnimation", remap = false)
public abstract class FwaLanternMixin {
    @Shadow(remap = false)
    private float tiltX;

    @Shadow(remap = false)
    private float tiltZ;

    @Shadow(remap = false)
    private float spin;

    @Inject(method = "extractRenderState", at = @At("TAIL"), remap = false, require = 0)
    private void livingwind$applyWind(CallbackInfo ci) {
        BlockPos pos = ((FwaAnimationAccess) this).livingwind$getPosition();
        FwaWindMotion.Smoother smoother = FwaWindMotion.smootherFor(pos, FwaWindMotion.ObjectType.LANTERN);
        // begin is called with the pre-wind angles before swinging and update use this smoother.
        smoother.begin(new FwaWindMotion.Angles(tiltX, tiltZ, spin));
        FwaWindMotion.Angles angles = smoother.update(FwaWindMotion.swinging(
                pos, tiltX, tiltZ, spin, FwaWindMotion.ObjectType.LANTERN, smoother));
        tiltX = angles.x();
        tiltZ = angles.z();
        spin = angles.spin();
    }
}

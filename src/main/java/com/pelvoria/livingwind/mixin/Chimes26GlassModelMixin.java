/*
 * Moves the glass bell's bowl and string bones using the wind sample on the WindBellRenderState,
 * after the model's setupAnim has run. The two parts and two matching float arrays are built once
 * and then reused for every frame on this model instance. Unlike the chime models, a fixed 0.0F is
 * passed instead of a topper bone's rotation, along with the GLASS type.
 */
package com.pelvoria.livingwind.mixin;

import com.pelvoria.livingwind.client.compat.ChimesWindMotion;
import com.pelvoria.livingwind.client.compat.ChimesWindState;

import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Chimes 26 glass bell motion. */
@Pseudo
@Mixin(targets = "com.cicada.chimes.client.model.GlassModel", remap = false)
public abstract class Chimes26GlassModelMixin {
    @Shadow(remap = false) @Final private ModelPart GlassBowlBone;
    @Shadow(remap = false) @Final private ModelPart ChimeStringBone;
    /**
     * Holds the bowl bone, then the string bone. It is null until the first state carrying
     * ChimesWindState arrives.
     */
    @Unique private ModelPart[] livingwind$parts;
    @Unique private float[] livingwind$x;
    /**
     * Same length as livingwind$parts, and persists across frames, so values applySample writes
     * into it remain for the next call.
     */
    @Unique private float[] livingwind$z;

    @Inject(
            method = "setupAnim(Lcom/cicada/chimes/client/renderer/state/WindBellRenderState;)V",
            at = @At("RETURN"),
            require = 0,
            remap = false)
    private void livingwind$animate(@Coerce Object state, CallbackInfo ignored) {
        // States without ChimesWindState keep the pose from setupAnim unchanged.
        if (!(state instanceof ChimesWindState access)) {
            return;
        }
        if (livingwind$parts == null) {
            livingwind$parts = new ModelPart[] {GlassBowlBone, ChimeStringBone};
            livingwind$x = new float[livingwind$parts.length];
            livingwind$z = new float[livingwind$parts.length];
        }
        // 0.0F fills the rotation argument that the chime models take from a topper bone's yRot.
        ChimesWindMotion.applySample(access.livingwind$getWindSample(), livingwind$parts, livingwind$x, livingwind$z, 0.0F, ChimesWindMotion.Type.GLASS);
    }
}

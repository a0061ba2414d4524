/*
 * Sways the iron chime's eight strings, in two sets named A and B, using the wind sample carried
 * on the render state, after the model's setupAnim has run. The parts and two float arrays of the
 * same length are created on the first animated frame and then reused. They go to
 * ChimesWindMotion.applySample with TopperBoneA.yRot and the IRON type.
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

/** Chimes 26 iron string/topper animation. */
@Pseudo
@Mixin(targets = "com.cicada.chimes.client.model.IronModel", remap = false)
public abstract class Chimes26IronModelMixin {
    @Shadow(remap = false) @Final private ModelPart BigStrA;
    @Shadow(remap = false) @Final private ModelPart SmaStrA;
    @Shadow(remap = false) @Final private ModelPart MedStrA;
    @Shadow(remap = false) @Final private ModelPart LarStrA;
    @Shadow(remap = false) @Final private ModelPart BigStrB;
    @Shadow(remap = false) @Final private ModelPart SmaStrB;
    @Shadow(remap = false) @Final private ModelPart MedStrB;
    @Shadow(remap = false) @Final private ModelPart LarStrB;
    @Shadow(remap = false) @Final private ModelPart TopperBoneA;
    /**
     * Filled on first use as big, small, medium, large for set A, then the same order for set B.
     * This order differs from the amethyst model's.
     */
    @Unique private ModelPart[] livingwind$parts;
    @Unique private float[] livingwind$x;
    /**
     * Kept on the model instance, so whatever applySample writes into it survives until the next
     * frame.
     */
    @Unique private float[] livingwind$z;

    @Inject(
            method = "setupAnim(Lcom/cicada/chimes/client/renderer/state/WindChimeRenderState;)V",
            at = @At("RETURN"),
            require = 0,
            remap = false)
    private void livingwind$animate(@Coerce Object state, CallbackInfo ignored) {
        // Without ChimesWindState, the sample is unavailable and the original pose stays.
        if (!(state instanceof ChimesWindState access)) {
            return;
        }
        if (livingwind$parts == null) {
            // Both float arrays take this length, so adding or removing a part here keeps all
            // three arrays aligned.
            livingwind$parts = new ModelPart[] {BigStrA, SmaStrA, MedStrA, LarStrA, BigStrB, SmaStrB, MedStrB, LarStrB};
            livingwind$x = new float[livingwind$parts.length];
            livingwind$z = new float[livingwind$parts.length];
        }
        // TopperBoneA.yRot is read after the original setupAnim, so it reflects the rotation set
        // for this frame.
        ChimesWindMotion.applySample(access.livingwind$getWindSample(), livingwind$parts, livingwind$x, livingwind$z, TopperBoneA.yRot, ChimesWindMotion.Type.IRON);
    }
}

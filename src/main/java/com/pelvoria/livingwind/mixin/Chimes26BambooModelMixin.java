/*
 * Applies wind motion to the sixteen string bones of the bamboo chime model: the upper and lower
 * bones of four bamboo strings and of four carved strings. The injection runs after the model's
 * setupAnim and reads the sample that the extract mixin stored on the render state. It then passes
 * the parts, two per-part float arrays and BambooUpper.yRot to ChimesWindMotion.applySample under
 * the BAMBOO type.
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

/** Chimes 26 bamboo string animation. */
@Pseudo
@Mixin(targets = "com.cicada.chimes.client.model.BambooModel", remap = false)
public abstract class Chimes26BambooModelMixin {
    @Shadow(remap = false) @Final private ModelPart BamStringLarBoneUp;
    @Shadow(remap = false) @Final private ModelPart BamStringBigBoneUp;
    @Shadow(remap = false) @Final private ModelPart BamStringMedBoneUp;
    @Shadow(remap = false) @Final private ModelPart BamStringSmaBoneUp;
    @Shadow(remap = false) @Final private ModelPart BamStringLarBoneLo;
    @Shadow(remap = false) @Final private ModelPart BamStringBigBoneLo;
    @Shadow(remap = false) @Final private ModelPart BamStringMedBoneLo;
    @Shadow(remap = false) @Final private ModelPart BamStringSmaBoneLo;
    @Shadow(remap = false) @Final private ModelPart CarvStringLarBoneUp;
    @Shadow(remap = false) @Final private ModelPart CarvStringBigBoneUp;
    @Shadow(remap = false) @Final private ModelPart CarvStringMedBoneUp;
    @Shadow(remap = false) @Final private ModelPart CarvStringSmaBoneUp;
    @Shadow(remap = false) @Final private ModelPart CarvStringLarBoneLo;
    @Shadow(remap = false) @Final private ModelPart CarvStringBigBoneLo;
    @Shadow(remap = false) @Final private ModelPart CarvStringMedBoneLo;
    @Shadow(remap = false) @Final private ModelPart CarvStringSmaBoneLo;
    @Shadow(remap = false) @Final private ModelPart BambooUpper;
    /**
     * Null until the first frame whose state carries ChimesWindState. Since the shadows are final,
     * the gathered references keep matching the model's fields.
     */
    @Unique private ModelPart[] livingwind$parts;
    /**
     * Kept on this model instance across frames, with the same length as livingwind$parts, so
     * whatever applySample writes into it is still there on the next call.
     */
    @Unique private float[] livingwind$x;
    @Unique private float[] livingwind$z;

    @Inject(
            method = "setupAnim(Lcom/cicada/chimes/client/renderer/state/WindChimeRenderState;)V",
            at = @At("RETURN"),
            require = 0,
            remap = false)
    private void livingwind$animate(@Coerce Object state, CallbackInfo ignored) {
        // Render states without ChimesWindState end here, leaving the original pose untouched and
        // the arrays unallocated.
        if (!(state instanceof ChimesWindState access)) {
            return;
        }
        if (livingwind$parts == null) {
            // Grouped as bamboo upper, bamboo lower, carved upper, carved lower, each running
            // large, big, medium, small. A part added here is covered automatically, because both
            // float arrays take this length.
            livingwind$parts = new ModelPart[] {
                BamStringLarBoneUp, BamStringBigBoneUp, BamStringMedBoneUp, BamStringSmaBoneUp,
                BamStringLarBoneLo, BamStringBigBoneLo, BamStringMedBoneLo, BamStringSmaBoneLo,
                CarvStringLarBoneUp, CarvStringBigBoneUp, CarvStringMedBoneUp, CarvStringSmaBoneUp,
                CarvStringLarBoneLo, CarvStringBigBoneLo, CarvStringMedBoneLo, CarvStringSmaBoneLo
            };
            livingwind$x = new float[livingwind$parts.length];
            livingwind$z = new float[livingwind$parts.length];
        }
        // BambooUpper.yRot is read after the original setupAnim returns, so applySample sees that
        // bone's rotation for the current frame.
        ChimesWindMotion.applySample(access.livingwind$getWindSample(), livingwind$parts, livingwind$x, livingwind$z, BambooUpper.yRot, ChimesWindMotion.Type.BAMBOO);
    }
}

/*
 * Moves the copper chime's eight string bones with the wind sample carried on the render state,
 * after the model's own setupAnim has posed them. On the first call, the upper and lower bones of
 * strings one to four are gathered into one array, and two float arrays of matching length are
 * allocated. All three arrays persist on the model instance and are handed to
 * ChimesWindMotion.applySample each frame, with CopperChimeBoneUp.yRot and the COPPER type.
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

/** Chimes 26 copper string/topper animation. */
@Pseudo
@Mixin(targets = "com.cicada.chimes.client.model.CopperModel", remap = false)
public abstract class Chimes26CopperModelMixin {
    @Shadow(remap = false) @Final private ModelPart String1BoneUp;
    @Shadow(remap = false) @Final private ModelPart String2BoneUp;
    @Shadow(remap = false) @Final private ModelPart String3BoneUp;
    @Shadow(remap = false) @Final private ModelPart String4BoneUp;
    @Shadow(remap = false) @Final private ModelPart String1BoneLo;
    @Shadow(remap = false) @Final private ModelPart String2BoneLo;
    @Shadow(remap = false) @Final private ModelPart String3BoneLo;
    @Shadow(remap = false) @Final private ModelPart String4BoneLo;
    @Shadow(remap = false) @Final private ModelPart CopperChimeBoneUp;
    /**
     * Built lazily on the first animated frame. It holds the upper bones for strings 1 to 4, then
     * the lower bones for strings 1 to 4.
     */
    @Unique private ModelPart[] livingwind$parts;
    @Unique private float[] livingwind$x;
    /**
     * Persists between frames, so whatever applySample writes into it carries over to the next
     * call on this model instance.
     */
    @Unique private float[] livingwind$z;

    @Inject(
            method = "setupAnim(Lcom/cicada/chimes/client/renderer/state/WindChimeRenderState;)V",
            at = @At("RETURN"),
            require = 0,
            remap = false)
    private void livingwind$animate(@Coerce Object state, CallbackInfo ignored) {
        // No ChimesWindState means no sample, so the pose from setupAnim stands and nothing is
        // allocated.
        if (!(state instanceof ChimesWindState access)) {
            return;
        }
        if (livingwind$parts == null) {
            // Final shadows make these cached references stable. Adding a part here also resizes
            // both float arrays, since they take this length.
            livingwind$parts = new ModelPart[] {String1BoneUp, String2BoneUp, String3BoneUp, String4BoneUp, String1BoneLo, String2BoneLo, String3BoneLo, String4BoneLo};
            livingwind$x = new float[livingwind$parts.length];
            livingwind$z = new float[livingwind$parts.length];
        }
        // At RETURN, CopperChimeBoneUp.yRot already holds the value the original setupAnim set for
        // this frame.
        ChimesWindMotion.applySample(access.livingwind$getWindSample(), livingwind$parts, livingwind$x, livingwind$z, CopperChimeBoneUp.yRot, ChimesWindMotion.Type.COPPER);
    }
}

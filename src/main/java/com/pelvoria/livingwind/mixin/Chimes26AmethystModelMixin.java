/*
 * Sways the eight amethyst string parts using the wind sample carried on the render state, after
 * the model's own setupAnim has posed them. On the first animated call, the shadowed parts are
 * gathered into one array, and two float arrays of the same length are allocated. Those arrays
 * live on the model instance and go to ChimesWindMotion.applySample each frame, along with the
 * topper bone's yRot and the AMETHYST type.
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

/** Chimes 26 amethyst animation. */
@Pseudo
@Mixin(targets = "com.cicada.chimes.client.model.AmethystModel", remap = false)
public abstract class Chimes26AmethystModelMixin {
    @Shadow(remap = false) @Final private ModelPart SmallStringA;
    @Shadow(remap = false) @Final private ModelPart MedStringA;
    @Shadow(remap = false) @Final private ModelPart BigStringA;
    @Shadow(remap = false) @Final private ModelPart LarStringA;
    @Shadow(remap = false) @Final private ModelPart SmallStringB;
    @Shadow(remap = false) @Final private ModelPart MedStringB;
    @Shadow(remap = false) @Final private ModelPart BigStringB;
    @Shadow(remap = false) @Final private ModelPart LarStringB;
    @Shadow(remap = false) @Final private ModelPart UpperTopperBone;
    /**
     * Null until the first frame whose state carries a sample. It is filled with the A strings,
     * small to large, then the B strings in the same order.
     */
    @Unique private ModelPart[] livingwind$parts;
    @Unique private float[] livingwind$x;
    /**
     * Persists between frames on this model instance, so whatever applySample writes into it is
     * still there on the next call.
     */
    @Unique private float[] livingwind$z;

    @Inject(
            method = "setupAnim(Lcom/cicada/chimes/client/renderer/state/WindChimeRenderState;)V",
            at = @At("RETURN"),
            require = 0,
            remap = false)
    private void livingwind$animate(@Coerce Object state, CallbackInfo ignored) {
        // Without ChimesWindState there is no sample, so the pose from setupAnim is left unchanged
        // and the arrays stay unallocated.
        if (!(state instanceof ChimesWindState access)) {
            return;
        }
        if (livingwind$parts == null) {
            // Because the shadowed fields are final, the cached references keep matching the
            // model's parts. Adding a part here also grows both float arrays, since they take this
            // length.
            livingwind$parts = new ModelPart[] {SmallStringA, MedStringA, BigStringA, LarStringA, SmallStringB, MedStringB, BigStringB, LarStringB};
            livingwind$x = new float[livingwind$parts.length];
            livingwind$z = new float[livingwind$parts.length];
        }
        // Injected at RETURN, so UpperTopperBone.yRot is the value the original setupAnim just set
        // for this frame.
        ChimesWindMotion.applySample(access.livingwind$getWindSample(), livingwind$parts, livingwind$x, livingwind$z, UpperTopperBone.yRot, ChimesWindMotion.Type.AMETHYST);
    }
}

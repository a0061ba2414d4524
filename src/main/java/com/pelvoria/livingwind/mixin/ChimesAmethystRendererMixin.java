/*
 * Applies ChimesWindMotion to the eight string parts of the Chimes amethyst renderer for the
 * length of one render call. The head hook clears both flags. The hook before the first ModelPart
 * draw call runs apply, and the tail hook runs restore only if apply returned true. The same two
 * float arrays go to both apply and restore, so they carry per-part data from one to the other.
 */
package com.pelvoria.livingwind.mixin;

import com.pelvoria.livingwind.client.compat.ChimesWindMotion;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Animates Chimes' amethyst chime strings. */
@Pseudo
@Mixin(targets = "com.cicada.chimes.client.renderer.AmethystBERenderer", remap = false)
public abstract class ChimesAmethystRendererMixin {
    @Shadow(remap = false) @Final private ModelPart SmallStringA;
    @Shadow(remap = false) @Final private ModelPart MedStringA;
    @Shadow(remap = false) @Final private ModelPart BigStringA;
    @Shadow(remap = false) @Final private ModelPart LarStringA;
    @Shadow(remap = false) @Final private ModelPart SmallStringB;
    @Shadow(remap = false) @Final private ModelPart MedStringB;
    @Shadow(remap = false) @Final private ModelPart BigStringB;
    @Shadow(remap = false) @Final private ModelPart LarStringB;
    /**
     * Only its yRot is used, and it is read at the first draw call.
     */
    @Shadow(remap = false) @Final private ModelPart UpperTopperBone;

    /**
     * Built once, on first use; slot i here lines up with slot i of both float arrays.
     */
    @Unique private ModelPart[] livingwind$parts;
    @Unique private float[] livingwind$x;
    @Unique private float[] livingwind$z;
    @Unique private boolean livingwind$applied;
    @Unique private boolean livingwind$handled;

    /**
     * Clears both flags on every call because these fields outlive a single render call, and stale
     * values would skip apply or trigger restore.
     */
    @Inject(method = "render", at = @At("HEAD"), remap = false, require = 0)
    private void livingwind$begin(@Coerce Object be, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay, CallbackInfo ci) {
        this.livingwind$applied = false;
        this.livingwind$handled = false;
    }

    @Inject(
            method = "render",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/model/geom/ModelPart;m_104301_(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;II)V", remap = false),
            remap = false,
            require = 0
    )
    private void livingwind$beforeDraw(@Coerce Object be, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay, CallbackInfo ci) {
        // With three ModelPart draw calls in one render call, only the first reaches apply; the
        // other two return here.
        if (this.livingwind$handled) {
            return;
        }
        this.livingwind$handled = true;
        if (this.livingwind$parts == null) {
            this.livingwind$parts = new ModelPart[]{
                    this.SmallStringA, this.MedStringA, this.BigStringA, this.LarStringA,
                    this.SmallStringB, this.MedStringB, this.BigStringB, this.LarStringB
            };
            this.livingwind$x = new float[this.livingwind$parts.length];
            this.livingwind$z = new float[this.livingwind$parts.length];
        }
        // The cast needs the coerced argument to be a BlockEntity. If no draw call matches, this
        // hook never runs and the tail skips restore.
        this.livingwind$applied = ChimesWindMotion.apply((BlockEntity) be, this.livingwind$parts, this.livingwind$x, this.livingwind$z, this.UpperTopperBone.yRot, ChimesWindMotion.Type.AMETHYST);
    }

    @Inject(method = "render", at = @At("TAIL"), remap = false, require = 0)
    private void livingwind$afterDraw(@Coerce Object be, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay, CallbackInfo ci) {
        if (this.livingwind$applied) {
            ChimesWindMotion.restore(this.livingwind$parts, this.livingwind$x, this.livingwind$z);
        }
        // Cleared so a later call cannot restore without running its own apply.
        this.livingwind$applied = false;
    }
}

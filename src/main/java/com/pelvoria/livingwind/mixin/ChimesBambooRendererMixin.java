/*
 * Applies ChimesWindMotion to the sixteen string parts of the Chimes bamboo renderer, eight Bam
 * and eight Carv, for the length of one render call. At the head both flags are cleared. At the
 * first ModelPart draw call, apply receives the parts, two float arrays and BambooUpper's yRot. At
 * the tail, restore gets the same parts and arrays, but only if apply returned true. Because apply
 * and restore share the arrays, they carry per-part data from one to the other, and @Pseudo with
 * require = 0 lets each hook be skipped if the target class or call is absent.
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

/** Animates Chimes' bamboo chime strings. */
@Pseudo
@Mixin(targets = "com.cicada.chimes.client.renderer.BambooBERenderer", remap = false)
public abstract class ChimesBambooRendererMixin {
    /**
     * Shadowed from the target by exact field name; remap = false means Mixin uses the names as
     * written rather than mapping them.
     */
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
    /**
     * Supplies only its yRot, taken at the first draw call, so whatever yaw render set on it
     * before that point is what apply sees.
     */
    @Shadow(remap = false) @Final private ModelPart BambooUpper;

    /**
     * Filled on first use and kept for the renderer's lifetime; each float array gets one slot per
     * part, 16 here.
     */
    @Unique private ModelPart[] livingwind$parts;
    @Unique private float[] livingwind$x;
    @Unique private float[] livingwind$z;
    @Unique private boolean livingwind$applied;
    @Unique private boolean livingwind$handled;

    @Inject(method = "render", at = @At("HEAD"), remap = false, require = 0)
    private void livingwind$begin(@Coerce Object be, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay, CallbackInfo ci) {
        this.livingwind$applied = false;
        // Both flags are reset per call because the renderer object, and so these fields, serve
        // every call.
        this.livingwind$handled = false;
    }

    @Inject(
            method = "render",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/model/geom/ModelPart;m_104301_(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;II)V", remap = false),
            remap = false,
            require = 0
    )
    private void livingwind$beforeDraw(@Coerce Object be, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay, CallbackInfo ci) {
        // Only the first ModelPart draw call in a render call runs apply; with four such calls,
        // three return here.
        if (this.livingwind$handled) {
            return;
        }
        this.livingwind$handled = true;
        if (this.livingwind$parts == null) {
            this.livingwind$parts = new ModelPart[]{
                    this.BamStringLarBoneUp, this.BamStringBigBoneUp, this.BamStringMedBoneUp, this.BamStringSmaBoneUp,
                    this.BamStringLarBoneLo, this.BamStringBigBoneLo, this.BamStringMedBoneLo, this.BamStringSmaBoneLo,
                    this.CarvStringLarBoneUp, this.CarvStringBigBoneUp, this.CarvStringMedBoneUp, this.CarvStringSmaBoneUp,
                    this.CarvStringLarBoneLo, this.CarvStringBigBoneLo, this.CarvStringMedBoneLo, this.CarvStringSmaBoneLo
            };
            this.livingwind$x = new float[this.livingwind$parts.length];
            this.livingwind$z = new float[this.livingwind$parts.length];
        }
        // The coerced argument is cast to BlockEntity, which it must be. If no draw call matches,
        // applied stays false and restore is skipped.
        this.livingwind$applied = ChimesWindMotion.apply((BlockEntity) be, this.livingwind$parts, this.livingwind$x, this.livingwind$z, this.BambooUpper.yRot, ChimesWindMotion.Type.BAMBOO);
    }

    @Inject(method = "render", at = @At("TAIL"), remap = false, require = 0)
    private void livingwind$afterDraw(@Coerce Object be, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay, CallbackInfo ci) {
        if (this.livingwind$applied) {
            ChimesWindMotion.restore(this.livingwind$parts, this.livingwind$x, this.livingwind$z);
        }
        this.livingwind$applied = false;
    }
}

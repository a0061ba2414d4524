/*
 * Applies ChimesWindMotion to the eight string parts of the Chimes iron renderer for one render
 * call at a time. A head hook clears both flags, and a hook before the first ModelPart draw call
 * runs apply with TopperBoneA's yRot. A tail hook runs restore only when apply returned true. The
 * part array and two float arrays are cached on the renderer, and the same arrays are passed to
 * both apply and restore.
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

/** Animates Chimes' iron chime strings. */
@Pseudo
@Mixin(targets = "com.cicada.chimes.client.renderer.IronBERenderer", remap = false)
public abstract class ChimesIronRendererMixin {
    /**
     * Shadowed by exact name with remap = false; the Big, Sma, Med, Lar order used below sets each
     * part's slot in the cached arrays.
     */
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
     * Built lazily; both float arrays are sized to its eight entries.
     */
    @Unique private ModelPart[] livingwind$parts;
    @Unique private float[] livingwind$x;
    @Unique private float[] livingwind$z;
    @Unique private boolean livingwind$applied;
    /**
     * Lets only the first ModelPart draw call of each render call run apply.
     */
    @Unique private boolean livingwind$handled;

    @Inject(method = "render", at = @At("HEAD"), remap = false, require = 0)
    private void livingwind$begin(@Coerce Object be, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay, CallbackInfo ci) {
        // Reset per call because the fields persist on the renderer across calls.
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
        if (this.livingwind$handled) {
            return;
        }
        this.livingwind$handled = true;
        if (this.livingwind$parts == null) {
            this.livingwind$parts = new ModelPart[]{
                    this.BigStrA, this.SmaStrA, this.MedStrA, this.LarStrA,
                    this.BigStrB, this.SmaStrB, this.MedStrB, this.LarStrB
            };
            this.livingwind$x = new float[this.livingwind$parts.length];
            this.livingwind$z = new float[this.livingwind$parts.length];
        }
        // The cast needs be to be a BlockEntity. When no draw call matches, this line is never
        // reached and applied stays false.
        this.livingwind$applied = ChimesWindMotion.apply((BlockEntity) be, this.livingwind$parts, this.livingwind$x, this.livingwind$z, this.TopperBoneA.yRot, ChimesWindMotion.Type.IRON);
    }

    @Inject(method = "render", at = @At("TAIL"), remap = false, require = 0)
    private void livingwind$afterDraw(@Coerce Object be, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay, CallbackInfo ci) {
        if (this.livingwind$applied) {
            ChimesWindMotion.restore(this.livingwind$parts, this.livingwind$x, this.livingwind$z);
        }
        // Cleared so a later call never restores without running its own apply.
        this.livingwind$applied = false;
    }
}

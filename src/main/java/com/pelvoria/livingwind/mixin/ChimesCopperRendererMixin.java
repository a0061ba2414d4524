/*
 * Applies ChimesWindMotion to the eight string parts of the Chimes copper renderer, String1 to
 * String4 in Up and Lo forms, for one render call at a time. The head hook resets the flags. The
 * hook before the first ModelPart draw call runs apply with CopperChimeBoneUp's yRot, and the tail
 * hook runs restore only when apply returned true. The parts and the two float arrays are cached
 * on the renderer and shared by apply and restore.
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

/** Animates Chimes' copper chime strings. */
@Pseudo
@Mixin(targets = "com.cicada.chimes.client.renderer.CopperBERenderer", remap = false)
public abstract class ChimesCopperRendererMixin {
    /**
     * Found in the target by these exact names, since remap = false.
     */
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
     * The order here sets the slot each part takes in both float arrays.
     */
    @Unique private ModelPart[] livingwind$parts;
    @Unique private float[] livingwind$x;
    @Unique private float[] livingwind$z;
    /**
     * Set from apply's result and read once, at the tail.
     */
    @Unique private boolean livingwind$applied;
    @Unique private boolean livingwind$handled;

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
        // Every later ModelPart draw call in the same render call returns here, so apply runs at
        // most once per call.
        if (this.livingwind$handled) {
            return;
        }
        this.livingwind$handled = true;
        // Built on the first render call only; the shadowed fields are final, so the cached
        // references stay valid.
        if (this.livingwind$parts == null) {
            this.livingwind$parts = new ModelPart[]{
                    this.String1BoneUp, this.String2BoneUp, this.String3BoneUp, this.String4BoneUp,
                    this.String1BoneLo, this.String2BoneLo, this.String3BoneLo, this.String4BoneLo
            };
            this.livingwind$x = new float[this.livingwind$parts.length];
            this.livingwind$z = new float[this.livingwind$parts.length];
        }
        // If be is not a BlockEntity, this cast throws. If render never reaches a matching draw
        // call, this line never runs and restore is skipped.
        this.livingwind$applied = ChimesWindMotion.apply((BlockEntity) be, this.livingwind$parts, this.livingwind$x, this.livingwind$z, this.CopperChimeBoneUp.yRot, ChimesWindMotion.Type.COPPER);
    }

    @Inject(method = "render", at = @At("TAIL"), remap = false, require = 0)
    private void livingwind$afterDraw(@Coerce Object be, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay, CallbackInfo ci) {
        if (this.livingwind$applied) {
            ChimesWindMotion.restore(this.livingwind$parts, this.livingwind$x, this.livingwind$z);
        }
        // Cleared so the next render call starts with no pending restore.
        this.livingwind$applied = false;
    }
}

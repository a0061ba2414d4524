/*
 * Applies ChimesWindMotion to the Chimes glass renderer's bowl and string parts for one render
 * call at a time. The head hook resets both flags, and the hook before the first ModelPart draw
 * call runs apply. The tail hook runs restore only when apply returned true, passing the same
 * two-slot float arrays that apply received.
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

/** Animates Chimes' glass bowl chime. */
@Pseudo
@Mixin(targets = "com.cicada.chimes.client.renderer.GlassBERenderer", remap = false)
public abstract class ChimesGlassRendererMixin {
    /**
     * Shadowed by exact field name with remap = false; together with the string bone, these are
     * the only parts passed to apply.
     */
    @Shadow(remap = false) @Final private ModelPart GlassBowlBone;
    @Shadow(remap = false) @Final private ModelPart ChimeStringBone;

    @Unique private ModelPart[] livingwind$parts;
    @Unique private float[] livingwind$x;
    @Unique private float[] livingwind$z;
    /**
     * True only between a successful apply and the tail of the same call.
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
        // Later ModelPart draw calls in the same render call return here, so apply runs at most
        // once per call.
        if (this.livingwind$handled) {
            return;
        }
        this.livingwind$handled = true;
        if (this.livingwind$parts == null) {
            // Slot 0 is the bowl and slot 1 the string, and the same holds in both float arrays.
            this.livingwind$parts = new ModelPart[]{this.GlassBowlBone, this.ChimeStringBone};
            this.livingwind$x = new float[this.livingwind$parts.length];
            this.livingwind$z = new float[this.livingwind$parts.length];
        }
        // Unlike the other Chimes renderers here, no bone's yRot is read; 0.0F is passed in that
        // argument. The cast needs be to be a BlockEntity.
        this.livingwind$applied = ChimesWindMotion.apply((BlockEntity) be, this.livingwind$parts, this.livingwind$x, this.livingwind$z, 0.0F, ChimesWindMotion.Type.GLASS);
    }

    @Inject(method = "render", at = @At("TAIL"), remap = false, require = 0)
    private void livingwind$afterDraw(@Coerce Object be, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay, CallbackInfo ci) {
        if (this.livingwind$applied) {
            ChimesWindMotion.restore(this.livingwind$parts, this.livingwind$x, this.livingwind$z);
        }
        this.livingwind$applied = false;
    }
}

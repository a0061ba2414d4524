/*
 * Draws a wind vane block entity in two phases: extractRenderState copies the validity, indicator
 * index and yaw into a State, and submit queues geometry from that State alone. The yaw comes from
 * WindVaneMotion.angle, so extracting a frame also advances the vane's simulation. Redstone wind
 * vanes also get a flat indicator whose texture is chosen by the block's DIRECTION property and
 * which stays unrotated. The vane itself is a two-sided bird quad turned about the block centre.
 */
package com.pelvoria.livingwind.client.vane;

import com.pelvoria.livingwind.LivingWind;
import com.pelvoria.livingwind.block.RedstoneWindVaneBlock;
import com.pelvoria.livingwind.block.entity.WindVaneBlockEntity;
import com.pelvoria.livingwind.registry.ModBlocks;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public final class WindVaneRenderer
        implements BlockEntityRenderer<WindVaneBlockEntity, WindVaneRenderer.State> {
    private static final Identifier BIRD_TEXTURE =
            LivingWind.id("textures/block/bird_wind_vane_arrow.png");
    /**
     * Indexed directly by RedstoneWindVaneBlock.DIRECTION, so that property's values must stay
     * within 0..7 and follow this order.
     */
    private static final Identifier[] REDSTONE_INDICATORS = {
            LivingWind.id("textures/block/redstone_vane_indicator_s.png"),
            LivingWind.id("textures/block/redstone_vane_indicator_sw.png"),
            LivingWind.id("textures/block/redstone_vane_indicator_w.png"),
            LivingWind.id("textures/block/redstone_vane_indicator_nw.png"),
            LivingWind.id("textures/block/redstone_vane_indicator_n.png"),
            LivingWind.id("textures/block/redstone_vane_indicator_ne.png"),
            LivingWind.id("textures/block/redstone_vane_indicator_e.png"),
            LivingWind.id("textures/block/redstone_vane_indicator_se.png")
    };
    /**
     * Half the gap between the bird's two faces, which sit 0.001 apart in x.
     */
    private static final float EPS = 5.0e-4F;

    /**
     * Per-frame values extracted from the block entity for the queued renderer.
     */
    public static final class State extends BlockEntityRenderState {
        float degrees;
        /**
         * -1 means no indicator; any other value indexes REDSTONE_INDICATORS.
         */
        int indicator = -1;
        /**
         * False when the vane had no level, in which case submit draws nothing.
         */
        boolean valid;
    }

    public WindVaneRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(
            WindVaneBlockEntity vane, State state, float partialTick,
            Vec3 cameraPosition,
            ModelFeatureRenderer.CrumblingOverlay breakProgress) {
        // The super call fills the base render-state fields before the vane-specific ones are set.
        BlockEntityRenderer.super.extractRenderState(vane, state, partialTick, cameraPosition, breakProgress);
        state.valid = vane.getLevel() != null;
        if (!state.valid) return;

        state.indicator = vane.getBlockState().getBlock() == ModBlocks.REDSTONE_WIND_VANE.get()
                ? vane.getBlockState().getValue(RedstoneWindVaneBlock.DIRECTION) : -1;
        // Game time plus partial tick gives a continuous frame tick, which WindVaneMotion uses for
        // both its step and its sway.
        state.degrees = WindVaneMotion.angle(vane, (double) vane.getLevel().getGameTime() + partialTick);
    }

    @Override
    public void submit(
            State state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector,
            CameraRenderState cameraRenderState) {
        if (!state.valid) return;

        // The indicator is drawn before the vane rotation so it stays fixed to the block.
        if (state.indicator >= 0) {
            renderRedstoneIndicator(state.indicator, poseStack,
                    submitNodeCollector, OverlayTexture.NO_OVERLAY);
        }

        poseStack.pushPose();
        // Moves the origin to the block centre so the bird turns about the vertical axis there;
        // the angle is applied negated.
        poseStack.translate(0.5, 0.0, 0.5);
        poseStack.mulPose(new Matrix4f().rotation(Axis.YP.rotationDegrees(-state.degrees)));
        // Copied into a local for the deferred geometry callback.
        int light = state.lightCoords;
        submitNodeCollector.submitCustomGeometry(
                poseStack, RenderTypes.entityCutout(BIRD_TEXTURE),
                (matrices, vertexConsumer) -> renderBird(
                        matrices, vertexConsumer, light, OverlayTexture.NO_OVERLAY));
        // Restores the pose so later submissions are not rotated.
        poseStack.popPose();
    }

    private static void renderRedstoneIndicator(
            int idx, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, int overlay) {
        submitNodeCollector.submitCustomGeometry(
                poseStack, RenderTypes.entityCutout(REDSTONE_INDICATORS[idx]),
                (matrices, vertexConsumer) -> {
                    PoseStack.Pose pose = matrices;
                    // Height of the indicator plane, 0.12625 of a block above the block's base.
                    float yHigh = 0.12625F;
                    // Full-bright, upward-facing quad covering the block top.
                    vertex(vertexConsumer, pose, 0.0F, yHigh, 1.0F, 0.0F, 1.0F,
                            15728880, overlay, 0.0F, 1.0F, 0.0F);
                    vertex(vertexConsumer, pose, 1.0F, yHigh, 1.0F, 1.0F, 1.0F,
                            15728880, overlay, 0.0F, 1.0F, 0.0F);
                    vertex(vertexConsumer, pose, 1.0F, yHigh, 0.0F, 1.0F, 0.0F,
                            15728880, overlay, 0.0F, 1.0F, 0.0F);
                    vertex(vertexConsumer, pose, 0.0F, yHigh, 0.0F, 0.0F, 0.0F,
                            15728880, overlay, 0.0F, 1.0F, 0.0F);
                });
    }

    private static void renderBird(
            PoseStack.Pose pose, VertexConsumer vertexConsumer, int light, int overlay) {
        // Two-sided flat quad in the YZ plane; the small x offset keeps the
        // two faces from z-fighting.
        float low = -0.6875F;
        // The quad spans 1.375 blocks in z centred on the pivot and runs from y 0.8125 to 1.75;
        // here top names the lower y and bottom the higher.
        float high = 0.6875F;
        float top = 0.8125F;
        float bottom = 1.75F;
        float u0 = 0.0F;
        // Texture region is u 0..11/16 by v 1/16..1; v0 lands at y 1.75, so the image's top row is
        // drawn at the highest point.
        float u1 = 11.0F / 16.0F;
        float v0 = 1.0F / 16.0F;
        float v1 = 16.0F / 16.0F;

        // The front face has normal +x; the reverse face lists the same corners in opposite order
        // with normal -x, so each side faces outwards.
        vertex(vertexConsumer, pose, EPS, top, low, u0, v1, light, overlay, 1.0F, 0.0F, 0.0F);
        vertex(vertexConsumer, pose, EPS, bottom, low, u0, v0, light, overlay, 1.0F, 0.0F, 0.0F);
        vertex(vertexConsumer, pose, EPS, bottom, high, u1, v0, light, overlay, 1.0F, 0.0F, 0.0F);
        vertex(vertexConsumer, pose, EPS, top, high, u1, v1, light, overlay, 1.0F, 0.0F, 0.0F);

        // Reverse side.
        vertex(vertexConsumer, pose, -EPS, top, high, u1, v1, light, overlay, -1.0F, 0.0F, 0.0F);
        vertex(vertexConsumer, pose, -EPS, bottom, high, u1, v0, light, overlay, -1.0F, 0.0F, 0.0F);
        vertex(vertexConsumer, pose, -EPS, bottom, low, u0, v0, light, overlay, -1.0F, 0.0F, 0.0F);
        vertex(vertexConsumer, pose, -EPS, top, low, u0, v1, light, overlay, -1.0F, 0.0F, 0.0F);
    }

    private static void vertex(
            VertexConsumer vertexConsumer, PoseStack.Pose pose,
            float x, float y, float z, float u, float v,
            int light, int overlay, float nx, float ny, float nz) {
        // Opaque white vertex colour leaves the texture colours unchanged.
        vertexConsumer.addVertex(pose.pose(), x, y, z)
                .setColor(255, 255, 255, 255)
                .setUv(u, v)
                .setOverlay(overlay)
                .setLight(light)
                .setNormal(pose, nx, ny, nz);
    }
}

/*
 * Draws the windmill block entity. extractRenderState advances WindmillMotion on every render
 * using game time plus partial tick, then copies yaw, rotor angle and redstone glow stage into a
 * State. submit uses that State to queue an optional glow quad and the head geometry. The head is
 * drawn through nested pose transforms: the whole head turns by yaw about the block's vertical
 * centre line, and the hub, wheel and blades then turn by the rotor angle about a horizontal
 * pivot. Mesh quads come from WindmillMesh as flat float arrays that draw unpacks one vertex at a
 * time.
 */
package com.pelvoria.livingwind.client.windmill;

import com.pelvoria.livingwind.LivingWind;
import com.pelvoria.livingwind.block.WindmillBlock;
import com.pelvoria.livingwind.block.entity.WindmillBlockEntity;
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

public final class WindmillRenderer implements BlockEntityRenderer<WindmillBlockEntity, WindmillRenderer.State> {
    private static final Identifier TAIL = LivingWind.id("textures/block/windmill_tail.png");
    private static final Identifier WHEEL = LivingWind.id("textures/block/windmill_wheel.png");
    /**
     * Indexed by the redstone windmill's STAGE value; slot 0 is null because stage 0 draws no
     * glow, and submit only calls for nonzero stages.
     */
    private static final Identifier[] GLOW_STAGES = new Identifier[]{
            null,
            LivingWind.id("textures/block/windmill_redstone_glow_1.png"),
            LivingWind.id("textures/block/windmill_redstone_glow_2.png"),
            LivingWind.id("textures/block/windmill_redstone_glow_3.png"),
            LivingWind.id("textures/block/windmill_redstone_glow_4.png")};
    private static final Identifier WOOD = Identifier.parse("minecraft:textures/block/oak_planks.png");

    public WindmillRenderer(final BlockEntityRendererProvider.Context ignored) {
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(final WindmillBlockEntity windmill, final State state, final float partialTick,
                                   final Vec3 cameraPosition, final ModelFeatureRenderer.CrumblingOverlay breakProgress) {
        // The super call fills in the shared render-state fields, including lightCoords, which
        // submit passes on to the head.
        BlockEntityRenderer.super.extractRenderState(windmill, state, partialTick, cameraPosition, breakProgress);
        // Without a level there is no game time to animate against, so the state is marked invalid
        // and submit draws nothing.
        state.valid = windmill.getLevel() != null;
        if (!state.valid) {
            return;
        }
        // Only the redstone windmill block has a STAGE property to read; every other windmill gets
        // stage 0.
        state.stage = windmill.getBlockState().getBlock() == ModBlocks.REDSTONE_WINDMILL.get()
                ? windmill.getBlockState().getValue(WindmillBlock.STAGE)
                : 0;
        // Motion is advanced here rather than on block ticks, so it updates once per extracted
        // frame; WindmillMotion measures elapsed time from the render-time value itself.
        WindmillMotion.update(windmill, (double) windmill.getLevel().getGameTime() + partialTick);
        state.yaw = windmill.getYaw();
        state.rotor = windmill.getRotorAngle();
    }

    @Override
    public void submit(final State state, final PoseStack stack, final SubmitNodeCollector collector,
                       final CameraRenderState camera) {
        if (!state.valid) {
            return;
        }
        if (state.stage != 0) {
            renderRedstoneGlow(state.stage, stack, collector, OverlayTexture.NO_OVERLAY);
        }
        renderHead(stack, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, state.yaw, state.rotor);
    }

    /**
     * Expects a pose already placed at the block's origin. The outer push and pop hold the yaw
     * turn; the inner pair adds the rotor spin on top of it, so the rotor follows the head's yaw
     * and nothing leaks back to the caller's stack.
     */
    public static void renderHead(final PoseStack stack, final SubmitNodeCollector collector, final int light,
                                  final int overlay, final float yaw, final float rotor) {
        stack.pushPose();
        // Translate, rotate, translate back: this turns the head about the vertical line through
        // the block centre (0.5, 0.5) instead of about the block corner.
        stack.translate(0.5F, 0, 0.5F);
        stack.mulPose(new Matrix4f().rotation(Axis.YP.rotationDegrees(yaw)));
        stack.translate(-0.5F, 0, -0.5F);
        collector.submitCustomGeometry(stack, RenderTypes.entityCutout(TAIL),
                (pose, buffer) -> draw(pose, buffer, WindmillMesh.HEAD, light, overlay));
        stack.pushPose();
        // The rotor pivot sits at (0.25, 1.21875, 0.5) block units, and the rotor spins about the
        // X axis through that point.
        stack.translate(8.0F / 32.0F, 39.0F / 32.0F, 16.0F / 32.0F);
        stack.mulPose(new Matrix4f().rotation(Axis.XP.rotationDegrees(rotor)));
        stack.translate(-(8.0F / 32.0F), -(39.0F / 32.0F), -(16.0F / 32.0F));
        // Hub, wheel and blades are queued under the same rotor pose but with separate textures,
        // which is why each one is submitted on its own.
        collector.submitCustomGeometry(stack, RenderTypes.entityCutout(TAIL),
                (pose, buffer) -> draw(pose, buffer, WindmillMesh.ROTOR_HUB, light, overlay));
        collector.submitCustomGeometry(stack, RenderTypes.entityCutout(WHEEL),
                (pose, buffer) -> draw(pose, buffer, WindmillMesh.ROTOR_WHEEL, light, overlay));
        collector.submitCustomGeometry(stack, RenderTypes.entityCutout(WOOD),
                (pose, buffer) -> draw(pose, buffer, WindmillMesh.ROTOR_BLADES, light, overlay));
        stack.popPose();
        stack.popPose();
    }

    /**
     * Always true; the rotor pivot alone sits at about 1.22 blocks high, above the block's own
     * space.
     */
    public boolean shouldRenderOffScreen() {
        return true;
    }

    private static void renderRedstoneGlow(final int stage, final PoseStack stack,
                                           final SubmitNodeCollector collector, final int overlay) {
        if (stage == 0) {
            return;
        }
        // Full-bright quad lying just above the block's base
        collector.submitCustomGeometry(stack, RenderTypes.entityCutout(GLOW_STAGES[stage]), (pose, consumer) -> {
            // The quad is flat at y 0.12625, covers the whole 0..1 square with the full texture,
            // and faces straight up.
            final float y = 0.12625F;
            put(consumer, pose, 0, y, 1, 0, 1, 15728880, overlay, 0, 1, 0);
            put(consumer, pose, 1, y, 1, 1, 1, 15728880, overlay, 0, 1, 0);
            put(consumer, pose, 1, y, 0, 1, 0, 15728880, overlay, 0, 1, 0);
            put(consumer, pose, 0, y, 0, 0, 0, 15728880, overlay, 0, 1, 0);
        });
    }

    /**
     * Each quad row holds 32 floats, 8 per vertex: x, y and z in sixteenths of a block, which are
     * divided by 16 here, then u, v and the normal x, y and z.
     */
    private static void draw(final PoseStack.Pose pose, final VertexConsumer consumer, final float[][] quads,
                             final int light, final int overlay) {
        for (final float[] quad : quads) {
            for (int i = 0; i < 32; i += 8) {
                put(consumer, pose, quad[i] / 16, quad[i + 1] / 16, quad[i + 2] / 16, quad[i + 3],
                        quad[i + 4], light, overlay, quad[i + 5], quad[i + 6], quad[i + 7]);
            }
        }
    }

    private static void put(final VertexConsumer consumer, final PoseStack.Pose pose, final float x, final float y,
                            final float z, final float u, final float v, final int light, final int overlay,
                            final float nx, final float ny, final float nz) {
        // Vertices are always white and fully opaque, so the texture alone sets their colour.
        consumer.addVertex(pose.pose(), x, y, z).setColor(255, 255, 255, 255).setUv(u, v)
                .setOverlay(overlay).setLight(light).setNormal(pose, nx, ny, nz);
    }

    public static final class State extends BlockEntityRenderState {
        /**
         * Degrees of head turn about the vertical axis, as stored by WindmillMotion.
         */
        float yaw;
        /**
         * Degrees of rotor spin about the X axis.
         */
        float rotor;
        int stage;
        /**
         * Set false only when the windmill has no level, and submit then skips all drawing.
         */
        boolean valid;
    }
}

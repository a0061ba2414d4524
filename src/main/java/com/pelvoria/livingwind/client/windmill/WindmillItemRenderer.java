/*
 * Draws windmill items by rendering the block's default state as a static base, then the head on
 * top, inside one pushed pose so the transforms do not leak to the caller. The stack picks the
 * redstone or plain variant, and the display context picks a scale and a vertical centre.
 */
package com.pelvoria.livingwind.client.windmill;

import com.pelvoria.livingwind.block.WindmillBlock;
import com.pelvoria.livingwind.registry.ModBlocks;
import com.pelvoria.livingwind.registry.ModItems;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Item companion for the animated windmill head over its static base. */
public final class WindmillItemRenderer extends BlockEntityWithoutLevelRenderer {
    public WindmillItemRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(),
            Minecraft.getInstance().getEntityModels());
    }

    @Override
    public void renderByItem(ItemStack item, ItemDisplayContext context, PoseStack poseStack, MultiBufferSource buffers, int light, int overlay) {
        // Any stack that is not the redstone windmill item falls back to the plain windmill block.
        boolean redstone = item.is((Item) ModItems.REDSTONE_WINDMILL.get());
        poseStack.pushPose();

        float scale;
        float centreY;
        // Each listed context has its own size and height; any context not listed takes the
        // default pair.
        switch (context) {
            case GUI -> { scale = 0.48F; centreY = 0.56F; }
            case FIRST_PERSON_RIGHT_HAND, FIRST_PERSON_LEFT_HAND -> { scale = 0.56F; centreY = 0.65F; }
            case THIRD_PERSON_RIGHT_HAND, THIRD_PERSON_LEFT_HAND -> { scale = 0.53F; centreY = 0.56F; }
            case GROUND -> { scale = 0.40F; centreY = 0.48F; }
            case FIXED -> { scale = 0.55F; centreY = 0.53F; }
            default -> { scale = 0.53F; centreY = 0.54F; }
        }

        // A model point p ends up at (0.5, centreY, 0.5) + scale * (p - (0.5, 1.10, 0.5)), so
        // model height 1.10 sits at centreY; with the GUI values the model's y=0 lands at 0.56 -
        // 0.48*1.10 = 0.032.
        poseStack.translate(0.5F, centreY, 0.5F);
        poseStack.scale(scale, scale, scale);
        poseStack.translate(-0.5F, -1.10F, -0.5F);

        Minecraft.getInstance().getBlockRenderer().renderSingleBlock(
            redstone ? ((WindmillBlock) ModBlocks.REDSTONE_WINDMILL.get()).defaultBlockState()
                : ((WindmillBlock) ModBlocks.WINDMILL.get()).defaultBlockState(),
            poseStack, buffers, light, overlay);
        // The head is drawn in the same transformed pose as the base, so both share the scale and
        // centre chosen above.
        WindmillRenderer.renderHead(poseStack, buffers, light, overlay, 25.0F, 0.0F);
        // Matches the push before the switch, restoring the caller's pose.
        poseStack.popPose();
    }
}

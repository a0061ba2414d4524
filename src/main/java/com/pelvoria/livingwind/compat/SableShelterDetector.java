/*
 * Lowers a player's wind exposure when a Sable sub-level roofs them. The base exposure comes back
 * unchanged unless a sub-level meets the box around the eye and a ray straight up hits sub-level
 * blocks. Four horizontal rays then count walls, and the result is weighted by effectiveness and
 * capped at the base.
 */
package com.pelvoria.livingwind.compat;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.mixinterface.clip_overwrite.ClipContextExtension;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

/**
 * Conservative roof/wall check for Sable moving vessels near the player's eye.
 *
 * <p>Ray casts start at the eye position and only hit sub-level blocks, ignoring the main level.
 */
final class SableShelterDetector {
    private static final double ROOF_RISE = 10.0D;
    private static final double SIDE_REACH = 5.0D;

    private SableShelterDetector() {}

    static float playerExposure(ClientLevel level, Vec3 eye, float baseExposure, float effectiveness) {
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        // The cheap checks run first, so an empty container or an empty box skips every ray cast.
        if (container == null || container.getLoadedCount() == 0) {
            return baseExposure;
        }

        // The box reaches SIDE_REACH sideways, 2 blocks below the eye and ROOF_RISE above,
        // covering every ray cast below.
        Iterable<SubLevel> nearby = Sable.HELPER.getAllIntersecting(level,
            new BoundingBox3d(
                eye.x - SIDE_REACH, eye.y - 2.0D, eye.z - SIDE_REACH,
                eye.x + SIDE_REACH, eye.y + ROOF_RISE, eye.z + SIDE_REACH));
        if (!nearby.iterator().hasNext()) {
            return baseExposure;
        }

        boolean roofed = blocksWind(level, eye, eye.add(0.0D, ROOF_RISE, 0.0D));
        if (!roofed) {
            return baseExposure;
        }

        int walls = 0;
        if (blocksWind(level, eye, eye.add(SIDE_REACH, 0.0D, 0.0D))) walls++;
        if (blocksWind(level, eye, eye.add(-SIDE_REACH, 0.0D, 0.0D))) walls++;
        if (blocksWind(level, eye, eye.add(0.0D, 0.0D, SIDE_REACH))) walls++;
        if (blocksWind(level, eye, eye.add(0.0D, 0.0D, -SIDE_REACH))) walls++;
        // Exposure falls from 0.38 with no walls to 0.38*(1-0.86) = 0.0532 with all four; two
        // walls give 0.2166.
        float sublevelExposure = 0.38F * (1.0F - 0.86F * (walls / 4.0F));
        // At effectiveness 0 this gives 1 and at 1 it gives sublevelExposure; two walls at 0.5
        // give 1 - 0.7834*0.5 ≈ 0.608.
        float adjusted = 1.0F - (1.0F - sublevelExposure) * Mth.clamp(effectiveness, 0.0F, 1.0F);
        return Math.min(baseExposure, adjusted);
    }

    private static boolean blocksWind(ClientLevel level, Vec3 from, Vec3 to) {
        ClipContext clip = new ClipContext(from, to, ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE, CollisionContext.empty());
        ((ClipContextExtension) clip).sable$setIgnoreMainLevel(true);
        return level.clip(clip).getType() == HitResult.Type.BLOCK;
    }
}

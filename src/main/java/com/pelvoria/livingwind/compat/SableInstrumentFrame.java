/*
 * Moves a block position stored in sub-level coordinates into world space through a pose. It
 * reports the block holding the transformed point, a true flag, and the horizontal parts of the
 * pose's local X and Z axes.
 */
package com.pelvoria.livingwind.compat;

import dev.ryanhcode.sable.companion.math.Pose3dc;

import net.minecraft.core.BlockPos;

import org.joml.Vector3d;

/** Converts a stored sub-level block position into a world-space instrument frame. */
final class SableInstrumentFrame {
    private SableInstrumentFrame() {}

    static InstrumentSpatialContext.Frame from(Pose3dc pose, BlockPos storedPosition) {
        // The block centre is transformed rather than its corner, so containing picks the block
        // the moved centre falls in.
        Vector3d world = pose.transformPosition(new Vector3d(
            storedPosition.getX() + 0.5,
            storedPosition.getY() + 0.5,
            storedPosition.getZ() + 0.5));
        Vector3d right = pose.transformNormal(new Vector3d(1.0, 0.0, 0.0));
        Vector3d forward = pose.transformNormal(new Vector3d(0.0, 0.0, 1.0));
        return new InstrumentSpatialContext.Frame(
            BlockPos.containing(world.x, world.y, world.z),
            true,
            right.x,
            right.z,
            forward.x,
            forward.z);
    }
}

/*
 * Registers a server-side lookup that maps an instrument's block position to a world-space frame
 * through Sable's server sub-levels. A position in a chunk plot that has a sub-level is moved by
 * that sub-level's logical pose. A non-server level, a missing container, a missing plot or a
 * missing sub-level gives a stationary frame at the same position.
 */
package com.pelvoria.livingwind.compat;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public final class SableServerInstrumentResolver {
    private SableServerInstrumentResolver() {}

    public static void install() {
        InstrumentSpatialContext.setServerResolver(SableServerInstrumentResolver::at);
    }

    /**
     * The partial tick goes unused because the logical pose is not interpolated.
     */
    private static InstrumentSpatialContext.Frame at(Level world, BlockPos pos, float unusedPartial) {
        if (!(world instanceof ServerLevel level)) return InstrumentSpatialContext.Frame.stationary(pos);
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null) return InstrumentSpatialContext.Frame.stationary(pos);
        LevelPlot plot = container.getPlot(new ChunkPos(pos));
        if (plot == null || plot.getSubLevel() == null) return InstrumentSpatialContext.Frame.stationary(pos);
        return SableInstrumentFrame.from(plot.getSubLevel().logicalPose(), pos);
    }
}

/*
 * Registers a client-side lookup that maps an instrument's block position to a world-space frame
 * through Sable's client sub-levels. A position in a chunk plot whose sub-level is a client
 * sub-level is moved by that sub-level's interpolated render pose. A non-client level, a missing
 * container, a missing plot or another sub-level type gives a stationary frame at the same
 * position.
 */
package com.pelvoria.livingwind.compat;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public final class SableClientInstrumentResolver {
    private SableClientInstrumentResolver() {}

    /**
     * Reached reflectively from SableInstrumentSetup.client, and only once Sable is loaded.
     */
    public static void install() {
        InstrumentSpatialContext.setClientResolver(SableClientInstrumentResolver::at);
    }

    private static InstrumentSpatialContext.Frame at(Level world, BlockPos pos, float partialTick) {
        if (!(world instanceof ClientLevel level)) return InstrumentSpatialContext.Frame.stationary(pos);
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null) return InstrumentSpatialContext.Frame.stationary(pos);
        LevelPlot plot = container.getPlot(new ChunkPos(pos));
        if (plot == null || !(plot.getSubLevel() instanceof ClientSubLevel subLevel)) {
            return InstrumentSpatialContext.Frame.stationary(pos);
        }
        return SableInstrumentFrame.from(subLevel.renderPose(partialTick), pos);
    }
}

// Stand-in for Sable's LevelPlot: the block box in its level where a sub-level's blocks are kept, and the chunks it covers.
package dev.ryanhcode.sable.sublevel.plot;

import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class LevelPlot {
    private final SubLevel subLevel;
    private final BoundingBox3i bounds;

    public LevelPlot(SubLevel subLevel, BoundingBox3i bounds) {
        this.subLevel = subLevel;
        this.bounds = bounds;
    }

    public SubLevel getSubLevel() { return subLevel; }
    public BoundingBox3ic getBoundingBox() { return bounds; }

    public boolean contains(ChunkPos pos) {
        return pos.x >= bounds.minX() >> 4 && pos.x <= bounds.maxX() >> 4 && pos.z >= bounds.minZ() >> 4 && pos.z <= bounds.maxZ() >> 4;
    }

    public Iterable<PlotChunkHolder> getLoadedChunks() {
        List<PlotChunkHolder> chunks = new ArrayList<>();
        for (int x = bounds.minX() >> 4; x <= bounds.maxX() >> 4; x++) {
            for (int z = bounds.minZ() >> 4; z <= bounds.maxZ() >> 4; z++) {
                chunks.add(new PlotChunkHolder(new LevelChunk(subLevel.getLevel(), new ChunkPos(x, z))));
            }
        }
        return chunks;
    }
}

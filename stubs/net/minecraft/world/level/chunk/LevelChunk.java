// Stand-in for Minecraft's LevelChunk: one chunk column of a level, read through its 16-block sections.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public Level getLevel() { return level; }
    public ChunkPos getPos() { return pos; }
    public boolean isEmpty() { return false; }
    public int getMinSection() { return level.getMinY() >> 4; }

    /** The sections from the bottom of the level up, each reading the level's blocks. */
    public LevelChunkSection[] getSections() {
        LevelChunkSection[] sections = new LevelChunkSection[(level.getMaxY() >> 4) - getMinSection() + 1];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = new LevelChunkSection(level, pos.getMinBlockX(), (getMinSection() + i) << 4, pos.getMinBlockZ());
        }
        return sections;
    }
}

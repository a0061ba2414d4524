// Stand-in for Minecraft's LevelChunkSection: a 16x16x16 cube of a level's blocks.
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final Level level;
    private final int baseX;
    private final int baseY;
    private final int baseZ;

    public LevelChunkSection(Level level, int baseX, int baseY, int baseZ) {
        this.level = level;
        this.baseX = baseX;
        this.baseY = baseY;
        this.baseZ = baseZ;
    }

    /** x, y and z are 0..15 inside the section. */
    public BlockState getBlockState(int x, int y, int z) {
        return level.getBlockState(new BlockPos(baseX + x, baseY + y, baseZ + z));
    }

    public boolean hasOnlyAir() { return !maybeHas(state -> !state.isAir()); }

    /** True when some block of the section matches. */
    public boolean maybeHas(Predicate<BlockState> test) {
        for (int i = 0; i < 4096; i++) {
            if (test.test(getBlockState(i & 15, i >> 8, (i >> 4) & 15))) return true;
        }
        return false;
    }
}

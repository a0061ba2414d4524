/*
 * Places the redstone wind vane and both windmills by registry id in one shared example host's
 * overworld, sets the wind through the mod's commands, ticks the host, then reads block state
 * properties and the redstone signal on each side. The host and its wind settings outlast every
 * test, so each test sets its own wind and uses its own positions on the grass floor.
 */
package com.pelvoria.livingwind.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.pelvoria.livingwind.block.entity.WindVaneBlockEntity;
import com.pelvoria.livingwind.block.entity.WindmillBlockEntity;

import example.ExampleHost;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The redstone vane and windmill, placed by id in the example's overworld and ticked by it. */
class WindBlocksTest {
    /**
     * JUnit makes this directory once for the whole class; the host keeps its game files, such as
     * the config folder, under it.
     */
    @TempDir
    static Path gameDir;
    static ExampleHost host;
    static ServerLevel level;

    @BeforeAll
    static void start() {
        host = new ExampleHost(gameDir);
        level = host.overworld;
    }

    /**
     * Sets the block at y 64, one above the host's grass floor at y 63, with Block.UPDATE_ALL
     * rather than the host's flag 0, and returns its position.
     */
    private static BlockPos place(String id, int x, int z) {
        BlockPos pos = new BlockPos(x, 64, z);
        Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(id));
        level.setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
        return pos;
    }

    /**
     * Both commands run first, then 40 ticks, two seconds at the host's 20 ticks a second, so the
     * blocks have time to take up the new wind before the caller asserts.
     */
    private static void wind(String strength, String direction) {
        host.run("/livingwind strength " + strength);
        host.run("/livingwind direction " + direction);
        for (int i = 0; i < 40; i++) host.tick();
    }

    /** Stone walls and a roof around pos, leaving pos and the block above it free. */
    private static void boxIn(BlockPos pos) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                for (int dy = 0; dy <= 2; dy++) {
                    // Skipping the centre column's two lowest layers leaves 25 stone blocks: eight
                    // around the centre on each of the two lower layers and a full 3x3 roof at dy
                    // 2.
                    if (dx == 0 && dz == 0 && dy < 2) continue;
                    level.setBlock(pos.offset(dx, dy, dz), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
                }
            }
        }
    }

    private static int signal(BlockPos pos, Direction towardNeighbor) {
        // A neighbour on that side asks the block with the direction pointing from itself to it.
        return level.getSignal(pos, towardNeighbor.getOpposite());
    }

    @Test
    void vaneTurnsWithTheWindAndSignalsItsSide() {
        BlockPos vane = place("livingwind:redstone_wind_vane", 4, 4);
        assertInstanceOf(WindVaneBlockEntity.class, level.getBlockEntity(vane));
        wind("2", "90");
        // The asserted values, 2 for a heading of 90 and 6 for 270, are four apart, as the
        // headings are half a turn apart.
        assertEquals(2, level.getBlockState(vane).getValue(RedstoneWindVaneBlock.DIRECTION));
        // Only the side the vane reports gets the full 15; the other three read 0.
        assertEquals(15, signal(vane, Direction.WEST));
        assertEquals(0, signal(vane, Direction.EAST));
        assertEquals(0, signal(vane, Direction.NORTH));
        assertEquals(0, signal(vane, Direction.SOUTH));

        wind("2", "270");
        assertEquals(6, level.getBlockState(vane).getValue(RedstoneWindVaneBlock.DIRECTION));
        assertEquals(15, signal(vane, Direction.EAST));
        assertEquals(0, signal(vane, Direction.WEST));

        // In calm air the vane keeps its last direction.
        host.run("/livingwind strength 0");
        host.run("/livingwind direction 0");
        for (int i = 0; i < 40; i++) host.tick();
        assertEquals(6, level.getBlockState(vane).getValue(RedstoneWindVaneBlock.DIRECTION));
    }

    @Test
    void windmillPowerAndStageFollowStrength() {
        BlockPos mill = place("livingwind:redstone_windmill", -4, 4);
        assertInstanceOf(WindmillBlockEntity.class, level.getBlockEntity(mill));
        wind("2", "90");
        // Strength 2 gives the full POWER of 15 and STAGE 4; the signal reaches the north
        // neighbour but not the block above.
        assertEquals(15, level.getBlockState(mill).getValue(WindmillBlock.POWER));
        assertEquals(4, level.getBlockState(mill).getValue(WindmillBlock.STAGE));
        assertEquals(15, signal(mill, Direction.NORTH));
        assertEquals(0, signal(mill, Direction.UP));

        // The plain windmill holds the same block entity but drives no redstone.
        BlockPos plain = place("livingwind:windmill", -4, 8);
        assertInstanceOf(WindmillBlockEntity.class, level.getBlockEntity(plain));
        assertEquals(0, level.getBlockState(plain).getValue(WindmillBlock.POWER));
        assertEquals(0, signal(plain, Direction.NORTH));

        wind("0", "90");
        assertEquals(0, level.getBlockState(mill).getValue(WindmillBlock.POWER));
        assertEquals(0, level.getBlockState(mill).getValue(WindmillBlock.STAGE));
    }

    @Test
    void shelteredBlocksNeitherTurnNorPower() {
        BlockPos vane = place("livingwind:redstone_wind_vane", 8, -8);
        BlockPos mill = place("livingwind:redstone_windmill", -8, -8);
        boxIn(vane);
        boxIn(mill);
        wind("2", "90");
        // Walled and roofed in, the vane keeps its placed DIRECTION of 0 and the mill's POWER and
        // STAGE stay at 0.
        assertEquals(0, level.getBlockState(vane).getValue(RedstoneWindVaneBlock.DIRECTION));
        assertEquals(0, level.getBlockState(mill).getValue(WindmillBlock.POWER));
        assertEquals(0, level.getBlockState(mill).getValue(WindmillBlock.STAGE));
    }
}

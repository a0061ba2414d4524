/*
 * Checks server-side entity wind with strength 2 and direction 90: an exposed zombie gains
 * horizontal motion along the local wind, a zombie with stone above gains none, and turning the
 * config switch off leaves motion unchanged. Each loop step ticks the host and then calls
 * EntityWindMotion.tickServer on both mobs by hand.
 */
package com.pelvoria.livingwind.wind;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvoria.livingwind.api.WindApi;
import com.pelvoria.livingwind.config.WindConfig;

import example.ExampleHost;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Entity wind as EntityWindMovementMixin runs it at the start of each entity's tick. */
class EntityWindTest {
    @TempDir
    Path gameDir;

    @Test
    void exposedMobsAreBlownDownwindAndShelteredOnesAreNot() {
        ExampleHost host = new ExampleHost(gameDir);
        WindConfig.ENTITY_WIND_ENABLED.set(true);
        host.run("/livingwind strength 2");
        host.run("/livingwind direction 90");
        Mob open = new Mob(EntityType.ZOMBIE, host.overworld);
        open.setPos(2.5, 70.0, 2.5);
        Mob sheltered = new Mob(EntityType.ZOMBIE, host.overworld);
        sheltered.setPos(-5.5, 64.0, -5.5);
        // The stone is three blocks above the sheltered mob's block (-6, 64, -6); nothing is
        // placed above the open mob at y 70.
        host.overworld.setBlock(new BlockPos(-6, 67, -6), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);

        for (int i = 0; i < 20; i++) {
            host.tick();
            EntityWindMotion.tickServer(open);
            EntityWindMotion.tickServer(sheltered);
        }
        WindSnapshot wind = WindApi.getAt(host.overworld, open.blockPosition().above());
        Vec3 push = open.getDeltaMovement();
        assertTrue(push.horizontalDistance() > 0.05, push.toString());
        // This is the cosine of the horizontal angle between push and wind, so 1.0 means exactly
        // downwind; the 0.05 tolerance allows about 18 degrees.
        assertEquals(1.0, (push.x * wind.windX() + push.z * wind.windZ())
                / (push.horizontalDistance() * Math.hypot(wind.windX(), wind.windZ())), 0.05);
        // Shelter must cancel the push entirely, not just weaken it.
        assertEquals(Vec3.ZERO, sheltered.getDeltaMovement());

        WindConfig.ENTITY_WIND_ENABLED.set(false);
        Vec3 before = open.getDeltaMovement();
        EntityWindMotion.tickServer(open);
        assertEquals(before, open.getDeltaMovement());
    }
}

/*
 * Maintains a 0-or-1 biome grid around the player for black ice glaciers in the Nether and
 * publishes the player's own biome weight to ClientWindState each tick. tick either clears
 * everything, because the dimension, a disabled wind setting or a missing biome rules the grid
 * out, or rebuilds the grid when it has gone stale. glacierWeightAt reads whichever snapshot is
 * current, and reset drops it. Each rebuild builds a fresh array and swaps a whole new volatile
 * Snapshot, so a reader never sees a half-filled grid.
 */
package com.pelvoria.livingwind.client;

import com.pelvoria.livingwind.wind.WindBiomeModifiers;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Samples the black ice glaciers biome over a small grid around the player
 * in the Nether. The grid is rebuilt every 12 ticks or when the player moves
 * away from its centre, and is bilinearly filtered on lookup.
 */
public final class ClientBiomeWindCache {
    /**
     * Samples are 8 blocks apart across 15 per axis, spanning 112 blocks; RADIUS of 7 puts the
     * player on sample 7, 56 blocks from the origin.
     */
    private static final int STEP = 8;
    private static final int SIZE = 15;
    private static final int RADIUS = SIZE / 2;

    private record Snapshot(int originX, int originZ, int y, float[] samples) {}

    private static volatile Snapshot snapshot;
    private static int lastUpdateTick = Integer.MIN_VALUE;

    private ClientBiomeWindCache() {
    }

    public static void tick(ClientLevel level, Player player, int tick) {
        if (level.dimension() != Level.NETHER
                || ClientWindState.dimensionWindDisabled()
                || !level.registryAccess().lookupOrThrow(Registries.BIOME)
                .containsKey(WindBiomeModifiers.BLACK_ICE_GLACIERS.identifier())) {
            // Clearing the snapshot makes glacierWeightAt return 0 everywhere until a later tick
            // rebuilds it.
            snapshot = null;
            ClientWindState.setBiomeWeight(0.0f);
            return;
        }
        ClientWindState.setBiomeWeight(level.getBiome(player.blockPosition())
                .is(WindBiomeModifiers.BLACK_ICE_GLACIERS) ? 1.0f : 0.0f);

        Snapshot old = snapshot;
        int px = player.getBlockX();
        int pz = player.getBlockZ();
        int py = player.getBlockY();
        // The old grid is kept only while it is under 12 ticks old, the player is within 7 blocks
        // of its centre on both horizontal axes, and the player is less than 8 blocks from the
        // sampled height.
        if (old != null
                && tick - lastUpdateTick < 12
                && Math.abs(px - (old.originX + STEP * RADIUS)) < RADIUS
                && Math.abs(pz - (old.originZ + STEP * RADIUS)) < RADIUS
                && Math.abs(py - old.y) < 8) {
            return;
        }

        int x0 = px - STEP * RADIUS;
        int z0 = pz - STEP * RADIUS;
        float[] sampled = new float[SIZE * SIZE];
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int z = 0; z < SIZE; z++) {
            int bz = z0 + z * STEP;
            for (int x = 0; x < SIZE; x++) {
                int bx = x0 + x * STEP;
                // Samples in chunks the client has not loaded stay at 0, so unloaded ground reads
                // as non-glacier. The shift by 4 converts block to chunk coordinates and floors
                // negatives correctly.
                if (!level.hasChunk(bx >> 4, bz >> 4)) continue;
                sampled[z * SIZE + x] = level.getBiome(pos.set(bx, py, bz))
                        .is(WindBiomeModifiers.BLACK_ICE_GLACIERS) ? 1.0f : 0.0f;
            }
        }
        snapshot = new Snapshot(x0, z0, py, sampled);
        // Recording the rebuild tick restarts the 12-tick age check above.
        lastUpdateTick = tick;
    }

    public static float glacierWeightAt(double x, double z) {
        Snapshot grid = snapshot;
        if (grid == null) return 0.0f;

        // Example: with originX = px - 56, querying x = px gives gx = 7.0, the centre sample.
        float gx = (float) ((x - grid.originX) / STEP);
        float gz = (float) ((z - grid.originZ) / STEP);
        // Rejecting gx at 14 or more keeps ix + 1 and iz + 1 inside the 15-wide array; rejecting
        // negatives makes the int casts below act as floor.
        if (gx < 0.0f || gz < 0.0f || gx >= SIZE - 1 || gz >= SIZE - 1) {
            return 0.0f;
        }

        int ix = (int) gx;
        int iz = (int) gz;
        float fx = gx - ix;
        float fz = gz - iz;
        int i = iz * SIZE + ix;
        float[] samples = grid.samples;
        // Linear blend along x on the upper and lower rows, then along z. Example: samples 1 and 0
        // with fx = 0.25 give top = 0.75.
        float top = samples[i] + (samples[i + 1] - samples[i]) * fx;
        float bottom = samples[i + SIZE] + (samples[i + SIZE + 1] - samples[i + SIZE]) * fx;
        return top + (bottom - top) * fz;
    }

    public static void reset() {
        snapshot = null;
        lastUpdateTick = Integer.MIN_VALUE;
    }
}

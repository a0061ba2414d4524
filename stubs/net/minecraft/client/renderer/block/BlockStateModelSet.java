// Stand-in for Minecraft's block-state model set: the model baked for each block state (only those put here; no model files are loaded).
package net.minecraft.client.renderer.block;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.world.level.block.state.BlockState;

public class BlockStateModelSet {
    private final Map<BlockState, BlockStateModel> models = new ConcurrentHashMap<>();

    /** The state's model, or null when none was baked. */
    public BlockStateModel get(BlockState state) { return models.get(state); }

    /** Stand-in only: bakes a model for a state. */
    public void put(BlockState state, BlockStateModel model) { models.put(state, model); }
}

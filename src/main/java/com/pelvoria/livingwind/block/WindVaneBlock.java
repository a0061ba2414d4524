/*
 * Plain wind vane block with a thin centred post as its outline, rendered as a normal model and
 * backed by the same WindVaneBlockEntity as the redstone vane. Unlike that block it declares no
 * state property, signal output or ticker, so nothing in this class updates its block entity.
 */
package com.pelvoria.livingwind.block;

import com.pelvoria.livingwind.block.entity.WindVaneBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class WindVaneBlock extends Block implements EntityBlock {
    /**
     * A 2 by 2 pixel post spanning the full block height, centred between 7 and 9 on both X and Z.
     */
    private static final VoxelShape SHAPE = box(7.0, 0.0, 7.0, 9.0, 16.0, 9.0);

    public WindVaneBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WindVaneBlockEntity(pos, state);
    }

    public VoxelShape getShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }
}

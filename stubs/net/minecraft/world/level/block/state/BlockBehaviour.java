// Stand-in for Minecraft's BlockBehaviour: the overridable block behaviour and the block properties.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public Properties properties() { return properties; }

    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.block();
    }

    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties.hasCollision() ? getShape(state, level, pos, context) : Shapes.empty();
    }

    protected RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }

    protected boolean isSignalSource(BlockState state) { return false; }

    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) { return 0; }

    protected FluidState getFluidState(BlockState state) { return Fluids.EMPTY.defaultFluidState(); }

    /** Called on a block when a neighbour changed; records the signal it now receives. */
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbor, BlockPos from) {
    }

    public static class Properties {
        private boolean canOcclude = true;
        private boolean hasCollision = true;
        private boolean isAir;
        private MapColor mapColor = MapColor.NONE;

        public static Properties of() { return new Properties(); }

        // The id, strength and sound are the game's business (loot, breaking, sounds), not read here.
        public Properties setId(ResourceKey<Block> id) { return this; }
        public Properties strength(float value) { return this; }
        public Properties sound(SoundType sound) { return this; }
        public Properties noOcclusion() { canOcclude = false; return this; }
        public Properties noCollision() { hasCollision = false; canOcclude = false; return this; }
        /**
         * Here air also turns off collision and occlusion, while Minecraft's air() only marks the
         * block as air.
         */
        public Properties air() { isAir = true; return noCollision(); }
        public Properties mapColor(MapColor color) { mapColor = color; return this; }

        public boolean canOcclude() { return canOcclude; }
        public boolean hasCollision() { return hasCollision; }
        public boolean isAir() { return isAir; }
        public MapColor mapColor() { return mapColor; }
    }
}

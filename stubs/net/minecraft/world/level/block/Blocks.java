// Stand-in for Minecraft's Blocks: the vanilla blocks the mod and the example world use, with their tags.
package net.minecraft.world.level.block;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;

import java.util.function.Function;

public final class Blocks {
    public static final Block AIR = register("air", Block::new, Properties.of().air());
    public static final Block STONE = register("stone", Block::new, Properties.of().mapColor(MapColor.STONE));
    public static final Block DIRT = register("dirt", Block::new, Properties.of().mapColor(MapColor.DIRT));
    public static final Block GRASS_BLOCK = register("grass_block", Block::new, Properties.of().mapColor(MapColor.GRASS));
    public static final Block SAND = register("sand", Block::new, Properties.of().mapColor(MapColor.SAND).sound(SoundType.SAND));
    public static final Block GLASS = register("glass", Block::new, Properties.of().noOcclusion());
    public static final Block OAK_PLANKS = register("oak_planks", Block::new, Properties.of().mapColor(MapColor.WOOD));
    public static final Block OAK_LOG = register("oak_log", Block::new, Properties.of().mapColor(MapColor.WOOD));
    public static final Block OAK_LEAVES = register("oak_leaves", LeavesBlock::new, Properties.of().mapColor(MapColor.PLANT).noOcclusion());
    public static final Block BIRCH_LEAVES = register("birch_leaves", LeavesBlock::new, Properties.of().mapColor(MapColor.PLANT).noOcclusion());
    public static final Block SPRUCE_LEAVES = register("spruce_leaves", LeavesBlock::new, Properties.of().mapColor(MapColor.PLANT).noOcclusion());
    /**
     * Short grass and poppy are plain blocks here, while Minecraft gives them plant subclasses, so
     * class checks on them come out differently.
     */
    public static final Block SHORT_GRASS = register("short_grass", Block::new, Properties.of().mapColor(MapColor.PLANT).noCollision());
    public static final Block POPPY = register("poppy", Block::new, Properties.of().mapColor(MapColor.PLANT).noCollision());
    public static final Block OAK_DOOR = register("oak_door", DoorBlock::new, Properties.of().mapColor(MapColor.WOOD).noOcclusion());
    public static final Block WATER = register("water", p -> new LiquidBlock(Fluids.WATER, p), Properties.of().mapColor(MapColor.WATER).noCollision());
    /**
     * Here the bubble column is a plain LiquidBlock, while Minecraft gives it its own class with a
     * drag-down property.
     */
    public static final Block BUBBLE_COLUMN = register("bubble_column", p -> new LiquidBlock(Fluids.WATER, p), Properties.of().mapColor(MapColor.WATER).noCollision());

    static {
        // Tags are filled here when the class loads, while Minecraft binds them from data pack tag
        // files.
        MappedRegistry<Block> blocks = (MappedRegistry<Block>) BuiltInRegistries.BLOCK;
        blocks.addToTag(BlockTags.LEAVES, OAK_LEAVES, BIRCH_LEAVES, SPRUCE_LEAVES);
        blocks.addToTag(BlockTags.FLOWERS, POPPY);
        blocks.addToTag(BlockTags.SMALL_FLOWERS, POPPY);
        blocks.addToTag(TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("spawn_falling_leaves")), OAK_LEAVES, BIRCH_LEAVES);
        blocks.addToTag(TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("spawn_falling_needles")), SPRUCE_LEAVES);
    }

    private Blocks() {
    }

    public static void bootstrap() {
    }

    private static Block register(String name, Function<Properties, Block> factory, Properties properties) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return Registry.register(BuiltInRegistries.BLOCK, id, factory.apply(properties.setId(ResourceKey.create(Registries.BLOCK, id))));
    }
}

/*
 * Declares the mod's five blocks in the "livingwind" namespace through a deferred register. Each
 * supplier receives its registry id and turns it into a ResourceKey with setId before constructing
 * the block, so a block's properties always carry its own key. All five use metal sounds and
 * noOcclusion. Two vanes use WindVaneBlock, one uses RedstoneWindVaneBlock, and both windmills
 * share WindmillBlock with a boolean flag. ModBlockEntities reads these holders, so register(bus)
 * must run on the mod bus for both to resolve.
 */
package com.pelvoria.livingwind.registry;

import com.pelvoria.livingwind.block.RedstoneWindVaneBlock;
import com.pelvoria.livingwind.block.WindVaneBlock;
import com.pelvoria.livingwind.block.WindmillBlock;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
    private static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(Registries.BLOCK, "livingwind");

    /**
     * The key comes from the lambda's id, so the block's registry name and the key in its
     * properties cannot drift apart. noOcclusion keeps faces next to this non-full model from
     * being culled, so blocks behind it do not appear as holes.
     */
    public static final DeferredHolder<Block, WindVaneBlock> WIND_VANE =
            BLOCKS.register("wind_vane", id -> new WindVaneBlock(
                    BlockBehaviour.Properties.of()
                            .setId(ResourceKey.create(Registries.BLOCK, id))
                            .strength(0.8F)
                            .sound(SoundType.METAL)
                            .noOcclusion()
            ));

    /**
     * The properties match WIND_VANE exactly, so at this level the two vanes differ only by their
     * id.
     */
    public static final DeferredHolder<Block, WindVaneBlock> BIRD_WIND_VANE =
            BLOCKS.register("bird_wind_vane", id -> new WindVaneBlock(
                    BlockBehaviour.Properties.of()
                            .setId(ResourceKey.create(Registries.BLOCK, id))
                            .strength(0.8F)
                            .sound(SoundType.METAL)
                            .noOcclusion()
            ));

    /**
     * Strength 1.0 instead of the plain vanes' 0.8 makes this vane slightly slower to break and
     * slightly more blast-resistant.
     */
    public static final DeferredHolder<Block, RedstoneWindVaneBlock> REDSTONE_WIND_VANE =
            BLOCKS.register("redstone_wind_vane", id -> new RedstoneWindVaneBlock(
                    BlockBehaviour.Properties.of()
                            .setId(ResourceKey.create(Registries.BLOCK, id))
                            .strength(1.0F)
                            .sound(SoundType.METAL)
                            .noOcclusion()
            ));

    /**
     * The trailing false is the only difference from REDSTONE_WINDMILL, which passes true. Its
     * meaning lives in WindmillBlock's constructor.
     */
    public static final DeferredHolder<Block, WindmillBlock> WINDMILL =
            BLOCKS.register("windmill", id -> new WindmillBlock(
                    BlockBehaviour.Properties.of()
                            .setId(ResourceKey.create(Registries.BLOCK, id))
                            .strength(1.0F)
                            .sound(SoundType.METAL)
                            .noOcclusion(),
                    false
            ));

    public static final DeferredHolder<Block, WindmillBlock> REDSTONE_WINDMILL =
            BLOCKS.register("redstone_windmill", id -> new WindmillBlock(
                    BlockBehaviour.Properties.of()
                            .setId(ResourceKey.create(Registries.BLOCK, id))
                            .strength(1.0F)
                            .sound(SoundType.METAL)
                            .noOcclusion(),
                    true
            ));

    private ModBlocks() {
    }

    /**
     * This must be called once with the mod event bus. Until then, every holder above throws on
     * get().
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
    }
}

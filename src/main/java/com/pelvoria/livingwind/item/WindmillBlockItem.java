/*
 * A block item with no behaviour of its own: the constructor hands block and properties to
 * BlockItem.
 */
package com.pelvoria.livingwind.item;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * The item of both windmill blocks.
 */
public class WindmillBlockItem extends BlockItem {
    public WindmillBlockItem(Block block, Item.Properties properties) {
        super(block, properties);
    }
}

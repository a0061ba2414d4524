// Stand-in for Minecraft's ChainBlock: a chain (its class is what the mod checks).
package net.minecraft.world.level.block;

public class ChainBlock extends Block {
    public ChainBlock(Properties properties) {
        super(properties);
    }
}

// Stand-in for Minecraft's DoublePlantBlock: a two-block-tall plant (its class is what the mod checks).
package net.minecraft.world.level.block;

public class DoublePlantBlock extends Block {
    public DoublePlantBlock(Properties properties) {
        super(properties);
    }
}

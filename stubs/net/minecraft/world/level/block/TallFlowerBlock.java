// Stand-in for Minecraft's TallFlowerBlock: a two-block-tall flower (its class is what the mod checks).
package net.minecraft.world.level.block;

public class TallFlowerBlock extends DoublePlantBlock {
    public TallFlowerBlock(Properties properties) {
        super(properties);
    }
}

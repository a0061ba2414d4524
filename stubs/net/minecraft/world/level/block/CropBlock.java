// Stand-in for Minecraft's CropBlock: a crop (its class is what the mod checks).
package net.minecraft.world.level.block;

public class CropBlock extends Block {
    public CropBlock(Properties properties) {
        super(properties);
    }
}

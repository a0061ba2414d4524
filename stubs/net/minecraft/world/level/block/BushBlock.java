// Stand-in for Minecraft's BushBlock: a bush-like plant (its class is what the mod checks).
package net.minecraft.world.level.block;

public class BushBlock extends Block {
    public BushBlock(Properties properties) {
        super(properties);
    }
}

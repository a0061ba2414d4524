// Stand-in for Minecraft's LanternBlock: a lantern (its class is what the mod checks).
package net.minecraft.world.level.block;

public class LanternBlock extends Block {
    public LanternBlock(Properties properties) {
        super(properties);
    }
}

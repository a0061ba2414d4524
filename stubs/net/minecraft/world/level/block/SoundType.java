// Stand-in for Minecraft's SoundType: the block sound sets named by the mod.
package net.minecraft.world.level.block;

public final class SoundType {
    public static final SoundType STONE = new SoundType("stone");
    public static final SoundType METAL = new SoundType("metal");
    public static final SoundType GRASS = new SoundType("grass");
    public static final SoundType WOOD = new SoundType("wood");
    public static final SoundType SAND = new SoundType("sand");

    private final String name;

    private SoundType(String name) {
        this.name = name;
    }

    @Override public String toString() { return name; }
}

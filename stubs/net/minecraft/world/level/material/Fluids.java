// Stand-in for Minecraft's Fluids: empty, water and lava, with their tags.
package net.minecraft.world.level.material;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.FluidTags;

/**
 * Has no flowing water or lava, unlike the real class, so every fluid here is a source.
 */
public final class Fluids {
    public static final Fluid EMPTY = Registry.register(BuiltInRegistries.FLUID, "empty", new Fluid());
    public static final Fluid WATER = Registry.register(BuiltInRegistries.FLUID, "water", new Fluid());
    public static final Fluid LAVA = Registry.register(BuiltInRegistries.FLUID, "lava", new Fluid());

    static {
        ((MappedRegistry<Fluid>) BuiltInRegistries.FLUID).addToTag(FluidTags.WATER, WATER);
        ((MappedRegistry<Fluid>) BuiltInRegistries.FLUID).addToTag(FluidTags.LAVA, LAVA);
    }

    private Fluids() {
    }

    public static void bootstrap() {
    }
}

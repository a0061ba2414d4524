// Stand-in for Minecraft's Fluid: a registered fluid kind.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;

public class Fluid {
    private final FluidState source = new FluidState(this);

    public FluidState defaultFluidState() { return source; }

    public boolean is(TagKey<Fluid> tag) { return BuiltInRegistries.FLUID.isInTag(tag, this); }
}

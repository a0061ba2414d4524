// Stand-in for Minecraft's FluidState: the fluid in a block (empty for most blocks).
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public final class FluidState {
    private final Fluid fluid;

    FluidState(Fluid fluid) {
        this.fluid = fluid;
    }

    public Fluid getType() { return fluid; }
    public boolean isEmpty() { return fluid == Fluids.EMPTY; }
    public boolean is(TagKey<Fluid> tag) { return fluid.is(tag); }
    public boolean is(Fluid other) { return fluid == other; }
    public int getAmount() { return isEmpty() ? 0 : 8; }

    /** Surface height within the block: full under the same fluid, else amount / 9. */
    public float getHeight(net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos) {
        if (isEmpty()) return 0.0F;
        return level.getFluidState(pos.above()).is(fluid) ? 1.0F : getAmount() / 9.0F;
    }
}

/*
 * Makes the targeted animation class implement FwaAnimationAccess, so wind mixins can cast any
 * animation to that interface and read its block position.
 */
package com.pelvoria.livingwind.mixin;

import com.pelvoria.livingwind.client.compat.FwaAnimationAccess;

import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;

@Pseudo
@Mixin(targets = "fr.madu59.fwa.anims.Animation", remap = false)
public abstract class FwaAnimationMixin implements FwaAnimationAccess {
    @Shadow(remap = false)
    public abstract BlockPos getPos();

    /**
     * Returns the target's own getPos.
     */
    @Override
    public BlockPos livingwind$getPosition() {
        return getPos();
    }
}

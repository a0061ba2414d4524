package com.pelvoria.livingwind.client.compat;

import net.minecraft.core.BlockPos;

/** Access to the hidden position of an FWA animation instance. */
public interface FwaAnimationAccess {
    /**
     * Returns the block position held by the FWA animation instance.
     */
    BlockPos livingwind$getPosition();
}

/*
 * Hooks the end of the Windblown mod's WindFrame.update and passes its static frame array, byte
 * buffer and the camera position to WindblownWindCompat.adjustFrame.
 */
package com.pelvoria.livingwind.mixin;

import com.pelvoria.livingwind.client.compat.WindblownWindCompat;

import java.nio.ByteBuffer;

import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "dev.windblown.client.WindFrame", remap = false)
public abstract class FabricWindblownFrameMixin {
    @Shadow(remap = false)
    @Final
    private static float[] FRAME;

    @Shadow(remap = false)
    @Final
    private static ByteBuffer BYTES_BUFFER;

    /**
     * TAIL runs after update has filled FRAME and BYTES_BUFFER, so the adjustment sees this
     * frame's values.
     */
    @Inject(
            method = "update",
            at = @At("TAIL"),
            require = 0,
            remap = false
    )
    private static void livingwind$frame(Vec3 camera, CallbackInfo ci) {
        WindblownWindCompat.adjustFrame(FRAME, BYTES_BUFFER, camera);
    }
}

/*
 * Widens the Swinging Lanterns wind tilt clamp. Each float literal 24.0 and -24.0 in setWindTarget
 * and beginXpbdStep becomes 34.0 and -34.0 while
 * SwingingLanternsWindCompat.extendsPhysicsWindRange() is true. Otherwise the original literal
 * stays.
 */
package com.pelvoria.livingwind.mixin;

import com.pelvoria.livingwind.client.compat.SwingingLanternsWindCompat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Pseudo
@Mixin(targets = "dev.rilith.swinginglanterns.client.render.LanternCollisionPhysics", remap = false)
public abstract class SwingingLanternsPhysicsWindLimitMixin {

    /**
     * A negative float literal is its own constant in bytecode, so -24.0 is not matched here and
     * needs the separate handler below. require = 0 lets loading continue if neither method holds
     * the constant.
     */
    @ModifyConstant(method =
            {"setWindTarget", "beginXpbdStep"}, constant = @Constant(floatValue = 24.0F),
            require = 0, remap = false)
    private static float livingwind$windTiltMax(float original) {
        // The check runs each time the literal is loaded, so the wider range follows the compat
        // switch at runtime.
        return SwingingLanternsWindCompat.extendsPhysicsWindRange() ? 34.0F : original;
    }

    @ModifyConstant(method =
            {"setWindTarget", "beginXpbdStep"}, constant = @Constant(floatValue = -24.0F),
            require = 0, remap = false)
    private static float livingwind$windTiltMin(float original) {
        return SwingingLanternsWindCompat.extendsPhysicsWindRange() ? -34.0F : original;
    }
}

/*
 * After each run of the Treasure Balloons update procedure, hands the balloon entity to
 * TreasureBalloonsWindBridge.afterMovement, once the procedure has finished with it.
 */
package com.pelvoria.livingwind.mixin;

import com.pelvoria.livingwind.compat.TreasureBalloonsWindBridge;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "net.mcreator.realmrpgballoons.procedures.TreasureBalloonUpdateProcedure", remap = false)
public abstract class TreasureBalloonsUpdateMixin {

    /**
     * TAIL places the call only before the method's final return, so an early return inside
     * execute skips it.
     */
    @Inject(method = "execute", at = @At("TAIL"), remap = false, require = 0)
    private static void livingwind$afterBalloonFlight(LevelAccessor world, Entity entity, CallbackInfo ci) {
        TreasureBalloonsWindBridge.afterMovement(entity);
    }
}

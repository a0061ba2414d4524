/*
 * Ties each server-side ship WindManager to the ServerLevel it serves, then lets
 * SmallShipsWindBridge replace the wind it reports. The level is recorded when the static
 * get(level) returns a manager, and again at the head of every tick. getWind passes the held level
 * to the bridge, and the original result is kept whenever the bridge returns null.
 */
package com.pelvoria.livingwind.mixin;

import com.pelvoria.livingwind.compat.SmallShipsLevelAccess;
import com.pelvoria.livingwind.compat.SmallShipsWindBridge;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.talhanation.smallships.world.wind.WindManager", remap = false)
public abstract class SmallShipsWindManagerMixin implements SmallShipsLevelAccess {
    /**
     * Null until get or tick binds it. getWind passes whatever is held, including null.
     */
    @Unique private ServerLevel livingwind$level;

    @Override
    public void livingwind$setServerLevel(ServerLevel level) {
        livingwind$level = level;
    }

    @Inject(
            method = "get(Lnet/minecraft/server/level/ServerLevel;)Lcom/talhanation/smallships/world/wind/WindManager;",
            at = @At("RETURN"), remap = false, require = 0
    )
    private static void livingwind$bindWorld(ServerLevel level, CallbackInfoReturnable<Object> cir) {
        Object manager = cir.getReturnValue();
        // The instanceof check skips null returns and any object that lacks this mixin's
        // interface.
        if (manager instanceof SmallShipsLevelAccess access) access.livingwind$setServerLevel(level);
    }

    @Inject(
            method = "tick(Lnet/minecraft/server/level/ServerLevel;)V",
            at = @At("HEAD"), remap = false, require = 0
    )
    private void livingwind$bindOnTick(ServerLevel level, CallbackInfo ci) {
        // Rebinding at each tick keeps the level current even for a manager that was never
        // obtained through get.
        livingwind$level = level;
    }

    @Inject(
            method = "getWind()Lcom/talhanation/smallships/world/wind/Wind;",
            at = @At("HEAD"), cancellable = true, remap = false, require = 0
    )
    private void livingwind$getWind(CallbackInfoReturnable<Object> cir) {
        Object wind = SmallShipsWindBridge.serverWind(livingwind$level);
        // A null bridge result lets the original getWind run.
        if (wind != null) cir.setReturnValue(wind);
    }
}

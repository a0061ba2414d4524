package com.pelvoria.livingwind.mixin;

import com.pelvoria.livingwind.server.AeronauticsKineticBearingWind;

import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(
        targets = "com.enxv.aerouniversaljoint.content.DampingStressBearingBlockEntity",
        remap = false)
public abstract class AeronauticsKineticBearingMixin {

    @Unique
    private final AeronauticsKineticBearingWind.RotorCache livingwind$rotor =
            new AeronauticsKineticBearingWind.RotorCache();

    // Runs after the bearing's own resistance physics tick; the original tick is left intact
    // and the wind rotor step is only appended. With require=0 a missing target applies nothing.
    @Inject(
            method = "aeronautics$runResistancePhysicsTick",
            at = @At("TAIL"),
            remap = false,
            require = 0)
    private void livingwind$driveRotor(
            ServerSubLevel subLevel, RigidBodyHandle handle, double timeStep, CallbackInfo ci) {
        // The double cast is needed because the mixin class is not a BlockEntity to the compiler.
        livingwind$rotor.physicsTick((BlockEntity) (Object) this, subLevel, handle, timeStep);
    }
}

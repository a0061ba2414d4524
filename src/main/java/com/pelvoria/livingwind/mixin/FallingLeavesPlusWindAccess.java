/*
 * Exposes get and set accessors for three fields of a falling-leaf particle class in another mod:
 * the wind strength and the X and Z flow scales. Other code can read and overwrite them per
 * particle. @Pseudo lets this apply only when that class exists.
 */
package com.pelvoria.livingwind.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.gen.Accessor;

@Pseudo
@Mixin(targets = "fuzs.fallingleavesplus.common.client.particle.FallingLeavesParticle", remap = false)
public interface FallingLeavesPlusWindAccess {
   @Accessor(value = "windBig", remap = false)
   float livingwind$getNativeWind();

   @Accessor(value = "windBig", remap = false)
   @Mutable
   void livingwind$setNativeWind(float wind);

   @Accessor(value = "xaFlowScale", remap = false)
   double livingwind$getNativeFlowX();

   @Accessor(value = "xaFlowScale", remap = false)
   void livingwind$setNativeFlowX(double windX);

   @Accessor(value = "zaFlowScale", remap = false)
   double livingwind$getNativeFlowZ();

   @Accessor(value = "zaFlowScale", remap = false)
   void livingwind$setNativeFlowZ(double windZ);
}

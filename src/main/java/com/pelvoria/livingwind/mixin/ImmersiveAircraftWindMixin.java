/*
 * Redirects the getWindEffect call inside the aircraft entity's updateVelocity so that local wind
 * can replace the native wind effect. @Pseudo with require = 0 lets the mixin apply without
 * failing when the target class or call site is absent.
 */
package com.pelvoria.livingwind.mixin;

import com.pelvoria.livingwind.compat.ImmersiveAircraftWindCompat;

import net.minecraft.world.entity.Entity;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Redirect;

@Pseudo
@Mixin(targets = "immersive_aircraft.entity.AircraftEntity", remap = false)
public abstract class ImmersiveAircraftWindMixin {

	@Shadow(remap = false)
	public abstract Vector3f getWindEffect();

	@Shadow(remap = false)
	public abstract float getWindStrength();

	/**
	 * Still computes the native wind effect, then, when a wind sample is available, applies
	 * directional drift and returns noise scaled by the local wind instead.
	 */
	@Redirect(method = "updateVelocity()V", remap = false, require = 0,
			at = @At(value = "INVOKE", remap = false,
					target = "Limmersive_aircraft/entity/AircraftEntity;getWindEffect()Lorg/joml/Vector3f;"))
	private Vector3f livingwind$directionalWind(@Coerce Object receiver) {
		// The coerced receiver is the aircraft whose velocity is being updated, cast to Entity for
		// the compat helpers.
		ImmersiveAircraftWindCompat.Sample sample = ImmersiveAircraftWindCompat.sample((Entity) receiver);
		Vector3f original = getWindEffect();
		// A null sample covers a disabled feature, non-positive influence, an unreadable stat, or
		// an aircraft that is dead, grounded or itself a passenger; in these cases native wind is
		// kept.
		if (sample == null) {
			return original;
		}
		return ImmersiveAircraftWindCompat.apply((Entity) receiver, sample, original, getWindStrength());
	}
}

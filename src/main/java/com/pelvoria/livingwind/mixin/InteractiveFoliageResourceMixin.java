/*
 * Intercepts resource lookups on the multi-pack resource manager so the Interactive Foliage sway
 * include is wrapped by InteractiveFoliageWindCompat. This covers both single getResource calls
 * and listResources results. Lookups of any other identifier are returned untouched.
 */
package com.pelvoria.livingwind.mixin;

import com.pelvoria.livingwind.client.compat.InteractiveFoliageWindCompat;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.Resource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin({MultiPackResourceManager.class})
public abstract class InteractiveFoliageResourceMixin {
   @Inject(method = "getResource(Lnet/minecraft/resources/Identifier;)Ljava/util/Optional;", at = @At("RETURN"), cancellable = true, require = 0)
   private void livingwind$foliageResource(Identifier id, CallbackInfoReturnable<Optional<Resource>> cir) {
      Optional<Resource> found = cir.getReturnValue();
      // Empty or null results are left alone, so a missing sway include stays missing. Only an
      // existing resource whose id isSwayInclude accepts is wrapped.
      if (found != null && found.isPresent() && InteractiveFoliageWindCompat.isSwayInclude(id)) {
         cir.setReturnValue(found.map(InteractiveFoliageWindCompat::wrapSwayResource));
      }
   }

   @Inject(method = "listResources(Ljava/lang/String;Ljava/util/function/Predicate;)Ljava/util/Map;", at = @At("RETURN"), cancellable = true, require = 0)
   private void livingwind$foliageResources(String path, Predicate<Identifier> filter, CallbackInfoReturnable<Map<Identifier, Resource>> cir) {
      Map<Identifier, Resource> found = cir.getReturnValue();
      // A null map or one without the sway include id passes through unchanged.
      if (found != null) {
         Identifier id = InteractiveFoliageWindCompat.swayIncludeId();
         Resource resource = found.get(id);
         if (resource != null) {
            // The copy keeps the original entry order and leaves the returned map itself
            // unmodified. Putting the same key replaces only the sway entry in place.
            Map<Identifier, Resource> patched = new LinkedHashMap(found);
            patched.put(id, InteractiveFoliageWindCompat.wrapSwayResource(resource));
            cir.setReturnValue(patched);
         }
      }
   }
}

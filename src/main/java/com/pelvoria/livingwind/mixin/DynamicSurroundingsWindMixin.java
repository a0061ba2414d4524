/*
 * Before Dynamic Surroundings queues ambient sounds, removes wind sound entries from its work map
 * when the client config selects the Living Wind mode. Each key is tested by reflectively calling
 * its getLocation method. The method lookup is cached per key class.
 */
package com.pelvoria.livingwind.mixin;

import com.pelvoria.livingwind.config.ClientWindConfig;

import it.unimi.dsi.fastutil.objects.Object2FloatOpenHashMap;

import java.lang.reflect.Method;

import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Removes only Dynamic Surroundings' internal wind sound factories from the queued
 * ambient sounds, leaving the other entries untouched. */
@Pseudo
@Mixin(targets = "org.orecruncher.dsurround.processing.BiomeSoundHandler", remap = false)
public abstract class DynamicSurroundingsWindMixin {
    @Shadow(remap = false)
    private Object2FloatOpenHashMap<Object> workMap;
    /**
     * Caches one lookup per concrete class. A null result records that the class has no public
     * getLocation, so it is not looked up again.
     */
    private static final ClassValue<Method> LIVINGWIND$FACTORY_LOCATION = new ClassValue<>() {
        @Override
        protected Method computeValue(final Class<?> type) {
            try {
                return type.getMethod("getLocation");
            } catch (final NoSuchMethodException missingOptionalApi) {
                return null;
            }
        }
    };

    @Inject(method = "queueAmbientSounds", at = @At("HEAD"), require = 0, remap = false)
    private void livingwind$filterDynamicSurroundingsWind(final CallbackInfo ci) {
        if (ClientWindConfig.DYNAMIC_SURROUNDINGS_WIND_MODE.get()
                != ClientWindConfig.DynamicSurroundingsWindMode.LIVING_WIND) return;
        // Skips the scan when the map is missing or empty.
        if (workMap == null || workMap.isEmpty()) return;
        // Removing through keySet mutates the handler's map in place, dropping each matching key
        // together with its float value.
        workMap.keySet().removeIf(DynamicSurroundingsWindMixin::livingwind$isWindFactory);
    }

    private static boolean livingwind$isWindFactory(final Object factory) {
        if (factory == null) return false;
        final Method method = LIVINGWIND$FACTORY_LOCATION.get(factory.getClass());
        if (method == null) return false;
        try {
            final Object value = method.invoke(factory);
            if (!(value instanceof final Identifier id)) return false;
            // Matches the exact path biome.wind and dotted sub-paths such as biome.wind.gust, but
            // not biome.windy. Entries from other namespaces always stay.
            return "dsurround".equals(id.getNamespace())
                    && ("biome.wind".equals(id.getPath())
                    || id.getPath().startsWith("biome.wind."));
        } catch (final ReflectiveOperationException optionalApiChanged) {
            // A failing invoke keeps the entry rather than removing it.
            return false;
        }
    }
}

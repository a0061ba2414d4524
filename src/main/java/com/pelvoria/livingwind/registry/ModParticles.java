/*
 * Registers six simple particle types for ambient and wind-carried effects, keyed by
 * Registries.PARTICLE_TYPE. The types carry no extra data, so each
 * is only a named SimpleParticleType, and no particle behavior is defined here.
 */
package com.pelvoria.livingwind.registry;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModParticles {
    private static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "livingwind");

    /**
     * All six are created with the same false flag, so only their registry names set them apart; a
     * new particle needs one more entry of this form.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> AMBIENT_PIXEL =
            PARTICLES.register("ambient_pixel", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> WIND_LEAF =
            PARTICLES.register("wind_leaf", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> WIND_NEEDLES =
            PARTICLES.register("wind_needles", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> WIND_GRASS =
            PARTICLES.register("wind_grass", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> WIND_PETAL =
            PARTICLES.register("wind_petal", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> WIND_STREAK =
            PARTICLES.register("wind_streak", () -> new SimpleParticleType(false));

    private ModParticles() {
    }

    /**
     * Nothing is registered unless this receives the mod event bus.
     */
    public static void register(IEventBus modBus) {
        PARTICLES.register(modBus);
    }
}

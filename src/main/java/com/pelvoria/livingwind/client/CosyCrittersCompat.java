package com.pelvoria.livingwind.client;

import com.pelvoria.livingwind.api.ParticleWindApi;

public final class CosyCrittersCompat {
    private static final String CRITTER_PARTICLE_CLASS = "pigcart.cosycritters.particle.CritterParticle";

    private CosyCrittersCompat() {
    }

    /**
     * Can be called whether or not Cosy Critters is installed. Any load failure just leaves its
     * particles affected by wind.
     */
    public static void register() {
        try {
            ClassLoader loader = CosyCrittersCompat.class.getClassLoader();
            // Looked up by name without initializing the class, so there is no hard dependency on
            // the mod.
            Class<?> critterParticle = Class.forName(CRITTER_PARTICLE_CLASS, false, loader);
            ParticleWindApi.registerImmuneParticleClass(critterParticle);
        } catch (ClassNotFoundException ignored) {
            // Optional compat: the addon is not installed.
        } catch (LinkageError ignored) {
            // Addon is present but incompatible; leave particle immunity disabled.
        }
    }
}

// Stand-in for Minecraft's ParticleTypes: a few vanilla particle types, registered at start.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

/**
 * Registers only seven of the game's particle types.
 */
public final class ParticleTypes {
    public static final SimpleParticleType CLOUD = register("cloud");
    public static final SimpleParticleType SMOKE = register("smoke");
    public static final SimpleParticleType CAMPFIRE_COSY_SMOKE = register("campfire_cosy_smoke");
    public static final SimpleParticleType FALLING_WATER = register("falling_water");
    public static final SimpleParticleType RAIN = register("rain");
    public static final SimpleParticleType WHITE_ASH = register("white_ash");
    public static final SimpleParticleType CHERRY_LEAVES = register("cherry_leaves");

    private ParticleTypes() {
    }

    /**
     * Empty: calling it only makes the JVM load this class, which runs the registrations in the
     * static fields above.
     */
    public static void bootstrap() {
    }

    private static SimpleParticleType register(String id) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, id, new SimpleParticleType(false));
    }
}

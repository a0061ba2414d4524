// Stand-in for Minecraft's SoundInstance: one playing sound: its event and volume.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;

public interface SoundInstance {
    Identifier getLocation();
    float getVolume();

    default boolean canStartSilent() { return false; }

    static RandomSource createUnseededRandom() { return RandomSource.create(); }

    /** How a sound fades with distance. */
    enum Attenuation { NONE, LINEAR }
}

// Stand-in for Minecraft's Options: the particle setting and the per-source sound volumes.
package net.minecraft.client;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.server.level.ParticleStatus;
import net.minecraft.sounds.SoundSource;

public class Options {
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>(ParticleStatus.ALL);
    private final Map<SoundSource, Float> volumes = new EnumMap<>(SoundSource.class);

    public OptionInstance<ParticleStatus> particles() { return particles; }

    public float getSoundSourceVolume(SoundSource source) { return volumes.getOrDefault(source, 1.0F); }
}

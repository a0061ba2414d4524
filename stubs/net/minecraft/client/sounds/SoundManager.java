// Stand-in for Minecraft's SoundManager: keeps the sounds playing (started, ticked each tick, dropped when stopped).
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();

    /** Starts a sound; a silent one starts only if it may start silent. */
    public synchronized void play(SoundInstance sound) {
        if (playing.contains(sound) || (sound.getVolume() <= 0.0F && !sound.canStartSilent())) return;
        playing.add(sound);
    }

    public synchronized void stop(SoundInstance sound) {
        playing.remove(sound);
    }

    public synchronized boolean isActive(SoundInstance sound) { return playing.contains(sound); }

    /** Ticks each playing tickable sound and drops the ones that stopped. */
    public synchronized void tick() {
        for (SoundInstance sound : new ArrayList<>(playing)) {
            if (sound instanceof TickableSoundInstance tickable) {
                if (!tickable.isStopped()) tickable.tick();
                if (tickable.isStopped()) stop(sound);
            }
        }
    }

    /** Stand-in only: the sounds playing now. */
    public synchronized List<SoundInstance> playing() { return new ArrayList<>(playing); }
}

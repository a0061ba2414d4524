// Stand-in for Minecraft's SoundManager: keeps the sounds playing (started, ticked each tick, dropped when stopped);
// like the game, it plays only events that a loaded assets/<namespace>/sounds.json lists.
package net.minecraft.client.sounds;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.Identifier;

public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();
    private final Map<String, Map<String, List<String>>> soundsJson = new HashMap<>();

    /** Starts a sound; an event no sounds.json lists is skipped, and a silent one starts only if it may start silent. */
    public synchronized void play(SoundInstance sound) {
        if (!events(sound.getLocation().getNamespace()).containsKey(sound.getLocation().getPath())) return;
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

    /**
     * The events a namespace's sounds.json lists, each with the sound files it names that exist
     * under assets/<namespace>/sounds/ (an event whose files are all missing is dropped, as the game drops it).
     */
    private Map<String, List<String>> events(String namespace) {
        return soundsJson.computeIfAbsent(namespace, ns -> {
            Map<String, List<String>> events = new HashMap<>();
            try (InputStream in = SoundManager.class.getResourceAsStream("/assets/" + ns + "/sounds.json")) {
                if (in == null) return events;
                JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().entrySet().forEach(event -> {
                    List<String> files = new ArrayList<>();
                    for (JsonElement file : event.getValue().getAsJsonObject().getAsJsonArray("sounds")) {
                        Identifier id = Identifier.parse(file.getAsString());
                        if (SoundManager.class.getResource("/assets/" + id.getNamespace() + "/sounds/" + id.getPath() + ".ogg") != null) files.add(id.toString());
                    }
                    if (!files.isEmpty()) events.put(event.getKey(), files);
                });
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return events;
        });
    }

    /** Stand-in only: the sound files a playing sound's event names in sounds.json. */
    public synchronized List<String> soundFiles(SoundInstance sound) {
        return events(sound.getLocation().getNamespace()).get(sound.getLocation().getPath());
    }

    /** Stand-in only: the sounds playing now. */
    public synchronized List<SoundInstance> playing() { return new ArrayList<>(playing); }
}

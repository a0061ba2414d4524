// Stand-in for Minecraft's ParticleEngine: keeps the registered providers (on sprite sets read from the particle definitions), the live particles, how many of each type were added and where the latest ones were added; ticks particles and drops dead ones.
package net.minecraft.client.particle;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentSkipListMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public class ParticleEngine {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    private final Map<String, Integer> added = new ConcurrentSkipListMap<>();
    private final Deque<Added> recent = new ArrayDeque<>();

    /** Stand-in only: one added particle: its type id and where it was added. */
    public record Added(String type, double x, double y, double z) { }

    /**
     * Registers a provider built on the type's sprite set, filled as the game's resource load fills
     * it: with the textures that assets/<namespace>/particles/<path>.json names, each read from
     * assets/<namespace>/textures/particle/<path>.png. Without a definition the set stays empty.
     */
    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        Identifier id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
        List<TextureAtlasSprite> sprites = new ArrayList<>();
        try (InputStream in = ParticleEngine.class.getResourceAsStream("/assets/" + id.getNamespace() + "/particles/" + id.getPath() + ".json")) {
            if (in != null) {
                for (JsonElement texture : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("textures")) {
                    Identifier name = Identifier.parse(texture.getAsString());
                    try (InputStream png = ParticleEngine.class.getResourceAsStream("/assets/" + name.getNamespace() + "/textures/particle/" + name.getPath() + ".png")) {
                        if (png == null) throw new IOException("Missing texture " + name);
                        sprites.add(new TextureAtlasSprite(new SpriteContents(name, NativeImage.read(png))));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to load particle definition " + id, e);
        }
        providers.put(type, registration.create(SpriteSet.of(sprites)));
    }

    /** Makes a particle through the type's provider and adds it; null when the type has no provider. */
    @SuppressWarnings("unchecked")
    public Particle createParticle(ClientLevel level, ParticleOptions options, double x, double y, double z,
                                   double xd, double yd, double zd) {
        ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>) providers.get(options.getType());
        if (provider == null) return null;
        Particle particle;
        try {
            particle = provider.createParticle(options, level, x, y, z, xd, yd, zd, level.getRandom());
        } catch (RuntimeException e) {
            throw new IllegalStateException("Exception while adding particle " + BuiltInRegistries.PARTICLE_TYPE.getKey(options.getType()), e);
        }
        if (particle != null) {
            String type = String.valueOf(BuiltInRegistries.PARTICLE_TYPE.getKey(options.getType()));
            synchronized (particles) {
                particles.add(particle);
                if (recent.size() == 10000) recent.removeFirst();
                recent.addLast(new Added(type, x, y, z));
            }
            added.merge(type, 1, Integer::sum);
        }
        return particle;
    }

    /** Makes a particle in the game's current level, as above; null when no level is loaded. */
    public Particle createParticle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        ClientLevel level = net.minecraft.client.Minecraft.getInstance().level;
        return level == null ? null : createParticle(level, options, x, y, z, xd, yd, zd);
    }

    public void tick() {
        for (Particle particle : particles()) particle.tick();
        synchronized (particles) { particles.removeIf(p -> !p.isAlive()); }
    }

    /** Stand-in only: the extracted quads of every live quad particle, as a frame draws them. */
    public QuadParticleRenderState extract(Camera camera, float partialTick) {
        QuadParticleRenderState state = new QuadParticleRenderState();
        for (Particle particle : particles()) {
            if (particle instanceof SingleQuadParticle quad) quad.extract(state, camera, partialTick);
        }
        return state;
    }

    /** Stand-in only: the live particles. */
    public List<Particle> particles() {
        synchronized (particles) { return new ArrayList<>(particles); }
    }

    /** Stand-in only: the latest 10000 additions, oldest first. */
    public List<Added> recentlyAdded() {
        synchronized (particles) { return new ArrayList<>(recent); }
    }

    /** Stand-in only: how many particles of each type id have been added. */
    public Map<String, Integer> addedCounts() { return new TreeMap<>(added); }

    /** Turns a type's sprite set into its provider. */
    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }
}

// Stand-in for Minecraft's MappedRegistry: an ordered id -> value map with its reverse and tags.
package net.minecraft.core;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new IdentityHashMap<>();
    private final Map<T, Holder.Reference<T>> holders = new IdentityHashMap<>();
    private final Map<TagKey<T>, Set<T>> tags = new HashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public synchronized Holder.Reference<T> register(Identifier id, T value) {
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration " + id + " in " + key.location());
        }
        byId.put(id, value);
        // A value registered under a second id replaces its reverse entry and holder here, whereas
        // the game's registry rejects a duplicate value with IllegalStateException.
        byValue.put(value, id);
        Holder.Reference<T> holder = new Holder.Reference<>(this, ResourceKey.create(key, id), value);
        holders.put(value, holder);
        return holder;
    }

    /** Adds values to a tag, as the game's data packs do. */
    @SafeVarargs
    public final void addToTag(TagKey<T> tag, T... values) {
        Set<T> set = tags.computeIfAbsent(tag, t -> Collections.newSetFromMap(new IdentityHashMap<>()));
        Collections.addAll(set, values);
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }
    @Override public Identifier getKey(T value) { return byValue.get(value); }
    @Override public T getValue(Identifier id) { return id == null ? null : byId.get(id); }
    @Override public boolean containsKey(Identifier id) { return byId.containsKey(id); }
    @Override public Set<Identifier> keySet() { return Collections.unmodifiableSet(new HashSet<>(byId.keySet())); }
    @Override public Iterator<T> iterator() { return Collections.unmodifiableCollection(byId.values()).iterator(); }

    @Override public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> holder = holders.get(value);
        return holder != null ? holder : new Holder.Direct<>(value);
    }

    @Override public boolean isInTag(TagKey<T> tag, T value) {
        Set<T> set = tags.get(tag);
        // A tag is read from classpath data lazily on first query, and only when addToTag never
        // filled it, whereas the game binds all tags when data packs load.
        if (set == null) set = loadTag(tag);
        return set != null && set.contains(value);
    }

    /**
     * A tag not filled by code is read from data on the classpath, as the game loads data-pack tags:
     * data/<namespace>/tags/<registry>/<path>.json, whose "values" name entries or other tags (#id).
     * Entries not registered here are skipped; a tag with no file stays empty.
     */
    private synchronized Set<T> loadTag(TagKey<T> tag) {
        if (tags.containsKey(tag)) return tags.get(tag);
        Set<T> set = Collections.newSetFromMap(new IdentityHashMap<>());
        tags.put(tag, set);
        String file = "/data/" + tag.location().getNamespace() + "/tags/" + key.location().getPath() + "/" + tag.location().getPath() + ".json";
        try (java.io.InputStream in = MappedRegistry.class.getResourceAsStream(file)) {
            if (in == null) return set;
            String json = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"(#?[a-z0-9_.-]+:[a-z0-9_./-]+)\"").matcher(json);
            while (m.find()) {
                String entry = m.group(1);
                if (entry.startsWith("#")) {
                    TagKey<T> inner = TagKey.create(key, Identifier.parse(entry.substring(1)));
                    Set<T> members = tags.containsKey(inner) ? tags.get(inner) : loadTag(inner);
                    set.addAll(members);
                } else if (byId.containsKey(Identifier.parse(entry))) {
                    set.add(byId.get(Identifier.parse(entry)));
                }
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return set;
    }
}

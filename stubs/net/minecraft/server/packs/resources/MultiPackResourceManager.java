// Stand-in for Minecraft's MultiPackResourceManager: resources by id, the later pack winning, and listings by path.
package net.minecraft.server.packs.resources;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.resources.Identifier;

public class MultiPackResourceManager implements ResourceProvider {
    /**
     * Never filled in this stub, so lookups and listings always come back empty, unlike
     * Minecraft's.
     */
    private final Map<Identifier, Resource> resources = new LinkedHashMap<>();

    @Override public Optional<Resource> getResource(Identifier id) { return Optional.ofNullable(resources.get(id)); }

    public Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter) {
        Map<Identifier, Resource> found = new LinkedHashMap<>();
        resources.forEach((id, resource) -> {
            if (id.getPath().startsWith(path + "/") && filter.test(id)) found.put(id, resource);
        });
        return found;
    }
}

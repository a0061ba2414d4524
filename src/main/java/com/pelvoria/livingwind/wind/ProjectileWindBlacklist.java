/*
 * Decides whether an entity's type is excluded from projectile wind, using a set of registry ID
 * strings. That set is the built-in IDs, minus the configured exceptions, plus the configured
 * additions. excludes compares the config lists it is handed against the ones last used and
 * rebuilds on any change, so a replaced config list is picked up on the next check. The rebuilt
 * immutable set is published with a single volatile write.
 */
package com.pelvoria.livingwind.wind;

import com.pelvoria.livingwind.config.WindConfig;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;

/** Provides O(1), config-change-aware exclusion checks for projectile wind resistance. */
public final class ProjectileWindBlacklist {
    private static volatile List<? extends String> source;
    private static volatile List<? extends String> exceptionSource;
    /**
     * Holds only the built-in IDs until the first rebuild.
     */
    private static volatile Set<String> excluded = Set.copyOf(BuiltinProjectileBlacklist.IDS);

    private ProjectileWindBlacklist() {}

    public static boolean excludes(Entity entity) {
        List<? extends String> added = WindConfig.ENTITY_WIND_PROJECTILE_BLACKLIST.get();
        List<? extends String> exceptions = WindConfig.ENTITY_WIND_PROJECTILE_BLACKLIST_EXCEPTIONS.get();
        // This compares references, not contents, so a rebuild happens whenever the config returns
        // a different list object. The first call sees the null starting fields and always
        // rebuilds.
        if (added != source || exceptions != exceptionSource) refresh(added, exceptions);
        // Entries are stored trimmed and lower-cased, so they are matched against the entity
        // type's registry key in its "namespace:path" text form.
        return excluded.contains(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString());
    }

    public static synchronized void refresh() {
        refresh(WindConfig.ENTITY_WIND_PROJECTILE_BLACKLIST.get(), WindConfig.ENTITY_WIND_PROJECTILE_BLACKLIST_EXCEPTIONS.get());
    }

    private static synchronized void refresh(List<? extends String> added, List<? extends String> exceptions) {
        Set<String> updated = new HashSet<>(BuiltinProjectileBlacklist.IDS);
        // Exceptions are removed before additions are applied, so an ID present in both lists ends
        // up excluded, and exceptions can only cancel built-in IDs. Null entries are skipped; "
        // MOD:Arrow " becomes "mod:arrow".
        for (String rawException : exceptions) {
            if (rawException != null) updated.remove(rawException.trim().toLowerCase(Locale.ROOT));
        }
        for (String rawEntry : added) {
            if (rawEntry != null) updated.add(rawEntry.trim().toLowerCase(Locale.ROOT));
        }
        // The new set is published before the source references are recorded.
        excluded = Set.copyOf(updated);
        source = added;
        exceptionSource = exceptions;
    }
}

/*
 * Maps an entity or entity id to a wind multiplier: 0 for excluded ids, a configured value from 0
 * to 10, or 1 otherwise. Exclusions start from the built-in entity list, minus configured
 * exceptions, plus configured additions. The rules are rebuilt lazily when any of the three config
 * lists comes back as a different object, and are published as one immutable Rules value that
 * readers take without locking.
 */
package com.pelvoria.livingwind.wind;

import com.pelvoria.livingwind.config.WindConfig;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;

public final class EntityWindFilter {
    /**
     * Compared by reference only, so a list mutated in place without being replaced is not picked
     * up until refresh() is called.
     */
    private static volatile List<? extends String> lastAdded;
    private static volatile List<? extends String> lastExceptions;
    private static volatile List<? extends String> lastMultipliers;

    private record Rules(Set<String> excluded, Map<String, Double> multipliers) { }

    private static volatile Rules rules = new Rules(Set.copyOf(BuiltinEntityBlacklist.IDS), Map.of());

    private EntityWindFilter() { }

    public static double multiplier(Entity entity) {
        return entity == null ? 1.0D
                : multiplier(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString());
    }

    public static double multiplier(String id) {
        List<? extends String> added = WindConfig.ENTITY_WIND_BLACKLIST.get();
        List<? extends String> exceptions = WindConfig.ENTITY_WIND_BLACKLIST_EXCEPTIONS.get();
        List<? extends String> multipliers = WindConfig.ENTITY_WIND_MULTIPLIERS.get();
        // Unlocked check; two threads may both rebuild, each from the lists it read, and the later
        // assignment to rules wins.
        if (added != lastAdded || exceptions != lastExceptions
                || multipliers != lastMultipliers) {
            refresh(added, exceptions, multipliers);
        }
        Rules current = rules;
        // Exclusion wins over any multiplier for the same id. The id is matched as given, while
        // config keys are trimmed and lowercased.
        if (current.excluded().contains(id)) return 0.0D;
        return current.multipliers().getOrDefault(id, 1.0D);
    }

    public static synchronized void refresh() {
        refresh(WindConfig.ENTITY_WIND_BLACKLIST.get(),
                WindConfig.ENTITY_WIND_BLACKLIST_EXCEPTIONS.get(),
                WindConfig.ENTITY_WIND_MULTIPLIERS.get());
    }

    private static synchronized void refresh(
            List<? extends String> added,
            List<? extends String> exceptions,
            List<? extends String> multipliers) {
        Set<String> updated = new HashSet<>(BuiltinEntityBlacklist.IDS);
        // Exceptions are applied before additions, so an id listed in both stays excluded.
        // Exceptions only remove built-in ids.
        for (String id : exceptions) if (id != null) updated.remove(id.trim().toLowerCase(Locale.ROOT));
        for (String id : added) if (id != null) updated.add(id.trim().toLowerCase(Locale.ROOT));
        Map<String, Double> values = new HashMap<>();
        for (String entry : multipliers) {
            if (entry == null) continue;
            // Splitting at the last '=' means "a=b=0.5" has key "a=b". A missing '=' or an empty
            // key (eq <= 0) skips the entry. Example: " Minecraft:Boat = 0.5 " maps
            // "minecraft:boat" to 0.5.
            int eq = entry.lastIndexOf('=');
            if (eq <= 0) continue;
            try {
                double value = Double.parseDouble(entry.substring(eq + 1).trim());
                // Values outside 0..10, NaN, infinities and unparseable numbers are dropped
                // silently. A later duplicate key overwrites an earlier one.
                if (Double.isFinite(value) && value >= 0.0D && value <= 10.0D) {
                    values.put(entry.substring(0, eq).trim().toLowerCase(Locale.ROOT), value);
                }
            } catch (NumberFormatException ignored) { }
        }
        // Assigned before the last* fields, so an unlocked reader that sees the new lists skips
        // rebuilding and already reads the matching rules.
        rules = new Rules(Set.copyOf(updated), Map.copyOf(values));
        lastMultipliers = multipliers;
        lastAdded = added;
        lastExceptions = exceptions;
    }
}

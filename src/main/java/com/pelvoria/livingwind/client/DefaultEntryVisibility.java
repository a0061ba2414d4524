/*
 * Holds a client-side switch between showing only installed entries and showing all of them. It
 * also checks whether a raw id string names a registered particle type, block or entity type, and
 * any id that fails to parse counts as not installed.
 */
package com.pelvoria.livingwind.client;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class DefaultEntryVisibility {

    /**
     * Starts true and lives only in memory, so every launch begins with the installed-only filter.
     */
    private static boolean installedOnly = true;

    private DefaultEntryVisibility() {
    }

    public static boolean installedOnly() {
        return installedOnly;
    }

    public static void toggle() {
        installedOnly = !installedOnly;
    }

    public static boolean particleInstalled(String rawId) {
        Identifier id = Identifier.tryParse(rawId);
        return id != null && BuiltInRegistries.PARTICLE_TYPE.containsKey(id);
    }

    public static boolean blockInstalled(String rawId) {
        Identifier id = Identifier.tryParse(rawId);
        return id != null && BuiltInRegistries.BLOCK.containsKey(id);
    }

    public static boolean entityInstalled(String rawId) {
        Identifier id = Identifier.tryParse(rawId);
        return id != null && BuiltInRegistries.ENTITY_TYPE.containsKey(id);
    }
}

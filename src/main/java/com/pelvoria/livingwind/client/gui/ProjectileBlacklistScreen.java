/*
 * Edits the projectile entity types that entity wind skips, in the same way as the particle
 * blacklist: custom ids plus removed built-in ids (exceptions), both loaded from the config in the
 * constructor. entries() lists the built-in ids that are not excepted, optionally only installed
 * ones, and then the custom ids, with a custom id replacing a built-in row of the same id. The
 * remove buttons, Restore Defaults and the picker callback change only these two collections and
 * rebuild the rows. onSave writes and saves both config lists, refreshes the live projectile
 * blacklist and returns to the parent screen.
 */
package com.pelvoria.livingwind.client.gui;

import com.pelvoria.livingwind.client.DefaultEntryVisibility;
import com.pelvoria.livingwind.config.WindConfig;
import com.pelvoria.livingwind.wind.BuiltinProjectileBlacklist;
import com.pelvoria.livingwind.wind.ProjectileWindBlacklist;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Scrollable editor for projectile entity types excluded from entity wind. */
public final class ProjectileBlacklistScreen extends GroupedConfigListScreen {

    private final List<String> custom = new ArrayList<>();
    /**
     * Insertion-ordered, so the saved exception list follows the order in which built-ins were
     * removed.
     */
    private final Set<String> exceptions = new LinkedHashSet<>();

    public ProjectileBlacklistScreen(final Screen parent) {
        super(parent, "Entity Wind - Projectile Blacklist");
        this.custom.addAll(WindConfig.ENTITY_WIND_PROJECTILE_BLACKLIST.get());
        this.exceptions.addAll(WindConfig.ENTITY_WIND_PROJECTILE_BLACKLIST_EXCEPTIONS.get());
    }

    @Override protected String helpText() {
        return "Listed projectile types ignore entity wind when projectile wind is enabled.";
    }

    @Override protected List<Entry> entries() {
        // Keyed by id, so a custom entry replaces the built-in row of the same id in place.
        final Map<String, Entry> result = new LinkedHashMap<>();
        for (final String id : BuiltinProjectileBlacklist.IDS) {
            if (!this.exceptions.contains(id)
                    && (!DefaultEntryVisibility.installedOnly()
                    || DefaultEntryVisibility.entityInstalled(id))) {
                result.put(id, new Entry(id, true, false));
            }
        }
        for (final String id : this.custom) {
            result.put(id, new Entry(id, BuiltinProjectileBlacklist.contains(id), true));
        }
        return new ArrayList<>(result.values());
    }

    @Override protected void addEntryWidgets(final Entry e, final int left, final int y) {
        // Built-in rows are read-only unless default editing is on.
        if (e.builtin() && !this.editDefaults) return;
        this.addRowWidget(Button.builder(Component.literal("×"), b -> {
            // Removing a built-in records an exception and drops any custom copy, so the row
            // really disappears.
            if (e.builtin()) { this.exceptions.add(e.id()); this.custom.remove(e.id()); }
            else this.custom.remove(e.id());
            this.refreshRows();
        }).tooltip(Tooltip.create(Component.literal("Remove exclusion"))).bounds(left + 413, y, 25, 20).build());
    }

    @Override protected void addExtraFooter(final int left, final int y) {
        this.addRenderableWidget(Button.builder(Component.literal("Restore Defaults"), b -> {
            // Only the exceptions are cleared; custom exclusions stay.
            this.exceptions.clear(); this.refreshRows();
        }).tooltip(Tooltip.create(Component.literal("Restore all removed built-in projectile exclusions")))
          .bounds(left, y, 107, 20).build());
    }

    private void add(final String id) {
        // Re-adding a built-in just lifts its exception, and custom ids are never stored twice.
        if (BuiltinProjectileBlacklist.contains(id)) { this.exceptions.remove(id); this.custom.remove(id); }
        else if (!this.custom.contains(id)) this.custom.add(id);
        this.refreshRows();
    }

    @Override protected void onAddEntry() {
        final Set<String> ids = new HashSet<>();
        for (final Entry e : this.entries()) ids.add(e.id());
        // Ids already listed arrive as already selected, and built-ins that are not excepted
        // cannot be picked.
        this.minecraft.gui.setScreen(new ProjectileTypePickerScreen(this, ids, this::add,
                Component.literal("Add Projectile Exclusion"),
                id -> BuiltinProjectileBlacklist.contains(id) && !this.exceptions.contains(id)));
    }

    @Override protected void onSave() {
        WindConfig.ENTITY_WIND_PROJECTILE_BLACKLIST.set(new ArrayList<>(this.custom));
        WindConfig.ENTITY_WIND_PROJECTILE_BLACKLIST_EXCEPTIONS.set(new ArrayList<>(this.exceptions));
        WindConfig.ENTITY_WIND_PROJECTILE_BLACKLIST.save();
        WindConfig.ENTITY_WIND_PROJECTILE_BLACKLIST_EXCEPTIONS.save();
        // Refreshing after the save makes entity wind use the new lists at once.
        ProjectileWindBlacklist.refresh();
        this.minecraft.gui.setScreen(this.parent);
    }
}

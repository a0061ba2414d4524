/*
 * Edits which entity types ignore generic wind, kept as a built-in list minus removed defaults
 * (exceptions) plus a custom list. entries() merges the two for display, and the remove and add
 * actions move IDs between them. onSave() stores both lists, has EntityWindFilter refresh and
 * returns to the parent.
 */
package com.pelvoria.livingwind.client.gui;

import com.pelvoria.livingwind.client.DefaultEntryVisibility;
import com.pelvoria.livingwind.config.WindConfig;
import com.pelvoria.livingwind.wind.BuiltinEntityBlacklist;
import com.pelvoria.livingwind.wind.EntityWindFilter;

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

public final class EntityBlacklistScreen extends GroupedConfigListScreen {
    private final List<String> custom = new ArrayList<>();
    private final Set<String> exceptions = new LinkedHashSet<>();

    public EntityBlacklistScreen(Screen parent) {
        super(parent, "Entity Wind - Entity Blacklist");
        custom.addAll(WindConfig.ENTITY_WIND_BLACKLIST.get());
        exceptions.addAll(WindConfig.ENTITY_WIND_BLACKLIST_EXCEPTIONS.get());
    }

    @Override
    protected String helpText() {
        return "Listed entity types ignore generic wind; dedicated integrations are separate.";
    }

    @Override
    protected List<Entry> entries() {
        // Keyed by ID, so a custom entry replaces a built-in one with the same ID while keeping
        // its position; built-ins that were removed, or that are not installed while filtering is
        // on, are left out.
        Map<String, Entry> map = new LinkedHashMap<>();
        for (String id : BuiltinEntityBlacklist.IDS) {
            if (!exceptions.contains(id)
                    && (!DefaultEntryVisibility.installedOnly()
                    || DefaultEntryVisibility.entityInstalled(id))) {
                map.put(id, new Entry(id, true, false));
            }
        }
        for (String id : custom) map.put(id, new Entry(id, BuiltinEntityBlacklist.contains(id), true));
        return new ArrayList<>(map.values());
    }

    @Override
    protected void addEntryWidgets(Entry e, int left, int y) {
        // Built-in rows get a remove button only while defaults are editable.
        if (e.builtin() && !editDefaults) return;
        addRowWidget(Button.builder(Component.literal("×"), b -> {
                    if (e.builtin()) {
                        // A built-in is removed by recording an exception; its custom copy is
                        // dropped too, or it would still be listed.
                        exceptions.add(e.id()); custom.remove(e.id());
                    } else custom.remove(e.id());
                    refreshRows();
                }).tooltip(Tooltip.create(Component.literal("Remove exclusion")))
                .bounds(left + 413, y, 25, 20).build());
    }

    @Override
    protected void addExtraFooter(int left, int y) {
        addRenderableWidget(Button.builder(Component.literal("Restore Defaults"), b -> {
                    // Restores removed built-ins only; custom entries stay.
                    exceptions.clear(); refreshRows();
                }).tooltip(Tooltip.create(Component.literal("Restore all removed built-in entity exclusions")))
                .bounds(left, y, 107, 20).build());
    }

    private void add(String id) {
        // Re-adding a built-in clears its exception and any custom copy, so it is listed through
        // the built-in list alone; other IDs are appended once.
        if (BuiltinEntityBlacklist.contains(id)) {
            exceptions.remove(id); custom.remove(id);
        } else if (!custom.contains(id)) custom.add(id);
        refreshRows();
    }

    @Override
    protected void onAddEntry() {
        // Passes the listed IDs, plus a test that is true for built-ins still in effect.
        Set<String> ids = new HashSet<>();
        for (var e : entries()) ids.add(e.id());
        minecraft.gui.setScreen(new ProjectileTypePickerScreen(
                this, ids, this::add, Component.literal("Add Entity Exclusion"),
                id -> BuiltinEntityBlacklist.contains(id) && !exceptions.contains(id)));
    }

    @Override
    protected void onSave() {
        // Stores copies of both lists and saves them, then has EntityWindFilter refresh.
        WindConfig.ENTITY_WIND_BLACKLIST.set(new ArrayList<>(custom));
        WindConfig.ENTITY_WIND_BLACKLIST_EXCEPTIONS.set(new ArrayList<>(exceptions));
        WindConfig.ENTITY_WIND_BLACKLIST.save();
        WindConfig.ENTITY_WIND_BLACKLIST_EXCEPTIONS.save();
        EntityWindFilter.refresh();
        minecraft.gui.setScreen(parent);
    }
}

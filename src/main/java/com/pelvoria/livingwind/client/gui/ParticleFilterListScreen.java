/*
 * Edits the list of particle ids that generic wind skips, built from two pieces of state loaded
 * once in the constructor: custom ids the user added and built-in preset ids the user removed
 * (exceptions). entries() merges the built-in preset, minus exceptions and optionally minus
 * particles that are not installed, with the custom list to produce the rows. The remove buttons,
 * Restore Defaults and the picker callback only change these two collections and then rebuild the
 * rows. Nothing reaches the config until onSave writes and saves both lists, refreshes the live
 * filter and returns to the parent screen.
 */
package com.pelvoria.livingwind.client.gui;

import com.pelvoria.livingwind.client.BuiltinParticleBlacklist;
import com.pelvoria.livingwind.client.DefaultEntryVisibility;
import com.pelvoria.livingwind.client.ParticleWindFilter;
import com.pelvoria.livingwind.config.ClientWindConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Scrollable list of particle IDs the wind should skip. */
public final class ParticleFilterListScreen extends GroupedConfigListScreen {

    /**
     * Ids the user added, in the order they were added; rows for these are marked custom.
     */
    private final List<String> custom = new ArrayList<>();
    /**
     * Built-in preset ids the user removed; these are left out of the rows even though the preset
     * still contains them.
     */
    private final Set<String> exceptions = new HashSet<>();

    public ParticleFilterListScreen(final Screen parent) {
        super(parent, "Living Wind Particle Blacklist");
        this.custom.addAll(ClientWindConfig.PARTICLE_FILTER.get());
        this.exceptions.addAll(ClientWindConfig.BUILTIN_BLACKLIST_EXCEPTIONS.get());
    }

    @Override
    protected String helpText() {
        return "Listed particles ignore generic wind. Unlock to exempt a built-in preset.";
    }

    @Override
    protected List<Entry> entries() {
        // Keyed by id, so a custom id that is also built in replaces the built-in row while
        // keeping that row's earlier position instead of adding a duplicate.
        final Map<String, Entry> map = new LinkedHashMap<>();
        for (final String id : BuiltinParticleBlacklist.installedIds()) {
            if (!this.exceptions.contains(id)
                    && (!DefaultEntryVisibility.installedOnly()
                    || DefaultEntryVisibility.particleInstalled(id))) {
                // Built-in rows come first; their third argument is false, and it is true only for
                // ids taken from the custom list.
                map.put(id, new Entry(id, true, false));
            }
        }
        for (final String id : this.custom) {
            map.put(id, new Entry(id, BuiltinParticleBlacklist.contains(id), true));
        }
        return new ArrayList<>(map.values());
    }

    @Override
    protected void addEntryWidgets(final Entry entry, final int left, final int y) {
        // Built-in rows get no remove button unless default editing is on.
        if (entry.builtin() && !this.editDefaults) return;
        this.addRowWidget(Button.builder(Component.literal("×"), b -> {
            // A built-in id is hidden by recording an exception, and any custom copy is dropped so
            // it cannot bring the row back; a plain custom id is just deleted from the list.
            if (entry.builtin()) { this.exceptions.add(entry.id()); this.custom.remove(entry.id()); }
            else this.custom.remove(entry.id());
            this.refreshRows();
        }).tooltip(Tooltip.create(Component.literal("Remove this entry (built-ins can be restored)")))
          .bounds(left + 413, y, 25, 20).build());
    }

    @Override
    protected void addExtraFooter(final int left, final int y) {
        this.addRenderableWidget(Button.builder(Component.literal("Restore Defaults"), b -> {
            // Clearing the exceptions brings every removed built-in back; custom ids are left as
            // they are.
            this.exceptions.clear(); this.refreshRows();
        }).tooltip(Tooltip.create(Component.literal("Restore all removed built-in particle blacklist entries")))
          .bounds(left, y, 107, 20).build());
    }

    private void add(final String id) {
        // Picking a built-in id restores it by removing its exception rather than storing it
        // twice, and a non-built-in id is appended only once.
        if (BuiltinParticleBlacklist.contains(id)) {
            this.exceptions.remove(id); this.custom.remove(id);
        } else if (!this.custom.contains(id)) this.custom.add(id);
        this.refreshRows();
    }

    @Override
    protected void onAddEntry() {
        // The picker receives the ids now shown as already selected; built-ins that are still
        // active are passed as unpickable.
        this.minecraft.gui.setScreen(new ParticlePickerScreen(
                this, new HashSet<>(this.currentEntries()), this::add,
                Component.literal("Add Particles to Blacklist"),
                id -> BuiltinParticleBlacklist.contains(id) && !this.exceptions.contains(id)));
    }

    private List<String> currentEntries() {
        final List<String> ids = new ArrayList<>();
        for (final Entry e : this.entries()) ids.add(e.id());
        return ids;
    }

    @Override
    protected void onSave() {
        // Fresh lists are written, so the config keeps its own values and not this screen's live
        // collections; the order of exceptions follows HashSet iteration.
        ClientWindConfig.PARTICLE_FILTER.set(new ArrayList<>(this.custom));
        ClientWindConfig.BUILTIN_BLACKLIST_EXCEPTIONS.set(new ArrayList<>(this.exceptions));
        ClientWindConfig.PARTICLE_FILTER.save();
        ClientWindConfig.BUILTIN_BLACKLIST_EXCEPTIONS.save();
        // Refreshing after the save makes the running filter use the new lists at once.
        ParticleWindFilter.refresh();
        this.minecraft.gui.setScreen(this.parent);
    }
}

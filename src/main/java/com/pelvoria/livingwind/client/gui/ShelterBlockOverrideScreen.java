/*
 * Edits block id overrides that set each block to BLOCKING or PERMEABLE, using either the server
 * list or the local visual list. The constructor parses the stored "id=MODE" strings into a map
 * that keeps their order. Each row can toggle its mode or remove its entry, and new ids arrive
 * through a block picker. Saving encodes the map back into the chosen config value and returns to
 * the parent.
 */
package com.pelvoria.livingwind.client.gui;

import com.pelvoria.livingwind.client.ShelterBlockOverrides;
import com.pelvoria.livingwind.config.ClientWindConfig;
import com.pelvoria.livingwind.config.WindConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Editor for BLOCKING / PERMEABLE shelter block override entries. */
public final class ShelterBlockOverrideScreen extends GroupedConfigListScreen {

    /**
     * Insertion order keeps rows and saved output in the stored order, with new ids last.
     */
    private final Map<String, ShelterBlockOverrides.Mode> overrides = new LinkedHashMap<>();
    private final boolean serverRules;

    public ShelterBlockOverrideScreen(Screen parent) {
        this(parent, false);
    }

    public ShelterBlockOverrideScreen(Screen parent, boolean serverRules) {
        super(parent, serverRules ? "Server Shelter Block Overrides" : "Local Visual Shelter Overrides");
        this.serverRules = serverRules;
        for (String raw : serverRules ? WindConfig.SERVER_SHELTER_BLOCK_OVERRIDES.get() : ClientWindConfig.SHELTER_BLOCK_OVERRIDES.get()) {
            if (!ShelterBlockOverrides.validEntry(raw)) continue;
            // Splits at the last '=', then trims the id and uppercases the mode, so
            // "minecraft:glass = permeable" becomes "minecraft:glass" with PERMEABLE.
            int eq = raw.lastIndexOf('=');
            overrides.put(raw.substring(0, eq).trim(),
                    ShelterBlockOverrides.Mode.valueOf(raw.substring(eq + 1).trim().toUpperCase(Locale.ROOT)));
        }
    }

    @Override protected String helpText() {
        return serverRules ? "Shared shelter rules (max 128). Remote servers edit livingwind-common.toml. BLOCKING stops airflow; PERMEABLE lets it pass."
                : "Visual-only rules. Server shelter rules take priority. Remove an entry to restore automatic detection.";
    }

    @Override protected List<Entry> entries() {
        List<Entry> result = new ArrayList<>();
        for (String id : overrides.keySet()) result.add(new Entry(id, false, true));
        return result;
    }

    @Override protected void addEntryWidgets(Entry e, int left, int y) {
        Button b = Button.builder(Component.literal(overrides.get(e.id()).name()), button -> {
            // Any mode other than BLOCKING becomes BLOCKING.
            ShelterBlockOverrides.Mode next = overrides.get(e.id()) == ShelterBlockOverrides.Mode.BLOCKING
                    ? ShelterBlockOverrides.Mode.PERMEABLE : ShelterBlockOverrides.Mode.BLOCKING;
            overrides.put(e.id(), next);
            button.setMessage(Component.literal(next.name()));
        }).tooltip(Tooltip.create(Component.literal("Toggle whether this block stops wind"))).bounds(left + 301, y, 101, 20).build();
        addRowWidget(b);
        // Removes the entry, then rebuilds the rows so it disappears.
        addRowWidget(Button.builder(Component.literal("×"), button -> { overrides.remove(e.id()); refreshRows(); })
                .tooltip(Tooltip.create(Component.literal("Restore automatic detection"))).bounds(left + 413, y, 25, 20).build());
    }

    private void add(String id) {
        // The server list is capped at 128 entries; an id already present still passes, and
        // `putIfAbsent` keeps its current mode.
        if (serverRules && overrides.size() >= 128 && !overrides.containsKey(id)) return;
        overrides.putIfAbsent(id, ShelterBlockOverrides.Mode.BLOCKING);
        refreshRows();
    }

    @Override protected void onAddEntry() {
        Set<String> ids = new HashSet<>(overrides.keySet());
        // The picker gets a copy of the current ids to mark them as picked; each new pick calls
        // `add`.
        minecraft.gui.setScreen(new BlockPickerScreen(this, ids, this::add, Component.literal("Add Shelter Blocks")));
    }

    @Override protected void onSave() {
        List<String> encoded = new ArrayList<>();
        for (Map.Entry<String, ShelterBlockOverrides.Mode> entry : overrides.entrySet()) encoded.add(entry.getKey() + "=" + entry.getValue().name());
        // On a remote server (a level loaded but no singleplayer server), the server list is not
        // written and the screen just returns.
        if (serverRules && minecraft.level != null && !minecraft.hasSingleplayerServer()) { minecraft.gui.setScreen(parent); return; }
        if (serverRules) { WindConfig.SERVER_SHELTER_BLOCK_OVERRIDES.set(encoded); WindConfig.SERVER_SHELTER_BLOCK_OVERRIDES.save(); }
        else { ClientWindConfig.SHELTER_BLOCK_OVERRIDES.set(encoded); ClientWindConfig.SHELTER_BLOCK_OVERRIDES.save(); }
        minecraft.gui.setScreen(parent);
    }
}

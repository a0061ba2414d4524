/*
 * Edits per-entity wind response multipliers stored as id=value strings. The constructor parses
 * them into overrides, and each row gets an edit box whose valid text is written back into
 * overrides. Text in the boxes is committed through commitVisible() before rows are rebuilt, so
 * typed values survive. onSave() encodes the map, saves it and refreshes EntityWindFilter.
 */
package com.pelvoria.livingwind.client.gui;

import com.pelvoria.livingwind.config.WindConfig;
import com.pelvoria.livingwind.wind.EntityWindFilter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class EntityResponseMultiplierListScreen extends GroupedConfigListScreen {
    /**
     * Maps an entity ID to its multiplier text as typed, in insertion order.
     */
    private final Map<String, String> overrides = new LinkedHashMap<>();
    /**
     * Edit boxes of the rows currently built, keyed by ID.
     */
    private final Map<String, EditBox> boxes = new LinkedHashMap<>();

    public EntityResponseMultiplierListScreen(Screen parent) {
        super(parent, "Entity Wind Response Multipliers");
        for (String raw : WindConfig.ENTITY_WIND_MULTIPLIERS.get()) {
            // Splits at the last equals sign; entries without one, or with nothing before it, are
            // skipped. Values are kept as text and are not checked here.
            int eq = raw.lastIndexOf('=');
            if (eq > 0) overrides.put(raw.substring(0, eq).trim(), raw.substring(eq + 1).trim());
        }
    }

    @Override
    protected String helpText() {
        return "1.0 = normal, 0 = no wind, 10 = maximum; blacklist takes priority.";
    }

    @Override
    protected List<Entry> entries() {
        List<Entry> result = new ArrayList<>();
        // Every row comes from an override, and none is marked built-in.
        for (String id : overrides.keySet()) result.add(new Entry(id, false, true));
        return result;
    }

    private String value(String id) {
        return overrides.getOrDefault(id, "1.0");
    }

    @Override
    protected void addEntryWidgets(Entry e, int left, int y) {
        EditBox box = new EditBox(font, left + 301, y, 80, 20, Component.literal("Multiplier"));
        box.setValue(value(e.id()));
        box.setEditable(!e.builtin() || editDefaults);
        // The filter admits only digits with at most one dot, including partial text such as 2. or
        // an empty box.
        NumericEditValidation.install(box, v -> v.isEmpty() || v.matches("\\d*(?:\\.\\d*)?"), v -> update(e.id(), v));
        boxes.put(e.id(), addRowWidget(box));
        if (!e.builtin() || editDefaults) {
            // Commits the other rows' typed text first, since refreshRows() rebuilds every box.
            Button.OnPress reset = b -> { commitVisible(); overrides.remove(e.id()); refreshRows(); };
            addRowWidget(e.builtin()
                    ? new RestoreDefaultButton(left + 413, y, 25, 20, reset, "Reset to default multiplier")
                    : Button.builder(Component.literal("×"), reset)
                    .tooltip(Tooltip.create(Component.literal("Remove custom multiplier")))
                    .bounds(left + 413, y, 25, 20).build());
        }
    }

    private void update(String id, String raw) {
        // Blank text, unparsable text such as a lone dot, or numbers outside 0 to 10 leave the
        // previous value; 2.5 is stored as typed, while 12 is dropped.
        if (raw == null || raw.isBlank()) return;
        try {
            double n = Double.parseDouble(raw);
            if (Double.isFinite(n) && n >= 0.0 && n <= 10.0) overrides.put(id, raw);
        } catch (NumberFormatException ignored) {}
    }

    @Override
    protected void beforeRowsChange() { commitVisible(); }
    /**
     * Writes each box's text through update(), then forgets the boxes, which are about to be
     * replaced.
     */
    private void commitVisible() { for (var e : boxes.entrySet()) update(e.getKey(), e.getValue().getValue()); boxes.clear(); }

    /**
     * A new entity starts at 1.0; an existing value is kept.
     */
    private void add(String id) { overrides.putIfAbsent(id, "1.0"); refreshRows(); }

    @Override
    protected void onAddEntry() {
        // Passes the listed IDs, plus a test that is false for every ID.
        minecraft.gui.setScreen(new ProjectileTypePickerScreen(
                this, new HashSet<>(allIds()), this::add,
                Component.literal("Add Entity Response"), id -> false));
    }

    private List<String> allIds() {
        List<String> ids = new ArrayList<>();
        for (Entry e : entries()) ids.add(e.id());
        return ids;
    }

    @Override
    protected void onSave() {
        List<String> encoded = new ArrayList<>();
        // Written in insertion order as id=value.
        for (var e : overrides.entrySet()) encoded.add(e.getKey() + "=" + e.getValue());
        WindConfig.ENTITY_WIND_MULTIPLIERS.set(encoded);
        WindConfig.ENTITY_WIND_MULTIPLIERS.save();
        EntityWindFilter.refresh();
        minecraft.gui.setScreen(parent);
    }
}

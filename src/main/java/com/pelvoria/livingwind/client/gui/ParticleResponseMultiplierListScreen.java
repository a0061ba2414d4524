/*
 * Edits per-particle wind response multipliers, which are stored in the config as "id=value"
 * strings. The constructor parses those strings into an override map and drops any entry whose
 * value equals its built-in default. Rows are the built-in defaults (all of them, or only
 * installed ones) plus every overridden id, and each row gets an edit box whose changes go into
 * the override map when they are within range. Before the rows are rebuilt, commitVisible flushes
 * the boxes so typed values survive, and onSave encodes the overrides back to strings, saves them,
 * refreshes the filter and returns to the parent screen.
 */
package com.pelvoria.livingwind.client.gui;

import com.pelvoria.livingwind.client.BuiltinParticleResponseMultipliers;
import com.pelvoria.livingwind.client.DefaultEntryVisibility;
import com.pelvoria.livingwind.client.ParticleWindFilter;
import com.pelvoria.livingwind.config.ClientWindConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Scrollable editor for per-particle response multipliers. */
public final class ParticleResponseMultiplierListScreen extends GroupedConfigListScreen {

    /**
     * Override text keyed by particle id, in insertion order, so saving keeps that order.
     */
    private final Map<String, String> overrides = new LinkedHashMap<>();
    /**
     * Edit boxes of the rows now shown; the map is emptied each time the rows are rebuilt.
     */
    private final Map<String, EditBox> boxes = new LinkedHashMap<>();

    public ParticleResponseMultiplierListScreen(final Screen parent) {
        super(parent, "Particle Wind Response Multipliers");
        // Legacy default migration runs before the config list is read, so parsing sees its
        // result.
        ParticleWindFilter.migrateLegacyStreamsDefaults();
        for (final String raw : ClientWindConfig.PARTICLE_RESPONSE_MULTIPLIERS.get()) {
            // Splitting at the last '=' lets the id part contain '=', so "a=b=2" gives id "a=b"
            // and value "2"; an entry with no '=' or a leading '=' is skipped.
            final int eq = raw.lastIndexOf('=');
            if (eq > 0) {
                final String id = raw.substring(0, eq).trim();
                final String value = raw.substring(eq + 1).trim();
                try {
                    // A built-in entry equal to its default is not kept as an override; a built-in
                    // value that does not parse as a number is still kept as text.
                    if (BuiltinParticleResponseMultipliers.isDefault(id)
                            && Float.parseFloat(value) == BuiltinParticleResponseMultipliers.defaultValue(id)) {
                        continue;
                    }
                } catch (final NumberFormatException ignored) {}
                this.overrides.put(id, value);
            }
        }
    }

    @Override
    protected String helpText() {
        return "1.0 = normal response, 0 = stationary, 10 = maximum response.";
    }

    @Override
    protected List<Entry> entries() {
        final Set<String> all = new LinkedHashSet<>(
                DefaultEntryVisibility.installedOnly()
                        ? BuiltinParticleResponseMultipliers.installedDefaults()
                        : BuiltinParticleResponseMultipliers.allDefaults());
        all.addAll(this.overrides.keySet());
        final List<Entry> result = new ArrayList<>();
        for (final String id : all) {
            // A row counts as built-in when the id has a default, and as custom when an override
            // exists; an overridden default is both.
            result.add(new Entry(id, BuiltinParticleResponseMultipliers.isDefault(id),
                    this.overrides.containsKey(id)));
        }
        return result;
    }

    private String value(final String id) {
        // Without an override, the default is shown as Float.toString text, for example 1.0f
        // becomes "1.0".
        return this.overrides.getOrDefault(id,
                Float.toString(BuiltinParticleResponseMultipliers.defaultValue(id)));
    }

    @Override
    protected void addEntryWidgets(final Entry e, final int left, final int y) {
        final EditBox box = new EditBox(this.font, left + 301, y, 80, 20, Component.literal("Multiplier"));
        box.setValue(this.value(e.id()));
        box.setEditable(!e.builtin() || this.editDefaults);
        // Only digits with at most one dot can be typed, so "2.", ".5" and "" pass while "-1" and
        // "1e3" do not; each change is offered to update().
        NumericEditValidation.install(box, v -> v.isEmpty() || v.matches("\\d*(?:\\.\\d*)?"),
                v -> this.update(e.id(), v));
        this.boxes.put(e.id(), this.addRowWidget(box));
        if (e.builtin() && !this.editDefaults) return;
        // Reset first commits the visible boxes so other rows keep their typed values; removing
        // the override then shows the default again, or removes the row of a non-default id.
        final Button.OnPress reset = b -> { this.commitVisible(); this.overrides.remove(e.id()); this.refreshRows(); };
        this.addRowWidget(e.builtin()
                ? new RestoreDefaultButton(left + 413, y, 25, 20, reset, "Reset to default multiplier")
                : Button.builder(Component.literal("×"), reset)
                .tooltip(Tooltip.create(Component.literal("Remove custom multiplier")))
                .bounds(left + 413, y, 25, 20).build());
    }

    private void update(final String id, final String raw) {
        // A blank box keeps the previous override instead of clearing it.
        if (raw == null || raw.isBlank()) return;
        // Only finite values from 0 to 10 are stored, as the raw text: "12" leaves the override
        // unchanged, and "." fails to parse and is ignored.
        try { final double n = Double.parseDouble(raw); if (Double.isFinite(n) && n >= 0 && n <= 10) this.overrides.put(id, raw); }
        catch (final NumberFormatException ignored) {}
    }

    @Override
    protected void beforeRowsChange() { this.commitVisible(); }

    private void commitVisible() {
        for (final Map.Entry<String, EditBox> e : this.boxes.entrySet()) {
            // Built-in rows without an override are skipped, so rebuilding the rows does not turn
            // a shown default into an override.
            if (BuiltinParticleResponseMultipliers.isDefault(e.getKey())
                    && !this.overrides.containsKey(e.getKey())) continue;
            this.update(e.getKey(), e.getValue().getValue());
        }
        // The map is emptied because the rebuilt rows register their boxes again.
        this.boxes.clear();
    }

    /**
     * A newly picked id starts at "1.0"; an id that already has an override keeps it.
     */
    private void add(final String id) { this.overrides.putIfAbsent(id, "1.0"); this.refreshRows(); }

    @Override
    protected void onAddEntry() {
        // No id is blocked as a built-in here, while ids already shown in the list arrive as
        // already selected.
        this.minecraft.gui.setScreen(new ParticlePickerScreen(
                this, new HashSet<>(this.allIds()), this::add,
                Component.literal("Add Particle Response"), id -> false));
    }

    private List<String> allIds() {
        final List<String> ids = new ArrayList<>();
        for (final Entry e : this.entries()) ids.add(e.id());
        return ids;
    }

    @Override
    protected void onSave() {
        final List<String> encoded = new ArrayList<>();
        // Each override is written back as "id=value" using the text as entered.
        for (final Map.Entry<String, String> e : this.overrides.entrySet()) encoded.add(e.getKey() + "=" + e.getValue());
        ClientWindConfig.PARTICLE_RESPONSE_MULTIPLIERS.set(encoded);
        ClientWindConfig.PARTICLE_RESPONSE_MULTIPLIERS.save();
        ParticleWindFilter.refresh();
        this.minecraft.gui.setScreen(this.parent);
    }
}

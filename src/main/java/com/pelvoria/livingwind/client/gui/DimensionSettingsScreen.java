/*
 * Lets the player assign a wind mode to each dimension and writes the result back to the wind
 * config. Built-in presets come from defaults(), user choices live in the overrides map, and
 * value() resolves a dimension's mode by checking overrides, then presets, then the fallback mode.
 * Typing in the input box runs updateSuggestions(), which refills matches and calls rebuildRows().
 * rebuildRows() recreates the suggestion buttons and the visible list rows, and
 * extractRenderState() draws labels, row backgrounds and the scrollbar from the same scroll
 * offset. Nothing reaches the config until save() runs, and closing the screen any other way
 * discards edits.
 */
package com.pelvoria.livingwind.client.gui;

import com.pelvoria.livingwind.config.WindConfig;
import com.pelvoria.livingwind.wind.WindDimensionBlacklist;
import com.pelvoria.livingwind.wind.WindDimensionSettings;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModList;

public final class DimensionSettingsScreen extends Screen {
    private final Screen parent;
    /**
     * Maps a dimension ID to its chosen mode, in insertion order; holds custom dimensions as well
     * as edits to preset ones.
     */
    private final Map<String, WindDimensionSettings.Mode> overrides = new LinkedHashMap<>();
    /**
     * Dimension IDs reported by the current server connection, sorted and refilled on every
     * init().
     */
    private final List<String> known = new ArrayList<>();
    /**
     * Suggestions for the current query: prefix hits first, then other substring hits; only the
     * first four get buttons.
     */
    private final List<String> matches = new ArrayList<>();
    /**
     * Every button created by rebuildRows(), kept so the next rebuild can remove them before
     * adding new ones.
     */
    private final List<Button> dynamicButtons = new ArrayList<>();
    private WindDimensionSettings.Mode fallback;
    private EditBox input;
    private Button fallbackButton;
    private Button installedButton;
    private int left;
    private int panelWidth;
    /**
     * Scroll offset of the dimension list in pixels; each row is 24 pixels tall.
     */
    private double scroll;
    private boolean installedOnly = true;
    private boolean draggingScrollbar;
    /**
     * Full ID offered as autocompletion for the current query, or null when there is none.
     */
    private String completion;

    public DimensionSettingsScreen(Screen parent) {
        super(Component.literal("Dimension Settings"));
        this.parent = parent;
        this.fallback = WindConfig.DEFAULT_DIMENSION_MODE.get();
        // Blacklisted IDs are loaded first as DISABLED, so an entry for the same ID in the modes
        // list, read afterwards, replaces it.
        for (String raw : WindConfig.DIMENSION_BLACKLIST.get()) {
            String id = raw.trim().toLowerCase(Locale.ROOT);
            if (WindDimensionBlacklist.validId(id)) overrides.put(id, WindDimensionSettings.Mode.DISABLED);
        }
        for (String entry : WindConfig.DIMENSION_MODES.get()) {
            if (!WindDimensionSettings.validEntry(entry)) continue;
            // Splits at the last equals sign and upper-cases the part after it before
            // Mode.valueOf, so the mode name may be written in any case.
            int eq = entry.lastIndexOf('=');
            overrides.put(
                    entry.substring(0, eq).trim().toLowerCase(Locale.ROOT),
                    WindDimensionSettings.Mode.valueOf(entry.substring(eq + 1).trim().toUpperCase(Locale.ROOT)));
        }
    }

    /**
     * Builds the preset map fresh on each call: the overworld follows the current fallback, nether
     * and end use the legacy modes, and mod presets follow sorted by ID, which fixes their order
     * in the list.
     */
    private Map<String, WindDimensionSettings.Mode> defaults() {
        Map<String, WindDimensionSettings.Mode> builtins = new LinkedHashMap<>();
        builtins.put("minecraft:overworld", fallback);
        builtins.put("minecraft:the_nether", WindDimensionSettings.legacyNetherMode());
        builtins.put("minecraft:the_end", WindDimensionSettings.legacyEndMode());
        WindDimensionSettings.BUILTIN_MOD_MODES.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .forEach(e -> builtins.put(e.getKey(), e.getValue()));
        return builtins;
    }

    /**
     * Checks the namespace before the first colon; minecraft IDs always count as installed, and
     * others only when a mod with that ID is loaded.
     */
    private boolean isInstalled(String id) {
        String namespace = id.substring(0, id.indexOf(':'));
        return "minecraft".equals(namespace) || ModList.get().isLoaded(namespace);
    }

    @Override
    protected void init() {
        // Caps the panel at 460 pixels, keeps at least 16 pixels of margin on each side, then
        // centers it.
        panelWidth = Math.min(460, width - 32);
        left = (width - panelWidth) / 2;
        known.clear();
        // Without a connection the known list stays empty, and only manually typed IDs can be
        // added.
        if (minecraft.getConnection() != null) {
            minecraft.getConnection().levels().forEach(key -> known.add(key.identifier().toString()));
        }
        known.sort(Comparator.naturalOrder());

        input = addRenderableWidget(new EditBox(font, left, 37, panelWidth - 75, 20, Component.literal("Dimension ID")));
        input.setMaxLength(160);
        input.setHint(Component.literal("modid:dimension"));
        input.setResponder(v -> updateSuggestions());
        addRenderableWidget(Button.builder(Component.literal("Add"), b -> addInput())
                .bounds(left + panelWidth - 70, 37, 70, 20).build());
        // Cycling the fallback changes the overworld preset, which follows it, so the rows are
        // rebuilt to show the new mode.
        fallbackButton = addRenderableWidget(Button.builder(Component.literal(fallback.name()), b -> {
                    fallback = next(fallback);
                    fallbackButton.setMessage(Component.literal(fallback.name()));
                    rebuildRows();
                }).bounds(left + panelWidth - 145, 175, 145, 20)
                .tooltip(Tooltip.create(Component.literal("Wind behavior for dimensions without a custom mode or built-in preset.")))
                .build());
        installedButton = addRenderableWidget(Button.builder(Component.literal(installedOnly ? "Installed Only" : "All"), b -> {
                    installedOnly = !installedOnly;
                    b.setMessage(Component.literal(installedOnly ? "Installed Only" : "All"));
                    b.setTooltip(installedTooltip());
                    // Toggling can shrink or grow the list, so scrolling restarts at the top.
                    scroll = 0;
                    rebuildRows();
                }).tooltip(installedTooltip())
                .bounds(left + panelWidth - 118, 201, 118, 20).build());
        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> save())
                .bounds(width / 2 - 75, height - 28, 150, 20).build());
        // Fills the suggestions and builds the first rows now that the input box exists.
        updateSuggestions();
        setInitialFocus(input);
    }

    private Tooltip installedTooltip() {
        return Tooltip.create(Component.literal(installedOnly
                ? "Showing only installed built-in presets; custom dimensions stay visible"
                : "Showing every dimension entry, including presets for uninstalled mods"));
    }

    /**
     * Returns the next constant in declaration order, wrapping from the last back to the first.
     */
    private static WindDimensionSettings.Mode next(WindDimensionSettings.Mode old) {
        var modes = WindDimensionSettings.Mode.values();
        return modes[(old.ordinal() + 1) % modes.length];
    }

    private void addInput() {
        String id = input.getValue().trim().toLowerCase(Locale.ROOT);
        // Invalid IDs are ignored, and the input is left as typed.
        if (WindDimensionBlacklist.validId(id)) add(id);
    }

    private void add(String id) {
        // Preset IDs are already listed, so only a new custom ID is stored, starting at the
        // current fallback; putIfAbsent keeps a mode already chosen. The input is cleared either
        // way.
        if (!defaults().containsKey(id)) overrides.putIfAbsent(id, fallback);
        input.setValue("");
        scroll = 0;
        updateSuggestions();
    }

    private void updateSuggestions() {
        // Returns early until init() has created the input box, since the query is read from it.
        if (input == null) return;
        matches.clear();
        String query = input.getValue().trim().toLowerCase(Locale.ROOT);
        // The first pass collects IDs not already listed that start with the query, or all of them
        // when the query is empty.
        for (String id : known) {
            if (!defaults().containsKey(id)
                    && !overrides.containsKey(id)
                    && (query.isEmpty() || id.startsWith(query))) {
                matches.add(id);
            }
        }
        // The second pass adds IDs that contain the query somewhere other than the start; with an
        // empty query every ID starts with it, so nothing is added twice.
        for (String id : known) {
            if (!defaults().containsKey(id)
                    && !overrides.containsKey(id)
                    && !id.startsWith(query)
                    && id.contains(query)) {
                matches.add(id);
            }
        }
        completion = null;
        // The completion is the first prefix match longer than the query; for the query foo:b and
        // a match foo:bar, the box shows the suffix ar as its hint.
        for (String id : matches) {
            if (!query.isEmpty() && id.startsWith(query) && id.length() > query.length()) {
                completion = id;
                break;
            }
        }
        input.setSuggestion(completion == null ? null : completion.substring(Math.min(query.length(), completion.length())));
        rebuildRows();
    }

    /**
     * Presets come first in defaults() order; when filtering, uninstalled presets are skipped
     * unless the user has overridden them. Custom IDs follow alphabetically.
     */
    private List<String> sortedIds() {
        Map<String, WindDimensionSettings.Mode> defaults = defaults();
        List<String> ids = new ArrayList<>();
        for (String id : defaults.keySet()) {
            if (installedOnly && !isInstalled(id) && !overrides.containsKey(id)) continue;
            ids.add(id);
        }
        List<String> customs = new ArrayList<>(overrides.keySet());
        customs.removeAll(defaults.keySet());
        customs.sort(Comparator.naturalOrder());
        ids.addAll(customs);
        return ids;
    }

    private WindDimensionSettings.Mode value(String id) {
        return overrides.getOrDefault(id, defaults().getOrDefault(id, fallback));
    }

    private void rebuildRows() {
        // Removes the last rebuild's buttons so that they don't stack.
        for (Button b : dynamicButtons) removeWidget(b);
        dynamicButtons.clear();
        for (int i = 0; i < Math.min(4, matches.size()); i++) {
            String id = matches.get(i);
            dynamicButtons.add(addRenderableWidget(Button.builder(Component.literal(id), b -> add(id))
                    .bounds(left, 81 + i * 21, panelWidth, 20).build()));
        }
        List<String> ids = sortedIds();
        // Clamps the offset, since the list may have shrunk since the offset was set.
        scroll = Math.max(0, Math.min(maxScroll(), scroll));
        int start = (int) (scroll / 24);
        // Rows must fit between y 221 and height minus 38. With height 400, visible is (400 - 267)
        // / 24 = 5, and up to 7 rows are tried so partly scrolled rows at both edges are covered;
        // the check below drops any row not fully inside the band.
        int visible = Math.max(0, (height - 267) / 24);
        for (int i = start; i < Math.min(ids.size(), start + visible + 2); i++) {
            String id = ids.get(i);
            // Each row sits 24 pixels below the previous one, shifted up by the scroll offset; at
            // scroll 48, row 2 lands at y 223.
            int y = 223 + i * 24 - (int) scroll;
            if (y < 221 || y + 20 > height - 38) continue;
            var modeButton = Button.builder(Component.literal(value(id).name()), b -> {
                        var changed = next(value(id));
                        // Landing on the preset value drops the override, so the row shows as
                        // default again; custom IDs always keep an entry.
                        if (defaults().containsKey(id) && changed == defaults().get(id)) overrides.remove(id);
                        else overrides.put(id, changed);
                        b.setMessage(Component.literal(changed.name()));
                    }).tooltip(Tooltip.create(Component.literal("Click to cycle wind mode. STRONG = 2x; VERY_STRONG = 3x natural strength.")))
                    .bounds(left + panelWidth - 165, y, 134, 20).build();
            dynamicButtons.add(addRenderableWidget(modeButton));
            // Removing the override returns a preset row to its preset and deletes a custom row;
            // suggestions are recomputed because a removed custom ID becomes a candidate again.
            Button.OnPress reset = b -> {
                overrides.remove(id);
                scroll = Math.max(0, Math.min(maxScroll(), scroll));
                updateSuggestions();
            };
            dynamicButtons.add(addRenderableWidget(defaults().containsKey(id)
                    ? new RestoreDefaultButton(left + panelWidth - 25, y, 23, 20, reset, "Restore built-in wind mode")
                    : Button.builder(Component.literal("×"), reset)
                    .tooltip(Tooltip.create(Component.literal("Remove custom dimension")))
                    .bounds(left + panelWidth - 25, y, 23, 20).build()));
        }
    }

    private double maxScroll() {
        // Gives the content height minus the viewport height, never negative; for 10 rows at
        // height 400 that is 240 - 133 = 107.
        return Math.max(0, sortedIds().size() * 24 - Math.max(1, height - 267));
    }

    private void save() {
        // Only overrides that differ from their preset are written; custom IDs have no preset, so
        // get returns null and they are always written.
        List<String> encoded = new ArrayList<>();
        for (var e : overrides.entrySet()) {
            var builtin = defaults().get(e.getKey());
            if (builtin != e.getValue()) encoded.add(e.getKey() + "=" + e.getValue().name());
        }
        WindConfig.DIMENSION_MODES.set(encoded);
        WindConfig.DIMENSION_MODES.save();
        WindConfig.DEFAULT_DIMENSION_MODE.set(fallback);
        WindConfig.DEFAULT_DIMENSION_MODE.save();
        // Blacklisted IDs were folded into overrides when the screen opened, so this list is
        // emptied and those IDs are now carried by the modes list.
        WindConfig.DIMENSION_BLACKLIST.set(List.of());
        WindConfig.DIMENSION_BLACKLIST.save();
        minecraft.gui.setScreen(parent);
    }

    @Override
    public void onClose() {
        // Returns to the parent without saving.
        minecraft.gui.setScreen(parent);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int key = event.key();
        // While the input has focus, this key accepts the pending completion and the next key adds
        // the typed ID; both run before the screen's default key handling.
        if (key == 258 && completion != null && input.isFocused()) {
            input.setValue(completion);
            return true;
        }
        if (key == 257 && input.isFocused()) {
            addInput();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double horizontal, double vertical) {
        if (y >= 221 && y < height - 38) {
            // Each wheel step moves 48 pixels, two rows, and a positive vertical value scrolls up.
            scroll = Math.max(0, Math.min(maxScroll(), scroll - vertical * 48));
            rebuildRows();
            return true;
        }
        return super.mouseScrolled(x, y, horizontal, vertical);
    }

    private void scrollTo(double y) {
        // Maps the pointer to an offset: the thumb is centered on the pointer, and its travel over
        // track minus thumb spans 0 to maxScroll(). With height 400 and 10 rows, the track is 141
        // and the thumb 82 pixels, so a pointer at y 262 gives offset 0.
        int track = Math.max(1, height - 259);
        int thumb = Math.max(18, (int) (track * Math.min(1, (double) track / Math.max(track, sortedIds().size() * 24))));
        scroll = Math.max(0, Math.min(maxScroll(), ((y - 221 - thumb / 2.0) / Math.max(1, track - thumb)) * maxScroll()));
        rebuildRows();
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double x = event.x();
        double y = event.y();
        int button = event.button();
        int bx = left + panelWidth + 5;
        // The hit area is wider than the drawn 6-pixel bar, and it only responds when the list can
        // scroll.
        if (button == 0 && x >= bx - 3 && x < bx + 10 && y >= 221 && y < height - 38 && maxScroll() > 0) {
            draggingScrollbar = true;
            scrollTo(y);
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        double x = event.x();
        double y = event.y();
        int button = event.button();
        if (draggingScrollbar && button == 0) {
            scrollTo(y);
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        double x = event.x();
        double y = event.y();
        int button = event.button();
        // Any left-button release ends a scrollbar drag.
        if (button == 0) draggingScrollbar = false;
        return super.mouseReleased(event);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
        super.extractRenderState(g, mx, my, pt);
        g.centeredText(font, title, width / 2, 13, 0xFFFFFFFF);
        g.text(font, "Search server dimensions or enter an ID", left, 65, 0xFFAAAAAA, false);
        // Drawn in the space the suggestion buttons would otherwise fill.
        if (matches.isEmpty()) g.text(font, "No matching dimensions; manual IDs are accepted.", left, 87, 0xFFAAAAAA, false);
        g.text(font, "Default Wind Mode:", left, 181, 0xFFE0E0E0, false);
        g.text(font, "Dimension modes (yellow = default, green = edited):", left, 207, 0xFFFFFFFF, false);
        List<String> ids = sortedIds();
        // Rows are drawn from the same scroll offset as rebuildRows(), so labels line up with
        // their buttons; overridden rows get green text, and the others yellow.
        for (int i = (int) (scroll / 24); i < ids.size(); i++) {
            int y = 223 + i * 24 - (int) scroll;
            if (y < 221 || y + 20 > height - 38) continue;
            String id = ids.get(i);
            boolean modified = overrides.containsKey(id);
            g.fill(left, y, left + panelWidth - 170, y + 20, modified ? 0x60303030 : 0x80605020);
            // IDs are cut to fit to the left of the mode button.
            g.text(font, font.plainSubstrByWidth(id, panelWidth - 184), left + 6, y + 6, modified ? 0xFF88DD88 : 0xFFFFDD55, false);
        }
        int track = Math.max(1, height - 259);
        int x = left + panelWidth + 5;
        g.fill(x, 221, x + 6, 221 + track, 0x60404040);
        int thumb = Math.max(18, (int) (track * Math.min(1, (double) track / Math.max(track, ids.size() * 24))));
        // The thumb offset is proportional to scroll divided by maxScroll(), and it is zero when
        // the list can't scroll.
        int sy = 221 + (maxScroll() == 0 ? 0 : (int) ((track - thumb) * scroll / maxScroll()));
        g.fill(x, sy, x + 6, Math.min(221 + track, sy + thumb), 0xFFC0C0C0);
    }
}

/*
 * Lets the user pick entity type ids from the full registry and reports each newly picked id
 * through a callback while staying open. `init` rebuilds the sorted id list and the layout bounds.
 * Every search edit resets the scroll and reruns `refreshResults`, which refilters, recomputes the
 * grey completion and clamps the scroll. Hit testing, wheel scrolling and rendering all share the
 * same layout fields, scroll offset and filtered list. A left click on a row adds its id to a
 * local set, and closing returns to the parent screen.
 */
package com.pelvoria.livingwind.client.gui;

import com.pelvoria.livingwind.wind.BuiltinProjectileBlacklist;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * Screen for choosing one or more projectile types from the full entity registry.
 * Multiple types may be selected; the list stays open and selections persist across
 * searches. Typing narrows the list, and a grey suggestion shows the top match,
 * accepted with Tab.
 */
public final class ProjectileTypePickerScreen extends Screen {

    /**
     * Rows repeat every ROW_HEIGHT + ROW_GAP = 22 px; hit testing, scrolling, rendering and the
     * scrollbar all use this stride.
     */
    private static final int ROW_HEIGHT = 20;
    private static final int ROW_GAP = 2;
    private static final int SCROLL_STEP_ROWS = 3;

    /**
     * Shown again by `onClose`, which the Done button also calls.
     */
    private final Screen parent;
    /** Local copy of the entries that are already selected. */
    private final Set<String> selected;
    /** Called when the user adds an entry. */
    private final Consumer<String> onSelect;

    /**
     * `filtered` is the visible view; indices from `indexAt` and the render loop index into it,
     * not into `allEntities`.
     */
    private final List<String> allEntities = new ArrayList<>();
    private final List<String> filtered = new ArrayList<>();

    private EditBox search;

    /**
     * Set in `init`; the rightmost 7 px of this band are left to the scrollbar, not to rows.
     */
    private int listLeft;
    private int listRight;
    private int listTop;
    private int listBottom;

    /**
     * Pixel offset into the list content, kept within [0, maxScroll()] by `clampScroll`.
     */
    private double scrollAmount;

    /** The full entry shown in the grey inline suggestion ({@code null} when none). */
    private String completionCandidate;

    /**
     * Tested for each drawn row to give built-in entries their own colours.
     */
    private final java.util.function.Predicate<String> builtinActive;

    public ProjectileTypePickerScreen(Screen parent, Set<String> selected, Consumer<String> onSelect) {
        this(parent, selected, onSelect, Component.translatable("livingwind.config.projectilePicker.title"));
    }

    /** Variant with a custom title. */
    public ProjectileTypePickerScreen(Screen parent, Set<String> selected, Consumer<String> onSelect, Component title) {
        this(parent, selected, onSelect, title, BuiltinProjectileBlacklist::contains);
    }

    /** Variant that also takes the predicate marking which entries are built-in. */
    public ProjectileTypePickerScreen(Screen parent, Set<String> selected, Consumer<String> onSelect,
            Component title, java.util.function.Predicate<String> builtinActive) {
        super(title);
        this.builtinActive = builtinActive;
        this.parent = parent;
        // The copy means ticks added here don't change the caller's set; the caller learns of
        // additions only through `onSelect`.
        this.selected = new HashSet<>(selected);
        this.onSelect = onSelect;
    }

    // ── Layout & filtering ─────────────────────────────────────────────────────

    @Override
    protected void init() {
        // Cleared first so a repeated `init` does not duplicate the ids.
        allEntities.clear();
        for (Identifier id : BuiltInRegistries.ENTITY_TYPE.keySet()) {
            allEntities.add(id.toString());
        }
        allEntities.sort(Comparator.naturalOrder());

        // The panel is the screen width minus 30, clamped to 220..380 and centred; for example,
        // width 300 gives a 270 wide panel with listLeft 15.
        int panelWidth = Math.min(380, Math.max(220, width - 30));
        listLeft = (width - panelWidth) / 2;
        listRight = listLeft + panelWidth;
        listTop = 61;
        // The list keeps at least 40 px of height on short screens; height 80 gives listBottom 101
        // rather than 35.
        listBottom = Math.max(listTop + 40, height - 45);

        search = addRenderableWidget(new EditBox(font, listLeft, 34, panelWidth, 20,
                Component.translatable("livingwind.config.projectilePicker.search")));
        search.setMaxLength(160);
        search.setHint(Component.translatable("livingwind.config.projectilePicker.searchHint"));
        // Any edit jumps back to the top, because old offsets mean nothing for a new result list.
        search.setResponder(ignored -> {
            scrollAmount = 0;
            refreshResults();
        });

        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> onClose())
                .bounds(width / 2 - 75, height - 27, 150, 20).build());

        // Runs after `search` is assigned so `normalizedQuery` reads the box rather than returning
        // empty.
        refreshResults();
        setInitialFocus(search);
    }

    private void refreshResults() {
        String query = normalizedQuery();
        filtered.clear();
        // Prefix matches come first and substring-only matches after, each in sorted order. Ids
        // carry a namespace, so "arrow" matches "minecraft:arrow" only in the second pass.
        if (query.isEmpty()) {
            filtered.addAll(allEntities);
        } else {
            for (String id : allEntities) {
                if (id.toLowerCase(Locale.ROOT).startsWith(query)) {
                    filtered.add(id);
                }
            }
            for (String id : allEntities) {
                String lowered = id.toLowerCase(Locale.ROOT);
                if (!lowered.startsWith(query) && lowered.contains(query)) {
                    filtered.add(id);
                }
            }
        }
        // The clamp is needed because a shorter result list can leave the old offset past the new
        // end.
        updateCompletionSuggestion();
        clampScroll();
    }

    private String normalizedQuery() {
        // Returns empty before `init` has created the box.
        return search == null ? "" : search.getValue().trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Re-derives the inline suggestion from the top match for the current query. A
     * candidate must strictly extend the typed text, so there is never an invisible Tab.
     */
    private void updateCompletionSuggestion() {
        completionCandidate = null;
        if (search == null) {
            return;
        }
        String query = normalizedQuery();
        if (query.isEmpty()) {
            search.setSuggestion(null);
            return;
        }
        // Prefix matches lead `filtered`, so this takes the first prefix match in sorted order.
        for (String id : filtered) {
            // Length is compared against the trimmed query, since surrounding spaces are not part of
            // the id. For example, "mine" with candidate "minecraft:arrow" shows "craft:arrow".
            if (id.toLowerCase(Locale.ROOT).startsWith(query) && id.length() > query.length()) {
                completionCandidate = id;
                search.setSuggestion(id.substring(query.length()));
                return;
            }
        }
        search.setSuggestion(null);
    }

    /** Accepts the current suggestion: fills in the full entry, moves the caret to its end. */
    private void acceptCompletion() {
        if (completionCandidate == null || search == null) {
            return;
        }
        search.setValue(completionCandidate);
        search.setCursorPosition(completionCandidate.length());
        // Setting the highlight to the caret position leaves no text selected.
        search.setHighlightPos(completionCandidate.length());
        // Refreshes the results for the completed text.
        refreshResults();
    }

    // ── Scrolling ──────────────────────────────────────────────────────────────

    private double maxScroll() {
        // For example, 10 rows give 220 px of content; in a 150 px tall list that allows 70 px of
        // scroll.
        int stride = ROW_HEIGHT + ROW_GAP;
        int contentHeight = filtered.size() * stride;
        return Math.max(0, contentHeight - (listBottom - listTop));
    }

    private void clampScroll() {
        scrollAmount = Mth.clamp(scrollAmount, 0, maxScroll());
    }

    /** @return the filtered index under the given screen position, or -1 when it hits no row. */
    private int indexAt(double mouseX, double mouseY) {
        // Clicks on the scrollbar strip or outside the list hit no row.
        if (mouseX < listLeft || mouseX >= listRight - 7 || mouseY < listTop || mouseY >= listBottom) {
            return -1;
        }
        int stride = ROW_HEIGHT + ROW_GAP;
        // For example, at 30 px below listTop with no scroll, index is 1 and rowYWithin is 8, so
        // row 1 is hit; at rowYWithin 21 the click is in the gap and returns -1.
        int index = (int) ((mouseY - listTop + scrollAmount) / stride);
        if (index < 0 || index >= filtered.size()) {
            return -1;
        }
        double rowYWithin = mouseY - listTop + scrollAmount - index * stride;
        return rowYWithin < ROW_HEIGHT ? index : -1;
    }

    /** Selects the entry at the given filtered index, if it is a valid row. */
    private void selectIndex(int index) {
        if (index < 0 || index >= filtered.size()) {
            return;
        }
        String id = filtered.get(index);
        // `add` returns false for an id already held, so `onSelect` fires once per id.
        if (selected.add(id)) {
            onSelect.accept(id);
        }
    }

    /** @return true when the entry is marked as built-in. */
    private boolean isBuiltinActive(String id) {
        return builtinActive.test(id);
    }

    // ── Input ──────────────────────────────────────────────────────────────────

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();
        // A left click selects a row; the list stays open.
        if (button == 0) {
            int index = indexAt(mouseX, mouseY);
            if (index >= 0) {
                selectIndex(index);
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (mouseX >= listLeft && mouseX <= listRight && mouseY >= listTop && mouseY <= listBottom) {
            // One wheel notch moves 3 rows, 66 px; a positive scrollY lowers the offset, moving
            // toward the top.
            scrollAmount -= scrollY * (ROW_HEIGHT + ROW_GAP) * SCROLL_STEP_ROWS;
            clampScroll();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Key code 258 is consumed here only while the search box has focus and a suggestion
        // exists; otherwise it gets the default handling.
        if (event.key() == 258 && search != null && search.isFocused()
                && completionCandidate != null) {
            acceptCompletion();
            return true;
        }
        return super.keyPressed(event);
    }

    // ── Rendering ──────────────────────────────────────────────────────────────

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, title, width / 2, 14, 0xFFFFFFFF);

        // Clipping hides the parts of rows scrolled partly past the list edges.
        graphics.enableScissor(listLeft, listTop, listRight, listBottom);
        int stride = ROW_HEIGHT + ROW_GAP;
        // Only rows that can be seen are drawn; the +2 covers partial rows at both edges, so a 150
        // px list draws at most 8 rows.
        int first = Math.max(0, (int) (scrollAmount / stride));
        int visibleRows = (listBottom - listTop) / stride + 2;
        int last = Math.min(filtered.size(), first + visibleRows);
        for (int i = first; i < last; i++) {
            int y = listTop + i * stride - (int) scrollAmount;
            boolean hovered = mouseX >= listLeft && mouseX < listRight - 7
                    && mouseY >= y && mouseY < y + ROW_HEIGHT;
            boolean builtin = isBuiltinActive(filtered.get(i));
            boolean alreadySelected = selected.contains(filtered.get(i));
            // Built-in takes priority over selected, which takes priority over hover.
            int bg = builtin ? 0x80605020
                    : alreadySelected ? 0x80305030
                    : hovered ? 0x80505050
                    : 0x60303030;
            graphics.fill(listLeft, y, listRight - 7, y + ROW_HEIGHT, bg);
            // Fixed-width prefix keeps "+" and the check mark aligned on every row.
            graphics.text(font, Component.literal((alreadySelected ? "\u2713  " : "+  ") + filtered.get(i)),
                    listLeft + 6, y + 6, builtin ? 0xFFFFDD55 : alreadySelected ? 0xFF88DD88 : 0xFFFFFFFF, false);
        }
        graphics.disableScissor();

        drawScrollbar(graphics);

        // Shows the count of filtered entries, not the registry total.
        Component resultText = Component.translatable("livingwind.config.projectilePicker.resultsScrollable",
                filtered.size());
        graphics.text(font, resultText, listLeft, listBottom + 5, 0xFFB0B0B0, false);
        if (completionCandidate != null && search != null && search.isFocused()) {
            Component tabHint = Component.translatable("livingwind.config.projectilePicker.tabHint");
            // Right-aligned on the same line as the result count.
            graphics.text(font, tabHint, listRight - font.width(tabHint), listBottom + 5, 0xFF808080, false);
        }
    }

    private void drawScrollbar(GuiGraphicsExtractor graphics) {
        double max = maxScroll();
        // Without scrollable overflow there is no scrollbar, which also keeps `scrollAmount / max`
        // below from dividing by zero.
        if (max <= 0) {
            return;
        }
        int trackLeft = listRight - 5;
        int trackRight = listRight - 1;
        int trackHeight = listBottom - listTop;
        int stride = ROW_HEIGHT + ROW_GAP;
        int contentHeight = Math.max(trackHeight, filtered.size() * stride);
        // The thumb shows the visible share of the track, but is at least 16 px; a 150 px track
        // over 440 px of content gives 51.
        int thumbHeight = Math.max(16, (int) ((double) trackHeight * trackHeight / contentHeight));
        int thumbTravel = trackHeight - thumbHeight;
        // The thumb moves across the remaining track in proportion to scrollAmount / max, so it is
        // flush with the bottom at full scroll.
        int thumbY = listTop + (int) (thumbTravel * (scrollAmount / max));
        graphics.fill(trackLeft, listTop, trackRight, listBottom, 0x60404040);
        graphics.fill(trackLeft, thumbY, trackRight, thumbY + thumbHeight, 0xFFC0C0C0);
    }
}

/*
 * Shows every registered particle type id, sorted, in a scrollable list that narrows as the user
 * types into a search box. With a query, ids that start with it are listed before ids that only
 * contain it, and the first prefix match is offered as an inline completion that key 258 accepts.
 * A left click on a row reports the id through the callback once per id, and rows that the
 * predicate marks as active built-ins cannot be picked. Rows are drawn by hand inside a scissor
 * region using a scroll offset in pixels, and the same row geometry drives hit testing and the
 * scrollbar.
 */
package com.pelvoria.livingwind.client.gui;

import com.pelvoria.livingwind.client.BuiltinParticleBlacklist;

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

/** Scrollable, searchable particle type picker. */
public final class ParticlePickerScreen extends Screen {

    /**
     * Rows are 20 px tall with a 2 px gap, so each row takes a 22 px stride in every layout
     * calculation.
     */
    private static final int ROW_HEIGHT = 20;
    private static final int ROW_GAP = 2;
    /**
     * One wheel notch moves three rows, which is 66 px.
     */
    private static final int SCROLL_STEP_ROWS = 3;

    private final Screen parent;
    /**
     * Ids already chosen; picks are added here, so each id reaches the callback at most once while
     * the screen is open.
     */
    private final Set<String> selected;
    private final Consumer<String> onSelect;
    private final Predicate<String> builtinActive;
    /**
     * Every registered particle id in natural sort order; filtered is the subset that matches the
     * query, in display order.
     */
    private final List<String> allParticles = new ArrayList<>();
    private final List<String> filtered = new ArrayList<>();

    private EditBox search;

    private int listLeft;
    private int listRight;
    private int listTop;
    private int listBottom;
    /**
     * Scroll offset in pixels from the top of the list, kept between 0 and maxScroll().
     */
    private double scrollAmount;
    /**
     * Full id of the first prefix match for the current query, or null when there is none.
     */
    private String completionCandidate;

    public ParticlePickerScreen(final Screen parent, final Set<String> selected,
                                final Consumer<String> onSelect) {
        // Without a predicate, every id in the built-in particle blacklist counts as active and
        // cannot be picked.
        this(parent, selected, onSelect, Component.translatable("livingwind.config.particlePicker.title"));
    }

    public ParticlePickerScreen(final Screen parent, final Set<String> selected,
                                final Consumer<String> onSelect, final Component title) {
        this(parent, selected, onSelect, title, BuiltinParticleBlacklist::contains);
    }

    /** Uses the given predicate to decide which entries are active built-ins that cannot be picked. */
    public ParticlePickerScreen(final Screen parent, final Set<String> selected,
                                final Consumer<String> onSelect, final Component title,
                                final Predicate<String> builtinActive) {
        super(title);
        this.builtinActive = builtinActive;
        this.parent = parent;
        // Copied, so picks never change the set that the caller passed in.
        this.selected = new HashSet<>(selected);
        this.onSelect = onSelect;
    }

    @Override
    protected void init() {
        // init can run again on the same screen, so the list is cleared before it is refilled.
        this.allParticles.clear();
        for (final Identifier id : BuiltInRegistries.PARTICLE_TYPE.keySet()) {
            this.allParticles.add(id.toString());
        }
        this.allParticles.sort(Comparator.naturalOrder());
        // Panel width is held between 220 and 380 px: a width of 800 gives 380, and a width of 200
        // gives max(220, 170) = 220.
        final int panelWidth = Math.min(380, Math.max(220, this.width - 30));
        this.listLeft = (this.width - panelWidth) / 2;
        this.listRight = this.listLeft + panelWidth;
        this.listTop = 61;
        // The list stays at least 40 px tall even on a very short window.
        this.listBottom = Math.max(this.listTop + 40, this.height - 45);

        this.search = this.addRenderableWidget(new EditBox(this.font, this.listLeft, 34, panelWidth, 20,
                Component.translatable("livingwind.config.particlePicker.search")));
            this.search.setMaxLength(160);
            this.search.setHint(Component.translatable("livingwind.config.particlePicker.searchHint"));
        // Any edit to the search text jumps back to the top and recomputes the matches.
        this.search.setResponder(ignored -> { this.scrollAmount = 0; this.refreshResults(); });
        this.addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> this.onClose())
            .bounds(this.width / 2 - 75, this.height - 27, 150, 20).build());
        this.refreshResults();
        this.setInitialFocus(this.search);
    }

    private void refreshResults() {
        final String query = this.normalizedQuery();
        this.filtered.clear();
        // An empty query shows every particle.
        if (query.isEmpty()) {
            this.filtered.addAll(this.allParticles);
        } else {
            // First pass: ids that start with the query. Ids include their namespace, so the query
            // "flame" matches nothing here but finds "minecraft:flame" in the second pass.
            for (final String id : this.allParticles) {
                if (id.toLowerCase(Locale.ROOT).startsWith(query)) this.filtered.add(id);
            }
            for (final String id : this.allParticles) {
                final String lowered = id.toLowerCase(Locale.ROOT);
                // Second pass: ids that contain the query but do not start with it, so no id is
                // added twice.
                if (!lowered.startsWith(query) && lowered.contains(query)) this.filtered.add(id);
            }
        }
        // The suggestion and the scroll clamp both depend on the new filtered list, so they run
        // after it is rebuilt.
        this.updateCompletionSuggestion();
        this.clampScroll();
    }

    private String normalizedQuery() {
        // Before init creates the box, the query is empty.
        return this.search == null ? "" : this.search.getValue().trim().toLowerCase(Locale.ROOT);
    }

    private void updateCompletionSuggestion() {
        this.completionCandidate = null;
        if (this.search == null) return;
        final String query = this.normalizedQuery();
        if (query.isEmpty()) {
            this.search.setSuggestion(null);
            return;
        }
        // Prefix matches come first in filtered, so this picks the first prefix match in sort
        // order.
        for (final String id : this.filtered) {
            final String lowered = id.toLowerCase(Locale.ROOT);
            // The suggestion is whatever follows the typed text. For example, "minecraft:fl"
            // with id "minecraft:flame" suggests "ame". An id no longer than the typed text gives
            // no suggestion.
            if (lowered.startsWith(query) && id.length() > query.length()) {
                this.completionCandidate = id;
                this.search.setSuggestion(id.substring(query.length()));
                return;
            }
        }
        this.search.setSuggestion(null);
    }

    private void acceptCompletion() {
        final String completion = this.completionCandidate;
        if (completion == null || this.search == null) return;
        this.search.setValue(completion);
        // Cursor and highlight both go to the end, so no text is left selected after completing.
        this.search.setCursorPosition(completion.length());
        this.search.setHighlightPos(completion.length());
        // The new text is a full id, so the results and the suggestion are recomputed for it.
        this.refreshResults();
    }

    private double maxScroll() {
        final int stride = ROW_HEIGHT + ROW_GAP;
        final int contentHeight = this.filtered.size() * stride;
        // Scroll range is the content height minus the list height, and never negative: 30 rows
        // give 660 px, and with a 200 px list the range is 460; an empty list gives 0.
        return Math.max(0, contentHeight - (this.listBottom - this.listTop));
    }

    private void clampScroll() {
        this.scrollAmount = Mth.clamp(this.scrollAmount, 0, this.maxScroll());
    }

    private int indexAt(final double mouseX, final double mouseY) {
        // The rightmost 7 px belong to the scrollbar area, so clicks there do not hit a row;
        // points outside the list give -1.
        if (mouseX < this.listLeft || mouseX >= this.listRight - 7
                || mouseY < this.listTop || mouseY >= this.listBottom) return -1;
        final int stride = ROW_HEIGHT + ROW_GAP;
        // Example: a pointer 50 px below the top with no scroll gives index 50 / 22 = 2.
        final int index = (int) ((mouseY - this.listTop + this.scrollAmount) / stride);
        if (index < 0 || index >= this.filtered.size()) return -1;
        // A point inside the 2 px gap below a row hits nothing: at 64 px, index 2 starts at 44,
        // and 20 is not below 20, so the result is -1.
        final double rowYWithin = mouseY - this.listTop + this.scrollAmount - index * stride;
        return rowYWithin < ROW_HEIGHT ? index : -1;
    }

    private void selectIndex(final int index) {
        if (index < 0 || index >= this.filtered.size()) return;
        final String id = this.filtered.get(index);
        // Active built-ins are ignored, and an id that is already selected fails add(), so the
        // callback never fires for it twice.
        if (this.isBuiltinActive(id)) return;
        if (this.selected.add(id)) this.onSelect.accept(id);
    }

    private boolean isBuiltinActive(final String id) {
        return this.builtinActive.test(id);
    }

    @Override
    public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
        final double mouseX = event.x();
        final double mouseY = event.y();
        final int button = event.button();
        // Only a left click (button 0) on a row picks an entry. Any other click falls through to the widgets.
        if (button == 0) {
            final int index = this.indexAt(mouseX, mouseY);
            if (index >= 0) {
                this.selectIndex(index);
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(final double mouseX, final double mouseY,
                                 final double scrollX, final double scrollY) {
        if (mouseX >= this.listLeft && mouseX <= this.listRight
                && mouseY >= this.listTop && mouseY <= this.listBottom) {
            // A positive scrollY moves the list up toward the top: one notch changes the offset by
            // 66 px before clamping.
            this.scrollAmount -= scrollY * (ROW_HEIGHT + ROW_GAP) * SCROLL_STEP_ROWS;
            this.clampScroll();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(final KeyEvent event) {
        final int keyCode = event.key();
        // With the search box focused and a candidate present, key 258 accepts the completion and
        // consumes the event; every other key goes to the default handling.
        if (keyCode == 258 && this.search != null
                && this.search.isFocused() && this.completionCandidate != null) {
            this.acceptCompletion();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void onClose() {
        // Closing only returns to the parent; every pick has already been delivered through the
        // callback.
        this.minecraft.gui.setScreen(this.parent);
    }

    @Override
    public void extractRenderState(final GuiGraphicsExtractor graphics, final int mouseX,
                                   final int mouseY, final float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(this.font, this.title, this.width / 2, 14, 0xFFFFFFFF);

        graphics.enableScissor(this.listLeft, this.listTop, this.listRight, this.listBottom);
        final int stride = ROW_HEIGHT + ROW_GAP;
        // Only rows that can be visible are drawn: the first row is derived from the scroll
        // offset, and two extra rows cover rows that are partly visible at the top and bottom.
        final int first = Math.max(0, (int) (this.scrollAmount / stride));
        final int visibleRows = (this.listBottom - this.listTop) / stride + 2;
        final int last = Math.min(this.filtered.size(), first + visibleRows);
        for (int i = first; i < last; i++) {
            // Example: row 3 with a scroll of 30 is drawn at listTop + 66 - 30 = listTop + 36.
            final int y = this.listTop + i * stride - (int) this.scrollAmount;
            final boolean hovered = mouseX >= this.listLeft && mouseX < this.listRight - 7
                && mouseY >= y && mouseY < y + ROW_HEIGHT;
            final boolean builtin = this.isBuiltinActive(this.filtered.get(i));
            // Active built-ins are drawn as already selected, with the check mark.
            final boolean alreadySelected = builtin || this.selected.contains(this.filtered.get(i));
            // Row colour priority is active built-in, then selected, then hovered, then the plain
            // background.
            final int bg = builtin ? 0x80605020 : alreadySelected ? 0x80305030
                : (hovered ? 0x80505050 : 0x60303030);
            graphics.fill(this.listLeft, y, this.listRight - 7, y + ROW_HEIGHT, bg);
            graphics.text(this.font, Component.literal((alreadySelected ? "✓  " : "+  ") + this.filtered.get(i)),
                this.listLeft + 6, y + 6, builtin ? 0xFFFFDD55 : (alreadySelected ? 0xFF88DD88 : 0xFFFFFFFF), false);
        }
        // The scissor is turned off before the scrollbar, which sits in the area that rows leave
        // free.
        graphics.disableScissor();
        this.drawScrollbar(graphics);

        // The count covers every match, not only the rows on screen.
        final Component resultText = Component.translatable("livingwind.config.particlePicker.resultsScrollable", this.filtered.size());
        graphics.text(this.font, resultText, this.listLeft, this.listBottom + 5, 0xFFB0B0B0, false);
        // The completion hint shows only while a completion can be accepted.
        if (this.completionCandidate != null && this.search != null && this.search.isFocused()) {
            final Component tabHint = Component.translatable("livingwind.config.particlePicker.tabHint");
            graphics.text(this.font, tabHint, this.listRight - this.font.width(tabHint),
                this.listBottom + 5, 0xFF808080, false);
        }
    }

    private void drawScrollbar(final GuiGraphicsExtractor graphics) {
        final double max = this.maxScroll();
        // No scrollbar is drawn when every row fits.
        if (max <= 0) return;
        final int trackLeft = this.listRight - 5;
        final int trackRight = this.listRight - 1;
        final int trackHeight = this.listBottom - this.listTop;
        final int stride = ROW_HEIGHT + ROW_GAP;
        final int contentHeight = Math.max(trackHeight, this.filtered.size() * stride);
        // Thumb height follows the visible share of the content, with a 16 px minimum: a 200 px
        // track over 660 px of content gives 200 * 200 / 660 = 60.
        final int thumbHeight = Math.max(16, (int) ((double) trackHeight * trackHeight / contentHeight));
        final int thumbTravel = trackHeight - thumbHeight;
        // Thumb position follows the scroll fraction: with 140 px of travel and a scroll of 230
        // out of 460, the thumb sits 70 px down.
        final int thumbY = this.listTop + (int) (thumbTravel * (this.scrollAmount / max));
        graphics.fill(trackLeft, this.listTop, trackRight, this.listBottom, 0x60404040);
        graphics.fill(trackLeft, thumbY, trackRight, thumbY + thumbHeight, 0xFFC0C0C0);
    }
}

/*
 * init rebuilds the sorted list of every block registry id and lays out the panel, search box and
 * Done button. Each search edit resets scrolling, refilters into filtered, picks a completion
 * suggestion and clamps the scroll; clicks, wheel scrolling and rendering all map between screen
 * pixels and filtered indices through the 22-pixel row stride and scrollAmount. The selected set
 * is a copy of the caller's, so picks made here mark rows and block repeats without touching the
 * caller's set.
 */
package com.pelvoria.livingwind.client.gui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Consumer;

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
 * A searchable, scrollable list of registered block ids. A left click (button 0) on a row
 * reports that id once through onSelect.
 */
public final class BlockPickerScreen extends Screen {
    private static final int ROW_HEIGHT = 20;
    private static final int ROW_GAP = 2;
    /**
     * Wheel scrolling moves three rows, 66 pixels, per unit of scrollY.
     */
    private static final int SCROLL_STEP_ROWS = 3;

    private final Screen parent;
    private final Set<String> selected;
    private final Consumer<String> onSelect;
    private final List<String> allBlocks = new ArrayList<>();
    private final List<String> filtered = new ArrayList<>();
    private EditBox search;
    private int listLeft;
    private int listRight;
    private int listTop;
    private int listBottom;
    private double scrollAmount;
    /**
     * Full id behind the current suggestion, or null; both the completion key in keyPressed and
     * the autocomplete hint below the list require it.
     */
    private String completionCandidate;

    public BlockPickerScreen(Screen parent, Set<String> selected, Consumer<String> onSelect) {
        this(parent, selected, onSelect, Component.literal("Add Ambient Pixel Block Emitters"));
    }

    public BlockPickerScreen(Screen parent, Set<String> selected, Consumer<String> onSelect, Component title) {
        super(title);
        this.parent = parent;
        this.selected = new HashSet<>(selected);
        this.onSelect = onSelect;
    }

    @Override
    protected void init() {
        // init can run again, for example after a resize, so the list is rebuilt rather than
        // appended to.
        allBlocks.clear();
        for (Identifier id : BuiltInRegistries.BLOCK.keySet()) allBlocks.add(id.toString());
        allBlocks.sort(Comparator.naturalOrder());

        // Panel width is the screen width minus 30, held between 220 and 380; on a 500-wide screen
        // it is 380 with listLeft 60.
        int panelWidth = Math.min(380, Math.max(220, width - 30));
        listLeft = (width - panelWidth) / 2;
        listRight = listLeft + panelWidth;
        listTop = 61;
        // The list keeps at least 40 pixels of height even on very short screens.
        listBottom = Math.max(listTop + 40, height - 45);

        search = addRenderableWidget(new EditBox(font, listLeft, 34, panelWidth, 20,
                Component.literal("Search blocks")));
        search.setMaxLength(160);
        search.setHint(Component.literal("Search modid:block..."));
        search.setResponder(ignored -> {
            scrollAmount = 0.0;
            refreshResults();
        });

        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> onClose())
                .bounds(width / 2 - 75, height - 27, 150, 20).build());
        refreshResults();
        setInitialFocus(search);
    }

    private void refreshResults() {
        String query = normalizedQuery();
        filtered.clear();
        if (query.isEmpty()) {
            filtered.addAll(allBlocks);
        } else {
            // Prefix matches first, then other substring matches.
            for (String id : allBlocks) { if (id.toLowerCase(Locale.ROOT).startsWith(query)) filtered.add(id); }
            // The second pass skips prefix matches so no id appears twice; both passes keep
            // alphabetical order.
            for (String id : allBlocks) {
                String lowered = id.toLowerCase(Locale.ROOT);
                if (!lowered.startsWith(query) && lowered.contains(query)) filtered.add(id);
            }
        }
        updateCompletionSuggestion();
        clampScroll();
    }

    private String normalizedQuery() {
        return search == null ? "" : search.getValue().trim().toLowerCase(Locale.ROOT);
    }

    private void updateCompletionSuggestion() {
        completionCandidate = null;
        if (search == null) return;
        String query = normalizedQuery();
        if (query.isEmpty()) { search.setSuggestion(null); return; }
        // Takes the first prefix match in filtered, which is the alphabetically first one; an id
        // no longer than the query is an exact match and is skipped, since nothing remains to
        // suggest.
        for (String id : filtered) {
            String lowered = id.toLowerCase(Locale.ROOT);
            // The suggestion is the candidate minus its first query.length() characters. For
            // example, "minecraft:sto" with "minecraft:stone" suggests "ne".
            if (lowered.startsWith(query) && id.length() > query.length()) {
                completionCandidate = id;
                search.setSuggestion(id.substring(query.length()));
                return;
            }
        }
        search.setSuggestion(null);
    }

    private void acceptCompletion() {
        if (completionCandidate == null || search == null) return;
        // Cursor and highlight are both set to the end so no text stays selected, then the results
        // are refreshed for the completed id.
        search.setValue(completionCandidate);
        search.setCursorPosition(completionCandidate.length());
        search.setHighlightPos(completionCandidate.length());
        refreshResults();
    }

    /**
     * Example: 10 results make 220 pixels of content; in a 200-pixel list the maximum scroll is
     * 20, and results that fit give 0.
     */
    private double maxScroll() {
        int stride = ROW_HEIGHT + ROW_GAP;
        int contentHeight = filtered.size() * stride;
        return Math.max(0.0, contentHeight - (listBottom - listTop));
    }

    private void clampScroll() {
        scrollAmount = Mth.clamp(scrollAmount, 0.0, maxScroll());
    }

    private int indexAt(double mouseX, double mouseY) {
        // The rightmost 7 pixels hold the scrollbar, so they never select a row.
        if (mouseX < listLeft || mouseX >= listRight - 7 || mouseY < listTop || mouseY >= listBottom) {
            return -1;
        }
        int stride = ROW_HEIGHT + ROW_GAP;
        // Example with listTop 61 and no scroll: mouseY 83 is 22 pixels down, row 1 at offset 0, a
        // hit; mouseY 81 is row 0 at offset 20, inside the 2-pixel gap, so -1.
        int index = (int) ((mouseY - listTop + scrollAmount) / stride);
        if (index < 0 || index >= filtered.size()) return -1;
        double rowYWithin = mouseY - listTop + scrollAmount - index * stride;
        return rowYWithin < ROW_HEIGHT ? index : -1;
    }

    private void selectIndex(int index) {
        if (index < 0 || index >= filtered.size()) return;
        String id = filtered.get(index);
        // Set.add returns false for ids already picked, so each id reaches onSelect at most once
        // per screen.
        if (selected.add(id)) onSelect.accept(id);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();
        if (button == 0) {
            int index = indexAt(mouseX, mouseY);
            if (index >= 0) { selectIndex(index); return true; }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Bounds here include the edges and the scrollbar strip, unlike indexAt; positive scrollY
        // moves the list back toward the top.
        if (mouseX >= listLeft && mouseX <= listRight && mouseY >= listTop && mouseY <= listBottom) {
            scrollAmount -= scrollY * (ROW_HEIGHT + ROW_GAP) * SCROLL_STEP_ROWS;
            clampScroll();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int keyCode = event.key();
        // Key code 258 accepts the suggestion only while the search box is focused and a candidate
        // exists; otherwise the key gets its usual handling.
        if (keyCode == 258
                && search != null && search.isFocused() && completionCandidate != null) {
            acceptCompletion();
            return true;
        }
        return super.keyPressed(event);
    }

    /**
     * Returns to the parent without reporting anything; the Done button also ends here.
     */
    @Override
    public void onClose() { minecraft.gui.setScreen(parent); }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, title, width / 2, 14, 0xFFFFFFFF);
        // Scissoring clips rows that are only partly inside the list area.
        graphics.enableScissor(listLeft, listTop, listRight, listBottom);

        int stride = ROW_HEIGHT + ROW_GAP;
        int first = Math.max(0, (int) (scrollAmount / stride));
        // Two extra rows cover the partial rows at the top and bottom edges; in a 200-pixel list
        // that is 9 + 2 = 11 rows drawn.
        int visibleRows = (listBottom - listTop) / stride + 2;
        int last = Math.min(filtered.size(), first + visibleRows);
        for (int i = first; i < last; i++) {
            int y = listTop + i * stride - (int) scrollAmount;
            boolean hovered = mouseX >= listLeft && mouseX < listRight - 7
                    && mouseY >= y && mouseY < y + ROW_HEIGHT;
            boolean alreadySelected = selected.contains(filtered.get(i));
            // Already-selected rows keep their green tint even when hovered.
            int bg = alreadySelected ? 0x80305030 : (hovered ? 0x80505050 : 0x60303030);
            graphics.fill(listLeft, y, listRight - 7, y + ROW_HEIGHT, bg);
            graphics.text(font, Component.literal((alreadySelected ? "✓  " : "+  ") + filtered.get(i)),
                    listLeft + 6, y + 6, alreadySelected ? 0xFF88DD88 : 0xFFFFFFFF, false);
        }
        graphics.disableScissor();
        drawScrollbar(graphics);

        Component resultText = Component.literal(filtered.size() + " matching blocks");
        graphics.text(font, resultText, listLeft, listBottom + 5, 0xFFB0B0B0, false);
        // The hint shows under the same conditions that let keyPressed accept the completion.
        if (completionCandidate != null && search != null && search.isFocused()) {
            Component tabHint = Component.literal("Tab to autocomplete");
            graphics.text(font, tabHint, listRight - font.width(tabHint), listBottom + 5, 0xFF808080, false);
        }
    }

    private void drawScrollbar(GuiGraphicsExtractor graphics) {
        double max = maxScroll();
        // No scrollbar is drawn when all results fit.
        if (max <= 0.0) return;
        int trackLeft = listRight - 5;
        int trackRight = listRight - 1;
        int trackHeight = listBottom - listTop;
        int stride = ROW_HEIGHT + ROW_GAP;
        int contentHeight = Math.max(trackHeight, filtered.size() * stride);
        // Thumb height is track squared over content, at least 16: a 200-pixel track over 440
        // pixels of content gives 90, leaving 110 to travel, so at maximum scroll the thumb sits
        // 110 below listTop.
        int thumbHeight = Math.max(16, (int) ((double) trackHeight * trackHeight / contentHeight));
        int thumbTravel = trackHeight - thumbHeight;
        int thumbY = listTop + (int) (thumbTravel * (scrollAmount / max));
        graphics.fill(trackLeft, listTop, trackRight, listBottom, 0x60404040);
        graphics.fill(trackLeft, thumbY, trackRight, thumbY + thumbHeight, 0xFFC0C0C0);
    }
}

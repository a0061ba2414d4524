/*
 * Lets the user map leaf blocks to a leaf particle type (conifer or broadleaf) or leave them on
 * automatic detection. The constructor parses the current "id=TYPE" strings into `entries`. `init`
 * builds `available` from the block registry plus any already-mapped ids. The search box filters
 * that list into `displayed`, which is drawn by hand with a pixel scroll offset and a custom
 * scrollbar. Clicking a row cycles its mapping. Done writes `entries` back as sorted "id=TYPE"
 * strings through the save callback and returns to the parent screen.
 */
package com.pelvoria.livingwind.client.gui;

import com.pelvoria.livingwind.client.LeafParticleTypes;
import com.pelvoria.livingwind.client.WindBlockTags;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;

public class LeafTypeMappingScreen extends Screen {
    /**
     * TOP is the y of the list's first row; each row takes ROW pixels, of which ROW - 2 are filled
     * so rows keep a 2 px gap.
     */
    private static final int TOP = 69;
    private static final int ROW = 21;
    private static final int SCROLLBAR_WIDTH = 10;
    private static final int MIN_THUMB_HEIGHT = 18;
    private static final Component CUSTOM_ID_HINT = Component.literal("Add a custom modid:leaf_block below");

    private final Screen parent;
    private final Consumer<List<String>> save;
    /**
     * Holds only manual overrides; an id absent from this map is shown and treated as automatic.
     */
    private final Map<String, LeafParticleTypes.Type> entries = new LinkedHashMap<>();
    private final List<String> available = new ArrayList<>();
    private final List<String> displayed = new ArrayList<>();
    private EditBox search;
    private EditBox customId;
    /**
     * Scroll offset in pixels of list content, kept between 0 and maxScroll().
     */
    private double scroll;
    private int left;
    private int widthPanel;
    private boolean draggingScrollbar;
    /**
     * Distance from the thumb's top to the point where it was grabbed, so dragging does not make
     * the thumb jump under the cursor.
     */
    private double scrollbarDragOffset;

    public LeafTypeMappingScreen(Screen parent, List<? extends String> current, Consumer<List<String>> onSave) {
        super(Component.literal("Leaf Particle Types"));
        this.parent = parent;
        this.save = onSave;
        for (String entry : current) {
            if (!LeafParticleTypes.validEntry(entry)) {
                continue;
            }
            // The id is the text before the last '=' and the type is the upper-cased remainder, so
            // "minecraft:spruce_leaves=conifer" stores key minecraft:spruce_leaves with CONIFER.
            int eq = entry.lastIndexOf('=');
            entries.put(entry.substring(0, eq).trim(), LeafParticleTypes.Type.valueOf(entry.substring(eq + 1).trim().toUpperCase(Locale.ROOT)));
        }
    }

    @Override
    protected void init() {
        // init runs again when the screen is resized, so the candidate list is rebuilt each time
        // while `entries` keeps the user's edits.
        available.clear();
        for (Identifier id : BuiltInRegistries.BLOCK.keySet()) {
            Block block = BuiltInRegistries.BLOCK.getOptional(id).orElseThrow();
            String path = id.getPath();
            if (block.defaultBlockState().is(BlockTags.LEAVES) || block.defaultBlockState().is(WindBlockTags.LEAF_EMITTERS) || path.endsWith("_leaves") || path.contains("_leaves_") || entries.containsKey(id.toString())) {
                available.add(id.toString());
            }
        }
        // Mapped ids that are not in the block registry are still listed, so their override can be
        // seen and cycled away.
        for (String id : entries.keySet()) {
            if (!available.contains(id)) {
                available.add(id);
            }
        }
        available.sort(Comparator.naturalOrder());

        // The panel is at most 430 px wide and centered with at least a 12 px margin; at width
        // 300, left is max(12, -65) = 12 and widthPanel is 276.
        left = Math.max(12, width / 2 - 215);
        widthPanel = Math.min(width - 24, 430);
        search = addRenderableWidget(new EditBox(font, left, 38, widthPanel, 20, Component.literal("Search leaf blocks")));
        search.setMaxLength(160);
        search.setHint(Component.literal("Search modid or leaf name..."));
        // Any edit to the query jumps back to the top before refiltering.
        search.setResponder(value -> {
            scroll = 0;
            updateDisplayed();
        });

        customId = addRenderableWidget(new EditBox(font, left, height - 75, widthPanel, 20, Component.literal("Other leaf block ID")));
        customId.setMaxLength(160);
        customId.setHint(CUSTOM_ID_HINT);
        addRenderableWidget(Button.builder(Component.literal("Add Conifer"), button -> addCustom(LeafParticleTypes.Type.CONIFER))
            .bounds(left, height - 49, widthPanel / 2 - 2, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Add Broadleaf"), button -> addCustom(LeafParticleTypes.Type.BROADLEAF))
            .bounds(left + widthPanel / 2 + 2, height - 49, widthPanel / 2 - 2, 20).build());
        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> done()).bounds(width / 2 - 75, height - 25, 150, 20).build());
        updateDisplayed();
        setInitialFocus(search);
    }

    /**
     * An unparsable or unregistered id clears the box and shows an error hint. A known id is
     * mapped, inserted into `available` in sorted position if new, and put into the search box so
     * the list narrows to it.
     */
    private void addCustom(LeafParticleTypes.Type type) {
        String raw = customId.getValue().trim().toLowerCase(Locale.ROOT);
        Identifier id = Identifier.tryParse(raw);
        if (id == null || !BuiltInRegistries.BLOCK.containsKey(id)) {
            customId.setValue("");
            customId.setHint(Component.literal("Unknown block ID \u2014 must be installed"));
            return;
        }
        entries.put(id.toString(), type);
        if (!available.contains(id.toString())) {
            available.add(id.toString());
            available.sort(Comparator.naturalOrder());
        }
        search.setValue(id.toString());
        customId.setValue("");
        customId.setHint(CUSTOM_ID_HINT);
        updateDisplayed();
    }

    private void updateDisplayed() {
        displayed.clear();
        // `search` is still null when this runs before init creates it; an empty query keeps every
        // id, since contains("") is true.
        String q = search == null ? "" : search.getValue().trim().toLowerCase(Locale.ROOT);
        for (String id : available) {
            if (id.toLowerCase(Locale.ROOT).contains(q)) {
                displayed.add(id);
            }
        }
        // Clamped after refilling because maxScroll() depends on how many rows are now displayed.
        scroll = Math.max(0, Math.min(scroll, maxScroll()));
    }

    private int listBottom() {
        // The bottom 86 px hold the controls, but the list never ends above y 90, keeping at least
        // one row of track.
        return Math.max(90, height - 86);
    }

    private double maxScroll() {
        // Content height minus viewport height: 40 rows are 840 px, so with a 300 px viewport the
        // scroll limit is 540.
        return Math.max(0, displayed.size() * ROW - (listBottom() - TOP));
    }

    private int scrollbarX() {
        return left + widthPanel - SCROLLBAR_WIDTH;
    }

    private int trackHeight() {
        return listBottom() - TOP;
    }

    private int thumbHeight() {
        int track = trackHeight();
        if (maxScroll() <= 0) {
            return track;
        }
        // The thumb length is proportional to the visible fraction of the content: track 300 with
        // content 840 gives 90000 / 840 = 107, never below 18.
        return Math.min(track, Math.max(MIN_THUMB_HEIGHT, (int) Math.round((double) track * track / (displayed.size() * ROW))));
    }

    private int thumbTop() {
        if (maxScroll() <= 0) {
            return TOP;
        }
        // Maps the scroll fraction onto the thumb's travel: scroll 270 of 540 with travel 193
        // gives 96.5, rounded to TOP + 97.
        return TOP + (int) Math.round(scroll / maxScroll() * (trackHeight() - thumbHeight()));
    }

    private void dragScrollbar(double mouseY) {
        int travel = trackHeight() - thumbHeight();
        // Inverse of thumbTop(): cursor position minus grab offset, as a fraction of travel,
        // scaled to maxScroll(). A thumb that fills the track leaves no travel, so scroll stays 0.
        scroll = travel <= 0 ? 0
            : Math.max(0, Math.min(maxScroll(), ((mouseY - TOP - scrollbarDragOffset) / travel) * maxScroll()));
    }

    public boolean mouseScrolled(double x, double y, double amount) {
        return scrollList(x, y, amount);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double horizontalAmount, double verticalAmount) {
        return scrollList(x, y, verticalAmount);
    }

    private boolean scrollList(double x, double y, double amount) {
        if (x < left || x >= left + widthPanel || y < TOP || y >= listBottom()) {
            return false;
        }
        // Each wheel step moves three rows (63 px); a positive amount scrolls toward the top.
        scroll = Math.max(0, Math.min(maxScroll(), scroll - amount * ROW * 3));
        return true;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double x = event.x();
        double y = event.y();
        int button = event.button();
        // Only the left button (0) is handled for the list and scrollbar. Others fall through to the
        // widgets.
        if (button == 0 && x >= scrollbarX() && x < left + widthPanel && y >= TOP && y < listBottom()) {
            if (maxScroll() > 0) {
                int top = thumbTop();
                // Grabbing the thumb keeps the grab point; clicking the bare track centers the
                // thumb on the cursor and jumps there.
                scrollbarDragOffset = y >= top && y < top + thumbHeight() ? y - top : thumbHeight() / 2.0;
                draggingScrollbar = true;
                dragScrollbar(y);
            }
            return true;
        }
        // The clickable row area stops 2 px before the scrollbar, matching where rows are drawn.
        if (button == 0 && x >= left && x < scrollbarX() - 2 && y >= TOP && y < listBottom()) {
            // The row index comes from the y position in content space: y = TOP + 50 with scroll
            // 30 gives 80 / 21 = row 3.
            int i = (int) ((y - TOP + scroll) / ROW);
            if (i >= 0 && i < displayed.size()) {
                // Cycle the row: automatic -> conifer -> broadleaf -> automatic
                String id = displayed.get(i);
                LeafParticleTypes.Type current = entries.get(id);
                if (current == null) {
                    entries.put(id, LeafParticleTypes.Type.CONIFER);
                } else if (current == LeafParticleTypes.Type.CONIFER) {
                    entries.put(id, LeafParticleTypes.Type.BROADLEAF);
                } else {
                    entries.remove(id);
                }
                return true;
            }
        }
        // Clicks outside the list go to the edit boxes and buttons.
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        event.x();
        double y = event.y();
        int button = event.button();
        if (button == 0 && draggingScrollbar) {
            dragScrollbar(y);
            return true;
        }
        return super.mouseDragged(event, deltaX, deltaY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        event.x();
        event.y();
        int button = event.button();
        if (button == 0 && draggingScrollbar) {
            draggingScrollbar = false;
            return true;
        }
        return super.mouseReleased(event);
    }

    private void done() {
        List<String> lines = new ArrayList<>();
        // Sorting by key keeps the saved order stable; each line uses the "id=NAME" form the
        // constructor parses back.
        entries.entrySet().stream().sorted(Map.Entry.comparingByKey()).forEach(entry -> lines.add(entry.getKey() + "=" + entry.getValue().name()));
        save.accept(lines);
        minecraft.gui.setScreen(parent);
    }

    @Override
    public void onClose() {
        // Closing without Done never calls the save callback, so edits made here are dropped.
        minecraft.gui.setScreen(parent);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float partialTick) {
        super.extractRenderState(g, mx, my, partialTick);
        g.centeredText(font, title, width / 2, 12, 0xFFFFFFFF);
        g.centeredText(font, "Click a block to cycle: Auto / Conifer / Broadleaf", width / 2, 26, 0xFFBBBBBB);

        // Only rows from `first` onward are drawn; the extra two cover rows cut off at the top and
        // bottom edges, and the scissor clips them to the list area.
        int first = (int) (scroll / ROW);
        int visible = Math.max(1, (listBottom() - TOP) / ROW + 2);
        int rowRight = scrollbarX() - 2;
        g.enableScissor(left, TOP, rowRight, listBottom());
        for (int i = first; i < Math.min(displayed.size(), first + visible); i++) {
            int y = TOP + i * ROW - (int) scroll;
            String id = displayed.get(i);
            LeafParticleTypes.Type selected = entries.get(id);
            Identifier blockId = Identifier.tryParse(id);
            // The automatic type is worked out from the block's default state for each visible
            // row; an id that is not registered gets null and shows "Unknown".
            LeafParticleTypes.Type automatic = blockId == null || !BuiltInRegistries.BLOCK.containsKey(blockId)
                ? null : LeafParticleTypes.resolveAutomatic(BuiltInRegistries.BLOCK.getOptional(blockId).orElseThrow().defaultBlockState());
            // A trailing '*' marks a manual override, as the footer legend explains.
            String status = selected == null ? "Auto (" + (automatic == null ? "Unknown" : automatic == LeafParticleTypes.Type.CONIFER ? "Conifer" : "Broadleaf") + ")" : selected == LeafParticleTypes.Type.CONIFER ? "Conifer*" : "Broadleaf*";
            int bg = selected == null ? 0x60303030 : 0x80333C40;
            g.fill(left, y, rowRight, y + ROW - 2, bg);
            int statusX = rowRight - 8 - font.width(status);
            // The id is truncated to the space left before the status text, minus 15 px of
            // padding.
            int nameSpace = Math.max(0, statusX - left - 15);
            g.text(font, font.plainSubstrByWidth(id, nameSpace), left + 6, y + 6, 0xFFFFFFFF, false);
            g.text(font, status, statusX, y + 6, selected == null ? 0xFFAAAAAA : selected == LeafParticleTypes.Type.CONIFER ? 0xFFA6EAF0 : 0xFFB5E6A3, false);
        }
        g.disableScissor();

        int barX = scrollbarX();
        g.fill(barX, TOP, barX + SCROLLBAR_WIDTH, listBottom(), 0xB0202020);
        g.fill(barX + 1, TOP + 1, barX + SCROLLBAR_WIDTH - 1, listBottom() - 1, 0xFF393939);
        int thumbY = thumbTop();
        int thumbH = thumbHeight();
        // The thumb is dim grey when there is nothing to scroll, and brightens while it is dragged
        // or hovered.
        int thumbColor = maxScroll() <= 0 ? 0xFF656565
            : draggingScrollbar || (mx >= barX && mx < barX + SCROLLBAR_WIDTH && my >= thumbY && my < thumbY + thumbH)
                ? 0xFFE0E0E0 : 0xFFAAAAAA;
        g.fill(barX + 2, thumbY + 1, barX + SCROLLBAR_WIDTH - 2, thumbY + thumbH - 1, thumbColor);
        g.centeredText(font, displayed.size() + " blocks  |  * = manual override", width / 2, listBottom() + 2, 0xFFAAAAAA);
    }
}

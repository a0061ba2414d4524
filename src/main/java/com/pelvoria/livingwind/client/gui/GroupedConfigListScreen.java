/*
 * Builds a scrollable, searchable list of config entries grouped by namespace, which is the text
 * before the colon or "minecraft" when there is no colon. Subclasses supply the entries and create
 * each entry row's widgets through addEntryWidgets. This base owns the header toggles, the
 * collapsible group headers, scrolling and the scrollbar. The search box, the toggles, the group
 * headers and the scroll handlers call beforeRowsChange and then rebuildRows, which discards only
 * the row widgets, refilters, clamps scroll and re-creates widgets for rows that fit. Rendering
 * repeats the same visible-window arithmetic, so row backgrounds and ID text line up with those
 * widgets.
 */
package com.pelvoria.livingwind.client.gui;

import com.pelvoria.livingwind.client.DefaultEntryVisibility;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModList;

/** Shared grouped, searchable page layout used by the config search screens. */
public abstract class GroupedConfigListScreen extends Screen {
    /**
     * TOP is the y where the list area starts and BOTTOM is the footer height below it; ROW is the
     * row pitch, a 20 px row plus a 4 px gap. With height 300 the list area is 171 px, which holds
     * 7 full rows.
     */
    protected static final int TOP = 85;
    protected static final int BOTTOM = 44;
    protected static final int ROW = 24;

    protected final Screen parent;
    /**
     * The content's left edge is width/2 minus this value, and the scrollbar sits at left+447.
     */
    protected final int leftOffset = 230;
    /**
     * Flipped by the Unlock/Lock Defaults button and left for subclasses to read; unlike the
     * filter toggles, flipping it keeps the scroll position.
     */
    protected boolean editDefaults;
    /**
     * Pixel offset into the list, kept within 0..maxScroll() by every writer.
     */
    protected double scroll;
    /**
     * customized decides which filter toggle can hide the entry and picks its colours; builtin is
     * not read in this class.
     */
    protected record Entry(String id, boolean builtin, boolean customized) {}
    /**
     * A null entry marks a group header; count is the group's size after filtering.
     */
    private record Row(String mod, Entry entry, int count) {}

    /**
     * Expanded namespaces, which survive rebuilds and re-init because init never clears this set.
     */
    private final Set<String> expanded = new HashSet<>();
    /**
     * Tracked separately so a rebuild removes only row widgets and leaves the header and footer
     * controls in place.
     */
    private final List<AbstractWidget> rowWidgets = new ArrayList<>();
    /**
     * Last filtered row list, shared by rebuildRows, rendering and the scroll maths.
     */
    private List<Row> visible = List.of();
    private EditBox search;
    private boolean showDefaults = true, showCustom = true, draggingScrollbar;

    protected GroupedConfigListScreen(Screen parent, String title) {
        super(Component.literal(title));
        this.parent = parent;
    }

    protected abstract List<Entry> entries();
    protected abstract void addEntryWidgets(Entry entry, int left, int y);
    protected abstract void onAddEntry();
    protected abstract void onSave();
    protected abstract String helpText();
    /**
     * Runs while the old row widgets still exist, before each user-driven rebuild and before the
     * Add and Done handlers.
     */
    protected void beforeRowsChange() {}
    protected void addExtraFooter(int left, int y) {}
    /**
     * Entry widgets must be added through this method, or the next rebuild will not remove them
     * and they pile up.
     */
    protected final <T extends AbstractWidget> T addRowWidget(T widget) { rowWidgets.add(widget); return addRenderableWidget(widget); }

    private static String nameOf(String ns) {
        if ("minecraft".equals(ns)) return "Minecraft";
        if ("aether".equals(ns)) return "The Aether";
        if ("aether_ii".equals(ns)) return "The Aether II";
        if ("twilightforest".equals(ns)) return "The Twilight Forest";
        // Falls back to the loaded mod's display name, then to title-casing the parts split on '_'
        // or '-'; "deep_dark-biomes" becomes "Deep Dark Biomes", and empty parts are skipped.
        return ModList.get().getModContainerById(ns).map(c -> c.getModInfo().getDisplayName()).orElseGet(() -> { StringBuilder s=new StringBuilder(); for (String part: ns.split("[_-]")) if(!part.isEmpty()) s.append(s.length()>0?" ":"").append(Character.toUpperCase(part.charAt(0))).append(part.substring(1)); return s.toString(); });
    }

    @Override protected void init() {
        // init runs again on resize, so it clears every widget and rebuilds them from scratch.
        clearWidgets(); rowWidgets.clear(); int left = width/2-leftOffset;
        // Carries the search text over to the new EditBox when init runs again.
        String previous = search==null ? "" : search.getValue();
        search = addRenderableWidget(new EditBox(font,left,29,194,20,Component.literal("Search entries")));
        search.setMaxLength(160); search.setHint(Component.literal("Search mods or IDs...")); search.setValue(previous);
        // Each keystroke returns the list to the top before refiltering.
        search.setResponder(v -> {beforeRowsChange(); scroll=0; rebuildRows();});
        // The installed-only state lives in DefaultEntryVisibility, not in this screen; "X" marks
        // a toggle as on.
        addRenderableWidget(Button.builder(Component.literal(DefaultEntryVisibility.installedOnly()?"X":" "),b->{beforeRowsChange(); DefaultEntryVisibility.toggle(); b.setMessage(Component.literal(DefaultEntryVisibility.installedOnly()?"X":" ")); b.setTooltip(tooltip(DefaultEntryVisibility.installedOnly()?"Showing installed mods only":"Showing all mods, including uninstalled")); scroll=0; rebuildRows();}).tooltip(tooltip(DefaultEntryVisibility.installedOnly()?"Showing installed mods only":"Showing all mods, including uninstalled")).bounds(left+214,29,20,20).build());
        addRenderableWidget(Button.builder(Component.literal(showDefaults?"X":" "),b->{beforeRowsChange(); showDefaults=!showDefaults; b.setMessage(Component.literal(showDefaults?"X":" ")); b.setTooltip(tooltip(showDefaults?"Showing built-in defaults":"Hiding unmodified built-in defaults")); scroll=0; rebuildRows();}).tooltip(tooltip(showDefaults?"Showing built-in defaults":"Hiding unmodified built-in defaults")).bounds(left+255,29,20,20).build());
        addRenderableWidget(Button.builder(Component.literal(showCustom?"X":" "),b->{beforeRowsChange(); showCustom=!showCustom; b.setMessage(Component.literal(showCustom?"X":" ")); b.setTooltip(tooltip(showCustom?"Showing custom entries and overrides":"Showing defaults only")); scroll=0; rebuildRows();}).tooltip(tooltip(showCustom?"Showing custom entries and overrides":"Showing defaults only")).bounds(left+296,29,20,20).build());
        addRenderableWidget(Button.builder(Component.literal(editDefaults?"Lock Defaults":"Unlock Defaults"),b->{beforeRowsChange(); editDefaults=!editDefaults; b.setMessage(Component.literal(editDefaults?"Lock Defaults":"Unlock Defaults")); rebuildRows();}).tooltip(tooltip("Unlock built-in rows to remove or override presets. Your changes can be reset.")).bounds(left+326,29,134,20).build());
        addRenderableWidget(Button.builder(Component.literal("Add More..."),b->{beforeRowsChange(); onAddEntry();}).bounds(left+116,height-29,134,20).build());
        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE,b->{beforeRowsChange(); onSave();}).bounds(left+267,height-29,134,20).build());
        // Rows are built last, once the current search text and toggle states are in place.
        addExtraFooter(left,height-29); rebuildRows(); setInitialFocus(search);
    }
    private static Tooltip tooltip(String text){return Tooltip.create(Component.literal(text));}
    private List<Row> filteredRows() {
        // q is trimmed and lowercased; the LinkedHashMap keeps groups in first-seen order, but
        // that order is re-sorted below.
        String q=search==null?"":search.getValue().trim().toLowerCase(Locale.ROOT); Map<String,List<Entry>> groups=new LinkedHashMap<>();
        // Sorts a copy so the subclass's list is untouched; sorting by id fixes the order of
        // entries within a group.
        List<Entry> source=new ArrayList<>(entries()); source.sort(Comparator.comparing(Entry::id));
        for (Entry entry: source) {
            // Customized entries are shown only when showCustom is on, and all others only when
            // showDefaults is on.
            if (entry.customized()?!showCustom:!showDefaults) continue;
            // For example, "oak_log" goes to "minecraft" and "aether:skyroot" goes to "aether".
            String ns=entry.id().contains(":")?entry.id().substring(0,entry.id().indexOf(':')):"minecraft";
            // Matches either the ID or the group's display name, so "twilight" keeps every
            // twilightforest entry.
            if (!q.isEmpty()&&!entry.id().toLowerCase(Locale.ROOT).contains(q)&&!nameOf(ns).toLowerCase(Locale.ROOT).contains(q)) continue;
            groups.computeIfAbsent(ns, ignored -> new ArrayList<>()).add(entry);
        }
        List<Row> result=new ArrayList<>(); List<String> mods=new ArrayList<>(groups.keySet());
        // Minecraft always sorts first; the other groups sort by display name, ignoring case.
        mods.sort((a,b)->a.equals("minecraft")?-1:b.equals("minecraft")?1:nameOf(a).compareToIgnoreCase(nameOf(b)));
        for (String ns: mods) {
            result.add(new Row(ns,null,groups.get(ns).size()));
            // A non-empty query shows every group expanded, whatever the expanded set holds.
            if (!expanded.contains(ns) && q.isEmpty()) continue;
            for (Entry e: groups.get(ns)) result.add(new Row(ns,e,groups.get(ns).size()));
        }
        return result;
    }
    protected final void refreshRows() { rebuildRows(); }
    private void rebuildRows() {
        for (AbstractWidget widget: rowWidgets) removeWidget(widget);
        // Clamping here matters because filtering may have shortened the list below the old scroll
        // offset.
        rowWidgets.clear(); visible=filteredRows(); scroll=Math.max(0,Math.min(maxScroll(),scroll));
        // Window of row indices: with scroll 50 and height 300, start is 2 and end is min(size,
        // 2+7+2=11); the extra 2 covers partly visible rows.
        int start=(int)(scroll/ROW),end=Math.min(visible.size(),start+Math.max(1,(height-TOP-BOTTOM)/ROW+2));
        int left=width/2-leftOffset;
        // Rows that would cross the list edges are skipped, not clipped; with scroll 50, row 2
        // lands at y=83, above TOP, so it is skipped.
        for (int i=start;i<end;i++){Row row=visible.get(i);int y=TOP+i*ROW-(int)scroll;if(y<TOP||y+20>height-BOTTOM)continue;
            // The symbol is always "▼ " while searching, since every group then shows expanded;
            // add returning false means the group was already expanded, so it is removed.
            if(row.entry()==null){String ns=row.mod();String symbol=(!expanded.contains(ns)&&(search==null||search.getValue().isBlank()))?"▲ ":"▼ ";addRowWidget(Button.builder(Component.literal(symbol+nameOf(ns)+" ("+row.count()+")"),b->{beforeRowsChange();if(!expanded.add(ns))expanded.remove(ns);rebuildRows();}).tooltip(tooltip("Expand/collapse "+nameOf(ns))).bounds(left,y,438,20).build());}
            else addEntryWidgets(row.entry(),left,y);}
    }
    /**
     * Total content height minus the track height; 20 rows give 480-171=309 at height 300.
     */
    private double maxScroll(){return Math.max(0,visible.size()*ROW-Math.max(1,height-TOP-BOTTOM));}
    /**
     * The thumb shrinks with track/content but never below 18 px; the mouse y is centred on the
     * thumb and mapped to scroll, so with track 171 and content 480 the thumb is 60 px and
     * y=TOP+30 gives scroll 0.
     */
    private void updateScrollFromMouse(double y){int track=Math.max(1,height-TOP-BOTTOM);int thumb=Math.max(18,(int)(track*Math.min(1,(double)track/Math.max(track,visible.size()*ROW))));scroll=Math.max(0,Math.min(maxScroll(),(y-TOP-thumb/2.0)/Math.max(1,track-thumb)*maxScroll()));beforeRowsChange();rebuildRows();}
    /**
     * A left click within a few pixels of the scrollbar starts a drag, but only when there is
     * something to scroll.
     */
    @Override public boolean mouseClicked(MouseButtonEvent event,boolean doubleClick){double mx=event.x(),my=event.y();int button=event.button();int x=width/2-leftOffset+447;if(button==0&&mx>=x-3&&mx<=x+9&&my>=TOP&&my<=height-BOTTOM&&maxScroll()>0){draggingScrollbar=true;updateScrollFromMouse(my);return true;}return super.mouseClicked(event,doubleClick);}
    /**
     * Drags move the list only after a click started on the scrollbar.
     */
    @Override public boolean mouseDragged(MouseButtonEvent event,double dx,double dy){double mx=event.x(),my=event.y();int button=event.button();if(draggingScrollbar&&button==0){updateScrollFromMouse(my);return true;}return super.mouseDragged(event,dx,dy);}
    /**
     * Any left release ends the drag, wherever the pointer is.
     */
    @Override public boolean mouseReleased(MouseButtonEvent event){double mx=event.x(),my=event.y();int button=event.button();if(button==0)draggingScrollbar=false;return super.mouseReleased(event);}
    /**
     * Each wheel notch moves three rows (72 px), and only over the list area; positive dy scrolls
     * up.
     */
    @Override public boolean mouseScrolled(double x,double y,double dx,double dy){if(y>=TOP&&y<height-BOTTOM){beforeRowsChange();scroll=Math.max(0,Math.min(maxScroll(),scroll-dy*ROW*3));rebuildRows();return true;}return super.mouseScrolled(x,y,dx,dy);}   
    @Override public void extractRenderState(GuiGraphicsExtractor g,int mx,int my,float pt){super.extractRenderState(g,mx,my,pt);int left=width/2-leftOffset;g.centeredText(font,title,width/2,12,0xFFFFFFFF);g.text(font,"I",left+203,35,0xFFBBBBBB,false);g.text(font,"D",left+244,35,0xFFBBBBBB,false);g.text(font,"C",left+285,35,0xFFBBBBBB,false);g.text(font,"I: installed   D: defaults   C: custom   |   Yellow: default   Green: customized",left,54,0xFFAAAAAA,false);g.text(font,helpText(),left,67,0xFFAAAAAA,false);
        // Draws backgrounds and IDs only for entry rows, using the same window and skip rule as
        // rebuildRows; IDs are cut to 276 px, yellow for defaults and green for customized
        // entries.
        int start=(int)(scroll/ROW),end=Math.min(visible.size(),start+Math.max(1,(height-TOP-BOTTOM)/ROW+2));for(int i=start;i<end;i++){Row row=visible.get(i);int y=TOP+i*ROW-(int)scroll;if(y<TOP||y+20>height-BOTTOM||row.entry()==null)continue;Entry e=row.entry();g.fill(left,y,left+297,y+20,e.customized()?0x60303030:0x80605020);g.text(font,font.plainSubstrByWidth(e.id(),276),left+7,y+6,e.customized()?0xFF88DD88:0xFFFFDD55,false);}
        // When nothing scrolls, the thumb sits at TOP and fills the whole track, because thumb
        // then equals track.
        int track=Math.max(1,height-TOP-BOTTOM),x=left+447;g.fill(x,TOP,x+6,TOP+track,0x60404040);int thumb=Math.max(18,(int)(track*Math.min(1,(double)track/Math.max(track,visible.size()*ROW))));int y=TOP+(maxScroll()<=0?0:(int)((track-thumb)*scroll/maxScroll()));g.fill(x,y,x+6,Math.min(TOP+track,y+thumb),0xFFC0C0C0);if(visible.isEmpty())g.centeredText(font,"No matching entries",width/2,95,0xFFAAAAAA);}
    /**
     * Returns to the parent without calling onSave; in this class, onSave runs only from the Done
     * button.
     */
    @Override public void onClose(){minecraft.gui.setScreen(parent);}
}

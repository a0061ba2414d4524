/*
 * A two-level settings browser for the mod's client and common configuration specs. An empty path
 * shows the root page with two navigation rows; a path whose first element is "common" edits
 * WindConfig, and any other first element edits ClientWindConfig. The remaining path elements walk
 * a tree that buildTree groups from the dotted setting paths. rebuild turns the current node into
 * rows: navigation buttons first, then one control per setting. updatePositions lays the rows out
 * under the scroll offset, and commitValues writes pending text input and saves before any screen
 * change.
 */
package com.pelvoria.livingwind.client.gui;

import com.pelvoria.livingwind.client.ParticleWindFilter;
import com.pelvoria.livingwind.config.ClientWindConfig;
import com.pelvoria.livingwind.config.WindConfig;
import com.pelvoria.livingwind.fabric.config.FabricConfigSpec;
import com.pelvoria.livingwind.wind.EntityWindPresentation;
import com.pelvoria.livingwind.wind.GroundedWindMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

public final class FabricSettingsScreen extends Screen {
    /**
     * Pixel margins of the scrolling list area (from TOP down to height - BOTTOM) and the fixed
     * height of each row.
     */
    private static final int TOP = 36, BOTTOM = 39, ROW_HEIGHT = 26;
    /**
     * First path segments of common settings that buildTree moves under an extra "compatibility"
     * group.
     */
    private static final java.util.List<String> COMMON_COMPAT = java.util.List.of("seasonalCompatibility",
            "createWindmills", "valkyrienSkies", "aeronautics", "highSeas", "smallShips", "alekiShips",
            "treasureBalloons", "gliderWind");
    /**
     * First path segments of client settings that buildTree likewise moves under "compatibility".
     */
    private static final java.util.List<String> LEGACY_CLIENT_COMPAT_ROOTS = java.util.List.of(
            "fancyWorldAnimations", "chimes", "swingingSigns", "swingingLanterns", "windblown",
            "interactiveFoliage", "supplementaries", "shaderBridge");
    /**
     * Display order for the children of the client "compatibility" node; reorderSections appends
     * any section not listed here after these.
     */
    private static final java.util.List<String> CLIENT_COMPAT_ORDER = java.util.List.of("seasonalCompatibility",
            "prettyRain", "particleRain", "biomeParticleWeather", "scorchful", "particular",
            "fallingLeavesPlus", "advancedChimneys", "supplementaries", "swingingSigns",
            "swingingLanterns", "chimes", "fancyWorldAnimations", "windblown", "interactiveFoliage",
            "grassierGrass", "shaderBridge");
    private final Screen parent;
    /**
     * The first element chooses the config spec; each later element names a child node to descend
     * into.
     */
    private final java.util.List<String> path;
    /**
     * One entry per drawn line, in widget order; a row's index sets its y position and
     * contentHeight.
     */
    private final java.util.List<Row> rows = new ArrayList<>();
    /**
     * labelLeft is cached by updatePositions so the render pass uses the same label column as the
     * layout.
     */
    private int contentHeight, labelLeft;
    private double scroll;
    private boolean canEditCommon;

    public FabricSettingsScreen(Screen parent) { this(parent, java.util.List.of()); }

    private FabricSettingsScreen(Screen parent, java.util.List<String> path) {
        super(Component.literal("Living Wind Configuration"));
        this.parent = parent;
        // Copied so that the list open builds and passes in can't change this screen's path
        // afterwards.
        this.path = java.util.List.copyOf(path);
    }

    private boolean isRemoteServer() {
        // True while in a world that this client does not host itself, meaning the common values
        // belong to a remote server.
        return minecraft != null && minecraft.level != null && !minecraft.hasSingleplayerServer();
    }

    private java.util.Map<String, FabricConfigSpec.ConfigValue<?>> activeSettings() {
        // An empty path also falls through to the client spec, but the root page never builds a
        // tree from it.
        return !path.isEmpty() && "common".equals(path.get(0))
                ? WindConfig.SPEC.entries() : ClientWindConfig.SPEC.entries();
    }

    private static final class Node {
        /**
         * LinkedHashMap keeps insertion order, and that order is the order the navigation rows
         * appear in.
         */
        private final java.util.Map<String, Node> children = new java.util.LinkedHashMap<>();
        private final java.util.List<FabricConfigSpec.ConfigValue<?>> settings = new ArrayList<>();
    }

    /**
     * Requires a non-empty path because it reads path.get(0); rebuild only reaches it through
     * currentNode on non-root pages. For example, a common key "smallShips.x" gets groups
     * [smallShips], becomes [compatibility, smallShips], and lands in root → compatibility →
     * smallShips.
     */
    private Node buildTree() {
        final Node root = new Node();
        final boolean common = "common".equals(path.get(0));
        for (final var setting : activeSettings().values()) {
            // The dot is escaped because split takes a regex. A path with no dot gives empty
            // groups and stays in the root node's settings.
            final String[] pieces = setting.path.split("\\.");
            // Hidden keys are dropped before any grouping, so they get no row on any page.
            if (hidden(setting.path)) continue;
            // Copied into an ArrayList because the subList of Arrays.asList is fixed-size, and the
            // add(0, ...) calls below would throw UnsupportedOperationException.
            final java.util.List<String> groups = new ArrayList<>(Arrays.asList(pieces)
                    .subList(0, pieces.length - 1));
            if (common && !groups.isEmpty() && COMMON_COMPAT.contains(groups.get(0))) {
                groups.add(0, "compatibility");
            } else if (!common && !groups.isEmpty()) {
                if (LEGACY_CLIENT_COMPAT_ROOTS.contains(groups.get(0))
                        || "fallingLeavesPlus".equals(groups.get(0))) {
                    groups.add(0, "compatibility");
                } else if (groups.size() == 1 && "compatibility".equals(groups.get(0))) {
                    final String section = legacyClientCompatSection(pieces[pieces.length - 1]);
                    if (section != null) groups.add(section);
                }
            }
            final String leaf = pieces[pieces.length - 1];
            // Only common settings directly under entityWind are split into subsections by
            // EntityWindPresentation.group; leaves in "entityGeneral" stay on the entityWind page
            // itself.
            if (common && groups.equals(java.util.List.of("entityWind"))
                    && !"entityGeneral".equals(EntityWindPresentation.group(leaf))) {
                groups.add(EntityWindPresentation.group(leaf));
            } else if (!common && EntityWindPresentation.weatherBlock(leaf)) {
                groups.clear();
                groups.add("weatherBlocks");
            }
            Node n = root;
            // Intermediate nodes are created on first sight, which fixes their default order.
            for (final String group : groups) n = n.children.computeIfAbsent(group, x -> new Node());
            n.settings.add(setting);
        }
        if (common) {
            // Ensures the "dimensions" entry exists even when none of its settings survive the
            // hidden filter, so rebuild can still show the Dimension Settings button.
            root.children.putIfAbsent("dimensions", new Node());
            if (root.children.containsKey("entityWind")) {
                reorderSections(root.children.get("entityWind"),
                        java.util.List.of("entityPlayers", "entityMobs", "entityOther",
                                "entityWeather", "entityFilters"));
            }
        }
        if (!common && root.children.containsKey("compatibility")) {
            reorderSections(root.children.get("compatibility"), CLIENT_COMPAT_ORDER);
        }
        final java.util.List<String> preferred = common
                ? java.util.List.of("wind", "weather", "events", "altitude", "dimensions",
                        "entityWind", "network", "compatibility")
                : java.util.List.of("particleWind", "ambientParticles", "windStreaks", "windLeaves",
                        "windAudio", "exposure", "weatherBlocks", "debug", "compatibility");
        // Preferred keys come first and any other sections keep their first-seen order. The map is
        // cleared and refilled because children is final.
        final java.util.Map<String, Node> sorted = new java.util.LinkedHashMap<>();
        for (final String key : preferred) if (root.children.containsKey(key)) sorted.put(key, root.children.get(key));
        root.children.forEach(sorted::putIfAbsent);
        root.children.clear(); root.children.putAll(sorted);
        return root;
    }

    /**
     * Reorders a node's children in place: the names in preferred that exist come first in that
     * order, and the rest follow in their existing order. Missing names are skipped.
     */
    private static void reorderSections(final Node node, final java.util.List<String> preferred) {
        final java.util.Map<String, Node> ordered = new java.util.LinkedHashMap<>();
        for (final String name : preferred) {
            final Node section = node.children.get(name);
            if (section != null) ordered.put(name, section);
        }
        node.children.forEach(ordered::putIfAbsent);
        node.children.clear();
        node.children.putAll(ordered);
    }

    /**
     * Maps a flat client compatibility leaf to the subsection it belongs in; null leaves it
     * unmoved.
     */
    private static String legacyClientCompatSection(final String key) {
        return switch (key) {
            case "prettyRainWind", "prettyRainWindMultiplier" -> "prettyRain";
            case "particleRainWind", "particleRainWindMultiplier" -> "particleRain";
            case "advancedChimneysOutdoorSmokeWind" -> "advancedChimneys";
            case "fallingLeavesSource", "particularFallingLeavesWind",
                    "particularLeavesMinDensity", "particularLeavesMaxDensity",
                    "particularLeavesFullWindStrength" -> "particular";
            default -> null;
        };
    }
    /**
     * Matches the whole dotted path exactly, so the same leaf name under another group is not
     * hidden.
     */
    private static boolean hidden(String key) { return key.equals("particleWind.streamsReflowingDefaultsMigrated") || key.equals("particleWind.builtinBlacklistExceptions") ||
            key.equals("debug.showHud") || key.equals("dimensions.dimensionBlacklist") || key.equals("dimensions.dimensionModes") || key.equals("dimensions.netherWindMode") || key.equals("dimensions.endWindMode") || key.equals("dimensions.defaultDimensionMode") ||
            key.equals("entityWind.playerDirectionalWind") ||
            key.equals("entityWind.entityBlacklistExceptions") ||
            key.equals("entityWind.projectileBlacklistExceptions"); }
    /**
     * Rebuilds the full tree on each call and descends from index 1, because index 0 only chose
     * the spec. An unknown segment yields an empty node, which gives a page with only the Done
     * button.
     */
    private Node currentNode() { Node n = buildTree(); for (int i=1;i<path.size();i++) { n=n.children.get(path.get(i)); if(n==null) return new Node(); } return n; }
    /**
     * The root and the spec pages have fixed titles; deeper pages are titled after their last path
     * segment.
     */
    private String pageTitle() { if(path.isEmpty()) return "Living Wind Configuration"; if(path.size()==1) return "Living Wind " + ("common".equals(path.get(0))?"Common":"Client") + " Configuration"; return "Living Wind - " + categoryName(path.get(path.size()-1)); }
    /**
     * A translation under livingwind.config.section wins, then a few fixed names. Otherwise the
     * camelCase key is split and capitalised, e.g. "windAudio" → "wind Audio" → "Wind Audio", and
     * "a_b" → "A b".
     */
    private static String categoryName(String key) { String tr="livingwind.config.section."+key; if(net.minecraft.locale.Language.getInstance().has(tr)) return I18n.get(tr); if(key.equals("valkyrienSkies")) return "Valkyrien Skies / Eureka / Clockwork"; if(key.equals("alekiShips")) return "Aleki's Nifty Ships"; if(key.equals("fancyWorldAnimations")) return "Fancy World Animations"; if(key.equals("seasonalCompatibility")) return "Seasonal Compatibility";
        String spaced = key.replaceAll("([a-z])([A-Z])", "$1 $2").replace('_', ' '); return Character.toUpperCase(spaced.charAt(0))+spaced.substring(1); }

    /**
     * Commits typed text first, because returning here runs init and rebuilds every edit box from
     * the stored values.
     */
    private void open(String category) { commitValues(); var next=new java.util.ArrayList<>(path); next.add(category); minecraft.gui.setScreen(new FabricSettingsScreen(this,next)); }
    /**
     * init runs again whenever this screen is shown or resized, so the rows always reflect the
     * current stored values.
     */
    @Override protected void init() { rebuild(); }
    private void rebuild() {
        // Widgets and rows are cleared together so that row indexes keep matching the new widgets.
        clearWidgets(); rows.clear(); canEditCommon = !isRemoteServer();
        if(path.isEmpty()) {
            navigation("Common Options", () -> open("common"), canEditCommon,
                    canEditCommon
                            ? "Server gameplay, simulation, entities and dimension settings"
                            : "The connected server owns these values. Edit its config on the server.");
            navigation("Client Options", () -> open("client"), true,
                    "Particles, leaves, effects, wind sounds and presentation settings");
        } else {
            Node node=currentNode();
            for(String category:node.children.keySet()) {
                // On the common top-level page, the dimensions category opens its dedicated screen
                // instead of a tree page.
                if("common".equals(path.get(0)) && "dimensions".equals(category) && path.size()==1) {
                    navigation("Dimension Settings",
                            () -> minecraft.gui.setScreen(new DimensionSettingsScreen(this)), true,
                            "Configure wind behavior per dimension, with default presets and overrides");
                    continue;
                }
                navigation(categoryName(category),()->open(category),true,null);
            }
            // Setting rows follow all navigation rows of the page.
            for(var setting:node.settings) settingRow(setting);
        }
        // The scroll is clamped again because the new content may be shorter than before.
        contentHeight=rows.size()*ROW_HEIGHT; scroll=clamp(scroll);
        // The Done button is centred, 80 to 150 pixels wide, and sits inside the BOTTOM margin,
        // outside the scrolled rows.
        int w=Math.min(150,Math.max(80,width/2-14)); addRenderableWidget(Button.builder(CommonComponents.GUI_DONE,b->onClose()).bounds(width/2-w/2,height-29,w,20).build()); updatePositions();
    }
    /**
     * The bounds are placeholders that updatePositions replaces. The enabled flag is kept in the
     * Row because updatePositions recomputes active from it and would otherwise override b.active.
     */
    private void navigation(String name, Runnable action, boolean enabled, String help) {
        Button.Builder builder = Button.builder(Component.translatable("livingwind.config.configure"), b->action.run())
                .bounds(0,0,150,20);
        builder.tooltip(Tooltip.create(Component.literal(help == null ? name : name + "\n" + help)));
        Button b=addRenderableWidget(builder.build()); b.active=enabled; rows.add(new Row(Component.literal(name),b,null,null,null,enabled)); }
    /**
     * Picks a control from the runtime type of the current value. The order matters: weather-block
     * booleans are tested before plain booleans, and slider numbers before edit-box numbers. Any
     * other type returns without adding a row.
     */
    @SuppressWarnings({"unchecked","rawtypes"}) private void settingRow(FabricConfigSpec.ConfigValue<?> setting) {
        String name=labelOf(setting); Component label=Component.literal(name); Object current=setting.get();
        String tooltipText = setting.description == null ? "" : setting.description;
        if (tooltipText.isBlank()) tooltipText = name; else tooltipText = name + "\n" + tooltipText;
        Tooltip tooltip = Tooltip.create(Component.literal(tooltipText));
        AbstractWidget control; Runnable commit=null;
        // The leaf name after the last dot decides whether the boolean is shown as a direction
        // label rather than On/Off.
        if(current instanceof Boolean && EntityWindPresentation.weatherBlock(setting.path.substring(setting.path.lastIndexOf('.') + 1))) {
            control = Button.builder(Component.literal(EntityWindPresentation.directionLabel((boolean) current)), b -> {
                set(setting, !(boolean)setting.get());
                b.setMessage(Component.literal(EntityWindPresentation.directionLabel((boolean) setting.get())));
                updateResetButtons();
            }).bounds(0, 0, 150, 20).tooltip(tooltip).build();
        }
        else if(current instanceof Boolean) { control=Button.builder(boolName((boolean)current),b->{set(setting,!(boolean)setting.get());b.setMessage(boolName((boolean)setting.get()));updateResetButtons();}).bounds(0,0,150,20).tooltip(tooltip).build(); }
        else if(current instanceof Enum) {
            control=Button.builder(Component.literal(enumName(setting)),b->{
                Enum<?> e = (Enum<?>)setting.get();
                Enum<?>[] candidates = (Enum<?>[])e.getDeclaringClass().getEnumConstants();
                // GroundedWindMode steps through nextVisible, passing true only for the player
                // setting while directional wind is on. Other enums cycle by ordinal with
                // wraparound, e.g. with 3 constants ordinal 2 → 3 % 3 = 0.
                Object choice = e instanceof GroundedWindMode mode
                        ? mode.nextVisible(setting == WindConfig.PLAYER_GROUNDED_WIND_MODE
                        && WindConfig.PLAYER_DIRECTIONAL_WIND.get())
                        : candidates[(e.ordinal() + 1) % candidates.length];
                // The debug HUD mode goes through its own setter instead of set.
                if(setting == ClientWindConfig.DEBUG_HUD_MODE) {
                    ClientWindConfig.setDebugHudMode((ClientWindConfig.DebugHudMode) choice);
                } else {
                    set(setting, choice);
                }
                b.setMessage(Component.literal(enumName(setting)));
                updateResetButtons();
            }).bounds(0,0,150,20).tooltip(tooltip).build(); }
        else if(current instanceof Number && isSlider(setting)) {
            // Bounds come from the spec type; keys ending in strengthFluctuation display their
            // value as a percentage.
            double min=min(setting), max=max(setting); boolean percent=setting.path.endsWith("strengthFluctuation");
            control=new ValueSlider(setting,min,max,percent); control.setTooltip(tooltip);
        }
        else if(current instanceof Number) {
            // The validator accepts unfinished input while typing; the value is only parsed later
            // by commit.
            EditBox input=new EditBox(font,0,0,150,20,label); input.setValue(numberText(current)); NumericEditValidation.install(input,v->validPartialNumber(v,current instanceof Integer),v->{}); input.setMaxLength(40); input.setTooltip(tooltip); control=input;
            // Parses with the type of the original value. A rejected or unparsable entry such as
            // "-" or "." leaves the stored value unchanged without any message.
            commit=()->{ try{ Object parsed = current instanceof Integer ? (Object) Integer.valueOf(input.getValue()) : Double.valueOf(input.getValue()); if(setting.accepts(parsed)) set(setting,parsed);}catch(NumberFormatException ignored){}};
        } else if(current instanceof java.util.List) {
            control=Button.builder(Component.translatable("livingwind.config.edit"),b->openList(setting)).bounds(0,0,150,20).tooltip(tooltip).build();
        } else return;
        // Commits the other edit boxes before restoring the default, because rebuild recreates
        // them from the stored values; the debug HUD mode again uses its setter.
        addRenderableWidget(control); Button reset=addRenderableWidget(new RestoreDefaultButton(0,0,22,20,b->{ commitValues(); if(setting == ClientWindConfig.DEBUG_HUD_MODE) ClientWindConfig.setDebugHudMode((ClientWindConfig.DebugHudMode)setting.getDefault()); else set((FabricConfigSpec.ConfigValue<Object>)setting,setting.getDefault()); rebuild(); },"Reset "+name+" to default: "+setting.getDefault()));
        // Reset is active only while the value differs from its default; updatePositions
        // recomputes this on every layout.
        reset.active=!current.equals(setting.getDefault());
        rows.add(new Row(label,control,reset,setting,commit,true));
    }
    /**
     * Commits, then picks a dedicated editor by full setting path. Any other list falls back to
     * the generic list editor. Leaf type overrides are written and saved through the callback.
     */
    private void openList(FabricConfigSpec.ConfigValue<?> setting) { commitValues(); var key=setting.path; if(key.equals("particleWind.filter")) minecraft.gui.setScreen(new ParticleFilterListScreen(this)); else if(key.equals("particleWind.responseMultipliers")) minecraft.gui.setScreen(new ParticleResponseMultiplierListScreen(this)); else if(key.equals("exposure.shelterBlockOverrides")) minecraft.gui.setScreen(new ShelterBlockOverrideScreen(this)); else if(key.equals("entityWind.serverShelterBlockOverrides")) minecraft.gui.setScreen(new ShelterBlockOverrideScreen(this, true)); else if(key.equals("ambientParticles.blockEmitterOverrides")) minecraft.gui.setScreen(new AmbientEmitterListScreen(this)); else if(key.equals("entityWind.projectileBlacklist")) minecraft.gui.setScreen(new ProjectileBlacklistScreen(this)); else if(key.equals("entityWind.entityBlacklist")) minecraft.gui.setScreen(new EntityBlacklistScreen(this)); else if(key.equals("entityWind.entityMultipliers")) minecraft.gui.setScreen(new EntityResponseMultiplierListScreen(this)); else if(key.equals("windLeaves.leafTypeOverrides")) minecraft.gui.setScreen(new LeafTypeMappingScreen(this,ClientWindConfig.LEAF_TYPE_OVERRIDES.get(),v->{ClientWindConfig.LEAF_TYPE_OVERRIDES.set(v);ClientWindConfig.LEAF_TYPE_OVERRIDES.save();})); else if(key.equals("dimensions.dimensionModes")) minecraft.gui.setScreen(new DimensionSettingsScreen(this)); else minecraft.gui.setScreen(new FabricListEditorScreen(this,setting)); }
    /**
     * GroundedWindMode shows its visible form under the same player rule used when cycling. For
     * the leaf source enums, any name not listed shows as "Both"; the remaining enums show their
     * constant name.
     */
    private static String enumName(FabricConfigSpec.ConfigValue<?> setting) { Enum<?> v=(Enum<?>)setting.get(); if(v instanceof GroundedWindMode mode) return mode.visible(setting == WindConfig.PLAYER_GROUNDED_WIND_MODE && WindConfig.PLAYER_DIRECTIONAL_WIND.get()).name(); if(v instanceof ClientWindConfig.EclipticLeavesSource || v instanceof ClientWindConfig.FallingLeavesSource || v instanceof ClientWindConfig.FallingLeavesPlusSource || v instanceof ClientWindConfig.VanillaLeavesSource) return switch(v.name()) { case "LIVING_WIND" -> "Living Wind Only"; case "ECLIPTIC_SEASONS" -> "Ecliptic Seasons Only"; case "PARTICULAR" -> "Particular Only"; case "VANILLA" -> "Vanilla Only"; case "FALLING_LEAVES_PLUS" -> "Falling Leaves Plus Only"; default -> "Both"; };
        if(v instanceof ClientWindConfig.WindAudioDebugMode) return switch(v.name()) { case "STEREO_ONLY" -> "Stereo Only"; case "DIRECTIONAL_ONLY" -> "Directional Only"; default -> "Normal"; };
        return v.name(); }
    /**
     * The two fixed labels take precedence, then a present translation key, then a name derived
     * from the leaf segment.
     */
    private static String labelOf(FabricConfigSpec.ConfigValue<?> setting) { if(setting == ClientWindConfig.DEBUG_HUD_MODE) return "Debug HUD"; if(setting == ClientWindConfig.WIND_AUDIO_DEBUG_MODE) return "Wind Audio Test Mode"; if(!setting.translationKey.isBlank() && net.minecraft.locale.Language.getInstance().has(setting.translationKey)) return I18n.get(setting.translationKey); String key=setting.path.substring(setting.path.lastIndexOf('.')+1); return categoryName(key); }
    private static Component boolName(boolean enabled) { return Component.translatable(enabled ? "options.on" : "options.off"); }
    /**
     * Integers print without a decimal point; every other number goes through its double value,
     * e.g. 2 as a Double → "2.0".
     */
    private static String numberText(Object n) { return n instanceof Integer ? String.valueOf(n) : Double.toString(((Number)n).doubleValue()); }
    /**
     * Allows intermediate typing states: "", "-", and for decimals also ".", "-.", "12." and ".5".
     * Exponents and a leading "+" are rejected.
     */
    private static boolean validPartialNumber(String v, boolean integer) { if(v.isEmpty()||v.equals("-")) return true; if(integer) return v.matches("-?\\d+"); return v.equals(".")||v.equals("-.")||v.matches("-?(?:\\d+\\.?\\d*|\\.\\d*)"); }
    /**
     * Every entityWind key gets a slider, as do keys ending in the listed suffixes and the two
     * audio volume keys.
     */
    private static boolean isSlider(FabricConfigSpec.ConfigValue<?> entry) { var key=entry.path; return key.startsWith("entityWind.") || key.endsWith("strengthFluctuation") || key.endsWith("windImpact") || key.endsWith("windMultiplier") || key.endsWith("forceMultiplier") || key.endsWith("windSpeedScale") || key.endsWith("windMaxSpeed") || key.equals("windAudio.volume") || key.equals("windAudio.directionalWindVolume") || (key.startsWith("entityWind.") && (key.endsWith("Multiplier") || key.endsWith("windInfluence"))); }
    /**
     * Types without their own bounds default to the range 0 to 1.
     */
    private static double min(FabricConfigSpec.ConfigValue<?> value) { if(value instanceof FabricConfigSpec.DoubleValue d) return d.minimum(); if(value instanceof FabricConfigSpec.IntValue i) return i.minimum(); return 0; }
    private static double max(FabricConfigSpec.ConfigValue<?> value) { if(value instanceof FabricConfigSpec.DoubleValue d) return d.maximum(); if(value instanceof FabricConfigSpec.IntValue i) return i.maximum(); return 1; }
    /**
     * The slider position is normalised to 0..1 and pinned to 0 when max <= min. actual rounds to
     * two decimals, e.g. min 0, max 2, position 0.337 → 0.674 → 0.67, shown as "67%" in percent
     * mode. Dragging uses preview, so commitValues does the saving.
     */
    private final class ValueSlider extends AbstractSliderButton { private final FabricConfigSpec.ConfigValue<?> setting; private final double min,max; private final boolean percent; ValueSlider(FabricConfigSpec.ConfigValue<?> setting,double min,double max,boolean percent){super(0,0,150,20,Component.empty(),max<=min?0:Math.max(0,Math.min(1,(((Number)setting.get()).doubleValue()-min)/(max-min))));this.setting=setting;this.min=min;this.max=max;this.percent=percent;updateMessage();} private double actual(){double v=min+(max-min)*value; return Math.round(v*100)/100D;} @Override protected void updateMessage(){setMessage(Component.literal(percent?String.format(Locale.ROOT,"%.0f%%",actual()*100):String.format(Locale.ROOT,"%.2f",actual())));} @Override protected void applyValue(){double n=actual(); if(setting.accepts(n))preview(setting,n); updateMessage(); updateResetButtons();}}
    /**
     * reset, setting and commit are null for navigation rows.
     */
    private record Row(Component label, net.minecraft.client.gui.components.AbstractWidget widget, Button reset, FabricConfigSpec.ConfigValue<?> setting, Runnable commit, boolean enabled) {}
    private int controlX() { return width/2+4; } private int controlWidth() { return Math.min(150,Math.max(78,width/2-32)); }
    /**
     * Keeps the label column at least 157 pixels, or the longest label + 14, left of centre, but
     * never left of x 8. For example, width 400 with a longest label of 100 gives 200 - 157 = 43.
     */
    private int labelX() { int longest=0; for(Row row:rows) longest=Math.max(longest,font.width(row.label)); return Math.max(8,width/2-Math.max(157,longest+14)); }
    /**
     * maxScroll is content height minus viewport height, never below 0; e.g. 10 rows (260) with
     * height 240 (viewport 165) → 95.
     */
    private int rowY(int row) { return TOP+row*ROW_HEIGHT-(int)Math.round(scroll); } private double maxScroll(){return Math.max(0,contentHeight-Math.max(1,height-TOP-BOTTOM));} private double clamp(double v){return Math.max(0,Math.min(maxScroll(),v));}
    /**
     * Rows only partly inside the viewport are hidden rather than clipped. A row with a reset
     * button gets a control 27 pixels narrower, and the reset sits at the control column's right
     * edge.
     */
    private void updatePositions() { labelLeft=labelX(); int x=controlX(), w=controlWidth(); for(int i=0;i<rows.size();i++) { Row row=rows.get(i); int y=rowY(i); boolean visible=y>=TOP && y+ROW_HEIGHT<=height-BOTTOM; row.widget.setX(x); row.widget.setY(y+2); row.widget.setWidth(row.reset==null?w:w-27); row.widget.visible=visible; row.widget.active=visible && row.enabled; if(row.reset!=null) { row.reset.setX(x+w-22); row.reset.setY(y+2); row.reset.visible=visible; row.reset.active=visible && row.setting!=null && !row.setting.get().equals(row.setting.getDefault()); } } }
    /**
     * Called after each immediate value change so the reset states follow, then relays out the
     * rows.
     */
    private void updateResetButtons() { for(Row row:rows) { if(row.reset!=null) row.reset.active=row.setting!=null && !row.setting.get().equals(row.setting.getDefault()); } updatePositions(); }
    /**
     * Pending edit boxes are written first. The client spec is always saved, but the common spec
     * is saved only when this client hosts it, and the particle filter is refreshed to pick up
     * changes.
     */
    private void commitValues() { for(Row row:rows) if(row.commit!=null) row.commit.run(); ClientWindConfig.SPEC.save(); if(!isRemoteServer()) WindConfig.SPEC.save(); ParticleWindFilter.refresh(); }
    @Override public void onClose(){commitValues(); minecraft.gui.setScreen(parent);} 
    /**
     * Only wheel motion over the list area scrolls, by dy × 52 pixels (two rows per unit);
     * elsewhere the event passes to Screen.
     */
    @Override public boolean mouseScrolled(double mx,double my,double dx,double dy){ if(my>=TOP && my<=height-BOTTOM){scroll=clamp(scroll-dy*ROW_HEIGHT*2);updatePositions();return true;} return super.mouseScrolled(mx,my,dx,dy);} 
    /**
     * Labels are drawn by hand, and only for rows inside the viewport. A label too wide for the
     * space is broken at the last space of the prefix that fits, and the second line is truncated.
     * The scrollbar thumb is viewport²/content high (minimum 18), e.g. 165²/260 → 104, and is
     * placed by scroll/maxScroll.
     */
    @Override public void extractRenderState(GuiGraphicsExtractor g,int mx,int my,float dt){super.extractRenderState(g,mx,my,dt); for(int i=0;i<rows.size();i++){int y=rowY(i); if(y<TOP||y+ROW_HEIGHT>height-BOTTOM)continue; String label=rows.get(i).label.getString(); int available=Math.max(10,controlX()-labelLeft-7); if(font.width(label)<=available){g.text(font,label,labelLeft,y+8,0xFFFFFFFF,false); continue;} String first=font.plainSubstrByWidth(label,available); int split=first.lastIndexOf(' '); if(split>0)first=first.substring(0,split); String second=label.substring(first.length()).trim(); g.text(font,first,labelLeft,y+3,0xFFFFFFFF,false); g.text(font,font.plainSubstrByWidth(second,available),labelLeft,y+13,0xFFFFFFFF,false);} g.centeredText(font,pageTitle(),width/2,14,0xFFFFFFFF); if(path.isEmpty()&&!canEditCommon)g.centeredText(font,"Common settings are managed by the server",width/2,height-45,0xFFDDAD81); drawScrollbar(g);} private void drawScrollbar(GuiGraphicsExtractor g){double m=maxScroll(); if(m<=0)return; int height=this.height-TOP-BOTTOM; int thumb=Math.max(18,(int)((double)height*height/contentHeight)); int y=TOP+(int)((scroll/m)*(height-thumb)); int x=controlX()+controlWidth()+9; g.fill(x,TOP,x+4,this.height-BOTTOM,0x40202020); g.fill(x,y,x+4,y+thumb,0xFFA0A0A0);} 
    /**
     * preview writes with setWithoutSaving and set uses the value's set; both cast the wildcard
     * value so they can accept an Object.
     */
    @SuppressWarnings("unchecked") private static void preview(FabricConfigSpec.ConfigValue<?> value, Object replacement) { ((FabricConfigSpec.ConfigValue<Object>)value).setWithoutSaving(replacement); } @SuppressWarnings("unchecked") private static void set(FabricConfigSpec.ConfigValue<?> value, Object replacement) { ((FabricConfigSpec.ConfigValue<Object>)value).set(replacement); } }

/*
 * Replaces NeoForge's generic config section listing with Living Wind's own layout. On the root
 * screen (empty keylist), createSection reroutes some sections. entityWind opens a group picker.
 * exposure is split into a shelter part and a weather-block part. dimensions opens a dedicated
 * screen. Compatibility sections are gathered into commonSections and offered through one
 * synthetic row. createSyntheticValues reads the weatherBlocks and commonSections state that
 * createSection stored on this instance, so it finds them only after those sections were created.
 * Inside sections, the value factories hide some keys by returning null, swap lists for dedicated
 * editor screens, and draw chosen enums, booleans and doubles as cycling buttons or bounded
 * sliders.
 */
package com.pelvoria.livingwind.client.gui;

import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.pelvoria.livingwind.config.ClientWindConfig;
import com.pelvoria.livingwind.config.WindConfig;
import com.pelvoria.livingwind.wind.EntityWindPresentation;
import com.pelvoria.livingwind.wind.GroundedWindMode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.jetbrains.annotations.Nullable;

public final class LivingWindConfigurationSectionScreen extends ConfigurationScreen.ConfigurationSectionScreen {
    /**
     * Top-level section keys that get no row of their own; createSection stores them in
     * commonSections and they are reached only through the compatibility picker.
     */
    private static final List<String> COMMON_COMPAT = List.of(
            "fallingLeavesPlus",
            "theBeyond",
            "seasonalCompatibility",
            "createWindmills",
            "aeronautics",
            "highSeas",
            "createAtmospherics",
            "smallShips",
            "treasureBalloons",
            "delightOfFlight",
            "superbWarfare",
            "gliderWind",
            "valkyrienSkies",
            "valkyrienSails",
            "alekiShips",
            "tumbleweed",
            "mekanism",
            "immersiveEngineering",
            "immersiveAircraft");
    /**
     * Everything needed to build a sub-screen later on a click: the section's value specs, the
     * subset of entries to list, and the title.
     */
    private record SectionInfo(Map<String, Object> specs, Set<? extends UnmodifiableConfig.Entry> entries, Component title) {
    }

    /**
     * Insertion order is kept, so the compatibility picker lists sections in the order
     * createSection met them.
     */
    private final Map<String, SectionInfo> commonSections = new LinkedHashMap<>();
    /**
     * Stays null until the root exposure section is created; a non-null value makes
     * createSyntheticValues add the weather-block row.
     */
    private SectionInfo weatherBlocks;

    /**
     * Builds the root screen for a whole ModConfig; the root has an empty keylist, which the
     * top-level branches of createSection test for.
     */
    public LivingWindConfigurationSectionScreen(Screen parent, ModConfig.Type type, ModConfig modConfig, Component title) {
        super(parent, type, modConfig, title);
    }

    /**
     * Builds a nested section screen that shares the parent's context; every sub-screen this class
     * opens is built through this constructor.
     */
    private LivingWindConfigurationSectionScreen(ConfigurationScreen.ConfigurationSectionScreen.Context parentContext, Screen parent,
                                                   Map<String, Object> valueSpecs, String key,
                                                   Set<? extends UnmodifiableConfig.Entry> entrySet, Component title) {
        super(parentContext, parent, valueSpecs, key, entrySet, title);
    }

    @Override
    protected @Nullable Element createSection(String key, UnmodifiableConfig subconfig, UnmodifiableConfig subsection) {
        // An empty subsection gets no row at all.
        if (subconfig.isEmpty()) {
            return null;
        }
        Component sectionName = getTranslationComponent(key);
        // entityWind is split into six groups. The picker calls back with the chosen group and its
        // own screen as 'back', so the sub-screen returns to the picker. The entries and specs are
        // captured when the row is built, not when it is clicked.
        if (this.context.keylist().isEmpty() && "entityWind".equals(key)) {
            Set<? extends UnmodifiableConfig.Entry> entries = subsection.entrySet();
            Map<String, Object> specs = subconfig.valueMap();
            List<String> names = List.of("entityGeneral", "entityPlayers", "entityMobs", "entityOther", "entityWeather", "entityFilters");
            Button open = Button.builder(Component.translatable("livingwind.config.configure"), widget ->
                    this.minecraft.gui.setScreen(new LivingWindCommonCompatibilityScreen(this, names, (group, back) -> {
                        LinkedHashSet<UnmodifiableConfig.Entry> subset = new LinkedHashSet<>();
                        // An entry goes into the subset only when EntityWindPresentation.group
                        // maps its key to exactly the chosen group name, so each entry shows on at
                        // most one group screen.
                        for (UnmodifiableConfig.Entry entry : entries) if (group.equals(EntityWindPresentation.group(entry.getKey()))) subset.add(entry);
                        this.minecraft.gui.setScreen(new LivingWindConfigurationSectionScreen(this.context, back, specs, key, subset, Component.translatable("livingwind.config.section." + group)));
                    }, sectionName))).width(150).build();
            return new Element(sectionName, Component.literal("Configure physical wind and entity filters."), open, false);
        }
        if (this.context.keylist().isEmpty() && "exposure".equals(key)) {
            LinkedHashSet<UnmodifiableConfig.Entry> shelter = new LinkedHashSet<>();
            LinkedHashSet<UnmodifiableConfig.Entry> blocks = new LinkedHashSet<>();
            // Weather block entries get their own synthetic section
            for (UnmodifiableConfig.Entry entry : subsection.entrySet()) (EntityWindPresentation.weatherBlock(entry.getKey()) ? blocks : shelter).add(entry);
            // Both halves keep the full exposure valueMap, so each sub-screen can still look up
            // its specs; only the entries it lists differ.
            this.weatherBlocks = new SectionInfo(subconfig.valueMap(), blocks, Component.translatable("livingwind.config.section.weatherBlocks"));
            // This button opens only the shelter half; the weather-block half is reached through
            // the synthetic row built in createSyntheticValues.
            Button open = Button.builder(Component.translatable("livingwind.config.configure"), widget ->
                    this.minecraft.gui.setScreen(new LivingWindConfigurationSectionScreen(this.context, this, subconfig.valueMap(), key, shelter, sectionName)))
                    .width(150).build();
            return new Element(sectionName, shortTooltip(key, null), open, false);
        }
        // The dimensions section is shown under the dimensionModes label and opens
        // DimensionSettingsScreen instead of listing its raw entries.
        if (this.context.keylist().isEmpty() && "dimensions".equals(key)) {
            Component help = Component.literal("Configure wind behavior in each dimension.");
            Button open = Button.builder(Component.translatable("livingwind.config.configure"), button ->
                            this.minecraft.gui.setScreen(new DimensionSettingsScreen(this)))
                    .tooltip(Tooltip.create(help))
                    .width(150).build();
            return new Element(Component.translatable("livingwind.config.dimensionModes"), help, open, false);
        }
        // Returning null here hides the section from the root list; the stored SectionInfo is what
        // openCommonSection uses later.
        if (this.context.keylist().isEmpty() && COMMON_COMPAT.contains(key)) {
            this.commonSections.put(key, new SectionInfo(subconfig.valueMap(), subsection.entrySet(), sectionName));
            return null;
        }
        // Default path: sectionCache keeps one sub-screen per key, so repeated clicks reopen the
        // same instance. The special branches above build a new screen on each click.
        Button open = Button.builder(Component.translatable("livingwind.config.configure"), button ->
                        this.minecraft.gui.setScreen(this.sectionCache.computeIfAbsent(key, ignored -> new LivingWindConfigurationSectionScreen(
                                this.context, this, subconfig.valueMap(), key, subsection.entrySet(), sectionName))))
                .tooltip(Tooltip.create(shortTooltip(key, null)))
                .width(150).build();
        return new Element(sectionName, shortTooltip(key, null), open, false);
    }

    @Override
    protected Collection<? extends Element> createSyntheticValues() {
        // With nothing collected (any non-root screen, or a root without these sections), the base
        // class's synthetic values are used unchanged.
        if (this.commonSections.isEmpty() && this.weatherBlocks == null) return super.createSyntheticValues();
        // On this path the base class's synthetic values are not added to the list.
        List<Element> values = new ArrayList<>();
        if (this.weatherBlocks != null) {
            SectionInfo info = this.weatherBlocks;
            Component tip = Component.literal("Visual direction of Living Wind weather instruments.");
            // The key "exposure" is reused so the weather-block screen is built like the exposure
            // section, but it lists only the entries split off in createSection.
            Button button = Button.builder(Component.translatable("livingwind.config.configure"), widget ->
                            this.minecraft.gui.setScreen(new LivingWindConfigurationSectionScreen(this.context, this, info.specs(), "exposure", info.entries(), info.title())))
                    .width(150).tooltip(Tooltip.create(tip)).build();
            values.add(new Element(info.title(), tip, button, false));
        }
        // If only weather blocks were found, the compatibility row is left out.
        if (this.commonSections.isEmpty()) return values;
        Component label = Component.translatable("livingwind.config.section.compatibility");
        Component help = Component.literal("Configure integrations with other mods.");
        // The picker gets a fresh copy of the collected keys each time it opens, and it hands the
        // chosen key and itself to openCommonSection as the back screen.
        Button open = Button.builder(Component.translatable("livingwind.config.configure"), widget ->
                        this.minecraft.gui.setScreen(new LivingWindCommonCompatibilityScreen(this, new ArrayList<>(this.commonSections.keySet()), this::openCommonSection)))
                .tooltip(Tooltip.create(help))
                .width(150).build();
        values.add(new Element(label, help, open, false));
        return values;
    }

    /**
     * Opens one stored compatibility section, with backScreen as parent so that leaving returns to
     * the picker; a key that was never stored does nothing.
     */
    private void openCommonSection(String key, Screen backScreen) {
        SectionInfo info = this.commonSections.get(key);
        if (info != null) this.minecraft.gui.setScreen(new LivingWindConfigurationSectionScreen(this.context, backScreen, info.specs(), key, info.entries(), info.title()));
    }

    @Override
    protected MutableComponent getTranslationComponent(String key) {
        String translation = getTranslationKey(key);
        // Fallback label from the key: "windImpact" becomes "wind Impact" and "leaf_type" becomes
        // "leaf type"; the next statement then capitalises the first letter. A translation for the
        // key still takes precedence.
        String fallback = key.replaceAll("([a-z0-9])([A-Z])", "$1 $2").replace('_', ' ');
        if (!fallback.isEmpty()) fallback = Character.toUpperCase(fallback.charAt(0)) + fallback.substring(1);
        // Inside gliderWind the generic keys enabled and influence get clearer fallback labels; a
        // translation for the key still takes precedence over these.
        if (this.context.keylist().contains("gliderWind")) {
            if ("enabled".equals(key)) fallback = "Wind Affects Gliding";
            if ("influence".equals(key)) fallback = "Glider Wind Influence";
        }
        return Component.translatableWithFallback(translation, fallback);
    }

    @Override
    protected Component getTooltipComponent(String key, ModConfigSpec.Range<?> range) {
        // The grounded mode keys get a fixed literal explanation of all four modes, with no
        // translation key, in place of the spec comment.
        if ("playerGroundedWindMode".equals(key) || "mobGroundedWindMode".equals(key)) {
            return Component.literal("PUSH: wind physically moves entities even when stationary, including sideways. DIRECTIONAL: moving with wind speeds them up; moving against it slows them down, with no passive drift. BOTH: combines these effects. OFF: no grounded wind. Airborne wind is independent.");
        }
        // checkShelter gets this tooltip only under entityWind; under other sections the generic
        // path below shortens its spec comment.
        if ("checkShelter".equals(key) && this.context.keylist().contains("entityWind")) {
            return Component.translatableWithFallback(
                    "livingwind.config.entityWindCheckShelter.tooltip",
                    "ON: Keep entity wind limited to exposed areas. OFF: Skip per-entity shelter checks for better performance, allowing wind to move entities indoors and underground. Particle and sound shelter are unaffected.");
        }
        String description;
        // These two keys get fixed descriptions, which still yield to a translation for the key's
        // ".tooltip".
        if ("responseMultipliers".equals(key)) {
            description = "Adjust wind response for individual particles (0 = none, 1 = normal).";
        } else if ("filter".equals(key)) {
            description = "Edit additional IDs in the particle wind blacklist.";
        } else {
            // Shorten the spec comment to its first sentence
            description = getComment(key);
            // A key with no spec comment ends up with an empty fallback description.
            if (description == null) description = "";
            description = description.replace('\n', ' ').trim();
            // Drops the leading word "Optional " (9 characters) so the tooltip starts with the
            // real description.
            if (description.startsWith("Optional ")) description = description.substring(9);
            // The cut is made at the first ". " only when it lies past index 10, so a very short
            // leading fragment is not taken as the sentence. Example: "Wind strength. Higher
            // values push harder." has end 13, which gives "Wind strength.".
            int end = description.indexOf(". ");
            if (end > 10) description = description.substring(0, end + 1);
            // Caps the text at 125 characters: a longer text keeps its first 122 characters,
            // trimmed, plus "...". Example: a 200-character comment becomes at most 125.
            if (description.length() > 125) description = description.substring(0, 122).trim() + "...";
        }
        return Component.translatableWithFallback(getTranslationKey(key) + ".tooltip", description);
    }

    /**
     * Passes straight to getTooltipComponent; every call in this class passes null for range, and
     * the override above never reads it.
     */
    private Component shortTooltip(String key, ModConfigSpec.Range<?> range) {
        return getTooltipComponent(key, range);
    }

    @Override
    protected @Nullable Element createBooleanValue(String key, ModConfigSpec.ValueSpec spec, Supplier<Boolean> source, Consumer<Boolean> target) {
        // playerDirectionalWind gets no row under entityWind, but createEnumValue still reads it
        // through WindConfig.PLAYER_DIRECTIONAL_WIND when it builds the player grounded mode
        // button.
        if ("playerDirectionalWind".equals(key) && this.context.keylist().contains("entityWind")) return null;
        // Weather block booleans are shown as a direction label. Each click flips the stored
        // value, reports the key through onChanged, then relabels the button from the new value
        // rather than re-reading the source.
        if (EntityWindPresentation.weatherBlock(key)) {
            Button button = Button.builder(Component.literal(EntityWindPresentation.directionLabel(source.get())), widget -> {
                boolean next = !source.get();
                target.accept(next);
                this.onChanged(key);
                widget.setMessage(Component.literal(EntityWindPresentation.directionLabel(next)));
            }).width(150).tooltip(Tooltip.create(shortTooltip(key, null))).build();
            return new Element(getTranslationComponent(key), shortTooltip(key, null), button, false);
        }
        // These keys are hidden only inside the named sections; under any other section they fall
        // through to the default editor.
        if ("streamsReflowingDefaultsMigrated".equals(key) && this.context.keylist().contains("particleWind")) return null;
        if ("showHud".equals(key) && this.context.keylist().contains("debug")) return null;
        return super.createBooleanValue(key, spec, source, target);
    }

    @Override
    protected @Nullable <T extends Enum<T>> Element createEnumValue(String key, ModConfigSpec.ValueSpec spec, Supplier<T> source, Consumer<T> target) {
        // Chosen by the runtime type of the stored value, so any enum key holding a
        // GroundedWindMode gets this cycling button, whatever its name.
        if (source.get() instanceof GroundedWindMode) {
            // Read once when the row is built. Only the player key uses the legacy directional
            // flag; the mob key always passes false to visible and nextVisible.
            boolean oldDirectional = "playerGroundedWindMode".equals(key) && WindConfig.PLAYER_DIRECTIONAL_WIND.get();
            // The label shows visible(oldDirectional) of the stored mode, while clicks cycle from
            // the raw stored mode with nextVisible.
            Button button = Button.builder(Component.literal(((GroundedWindMode) source.get()).visible(oldDirectional).name()), widget -> {
                GroundedWindMode current = (GroundedWindMode) source.get();
                GroundedWindMode next = current.nextVisible(oldDirectional);
                // The unchecked cast holds because source produced a GroundedWindMode, so T is
                // that enum type.
                target.accept((T) next);
                this.onChanged(key);
                widget.setMessage(Component.literal(next.name()));
            }).width(150).tooltip(Tooltip.create(shortTooltip(key, null))).build();
            return new Element(getTranslationComponent(key), shortTooltip(key, null), button, false);
        }
        // The per-dimension mode enums are hidden here; they are edited through
        // DimensionSettingsScreen.
        if (this.context.keylist().contains("dimensions")
                && ("netherWindMode".equals(key) || "endWindMode".equals(key) || "defaultDimensionMode".equals(key))) {
            return null;
        }
        // The debug hudMode row shows ClientWindConfig.debugHudMode() instead of the raw stored
        // value. Any change first turns DEBUG_HUD off and then stores the chosen mode.
        if ("hudMode".equals(key) && this.context.keylist().contains("debug")) {
            return super.createEnumValue(key, spec,
                    () -> (T) ClientWindConfig.debugHudMode(),
                    next -> {
                        ClientWindConfig.DEBUG_HUD.set(false);
                        target.accept((T) next);
                    });
        }
        return super.createEnumValue(key, spec, source, target);
    }

    @Override
    protected @Nullable Element createDoubleValue(String key, ModConfigSpec.ValueSpec spec, Supplier<Double> source, Consumer<Double> target) {
        // Selected multipliers use a slider with a fixed upper bound instead of the default editor
        if ((("volume".equals(key) || "directionalWindVolume".equals(key)) && this.context.keylist().contains("windAudio"))
                || ("windImpact".equals(key) && this.context.keylist().contains("fancyWorldAnimations"))
                || (("forceMultiplier".equals(key) || "ordinaryForceMultiplier".equals(key)) && this.context.keylist().contains("aeronautics"))
                || ("windmillInfluence".equals(key) && this.context.keylist().contains("immersiveEngineering"))
                || ("windMultiplier".equals(key) && (this.context.keylist().contains("treasureBalloons")
                        || this.context.keylist().contains("delightOfFlight")
                        || this.context.keylist().contains("superbWarfare")
                        || this.context.keylist().contains("createAtmospherics")))
                || ("strengthFluctuation".equals(key) && this.context.keylist().contains("weather"))
                || this.context.keylist().contains("entityWind")) {
            // Percent keys show the real value times 100 with a % sign: a stored 0.35 is shown as
            // 35%.
            boolean percent = "strengthFluctuation".equals(key);
            // Order decides the bound. Under entityWind, keys ending in DirectionalMultiplier get
            // 3.0 and all others 5.0. Next, createAtmospherics gets 3.0, strengthFluctuation 1.0,
            // windImpact 12.0, and the force or wind multipliers 5.0; everything else, such as
            // volume, gets 3.0. Example: windMultiplier under treasureBalloons gives 5.0, but
            // under createAtmospherics it gives 3.0, because that check comes first.
            double maxValue = this.context.keylist().contains("entityWind")
                    ? (key.endsWith("DirectionalMultiplier") ? 3.0 : 5.0)
                    : this.context.keylist().contains("createAtmospherics") ? 3.0 : (percent ? 1.0 : "windImpact".equals(key) ? 12.0 : ("forceMultiplier".equals(key) || "ordinaryForceMultiplier".equals(key) || "windMultiplier".equals(key) || (this.context.keylist().contains("entityWind") && ("clearWeatherMultiplier".equals(key) || "rainMultiplier".equals(key) || "thunderMultiplier".equals(key)))) ? 5.0 : 3.0);
            // Stored values outside 0..maxValue are shown clamped, then scaled to the slider's
            // 0..1 position. With maxValue 5.0, a stored 7.0 sits at 1.0 and a stored 1.25 sits
            // at 0.25. The clamped value is not written back until the slider yields a different
            // rounded value.
            double actualInitial = Math.max(0.0, Math.min(maxValue, source.get()));
            double initial = actualInitial / maxValue;
            AbstractSliderButton slider = new AbstractSliderButton(0, 0, 150, 20,
                    Component.literal(percent ? String.format(Locale.ROOT, "%.0f%%", actualInitial * 100.0) : String.format(Locale.ROOT, "%.2f", actualInitial)), initial) {
                // Starts at the clamped shown value, so a drag that rounds back to it writes
                // nothing and raises no onChanged.
                private double lastApplied = actualInitial;

                @Override
                protected void updateMessage() {
                    // Snap to two decimals of the real value: position 0.4567 with maxValue 3.0
                    // gives 1.3701, shown as 1.37.
                    double actual = Math.round(this.value * maxValue * 100.0) / 100.0;
                    this.setMessage(Component.literal(percent ? String.format(Locale.ROOT, "%.0f%%", actual * 100.0) : String.format(Locale.ROOT, "%.2f", actual)));
                }

                @Override
                protected void applyValue() {
                    // Uses the same two-decimal rounding as updateMessage, so the stored value
                    // always equals the number shown on the label.
                    double actual = Math.round(this.value * maxValue * 100.0) / 100.0;
                    // An exact compare of the rounded values: moving within one 0.01 step writes
                    // nothing. Example: with maxValue 3.0, positions 0.4566 and 0.4567 both round
                    // to 1.37.
                    if (Double.compare(actual, this.lastApplied) != 0) {
                        this.lastApplied = actual;
                        target.accept(actual);
                        // The outer onChanged is named explicitly because this code runs inside
                        // the anonymous slider class.
                        LivingWindConfigurationSectionScreen.this.onChanged(key);
                    }
                    this.updateMessage();
                }
            };
            return new Element(getTranslationComponent(key), shortTooltip(key, null), slider, false);
        }
        return super.createDoubleValue(key, spec, source, target);
    }

    @Override
    protected @Nullable <T> Element createList(String key, ModConfigSpec.ListValueSpec spec, ModConfigSpec.ConfigValue<List<T>> list) {
        // The exceptions list gets no row of its own under entityWind; only the blacklist button
        // below is shown there.
        if ("entityBlacklistExceptions".equals(key) && this.context.keylist().contains("entityWind")) {
            return null;
        }
        // The list keys from here on that get a row are each replaced by a button opening a
        // dedicated editor screen with this screen as parent; the default list editor is never
        // built for them.
        if ("entityBlacklist".equals(key) && this.context.keylist().contains("entityWind")) {
            Component name = getTranslationComponent(key);
            Component help = Component.literal("Protect selected entity types from generic wind movement.");
            Button open = Button.builder(Component.translatable("livingwind.config.edit"),
                            button -> this.minecraft.gui.setScreen(new EntityBlacklistScreen(this)))
                    .tooltip(Tooltip.create(help)).build();
            return new Element(name, help, open, false);
        }
        if ("entityMultipliers".equals(key) && this.context.keylist().contains("entityWind")) {
            Component name = getTranslationComponent(key);
            Component help = Component.literal("Adjust generic wind response per entity type.");
            Button open = Button.builder(Component.translatable("livingwind.config.edit"),
                            button -> this.minecraft.gui.setScreen(new EntityResponseMultiplierListScreen(this)))
                    .tooltip(Tooltip.create(help)).build();
            return new Element(name, help, open, false);
        }
        if ("projectileBlacklistExceptions".equals(key) && this.context.keylist().contains("entityWind")) {
            return null;
        }
        if ("projectileBlacklist".equals(key) && this.context.keylist().contains("entityWind")) {
            Component name = getTranslationComponent(key);
            Component help = Component.literal("Protect selected projectile types from wind deflection; only checked when projectile wind is enabled.");
            Button open = Button.builder(Component.translatable("livingwind.config.edit"),
                            button -> this.minecraft.gui.setScreen(new ProjectileBlacklistScreen(this)))
                    .tooltip(Tooltip.create(help)).build();
            return new Element(name, help, open, false);
        }
        // Opens the same DimensionSettingsScreen as the root dimensions row; the dimension
        // blacklist below gets no row.
        if ("dimensionModes".equals(key) && this.context.keylist().contains("dimensions")) {
            Component name = getTranslationComponent(key);
            Button open = Button.builder(Component.translatable("livingwind.config.edit"),
                            button -> this.minecraft.gui.setScreen(new DimensionSettingsScreen(this)))
                    .tooltip(Tooltip.create(Component.literal("Set wind behavior for each dimension.")))
                    .build();
            return new Element(name, Component.literal("Choose a mode for each dimension."), open, false);
        }
        if ("dimensionBlacklist".equals(key) && this.context.keylist().contains("dimensions")) {
            return null;
        }
        if ("builtinBlacklistExceptions".equals(key) && this.context.keylist().contains("particleWind")) {
            return null;
        }
        // The leaf screen receives the current override list and a callback. The callback sets and
        // saves the config value at once, without going through onChanged.
        if ("leafTypeOverrides".equals(key) && this.context.keylist().contains("windLeaves")) {
            Component name = getTranslationComponent(key);
            Button open = Button.builder(Component.translatable("livingwind.config.configure"),
                    button -> this.minecraft.gui.setScreen(new LeafTypeMappingScreen(
                            this,
                            ClientWindConfig.LEAF_TYPE_OVERRIDES.get(),
                            values -> {
                                ClientWindConfig.LEAF_TYPE_OVERRIDES.set(values);
                                ClientWindConfig.LEAF_TYPE_OVERRIDES.save();
                            }))).tooltip(Tooltip.create(shortTooltip(key, null))).build();
            return new Element(name, shortTooltip(key, null), open, false);
        }
        if ("filter".equals(key) && this.context.keylist().contains("particleWind")) {
            Component name = getTranslationComponent(key);
            Button open = Button.builder(Component.translatable("livingwind.config.edit"),
                            button -> this.minecraft.gui.setScreen(new ParticleFilterListScreen(this)))
                    .tooltip(Tooltip.create(shortTooltip(key, null))).build();
            return new Element(name, shortTooltip(key, null), open, false);
        }
        if ("shelterBlockOverrides".equals(key) && this.context.keylist().contains("exposure")) {
            Component name = getTranslationComponent(key);
            Component help = Component.literal("Override automatic shelter detection for selected blocks (client-side).");
            Button open = Button.builder(Component.translatable("livingwind.config.edit"),
                            button -> this.minecraft.gui.setScreen(new ShelterBlockOverrideScreen(this)))
                    .tooltip(Tooltip.create(help)).build();
            return new Element(name, help, open, false);
        }
        // Reuses the shelter override editor with the true flag, which selects the server rules
        // list, and shows it under entityWind rather than exposure.
        if ("serverShelterBlockOverrides".equals(key) && this.context.keylist().contains("entityWind")) {
            Component name = getTranslationComponent(key);
            Component help = Component.literal("Server shelter rules. Dedicated server administrators edit livingwind-common.toml.");
            Button open = Button.builder(Component.translatable("livingwind.config.edit"),
                            button -> this.minecraft.gui.setScreen(new ShelterBlockOverrideScreen(this, true)))
                    .tooltip(Tooltip.create(help)).build();
            return new Element(name, help, open, false);
        }
        if ("blockEmitterOverrides".equals(key) && this.context.keylist().contains("ambientParticles")) {
            Component name = getTranslationComponent(key);
            Component help = Component.literal("Customize which blocks emit tiny windblown pixels, including mod compatibility presets.");
            Button open = Button.builder(Component.translatable("livingwind.config.edit"),
                            button -> this.minecraft.gui.setScreen(new AmbientEmitterListScreen(this)))
                    .tooltip(Tooltip.create(help)).build();
            return new Element(name, help, open, false);
        }
        if ("responseMultipliers".equals(key) && this.context.keylist().contains("particleWind")) {
            Component name = getTranslationComponent(key);
            Button open = Button.builder(Component.translatable("livingwind.config.edit"),
                            button -> this.minecraft.gui.setScreen(new ParticleResponseMultiplierListScreen(this)))
                    .tooltip(Tooltip.create(shortTooltip(key, null))).build();
            return new Element(name, shortTooltip(key, null), open, false);
        }
        // Any other list, or a listed key outside its section, uses the base list editor.
        return super.createList(key, spec, list);
    }
}

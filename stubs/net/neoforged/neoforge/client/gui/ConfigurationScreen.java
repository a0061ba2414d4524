// Stand-in for NeoForge's ConfigurationScreen: one button per config file of the mod, opening that file's section screen from the given factory; ConfigurationSectionScreen lists a file's sections and values (from the ModConfigSpec tree and its loaded values) with one widget each, writes edits to the config values and saves the file when it is left.
package net.neoforged.neoforge.client.gui;

import com.electronwill.nightconfig.core.UnmodifiableConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ConfigurationScreen extends Screen {
    private final ModContainer container;
    private final Screen parent;
    private final SectionFactory sectionFactory;

    public ConfigurationScreen(ModContainer container, Screen parent, SectionFactory sectionFactory) {
        super(Component.literal(container.getModInfo().getDisplayName()));
        this.container = container;
        this.parent = parent;
        this.sectionFactory = sectionFactory;
    }

    @Override
    protected void init() {
        int y = 40;
        // This stub gives one button per config file, while NeoForge's screen offers one button
        // per config type.
        for (ModConfig config : container.getConfigs()) {
            Component label = Component.literal(config.getFileName());
            addRenderableWidget(Button.builder(label, b -> minecraft.gui.setScreen(sectionFactory.create(this, config.getType(), config, label)))
                    .bounds(width / 2 - 100, y, 200, 20).build());
            y += 24;
        }
        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> onClose()).bounds(width / 2 - 100, height - 28, 200, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, title, width / 2, 15, 0xFFFFFFFF);
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }

    /** Builds the screen for one config file. */
    @FunctionalInterface
    public interface SectionFactory {
        Screen create(ConfigurationScreen parent, ModConfig.Type type, ModConfig config, Component title);
    }

    public static class ConfigurationSectionScreen extends Screen {
        protected final Context context;
        protected final Map<String, ConfigurationSectionScreen> sectionCache = new HashMap<>();
        private final Screen parent;
        private final Map<String, Object> valueSpecs;
        private final Set<? extends UnmodifiableConfig.Entry> entries;
        private final List<Element> elements = new ArrayList<>();

        /** The screen of a whole config file. */
        public ConfigurationSectionScreen(Screen parent, ModConfig.Type type, ModConfig modConfig, Component title) {
            this(new Context(modConfig, List.of(), new HashSet<>()), parent, modConfig.getSpec().getSpec().valueMap(), null,
                    modConfig.getSpec().getValues().entrySet(), title);
        }

        /** The screen of one section (key) below the parent context, showing the given entries. */
        public ConfigurationSectionScreen(Context parentContext, Screen parent, Map<String, Object> valueSpecs, String key,
                                          Set<? extends UnmodifiableConfig.Entry> entrySet, Component title) {
            super(title);
            this.context = key == null ? parentContext : parentContext.child(key);
            this.parent = parent;
            this.valueSpecs = valueSpecs;
            this.entries = entrySet;
        }

        /** Where a screen is in its file: the section keys from the top, and the edits not yet saved (shared by the file's screens). */
        public record Context(ModConfig modConfig, List<String> keylist, Set<List<String>> changed) {
            Context child(String key) {
                List<String> path = new ArrayList<>(keylist);
                path.add(key);
                return new Context(modConfig, List.copyOf(path), changed);
            }
        }

        /** One row: its label, tooltip and widget. */
        public record Element(Component name, Component tooltip, AbstractWidget widget, boolean undoable) {
        }

        @Override
        protected void init() {
            elements.clear();
            for (UnmodifiableConfig.Entry entry : entries) {
                Object raw = entry.getRawValue();
                Element element = null;
                if (raw instanceof UnmodifiableConfig subsection) {
                    element = createSection(entry.getKey(), (UnmodifiableConfig) valueSpecs.get(entry.getKey()), subsection);
                } else if (raw instanceof ModConfigSpec.ConfigValue<?> value) {
                    element = createValue(entry.getKey(), (ModConfigSpec.ValueSpec) valueSpecs.get(entry.getKey()), value);
                }
                if (element != null) elements.add(element);
            }
            elements.addAll(createSyntheticValues());
            int y = 32;
            // This stub places rows at fixed 24-pixel steps with no scrolling, unlike NeoForge's
            // scrolling list. It also never reads the undoable flag, while NeoForge offers undo
            // and reset buttons.
            for (Element element : elements) {
                element.widget().setX(width / 2 + 10);
                element.widget().setY(y);
                addRenderableWidget(element.widget());
                y += 24;
            }
            addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> onClose()).bounds(width / 2 - 100, height - 28, 200, 20).build());
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        private Element createValue(String key, ModConfigSpec.ValueSpec spec, ModConfigSpec.ConfigValue<?> value) {
            ModConfigSpec.ConfigValue<Object> handle = (ModConfigSpec.ConfigValue<Object>) value;
            Object current = handle.get();
            if (spec instanceof ModConfigSpec.ListValueSpec list) return createList(key, list, (ModConfigSpec.ConfigValue) handle);
            if (current instanceof Boolean) return createBooleanValue(key, spec, () -> (Boolean) handle.get(), handle::set);
            if (current instanceof Enum<?>) return enumValue(key, spec, (ModConfigSpec.ConfigValue) handle);
            if (current instanceof Double) return createDoubleValue(key, spec, () -> (Double) handle.get(), handle::set);
            if (current instanceof Integer) return createIntegerValue(key, spec, () -> (Integer) handle.get(), handle::set);
            // Values of any other type, such as strings or longs, get no row in this stub, while
            // NeoForge has editors for those types too.
            return null;
        }

        private <T extends Enum<T>> Element enumValue(String key, ModConfigSpec.ValueSpec spec, ModConfigSpec.ConfigValue<T> value) {
            return createEnumValue(key, spec, value::get, value::set);
        }

        /** A button opening the section's own screen (one per key, kept in sectionCache). */
        protected Element createSection(String key, UnmodifiableConfig subconfig, UnmodifiableConfig subsection) {
            if (subconfig.isEmpty()) return null;
            MutableComponent name = getTranslationComponent(key);
            Button open = Button.builder(Component.literal("..."), b -> minecraft.gui.setScreen(sectionCache.computeIfAbsent(key,
                    k -> new ConfigurationSectionScreen(context, this, subconfig.valueMap(), key, subsection.entrySet(), name)))).build();
            return new Element(name, getTooltipComponent(key, null), open, false);
        }

        /** Rows added after the file's own entries; none by default. */
        protected Collection<? extends Element> createSyntheticValues() {
            return List.of();
        }

        /** An ON/OFF button flipping the value. */
        protected Element createBooleanValue(String key, ModConfigSpec.ValueSpec spec, Supplier<Boolean> source, Consumer<Boolean> target) {
            Button button = Button.builder(onOff(source.get()), b -> {
                boolean next = !source.get();
                target.accept(next);
                onChanged(key);
                b.setMessage(onOff(next));
            }).tooltip(Tooltip.create(getTooltipComponent(key, null))).build();
            return new Element(getTranslationComponent(key), getTooltipComponent(key, null), button, true);
        }

        /** A button cycling through the enum's constants. */
        protected <T extends Enum<T>> Element createEnumValue(String key, ModConfigSpec.ValueSpec spec, Supplier<T> source, Consumer<T> target) {
            T[] constants = source.get().getDeclaringClass().getEnumConstants();
            Button button = Button.builder(Component.literal(source.get().name()), b -> {
                T next = constants[(source.get().ordinal() + 1) % constants.length];
                target.accept(next);
                onChanged(key);
                b.setMessage(Component.literal(next.name()));
            }).tooltip(Tooltip.create(getTooltipComponent(key, null))).build();
            return new Element(getTranslationComponent(key), getTooltipComponent(key, null), button, true);
        }

        protected Element createDoubleValue(String key, ModConfigSpec.ValueSpec spec, Supplier<Double> source, Consumer<Double> target) {
            return numberBox(key, spec, String.valueOf(source.get()), text -> {
                double parsed = Double.parseDouble(text);
                return Double.isFinite(parsed) ? parsed : null;
            }, target);
        }

        protected Element createIntegerValue(String key, ModConfigSpec.ValueSpec spec, Supplier<Integer> source, Consumer<Integer> target) {
            return numberBox(key, spec, String.valueOf(source.get()), Integer::parseInt, target);
        }

        /** A text box; text that parses and lies in the value's range is written, anything else is left unwritten. */
        private <N> Element numberBox(String key, ModConfigSpec.ValueSpec spec, String initial, java.util.function.Function<String, N> parse, Consumer<N> target) {
            EditBox box = new EditBox(font, 0, 0, 150, 20, getTranslationComponent(key));
            box.setValue(initial);
            box.setResponder(text -> {
                N parsed;
                try {
                    parsed = parse.apply(text.trim());
                } catch (NumberFormatException e) {
                    return;
                }
                if (parsed == null || (spec.getRange() != null && !spec.getRange().test(parsed))) return;
                target.accept(parsed);
                onChanged(key);
            });
            return new Element(getTranslationComponent(key), getTooltipComponent(key, null), box, true);
        }

        /** The game's list editor is not rebuilt: an inactive button shows the list. */
        protected <T> Element createList(String key, ModConfigSpec.ListValueSpec spec, ModConfigSpec.ConfigValue<List<T>> list) {
            Button button = Button.builder(Component.literal(String.valueOf(list.get())), b -> { }).build();
            button.active = false;
            return new Element(getTranslationComponent(key), getTooltipComponent(key, null), button, false);
        }

        /** Marks the value as edited, so leaving the screen saves the file. */
        protected void onChanged(String key) {
            List<String> path = new ArrayList<>(context.keylist());
            path.add(key);
            context.changed().add(List.copyOf(path));
        }

        /** The spec's translation key for the value or section, else modid.configuration.key. */
        protected String getTranslationKey(String key) {
            Object spec = valueSpecs.get(key);
            String translation = spec instanceof ModConfigSpec.ValueSpec value ? value.getTranslationKey()
                    : context.modConfig().getSpec().getLevelTranslationKey(path(key));
            return translation != null ? translation : context.modConfig().getModId() + ".configuration." + key;
        }

        protected MutableComponent getTranslationComponent(String key) {
            return Component.translatable(getTranslationKey(key));
        }

        /** The spec's comment for the value or section, or null. */
        protected String getComment(String key) {
            Object spec = valueSpecs.get(key);
            return spec instanceof ModConfigSpec.ValueSpec value ? value.getComment() : context.modConfig().getSpec().getLevelComment(path(key));
        }

        /**
         * This stub ignores the range argument and shows only the spec's comment, while NeoForge
         * also adds the range to the tooltip.
         */
        protected Component getTooltipComponent(String key, ModConfigSpec.Range<?> range) {
            String comment = getComment(key);
            return Component.literal(comment == null ? "" : comment);
        }

        private List<String> path(String key) {
            List<String> path = new ArrayList<>(context.keylist());
            path.add(key);
            return path;
        }

        private static Component onOff(boolean value) {
            return Component.translatable(value ? "options.on" : "options.off");
        }

        /** The rows drawn: each element's label beside its widget, and the title. */
        @Override
        public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            super.extractRenderState(graphics, mouseX, mouseY, partialTick);
            graphics.centeredText(font, title, width / 2, 15, 0xFFFFFFFF);
            for (Element element : elements) {
                graphics.text(font, element.name(), width / 2 - 200, element.widget().getY() + 6, 0xFFFFFFFF, false);
            }
        }

        /** Leaving (Done or Escape) saves the file when anything was edited, then shows the parent. */
        @Override
        public void onClose() {
            // This stub only saves here, while NeoForge's screen also deals with edits that need a
            // restart before it returns to the parent.
            if (!context.changed().isEmpty()) {
                context.modConfig().save();
                context.changed().clear();
            }
            minecraft.gui.setScreen(parent);
        }
    }
}

// Stand-in for NeoForge's ModConfigSpec: keeps the builder calls the mod makes, typed values with defaults, ranges, list element validators, enums read from strings, and TOML load/correct/save.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.InMemoryFormat;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/**
 * A built set of config values. {@link #getSpec()} maps each path to its {@link ValueSpec} and
 * {@link #getValues()} maps the same paths to the {@link ConfigValue} handles; sections are
 * sub-configs in both, in definition order. Values read their defaults until {@link #load(Path)}.
 * Out-of-range numbers are clamped into range; any other invalid value falls back to its default,
 * and invalid list elements are dropped.
 */
@SuppressWarnings("deprecation")
public final class ModConfigSpec {
    private final Config spec;
    private final Config values;
    private final List<ConfigValue<?>> all;
    private final Map<List<String>, String> levelComments;
    private final Map<List<String>, String> levelTranslationKeys;
    private Path file;

    private ModConfigSpec(Builder builder) {
        this.spec = builder.spec;
        this.values = builder.values;
        this.all = List.copyOf(builder.all);
        this.levelComments = Map.copyOf(builder.levelComments);
        this.levelTranslationKeys = Map.copyOf(builder.levelTranslationKeys);
        for (ConfigValue<?> value : all) value.owner = this;
    }

    /** Paths to {@link ValueSpec}s, sections as nested configs. */
    public UnmodifiableConfig getSpec() {
        return spec.unmodifiable();
    }

    /** Paths to the {@link ConfigValue} handles (whose get() returns the loaded value), sections as nested configs. */
    public UnmodifiableConfig getValues() {
        return values.unmodifiable();
    }

    /** Comment given to the section at this path, or null. */
    public String getLevelComment(List<String> path) {
        return levelComments.get(path);
    }

    /** Translation key given to the section at this path, or null. */
    public String getLevelTranslationKey(List<String> path) {
        return levelTranslationKeys.get(path);
    }

    /**
     * Reads the TOML file (a missing file counts as empty), corrects every value, and writes the
     * file back when it was absent or anything had to change. Later saves go to this file.
     */
    public synchronized void load(Path file) {
        UnmodifiableConfig read = null;
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                read = new TomlParser().parse(reader);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (ParsingException e) {
                // Keep the broken file next to the regenerated one instead of losing it.
                try {
                    Files.copy(file, file.resolveSibling(file.getFileName() + ".bak"), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException ignored) {
                }
                System.err.println("Config file " + file + " could not be parsed, using defaults: " + e.getMessage());
            }
        }
        for (ConfigValue<?> value : all) value.value = value.valueSpec.correct(read == null ? null : rawAt(read, value.path));
        this.file = file;
        CommentedConfig out = toToml();
        if (read == null || !sameTree(read, out)) write(out);
    }

    /** Writes every current value to the loaded file; does nothing before {@link #load(Path)}. */
    public synchronized void save() {
        // Before a load this does nothing in this stub, while NeoForge's save fails when no config
        // is loaded.
        if (file != null) write(toToml());
    }

    private void write(CommentedConfig out) {
        try {
            if (file.getParent() != null) Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                TomlFormat.instance().createWriter().write(out, writer);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private CommentedConfig toToml() {
        CommentedConfig out = TomlFormat.newConfig(LinkedHashMap::new);
        fill(out, spec, List.of());
        return out;
    }

    private void fill(CommentedConfig out, UnmodifiableConfig level, List<String> path) {
        for (Map.Entry<String, Object> entry : level.valueMap().entrySet()) {
            List<String> key = List.of(entry.getKey());
            List<String> full = append(path, entry.getKey());
            if (entry.getValue() instanceof UnmodifiableConfig sub) {
                CommentedConfig child = out.createSubConfig();
                out.set(key, child);
                if (levelComments.containsKey(full)) out.setComment(key, levelComments.get(full));
                fill(child, sub, full);
            } else {
                ValueSpec valueSpec = (ValueSpec) entry.getValue();
                ConfigValue<?> value = values.getRaw(full);
                out.set(key, fileForm(value.get()));
                String comment = valueSpec.fileComment();
                if (comment != null) out.setComment(key, comment);
            }
        }
    }

    private static Object fileForm(Object value) {
        if (value instanceof Enum<?> e) return e.name();
        if (value instanceof List<?> list) {
            List<Object> copy = new ArrayList<>();
            for (Object element : list) copy.add(fileForm(element));
            return copy;
        }
        return value;
    }

    private static Object rawAt(UnmodifiableConfig config, List<String> path) {
        Object current = config;
        for (String part : path) {
            if (!(current instanceof UnmodifiableConfig level)) return null;
            current = level.valueMap().get(part);
        }
        return current;
    }

    private static boolean sameTree(UnmodifiableConfig a, UnmodifiableConfig b) {
        Map<String, Object> left = a.valueMap();
        Map<String, Object> right = b.valueMap();
        if (!left.keySet().equals(right.keySet())) return false;
        for (Map.Entry<String, Object> entry : left.entrySet()) {
            Object other = right.get(entry.getKey());
            if (entry.getValue() instanceof UnmodifiableConfig sub) {
                if (!(other instanceof UnmodifiableConfig otherSub) || !sameTree(sub, otherSub)) return false;
            } else if (!Objects.equals(entry.getValue(), other)) {
                return false;
            }
        }
        return true;
    }

    private static List<String> append(List<String> path, String name) {
        List<String> result = new ArrayList<>(path);
        result.add(name);
        return List.copyOf(result);
    }

    private static boolean safeTest(Predicate<Object> validator, Object value) {
        try {
            return validator.test(value);
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Collects sections and values; each comment/translation applies to the next push or define. */
    public static final class Builder {
        private final Config spec = Config.of(LinkedHashMap::new, InMemoryFormat.withUniversalSupport());
        private final Config values = Config.of(LinkedHashMap::new, InMemoryFormat.withUniversalSupport());
        private final List<ConfigValue<?>> all = new ArrayList<>();
        private final Map<List<String>, String> levelComments = new HashMap<>();
        private final Map<List<String>, String> levelTranslationKeys = new HashMap<>();
        private final List<String> currentPath = new ArrayList<>();
        private String comment;
        private String translationKey;

        public Builder comment(String... lines) {
            this.comment = String.join("\n", lines);
            return this;
        }

        public Builder translation(String key) {
            this.translationKey = key;
            return this;
        }

        public Builder push(String name) {
            List<String> path = append(currentPath, name);
            Object existing = spec.getRaw(path);
            if (existing != null && !(existing instanceof Config)) throw new IllegalArgumentException("Config key " + String.join(".", path) + " is a value, not a section");
            if (existing == null) {
                spec.set(path, spec.createSubConfig());
                values.set(path, values.createSubConfig());
            }
            if (comment != null) levelComments.put(path, comment);
            if (translationKey != null) levelTranslationKeys.put(path, translationKey);
            comment = null;
            translationKey = null;
            currentPath.add(name);
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) throw new IllegalStateException("pop() without a matching push()");
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(name, defaultValue, null, v -> v instanceof Boolean, v -> v instanceof Boolean ? v : null, BooleanValue::new);
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            Range<Integer> range = new Range<>(min, max);
            return add(name, defaultValue, range, v -> v instanceof Integer i && range.test(i), v -> {
                if (!(v instanceof Number n) || !Double.isFinite(n.doubleValue()) || n.doubleValue() != Math.rint(n.doubleValue())) return null;
                return (int) Math.max(min, Math.min(max, n.longValue()));
            }, IntValue::new);
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            Range<Double> range = new Range<>(min, max);
            return add(name, defaultValue, range, v -> v instanceof Double d && range.test(d), v -> {
                if (!(v instanceof Number n) || !Double.isFinite(n.doubleValue())) return null;
                return Math.max(min, Math.min(max, n.doubleValue()));
            }, DoubleValue::new);
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String name, E defaultValue) {
            Class<E> type = defaultValue.getDeclaringClass();
            E[] constants = type.getEnumConstants();
            return add(name, defaultValue, null,
                    v -> type.isInstance(v) || (v instanceof String s && Arrays.stream(constants).anyMatch(c -> c.name().equals(s))),
                    v -> {
                        if (type.isInstance(v)) return v;
                        if (!(v instanceof String s)) return null;
                        for (E c : constants) if (c.name().equals(s)) return c;
                        for (E c : constants) if (c.name().equalsIgnoreCase(s.trim())) return c;
                        return null;
                    }, EnumValue::new);
        }

        /** List whose elements must each pass elementValidator; invalid elements are dropped on load. */
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> defaultValue,
                                                                       Supplier<T> newElementSupplier, Predicate<Object> elementValidator) {
            List<? extends T> def = List.copyOf(defaultValue);
            return add(name, def, null,
                    v -> v instanceof List<?> list && list.stream().allMatch(e -> safeTest(elementValidator, e)),
                    v -> v instanceof List<?> list ? List.copyOf(list.stream().filter(e -> safeTest(elementValidator, e)).toList()) : null,
                    (path, valueSpec) -> new ConfigValue<>(path, valueSpec),
                    valueSpec -> new ListValueSpec(valueSpec, newElementSupplier, elementValidator));
        }

        private <V extends ConfigValue<?>> V add(String name, Object defaultValue, Range<?> range, Predicate<Object> valid,
                                                UnaryOperator<Object> fix, BiFunction<List<String>, ValueSpec, V> make) {
            return add(name, defaultValue, range, valid, fix, make, Function.identity());
        }

        private <V extends ConfigValue<?>> V add(String name, Object defaultValue, Range<?> range, Predicate<Object> valid,
                                                UnaryOperator<Object> fix, BiFunction<List<String>, ValueSpec, V> make,
                                                Function<ValueSpec, ValueSpec> wrap) {
            List<String> path = append(currentPath, name);
            if (spec.getRaw(path) != null) throw new IllegalArgumentException("Config key " + String.join(".", path) + " is defined twice");
            ValueSpec valueSpec = wrap.apply(new ValueSpec(comment, translationKey, range, defaultValue, valid, fix));
            if (!valueSpec.test(defaultValue)) throw new IllegalArgumentException("Default of " + String.join(".", path) + " is not valid: " + defaultValue);
            V value = make.apply(path, valueSpec);
            spec.set(path, valueSpec);
            values.set(path, value);
            all.add(value);
            comment = null;
            translationKey = null;
            return value;
        }

        public ModConfigSpec build() {
            if (!currentPath.isEmpty()) throw new IllegalStateException("Unclosed config section " + String.join(".", currentPath));
            return new ModConfigSpec(this);
        }
    }

    /** Inclusive bounds of a numeric value. */
    public static final class Range<V extends Comparable<? super V>> {
        private final V min;
        private final V max;

        Range(V min, V max) {
            this.min = min;
            this.max = max;
        }

        public V getMin() {
            return min;
        }

        public V getMax() {
            return max;
        }

        @SuppressWarnings("unchecked")
        public boolean test(Object value) {
            if (value == null || !min.getClass().isInstance(value)) return false;
            V v = (V) value;
            return v.compareTo(min) >= 0 && v.compareTo(max) <= 0;
        }

        @Override
        public String toString() {
            return min + " ~ " + max;
        }
    }

    /** Description and validation of one value. */
    public static class ValueSpec {
        private final String comment;
        private final String translationKey;
        private final Range<?> range;
        private final Object defaultValue;
        private final Predicate<Object> valid;
        private final UnaryOperator<Object> fix;

        ValueSpec(String comment, String translationKey, Range<?> range, Object defaultValue, Predicate<Object> valid, UnaryOperator<Object> fix) {
            this.comment = comment;
            this.translationKey = translationKey;
            this.range = range;
            this.defaultValue = defaultValue;
            this.valid = valid;
            this.fix = fix;
        }

        ValueSpec(ValueSpec other) {
            this(other.comment, other.translationKey, other.range, other.defaultValue, other.valid, other.fix);
        }

        public String getComment() {
            return comment;
        }

        public String getTranslationKey() {
            return translationKey;
        }

        @SuppressWarnings("unchecked")
        public <V extends Comparable<? super V>> Range<V> getRange() {
            return (Range<V>) range;
        }

        public Object getDefault() {
            return defaultValue;
        }

        /** True when the value is acceptable as it is (an enum also by its exact name). */
        public boolean test(Object value) {
            return value != null && valid.test(value);
        }

        /** The usable value for this raw value: clamped into range, filtered, parsed, or the default. */
        public Object correct(Object value) {
            Object fixed = value == null ? null : fix.apply(value);
            return fixed != null ? fixed : defaultValue;
        }

        String fileComment() {
            String extra = range != null ? "Range: " + range
                    : defaultValue instanceof Enum<?> e ? "Allowed Values: " + String.join(", ",
                            Arrays.stream(e.getDeclaringClass().getEnumConstants()).map(Enum::name).toList())
                    : null;
            if (comment == null) return extra;
            return extra == null ? comment : comment + "\n" + extra;
        }
    }

    /** Spec of a list value, also holding the element validator and the new-element template. */
    public static final class ListValueSpec extends ValueSpec {
        private final Supplier<?> newElementSupplier;
        private final Predicate<Object> elementValidator;

        ListValueSpec(ValueSpec base, Supplier<?> newElementSupplier, Predicate<Object> elementValidator) {
            super(base);
            this.newElementSupplier = newElementSupplier;
            this.elementValidator = elementValidator;
        }

        public Supplier<?> getNewElementSupplier() {
            return newElementSupplier;
        }

        public Predicate<Object> getElementValidator() {
            return elementValidator;
        }
    }

    /** Handle for one value: the default until loaded, then the file's corrected value or whatever was set. */
    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final ValueSpec valueSpec;
        private ModConfigSpec owner;
        private volatile Object value;

        ConfigValue(List<String> path, ValueSpec valueSpec) {
            this.path = path;
            this.valueSpec = valueSpec;
        }

        public List<String> getPath() {
            return path;
        }

        @SuppressWarnings("unchecked")
        @Override
        public T get() {
            // Before a load this returns the default in this stub, while NeoForge's get throws
            // until the config is loaded.
            Object current = value;
            return (T) (current != null ? current : valueSpec.getDefault());
        }

        @SuppressWarnings("unchecked")
        public T getDefault() {
            return (T) valueSpec.getDefault();
        }

        /** Changes the value in memory; {@link #save()} writes it to the file. */
        public void set(T value) {
            // This stub stores the value even before a load, while NeoForge's set throws until the
            // config is loaded.
            this.value = Objects.requireNonNull(value, "value");
        }

        /** Writes the whole config file (if it has been loaded). */
        public void save() {
            owner.save();
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, ValueSpec valueSpec) {
            super(path, valueSpec);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, ValueSpec valueSpec) {
            super(path, valueSpec);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, ValueSpec valueSpec) {
            super(path, valueSpec);
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(List<String> path, ValueSpec valueSpec) {
            super(path, valueSpec);
        }
    }
}

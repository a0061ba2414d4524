// Stand-in for FML's ModContainer: keeps the mod id, config registration (TOML files in a given config directory) and extension points.
package net.neoforged.fml;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final Path configDir;
    private final ModInfo modInfo;
    private final List<ModConfig> configs = new CopyOnWriteArrayList<>();
    private final Map<Class<?>, Object> extensions = new ConcurrentHashMap<>();

    public ModContainer(String modId, Path configDir) {
        this.modId = modId;
        this.configDir = configDir;
        this.modInfo = new ModInfo(modId);
    }

    public String getModId() {
        return modId;
    }

    public ModInfo getModInfo() {
        return modInfo;
    }

    /** Loads configDir/fileName into the spec right away, writing defaults or corrections to the file. */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec, String fileName) {
        ModConfig config = new ModConfig(type, spec, modId, fileName, configDir.resolve(fileName));
        config.load();
        configs.removeIf(existing -> existing.getFileName().equals(fileName));
        configs.add(config);
    }

    /** Configs registered so far, in registration order. */
    public List<ModConfig> getConfigs() {
        return List.copyOf(configs);
    }

    public <T> void registerExtensionPoint(Class<T> point, T extension) {
        extensions.put(point, extension);
    }

    public <T> Optional<T> getCustomExtension(Class<T> point) {
        return Optional.ofNullable(point.cast(extensions.get(point)));
    }

    /** What the mod calls on the mod info: its display name (the mod id here). */
    public static final class ModInfo {
        private final String displayName;

        ModInfo(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }
}

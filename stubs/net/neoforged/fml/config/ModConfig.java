// Stand-in for FML's ModConfig: keeps the config Type enum and one registered config file (spec, mod id, file name, path, load/save).
package net.neoforged.fml.config;

import java.nio.file.Path;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER, STARTUP }

    private final Type type;
    private final ModConfigSpec spec;
    private final String modId;
    private final String fileName;
    private final Path fullPath;

    public ModConfig(Type type, ModConfigSpec spec, String modId, String fileName, Path fullPath) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
        this.fileName = fileName;
        this.fullPath = fullPath;
    }

    public Type getType() {
        return type;
    }

    public ModConfigSpec getSpec() {
        return spec;
    }

    public String getModId() {
        return modId;
    }

    public String getFileName() {
        return fileName;
    }

    /** (Re)reads the file into the spec's values, creating or correcting the file as needed. */
    public void load() {
        spec.load(fullPath);
    }

    public void save() {
        spec.save();
    }
}

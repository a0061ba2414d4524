// Stand-in for FML's ModFileInfo: one discovered mod file, known by the mod id it provides.
package net.neoforged.fml.loading.moddiscovery;

public final class ModFileInfo {
    private final String modId;

    public ModFileInfo(String modId) {
        this.modId = modId;
    }

    @Override public String toString() { return "ModFileInfo[" + modId + "]"; }
}

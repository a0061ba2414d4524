// Stand-in for Minecraft's PreparableReloadListener: something told when resources are reloaded.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    void reload(ResourceManager manager);
}

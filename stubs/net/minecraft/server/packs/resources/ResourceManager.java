// Stand-in for Minecraft's ResourceManager: the loaded resources a reload reads (none are loaded here).
package net.minecraft.server.packs.resources;

public interface ResourceManager {
}

// Stand-in for Minecraft's ClientPacketListener: the client's connection to a server, with the dimensions the server has.
package net.minecraft.client.multiplayer;

import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ClientPacketListener {
    private final Set<ResourceKey<Level>> levels;

    public ClientPacketListener(Set<ResourceKey<Level>> levels) {
        this.levels = Set.copyOf(levels);
    }

    public Set<ResourceKey<Level>> levels() {
        return levels;
    }
}

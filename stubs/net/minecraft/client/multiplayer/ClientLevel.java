// Stand-in for Minecraft's ClientLevel: the client's copy of the level the local player is in.
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.dimension.DimensionType;

import java.util.ArrayList;
import java.util.List;

public class ClientLevel extends Level {
    private final List<Player> players = new ArrayList<>();

    public ClientLevel(ResourceKey<Level> dimension, DimensionType type, RegistryAccess registryAccess, ResourceKey<Biome> biome) {
        super(dimension, type, true, registryAccess, biome);
    }

    @Override public List<Player> players() { return players; }
}

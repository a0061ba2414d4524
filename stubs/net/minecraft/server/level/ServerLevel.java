// Stand-in for Minecraft's ServerLevel: a level on the server, with its players and saved data.
package net.minecraft.server.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.DimensionDataStorage;

import java.util.ArrayList;
import java.util.List;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private DimensionDataStorage dataStorage = new DimensionDataStorage();

    /**
     * The level is built from a single biome key, while the game's server level gets its biomes
     * from its chunk generator.
     */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType type, ResourceKey<Biome> biome) {
        super(dimension, type, false, server.registryAccess(), biome);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }
    @Override public List<ServerPlayer> players() { return players; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    public GameRules getGameRules() { return server.getGameRules(); }

    /** The overworld's day clock, which all dimensions share. */
    public long getOverworldClockTime() { return server.overworld().getDayTime(); }
}

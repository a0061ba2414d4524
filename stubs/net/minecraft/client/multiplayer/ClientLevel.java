// Stand-in for Minecraft's ClientLevel: the client's copy of the level the local player is in; particles added here go to the client's particle engine.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClientLevel extends Level {
    private final List<Player> players = new ArrayList<>();

    public ClientLevel(ResourceKey<Level> dimension, DimensionType type, RegistryAccess registryAccess, ResourceKey<Biome> biome) {
        super(dimension, type, true, registryAccess, biome);
    }

    @Override public List<Player> players() { return players; }

    public void addParticle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        Minecraft.getInstance().particleEngine.createParticle(this, options, x, y, z, xd, yd, zd);
    }

    /**
     * Stand-in only: brings this copy up to date with the server's level (blocks, time, weather),
     * as the game's block-update and time packets do.
     */
    public void mirror(Level server) {
        Map<BlockPos, BlockState> wanted = new HashMap<>();
        server.forEachBlock(wanted::put);
        List<BlockPos> gone = new ArrayList<>();
        forEachBlock((pos, state) -> { if (!wanted.containsKey(pos)) gone.add(pos); });
        gone.forEach(pos -> setBlock(pos, Blocks.AIR.defaultBlockState(), 0));
        wanted.forEach((pos, state) -> { if (getBlockState(pos) != state) setBlock(pos, state, 0); });
        gameTime = server.getGameTime();
        dayTime = server.getDayTime();
        rainLevel = server.getRainLevel(1.0F);
        thunderLevel = rainLevel > 0.0F ? server.getThunderLevel(1.0F) / rainLevel : 0.0F;
    }
}

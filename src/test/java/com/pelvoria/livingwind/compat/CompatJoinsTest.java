/*
 * Runs the mod in the example host and checks the compat hooks it wires up itself: the Valkyrien
 * Sails wind sample, other mods' settings carried to the client state by the wind sync, Simple
 * Clouds local rain added to the synced strength, and Sable forces on sail blocks. Another mod
 * counts as installed only through ModList.setLoaded around the calls that need it, and each flag
 * is reset in a finally block so it stays off in other tests. Commands and host ticks set the wind
 * up, and the last packet PacketDistributor delivered shows what the server sent.
 */
package com.pelvoria.livingwind.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvoria.livingwind.api.WindApi;
import com.pelvoria.livingwind.client.ClientWindState;
import com.pelvoria.livingwind.config.WindConfig;
import com.pelvoria.livingwind.network.WindNetworking;
import com.pelvoria.livingwind.network.WindSyncPayload;
import com.pelvoria.livingwind.server.SableWindMath;
import com.pelvoria.livingwind.wind.WindSnapshot;

import dev.nonamecrackers2.simpleclouds.api.SimpleCloudsAPI;
import dev.nonamecrackers2.simpleclouds.api.common.cloud.ScAPICloudType;
import dev.nonamecrackers2.simpleclouds.api.common.cloud.weather.WeatherType;
import dev.nonamecrackers2.simpleclouds.api.common.world.ScAPICloudManager;
import dev.ryanhcode.sable.api.physics.force.QueuedForceGroup;
import dev.ryanhcode.sable.api.physics.mass.MassData;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.neoforge.event.ForgeSablePrePhysicsTickEvent;
import dev.ryanhcode.sable.neoforge.event.ForgeSableSubLevelContainerReadyEvent;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import example.ExampleHost;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

import org.apache.commons.lang3.tuple.Pair;
import org.joml.Matrix3d;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The compat parts the mod starts itself, as the example host runs them. */
class CompatJoinsTest {
    /**
     * One directory for the whole class, used as the host's game directory.
     */
    @TempDir
    static Path gameDir;
    /**
     * Shared by every test; built once in start.
     */
    static ExampleHost host;

    /** Sable counts as installed while the mod is constructed, so the mod starts its Sable parts. */
    @BeforeAll
    static void start() {
        // The flag must be on while the host constructs the mod, since that is when the mod
        // decides to start its Sable parts.
        ModList.get().setLoaded("sable", true);
        try {
            host = new ExampleHost(gameDir);
        } finally {
            // Reset even if construction throws, so later code does not see Sable as installed.
            ModList.get().setLoaded("sable", false);
        }
    }

    @Test
    void valkyrienSailsSampleIsTakenEachLevelTick() {
        host.run("/livingwind strength 0.8");
        // One tick takes the sample the two reads below compare with.
        host.tick();
        WindSnapshot wind = WindApi.get(host.overworld);
        // The sample gives direction in Valkyrien Sails' own degrees, so the level's direction is
        // converted before comparing.
        assertEquals(ValkyrienSailsWindCompat.toSailsDegrees(wind.directionDegrees()),
                ValkyrienSailsWindCompat.direction(host.overworld, host.player.position()), 1.0E-4F);
        // Strength reaches Valkyrien Sails capped at 1.0.
        assertEquals(Math.min(1.0F, wind.strength()), ValkyrienSailsWindCompat.strength(host.overworld, new BlockPos(0, 64, 0)), 1.0E-4F);
    }

    @Test
    void otherModsSettingsReachTheClientThroughTheSync() {
        WindNetworking.sendToPlayer(host.player, WindApi.get(host.overworld));
        // The payload is read back from the last delivery, so the client state below was set from
        // this packet.
        WindSyncPayload payload = (WindSyncPayload) PacketDistributor.lastDelivery().payload();
        // The client's Mekanism factor must equal the shared formula applied to the synced
        // strength with a second argument of 1.0.
        assertEquals((float) MekanismWindMath.factor(payload.strength(), 1.0D), ClientWindState.mekanismWindFactor(), 1.0E-6F);
        assertTrue(ClientWindState.alekiShipsWindEnabled() && ClientWindState.immersiveAircraftWindEnabled());
        assertEquals(0.2F, ClientWindState.alekiShipsWindScale(), 1.0E-6F);
        assertEquals(1.0F, ClientWindState.ieGliderWindInfluence());

        WindConfig.IE_WINDMILL_WIND_ENABLED.set(false);
        WindConfig.IE_GLIDER_WIND_ENABLED.set(false);
        try {
            WindNetworking.sendToPlayer(host.player, WindApi.get(host.overworld));
            // With the windmill setting off, the factor synced is -1.0 rather than a real factor.
            assertEquals(-1.0F, ClientWindState.ieWindmillFactor());
            assertEquals(0.0F, ClientWindState.ieGliderWindInfluence());
        } finally {
            WindConfig.IE_WINDMILL_WIND_ENABLED.set(true);
            WindConfig.IE_GLIDER_WIND_ENABLED.set(true);
        }
    }

    @Test
    void simpleCloudsLocalRainReplacesTheLevelWeatherInThePlayersWind() {
        // A forced strength outranks local weather; let it run out first.
        host.run("/livingwind natural");
        // Runs 120 ticks after natural so the strength forced by earlier tests has run out.
        for (int i = 0; i < 120; i++) host.tick();
        ScAPICloudType rainCloud = () -> WeatherType.RAIN;
        // This manager reports rain with no vanilla weather at every position, so only local rain
        // can add the bonus.
        SimpleCloudsAPI.getApi().setCloudManager(host.overworld, new ScAPICloudManager() {
            @Override public boolean shouldUseVanillaWeather() { return false; }
            @Override public Pair<? extends ScAPICloudType, Float> getCloudTypeAtPosition(float x, float z) { return Pair.of(rainCloud, 0.8F); }
            @Override public float getRainLevel(float x, float y, float z) { return 1.0F; }
        });
        // Taken while Simple Clouds is not flagged, so it holds the strength without the local
        // rain.
        WindSnapshot shared = WindApi.get(host.overworld);
        ModList.get().setLoaded("simpleclouds", true);
        try {
            WindNetworking.sendToPlayer(host.player, shared);
        } finally {
            ModList.get().setLoaded("simpleclouds", false);
        }
        // Clear level weather, local rain: the full rain bonus is added, up to the cap.
        float global = WindConfig.GLOBAL_STRENGTH_MULTIPLIER.get().floatValue();
        // The bonus and the cap are both scaled by the global multiplier; with strength 0.5, bonus
        // 0.3, global 1 and cap 1.2, the expected value is 0.8.
        float expected = Math.min(shared.strength() + WindConfig.RAIN_STRENGTH_BONUS.get().floatValue() * global,
                WindConfig.MAX_EFFECTIVE_STRENGTH.get().floatValue() * global);
        assertEquals(expected, ((WindSyncPayload) PacketDistributor.lastDelivery().payload()).strength(), 1.0E-5F);
    }

    @Test
    void sableSailContraptionIsPushedDownwind() {
        ((MappedRegistry<Block>) BuiltInRegistries.BLOCK).addToTag(
                TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("create", "windmill_sails")), Blocks.OAK_PLANKS);
        ServerSubLevelContainer container = new ServerSubLevelContainer(host.overworld);
        // The ready event lets the mod attach to this container before the ship is added.
        NeoForge.EVENT_BUS.post(new ForgeSableSubLevelContainerReadyEvent(host.overworld, container));
        // A 2x2 sail wall kept in a plot far from spawn, placed 80 blocks up at the origin.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(4096, 100, 4096), new BlockPos(4097, 101, 4096))) {
            host.overworld.setBlock(pos, Blocks.OAK_PLANKS.defaultBlockState(), 0);
        }
        // The bounds span the same 2x2 wall; the pose puts it 80 blocks up at the origin, with a
        // mass of 500.
        ServerSubLevel ship = new ServerSubLevel(host.overworld, UUID.randomUUID(), new BoundingBox3i(4096, 100, 4096, 4097, 101, 4096),
                new Pose3d(new Vector3d(0, 80, 0), new Quaterniond(), new Vector3d(4097, 101, 4096.5)),
                new MassData(500.0, new Vector3d(), new Matrix3d()));
        container.add(ship);

        host.run("/livingwind strength 1.5");
        for (int i = 0; i < 20; i++) host.tick();
        // One pre-physics step of 0.05 s after 20 ticks at strength 1.5 queues the wind force on
        // the ship.
        NeoForge.EVENT_BUS.post(new ForgeSablePrePhysicsTickEvent(container.physicsSystem(), 0.05));

        // Takes the first queued group and its first force.
        QueuedForceGroup group = ship.queuedForceGroups().values().iterator().next();
        Vector3dc force = group.forces.get(0).force();
        float direction = WindApi.get(host.overworld).directionDegrees();
        assertTrue(force.length() > 0.0);
        // Dividing by the length compares only direction with the wind's unit vector; the
        // magnitude need only be above zero.
        assertEquals(SableWindMath.windX(direction), force.x() / force.length(), 1.0E-6);
        assertEquals(SableWindMath.windZ(direction), force.z() / force.length(), 1.0E-6);
    }
}

package example;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.pelvoria.livingwind.LivingWind;
import com.pelvoria.livingwind.LivingWindClient;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.dimension.DimensionType;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * The example host: does the loader's and the game's part for the mod. It builds the buses,
 * constructs the mod, posts the start events, makes a server with three levels and one operator,
 * ticks it 20 times a second, and runs each line typed on standard input as that player's command.
 * In the same process, as the game does, it runs the client: the mod's client entry point, a client
 * level showing the overworld's blocks with the local player in it, and a client tick and a frame
 * after each server tick.
 */
public final class ExampleHost {
    public final IEventBus modBus = BusBuilder.builder().build();
    public final ModContainer container;
    public final MinecraftServer server = new MinecraftServer();
    public final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    public final ServerLevel overworld;
    public final ServerPlayer player;
    public final Minecraft minecraft;
    public final ClientLevel clientLevel;
    public final LocalPlayer localPlayer;

    public ExampleHost(Path gameDir) {
        minecraft = new Minecraft(gameDir.toFile());
        container = new ModContainer(LivingWind.MOD_ID, gameDir.resolve("config"));
        new LivingWind(modBus, container);
        new LivingWindClient(modBus, container);

        for (ResourceKey<?> key : BuiltInRegistries.keys()) {
            @SuppressWarnings({"unchecked", "rawtypes"})
            Registry<?> registry = BuiltInRegistries.byKey((ResourceKey) key);
            modBus.post(new RegisterEvent((ResourceKey) key, registry));
        }
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
            modBus.post(new BuildCreativeModeTabContentsEvent(
                    BuiltInRegistries.CREATIVE_MODE_TAB.getResourceKey(tab).orElseThrow(), tab));
        }
        modBus.post(new RegisterPayloadHandlersEvent());
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        FMLClientSetupEvent clientSetup = new FMLClientSetupEvent();
        modBus.post(clientSetup);
        clientSetup.runEnqueuedWork();
        modBus.post(new RegisterParticleProvidersEvent(minecraft.particleEngine));
        modBus.post(new EntityRenderersEvent.RegisterRenderers(minecraft.blockEntityRenderers));
        modBus.post(new RegisterGuiLayersEvent(minecraft.gui.layers));
        modBus.post(new AddClientReloadListenersEvent(minecraft.reloadListeners));

        overworld = new ServerLevel(server, Level.OVERWORLD, DimensionType.OVERWORLD, Biomes.PLAINS);
        server.addLevel(overworld);
        server.addLevel(new ServerLevel(server, Level.NETHER, DimensionType.NETHER, Biomes.NETHER_WASTES));
        server.addLevel(new ServerLevel(server, Level.END, DimensionType.END, Biomes.THE_END));
        // A small flat world, as the game would generate one: a grass floor around spawn.
        for (int x = -16; x <= 16; x++) {
            for (int z = -16; z <= 16; z++) {
                overworld.setBlock(new BlockPos(x, 62, z), Blocks.DIRT.defaultBlockState(), 0);
                overworld.setBlock(new BlockPos(x, 63, z), Blocks.GRASS_BLOCK.defaultBlockState(), 0);
            }
        }

        // Gamemaster permission (2) and above may run the mod's commands.
        player = new ServerPlayer(overworld, "Developer", 4);
        player.setPos(0.5, 64.0, 0.5);
        overworld.players().add(player);
        // The client joins: its level shows the overworld's blocks, with the local player in it.
        clientLevel = new ClientLevel(Level.OVERWORLD, DimensionType.OVERWORLD, server.registryAccess(), Biomes.PLAINS);
        clientLevel.mirror(overworld);
        localPlayer = new LocalPlayer(clientLevel, player.getScoreboardName());
        localPlayer.setPos(player.position());
        clientLevel.players().add(localPlayer);
        minecraft.level = clientLevel;
        minecraft.player = localPlayer;
        // The client plays on this integrated server and knows its dimensions.
        minecraft.singleplayerServer = server;
        Set<ResourceKey<Level>> dimensions = new HashSet<>();
        server.getAllLevels().forEach(level -> dimensions.add(level.dimension()));
        minecraft.connection = new ClientPacketListener(dimensions);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** One server tick: each level's time, block-entity tickers and tick event. */
    public synchronized void tick() {
        for (ServerLevel level : server.getAllLevels()) {
            level.advanceTime();
            level.tickBlockEntities();
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(level));
        }
        // The client side of the tick: block and time updates reach the client level, the local
        // player stands where the server player is, the client ticks, and one frame is drawn.
        clientLevel.mirror(overworld);
        localPlayer.setPos(player.position());
        localPlayer.setYRot(player.getYRot());
        localPlayer.setXRot(player.getXRot());
        minecraft.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        minecraft.renderFrame(1.0F);
    }

    /** What the client's last frame showed and what it plays: HUD text, particles, sounds, renderers. */
    public synchronized List<String> clientReport() {
        List<String> out = new ArrayList<>();
        minecraft.lastGui.texts.forEach(text -> out.add("HUD: " + text.text()));
        out.add("Particles added: " + minecraft.particleEngine.addedCounts() + ", alive: " + minecraft.particleEngine.particles().size());
        Map<String, Integer> sprites = new TreeMap<>();
        for (Particle particle : minecraft.particleEngine.particles()) {
            if (particle instanceof SingleQuadParticle quad) sprites.merge(String.valueOf(quad.sprite().contents().name()), 1, Integer::sum);
        }
        out.add("Particle sprites alive: " + sprites);
        for (SoundInstance sound : minecraft.getSoundManager().playing()) {
            out.add(String.format("Sound: %s %s volume %.3f", sound.getLocation(), minecraft.getSoundManager().soundFiles(sound), sound.getVolume()));
        }
        minecraft.lastSubmits.submissions.forEach(s -> out.add("Submitted: " + s.renderType().texture() + ", " + s.vertices().size() + " vertices"));
        return out;
    }

    /** Runs one typed line as the player's command and returns what it printed. */
    public synchronized List<String> run(String line) {
        CommandSourceStack source = new CommandSourceStack(player, player.permissionLevel());
        List<String> out = new ArrayList<>();
        try {
            dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            out.add(e.getMessage());
        }
        out.addAll(source.feedback());
        out.addAll(source.failures());
        return out;
    }

    public static void main(String[] args) throws Exception {
        ExampleHost host = new ExampleHost(Path.of("run"));
        ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor();
        ticker.scheduleAtFixedRate(() -> {
            try {
                host.tick();
            } catch (RuntimeException e) {
                // As in the game, an exception in a tick ends the game with its report.
                System.err.println("The game crashed:");
                e.printStackTrace();
                System.exit(1);
            }
        }, 50, 50, TimeUnit.MILLISECONDS);
        System.out.println("Living Wind example host started. Type commands, e.g. /livingwind status; 'client' shows the client's frame and sounds");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.isBlank()) continue;
            System.out.println("> " + line);
            (line.trim().equals("client") ? host.clientReport() : host.run(line.trim())).forEach(System.out::println);
        }
        ticker.shutdownNow();
    }
}

package example;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.pelvoria.livingwind.LivingWind;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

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
 */
public final class ExampleHost {
    public final IEventBus modBus = BusBuilder.builder().build();
    public final ModContainer container;
    public final MinecraftServer server = new MinecraftServer();
    public final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    public final ServerLevel overworld;
    public final ServerPlayer player;

    public ExampleHost(Path gameDir) {
        container = new ModContainer(LivingWind.MOD_ID, gameDir.resolve("config"));
        new LivingWind(modBus, container);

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
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** One server tick: each level's time, block-entity tickers and tick event. */
    public synchronized void tick() {
        server.countTick();
        for (ServerLevel level : server.getAllLevels()) {
            level.advanceTime();
            level.tickBlockEntities();
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(level));
        }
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
        ticker.scheduleAtFixedRate(host::tick, 50, 50, TimeUnit.MILLISECONDS);
        System.out.println("Living Wind example host started. Type commands, e.g. /livingwind status");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.isBlank()) continue;
            System.out.println("> " + line);
            host.run(line.trim()).forEach(System.out::println);
        }
        ticker.shutdownNow();
    }
}

/*
 * Drives the example host's client through server commands and whole ticks and checks what the
 * mod's client jobs produced: wind particles next to the blocks that should shed them, wind sound
 * loops and their loudness, the debug HUD text, the vane and windmill geometry submitted for
 * drawing, the foliage colour cache across a resource reload, and the restore of a patched shader
 * pack from its backup. One host serves every test, so particle counts, config values and placed
 * blocks carry over; tests compare against counts taken at their start and put config values back
 * in finally blocks.
 */
package com.pelvoria.livingwind.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvoria.livingwind.block.entity.WindVaneBlockEntity;
import com.pelvoria.livingwind.block.entity.WindmillBlockEntity;
import com.pelvoria.livingwind.client.particle.AmbientPixelParticle;
import com.pelvoria.livingwind.client.particle.WindStreakParticle;
import com.pelvoria.livingwind.client.shader.LivingWindShaderBridge;
import com.pelvoria.livingwind.config.ClientWindConfig;
import com.pelvoria.livingwind.config.WindConfig;
import com.pelvoria.livingwind.registry.ModBlocks;
import com.pelvoria.livingwind.wind.WindMath;
import com.mojang.blaze3d.platform.NativeImage;

import example.ExampleHost;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ParticleStatus;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client jobs, run by the example host's client ticks and frames. */
class ClientJobsTest {
    /**
     * One directory for the whole class; the host's config lives under it, and the shader test
     * writes its packs and backups there too.
     */
    @TempDir
    static Path gameDir;
    static ExampleHost host;

    @BeforeAll
    static void start() {
        host = new ExampleHost(gameDir);
    }

    /**
     * Each host tick is a server tick, a client tick and one frame, so n ticks also give n frames.
     */
    private static void ticks(int n) {
        for (int i = 0; i < n; i++) host.tick();
    }

    /**
     * Fills the inclusive box in the server overworld with flag 0; the client level sees the
     * change only after the next tick mirrors the overworld.
     */
    private static void place(BlockState state, int x0, int y0, int z0, int x1, int y1, int z1) {
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(x0, y0, z0), new BlockPos(x1, y1, z1))) host.overworld.setBlock(pos, state, 0);
    }

    @Test
    void windSpawnsEachParticleKindNearItsBlocksButNotWhereWindIsDisabled() {
        // Oak and spruce leaves float two blocks above the floor, poppies stand on the grass, and
        // the sand patch replaces part of the grass floor at y 63.
        place(Blocks.OAK_LEAVES.defaultBlockState(), 3, 66, 3, 5, 67, 5);
        place(Blocks.SPRUCE_LEAVES.defaultBlockState(), -5, 66, -5, -3, 67, -3);
        place(Blocks.POPPY.defaultBlockState(), -5, 64, 3, -3, 64, 5);
        place(Blocks.SAND.defaultBlockState(), 3, 63, -6, 6, 63, -3);
        host.run("/livingwind strength 1.5");
        ParticleEngine particles = host.minecraft.particleEngine;
        // Earlier tests have already added particles, so only entries past this index are counted.
        int before = particles.recentlyAdded().size();
        ticks(400);
        List<ParticleEngine.Added> added = particles.recentlyAdded();
        // Math.min keeps the start in range should the list have become shorter than before; each
        // particle is keyed by its type plus the spot it was added beside, e.g.
        // livingwind:wind_leaf@oak.
        Map<String, Long> near = added.subList(Math.min(before, added.size()), added.size()).stream()
                .collect(Collectors.groupingBy(a -> a.type() + kindOfSpot(a), Collectors.counting()));
        for (String expected : List.of("livingwind:wind_leaf@oak", "livingwind:wind_needles@spruce",
                "livingwind:wind_petal@poppy", "livingwind:wind_grass@floor", "livingwind:ambient_pixel@sand",
                "livingwind:ambient_pixel@floor")) {
            assertTrue(near.containsKey(expected), expected + " in " + near);
        }
        // Streaks are not tied to a block, so only their type's added count is checked.
        assertTrue(particles.addedCounts().containsKey("livingwind:wind_streak"));

        // A dimension with wind disabled gets a calm sync, after which nothing is spawned.
        WindConfig.DIMENSION_BLACKLIST.set(List.of("minecraft:overworld"));
        try {
            // One tick more than the sync interval makes sure at least one sync from the server
            // has arrived with the blacklist in force.
            ticks(WindConfig.SYNC_INTERVAL_TICKS.get() + 1);
            assertTrue(ClientWindState.dimensionWindDisabled());
            int total = particles.addedCounts().values().stream().mapToInt(Integer::intValue).sum();
            ticks(100);
            // The sum over all types must not grow in 100 ticks, so no particle kind spawns at
            // all.
            assertEquals(total, particles.addedCounts().values().stream().mapToInt(Integer::intValue).sum());
        } finally {
            WindConfig.DIMENSION_BLACKLIST.set(List.of());
            // The wait for another sync brings the overworld's wind back to the client before the
            // next test.
            ticks(WindConfig.SYNC_INTERVAL_TICKS.get() + 1);
        }
    }

    /** Which placed blocks a particle was added beside (an open face of the block, within 0.6). */
    private static String kindOfSpot(ParticleEngine.Added a) {
        // Scans every block whose cell lies within 0.6 of the particle on each axis and returns
        // the first match; a particle at y 64.3 over the sand scans y 63 and 64, finds sand at y
        // 63, and since 64.3 is above 64 it counts as @sand.
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(a.x() - 0.6, a.y() - 0.6, a.z() - 0.6),
                BlockPos.containing(a.x() + 0.6, a.y() + 0.6, a.z() + 0.6))) {
            BlockState state = host.clientLevel.getBlockState(pos);
            if (state.is(Blocks.OAK_LEAVES)) return "@oak";
            if (state.is(Blocks.SPRUCE_LEAVES)) return "@spruce";
            if (state.is(Blocks.POPPY)) return "@poppy";
            if (state.is(Blocks.SAND) && a.y() > 64.0) return "@sand";
        }
        // Otherwise the block 0.6 below decides: at y 64.3 that is the block at y 63, so grass
        // there gives @floor.
        return host.clientLevel.getBlockState(BlockPos.containing(a.x(), a.y() - 0.6, a.z())).is(Blocks.GRASS_BLOCK) ? "@floor" : "@other";
    }

    @Test
    void switchedOffSpawnersAddNothingAndLiveStreaksEnd() {
        host.run("/livingwind strength 1.5");
        ticks(100);
        ParticleEngine particles = host.minecraft.particleEngine;
        // A live streak at this point lets the test later check that switching off ends it.
        assertTrue(particles.particles().stream().anyMatch(p -> p instanceof WindStreakParticle));
        ClientWindConfig.AMBIENT_PARTICLES.set(false);
        ClientWindConfig.WIND_STREAKS_ENABLED.set(false);
        ClientWindConfig.LEAF_PARTICLES_ENABLED.set(false);
        try {
            Map<String, Integer> before = particles.addedCounts();
            ticks(100);
            // No type's added count may change in 100 ticks with all three spawners off.
            assertEquals(before, particles.addedCounts());
            assertTrue(particles.particles().stream().noneMatch(p -> p instanceof WindStreakParticle));

            // Streaks back on, but the game's particle setting is at its minimum: still none.
            ClientWindConfig.WIND_STREAKS_ENABLED.set(true);
            // MINIMAL is the lowest particle setting; with it, even the re-enabled streaks must
            // add nothing.
            host.minecraft.options.particles().set(ParticleStatus.MINIMAL);
            ticks(100);
            assertEquals(before, particles.addedCounts());
        } finally {
            host.minecraft.options.particles().set(ParticleStatus.ALL);
            ClientWindConfig.AMBIENT_PARTICLES.set(true);
            ClientWindConfig.WIND_STREAKS_ENABLED.set(true);
            ClientWindConfig.LEAF_PARTICLES_ENABLED.set(true);
        }
    }

    @Test
    void windLoopsFollowStrengthAndFadeIndoorsAndUnderWater() {
        host.run("/livingwind strength 0.5");
        ticks(200);
        float light = loudness();
        host.run("/livingwind strength 2");
        ticks(200);
        float strong = loudness();
        // Quadrupling the strength from 0.5 to 2 must raise the loops' summed volume by more than
        // half.
        assertTrue(light > 0.0F && strong > light * 1.5F, light + " -> " + strong);

        // The indoor attenuation leaves open air alone, and above the build limit is open air.
        ClientWindConfig.INDOOR_AUDIO_ATTENUATION.set(1.0D);
        ticks(100);
        // With attenuation at 1.0 the loudness stays within 20 percent of the strong reading.
        assertEquals(strong, loudness(), strong * 0.2F);
        ClientWindConfig.INDOOR_AUDIO_ATTENUATION.set(0.1D);
        // The server player's position reaches the local player on each tick, so the client hears
        // from y 400.
        host.player.setPos(0.5, 400.0, 0.5);
        ticks(150);
        assertTrue(loudness() > strong * 0.5F, "above the build limit " + loudness());
        host.player.setPos(0.5, 64.0, 0.5);
        host.run("/livingwind strength 2");
        ticks(150);

        // Boxed in by stone walls and a roof.
        place(Blocks.STONE.defaultBlockState(), -2, 64, -2, 2, 67, 2);
        place(Blocks.AIR.defaultBlockState(), -1, 64, -1, 1, 66, 1);
        ticks(200);
        // With attenuation at 0.1 the boxed-in loudness must fall below a tenth of the open-air
        // reading.
        assertTrue(loudness() < strong * 0.1F, "indoors " + loudness() + " vs " + strong);
        place(Blocks.AIR.defaultBlockState(), -2, 64, -2, 2, 67, 2);
        ticks(150);
        assertTrue(loudness() > strong * 0.5F);

        // With the eyes under water the loops keep playing, and every wind sound is silent.
        place(Blocks.WATER.defaultBlockState(), 0, 64, 0, 0, 66, 0);
        ticks(2);
        assertFalse(windSounds().isEmpty());
        // The loops stay in the playing list, so the list is not empty, while their summed volume
        // is exactly 0.
        assertEquals(0.0, windSounds().stream().mapToDouble(SoundInstance::getVolume).sum());
        place(Blocks.AIR.defaultBlockState(), 0, 64, 0, 0, 66, 0);
    }

    /**
     * Every playing sound in the livingwind namespace, loops and one-shots alike.
     */
    private static List<SoundInstance> windSounds() {
        return host.minecraft.getSoundManager().playing().stream()
                .filter(s -> s.getLocation().getNamespace().equals("livingwind")).toList();
    }

    /** The loops' summed volume; one-shot accents (gust, forest, leaves, mountain gust) play out at their start gain. */
    private static float loudness() {
        // The regex drops one-shots such as wind.gust_2 or wind.forest_10 by their path, leaving
        // only the loops' volumes in the sum.
        return (float) windSounds().stream().filter(s -> !s.getLocation().getPath().matches("wind\\.(gust|forest|leaves|mountain_gust)_\\d+"))
                .mapToDouble(SoundInstance::getVolume).sum();
    }

    @Test
    void particlesShowTheirDefinedSpritesLoopsPlayFromSoundsJsonAndTheBearingTooltipReads() {
        host.run("/livingwind strength 1.5");
        ticks(100);
        List<Particle> live = host.minecraft.particleEngine.particles();
        // Both kinds must be alive so the sprite checks below run on at least one of each.
        assertTrue(live.stream().anyMatch(p -> p instanceof AmbientPixelParticle) && live.stream().anyMatch(p -> p instanceof WindStreakParticle));
        for (Particle particle : live) {
            String sprite = ((SingleQuadParticle) particle).sprite().contents().name().toString();
            if (particle instanceof AmbientPixelParticle) assertEquals("livingwind:ambient_pixel", sprite);
            if (particle instanceof WindStreakParticle) assertEquals("livingwind:wind_streak", sprite);
        }
        for (SoundInstance sound : windSounds()) {
            // Each wind sound must play a single file named after its event path, dots turned into
            // slashes: wind.gust_1 would expect livingwind:wind/gust_1.
            assertEquals(List.of("livingwind:" + sound.getLocation().getPath().replace('.', '/')), host.minecraft.getSoundManager().soundFiles(sound));
        }

        // An item under this id stands in the item registry only for this test, so the tooltip
        // event has a stack to describe.
        Item bearing = Registry.register(BuiltInRegistries.ITEM, "create:windmill_bearing", new Item(new Item.Properties()));
        List<Component> tooltip = new ArrayList<>();
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(new ItemStack(bearing), tooltip));
        // The tooltip gets exactly two lines from the mod, a heading and the note on RPM and
        // stress capacity.
        assertEquals(List.of("Living Wind:", "RPM and stress capacity follow the wind strength"), tooltip.stream().map(Component::getString).toList());
    }

    @Test
    void simpleHudDrawsTheSyncedWindAndOffDrawsNothing() {
        host.run("/livingwind strength 1.2");
        host.run("/livingwind direction 90");
        ClientWindConfig.setDebugHudMode(ClientWindConfig.DebugHudMode.SIMPLE);
        try {
            ticks(200);
            List<String> lines = host.minecraft.lastGui.texts.stream().map(t -> t.text()).toList();
            assertEquals("Living Wind", lines.get(0));
            // The text is compared against the client's own synced values rather than fixed
            // numbers, e.g. Wind 1.20 [ at the start and | 90° W at the end.
            assertTrue(lines.get(1).startsWith(String.format(Locale.ROOT, "Wind %.2f [", ClientWindState.localStrength())), lines.get(1));
            assertTrue(lines.get(1).endsWith(String.format(Locale.ROOT, "| %.0f° W", ClientWindState.directionDegrees())), lines.get(1));
            assertEquals(1.2F, ClientWindState.targetStrength(), 1e-4F);
            // The target strength matches the command exactly, while the direction only has to
            // come within 3 degrees of 90.
            assertEquals(90.0F, ClientWindState.directionDegrees(), 3.0F);

            ClientWindConfig.setDebugHudMode(ClientWindConfig.DebugHudMode.OFF);
            ticks(1);
            // A single tick in OFF mode is enough for the frame to draw neither text nor fills.
            assertTrue(host.minecraft.lastGui.texts.isEmpty() && host.minecraft.lastGui.fills.isEmpty());
        } finally {
            ClientWindConfig.setDebugHudMode(ClientWindConfig.DebugHudMode.OFF);
        }
    }

    @Test
    void vaneAndWindmillRenderersFollowTheWindAndSubmitTheirGeometry() {
        // Both positions lie on the grass floor, apart from every block placed by the other tests.
        BlockPos vanePos = new BlockPos(-8, 64, 8), millPos = new BlockPos(8, 64, -10);
        host.overworld.setBlock(vanePos, ModBlocks.WIND_VANE.get().defaultBlockState(), 0);
        host.overworld.setBlock(millPos, ModBlocks.WINDMILL.get().defaultBlockState(), 0);
        host.run("/livingwind strength 1.5");
        host.run("/livingwind direction 90");
        ticks(150);
        Set<String> textures = host.minecraft.lastSubmits.submissions.stream()
                .map(s -> s.renderType().texture().getPath()).collect(Collectors.toSet());
        // The four textures cover the vane's arrow and the windmill's tail, wheel and plank parts.
        assertTrue(textures.containsAll(Set.of("textures/block/bird_wind_vane_arrow.png", "textures/block/windmill_tail.png",
                "textures/block/windmill_wheel.png", "textures/block/oak_planks.png")), textures.toString());

        // The client's own copies of the block entities carry the animation.
        WindVaneBlockEntity vane = (WindVaneBlockEntity) host.clientLevel.getBlockEntity(vanePos);
        // The vane should point downwind, 180 degrees round from the wind's heading, when that
        // option is set.
        float pointing = ClientWindState.directionDegrees() + (ClientWindConfig.WIND_VANE_POINTS_DOWNWIND.get() ? 180.0F : 0.0F);
        // shortestDeltaDegrees measures across the wrap, so 355 and 5 count as 10 apart and still
        // pass.
        assertEquals(0.0F, WindMath.shortestDeltaDegrees(vane.getRotationDegrees(), pointing), 10.0F);
        WindmillBlockEntity mill = (WindmillBlockEntity) host.clientLevel.getBlockEntity(millPos);
        float rotor = mill.getRotorAngle();
        ticks(1);
        // One tick must turn the rotor by more than a degree in strength 1.5.
        assertTrue(Math.abs(WindMath.shortestDeltaDegrees(rotor, mill.getRotorAngle())) > 1.0F);
        // Both blocks are removed so later tests do not see or hear them.
        host.overworld.setBlock(vanePos, Blocks.AIR.defaultBlockState(), 0);
        host.overworld.setBlock(millPos, Blocks.AIR.defaultBlockState(), 0);
    }

    @Test
    void resourceReloadDropsCachedFoliageColours() {
        BlockState leaves = Blocks.BIRCH_LEAVES.defaultBlockState();
        NativeImage image = new NativeImage(2, 2);
        // The alpha byte is dropped from the colour, so 0xFF3C8C28 is expected back as 0x3C8C28.
        paint(image, 0xFF3C8C28);
        TextureAtlasSprite sprite = new TextureAtlasSprite(new SpriteContents(Identifier.withDefaultNamespace("block/birch_leaves"), image));
        host.minecraft.getModelManager().getBlockStateModelSet().put(leaves, new BlockStateModel(List.of(), new BlockStateModel.Material(sprite)));
        RandomSource random = RandomSource.create(1L);
        assertEquals(0x3C8C28, WindFoliageColorCache.colorFor(leaves, host.clientLevel, BlockPos.ZERO, random, false));

        paint(image, 0xFFB4643C);
        // The repainted image is not read again; the cache still answers with the first colour.
        assertEquals(0x3C8C28, WindFoliageColorCache.colorFor(leaves, host.clientLevel, BlockPos.ZERO, random, false));
        host.minecraft.reloadResourcePacks();
        // After the reload the cache reads the sprite again and returns the new colour.
        assertEquals(0xB4643C, WindFoliageColorCache.colorFor(leaves, host.clientLevel, BlockPos.ZERO, random, false));
    }

    /**
     * Sets every pixel of the image to the same ARGB value.
     */
    private static void paint(NativeImage image, int argb) {
        for (int x = 0; x < image.getWidth(); x++) for (int y = 0; y < image.getHeight(); y++) image.setPixel(x, y, argb);
    }

    @Test
    void clientSetupRestoresOnlyThePackWithAMatchingBackup() throws Exception {
        // Holds both DoWave_Foliage and DoWave_Leaves with a GetWave call and a GetRawWave, the
        // text that patchSource is given.
        String original = "vec3 GetRawWave(in vec3 pos, float wind) { return pos; }\n"
                + "void DoWave_Foliage(inout vec3 playerPos, vec3 worldPos, float waveMult) {\n    vec3 wave = GetWave(worldPos, 170.0);\n}\n"
                + "void DoWave_Leaves(inout vec3 playerPos, vec3 worldPos, float waveMult) {\n    vec3 wave = GetWave(worldPos, 170.0);\n}\n"
                + "void DoWave(inout vec3 playerPos) {\n}\n";
        byte[] patched = LivingWindShaderBridge.patchSource(original.getBytes(StandardCharsets.UTF_8));
        // Both packs hold the same patched file; only Restored gets a backup below, so only it may
        // change.
        Path restored = pack("Restored", patched), untouched = pack("Untouched", patched);
        Path backups = Files.createDirectories(gameDir.resolve("config/livingwind/shader-backups"));
        // The backup name joins the hash of the patched file's absolute path and the hash of the
        // original text, e.g. twenty hex digits, a dash, twenty more, then .glsl.
        Files.writeString(backups.resolve(sha(restored.toAbsolutePath().toString()) + "-" + sha(original) + ".glsl"), original);

        FMLClientSetupEvent setup = new FMLClientSetupEvent();
        host.modBus.post(setup);
        // The queued work is run by hand, as the host does at start, since the restore waits in
        // that queue.
        setup.runEnqueuedWork();
        // The pack with a matching backup gets the original text back, while the other keeps its
        // patched bytes to the byte.
        assertEquals(original, Files.readString(restored));
        assertArrayEquals(patched, Files.readAllBytes(untouched));
    }

    /**
     * Lays out shaders/lib under shaderpacks/name with a one-line netherStorm.glsl and the given
     * waving file, and returns the waving file's path.
     */
    private static Path pack(String name, byte[] waving) throws Exception {
        Path root = gameDir.resolve("shaderpacks").resolve(name);
        Path storm = root.resolve("shaders/lib/atmospherics/netherStorm.glsl");
        Files.createDirectories(storm.getParent());
        Files.writeString(storm, "// storm\n");
        Path file = root.resolve("shaders/lib/materials/materialMethods/wavingBlocks.glsl");
        Files.createDirectories(file.getParent());
        return Files.write(file, waving);
    }

    /** The first 20 hex digits of the text's SHA-256, as backups are named. */
    private static String sha(String text) throws Exception {
        // Twenty hex digits are the first ten bytes of the digest.
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))).substring(0, 20);
    }
}

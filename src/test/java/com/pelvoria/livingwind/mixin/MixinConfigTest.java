/*
 * Checks the mixin wiring against what was actually built. The first test parses
 * livingwind.mixins.json with regular expressions and scans the compiled mixin package with ASM
 * for classes annotated with @Mixin. It then requires that every built mixin is listed exactly
 * once, except for those named in OTHER_VERSIONS. The second test reads neoforge.mods.toml for the
 * mod id and the mixin config name. The third toggles a mod's loaded flag in ModList and checks
 * that FabricCompatMixinPlugin applies that mod's mixin only while the mod is loaded.
 */
package com.pelvoria.livingwind.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.pelvoria.livingwind.LivingWind;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.neoforged.fml.ModList;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

/** The loader files against the built mixin classes, and the plugin's per-mod gating. */
class MixinConfigTest {
    /**
     * Built but not listed: the legacy Chimes renderer/ambient hooks (the Chimes 26 set replaces
     * them), the Fabric repeats of NeoForge hooks, and the older Falling Leaves+ wind hook with its
     * accessor (FallingLeavesPlus26WindMixin hooks the same move call).
     */
    private static final Set<String> OTHER_VERSIONS = Set.of(
            "ChimesAmethystAmbientMixin", "ChimesAmethystRendererMixin", "ChimesBambooAmbientMixin",
            "ChimesBambooRendererMixin", "ChimesCopperAmbientMixin", "ChimesCopperRendererMixin",
            "ChimesGlassAmbientMixin", "ChimesGlassRendererMixin", "ChimesIronAmbientMixin",
            "ChimesIronRendererMixin", "FabricInteractiveFoliageShelterMixin",
            "FabricSwingingLanternsWindMixin", "FabricWindblownFrameMixin",
            "FallingLeavesPlusParticleMixin", "FallingLeavesPlusWindAccess");

    /**
     * Reads a classpath resource, looked up from the root, into a single UTF-8 string;
     * try-with-resources closes the stream.
     */
    private static String resource(String name) throws Exception {
        try (InputStream in = MixinConfigTest.class.getResourceAsStream("/" + name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    void configListsEveryMixinOfThisVersionOnce() throws Exception {
        String json = resource("livingwind.mixins.json");
        // These are plain substring checks, so the JSON must use exactly one space after each
        // colon.
        assertTrue(json.contains("\"package\": \"com.pelvoria.livingwind.mixin\""), json);
        assertTrue(json.contains("\"plugin\": \"" + FabricCompatMixinPlugin.class.getName() + "\""), json);
        List<String> listed = new ArrayList<>();
        for (String side : List.of("mixins", "client")) {
            // Captures everything between the brackets of the "mixins" or "client" array. [^]]*
            // stops at the first closing bracket, so for "client": ["A", "B"] group 1 is "A", "B".
            Matcher list = Pattern.compile("\"" + side + "\"\\s*:\\s*\\[([^]]*)]").matcher(json);
            assertTrue(list.find(), side);
            // Every quoted word inside the array is taken as a mixin simple name.
            Matcher name = Pattern.compile("\"(\\w+)\"").matcher(list.group(1));
            while (name.find()) listed.add(name.group(1));
        }

        Set<String> mixins = new TreeSet<>();
        // Locates the compiled mixin package as the folder holding the plugin's class file, which
        // works only when classes sit on disk as files.
        Path dir = Path.of(FabricCompatMixinPlugin.class.getResource("FabricCompatMixinPlugin.class").toURI()).getParent();
        try (Stream<Path> files = Files.list(dir)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String name = file.getFileName().toString();
                // Skips files that are not classes, and skips nested and anonymous classes, whose
                // names contain $.
                if (!name.endsWith(".class") || name.contains("$")) continue;
                // A one-element array lets the anonymous visitor set a flag that the loop reads
                // afterwards.
                boolean[] mixin = {false};
                // SKIP_CODE skips method bodies, since only the class-level annotations matter
                // here.
                new ClassReader(Files.readAllBytes(file)).accept(new ClassVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                        mixin[0] |= descriptor.equals("Lorg/spongepowered/asm/mixin/Mixin;");
                        return null;
                    }
                }, ClassReader.SKIP_CODE);
                // Removing the last 6 characters strips ".class" and leaves the simple name used
                // in the JSON.
                if (mixin[0]) mixins.add(name.substring(0, name.length() - 6));
            }
        }
        // Every excluded name must still be a built mixin, so a stale entry in OTHER_VERSIONS
        // fails here.
        assertTrue(mixins.containsAll(OTHER_VERSIONS));
        Set<String> thisVersion = new TreeSet<>(mixins);
        thisVersion.removeAll(OTHER_VERSIONS);
        // Duplicates are counted across both arrays, so a name listed under both "mixins" and
        // "client" also fails.
        assertEquals(listed.size(), new HashSet<>(listed).size(), "a mixin is listed twice");
        assertEquals(thisVersion, new TreeSet<>(listed));
    }

    @Test
    void modsTomlNamesTheModAndItsMixinConfig() throws Exception {
        Config toml = new TomlParser().parse(resource("META-INF/neoforge.mods.toml"));
        List<Config> mods = toml.get("mods");
        List<Config> mixins = toml.get("mixins");
        assertEquals(LivingWind.MOD_ID, mods.get(0).get("modId"));
        assertEquals("livingwind.mixins.json", mixins.get(0).get("config"));
    }

    @Test
    void pluginAppliesAModsMixinOnlyWhileThatModIsLoaded() {
        FabricCompatMixinPlugin plugin = new FabricCompatMixinPlugin();
        String target = "dev.rilith.swinginglanterns.client.render.SwingingLanternRenderer";
        String mixin = "com.pelvoria.livingwind.mixin.SwingingLanternsWindMixin";
        // While the swinginglanterns mod is not loaded, its mixin is refused.
        assertFalse(plugin.shouldApplyMixin(target, mixin));
        ModList.get().setLoaded("swinginglanterns", true);
        try {
            assertTrue(plugin.shouldApplyMixin(target, mixin));
        } finally {
            // The flag is reset in finally so that later tests see the mod as unloaded again.
            ModList.get().setLoaded("swinginglanterns", false);
        }
        // A mixin that names no mod always applies.
        assertTrue(plugin.shouldApplyMixin("net.minecraft.world.entity.Entity",
                "com.pelvoria.livingwind.mixin.EntityWindMovementMixin"));
    }
}

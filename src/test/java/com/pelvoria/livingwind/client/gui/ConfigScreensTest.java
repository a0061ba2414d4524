/*
 * Drives the mod's config screens in the example host the way a player would, then checks what
 * reached the TOML files, the live config values and the wind filters that read them. Before each
 * test the screen is reopened from the mod's IConfigScreenFactory. Widgets are found from a fresh
 * draw of whatever screen is open: press matches a widget's message and row matches a drawn
 * label's height. Input goes through clickAt, key and type, and pick chains type, a click on the
 * first list row and Done. The host, game directory and Minecraft instance are built once for the
 * class, and nothing here resets config between tests.
 */
package com.pelvoria.livingwind.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlParser;
import com.pelvoria.livingwind.client.ParticleWindFilter;
import com.pelvoria.livingwind.config.ClientWindConfig;
import com.pelvoria.livingwind.config.WindConfig;
import com.pelvoria.livingwind.wind.EntityWindFilter;
import com.pelvoria.livingwind.wind.ProjectileWindBlacklist;

import example.ExampleHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The config screens as the mod list's config button opens them in the example host, driven by
 * left clicks (button 0) and the game's key codes (Tab 258, Enter 257, Escape 256, Backspace 259).
 */
class ConfigScreensTest {
    /**
     * JUnit makes one directory for the whole class before start runs, and the host uses it as the
     * game directory, so saved files land under gameDir/config where file reads them.
     */
    @TempDir
    static Path gameDir;
    /**
     * Shared by every test; built once in start.
     */
    static ExampleHost host;
    static Minecraft mc;

    @BeforeAll
    static void start() {
        // The host must exist before any test, because openConfigScreen reads the mod container
        // from it.
        host = new ExampleHost(gameDir);
        mc = host.minecraft;
    }

    /** As the mod list's config button does: the screen from the mod's IConfigScreenFactory. */
    @BeforeEach
    void openConfigScreen() {
        // orElseThrow fails the test at once if the mod registered no config screen factory.
        IConfigScreenFactory factory = host.container.getCustomExtension(IConfigScreenFactory.class).orElseThrow();
        // No screen sits beneath the config screen here, so the parent passed is null.
        mc.gui.setScreen(factory.createScreen(host.container, null));
    }

    /**
     * Read on every call, so helpers always act on the screen that is open after the last click or
     * key.
     */
    private Screen screen() {
        return mc.gui.screen();
    }

    private GuiGraphicsExtractor draw() {
        // A fresh extractor each time, so the recorded texts and positions belong to the current
        // state only.
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        // Draws with the mouse at 0,0 and no partial tick; only the recorded texts and their
        // positions are used.
        screen().extractRenderState(graphics, 0, 0, 0.0F);
        return graphics;
    }

    private List<String> texts() {
        // Only the strings, used in assertions and in failure messages that show what the screen
        // held.
        return draw().texts.stream().map(GuiGraphicsExtractor.Text::text).toList();
    }

    private void clickAt(double x, double y) {
        // Always a single press of button 0, the left button.
        screen().mouseClicked(new MouseButtonEvent(x, y, 0), false);
    }

    private void click(AbstractWidget widget) {
        // Aims at the widget's centre, so a widget at x 100 with width 200 is clicked at x 200.
        clickAt(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0);
    }

    /** Clicks the widget whose message reads this. */
    private void press(String message) {
        // The first child whose message matches exactly wins; on no match the error lists the
        // screen's texts to show where the test went astray.
        click(screen().children().stream().filter(w -> w.getMessage().getString().equals(message)).findFirst()
                .orElseThrow(() -> new AssertionError(message + " not on " + texts())));
    }

    /** The widget of the row labelled this (row labels are drawn 6 px below the row's top). */
    private AbstractWidget row(String label) {
        // A label drawn at y 46 yields a row top of 40.
        int y = draw().texts.stream().filter(t -> t.text().equals(label)).findFirst()
                .orElseThrow(() -> new AssertionError(label + " not on " + texts())).y() - 6;
        // Matches on the top edge only, so if two widgets share that y the first in children order
        // is returned.
        return screen().children().stream().filter(w -> w.getY() == y).findFirst().orElseThrow();
    }

    private void key(int key) {
        screen().keyPressed(new KeyEvent(key));
    }

    private void type(String text) {
        // One CharacterEvent per char; an empty string sends nothing.
        text.chars().forEach(c -> screen().charTyped(new CharacterEvent(c)));
    }

    /** Picks the first row a picker lists for this search (the list of a 380 px panel starts at y 61). */
    private void pick(String search) {
        type(search);
        // Aims 10 px into the centred 380 px panel and at y 70, inside the first row that starts
        // at 61; on a 480 px wide screen that is x 60.
        clickAt((screen().width - 380) / 2.0 + 10, 70);
        // Done confirms the pick; without it the chosen entry would not reach the list being
        // edited.
        press("Done");
    }

    private CommentedConfig file(String name) throws Exception {
        // Parses the file from disk, so assertions see what was written rather than the in-memory
        // config.
        return new TomlParser().parse(Files.readString(gameDir.resolve("config").resolve(name)));
    }

    @Test
    void bothFilesOpenWithReadableSectionLabels() {
        press("livingwind-common.toml");
        List<String> common = texts();
        assertTrue(common.containsAll(List.of("Wind", "Entity Wind", "Dimension Modes", "Network", "Compatibility")), common::toString);
        // Raw translation keys would contain the mod's prefix; none may show, so every label was
        // translated.
        assertTrue(common.stream().noneMatch(t -> t.contains("livingwind.")), common::toString);
        // Compatibility sections are gathered behind one button instead of listed on their own,
        // and each opens from the compatibility screen.
        click(row("Compatibility"));
        for (String section : List.of("Glider Wind", "Valkyrien Skies", "Valkyrien Sails", "Aleki Ships", "Tumbleweed",
                "Mekanism", "Immersive Engineering", "Immersive Aircraft")) {
            assertFalse(common.contains(section), section + " in " + common);
            // The list pages one row per wheel step.
            for (int i = 0; i < 20 && !texts().contains(section); i++) screen().mouseScrolled(0, 0, 0, -1);
            click(row(section));
            assertTrue(screen() instanceof LivingWindConfigurationSectionScreen && texts().contains(section), section + ": " + texts());
            // Escape returns to the compatibility list before the next section is opened.
            key(256);
        }
        // Escape steps back one screen at a time: out of the compatibility list, then out of the
        // common file, to where both file buttons are listed.
        key(256);

        key(256);
        press("livingwind-client.toml");
        List<String> client = texts();
        assertTrue(client.containsAll(List.of("Particle Wind", "Exposure", "Weather Blocks")), client::toString);
        assertTrue(client.stream().noneMatch(t -> t.contains("livingwind.")), client::toString);
    }

    @Test
    void regroupedEntitySliderAndCompatibilityToggleAreSavedToTheFile() throws Exception {
        press("livingwind-common.toml");
        click(row("Entity Wind"));
        click(row("Players"));
        AbstractWidget slider = row("Player Multiplier");
        // Halfway along the slider's track on its 0..5 scale.
        clickAt(slider.getX() + 4 + (slider.getWidth() - 8) * 0.5, slider.getY() + 10);
        assertEquals("2.50", slider.getMessage().getString());
        press("Done");
        assertEquals(2.5, file("livingwind-common.toml").<Double>get("entityWind.playerMultiplier"), 1e-9);

        key(256);
        click(row("Compatibility"));
        click(row("Glider Wind"));
        // The toggle's starting value is read first because the shared config may hold either
        // value.
        boolean before = WindConfig.GLIDER_WIND_ENABLED.get();
        click(row("Wind Affects Gliding"));
        press("Done");
        assertEquals(!before, file("livingwind-common.toml").<Boolean>get("gliderWind.enabled"));
        assertEquals(!before, WindConfig.GLIDER_WIND_ENABLED.get());
    }

    @Test
    void overworldDisabledOnDoneIsWrittenAndItsWindStops() throws Exception {
        press("livingwind-common.toml");
        click(row("Dimension Modes"));
        AbstractWidget overworld = row("minecraft:overworld");
        // Each click cycles the mode once; the bound of 6 stops the loop if DISABLED never
        // appears.
        for (int i = 0; i < 6 && !overworld.getMessage().getString().equals("DISABLED"); i++) click(overworld);
        // One click on this row moves the default mode to REDUCED_GUSTY, as the saved file then
        // shows.
        click(row("Default Wind Mode:"));
        press("Done");

        CommentedConfig saved = file("livingwind-common.toml");
        assertTrue(saved.<List<String>>get("dimensions.dimensionModes").contains("minecraft:overworld=DISABLED"));
        assertEquals("REDUCED_GUSTY", saved.get("dimensions.defaultDimensionMode"));
        // The command runs in the overworld, whose wind is now disabled, so it answers with that
        // message.
        assertTrue(String.join("\n", host.run("/livingwind day_mode calm")).contains("Living Wind is disabled in this dimension."));
    }

    @Test
    void enterAddsTheTypedDimensionAndEscapeLeavesWithoutSaving() {
        press("livingwind-common.toml");
        click(row("Dimension Modes"));
        type("mymod:sky_realm");
        // Enter (257) adds the typed dimension to the list on screen only.
        key(257);
        assertTrue(texts().contains("mymod:sky_realm"), texts()::toString);
        // Escape leaves without Done, so the section screen remains and the config holds no such
        // entry.
        key(256);
        assertInstanceOf(LivingWindConfigurationSectionScreen.class, screen());
        assertTrue(WindConfig.DIMENSION_MODES.get().stream().noneMatch(e -> e.startsWith("mymod:")));
    }

    @Test
    void particlePickedWithLeftClickLandsInTheFilterAndTheFilterFollows() throws Exception {
        Identifier cloud = Identifier.parse("minecraft:cloud");
        // Rebuilds the filter from the current config so cloud particles start out affected.
        ParticleWindFilter.refresh();
        assertTrue(ParticleWindFilter.shouldAffect(cloud, null));
        press("livingwind-client.toml");
        click(row("Particle Wind"));
        click(row("Filter"));
        press("Add More...");
        type("minecraft:clo");
        // Tab (258) completes the partial id in the focused search box to the full one.
        key(258);
        assertEquals("minecraft:cloud", ((EditBox) screen().getFocused()).getValue());
        // The search already holds the completed id, so nothing more is typed before the first row
        // is picked.
        pick("");
        press("Done");

        assertEquals(List.of("minecraft:cloud"), file("livingwind-client.toml").get("particleWind.filter"));
        // Once cloud is in the filter, the filter no longer affects cloud particles.
        assertFalse(ParticleWindFilter.shouldAffect(cloud, null));
    }

    @Test
    void emptyOrNonNumericMultiplierIsRevertedAndTheSavedOneReachesEntityWind() {
        press("livingwind-common.toml");
        click(row("Entity Wind"));
        click(row("Filters"));
        click(row("Entity Multipliers"));
        press("Add More...");
        pick("minecraft:horse");
        type("horse");
        EditBox box = (EditBox) row("minecraft:horse");
        click(box);
        // A non-numeric character is rejected, so the default value 1.0 stays.
        type("x");
        assertEquals("1.0", box.getValue());
        // Three Backspaces (259) remove the three characters of 1.0; the empty value is allowed
        // while editing.
        for (int i = 0; i < 3; i++) key(259);
        assertEquals("", box.getValue());
        type("2.5");
        press("Done");

        assertTrue(WindConfig.ENTITY_WIND_MULTIPLIERS.get().contains("minecraft:horse=2.5"));
        assertEquals(2.5, EntityWindFilter.multiplier("minecraft:horse"), 1e-9);
    }

    @Test
    void entityAndProjectileExclusionsAreSavedAndFollowed() {
        press("livingwind-common.toml");
        click(row("Entity Wind"));
        click(row("Filters"));
        click(row("Entity Blacklist"));
        press("Add More...");
        pick("minecraft:zombie");
        press("Done");
        // A blacklisted entity type gets a multiplier of 0, so it takes no wind.
        assertEquals(0.0, EntityWindFilter.multiplier("minecraft:zombie"));

        click(row("Projectile Blacklist"));
        press("Add More...");
        pick("minecraft:arrow");
        press("Done");
        assertTrue(WindConfig.ENTITY_WIND_PROJECTILE_BLACKLIST.get().contains("minecraft:arrow"));
        // The filter is checked with an actual arrow projectile, not just the saved id.
        assertTrue(ProjectileWindBlacklist.excludes(new Projectile(EntityType.ARROW, host.overworld)));
    }

    @Test
    void blockListsAreSavedToTheirFiles() throws Exception {
        press("livingwind-client.toml");
        click(row("Ambient Particles"));
        click(row("Block Emitter Overrides"));
        press("Add More...");
        pick("minecraft:glass");
        press("Done");
        // Escape goes back to the client file's sections so Exposure can be opened.
        key(256);
        click(row("Exposure"));
        click(row("Shelter Block Overrides"));
        press("Add More...");
        pick("minecraft:glass");
        press("Done");
        CommentedConfig client = file("livingwind-client.toml");
        // Picked blocks are stored with a default value: DUST for emitters, BLOCKING for shelter.
        assertEquals(List.of("minecraft:glass=DUST"), client.get("ambientParticles.blockEmitterOverrides"));
        assertEquals(List.of("minecraft:glass=BLOCKING"), client.get("exposure.shelterBlockOverrides"));

        // Reopens from the factory to reach the common file's button from the top.
        openConfigScreen();
        press("livingwind-common.toml");
        click(row("Entity Wind"));
        click(row("Filters"));
        click(row("Server Shelter Block Overrides"));
        press("Add More...");
        pick("minecraft:stone");
        press("Done");
        assertEquals(List.of("minecraft:stone=BLOCKING"), file("livingwind-common.toml").get("entityWind.serverShelterBlockOverrides"));
    }

    @Test
    void leafRowCycledWithLeftClickIsSavedOnDone() throws Exception {
        press("livingwind-client.toml");
        click(row("Wind Leaves"));
        click(row("Leaf Type Overrides"));
        // The first row sits at y 69 in the panel starting at x 105.
        clickAt(115, 75);
        press("Done");
        assertEquals(List.of("minecraft:birch_leaves=CONIFER"), ClientWindConfig.LEAF_TYPE_OVERRIDES.get());
        assertEquals(List.of("minecraft:birch_leaves=CONIFER"), file("livingwind-client.toml").get("windLeaves.leafTypeOverrides"));
    }

    @Test
    void particleResponseMultiplierIsSavedAndTheFilterFollows() {
        Identifier smoke = Identifier.parse("minecraft:smoke");
        press("livingwind-client.toml");
        click(row("Particle Wind"));
        click(row("Response Multipliers"));
        press("Add More...");
        pick("minecraft:smoke");
        type("smoke");
        EditBox box = (EditBox) row("minecraft:smoke");
        click(box);
        // Three Backspaces clear the default 1.0 before the new value is typed.
        for (int i = 0; i < 3; i++) key(259);
        type("0.5");
        press("Done");

        assertTrue(ClientWindConfig.PARTICLE_RESPONSE_MULTIPLIERS.get().contains("minecraft:smoke=0.5"));
        // The per-particle response the filter multiplies each offset by.
        assertEquals(0.5F, ParticleWindFilter.skylandsParticleResponse(smoke));
    }
}

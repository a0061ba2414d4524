/*
 * Builds a scrollable, multi-page settings screen that edits the mod's common and client
 * configuration values. Each rebuild creates a row for every setting in every section, pairing a
 * label with a toggle or cycling button, a slider or a text box. It then drops the rows whose
 * section header differs from this page's key and appends navigation rows for the index pages.
 * Toggle buttons, cycling buttons and sliders write their values the moment they change, while
 * text boxes write only when the page commits, which happens before any page change and on
 * leaving. Scrolling shifts all rows together and re-lays the widgets, hiding any that are not
 * fully inside the list band.
 */
package com.pelvoria.livingwind.client.gui;

import com.pelvoria.livingwind.client.ParticleWindFilter;
import com.pelvoria.livingwind.config.ClientWindConfig;
import com.pelvoria.livingwind.config.WindConfig;
import com.pelvoria.livingwind.wind.EntityWindPresentation;
import com.pelvoria.livingwind.wind.GroundedWindMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/**
 * One instance shows one page. The rows list is rebuilt from the config on each init, while scroll
 * survives the rebuild and is clamped against the new content height.
 */
public final class LivingWindConfigScreen extends Screen {
    /**
     * TOP and BOTTOM are the pixel margins of the scrolling band, leaving room for the title above
     * and the Done button below. ROW_H is the height of each row, so row i sits at TOP + i*26
     * before scrolling.
     */
    private static final int TOP = 32, BOTTOM = 36, ROW_H = 26;
    /**
     * Screen shown again on Done or close. For sub-pages this is the screen that opened them, so
     * leaving walks back one level.
     */
    private final Screen parent;
    /**
     * Page key: one of "main", "common", "client", "commonCompatibility" or "clientCompatibility",
     * or else the exact text of a section header whose rows this page shows.
     */
    private final String page;
    /**
     * Rows in display order. The index decides each row's y position, and the entries with a
     * commit action are the ones a commit writes.
     */
    private final List<Row> rows = new ArrayList<>();
    /**
     * Pixels scrolled down from the top, kept between 0 and maxScroll(). It is a double so
     * fractional wheel deltas accumulate, and it is rounded only when converted into row
     * positions.
     */
    private double scroll;
    /**
     * contentHeight is rows.size() * ROW_H and is set by rebuild. labelLeft is the label column x,
     * recomputed in updatePositions so rendering need not measure every label each frame.
     */
    private int contentHeight, labelLeft;

    /**
     * The public entry point opens the index page, which offers the common and client branches.
     */
    public LivingWindConfigScreen(Screen parent) { this(parent, "main"); }
    /**
     * The title comes from the page key, so category pages, whose key is the header text, are
     * titled with that same text.
     */
    private LivingWindConfigScreen(Screen parent, String page) { super(Component.literal(title(page))); this.parent = parent; this.page = page; }
    /**
     * Known index keys get fixed titles, and the two compatibility keys share one. Any other key,
     * meaning a section header, becomes the title itself.
     */
    private static String title(String page) { return switch (page) {
        case "main" -> "Living Wind Configuration"; case "common" -> "Living Wind Common Configuration";
        case "client" -> "Living Wind Client Configuration"; case "commonCompatibility", "clientCompatibility" -> "Living Wind Compatibility"; default -> page;
    }; }

    /**
     * Rows are built each time init runs and read the current config values afresh. Text typed but
     * not yet committed is therefore replaced by the stored value whenever init runs again.
     */
    @Override protected void init() { rebuild(); }

    /**
     * Every section's rows are created here whatever the page is, and the filter further down
     * prunes them. A new setting only has to be added under its header to appear on that header's
     * page. A new section also needs a nav entry in one of the index lists below.
     */
    private void rebuild() {
        // clearWidgets also drops the Done button, which is why it is added again at the end.
        clearWidgets(); rows.clear();

        // Each header call starts a section. The rows that follow it, up to the next header, form
        // the page whose key is this header text.
        header("Wind Simulation");
        number("Minimum Base Strength", WindConfig.MIN_BASE_STRENGTH.get(), WindConfig.MIN_BASE_STRENGTH::set, 0, 1.5);
        number("Maximum Base Strength", WindConfig.MAX_BASE_STRENGTH.get(), WindConfig.MAX_BASE_STRENGTH::set, 0, 1.5);
        number("Maximum Simulated Strength", WindConfig.MAX_EFFECTIVE_STRENGTH.get(), WindConfig.MAX_EFFECTIVE_STRENGTH::set, 0.25, 2.5);
        number("Global Strength Multiplier", WindConfig.GLOBAL_STRENGTH_MULTIPLIER.get(), WindConfig.GLOBAL_STRENGTH_MULTIPLIER::set, 0.25, 2.5);

        header("Weather");
        number("Rain Strength Bonus (Legacy)", WindConfig.RAIN_STRENGTH_BONUS.get(), WindConfig.RAIN_STRENGTH_BONUS::set, 0, 1.5);
        number("Thunder Strength Bonus (Legacy)", WindConfig.THUNDER_STRENGTH_BONUS.get(), WindConfig.THUNDER_STRENGTH_BONUS::set, 0, 1.5);
        boolTooltip("Custom Weather Ranges", WindConfig.WEATHER_STRENGTH_RANGES_ENABLED.get(), WindConfig.WEATHER_STRENGTH_RANGES_ENABLED::set,
                "OFF (default): original wind/weather behavior. ON: set a separate min/max for clear, rain and thunderstorms. Gusts and pre-storm fronts stay independent.");
        number("Clear Weather Minimum", WindConfig.CLEAR_WEATHER_MIN_STRENGTH.get(), WindConfig.CLEAR_WEATHER_MIN_STRENGTH::set, 0, 2.5);
        number("Clear Weather Maximum", WindConfig.CLEAR_WEATHER_MAX_STRENGTH.get(), WindConfig.CLEAR_WEATHER_MAX_STRENGTH::set, 0, 2.5);
        number("Rain Minimum", WindConfig.RAIN_WEATHER_MIN_STRENGTH.get(), WindConfig.RAIN_WEATHER_MIN_STRENGTH::set, 0, 2.5);
        number("Rain Maximum", WindConfig.RAIN_WEATHER_MAX_STRENGTH.get(), WindConfig.RAIN_WEATHER_MAX_STRENGTH::set, 0, 2.5);
        number("Thunderstorm Minimum", WindConfig.THUNDER_WEATHER_MIN_STRENGTH.get(), WindConfig.THUNDER_WEATHER_MIN_STRENGTH::set, 0, 2.5);
        number("Thunderstorm Maximum", WindConfig.THUNDER_WEATHER_MAX_STRENGTH.get(), WindConfig.THUNDER_WEATHER_MAX_STRENGTH::set, 0, 2.5);
        percentageSlider("Regular Wind Fluctuation", WindConfig.WEATHER_STRENGTH_FLUCTUATION.get(), WindConfig.WEATHER_STRENGTH_FLUCTUATION::set);

        header("Wind Events");
        number("Pre-Storm Front Chance", WindConfig.PRE_STORM_FRONT_CHANCE.get(), WindConfig.PRE_STORM_FRONT_CHANCE::set, 0, 1);
        integer("Pre-Storm Lead Ticks", WindConfig.PRE_STORM_LEAD_TICKS.get(), WindConfig.PRE_STORM_LEAD_TICKS::set, 200, 12000);
        number("Calm Day Chance", WindConfig.CALM_DAY_CHANCE.get(), WindConfig.CALM_DAY_CHANCE::set, 0, 1);
        number("Breezy Day Chance", WindConfig.BREEZY_DAY_CHANCE.get(), WindConfig.BREEZY_DAY_CHANCE::set, 0, 1);
        number("Windy Period Chance", WindConfig.WINDY_PERIOD_CHANCE.get(), WindConfig.WINDY_PERIOD_CHANCE::set, 0, 1);
        integer("Windy Period Min Ticks", WindConfig.WINDY_PERIOD_MIN_TICKS.get(), WindConfig.WINDY_PERIOD_MIN_TICKS::set, 200, 24000);
        integer("Windy Period Max Ticks", WindConfig.WINDY_PERIOD_MAX_TICKS.get(), WindConfig.WINDY_PERIOD_MAX_TICKS::set, 200, 24000);
        bool("Gust Clusters", WindConfig.GUST_CLUSTERS_ENABLED.get(), WindConfig.GUST_CLUSTERS_ENABLED::set);
        number("Gust Cluster Chance", WindConfig.GUST_CLUSTER_CHANCE_MULTIPLIER.get(), WindConfig.GUST_CLUSTER_CHANCE_MULTIPLIER::set, 0, 3);

        header("Seasonal Compatibility (Wind)");
        bool("Seasonal Wind", WindConfig.SEASONAL_WIND_ENABLED.get(), WindConfig.SEASONAL_WIND_ENABLED::set);
        number("Seasonal Wind Intensity", WindConfig.SEASONAL_WIND_INTENSITY.get(), WindConfig.SEASONAL_WIND_INTENSITY::set, 0, 2);
        header("Create Windmills");
        bool("Wind-Driven Create Windmills", WindConfig.CREATE_WINDMILLS_ENABLED.get(), WindConfig.CREATE_WINDMILLS_ENABLED::set);
        number("Create Minimum Speed Multiplier", WindConfig.CREATE_WINDMILL_MIN_MULTIPLIER.get(), WindConfig.CREATE_WINDMILL_MIN_MULTIPLIER::set, 0.01, 2.0);
        number("Create Maximum Speed Multiplier", WindConfig.CREATE_WINDMILL_MAX_MULTIPLIER.get(), WindConfig.CREATE_WINDMILL_MAX_MULTIPLIER::set, 0.5, 4.0);
        number("Create RPM Step", WindConfig.CREATE_WINDMILL_RPM_STEP.get(), WindConfig.CREATE_WINDMILL_RPM_STEP::set, 0.25, 4.0);
        number("Create Min RPM Difference", WindConfig.CREATE_WINDMILL_MIN_RPM_CHANGE.get(), WindConfig.CREATE_WINDMILL_MIN_RPM_CHANGE::set, 0.25, 8.0);
        number("Maximum RPM Change", WindConfig.CREATE_WINDMILL_MAX_CHANGE_PER_UPDATE.get(), WindConfig.CREATE_WINDMILL_MAX_CHANGE_PER_UPDATE::set, 0.5, 32.0);
        integer("Refresh Interval (Ticks)", WindConfig.CREATE_WINDMILL_UPDATE_TICKS.get(), WindConfig.CREATE_WINDMILL_UPDATE_TICKS::set, 20, 200);
        header("Valkyrien Skies 2 / Eureka / Clockwork");
        boolTooltip("Use Living Wind for VS Ships",
                WindConfig.VS_WIND_ENABLED.get(),
                WindConfig.VS_WIND_ENABLED::set,
                "Adds Living Wind as an aerodynamic wind source to Valkyrien Skies ships, including Eureka and Clockwork. Independent from Entity Wind.");
        slider("VS Wind Speed Scale",
                WindConfig.VS_WIND_SPEED_SCALE.get(),
                WindConfig.VS_WIND_SPEED_SCALE::set,
                0, 20);
        slider("VS Maximum Wind Speed",
                WindConfig.VS_WIND_MAX_SPEED.get(),
                WindConfig.VS_WIND_MAX_SPEED::set,
                0, 40);
        integer("VS Wind Update Interval (Ticks)",
                WindConfig.VS_WIND_UPDATE_TICKS.get(),
                WindConfig.VS_WIND_UPDATE_TICKS::set,
                1, 40);
        boolTooltip("Combine with Weather2 Wind",
                WindConfig.VS_WIND_WITH_WEATHER2.get(),
                WindConfig.VS_WIND_WITH_WEATHER2::set,
                "OFF: Living Wind will not add wind when Weather2 is installed, avoiding stacked wind sources. ON: both supply wind to VS. Turn off Weather2's VS integration to use only Living Wind.");

        header("Valkyrien Sails");
        bool("Use Living Wind for Valkyrien Sails", WindConfig.VALKYRIEN_SAILS_WIND_ENABLED.get(),
                WindConfig.VALKYRIEN_SAILS_WIND_ENABLED::set);
        slider("Valkyrien Sails Wind Multiplier", WindConfig.VALKYRIEN_SAILS_WIND_MULTIPLIER.get(),
                WindConfig.VALKYRIEN_SAILS_WIND_MULTIPLIER::set, 0, 3);

        header("Small Ships 2.0");
        bool("Use Living Wind for Small Ships", WindConfig.SMALL_SHIPS_WIND_ENABLED.get(),
                WindConfig.SMALL_SHIPS_WIND_ENABLED::set);

        header("Aleki's Nifty Ships");
        bool("Use Living Wind for Nifty Ships", WindConfig.ALEKI_SHIPS_WIND_ENABLED.get(),
                WindConfig.ALEKI_SHIPS_WIND_ENABLED::set);
        number("Nifty Ships Wind Strength Scale", WindConfig.ALEKI_SHIPS_WIND_SCALE.get(),
                WindConfig.ALEKI_SHIPS_WIND_SCALE::set, 0, 1);

        header("Treasure Balloons");
        bool("Wind-Driven Treasure Balloons", WindConfig.TREASURE_BALLOONS_WIND_ENABLED.get(),
                WindConfig.TREASURE_BALLOONS_WIND_ENABLED::set);
        number("Treasure Balloon Wind Multiplier", WindConfig.TREASURE_BALLOONS_WIND_MULTIPLIER.get(),
                WindConfig.TREASURE_BALLOONS_WIND_MULTIPLIER::set, 0, 5);

        header("Tumbleweed");
        bool("Wind-Driven Tumbleweeds", WindConfig.TUMBLEWEED_WIND_ENABLED.get(),
                WindConfig.TUMBLEWEED_WIND_ENABLED::set);
        number("Tumbleweed Wind Multiplier", WindConfig.TUMBLEWEED_WIND_MULTIPLIER.get(),
                WindConfig.TUMBLEWEED_WIND_MULTIPLIER::set, 0, 5);

        header("Superb Warfare");
        boolTooltip("Wind-Driven Aircraft", WindConfig.SUPERB_WARFARE_AIRCRAFT_WIND_ENABLED.get(),
                WindConfig.SUPERB_WARFARE_AIRCRAFT_WIND_ENABLED::set,
                "Apply gentle horizontal Living Wind acceleration to Superb Warfare planes and jets while airborne. OFF restores original aircraft physics.");
        slider("Aircraft Wind Multiplier", WindConfig.SUPERB_WARFARE_AIRCRAFT_WIND_MULTIPLIER.get(),
                WindConfig.SUPERB_WARFARE_AIRCRAFT_WIND_MULTIPLIER::set, 0, 5);

        header("Delight o' Flight");
        bool("Wind-Driven Balloons", WindConfig.DELIGHT_OF_FLIGHT_BALLOON_WIND_ENABLED.get(),
                WindConfig.DELIGHT_OF_FLIGHT_BALLOON_WIND_ENABLED::set);
        number("Phantom Balloon Wind Multiplier", WindConfig.DELIGHT_OF_FLIGHT_BALLOON_WIND_MULTIPLIER.get(),
                WindConfig.DELIGHT_OF_FLIGHT_BALLOON_WIND_MULTIPLIER::set, 0, 5);
        header("Gliders & Paragliders");
        boolTooltip("Wind Affects Gliding", WindConfig.GLIDER_WIND_ENABLED.get(),
                WindConfig.GLIDER_WIND_ENABLED::set,
                "Applies directional wind only while using an active glider, independently of ordinary Entity Wind. Supports Gliders, Reliable Gliders and Paraglider.");
        slider("Glider Wind Influence", WindConfig.GLIDER_WIND_INFLUENCE.get(),
                WindConfig.GLIDER_WIND_INFLUENCE::set, 0, 3);

        header("Mekanism Generators");
        boolTooltip("Wind-Driven Wind Generators", WindConfig.MEKANISM_WIND_ENABLED.get(),
                WindConfig.MEKANISM_WIND_ENABLED::set,
                "Scale wind power with Living Wind; OFF preserves existing power generation.");
        slider("Wind Generation Influence", WindConfig.MEKANISM_WIND_INFLUENCE.get(),
                WindConfig.MEKANISM_WIND_INFLUENCE::set, 0, 3);

        header("Immersive Engineering");
        boolTooltip("Wind-Driven Windmills", WindConfig.IE_WINDMILL_WIND_ENABLED.get(),
                WindConfig.IE_WINDMILL_WIND_ENABLED::set,
                "ON: wind changes windmill rotation and dynamo generation; OFF restores native behavior.");
        slider("Windmill Wind Influence", WindConfig.IE_WINDMILL_WIND_INFLUENCE.get(),
                WindConfig.IE_WINDMILL_WIND_INFLUENCE::set, 0, 3);

        bool("Collapsible Glider Wind", WindConfig.IE_GLIDER_WIND_ENABLED.get(),
                WindConfig.IE_GLIDER_WIND_ENABLED::set);
        slider("Glider Wind Influence", WindConfig.IE_GLIDER_WIND_INFLUENCE.get(),
                WindConfig.IE_GLIDER_WIND_INFLUENCE::set, 0, 3);

        header("Immersive Aircraft");
        boolTooltip("Immersive Aircraft Wind Integration",
                WindConfig.IMMERSIVE_AIRCRAFT_WIND_ENABLED.get(),
                WindConfig.IMMERSIVE_AIRCRAFT_WIND_ENABLED::set,
                "Replace native aircraft wind with directional Living Wind drift and turbulence while airborne.");
        slider("Aircraft Wind Influence",
                WindConfig.IMMERSIVE_AIRCRAFT_WIND_INFLUENCE.get(),
                WindConfig.IMMERSIVE_AIRCRAFT_WIND_INFLUENCE::set,
                0, 3);

        // The nav rows below are part of this section, so the Entity Wind page shows them together
        // with its two toggles. Their keys name the sections that follow.
        header("Entity Wind");
        bool("Enable Entity Wind (Gameplay)", WindConfig.ENTITY_WIND_ENABLED.get(), WindConfig.ENTITY_WIND_ENABLED::set);
        boolTooltip("Check Entity Shelter", WindConfig.ENTITY_WIND_CHECK_SHELTER.get(), WindConfig.ENTITY_WIND_CHECK_SHELTER::set,
                "ON (default): wind pushes entities only in exposed areas. OFF: skips per-entity shelter checks for better performance, but entities will also react to wind indoors and underground. Particle and audio shelter remain unchanged.");
        // The nav action runs only after commitAndSave, so values typed on the current page are
        // kept before the sub-page opens.
        nav("Players", () -> openPage("Players"));
        nav("Mobs", () -> openPage("Mobs"));
        nav("Other Entities", () -> openPage("Other Entities"));
        nav("Weather Multipliers", () -> openPage("Weather Multipliers"));
        nav("Filters & Shelter", () -> openPage("Filters & Shelter"));

        header("Weather Multipliers");
        sliderTooltip("Clear Weather Impact", WindConfig.ENTITY_WIND_CLEAR_WEATHER_MULTIPLIER.get(), WindConfig.ENTITY_WIND_CLEAR_WEATHER_MULTIPLIER::set, 0, 5);
        sliderTooltip("Rain Impact", WindConfig.ENTITY_WIND_RAIN_MULTIPLIER.get(), WindConfig.ENTITY_WIND_RAIN_MULTIPLIER::set, 0, 5);
        sliderTooltip("Thunderstorm Impact", WindConfig.ENTITY_WIND_THUNDER_MULTIPLIER.get(), WindConfig.ENTITY_WIND_THUNDER_MULTIPLIER::set, 0, 5);

        header("Players");
        bool("Affect Players", WindConfig.ENTITY_WIND_PLAYERS.get(), WindConfig.ENTITY_WIND_PLAYERS::set);
        slider("Grounded Wind Impact", WindConfig.ENTITY_WIND_PLAYER_GROUNDED_MULTIPLIER.get(), WindConfig.ENTITY_WIND_PLAYER_GROUNDED_MULTIPLIER::set, 0, 5);
        slider("Airborne Wind Impact", WindConfig.ENTITY_WIND_PLAYER_MULTIPLIER.get(), WindConfig.ENTITY_WIND_PLAYER_MULTIPLIER::set, 0, 5);
        slider("Grounded Wind Minimum", WindConfig.PLAYER_GROUND_WIND_THRESHOLD.get(), WindConfig.PLAYER_GROUND_WIND_THRESHOLD::set, 0, 5);
        slider("Airborne Wind Minimum", WindConfig.PLAYER_AIR_WIND_THRESHOLD.get(), WindConfig.PLAYER_AIR_WIND_THRESHOLD::set, 0, 5);
        groundedMode("Grounded Player Mode", WindConfig.PLAYER_GROUNDED_WIND_MODE::get, WindConfig.PLAYER_GROUNDED_WIND_MODE::set);
        slider("Directional Influence", WindConfig.PLAYER_DIRECTIONAL_MULTIPLIER.get(), WindConfig.PLAYER_DIRECTIONAL_MULTIPLIER::set, 0, 3);

        header("Mobs");
        bool("Affect Mobs", WindConfig.ENTITY_WIND_MOBS.get(), WindConfig.ENTITY_WIND_MOBS::set);
        groundedMode("Grounded Mob Mode", WindConfig.MOB_GROUNDED_WIND_MODE::get, WindConfig.MOB_GROUNDED_WIND_MODE::set);
        slider("Directional Influence", WindConfig.MOB_DIRECTIONAL_MULTIPLIER.get(), WindConfig.MOB_DIRECTIONAL_MULTIPLIER::set, 0, 3);
        slider("Grounded Wind Impact", WindConfig.ENTITY_WIND_MOB_GROUNDED_MULTIPLIER.get(), WindConfig.ENTITY_WIND_MOB_GROUNDED_MULTIPLIER::set, 0, 5);
        slider("Airborne Wind Impact", WindConfig.ENTITY_WIND_MOB_MULTIPLIER.get(), WindConfig.ENTITY_WIND_MOB_MULTIPLIER::set, 0, 5);

        header("Other Entities");
        bool("Affect Projectiles", WindConfig.ENTITY_WIND_PROJECTILES.get(), WindConfig.ENTITY_WIND_PROJECTILES::set);
        slider("Projectile Wind Impact", WindConfig.ENTITY_WIND_PROJECTILE_MULTIPLIER.get(), WindConfig.ENTITY_WIND_PROJECTILE_MULTIPLIER::set, 0, 5);
        bool("Affect Boats", WindConfig.ENTITY_WIND_BOATS.get(), WindConfig.ENTITY_WIND_BOATS::set);
        slider("Boat Wind Impact", WindConfig.ENTITY_WIND_BOAT_MULTIPLIER.get(), WindConfig.ENTITY_WIND_BOAT_MULTIPLIER::set, 0, 5);
        bool("Affect Dropped Items", WindConfig.ENTITY_WIND_DROPPED_ITEMS.get(), WindConfig.ENTITY_WIND_DROPPED_ITEMS::set);
        slider("Dropped Item Wind Impact", WindConfig.ENTITY_WIND_DROPPED_ITEM_MULTIPLIER.get(), WindConfig.ENTITY_WIND_DROPPED_ITEM_MULTIPLIER::set, 0, 5);

        // These nav rows open separate list screens and pass this screen so they return here. The
        // extra true argument is what distinguishes this shelter entry from the Local Shelter
        // Overrides entry under Exposure, which passes only this screen.
        header("Filters & Shelter");
        nav("Server Shelter Overrides", () -> minecraft.gui.setScreen(new ShelterBlockOverrideScreen(this, true)));
        nav("Projectile Wind Blacklist", () -> minecraft.gui.setScreen(new ProjectileBlacklistScreen(this)));
        nav("Entity Blacklist", () -> minecraft.gui.setScreen(new EntityBlacklistScreen(this)));
        nav("Entity Multipliers", () -> minecraft.gui.setScreen(new EntityResponseMultiplierListScreen(this)));

        header("Altitude Scaling");
        bool("Altitude Scaling", WindConfig.ALTITUDE_SCALING_ENABLED.get(), WindConfig.ALTITUDE_SCALING_ENABLED::set);
        integer("Altitude Minimum Y", WindConfig.ALTITUDE_MIN_Y.get(), WindConfig.ALTITUDE_MIN_Y::set, -64, 320);
        integer("Altitude Maximum Y", WindConfig.ALTITUDE_MAX_Y.get(), WindConfig.ALTITUDE_MAX_Y::set, -64, 512);
        number("Altitude Minimum Multiplier", WindConfig.ALTITUDE_MIN_MULTIPLIER.get(), WindConfig.ALTITUDE_MIN_MULTIPLIER::set, 0, 3);
        number("Altitude Maximum Multiplier", WindConfig.ALTITUDE_MAX_MULTIPLIER.get(), WindConfig.ALTITUDE_MAX_MULTIPLIER::set, 0, 3);

        header("Networking");
        integer("Sync Interval Ticks", WindConfig.SYNC_INTERVAL_TICKS.get(), WindConfig.SYNC_INTERVAL_TICKS::set, 10, 200);

        // From here on the settings come from ClientWindConfig rather than WindConfig.
        header("Particle Wind");
        bool("Affect Existing Particles", ClientWindConfig.AFFECT_EXISTING_PARTICLES.get(), ClientWindConfig.AFFECT_EXISTING_PARTICLES::set);
        number("Particle Wind Force", ClientWindConfig.PARTICLE_WIND_FORCE.get(), ClientWindConfig.PARTICLE_WIND_FORCE::set, 0, 0.25);
        nav("Particle Blacklist", () -> minecraft.gui.setScreen(new ParticleFilterListScreen(this)));
        nav("Particle Response Multipliers", () -> minecraft.gui.setScreen(new ParticleResponseMultiplierListScreen(this)));

        header("Ambient Particles");
        nav("Ambient Pixel Block Emitters", () -> minecraft.gui.setScreen(new AmbientEmitterListScreen(this)));
        bool("Enabled", ClientWindConfig.AMBIENT_PARTICLES.get(), ClientWindConfig.AMBIENT_PARTICLES::set);
        integer("Samples Per Tick", ClientWindConfig.AMBIENT_SAMPLES_PER_TICK.get(), ClientWindConfig.AMBIENT_SAMPLES_PER_TICK::set, 0, 32);
        integer("Sample Radius", ClientWindConfig.AMBIENT_RADIUS.get(), ClientWindConfig.AMBIENT_RADIUS::set, 4, 48);
        number("Minimum Wind Strength", ClientWindConfig.AMBIENT_MIN_WIND.get(), ClientWindConfig.AMBIENT_MIN_WIND::set, 0, 1.5);
        number("Density Multiplier", ClientWindConfig.AMBIENT_DENSITY_MULTIPLIER.get(), ClientWindConfig.AMBIENT_DENSITY_MULTIPLIER::set, 0, 4);
        number("Wind Response", ClientWindConfig.AMBIENT_WIND_RESPONSE_SCALE.get(), ClientWindConfig.AMBIENT_WIND_RESPONSE_SCALE::set, 0, 4);
        number("Upward Lift", ClientWindConfig.AMBIENT_LIFT_MULTIPLIER.get(), ClientWindConfig.AMBIENT_LIFT_MULTIPLIER::set, 0, 4);
        number("Turbulence Sway", ClientWindConfig.AMBIENT_SWAY_MULTIPLIER.get(), ClientWindConfig.AMBIENT_SWAY_MULTIPLIER::set, 0, 4);
        integer("Minimum Lifetime Ticks", ClientWindConfig.AMBIENT_LIFETIME_MIN_TICKS.get(), ClientWindConfig.AMBIENT_LIFETIME_MIN_TICKS::set, 20, 600);
        integer("Maximum Lifetime Ticks", ClientWindConfig.AMBIENT_LIFETIME_MAX_TICKS.get(), ClientWindConfig.AMBIENT_LIFETIME_MAX_TICKS::set, 20, 600);

        header("Wind Streaks");
        bool("Enable Wind Streaks", ClientWindConfig.WIND_STREAKS_ENABLED.get(), ClientWindConfig.WIND_STREAKS_ENABLED::set);
        number("Streak Density", ClientWindConfig.WIND_STREAKS_DENSITY.get(), ClientWindConfig.WIND_STREAKS_DENSITY::set, 0, 4);
        number("Minimum Wind Strength", ClientWindConfig.WIND_STREAKS_MIN_STRENGTH.get(), ClientWindConfig.WIND_STREAKS_MIN_STRENGTH::set, 0, 2.5);
        integer("Maximum Active Streaks", ClientWindConfig.WIND_STREAKS_MAX_ACTIVE.get(), ClientWindConfig.WIND_STREAKS_MAX_ACTIVE::set, 0, 80);

        header("Windblown Leaves");
        bool("Enable Windblown Leaves", ClientWindConfig.LEAF_PARTICLES_ENABLED.get(), ClientWindConfig.LEAF_PARTICLES_ENABLED::set);
        bool("Texture-Derived Colors", ClientWindConfig.LEAF_TEXTURE_COLORS.get(), ClientWindConfig.LEAF_TEXTURE_COLORS::set);
        // The leaf mapping screen receives the current overrides and a callback. The callback sets
        // and saves the edited values itself, because this nav row has no commit action of its
        // own.
        nav("Leaf Particle Types (by Block)", () -> minecraft.gui.setScreen(new ForgeLeafTypeMappingScreen(
                this, ClientWindConfig.LEAF_TYPE_OVERRIDES.get(), values -> {
                    ClientWindConfig.LEAF_TYPE_OVERRIDES.set(values);
                    ClientWindConfig.LEAF_TYPE_OVERRIDES.save();
                })));
        number("Conifer Needle Density", ClientWindConfig.CONIFER_SPAWN_MULTIPLIER.get(), ClientWindConfig.CONIFER_SPAWN_MULTIPLIER::set, 0, 1);
        number("Leaf Density", ClientWindConfig.LEAF_PARTICLE_DENSITY.get(), ClientWindConfig.LEAF_PARTICLE_DENSITY::set, 0, 4);
        integer("Leaf Sampling Radius", ClientWindConfig.LEAF_PARTICLE_RADIUS.get(), ClientWindConfig.LEAF_PARTICLE_RADIUS::set, 8, 48);
        number("Leaf Wind Response", ClientWindConfig.LEAF_PARTICLE_WIND_RESPONSE.get(), ClientWindConfig.LEAF_PARTICLE_WIND_RESPONSE::set, 0, 3);

        header("Wind Sounds");
        bool("Wind Audio Enabled", ClientWindConfig.WIND_AUDIO_ENABLED.get(), ClientWindConfig.WIND_AUDIO_ENABLED::set);
        slider("Wind Audio Volume", ClientWindConfig.WIND_AUDIO_VOLUME.get(), ClientWindConfig.WIND_AUDIO_VOLUME::set, 0, 3);
        boolTooltip("Directional Wind Audio",
                ClientWindConfig.WIND_AUDIO_DIRECTIONAL_ENABLED.get(),
                ClientWindConfig.WIND_AUDIO_DIRECTIONAL_ENABLED::set,
                "Adds mono upwind sound above the main stereo wind bed. Can be isolated in Debug > Wind Audio Test Mode.");
        slider("Directional Wind Volume",
                ClientWindConfig.WIND_AUDIO_DIRECTIONAL_VOLUME.get(),
                ClientWindConfig.WIND_AUDIO_DIRECTIONAL_VOLUME::set, 0, 3);
        bool("Gust Accents", ClientWindConfig.WIND_AUDIO_GUSTS.get(), ClientWindConfig.WIND_AUDIO_GUSTS::set);
        bool("Environmental Accents", ClientWindConfig.WIND_AUDIO_ENVIRONMENTAL.get(), ClientWindConfig.WIND_AUDIO_ENVIRONMENTAL::set);
        enumAudioMode();
        enumDynamicSurroundingsAudioMode();
        enumAmbiWindMode();
        header("Seasonal Compatibility (Particles)");
        bool("Seasonal Particles", ClientWindConfig.SEASONAL_PARTICLES_ENABLED.get(), ClientWindConfig.SEASONAL_PARTICLES_ENABLED::set);
        number("Seasonal Particle Intensity", ClientWindConfig.SEASONAL_PARTICLES_INTENSITY.get(), ClientWindConfig.SEASONAL_PARTICLES_INTENSITY::set, 0, 2);
        bool("Winter Snow Effects", ClientWindConfig.SEASONAL_SNOW_ENABLED.get(), ClientWindConfig.SEASONAL_SNOW_ENABLED::set);
        enumEclipticLeavesSource();

        header("Pretty Rain");
        bool("Pretty Rain Wind", ClientWindConfig.PRETTY_RAIN_COMPAT.get(), ClientWindConfig.PRETTY_RAIN_COMPAT::set);
        number("Pretty Rain Wind Strength", ClientWindConfig.PRETTY_RAIN_WIND_MULTIPLIER.get(), ClientWindConfig.PRETTY_RAIN_WIND_MULTIPLIER::set, 0, 2);

        header("Particle Rain");
        bool("Particle Rain v4 Wind", ClientWindConfig.PARTICLE_RAIN_COMPAT.get(), ClientWindConfig.PARTICLE_RAIN_COMPAT::set);
        number("Particle Rain v4 Strength", ClientWindConfig.PARTICLE_RAIN_WIND_MULTIPLIER.get(), ClientWindConfig.PARTICLE_RAIN_WIND_MULTIPLIER::set, 0, 2);

        header("Biome Particle Weather");
        bool("Biome Particle Weather Wind", ClientWindConfig.BIOME_PARTICLE_WEATHER_COMPAT.get(),
                ClientWindConfig.BIOME_PARTICLE_WEATHER_COMPAT::set);
        number("Biome Particle Weather Wind Strength", ClientWindConfig.BIOME_PARTICLE_WEATHER_MULTIPLIER.get(),
                ClientWindConfig.BIOME_PARTICLE_WEATHER_MULTIPLIER::set, 0, 3);

        header("Particular");
        enumFallingLeavesSource();
        bool("Particular Leaf Density Follows Wind", ClientWindConfig.PARTICULAR_FALLING_LEAVES_COMPAT.get(),
                ClientWindConfig.PARTICULAR_FALLING_LEAVES_COMPAT::set);
        number("Particular Min Leaf Density", ClientWindConfig.PARTICULAR_LEAF_MIN_DENSITY.get(),
                ClientWindConfig.PARTICULAR_LEAF_MIN_DENSITY::set, 0, 4);
        number("Particular Max Leaf Density", ClientWindConfig.PARTICULAR_LEAF_MAX_DENSITY.get(),
                ClientWindConfig.PARTICULAR_LEAF_MAX_DENSITY::set, 0, 8);
        number("Particular Full-Wind Strength", ClientWindConfig.PARTICULAR_LEAF_FULL_WIND_STRENGTH.get(),
                ClientWindConfig.PARTICULAR_LEAF_FULL_WIND_STRENGTH::set, 0.1, 3);

        header("Advanced Chimneys");
        bool("Outdoor Smoke Wind", ClientWindConfig.ADVANCED_CHIMNEYS_WIND_COMPAT.get(),
                ClientWindConfig.ADVANCED_CHIMNEYS_WIND_COMPAT::set);
        header("Supplementaries");
        bool("Supplementaries Wind Vane", ClientWindConfig.SUPPLEMENTARIES_WIND_VANE_COMPAT.get(),
                ClientWindConfig.SUPPLEMENTARIES_WIND_VANE_COMPAT::set);
        header("Swinging Hanging Signs");
        bool("Wind-Driven Hanging Signs", ClientWindConfig.SWINGING_SIGNS_COMPAT.get(),
                ClientWindConfig.SWINGING_SIGNS_COMPAT::set);
        number("Hanging Signs Wind Strength", ClientWindConfig.SWINGING_SIGNS_WIND_MULTIPLIER.get(),
                ClientWindConfig.SWINGING_SIGNS_WIND_MULTIPLIER::set, 0, 3);
        header("Swinging Lanterns");
        bool("Swinging Lanterns Wind", ClientWindConfig.SWINGING_LANTERNS_COMPAT.get(),
                ClientWindConfig.SWINGING_LANTERNS_COMPAT::set);
        number("Swinging Lanterns Wind Strength", ClientWindConfig.SWINGING_LANTERNS_WIND_MULTIPLIER.get(),
                ClientWindConfig.SWINGING_LANTERNS_WIND_MULTIPLIER::set, 0, 3);
        header("Chimes");
        bool("Wind-Driven Chimes", ClientWindConfig.CHIMES_WIND_COMPAT.get(),
                ClientWindConfig.CHIMES_WIND_COMPAT::set);
        number("Chimes Animation Wind", ClientWindConfig.CHIMES_ANIMATION_WIND_MULTIPLIER.get(),
                ClientWindConfig.CHIMES_ANIMATION_WIND_MULTIPLIER::set, 0, 5);
        number("Chimes Sound Wind", ClientWindConfig.CHIMES_SOUND_WIND_MULTIPLIER.get(),
                ClientWindConfig.CHIMES_SOUND_WIND_MULTIPLIER::set, 0, 3);

        header("Fancy World Animations");
        bool("FWA Wind-Driven Swings", ClientWindConfig.FWA_WIND_COMPAT.get(),
                ClientWindConfig.FWA_WIND_COMPAT::set);
        slider("FWA Wind Impact", ClientWindConfig.FWA_WIND_IMPACT.get(),
                ClientWindConfig.FWA_WIND_IMPACT::set, 0, 12);
        number("FWA Chain Wind", ClientWindConfig.FWA_CHAIN_INTENSITY.get(),
                ClientWindConfig.FWA_CHAIN_INTENSITY::set, 0, 3);
        number("FWA Lantern Wind", ClientWindConfig.FWA_LANTERN_INTENSITY.get(),
                ClientWindConfig.FWA_LANTERN_INTENSITY::set, 0, 3);

        header("Windblown");
        bool("Windblown Wind Integration", ClientWindConfig.WINDBLOWN_WIND_COMPAT.get(),
                ClientWindConfig.WINDBLOWN_WIND_COMPAT::set);
        number("Windblown Wind Multiplier", ClientWindConfig.WINDBLOWN_WIND_MULTIPLIER.get(),
                ClientWindConfig.WINDBLOWN_WIND_MULTIPLIER::set, 0, 5);

        header("Interactive Foliage");
        bool("Interactive Foliage Wind", ClientWindConfig.INTERACTIVE_FOLIAGE_WIND_COMPAT.get(),
                ClientWindConfig.INTERACTIVE_FOLIAGE_WIND_COMPAT::set);

        header("Grassier Grass");
        boolTooltip("Use Living Wind for Grassier Grass", ClientWindConfig.GRASSIER_GRASS_WIND_COMPAT.get(),
                ClientWindConfig.GRASSIER_GRASS_WIND_COMPAT::set,
                "Synchronize 3D grass and plant sway, rolling wind waves and detached blades with Living Wind. OFF restores native Grassier Grass wind.");
        number("Grass Wind Strength Multiplier", ClientWindConfig.GRASSIER_GRASS_WIND_MULTIPLIER.get(),
                ClientWindConfig.GRASSIER_GRASS_WIND_MULTIPLIER::set, 0, 5);
        number("Grass Wave Speed Multiplier", ClientWindConfig.GRASSIER_GRASS_WAVE_SPEED_MULTIPLIER.get(),
                ClientWindConfig.GRASSIER_GRASS_WAVE_SPEED_MULTIPLIER::set, 0, 5);

        header("Complementary Shaders");
        bool("Shader Wind Bridge", ClientWindConfig.SHADER_BRIDGE_ENABLED.get(), ClientWindConfig.SHADER_BRIDGE_ENABLED::set);
        bool("Complementary Cloud Wind", ClientWindConfig.SHADER_CLOUD_WIND_ENABLED.get(), ClientWindConfig.SHADER_CLOUD_WIND_ENABLED::set);
        slider("Cloud Wind Speed Multiplier", ClientWindConfig.SHADER_CLOUD_WIND_MULTIPLIER.get(), ClientWindConfig.SHADER_CLOUD_WIND_MULTIPLIER::set, 0, 3);

        header("Weather-Related Blocks");
        facingMode("Bird Vane Direction", ClientWindConfig.WIND_VANE_POINTS_DOWNWIND.get(),
                ClientWindConfig.WIND_VANE_POINTS_DOWNWIND::set);
        facingMode("Windmill Direction", ClientWindConfig.WINDMILL_POINTS_DOWNWIND.get(),
                ClientWindConfig.WINDMILL_POINTS_DOWNWIND::set);

        header("Exposure");
        nav("Local Shelter Overrides", () -> minecraft.gui.setScreen(new ShelterBlockOverrideScreen(this)));
        bool("Reduce Wind Indoors", ClientWindConfig.REDUCE_WIND_INDOORS.get(), ClientWindConfig.REDUCE_WIND_INDOORS::set);
        number("Shelter Effectiveness", ClientWindConfig.SHELTER_EFFECTIVENESS.get(), ClientWindConfig.SHELTER_EFFECTIVENESS::set, 0, 1);
        number("Indoor Sound Attenuation", ClientWindConfig.INDOOR_AUDIO_ATTENUATION.get(), ClientWindConfig.INDOOR_AUDIO_ATTENUATION::set, 0, 1);
        bool("Low-Cost Shelter Checks", ClientWindConfig.SHELTER_LOW_COST.get(), ClientWindConfig.SHELTER_LOW_COST::set);

        header("Debug");
        enumDebugHudMode();
        enumWindAudioDebugMode();

        // Section names offered on the client compatibility index page. They must match the header
        // text exactly, because openPage passes them as the page key that the filter compares
        // against.
        List<String> clientIntegrations = List.of("Seasonal Compatibility (Particles)",
                "Pretty Rain", "Particle Rain", "Biome Particle Weather", "Particular", "Advanced Chimneys", "Supplementaries",
                "Swinging Hanging Signs", "Swinging Lanterns", "Chimes", "Fancy World Animations", "Windblown", "Interactive Foliage",
                "Grassier Grass", "Complementary Shaders");
        // Keep only the rows that belong to the section named by this page
        String section = "";
        // Hidden rows are collected first and removed afterwards, since removing from rows while
        // iterating over it with a for-each loop would throw ConcurrentModificationException.
        List<Row> hidden = new ArrayList<>();
        // Walks the rows in order while tracking the most recent section header. A header row
        // updates section before the comparison, so the header stays visible on its own page.
        for (Row row : rows) {
            // Subheader rows are flagged as headers too, but they do not start a new section, so
            // rows under a subheader stay with the enclosing section.
            if (row.header && !row.subheader) section = row.label.getString();
            // Index keys such as "main" match no header, so every section row is hidden there and
            // only the nav rows added below remain. For page "Players", the rows from the Players
            // header up to the Mobs header survive.
            boolean show = page.equals(section);
            if (!show) hidden.add(row);
        }
        for (Row row : hidden) {
            rows.remove(row);
            // The widget was already registered with addRenderableWidget, so it must be removed
            // here as well. Otherwise it would still draw and take input at its build-time bounds
            // even though no row lays it out.
            if (row.widget != null) removeWidget(row.widget);
        }

        // Nav rows are added after the filter, so no section owns them and they appear on exactly
        // the index page that creates them.
        if ("main".equals(page)) {
            nav("Common Options", () -> openPage("common"));
            nav("Client Options", () -> openPage("client"));
        } else if ("common".equals(page)) {
            // Each array entry becomes a nav row whose page key is the entry itself. An enhanced
            // for loop variable is effectively final, so each lambda captures its own category.
            for (String category : new String[]{"Wind Simulation", "Weather", "Wind Events", "Altitude Scaling"})
                nav(category, () -> openPage(category));
            // Dimension settings open in their own screen rather than as a filtered section page.
            nav("Dimension Settings",
                    () -> minecraft.gui.setScreen(new DimensionSettingsScreen(this)));
            nav("Entity Wind", () -> openPage("Entity Wind"));
            nav("Networking", () -> openPage("Networking"));
            // Compatibility pages use keys that match no header, so they show only the integration
            // nav rows added below.
            nav("Compatibility", () -> openPage("commonCompatibility"));
        } else if ("client".equals(page)) {
            for (String category : new String[]{"Particle Wind", "Ambient Particles", "Wind Streaks", "Windblown Leaves",
                    "Wind Sounds", "Exposure", "Weather-Related Blocks", "Debug"})
                nav(category, () -> openPage(category));
            nav("Compatibility", () -> openPage("clientCompatibility"));
        } else if ("commonCompatibility".equals(page)) {
            // These strings are page keys and must equal the header text above character for
            // character, including "&" and the apostrophe. Otherwise the opened page would hold no
            // rows at all.
            for (String integration : new String[]{"Seasonal Compatibility (Wind)", "Create Windmills",
                    "Valkyrien Skies 2 / Eureka / Clockwork", "Gliders & Paragliders",
                    "Immersive Aircraft", "Mekanism Generators", "Immersive Engineering",
                    "Valkyrien Sails", "Small Ships 2.0", "Aleki's Nifty Ships",
                    "Treasure Balloons", "Tumbleweed", "Delight o' Flight", "Superb Warfare"}) {
                nav(integration, () -> openPage(integration));
            }
        } else if ("clientCompatibility".equals(page)) {
            for (String integration : clientIntegrations) nav(integration, () -> openPage(integration));
        }

        // Content height follows the surviving row count. Scroll is clamped because a shorter page
        // or a taller window can lower maxScroll below the kept value. Example: 9 rows give 234 px
        // of content, and a 300 px window leaves a 232 px band, so maxScroll is 2.
        contentHeight = rows.size() * ROW_H; scroll = clamp(scroll);
        // The Done button sits 28 px above the bottom edge, inside the BOTTOM margin. It is not in
        // rows, so scrolling never moves it.
        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> saveAndClose())
                .bounds(width / 2 - 75, height - 28, 150, 20).build());
        // Places each row widget for the current scroll and hides those outside the band. Without
        // this call every widget would stay at its build-time bounds.
        updatePositions();
    }

    /**
     * Header rows carry only a styled label. They have no widget and nothing to commit.
     */
    private void header(String s) { rows.add(Row.header(Component.literal(s).copy().withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD))); }
    /**
     * Makes a header-flagged row that the page filter does not treat as the start of a section.
     */
    private void subheader(String s) { rows.add(Row.subheader(Component.literal(s).copy().withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD))); }

    /**
     * A toggle without extra help text, so its tooltip is just the label.
     */
    private void bool(String label, boolean initial, Consumer<Boolean> setter) {
        boolTooltip(label, initial, setter, null);
    }

    /**
     * Toggle buttons write through the setter on every click, so they need no commit action and
     * pass null to the row.
     */
    private void boolTooltip(String label, boolean initial, Consumer<Boolean> setter, String help) {
        // A one-element array lets the click lambda flip the value it captured. The button tracks
        // its own copy rather than rereading the config.
        boolean[] value = {initial};
        Button.Builder builder = Button.builder(onOff(value[0]), button -> {
            value[0] = !value[0]; setter.accept(value[0]); button.setMessage(onOff(value[0]));
        }).bounds(0, 0, 180, 20);
        // The tooltip repeats the label, with the help on a second line when given, which keeps
        // the full name readable when the drawn label is wrapped or cut.
        builder.tooltip(Tooltip.create(Component.literal(help == null ? label : label + "\n" + help)));
        Button b = builder.build();
        // Registering the widget always goes together with adding its row, because updatePositions
        // only positions widgets that belong to a row.
        rows.add(Row.value(Component.literal(label), b, null)); addRenderableWidget(b);
    }

    /**
     * The typed text is only stored when the page commits, on Done, on navigation, or on the
     * onClose path. Partial entries such as "-" or "." fail to parse, the exception is swallowed,
     * and the old value stays.
     */
    private void number(String label, double initial, Consumer<Double> setter, double min, double max) {
        // Text boxes start 180 px wide, but updatePositions resets their position and width from
        // the window size.
        EditBox box = new EditBox(font, 0, 0, 180, 20, Component.literal(label));
        box.setValue(Double.toString(initial));
        // The filter runs on each edit and refuses text that cannot grow into a decimal, so
        // letters or a second decimal point never enter the box.
        box.setFilter(LivingWindConfigScreen::partialDecimal);
        // The commit lambda reads the box when the page commits, not when the row is built, so it
        // stores whatever text is present at that moment.
        rows.add(Row.value(Component.literal(label), box, () -> {
            // The parsed value is clamped into [min, max] before it is stored. With a range of 0
            // to 1.5, typing "3" stores 1.5 and "-2" stores 0. Empty text throws and is ignored,
            // the same as a partial entry.
            try { setter.accept(Math.max(min, Math.min(max, Double.parseDouble(box.getValue())))); } catch (Exception ignored) {}
        })); addRenderableWidget(box);
    }

    /**
     * Follows the same deferred-commit pattern as the decimal field, but for whole numbers.
     */
    private void integer(String label, int initial, Consumer<Integer> setter, int min, int max) {
        EditBox box = new EditBox(font, 0, 0, 180, 20, Component.literal(label));
        box.setValue(Integer.toString(initial));
        // Allows only an optional minus sign followed by digits. Empty text and a lone "-" are let
        // through as text still being typed.
        box.setFilter(v -> v.isEmpty() || v.equals("-") || v.matches("-?\\d+"));
        rows.add(Row.value(Component.literal(label), box, () -> {
            // Integer.parseInt throws for text beyond the int range, such as "99999999999", and
            // that exception is swallowed too, so the old value stays. A parsed value is clamped,
            // so "5000" in a 20 to 200 field stores 200.
            try { setter.accept(Math.max(min, Math.min(max, Integer.parseInt(box.getValue())))); } catch (Exception ignored) {}
        })); addRenderableWidget(box);
    }

    /**
     * Sliders store through their setter as they move, so the row has no commit action.
     */
    private void slider(String label, double initial, Consumer<Double> setter, double min, double max) {
        // Maps the stored value onto the slider's 0 to 1 knob position. When max is not above min
        // the result is 0 instead of a division by zero. Example: 2.5 in a 0 to 5 range gives 0.5,
        // while a stored 7 is pinned to 1.
        double normalized = max <= min ? 0 : Math.max(0, Math.min(1, (initial - min) / (max - min)));
        // The caption starts from the stored value itself, even when that value lies outside the
        // range and the knob is pinned to an end.
        AbstractSliderButton slider = new ConfigSlider(initial, normalized, setter, min, max);
        rows.add(Row.value(Component.literal(label), slider, null));
        addRenderableWidget(slider);
    }

    /**
     * Identical to slider except for the fixed entity-weather tooltip, which all three weather
     * impact rows share.
     */
    private void sliderTooltip(String label, double initial, Consumer<Double> setter, double min, double max) {
        double normalized = max <= min ? 0 : Math.max(0, Math.min(1, (initial - min) / (max - min)));
        AbstractSliderButton slider = new ConfigSlider(initial, normalized, setter, min, max);
        slider.setTooltip(Tooltip.create(Component.literal(
                "Scales all enabled entity wind effects only (players, mobs, projectiles, boats and items). 0 = no push in this weather, 1.0 = unchanged, higher = stronger. Blends smoothly between weather states. Does not change particles or the shared Wind API.")));
        rows.add(Row.value(Component.literal(label), slider, null));
        addRenderableWidget(slider);
    }

    /**
     * Uses a fixed 0 to 1 range shown as a percentage. Because the range is 0 to 1, the clamped
     * stored value is itself the knob position.
     */
    private void percentageSlider(String label, double initial, Consumer<Double> setter) {
        // The true flag selects percent formatting, so a stored 0.35 is shown as "35%".
        AbstractSliderButton slider = new ConfigSlider(initial, Math.max(0, Math.min(1, initial)), setter, 0, 1, true);
        slider.setTooltip(Tooltip.create(Component.literal("0% = steady ordinary wind, 100% = full natural variation. With custom weather ranges enabled, this controls variation inside each range. Gusts, pre-storm buildup and wind direction remain independent.")));
        rows.add(Row.value(Component.literal(label), slider, null));
        addRenderableWidget(slider);
    }

    /**
     * A two-state button whose caption comes from EntityWindPresentation.directionLabel for the
     * current boolean. Like the other toggles, it writes on each click.
     */
    private void facingMode(String label, boolean initial, Consumer<Boolean> setter) {
        boolean[] value = {initial};
        Button button = Button.builder(Component.literal(
                        EntityWindPresentation.directionLabel(initial)), b -> {
                    value[0] = !value[0];
                    setter.accept(value[0]);
                    b.setMessage(Component.literal(EntityWindPresentation.directionLabel(value[0])));
                }).bounds(0, 0, 180, 20)
                .tooltip(Tooltip.create(Component.literal(
                        "Choose the visual heading for both normal and redstone variants. Redstone signals are unchanged.")))
                .build();
        rows.add(Row.value(Component.literal(label), button, null));
        addRenderableWidget(button);
    }

    /**
     * A cycling button for a GroundedWindMode setting. The getter is a Supplier, so each click
     * reads the mode currently stored rather than one captured when the row was built.
     */
    private void groundedMode(String label, Supplier<GroundedWindMode> getter, Consumer<GroundedWindMode> setter) {
        // Only labels containing "Player" read PLAYER_DIRECTIONAL_WIND, and every other caller
        // gets false. The flag is read once per rebuild and captured by the click lambda.
        boolean oldDirectional = label.contains("Player")
                ? WindConfig.PLAYER_DIRECTIONAL_WIND.get()
                : false;
        Button button = Button.builder(Component.literal(getter.get().visible(oldDirectional).name()), b -> {
            // Each click asks the stored mode for nextVisible with the captured flag, stores the
            // result and shows its name. The caption therefore always names what was just stored.
            GroundedWindMode next = getter.get().nextVisible(oldDirectional);
            setter.accept(next);
            b.setMessage(Component.literal(next.name()));
        }).bounds(0, 0, 180, 20)
                .tooltip(Tooltip.create(Component.literal(
                        "PUSH: wind physically moves entities even when stationary, including sideways. DIRECTIONAL: moving with wind speeds them up; moving against it slows them down, with no passive drift. BOTH: combines these effects. OFF: no grounded wind. Airborne wind is independent.")))
                .build();
        rows.add(Row.value(Component.literal(label), button, null));
        addRenderableWidget(button);
    }

    /**
     * Cycles the audio test mode one step per click, writes it immediately and shows its text
     * through audioTestLabel.
     */
    private void enumWindAudioDebugMode() {
        Button button = Button.builder(Component.literal(
                        audioTestLabel(ClientWindConfig.WIND_AUDIO_DEBUG_MODE.get())), b -> {
                    var modes = ClientWindConfig.WindAudioDebugMode.values();
                    var current = ClientWindConfig.WIND_AUDIO_DEBUG_MODE.get();
                    // Adding one to the ordinal and taking the remainder wraps past the last
                    // constant. With three modes, ordinal 2 becomes (2 + 1) % 3 = 0, back to the
                    // first.
                    var next = modes[(current.ordinal() + 1) % modes.length];
                    ClientWindConfig.WIND_AUDIO_DEBUG_MODE.set(next);
                    b.setMessage(Component.literal(audioTestLabel(next)));
                }).bounds(0, 0, 180, 20)
                .tooltip(Tooltip.create(Component.literal(
                        "NORMAL: regular soundscape. STEREO ONLY: wind beds without positional audio or accents. DIRECTIONAL ONLY: just upwind mono wind and spatial gusts, even if the directional toggle is off. Use headphones; reset to NORMAL after testing.")))
                .build();
        rows.add(Row.value(Component.literal("Wind Audio Test Mode"), button, null));
        addRenderableWidget(button);
    }

    /**
     * A switch expression over an enum with no default must cover every constant. Adding a
     * WindAudioDebugMode constant therefore breaks compilation until it gets a label here.
     */
    private static String audioTestLabel(ClientWindConfig.WindAudioDebugMode mode) {
        return switch (mode) {
            case NORMAL -> "Normal";
            case STEREO_ONLY -> "Stereo Only";
            case DIRECTIONAL_ONLY -> "Directional Only";
        };
    }

    /**
     * Reads and writes through the debugHudMode accessor and setter rather than a config value
     * object. It cycles in declaration order and shows the constant's name.
     */
    private void enumDebugHudMode() {
        Button button = Button.builder(Component.literal(ClientWindConfig.debugHudMode().name()), b -> {
                    ClientWindConfig.DebugHudMode[] modes =
                            ClientWindConfig.DebugHudMode.values();
                    ClientWindConfig.DebugHudMode current =
                            ClientWindConfig.debugHudMode();
                    ClientWindConfig.DebugHudMode next = modes[(current.ordinal() + 1) % modes.length];
                    ClientWindConfig.setDebugHudMode(next);
                    b.setMessage(Component.literal(next.name()));
                }).bounds(0, 0, 180, 20)
                .tooltip(Tooltip.create(Component.literal(
                        "OFF: hidden. SIMPLE: wind strength, direction and gusts. ALL: full diagnostic overlay.")))
                .build();
        rows.add(Row.value(Component.literal("Debug HUD"), button, null));
        addRenderableWidget(button);
    }

    /**
     * Cycles the Ecliptic leaf source in declaration order, writing on each click and showing the
     * text from eclipticLeavesLabel.
     */
    private void enumEclipticLeavesSource() {
        Button button = Button.builder(Component.literal(
                eclipticLeavesLabel(ClientWindConfig.ECLIPTIC_LEAVES_SOURCE.get())), b -> {
            var values = ClientWindConfig.EclipticLeavesSource.values();
            var next = values[(ClientWindConfig.ECLIPTIC_LEAVES_SOURCE.get().ordinal() + 1)
                    % values.length];
            ClientWindConfig.ECLIPTIC_LEAVES_SOURCE.set(next);
            b.setMessage(Component.literal(eclipticLeavesLabel(next)));
        }).bounds(0, 0, 180, 20)
                .tooltip(Tooltip.create(Component.literal("Living Wind Only (default): disables "
                        + "Ecliptic falling leaves. Ecliptic Seasons Only: disables Living Wind tree "
                        + "leaves. Both: both. Other seasonal particles stay enabled. If Ecliptic is "
                        + "absent, Living Wind leaves remain.")))
                .build();
        rows.add(Row.value(Component.literal("Ecliptic Falling Leaves"), button, null));
        addRenderableWidget(button);
    }

    /**
     * This enum switch is exhaustive, so any new EclipticLeavesSource constant needs a case here
     * before the code compiles.
     */
    private static String eclipticLeavesLabel(
            ClientWindConfig.EclipticLeavesSource source) {
        return switch (source) {
            case LIVING_WIND -> "Living Wind Only";
            case ECLIPTIC_SEASONS -> "Ecliptic Seasons Only";
            case BOTH -> "Both";
        };
    }

    /**
     * Uses the same cycling pattern for the Particular leaf source, with captions from
     * fallingLeavesLabel.
     */
    private void enumFallingLeavesSource() {
        Button b = Button.builder(Component.literal(fallingLeavesLabel(
                ClientWindConfig.FALLING_LEAVES_SOURCE.get())), button -> {
                    var values = ClientWindConfig.FallingLeavesSource.values();
                    int next = (ClientWindConfig.FALLING_LEAVES_SOURCE.get().ordinal() + 1)
                            % values.length;
                    ClientWindConfig.FALLING_LEAVES_SOURCE.set(values[next]);
                    button.setMessage(Component.literal(fallingLeavesLabel(values[next])));
                }).bounds(0, 0, 180, 20)
                .tooltip(Tooltip.create(Component.literal("Living Wind Only (default): disables "
                        + "Particular leaves. Particular Only: disables Living Wind tree leaves. Both: "
                        + "both emit leaves. Flowers and grass stay enabled. If Particular is missing, "
                        + "Living Wind leaves remain active.")))
                .build();
        rows.add(Row.value(Component.literal("Falling Leaves Source"), b, null));
        addRenderableWidget(b);
    }

    /**
     * Exhaustive over FallingLeavesSource, so every constant needs a case.
     */
    private static String fallingLeavesLabel(ClientWindConfig.FallingLeavesSource source) {
        return switch (source) {
            case LIVING_WIND -> "Living Wind Only";
            case PARTICULAR -> "Particular Only";
            case BOTH -> "Both";
        };
    }

    /**
     * Shows the raw constant name, matching the names spelled out in its tooltip, and stores each
     * step as soon as it is clicked.
     */
    private void enumAudioMode() {
        Button b = Button.builder(Component.literal(
                        ClientWindConfig.WIND_AUDIO_MODE.get().name()), button -> {
                    var values = ClientWindConfig.WindAudioMode.values();
                    int next = (ClientWindConfig.WIND_AUDIO_MODE.get().ordinal() + 1)
                            % values.length;
                    ClientWindConfig.WIND_AUDIO_MODE.set(values[next]);
                    button.setMessage(Component.literal(values[next].name()));
                }).bounds(0, 0, 180, 20)
                .tooltip(Tooltip.create(Component.literal(
                        "Choose which mod supplies wind audio when Ambient Sounds is installed. "
                                + "LIVING_WIND - Plays only Living Wind's wind sounds. "
                                + "AMBIENT_SOUNDS - Plays only Ambient Sounds's wind sounds. "
                                + "BOTH - Plays both wind sound systems.")))
                .build();
        rows.add(Row.value(Component.literal("Ambient Sounds Wind"), b, null));
        addRenderableWidget(b);
    }

    /**
     * Cycles the Dynamic Surroundings wind mode and builds both the initial and the updated
     * caption through dynamicSurroundingsAudioLabel.
     */
    private void enumDynamicSurroundingsAudioMode() {
        Button button = Button.builder(Component.literal(
                        dynamicSurroundingsAudioLabel(
                                ClientWindConfig.DYNAMIC_SURROUNDINGS_WIND_MODE.get())), widget -> {
                    var modes = ClientWindConfig.DynamicSurroundingsWindMode.values();
                    int next = (ClientWindConfig.DYNAMIC_SURROUNDINGS_WIND_MODE.get().ordinal() + 1)
                            % modes.length;
                    ClientWindConfig.DYNAMIC_SURROUNDINGS_WIND_MODE.set(modes[next]);
                    widget.setMessage(Component.literal(
                            dynamicSurroundingsAudioLabel(modes[next])));
                }).bounds(0, 0, 180, 20)
                .tooltip(Tooltip.create(Component.literal(
                        "Choose Living Wind only (default), Dynamic Surroundings only, or both wind "
                                + "soundtracks. Other Dynamic Surroundings audio remains unchanged. "
                                + "Ambient Sounds is configured separately.")))
                .build();
        rows.add(Row.value(Component.literal("Dynamic Surroundings Wind"), button, null));
        addRenderableWidget(button);
    }

    /**
     * Returns the constant name unchanged.
     */
    private static String dynamicSurroundingsAudioLabel(
            ClientWindConfig.DynamicSurroundingsWindMode mode) {
        return mode.name();
    }

    /**
     * Uses the same cycling pattern for the Ambi wind mode, with captions from ambiWindAudioLabel.
     */
    private void enumAmbiWindMode() {
        Button button = Button.builder(Component.literal(
                        ambiWindAudioLabel(ClientWindConfig.AMBI_WIND_MODE.get())), widget -> {
                    var modes = ClientWindConfig.AmbiWindMode.values();
                    int next = (ClientWindConfig.AMBI_WIND_MODE.get().ordinal() + 1) % modes.length;
                    ClientWindConfig.AMBI_WIND_MODE.set(modes[next]);
                    widget.setMessage(Component.literal(ambiWindAudioLabel(modes[next])));
                }).bounds(0, 0, 180, 20)
                .tooltip(Tooltip.create(Component.literal(
                        "Choose Living Wind only (default), Ambi only, or both wind soundtracks. "
                                + "Other Ambi ambience remains unchanged. Ambient Sounds and Dynamic "
                                + "Surroundings are configured separately.")))
                .build();
        rows.add(Row.value(Component.literal("Ambi Wind"), button, null));
        addRenderableWidget(button);
    }

    /**
     * Returns the constant name unchanged.
     */
    private static String ambiWindAudioLabel(ClientWindConfig.AmbiWindMode mode) {
        return mode.name();
    }

    /**
     * Cycles the common Nether wind mode, writing on each click, and shows no tooltip.
     */
    private void enumNetherWindMode() {
        Button b = Button.builder(Component.literal(WindConfig.NETHER_WIND_MODE.get().name()), button -> {
            var values = WindConfig.NetherWindMode.values();
            int next = (WindConfig.NETHER_WIND_MODE.get().ordinal() + 1) % values.length;
            WindConfig.NETHER_WIND_MODE.set(values[next]);
            button.setMessage(Component.literal(values[next].name()));
        }).bounds(0, 0, 180, 20).build();
        rows.add(Row.value(Component.literal("Nether Wind Mode"), b, null)); addRenderableWidget(b);
    }

    /**
     * Uses the same pattern for the End wind mode, writing on each click without a tooltip.
     */
    private void enumEndWindMode() {
        Button b = Button.builder(Component.literal(WindConfig.END_WIND_MODE.get().name()), button -> {
            var values = WindConfig.EndWindMode.values();
            int next = (WindConfig.END_WIND_MODE.get().ordinal() + 1) % values.length;
            WindConfig.END_WIND_MODE.set(values[next]);
            button.setMessage(Component.literal(values[next].name()));
        }).bounds(0, 0, 180, 20).build();
        rows.add(Row.value(Component.literal("End Wind Mode"), b, null)); addRenderableWidget(b);
    }

    /**
     * Every nav row is a "Configure" button. The label column names the destination, and the
     * tooltip repeats that name.
     */
    private void nav(String label, Runnable action) {
        // The commit must come first, because the action replaces this screen, and values typed
        // here would otherwise be lost.
        Button b = Button.builder(Component.literal("Configure"), button -> { commitAndSave(); action.run(); })
                .bounds(0, 0, 180, 20).tooltip(Tooltip.create(Component.literal(label)))
                .build();
        rows.add(Row.value(Component.literal(label), b, null)); addRenderableWidget(b);
    }

    /**
     * The new page gets this screen as its parent, so its Done returns here. When this screen is
     * shown again its init runs and rebuilds the rows from the values just stored.
     */
    private void openPage(String key) { commitAndSave(); minecraft.gui.setScreen(new LivingWindConfigScreen(this, key)); }
    /**
     * Shared by Done, close, nav and openPage, so every way out stores pending text first.
     */
    private void commitAndSave() {
        // Only rows that survived the page filter run their commit, so a page commits just its own
        // text boxes. Rows with a null commit already wrote their value when it changed.
        for (Row r : rows) if (r.commit != null) r.commit.run();
        // ParticleWindFilter.refresh() is called after the commit loop, so it runs once the typed
        // values are stored.
        ParticleWindFilter.refresh();
        ClientWindConfig.WIND_AUDIO_VOLUME.save();
        WindConfig.NETHER_WIND_MODE.save();
    }
    /**
     * Done and the onClose path share the same commit-then-return order, so typed values are kept
     * whichever way the user leaves.
     */
    private void saveAndClose() { commitAndSave(); minecraft.gui.setScreen(parent); }
    /**
     * Escape and other close requests follow the same commit-then-return path as Done.
     */
    @Override public void onClose() { commitAndSave(); minecraft.gui.setScreen(parent); }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double delta) {
        // Scroll events are taken only when the cursor is inside the list band and the content
        // overflows. Otherwise they pass to Screen for its default handling.
        if (my >= TOP && my < height - BOTTOM && maxScroll() > 0) {
            // One wheel notch moves one row: delta 1 scrolls up 26 px and delta -1 scrolls down 26
            // px, within the clamp. Positions are redone at once so the widgets follow the new
            // offset.
            scroll = clamp(scroll - delta * ROW_H);
            updatePositions();
            return true;
        }
        return super.mouseScrolled(mx, my, dx, delta);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
        // Draws the background first, then the row labels, and then the widgets through super, so
        // controls sit on top.
        extractBackground(g);
        int labelX = labelLeft;
        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i); int y = rowY(i);
            // Skips rows lying wholly outside the band. A label whose row is only partly inside is
            // still drawn, although updatePositions hides that row's widget.
            if (y + ROW_H <= TOP || y >= height - BOTTOM) continue;
            // Header text is centered at the middle of the screen in yellow, 8 px below the row
            // top.
            if (row.header) g.centeredText(font, row.label, width / 2, y + 8, 0xFFFF55);
            else {
                String label = row.label.getString();
                // Label space runs from the label column to 7 px before the control column and is
                // never less than 10 px.
                int available = Math.max(10, controlX() - labelX - 7);
                // Labels that fit are drawn on one line at y + 8. Longer ones use two lines, at y
                // + 3 and y + 13.
                if (font.width(label) <= available) {
                    g.text(font, label, labelX, y + 8, 0xFFFFFF, false);
                } else {
                    // Wrap long labels onto a second line at the last space that fits
                    String first = font.plainSubstrByWidth(label, available);
                    // If the cut text has a space after its first character, the first line breaks
                    // at the last such space so no word is split. With no such space, the cut
                    // stays mid-word.
                    int space = first.lastIndexOf(' ');
                    if (space > 0) first = first.substring(0, space);
                    g.text(font, first, labelX, y + 3, 0xFFFFFF, false);
                    // The second line takes the rest of the label after the first line, trimmed of
                    // the leading space, and is cut again to the same width, so text beyond two
                    // lines is dropped.
                    String second = label.substring(first.length()).trim();
                    g.text(font, font.plainSubstrByWidth(second, available), labelX, y + 13, 0xFFFFFF, false);
                }
            }
        }
        // super draws the widgets registered with addRenderableWidget, and the title and scrollbar
        // are then drawn over everything else.
        super.extractRenderState(g, mx, my, pt);
        // The title is drawn at a fixed 14 px from the top, inside the TOP margin.
        g.centeredText(font, title, width / 2, 14, 0xFFFFFF);
        drawBar(g);
    }

    /**
     * Controls start just right of the screen center, and labels fill the space between labelLeft
     * and this x.
     */
    private int controlX() {
        return width / 2 + 4;
    }

    /**
     * Control width is half the screen minus 18, held between 70 and 150. A 400 px screen gives
     * 182, capped to 150, while a 160 px screen gives 62, raised to 70.
     */
    private int controlWidth() {
        return Math.min(150, Math.max(70, width / 2 - 18));
    }

    /**
     * Places the label column so that the longest label plus 14 px ends at the center, reserves at
     * least 155 px, and keeps at least 8 px from the left edge.
     */
    private int labelX() {
        int longest = 0;
        for (Row row : rows) if (!row.header) longest = Math.max(longest, font.width(row.label));
        // Example: on a 400 px screen, a longest label of 120 px gives 200 - 155 = 45, while one
        // of 200 px gives 200 - 214 = -14, which is raised to 8.
        return Math.max(8, width / 2 - Math.max(155, longest + 14));
    }

    /**
     * Runs after rebuild and after each scroll. It recomputes the label column and moves every row
     * widget to its scrolled position.
     */
    private void updatePositions() {
        labelLeft = labelX();
        int cx = controlX(), cw = controlWidth(), bottom = height - BOTTOM;
        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);
            if (row.widget != null) {
                int y = rowY(i);
                row.widget.setX(cx);
                row.widget.setY(y + 2);
                row.widget.setWidth(cw);
                // A widget is shown only when its whole row lies in the band, so half-scrolled
                // rows show no control over the title or Done area.
                boolean visible = y >= TOP && y + ROW_H <= bottom;
                row.widget.visible = visible;
                // Hidden widgets are also made inactive, so they take no clicks or keys.
                row.widget.active = visible;
            }
        }
    }

    /**
     * Draws nothing when the content fits. Otherwise it draws a track along the band and a thumb
     * whose size and offset follow the scroll.
     */
    private void drawBar(GuiGraphicsExtractor g) {
        double max = maxScroll(); if (max <= 0) return;
        int top = TOP, bottom = height - BOTTOM, visible = bottom - top;
        // Thumb length is the visible share of the content times the band, but at least 20 px. A
        // 200 px band with 520 px of content gives 200*200/520 = 76.
        int thumb = Math.max(20, (int)((double)visible * visible / contentHeight));
        // The thumb top moves over the track's free length in proportion to scroll. With that band
        // and content, maxScroll is 320, and a scroll of 160 puts the thumb at top + 0.5*124 = top
        // + 62.
        int y = top + (int)(scroll / max * (visible - thumb));
        // The bar sits 9 px right of the control column's right edge.
        int x = controlX() + controlWidth() + 9;
        g.fill(x, top, x + 4, bottom, 0x40202020);
        g.fill(x, y, x + 4, y + thumb, 0xFFA0A0A0);
    }

    /**
     * Rounds the fractional scroll so that rows and widgets land on whole pixels and stay aligned
     * with each other.
     */
    private int rowY(int i) { return TOP + i * ROW_H - (int)Math.round(scroll); }
    /**
     * How far the content overflows the band, or 0 when it fits.
     */
    private double maxScroll() { return Math.max(0, contentHeight - (height - BOTTOM - TOP)); }
    /**
     * Keeps scroll within [0, maxScroll()] after every wheel step and after each rebuild.
     */
    private double clamp(double v) { return Math.max(0, Math.min(maxScroll(), v)); }
    /**
     * Uses the game's translated On and Off strings.
     */
    private static Component onOff(boolean v) { return Component.translatable(v ? "options.on" : "options.off"); }
    /**
     * Accepts any prefix of a plain decimal: "12", "12.", "12.5", ".5", "-.5" and "-" pass, while
     * "1.2.3", "+1" and "1e5" are refused.
     */
    private static boolean partialDecimal(String v) {
        return v.isEmpty() || v.equals("-") || v.equals(".") || v.equals("-.")
                || v.matches("-?(?:\\d+\\.?\\d*|\\.\\d*)");
    }
    /**
     * One line of the list: either a header holding only a label, or a value row with a widget and
     * an optional commit action.
     */
    private static final class Row {
        final Component label;
        final AbstractWidget widget;
        /**
         * Null for widgets that store their value on change. It is set only for text boxes, whose
         * text is parsed when the page commits.
         */
        final Runnable commit;
        /**
         * A subheader also has header set, so it renders centered like a header, but the page
         * filter does not start a new section at it.
         */
        final boolean header, subheader;
        private Row(Component label, AbstractWidget widget, Runnable commit, boolean header, boolean subheader) {
            this.label = label; this.widget = widget; this.commit = commit; this.header = header; this.subheader = subheader;
        }
        static Row header(Component label) { return new Row(label, null, null, true, false); }
        static Row subheader(Component label) { return new Row(label, null, null, true, true); }
        /**
         * Value rows are never headers, so their label is always drawn in the left column.
         */
        static Row value(Component label, AbstractWidget widget, Runnable commit) { return new Row(label, widget, commit, false, false); }
    }

    /**
     * A slider that maps its 0 to 1 knob position linearly onto [min, max] and stores the mapped
     * value on each change.
     */
    private static final class ConfigSlider extends AbstractSliderButton {
        private final Consumer<Double> setter;
        private final double min, max;
        /**
         * When set, values are shown as whole percentages instead of with two decimals.
         */
        private final boolean percent;

        private ConfigSlider(double initial, double normalized,
                Consumer<Double> setter, double min, double max) {
            this(initial, normalized, setter, min, max, false);
        }

        private ConfigSlider(double initial, double normalized,
                Consumer<Double> setter, double min, double max, boolean percent) {
            // The knob starts at the given normalized position, while the caption shows the
            // initial stored value.
            super(0, 0, 180, 20, Component.literal(format(initial, percent)), normalized);
            this.setter = setter;
            this.min = min;
            this.max = max;
            this.percent = percent;
        }

        /**
         * Locale.ROOT keeps "." as the decimal separator whatever the system locale is. Percent
         * mode multiplies by 100 and drops the decimals, so 0.356 shows as "36%".
         */
        private static String format(double actual, boolean percent) {
            return percent ? String.format(Locale.ROOT, "%.0f%%", actual * 100.0D)
                    : String.format(Locale.ROOT, "%.2f", actual);
        }

        @Override
        protected void updateMessage() {
            // value is the inherited knob position in [0, 1]. A knob at 0.4 in a 0 to 5 range
            // gives 2.0.
            double actual = min + (max - min) * value;
            setMessage(Component.literal(format(actual, percent)));
        }

        @Override
        protected void applyValue() {
            // Example: a 0 to 5 range with the knob at 0.4137 gives 2.0685, which rounds to 2.07
            // before the setter receives it.
            double actual = min + (max - min) * value;
            // Round to two decimal places before storing.
            actual = Math.round(actual * 100.0D) / 100.0D;
            // Stores the value on every knob change with no commit step, then refreshes the
            // caption.
            setter.accept(actual);
            updateMessage();
        }
    }
}

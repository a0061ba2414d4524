/*
 * Builds one NeoForge ModConfigSpec when the class loads, holding the wind simulation settings,
 * entity and dimension rules, and the per-mod integration switches as public static handles for
 * readers elsewhere. The static block drives a single Builder through 25 top-level sections, each
 * opened by push and closed by pop before the next one opens, so every value sits one level deep
 * under its section name. Numeric values carry a default and an inclusive range, enums a default
 * constant, and string lists an element validator. SPEC is built only after every handle is
 * defined; two private helpers validate entity id and id=multiplier list entries.
 */
package com.pelvoria.livingwind.config;

import com.pelvoria.livingwind.wind.GroundedWindMode;
import com.pelvoria.livingwind.wind.ShelterRules;
import com.pelvoria.livingwind.wind.WindDimensionSettings;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Holds only static state. Every handle below is static final and assigned exactly once in the
 * static initializer, so the compiler rejects a change that defines a handle twice or leaves one
 * unassigned; adding a setting means declaring the field here and defining it in that block.
 */
public final class WindConfig {
    /**
     * Assigned last, by the build call that freezes what the builder recorded, so any define call
     * has to come before it to be part of the spec.
     */
    public static final ModConfigSpec SPEC;

    /**
     * Field order here is grouped by topic and does not shape the file; the section a value lands
     * in is set only by the push that precedes its define call in the static block.
     */
    public static final ModConfigSpec.DoubleValue MIN_BASE_STRENGTH;
    public static final ModConfigSpec.DoubleValue MAX_BASE_STRENGTH;
    public static final ModConfigSpec.DoubleValue MAX_EFFECTIVE_STRENGTH;
    public static final ModConfigSpec.DoubleValue GLOBAL_STRENGTH_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue RAIN_STRENGTH_BONUS;
    public static final ModConfigSpec.DoubleValue THUNDER_STRENGTH_BONUS;
    public static final ModConfigSpec.BooleanValue WEATHER_STRENGTH_RANGES_ENABLED;
    public static final ModConfigSpec.DoubleValue CLEAR_WEATHER_MIN_STRENGTH;
    public static final ModConfigSpec.DoubleValue CLEAR_WEATHER_MAX_STRENGTH;
    public static final ModConfigSpec.DoubleValue RAIN_WEATHER_MIN_STRENGTH;
    public static final ModConfigSpec.DoubleValue RAIN_WEATHER_MAX_STRENGTH;
    public static final ModConfigSpec.DoubleValue THUNDER_WEATHER_MIN_STRENGTH;
    public static final ModConfigSpec.DoubleValue THUNDER_WEATHER_MAX_STRENGTH;
    public static final ModConfigSpec.DoubleValue WEATHER_STRENGTH_FLUCTUATION;
    public static final ModConfigSpec.DoubleValue CALM_DAY_CHANCE;
    public static final ModConfigSpec.BooleanValue BREEZY_DAYS_ENABLED;
    public static final ModConfigSpec.DoubleValue INTRO_GRACE_PERIOD_DAYS;
    public static final ModConfigSpec.DoubleValue BREEZY_DAY_CHANCE;
    public static final ModConfigSpec.DoubleValue WINDY_PERIOD_CHANCE;
    public static final ModConfigSpec.BooleanValue GUST_CLUSTERS_ENABLED;
    public static final ModConfigSpec.DoubleValue GUST_CLUSTER_CHANCE_MULTIPLIER;
    /**
     * These two tick counts are bounded separately where they are defined; no check in this spec
     * compares them with each other.
     */
    public static final ModConfigSpec.IntValue WINDY_PERIOD_MIN_TICKS;
    public static final ModConfigSpec.IntValue WINDY_PERIOD_MAX_TICKS;
    public static final ModConfigSpec.DoubleValue PRE_STORM_FRONT_CHANCE;
    public static final ModConfigSpec.IntValue PRE_STORM_LEAD_TICKS;
    public static final ModConfigSpec.IntValue SYNC_INTERVAL_TICKS;
    public static final ModConfigSpec.BooleanValue CREATE_WINDMILLS_ENABLED;
    public static final ModConfigSpec.DoubleValue CREATE_WINDMILL_MIN_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue CREATE_WINDMILL_MAX_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue CREATE_WINDMILL_RPM_STEP;
    public static final ModConfigSpec.DoubleValue CREATE_WINDMILL_MIN_RPM_CHANGE;
    public static final ModConfigSpec.DoubleValue CREATE_WINDMILL_MAX_CHANGE_PER_UPDATE;
    public static final ModConfigSpec.IntValue CREATE_WINDMILL_UPDATE_TICKS;
    public static final ModConfigSpec.BooleanValue SMALL_SHIPS_WIND_ENABLED;
    public static final ModConfigSpec.BooleanValue TREASURE_BALLOONS_WIND_ENABLED;
    public static final ModConfigSpec.BooleanValue DELIGHT_OF_FLIGHT_BALLOON_WIND_ENABLED;
    public static final ModConfigSpec.BooleanValue SUPERB_WARFARE_AIRCRAFT_WIND_ENABLED;
    public static final ModConfigSpec.DoubleValue SUPERB_WARFARE_AIRCRAFT_WIND_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue DELIGHT_OF_FLIGHT_BALLOON_WIND_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue TREASURE_BALLOONS_WIND_MULTIPLIER;
    public static final ModConfigSpec.BooleanValue AERONAUTICS_WIND_ENABLED;
    public static final ModConfigSpec.DoubleValue AERONAUTICS_WIND_MULTIPLIER;
    public static final ModConfigSpec.BooleanValue AERONAUTICS_KINETIC_BEARING_ENABLED;
    public static final ModConfigSpec.BooleanValue AERONAUTICS_KINETIC_BEARING_DEBUG;
    public static final ModConfigSpec.DoubleValue AERONAUTICS_KINETIC_BEARING_MULTIPLIER;
    public static final ModConfigSpec.BooleanValue AERONAUTICS_ORDINARY_WIND_ENABLED;
    public static final ModConfigSpec.DoubleValue AERONAUTICS_ORDINARY_WIND_MULTIPLIER;
    public static final ModConfigSpec.BooleanValue VS_WIND_ENABLED;
    public static final ModConfigSpec.DoubleValue VS_WIND_SPEED_SCALE;
    public static final ModConfigSpec.DoubleValue VS_WIND_MAX_SPEED;
    public static final ModConfigSpec.IntValue VS_WIND_UPDATE_TICKS;
    public static final ModConfigSpec.BooleanValue VS_WIND_WITH_WEATHER2;
    public static final ModConfigSpec.BooleanValue VALKYRIEN_SAILS_WIND_ENABLED;
    public static final ModConfigSpec.DoubleValue VALKYRIEN_SAILS_WIND_MULTIPLIER;
    public static final ModConfigSpec.BooleanValue ALEKI_SHIPS_WIND_ENABLED;
    public static final ModConfigSpec.DoubleValue ALEKI_SHIPS_WIND_SCALE;
    public static final ModConfigSpec.BooleanValue TUMBLEWEED_WIND_ENABLED;
    public static final ModConfigSpec.DoubleValue TUMBLEWEED_WIND_MULTIPLIER;
    public static final ModConfigSpec.BooleanValue MEKANISM_WIND_ENABLED;
    public static final ModConfigSpec.DoubleValue MEKANISM_WIND_INFLUENCE;
    public static final ModConfigSpec.BooleanValue IE_WINDMILL_WIND_ENABLED;
    public static final ModConfigSpec.DoubleValue IE_WINDMILL_WIND_INFLUENCE;
    public static final ModConfigSpec.BooleanValue IE_GLIDER_WIND_ENABLED;
    public static final ModConfigSpec.DoubleValue IE_GLIDER_WIND_INFLUENCE;
    public static final ModConfigSpec.BooleanValue IMMERSIVE_AIRCRAFT_WIND_ENABLED;
    public static final ModConfigSpec.DoubleValue IMMERSIVE_AIRCRAFT_WIND_INFLUENCE;
    public static final ModConfigSpec.BooleanValue HIGH_SEAS_WIND_ENABLED;
    public static final ModConfigSpec.BooleanValue BEYOND_END_WIND_ENABLED;
    public static final ModConfigSpec.DoubleValue BEYOND_BIOME_WIND_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue BEYOND_STORM_WIND_MULTIPLIER;
    public static final ModConfigSpec.BooleanValue CREATE_ATMOSPHERICS_WIND_ENABLED;
    public static final ModConfigSpec.DoubleValue CREATE_ATMOSPHERICS_WIND_MULTIPLIER;
    public static final ModConfigSpec.BooleanValue GLIDER_WIND_ENABLED;
    public static final ModConfigSpec.DoubleValue GLIDER_WIND_INFLUENCE;
    public static final ModConfigSpec.BooleanValue ENTITY_WIND_ENABLED;
    public static final ModConfigSpec.BooleanValue ENTITY_WIND_CHECK_SHELTER;
    public static final ModConfigSpec.DoubleValue ENTITY_WIND_CLEAR_WEATHER_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue ENTITY_WIND_RAIN_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue ENTITY_WIND_THUNDER_MULTIPLIER;
    public static final ModConfigSpec.BooleanValue ENTITY_WIND_PLAYERS;
    public static final ModConfigSpec.BooleanValue ENTITY_WIND_MOBS;
    public static final ModConfigSpec.BooleanValue ENTITY_WIND_PROJECTILES;
    /**
     * The wildcard list type matches what defineListAllowEmpty returns for string lists; each
     * element is checked on its own by the validator given at its definition.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> ENTITY_WIND_BLACKLIST;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> ENTITY_WIND_BLACKLIST_EXCEPTIONS;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> ENTITY_WIND_MULTIPLIERS;
    public static final ModConfigSpec.DoubleValue PLAYER_GROUND_WIND_THRESHOLD;
    public static final ModConfigSpec.DoubleValue PLAYER_AIR_WIND_THRESHOLD;
    /**
     * Read by name from the config file, so renaming a constant of this enum changes which stored
     * values are accepted; the player and mob handles share the enum but are separate keys.
     */
    public static final ModConfigSpec.EnumValue<GroundedWindMode> PLAYER_GROUNDED_WIND_MODE;
    public static final ModConfigSpec.EnumValue<GroundedWindMode> MOB_GROUNDED_WIND_MODE;
    public static final ModConfigSpec.DoubleValue MOB_DIRECTIONAL_MULTIPLIER;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> SERVER_SHELTER_BLOCK_OVERRIDES;
    public static final ModConfigSpec.BooleanValue PLAYER_DIRECTIONAL_WIND;
    public static final ModConfigSpec.DoubleValue PLAYER_DIRECTIONAL_MULTIPLIER;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> ENTITY_WIND_PROJECTILE_BLACKLIST;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> ENTITY_WIND_PROJECTILE_BLACKLIST_EXCEPTIONS;
    public static final ModConfigSpec.BooleanValue ENTITY_WIND_BOATS;
    public static final ModConfigSpec.BooleanValue ENTITY_WIND_DROPPED_ITEMS;
    public static final ModConfigSpec.DoubleValue ENTITY_WIND_PLAYER_GROUNDED_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue ENTITY_WIND_PLAYER_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue ENTITY_WIND_MOB_GROUNDED_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue ENTITY_WIND_MOB_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue ENTITY_WIND_PROJECTILE_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue ENTITY_WIND_BOAT_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue ENTITY_WIND_DROPPED_ITEM_MULTIPLIER;
    public static final ModConfigSpec.BooleanValue SEASONAL_WIND_ENABLED;
    public static final ModConfigSpec.DoubleValue SEASONAL_WIND_INTENSITY;
    /**
     * Unlike the other mode settings, these two use the small enums declared at the end of this
     * class rather than the shared dimension mode type.
     */
    public static final ModConfigSpec.EnumValue<NetherWindMode> NETHER_WIND_MODE;
    public static final ModConfigSpec.EnumValue<EndWindMode> END_WIND_MODE;
    /**
     * The dimension blacklist and the dimension=MODE list are separate keys in the same section,
     * with different validators.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> DIMENSION_BLACKLIST;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> DIMENSION_MODES;
    public static final ModConfigSpec.EnumValue<WindDimensionSettings.Mode> DEFAULT_DIMENSION_MODE;
    public static final ModConfigSpec.BooleanValue ALTITUDE_SCALING_ENABLED;
    public static final ModConfigSpec.IntValue ALTITUDE_MIN_Y;
    public static final ModConfigSpec.IntValue ALTITUDE_MAX_Y;
    public static final ModConfigSpec.DoubleValue ALTITUDE_MIN_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue ALTITUDE_MAX_MULTIPLIER;

    static {
        // One builder collects all sections; nothing reaches SPEC until build is called at the end
        // of this block.
        final ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        // A comment and translation set on the builder attach to the next push or define call,
        // here to the wind section itself rather than to a value.
        builder.comment("Core synchronized wind simulation values.")
                .translation("livingwind.config.section.wind").push("wind");
        // Default 0.04 within 0 to 1.5. This lower target and the upper one below are bounded
        // independently; no check in this spec compares them.
        MIN_BASE_STRENGTH = builder.comment("Lowest ordinary clear-weather base wind target.")
                .translation("livingwind.config.minimumBaseStrength")
                .defineInRange("minimumBaseStrength", 0.04D, 0.0D, 1.5D);
        // Default 0.48, same 0 to 1.5 range as the lower target, so with defaults the ordinary
        // clear-weather band spans 0.04 to 0.48.
        MAX_BASE_STRENGTH = builder.comment("Highest ordinary clear-weather base wind target before events/weather.")
                .translation("livingwind.config.maximumBaseStrength")
                .defineInRange("maximumBaseStrength", 0.48D, 0.0D, 1.5D);
        // Range 0.25 to 2.5, default 1.60. Because the description places this cap before the
        // global multiplier, the defaults allow a final value of 1.60 × 1.30 = 2.08.
        MAX_EFFECTIVE_STRENGTH = builder.comment(
                "Simulation cap after weather, events and gusts are combined, before the global multiplier.")
                .translation("livingwind.config.maximumEffectiveStrength")
                .defineInRange("maximumEffectiveStrength", 1.60D, 0.25D, 2.5D);
        // Default 1.30 in 0.25 to 2.5; the lower bound of 0.25 means the multiplier can weaken
        // wind but not switch it off.
        GLOBAL_STRENGTH_MULTIPLIER = builder.comment(
                        "Final multiplier applied to the whole synchronized wind result.",
                        "1.30 makes every wind state, including extreme storms and gusts, 30% stronger.")
                .translation("livingwind.config.globalStrengthMultiplier")
                .defineInRange("globalStrengthMultiplier", 1.30D, 0.25D, 2.5D);
        // Closes the wind section; each push in this block is matched by a pop before the next
        // push, which keeps every section at the top level.
        builder.pop();

        // Besides the rain and thunder values, the pre-storm front settings are also defined
        // inside this section, even though their fields are declared near the end of the field
        // list.
        builder.comment("How vanilla rain and thunder influence Living Wind.")
                .translation("livingwind.config.section.weather").push("weather");
        // Default 0.24 in 0 to 1.5; a value of 0 is accepted and gives rain no added bias.
        RAIN_STRENGTH_BONUS = builder.comment(
                        "Bias added while raining. Turbulence and gusts remain irregular.")
                .translation("livingwind.config.rainStrengthBonus")
                .defineInRange("rainStrengthBonus", 0.24D, 0.0D, 1.5D);
        // Default 0.44 in 0 to 1.5, defined as its own key so rain and thunder bonuses can be
        // tuned separately.
        THUNDER_STRENGTH_BONUS = builder.comment(
                        "Additional bias while thundering.")
                .translation("livingwind.config.thunderStrengthBonus")
                .defineInRange("thunderStrengthBonus", 0.44D, 0.0D, 1.5D);
        // The file key is useStrengthRanges, not a name derived from the field or translation key,
        // so renaming either of those leaves the stored value where it is.
        WEATHER_STRENGTH_RANGES_ENABLED = builder.comment(
                        "Use separate background wind strength ranges for clear weather, rain and thunderstorms.",
                        "OFF by default - the original weather bonuses and wind simulation remain unchanged.",
                        "Gusts, pre-storm fronts, manual windy events and the global strength multiplier still apply separately.")
                .translation("livingwind.config.weatherStrengthRangesEnabled")
                .define("useStrengthRanges", false);
        // The three weather bands default to 0.05–0.40 clear, 0.30–0.85 rain and 0.65–1.35
        // thunder, so neighbouring bands overlap. Every bound here accepts 0 to 2.5, and each min
        // and max pair is checked separately, never against each other.
        CLEAR_WEATHER_MIN_STRENGTH = builder.comment(
                        "Minimum ordinary wind strength in clear weather, before global scaling and gusts.")
                .translation("livingwind.config.clearWeatherMinStrength")
                .defineInRange("clearMinimumStrength", 0.05D, 0.0D, 2.5D);
        // Upper bound of the clear band; with the default 0.05 minimum, setting this to 0.05 too
        // gives the steady case the description mentions.
        CLEAR_WEATHER_MAX_STRENGTH = builder.comment(
                        "Maximum ordinary wind strength in clear weather. Set equal to the minimum for steady background wind.")
                .translation("livingwind.config.clearWeatherMaxStrength")
                .defineInRange("clearMaximumStrength", 0.40D, 0.0D, 2.5D);
        // Lower bound of the rain band, default 0.30, which sits below the clear maximum of 0.40
        // at defaults.
        RAIN_WEATHER_MIN_STRENGTH = builder.comment(
                        "Minimum ordinary wind strength during rain, before global scaling and gusts.")
                .translation("livingwind.config.rainWeatherMinStrength")
                .defineInRange("rainMinimumStrength", 0.30D, 0.0D, 2.5D);
        // Upper bound of the rain band, default 0.85, above the thunder minimum of 0.65 at
        // defaults.
        RAIN_WEATHER_MAX_STRENGTH = builder.comment(
                        "Maximum ordinary wind strength during rain. Set equal to the minimum for steady background wind.")
                .translation("livingwind.config.rainWeatherMaxStrength")
                .defineInRange("rainMaximumStrength", 0.85D, 0.0D, 2.5D);
        // Lower bound of the thunder band, default 0.65, range 0 to 2.5 like the other band
        // bounds.
        THUNDER_WEATHER_MIN_STRENGTH = builder.comment(
                        "Minimum ordinary wind strength during thunderstorms, before global scaling and gusts.")
                .translation("livingwind.config.thunderWeatherMinStrength")
                .defineInRange("thunderMinimumStrength", 0.65D, 0.0D, 2.5D);
        // Upper bound of the thunder band, default 1.35, which stays below the default effective
        // cap of 1.60.
        THUNDER_WEATHER_MAX_STRENGTH = builder.comment(
                        "Maximum ordinary wind strength during thunderstorms. Set equal to the minimum for steady background wind.")
                .translation("livingwind.config.thunderWeatherMaxStrength")
                .defineInRange("thunderMaximumStrength", 1.35D, 0.0D, 2.5D);
        // File key is strengthFluctuation. Both range ends are inclusive, so 0 and 1 are the
        // accepted extremes and 1.0 is also the default.
        WEATHER_STRENGTH_FLUCTUATION = builder.comment(
                        "Ordinary wind strength fluctuation (0 = steady, 1 = full natural variation).",
                        "When custom weather ranges are enabled, this controls the movement inside each range.",
                        "Does not suppress gusts, pre-storm fronts, commands, wind direction changes or weather transitions.")
                .translation("livingwind.config.weatherStrengthFluctuation")
                .defineInRange("strengthFluctuation", 1.0D, 0.0D, 1.0D);
        // Probability in 0 to 1, default 0.58, so at defaults somewhat more than half of scheduled
        // rain transitions qualify.
        PRE_STORM_FRONT_CHANCE = builder.comment(
                        "Chance an approaching scheduled rain transition creates a pre-storm wind front.")
                .translation("livingwind.config.preStormFrontChance")
                .defineInRange("preStormFrontChance", 0.58D, 0.0D, 1.0D);
        // Default 2,400 ticks is 2.4 Minecraft hours at the description's 1,000 ticks per hour, or
        // 120 real seconds at 20 ticks per second; the range covers 0.2 to 12 hours.
        PRE_STORM_LEAD_TICKS = builder.comment(
                        "How early a pre-storm front may begin. 1000 ticks is one Minecraft hour.")
                .translation("livingwind.config.preStormLeadTicks")
                .defineInRange("preStormLeadTicks", 2_400, 200, 12_000);
        builder.pop();

        // Holds the daily calm, breezy and windy-period rolls and the gust cluster settings.
        builder.comment("Occasional naturally windy periods independent of storms.")
                .translation("livingwind.config.section.events").push("events");
        // Default 0.09. With the default breezy chance of 0.26 the two shares total 0.35, leaving
        // 0.65 for neither.
        CALM_DAY_CHANCE = builder.comment(
                        "Chance each day of a genuinely calm atmospheric profile.",
                        "Calm days do not also roll a naturally windy period. Storms and commands can still bring wind.")
                .translation("livingwind.config.calmDayChance")
                .defineInRange("calmDayChance", 0.09D, 0.0D, 1.0D);
        // Stored in days as a double. Using the description's 24,000 ticks per day, the default
        // 3.0 is 72,000 ticks, 0.5 is 12,000 ticks and the maximum 30.0 is 720,000 ticks; 0 is
        // inside the range.
        INTRO_GRACE_PERIOD_DAYS = builder.comment(
                        "Introductory grace period for worlds where Living Wind has never run before, measured in elapsed game ticks (24000 per day).",
                        "Suppresses natural Breezy Days and scheduled Windy Periods; ordinary wind, gusts, weather and commands still work.",
                        "Zero disables it. Fractional days are supported. Reducing this value shortens an active grace period; increasing it does not restart or extend one.")
                .translation("livingwind.config.introGracePeriodDays")
                .defineInRange("introGracePeriodDays", 3.0D, 0.0D, 30.0D);
        // Boolean key separate from the chance below, so the chance can stay configured while this
        // switch is off.
        BREEZY_DAYS_ENABLED = builder.comment(
                        "Enable Breezy Days. Disabling this also ends an active Breezy Day and prevents manually forcing one.")
                .translation("livingwind.config.breezyDaysEnabled")
                .define("breezyDaysEnabled", true);
        // Bounded 0 to 1 on its own; the spec does not add it to the calm chance, so pairs such as
        // 0.8 and 0.5 both pass validation.
        BREEZY_DAY_CHANCE = builder.comment(
                        "Chance each day of a sustained breezy atmospheric profile (after the calm-day roll).",
                        "Calm and breezy shares are mutually exclusive; their total should not exceed 1.0.",
                        "Natural Breezy Days cannot occur on the day after a Breezy Day. Set this chance to zero to disable natural Breezy Days.")
                .translation("livingwind.config.breezyDayChance")
                .defineInRange("breezyDayChance", 0.26D, 0.0D, 1.0D);
        // Probability in 0 to 1 per day, default 0.55; its range is checked independently of the
        // calm and breezy chances.
        WINDY_PERIOD_CHANCE = builder.comment(
                        "Chance per Minecraft day to schedule a naturally windy period.")
                .translation("livingwind.config.windyPeriodChance")
                .defineInRange("windyPeriodChance", 0.55D, 0.0D, 1.0D);
        // Default 3,000 ticks is 150 seconds at 20 ticks per second; the 24,000 upper bound is one
        // full day.
        WINDY_PERIOD_MIN_TICKS = builder.comment(
                        "Minimum duration of a naturally windy period in ticks.")
                .translation("livingwind.config.windyPeriodMinTicks")
                .defineInRange("windyPeriodMinTicks", 3_000, 200, 24_000);
        // Default 7,200 ticks is 360 seconds; same 200 to 24,000 range as the minimum, with no
        // check tying the two together.
        WINDY_PERIOD_MAX_TICKS = builder.comment(
                        "Maximum duration of a naturally windy period in ticks.")
                .translation("livingwind.config.windyPeriodMaxTicks")
                .defineInRange("windyPeriodMaxTicks", 7_200, 200, 24_000);
        // Boolean switch for clusters, defined separately from the chance multiplier that follows.
        GUST_CLUSTERS_ENABLED = builder.comment(
                        "Allow occasional clusters of 2-5 back-to-back natural gusts; does not change normal gust scheduling.")
                .translation("livingwind.config.gustClustersEnabled")
                .define("gustClustersEnabled", true);
        // Range 0 to 3 with 1.0 as default, so the chance can at most be tripled.
        GUST_CLUSTER_CHANCE_MULTIPLIER = builder.comment(
                        "Multiplier for the chance that a natural gust starts a cluster. 0 disables new clusters, 1 is the default.")
                .translation("livingwind.config.gustClusterChanceMultiplier")
                .defineInRange("gustClusterChanceMultiplier", 1.0D, 0.0D, 3.0D);
        builder.pop();

        // The section path is altitude, so its enabled key is distinct from the enabled keys of
        // other sections despite the shared name.
        builder.comment(
                        "Optional Overworld altitude scaling. Higher exposed terrain can experience stronger wind while the shared atmospheric direction/state remains the same.")
                .translation("livingwind.config.section.altitude").push("altitude");
        // Default true; the remaining altitude values are defined whether or not this switch is
        // on.
        ALTITUDE_SCALING_ENABLED = builder.comment(
                        "Enable stronger local wind at higher Y levels in the Overworld.")
                .translation("livingwind.config.altitudeScalingEnabled")
                .define("enabled", true);
        // Default 64 in −64 to 320. The maximum Y below accepts up to 512, and the two are bounded
        // separately, so a minimum above the maximum still passes validation.
        ALTITUDE_MIN_Y = builder.comment(
                        "Y level where the minimum altitude multiplier applies. Below this height the minimum multiplier is retained.")
                .translation("livingwind.config.altitudeMinY")
                .defineInRange("minimumY", 64, -64, 320);
        // Default 192. With the default minimum of 64, the multiplier moves across a 128-block
        // span of height.
        ALTITUDE_MAX_Y = builder.comment(
                        "Y level where the maximum altitude multiplier is reached. Above it the maximum multiplier is retained.")
                .translation("livingwind.config.altitudeMaxY")
                .defineInRange("maximumY", 192, -64, 512);
        // Default 1.0 in 0 to 3, so terrain at or below the minimum height is left at unscaled
        // strength with defaults.
        ALTITUDE_MIN_MULTIPLIER = builder.comment("Wind multiplier at/below minimumY.")
                .translation("livingwind.config.altitudeMinMultiplier")
                .defineInRange("minimumMultiplier", 1.0D, 0.0D, 3.0D);
        // Default 1.35 in 0 to 3. No check orders this against the minimum multiplier, so a value
        // below it is also accepted.
        ALTITUDE_MAX_MULTIPLIER = builder.comment("Wind multiplier at/above maximumY.")
                .translation("livingwind.config.altitudeMaxMultiplier")
                .defineInRange("maximumMultiplier", 1.35D, 0.0D, 3.0D);
        builder.pop();

        // Groups the two vanilla-dimension enums, the blacklist, the per-dimension mode list and
        // the fallback mode.
        builder.comment("Dimension-specific simulation. Weather bonuses are never applied in the Nether or End.")
                .translation("livingwind.config.section.dimensions").push("dimensions");
        // Stored by constant name; the default REDUCED_GUSTY is one of the three NetherWindMode
        // constants declared below.
        NETHER_WIND_MODE = builder.comment(
                        "DISABLED = no wind; REDUCED_GUSTY = weaker background, more pronounced gusts; NORMAL = unmodified simulation.")
                .translation("livingwind.config.netherWindMode")
                .defineEnum("netherWindMode", NetherWindMode.REDUCED_GUSTY);
        // Default DISABLED, so with no other setting the End starts with no wind from this spec's
        // values.
        END_WIND_MODE = builder.comment(
                        "DISABLED = no wind; VERY_WEAK = faint air with very gradual directional shifts; NORMAL = unmodified simulation.")
                .translation("livingwind.config.endWindMode")
                .defineEnum("endWindMode", EndWindMode.DISABLED);
        // The validator accepts any string that Identifier.tryParse can parse; unlike the entity
        // lists it does not require a colon, so a bare path is also accepted.
        DIMENSION_BLACKLIST = builder.comment(
                        "Dimension IDs with Living Wind completely disabled (e.g. modid:dimension). Overrides Nether/End settings and forced wind commands.")
                .translation("livingwind.config.dimensionBlacklist")
                .defineListAllowEmpty("dimensionBlacklist", List.of(), () -> "modid:dimension",
                        entry -> entry instanceof String id && Identifier.tryParse(id) != null);
        // Validation is delegated to WindDimensionSettings.validEntry through a lambda; the
        // template string is the starting text for a newly added entry.
        DIMENSION_MODES = builder.comment(
                        "Dimension modes as modid:dimension=MODE. Valid modes: NORMAL, STRONG, VERY_STRONG, REDUCED_GUSTY, VERY_WEAK, DISABLED. Entries override the legacy blacklist and vanilla mode values.")
                .translation("livingwind.config.dimensionModes")
                .defineListAllowEmpty("dimensionModes", List.of(), () -> "modid:dimension=NORMAL",
                        entry -> WindDimensionSettings.validEntry(entry));
        // Enum default NORMAL from WindDimensionSettings.Mode, stored by constant name like the
        // other enum values.
        DEFAULT_DIMENSION_MODE = builder.comment(
                        "Wind behavior of dimensions not explicitly listed (vanilla Nether and End retain their previous modes until overridden).")
                .translation("livingwind.config.defaultDimensionMode")
                .defineEnum("defaultDimensionMode", WindDimensionSettings.Mode.NORMAL);
        builder.pop();

        // Holds a switch and an intensity scale; both keys live under the seasonalCompatibility
        // path.
        builder.comment(
                        "Optional Serene Seasons / Ecliptic Seasons seasonal atmosphere. Server controls affect the synchronized wind for every player.")
                .translation("livingwind.config.section.seasonalCompatibility").push("seasonalCompatibility");
        // Default true; the intensity value below is defined and stored regardless of this switch.
        SEASONAL_WIND_ENABLED = builder.comment(
                        "Adjust background wind and natural gust frequency/intensity across the four seasons. Respects manual wind commands and dimensions without seasons.")
                .translation("livingwind.config.seasonalWindEnabled")
                .define("seasonalWindEnabled", true);
        // Range 0 to 2 with 1.0 as default, so the upper end doubles the balanced setting.
        SEASONAL_WIND_INTENSITY = builder.comment(
                        "Scale seasonal wind differences: 0 = normal Living Wind all year, 1 = balanced seasons, 2 = exaggerated seasonal changes.")
                .translation("livingwind.config.seasonalWindIntensity")
                .defineInRange("seasonalWindIntensity", 1.0D, 0.0D, 2.0D);
        builder.pop();

        // Its enabled and influence keys sit under the gliderWind path, apart from the entity wind
        // section that follows.
        builder.comment(
                        "Optional directional wind for deployed gliders from Gliders, Reliable Gliders, Paraglider, SkyLands and Icy's Better Horses. Independent of Entity Wind; affects actively gliding players and stabilizer-equipped horses.")
                .translation("livingwind.config.section.gliderWind").push("gliderWind");
        // Default true, unlike the entity wind master switch, which defaults to false.
        GLIDER_WIND_ENABLED = builder.comment(
                        "Let wind push actively gliding players and horses equipped with Icy's stabilizer. Handles headwinds, tailwinds and sideways drift without stacking normal Entity Wind.")
                .translation("livingwind.config.gliderWindEnabled")
                .define("enabled", true);
        // Range 0 to 3, default 1.0; 0 is accepted and is the value described as disabling
        // movement.
        GLIDER_WIND_INFLUENCE = builder.comment(
                        "Strength of the glider-only wind effect. 0 disables movement, 1 is balanced; higher values are stronger. The effect is smooth and capped.")
                .translation("livingwind.config.gliderWindInfluence")
                .defineInRange("influence", 1.0D, 0.0D, 3.0D);
        builder.pop();

        // The largest section: player, mob, projectile, boat and dropped item settings, plus the
        // entity lists and shelter overrides, all under the entityWind path.
        builder.comment("Optional physical wind on entities. Disabled by default; changes gameplay when enabled.")
                .translation("livingwind.config.section.entityWind").push("entityWind");
        // Default false. The other entity values in this section are still defined and validated
        // when it is off.
        ENTITY_WIND_ENABLED = builder.comment(
                        "Master switch: allow Living Wind to influence entity movement. OFF by default.")
                .translation("livingwind.config.entityWindEnabled")
                .define("enabled", false);
        // Default true; file key checkShelter.
        ENTITY_WIND_CHECK_SHELTER = builder.comment(
                        "Check outdoor exposure for wind-affected entities. Disable to skip per-entity sky checks for better performance, but entities can then be pushed indoors or underground. Does not change particle or sound shelter behavior.")
                .translation("livingwind.config.entityWindCheckShelter")
                .define("checkShelter", true);
        // The three weather multipliers share the range 0 to 5 with default 1.0, so each can
        // silence or up to quintuple entity push for its weather.
        ENTITY_WIND_CLEAR_WEATHER_MULTIPLIER = builder.comment(
                        "Extra entity push multiplier during clear weather, applied on top of each entity type's own wind impact settings.",
                        "0 = no entity push in clear weather, 1.0 = unchanged. Rain and thunder transitions blend smoothly. Only used if Entity Wind is enabled.")
                .translation("livingwind.config.entityWindClearWeatherMultiplier")
                .defineInRange("clearWeatherMultiplier", 1.0D, 0.0D, 5.0D);
        // Same 0 to 5 range and 1.0 default as the clear-weather multiplier, under the key
        // rainMultiplier.
        ENTITY_WIND_RAIN_MULTIPLIER = builder.comment(
                        "Extra entity push multiplier during rain (all affected entity types). 1.0 keeps the original strength.",
                        "Applied only to entity wind, not Living Wind's shared wind strength or particle physics.")
                .translation("livingwind.config.entityWindRainMultiplier")
                .defineInRange("rainMultiplier", 1.0D, 0.0D, 5.0D);
        // Same 0 to 5 range and 1.0 default, under the key thunderMultiplier.
        ENTITY_WIND_THUNDER_MULTIPLIER = builder.comment(
                        "Extra entity push multiplier during thunderstorms (all affected entity types). 1.0 keeps the original strength.",
                        "Works independently of the Weather page's wind strength ranges and blends during weather transitions.")
                .translation("livingwind.config.entityWindThunderMultiplier")
                .defineInRange("thunderMultiplier", 1.0D, 0.0D, 5.0D);
        // Default true; the player multipliers and thresholds below are separate keys.
        ENTITY_WIND_PLAYERS = builder.comment(
                        "Push survival/adventure players, with stronger effects while airborne. Creative/spectator and mounted players are excluded.")
                .translation("livingwind.config.entityWindPlayers")
                .define("players", true);
        // Taking the description's 0.12 grounded factor, the default 2.5 gives 0.12 × 2.5 = 0.30,
        // and the 5.0 maximum gives 0.60.
        ENTITY_WIND_PLAYER_GROUNDED_MULTIPLIER = builder.comment(
                        "Wind force on grounded players, relative to the original 0.12 grounded factor. 2.5 is 2.5x stronger than before.")
                .translation("livingwind.config.entityWindPlayerGroundedMultiplier")
                .defineInRange("playerGroundedMultiplier", 2.5D, 0.0D, 5.0D);
        // Range 0 to 5, default 1.0; a value of 0 is accepted.
        ENTITY_WIND_PLAYER_MULTIPLIER = builder.comment(
                        "Wind force on jumping/falling players. Existing playerMultiplier values are preserved. 0 disables airborne player push.")
                .translation("livingwind.config.entityWindPlayerMultiplier")
                .defineInRange("playerMultiplier", 1.0D, 0.0D, 5.0D);
        // Default 0 in 0 to 5, so at defaults no minimum local strength is set for grounded
        // players.
        PLAYER_GROUND_WIND_THRESHOLD = builder.comment(
                        "Minimum local wind strength for grounded player movement.")
                .translation("livingwind.config.playerGroundWindThreshold")
                .defineInRange("playerGroundWindThreshold", 0.0D, 0.0D, 5.0D);
        // Bounded separately from the grounded threshold, also 0 to 5 with default 0.
        PLAYER_AIR_WIND_THRESHOLD = builder.comment(
                        "Minimum local wind strength for airborne player movement.")
                .translation("livingwind.config.playerAirWindThreshold")
                .defineInRange("playerAirWindThreshold", 0.0D, 0.0D, 5.0D);
        // Default PUSH; the accepted values are the constant names of GroundedWindMode.
        PLAYER_GROUNDED_WIND_MODE = builder.comment(
                        "PUSH: wind physically moves you even when stationary, including sideways. DIRECTIONAL: walking with wind speeds you up; against wind slows you down; no passive drift. BOTH: combines both effects. OFF: no grounded wind. Airborne wind is independent.")
                .translation("livingwind.config.playerGroundedWindMode")
                .defineEnum("playerGroundedWindMode", GroundedWindMode.PUSH);
        // Its own key with the same enum and default PUSH as the player setting, so players and
        // mobs can be set differently.
        MOB_GROUNDED_WIND_MODE = builder.comment(
                        "PUSH: physically moves mobs. DIRECTIONAL: speeds up movement with wind and slows movement against it, without passive drift. BOTH: combines both effects. OFF: no grounded wind. Airborne wind is independent.")
                .translation("livingwind.config.mobGroundedWindMode")
                .defineEnum("mobGroundedWindMode", GroundedWindMode.PUSH);
        // Range 0 to 3, default 1.0, under the key mobDirectionalMultiplier.
        MOB_DIRECTIONAL_MULTIPLIER = builder.comment(
                        "Scale headwind/tailwind effects on grounded mobs.")
                .translation("livingwind.config.mobDirectionalMultiplier")
                .defineInRange("mobDirectionalMultiplier", 1.0D, 0.0D, 3.0D);
        // Each entry is checked by ShelterRules.validEntry through a method reference; the
        // template supplies the starting text for a newly added entry.
        SERVER_SHELTER_BLOCK_OVERRIDES = builder.comment(
                        "Server-authoritative shelter block overrides, synchronized to clients. Up to 128 entries: modid:block=BLOCKING or PERMEABLE.")
                .translation("livingwind.config.serverShelterBlockOverrides")
                .defineListAllowEmpty("serverShelterBlockOverrides", List.of(),
                        () -> "minecraft:glass=BLOCKING", ShelterRules::validEntry);
        // Boolean default false; its key and translation name match.
        PLAYER_DIRECTIONAL_WIND = builder.comment(
                        "Legacy option: used only when grounded player wind mode is LEGACY. Replace moving-player push with directional speed influence.")
                .translation("livingwind.config.playerDirectionalWind")
                .define("playerDirectionalWind", false);
        // Range 0 to 3 with default 1.0, matching the range of the mob directional multiplier.
        PLAYER_DIRECTIONAL_MULTIPLIER = builder.comment(
                        "Strength of directional grounded movement influence.")
                .translation("livingwind.config.playerDirectionalMultiplier")
                .defineInRange("playerDirectionalMultiplier", 1.0D, 0.0D, 3.0D);
        // Default true; the mob multipliers that follow are separate keys.
        ENTITY_WIND_MOBS = builder.comment(
                        "Push mobs, especially while falling or jumping. Ground movement receives only a small push.")
                .translation("livingwind.config.entityWindMobs")
                .define("mobs", true);
        // Same scale as the player grounded value: 2.5 × 0.12 = 0.30 at the default, range 0 to 5.
        ENTITY_WIND_MOB_GROUNDED_MULTIPLIER = builder.comment(
                        "Wind force on grounded mobs, relative to the original 0.12 grounded factor. 2.5 is 2.5x stronger than before.")
                .translation("livingwind.config.entityWindMobGroundedMultiplier")
                .defineInRange("mobGroundedMultiplier", 2.5D, 0.0D, 5.0D);
        // Range 0 to 5 with default 1.0; 0 is accepted.
        ENTITY_WIND_MOB_MULTIPLIER = builder.comment(
                        "Wind force on airborne mobs. Existing mobMultiplier values are preserved. 0 disables airborne mob push.")
                .translation("livingwind.config.entityWindMobMultiplier")
                .defineInRange("mobMultiplier", 1.0D, 0.0D, 5.0D);
        // Default true; the projectile lists below are their own keys in this section.
        ENTITY_WIND_PROJECTILES = builder.comment(
                        "Deflect moving projectiles while airborne, such as arrows, snowballs and thrown potions.")
                .translation("livingwind.config.entityWindProjectiles")
                .define("projectiles", true);
        // Range 0 to 5, default 1.0, file key projectileMultiplier.
        ENTITY_WIND_PROJECTILE_MULTIPLIER = builder.comment(
                        "Multiplier for wind deflection of projectiles. 0 disables the force for projectiles.")
                .translation("livingwind.config.entityWindProjectileMultiplier")
                .defineInRange("projectileMultiplier", 1.0D, 0.0D, 5.0D);
        // Entries must pass validEntityId, so a value with no colon, or one Identifier.tryParse
        // rejects, fails validation.
        ENTITY_WIND_BLACKLIST = builder.comment(
                        "Extra entity IDs exempt from wind movement. Built-in protections are applied separately. Only checked when generic entity wind is enabled.")
                .translation("livingwind.config.entityBlacklist")
                .defineListAllowEmpty("entityBlacklist", List.of(), () -> "modid:entity", WindConfig::validEntityId);
        // Validated the same way as the blacklist; the two lists are separate keys so either can
        // be empty without affecting the other.
        ENTITY_WIND_BLACKLIST_EXCEPTIONS = builder.comment(
                        "Built-in entity exemptions to disable after unlocking defaults in the editor. These are no longer protected from wind.")
                .translation("livingwind.config.entityBlacklistExceptions")
                .defineListAllowEmpty("entityBlacklistExceptions", List.of(), () -> "modid:entity", WindConfig::validEntityId);
        // Uses validEntityMultiplier, whose 0 to 10 bound is wider than the 0 to 5 range of the
        // per-type multipliers in this section.
        ENTITY_WIND_MULTIPLIERS = builder.comment(
                        "Per-entity wind response: modid:entity=multiplier (0 to 10).")
                .translation("livingwind.config.entityMultipliers")
                .defineListAllowEmpty("entityMultipliers", List.of(), () -> "modid:entity=1.0",
                        WindConfig::validEntityMultiplier);
        // Validated by validEntityId like the general entity blacklist, but stored under its own
        // projectileBlacklist key.
        ENTITY_WIND_PROJECTILE_BLACKLIST = builder.comment(
                        "Extra projectile entity IDs exempt from wind movement. Built-in protections are applied separately. Only checked when entity and projectile wind are enabled.")
                .translation("livingwind.config.projectileBlacklist")
                .defineListAllowEmpty("projectileBlacklist", List.of(), () -> "modid:projectile",
                        WindConfig::validEntityId);
        // Same validator and empty default as the other exception list, under the
        // projectileBlacklistExceptions key.
        ENTITY_WIND_PROJECTILE_BLACKLIST_EXCEPTIONS = builder.comment(
                        "Built-in projectile exemptions to disable after unlocking defaults in the editor. These are no longer protected from wind.")
                .translation("livingwind.config.projectileBlacklistExceptions")
                .defineListAllowEmpty("projectileBlacklistExceptions", List.of(), () -> "modid:projectile",
                        WindConfig::validEntityId);
        // Default false, like the entity wind master switch.
        ENTITY_WIND_BOATS = builder.comment(
                        "Let wind gently drift vanilla boats and chest boats. Steering remains under the rider's control. OFF by default.")
                .translation("livingwind.config.entityWindBoats")
                .define("boats", false);
        // Range 0 to 5, default 1.0; 0 is accepted.
        ENTITY_WIND_BOAT_MULTIPLIER = builder.comment(
                        "Multiplier for wind-driven boat drift. 0 disables boat force. Only applies in exposed outdoor areas.")
                .translation("livingwind.config.entityWindBoatMultiplier")
                .defineInRange("boatMultiplier", 1.0D, 0.0D, 5.0D);
        // Default false; its multiplier below is defined either way.
        ENTITY_WIND_DROPPED_ITEMS = builder.comment(
                        "Let exposed dropped item entities drift with wind, including items floating at the water surface. OFF by default.")
                .translation("livingwind.config.entityWindDroppedItems")
                .define("droppedItems", false);
        // Range 0 to 5, default 1.0, key droppedItemMultiplier.
        ENTITY_WIND_DROPPED_ITEM_MULTIPLIER = builder.comment(
                        "Multiplier for dropped item wind drift. 0 disables the force; items on the ground experience less push.")
                .translation("livingwind.config.entityWindDroppedItemMultiplier")
                .defineInRange("droppedItemMultiplier", 1.0D, 0.0D, 5.0D);
        // Ends the entityWind section; the integration sections that follow are all siblings of
        // it.
        builder.pop();

        // Holds the windmill multipliers, RPM step and change limits and update interval under the
        // createWindmills path.
        builder.comment(
                        "Optional Create windmill bearing compatibility. Uses real kinetic RPM and stress capacity, not visual-only animation.")
                .translation("livingwind.config.section.createWindmills").push("createWindmills");
        // Default true; file key enabled, distinct by section path from the other enabled keys.
        CREATE_WINDMILLS_ENABLED = builder.comment(
                        "Scale Create windmill bearing RPM with Living Wind. Both mods must be installed on the server; Create is optional.")
                .translation("livingwind.config.createWindmillsEnabled")
                .define("enabled", true);
        // The lower bound is 0.01 rather than 0, so this multiplier cannot be configured to zero;
        // default 0.05.
        CREATE_WINDMILL_MIN_MULTIPLIER = builder.comment(
                        "Minimum speed multiplier for very weak winds. At exactly zero wind, assembled bearings instead run at an absolute 0.1 RPM.")
                .translation("livingwind.config.createWindmillMinMultiplier")
                .defineInRange("minimumMultiplier", 0.05D, 0.01D, 2.0D);
        // Range 0.5 to 4.0, default 2.5; its lower bound sits above the minimum multiplier's
        // default of 0.05.
        CREATE_WINDMILL_MAX_MULTIPLIER = builder.comment(
                        "Generated RPM multiplier at Living Wind strength 2.0 or higher. Affects kinetic stress capacity.")
                .translation("livingwind.config.createWindmillMaxMultiplier")
                .defineInRange("maximumMultiplier", 2.5D, 0.5D, 4.0D);
        // Range 0.25 to 4.0 with default 1.0, so the coarsest allowed step is four times the
        // default.
        CREATE_WINDMILL_RPM_STEP = builder.comment(
                        "Target RPM quantization step, preventing minor wind fluctuations from rebuilding Create kinetic networks.")
                .translation("livingwind.config.createWindmillRpmStep")
                .defineInRange("rpmStep", 1.0D, 0.25D, 4.0D);
        // Range 0.25 to 8.0, default 1.0.
        CREATE_WINDMILL_MIN_RPM_CHANGE = builder.comment(
                        "Minimum RPM difference required to refresh a kinetic network.")
                .translation("livingwind.config.createWindmillMinRpmChange")
                .defineInRange("minimumRpmChange", 1.0D, 0.25D, 8.0D);
        // Range 0.5 to 32.0, default 6.0; checked separately from the minimum change above.
        CREATE_WINDMILL_MAX_CHANGE_PER_UPDATE = builder.comment(
                        "Maximum RPM increase/decrease in one refresh. Prevents instantaneous huge speed jumps.")
                .translation("livingwind.config.createWindmillMaxRpmChange")
                .defineInRange("maximumChangePerUpdate", 6.0D, 0.5D, 32.0D);
        // Range 20 to 200 ticks, which at 20 ticks per second is 1 to 10 seconds; the default 40
        // is 2 seconds.
        CREATE_WINDMILL_UPDATE_TICKS = builder.comment(
                        "Minimum tick interval between kinetic network speed checks per bearing. 40 ticks = 2 seconds.")
                .translation("livingwind.config.createWindmillUpdateTicks")
                .defineInRange("updateTicks", 40, 20, 200);
        builder.pop();

        // All keys here sit under the aeronautics path, and several file keys differ from the
        // field names.
        builder.comment(
                        "Optional Sable / Create Aeronautics vehicle wind physics. Server-authoritative; has no effect without Sable installed.")
                .translation("livingwind.config.section.aeronautics").push("aeronautics");
        // Default true; stored as aeronautics.enabled.
        AERONAUTICS_WIND_ENABLED = builder.comment(
                        "Let wind push assembled Sable contraptions with Aeronautics envelopes, Create sails, or tagged balloon blocks (including Coasters: Simulated). Disabled automatically when Sable is absent or AeroWeather supplies physics.")
                .translation("livingwind.config.aeronauticsWindEnabled")
                .define("enabled", true);
        // The file key is forceMultiplier; range 0 to 5, default 1.0.
        AERONAUTICS_WIND_MULTIPLIER = builder.comment(
                        "Wind force multiplier on eligible airships/sail-bearing contraptions. 1.0x is the balanced, playtested baseline (formerly 0.30x); 0 disables the force.")
                .translation("livingwind.config.aeronauticsWindMultiplier")
                .defineInRange("forceMultiplier", 1.0D, 0.0D, 5.0D);
        // Field name and file key differ: the key is kineticConversionBearingEnabled, and its
        // translation key uses the same wording.
        AERONAUTICS_KINETIC_BEARING_ENABLED = builder.comment(
                        "Drive Transmission & Linkage Kinetic Conversion Bearings with Living Wind. Only assembled Sable rotors with Create windmill sails generate torque. NeoForge 1.21.1 only.")
                .translation("livingwind.config.kineticConversionBearingEnabled")
                .define("kineticConversionBearingEnabled", true);
        // Key kineticConversionBearingTorqueMultiplier, range 0 to 5, default 1.0.
        AERONAUTICS_KINETIC_BEARING_MULTIPLIER = builder.comment(
                        "Transmission & Linkage windmill power multiplier. 1.0 uses the stronger v1.3.7 wind-drive balance; higher values provide more power under load. 0 disables wind drive (drag remains).")
                .translation("livingwind.config.kineticConversionBearingTorqueMultiplier")
                .defineInRange("kineticConversionBearingTorqueMultiplier", 1.0D, 0.0D, 5.0D);
        // Default false.
        AERONAUTICS_KINETIC_BEARING_DEBUG = builder.comment(
                        "Diagnostic: log rotor sail layout every 10 seconds, plus wind strength, RPM and limiting forces every 5 seconds. Enable only for testing.")
                .translation("livingwind.config.kineticConversionBearingDebug")
                .define("kineticConversionBearingDebug", false);
        // Default false; file key ordinaryWindEnabled.
        AERONAUTICS_ORDINARY_WIND_ENABLED = builder.comment(
                        "Also push ordinary Sable contraptions without envelopes, sails or balloon blocks, by their silhouette against the wind. Off while a mod with its own marine sail physics is installed.")
                .translation("livingwind.config.aeronauticsOrdinaryWindEnabled")
                .define("ordinaryWindEnabled", false);
        // Key ordinaryForceMultiplier, separate from forceMultiplier above, range 0 to 5 with
        // default 1.0.
        AERONAUTICS_ORDINARY_WIND_MULTIPLIER = builder.comment(
                        "Wind force multiplier on ordinary contraptions. 0 disables the force.")
                .translation("livingwind.config.aeronauticsOrdinaryWindMultiplier")
                .defineInRange("ordinaryForceMultiplier", 1.0D, 0.0D, 5.0D);
        builder.pop();

        // A section with a single boolean value.
        builder.comment(
                        "Optional Create: High Seas wind integration. Replaces its wind queries with Living Wind, leaving sail physics to High Seas. Requires Create: High Seas.")
                .translation("livingwind.config.section.highSeas").push("highSeas");
        // Default true; stored as highSeas.enabled.
        HIGH_SEAS_WIND_ENABLED = builder.comment(
                        "When High Seas is installed, feed its sails, wind vane, and wind visuals from Living Wind's synchronized weather instead of High Seas' procedural wind.",
                        "Turn off to restore High Seas' original wind simulation and behavior.")
                .translation("livingwind.config.highSeasWindEnabled")
                .define("enabled", true);
        builder.pop();

        // One switch and two multipliers, under the theBeyond path.
        builder.comment(
                        "The Beyond 1.0.x (NeoForge 1.21.1): calm End except a local breeze in Lustrous Echoes and wind during Migration Storms.")
                .translation("livingwind.config.section.theBeyond").push("theBeyond");
        // Default true.
        BEYOND_END_WIND_ENABLED = builder.comment(
                        "Give The Beyond's Lustrous Echoes biome a breeze and create wind during End thunderstorms. The End stays calm elsewhere; explicit dimension overrides always win. Disable to restore ordinary End settings.")
                .translation("livingwind.config.theBeyondEnabled")
                .define("enabled", true);
        // Range 0 to 3, default 1.0; bounded independently of the storm multiplier.
        BEYOND_BIOME_WIND_MULTIPLIER = builder.comment(
                        "Strength of the small Lustrous Echoes breeze during clear weather. 0 disables biome wind, but storms still work.")
                .translation("livingwind.config.theBeyondBiomeMultiplier")
                .defineInRange("biomeWindMultiplier", 1.0D, 0.0D, 3.0D);
        // Range 0 to 3, default 1.0, separate key stormWindMultiplier.
        BEYOND_STORM_WIND_MULTIPLIER = builder.comment(
                        "Strength of Living Wind during The Beyond's End thunder/Migration Storm. 0 disables storm wind, but the biome breeze remains.")
                .translation("livingwind.config.theBeyondStormMultiplier")
                .defineInRange("stormWindMultiplier", 1.0D, 0.0D, 3.0D);
        builder.pop();

        // A switch and a conversion multiplier, under the createAtmospherics path.
        builder.comment(
                        "Optional Create: Atmospherics (aeronauticswinds) wind-source integration. NeoForge 1.21.1 only; weather and ship physics remain native.")
                .translation("livingwind.config.section.createAtmospherics").push("createAtmospherics");
        // Default true.
        CREATE_ATMOSPHERICS_WIND_ENABLED = builder.comment(
                        "Use Living Wind's server-authoritative direction and strength for Create: Atmospherics' wind simulation. Disable to restore its own wind system. Existing independent weather remains intact.")
                .translation("livingwind.config.createAtmosphericsWindEnabled")
                .define("enabled", true);
        // Range 0 to 3, default 1.0; 0 is accepted.
        CREATE_ATMOSPHERICS_WIND_MULTIPLIER = builder.comment(
                        "Atmospherics wind conversion multiplier. 1.0 maps Living Wind strength 0.5 to about 6 m/s. Wind is capped at 55 m/s. Zero gives calm wind.")
                .translation("livingwind.config.createAtmosphericsWindMultiplier")
                .defineInRange("windMultiplier", 1.0D, 0.0D, 3.0D);
        builder.pop();

        // A section with a single boolean value.
        builder.comment(
                        "Optional Small Ships 2.0 wind integration. The ships retain their sailing physics and use Living Wind's direction/strength instead of independently generated wind.")
                .translation("livingwind.config.section.smallShips").push("smallShips");
        // Default true.
        SMALL_SHIPS_WIND_ENABLED = builder.comment(
                        "Use Living Wind as Small Ships' wind source when Small Ships is installed. Disable to restore its independent wind simulation.")
                .translation("livingwind.config.smallShipsWindEnabled")
                .define("enabled", true);
        builder.pop();

        // A switch and a multiplier, under the treasureBalloons path.
        builder.comment("Optional Realm RPG: Treasure Balloons flight integration (both loaders). Has no effect without the other mod.")
                .translation("livingwind.config.section.treasureBalloons").push("treasureBalloons");
        // Default true.
        TREASURE_BALLOONS_WIND_ENABLED = builder.comment(
                        "Let Living Wind push intact Treasure Balloons in its direction, speeding them up downwind and slowing them upwind. Disable to restore the original cardinal-direction flight.")
                .translation("livingwind.config.treasureBalloonsWindEnabled")
                .define("enabled", true);
        // Range 0 to 5, default 1.0; its windMultiplier key repeats in several sections and is
        // told apart only by the section path.
        TREASURE_BALLOONS_WIND_MULTIPLIER = builder.comment(
                        "Strength of wind-driven Treasure Balloon drift. 1.0 is balanced; 0 disables drift. Does not affect popped balloons.")
                .translation("livingwind.config.treasureBalloonsWindMultiplier")
                .defineInRange("windMultiplier", 1.0D, 0.0D, 5.0D);
        builder.pop();

        // A switch and a multiplier, under the delightOfFlight path.
        builder.comment("Optional Delight o' Flight Phantom Membrane Balloon wind drift (Forge 1.20.1 / NeoForge 1.21.1). Has no effect without the other mod.")
                .translation("livingwind.config.section.delightOfFlight").push("delightOfFlight");
        // Default true.
        DELIGHT_OF_FLIGHT_BALLOON_WIND_ENABLED = builder.comment(
                        "Allow Phantom Membrane Balloons to drift horizontally with Living Wind while rising. Keeps the balloon's original vertical flight and item drops.")
                .translation("livingwind.config.delightOfFlightBalloonWindEnabled")
                .define("enabled", true);
        // Range 0 to 5, default 1.0.
        DELIGHT_OF_FLIGHT_BALLOON_WIND_MULTIPLIER = builder.comment(
                        "Horizontal balloon drift strength. 0 disables drift, 1.0 is balanced. Maximum drift is capped to prevent excessive movement.")
                .translation("livingwind.config.delightOfFlightBalloonWindMultiplier")
                .defineInRange("windMultiplier", 1.0D, 0.0D, 5.0D);
        builder.pop();

        // A switch and a multiplier, under the superbWarfare path.
        builder.comment("Optional Superb Warfare 0.8.9.2 fixed-wing aircraft wind integration (Forge 1.20.1 / NeoForge 1.21.1). No dependency on Superb Warfare.")
                .translation("livingwind.config.section.superbWarfare").push("superbWarfare");
        // Default true.
        SUPERB_WARFARE_AIRCRAFT_WIND_ENABLED = builder.comment(
                        "Allow Living Wind to gently accelerate Superb Warfare planes and jets horizontally while airborne. Does not change engine power, pitch or lift.")
                .translation("livingwind.config.superbWarfareAircraftWindEnabled")
                .define("enabled", true);
        // Range 0 to 5, default 1.0.
        SUPERB_WARFARE_AIRCRAFT_WIND_MULTIPLIER = builder.comment(
                        "Horizontal wind acceleration multiplier for Superb Warfare aircraft. 0 means no wind effect; 1.0 is subtle; acceleration is capped to avoid extreme gusts.")
                .translation("livingwind.config.superbWarfareAircraftWindMultiplier")
                .defineInRange("windMultiplier", 1.0D, 0.0D, 5.0D);
        builder.pop();

        // Holds the enable switch, speed scale, speed bound, update interval and the combine
        // switch, under the valkyrienSkies path.
        builder.comment("Optional Valkyrien Skies 2 wind source for ship drag (also used by Eureka and Clockwork). Has no effect without the other mod.")
                .translation("livingwind.config.section.valkyrienSkies").push("valkyrienSkies");
        // Default true.
        VS_WIND_ENABLED = builder.comment(
                        "Add Living Wind as an aerodynamic wind source to Valkyrien Skies ships. Independent from Entity Wind.")
                .translation("livingwind.config.vsWindEnabled")
                .define("enabled", true);
        // Read as the descriptions define them, at the default scale 10 a strength of 0.6 gives 6,
        // while 1.5 would give 15 and meet the default bound of 12.
        VS_WIND_SPEED_SCALE = builder.comment(
                        "Wind speed handed to Valkyrien Skies per unit of Living Wind strength.")
                .translation("livingwind.config.vsWindSpeedScale")
                .defineInRange("windSpeedScale", 10.0D, 0.0D, 20.0D);
        // Range 0 to 40, default 12; bounded separately from the scale, which reaches 20.
        VS_WIND_MAX_SPEED = builder.comment("Upper bound of the wind speed handed to Valkyrien Skies.")
                .translation("livingwind.config.vsWindMaxSpeed")
                .defineInRange("maxWindSpeed", 12.0D, 0.0D, 40.0D);
        // Range 1 to 40 ticks, so from every tick to every 2 seconds; the default 10 is half a
        // second at 20 ticks per second.
        VS_WIND_UPDATE_TICKS = builder.comment("Ticks between ship wind updates.")
                .translation("livingwind.config.vsWindUpdateTicks")
                .defineInRange("updateTicks", 10, 1, 40);
        // Default false; file key combineWithWeather2.
        VS_WIND_WITH_WEATHER2 = builder.comment(
                        "OFF: Living Wind adds no ship wind while Weather2 is installed, avoiding stacked wind sources. ON: both supply wind.")
                .translation("livingwind.config.vsWindWithWeather2")
                .define("combineWithWeather2", false);
        builder.pop();

        // A switch and a multiplier, under the valkyrienSails path.
        builder.comment("Optional Valkyrien Sails wind integration. Has no effect without the other mod.")
                .translation("livingwind.config.section.valkyrienSails").push("valkyrienSails");
        // Default true.
        VALKYRIEN_SAILS_WIND_ENABLED = builder.comment(
                        "Use Living Wind's direction and strength for Valkyrien Sails. Disable to restore its own wind.")
                .translation("livingwind.config.valkyrienSailsWindEnabled")
                .define("enabled", true);
        // Range 0 to 3, default 1.0.
        VALKYRIEN_SAILS_WIND_MULTIPLIER = builder.comment("Multiplier on the wind strength handed to Valkyrien Sails.")
                .translation("livingwind.config.valkyrienSailsWindMultiplier")
                .defineInRange("windMultiplier", 1.0D, 0.0D, 3.0D);
        builder.pop();

        // A switch and a scale, under the alekiShips path.
        builder.comment("Optional Aleki's Nifty Ships sail wind integration. Has no effect without the other mod.")
                .translation("livingwind.config.section.alekiShips").push("alekiShips");
        // Default true.
        ALEKI_SHIPS_WIND_ENABLED = builder.comment(
                        "Answer Nifty Ships' wind queries with Living Wind's position-aware direction and strength. Disable to restore its own wind.")
                .translation("livingwind.config.alekiShipsWindEnabled")
                .define("enabled", true);
        // Range 0 to 1.0, default 0.2; file key windScale.
        ALEKI_SHIPS_WIND_SCALE = builder.comment("Nifty Ships wind speed per unit of Living Wind strength; the speed is capped at 0.2.")
                .translation("livingwind.config.alekiShipsWindScale")
                .defineInRange("windScale", 0.2D, 0.0D, 1.0D);
        builder.pop();

        // A switch and a multiplier, under the tumbleweed path.
        builder.comment("Optional Tumbleweed wind integration. Has no effect without the other mod.")
                .translation("livingwind.config.section.tumbleweed").push("tumbleweed");
        // Default true.
        TUMBLEWEED_WIND_ENABLED = builder.comment(
                        "Roll tumbleweeds with Living Wind. Disable to hand their wind back to Tumbleweed.")
                .translation("livingwind.config.tumbleweedWindEnabled")
                .define("enabled", true);
        // Range 0 to 5, default 1.0.
        TUMBLEWEED_WIND_MULTIPLIER = builder.comment("Tumbleweed rolling speed multiplier. 0 hands the wind back to Tumbleweed.")
                .translation("livingwind.config.tumbleweedWindMultiplier")
                .defineInRange("windMultiplier", 1.0D, 0.0D, 5.0D);
        builder.pop();

        // A switch and an influence value, under the mekanism path.
        builder.comment("Optional Mekanism Generators wind generator integration. Has no effect without the other mod.")
                .translation("livingwind.config.section.mekanism").push("mekanism");
        // Default true.
        MEKANISM_WIND_ENABLED = builder.comment(
                        "Scale wind generator power and rotor speed with Living Wind; OFF preserves existing power generation.")
                .translation("livingwind.config.mekanismWindEnabled")
                .define("enabled", true);
        // Range 0 to 3, default 1.0.
        MEKANISM_WIND_INFLUENCE = builder.comment("Wind generation influence. 1.0 leaves generation unchanged at strength 0.5; the scale is capped at 3.")
                .translation("livingwind.config.mekanismWindInfluence")
                .defineInRange("influence", 1.0D, 0.0D, 3.0D);
        builder.pop();

        // Windmill and glider settings share this section, so their keys carry windmill and glider
        // prefixes instead of a plain enabled and influence pair.
        builder.comment("Optional Immersive Engineering windmill and glider integration. Has no effect without the other mod.")
                .translation("livingwind.config.section.immersiveEngineering").push("immersiveEngineering");
        // Default true; file key windmillEnabled.
        IE_WINDMILL_WIND_ENABLED = builder.comment(
                        "ON: wind changes windmill rotation and dynamo generation; OFF restores native behavior.")
                .translation("livingwind.config.ieWindmillWindEnabled")
                .define("windmillEnabled", true);
        // Range 0 to 3, default 1.0, key windmillInfluence.
        IE_WINDMILL_WIND_INFLUENCE = builder.comment("Windmill wind influence. 1.0 leaves the speed unchanged at strength 0.5; the scale is capped at 3.")
                .translation("livingwind.config.ieWindmillWindInfluence")
                .defineInRange("windmillInfluence", 1.0D, 0.0D, 3.0D);
        // Default true; file key gliderEnabled.
        IE_GLIDER_WIND_ENABLED = builder.comment("Let wind push players flying the Immersive Engineering glider.")
                .translation("livingwind.config.ieGliderWindEnabled")
                .define("gliderEnabled", true);
        // Range 0 to 3, default 1.0, key gliderInfluence.
        IE_GLIDER_WIND_INFLUENCE = builder.comment("Glider wind influence. 0 disables the push; it is capped per tick.")
                .translation("livingwind.config.ieGliderWindInfluence")
                .defineInRange("gliderInfluence", 1.0D, 0.0D, 3.0D);
        builder.pop();

        // A switch and an influence value, under the immersiveAircraft path.
        builder.comment("Optional Immersive Aircraft wind integration. Has no effect without the other mod.")
                .translation("livingwind.config.section.immersiveAircraft").push("immersiveAircraft");
        // Default true.
        IMMERSIVE_AIRCRAFT_WIND_ENABLED = builder.comment(
                        "Replace native aircraft wind with directional Living Wind drift and turbulence while airborne.")
                .translation("livingwind.config.immersiveAircraftWindEnabled")
                .define("enabled", true);
        // Range 0 to 3, default 1.0.
        IMMERSIVE_AIRCRAFT_WIND_INFLUENCE = builder.comment("Aircraft wind influence. 0 disables the effect.")
                .translation("livingwind.config.immersiveAircraftWindInfluence")
                .defineInRange("influence", 1.0D, 0.0D, 3.0D);
        builder.pop();

        // Holds only the snapshot interval.
        builder.comment("Low-frequency server-to-client wind synchronization.")
                .translation("livingwind.config.section.network").push("network");
        // Range 10 to 200 ticks, which is half a second to 10 seconds at 20 ticks per second.
        SYNC_INTERVAL_TICKS = builder.comment("Small wind snapshot interval. 40 ticks is every 2 seconds.")
                .translation("livingwind.config.syncIntervalTicks")
                .defineInRange("syncIntervalTicks", 40, 10, 200);
        builder.pop();

        // Runs after every push has been popped, so the builder is back at its root level when the
        // spec is built.
        SPEC = builder.build();

    }

    /**
     * Accepts entries of the form id=number. For "minecraft:zombie=2.5" the split gives the id
     * "minecraft:zombie" and the number 2.5, which passes; "minecraft:zombie=12" fails the upper
     * bound and "minecraft:zombie" alone has no separator.
     */
    private static boolean validEntityMultiplier(final Object value) {
        if (value instanceof String text) {
            // Splits at the last equals sign, so anything before it, other equals signs included,
            // counts as the id and must still pass validEntityId.
            final int separator = text.lastIndexOf('=');
            // A separator at −1 means there is no equals sign and at 0 means the id is empty; both
            // are rejected before any parsing.
            if (separator <= 0 || !validEntityId(text.substring(0, separator).trim())) {
                return false;
            }
            try {
                // Both parts are trimmed first, so spaces around the equals sign are accepted;
                // parseDouble also takes exponent forms such as "1e1", which gives 10.
                final double multiplier = Double.parseDouble(text.substring(separator + 1).trim());
                // isFinite rejects the NaN and Infinity spellings that parseDouble accepts; both
                // bounds are inclusive, so 0 and 10 pass.
                return Double.isFinite(multiplier) && multiplier >= 0.0D && multiplier <= 10.0D;
            } catch (final NumberFormatException ignored) {
                return false;
            }
        }
        // Non-string elements are rejected, since the config file may hold any value type.
        return false;
    }

    /**
     * Requires a colon in addition to Identifier.tryParse succeeding, so "zombie" fails even
     * though it would parse on its own; this is stricter than the dimension blacklist check.
     */
    private static boolean validEntityId(final Object value) {
        return value instanceof String id && !id.isBlank() && id.contains(":")
                && Identifier.tryParse(id) != null;
    }

    /**
     * Stored in the file by constant name, so renaming a constant changes which saved values are
     * accepted.
     */
    public enum NetherWindMode {
        DISABLED,
        REDUCED_GUSTY,
        NORMAL
    }

    /**
     * Like NetherWindMode it has DISABLED and NORMAL, but its middle option is VERY_WEAK instead
     * of REDUCED_GUSTY.
     */
    public enum EndWindMode {
        DISABLED,
        VERY_WEAK,
        NORMAL
    }

    /**
     * Private so the class cannot be instantiated; all access goes through the static handles.
     */
    private WindConfig() {
    }
}

/*
 * Builds the client-side wind configuration once, in a static initializer that walks one
 * ModConfigSpec.Builder through nested push/pop sections and stores each returned value handle in
 * a public static final field for other client code to read. The order of the define calls between
 * each push and pop fixes every key's path in the config file. Leaf names such as enabled, density
 * or windMultiplier repeat, and they stay distinct only because each sits under a different
 * section. List options are checked entry by entry through predicates: identifier parsing,
 * isResponseEntry, and the validEntry methods of three client helper classes. SPEC is built last,
 * after every handle exists; debugHudMode and setDebugHudMode reconcile the hudMode enum with the
 * older showHud boolean.
 */
package com.pelvoria.livingwind.config;

import com.pelvoria.livingwind.client.AmbientEmitterBlocks;
import com.pelvoria.livingwind.client.LeafParticleTypes;
import com.pelvoria.livingwind.client.ShelterBlockOverrides;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Holds only static state and has a private constructor, so it is a namespace for the config
 * handles rather than an object anyone instantiates. Every field is assigned exactly once inside
 * the static block below, which Java requires of static final fields. Readers of these handles
 * therefore see fully built ModConfigSpec value objects as soon as the class is initialised.
 */
public final class ClientWindConfig {
    /**
     * Assigned as the very last statement of the static block, from builder.build(), so the
     * finished spec includes every handle defined before it; moving the build call earlier would
     * leave later options outside the spec.
     */
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.BooleanValue AFFECT_EXISTING_PARTICLES;
    public static final ModConfigSpec.DoubleValue PARTICLE_WIND_FORCE;
    /**
     * Element type is a wildcard String list because defineListAllowEmpty returns
     * ConfigValue<List<? extends T>>; callers get strings and must parse them into identifiers
     * themselves.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> PARTICLE_FILTER;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> BUILTIN_BLACKLIST_EXCEPTIONS;
    /**
     * Entries stay raw strings of the form id=multiplier; isResponseEntry only decides whether a
     * string is kept, and turning it into a number is left to the code that reads this list.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> PARTICLE_RESPONSE_MULTIPLIERS;
    /**
     * Plain boolean with default false and no translation key, so it is stored like any other
     * option but is not meant to be shown as a labelled setting.
     */
    public static final ModConfigSpec.BooleanValue STREAMS_REFLOWING_DEFAULTS_MIGRATED;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> AMBIENT_BLOCK_EMITTER_OVERRIDES;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> SHELTER_BLOCK_OVERRIDES;
    public static final ModConfigSpec.BooleanValue AMBIENT_PARTICLES;
    public static final ModConfigSpec.IntValue AMBIENT_SAMPLES_PER_TICK;
    public static final ModConfigSpec.IntValue AMBIENT_RADIUS;
    public static final ModConfigSpec.DoubleValue AMBIENT_MIN_WIND;
    public static final ModConfigSpec.DoubleValue AMBIENT_DENSITY_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue AMBIENT_WIND_RESPONSE_SCALE;
    public static final ModConfigSpec.DoubleValue AMBIENT_LIFT_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue AMBIENT_SWAY_MULTIPLIER;
    public static final ModConfigSpec.IntValue AMBIENT_LIFETIME_MIN_TICKS;
    public static final ModConfigSpec.IntValue AMBIENT_LIFETIME_MAX_TICKS;
    public static final ModConfigSpec.BooleanValue WIND_STREAKS_ENABLED;
    public static final ModConfigSpec.DoubleValue WIND_STREAKS_DENSITY;
    public static final ModConfigSpec.DoubleValue WIND_STREAKS_MIN_STRENGTH;
    public static final ModConfigSpec.IntValue WIND_STREAKS_MAX_ACTIVE;
    public static final ModConfigSpec.BooleanValue LEAF_PARTICLES_ENABLED;
    /**
     * Typed EnumValue handles like this one store the enum constant by name, and get() returns the
     * constant, so callers can switch on it directly.
     */
    public static final ModConfigSpec.EnumValue<VanillaLeavesSource> VANILLA_LEAVES_SOURCE;
    public static final ModConfigSpec.BooleanValue VANILLA_LEAVES_WIND_COMPAT;
    public static final ModConfigSpec.DoubleValue LEAF_PARTICLE_DENSITY;
    public static final ModConfigSpec.BooleanValue LEAF_TEXTURE_COLORS;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> LEAF_TYPE_OVERRIDES;
    public static final ModConfigSpec.DoubleValue CONIFER_SPAWN_MULTIPLIER;
    public static final ModConfigSpec.IntValue LEAF_PARTICLE_RADIUS;
    public static final ModConfigSpec.DoubleValue LEAF_PARTICLE_WIND_RESPONSE;
    public static final ModConfigSpec.BooleanValue SEASONAL_PARTICLES_ENABLED;
    public static final ModConfigSpec.DoubleValue SEASONAL_PARTICLES_INTENSITY;
    public static final ModConfigSpec.BooleanValue SEASONAL_SNOW_ENABLED;
    public static final ModConfigSpec.EnumValue<EclipticLeavesSource> ECLIPTIC_LEAVES_SOURCE;
    public static final ModConfigSpec.BooleanValue PRETTY_RAIN_COMPAT;
    public static final ModConfigSpec.BooleanValue PARTICLE_RAIN_COMPAT;
    public static final ModConfigSpec.BooleanValue BIOME_PARTICLE_WEATHER_COMPAT;
    public static final ModConfigSpec.DoubleValue BIOME_PARTICLE_WEATHER_MULTIPLIER;
    public static final ModConfigSpec.BooleanValue SCORCHFUL_DUST_COMPAT;
    public static final ModConfigSpec.DoubleValue SCORCHFUL_DUST_MULTIPLIER;
    public static final ModConfigSpec.BooleanValue ADVANCED_CHIMNEYS_WIND_COMPAT;
    public static final ModConfigSpec.DoubleValue PARTICLE_RAIN_WIND_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue PRETTY_RAIN_WIND_MULTIPLIER;
    public static final ModConfigSpec.EnumValue<FallingLeavesSource> FALLING_LEAVES_SOURCE;
    public static final ModConfigSpec.EnumValue<FallingLeavesPlusSource> FALLING_LEAVES_PLUS_SOURCE;
    public static final ModConfigSpec.BooleanValue FALLING_LEAVES_PLUS_WIND_COMPAT;
    public static final ModConfigSpec.BooleanValue PARTICULAR_FALLING_LEAVES_COMPAT;
    public static final ModConfigSpec.DoubleValue PARTICULAR_LEAF_MIN_DENSITY;
    public static final ModConfigSpec.DoubleValue PARTICULAR_LEAF_MAX_DENSITY;
    public static final ModConfigSpec.DoubleValue PARTICULAR_LEAF_FULL_WIND_STRENGTH;
    public static final ModConfigSpec.BooleanValue WIND_AUDIO_ENABLED;
    public static final ModConfigSpec.DoubleValue WIND_AUDIO_VOLUME;
    public static final ModConfigSpec.BooleanValue WIND_AUDIO_GUSTS;
    public static final ModConfigSpec.BooleanValue WIND_AUDIO_DIRECTIONAL_ENABLED;
    public static final ModConfigSpec.DoubleValue WIND_AUDIO_DIRECTIONAL_VOLUME;
    public static final ModConfigSpec.EnumValue<WindAudioDebugMode> WIND_AUDIO_DEBUG_MODE;
    public static final ModConfigSpec.BooleanValue WIND_AUDIO_ENVIRONMENTAL;
    public static final ModConfigSpec.EnumValue<WindAudioMode> WIND_AUDIO_MODE;
    public static final ModConfigSpec.EnumValue<DynamicSurroundingsWindMode> DYNAMIC_SURROUNDINGS_WIND_MODE;
    public static final ModConfigSpec.EnumValue<AmbiWindMode> AMBI_WIND_MODE;
    public static final ModConfigSpec.BooleanValue REDUCE_WIND_INDOORS;
    public static final ModConfigSpec.BooleanValue WIND_VANE_POINTS_DOWNWIND;
    public static final ModConfigSpec.BooleanValue WINDMILL_POINTS_DOWNWIND;
    public static final ModConfigSpec.DoubleValue SHELTER_EFFECTIVENESS;
    public static final ModConfigSpec.DoubleValue INDOOR_AUDIO_ATTENUATION;
    public static final ModConfigSpec.BooleanValue SHELTER_LOW_COST;
    public static final ModConfigSpec.BooleanValue SABLE_SUBLEVEL_SHELTER;
    public static final ModConfigSpec.BooleanValue SWINGING_SIGNS_COMPAT;
    public static final ModConfigSpec.DoubleValue SWINGING_SIGNS_WIND_MULTIPLIER;
    public static final ModConfigSpec.BooleanValue AMENDMENTS_WIND_COMPAT;
    public static final ModConfigSpec.DoubleValue AMENDMENTS_WIND_MULTIPLIER;
    public static final ModConfigSpec.BooleanValue SWINGING_LANTERNS_COMPAT;
    public static final ModConfigSpec.DoubleValue SWINGING_LANTERNS_WIND_MULTIPLIER;
    public static final ModConfigSpec.BooleanValue FWA_WIND_COMPAT;
    public static final ModConfigSpec.BooleanValue CHIMES_WIND_COMPAT;
    public static final ModConfigSpec.DoubleValue CHIMES_ANIMATION_WIND_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue CHIMES_SOUND_WIND_MULTIPLIER;
    public static final ModConfigSpec.BooleanValue SUPPLEMENTARIES_WIND_VANE_COMPAT;
    public static final ModConfigSpec.BooleanValue WINDBLOWN_WIND_COMPAT;
    public static final ModConfigSpec.DoubleValue WINDBLOWN_WIND_MULTIPLIER;
    public static final ModConfigSpec.BooleanValue INTERACTIVE_FOLIAGE_WIND_COMPAT;
    public static final ModConfigSpec.BooleanValue BEYOND_WIND_PARTICLE_COMPAT;
    public static final ModConfigSpec.BooleanValue GRASSIER_GRASS_WIND_COMPAT;
    public static final ModConfigSpec.DoubleValue GRASSIER_GRASS_WIND_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue GRASSIER_GRASS_WAVE_SPEED_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue FWA_WIND_IMPACT;
    public static final ModConfigSpec.DoubleValue FWA_CHAIN_INTENSITY;
    public static final ModConfigSpec.DoubleValue FWA_LANTERN_INTENSITY;
    /**
     * Read only by debugHudMode and setDebugHudMode in this class; the enum handle DEBUG_HUD_MODE
     * is the primary setting and this boolean is only a fallback when that enum is OFF.
     */
    public static final ModConfigSpec.BooleanValue DEBUG_HUD;
    public static final ModConfigSpec.EnumValue<DebugHudMode> DEBUG_HUD_MODE;
    public static final ModConfigSpec.BooleanValue SHADER_CLOUD_WIND_ENABLED;
    public static final ModConfigSpec.DoubleValue SHADER_CLOUD_WIND_MULTIPLIER;
    public static final ModConfigSpec.BooleanValue SHADER_BRIDGE_ENABLED;
    public static final ModConfigSpec.BooleanValue SHADER_AUTO_PATCH;
    public static final ModConfigSpec.DoubleValue SHADER_WAVING_MULTIPLIER;

    /**
     * Three-way selector for who spawns canopy leaves: LIVING_WIND is the default passed to
     * defineEnum, BOTH lets both sources run. Stored by constant name, so renaming or removing a
     * constant makes existing stored values invalid for this option.
     */
    public enum VanillaLeavesSource {
        LIVING_WIND,
        VANILLA,
        BOTH
    }
    /**
     * Same three-way shape as VanillaLeavesSource, for a different external leaf source; the
     * default chosen at its defineEnum call is LIVING_WIND.
     */
    public enum FallingLeavesSource {
        LIVING_WIND,
        PARTICULAR,
        BOTH
    }
    /**
     * Another one-local, one-external, BOTH selector; its handle ECLIPTIC_LEAVES_SOURCE is defined
     * inside the seasonal compatibility subsection with LIVING_WIND as default.
     */
    public enum EclipticLeavesSource {
        LIVING_WIND,
        ECLIPTIC_SEASONS,
        BOTH
    }

    /**
     * Selector for the leaf-source subsection defined under compatibility; LIVING_WIND is the
     * default there.
     */
    public enum FallingLeavesPlusSource {
        LIVING_WIND,
        FALLING_LEAVES_PLUS,
        BOTH
    }

    /**
     * OFF has a special meaning in debugHudMode: when the stored mode is OFF but the legacy
     * showHud flag is true, ALL is reported instead.
     */
    public enum DebugHudMode {
        OFF,
        SIMPLE,
        ALL,
        PARTICLES,
        AUDIO
    }

    /**
     * Default NORMAL, set in the debug section; the two other constants isolate one audio layer
     * each for testing.
     */
    public enum WindAudioDebugMode {
        NORMAL,
        STEREO_ONLY,
        DIRECTIONAL_ONLY
    }

    /**
     * Chooses the wind audio supplier when another ambience source is present; the stored key for
     * this enum is ambientSoundsMode, not the field name.
     */
    public enum WindAudioMode {
        LIVING_WIND,
        AMBIENT_SOUNDS,
        BOTH
    }

    /**
     * Independent of WindAudioMode; each selector has its own key in the windAudio section, so all
     * three can hold different choices at once.
     */
    public enum DynamicSurroundingsWindMode {
        LIVING_WIND,
        DYNAMIC_SURROUNDINGS,
        BOTH
    }

    /**
     * Third independent audio-source selector, also defaulting to LIVING_WIND.
     */
    public enum AmbiWindMode {
        LIVING_WIND,
        AMBI,
        BOTH
    }
    /**
     * Immutable empty default for responseMultipliers, so a freshly generated config writes that
     * list with no entries.
     */
    private static final List<String> DEFAULT_PARTICLE_RESPONSES = List.of();

    static {
        // One builder carries all sections; push moves it one level deeper and pop one level up,
        // so every push below has a matching pop and the builder is back at the root when build is
        // called.
        var builder = new ModConfigSpec.Builder();
        // The comment and translation set on the builder here apply to the section pushed next,
        // giving particleWind its description and GUI label.
        builder.comment("How synchronized wind pushes existing vanilla and modded particles.")
                .translation("livingwind.config.section.particleWind")
                .push("particleWind");
        // Stored as particleWind.affectExistingParticles with default true.
        AFFECT_EXISTING_PARTICLES = builder.comment("Allow Living Wind to push eligible existing particles.")
                .translation("livingwind.config.affectExistingParticles").define("affectExistingParticles", true);
        // Default 0.12 sits about halfway through the 0.0 to 0.25 range; the spec treats stored
        // values outside that range as invalid.
        PARTICLE_WIND_FORCE = builder
                .comment("Horizontal drift added to eligible particles. High wind is intentionally amplified",
                        "more strongly than light wind so storms and gusts are visually distinct.")
                .translation("livingwind.config.particleWindForce")
                .defineInRange("particleWindForce", 0.12D, 0.0D, 0.25D);
        // The predicate keeps an element only when it is a String that Identifier.tryParse
        // accepts; non-string elements and unparsable ids fail. The supplier provides the template
        // text for a new entry added through a config editor, and an empty list is a valid value.
        PARTICLE_FILTER = builder
                .comment("Your extra particle blacklist IDs.",
                        "Living Wind maintains built-in blacklist defaults separately; future updates never replace your custom entries.")
                .translation("livingwind.config.filter")
                .defineListAllowEmpty("filter", List.of(), () -> "minecraft:particle_id", value -> value instanceof String id && Identifier.tryParse(id) != null);
        // Uses the same identifier predicate and template as filter but has no translation call,
        // so it has no translation key of its own; its default is empty.
        BUILTIN_BLACKLIST_EXCEPTIONS = builder
                .comment("Optional built-in blacklist exclusions explicitly unlocked by the user in the particle filter editor.",
                        "Empty by default. The ordinary built-in protection stays active unless a user opts out.")
                .defineListAllowEmpty("builtinBlacklistExceptions", List.of(), () -> "minecraft:particle_id", value -> value instanceof String id && Identifier.tryParse(id) != null);
        // Element check is delegated to isResponseEntry, which accepts only id=number pairs with
        // the number between 0 and 10; the supplier's template minecraft:particle=1.0 itself
        // passes that check.
        PARTICLE_RESPONSE_MULTIPLIERS = builder
                .comment("Optional per-particle wind response multipliers, stored as modid:particle=multiplier.",
                        "1.0 keeps normal Living Wind response; values above 1 make a particle lighter/more wind-responsive;",
                        "values between 0 and 1 reduce response. Particular leaves default to 2.5x and SkyLands clouds to 0.25x.",
                        "Built-in mod defaults still apply to older configs; an explicit entry here overrides them.")
                .translation("livingwind.config.responseMultipliers")
                .defineListAllowEmpty("responseMultipliers", DEFAULT_PARTICLE_RESPONSES, () -> "minecraft:particle=1.0", ClientWindConfig::isResponseEntry);
        // Default false; the key sits in the particleWind section next to the response list it
        // relates to.
        STREAMS_REFLOWING_DEFAULTS_MIGRATED = builder
                .comment("Internal one-time upgrade marker for earlier Streams Reflowing 0.3x defaults.")
                .define("streamsReflowingDefaultsMigrated", false);
        // Closes particleWind; without this pop the ambientParticles section pushed next would
        // nest inside it and change every following key path.
        builder.pop();

        // Top-level section; its keys, including a second enabled and minimumWindStrength, live
        // under ambientParticles.
        builder.comment("Tiny world particles emitted by exposed blocks when wind is present.")
                .translation("livingwind.config.section.ambientParticles")
                .push("ambientParticles");
        // Each element is judged by AmbientEmitterBlocks.validEntry, the same helper class that
        // owns the emitter type names; the template is minecraft:grass_block=GRASS.
        AMBIENT_BLOCK_EMITTER_OVERRIDES = builder
                .comment("Override ambient 1x1 pixel particle emitters per block as modid:block=TYPE.",
                        "Types: GRASS, DUST, SAND, SNOW, LEAF, NETHER_DUST, NONE (disable).",
                        "Built-in vanilla tag and mod compatibility defaults are used unless overridden.",
                        "Choose blocks in the Ambient Pixel Block Emitters editor; missing mods are harmless.")
                .translation("livingwind.config.ambientBlockEmitterOverrides")
                .defineListAllowEmpty("blockEmitterOverrides", List.of(), () -> "minecraft:grass_block=GRASS", AmbientEmitterBlocks::validEntry);
        // Key is ambientParticles.enabled; the same leaf name enabled is reused in windStreaks,
        // windLeaves and several compatibility subsections without clashing.
        AMBIENT_PARTICLES = builder.comment("Enable ambient wind particles emitted by nearby blocks.")
                .translation("livingwind.config.ambientEnabled").define("enabled", true);
        // Range 0 to 32 with default 8; 0 is a legal value and means zero block samples per client
        // tick.
        AMBIENT_SAMPLES_PER_TICK = builder
                .comment("Random nearby block samples per client tick. The system deliberately avoids cubic area scans.")
                .translation("livingwind.config.samplesPerTick")
                .defineInRange("samplesPerTick", 8, 0, 32);
        // Radius in blocks, 4 to 48 with default 18.
        AMBIENT_RADIUS = builder.comment("Horizontal radius used for randomized ambient emitter samples.")
                .translation("livingwind.config.sampleRadius")
                .defineInRange("sampleRadius", 18, 4, 48);
        // Default 0.12 on a 0.0 to 1.5 scale; the windStreaks section has its own
        // minimumWindStrength key with a different default of 0.4.
        AMBIENT_MIN_WIND = builder.comment("Minimum local wind strength before ambient wind pixels can spawn.",
                        "Below this threshold no ambient wind particles are emitted.")
                .translation("livingwind.config.minimumWindStrength")
                .defineInRange("minimumWindStrength", 0.12D, 0.0D, 1.5D);
        // Default 1.3 on 0 to 4; 0 is allowed, and the option's text describes it as a
        // spawn-chance factor, not a sample count.
        AMBIENT_DENSITY_MULTIPLIER = builder
                .comment("Multiplier for ambient-particle spawn chance without increasing terrain sample count.",
                        "1.30 means roughly 30% more ambient particles for the same wind and sampling workload.")
                .translation("livingwind.config.ambientDensityMultiplier")
                .defineInRange("densityMultiplier", 1.3D, 0.0D, 4.0D);
        // Key windResponseScale, default 2.0, range 0 to 4, so the default sits exactly in the
        // middle of the allowed values.
        AMBIENT_WIND_RESPONSE_SCALE = builder
                .comment("User-facing scale for how strongly Living Wind's tiny ambient debris follows the wind.",
                        "The 1.0 scale is calibrated to the old 3.0 setting; the new default is 2.0 for stronger wind response.",
                        "Use values below/above 2.0 to reduce/increase the new default response.")
                .translation("livingwind.config.ambientWindResponseMultiplier")
                .defineInRange("windResponseScale", 2.0D, 0.0D, 4.0D);
        // Range 0 to 4 with default 1.0; the same range and default are used by swayMultiplier
        // below.
        AMBIENT_LIFT_MULTIPLIER = builder
                .comment("Controls the subtle upward lift of tiny ambient debris, especially in stronger wind.",
                        "This is deliberately gentle; higher values make motes rise more noticeably.")
                .translation("livingwind.config.ambientLiftMultiplier")
                .defineInRange("liftMultiplier", 1.0D, 0.0D, 4.0D);
        AMBIENT_SWAY_MULTIPLIER = builder
                .comment("Controls smooth cross-wind meandering of ambient debris.",
                        "This adds low-frequency turbulence without changing the main wind direction.")
                .translation("livingwind.config.ambientSwayMultiplier")
                .defineInRange("swayMultiplier", 1.0D, 0.0D, 4.0D);
        // Each lifetime bound is checked only against its own range of 20 to 600 ticks; at 20
        // ticks per second the default 100 is 5 seconds.
        AMBIENT_LIFETIME_MIN_TICKS = builder
                .comment("Minimum lifetime of an ambient wind pixel in ticks. 20 ticks = 1 second.")
                .translation("livingwind.config.ambientLifetimeMin")
                .defineInRange("minimumLifetimeTicks", 100, 20, 600);
        // Default 180 ticks is 9 seconds, so the defaults give lifetimes between 5 and 9 seconds;
        // the upper limit 600 is 30 seconds.
        AMBIENT_LIFETIME_MAX_TICKS = builder
                .comment("Maximum lifetime of an ambient wind pixel in ticks. 20 ticks = 1 second.")
                .translation("livingwind.config.ambientLifetimeMax")
                .defineInRange("maximumLifetimeTicks", 180, 20, 600);
        // Closes ambientParticles before the next top-level section.
        builder.pop();

        // Top-level windStreaks section; its enabled, density and minimumWindStrength keys are
        // separate from same-named keys elsewhere.
        builder.comment("Subtle Breath-of-the-Wild-inspired visual wind lines; fully client-side.")
                .translation("livingwind.config.section.windStreaks")
                .push("windStreaks");
        WIND_STREAKS_ENABLED = builder.comment("Draw soft, slightly curved wind streaks without any entities or trail particles.")
                .translation("livingwind.config.windStreaksEnabled").define("enabled", true);
        // Range 0 to 4 with default 1.0; 0 is allowed.
        WIND_STREAKS_DENSITY = builder.comment("Wind streak spawn density. 0 disables spawns without disabling other wind effects.")
                .translation("livingwind.config.windStreaksDensity").defineInRange("density", 1.0D, 0.0D, 4.0D);
        // Default 0.4 on a 0.0 to 2.5 range, a wider scale than the ambient minimum's 0.0 to 1.5.
        WIND_STREAKS_MIN_STRENGTH = builder.comment("Minimum local wind strength before wind streaks start appearing.")
                .translation("livingwind.config.windStreaksMinStrength")
                .defineInRange("minimumWindStrength", 0.4D, 0.0D, 2.5D);
        // At the default of 24 and 8 vertices per streak, up to 192 vertices are active; the
        // maximum 80 gives 640, and 0 allows none.
        WIND_STREAKS_MAX_ACTIVE = builder
                .comment("Hard limit on simultaneously active native wind streaks (8 vertices each).")
                .translation("livingwind.config.windStreaksMaxActive")
                .defineInRange("maxActive", 24, 0, 80);
        builder.pop();

        // Top-level windLeaves section; its density key is windLeaves.density, distinct from
        // windStreaks.density.
        builder.comment("Canopy-born, visibly tumbling native Minecraft leaf particles.")
                .translation("livingwind.config.section.windLeaves")
                .push("windLeaves");
        LEAF_PARTICLES_ENABLED = builder.comment("Generate native, tumbling leaves/petals/grass blades from exposed foliage and plants, independently of the tiny ambient particles.")
                .translation("livingwind.config.windLeavesEnabled").define("enabled", true);
        // Stored under windLeaves.vanillaLeavesSource with LIVING_WIND as default.
        VANILLA_LEAVES_SOURCE = builder.comment("Choose falling canopy leaves: Living Wind (default), vanilla Minecraft, or both.",
                        "Disabling Living Wind leaf effects or wind in the dimension restores vanilla leaves.",
                        "Living Wind grass and flower particles are unaffected by this selector. Other mod leaf-source settings still apply.",
                        "Falling Leaves Plus may independently replace vanilla particles for blocks in its configured leaf list.")
                .translation("livingwind.config.vanillaLeavesSource")
                .defineEnum("vanillaLeavesSource", VanillaLeavesSource.LIVING_WIND);
        VANILLA_LEAVES_WIND_COMPAT = builder
                .comment("Gently steer vanilla falling leaf particles with Living Wind, preserving vanilla gravity and collisions.",
                        "Respects the existing particle wind filter, response multipliers, shelter and water protection.")
                .translation("livingwind.config.vanillaLeavesWindCompat")
                .define("vanillaLeavesWindCompat", true);
        // Range 0 to 4 with default 1.0.
        LEAF_PARTICLE_DENSITY = builder.comment("Amount of windblown foliage and grass blades near trees, flowers and meadows; scales with wind strength and Minecraft particle settings.")
                .translation("livingwind.config.windLeavesDensity").defineInRange("density", 1.0D, 0.0D, 4.0D);
        LEAF_TEXTURE_COLORS = builder.comment("Derive flower/petal particle colors from loaded modded block textures.",
                        "Colors are sampled only once per block state, cached, and refreshed on resource-pack reload.",
                        "Disable to revert to biome tint, flower-name fallback, and map color only.")
                .translation("livingwind.config.windLeavesTextureColors")
                .define("textureDerivedColors", true);
        // Elements pass only if LeafParticleTypes.validEntry accepts them; the template
        // minecraft:spruce_leaves=CONIFER shows the block=TYPE form.
        LEAF_TYPE_OVERRIDES = builder
                .comment("Custom per-block leaf particle types: modid:block=CONIFER or modid:block=BROADLEAF.",
                        "Overrides take priority over block tags (including Vanilla Backport tags) and built-in species defaults.",
                        "Leave this list empty to use the automatically detected categories.")
                .translation("livingwind.config.windLeavesTypes")
                .defineListAllowEmpty("leafTypeOverrides", List.of(), () -> "minecraft:spruce_leaves=CONIFER", LeafParticleTypes::validEntry);
        // The upper bound 1.0 keeps needle emission at or below the broadleaf rate; the default
        // 0.85 and the lower bound 0 are both inside it.
        CONIFER_SPAWN_MULTIPLIER = builder
                .comment("Needle emission chance relative to normal broadleaf particles. 0.85 means 85% as many; 0 disables needles.",
                        "Applies only to Living Wind's native canopy particles; particle motion and shared spawn budget remain unchanged.")
                .translation("livingwind.config.windLeavesConiferDensity")
                .defineInRange("coniferSpawnMultiplier", 0.85D, 0.0D, 1.0D);
        // Radius in blocks from 8 to 48 with default 22, a larger default than the ambient sample
        // radius of 18.
        LEAF_PARTICLE_RADIUS = builder.comment("Radius of the lightweight foliage/plant-source sampling area in blocks.")
                .translation("livingwind.config.windLeavesRadius").defineInRange("radius", 22, 8, 48);
        // Range 0 to 3 with default 1.0.
        LEAF_PARTICLE_WIND_RESPONSE = builder.comment("How strongly the dedicated leaf particles follow Living Wind. Independent of generic particle wind force.")
                .translation("livingwind.config.windLeavesWindResponse").defineInRange("windResponse", 1.0D, 0.0D, 3.0D);
        builder.pop();

        // Opens the compatibility section; every integration subsection up to the supplementaries
        // pop is nested inside it, and it is closed by the second of the two pops at the end of
        // that run.
        builder.comment("Optional integrations with other mods.").translation("livingwind.config.section.compatibility")
                .push("compatibility");
        // Nested subsection, so its keys resolve to compatibility.seasonalCompatibility.<key>.
        builder.comment("Serene Seasons / Ecliptic Seasons seasonal foliage and snow effects. Uses the existing particle budgets and the current world season.")
                .translation("livingwind.config.section.seasonalCompatibility")
                .push("seasonalCompatibility");
        SEASONAL_PARTICLES_ENABLED = builder
                .comment("Make native leaf, petal, grass and ambient particles react to the current season. Respects normal leaf-source selection and emitter limits.")
                .translation("livingwind.config.seasonalParticlesEnabled")
                .define("seasonalParticlesEnabled", true);
        // Range 0 to 2 where 0, 1 and 2 are named in the option's own text; default 1.0.
        SEASONAL_PARTICLES_INTENSITY = builder
                .comment("Seasonal foliage/snow variation: 0 = unchanged, 1 = normal seasons, 2 = exaggerated seasonal particles. Native particle limits stay in effect.")
                .translation("livingwind.config.seasonalParticlesIntensity")
                .defineInRange("seasonalParticlesIntensity", 1.0D, 0.0D, 2.0D);
        SEASONAL_SNOW_ENABLED = builder
                .comment("Boost blowing snow above real snow-covered ground during winter. No snow is generated just from the calendar season.")
                .translation("livingwind.config.seasonalSnowEnabled")
                .define("seasonalSnowEnabled", true);
        // Defined inside the seasonal subsection, so its stored path is
        // compatibility.seasonalCompatibility.eclipticLeavesSource.
        ECLIPTIC_LEAVES_SOURCE = builder.comment("Choose falling tree-leaf particles when Ecliptic Seasons is installed.",
                        "LIVING_WIND (default): Living Wind only. ECLIPTIC_SEASONS: Ecliptic Seasons only. BOTH: both.",
                        "Flowers, flying blooms, grass and other seasonal effects are not changed.",
                        "Living Wind's leaves remain enabled if Ecliptic Seasons is not installed.",
                        "If Particular Reforged is also installed, its separate leaf-source option still applies.")
                .translation("livingwind.config.eclipticLeavesSource")
                .defineEnum("eclipticLeavesSource", EclipticLeavesSource.LIVING_WIND);
        // Returns to the compatibility level before the next integration subsection is pushed.
        builder.pop();
        builder.comment("Pretty Rain integration.").translation("livingwind.config.section.prettyRain")
                .push("prettyRain");
        // The field declaration order in this class differs from the define order here; only the
        // define order decides where a key appears in the file.
        PRETTY_RAIN_COMPAT = builder.comment("Make Pretty Rain's rain and desert dust use Living Wind's synchronized direction and strength.",
                        "Rolling shrubs/tumbleweeds use Living Wind direction only and keep Pretty Rain's own speed.",
                        "The compatibility code is inert when Pretty Rain is not installed.")
                .translation("livingwind.config.prettyRainCompat").define("prettyRainWind", true);
        // Range 0 to 2 with default 0.55, the same range and default as the other rain
        // subsection's multiplier.
        PRETTY_RAIN_WIND_MULTIPLIER = builder.comment("Horizontal Pretty Rain rain/dust velocity per unit of Living Wind strength.",
                        "Higher values create a steeper wind-driven rain angle during strong wind.",
                        "This multiplier does not change rolling shrub/tumbleweed speed.")
                .translation("livingwind.config.prettyRainWindMultiplier")
                .defineInRange("prettyRainWindMultiplier", 0.55D, 0.0D, 2.0D);
        builder.pop();
        builder.comment("Particle Rain integration.").translation("livingwind.config.section.particleRain")
                .push("particleRain");
        // Stored as compatibility.particleRain.particleRainWind with default true.
        PARTICLE_RAIN_COMPAT = builder
                .comment("Use Living Wind's direction and strength in the official Particle Rain 4.x wind system.",
                        "Controls rain, snow, dust and other weather particles; Particle Rain retains its own physics.",
                        "Requires Particle Rain 4.x and has no effect when it is absent. Independent of Pretty Rain.")
                .translation("livingwind.config.particleRainCompat")
                .define("particleRainWind", true);
        // Range 0 to 2 with default 0.55.
        PARTICLE_RAIN_WIND_MULTIPLIER = builder
                .comment("Strength of Living Wind sent into the official Particle Rain 4.x wind simulation.",
                        "The default (0.55) is calibrated for Particle Rain's cumulative wind physics.",
                        "Adjust the tilt and drift without changing Particle Rain's particle density or gravity.")
                .translation("livingwind.config.particleRainWindMultiplier")
                .defineInRange("particleRainWindMultiplier", 0.55D, 0.0D, 2.0D);
        builder.pop();
        builder.comment("Biome Particle Weather (Impactful Weather) integration.")
                .translation("livingwind.config.section.biomeParticleWeather")
                .push("biomeParticleWeather");
        // Default true; the key is biomeParticleWeatherWind within its own subsection.
        BIOME_PARTICLE_WEATHER_COMPAT = builder
                .comment("Steer Biome Particle Weather's rain, snow, blizzards, sandstorms and tumblebushes with Living Wind.",
                        "Respects particle blacklists and exposure; splashes, ripples, fireflies and stationary particles are unaffected.",
                        "Client-only optional compatibility. No dependency is required.")
                .translation("livingwind.config.biomeParticleWeatherCompat")
                .define("biomeParticleWeatherWind", true);
        // Range 0 to 3 with default 1.0; 0 is allowed.
        BIOME_PARTICLE_WEATHER_MULTIPLIER = builder
                .comment("Horizontal speed of Biome Particle Weather particles in Living Wind. 0 disables wind drift.",
                        "Leaves the mod's vertical physics, rendering, spawning and collision untouched.")
                .translation("livingwind.config.biomeParticleWeatherMultiplier")
                .defineInRange("biomeParticleWeatherMultiplier", 1.0D, 0.0D, 3.0D);
        builder.pop();
        builder.comment("Scorchful sandstorm dust wind (Fabric 1.20.1/1.21.1, NeoForge 1.21.1).")
                .translation("livingwind.config.section.scorchful")
                .push("scorchful");
        // Stored key windDrivenSandstormDust differs from the field name; the key is what the
        // config file holds.
        SCORCHFUL_DUST_COMPAT = builder
                .comment("Make Scorchful sandstorm dust follow Living Wind's synchronized direction and strength.",
                        "Disabling restores Scorchful's own horizontal dust motion. Does not affect sandstorm mechanics or fog.",
                        "Optional and client-only; no Scorchful dependency is required.")
                .translation("livingwind.config.scorchfulDustCompat")
                .define("windDrivenSandstormDust", true);
        // Range 0 to 3 with default 1.0.
        SCORCHFUL_DUST_MULTIPLIER = builder
                .comment("Horizontal Scorchful sandstorm dust movement multiplier. 0 removes wind drift.",
                        "Scorchful retains its own dust speed setting, vertical physics, spawning and rendering.")
                .translation("livingwind.config.scorchfulDustMultiplier")
                .defineInRange("dustWindMultiplier", 1.0D, 0.0D, 3.0D);
        builder.pop();
        builder.comment("Advanced Chimneys integration.").translation("livingwind.config.section.advancedChimneys")
                .push("advancedChimneys");
        // This subsection holds a single boolean and is popped right after it.
        ADVANCED_CHIMNEYS_WIND_COMPAT = builder
                .comment("Replace only Advanced Chimneys' outdoor smoke wind with Living Wind direction and strength.",
                        "Keeps the mod's original pipes, vents, pumps, chimney movement, collision and buoyancy.",
                        "The compatibility code is inactive when Advanced Chimneys is not installed.")
                .translation("livingwind.config.advancedChimneysWindCompat")
                .define("advancedChimneysOutdoorSmokeWind", true);
        builder.pop();
        builder.comment("Falling Leaves Plus integration (Minecraft 1.21.1).")
                .translation("livingwind.config.section.fallingLeavesPlus")
                .push("fallingLeavesPlus");
        // Default LIVING_WIND; it is one of several leaf-source selectors, each stored in a
        // different subsection.
        FALLING_LEAVES_PLUS_SOURCE = builder
                .comment("Choose the source of falling tree-leaf particles when Falling Leaves Plus is installed.",
                        "LIVING_WIND (default): Living Wind only. FALLING_LEAVES_PLUS: Falling Leaves Plus only. BOTH: both.",
                        "Includes Falling Leaves Plus branches, acorns, cones and snowy-leaf snowflakes.",
                        "Living Wind's flowers and grass are unaffected; native leaves remain as a fallback when the other mod is absent.",
                        "Particular and Ecliptic Seasons keep their separate source choices.")
                .translation("livingwind.config.fallingLeavesPlusSource")
                .defineEnum("fallingLeavesPlusSource", FallingLeavesPlusSource.LIVING_WIND);
        // Default true, stored in the same subsection as the source selector above.
        FALLING_LEAVES_PLUS_WIND_COMPAT = builder
                .comment("Replace Falling Leaves Plus's built-in horizontal leaf wind with synchronized Living Wind movement.",
                        "Applies to leaf/debris and snowflake particles, including visual-shape collision mode.",
                        "Preserves gravity, swirl animation, collisions, landing decay and particle textures.",
                        "When disabled, or before synchronized wind is available, Falling Leaves Plus keeps its original wind.",
                        "Honors Living Wind's particle wind toggle, blacklist and no-wind dimensions.")
                .translation("livingwind.config.fallingLeavesPlusWindCompat")
                .define("fallingLeavesPlusWindCompat", true);
        builder.pop();
        builder.comment("Particular integration.").translation("livingwind.config.section.particular")
                .push("particular");
        // Stored under compatibility.particular.fallingLeavesSource.
        FALLING_LEAVES_SOURCE = builder
                .comment("Choose which mod generates falling tree-leaf particles when Particular is installed.",
                        "LIVING_WIND (default): only Living Wind. PARTICULAR: only Particular. BOTH: both.",
                        "Living Wind flowers, petals and grass remain enabled regardless of this choice.",
                        "If Particular is absent, Living Wind leaves remain active as a fallback.")
                .translation("livingwind.config.fallingLeavesSource")
                .defineEnum("fallingLeavesSource", FallingLeavesSource.LIVING_WIND);
        // Default true; the option text ties its effect to AFFECT_EXISTING_PARTICLES, which is a
        // separate handle in the particleWind section.
        PARTICULAR_FALLING_LEAVES_COMPAT = builder
                .comment("When Particular leaves are selected, scale their spawn density with Living Wind strength.",
                        "Weak air sheds fewer leaves, while strong wind and gusts shed substantially more. Requires Affect Existing Particles to be enabled.",
                        "This is inert when Particular is not installed.")
                .translation("livingwind.config.particularLeavesCompat")
                .define("particularFallingLeavesWind", true);
        // The minimum and maximum density multipliers have different ranges, 0 to 4 here and 0 to
        // 8 for the maximum; defaults are 0.15 and 3.0.
        PARTICULAR_LEAF_MIN_DENSITY = builder
                .comment("Particular falling-leaf spawn multiplier at near-calm wind.")
                .translation("livingwind.config.particularLeavesMinDensity")
                .defineInRange("particularLeavesMinDensity", 0.15D, 0.0D, 4.0D);
        // Default 3.0, twenty times the default minimum of 0.15; each bound is checked only
        // against its own range.
        PARTICULAR_LEAF_MAX_DENSITY = builder
                .comment("Particular falling-leaf spawn multiplier once wind reaches the configured full-density strength.")
                .translation("livingwind.config.particularLeavesMaxDensity")
                .defineInRange("particularLeavesMaxDensity", 3.0D, 0.0D, 8.0D);
        // Lower bound 0.1 rather than 0, so this strength value can never be stored as zero;
        // default 1.2, upper bound 3.0.
        PARTICULAR_LEAF_FULL_WIND_STRENGTH = builder
                .comment("Altitude-adjusted wind strength at which Particular falling leaves reach maximum spawn density.")
                .translation("livingwind.config.particularLeavesFullWind")
                .defineInRange("particularLeavesFullWindStrength", 1.2D, 0.1D, 3.0D);
        builder.pop();
        // The shaderBridge subsection is pushed inside compatibility, so its keys, including
        // enabled, resolve to compatibility.shaderBridge.<key>.
        builder.comment("Experimental Complementary Reimagined r5.9.3 shader bridge, with or without Euphoria 1.10.5.")
                .translation("livingwind.config.section.shaderBridge")
                .push("shaderBridge");
        // Defined first in its subsection even though its field is declared after the other shader
        // handles; the define order is what fixes the file layout.
        SHADER_AUTO_PATCH = builder
                .comment("Apply compatible Complementary GLSL changes only in memory when shaders load.",
                        "Never modifies original shaderpacks. Legacy v1.3.x backups are restored safely if verified.",
                        "Restart after changing this option.")
                .translation("livingwind.config.shaderAutoPatch")
                .define("autoPatchEuphoriaShaders", true);
        SHADER_CLOUD_WIND_ENABLED = builder
                .comment("Drive supported Complementary cloud movement using Living Wind. Experimental; disable to restore native cloud movement.")
                .translation("livingwind.config.shaderCloudWindEnabled")
                .define("cloudWind", true);
        // Range 0 to 3 with default 1.0.
        SHADER_CLOUD_WIND_MULTIPLIER = builder
                .comment("Cloud drift speed multiplier applied to the shared cloud phase. Matching values keep players aligned; changing this value may shift the phase. 0 freezes Living Wind-driven translation.")
                .translation("livingwind.config.shaderCloudWindMultiplier")
                .defineInRange("cloudWindMultiplier", 1.0D, 0.0D, 3.0D);
        // Key compatibility.shaderBridge.enabled, one more reuse of the leaf name enabled.
        SHADER_BRIDGE_ENABLED = builder
                .comment("Publish synchronized Living Wind strength, direction, gusts and animation time to shader loaders.",
                        "Compatible Complementary packs support grass/leaves waving and Nether Storm drift.")
                .translation("livingwind.config.shaderBridgeEnabled").define("enabled", true);
        // Range 0 to 3 with default 1.0.
        SHADER_WAVING_MULTIPLIER = builder
                .comment("Amplitude multiplier for the optional Living Wind shader waving integration.",
                        "Set to 0 to make the shader calm when Living Wind is connected.")
                .translation("livingwind.config.shaderWavingMultiplier")
                .defineInRange("wavingMultiplier", 1.0D, 0.0D, 3.0D);
        builder.pop();
        builder.comment("Fancy World Animations wind-responsive chains and lanterns.")
                .translation("livingwind.config.section.fwa")
                .push("fancyWorldAnimations");
        // Key enabled inside the fancyWorldAnimations subsection.
        FWA_WIND_COMPAT = builder
                .comment("Link FWA swing animations to Living Wind strength, direction, gusts and shelter. Requires Fancy World Animations.")
                .translation("livingwind.config.fwaEnabled")
                .define("enabled", true);
        // Widest range among the swing options, 0 to 12 with default 6, halfway through the range.
        FWA_WIND_IMPACT = builder
                .comment("Overall impact of Living Wind on Fancy World Animations swinging objects. 0 = original FWA motion; 6 = visibly stronger wind-driven swings. Individual chain and lantern intensities are additional multipliers.")
                .translation("livingwind.config.fwaWindImpact")
                .defineInRange("windImpact", 6.0D, 0.0D, 12.0D);
        // The chain and lantern intensities share the range 0 to 3 and the default 1.0.
        FWA_CHAIN_INTENSITY = builder
                .comment("Strength of wind-driven chain movement; zero keeps chains mostly still while Living Wind is active.")
                .translation("livingwind.config.fwaChainIntensity")
                .defineInRange("chainIntensity", 1.0D, 0.0D, 3.0D);
        FWA_LANTERN_INTENSITY = builder
                .comment("Strength of wind-driven lantern movement.")
                .translation("livingwind.config.fwaLanternIntensity")
                .defineInRange("lanternIntensity", 1.0D, 0.0D, 3.0D);
        builder.pop();
        builder.comment("Chimes 2.1.1 optional wind-driven animation and ambient chime sounds.")
                .translation("livingwind.config.section.chimes")
                .push("chimes");
        // Default true under its own subsection key enabled.
        CHIMES_WIND_COMPAT = builder
                .comment("Make Chimes sway with Living Wind and vary ambient chiming frequency. Interaction sounds and tied chimes stay managed by Chimes.")
                .translation("livingwind.config.chimesEnabled")
                .define("enabled", true);
        // Range 0 to 5 with default 1.0.
        CHIMES_ANIMATION_WIND_MULTIPLIER = builder
                .comment("Multiplier for Chimes swaying in the local wind. 0 disables wind sway while retaining native interaction animations.")
                .translation("livingwind.config.chimesAnimationMultiplier")
                .defineInRange("animationWindMultiplier", 1.0D, 0.0D, 5.0D);
        // Range 0 to 3 with default 1.0, narrower than the animation multiplier's upper bound of
        // 5.
        CHIMES_SOUND_WIND_MULTIPLIER = builder
                .comment("Strength of local wind's effect on random ambient Chimes sounds. 0 preserves their original ambient sound frequency.")
                .translation("livingwind.config.chimesSoundMultiplier")
                .defineInRange("soundWindMultiplier", 1.0D, 0.0D, 3.0D);
        builder.pop();
        builder.comment("Swinging Hanging Signs integration; only the ambient sway changes, preserving bump and spring reactions.")
                .translation("livingwind.config.section.swingingSigns")
                .push("swingingSigns");
        SWINGING_SIGNS_COMPAT = builder
                .comment("Use Living Wind for swinging hanging signs; their original interaction spring remains unchanged.")
                .translation("livingwind.config.swingingSignsEnabled")
                .define("enabled", true);
        // Leaf key windMultiplier repeats in several subsections; each is a separate value because
        // the enclosing push differs.
        SWINGING_SIGNS_WIND_MULTIPLIER = builder
                .comment("How strongly wind moves hanging signs. Zero stops ambient wind sway; collisions still work.")
                .translation("livingwind.config.swingingSignsMultiplier")
                .defineInRange("windMultiplier", 1.0D, 0.0D, 3.0D);
        builder.pop();
        builder.comment("Amendments wall lantern and hanging sign pendulum animations (client-side only).")
                .translation("livingwind.config.section.amendments")
                .push("amendments");
        AMENDMENTS_WIND_COMPAT = builder
                .comment("Let Living Wind influence Amendments wall lanterns and hanging signs, preserving native collision, damping, and attachment rules.")
                .translation("livingwind.config.amendmentsEnabled")
                .define("enabled", true);
        // Range 0 to 3 with default 1.0.
        AMENDMENTS_WIND_MULTIPLIER = builder
                .comment("Strength of wind-driven Amendments swinging. 0 removes added wind force; original collision swinging remains.")
                .translation("livingwind.config.amendmentsMultiplier")
                .defineInRange("windMultiplier", 1.0D, 0.0D, 3.0D);
        builder.pop();
        builder.comment("Swinging Lanterns 2.0.4 integration; its physics, collisions and Create motion remain native.")
                .translation("livingwind.config.section.swingingLanterns")
                .push("swingingLanterns");
        SWINGING_LANTERNS_COMPAT = builder
                .comment("Use Living Wind direction and strength to drive Swinging Lanterns' existing wind input. Requires Swinging Lanterns; no extra forces are applied to its physics solver.")
                .translation("livingwind.config.swingingLanternsEnabled")
                .define("enabled", true);
        // Range 0 to 3 with default 1.0.
        SWINGING_LANTERNS_WIND_MULTIPLIER = builder
                .comment("Multiplier for Living Wind's sway and downwind lean of Swinging Lanterns. Light winds give gentle swings; stronger winds tilt lanterns downwind. Set to 0 for calm wind, or turn integration off for stock behavior.")
                .translation("livingwind.config.swingingLanternsMultiplier")
                .defineInRange("windMultiplier", 1.0D, 0.0D, 3.0D);
        builder.pop();
        builder.comment("Optional Windblown GPU foliage wind bridge (above-water plants only).")
                .translation("livingwind.config.section.windblown")
                .push("windblown");
        WINDBLOWN_WIND_COMPAT = builder
                .comment("Use Living Wind's direction and intensity for Windblown foliage. Underwater plants retain Windblown's independent current.")
                .translation("livingwind.config.windblownEnabled")
                .define("enabled", true);
        // Range 0 to 5 with default 1.0.
        WINDBLOWN_WIND_MULTIPLIER = builder
                .comment("Intensity multiplier; Windblown's own wind strength slider still applies.")
                .translation("livingwind.config.windblownMultiplier")
                .defineInRange("windMultiplier", 1.0D, 0.0D, 5.0D);
        builder.pop();
        builder.comment("Interactive Foliage 2.2.0 GPU grass-sway integration.")
                .translation("livingwind.config.section.interactiveFoliage")
                .push("interactiveFoliage");
        // This subsection also holds only one boolean before its pop.
        INTERACTIVE_FOLIAGE_WIND_COMPAT = builder
                .comment("Use Living Wind direction and strength for Interactive Foliage's grass waving. Enable Weather Wind in Interactive Foliage. Its entity interactions are unchanged.")
                .translation("livingwind.config.interactiveFoliageWind")
                .define("enabled", true);
        builder.pop();
        builder.comment("Optional The Beyond 1.0.x wind-particle steering; leaves its storm sky, sounds and gameplay untouched.")
                .translation("livingwind.config.section.theBeyond")
                .push("theBeyond");
        // Key steerWindParticles with default true.
        BEYOND_WIND_PARTICLE_COMPAT = builder
                .comment("Steer The Beyond's decorative wind streaks with Living Wind when it has wind in the End. Other The Beyond particles and effects stay unchanged.")
                .translation("livingwind.config.theBeyondParticleSteering")
                .define("steerWindParticles", true);
        builder.pop();
        builder.comment("Optional Grassier Grass 1.4.5 shader/compute grass and plant wind. All other Grassier Grass animation and trails remain unchanged.")
                .translation("livingwind.config.section.grassierGrass")
                .push("grassierGrass");
        GRASSIER_GRASS_WIND_COMPAT = builder
                .comment("Drive Grassier Grass blade lean, plant sway, rolling noise field and flying grass blades using Living Wind direction and strength. OFF restores Grassier Grass's original wind. No hard dependency.")
                .translation("livingwind.config.grassierGrassWindEnabled")
                .define("enabled", true);
        // Range 0 to 5 with default 1.0; the wave speed multiplier below uses the same range and
        // default.
        GRASSIER_GRASS_WIND_MULTIPLIER = builder
                .comment("Grassier Grass bending and wind-driven detached blade density; 1.0 matches Living Wind strength, 0 disables wind bending (interaction trails remain).")
                .translation("livingwind.config.grassierGrassWindMultiplier")
                .defineInRange("windMultiplier", 1.0D, 0.0D, 5.0D);
        GRASSIER_GRASS_WAVE_SPEED_MULTIPLIER = builder
                .comment("Rolling wind noise travel speed only; does not modify blade bend strength or flutter. 0 freezes the travelling field wave while allowing gust-induced bending.")
                .translation("livingwind.config.grassierGrassWaveSpeedMultiplier")
                .defineInRange("waveSpeedMultiplier", 1.0D, 0.0D, 5.0D);
        builder.pop();
        builder.comment("Supplementaries wind vane animation compatibility.")
                .translation("livingwind.config.section.supplementaries")
                .push("supplementaries");
        // Key windVane with default true.
        SUPPLEMENTARIES_WIND_VANE_COMPAT = builder
                .comment("Steer Supplementaries wind vanes using Living Wind's synchronized wind direction and local shelter. The original Supplementaries redstone behavior is unchanged.")
                .translation("livingwind.config.supplementariesVane")
                .define("windVane", true);
        // Closes the last integration subsection.
        builder.pop();
        // Closes compatibility itself; dropping either of these two pops would nest windAudio and
        // all later sections under compatibility.
        builder.pop();

        // Top-level windAudio section; its handles include the three independent audio-source
        // selectors.
        builder.comment("Client-side wind ambience. Uses the final altitude/shelter-adjusted wind strength.")
                .translation("livingwind.config.section.windAudio")
                .push("windAudio");
        WIND_AUDIO_ENABLED = builder.comment("Play Living Wind's wind ambience. Disable to silence all its wind sounds.")
                .translation("livingwind.config.windAudioEnabled").define("enabled", true);
        // Range 0 to 3 with default 1.0.
        WIND_AUDIO_VOLUME = builder
                .comment("Overall volume for Living Wind wind, gust and environment sounds. Minecraft Ambient volume still applies.",
                        "1.00 is the calibrated normal Living Wind volume.")
                .translation("livingwind.config.windAudioVolume").defineInRange("volume", 1.0D, 0.0D, 3.0D);
        // Stored as directionalWind, separate from the enabled key of this section.
        WIND_AUDIO_DIRECTIONAL_ENABLED = builder.comment("Layer subtle, spatialized mono airflow and wind gusts over the full stereo wind soundscape. Turning toward the wind changes their direction. Stereo ambience remains unchanged.")
                .translation("livingwind.config.windAudioDirectional").define("directionalWind", true);
        // Range 0 to 3 with default 1.0; 0 is allowed.
        WIND_AUDIO_DIRECTIONAL_VOLUME = builder
                .comment("Strength of the quiet upwind spatial layer and its directional gust accents. Set to 0 for no directional layer (gusts stay centered only when directional wind is disabled).")
                .translation("livingwind.config.windAudioDirectionalVolume")
                .defineInRange("directionalWindVolume", 1.0D, 0.0D, 3.0D);
        WIND_AUDIO_GUSTS = builder.comment("Allow occasional gust accents synchronized to server gusts.")
                .translation("livingwind.config.windAudioGusts").define("gustAccents", true);
        WIND_AUDIO_ENVIRONMENTAL = builder.comment("Allow nearby leaves, high mountains, snow and desert sound accents.")
                .translation("livingwind.config.windAudioEnvironment").define("environmentalAccents", true);
        // Stored key is ambientSoundsMode while the field is WIND_AUDIO_MODE; renaming the field
        // leaves the stored key unchanged, but changing the key string would change where the
        // value is stored.
        WIND_AUDIO_MODE = builder
                .comment("Choose which mod supplies wind audio when Ambient Sounds is installed. LIVING_WIND - Plays only Living Wind's wind sounds. AMBIENT_SOUNDS - Plays only Ambient Sounds's wind sounds. BOTH - Plays both wind sound systems.")
                .translation("livingwind.config.windAudioMode")
                .defineEnum("ambientSoundsMode", WindAudioMode.LIVING_WIND);
        // Default LIVING_WIND, kept in its own key so it does not share state with the other
        // audio-source selectors.
        DYNAMIC_SURROUNDINGS_WIND_MODE = builder
                .comment("Choose which mod supplies wind audio when Dynamic Surroundings is installed.",
                        "LIVING_WIND (default): only Living Wind wind. DYNAMIC_SURROUNDINGS: only Dynamic Surroundings wind. BOTH: both wind soundtracks.",
                        "Only Dynamic Surroundings biome wind loops are affected; its other sounds, waterfalls and reverb remain active.",
                        "This selection is independent of the Ambient Sounds wind-audio mode.")
                .translation("livingwind.config.dynamicSurroundingsWindMode")
                .defineEnum("dynamicSurroundingsWindMode", DynamicSurroundingsWindMode.LIVING_WIND);
        // Default LIVING_WIND; stored as ambiWindMode.
        AMBI_WIND_MODE = builder
                .comment("Choose which mod supplies wind audio when AmbiMod is installed.",
                        "LIVING_WIND (default): only Living Wind wind. AMBI: only Ambi wind. BOTH: both wind soundtracks.",
                        "Only Ambi's wind loop is affected. Its birds, weather, ocean, caves and other ambience stay enabled.",
                        "This selection is independent of the Ambient Sounds and Dynamic Surroundings wind modes.")
                .translation("livingwind.config.ambiWindMode")
                .defineEnum("ambiWindMode", AmbiWindMode.LIVING_WIND);
        // Closes windAudio.
        builder.pop();

        // Top-level exposure section; both downwind booleans below are defined here before the
        // shelter options.
        builder.comment("Reduce effective visual wind in enclosed spaces.").translation("livingwind.config.section.exposure")
                .push("exposure");
        // Default false, so vanes point toward the wind source unless this is enabled.
        WIND_VANE_POINTS_DOWNWIND = builder
                .comment("Reverse Living Wind bird vane visuals to point downwind instead of toward the wind source. Does not change redstone output or third-party vanes.")
                .translation("livingwind.config.windVanePointsDownwind").define("windVanePointsDownwind", false);
        // Default false, matching the wind vane option.
        WINDMILL_POINTS_DOWNWIND = builder
                .comment("Choose whether Living Wind windmill heads face into the wind or downwind. Visual only; redstone strength is unchanged.")
                .translation("livingwind.config.windmillPointsDownwind").define("windmillPointsDownwind", false);
        // Default true; the shelter options that follow are separate handles.
        REDUCE_WIND_INDOORS = builder
                .comment("Enable location-aware wind shelter for indoor audio and particles. Uses a bounded cache; never scans rooms.")
                .translation("livingwind.config.reduceWindIndoors").define("reduceWindIndoors", true);
        // ShelterBlockOverrides.validEntry decides which elements are kept; the template
        // minecraft:glass=BLOCKING shows the block=TYPE form, and the list may be empty.
        SHELTER_BLOCK_OVERRIDES = builder
                .comment("Client-side shelter overrides: modid:block=BLOCKING or PERMEABLE. Empty uses automatic collision detection. Affects visual wind, audio and client-local shelter sampling.")
                .translation("livingwind.config.shelterBlockOverrides")
                .defineListAllowEmpty("shelterBlockOverrides", List.of(), () -> "minecraft:glass=BLOCKING", ShelterBlockOverrides::validEntry);
        // Range 0 to 1 with default 1.0, the top of the range.
        SHELTER_EFFECTIVENESS = builder
                .comment("How strongly shelter blocks wind (0 = off, 1 = fully sheltered in sealed rooms).")
                .translation("livingwind.config.shelterEffectiveness")
                .defineInRange("shelterEffectiveness", 1.0D, 0.0D, 1.0D);
        // Default 0.1 on a 0 to 1 range; the option's text names 0 as silent and 1 as no extra
        // muffling.
        INDOOR_AUDIO_ATTENUATION = builder
                .comment("Additional wind-audio volume retained when fully indoors (0 = silent, 1 = no extra muffling).")
                .translation("livingwind.config.indoorAudioAttenuation")
                .defineInRange("indoorAudioAttenuation", 0.1D, 0.0D, 1.0D);
        // Default false.
        SHELTER_LOW_COST = builder
                .comment("Reduce shelter block probes per tick; updates around particles may take a little longer.")
                .translation("livingwind.config.shelterLowCost")
                .define("shelterLowCost", false);
        // Default true.
        SABLE_SUBLEVEL_SHELTER = builder
                .comment("Account for moving Sable/Aeronautics roofs and walls when fading wind audio around the player. Only checks nearby sub-levels every five active client ticks; requires Sable.")
                .translation("livingwind.config.sableSublevelShelter")
                .define("sableSublevelShelter", true);
        // Closes exposure.
        builder.pop();

        // Top-level debug section holding the two HUD handles and the audio debug selector.
        builder.comment("Developer/testing readouts.").translation("livingwind.config.section.debug")
                .push("debug");
        // Default false; debugHudMode still honours it when hudMode is OFF.
        DEBUG_HUD = builder.comment("Legacy debug HUD toggle for existing configuration files. Use hudMode instead.")
                .translation("livingwind.config.showHud").define("showHud", false);
        // Default OFF, so with both debug defaults nothing is overlaid: debugHudMode returns OFF
        // because showHud is also false.
        DEBUG_HUD_MODE = builder
                .comment("OFF: no overlay; SIMPLE: basic wind and daily profile; ALL: detailed wind simulation; PARTICLES: particle diagnostics; AUDIO: sound diagnostics.")
                .translation("livingwind.config.hudMode")
                .defineEnum("hudMode", DebugHudMode.OFF);
        // Default NORMAL.
        WIND_AUDIO_DEBUG_MODE = builder
                .comment("Diagnostic audio isolation for Living Wind only. NORMAL: regular stereo and directional mix; STEREO_ONLY: stereo wind beds, without extra accents; DIRECTIONAL_ONLY: spatial mono wind and gusts only.",
                        "Reset to NORMAL after testing. This does not affect other ambience mods.")
                .translation("livingwind.config.windAudioDebugMode")
                .defineEnum("windAudioDebugMode", WindAudioDebugMode.NORMAL);
        // Last pop, returning the builder to the root so build sees a balanced section stack.
        builder.pop();
        // Freezes every define above into one spec object; handles defined after this point would
        // not be part of SPEC.
        SPEC = builder.build();
    }

    /**
     * Element predicate for responseMultipliers. Example: minecraft:cloud=0.25 splits at the last
     * equals sign into minecraft:cloud, which parses, and 0.25, which is finite and within 0 to
     * 10, so the entry is accepted.
     */
    private static boolean isResponseEntry(Object value) {
        // Non-string elements are rejected before any parsing.
        if (!(value instanceof String raw)) return false;
        // lastIndexOf picks the final equals sign, so a=b=2 splits into a=b and 2; a=b is not a
        // valid identifier because of the equals sign, and the entry fails.
        int eq = raw.lastIndexOf('=');
        // Rejects a missing separator (eq is -1), an empty key such as =1 (eq is 0) and an empty
        // value such as x= (eq is the last index).
        if (eq <= 0 || eq >= raw.length() - 1) return false;
        // The key is trimmed before parsing, so spaces around it are tolerated; a key without a
        // namespace, such as cloud, still parses, since tryParse supplies the minecraft namespace.
        Identifier id = Identifier.tryParse(raw.substring(0, eq).trim());
        if (id == null) return false;
        // A value of only spaces, such as x= followed by a space, passes the index check but trims
        // to an empty string, which parseDouble rejects, landing in the catch below.
        try {
            double multiplier = Double.parseDouble(raw.substring(eq + 1).trim());
            // NaN and Infinity parse without error but fail isFinite; both bounds are inclusive,
            // so 0 and 10 (also written 1e1) pass, while 10.01 and -1 fail.
            return Double.isFinite(multiplier) && multiplier >= 0.0D && multiplier <= 10.0D;
        } catch (NumberFormatException ignored) {
            return false;
        }
    }

    /**
     * Returns the effective HUD mode by combining the enum with the legacy boolean.
     */
    public static DebugHudMode debugHudMode() {
        var selected = DEBUG_HUD_MODE.get();
        // The legacy flag wins only when the enum is OFF: OFF with showHud true gives ALL, while
        // SIMPLE with showHud true stays SIMPLE, and OFF with showHud false stays OFF.
        return selected == DebugHudMode.OFF && DEBUG_HUD.get() ? DebugHudMode.ALL : selected;
    }

    /**
     * Stores the chosen mode first, then clears the legacy flag.
     */
    public static void setDebugHudMode(DebugHudMode mode) {
        DEBUG_HUD_MODE.set(mode);
        // Clearing showHud is what lets a chosen OFF stick: with the flag still true, debugHudMode
        // would turn the stored OFF back into ALL. The check avoids a set call when the flag is
        // already false.
        if (DEBUG_HUD.get()) DEBUG_HUD.set(false);
    }
    /**
     * Private and empty so the class cannot be instantiated; all access goes through the static
     * handles and methods.
     */
    private ClientWindConfig() {
    }
}

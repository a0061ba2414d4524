/*
 * Decides, for each particle, whether the wind may move it, and computes how far. refresh() reads
 * client config and registry probes into volatile static fields, including the blocked-id set and
 * the per-id response map. The predicates and velocity methods read those fields on every call.
 * Ordinary particles pass through shouldAffect and then offsetX/offsetZ, which multiply a wind
 * component by exposure, force and three response factors. Families with their own compat
 * predicate are rejected by shouldAffect, so they are steered only on their own path. The leaf
 * methods choose which leaf source spawns and how densely; until refresh runs, the fields keep
 * their declared defaults and the set and map are empty.
 */
package com.pelvoria.livingwind.client;

import com.pelvoria.livingwind.LivingWind;
import com.pelvoria.livingwind.api.ParticleWindApi;
import com.pelvoria.livingwind.client.access.WindParticleAccess;
import com.pelvoria.livingwind.config.ClientWindConfig;
import com.pelvoria.livingwind.wind.WindMath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.TerrainParticle;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ScalableParticleOptionsBase;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * All state is static; refresh writes each volatile field separately, so a reader running during a
 * refresh can see some settings already updated and others not yet.
 */
public final class ParticleWindFilter {

    private static final Identifier AMBIENT_PIXEL_ID = LivingWind.id("ambient_pixel");
    private static final Identifier WIND_LEAF_ID = LivingWind.id("wind_leaf");
    private static final Identifier WIND_STREAK_ID = LivingWind.id("wind_streak");
    private static final Identifier WIND_NEEDLES_ID = LivingWind.id("wind_needles");
    private static final Identifier WIND_GRASS_ID = LivingWind.id("wind_grass");
    private static final Identifier WIND_PETAL_ID = LivingWind.id("wind_petal");
    /**
     * Substituted in shouldAffect for terrain fragments that have no id, so the blocklist, tag,
     * config filter and the "block" response of 0.95 apply to them.
     */
    private static final Identifier VANILLA_BLOCK_FRAGMENT_ID =
            Identifier.fromNamespaceAndPath("minecraft", "block");
    /**
     * Any particle type carrying this tag is rejected by every steering predicate, through the
     * holder lookup in isTaggedImmune.
     */
    private static final TagKey<ParticleType<?>> WIND_IMMUNE_TAG = TagKey.create(
            Registries.PARTICLE_TYPE, LivingWind.id("wind_immune"));
    /**
     * These ids, and the ones up to the next field, have dedicated compat methods; shouldAffect
     * excludes them so the generic offset is not added on top.
     */
    private static final Identifier ATMOSPHERICS_STREAK_ID =
            Identifier.fromNamespaceAndPath("atmospherics", "wind_streak");
    private static final Identifier ATMOSPHERICS_STRONG_STREAK_ID =
            Identifier.fromNamespaceAndPath("atmospherics", "strong_wind_streak");
    private static final Identifier PRETTY_RAIN_RAIN_ID =
            Identifier.fromNamespaceAndPath("particlerain", "rain");
    private static final Identifier PRETTY_RAIN_DUST_ID =
            Identifier.fromNamespaceAndPath("particlerain", "dust");
    private static final Identifier PRETTY_RAIN_DUST_MOTE_ID =
            Identifier.fromNamespaceAndPath("particlerain", "dust_mote");
    private static final Identifier PRETTY_RAIN_SHRUB_ID =
            Identifier.fromNamespaceAndPath("particlerain", "shrub");
    /**
     * Ids blocked by passesConfiguredFilter: user filter entries plus installed built-in blacklist
     * entries not named as exceptions; replaced whole by refresh.
     */
    private static volatile Set<Identifier> ids = Set.of();
    /**
     * Per-id factors used by customResponse; ids that are not listed, and a null id, use 1.0.
     */
    private static volatile Map<Identifier, Float> responseMultipliers = Map.of();
    private static volatile boolean enabled = true;
    /**
     * Global scale applied to every offsetX/offsetZ result.
     */
    private static volatile float force = 0.12f;
    private static volatile boolean prettyRainCompat = true;
    private static volatile boolean particleRainCompat = true;
    private static volatile boolean biomeParticleWeatherCompat = true;
    private static volatile boolean scorchfulDustCompat = true;
    private static volatile float scorchfulDustMultiplier = 1.0f;
    private static volatile float biomeParticleWeatherMultiplier = 1.0f;
    /**
     * The 0.55 default also serves as the divisor in officialParticleRainWind, so the default
     * multiplier yields a factor of exactly 1 there.
     */
    private static volatile float particleRainWindMultiplier = 0.55f;
    private static volatile float prettyRainWindMultiplier = 0.55f;
    /**
     * Its presence in the particle registry is taken as the install flag for that leaf source.
     */
    private static final Identifier PARTICULAR_LEAVES_MARKER =
            Identifier.fromNamespaceAndPath("particular", "oak_leaf");
    private static final Identifier FALLING_LEAVES_PLUS_MARKER =
            Identifier.fromNamespaceAndPath("fallingleavesplus", "falling_leaves");
    /**
     * Set only in refresh; before that these are false, so shouldSpawnNativeLeaves treats those
     * sources as absent.
     */
    private static volatile boolean fallingLeavesPlusInstalled;
    private static volatile boolean eclipticLeavesInstalled;
    private static volatile boolean particularInstalled;
    private static volatile boolean particularLeavesCompat = true;
    /**
     * Minimum density, maximum density and wind strength at which the maximum is reached, all read
     * by particularLeafSpawnMultiplier.
     */
    private static volatile float particularLeafMinDensity = 0.15f;
    private static volatile float particularLeafMaxDensity = 3.0f;
    private static volatile float particularLeafFullWind = 1.2f;
    private static volatile float ambientWindResponseScale = 2.0f;
    private static volatile float ambientLiftMultiplier = 1.0f;
    private static volatile float ambientSwayMultiplier = 1.0f;
    /**
     * ambientWindResponseMultiplier returns this times the configured scale, so the default scale
     * of 2.0 yields 6.0.
     */
    private static final float AMBIENT_RESPONSE_BASELINE = 3.0f;

    private ParticleWindFilter() {
    }

    /** Drops old built-in response entries from the user config once, then marks the migration as done. */
    public static void migrateLegacyStreamsDefaults() {
        // The flag is persisted, so the cleanup runs once per config; entries the user adds back
        // later are kept.
        if (ClientWindConfig.STREAMS_REFLOWING_DEFAULTS_MIGRATED.get()) {
            return;
        }
        List<String> kept = new ArrayList<>();
        boolean changed = false;
        for (String raw : ClientWindConfig.PARTICLE_RESPONSE_MULTIPLIERS.get()) {
            // eq > 0 requires a non-empty key; entries with no '=' or with a leading '=' are kept
            // unchanged.
            int eq = raw.lastIndexOf('=');
            if (eq > 0 && BuiltinParticleResponseMultipliers.isLegacyStreamsDefault(
                    raw.substring(0, eq).trim(), raw.substring(eq + 1).trim())) {
                changed = true;
                continue;
            }
            kept.add(raw);
        }
        // The list is written back only when something was dropped, but the flag is set and saved
        // in every case.
        if (changed) {
            ClientWindConfig.PARTICLE_RESPONSE_MULTIPLIERS.set(kept);
            ClientWindConfig.PARTICLE_RESPONSE_MULTIPLIERS.save();
        }
        ClientWindConfig.STREAMS_REFLOWING_DEFAULTS_MIGRATED.set(true);
        ClientWindConfig.STREAMS_REFLOWING_DEFAULTS_MIGRATED.save();
    }

    /**
     * Has to run before the predicates reflect the config. Migration comes first so that removed
     * defaults are not loaded into the response map below.
     */
    public static void refresh() {
        migrateLegacyStreamsDefaults();
        enabled = ClientWindConfig.AFFECT_EXISTING_PARTICLES.get();
        force = ClientWindConfig.PARTICLE_WIND_FORCE.get().floatValue();
        prettyRainCompat = ClientWindConfig.PRETTY_RAIN_COMPAT.get();
        particleRainCompat = ClientWindConfig.PARTICLE_RAIN_COMPAT.get();
        biomeParticleWeatherCompat = ClientWindConfig.BIOME_PARTICLE_WEATHER_COMPAT.get();
        scorchfulDustCompat = ClientWindConfig.SCORCHFUL_DUST_COMPAT.get();
        scorchfulDustMultiplier = ClientWindConfig.SCORCHFUL_DUST_MULTIPLIER.get().floatValue();
        biomeParticleWeatherMultiplier = ClientWindConfig.BIOME_PARTICLE_WEATHER_MULTIPLIER.get().floatValue();
        particleRainWindMultiplier = ClientWindConfig.PARTICLE_RAIN_WIND_MULTIPLIER.get().floatValue();
        prettyRainWindMultiplier = ClientWindConfig.PRETTY_RAIN_WIND_MULTIPLIER.get().floatValue();
        // These registry probes reflect the registry contents at the moment refresh is called.
        fallingLeavesPlusInstalled =
                BuiltInRegistries.PARTICLE_TYPE.containsKey(FALLING_LEAVES_PLUS_MARKER);
        eclipticLeavesInstalled = BuiltInRegistries.PARTICLE_TYPE.containsKey(
                Identifier.parse("eclipticseasons:fallen_leaves"));
        particularInstalled =
                BuiltInRegistries.PARTICLE_TYPE.containsKey(PARTICULAR_LEAVES_MARKER);
        particularLeavesCompat = ClientWindConfig.PARTICULAR_FALLING_LEAVES_COMPAT.get();
        particularLeafMinDensity = ClientWindConfig.PARTICULAR_LEAF_MIN_DENSITY.get().floatValue();
        particularLeafMaxDensity = ClientWindConfig.PARTICULAR_LEAF_MAX_DENSITY.get().floatValue();
        particularLeafFullWind = ClientWindConfig.PARTICULAR_LEAF_FULL_WIND_STRENGTH.get().floatValue();
        ambientWindResponseScale = ClientWindConfig.AMBIENT_WIND_RESPONSE_SCALE.get().floatValue();
        ambientLiftMultiplier = ClientWindConfig.AMBIENT_LIFT_MULTIPLIER.get().floatValue();
        ambientSwayMultiplier = ClientWindConfig.AMBIENT_SWAY_MULTIPLIER.get().floatValue();

        Set<Identifier> next = new HashSet<>();
        // Entries that fail to parse as identifiers are skipped silently.
        for (String raw : ClientWindConfig.PARTICLE_FILTER.get()) {
            Identifier id = Identifier.tryParse(raw);
            if (id != null) {
                next.add(id);
            }
        }
        // Exceptions are matched against the raw built-in strings before parsing, so an exception
        // entry has to match the built-in text exactly.
        Set<String> exceptions = new HashSet<>(ClientWindConfig.BUILTIN_BLACKLIST_EXCEPTIONS.get());
        for (String raw : BuiltinParticleBlacklist.installedIds()) {
            if (exceptions.contains(raw)) {
                continue;
            }
            Identifier id = Identifier.tryParse(raw);
            if (id != null) {
                next.add(id);
            }
        }
        // Published as an immutable copy in a single volatile write, so readers never see a
        // half-built set.
        ids = Set.copyOf(next);

        // Starting from the built-in defaults lets a config entry for the same id override its
        // default.
        Map<Identifier, Float> nextResponses =
                new HashMap<>(BuiltinParticleResponseMultipliers.DEFAULTS);
        for (String raw : ClientWindConfig.PARTICLE_RESPONSE_MULTIPLIERS.get()) {
            int eq = raw.lastIndexOf('=');
            // Skips entries with no key or no value: "=2" gives eq 0, and "a:b=" gives eq equal to
            // length - 1.
            if (eq <= 0 || eq >= raw.length() - 1) {
                continue;
            }
            Identifier id = Identifier.tryParse(raw.substring(0, eq).trim());
            if (id == null) {
                continue;
            }
            try {
                float multiplier = Float.parseFloat(raw.substring(eq + 1).trim());
                // NaN and infinities are dropped. Finite values are clamped, so "a:b=25" stores 10
                // and "a:b=-1" stores 0.
                if (Float.isFinite(multiplier)) {
                    nextResponses.put(id, Mth.clamp(multiplier, 0.0f, 10.0f));
                }
            } catch (NumberFormatException ignored) {
            }
        }
        // Immutable snapshot, published with a single volatile write like the id set.
        responseMultipliers = Map.copyOf(nextResponses);
    }

    /**
     * True only while steering is enabled and server wind state has arrived.
     */
    public static boolean controlsDynamicSurroundingsParticleWind() {
        return enabled && ClientWindState.hasServerState();
    }

    /**
     * Checks run in a fixed order: family membership, class blacklist, runtime immunity by id and
     * by instance, the immunity tag, then the config filter. A null particle skips the instance
     * checks instead of failing.
     */
    public static boolean allowsJneSteering(@Nullable Identifier id, @Nullable Particle particle) {
        if (!enabled || !JadensNetherExpansionParticleCompat.isJneAtmosphericParticle(id)) {
            return false;
        }
        if (BuiltinParticleClassBlacklist.contains(particle)) {
            return false;
        }
        if (ParticleWindApi.isRuntimeImmune(id) || ParticleWindApi.isRuntimeImmune(particle)) {
            return false;
        }
        if (isTaggedImmune(id)) {
            return false;
        }
        return passesConfiguredFilter(id);
    }

    /**
     * Same chain as the method above, written as one short-circuit expression, so the registry
     * lookup in isTaggedImmune runs only after the cheaper checks pass.
     */
    public static boolean allowsAtmosphericsDustSteering(@Nullable Identifier id, @Nullable Particle particle) {
        return enabled
                && AtmosphericsDustCompat.isDustParticle(id)
                && !BuiltinParticleClassBlacklist.contains(particle)
                && !ParticleWindApi.isRuntimeImmune(id)
                && !ParticleWindApi.isRuntimeImmune(particle)
                && !isTaggedImmune(id)
                && passesConfiguredFilter(id);
    }

    /**
     * Unlike the two predicates above, this needs a non-null particle, server state, and a
     * dimension where wind is not disabled.
     */
    public static boolean allowsBiomeParticleWeatherSteering(@Nullable Identifier id, @Nullable Particle particle) {
        return enabled
                && biomeParticleWeatherCompat
                && ClientWindState.hasServerState()
                && !ClientWindState.dimensionWindDisabled()
                && BiomeParticleWeatherWindCompat.isWeatherParticle(id)
                && particle != null
                && !BuiltinParticleClassBlacklist.contains(particle)
                && !ParticleWindApi.isRuntimeImmune(id)
                && !ParticleWindApi.isRuntimeImmune(particle)
                && !isTaggedImmune(id)
                && passesConfiguredFilter(id);
    }

    /**
     * Only sandstorm dust at storm size counts: a scale of 2.0 fails, 3.0 passes, and options of
     * any other type fail.
     */
    public static boolean isScorchfulStormParticleOptions(
            ParticleOptions options, @Nullable Identifier id) {
        return ScorchfulDustCompat.isSandstormDust(id)
                && options instanceof ScalableParticleOptionsBase dust
                && dust.getScale() >= 2.5f;
    }

    /**
     * Same gate structure as the biome weather predicate, but switched by scorchfulDustCompat.
     */
    public static boolean allowsScorchfulDustSteering(@Nullable Identifier id, @Nullable Particle particle) {
        return enabled
                && scorchfulDustCompat
                && ClientWindState.hasServerState()
                && !ClientWindState.dimensionWindDisabled()
                && ScorchfulDustCompat.isSandstormDust(id)
                && particle != null
                && !BuiltinParticleClassBlacklist.contains(particle)
                && !ParticleWindApi.isRuntimeImmune(id)
                && !ParticleWindApi.isRuntimeImmune(particle)
                && !isTaggedImmune(id)
                && passesConfiguredFilter(id);
    }

    /**
     * Values cached by refresh; the compat callers apply them on their own paths.
     */
    public static float scorchfulDustMultiplier() {
        return scorchfulDustMultiplier;
    }

    public static float biomeParticleWeatherMultiplier() {
        return biomeParticleWeatherMultiplier;
    }

    /**
     * Both this and the next method return the per-id factor from the response map, or 1.0.
     */
    public static float biomeParticleWeatherParticleResponse(@Nullable Identifier id) {
        return customResponse(id);
    }

    public static float skylandsParticleResponse(@Nullable Identifier id) {
        return customResponse(id);
    }

    /**
     * The immunity, tag and filter checks use the fixed id built here, whatever id the particle
     * actually has.
     */
    public static boolean allowsBeyondWindSteering(@Nullable Particle particle) {
        Identifier id = Identifier.fromNamespaceAndPath("the_beyond", "wind");
        return enabled
                && ClientWindState.hasServerState()
                && !BuiltinParticleClassBlacklist.contains(particle)
                && !ParticleWindApi.isRuntimeImmune(id)
                && !ParticleWindApi.isRuntimeImmune(particle)
                && !isTaggedImmune(id)
                && passesConfiguredFilter(id);
    }

    /**
     * Gate for the generic offset path. It rejects anchored particles, every family steered
     * elsewhere, blacklisted classes and immune ids, then lets the config filter decide. A null id
     * passes the filter.
     */
    public static boolean shouldAffect(@Nullable Identifier id, @Nullable Particle particle) {
        if (!enabled) {
            return false;
        }
        // Particles anchored to a skylands source keep their position relative to that source.
        if (particle instanceof WindParticleAccess access && access.livingwind$isSkylandsSourceAnchored()) {
            return false;
        }
        // This check and those up to the class blacklist remove families that have their own
        // predicates, so those particles are not pushed twice.
        if (BiomeParticleWeatherWindCompat.isWeatherParticle(id)) {
            return false;
        }
        if (ScorchfulDustCompat.isSandstormDust(id)) {
            return false;
        }
        if (id != null && "the_beyond".equals(id.getNamespace()) && "wind".equals(id.getPath())) {
            return false;
        }
        if (JadensNetherExpansionParticleCompat.isJneAtmosphericParticle(id)) {
            return false;
        }
        if (AtmosphericsDustCompat.isDustParticle(id)) {
            return false;
        }
        if (BuiltinParticleClassBlacklist.contains(particle)) {
            return false;
        }
        // Classes are compared by name, so the check works without those classes on the classpath.
        if (particle != null) {
            String particleClass = particle.getClass().getName();
            if (particleClass.equals(
                            "com.leonardoinc22.shortgrass.client.render.GrassBladeParticle")
                    || particleClass.startsWith("pigcart.particlerain.particle.")) {
                return false;
            }
        }
        // Block-break fragments carry no id; treat them as the vanilla block particle.
        if (id == null && particle instanceof TerrainParticle) {
            id = VANILLA_BLOCK_FRAGMENT_ID;
        }
        // Runs after the id substitution above, so tag or runtime immunity on the block particle
        // type also covers id-less fragments.
        if (ParticleWindApi.isRuntimeImmune(id)
                || ParticleWindApi.isRuntimeImmune(particle)
                || isTaggedImmune(id)) {
            return false;
        }
        // Streaks are excluded here even when their compat is off.
        if (isAtmosphericsStreak(id)) {
            return false;
        }
        // The mod's own wind particles, which are never pushed again by this path.
        if (WIND_STREAK_ID.equals(id) || AMBIENT_PIXEL_ID.equals(id)
                || WIND_LEAF_ID.equals(id) || WIND_NEEDLES_ID.equals(id)
                || WIND_GRASS_ID.equals(id) || WIND_PETAL_ID.equals(id)) {
            return false;
        }
        // Both checks return false when prettyRainCompat is off or the id is filtered; those ids
        // then fall through to the generic filter below.
        if (usesPrettyRainVelocityCompat(id) || usesPrettyRainDirectionOnlyCompat(id)) {
            return false;
        }
        return passesConfiguredFilter(id);
    }

    /**
     * Pure id match with no enabled or filter check; usesAtmosphericsStreakCompat adds those
     * checks.
     */
    public static boolean isAtmosphericsStreak(@Nullable Identifier id) {
        return ATMOSPHERICS_STREAK_ID.equals(id) || ATMOSPHERICS_STRONG_STREAK_ID.equals(id);
    }

    public static boolean usesAtmosphericsStreakCompat(@Nullable Identifier id) {
        return enabled && isAtmosphericsStreak(id) && passesConfiguredFilter(id);
    }

    public static boolean usesPrettyRainVelocityCompat(@Nullable Identifier id) {
        // A filtered id, or a null id, disables the compat for that particle.
        if (!enabled || !prettyRainCompat || id == null || !passesConfiguredFilter(id)) {
            return false;
        }
        return PRETTY_RAIN_RAIN_ID.equals(id)
                || PRETTY_RAIN_DUST_ID.equals(id)
                || PRETTY_RAIN_DUST_MOTE_ID.equals(id);
    }

    /**
     * Both the id and the exact particle class name have to match; a different class under the
     * same id is not steered here.
     */
    public static boolean usesLegacyParticleRainSnowCompat(
            @Nullable Identifier id, @Nullable Particle particle) {
        return enabled
                && particleRainCompat
                && ClientWindState.hasServerState()
                && !ClientWindState.dimensionWindDisabled()
                && id != null
                && "particlerain".equals(id.getNamespace())
                && "snow".equals(id.getPath())
                && particle != null
                && "pigcart.particlerain.particle.SnowParticle"
                        .equals(particle.getClass().getName())
                && !BuiltinParticleClassBlacklist.contains(particle)
                && !ParticleWindApi.isRuntimeImmune(id)
                && !ParticleWindApi.isRuntimeImmune(particle)
                && !isTaggedImmune(id)
                && passesConfiguredFilter(id);
    }

    /**
     * Example: with a windX of 0.4, full exposure and a multiplier of 0.55, drift is 0.4 × 0.15 ×
     * 0.55 = 0.033. A drift below 0.0001 is replaced by cardinalSafe.
     */
    public static double legacyParticleRainSnowVelocityX(double x, double y, double z) {
        float strength = ClientWindState.strengthAt(x, y, z);
        // A submerged particle gets zero exposure without a shelter query, and cardinalSafe then
        // turns its zero drift into ±0.0001.
        float exposure = ParticleWaterProtection.isSubmerged(x, y, z)
                ? 0.0f
                : WindShelter.weatherExposureAt(x, y, z);
        double drift = WindMath.windX(strength, ClientWindState.directionDegrees())
                * 0.15
                * particleRainWindMultiplier
                * exposure;
        return cardinalSafe(drift, ClientWindState.directionDegrees(), true);
    }

    /**
     * Mirror of the X method, using windZ and cosine-based sign selection in cardinalSafe.
     */
    public static double legacyParticleRainSnowVelocityZ(double x, double y, double z) {
        float strength = ClientWindState.strengthAt(x, y, z);
        float exposure = ParticleWaterProtection.isSubmerged(x, y, z)
                ? 0.0f
                : WindShelter.weatherExposureAt(x, y, z);
        double drift = WindMath.windZ(strength, ClientWindState.directionDegrees())
                * 0.15
                * particleRainWindMultiplier
                * exposure;
        return cardinalSafe(drift, ClientWindState.directionDegrees(), false);
    }

    /**
     * Id match only, with no enabled or compat check.
     */
    public static boolean isPrettyRainSand(@Nullable Identifier id) {
        return PRETTY_RAIN_DUST_ID.equals(id) || PRETTY_RAIN_DUST_MOTE_ID.equals(id);
    }

    /**
     * Same gate as usesPrettyRainVelocityCompat, but it matches only the shrub id.
     */
    public static boolean usesPrettyRainDirectionOnlyCompat(@Nullable Identifier id) {
        if (!enabled || !prettyRainCompat || id == null || !passesConfiguredFilter(id)) {
            return false;
        }
        return PRETTY_RAIN_SHRUB_ID.equals(id);
    }

    /** Turns the particle's horizontal velocity toward the wind direction while keeping its speed. */
    public static void orientPrettyRainDirectionOnly(WindParticleAccess access) {
        // Submerged particles and almost fully sheltered ones (exposure ≤ 0.01) keep their
        // velocity unchanged.
        if (ParticleWaterProtection.isSubmerged(
                access.livingwind$getPositionX(),
                access.livingwind$getPositionY(),
                access.livingwind$getPositionZ())) {
            return;
        }
        if (WindShelter.weatherExposureAt(
                        access.livingwind$getPositionX(),
                        access.livingwind$getPositionY(),
                        access.livingwind$getPositionZ())
                <= 0.01f) {
            return;
        }
        double originalX = access.livingwind$getVelocityX();
        double originalZ = access.livingwind$getVelocityZ();
        double speed = Math.hypot(originalX, originalZ);
        // A particle with essentially no horizontal speed has nothing to redirect.
        if (speed < 1.0e-7) {
            return;
        }
        // Direction to unit vector: x = -sin, z = cos. At 0° the result is (0, speed) along +Z; at
        // 90° it is (-speed, 0).
        double radians = Math.toRadians(ClientWindState.directionDegrees());
        double x = -Math.sin(radians) * speed;
        double z = Math.cos(radians) * speed;
        // Each axis is lifted to at least min(0.0001, speed × 0.001), keeping its sign, with zero
        // treated as positive. At speed 0.05 and 0°, x becomes 0.00005.
        double minComponent = Math.min(0.0001, speed * 0.001);
        if (Math.abs(x) < minComponent) {
            x = Math.copySign(minComponent, x == 0.0 ? 1.0 : x);
        }
        if (Math.abs(z) < minComponent) {
            z = Math.copySign(minComponent, z == 0.0 ? 1.0 : z);
        }
        // Rescaling restores the original speed after the nudge: (0.00005, 0.05) has a length of
        // about 0.050000025, so both axes are scaled down by that ratio.
        double adjusted = Math.hypot(x, z);
        if (adjusted > 1.0e-7) {
            double scale = speed / adjusted;
            x *= scale;
            z *= scale;
        }
        // Only X and Z are passed, so vertical motion is left as it was.
        access.livingwind$setHorizontalVelocity(x, z);
    }

    /**
     * Null ids and ids with no registered particle type are never tag-immune.
     */
    private static boolean isTaggedImmune(@Nullable Identifier id) {
        if (id == null) {
            return false;
        }
        Optional<Holder.Reference<ParticleType<?>>> type =
                BuiltInRegistries.PARTICLE_TYPE.get(id);
        return type.map(holder -> holder.is(WIND_IMMUNE_TAG)).orElse(false);
    }

    /**
     * A null id always passes, so particles without an id are never blocked by the id filter.
     */
    private static boolean passesConfiguredFilter(@Nullable Identifier id) {
        return id == null || !ids.contains(id);
    }

    /**
     * Getters for values cached by refresh.
     */
    public static float ambientWindResponseMultiplier() {
        return AMBIENT_RESPONSE_BASELINE * ambientWindResponseScale;
    }

    public static float ambientWindResponseScale() {
        return ambientWindResponseScale;
    }

    public static float ambientLiftMultiplier() {
        return ambientLiftMultiplier;
    }

    public static float ambientSwayMultiplier() {
        return ambientSwayMultiplier;
    }

    /**
     * Steering is on, the rain compat is on and server wind state exists.
     */
    public static boolean drivesOfficialParticleRain() {
        return enabled && particleRainCompat && ClientWindState.hasServerState();
    }

    /**
     * Returns a zero vector underwater. Otherwise scale is 0.03 × (multiplier / 0.55) × exposure,
     * so the default gives 0.03 and a multiplier of 1.1 gives 0.06. Y is always 0, and altitude
     * wind is used rather than wind at the position.
     */
    public static Vector3f officialParticleRainWind(double x, double y, double z) {
        if (ParticleWaterProtection.isSubmerged(x, y, z)) {
            return new Vector3f();
        }

        float exposure = WindShelter.weatherExposureAt(x, y, z);
        float scale = 0.03f * (particleRainWindMultiplier / 0.55f) * exposure;

        return new Vector3f(
                ClientWindState.altitudeWindX() * scale,
                0.0f,
                ClientWindState.altitudeWindZ() * scale);
    }

    /**
     * Full shelter returns exactly 0 and skips cardinalSafe, so sheltered particles stay still
     * while exposed ones keep at least ±0.0001 on this axis.
     */
    public static double prettyRainVelocityX(double x, double y, double z) {
        float exposure = WindShelter.weatherExposureAt(x, y, z);
        if (exposure <= 0.0f) {
            return 0.0;
        }

        return cardinalSafe(
                ClientWindState.altitudeWindX() * exposure * prettyRainWindMultiplier,
                ClientWindState.directionDegrees(),
                true);
    }

    /**
     * Mirror of prettyRainVelocityX for the Z axis.
     */
    public static double prettyRainVelocityZ(double x, double y, double z) {

        float exposure = WindShelter.weatherExposureAt(x, y, z);
        if (exposure <= 0.0f) {
            return 0.0;
        }

        return cardinalSafe(
                ClientWindState.altitudeWindZ() * exposure * prettyRainWindMultiplier,
                ClientWindState.directionDegrees(),
                false);
    }

    /** Keeps a tiny non-zero velocity pointing along the wind so the axis never collapses to exactly zero. */
    private static double cardinalSafe(double velocity, float direction, boolean xAxis) {
        // Below the 0.0001 threshold, the sign is taken from the wind direction on this axis.
        // Example: at 90° on X, -sin is -1, giving -0.0001. At 0° on X, -sin gives -0.0, which
        // compares equal to 0.0, so the result is +0.0001.
        if (Math.abs(velocity) >= 0.0001) {
            return velocity;
        }

        double radians = Math.toRadians(direction);
        double signSource = xAxis ? -Math.sin(radians) : Math.cos(radians);

        return Math.copySign(0.0001, signSource == 0.0 ? 1.0 : signSource);
    }

    /**
     * The id is resolved first, so every later check sees the resolved id. Strength is sampled at
     * the particle's position when the accessor is available, otherwise at altitude.
     */
    public static float offsetX(@Nullable Identifier id, @Nullable Particle particle) {
        id = StreamsReflowingParticleIds.resolve(id, particle);
        float localStrength = particle instanceof WindParticleAccess access
            ? ClientWindState.particleStrengthAt(access.livingwind$getPositionX(), access.livingwind$getPositionZ())
            : ClientWindState.altitudeStrength();
        // Zero when the particle is not affected, the wind is below 0.001, or the particle is
        // submerged.
        if (!shouldAffect(id, particle) || localStrength < 0.001f || isSubmerged(particle)) {
            return 0.0f;
        }

        // The result is the product of six factors. Example: windX 0.5, exposure 1, force 0.12,
        // response 0.7, custom 1, high-wind factor h gives 0.042 × h.
        return WindMath.windX(localStrength, ClientWindState.directionDegrees())
            * exposure(particle, id)
            * force
            * response(id)
            * customResponse(id)
                * highWindVisualMultiplier(localStrength);
    }

    /**
     * Z counterpart of offsetX; it resolves the id and samples strength again on its own.
     */
    public static float offsetZ(@Nullable Identifier id, @Nullable Particle particle) {
        id = StreamsReflowingParticleIds.resolve(id, particle);
        float localStrength = particle instanceof WindParticleAccess access
            ? ClientWindState.particleStrengthAt(access.livingwind$getPositionX(), access.livingwind$getPositionZ())
            : ClientWindState.altitudeStrength();
        if (!shouldAffect(id, particle) || localStrength < 0.001f || isSubmerged(particle)) {
            return 0.0f;
        }

        return WindMath.windZ(localStrength, ClientWindState.directionDegrees())
            * exposure(particle, id)
            * force
            * response(id)
            * customResponse(id)
                * highWindVisualMultiplier(localStrength);
    }

    private static boolean isSubmerged(@Nullable Particle particle) {
        if (particle instanceof WindParticleAccess access) {
            return ParticleWaterProtection.isSubmerged(
                access.livingwind$getPositionX(),
                access.livingwind$getPositionY(),
                access.livingwind$getPositionZ());
        }
        return false;
    }

    /**
     * Non-accessor particles are treated as fully exposed (1.0). For the others, a NaN from the
     * per-particle cache means the value for this tick and position is not stored yet.
     */
    private static float exposure(@Nullable Particle particle, @Nullable Identifier id) {
        if (particle instanceof WindParticleAccess access) {
            double x = access.livingwind$getPositionX();
            double y = access.livingwind$getPositionY();
            double z = access.livingwind$getPositionZ();
            int now = WindShelter.shelterTick();

            float memo = access.livingwind$cachedExposure(now, x, y, z);
            if (!Float.isNaN(memo)) {
                return memo;
            }

            float measured = WindShelter.trackedParticleExposureAt(x, y, z);
            int bx = Mth.floor(x);
            int by = Mth.floor(y);
            int bz = Mth.floor(z);

            // Readings from 0 up to just below 0.2 record this block as the last sheltered spot;
            // negative readings do not.
            if (measured >= 0.0f && measured < 0.2f) {
                access.livingwind$rememberSheltered(now, bx, by, bz);
            }

            // Combines the current reading with the last recorded shelter tick and block before
            // easing.
            float effective = ParticleShelterContinuity.resolve(
                    measured,
                    now,
                    access.livingwind$getLastShelteredTick(),
                    bx,
                    by,
                    bz,
                    access.livingwind$getLastShelteredX(),
                    access.livingwind$getLastShelteredY(),
                    access.livingwind$getLastShelteredZ());

            // The eased value is stored for this tick and position, so the next call with the same
            // tick and position returns it from the cache.
            float visualExposure = access.livingwind$easeExposure(effective, now);
            access.livingwind$storeExposure(now, x, y, z, visualExposure);
            return visualExposure;
        }

        return 1.0f;
    }

    /**
     * Strength is clamped to [0, 1.6], so the linear term runs from 0.55 at no wind, through 1.5
     * at 1.0, up to 2.07 at 1.6 and above, then is multiplied by visualDriftBoost.
     */
    private static float highWindVisualMultiplier(float localStrength) {
        float strength = Mth.clamp(localStrength, 0.0f, 1.6f);
        return (0.55f + strength * 0.95f) * WindMath.visualDriftBoost(localStrength);
    }

    /**
     * A null id gives 0.7. Substring tests run in order and the first group wins:
     * "falling_snowflake" contains "snow" and gets 1.25 before "falling" is tested, and "splash"
     * matches "ash".
     */
    private static float response(@Nullable Identifier id) {
        if (id == null) {
            return 0.7f;
        }

        String p = id.getPath();
        if (p.contains("smoke") || p.contains("ash") || p.contains("spore")
            || p.contains("flame") || p.contains("snow") || p.contains("cherry")) {
            return 1.25f;
        }
        // An exact "block" path gets 0.95, the value terrain fragments receive after substitution
        // in shouldAffect.
        if (p.equals("block") || p.contains("dust") || p.contains("falling")) {
            return 0.95f;
        }
        return 0.7f;
    }

    /**
     * Null ids and ids that are not listed use 1.0.
     */
    private static float customResponse(@Nullable Identifier id) {
        return id == null ? 1.0f : responseMultipliers.getOrDefault(id, 1.0f);
    }

    /**
     * Reads config live on each call instead of using a value cached by refresh.
     */
    private static boolean replacesCanopyLeaves() {
        return ClientWindState.hasServerState()
            && !ClientWindState.dimensionWindDisabled()
            && ClientWindConfig.LEAF_PARTICLES_ENABLED.get();
    }

    /**
     * Matches the two class names as strings; a null particle returns false.
     */
    public static boolean isFallingLeavesPlusClass(@Nullable Particle particle) {
        if (particle == null) return false;
        String name = particle.getClass().getName();
        return name.equals("fuzs.fallingleavesplus.common.client.particle.CustomFallingLeavesParticle")
                || name.equals("fuzs.fallingleavesplus.common.client.particle.TerrainFallingLeavesParticle");
    }

    /**
     * External leaves spawn unless this mod replaces canopy leaves and the source is set to
     * LIVING_WIND; the same rule recurs for the other sources.
     */
    public static boolean shouldSpawnParticularLeaves() {
        return !replacesCanopyLeaves()
                || ClientWindConfig.FALLING_LEAVES_SOURCE.get() != ClientWindConfig.FallingLeavesSource.LIVING_WIND;
    }

    public static boolean isFallingLeavesPlusParticle(@Nullable Identifier id) {
        return id != null && "fallingleavesplus".equals(id.getNamespace())
                && switch (id.getPath()) {
                    case "falling_leaves", "terrain_leaves", "falling_snowflake" -> true;
                    default -> false;
                };
    }

    public static boolean shouldSpawnFallingLeavesPlusLeaves() {
        return !replacesCanopyLeaves()
                || ClientWindConfig.FALLING_LEAVES_PLUS_SOURCE.get()
                        != ClientWindConfig.FallingLeavesPlusSource.LIVING_WIND;
    }

    /**
     * The config switch is checked first, then the id family, then the whole shouldAffect gate, so
     * filtered or immune leaves are excluded.
     */
    public static boolean controlsFallingLeavesPlusWind(
            @Nullable Identifier id,
            @Nullable Particle particle) {
        return ClientWindConfig.FALLING_LEAVES_PLUS_WIND_COMPAT.get()
                && ClientWindState.hasServerState()
                && !ClientWindState.dimensionWindDisabled()
                && isFallingLeavesPlusParticle(id)
                && shouldAffect(id, particle);
    }

    public static boolean shouldSpawnEclipticLeaves() {
        return !replacesCanopyLeaves()
                || ClientWindConfig.ECLIPTIC_LEAVES_SOURCE.get()
                        != ClientWindConfig.EclipticLeavesSource.LIVING_WIND;
    }

    /**
     * Only these six minecraft paths count as vanilla leaves.
     */
    public static boolean isVanillaLeaf(@Nullable Identifier id) {
        return id != null && "minecraft".equals(id.getNamespace())
                && switch (id.getPath()) {
                    case "cherry_leaves", "pale_oak_leaves", "tinted_leaves",
                            "red_poplar_leaves", "orange_poplar_leaves", "yellow_poplar_leaves" -> true;
                    default -> false;
                };
    }

    public static boolean shouldSpawnVanillaLeaves() {
        return !replacesCanopyLeaves()
                || ClientWindConfig.VANILLA_LEAVES_SOURCE.get()
                        != ClientWindConfig.VanillaLeavesSource.LIVING_WIND;
    }

    /** Blends a leaf's movement on one axis toward the capped wind drift, ramping in over its first moves. */
    public static double steerVanillaLeaf(
            @Nullable Identifier id,
            Particle particle,
            double movement,
            boolean xAxis,
            int moves
    ) {
        // When the compat is off, there is no server state, or the dimension has wind disabled,
        // the movement is returned unchanged.
        if (!ClientWindConfig.VANILLA_LEAVES_WIND_COMPAT.get()
                || !ClientWindState.hasServerState()
                || ClientWindState.dimensionWindDisabled()) {
            return movement;
        }
        // These offsets already pass through shouldAffect; blocked leaves yield 0 and hit the
        // magnitude guard below.
        double wx = offsetX(id, particle);
        double wz = offsetZ(id, particle);
        double magnitude = Math.hypot(wx, wz);
        if (magnitude < 0.00001 || !Double.isFinite(magnitude)) {
            return movement;
        }
        // Ramp: 0 moves gives 0, 6 gives 0.5, 12 or more gives 1. Scale caps the drift length at
        // 0.10. Blend peaks at 0.24 and shrinks linearly below a magnitude of 0.025. Example: wx
        // 0.02, movement 0, moves 12 gives blend 0.192 and a result of 0.00384.
        double ramp = Math.min(1.0, moves / 12.0);
        double scale = Math.min(1.0, 0.10 / magnitude);
        double blend = 0.24 * ramp * Math.min(1.0, magnitude / 0.025);
        double target = (xAxis ? wx : wz) * scale;
        return movement + (target - movement) * blend;
    }

    /**
     * Native leaves need a vanilla source other than VANILLA, and each other source must either
     * not claim leaves or have its install flag false. The flags come from refresh.
     */
    public static boolean shouldSpawnNativeLeaves() {
        boolean particularAllowsNative = ClientWindConfig.FALLING_LEAVES_SOURCE.get()
                != ClientWindConfig.FallingLeavesSource.PARTICULAR || !particularInstalled;
        boolean eclipticAllowsNative = ClientWindConfig.ECLIPTIC_LEAVES_SOURCE.get()
                != ClientWindConfig.EclipticLeavesSource.ECLIPTIC_SEASONS || !eclipticLeavesInstalled;
        boolean fallingLeavesPlusAllowsNative = ClientWindConfig.FALLING_LEAVES_PLUS_SOURCE.get()
                != ClientWindConfig.FallingLeavesPlusSource.FALLING_LEAVES_PLUS
                || !fallingLeavesPlusInstalled;
        return ClientWindConfig.VANILLA_LEAVES_SOURCE.get()
                != ClientWindConfig.VanillaLeavesSource.VANILLA
                && particularAllowsNative && eclipticAllowsNative && fallingLeavesPlusAllowsNative;
    }

    /**
     * Matches any id in that namespace whose path ends in "_leaf".
     */
    public static boolean isParticularLeaf(@Nullable Identifier id) {
        return id != null && "particular".equals(id.getNamespace())
                && id.getPath().endsWith("_leaf");
    }

    /**
     * Ids that do not match are left at 1.0, so only those leaves are thinned or thickened.
     */
    public static float particularLeafSpawnMultiplier(@Nullable Identifier id) {
        if (!isParticularLeaf(id)) {
            return 1.0f;
        }

        return particularLeafSpawnMultiplier();
    }

    public static float particularLeafSpawnMultiplier() {
        // Zero suppresses those leaves completely; when the steering or compat gates fail, density
        // stays at 1.0 instead.
        if (!shouldSpawnParticularLeaves()) {
            return 0.0f;
        }
        if (!enabled || !particularLeavesCompat
                || !ClientWindState.hasServerState()
                || ClientWindState.dimensionWindDisabled()) {
            return 1.0f;
        }

        // A floor of 0.1 keeps the division finite. Example: full 1.2 and strength 0.6 give a
        // normalized 0.5 and a curve of about 0.392; between min 0.15 and max 3.0 that comes to
        // about 1.27.
        float full = Math.max(0.1f, particularLeafFullWind);
        float normalized = Mth.clamp(ClientWindState.altitudeStrength() / full, 0.0f, 1.0f);
        float curved = (float) Math.pow(normalized, 1.35);
        float min = Math.max(0.0f, particularLeafMinDensity);
        // The maximum is raised to the minimum when configured lower, so the range never inverts.
        float max = Math.max(min, particularLeafMaxDensity);
        return Mth.lerp(curved, min, max);
    }
}

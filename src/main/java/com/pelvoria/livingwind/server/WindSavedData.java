/*
 * Keeps a per-level wind simulation as persistent saved data and advances it once per server tick.
 * tick() first handles override expiry and the intro grace clock. It then refreshes the daily
 * profile, rain-edge storm boosts and the pre-storm front plan, picks new slow-moving targets when
 * due, starts or chains gusts, and eases base values toward their targets. Last, it combines
 * background, weather, drift and gusts into an effective strength and direction. Command methods
 * write overrides into the same fields tick() reads, debug methods format those fields plus values
 * cached by the last tick, and the intro grace clock is always read from the overworld instance.
 */
package com.pelvoria.livingwind.server;

import com.pelvoria.livingwind.compat.SeasonalWindCompat;
import com.pelvoria.livingwind.config.WindConfig;
import com.pelvoria.livingwind.wind.BeyondEndWindCompat;
import com.pelvoria.livingwind.wind.CloudDrift;
import com.pelvoria.livingwind.wind.DailyWindProfile;
import com.pelvoria.livingwind.wind.GustPulse;
import com.pelvoria.livingwind.wind.WeatherWindProfiles;
import com.pelvoria.livingwind.wind.WindDimensionSettings;
import com.pelvoria.livingwind.wind.WindMath;
import com.pelvoria.livingwind.wind.WindSnapshot;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.level.saveddata.WeatherData;

/**
 * Holds both persisted simulation state and per-tick derived values. The effective*, debug* and
 * weatherRange* fields are recomputed by tick() and never written by save, so after a load they
 * sit at their initializers until the first tick runs.
 */
public final class WindSavedData extends SavedData {
    /**
     * Used as the path of the storage identifier under the livingwind namespace, so it is also the
     * key under which this data is stored.
     */
    private static final String DATA_NAME = "livingwind_wind";

    /**
     * Each current value below is eased toward its target every tick, and chooseNewTargets rolls
     * the targets. These initializers only matter for a fresh instance, because load overwrites
     * every pair with the tag value or a zero default.
     */
    private float baseStrength = 0.12F;
    private float targetBaseStrength = 0.18F;
    private float baseDirection = 0.0F;
    private float targetDirection = 0.0F;
    private float turbulence = 0.28F;
    private float targetTurbulence = 0.28F;

    private float directionInstability = 0.25F;
    private float targetDirectionInstability = 0.25F;

    /**
     * Phase offsets for the sine drift and direction wander. generateDailyProfile randomizes them
     * the first time it runs, while profileDay is still Long.MIN_VALUE.
     */
    private float phaseA = 0.0F;
    private float phaseB = 1.0F;

    /**
     * Game tick at which chooseNewTargets next runs; zero makes the first tick pick targets.
     */
    private long nextTargetTick = 0L;
    private long nextGustCheckTick = 0L;
    /**
     * Window [gustStartTick, gustEndTick) of the primary gust, with -1 meaning none; gustEndTick >
     * now means a gust is still running.
     */
    private long gustStartTick = -1L;
    private long gustEndTick = -1L;
    private float gustMagnitude = 0.0F;
    private float gustDirectionOffset = 0.0F;
    private int gustShape = 0; // envelope shape id, 0-3
    /**
     * Set by startNaturalGust for shapes 1 to 3; when a new gust rolls shape 0, these fractions
     * keep whatever values they last had.
     */
    private float gustAttackFraction = 0.25F;
    private float gustReleaseFraction = 0.35F;
    /**
     * Earlier gusts that were still running when a newer gust replaced the primary; each keeps its
     * own window and envelope, tick() prunes finished ones, and load restores at most five.
     */
    private final List<GustPulse> overlappingGusts = new ArrayList<>();
    /**
     * Cluster state: follower gusts still owed (load clamps to 0..4), the tick of the next
     * follower, the end of the cluster window, and the tick before which no new cluster may start.
     */
    private int clusterGustsRemaining = 0;
    private long nextClusterGustTick = -1L;
    private long clusterEndTick = -1L;
    private long clusterCooldownUntilTick = 0L;
    /**
     * Only the overworld instance's copy is consulted. Long.MIN_VALUE means not yet initialized,
     * and an end of -1 means grace is over or was configured off.
     */
    private long introGraceStartTick = Long.MIN_VALUE;
    private long introGraceEndTick = Long.MIN_VALUE;

    /**
     * Day index (overworld clock / 24000) the current profile belongs to; Long.MIN_VALUE forces
     * regeneration on the next update and first-time randomization of phases and heading.
     */
    private long profileDay = Long.MIN_VALUE;
    private DailyWindProfile dailyProfile = DailyWindProfile.ORDINARY;
    private boolean dailyProfileForced = false;
    /**
     * Last day a Breezy profile was applied, fed to DailyWindProfile.roll and breezyAllowed for
     * the Breezy cooldown.
     */
    private long lastBreezyDay = Long.MIN_VALUE;
    /**
     * Debug fields hold intermediate values from the last tick so debugFactors can print them;
     * they are not saved.
     */
    private float debugTimeMultiplier = 1.0F;
    private float debugSeasonMultiplier = 1.0F;
    private float debugRawStrength = 0.0F;
    private float debugWeatherBias = 0.0F;
    private float debugStormBoost = 0.0F;
    private float debugFrontBoost = 0.0F;
    private boolean debugWeatherRanges = false;
    /**
     * Day-wide additive offset to base strength, and the time multiplier reached at full night.
     */
    private float dailyBaseOffset = 0.0F;
    private float nightMultiplier = 0.68F;

    /**
     * Scheduled windy period for the current day in day-relative ticks 0..24000, while the manual
     * period below uses absolute game ticks.
     */
    private boolean dayHasWindyPeriod = false;
    private int windyStartDayTick = 0;
    private int windyEndDayTick = 0;
    private float windyBoost = 0.0F;
    private long manualWindyEndTick = -1L;
    private float manualWindyBoost = 0.0F;

    /**
     * While now < forcedStrengthEndTick the strength is replaced by forcedStrength. For
     * STRENGTH_RETURN_TICKS after that it is blended back, and -1 means no override.
     */
    private long forcedStrengthEndTick = -1L;
    private float forcedStrength = 0.0F;
    /**
     * 100 ticks is five seconds at 20 ticks per second.
     */
    private static final long STRENGTH_RETURN_TICKS = 100L;
    /**
     * restoredStrengthOverride is set when load finds an override still recorded.
     * legacyStrengthRecovery is set when the tag lacks IndependentStrengthOverride=true, and it
     * triggers recoverLegacyStrength once.
     */
    private boolean restoredStrengthOverride = false;
    private boolean legacyStrengthRecovery = false;
    /**
     * Returned by naturalWeatherInfluence and used to scale localWeatherRangeDifference: 1
     * normally, 0 while the strength is forced, and the smoothstep blend while it returns.
     */
    private float localWeatherInfluence = 1.0F;
    /**
     * Until this tick is reached, chooseNewTargets leaves targetDirection alone.
     */
    private long forcedDirectionEndTick = -1L;

    /**
     * Pre-storm plan: checked records that the single roll for the approaching rain was made, and
     * planned records its result. stormFrontBoost applies before the rain, and upcomingStormBoost
     * becomes activeStormBoost when the rain starts.
     */
    private boolean stormFrontChecked = false;
    private boolean stormFrontPlanned = false;
    private float stormFrontBoost = 0.0F;
    private float upcomingStormBoost = 0.0F;
    private float activeStormBoost = 0.0F;

    /**
     * Rain state from the previous tick, compared with the current one to detect the start and end
     * of rain.
     */
    private boolean wasRaining = false;

    /**
     * Volatile, so a read from another thread sees the most recently assigned sample reference.
     */
    private volatile CloudDrift.Sample cloudDrift = CloudDrift.Sample.ZERO;
    /**
     * Ensures the cloud drift advances at most once per game tick even if tick() runs more than
     * once in the same tick.
     */
    private long lastCloudTick = Long.MIN_VALUE;

    public CloudDrift.Sample cloudDrift() {
        return cloudDrift;
    }

    /**
     * Outputs packed by snapshot(). weatherRangePosition and the global rain and thunder levels
     * are cached so localWeatherRangeDifference can compare a local sample against the same
     * position.
     */
    private float effectiveStrength = 0.0F;
    private float effectiveDirection = 0.0F;
    private float effectiveGust = 0.0F;
    private boolean effectiveWindyPeriod = false;
    private boolean effectiveStormFront = false;
    private boolean weatherRangesActive = false;
    private float weatherRangePosition = 0.5F;
    private float weatherGlobalRain = 0.0F;
    private float weatherGlobalThunder = 0.0F;

    /**
     * Registers how the storage creates and serializes this data: the no-argument constructor for
     * a fresh instance, and a CompoundTag codec that maps through load and save.
     */
    private static final SavedDataType<WindSavedData> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("livingwind", DATA_NAME),
            WindSavedData::new,
            CompoundTag.CODEC.xmap(WindSavedData::load, d -> d.save(new CompoundTag())),
            null
    );

    /**
     * Returns the instance stored for this level, creating a fresh one if none exists, so each
     * dimension has its own simulation.
     */
    public static WindSavedData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    /**
     * Missing keys mostly fall back to zero rather than to the field initializers, and several
     * values are clamped into range. For example, a saved GustShape of 7 loads as 3, and a
     * ForcedStrength of 4 loads as 2.5.
     */
    public static WindSavedData load(CompoundTag tag) {
        WindSavedData d = new WindSavedData();
        d.introGraceStartTick = tag.getLongOr("IntroGraceStartTick", -1L);
        d.introGraceEndTick = tag.getLongOr("IntroGraceEndTick", -1L);
        d.forcedDirectionEndTick = tag.getLongOr("ForcedDirectionEndTick", -1L);
        // The tag stores the inverse flag, so a tag without the key, or with false, starts with
        // legacy recovery pending.
        d.legacyStrengthRecovery = !tag.getBooleanOr("IndependentStrengthOverride", false);

        d.baseStrength = tag.getFloatOr("BaseStrength", 0.0F);
        d.targetBaseStrength = tag.getFloatOr("TargetBaseStrength", 0.0F);
        d.baseDirection = tag.getFloatOr("BaseDirection", 0.0F);
        d.targetDirection = tag.getFloatOr("TargetDirection", 0.0F);
        d.turbulence = tag.getFloatOr("Turbulence", 0.0F);
        d.targetTurbulence = tag.getFloatOr("TargetTurbulence", 0.0F);
        d.directionInstability = tag.getFloatOr("DirectionInstability", 0.0F);
        d.targetDirectionInstability = tag.getFloatOr("TargetDirectionInstability", 0.0F);
        d.phaseA = tag.getFloatOr("PhaseA", 0.0F);
        d.phaseB = tag.getFloatOr("PhaseB", 0.0F);
        d.nextTargetTick = tag.getLongOr("NextTargetTick", 0L);
        d.nextGustCheckTick = tag.getLongOr("NextGustCheckTick", 0L);
        d.gustStartTick = tag.getLongOr("GustStartTick", 0L);
        d.gustEndTick = tag.getLongOr("GustEndTick", 0L);
        d.gustMagnitude = tag.getFloatOr("GustMagnitude", 0.0F);
        d.gustDirectionOffset = tag.getFloatOr("GustDirectionOffset", 0.0F);
        d.gustShape = Mth.clamp(tag.getIntOr("GustShape", 0), 0, 3);
        // The contains checks keep the 0.25 and 0.35 defaults when the key is absent; present
        // values are clamped to [0.01, 0.85].
        d.gustAttackFraction = tag.contains("GustAttackFraction")
                ? Mth.clamp(tag.getFloatOr("GustAttackFraction", 0.0F), 0.01F, 0.85F) : 0.25F;
        d.gustReleaseFraction = tag.contains("GustReleaseFraction")
                ? Mth.clamp(tag.getFloatOr("GustReleaseFraction", 0.0F), 0.01F, 0.85F) : 0.35F;
        d.clusterGustsRemaining = Mth.clamp(tag.getIntOr("ClusterGustsRemaining", 0), 0, 4);
        // An absent key means no follower is scheduled, using the same -1 sentinel the runtime
        // code uses.
        d.nextClusterGustTick = tag.contains("NextClusterGustTick")
                ? tag.getLongOr("NextClusterGustTick", 0L) : -1L;
        d.clusterEndTick = tag.contains("ClusterEndTick")
                ? tag.getLongOr("ClusterEndTick", 0L) : -1L;
        d.clusterCooldownUntilTick = tag.getLongOr("ClusterCooldownUntilTick", 0L);
        ListTag tails = tag.getListOrEmpty("OverlappingGusts");
        // Reads at most the first five entries and drops any whose end is not after its start.
        // Magnitude and shape are clamped, but the attack and release values are passed on as
        // stored.
        for (int i = 0; i < Math.min(tails.size(), 5); i++) {
            CompoundTag p = tails.getCompoundOrEmpty(i);
            long start = p.getLongOr("Start", 0L);
            long end = p.getLongOr("End", 0L);
            if (end > start) {
                d.overlappingGusts.add(new GustPulse(start, end,
                        Mth.clamp(p.getFloatOr("Magnitude", 0.0F), 0.0F, 3.0F),
                        p.getFloatOr("Direction", 0.0F),
                        Mth.clamp(p.getIntOr("Shape", 0), 0, 3),
                        p.getFloatOr("Attack", 0.0F), p.getFloatOr("Release", 0.0F)));
            }
        }

        d.profileDay = tag.getLongOr("ProfileDay", 0L);
        d.dailyBaseOffset = tag.getFloatOr("DailyBaseOffset", 0.0F);
        d.dailyProfile = DailyWindProfile.fromSavedId(
                tag.getIntOr("DailyProfile", -1),
                d.dailyBaseOffset
        );
        // For tags without LastBreezyDay, a saved Breezy profile counts its own day as the last
        // Breezy day; otherwise no cooldown applies.
        long legacyLastBreezyDay = d.dailyProfile == DailyWindProfile.BREEZY ? d.profileDay : Long.MIN_VALUE;
        d.lastBreezyDay = tag.getLongOr("LastBreezyDay", legacyLastBreezyDay);
        d.dailyProfileForced = tag.getBooleanOr("DailyProfileForced", false);
        d.nightMultiplier = tag.getFloatOr("NightMultiplier", 0.0F);

        d.dayHasWindyPeriod = tag.getBooleanOr("HasWindyPeriod", false);
        d.windyStartDayTick = tag.getIntOr("WindyStart", 0);
        d.windyEndDayTick = tag.getIntOr("WindyEnd", 0);
        d.windyBoost = tag.getFloatOr("WindyBoost", 0.0F);
        d.manualWindyEndTick = tag.contains("ManualWindyEndTick")
                ? tag.getLongOr("ManualWindyEndTick", 0L) : -1L;
        d.manualWindyBoost = tag.getFloatOr("ManualWindyBoost", 0.0F);
        d.forcedStrengthEndTick = tag.contains("ForcedStrengthEndTick")
                ? tag.getLongOr("ForcedStrengthEndTick", 0L) : -1L;
        d.forcedStrength = Mth.clamp(tag.getFloatOr("ForcedStrength", 0.0F), 0.0F, 2.5F);
        // An override still recorded at load is flagged as restored. This makes
        // recoverLegacyStrength reset base strength when it runs, and adds the "[restored]" marker
        // in debugSummary.
        d.restoredStrengthOverride = d.forcedStrengthEndTick >= 0L;

        d.stormFrontChecked = tag.getBooleanOr("StormFrontChecked", false);
        d.stormFrontPlanned = tag.getBooleanOr("StormFrontPlanned", false);
        d.stormFrontBoost = tag.getFloatOr("StormFrontBoost", 0.0F);
        d.upcomingStormBoost = tag.getFloatOr("UpcomingStormBoost", 0.0F);
        d.activeStormBoost = tag.getFloatOr("ActiveStormBoost", 0.0F);
        d.wasRaining = tag.getBooleanOr("WasRaining", false);
        d.cloudDrift = CloudDrift.Sample.checked(
                tag.getDoubleOr("CloudX", 0.0),
                tag.getDoubleOr("CloudZ", 0.0),
                tag.getDoubleOr("CloudVX", 0.0),
                tag.getDoubleOr("CloudVZ", 0.0));
        return d;
    }

    /**
     * Writes every persisted field, including -1 sentinels as they are, so keys such as
     * NextClusterGustTick are always present after the first save.
     */
    public CompoundTag save(CompoundTag tag) {
        // Reads the volatile field once, so all four cloud components come from the same sample.
        CloudDrift.Sample clouds = cloudDrift; tag.putDouble("CloudX", clouds.x());
        tag.putDouble("CloudZ", clouds.z()); tag.putDouble("CloudVX", clouds.vx());
        tag.putDouble("CloudVZ", clouds.vz());
        tag.putLong("IntroGraceStartTick", introGraceStartTick);
        tag.putLong("IntroGraceEndTick", introGraceEndTick);
        tag.putLong("ForcedDirectionEndTick", forcedDirectionEndTick);
        // Always written, so data saved here no longer takes the legacy recovery path on its next
        // load.
        tag.putBoolean("IndependentStrengthOverride", !legacyStrengthRecovery);

        tag.putFloat("BaseStrength", baseStrength);
        tag.putFloat("TargetBaseStrength", targetBaseStrength);
        tag.putFloat("BaseDirection", baseDirection);
        tag.putFloat("TargetDirection", targetDirection);
        tag.putFloat("Turbulence", turbulence);
        tag.putFloat("TargetTurbulence", targetTurbulence);
        tag.putFloat("DirectionInstability", directionInstability);
        tag.putFloat("TargetDirectionInstability", targetDirectionInstability);
        tag.putFloat("PhaseA", phaseA);
        tag.putFloat("PhaseB", phaseB);
        tag.putLong("NextTargetTick", nextTargetTick);
        tag.putLong("NextGustCheckTick", nextGustCheckTick);
        tag.putLong("GustStartTick", gustStartTick);
        tag.putLong("GustEndTick", gustEndTick);
        tag.putFloat("GustMagnitude", gustMagnitude);
        tag.putFloat("GustDirectionOffset", gustDirectionOffset);
        tag.putInt("GustShape", gustShape);
        tag.putFloat("GustAttackFraction", gustAttackFraction);
        tag.putFloat("GustReleaseFraction", gustReleaseFraction);
        tag.putInt("ClusterGustsRemaining", clusterGustsRemaining);
        tag.putLong("NextClusterGustTick", nextClusterGustTick);
        tag.putLong("ClusterEndTick", clusterEndTick);
        tag.putLong("ClusterCooldownUntilTick", clusterCooldownUntilTick);
        ListTag tails = new ListTag();
        for (GustPulse pulse : overlappingGusts) {
            CompoundTag p = new CompoundTag();
            p.putLong("Start", pulse.startTick());
            p.putLong("End", pulse.endTick());
            p.putFloat("Magnitude", pulse.magnitude());
            p.putFloat("Direction", pulse.directionOffset());
            p.putInt("Shape", pulse.shape());
            p.putFloat("Attack", pulse.attackFraction());
            p.putFloat("Release", pulse.releaseFraction());
            tails.add(p);
        }
        tag.put("OverlappingGusts", tails);

        tag.putLong("ProfileDay", profileDay);
        tag.putFloat("DailyBaseOffset", dailyBaseOffset);
        // Stored by enum ordinal and read back through fromSavedId, so reordering DailyWindProfile
        // constants would change what existing saves mean.
        tag.putInt("DailyProfile", dailyProfile.ordinal());
        tag.putLong("LastBreezyDay", lastBreezyDay);
        tag.putBoolean("DailyProfileForced", dailyProfileForced);
        tag.putFloat("NightMultiplier", nightMultiplier);

        tag.putBoolean("HasWindyPeriod", dayHasWindyPeriod);
        tag.putInt("WindyStart", windyStartDayTick);
        tag.putInt("WindyEnd", windyEndDayTick);
        tag.putFloat("WindyBoost", windyBoost);
        tag.putLong("ManualWindyEndTick", manualWindyEndTick);
        tag.putFloat("ManualWindyBoost", manualWindyBoost);
        tag.putLong("ForcedStrengthEndTick", forcedStrengthEndTick);
        tag.putFloat("ForcedStrength", forcedStrength);

        tag.putBoolean("StormFrontChecked", stormFrontChecked);
        tag.putBoolean("StormFrontPlanned", stormFrontPlanned);
        tag.putFloat("StormFrontBoost", stormFrontBoost);
        tag.putFloat("UpcomingStormBoost", upcomingStormBoost);
        tag.putFloat("ActiveStormBoost", activeStormBoost);
        tag.putBoolean("WasRaining", wasRaining);
        return tag;
    }

    /**
     * Works on the overworld instance so every dimension shares one grace clock. On first use the
     * start is set to now and the end to now + days * 24000, or to -1 when the configured length
     * is not positive. Example: 0.5 days gives 12000 ticks; starting at tick 1000, the end is
     * 13000 and at tick 5000 this returns 8000.
     */
    private long graceTicksRemaining(ServerLevel level) {
        WindSavedData clock = WindSavedData.get(level.getServer().overworld());
        long now = level.getGameTime();
        long configured = Math.round(WindConfig.INTRO_GRACE_PERIOD_DAYS.get() * 24000.0D);
        // Only a fresh instance still holds Long.MIN_VALUE here; a loaded tag without the key
        // yields -1, which counts as no grace.
        if (clock.introGraceEndTick == Long.MIN_VALUE) {
            clock.introGraceStartTick = now;
            clock.introGraceEndTick = configured > 0L ? now + configured : -1L;
            clock.setDirty();
        }
        if (clock.introGraceEndTick < 0L) {
            return 0L;
        }
        // Capping at start + configured lets a lowered config shorten a running grace. With start
        // 1000 and the config cut to 0.25 days (6000 ticks), the end becomes 7000. Any end already
        // reached turns into -1.
        long cappedEnd = Math.min(clock.introGraceEndTick, clock.introGraceStartTick + configured);
        long validatedEnd = cappedEnd > now ? cappedEnd : -1L;
        if (validatedEnd != clock.introGraceEndTick) {
            clock.introGraceEndTick = validatedEnd;
            clock.setDirty();
        }
        return clock.introGraceEndTick < 0L ? 0L : clock.introGraceEndTick - now;
    }

    /**
     * Runs at most once per loaded instance because the flag is cleared at once. It resets base
     * and target to the middle of the configured range when a restored override is pending, when
     * either value is non-finite or outside [min, max], or when either matches the old
     * forcedStrength within 0.0001. With min 0.1 and max 0.4, both become 0.25 and new targets are
     * rolled on the next check.
     */
    private void recoverLegacyStrength(long now) {
        if (!legacyStrengthRecovery) return;
        legacyStrengthRecovery = false;
        float min = WindConfig.MIN_BASE_STRENGTH.get().floatValue();
        // Keeping max at least min keeps the midpoint inside the range even if the config is
        // inverted.
        float max = Math.max(min, WindConfig.MAX_BASE_STRENGTH.get().floatValue());
        boolean equalsOldForcedValue = forcedStrength > 0.0F && (
                Math.abs(baseStrength - forcedStrength) < 0.0001F
                        || Math.abs(targetBaseStrength - forcedStrength) < 0.0001F);
        boolean outsideCurrentRange = !Float.isFinite(baseStrength) || !Float.isFinite(targetBaseStrength)
                || baseStrength > max || targetBaseStrength > max
                || baseStrength < min || targetBaseStrength < min;
        if (restoredStrengthOverride || outsideCurrentRange || equalsOldForcedValue) {
            baseStrength = targetBaseStrength = (min + max) * 0.5F;
            nextTargetTick = now;
        }
        // Marked dirty even when nothing was reset, so the next save records the cleared flag.
        setDirty();
    }

    /**
     * The order of steps matters. Override expiry comes first, and a disabled dimension zeroes its
     * outputs and returns before any profile, gust or cloud update. Profile and storm updates run
     * before the windy and front flags are set, and chooseNewTargets and maybeStartGust read those
     * flags. The forced-strength override is applied last so it replaces the final value, and
     * clouds step from that final value.
     */
    public void tick(ServerLevel level) {
        long now = level.getGameTime();
        recoverLegacyStrength(now);
        // The result is ignored; the call initializes or trims the overworld grace clock as a side
        // effect.
        graceTicksRemaining(level);
        // The override record is kept through the return blend, so an end at tick 1000 is only
        // cleared at tick 1100.
        if (forcedStrengthEndTick >= 0L && now >= forcedStrengthEndTick + STRENGTH_RETURN_TICKS) {
            forcedStrengthEndTick = -1L;
            restoredStrengthOverride = false;
            setDirty();
        }
        // When the direction lock runs out, nextTargetTick is pulled back to now so a natural
        // target is chosen in this same tick.
        if (forcedDirectionEndTick >= 0L && now >= forcedDirectionEndTick) {
            forcedDirectionEndTick = -1L;
            nextTargetTick = Math.min(nextTargetTick, now);
            setDirty();
        }
        boolean forceStrength = forcedStrengthEndTick > now;
        RandomSource random = level.getRandom();
        WindDimensionSettings.Mode dimensionMode = WindDimensionSettings.mode(level);
        boolean simulationDisabled = dimensionMode == WindDimensionSettings.Mode.DISABLED;
        // Direction, turbulence and instability are left as they were, so snapshots from a
        // disabled dimension report zero strength and gust with a stale heading.
        if (simulationDisabled) {
            weatherRangesActive = false;
            effectiveStrength = 0.0F;
            effectiveGust = 0.0F;
            effectiveWindyPeriod = false;
            effectiveStormFront = false;
            return;
        }
        boolean reducedNether = dimensionMode == WindDimensionSettings.Mode.REDUCED_GUSTY;
        boolean veryWeakEnd = dimensionMode == WindDimensionSettings.Mode.VERY_WEAK;
        // A null season means seasonal wind is off; later code treats it as a multiplier of 1 and
        // skips the seasonal gust scaling.
        SeasonalWindCompat.Snapshot season = WindConfig.SEASONAL_WIND_ENABLED.get()
                ? SeasonalWindCompat.snapshot(level) : null;
        double seasonIntensity = WindConfig.SEASONAL_WIND_INTENSITY.get();

        updateDailyProfile(level, random);
        updateStormProfile(level, random);
        updateStormFront(level, random);

        // A manual period whose end has passed is cleared here, so later code can test
        // manualWindyEndTick > now alone.
        if (manualWindyEndTick > 0L && manualWindyEndTick <= now) {
            manualWindyEndTick = -1L;
            manualWindyBoost = 0.0F;
            setDirty();
        }
        boolean manualWindyActive = manualWindyEndTick > now;
        // Windy is true during a manual period or the scheduled natural one. The front is true
        // only when a front was planned and rain is due within the lead window.
        effectiveWindyPeriod = manualWindyActive
                || isWindyPeriod(level.getOverworldClockTime());
        effectiveStormFront = stormFrontPlanned && isPreStormWindow(level);

        // chooseNewTargets reads the windy and front flags set just above.
        if (now >= nextTargetTick) chooseNewTargets(level, random, now);

        // Dirty only when at least one finished pulse was actually removed.
        if (!overlappingGusts.isEmpty() && overlappingGusts.removeIf(p -> now >= p.endTick())) {
            setDirty();
        }

        maybeStartGust(level, random, now, season, seasonIntensity);

        // The easing step grows with turbulence; at turbulence 0.28 it is 0.0008 + 0.000336 =
        // 0.001136 per tick.
        baseStrength = WindMath.approach(
                baseStrength,
                targetBaseStrength,
                0.0008F + turbulence * 0.0012F
        );

        turbulence = WindMath.approach(turbulence, targetTurbulence, 0.0009F);
        directionInstability = WindMath.approach(directionInstability, targetDirectionInstability, 0.0007F);

        // Turn rate per tick: with instability 0.25 it is 0.08 + 0.045 = 0.125, and in VERY_WEAK
        // mode it is scaled by 0.07 to about 0.00875.
        baseDirection = WindMath.approachDegrees(
                baseDirection,
                targetDirection,
                (0.08F + directionInstability * 0.18F) * (veryWeakEnd ? 0.07F : 1.0F)
        );

        boolean supportsWeatherHere = supportsWeather(level);
        boolean useWeatherRanges = supportsWeatherHere
                && WindConfig.WEATHER_STRENGTH_RANGES_ENABLED.get();
        // Where weather is unsupported the night factor is 0, so the time multiplier stays at 1.
        float night = supportsWeatherHere ? nightFactor(level.getOverworldClockTime()) : 0.0F;
        // With nightMultiplier 0.68, full night gives 0.68, and halfway through dusk (day tick
        // 13000, factor 0.5) gives 0.84.
        float timeMultiplier = Mth.lerp(night, 1.0F, nightMultiplier);
        float weatherBonus = 0.0F;
        float sporadicMultiplier = 1.0F;

        // weatherBonus only enters the non-range formula, while sporadicMultiplier scales drift in
        // both.
        if (supportsWeatherHere && level.isRaining()) {
            weatherBonus += WindConfig.RAIN_STRENGTH_BONUS.get().floatValue();
            sporadicMultiplier += 0.10F;
        }

        if (supportsWeatherHere && level.isThundering()) {
            weatherBonus += WindConfig.THUNDER_STRENGTH_BONUS.get().floatValue();
            sporadicMultiplier += 0.18F;
        }

        float seasonalBackground = season == null
                ? 1.0F : SeasonalWindCompat.backgroundMultiplier(season, seasonIntensity);
        // Base plus the day offset is floored at 0 before the multipliers, since a Calm offset can
        // push it below zero.
        float dayBackground = Math.max(0.0F, baseStrength + dailyBaseOffset)
                * timeMultiplier * seasonalBackground;
        float fluctuation = WindConfig.WEATHER_STRENGTH_FLUCTUATION.get().floatValue();
        // A fluctuation below 1 pulls the background toward the config midpoint. With fluctuation
        // 0.5, background 0.30, midpoint 0.20 and multipliers of 1, the result is 0.25. The same
        // factor later scales the drift.
        if (fluctuation < 1.0F && !useWeatherRanges) {
            float legacyMidpoint = (WindConfig.MIN_BASE_STRENGTH.get().floatValue()
                    + WindConfig.MAX_BASE_STRENGTH.get().floatValue()) * 0.5F;
            dayBackground = Mth.lerp(fluctuation,
                    legacyMidpoint * timeMultiplier * seasonalBackground, dayBackground);
        }
        // The larger of the natural and manual windy boosts applies, not their sum, and the front
        // boost is added on top.
        float naturalWindyBoost = isWindyPeriod(level.getOverworldClockTime()) ? windyBoost : 0.0F;
        float periodBoost = Math.max(naturalWindyBoost, manualWindyActive ? manualWindyBoost : 0.0F);
        if (effectiveStormFront) {
            periodBoost += stormFrontBoost;
        }

        // Two sine drifts with periods of about 170 and 571 ticks. At turbulence 0.28 their
        // amplitudes are 0.0264 and 0.0376.
        float slowDrift = (float) Math.sin(now * 0.037D + phaseA)
                * (0.018F + turbulence * 0.030F);

        float mediumDrift = (float) Math.sin(now * 0.011D + phaseB)
                * (0.025F + turbulence * 0.045F);

        float normalGust = veryWeakEnd ? 0.0F : currentGust(now);
        effectiveGust = normalGust;
        weatherRangesActive = useWeatherRanges;
        float raw;
        // Range mode maps the ordinary background, including the natural windy boost, to a
        // position between profile ranges, then samples it with the global rain and thunder
        // levels. The manual and front boosts are added after sampling, and the sampled levels are
        // cached for localWeatherRangeDifference.
        if (weatherRangesActive) {
            float legacyMidpoint = (WindConfig.MIN_BASE_STRENGTH.get().floatValue()
                    + WindConfig.MAX_BASE_STRENGTH.get().floatValue()) * 0.5F;
            float ordinaryBackground = dayBackground + activeStormBoost + naturalWindyBoost
                    + (slowDrift + mediumDrift) * sporadicMultiplier;
            weatherRangePosition = WeatherWindProfiles.position(
                    ordinaryBackground, legacyMidpoint, fluctuation);
            weatherGlobalRain = Mth.clamp(level.getRainLevel(1.0F), 0.0F, 1.0F);
            weatherGlobalThunder = Mth.clamp(level.getThunderLevel(1.0F), 0.0F, 1.0F);
            raw = WeatherWindProfiles.sample(weatherRangePosition,
                    weatherGlobalRain, weatherGlobalThunder);
            if (manualWindyActive) raw += manualWindyBoost;
            if (effectiveStormFront) raw += stormFrontBoost;
        } else {
            // Additive mode sums every boost and scales the drift by fluctuation, so fluctuation 0
            // removes the drift entirely.
            raw = dayBackground + weatherBonus + activeStormBoost + periodBoost;
            raw += (slowDrift + mediumDrift) * sporadicMultiplier * fluctuation;
        }
        // Dimension scaling applies before the gust, and in REDUCED_GUSTY the gust is then
        // amplified. For example, raw 0.4 becomes 0.212, and a 0.2 gust adds 0.31, for 0.522.
        if (reducedNether) raw *= 0.53F;
        if (veryWeakEnd) raw *= 0.08F;
        raw += normalGust * (reducedNether ? 1.55F : 1.0F);
        debugTimeMultiplier = timeMultiplier;
        debugSeasonMultiplier = seasonalBackground;
        debugRawStrength = raw;
        debugWeatherRanges = useWeatherRanges;
        debugWeatherBias = weatherBonus;
        debugStormBoost = activeStormBoost;
        debugFrontBoost = effectiveStormFront ? stormFrontBoost : 0.0F;

        // The cap applies before the global multiplier and the dimension scale, so the final
        // strength can exceed MAX_EFFECTIVE_STRENGTH when those factors exceed 1.
        float simulatedStrength = Mth.clamp(
                raw,
                0.0F,
                WindConfig.MAX_EFFECTIVE_STRENGTH.get().floatValue()
        );
        effectiveStrength = simulatedStrength
                * WindConfig.GLOBAL_STRENGTH_MULTIPLIER.get().floatValue()
                * dimensionMode.strengthScale();

        // Sine wander with periods of about 449 and 1337 ticks. At instability 0.25 the amplitudes
        // are 15 and 8.5 degrees, so at most ±23.5 degrees; in VERY_WEAK mode this shrinks to
        // about ±0.59 degrees.
        float wander = (
                (float) Math.sin(now * 0.014D + phaseB) * (8.0F + directionInstability * 28.0F)
                        + (float) Math.sin(now * 0.0047D + phaseA) * (4.0F + directionInstability * 18.0F)
        ) * (veryWeakEnd ? 0.025F : 1.0F);
        // The gust shift applies only when the gust is noticeable, which also avoids dividing by a
        // near-zero total.
        float gustShift = normalGust > 0.001F ? currentGustDirection(now) : 0.0F;

        effectiveDirection = WindMath.normalizeDegrees(baseDirection + wander + gustShift);
        localWeatherInfluence = 1.0F;
        // forcedStrength replaces the final value outright, so the global multiplier and dimension
        // scale do not apply to it. Gusts and local weather corrections are switched off.
        if (forceStrength) {
            effectiveStrength = forcedStrength;
            effectiveGust = 0.0F;
            localWeatherInfluence = 0.0F;
        } else if (forcedStrengthEndTick >= 0L) {
            // Over 100 ticks progress runs from 0 to 1. At 25 ticks progress is 0.25 and blend is
            // 0.15625; at 50 ticks both are 0.5.
            float progress = Mth.clamp((float) (now - forcedStrengthEndTick) / STRENGTH_RETURN_TICKS, 0.0F, 1.0F);
            // Smoothstep blend from the forced strength back to the natural one.
            float blend = progress * progress * (3.0F - 2.0F * progress);
            effectiveStrength = Mth.lerp(blend, forcedStrength, effectiveStrength);
            effectiveGust *= blend;
            localWeatherInfluence = blend;
        }
        // Clouds step from the final strength and direction, overrides included, and the new
        // sample is marked for saving.
        if (lastCloudTick != now) {
            cloudDrift = CloudDrift.step(cloudDrift, effectiveStrength, effectiveDirection);
            lastCloudTick = now;
            setDirty();
        }
    }

    /**
     * Locks the strength for 600 ticks (30 s), followed by the 100-tick return. Legacy recovery
     * runs first so its comparison uses the previous forcedStrength rather than the value being
     * set now.
     */
    public void commandPushStrength(float strength, long now) {
        recoverLegacyStrength(now);
        forcedStrength = Mth.clamp(strength, 0.0F, 2.5F);
        forcedStrengthEndTick = now + 600L;
        restoredStrengthOverride = false;
        setDirty();
    }

    /**
     * Setting both base and target skips easing, so the turn is immediate. For 600 ticks
     * chooseNewTargets keeps this heading, while wander and gust shift still apply on top.
     */
    public void commandPushDirection(float direction, long now) {
        float d = WindMath.normalizeDegrees(direction);
        baseDirection = d;
        targetDirection = d;
        forcedDirectionEndTick = now + 600L;
        setDirty();
    }

    /**
     * Replaces any natural gust activity with one shape-0 gust. A duration of 10 is raised to 20
     * ticks, magnitude is clamped to [0, 2], and natural gust checks resume 100 ticks after it
     * ends.
     */
    public void commandStartGust(float magnitude, int durationTicks, long now) {
        cancelCluster();
        overlappingGusts.clear();
        gustStartTick = now;
        gustEndTick = now + Math.max(20, durationTicks);
        gustMagnitude = Mth.clamp(magnitude, 0.0F, 2.0F);
        gustDirectionOffset = 0.0F;
        gustShape = 0;
        gustAttackFraction = 0.25F;
        gustReleaseFraction = 0.35F;
        nextGustCheckTick = gustEndTick + 100L;
        setDirty();
    }

    /**
     * A duration under 20 ticks is raised to 20. In tick() the boost competes with the natural
     * windy boost by maximum, not by sum.
     */
    public void commandStartWindyPeriod(float boost, int durationTicks, long now) {
        manualWindyBoost = Mth.clamp(boost, 0.0F, 2.0F);
        manualWindyEndTick = now + Math.max(20, durationTicks);
        setDirty();
    }

    /**
     * Clears both the manual period and today's scheduled one. Resetting effectiveWindyPeriod
     * means snapshots taken before the next tick already show no windy period; the next day's
     * profile may schedule a new one.
     */
    public void commandStopWindyPeriod() {
        manualWindyEndTick = -1L;
        manualWindyBoost = 0.0F;
        dayHasWindyPeriod = false;
        windyBoost = 0.0F;
        effectiveWindyPeriod = false;
        setDirty();
    }

    /**
     * A running strength lock is ended at now rather than cleared, so the 100-tick blend back
     * still runs instead of jumping.
     */
    public void commandReturnToNatural(long now) {
        if (forcedStrengthEndTick > now) forcedStrengthEndTick = now;
        forcedDirectionEndTick = -1L;
        restoredStrengthOverride = false;
        manualWindyEndTick = -1L;
        manualWindyBoost = 0.0F;
        cancelCluster();
        overlappingGusts.clear();
        gustEndTick = -1L;
        gustStartTick = -1L;
        gustMagnitude = 0.0F;
        gustDirectionOffset = 0.0F;
        gustShape = 0;
        gustAttackFraction = 0.25F;
        gustReleaseFraction = 0.35F;
        // Makes the next tick regenerate an unforced profile for the current day.
        profileDay = Long.MIN_VALUE;
        nextTargetTick = now;
        nextGustCheckTick = now + 100L;
        setDirty();
    }

    /**
     * Returns false when Breezy days are disabled or wind is off here. The preceding
     * updateDailyProfile call brings profileDay up to the current day first; without it, the next
     * tick would see a day change and overwrite the forced profile. The forced flag keeps Breezy
     * from being demoted during grace or when its chance is 0.
     */
    public boolean commandDailyProfile(ServerLevel level, DailyWindProfile profile) {
        if (profile == DailyWindProfile.BREEZY && !WindConfig.BREEZY_DAYS_ENABLED.get()) return false;
        if (WindDimensionSettings.mode(level) == WindDimensionSettings.Mode.DISABLED) return false;

        RandomSource random = level.getRandom();
        long day = Math.floorDiv(level.getOverworldClockTime(), 24000L);
        updateDailyProfile(level, random);

        dailyProfile = profile;
        dailyProfileForced = true;
        // The difference of two uniform floats gives an offset in (-0.045, 0.045), peaked at 0.
        // Breezy adds 0.30 to 0.40, and Calm subtracts 0.17 to 0.33 and drops today's scheduled
        // period.
        dailyBaseOffset = (random.nextFloat() - random.nextFloat()) * 0.045F;
        if (profile == DailyWindProfile.BREEZY) {
            dailyBaseOffset += 0.30F + random.nextFloat() * 0.10F;
            lastBreezyDay = day;
        } else if (profile == DailyWindProfile.CALM) {
            dailyBaseOffset -= 0.17F + random.nextFloat() * 0.16F;
            dayHasWindyPeriod = false;
            windyStartDayTick = 0;
            windyEndDayTick = 0;
            windyBoost = 0.0F;
        }
        setDirty();
        return true;
    }

    /**
     * Rerolls today's profile as a natural, unforced one, respecting the grace period; returns
     * false only when wind is off here.
     */
    public boolean commandRegenerateDailyProfile(ServerLevel level) {
        if (WindDimensionSettings.mode(level) == WindDimensionSettings.Mode.DISABLED) return false;
        long day = Math.floorDiv(level.getOverworldClockTime(), 24000L);
        generateDailyProfile(day, level.getRandom(), graceTicksRemaining(level) > 0L);
        return true;
    }

    public DailyWindProfile commandCurrentDailyProfile() {
        return dailyProfile;
    }

    /**
     * Describes the scheduled period relative to the current day tick. When the period wraps past
     * midnight, a negative remainder gets 24000 added: end 2000 at tick 23000 gives 3000 ticks, or
     * 150 s. Once the period has passed it reports "finished".
     */
    private String debugScheduledWind(long dayTime) {
        if (!dayHasWindyPeriod) return "none";
        int dayTick = (int) Math.floorMod(dayTime, 24000L);
        if (isWindyPeriod(dayTime)) {
            int ticksLeft = windyEndDayTick - dayTick;
            if (ticksLeft < 0) ticksLeft += 24000;
            return String.format(Locale.ROOT, "+%.2f, ends in %.0fs", windyBoost, ticksLeft / 20.0F);
        }
        if (dayTick < windyStartDayTick) {
            return String.format(Locale.ROOT, "+%.2f, starts in %.0fs", windyBoost, (windyStartDayTick - dayTick) / 20.0F);
        }
        return "finished";
    }

    public String debugSummary(ServerLevel level) { return debugSummary(level, true); }

    /**
     * Reports "awaiting simulation" until tick() has generated the profile for the current day.
     * Time left in the day rounds up to whole seconds: at day tick 23990 it is (10 + 19) / 20 = 1
     * s. Grace is shown as minutes and seconds, so 3000 ticks reads "2m 30s". This call can itself
     * initialize the grace clock.
     */
    public String debugSummary(ServerLevel level, boolean includeGrace) {
        if (WindDimensionSettings.mode(level) == WindDimensionSettings.Mode.DISABLED) {
            return "Day Mode: wind disabled";
        }
        long dayTime = level.getOverworldClockTime();
        if (profileDay != Math.floorDiv(dayTime, 24000L)) {
            return "Day Mode: awaiting simulation";
        }
        long now = level.getGameTime();
        String line = String.format(Locale.ROOT, "Day Mode: %s%s (%+.2f, %ds left)",
                dailyProfile.name(),
                dailyProfileForced ? " [manual]" : "", dailyBaseOffset,
                (24000L - Math.floorMod(dayTime, 24000L) + 19L) / 20L);
        long grace = graceTicksRemaining(level);
        if (includeGrace && grace > 0L) {
            line += String.format(Locale.ROOT, " | Grace %dm %02ds", grace / 1200L, (grace / 20L) % 60L);
        }
        String base = String.format(Locale.ROOT, "Base %.2f -> %.2f | Night x%.2f",
                baseStrength, targetBaseStrength, debugTimeMultiplier);
        String scheduled = "Scheduled: " + debugScheduledWind(dayTime);
        long manual = commandManualWindyTicksRemaining(now);
        long returning = commandForcedStrengthTicksRemaining(now);
        // The lock column shows strength and seconds while forced, "returning" during the 100-tick
        // blend, and "off" after that.
        String overrides = String.format(Locale.ROOT,
                "Forced period: %s | Lock: %s",
                manual > 0L
                        ? String.format(Locale.ROOT, "+%.2f/%ds", manualWindyBoost, (manual + 19L) / 20L)
                        : "off",
                returning > 0L
                        ? String.format(Locale.ROOT, "%.2f/%ds%s", forcedStrength,
                        (returning + 19L) / 20L, restoredStrengthOverride ? " [restored]" : "")
                        : forcedStrengthEndTick >= 0L && now < forcedStrengthEndTick + STRENGTH_RETURN_TICKS
                        ? (restoredStrengthOverride ? "returning [restored]" : "returning")
                        : "off");
        return line + "\n" + base + "\n" + scheduled + "\n" + overrides;
    }

    /**
     * Mixes cached values from the last tick with live config. The Breezy cooldown line reports
     * whether tomorrow would be blocked by lastBreezyDay.
     */
    public String debugFactors(ServerLevel level) {
        if (WindDimensionSettings.mode(level) == WindDimensionSettings.Mode.DISABLED) {
            return "Wind disabled in this dimension.";
        }
        long day = Math.floorDiv(level.getOverworldClockTime(), 24000L);
        return String.format(Locale.ROOT,
                "Night x%.2f (now x%.2f) | season x%.2f | global x%.2f | dimension %s x%.2f\n" +
                        "Raw %.2f | pre-scale cap %.2f | weather: %s\n" +
                        "Storm +%.2f | front +%.2f | tomorrow Breezy cooldown: %s\n" +
                        "Grace period: %s | Breezy Days: %s",
                nightMultiplier,
                debugTimeMultiplier,
                debugSeasonMultiplier,
                WindConfig.GLOBAL_STRENGTH_MULTIPLIER.get().floatValue(),
                WindDimensionSettings.mode(level).name(),
                WindDimensionSettings.mode(level).strengthScale(),
                debugRawStrength,
                WindConfig.MAX_EFFECTIVE_STRENGTH.get().floatValue(),
                debugWeatherRanges
                        ? "custom ranges"
                        : String.format(Locale.ROOT, "bonus +%.2f", debugWeatherBias),
                debugStormBoost, debugFrontBoost,
                DailyWindProfile.breezyAllowed(day + 1L, lastBreezyDay) ? "no" : "yes",
                formatGraceDays(graceTicksRemaining(level)),
                WindConfig.BREEZY_DAYS_ENABLED.get() ? "enabled" : "disabled");
    }

    /**
     * 240 ticks is one hundredth of a 24000-tick day, so this rounds up to hundredths: 1000 ticks
     * gives ceil(4.17) = 5, printed as 0.05 days.
     */
    private static String formatGraceDays(long remainingTicks) {
        if (remainingTicks <= 0L) return "inactive";
        double days = Math.ceil(remainingTicks / 240.0D) / 100.0D;
        return String.format(Locale.ROOT, "%.2f days remaining", days);
    }

    /**
     * The remaining-tick helpers clamp at 0, so -1 sentinel ends read as 0 for any non-negative
     * now.
     */
    public float commandBaseStrength() { return baseStrength; }
    public float commandTargetBaseStrength() { return targetBaseStrength; }
    public float commandBaseDirection() { return baseDirection; }
    public long commandManualWindyTicksRemaining(long now) { return Math.max(0L, manualWindyEndTick - now); }
    public long commandForcedStrengthTicksRemaining(long now) { return Math.max(0L, forcedStrengthEndTick - now); }
    public float commandForcedStrength() { return forcedStrength; }
    /** Weight of local weather corrections; zero while the strength is forced. */
    public float naturalWeatherInfluence() { return localWeatherInfluence; }

    /**
     * The target strength averages two uniforms, so it clusters mid-range: with min 0.1, max 0.4
     * and a roll of 0.5 it is 0.25. Turbulence starts at 0.16 to 0.50, gains weather, windy and
     * front bonuses, and is clamped to [0.05, 0.95]. Instability partly follows turbulence, and
     * VERY_WEAK mode caps both and cuts turns to a tenth.
     */
    private void chooseNewTargets(ServerLevel level, RandomSource random, long now) {
        float minBase = WindConfig.MIN_BASE_STRENGTH.get().floatValue();

        float maxBase = Math.max(
                minBase,
                WindConfig.MAX_BASE_STRENGTH.get().floatValue()
        );

        float centeredRoll = (random.nextFloat() + random.nextFloat()) * 0.5F;
        targetBaseStrength = Mth.lerp(centeredRoll, minBase, maxBase);
        float turb = 0.16F + random.nextFloat() * 0.34F;

        if (supportsWeather(level) && level.isRaining()) {
            turb += 0.12F;
        }

        if (supportsWeather(level) && level.isThundering()) {
            turb += 0.18F;
        }

        if (effectiveWindyPeriod) {
            turb += 0.10F;
        }

        if (effectiveStormFront) {
            turb += 0.12F;
        }

        targetTurbulence = Mth.clamp(turb, 0.05F, 0.95F);

        targetDirectionInstability = Mth.clamp(
                0.12F + random.nextFloat() * 0.42F + targetTurbulence * 0.16F,
                0.05F,
                0.9F
        );

        if (WindDimensionSettings.mode(level) == WindDimensionSettings.Mode.VERY_WEAK) {
            targetTurbulence = Math.min(targetTurbulence, 0.10F);
            targetDirectionInstability = Math.min(targetDirectionInstability, 0.08F);
        }

        float turnAmount = (18.0F + targetDirectionInstability * 85.0F)
                * (random.nextFloat() - random.nextFloat());
        if (WindDimensionSettings.mode(level) == WindDimensionSettings.Mode.VERY_WEAK) {
            turnAmount *= 0.10F;
        }
        // A lock end of -1 or one already reached allows a new heading. Outside VERY_WEAK mode
        // there is a 2.5% chance of a jump to a random heading instead of a relative turn.
        if (forcedDirectionEndTick <= now) {
            targetDirection = WindDimensionSettings.mode(level) != WindDimensionSettings.Mode.VERY_WEAK
                    && random.nextFloat() < 0.025F
                    ? random.nextFloat() * 360.0F
                    : WindMath.normalizeDegrees(targetDirection + turnAmount);
        }

        // The delay of 260 to 760 ticks shrinks with turbulence and never drops below 120. A roll
        // of 500 at turbulence 0.5 gives a factor of 0.875 and 437 ticks; at turbulence 0.95, a
        // roll of 260 gives 174.
        int delay = 260 + random.nextInt(501);
        delay = Math.max(120, (int) (delay * (1.1F - targetTurbulence * 0.45F)));
        nextTargetTick = now + delay;
        setDirty();
    }

    /**
     * VERY_WEAK dimensions never gust. A cluster in progress takes over: each follower starts when
     * its tick arrives, with no chance roll. After the last follower, a 2400 to 4800 tick cooldown
     * is set, and turning clusters off in config cancels any pending followers.
     */
    private void maybeStartGust(ServerLevel level, RandomSource random, long now,
                                SeasonalWindCompat.Snapshot season, double seasonIntensity) {
        if (WindDimensionSettings.mode(level) == WindDimensionSettings.Mode.VERY_WEAK) return;
        if (clusterGustsRemaining > 0) {
            if (!WindConfig.GUST_CLUSTERS_ENABLED.get()) {
                cancelCluster();
                setDirty();
                return;
            }
            if (now >= nextClusterGustTick) {
                startNaturalGust(level, random, now, season, seasonIntensity);
                clusterGustsRemaining--;
                if (clusterGustsRemaining > 0) scheduleClusterFollower(random, now);
                else {
                    clusterEndTick = -1L; nextClusterGustTick = -1L;
                    clusterCooldownUntilTick = now + 2400L + random.nextInt(2401);
                    nextGustCheckTick = now + 100L + random.nextInt(181);
                }
                setDirty();
            }
            return;
        }
        // Ordinary checks wait for the primary gust to finish and for the check tick to arrive.
        if (gustEndTick > now || now < nextGustCheckTick) return;

        // Example: turbulence 0.28 in rain gives 0.07 + 0.0448 + 0.09 = 0.2048, before seasonal
        // scaling and the 0.92 cap.
        float chance = 0.07F + turbulence * 0.16F;

        if (supportsWeather(level) && level.isRaining()) {
            chance += 0.09F;
        }

        if (supportsWeather(level) && level.isThundering()) {
            chance += 0.16F;
        }

        if (effectiveWindyPeriod) {
            chance += 0.12F;
        }

        if (effectiveStormFront) {
            chance += 0.12F;
        }

        if (WindDimensionSettings.mode(level) == WindDimensionSettings.Mode.REDUCED_GUSTY) {
            chance += 0.13F;
        }
        if (season != null) chance *= SeasonalWindCompat.gustFrequencyMultiplier(season, seasonIntensity);

        if (random.nextFloat() < Math.min(0.92F, chance)) {
            startNaturalGust(level, random, now, season, seasonIntensity);
            if (WindConfig.GUST_CLUSTERS_ENABLED.get() && now >= clusterCooldownUntilTick) {
                // Only the first matching case applies: thunder 0.45, rain 0.35, windy 0.30, a low
                // background under 0.16 gives 0.10, and anything else 0.20. In rain with a front
                // and a multiplier of 1.5, this gives (0.35 + 0.08) * 1.5 = 0.645, under the 0.95
                // cap.
                float clusterChance = supportsWeather(level) && level.isThundering() ? 0.45F
                        : supportsWeather(level) && level.isRaining() ? 0.35F : effectiveWindyPeriod ? 0.30F
                        : (baseStrength + dailyBaseOffset) < 0.16F ? 0.10F : 0.20F;
                if (effectiveStormFront) clusterChance += 0.08F;
                clusterChance = Math.min(0.95F, clusterChance
                        * WindConfig.GUST_CLUSTER_CHANCE_MULTIPLIER.get().floatValue());
                if (random.nextFloat() < clusterChance) {
                    // A cluster adds one to four followers inside a window of 400 to 900 ticks.
                    clusterGustsRemaining = 1 + random.nextInt(4);
                    clusterEndTick = now + 400L + random.nextInt(501);
                    scheduleClusterFollower(random, now);
                }
            }
        }
        // The next check is rescheduled 100 to 280 ticks ahead whether or not a gust started.
        nextGustCheckTick = now + 100L + random.nextInt(181);
        setDirty();
    }

    /**
     * Picks a delay of 60 ticks up to a maximum that leaves 60 ticks for each later follower,
     * capped at 160. With three followers left and 400 ticks of window, 400 - 120 = 280 is capped
     * to 160. Once the window is used up the maximum is 60, so followers still fire after
     * clusterEndTick.
     */
    private void scheduleClusterFollower(RandomSource random, long now) {
        long available = Math.max(60L, clusterEndTick - now);
        int maximumDelay = (int) Math.min(160L, Math.max(60L,
                available - (clusterGustsRemaining - 1L) * 60L));
        nextClusterGustTick = now + 60L + random.nextInt(maximumDelay - 60 + 1);
    }

    /**
     * Leaves the cooldown untouched and does not mark the data dirty; callers do that.
     */
    private void cancelCluster() {
        clusterGustsRemaining = 0;
        nextClusterGustTick = -1L;
        clusterEndTick = -1L;
    }

    /**
     * A still-running primary is moved into the overlapping list so it keeps fading out under the
     * new one. Duration is 90 to 220 ticks. Strength is 0.10 + 0.40 * roll^(1.35 - 0.5 *
     * turbulence): a roll of 0.5 at turbulence 0.28 gives 0.5^1.21 ≈ 0.432, so about 0.273.
     * Thunder adds up to 0.18, and a 3.5% roll multiplies by 1.6.
     */
    private void startNaturalGust(ServerLevel level, RandomSource random, long now,
                                  SeasonalWindCompat.Snapshot season, double seasonIntensity) {
        if (gustEndTick > now) {
            overlappingGusts.add(new GustPulse(gustStartTick, gustEndTick, gustMagnitude,
                    gustDirectionOffset, gustShape, gustAttackFraction, gustReleaseFraction));
        }
        int duration = 90 + random.nextInt(131);

        float roll = random.nextFloat();

        float strength = 0.10F + 0.40F * (float) Math.pow(roll, 1.35F - turbulence * 0.5F);

        if (supportsWeather(level) && level.isThundering()) {
            strength += random.nextFloat() * 0.18F;
        }

        if (random.nextFloat() < 0.035F) {
            strength *= 1.6F;
        }

        gustStartTick = now;
        gustEndTick = now + duration;
        gustMagnitude = season == null ? strength
                : strength * SeasonalWindCompat.gustIntensityMultiplier(season, seasonIntensity);
        gustDirectionOffset = (random.nextFloat() - random.nextFloat())
                * (12.0F + directionInstability * 32.0F);
        // Shape odds are 40% shape 0, 40% shape 1, 15% shape 2 and 5% shape 3, each with its own
        // attack and release ranges.
        float shapeRoll = random.nextFloat();
        if (shapeRoll < 0.40F) {
            gustShape = 0;
        } else if (shapeRoll < 0.80F) {
            gustShape = 1; gustAttackFraction = 0.02F + random.nextFloat() * 0.055F;
            gustReleaseFraction = 0.30F + random.nextFloat() * 0.30F;
        } else if (shapeRoll < 0.95F) {
            gustShape = 2; gustAttackFraction = 0.30F + random.nextFloat() * 0.30F;
            gustReleaseFraction = 0.05F + random.nextFloat() * 0.10F;
        } else {
            gustShape = 3; gustAttackFraction = 0.02F + random.nextFloat() * 0.06F;
            gustReleaseFraction = 0.04F + random.nextFloat() * 0.10F;
        }
    }

    /**
     * Evaluates the shared envelope function with the primary gust's window and shape.
     */
    private float gustEnvelope(long now) {
        return GustPulse.envelope(now, gustStartTick, gustEndTick,
                gustShape, gustAttackFraction, gustReleaseFraction);
    }

    /**
     * Collects the primary and every overlapping contribution, then hands the largest and the
     * total to GustPulse.blend.
     */
    private float currentGust(long now) {
        float primary = gustMagnitude * gustEnvelope(now);
        float largest = primary;
        float total = primary;
        for (GustPulse pulse : overlappingGusts) {
            float contribution = pulse.contribution(now);
            largest = Math.max(largest, contribution);
            total += contribution;
        }
        return GustPulse.blend(largest, total);
    }

    /**
     * Each offset is weighted by magnitude * envelope², then divided by the sum of magnitude *
     * envelope, so a lone gust's shift follows its envelope. With magnitude 0.3, envelope 0.5 and
     * offset 20, the result is 1.5 / 0.15 = 10 degrees.
     */
    private float currentGustDirection(long now) {
        float primaryEnvelope = gustEnvelope(now);
        float primaryContribution = gustMagnitude * primaryEnvelope;
        float weighted = primaryContribution * gustDirectionOffset * primaryEnvelope;
        float total = primaryContribution;
        for (GustPulse pulse : overlappingGusts) {
            float envelope = pulse.envelope(now);
            float contribution = pulse.magnitude() * envelope;
            weighted += contribution * pulse.directionOffset() * envelope;
            total += contribution;
        }
        return total > 0.00001F ? weighted / total : 0.0F;
    }

    /**
     * A new day generates a fresh profile. Within the same day, a Breezy profile is demoted to
     * Ordinary when Breezy is disabled, or, if it was not forced, during grace or when its chance
     * is 0. lastBreezyDay is left as it was. A scheduled windy period is dropped under the same
     * grace and zero-chance conditions.
     */
    private void updateDailyProfile(ServerLevel level, RandomSource random) {
        long day = Math.floorDiv(level.getOverworldClockTime(), 24000L);
        boolean dayProtected = graceTicksRemaining(level) > 0L;
        if (day != profileDay) {
            generateDailyProfile(day, random, dayProtected);
            return;
        }
        if (dailyProfile == DailyWindProfile.BREEZY
                && (!WindConfig.BREEZY_DAYS_ENABLED.get()
                || (!dailyProfileForced && (dayProtected || WindConfig.BREEZY_DAY_CHANCE.get() <= 0.0D)))) {
            dailyProfile = DailyWindProfile.ORDINARY;
            dailyProfileForced = false;
            dailyBaseOffset = (random.nextFloat() - random.nextFloat()) * 0.045F;
            setDirty();
        }
        if (dayHasWindyPeriod && (dayProtected || WindConfig.WINDY_PERIOD_CHANCE.get() <= 0.0D)) {
            dayHasWindyPeriod = false;
            windyStartDayTick = 0;
            windyEndDayTick = 0;
            windyBoost = 0.0F;
            setDirty();
        }
    }

    /**
     * The first generation ever also randomizes phases and the starting heading. Calm lowers the
     * offset by 0.17 to 0.33, Breezy raises it by 0.30 to 0.40, and an Ordinary day has a 12%
     * chance of a 0.08 to 0.21 rise. Protected days and disabled Breezy both pass a Breezy chance
     * of 0.
     */
    private void generateDailyProfile(long day, RandomSource random, boolean dayProtected) {
        if (profileDay == Long.MIN_VALUE) {
            phaseA = random.nextFloat() * Mth.TWO_PI;
            phaseB = random.nextFloat() * Mth.TWO_PI;
            baseDirection = targetDirection = random.nextFloat() * 360.0F;
        }
        profileDay = day;
        dailyProfileForced = false;
        dailyBaseOffset = (random.nextFloat() - random.nextFloat()) * 0.045F;
        dailyProfile = DailyWindProfile.roll(random.nextFloat(),
                WindConfig.CALM_DAY_CHANCE.get().floatValue(),
                dayProtected || !WindConfig.BREEZY_DAYS_ENABLED.get()
                        ? 0.0F : WindConfig.BREEZY_DAY_CHANCE.get().floatValue(),
                day,
                lastBreezyDay);
        boolean calmDay = dailyProfile == DailyWindProfile.CALM;
        if (calmDay) {
            dailyBaseOffset -= 0.17F + random.nextFloat() * 0.16F;
        } else if (dailyProfile == DailyWindProfile.BREEZY) {
            dailyBaseOffset += 0.30F + random.nextFloat() * 0.10F;
            lastBreezyDay = day;
        } else if (random.nextFloat() < 0.12F) {
            dailyBaseOffset += 0.08F + random.nextFloat() * 0.13F;
        }

        // Night multiplier bands: 72% give 0.50 to 0.82, 22% give 0.86 to 1.16, and 6% give 1.20
        // to 1.65, so some nights are windier than days.
        float r = random.nextFloat();
        if (r < 0.72F) {
            nightMultiplier = 0.50F + random.nextFloat() * 0.32F;
        } else if (r < 0.94F) {
            nightMultiplier = 0.86F + random.nextFloat() * 0.30F;
        } else {
            nightMultiplier = 1.20F + random.nextFloat() * 0.45F;
        }

        // Protected and Calm days never get a scheduled windy period.
        dayHasWindyPeriod = !dayProtected && !calmDay
                && random.nextFloat() < WindConfig.WINDY_PERIOD_CHANCE.get();
        if (dayHasWindyPeriod) {
            int configuredMin = WindConfig.WINDY_PERIOD_MIN_TICKS.get();
            int configuredMax = Math.max(
                    configuredMin,
                    WindConfig.WINDY_PERIOD_MAX_TICKS.get()
            );
            // The duration is uniform between min and max inclusive and capped at one day. The
            // start is chosen so the end is at most 24000, so generated periods never wrap: min
            // 2000, max 4000 and a duration of 3000 put the start in [0, 21000].
            int duration = configuredMin + random.nextInt(configuredMax - configuredMin + 1);
            duration = Math.min(duration, 24000);
            windyStartDayTick = random.nextInt(24000 - duration + 1);
            windyEndDayTick = windyStartDayTick + duration;
            // The boost is 0.28 to 0.48, with a 9% chance of another 0.15 to 0.31.
            windyBoost = 0.28F + random.nextFloat() * 0.20F;
            if (random.nextFloat() < 0.09F) {
                windyBoost += 0.15F + random.nextFloat() * 0.16F;
            }
        } else {
            windyStartDayTick = 0;
            windyEndDayTick = 0;
            windyBoost = 0.0F;
        }
        setDirty();
    }

    /**
     * Half-open interval in day ticks, wrapping past midnight when start > end. With 22000 to
     * 2000, ticks 23000 and 1000 count; equal start and end give an empty period.
     */
    private boolean isWindyPeriod(long dayTime) {
        if (!dayHasWindyPeriod) return false;
        int t = (int) Math.floorMod(dayTime, 24000L);
        if (windyStartDayTick <= windyEndDayTick) {
            return t >= windyStartDayTick && t < windyEndDayTick;
        }
        return t >= windyStartDayTick || t < windyEndDayTick;
    }

    /**
     * Without weather, every storm value is cleared. When rain starts, a planned boost carries
     * over, or a 35% roll gives 0.04 to 0.14, and the front plan is consumed. When rain stops, the
     * active boost ends. activeStormBoost holds steady for the whole rain.
     */
    private void updateStormProfile(ServerLevel level, RandomSource random) {
        if (!supportsWeather(level)) {
            if (activeStormBoost != 0.0F || stormFrontChecked || stormFrontPlanned || upcomingStormBoost != 0.0F) {
                activeStormBoost = 0.0F;
                clearUpcomingStormPlan();
            }
            wasRaining = false;
            return;
        }

        boolean raining = level.isRaining();

        if (raining && !wasRaining) {
            if (upcomingStormBoost > 0.0F) {
                activeStormBoost = upcomingStormBoost;
            } else {
                activeStormBoost = random.nextFloat() < 0.35F
                        ? 0.04F + random.nextFloat() * 0.10F
                        : 0.0F;
            }

            stormFrontChecked = false;
            stormFrontPlanned = false;
            stormFrontBoost = 0.0F;
            upcomingStormBoost = 0.0F;
            setDirty();
        } else if (!raining && wasRaining) {
            activeStormBoost = 0.0F;
            stormFrontChecked = false;
            stormFrontPlanned = false;
            stormFrontBoost = 0.0F;
            upcomingStormBoost = 0.0F;
            setDirty();
        }

        wasRaining = raining;
    }

    /**
     * Plans only while weather advances naturally. During rain it returns early and keeps the
     * plan. A positive clear-weather time cancels it, as does a rain countdown pushed beyond lead
     * + 600. The roll happens once, when the countdown reaches the lead time: with a lead of 1200,
     * 1800 keeps an older plan, 1801 clears it, and 1200 rolls.
     */
    private void updateStormFront(ServerLevel level, RandomSource random) {
        if (!supportsWeather(level)) {
            clearUpcomingStormPlan();
            return;
        }

        if (!level.getGameRules().get(GameRules.ADVANCE_WEATHER)) {
            clearUpcomingStormPlan();
            return;
        }

        WeatherData weather = level.getServer().getWeatherData();
        int rainTime = weather.getRainTime();
        int leadTime = WindConfig.PRE_STORM_LEAD_TICKS.get();

        if (level.isRaining()) {
            return;
        }

        if (weather.getClearWeatherTime() > 0) {
            clearUpcomingStormPlan();
            return;
        }

        if (rainTime <= 0 || rainTime > leadTime + 600) {
            if (rainTime > leadTime + 600) {
                clearUpcomingStormPlan();
            }

            return;
        }

        if (stormFrontChecked || rainTime > leadTime) {
            return;
        }

        stormFrontChecked = true;
        stormFrontPlanned = random.nextFloat() < WindConfig.PRE_STORM_FRONT_CHANCE.get();
        stormFrontBoost = 0.0F;
        upcomingStormBoost = 0.0F;

        if (stormFrontPlanned) {
            // The base is 0.08 to 0.30, with a 12% chance of 0.12 to 0.32 more and a further bonus
            // when thunder is due within the lead. The pre-rain front gets 55 to 85% of it: 0.2 *
            // 0.7 = 0.14.
            upcomingStormBoost = 0.08F + random.nextFloat() * 0.22F;

            if (random.nextFloat() < 0.12F) {
                upcomingStormBoost += 0.12F + random.nextFloat() * 0.20F;
            }

            int thunderTime = weather.getThunderTime();

            if (thunderTime > 0 && thunderTime <= leadTime) {
                upcomingStormBoost += 0.06F + random.nextFloat() * 0.10F;
            }

            stormFrontBoost = upcomingStormBoost * (0.55F + random.nextFloat() * 0.30F);
        }

        setDirty();
    }

    /**
     * Marks dirty only when something actually changes, and leaves activeStormBoost alone.
     */
    private void clearUpcomingStormPlan() {
        if (stormFrontChecked || stormFrontPlanned || stormFrontBoost != 0.0F || upcomingStormBoost != 0.0F) {
            stormFrontChecked = false;
            stormFrontPlanned = false;
            stormFrontBoost = 0.0F;
            upcomingStormBoost = 0.0F;
            setDirty();
        }
    }

    /**
     * Uses the same conditions as the planning window in updateStormFront: not raining, no forced
     * clear spell, and rain due within the lead time.
     */
    private boolean isPreStormWindow(ServerLevel level) {
        if (!supportsWeather(level)) return false;
        if (!level.getGameRules().get(GameRules.ADVANCE_WEATHER)) return false;
        if (level.isRaining()) return false;

        WeatherData weather = level.getServer().getWeatherData();
        int rainTime = weather.getRainTime();

        return weather.getClearWeatherTime() <= 0
                && rainTime > 0
                && rainTime <= WindConfig.PRE_STORM_LEAD_TICKS.get();
    }

    /**
     * An End scoped by the compat layer counts as having weather; otherwise the vanilla Nether and
     * End are excluded, and the level itself must allow weather.
     */
    private static boolean supportsWeather(ServerLevel level) {
        if (BeyondEndWindCompat.scopedEnd(level)) return true;
        return level.dimension() != Level.NETHER
                && level.dimension() != Level.END
                && level.canHaveWeather();
    }

    /**
     * 0 for day ticks 0 to 12000, rising linearly to 1 by 14000, 1 until 22000, then falling to 0
     * by 24000; tick 23000 gives 0.5.
     */
    private static float nightFactor(long dayTime) {
        int t = (int) Math.floorMod(dayTime, 24000L);

        if (t < 12000) return 0.0F;
        if (t < 14000) return (t - 12000) / 2000.0F;
        if (t < 22000) return 1.0F;

        return 1.0F - (t - 22000) / 2000.0F;
    }

    /** Signed difference between the local and the global weather-range strength samples. */
    public float localWeatherRangeDifference(float localRain, float localThunder) {
        // Returns 0 in the additive path. Otherwise it samples the same position with local and
        // global levels, so local rain 1 against a dry global level gives the sampled rain
        // difference, scaled to 0 while forced and ramping back during the return.
        if (!weatherRangesActive) return 0.0F;
        return localWeatherInfluence * (WeatherWindProfiles.sample(weatherRangePosition,
                localRain, localThunder)
                - WeatherWindProfiles.sample(weatherRangePosition,
                weatherGlobalRain, weatherGlobalThunder));
    }

    /**
     * Packs the last tick's outputs, clamping turbulence and instability to [0, 1]; the caller's
     * gameTime is stored as given.
     */
    public WindSnapshot snapshot(long gameTime) {
        return new WindSnapshot(
                effectiveStrength,
                effectiveDirection,
                Mth.clamp(turbulence, 0.0F, 1.0F),
                Mth.clamp(directionInstability, 0.0F, 1.0F),
                effectiveGust,
                effectiveWindyPeriod,
                effectiveStormFront,
                gameTime
        );
    }
}

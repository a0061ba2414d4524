/*
 * Turns the client's synced wind state (strength, exposure, gusts and direction) into sound on
 * every client tick. It does this through a set of looping wind beds plus one-shot accents such as
 * gusts, leaf rustles and mountain gusts. Each bed owns a Track holding the clip now playing and
 * an optional successor. The successor is started shortly before the current clip ends so the two
 * overlap and crossfade. All state is static and shared: tick must run once per client tick with
 * the current level and player, and a new level instance resets every track, timer and cached
 * scan. A periodic reconcile pass drops sounds the SoundManager no longer plays, and the public
 * debug getters summarise what is currently audible.
 */
package com.pelvoria.livingwind.client;

import com.pelvoria.livingwind.config.ClientWindConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.material.FluidState;

public final class WindAudioManager {
    /**
     * Fade length given to every bed clip; update also uses it, plus three ticks, as the point at
     * which the successor clip is started.
     */
    private static final int CROSSFADE_TICKS = 50; // 2.5 s
    /**
     * reconcilePlayback runs only on ticks where tickCount is a multiple of this value.
     */
    private static final int PLAYBACK_CHECK_INTERVAL_TICKS = 40; // 2.0 s
    /**
     * A sound younger than this is never counted as lost, which gives the SoundManager time to
     * report a freshly played sound as active.
     */
    private static final int PLAYBACK_START_GRACE_TICKS = 20; // 1.0 s
    /**
     * Subtracted from the fluid surface height so eyes sitting exactly at the surface do not count
     * as submerged.
     */
    private static final double FLUID_SURFACE_EPSILON = 0.00001;
    /**
     * Fixed factor multiplied with the configured wind volume and the strength curve to form
     * rawMaster.
     */
    private static final float INTERNAL_VOLUME_SCALE = 11.34F;
    // Scales physical wind strength into the sound intensity used to pick
    // and blend the wind beds.
    private static final float SOUND_STRENGTH_MULTIPLIER = 0.5F;
    /**
     * Shared random source for variant choice, pitch jitter, accent intervals and leaf sampling
     * positions.
     */
    private static final Random RANDOM = new Random();

    /**
     * One looping wind layer: its sound name, how many variant clips exist, and the default clip
     * length in seconds.
     */
    private enum Bed {
        GENTLE("gentle", 5, 12.08F),
        MODERATE("moderate", 5, 12.08F),
        STRONG("strong", 5, 12.08F),
        EXTREME("extreme", 3, 12.08F),
        NETHER("nether", 7, 10.03F),
        MOUNTAIN("mountain", 9, 11.88F),
        SNOWY("snowy", 8, 12.08F),
        DESERT("desert", 8, 12.08F),
        DIRECTIONAL("directional", 11, 12.08F),
        NETHER_DIRECTIONAL("nether_directional", 2, 12.08F);

        final String sound;
        final int variants;
        final float seconds;

        Bed(String sound, int variants, float seconds) {
            this.sound = sound;
            this.variants = variants;
            this.seconds = seconds;
        }

        /**
         * Index is zero-based but the event number is one-based and two digits, so MODERATE index
         * 0 gives "wind.moderate_01" and index 9 gives "wind.moderate_10".
         */
        String event(int index) {
            return "wind." + sound + "_" + String.format(Locale.ROOT, "%02d", index + 1);
        }

        float secondsFor(int index) {
            // Later Nether and Mountain variants loop on a different length
            // than the bed's default.
            if (this == NETHER && index >= 2) {
                // So NETHER variants 0 and 1 keep 10.03 s while 2 to 6 use 12.08 s; MOUNTAIN
                // likewise switches from 11.88 s to 12.08 s at index 4.
                return 12.08F;
            }
            if (this == MOUNTAIN && index >= 4) {
                return 12.08F;
            }
            return seconds;
        }
    }

    /**
     * Set by scanEnvironment; MOUNTAIN, SNOWY and DESERT each gate the bed of the same name in
     * tick.
     */
    private enum Environment { NONE, MOUNTAIN, SNOWY, DESERT, OCEAN }

    /**
     * One Track per Bed, filled by the static block, so TRACKS.get never returns null for any Bed.
     */
    private static final EnumMap<Bed, Track> TRACKS = new EnumMap<>(Bed.class);
    /**
     * Last variant picked per accent slot: 0 gust, 1 leaves, 2 mountain gust, 3 forest; -1 means
     * nothing picked yet, so the first pick is unconstrained.
     */
    private static final int[] ACCENT_LAST = {-1, -1, -1, -1};
    /**
     * Accents still being tracked; stopped ones are pruned every tick, and lost ones are pruned by
     * reconcilePlayback.
     */
    private static final List<WindSoundInstance> liveAccents = new ArrayList<>();
    /**
     * Level seen on the previous tick; a different instance triggers reset.
     */
    private static Level previousLevel;
    private static boolean fluidAudioMuted;
    private static long tickCount;
    /**
     * Earliest tickCount at which each accent kind may fire again; reset sets them to 0, so every
     * accent is immediately eligible after a level change.
     */
    private static long nextGustTick;
    private static long nextLeavesTick;
    private static long nextMountainGustTick;
    private static long nextForestAccentTick;
    /**
     * Gust strength from the previous tick, used so a gust accent fires only on the tick the gust
     * rises past 0.075.
     */
    private static float previousGust;
    /**
     * Smoothed exposure in 0..1 that feeds shelter and strength; it snaps to the target on the
     * first tick after reset and eases toward it afterwards.
     */
    private static float audioExposure = 1.0F;
    private static boolean audioExposureInitialized;
    private static Environment environment = Environment.NONE;
    private static boolean nearbyLeaves;
    private static boolean stormy;
    /**
     * Block where the last scan found leaves; leaf accents are positioned there.
     */
    private static BlockPos leafSoundPosition;

    static {
        for (Bed bed : Bed.values()) TRACKS.put(bed, new Track());
    }

    private WindAudioManager() {
    }

    /**
     * Stops every bed clip and accent, both on the instance and through the SoundManager, then
     * returns all counters and cached scan results to their defaults.
     */
    public static void reset() {
        Minecraft minecraft = Minecraft.getInstance();
        for (Track track : TRACKS.values()) {
            if (track.current != null) {
                track.current.stopImmediately();
                minecraft.getSoundManager().stop(track.current);
            }
            if (track.next != null) {
                track.next.stopImmediately();
                minecraft.getSoundManager().stop(track.next);
            }
            track.current = null;
            track.next = null;
            // -1 lets the next variant pick choose any index.
            track.lastIndex = -1;
            track.lastEvent = null;
            track.targetGain = 0F;
        }
        for (WindSoundInstance accent : liveAccents) {
            accent.stopImmediately();
            minecraft.getSoundManager().stop(accent);
        }
        liveAccents.clear();
        previousLevel = null;
        fluidAudioMuted = false;
        tickCount = 0;
        nextGustTick = 0;
        nextLeavesTick = 0;
        nextMountainGustTick = 0;
        nextForestAccentTick = 0;
        previousGust = 0F;
        audioExposure = 1F;
        audioExposureInitialized = false;
        nearbyLeaves = false;
        stormy = false;
        leafSoundPosition = null;
        environment = Environment.NONE;
        Arrays.fill(ACCENT_LAST, -1);
    }

    /**
     * Submerged only when the eye block holds fluid and the eye is below that block's Y plus the
     * fluid height. For example, with water height 0.9 in block 63, an eye at 63.95 is above the
     * surface and an eye at 63.5 is under it.
     */
    private static boolean areEyesInFluid(ClientLevel level, Player player) {
        double eyeHeight = player.getEyeY();
        BlockPos eyePosition = BlockPos.containing(
            player.getX(),
            eyeHeight,
            player.getZ()
        );
        FluidState fluid = level.getFluidState(eyePosition);

        return !fluid.isEmpty()
            && eyeHeight < eyePosition.getY()
            + fluid.getHeight(level, eyePosition)
            - FLUID_SURFACE_EPSILON;
    }

    /**
     * Propagates the underwater mute state to all wind loops, crossfade
     * successors and one-shot accents.
     */
    private static void setFluidAudioMuted(boolean muted) {
        // Instances are touched only when the state actually changes.
        if (fluidAudioMuted == muted) {
            return;
        }

        fluidAudioMuted = muted;

        for (Track track : TRACKS.values()) {
            if (track.current != null) {
                track.current.setFluidMuted(muted);
            }

            if (track.next != null) {
                track.next.setFluidMuted(muted);
            }
        }

        for (WindSoundInstance accent : liveAccents) {
            accent.setFluidMuted(muted);
        }
    }

    /**
     * Per-tick driver. It handles a level change, the mute state and positions first, then
     * computes every bed gain and feeds it to update. Next it fires any due accents, and last it
     * applies debug isolation so clips started this tick are covered too.
     */
    public static void tick(ClientLevel level, Player player) {
        // Reference comparison, so any new ClientLevel instance discards all running audio.
        if (previousLevel != level) {
            reset();
            previousLevel = level;
        }

        setFluidAudioMuted(areEyesInFluid(level, player));

        // Incremented before the modulo checks, so after a reset reconcile first runs at tick 40
        // and the environment scan at ticks 1, 41, 81 and so on.
        tickCount++;
        // Pruning here keeps finished accents out of the position, shelter and debug passes below.
        liveAccents.removeIf(AbstractTickableSoundInstance::isStopped);
        // Directional clips are re-placed each tick from the player's eye position and the current
        // wind direction.
        float directionDegrees = ClientWindState.directionDegrees();
        for (Track track : TRACKS.values()) {
            if (track.current != null) {
                track.current.updateWindPosition(
                    player.getX(),
                    player.getEyeY(),
                    player.getZ(),
                    directionDegrees
                );
            }

            if (track.next != null) {
                track.next.updateWindPosition(
                    player.getX(),
                    player.getEyeY(),
                    player.getZ(),
                    directionDegrees
                );
            }
        }

        for (WindSoundInstance sound : liveAccents) {
            sound.updateWindPosition(
                player.getX(),
                player.getEyeY(),
                player.getZ(),
                directionDegrees
            );
        }

        // Periodically reconcile the tracker against SoundManager so a sound
        // that never started or was dropped is not tracked as playing forever.
        if (tickCount % PLAYBACK_CHECK_INTERVAL_TICKS == 0) {
            reconcilePlayback(Minecraft.getInstance());
        }

        // Audio plays only when wind audio is on, every installed compat mod is not selected to
        // supply wind instead, and the server has sent wind state; each compat term passes when
        // that mod is absent or its mode is not chosen.
        boolean enabled = ClientWindConfig.WIND_AUDIO_ENABLED.get()
            && (!CompatAvailability.AMBIENT_SOUNDS
                || ClientWindConfig.WIND_AUDIO_MODE.get() != ClientWindConfig.WindAudioMode.AMBIENT_SOUNDS)
            && (!CompatAvailability.DYNAMIC_SURROUNDINGS
                || ClientWindConfig.DYNAMIC_SURROUNDINGS_WIND_MODE.get()
                    != ClientWindConfig.DynamicSurroundingsWindMode.DYNAMIC_SURROUNDINGS)
            && (!CompatAvailability.AMBI
                || ClientWindConfig.AMBI_WIND_MODE.get() != ClientWindConfig.AmbiWindMode.AMBI)
            && ClientWindState.hasServerState();

        float targetExposure = Mth.clamp(ClientWindState.exposure(), 0F, 1F);
        if (!audioExposureInitialized) {
            audioExposure = targetExposure;
            audioExposureInitialized = true;
        } else {
            // Moves 12% of the remaining distance each tick; from 1 toward 0 it reads 0.88, then
            // 0.7744, and about 0.53 after five ticks.
            audioExposure = Mth.lerp(0.12F, audioExposure, targetExposure);
        }

        // At exposure 0 this equals the configured indoor attenuation; at exposure 1 it equals 1.
        float shelter = Mth.lerp(
            audioExposure,
            ClientWindConfig.INDOOR_AUDIO_ATTENUATION.get().floatValue(),
            1F
        );
        float strength = Mth.clamp(
            ClientWindState.altitudeStrength() * audioExposure,
            0F,
            3F
        );
        // Intensity is half the capped strength, so strength 1.2 gives intensity 0.6 and the cap
        // of 3 keeps intensity at or below 1.5 here.
        float intensity = soundIntensityFor(strength);
        // rawMaster leaves shelter out because directional beds and accents apply shelter
        // themselves.
        float rawMaster = enabled
            ? ClientWindConfig.WIND_AUDIO_VOLUME.get().floatValue()
                * INTERNAL_VOLUME_SCALE
                * windVolumeCurve(strength)
            : 0F;
        ClientWindConfig.WindAudioDebugMode debugMode =
            ClientWindConfig.WIND_AUDIO_DEBUG_MODE.get();
        // master includes shelter and drives the stereo beds and the gust gate.
        float master = rawMaster * shelter;
        // Directional-only debugging silences every stereo bed.
        float stereoGainRoot = debugMode == ClientWindConfig.WindAudioDebugMode.DIRECTIONAL_ONLY
            ? 0F
            : master;
        for (WindSoundInstance accent : liveAccents) {
            accent.setShelterMultiplier(shelter);
        }
        boolean environmentalEnabled = enabled
            && ClientWindConfig.WIND_AUDIO_ENVIRONMENTAL.get();

        // Clearing the scan results stops a stale biome or leaf hit from gating sounds while
        // environmental audio is off.
        if (!environmentalEnabled) {
            environment = Environment.NONE;
            nearbyLeaves = false;
            leafSoundPosition = null;
        } else if (tickCount % 40 == 1) {
            scanEnvironment(level, player);
        }

        boolean nether = level.dimension() == Level.NETHER;
        boolean overworld = level.dimension() == Level.OVERWORLD;
        stormy = overworld && (level.isRaining() || level.isThundering());

        float physicalGate = 0.07F;
        // Gate-and-ramp: 0 below strength 0.07, rising linearly to 1 at 0.29; strength 0.18 gives
        // (0.18 - 0.07) / 0.22 = 0.5.
        float active = strength < physicalGate
            ? 0F
            : Mth.clamp((strength - physicalGate) / 0.22F, 0F, 1F);
        float gust = ClientWindState.gustStrength();

        // Gentle fades out as intensity moves from 0.38 to 0.95.
        float gentle = stereoGainRoot
            * active
            * (1F - smooth(0.38F, 0.95F, intensity))
            * 0.30F;
        float strongBlend = strongBlendFor(intensity);
        // Moderate fades in over 0.30 to 0.70 and out over 1.05 to 1.44, and loses up to 62% as
        // Strong takes over. At intensity 0.9 strongBlend is 0.5, so the last factor is 0.69.
        float moderate = stereoGainRoot * active
            * smooth(0.30F, 0.70F, intensity)
            * (1F - smooth(1.05F, 1.44F, intensity))
            * (1F - 0.62F * strongBlend)
            * 0.31F;
        float strongBase = stereoGainRoot * active
            * strongBlend
            * 0.34F;
        // Strong and Extreme share one capped budget and crossfade within it.
        float extremeBlend = smooth(1.20F, 1.60F, intensity);
        // strong plus extreme always equals maxOverlap; with extremeBlend 0.5, strong keeps 61% of
        // the budget and extreme gets 39%.
        float maxOverlap = Math.min(strongBase, 3.25F);
        float strong = maxOverlap * (1F - 0.78F * extremeBlend);
        float extreme = maxOverlap * 0.78F * extremeBlend;
        // The Nether bed never drops below 0.18 of the gated master and rises to 0.37 as intensity
        // reaches 1.30.
        float netherGain = stereoGainRoot
            * active
            * (0.18F + 0.19F * smooth(0.28F, 1.30F, intensity));

        // In the Nether the overworld beds get zero, which makes update fade them out.
        update(
            Bed.GENTLE,
            nether ? 0F : gentle
        );
        update(
            Bed.MODERATE,
            nether ? 0F : moderate
        );
        update(
            Bed.STRONG,
            nether ? 0F : strong
        );
        update(
            Bed.EXTREME,
            nether ? 0F : extreme
        );
        update(Bed.NETHER, nether ? netherGain : 0F);

        boolean directionalRequested = isDirectionalAudioEnabled();
        if (debugMode == ClientWindConfig.WindAudioDebugMode.STEREO_ONLY) {
            directionalRequested = false;
        }
        float directional = directionalRequested
            ? ClientWindConfig.WIND_AUDIO_DIRECTIONAL_VOLUME.get().floatValue()
            : 0F;
        // rawMaster is passed because directionalGainFor applies shelter itself.
        float directionalGain = directionalGainFor(
            rawMaster,
            active,
            intensity,
            shelter,
            directional
        );
        update(
            Bed.DIRECTIONAL,
            overworld ? directionalGain : 0F
        );
        // The Nether directional bed plays at 75% of the overworld directional gain.
        update(
            Bed.NETHER_DIRECTIONAL,
            nether ? directionalGain * 0.75F : 0F
        );
        // Environment beds need the overworld, environmental audio, and stereo beds that debug
        // mode has not silenced.
        boolean environmentAllowed = overworld
            && environmentalEnabled
            && stereoGainRoot > 0F;
        // One-shot environment accents play only in NORMAL debug mode.
        boolean accentsAllowed = environmentAllowed
            && debugMode == ClientWindConfig.WindAudioDebugMode.NORMAL;
        // Shared by the Mountain, Snowy and Desert beds; environment holds one value, so at most
        // one of them gets this gain.
        float envGain = stereoGainRoot
            * active
            * smooth(0.20F, 1.05F, intensity)
            * 0.14F;

        update(
            Bed.MOUNTAIN,
            environmentAllowed && environment == Environment.MOUNTAIN ? envGain : 0F
        );
        update(
            Bed.SNOWY,
            environmentAllowed && environment == Environment.SNOWY ? envGain : 0F
        );
        update(
            Bed.DESERT,
            environmentAllowed && environment == Environment.DESERT ? envGain : 0F
        );

        // Gusts fire on the rising edge only: the gust crossed 0.075 since the previous tick,
        // master is audible, and the 75-tick cooldown has passed.
        if (master > 0F
            && debugMode != ClientWindConfig.WindAudioDebugMode.STEREO_ONLY
            && ClientWindConfig.WIND_AUDIO_GUSTS.get()
            && gust > 0.075F
            && previousGust <= 0.075F
            && tickCount >= nextGustTick) {
            // A gust of 0.1 gives 0.21, raised to the 0.25 floor; a gust of 0.3 gives 0.63.
            float gustPeak = Mth.clamp(gust * 2.10F, 0.25F, 1F);
            float gustWeatherScale = 0.30F + 0.70F * smooth(0.35F, 2.30F, strength);
            // The directional form is capped at 1.15 before the weather scale and is then scaled
            // by 0.45 plus 0.55 times the directional volume; the stereo form has no cap.
            float gustVolume = directionalRequested
                ? Math.min(1.15F, 0.105F * rawMaster * active * gustPeak)
                    * gustWeatherScale
                    * (0.45F + 0.55F * ClientWindConfig
                        .WIND_AUDIO_DIRECTIONAL_VOLUME.get()
                        .floatValue())
                : 0.35F * rawMaster * active * gustPeak * gustWeatherScale;
            playAccent("gust", 11, 0, gustVolume);
            nextGustTick = tickCount + 75;
        }
        // Stored every tick, whether or not a gust fired, so the rising-edge test compares
        // consecutive ticks.
        previousGust = gust;

        // The forest canopy accent plays only for strength between 0.35 and 1.90 near leaves, then
        // waits 520 to 939 ticks.
        if (accentsAllowed && nearbyLeaves && strength > 0.35F && strength < 1.90F
            && tickCount >= nextForestAccentTick) {
            playAccent("forest", 1, 3, Math.min(0.78F, rawMaster * 0.05F * active
                * smooth(0.35F, 0.95F, strength)));
            nextForestAccentTick = tickCount + 520 + RANDOM.nextInt(420);
        }

        // A currently playing Forest canopy event suppresses the ordinary
        // leaf scheduler.
        boolean forestCanopyActive = false;
        // Forest accents are picked from a single variant, so a playing one always carries the
        // event name wind.forest_01.
        for (WindSoundInstance accent : liveAccents) {
            if (!accent.isStopped() && accent.debugEventName().equals("wind.forest_01")) {
                forestCanopyActive = true;
                break;
            }
        }

        if (accentsAllowed && nearbyLeaves && !forestCanopyActive
            && strength > 0.20F && tickCount >= nextLeavesTick) {
            playAccent("leaves", 7, 1, Math.min(1.45F, rawMaster * 0.12F * active
                * smooth(0.20F, 1.30F, strength)));
            // nextInt(150) gives 0 to 149, so the next leaf rustle waits 130 to 279 ticks.
            nextLeavesTick = tickCount + 130 + RANDOM.nextInt(150);
        }
        if (accentsAllowed && environment == Environment.MOUNTAIN
            && intensity > 1.05F && tickCount >= nextMountainGustTick) {
            // The mountain gust fades in over intensity 1.05 to 1.50 and then waits 170 to 319
            // ticks.
            playAccent("mountain_gust", 2, 2, rawMaster * 0.11F
                * smooth(1.05F, 1.50F, intensity));
            nextMountainGustTick = tickCount + 170 + RANDOM.nextInt(150);
        }

        // Beds already fade because their gains fall below the update threshold; accents need an
        // explicit fade.
        if (master == 0F) {
            for (WindSoundInstance accent : liveAccents) {
                accent.fadeOut();
            }
        }

        applyDebugAudioIsolation(debugMode);
    }

    /**
     * In NORMAL every bed and accent is audible. DIRECTIONAL_ONLY keeps only the two directional
     * beds and directional gust accents, and STEREO_ONLY keeps the other beds and silences every
     * accent.
     */
    private static void applyDebugAudioIsolation(ClientWindConfig.WindAudioDebugMode mode) {
        for (Map.Entry<Bed, Track> entry : TRACKS.entrySet()) {
            Bed bed = entry.getKey();
            boolean directional = bed == Bed.DIRECTIONAL || bed == Bed.NETHER_DIRECTIONAL;
            boolean audible =
                mode == ClientWindConfig.WindAudioDebugMode.NORMAL
                    || (mode == ClientWindConfig.WindAudioDebugMode.DIRECTIONAL_ONLY
                        && directional)
                    || (mode == ClientWindConfig.WindAudioDebugMode.STEREO_ONLY
                        && !directional);
            Track track = entry.getValue();
            if (track.current != null) {
                track.current.setDebugAudible(audible);
            }
            if (track.next != null) {
                track.next.setDebugAudible(audible);
            }
        }

        for (WindSoundInstance accent : liveAccents) {
            boolean audible =
                mode == ClientWindConfig.WindAudioDebugMode.NORMAL
                    || (mode == ClientWindConfig.WindAudioDebugMode.DIRECTIONAL_ONLY
                        && accent.isDirectionalWind());
            accent.setDebugAudible(audible);
        }
    }

    /**
     * Drops each tracked sound that playbackLost reports as gone; when a bed loses its current
     * clip, the successor takes its place.
     */
    private static void reconcilePlayback(Minecraft minecraft) {
        // With Master or Ambient muted, an inactive sound is expected and is
        // not treated as lost playback.
        if (minecraft.options.getSoundSourceVolume(SoundSource.MASTER) <= 0F
            || minecraft.options.getSoundSourceVolume(SoundSource.AMBIENT) <= 0F) {
            return;
        }

        SoundManager soundManager = minecraft.getSoundManager();
        for (Track track : TRACKS.values()) {
            if (playbackLost(track.current, soundManager)) {
                track.current = null;
            }

            if (playbackLost(track.next, soundManager)) {
                track.next = null;
            }

            // Promote the successor when the current bed was lost.
            if (track.current == null && track.next != null) {
                // Promoting keeps the crossfade chain intact, so update does not start a fresh
                // clip from silence.
                track.current = track.next;
                track.next = null;
            }
        }

        liveAccents.removeIf(sound -> playbackLost(sound, soundManager));
    }

    private static boolean playbackLost(
        WindSoundInstance sound,
        SoundManager soundManager
    ) {
        // Sounds that stopped themselves are left to the normal pruning paths; only a sound still
        // marked running, past its grace period and not active in the SoundManager counts as lost.
        return sound != null
            && !sound.isStopped()
            && tickCount - sound.playbackStartTick() >= PLAYBACK_START_GRACE_TICKS
            && !soundManager.isActive(sound);
    }

    private static float strongBlendFor(float intensity) {
        // Ramps from 0 at intensity 0.64 to 1 at 1.16; it drives both the Strong bed and the
        // Moderate reduction.
        return smooth(0.64F, 1.16F, intensity);
    }

    private static float directionalGainFor(
        float master,
        float active,
        float intensity,
        float shelter,
        float directionalVolume
    ) {
        // With master 5, active 1 and intensity 1.2 the inner term is 5 × 0.078 = 0.39, under the
        // 0.85 cap. That base is then scaled by shelter, the directional volume and a fade-in over
        // intensity 0.08 to 0.40.
        float base = Math.min(
            0.85F,
            master * active * (0.06F + 0.018F * smooth(0.55F, 1.20F, intensity))
        );
        return base * shelter * directionalVolume
            * smooth(0.08F, 0.40F, intensity);
    }

    private static float soundIntensityFor(float physicalStrength) {
        // start passes unclamped local strength, so this cap of 3 can apply there even though tick
        // already limits strength.
        return Mth.clamp(
            physicalStrength * SOUND_STRENGTH_MULTIPLIER,
            0F,
            3F
        );
    }

    /**
     * Each segment ends at the value where the next begins, so the curve is continuous. It is 0.10
     * up to 0.07, 0.31 at 0.30, 0.57 at 0.75, 0.73 at 1.50, 0.93 at 2.50 and 1.04 from 3.00;
     * strength 1.125 gives 0.65.
     */
    private static float windVolumeCurve(float physicalStrength) {
        // Piecewise smoothstep curve mapping physical wind strength to volume.
        if (physicalStrength <= 0.30F) {
            return Mth.lerp(
                smooth(0.07F, 0.30F, physicalStrength),
                0.10F,
                0.31F
            );
        }

        if (physicalStrength <= 0.75F) {
            return Mth.lerp(
                smooth(0.30F, 0.75F, physicalStrength),
                0.31F,
                0.57F
            );
        }

        if (physicalStrength <= 1.50F) {
            return Mth.lerp(
                smooth(0.75F, 1.50F, physicalStrength),
                0.57F,
                0.73F
            );
        }

        if (physicalStrength <= 2.50F) {
            return Mth.lerp(
                smooth(1.50F, 2.50F, physicalStrength),
                0.73F,
                0.93F
            );
        }

        return Mth.lerp(
            smooth(2.50F, 3.00F, physicalStrength),
            0.93F,
            1.04F
        );
    }

    private static float smooth(float start, float end, float value) {
        // Smoothstep on a clamped 0..1 position; with start 0 and end 1, a value of 0.25 gives
        // 0.0625 × 2.5 = 0.15625.
        float normalized = Mth.clamp((value - start) / (end - start), 0F, 1F);
        return normalized * normalized * (3F - 2F * normalized);
    }

    /**
     * Clears the previous result and classifies only the overworld. The biome registry path is
     * matched in priority order desert, ocean, snowy, then mountain, which needs Y 152 or higher
     * and raw exposure above 0.40. It then probes up to 24 random nearby blocks for a leaf-tagged
     * block and stops at the first hit.
     */
    private static void scanEnvironment(ClientLevel level, Player player) {
        environment = Environment.NONE;
        nearbyLeaves = false;
        leafSoundPosition = null;
        if (level.dimension() != Level.OVERWORLD) return;

        BlockPos center = player.blockPosition();
        Biome biome = level.getBiome(center).value();
        Identifier id = level.registryAccess()
            .lookupOrThrow(Registries.BIOME)
            .getKey(biome);
        // A biome without a registry key yields an empty path, so no name test matches and only
        // the temperature test can mark it snowy.
        String path = id == null ? "" : id.getPath();

        boolean desert = containsAny(path, "desert", "badlands", "mesa", "dunes");
        boolean ocean = containsAny(path, "ocean", "beach", "shore", "coast");
        // Snowy by base temperature below 0.15 or by a cold-sounding name.
        boolean snowy = biome.getBaseTemperature() < 0.15F
            || containsAny(path, "snow", "frozen", "ice_spikes");

        if (desert) {
            environment = Environment.DESERT;
        } else if (ocean) {
            environment = Environment.OCEAN;
        } else if (snowy) {
            environment = Environment.SNOWY;
        } else if (center.getY() >= 152
            && ClientWindState.exposure() > 0.40F) {
            environment = Environment.MOUNTAIN;
        }

        // Leaves are detected by block tag at a few random nearby positions.
        for (int i = 0; i < 24; i++) {
            // Offsets span -7 to 7 horizontally and -4 to 6 vertically around the player's block.
            BlockPos sample = center.offset(
                RANDOM.nextInt(15) - 7,
                RANDOM.nextInt(11) - 4,
                RANDOM.nextInt(15) - 7
            );

            // Only blocks in loaded chunks are read.
            if (level.hasChunkAt(sample)
                && level.getBlockState(sample).is(WindBlockTags.LEAF_EMITTERS)) {
                nearbyLeaves = true;
                leafSoundPosition = sample.immutable();
                break;
            }
        }
    }

    private static boolean containsAny(String value, String... needles) {
        // Plain substring matching, so "snowy_beach" hits both "beach" and "snow", and
        // scanEnvironment's order then makes it OCEAN.
        for (String needle : needles) if (value.contains(needle)) return true;
        return false;
    }

    /**
     * Skips accents quieter than 0.012, picks a variant that differs from the slot's previous one,
     * and plays it with a 12-tick fade. Leaves are placed at the found leaf block and gusts become
     * directional when that is enabled. Shelter and the mute state are applied before play, so an
     * accent starts already muted underwater.
     */
    private static void playAccent(String prefix, int count, int slot, float volume) {
        if (volume < 0.012F) return;

        int selected = select(count, ACCENT_LAST[slot]);
        ACCENT_LAST[slot] = selected;
        String event = "wind." + prefix + "_"
            + String.format(Locale.ROOT, "%02d", selected + 1);
        // Leaves last 6.08 s and forest 12.08 s; gust variants 0 to 6 last 4.00 s and later ones
        // 6.08 s; any other prefix, here the mountain gust, uses 6.08 s for variant 0 and 11.88 s
        // otherwise.
        float duration = prefix.equals("leaves")
            ? 6.08F
            : prefix.equals("forest")
                ? 12.08F
                : prefix.equals("gust")
                    ? (selected < 7 ? 4.00F : 6.08F)
                    : selected == 0 ? 6.08F : 11.88F;

        WindSoundInstance accent = new WindSoundInstance(
            event,
            pitch(),
            duration,
            12,
            tickCount
        );

        if (prefix.equals("leaves") && leafSoundPosition != null) {
            accent.positionAt(leafSoundPosition);
        } else if (prefix.equals("gust") && isDirectionalAudioEnabled()) {
            accent.enableDirectionalWind(true);

            Player player = Minecraft.getInstance().player;
            if (player != null) {
                accent.updateWindPosition(
                    player.getX(),
                    player.getEyeY(),
                    player.getZ(),
                    ClientWindState.directionDegrees()
                );
            }
        }
        accent.setGain(volume);

        // Same shelter formula as tick, so a new accent matches the beds until the next tick
        // updates it.
        float shelter = Mth.lerp(
            audioExposure,
            ClientWindConfig.INDOOR_AUDIO_ATTENUATION.get().floatValue(),
            1F
        );
        accent.setShelterMultiplier(shelter);
        accent.setFluidMuted(fluidAudioMuted);
        Minecraft.getInstance().getSoundManager().play(accent);
        liveAccents.add(accent);
    }

    /**
     * Per-bed step run each tick. It promotes a successor whose predecessor stopped, then either
     * fades the bed out below the gain threshold or keeps it running. A running bed gets a clip
     * and a successor near the end of that clip, and both playing clips receive the same target
     * gain.
     */
    private static void update(Bed bed, float targetGain) {
        Track track = TRACKS.get(bed);
        track.targetGain = targetGain;

        if (track.current != null && track.current.isStopped()) {
            track.current = track.next;
            track.next = null;
        }

        if (track.next != null && track.next.isStopped()) track.next = null;

        // Faded clips stay in the track until they report stopped, so a gain that rises again can
        // still reach them.
        if (targetGain < 0.007F) {
            if (track.current != null) track.current.fadeOut();
            if (track.next != null) track.next.fadeOut();
            return;
        }

        // Cancelling a pending fade lets a bed that dipped briefly resume on its existing clip
        // instead of dying out.
        if (track.current != null) track.current.cancelFadeOut();
        if (track.next != null) track.next.cancelFadeOut();

        if (track.current == null) {
            track.current = start(bed, track);
            track.next = null;
        }
        track.current.setGain(targetGain);

        // Start the successor shortly before the current clip ends so the
        // two overlap for the crossfade.
        if (track.next == null
            && track.current.remainingTicks() <= CROSSFADE_TICKS + 3) {
            track.next = start(bed, track);
        }

        if (track.next != null) track.next.setGain(targetGain);
    }

    private static WindSoundInstance start(Bed bed, Track track) {
        // Variant choice uses the unscaled local wind strength, not the exposure-scaled strength
        // that sets the gains.
        float directionalIntensity = soundIntensityFor(
            ClientWindState.localStrength()
        );
        // NETHER and DIRECTIONAL pick from intensity bands; every other bed, NETHER_DIRECTIONAL
        // included, picks uniformly while avoiding an immediate repeat.
        int selected = bed == Bed.NETHER
            ? selectNether(track.lastIndex, directionalIntensity)
            : bed == Bed.DIRECTIONAL
                ? selectDirectional(track.lastIndex, directionalIntensity)
                : select(bed.variants, track.lastIndex);
        float duration = bed.secondsFor(selected);
        track.lastIndex = selected;
        String event = bed.event(selected);
        track.lastEvent = event;

        WindSoundInstance sound = new WindSoundInstance(
            event,
            pitch(),
            duration,
            CROSSFADE_TICKS,
            tickCount
        );

        if (bed == Bed.DIRECTIONAL || bed == Bed.NETHER_DIRECTIONAL) {
            sound.enableDirectionalWind(false);

            Player player = Minecraft.getInstance().player;
            if (player != null) {
                sound.updateWindPosition(
                    player.getX(),
                    player.getEyeY(),
                    player.getZ(),
                    ClientWindState.directionDegrees()
                );
            }
        }

        // The mute state is applied before play, so a clip started underwater begins muted.
        sound.setFluidMuted(fluidAudioMuted);
        Minecraft.getInstance().getSoundManager().play(sound);
        return sound;
    }

    private static boolean isDirectionalAudioEnabled() {
        // Directional content counts as requested when the config enables it or the debug mode is
        // DIRECTIONAL_ONLY, but never at directional volume 0.001 or lower.
        boolean directionalContent =
            ClientWindConfig.WIND_AUDIO_DIRECTIONAL_ENABLED.get()
                || ClientWindConfig.WIND_AUDIO_DEBUG_MODE.get()
                    == ClientWindConfig.WindAudioDebugMode.DIRECTIONAL_ONLY;

        return directionalContent
            && ClientWindConfig.WIND_AUDIO_DIRECTIONAL_VOLUME.get()
                .floatValue() > 0.001F;
    }

    private static int selectDirectional(int previous, float intensity) {
        int[] choices;

        // Intensity below 0.52 picks from variants 0 to 4, below 1.35 from 5 to 7, otherwise from
        // 8 to 10.
        if (intensity < 0.52F) {
            choices = new int[]{0, 1, 2, 3, 4};
        } else if (intensity < 1.35F) {
            choices = new int[]{5, 6, 7};
        } else {
            choices = new int[]{8, 9, 10};
        }

        int selected = choices[RANDOM.nextInt(choices.length)];
        // A repeat shifts 1 to length-1 positions within the band. With previous 6 in {5, 6, 7},
        // the result is 7 or 5; a previous index from another band can never repeat.
        if (selected == previous && choices.length > 1) {
            for (int i = 0; i < choices.length; i++) {
                if (choices[i] == previous) {
                    selected = choices[(i + 1 + RANDOM.nextInt(choices.length - 1))
                        % choices.length];
                    break;
                }
            }
        }

        return selected;
    }

    private static int selectNether(int previous, float intensity) {
        int[] choices;
        // Bands overlap: variant 0 appears in the low and middle bands, and variants 1 and 5 in
        // the middle and high bands.
        if (intensity < 0.50F) choices = new int[]{2, 3, 0};
        else if (intensity < 1.25F) choices = new int[]{0, 1, 4, 5};
        else choices = new int[]{1, 5, 6};

        int selected = choices[RANDOM.nextInt(choices.length)];
        if (choices.length > 1 && selected == previous) {
            int offset = 1 + RANDOM.nextInt(choices.length - 1);
            for (int i = 0; i < choices.length; i++) {
                if (choices[i] == previous) {
                    selected = choices[(i + offset) % choices.length];
                    break;
                }
            }
        }
        return selected;
    }

    private static int select(int count, int previous) {
        int selected = RANDOM.nextInt(count);
        if (count > 1 && selected == previous) {
            // With count 5 and previous 2, a rolled 2 becomes 3, 4, 0 or 1, so the previous index
            // is never returned when count exceeds 1.
            selected = (selected + 1 + RANDOM.nextInt(count - 1)) % count;
        }
        return selected;
    }

    /**
     * Pitch falls between 0.965 inclusive and 1.035 exclusive.
     */
    private static float pitch() { return 0.965F + RANDOM.nextFloat() * 0.07F; }

    public static String debugBaseClips() {
        return debugTracks(
            Bed.GENTLE,
            Bed.MODERATE,
            Bed.STRONG,
            Bed.EXTREME,
            Bed.NETHER
        );
    }

    /**
     * Reports the environment name, then the audible environment beds, directional beds, leaves
     * and forest clips, or a dash when none play.
     */
    public static String debugEnvironmentClips() {
        String configured = debugTracks(
            Bed.MOUNTAIN,
            Bed.SNOWY,
            Bed.DESERT
        );

        String leaves = debugAccent("wind.leaves_");
        String forest = debugAccent("wind.forest_");
        String directional = debugTracks(
            Bed.DIRECTIONAL,
            Bed.NETHER_DIRECTIONAL
        );

        String audibleDetails = joinNonEmpty(configured, directional);
        audibleDetails = joinNonEmpty(audibleDetails, leaves);
        audibleDetails = joinNonEmpty(audibleDetails, forest);

        return environment.name()
            + (audibleDetails.isEmpty() ? " / —" : " / " + audibleDetails);
    }

    public static String debugGustClip() {
        String normal = debugAccent("wind.gust_");
        String mountain = debugAccent("wind.mountain_gust_");
        String combined = joinNonEmpty(normal, mountain);
        return combined.isEmpty() ? "—" : combined;
    }

    /**
     * Only one of the two directional beds normally has a nonzero target, so the larger value is
     * the active one.
     */
    public static float debugDirectionalGain() {
        return Math.max(
            TRACKS.get(Bed.DIRECTIONAL).targetGain,
            TRACKS.get(Bed.NETHER_DIRECTIONAL).targetGain
        );
    }

    public static float debugBaseGain() {
        Track dominant = dominantBaseTrack();
        return dominant == null ? 0F : dominant.targetGain;
    }

    /**
     * Reports 1 when no base bed has a running clip.
     */
    public static float debugBasePitch() {
        Track dominant = dominantBaseTrack();
        return dominant == null || dominant.current == null
            ? 1F
            : dominant.current.debugPitch();
    }

    /**
     * Picks the base bed with the highest target gain among those with a running clip; on a tie
     * the bed earlier in the list wins.
     */
    private static Track dominantBaseTrack() {
        Bed[] beds = {
            Bed.GENTLE,
            Bed.MODERATE,
            Bed.STRONG,
            Bed.EXTREME,
            Bed.NETHER
        };

        Track best = null;
        for (Bed bed : beds) {
            Track track = TRACKS.get(bed);
            if (track.current == null || track.current.isStopped()) {
                continue;
            }

            if (best == null || track.targetGain > best.targetGain) {
                best = track;
            }
        }

        return best;
    }

    /**
     * Lists each bed at or above the 0.007 fade threshold with a running clip, appending its
     * successor during a crossfade, such as "moderate_03 -> moderate_01".
     */
    private static String debugTracks(Bed... beds) {
        List<String> active = new ArrayList<>();

        for (Bed bed : beds) {
            Track track = TRACKS.get(bed);
            if (track.targetGain < 0.007F
                || track.current == null
                || track.current.isStopped()) {
                continue;
            }

            String name = shortName(track.current.debugEventName());
            if (track.next != null && !track.next.isStopped()) {
                name += " -> " + shortName(track.next.debugEventName());
            }

            active.add(name);
        }

        return active.isEmpty() ? "—" : String.join(" + ", active);
    }

    private static String debugAccent(String eventPrefix) {
        // Searches newest first because accents are appended at the end of the list.
        for (int i = liveAccents.size() - 1; i >= 0; i--) {
            WindSoundInstance sound = liveAccents.get(i);
            if (!sound.isStopped()
                && sound.debugEventName().startsWith(eventPrefix)) {
                return shortName(sound.debugEventName());
            }
        }

        return "";
    }

    private static String shortName(String event) {
        return event.startsWith("wind.") ? event.substring(5) : event;
    }

    private static String joinNonEmpty(String first, String second) {
        // A dash counts as empty, so the dash placeholders from debugTracks never appear inside a
        // joined string.
        boolean firstEmpty = first == null || first.isEmpty() || first.equals("—");
        boolean secondEmpty = second == null || second.isEmpty() || second.equals("—");

        if (firstEmpty && secondEmpty) {
            return "";
        }

        if (firstEmpty) {
            return second;
        }

        if (secondEmpty) {
            return first;
        }

        return first + " + " + second;
    }

    /**
     * State for one bed: the playing clip, its crossfade successor, the last variant picked so it
     * is not repeated next, and the most recent gain passed to update, which the debug getters
     * read.
     */
    private static final class Track {
        WindSoundInstance current;
        WindSoundInstance next;
        int lastIndex = -1;
        String lastEvent;
        float targetGain;
    }
}

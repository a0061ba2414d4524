/*
 * A tickable ambient wind sound whose volume is rebuilt each tick as the product of a smoothed
 * requested gain, the shelter multiplier, a fade-in, an end-of-life fade, a stop envelope and a
 * debug gate. Callers set the gain, shelter and mute state, and may place the sound at a block or
 * along the wind direction relative to the listener. It stops once its age reaches the duration,
 * or once a fade-out request drives the envelope to zero. Fluid muting forces the volume to zero
 * while the last unmuted value is kept for unmuting.
 */
package com.pelvoria.livingwind.client;

import com.pelvoria.livingwind.LivingWind;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;

final class WindSoundInstance extends AbstractTickableSoundInstance {
    private final String eventName;
    private final int durationTicks;
    private final int fadeTicks;
    private final long playbackStartTick;
    /**
     * Counts tick calls; it drives the fades, the sweep progress and remainingTicks.
     */
    private int ageTicks;
    private boolean stopRequested;
    /**
     * Falls by 1/fadeTicks per tick while a fade-out is requested and climbs back when it is
     * cancelled.
     */
    private float stopEnvelope = 1.0F;
    private float requestedGain;
    private float shelterMultiplier = 1.0F;
    private float smoothedGain;
    /**
     * Last computed volume before muting, restored when fluid muting ends.
     */
    private float unmutedVolume = 0.001F;
    private boolean fluidMuted;
    private boolean windDirectional;
    private boolean gustSweep;
    private boolean debugAudible = true;
    private float debugGate = 1.0F;

    WindSoundInstance(String event, float pitch, float seconds, int fadeTicks,
                      long playbackStartTick) {
        super(SoundEvent.createVariableRangeEvent(
                LivingWind.id(event)), SoundSource.AMBIENT,
                SoundInstance.createUnseededRandom());
        eventName = event;
        this.playbackStartTick = playbackStartTick;
        this.pitch = pitch;
        // Length is the requested seconds divided by pitch, at least 20 ticks. Example: 3 seconds
        // at pitch 1.5 gives round(60/1.5) = 40 ticks.
        durationTicks = Math.max(20, Math.round(seconds * 20F / pitch));
        // Kept at least 1 because tick divides by it.
        this.fadeTicks = Math.max(1, fadeTicks);
        // Starts almost silent; canStartSilent lets it begin at this level.
        volume = 0.001F; looping = false; relative = true;
        // Listener-relative and unattenuated by default.
        attenuation = SoundInstance.Attenuation.NONE;
    }

    /** Places the sound at the block centre with linear attenuation. */
    void positionAt(BlockPos pos) {
        relative = false;
        attenuation = SoundInstance.Attenuation.LINEAR;
        x = pos.getX() + 0.5D;
        y = pos.getY() + 0.5D;
        z = pos.getZ() + 0.5D;
    }

    /**
     * Places the sound 5.5 blocks along the wind direction from the listener;
     * with a sweep it moves over its lifetime to 3.5 blocks on the other side.
     */
    void enableDirectionalWind(boolean sweepPastListener) {
        windDirectional = true;
        gustSweep = sweepPastListener;
        relative = false;
        attenuation = SoundInstance.Attenuation.NONE;
    }

    void updateWindPosition(double listenerX, double listenerY, double listenerZ,
                            float sourceDirectionDegrees) {
        if (!windDirectional) return;
        // Example: direction 0 gives wind vector (0, 1), so a non-sweeping sound sits at listener
        // z minus 5.5.
        double direction = Math.toRadians(sourceDirectionDegrees);
        double windX = -Math.sin(direction);
        double windZ = Math.cos(direction);
        float progress = Mth.clamp(ageTicks / (float) durationTicks, 0F, 1F);
        // Smoothstep over the middle of the lifetime: the sweep holds still for the first and last
        // 8 percent of progress, then eases from -5.5 to +3.5 blocks.
        float ease = Mth.clamp((progress - 0.08F) / 0.84F, 0F, 1F);
        ease = ease * ease * (3F - 2F * ease);
        double lateral = gustSweep ? -5.5D + 9.0D * ease : -5.5D;
        x = listenerX + windX * lateral;
        y = listenerY;
        z = listenerZ + windZ * lateral;
    }

    @Override public boolean canStartSilent() { return true; }

    void setGain(float gain) {
        requestedGain = Mth.clamp(gain, 0F, 3.25F);
        // A gain set before the first tick, while smoothing is still at zero, is taken at once
        // instead of ramping up from silence.
        if (ageTicks == 0 && smoothedGain == 0F) smoothedGain = requestedGain;
    }

    void setDebugAudible(boolean audible) { debugAudible = audible; }
    boolean isDirectionalWind() { return windDirectional; }

    void setFluidMuted(boolean muted) {
        // Repeated calls with the same state leave the volume untouched.
        if (fluidMuted == muted) return;
        fluidMuted = muted;
        volume = muted ? 0F : unmutedVolume;
    }

    void setShelterMultiplier(float value) {
        shelterMultiplier = Mth.clamp(value, 0F, 1F);
    }

    /**
     * Zeroes every gain so nothing is heard before the sound system drops the instance.
     */
    void stopImmediately() { requestedGain = 0F; smoothedGain = 0F; volume = 0F; stop(); }
    void fadeOut() { stopRequested = true; }
    void cancelFadeOut() { stopRequested = false; }
    boolean fadingOut() { return stopRequested; }
    int remainingTicks() { return durationTicks - ageTicks; }
    long playbackStartTick() { return playbackStartTick; }
    String debugEventName() { return eventName; }
    float debugPitch() { return pitch; }
    float debugRequestedGain() { return requestedGain; }

    @Override
    public void tick() {
        ageTicks++;
        // Reaching the duration ends the sound on this tick, before any smoothing.
        if (ageTicks >= durationTicks) { stop(); return; }

        // Moves 15 percent of the way to the requested gain each tick; from 0 toward 1 it reaches
        // 0.15 after one tick.
        smoothedGain = Mth.lerp(0.15F, smoothedGain, requestedGain);
        float fadeStep = 1F / fadeTicks;
        stopEnvelope = Mth.clamp(
                stopEnvelope + (stopRequested ? -fadeStep : fadeStep), 0F, 1F);
        if (stopRequested && stopEnvelope <= 0F) { stop(); return; }
        float fadeIn = Mth.clamp(ageTicks / (float) fadeTicks, 0F, 1F);
        // Linear ramp to zero over the last fadeTicks of the lifetime.
        float fadeOut = Mth.clamp((durationTicks - ageTicks) / (float) fadeTicks, 0F, 1F);
        // Eases toward silent or audible at 35 percent per tick instead of switching at once.
        debugGate = Mth.lerp(0.35F, debugGate, debugAudible ? 1F : 0F);
        // Floor of 0.0001 keeps the volume above zero unless muted or stopped.
        unmutedVolume = Math.max(0.0001F, smoothedGain * shelterMultiplier * fadeIn
                * fadeOut * stopEnvelope * debugGate);
        volume = fluidMuted ? 0F : unmutedVolume;
    }
}

/*
 * Gives every vanilla particle its own wind state and bends its horizontal motion. At the head of
 * tick, rain and snow particles that ParticleWindFilter recognises get their horizontal velocity
 * overwritten or their direction reoriented, unless they are underwater. At the head of move, the
 * x and z movement arguments are rewritten: vanilla leaves are steered, settled leaves and
 * FallingLeavesPlus particles are left alone, and a fixed chain of compat hooks is tried, where
 * NaN means no replacement. Anything left over gets ParticleWindFilter's offset added. The type
 * id, shelter memory and exposure caches live on the particle behind WindParticleAccess, so
 * callers can read and write them per particle.
 */
package com.pelvoria.livingwind.mixin;

import com.pelvoria.livingwind.client.AtmosphericsDustCompat;
import com.pelvoria.livingwind.client.BiomeParticleWeatherWindCompat;
import com.pelvoria.livingwind.client.JadensNetherExpansionParticleCompat;
import com.pelvoria.livingwind.client.ParticleShelterContinuity;
import com.pelvoria.livingwind.client.ParticleWaterProtection;
import com.pelvoria.livingwind.client.ParticleWindFilter;
import com.pelvoria.livingwind.client.ScorchfulDustCompat;
import com.pelvoria.livingwind.client.SkyLandsParticleWindCompat;
import com.pelvoria.livingwind.client.access.WindParticleAccess;

import net.minecraft.client.particle.Particle;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Particle.class)
public abstract class ParticleMixin implements WindParticleAccess {
    @Override
    public void livingwind$setSkylandsSourceAnchored(boolean anchored) {
        livingwind$skylandsSourceAnchored = anchored;
    }

    @Override
    public void livingwind$setScorchfulStormDust(boolean value) {
        livingwind$scorchfulStormDust = value;
    }

    @Override
    public boolean livingwind$isScorchfulStormDust() {
        return livingwind$scorchfulStormDust;
    }

    @Override
    public boolean livingwind$isSkylandsSourceAnchored() {
        return livingwind$skylandsSourceAnchored;
    }

    /**
     * Only horizontal velocity is shadowed, so this mixin never reads or changes vertical
     * velocity.
     */
    @Shadow protected double x;
    @Shadow protected double y;
    @Shadow protected double z;
    @Shadow protected double xd;
    @Shadow protected double zd;
    @Shadow protected boolean onGround;

    /**
     * Stays null until livingwind$setParticleType is called, and every filter and compat call
     * receives it as it is.
     */
    @Unique private @Nullable Identifier livingwind$particleType;
    @Unique private boolean livingwind$skylandsSourceAnchored;
    @Unique private boolean livingwind$scorchfulStormDust;
    /**
     * Latched true the first time a particular leaf is on the ground. Nothing in this class clears
     * it, so the leaf gets no wind for the rest of its life.
     */
    @Unique private boolean livingwind$particularLeafSettled;
    /**
     * Counts move calls up to a cap of 12. Only the X hook increments it; the Z hook passes the
     * same value to steerVanillaLeaf without changing it.
     */
    @Unique private int livingwind$vanillaLeafMoves;

    /**
     * -1 marks that no sheltered position has been remembered yet.
     */
    @Unique private int livingwind$lastShelteredTick = -1;
    @Unique private int livingwind$lastShelteredX;
    @Unique private int livingwind$lastShelteredY;
    @Unique private int livingwind$lastShelteredZ;
    /**
     * Single-entry cache keyed on the tick and the exact position. -1 means it is empty.
     */
    @Unique private int livingwind$exposureTick = -1;
    @Unique private double livingwind$exposureX;
    @Unique private double livingwind$exposureY;
    @Unique private double livingwind$exposureZ;
    @Unique private float livingwind$exposureValue;
    /**
     * NaN until the first livingwind$easeExposure call. That call always snaps to the target
     * because the tick field starts at -1, so NaN is never eased.
     */
    @Unique private float livingwind$visualExposure = Float.NaN;
    @Unique private int livingwind$visualExposureTick = -1;

    @Override
    public void livingwind$setParticleType(@Nullable Identifier id) {
        livingwind$particleType = id;
    }

    @Override
    public @Nullable Identifier livingwind$getParticleType() {
        return livingwind$particleType;
    }

    @Override
    public double livingwind$getPositionX() {
        return x;
    }

    @Override
    public double livingwind$getPositionY() {
        return y;
    }

    @Override
    public double livingwind$getPositionZ() {
        return z;
    }

    @Override
    public double livingwind$getVelocityX() {
        return xd;
    }

    @Override
    public double livingwind$getVelocityZ() {
        return zd;
    }

    @Override
    public boolean livingwind$isOnGround() {
        return onGround;
    }

    @Override
    public void livingwind$setHorizontalVelocity(double x, double z) {
        // Changes velocity only. Position and vertical motion are untouched.
        xd = x;
        zd = z;
    }

    @Override
    public int livingwind$getLastShelteredTick() {
        return livingwind$lastShelteredTick;
    }

    @Override
    public int livingwind$getLastShelteredX() {
        return livingwind$lastShelteredX;
    }

    @Override
    public int livingwind$getLastShelteredY() {
        return livingwind$lastShelteredY;
    }

    @Override
    public int livingwind$getLastShelteredZ() {
        return livingwind$lastShelteredZ;
    }

    @Override
    public void livingwind$rememberSheltered(int tick, int x, int y, int z) {
        livingwind$lastShelteredTick = tick;
        livingwind$lastShelteredX = x;
        livingwind$lastShelteredY = y;
        livingwind$lastShelteredZ = z;
    }

    @Override
    public float livingwind$cachedExposure(int tick, double px, double py, double pz) {
        // Matches on exact double equality, so any movement or a new tick misses and returns NaN
        // for the caller to recompute and store. For example, a value stored at tick 100 for (1.5,
        // 64.0, 2.0) is returned for that same tick and position, but a lookup at tick 101 gives
        // NaN.
        return livingwind$exposureTick == tick
                && livingwind$exposureX == px
                && livingwind$exposureY == py
                && livingwind$exposureZ == pz
                ? livingwind$exposureValue
                : Float.NaN;
    }

    @Override
    public void livingwind$storeExposure(int tick, double px, double py, double pz, float exposure) {
        livingwind$exposureTick = tick;
        livingwind$exposureX = px;
        livingwind$exposureY = py;
        livingwind$exposureZ = pz;
        livingwind$exposureValue = exposure;
    }

    @Override
    public float livingwind$easeExposure(float target, int tick) {
        // A second call in the same tick returns the stored value without easing again, so several
        // renders per tick do not speed up the transition.
        if (livingwind$visualExposureTick == tick) return livingwind$visualExposure;
        // Eases only when the last eased tick is at most 20 ticks earlier and not in the future;
        // otherwise it snaps to the target. If the last eased tick was 100, a call at 115 eases,
        // while calls at 125 or 90 snap.
        if (livingwind$visualExposureTick >= 0 && tick >= livingwind$visualExposureTick
                && tick - livingwind$visualExposureTick <= 20) {
            livingwind$visualExposure = ParticleShelterContinuity
                    .easeVisualExposure(livingwind$visualExposure, target);
        } else {
            livingwind$visualExposure = target;
        }
        livingwind$visualExposureTick = tick;
        return livingwind$visualExposure;
    }

    @Inject(method = "tick", at = @At("HEAD"))
    private void livingwind$applyPrettyRainVelocity(CallbackInfo ci) {
        // Submerged Pretty Rain particles keep their own motion. This check does not cover the
        // legacy rain and snow branch.
        if ((ParticleWindFilter.usesPrettyRainVelocityCompat(livingwind$particleType)
                || ParticleWindFilter.usesPrettyRainDirectionOnlyCompat(livingwind$particleType))
                && ParticleWaterProtection.isSubmerged(x, y, z)) {
            return;
        }
        // The branches exclude each other, so the first matching compat decides how the particle
        // is handled.
        if (ParticleWindFilter.usesPrettyRainVelocityCompat(livingwind$particleType)) {
            xd = ParticleWindFilter.prettyRainVelocityX(x, y, z);
            zd = ParticleWindFilter.prettyRainVelocityZ(x, y, z);
        } else if (ParticleWindFilter.usesLegacyParticleRainSnowCompat(livingwind$particleType, (Particle) (Object) this)) {
            xd = ParticleWindFilter.legacyParticleRainSnowVelocityX(x, y, z);
            zd = ParticleWindFilter.legacyParticleRainSnowVelocityZ(x, y, z);
        } else if (ParticleWindFilter.usesPrettyRainDirectionOnlyCompat(livingwind$particleType)) {
            // Instead of writing velocity here, the particle itself is handed to the filter.
            ParticleWindFilter.orientPrettyRainDirectionOnly(this);
        }
    }

    @Unique
    private boolean livingwind$skipGroundedParticularLeafWind() {
        // Once latched, this returns true on every later call, even if the leaf leaves the ground.
        if (livingwind$particularLeafSettled)
            return true;
        if (onGround && ParticleWindFilter.isParticularLeaf(livingwind$particleType)) {
            livingwind$particularLeafSettled = true;
            return true;
        }
        return false;
    }

    /**
     * Ordinal 0 is the first double argument of move, the x movement. The returned value replaces
     * it before vanilla collision runs.
     */
    @ModifyVariable(method = "move", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private double livingwind$applyWindX(double movementX) {
        if (ParticleWindFilter.isVanillaLeaf(livingwind$particleType)) {
            if (livingwind$vanillaLeafMoves < 12)
                livingwind$vanillaLeafMoves++;
            // A vanilla leaf resting on the ground keeps its movement unchanged.
            if (onGround)
                return movementX;
            double steered = ParticleWindFilter.steerVanillaLeaf(livingwind$particleType, (Particle) (Object) this, movementX, true,
                    livingwind$vanillaLeafMoves);
            // The steered value is written back to xd only when it differs, so the steering
            // carries into the next tick's velocity.
            if (steered != movementX) {
                this.xd = steered;
            }
            return steered;
        }
        if (livingwind$skipGroundedParticularLeafWind())
            return movementX;
        // FallingLeavesPlus particles, matched by id or by class, keep their own motion.
        if (ParticleWindFilter.isFallingLeavesPlusParticle(livingwind$particleType)
                || ParticleWindFilter.isFallingLeavesPlusClass((Particle) (Object) this))
            return movementX;
        // Compat hooks are tried in a fixed order. The first value that is not NaN replaces the
        // movement outright rather than being added to it, and it is not written back to xd. A
        // particle claimed by two hooks therefore gets the earlier one.
        double skylands = SkyLandsParticleWindCompat.replacementX(livingwind$particleType, (Particle) (Object) this);
        if (!Double.isNaN(skylands))
            return skylands;
        double biomeWeather = BiomeParticleWeatherWindCompat.replacementX(livingwind$particleType, (Particle) (Object) this);
        if (!Double.isNaN(biomeWeather))
            return biomeWeather;
        double scorchful = ScorchfulDustCompat.replacementX(livingwind$particleType, (Particle) (Object) this);
        if (!Double.isNaN(scorchful))
            return scorchful;
        double atmospherics = AtmosphericsDustCompat.replacementX(livingwind$particleType, (Particle) (Object) this);
        if (!Double.isNaN(atmospherics))
            return atmospherics;
        double jne = JadensNetherExpansionParticleCompat.replacementX(livingwind$particleType, (Particle) (Object) this);
        if (!Double.isNaN(jne))
            return jne;
        // The fallback adds wind on top of the particle's own motion. For example, a movement of
        // 0.02 with an offset of 0.05 becomes 0.07.
        return movementX + ParticleWindFilter.offsetX(livingwind$particleType, (Particle) (Object) this);
    }

    /**
     * Ordinal 2 is the z movement. This mirrors the X hook except that it does not increment the
     * leaf counter.
     */
    @ModifyVariable(method = "move", at = @At("HEAD"), argsOnly = true, ordinal = 2)
    private double livingwind$applyWindZ(double movementZ) {
        if (ParticleWindFilter.isVanillaLeaf(livingwind$particleType)) {
            if (onGround)
                return movementZ;
            double steered = ParticleWindFilter.steerVanillaLeaf(livingwind$particleType, (Particle) (Object) this, movementZ, false,
                    livingwind$vanillaLeafMoves);
            if (steered != movementZ) {
                // Mirrors the X hook: the steered value persists in zd only when it changed.
                this.zd = steered;
            }
            return steered;
        }
        // The settled latch may already have been set by the X hook for this move call.
        if (livingwind$skipGroundedParticularLeafWind())
            return movementZ;
        if (ParticleWindFilter.isFallingLeavesPlusParticle(livingwind$particleType)
                || ParticleWindFilter.isFallingLeavesPlusClass((Particle) (Object) this))
            return movementZ;
        // Same precedence as the X chain, so both axes are always taken from the same compat.
        double skylands = SkyLandsParticleWindCompat.replacementZ(livingwind$particleType, (Particle) (Object) this);
        if (!Double.isNaN(skylands))
            return skylands;
        double biomeWeather = BiomeParticleWeatherWindCompat.replacementZ(livingwind$particleType, (Particle) (Object) this);
        if (!Double.isNaN(biomeWeather))
            return biomeWeather;
        double scorchful = ScorchfulDustCompat.replacementZ(livingwind$particleType, (Particle) (Object) this);
        if (!Double.isNaN(scorchful))
            return scorchful;
        double atmospherics = AtmosphericsDustCompat.replacementZ(livingwind$particleType, (Particle) (Object) this);
        if (!Double.isNaN(atmospherics))
            return atmospherics;
        double jne = JadensNetherExpansionParticleCompat.replacementZ(livingwind$particleType, (Particle) (Object) this);
        if (!Double.isNaN(jne))
            return jne;
        // Fallback offset on z, added to the particle's own z movement.
        return movementZ + ParticleWindFilter.offsetZ(livingwind$particleType, (Particle) (Object) this);
    }
}

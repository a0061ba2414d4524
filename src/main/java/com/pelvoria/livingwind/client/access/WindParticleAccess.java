/*
 * Declares accessors a particle class can implement so wind code can read its position, horizontal
 * velocity and ground state, overwrite its horizontal velocity, tag it with a nullable particle
 * type and two boolean flags, and keep per-particle shelter and exposure values that carry an int
 * game time.
 */
package com.pelvoria.livingwind.client.access;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

public interface WindParticleAccess {
    void livingwind$setParticleType(@Nullable Identifier particleType);

    void livingwind$setScorchfulStormDust(boolean scorchfulStormDust);

    boolean livingwind$isScorchfulStormDust();

    @Nullable
    Identifier livingwind$getParticleType();

    double livingwind$getPositionX();

    double livingwind$getPositionY();

    double livingwind$getPositionZ();

    double livingwind$getVelocityX();

    double livingwind$getVelocityZ();

    boolean livingwind$isOnGround();

    void livingwind$setHorizontalVelocity(double velocityX, double velocityZ);

    void livingwind$setSkylandsSourceAnchored(boolean anchored);

    boolean livingwind$isSkylandsSourceAnchored();

    int livingwind$getLastShelteredTick();

    int livingwind$getLastShelteredX();

    int livingwind$getLastShelteredY();

    int livingwind$getLastShelteredZ();

    /**
     * Takes the game time together with integer block coordinates, matching the four getters
     * above.
     */
    void livingwind$rememberSheltered(int gameTime, int x, int y, int z);

    /**
     * Takes a game time and a double position and returns a float exposure; storeExposure takes
     * the same key values plus the exposure to keep.
     */
    float livingwind$cachedExposure(int gameTime, double x, double y, double z);

    void livingwind$storeExposure(int gameTime, double x, double y, double z, float exposure);

    /**
     * Takes a target exposure and the game time and returns a float.
     */
    float livingwind$easeExposure(float target, int gameTime);
}

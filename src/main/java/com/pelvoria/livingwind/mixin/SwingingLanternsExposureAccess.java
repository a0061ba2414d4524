/*
 * Accessor interface for the lantern renderer's nested exposure state. It gives read and write
 * access to windExposure and leanFactor, and write-only access to targetWindExposure, weatherBoost
 * and the X and Z wind direction components. remap = false means the field names are looked up
 * exactly as written.
 */
package com.pelvoria.livingwind.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.gen.Accessor;

@Pseudo
@Mixin(
        targets = "dev.rilith.swinginglanterns.client.render.SwingingLanternRenderer$ExposureState",
        remap = false
)
public interface SwingingLanternsExposureAccess {
    @Accessor(value = "windExposure", remap = false)
    float livingwind$getWindExposure();

    @Accessor(value = "windExposure", remap = false)
    void livingwind$setWindExposure(float value);

    @Accessor(value = "targetWindExposure", remap = false)
    void livingwind$setTargetWindExposure(float value);

    @Accessor(value = "leanFactor", remap = false)
    float livingwind$getLeanFactor();

    @Accessor(value = "leanFactor", remap = false)
    void livingwind$setLeanFactor(float value);

    @Accessor(value = "weatherBoost", remap = false)
    void livingwind$setWeatherBoost(float value);

    /**
     * The direction is set as separate X and Z components rather than as an angle.
     */
    @Accessor(value = "windDirX", remap = false)
    void livingwind$setWindDirX(float value);

    @Accessor(value = "windDirZ", remap = false)
    void livingwind$setWindDirZ(float value);
}

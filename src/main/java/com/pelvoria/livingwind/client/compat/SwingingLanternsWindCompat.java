package com.pelvoria.livingwind.client.compat;

import com.pelvoria.livingwind.client.ClientWindState;
import com.pelvoria.livingwind.client.WindShelter;
import com.pelvoria.livingwind.config.ClientWindConfig;
import com.pelvoria.livingwind.mixin.SwingingLanternsExposureAccess;
import com.pelvoria.livingwind.wind.WindMath;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * Optional visual integration with Swinging Lanterns. The client overwrites the wind exposure,
 * lean and wind direction of a lantern's exposure state with values derived from Living Wind.
 */
public final class SwingingLanternsWindCompat {
    /**
     * Static helpers only; never instantiated.
     */
    private SwingingLanternsWindCompat() {}

    public static void apply(Level level, BlockPos pos, Object exposureState) {
        if (!ClientWindConfig.SWINGING_LANTERNS_COMPAT.get() || !ClientWindState.hasServerState() || exposureState == null) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        // Only lanterns in the level the client is currently showing are changed.
        if (minecraft.level == null || level != minecraft.level) {
            return;
        }

        SwingingLanternsExposureAccess controller = (SwingingLanternsExposureAccess) exposureState;

        float wind = Math.max(0.0F, ClientWindState.altitudeStrength());
        float multiplier = ClientWindConfig.SWINGING_LANTERNS_WIND_MULTIPLIER.get().floatValue();

        // Combine Living Wind's shelter exposure with a small share of the lantern's own exposure.
        float ownExposure = clamp(controller.livingwind$getWindExposure(), 0.0F, 1.0F);
        float livingWindExposure = WindShelter.exposureForStaticAnimation(pos);
        // The lantern's own exposure only scales the result between 88% (own 0) and 100% (own 1)
        // of Living Wind's shelter exposure.
        float exposure = livingWindExposure * (0.88F + 0.12F * ownExposure);
        // Wind is capped at 2 here, so the gain runs from 0.72 up to 1.52.
        float protectedGain = 0.72F + 0.40F * Math.min(wind, 2.0F);
        float exposureScale = 1.25F;
        // Example: wind 1, multiplier 1, exposure 1 gives 1 / 1.25 * 1.12 = 0.896. The result
        // always stays within 0 to 3.
        float windExposure = clamp(wind / exposureScale * protectedGain * multiplier * exposure, 0.0F, 3.0F);
        controller.livingwind$setWindExposure(windExposure);
        // Current and target exposure are given the same value.
        controller.livingwind$setTargetWindExposure(windExposure);

        // Below 0.12 exposure there is no lean; full lean of 9 is reached at 1.62. For example,
        // 0.896 gives drive 0.517 and lean about 4.66.
        float windDrive = clamp((windExposure - 0.12F) / 1.50F, 0.0F, 1.0F);
        float forward = 9.0F * windDrive;
        controller.livingwind$setLeanFactor(forward);
        controller.livingwind$setWeatherBoost(1.0F);

        // The lantern physics expects the negated wind vector.
        float direction = ClientWindState.directionDegrees();
        controller.livingwind$setWindDirX(-WindMath.windX(1.0F, direction));
        controller.livingwind$setWindDirZ(-WindMath.windZ(1.0F, direction));
    }

    /** True when the compat is enabled and server wind state is available. */
    public static boolean extendsPhysicsWindRange() {
        return ClientWindConfig.SWINGING_LANTERNS_COMPAT.get() && ClientWindState.hasServerState();
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}

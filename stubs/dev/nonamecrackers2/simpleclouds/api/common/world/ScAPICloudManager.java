// Stand-in for Simple Clouds' ScAPICloudManager: answers which cloud lies over a column and how hard it rains at a point.
package dev.nonamecrackers2.simpleclouds.api.common.world;

import dev.nonamecrackers2.simpleclouds.api.common.cloud.ScAPICloudType;

import org.apache.commons.lang3.tuple.Pair;

public interface ScAPICloudManager {
    boolean shouldUseVanillaWeather();

    /** The cloud type over (x, z) and the field value there (lower is deeper inside the cloud). */
    Pair<? extends ScAPICloudType, Float> getCloudTypeAtPosition(float x, float z);

    float getRainLevel(float x, float y, float z);
}

// Stand-in for Simple Clouds' ScAPICloudType: a kind of cloud and the weather it brings.
package dev.nonamecrackers2.simpleclouds.api.common.cloud;

import dev.nonamecrackers2.simpleclouds.api.common.cloud.weather.WeatherType;

public interface ScAPICloudType {
    WeatherType weatherType();
}

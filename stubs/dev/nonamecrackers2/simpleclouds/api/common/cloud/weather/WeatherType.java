// Stand-in for Simple Clouds' WeatherType: whether a cloud's weather has rain and thunder.
package dev.nonamecrackers2.simpleclouds.api.common.cloud.weather;

public enum WeatherType {
    NONE(false, false),
    RAIN(true, false),
    THUNDER(false, true),
    THUNDERSTORM(true, true);

    private final boolean rain;
    private final boolean thunder;

    WeatherType(boolean rain, boolean thunder) {
        this.rain = rain;
        this.thunder = thunder;
    }

    public boolean includesRain() { return rain; }
    public boolean includesThunder() { return thunder; }
}

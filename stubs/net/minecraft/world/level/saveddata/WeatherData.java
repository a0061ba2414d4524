// Stand-in for Minecraft's WeatherData: keeps the server's clear, rain and thunder countdowns (in ticks).
package net.minecraft.world.level.saveddata;

public class WeatherData extends SavedData {
    private int clearWeatherTime;
    private int rainTime;
    private int thunderTime;

    public int getClearWeatherTime() { return clearWeatherTime; }
    public int getRainTime() { return rainTime; }
    public int getThunderTime() { return thunderTime; }

    public void setClearWeatherTime(int ticks) { clearWeatherTime = ticks; setDirty(); }
    public void setRainTime(int ticks) { rainTime = ticks; setDirty(); }
    public void setThunderTime(int ticks) { thunderTime = ticks; setDirty(); }
}

// Stand-in for Simple Clouds' SimpleCloudsAPI: the cloud manager of each level (set when the other mod starts one).
package dev.nonamecrackers2.simpleclouds.api;

import dev.nonamecrackers2.simpleclouds.api.common.world.ScAPICloudManager;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.level.Level;

public final class SimpleCloudsAPI {
    private static final SimpleCloudsAPI API = new SimpleCloudsAPI();
    private final Map<Level, ScAPICloudManager> managers = Collections.synchronizedMap(new WeakHashMap<>());

    private SimpleCloudsAPI() {
    }

    public static SimpleCloudsAPI getApi() { return API; }

    public ScAPICloudManager getCloudManager(Level level) { return managers.get(level); }

    public void setCloudManager(Level level, ScAPICloudManager manager) { managers.put(level, manager); }
}

// Stand-in for Sable's SubLevelContainer: the sub-levels of one level, their plots by chunk, and the observers told of removals.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class SubLevelContainer {
    private static final Map<Level, SubLevelContainer> CONTAINERS = Collections.synchronizedMap(new WeakHashMap<>());
    protected final List<SubLevel> subLevels = new CopyOnWriteArrayList<>();
    private final List<SubLevelObserver> observers = new CopyOnWriteArrayList<>();

    /** Makes this the level's container. */
    public SubLevelContainer(Level level) {
        CONTAINERS.put(level, this);
    }

    public static SubLevelContainer getContainer(Level level) { return CONTAINERS.get(level); }

    public static ServerSubLevelContainer getContainer(ServerLevel level) {
        return CONTAINERS.get(level) instanceof ServerSubLevelContainer server ? server : null;
    }

    public void add(SubLevel subLevel) { subLevels.add(subLevel); }

    public void remove(SubLevel subLevel, SubLevelRemovalReason reason) {
        if (!subLevels.remove(subLevel)) return;
        subLevel.markRemoved();
        observers.forEach(observer -> observer.onSubLevelRemoved(subLevel, reason));
    }

    public int getLoadedCount() { return subLevels.size(); }

    public Iterable<? extends SubLevel> getAllSubLevels() { return subLevels; }

    public LevelPlot getPlot(ChunkPos pos) {
        for (SubLevel subLevel : subLevels) {
            if (subLevel.getPlot().contains(pos)) return subLevel.getPlot();
        }
        return null;
    }

    public void addObserver(SubLevelObserver observer) { observers.add(observer); }
}

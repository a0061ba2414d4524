// Stand-in for Sable's SubLevel: a moving block grid kept in a plot of its level, with its id and pose.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import java.util.UUID;

import net.minecraft.world.level.Level;

public class SubLevel {
    private final Level level;
    private final UUID id;
    private final LevelPlot plot;
    private Pose3dc pose;
    private boolean removed;

    public SubLevel(Level level, UUID id, BoundingBox3i plotBounds, Pose3dc pose) {
        this.level = level;
        this.id = id;
        this.plot = new LevelPlot(this, plotBounds);
        this.pose = pose;
    }

    public Level getLevel() { return level; }
    public UUID getUniqueId() { return id; }
    public LevelPlot getPlot() { return plot; }
    public Pose3dc logicalPose() { return pose; }
    public void setLogicalPose(Pose3dc next) { pose = next; }
    public boolean isRemoved() { return removed; }
    public void markRemoved() { removed = true; }
}

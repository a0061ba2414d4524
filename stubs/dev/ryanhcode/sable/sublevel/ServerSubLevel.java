// Stand-in for Sable's ServerSubLevel: a server sub-level with its mass data and the forces queued on it.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.api.physics.force.ForceGroup;
import dev.ryanhcode.sable.api.physics.force.QueuedForceGroup;
import dev.ryanhcode.sable.api.physics.mass.MassData;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.Pose3dc;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;

public class ServerSubLevel extends SubLevel {
    private final Map<ForceGroup, QueuedForceGroup> queued = new LinkedHashMap<>();
    private MassData mass;

    public ServerSubLevel(ServerLevel level, UUID id, BoundingBox3i plotBounds, Pose3dc pose, MassData mass) {
        super(level, id, plotBounds, pose);
        this.mass = mass;
    }

    public MassData getMassTracker() { return mass; }

    public QueuedForceGroup getOrCreateQueuedForceGroup(ForceGroup group) {
        return queued.computeIfAbsent(group, g -> new QueuedForceGroup());
    }

    /** Stand-in only: the force groups queued so far. */
    public Map<ForceGroup, QueuedForceGroup> queuedForceGroups() { return queued; }
}

// Stand-in for Sable's ClientSubLevel: a client sub-level whose drawn pose blends the previous and current tick's poses.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.companion.math.Pose3dc;

import java.util.UUID;

import net.minecraft.world.level.Level;

import org.joml.Quaterniond;
import org.joml.Vector3d;

public class ClientSubLevel extends SubLevel {
    private Pose3dc previous;

    public ClientSubLevel(Level level, UUID id, BoundingBox3i plotBounds, Pose3dc pose) {
        super(level, id, plotBounds, pose);
        previous = pose;
    }

    @Override public void setLogicalPose(Pose3dc next) {
        previous = logicalPose();
        super.setLogicalPose(next);
    }

    public Pose3dc renderPose(float partialTick) {
        Pose3dc now = logicalPose();
        return new Pose3d(new Vector3d(previous.position()).lerp(now.position(), partialTick),
                new Quaterniond(previous.orientation()).slerp(now.orientation(), partialTick), now.rotationPoint());
    }
}

// Stand-in for Sable's RigidBodyHandle: a body's velocities (set by the host) and the angular impulses applied to it, kept in a list.
package dev.ryanhcode.sable.api.physics.handle;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;

import org.joml.Vector3d;
import org.joml.Vector3dc;

public class RigidBodyHandle {
    public final Vector3d linearVelocity = new Vector3d();
    public final Vector3d angularVelocity = new Vector3d();
    public final List<Vector3dc> angularImpulses = new ArrayList<>();

    public static RigidBodyHandle of(ServerSubLevel subLevel) {
        return SubLevelContainer.getContainer((ServerLevel) subLevel.getLevel()).physicsSystem().getPhysicsHandle(subLevel);
    }

    public boolean isValid() { return true; }
    public Vector3d getLinearVelocity(Vector3d dest) { return dest.set(linearVelocity); }
    public Vector3d getAngularVelocity(Vector3d dest) { return dest.set(angularVelocity); }
    public void applyAngularImpulse(Vector3dc impulse) { angularImpulses.add(new Vector3d(impulse)); }
}

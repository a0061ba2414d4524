// Stand-in for Sable's SubLevelPhysicsSystem: hands out one rigid-body handle per server sub-level.
package dev.ryanhcode.sable.sublevel.system;

import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SubLevelPhysicsSystem {
    private final Map<ServerSubLevel, RigidBodyHandle> handles = new ConcurrentHashMap<>();

    public RigidBodyHandle getPhysicsHandle(ServerSubLevel subLevel) {
        return subLevel.isRemoved() ? null : handles.computeIfAbsent(subLevel, s -> new RigidBodyHandle());
    }
}

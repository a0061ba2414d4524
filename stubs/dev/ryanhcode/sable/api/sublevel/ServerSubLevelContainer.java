// Stand-in for Sable's ServerSubLevelContainer: a server level's sub-levels and their physics system.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;

public class ServerSubLevelContainer extends SubLevelContainer {
    private final SubLevelPhysicsSystem physics = new SubLevelPhysicsSystem();

    public ServerSubLevelContainer(ServerLevel level) {
        super(level);
    }

    public SubLevelPhysicsSystem physicsSystem() { return physics; }

    @Override public Iterable<ServerSubLevel> getAllSubLevels() {
        List<ServerSubLevel> all = new ArrayList<>();
        for (SubLevel subLevel : subLevels) {
            if (subLevel instanceof ServerSubLevel server) all.add(server);
        }
        return all;
    }
}

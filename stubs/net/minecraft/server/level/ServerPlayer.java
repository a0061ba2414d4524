// Stand-in for Minecraft's ServerPlayer: a player on the server, in one server level.
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    private int permissionLevel;

    public ServerPlayer(ServerLevel level, String name, int permissionLevel) {
        super(level, name);
        this.permissionLevel = permissionLevel;
    }

    @Override public ServerLevel level() { return (ServerLevel) super.level(); }

    public int permissionLevel() { return permissionLevel; }

    /** Moves the player into another level, as a portal does, and tells the mods. */
    public void teleportTo(ServerLevel target, double x, double y, double z) {
        ServerLevel from = level();
        from.players().remove(this);
        setLevel(target);
        target.players().add(this);
        setPos(x, y, z);
        if (from != target) {
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.dimension(), target.dimension()));
        }
    }
}

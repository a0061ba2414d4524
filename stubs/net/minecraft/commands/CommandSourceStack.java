// Stand-in for Minecraft's CommandSourceStack: keeps a player source with a permission level and collects feedback lines.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final ServerPlayer player;
    private final int permissionLevel;
    private final List<String> feedback = new ArrayList<>();
    private final List<String> failures = new ArrayList<>();

    public CommandSourceStack(ServerPlayer player, int permissionLevel) {
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public ServerLevel getLevel() {
        return player.level();
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        feedback.add(message.get().getString());
    }

    public void sendFailure(Component message) {
        failures.add(message.getString());
    }

    /** Success lines in order; the host reads, prints and may clear this list. */
    public List<String> feedback() {
        return feedback;
    }

    /** Failure lines in order; the host reads, prints and may clear this list. */
    public List<String> failures() {
        return failures;
    }
}

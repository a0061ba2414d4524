// Stand-in for NeoForge's AddClientReloadListenersEvent: adds listeners run on each client resource reload.
package net.neoforged.neoforge.client.event;

import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.neoforged.bus.api.Event;

public class AddClientReloadListenersEvent extends Event {
    private final Map<Identifier, PreparableReloadListener> listeners;

    public AddClientReloadListenersEvent(Map<Identifier, PreparableReloadListener> listeners) {
        this.listeners = listeners;
    }

    public void addListener(Identifier id, PreparableReloadListener listener) {
        // A repeated id replaces the earlier listener in this stub, while NeoForge throws on a
        // duplicate id.
        listeners.put(id, listener);
    }
}

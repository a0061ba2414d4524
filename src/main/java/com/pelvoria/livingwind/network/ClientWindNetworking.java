/*
 * Receives wind sync payloads on the client and applies them only when the current level's
 * dimension matches the payload's dimension. A payload that arrives early or for another dimension
 * waits in a single pending slot, which applyPending retries. A disconnect clears that slot and
 * resets client wind state.
 */
package com.pelvoria.livingwind.network;

import com.pelvoria.livingwind.client.ClientWindEvents;
import com.pelvoria.livingwind.client.ClientWindState;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

public final class ClientWindNetworking {
    // Payload held back until the client is in the matching dimension; dropped after 200 ticks.
    private static WindSyncPayload pending;
    private static int pendingTicks;

    private ClientWindNetworking() {
    }

    public static void register() {
        // The receiver may run off the client thread. execute moves the work onto the client
        // thread, so the static pending fields are only touched there.
        ClientPlayNetworking.registerGlobalReceiver(WindSyncPayload.TYPE, (payload, context) ->
                context.client().execute(() -> receive(payload)));
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> client.execute(() -> {
            clearPending();
            ClientWindEvents.resetForDisconnect();
        }));
    }

    private static void receive(WindSyncPayload payload) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null || Minecraft.getInstance().player == null
                || !level.dimension().identifier().equals(payload.dimensionId())) {
            // Only one payload is held, and a newer one replaces an older one. The tick counter
            // restarts.
            pending = payload;
            pendingTicks = 0;
            return;
        }

        pending = null;
        pendingTicks = 0;
        apply(level, payload);
    }

    /**
     * The level is dereferenced without a null check, so callers must pass a loaded level.
     */
    public static void applyPending(ClientLevel level) {
        if (pending == null) {
            return;
        }
        if (level.dimension().identifier().equals(pending.dimensionId())) {
            WindSyncPayload ready = pending;
            pending = null;
            pendingTicks = 0;
            apply(level, ready);
            return;
        }

        // The counter counts consecutive mismatched calls. Calls 1 to 200 keep the payload, and
        // call 201 discards it.
        pendingTicks++;
        if (pendingTicks > 200) {
            clearPending();
        }
    }

    public static void clearPending() {
        pending = null;
        pendingTicks = 0;
    }

    private static void apply(ClientLevel level, WindSyncPayload payload) {
        // The world is prepared before the payload is accepted into client wind state.
        ClientWindEvents.prepareWorld(level);
        ClientWindState.accept(payload);
    }
}

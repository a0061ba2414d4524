/*
 * Follows wind sync packets from server to client through ExampleHost. PacketDistributor counts
 * deliveries and keeps the last one, and each delivered WindSyncPayload is expected to update
 * ClientWindState. The test checks one send at login, one per sync interval, the payload after a
 * command, and an immediate send on each dimension change.
 */
package com.pelvoria.livingwind.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvoria.livingwind.api.WindApi;
import com.pelvoria.livingwind.client.ClientWindState;
import com.pelvoria.livingwind.config.WindConfig;

import example.ExampleHost;

import java.nio.file.Path;

import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The player receives the wind through the payload codec at login, every sync interval and on a dimension change. */
class WindSyncTest {
    @TempDir
    Path gameDir;

    @Test
    void loginAndIntervalSyncReachClientState() {
        ExampleHost host = new ExampleHost(gameDir);
        // Building the host logs the player in, which counts as the first delivery.
        assertEquals(1L, PacketDistributor.deliveredCount());
        assertSame(host.player, PacketDistributor.lastDelivery().player());

        int interval = WindConfig.SYNC_INTERVAL_TICKS.get();
        // Three full intervals add three periodic sends, giving 1 + 3 = 4 in total.
        for (int i = 0; i < interval * 3; i++) host.tick();
        assertEquals(4L, PacketDistributor.deliveredCount());

        host.run("/livingwind strength 2");
        WindSyncPayload payload = (WindSyncPayload) PacketDistributor.lastDelivery().payload();
        assertEquals(2.0F, payload.strength(), 0.01F);
        assertEquals(WindApi.get(host.overworld).directionDegrees(), payload.directionDegrees(), 0.01F);
        // The client's target values equal the payload exactly, showing that the delivery was
        // applied on the client side.
        assertEquals(payload.strength(), ClientWindState.targetStrength(), 0.0F);
        assertEquals(payload.directionDegrees(), ClientWindState.targetDirectionDegrees(), 0.0F);

        // A dimension change sends the new dimension's wind at once: the End is disabled by default.
        long sent = PacketDistributor.deliveredCount();
        // The change to the End sends exactly one packet at once, without waiting for the next
        // interval.
        host.player.teleportTo(host.server.getLevel(Level.END), 0.5, 64.0, 0.5);
        assertEquals(sent + 1, PacketDistributor.deliveredCount());
        assertTrue(((WindSyncPayload) PacketDistributor.lastDelivery().payload()).windDisabled());
        // Returning to the overworld sends wind that is enabled again.
        host.player.teleportTo(host.overworld, 0.5, 64.0, 0.5);
        assertFalse(((WindSyncPayload) PacketDistributor.lastDelivery().payload()).windDisabled());
    }
}

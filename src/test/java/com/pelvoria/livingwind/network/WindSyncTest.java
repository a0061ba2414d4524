package com.pelvoria.livingwind.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.pelvoria.livingwind.api.WindApi;
import com.pelvoria.livingwind.client.ClientWindState;
import com.pelvoria.livingwind.config.WindConfig;

import example.ExampleHost;

import java.nio.file.Path;

import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The player receives the wind through the payload codec at login and every sync interval. */
class WindSyncTest {
    @TempDir
    Path gameDir;

    @Test
    void loginAndIntervalSyncReachClientState() {
        ExampleHost host = new ExampleHost(gameDir);
        assertEquals(1L, PacketDistributor.deliveredCount());
        assertSame(host.player, PacketDistributor.lastDelivery().player());

        int interval = WindConfig.SYNC_INTERVAL_TICKS.get();
        for (int i = 0; i < interval * 3; i++) host.tick();
        assertEquals(4L, PacketDistributor.deliveredCount());

        host.run("/livingwind strength 2");
        WindSyncPayload payload = (WindSyncPayload) PacketDistributor.lastDelivery().payload();
        assertEquals(2.0F, payload.strength(), 0.01F);
        assertEquals(WindApi.get(host.overworld).directionDegrees(), payload.directionDegrees(), 0.01F);
        assertEquals(payload.strength(), ClientWindState.targetStrength(), 0.0F);
        assertEquals(payload.directionDegrees(), ClientWindState.targetDirectionDegrees(), 0.0F);
    }
}

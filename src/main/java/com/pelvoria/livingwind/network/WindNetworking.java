/*
 * Carries wind state from server to clients over one play-to-client payload. register installs the
 * client handler, which feeds each WindSyncPayload to ClientWindState and to the Create
 * Atmospherics compat. On the server, sendToLevel fans a level's shared snapshot out to
 * sendToPlayer. sendToPlayer picks which wind that player sees, attaches a debug summary and
 * builds the payload with WindSyncPayload.from.
 */
package com.pelvoria.livingwind.network;

import com.pelvoria.livingwind.api.WindApi;
import com.pelvoria.livingwind.client.ClientWindState;
import com.pelvoria.livingwind.compat.CreateAtmosphericsWindCompat;
import com.pelvoria.livingwind.compat.SimpleCloudsWindCompat;
import com.pelvoria.livingwind.server.WindSavedData;
import com.pelvoria.livingwind.wind.BeyondEndWindCompat;
import com.pelvoria.livingwind.wind.WindDimensionBlacklist;
import com.pelvoria.livingwind.wind.WindSnapshot;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class WindNetworking {
    // 网络协议版本。
    private static final String PROTOCOL_VERSION = "12";

    private WindNetworking() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(PROTOCOL_VERSION);
        // The handler first stores the payload, then the high-seas switch decoded from bit 8 of
        // flags, and only then notifies the Create Atmospherics compat.
        registrar.playToClient(WindSyncPayload.TYPE, WindSyncPayload.STREAM_CODEC, (payload, context) -> {
            ClientWindState.accept(payload);
            ClientWindState.setHighSeasWindEnabled(payload.highSeasWindEnabled());
            CreateAtmosphericsWindCompat.onWindSync(payload);
        });
    }

    public static void sendToLevel(ServerLevel level, WindSnapshot snapshot) {
        // Each player goes through sendToPlayer separately, so players in one level can receive
        // different snapshots.
        for (ServerPlayer player : level.players()) {
            sendToPlayer(player, snapshot);
        }
    }

    public static void sendToPlayer(ServerPlayer player, WindSnapshot snapshot) {
        // 禁用维度：发送强制 calm 快照。
        boolean windDisabled = WindDimensionBlacklist.contains(player.level());
        // Precedence: a blacklisted dimension always gets calm. A scoped End gets the wind at the
        // player's block. Every other case gets the shared snapshot, which withLocalWeather
        // adjusts to SimpleClouds' local weather when that mod is loaded.
        WindSnapshot visible = windDisabled
                ? WindDimensionBlacklist.calm(player.level().getGameTime())
                : BeyondEndWindCompat.scopedEnd(player.level())
                ? WindApi.getAt(player.level(), player.blockPosition())
                : withLocalWeather(player, snapshot);
        // Blacklisted dimensions skip WindSavedData entirely and get a fixed summary string.
        String debug = windDisabled ? "Day Mode: wind disabled" : WindSavedData.get(player.level()).debugSummary(player.level());
        PacketDistributor.sendToPlayer(player, WindSyncPayload.from(player, visible, windDisabled, debug));
    }

    private static WindSnapshot withLocalWeather(ServerPlayer player, WindSnapshot snapshot) {
        // ModList is asked on every send, so the SimpleClouds path is chosen per call rather than
        // cached.
        return ModList.get().isLoaded("simpleclouds") ? SimpleCloudsWindCompat.atPlayer(player, snapshot) : snapshot;
    }
}

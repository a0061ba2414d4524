/*
 * Drives the wind on every server level tick and keeps clients informed. Each post-tick first
 * reapplies the end-dimension compat settings from config. It then ticks the level's WindSavedData
 * unless the dimension is blacklisted, runs three compat ticks, and broadcasts the snapshot every
 * SYNC_INTERVAL_TICKS when the level has players. Login and dimension changes send the snapshot
 * straight to that player, so they do not wait up to a full interval for their first wind data.
 */
package com.pelvoria.livingwind.server;

import com.pelvoria.livingwind.api.WindApi;
import com.pelvoria.livingwind.compat.CreateAtmosphericsWindCompat;
import com.pelvoria.livingwind.compat.ValkyrienSailsWindCompat;
import com.pelvoria.livingwind.compat.ValkyrienSkiesWindBridge;
import com.pelvoria.livingwind.config.WindConfig;
import com.pelvoria.livingwind.network.WindNetworking;
import com.pelvoria.livingwind.wind.BeyondEndWindCompat;
import com.pelvoria.livingwind.wind.WindDimensionBlacklist;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public final class ServerWindEvents {
    private ServerWindEvents() {
    }

    public static void onLevelTick(LevelTickEvent.Post event) {
        // The instanceof check skips client-side levels, so everything below runs only on the
        // server.
        if (event.getLevel() instanceof ServerLevel level) {
            refreshBeyondSettings();
            WindSavedData data = WindSavedData.get(level);
            // Saved data is still fetched for blacklisted dimensions; only its tick is skipped,
            // and the compat ticks below run regardless.
            if (!WindDimensionBlacklist.contains(level)) {
                data.tick(level);
            }
            CreateAtmosphericsWindCompat.serverTick(level);
            ValkyrienSailsWindCompat.serverTick(level);
            ValkyrienSkiesWindBridge.tick(level);

            int interval = WindConfig.SYNC_INTERVAL_TICKS.get();
            // An interval of zero or less disables periodic sync. With 20, sends happen at game
            // times 0, 20, 40 and so on. Levels with no players are skipped, so no snapshot is
            // built for nobody.
            if (interval > 0 && level.getGameTime() % interval == 0L && !level.players().isEmpty()) {
                WindNetworking.sendToLevel(level, WindApi.get(level));
            }
        }
    }

    /**
     * Config is reread on each call so changed values take effect without a restart. The feature
     * is on only when the optional mod is loaded and the config flag is set.
     */
    private static void refreshBeyondSettings() {
        BeyondEndWindCompat.configure(
                ModList.get().isLoaded("the_beyond") && WindConfig.BEYOND_END_WIND_ENABLED.get(),
                WindConfig.BEYOND_BIOME_WIND_MULTIPLIER.get().floatValue(),
                WindConfig.BEYOND_STORM_WIND_MULTIPLIER.get().floatValue()
        );
    }

    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        refreshBeyondSettings();
        if (event.getEntity() instanceof ServerPlayer player) {
            ServerLevel level = player.level();
            // The return value is discarded; the call only makes sure the level's saved data is
            // obtained before the snapshot is read for this player.
            WindSavedData.get(level);
            WindNetworking.sendToPlayer(player, WindApi.get(level));
        }
    }

    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        refreshBeyondSettings();
        if (event.getEntity() instanceof ServerPlayer player) {
            ServerLevel level = player.level();
            // This repeats the login path for the level the player has just entered, so the client
            // gets that dimension's wind rather than keeping the old one.
            WindSavedData.get(level);
            WindNetworking.sendToPlayer(player, WindApi.get(level));
        }
    }
}

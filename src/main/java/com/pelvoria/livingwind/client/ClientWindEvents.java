/*
 * Runs the client wind systems once per post-tick event, choosing one of three branches. When wind
 * is disabled in the dimension, ambient effects and the biome weight are reset but ClientWindState
 * and the atmospherics compat keep ticking. With a level and player present, it updates the biome
 * cache, wind state and altitude, configures and ticks shelter, eases roof exposure, then drives
 * player and boat motion, particles and audio while unpaused. With no level or player, every
 * module and counter is reset so the next world starts fresh.
 */
package com.pelvoria.livingwind.client;

import com.pelvoria.livingwind.client.compat.FwaWindMotion;
import com.pelvoria.livingwind.client.compat.GliderWindCompat;
import com.pelvoria.livingwind.client.compat.ImmersiveEngineeringGliderWind;
import com.pelvoria.livingwind.compat.CreateAtmosphericsWindCompat;
import com.pelvoria.livingwind.compat.SableShelterCompat;
import com.pelvoria.livingwind.config.ClientWindConfig;
import com.pelvoria.livingwind.wind.EntityWindMotion;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.boat.Boat;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/** Drives player-motion wind and entity-motion modules on the client tick. */
public final class ClientWindEvents {
    /**
     * Counts ticks with a level and player present; drives the biome cache age check, the particle
     * filter refresh and water protection.
     */
    private static int tickCounter;
    /**
     * Advances only on unpaused ticks, so shelter work and exposure scans pause with the game.
     */
    private static int shelterTickCounter;
    /**
     * Eased exposure between shelter scans; 1.0 means fully exposed.
     */
    private static float smoothedExposure = 1.0F;

    private ClientWindEvents() {
    }

    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        Player player = mc.player;

        // Wind is disabled in this dimension: drop the ambient wind state,
        // but keep the Create fan tick running.
        if (level != null && player != null && ClientWindState.dimensionWindDisabled()) {
            WindAudioManager.reset();
            WindLeafSpawner.reset();
            WindStreakSpawner.reset();
            ClientWindState.setBiomeWeight(0.0f);
            ClientBiomeWindCache.reset();
            ClientWindState.tick();
            CreateAtmosphericsWindCompat.clientTick(level);
            return;
        }

        if (level != null && player != null) {
            // Receives the counter before this tick's increment, so the cache's 12-tick age is
            // measured in ticks that had a level and player.
            ClientBiomeWindCache.tick(level, player, tickCounter);

            ClientWindState.tick();
            ClientWindState.updateAltitude(
                    player.getBlockY(),
                    level.dimension() == Level.OVERWORLD);
            CreateAtmosphericsWindCompat.clientTick(level);

            tickCounter++;
            // The filter refreshes when the count is 1, 21, 41 and so on, so the first tick after
            // a reset refreshes immediately.
            if (tickCounter % 20 == 1) ParticleWindFilter.refresh();

            // Configuration is pushed every tick before the shelter tick, so config changes take
            // effect without a restart.
            WindShelter.configure(
                    ClientWindConfig.REDUCE_WIND_INDOORS.get(),
                    ClientWindConfig.SHELTER_EFFECTIVENESS.get().floatValue(),
                    ClientWindConfig.SHELTER_LOW_COST.get());
            WindShelter.setObserverPosition(player.getX(), player.getY(), player.getZ());
            if (!mc.isPaused()) WindShelter.tick(level, ++shelterTickCounter);
            ParticleWaterProtection.tick(level, tickCounter);

            // Roof scan ~4×/s while unpaused, then ease exposure toward the
            // target so doorways do not snap.
            if (!mc.isPaused() && ClientWindConfig.REDUCE_WIND_INDOORS.get() && shelterTickCounter % 5 == 0) {
                // The sample point is the block above the player's feet.
                float target = WindShelter.playerExposure(level, player.blockPosition().above());
                if (ClientWindConfig.SABLE_SUBLEVEL_SHELTER.get()) {
                    target = SableShelterCompat.playerExposure(level, player, target,
                            ClientWindConfig.SHELTER_EFFECTIVENESS.get().floatValue());
                }
                // Moves 30% of the remaining gap per scan. Example: stepping indoors to a target
                // of 0 from 1.0 gives 0.7, 0.49, 0.343 over three scans, one every 5 unpaused
                // ticks.
                smoothedExposure += (target - smoothedExposure) * 0.30F;
                ClientWindState.setExposure(smoothedExposure);
            } else if (!ClientWindConfig.REDUCE_WIND_INDOORS.get()) {
                smoothedExposure = 1.0F;
                ClientWindState.setExposure(1.0F);
            }
            // Motion, particles and audio only run while unpaused. A glider compat takes over
            // player motion when it handles the tick.
            if (!mc.isPaused()) {
                // Short-circuit order matters: the second glider compat is asked only if the first
                // did not handle the tick, and default player motion runs only when neither did.
                if (!GliderWindCompat.tickClientPlayer(player) && !ImmersiveEngineeringGliderWind.tick(player)) {
                    EntityWindMotion.tickClientPlayer(player);
                }
                // Only the boat's driver applies wind to it.
                if (player.getVehicle() instanceof Boat boat
                        && boat.getControllingPassenger() == player) {
                    EntityWindMotion.tickClientBoat(boat);
                }
                AmbientWindParticles.tick(level, player);
                WindStreakSpawner.tick(level, player);
                WindLeafSpawner.tick(level, player);
                WindAudioManager.tick(level, player);
            }
        } else {
            // Counters and exposure return to their starting values, so the next world begins with
            // a filter refresh and full exposure.
            WindAudioManager.reset();
            WindLeafSpawner.reset();
            WindStreakSpawner.reset();
            ClientWindState.reset();
            ClientBiomeWindCache.reset();
            WindShelter.clear();
            ParticleWaterProtection.clear();
            FwaWindMotion.reset();
            GliderWindCompat.reset();
            tickCounter = 0;
            shelterTickCounter = 0;
            smoothedExposure = 1.0F;
        }
    }
}

package com.pelvoria.livingwind.compat;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.ModList;

/**
 * Sable hook for player weather exposure: a moving vessel's roof and walls can only lower it.
 */
public final class SableShelterCompat {
  private SableShelterCompat() {
  }

  /**
   * Without Sable the vanilla exposure passes through unchanged; with it, SableShelterDetector
   * checks for vessel cover around the player's eye.
   */
  public static float playerExposure(
      final ClientLevel level, final Player player, final float vanillaExposure, final float effectiveness) {
    if (!ModList.get().isLoaded("sable")) return vanillaExposure;
    return SableShelterDetector.playerExposure(level, player.getEyePosition(), vanillaExposure, effectiveness);
  }
}

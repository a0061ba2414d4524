package com.pelvoria.livingwind.compat;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

/**
 * Sable hook for player weather exposure; the vanilla exposure is returned unchanged.
 */
public final class SableShelterCompat {
  private SableShelterCompat() {
  }

  /**
   * level, player and effectiveness are not read. The vanilla exposure passes through unchanged.
   */
  public static float playerExposure(
      final ClientLevel level, final Player player, final float vanillaExposure, final float effectiveness) {
    return vanillaExposure;
  }
}

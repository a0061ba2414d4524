package com.pelvoria.livingwind.compat;

import net.minecraft.server.level.ServerLevel;

/** Lets Small Ships' level wrappers be given the current ServerLevel. */
public interface SmallShipsLevelAccess {
  /**
   * Implementers must declare this exact name, including its livingwind$ prefix.
   */
  void livingwind$setServerLevel(ServerLevel level);
}

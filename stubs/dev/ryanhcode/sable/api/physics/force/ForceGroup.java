// Stand-in for Sable's ForceGroup: a named, coloured kind of force shown in Sable's force display.
package dev.ryanhcode.sable.api.physics.force;

import net.minecraft.network.chat.Component;

public record ForceGroup(Component name, Component description, int color, boolean shownByDefault) {
}

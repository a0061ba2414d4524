// Stand-in for Minecraft's BellAttachType: how a bell hangs (floor, ceiling, one wall, two walls).
package net.minecraft.world.level.block.state.properties;

public enum BellAttachType {
    FLOOR,
    CEILING,
    SINGLE_WALL,
    DOUBLE_WALL
}

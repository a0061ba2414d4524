// Stand-in for Minecraft's RotationSegment: the 16 rotation steps of signs and heads in degrees.
package net.minecraft.world.level.block.state.properties;

public final class RotationSegment {
    private RotationSegment() {
    }

    /** Segment 0 is 0 degrees; each segment turns 22.5 degrees more. */
    public static float convertToDegrees(int segment) {
        return segment * 22.5F;
    }
}

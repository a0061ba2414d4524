// Stand-in for Minecraft's Camera: where the view is and how it is turned.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private final Quaternionf rotation = new Quaternionf();

    public Vec3 position() { return position; }
    public Quaternionf rotation() { return rotation; }

    /** Places the camera at an eye position looking along yaw and pitch in degrees, as the game sets it up each frame. */
    public void setup(Vec3 eye, float yRot, float xRot) {
        position = eye;
        rotation.rotationYXZ((float) Math.toRadians(-yRot), (float) Math.toRadians(xRot), 0.0F);
    }
}

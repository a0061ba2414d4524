// Stand-in for Minecraft's ModelPart: one part of an entity or block model, with its offset and rotation (radians).
package net.minecraft.client.model.geom;

public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
}

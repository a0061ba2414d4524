// Stand-in for Minecraft's QuadParticleRenderState: keeps the particle quads extracted for a frame.
package net.minecraft.client.renderer.state.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.particle.SingleQuadParticle;

public class QuadParticleRenderState {
    /** Stand-in only: one quad (centre relative to the camera, rotation, half size, UVs, ARGB colour, light). */
    public record Quad(SingleQuadParticle.Layer layer, float x, float y, float z, float qx, float qy, float qz, float qw,
                       float scale, float u0, float u1, float v0, float v1, int color, int light) { }

    public final List<Quad> quads = new ArrayList<>();

    public void add(SingleQuadParticle.Layer layer, float x, float y, float z, float qx, float qy, float qz, float qw,
                    float scale, float u0, float u1, float v0, float v1, int color, int light) {
        quads.add(new Quad(layer, x, y, z, qx, qy, qz, qw, scale, u0, u1, v0, v1, color, light));
    }
}

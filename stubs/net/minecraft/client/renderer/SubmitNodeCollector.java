// Stand-in for Minecraft's SubmitNodeCollector: keeps each custom-geometry submission with its render type and the vertices it produced, transformed by the pose at submit time.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.rendertype.RenderType;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class SubmitNodeCollector {
    /** Stand-in only: one vertex as submitted (position in the collector's space). */
    public record Vertex(float x, float y, float z, int color, float u, float v, int overlay, int light, float nx, float ny, float nz) { }

    /** Stand-in only: one submission. */
    public record Submission(RenderType renderType, List<Vertex> vertices) { }

    public final List<Submission> submissions = new ArrayList<>();

    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        Recorder recorder = new Recorder();
        // The renderer runs at once, inside this call, against a copy of the current pose, whereas
        // the game stores the submission and runs the renderer later, when features are drawn.
        renderer.render(poseStack.last().copy(), recorder);
        recorder.flush();
        submissions.add(new Submission(renderType, List.copyOf(recorder.vertices)));
    }

    /** Writes geometry for one submission. */
    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }

    private static final class Recorder implements VertexConsumer {
        final List<Vertex> vertices = new ArrayList<>();
        Vector3f pos;
        int color = -1, overlay, light;
        float u, v, nx, ny, nz;

        void flush() {
            if (pos != null) vertices.add(new Vertex(pos.x, pos.y, pos.z, color, u, v, overlay, light, nx, ny, nz));
            pos = null;
        }

        @Override public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
            flush();
            pos = pose.transformPosition(new Vector3f(x, y, z));
            return this;
        }

        @Override public VertexConsumer setColor(int r, int g, int b, int a) { color = a << 24 | r << 16 | g << 8 | b; return this; }
        @Override public VertexConsumer setUv(float u, float v) { this.u = u; this.v = v; return this; }
        @Override public VertexConsumer setOverlay(int overlay) { this.overlay = overlay; return this; }
        @Override public VertexConsumer setLight(int light) { this.light = light; return this; }

        @Override public VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
            Vector3f n = pose.normal().transform(new Vector3f(x, y, z)).normalize();
            nx = n.x; ny = n.y; nz = n.z;
            return this;
        }
    }
}

// Stand-in for Minecraft's ModelFeatureRenderer: only its block-breaking overlay type.
package net.minecraft.client.renderer.feature;

public class ModelFeatureRenderer {
    /** The crack overlay of a block being broken, by progress stage. */
    public record CrumblingOverlay(int progress) { }
}

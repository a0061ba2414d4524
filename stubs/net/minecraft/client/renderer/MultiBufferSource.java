// Stand-in for Minecraft's MultiBufferSource: where older block-entity renderers got their vertex buffers (nothing is drawn here).
package net.minecraft.client.renderer;

public interface MultiBufferSource {
}

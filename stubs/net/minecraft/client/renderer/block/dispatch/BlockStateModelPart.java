// Stand-in for Minecraft's BlockStateModelPart: a model part's quads, unculled (null side) and per side.
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;
import java.util.Map;

import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;

public record BlockStateModelPart(List<BakedQuad> unculled, Map<Direction, List<BakedQuad>> culled) {
    public List<BakedQuad> getQuads(Direction side) {
        return side == null ? unculled : culled.getOrDefault(side, List.of());
    }
}

// Stand-in for Sable's Sable: the HELPER that finds the sub-levels near a world box or holding a block entity.
package dev.ryanhcode.sable;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.joml.Vector3d;

public final class Sable {
    public static final Helper HELPER = new Helper();

    private Sable() {
    }

    public static final class Helper {
        /** Sub-levels whose plot box, placed in the world by their pose, overlaps the box. */
        public Iterable<SubLevel> getAllIntersecting(Level level, BoundingBox3d box) {
            List<SubLevel> found = new ArrayList<>();
            SubLevelContainer container = SubLevelContainer.getContainer(level);
            if (container == null) return found;
            for (SubLevel subLevel : container.getAllSubLevels()) {
                BoundingBox3ic b = subLevel.getPlot().getBoundingBox();
                double x0 = Double.MAX_VALUE, y0 = Double.MAX_VALUE, z0 = Double.MAX_VALUE;
                double x1 = -Double.MAX_VALUE, y1 = -Double.MAX_VALUE, z1 = -Double.MAX_VALUE;
                for (int corner = 0; corner < 8; corner++) {
                    Vector3d p = subLevel.logicalPose().transformPosition(new Vector3d(
                            (corner & 1) == 0 ? b.minX() : b.maxX() + 1,
                            (corner & 2) == 0 ? b.minY() : b.maxY() + 1,
                            (corner & 4) == 0 ? b.minZ() : b.maxZ() + 1));
                    x0 = Math.min(x0, p.x); y0 = Math.min(y0, p.y); z0 = Math.min(z0, p.z);
                    x1 = Math.max(x1, p.x); y1 = Math.max(y1, p.y); z1 = Math.max(z1, p.z);
                }
                if (box.intersects(new BoundingBox3d(x0, y0, z0, x1, y1, z1))) found.add(subLevel);
            }
            return found;
        }

        /** The sub-level whose plot holds the block entity, or null for one in the main level. */
        public SubLevel getContaining(BlockEntity blockEntity) {
            SubLevelContainer container = blockEntity.getLevel() == null ? null : SubLevelContainer.getContainer(blockEntity.getLevel());
            LevelPlot plot = container == null ? null : container.getPlot(new ChunkPos(blockEntity.getBlockPos()));
            return plot == null ? null : plot.getSubLevel();
        }
    }
}

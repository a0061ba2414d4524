// Stand-in for Minecraft's Particle: position, motion, age and removal; move() stops at block collision boxes when hasPhysics is set and reports landing in onGround.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;

public abstract class Particle {
    private static final double HALF_WIDTH = 0.1;
    private static final double HEIGHT = 0.2;

    protected final ClientLevel level;
    protected double xo, yo, zo;
    protected double x, y, z;
    protected double xd, yd, zd;
    protected boolean onGround;
    protected boolean hasPhysics = true;
    protected boolean removed;
    protected int age;
    protected int lifetime;
    protected float gravity;
    protected float friction = 0.98F;
    protected final RandomSource random = RandomSource.create();

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        setPos(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
        this.lifetime = (int) (4.0F / (random.nextFloat() * 0.9F + 0.1F));
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        yd -= 0.04 * gravity;
        move(xd, yd, zd);
        xd *= friction;
        yd *= friction;
        zd *= friction;
    }

    public void remove() { removed = true; }

    public boolean isAlive() { return !removed; }

    /** Packed light at the particle: full sky light under open sky, none otherwise (no light engine here). */
    protected int getLightCoords(float partialTick) {
        return level.canSeeSky(BlockPos.containing(x, y, z)) ? 0xF00000 : 0;
    }

    /**
     * Unlike Minecraft's Particle, there is no stoppedByCollision flag, so a particle whose fall
     * was halted keeps moving on later ticks. Collision is also checked at any speed, where
     * Minecraft skips it for very fast motion. The box is fixed at 0.2 wide and tall, the size
     * Minecraft's constructor sets, with no way to resize it.
     */
    public void move(double dx, double dy, double dz) {
        if (removed) return;
        double wantX = dx, wantY = dy, wantZ = dz;
        if (hasPhysics && (dx != 0 || dy != 0 || dz != 0)) {
            AABB box = new AABB(x - HALF_WIDTH, y, z - HALF_WIDTH, x + HALF_WIDTH, y + HEIGHT, z + HALF_WIDTH);
            List<AABB> solids = collisionBoxes(box.expandTowards(dx, dy, dz));
            dy = clip(solids, box, 1, dy);
            box = box.move(0, dy, 0);
            dx = clip(solids, box, 0, dx);
            box = box.move(dx, 0, 0);
            dz = clip(solids, box, 2, dz);
        }
        x += dx;
        y += dy;
        z += dz;
        onGround = wantY != dy && wantY < 0.0;
        if (wantX != dx) xd = 0.0;
        if (wantZ != dz) zd = 0.0;
    }

    private List<AABB> collisionBoxes(AABB area) {
        List<AABB> out = new ArrayList<>();
        for (int bx = (int) Math.floor(area.minX); bx <= (int) Math.floor(area.maxX); bx++) {
            for (int by = (int) Math.floor(area.minY) - 1; by <= (int) Math.floor(area.maxY); by++) {
                for (int bz = (int) Math.floor(area.minZ); bz <= (int) Math.floor(area.maxZ); bz++) {
                    BlockPos pos = new BlockPos(bx, by, bz);
                    for (AABB part : level.getBlockState(pos).getCollisionShape(level, pos).toAabbs()) {
                        out.add(part.move(pos));
                    }
                }
            }
        }
        return out;
    }

    /** How far the box may travel along one axis (0 x, 1 y, 2 z) before touching a solid box. */
    private static double clip(List<AABB> solids, AABB box, int axis, double delta) {
        for (AABB s : solids) {
            boolean overlap = switch (axis) {
                case 0 -> s.maxY > box.minY && s.minY < box.maxY && s.maxZ > box.minZ && s.minZ < box.maxZ;
                case 1 -> s.maxX > box.minX && s.minX < box.maxX && s.maxZ > box.minZ && s.minZ < box.maxZ;
                default -> s.maxX > box.minX && s.minX < box.maxX && s.maxY > box.minY && s.minY < box.maxY;
            };
            if (!overlap) continue;
            double sMin = axis == 0 ? s.minX : axis == 1 ? s.minY : s.minZ;
            double sMax = axis == 0 ? s.maxX : axis == 1 ? s.maxY : s.maxZ;
            double bMin = axis == 0 ? box.minX : axis == 1 ? box.minY : box.minZ;
            double bMax = axis == 0 ? box.maxX : axis == 1 ? box.maxY : box.maxZ;
            if (delta > 0 && sMin >= bMax - 1.0E-7) delta = Math.min(delta, sMin - bMax);
            else if (delta < 0 && sMax <= bMin + 1.0E-7) delta = Math.max(delta, sMax - bMin);
        }
        return delta;
    }
}

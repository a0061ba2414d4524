// Stand-in for Sable's Pose3dc: a sub-level's pose (world position, orientation, rotation point in plot space) and its transforms.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public interface Pose3dc {
    /** World position of the rotation point. */
    Vector3dc position();

    Quaterniondc orientation();

    /** The plot-space point the sub-level turns about. */
    Vector3dc rotationPoint();

    /** Plot space to world space, written into dest. */
    default Vector3d transformPosition(Vector3dc point, Vector3d dest) {
        return orientation().transform(dest.set(point).sub(rotationPoint())).add(position());
    }

    default Vector3d transformPosition(Vector3d point) { return transformPosition(point, point); }

    default Vec3 transformPosition(Vec3 point) {
        Vector3d v = transformPosition(new Vector3d(point.x, point.y, point.z));
        return new Vec3(v.x, v.y, v.z);
    }

    default Vector3d transformPositionInverse(Vector3dc point, Vector3d dest) {
        return orientation().transformInverse(dest.set(point).sub(position())).add(rotationPoint());
    }

    /** Directions turn only; translation is ignored. */
    default Vector3d transformNormal(Vector3dc normal, Vector3d dest) { return orientation().transform(normal, dest); }

    default Vector3d transformNormal(Vector3d normal) { return transformNormal(normal, normal); }

    default Vector3d transformNormalInverse(Vector3dc normal, Vector3d dest) { return orientation().transformInverse(normal, dest); }

    default Vec3 transformNormalInverse(Vec3 normal) {
        Vector3d v = transformNormalInverse(new Vector3d(normal.x, normal.y, normal.z), new Vector3d());
        return new Vec3(v.x, v.y, v.z);
    }
}

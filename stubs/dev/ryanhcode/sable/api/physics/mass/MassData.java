// Stand-in for Sable's MassData: a body's mass, centre of mass and inverse inertia tensor, as given.
package dev.ryanhcode.sable.api.physics.mass;

import org.joml.Matrix3dc;
import org.joml.Vector3dc;

public record MassData(double mass, Vector3dc centerOfMass, Matrix3dc inverseInertiaTensor) {
    public double getMass() { return mass; }
    public Vector3dc getCenterOfMass() { return centerOfMass; }
    public Matrix3dc getInverseInertiaTensor() { return inverseInertiaTensor; }
}

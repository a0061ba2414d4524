// Stand-in for Sable's ForgeSablePrePhysicsTickEvent: posted before each physics step with its system and step length in seconds.
package dev.ryanhcode.sable.neoforge.event;

import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import net.neoforged.bus.api.Event;

public class ForgeSablePrePhysicsTickEvent extends Event {
    private final SubLevelPhysicsSystem physics;
    private final double timeStep;

    public ForgeSablePrePhysicsTickEvent(SubLevelPhysicsSystem physics, double timeStep) {
        this.physics = physics;
        this.timeStep = timeStep;
    }

    public SubLevelPhysicsSystem getPhysicsSystem() { return physics; }
    public double getTimeStep() { return timeStep; }
}

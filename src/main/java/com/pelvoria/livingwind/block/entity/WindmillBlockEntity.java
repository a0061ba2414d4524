/*
 * Keeps two rotations for a windmill block: the yaw of the whole head with its velocity, and the
 * rotor angle with its spin speed. It also keeps the same tick, initialization and sub-level
 * reference bookkeeping as the vane entity. The entity only stores values, and callers advance
 * them through the setters. No save or load method is overridden, so everything returns to its
 * default when the entity is recreated.
 */
package com.pelvoria.livingwind.block.entity;

import com.pelvoria.livingwind.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Windmill state. All fields are render caches; they are not persisted.
 */
public final class WindmillBlockEntity extends BlockEntity {
    private float yaw;
    private float yawVelocity;
    private float rotorAngle;
    private float rotorSpeed;
    /**
     * NaN marks that no tick has been recorded, and comparisons with it are always false, so check
     * Double.isNaN before computing elapsed time.
     */
    private double lastRenderTick = Double.NaN;
    private boolean initialized;
    // Previously recorded sub-level reference; valid only while subLevelReferenceValid is set.
    private float lastSubLevelReference;
    private boolean subLevelReferenceValid;

    public WindmillBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.WINDMILL.get(), pos, state);
    }

    public float getYaw() { return yaw; }
    public void setYaw(float v) { yaw = v; }
    public float getYawVelocity() { return yawVelocity; }
    public void setYawVelocity(float v) { yawVelocity = v; }
    public float getRotorAngle() { return rotorAngle; }
    public void setRotorAngle(float v) { rotorAngle = v; }
    public float getRotorSpeed() { return rotorSpeed; }
    public void setRotorSpeed(float v) { rotorSpeed = v; }
    public double getLastRenderTick() { return lastRenderTick; }
    public void setLastRenderTick(double v) { lastRenderTick = v; }
    public float getLastSubLevelReference() { return lastSubLevelReference; }
    public boolean hasSubLevelReference() { return subLevelReferenceValid; }
    public void recordSubLevelReference(float reference) {
        this.lastSubLevelReference = reference;
        this.subLevelReferenceValid = true;
    }
    /**
     * Leaves lastSubLevelReference unchanged, so getLastSubLevelReference can return a stale value
     * afterwards; check hasSubLevelReference before using it.
     */
    public void clearSubLevelReference() { this.subLevelReferenceValid = false; }
    public boolean isInitialized() { return initialized; }
    public void setInitialized(boolean v) { initialized = v; }
}

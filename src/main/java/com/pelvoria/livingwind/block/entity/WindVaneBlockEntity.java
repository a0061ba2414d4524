/*
 * Holds rotation state for one wind vane block: an angle in degrees, an angular velocity, the last
 * tick value seen, an initialized flag and an optional sub-level reference. The entity only stores
 * values, and callers advance them through the setters. No save or load method is overridden, so
 * every field returns to its default whenever the entity is recreated.
 */
package com.pelvoria.livingwind.block.entity;

import com.pelvoria.livingwind.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * State caches for continuous rotation interpolation. Not persisted.
 */
public final class WindVaneBlockEntity extends BlockEntity {
    private float rotationDegrees;
    private float rotationVelocity;
    /**
     * NaN means no tick has been recorded yet, and every comparison against NaN is false, so
     * callers should test Double.isNaN before computing elapsed time.
     */
    private double lastRenderTick = Double.NaN;
    private boolean initialized;
    private float lastSubLevelReference;
    /**
     * Set by recordSubLevelReference and unset by clearSubLevelReference; lastSubLevelReference is
     * meaningful only while this is true.
     */
    private boolean subLevelReferenceValid;

    public WindVaneBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.WIND_VANE.get(), pos, state);
    }

    public float getRotationDegrees() { return rotationDegrees; }

    public float getRotationVelocity() { return rotationVelocity; }

    public void setRotationVelocity(float value) { rotationVelocity = value; }

    public void setRotationDegrees(float angle) { this.rotationDegrees = angle; }

    public double getLastRenderTick() { return lastRenderTick; }

    public void setLastRenderTick(double tick) { this.lastRenderTick = tick; }

    public float getLastSubLevelReference() { return lastSubLevelReference; }

    public boolean hasSubLevelReference() { return subLevelReferenceValid; }

    public void recordSubLevelReference(float reference) {
        this.lastSubLevelReference = reference;
        this.subLevelReferenceValid = true;
    }

    public void clearSubLevelReference() { this.subLevelReferenceValid = false; }

    public boolean isInitialized() { return initialized; }

    public void setInitialized(boolean value) { initialized = value; }
}

// Stand-in for Minecraft's LivingEntity.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    public float xxa;
    public float zza;
    private float speed = 0.1F;
    private boolean fallFlying;

    protected LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public float getSpeed() { return speed; }
    public void setSpeed(float value) { speed = value; }
    public boolean isFallFlying() { return fallFlying; }
    public void setFallFlying(boolean value) { fallFlying = value; }
    public boolean onClimbable() { return false; }
}

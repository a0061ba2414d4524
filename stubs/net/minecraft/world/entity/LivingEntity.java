// Stand-in for Minecraft's LivingEntity: movement input and (empty) equipment.
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    public float xxa;
    public float zza;

    protected LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public float getSpeed() { return 0.1F; }
    public boolean isFallFlying() { return false; }
    public boolean onClimbable() { return false; }
    /**
     * Both always give the empty stack here, unlike Minecraft.
     */
    public ItemStack getMainHandItem() { return ItemStack.EMPTY; }
    public ItemStack getItemBySlot(EquipmentSlot slot) { return ItemStack.EMPTY; }
}

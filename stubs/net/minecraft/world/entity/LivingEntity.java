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

    private net.minecraft.world.item.ItemStack mainHandItem = net.minecraft.world.item.ItemStack.EMPTY;

    public net.minecraft.world.item.ItemStack getMainHandItem() { return mainHandItem; }
    /** Stand-in only: puts a stack in the main hand. */
    public void setMainHandItem(net.minecraft.world.item.ItemStack stack) { mainHandItem = stack; }

    private final java.util.Map<EquipmentSlot, net.minecraft.world.item.ItemStack> equipment = new java.util.EnumMap<>(EquipmentSlot.class);

    public net.minecraft.world.item.ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? mainHandItem : equipment.getOrDefault(slot, net.minecraft.world.item.ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, net.minecraft.world.item.ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) mainHandItem = stack; else equipment.put(slot, stack);
    }
}

/*
 * On the server each tumbleweed tick first checks whether the integration applies to this entity,
 * and when it does not, gives back any override it holds. When it does, it claims Tumbleweed's
 * synced custom-wind flag and refreshes the X/Z values every few ticks. Ownership is tracked per
 * entity, so wind that Tumbleweed set by itself is left alone. A save hook overwrites the
 * custom-wind entries for owned entities.
 */
package com.pelvoria.livingwind.mixin;

import com.pelvoria.livingwind.compat.TumbleweedWindBridge;
import com.pelvoria.livingwind.config.WindConfig;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Drives Tumbleweed's synced custom wind fields from LivingWind while the
 * integration is enabled, and hands them back to Tumbleweed when it is not.
 * The override is never written to saved data.
 */
@Pseudo
@Mixin(targets = "net.konwboy.tumbleweed.common.EntityTumbleweed", remap = false)
public abstract class TumbleweedWindMixin {
    @Shadow(remap = false) @Final private static EntityDataAccessor<Boolean> CUSTOM_WIND_ENABLED;
    @Shadow(remap = false) @Final private static EntityDataAccessor<Float> CUSTOM_WIND_X;
    @Shadow(remap = false) @Final private static EntityDataAccessor<Float> CUSTOM_WIND_Z;
    @Shadow(remap = false) private double windMod;

    /**
     * True only while LivingWind set the custom-wind flag on this entity; it separates our
     * override from one Tumbleweed set itself.
     */
    @Unique private boolean livingwind$ownsWind;
    @Unique private static final int livingwind$UPDATE_INTERVAL = 10;

    /**
     * Several method names are listed so the hook matches under different mappings; require 0 lets
     * it silently miss.
     */
    @Inject(method = {"tick", "m_8119_", "method_5773"}, at = @At("HEAD"), remap = false,
            require = 0)
    private void livingwind$setTumbleweedWind(CallbackInfo ci) {
        Entity self = (Entity) (Object) this;
        if (self.level().isClientSide()) return;

        boolean enabled = WindConfig.TUMBLEWEED_WIND_ENABLED.get();
        double multiplier = WindConfig.TUMBLEWEED_WIND_MULTIPLIER.get();
        // A disabled feature, a non-positive multiplier or a disallowed entity releases any
        // override we hold.
        if (!enabled || multiplier <= 0.0D || !TumbleweedWindBridge.allowed(self)) {
            livingwind$restoreOriginal(self);
            return;
        }
        SynchedEntityData data = self.getEntityData();
        // Custom wind already on but not ours belongs to Tumbleweed, so it is never overwritten.
        if (!livingwind$ownsWind && data.get(CUSTOM_WIND_ENABLED)) return;
        // Once owned, values refresh only on every tenth tick of the entity's age; the first claim
        // happens at once.
        if (livingwind$ownsWind && (self.tickCount % livingwind$UPDATE_INTERVAL != 0)) return;

        Vec3 wind = TumbleweedWindBridge.velocity(self, windMod, multiplier);
        if (!Double.isFinite(wind.x) || !Double.isFinite(wind.z)) return;
        float x = (float) wind.x;
        float z = (float) wind.z;

        livingwind$ownsWind = true;
        if (!data.get(CUSTOM_WIND_ENABLED)) data.set(CUSTOM_WIND_ENABLED, true);

        // Changes of 0.001 or less are skipped, so tiny drifts do not resend synced data.
        if (Math.abs(data.get(CUSTOM_WIND_X) - x) > 0.001f)
            data.set(CUSTOM_WIND_X, x);
        if (Math.abs(data.get(CUSTOM_WIND_Z) - z) > 0.001f)
            data.set(CUSTOM_WIND_Z, z);
    }

    @Unique
    private void livingwind$restoreOriginal(Entity self) {
        // Only the flag is cleared; the last X/Z values stay, but Tumbleweed ignores them once the
        // flag is off.
        if (!livingwind$ownsWind) return;
        SynchedEntityData data = self.getEntityData();
        data.set(CUSTOM_WIND_ENABLED, false);
        livingwind$ownsWind = false;
    }

    @Inject(method = {"addAdditionalSaveData", "m_7378_", "method_5652"},
            at = @At("TAIL"), remap = false, require = 0)
    private void livingwind$avoidPersistingOverride(CompoundTag nbt, CallbackInfo ci) {
        // Runs after the original save, so these entries replace what it wrote and a reloaded
        // tumbleweed starts without our override.
        if (!livingwind$ownsWind) return;
        nbt.putBoolean("CustomWindEnabled", false);
        nbt.putDouble("CustomWindX", 0.0D);
        nbt.putDouble("CustomWindZ", 0.0D);
    }
}

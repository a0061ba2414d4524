/*
 * Pushes airborne Superb Warfare airplanes along the local wind after they move, on the server
 * only. isAirplane identifies airplanes reflectively: it calls the vehicle base class's
 * getVehicleType and matches the returned enum constant's name. The method handle is looked up
 * once under double-checked locking, and any reflective failure switches the check off for the
 * rest of the run. afterTravel does not check the vehicle type itself. It skips disabled or zero
 * multipliers, grounded, submerged, removed or client-side vehicles and blacklisted dimensions,
 * then adds acceleration's capped horizontal drift to the velocity and marks the entity for sync.
 */
package com.pelvoria.livingwind.compat;

import com.pelvoria.livingwind.api.WindApi;
import com.pelvoria.livingwind.wind.WindDimensionBlacklist;
import com.pelvoria.livingwind.wind.WindSnapshot;

import java.lang.reflect.Method;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Applies a small post-movement drift to Superb Warfare's typed {@code AIRPLANE}
 * entities. Other vehicle types remain untouched.
 */
public final class SuperbWarfareAircraftWindBridge {
    private static final String VEHICLE_CLASS =
            "com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity";
    private static final double ACCELERATION_PER_STRENGTH = 0.0045D;
    private static final double MAX_ACCELERATION_PER_TICK = 0.025D;

    // The vehicle-type accessor is resolved once and cached; a failed lookup
    // disables the check for good.
    private static volatile Method vehicleTypeGetter;
    private static volatile boolean missingVehicleTypeGetter;

    private SuperbWarfareAircraftWindBridge() { }

    public static boolean isAirplane(Entity vehicle) {
        if (vehicle == null || missingVehicleTypeGetter) return false;
        try {
            Method getter = vehicleTypeGetter;
            if (getter == null) {
                synchronized (SuperbWarfareAircraftWindBridge.class) {
                    getter = vehicleTypeGetter;
                    if (getter == null) {
                        // initialize=false avoids running the class's static setup, and the
                        // vehicle's own class loader resolves the name where that mod is loaded.
                        // getMethod only finds a public method.
                        getter = Class.forName(VEHICLE_CLASS, false, vehicle.getClass().getClassLoader())
                                .getMethod("getVehicleType");
                        vehicleTypeGetter = getter;
                    }
                }
            }
            Object type = getter.invoke(vehicle);
            // Only an enum whose constant name is exactly AIRPLANE counts. A null result or any
            // non-enum value returns false.
            return type instanceof Enum<?> enumType && enumType.name().equals("AIRPLANE");
        } catch (ReflectiveOperationException | LinkageError error) {
            // ReflectiveOperationException also covers InvocationTargetException, so an exception
            // thrown inside getVehicleType disables the check permanently too.
            missingVehicleTypeGetter = true;
            return false;
        }
    }

    public static void afterTravel(Entity vehicle,
                                   boolean enabled,
                                   double multiplier) {
        if (!enabled || multiplier <= 0.0D) return;
        if (vehicle == null || vehicle.isRemoved() || vehicle.onGround()
                || vehicle.isInWater() || vehicle.isInLava()) return;

        if (!(vehicle.level() instanceof ServerLevel level)
                || WindDimensionBlacklist.contains(level)) return;

        WindSnapshot wind = WindApi.getAt(level, vehicle.blockPosition());
        Vec3 drift = acceleration(wind.windX(), wind.windZ(), multiplier);
        // An identity comparison is enough because acceleration returns the shared Vec3.ZERO
        // constant for every invalid or calm case.
        if (drift == Vec3.ZERO) return;

        vehicle.setDeltaMovement(vehicle.getDeltaMovement().add(drift));
        vehicle.needsSync = true;
    }

    /**
     * Pure and side-effect free: scales the wind by a fixed factor and the multiplier. The Y
     * component is always zero, so only horizontal motion changes.
     */
    static Vec3 acceleration(double windX, double windZ, double multiplier) {
        if (!Double.isFinite(windX) || !Double.isFinite(windZ)
                || !Double.isFinite(multiplier) || multiplier <= 0.0D) {
            return Vec3.ZERO;
        }

        double x = windX * ACCELERATION_PER_STRENGTH * multiplier;
        double z = windZ * ACCELERATION_PER_STRENGTH * multiplier;
        double magnitude = Math.hypot(x, z);
        // Negligible or non-finite drift is treated as calm.
        if (!Double.isFinite(magnitude) || magnitude < 1.0e-7D) return Vec3.ZERO;
        // Scaling both axes by one factor caps the length but keeps the direction. Example: wind
        // (10, 0) with multiplier 1 gives x = 0.045, and scale 0.025/0.045 brings x down to 0.025.
        if (magnitude > MAX_ACCELERATION_PER_TICK) {
            double scale = MAX_ACCELERATION_PER_TICK / magnitude;
            x *= scale;
            z *= scale;
        }
        return new Vec3(x, 0.0D, z);
    }
}

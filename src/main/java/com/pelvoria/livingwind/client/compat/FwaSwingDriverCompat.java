/*
 * Hooks wind into another mod's swing animations at runtime through reflection. register looks up
 * that mod's driver classes, takes the current driver and wraps it in a dynamic proxy that
 * forwards every call. For getSwing, if the wrapped driver reports an active swing and the compat
 * is enabled, the proxy reads the swing object's tilt and spin fields for lanterns, hanging blocks
 * and chains. It runs them through FwaWindMotion.swingingForTick and writes them back. The proxy
 * is then registered through the same API.
 */
package com.pelvoria.livingwind.client.compat;

import com.pelvoria.livingwind.config.ClientWindConfig;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.ChainBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FwaSwingDriverCompat {
    private static final Logger LOGGER = LoggerFactory.getLogger("LivingWind/FWA");
    /**
     * Set before the lookups, so a failed or absent integration is never retried. The synchronized
     * register keeps the check and set atomic.
     */
    private static boolean attempted;

    private FwaSwingDriverCompat() {
    }

    public static synchronized void register() {
        if (attempted) {
            return;
        }
        attempted = true;

        try {
            Class<?> driversClass = Class.forName("fr.madu59.fwa.api.animations.SwingDrivers");
            Class<?> driverClass = Class.forName("fr.madu59.fwa.api.animations.SwingDriver");
            Class<?> swingClass = Class.forName("fr.madu59.fwa.api.animations.HangingSwing");

            Method getDriver = driversClass.getMethod("getDriver");
            Method register = driversClass.getMethod("register", driverClass);
            Method getSwing = driverClass.getMethod(
                    "getSwing",
                    BlockPos.class,
                    BlockState.class,
                    double.class,
                    swingClass);
            Field tiltX = swingClass.getField("tiltX");
            Field tiltZ = swingClass.getField("tiltZ");
            Field spin = swingClass.getField("spin");

            // getDriver is static. If there is no current driver, nothing is wrapped or
            // registered.
            Object originalDriver = getDriver.invoke(null);
            if (originalDriver == null) {
                return;
            }

            InvocationHandler adapter = (proxy, method, args) -> {
                // Object methods are answered by the proxy itself, with identity-based equals and
                // hashCode, rather than by the wrapped driver.
                if (method.getDeclaringClass() == Object.class) {
                    return switch (method.getName()) {
                        case "toString" -> "Living Wind FWA SwingDriver (wrapping " + originalDriver + ")";
                        case "hashCode" -> System.identityHashCode(proxy);
                        case "equals" -> proxy == args[0];
                        default -> throw new UnsupportedOperationException(method.toString());
                    };
                }
                if (!"getSwing".equals(method.getName())) {
                    return invokeOriginal(method, originalDriver, args);
                }

                // The original driver always runs first. A false result, or the compat being off,
                // is returned unchanged with the swing untouched.
                boolean active = (Boolean) invokeOriginal(getSwing, originalDriver, args);
                if (!active || !ClientWindConfig.FWA_WIND_COMPAT.get()) {
                    return active;
                }

                BlockPos pos = (BlockPos) args[0];
                BlockState state = (BlockState) args[1];
                FwaWindMotion.ObjectType type;
                // && binds tighter than ||, so this matches any LanternBlock or any block whose
                // HANGING property is true.
                if (state.getBlock() instanceof LanternBlock
                        || state.hasProperty(BlockStateProperties.HANGING)
                        && state.getValue(BlockStateProperties.HANGING)) {
                    type = FwaWindMotion.ObjectType.LANTERN;
                } else if (state.getBlock() instanceof ChainBlock) {
                    type = FwaWindMotion.ObjectType.CHAIN;
                } else {
                    // Other blocks keep the original swing and still report it as active.
                    return true;
                }

                // args[3] is the swing object passed to getSwing. Its public fields are updated in
                // place, and args[2] carries the double parameter.
                Object swing = args[3];
                float x = tiltX.getFloat(swing);
                float z = tiltZ.getFloat(swing);
                float y = spin.getFloat(swing);
                FwaWindMotion.Angles updated = FwaWindMotion.swingingForTick(
                        pos,
                        x,
                        z,
                        y,
                        type,
                        ((Number) args[2]).doubleValue());
                tiltX.setFloat(swing, updated.x());
                tiltZ.setFloat(swing, updated.z());
                spin.setFloat(swing, updated.spin());
                return true;
            };

            Object proxy = Proxy.newProxyInstance(
                    driverClass.getClassLoader(),
                    new Class<?>[] { driverClass },
                    adapter);
            register.invoke(null, proxy);
            LOGGER.info("Registered Living Wind with Fancy World Animations' SwingDrivers API");
        } catch (ClassNotFoundException ignored) {
            // FWA is optional; nothing to register when it is absent.
        } catch (ReflectiveOperationException | LinkageError error) {
            // Covers missing methods or fields and linkage failures. The mod's own default swings
            // stay in use.
            LOGGER.warn("Could not register Fancy World Animations SwingDrivers API; FWA will use its default swings", error);
        }
    }

    /**
     * Unwraps InvocationTargetException so the wrapped driver's own exception comes out of the
     * proxy instead of the reflection wrapper.
     */
    private static Object invokeOriginal(Method method, Object target, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException exception) {
            throw exception.getCause();
        }
    }
}

package com.pelvoria.livingwind.compat;

import com.pelvoria.livingwind.api.WindApi;
import com.pelvoria.livingwind.client.ClientWindState;
import com.pelvoria.livingwind.config.WindConfig;
import com.pelvoria.livingwind.wind.WindDimensionBlacklist;
import com.pelvoria.livingwind.wind.WindSnapshot;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bridge that lets Nifty Ships sails use Living Wind's strength and direction.
 *
 * <p>The optional mod's {@code WindModel} and {@code Wind} classes are reached only through
 * reflection and a dynamic proxy, so there are no compile-time references to them.
 */
public final class AlekiShipsWindBridge {
    private static final Logger LOG = LoggerFactory.getLogger("LivingWind/NiftyShips");

    /** Upper bound of the wind speed handed to Nifty Ships. */
    private static final float BOAT_MAX_SPEED = 0.2F;
    /** Lower bound of the wind speed handed to Nifty Ships. */
    private static final float BOAT_CALM_EPSILON = 1.0e-4F;

    private static volatile Class<?> modelInterface;
    private static volatile Constructor<?> windConstructor;
    /**
     * Once true, wrapping returns originals and Living Wind answers nothing for the rest of the
     * run.
     */
    private static volatile boolean adapterUnavailable;
    /**
     * This flag limits the info message to the first successful server-side build.
     */
    private static volatile boolean logged;

    private AlekiShipsWindBridge() {
    }

    /**
     * Wraps a Nifty Ships wind model in a proxy that answers {@code getWind} from Living Wind.
     * Objects that are not wind models, or are already wrapped, are returned unchanged.
     */
    public static Object wrap(Level level, Object original) {
        // This check wraps only server levels and client-side levels. Any other level is returned
        // as is.
        if (original == null || adapterUnavailable
                || !(level instanceof ServerLevel) && !level.isClientSide()) {
            return original;
        }
        try {
            Class<?> windModel = getModelInterface();
            if (!windModel.isInstance(original)) {
                return original;
            }
            // Models already wrapped by this bridge are not wrapped a second time, so calls never
            // pass through two handlers.
            if (Proxy.isProxyClass(original.getClass())
                    && Proxy.getInvocationHandler(original) instanceof ModelHandler) {
                return original;
            }
            // The proxy implements only the wind model interface, in that interface's class
            // loader.
            return Proxy.newProxyInstance(
                    windModel.getClassLoader(),
                    new Class<?>[] {windModel},
                    new ModelHandler(level, original));
        } catch (ReflectiveOperationException | LinkageError | IllegalArgumentException e) {
            // A single failure disables the adapter globally. The original model then keeps
            // serving every request.
            adapterUnavailable = true;
            LOG.warn("Could not install Nifty Ships wind adapter; using its original wind provider.", e);
            return original;
        }
    }

    private static Class<?> getModelInterface() throws ClassNotFoundException {
        // Resolved lazily once and cached.
        Class<?> result = modelInterface;
        if (result == null) {
            synchronized (AlekiShipsWindBridge.class) {
                result = modelInterface;
                if (result == null) {
                    // Double-checked locking: the volatile field makes the resolved class visible
                    // to other threads without locking on later reads.
                    modelInterface = result = Class.forName("com.alekiponi.alekiships.wind.WindModel");
                }
            }
        }
        return result;
    }

    /**
     * Builds a Nifty Ships wind value from Living Wind at {@code pos}. A null return lets the
     * original model answer instead.
     */
    private static Object livingWind(Level level, BlockPos pos) {
        if (adapterUnavailable) {
            return null;
        }
        final float strength;
        final float direction;
        final float scale;
        if (level instanceof ServerLevel server) {
            // Disabled or blacklisted dimension: leave it to the original model.
            if (!WindConfig.ALEKI_SHIPS_WIND_ENABLED.get() || WindDimensionBlacklist.contains(server)) {
                return null;
            }
            WindSnapshot wind = WindApi.getAt(server, pos);
            strength = wind.strength();
            direction = wind.directionDegrees();
            scale = WindConfig.ALEKI_SHIPS_WIND_SCALE.get().floatValue();
        } else if (level.isClientSide()) {
            if (!ClientWindState.alekiShipsWindEnabled()) {
                return null;
            }
            // The sample is taken at the block centre.
            strength = ClientWindState.strengthAt(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D);
            direction = ClientWindState.directionDegrees();
            scale = ClientWindState.alekiShipsWindScale();
        } else {
            return null;
        }
        if (!Float.isFinite(strength) || !Float.isFinite(direction) || !Float.isFinite(scale)) {
            return null;
        }
        // Speed is kept in [1e-4, 0.2] and never reaches zero. For example, strength 0.5 at scale
        // 0.3 gives 0.15, and strength 2 at scale 1 gives 0.2.
        float speed = Math.max(BOAT_CALM_EPSILON, Mth.clamp(strength * scale, 0.0F, BOAT_MAX_SPEED));
        try {
            Constructor<?> constructor = getWindConstructor();
            // The direction is wrapped into [-180, 180) before the wind value is built.
            Object result = constructor.newInstance(speed, Mth.wrapDegrees(direction));
            if (!logged && level instanceof ServerLevel) {
                logged = true;
                LOG.info("Nifty Ships sails now use Living Wind's position-aware direction and strength.");
            }
            return result;
        } catch (ReflectiveOperationException | LinkageError | IllegalArgumentException e) {
            adapterUnavailable = true;
            LOG.warn("Could not create Nifty Ships wind; reverting to the original wind provider.", e);
            return null;
        }
    }

    private static Constructor<?> getWindConstructor() throws ReflectiveOperationException {
        Constructor<?> result = windConstructor;
        if (result == null) {
            synchronized (AlekiShipsWindBridge.class) {
                result = windConstructor;
                if (result == null) {
                    result = Class.forName("com.alekiponi.alekiships.wind.Wind")
                            .getConstructor(float.class, float.class);
                    windConstructor = result;
                }
            }
        }
        return result;
    }

    private record ModelHandler(Level level, Object delegate) implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method.getDeclaringClass() == Object.class) {
                return switch (method.getName()) {
                    case "toString" -> "LivingWind NiftyShips WindModel (" + delegate + ")";
                    // Equality and hash are by proxy identity, so two proxies around the same
                    // delegate are not equal.
                    case "hashCode" -> System.identityHashCode(proxy);
                    case "equals" -> proxy == args[0];
                    default -> method.invoke(delegate, args);
                };
            }
            // Only getWind is answered from Living Wind; every other call goes to the original model.
            if (method.getName().equals("getWind") && args != null && args.length == 1
                    && args[0] instanceof BlockPos pos) {
                Object wind = livingWind(level, pos);
                if (wind != null) {
                    return wind;
                }
            }
            try {
                return method.invoke(delegate, args);
            } catch (InvocationTargetException e) {
                // Unwrapping the exception lets callers see the delegate's own exception rather
                // than a reflection wrapper.
                throw e.getCause();
            }
        }
    }
}

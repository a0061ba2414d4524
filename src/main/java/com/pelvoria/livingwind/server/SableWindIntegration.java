/*
 * Starts the optional Sable wind features only when Sable is loaded. Classes are reached by name
 * through reflection, so Sable-dependent code is loaded only on this path. The bearing drive
 * starts first, then the method returns early if AeroWeather is present, and otherwise it starts
 * SableWindForceHandler. A failure in either start is logged and does not stop the mod.
 */
package com.pelvoria.livingwind.server;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;

import org.slf4j.Logger;

/** Loads the physics class only when Sable is installed so the core mod remains dependency-optional. */
public final class SableWindIntegration {
    private static final Logger LOG = LogUtils.getLogger();

    private SableWindIntegration() {
    }

    public static void start(IEventBus modBus) {
        if (!ModList.get().isLoaded("sable")) return;
        if (ModList.get().isLoaded("aeronautics_utility_objects")) {
            try {
                Class<?> drive = Class.forName(
                        "com.pelvoria.livingwind.server.AeronauticsKineticBearingWind");
                // A static no-argument start, invoked with a null receiver.
                drive.getMethod("start").invoke(null);
                LOG.info("Living Wind: Transmission & Linkage rotor wind drive enabled.");
            } catch (ReflectiveOperationException | LinkageError e) {
                LOG.error("Living Wind: could not initialize optional kinetic conversion bearing wind drive", e);
            }
        }
        // AeroWeather already converts its atmosphere into Sable contraption forces. Do not add a second independent sail model.
        if (ModList.get().isLoaded("aeroweather")) {
            LOG.info("Living Wind: AeroWeather detected; leaving Sable contraption forces to AeroWeather.");
            return;
        }
        try {
            Class<?> handler = Class.forName("com.pelvoria.livingwind.server.SableWindForceHandler");
            // Passes the mod bus so the handler can register its force group.
            handler.getMethod("start", IEventBus.class).invoke(null, modBus);
            LOG.info("Living Wind: Sable wind physics integration enabled (ordinary contraptions optional).");
        } catch (ReflectiveOperationException | LinkageError e) {
            LOG.error("Living Wind: could not initialize optional Sable wind physics integration", e);
        }
    }
}

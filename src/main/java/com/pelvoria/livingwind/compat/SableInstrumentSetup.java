/*
 * Installs the Sable-aware instrument resolver for the server or the client by class name, and
 * only when the mod list reports Sable loaded. Loading through reflection keeps Sable types out of
 * this class. Any reflection or linkage failure is logged as a warning, and the resolvers stay as
 * they were.
 */
package com.pelvoria.livingwind.compat;

import com.mojang.logging.LogUtils;

import net.neoforged.fml.ModList;

import org.slf4j.Logger;

/** Version-isolated Sable adapter: absent Sable means instruments use ordinary vanilla blocks. */
public final class SableInstrumentSetup {
    private static final Logger LOG = LogUtils.getLogger();

    private SableInstrumentSetup() {}

    public static void server() {
        install("com.pelvoria.livingwind.compat.SableServerInstrumentResolver");
    }

    public static void client() {
        install("com.pelvoria.livingwind.compat.SableClientInstrumentResolver");
    }

    private static void install(String className) {
        if (!ModList.get().isLoaded("sable")) return;
        try {
            // The target install method is static, so null is passed as the receiver.
            Class.forName(className).getMethod("install").invoke(null);
            LOG.info("Living Wind instruments: Sable moving-contraption coordinates enabled ({})", className);
        } catch (ReflectiveOperationException | LinkageError problem) {
            LOG.warn(
                "Living Wind instruments: Sable spatial adapter unavailable; ordinary instrument behavior retained",
                problem);
        }
    }
}

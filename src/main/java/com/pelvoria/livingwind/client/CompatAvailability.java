package com.pelvoria.livingwind.client;

import net.neoforged.fml.ModList;

/**
 * "Is this companion mod installed?" flags, resolved once when the class loads.
 */
final class CompatAvailability {

    private CompatAvailability() {
    }

    /**
     * Runs during class initialization, so ModList must already be populated the first time this
     * class is touched.
     */
    static final boolean AMBIENT_SOUNDS = loaded("ambientsounds");
    static final boolean DYNAMIC_SURROUNDINGS = loaded("dsurround");
    static final boolean AMBI = loaded("ambimod");

    private static boolean loaded(String id) {
        return ModList.get().isLoaded(id);
    }
}

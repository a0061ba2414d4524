/*
 * Decides whether a block stops wind for shelter checks. refresh() rebuilds the lookup table from
 * the client config list and the server's rules. blocksWind() checks that table first and only
 * then the block's own properties. Until refresh() has built a table, no overrides apply.
 */
package com.pelvoria.livingwind.client;

import com.pelvoria.livingwind.config.ClientWindConfig;
import com.pelvoria.livingwind.wind.ShelterRules;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Merges the client's configured shelter block overrides and the server's rules into one table;
 *  server rules win. */
public final class ShelterBlockOverrides {
    public enum Mode { BLOCKING, PERMEABLE }

    /**
     * The client list and server map the current table was built from, used by refresh() to detect
     * changes.
     */
    private static List<String> entries = List.of();
    private static Map<?, ?> serverEntries = Map.of();
    private static Map<Identifier, Mode> overrides = Map.of();

    private ShelterBlockOverrides() {
    }

    /**
     * Accepts "namespace:path=MODE", where MODE is BLOCKING or PERMEABLE in any case, with spaces
     * around both parts trimmed.
     */
    public static boolean validEntry(Object entry) {
        if (!(entry instanceof String text)) return false;
        int separator = text.lastIndexOf('=');
        if (separator <= 0 || separator == text.length() - 1
                || Identifier.tryParse(text.substring(0, separator).trim()) == null) {
            return false;
        }
        try {
            Mode.valueOf(text.substring(separator + 1).trim().toUpperCase(Locale.ROOT));
            return true;
        } catch (IllegalArgumentException ignored) {
            return false;
        }
    }

    /**
     * Returns true only when the table was rebuilt. The server map is compared by identity, so a
     * new map instance triggers a rebuild even with equal contents. Server rules are put after the
     * client entries and replace them per block. They are converted by constant name, so each
     * ShelterRules.Mode name must also exist here.
     */
    public static boolean refresh() {
        List<? extends String> current = ClientWindConfig.SHELTER_BLOCK_OVERRIDES.get();
        Map<Identifier, ShelterRules.Mode> server = ShelterRules.clientRules();
        if (entries.equals(current) && serverEntries == server) {
            return false;
        }
        Map<Identifier, Mode> parsed = new HashMap<>();
        for (String entry : current) {
            if (!validEntry(entry)) continue;
            int separator = entry.lastIndexOf('=');
            parsed.put(Identifier.tryParse(entry.substring(0, separator).trim()),
                    Mode.valueOf(entry.substring(separator + 1).trim().toUpperCase(Locale.ROOT)));
        }
        server.forEach((block, mode) -> parsed.put(block, Mode.valueOf(mode.name())));
        serverEntries = server;
        entries = List.copyOf(current);
        overrides = Map.copyOf(parsed);
        return true;
    }

    public static boolean hasOverrides() {
        return !overrides.isEmpty();
    }

    private static Mode mode(BlockState state) {
        return overrides.isEmpty() ? null : overrides.get(BuiltInRegistries.BLOCK.getKey(state.getBlock()));
    }

    /**
     * An explicit mode decides outright. Without one, leaves and open doors let wind through.
     * Other blocks block if they have any collision shape, and during overhead scans also if they
     * occlude, which lets solid-looking blocks without collision roof over a position.
     */
    public static boolean blocksWind(BlockGetter level, BlockPos pos, BlockState state, boolean overheadScan) {
        Mode explicitMode = mode(state);
        if (explicitMode != null) {
            return explicitMode == Mode.BLOCKING;
        }
        if (state.is(BlockTags.LEAVES)) {
            return false;
        }
        if (state.getBlock() instanceof DoorBlock && state.getValue(DoorBlock.OPEN)) {
            return false;
        }
        return !state.getCollisionShape(level, pos).isEmpty()
                || (overheadScan && state.canOcclude());
    }
}

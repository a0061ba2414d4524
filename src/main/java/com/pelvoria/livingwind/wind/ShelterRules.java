/*
 * Turns configured "block=mode" entries into per-block shelter modes (BLOCKING or PERMEABLE) and
 * keeps separate server and client maps. The server map is re-parsed whenever the config list no
 * longer equals the last stored copy. At the same time it is re-encoded as newline-joined
 * "id=MODE" text. The client builds its own map from that text through accept. mode looks a block
 * state's block up in either map and returns null when no rule applies.
 */
package com.pelvoria.livingwind.wind;

import com.pelvoria.livingwind.config.WindConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

public final class ShelterRules {
	public enum Mode { BLOCKING, PERMEABLE }
	private static List<String> lastServer = List.of();
	private static Map<Identifier, Mode> server = Map.of();
	private static String wire = "";
	private static volatile Map<Identifier, Mode> client = Map.of();
	private static String lastClient = "";
	private ShelterRules() {}
	public static boolean validEntry(Object o) {
		// Entries longer than 240 characters or containing line breaks are rejected, because a
		// newline separates entries in the encoded text.
		if (!(o instanceof String s && s.length() <= 240 && s.indexOf('\n') < 0 && s.indexOf('\r') < 0)) return false;
		// The entry is split at its last '=', and both the ID part and the mode part must be
		// non-empty. The mode is case-insensitive, so "minecraft:glass = permeable" is accepted.
		int i = s.lastIndexOf('=');
		if (i <= 0 || i == s.length() - 1 || Identifier.tryParse(s.substring(0, i).trim()) == null) return false;
		try { Mode.valueOf(s.substring(i + 1).trim().toUpperCase(Locale.ROOT)); return true; }
		catch (IllegalArgumentException ex) { return false; }
	}
	private static Map<Identifier, Mode> parse(List<? extends String> raw) {
		Map<Identifier, Mode> m = new LinkedHashMap<>();
		for (String s : raw) {
			if (!validEntry(s)) continue;
			int i = s.lastIndexOf('=');
			m.put(Identifier.tryParse(s.substring(0, i).trim()), Mode.valueOf(s.substring(i + 1).trim().toUpperCase(Locale.ROOT)));
			// Parsing stops once 128 distinct IDs are held. A repeated ID overwrites its earlier
			// mode without growing the map.
			if (m.size() >= 128) break;
		}
		// Map.copyOf gives an unspecified iteration order, so the encoded text follows the
		// returned map's order rather than the config order.
		return Map.copyOf(m);
	}
	public static synchronized Map<Identifier, Mode> serverRules() {
		List<? extends String> raw = WindConfig.SERVER_SHELTER_BLOCK_OVERRIDES.get();
		// Comparison uses equals, so a new list with the same contents skips the re-parse. A copy
		// is stored so the comparison does not depend on the config's own list object.
		if (!lastServer.equals(raw)) {
			server = parse(raw); lastServer = List.copyOf(raw);
			// The canonical form uses the parsed ID and the upper-case mode name, so whitespace
			// and case variations in the config are not sent on.
			List<String> canon = new ArrayList<>(); server.forEach((id, mode) -> canon.add(id + "=" + mode.name()));
			wire = String.join("\n", canon);
		}
		return server;
	}
	/**
	 * Calls serverRules first so the text always reflects the current config.
	 */
	public static synchronized String serverWire() { serverRules(); return wire; }
	public static synchronized void accept(String encoded) {
		// Identical text skips the re-parse. The client map is published through a volatile field,
		// so clientRules reads it without locking.
		if (encoded.equals(lastClient)) return;
		client = parse(Arrays.asList(encoded.split("\n"))); lastClient = encoded;
	}
	public static Map<Identifier, Mode> clientRules() { return client; }
	public static Mode mode(Map<Identifier, Mode> rules, BlockState state) {
		// An empty map returns null without a registry lookup; null also means the block is not
		// listed.
		return rules.isEmpty() ? null : rules.get(BuiltInRegistries.BLOCK.getKey(state.getBlock()));
	}
}

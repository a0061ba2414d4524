/*
 * Patches shaderpack GLSL as it is loaded: it adds wind uniforms and a wave helper to the
 * waving-blocks shader and a drift offset to the nether storm shader, and passes cloud and marker
 * files to sibling patchers. It also restores packs that an earlier release patched on disk, using
 * hash-named backups. A restore happens only when the current bytes are exactly what patchSource
 * or patchStormSource would make from a backup, so both paths share the same patch functions. The
 * game directory is cached in a volatile field, either by recovery or by reflective lookup, and is
 * used to find the config file that can turn runtime patching off.
 */
package com.pelvoria.livingwind.client.shader;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Optional, in-memory support for shaderpacks that register Living Wind uniforms.
 */
public final class LivingWindShaderBridge {
	/**
	 * Both paths are matched as suffixes: of loaded shader paths, of ZIP entry names, and relative
	 * to a pack folder's root.
	 */
	private static final String TARGET = "shaders/lib/materials/materialMethods/wavingBlocks.glsl";
	private static final String STORM = "shaders/lib/atmospherics/netherStorm.glsl";
	/**
	 * A shader that already contains this marker is treated as patched, and patchStormSource
	 * returns null for it.
	 */
	private static final String STORM_MARKER = "// LIVING WIND NETHER STORM DRIFT (v0.3.0)";
	/**
	 * patchSource replaces a block from this marker through LEGACY_END. INSERT also ends with
	 * LEGACY_END, so the newly written block closes with the same line.
	 */
	private static final String LEGACY_MARKER =
		"// LIVING WIND OPTIONAL SHADER BRIDGE (v0.2.9)";
	private static final String LEGACY_END =
		"// END LIVING WIND OPTIONAL SHADER BRIDGE";
	/**
	 * Declares only the storm uniforms. patchStormSource puts it directly before the storm
	 * function and adds the offset line separately.
	 */
	private static final String STORM_INSERT = STORM_MARKER + "\n"
		+ "// The original storm turbulence remains unchanged; only its spatial noise\n"
		+ "// sampling is advected by a continuously integrated horizontal wind offset.\n"
		+ "uniform float livingWindStormActive;\n"
		+ "uniform float livingWindStormOffsetX;\n"
		+ "uniform float livingWindStormOffsetZ;\n"
		+ "// END LIVING WIND NETHER STORM DRIFT\n";
	private static final String MARKER =
		"// LIVING WIND OPTIONAL SHADER BRIDGE (v0.3.0)";
	/**
	 * Limits: 128 MiB per ZIP, 256 MiB of entry bytes compared per ZIP, 1 MiB per shader file,
	 * 8192 ZIP entries.
	 */
	private static final long MAX_ZIP_BYTES = 128L * 1024L * 1024L;
	private static final long MAX_RESTORE_ENTRY_BYTES = 256L * 1024L * 1024L;
	private static final long MAX_SHADER_BYTES = 1024L * 1024L;
	private static final int MAX_ENTRIES = 8192;

	/**
	 * The helper falls back to GetWave when livingWindActive is below 0.5. It relies on GetWave,
	 * GetRawWave, WAVING_SPEED, WAVING_I, WAVING_I_RAIN_MULT and rainFactor from the shader,
	 * although patchSource checks only the GetRawWave signature.
	 */
	private static final String INSERT = MARKER + "\n"
		+ "// Registered dynamically through Iris/Oculus or Euphoria uniform hooks.\n"
		+ "// When Living Wind isn't connected, use the original Complementary waving.\n"
		+ "uniform float livingWindActive;\n"
		+ "uniform float livingWindStrength;\n"
		+ "uniform float livingWindGust;\n"
		+ "uniform float livingWindDirectionX;\n"
		+ "uniform float livingWindDirectionZ;\n"
		+ "uniform float livingWindAmplitude;\n"
		+ "uniform float livingWindTime;\n\n"
		+ "vec3 LivingWindGetWave(in vec3 pos, float waveSpeed) {\n"
		+ "    if (livingWindActive < 0.5) return GetWave(pos, waveSpeed);\n\n"
		+ "    float strength = clamp(livingWindStrength, 0.0, 2.5);\n"
		+ "    float gust = clamp(livingWindGust, 0.0, 1.5);\n"
		+ "    // The integrated wind clock comes from Java. Adjusting speed by scaling\n"
		+ "    // frameTimeCounter would instead snap wave phase on every gust.\n"
		+ "    vec3 wave = GetRawWave(pos, livingWindTime * waveSpeed * WAVING_SPEED);\n"
		+ "    float amplitude = WAVING_I * mix(1.0, WAVING_I_RAIN_MULT * 0.01, rainFactor);\n"
		+ "    amplitude *= clamp(0.08 + 0.86 * strength + 0.25 * gust, 0.05, 2.8);\n"
		+ "    amplitude *= clamp(livingWindAmplitude, 0.0, 3.0);\n\n"
		+ "    vec2 direction = vec2(livingWindDirectionX, livingWindDirectionZ);\n"
		+ "    float dirLen = length(direction);\n"
		+ "    if (dirLen > 0.0001) {\n"
		+ "        direction /= dirLen;\n"
		+ "        vec2 crossWind = vec2(-direction.y, direction.x);\n"
		+ "        // Preserve small irregular movement while most displacement follows\n"
		+ "        // the real, synchronized wind direction.\n"
		+ "        float along = wave.x * 0.6 + wave.z * 0.4;\n"
		+ "        vec2 aligned = direction * along + crossWind * wave.y * 0.25;\n"
		+ "        wave.xz = mix(wave.xz, aligned, 0.80);\n"
		+ "    }\n"
		+ "    return wave * amplitude;\n"
		+ "}\n"
		+ LEGACY_END + "\n\n";

	private LivingWindShaderBridge() {}

	/**
	 * A concurrent key set makes add atomic, so each path (and each path plus "#mcwind") is logged
	 * at most once, even when calls run at the same time.
	 */
	private static final java.util.Set<String> REPORTED_RUNTIME_FILES =
		java.util.concurrent.ConcurrentHashMap.newKeySet();
	private static volatile Path gameDirectory;

	/**
	 * A null path is ignored and the cached value stays as it was.
	 */
	public static void setGameDirectory(Path path) {
		if (path != null) gameDirectory = path.toAbsolutePath().normalize();
	}

	/**
	 * Returns the original source whenever nothing applies. This covers null input, text longer
	 * than MAX_SHADER_BYTES characters, paths that match no handler, patching disabled in config,
	 * and a null result from the byte patchers.
	 */
	public static String patchLoadedSource(Path file, String source) {
		if (file == null || source == null || source.length() > MAX_SHADER_BYTES) return source;
		// Shader paths may use either separator.
		String normalized = file.toString().replace('\\', '/');
		boolean wave = normalized.endsWith(TARGET), storm = normalized.endsWith(STORM);
		boolean cloud = com.pelvoria.livingwind.client.shader.CloudShaderPatch.supportedPath(normalized);
		boolean mcwind =
			com.pelvoria.livingwind.client.shader.EuphoriaMcwindPatch.markerPath(normalized);
		if (!wave && !storm && !cloud && !mcwind) return source;
		// The config file is read only after a path matches, so unrelated shader files never touch
		// the disk here.
		if (isDisabled(resolveConfigDirectory(file))) return source;
		// Precedence is marker path, then cloud path, then the wave or storm shader. A path
		// matched by an earlier handler never reaches the later ones.
		if (mcwind) return com.pelvoria.livingwind.client.shader.EuphoriaMcwindPatch.patchMarker(source);
		if (cloud) {
			String patched =
				com.pelvoria.livingwind.client.shader.CloudShaderPatch.patch(normalized, source);
			// A log line is written only when the cloud patch changed something, and only the
			// first time for this path.
			if (!patched.equals(source) && REPORTED_RUNTIME_FILES.add(normalized))
				System.out.println(
					"[Living Wind] Runtime-only Complementary cloud shader: " + normalized);
			return patched;
		}
		byte[] patched =
			wave
				? patchSource(source.getBytes(StandardCharsets.UTF_8))
				: patchStormSource(source.getBytes(StandardCharsets.UTF_8));
		// Null means the shader is incompatible or already carries the current marker, so the
		// loaded text is used unchanged.
		if (patched == null) return source;
		// Report each prepared shader once.
		if (REPORTED_RUNTIME_FILES.add(normalized))
			System.out.println("[Living Wind] Runtime-only Complementary wind shader: " + normalized);
		String textResult = new String(patched, StandardCharsets.UTF_8);
		// Only the waving shader goes on to the foliage adapter, which gets its own report key so
		// both log lines can appear once.
		if (wave) {
			String mcwindPatched =
				com.pelvoria.livingwind.client.shader.EuphoriaMcwindPatch.patchWaving(textResult);
			if (!mcwindPatched.equals(textResult)
				&& REPORTED_RUNTIME_FILES.add(normalized + "#mcwind"))
				System.out.println(
					"[Living Wind] Euphoria MCWIND foliage adapter prepared: " + normalized);
			return mcwindPatched;
		}
		return textResult;
	}


	/**
	 * Walks upward from the file and returns the nearest ancestor named "shaderpacks", ignoring
	 * case, or null if none exists.
	 */
	private static Path findShaderpacksRoot(Path file) {
		for (Path cursor = file.toAbsolutePath(); cursor != null; cursor = cursor.getParent())
			if (cursor.getFileName() != null
					&& cursor.getFileName().toString().equalsIgnoreCase("shaderpacks"))
				return cursor;
		return null;
	}


	/**
	 * For /game/shaderpacks/Pack/shaders/... this gives /game/config. Without a shaderpacks
	 * ancestor it uses the cached game directory, then the game client's gameDirectory field, then
	 * the working directory.
	 */
	private static Path resolveConfigDirectory(Path file) {
		Path shaderpacks = findShaderpacksRoot(file);
		if (shaderpacks != null) return shaderpacks.getParent().resolve("config");
		Path current = gameDirectory;
		if (current == null) {
			try {
				// Reflection avoids a compile-time link to the game client. Any failure leaves
				// current null, so the method falls back to user.dir.
				Class<?> minecraft = Class.forName("net.minecraft.client.Minecraft");
				Object instance = minecraft.getMethod("getInstance").invoke(null);
				Object game = minecraft.getField("gameDirectory").get(instance);
				if (game instanceof java.io.File directory) {
					current = directory.toPath().toAbsolutePath().normalize();
					gameDirectory = current;
				}
			} catch (ReflectiveOperationException | LinkageError | SecurityException ignored) {
			}
		}
		if (current == null) current = Path.of(System.getProperty("user.dir", "."));
		return current.resolve("config");
	}


	/**
	 * Patching stays enabled when the config is null, missing, not a regular file, or unreadable.
	 */
	private static boolean isDisabled(Path config) {
		if (config == null) return false;
		Path clientConfig = config.resolve("livingwind-client.toml");
		try {
			if (!Files.isRegularFile(clientConfig)) return false;
			for (String line : Files.readAllLines(clientConfig, StandardCharsets.UTF_8)) {
				// Matches a line such as "autoPatchEuphoriaShaders = false # note" in any letter
				// case, after stripping surrounding whitespace.
				if (line.strip().matches("(?i)^autoPatchEuphoriaShaders\\s*=\\s*false\\s*(?:#.*)?$"))
					return true;
			}
		} catch (java.io.IOException ignored) {
			// An unreadable config leaves patching enabled.
		}
		return false;
	}

	/**
	 * Synchronized so two recoveries cannot restore the same files at once. The parent of
	 * shaderpacks also becomes the cached game directory.
	 */
	public static synchronized void recoverPreviouslyPatchedPacks(Path shaderpacks) {
		// A symlinked shaderpacks or backup folder is not followed, so restores write only inside
		// real directories.
		if (shaderpacks == null || !Files.isDirectory(shaderpacks) || Files.isSymbolicLink(shaderpacks)) return;
		Path game = shaderpacks.getParent();
		if (game == null) return;
		setGameDirectory(game);
		Path backups = game.resolve("config/livingwind/shader-backups");
		if (!Files.isDirectory(backups) || Files.isSymbolicLink(backups)) return;
		try (DirectoryStream<Path> packs = Files.newDirectoryStream(shaderpacks)) {
			for (Path pack : packs) {
				// Each pack is handled on its own. An exception is logged and the loop moves on to
				// the next pack.
				if (Files.isSymbolicLink(pack)) continue;
				try {
					if (Files.isRegularFile(pack, LinkOption.NOFOLLOW_LINKS)
							&& pack.getFileName().toString().toLowerCase(java.util.Locale.ROOT).endsWith(".zip"))
						restoreZipIfSafe(pack, backups);
					else if (Files.isDirectory(pack, LinkOption.NOFOLLOW_LINKS))
						restoreFolderIfSafe(pack, backups);
				} catch (Exception e) {
					System.err.println("[Living Wind] Shader backup recovery skipped "
						+ pack.getFileName() + ": " + e);
				}
			}
		} catch (IOException e) {
			System.err.println("[Living Wind] Cannot inspect shaderpacks for legacy recovery: " + e);
		}
	}

	/**
	 * Backups are named "<shortHash of normalized absolute ZIP path>-<first 20 hex chars of the
	 * backup's own SHA-256>.zip". A backup counts only if its name matches its contents and the
	 * current ZIP differs from it only by the known patches.
	 */
	private static void restoreZipIfSafe(Path zip, Path backups) throws IOException {
		if (Files.size(zip) > MAX_ZIP_BYTES) return;
		// shortHash gives 20 hex characters, so the prefix is 21 characters including the dash.
		String prefix = shortHash(zip.toAbsolutePath().normalize().toString().getBytes(StandardCharsets.UTF_8)) + "-";
		Path selected = null; String originalCurrentHash = null;
		try (DirectoryStream<Path> candidates = Files.newDirectoryStream(backups, prefix + "*.zip")) {
			for (Path backup : candidates) {
				if (!Files.isRegularFile(backup, LinkOption.NOFOLLOW_LINKS) || Files.isSymbolicLink(backup) || Files.size(backup) > MAX_ZIP_BYTES) continue;
				String filename = backup.getFileName().toString();
				// For a 45-character name "<20 hex>-<20 hex>.zip", substring(21, 41) is the
				// content-hash part. Shorter glob matches give suffixes that fail the regex.
				String suffix = filename.substring(prefix.length(), filename.length() - 4);
				if (!suffix.matches("[0-9a-f]{20}") || !sha256(backup).startsWith(suffix)) continue;
				String currentHash = sha256(zip);
				// The current ZIP is hashed again after the comparison, so a file that changed
				// during the check is not selected.
				if (isOnlyLegacyZipPatch(zip, backup) && sha256(zip).equals(currentHash)) {
					// A second matching backup stops recovery for this ZIP instead of picking one.
					if (selected != null) {
						System.err.println("[Living Wind] Several backups match " + zip.getFileName() + "; not choosing between them automatically.");
						return;
					}
					selected = backup; originalCurrentHash = currentHash;
				}
			}
		}
		if (selected == null) {
			// The warning appears only when the ZIP actually contains a current marker. Unpatched
			// packs stay silent.
			if (hasLegacyShaderMarkers(zip))
				System.err.println("[Living Wind] Cannot safely restore modified shader ZIP "
					+ zip.getFileName() + ". No byte-verified matching backup was found. Reinstall the original shaderpack (backups are retained in config/livingwind/shader-backups).");
			return;
		}
		// The temp file sits in the ZIP's own directory so the final move can stay on one file
		// system and be atomic.
		Path temp = Files.createTempFile(zip.getParent(), ".livingwind-recover-", ".tmp");
		try { Files.copy(selected, temp, StandardCopyOption.REPLACE_EXISTING);
			// The copy is checked against the backup, and the ZIP against the hash taken before
			// selection. Any mismatch leaves the ZIP untouched, and finally deletes the temp file.
			if (!sha256(temp).equals(sha256(selected)) || !sha256(zip).equals(originalCurrentHash)) return;
			replaceAtomically(temp, zip);
			System.out.println("[Living Wind] Restored original shader ZIP " + zip.getFileName() + " from verified v1.3.x backup " + selected.getFileName());
		} finally { Files.deleteIfExists(temp); }
	}

	/**
	 * Entries of unknown size (-1) or larger than MAX_SHADER_BYTES are skipped. Unreadable ZIPs
	 * count as having no markers.
	 */
	private static boolean hasLegacyShaderMarkers(Path zip) {
		try (ZipFile src = new ZipFile(zip.toFile())) {
			if (src.size() > MAX_ENTRIES) return false;
			for (var entries = src.entries(); entries.hasMoreElements();) {
				ZipEntry e = entries.nextElement();
				if (e.isDirectory()
					|| (!e.getName().endsWith(TARGET) && !e.getName().endsWith(STORM))
					|| e.getSize() < 0 || e.getSize() > MAX_SHADER_BYTES) continue;
				try (var in = src.getInputStream(e)) {
					String value = new String(in.readNBytes((int) MAX_SHADER_BYTES + 1),
						StandardCharsets.UTF_8);
					if (value.contains(MARKER) || value.contains(STORM_MARKER)) return true;
				}
			}
		} catch (IOException e) {
			System.err.println("[Living Wind] Cannot inspect shader markers in "
				+ zip.getFileName() + ": " + e);
		}
		return false;
	}

	/**
	 * True only when both archives hold the same unique names, comment, timestamps and directory
	 * flags, and at least one target or storm entry equals the patcher's output from the backup.
	 * Every other entry must match byte for byte.
	 */
	private static boolean isOnlyLegacyZipPatch(Path current, Path backup) throws IOException {
		try (ZipFile currentZip = new ZipFile(current.toFile());
			 ZipFile backupZip = new ZipFile(backup.toFile(), ZipFile.OPEN_READ, Charset.forName("IBM850"))) {
			// Equal counts plus unique names on both sides plus every backup name found in the
			// current ZIP mean the two name sets are identical.
			if (currentZip.size() != backupZip.size() || currentZip.size() > MAX_ENTRIES) return false;
			if (!java.util.Objects.equals(currentZip.getComment(), backupZip.getComment())) return false;
			java.util.Map<String, ZipEntry> actual = new java.util.HashMap<>();
			java.util.Set<String> names = new java.util.HashSet<>();
			for (var entries = currentZip.entries(); entries.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				if (!names.add(entry.getName())) return false;
				actual.put(entry.getName(), entry);
			}
			boolean changed = false;
			long previousEntryBytes = 0L;
			names.clear();
			for (var entries = backupZip.entries(); entries.hasMoreElements();) {
				ZipEntry expected = entries.nextElement();
				if (!names.add(expected.getName())) return false;
				ZipEntry modified = actual.get(expected.getName());
				// Entry timestamps must match, so an entry that was rewritten with a new time
				// disqualifies the backup.
				if (modified == null || expected.isDirectory() != modified.isDirectory()
					|| expected.getTime() != modified.getTime()) return false;
				boolean target = expected.getName().endsWith(TARGET);
				boolean storm = expected.getName().endsWith(STORM);
				// Shader entries that the patchers reject (null) fall through and must be
				// byte-identical, like any other entry.
				if ((target || storm) && !expected.isDirectory()) {
					if (expected.getSize() < 0 || expected.getSize() > MAX_SHADER_BYTES
						|| modified.getSize() < 0 || modified.getSize() > MAX_SHADER_BYTES) return false;
					byte[] original;
					try (var in = backupZip.getInputStream(expected)) { original = in.readNBytes((int) MAX_SHADER_BYTES + 1); }
					if (original.length > MAX_SHADER_BYTES) return false;
					byte[] patched = target
						? patchSource(original)
						: patchStormSource(original);
					// A shader that cannot be patched must be byte-identical, like any other entry.
					if (patched != null) {
						// A patched entry must be stored DEFLATED and have exactly the patched
						// length and bytes.
						if (modified.getMethod() != ZipEntry.DEFLATED || modified.getSize() != patched.length
							|| !equalsStreamBytes(currentZip.getInputStream(modified), patched)) return false;
						changed = true; previousEntryBytes += patched.length;
						continue;
					}
				}
				if (expected.getMethod() != modified.getMethod()
					|| !java.util.Objects.equals(expected.getComment(), modified.getComment())
					|| !java.util.Arrays.equals(expected.getExtra(), modified.getExtra())) return false;
				// previousEntryBytes is a running total. Each unchanged entry is compared only
				// while the total including it stays within MAX_RESTORE_ENTRY_BYTES, which bounds
				// the work on large archives.
				if (expected.getSize() < 0 || modified.getSize() != expected.getSize()
					|| expected.getSize() > MAX_RESTORE_ENTRY_BYTES - previousEntryBytes) return false;
				previousEntryBytes += expected.getSize();
				if (!streamsEqual(backupZip.getInputStream(expected), currentZip.getInputStream(modified),
					expected.getSize())) return false;
			}
			// False when nothing was patched, so an untouched ZIP is never "restored".
			return changed;
		}
	}

	/**
	 * Reading one byte past the expected length makes a longer stream fail the comparison.
	 */
	private static boolean equalsStreamBytes(java.io.InputStream source, byte[] expected) throws IOException {
		try (java.io.InputStream input = source) {
			return java.util.Arrays.equals(input.readNBytes(expected.length + 1), expected);
		}
	}

	private static boolean streamsEqual(java.io.InputStream a, java.io.InputStream b, long expectedLength) throws IOException {
		try (java.io.InputStream first = a; java.io.InputStream second = b) {
			byte[] left = new byte[8192], right = new byte[8192]; long total = 0;
			for (int read; (read = first.read(left)) >= 0; ) {
				// Reads b in the same chunk sizes as a and stops as soon as a chunk differs, b
				// runs short, or a exceeds expectedLength.
				total += read; if (total > expectedLength || second.readNBytes(right, 0, read) != read || !java.util.Arrays.equals(left, 0, read, right, 0, read)) return false;
			}
			// Both the total and b's end of stream must agree, so a longer b fails too.
			return total == expectedLength && second.read() < 0;
		}
	}

	/**
	 * Folder packs keep their shaders either at the pack root or in exactly one subfolder holding
	 * both files. Any other layout is left alone.
	 */
	private static void restoreFolderIfSafe(Path pack, Path backups) throws IOException {
		Path root = pack;
		if (!Files.isRegularFile(root.resolve(TARGET)) || !Files.isRegularFile(root.resolve(STORM))) {
			int found = 0;
			try (DirectoryStream<Path> children = Files.newDirectoryStream(pack)) {
				for (Path child : children) if (!Files.isSymbolicLink(child) && Files.isDirectory(child)
					&& Files.isRegularFile(child.resolve(TARGET)) && Files.isRegularFile(child.resolve(STORM))) {
					root = child; found++;
				}
			}
			// Zero or several candidate subfolders stop recovery for this pack.
			if (found != 1) return;
		}
		for (Path file : new Path[] { root.resolve(TARGET), root.resolve(STORM) }) {
			// Files reached through a symlink, non-regular files and oversized files are skipped,
			// and the other file is still tried.
			if (hasSymlinkBetween(pack, file) || !Files.isRegularFile(file, LinkOption.NOFOLLOW_LINKS)
				|| Files.size(file) > MAX_SHADER_BYTES) continue;
			byte[] current = Files.readAllBytes(file);
			// Only files that carry the current marker for their kind are considered patched.
			if (!new String(current, StandardCharsets.UTF_8).contains(file.endsWith("wavingBlocks.glsl") ? MARKER : STORM_MARKER)) continue;
			String prefix = shortHash(file.toAbsolutePath().toString().getBytes(StandardCharsets.UTF_8)) + "-";
			Path selected = null;
			try (DirectoryStream<Path> candidates = Files.newDirectoryStream(backups, prefix + "*.glsl")) {
				for (Path backup : candidates) {
					if (!Files.isRegularFile(backup, LinkOption.NOFOLLOW_LINKS) || Files.isSymbolicLink(backup) || Files.size(backup) > MAX_SHADER_BYTES) continue;
					String filename = backup.getFileName().toString();
					// ".glsl" is five characters, so the suffix is the 20-hex content-hash part,
					// as with ZIP backups.
					String suffix = filename.substring(prefix.length(), filename.length() - 5);
					if (!suffix.matches("[0-9a-f]{20}") || !sha256(backup).startsWith(suffix)) continue;
					byte[] original = Files.readAllBytes(backup);
					byte[] expected = file.getFileName().toString().equals("wavingBlocks.glsl")
						? patchSource(original)
						: patchStormSource(original);
					// A backup qualifies only if patching it yields exactly the file's current
					// bytes.
					if (expected != null && java.util.Arrays.equals(expected, current)) {
						// Ambiguity clears the selection, which also triggers the warning below.
						if (selected != null) { System.err.println("[Living Wind] Ambiguous GLSL backups for " + file + "; not restoring."); selected = null; break; }
						selected = backup;
					}
				}
			}
			if (selected == null) {
				System.err.println("[Living Wind] Cannot safely restore modified shader GLSL "
					+ file + ". No verified original backup matches; reinstall the shaderpack if necessary.");
				continue;
			}
			Path temp = Files.createTempFile(file.getParent(), ".livingwind-recover-", ".tmp");
			try { Files.copy(selected, temp, StandardCopyOption.REPLACE_EXISTING);
				// The file is re-read so that edits made since it was first read cancel the
				// restore. A continue here still runs finally and deletes the temp file.
				if (!java.util.Arrays.equals(current, Files.readAllBytes(file)) || !sha256(temp).equals(sha256(selected))) continue;
				replaceAtomically(temp, file);
				System.out.println("[Living Wind] Restored original shader GLSL " + file + " from verified legacy backup " + selected.getFileName());
			} finally { Files.deleteIfExists(temp); }
		}
	}

	/** Returns {@code null} for incompatible shaders, otherwise the patched source. */
	public static byte[] patchSource(byte[] source) {
		// Patches the waving-blocks shader by inserting INSERT ahead of DoWave_Foliage and
		// rerouting both foliage and leaves waves to the helper. Null means already patched,
		// missing required text, or an anchor that is not unique.
		String shader = new String(source, StandardCharsets.UTF_8);
		// The marker check makes patching idempotent: patching its own output returns null.
		if (shader.contains(MARKER)) return null;
		if (!shader.contains("vec3 GetRawWave(in vec3 pos, float wind)")) return null;
		String anchor = "void DoWave_Foliage(inout vec3 playerPos, vec3 worldPos, float waveMult) {";
		if (count(shader, anchor) != 1) return null;
		// Pre-0.3 users already had this optional patch in shaderpacks. Replace
		// only our exact marker block; leave unrelated/hand-written code alone.
		if (shader.contains(LEGACY_MARKER)) {
			// A legacy block is swapped for INSERT and returned straight away, without the call
			// rewrites below. More than one legacy marker, or a missing end line, is rejected.
			int start = shader.indexOf(LEGACY_MARKER);
			int end = shader.indexOf(LEGACY_END, start);
			if (end < 0 || shader.indexOf(LEGACY_MARKER, start + 1) >= 0) return null;
			end += LEGACY_END.length();
			shader = shader.substring(0, start) + INSERT.stripTrailing() + shader.substring(end);
			return shader.getBytes(StandardCharsets.UTF_8);
		}
		// Each function body runs from "void Name(" up to the newline before the next "\nvoid ". A
		// function with nothing after it, or without exactly one GetWave call, makes the whole
		// patch fail.
		for (String function : new String[] { "DoWave_Foliage", "DoWave_Leaves" }) {
			int start = shader.indexOf("void " + function + "(");
			if (start < 0) return null;
			// start + 5 moves past "void " so the search begins after the function's own header.
			int end = shader.indexOf("\nvoid ", start + 5);
			if (end < 0) return null;
			String block = shader.substring(start, end);
			String needle = "vec3 wave = GetWave(worldPos, 170.0);";
			if (count(block, needle) != 1) return null;
			shader = shader.substring(0, start)
				+ block.replace(needle, "vec3 wave = LivingWindGetWave(worldPos, 170.0);")
				+ shader.substring(end);
		}
		// The anchor occurs exactly once, so the helper is inserted once, ahead of the foliage
		// function.
		shader = shader.replace(anchor, INSERT + anchor);
		return shader.getBytes(StandardCharsets.UTF_8);
	}


	/** Conservatively advects nether storm fog while preserving the original storm. */
	public static byte[] patchStormSource(byte[] source) {
		// Adds the storm uniforms before GetNetherStorm and an X/Z offset right after the
		// coordinate line. The offset is multiplied by zero when livingWindStormActive is not
		// above 0.5.
		String shader = new String(source, StandardCharsets.UTF_8);
		if (shader.contains(STORM_MARKER)) return null;
		if (!shader.contains("vec4 GetNetherStorm(")) return null;
		String anchor = "vec4 GetNetherStorm(";
		String coord = "tracePosM.y += tracePosM.x;";
		// The function header and coordinate line must each occur once, and the noise must sample
		// tracePosM, or null is returned.
		if (count(shader, anchor) != 1 || count(shader, coord) != 1
			|| !shader.contains("Noise3D(tracePosM")) return null;
		shader = shader.replace(anchor, STORM_INSERT + "\n" + anchor);
		shader = shader.replace(coord, coord + "\n        // Wind moves entire fog formations in world-space X/Z, preserving turbulence.\n        tracePosM.xz -= vec2(livingWindStormOffsetX, livingWindStormOffsetZ) * (livingWindStormActive > 0.5 ? 0.001 : 0.0);");
		return shader.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Counts non-overlapping matches: count("aaaa", "aa") is 2.
	 */
	private static int count(String value, String needle) {
		int count = 0, index = 0;
		while ((index = value.indexOf(needle, index)) >= 0) { count++; index += needle.length(); }
		return count;
	}

	/**
	 * Checks the file and every ancestor up to and including root. A file outside root returns
	 * true and is treated like a symlink.
	 */
	private static boolean hasSymlinkBetween(Path root, Path file) {
		for (Path cursor = file; cursor != null; cursor = cursor.getParent()) {
			if (Files.isSymbolicLink(cursor)) return true;
			if (cursor.equals(root)) return false;
		}
		return true;
	}

	/**
	 * Falls back to a plain replacing move where the file system cannot move atomically.
	 */
	private static void replaceAtomically(Path temp, Path destination) throws IOException {
		try { Files.move(temp, destination, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING); }
		catch (AtomicMoveNotSupportedException e) { Files.move(temp, destination, StandardCopyOption.REPLACE_EXISTING); }
	}

	/**
	 * Hex of the first 10 digest bytes, giving 20 characters, used as backup-name prefixes.
	 */
	private static String shortHash(byte[] data) { return java.util.HexFormat.of().formatHex(digest(data), 0, 10); }
	private static String sha256(byte[] data) { return java.util.HexFormat.of().formatHex(digest(data)); }
	/**
	 * Streams the file in 32 KiB chunks so large ZIPs are hashed without loading them whole.
	 */
	private static String sha256(Path file) throws IOException {
		java.security.MessageDigest digest = createDigest();
		byte[] buffer = new byte[32768]; int read;
		try (java.io.InputStream input = Files.newInputStream(file)) {
			while ((read = input.read(buffer)) != -1) digest.update(buffer, 0, read);
		}
		return java.util.HexFormat.of().formatHex(digest.digest());
	}
	private static byte[] digest(byte[] data) { return createDigest().digest(data); }
	/**
	 * Every Java platform must provide SHA-256, so the exception is treated as impossible.
	 */
	private static java.security.MessageDigest createDigest() {
		try { return java.security.MessageDigest.getInstance("SHA-256"); }
		catch (java.security.NoSuchAlgorithmException e) { throw new AssertionError(e); }
	}
}

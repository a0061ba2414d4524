/*
 * Patches shaderpacks in place so their foliage and leaf waving goes through an inserted GLSL
 * function driven by Living Wind uniforms. patchInstalledPacks walks the shaderpacks directory and
 * sends each zip to patchZip and each folder to patchFolder. Both readers hand the waving shader's
 * bytes to patchSource, which returns null whenever the text does not fit the expected layout.
 * Each writer backs up the original under config/livingwind/shader-backups, then writes to a temp
 * file and swaps it in through replaceAtomically.
 */
package com.pelvoria.livingwind.client.shader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.HexFormat;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Applies Living Wind's small shader bridge to installed shaderpacks. The original is kept as a
 * backup, and patching can be disabled in Living Wind's client config.
 */
public final class LivingWindShaderAutoPatcher {
	/**
	 * Matched as a suffix of zip entry names, so a pack nested one folder deep inside the archive
	 * is still found.
	 */
	private static final String TARGET =
		"shaders/lib/materials/materialMethods/wavingBlocks.glsl";
	/**
	 * Its presence marks a shader as already patched, so patchSource refuses to patch it again;
	 * zip output must contain it to pass verification.
	 */
	private static final String MARKER =
		"// LIVING WIND OPTIONAL SHADER BRIDGE (v0.2.9)";
	/**
	 * Size limits: a zip over 128 MiB is skipped, and the shader itself must fit in 1 MiB.
	 */
	private static final long MAX_ZIP_BYTES = 128L * 1024L * 1024L;
	private static final long MAX_SHADER_BYTES = 1024L * 1024L;
	private static final int MAX_ENTRIES = 8192;

	/**
	 * GLSL inserted just before DoWave_Foliage; it falls back to GetWave when livingWindActive is
	 * below 0.5.
	 */
	private static final String INSERT = MARKER + "\n" +
		"// Registered dynamically by Living Wind through Euphoria 1.10.5's uniform API.\n" +
		"// When Living Wind isn't connected, use the original Complementary waving.\n" +
		"uniform float livingWindActive;\n" +
		"uniform float livingWindStrength;\n" +
		"uniform float livingWindGust;\n" +
		"uniform float livingWindDirectionX;\n" +
		"uniform float livingWindDirectionZ;\n" +
		"uniform float livingWindAmplitude;\n" +
		"uniform float livingWindTime;\n\n" +
		"vec3 LivingWindGetWave(in vec3 pos, float waveSpeed) {\n" +
		"    if (livingWindActive < 0.5) return GetWave(pos, waveSpeed);\n\n" +
		"    float strength = clamp(livingWindStrength, 0.0, 2.5);\n" +
		"    float gust = clamp(livingWindGust, 0.0, 1.5);\n" +
		"    // The integrated wind clock comes from Java. Adjusting speed by scaling\n" +
		"    // frameTimeCounter would instead snap wave phase on every gust.\n" +
		"    vec3 wave = GetRawWave(pos, livingWindTime * waveSpeed * WAVING_SPEED);\n" +
		"    float amplitude = WAVING_I * mix(1.0, WAVING_I_RAIN_MULT * 0.01, rainFactor);\n" +
		"    amplitude *= clamp(0.08 + 0.86 * strength + 0.25 * gust, 0.05, 2.8);\n" +
		"    amplitude *= clamp(livingWindAmplitude, 0.0, 3.0);\n\n" +
		"    vec2 direction = vec2(livingWindDirectionX, livingWindDirectionZ);\n" +
		"    float dirLen = length(direction);\n" +
		"    if (dirLen > 0.0001) {\n" +
		"        direction /= dirLen;\n" +
		"        vec2 crossWind = vec2(-direction.y, direction.x);\n" +
		"        // Preserve small irregular movement while most displacement follows\n" +
		"        // the real, synchronized wind direction.\n" +
		"        float along = wave.x * 0.6 + wave.z * 0.4;\n" +
		"        vec2 aligned = direction * along + crossWind * wave.y * 0.25;\n" +
		"        wave.xz = mix(wave.xz, aligned, 0.80);\n" +
		"    }\n" +
		"    return wave * amplitude;\n" +
		"}\n" +
		"// END LIVING WIND OPTIONAL SHADER BRIDGE\n\n";

	private LivingWindShaderAutoPatcher() {
	}

	/**
	 * Returns quietly on a null or non-directory path; a failure on one pack is logged and the
	 * loop moves on to the next.
	 */
	public static void patchInstalledPacks(Path shaderpacks) {
		if (shaderpacks == null || !Files.isDirectory(shaderpacks)) {
			return;
		}

		// Instance root is the parent directory of shaderpacks.
		Path root = shaderpacks.getParent();
		Path config = root.resolve("config");
		if (isDisabled(config)) {
			return;
		}

		Path backups = config.resolve("livingwind").resolve("shader-backups");
		try (DirectoryStream<Path> stream = Files.newDirectoryStream(shaderpacks)) {
			for (Path pack : stream) {
				try {
					// Symbolic links are skipped, so only packs that physically sit in shaderpacks
					// are rewritten.
					if (Files.isSymbolicLink(pack)) {
						continue;
					}
					if (Files.isRegularFile(pack) && pack.getFileName().toString()
							.toLowerCase(Locale.ROOT).endsWith(".zip")) {
						patchZip(pack, backups);
					} else if (Files.isDirectory(pack)) {
						patchFolder(pack, backups);
					}
				} catch (Exception ex) {
					System.err.println("[Living Wind] Auto shader patch skipped "
						+ pack.getFileName() + ": " + ex);
				}
			}
		} catch (IOException ex) {
			System.err.println("[Living Wind] Could not examine shaderpacks: " + ex);
		}
	}

	/**
	 * Patching stays enabled when the TOML is missing or unreadable, or when no line disables it.
	 */
	private static boolean isDisabled(Path config) {
		Path toml = config.resolve("livingwind-client.toml");
		try {
			if (!Files.exists(toml)) {
				return false;
			}
			for (String raw : Files.readAllLines(toml, StandardCharsets.UTF_8)) {
				String line = raw.strip();
				// Case-insensitive, with an optional trailing comment; "autoPatchEuphoriaShaders =
				// false # off" matches, "= true" does not.
				if (line.matches("(?i)^autoPatchEuphoriaShaders\\s*=\\s*false\\s*(?:#.*)?$")) {
					return true;
				}
			}
		} catch (IOException ignored) {
		}
		return false;
	}

	/**
	 * Returns false without writing anything when a check fails; returns true only after the
	 * rewritten archive has passed verification and replaced the zip.
	 */
	public static boolean patchZip(Path zip, Path backups) throws IOException {
		if (Files.size(zip) > MAX_ZIP_BYTES) {
			return false;
		}

		String targetName = null;
		byte[] patchedBytes;
		// The first pass only reads the archive: it finds the target entry and builds the patched
		// bytes before anything is written to disk.
		try (ZipFile probe = new ZipFile(zip.toFile(), ZipFile.OPEN_READ,
				Charset.forName("IBM850"))) {
			int matches = 0;
			Enumeration<? extends ZipEntry> entries = probe.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				if (entry.getName().endsWith(TARGET) && !entry.isDirectory()) {
					targetName = entry.getName();
					matches++;
				}
			}
			// Exactly one matching entry is required, because with two candidates there is no way
			// to choose which to patch.
			if (matches != 1 || probe.size() > MAX_ENTRIES) {
				return false;
			}
			ZipEntry target = probe.getEntry(targetName);
			if (target.getSize() < 1L || target.getSize() > MAX_SHADER_BYTES) {
				return false;
			}
			byte[] source;
			try (InputStream in = probe.getInputStream(target)) {
				// Reads one byte past the limit so that an entry whose real length exceeds its
				// declared size is still caught by the check below.
				source = in.readNBytes((int) MAX_SHADER_BYTES + 1);
			}
			if (source.length > MAX_SHADER_BYTES) {
				return false;
			}
			patchedBytes = patchSource(source);
			if (patchedBytes == null) {
				return false;
			}
		}

		Files.createDirectories(backups);
		String fileHash = sha256(zip);
		// The backup name joins 20 hex digits of the path hash with the first 20 hex digits of the
		// content hash, giving 20+1+20 characters plus ".zip".
		String pathHash = shortHash(zip.toAbsolutePath().normalize().toString()
			.getBytes(StandardCharsets.UTF_8));
		Path backup = backups.resolve(pathHash + "-" + fileHash.substring(0, 20) + ".zip");
		// An existing backup with the same name is kept as it is, so repeated runs don't copy the
		// same original again.
		if (!Files.exists(backup)) {
			Files.copy(zip, backup);
		}

		// The temp file is created beside the zip, so the final move stays within one directory.
		Path temp = Files.createTempFile(zip.getParent(), ".livingwind-", ".tmp");
		try {
			// The second pass opens the archive with the same name charset as the probe, so
			// targetName matches the same entry.
			try (ZipFile src = new ZipFile(zip.toFile(), ZipFile.OPEN_READ,
					Charset.forName("IBM850"));
					OutputStream fileOut = Files.newOutputStream(temp);
					ZipOutputStream out = new ZipOutputStream(fileOut)) {
				String comment = src.getComment();
				if (comment != null) {
					out.setComment(comment);
				}
				Enumeration<? extends ZipEntry> entries = src.entries();
				while (entries.hasMoreElements()) {
					ZipEntry original = entries.nextElement();
					ZipEntry copy;
					if (original.getName().equals(targetName)) {
						// A fresh entry, so the original's sizes and CRC aren't carried over
						// to the patched content.
						copy = new ZipEntry(original.getName());
						copy.setMethod(ZipEntry.DEFLATED);
						copy.setTime(original.getTime());
					} else {
						copy = new ZipEntry(original);
						// The compressed size is recomputed on write; the source tool's value may differ.
						copy.setCompressedSize(-1);
					}
					out.putNextEntry(copy);
					if (!original.isDirectory()) {
						if (original.getName().equals(targetName)) {
							out.write(patchedBytes);
						} else {
							try (InputStream stream = src.getInputStream(original)) {
								stream.transferTo(out);
							}
						}
					}
					out.closeEntry();
				}
			}

			// The written archive is reopened to check that the patched shader is present, carries
			// the marker and calls LivingWindGetWave twice, once per patched function.
			try (ZipFile result = new ZipFile(temp.toFile())) {
				ZipEntry resultEntry = result.getEntry(targetName);
				if (resultEntry == null) {
					throw new IOException("Waving shader disappeared during patch");
				}
				String content;
				try (InputStream in = result.getInputStream(resultEntry)) {
					content = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				}
				if (!content.contains(MARKER) || count(content,
						"LivingWindGetWave(worldPos, 170.0)") != 2) {
					throw new IOException("Shader output verification failed");
				}
			}
			replaceAtomically(temp, zip);
			System.out.println("[Living Wind] Auto-patched Euphoria shader "
				+ zip.getFileName() + " (original backed up to " + backup.getFileName() + ")");
			return true;
		} finally {
			// Once the move has succeeded the temp file no longer exists; on any failure this
			// removes the partial output.
			Files.deleteIfExists(temp);
		}
	}

	/**
	 * Uses the shader directly under the pack folder if it is there, otherwise searches one level
	 * down; exits without changes on any mismatch.
	 */
	private static void patchFolder(Path pack, Path backups) throws IOException {
		Path target = pack.resolve(TARGET);
		if (!Files.isRegularFile(target)) {
			// Look one level down for nested shaderpack folders; patch only when exactly
			// one candidate is found.
			try (DirectoryStream<Path> children = Files.newDirectoryStream(pack)) {
				for (Path child : children) {
					if (Files.isDirectory(child) && Files.isRegularFile(child.resolve(TARGET))) {
						// A second nested candidate ends the method without patching either one.
						if (Files.isRegularFile(target)) {
							return;
						}
						target = child.resolve(TARGET);
					}
				}
			}
		}
		if (!Files.isRegularFile(target) || Files.isSymbolicLink(target)
				|| Files.size(target) > MAX_SHADER_BYTES) {
			return;
		}
		byte[] source = Files.readAllBytes(target);
		byte[] patched = patchSource(source);
		if (patched == null) {
			return;
		}
		Files.createDirectories(backups);
		// The backup name hashes the target's path and contents the same way as in patchZip, but
		// with a .glsl extension.
		Path backup = backups.resolve(shortHash(target.toAbsolutePath().toString()
			.getBytes(StandardCharsets.UTF_8)) + "-" + sha256(source).substring(0, 20) + ".glsl");
		if (!Files.exists(backup)) {
			Files.copy(target, backup);
		}
		Path temp = Files.createTempFile(target.getParent(), ".livingwind-", ".tmp");
		try {
			Files.write(temp, patched);
			replaceAtomically(temp, target);
			System.out.println("[Living Wind] Auto-patched Euphoria shader folder "
				+ pack.getFileName());
		} finally {
			Files.deleteIfExists(temp);
		}
	}

	/**
	 * Returns UTF-8 bytes of the edited shader, or null if it is already patched, lacks the
	 * expected functions, or doesn't have exactly one wave call in each target function.
	 */
	public static byte[] patchSource(byte[] original) {
		String shader = new String(original, StandardCharsets.UTF_8);
		if (shader.contains(MARKER) || !shader.contains("MCWIND_INTERNAL")
				|| !shader.contains("vec3 GetRawWave(in vec3 pos, float wind)")) {
			return null;
		}
		String anchor = "void DoWave_Foliage(inout vec3 playerPos, vec3 worldPos, float waveMult) {";
		if (count(shader, anchor) != 1) {
			return null;
		}
		// Replace the wave call only inside DoWave_Foliage and DoWave_Leaves.
		for (String fn : new String[] {"DoWave_Foliage", "DoWave_Leaves"}) {
			String function = "void " + fn + "(";
			int start = shader.indexOf(function);
			if (start < 0) {
				return null;
			}
			// A function's block runs until the next line that starts with "void ", so a target
			// function placed last in the file makes the patch fail.
			int end = shader.indexOf("\nvoid ", start + 5);
			if (end < 0) {
				return null;
			}
			String block = shader.substring(start, end);
			String needle = "vec3 wave = GetWave(worldPos, 170.0);";
			if (count(block, needle) != 1) {
				return null;
			}
			shader = shader.substring(0, start)
				+ block.replace(needle, "vec3 wave = LivingWindGetWave(worldPos, 170.0);")
				+ shader.substring(end);
		}
		// The anchor occurs exactly once (checked above), so INSERT is placed once, ahead of
		// DoWave_Foliage.
		return shader.replace(anchor, INSERT + anchor).getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Counts occurrences that don't overlap: count("aaaa", "aa") is 2.
	 */
	private static int count(String value, String needle) {
		int count = 0;
		for (int index = 0; (index = value.indexOf(needle, index)) >= 0;
				index += needle.length()) {
			count++;
		}
		return count;
	}

	/**
	 * Falls back to an ordinary replacing move when the file system cannot move atomically.
	 */
	private static void replaceAtomically(Path temp, Path destination) throws IOException {
		try {
			Files.move(temp, destination, StandardCopyOption.ATOMIC_MOVE,
				StandardCopyOption.REPLACE_EXISTING);
		} catch (AtomicMoveNotSupportedException exception) {
			Files.move(temp, destination, StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/**
	 * Hex of the first 10 bytes of a SHA-256 digest, 20 characters.
	 */
	private static String shortHash(byte[] bytes) {
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(bytes);
			return java.util.HexFormat.of().formatHex(hash, 0, 10);
		} catch (NoSuchAlgorithmException ex) {
			throw new AssertionError(ex);
		}
	}

	private static String sha256(byte[] bytes) {
		return java.util.HexFormat.of().formatHex(digest(bytes));
	}

	/**
	 * Streams the file in 32 KiB chunks, so a large zip is hashed without being loaded into
	 * memory.
	 */
	private static String sha256(Path file) throws IOException {
		try (InputStream in = Files.newInputStream(file)) {
			MessageDigest digest = createDigest();
			byte[] buffer = new byte[32768];
			int read;
			while ((read = in.read(buffer)) != -1) {
				digest.update(buffer, 0, read);
			}
			return java.util.HexFormat.of().formatHex(digest.digest());
		}
	}

	private static byte[] digest(byte[] bytes) {
		return createDigest().digest(bytes);
	}

	private static MessageDigest createDigest() {
		try {
			return MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException ex) {
			throw new AssertionError(ex);
		}
	}
}

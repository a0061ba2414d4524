/*
 * Draws a text panel of wind diagnostics in the top-left corner of the HUD, with its content
 * chosen by the configured debug mode: SIMPLE, PARTICLES, AUDIO, or a full simulation view for any
 * other mode. render collects lines from ClientWindState, ClientWindConfig, WindLeafSpawner and
 * WindAudioManager into a list. It then measures the widest line, fills a background box sized to
 * fit every line, and draws the lines top to bottom, with the header in its own color. Nothing is
 * drawn when the mode is OFF, when there is no level or player, or when the HUD is hidden.
 */
package com.pelvoria.livingwind.client;

import com.pelvoria.livingwind.config.ClientWindConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class WindDebugHud {
    /**
     * X and Y are where the first text line starts. PADDING pushes the background box out from the
     * text on every side, and LINE_HEIGHT is the vertical step between lines.
     */
    private static final int X = 6;
    private static final int Y = 6;
    private static final int PADDING = 5;
    private static final int LINE_HEIGHT = 10;

    private WindDebugHud() { }

    public static void render(final GuiGraphicsExtractor graphics, final DeltaTracker deltaTracker) {
        final ClientWindConfig.DebugHudMode mode = ClientWindConfig.debugHudMode();
        // Returning here, before any wind state is read, makes OFF cost nothing per frame.
        if (mode == ClientWindConfig.DebugHudMode.OFF) return;

        final Minecraft mc = Minecraft.getInstance();
        // weatherName later reads mc.level with no null check of its own, so it relies on this
        // guard.
        if (
            mc.level == null
            || mc.player == null
            || mc.gui.hud.isHidden()
        ) {
            return;
        }

        final List<String> lines = new ArrayList<>();
        // split always returns at least one element, even for an empty summary, so index 0 below
        // always exists.
        final String[] diagnostics = ClientWindState.debugSummary().split("\\n");
        if (mode == ClientWindConfig.DebugHudMode.SIMPLE) {
            lines.add("Living Wind");
            lines.add(String.format(
                Locale.ROOT,
                "Wind %.2f [%s] | %.0f° %s",
                ClientWindState.localStrength(),
                strengthName(ClientWindState.localStrength()),
                ClientWindState.directionDegrees(),
                compass(ClientWindState.directionDegrees())
            ));
            // The compact view shows only the first diagnostic line; the simulation view below
            // shows all of them.
            lines.add(diagnostics[0]);
            lines.add(String.format(
                Locale.ROOT,
                "Gust %+.2f | Windy period %s",
                ClientWindState.gustStrength(),
                yesNo(ClientWindState.windyPeriod())
            ));
        } else if (mode == ClientWindConfig.DebugHudMode.PARTICLES) {
            lines.add("Living Wind - Particles");
            lines.add(String.format(Locale.ROOT, "Particle force: %.3f",
                ClientWindConfig.PARTICLE_WIND_FORCE.get()));
            final float ambientThreshold =
                ClientWindConfig.AMBIENT_MIN_WIND.get().floatValue();
            // The tag reads ACTIVE only when ambient particles are enabled and the local strength
            // reaches the threshold. For example, a threshold of 0.200 with a local strength of
            // 0.15 shows "inactive".
            lines.add(String.format(
                Locale.ROOT,
                "Ambient min: %.3f  [%s]",
                ambientThreshold,
                ClientWindConfig.AMBIENT_PARTICLES.get()
                    && ClientWindState.localStrength() >= ambientThreshold
                    ? "ACTIVE" : "inactive"
            ));
            lines.add(String.format(Locale.ROOT,
                "Ambient density x%.2f | response x%.2f",
                ClientWindConfig.AMBIENT_DENSITY_MULTIPLIER.get(),
                ClientWindConfig.AMBIENT_WIND_RESPONSE_SCALE.get()));
            lines.add(String.format(Locale.ROOT,
                "Leaves %s | Particular x%.2f",
                ClientWindConfig.FALLING_LEAVES_SOURCE.get().name(),
                ParticleWindFilter.particularLeafSpawnMultiplier()));
            lines.add(String.format(Locale.ROOT,
                "Ambient lift / sway: x%.2f / x%.2f",
                ClientWindConfig.AMBIENT_LIFT_MULTIPLIER.get(),
                ClientWindConfig.AMBIENT_SWAY_MULTIPLIER.get()));
            lines.add(String.format(Locale.ROOT,
                "Pretty Rain wind: %s  x%.2f",
                yesNo(ClientWindConfig.PRETTY_RAIN_COMPAT.get()),
                ClientWindConfig.PRETTY_RAIN_WIND_MULTIPLIER.get()));
            lines.add(String.format(Locale.ROOT,
                "Particle Rain wind: %s  x%.2f",
                yesNo(ClientWindConfig.PARTICLE_RAIN_COMPAT.get()),
                ClientWindConfig.PARTICLE_RAIN_WIND_MULTIPLIER.get()));
            lines.add("Samples/tick: " + ClientWindConfig.AMBIENT_SAMPLES_PER_TICK.get()
                + " | Foliage: "
                + (ClientWindConfig.LEAF_PARTICLES_ENABLED.get() ? "ON" : "OFF"));
            // The indented lines read as sub-entries under the Foliage line above them.
            lines.add(String.format(Locale.ROOT,
                "  Sources: canopy %d / plants %d / grass %d",
                WindLeafSpawner.debugSourceCount(), WindLeafSpawner.debugPlantSourceCount(),
                WindLeafSpawner.debugGrassSourceCount()));
            lines.add(String.format(Locale.ROOT,
                "  Ready (cooldown): C %d / P %d / G %d",
                WindLeafSpawner.debugReadyCanopyCount(), WindLeafSpawner.debugReadyPlantCount(),
                WindLeafSpawner.debugReadyGrassCount()));
            lines.add(String.format(Locale.ROOT,
                "  Emission: %.2f/tick",
                WindLeafSpawner.debugEmissionRate()));
        } else if (mode == ClientWindConfig.DebugHudMode.AUDIO) {
            lines.add("Living Wind - Audio");
            lines.add("Audio: " + ClientWindConfig.WIND_AUDIO_MODE.get()
                + " | Test: " + ClientWindConfig.WIND_AUDIO_DEBUG_MODE.get());
            // Each clip summary becomes a label line followed by indented entries, as laid out by
            // addSoundLines.
            addSoundLines(lines, "Audio base", WindAudioManager.debugBaseClips());
            addSoundLines(lines, "Audio env", WindAudioManager.debugEnvironmentClips());
            addSoundLines(lines, "Audio gust", WindAudioManager.debugGustClip());
            lines.add(String.format(Locale.ROOT,
                "Audio gain / pitch: %.3f / %.3fx",
                WindAudioManager.debugBaseGain(), WindAudioManager.debugBasePitch()));
            lines.add(String.format(Locale.ROOT,
                "Audio directional: %s / gain %.3f",
                ClientWindConfig.WIND_AUDIO_DIRECTIONAL_ENABLED.get() ? "ON" : "OFF",
                WindAudioManager.debugDirectionalGain()));
        } else {
            // Every mode not matched above lands here, including any mode added to the enum later.
            lines.add("Living Wind - Simulation "
                + (ClientWindState.hasServerState() ? "[synced]" : "[waiting]"));
            // Each "->" shows the current value followed by the value it is moving toward.
            lines.add(String.format(
                Locale.ROOT,
                "Global %.2f -> %.2f | Local %.2f [%s]",
                ClientWindState.strength(),
                ClientWindState.targetStrength(),
                ClientWindState.localStrength(),
                strengthName(ClientWindState.localStrength())
            ));
            lines.add(String.format(
                Locale.ROOT,
                "Altitude %.2f (x%.2f) | Exposure %.2f",
                ClientWindState.altitudeStrength(),
                ClientWindState.altitudeMultiplier(),
                ClientWindState.exposure()
            ));
            lines.add(String.format(
                Locale.ROOT,
                "Direction %.0f° %s -> %.0f° | X/Z %+.2f/%+.2f",
                ClientWindState.directionDegrees(),
                compass(ClientWindState.directionDegrees()),
                ClientWindState.targetDirectionDegrees(),
                ClientWindState.localWindX(),
                ClientWindState.localWindZ()
            ));
            lines.add(String.format(
                Locale.ROOT,
                "Turbulence %.2f | Instability %.2f | Gust %+.2f",
                ClientWindState.turbulence(),
                ClientWindState.directionInstability(),
                ClientWindState.gustStrength()
            ));
            lines.add(String.format(
                Locale.ROOT,
                "%s | Windy %s | Front %s",
                weatherName(mc),
                yesNo(ClientWindState.windyPeriod()),
                yesNo(ClientWindState.stormFront())
            ));
            // Unlike SIMPLE, this view appends every diagnostic line.
            for (final String line : diagnostics) lines.add(line);
        }

        final Font font = mc.font;
        int width = 0;
        // Width is measured in font pixels. Every branch adds at least a header line, so the list
        // is never empty here.
        for (final String line : lines) width = Math.max(width, font.width(line));
        // For example, 4 lines give 4 × 10 + 5 × 2 − 1 = 49, so the box runs from y = 1 down to y
        // = 50.
        final int height = lines.size() * LINE_HEIGHT + PADDING * 2 - 1;
        // Horizontally, the box spans from X − 5 to X + width + 5, wrapping the widest line.
        graphics.fill(
            X - PADDING,
            Y - PADDING,
            X + width + PADDING,
            Y - PADDING + height,
            0xA0000000
        );

        for (int i = 0; i < lines.size(); i++) {
            // Only index 0, the mode header, gets the highlight color; every other line shares one
            // color.
            final int color = i == 0 ? 0xFF78D7FF : 0xFFE8E8E8;
            graphics.text(
                font,
                lines.get(i),
                X,
                Y + i * LINE_HEIGHT,
                color,
                true
            );
        }
    }

    /**
     * Adds a label line and then one line per clip step. A null or blank summary, or the
     * placeholder "—", gives a single "  —" line instead. Otherwise the summary splits on " + "
     * into tracks and each track splits on " -> " into steps. The first step is indented two
     * spaces and each later step is prefixed with an arrow. Any step longer than 43 characters is
     * cut into 43-character slices, each with the same prefix; for example, 100 characters become
     * slices 0–43, 43–86 and 86–100.
     */
    private static void addSoundLines(
        final List<String> lines,
        final String label,
        final String tracks
    ) {
        lines.add(label + ":");
        if (tracks == null || tracks.isBlank() || tracks.equals("—")) {
            lines.add("  —");
            return;
        }

        // String.split takes a regex, so the plus sign must be escaped to match literally.
        for (final String track : tracks.split(" \\+ ")) {
            final String[] parts = track.split(" -> ");
            for (int i = 0; i < parts.length; i++) {
                final String prefix = i == 0 ? "  " : "    -> ";
                final String part = parts[i];
                if (part.length() <= 43) lines.add(prefix + part);
                else for (int at = 0; at < part.length(); at += 43) {
                    lines.add(prefix + part.substring(at, Math.min(part.length(), at + 43)));
                }
            }
        }
    }

    private static String weatherName(final Minecraft mc) {
        // Thunder is checked first, so a level that is both thundering and raining reports
        // THUNDER.
        if (mc.level.isThundering()) return "THUNDER";
        if (mc.level.isRaining()) return "RAIN";
        return "CLEAR";
    }

    private static String yesNo(final boolean value) {
        return value ? "YES" : "no";
    }

    /**
     * Each band's upper bound is exclusive. For example, 0.25 is BREEZY, and 1.15 or more is
     * EXTREME.
     */
    private static String strengthName(final float strength) {
        if (strength < 0.08F) return "CALM";
        if (strength < 0.25F) return "LIGHT";
        if (strength < 0.50F) return "BREEZY";
        if (strength < 0.80F) return "STRONG";
        if (strength < 1.15F) return "VERY STRONG";
        return "EXTREME";
    }

    private static String compass(final float degrees) {
        final String[] names = {"S", "SW", "W", "NW", "N", "NE", "E", "SE"};
        // This rounds to the nearest 45° sector, and floorMod wraps negative angles and full turns
        // into range. For example, 90° gives index 2 (W), 200° rounds 4.44 to 4 (N), −45° gives
        // −1, which becomes 7 (SE), and 360° gives 8, which becomes 0 (S).
        final int index = Math.floorMod(Math.round(degrees / 45.0F), 8);
        return names[index];
    }
}

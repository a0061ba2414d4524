/*
 * Builds the operator-only /livingwind command tree and routes each subcommand to a handler. Each
 * handler looks up the level's WindSavedData, applies one command method, then calls
 * refreshAndSync. That helper ticks the data once and broadcasts the resulting WindApi snapshot,
 * so players see the change right away instead of at the next periodic sync. Handlers return 1 on
 * success and 0 on failure, which Brigadier reports as the result count. Durations typed in
 * seconds are turned into ticks, at 20 per second, before reaching the saved data.
 */
package com.pelvoria.livingwind.server;

import com.pelvoria.livingwind.api.WindApi;
import com.pelvoria.livingwind.config.WindConfig;
import com.pelvoria.livingwind.network.WindNetworking;
import com.pelvoria.livingwind.wind.DailyWindProfile;
import com.pelvoria.livingwind.wind.WindSnapshot;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class ServerWindCommands {
    private ServerWindCommands() {
    }

    /**
     * The permission check on the root literal covers every subcommand. Brigadier enforces the
     * argument ranges at parse time: strength 0 to 2.5, direction 0 to 360, gust strength 0 to 2
     * for 1 to 120 s, and windy boost 0 to 2 for 5 to 1200 s. Omitted arguments fall back to
     * literals in the tree: a bare gust is 0.45 for 7 s, and a bare windyperiod start is 0.38 for
     * 180 s. The reset branch passes a null profile, which the handler treats as "regenerate".
     */
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("livingwind")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("status")
                        .executes(context -> status(context.getSource())))
                .then(Commands.literal("day_mode")
                        .then(Commands.literal("calm")
                                .executes(context -> dailyProfile(context.getSource(), DailyWindProfile.CALM)))
                        .then(Commands.literal("ordinary")
                                .executes(context -> dailyProfile(context.getSource(), DailyWindProfile.ORDINARY)))
                        .then(Commands.literal("breezy")
                                .executes(context -> dailyProfile(context.getSource(), DailyWindProfile.BREEZY)))
                        .then(Commands.literal("reset")
                                .executes(context -> dailyProfile(context.getSource(), null))))
                .then(Commands.literal("strength")
                        .then(Commands.argument("value", FloatArgumentType.floatArg(0.0F, 2.5F))
                                .executes(context -> strength(context.getSource(), FloatArgumentType.getFloat(context, "value")))))
                .then(Commands.literal("direction")
                        .then(Commands.argument("degrees", FloatArgumentType.floatArg(0.0F, 360.0F))
                                .executes(context -> direction(context.getSource(), FloatArgumentType.getFloat(context, "degrees")))))
                .then(Commands.literal("gust")
                        .executes(context -> gust(context.getSource(), 0.45F, 7))
                        .then(Commands.argument("strength", FloatArgumentType.floatArg(0.0F, 2.0F))
                                .executes(context -> gust(context.getSource(), FloatArgumentType.getFloat(context, "strength"), 7))
                                .then(Commands.argument("seconds", IntegerArgumentType.integer(1, 120))
                                        .executes(context -> gust(context.getSource(), FloatArgumentType.getFloat(context, "strength"), IntegerArgumentType.getInteger(context, "seconds"))))))
                .then(Commands.literal("windyperiod")
                        .then(Commands.literal("start")
                                .executes(context -> windyPeriod(context.getSource(), 0.38F, 180))
                                .then(Commands.argument("boost", FloatArgumentType.floatArg(0.0F, 2.0F))
                                        .executes(context -> windyPeriod(context.getSource(), FloatArgumentType.getFloat(context, "boost"), 180))
                                        .then(Commands.argument("seconds", IntegerArgumentType.integer(5, 1200))
                                                .executes(context -> windyPeriod(context.getSource(), FloatArgumentType.getFloat(context, "boost"), IntegerArgumentType.getInteger(context, "seconds"))))))
                        .then(Commands.literal("stop")
                                .executes(context -> stopWindyPeriod(context.getSource()))))
                .then(Commands.literal("natural")
                        .executes(context -> natural(context.getSource()))));
    }

    /**
     * BREEZY is refused before the saved data is touched when breezy days are disabled in config.
     * CALM, ORDINARY and reset are never blocked by that setting.
     */
    private static int dailyProfile(CommandSourceStack source, DailyWindProfile profile) {
        if (profile == DailyWindProfile.BREEZY && !WindConfig.BREEZY_DAYS_ENABLED.get()) {
            source.sendFailure(Component.literal("Breezy Days are disabled in Living Wind configuration."));
            return 0;
        }

        ServerLevel level = source.getLevel();
        WindSavedData data = WindSavedData.get(level);
        // A null profile asks the saved data to regenerate the natural day mode. Any other value
        // forces that profile. Either call returns false when the saved data declines the change,
        // and that case is reported as wind disabled in this dimension.
        boolean changed = profile == null
                ? data.commandRegenerateDailyProfile(level)
                : data.commandDailyProfile(level, profile);

        if (!changed) {
            source.sendFailure(Component.literal("Living Wind is disabled in this dimension."));
            return 0;
        }

        refreshAndSync(level, data);
        // The profile name is read after refreshAndSync, so for reset the message shows whichever
        // profile the regeneration picked, not null.
        source.sendSuccess(() -> Component.literal("Living Wind Day Mode: "
                        + data.commandCurrentDailyProfile().name()
                        + (profile == null ? " (natural day mode regenerated)." : " (manual, until the next Minecraft day).")),
                false);
        return 1;
    }

    private static int strength(CommandSourceStack source, float value) {
        ServerLevel level = source.getLevel();
        WindSavedData data = WindSavedData.get(level);
        // The game time is passed so the saved data can time the override itself. The 30-second
        // figure in the message is not enforced here.
        data.commandPushStrength(value, level.getGameTime());
        refreshAndSync(level, data);
        source.sendSuccess(() -> Component.literal(String.format(Locale.ROOT,
                "Living Wind strength forced to %.2f for 30 seconds. Gusts, windy periods and weather cannot override it.",
                value)), false);
        return 1;
    }

    private static int direction(CommandSourceStack source, float degrees) {
        ServerLevel level = source.getLevel();
        WindSavedData data = WindSavedData.get(level);
        // As with strength, the saved data decides when natural direction changes resume. This
        // handler only records the push and its start time.
        data.commandPushDirection(degrees, level.getGameTime());
        refreshAndSync(level, data);
        source.sendSuccess(() -> Component.literal(String.format(Locale.ROOT,
                "Living Wind direction pushed to %.1f degrees. Natural direction changes resume in ~30s.",
                degrees)), false);
        return 1;
    }

    private static int gust(CommandSourceStack source, float strength, int seconds) {
        ServerLevel level = source.getLevel();
        WindSavedData data = WindSavedData.get(level);
        // Seconds become ticks here: the default 7 s is 140 ticks, and the 120 s maximum is 2400
        // ticks, so int overflow cannot occur within the parser's range.
        data.commandStartGust(strength, seconds * 20, level.getGameTime());
        refreshAndSync(level, data);
        source.sendSuccess(() -> Component.literal(String.format(Locale.ROOT,
                "Started Living Wind gust: +%.2f for %ds.", strength, seconds)), false);
        return 1;
    }

    private static int windyPeriod(CommandSourceStack source, float boost, int seconds) {
        ServerLevel level = source.getLevel();
        WindSavedData data = WindSavedData.get(level);
        // For example, the default 180 s becomes 3600 ticks, and the 1200 s maximum becomes 24000
        // ticks.
        data.commandStartWindyPeriod(boost, seconds * 20, level.getGameTime());
        refreshAndSync(level, data);
        source.sendSuccess(() -> Component.literal(String.format(Locale.ROOT,
                "Started Living Wind windy period: +%.2f for %ds. Normal variation, weather and gusts continue.",
                boost, seconds)), false);
        return 1;
    }

    private static int stopWindyPeriod(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        WindSavedData data = WindSavedData.get(level);
        // This always returns 1, even when no windy period was active. Whether anything changed is
        // not checked.
        data.commandStopWindyPeriod();
        refreshAndSync(level, data);
        source.sendSuccess(() -> Component.literal("Stopped the current Living Wind windy period for this day."), false);
        return 1;
    }

    private static int natural(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        WindSavedData data = WindSavedData.get(level);
        // The current game time goes to the saved data so it can start natural simulation again
        // from this tick.
        data.commandReturnToNatural(level.getGameTime());
        refreshAndSync(level, data);
        source.sendSuccess(() -> Component.literal("Living Wind returned to natural simulation and requested a fresh random target."), false);
        return 1;
    }

    /**
     * Status does not call refreshAndSync, so it reports the state as of the last tick without
     * changing or broadcasting anything. The first lines come from the WindApi snapshot. The last
     * two are the saved data's own debug text. Locale.ROOT keeps a dot as the decimal separator
     * whatever the server locale, and %+.2f shows the gust's sign, for example +0.45 or -0.10.
     */
    private static int status(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        WindSavedData data = WindSavedData.get(level);
        WindSnapshot snapshot = WindApi.get(level);
        source.sendSuccess(() -> Component.literal(String.format(Locale.ROOT,
                        "Living Wind | server wind %.2f @ %.1f°\nTurbulence %.2f | gust %+.2f | windy %s | front %s\n%s\n%s",
                        snapshot.strength(),
                        snapshot.directionDegrees(),
                        snapshot.turbulence(),
                        snapshot.gustStrength(),
                        snapshot.windyPeriod(),
                        snapshot.stormFront(),
                        data.debugSummary(level, false),
                        data.debugFactors(level))),
                false);
        return 1;
    }

    /**
     * Order matters here: the tick runs first so the snapshot built for the broadcast already
     * reflects the command. Sending first would push the previous values until the next periodic
     * sync.
     */
    private static void refreshAndSync(ServerLevel level, WindSavedData data) {
        data.tick(level);
        WindNetworking.sendToLevel(level, WindApi.get(level));
    }
}

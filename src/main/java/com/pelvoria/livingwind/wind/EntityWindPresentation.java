/*
 * Maps entity-wind config keys to the UI group they are shown in, flags the two downwind settings
 * that belong to a weather-block section, and gives the label for the downwind choice.
 */
package com.pelvoria.livingwind.wind;

public final class EntityWindPresentation {
    private EntityWindPresentation() {
    }

    /**
     * Exact, case-sensitive switch on the key. Keys not listed here, unknown ones included, fall
     * into entityGeneral, the same group as enabled.
     */
    public static String group(String key) {
        return switch (key) {
            case "enabled",
                    "checkShelter",
                    "playerDirectionalWind" -> "entityGeneral";
            case "players",
                    "playerGroundedMultiplier",
                    "playerMultiplier",
                    "playerGroundWindThreshold",
                    "playerAirWindThreshold",
                    "playerGroundedWindMode",
                    "playerDirectionalMultiplier" -> "entityPlayers";
            case "mobs",
                    "mobGroundedMultiplier",
                    "mobMultiplier",
                    "mobGroundedWindMode",
                    "mobDirectionalMultiplier" -> "entityMobs";
            case "projectiles",
                    "projectileMultiplier",
                    "boats",
                    "boatMultiplier",
                    "droppedItems",
                    "droppedItemMultiplier" -> "entityOther";
            case "clearWeatherMultiplier",
                    "rainMultiplier",
                    "thunderMultiplier" -> "entityWeather";
            case "entityBlacklist",
                    "entityMultipliers",
                    "projectileBlacklist",
                    "entityBlacklistExceptions",
                    "projectileBlacklistExceptions",
                    "serverShelterBlockOverrides" -> "entityFilters";
            default -> "entityGeneral";
        };
    }

    /**
     * Exact, case-sensitive match against the two keys; a null key gives false.
     */
    public static boolean weatherBlock(String key) {
        return "windVanePointsDownwind".equals(key)
                || "windmillPointsDownwind".equals(key);
    }

    public static String directionLabel(boolean likeWeatherVanes) {
        return likeWeatherVanes ? "With Wind" : "Into Wind";
    }
}

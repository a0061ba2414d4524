/*
 * Holds a fixed list of projectile entity ids and answers membership queries against a hashed copy
 * of it. Nothing here reads configuration; callers decide how these ids combine with any user
 * settings.
 */
package com.pelvoria.livingwind.wind;

import java.util.List;
import java.util.Set;

/** Shipped projectile exclusions. */
public final class BuiltinProjectileBlacklist {
    /**
     * Ids are full namespace:path strings in lowercase. Matching is exact, so an entry must be
     * spelled exactly as the registry key string. List.of rejects null entries when the class is
     * initialised.
     */
    public static final List<String> IDS = List.of(
            // Mekanism.
            "mekanism:flame",

            // Mowzie's Mobs.
            "mowziesmobs:boulder_projectile",
            "mowziesmobs:rock_sling",
            "mowziesmobs:boulder_platform",
            "mowziesmobs:boulder_platform_crumbling",
            "mowziesmobs:ice_ball",
            "mowziesmobs:poison_ball",
            "mowziesmobs:sunstrike",
            "mowziesmobs:solar_beam",
            "mowziesmobs:ice_breath",
            "mowziesmobs:axe_attack",
            "mowziesmobs:super_nova",
            "mowziesmobs:fissure",
            "mowziesmobs:fissure_piece",
            "mowziesmobs:earth_spike",

            // Immersive Engineering.
            "immersiveengineering:railgun_shot",
            "immersiveengineering:revolver_shot",
            "immersiveengineering:revolver_shot_flare",
            "immersiveengineering:revolver_shot_homing",
            "immersiveengineering:revolver_shot_wolfpack",
            "immersiveengineering:skyline_hook",
            "immersiveengineering:sawblade",
            "immersiveengineering:chemthrower_shot",

            // Iron's Spells.
            "irons_spellbooks:magic_missile",
            "irons_spellbooks:cone_of_cold",
            "irons_spellbooks:blood_slash",
            "irons_spellbooks:electrocute",
            "irons_spellbooks:firebolt",
            "irons_spellbooks:icicle",
            "irons_spellbooks:fire_breath",
            "irons_spellbooks:dragon_breath",
            "irons_spellbooks:lightning_lance",
            "irons_spellbooks:wither_skull",
            "irons_spellbooks:creeper_head",
            "irons_spellbooks:small_fireball",
            "irons_spellbooks:fireball",
            "irons_spellbooks:ice_block_projectile",
            "irons_spellbooks:poison_cloud",
            "irons_spellbooks:sunbeam",
            "irons_spellbooks:dragon_breath_pool",
            "irons_spellbooks:poison_breath",
            "irons_spellbooks:poison_splash",
            "irons_spellbooks:acid_orb",
            "irons_spellbooks:black_hole",
            "irons_spellbooks:blood_needle",
            "irons_spellbooks:fire_field",
            "irons_spellbooks:magma_ball",
            "irons_spellbooks:comet",
            "irons_spellbooks:healing_aoe",
            "irons_spellbooks:earthquake_aoe",
            "irons_spellbooks:blizzard_aoe",
            "irons_spellbooks:guiding_bolt",
            "irons_spellbooks:gust",
            "irons_spellbooks:chain_lightning",
            "irons_spellbooks:devour_jaw",
            "irons_spellbooks:arrow_volley",
            "irons_spellbooks:stomp_aoe",
            "irons_spellbooks:lightning_strike",
            "irons_spellbooks:echoing_strike",
            "irons_spellbooks:ball_lightning",
            "irons_spellbooks:ice_spike",
            "irons_spellbooks:fire_eruption",
            "irons_spellbooks:fiery_dagger",
            "irons_spellbooks:thunderstep_orb",
            "irons_spellbooks:frost_field",
            "irons_spellbooks:fang_swirl",
            "irons_spellbooks:arcane_shackle",
            "irons_spellbooks:echoing_sword",

            // Cataclysm projectiles and ability/attack objects.
            "cataclysm:lava_bomb",
            "cataclysm:flare_bomb",
            "cataclysm:ender_guardian_bullet",
            "cataclysm:void_shard",
            "cataclysm:blazing_bone",
            "cataclysm:spark",
            "cataclysm:ignis_fireball",
            "cataclysm:ignis_abyss_fireball",
            "cataclysm:laser_beam",
            "cataclysm:wither_missile",
            "cataclysm:wither_homing_missile",
            "cataclysm:wither_howitzer",
            "cataclysm:accretion",
            "cataclysm:abyss_orb",
            "cataclysm:void_howitzer",
            "cataclysm:earthquake",
            "cataclysm:amethyst_cluster_projectile",
            "cataclysm:sandstorm_projectile",
            "cataclysm:cursed_sandstorm",
            "cataclysm:ancient_desert_stele",
            "cataclysm:octo_ink",
            "cataclysm:water_spear",
            "cataclysm:lightning_spear",

            // Skylands.
            "skylands:eye_ofts_projectile",
            "skylands:fire_wave");

    /**
     * Must stay below IDS. Static fields initialise in textual order, so placed above it IDS would
     * still be null and class loading would fail. Set.copyOf keeps one copy of any duplicate and
     * gives hashed lookup in place of a scan of about a hundred entries.
     */
    private static final Set<String> LOOKUP = Set.copyOf(IDS);

    public static boolean contains(String id) {
        // The id is not trimmed or lowercased, so "Cataclysm:spark" does not match. A null id
        // makes the immutable set throw NullPointerException, where a mutable set would return
        // false.
        return LOOKUP.contains(id);
    }

    private BuiltinProjectileBlacklist() {}
}

package com.pelvoria.livingwind.client;

import com.pelvoria.livingwind.client.access.WindParticleAccess;
import com.pelvoria.livingwind.wind.WindMath;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Optional Skylands adapter for wind-driven cloud particles and for particles that Skylands
 * anchors at their source.
 */
public final class SkyLandsParticleWindCompat {
    /**
     * Identifiers are parsed once and compared with equals, so a null id passed in never matches
     * any of them.
     */
    private static final Identifier BIG_CLOUD = Identifier.tryParse("skylands:cloud_barrier_3");
    private static final Identifier SMALL_CLOUD = Identifier.tryParse("skylands:cloud");
    private static final Identifier STAFF = Identifier.tryParse("skylands:cloud_staff");
    private static final Identifier CLOUD_BLOCK = Identifier.tryParse("skylands:cloud_block");
    private static final Identifier SOLERO = Identifier.tryParse("skylands:solero_cactus");
    private static final Identifier LUNERO = Identifier.tryParse("skylands:lunero_cactus");
    private static final Identifier VANILLA_FLAME = Identifier.tryParse("minecraft:flame");
    private static final Identifier VANILLA_SNOWFLAKE = Identifier.tryParse("minecraft:snowflake");
    private static final Identifier CACTUS_PIXEL =
        Identifier.tryParse("skylands:cactus_warm_pixel");
    private static final Identifier STORM_SMOKE = Identifier.tryParse("skylands:cloud_smoke");
    private static final Identifier STORM_SMOKE_1 = Identifier.tryParse("skylands:cloud_smoke_1");
    private record CactusProbe(int x, int y, int z, boolean flame) { }
    /**
     * Shared mutable cache. sourceAnchoredAtSpawn returns before any cache access unless the caller
     * is on the client thread, so only that thread touches it.
     */
    private static final Map<CactusProbe, Boolean> CACTUS_PROBE_CACHE = new HashMap<>();
    private static ClientLevel cachedLevel;
    private static long cachedEpoch = Long.MIN_VALUE;

    private SkyLandsParticleWindCompat() { }

    /** True for the large and small Skylands cloud particles. */
    public static boolean isCloud(@Nullable final Identifier id) {
        return BIG_CLOUD.equals(id) || SMALL_CLOUD.equals(id);
    }

    /**
     * True when the particle belongs to a Skylands source that anchors it: storm smoke with its
     * fixed spawn velocity, staff clouds over cloud blocks, and flames or snowflakes near cacti.
     */
    public static boolean sourceAnchoredAtSpawn(
        @Nullable final Identifier id,
        final double x,
        final double y,
        final double z,
        final double vx,
        final double vy,
        final double vz
    ) {
        // Storm smoke is recognised only by its exact spawn velocity: vertical 0.08 and horizontal
        // speed 0.65, each within 0.00001.
        if (
            (STORM_SMOKE.equals(id) || STORM_SMOKE_1.equals(id))
            && Math.abs(vy - 0.08D) < 0.00001D
            && Math.abs(Math.hypot(vx, vz) - 0.65D) < 0.00001D
        ) return true;
        if (!SMALL_CLOUD.equals(id) && !VANILLA_FLAME.equals(id)
            && !VANILLA_SNOWFLAKE.equals(id)) return false;
        // Cloud, flame and snowflake anchoring is checked only when this particle type is in the
        // registry.
        if (!BuiltInRegistries.PARTICLE_TYPE.containsKey(CACTUS_PIXEL)) return false;
        final Minecraft mc = Minecraft.getInstance();
        // Off the client thread the answer is always false, so level, player and cache are never
        // read there.
        if (!mc.isSameThread()) return false;
        final ClientLevel level = mc.level;
        if (level == null) return false;
        final BlockPos origin = BlockPos.containing(x, y, z);
        if (SMALL_CLOUD.equals(id))
        {
            final ItemStack held = mc.player == null ? ItemStack.EMPTY : mc.player.getMainHandItem();
            if (!STAFF.equals(BuiltInRegistries.ITEM.getKey(held.getItem()))) return false;
            // An unloaded origin chunk gives false without reading the block state.
            if (!level.hasChunkAt(origin)) return false;
            return CLOUD_BLOCK.equals(
                BuiltInRegistries.BLOCK.getKey(level.getBlockState(origin).getBlock())
            );
        }
        // Flames are matched to SOLERO cacti and snowflakes to LUNERO cacti.
        final boolean flame = VANILLA_FLAME.equals(id);
        final var matching = flame ? SOLERO : LUNERO;
        // Probe results are cached per level and reset every 10 game ticks.
        final long epoch = level.getGameTime() / 10L;
        if (level != cachedLevel || epoch != cachedEpoch) {
            cachedLevel = level;
            cachedEpoch = epoch;
            CACTUS_PROBE_CACHE.clear();
        }
        // The key includes the flame flag, because one block position gives different answers for
        // SOLERO and LUNERO.
        final CactusProbe probe = new CactusProbe(
            origin.getX(), origin.getY(), origin.getZ(), flame
        );
        final Boolean cached = CACTUS_PROBE_CACHE.get(probe);
        if (cached != null) return cached.booleanValue();
        final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dx = -2; dx <= 2; dx++) {
            for (int dy = -2; dy <= 2; dy++) {
                for (int dz = -2; dz <= 2; dz++) {
                    cursor.set(origin.getX() + dx, origin.getY() + dy, origin.getZ() + dz);
                    // Blocks in unloaded chunks count as no cactus; the cached false stays until
                    // the next epoch.
                    if (!level.hasChunkAt(cursor)) continue;
                    if (matching.equals(BuiltInRegistries.BLOCK.getKey(
                        level.getBlockState(cursor).getBlock()
                    ))) {
                        // One matching cactus in the 5³ area is enough; skip the rest of the scan.
                        cacheCactusProbe(probe, true);
                        return true;
                    }
                }
            }
        }
        cacheCactusProbe(probe, false);
        return false;
    }

    private static void cacheCactusProbe(final CactusProbe probe, final boolean near) {
        // The cache holds at most 384 entries. When full, it is emptied completely rather than
        // trimmed.
        if (CACTUS_PROBE_CACHE.size() >= 384) CACTUS_PROBE_CACHE.clear();
        CACTUS_PROBE_CACHE.put(probe, near);
    }

    /** NaN means the particle is not handled here; otherwise the X component of the cloud drift. */
    public static double replacementX(
        @Nullable final Identifier id,
        @Nullable final Particle particle
    ) {
        return replacement(id, particle, true);
    }

    public static double replacementZ(
        @Nullable final Identifier id,
        @Nullable final Particle particle
    ) {
        return replacement(id, particle, false);
    }

    /**
     * NaN means not handled here. 0.0 means a handled cloud that gets no drift.
     */
    private static double replacement(
        @Nullable final Identifier id,
        @Nullable final Particle particle,
        final boolean xAxis
    ) {
        if (!isCloud(id) || particle == null || !(particle instanceof WindParticleAccess access)) {
            return Double.NaN;
        }
        if (
            access.livingwind$isSkylandsSourceAnchored()
            || !ClientWindState.hasServerState()
            || ClientWindState.dimensionWindDisabled()
            || !ParticleWindFilter.shouldAffect(id, particle)
            || ParticleWaterProtection.isSubmerged(
                access.livingwind$getPositionX(),
                access.livingwind$getPositionY(),
                access.livingwind$getPositionZ()
            )
        ) return Double.NaN;
        // Sample the wind at the particle's full position.
        double px = access.livingwind$getPositionX();
        double py = access.livingwind$getPositionY();
        double pz = access.livingwind$getPositionZ();
        double vx = ClientWindState.windXAt(px, py, pz);
        double vz = ClientWindState.windZAt(px, py, pz);
        double length = Math.hypot(vx, vz);
        final boolean bigCloud = BIG_CLOUD.equals(id);
        // Example: a wind vector of (0.00005, 0) is treated as no local wind.
        if (length < 0.0001D) {
            // Without local wind, large clouds fall back to the global wind direction.
            if (!bigCloud) return 0.0D;
            vx = WindMath.windX(1.0F, ClientWindState.directionDegrees());
            vz = WindMath.windZ(1.0F, ClientWindState.directionDegrees());
            length = Math.hypot(vx, vz);
            if (length < 0.0001D) return 0.0D;
        }
        // Speed always comes from local wind, so in the global-direction fallback it is near 0.
        // Large clouds then drift at 0.020 times response.
        final double speed = Math.hypot(
            ClientWindState.windXAt(px, py, pz), ClientWindState.windZAt(px, py, pz)
        );
        // A negative response is clamped to 0, which removes drift instead of reversing it.
        final double response = Math.max(0.0D, ParticleWindFilter.skylandsParticleResponse(id));
        final double desired;
        if (bigCloud) {
            // Example: speed 1.0 and response 1 give 0.020 + 0.085 = 0.105. Speed 3 gives 0.275,
            // which the cap below holds at 0.15.
            desired = (0.020D + 0.085D * Mth.clamp(speed, 0.0D, 3.0D)) * response;
        } else {
            // Example: speed 1.7 and response 1 give 0.0153, which the cap below holds at 0.014.
            desired = Mth.clamp(speed, 0.0D, 1.7D) * 0.009D * response;
        }
        final double pixels = Math.min(desired, bigCloud ? 0.15D : 0.014D);
        // The direction is normalised to unit length, so only pixels sets the drift size.
        return ((xAxis ? vx : vz) / length) * pixels;
    }
}

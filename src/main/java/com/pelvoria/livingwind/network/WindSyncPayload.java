/*
 * Defines the wind sync packet as a record whose components are the wire fields. from gathers them
 * on the server: the snapshot's wind values, a flags word of switches, config values, multipliers
 * scaled for the player or vehicle, and cloud drift from WindSavedData. STREAM_CODEC writes and
 * reads the components in one fixed order, and the flag accessors turn single bits of flags back
 * into booleans on the client. The codec order, the constructor order and the bit values in from
 * and in the accessors must change together.
 */
package com.pelvoria.livingwind.network;

import com.pelvoria.livingwind.LivingWind;
import com.pelvoria.livingwind.compat.MekanismWindMath;
import com.pelvoria.livingwind.config.WindConfig;
import com.pelvoria.livingwind.server.WindSavedData;
import com.pelvoria.livingwind.wind.CloudDrift;
import com.pelvoria.livingwind.wind.EntityWindFilter;
import com.pelvoria.livingwind.wind.GroundedWindMode;
import com.pelvoria.livingwind.wind.ShelterRules;
import com.pelvoria.livingwind.wind.WindSnapshot;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * decode and from both call the constructor in this component order. Inserting a field means
 * updating decode, encode and from in step; otherwise values shift into the wrong components.
 */
public record WindSyncPayload(float strength, float directionDegrees, float turbulence, float directionInstability,
                              float gustStrength, int flags, long gameTime, boolean altitudeScalingEnabled,
                              int altitudeMinY, int altitudeMaxY, float altitudeMinMultiplier, float altitudeMaxMultiplier,
                              float treasureBalloonsWindMultiplier, boolean entityWindPlayers, float entityWindClearWeatherMultiplier,
                              float entityWindRainMultiplier, float entityWindThunderMultiplier,
                              float entityWindPlayerMultiplier, float entityWindPlayerGroundedMultiplier,
                              boolean entityWindBoats, float entityWindBoatMultiplier, boolean gliderWindEnabled,
                              float gliderWindInfluence, float createAtmosphericsWindMultiplier,
                              String debugSummary, float playerGroundWindThreshold, float playerAirWindThreshold,
                              boolean playerDirectionalWind, float playerDirectionalMultiplier,
                              // 服务端把遮蔽规则、维度和云位置同步给客户端。
                              String shelterRules, String cloudDimension, CloudDrift.Sample cloudDrift,
                              float alekiShipsWindScale, float mekanismWindFactor, float ieWindmillFactor,
                              float ieGliderWindInfluence, float immersiveAircraftWindInfluence
) implements CustomPacketPayload {
    /**
     * WindNetworking registers the payload under this id, built by LivingWind.id with the path
     * wind_sync.
     */
    public static final Type<WindSyncPayload> TYPE = new Type<>(LivingWind.id("wind_sync"));

    /**
     * decode and encode mirror each other field for field. Any difference in order or type
     * corrupts every later field and usually reads past the end of the buffer.
     */
    public static final StreamCodec<ByteBuf, WindSyncPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public WindSyncPayload decode(ByteBuf input) {
            // Java evaluates arguments left to right, so the reads happen exactly in argument
            // order. The four doubles for CloudDrift.Sample.checked are consumed as x, z, vx, vz,
            // matching encode, before the five trailing floats.
            return new WindSyncPayload(
                    input.readFloat(), input.readFloat(), input.readFloat(), input.readFloat(), input.readFloat(),
                    ByteBufCodecs.VAR_INT.decode(input), ByteBufCodecs.VAR_LONG.decode(input),
                    input.readBoolean(), ByteBufCodecs.VAR_INT.decode(input), ByteBufCodecs.VAR_INT.decode(input),
                    input.readFloat(), input.readFloat(), input.readFloat(),
                    input.readBoolean(), input.readFloat(), input.readFloat(), input.readFloat(), input.readFloat(), input.readFloat(),
                    input.readBoolean(), input.readFloat(), input.readBoolean(), input.readFloat(), input.readFloat(), ByteBufCodecs.STRING_UTF8.decode(input), input.readFloat(), input.readFloat(), input.readBoolean(), input.readFloat(), ByteBufCodecs.STRING_UTF8.decode(input), ByteBufCodecs.STRING_UTF8.decode(input), CloudDrift.Sample.checked(input.readDouble(), input.readDouble(), input.readDouble(), input.readDouble()),
                    input.readFloat(), input.readFloat(), input.readFloat(), input.readFloat(), input.readFloat());
        }

        @Override
        public void encode(ByteBuf output, WindSyncPayload payload) {
            // A float takes four bytes, a boolean one and a double eight. Only flags, gameTime and
            // the two altitude bounds are variable-length.
            output.writeFloat(payload.strength());
            output.writeFloat(payload.directionDegrees());
            output.writeFloat(payload.turbulence());
            output.writeFloat(payload.directionInstability());
            output.writeFloat(payload.gustStrength());
            // The highest bits set in from() are the grounded mode's 16-18, so flags take at most
            // three VarInt bytes.
            ByteBufCodecs.VAR_INT.encode(output, payload.flags());
            // VAR_LONG grows with the value: a gameTime of 24000 lies between 2^14 and 2^21, so it
            // takes three bytes.
            ByteBufCodecs.VAR_LONG.encode(output, payload.gameTime());
            output.writeBoolean(payload.altitudeScalingEnabled());
            // Minecraft's VarInt does no sign folding, so a negative bound such as -64 always
            // takes five bytes, while 320 takes two.
            ByteBufCodecs.VAR_INT.encode(output, payload.altitudeMinY());
            ByteBufCodecs.VAR_INT.encode(output, payload.altitudeMaxY());
            output.writeFloat(payload.altitudeMinMultiplier());
            output.writeFloat(payload.altitudeMaxMultiplier());
            output.writeFloat(payload.treasureBalloonsWindMultiplier());
            output.writeBoolean(payload.entityWindPlayers());
            output.writeFloat(payload.entityWindClearWeatherMultiplier());
            output.writeFloat(payload.entityWindRainMultiplier());
            output.writeFloat(payload.entityWindThunderMultiplier());
            output.writeFloat(payload.entityWindPlayerMultiplier());
            output.writeFloat(payload.entityWindPlayerGroundedMultiplier());
            output.writeBoolean(payload.entityWindBoats());
            output.writeFloat(payload.entityWindBoatMultiplier());
            output.writeBoolean(payload.gliderWindEnabled());
            output.writeFloat(payload.gliderWindInfluence());
            output.writeFloat(payload.createAtmosphericsWindMultiplier());
            // STRING_UTF8 caps a string at 32767 characters and throws on encode past that, which
            // would stop this packet from being sent.
            ByteBufCodecs.STRING_UTF8.encode(output, payload.debugSummary());
            output.writeFloat(payload.playerGroundWindThreshold());
            output.writeFloat(payload.playerAirWindThreshold());
            output.writeBoolean(payload.playerDirectionalWind());
            output.writeFloat(payload.playerDirectionalMultiplier());
            ByteBufCodecs.STRING_UTF8.encode(output, payload.shelterRules());
            ByteBufCodecs.STRING_UTF8.encode(output, payload.cloudDimension());
            // decode rebuilds the drift sample through CloudDrift.Sample.checked from these same
            // four values, in this order.
            output.writeDouble(payload.cloudDrift().x());
            output.writeDouble(payload.cloudDrift().z());
            output.writeDouble(payload.cloudDrift().vx());
            output.writeDouble(payload.cloudDrift().vz());
            output.writeFloat(payload.alekiShipsWindScale());
            // These two factors travel exactly as from() set them, including the -1.0 sentinel
            // when the option is off. -1.0 is exact in a float.
            output.writeFloat(payload.mekanismWindFactor());
            output.writeFloat(payload.ieWindmillFactor());
            output.writeFloat(payload.ieGliderWindInfluence());
            output.writeFloat(payload.immersiveAircraftWindInfluence());
        }
    };

    /**
     * Builds the payload for one player. snapshot is the wind already chosen for that player,
     * windDisabled marks a blacklisted dimension, and debugSummary is copied as given. Each
     * WindConfig value is read at call time, so a config change reaches clients with the next
     * sync. Example: a windy, stormy snapshot in a blacklisted dimension with every option off
     * gives 1 | 2 | 64 = 67, plus the grounded mode's bits. windDisabled() then sees 67 & 64 = 64
     * and returns true.
     */
    public static WindSyncPayload from(ServerPlayer player, WindSnapshot snapshot, boolean windDisabled, String debugSummary) {
        // The grounded mode is resolved against PLAYER_DIRECTIONAL_WIND through visible(). Only
        // its flags() bits are sent, OR-ed into the same word.
        GroundedWindMode groundedWindMode = WindConfig.PLAYER_GROUNDED_WIND_MODE.get();
        // Bits: 1 windy, 2 storm, 4 windmills, 8 high seas, 16 small ships, 32 balloons, 64
        // disabled, 256 shelter, 512 atmospherics, 1024 Nifty Ships, 2048 IE glider, 4096
        // Immersive Aircraft. The grounded mode contributes its own bits. Any
        // of these it also sets is read back by the accessors below.
        int flags = groundedWindMode.visible(WindConfig.PLAYER_DIRECTIONAL_WIND.get()).flags()
                | (snapshot.windyPeriod() ? 1 : 0)
                | (snapshot.stormFront() ? 2 : 0)
                | (WindConfig.CREATE_WINDMILLS_ENABLED.get() ? 4 : 0)
                | (WindConfig.HIGH_SEAS_WIND_ENABLED.get() ? 8 : 0)
                | (WindConfig.SMALL_SHIPS_WIND_ENABLED.get() ? 16 : 0)
                | (WindConfig.TREASURE_BALLOONS_WIND_ENABLED.get() ? 32 : 0)
                | (windDisabled ? 64 : 0)
                | (WindConfig.ENTITY_WIND_CHECK_SHELTER.get() ? 256 : 0)
                | (WindConfig.CREATE_ATMOSPHERICS_WIND_ENABLED.get() ? 512 : 0)
                | (WindConfig.ALEKI_SHIPS_WIND_ENABLED.get() ? 1024 : 0)
                | (WindConfig.IE_GLIDER_WIND_ENABLED.get() ? 2048 : 0)
                | (WindConfig.IMMERSIVE_AIRCRAFT_WIND_ENABLED.get() ? 4096 : 0);
        // Cloud drift comes from the WindSavedData of the player's own level, whichever snapshot
        // was passed in. When wind is disabled, the next step sends its stationary form instead.
        CloudDrift.Sample localCloudDrift = WindSavedData.get(player.level()).cloudDrift();
        // 风禁用时发送静止的云。
        CloudDrift.Sample cloudDrift = windDisabled ? localCloudDrift.stationary() : localCloudDrift;
        // The arguments follow the record component order exactly. The player and grounded
        // multipliers are the config value times EntityWindFilter.multiplier(player), computed in
        // double and then narrowed: a config of 1.5 and a filter value of 0.5 send 0.75. The boat
        // multiplier uses the player's current vehicle instead. entityWindPlayers and
        // entityWindBoats are true only when ENTITY_WIND_ENABLED is also on. cloudDimension is the
        // identifier string of the player's level. The IE windmill factor reuses
        // MekanismWindMath.factor with the IE influence.
        return new WindSyncPayload(
                snapshot.strength(), snapshot.directionDegrees(), snapshot.turbulence(),
                snapshot.directionInstability(), snapshot.gustStrength(), flags, snapshot.gameTime(),
                WindConfig.ALTITUDE_SCALING_ENABLED.get(), WindConfig.ALTITUDE_MIN_Y.get(), WindConfig.ALTITUDE_MAX_Y.get(),
                WindConfig.ALTITUDE_MIN_MULTIPLIER.get().floatValue(), WindConfig.ALTITUDE_MAX_MULTIPLIER.get().floatValue(),
                WindConfig.TREASURE_BALLOONS_WIND_MULTIPLIER.get().floatValue(),
                WindConfig.ENTITY_WIND_ENABLED.get() && WindConfig.ENTITY_WIND_PLAYERS.get(),
                WindConfig.ENTITY_WIND_CLEAR_WEATHER_MULTIPLIER.get().floatValue(),
                WindConfig.ENTITY_WIND_RAIN_MULTIPLIER.get().floatValue(),
                WindConfig.ENTITY_WIND_THUNDER_MULTIPLIER.get().floatValue(),
                (float) (WindConfig.ENTITY_WIND_PLAYER_MULTIPLIER.get() * EntityWindFilter.multiplier(player)),
                (float) (WindConfig.ENTITY_WIND_PLAYER_GROUNDED_MULTIPLIER.get() * EntityWindFilter.multiplier(player)),
                WindConfig.ENTITY_WIND_ENABLED.get() && WindConfig.ENTITY_WIND_BOATS.get(),
                (float) (WindConfig.ENTITY_WIND_BOAT_MULTIPLIER.get() * EntityWindFilter.multiplier(player.getVehicle())), WindConfig.GLIDER_WIND_ENABLED.get(), WindConfig.GLIDER_WIND_INFLUENCE.get().floatValue(), WindConfig.CREATE_ATMOSPHERICS_WIND_MULTIPLIER.get().floatValue(), debugSummary,
                WindConfig.PLAYER_GROUND_WIND_THRESHOLD.get().floatValue(), WindConfig.PLAYER_AIR_WIND_THRESHOLD.get().floatValue(), WindConfig.PLAYER_DIRECTIONAL_WIND.get(), WindConfig.PLAYER_DIRECTIONAL_MULTIPLIER.get().floatValue(),
                ShelterRules.serverWire(), player.level().dimension().identifier().toString(), cloudDrift,
                WindConfig.ALEKI_SHIPS_WIND_SCALE.get().floatValue(),
                // A factor below 0 tells the client to leave the other mod's own value.
                WindConfig.MEKANISM_WIND_ENABLED.get()
                        ? (float) MekanismWindMath.factor(snapshot.strength(), WindConfig.MEKANISM_WIND_INFLUENCE.get()) : -1.0F,
                WindConfig.IE_WINDMILL_WIND_ENABLED.get()
                        ? (float) MekanismWindMath.factor(snapshot.strength(), WindConfig.IE_WINDMILL_WIND_INFLUENCE.get()) : -1.0F,
                WindConfig.IE_GLIDER_WIND_INFLUENCE.get().floatValue(),
                WindConfig.IMMERSIVE_AIRCRAFT_WIND_INFLUENCE.get().floatValue());
    }

    public boolean valkyrienSailsWindEnabled() {
        return false;
    }

    public float valkyrienSailsWindMultiplier() {
        return 1.0F;
    }

    /**
     * from() sets bit 64 only when sendToPlayer found the player's dimension blacklisted.
     */
    public boolean windDisabled() {
        return (flags & 64) != 0;
    }

    /**
     * Bit 256 mirrors ENTITY_WIND_CHECK_SHELTER as it stood when from() ran.
     */
    public boolean entityWindCheckShelter() {
        return (flags & 256) != 0;
    }

    /**
     * Bits 1 and 2 come from the snapshot that was sent, not from config.
     */
    public boolean windyPeriod() {
        return (flags & 1) != 0;
    }

    public boolean stormFront() {
        return (flags & 2) != 0;
    }

    /**
     * Each test is (flags & bit) != 0, so other bits never change the answer. A flags value of 4 |
     * 8 = 12 makes this and highSeasWindEnabled true and every other accessor here false.
     */
    public boolean createWindmillsEnabled() {
        return (flags & 4) != 0;
    }

    public boolean treasureBalloonsWindEnabled() {
        return (flags & 32) != 0;
    }

    public boolean smallShipsWindEnabled() {
        return (flags & 16) != 0;
    }

    /**
     * WindNetworking's client handler reads this to set ClientWindState's high-seas switch
     * separately from accept.
     */
    public boolean highSeasWindEnabled() {
        return (flags & 8) != 0;
    }

    public boolean createAtmosphericsWindEnabled() {
        return (flags & 512) != 0;
    }

    public boolean alekiShipsWindEnabled() {
        return (flags & 1024) != 0;
    }

    public boolean ieGliderWindEnabled() {
        return (flags & 2048) != 0;
    }

    public boolean immersiveAircraftWindEnabled() {
        return (flags & 4096) != 0;
    }

    /**
     * Returns the shared TYPE, which ties this payload to the codec registered for it.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

}

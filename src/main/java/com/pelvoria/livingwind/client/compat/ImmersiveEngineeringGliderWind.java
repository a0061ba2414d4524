package com.pelvoria.livingwind.client.compat;

import com.pelvoria.livingwind.client.ClientWindState;
import com.pelvoria.livingwind.compat.ImmersiveEngineeringGliderMath;
import com.pelvoria.livingwind.wind.GameplayShelter;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/** Applies ordinary gameplay wind to the Immersive Engineering Glider's flight equation. */
public final class ImmersiveEngineeringGliderWind {
    private static final Identifier GLIDER =
        Identifier.tryParse("immersiveengineering:glider");

    private ImmersiveEngineeringGliderWind() {}

    /**
     * @return true when this class owns the player's movement impulse.
     */
    public static boolean tick(Player player) {
        // Zero or negative influence turns the wind off for the glider, and the player keeps
        // normal handling.
        float influence = ClientWindState.ieGliderWindInfluence();
        if (influence <= 0.0F
                || !player.isFallFlying()
                || !player.isAlive()
                || player.isSpectator()
                || player.getAbilities().flying
                || player.isPassenger()) {
            // Returning false hands the player's movement back to ordinary handling.
            return false;
        }

        // Only an airborne player wearing the IE glider in the chest slot runs this equation.
        if (player.onGround()
                || player.isInWaterOrBubble()
                || player.isInLava()
                || !GLIDER.equals(BuiltInRegistries.ITEM.getKey(player.getItemBySlot(EquipmentSlot.CHEST).getItem()))) {
            return false;
        }

        // Do not add impulse when the player is under cover.
        if (!GameplayShelter.openSky(player.level(), player.blockPosition().above())) return true;

        // Only horizontal wind is added, but the vertical speed is passed in so the speed cap
        // counts the fall speed as well.
        Vec3 v = player.getDeltaMovement();
        ImmersiveEngineeringGliderMath.Impulse impulse = ImmersiveEngineeringGliderMath.impulse(
            v.x, v.y, v.z, ClientWindState.localWindX(), ClientWindState.localWindZ(), influence);
        if (impulse.x() != 0.0 || impulse.z() != 0.0) {
            player.setDeltaMovement(v.add(impulse.x(), 0.0, impulse.z()));
            // hasImpulse is set only when the velocity actually changed. A sheltered or calm tick
            // still returns true with no push.
            player.hasImpulse = true;
        }
        return true;
    }
}

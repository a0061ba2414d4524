package com.pelvoria.livingwind.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelvoria.livingwind.server.SableWindMath;

import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The rules of the compat helpers that turn Living Wind into the other mods' quantities. */
class CompatRulesTest {
    @Test
    void createWindmillTargetAndApproach() {
        // A stopped windmill stays stopped; calm air still turns a running one slowly.
        assertEquals(0.0F, CreateWindmillScaling.targetRpm(0.0F, 1.0F, 0.5F, 1.5F, 1.0F));
        assertEquals(CreateWindmillScaling.CALM_RPM, CreateWindmillScaling.targetRpm(16.0F, 0.0F, 0.5F, 1.5F, 1.0F));
        // Strength 1.5 of 0..2 gives multiplier 1.25: 16 rpm becomes 20.
        assertEquals(20.0F, CreateWindmillScaling.targetRpm(16.0F, 1.5F, 0.5F, 1.5F, 1.0F));
        // Steps are capped, and changes below the threshold are ignored.
        assertEquals(18.0F, CreateWindmillScaling.approachRpm(16.0F, 20.0F, 2.0F, 0.5F));
        assertEquals(16.0F, CreateWindmillScaling.approachRpm(16.0F, 16.3F, 2.0F, 0.5F));
    }

    @Test
    void mekanismFactorAndHeadingScale() {
        assertEquals(1.0D, MekanismWindMath.factor(0.5D, 1.0D));
        assertEquals(3.0D, MekanismWindMath.factor(2.5D, 1.0D));
        assertEquals(0.0D, MekanismWindMath.factor(0.0D, 1.0D));
        assertEquals(1.0D, MekanismWindMath.factor(0.8D, -1.0D));
        // The shortest way from 350 to 10 is +20; doubled it ends at 390 % 360 = 30.
        assertEquals(30.0D, MekanismWindMath.scaledAngle(350.0D, 10.0D, 2.0D), 1.0E-9);
    }

    @Test
    void immersiveAircraftResponseAndDrift() {
        assertEquals(4.0D, ImmersiveAircraftWindMath.response(0.1D, 3.0D));
        ImmersiveAircraftWindMath.Drift drift = ImmersiveAircraftWindMath.drift(0.0D, 3.0D, 1.0D);
        assertEquals(0.0D, drift.x());
        assertEquals(0.025D, drift.z(), 1.0E-12);
    }

    @Test
    void immersiveEngineeringGliderImpulse() {
        // Wind 2 at influence 1 pushes a still glider 0.032 along the wind.
        ImmersiveEngineeringGliderMath.Impulse push = ImmersiveEngineeringGliderMath.impulse(0, 0, 0, 2.0, 0.0, 1.0);
        assertEquals(0.032D, push.x(), 1.0E-12);
        // Already at the safe speed with the wind: no more push.
        ImmersiveEngineeringGliderMath.Impulse none = ImmersiveEngineeringGliderMath.impulse(1.4, 0, 0, 2.0, 0.0, 1.0);
        assertEquals(0.0D, none.x());
    }

    @Test
    void sableSilhouetteRelativeWindAndStepScale() {
        assertEquals(10.8D, SableWindMath.projectedSilhouette(10, 4, 6, 0.6, 0.0, -0.8), 1.0E-9);
        // Wind 0.5 felt by a body moving the same way at 8 blocks/s, 16 per strength: calm.
        assertEquals(0.0D, SableWindMath.relativeWindComponent(0.5, 8.0, 16.0), 1.0E-12);
        assertEquals(1.0D, SableWindMath.legacyImpulseScale(0.05), 1.0E-12);
        assertEquals(0.25D, SableWindMath.legacyImpulseScale(0.0125), 1.0E-12);
        assertEquals(0.0D, SableWindMath.legacyImpulseScale(Double.NaN));
    }

    @Test
    void tumbleweedSpeedGrowsWithTheSquareUpToACap() {
        Vec3 moderate = TumbleweedWindBridge.fromWind(0.0D, 2.0D, 1.0D, 1.0D);
        assertEquals(0.352D, moderate.z, 1.0E-9);
        Vec3 capped = TumbleweedWindBridge.fromWind(3.0D, 0.0D, 1.0D, 1.0D);
        assertEquals(0.55D, capped.x, 1.0E-9);
        // Variation outside 0.9..1.1 is clamped.
        assertEquals(0.352D * 1.1D, TumbleweedWindBridge.fromWind(0.0D, 2.0D, 5.0D, 1.0D).z, 1.0E-9);
    }

    @Test
    void valkyrienSailsHeadingIsShiftedAQuarterTurn() {
        assertEquals(30.0F, ValkyrienSailsWindCompat.toSailsDegrees(300.0F), 1.0E-4F);
        assertEquals(350.0F, ValkyrienSailsWindCompat.toSailsDegrees(-100.0F), 1.0E-4F);
    }
}

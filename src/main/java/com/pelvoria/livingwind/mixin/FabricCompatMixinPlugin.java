/*
 * Decides, per mixin class, whether the mixin should load, based on whether the mod it targets is
 * present. shouldApplyMixin maps the mixin class name to a required mod id by suffix, substring or
 * package prefix, then checks that id against NeoForge's LoadingModList. A name that matches no
 * rule leaves no requirement, so that mixin always applies. The other callbacks are empty or
 * return null.
 */
package com.pelvoria.livingwind.mixin;

import java.util.List;
import java.util.Set;

import net.neoforged.fml.loading.LoadingModList;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public final class FabricCompatMixinPlugin implements IMixinConfigPlugin {
    @Override
    public void onLoad(String mixinPackage) {
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // Branches are tested in order and the first match wins. For example, a name containing
        // both "GrassierGrass" and "SwingingLanterns" would require only grassiergrass.
        String required = null;
        if (mixinClassName.endsWith("WindblownFrameMixin") || mixinClassName.endsWith("WindblownShaderMixin")) {
            required = "windblown";
        } else if (mixinClassName.contains("FallingLeavesPlusWindAccess")
                || mixinClassName.contains("FallingLeavesPlusParticleMixin")
                || mixinClassName.contains("FallingLeavesPlus26WindMixin")
                || mixinClassName.contains("FallingLeavesPlus26SpawnMixin")) {
            required = "fallingleavesplus";
        } else if (mixinClassName.contains("GrassierGrass")) {
            required = "grassiergrass";
        } else if (mixinClassName.contains("SwingingLanterns")) {
            required = "swinginglanterns";
        } else if (mixinClassName.startsWith("com.pelvoria.livingwind.mixin.Chimes")) {
            required = "chimes";
        } else if (mixinClassName.endsWith("SwingingSignsSwayMixin")) {
            required = "swingingsigns";
        } else if (mixinClassName.endsWith("AmendmentsPendulumWindMixin")) {
            required = "amendments";
        } else if (mixinClassName.contains("AdvancedChimneys")) {
            required = "adchimneys";
        } else if (mixinClassName.contains("OfficialParticleRain")) {
            required = "particlerain";
        } else if (mixinClassName.contains("InteractiveFoliage")) {
            required = "mc2_interactivefoliage";
        } else if (mixinClassName.endsWith("AmbientSoundsWindCategoryMixin")) {
            required = "ambientsounds";
        } else if (mixinClassName.endsWith("AmbiWindSoundMixin")) {
            required = "ambimod";
        } else if (mixinClassName.endsWith("DynamicSurroundingsWindMixin")
                || mixinClassName.endsWith("DynamicSurroundingsParticleWindMixin")) {
            required = "dsurround";
        } else if (mixinClassName.endsWith("SupplementariesWindVaneMixin")) {
            required = "supplementaries";
        }

        // getModFileById returns null when no mod file has that id, so the mixin is skipped.
        // Trace: "com.pelvoria.livingwind.mixin.FabricInteractiveFoliageShelterMixin" contains
        // "InteractiveFoliage", so it needs "mc2_interactivefoliage" to be loaded.
        return required == null || LoadingModList.get().getModFileById(required) != null;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        // Null contributes no mixin classes beyond those listed in the config.
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }
}

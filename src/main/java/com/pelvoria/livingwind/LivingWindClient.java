/*
 * Client-only entry point that wires visuals onto the two event buses. It installs a config screen
 * factory that builds NeoForge's configuration screen but supplies the mod's own screen for each
 * config section. It adds client tick and tooltip listeners to the game bus, and particle,
 * block-entity renderer, reload-listener and GUI-layer registration to the mod bus. Work that
 * touches the running game instance (the swing driver compat and shader pack recovery) is held
 * back until client setup.
 */
package com.pelvoria.livingwind;

import com.pelvoria.livingwind.client.ClientWindEvents;
import com.pelvoria.livingwind.client.CosyCrittersCompat;
import com.pelvoria.livingwind.client.CreateWindmillTooltip;
import com.pelvoria.livingwind.client.WindDebugHud;
import com.pelvoria.livingwind.client.WindFoliageColorCache;
import com.pelvoria.livingwind.client.compat.FwaSwingDriverCompat;
import com.pelvoria.livingwind.client.gui.LivingWindConfigurationSectionScreen;
import com.pelvoria.livingwind.client.particle.AmbientPixelParticle;
import com.pelvoria.livingwind.client.particle.WindLeafParticle;
import com.pelvoria.livingwind.client.particle.WindStreakParticle;
import com.pelvoria.livingwind.client.shader.LivingWindShaderBridge;
import com.pelvoria.livingwind.client.vane.WindVaneRenderer;
import com.pelvoria.livingwind.client.windmill.WindmillRenderer;
import com.pelvoria.livingwind.compat.SableInstrumentSetup;
import com.pelvoria.livingwind.registry.ModBlockEntities;
import com.pelvoria.livingwind.registry.ModParticles;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

@Mod(value = LivingWind.MOD_ID, dist = Dist.CLIENT)
public final class LivingWindClient {
    public LivingWindClient(IEventBus modBus, ModContainer container) {
        // The factory's own container argument is unused; the constructor's captured container is
        // passed to the configuration screen instead.
        container.registerExtensionPoint(
                IConfigScreenFactory.class,
                (ignoredContainer, parent) -> new ConfigurationScreen(container, parent, (configScreen, type, modConfig, title) ->
                        new LivingWindConfigurationSectionScreen(configScreen, type, modConfig, title)));

        NeoForge.EVENT_BUS.addListener(ClientWindEvents::onClientTick);
        NeoForge.EVENT_BUS.addListener(CreateWindmillTooltip::onTooltip);

        modBus.addListener(LivingWindClient::registerParticleProviders);
        modBus.addListener(LivingWindClient::registerBlockEntityRenderers);
        modBus.addListener(LivingWindClient::registerClientReloadListeners);
        modBus.addListener(LivingWindClient::registerGuiLayers);
        CosyCrittersCompat.register();
        // Checks for Sable itself; without it instruments keep ordinary block frames.
        SableInstrumentSetup.client();
        // enqueueWork runs the task on the main thread once parallel setup is done, so
        // Minecraft.getInstance() and its game directory can be read. The shader packs folder is
        // taken as the shaderpacks subfolder of that game directory.
        modBus.addListener((FMLClientSetupEvent event) -> event.enqueueWork(() -> {
            FwaSwingDriverCompat.register();
            LivingWindShaderBridge.recoverPreviouslyPatchedPacks(
                    Minecraft.getInstance().gameDirectory.toPath().resolve("shaderpacks"));
        }));
    }

    /**
     * On every client resource reload, such as a resource pack change, the foliage color cache is
     * emptied so that no entry computed against the old resources survives.
     */
    private static void registerClientReloadListeners(AddClientReloadListenersEvent event) {
        event.addListener(LivingWind.id("foliage_color_cache"), (ResourceManagerReloadListener) resourceManager ->
                WindFoliageColorCache.clear());
    }

    /**
     * Each particle type is paired with a provider that receives its sprite set. Four of the types
     * (leaf, needles, grass and petal) all use WindLeafParticle but through different provider
     * classes.
     */
    private static void registerParticleProviders(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(ModParticles.AMBIENT_PIXEL.get(), AmbientPixelParticle.Provider::new);
        event.registerSpriteSet(ModParticles.WIND_STREAK.get(), WindStreakParticle.Provider::new);
        event.registerSpriteSet(ModParticles.WIND_LEAF.get(), WindLeafParticle.Provider::new);
        event.registerSpriteSet(ModParticles.WIND_NEEDLES.get(), WindLeafParticle.NeedlesProvider::new);
        event.registerSpriteSet(ModParticles.WIND_GRASS.get(), WindLeafParticle.GrassProvider::new);
        event.registerSpriteSet(ModParticles.WIND_PETAL.get(), WindLeafParticle.PetalProvider::new);
    }

    private static void registerBlockEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(ModBlockEntities.WIND_VANE.get(), WindVaneRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.WINDMILL.get(), WindmillRenderer::new);
    }

    /**
     * Registered above all other GUI layers so the debug overlay is drawn last; whether it draws
     * anything on a given frame is decided inside WindDebugHud.render.
     */
    private static void registerGuiLayers(RegisterGuiLayersEvent event) {
        event.registerAboveAll(LivingWind.id("debug_hud"), WindDebugHud::render);
    }
}

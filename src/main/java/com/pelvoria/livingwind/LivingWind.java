/*
 * Mod entry point that wires the mod when the loader constructs it. It registers the two config
 * specs, then the mod's registries and the creative-tab, particle and networking listeners on the
 * mod bus. It also adds game-event handlers on the NeoForge bus for commands, level ticks, level
 * unloads, player login and dimension changes. The constructor only attaches listeners, and the
 * work runs later as each event fires.
 */
package com.pelvoria.livingwind;

import com.pelvoria.livingwind.compat.CreateAtmosphericsWindCompat;
import com.pelvoria.livingwind.compat.SableInstrumentSetup;
import com.pelvoria.livingwind.config.ClientWindConfig;
import com.pelvoria.livingwind.config.WindConfig;
import com.pelvoria.livingwind.network.WindNetworking;
import com.pelvoria.livingwind.registry.ModBlockEntities;
import com.pelvoria.livingwind.registry.ModBlocks;
import com.pelvoria.livingwind.registry.ModCreativeTabs;
import com.pelvoria.livingwind.registry.ModItems;
import com.pelvoria.livingwind.registry.ModParticles;
import com.pelvoria.livingwind.server.SableWindIntegration;
import com.pelvoria.livingwind.server.ServerWindCommands;
import com.pelvoria.livingwind.server.ServerWindEvents;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;

@Mod(LivingWind.MOD_ID)
public final class LivingWind {
    public static final String MOD_ID = "livingwind";

    public LivingWind(IEventBus modBus, ModContainer container) {
        // Wind settings register as a COMMON config and visual settings as a CLIENT config, each
        // under its own file name.
        container.registerConfig(ModConfig.Type.COMMON, WindConfig.SPEC, "livingwind-common.toml");
        container.registerConfig(ModConfig.Type.CLIENT, ClientWindConfig.SPEC, "livingwind-client.toml");

        ModBlocks.register(modBus);
        ModItems.register(modBus);
        ModBlockEntities.register(modBus);
        modBus.addListener(ModCreativeTabs::onBuildCreativeTab);

        ModParticles.register(modBus);

        // Payload registration is a mod-bus event, while commands and gameplay events fire on the
        // global NeoForge bus, so each listener is added to the bus that actually posts its event.
        modBus.addListener(WindNetworking::register);
        NeoForge.EVENT_BUS.addListener(ServerWindCommands::register);

        NeoForge.EVENT_BUS.addListener(ServerWindEvents::onLevelTick);
        NeoForge.EVENT_BUS.addListener(CreateAtmosphericsWindCompat::onLevelUnload);
        NeoForge.EVENT_BUS.addListener(ServerWindEvents::onPlayerLogin);
        NeoForge.EVENT_BUS.addListener(ServerWindEvents::onPlayerChangedDimension);
        // Both check for Sable themselves and load nothing of it when it is absent.
        SableWindIntegration.start(modBus);
        SableInstrumentSetup.server();
    }

    /**
     * Builds an identifier in this mod's namespace, for example id("debug_hud") gives
     * livingwind:debug_hud, as used for the client's GUI layer key.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }
}

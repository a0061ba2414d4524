// Stand-in for NeoForge's RegisterGuiLayersEvent: adds HUD layers to the GUI's ordered layer list.
package net.neoforged.neoforge.client.event;

import java.util.Map;

import net.minecraft.client.gui.Gui;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;

public class RegisterGuiLayersEvent extends Event {
    private final Map<Identifier, Gui.Layer> layers;

    public RegisterGuiLayersEvent(Map<Identifier, Gui.Layer> layers) {
        this.layers = layers;
    }

    /** Adds a layer drawn after (above) every other layer. */
    public void registerAboveAll(Identifier id, Gui.Layer layer) {
        layers.remove(id);
        layers.put(id, layer);
    }
}

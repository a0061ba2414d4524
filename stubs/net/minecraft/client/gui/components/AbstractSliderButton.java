// Stand-in for Minecraft's AbstractSliderButton: a widget holding a 0..1 value; a left click sets the value from the click's x (4 px inset each side), then applyValue runs if it changed and updateMessage always.
package net.minecraft.client.gui.components;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        double old = value;
        value = Math.max(0.0, Math.min(1.0, (event.x() - (getX() + 4)) / (getWidth() - 8)));
        if (value != old) applyValue();
        updateMessage();
    }
}

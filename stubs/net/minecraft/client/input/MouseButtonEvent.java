// Stand-in for Minecraft's MouseButtonEvent: a mouse button pressed or released at a GUI position (button 0 is the left one).
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}

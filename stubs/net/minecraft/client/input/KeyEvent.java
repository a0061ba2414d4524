// Stand-in for Minecraft's KeyEvent: a key pressed, by the game's key code (Tab 258, Enter 257, Escape 256, Backspace 259).
package net.minecraft.client.input;

public record KeyEvent(int key) {
}

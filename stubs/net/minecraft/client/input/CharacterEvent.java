// Stand-in for Minecraft's CharacterEvent: one typed character, delivered to the focused text box.
package net.minecraft.client.input;

public record CharacterEvent(int codepoint) {
}

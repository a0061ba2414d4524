// Stand-in for Minecraft's FormattedText: text that can be flattened to a string.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}

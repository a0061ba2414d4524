// Stand-in for Minecraft's DataFixTypes: the type of SavedDataType's fixer argument; the mod passes null, so no constants are kept.
package net.minecraft.util.datafix;

public enum DataFixTypes {
}

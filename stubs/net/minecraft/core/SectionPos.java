// Stand-in for Minecraft's SectionPos: section (16-block) to block coordinate conversion.
package net.minecraft.core;

public final class SectionPos {
    private SectionPos() {
    }

    public static int sectionToBlockCoord(int section) { return section << 4; }
}

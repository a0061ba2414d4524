// Stand-in for Minecraft's ListTag: an ordered list of tags with add, size and getCompoundOrEmpty.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public final class ListTag implements Tag {
    private final List<Tag> items = new ArrayList<>();

    public boolean add(Tag tag) { return items.add(tag); }
    public int size() { return items.size(); }

    public CompoundTag getCompoundOrEmpty(int index) {
        return index >= 0 && index < items.size() && items.get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag tag : items) copy.items.add(tag.copy());
        return copy;
    }

    @Override public boolean equals(Object o) { return o instanceof ListTag t && t.items.equals(items); }
    @Override public int hashCode() { return items.hashCode(); }
    /**
     * Prints the Java list form, not the game's SNBT text.
     */
    @Override public String toString() { return items.toString(); }
}

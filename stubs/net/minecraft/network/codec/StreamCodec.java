// Stand-in for Minecraft's StreamCodec: keeps decode and encode of a value on a buffer.
package net.minecraft.network.codec;

public interface StreamCodec<B, V> {
    V decode(B buffer);

    void encode(B buffer, V value);
}

// Stand-in for Minecraft's Resource: one resource file, by the pack it came from and how to open it.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

public class Resource {
    private final String source;
    private final IoSupplier<InputStream> streamSupplier;

    public Resource(String source, IoSupplier<InputStream> streamSupplier) {
        this.source = source;
        this.streamSupplier = streamSupplier;
    }

    /** The pack the resource came from. */
    public String source() { return source; }

    public InputStream open() throws IOException { return streamSupplier.get(); }

    /** Opens the resource's contents. */
    @FunctionalInterface
    public interface IoSupplier<T> {
        T get() throws IOException;
    }
}

// Stand-in for NeoForge's IPayloadContext: the context passed to payload handlers; the mod calls nothing on it, so nothing is kept.
package net.neoforged.neoforge.network.handling;

public interface IPayloadContext {
}

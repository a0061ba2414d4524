// Stand-in for Sable's ForceGroups: the key of the force-group registry.
package dev.ryanhcode.sable.api.physics.force;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class ForceGroups {
    public static final ResourceKey<Registry<ForceGroup>> REGISTRY_KEY =
            ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("sable", "force_group"));

    private ForceGroups() {
    }
}

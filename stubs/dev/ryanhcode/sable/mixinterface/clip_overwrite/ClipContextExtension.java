// Stand-in for Sable's ClipContextExtension: the flag a ray cast carries to skip the main level's blocks.
package dev.ryanhcode.sable.mixinterface.clip_overwrite;

public interface ClipContextExtension {
    void sable$setIgnoreMainLevel(boolean ignore);
}

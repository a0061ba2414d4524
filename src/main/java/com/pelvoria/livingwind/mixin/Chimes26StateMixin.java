/*
 * Gives each of the two Chimes render-state classes one extra field that holds a wind sample,
 * reached through the ChimesWindState interface. Callers store a sample with the setter and read
 * it back later with the getter. The getter returns null until a sample has been set.
 */
package com.pelvoria.livingwind.mixin;

import com.pelvoria.livingwind.client.compat.ChimesWindMotion;
import com.pelvoria.livingwind.client.compat.ChimesWindState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;

/** Stores the sampled wind on both Chimes render-state classes. */
@Pseudo
@Mixin(targets = {
        "com.cicada.chimes.client.renderer.state.WindChimeRenderState",
        "com.cicada.chimes.client.renderer.state.WindBellRenderState"
}, remap = false)
public abstract class Chimes26StateMixin implements ChimesWindState {

    @Unique
    private ChimesWindMotion.Sample livingwind$sample;

    @Override
    public void livingwind$setWindSample(final ChimesWindMotion.Sample sample) {
        livingwind$sample = sample;
    }

    @Override
    public ChimesWindMotion.Sample livingwind$getWindSample() {
        return livingwind$sample;
    }
}

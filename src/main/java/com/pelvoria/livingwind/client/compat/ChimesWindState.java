/*
 * Lets an object hold and return a ChimesWindMotion.Sample.
 */
package com.pelvoria.livingwind.client.compat;

public interface ChimesWindState {
    void livingwind$setWindSample(ChimesWindMotion.Sample sample);

    ChimesWindMotion.Sample livingwind$getWindSample();
}

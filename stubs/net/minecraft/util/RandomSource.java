// Stand-in for Minecraft's RandomSource: a seeded java.util.Random behind the game's interface.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /**
     * The seed here is System.nanoTime() alone, while the game also mixes in a per-call
     * uniquifier, so two calls in the same nanosecond here give the same sequence.
     */
    static RandomSource create() { return create(System.nanoTime()); }

    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            @Override public int nextInt() { return random.nextInt(); }
            @Override public int nextInt(int bound) { return random.nextInt(bound); }
            @Override public long nextLong() { return random.nextLong(); }
            @Override public float nextFloat() { return random.nextFloat(); }
            @Override public double nextDouble() { return random.nextDouble(); }
            @Override public boolean nextBoolean() { return random.nextBoolean(); }
            @Override public double nextGaussian() { return random.nextGaussian(); }
            @Override public void setSeed(long s) { random.setSeed(s); }
        };
    }

    int nextInt();
    int nextInt(int bound);
    long nextLong();
    float nextFloat();
    double nextDouble();
    boolean nextBoolean();
    double nextGaussian();
    void setSeed(long seed);

    default int nextInt(int min, int maxExclusive) { return min + nextInt(maxExclusive - min); }
    default double triangle(double mode, double deviation) { return mode + deviation * (nextDouble() - nextDouble()); }
    default float triangle(float mode, float deviation) { return mode + deviation * (nextFloat() - nextFloat()); }
}

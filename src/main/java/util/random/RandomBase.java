/*
 * Adapts a java.util.Random, supplied by subclasses through getRandom, to RandomGenerator. Every
 * draw calls getRandom again.
 */
package util.random;

import java.util.Random;

public abstract class RandomBase extends RandomGenerator {
    public abstract Random getRandom();

    @Override
    public final int nextBits(int i) {
        // Keeps the top i bits of a 32-bit draw. The mask is all ones for i from 1 to 32 and zero
        // for i = 0, so nextBits(0) returns 0.
        return (-i >> 31) & (getRandom().nextInt() >>> (32 - i));
    }

    @Override
    public final int nextInt2() {
        return getRandom().nextInt();
    }

    @Override
    public final long nextLong2() {
        return getRandom().nextLong();
    }

    @Override
    public final int nextIntBounded(int bound) {
        return getRandom().nextInt(bound);
    }
}

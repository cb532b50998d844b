/*
 * A RandomBase whose Random comes from the RandomStorage field each time it is read. It fails fast
 * if the storage returns null.
 */
package util.random;

import java.util.Random;

import runtime.Intrinsics;

public final class ThreadLocalRandomSource extends RandomBase {
    public final RandomStorage threadLocal = new RandomStorage();

    @Override
    public final Random getRandom() {
        Object random = this.threadLocal.get();
        Intrinsics.checkNotNullExpressionValue(random, "implStorage.get()");
        return (Random) random;
    }
}

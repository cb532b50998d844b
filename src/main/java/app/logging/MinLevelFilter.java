/*
 * Level filter with a fixed threshold, where isBelowLevel and meetsMinLevel are exact opposites
 * and the message does not affect the result. With level 4, priority 3 is below the threshold and
 * priority 4 meets it.
 */
package app.logging;

import kotlin.jvm.internal.Intrinsics;

public final class MinLevelFilter implements LogFilter {
    public final int level;

    public MinLevelFilter(int level) {
        this.level = level;
    }

    @Override
    public final boolean isBelowLevel(int priority, String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        return priority < this.level;
    }

    @Override
    public final boolean meetsMinLevel(int priority) {
        return priority >= this.level;
    }
}

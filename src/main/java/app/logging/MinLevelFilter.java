package app.logging;

import kotlin.jvm.internal.Intrinsics;

/**
 * Keeps priorities at or above level and ignores the message text.
 */
public final class MinLevelFilter implements LogFilter {
    public final int level;

    public MinLevelFilter(int i) {
        this.level = i;
    }

    @Override
    public final boolean isBelowLevel(int i, String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        // The exact complement of meetsMinLevel. With level 4, priorities 2 and 3 are dropped and
        // 4 and up are kept.
        return i < this.level;
    }

    @Override
    public final boolean meetsMinLevel(int i) {
        return i >= this.level;
    }
}

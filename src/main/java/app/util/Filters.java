package app.util;

import app.logging.LogFilter;

/**
 * Filter that keeps every message; the minimum level is left to MinLevelFilter.
 */
public final class Filters implements LogFilter {
    public static final Filters ACCEPT_ALL = new Filters();

    @Override
    public boolean isBelowLevel(int priority, String message) {
        return false;
    }

    @Override
    public boolean meetsMinLevel(int priority) {
        return true;
    }
}

package app.util;

import app.logging.LogFilter;

/**
 * Filter that keeps every message; the minimum level is left to MinLevelFilter.
 */
public final class Filters implements LogFilter {
    public static final Filters ACCEPT_ALL = new Filters();

    @Override
    public boolean isBelowLevel(int i, String message) {
        return false;
    }

    @Override
    public boolean meetsMinLevel(int i) {
        return true;
    }
}

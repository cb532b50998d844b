/*
 * Base Timber tree that admits a priority only when both filters accept it. One is a
 * MinLevelFilter built from minLevel; the other is a replaceable LogFilter that starts as
 * Filters.ACCEPT_ALL.
 */
package app.logging;

import app.util.Filters;

public abstract class FilteringTree extends timber.log.Timber.Tree {
    public final MinLevelFilter levelFilter;

    public FilteringTree(int minLevel) {
        MinLevelFilter minLevelFilter = new MinLevelFilter(minLevel);
        Filters filters = Filters.ACCEPT_ALL;
        this.levelFilter = minLevelFilter;
        this.filter = filters;
    }

    public LogFilter filter;

    @Override
    protected final boolean isLoggable(int priority) {
        // Checks with an empty tag, which isLoggable(String, int) does not use.
        return isLoggable("", priority);
    }

    @Override
    protected final boolean isLoggable(String tag, int priority) {
        // Both filters must agree, and the tag plays no part.
        return this.levelFilter.meetsMinLevel(priority) && this.filter.meetsMinLevel(priority);
    }
}

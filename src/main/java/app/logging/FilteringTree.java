package app.logging;

import app.util.Filters;

public class FilteringTree extends yf.a_2.b_2 {
    public final MinLevelFilter levelFilter;

    public FilteringTree(int i) {
        MinLevelFilter minLevelFilter = new MinLevelFilter(i);
        Filters filters = Filters.ACCEPT_ALL;
        this.levelFilter = minLevelFilter;
        this.filter = filters;
    }

    public LogFilter filter;

    @Override
    public final boolean d(int i) {
        // Checks with an empty tag, which e does not use.
        return e(i, "");
    }

    @Override
    public final boolean e(int i, String tag) {
        // A priority passes only if both the minimum-level filter and the replaceable filter
        // accept it.
        return this.levelFilter.meetsMinLevel(i) && this.filter.meetsMinLevel(i);
    }
}

/*
 * The two level checks a tree runs: one on a priority together with its message, one on the
 * priority alone.
 */
package app.logging;

public interface LogFilter {
    boolean isBelowLevel(int priority, String message);

    boolean meetsMinLevel(int priority);
}

/*
 * Turns a priority, tag and message into the text a tree writes.
 */
package app.logging;

public interface MessageFormatter {
    String format(int priority, String tag, String message);
}

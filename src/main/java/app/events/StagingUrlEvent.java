/*
 * Concrete OpenUrlEvent holding only url; its type alone selects how it is handled.
 */
package app.events;

public final class StagingUrlEvent extends OpenUrlEvent {
    public StagingUrlEvent(String url) {
        super(url);
    }
}

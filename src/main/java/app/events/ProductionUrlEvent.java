/*
 * Concrete OpenUrlEvent holding only url; its type alone selects how it is handled.
 */
package app.events;

public final class ProductionUrlEvent extends OpenUrlEvent {
    public ProductionUrlEvent(String url) {
        super(url);
    }
}

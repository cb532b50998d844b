package events;

import com.plaid.link.event.LinkEvent;

/** A Plaid Link event (LinkEventHandler to PlaidBridge). */
public final class PlaidEvent {
    public final LinkEvent linkEvent;

    public PlaidEvent(LinkEvent linkEvent) {
        this.linkEvent = linkEvent;
    }
}

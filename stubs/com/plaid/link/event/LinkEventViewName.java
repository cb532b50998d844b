/* STAND-IN for the Plaid Link SDK (see OpenPlaidLink): the Link pane an event happened on. */
package com.plaid.link.event;

public final class LinkEventViewName {
    private final String jsonValue;

    public LinkEventViewName(String jsonValue) {
        this.jsonValue = jsonValue;
    }

    public String getJsonValue() {
        return jsonValue;
    }
}

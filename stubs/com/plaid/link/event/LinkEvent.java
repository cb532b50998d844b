/* STAND-IN for the Plaid Link SDK (see OpenPlaidLink): an event of the Link flow, its metadata by Plaid's JSON keys. */
package com.plaid.link.event;

import org.json.JSONObject;

public final class LinkEvent {
    private final Name eventName;
    private final Metadata metadata;

    public LinkEvent(String eventName, JSONObject metadata) {
        this.eventName = new Name(eventName);
        this.metadata = new Metadata(metadata);
    }

    public Name getEventName() {
        return eventName;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    /**
     * Any string becomes an event name in this stub, whereas the Plaid SDK's event names come from
     * a fixed set of LinkEventName values.
     */
    public static final class Name {
        private final String json;

        Name(String json) {
            this.json = json;
        }

        public String getJson() {
            return json;
        }
    }

    public static final class Metadata {
        private final JSONObject json;

        Metadata(JSONObject json) {
            this.json = json;
        }

        private String get(String key) {
            return json.isNull(key) ? null : json.optString(key);
        }

        public String getErrorCode() { return get("error_code"); }
        public String getErrorMessage() { return get("error_message"); }
        public String getErrorType() { return get("error_type"); }
        public String getExitStatus() { return get("exit_status"); }
        public String getInstitutionId() { return get("institution_id"); }
        public String getInstitutionName() { return get("institution_name"); }
        public String getInstitutionSearchQuery() { return get("institution_search_query"); }
        public String getLinkSessionId() { return get("link_session_id"); }
        public String getMfaType() { return get("mfa_type"); }
        public String getRequestId() { return get("request_id"); }
        public String getRoutingNumber() { return get("routing_number"); }
        public String getSelection() { return get("selection"); }
        public String getTimestamp() { return get("timestamp"); }
        public String getMetadataJson() { return json.toString(); }

        public LinkEventViewName getViewName() {
            String name = get("view_name");
            return name != null ? new LinkEventViewName(name) : null;
        }
    }
}

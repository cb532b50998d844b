/* STAND-IN for the Plaid Link SDK (see OpenPlaidLink): Link opened with a link token. */
package com.plaid.link.configuration;

public final class LinkTokenConfiguration {
    public final String token;

    public LinkTokenConfiguration(String token) {
        this.token = token;
    }

    public static final class Builder {
        public String token;

        public Builder setToken(String token) {
            this.token = token;
            return this;
        }
    }
}

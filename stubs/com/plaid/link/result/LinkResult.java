/* STAND-IN for the Plaid Link SDK (see OpenPlaidLink): how a Link flow ended. */
package com.plaid.link.result;

public abstract class LinkResult {
    public final String linkSessionId;

    LinkResult(String linkSessionId) {
        this.linkSessionId = linkSessionId;
    }

    /** The user connected an account: the public token for the page's server to exchange. */
    public static final class LinkSuccess extends LinkResult {
        public final String publicToken;

        public LinkSuccess(String publicToken, String linkSessionId) {
            super(linkSessionId);
            this.publicToken = publicToken;
        }
    }

    /** The user left Link, or it failed (errorCode and errorMessage set). */
    public static final class LinkExit extends LinkResult {
        public final String errorCode;
        public final String errorMessage;

        public LinkExit(String errorCode, String errorMessage, String linkSessionId) {
            super(linkSessionId);
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }
    }
}

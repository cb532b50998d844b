/*
 * STAND-IN for the Facebook SDK (Facebook login can't be had here; see login/LoginManager):
 * the access token that its stand-in login screen hands back. Called members only.
 */
package com.facebook;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
    public static final Date MAX_DATE = new Date(Long.MAX_VALUE);
    public static final Companion Companion = new Companion();
    private static AccessToken current;

    public final String token;
    public final String userId;
    public final Set<String> permissions;
    public final Set<String> declinedPermissions;
    public final Date expires;

    public AccessToken(String token, String userId, Collection<String> permissions, Collection<String> declinedPermissions, Date expires) {
        this.token = token;
        this.userId = userId;
        this.permissions = new HashSet<>(permissions);
        this.declinedPermissions = new HashSet<>(declinedPermissions);
        this.expires = expires;
    }

    public static final class Companion {
        public AccessToken getCurrentAccessToken() {
            return current;
        }

        public void setCurrentAccessToken(AccessToken token) {
            current = token;
        }
    }
}

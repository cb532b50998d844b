/*
 * Builds regexes for tracking links on the email subdomain that later carry the portal's
 * registration or login validate URL. The ".*" lets any text, such as query parameters, sit
 * between the tracking path and the embedded validate URL.
 */
package app.webview;

import java.util.regex.Pattern;

import kotlin.text.StringsKt;

public final class EmailPatterns {

    /**
     * Stripping the scheme gives "email.portal.example". The st prefix below gives
     * "email-st.portal.example".
     */
    public static final String EMAIL_TRACK_PREFIX =
        "email." + StringsKt.replace("https://portal.example", "https://", "", false);
    /**
     * Same host as EMAIL_TRACK_PREFIX with "email-st." in front; neither pattern below refers to
     * it.
     */
    public static final String EMAIL_ST_TRACK_PREFIX =
        "email-st." + StringsKt.replace("https://portal.example", "https://", "", false);

    public static final Pattern REGISTRATION_VALIDATE_PATTERN = Pattern.compile(
        "https://" + EMAIL_TRACK_PREFIX
            + "/wrapper/email/track.*https://portal.example/wrapper/email-auth/registration/validate/"
    );

    public static final Pattern LOGIN_VALIDATE_PATTERN = Pattern.compile(
        "https://" + EMAIL_TRACK_PREFIX
            + "/wrapper/email/track.*https://portal.example/wrapper/email-auth/login/validate/"
    );
}

package app.json;

import android.webkit.WebResourceError;

public final class JsonResponseBodyConverter {

    /**
     * Whether a failed request is the loading page itself; errors of its sub-resources are not.
     */
    public static boolean isErrorFor(String pageUrl, String resourceUrl, WebResourceError error) {
        return pageUrl != null && pageUrl.equals(resourceUrl);
    }
}

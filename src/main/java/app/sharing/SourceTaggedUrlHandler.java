/*
 * Appends a source=copy_to_clipboard query parameter to a URL, so "/p?x=1" becomes
 * "/p?x=1&source=copy_to_clipboard"; if building fails, the exception is logged and the URL is
 * returned unchanged.
 */
package app.sharing;

import android.content.Context;
import android.net.Uri;

import app.concurrency.FileLogging;

import handlers.ShareHandler;

public final class SourceTaggedUrlHandler extends ShareHandler {
    public final String sourceTag = "copy_to_clipboard";

    public final String appendSourceTag(Context context, String url) {
        try {
            url = Uri.parse(url).buildUpon().appendQueryParameter("source", this.sourceTag).build().toString();
        } catch (Exception e) {
            FileLogging.reportException(e, false);
        }
        return url;
    }
}

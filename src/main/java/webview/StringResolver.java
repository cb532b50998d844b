package webview;

import com.google.android.exoplayer2.Format;

/**
 * Produces the title string for the given Format.
 */
public interface StringResolver {
    String resolveTitle(Format webViewProgress);
}

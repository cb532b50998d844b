package webview;

import com.google.android.exoplayer2.n_2;

/**
 * Produces the title string for the given n_2 value.
 */
public interface StringResolver {
    String resolveTitle(n_2 webViewProgress);
}

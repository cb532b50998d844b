package app.source;

import g8.g_2;

/**
 * Exposes the id both as a future and directly, plus a refresh call.
 */
public interface DataSource {
    g_2<String> getIdFuture();
    String getId();
    void refresh();
}

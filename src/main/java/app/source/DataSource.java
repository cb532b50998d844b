/*
 * Declares an id source: a Task form, a direct getter and refresh.
 */
package app.source;

import com.google.android.gms.tasks.Task;

public interface DataSource {
    Task<String> getIdFuture();
    String getId();
    void refresh();
}

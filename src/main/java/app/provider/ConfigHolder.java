/*
 * Groups an executor, data store, task runner and guard into one object whose final fields are set
 * once by the constructor.
 */
package app.provider;

import java.util.concurrent.Executor;

import guard.Guard;
import store.DataStore;

public final class ConfigHolder {
    public final Executor executor;
    public final DataStore dataSource;
    public final TaskRunner taskRunner;
    public final Guard authManager;

    public ConfigHolder(Executor executor, DataStore dataSource, TaskRunner taskRunner, Guard authManager) {
        this.executor = executor;
        this.dataSource = dataSource;
        this.taskRunner = taskRunner;
        this.authManager = authManager;
    }
}

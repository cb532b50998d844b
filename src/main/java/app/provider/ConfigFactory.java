/*
 * Builds a new ConfigHolder on every `get()` from four providers held in final fields, passing one
 * freshly requested value from each; whether those values are new or shared instances depends on
 * the providers.
 */
package app.provider;

import java.util.concurrent.Executor;

import factory.Factory;
import guard.Guard;
import inject.Provider;
import modules.TaskRunnerProvider;
import store.DataStore;

public final class ConfigFactory implements Factory {
    public final Provider<Executor> executorProvider;
    public final Provider<DataStore> dataSourceProvider;
    public final Provider<TaskRunner> taskRunnerProvider;
    public final Provider<Guard> authManagerProvider;

    /**
     * Parameters are raw `Provider` types, so their element types are not checked here and a
     * mismatch surfaces only when `get()` runs.
     */
    public ConfigFactory(
        Provider executorProvider,
        Provider dataSourceProvider,
        TaskRunnerProvider taskRunnerProvider,
        Provider authManagerProvider
    ) {
        this.executorProvider = executorProvider;
        this.dataSourceProvider = dataSourceProvider;
        this.taskRunnerProvider = taskRunnerProvider;
        this.authManagerProvider = authManagerProvider;
    }

    @Override
    public final Object get() {
        // Providers are queried in argument order: executor, data store, task runner, guard.
        return new ConfigHolder(
            executorProvider.get(),
            dataSourceProvider.get(),
            taskRunnerProvider.get(),
            authManagerProvider.get()
        );
    }
}

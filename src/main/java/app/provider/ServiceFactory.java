/*
 * Builds a new Service on every `get()` from nine values, one taken from each held provider. Seven
 * providers come from the constructor; the token and cache sources are not parameters but are
 * fixed to singleton provider instances, so every ServiceFactory shares them. All fields are final
 * and set once, and `get()` only reads them, requesting a value from each provider in the order
 * the Service constructor takes its arguments.
 */
package app.provider;

import android.content.Context;

import java.util.concurrent.Executor;

import client.Client;
import factory.Factory;
import guard.Guard;
import inject.Provider;
import modules.TaskRunnerProvider;
import source.CacheSourceProvider;
import source.Source;
import source.TokenSourceProvider;
import store.DataStore;
import store.Database;

public final class ServiceFactory implements Factory {
    public final Provider<Context> contextProvider;
    public final Provider<Client> clientProvider;
    public final Provider<DataStore> storeProvider;
    public final Provider<TaskRunner> dispatcherProvider;
    public final Provider<Executor> executorProvider;
    public final Provider<Guard> authProvider;
    public final Provider<Source> tokenProvider;
    public final Provider<Source> cacheProvider;
    public final Provider<Database> dbProvider;

    public ServiceFactory(
        Provider contextProvider,
        Provider clientProvider,
        Provider storeProvider,
        TaskRunnerProvider dispatcherProvider,
        Provider executorProvider,
        Provider authProvider,
        Provider dbProvider
    ) {
        // Taken from static holders, so callers cannot substitute these two sources through the
        // constructor.
        TokenSourceProvider tokenSource = TokenSourceProvider.Holder.INSTANCE;
        CacheSourceProvider cacheSource = CacheSourceProvider.Holder.INSTANCE;
        this.contextProvider = contextProvider;
        this.clientProvider = clientProvider;
        this.storeProvider = storeProvider;
        this.dispatcherProvider = dispatcherProvider;
        this.executorProvider = executorProvider;
        this.authProvider = authProvider;
        this.tokenProvider = tokenSource;
        this.cacheProvider = cacheSource;
        this.dbProvider = dbProvider;
    }

    @Override
    public final Object get() {
        // Service arguments are positional: context, client, store, dispatcher, executor, auth,
        // token source, cache source, then database.
        return new Service(
            contextProvider.get(),
            clientProvider.get(),
            storeProvider.get(),
            dispatcherProvider.get(),
            executorProvider.get(),
            authProvider.get(),
            tokenProvider.get(),
            cacheProvider.get(),
            dbProvider.get()
        );
    }
}

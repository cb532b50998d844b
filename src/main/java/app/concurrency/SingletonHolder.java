/*
 * Creates one shared instance lazily from a factory function, using double-checked locking so the
 * factory runs at most once across threads.
 */
package app.concurrency;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public class SingletonHolder<S, A> {
    public Function1<? super A, ? extends S> creator;
    public volatile S instance;

    public final S getInstance(A arg) {
        S result = this.instance;
        if (result != null) {
            return result;
        } else {
            synchronized(this) {
                // A second read inside the lock catches a creation that finished while this thread
                // waited.
                result = this.instance;
                if (result == null) {
                    Function1<? super A, ? extends S> factory = this.creator;
                    Intrinsics.checkNotNull(factory);
                    result = factory.invoke(arg);
                    this.instance = result;
                    // Only the first caller's argument is used; dropping creator lets it and
                    // anything it captured be collected.
                    this.creator = null;
                }

                return result;
            }
        }
    }

    public SingletonHolder(Function1<? super A, ? extends S> creator) {
        Intrinsics.checkNotNullParameter(creator, "creator");
        this.creator = creator;
    }
}

/*
 * Acts as the function passed to withTransaction. It takes the continuation and calls a DAO
 * interface's default removeAllEvents on the stored target. Kind 0 uses the EventDao default with
 * a CustomEventDaoImpl, and any other kind uses the MessageEventDao default with a
 * SessionEventDaoImpl.
 */
package app.fentetec.dao;

public final class SuspendCallAdapter implements kotlin.jvm.functions.Function1 {
    /**
     * Must match the target's class, or the cast in invoke throws ClassCastException.
     */
    public final int kind;
    public final Object target;

    @Override
    public final Object invoke(Object object) {
        switch (kind) {
            case 0: {
                CustomEventDaoImpl customEventDaoImpl = (CustomEventDaoImpl)this.target;
                // The single argument is the coroutine continuation that withTransaction supplies.
                kotlin.coroutines.Continuation continuation = (kotlin.coroutines.Continuation)object;
                return EventDao.DefaultImpls.removeAllEvents(customEventDaoImpl, continuation);
            }
            default: {
                SessionEventDaoImpl sessionEventDaoImpl = (SessionEventDaoImpl)this.target;
                kotlin.coroutines.Continuation continuation = (kotlin.coroutines.Continuation)object;
                return MessageEventDao.DefaultImpls.removeAllEvents(sessionEventDaoImpl, continuation);
            }
        }
    }

    public SuspendCallAdapter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}

package app.fentetec.dao;

public final class SuspendCallAdapter implements wd.l_2 {
    public final int kind;
    public final Object target;

    @Override
    public final Object invoke(Object object) {
        // Kind 0 needs a CustomEventDaoImpl target, and any other kind needs a
        // SessionEventDaoImpl; a mismatch throws ClassCastException. The argument is the
        // continuation.
        switch (kind) {
            case 0: {
                CustomEventDaoImpl customEventDaoImpl = (CustomEventDaoImpl)this.target;
                od.d_2 continuation = (od.d_2)object;
                return EventDao.DefaultImpls.removeAllEvents(customEventDaoImpl, continuation);
            }
            default: {
                SessionEventDaoImpl sessionEventDaoImpl = (SessionEventDaoImpl)this.target;
                od.d_2 continuation = (od.d_2)object;
                return MessageEventDao.DefaultImpls.removeAllEvents(sessionEventDaoImpl, continuation);
            }
        }
    }

    public SuspendCallAdapter(Object object, int n) {
        this.kind = n;
        this.target = object;
    }
}

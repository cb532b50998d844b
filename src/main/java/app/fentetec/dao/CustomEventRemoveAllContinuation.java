/*
 * Holds the coroutine state for the default removeAllEvents: the DAO, the last resumed result and
 * the step label. On resume it stores the result, marks the label and re-enters the default
 * implementation.
 */
package app.fentetec.dao;

@qd.e_2(c = "com.fentetec.mobile.sdk.internal.database.dao.CustomEventDao$DefaultImpls", f = "CustomEventDao.kt", l = {16,
        17}, m = "removeAllEvents")
/* compiled from: CustomEventDao.kt */
public final class CustomEventRemoveAllContinuation extends qd.c_2 {
    public Object dao;
    public Object result;
    public int label;

    public CustomEventRemoveAllContinuation(od.d_2<? super CustomEventRemoveAllContinuation> continuation) {
        super((od.d_2) continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit flags this call as a resumption rather than a fresh call.
        this.label |= Integer.MIN_VALUE;
        return EventDao.DefaultImpls.removeAllEvents(null, this);
    }
}

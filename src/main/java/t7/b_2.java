/*
 * Handler subclass that only forwards both constructors to Handler, adding no behaviour.
 */
package t7;

import android.os.Handler;
import android.os.Looper;

import android.os.Handler.Callback;

public class b_2 extends Handler {

    public b_2(Looper looper) {
        super(looper);
    }

    public b_2(Looper looper, Callback callback) {
        super(looper, callback);
    }
}

package app.fentetec.dao;

import android.os.CancellationSignal;

import app.fentetec.entity.CustomEvent;
import app.sync.SyncCallable;
import app.tasks.CallableAdapter;

import com.fentetec.mobile.sdk.internal.database.SdkDatabase;

import java.util.List;
import java.util.concurrent.Callable;

import p1.z;

import xd.x_2;

/**
 * SuspendCallAdapter with kind 0 casts its target to this class.
 */
public final class CustomEventDaoImpl implements EventDao {
    public final d_2Holder unused$placeholder = null;
}

/*
 * Holds the log dialog's root, its close and send buttons and the list of log lines, each stored
 * as passed in, with no lookup or null check.
 */
package databinding;

import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * View binding of dialog_log_view.
 */
public final class LogViewBinding {
    public final RelativeLayout root;
    public final Button btnClose;
    public final Button btnSendLog;
    public final RecyclerView rvLogs;

    public LogViewBinding(RelativeLayout root, Button btnClose, Button btnSendLog, RecyclerView rvLogs) {
        this.root = root;
        this.btnClose = btnClose;
        this.btnSendLog = btnSendLog;
        this.rvLogs = rvLogs;
    }
}

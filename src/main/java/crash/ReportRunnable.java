/*
 * Runs CrashReporter.handleReport for one report as a Runnable, dropping any return value, unlike
 * ReportCallable.
 */
package crash;

import ka.d_2;
import ka.f;

public final class ReportRunnable implements Runnable {
    public final CrashReporter handler;
    public final f report;

    public ReportRunnable(CrashReporter handler, d_2 report) {
        this.handler = handler;
        this.report = report;
    }

    @Override
    public final void run() {
        CrashReporter.handleReport(handler, report);
    }
}

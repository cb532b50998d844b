/*
 * Wraps CrashReporter.handleReport for one report as a Callable, so a caller that submits it can
 * read handleReport's return value.
 */
package crash;

import java.util.concurrent.Callable;

import ka.d_2;
import ka.f;

public final class ReportCallable implements Callable {
    public final CrashReporter handler;
    public final f report;

    public ReportCallable(CrashReporter handler, d_2 report) {
        this.handler = handler;
        this.report = report;
    }

    @Override
    public final Object call() {
        return CrashReporter.handleReport(handler, report);
    }
}

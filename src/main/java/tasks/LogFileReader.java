package tasks;

import java.io.File;

import app.concurrency.FileLogging;
import app.logview.LogDialog;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;

/**
 * Reads the log file's lines off the main thread and posts them to the log dialog's model. A
 * missing or unreadable file posts nothing.
 */
public final class LogFileReader implements Runnable {
    public final File file;
    public final LogDialog.LogViewModel viewModel;

    public LogFileReader(File file, LogDialog.LogViewModel viewModel) {
        this.file = file;
        this.viewModel = viewModel;
    }

    @Override
    public final void run() {
        try {
            viewModel.logs.postValue(FilesKt.readLines(file, Charsets.UTF_8));
        } catch (Exception e) {
            FileLogging.reportException(e, false);
        }
    }
}

package listeners;

import android.app.Application;
import android.content.Context;
import android.os.Process;
import android.webkit.WebView;

import app.concurrency.FileLogging;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

/**
 * Samsung WebView data-directory check, made before the first WebView of the process: when another
 * process holds the WebView data directory lock, this process moves to a directory of its own.
 */
public final class ListenerInstaller {
    public static void install(Context context) {
        File lockFile = new File(context.getDataDir(), "app_webview/webview_data.lock");
        if (!lockFile.exists()) {
            return;
        }
        try (RandomAccessFile file = new RandomAccessFile(lockFile, "rw"); FileLock lock = file.getChannel().tryLock()) {
            if (lock == null) {
                WebView.setDataDirectorySuffix(Application.getProcessName() + "-" + Process.myPid());
            }
        } catch (Exception e) {
            FileLogging.logMessage("WebView data directory check failed " + e.getMessage());
        }
    }
}

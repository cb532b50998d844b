/*
 * Calls DownloadHelper.onDownloadStart as WebView would and checks what reaches the shadow
 * DownloadManager. In setUp the helper gets the activity and a completion callback that shows
 * FileLoadingDialog, and a session cookie is set for the file's URL. With no provider behind the
 * media authority, the file is enqueued at once with the cookie and user agent as headers. Once
 * DownloadsProvider answers that authority, the helper enqueues nothing, and the callback's dialog
 * offers to load the file again.
 */
package app.webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.util.Pair;
import android.webkit.CookieManager;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.wellazo.webwrapper.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.settings.FileLoadingDialog;
import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class DownloadHelperTest {
    static final String URL = "https://files.example/report.pdf";
    AppCompatActivity activity;
    DownloadHelper helper;
    DownloadManager downloads;

    /** MediaStore's Downloads table holding one file, so the download already exists. */
    public static class DownloadsProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // MatrixCursor takes the caller's projection as its columns, and addRow needs one
            // value per column, so this row fits a one-column query and puts the file name in it.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"report.pdf"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.Theme_Wrapper);
        activity = controller.setup().get();
        // The permission launcher must come from the activity's registry; its result callback does
        // nothing here.
        helper = new DownloadHelper(activity.getActivityResultRegistry().register("permission", new ActivityResultContracts.RequestPermission(), granted -> { }));
        helper.activity = activity;
        helper.finishActivity = false;
        // Shows FileLoadingDialog under the tag the second test looks up; Unit.INSTANCE is the
        // return the Kotlin function type expects.
        helper.completionCallback = (url, fileName, mimeType, userAgent) -> {
            FileLoadingDialog.Factory.newInstance(url, fileName, mimeType, userAgent).show(activity.getSupportFragmentManager(), "FileLoadingDialog");
            return Unit.INSTANCE;
        };
        downloads = activity.getSystemService(DownloadManager.class);
        // The first test expects this cookie to be copied into the request's headers.
        CookieManager.getInstance().setCookie(URL, "session=abc");
    }

    @Test
    public void newFileIsEnqueuedWithCookieAndUserAgent() {
        // The file name comes from the content disposition; 10 is the content length.
        helper.onDownloadStart(URL, "Agent/1", "attachment; filename=report.pdf", "application/pdf", 10);

        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals("report.pdf", shadowOf(request).getTitle().toString());
        assertEquals(Uri.parse(URL), shadowOf(request).getUri());
        java.util.List<Pair<String, String>> headers = shadowOf(request).getRequestHeaders();
        assertEquals("cookie", headers.get(0).first);
        assertEquals("session=abc", headers.get(0).second);
        // Headers are expected in this order: the cookie first, then the user agent.
        assertEquals(Pair.create("User-Agent", "Agent/1"), headers.get(1));
    }

    @Test
    public void existingFileOpensTheSheetAndDownloadAgainEnqueues() {
        // MediaStore's authority is "media", so the helper's lookup of existing downloads reaches
        // DownloadsProvider and finds report.pdf.
        Robolectric.setupContentProvider(DownloadsProvider.class, "media");
        helper.onDownloadStart(URL, "Agent/1", "attachment; filename=report.pdf", "application/pdf", 10);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(downloads).getRequestCount());

        FileLoadingDialog sheet = (FileLoadingDialog) activity.getSupportFragmentManager().findFragmentByTag("FileLoadingDialog");
        sheet.getDialog().findViewById(R.id.btnLoadFile).performClick();

        assertEquals(1, shadowOf(downloads).getRequestCount());
        // The request made from the sheet keeps the MIME type of the original call.
        assertEquals("application/pdf", shadowOf(shadowOf(downloads).getRequest(0)).getMimeType().toString());
    }
}

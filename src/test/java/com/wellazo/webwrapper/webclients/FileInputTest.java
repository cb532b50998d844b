/*
 * Checks how SaMainChromeClient answers a page's file input. An image input with capture launches
 * the camera with a FileProvider output URI. One without capture shows TakeImageDialog, whose
 * gallery button opens the content picker and whose dismissal answers with no files. Other types
 * go straight to the content picker. setUp builds the client on the activity's result registry,
 * adds it as a lifecycle observer before start and resume, and registers a document picker so
 * GET_CONTENT intents resolve.
 */
package com.wellazo.webwrapper.webclients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.wellazo.webwrapper.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.settings.TakeImageDialog;

@RunWith(RobolectricTestRunner.class)
public class FileInputTest {
    AppCompatActivity activity;
    WebView webView;
    WebChromeClient chromeClient;
    Uri[] chosen;

    /** What the page's <input type=file accept=... capture> asks for. */
    static WebChromeClient.FileChooserParams input(String accept, boolean capture) {
        // MODE_OPEN with an accept list of one type; createIntent builds the GET_CONTENT intent
        // for that type.
        return new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[]{accept}; }
            @Override public boolean isCaptureEnabled() { return capture; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType(accept); }
        };
    }

    @Before
    public void setUp() throws Exception {
        app.logview.LogDialogTest.forgetFileProviderRoots();
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.Theme_Wrapper);
        activity = controller.create().get();
        // As app.webmain.MainFragment sets up its page's chrome client.
        SaMainChromeClient client = new SaMainChromeClient("page-1", activity.getActivityResultRegistry());
        // Added between create and start, so the client sees the activity move through start and
        // resume.
        activity.getLifecycle().addObserver(client);
        controller.start().resume();
        webView = new WebView(activity);
        chromeClient = client;
        ComponentName files = new ComponentName("com.android.documentsui", "com.android.documentsui.Picker");
        // The picker's filter takes GET_CONTENT with CATEGORY_DEFAULT, which implicit
        // startActivity requires, plus OPENABLE and any MIME type, so it matches each picker
        // intent these tests expect.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(files);
        IntentFilter filter = new IntentFilter(Intent.ACTION_GET_CONTENT);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            // addDataType throws a checked MalformedMimeTypeException, turned into a test failure
            // here.
            filter.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(files, filter);
    }

    static void idle() {
        // Runs queued main-looper work, such as fragment transactions and dialog setup.
        shadowOf(Looper.getMainLooper()).idle();
    }

    Intent started() {
        // Pops the next activity launch recorded by the application shadow; null if none is left.
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    @Test
    public void imageWithCaptureTakesAPictureIntoTheFileProvider() {
        chromeClient.onShowFileChooser(webView, uris -> chosen = uris, input("image/*", true));

        Intent camera = started();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes into a content URI under the app's fileprovider authority.
        assertTrue(output.toString().startsWith("content://com.wellazo.webwrapper.fileprovider/"));
    }

    @Test
    public void imageWithoutCaptureOffersCameraOrGallery() {
        chromeClient.onShowFileChooser(webView, uris -> chosen = uris, input("image/*", false));
        idle();
        // The sheet is found by the tag equal to its class's simple name.
        TakeImageDialog sheet = (TakeImageDialog) activity.getSupportFragmentManager().findFragmentByTag(TakeImageDialog.class.getSimpleName());
        sheet.getDialog().findViewById(R.id.btnOpenGallery).performClick();
        idle();

        assertEquals(Intent.ACTION_GET_CONTENT, started().getAction());
    }

    @Test
    public void closingTheImageSheetAnswersTheInputAsCancelled() {
        chromeClient.onShowFileChooser(webView, uris -> chosen = uris, input("image/*", false));
        idle();
        ((TakeImageDialog) activity.getSupportFragmentManager().findFragmentByTag(TakeImageDialog.class.getSimpleName())).dismiss();
        idle();

        // A cancelled input is answered with an empty array, not null.
        assertEquals(0, chosen.length);
    }

    @Test
    public void otherTypesOpenTheContentPicker() {
        chromeClient.onShowFileChooser(webView, uris -> chosen = uris, input("application/pdf", false));

        Intent picker = started();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // The accept type carries over as the picker intent's MIME type.
        assertEquals("application/pdf", picker.getType());
    }
}

/*
 * Runs the podcast player end to end inside Robolectric. A loopback HttpServer slowly serves a
 * generated WAV, the page's SaPodcast bridge is called directly, and the tests watch
 * MediaPlaybackService's player, the activity's player panel, the player notification and the
 * service's foreground state. setUp clears the stored speed and static session state, then maps
 * both bind intents to the service's own binders so MainActivity's connection reaches the real
 * service. await interleaves main-looper time with real sleeps because playback and HTTP run on
 * other threads, and tearDown stops the server and releases the player.
 */
package com.wellazo.webwrapper.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.media.MediaBrowserServiceCompat;

import app.concurrency.AppPreferences;
import app.webmain.MainFragment;

import com.sun.net.httpserver.HttpServer;
import com.wellazo.webwrapper.MainActivity;
import com.wellazo.webwrapper.R;
import com.wellazo.webwrapper.bridges.PodcastBridge;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import media.MediaSessionConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
// A sandbox of its own (its instrumentation differs), so no other test class has set up these platform classes with the default shadows.
@Config(shadows = {SessionServiceShadows.Session.class, SessionServiceShadows.Controller.class, SessionServiceShadows.Controls.class}, instrumentedPackages = "com.wellazo.webwrapper.player.session")
public class PlayerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    // Written by the server's handler thread and read by the test thread, hence a copy-on-write
    // list.
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private MediaPlaybackService service;
    private MainActivity activity;

    /** 20 s of a 440 Hz tone, 8 kHz mono 16-bit PCM in a WAV file. */
    private static byte[] wav() {
        // 8000 samples a second for 20 s gives 160000 samples, or 320000 data bytes after the
        // 44-byte header.
        int samples = 8000 * 20;
        ByteBuffer out = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        // Standard WAV header: RIFF size 36 plus data, fmt chunk of 16 bytes, PCM format 1, one
        // channel, 8000 Hz, 16000 bytes a second (8000 x 2), block align 2, 16 bits, then the data
        // size.
        out.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            // Amplitude 8000 stays well inside the 16-bit range of plus or minus 32767.
            out.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000)));
        }
        return out.array();
    }

    @Before
    public void setUp() throws Exception {
        byte[] audio = wav();
        // Port 0 lets the system pick a free port, read back later through getAddress().
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            exchange.getResponseHeaders().set("Content-Type", "audio/wav");
            exchange.sendResponseHeaders(200, audio.length);
            // Sent at about five times real time, so the episode lasts while the test looks at it.
            try (OutputStream body = exchange.getResponseBody()) {
                // 16000 bytes is one second of audio, so the 320044 bytes go out in 21 writes with
                // 200 ms pauses, about 4.2 s.
                for (int at = 0; at < audio.length; at += 16000) {
                    body.write(audio, at, Math.min(16000, audio.length - at));
                    body.flush();
                    Thread.sleep(200);
                }
            } catch (java.io.IOException | InterruptedException closedByPlayer) {
                // the player stopped reading
            }
        });
        server.start();
        // Both the stored and the cached speed are reset so each test starts from the default; the
        // speed test's first plus click then gives 1.25.
        AppPreferences.prefs.edit().remove("playerSpeed").commit();
        AppPreferences.playerSpeed = 0f;
        // Static fields live on from one test to the next in this class, so the shared connection
        // and recorded controllers are cleared.
        MediaSessionConnection.instance = null;
        SessionServiceShadows.controllers.clear();

        // Binding reaches the service as Android would: the browser connection and the activity's plain bind.
        service = Robolectric.buildService(MediaPlaybackService.class).create().get();
        ComponentName component = new ComponentName(app, MediaPlaybackService.class);
        Intent browse = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(component);
        Intent bind = new Intent(app, MediaPlaybackService.class);
        // Each intent is mapped to the binder onBind returns for it, so bindService with either
        // one reaches this service object.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(browse, component, service.onBind(browse));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component, service.onBind(bind));
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        ShadowWebView.setCurrentWebViewPackage(webView);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work the activity posted during setup before any test starts.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        server.stop(0);
        service.getPlayer().release();
    }

    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 50 ms of looper time and 20 ms of real sleep: about 10 s on the
        // looper clock and 4 s of real time.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("never: " + what);
        }
    }

    // The bridge is the object the page's WebView registered under SaPodcast, found through the
    // first MainFragment.
    private PodcastBridge podcast() {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MainFragment) {
                WebView view = ((MainFragment) fragment).getWebPage().webView;
                return (PodcastBridge) shadowOf(view).getJavascriptInterface("SaPodcast");
            }
        }
        throw new AssertionError("no page");
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aPagePlayCallPlaysTheUrlWithTitleAndNotificationAndCloseHidesThePanel() throws Exception {
        View panel = activity.findViewById(R.id.playerContainer);
        assertEquals(View.GONE, panel.getVisibility());
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/episode.wav";

        podcast().play("{\"url\":\"" + url + "\",\"title\":\"Episode 7\",\"thumbnail\":\"\"}");

        await("the service fetches the URL", () -> requests.contains("/episode.wav"));
        await("the panel shows", () -> panel.getVisibility() == View.VISIBLE);
        await("the title shows", () -> "Episode 7".equals(text(R.id.tvMediaTitle)));
        // The URL from the page reaches the player unchanged.
        assertEquals(url, service.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        await("the player notification posts", () -> shadowOf(notifications).getNotification(27) != null);
        assertEquals(View.VISIBLE, panel.getVisibility());

        activity.findViewById(R.id.tvClosePlayer).performClick();
        await("the panel hides", () -> panel.getVisibility() == View.GONE);
    }

    @Test
    public void anUntitledEpisodeShowsNoNullTitleAndPlayAfterPauseReturnsToTheForeground() throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/untitled.wav";
        podcast().play("{\"url\":\"" + url + "\",\"thumbnail\":\"\"}");

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        await("the player notification posts", () -> shadowOf(notifications).getNotification(27) != null);
        Bundle extras = shadowOf(notifications).getNotification(27).extras;
        // String.valueOf turns null into the text null, so matching the empty string shows the
        // title is empty rather than missing.
        assertEquals("title", "", String.valueOf(extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("text", "", String.valueOf(extras.getCharSequence(Notification.EXTRA_TEXT)));
        await("the service enters the foreground", () -> shadowOf(service).getLastForegroundNotification() != null && !shadowOf(service).isForegroundStopped());

        activity.findViewById(R.id.exo_pause).performClick();
        // Pausing should take the service out of the foreground, and playing should bring it back.
        await("the paused service leaves the foreground", () -> shadowOf(service).isForegroundStopped());
        activity.findViewById(R.id.exo_play).performClick();
        await("the playing service is back in the foreground", () -> !shadowOf(service).isForegroundStopped());
    }

    @Test
    public void theSpeedButtonsStepAQuarterWithinTheRangeAndStoreIt() {
        View plus = activity.findViewById(R.id.tvAudioSpeedPlus);
        // From the default 1.0, one plus click gives 1.25, stored in preferences and applied to
        // the player.
        plus.performClick();
        assertEquals(1.25f, AppPreferences.prefs.getFloat("playerSpeed", 0f), 0f);
        assertEquals(1.25f, service.getPlayer().getPlaybackParameters().speed, 0f);
        assertEquals("1.25x", text(R.id.tvAudioSpeedValue));
        // Four more clicks would reach 2.25, but the value stops at 2.
        for (int i = 0; i < 4; i++) {
            plus.performClick();
        }
        assertEquals(2f, AppPreferences.getPlayerSpeed(), 0f);
        // Seven minus steps take 2 down to 0.25; the eighth stays at the 0.25 floor.
        for (int i = 0; i < 8; i++) {
            activity.findViewById(R.id.tvAudioSpeedMinus).performClick();
        }
        assertEquals(0.25f, AppPreferences.getPlayerSpeed(), 0f);
        assertEquals("(0.25x)", text(R.id.tvAudioSpeed));
    }
}

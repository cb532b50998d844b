package com.fentetec.mobile.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import app.fentetec.notify.Device;
import app.fentetec.notify.RequestRunnable;
import app.fentetec.notify.StateHandler;
import app.messaging.ErrorHandlerAlt;
import app.messaging.ResultCollectorAlt;

import com.wellazo.webwrapper.MainActivity;
import com.wellazo.webwrapper.R;
import com.wellazo.webwrapper.StartTest;
import com.wellazo.webwrapper.bridges.MarketingBridge;

import fentetec.server.FentetecServer;

import identity.UserIdCallback;
import identity.UserIdentity;

import java.util.function.BooleanSupplier;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import sdk.SdkRunner;

@RunWith(RobolectricTestRunner.class)
// A sandbox of its own, so the SDK's singletons (StateHandler, its scope, the current Device) start
// fresh as in a new process, without the retrying requests of the app starts of other test classes.
@Config(instrumentedPackages = "fentetec.server")
public class FentetecMobileTest {
    private static FentetecServer server;

    @BeforeClass
    public static void startStandIn() throws Exception {
        server = new FentetecServer(0);
        System.setProperty("fentetec.base_url", server.url());
    }

    static void await(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }


    /**
     * Waits until start's registration (POST, then the full PUT) is done and its device stored, and
     * returns the stand-in's copy of it; a later request then can't race that PUT.
     */
    static JSONObject registeredDevice() throws Exception {
        String[] id = new String[1];
        await(() -> ShadowLog.getLogsForTag("FentetecMobile").stream().anyMatch(log -> log.msg.startsWith("Device Registered"))
                && (id[0] = storedDeviceId()) != null, 60000);
        return server.devices.get(id[0]);
    }

    static String storedDeviceId() {
        try {
            return (String) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, continuation) -> Device.Companion.getDeviceId(continuation));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void startRegistersTheDeviceOnTheStandIn() throws Exception {
        JSONObject device = registeredDevice();
        assertEquals("Android", device.getString("os_name"));
        assertEquals("7", device.getString("api_version"));
        assertEquals("1.0", device.getString("app_version"));
    }

    @Test
    public void setUserUpdatesTheDevice() throws Exception {
        JSONObject device = registeredDevice();
        UserIdCallback callback = new UserIdCallback("user-7");
        UserIdentity.userId = "user-7";
        UserIdentity.userIdState = UserIdentity.SyncState.Sending.INSTANCE;
        SdkRunner.runRequest(StateHandler.getInstance().getSdkScope(), "set_user_id",
                new RequestRunnable.PutUserIdRunnable("user-7"), new ResultCollectorAlt<>(callback), new ErrorHandlerAlt(callback));
        await(() -> "user-7".equals(device.optString("user_id")), 60000);
        await(() -> UserIdentity.userIdState == UserIdentity.SyncState.Synced.INSTANCE, 60000);
    }

    @Test
    public void aCustomEventFromThePageReachesTheStandIn() throws Exception {
        String deviceId = registeredDevice().getString("id");
        new MarketingBridge(null).trackFentetecCustomEvent("{\"name\": \"article_read\", \"values\": {\"id\": 7}}");
        await(() -> server.customEvents.containsKey(deviceId), 60000);
        JSONObject custom = server.customEvents.get(deviceId).get(0);
        assertEquals("article_read", custom.getString("name"));
        assertEquals("{\"id\":7}", new String(Base64.decode(custom.getString("vars"), Base64.DEFAULT)));
    }

    /**
     * The app's start brings the process to the foreground: a session starts and the in-app message
     * is fetched for the shown activity. (The only test here that starts the app: the process
     * lifecycle follows the first start in a sandbox.)
     */
    @Test
    public void theStartOpensASessionAndAnInAppMessageWhoseBannerTapOpensTheMessageScreen() throws Exception {
        String deviceId = registeredDevice().getString("id");
        JSONObject message = server.addMessage(new JSONObject().put("in_app", true).put("title", "Hello").put("text", "A message"));
        Activity activity = StartTest.start(MainActivity.class, null);
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        View[] banner = new View[1];
        await(() -> (banner[0] = windows.getViews().stream().map(view -> view.<View>findViewById(R.id.fentetecBanner))
                .filter(view -> view != null).findFirst().orElse(null)) != null, 60000);
        // A message without a link: the banner's tap sends DISPLAY_STREAM, which opens the message screen.
        banner[0].performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(message.getString("id"), started.getStringExtra("com.fentetec.mobile.sdk.MESSAGE_ID"));
        await(() -> server.events.containsKey(deviceId), 60000);
        assertEquals("APP_OPEN", server.events.get(deviceId).get(0).getString("code"));
    }
}

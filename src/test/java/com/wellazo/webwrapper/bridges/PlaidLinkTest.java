/*
 * Drives PlaidBridge through a BridgePage and checks each SaPlaid event emitted into the web view.
 * The bridge registers on the activity's ActivityResultRegistry and is made ready by page.add. The
 * fields are built per test instance, so every test gets a fresh activity and bridge. Link's
 * screen is built from the intent the bridge started, and its result returns through the page's
 * result path.
 */
package com.wellazo.webwrapper.bridges;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.plaid.link.OpenPlaidLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** SaPlaid: Link opened with the page's token; its events and its end reach the page. */
@RunWith(RobolectricTestRunner.class)
public class PlaidLinkTest {
    private final BridgePage page = new BridgePage();
    private final PlaidBridge bridge = page.add(new PlaidBridge(page.activity.getActivityResultRegistry(), page, page.id));

    private void assertEmitted(String event, String part) {
        String emitted = page.lastEmitted();
        assertTrue(emitted, emitted.startsWith("__WRAPPER_EMIT__('SaPlaid', '" + event + "'") && emitted.contains(part));
    }

    @Test
    public void openLinkEventsAndSuccessReachThePage() {
        bridge.openLink("{\"token\":\"link-sandbox-1\"}");
        Intent started = page.started();
        OpenPlaidLink.LinkActivity link = Robolectric.buildActivity(OpenPlaidLink.LinkActivity.class, started).setup().get();
        // OPEN is emitted as soon as the Link screen is set up, before any user action.
        assertEmitted("linkEvent", "\"event_name\":\"OPEN\"");
        BridgePage.content(link).performClick();
        assertEmitted("linkEvent", "\"event_name\":\"HANDOFF\"");
        // Handing the screen's result to the activity yields linkSuccess, whose public_token
        // starts with "public-".
        page.result(started, shadowOf(link).getResultCode(), shadowOf(link).getResultIntent());
        assertEmitted("linkSuccess", "\"public_token\":\"public-");
    }

    @Test
    public void exitAndAMissingTokenReachThePage() {
        bridge.openLink("{\"token\":\"link-sandbox-1\"}");
        page.answer(OpenPlaidLink.LinkActivity.class, OpenPlaidLink.LinkActivity::finish);
        assertEmitted("linkExit", "\"link_session_id\"");
        // A request with no token still starts Link; left untouched, it ends in an exit whose
        // payload carries INVALID_LINK_TOKEN.
        bridge.openLink("{}");
        page.answer(OpenPlaidLink.LinkActivity.class, link -> { });
        assertEmitted("linkExit", "INVALID_LINK_TOKEN");
    }
}

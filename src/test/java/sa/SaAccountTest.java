/*
 * Drives the older app's screens against a local SaServer. It covers email-then-password sign-in
 * with a wrong try and a forgotten password, a password-less account confirmed by a mailed sync
 * link, and a sync link opened in MainActivity. It also covers a resend answered after its screen
 * is gone, portfolio rename and removal from edit mode, and notification settings sent as push
 * settings. Helpers in SaDataTest and SaHomeTest open activities, wait on background work and find
 * fragments, while the fields app and server come from SaScreenTest. Assertions read the server's
 * portfolios, syncKeys and pushSettings maps directly, next to the app's User and
 * PortfoliosDataObject singletons.
 */
package sa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellazo.webwrapper.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import saserver.SaServer;
import sa.alrevo.AppCoreActivity;
import sa.alrevo.MainActivity;
import sa.alrevo.SetupCoreActivity;
import sa.galralio.ListBtn;
import sa.galralio.Notification;
import sa.galralio.Symbol;
import sa.galralio.User;
import sa.quarevex.CreatePortfolioFragment;
import sa.quarevex.EmailConfirmationFragment;
import sa.gcm.GCMIntentService;
import sa.quarevex.EnterPassFragment;
import sa.quarevex.NotificationFragment;
import sa.quarevex.NotificationSettingsFragment;
import sa.quarevex.PortfolioFragment;
import sa.zenvatro.PortfoliosDataObject;

/** The older version's sign-in, portfolio edits and notification settings, against the old server's stand-in. */
public class SaAccountTest extends SaScreenTest {
    @Test
    public void existingAccountSignsInWithItsPassword() throws Exception {
        // Signing up and logging out leaves the account on the server with the app signed out.
        SaDataTest.signUp(app, "ann@example.com", "secret1");
        String userId = User.getInstance().getUserId();
        // Gson's JsonParser parses leniently, so unquoted keys and single quotes are accepted
        // here.
        server.portfolios.get(userId).put("77", JsonParser.parseString("{title: 'Growth', symbols: ['ko']}").getAsJsonObject());
        User.getInstance().logout(app);

        SetupCoreActivity setup = SaHomeTest.open(SetupCoreActivity.class, null);
        ((EditText) setup.findViewById(R.id.setup_email_field)).setText("ann@example.com");
        setup.findViewById(R.id.btn_setup_continue).performClick();
        SaDataTest.await(() -> SaHomeTest.fragment(setup, EnterPassFragment.class) != null);
        // The address typed on the first screen is carried to the password screen.
        assertEquals("ann@example.com", ((TextView) setup.findViewById(R.id.user_mail)).getText().toString());

        EditText password = setup.findViewById(R.id.password_field);
        password.setText("wrong1");
        setup.findViewById(R.id.btn_setup_next).performClick();
        // The field being enabled again marks the end of the rejected attempt, which must leave
        // the user not synced.
        SaDataTest.await(() -> password.isEnabled());
        assertFalse(User.getInstance().isSyncUser());

        // Forgot password: a sync link is mailed.
        setup.findViewById(R.id.forget_pass_link_layout).performClick();
        // Forgot password should create exactly one sync key on the server and show a dialog.
        SaDataTest.await(() -> server.syncKeys.size() == 1 && ShadowAlertDialog.getLatestAlertDialog() != null);

        password.setText("secret1");
        setup.findViewById(R.id.btn_setup_next).performClick();
        // The right password opens AppCoreActivity as the same user, and the server portfolio's
        // symbol ko is now local.
        SaHomeTest.started(AppCoreActivity.class);
        assertEquals(userId, User.getInstance().getUserId());
        assertTrue(PortfoliosDataObject.getInstance().slugExist("ko"));
    }

    @Test
    public void accountWithoutPasswordConfirmsItsAddressByTheMailedLink() throws Exception {
        // An account made by Google sign-in, with no password.
        new java.net.URL("http://localhost:" + SaServer.DEFAULT_PORT + "/iphone_data/sync?email=cat@example.com&gplus_code=c1").openStream().close();
        SetupCoreActivity setup = SaHomeTest.open(SetupCoreActivity.class, null);
        ((EditText) setup.findViewById(R.id.setup_email_field)).setText("cat@example.com");
        setup.findViewById(R.id.btn_setup_continue).performClick();
        SaDataTest.await(() -> SaHomeTest.fragment(setup, EmailConfirmationFragment.class) != null);
        assertEquals("cat@example.com", ((TextView) setup.findViewById(R.id.user_email)).getText().toString());
        // Reaching the confirmation screen has already mailed one link, so the resend makes the
        // count two.
        assertEquals(1, server.syncKeys.size());

        setup.findViewById(R.id.resend_email_link).performClick();
        SaDataTest.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(2, server.syncKeys.size());
        assertFalse(User.getInstance().isSyncUser());

        String key = server.syncKeys.keySet().iterator().next();
        SetupCoreActivity link = SaHomeTest.open(SetupCoreActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("sa://sync/" + key)));
        SaDataTest.await(() -> SaHomeTest.fragment(link, CreatePortfolioFragment.class) != null);
        assertEquals("cat@example.com", User.getInstance().getUserEmail());
    }

    @Test
    public void syncLinkOpenedInTheAppSignsInAndSaysSo() throws Exception {
        SaDataTest.signUp(app, "cat@example.com", "secret3");
        User.getInstance().logout(app);
        SaDataTest.Answer mail = new SaDataTest.Answer();
        User.getInstance().sendSyncEmail(app, "cat@example.com", false, mail);
        mail.await();
        // The same kind of link opened in MainActivity instead shows a success toast and marks the
        // user synced.
        SaHomeTest.open(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("sa://sync/" + server.syncKeys.keySet().iterator().next())));
        SaDataTest.await(() -> "Successfully Synced! Your web & mobile accounts are now connected!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(User.getInstance().isSyncUser());
    }

    @Test
    public void resendAnsweredAfterTheConfirmationScreenIsLeftIsDropped() throws Exception {
        new java.net.URL("http://localhost:" + SaServer.DEFAULT_PORT + "/iphone_data/sync?email=cat@example.com&gplus_code=c1").openStream().close();
        SetupCoreActivity setup = SaHomeTest.open(SetupCoreActivity.class, null);
        ((EditText) setup.findViewById(R.id.setup_email_field)).setText("cat@example.com");
        setup.findViewById(R.id.btn_setup_continue).performClick();
        SaDataTest.await(() -> SaHomeTest.fragment(setup, EmailConfirmationFragment.class) != null);
        Fragment confirmation = SaHomeTest.fragment(setup, EmailConfirmationFragment.class);

        // Back to edit the address before the server (held meanwhile) answers the resend.
        synchronized (server) {
            // Both clicks and the wait happen while this thread holds the server's monitor, so the
            // confirmation fragment has left its activity before the resend can be answered.
            setup.findViewById(R.id.resend_email_link).performClick();
            setup.findViewById(R.id.edit_mail_link).performClick();
            SaDataTest.await(() -> confirmation.getActivity() == null);
        }
        // Once the lock is released, the server handles the resend and issues the second key.
        SaDataTest.await(() -> server.syncKeys.size() == 2);
        // Settling runs the late answer with no screen left; the test passes if that causes no
        // error.
        SaHomeTest.settle();
    }

    @Test
    public void portfolioIsRenamedAndRemovedFromItsEditMode() throws Exception {
        SaDataTest.signUp(app, "bob@example.com", "secret1");
        Map<String, JsonObject> onServer = server.portfolios.get(User.getInstance().getUserId());
        onServer.put("77", JsonParser.parseString("{title: 'Income', symbols: ['ko']}").getAsJsonObject());
        onServer.put("78", JsonParser.parseString("{title: 'Growth', symbols: ['aapl']}").getAsJsonObject());
        // The refresh pulls both server portfolios, 77 and 78, into the local store.
        PortfoliosDataObject.getInstance().asyncServerRefresh();
        SaDataTest.await(() -> PortfoliosDataObject.getInstance().getPortfoliosCount() == 2);
        // Selecting 77 makes the edit act on Income.
        PortfoliosDataObject.getInstance().setSelectedPortfolioId(77);
        AppCoreActivity home = SaHomeTest.open(AppCoreActivity.class, null);
        home.setTabSelected(R.string.tab_portfolio);
        PortfolioFragment tab = (PortfolioFragment) home.getCurrentViewPagerFragment();

        tab.getActionBar().findViewById(R.id.portfolioActionEditStock).performClick();
        // Another portfolio's name keeps the edit bar, so that the name can be corrected.
        ((EditText) tab.getActionBar().findViewById(R.id.portfolioNameEdit)).setText("Growth");
        tab.getActionBar().findViewById(R.id.portfolioActionFinishEdit).performClick();
        // The message shows if the edit bar was closed even though the name Growth is taken.
        assertNotNull("the edit bar is gone", tab.getActionBar().findViewById(R.id.portfolioNameEdit));
        ((EditText) tab.getActionBar().findViewById(R.id.portfolioNameEdit)).setText(" Dividends ");
        tab.getActionBar().findViewById(R.id.portfolioActionFinishEdit).performClick();
        SaDataTest.await(() -> !onServer.get("77").get("title").getAsString().equals("Income"));
        assertEquals("Dividends", onServer.get("77").get("title").getAsString());
        assertEquals("Dividends", PortfoliosDataObject.getInstance().getPortfolioByID(77).getName());

        tab.getActionBar().findViewById(R.id.portfolioActionEditStock).performClick();
        ListView list = tab.getView().findViewById(R.id.uitable_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // getView builds the row for the Remove portfolio button so that it can be clicked.
            if (item instanceof ListBtn && "Remove portfolio".equals(((ListBtn) item).getTitle())) list.getAdapter().getView(i, null, list).performClick();
        }
        // Confirming the dialog deletes 77 on the server.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SaDataTest.await(() -> !onServer.containsKey("77"));
        assertEquals(1, PortfoliosDataObject.getInstance().getPortfoliosCount());
        // With 77 gone, the selection moves to 78, the only portfolio left.
        assertEquals(78, PortfoliosDataObject.getInstance().getSelectedPortfolioId());
    }

    /** The push settings the server was sent last. */
    private Map<String, String> lastPush() {
        // Server threads append to pushSettings, so it is read under the same lock; an empty map
        // means nothing has been sent yet.
        synchronized (server) {
            return server.pushSettings.isEmpty() ? Map.of() : server.pushSettings.get(server.pushSettings.size() - 1);
        }
    }

    @Test
    public void notificationSettingsAreSavedAndSentUp() throws Exception {
        shadowOf(AccountManager.get(app)).addAccount(new Account("dan@gmail.com", "com.google"));
        // A local portfolio holding KO and AAPL puts ko and aapl into the notification settings.
        long id = PortfoliosDataObject.getInstance().createPortfolio("Income", null);
        PortfoliosDataObject.getInstance().addSlug(id, new Symbol("KO", "ko"));
        PortfoliosDataObject.getInstance().addSlug(id, new Symbol("AAPL", "aapl"));
        // handleIntent runs the registration intent in place, and the server's latest push
        // settings must then carry reg-1 as reg_token.
        Robolectric.buildIntentService(GCMIntentService.class, new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra("registration_id", "reg-1")).handleIntent();
        SaDataTest.await(() -> "reg-1".equals(lastPush().get("reg_token")));
        AppCoreActivity home = SaHomeTest.open(AppCoreActivity.class, null);
        home.setTabSelected(R.string.tab_notifications);
        NotificationFragment inbox = (NotificationFragment) home.getCurrentViewPagerFragment();
        inbox.getActionBar().findViewById(R.id.settings).performClick();
        assertTrue(inbox.isInNotiSettingsFragment());
        // The settings screen is the first child fragment of the notifications tab.
        NotificationSettingsFragment settings = (NotificationSettingsFragment) inbox.getChildFragmentManager().getFragments().get(0);

        ListView list = settings.getView().findViewById(R.id.uitable_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Clicking the ko row turns its regular alert off: the server then gets 0 for ko and
            // still 1 for aapl.
            if (item instanceof Notification && ((Notification) item).getSlug().equals("ko")) list.getAdapter().getView(i, null, list).performClick();
        }
        SaDataTest.await(() -> "0".equals(lastPush().get("ko[regular]")));
        assertEquals("1", lastPush().get("aapl[regular]"));
        // The local notification list's entry at index 1 is off as well.
        assertFalse(PortfoliosDataObject.getNotification().get().get(1).isRegular());

        // Select all turns ko's regular alert back on.
        settings.getActionBar().findViewById(R.id.selectAll).performClick();
        SaDataTest.await(() -> "1".equals(lastPush().get("ko[regular]")));

        settings.getActionBar().findViewById(R.id.sound).performClick();
        // The sound button switches sound off for the user.
        assertFalse(User.getInstance().hasSound());
    }
}

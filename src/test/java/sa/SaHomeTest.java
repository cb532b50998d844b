package sa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import saserver.SaServer;
import sa.alrevo.AppCoreActivity;
import sa.alrevo.MainActivity;
import sa.alrevo.SetupCoreActivity;
import sa.galralio.Symbol;
import sa.galralio.User;
import sa.zenvatro.PortfoliosDataObject;

/** The older version's start, sign-up and home tabs, against the old server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SaHomeTest {
    private SaServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = SaDataTest.startServer();
        User.getInstance().logout(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The next activity started of the given class, skipping others (popups, trampolines). */
    static Intent started(Class<? extends Activity> type) {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) return i;
        }
        throw new AssertionError("not started: " + type.getSimpleName());
    }

    @Test
    public void startRoutesNewUserToSetupAndUserWithSymbolsHome() {
        Robolectric.buildActivity(MainActivity.class).setup();
        started(SetupCoreActivity.class);

        long id = PortfoliosDataObject.getInstance().createPortfolio("Income", null);
        PortfoliosDataObject.getInstance().addSlug(id, new Symbol("KO", "ko"));
        Robolectric.buildActivity(MainActivity.class).setup();
        started(AppCoreActivity.class);
    }
}

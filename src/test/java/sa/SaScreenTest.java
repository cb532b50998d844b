package sa;

import android.app.Application;

import com.github.johnpersano.supertoasts.SuperActivityToast;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import saserver.SaServer;
import sa.galralio.User;
import sa.zenvatro.Messages;

/**
 * The old server's stand-in around each test of the older version's screens, signed out, with an
 * empty inbox. A sandbox of their own (its instrumentation differs): the requests and tasks that
 * other test classes' app starts leave running post into their own loopers, not into these screens'.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "saserver")
public abstract class SaScreenTest {
    static {
        // Robolectric's spinner calls its listener on every setSelection, which Android does not.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    SaServer server;
    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = SaDataTest.startServer();
        User.getInstance().logout(app);
        Messages.getInstance().clear();
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        // Toasts queue one after another; one that an earlier test's reader left (its timer dropped
        // with that test's looper) would hold back this test's.
        SuperActivityToast.cancelAllSuperActivityToasts();
    }

    @After
    public void tearDown() throws Exception {
        SaHomeTest.closeAll();
        SaHomeTest.settle();
        server.stop();
    }
}

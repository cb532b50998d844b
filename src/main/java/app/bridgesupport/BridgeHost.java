package app.bridgesupport;

import androidx.fragment.app.Fragment;

import com.wellazo.webwrapper.views.WebPage;

/** What a JS bridge reaches of the page that hosts it (app.webmain.MainFragment). */
public interface BridgeHost {
    Fragment getFragment();

    WebPage getWebPage();
}

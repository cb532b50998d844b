/*
 * Saves the hostname postfix once CookieManager reports that removal of all cookies is done;
 * UrlActions.HostnamePostfixAction passes an instance as the removal callback.
 */
package app.settings;

import android.webkit.ValueCallback;

import org.greenrobot.eventbus.EventBus;

import app.concurrency.AppPreferences;
import events.HostnameChangedEvent;
import kotlin.jvm.internal.Intrinsics;

public final class HostnamePostfixCallback
  implements ValueCallback<Boolean>
{
  public final String postfix;
  
  public HostnamePostfixCallback(String postfix)
  {
    this.postfix = postfix;
  }
  
  /**
   * Whether any cookie was removed is ignored; the postfix goes to the hostname_postfix preference
   * and the cached field before HostnameChangedEvent is posted.
   */
  @Override
  public final void onReceiveValue(Boolean anyRemoved) {
    Intrinsics.checkNotNullParameter(postfix, "$url");
    AppPreferences.setPref("hostname_postfix", postfix);
    AppPreferences.hostnamePostfix = postfix;
    EventBus.getDefault().post(new HostnameChangedEvent());
  }
}

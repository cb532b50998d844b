/*
 * Saves a custom hostname after CookieManager reports that cookie removal has finished;
 * UrlActions.CustomHostnameAction supplies an instance as the removal callback.
 */
package app.settings;

import android.webkit.ValueCallback;

import org.greenrobot.eventbus.EventBus;

import app.concurrency.AppPreferences;
import events.HostnameChangedEvent;
import kotlin.jvm.internal.Intrinsics;

public final class CustomHostnameCallback
  implements ValueCallback<Boolean>
{
  public final String url;
  
  public CustomHostnameCallback(String url)
  {
    this.url = url;
  }
  
  /**
   * The removed-or-not flag is ignored: the URL goes to the customHostname preference and the
   * cached field, then HostnameChangedEvent is posted.
   */
  @Override
  public final void onReceiveValue(Boolean anyRemoved) {
    Intrinsics.checkNotNullParameter(url, "$url");
    AppPreferences.setPref("customHostname", url);
    AppPreferences.customHostname = url;
    EventBus.getDefault().post(new HostnameChangedEvent());
  }
}

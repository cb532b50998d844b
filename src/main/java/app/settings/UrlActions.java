/*
 * Three singleton one-argument functions, each taking a URL string. The hostname and postfix
 * actions first clear all cookies and save their value only from the removal callback; the
 * external URL action saves at once and announces the URL on the EventBus.
 */
package app.settings;

import android.webkit.CookieManager;

import org.greenrobot.eventbus.EventBus;

import app.concurrency.AppPreferences;
import app.events.ProductionUrlEvent;
import app.events.StagingUrlEvent;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class UrlActions
{
  /**
   * Each field aliases its class's INSTANCE, so one object per action is shared.
   */
  public static final HostnamePostfixAction hostnamePostfixAction = HostnamePostfixAction.INSTANCE;
  public static final CustomHostnameAction customHostnameAction = CustomHostnameAction.INSTANCE;
  public static final ExternalUrlAction externalUrlAction = ExternalUrlAction.INSTANCE;
  
  public UrlActions() {}
  
  public static final class CustomHostnameAction
    extends Lambda
    implements Function1
  {
    public static final CustomHostnameAction INSTANCE = new CustomHostnameAction();
    
    public CustomHostnameAction() {
      super(1);
    }
    
    @Override
    public final Object invoke(Object rawUrl)
    {
      String url = (String)rawUrl;
      Intrinsics.checkNotNullParameter(url, "url");
      // removeAllCookies reports back asynchronously, and CustomHostnameCallback stores the URL
      // only then, so the hostname is saved after cookie removal finishes.
      CookieManager.getInstance().removeAllCookies(new CustomHostnameCallback(url));
      return Unit.INSTANCE;
    }
  }
  
  public static final class HostnamePostfixAction
    extends Lambda
    implements Function1
  {
    public static final HostnamePostfixAction INSTANCE = new HostnamePostfixAction();
    
    public HostnamePostfixAction() {
      super(1);
    }
    
    @Override
    public final Object invoke(Object rawUrl)
    {
      String url = (String)rawUrl;
      Intrinsics.checkNotNullParameter(url, "url");
      CookieManager.getInstance().removeAllCookies(new HostnamePostfixCallback(url));
      return Unit.INSTANCE;
    }
  }
  
  public static final class ExternalUrlAction
    extends Lambda
    implements Function1
  {
    public static final ExternalUrlAction INSTANCE = new ExternalUrlAction();
    
    public ExternalUrlAction() {
      super(1);
    }
    
    /**
     * Picks the event by prefix: the first prefix is compared ignoring case, the second
     * case-sensitively. A URL matching either gets ProductionUrlEvent, any other gets
     * StagingUrlEvent; for example the second prefix typed in capitals matches neither check and
     * yields StagingUrlEvent.
     */
    @Override
    public final Object invoke(Object rawUrl)
    {
      String url = (String)rawUrl;
      Intrinsics.checkNotNullParameter(url, "url");
      AppPreferences.setPref("externalUrl", url);
      AppPreferences.externalUrl = url;
      // URLs outside the site's own hosts are opened as external pages
      EventBus.getDefault().post(!StringsKt.startsWith(url, "https://staging.portal.example", true)
        && !StringsKt.startsWith(url, "https://portal.example", false) ? new StagingUrlEvent(url) : new ProductionUrlEvent(url));
      return Unit.INSTANCE;
    }
  }
}

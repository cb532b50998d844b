package listeners;

import com.plaid.link.event.LinkEvent;

import events.PlaidEvent;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.greenrobot.eventbus.EventBus;

public final class LinkEventHandler extends Lambda implements Function1 {
   /**
    * One shared instance, since the handler holds no state.
    */
   public static final LinkEventHandler INSTANCE = new LinkEventHandler();

   public LinkEventHandler() {
      super(1);
   }

   @Override
   public final Object invoke(Object value) {
      LinkEvent event = (LinkEvent)value;
      // Wraps each LinkEvent in a PlaidEvent and posts it on the default EventBus.
      EventBus.getDefault().post(new PlaidEvent(event));
      return Unit.INSTANCE;
   }
}

package listeners;

import com.plaid.link.event.LinkEvent;

import events.LinkEventMessage;

import kd.n_2;

import xd.m_2;

public final class LinkEventHandler extends m_2 implements wd.l_2 {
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
      // Wraps each LinkEvent in a LinkEventMessage and passes it to e on rf.b_2.b().
      rf.b_2.b().e(new LinkEventMessage(event));
      return n_2.a;
   }
}

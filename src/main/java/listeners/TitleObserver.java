/*
 * Writes each observed string into the media title TextView of the player control binding.
 */
package listeners;

import android.widget.TextView;

import com.wellazo.webwrapper.MainActivity;

import databinding.PlayerControlViewBinding;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class TitleObserver extends Lambda implements Function1 {
   public final MainActivity activity;

   public TitleObserver(MainActivity activity) {
      super(1);
      this.activity = activity;
   }

   @Override
   public final Object invoke(Object value) {
      String text = (String)value;
      MainActivity activity = this.activity;
      // The lazy binding is read on every call; when it or its tvMediaTitle is null, the text is
      // dropped rather than kept for later.
      PlayerControlViewBinding binding = (PlayerControlViewBinding)activity.playerTitleBindingLazy.getValue();
      TextView title;
      if (binding != null) {
         title = binding.tvMediaTitle;
      } else {
         title = null;
      }

      if (title != null) {
         // A null string clears the title, since TextView shows null as empty text.
         title.setText(text);
      }

      return Unit.INSTANCE;
   }
}

package listeners;

import android.widget.TextView;

import com.wellazo.webwrapper.MainActivity;

import databinding.PlayerTitleBinding;

import kd.n_2;

import xd.m_2;

public final class TitleObserver extends m_2 implements wd.l_2 {
   public final MainActivity activity;

   public TitleObserver(MainActivity activity) {
      super(1);
      this.activity = activity;
   }

   @Override
   public final Object invoke(Object value) {
      String text = (String)value;
      MainActivity activity = this.activity;
      int flag = MainActivity.DEFAULT_FLAG;
      // The title binding may be null, and the text is then dropped.
      PlayerTitleBinding binding = (PlayerTitleBinding)activity.playerTitleBindingLazy.getValue();
      TextView title;
      if (binding != null) {
         title = binding.title;
      } else {
         title = null;
      }

      if (title != null) {
         // A null value clears the title.
         title.setText(text);
      }

      return n_2.a;
   }
}

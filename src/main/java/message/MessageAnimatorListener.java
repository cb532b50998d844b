/*
 * When a show or hide animation ends, sets the activity's error view to visible or gone, following
 * the flag given at construction.
 */
package message;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.fentetec.mobile.sdk.MessageActivity;

import kotlin.jvm.internal.Intrinsics;

// extends android.animation.AnimatorListenerAdapter
public final class MessageAnimatorListener extends android.animation.AnimatorListenerAdapter {
      public final com.fentetec.mobile.sdk.MessageActivity activity;
      public final boolean visible;

      @Override
      public void onAnimationEnd(Animator animation) {
         Intrinsics.checkNotNullParameter(animation, "animation");
         View errorLayout = this.activity.errorView;
         if (errorLayout == null) {
            // This call always throws, reporting that errorLayout was read before being set; the
            // throw null below is never reached.
            Intrinsics.throwUninitializedPropertyAccessException("errorLayout");
            throw null;
         } else {
            // GONE also removes the view from layout, not just hides it.
            errorLayout.setVisibility(this.visible ? View.VISIBLE : View.GONE);
         }
      }

      public MessageAnimatorListener(MessageActivity activity, boolean visible) {
         this.activity = activity;
         this.visible = visible;
      }
}

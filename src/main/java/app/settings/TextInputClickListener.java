/*
 * Confirm handler for an EditTextDialog: it reads the etText field, passes the text to the
 * callback held in a shared Ref.ObjectRef, and dismisses the dialog.
 */
package app.settings;

import android.content.DialogInterface;

import com.wellazo.webwrapper.dialogs.EditTextDialog;
import android.view.View;
import android.widget.EditText;

import com.wellazo.webwrapper.R;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class TextInputClickListener
  implements DialogInterface.OnClickListener
{
  public final View view;
  public final EditTextDialog dialog;
  /**
   * A mutable box read only at click time, so a callback stored into it after this listener is
   * built is still the one called.
   */
  public final Ref.ObjectRef textCallback;
  
  public TextInputClickListener(View view, EditTextDialog dialog, Ref.ObjectRef textCallback)
  {
    this.view = view;
    this.dialog = dialog;
    this.textCallback = textCallback;
  }
  
  @Override
  public final void onClick(DialogInterface dialogInterface, int which) {
    Intrinsics.checkNotNullParameter(dialog, "this$0");
    Intrinsics.checkNotNullParameter(textCallback, "$textCallback");
    EditText field = view.findViewById(R.id.etText);
    CharSequence fieldText;
    if (field != null) {
      fieldText = field.getText();
    } else {
      fieldText = null;
    }
    String text = String.valueOf(fieldText);
    Function1 callback = (Function1)textCallback.element;
    // A null callback is skipped; the dialog is dismissed either way.
    if (callback != null) {
      callback.invoke(text);
    }
    dialog.dismiss();
  }
}

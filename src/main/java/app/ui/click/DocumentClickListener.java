package app.ui.click;

import android.view.View;

import events.PrintEvent;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;

/**
 * Print row of the share sheet: text is a document id, title is an optional title, and callback
 * must be a Function0. Every kind does this; the share sheet passes kind 1.
 */
public final class DocumentClickListener implements View.OnClickListener {
   public final int kind;
   public final Object text;
   public final Object callback;
   public final Object title;

   public DocumentClickListener(int kind, Object text, Object callback, Object title) {
      this.kind = kind;
      this.text = text;
      this.callback = callback;
      this.title = title;
   }

   @Override
   public final void onClick(View view) {
      switch(this.kind) {
      default:
         String documentId = (String)this.text;
         Function0 closeCallback = (Function0)this.callback;
         String documentTitle = (String)this.title;
         Intrinsics.checkNotNullParameter(closeCallback, "$closeCallback");
         // Without a document id no open event is posted, but the close callback still runs.
         if (documentId != null) {
            // A null title is replaced by one built from "Document " and the document id.
            EventBus.getDefault().post(new PrintEvent(documentId, documentTitle == null ? "Document " + documentId : documentTitle));
         }

         closeCallback.invoke();
         return;
      }
   }
}

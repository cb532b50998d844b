package app.ui.click;

import android.view.View;

import app.document.OpenDocumentEvent;

import com.plaid.internal.core.protos.link.workflow.nodes.panes.Common$ListItem;
import com.plaid.internal.core.protos.link.workflow.nodes.panes.Common$LocalAction;
import com.plaid.internal.sb_2;

import rf.b_2;

import wd.a_2;

/**
 * Kind 0 forwards a list item action to sb_2. Otherwise text is a document id, title is an
 * optional title, and callback must be an a_2.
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
      case 0:
         sb_2.c_2.a((sb_2.d_2)this.text, (Common$ListItem)this.callback, (Common$LocalAction)this.title, view);
         return;
      default:
         String documentId = (String)this.text;
         a_2 closeCallback = (a_2)this.callback;
         String documentTitle = (String)this.title;
         xd.l_2.f(closeCallback, "$closeCallback");
         // Without a document id no open event is posted, but the close callback still runs.
         if (documentId != null) {
            // A null title is replaced by one built from "Document " and the document id.
            b_2.b().e(new OpenDocumentEvent(documentId, documentTitle == null ? android.support.v4.media.a_2.e("Document ", documentId) : documentTitle));
         }

         closeCallback.invoke();
         return;
      }
   }
}

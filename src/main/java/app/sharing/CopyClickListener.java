package app.sharing;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import kotlin.Pair;
import kotlin.jvm.functions.Function0;

/**
 * Copy row of the share sheet: puts the link, tagged source=copy_to_clipboard, on the clipboard
 * under the title, then closes the sheet.
 */
public final class CopyClickListener implements View.OnClickListener {
    public final Pair<String, String> sharedEntity;
    public final Function0 closeCallback;

    public CopyClickListener(Pair<String, String> sharedEntity, Function0 closeCallback) {
        this.sharedEntity = sharedEntity;
        this.closeCallback = closeCallback;
    }

    @Override
    public final void onClick(View view) {
        Context context = view.getContext();
        String link = new SourceTaggedUrlHandler().appendSourceTag(context, sharedEntity.getSecond());
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(sharedEntity.getFirst(), link));
        closeCallback.invoke();
    }
}

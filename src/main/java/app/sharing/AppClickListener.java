/*
 * Handles a tap on an app row in the share chooser. It reads the ResolveInfo that
 * AppInfoViewHolder stored as the view's tag, builds a share intent from the title and a link
 * tagged with the target app's name, and points the intent at that app's activity. It then closes
 * the chooser through the callback and starts the activity.
 */
package app.sharing;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;

import androidx.core.content.ContextCompat;

import kotlin.Pair;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class AppClickListener implements View.OnClickListener {
    public final Pair<String, String> sharedEntity;
    public final Function0 closeCallback;
    public final View itemView;

    public AppClickListener(Pair<String, String> sharedEntity, Function0 closeCallback, View itemView) {
        this.sharedEntity = sharedEntity;
        this.closeCallback = closeCallback;
        this.itemView = itemView;
    }

    @Override
    public final void onClick(View view) {
        Intrinsics.checkNotNullParameter(this.sharedEntity, "$sharedEntity");
        Intrinsics.checkNotNullParameter(this.closeCallback, "$closeCallback");
        Object tag = view.getTag();
        // A view whose tag is not a ResolveInfo, such as an unbound row, falls through and the tap
        // does nothing.
        if (tag instanceof ResolveInfo) {
            ResolveInfo tmpVar = (ResolveInfo) tag;
            ActivityInfo tmpActivityInfo = tmpVar.activityInfo;
            Intrinsics.checkNotNullExpressionValue(tmpActivityInfo, "tag.activityInfo");
            String entityTitle = this.sharedEntity.getFirst();
            ShareLinkSourceTagger tagger = new ShareLinkSourceTagger(tmpVar);
            Context context = view.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "it.context");
            String linkUrl = this.sharedEntity.getSecond();
            // A null URL is passed on as null instead of being tagged, and ShareLinkSourceTagger
            // returns the link unchanged if tagging fails.
            Intent tmpIntentAp = ShareChooserSheet.ShareIntents.buildIntent(entityTitle, linkUrl != null ? tagger.appendSourceParam(context, linkUrl) : null);
            // The explicit class sends the intent straight to the chosen activity rather than
            // through another system chooser.
            tmpIntentAp.setClassName(tmpActivityInfo.packageName, tmpActivityInfo.name);
            // The chooser closes before the activity starts; the stored itemView is the same view
            // this listener was set on.
            this.closeCallback.invoke();
            Context context2 = this.itemView.getContext();
            ContextCompat.startActivity(context2, tmpIntentAp, null);
        }
    }
}

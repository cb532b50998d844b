package app.sharing;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;

import app.sync.SessionHelper;

import xd.l_2;

public final class AppClickListener implements View.OnClickListener {
    public final SessionHelper sharedEntity;
    public final wd.a_2 closeCallback;
    public final View itemView;

    public AppClickListener(SessionHelper sharedEntity, wd.a_2 closeCallback, View itemView) {
        this.sharedEntity = sharedEntity;
        this.closeCallback = closeCallback;
        this.itemView = itemView;
    }

    @Override
    public final void onClick(View view) {
        l_2.f(this.sharedEntity, "$sharedEntity");
        l_2.f(this.closeCallback, "$closeCallback");
        Object tag = view.getTag();
        // Clicks on a view without a ResolveInfo tag are ignored.
        if (tag instanceof ResolveInfo) {
            ResolveInfo tmpVar = (ResolveInfo) tag;
            ActivityInfo tmpActivityInfo = tmpVar.activityInfo;
            l_2.e(tmpActivityInfo, "tag.activityInfo");
            // AppChooserAdapter builds sharedEntity with the title first and the link second. A
            // non-String value throws ClassCastException.
            String entityTitle = (String) this.sharedEntity.payload;
            ShareLinkSourceTagger tagger = new ShareLinkSourceTagger(tmpVar);
            Context context = view.getContext();
            l_2.e(context, "it.context");
            String linkUrl = (String) this.sharedEntity.holder;
            // A null link is passed on as null and gets no source tag.
            Intent tmpIntentAp = ShareChooserSheet.ShareIntents.buildIntent(entityTitle, linkUrl != null ? tagger.appendSourceParam(context, linkUrl) : null);
            // An explicit component makes the intent go straight to the chosen activity.
            tmpIntentAp.setClassName(tmpActivityInfo.packageName, tmpActivityInfo.name);
            // The sheet is closed before the target activity is started.
            this.closeCallback.invoke();
            Context context2 = this.itemView.getContext();
            Object compatState = d0.a_2.a;
            d0.a_2.a_3.b(context2, tmpIntentAp, null);
        }
    }
}

/*
 * Holds one symbol's notification settings: a display name, a slug, and two flags, regular and
 * pro. The copy constructor duplicates all four fields. update changes the flags locally, writes
 * them to the portfolio store, and then triggers a server update.
 */
package sa.galralio;

import android.content.Context;

import sa.zenvatro.PortfoliosDataObject;
import sa.welrolor.NotificationUpdater;

public class Notification {
    private final String mName;
    private final String mSlug;
    private boolean mRegular;
    private boolean mPro;

    public Notification(Notification noti) {
        mName = noti.mName;
        mSlug = noti.mSlug;
        mRegular = noti.mRegular;
        mPro = noti.mPro;
    }

    public Notification(String name, String slug, boolean regular, boolean pro) {
        mName = name;
        mSlug = slug;
        mRegular = regular;
        mPro = pro;
    }

    public String getName() {
        return mName;
    }

    public String getSlug() {
        return mSlug;
    }

    public boolean isRegular() {
        return mRegular;
    }

    public boolean isPro() {
        return mPro;
    }

    public void update(boolean regular, boolean pro, Context context) {
        // Local flags change first, then the store gets them in the argument order pro before
        // regular, and the server update runs last.
        mRegular = regular;
        mPro = pro;

        PortfoliosDataObject.getInstance().setNotification(mSlug, mPro, mRegular);
        NotificationUpdater.performServerUpdate(context);
    }
}

/*
 * Collects notification entries in insertion order; get returns the live list, so changes made by
 * callers affect this object.
 */
package sa.galralio;

import java.util.ArrayList;

public class NotificationItems {
    public ArrayList<Notification> mSimbolNotifys;

    public NotificationItems() {
        mSimbolNotifys = new ArrayList<>();
    }

    public void add(String name, String slug, boolean regular, boolean pro) {
        mSimbolNotifys.add(new Notification(name, slug, regular, pro));
    }

    public ArrayList<Notification> get() {
        return mSimbolNotifys;
    }
}

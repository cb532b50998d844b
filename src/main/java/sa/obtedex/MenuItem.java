package sa.obtedex;

import android.view.View;

/**
 * Menu Item by user
 */
public class MenuItem {
    /**
     * label and title are alternatives. The int-label constructors leave title null, and the
     * String ones leave label 0. An icon of 0 means none.
     */
    public int icon = 0;
    public int label = 0;
    public String note = null;
    public String title = null;
    /**
     * No constructor sets these flags; they change only by direct field writes.
     */
    public boolean isSectionTitle = false;
    public boolean hasContentView = false;
    public boolean isUserTitle = false;
    public View.OnClickListener click_listener;

    /**
     * Constructs a MenuItem which is a header for a submenu
     * Header menu items have no icons
     *
     * @param label
     * @param click_listener
     */
    public MenuItem(int label, View.OnClickListener click_listener) {
        this.label = label;
        this.click_listener = click_listener;
    }

    /**
     * Constructs a MenuItem that is not a header for a submenu
     *
     * @param icon
     * @param label
     * @param click_listener
     */
    public MenuItem(int icon, int label, View.OnClickListener click_listener) {
        this.icon = icon;
        this.label = label;
        this.click_listener = click_listener;
    }


    public MenuItem(int icon, String label, View.OnClickListener click_listener) {
        this.icon = icon;
        this.title = label;
        this.click_listener = click_listener;
    }

    public MenuItem(String label, View.OnClickListener click_listener) {
        this.title = label;
        this.click_listener = click_listener;
    }
}

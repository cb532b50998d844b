/*
 * Builds a push-notification message from a Bundle and supports swipe-to-delete. It reads either
 * the id/kind keys or the sa_id/sa_type keys, defaults the missing optional fields, and pulls the
 * alert text out of an aps JSON payload when there is one. Deleting and saving go through the
 * Messages singleton while the local deleted flag is kept in step. The remaining getters join the
 * ticker, ticker name and article title into display strings.
 */
package sa.galralio;

import android.os.Bundle;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import sa.zenvatro.Messages;
import sa.obtedex.IDataResponseEventListener;

public class Message implements SwipeDismissTouchListener.Swipeable {
    public final String type;
    public final String id;
    public final String imageURL;
    public final String authorName;
    public final long ts;
    public String ticker;
    public String tickerName;
    public String articleTitle;
    public String alert;
    private boolean mIsDeleted = false;
    private boolean mIsRead;

    public Message(Bundle extras) {
        // A non-null "id" selects the first key scheme; otherwise both id and type come from the
        // sa_ keys.
        if (extras.getString("id") != null) {
            id = extras.getString("id");
            type = extras.getString("kind");
        } else {
            id = extras.getString("sa_id");
            type = extras.getString("sa_type");
        }

        // A missing timestamp falls back to the current time in seconds, not milliseconds.
        ts = extras.containsKey("ts") ?
                extras.getLong("ts") :
                System.currentTimeMillis() / 1000;
        mIsRead = extras.containsKey("read") ?
                extras.getInt("read") == 1 :
                false;
        authorName = extras.containsKey("author_name") ?
                extras.getString("author_name") :
                "";
        imageURL = extras.containsKey("image_url") ?
                extras.getString("image_url") :
                "";
        // The extras must contain "ticker", since the value is upper-cased without a null check;
        // ENGLISH keeps the casing independent of the device locale.
        ticker = extras.getString("ticker").toUpperCase(Locale.ENGLISH);
        tickerName = extras.getString("ticker_name");
        articleTitle = extras.getString("article_title");

        if (extras.containsKey("aps")) {
            // The alert is the "alert" field of the aps JSON string; if parsing fails or the field
            // is missing, alert becomes null.
            try {
                alert = new JSONObject(extras.getString("aps")).getString("alert");
            } catch (JSONException e) {
                alert = null;
            }
        } else {
            alert = extras.getString("alert");
        }
    }

    public boolean isRead() {
        return mIsRead;
    }

    public void setRead(boolean isRead) {
        mIsRead = isRead;
    }

    @Override
    public boolean isDeleted() {
        return mIsDeleted;
    }

    @Override
    public boolean delete(IDataResponseEventListener eventListener) {
        // The message is removed from the store first and then marked deleted; the method always
        // returns true.
        Messages.getInstance().delete(this);
        setIsDeleted(true);
        return true;
    }

    @Override
    public boolean isSwipeEnabled() {
        return true;
    }

    @Override
    public void setIsDeleted(boolean isDeleted) {
        mIsDeleted = isDeleted;
    }

    @Override
    public boolean save(IDataResponseEventListener eventListener) {
        // Clears the deleted flag before saving, which lets a swiped-away message be restored; the
        // result comes from the store.
        setIsDeleted(false);
        return Messages.getInstance().save(this);
    }


    public String getTitle() {
        return tickerName + " (" + ticker + ")";
    }

    public String getContent() {
        return articleTitle;
    }

    public final String getNotificationTicker() {
        return ticker + ": " + articleTitle;
    }

    public final String getNotificationLine() {
        // delimiters remain unescaped
        return "<b>" + ticker + "</b>: " + articleTitle;
    }

}

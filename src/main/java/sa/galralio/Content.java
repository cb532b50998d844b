package sa.galralio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spanned;
import android.util.Log;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sa.obtedex.IDataResponseEventListener;

/**
 * The Class Content.
 */
public abstract class Content implements Comparable<Content>, SwipeDismissTouchListener.Swipeable, Parcelable {

    /**
     * The title.
     */
    public String title;

    /**
     * The content.
     */
    public String content;

    /**
     * The uri.
     */
    public String uri;

    /**
     * The publish on.
     */
    public long publishOn;

    /**
     * The image url.
     */
    public String imageURL;

    /**
     * The preview title.
     */
    private Spanned previewTitle = null;

    /**
     * The preview subtitle.
     */
    private String previewSubtitle = null;

    /**
     * The preview format.
     */
    private PreviewFormat mPreviewFormat = PreviewFormat.Mixed;

    /**
     * Instantiates a new content.
     *
     * @param in the in
     */
    protected Content(Parcel in){
        // Must read in the order writeToParcel writes: title, content, uri, publishOn, imageURL,
        // previewSubtitle. Unlike the public constructors, nulls are kept as read.
        this.title = in.readString();
        this.content = in.readString();
        this.uri = in.readString();
        this.publishOn=in.readLong();
        this.imageURL=in.readString();
        this.previewSubtitle=in.readString();
    }

    /**
     * Instantiates a new content.
     *
     * @param title     the title
     * @param content   the content
     * @param publishOn the publish on
     * @param uri       the uri
     */
    public Content(String title, String content, long publishOn, String uri) {
        // Null title and content become "" so subclasses can call length() on them without null
        // checks.
        this.title = (title == null ? "" : title);
        this.content = (content == null ? "" : content);
        this.uri = uri;
        this.publishOn = publishOn;
        // This form starts with an empty image URL, which subclasses may assign later.
        this.imageURL = "";
    }

    /**
     * Instantiates a new content.
     *
     * @param title     the title
     * @param content   the content
     * @param publishOn the publish on
     * @param uri       the uri
     * @param imageURL  the image url
     */
    public Content(String title, String content, long publishOn, String uri, String imageURL) {
        this.title = (title == null ? "" : title);
        this.content = (content == null ? "" : content);
        this.uri = uri;
        this.publishOn = publishOn;
        this.imageURL = imageURL;
    }

    /**
     * Returns the ID associated with this object.
     *
     * @return String
     */
    public abstract String getId();

    /**
     * Extracts symbols.
     *
     * @return String[]
     */
    public abstract String[] getSymbols();

    /**
     * Extracts author.
     *
     * @return String
     */
    public abstract String getAuthor();

    /**
     * Extracts Shared Text.
     *
     * @return String
     */
    protected abstract String sharedText();

    /**
     * Extracts Shared Title.
     *
     * @return String
     */
    protected abstract String sharedTitle();

    /**
     * Extracts amount of comments.
     *
     * @return int
     */
    public abstract int getCommentsCount();

    /**
     * Extracts toString.
     *
     * @return String
     */
    public abstract String toString();

    /**
     * Extracts content type.
     *
     * @return ContentType
     */
    public abstract ContentType getContentType();

    /**
     * Gets the shared date.
     *
     * @return the shared date
     */
    @SuppressLint("SimpleDateFormat")
    protected String sharedDate() {
        // publishOn is in seconds and is multiplied as a long, so the milliseconds do not wrap at
        // int range.
        return new SimpleDateFormat("E, MMM d").format(new Date(publishOn * 1000));
    }


    /**
     * Share.
     *
     * @param context the context
     */
    public void share(Context context) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, sharedText());
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, sharedTitle());
        // Only an Activity can start the chooser here; any other context just logs and returns. A
        // negative request code means no result is delivered back.
        if( context instanceof Activity) {
            ((Activity)context).startActivityForResult(Intent.createChooser(sendIntent, "Content Sharing"), -1);
        } else {
            Log.e(getClass().getName(), "Context isnt an activity therefor no action is performed");
        }
    }

    /**
     * Publish time.
     *
     * @param publishOn the publish on
     * @return the string
     */
    public static String publishTime(long publishOn) {
        // publishOn is in seconds. Today gives "hh:mm a ET", yesterday gives "Yesterday hh:mm a
        // ET", and older times give "E, MMM d, yyyy", all in New York time.
        SimpleDateFormat sdf = new SimpleDateFormat("E, MMM d, yyyy");
        String tzid = "America/New_York";
        TimeZone tz = TimeZone.getTimeZone(tzid);
        sdf.setTimeZone(tz);
        Timestamp ts = new Timestamp(1000L * publishOn);
        Date article_date = new Date(ts.getTime());
        Date now = new Date();
        // 60 * 60 * 24 * 1000 = 86,400,000 ms, one day, which fits in an int.
        Date yesterday = new Date((new Date()).getTime() - 60 * 60 * 24 * 1000);
        String sofix = "";
        String prefix = "";
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
        fmt.setTimeZone(tz);
        // Days are compared as yyyyMMdd strings, so any time on the same calendar day matches.
        if (fmt.format(now).equals(fmt.format(article_date))) {
            sdf = new SimpleDateFormat("hh:mm a");
            sofix = " ET";
            sdf.setTimeZone(tz);
        } else if (fmt.format(yesterday).equals(fmt.format(article_date))) {
            sdf = new SimpleDateFormat("hh:mm a");
            sofix = " ET";
            sdf.setTimeZone(tz);
            prefix = "Yesterday ";
        }
        return (prefix + sdf.format(article_date).toString() + sofix);
    }

    /**
     * Publish time.
     *
     * @return the string
     */
    public String publishTime() {
        return publishTime(publishOn);
    }

    /**
     * Sets the preview format.
     *
     * @param format the new preview format
     */
    public void setPreviewFormat(PreviewFormat format) {
        // The cached title depends on the format, so it is rebuilt at once; the subtitle is
        // rebuilt on every read anyway.
        mPreviewFormat = format;
        rePreviewTitle();
    }

    /**
     * Gets the preview format.
     *
     * @return the preview format
     */
    public PreviewFormat getPreviewFormat() {
        return mPreviewFormat;
    }

    /**
     * Checks if is MC feed.
     *
     * @return true, if is MC feed
     */
    public boolean isMCFeed() {
        // True only for MarketCurrent instances in the matching format.
        return ((this instanceof MarketCurrent) && mPreviewFormat == PreviewFormat.Feed);
    }

    /**
     * Checks if is MC mixed.
     *
     * @return true, if is MC mixed
     */
    public boolean isMCMixed() {
        return ((this instanceof MarketCurrent) && mPreviewFormat == PreviewFormat.Mixed);
    }

    /**
     * Publish time for page.
     *
     * @return the string
     */
    public String publishTimeForPage()
    {
        return publishTime();
    }


    /**
     * Preview title.
     *
     * @return the spanned
     */
    public Spanned previewTitle() {
        // Built lazily and cached; later calls return the same Spanned until setPreviewFormat or
        // previewTitle(boolean) replaces it.
        if (previewTitle == null) {
            previewTitle = generatePreviewTitle();
        }
        return this.previewTitle;
    }

    /**
     * Preview title.
     *
     * @param mc_suffix the mc_suffix
     * @return the spanned
     */
    public Spanned previewTitle(boolean mc_suffix) {
        // Always regenerates and overwrites the title cached for previewTitle().
        previewTitle = generatePreviewTitle(mc_suffix);
        return this.previewTitle;
    }
    
    /**
     * Re preview title.
     */
    private void rePreviewTitle() {
        previewTitle = generatePreviewTitle();
    }

    /**
     * Generate preview title.
     *
     * @return the spanned
     */
    protected abstract Spanned generatePreviewTitle();

    /**
     * Generate preview title.
     *
     * @param mc_suffix the mc_suffix
     * @return the spanned
     */
    protected abstract Spanned generatePreviewTitle(boolean mc_suffix);

    /**
     * Preview subtitle.
     *
     * @return the string
     */
    public String previewSubtitle() {
        // Not cached: regenerated on each call, and the stored copy is what writeToParcel sends.
        previewSubtitle = generatePreviewSubtitle();
        return this.previewSubtitle;
    }

    /**
     * Generate preview subtitle.
     *
     * @return the string
     */
    protected abstract String generatePreviewSubtitle();

    /**
     * Compare to.
     *
     * @param another the another
     * @return the int
     */
    @Override
    public int compareTo(Content another) {
        // Negated so newer items sort first: publishOn 200 comes before 100.
        return -Long.valueOf(this.publishOn).compareTo(another.publishOn);
    }

    /**
     * Checks if is swipe enabled.
     *
     * @return true, if is swipe enabled
     */
    @Override
    public boolean isSwipeEnabled() {
        // Base defaults: not swipeable, not deleted, save succeeds doing nothing, delete fails.
        // Subclasses override to support these.
        return false;
    }

    /**
     * Checks if is deleted.
     *
     * @return true, if is deleted
     */
    @Override
    public boolean isDeleted() {
        return false;
    }

    /**
     * Save.
     *
     * @param eventListener the event listener
     * @return true, if save
     */
    @Override
    public boolean save(IDataResponseEventListener eventListener) {
        return true;
    }

    /**
     * Sets the is deleted.
     *
     * @param isDeleted the new is deleted
     */
    @Override
    public void setIsDeleted(boolean isDeleted) {
    }

    /**
     * Delete.
     *
     * @param eventListener the event listener
     * @return true, if delete
     */
    @Override
    public boolean delete(IDataResponseEventListener eventListener) {
        return false;
    }

    /**
     * Write to parcel.
     *
     * @param out   the out
     * @param flags the flags
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order is the parcel format that Content(Parcel) and subclass readers depend on.
        out.writeString(this.title);
        out.writeString(this.content);
        out.writeString(this.uri);
        out.writeLong(this.publishOn);
        out.writeString(this.imageURL);
        out.writeString(this.previewSubtitle);
    }

    /**
     * To json.
     *
     * @param array the array
     * @return the string
     */
    public static String toJSON(Content[] array) {
        // Each item is stored as its toString() text, so "data" holds JSON strings, not nested
        // objects. An empty array gives {"data":[]}; a JSONException yields "".
        JSONObject json = new JSONObject();
        JSONArray data = new JSONArray();
        for (Content item : array) {
            data.put(item.toString());
        }
        String s = "";
        try {
            json.put("data", data);
            s = json.toString();
        } catch (JSONException e) {

        }
        return (s);
    }

    /**
     * The Enum PreviewFormat.
     */
    public enum PreviewFormat {
        
        /** The mixed. */
        Mixed, 
 /** The feed. */
 Feed
    }

    /**
     * The Enum ContentType.
     */
    public enum ContentType {
        
        /** The unknown. */
        Unknown, 
 /** The article. */
 Article, 
 /** The mc. */
 MC, 
 /** The ad. */
 Ad
    }
}

package sa.galralio;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;

import com.wellazo.webwrapper.R;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import sa.ApplicationState;
import sa.obtedex.IDataResponseEventListener;
import sa.welrolor.BookmarksManager;
import sa.welrolor.TrackingManager;

/**
 * This class contain the data required to build an Article entity
 * it also have an {@value ContentType}
 */
public class Article extends Content implements Parcelable {

    /**
     * The Constant CREATOR.
     */
    public static final Parcelable.Creator<Article> CREATOR = new Parcelable.Creator<Article>(){

        /* (non-Javadoc)
         * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
         */
        @Override
        public Article createFromParcel(Parcel in) {
            // Delegates to the private Parcel constructor, which restores only the fields
            // writeToParcel writes.
            return new Article(in);
        }

        /* (non-Javadoc)
         * @see android.os.Parcelable.Creator#newArray(int)
         */
        @Override
        public Article[] newArray(int size) {
            return new Article[size];
        }
    };

    /**
     * The article id.
     */
    public String articleId = null;

    /**
     * The author name.
     */
    public final String authorName;

    /**
     * The about.
     */
    public final String about;

    /**
     * The includes.
     */
    public final String includes;

    /**
     * The priority.
     */
    public final int priority;

    /**
     * The comments count.
     */
    public final int commentsCount;

    /**
     * The embargo.
     */
    public final boolean embargo;

    /**
     * The full display.
     */
    public final boolean fullDisplay;

    /**
     * The pro.
     */
    public final boolean pro;

    /**
     * The mone data.
     */
    public final String moneData;

    /**
     * The archived.
     */
    public final boolean archived;

    /**
     * The is transcript.
     */
    public final boolean isTranscript;

    /**
     * The ad script.
     */
    public final String adScript;

    /**
     * The is read.
     */
    private boolean mIsRead = false;

    /**
     * The is deleted.
     */
    private boolean mIsDeleted = false;

    /**
     * The is swipeable.
     */
    private boolean mIsSwipeable = false;

    /**
     * The author bio.
     */
    public final String authorBio;

    /**
     * The author slug.
     */
    public final String authorSlug;

    /**
     * The suffix.
     */
    private Spanned suffix = null;

    /**
     * Instantiates a new article.
     *
     * @param in the in
     */
    private Article(Parcel in) {
        // super(in) consumes the Content fields first. The next five reads take the second copy of
        // title, content, uri, publishOn and imageURL that writeToParcel appends, followed by
        // articleId and authorSlug. Keep both sides in step.
        super(in);
        this.title = in.readString();
        this.content = in.readString();
        this.uri = in.readString();
        this.publishOn=in.readLong();
        this.imageURL=in.readString();
        this.articleId = in.readString();
        // Fields that are not parceled get fixed defaults, so flags, counts and the author name do
        // not survive a round trip. pro comes back true.
        this.authorName = "";
        this.about = "";
        this.includes = "";
        this.priority = 0;
        this.commentsCount = 0;
        this.embargo = false;
        this.fullDisplay = false;
        this.pro = true;
        this.moneData = "";
        this.archived = false;
        this.isTranscript = false;
        this.adScript = "";
        mIsRead = false;
        mIsDeleted = false;
        this.authorBio = "";
        this.authorSlug = in.readString();

        // Must stay last because the preview builders read about, includes, title and content set
        // above.
        previewTitle();
        previewSubtitle();
    }

    /**
     * Instantiates a new article.
     *
     * @param articleId    the article id
     * @param title        the title
     * @param authorName   the author name
     * @param about        the about
     * @param includes     the includes
     * @param publishOn    the publish on
     * @param content      the content
     * @param commentCount the comment count
     * @param imageUrl     the image url
     * @param moneData     the mone data
     * @param priority     the priority
     * @param embargo      the embargo
     * @param fullDisplay  the full display
     * @param pro          the pro
     * @param archived     the archived
     * @param isTranscript the is transcript
     * @param authorBio    the author bio
     * @param adScript     the ad script
     * @param authorSlug   the author slug
     */
    public Article(String articleId, String title, String authorName, String about, String includes,
            long publishOn, String content, int commentCount, String imageUrl, String moneData,
            int priority, Boolean embargo, Boolean fullDisplay, Boolean pro, Boolean archived,
            Boolean isTranscript, String authorBio, String adScript, String authorSlug) {
        // The link is the base_url string resource plus "/article/" and the id, so
        // ApplicationState must already hold a context.
        super(title, content, publishOn,
                ApplicationState.getAppContext().getResources().getString(R.string.base_url)
                        + "/article/" + articleId);
        this.articleId = articleId;
        this.authorName = authorName;
        this.about = about;
        this.includes = includes;
        this.priority = priority;
        this.commentsCount = commentCount;
        this.imageURL = imageUrl;
        // Boolean arguments are unboxed into primitive fields, so a null one throws
        // NullPointerException.
        this.embargo = embargo;
        this.fullDisplay = fullDisplay;
        this.pro = pro;
        this.moneData = moneData;
        this.archived = archived;
        this.isTranscript = isTranscript;
        this.mIsRead = false;
        this.mIsDeleted = false;
        this.adScript = adScript;
        this.authorBio = authorBio;
        this.authorSlug = authorSlug;

        // Build the title before the subtitle, because generating the title resets suffix, which
        // the subtitle reads.
        previewTitle();
        previewSubtitle();
    }

    /**
     * Instantiates a new article.
     *
     * @param articleId the article id
     */
    public Article(String articleId) {
        // Placeholder that carries only the id, with empty strings, zero counts and all flags
        // false.
        this(articleId, "", "", "", "", 0, "", 0, "", "", 0, false, false, false, false, false, "", "", "");
    }

    /**
     * Instantiates a new article.
     *
     * @param json the json
     * @throws JSONException the jSON exception
     */
    public Article(JSONObject json) throws JSONException {
        // Keys read with get* are required and throw JSONException when missing. Only content,
        // full_display, is_transcript, author_bio, ad_script and author_slug are optional.
        // embargo, pro, archived and full_display are 0/1 integers; is_transcript is a JSON
        // boolean. A missing content becomes "" in Content.
        this(json.getString("article_id"), json.getString("title"), json.getString("author_name"),
                json.getString("about"), json.getString("includes"), json.getLong("publish_on"),
                json.has("content") ? json.getString("content") : null,
                json.getInt("comments_counts"), json.getString("uri_image"),
                json.getString("moneData"), json.getInt("priority"), json.getInt("embargo") == 1,
                (json.has("full_display") ? json.getInt("full_display") == 1 : false),
                json.getInt("pro") == 1, json.getInt("archived") == 1, 
                (json.has("is_transcript") ? json.getBoolean("is_transcript") : false),
                (json.has("author_bio") ? json.getString("author_bio") : ""),
                (json.has("ad_script") ? json.getString("ad_script") : ""),
                (json.has("author_slug") ? json.getString("author_slug") : ""));
    }

    /**
     * Checks if is read.
     *
     * @return true, if is read
     */
    public boolean isRead() {
        return mIsRead;
    }

    /**
     * Gets the author img tag.
     *
     * @return the author img tag
     */
    public String getAuthorImgTag() {
        // Returns "" when there is no image URL, so callers can concatenate without a check.
        return (imageURL != null && imageURL.length() > 0) ? "<img style='background:#fff;' id='author_img' src='" + imageURL + "'/>" : "";
    }

    /**
     * Sets the read.
     *
     * @param read the new read
     */
    public void setRead( boolean read ) {
        this.mIsRead = read;
    }

    /* (non-Javadoc)
     * @see sa.galralio.SwipeDismissTouchListener.Swipeable#isDeleted()
     */
    @Override
    public boolean isDeleted() {
        return this.mIsDeleted;
    }

    /* (non-Javadoc)
     * @see sa.galralio.Content#getSymbols()
     */
    @Override
    public String[] getSymbols() {

        String d = "";

        // Example: about "aapl" and includes "msft, goog" give "aapl, msft, goog", which splits to
        // AAPL, MSFT, GOOG. With both empty the result is an empty array, never null.
        if (about.length() > 0 ) {
            d = (includes.length() > 0) ? about + ", " + includes : about;
        } else if (includes.length() > 0) {
            d = includes;
        }

        return ((d.length() > 0) ? d.toUpperCase().split(",\\s*") : new String[]{});
    }

    /**
     * Checks if is transcript.
     *
     * @return true, if is transcript
     */
    public boolean isTranscript() {
        // A null author name counts as a transcript, which also keeps getAuthor from returning
        // null.
        return (this.isTranscript || authorName == null || this.authorName.equals("SA Transcripts"));
    }

    /* (non-Javadoc)
     * @see sa.galralio.Content#getAuthor()
     */
    @Override
    public String getAuthor() {
        return isTranscript() ? "Transcript" : this.authorName;
    }

    /**
     * Gets the symbol.
     *
     * @return the symbol
     */
    public Symbol getSymbol() {
        String[] dArr = getSymbols();
        // Only the first symbol is used; returns null when the article has none.
        return ((dArr.length > 0) ? new Symbol(dArr[0]) : null);
    }

    /**
     * Gets the slugs array.
     *
     * @return the slugs array
     */
    public ArrayList<String> getSlugsArray() {
        // Rejoins the symbols with commas, lowercases them and splits again; StringUtils.split
        // drops empty tokens. Returns null, not an empty list, when there are no symbols.
        String[] dArr = StringUtils.split(StringUtils.join(getSymbols(), ',').toLowerCase(Locale.ROOT), ',');
        return (dArr.length > 0 ? new ArrayList<>(Arrays.asList(dArr)) : null);
    }

    /**
     * Gets the render symbols.
     *
     * @param separator the separator
     * @return the render symbols
     */
    public String getRenderSymbols(String separator) {
        // A null separator defaults to "|". Example: about "aapl" and includes "msft" give "About:
        // AAPL | Includes: MSFT". The singular "Include" is picked only when includes is one
        // character long, and the includes-only form starts with a space.
        String sep = separator == null ? "|" : separator;
        return (about.length() > 0 && includes.length() > 0)
                ?
                "About: " + about.toUpperCase() + " " + sep + " Include"
                        + (includes.length() == 1 ? ": " : "s: ") + includes.toUpperCase()
                :
                ((about.length() > 0) ?
                        "About: " + about.toUpperCase() :
                        ((includes.length() > 0) ? " Include" + (includes.length() == 1 ?
                                ": " : "s: ") + includes.toUpperCase() :
                                ""));
    }

    /**
     * Plain-text teaser of the content, cut to 400 characters.
     *
     * @return the teaser
     */
    protected String contentTeaser() {
        String t = Html.fromHtml(this.content).toString();
        // Cut at 400 characters plus "...", so the result is at most 403 characters.
        if (t.length() > 400) {
            t = t.substring(0, 400) + "...";
        }
        return t;
    }

    /* (non-Javadoc)
     * @see sa.galralio.Content#sharedText()
     */
    @Override
    protected String sharedText() {
        String[] symbols = getSymbols();
        // Example: title "T", uri "u" and symbols AAPL, MSFT give "T u?source=ansh $AAPL, $MSFT".
        // A null uri drops the link part.
        return sharedTitle() + " " + ((uri != null) ? uri + "?source=ansh" : "")
                + ((symbols.length == 0) ? "" : " $" + StringUtils.join(symbols, ", $"));
    }

    /* (non-Javadoc)
     * @see sa.galralio.Content#sharedTitle()
     */
    @Override
    protected String sharedTitle() {
        return title;
    }

    /* (non-Javadoc)
     * @see sa.galralio.Content#getId()
     */
    @Override
    public String getId() {
        return this.articleId;
    }

    /* (non-Javadoc)
     * @see sa.galralio.Content#publishTimeForPage()
     */
    public String publishTimeForPage() {
        // publishOn holds seconds. Always shown in New York time with a 24-hour clock, unlike
        // publishTime's hh:mm a.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM d yyyy, HH:mm");
        String tzid = "America/New_York";
        TimeZone tz = TimeZone.getTimeZone(tzid);
        sdf.setTimeZone(tz);
        Timestamp ts = new Timestamp(((long) this.publishOn) * 1000);
        return sdf.format(ts);
    }

    /* (non-Javadoc)
     * @see sa.galralio.Content#getCommentsCount()
     */
    @Override
    public int getCommentsCount() {
        return this.commentsCount;
    }

    /* (non-Javadoc)
     * @see sa.galralio.Content#compareTo(sa.galralio.Content)
     */
    @Override
    public int compareTo( Content another ) {
        Article anotherAr = (another instanceof Article) ? (Article) another : null;
        // Priority decides only when both sides are Articles with positive priority, and then
        // lower values sort first. Otherwise the Content order (newest first) applies.
        return (this.priority > 0 && anotherAr != null && anotherAr.priority > 0) ? Integer.valueOf(this.priority).compareTo(anotherAr.priority)
                : super.compareTo(another);
    }

    /* (non-Javadoc)
     * @see sa.galralio.Content#generatePreviewTitle()
     */
    @Override
    protected Spanned generatePreviewTitle() {
        return generatePreviewTitle(true);
    }

    /* (non-Javadoc)
     * @see sa.galralio.Content#generatePreviewTitle(boolean)
     */
    @Override
    protected Spanned generatePreviewTitle(boolean prefixOrSuffix) {
        Spanned previewTitle;
        String[] symbolsAr = getSymbols();
        String prefix = "";
        // Reset first so that a prefix from an earlier call never reaches the subtitle.
        suffix = null;
        // At most the first two symbols go into the prefix.
        symbolsAr = symbolsAr.length > 2 ? new String[]{symbolsAr[0], symbolsAr[1]} : symbolsAr;

        switch (this.getPreviewFormat()) {
            case Mixed:
                prefix =
                        symbolsAr.length > 0 ? "<font color='#999999'><b>"
                                + StringUtils.join(symbolsAr, ", ") + "</b></font> " : "";
                break;
            case Feed:
            default:
                break;
        }
        // true puts the symbol prefix before the title; false moves it into suffix for the next
        // subtitle. An empty title falls back to the content rendered from HTML.
        if( prefixOrSuffix ) {
            previewTitle = Html.fromHtml(prefix + ( this.title.length() > 0 ? this.title : Html.fromHtml(this.content)));
        } else {
            suffix = Html.fromHtml(prefix);
            previewTitle = Html.fromHtml(this.title.length() > 0 ? this.title : Html.fromHtml(this.content).toString());
        }
        return previewTitle;
    }

    /* (non-Javadoc)
     * @see sa.galralio.Content#generatePreviewSubtitle()
     */
    @Override
    protected String generatePreviewSubtitle() {
        String publishTime = publishTime();
        String author = getAuthor();
        String symbolsStr = "";
        int comments = getCommentsCount();
        switch (this.getPreviewFormat()) {
            case Feed:
                // Feed lists every symbol, not just the two used in the title. The empty default
                // adds nothing.
                String[] symbolsAr = getSymbols();
                if (symbolsAr.length > 0)
                    symbolsStr = " \u2022 " + StringUtils.join(symbolsAr, ", ");
            default:
                ;
        }
        // Example: "10:30 AM ET • Transcript • 3 comments". Only the text of suffix is kept, and
        // author is never null because getAuthor maps a null name to "Transcript".
        String result =
                publishTime+ (suffix != null?" \u2022 " + suffix:"") + (author != null ? " \u2022 " + author : "") + symbolsStr
                        + (comments > 0 ? " \u2022 " + comments + " comment" + (comments > 1 ? 's' : "") : "");
        // The suffix is used once; later subtitles omit it unless the title is regenerated with
        // false.
        suffix = null;
        return result;

    }

    /**
     * Sets the swipe enable.
     */
    public void setSwipeEnable() {
        this.mIsSwipeable = true;
    }

    /* (non-Javadoc)
     * @see sa.galralio.SwipeDismissTouchListener.Swipeable#isSwipeEnabled()
     */
    @Override
    public boolean isSwipeEnabled() {
        return this.mIsSwipeable;
    }

    /* (non-Javadoc)
     * @see sa.galralio.Content#save(sa.obtedex.IDataResponseEventListener)
     */
    @Override
    public boolean save(IDataResponseEventListener eventListener) {
        BookmarksManager bm = new BookmarksManager(ApplicationState.getAppContext(), eventListener);
        // Always returns true; the listener is handed to BookmarksManager. Clears the deleted flag
        // that delete sets.
        bm.addBookmark(this.articleId);
        setIsDeleted(false);
        return true;
    }

    /* (non-Javadoc)
     * @see sa.galralio.Content#setIsDeleted(boolean)
     */
    @Override
    public void setIsDeleted(boolean isDeleted) {
        this.mIsDeleted = isDeleted;
    }

    /* (non-Javadoc)
     * @see sa.galralio.Content#delete(sa.obtedex.IDataResponseEventListener)
     */
    @Override
    public boolean delete(IDataResponseEventListener eventListener) {
        BookmarksManager bm = new BookmarksManager(ApplicationState.getAppContext(), eventListener);
        // Marks the article deleted and records a tracking event; always returns true.
        bm.deleteBookmark(articleId);
        setIsDeleted(true);
        TrackingManager.trackEvent("my_bookmarks", "article_delete");
        return true;
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /* (non-Javadoc)
     * @see sa.galralio.Content#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Order must match the private Parcel constructor: Content fields, then the five repeated
        // fields, then articleId and authorSlug.
        super.writeToParcel(out, flags);
        out.writeString(this.title);
        out.writeString(this.content);
        out.writeString(this.uri);
        out.writeLong(this.publishOn);
        out.writeString(this.imageURL);
        out.writeString(this.articleId);
        out.writeString(this.authorSlug);
    }

    /* (non-Javadoc)
     * @see sa.galralio.Content#toString()
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        String s = "";
        try {
            json.put("article_id", this.articleId)
                    .put("type", this.getClass().getSimpleName().toString())
                    .put("title", this.title).put("author_name", this.authorName)
                    .put("about", this.about).put("includes", this.includes)
                    .put("publish_on", String.valueOf(this.publishOn))
                    .put("comments_counts", this.commentsCount).put("uri_image", this.imageURL)
                    .put("moneData", this.moneData).put("priority", this.priority)
                    .put("embargo", (this.embargo ? "1" : "0"))
                    .put("full_display", (this.fullDisplay ? "1" : "0"))
                    .put("pro", (this.pro ? "1" : "0")).put("archived", (this.archived ? "1" : "0"))
                    .put("is_transcript", this.isTranscript).put("author_bio", this.authorBio)
                    .put("ad_script", this.adScript).put("author_slug", this.authorSlug);
            if (this.content != null) {
                json.put("content", this.content);
            }
            // Any exception leaves s empty, so a failed build yields "".
            s = json.toString();
        } catch (Exception e) {
        }
        return s;
    }

    /* (non-Javadoc)
     * @see sa.galralio.Content#getContentType()
     */
    @Override
    public ContentType getContentType() {
        return ContentType.Article;
    }
}

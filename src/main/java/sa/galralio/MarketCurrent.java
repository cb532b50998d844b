/*
 * Models a news item that can be built from fields, from a server JSON object or from a Parcel,
 * and that renders its own preview text. Symbols are kept as one comma-separated string and split
 * on demand. The split feeds the sharing text, the preview title and the tie-in to priority
 * ordering. Every construction path sets all fields and then builds the previews. The parcel
 * layout written in writeToParcel must match the private parcel constructor field for field.
 */
package sa.galralio;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import com.wellazo.webwrapper.R;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import sa.ApplicationState;
import sa.ui.widget.SABulletSpan;
import sa.ui.widget.SAURLSpan;

public class MarketCurrent extends Content {
    public String mcId;
    public int priority;
    public String symbols;
    public int commentsCount;
    public String topNewsTitle;
    public String correctionReason;
    public String correctionTime;
    public String adScript;

    /**
     * The uri is the base_url string resource plus "/news/" plus the id; for example, id 123 gives
     * base_url + "/news/123".
     */
    public MarketCurrent(String mcId, String title, long publishOn, String symbols, String content, int priority,
                         int commentsCount, String correctionTime, String correctionReason, String adScript) {
        super(title, content, publishOn,
                ApplicationState.getAppContext().getResources().getString(R.string.base_url) + "/news/" + mcId, "");
        this.mcId = mcId;
        this.priority = priority;
        // Commas get a trailing space, so "AAPL,MSFT" is stored as "AAPL, MSFT"; a null list
        // becomes an empty string, so getSymbols never sees null.
        this.symbols = symbols == null ? "" : symbols.replaceAll(",", ", ");
        this.commentsCount = commentsCount;
        this.correctionReason = correctionReason;
        this.correctionTime = correctionTime;
        this.adScript = adScript;

        // Called last, after every field above is assigned.
        previewTitle();
        previewSubtitle();
    }

    public MarketCurrent(String mcId) {
        this(mcId, "", 0, "", "", 0, 0, "", "", "");
    }

    /**
     * The title prefers top_news_title when that key exists and is not JSON null, and falls back
     * to title otherwise. count_comments defaults to 0, and author_bio, when present, is stored as
     * adScript. Any other missing key makes getString throw JSONException.
     */
    public MarketCurrent(String mcid, JSONObject json)
            throws JSONException {
        this(mcid,
                (json.has("top_news_title") && !json.isNull("top_news_title")) ?
                        json.getString("top_news_title") : json.getString("title"),
                json.getLong("publish_on"),
                json.getString("symbols").replaceAll(",", ", "),
                json.getString("rendered_content"),
                json.getInt("priority"),
                json.optInt("count_comments", 0),
                json.getString("correction_time"),
                json.getString("correction_reason"),
                json.has("author_bio") ? json.getString("author_bio") : "");
    }

    @Override
    public String[] getSymbols() {
        // The empty check matters because splitting an empty string yields one empty element. For
        // example, "aapl, msft" gives ["AAPL", "MSFT"]; the regex also accepts a comma with no
        // space or with several spaces.
        return symbols.length() == 0 ? new String[0] : symbols.toUpperCase().split(",\\s*");
    }

    @Override
    public String getAuthor() {
        return null;
    }

    @Override
    protected String sharedTitle() {
        // Gives "News on AAPL" for symbols "AAPL, MSFT", or just "News" when there are none.
        String[] syms = getSymbols();
        return new StringBuilder("News")
                .append(syms.length > 0 ? " on " + syms[0] : "")
                .toString();
    }

    @Override
    protected String sharedText() {
        String[] symbolsArray = getSymbols();
        // For title "T", uri "u" and symbols AAPL and MSFT, the result is "T u?source=ansh $AAPL,
        // $MSFT". With a null uri, only the title, a space and the symbol part remain.
        return new StringBuilder().append(title)
                .append(" ")
                .append(uri != null ? uri + "?source=ansh" : "")
                .append(symbolsArray.length == 0 ? "" : " $" + StringUtils.join(symbolsArray, ", $"))
                .toString();
    }

    public int describeContents() {
        return 0;
    }

    public String getTopNewsTitle() {
        return topNewsTitle;
    }

    /**
     * Written after the parent's fields. The parcel constructor must read these values in
     * this same order.
     */
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // These fields are inherited, yet they are written here again; the parcel constructor
        // reads them back in this exact order.
        out.writeString(title);
        out.writeString(content);
        out.writeString(uri);
        out.writeLong(publishOn);
        out.writeString(imageURL);
        out.writeString(mcId);
        out.writeInt(priority);
        out.writeString(symbols);
        out.writeInt(commentsCount);
        out.writeString(correctionReason);
        out.writeString(correctionTime);
        out.writeString(adScript);
    }

    /**
     * Reads in writeToParcel's order.
     */
    private MarketCurrent(Parcel in) {
        super(in);
        title = in.readString();
        content = in.readString();
        uri = in.readString();
        publishOn = in.readLong();
        imageURL = in.readString();
        mcId = in.readString();
        priority = in.readInt();
        symbols = in.readString();
        // A null read is turned into an empty string so that getSymbols can call length() on it.
        if (symbols == null) {
            symbols = "";
        }
        commentsCount = in.readInt();
        correctionReason = in.readString();
        correctionTime = in.readString();
        adScript = in.readString();
        // The previews are rebuilt from the restored fields, just as the field constructor does.
        previewTitle();
        previewSubtitle();

    }

    /**
     * Android uses this creator to rebuild instances from a Parcel; newArray only allocates an
     * array of nulls.
     */
    public static final Parcelable.Creator<MarketCurrent> CREATOR
            = new Parcelable.Creator<MarketCurrent>() {
        public MarketCurrent createFromParcel(Parcel in) {
            return new MarketCurrent(in);
        }

        public MarketCurrent[] newArray(int size) {
            return new MarketCurrent[size];
        }
    };

    @Override
    public String getId() {
        return mcId;
    }

    @Override
    public String toString() {
        // Emits JSON under the keys the JSON constructor reads, plus mcid and type (the runtime
        // class's simple name); adScript goes out as author_bio. If any put throws, the exception
        // is dropped and the empty string is returned.
        JSONObject json = new JSONObject();
        String s = "";
        try {
            json
                    .put("mcid", mcId)
                    .put("type", this.getClass().getSimpleName().toString())
                    .put("title", title)
                    .put("publish_on", publishOn)
                    .put("symbols", symbols.replaceAll(", ", ", "));
            json
                    .put("rendered_content", content)
                    .put("priority", priority)
                    .put("count_comments", commentsCount)
                    .put("correction_time", correctionTime)
                    .put("correction_reason", correctionReason)
                    .put("author_bio", adScript);
            s = json.toString();
        } catch (Exception e) {
        }
        return s;
    }

    @Override
    public ContentType getContentType() {
        return ContentType.MC;
    }

    @Override
    public int getCommentsCount() {
        return commentsCount;
    }

    @Override
    public int compareTo(Content another) {
        // When both items are MarketCurrents with positive priorities, they order by ascending
        // priority, so 2 comes before 5. If either priority is 0 or below, or the other item is of
        // another type, the parent's ordering decides.
        MarketCurrent anotherMC = null;
        if (another instanceof MarketCurrent) {
            anotherMC = (MarketCurrent) another;
        }
        return priority > 0 && anotherMC != null && anotherMC.priority > 0 ?
                Integer.valueOf(priority).compareTo(anotherMC.priority) :
                super.compareTo(another);
    }

    @Override
    protected Spanned generatePreviewTitle(boolean needExtraheight) {
        // Ignores the extra-height flag and gives the same result as the no-argument form.
        return generatePreviewTitle();
    }

    @Override
    protected Spanned generatePreviewTitle() {
        // At most two symbols are used. In Mixed format the result is grey bold symbols and then
        // the title, such as "AAPL, MSFT Title". In Feed format, content that starts with a list
        // becomes a bulleted layout; other content is rendered as HTML as it is. Any other format
        // yields an empty builder.
        Spanned contentWithBullets;
        String[] symbols = getSymbols();
        if (symbols.length > 2) {
            symbols = new String[]{symbols[0], symbols[1]};
        }
        switch (getPreviewFormat()) {
            case Mixed:
                contentWithBullets = Html.fromHtml((symbols.length > 0 ?
                        "<font color='#999999'>" +
                                "<b>" + StringUtils.join(symbols, ", ") +
                                "</b></font> " : "")
                        + title);
                break;
            case Feed:
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                int start;

                if (content.trim().startsWith("<ul>")) {
                    // The bold span covers the title and both newlines. The half-size span on the
                    // last newline shrinks the blank line into a smaller gap.
                    ssb.append(title).append("\n\n");
                    ssb.setSpan(
                            new StyleSpan(Typeface.BOLD), 0,
                            ssb.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.setSpan(new RelativeSizeSpan(0.5f),
                            ssb.length() - 1, ssb.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    start = ssb.length();

                    // The grey meta line shows the publish time and, when present, only the first
                    // symbol, at 0.8 of normal size.
                    ssb.append(publishTime() +
                            (symbols.length > 0 ? " • " + symbols[0] : ""));
                    ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#818181")), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.setSpan(new RelativeSizeSpan(0.8f), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    String colors = content;
                    // Rewrites the green and red colour names to explicit hex values before the
                    // HTML is parsed.
                    colors = StringUtils.replace(colors, "color='green", "color='#008000");
                    colors = StringUtils.replace(colors, "color='red", "color='#F31717");
                    // The split pieces are, for "<ul><li>A</li><li>B</li></ul>", ["<ul>", "A",
                    // "B</li></ul>"]. The loop starts at 1 to skip the "<ul>" prefix; the last
                    // piece still carries the closing tags into Html.fromHtml.
                    String[] content_ar = colors.split("(</li>)?\\s*<li>");

                    for (int i = 1; i < content_ar.length; i++) {
                        // Each item is preceded by a half-height blank line and carries its own
                        // bullet span over just that item's text.
                        ssb.append("\n\n");
                        ssb.setSpan(new RelativeSizeSpan(0.5f),
                                ssb.length() - 1, ssb.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        start = ssb.length();

                        ssb.append(Html.fromHtml(content_ar[i]));
                        ssb.setSpan(
                                new SABulletSpan(ApplicationState
                                        .getAppContext(), 2, 8, 3,
                                        Color.BLACK), start,
                                ssb.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    }
                } else {
                    ssb.append(Html.fromHtml(content));
                }
                // Applied to both Feed branches before the result is returned.
                SAURLSpan.replaceURLSpans(ssb);
                contentWithBullets = ssb;
                break;
            default:
                contentWithBullets = new SpannableStringBuilder();
                break;
        }
        return contentWithBullets;
    }

    @Override
    protected String generatePreviewSubtitle() {
        // In Mixed format the subtitle reads like "2h • News • 3 comments", with "comment" for
        // exactly 1 and no count part at 0. Feed format gives an empty string, and any other
        // format leaves it null.
        String previewSubtitle = null;
        int comments = getCommentsCount();
        switch (getPreviewFormat()) {
            case Mixed:
                previewSubtitle = publishTime() + " • News" +
                        (comments > 0 ?
                                " • " + comments +
                                        " comment" + (comments > 1 ? 's' : "") :
                                "");
                break;
            case Feed:
                previewSubtitle = "";
                break;
        }
        return previewSubtitle;
    }
}

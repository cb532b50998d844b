/*
 * Wraps an ad's HTML as a Content item that can sit in lists beside real content. The ad-only
 * constructor blanks the inherited fields and stores the fragment inside a sized body tag. Every
 * display and sharing override returns an empty value, with a fixed id and the Ad content type.
 */
package sa.galralio;

import android.content.res.Configuration;
import android.text.Spanned;
import android.text.SpannedString;

import sa.ui.widget.GUI;

public class ContentAd extends Content {
    private String mAdHtml;

    public ContentAd(String title, String content, long publishOn, String uri) {
        super(title, content, publishOn, uri);
    }

    public ContentAd(String adHtml) {
        super("", "", 0, "");
        setAdHtml(adHtml);
    }

    /**
     * The width follows the screen orientation at the moment of the call: 480px in portrait, 800px
     * in landscape, and empty for any other value. The auto margin centres the body.
     */
    public void setAdHtml(String htmlFragment) {
        String width = "";
        switch (GUI.getOrientation()) {
            case Configuration.ORIENTATION_PORTRAIT:
                width = "480px";
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                width = "800px";
                break;
        }
        mAdHtml = "<body bgcolor=\"#333333\"" +
                "style=\"width:" + width + "; margin:0 auto;padding :0;\">" +
                htmlFragment + "</body>";
    }

    public String getAdHtml() {
        return mAdHtml;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String[] getSymbols() {
        return new String[0];
    }

    @Override
    public String getAuthor() {
        return "";
    }

    @Override
    protected String sharedTitle() {
        return "";
    }

    @Override
    protected String sharedText() {
        return "";
    }

    @Override
    public int getCommentsCount() {
        return 0;
    }

    @Override
    protected Spanned generatePreviewTitle() {
        return new SpannedString("");
    }

    @Override
    protected Spanned generatePreviewTitle(boolean needExtraheight) {
        return new SpannedString("");
    }

    @Override
    protected String generatePreviewSubtitle() {
        return "";
    }

    /**
     * Every ad returns this same id, so a lookup by id cannot tell two ads apart.
     */
    @Override
    public String getId() {
        return "adid";
    }

    @Override
    public String toString() {
        return "";
    }

    @Override
    public ContentType getContentType() {
        return ContentType.Ad;
    }
}

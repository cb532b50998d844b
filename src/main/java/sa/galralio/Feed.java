/*
 * Holds one section name and three lists (market currents, bookmarks and articles), all created
 * empty; the references are final but the lists' contents are not.
 */
package sa.galralio;

import java.util.ArrayList;

public class Feed {

    public final ArrayList<MarketCurrent> mcs;
    public final ArrayList<Article> bookmarks;
    public final ArrayList<Article> articles;
    public final String section;

    public Feed(String section) {
        this.section = section;
        this.articles = new ArrayList<Article>();
        this.bookmarks = new ArrayList<Article>();
        this.mcs = new ArrayList<MarketCurrent>();
    }

}

/*
 * Holds the SQLite table and column names and the integer codes used by the data classes in this
 * package, which extend it so they can use the names unqualified. Table names are plain static
 * strings, while column names and integer codes are final constants, and several column names such
 * as "id" and "content" recur across tables.
 */
package sa.zenvatro;

public class DBConstanst{

    /**
     * Table names are static but not final, so reassigning one changes the table every query built
     * afterwards uses.
     */
    public static String PORTFOLIO_TABLE_NAME = "portfolio";
    public static String SYMBOL_TABLE_NAME = "symbol";
    public static String NOTIFICATION_TABLE_NAME = "notification";
    public static String TICKERS_TABLE_NAME = "tickers";
    public static String ARTICLE_TABLE_NAME = "articles";
    public static String MC_TABLE_NAME = "mcs";
    public static String COMMENTS_TABLE_NAME = "comments";

    /**
     * Values of the portfolio type column; LocalPortfolioActions writes PORTFOLIO_TYPE_LOCAL for
     * each portfolio it creates.
     */
    public static final int PORTFOLIO_TYPE_LOCAL = 0;
    public static final int PORTFOLIO_TYPE_SYNC = 1;

    public static final String PORTFOLIO_ID_COLUMN = "id";
    public static final String PORTFOLIO_NAME_COLUMN = "name";
    public static final String PORTFOLIO_TYPE_COLUMN = "type";

    public static final String SYMBOL_ID_COLUMN = "id";
    /**
     * Links a symbol row to its portfolio id; LocalPortfolioActions deletes by this column when a
     * portfolio is removed and combines it with the slug to remove one symbol.
     */
    public static final String SYMBOL_PID_COLUMN = "portfolio_id";
    public static final String SYMBOL_NAME_COLUMN = "name";
    public static final String SYMBOL_SLUG_COLUMN = "slug";

    public static final int NOTIFICATION_ON = 1;
    public static final int NOTIFICATION_OFF = 0;
    public static final String NOTIFICATION_ID_COLUMN = "id";
    public static final String NOTIFICATION_NAME_COLUMN = "name";
    public static final String NOTIFICATION_SLUG_COLUMN = "slug";
    public static final String NOTIFICATION_PRO_COLUMN = "pro";
    public static final String NOTIFICATION_REGULAR_COLUMN = "regular";

    public static final String TICKERS_ID_COLUMN = "id";
    public static final String TICKERS_SLUG_COLUMN = "slug";
    public static final String TICKERS_CONTENT_COLUMN = "content";

    public final static String ARTICLE_ID_COLUMN = "id";
    public final static String ARTICLE_TITLE_COLUMN = "title";
    public final static String ARTICLE_PRO_COLUMN = "pro";
    public final static String ARTICLE_CONTENT_COLUMN = "content";
    public final static String ARTICLE_INCLUDES_COLUMN ="includes";
    public final static String ARTICLE_AUTHOR_NAME_COLUMN ="author_name";
    public final static String ARTICLE_AUTHOR_SLUG_COLUMN ="author_slug";
    public final static String ARTICLE_AUTHOR_BIO_COLUMN ="author_bio";
    public final static String ARTICLE_COMMENTS_COUNT_COLUMN ="comments_counts";
    public final static String ARTICLE_PRIORITY_COLUMN ="priority";
    public final static String ARTICLE_EMBARGO_COLUMN ="embargo";
    public final static String ARTICLE_TRANSCRIPT_COLUMN ="is_transcript";
    public final static String ARTICLE_ARCHIVED_COLUMN ="archived";
    public final static String ARTICLE_AD_SCRIPT_COLUMN ="ad_script";
    public final static String ARTICLE_ABOUT_COLUMN ="about";
    public final static String ARTICLE_PUBLISH_COLUMN ="publish_on";
    public final static String ARTICLE_MONE_DATA_COLUMN ="mone_data";
    public final static String ARTICLE_FULL_DISPALY_COLUMN ="full_display";
    public final static String ARTICLE_URI_IMAGE_COLUMN = "uri_image";

    public static final String MC_ID_COLUMN = "id";
    public static final String MC_TITLE_COLUMN = "title";
    /**
     * McDataObject reads this column back with getLong, unlike the string-read columns around it.
     */
    public static final String MC_PUBLISH_COLUMN = "publish_on";
    public static final String MC_SYMBOLS_COLUMN = "symbols";
    public static final String MC_CONTENT_COLUMN = "content";
    public static final String MC_PRIORITY_COLUMN = "priority";
    /**
     * The name differs from the article table's comments_counts column, so the two constants are
     * not interchangeable.
     */
    public static final String MC_COMMENTS_COUNT_COLUMN = "count_comments";
    public static final String MC_CORRECTION_TIME_COLUMN = "correction_time";
    public static final String MC_CORRECTION_REASON_COLUMN = "correction_reason";
    public static final String MC_AD_SCRIPT_COLUMN = "ad_script";

    // comments columns
    public static final String COMMENTS_ID_COLUMN = "id";
    /**
     * Together with discussion_type, topic_id is the pair the comment lookups and topic deletes
     * filter on.
     */
    public static final String COMMENTS_TOPIC_ID_COLUMN = "topic_id";
    public static final String COMMENTS_CONTENT_TYPE_COLUMN = "discussion_type";  // article or mc
    public static final String COMMENTS_REPLID_TO_COMMENT_ID_COLUMN = "replied_comment_id";    // replied id if this is reply comment
    public static final String COMMENTS_CONTENT_COLUMN = "content";
    public static final String COMMENTS_USER_ID_COLUMN = "user_id";
    public static final String COMMENTS_CREATED_ON_COLUMN = "created_on";
    public static final String COMMENTS_DISCUSSION_ID_COLUMN = "discussion_id";   // the discussion id for reply
    public static final String COMMENTS_USER_NICK_NAME_COLUMN = "user_nick_name";
    public static final String COMMENTS_USER_IMAGE_URL_COLUMN = "user_image_url";
    /**
     * levels and likes are read back with getInt; every other comment column is read as a string.
     */
    public static final String COMMENTS_LEVELS_COLUMN = "levels";
    public static final String COMMENTS_LIKES_COLUMN = "likes";

}

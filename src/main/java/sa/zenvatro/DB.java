/*
 * A SQLiteOpenHelper singleton for sa.db. init builds it, getInstance hands it out and get returns
 * the open database. A fresh install creates the tables at the first schema and then runs the
 * upgrade steps, so new and upgraded installs end with the same columns.
 */
package sa.zenvatro;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The sa.* SQLite database: every table the data objects use. Set up by ApplicationState.
 */
public class DB extends SQLiteOpenHelper {
    private static final String NAME = "sa.db";
    // Version 2 added the read, author_name and image_url columns of messages (Messages.fix*).
    private static final int VERSION = 2;
    /**
     * Null until init runs; each call to init replaces any earlier instance.
     */
    private static DB instance;
    /**
     * Set in onConfigure, which SQLiteOpenHelper calls before onCreate and onUpgrade, and kept for
     * the rest of the helper's life.
     */
    private SQLiteDatabase mDb;

    private DB(Context context) {
        super(context, NAME, null, VERSION);
    }

    public static synchronized void init(Context context) {
        instance = new DB(context);
    }

    public static DB getInstance() {
        return instance;
    }

    /** The open database; during onCreate/onUpgrade, the one being set up. */
    public synchronized SQLiteDatabase get() {
        // Returning mDb avoids calling getWritableDatabase while the helper is still opening,
        // which SQLiteOpenHelper rejects as a recursive call. This lets any code reached from
        // onCreate or onUpgrade call get().
        return mDb != null ? mDb : getWritableDatabase();
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        mDb = db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table cache (key text primary key, value text, ts integer)");
        db.execSQL("create table portfolio (id integer primary key autoincrement, name text, type integer default 0)");
        // A portfolio holds each slug at most once; inserting the same pair a second time breaks
        // the unique constraint.
        db.execSQL("create table symbol (id integer primary key autoincrement, portfolio_id integer, name text, slug text, unique(portfolio_id, slug))");
        db.execSQL("create table notification (id integer primary key autoincrement, name text, slug text unique, pro integer default 1, regular integer default 1)");
        db.execSQL("create table tickers (id integer primary key autoincrement, slug text unique, content text)");
        db.execSQL("create table articles (id text primary key, title text, author_name text, about text, includes text, publish_on integer,"
                + " content text, comments_counts integer, uri_image text, mone_data text, priority integer, embargo integer, full_display integer,"
                + " pro integer, archived integer, is_transcript integer, author_bio text, ad_script text, author_slug text)");
        db.execSQL("create table mcs (id text primary key, title text, publish_on integer, symbols text, content text, priority integer,"
                + " count_comments integer, correction_time text, correction_reason text, ad_script text)");
        db.execSQL("create table comments (id text primary key, topic_id text, discussion_type text, replied_comment_id text, content text,"
                + " user_id text, created_on text, discussion_id text, user_nick_name text, user_image_url text, levels integer, likes integer)");
        db.execSQL("create table tracking (id integer primary key autoincrement, params text, type integer)");
        db.execSQL("create table messages (id text primary key, kind text, alert text, ts integer, ticker_name text, ticker text, article_title text)");
        // Replays every step from version 1, so a new database gets the same version 2 columns as
        // an upgraded one.
        onUpgrade(db, 1, VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The checks are cumulative: a database at version 1 runs all three steps, while one
        // already at version 2 runs none.
        if (oldVersion < 2) {
            Messages.fixNotificationRead();
            Messages.fixNotificationAuthorName();
            Messages.fixNotificationImageUrl();
        }
    }
}

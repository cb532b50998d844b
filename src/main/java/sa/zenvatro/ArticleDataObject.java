/*
 * Stores articles in the local SQLite article table and reads them back as Article objects; every
 * data method is static and works on the database from DB.getInstance(). save turns a JSON object
 * into an Article and writes its fields as one row, get and getAll rebuild Articles from rows
 * column by column, and clearAll and delete remove rows. Each method catches and logs any
 * exception, so callers see failure only as null, a partial or empty list, or false.
 */
package sa.zenvatro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONObject;

import sa.galralio.Article;

public class ArticleDataObject extends DBConstanst {
	private static String TAG = ArticleDataObject.class.getSimpleName();
	/**
	 * Created lazily on the first getInstance call; it holds no state, since the data methods are
	 * static.
	 */
	private static ArticleDataObject INSTANCE = null;

	private ArticleDataObject() {
	}

	public static ArticleDataObject getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new ArticleDataObject();
		}
		return INSTANCE;
	}
	
	/**
	 * Returns null when no row has the id or when any step throws. The id is bound as a query
	 * parameter rather than pasted into the SQL.
	 */
	public static Article get(Context context, String id) {
		Cursor cs = null;
		Article articleData = null;
		try {
			SQLiteDatabase db = DB.getInstance().get();
			cs = db.rawQuery(
					"SELECT * FROM " + ARTICLE_TABLE_NAME + " where id=?;",
					new String[] { id });
			if (cs.getCount() > 0) {
				cs.moveToFirst();
				if (cs != null) {
					// Arguments must follow the Article constructor's order; each flag column
					// counts as true only when it holds exactly 1, so 0 or 2 both give false.
					articleData = new Article(cs.getString(cs
							.getColumnIndex("id")), cs.getString(cs
							.getColumnIndex("title")), cs.getString(cs
							.getColumnIndex("author_name")), cs.getString(cs
							.getColumnIndex("about")), cs.getString(cs
							.getColumnIndex("includes")), cs.getLong(cs
							.getColumnIndex("publish_on")), cs.getString(cs
							.getColumnIndex("content")), cs.getInt(cs
							.getColumnIndex("comments_counts")), cs
							.getString(cs.getColumnIndex("uri_image")), cs
							.getString(cs.getColumnIndex("mone_data")), cs
							.getInt(cs.getColumnIndex("priority")), cs
							.getInt(cs.getColumnIndex("embargo")) == 1, cs
							.getInt(cs.getColumnIndex("full_display")) == 1, cs
							.getInt(cs.getColumnIndex("pro")) == 1, cs
							.getInt(cs.getColumnIndex("archived")) == 1, cs
							.getInt(cs.getColumnIndex("is_transcript")) == 1,
							cs.getString(cs.getColumnIndex("author_bio")), cs
									.getString(cs.getColumnIndex("ad_script")),
							cs.getString(cs.getColumnIndex("author_slug")));
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "Exception while get: " + ex);
		} finally {
			if (cs != null) {
				cs.close();
			}
		}

		return articleData;
	}

	/**
	 * Never returns null: an empty table gives an empty list, and an exception partway through
	 * returns the articles read before it.
	 */
	public static ArrayList<Article> getAll(Context context) {
		Cursor cs = null;
		ArrayList<Article> articleList = new ArrayList<Article>();
		try {
			SQLiteDatabase db = DB.getInstance().get();
			cs = db.rawQuery("SELECT * FROM " + ARTICLE_TABLE_NAME + ";", null);
			// A fresh cursor sits before the first row, so moveToNext visits every row, including
			// the first.
			while (cs.moveToNext()) {
				Article article = new Article(cs.getString(cs
						.getColumnIndex("id")), cs.getString(cs
						.getColumnIndex("title")), cs.getString(cs
						.getColumnIndex("author_name")), cs.getString(cs
						.getColumnIndex("about")), cs.getString(cs
						.getColumnIndex("includes")), cs.getLong(cs
						.getColumnIndex("publish_on")), cs.getString(cs
						.getColumnIndex("content")), cs.getInt(cs
						.getColumnIndex("comments_counts")), cs.getString(cs
						.getColumnIndex("uri_image")), cs.getString(cs
						.getColumnIndex("mone_data")), cs.getInt(cs
						.getColumnIndex("priority")), cs.getInt(cs
						.getColumnIndex("embargo")) == 1, cs.getInt(cs
						.getColumnIndex("full_display")) == 1, cs.getInt(cs
						.getColumnIndex("pro")) == 1, cs.getInt(cs
						.getColumnIndex("archived")) == 1, cs.getInt(cs
						.getColumnIndex("is_transcript")) == 1,
						cs.getString(cs.getColumnIndex("author_bio")),
						cs.getString(cs.getColumnIndex("ad_script")),
						cs.getString(cs.getColumnIndex("author_slug")));
				articleList.add(article);
			}
		} catch (Exception ex) {
			Log.e(TAG, "Exception while get: " + ex);
		} finally {
			if (cs != null) {
				cs.close();
			}
		}

		return articleList;
	}

	public static boolean clearAll(Context context) {
		boolean isOk = false;
		try {
			SQLiteDatabase db = DB.getInstance().get();
			// An empty where clause leaves the DELETE with no WHERE part, so every article row is
			// removed.
			db.delete(ARTICLE_TABLE_NAME, "", null);
			isOk = true;
		} catch (Exception ex) {
			Log.e(TAG, "Exception: " + ex);
		}
		return isOk;
	}

	public static boolean delete(String id, Context context) {
		boolean isOk = false;
		try {
			SQLiteDatabase db = DB.getInstance().get();
			db.delete(ARTICLE_TABLE_NAME, "id=?", new String[] { id });
			// True means only that no exception was thrown; deleting an id that has no row still
			// returns true.
			isOk = true;
		} catch (Exception ex) {
			Log.e(TAG, "Exception: " + ex);
		}
		return isOk;
	}

	public static boolean save(Context context, JSONObject articleObject) {
		boolean isOk = false;
		try {
			SQLiteDatabase db = DB.getInstance().get();
			ContentValues cv = new ContentValues();
			// If building the Article from the JSON throws, the exception is caught and save
			// returns false with nothing written.
			Article article = new Article(articleObject);
			cv.put("id", article.articleId);
			cv.put("title", article.title);
			cv.put("author_name", article.authorName);
			cv.put("about", article.about);

			cv.put("includes", article.includes);
			cv.put("publish_on", article.publishOn);
			cv.put("content", article.content);
			cv.put("comments_counts", article.getCommentsCount());
			cv.put("uri_image", article.uri);
			cv.put("mone_data", article.moneData);
			cv.put("priority", article.priority);
			// Boolean fields are stored as 1 or 0, matching the == 1 checks in get and getAll.
			cv.put("embargo", article.embargo);
			cv.put("full_display", article.fullDisplay);
			cv.put("pro", article.pro);
			cv.put("archived", article.archived);
			cv.put("is_transcript", article.isTranscript);
			cv.put("author_bio", article.authorBio);
			cv.put("ad_script", article.adScript);
			cv.put("author_slug", article.authorSlug);

			// CONFLICT_REPLACE replaces a clashing row instead of failing, so a re-save overwrites
			// whenever the table's constraints treat the two rows as the same.
			db.insertWithOnConflict(ARTICLE_TABLE_NAME, null, cv,
					SQLiteDatabase.CONFLICT_REPLACE);
			isOk = true;
		} catch (Exception ex) {
			Log.e(TAG, "Exception while set: " + ex);
		}
		return isOk;
	}
}

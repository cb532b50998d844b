/*
 * Keeps a local SQLite table of ticker slugs and their content text, and searches it. JSON and
 * tab-separated input are both turned into slug/content pairs and passed to one transactional
 * upsert. Readers either collect SearchData objects or get a raw cursor from the same ranked
 * query. While a write method runs it raises a shared flag, and getCount then answers from its
 * cached value instead of querying.
 */
package sa.zenvatro;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchDataObject {
	
	private static String TAG = "SearchDataObject";
	
	private static SearchDataObject INSTANCE = null;
	
	private long prevCount = 0;
	
	/**
	 * Set at the start of each write method and cleared in its finally block; getCount reads it to
	 * decide whether to query.
	 */
	private boolean countLock = false;
	
	 public static SearchDataObject getInstance() {
			if (INSTANCE == null) {
				INSTANCE = new SearchDataObject();
			}
			return INSTANCE;
		}
	
	private SearchDataObject() 	{}
	
	
	/**
	 * Upserts index 0 as slug and index 1 as content, all in one transaction. Any exception, such
	 * as a row shorter than two or a null field rejected by bindString, leaves the transaction
	 * unmarked, so it rolls back and false is returned. An empty array commits nothing and returns
	 * true.
	 */
	public boolean updateTickers(final String[][] symbols) {
		boolean result = true;
		SQLiteDatabase db = null;
		SQLiteStatement st = null;
		try {
			countLock = true;
			db = DB.getInstance().get();
			// Compiled once and rebound for each row; INSERT OR REPLACE overwrites a row that
			// clashes on a unique key instead of failing.
			st = db.compileStatement("INSERT OR REPLACE INTO " + DBConstanst.TICKERS_TABLE_NAME + "(slug,content) VALUES(?,?)");
			db.beginTransaction();
			for (final String[] symbol: symbols) {
				st.bindString(1, symbol[0]);
				st.bindString(2, symbol[1]);
				st.executeInsert();
			}
			db.setTransactionSuccessful();
		} catch (final Exception ex) {
			Log.e(TAG, "Error in between database transaction: " + ex);
			result = false;
		} finally {
			if (db != null && db.isOpen()) {
				db.endTransaction();
			}
			if (st != null) {
				st.close();
			}
			countLock = false;
		}
		return result;
	}
	
	/**
	 * Deletes rows whose slug equals each string exactly, in one transaction; a slug with no row
	 * is passed over, and any exception rolls back every deletion and returns false.
	 */
	public boolean removeTickers(final String[] symbols) {
		boolean result = true;
		SQLiteDatabase db = null;
		SQLiteStatement st = null;
		try {
			countLock = true;
			db = DB.getInstance().get();
			st = db.compileStatement("DELETE FROM " + DBConstanst.TICKERS_TABLE_NAME + " WHERE slug=?");
			db.beginTransaction();
			for (final String symbol: symbols) {
				st.bindString(1, symbol);
				st.executeInsert();
			}
			db.setTransactionSuccessful();
		} catch (final Exception ex) {
			Log.e(TAG, "Error in between database transaction: " + ex);
			result = false;
		} finally {
			if (db != null) {
				db.endTransaction();
			}
			if (st != null) {
				st.close();
			}
			countLock = false;
		}
		return result;
	}
	
	
	/**
	 * Inside an already open transaction, as in updateTickers(JSONObject), Android nests this one,
	 * and ending it unsuccessfully makes the outer transaction roll back as well.
	 */
	public boolean removeAllTickers() {
		boolean result = true;
		SQLiteDatabase db = null;
		try {
			countLock = true;
			db = DB.getInstance().get();
			db.beginTransaction();
			db.delete(DBConstanst.TICKERS_TABLE_NAME, null, null);
			db.setTransactionSuccessful();
		} catch (final Exception ex) {
			Log.e(TAG, "Error in between database transaction: " + ex);
			result = false;
		} finally {
			if (db != null) {
				db.endTransaction();
			}
			countLock = false;
		}
		return result;
	}
	
	
	/**
	 * Reads three optional arrays: "symbols" is a full list that replaces the table, "updated" is
	 * upserted only when "symbols" is absent, and "removed" holds slugs to delete. Returns true
	 * only when an upsert ran and succeeded and, if "removed" is present, the deletion succeeded
	 * too, so {"removed":["abc"]} alone returns false even when the row is deleted.
	 */
	public boolean updateTickers(final JSONObject symbols) throws JSONException {
		
		boolean updatePass = false;
		JSONArray tickers = symbols.optJSONArray("symbols");
		JSONArray removed = symbols.optJSONArray("removed");
		
		SQLiteDatabase db = null;
		if (tickers != null) {
			// Cleared below, in the same transaction as the refill.
			db = DB.getInstance().get();
		} else {
			tickers = symbols.optJSONArray("updated");
		}
		
		if (tickers!=null) {
			int[] dimensions = {tickers.length(),2};
			String[][] res = (String[][]) Array.newInstance(String.class, dimensions);
			for (int i=0;i<tickers.length();i++) {
				// A non-object element throws ClassCastException and a missing slug or content key
				// throws JSONException; either propagates before anything is written.
				JSONObject ticker = (JSONObject) tickers.get(i);
				res[i][0] = ticker.getString("slug");
				res[i][1] = ticker.getString("content");
			}
			if (db != null) {
				db.beginTransaction();
				try {
					// Both calls nest inside this transaction, and && skips the refill when
					// clearing fails. The outer transaction is marked successful only when both
					// return true; otherwise endTransaction rolls back the clear as well.
					updatePass = removeAllTickers() && updateTickers(res);
					if (updatePass) {
						db.setTransactionSuccessful();
					}
				} finally {
					db.endTransaction();
				}
			} else {
				updatePass = updateTickers(res);
			}
		}
		
		if (removed!=null) {
			final String[] res = new String[removed.length()];
			for (int i=0;i<removed.length();i++) {
				res[i] = removed.getString(i);
			}
			// removeTickers runs first whatever updatePass holds, so deletions are still attempted
			// after a failed upsert.
			if (removeTickers(res) && updatePass) {
				updatePass = true;
			} else {
				updatePass = false;
			}
		}
		
		return updatePass;		
	}
	
	
	/**
	 * Parses lines of slug<TAB>content. StringUtils.split merges adjacent separators and drops
	 * empty tokens, so blank lines vanish: "ABC<TAB>Acme", a blank line, then "XYZ" yields {ABC,
	 * Acme} and {XYZ, ""}. A line with zero or three or more fields becomes an empty slug/content
	 * pair.
	 */
	public boolean updateTickers(final String csv) {
		final String[] symbols = StringUtils.split(csv, "\n");
		final String[][] res = new String[symbols.length][];
		for (int i=0; i<symbols.length; i++) {
			final String[] ar = StringUtils.split(symbols[i], "\t");
			if (ar.length == 2) {
				res[i] = ar;
			} else if (ar.length == 1) {
				res[i] = new String[]{ar[0], ""};
			} else {
				res[i] = new String[]{"", ""};
			}
		}
		return updateTickers(res) ;
	}
	
	/**
	 * On an exception the error is logged and the rows read so far are returned, so the list is
	 * never null.
	 */
	public ArrayList<SearchData> searchTickers(String text) {
		
		Cursor cs = null;
		ArrayList<SearchData> data = new ArrayList<SearchData>();
		
		try {
			
			final SQLiteDatabase db = DB.getInstance().get();			
			cs = db.rawQuery(getSearchQuery(text), null);
			
			while (cs.moveToNext()) {
				SearchData sd = new SearchData(cs.getString(cs.getColumnIndex("slug")), cs.getString(cs.getColumnIndex("content")));
				data.add(sd);
			}
			
			
			
		} catch (final Exception ex) {
			Log.e(TAG, "Exception while get: " + ex);
		} finally {
			if (cs!= null)
				cs.close();
			
		}
		
		return data;
	}
	/**
	 * Matches the slug lowercased with Locale.ROOT. Returns "" when no row matches or on any
	 * exception, including a null slug; the finally block closes the cursor even after the early
	 * return.
	 */
	public String getCompany(String slug) {
		
		Cursor cs = null;
		
		try {
			
			final SQLiteDatabase db = DB.getInstance().get();			
			cs = db.rawQuery("select content from tickers where slug= ?;", new String[]{slug.toLowerCase(Locale.ROOT)});
			
			if (cs.moveToFirst()) return cs.getString(0); 
			
			
		} catch (final Exception ex) {
			Log.e(TAG, "Exception while get: " + ex);
		} finally {
			if (cs!= null)
				cs.close();
			
		}
		
		return "";
	}
	
	/**
	 * The slug is kept in lowercase (Locale.ROOT) and the name in uppercase in the default locale,
	 * so "Abc" gives slug "abc" and name "ABC".
	 */
	public class SearchData {
		private final String mSlug;
		private final String mName;
		private final String mInfo;
		
		public SearchData(String slug, String info) {
			mSlug = slug.toLowerCase(Locale.ROOT);
			mName = slug.toUpperCase();
			mInfo = info;
			
		}
		
		public String getName() {
			return mName;
		}
		
		public String getSlug() {
			return mSlug;
		}
		
		public String getInfo() {
			return mInfo;
		}
	}
	
	/**
	 * Returns the open cursor positioned at its first row, or null on an exception; the caller
	 * owns it and must close it.
	 */
	public Cursor searchTickersCursor(String text) {
		
		Cursor cs = null;
		
		try {
			
			final SQLiteDatabase db = DB.getInstance().get();			
			cs = db.rawQuery(getSearchQuery(text), null);
			
			if (cs != null) cs.moveToFirst();
			
		} catch (final Exception ex) {
			Log.e(TAG, "Exception while get: " + ex);
			cs = null;
		} 
		
		return cs;
	}
	
	/**
	 * While a write holds countLock, returns the cached prevCount without touching the database.
	 * Otherwise it counts the rows, caches the result and returns it, or returns 0 on an
	 * exception.
	 */
	public long getCount() {
		if (countLock) {
			return prevCount;
		} else {
			Cursor cs = null;
			try {
				final SQLiteDatabase db = DB.getInstance().get();			
				cs = db.rawQuery("select count(*) count from " + DBConstanst.TICKERS_TABLE_NAME, null);
				if (cs != null) {
					cs.moveToFirst();
					prevCount = cs.getLong(0);
					return prevCount;
				}
			} catch (final Exception ex) {
				Log.e(TAG, "Exception while get: " + ex);
			} finally {
				if (cs != null) {
					cs.close();
				}
			}
			return 0;
		}
	}
	
	/**
	 * Ranks matches in three bands: weight 1 for slugs starting with text (up to 6 rows), 2 for
	 * slugs containing it (up to 8), and 3 for content containing it (up to 6). Grouping by slug
	 * keeps each slug once, with its lowest weight as _id, and SQLite takes the bare content
	 * column from that row. For "ap", slug "apx" hits bands 1 and 2 and is listed with _id 1. % or
	 * _ in text act as LIKE wildcards.
	 */
	private static String getSearchQuery(String text) {
		// Quotes are doubled so the text stays inside the SQL literals
		if (text != null) text = text.replace("'", "''");
		
		return "select min(weight) as _id, slug, content from " 
				+ "(select distinct slug, content, weight from"
				 + "(select  id, slug, content , 1 as weight from (select * from tickers where slug like '" + text + "%' limit 6) "
					+ "union select id, slug, content , 2 as weight from (select * from tickers where slug like '%" + text + "%' limit 8) "
					+ "union select id, slug, content , 3 as weight from (select * from tickers where content like '%" + text + "%' limit 6)) as res order by weight)"
					+ " group by slug order by _id;";
	}
	
}

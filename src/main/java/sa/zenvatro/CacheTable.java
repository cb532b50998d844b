/*
 * Keeps key-value strings in a SQLite cache table, each row stamped with the second it was
 * written. Every key is stored under a namespaced name that getKeyName builds from an indicator
 * and the key. Reads return CacheData carrying the row's age in seconds rather than its timestamp.
 * The delete overloads remove one entry, all entries of an indicator through a LIKE pattern, or
 * only that indicator's entries older than a given age.
 */
package sa.zenvatro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

import sa.obtedex.CacheData;

public class CacheTable {
	public static final String READ_NOTIFICATIONS_KEY = "readNotifications";
	public static final String GENERAL_INDICATOR = "General";

	private static String TABLE_NAME = "cache";
	private static String KEY_COLUMN = "key";
	private static String VALUE_COLUMN = "value";
	private static String TS_COLUMN = "ts";
	private static String TAG = "CacheTable";

	private CacheTable() {
	};

	/**
	 * Returns null when the key is absent or a query step throws. The age is now minus the stored
	 * ts; for example, a row written at second 1000 and read at 1060 gives 60.
	 */
	public static CacheData get(Context context, String key, String indicator) {
		Cursor cs = null;
		CacheData cacheData = null;
		try {
			SQLiteDatabase db = DB.getInstance().get();
			cs = db.rawQuery(
					"SELECT * FROM " + TABLE_NAME + " where key=?;",
					new String[] { getKeyName(key, indicator) });
			if (cs.getCount() > 0) {
				cs.moveToFirst();
				if (cs != null) {
					cacheData = new CacheData(cs.getString(cs
							.getColumnIndex(KEY_COLUMN)), cs.getString(cs
							.getColumnIndex(VALUE_COLUMN)),
							(int) ((System.currentTimeMillis() / 1000) - cs
									.getInt(cs.getColumnIndex(TS_COLUMN))));
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "Exception while get: " + ex);
		} finally {
			if (cs != null) {
				cs.close();
			}
		}
		return cacheData;
	}

	/**
	 * Same lookup with a null context; the database comes from DB.getInstance() either way.
	 */
	public static CacheData get(String key, String indicator) {
		return get(null, key, indicator);
	}

	/**
	 * Fetches several keys in one IN query and returns all of them or none: if the row count
	 * differs from keys.length, as when a key is missing or repeated, the list is empty. Rows come
	 * in cursor order, not necessarily the order of keys.
	 */
	public static ArrayList<CacheData> gets(String[] keys, String indicator) {
		ArrayList<CacheData> data = new ArrayList<CacheData>();

		Cursor cs = null;
		try {
			String[] keysName = new String[keys.length];
			int i = 0;
			for (String key : keys) {
				keysName[i++] = getKeyName(key, indicator);
			}
			SQLiteDatabase db = DB.getInstance().get();
			// one bound placeholder per key name
			String sql = "select * from " + TABLE_NAME + " where "
					+ KEY_COLUMN + " in ("
					+ StringUtils.repeat("?", ",", keysName.length)
					+ ");";
			cs = db.rawQuery(sql, keysName);
			if (cs.getCount() == keys.length) {
				cs.moveToFirst();
				if (cs != null) {

					do {
						// With zero keys the count matches at 0 and moveToFirst fails, so this
						// check keeps the single do pass from reading a row.
						if (cs.getCount() > 0) {
							data.add(new CacheData(cs.getString(cs
									.getColumnIndex(KEY_COLUMN)), cs
									.getString(cs.getColumnIndex(VALUE_COLUMN)),
									(int) ((System.currentTimeMillis() / 1000) - cs
											.getInt(cs.getColumnIndex(TS_COLUMN)))));
						}
					} while (cs.moveToNext());
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "Exception while gets: " + ex);
		} catch (OutOfMemoryError e) { 
			Log.e(TAG, "OutOfMemoryError while CacheTable.gets()");
		} finally {
			if (cs != null) {
				cs.close();
			}
		}
		return data;
	}

	public static boolean set(CacheData cacheData,
			String indicator) {
		return set(null, cacheData, indicator);
	}

	/**
	 * ts is always the write time in seconds, so a rewritten entry reads back with an age near 0.
	 */
	public static boolean set(Context context, CacheData cacheData,
			String indicator) {

		Boolean success = false;
		try {
			SQLiteDatabase db = DB.getInstance().get();
			ContentValues cv = new ContentValues();
			cv.put(KEY_COLUMN, getKeyName(cacheData.key, indicator));
			cv.put(VALUE_COLUMN, cacheData.value);
			cv.put(TS_COLUMN, (int) (System.currentTimeMillis() / 1000));

			db.insertWithOnConflict(TABLE_NAME, null, cv,
					SQLiteDatabase.CONFLICT_REPLACE);
			success = true;
		} catch (Exception ex) {
			Log.e(TAG, "Exception while set: " + ex);
		}

		return success;
	}

	public static boolean delete(String key, String indicator) {
		boolean isOk = false;
		try {
			SQLiteDatabase db = DB.getInstance().get();

			db.delete(TABLE_NAME, KEY_COLUMN + "=?",
					new String[] { getKeyName(key, indicator) });
			// True as long as no exception is thrown, even if no row matched.
			isOk = true;
		} catch (Exception ex) {
			Log.e(TAG, "Exception while delete: " + ex);
		}
		return isOk;
	}

	public static Boolean delete(String indicator) {
		Boolean success = false;
		try {
			SQLiteDatabase db = DB.getInstance().get();

			// Passing % as the key turns the name into a LIKE pattern for every key under the
			// indicator; for example, indicator General gives /General/%.
			db.delete(TABLE_NAME, KEY_COLUMN + " like ?",
					new String[] { getKeyName("%", indicator) });
			success = true;
		} catch (Exception ex) {
			Log.e(TAG, "Exception while delete: " + ex);
		}

		return success;
	}

	public static Boolean delete(String indicator, int ts) {
		Boolean success = false;
		try {
			SQLiteDatabase db = DB.getInstance().get();
			// ts here is an age in seconds, and rows stamped before now minus ts are removed; for
			// example, ts 3600 at second 10000 removes rows stamped below 6400.
			db.delete(
					TABLE_NAME,
					KEY_COLUMN
							+ " like ? and ts < "
							+ String.format("%d", new Object[] { Long
									.valueOf(System.currentTimeMillis() / 1000 - ts) }),
					new String[] { getKeyName("%", indicator) });
			success = true;
		} catch (Exception ex) {
			Log.e(TAG, "Exception while delete: " + ex);
		}

		return success;
	}

	/**
	 * Keys are stored as /indicator/key; for example, General and readNotifications give
	 * /General/readNotifications.
	 */
	private static String getKeyName(String key, String indicator) {
		return "/" + indicator + "/" + key;
	}
}

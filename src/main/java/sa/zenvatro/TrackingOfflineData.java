/*
 * Stores parameter strings tagged as pageview or event in the tracking table, lists them back with
 * pageviews first, and deletes a row by id.
 */
package sa.zenvatro;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class TrackingOfflineData {
	private static String TABLE_NAME = "tracking";
	private static String ID_COLUMN = "id";
	private static String VALUE_COLUMN = "params";
	private static String TYPE_COLUMN = "type";
	
	private static String TAG = "TrackingTable";
	
	/**
	 * Stored in the type column; ordering by that column puts pageviews (0) before events (1).
	 */
	public static final int TYPE_PAGEVIEW = 0;
	public static final int TYPE_EVENT = 1;
	
	private TrackingOfflineData() {}
	
	public static Boolean save(final boolean pageview, final String value) {
		Boolean success = false;
		try {
			final SQLiteDatabase db = DB.getInstance().get();			
			final ContentValues cv = new ContentValues();
			cv.put(VALUE_COLUMN, value);
			cv.put(TYPE_COLUMN, pageview ? TYPE_PAGEVIEW : TYPE_EVENT);
			
			// CONFLICT_REPLACE replaces a row that clashes on a unique key instead of failing; no
			// id is set here.
			db.insertWithOnConflict(TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
			success = true;
		} catch (final Exception ex) {
			Log.e(TAG, "Exception while set: " + ex);
		}
		return success;
	}
	
	
	/**
	 * Returns every stored row with pageviews first. The list is empty when the table is empty; on
	 * an exception it holds the rows read so far.
	 */
	public static ArrayList<OfflineData> get() {
		Cursor cs = null;
		ArrayList<OfflineData> data = new ArrayList<OfflineData>();
		try {
			final SQLiteDatabase db = DB.getInstance().get();
			String sql =	"select * from " + TABLE_NAME + " order by " + TYPE_COLUMN + ";";
			cs = db.rawQuery(sql, null);
			if (cs.getCount() > 0) {
				cs.moveToFirst();
				if (cs != null) {
					do {
						if (cs.getCount() > 0) {
							// Any type value other than TYPE_PAGEVIEW is read back as an event.
							data.add(new OfflineData(
									cs.getLong(cs.getColumnIndex(ID_COLUMN)),
									cs.getInt(cs.getColumnIndex(TYPE_COLUMN)) == TYPE_PAGEVIEW,
									cs.getString(cs.getColumnIndex(VALUE_COLUMN))));
						}
					} while (cs.moveToNext());
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "Exceptio: " + ex);
		} finally {
			if (cs != null) {
				cs.close();
			}
		}
		return data;
	}
	
	public static class OfflineData {

		public final long id;
		public final boolean isPageview;
		public final String value;

		public OfflineData(long id, boolean pageview, String value) {
			super();
			this.id = id;
			this.isPageview = pageview;
			this.value = value;
		}
	}

	public static boolean delete(Long id) {
		boolean success = false;
		try {
			final SQLiteDatabase db = DB.getInstance().get();
			// The id is written straight into the where clause; a null id gives "id=null", which
			// matches no row. True is returned even when nothing was deleted.
			db.delete(TABLE_NAME, ID_COLUMN + "=" + id, null);
			success = true;
		} catch (Exception ex) {
			Log.e(TAG, "Exception: " + ex);
		}
		return success;
	}

}

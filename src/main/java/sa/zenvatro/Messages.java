/*
 * Stores notification messages in one SQLite table through a lazily created Messages object that
 * wraps the database handle from DB. save writes a Message's fields as a row and list rebuilds up
 * to 100 of them, newest first. The count, delete, mark-read and clear methods act on that same
 * table. Instance methods catch exceptions, log them and report failure through their return
 * value. The static fix methods add the read, author name and image URL columns to an existing
 * table, and return false when the column already exists.
 */
package sa.zenvatro;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.Log;

import sa.galralio.Message;

public class Messages {
	public static class Columns {
		public static final String ID = "id";
		public static final String KIND = "kind";
		public static final String ALERT = "alert";
		public static final String TS = "ts";
		public static final String READ = "read";

		public static final String AUTHOR_NAME = "author_name";
		public static final String IMAGE_URL = "image_url";
		public static final String TICKER_NAME = "ticker_name";
		public static final String TICKER = "ticker";
		public static final String ARTICLE_TITLE = "article_title";
	}

	private static Messages instance = null;
	SQLiteDatabase db;

	static final int MESSAGES_LIMIT = 100;

	public static final String TABLE_NAME = "messages";

	private static final String TAG = "Messages";

	/**
	 * Builds the object on first call from DB's database, so DB must be ready by then; later calls
	 * return the same object.
	 */
	public static Messages getInstance() {
		if (instance == null) {
			instance = new Messages(DB.getInstance().get());
		}
		return instance;
	}

	private Messages(SQLiteDatabase inDB) {
		this.db = inDB;
	}

	/**
	 * Returns false only when a SQLiteException is thrown; any other exception reaches the caller.
	 */
	public boolean save(Message message) {
		boolean result = true;

		try {
			final ContentValues cv = new ContentValues();
			cv.put(Columns.ID, message.id);
			cv.put(Columns.KIND, message.type);
			cv.put(Columns.ALERT, message.alert);
			cv.put(Columns.TS, message.ts);
			cv.put(Columns.READ, message.isRead());

			cv.put(Columns.AUTHOR_NAME, message.authorName);
			cv.put(Columns.IMAGE_URL, message.imageURL);
			cv.put(Columns.TICKER_NAME, message.tickerName);
			cv.put(Columns.TICKER, message.ticker);
			cv.put(Columns.ARTICLE_TITLE, message.articleTitle);

			// CONFLICT_REPLACE swaps out an existing row that clashes on a unique constraint
			// instead of failing, so saving the same message twice leaves one row.
			db.insertWithOnConflict(TABLE_NAME, null, cv,
					SQLiteDatabase.CONFLICT_REPLACE);

			// Runs only after the insert returned without throwing.
			message.setIsDeleted(false);

		} catch (SQLiteException ex) {
			result = false;

			Log.e(TAG, "Exception while set: " + ex);
		}

		return result;
	}

	public Message[] list() {
		Message[] result = new Message[0];
		String sql = "select * from " + Messages.TABLE_NAME + " order by "
				+ Columns.TS + " desc " + "limit " + Integer
				.toString(MESSAGES_LIMIT) + ";";
		Cursor cs = null;

		try {
			cs = db.rawQuery(sql, null);

			// Sized from the cursor count, which the limit caps at 100; idx fills it in cursor
			// order.
			result = new Message[cs.getCount()];

			int idx = 0;
			// One Bundle is reused for every row; each row overwrites all ten keys before the
			// Message is built from it.
			Bundle data = new Bundle();
			while (cs.moveToNext()) {
				data.putString(Messages.Columns.ID,
						cs.getString(cs.getColumnIndex(Messages.Columns.ID)));

				data.putString(Messages.Columns.KIND,
						cs.getString(cs.getColumnIndex(Messages.Columns.KIND)));

				data.putString(Messages.Columns.ALERT, cs.getString(
						cs.getColumnIndex(Messages.Columns.ALERT)));

				data.putLong(Messages.Columns.TS,
						cs.getLong(cs.getColumnIndex(Messages.Columns.TS)));

				// Read state is stored as an integer, 0 for unread and 1 for read, matching
				// countUnread and updateRead.
				data.putInt(Messages.Columns.READ,
						cs.getInt(cs.getColumnIndex(Messages.Columns.READ)));

				data.putString(Messages.Columns.AUTHOR_NAME, cs.getString(
						cs.getColumnIndex(Messages.Columns.AUTHOR_NAME)));

				data.putString(Messages.Columns.IMAGE_URL, cs.getString(
						cs.getColumnIndex(Messages.Columns.IMAGE_URL)));

				data.putString(Messages.Columns.TICKER_NAME,
						cs.getString(cs.getColumnIndex(Messages.Columns.TICKER_NAME)));

				data.putString(Messages.Columns.TICKER,
						cs.getString(cs.getColumnIndex(Messages.Columns.TICKER)));

				data.putString(Messages.Columns.ARTICLE_TITLE,
						cs.getString(cs.getColumnIndex(Messages.Columns.ARTICLE_TITLE)));

				result[idx++] = new Message(data);
			}
		} catch (Exception ex) {

			Log.e(TAG, "Exceptio: " + ex);
			// Any failure mid-read discards rows already built and returns an empty array.
			result = new Message[0];

		} finally {
			if (cs != null) {
				cs.close();
			}
		}

		return result;
	}

	public int countAll() {
		int result = 0;

		String sql = "select count(*) from " + Messages.TABLE_NAME + ";";

		Cursor cs = null;

		try {
			cs = db.rawQuery(sql, null);
			// count(*) always yields one row, so an empty table gives 0; on failure result stays
			// 0.
			cs.moveToFirst();
			result = cs.getInt(0);
		} catch (Exception ex) {

			Log.e(TAG, "Exceptio: " + ex);

		} finally {
			if (cs != null) {
				cs.close();
			}
		}

		return result;
	}

	public int countUnread() {
		int result = 0;

		String sql = "select count(*) from " + Messages.TABLE_NAME + " "
				+ "where " + Messages.Columns.READ + "=0;";

		Cursor cs = null;

		try {
			cs = db.rawQuery(sql, null);
			cs.moveToFirst();
			result = cs.getInt(0);
		} catch (Exception ex) {

			Log.e(TAG, "Exceptio: " + ex);

		} finally {
			if (cs != null) {
				cs.close();
			}
		}

		return result;
	}

	public boolean delete(Message message) {
		boolean result = false;

		try {
			db.delete(Messages.TABLE_NAME, Messages.Columns.ID + "=?",
					new String[] { message.id });
			// True means no exception, even when no row had this id.
			result = true;
		} catch (Exception ex) {

			Log.e(TAG, "Exception: " + ex);

		}

		return result;
	}

	public boolean updateRead(Message message) {
		return updateRead(message.id);
	}

	public boolean updateRead(String id) {
		boolean result = true;

		try {
			ContentValues cv = new ContentValues();
			cv.put(Messages.Columns.READ, 1);

			// Sets read to 1 on the row with this id; succeeds with nothing changed when no row
			// matches.
			db.updateWithOnConflict(Messages.TABLE_NAME, cv,
					Messages.Columns.ID + "=?", new String[] { id },
					SQLiteDatabase.CONFLICT_IGNORE);
		} catch (Exception ex) {
			result = false;

			Log.e(TAG, "Exception while set: " + ex);

		}

		return result;
	}

	public boolean clear() {
		boolean result = false;

		try {
			// An empty where clause removes every row.
			db.delete(Messages.TABLE_NAME, "", null);
			result = true;
		} catch (Exception ex) {

			Log.e(TAG, "Exception: " + ex);

		}

		return result;
	}

	public static boolean fixNotificationRead() {
		boolean result = false;

		try {
			// Existing rows get the default 0, so they count as unread.
			DB.getInstance().get().execSQL("alter table " + TABLE_NAME
					+ " add column " + Messages.Columns.READ
					+ " tinyint default 0");
			result = true;
		} catch (Exception ex) {
			Log.e(TAG, "Exception: " + ex);
		}

		return result;
	}

	public static boolean fixNotificationAuthorName() {
		boolean result = false;

		try {
			DB.getInstance().get().execSQL("alter table " + TABLE_NAME
					+ " add column " + Messages.Columns.AUTHOR_NAME
					+ " varchar(100) default ''");
			result = true;
		} catch (Exception ex) {
			Log.e(TAG, "Exception: " + ex);
		}

		return result;
	}

	public static boolean fixNotificationImageUrl() {
		boolean result = false;

		try {
			DB.getInstance().get().execSQL("alter table " + TABLE_NAME
					+ " add column " + Messages.Columns.IMAGE_URL
					+ " varchar(100) default ''");
			result = true;
		} catch (Exception ex) {
			Log.e(TAG, "Exception: " + ex);
		}

		return result;
	}

}

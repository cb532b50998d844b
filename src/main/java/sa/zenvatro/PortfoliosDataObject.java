/*
 * Stores portfolios, their symbols and per-symbol notification flags in three SQLite tables, and
 * mirrors server data into them. serverUpdate wipes the portfolio and symbol tables inside one
 * transaction and rebuilds them from a JSON map of portfolio id to slug entries. It also adds
 * notification rows for new slugs and drops notification rows whose slug is no longer listed.
 * Create, remove, add and rename calls go to a synced or local implementation, chosen on each call
 * by the user's sync status, and most are followed by notification cleanup and a server push of
 * notification state. Read methods log any exception and return a default or partial result
 * instead of throwing.
 */
package sa.zenvatro;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import sa.ApplicationState;
import sa.obtedex.CacheData;
import sa.obtedex.IDataResponseEventListener;
import sa.galralio.NotificationItems;
import sa.galralio.Portfolio;
import sa.galralio.PortfolioSummery;
import sa.galralio.Symbol;
import sa.galralio.User;
import sa.welrolor.NotificationUpdater;
import sa.welrolor.PortfolioUpdater;
import sa.calnovan.ConnectionChangeReceiver;
import sa.calnovan.Settings;

public class PortfoliosDataObject extends DBConstanst implements IPortfolioActions {
    private static String TAG = PortfoliosDataObject.class.getSimpleName();

	/**
	 * Cache key and indicator used by getSelectedPortfolioId to find and delete the cached
	 * selected portfolio id.
	 */
	private final static String SELECED_KEY = "selected";
	private final static String INDICATOR = "portfolios_data_object";
	
	/**
	 * Created on the first getInstance call; the private constructor keeps outside code from
	 * making other instances.
	 */
	private static PortfoliosDataObject INSTANCE = null;

	
	private PortfoliosDataObject() {}

	public static PortfoliosDataObject getInstance(){
		if (INSTANCE == null) {
			INSTANCE = new PortfoliosDataObject();
		}
		return INSTANCE;
	}

	/**
	 * Deletes every row of the three tables one after another, outside any transaction, then
	 * clears the updater's state and pushes notification state; it returns true in every case.
	 */
	public boolean clear(){
		SQLiteDatabase db = DB.getInstance().get();

		db.delete(PORTFOLIO_TABLE_NAME, null, null);

		db.delete(SYMBOL_TABLE_NAME, null, null);

		db.delete(NOTIFICATION_TABLE_NAME, null, null);

		PortfolioUpdater pu = new PortfolioUpdater(ApplicationState.getAppContext(), null);
		pu.clearAll();
		NotificationUpdater.performServerUpdate(ApplicationState.getAppContext());
		return true;
	}

	/**
	 * Does nothing unless the user syncs and the device is online; the refresh itself runs inside
	 * PortfolioUpdater.
	 */
	public void asyncServerRefresh() {
		if (User.getInstance().isSyncUser() && ConnectionChangeReceiver.isOnline()) {
			PortfolioUpdater.refresh();
		}
	}

	public void forecedAsyncServerRefresh() {
		if (User.getInstance().isSyncUser() && ConnectionChangeReceiver.isOnline()) {
			PortfolioUpdater.forecedRefresh();
		}
	}

	/**
	 * Expects {"portfolios": {"<id>": [entry, ...], ...}} and returns false on null, empty or
	 * key-less input. It also returns false on any exception, in which case
	 * setTransactionSuccessful is never reached and the deletes below are rolled back.
	 */
	public boolean serverUpdate(JSONObject jsonResult) {

		if (jsonResult == null) {
			return false;
		}
		if (jsonResult.length() == 0) {
			return false;
		}

		if (jsonResult.has("portfolios") == false) {
			return false;
		}

		SQLiteDatabase db = null ;
		try {
			JSONObject json = jsonResult.getJSONObject("portfolios");
			db = DB.getInstance().get();
			db.beginTransaction();
			// Deleting inside the transaction means a parse failure part way through leaves the
			// old portfolios and symbols in place.
			db.delete(PORTFOLIO_TABLE_NAME, null, null);
			db.delete(SYMBOL_TABLE_NAME, null, null);
			Iterator<?> portfoliosIterator = json.keys();

			ArrayList<String> slugs = new ArrayList<String>();

			while(portfoliosIterator.hasNext()) {
				String portfolioId = (String) portfoliosIterator.next();
				JSONArray slugsArray = json.getJSONArray(portfolioId);
				int ilen = slugsArray.length();

				for (int i=0; i<ilen; i++) {
					JSONObject slug = slugsArray.getJSONObject(i);

					// The first entry of each array carries the portfolio's id and title. If that
					// entry has no tag_id the portfolio is stored with no symbols; entries after
					// the first are always treated as symbols.
					if (i == 0) {

						ContentValues cv = new ContentValues();
						cv.put("id", Integer.parseInt(slug.getString("portfolio_id")));
						cv.put("name", slug.getString("title"));
						cv.put("type", 1);
						db.insertWithOnConflict(PORTFOLIO_TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);

						//in case that portfolios have no symbols
						if (slug.has("tag_id") == false) {
							continue;
						}
					}

					String symbol = slug.getString("slug");
					// quotes doubled for the NOT IN clause below
					slugs.add(symbol.replace("'", "''"));

					ContentValues symbol_cv = new ContentValues();

					symbol_cv.put("portfolio_id", Integer.parseInt(slug.getString("portfolio_id")));
					symbol_cv.put("name", slug.getString("name"));
					symbol_cv.put("slug", symbol);
					db.insertWithOnConflict(SYMBOL_TABLE_NAME, null, symbol_cv, SQLiteDatabase.CONFLICT_REPLACE);

					ContentValues notify_cv = new ContentValues();
					notify_cv.put("name", slug.getString("name"));
					notify_cv.put("slug", slug.getString("slug"));
					notify_cv.put("regular", 1);
					notify_cv.put("pro", 1);
					// With CONFLICT_IGNORE, a row that conflicts is left as it is, so flags the
					// user already set survive a refresh; rows that are inserted get both flags
					// on.
					db.insertWithOnConflict(NOTIFICATION_TABLE_NAME, null, notify_cv, SQLiteDatabase.CONFLICT_IGNORE);
				}
			}

			// Example: slugs ab and c'd give "slug NOT IN ('ab','c''d')". With no slugs at all the
			// delete is skipped, so notification rows are kept when every portfolio is empty.
			if (slugs.size() > 0) {
				String where = "slug NOT IN ('" + StringUtils.join(slugs, "','") + "')";
				db.delete(NOTIFICATION_TABLE_NAME, where, null);
			}
			db.setTransactionSuccessful();

		} catch (Exception ex) {
			Log.e(getClass().getName(),
					Thread.currentThread().getStackTrace()[2].getMethodName()+":"+ex.toString());
			return false;
		} finally {
			if (db != null)
				db.endTransaction();
		}
		// Reached only after a successful commit, once endTransaction has run.
		NotificationUpdater.performServerUpdate(ApplicationState.getAppContext());

		return true;
	}

	/**
	 * Only type 0 rows are listed; rows written by serverUpdate have type 1. Ids are negated, so
	 * id 5 is reported as "-5", and each portfolio's slugs come from a second query ordered by
	 * symbol name.
	 */
	public JSONArray getLocalPortfoliosJson(){
		JSONArray json = new JSONArray();

		Cursor cs = null;
		Cursor cs_symbol = null;
		try {
			SQLiteDatabase db = DB.getInstance().get();

			String query = "SELECT * FROM " + PORTFOLIO_TABLE_NAME + " where type=0;";
			cs = db.rawQuery(query, null);
			while (cs.moveToNext()) {
				JSONObject portfolio = new JSONObject();
				portfolio.put("name", cs.getString(cs.getColumnIndex("name")));
				// local portfolio ids are reported negated
				portfolio.put("id", Integer.toString(((cs.getInt(cs.getColumnIndex("id"))) * -1)));
				JSONArray symbols = new JSONArray();

				// Closes the previous portfolio's symbol cursor before opening the next one; the
				// last cursor is closed in finally.
				if (cs_symbol != null) {
					cs_symbol.close();
				}
				query = "SELECT * FROM "+ SYMBOL_TABLE_NAME +" where portfolio_id="+cs.getInt(cs.getColumnIndex("id"))+" order by name;";
				cs_symbol = db.rawQuery(query, null);
				while (cs_symbol.moveToNext()) {
					symbols.put(cs_symbol.getString(cs_symbol.getColumnIndex("slug")));
				}
				portfolio.put("symbols", symbols);
				json.put(portfolio);
			}

		} catch (Exception ex) {
			Log.e(TAG, "Exception:" + ex);
			// Any failure discards the partly built array, so callers get either every local
			// portfolio or none.
			json = new JSONArray();
		} finally {
			if (cs != null)
				cs.close();
			if (cs_symbol != null)
				cs_symbol.close();
		}
		return json;
	}

	/**
	 * Lists portfolios of both types ordered by name; if a row fails, the entries read before it
	 * are still returned.
	 */
	public ArrayList<PortfolioSummery> getPortfoliosSummery() {

		Cursor cs = null;
		ArrayList<PortfolioSummery> data = new ArrayList<PortfolioSummery>();
		try {
			SQLiteDatabase db = DB.getInstance().get();

			String query = "SELECT * FROM " + PORTFOLIO_TABLE_NAME + " order by name;";
			cs = db.rawQuery(query, null);
			while (cs.moveToNext()) {
				PortfolioSummery ps = new PortfolioSummery(cs.getString(cs.getColumnIndex("name")),
						cs.getLong(cs.getColumnIndex("id")));
				data.add(ps);
			}
		} catch (Exception ex) {
			Log.e(TAG, "Exception while get: "+ex);
		} finally {
			if (cs != null) {
				cs.close();
			}
		}
		return data;
	}

	public long getPortfoliosCount() {
		Cursor cs = null;
		try {
			SQLiteDatabase db = DB.getInstance().get();
			String query = "SELECT count(*) FROM " + PORTFOLIO_TABLE_NAME + ";";
			cs = db.rawQuery(query, null);
			while (cs.moveToNext()) {
				return cs.getLong(0);
			}
		} catch (Exception ex) {
			Log.e(TAG, "Exception while get: "+ex);
		} finally {
			if (cs != null) {
				cs.close();
			}
		}
		return 0L;
	}

	/**
	 * Returns the id of the first row with that exact name, or 0 when there is none or the query
	 * fails; the loop body returns on its first pass.
	 */
	public long findPortfolioByName(String name) {
		Cursor cs = null;
		try {
			SQLiteDatabase db = DB.getInstance().get();
			String query = "SELECT id FROM " + PORTFOLIO_TABLE_NAME + " where name=?;";
			cs = db.rawQuery(query, new String[]{name});
			while (cs.moveToFirst()) {
				return cs.getLong(0);
			}
		} catch (Exception ex) {
			Log.e(TAG, "Exception while get: "+ex);
		} finally {
			if (cs != null) {
				cs.close();
			}
		}
		return 0L;
	}

	/**
	 * Looks in three places in order: Settings, then the cached id, then the lowest portfolio id.
	 * A cached id is accepted only if that portfolio row still exists, and it is then copied into
	 * Settings so the next call stops at the first check. The lowest-id fallback is not saved.
	 */
	public long getSelectedPortfolioId() {

        long result = 0;

		Settings settings = new Settings();
		long id = settings.getSelectedPortfolioId();
		if (id != 0) {
			return id;
		}

		CacheData cd = CacheTable.get(SELECED_KEY, INDICATOR);
		Cursor cs = null;
		try {
			SQLiteDatabase db = DB.getInstance().get();

			String query;

			if (cd != null) {
				if (cd.value.length()>0) {
					query = "SELECT * FROM "+ PORTFOLIO_TABLE_NAME +" where id = "+cd.value+";";
					cs = db.rawQuery(query, null);
					while (cs.moveToNext()) {

						id = Long.parseLong(cd.value);

						settings.setSelectedPortfolioId(id);

						return id;
					}
				}
			}

			if(cs != null) {
				cs.close();
			}

			// fall back to the first portfolio
			query = "SELECT * FROM "+ PORTFOLIO_TABLE_NAME +" order by id limit 1;";

			cs = db.rawQuery(query, null);
			while (cs.moveToNext()) {
				return cs.getLong(cs.getColumnIndex("id"));
			}
		} catch (Exception ex) {
			Log.e(TAG, "Exception: "+ex);
		} finally {
			if (cs != null)
				cs.close();
		}
		// Reached only when no portfolio exists or a query failed; the stale cache entry is
		// dropped and 0 is returned.
		CacheTable.delete(SELECED_KEY, INDICATOR);
		return result;
	}

	public void setSelectedPortfolioId(final long id) {
        Settings settings = new Settings();

		settings.setSelectedPortfolioId(id);
	}

	/**
	 * The slug is lowercased with the English locale before matching, so "AAPL" and "aapl" find
	 * the same rows; returns true if any symbol row matches.
	 */
	public boolean slugExist(final String slug) {
		Cursor cs = null;
		try {
			SQLiteDatabase db = DB.getInstance().get();
			String query = "SELECT id FROM " + SYMBOL_TABLE_NAME + " where slug = ?;";
			cs = db.rawQuery(query, new String[]{slug.toLowerCase(Locale.ENGLISH)});
			return cs.moveToNext();
		} catch (Exception ex) {
			Log.e(TAG, "Exception while get: "+ex);
		} finally {
			if (cs != null) {
				cs.close();
			}
		}
		return false;
	}

    public int getSymbolsCount(final long portfolioID) {
        Cursor cs = null;
        try {
            SQLiteDatabase db = DB.getInstance().get();

            // a non-positive id counts the symbols of all portfolios
            String s = portfolioID>0 ? " where portfolio_id="+portfolioID : "";

            String query = "SELECT count(*) FROM " + SYMBOL_TABLE_NAME + s + ";";
            cs = db.rawQuery(query, null);
            cs.moveToFirst();
            return cs.getInt(0);
        } catch (Exception ex) {
            Log.e(TAG, "Exception while get: "+ex);
        } finally {
            if (cs != null) {
                cs.close();
            }
        }
        return 0;
    }

	/**
	 * Returns null when no portfolio has this id, because the thrown IllegalStateException is
	 * caught below, and also on any other error. DISTINCT collapses repeated slug and name pairs,
	 * and each Symbol is tagged with the requested id.
	 */
	public Portfolio getPortfolioByID(final long id) {
		
		Portfolio portfolio = null;
		Cursor cs = null;
		Cursor cs_symbol = null;
		ArrayList<Symbol> symbols = new ArrayList<Symbol>();
		try {
			SQLiteDatabase db = DB.getInstance().get();
			
			String query = "SELECT * FROM "+ PORTFOLIO_TABLE_NAME +" where id="+id;
			cs = db.rawQuery(query, null);
			

			if(!cs.moveToFirst())
				throw new IllegalStateException("DB is empty, no id's!!!");
			
			query = "SELECT DISTINCT slug,name FROM "+ SYMBOL_TABLE_NAME +" where portfolio_id="+cs.getInt(cs.getColumnIndex("id"))+" order by name;";
			cs_symbol = db.rawQuery(query, null);
			
			while (cs_symbol.moveToNext()) {
				symbols.add(new Symbol(cs_symbol.getString(cs_symbol.getColumnIndex("name")), cs_symbol.getString(cs_symbol.getColumnIndex("slug")), Long.valueOf(id)));
			}
			
			portfolio = new Portfolio(
					cs.getString(cs.getColumnIndex("name")), 
					cs.getInt(cs.getColumnIndex("id")), 
					symbols);			
			
		} catch (Exception ex) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()+": "+ex);
		} finally {	
			if (cs != null) {
				cs.close();
			}
			if (cs_symbol != null) {
				cs_symbol.close();
			}
		}
		return portfolio;
	}

	/**
	 * Reads slugs from the notification table, not the symbol table, ordered by slug. The array is
	 * sized from the cursor's row count, and it stays null if the query fails before it is
	 * allocated.
	 */
	public static String[] getAllPortfoliosSymbols() {
		Cursor cs = null;
		String[] allSymbols = null;

		try {
			SQLiteDatabase db = DB.getInstance().get();

			String query = "SELECT * FROM "+ NOTIFICATION_TABLE_NAME+ " order by slug";
			cs = db.rawQuery(query, null);

            allSymbols = new String[cs.getCount()];
            int index = 0;
            while (cs.moveToNext()) {
                allSymbols[index] = cs.getString(cs.getColumnIndex("slug"));
                index++;
            }
		} catch (Exception ex) {
			Log.e(TAG, "Exception: "+ex);
		} finally {
			if (cs != null) {
				cs.close();
			}
		}

		return allSymbols;
	}

	public static NotificationItems getNotification() {
		Cursor cs = null;
		NotificationItems notification = new NotificationItems();
		try {
			SQLiteDatabase db = DB.getInstance().get();
			
			String query = "SELECT * FROM "+ NOTIFICATION_TABLE_NAME+ " order by slug";
			cs = db.rawQuery(query, null);
			
			while (cs.moveToNext()) {
				notification.add(cs.getString(cs.getColumnIndex("name")), 
						cs.getString(cs.getColumnIndex("slug")), 
						(cs.getInt(cs.getColumnIndex("regular"))==1),
						(cs.getInt(cs.getColumnIndex("pro"))==1));
			}
			
		} catch (Exception ex) {
			Log.e(TAG, "Exception: "+ex);
		} finally {	
			if (cs!= null) {
				cs.close();
			}
		}
		return notification;
	}

	/**
	 * Returns the slugs joined by commas in one string, for example "aapl,msft". On an empty table
	 * GROUP_CONCAT yields NULL, so the result is null rather than "".
	 */
	public String getNotificationsCommaDelimited() {
		Cursor cs = null;
		String notification = "";
		try {
			SQLiteDatabase db = DB.getInstance().get();

			String query = "SELECT GROUP_CONCAT(slug) " +
					" FROM " + NOTIFICATION_TABLE_NAME +
					" order by slug";
			cs = db.rawQuery(query, null);

			if (cs.moveToNext()) {
				notification = cs.getString(0);
			}

		} catch (Exception ex) {
			Log.e(TAG, "Exception: "+ex);
		} finally {
			if (cs!= null) {
				cs.close();
			}
		}
		return notification;
	}

	/**
	 * For slug "aapl" the row gets name "AAPL" and slug "aapl". CONFLICT_REPLACE overwrites both
	 * flags of a row that conflicts.
	 */
	public boolean setNotification(String slug, boolean pro, boolean regular) {
		boolean result=true;
		try {
			SQLiteDatabase db = DB.getInstance().get();
			ContentValues notify_cv = new ContentValues();
			notify_cv.put("name", slug.toUpperCase(Locale.ENGLISH));
			notify_cv.put("slug", slug.toLowerCase(Locale.ENGLISH));
			notify_cv.put("regular", regular?1:0);
			notify_cv.put("pro", pro?1:0);

			db.insertWithOnConflict(NOTIFICATION_TABLE_NAME, null, notify_cv, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception ex) {
			Log.e(TAG, "Exception: "+ex);
			result = false;
		}
		return result;
	}

	/**
	 * Removes notification rows whose slug no longer belongs to any portfolio and returns how many
	 * were deleted, or -1 if the delete failed.
	 */
	public int cleanNotifications() {
		int delete = -1;
		try {
			SQLiteDatabase db = DB.getInstance().get();

			String query = "slug not in (select slug from " + SYMBOL_TABLE_NAME + ")";

			delete = db.delete(NOTIFICATION_TABLE_NAME, query, null);
		} catch (Exception ex) {
			Log.e(TAG, "Exception while delete: "+ex);

		}

		return delete;
	}

	/**
	 * With no where clause, both flags are set on every notification row.
	 */
	public boolean setAllNotification(boolean on) {
		boolean result = true;
		try {
			SQLiteDatabase db = DB.getInstance().get();
			ContentValues args = new ContentValues();
			int value = on ? 1 : 0;
			args.put("pro", value);
			args.put("regular", value);
			db.update(NOTIFICATION_TABLE_NAME, args, null, null);
		} catch (Exception ex) {
			Log.e(TAG, "Exception: "+ex);
			result = false;
		}
		return  result;
	}

	@Override
	public long createPortfolio(String title, IDataResponseEventListener eventListener) {
		long id = getPortfolioActions().createPortfolio(title, eventListener);
		NotificationUpdater.performServerUpdate(ApplicationState.getAppContext());
		return id;
	}

	/**
	 * Order matters: delegate the removal, prune orphaned notification rows, push to the server,
	 * then clear the saved selection if the removed portfolio was the selected one.
	 */
	@Override
	public boolean removePortfolio(long id) {
		boolean result = getPortfolioActions().removePortfolio(id);
		cleanNotifications();
		NotificationUpdater.performServerUpdate(ApplicationState.getAppContext());

		// A Settings value that still holds the removed id is returned by getSelectedPortfolioId
		// and then reset to 0 here.
		if (getSelectedPortfolioId() == id) {
			new Settings().setSelectedPortfolioId(0);
		}

		return result;
	}

	@Override
	public long addSlug(long portfolio_id, Symbol symbol) {
		// The notification row is written before the slug is added. The regular flag is always on
		// and pro follows the user's pro status; any existing flags for that slug are replaced.
		setNotification(symbol.getSlug(), User.getInstance().isProUser(), true);
		long result = getPortfolioActions().addSlug(portfolio_id, symbol);

		NotificationUpdater.performServerUpdate(ApplicationState.getAppContext());
		return result;
	}

	@Override
	public boolean removeSymbol(long portfolio_id, Symbol symbol) {
		boolean result = getPortfolioActions().removeSymbol(portfolio_id, symbol);
		cleanNotifications();
		NotificationUpdater.performServerUpdate(ApplicationState.getAppContext());
		return result;
	}

	@Override
	public boolean renamePortfolio(long portfolio_id, String name) {
		return getPortfolioActions().renamePortfolio(portfolio_id, name);
	}

	/**
	 * Chosen again on every call, so a change in the user's sync status applies to the next
	 * action.
	 */
	private IPortfolioActions getPortfolioActions() {
		User user = User.getInstance();
		return user.isSyncUser()? SyncedPortfolioActions.getInstance() : LocalPortfolioActions.getInstance();
	}
}

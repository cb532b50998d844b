/*
 * Performs portfolio and symbol changes directly on the local SQLite tables, implementing the
 * portfolio action interface as a lazily created singleton. Creating a portfolio, with or without
 * a given id, inserts a row typed PORTFOLIO_TYPE_LOCAL and then, once the insert returns, marks it
 * selected through PortfoliosDataObject. Symbols are tied to portfolios through the portfolio_id
 * column, which is also how removing a portfolio removes its symbols. Errors are caught: most
 * methods log them and return false or 0, while createPortfolio reports them to the optional
 * listener instead.
 */
package sa.zenvatro;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONObject;

import sa.obtedex.IDataResponseEventListener;
import sa.galralio.Symbol;

/**
 * Local Portfolio db crud actions
 */
public class LocalPortfolioActions extends DBConstanst implements IPortfolioActions{

    private static String TAG = "LocalPortfolioActions";
    private static LocalPortfolioActions INSTANCE = null;

    // constructor
    private LocalPortfolioActions(){

    }

    /**
     * Lazily creates the single instance on first call; the private constructor makes this the
     * only way to obtain one.
     */
    public static LocalPortfolioActions getInstance(){
        if(INSTANCE == null) {
            INSTANCE = new LocalPortfolioActions();
        }
        return INSTANCE;
    }

    /**
     * create new local portfolio
     * @param name
     */
    @Override
    public long createPortfolio(String name, IDataResponseEventListener iDataResponseEventListener){
        ContentValues cv;
        SQLiteDatabase db;
        // Stays 0 when anything below throws.
        long id = 0;
        try{
            db = DB.getInstance().get();
            cv = new ContentValues();
            cv.put(PORTFOLIO_NAME_COLUMN, name);
            cv.put(PORTFOLIO_TYPE_COLUMN, PORTFOLIO_TYPE_LOCAL);
            // No id is supplied, so the id comes from the database and insertWithOnConflict
            // returns it; that value becomes both the selected portfolio and the id sent to the
            // listener.
            id = db.insertWithOnConflict(PORTFOLIO_TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            PortfoliosDataObject.getInstance().setSelectedPortfolioId(id);
            // The listener receives a one-element list holding the id as text and the name; for
            // example row id 7 and name "Tech" give {"id":"7","name":"Tech"}.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id",Long.toString(id));
            jsonObject.put("name",name);
            ArrayList<JSONObject> jsonObjectArrayList = new ArrayList<JSONObject>();
            jsonObjectArrayList.add(jsonObject);
            if(iDataResponseEventListener != null) iDataResponseEventListener.onResponse(jsonObjectArrayList);
        }catch (Exception ex){
            // Any exception from the steps above, including one thrown by the listener's
            // onResponse after the row is already inserted, lands here and resets the returned id
            // to 0.
            if(iDataResponseEventListener != null) iDataResponseEventListener.onError();
            id = 0;
        }

        return id;
    }

    /**
     * create portfolio with given id
     * @param name
     * @param id
     */
    public void createPortfolioWithId(String name,long id){
        ContentValues cv;
        SQLiteDatabase db;
        try{
            db = DB.getInstance().get();
            cv = new ContentValues();
            // Unlike createPortfolio, the id is written explicitly, so if it clashes with an
            // existing row under the table's constraints, CONFLICT_REPLACE swaps that row out.
            cv.put(PORTFOLIO_ID_COLUMN, id);
            cv.put(PORTFOLIO_NAME_COLUMN, name);
            cv.put(PORTFOLIO_TYPE_COLUMN, PORTFOLIO_TYPE_LOCAL);
            db.insertWithOnConflict(PORTFOLIO_TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            PortfoliosDataObject.getInstance().setSelectedPortfolioId(id);
        }catch (Exception ex){
            Log.e(TAG, "Exception while delete: "+ex);
        }

    }

    /**
     * remove portfolio and its symbols
     * @param id
     */
    @Override
    public boolean removePortfolio(long id) {
        boolean result = false;
        SQLiteDatabase db;
        try{
            db = DB.getInstance().get();
            // The portfolio row is deleted first, then every symbol row pointing at it; id is a
            // long, so concatenating it yields a plain number in the where clause.
            db.delete(PORTFOLIO_TABLE_NAME,PORTFOLIO_TYPE_COLUMN+"="+PORTFOLIO_TYPE_COLUMN+" and "+PORTFOLIO_ID_COLUMN+"="+id ,null);
            db.delete(SYMBOL_TABLE_NAME,SYMBOL_PID_COLUMN+"="+id,null);
            result = true;
        }catch (Exception ex){
            Log.e(TAG, "Exception while delete: "+ex);
        }
        return result;
    }

    /**
     * add new symbol to portfolio
     * @param portfolio_id
     * @param symbol
     */
    @Override
    public long addSlug(long portfolio_id, Symbol symbol){
        // The method returns 0 whether or not the insert works; failures show up only in the log.
        try{
            SQLiteDatabase db = DB.getInstance().get();
            ContentValues symbol_cv;
            symbol_cv = new ContentValues();
            symbol_cv.put(SYMBOL_PID_COLUMN, portfolio_id);
            symbol_cv.put(SYMBOL_NAME_COLUMN, symbol.getName());
            symbol_cv.put(SYMBOL_SLUG_COLUMN, symbol.getSlug());
            db.insertWithOnConflict(SYMBOL_TABLE_NAME, null, symbol_cv, SQLiteDatabase.CONFLICT_REPLACE);
        }catch(Exception ex){
            Log.e(TAG, "addSlug: "+ex);
        }
        return 0;
    }

    /**
     * remove symbol from portfolio
     * @param portfolio_id
     * @param symbol
     */
    @Override
    public boolean removeSymbol(long portfolio_id, Symbol symbol) {
        boolean result = false;
        SQLiteDatabase db;
        try{
            db = DB.getInstance().get();
            // portfolio_id is concatenated as a number while the slug is bound through ?, so only
            // the symbol with that slug in that portfolio is removed.
            db.delete(SYMBOL_TABLE_NAME,SYMBOL_PID_COLUMN+"="+portfolio_id+" and "+SYMBOL_SLUG_COLUMN+"=?",new String[]{String.valueOf(symbol.getSlug())});
            result = true;
        }catch(Exception ex){
            Log.e(TAG, "removeSymbol: "+ex);
        }
        return result;
    }

    /**
     * rename portfolio
     * @param portfolio_id
     * @param name
     */
    @Override
    public boolean renamePortfolio(long portfolio_id, String name){
        boolean result = false;
        SQLiteDatabase db;
        try{
            db = DB.getInstance().get();
            ContentValues cv = new ContentValues();
            cv.put(PORTFOLIO_NAME_COLUMN,name);
            // Matches on id alone, so the name changes whatever the portfolio's type; true means
            // the update did not throw, even if no row matched.
            db.update(PORTFOLIO_TABLE_NAME,cv,PORTFOLIO_ID_COLUMN+"="+Long.toString(portfolio_id),null);
            result = true;
        }catch(Exception ex){
            Log.e(TAG, "addSlug: "+ex);
        }
        return result;
    }
}

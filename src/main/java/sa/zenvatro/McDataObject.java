/*
 * Stores market current records in the mcs table and reads them back as MarketCurrent objects.
 * Writes come from JSON: save builds a MarketCurrent from the id and JSONObject, then copies its
 * ten values into one row, replacing on conflict. Reads look rows up by id and map the same ten
 * columns back through the MarketCurrent constructor. save is an instance method reached through
 * getInstance(), while the reads and deletes are static; each turns an exception into a log entry
 * plus a null, empty or false result.
 */
package sa.zenvatro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import sa.galralio.MarketCurrent;

/**
 * a wrapper hide all interacting with database objects
 */
public class McDataObject extends DBConstanst{

    private static String TAG = McDataObject.class.getSimpleName();
    private static McDataObject INSTANCE = null;

    // constructor
    private McDataObject(){
    }

    /**
     * Lazily creates the single instance on first call; save needs it because it is not static.
     */
    public static McDataObject getInstance(){
        if(INSTANCE == null) {
            INSTANCE = new McDataObject();
        }
        return INSTANCE;
    }

    /**
     * @param context
     * @param id
     * @return mc object from disk
     */
    public static MarketCurrent get(Context context, String id){
        // mcData stays null when no row has this id or when the read throws.
        Cursor cs = null;
        SQLiteDatabase db;
        MarketCurrent mcData = null;

        try{
            db = DB.getInstance().get();
            // The id is bound through ?, so it is matched as a value, never read as SQL text.
            String sql = "SELECT * FROM " + MC_TABLE_NAME + " where " + MC_ID_COLUMN + "=?;";
            cs = db.rawQuery(sql,new String[]{id});
            // getCount guards moveToFirst, so an unknown id skips mapping and the method returns
            // null.
            if(cs.getCount()>0){
                cs.moveToFirst();

                // cs is not null here and the break ends the loop after one pass, so only the
                // first matching row is mapped.
                while(cs!=null){
                    mcData = new MarketCurrent(
                            cs.getString(cs.getColumnIndex(MC_ID_COLUMN)),
                            cs.getString(cs.getColumnIndex(MC_TITLE_COLUMN)),
                            cs.getLong(cs.getColumnIndex(MC_PUBLISH_COLUMN)),
                            cs.getString(cs.getColumnIndex(MC_SYMBOLS_COLUMN)),
                            cs.getString(cs.getColumnIndex(MC_CONTENT_COLUMN)),
                            cs.getInt(cs.getColumnIndex(MC_PRIORITY_COLUMN)),
                            cs.getInt(cs.getColumnIndex(MC_COMMENTS_COUNT_COLUMN)),
                            cs.getString(cs.getColumnIndex(MC_CORRECTION_TIME_COLUMN)),
                            cs.getString(cs.getColumnIndex(MC_CORRECTION_REASON_COLUMN)),
                            cs.getString(cs.getColumnIndex(MC_AD_SCRIPT_COLUMN)));
                    break;
                }
            }
        }catch (Exception ex){
            Log.e(TAG, "Exception while get: "+ex);
        }finally {
            if(cs != null) cs.close();
        }

        return mcData;
    }

    /**
     * @param context
     * @param id
     * @return list of mc objects from disk
     */
    public static List<MarketCurrent> getAll(Context context, String id){
        Cursor cs = null;
        SQLiteDatabase db;
        List<MarketCurrent> mcList = new ArrayList<MarketCurrent>();

        try{
            db = DB.getInstance().get();
            String sql = "SELECT * FROM " + MC_TABLE_NAME + " where " + MC_ID_COLUMN + "=?;";
            // Runs the same id-filtered query as get.
            cs = db.rawQuery(sql,new String[]{id});
            if(cs.getCount()>0){
                cs.moveToFirst();
                // As in get, the break stops after one row, so the list holds at most one
                // MarketCurrent; an unknown id gives an empty list rather than null.
                while(cs!=null){
                    mcList.add(new MarketCurrent(
                        cs.getString(cs.getColumnIndex(MC_ID_COLUMN)),
                        cs.getString(cs.getColumnIndex(MC_TITLE_COLUMN)),
                        cs.getLong(cs.getColumnIndex(MC_PUBLISH_COLUMN)),
                        cs.getString(cs.getColumnIndex(MC_SYMBOLS_COLUMN)),
                        cs.getString(cs.getColumnIndex(MC_CONTENT_COLUMN)),
                        cs.getInt(cs.getColumnIndex(MC_PRIORITY_COLUMN)),
                        cs.getInt(cs.getColumnIndex(MC_COMMENTS_COUNT_COLUMN)),
                        cs.getString(cs.getColumnIndex(MC_CORRECTION_TIME_COLUMN)),
                        cs.getString(cs.getColumnIndex(MC_CORRECTION_REASON_COLUMN)),
                        cs.getString(cs.getColumnIndex(MC_AD_SCRIPT_COLUMN))));
                    break;
                }
            }
        }catch (Exception ex){
            Log.e(TAG, "Exception while get: "+ex);
        }finally {
            if(cs != null) cs.close();
        }

        return mcList;
    }

    /**
     * @param context
     * @return boolean clearing disk database
     */
    public static boolean clearAll(Context context){
        boolean success = false;
        SQLiteDatabase db;
        try{
            db = DB.getInstance().get();
            // Success only means delete did not throw; the count of removed rows it returns is
            // discarded.
            db.delete(MC_TABLE_NAME,"",null);
            success = true;
        }catch(Exception ex){
            Log.e(TAG, "Exception: "+ex);
        }
        return success;
    }

    /**
     * delete mc given id
     * @param id
     * @param context
     * @return boolean deleted
     */
    public static boolean delete(String id, Context context){
        boolean success = false;
        SQLiteDatabase db;
        try{
            db = DB.getInstance().get();
            // Removes rows whose id equals the bound id; true is returned even when none matched.
            db.delete(MC_TABLE_NAME,MC_ID_COLUMN+"=?",new String[]{id});
            success = true;
        }catch(Exception ex){
            Log.e(TAG, "Exception: "+ex);
        }
        return success;
    }

    /**
     * save mc to data object
     * @param context
     * @param id
     * @param mcObject
     * @return boolean
     */
    public boolean save(final Context context, String id, JSONObject mcObject){
        boolean result = false;
        ContentValues cv;
        SQLiteDatabase db;
        try{
            db = DB.getInstance().get();
            cv = new ContentValues();
            // The stored values come from the MarketCurrent constructor's reading of mcObject; if
            // it throws, nothing is written and false is returned.
            MarketCurrent mc = new MarketCurrent(id,mcObject);
            cv.put(MC_ID_COLUMN, mc.mcId);
            cv.put(MC_TITLE_COLUMN, mc.title);
            cv.put(MC_PUBLISH_COLUMN, mc.publishOn);
            cv.put(MC_SYMBOLS_COLUMN, mc.symbols);
            cv.put(MC_CONTENT_COLUMN, mc.content);
            cv.put(MC_PRIORITY_COLUMN, mc.priority);
            // The comment count is taken through getCommentsCount() while every other value is
            // read from a field.
            cv.put(MC_COMMENTS_COUNT_COLUMN, mc.getCommentsCount());
            cv.put(MC_CORRECTION_TIME_COLUMN, mc.correctionTime);
            cv.put(MC_CORRECTION_REASON_COLUMN, mc.correctionReason);
            cv.put(MC_AD_SCRIPT_COLUMN, mc.adScript);

            // With CONFLICT_REPLACE, if the table's constraints make this insert clash with an
            // existing row, that row is replaced instead of the insert failing.
            db.insertWithOnConflict(MC_TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            result = true;
        }catch (Exception ex){
            Log.e(TAG, "Exception while set: "+ex);
        }
        return result;
    }

}

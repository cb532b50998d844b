/*
 * Reads, writes and deletes rows of the comments table, turning each row into a Comment built from
 * twelve columns and back. Every method is static, and each database method fetches its
 * SQLiteDatabase handle from DB.getInstance().get() on every call, so the singleton instance holds
 * no state of its own. Topic lookups and deletes filter on topic id plus a discussion type string,
 * where Article maps to "article" and any other content type to "mc"; save writes that type
 * straight from the Comment. Failures are caught and logged, and callers see them only as an empty
 * or partial list, a null cursor or a false result.
 */
package sa.zenvatro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import sa.galralio.Comment;
import sa.galralio.Content;

public class CommentDataObject extends DBConstanst{

    private static String TAG = CommentDataObject.class.getSimpleName();
    private static CommentDataObject INSTANCE = null;

    // constructor
    private CommentDataObject(){
    }

    /**
     * Lazily creates the single instance on first call; the private constructor makes this the
     * only way to obtain one.
     */
    public static CommentDataObject getInstance(){
        if(INSTANCE == null) {
            INSTANCE = new CommentDataObject();
        }
        return INSTANCE;
    }


    /**
     * get all comments of the given topic
     * @param id
     * @param parentType
     * @param context
     * @return
     */
    public static ArrayList<Comment> getCommentsByTopicId(String id, Content.ContentType parentType, Context context){
        // cs starts as null so the finally block can tell whether rawQuery ever returned a cursor
        // to close.
        Cursor cs = null;
        SQLiteDatabase db;
        ArrayList<Comment> commentsList = new ArrayList<Comment>();
        try{
            db = DB.getInstance().get();
            String tableName = COMMENTS_TABLE_NAME;
            if(parentType == Content.ContentType.Article) tableName = COMMENTS_TABLE_NAME;
            // Every parentType other than Article maps to the "mc" discussion type, as in
            // getCommentsCursorByTopicId.
            String contentType = parentType == Content.ContentType.Article ? "article" : "mc";
            String sql = "SELECT * FROM " + COMMENTS_TABLE_NAME + " where " + COMMENTS_TOPIC_ID_COLUMN + "=? and "+COMMENTS_CONTENT_TYPE_COLUMN+"=?;";
            // The two ? placeholders are bound in order to id and contentType, so neither value is
            // spliced into the SQL text.
            cs = db.rawQuery(sql,new String[]{id,contentType});
            Comment comment = null;
            // A fresh cursor sits before the first row, so moveToNext reads every row, and an
            // empty result skips the loop and returns an empty list.
            while(cs.moveToNext()){
                // Column positions are looked up by name; a missing column gives index -1, the
                // getter throws, and the catch below leaves the method returning whatever rows
                // were already added.
                comment = new Comment(
                    cs.getString(cs.getColumnIndex(COMMENTS_ID_COLUMN)),
                    cs.getString(cs.getColumnIndex(COMMENTS_TOPIC_ID_COLUMN)),
                    cs.getString(cs.getColumnIndex(COMMENTS_CONTENT_TYPE_COLUMN)),
                    cs.getString(cs.getColumnIndex(COMMENTS_REPLID_TO_COMMENT_ID_COLUMN)),
                    cs.getString(cs.getColumnIndex(COMMENTS_CONTENT_COLUMN)),
                    cs.getString(cs.getColumnIndex(COMMENTS_USER_ID_COLUMN)),
                    cs.getString(cs.getColumnIndex(COMMENTS_CREATED_ON_COLUMN)),
                    cs.getString(cs.getColumnIndex(COMMENTS_DISCUSSION_ID_COLUMN)),
                    cs.getString(cs.getColumnIndex(COMMENTS_USER_NICK_NAME_COLUMN)),
                    cs.getString(cs.getColumnIndex(COMMENTS_USER_IMAGE_URL_COLUMN)),
                    cs.getInt(cs.getColumnIndex(COMMENTS_LEVELS_COLUMN)),
                    cs.getInt(cs.getColumnIndex(COMMENTS_LIKES_COLUMN))
                );
                commentsList.add(comment);
            }
        }catch (Exception ex){
            Log.e(TAG, "Exception while get: "+ex);
        }finally {
            // Closing in finally releases the cursor on both the normal and the exception path;
            // the returned list holds Comment objects, not cursor data, so it stays usable
            // afterwards.
            if(cs != null) cs.close();
        }
        return commentsList;
    }

    /**
     * @param id
     * @param parentType
     * @param context
     * @return
     */
    public static Cursor getCommentsCursorByTopicId(String id, Content.ContentType parentType, Context context){
        // Unlike getCommentsByTopicId, the cursor is handed back open and positioned before its
        // first row, so the caller owns it and must close it; null comes back if the query throws.
        Cursor cs = null;
        SQLiteDatabase db;
        ArrayList<Comment> commentsList = new ArrayList<Comment>();
        try{
            db = DB.getInstance().get();
            String contentType = "article";
            if(parentType != Content.ContentType.Article) contentType="mc";
            String sql = "SELECT * FROM " + COMMENTS_TABLE_NAME + " where " + COMMENTS_TOPIC_ID_COLUMN + "=? and "+COMMENTS_CONTENT_TYPE_COLUMN+"=?;";
            cs = db.rawQuery(sql,new String[]{id,contentType});
        }catch (Exception ex){
            Log.e(TAG, "Exception while get: "+ex);
            // Only reached when something threw; rawQuery is the last call that can fail, so cs is
            // normally still null here.
            if(cs != null) cs.close();
            cs = null;
        }
        return cs;
    }

    /**
     * get all comments from all topics
     * @param context
     * @return
     */
    public static ArrayList<Comment> getAllComments(Context context){
        Cursor cs = null;
        SQLiteDatabase db;
        ArrayList<Comment> commentsList = new ArrayList<Comment>();
        try{
            db = DB.getInstance().get();
            // No filter, so rows of both discussion types and of every topic are returned.
            String sql = "SELECT * FROM " + COMMENTS_TABLE_NAME + ";";
            cs = db.rawQuery(sql,null);
            Comment comment = null;
            // getCount is checked first because the do-while reads a row before moving; on an
            // empty table the body must not run at all.
            if(cs.getCount()>0){
                cs.moveToFirst();
                do{
                    comment = new Comment(
                            cs.getString(cs.getColumnIndex(COMMENTS_ID_COLUMN)),
                            cs.getString(cs.getColumnIndex(COMMENTS_TOPIC_ID_COLUMN)),
                            cs.getString(cs.getColumnIndex(COMMENTS_CONTENT_TYPE_COLUMN)),
                            cs.getString(cs.getColumnIndex(COMMENTS_REPLID_TO_COMMENT_ID_COLUMN)),
                            cs.getString(cs.getColumnIndex(COMMENTS_CONTENT_COLUMN)),
                            cs.getString(cs.getColumnIndex(COMMENTS_USER_ID_COLUMN)),
                            cs.getString(cs.getColumnIndex(COMMENTS_CREATED_ON_COLUMN)),
                            cs.getString(cs.getColumnIndex(COMMENTS_DISCUSSION_ID_COLUMN)),
                            cs.getString(cs.getColumnIndex(COMMENTS_USER_NICK_NAME_COLUMN)),
                            cs.getString(cs.getColumnIndex(COMMENTS_USER_IMAGE_URL_COLUMN)),
                            cs.getInt(cs.getColumnIndex(COMMENTS_LEVELS_COLUMN)),
                            cs.getInt(cs.getColumnIndex(COMMENTS_LIKES_COLUMN))
                    );
                    commentsList.add(comment);
                }while(cs.moveToNext());
            }
        }catch (Exception ex){
            Log.e(TAG, "Exception while get: "+ex);
        }finally {
            if(cs!=null) cs.close();
        }
        return commentsList;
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
            db.delete(COMMENTS_TABLE_NAME,"",null);
            success = true;
        }catch(Exception ex){
            Log.e(TAG, "Exception: "+ex);
        }
        return success;
    }

    /**
     * delete all comments set for the given topic
     * @param id
     * @param parentType
     * @param context
     * @return
     */
    public static boolean deleteCommentsByTopicId(String id, Content.ContentType parentType, Context context){
        boolean success = false;
        SQLiteDatabase db;
        try{
            db = DB.getInstance().get();
            String contentType = "article";
            if(parentType != Content.ContentType.Article) contentType="mc";
            // Removes only rows matching both topic id and discussion type, so an article and an
            // mc sharing a topic id keep separate comment sets; for example id "42" with Article
            // deletes the (42, article) rows and leaves the (42, mc) rows.
            db.delete(COMMENTS_TABLE_NAME,COMMENTS_TOPIC_ID_COLUMN+"=? and "+COMMENTS_CONTENT_TYPE_COLUMN+"=?",new String[]{id,contentType});
            success = true;
        }catch(Exception ex){
            Log.e(TAG, "Exception: "+ex);
        }
        return success;
    }


    /**
     * save comment.
     * @param context
     * @param comment
     * @return
     */
    public static boolean save(final Context context, Comment comment){
        boolean result = false;
        ContentValues cv;
        SQLiteDatabase db;
        try{
            db = DB.getInstance().get();
            cv = new ContentValues();
            cv.put(COMMENTS_ID_COLUMN, comment.id);
            cv.put(COMMENTS_TOPIC_ID_COLUMN, comment.topicId);
            // The topic methods find this comment only if discussionType holds the same string
            // they map to, "article" or "mc".
            cv.put(COMMENTS_CONTENT_TYPE_COLUMN, comment.discussionType);
            cv.put(COMMENTS_REPLID_TO_COMMENT_ID_COLUMN, comment.repliedCommentId);
            cv.put(COMMENTS_CONTENT_COLUMN, comment.content);
            cv.put(COMMENTS_USER_ID_COLUMN, comment.userId);
            cv.put(COMMENTS_CREATED_ON_COLUMN, comment.createdOn);
            cv.put(COMMENTS_DISCUSSION_ID_COLUMN, comment.discussionId);
            cv.put(COMMENTS_USER_NICK_NAME_COLUMN, comment.userNickName);
            cv.put(COMMENTS_USER_IMAGE_URL_COLUMN, comment.imageURL);
            cv.put(COMMENTS_LEVELS_COLUMN, comment.levels);
            cv.put(COMMENTS_LIKES_COLUMN, comment.likes);

            // With CONFLICT_REPLACE, if the table's constraints make this insert clash with an
            // existing row, that row is removed and this one inserted instead of the insert
            // failing.
            db.insertWithOnConflict(COMMENTS_TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            result = true;
        }catch (Exception ex){
            Log.e(TAG, "Exception while set: "+ex);
        }
        return result;
    }

}

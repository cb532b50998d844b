/*
 * Loads the comments of one topic off the main thread for the androidx Loader framework.
 * loadInBackground asks CommentDataObject for the comments under the topic id and parent content
 * type. Each start forces a fresh load, because no result is kept between starts.
 */
package sa.velrelor;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import java.util.ArrayList;

import sa.zenvatro.CommentDataObject;
import sa.galralio.Comment;
import sa.galralio.Content;

public class CommentLoader extends AsyncTaskLoader<ArrayList<Comment>> {
    private Context mContext;
    private String mTopicId;
    private Content.ContentType mParentType;

    public CommentLoader(Content.ContentType parentType, String topicId, Context context) {
        super(context);
        mContext = context;
        mTopicId = topicId;
        mParentType = parentType;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
        super.onStartLoading();
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override
    protected void onReset() {
        // Ensure the loader is stopped
        onStopLoading();
        super.onReset();
    }

    @Override
    public ArrayList<Comment> loadInBackground() {
        ArrayList<Comment> comments= CommentDataObject.getCommentsByTopicId(mTopicId, mParentType, mContext);
        return comments;
    }

    @Override
    public void deliverResult(ArrayList<Comment> data) {
        // A result that arrives after the loader has stopped is dropped rather than delivered.
        if (isStarted())
            super.deliverResult(data);
    }
}

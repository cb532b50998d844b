/*
 * Handles comments on a piece of content: it gets the comment count, fetches comments, posts a
 * comment or reply, registers a nickname and rates a comment. Each public method formats a path
 * template with String.format, prefixes base_url, sends a GET through getWithRetry on the shared
 * SAHttpClient, and passes a handler that turns the JSON reply into one ICommentsListener call.
 * Fetched comments and a plain post reply both go through handleAllComments, which parses them,
 * saves each with CommentDataObject on a background task and then notifies the listener on the
 * main thread. Server errors, and for posts also transport failures, come back through the same
 * listener methods with a false success flag and a message.
 */
package sa.welrolor;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.wellazo.webwrapper.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sa.zenvatro.CommentDataObject;
import sa.garlelio.ICommentsListener;
import sa.galralio.Comment;
import sa.galralio.User;
import sa.calnovan.SAHttpClient;

public class CommentsManager {
	 /**
	  * Placeholders are, in order, type, id, per_page and the URL-encoded content; the page is
	  * fixed at 1.
	  */
	 private static final String ADD_COMMENT_URL = "/api/v1/comments/submit_comment?type=%s&id=%s&page=1&per_page=%s&content=%s";
	 private static final String EDIT_COMMENT_URL = "????????";
	 
	private static final String AUTHERIZATION = "Basic <BASIC_AUTH_CREDENTIALS>";
	 private static final String COMMENTS_NUMBER_URL = "/webapp/get_post_comments?type=%s&content=%s&r=%s"; //type -- content id -- timestamp
	 private static final String ADD_NEW_USER_NAME = "/iphone_data/add_username?user_id=%s&nick=%s&user_token=%s"; //user id -- nick -- user token
	 private static final String LIKE_COMMENT_URL = "/iphone_data/rating_comment?comment_id=%s&comment_type=%s"; //comment id -- comment type
	 private static final String COMMENTS_URL = "/iphone_data/comments/%s/%s/1/%s"; //type/id/page number/number of comments
	 private final ICommentsListener listener;
	 private final Context context;
	 /**
	  * Set to a new list on each handleAllComments call and filled as entries parse, so after a
	  * parse failure it holds only the comments read before it.
	  */
	 public ArrayList<Comment> comments;
	 int commentsNumber;
	 private CommentsManager INSTANCE;
	 
	 public CommentsManager(Context context, ICommentsListener listener) {
		 this.listener = listener;
		 this.context= context;
	 }
	 
	/**
	 * The template takes type, then content id, then the current time in milliseconds as r. For
	 * type "article" and id "123" the path is
	 * /webapp/get_post_comments?type=article&content=123&r=<millis>, and the r value differs on
	 * every call.
	 */
	public void getNumberOfComments(String contentId, String contentType) {//get number of comments
		String url = context.getString(R.string.base_url) + COMMENTS_NUMBER_URL;
		url = String.format(url,contentType,contentId,System.currentTimeMillis());
		SAHttpClient client = SAHttpClient.getInstance();
        // When base_url contains "staging", the Authorization header is added to the shared client
        // instance before the request is sent; the other methods repeat this check.
        if(url.contains("staging")) {
        	client.addHeader("Authorization", AUTHERIZATION);
        }
		client.getWithRetry (url, null,false, new CommentsNumberResponseHandler(listener, contentId));
	}
	
	public void getComments(String contentId,String contentType) {
		String url = context.getString(R.string.base_url) + COMMENTS_URL;
		// Page 1 with a page size of "1000" means a single request returns at most 1000 comments.
		url = String.format(url, contentType, contentId, "1000");
		SAHttpClient client = SAHttpClient.getInstance();
        if(url.contains("staging")) {
        	client.addHeader("Authorization", AUTHERIZATION);
        }
        Log.i("Comments", "Url: "+ url);
		client.getWithRetry(url, null, false, new CommentsResponseHandler(listener, contentId, contentType)); 
	}


    public void addComment(String contentId,String contentType,String content,String parentId) {
		String url = context.getString(R.string.base_url) + ADD_COMMENT_URL;
		try {
			// The text goes into the query string, so it is encoded first; "Hi there" becomes
			// "Hi+there". UTF-8 is always supported in Java, so the catch does not run in
			// practice.
			content = URLEncoder.encode(content, "UTF-8");
		} catch (UnsupportedEncodingException e) {e.printStackTrace();}
		url = String.format(url,contentType, contentId, "1000", content);
		
		// A reply is marked by appending parent_id; a null or empty parentId posts a top-level
		// comment.
		if (parentId!=null && !parentId.isEmpty()) {
			url=url+"&parent_id="+parentId;
		}

		SAHttpClient client = SAHttpClient.getInstance();
		if(url.contains("staging")) {
			client.addHeader("Authorization", AUTHERIZATION);
		}
		Log.d("Comments", "Url: "+ url);
		client.getWithRetry(url, null, false, new AddCommentsResponseHandler(listener, contentId,parentId, contentType));
	}
    
	public void addNewUserName(String nickName) {
		String url = context.getString(R.string.base_url) + ADD_NEW_USER_NAME;
		String encodedNick = nickName;
		try {
			// Only the URL gets the encoded nick; the handler receives the nick as typed, so the
			// messages show the real name.
			encodedNick = URLEncoder.encode(nickName, "UTF-8");
		} catch (UnsupportedEncodingException e) {e.printStackTrace();}
		// The template takes user id, then the encoded nick, then the user token, all from the
		// shared User instance.
		url = String.format(url,User.getInstance().getUserId(), encodedNick,User.getInstance().getUserToken());

		SAHttpClient client = SAHttpClient.getInstance();
		if(url.contains("staging")) {
			client.addHeader("Authorization", AUTHERIZATION);
		}
		// the full url carries the user token, so only the template is logged
		Log.d("Add new user : ", "Url: "+ context.getString(R.string.base_url) + ADD_NEW_USER_NAME);
		client.getWithRetry(url, null, false, new AddNewUserNameResponseHandler(listener, nickName));
	}
	public void setCommentAsLiked(String commentId,String isLike) {
		String url = context.getString(R.string.base_url) + LIKE_COMMENT_URL;

		// isLike fills comment_type in the URL as given, while the handler gets
		// Boolean.parseBoolean(isLike), which is true only for "true" in any letter case.
		url = String.format(url,commentId,isLike);

		SAHttpClient client = SAHttpClient.getInstance();
		if(url.contains("staging")) {
			client.addHeader("Authorization", AUTHERIZATION);
		}
		client.getWithRetry(url, null, false, new CommentsAsLikedResponseHandler(listener, commentId,Boolean.parseBoolean(isLike)));
	}

	/**
	 * Expects a "data" array and a "pictures" object keyed by user_id. Each comment gets topic_id,
	 * discussion_type and image_url added before parsing. A user with no picture throws and ends
	 * the whole pass, and the listener is still called. Comments are saved in the background, and the
	 * listener is called only after all are saved.
	 */
	private void handleAllComments(JSONObject response,String id,String contentType,boolean isPostComment){
		comments  = new ArrayList<Comment>();
		try{
		final ArrayList<Comment> loaded = new ArrayList<Comment>();
		comments = loaded;
		JSONArray contentArray = response.getJSONArray("data");
		JSONObject picturesArray = response.getJSONObject("pictures");
		for (int i = 0; i < contentArray.length(); i++) {
			JSONObject contentJson = contentArray.getJSONObject(i);
			contentJson.put("topic_id",id);
		 	contentJson.put("discussion_type",contentType);
		 	contentJson.put("image_url", picturesArray.get(contentJson.getString("user_id")));
			Comment comment = new Comment(contentJson);
			loaded.add(comment);
		}
		// Saving runs off the main thread, and onPostExecute calls the listener only after every
		// comment has been saved.
		new AsyncTask<Void, Void, ArrayList<Comment>>() {
			@Override
			protected ArrayList<Comment> doInBackground(Void... params) {
				for (int i = 0; i < loaded.size(); i++) {
					CommentDataObject.save(context, loaded.get(i));
				}
				return loaded;
		    }
			
			@Override
			protected void onPostExecute(ArrayList<Comment> comments) {
				// A post reports success with a fixed thank-you message instead of passing the
				// parsed list.
				if (isPostComment) {
					listener.addComments("", "","", true,"Thank you for your comment.");
				} else {
					listener.getComments(id,comments);
				}		
			}
		}.execute();
		} catch(JSONException e) {
			e.printStackTrace();
			// On a parse failure a post still reports success, and a fetch reports an empty list
			// for this id.
			if (isPostComment) {
				listener.addComments("", "","", true,"Thank you for your comment.");
			} else {
				listener.getComments(id, new ArrayList<Comment>());
			}
		}
	}
	
	/**
	 * Static because it uses only its own fields. optInt yields 0 when "count" is missing or not a
	 * number, so the listener then gets 0.
	 */
	private static class CommentsNumberResponseHandler extends JsonHttpResponseHandler {
		final ICommentsListener listener;
		final String id;
		public CommentsNumberResponseHandler(ICommentsListener listener, String id) {
			this.id = id;
			this.listener = listener;
		}
		@Override
		public void onSuccess(JSONObject response) {
			listener.setNumberOfComments(id, response.optInt("count"));
		 }
	}
	
	/**
	 * Sends a fetched reply through handleAllComments as a plain fetch, not a post.
	 */
	private class CommentsResponseHandler extends JsonHttpResponseHandler {
		final ICommentsListener listener;
		final String id;
		final String contentType;
	
		public CommentsResponseHandler(ICommentsListener listener, String id, String contentType) {
			this.id = id;
			this.contentType = contentType;
			this.listener = listener;
		}
		@Override
		public void onSuccess(JSONObject response) {
			handleAllComments(response,id,contentType,false);
		}

	}
	
	private class AddCommentsResponseHandler extends JsonHttpResponseHandler {
		final ICommentsListener listener;
		final String id,parentId;
		final String contentType;
	
		public AddCommentsResponseHandler(ICommentsListener listener, String id,String parentId, String contentType) {
			this.id = id;
			this.parentId = parentId;
			this.listener = listener;
			this.contentType = contentType;
		}

		@Override
		public void onSuccess(JSONObject response) {
             Log.d("AddCommentsResponseHandler", response.optString("data"));
			// Any reply with "errors" is a failure. Only "Server error #114" gets a message,
			// "Duplicate comment"; any other error text gives an empty message.
			if (response.has("errors")) {
				String errorMasage;
				String message =  response.optString("errors","error occurred - please try again later");
				 if (message.equals("Server error #114")) {
					 errorMasage="Duplicate comment";
				 } else {
					 errorMasage="";
				 }
				listener.addComments("", "", "", false, errorMasage);
				 
			} else {
				// When "moderated" is present, only the value "true" triggers the under-moderation
				// message; any other value makes no listener call.
				if (response.has("moderated")) {
					if (response.optString("moderated","false").equals("true")) {
						listener.addComments("", "","", true,"Thank you for your comment.Your comment is under moderation.");
					}
				} else {
					// The post reply is parsed as a comment list and saved before success is
					// reported, under the discussion type ("article" or "mc") that lookups filter on.
					handleAllComments(response,id,contentType.equals("Article") ? "article" : "mc",true);
				}	
				
			}
		 }
	
	
		// onFailure(Throwable,JSONObject)	
		@Override
		public void onFailure(Throwable e, JSONObject response) {
			// Known error_message values become user-facing text; an unknown value, or a body
			// without error_message, gives an empty message.
			if (response != null && response.has("error_message")) {
				String errorMasage;
				String message = response.optString("error_message","error occurred - please try again later");
				 if (message.equals("user is blocked")) {
					 errorMasage="Your user is blocked due to our policy. please contact support@company.example";
				 } else if (message.equals("passed_submit_frequency_limit")) {
					 errorMasage="Your user passed the submit frequency limit - please try again later."; 
				 } else if (message.equals("Please add user name")) {
					 errorMasage="user name is required";
				 } else if (message.equals("unconfirmed user")) {
					 errorMasage="unconfirmed user";
				 }else {
					 errorMasage="";
				 }
				 listener.addComments("", "", "", false, errorMasage);
			} else {
				listener.addComments("", "", "", false, "");
			}
			 
			// String.valueOf logs "null" when no JSON body came back.
			Log.e("error 1 ", String.valueOf(response));
		}
	
		// onFailure(Throwable)	
		@Override
		public void onFailure(Throwable e) {
			// The library parses error bodies as JSON object, JSON array or raw string; each of
			// these failure overloads reports a failed post with an empty message.
			Log.e("error 2 ", "error 2");
			listener.addComments("", "", "", false, "");
		}
	
		// onFailure(Throwable,JSONArray)
		@Override
		public void onFailure(Throwable e, JSONArray errorResponse) {
			Log.e("error 3 ", String.valueOf(errorResponse));
			listener.addComments("", "", "", false, "");
		}
	
		// onFailure(Throwable,String)
		@Override
		public void onFailure(Throwable e, String response) {
			Log.e("error 4 ", String.valueOf(response));
			listener.addComments("", "", "", false, "");
		}
	
	}
	
	private  class AddNewUserNameResponseHandler extends JsonHttpResponseHandler {
		final ICommentsListener listener;
		final String userNickName;
		
		public AddNewUserNameResponseHandler(ICommentsListener listener, String userNickName) {
			this.userNickName = userNickName;
			this.listener = listener;
		}

		@Override
		public void onSuccess(JSONObject response) {
			String message;
			boolean isSuccess =false;
			// On "errors" the message is error_message, or a default saying the nick is already
			// taken; "user is blocked" is replaced by the policy text.
			if (response.has("errors")) { 
				 message = response.optString("error_message",userNickName + " is is already taken by someone please try another name.");
				 if (message.equals("user is blocked")) {
					 message = "Your user is blocked due to our policy. please contact support@company.example";
				 } 
			} else {
				isSuccess=true;
				// Success uses the nick as typed, not the URL-encoded form, in the welcome text.
				message="Welcome " +userNickName+ ", now you can post a comments in our system.";
			}
			listener.addNewUserName(userNickName, isSuccess,message);
		 }
	}
	
	private class EditCommentsResponseHandler extends JsonHttpResponseHandler {
		final ICommentsListener listener;
		final String id;

		public EditCommentsResponseHandler(ICommentsListener listener, String id) {
			this.id = id;
			this.listener = listener;
		}

		@Override
		public void onSuccess(JSONObject response) {
		}
	}
	private class CommentsAsLikedResponseHandler extends JsonHttpResponseHandler{
		final ICommentsListener listener;
		final String id;
		boolean isLiked;

		public CommentsAsLikedResponseHandler(ICommentsListener listener, String id, boolean isLiked) {
			this.id = id;
			this.isLiked=isLiked;
			this.listener = listener;
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				// Success means the reply has no "errors" key; optString gives "" when it is
				// absent. An exception thrown by the listener is caught and printed here.
				listener.setCommentAsLiked(id, isLiked,!response.has("errors"),response.optString("errors"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}

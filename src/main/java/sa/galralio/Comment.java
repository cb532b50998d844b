/*
 * Holds one discussion comment, built from explicit values, from a JSON object whose keys map onto
 * the constructor arguments, or from a Parcel. The Parcel constructor and writeToParcel must
 * handle the same twelve values in the same order. The liked and replied flags are not among those
 * twelve. HTML content is turned into styled text only when getSpannableStringBuilder is called.
 */
package sa.galralio;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.SpannableStringBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defines Comment structure.
 */
public class Comment implements Parcelable {
  /**
   * These flags can be changed after construction and are not written to the Parcel, so a copy
   * restored from a Parcel starts with both set to false.
   */
  public boolean isLiked;
  public boolean isReplied;
  public final String id;
  public final String topicId;
  public final String content;
  public final String userId;
  public final String discussionType;
  public final String repliedCommentId;
  public final String createdOn;
  public final String discussionId;
  public final String userNickName;
  public final String imageURL;
  /**
   * The nesting level and like count can be changed after construction, and both are written to
   * the Parcel.
   */
  public int levels;
  public int likes;

  public Comment(String commentID, String topicId, String discussionType,
      String repliedCommentId, String content, String userId, String createdOn,
      String discussionID, String userNick, String accountImageUrl,
      int level, int likes) {
    id = commentID;
    this.topicId = topicId;
    this.discussionType = discussionType;
    this.repliedCommentId = repliedCommentId;
    this.content = content;
    this.userId = userId;
    this.createdOn = createdOn;
    this.discussionId = discussionID;
    this.userNickName = userNick;
    this.imageURL = accountImageUrl;
    levels = level;
    this.likes = likes;
  }

  public Comment(JSONObject commentJson) throws JSONException {

    // Each getString and getInt throws JSONException when its key is missing or cannot be
    // converted; repliedCommentId is always set to an empty string here.
    this(commentJson.getString("id"), commentJson.getString("topic_id"),

        commentJson.getString("discussion_type"),

        "", // repliedComment_ID

        commentJson.getString("content"),

        commentJson.getString("user_id"),

        commentJson.getString("created_on"),

        commentJson.getString("discussion_id"),

        commentJson.getString("user_nick"),

        commentJson.getString("image_url"),

        commentJson.getInt("level"),

        commentJson.getInt("likes"));
  }

  public boolean isLiked() {
    return isLiked;
  }

  public void setLiked(boolean isLiked) {
    this.isLiked = isLiked;
  }

  public boolean isReplied() {
    return isReplied;
  }

  public void setReplied(boolean isReplied) {
    this.isReplied = isReplied;
  }

  public SpannableStringBuilder getSpannableStringBuilder() {
    // The content is parsed as HTML on every call into a new builder, so edits to the builder
    // leave the stored content unchanged.
    SpannableStringBuilder html = new SpannableStringBuilder();
    html.append(Html.fromHtml(content));
    return html;
  }

  public static final Creator<Comment> CREATOR = new Creator<Comment>() {

    @Override
    public Comment createFromParcel(Parcel in) {
      return new Comment(in);
    }

    @Override
    public Comment[] newArray(int size) {
      return new Comment[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Reads the values in writeToParcel's order, which differs from the public constructor's
   * argument order: content comes before userId and discussionType.
   */
  private Comment(Parcel in) {
    this.id = in.readString();
    this.topicId = in.readString();
    this.content = in.readString();
    this.userId = in.readString();
    this.discussionType = in.readString();
    this.repliedCommentId = in.readString();
    this.createdOn = in.readString();
    this.discussionId = in.readString();
    this.userNickName = in.readString();
    this.imageURL = in.readString();
    this.levels = in.readInt();
    this.likes = in.readInt();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(id);
    dest.writeString(topicId);
    dest.writeString(content);
    dest.writeString(userId);
    dest.writeString(discussionType);
    dest.writeString(repliedCommentId);
    dest.writeString(createdOn);
    dest.writeString(discussionId);
    dest.writeString(userNickName);
    dest.writeString(imageURL);
    dest.writeInt(levels);
    dest.writeInt(likes);
  }

}

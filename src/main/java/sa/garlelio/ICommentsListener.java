/*
 * Callbacks for comment operations on one article, each keyed by article id: loading the comment
 * list, setting the comment count, adding, liking, setting a user name and editing a comment.
 */
package sa.garlelio;

import java.util.ArrayList;

import sa.galralio.Comment;

public interface ICommentsListener {
    void getComments(String articleId, ArrayList<Comment> articleComments);
    void setNumberOfComments(String articleId, int numberOfComments);
    void addComments(String articleId, String commentId, String text, boolean reply, String status);
    void setCommentAsLiked(String articleId, boolean likeError, boolean like, String numberOfLikes);
    void addNewUserName(String articleId, boolean error, String userName);
    void editComment(String articleId, String newText);
}

/*
 * Builds one comment record from a JSON object by copying each key through its setter, and turns
 * the user_is_video flag from text into a Boolean. A JSONException on any key is printed and the
 * remaining setters are not run. For example, a missing timeAgo leaves id and userIsVideo null.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment{

    private String comment;
    private String commentorUserId;
    private String id;
    private Boolean userIsVideo;
    private String userName;
    private String userImage;
    private String timeAgo;

    public Comment(JSONObject json){
        try{
            setComment( json.getString( "comment" ) );
            setCommentorUserId( json.getString( "commentor_user_id" ) );
            setUserName( json.getString( "user_name" ) );
            setUserImage( json.getString( "user_image" ) );
            // The key is spelled timeAgo in camel case, unlike the snake_case keys around it.
            setTimeAgo( json.getString( "timeAgo" ) );
            setId( json.getString( "id" ) );
            // This is read last, so it is set only when every earlier key was read.
            setUserIsVideo( json.getString( "user_is_video" ) );

        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCommentorUserId () {
        return commentorUserId;
    }

    public void setCommentorUserId(String commentorUserId) {
        this.commentorUserId = commentorUserId;
    }

    public String getId () {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTimeAgo () {
        return timeAgo;
    }

    public void setTimeAgo(String timeAgo) {
        this.timeAgo = timeAgo;
    }

    public String getUserImage () {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public Boolean getUserIsVideo () {
        return userIsVideo;
    }

    public void setUserIsVideo(String userIsVideo) {
        // Only the exact string "1" gives true; any other text, such as "0" or "true", gives
        // false.
        this.userIsVideo = userIsVideo.equals( "1" ) ?  true :  false;
    }

    public String getUserName () {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}

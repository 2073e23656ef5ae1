/*
 * Holds a short user record read from JSON, with the follow and video flags converted to Boolean.
 * isFollowable is set to true before any key is read, so it stays true even when parsing fails. It
 * has no setter here and is public like the other fields.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowableUserSummary {

    public String id;
    public String userName;
    public String userImage;

    public Boolean isFollowing;
    public Boolean isVideo;
    public Boolean isFollowable;

    public FollowableUserSummary (JSONObject json){
        try{
            isFollowable = true;
            setId( json.getString( "id" ) );
            setUserName( json.getString( "user_name" ) );
            setUserImage( json.getString( "user_image" ) );
            // A missing is_following key is treated as "0", so the user counts as not followed and
            // parsing continues.
            setIsFollowing( json.has("is_following") ? json.getString( "is_following" ) : "0" );
            setIsVideo( json.getString( "is_video" ) );

        }catch (JSONException e){
            e.printStackTrace();
        }
    }



    public Boolean getIsFollowing () {
        return isFollowing;
    }

    public void setIsFollowing(String isFollowing) {
        // The test is inverted: only "0" gives false, so any other text, such as "1", "2" or "",
        // counts as following.
        this.isFollowing = isFollowing.equals("0") ? false : true;
    }

    public String getId () {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserImage () {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public Boolean getIsVideo () {
        return isVideo;
    }

    public void setIsVideo(String isVideo) {
        this.isVideo = isVideo.equals( "1" ) ?  true :  false;
    }

    public String getUserName () {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}

/*
 * Holds a short user record read from JSON, with an id, name, image, and Boolean follow and video
 * flags. The fields are public and are also reachable through the getters and setters. A missing
 * is_following key defaults to not following; the other keys are required, and a missing one stops
 * the remaining setters.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSummary{
    public String id;
    public String userName;
    public String userImage;
    public Boolean isFollowing;
    public Boolean isVideo;

    public UserSummary (JSONObject json){
        try{

            setId( json.getString( "id" ) );
            setUserName( json.getString( "user_name" ) );
            setUserImage( json.getString( "user_image" ) );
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
        // Only "0" gives false and any other text counts as following, whereas setIsVideo needs
        // exactly "1" to give true.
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

/*
 * Holds a user's profile read from JSON, keeping every value, counts and flags included, as the
 * text received. Each key is required. The first missing key throws a JSONException that is
 * printed, and every field after it in the setter order stays null; for example, a missing
 * is_verified leaves isVerified, isVideo, userImage and userVideo null.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile {

    String isVideo;
    String userName;
    String id;
    /**
     * Counts are not parsed, so non-numeric text is stored without any error.
     */
    String postCount;
    String followingCount;
    String isVerified;
    String userImage;
    String userVideo;


    public UserProfile(JSONObject json){
        try{

            setId( json.getString( "id" ) );
            setUserName( json.getString( "user_name" ) );
            setPostCount( json.getString( "post_count" ) );
            setFollowingCount( json.getString( "following_count" ) );
            // is_verified and is_video are stored as raw text and are not converted to Boolean.
            setIsVerified( json.getString( "is_verified" ) );
            setIsVideo( json.getString( "is_video" ) );
            // The keys userimage and uservideo have no underscore, unlike user_name here.
            setUserImage( json.getString( "userimage" ) );
            setUserVideo( json.getString( "uservideo" ) );

        }catch (JSONException e){
            e.printStackTrace();
        }
    }


    public String getFollowingCount() {
        return followingCount;
    }

    public void setFollowingCount(String followingCount) {
        this.followingCount = followingCount;
    }

    public String getId () {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIsVerified () {
        return isVerified;
    }

    public void setIsVerified(String isVerified) {
        this.isVerified = isVerified;
    }

    public String getIsVideo () {
        return isVideo;
    }

    public void setIsVideo(String isVideo) {
        this.isVideo = isVideo;
    }

    public String getPostCount () {
        return postCount;
    }

    public void setPostCount(String postCount) {
        this.postCount = postCount;
    }

    public String getUserImage () {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getUserName () {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }


    public String getUserVideo () {
        return userVideo;
    }

    public void setUserVideo(String userVideo) {
        this.userVideo = userVideo;
    }

}

/*
 * Holds one post as strings: file names, message, location, coordinates, author, like and view
 * figures, status and a relative time. The no-argument constructor sets defaults, and the JSON
 * constructor reads each key with getSafeString, which falls back to "", or getStringOrDefault,
 * which falls back to the given default, usually "0". Values then pass through setters or, for
 * title and likeCount, straight into the fields. Only fields with getters can be read back out.
 */
package com.torletor.firstfate.Lookie;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Post implements Serializable {
    String id;
    String requestId;
    String filename;
    String preFilename;
    String message;
    String location;
    String isLive;
    String latitude;
    String longitude;
    String userId;
    String userName;
    String userImage;
    String uploadType;
    String likes;
    String isLike;
    String status;
    String timeAgo;
    String viewCount;
    String title;
    String likeCount;

    /**
     * Numeric-looking fields start at "0" and text fields at "". The JSON constructor does not
     * always agree with these defaults: a missing id gives "0", and a missing userId or timeAgo
     * gives "".
     */
    public Post() {
        id = "";
        requestId = "";
        filename = "";
        preFilename = "";
        message = "";
        location = "";
        isLive = "0";
        latitude = "0";
        longitude = "0";
        userId = "0";
        userName = "";
        userImage = "";
        uploadType = "0";
        likes = "0";
        isLike = "0";
        status = "0";
        timeAgo = "0";
        viewCount = "0";
        title = "";
        likeCount = "0";
    }

    /**
     * A null object returns immediately and leaves every field null, since the defaults belong to
     * the other constructor.
     */
    public Post(JSONObject obj) {
        if(obj == null) return;
        setRequestId( getSafeString(obj, "request_id"));
        setFilename( getSafeString(obj, "filename"));
        setPreFilename( getSafeString(obj, "pre_filename"));
        setMessage( getSafeString(obj, "message"));
        setLocation( getSafeString(obj, "location"));
        setVisibleType( getSafeString(obj, "visible_type"));
        // is_live, latitude, longitude, id, likes, status and view_count use "0" as their
        // fallback, so a missing coordinate reads as "0" rather than "".
        setIsLive( getStringOrDefault(obj, "is_live","0"));
        setLatitude( getStringOrDefault(obj, "latitude","0"));
        setLongitude( getStringOrDefault(obj, "longitude","0"));
        setIsActive( getStringOrDefault(obj, "is_active","0"));
        setId( getStringOrDefault(obj, "id","0"));
        // Uses getSafeString, so a missing user_id becomes "", not the "0" the no-argument
        // constructor sets.
        setUserId( getSafeString(obj, "user_id"));
        setUserName( getSafeString(obj, "user_name"));
        setUserImage( getSafeString(obj, "user_image"));
        setUserIsVideo( getSafeString(obj, "user_is_video"));
        setPostDate( getSafeString(obj, "post_date"));
        setUploadType( getSafeString(obj, "upload_type"));
        setRatedUserCount( getStringOrDefault(obj, "rated_user_count", "0"));
        setIsVideo( getSafeString(obj, "is_video"));
        setCommentCount( getStringOrDefault(obj, "comment_count","0"));
        setPostScore( getStringOrDefault(obj, "post_score","0"));
        setDeletedDate( getSafeString(obj, "deleted_date"));
        setIsPromote( getSafeString(obj, "is_promote"));
        setLikes( getStringOrDefault(obj, "likes","0"));
        setIsLike( getSafeString(obj, "is_like"));
        setExpireDate( getSafeString(obj, "expire_date"));
        setStatus( getStringOrDefault(obj, "status","0"));
        // This key is camel-case, unlike the snake-case keys around it, so the JSON must spell it
        // exactly "timeAgo".
        setTimeAgo( getSafeString(obj, "timeAgo"));
        setViewCount( getStringOrDefault(obj, "view_count","0"));
        // Popular and map lists also send a title and a like count.
        title = getSafeString(obj, "title");
        // Falls back to "" when absent, unlike likes, which falls back to "0".
        likeCount = getSafeString(obj, "like_count");
    }

    public String getTitle() {
        return title;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public void setDeletedDate(String _date) {
    }

    public void setExpireDate(String _date) {
    }

    public void setFilename(String _filename) {
        filename = _filename;
    }

    public void setIsActive(String _active) {
    }

    public void setIsLike(String _isLike) {
        isLike = _isLike;
    }

    public void setIsLive(String _isLive) {
        isLive = _isLive;
    }

    public void setIsPromote(String _isPromote) {
    }

    public void setIsVideo(String _isVideo) {
    }

    public void setId(String _id) {
        id = _id;
    }

    public void setLatitude(String _latitude) {
        latitude = _latitude;
    }

    public void setLikes(String _likes) {
        likes = _likes;
    }

    public void setLocation(String _location) {
        location = _location;
    }

    public void setLongitude(String _longitude) {
        longitude = _longitude;
    }

    public void setMessage(String _message) {
        message = _message;
    }

    public void setPostDate(String _date) {
    }

    public void setPostScore(String _score) {
    }

    public String getFilename() {
        return filename;
    }

    public String getIsLike() {
        return isLike;
    }

    public String getIsLive() {
        return isLive;
    }

    public String getId() {
        return id;
    }

    public void setPreFilename(String _preFilename) {
        preFilename = _preFilename;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setRatedUserCount(String _count) {
    }

    public String getLikes() {
        return likes;
    }

    public void setRequestId(String _requestId) {
        requestId = _requestId;
    }

    public void setStatus(String _status) {
        status = _status;
    }

    public String getLocation() {
        return location;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setTimeAgo(String _timeAgo) {
        timeAgo = _timeAgo;
    }

    public String getMessage() {
        return message;
    }

    public void setUploadType(String _type) {
        uploadType = _type;
    }

    public String getPreFilename() {
        return preFilename;
    }

    public void setUserId(String _userId) {
        userId = _userId;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setUserImage(String _userImage) {
        userImage = _userImage;
    }

    public void setUserIsVideo(String _userIsVideo) {
    }

    /**
     * Returns _default when the key is missing, the text counts as empty, or reading throws
     * JSONException. For example, {"status":"null"} with default "0" gives "0".
     */
    public String getStringOrDefault(JSONObject obj, String key, String _default) {
        String ret = _default;
        try {
            if(obj.has(key)) {
                String str = obj.getString(key);
                if(!isNullOrEmpty(str)) {
                    ret = str;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public void setUserName(String _userName) {
        userName = _userName;
    }

    public String getStatus() {
        return status;
    }

    public String getTimeAgo() {
        return timeAgo;
    }

    public void setViewCount(String _count) {
        viewCount = _count;
    }

    public String getUploadType() {
        return uploadType;
    }

    public void setVisibleType(String _type) {
    }

    public String getUserId() {
        return userId;
    }

    public String getUserImage() {
        return userImage;
    }

    public String getUserName() {
        return userName;
    }

    public String getViewCount() {
        return viewCount;
    }

    /**
     * Treats null, "" and the exact text "null" as empty. The check is case-sensitive, so "Null"
     * is kept as a value.
     */
    public boolean isNullOrEmpty(String value) {
        if(value == null || value.equals("") || value.equals("null")) {
            return true;
        } else {
            return false;
        }
    }

    public void setCommentCount(String _count) {
    }

    /**
     * Same lookup as getStringOrDefault with "" as the fallback; a JSONException prints its trace
     * and returns "".
     */
    public String getSafeString(JSONObject obj, String key) {
        String result = "";
        try {
            if(obj.has(key)){
                String value = obj.getString(key);
                if(!isNullOrEmpty(value)){
                    result = value;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
